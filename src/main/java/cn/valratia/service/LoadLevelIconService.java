/*
 * Background IntentService that pre-renders numbered level badges: for each of three sets of seven
 * badge images and each number 0–99, it scales the base image, draws the number on it and saves a
 * PNG under Settings.levelIconDir. startActionLoadLevelIcon queues the intent, and onHandleIntent
 * runs generateAllLevelIcons on the worker thread, which calls drawTextToBitmap 3 × 7 × 100 = 2100
 * times. Files that already exist are skipped, so a repeat run only fills in missing icons.
 * showUseTime logs the time between its calls through the shared lastUseTime field.
 */
package cn.valratia.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.io.File;
import java.io.FileOutputStream;

public class LoadLevelIconService extends IntentService {
    /**
     * These sizes are in dp; drawTextToBitmap converts width, height and text size with dip2px
     * before use.
     */
    private int iconWidth = 40;
    private int iconHeight = 20;
    private int textSize = 12;
    /**
     * Time of the previous showUseTime call; 0 means it has not been called yet.
     */
    long lastUseTime =0;

    private static final String ACTION_LOADLEVELICON = "cn.valratia.service.action.LOADLEVELICON";

    public LoadLevelIconService() {
        super("LoadLevelIconService");

    }

    /**
     * Starts this service to generate the level icons. If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */

    public static void startActionLoadLevelIcon(Context context) {
        // Each call adds one intent to the IntentService queue, and the queued intents are handled
        // one at a time on its worker thread.
        Intent intent = new Intent(context, LoadLevelIconService.class);
        intent.setAction(ACTION_LOADLEVELICON);
        context.startService(intent);
    }
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Only this action starts generation; null intents and any other action are ignored.
            if (ACTION_LOADLEVELICON.equals(action)) {
                generateAllLevelIcons();
            }
        }
    }

    //生成所有老用户等级，主播等级， 新用户等级

    private void generateAllLevelIcons(){
        // Rows are indexed 0–2 and columns 0–6, and those two indexes form the start of each cache
        // file name.
        int[][] iconResids = {
                {
                        R.mipmap.authorlevel_chat_1,
                        R.mipmap.authorlevel_chat_2,
                        R.mipmap.authorlevel_chat_3,
                        R.mipmap.authorlevel_chat_4,
                        R.mipmap.authorlevel_chat_5,
                        R.mipmap.authorlevel_chat_6,
                        R.mipmap.authorlevel_chat_7
                },
                {
                        R.mipmap.userlevel_chat_1,
                        R.mipmap.userlevel_chat_2,
                        R.mipmap.userlevel_chat_3,
                        R.mipmap.userlevel_chat_4,
                        R.mipmap.userlevel_chat_5,
                        R.mipmap.userlevel_chat_6,
                        R.mipmap.userlevel_chat_7
                },
                {
                        R.mipmap.new_userlevel_1,
                        R.mipmap.new_userlevel_2,
                        R.mipmap.new_userlevel_3,
                        R.mipmap.new_userlevel_4,
                        R.mipmap.new_userlevel_5,
                        R.mipmap.new_userlevel_6,
                        R.mipmap.new_userlevel_7
                }
        };

        showUseTime("drawTextToBitmap start");

        for (int i = 0; i < iconResids.length ; i++) {
            for (int j = 0; j < iconResids[i].length ; j++) {
                for (int m = 0; m < 100; m++) {
                    // The drawn number and the level argument are both m. With i=1, j=2, m=35 the
                    // name is "1_2" + "1_" + "35", giving "1_21_35" plus Settings.iconSuffix.
                    drawTextToBitmap(this,iconResids[i][j], String.valueOf(m), iconWidth, iconHeight, textSize,m,i+"_"+j+"1_"+m+Settings.iconSuffix);
                }
            }
        }

        showUseTime("drawTextToBitmap finally end");

    }

    /**
     * @param context
     * @param resId         要合成的图片
     * @param text          要添加的文字
     * @param width         图片的宽度
     * @param height        图片的高度
     * @param textSize      添加文字的大小
     */

    public void drawTextToBitmap(Context context, int resId, String text, int width, int height, int textSize,int level,String cachFileName) {

        Bitmap bitmap = null;
        FileOutputStream out = null;
        File savedFile = new File(Settings.levelIconDir, cachFileName);

        // An existing file is kept and nothing is decoded; out is still null here, so the close
        // block does nothing.
        if (savedFile.exists()) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        try {
            // text always comes from String.valueOf of a number, so it parses; the value only
            // picks the extra shift for two-digit numbers.
            int levelOne = Integer.valueOf(text);

            Resources resources = context.getResources();
            Bitmap resourceBitmap = BitmapFactory.decodeResource(resources, resId);
            bitmap = Bitmap.createScaledBitmap(resourceBitmap, ZhiboUIUtils.dip2px(context, width),
                    ZhiboUIUtils.dip2px(context, height), true);

            Config bitmapConfig = bitmap.getConfig();
            // set default bitmap config if none
            if (bitmapConfig == null) {
                bitmapConfig = Config.ARGB_8888;
            }
            // resource bitmaps are imutable,
            // so we need to convert it to mutable one
            bitmap = bitmap.copy(bitmapConfig, true);

            Canvas canvas = new Canvas(bitmap);
            // new antialised Paint
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // set text color
            if (level == 7) {
                paint.setColor(Color.rgb(255, 234, 0));
            } else {
                paint.setColor(Color.rgb(255, 255, 255));
            }

            paint.setShadowLayer(45, 2, 2, 0xFF000000);

            // set text size
            paint.setTextSize(ZhiboUIUtils.dip2px(this, textSize));

            // This call replaces the shadow set above, so only the 1px dark gray shadow offset
            // downward is drawn.
            paint.setShadowLayer(1f, 0f, 1f, android.graphics.Color.DKGRAY);

            // get bounding rect of text
            Rect bounds = new Rect();

            paint.getTextBounds(text, 0, text.length(), bounds);

            // The text starts at 70% of the free width. For example, a 120 px bitmap with 20 px of
            // text gives (120 − 20) × 7 / 10 = 70, and two-digit numbers move 5 px further right.
            int x = (bitmap.getWidth() - bounds.width()) * 7 / 10;

            int y = bitmap.getHeight();
            if (levelOne >= 10) {
                x = x + 5;
            }

            // The baseline is (text height + bitmap height) / 2. For example, a 60 px bitmap with
            // 24 px text puts the baseline at 42, which roughly centres the glyphs vertically.
            canvas.drawText(text, x, (bounds.height() + y) / 2, paint);

            // The file is opened only after drawing succeeds. PNG is lossless, so the quality
            // value of 100 has no effect.
            out = new FileOutputStream(savedFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();

        } catch (Exception e) {
            // Any failure, such as a decode error or an I/O error, is printed and that one icon is
            // skipped; the outer loop goes on to the next.
            e.printStackTrace();
        } finally {
            // Closes the stream whether or not compress succeeded.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilLog.info("showusetime", "用户等级图片合成服务销毁");
    }

    public void showUseTime(String content) {
        // The first call logs the absolute time; later calls log the milliseconds since the
        // previous call.
        long useTime = System.currentTimeMillis();
        if (lastUseTime == 0) {
            UtilLog.info("showusetime", content + "start time is " + useTime);
        } else {
            UtilLog.info("showusetime", content + "use time is " + (useTime - lastUseTime));
        }

        lastUseTime = useTime;
    }
}
