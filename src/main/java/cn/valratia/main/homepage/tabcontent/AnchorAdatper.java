/*
 * Multi-type RecyclerView adapter for the anchor list: each AbsInfo's item type picks a layout in
 * the constructor and a binder subclass in convert. Type 0 is the big anchor card, whose layout
 * depends on the channel, 3 is the small card, 2 the game item and 1 the ad.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;

import java.util.List;

public class AnchorAdatper extends BaseMultiItemQuickAdapter<AbsInfo, BaseViewHolder> {

    public AnchorAdatper(Context context, List<AbsInfo> data) {
        super(data);
        addItemType(0, ChannelUtil.isPinkChannel(context) ? R.layout.zhibo_guanzhu_item_pink : R.layout.zhibo_guanzhu_item);
        addItemType(3, R.layout.zhibo_new_item);
        addItemType(2, R.layout.item_game_info);
        addItemType(1, R.layout.zhibo_ad_item);
    }

    @Override
    protected void convert(BaseViewHolder holder, AbsInfo item) {
        // A fresh binder is created for every bind, so binder fields such as cached display
        // metrics last for one bind only.
        AbsInfoDataBind binder = null;
        switch (holder.getItemViewType()) {
            case 0:
                binder = new BigIconBind(item);
                break;
            case 3:
                binder = new SmallIconBind(item);
                break;
            case 2:
                binder = new GameIconBind(item);
                break;
            case 1:
                binder = new AdBind(item);
                break;
        }
        binder.bindHolder(holder);
    }
}
