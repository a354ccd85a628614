/*
 * Draws a two-line karaoke lyric on a surface and highlights the sung part of the current line
 * with a green-to-singer-colour gradient whose edge follows word timing. There are two paths. In
 * the first, setTime computes the line index, offsetX, the countdown and the end flags, and draw
 * then repaints the whole frame. In the second, setTime1 steps the integer type state and calls
 * draw1, which hands off to drawBackLyric, drawRound, drawSingingLyric or drawLineOverLyric. Both
 * paths share indexLine, oldLine, offsetX and indexWord with the canvas locked from sfh, and both
 * append each newly entered line to singLyrics.
 */
package com.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.pink.live.R;
import com.player.utils.GlobalParma;

import java.util.List;

public class KtvLyricView extends LyricView {
	String TAG = "KtvLyricView";
	/**
	 * Number of countdown icons to draw, kept between 0 and 4 by the countdown code.
	 */
	int radioCount = 0;

	/**
	 * Pixel width of the already sung part of the current line; the gradient edge is drawn at the
	 * line's x plus this value.
	 */
	float offsetX = 0;
	/**
	 * Word where the next accurateToWord scan starts; it is reset to 0 on a line change so the
	 * scan only moves forward within one line.
	 */
	int indexWord = 0;
	/**
	 * Text of every line entered while singing, each followed by two spaces, after an optional
	 * title.
	 */
	StringBuffer singLyrics = new StringBuffer();

	public boolean isOffset = true;

	/**
	 * Unsung text colour indexed by LrcLine.singerType, so singerType must be 0, 1 or 2.
	 */
	int[] color_back = { 0xffffa21c, 0xff45bde9, 0xffffffff - 46939, };

	// draw state for draw1(): 1 ready, 10-13 countdown, 20-29 singing,
	// 30-39 singing the last line, 40 end
	int type = 0;

	Paint paint_nor;
	Bitmap radioBitmap;

