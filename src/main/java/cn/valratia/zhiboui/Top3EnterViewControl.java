/*
 * Queues users entering a live room and shows them one at a time in a banner that slides in,
 * holds, and slides out. Consume ranks 1 to 3 get an extra shine-and-flash sequence. enqueueUser
 * appends to pendingQueue and, when the control is idle, posts message 0 to a handler on the
 * constructing thread's looper. Message 0 takes the head of the queue, binds the background,
 * badges, rank icon, level and name, starts the animation, and schedules message 2 after 5000 ms.
 * Message 2 hides the banner and then either posts message 0 again after 1000 ms or marks the
 * control idle. Queue access is guarded by the control's own monitor.
 */
package cn.valratia.zhiboui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

import norvitec.info.UserLiveInRoom;

public class Top3EnterViewControl {
    private View rootView;
    private RelativeLayout backgroundLayout;//最底层父容器

    private RelativeLayout levelSendLayout;//等级背景
    private ImageView guizuBgImage;// 贵族背景
    private ImageView guiImage;//贵族图标
    private ImageView liangImage;//靓号
    private ImageView top3Icon;//消费排名图标
    private ImageView shanImage;//扫光背景
    private ImageView flashImage;//闪光图标
    private TextView levelText;//等级文字
    private TextView nameText;//用户名

    /**
     * First-in, first-out list of users waiting to be shown. enqueueUser appends under the object
     * lock, and each message 0 removes one.
     */
    private LinkedList<UserLiveInRoom> pendingQueue = new LinkedList<UserLiveInRoom>();
    /**
     * Cleared when message 0 is posted and set again only by message 2 when the queue is empty, so
     * at most one show chain runs at a time.
     */
    private boolean isIdle = true;// 为true时表示当前没有正在展示的用户
    /**
     * The user being shown; setPanelVisibility reads its consume rank to choose which animation to
     * play.
     */
    private  UserLiveInRoom currentUser;
    /**
     * The handler holds the control only through a WeakReference. It is created without a Looper
     * argument, so it runs on the thread that builds this control, and that thread needs a Looper.
     */
    private Handler handler=new TopHandler(new WeakReference<Top3EnterViewControl>(this));

    private Context appContext;

    /**
     * Inflates the stub right away, so the stub must not have been inflated before. The banner
     * starts hidden.
     */
    public Top3EnterViewControl(ViewStub stu, Context context) {
        rootView = stu.inflate();

        backgroundLayout = (RelativeLayout) rootView.findViewById(R.id.rela_guiz_bg);
        levelSendLayout = (RelativeLayout) rootView.findViewById(R.id.gzjf_level_send);
        guizuBgImage = (ImageView) rootView.findViewById(R.id.iv_bg_guizu);
        guiImage = (ImageView) rootView.findViewById(R.id.iv_gui);
        liangImage = (ImageView) rootView.findViewById(R.id.iv_liang);
        shanImage = (ImageView) rootView.findViewById(R.id.iv_gzjf_shan);
        levelText = (TextView) rootView.findViewById(R.id.tv_gzjf_level_send);
        nameText = (TextView) rootView.findViewById(R.id.tv_name_gui);
        top3Icon = (ImageView) rootView.findViewById(R.id.iv_top3_icon);
        flashImage = (ImageView) rootView.findViewById(R.id.iv_top3_flash);

        // currentUser is still null here, so this takes the plain branch and simply hides
        // rootView.
        setPanelVisibility(View.GONE);
        appContext = context.getApplicationContext();
    }


