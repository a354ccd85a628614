/*
 * Shows two lines of lyrics on a transparent SurfaceView placed above the window, keeping each
 * line in the slot where it first appeared: even-indexed lines top-left, odd-indexed lines
 * right-aligned below. init scales positions and text size to the screen density, then initData
 * copies the lyrics and measures every line and word into lineWidths. setTime maps a playback
 * position to indexLine and the isFirstLyric, isLast and isEnd flags, and redraws only when the
 * line changes. draw reads those flags and paints straight onto the locked surface canvas, so
 * setTime must follow init before anything appears.
 */
package com.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LyricView extends SurfaceView implements SurfaceHolder.Callback {
	String TAG = "LyricView";
	float radioX = 10.0f;
	float radioY = 13.0f;
	float firstX = 10.0f;
	float firstY = 47.0f;
	float secondX = 120.0f;
	float secondY = 73.0f;
	int indexLine = 0;
	/**
	 * Starting at -1 ensures that the first setTime after initData always differs and triggers a
	 * draw.
	 */
	int oldLine = -1; // 保存原来的indexLine值
	int totalLine = 0;
	int viewWidth = 0;
	int viewHeight = 0;
	int startTime = 0;
	int mMaxWidth = 0;
	int mMinWidth = 0;

	boolean isFirstLyric = true;
	boolean isLast = false;
	boolean isEnd = false;
	boolean isInited = false;
	SurfaceHolder sfh;

	int textSize = 20;

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setZOrderOnTop(true);
		sfh = this.getHolder();
		sfh.addCallback(this);
		// With a transparent format, pixels erased with CLEAR mode show what lies beneath instead
		// of turning black.
		sfh.setFormat(PixelFormat.TRANSPARENT);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	Canvas canvas;

	/**
	 * Wipes the whole measured area to transparent; resetView uses it to remove old lyrics before
	 * new ones are loaded.
	 */
	void clearDraw() {
		if (sfh != null)
			canvas = sfh.lockCanvas();
		if (canvas != null) {
			Paint p = new Paint();
			p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			Rect r = new Rect(0, 0, viewWidth, viewHeight);
			canvas.drawRect(r, p);
			sfh.unlockCanvasAndPost(canvas);
		}

	}

	void draw() {
		try {
			Rect r = new Rect(0, 0, viewWidth, viewHeight);
			// lockCanvas returns null while the surface does not exist yet, in which case nothing
			// is drawn.
			canvas = sfh.lockCanvas(r);
			if (canvas != null && isInited == true) {
				Paint p = new Paint();
				// The previous frame's text is erased before the new pair is painted.
				p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(r, p);

				if (!isEnd) {
					if (isFirstLyric == true) {
						// Each line may have been shrunk in initData, so both paints take that
						// line's own size before drawing.
						paint.setTextSize(lineWidths[indexLine].size);
						paint_shadow.setTextSize(lineWidths[indexLine].size);
						// The shadow is drawn first, offset by (1, 2), so the white text sits on
						// top of it.
						canvas.drawText(lyr_list.get(indexLine).lineText,
								firstX + 1, firstY + 2, paint_shadow);
						canvas.drawText(lyr_list.get(indexLine).lineText,
								firstX, firstY, paint);
						// On the last line there is no indexLine + 1 to show.
						if (!isLast) {
							paint.setTextSize(lineWidths[indexLine + 1].size);
							paint_shadow
									.setTextSize(lineWidths[indexLine + 1].size);
							// Right-aligns the lower line with the same margin as the left one:
							// viewWidth 480, width 200, firstX 10 gives secondX 270.
							secondX = viewWidth
									- lineWidths[indexLine + 1].width - firstX;
							canvas.drawText(
									lyr_list.get(indexLine + 1).lineText,
									secondX + 1, secondY + 2, paint_shadow);
							canvas.drawText(
									lyr_list.get(indexLine + 1).lineText,
									secondX, secondY, paint);
						}
					} else {
						if (!isLast) {
							paint.setTextSize(lineWidths[indexLine + 1].size);
							paint_shadow
									.setTextSize(lineWidths[indexLine + 1].size);
							canvas.drawText(
									lyr_list.get(indexLine + 1).lineText,
									firstX + 1, firstY + 2, paint_shadow);
							canvas.drawText(
									lyr_list.get(indexLine + 1).lineText,
									firstX, firstY, paint);
						}
						paint.setTextSize(lineWidths[indexLine].size);
						paint_shadow.setTextSize(lineWidths[indexLine].size);
						secondX = viewWidth - lineWidths[indexLine].width
								- firstX;
						canvas.drawText(lyr_list.get(indexLine).lineText,
								secondX + 1, secondY + 2, paint_shadow);
						canvas.drawText(lyr_list.get(indexLine).lineText,
								secondX, secondY, paint);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			// The canvas is posted even when drawing throws, because a locked surface must be
			// unlocked before the next lockCanvas.
			if (canvas != null)
				sfh.unlockCanvasAndPost(canvas);
		}
	}

	Paint paint;
	Paint paint_shadow;

	/**
	 * Unscaled values; init multiplies the three Y values and the text size by screen density.
	 */
	public interface LyricDefine {
		public final int COLOR_WHITE = 0xFFFFFFFF;
		public final int COLOR_BLUE = 0xFF45BDE9;
		public final int COLOR_SHADOW = 0xFF000000;
		public final int COLOR_PINK = 0xFFFF48A4;
		public final int COLOR_ORANGE = 0xFFFFA21C;
		public final int COLOR_GREEN = 0xFF7CF000;

		public final float OFFSET = 10;
		public final float LINE_TWO_X = 120;

		public final float LINE_ONE_Y = 13;
		public final float LINE_TWO_Y = 47;
		public final float LINE_THREE_Y = 73;
		public final int TEXTSIZE = 20;
		public final float OFFSET_TEXT_CHANGE = 500;
	}

	List<LrcLine> lyr_list;

	/**
	 * width is the word's width at its line's font size; preWidth is the sum of the words before
	 * it, e.g. widths 30 and 40 give preWidth 0 and 30.
	 */
	class WordWidth {
		float width;
		float preWidth;

		@Override
		public String toString() {
			return "WordWidth [width=" + width + ", preWidth=" + preWidth + "]";
		}
	}

	/**
	 * sizeChanged marks a line whose size was reduced below textSize to fit mMaxWidth.
	 */
	class LineWidth {
		float width;
		int wordsNumber;
		boolean sizeChanged = false;
		int size;
		WordWidth[] words;

		@Override
		public String toString() {
			return "LineWidth [width=" + width + ", wordsNumber="
					+ wordsNumber + ", sizeChanged=" + sizeChanged + ", size="
					+ size + ", words=" + Arrays.toString(words) + "]";
		}

	}

	LineWidth[] lineWidths;

	/**
	 * A null or empty list or null metrics leaves the view unchanged. Values are rounded to the
	 * nearest pixel: at density 1.5, textSize is 30, firstY is (int)(70.5 + 0.5) = 71, and a
	 * 720-pixel-wide screen gives mMaxWidth 700.
	 */
	public void init(List<LrcLine> lyrics, DisplayMetrics dm) {
		if (lyrics != null && !lyrics.isEmpty() && dm != null) {
			float radioRat = dm.density;
			mMaxWidth = dm.widthPixels - 20;
			textSize = (int) (LyricDefine.TEXTSIZE * radioRat + 0.5f);
			radioY = (int) (LyricDefine.LINE_ONE_Y * radioRat + 0.5f);
			firstY = (int) (LyricDefine.LINE_TWO_Y * radioRat + 0.5f);
			secondY = (int) (LyricDefine.LINE_THREE_Y * radioRat + 0.5f);
			initData(lyrics);
		}
	}

	void initData(List<LrcLine> arrayList) {
		// Clearing isInited first makes setTime and draw skip while the arrays are being rebuilt.
		resetView();
		lyr_list = new ArrayList<LrcLine>();
		// Only the list is copied; the LrcLine objects are shared with the caller.
		lyr_list.addAll(arrayList);
		if ((null != lyr_list) && (lyr_list.size() > 0)) {
			initPaint();
			List<LrcWord> wordArray;

			totalLine = lyr_list.size();

			lineWidths = new LineWidth[totalLine];

			for (int i = 0; i < totalLine; i++) {
				lineWidths[i] = new LineWidth();
				LineWidth ww = lineWidths[i];
				LrcLine lr = lyr_list.get(i);
				// Lines with null or empty text keep zero width and size.
				if (null != lr && lr.lineText != null && lr.lineText.length() > 0) {
					ww.width = paint.measureText(lr.lineText);
					ww.size = textSize;
					// shrink the text until the line fits the maximum width
					while (mMaxWidth > 0 && ww.width > mMaxWidth) {
						ww.sizeChanged = true;
						// Integer shrink by two thirds each pass, e.g. 30, then 20, then 13, until
						// the measured width fits.
						ww.size = (ww.size * 2 / 3);
						paint.setTextSize(ww.size);
						ww.width = paint.measureText(lr.lineText);
					}
					if (lr.wordArray != null && lr.wordArray.size() > 0) {
						wordArray = lr.wordArray;
						ww.wordsNumber = wordArray.size();
						ww.words = new WordWidth[ww.wordsNumber];
						float tmpWidth = 0.f;
						for (int j = 0; j < ww.wordsNumber; ++j) {
							ww.words[j] = new WordWidth();
							// The offset is recorded before this word's width is added. Words are
							// measured at the line's shrunken size, because paint still holds it.
							ww.words[j].preWidth = tmpWidth;
							LrcWord word = wordArray.get(j);
							// Null or empty words keep width 0 and do not advance the offset.
							if (word != null && word.word != null && word.word.length() > 0) {
								ww.words[j].width = paint.measureText(word.word);
								tmpWidth += ww.words[j].width;
							}
						}
					}
					if (ww.sizeChanged) {
						// The shared paint goes back to the base size so the next line is measured
						// from the full size.
						paint.setTextSize(textSize);
					}
				}
				if (i == 0) {
					startTime = lr != null ? lr.starttime : 0;
				}
			}
			indexLine = 0;
			oldLine = -1;
			secondX = LyricDefine.LINE_TWO_X;
			isLast = false;
			isFirstLyric = true;
			isEnd = false;
			// Set last so setTime sees only a fully built state.
			isInited = true;
		}
	}

	/**
	 * Rewinds the index only; no flags change and nothing is redrawn.
	 */
	public void initLine() {
		indexLine = 0;
	}

	void initPaint() {
		paint = new Paint();
		paint.setTextSize(textSize);
		paint.setColor(LyricDefine.COLOR_WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setStrokeWidth(2);

		paint_shadow = new Paint();
		paint_shadow.setTextSize(textSize);
		paint_shadow.setAntiAlias(true);
		paint_shadow.setStyle(Paint.Style.FILL);
		paint_shadow.setTypeface(Typeface.DEFAULT_BOLD);
		// Both paints share size and typeface; draw overrides the size per line.
		paint_shadow.setColor(LyricDefine.COLOR_SHADOW);
	}

	public boolean isInited() {
		return isInited;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// draw and clearDraw use these for the clear rectangle and the right alignment.
		viewWidth = this.getMeasuredWidth();
		viewHeight = this.getMeasuredHeight();
	}

	public void resetView() {
		isInited = false;
		clearDraw();
	}

	/**
	 * Synchronized so that concurrent calls cannot interleave their updates to the index and
	 * flags.
	 */
	public synchronized void setTime(int pos) {

		if (isInited == true) {
			isEnd = false;
			isLast = false;

			if (startTime - pos <= 0) {
				// If pos lies before the current line's start (a backward seek), the scan restarts
				// at 0; otherwise it continues from the current line. With starts 0, 5000 and 9000
				// and indexLine 2, pos 6000 rescans from 0.
				for (int i = pos < lyr_list.get(indexLine).starttime ? 0
						: indexLine; i < totalLine; i++) {
					LrcLine lr0 = lyr_list.get(i);
					// A match is pos within the line's inclusive span starttime to starttime +
					// lasttime.
					if (pos >= lr0.starttime
							&& pos <= lr0.starttime + lr0.lasttime) {
						indexLine = i;
						isFirstLyric = indexLine % 2 == 0 ? true : false;
						if (indexLine == totalLine - 1) {
							isLast = true;
						}
						break;
					} else {
						// In the gap before the next line starts, the earlier line stays current.
						// Past the end of the last line (start 9000, lasttime 3000, pos 12500),
						// isEnd makes draw leave the surface blank.
						if (i == totalLine - 1
								|| (pos >= lr0.starttime && pos < lyr_list
										.get(i + 1).starttime)) {
							indexLine = i;
							isFirstLyric = indexLine % 2 == 0 ? true : false;
							if (indexLine == totalLine - 1) {
								isLast = true;
								if (pos > lr0.starttime + lr0.lasttime) {
									isEnd = true;
								}
							}
							break;
						}
					}
				}
			} else {
				// reset
				indexLine = 0;
				isFirstLyric = true;
			}
			// Redraws only on a line change.
			if (indexLine != oldLine) {
				oldLine = indexLine;
				this.draw();
			}
		}
	}

	public void show() {

		this.draw();
	}
}
