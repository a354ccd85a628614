/*
 * Plays a shake animation on an image inside a centered, full-width dialog that closes when
 * touched outside. The animation is loaded and started in onCreate through initView, restarted on
 * every show(), and cleared on dismiss.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.pink.live.R;

public class RedShakeDialog extends Dialog {

	private ImageView shakeImage;
	Animation shakeAnimation;
	private int themeResId;

	public RedShakeDialog(Context context, int theme) {
		super(context, theme);
		this.themeResId = theme;
	}

	private void initView() {
		shakeImage = (ImageView) findViewById(R.id.iv_red_shake);

		shakeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.red_shake_ani1);
		// Keeps the image at the animation's final frame after it ends, instead of jumping back.
		shakeAnimation.setFillAfter(true);

		shakeImage.startAnimation(shakeAnimation);

		setCanceledOnTouchOutside(true);
		Window window = this.getWindow();
		window.setGravity(Gravity.CENTER);

		Display defaultDisplay = window.getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = defaultDisplay.getWidth();
		window.setAttributes(lp);

	}

	@Override
	public void dismiss() {
		super.dismiss();
		// The null check covers a dismiss that comes before onCreate has bound the image view.
		if (shakeImage != null) {
			shakeImage.clearAnimation();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhibo_red_shake);
		initView();
	}

	@Override
	public void show() {
		super.show();
		// On the first show, onCreate has already started the animation, so this restarts it.
		// Later shows replay the same loaded animation.
		shakeImage.startAnimation(shakeAnimation);
	}
}