	public KtvLyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TAG = "KtvLyricView";
	}

	/**
	 * Returns how many pixels of the line are sung at time: a partial width inside a word, the
	 * full width through word i when time falls in the gap before word i+1 or after the last word,
	 * and 0 if nothing matches or any exception is thrown.
	 */
	private float accurateToWord(final int time, final LrcLine line,
			LineWidth lineWidth) {
		try {
			// This also updates oldLine, so callers compare oldLine with indexLine before calling.
			if (oldLine != indexLine) {
				indexWord = 0;
				oldLine = indexLine;
			}
			int size = line.wordArray.size();
			for (int i = indexWord; i < size; i++) {
				LrcWord word = line.wordArray.get(i);

				if (time >= word.starttime
						&& time <= word.starttime + word.lasttime) {
					indexWord = i;
					float oldWidth = lineWidth.words[i].preWidth;
					float curWidth = lineWidth.words[i].width;
					float curTime = time - word.starttime;
					// Example: a word starting at 1000 ms that lasts 500 ms, with preWidth 40 and
					// width 20, at time 1250 gives 250 / 500 * 20 + 40 = 50 px.
					float offsetWidth = curTime / word.lasttime * curWidth
							+ oldWidth;
					return offsetWidth;
				}

				// The i == size - 1 test comes first, so get(i + 1) is never reached on the last
				// word.
				if (i == size - 1
						|| time >= word.starttime
						&& time < line.wordArray.get(i + 1).starttime) {
					indexWord = i;
					return lineWidth.words[i].preWidth
							+ lineWidth.words[i].width;
				}
			}
			return 0;
		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * A new title discards any text gathered so far and starts the buffer with that title.
	 */
	public void addSingLyricsTitle(String title) {
		if (singLyrics.length() > 0) {
			singLyrics = new StringBuffer();
		}
		singLyrics.append(title);
	}

	/**
	 * States 1 to 40 count as drawable; draw1 moves state 40 to 41 after clearing, which ends
	 * drawing.
	 */
	public boolean canDraw() {
		return type > 0 && type <= 40;
	}

	Paint paint_clear;
	Rect rect;

	/**
	 * Paints one frame for the current type and only acts in states 10 to 40. rect is built only
	 * once viewWidth is known, and the canvas is always posted in finally. States with no case,
	 * such as 11, 13, 24 or 29, post the canvas without drawing.
	 */
	void draw1() {
		if (type > 40 || type < 10) {
			return;
		}
		try {
			if (rect == null && viewWidth > 0) {
				rect = new Rect(0, 0, viewWidth, viewHeight);
			}
			if (rect != null)
				canvas = sfh.lockCanvas(rect);
			if (canvas == null)
				return;
			// The clearing paint is made lazily, and the first frame also wipes the view with it.
			if (paint_clear == null) {
				paint_clear = new Paint();
				paint_clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				canvas.drawRect(rect, paint_clear);
			}
			switch (type) {
			// 10 and 20 draw the unsung pair once and move on to 11 and 21; 12 draws the countdown
			// and moves on to 13; 40 clears the view and moves on to 41.
			case 10:
			case 20:
				drawBackLyric(true);
				type++;
				break;
			case 12:
				drawRound();
				type++;
				break;
			case 21:
			case 22:
			case 31:
			case 32:
				drawSingingLyric(true);
				break;
			case 23:
			case 33:
				drawLineOverLyric(true);
				break;
			case 26:
			case 27:
			case 36:
			case 37:
				drawSingingLyric(false);
				break;
			case 28:
			case 38:
				drawLineOverLyric(false);
				break;
			case 40:
				canvas.drawRect(rect, paint_clear);
				type++;
				break;
			}
		} catch (Exception e) {
		} finally {
			if (canvas != null) {
				sfh.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * Clears the view and draws two lines in unsung colours. With isIn, the current line goes on
	 * top and the next line below; otherwise the previous line goes on top and the current line
	 * below, so the needed neighbour line must exist.
	 */
	void drawBackLyric(boolean isIn) {
		if (canvas == null) {
			return;
		}
		if (type < 10 || type > 40) {
			return;
		}
		if (rect == null) {
			rect = new Rect(0, 0, viewWidth, viewHeight);
		}
		canvas.drawRect(rect, paint_clear);
		int index0, index1, size;
		{
			index0 = isIn ? indexLine : indexLine - 1;
			size = lineWidths[index0].size;
			LrcLine line = lyr_list.get(index0);
			String lyric = line.lineText;

			paint_nor.setTextSize(size);
			paint_nor.setColor(color_back[line.singerType]);
			// The shadow layer stays on paint_nor, so later text drawn with it keeps the shadow.
			paint_nor.setShadowLayer(2.0f, 1, 2, Color.BLACK);
			canvas.drawText(lyric, firstX, firstY, paint_nor);
		}
		{
			index1 = isIn ? indexLine + 1 : indexLine;
			size = lineWidths[index1].size;
			LrcLine line = lyr_list.get(index1);
			String lyric = line.lineText;
			// Right-aligns the lower line with the same margin as firstX; for example, viewWidth
			// 720, width 300 and firstX 20 give 400.
			secondX = viewWidth - lineWidths[index1].width - firstX;

			paint_nor.setTextSize(size);
			paint_nor.setColor(color_back[line.singerType]);
			canvas.drawText(lyric, secondX, secondY, paint_nor);
		}
	}

	LrcLine nowline;

	/**
	 * Draws the frame for a finished line and raises type by one, so it runs once per state: 23
	 * becomes 24, 28 becomes 29, 33 becomes 34 and 38 becomes 39.
	 */
	void drawLineOverLyric(boolean isIn) {
		if (canvas == null) {
			return;
		}
		if (type < 20 || type > 40) {
			return;
		}
		if (nowline == null) {
			return;
		}
		if (rect == null) {
			rect = new Rect(0, 0, viewWidth, viewHeight);
		}
		canvas.drawRect(rect, paint_clear);
		type++;
		int index0, index1, size;
		{
			// With isIn, the finished even line stays green on top; otherwise the top slot already
			// shows the following line in its unsung colour.
			index0 = isIn ? indexLine : indexLine + 1;
			size = lineWidths[index0].size;
			LrcLine line = lyr_list.get(index0);
			String lyric = line.lineText;
			int color = isIn ? LyricDefine.COLOR_GREEN
					: color_back[line.singerType];

			paint_nor.setTextSize(size);
			paint_nor.setColor(color);
			canvas.drawText(lyric, firstX, firstY, paint_nor);
		}
		// type has already been raised here, so in last-line states (34) the lower line is left
		// out when isIn.
		if (!isIn || type <= 30) {
			index1 = isIn ? indexLine + 1 : indexLine;
			size = lineWidths[index1].size;
			LrcLine line = lyr_list.get(index1);
			String lyric = line.lineText;
			int color = isIn ? color_back[line.singerType] : LyricDefine.COLOR_GREEN;
			secondX = viewWidth - lineWidths[index1].width - firstX;

			paint_nor.setTextSize(size);
			paint_nor.setColor(color);
			canvas.drawText(lyric, secondX, secondY, paint_nor);
		}
	}

	/**
	 * Countdown frame: redraws the opening pair, then radioCount icons spaced one text size apart;
	 * with size 40 and count 3 they sit at radioX, radioX + 40 and radioX + 80.
	 */
	void drawRound() {
		if (canvas == null) {
			return;
		}
		if (type != 12) {
			return;
		}
		drawBackLyric(true);
		int textSize = lineWidths[0].size;
		paint.setTextSize(textSize);
		for (int i = 0; i < radioCount; i++) {
			canvas.drawBitmap(radioBitmap, radioX + i * textSize, radioY, paint);
		}
	}
	Shader mShader;
	/**
	 * With isMo, the current line is on top with the gradient and the next line is below in its
	 * unsung colour (left out in last-line states). Otherwise the current line is below with the
	 * gradient, and the top shows the previous line in green until offsetX passes 50 in state 26.
	 * That moves the state to 27, and the top then shows the next line.
	 */
	void drawSingingLyric(boolean isMo) {
		if (canvas == null) {
			return;
		}
		if (type < 20 || type > 40) {
			return;
		}
		if (nowline == null) {
			return;
		}
		if (rect == null) {
			rect = new Rect(0, 0, viewWidth, viewHeight);
		}
		canvas.drawRect(rect, paint_clear);
		int index0, index1, size;
		{
			boolean isIn = false;
			if (!isMo) {
				if (type == 27) {
					isIn = true;
				} else {
					if (type == 26 && offsetX > 50) {
						type++;
						isIn = true;
					}
				}
			}
			index0 = isMo ? indexLine : isIn ? indexLine + 1 : indexLine - 1;
			size = lineWidths[index0].size;
			LrcLine line = lyr_list.get(index0);
			String lyric = line.lineText;
			if (isMo) {
				paint.setTextSize(size);
				{
					// CLAMP keeps the colour green left of the edge and the singer colour right of
					// edge + 10, which gives a 10-pixel blend at the sung position.
					mShader = new LinearGradient(firstX + offsetX, firstY,
							firstX + offsetX + 10, firstY, LyricDefine.COLOR_GREEN,
							color_back[nowline.singerType], Shader.TileMode.CLAMP);
					paint.setShader(mShader);
				}
				canvas.drawText(lyric, firstX, firstY, paint);

			} else {
				paint_nor.setTextSize(size);
				paint_nor
						.setColor(isIn ? color_back[line.singerType]
								: LyricDefine.COLOR_GREEN);
				canvas.drawText(lyric, firstX, firstY, paint_nor);
			}
		}
		// In states 31 and 32 the current line is the last one, so no line is drawn below it.
		if (!isMo || type <= 30) {
			index1 = isMo ? indexLine + 1 : indexLine;
			size = lineWidths[index1].size;
			LrcLine line = lyr_list.get(index1);
			String lyric = line.lineText;
			secondX = viewWidth - lineWidths[index1].width - firstX;
			if (!isMo) {
				paint.setTextSize(size);
				{
					mShader = new LinearGradient(secondX + offsetX, secondY,
							secondX + offsetX + 10, secondY, LyricDefine.COLOR_GREEN,
							color_back[nowline.singerType], Shader.TileMode.CLAMP);
					paint.setShader(mShader);
				}
				canvas.drawText(lyric, secondX, secondY, paint);
			} else {
				paint_nor.setTextSize(size);
				paint_nor.setColor(color_back[line.singerType]);
				canvas.drawText(lyric, secondX, secondY, paint_nor);
			}
		}
	}

	/**
	 * Returns the live buffer, so callers see later appends.
	 */
	public StringBuffer getSingLyrics() {
		return singLyrics;
	}

	/**
	 * When isOffset is set, clears word progress and the countdown and loads the countdown icon.
	 * type 1 makes canDraw true, but draw1 paints nothing until setTime1 moves the state to 10 or
	 * higher.
	 */
	@Override
	void initData(List<LrcLine> lyrics) {
		super.initData(lyrics);
		if (isOffset) {
			offsetX = 0;
			indexWord = 0;
			radioCount = 0;
			radioBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_record_start);
		}

		type = 1;
	}

	@Override
	void initPaint() {
		// paint draws the gradient-highlighted line, paint_nor draws solid-colour lines, and
		// paint_shadow draws the black copy offset by 1 and 2 px in draw.
		if (!isOffset) {
			super.initPaint();
		} else {
			textSize = GlobalParma.getTextSize(textSize, true);
			// 字体画笔
			paint = new Paint();
			paint.setTextSize(textSize);
			paint.setColor(LyricDefine.COLOR_BLUE);
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.FILL);
			paint.setTypeface(Typeface.DEFAULT_BOLD);
			paint.setStrokeWidth(2);
			// 字体画笔
			paint_nor = new Paint();
			paint_nor.setTextSize(textSize);
			paint_nor.setAntiAlias(true);
			paint_nor.setStyle(Paint.Style.FILL);
			paint_nor.setTypeface(Typeface.DEFAULT_BOLD);
			paint_nor.setStrokeWidth(2);
			// 字体画笔
			paint_shadow = new Paint();
			paint_shadow.setTextSize(textSize);
			paint_shadow.setAntiAlias(true);
			paint_shadow.setStyle(Paint.Style.FILL);
			paint_shadow.setTypeface(Typeface.DEFAULT_BOLD);
			paint_shadow.setColor(Color.BLACK);
		}

	}

	Rect rect_round;
	/**
	 * offsetX at the last repaint, used to limit how often frames are drawn.
	 */
	float oldOffsetX;
	/**
	 * Singing state worked out for the matched line before deciding whether to apply it.
	 */
	int tempType;

	/**
	 * Drives the draw1 state machine. The line search starts at indexLine, or at 0 when the time
	 * is before that line; the pre-start branch resets it to 0.
	 */
	public synchronized void setTime1(int time) {
		if (!isOffset) {
			super.setTime(time);
		} else {
			if (type < 1) {

			} else {
				// Once startTime has passed, the first tick only moves the state to 20 and draws
				// the unsung pair; later ticks search for the line.
				if (startTime - time <= 0) {
					radioCount = 0;
					for (int i = time < lyr_list.get(indexLine).starttime ? 0
							: indexLine; i < totalLine; i++) {
						LrcLine line = lyr_list.get(i);
						if (type < 20) {
							type = 20;
							radioCount = 0;
							draw1();
							return;
						}
						if (time >= line.starttime
								&& time <= line.starttime + line.lasttime) {
							indexLine = i;
							nowline = line;
							boolean isNewLine = oldLine != indexLine;
							offsetX = 0;
							if (line.wordArray != null
									&& line.wordArray.size() > 0) {
								offsetX = accurateToWord(time, line,
										lineWidths[indexLine]);
							}
							// Even lines sing on top (21) and odd lines below (26); the last line
							// adds 10.
							tempType = i % 2 == 0 ? 21 : 26;
							if (i == totalLine - 1) {
								tempType += 10;
							}
							// A state already one step past tempType is kept, so the 27 set by
							// drawSingingLyric does not fall back to 26.
							if (type != tempType + 1) {
								type = tempType;
							}
							if (isNewLine) {
								singLyrics.append(line.lineText + "  ");
								oldLine = indexLine;
							}

							// Repaints only when the edge moves back or more than 10 px ahead:
							// from 30, a new value of 38 does nothing, while 45 redraws.
							if (offsetX < oldOffsetX
									|| offsetX - oldOffsetX > 10) {
								draw1();
								oldOffsetX = offsetX;
							}
							return;
						} else if (i == totalLine - 1
								|| (time >= line.starttime + line.lasttime && time < lyr_list
										.get(i + 1).starttime)) {
							// 24 and 29 mean the finished-line frame for this gap has already been
							// drawn.
							if (type == 24 || type == 29) {

							} else {
								indexLine = i;
								nowline = line;
								offsetX = lineWidths[indexLine].width;
								oldOffsetX = 0;

								type = i % 2 == 0 ? 23 : 28;
								if (i == totalLine - 1) {
									type += 10;
									// Once the last line has ended, state 40 clears the view on
									// the next draw1.
									if (time > line.starttime + line.lasttime) {
										type = 40;
									}
								}
								draw1();
							}
							return;
						}
					}
					return;
				} else if (type <= 10 || type >= 20) {
					type = 10;
					indexLine = 0;
					offsetX = 0;
					radioCount = 0;
					draw1();
				}
				if (startTime - time <= 6000) {
					// Whole seconds left, capped at 4: 3500 ms gives 3, and 5800 ms gives 5, which
					// is capped to 4.
					int count = (startTime - time) / 1000;
					if (count > 4) {
						count = 4;
					}
					// Draws only when the count changes; draw1 moves state 12 on to 13, which
					// allows the next change.
					if (count != radioCount && type != 12) {
						type = 12;
						radioCount = count;
						draw1();
					}
				}
			}
		}
	}

	@Override
	void draw() {
		if (!isOffset) {
			super.draw();
		} else {
			try {
				if (rect == null) {
					rect = new Rect(0, 0, viewWidth, viewHeight);
				}
				canvas = sfh.lockCanvas(rect);
				if (canvas == null) {
					return;
				}
				if (!isInited) {
					return;
				}
				if (paint_clear == null) {
					paint_clear = new Paint();
					paint_clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				}
				canvas.drawRect(rect, paint_clear);
				if (isEnd) {

				} else if (radioCount > 0) {
					int size = lineWidths[indexLine].size;
					if (lineWidths[indexLine].sizeChanged) {
						paint.setTextSize(size);
					}
					paint_nor.setTextSize(size);
					paint_shadow.setTextSize(size);
					for (int i = 0; i < radioCount; i++) {
						canvas.drawBitmap(radioBitmap, radioX + i * size,
								radioY, paint);
					}
					LrcLine line = lyr_list.get(indexLine);
					String lyric = line.lineText;
					paint_nor.setColor(color_back[line.singerType]);
					canvas.drawText(lyric, firstX + 1, firstY + 2, paint_shadow);
					canvas.drawText(lyric, firstX, firstY, paint_nor);

					secondX = viewWidth - lineWidths[indexLine + 1].width
							- firstX;
					size = lineWidths[indexLine + 1].size;
					paint_nor.setTextSize(size);
					paint_shadow.setTextSize(size);

					String lyric1 = lyr_list.get(indexLine + 1).lineText;
					canvas.drawText(lyric1, secondX + 1, secondY + 2,
							paint_shadow);
					canvas.drawText(lyric1, secondX, secondY, paint_nor);
					return;
				} else {
					int size = lineWidths[indexLine].size;
					LrcLine line = lyr_list.get(indexLine);

					String lyric = line.lineText;
					if (isFirstLyric) {
						paint.setTextSize(size);
						paint_shadow.setTextSize(size);
						if (offsetX == 0) {
							paint.setShader(null);
							paint.setColor(color_back[line.singerType]);
						} else {
							mShader = new LinearGradient(firstX + offsetX, firstY,
									firstX + offsetX + 10, firstY, LyricDefine.COLOR_GREEN,
									color_back[line.singerType], Shader.TileMode.CLAMP);
							paint.setShader(mShader);
						}
						canvas.drawText(lyric, firstX + 1, firstY + 2,
								paint_shadow);
						canvas.drawText(lyric, firstX, firstY, paint);

						if (!isLast) {
							LrcLine line1 = lyr_list.get(indexLine + 1);
							paint_nor.setColor(color_back[line1.singerType]);

							size = lineWidths[indexLine + 1].size;
							paint_nor.setTextSize(size);
							paint_shadow.setTextSize(size);

							secondX = viewWidth - lineWidths[indexLine + 1].width
									- firstX;
							String lyric1 = lyr_list.get(indexLine + 1).lineText;
							canvas.drawText(lyric1, secondX + 1, secondY + 2,
									paint_shadow);
							canvas.drawText(lyric1, secondX, secondY, paint_nor);
						}
						return;
					} else if (offsetX > size * 2 && !isLast) {
						LrcLine line1 = lyr_list.get(indexLine + 1);
						paint_nor.setColor(color_back[line1.singerType]);

						size = lineWidths[indexLine + 1].size;
						paint_nor.setTextSize(size);
						paint_shadow.setTextSize(size);

						String lyric1 = lyr_list.get(indexLine + 1).lineText;
						canvas.drawText(lyric1, firstX + 1, firstY + 2,
								paint_shadow);
						canvas.drawText(lyric1, firstX, firstY, paint_nor);
					} else {
						if (!isLast) {
							paint_nor.setColor(LyricDefine.COLOR_GREEN);
							size = lineWidths[indexLine - 1].size;

							paint_nor.setTextSize(size);
							paint_shadow.setTextSize(size);

							String lyric1 = lyr_list.get(indexLine - 1).lineText;

							canvas.drawText(lyric1, firstX + 1, firstY + 2,
									paint_shadow);
							canvas.drawText(lyric1, firstX, firstY, paint_nor);
						}
					}

					size = lineWidths[indexLine].size;
					paint.setTextSize(size);
					paint_shadow.setTextSize(size);
					secondX = viewWidth - lineWidths[indexLine].width - firstX;

					line = lyr_list.get(indexLine);
					if (offsetX == 0) {
						paint.setShader(null);
						paint.setColor(color_back[line.singerType]);
					} else {
						mShader = new LinearGradient(secondX + offsetX, secondY,
								secondX + offsetX + 10, secondY, LyricDefine.COLOR_GREEN,
								color_back[line.singerType], Shader.TileMode.CLAMP);
						paint.setShader(mShader);
					}

					String lyric1 = lyr_list.get(indexLine).lineText;
					canvas.drawText(lyric1, secondX + 1, secondY + 2,
							paint_shadow);
					canvas.drawText(lyric1, secondX, secondY, paint);
				}
			} catch (Exception e) {
			} finally {
				if (canvas != null) {
					sfh.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * True only for the states that start singing a line: 21, 26, 31 and 36.
	 */
	boolean isContainStartSing() {
		for (int i = 21; i <= 36; i += 5) {
			if (type == i) {
				return true;
			}
		}
		return false;
	}

	@Override
	public synchronized void setTime(int time) {
		if (isInited) {
			isEnd = false;
			isLast = false;
			if (startTime - time <= 0) {
				radioCount = 0;
				for (int i = time < lyr_list.get(indexLine).starttime ? 0
						: indexLine; i < totalLine; i++) {

					LrcLine line = lyr_list.get(i);
					if (time >= line.starttime
							&& time <= line.starttime + line.lasttime) {
						indexLine = i;
						isFirstLyric = i % 2 == 0;
						boolean isNewLine = oldLine != indexLine;
						offsetX = 0;
						if (line.wordArray != null && line.wordArray.size() > 0) {
							offsetX = accurateToWord(time, line,
									lineWidths[indexLine]);
						}
						if (i == totalLine - 1) {
							isLast = true;
						}
						if (isNewLine) {
							singLyrics.append(line.lineText + "  ");
							oldLine = indexLine;
						}
						break;
					} else if (i == totalLine - 1
							|| (time >= line.starttime && time < lyr_list
									.get(i + 1).starttime)) {
						indexLine = i;
						isFirstLyric = i % 2 == 0;
						offsetX = lineWidths[indexLine].width;

						if (i == totalLine - 1) {
							isLast = true;
							if (time > line.starttime + line.lasttime) {
								isEnd = true;
							}
						}
						break;
					}
				}
			} else {
				if (startTime - time <= 6000) {
					radioCount = (startTime - time) / 1000;
					if (radioCount > 4) {
						radioCount = 4;
					}
				} else {
					radioCount = 0;
				}
				indexLine = 0;
				offsetX = 0;
				isFirstLyric = true;
			}
			draw();
		}
	}
}
