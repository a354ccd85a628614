/*
 * Schedules and plays scrolling banner messages (danmu) over a RelativeLayout, one frame per
 * message sliding from the right screen edge to off the left edge. addDanmu puts a broadcast in
 * pendingQueue and posts message 1; the handler passes the highest-priority pending entry to
 * enqueueDanmu, which puts it on readyQueue, at once for system notes or after its avatar load
 * ends for other entries, and posts message 2. Message 2 tries to show the best ready entry:
 * allocateShowInfo picks a free slot among ten ShowInfo slots and inflates a layout by display
 * type, findFreeRow picks one of four rows, and startDanmuAnimation binds, sizes and moves the
 * frame. When a move ends the slot is freed and message 2 is posted again, so entries that found
 * no free row are retried then. allocateShowInfo, bindDanmuView, playDanmuAnimation and
 * stopDanmuAnimation all dispatch on the same display type and note type, so a new type must be
 * added to all four.
 */
package cn.valratia.zhiboui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextPaint;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhiboactivity.LookRoomActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsSuperDanmuBroadcast;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import norvitec.info.UserLiveInRoom;

public class ViewDanmuContent {
    /**
     * Application context, used for inflating layouts, dp conversion and resources; code that
     * needs an Activity uses container.getContext() instead.
     */
    private Context context;
    /**
     * Ten display slots, each reused for one frame at a time. findFreeRow only hands out a row
     * that no other busy slot holds, and there are four rows (0 to 3), so at most four slots are
     * busy at once.
     */
    private ShowInfo[] showInfos = new ShowInfo[10];
    /**
     * Broadcasts given to addDanmu that have not yet gone through enqueueDanmu; drained one per
     * message 1, highest priority first.
     */
    private List<CrsSuperDanmuBroadcast> pendingQueue;
    /**
     * Broadcasts ready to be drawn; an entry leaves only when tryShowDanmu returns true. Both
     * queues are plain ArrayLists with no locking, read on the handler's thread.
     */
    private List<CrsSuperDanmuBroadcast> readyQueue;
    /**
     * Parent that every danmu frame is added to and removed from; its context must be an Activity
     * for getScreenWidth.
     */
    RelativeLayout container;
    /**
     * Holds only the most recently started move; each startDanmuAnimation overwrites it, while
     * earlier animators keep running through their own listeners.
     */
    private ObjectAnimator moveAnimator;
    /**
     * Built with the constructing thread's looper, so the constructor must run on a thread that
     * has one, normally the main thread. Message 1 drains pendingQueue; message 2 tries to show
     * from readyQueue.
     */
    Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // addDanmu sends one message 1 per added entry, so each message finds
                    // at least one entry.
                    int index = findHighestPriorityIndex(pendingQueue);
                    CrsSuperDanmuBroadcast danmuBroadcast = pendingQueue.get(index);
                    // Removed before enqueueDanmu so a later message 1 cannot pick the same entry
                    // again.
                    pendingQueue.remove(index);
                    enqueueDanmu(danmuBroadcast);
                    break;
                }
                case 2:
                    // Several message 2 can be posted for one entry (from enqueueDanmu, from
                    // tryShowDanmu and from each animation end), so an empty readyQueue is normal
                    // and then nothing happens.
                    if (readyQueue.size() > 0) {
                        int index = findHighestPriorityIndex(readyQueue);
                        CrsSuperDanmuBroadcast danmuBroadcast = readyQueue.get(index);
                        // When no slot or row is free the entry stays in readyQueue; the message 2
                        // sent when a move ends tries again.
                        if (tryShowDanmu(danmuBroadcast)) {
                            readyQueue.remove(index);
                        }
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Width in pixels of the view's text drawn on one line with the view's paint; spans, padding
     * and wrapping are not counted, so callers add their own margins.
     */
    private float measureTextWidth(TextView view) {
        TextPaint paint = view.getPaint();
        String str = view.getText().toString();
        return paint.measureText(str);
    }

    /**
     * bringToFront lifts the danmu layer above its siblings. All slots are created here so none is
     * null when the first message arrives.
     */
    public ViewDanmuContent(Context context, RelativeLayout relativeLayout) {
        container = relativeLayout;
        container.bringToFront();
        pendingQueue = new ArrayList<>();
        readyQueue = new ArrayList<>();
        this.context = context.getApplicationContext();
        for (int i = 0; i < showInfos.length; i++) {
            showInfos[i] = new ShowInfo();
        }
    }

    /**
     * Picks the row for the slot at excludeIndex, skipping that slot because allocateShowInfo has
     * just chosen it. Rows 1, 2 and 3 are tried in order and the first with no busy slot in status
     * 1 wins; row 0 comes last, and -1 means all four rows are taken. Example: busy slots on rows
     * 1 and 2 give 3; busy slots on rows 1, 2 and 3 give 0 if row 0 is free, else -1.
     */
    private int findFreeRow(int excludeIndex) {
        for (int i = 1; i < 4; i++) {
            boolean rowBusy = false;
            for (int j = 0; j < showInfos.length; j++) {
                if (j == excludeIndex) {
                    continue;
                }

                ShowInfo info = showInfos[j];
                if (info.isBusy() && info.getRow() == i && info.getStatus() == 1) {
                    rowBusy = true;
                    break;
                }
            }

            if (rowBusy) {
                continue;
            }

            return i;
        }

        // Reached only when rows 1 to 3 are all taken, which makes row 0 the last choice.
        for (int i = 0; i < showInfos.length; i++) {
            if (i == excludeIndex) {
                continue;
            }

            ShowInfo info2 = showInfos[i];
            if (info2.isBusy() && info2.getRow() == 0 && info2.getStatus() == 1) {
                return -1;
            }
        }

        return 0;
    }

    /**
     * Bookkeeping for one on-screen frame. busy is set by tryShowDanmu once a row is found and
     * cleared in onAnimationEnd; this class only ever gets status 1 here, set together with busy,
     * so busy alone decides whether a slot is free.
     */
    public static class ShowInfo {
        /**
         * Row index 0 to 3 from findFreeRow; its vertical offset is getRowOffset(row).
         */
        int row;
        Rect bounds;
        int danmuType;
        /**
         * 0 until the slot is first shown, then 1; findFreeRow counts a busy slot as holding its
         * row only with status 1.
         */
        int status = 0;
        boolean busy = false;
        /**
         * Frame inflated by allocateShowInfo; onAnimationEnd sets it back to null after removing
         * it from the container.
         */
        FrameLayout view = null;

        public FrameLayout getView()
        {
            return view;
        }
        public void setRow(int row) {
            this.row = row;
        }

        public void setBounds(Rect rect) {
            bounds = rect;
        }

        public void setView(FrameLayout view) {
            this.view = view;
        }

        public void setBusy(boolean busy) {
            this.busy = busy;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isBusy() {
            return busy;
        }

        public int getRow() {
            return row;
        }

        public void setDanmuType(int type) {
            danmuType = type;
        }

        public int getStatus() {
            return status;
        }
    }

    /**
     * The context is cast to Activity, so an application context throws ClassCastException;
     * callers pass container.getContext(). API 13 and above read the size through Display.getSize,
     * older ones through getWidth.
     */
    private int getScreenWidth(Context context) {
        Activity activity = (Activity) context;

        Display display = activity.getWindowManager().getDefaultDisplay();
        int screenWidth = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }

    /**
     * Sets the layout width to the text width plus offset dp on each side and returns that width
     * in pixels. Example at density 2: text 200 px with offset 35 gives 200 + 2 × 70 = 340 px.
     * Without layout params it returns 0 and still calls setLayoutParams with null.
     */
    private int setContainerWidth(RelativeLayout relativeLayout, int width, int offset) {
        ViewGroup.LayoutParams params = relativeLayout.getLayoutParams();
        int newWidth = 0;
        if (params != null) {
            params.width = ZhiboUIUtils.dip2px(this.context, offset) * 2
                    + width;
            newWidth = params.width;
        }

        relativeLayout.setLayoutParams(params);
        return newWidth;
    }

    /**
     * Returns the index of the entry with the greatest priority, keeping the first on ties, except
     * among priority 2 entries, where a tie is settled by comparing the system note type with the
     * immediately preceding element. An empty list gives 0, so callers must check size first.
     * Priority 2 entries must carry a system note, since its type is read. Example: priorities [1,
     * 2, 2] with note types [-, 5, 3]: index 1 wins at i = 1; at i = 2 type 3 is below 5, so the
     * result stays 1.
     */
    private int findHighestPriorityIndex(List<CrsSuperDanmuBroadcast> danmuBroadcasts) {
        int priority = 0;
        int index = 0;
        for (int i = 0; i < danmuBroadcasts.size(); i++) {
            if (danmuBroadcasts.get(i).getPriority() > priority) {
                priority = danmuBroadcasts.get(i).getPriority();
                index = i;
            } else if (danmuBroadcasts.get(i).getPriority() == priority) {
                if (danmuBroadcasts.get(i).getPriority() == 2) {
                    // Compares with element i - 1, not with the current best. i is at least 1
                    // here: at i = 0 this branch needs priority 0, which fails the priority 2
                    // test.
                    if (danmuBroadcasts.get(i).getCrsSystemNote().getType() >= danmuBroadcasts.get(i - 1).getCrsSystemNote().getType()) {
                        priority = danmuBroadcasts.get(i).getPriority();
                        index = i;
                    } else {
                        // Both arms pick i - 1, since for i = 1 that is index 0.
                        if (i > 1) {
                            priority = danmuBroadcasts.get(i-1).getPriority();
                            index = i - 1;
                        } else {
                            priority = danmuBroadcasts.get(0).getPriority();
                            index = 0;
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * The ImageView's background must be an AnimationDrawable, or the cast throws. Stopping also
     * clears any view animation on the image.
     */
    private void toggleIconAnimation(FrameLayout danmaFrame, int resId, boolean enabled) {
        ImageView view = (ImageView) danmaFrame.findViewById(resId);
        AnimationDrawable animationDrawable = (AnimationDrawable) view.getBackground();
        if (enabled) {
            animationDrawable.start();
        } else {
            animationDrawable.stop();
            view.clearAnimation();
        }
    }

    /**
     * Places the icon 40 dp left of the right edge of a block width pixels wide, 33 dp from the
     * top, sized 25 × 25 dp; the image must have RelativeLayout params. Example at density 2 with
     * width 400: left margin 400 - 80 = 320 px, size 50 px.
     */
    private void layoutGuizuIcon(ImageView image, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        params.setMargins(width - ZhiboUIUtils.dip2px(this.context, 40), ZhiboUIUtils.dip2px(this.context, 33), ZhiboUIUtils.dip2px(this.context, 25), ZhiboUIUtils.dip2px(this.context, 0));
        params.width = ZhiboUIUtils.dip2px(this.context, 25);
        params.height = ZhiboUIUtils.dip2px(this.context, 25);
        image.setLayoutParams(params);
    }

    /**
     * Attaches, binds, sizes and positions the slot's frame, then slides translationX from the
     * screen width to minus the travel width, so the frame starts just off the right edge and ends
     * just off the left. The end listener frees the slot and posts message 2, which is what
     * resumes the queue after all rows were taken.
     */
    private void startDanmuAnimation(final CrsSuperDanmuBroadcast danmuBroadcast, final ShowInfo info, int row) {
        final FrameLayout danmuFrame = info.getView();
        if (danmuFrame != null) {
            // A reused frame that is still attached is not added again, since adding a view that
            // has a parent throws.
            if ((danmuFrame.getParent()) == null)
                container.addView(danmuFrame);
            int nWidth = bindDanmuView(danmuBroadcast, danmuFrame);
            // Measured with UNSPECIFIED, after bindDanmuView has set text and widths, so the frame
            // reports its natural size whatever the container's size.
            int specSize = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            danmuFrame.measure(specSize, specSize);
            // Types whose binder returns 0 (big danmu, note type 2, unknown types) fall back to
            // one and a half times the measured width. Example: 300 px measured gives 450 px of
            // travel past the left edge.
            if (nWidth == 0) {
                nWidth = danmuFrame.getMeasuredWidth() * 3 / 2;
            }
            int nHeight = danmuFrame.getMeasuredHeight();
            final int distance = nWidth;
            // Room danmu cross in 10 s and all others in 18 s; with linear motion the speed
            // depends on screen width plus travel width.
            int nTime = (danmuBroadcast.isRoomDanmu()) ? 10 : 18;
            moveAnimator = ObjectAnimator.ofFloat(
                    danmuFrame, "translationX",
                    new float[]{getScreenWidth(container.getContext())
                            , 0 - nWidth}).setDuration(nTime * 1000);
            // Row 0 sits at the container top and each row adds 65 dp; the new WRAP_CONTENT params
            // replace the ones lost by inflating with a null root.
            final int y = getRowOffset(row);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            param.setMargins(0, y, 0, 0);
            danmuFrame.setLayoutParams(param);
            final ShowInfo showInfo = info;
            // The bounds describe the frame at x 0, not its current translated position.
            info.setBounds(new Rect(0, y, nWidth, nHeight + y));
            info.setRow(row);
            moveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    if (showInfo.getStatus() == 1) {
                        int val = (int) ((Float) animation.getAnimatedValue()).floatValue();
                    }
                }
            });
            // playDanmuAnimation runs when the move starts and receives the travel distance as its
            // width.
            moveAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    //播放动画
                    playDanmuAnimation(danmuFrame, danmuBroadcast, distance);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Cleanup order: stop the per-type animations, park the frame at the right
                    // edge, detach it, then drop it from the slot. Any exception is swallowed so
                    // the slot is still freed below.
                    try {
                        //停止动画
                        stopDanmuAnimation(danmuFrame, danmuBroadcast);
                        danmuFrame.setTranslationX(getScreenWidth(container.getContext()));
                        ViewGroup viewGroup = (ViewGroup) (danmuFrame.getParent());
                        if (viewGroup != null) viewGroup.removeView(danmuFrame);

                        info.setView(null);
                    } catch (Exception e) {

                    }

                    // Runs even if cleanup failed, so the queue keeps moving; without this
                    // message, ready entries that found no row would wait until the next addDanmu.
                    info.setBusy(false);
                    handler.sendEmptyMessage(2);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            // Linear motion keeps the speed the same over the whole pass.
            moveAnimator.setInterpolator(new LinearInterpolator());
            moveAnimator.start();
        }
    }

    /**
     * Example: 65 dp is 195 px at density 3, so row 2 starts 390 px down.
     */
    private int getRowOffset(int row) {
        return ZhiboUIUtils.dip2px(this.context, 65) * row;
    }

    /**
     * Places the icon 120 dp (three times 40 dp) left of the right edge of a block width pixels
     * wide, 8 dp from the top, sized 30 × 30 dp. Example at density 2 with width 400: left margin
     * 400 - 240 = 160 px.
     */
    private void layoutChuanIcon(ImageView image, int width) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image.getLayoutParams();
        params.setMargins(width - ZhiboUIUtils.dip2px(this.context, 40) * 3, ZhiboUIUtils.dip2px(this.context, 8), 0, 0);
        params.width = ZhiboUIUtils.dip2px(this.context, 30);
        params.height = ZhiboUIUtils.dip2px(this.context, 30);
        image.setLayoutParams(params);
    }

    /**
     * A click switches room with anchor data already cached on the broadcast. Without it, the
     * click fetches the data first and switches when the reply arrives. The listener is attached
     * only when the container's context is a LookRoomActivity.
     */
    private void setAnchorClickListener(ImageView image, final CrsSuperDanmuBroadcast danmuBroadcast) {
        if (container.getContext() instanceof LookRoomActivity) {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (danmuBroadcast.getObjUserData() != null) {
                        switchToAnchorRoom(danmuBroadcast);
                        return;
                    }
                    fetchAnchorAndSwitch(danmuBroadcast, true);
                }
            });
        }
    }

    /**
     * Starts the frame animation drawn as the background of rela_noty_dong; that background must
     * be an AnimationDrawable.
     */
    private void startNotyAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast, int width) {
        LinearLayout linearLayout = (LinearLayout) danmuFrame.findViewById(R.id.rela_noty_dong);
        AnimationDrawable animationDrawable = (AnimationDrawable) linearLayout.getBackground();
        animationDrawable.start();
    }

    /**
     * Shows the identity icon when GuizuUtil returns a drawable for the identity and hides it
     * otherwise; a null identity leaves the view as the layout set it.
     */
    private void setIdentityIcon(ImageView image, CrsSuperDanmuBroadcast danmuBroadcast) {
        if (danmuBroadcast.getIdentity() != null) {
            Drawable drawable = GuizuUtil.getInstance(this.context).getGuiTopDrawable(danmuBroadcast.getIdentity());
            if (drawable != null) {
                image.setVisibility(View.VISIBLE);
                image.setImageDrawable(drawable);
            } else
                image.setVisibility(View.GONE);
        }
    }

    /**
     * System notes need no avatar and go straight to readyQueue. Other entries wait for the avatar
     * load so bindUserCard and bindBigDanmu may find it in the loader's disk cache; a failed load
     * still queues the entry, but a cancelled load does not, so that entry is never shown.
     */
    private void enqueueDanmu(final CrsSuperDanmuBroadcast danmuBroadcast) {
        if (danmuBroadcast.getCrsSystemNote() != null) {
            readyQueue.add(danmuBroadcast);
            handler.sendEmptyMessage(2);
            return;
        }

        String avatarUrl = BitmapUtil.getSmallAvatarUrl(danmuBroadcast.getFid(), danmuBroadcast.getFpnum());
        ImageLoader.getInstance().loadImage(avatarUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                readyQueue.add(danmuBroadcast);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                readyQueue.add(danmuBroadcast);
                handler.sendEmptyMessage(2);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
        // Fetches anchor details without switching, so a later tap can switch room at once from
        // getObjUserData; this runs whatever the avatar load does.
        this.fetchAnchorAndSwitch(danmuBroadcast, false);
    }

    /**
     * Starts the frame animation set as the background of zj_500_icon_ubb; that background must be
     * an AnimationDrawable.
     */
    private void startUbbAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast, int width) {
        ImageView image = (ImageView) danmuFrame.findViewById(R.id.zj_500_icon_ubb);
        AnimationDrawable animationDrawable = (AnimationDrawable) image.getBackground();
        animationDrawable.start();
    }

    /**
     * Returns true when readyQueue may drop the entry: it started moving, or its type got no
     * frame, in which case it is dropped unshown and message 2 is posted so the next entry is
     * tried. Returns false, keeping the entry, when all ten slots are busy or no row is free; the
     * chosen slot then stays not busy and its new frame is overwritten by the next allocation.
     */
    private boolean tryShowDanmu(CrsSuperDanmuBroadcast danmuBroadcast) {
        int index = allocateShowInfo(danmuBroadcast);
        if (index != -1) {
            ShowInfo info = showInfos[index];
            // allocateShowInfo sets no view for display types or note types it does not know.
            if (info.getView() == null) {
                handler.sendEmptyMessage(2);
                return true;
            }
            int row = findFreeRow(index);
            if (row != -1) {
                // busy and status are set before the animation starts so the next findFreeRow sees
                // this row as taken.
                info.setBusy(true);
                info.setStatus(1);

                this.startDanmuAnimation(danmuBroadcast, info, row);
                return true;
            }
        }
        return false;
    }

    /**
     * getObjUserData must hold a ZhuboInfo.AnchorInfo, and the container's context must be a
     * LookRoomActivity.
     */
    private boolean switchToAnchorRoom(CrsSuperDanmuBroadcast danmuBroadcast) {
        ZhuboInfo.AnchorInfo anchor = (ZhuboInfo.AnchorInfo) danmuBroadcast.getObjUserData();
        // Returns false, switching nothing, while the anchor details have not arrived.
        if (anchor != null && this.context != null) {
            ((LookRoomActivity) container.getContext()).switchRoom(anchor);
            return true;
        }
        return false;
    }

    /**
     * Reverses startNotyAnimation: stops the background frame animation and clears any view
     * animation.
     */
    private void stopNotyAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        LinearLayout linearLayout = (LinearLayout) danmuFrame.findViewById(R.id.rela_noty_dong);
        ((AnimationDrawable) linearLayout.getBackground()).stop();
        linearLayout.clearAnimation();
    }

    /**
     * Reverses startUbbAnimation in the same way.
     */
    private void stopUbbAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        ImageView image = (ImageView) danmuFrame.findViewById(R.id.zj_500_icon_ubb);
        ((AnimationDrawable) image.getBackground()).stop();
        image.clearAnimation();
    }

    /**
     * Used for note type 2: the content is URL-decoded, rendered as HTML, measured, and both
     * wrapping layouts are widened to the text plus 35 dp per side. It differs from
     * layoutLargeNote only in that padding.
     */
    private int layoutSmallNote(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        TextView textView = (TextView) danmuFrame.findViewById(R.id.tv_content_zj_ubb);
        RelativeLayout relativeLayout = (RelativeLayout) danmuFrame.findViewById(R.id.rela_500_content_ubb);
        RelativeLayout relativeLayout2 = (RelativeLayout) danmuFrame.findViewById(R.id.zj_500_parent_ubb);
        // The width is measured from the rendered string, so HTML tags add no width.
        textView.setText(Html.fromHtml(URLDecoder.decode(danmuBroadcast.getCrsSystemNote().getContent())));
        float textWidth = measureTextWidth(textView);
        int relativeLayoutWidth = setContainerWidth(relativeLayout, (int) textWidth, 35);
        setContainerWidth(relativeLayout2, (int) textWidth, 35);
        return relativeLayoutWidth;
    }

    /**
     * Used for note types 3, 4, 6 and 100: the same steps as layoutSmallNote with 45 dp per side,
     * and the width returned here becomes the travel distance. Example at density 2: text 300 px
     * gives 300 + 180 = 480 px.
     */
    private int layoutLargeNote(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        TextView textView = (TextView) danmuFrame.findViewById(R.id.tv_content_zj_ubb);
        RelativeLayout relativeLayout = (RelativeLayout) danmuFrame.findViewById(R.id.rela_500_content_ubb);
        RelativeLayout relativeLayout2 = (RelativeLayout) danmuFrame.findViewById(R.id.zj_500_parent_ubb);
        textView.setText(Html.fromHtml(URLDecoder.decode(danmuBroadcast.getCrsSystemNote().getContent())));
        float textWidth = measureTextWidth(textView);
        int relativeLayoutWidth = setContainerWidth(relativeLayout, (int) textWidth, 45);
        setContainerWidth(relativeLayout2, (int) textWidth, 45);
        return relativeLayoutWidth;
    }

    /**
     * Fills a user card (avatar, identity label and icon, level, nickname, message) and returns
     * its estimated width: the larger of 96 dp plus the nickname width, and the message width plus
     * 70 dp, or 120 dp when not clickable. Clickable cards (display type 3) also get an avatar
     * click handler and identity backgrounds. Example at density 2, not clickable: nickname 100 px
     * gives 292, message 300 px gives 540, so 540 is returned.
     */
    public float bindUserCard(FrameLayout danmuFrame, final CrsSuperDanmuBroadcast danmuBroadcast, boolean clickable) {
        ImageView headImage = (ImageView) danmuFrame.findViewById(R.id.user_head_image);
        String avatarUrl = BitmapUtil.getSmallAvatarUrl(danmuBroadcast.getFid(), danmuBroadcast.getFpnum());
        // Uses whatever the image loader has on disk for the small avatar URL; with no file the
        // layout's default image stays.
        File ff = ImageLoader.getInstance().getDiskCache().get(avatarUrl);
        Bitmap head = ff != null ? BitmapFactory.decodeFile(ff.getAbsolutePath()) : null;
        if (head != null) {
            headImage.setImageBitmap(head);
        }

        ImageView label = (ImageView) danmuFrame.findViewById(R.id.danmu_all_guizu);
        setIdentityBackground(label, danmuBroadcast);

        ImageView identity = (ImageView) danmuFrame.findViewById(R.id.iv_user_top_rank);
        setIdentityIcon(identity, danmuBroadcast);

        ImageView userLevel = (ImageView) danmuFrame.findViewById(R.id.user_level_image);
        userLevel.setImageResource(UtilUserLevel.getUserChatIcon(danmuBroadcast.getFpl1()));

        TextView textLevel = (TextView) danmuFrame.findViewById(R.id.user_level_text);
        textLevel.setText(danmuBroadcast.getFpl2() + "");

        TextView nickText = (TextView) danmuFrame.findViewById(R.id.tv_user_nick);
        nickText.setText(danmuBroadcast.getFname());

        int padding = 0;
        if (clickable) {
            headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sender is looked up by fid in the local user's room user map, and a
                    // popup is built only when the sender is found there.
                    UserLiveInRoom findUser = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(danmuBroadcast.getFid());
                    if (findUser != null)
                        new UserPopupWnd();
                }
            });
        } else {
            // Cards without click handling get 50 dp more in the content estimate below.
            padding = 50;
        }

        float nickWidth = ZhiboUIUtils.dip2px(danmuFrame.getContext(), 96);
        nickWidth += measureTextWidth(nickText);

        TextView textView = (TextView) danmuFrame.findViewById(R.id.tv_contect);
        // The ten trailing spaces are measured too, so they widen the estimate and leave a gap
        // after the text.
        textView.setText(danmuBroadcast.getGcontent() + "          ");
        float contentWidth = measureTextWidth(textView);
        contentWidth += ZhiboUIUtils.dip2px(danmuFrame.getContext(), 70 + padding);

        // Identity backgrounds go only on clickable cards; others keep the layout's backgrounds.
        // When GuizuUtil has no drawable, the default room and oval backgrounds are used.
        if (clickable) {
            Drawable backDrawable = GuizuUtil.getInstance(context).getDanmuBgDrawable(danmuBroadcast.getIdentity());
            if (backDrawable != null) {
                textView.setBackground(backDrawable);
            } else {
                textView.setBackground(context.getResources().getDrawable(R.drawable.danmu_room_bg));
            }
        }

        RelativeLayout nickHeadFrame = (RelativeLayout) danmuFrame.findViewById(R.id.danmu_tou_bg);
        if (clickable) {
            Drawable backDrawable = GuizuUtil.getInstance(context).getOvalBgDrawable(danmuBroadcast.getIdentity());
            if (backDrawable != null) {
                nickHeadFrame.setBackground(backDrawable);
            } else {
                nickHeadFrame.setBackground(context.getResources().getDrawable(R.drawable.bg_oval_white));
            }
        }
        return contentWidth > nickWidth ? contentWidth : nickWidth;
    }

    /**
     * Finds the first slot that is not busy, records the display type and inflates that type's
     * layout into it, returning the slot index, or -1 when all ten are busy. The slot is not
     * marked busy here; tryShowDanmu does that once a row is found. Types 1 to 4 each have a
     * layout; type 0 maps by note type, 2 to one layout and 3, 4, 6 and 100 to another.
     */
    public int allocateShowInfo(CrsSuperDanmuBroadcast danmuBroadcast) {
        int type = danmuBroadcast.getDistype();
        for (int i = 0; i < 10; i++) {
            if (showInfos[i].isBusy() == false) {
                showInfos[i].setDanmuType(type);
                switch (type) {
                    case 1: {
                        // Inflating with a null root drops the layout's root params;
                        // startDanmuAnimation assigns its own.
                        FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.danmu_all, null);
                        showInfos[i].setView(danmuFrame);
                        return i;
                    }
                    case 2: {
                        FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.zhibo_big_danmu, null);
                        showInfos[i].setView(danmuFrame);
                        return i;
                    }
                    case 3: {
                        FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.danmu_room, null);
                        showInfos[i].setView(danmuFrame);
                        return i;
                    }
                    case 4: {
                        FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.zhongjiang_500_layout, null);
                        showInfos[i].setView(danmuFrame);
                        return i;
                    }
                    case 0:
                        if (danmuBroadcast.getCrsSystemNote() != null) {
                            switch (danmuBroadcast.getCrsSystemNote().getType()) {
                                case 2: {
                                    FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.layout_system_note_piao, null);
                                    showInfos[i].setView(danmuFrame);
                                    return i;
                                }
                                case 3:
                                case 4:
                                case 6:
                                case 100: {
                                    FrameLayout danmuFrame = (FrameLayout) LayoutInflater.from(this.context).inflate(R.layout.zhibo_xitong_ubb_danmu, null);
                                    showInfos[i].setView(danmuFrame);
                                    return i;
                                }
                            }
                        }
                }
                // Unknown display types, and type 0 without a known note, still return the slot
                // but leave its view unchanged.
                return i;
            }
        }
        return -1;
    }


    /**
     * Fills the frame for the display type and returns a travel width in pixels, or 0 when the
     * caller should measure instead. Types 1 and 3 return the user card estimate, type 4 the
     * padded container width, and note types 3, 4, 6 and 100 the padded note width; type 2, note
     * type 2 and unknown types return 0.
     */
    public int bindDanmuView(CrsSuperDanmuBroadcast danmuBroadcast, FrameLayout danmuFrame) {
        int width = 0;
        switch (danmuBroadcast.getDistype()) {
            case 1:
                width = (int) bindUserCard(danmuFrame, danmuBroadcast, false);
                break;
            case 2:
                bindBigDanmu(danmuFrame, danmuBroadcast);
                break;
            case 3:
                width = (int) bindUserCard(danmuFrame, danmuBroadcast, true);
                break;
            case 0:
                if (danmuBroadcast.getCrsSystemNote() != null) {
                    switch (danmuBroadcast.getCrsSystemNote().getType()) {
                        case 2:
                            // the returned width is not used; the measured width applies instead
                            this.layoutSmallNote(danmuFrame, danmuBroadcast);
                            break;
                        case 3:
                        case 4:
                        case 6:
                        case 100:
                            width = this.layoutLargeNote(danmuFrame, danmuBroadcast);
                            break;
                    }
                }
                break;
            case 4:
                width = layoutZhongjiang500(danmuFrame, danmuBroadcast);
                break;
        }
        return width;
    }

    /**
     * Mirrors playDanmuAnimation and is called from onAnimationEnd; type 3 starts nothing, so
     * nothing is stopped. Each stop assumes the matching start ran on this frame.
     */
    public void stopDanmuAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        switch (danmuBroadcast.getDistype()) {
            case 1:
                this.stopIconAnimation(danmuFrame, danmuBroadcast);
                break;
            case 2:
                this.stopAnimations(danmuFrame, danmuBroadcast);
                break;
            case 3:
                break;
            case 0:
                if (danmuBroadcast.getCrsSystemNote() != null) {
                    switch (danmuBroadcast.getCrsSystemNote().getType()) {
                        case 2:
                            this.stopNotyAnimation(danmuFrame, danmuBroadcast);
                            break;
                        case 3:
                        case 4:
                        case 6:
                        case 100:
                            this.stopUbbAnimation(danmuFrame, danmuBroadcast);
                            break;
                    }
                }
                break;
            case 4:
                stopZhongjiangAnimation(danmuFrame, danmuBroadcast);
                break;
        }
    }

    /**
     * Starts the per-type animations once the move has begun; width is the travel distance, which
     * type 4 uses to size its sliding text.
     */
    public void playDanmuAnimation(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast, int width) {
        switch (danmuBroadcast.getDistype()) {
            case 1:
                this.startIconAnimation(danmuFrame, danmuBroadcast);
                break;
            case 2:
                this.startAnimations(danmuFrame, danmuBroadcast);
                break;
            case 3:
                this.startRoomDanmu(danmuFrame, danmuBroadcast);
                break;
            case 0:
                if (danmuBroadcast.getCrsSystemNote() != null) {
                    switch (danmuBroadcast.getCrsSystemNote().getType()) {
                        case 2:
                            this.startNotyAnimation(danmuFrame, danmuBroadcast, width);
                            break;
                        case 3:
                        case 4:
                        case 6:
                        case 100:
                            this.startUbbAnimation(danmuFrame, danmuBroadcast, width);
                            break;
                    }
                }
                break;
            case 4:
                startZhongjiangAnimation(danmuFrame, danmuBroadcast, width);
                break;
        }
    }

    public void startRoomDanmu(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
    }


    /**
     * Starts or stops the seven frame animations of the big danmu layout and the repeating tween
     * on iv_yun. Every listed image must have an AnimationDrawable background. Disabling cancels
     * iv_yun's current animation, so it must follow an enable on the same frame.
     */
    public void setAnimationsEnabled(FrameLayout danmaFrame, boolean enabled) {
        toggleIconAnimation(danmaFrame, R.id.iv_tou_ani, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_one, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_two, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_wuqiu, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_qiqiu, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_followme, enabled);
        toggleIconAnimation(danmaFrame, R.id.iv_wukong, enabled);
        ImageView image = (ImageView) danmaFrame.findViewById(R.id.iv_yun);
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(this.context, R.anim.yun_ani);
        // Repeats without end, so only the disable path stops it.
        animationSet.setRepeatMode(ValueAnimator.RESTART);
        animationSet.setRepeatCount(ValueAnimator.INFINITE);
        animationSet.setInterpolator(new LinearInterpolator());
        if (enabled)
            image.startAnimation(animationSet);
        else {
            image.getAnimation().cancel();
            image.clearAnimation();
        }
    }

    /**
     * Sets the label's background when GuizuUtil returns a drawable for the identity and hides the
     * label otherwise; a null identity leaves it untouched.
     */
    public void setIdentityBackground(ImageView label, CrsSuperDanmuBroadcast danmuBroadcast) {
        if (danmuBroadcast.getIdentity() != null) {
            Drawable drawable = GuizuUtil.getInstance(this.context).getGuiDrawable(danmuBroadcast.getIdentity());
            if (drawable != null) {
                label.setVisibility(View.VISIBLE);
                label.setBackground(drawable);
            } else
                label.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the anchor's details by getAid and, on a parseable reply, stores the parsed anchor
     * on the broadcast with setObjUserData, then switches room only when bSwitch is set. Request
     * failures are ignored and JSON errors only logged, so objUserData stays null and a later tap
     * fetches again.
     */
    public void fetchAnchorAndSwitch(final CrsSuperDanmuBroadcast danmuBroadcast, final boolean bSwitch) {
        String url = "http://anchors.example:2080/cgi-bin/anchor_detail.fcgi?anchorid=" + danmuBroadcast.getAid();
        ZhiboContext.request(this.context, url, null, false, new ZhiboContext.ISUrlLisnter() {
            @Override
            public void onSuc(boolean ok, String resultInfo, String code) {
                try {
                    JSONObject jobject = new JSONObject(resultInfo);
                    ZhuboInfo.AnchorInfo anci = AnchorListInfo.paresAnchor(jobject);
                    // Storing the anchor here lets setAnchorClickListener switch at once on later
                    // taps.
                    danmuBroadcast.setObjUserData(anci);
                    if (bSwitch) {
                        switchToAnchorRoom(danmuBroadcast);
                    }
                } catch (JSONException ex) {
                    UtilLog.error("ViewDanmuContent", ex.toString());
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Called when the move starts for type 2 frames.
     */
    public void startAnimations(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        this.setAnimationsEnabled(danmaFrame, true);
    }

    /**
     * Starts the coin and box frame animations, shakes the coin image and slides the text image
     * across the block. The shake moves up to 2 px either way, 40 cycles over 30 s, one cycle per
     * 750 ms. The text slides from 0 to width minus 40 dp in 1250 ms and repeats 30 more times, 31
     * passes or 38.75 s, longer than either move, so stopZhongjiangAnimation cancels it. Example
     * at density 2 with width 480: the slide ends at 400 px.
     */
    public void startZhongjiangAnimation(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast, int width) {
        ImageView text = (ImageView) danmaFrame.findViewById(R.id.zj_500_text);
        ImageView mBox = (ImageView) danmaFrame.findViewById(R.id.iv_zhongjiang_box);
        ImageView mIvCoinShake = (ImageView) danmaFrame.findViewById(R.id.iv_coin_shake);
        ImageView mCoinRight = (ImageView) danmaFrame.findViewById(R.id.iv_zhongjiang_coin2);
        ImageView mCoinLeft = (ImageView) danmaFrame.findViewById(R.id.iv_zhongjiang_coin1);

        AnimationDrawable coinDraw = (AnimationDrawable) mCoinRight.getBackground();
        coinDraw.start();
        AnimationDrawable coinDraw1 = (AnimationDrawable) mCoinLeft.getBackground();
        coinDraw1.start();
        AnimationDrawable drawable = (AnimationDrawable) mBox.getBackground();
        drawable.start();

        // 开启Coin图片的摇晃动画
        TranslateAnimation shakeAnimation = new TranslateAnimation(0.0f, 0.0f,
                0.0f, 2.0f);
        shakeAnimation.setDuration(30000);
        shakeAnimation.setInterpolator(new CycleInterpolator(40));
        mIvCoinShake.startAnimation(shakeAnimation);

        TranslateAnimation animation = new TranslateAnimation(0, width - ZhiboUIUtils.dip2px(context, 40), 0, 0);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1250);
        animation.setRepeatCount(30);
        animation.setRepeatMode(Animation.RESTART);
        text.startAnimation(animation);
    }

    /**
     * Entry point: the broadcast is queued and handled later on the handler's thread, one message
     * per added entry.
     */
    public void addDanmu(CrsSuperDanmuBroadcast danmuBroadcast) {
        pendingQueue.add(danmuBroadcast);
        handler.sendEmptyMessage(1);
    }

    /**
     * Called when the move ends for type 2 frames; startAnimations must have run on the same frame
     * first.
     */
    public void stopAnimations(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        this.setAnimationsEnabled(danmaFrame, false);
    }

    /**
     * Fills the big danmu layout, only for display type 2. The content width is the text width
     * plus the text view's side margins plus the width_jindouyun_offset dimension, raised to at
     * least the width_jindouyun dimension, and is written into the two content layouts' params. It
     * returns nothing, so startDanmuAnimation measures the frame for its travel distance. Example:
     * text 300 px, margins 20 each and offset 60 give 400; with a minimum of 500 the width is 500.
     */
    public void bindBigDanmu(FrameLayout danmuFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        if (danmuBroadcast.getDistype() == 2) {
            RoundImageView userHead = (RoundImageView) danmuFrame.findViewById(R.id.user_head_image);
            String avatarUrl = BitmapUtil.getSmallAvatarUrl(danmuBroadcast.getFid(), danmuBroadcast.getFpnum());
            File ff = ImageLoader.getInstance().getDiskCache().get(avatarUrl);
            Bitmap head = ff != null ? BitmapFactory.decodeFile(ff.getAbsolutePath()) : null;
            if (head != null) {
                userHead.setImageBitmap(head);
            }

            ImageView chuan = (ImageView) danmuFrame.findViewById(R.id.iv_chuan);
            // iv_chuan gets the room-switch click handler, which is attached only inside
            // LookRoomActivity.
            setAnchorClickListener(chuan, danmuBroadcast);

            ImageView identypic = (ImageView) danmuFrame.findViewById(R.id.danmu_big_guizu);
            setIdentityBackground(identypic, danmuBroadcast);

            ImageView identity = (ImageView) danmuFrame.findViewById(R.id.iv_user_top_rank);
            setIdentityIcon(identity, danmuBroadcast);

            ImageView userLevel = (ImageView) danmuFrame.findViewById(R.id.user_level_image);
            userLevel.setImageResource(UtilUserLevel.getUserChatIcon(danmuBroadcast.getFpl1()));

            TextView textLevel = (TextView) danmuFrame.findViewById(R.id.user_level_text);
            textLevel.setText(danmuBroadcast.getFpl2() + "");

            TextView nickText = (TextView) danmuFrame.findViewById(R.id.tv_user_nick);
            nickText.setText(danmuBroadcast.getFname());

            TextView tvContent = (TextView) danmuFrame.findViewById(R.id.tv_contect);
            tvContent.setText(danmuBroadcast.getGcontent());

            // tv_contect must sit in a FrameLayout for this cast to work.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tvContent.getLayoutParams();
            RelativeLayout relativeLayout = (RelativeLayout) danmuFrame.findViewById(R.id.rly_danmu_content);
            ViewGroup.LayoutParams rlyParams = relativeLayout.getLayoutParams();
            FrameLayout frameLayout = (FrameLayout) danmuFrame.findViewById(R.id.fly_danmu_content);
            ViewGroup.LayoutParams flyParams = frameLayout.getLayoutParams();
            int width = (int) (measureTextWidth(tvContent) + params.leftMargin + params.rightMargin
                    + danmuFrame.getContext().getResources().getDimensionPixelSize(R.dimen.width_jindouyun_offset));
            int minwidth = danmuFrame.getContext().getResources().getDimensionPixelSize(R.dimen.width_jindouyun);
            if (width > minwidth) {
                minwidth = width;
            }
            // The params are changed in place without setLayoutParams; the measure call in
            // startDanmuAnimation reads these widths.
            flyParams.width = minwidth;
            rlyParams.width = minwidth;
        }

    }

    /**
     * Starts the frame animation set as the src drawable, not the background, of iv_danmu_lxj, for
     * type 1 frames.
     */
    public void startIconAnimation(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        ImageView image = (ImageView) danmaFrame.findViewById(R.id.iv_danmu_lxj);
        AnimationDrawable drawable = (AnimationDrawable) image.getDrawable();
        drawable.start();
    }

    /**
     * Reverses startIconAnimation and also clears any view animation on the image.
     */
    public void stopIconAnimation(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        ImageView image = (ImageView) danmaFrame.findViewById(R.id.iv_danmu_lxj);
        AnimationDrawable drawable = (AnimationDrawable) image.getDrawable();
        drawable.stop();
        image.clearAnimation();
    }

    /**
     * Cancels the coin shake and the sliding text started by startZhongjiangAnimation; both images
     * must still hold those animations, since getAnimation is called on each.
     */
    public void stopZhongjiangAnimation(FrameLayout danmaFrame, CrsSuperDanmuBroadcast danmuBroadcast) {
        ImageView mIvCoinShake = (ImageView) danmaFrame.findViewById(R.id.iv_coin_shake);
        mIvCoinShake.getAnimation().cancel();
        mIvCoinShake.clearAnimation();
        //移动的图片
        ImageView text = (ImageView) danmaFrame.findViewById(R.id.zj_500_text);
        text.getAnimation().cancel();
        text.clearAnimation();
    }

    /**
     * Sets the span text, widens the content and parent layouts to the text plus 45 dp per side,
     * then places the two coin images from the right edge of that width. Example at density 2:
     * text 320 px gives 320 + 180 = 500, coin2 at 420 px and coin1 at 260 px.
     */
    public int layoutZhongjiang500(FrameLayout frameLayout, CrsSuperDanmuBroadcast danmuBroadcast) {
        TextView view = (TextView) frameLayout.findViewById(R.id.tv_content_zj);
        ImageView coin2 = (ImageView) frameLayout.findViewById(R.id.iv_zhongjiang_coin2);
        ImageView coin1 = (ImageView) frameLayout.findViewById(R.id.iv_zhongjiang_coin1);
        RelativeLayout rela = (RelativeLayout) frameLayout.findViewById(R.id.rela_500_content);
        RelativeLayout rela_parent = (RelativeLayout) frameLayout.findViewById(R.id.zj_500_parent);
        view.setText(danmuBroadcast.getTextSpan(0, ""));
        float textWidth = measureTextWidth(view);
        int width = setContainerWidth(rela, (int) textWidth, 45);
        setContainerWidth(rela_parent, (int) textWidth, 45);
        layoutGuizuIcon(coin2, width);
        layoutChuanIcon(coin1, width);
        return width;
    }
}
