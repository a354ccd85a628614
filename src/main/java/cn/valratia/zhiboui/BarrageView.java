/*
 * Runs a scrolling barrage. setMsg queues messages in pendingMsgs, putting the local user's
 * messages at the front, and each call posts MSG_START_STREAM to BarrageHandler. After a random
 * 0–999 ms delay the handler calls showNext, which dequeues one message, builds a BarrageItem with
 * a random colour scheme, avatar, text, duration and row, and passes it to addItemView.
 * addItemView slides the view from the right edge off to the left. When the animation ends it
 * removes the view and calls showNext again, so queued messages keep flowing; activeCount caps the
 * number of animating items at maxActive.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class BarrageView extends RelativeLayout {
    private InfoMsg currentMsg;
    private Context context;
    private BarrageHandler handler = new BarrageHandler();
    /**
     * Seeded from the clock; it picks both the colour index and the row.
     */
    private Random random = new Random(System.currentTimeMillis());
    /**
     * Mirrors the item views currently attached: addItemView adds to it and the animation-end
     * callback removes from it.
     */
    private ArrayList<BarrageItem> activeItems; // 处于动画中的列表
    private int maxDuration = 7000; // 动画最大时长
    private int minDuration = 3000; // 动画最小时长
    private int horizontalGap = 30; // 弹幕间的水平间隔
    private int verticalGap = 15; // 弹幕间的垂直间隔
    private int viewHeight = 0; // 该控件的高度
    private int lineHeight = 0; // 行高
    private int rowCount = 0; // 行数
    /**
     * While true, showNext returns without dequeuing, so messages stay queued.
     */
    private boolean paused = false;
    private List<InfoMsg> pendingMsgs = new ArrayList<>();
    private List<InfoMsg> backlog = new ArrayList<>();
    String currentText;

    /**
     * 目前处于动画的Item数量
     */
    int activeCount = 0;
    /**
     * 动画中的最大Item数量
     */
    int maxActive = 5;

    /**
     * showNext takes one random index over levelDrawables and uses it to index bgResIds and
     * levelColors as well, so all three arrays must have at least as many entries as
     * levelDrawables.
     */
    private int[] bgResIds = {
            R.drawable.zhibo_dandan_text_bg1,
            R.drawable.zhibo_dandan_text_bg2,
            R.drawable.zhibo_dandan_text_bg3,
            R.drawable.zhibo_dandan_text_bg4
    };
    /**
     * These initialisers run after the RelativeLayout constructor returns, so getResources() is
     * already available.
     */
    private Drawable[] levelDrawables = new Drawable[]{
            this.getResources().getDrawable(R.drawable.bg_user_level_4),
            this.getResources().getDrawable(R.drawable.bg_user_level_3),
            this.getResources().getDrawable(R.drawable.bg_user_level_1),
            this.getResources().getDrawable(R.drawable.bg_user_level_2)
    };

    private int[] levelColors= new int[]{
            this.getResources().getColor(R.color.title),
            this.getResources().getColor(R.color.user_level_3),
            this.getResources().getColor(R.color.user_level_1),
            this.getResources().getColor(R.color.user_level_2)
    };

    public BarrageView(Context c) {
        this(c, null);
    }

    public BarrageView(Context c, AttributeSet attr) {
        this(c, attr, 0);
    }

    public BarrageView(Context c, AttributeSet attr, int defs) {
        super(c, attr, defs);
        context = c;
        activeItems = new ArrayList<>();
    }

    /**
     * 为指定的Item创建滑动动画
     */
    private TranslateAnimation createSlideAnimation(BarrageItem item,
                                                    int startXOffset) {
        // The view travels from startXOffset to -textWidth. Example: width 1080, left padding 0
        // and textWidth 700 give a run from 1080 to -700, 1780 px over item.duration; the
        // interpolator starts slow and speeds up.
        TranslateAnimation slide = new TranslateAnimation(startXOffset, -item.textWidth, 0, 0);
        slide.setDuration(item.duration);
        slide.setInterpolator(new AccelerateInterpolator());
        // Keeps the view at its end position until the listener removes it.
        slide.setFillAfter(true);
        return slide;
    }

    private void addItemView(final BarrageItem item) {
        if(item == null)
            return;

        // The child is laid out at paddingLeft, so shifting it by width minus paddingLeft puts its
        // left edge exactly on the right edge of this view.
        int startXOffset = this.getRight() - this.getLeft() - getPaddingLeft();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Combined with topMargin, this pins the item to its row measured from the top.
        layoutParams.addRule(ALIGN_PARENT_TOP);
        layoutParams.topMargin = item.topOffset;
        activeItems.add(item);
        this.addView(item.itemView, layoutParams);

        Animation slide = createSlideAnimation(item, startXOffset);
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // activeCount drops first, so the showNext below sees a free slot; the next item
                // is added straight away, without the handler's random delay, and before this view
                // is removed.
                activeCount--;
                if(activeCount < maxActive) {
                    showNext(); // 尝试显示下一个Item
                }
                item.itemView.clearAnimation();
                BarrageView.this.removeView(item.itemView);
                activeItems.remove(item);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        item.itemView.startAnimation(slide);
    }

    /**
     * 获取行高
     */
    private int getLineHeight() {
        // A fixed 50 px, used only to count rows and to space the row offsets.
        return 50;
    }



    /**
     * 返回文本的显示宽度（固定值）
     */
    public float measureTextWidth(BarrageItem item, String text, float textSize) {
        // The result does not depend on the text or the size, so every item slides the same
        // distance.
        return 700;
    }

    /**
     * 显示下一个Item
     */
    public void showNext() {
        // showNext does not check maxActive itself; setMsg's handler path and the animation-end
        // callback check the cap before calling it.
        if (!paused && pendingMsgs.size() > 0) {
           currentMsg=pendingMsgs.get(0);
            pendingMsgs.remove(0);
        }else {
            return;
        }

        // A single index keeps the nickname colour, the badge background and the avatar border on
        // the same palette entry.
        int drawablePositions = random.nextInt(levelDrawables.length);

        BarrageItem item = new BarrageItem(context);

        long ai64User = currentMsg.getAi64From();

        boolean isLocalUser = ai64User == AppKernelManager.localUser.getAiUserId();

        try {
            // Any level of zero or more is shown as its number, and a negative level as "0".
            // Example: -3 gives "0" and 12 gives "12".
            if (currentMsg.getLevel() >= 0 && currentMsg.getLevel() <= 9) {
                item.level.setText(currentMsg.getLevel() + "");
            } else if ((currentMsg.getLevel()) > 9) {
                item.level.setText(currentMsg.getLevel() + "");
            } else {
                item.level.setText("0");
            }
            item.nickname.setText(currentMsg.getStrNickName());
            item.nickname.setTextColor(levelColors[drawablePositions]);
            item.badgeLayout.setBackgroundResource(bgResIds[drawablePositions]);
        } catch (Exception e) {
            UtilLog.info("dandan",e.toString());
        }

        item.avatar.setmBorderOutsideColor(levelColors[drawablePositions]);
        item.avatar.setmBorderInsideColor(levelColors[drawablePositions]);

        // For the local user the avatar comes from their own profile photo number, not from the
        // message's photo id.
        if (isLocalUser){
            ImageLoader.getInstance().displayImage(BitmapUtil.getSmallAvatarUrl(AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getAusPhotoNumber()), item.avatar);
        }else{
            ImageLoader.getInstance().displayImage(BitmapUtil.getSmallAvatarUrl(ai64User, currentMsg.getPhotoId()), item.avatar);

        }

        currentText = currentMsg.getApszContent();


        item.content.setText(currentText);
        item.content.setTextSize(16);
        item.content.setTextColor(Color.WHITE);

        /**
         * 测量文本的显示宽度
         */
        item.textWidth = (int) measureTextWidth(item, currentText, 16);
        // 持续3~7秒的动画时间
        item.duration = (int) (minDuration + (maxDuration-minDuration) * Math.random());
        // 计算弹幕的纵坐标位置
        if (rowCount == 0) {
            // Rows are computed once and then cached; if the view was not yet measured, the height
            // is 0, rowCount stays 0, and the next item tries again.
            viewHeight = getMeasuredHeight();
            lineHeight = getLineHeight();
            rowCount = viewHeight / lineHeight;
        }
        // nextInt needs a positive bound, so with fewer than 3 rows (a measured height under
        // 150 px) the item is placed on the top row. Example: a height of 600 gives 12 rows and
        // offsets from 0 to 450 in steps of 50; the last two rows are never used.
        item.topOffset = random.nextInt(Math.max(1, rowCount - 2)) * lineHeight;
        addItemView(item);
        // The counter rises after the view is added; its matching decrement happens only in the
        // animation-end callback.
        activeCount++;
    }

    public void setMsg(InfoMsg msg){
        // The local user's own messages jump the queue so they appear next.
        if(msg.getAi64From() == AppKernelManager.localUser.getAiUserId()){
            pendingMsgs.add(0,msg);
        }else{
            pendingMsgs.add(msg);
        }

        // One start message is posted per call; if the cap is reached it does nothing, and the
        // message waits until an animation end calls showNext.
        handler.sendEmptyMessage(BarrageHandler.MSG_START_STREAM);
    }

    class BarrageHandler extends Handler {
        public final static int MSG_START_STREAM = 1;
        public final static int MSG_START_SHOW = 2;

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_START_STREAM:
                    if(activeCount < maxActive) {
                        // A random 0–999 ms delay spreads out messages that arrive together.
                        int offset = (int) (Math.random() * 1000);
                        handler.sendEmptyMessageDelayed(MSG_START_SHOW, offset);
                    }
                    break;
                case MSG_START_SHOW:
                    // The cap is checked again because another item may have started during the
                    // delay.
                    if(activeCount < maxActive) {
                        showNext();
                    }
                    break;
            }
        }
    };

}
