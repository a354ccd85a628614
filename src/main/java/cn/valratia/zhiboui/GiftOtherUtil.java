/*
 * Shows a big-gift banner that is inflated lazily from a ViewStub. On its first call, show()
 * inflates the layout and looks up the child views; every call then stores the message and gift,
 * and bindData() fills in the position, avatar, names, gift image and badges. fadeIn() runs only
 * when binding succeeded. All methods share rootLayout, which stays null until the first show(),
 * so show() must come before fadeIn(), fadeOut() or hideImmediately(); the latter two catch and
 * log the resulting exception instead of throwing.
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

import pl.droidsonroids.gif.GifImageView;

public class GiftOtherUtil {
    private InfoMsg infoMsg;
    private ZhiboGift gift;
    private RelativeLayout rootLayout;
    private ImageView userTopRankView;
    private ImageView guizuFromView;
    private ImageView guizuToView;
    private TextView tvNameFromPre;
    private TextView tvNameToPre;
    private TextView tvNameToLast;
    private CustomMarqueeTextView tvNameFrom;
    private TextView tvNameTo;


    private  RoundImageView userAvatarView;
    private GifImageView giftBigView;
    /**
     * Inflated exactly once, by the first show(); after that rootLayout holds the result and the
     * stub is no longer used.
     */
    private ViewStub viewStub;

    /**
     * Values copied from the last message and gift by bindData(); they are overwritten on every
     * show().
     */
    private String avatarUrl;
    private int photoId;
    private String nickName;
    private String nickNameTo;
    private String namePrevText;
    private String contentPrevText;
    private String contentLastText;
    private long userId;
    private int baseLevel;

    /**
     * Only stores the stub, so no view exists and no layout is inflated until show() is called.
     */
    public GiftOtherUtil(ViewStub viewStub){
        this.viewStub=viewStub;
    }

    /**
     * Copies the current gift and message into the inflated views and returns true only if every
     * step ran. Any exception thrown along the way, such as one from a missing gift attribute, is
     * logged and turns into false, which makes show() skip the fade-in.
     */
    private boolean bindData(Activity context){
        try {
            boolean bSucc = false;

            int screenHeight=ZhiboUIUtils.getScreenHeight(context);
            // The vertical shift is computed by the gift attribute from the screen height, so the
            // same gift lands at a matching relative height on screens of different sizes.
            rootLayout.setTranslationY(gift.getBigGift().getAttr().getOffsetY(screenHeight));

            namePrevText=gift.getBigGift().getAttr().getNamePrev();
            contentPrevText=gift.getBigGift().getAttr().getContentPrev();
            contentLastText=gift.getBigGift().getAttr().getContentLast();

            nickName=infoMsg.getStrNickName();
            nickNameTo=infoMsg.getStrNickNameTo();
            baseLevel=infoMsg.getBaseLevel();

            userId=infoMsg.getAi64From();
            if(userId==AppKernelManager.localUser.getAiUserId())
            {

            }
            photoId=infoMsg.getPhotoId();
            // A sender whose id equals the room id gets the avatar URL held by the floating room
            // window; any other sender gets a small-avatar URL built from its user id and photo
            // id.
            if(userId== LogicCenter.getInstance().getRoomId()){//判断主播id
                avatarUrl=LookRoomFloatWnd.anchorAvatarUrl;
            }else {
                avatarUrl = BitmapUtil.getSmallAvatarUrl(userId, photoId);
            }

            GifUtil.showGifImage(giftBigView,gift.getGift_id(),gift.getGift_image());

            // Decodes the image loader's disk-cached file synchronously first. If that yields
            // null, the loader fetches the URL asynchronously and the callback sets the bitmap
            // when it arrives.
            Bitmap bm = BitmapFactory.decodeFile(ImageLoader.getInstance().getDiskCache().get(avatarUrl).getAbsolutePath());
            if (bm != null) {
                userAvatarView.setImageBitmap(bm);
            } else {
                ImageLoader.getInstance().displayImage(avatarUrl, userAvatarView, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        userAvatarView.setImageBitmap(loadedImage);
                    }
                });
            }

            tvNameFromPre.setText(namePrevText);
            tvNameFrom.setText(nickName);

            tvNameToPre.setText(contentPrevText);
            tvNameTo.setText(nickNameTo);
            tvNameToLast.setText(contentLastText);



            // The badge drawable comes from the sender's identity value. With no drawable, the
            // view is set to GONE so it takes no space in the row.
            Drawable drawable= GuizuUtil.getInstance(context).getGuiDrawable(infoMsg.getFidentity());
            if(drawable!=null)
            {
                guizuFromView.setVisibility(View.VISIBLE);
                guizuFromView.setBackground(drawable);
            }
            else
            {
                guizuFromView.setVisibility(View.GONE);
            }


            // A second drawable for the same identity value feeds the top-rank view and follows
            // the same visible-or-GONE rule.
            drawable= GuizuUtil.getInstance(context).getGuiTopDrawable(infoMsg.getFidentity());
            if(drawable!=null)
            {
                userTopRankView.setVisibility(View.VISIBLE);
                userTopRankView.setImageDrawable(drawable);
            }
            else
            {
                userTopRankView.setVisibility(View.GONE);
            }


            bSucc=true;
            return bSucc;
        }
        catch (Exception ex){
            UtilLog.error("GiftOtherUtil",ex.toString());
            return false;
        }
    }
   /**
    * Clears any running fade first, so a half-done fade-out is replaced by this 1.5 s fade from
    * transparent to opaque.
    */
   public void fadeIn(){

        rootLayout.clearAnimation();
        AlphaAnimation animation=new AlphaAnimation(0f,1f);
        animation.setDuration(1500);
        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
                // The root is made visible only once the animation starts, because show() leaves
                // it GONE after inflating and fadeOut() sets it GONE at the end.
                rootLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootLayout.setAnimation(animation);
        animation.start();
    }

    public void show(InfoMsg infoMsg, ZhiboGift gift,Activity context){
        if(rootLayout==null){
            // The first call inflates the stub and caches each child view; later calls reuse the
            // same views.
            rootLayout=(RelativeLayout)viewStub.inflate();

            guizuFromView=(ImageView)rootLayout.findViewById(R.id.iv_guizu_from);
            guizuToView=(ImageView)rootLayout.findViewById(R.id.iv_guizu_to);
            tvNameFromPre=(TextView)rootLayout.findViewById(R.id.tv_name_from_pre);
            tvNameFrom=(CustomMarqueeTextView)rootLayout.findViewById(R.id.tv_name_from);
            tvNameToPre=(TextView)rootLayout.findViewById(R.id.tv_name_to_pre);
            tvNameTo=(TextView)rootLayout.findViewById(R.id.tv_name_to);
            tvNameToLast=(TextView)rootLayout.findViewById(R.id.tv_name_to_last);
            userAvatarView=(RoundImageView) rootLayout.findViewById(R.id.iv_user_from);
            giftBigView=(GifImageView)rootLayout.findViewById(R.id.iv_gift_big);
            userTopRankView=(ImageView)rootLayout.findViewById(R.id.iv_user_top_rank);
            // Starts hidden so the fade-in's start callback is what reveals it.
            rootLayout.setVisibility(View.GONE);
        }

        // Must be assigned before bindData(), which reads both fields.
        this.infoMsg=infoMsg;
        this.gift=gift;

        boolean bSucc=bindData(context);
        if(bSucc){
            fadeIn();
        }
    }

    /**
     * Runs a 200 ms fade to transparent, but only if the root is not already GONE. The end
     * callback then sets it GONE so it stops taking space.
     */
    public void fadeOut(){
        try {
            rootLayout.clearAnimation();
            if (rootLayout.getVisibility() != View.GONE) {
                AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                animation.setDuration(200);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        rootLayout.setVisibility(View.GONE);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                rootLayout.setAnimation(animation);
                animation.start();
            }
        }
        catch (Exception ex){
            UtilLog.error("GiftNo1Util",ex.toString());
        }
    }

    /**
     * Cancels any fade in progress and hides the root at once, without an animation.
     */
    public void hideImmediately(){
        try {
            rootLayout.clearAnimation();
            rootLayout.setVisibility(View.GONE);
        }
        catch (Exception ex){
            UtilLog.error("GiftNo1Util",ex.toString());
        }
    }
}
