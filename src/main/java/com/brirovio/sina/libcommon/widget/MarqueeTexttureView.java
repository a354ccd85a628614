/*
 * Draws one line of text on a TextureView and scrolls it left one pixel per frame from a
 * HandlerThread, which locks the view's canvas directly. When the surface becomes available, a
 * thread and its handler are created and the first draw is requested. Each drawOnce then reposts
 * itself after scrollSpeed ms, or after 2000 ms while scrollX is 0. Text that fits is drawn still,
 * centered when align is 1; wider text leaves on the left and re-enters from the right. With
 * forever off it stops after repeatLimit passes and notifies the listener once. drawFrame and
 * setText are synchronized because they run on the render thread and the caller's thread.
 */
package com.brirovio.sina.libcommon.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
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

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.lang.ref.WeakReference;

/**
 * 跑马灯
 */
public class MarqueeTexttureView extends TextureView implements TextureView.SurfaceTextureListener {
	private String text = "";
	private Paint paint;
	/**
	 * Pixel width from getTextBounds, updated only by setText.
	 */
	int textWidth;
	/**
	 * X position of the text's left edge; it is 0 after setText and drops by 1 on each overflowing
	 * frame.
	 */
	private int scrollX = 0;
	private int align = 0;
	private float textSize = 12;
	/**
	 * -1 is 0xFFFFFFFF, opaque white.
	 */
	private int textColor = -1;
	private MyThread scrollThread;
	private boolean surfaceReady = false;
	private boolean overflowing = true;
	private boolean forever = true;
	/**
	 * Limits the listener to one call per setText.
	 */
	private boolean marqueeCompleted = false;
	private int repeatLimit = 1;
	/**
	 * textWidth times scrollSpeed; a 300 px text gives 3000.
	 */
	float showingTimeOnce;
	private OnMarqueeCompleteListener marqueeCompleteListener;
	int viewHeight = 0;
	int viewWidth = 0;
	private int alpha;
	/**
	 * Delay in ms between frames, shared by all instances.
	 */
	private static int scrollSpeed = 10;// 每次画面更新间隔

	public MarqueeTexttureView(Context context) {
		super(context);
		initAttributes(context, null);
	}

