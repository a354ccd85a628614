/*
 * Fills the big anchor card: nobility badge, game marker, city, audience count, square main area,
 * family tag, name, title, photos and income level. Text and photo binding goes through the base
 * class helpers. The level comes from the item if present, otherwise from an async UserSet lookup
 * that is checked against a view tag before use. Any exception during binding is printed, and
 * fields not yet reached keep their previous content.
 */
package cn.valratia.main.homepage.tabcontent;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.LinearLayout;

import cn.valratia.activity.custom.MyApplication;

import com.chad.library.adapter.base.BaseViewHolder;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.utils.channel.ChannelUtil;
import com.brirovio.sina.libcommon.zhiboentity.AbsInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

public class BigIconBind extends AbsInfoDataBind {


    public BigIconBind(AbsInfo info) {
        super(info);
    }

    @Override
    public void bindHolder(final BaseViewHolder holder) {
        final ZhuboInfo.AnchorInfo mInfo = ((ZhuboInfo.AnchorInfo) info);

        try {

            Drawable drawableTopRank = GuizuUtil.getInstance(MyApplication.application).getBigTopDrawable(mInfo.nobility);
            holder.setImageDrawable(R.id.iv_user_top_rank, drawableTopRank);
            // The badge shows only when the nobility value maps to a drawable.
            holder.setVisible(R.id.iv_user_top_rank, drawableTopRank != null);
            // The fishing marker shows only when the global switch is on and the item is a fishing
            // game.
            if (UtilSwitch.getInstance().isFishEnterShow()) {
                holder.setVisible(R.id.fly_game_fishing, mInfo.isGameFish());
            } else {
                holder.setVisible(R.id.fly_game_fishing, false);
            }
            bindLocation(holder, R.id.tv_city, R.string.huoxing);
            holder.setText(R.id.tv_people, "" + mInfo.aud);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.getView(R.id.fl_main).getLayoutParams();
            // Only the height changes; the card's main area becomes as tall as the shorter screen
            // side.
            params.height = getImageSize(holder, R.id.fl_main);
            holder.getView(R.id.fl_main).setLayoutParams(params);

            // The family tag needs both a non-empty name and a positive family id.
            holder.setVisible(R.id.fl_family, !TextUtils.isEmpty(mInfo.familyname) && mInfo.familyid > 0);

            holder.setText(R.id.tv_family, mInfo.familyname);

            holder.setText(R.id.tv_niname, getAnchorName());

            bindTitle(holder, R.id.tv, R.string.kaibo);

            bindPhoto(R.id.iv_main_photo, R.id.iv_round_tou, holder);

            Context context = holder.getView(R.id.tv_receive).getContext();

            // On the pink channel the family tag and title are hidden after being bound.
            if (ChannelUtil.isPinkChannel(context)) {
                holder.setVisible(R.id.fl_family, false);
                holder.setVisible(R.id.tv, false);
            }

            // Cached level info is bound immediately. Otherwise bindLevel runs later from the
            // callback on the holder captured here, if it still shows this anchor.
            UserLevelInfo levelInfo = mInfo.getLevelInfo();
            // Tag key R.id.tv_receive holds the item object itself. The callback compares by
            // reference, so after a rebind with another item, even one with the same id, the reply
            // counts as stale.
            holder.getView(R.id.tv_receive).setTag(R.id.tv_receive, mInfo);

            if (levelInfo != null) {
                bindLevel(holder, levelInfo);
            } else {//获取用户信息

                UserSet.instatnce().loadUserLevel(context, mInfo.id, new UserSet.IUserLevellisnter() {

                    @Override
                    public void onSuc(UserLevelInfo userlevelinfo) {
                        if (holder.getView(R.id.tv_receive).getTag(R.id.tv_receive) != mInfo) {
                            return;
                        }
                        bindLevel(holder, userlevelinfo);
                    }
                }, false);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the income level icon from incomebase and the level number as text. The text uses the
     * level-7 color only when incomebase equals Constant.SERVER_DUANWEI, and white otherwise.
     */
    public void bindLevel(BaseViewHolder holder, UserLevelInfo userlevelinfo) {

        int receive = userlevelinfo.incomebase;
        int consume = userlevelinfo.consumebase;
        holder.setImageResource(R.id.iv_receive, UtilUserLevel.getNewAnchorIcon(receive));

        int color = receive == Constant.SERVER_DUANWEI ?
                R.color.user_level_7_text :
                R.color.white;
        holder.setTextColor(R.id.tv_receive, holder.getView(R.id.tv_receive).getContext().getResources().getColor(color));
        holder.setText(R.id.tv_receive, "" + userlevelinfo.incomelevle);
    }
}
