/*
 * A countdown label that ticks days, hours, minutes and seconds down once per second and shows
 * them as HH:MM:SS, with days folded into the hours. The caller sets the start with setTimes and
 * calls setRun(true), then starts the loop by running or posting the view as a Runnable. Each run
 * ticks, sets the text and reposts itself until the count passes zero; then stop resets the fields
 * and hides the view. onDraw paints the text twice to give it an outline.
 */
package cn.valratia.zhiboutil;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.valratia.R;

import java.lang.reflect.Field;

public class TimeTextView extends TextView implements Runnable {

	public TimeTextView(Context context) {
		super(context);
		paint=this.getPaint();
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		paint=this.getPaint();
		styleAttrs.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = this.getPaint();
		styleAttrs = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		styleAttrs.recycle();
	}


	private boolean running = false;
	private long[] defaultTimes = {0,0,0,0};
	private long[] times;

	private long days;
	private long hours;
	private long minutes;
	private long seconds;

	private boolean hideText=false;


	/**
	 * Takes away one second and borrows from the larger units; for example 0d 1h 0m 0s becomes 0d
	 * 0h 59m 59s. Borrowing below zero days means the count has run out, so all fields are cleared
	 * and stop() is called.
	 */
	private void tick(){
		seconds--;
		if (seconds < 0){
			minutes--;
			seconds = 59;
			if (minutes < 0){
				hours--;
				minutes = 59;
				if (hours < 0){
					days--;
					hours = 23;
					if (days < 0){
						days = 0;
						hours = 0;
						minutes = 0;
						seconds = 0;
						stop();
					}
				}
			}
		}
	}
	private boolean outlined= true;
	TypedArray styleAttrs;
	Paint paint;

	/**
	 * Writes TextView's private mCurTextColor directly instead of calling setTextColor. Reflection
	 * failures are only printed, and the paint color is still set.
	 */
	private void setTextColorUseReflection(int color)
	{
		try {
			Field field = TextView.class.getDeclaredField("mCurTextColor");
			field.setAccessible(true);
			field.set(this, color);
			field.setAccessible(false);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		paint.setColor(color);
	}

	/**
	 * Whenever outlined is set, the text is drawn first as a bold 4-pixel stroke in the title
	 * color. Then the paint is reset to a thin black fill and the text is drawn again on top.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		if(outlined) {
			setTextColorUseReflection(getResources().getColor(com.pink.live.R.color.title));
			paint.setStrokeWidth(4f);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(true);
			paint.setShadowLayer(1, 0, 0, Color.TRANSPARENT);

			super.onDraw(canvas);

			setTextColorUseReflection(Color.BLACK);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			paint.setFakeBoldText(false);
			paint.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
		}
		super.onDraw(canvas);
	}

	/**
	 * A tick that stops the countdown returns before setting text or reposting. So 00:00:00 stays
	 * on screen for one second before the view is hidden.
	 */
	@Override
	public void run() {
		if (isRunning()){
			tick();
			if (!isRunning()) {
				return;
			}
			if(!hideText) {
				this.setVisibility(View.VISIBLE);
				// For example, 1 day 2 h 3 m 4 s is shown as "26:03:04".
				this.setText(String.format("%02d:%02d:%02d", days * 24 + hours, minutes, seconds));
			}
			else
			{
				this.setText("");
			}
			this.postDelayed(this, 1000);
		}
	}

	public void setRun(boolean run)
	{
		this.running=run;
	}

	/**
	 * Expects at least four elements: days, hours, minutes and seconds. The array is kept for
	 * getTimes, but ticking changes only the separate fields.
	 */
	public void setTimes(long[] times)
	{
		this.times=times;
		this.days=times[0];
		this.hours=times[1];
		this.minutes=times[2];
		this.seconds=times[3];
	}

	/**
	 * Any value other than VISIBLE also makes run write empty text in place of the time, while
	 * ticking continues.
	 */
	public void setVisibilityEx(int visibility)
	{
		this.setVisibility(visibility);
		hideText = visibility != View.VISIBLE;
	}
	public boolean isRunning(){
		return running;
	}

	/**
	 * Resets the fields to zeros only while running, but always hides the view as INVISIBLE, which
	 * keeps its layout space.
	 */
	public void stop(){
		if (isRunning() == true){
			running = false;	
			setTimes(defaultTimes);
		}
		this.setVisibility(TextView.INVISIBLE);
	}
	
	public long[] getTimes(){
		return times;		
	}
}