	public MarqueeTexttureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public MarqueeTexttureView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initAttributes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MarqueeTexttureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initAttributes(context, attrs);
	}

	private static float spToPx(Context context, Float sp) {
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		return sp * scaledDensity;
	}

	private synchronized void drawFrame(Canvas canvas) {
		if (canvas == null) {
			return;
		}
		if (!surfaceReady)
			return;
		// The view is non-opaque, so each frame is cleared to transparent before drawing.
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		// The 2 px margin: with viewWidth 200, a 198 px text fits and a 199 px text overflows.
		if (textWidth <= viewWidth - 2) {
			if (align == 1) {
				scrollX = (viewWidth - textWidth) / 2;
			}
		}
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		// Baseline that centers the text vertically; the sum is integer-divided before it becomes
		// a float. With height 40, top -20 and bottom 5, y = (40 + 20 - 5) / 2 = 27.
		float y = (viewHeight - fm.top - fm.bottom) / 2;
		if ((textWidth - (viewWidth - 2)) <= 0) {
			overflowing = false;
		} else {
			overflowing = true;
		}
		if (!overflowing) {
			canvas.drawText(text, scrollX, y, paint);
		} else {
			canvas.drawText(text, scrollX, y, paint);
			// 滚动完毕判断
			if (scrollX < textWidth * -1) {
				if (!isForever()) {
					repeatLimit--;
					if (repeatLimit <= 0) {
						// When the limit is used up scrollX is not reset, so later frames draw the
						// text off screen while the thread keeps reposting.
						if (null != marqueeCompleteListener && !marqueeCompleted) {
							marqueeCompleted = true;
							marqueeCompleteListener.onMarqueeComplete();
						}
					} else {
						scrollX = viewWidth + 2;
					}
				} else {
					scrollX = viewWidth + 2;
				}

			} else {
				scrollX -= 1;
			}

		}
	}

	/**
	 * Returns the width and height of the text's bounding box, measured with the current paint.
	 */
	private Point getFontSize() {
		Rect bounds = new Rect();
		paint.getTextBounds(text.toCharArray(), 0, text.length(), bounds);
		return new Point(bounds.width(), bounds.height());
	}


	public void initAttributes(Context context, AttributeSet attrs) {
		if (!isForever()) {
			repeatLimit = getmMarqueeRepeatLimit();
		}
		UtilLog.info("MarqueeTextSurfaceView", "init");
		// 获取自定义属性
		try {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MarqueeText);
            align = a.getInteger(R.styleable.MarqueeText_align, 0);
            // The default is 12 sp, converted to pixels with the display's scaled density.
            textSize = a.getDimension(R.styleable.MarqueeText_mTextSize, spToPx(getContext(), 12f));
            textColor = a.getColor(R.styleable.MarqueeText_mTextColor, textColor);
            a.recycle();
        } catch (Exception ex) {

        }
		alpha = 0xFF;
		setOpaque(false);
		setSurfaceTextureListener(this);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setColor(textColor);
		setClickable(false);
	}

	/**
	 * Returns false when the surface isn't ready, no thread exists, or a frame has already been
	 * drawn. After the first frame the thread schedules itself, so this only starts the chain.
	 */
	public boolean startScroll() {
		UtilLog.info("MarqueeTexttrueView", "startScroll");
		if (!surfaceReady || scrollThread == null || scrollThread.frameDrawn) {
			return false;
		}
		scrollThread.scrolling = true;
		return scrollThread.requestDraw();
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
		// start must come before initHandler, because getLooper blocks until the thread has
		// prepared its Looper.
		scrollThread = new MyThread(this, "MarqueeTextSurfaceView", this);
		scrollThread.start();
		UtilLog.info("MarqueeTexttrueView", "myThreadStart");
		scrollThread.initHandler();
		UtilLog.info("MarqueeTextSurfaceView", "surfaceCreated + ");
		startScroll();
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		surfaceReady = false;
		// quitSafely stops the looper after the messages already due. Dropping the thread makes
		// startScroll return false until the next surface arrives.
		scrollThread.quitSafely();
		scrollThread.frameDrawn = false;
		UtilLog.info("MarqueeTexttrueView", "myThreadquit");
		scrollThread = null;
		UtilLog.info("MarqueeTextSurfaceView", "surfaceDestroyed");
		// Returning true lets the TextureView release the SurfaceTexture.
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		// The new size applies from the next drawFrame; scrollX is kept.
		viewHeight = height;
		viewWidth = width;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background) {
		// From Android N on, TextureView throws when given a background drawable, so the call is
		// dropped there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			super.setBackgroundDrawable(background);
		}
	}

	public void setForever(boolean forever) {
		this.forever = forever;
		if (!forever) {// 如果关闭常显滚动,设置状态为正在滚动
			overflowing = true;
		}
	}

	public void setMpAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	/**
	 * The first argument becomes the text color and the last one the shadow color.
	 */
	public void setMyShadowLayer(int shadowcolor, float sradius, float sdx, float sdy, int scolor) {
		getPaint().setColor(shadowcolor);
		getPaint().setShadowLayer(sradius, sdx, sdy, scolor);
	}

	public void setOnMarqueeCompleteListener(OnMarqueeCompleteListener listener) {
		this.marqueeCompleteListener = listener;
	}

	public synchronized void setText(String text) {
		if (TextUtils.isEmpty(text)) {
			// Null or empty text becomes "", which measures 0 wide and is drawn still.
			text = "";
		}

		this.text = text;
		// Resetting to 0 also triggers the 2 s pause in drawOnce before scrolling resumes.
		scrollX = 0;
		marqueeCompleted = false;
		Rect bounds = new Rect();
		paint.getTextBounds(this.text.toCharArray(), 0, this.text.length(), bounds);
		this.textWidth = bounds.width();
		this.showingTimeOnce = textWidth * scrollSpeed;
	}
	/**
	 * 设置字体大小
	 *
	 */
	public void setTextSize(float textSize) {
		// Converts the size as dp rather than sp, and textWidth is measured again only on the next
		// setText.
		paint.setTextSize(ZhiboUIUtils.dip2px(this.getContext(), textSize));
	}

	public void setmMarqueeRepeatLimit(int repeatLimit) {
		this.repeatLimit = repeatLimit;
	}

	public interface OnMarqueeCompleteListener {
		void onMarqueeComplete();
	}

	/**
	 * Runs the draw loop on its own Looper. The weak references keep the thread from holding the
	 * view alive; in this file both point to the same view.
	 */
	static class MyThread extends HandlerThread {
		private Handler handler;
		private WeakReference<TextureView> surfaceRef;
		private WeakReference<MarqueeTexttureView> viewRef;
		public boolean scrolling;
		/**
		 * Set after the first draw and cleared when the surface is destroyed; startScroll refuses
		 * to start again while it is true.
		 */
		public boolean frameDrawn = false;

		public MyThread(MarqueeTexttureView view, String name, TextureView textureView) {
			super(name);
			surfaceRef = new WeakReference<>(textureView);
			viewRef = new WeakReference<>(view);
			this.scrolling = true;
		}

		/**
		 * Locks the canvas, draws, then unlocks and posts it; the finally block posts the canvas
		 * even if drawFrame throws.
		 */
		private void drawOnce() {
			Canvas canvas = null;
			if (surfaceRef.get() != null) {
				try {
					canvas = surfaceRef.get().lockCanvas();
					viewRef.get().drawFrame(canvas);
					frameDrawn = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (canvas != null) {
						try {
							surfaceRef.get().unlockCanvasAndPost(canvas);
						} catch (Exception e) {
						}
					}
				}

				// Before initHandler runs, or once the view has been collected, no repost happens
				// and the loop stops.
				if (handler != null && viewRef.get() != null) {
					// 文字位于起点时停留 2 秒再继续滚动
					handler.sendEmptyMessageDelayed(1, viewRef.get().scrollX==0?2000:scrollSpeed);
				}
			}
		}

		public void initHandler() {
			handler = new Handler(this.getLooper(), new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
						case 1:
							drawOnce();
							break;
						default:
							break;
					}
					return false;
				}
			});
		}

		/**
		 * Clearing pending messages first keeps a single draw chain running. Returns false when
		 * there is no handler yet or the thread is interrupted.
		 */
		public boolean requestDraw() {
			if (handler != null && !this.isInterrupted()) {
				handler.removeCallbacksAndMessages(null);
				handler.sendEmptyMessage(1);
				return true;
			}
			return false;
		}
	}
}
