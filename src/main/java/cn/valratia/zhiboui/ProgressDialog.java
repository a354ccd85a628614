/*
 * Shows a progress dialog in the given theme. On creation it clears the window background so only
 * the layout's own drawing shows, inflates the progress layout, and moves the window 100 pixels
 * along y from where its gravity places it.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.pink.live.R;

public class ProgressDialog extends Dialog {

	private Context context;

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置布局背景透明
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		this.setContentView(R.layout.zhibo_dia_progress);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// A negative y offset shifts the window toward the top of the screen from its gravity
		// position.
		params.y = -100;
		window.setAttributes(params);
	}
}