    /**
     * rootView is made visible first so that the children and animators act on a shown view; the
     * GONE branches hide it again at the end.
     */
    private void setPanelVisibility(final int visibility) {
        rootView.setVisibility(View.VISIBLE);
        levelSendLayout.setVisibility(visibility);
        shanImage.setVisibility(visibility);
        levelText.setVisibility(visibility);
        guizuBgImage.setVisibility(visibility);
        nameText.setVisibility(visibility);

        // Ranks 1 to 3 get a longer hold and three shine-and-flash cycles. Rank 0, any other rank
        // and a null user get the plain sequence.
        if (currentUser!=null&&currentUser.getConsumerank()>0&&currentUser.getConsumerank()<=3) {
            if (visibility == View.VISIBLE) {
                //有进入动画
                ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.getScreenWidth(null), ZhiboUIUtils.dip2px(appContext, 10));
                rotationAnim.setDuration(500);
                ObjectAnimator rotationAnim2 = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.dip2px(appContext, 10), ZhiboUIUtils.dip2px(appContext, 10));
                rotationAnim2.setDuration(3300);
                ObjectAnimator rotationAnim3 = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.dip2px(appContext, 10), -ZhiboUIUtils.getScreenWidth(null));
                rotationAnim3.setDuration(500);
                // The first sweep moves the shine image from 0 to 200 dp in 300 ms. When it ends,
                // the shine image hides and the flash image shows.
                ObjectAnimator rotationAnim4 = ObjectAnimator.ofFloat(shanImage, "x", 0, ZhiboUIUtils.dip2px(appContext, 200));
                rotationAnim4.setInterpolator(new LinearInterpolator());
                rotationAnim4.setDuration(300);
                rotationAnim4.setStartDelay(100);
                rotationAnim4.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shanImage.setVisibility(View.GONE);
                        flashImage.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                // Keyframes 1, 1, 0, 1, 1, 0 make the flash image blink out, come back, and fade
                // out by the end of its 600 ms.
                ObjectAnimator rotationAnim5 = ObjectAnimator.ofFloat(flashImage, View.ALPHA, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f);
                rotationAnim5.setInterpolator(new DecelerateInterpolator());
                rotationAnim5.setStartDelay(100);
                rotationAnim5.setDuration(600);
                ObjectAnimator rotationAnim6 = ObjectAnimator.ofFloat(shanImage, "x", 0, ZhiboUIUtils.dip2px(appContext, 200));
                rotationAnim6.setInterpolator(new LinearInterpolator());
                rotationAnim6.setDuration(300);
                rotationAnim6.setStartDelay(100);
                // The second and third sweeps repeat the same pair. Their start listeners swap the
                // flash image back to the shine, so each sweep begins on a visible shine.
                rotationAnim6.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shanImage.setVisibility(View.VISIBLE);
                        flashImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shanImage.setVisibility(View.GONE);
                        flashImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                ObjectAnimator rotationAnim7 = ObjectAnimator.ofFloat(flashImage, View.ALPHA, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f);
                rotationAnim7.setInterpolator(new DecelerateInterpolator());
                rotationAnim7.setStartDelay(100);
                rotationAnim7.setDuration(600);


                ObjectAnimator rotationAnim8 = ObjectAnimator.ofFloat(shanImage, "x", 0, ZhiboUIUtils.dip2px(appContext, 200));
                rotationAnim8.setInterpolator(new LinearInterpolator());
                rotationAnim8.setDuration(300);
                rotationAnim8.setStartDelay(100);
                rotationAnim8.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        shanImage.setVisibility(View.VISIBLE);
                        flashImage.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        shanImage.setVisibility(View.GONE);
                        flashImage.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

                ObjectAnimator rotationAnim9 = ObjectAnimator.ofFloat(flashImage, View.ALPHA, 1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f);
                rotationAnim9.setInterpolator(new DecelerateInterpolator());
                rotationAnim9.setStartDelay(100);
                rotationAnim9.setDuration(600);

                // Counting each 100 ms start delay, the slide-in ends at 500 ms. The sweeps and
                // flashes then run at 600–900, 1000–1600, 1700–2000, 2100–2700, 2800–3100 and
                // 3200–3800 ms. The last flash therefore ends just as the 3300 ms hold ends and
                // the slide-out starts.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(rotationAnim).before(rotationAnim2);//完整的播放一个动画
                animatorSet.play(rotationAnim2).before(rotationAnim3);
                animatorSet.play(rotationAnim4).after(rotationAnim);

                animatorSet.play(rotationAnim5).after(rotationAnim4);

                animatorSet.play(rotationAnim6).after(rotationAnim5);

                animatorSet.play(rotationAnim7).after(rotationAnim6);

                animatorSet.play(rotationAnim8).after(rotationAnim7);

                animatorSet.play(rotationAnim9).after(rotationAnim8);

