/*
 * Scrolls one line of text across a SurfaceView placed above the window. It draws on a
 * HandlerThread that surfaceCreated starts and surfaceDestroyed ends. The first frame runs at
 * once; each frame clears the surface, draws the text at offsetX, moves it one pixel left and,
 * while active, schedules the next frame after timeFactor ms, or 2000 ms when offsetX is 0.
 * setText only swaps the text and its measured width, and the running loop picks these up on its
 * next frame. A limited marquee clears active on its last pass and calls the listener on the
 * render thread.
 */
package cn.valratia.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.valratia.R;

import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class MarqueeTextSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	public interface OnMarqueeCompleteListener {
		void onMarqueeComplete();
	}

	private OnMarqueeCompleteListener marqueeCompleteListener;
	private int alpha;
	private String text = "";
	private int offsetX = 0;
	private int align = 0;
	private float textSize = 12;
	private boolean surfaceReady = false;
	private boolean needsScroll = true;
	private boolean forever = true;
	private SurfaceHolder holder;
	private MyThread thread;
	private int repeatLimit = 1;
	private Paint paint;
	int textWidth;
	float showingTimeOnce;
	/**
	 * Milliseconds per one-pixel tick. showingTimeOnce is built from it: 400 px * 5 ms = 2000 ms.
	 */
	private static int timeFactor = 5;

	@TargetApi(21)
	public MarqueeTextSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context, attrs);
	}

	public MarqueeTextSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs);
	}

	public MarqueeTextSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MarqueeTextSurfaceView(Context context) {
		super(context);
		init(context, null);
	}

	/**
	 * An inner class, so drawFrame can read the outer offsetX and hand the canvas to the outer
	 * drawFrame.
	 */
	class MyThread extends HandlerThread {
		private SurfaceHolder holder;
		private Handler handler;
		public boolean active;

		public MyThread( String name, SurfaceHolder holder) {
			super(name);
			this.holder = holder;
			active = true;
		}

		/**
		 * Every frame schedules the next while active, so the loop runs until quit() nulls the
		 * handler or the marquee completes.
		 */
		private void drawFrame() {
			Canvas c = null;
			try {
				c = holder.lockCanvas();
				MarqueeTextSurfaceView.this.drawFrame(c);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (c != null)
						holder.unlockCanvasAndPost(c);
				} catch (Exception e) {

				}
			}
			// active is checked after drawing because the final pass clears it inside the outer
			// drawFrame. offsetX here already holds the value that frame updated.
			if (handler != null && active) {
				// pause at the start position, then scroll one pixel per tick
				handler.sendEmptyMessageDelayed(1, offsetX == 0 ? 2000 : timeFactor);
			}
		}

		public void createHandler() {
			handler = new Handler(getLooper(), new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						drawFrame();
						break;

					}
					// Returning false lets Handler.handleMessage run as well, and this Handler
					// does not override it.
					return false;
				}

			});
		}

		/**
		 * Queued frames are cleared first, so only one self-rescheduling chain runs.
		 */
		public boolean postRedraw() {
			if (handler != null) {
				handler.removeMessages(1);
				handler.sendEmptyMessage(1);
				return true;
			} else {
				return false;
			}

		}

		@Override
		public boolean quit() {
			// The handler is nulled before the looper quits, so a frame still running sees no
			// handler and schedules nothing. surfaceDestroyed calls quitSafely, which this method
			// does not cover.
			handler.removeCallbacksAndMessages(null);
			handler = null;
			return super.quit();
		}
	}

	private void drawFrame(Canvas c) {
		if (c == null || !surfaceReady)
			return;
		c.drawColor(0, PorterDuff.Mode.CLEAR);
		// Alpha is applied on every frame, so setMpAlpha takes effect on the next one.
		paint.setAlpha(alpha);

		// The size is read from the surface frame on every frame, so it follows surface size
		// changes.
		int height = holder.getSurfaceFrame().height();
		int width = holder.getSurfaceFrame().width();
		final float h = measureTextHeight(paint);
		if (textWidth <= width-2&&align==1) {
			offsetX = (width - textWidth)/2;
		}
		// Places the baseline so a glyph of height h is centred. For height 40 and h 20 the
		// baseline is 20 + 10 = 30; height / 2 uses integer division.
		final float startY = height / 2 + h / 2f;
		c.drawText(text, offsetX, startY, paint);
		needsScroll = textWidth - (width-2) > 0;
		if (needsScroll) {
			// After the final pass offsetX stays below -textWidth, so the last frame drawn shows
			// no text.
			if (offsetX < textWidth * -1) {
				if (!this.isForever()) {
					this.repeatLimit--;
					if (this.repeatLimit <= 0) {
						if (thread != null) {
							thread.active = false;
						}
						if (marqueeCompleteListener != null) {
							// This runs on the render thread, so any UI work in the listener has
							// to be posted to the main thread.
							marqueeCompleteListener.onMarqueeComplete();
						}
					}else{
						offsetX = width+2;
					}
				}else{
					offsetX = width+2;
				}
			} else {
				offsetX--;
			}
		}
	}

	/**
	 * Measures one fixed sample glyph instead of the current text, so the baseline does not move
	 * whatever characters are shown.
	 */
	private static float measureTextHeight(Paint paint) {
		Rect rect = new Rect();
		paint.getTextBounds("这", 0, 1, rect);
		return rect.height();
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
		UtilLog.info("MarqueeTextSurfaceView", "init");
		try {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeText);
			align = a.getInteger(0, 0);
			// Index 1 is read as a plain float and treated as dp when the paint size is set below.
			// Index 0 is align, and any exception keeps the defaults.
			textSize = a.getFloat(1, 12);
			a.recycle();
		} catch (Exception e) {
		}

		// Z-ordering on top together with a transparent pixel format lets the cleared pixels show
		// the window beneath.
		setZOrderOnTop(true);
		holder = getHolder();
		holder.addCallback(this);
		alpha = 255;
		holder.setFormat(PixelFormat.TRANSPARENT);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(ZhiboUIUtils.dip2px(this.getContext(), textSize));
		paint.setColor(Color.WHITE);
		this.setClickable(false);
	}

	public boolean startMarquee() {
		// Returns false before surfaceCreated has made a thread; surfaceCreated calls this itself
		// once it has.
		if (surfaceReady && thread != null) {
			thread.active = true;
			return thread.postRedraw();
		} else {
			return false;
		}
	}

	public boolean isForever() {
		return forever;
	}

	public boolean needsScroll() {
		return needsScroll;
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
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		UtilLog.info("MarqueeTextSurfaceView", "visibility + " + visibility);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		// Fixes the buffer to the size just reported.
		surfaceHolder.setFixedSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		surfaceReady = true;
		// Each new surface gets a fresh thread. createHandler must follow start because getLooper
		// waits for the started thread's looper.
		thread = new MyThread("MarqueeTextSurfaceView", holder);
		thread.start();
		thread.createHandler();
		UtilLog.info("MarqueeTextSurfaceView", "surfaceCreated + ");
		this.startMarquee();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		surfaceReady = false;
		// quitSafely runs messages that are already due and drops delayed ones. join then blocks
		// the UI thread until the render thread ends, so no frame draws after the surface is gone.
		thread.quitSafely();
		try {
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		thread = null;
		UtilLog.info("MarqueeTextSurfaceView", "surfaceDestroyed");
	}

	public void setForever(boolean forever) {
		this.forever = forever;
		if(!forever){
			needsScroll= true;
		}
	}

	public void setMpAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setMyShadowLayer(int paintColor, float radius, float dx, float dy, int color) {
		this.getPaint().setColor(paintColor);
		this.getPaint().setShadowLayer(radius, dx, dy, color);
	}

	public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener onMarqueeCompleteListener) {
		marqueeCompleteListener = onMarqueeCompleteListener;

	}

	public void setText(String string) {
		// Expects a non-null string. offsetX 0 makes the next frame pause for 2 s at the start,
		// and no redraw is requested here.
		text = string;
		offsetX = 0;
		Rect rect = new Rect();
		paint.getTextBounds(text.toCharArray(), 0, text.length(), rect);
		textWidth = rect.width();
		showingTimeOnce = textWidth * timeFactor;
	}

	public void setmMarqueeRepeatLimit(int marqueeRepeatLimit) {
		this.repeatLimit = marqueeRepeatLimit;
	}
}
