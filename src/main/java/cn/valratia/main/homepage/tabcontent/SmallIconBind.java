/*
 * Binds one square anchor tile whose side is a third of the screen width when YYBControlUtil is
 * enabled, or a half otherwise. It sets location and nickname, then loads a resized photo for
 * anchors or shows a packaged drawable for other entries.
 */
package cn.valratia.main.homepage.tabcontent;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.valratia.activity.custom.MyApplication;

import com.chad.library.adapter.base.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.YYBControlUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

public class SmallIconBind extends AbsInfoDataBind {
    public SmallIconBind(AbsInfo info) {
        super(info);
    }

    @Override
    public void bindHolder(BaseViewHolder holder) {
        // The view's context is cast to Activity below, so this tile must be inflated with an
        // Activity context.
        RelativeLayout mainView = (RelativeLayout) holder.getView(R.id.rela_new);
        Context mContext = mainView.getContext();

        ViewGroup.LayoutParams mainViewLayoutParams = mainView.getLayoutParams();

        // Integer division: on a 1080 px screen, (1080 - 12) / 3 = 356 px and (1080 - 12) / 2 =
        // 534 px. The column counts match those chosen in VarListFragment.setLayoutManagerByType.
        if (YYBControlUtil.isYybEnabled()) {
            mainViewLayoutParams.width = (ZhiboUIUtils.getScreenWidth((Activity)mContext)-12)/3;
            mainViewLayoutParams.height = (ZhiboUIUtils.getScreenWidth((Activity)mContext)-12)/3;
        } else {
            mainViewLayoutParams.width = (ZhiboUIUtils.getScreenWidth((Activity)mContext)-12)/2;
            mainViewLayoutParams.height = (ZhiboUIUtils.getScreenWidth((Activity)mContext)-12)/2;
        }
        mainView.setLayoutParams(mainViewLayoutParams);

        ZhuboInfo.AnchorInfo anchor = (ZhuboInfo.AnchorInfo) info;
        bindLocation(holder, R.id.tv_new_location, R.string.huoxing);
       holder.setText(R.id.tv_user_nick, anchor.name);
        // Hands the tile size to the base class before bindResizedPhoto runs.
        setResizeWidth(mainViewLayoutParams.width);
        setResizeHeight(mainViewLayoutParams.height);

        if (anchor.isAnchor)
        {
            bindResizedPhoto(R.id.iv_new, 0, holder, true);
        }
        else
        {
            SimpleDraweeView imageView = holder.getView(R.id.iv_new);
            // Clears the tag before setting a fixed resource URI built from the app package name.
            imageView.setTag(null);
            imageView.setImageURI(Uri.parse("res://"+AppUtils.getAppPackageName(MyApplication.application) + "/2130837906"));
        }

    }
}
