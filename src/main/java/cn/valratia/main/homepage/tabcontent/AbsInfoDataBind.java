/*
 * Binds one list item, held as an AbsInfo, onto a BaseViewHolder; subclasses implement bindHolder
 * and call the protected helpers, which cast the item to ZhuboInfo.AnchorInfo. Photos go through
 * loadImages, which points Fresco drawee views at avatar URLs built from a user id and photo
 * number and, for some photo numbers, looks up the user's current info and reloads once. The name,
 * title and location helpers decode or filter anchor text before setting it on text views. Display
 * metrics are read once per binder and reused for square sizing.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;

import cn.valratia.activity.custom.MyApplication;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public abstract class AbsInfoDataBind {
    protected AbsInfo info;
    protected DisplayMetrics metrics;
    /**
     * Target size for resized image requests; both stay 0 until the setters run, so set them
     * before binding with resizing on.
     */
    private int resizeWidth, resizeHeight;


    public AbsInfoDataBind(AbsInfo info) {
        this.info = info;
    }

    /**
     * The blur view gets the small avatar and the main view gets the large one; a view id of 0
     * skips that view. isAddNetChanger allows one user info lookup, and the reload from its
     * callback passes false, so a lookup never leads to another.
     */
    private void loadImages(final long userid, final int phot_num, final int infoViewID, final int blurViewID,
                            final BaseViewHolder holder, final boolean resize, boolean isAddNetChanger) {

        Uri imgUri = Uri.parse(BitmapUtil.getLargeAvatarUrl(userid, phot_num));
        Uri smallImgUri = Uri.parse(BitmapUtil.getSmallAvatarUrl(userid, phot_num));
        final View view = holder.getView(infoViewID);
        final Context context = view.getContext();
        // The user id tag records which user this recycled view currently shows; the async
        // callback compares against it before touching the views.
        view.setTag(userid);
        if (phot_num == 1) {
            // no photo: use the bundled default image resource
            smallImgUri = imgUri = Uri.parse("res://" + AppUtils.getAppPackageName(MyApplication.application) + "/2130837641");
        }

        if (blurViewID != 0) {
            ((SimpleDraweeView) holder.getView(blurViewID)).setController(
                    Fresco.newDraweeControllerBuilder()
                            .setUri(smallImgUri)
                            .setAutoPlayAnimations(true).build());
        }

        if (infoViewID != 0) {

            final SimpleDraweeView mapPicView = (SimpleDraweeView) holder.getView(infoViewID);
            PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true);

            // With resize on, the large image is decoded at resizeWidth by resizeHeight through an
            // explicit ImageRequest; otherwise the plain URI is loaded at full size.
            if (resize) {
                ResizeOptions resizeOptions;
                resizeOptions = new ResizeOptions(resizeWidth, resizeHeight);
                ImageRequest imageRequestLow = ImageRequestBuilder.newBuilderWithSource(imgUri)
                        .setResizeOptions(resizeOptions)
                        .build();

                builder.setImageRequest(imageRequestLow);
            } else {
                builder.setUri(imgUri);
            }
            mapPicView.setController(builder.build());
        }

        // Only photo numbers 0 and 32000 trigger the lookup of the user's current photo number.
        if (isAddNetChanger && (phot_num == 0 || phot_num == 32000)) {
            UserSet.instatnce().loadUserInfo(context, userid, new UserSet.IUserlisnter() {
                @Override
                public void onStateError(String msg) {

                }

                @Override
                public void onSuc(UserInfo userinfo) {
                    // If the holder has since been rebound to another user, the reply is stale and
                    // is dropped.
                    if (!Long.valueOf(userid).equals(view.getTag())) {
                        return;
                    }
                    // The reload happens only when the server reports a photo number other than 0
                    // or 32000 and that small avatar is not already in the ImageLoader disk cache.
                    // Integer.valueOf throws on a non-numeric photo_num.
                    if (userinfo.data.photo_num.compareToIgnoreCase("0") != 0
                            && userinfo.data.photo_num.compareToIgnoreCase("32000") != 0) {
                        String url = BitmapUtil.getSmallAvatarUrl(Long.valueOf(userinfo.data.user_id), Integer.valueOf(userinfo.data.photo_num));
                        File file = ImageLoader.getInstance().getDiskCache().get(url);
                        if (file == null || !file.exists()) {
                            loadImages(userid, Integer.valueOf(userinfo.data.photo_num),
                                    infoViewID, blurViewID, holder, resize, false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the shorter screen side, so callers get a square that fits either orientation; for a
     * 1080x1920 display it returns 1080. The metrics are read from the view's context on the first
     * call only.
     */
    protected int getImageSize(BaseViewHolder holder, int imageID) {
        if (metrics == null) {
            metrics = holder.getView(imageID).getContext().getResources().getDisplayMetrics();
        }
        if (metrics.heightPixels > metrics.widthPixels) {
            return metrics.widthPixels;
        } else {
            return metrics.heightPixels;
        }
    }

    public abstract void bindHolder(BaseViewHolder holder);

    /**
     * Decodes the URL-encoded name as GB2312 and, when brand names are not allowed, strips a fixed
     * brand string. If decoding throws, the empty string is returned.
     */
    protected String getAnchorName() {
        ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);
        String name = "";
        try {
            name = URLDecoder.decode(mInfo.name, "gb2312");
            if (!YYBControlUtil.isBrandNameAllowed()) {
                name = name.replace("疯播", "");
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return name;
    }

    protected void bindPhoto(int imageID, int blurID, BaseViewHolder holder) {
        ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);
        loadImages(mInfo.id, mInfo.phid, imageID, blurID, holder, false, true);
    }

    /**
     * addAsset is passed on as the resize flag: true applies the resize size, and false loads the
     * large avatar unscaled.
     */
    protected void bindResizedPhoto(int imageID, int blurID, BaseViewHolder holder, boolean addAsset) {

        ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);
        loadImages(mInfo.id, mInfo.phid, imageID, blurID, holder, addAsset, true);
    }

    public void setResizeWidth(int resizeWidth) {
        this.resizeWidth = resizeWidth;
    }

    public void setResizeHeight(int resizeHeight) {
        this.resizeHeight = resizeHeight;
    }

    /**
     * The brand string is removed from the item's own title field, so the change stays on the
     * shared data object. An empty or null title shows the default string resource.
     */
    protected void bindTitle(BaseViewHolder holder, int textviewID, int defaultResID) {

        ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);
        if (!YYBControlUtil.isBrandNameAllowed() && mInfo.title != null) {
            mInfo.title = mInfo.title.replace("疯播", "");
        }
        if (!TextUtils.isEmpty(mInfo.title)) {
            holder.setText(textviewID, mInfo.title);
        } else {
            holder.setText(textviewID, defaultResID);
        }
    }

    /**
     * A null or malformed pos falls back to the default; an empty pos shows empty text. The
     * single-argument decode uses the platform default charset.
     */
    protected void bindLocation(BaseViewHolder holder, int textviewID, int defaultResID) {

        ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);
        if (mInfo.pos != null) {
            try {
                holder.setText(textviewID, URLDecoder.decode(mInfo.pos));
            } catch (IllegalArgumentException e) {
                holder.setText(textviewID, defaultResID);
            }
        } else {
            holder.setText(textviewID, defaultResID);
        }
    }
}
