/*
 * A dialog whose content view is inflated at construction, so callers can find and set up its
 * views before show() attaches it in onCreate.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pink.live.R;

public class SystemUBB_Dialog extends Dialog {
    Context context;
    View contentView;

    public SystemUBB_Dialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        inflateContent(this.context);
    }
	
	private void inflateContent(Context context) {
		contentView = View.inflate(context, R.layout.zhibo_xitong_dia, null);
	}

	public View getContentView() {
		return contentView;
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	// Reuses the view inflated in the constructor, so settings made through getContentView
    	// before showing are kept.
    	setContentView(contentView);	
    }

}
