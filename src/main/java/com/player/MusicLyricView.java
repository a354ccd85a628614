/*
 * Shows the same two-line, alternating-slot lyric display as an ordinary View, with drawing done
 * in onDraw when invalidate is called. init scales layout to density and calls initData, which
 * builds the per-line and per-word widths in mWidths and takes its base text size from
 * GlobalParma.getTextSize. setTime chooses the current line and flags, then invalidates only when
 * the line index changes. The lower line is right-aligned against mMaxWidth, derived from the
 * screen width, not the measured view width.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.player.utils.GlobalParma;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MusicLyricView extends View {

    private static final String TAG = "MusicLyricView";

    private static final float OFFSET_TEXT_CHANGE = 50;
    private static final float OFFSET = 10;
    private static final float LINE_TWO_X = 120;

    /**
     * Unscaled pixel values; init multiplies the three Y values and TEXTSIZE by density.
     */
    private static final float LINE_ONE_Y = 13;
    private static final float LINE_TWO_Y = 47;
    private static final float LINE_THREE_Y = 73;
    private static final int TEXTSIZE = 20;
    private static int COLOR_WHITE = 0xFFFFFFFF;
    private static int COLOR_SHADOW = 0xFF000000;

    private float firstX = 10;
    private float firstY = 47;
    private float secondX = LINE_TWO_X;
    private float secondY = 73;
    private float radioX = 10;
    private float radioY = 13;
    private float offsetX = 0;
    private int indexLine = 0;
    private int indexWord = 0;
    /**
     * Starts at 0 but initData sets it to -1, so the first setTime after loading always redraws.
     */
    private int oldLine = 0;
    private int totalLine = 0;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int startTime;
    private int mMaxWidth, mMinWidth;

    private boolean isFirstLyric = true;
    private boolean isInited = false;
    private boolean isLast = false;
    private boolean isEnd = false;
    private Bitmap radioBitmap;
    private Shader mShader;
    private int radioCount = 0;

    private List<LrcLine> lyr_list;

    private Paint paint;
    private Paint paint_nor;
    private Paint paint_shadow;

    private int textSize = TEXTSIZE;

    public MusicLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MusicLyricView(Context context) {
        super(context);
    }

    private void initPaint() {

        // Replaces the density-scaled size from init with the value from GlobalParma; initData
        // then measures and records line sizes at this value.
        textSize = GlobalParma.getTextSize(textSize, true);
        paint = new Paint();
        paint.setTextSize(textSize);
        paint.setColor(COLOR_WHITE);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setStrokeWidth(2);

        paint_shadow = new Paint();
        paint_shadow.setTextSize(textSize);
        paint_shadow.setAntiAlias(true);
        paint_shadow.setStyle(Paint.Style.FILL);
        paint_shadow.setTypeface(Typeface.DEFAULT_BOLD);
        paint_shadow.setColor(COLOR_SHADOW);
    }

    /**
     * width is the word's width at its line's font size; preWidth is the total width of the
     * preceding words in that line.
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
     * size is the font size the line is drawn at; sizeChanged shows that it was reduced to fit
     * mMaxWidth.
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

    private LineWidth[] mWidths;

    /**
     * dm and lyrics are used without null checks, so both must be non-null. Rounding to the
     * nearest pixel: density 2 gives textSize 40 and secondY 146.
     */
    public void init(List<LrcLine> lyrics, DisplayMetrics dm) {
        float radioRat = dm.density;
        mMaxWidth = dm.widthPixels - 20;
        textSize = (int) (TEXTSIZE * radioRat + 0.5f);
        radioY = (int) (LINE_ONE_Y * radioRat + 0.5f);
        firstY = (int) (LINE_TWO_Y * radioRat + 0.5f);
        secondY = (int) (LINE_THREE_Y * radioRat + 0.5f);

        initData(lyrics);
    }

    public void initData(List<LrcLine> arrayList) {
        // Clearing isInited makes setTime ignore calls and onDraw draw nothing while the data is
        // rebuilt.
        isInited = false;
        invalidate();
        lyr_list = new ArrayList<LrcLine>();
        lyr_list.addAll(arrayList);
        if ((null != lyr_list) && (lyr_list.size() > 0)) {
            initPaint();
            List<LrcWord> wordArray;

            totalLine = lyr_list.size();

            mWidths = new LineWidth[totalLine];

            for (int i = 0; i < totalLine; i++) {
                mWidths[i] = new LineWidth();
                LineWidth ww = mWidths[i];
                LrcLine lr = lyr_list.get(i);
                // Lines with null or empty text keep zero width and size.
                if (null != lr && lr.lineText != null && lr.lineText.length() > 0) {
                    ww.width = paint.measureText(lr.lineText);
                    ww.size = textSize;
                    // shrink the text until the line fits the maximum width
                    while (mMaxWidth > 0 && ww.width > mMaxWidth) {
                        ww.sizeChanged = true;
						// Each pass keeps two thirds of the size by integer division, e.g. 40,
						// then 26, then 17, until the text fits mMaxWidth.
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
							// The running offset is stored before the word's own width is added.
							// Words use the line's shrunken size, still held by paint.
							ww.words[j].preWidth = tmpWidth;
							LrcWord word = wordArray.get(j);
                            if (word != null && word.word != null && word.word.length() > 0) {
                                ww.words[j].width = paint.measureText(word.word);
								tmpWidth += ww.words[j].width;
                            }
                        }
                    }
                    if (ww.sizeChanged) {
                    	// Restores the shared paint so the next line is measured from the base
                    	// size.
                    	paint.setTextSize(textSize);
					}
                }
				if (i == 0) {
					startTime = lr != null ? lr.starttime : 0;
				}
            }
			indexLine = 0;
			oldLine = -1;
			secondX = LINE_TWO_X;
			isLast = false;
			isFirstLyric = true;
			isEnd = false;
			// Set last so setTime only acts on a complete state.
			isInited = true;
        }
    }

    public void initLine() {
        indexLine = 0;
    }

    /**
     * Runs after invalidate; the framework supplies the canvas, so no lock or post is needed.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            if (isInited && !isEnd) {
                // Even index: current line on top and next below. Odd index: the next line moves
                // to the top slot and the current one stays below, so every line keeps one slot
                // while it is visible.
                if (isFirstLyric == true) {
                    paint.setTextSize(mWidths[indexLine].size);
                    paint_shadow.setTextSize(mWidths[indexLine].size);
                    // Shadow first, offset by (1, 2), then the white text over it.
                    canvas.drawText(lyr_list.get(indexLine).lineText, firstX + 1, firstY + 2,
                            paint_shadow);
                    canvas.drawText(lyr_list.get(indexLine).lineText, firstX, firstY, paint);
                    if (!isLast) {
                        paint.setTextSize(mWidths[indexLine + 1].size);
                        paint_shadow.setTextSize(mWidths[indexLine + 1].size);
                        // With widthPixels 720 (mMaxWidth 700), line width 300 and firstX 10, the
                        // lower line starts at 390.
                        secondX = mMaxWidth  - mWidths[indexLine + 1].width - firstX;
                        canvas.drawText(lyr_list.get(indexLine + 1).lineText, secondX + 1, secondY + 2,
                                paint_shadow);
                        canvas.drawText(lyr_list.get(indexLine + 1).lineText, secondX, secondY,
                                paint);
                    }
                } else {
                    // On the last line there is no following line to draw.
                    if (!isLast) {
                        paint.setTextSize(mWidths[indexLine + 1].size);
                        paint_shadow.setTextSize(mWidths[indexLine + 1].size);
                        canvas.drawText(lyr_list.get(indexLine + 1).lineText, firstX + 1, firstY + 2,
                                paint_shadow);
                        canvas.drawText(lyr_list.get(indexLine + 1).lineText, firstX, firstY, paint);
                    }
                    paint.setTextSize(mWidths[indexLine].size);
                    paint_shadow.setTextSize(mWidths[indexLine].size);
                    secondX = mMaxWidth  - mWidths[indexLine].width - firstX;
                    canvas.drawText(lyr_list.get(indexLine).lineText, secondX + 1, secondY + 2,
                            paint_shadow);
                    canvas.drawText(lyr_list.get(indexLine).lineText, secondX, secondY, paint);
                }
            }
        } catch (Exception e) {
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
    }

    public void resetView() {
        isInited = false;
        invalidate();
    }

    public synchronized void setTime(int pos) {
        if (isInited == true) {
            isEnd = false;
            isLast = false;

            if (startTime - pos <= 0) {
                for (int i = pos < lyr_list.get(indexLine).starttime ? 0
                        : indexLine; i < totalLine; i++) {
                    LrcLine lr0 = lyr_list.get(i);
                    // Inclusive span test: a line with start 5000 and lasttime 2000 matches pos
                    // 5000 through 7000.
                    if (pos >= lr0.starttime && pos <= lr0.starttime + lr0.lasttime) {
                        indexLine = i;
                        isFirstLyric = (indexLine % 2) == 0 ? true : false;
                        if (indexLine == totalLine - 1) {
                            isLast = true;
                        }
                        break;
                    } else {
                        // Between lines the earlier line stays current. For the last line, a
                        // position past its end sets isEnd, so onDraw draws nothing.
                        if (i == totalLine - 1
                                || (pos >= lr0.starttime && pos < lyr_list.get(i + 1).starttime)) {
                            indexLine = i;
                            isFirstLyric = (indexLine % 2) == 0 ? true : false;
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
                indexLine = 0;
                isFirstLyric = true;
            }
            // Invalidates only when the index changes, so repeated calls within one line cost
            // nothing.
            if (indexLine != oldLine) {
                oldLine = indexLine;
                invalidate();
            }
        }
    }

    public void show() {
        // Requests a redraw with the current line and flags.
        invalidate();
    }
}