                animatorSet.start();
            }else{
                // Hide path for a ranked user: rootView is hidden directly, with no exit
                // animation.
                rootView.setVisibility(visibility);
            }
        } else {
            if (visibility == View.VISIBLE) {
                //有进入动画
                ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.getScreenWidth(null), ZhiboUIUtils.dip2px(appContext, 10));
                rotationAnim.setDuration(500);
                ObjectAnimator rotationAnim2 = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.dip2px(appContext, 10), ZhiboUIUtils.dip2px(appContext, 10));
                // The plain sequence is 500 ms in, a 2500 ms hold and 500 ms out, 3500 ms in all.
                rotationAnim2.setDuration(2500);
                ObjectAnimator rotationAnim3 = ObjectAnimator.ofFloat(rootView, "x", ZhiboUIUtils.dip2px(appContext, 10), -ZhiboUIUtils.getScreenWidth(null));
                rotationAnim3.setDuration(500);
                ObjectAnimator rotationAnim4 = ObjectAnimator.ofFloat(shanImage, "x", 0, ZhiboUIUtils.dip2px(appContext, 200));
                rotationAnim4.setInterpolator(new LinearInterpolator());
                rotationAnim4.setDuration(700);
                // A repeat count of 5 means six 700 ms sweeps starting when the slide-in ends.
                // They finish about 4700 ms after the start, after the 3500 ms slide sequence but
                // before the 5000 ms hide message.
                rotationAnim4.setRepeatCount(5);
                rotationAnim4.setRepeatMode(ValueAnimator.RESTART);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.play(rotationAnim).before(rotationAnim2);//完整的播放一个动画
                animatorSet.play(rotationAnim2).before(rotationAnim3);
                animatorSet.play(rotationAnim4).after(rotationAnim);
                animatorSet.start();
            } else {
                rootView.setVisibility(visibility);
            }
        }
    }

    /**
     * The background comes from the base level and the text from the user level. Levels 0 to 9 get
     * a leading space, so 7 shows as " 7" and 12 as "12". A negative level shows " 0".
     */
    private void bindUserLevel(UserLiveInRoom userLiveInRoom) {
        int vipLevel = userLiveInRoom.getUserBaseLevel();
        int userLevel = userLiveInRoom.getUserLevel();
        levelSendLayout.setBackgroundResource(UtilUserLevel.getLevelBackground(vipLevel));
        if (userLevel >= 0 && userLevel <= 9) {
            levelText.setText(" "+userLevel);
        } else if (userLevel > 9) {
            levelText.setText( "" + userLevel);
        }else{
            levelText.setText(" "+0);
        }

        // The SERVER_DUANWEI base level gets the user_level_7_text colour; every other base level
        // gets white.
        if (vipLevel==Constant.SERVER_DUANWEI) {
            levelText.setTextColor(appContext.getResources().getColor(R.color.user_level_7_text));
        } else {
            levelText.setTextColor(appContext.getResources().getColor(R.color.white));
        }
        levelText.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized on this control, the same monitor the handler locks around the queue. Only a
     * call that finds the control idle posts message 0; later calls just add to the queue.
     */
    public synchronized void enqueueUser(UserLiveInRoom u) {
        pendingQueue.add(u);
        if (isIdle) {
            isIdle = false;
            Message msg = new Message();
            msg.what = 0;
            handler.sendMessage(msg);
        }
    }

    /**
     * A static nested class that reaches the control through a weak reference. If the control has
     * been collected, getOwner returns null and the resulting exception is caught and printed
     * below.
     */
    private static class TopHandler extends Handler {

        WeakReference<Top3EnterViewControl> ownerRef;

        public TopHandler(WeakReference<Top3EnterViewControl> ownerRef) {
            this.ownerRef = ownerRef;
        }

        public Top3EnterViewControl getOwner() {
            return ownerRef.get();
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            try {
                switch (message.what) {
                    case 0: {
                        getOwner().isIdle = false;
                        synchronized (getOwner()) {
                            // Removes the user under the owner's lock so it cannot interleave with
                            // enqueueUser.
                            getOwner().currentUser = getOwner().pendingQueue.removeFirst();
                        }

                        // GuiZu users get a 35 dp banner plus a per-user background and gui and
                        // liang images looked up by user id; a missing gui or liang drawable hides
                        // that image. Other users get a 25 dp banner, the plain top3 background
                        // and no badges. Both use 10 dp side padding.
                        if(getOwner().currentUser.isGuiZu()){
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ZhiboUIUtils.dip2px(getOwner().appContext, 35));
                            params.addRule(RelativeLayout.START_OF);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            getOwner().backgroundLayout.setPadding(ZhiboUIUtils.dip2px(getOwner().appContext,10),0,ZhiboUIUtils.dip2px(getOwner().appContext,10),0);
                            getOwner().backgroundLayout.setLayoutParams(params);

                            Drawable drawable=GuizuUtil.getInstance(getOwner().appContext).getRoomGzjcDrawable(getOwner().currentUser.getUserId());
                            // With no background drawable, guizuBgImage falls back to the plain
                            // top3 background.
                            if(drawable!=null){
                                getOwner().guizuBgImage.setBackground(drawable);
                            }else{
                                getOwner().guizuBgImage.setBackgroundResource(R.mipmap.top3_bg);
                            }

                            Drawable drawable2=GuizuUtil.getInstance(getOwner().appContext).getRoomGuiDrawable(getOwner().currentUser.getUserId());
                            if(drawable2!=null){
                                getOwner().guiImage.setVisibility(View.VISIBLE);
                                getOwner().guiImage.setBackground(drawable2);
                            }else{
                                getOwner().guiImage.setVisibility(View.GONE);
                            }

                            Drawable drawable3=GuizuUtil.getInstance(getOwner().appContext).getRoomLiangDrawable(getOwner().currentUser.getUserId());
                            if(drawable3!=null){
                                getOwner().liangImage.setVisibility(View.VISIBLE);
                                getOwner().liangImage.setBackground(drawable3);
                            }else{
                                getOwner().liangImage.setVisibility(View.GONE);
                            }

                        }else{
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ZhiboUIUtils.dip2px(getOwner().appContext, 25));
                            params.addRule(RelativeLayout.START_OF);
                            params.addRule(RelativeLayout.CENTER_VERTICAL);
                            getOwner().backgroundLayout.setPadding(ZhiboUIUtils.dip2px(getOwner().appContext,10),0,ZhiboUIUtils.dip2px(getOwner().appContext,10),0);
                            getOwner().backgroundLayout.setLayoutParams(params);

                            getOwner().guizuBgImage.setBackgroundResource(R.mipmap.top3_bg);
                            getOwner().guiImage.setVisibility(View.GONE);
                            getOwner().liangImage.setVisibility(View.GONE);
                        }

                        // Only ranks 1 to 3 show an icon; 0 and any other value hide it.
                        switch (getOwner().currentUser.getConsumerank()){
                            case 0:
                                getOwner().top3Icon.setVisibility(View.GONE);
                                break;
                            case 1:
                                getOwner().top3Icon.setVisibility(View.VISIBLE);
                                getOwner().top3Icon.setBackgroundResource(R.mipmap.top3_icon_1);
                                break;
                            case 2:
                                getOwner().top3Icon.setVisibility(View.VISIBLE);
                                getOwner().top3Icon.setBackgroundResource(R.mipmap.top3_icon_2);
                                break;

                            case 3:
                                getOwner().top3Icon.setVisibility(View.VISIBLE);
                                getOwner().top3Icon.setBackgroundResource(R.mipmap.top3_icon_3);
                                break;
                            default:
                                getOwner().top3Icon.setVisibility(View.GONE);
                                break;
                        }


                        getOwner().bindUserLevel(getOwner().currentUser);
                        getOwner().nameText.setText(getOwner().currentUser.getUserNickName());

                        // Shown only after all binding is done, so setPanelVisibility sees the new
                        // currentUser's rank.
                        getOwner().setPanelVisibility(View.VISIBLE);
                        Message hideMessage = getOwner().handler.obtainMessage();
                        hideMessage.what = 2;
                        // The hide fires 5000 ms after the show, later than both the 4300 ms and
                        // the 3500 ms slide sequences.
                        getOwner().handler.sendMessageDelayed(hideMessage, 5000);

                    }
                    break;
                    case 2: {
                        // Hiding comes before the queue check, so the next user appears after at
                        // least 1000 ms with no banner.
                        getOwner().setPanelVisibility(View.GONE);
                        synchronized (getOwner()) {
                            // Checked under the lock, so a concurrent enqueueUser is either seen
                            // here or runs after isIdle is set to true and posts its own message
                            // 0.
                            if (getOwner().pendingQueue.size() > 0) {
                                getOwner().isIdle = false;
                                if (getOwner().pendingQueue.size() > 0) {
                                    Message nextMessage = getOwner().handler.obtainMessage();
                                    nextMessage.what = 0;
                                    getOwner().handler.sendMessageDelayed(nextMessage, 1000);
                                }
                            } else {
                                getOwner().isIdle = true;
                            }
                        }
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
