/*
 * Scrolls one line of text across a transparent TextureView and draws each frame on a background
 * HandlerThread. setText measures the text, makes sure a render thread exists, draws one frame
 * directly and calls startMarquee, which queues the looping frames. Each looped frame clears the
 * canvas, draws the text at offsetX, moves it one pixel left and reschedules itself after
 * timeFactor ms, or after 2000 ms whenever offsetX is 0. When a limited marquee ends, or when text
 * that fits is shown with notifyOnComplete, the listener fires and stopMarquee ends the thread.
 */
package cn.valratia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.TextureView;

import cn.valratia.R;

import java.lang.ref.WeakReference;

public class MTexttureView extends TextureView implements TextureView.SurfaceTextureListener {
	public interface OnMarqueeCompleteListener {
		void onMarqueeComplete();
	}
	private OnMarqueeCompleteListener marqueeCompleteListener;
	/**
	 * Set by setText. When it is false, drawFrame never calls the listener or stopMarquee.
	 */
	private boolean notifyOnComplete;
	private int alpha;
	private String text = "";
	private int offsetX = 0;
	private int align = 0;
	private float textSize = 12;
	private int textColor = Color.WHITE;
	private boolean surfaceReady = false;
	private boolean needsScroll = true;
	private boolean forever = true;
	private MyThread thread;
	private int repeatLimit = 1;
	private Paint paint;
	int textWidth;
	float showingTimeOnce;
	/**
	 * Milliseconds between scroll ticks; each tick moves the text one pixel.
	 */
	private static int timeFactor = 10;
	int viewHeight = 0;
	int viewWidth = 0;
	public MTexttureView(Context context) {
		super(context);
		init(context, null);
	}

