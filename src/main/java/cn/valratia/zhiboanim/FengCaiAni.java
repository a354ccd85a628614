/*
 * Gathers incoming point gains into one total and shows it as a floating "+N" label that fades out
 * while rising. addPengdingPoints adds to the total and, if no show message is queued, queues one
 * for 600 ms later. The handler then calls showFloatText, which takes the next of three labels in
 * turn, prints the total, zeroes it and starts the animation.
 */
package cn.valratia.zhiboanim;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pink.live.R;

public class FengCaiAni
{
	private FrameLayout container;
	private TextView[] textViews;
	private int index=0;
	Handler handler;
	private Context context;
	public FengCaiAni(Context context,FrameLayout container)
	{
		// Built without a Looper argument, so it binds to the constructing thread's looper, and
		// the constructor must run on a thread that has one.
		handler = new Handler(new Handler.Callback()
		{

			@Override
			public boolean handleMessage(Message msg)
			{
				if (msg.what==1){
					showFloatText();
				}
				return false;
			}
		});
		this.container = container;
		this.context = context;
		textViews = new TextView[3];
		textViews[0] = (TextView)(container.findViewById(R.id.tv_cai_ani1));
		textViews[1] = (TextView)(container.findViewById(R.id.tv_cai_ani2));
		textViews[2] = (TextView)(container.findViewById(R.id.tv_cai_ani3));
	}
	/**
	 * Cycles 0, 1, 2, 0, so up to three labels can animate at the same time.
	 */
	public TextView nextTextView(){
		TextView selectedTextView = textViews[index];
		index++;
		index= index%3;
		return selectedTextView;
	}
	long pengdingPoint = 0;
	public void addPengdingPoints(long points){
		pengdingPoint += points;
		// Points that arrive while a message is queued only join the total: adding 5 and then 3
		// within 600 ms shows one "+8".
		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1,600);
		}
	}

	public void showFloatText(){
		final TextView textView = nextTextView();
		textView.setText("+" + pengdingPoint);
		pengdingPoint =0;
		AnimationSet animationSet = new AnimationSet(true);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,0.0f);
		alphaAnimation.setDuration(1200);
		TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
		translateAnimation.setDuration(800);

		animationSet.addAnimation(alphaAnimation);
		animationSet.addAnimation(translateAnimation);
		textView.setAnimation(animationSet);
		animationSet.start();
		// The listener is set after start(), which only schedules the run for the next draw, so
		// onAnimationStart still reaches it.
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				textView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				textView.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}
}
