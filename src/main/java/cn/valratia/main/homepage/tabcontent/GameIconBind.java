/*
 * Sizes and fills one anchor tile for a game listing: the tile's height follows half the screen
 * width at a 16:10.5 aspect, landscape or portrait by the anchor's orientation, and the cover
 * image is loaded at that size. If the cover fails to load, loadAvatar puts the anchor's avatar
 * into the same ImageView instead. Viewer count, name, title and game name are set as text on the
 * holder.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

public class GameIconBind extends AbsInfoDataBind {
    public GameIconBind(AbsInfo info) {
        super(info);
    }
   /**
    * Falls back to the avatar when the cover fails. The URL is built from the account id and
    * gender through BitmapUtil, but gender 1 shows a bundled drawable and the URL is not loaded.
    * It writes into iv_zhibo_me_tou, the same view the cover uses.
    */
   public void loadAvatar(long accoutId, int gender, final BaseViewHolder holder){
       String avatarUrl = "http://img.live.example/pic/avatar/"+ BitmapUtil.getSmallAvatarFileName(accoutId, gender);
       ImageView imageView = holder.getView(R.id.iv_zhibo_me_tou);
       if (gender == 1) {
           imageView.setImageResource(R.drawable.avatar_lose2);
       } else {
           ImageLoader.getInstance().displayImage(avatarUrl, imageView);
       }
   }
    @Override
    public void bindHolder(final BaseViewHolder holder) {
        // info must be an AnchorInfo or the cast throws; a null info leaves the holder unbound.
        final ZhuboInfo.AnchorInfo anchor = (ZhuboInfo.AnchorInfo) info;
        if (null != anchor){
            //设置访客人数
            holder.setText(R.id.tv_user_count,""+anchor.aud);
            RelativeLayout mainView = (RelativeLayout) holder.getView(R.id.rl_main);
            Context mContext = mainView.getContext();

            // half of the screen width minus the padding
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            // For example, a 1080 px wide screen at density 3 gives 1080 / 2 - 18 = 522 px per
            // tile.
            int screenWidth = wm.getDefaultDisplay().getWidth() / 2 - ZhiboUIUtils.dip2px(mContext, 6.0f);

            // A landscape cover is wider than tall: 522 * 10.5 / 16 truncates to 342 px.
            int imgRealHeight = (int) (screenWidth * 10.5 / 16.0);
                if(!anchor.isHorizen()){
                    // A portrait cover flips the ratio: 522 * 16 = 8352, and 8352 / 10.5 truncates
                    // to 795 px.
                    imgRealHeight=(int)(screenWidth * 16 / (float) 10.5);
                }

            ViewGroup.LayoutParams layoutParams = mainView.getLayoutParams();
            layoutParams.height = imgRealHeight;
            mainView.setLayoutParams(layoutParams);
            mainView.requestLayout();
            holder.setText(R.id.tv_niname,getAnchorName());
            bindTitle(holder, R.id.tv_live_title, R.string.kaibo);

            holder.setText(R.id.tv_game_name, anchor.gameName);

            // Passes the tile size so the loader decodes the cover near the displayed size rather
            // than at full resolution.
            ImageSize imageSize = new ImageSize(screenWidth,imgRealHeight, 0);
            ImageView imageView = holder.getView(R.id.iv_zhibo_me_tou);
            // The cover URL is the game-picture base plus coverid. The listener acts only on
            // failure.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(ZhiboContext.URL_GAMEPIC+anchor.coverid, new ImageViewAware(imageView), null, imageSize, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    // fall back to the anchor's avatar
                    loadAvatar(anchor.id,anchor.phid, holder);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            },null);
        }
    }
}