	public MTexttureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MTexttureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	@TargetApi(21)
	public MTexttureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	private static float spToPx(Context context, Float sp) {
		return sp * context.getResources().getDisplayMetrics().scaledDensity;
	}
	public static int dpToPx(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	/**
	 * Holds only weak references, so the view can still be collected while this thread has a
	 * queued frame.
	 */
	static class MyThread extends HandlerThread {
		private WeakReference<TextureView> textureRef;
		private WeakReference<MTexttureView> viewRef;
		private Handler handler;
		public boolean active;
		public boolean stopped = false;

		public MyThread(MTexttureView view, String name, TextureView texture) {
			super(name);
			textureRef = new WeakReference<TextureView>(texture);
			viewRef = new WeakReference<MTexttureView>(view);
			active = true;
		}

		/**
		 * post false draws a single frame and schedules nothing; post true schedules the next
		 * frame. stopped takes the value of post only when drawing finished without an exception,
		 * so after any looped frame startMarquee refuses to restart until setText draws again with
		 * post false. It is synchronized because setText calls it on the caller's thread while the
		 * loop calls it on the render thread.
		 */
		private synchronized void drawFrame(boolean post) {
			if (textureRef.get() != null) {
				Canvas c = null;
				try {
					c = textureRef.get().lockCanvas();
					viewRef.get().drawFrame(c);
					stopped = post;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (c != null)
							textureRef.get().unlockCanvasAndPost(c);
					} catch (Exception ignored) {}
				}
				if (handler != null&&viewRef.get()!=null ) {
					if(post){
						// pause at the start position, then scroll one pixel per tick
						handler.sendEmptyMessageDelayed(1, viewRef.get().offsetX == 0 ? 2000 : timeFactor);
					}
				}
			}
		}

		public void createHandler() {
			handler = new Handler(getLooper()) {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					case 1:
						drawFrame( true);
						break;

					}
				}
			};
		}

		/**
		 * Clears every queued frame before queuing one 2000 ms ahead, so repeated calls leave a
		 * single loop. Returns false until createHandler has run.
		 */
		public boolean postRedraw() {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessageDelayed(1, 2000);
				return true;
			} else {
				return false;
			}

		}
	}

	/**
	 * Runs on whichever thread called MyThread.drawFrame, so the listener is invoked on that same
	 * thread.
	 */
	private void drawFrame(Canvas c) {
		if (c == null || !surfaceReady)
			return;
		c.drawColor(0, PorterDuff.Mode.CLEAR);

		// Centring applies only when the text fits within viewWidth minus 2. For example,
		// viewWidth 300 and textWidth 100 give offsetX (300 - 100) / 2 = 100.
		if (textWidth <= viewWidth-2&&align==1) {
			offsetX = (viewWidth - textWidth)/2;
		}

		Paint.FontMetricsInt fm =  paint.getFontMetricsInt();
		// fm.top is negative, so this centres the glyph box vertically. For viewHeight 40, top -20
		// and bottom 5, the baseline is (40 + 20 - 5) / 2 = 27, using integer division.
		float startY = (viewHeight - fm.top - fm.bottom) / 2;
		needsScroll = textWidth - (viewWidth-2) > 0;

		if (!needsScroll) {
			c.drawText(text, offsetX, startY, paint);
			if (marqueeCompleteListener != null&&notifyOnComplete) {
				marqueeCompleteListener.onMarqueeComplete();
				stopMarquee();
			}
		} else {
			
			c.drawText(text, offsetX, startY, paint);
			// The text restarts once its right edge has passed the left side; a 300 px text
			// restarts when offsetX drops below -300. It then re-enters at viewWidth + 2 and
			// pauses for 2 s again when offsetX comes back to 0.
			if (offsetX < textWidth * -1) {
				if (!this.isForever()) {
					this.repeatLimit--;
					if (this.repeatLimit <= 0) {
						if (marqueeCompleteListener != null&&notifyOnComplete) {
							// The canvas already holds the text drawn off-screen, so this extra
							// draw at x 0 makes the final frame show the text at its start.
							c.drawText(text, 0, startY, paint);
							marqueeCompleteListener.onMarqueeComplete();
							stopMarquee();
							return;
						}
					}else{
						offsetX = viewWidth+2;
					}
				}else{
					offsetX = viewWidth+2;
				}
			} else {
				offsetX--;
			}

		}

	}

	private Point getFontSize() {
		Rect rect = new Rect();
		paint.getTextBounds(text.toCharArray(), 0, text.length(), rect);
		return new Point(rect.width(), rect.height());
	}

	public void init(Context context, AttributeSet attrs) {
		if(!this.isForever()){
			this.repeatLimit = this.getmMarqueeRepeatLimit();
		}
		try {
			// Styled attributes are read by position: 0 is align, 1 is text size (default 12 sp in
			// px) and 2 is colour. Any exception keeps the defaults.
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.MarqueeText);
			align = a.getInteger(0, 0);
			textSize = a.getDimension(1, spToPx(getContext(), 12f));
			textColor = a.getColor(2, textColor);
			a.recycle();
		} catch (Exception e) {
		}
		alpha = 255;
		// A non-opaque view lets the pixels cleared each frame show what is behind it.
		setOpaque(false);
		setSurfaceTextureListener(this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		this.setClickable(false);
	}

	public boolean startMarquee() {
		// Requires a ready surface and a thread whose stopped flag is still false.
		if (surfaceReady && thread != null&&!thread.stopped) {
			thread.active = true;
			return thread.postRedraw();
		} else {
			return false;
		}
	}

	/**
	 * Expects thread to be non-null. It quits the looper so queued frames are dropped, and resets
	 * offsetX so the next setText starts from the left. When reached from drawFrame, it runs on
	 * the render thread.
	 */
	public void stopMarquee() {
		thread.active = false;
		thread.getLooper().quit();
		thread = null;
		offsetX = 0;
	}

	public boolean isForever() {
		return forever;
	}


	public OnMarqueeCompleteListener getMarqueeCompleteListener() {
		return marqueeCompleteListener;
	}

	public Paint getPaint() {
		return paint;
	}

	public float getShowingTimeOnce() {
		return showingTimeOnce;
	}

	public int getmMarqueeRepeatLimit() {
		return repeatLimit;
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		surfaceReady = true;
		viewHeight = height;
		viewWidth = width;
		// Any earlier thread is quit and replaced. The new thread's stopped flag is false, so
		// startMarquee queues the first frame 2 s out.
		if (thread != null) thread.quit();
		thread = new MyThread(this,"MarqueeTextSurfaceView", this);
		thread.start();
		thread.createHandler();
		startMarquee();


	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning true lets the TextureView release the SurfaceTexture, and surfaceReady false
		// makes drawFrame skip any frame that still runs.
		surfaceReady = false;
		if (thread != null) {
			thread.quit();
			thread.stopped = false;
		}
		thread = null;
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		viewHeight = height;
		viewWidth = width;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// TextureView rejects background drawables on N and later, so the call is dropped there.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){

		}else{
			super.setBackgroundDrawable(background);
		}
	}

	public void setForever(boolean forever) {
		this.forever = forever;
		if(!forever){
			needsScroll= true;
		}
	}



	public void setMpAlpha(int alpha) {
		this.alpha = alpha;
		// Applied to the paint straight away, so it takes effect on the next frame.
		paint.setAlpha(alpha);
	}

	public void setMyShadowLayer(int paintColor, float radius, float dx,
			float dy, int color) {
		this.getPaint().setColor(paintColor);
		this.getPaint().setShadowLayer(radius, dx, dy, color);
	}

	public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener onMarqueeCompleteListener) {
		marqueeCompleteListener = onMarqueeCompleteListener;

	}

	public void setText(String string,boolean notifyOnComplete) {
		// Null or empty input becomes "", which measures 0 px wide and therefore never scrolls.
		text = TextUtils.isEmpty(string)?"":string;
		this.notifyOnComplete = notifyOnComplete;
		offsetX = 0;
		Rect rect = new Rect();
		paint.getTextBounds(text.toCharArray(), 0, text.length(), rect);
		textWidth = rect.width();
		// Time for one full pass, for example 300 px * 10 ms = 3000 ms, not counting the 2 s
		// pauses.
		showingTimeOnce = textWidth * timeFactor;
		// Recreates the render thread after stopMarquee or surface destruction. Without a surface,
		// lockCanvas throws in the direct draw below and the exception is printed.
		if(thread==null){
			thread = new MyThread(this,"MarqueeTextSurfaceView", this);
			thread.start();
			thread.createHandler();
			thread.stopped = false;
		}
		thread.drawFrame(false);
		if (!startMarquee()) {

		}

	}

	public void setTextSize(float textSize) {
		// textWidth is measured only in setText, so call this before setText to keep the scroll
		// width in step. The value is converted as dp.
		paint.setTextSize(dpToPx(getContext(), textSize));
		
	}

	public void setmMarqueeRepeatLimit(int marqueeRepeatLimit) {
		this.repeatLimit = marqueeRepeatLimit;
	}

}
