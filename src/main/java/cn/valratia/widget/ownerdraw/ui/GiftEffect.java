/*
 * Plays a gift banner on a MainSurfaceView. A translucent rounded background slides in carrying
 * the sender's avatar, the sender and receiver names, a "送" label, the gift icon and a combo "x"
 * mark, and a separate combo-number node pops in scale for each combo. attachSurface must be
 * called first: it posts setupViews to the surface and adds both top-level nodes, and addGift and
 * reset likewise post their work to the surface. Animator end callbacks chain the sequence:
 * slide-in, one pop per queued combo, a 1 s idle wait, then fade-out, after which the banner is
 * idle again.
 */
package cn.valratia.widget.ownerdraw.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;

import cn.valratia.widget.ownerdraw.BaseView;
import cn.valratia.widget.ownerdraw.ImageNodeView;
import cn.valratia.widget.ownerdraw.MainSurfaceView;
import cn.valratia.widget.ownerdraw.NumberView;
import cn.valratia.widget.ownerdraw.TextNodeView;
import cn.valratia.zhibofragment.LookRoomFloatWnd;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.GiftEffectInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class GiftEffect {

    private BaseView background;
    ImageNodeView avatarView;
    ImageNodeView giftIconView;
    TextNodeView senderNameView;
    TextNodeView receiverNameView;
    TextNodeView giftLabelView;
    NumberView comboNumber;
    private ObjectAnimator slideAnimator;
    private AnimatorSet popAnimator;
    Animator.AnimatorListener endListener;
    private AnimatorSet fadeOutAnimator;
    private ValueAnimator idleAnimator = null;
    /**
     * Combos waiting to be shown, oldest first. Each end callback that finds an entry removes
     * index 0 and plays it.
     */
    private List<ScaleInfo> pendingGifts = new ArrayList<>();

    private GiftEffectInfo currentGift = new GiftEffectInfo(); // 当前播放的礼物数据

    private ScaleInfo currentInfo; // 当前上一次连击

    /**
     * idle is true while no banner is shown, and exiting is true from the start of the fade-out
     * until it ends. The fade-out's end and reset both set them back.
     */
    boolean idle = true;
    boolean exiting = false;

    private WeakReference<Context> contextRef;
    private WeakReference<MainSurfaceView> surfaceRef;
    private int left;
    private int top;
    private float widthHint;
    private float heightHint;
    private int padding;

    private boolean disabled;

    public GiftEffect(Context context, int l, int t, float w, float h, int p) {
        this.contextRef = new WeakReference<>(context);
        left = l;
        top = t;
        widthHint = w;
        heightHint = h;
        padding = p;
    }

    /**
     * Shared by every avatar load. A loaded bitmap replaces the avatar, and a failed or cancelled
     * load shows the default avatar drawable.
     */
    private ImageLoadingListener imageListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            avatarView.setBitmap(loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            avatarView.setResourceId(R.drawable.zhibo_default);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            avatarView.setResourceId(R.drawable.zhibo_default);
        }
    };

    private void loadAvatar(Context context, long uId) {

        // The avatar is cleared first so an earlier sender's picture is not shown while the new
        // one loads. For a user missing from the room's live map, the user info is looked up first
        // and the URL is built from the returned id and photo number. If that lookup reports an
        // error, the avatar stays empty.
        avatarView.setBitmap((Bitmap) null);
        UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(uId);
        if (userLiveInRoom == null) {
            UserSet.instatnce().loadUserInfo(context, uId, new UserSet.IUserlisnter() {
                @Override
                public void onSuc(UserInfo  userInfo) {
                    long user_id = Long.valueOf(userInfo.data.user_id);
                    int photo_num = Integer.valueOf(userInfo.data.photo_num);
                    ImageLoader.getInstance().loadImage(BitmapUtil.getSmallAvatarUrl(user_id, photo_num), imageListener);
                }

                @Override
                public void onStateError(String strmsg) {

                }
            });
        } else {
            // With photo number 0 no URL is built from the number. The user whose id equals the
            // room id gets the anchor avatar URL, and anyone else gets the default drawable.
            if(userLiveInRoom.getPhotoNum() == 0) {
                // 如果没有，尝试获取头像
                if (uId == LogicCenter.getInstance().getRoomId()) {
                    ImageLoader.getInstance().loadImage(LookRoomFloatWnd.anchorAvatarUrl, imageListener);
                } else {
                    avatarView.setResourceId(R.drawable.zhibo_default);
                }
            } else {
                String url = BitmapUtil.getSmallAvatarUrl(uId, userLiveInRoom.getPhotoNum());
                ImageLoader.getInstance().loadImage(url, imageListener);
            }
        }

    }

    private void runOnSurface(Runnable run) {
        // If the surface has been collected, the runnable is dropped. surfaceRef is null until
        // attachSurface runs, so every caller needs that call first.
        if (surfaceRef.get() != null) {
            surfaceRef.get().post2(run);
        }
    }

    void addFadeOutListener() {
        fadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the fade-out the banner is free again; recycling the three text views
                // stops their marquee loops.
                idle = true;
                giftLabelView.recycle();
                receiverNameView.recycle();
                senderNameView.recycle();
                exiting = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public void setupViews(Context context, int x, int y, float w, float h, int padding) {
        // Layout width including the left margin on both sides. For x = 20 and w = 300 it is 340,
        // and the background slides in from -340 to 20.
        float totalWidth = (x*2 + w);
        // 背景
        background = new MainGiftView(x, y, w, h, 0x77000000);

        // The combo number is its own top-level node at the right edge, so its scale and alpha
        // animate apart from the background.
        comboNumber = new NumberView(totalWidth, y, 0, h);
        background.setAlpha(0);
        comboNumber.setAlpha(0);
        slideAnimator = ObjectAnimator.ofFloat(background, BaseView.getLeftProperty(), -1 * totalWidth, x).setDuration(300);
        slideAnimator.setInterpolator(new AccelerateInterpolator());

        ObjectAnimator fadeOutBackground = ObjectAnimator.ofFloat(background, BaseView.getAlphaProperty(), 1, 0).setDuration(300);
        ObjectAnimator fadeOutNumber = ObjectAnimator.ofFloat(comboNumber, BaseView.getAlphaProperty(), 1, 0).setDuration(300);
        fadeOutAnimator = new AnimatorSet();
        fadeOutAnimator.playTogether(fadeOutNumber, fadeOutBackground);

        // Each combo pops the number from 1.7 times its size down to normal in 150 ms; the set's
        // AnticipateInterpolator applies to both axes.
        ObjectAnimator scaleUpX = ObjectAnimator.ofFloat(comboNumber, BaseView.getScaleXProperty(), 1.7f, 1).setDuration(150);
        ObjectAnimator scaleUpY = ObjectAnimator.ofFloat(comboNumber, BaseView.getScaleYProperty(), 1.7f, 1).setDuration(150);

        popAnimator = new AnimatorSet();
        popAnimator.setInterpolator(new AnticipateInterpolator());
        popAnimator.playTogether(scaleUpX, scaleUpY);

        // 头像
        avatarView = new ImageNodeView(context, R.drawable.zhibo_default, padding, padding, h - padding * 2, h - padding * 2, true);
        avatarView.setBorder(ZhiboUIUtils.dip2px(context, 1), context.getResources().getColor(R.color.user_touxiang_stoken));
        background.addChild(avatarView);

// 送礼人姓名
        float textMaxWidth = totalWidth - avatarView.getWidth() - padding*4;
        // Text height is half the banner height minus two 5 dp margins. For h = 100 px where 5 dp
        // is 10 px, textSize = 50 - 20 = 30.
        int textSize = (int)(h/2 - ZhiboUIUtils.dip2px(context, 5) * 2);
        // The sender name fills the top half to the right of the avatar. RectF takes left, top,
        // right, bottom, so textMaxWidth is used as the right edge.
        RectF rect = new RectF(avatarView.getWidth() + padding * 3, padding, textMaxWidth, h/2f);
        int spacing = ZhiboUIUtils.dip2px(context, 5);
        senderNameView = new TextNodeView("", rect, textSize, spacing);
        background.addChild(senderNameView);

        // 送礼
        float right = rect.right;
        // The same rect moves down half a banner and narrows to one text size for the
        // one-character label; right keeps the sender's right edge for the receiver name.
        rect.offset(0, h/2f);
        rect.right = rect.left + textSize;
        giftLabelView = new TextNodeView("送",rect, textSize, spacing);
        background.addChild(giftLabelView);

// 收礼人姓名
        rect.left = rect.right + textSize/2;
        // The receiver name ends where the sender name ends, and its left edge, set just above, is
        // half a text size past the label.
        rect.right = right;
        receiverNameView = new TextNodeView("", rect, textSize, spacing);
        background.addChild(receiverNameView);

// 礼物
        giftIconView = new ImageNodeView(context, R.mipmap.ic_launcher, (int)(totalWidth-avatarView.getWidth()-padding), padding,  h-padding*2, h-padding*2, false);
        background.addChild(giftIconView);

// combo number
        float NUMBER_HEIGHT = h/3f;
        // The x mark is a third of the banner high and 0.7 of that wide. For h = 90 that is 30 by
        // 21, placed 14 px left of totalWidth with its top at 45 - 15 = 30.
        int NUMBER_WIDTH = (int)(NUMBER_HEIGHT * 7 / 10f);
        ImageNodeView comboNumberX = new ImageNodeView(context, R.mipmap.number_x, (int)totalWidth-(NUMBER_WIDTH*2/3), (int)(h/2f - NUMBER_HEIGHT/2f), NUMBER_WIDTH, NUMBER_HEIGHT, false);

        background.addChild(comboNumberX);
        // The number moves right by one and a half mark widths, which is 31 px for a 21 px mark.
        comboNumber.setX(comboNumber.getX() + NUMBER_WIDTH * 3 / 2);

        idleAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1000);
        // Listeners are bound only after idleAnimator exists and before any addGift clones
        // popAnimator, so every clone carries endListener.
        bindSlideListeners();
        bindAnimatorListeners();
        addFadeOutListener();
    }

    public void addGift(final Context context, final long userId, final long extraId, final int giftId, final String senderName, final String destName, final long comboCount) {
        if (disabled) return;

        Runnable run = new Runnable() {
            @Override
            public void run() {
                // These fields are overwritten on every call, including gifts that end up dropped,
                // so matchesGift compares against the latest call.
                currentGift.luid = userId; // 把当前的礼物数据做个备份
                currentGift.igid = giftId;
                currentGift.destName = destName;

                // Each combo gets its own copy of the pop set. Cloning copies the listeners, so
                // the copy's end still runs endListener and chains to the next combo.
                AnimatorSet scaleAnim = popAnimator.clone();

                ScaleInfo currentInfo = new ScaleInfo(scaleAnim, userId, extraId, giftId, senderName, destName, comboCount);
                // A gift that arrives while the banner is fading out fits neither branch and is
                // dropped.
                if (idle) {
                    if (!exiting) {
                        loadAvatar(context, userId);
                        giftIconView.setBitmap(GifUtil.loadGiftBitmap(giftId));
                        senderNameView.setText(senderName);
                        receiverNameView.setText(destName);
                        slideAnimator.setDuration(300);
                        Log.i("GiftEffect", "duratiron:" + slideAnimator.getDuration());
                        slideAnimator.start();
                        pendingGifts.add(currentInfo);
                        Log.i("GiftEffect", scaleAnim + "__NEW");
                    }
                } else if (!exiting) {
                    // The gift is queued before idleAnimator is ended, so the end callback this
                    // triggers finds the entry and pops it instead of fading out.
                    pendingGifts.add(currentInfo);
                    if (idleAnimator.isRunning()) {
                        idleAnimator.end();
                    }
                    Log.i("GiftEffect1", scaleAnim + "__MORE");
                }

                // Making the background visible is what lets the end callbacks proceed, because
                // they return early while its alpha is 0.
                if (idle ) {
                    background.setAlpha(1f);
                    idle = false;
                }
            }
        };

        runOnSurface(run);
    }

    public void attachSurface(final MainSurfaceView surface) {

        // Only the first call takes effect; later surfaces are ignored.
        if (surfaceRef == null) {
            surfaceRef = new WeakReference<>(surface);

            Runnable run = new Runnable() {
                @Override
                public void run() {
                    setupViews(contextRef.get(), left, top, widthHint, heightHint, padding);

                    surface.addNode(background);
                    surface.addNode(comboNumber);
                }
            };

            runOnSurface(run);
        }

    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public boolean matchesGift(long uid, int giftId, String destName) {
        // True when the most recent addGift call had the same sender, gift and receiver.
        return currentGift.luid == uid && currentGift.igid == giftId && currentGift.destName.equals(destName);
    }

    public void bindAnimatorListeners() {
        endListener = new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // This listener is shared by idleAnimator and every pop set. A queued combo always
                // wins. An ended idle wait with nothing queued starts the fade-out, while a pop
                // that ends with nothing queued starts the 1 s idle wait first.
                if (background.getAlpha() != 0) {
                    if (pendingGifts.size() > 0) {
                        // The field keeps the playing combo so reset can end its animator.
                        currentInfo = pendingGifts.get(0);
                        pendingGifts.remove(0);
                        comboNumber.setNumber(contextRef.get(), currentInfo.comboCount);
                        comboNumber.setAlpha(1);
                        currentInfo.animator.start();
                    } else if (animator == idleAnimator) {
                        fadeOutAnimator.start();
                        exiting = true;
                    } else {
                        idleAnimator.start();
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        };

        idleAnimator.addListener(endListener);
        popAnimator.addListener(endListener);
    }

    public void bindSlideListeners() {
        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the slide-in, the first queued combo is played, and its end then hands
                // over to endListener.
                if (pendingGifts.size() > 0 && background.getAlpha() > 0) {
                    ScaleInfo currentInfo = pendingGifts.get(0);
                    pendingGifts.remove(0);
                    comboNumber.setNumber(contextRef.get(), currentInfo.comboCount);
                    comboNumber.setAlpha(1);
                    currentInfo.animator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }


        });

        slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Log.i("GiftEffect", "--1--"+ valueAnimator.getAnimatedValue().toString());
            }
        });

    }

    public boolean isPlaying() {
        return !idle && !exiting;
    }

    public boolean isIdle() {
        return idle;
    }

    public void reset() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                pendingGifts.clear();
                // The background is hidden before the animators are ended, so the end callbacks
                // fired by end() see alpha 0 and do not start the next step.
                background.setAlpha(0);

                popAnimator.end();
                slideAnimator.end();
                fadeOutAnimator.end();

                if (currentInfo != null) {
                    currentInfo.animator.end();
                }
                idleAnimator.end();

                idle = true;
                exiting = false;

                background.setAlpha(0);
                comboNumber.setAlpha(0);
            }
        };

        runOnSurface(run);
    }

    /**
     * Per-combo record holding the pop set to play and the combo count to show; comboCount is
     * narrowed from long to int.
     */
    public static class ScaleInfo {
        AnimatorSet animator;
        long userId;
        long extraId;
        int giftId;
        String senderName;
        String destName;
        int comboCount;

        public ScaleInfo(AnimatorSet animator, long userId, long extraId, int giftId, String senderName, String destName, long comboCount) {
            this.animator = animator;
            this.userId = userId;
            this.extraId = extraId;
            this.giftId = giftId;
            this.senderName = senderName;
            this.destName = destName;
            this.comboCount = (int)comboCount;
        }
    }

}
