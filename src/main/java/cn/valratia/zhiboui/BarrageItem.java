/*
 * Holds one barrage row view, inflated from the item layout, with the child widgets BarrageView
 * fills in, plus the slide duration, row offset and width that BarrageView computes before it adds
 * and animates the view.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pink.live.R;
import com.brirovio.sina.libcommon.widget.RoundImageView;

public class BarrageItem {
    public RoundImageView avatar; // 用户头像
    public TextView nickname; // 用户昵称
    public TextView level; //用户等级
    public TextView content; // 消息内容
    public RelativeLayout badgeLayout; // 用户等级背景图
    public View itemView;
    /**
     * Slide time in milliseconds, set by showNext to between 3000 and 7000.
     */
    public int duration;
    /**
     * Top margin in pixels inside BarrageView; always a whole multiple of its line height.
     */
    public int topOffset;
    /**
     * How far past the left the view slides; showNext sets it to the fixed 700.
     */
    public int textWidth;
    public LinearLayout container;
    private Context context;

    public BarrageItem(Context c) {
        this.context = c;
        // Inflated with a null root, so the layout params come from BarrageView's addView.
        itemView = LayoutInflater.from(context).inflate(
                R.layout.danmuitem, null);
        avatar = (RoundImageView) itemView.findViewById(R.id.iv_tou); // 用户头像字段

        content = (TextView) itemView.findViewById(R.id.tv); // 消息内容的文本字段
        badgeLayout = (RelativeLayout) itemView.findViewById(R.id.iv_deng); // 用户等级背景
        level = (TextView) itemView.findViewById(R.id.tv_dan_level); // 用户等级
        nickname = (TextView) itemView.findViewById(R.id.tv_dan_niname);
        container = (LinearLayout) itemView.findViewById(R.id.ll);
    }


}
