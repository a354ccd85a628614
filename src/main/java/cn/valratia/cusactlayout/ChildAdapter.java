/*
 * A list adapter that fills one row per child entry of a right-side list item, showing the entry's
 * image and name and opening its link_url when the row's top area is tapped. Rows are recycled
 * through a ViewHolder kept in the view's tag, so views are looked up once per inflated row and
 * rebound on each getView call.
 */
package cn.valratia.cusactlayout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.valratia.zhiboui.RoomHuoDongDialog;
import cn.valratia.zhiboui.RoundProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.widget.MarqueeTexttureView;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.RightListInfo;

import java.util.List;

public class ChildAdapter extends BaseAdapter {

private Context context;
    /**
     * Held as given; the adapter keeps no copy, so changes to this list show up on the next
     * getCount/getView.
     */
    List<RightListInfo.DataResult.ChildDataResult> childDataList;
    public ChildAdapter(Context context,List<RightListInfo.DataResult.ChildDataResult> childDataList) {
        this.childDataList=childDataList;
        this.context=context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getView never reads
        // the null list.
        return childDataList!=null?childDataList.size():0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions are not guarded; the list's own get throws for them.
        return childDataList!=null?childDataList.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row is not attached here; the ListView attaches
            // it.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_person,null);
            holder = new ViewHolder1();
            holder.progressBar= (RoundProgressBar) convertView.findViewById(R.id.round_send_pro_duobao_list);
            holder.avatarImage = (RoundImageView) convertView.findViewById(R.id.iv_per_pic);
            holder.avatarBadge = (ImageView) convertView.findViewById(R.id.iv_per_pic_qi) ;
            holder.anchorStateImage = (ImageView) convertView.findViewById(R.id.iv_anchor_state_peo);
            holder.vipImage= (ImageView) convertView.findViewById(R.id.iv_guan);
            holder.recyclerLayout= (RelativeLayout) convertView.findViewById(R.id.iv_send_recycler_peo);
            holder.nameView= (MarqueeTexttureView) convertView.findViewById(R.id.tv_name_peo);
            holder.topLayout= (RelativeLayout) convertView.findViewById(R.id.rela_top_peo);

            convertView.setTag(holder);
        } else {
            // A recycled row brings its holder back from the tag instead of repeating the
            // findViewById lookups.
            holder = (ViewHolder1) convertView.getTag();
        }
        final RightListInfo.DataResult.ChildDataResult child = childDataList.get(position);

        // Both views are hidden on every bind, so a recycled row never keeps a state from the
        // entry it showed before.
        holder.anchorStateImage.setVisibility(View.GONE);
        holder.recyclerLayout.setVisibility(View.GONE);
         ImageLoader.getInstance().displayImage(child.show_url,holder.avatarImage);
            holder.nameView.setText(child.bar_name);
        // The listener is set again on each bind and captures this position's child, so a recycled
        // row opens the link of the entry it now shows, not the old one.
        holder.topLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
               String open_type=child.open_type;

                // open_type "1" opens the dialog and "2" hands link_url to AppUtils.openInBrowser. Any other
                // value, including null or empty, falls back to the dialog.
                if (!TextUtils.isEmpty(open_type) && open_type.equals("1")) {//打开网页
                    new RoomHuoDongDialog(context, R.style.MyphotoDialog, child.link_url).showDialog();
                } else if (!TextUtils.isEmpty(open_type)&&open_type.equals("2")) {// 启动安卓内部
                    AppUtils.openInBrowser(context, child.link_url);
                }else{
                    new RoomHuoDongDialog(context, R.style.MyphotoDialog, child.link_url).showDialog();
                }

            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views; created once per inflated row and stored with setTag.
     */
    class ViewHolder1 {
        private RoundImageView avatarImage;//用户头像
        private ImageView avatarBadge;//头像外部装饰
        private ImageView anchorStateImage;//直播间用户为主播，直播状态显示
        private ImageView vipImage;//vip图标
        private RelativeLayout recyclerLayout;// 触屏点击后出现的圆环
        private MarqueeTexttureView nameView;//用户昵称
        private RelativeLayout topLayout;
        private RoundProgressBar progressBar;//进度条
    }
}
