/*
 * Shows a banner for a big gift, stating who sent it to whom, with the sender's avatar, rank icons
 * and an animated gift image. The banner's views come from a ViewStub inflated on the first show
 * and reused afterward. Each show stores the message and gift, fills every view from them through
 * fillViews, and fades the banner in only if filling succeeded. fadeOut animates it away over 200
 * ms before hiding it, while hide removes it at once.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhibofragment.LookRoomFloatWnd;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.GifUtil;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.RoundImageView;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

public class GiftNo1Util {

    /**
     * The fields below hold the last message's values; each show overwrites them before the views
     * are refilled.
     */
    private ZhiboGift gift;
    private ViewStub viewStub;
    private InfoMsg infoMsg;
    private RelativeLayout rootLayout;
    private RoundImageView fromAvatarView;
    private CustomMarqueeTextView fromNameView;
    private TextView toNameView;
    private TextView namePrevText;
    private TextView contentPrevText;
    private TextView contentLastText;
    private GifImageView giftImage;
    private ImageView fromRankIcon;
    private ImageView toRankIcon;
    private ImageView topRankIcon;

    private String namePrev;
    private String fromNickname;
    private String contentPrev;
    private String toNickname;
    private String contentLast;
    private String avatarUrl;
    private int photoId;
    private int baseLevel;
    private long fromUserId;

    public GiftNo1Util(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    /**
     * Fills the banner and returns true, or logs any exception and returns false, so show skips
     * the fade-in and the banner stays as it was.
     */
    private boolean fillViews(final Activity context) {
        try {
            int screenHeight = ZhiboUIUtils.getScreenHeight(context);
            // The vertical position comes from the gift's own attributes, computed against the
            // current screen height.
            rootLayout.setTranslationY(gift.getBigGift().getAttr().getOffsetY(screenHeight));
            namePrev = gift.getBigGift().getAttr().getNamePrev();
            contentPrev = gift.getBigGift().getAttr().getContentPrev();
            contentLast = gift.getBigGift().getAttr().getContentLast();
            fromNickname = infoMsg.getStrNickName();
            toNickname = infoMsg.getStrNickNameTo();
            baseLevel = infoMsg.getBaseLevel();
            fromUserId = infoMsg.getAi64From();
            if (fromUserId == AppKernelManager.localUser.getAiUserId()) {
            }
            photoId = infoMsg.getPhotoId();
            // When the sender id equals the room id the sender is the anchor, so the avatar URL
            // already held by LookRoomFloatWnd is reused instead of building one from the id and
            // photo id.
            if (fromUserId == LogicCenter.getInstance().getRoomId()) {
                avatarUrl = LookRoomFloatWnd.anchorAvatarUrl;
            } else {
                avatarUrl = BitmapUtil.getSmallAvatarUrl(fromUserId, photoId);
            }
            // 加载并播放礼物动画
            String url = gift.getGift_image();
            GifUtil.showGifImage(giftImage, gift.getGift_id(), url);

            // Tries the image loader's disk cache first so a cached avatar appears without
            // waiting; decodeFile returns null when the file cannot be decoded, which falls back
            // to an asynchronous load.
            Bitmap originBitmap = null;
            File file = ImageLoader.getInstance().getDiskCache().get(avatarUrl);
            final String path = file.getAbsolutePath();
            originBitmap = BitmapFactory.decodeFile(path);

            if (originBitmap != null) {
                fromAvatarView.setImageBitmap(originBitmap);
            } else {
                ImageLoader.getInstance().displayImage(avatarUrl, fromAvatarView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        fromAvatarView.setImageBitmap(loadedImage);
                    }
                });
            }

            namePrevText.setText(namePrev);
            fromNameView.setText(fromNickname);
            contentPrevText.setText(contentPrev);
            toNameView.setText(toNickname);
            contentLastText.setText(contentLast);

            // The identity value picks the sender's rank badge; when there is no drawable the
            // badge is removed from the layout.
            Drawable grayDrawable = GuizuUtil.getInstance(context).getGuiDrawable(infoMsg.getFidentity());
            if (grayDrawable != null) {
                fromRankIcon.setVisibility(View.VISIBLE);
                fromRankIcon.setBackground(grayDrawable);
            } else {
                fromRankIcon.setVisibility(View.GONE);
            }

            // The same identity selects the top badge, which is likewise hidden with GONE when
            // there is none.
            Drawable topDrawble = GuizuUtil.getInstance(context).getGuiTopDrawable(infoMsg.getFidentity());
            if (topDrawble != null) {
                topRankIcon.setVisibility(View.VISIBLE);
                topRankIcon.setImageDrawable(topDrawble);
            } else {
                topRankIcon.setVisibility(View.GONE);
            }

            return true;
        } catch (Exception e) {
            UtilLog.error("GiftNo1Util", e.toString());
        }
        return false;
    }

    /**
     * Fades the banner from transparent to opaque over 1500 ms, making it visible as the animation
     * starts, since it was inflated or left GONE.
     */
    public void fadeIn() {
        // Stops any animation still running on the banner, such as a fade-out, before starting
        // this one.
        rootLayout.clearAnimation();

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }
        });
        rootLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
    }

    /**
     * Inflates the stub and looks up the views only once; a ViewStub cannot be inflated twice, so
     * a non-null rootLayout marks that the views are ready.
     */
    public void show(InfoMsg infoMsg, ZhiboGift gift, Activity activity) {
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) viewStub.inflate();
            namePrevText = (TextView) rootLayout.findViewById(R.id.tv_name_from_pre);
            fromNameView = (CustomMarqueeTextView) rootLayout.findViewById(R.id.tv_name_from);
            contentPrevText = (TextView) rootLayout.findViewById(R.id.tv_name_to_pre);
            toNameView = (TextView) rootLayout.findViewById(R.id.tv_name_to);
            fromRankIcon = (ImageView) rootLayout.findViewById(R.id.iv_guizu_from);
            toRankIcon = (ImageView) rootLayout.findViewById(R.id.iv_guizu_to);
            contentLastText = (TextView) rootLayout.findViewById(R.id.tv_name_to_last);
            fromAvatarView = (RoundImageView) rootLayout.findViewById(R.id.iv_user_from);
            giftImage = (GifImageView) rootLayout.findViewById(R.id.iv_gift_big);
            topRankIcon = (ImageView) rootLayout.findViewById(R.id.iv_user_top_rank);
            // Starts hidden so only fadeIn makes it visible.
            rootLayout.setVisibility(View.GONE);
        }

        this.infoMsg = infoMsg;
        this.gift = gift;

        if (fillViews(activity)) {
            fadeIn();
        }
    }

    /**
     * Fades a visible banner out over 200 ms and sets it GONE when the animation ends; a banner
     * that is already GONE is left alone. Before the first show rootLayout is null, and the
     * resulting exception is caught and logged.
     */
    public void fadeOut() {
        try {
            rootLayout.clearAnimation();
            if (rootLayout.getVisibility() != View.GONE) {
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(200);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootLayout.setVisibility(View.GONE);
                    }
                });
                rootLayout.setAnimation(alphaAnimation);
                alphaAnimation.start();
            }
        } catch (Exception e) {
            UtilLog.error("GiftNo1Util", e.toString());
        }

    }

    /**
     * Hides the banner immediately without animation, cancelling any running fade.
     */
    public void hide() {
        try {
            rootLayout.clearAnimation();
            rootLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            UtilLog.error("GiftNo1Util", e.toString());
        }

    }
}
