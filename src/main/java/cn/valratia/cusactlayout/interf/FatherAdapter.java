package cn.valratia.cusactlayout.interf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import cn.valratia.zhiboui.RoomHuoDongDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.zhiboentity.RightListInfo;

import java.util.List;

/**
 * The room's right-hand activity column: one row per module (RightListInfo.DataResult). A row
 * shows the poster of one of its entries (data) and opens that entry's link_url when tapped:
 * open_type "2" in the browser, anything else in a RoomHuoDongDialog. Message 0 on getHandler()
 * moves every row to its next entry and comes back every 60 s until release().
 */
public class FatherAdapter extends BaseAdapter {

    private static final long ROTATE_DELAY = 60000;

    private final Context context;
    private final List<RightListInfo.DataResult> dataList;
    private int turn;
    private Handler handler;

    public FatherAdapter(Context context, List<RightListInfo.DataResult> dataList, ListView listView) {
        this.context = context;
        this.dataList = dataList;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    turn++;
                    notifyDataSetChanged();
                    sendEmptyMessageDelayed(0, ROTATE_DELAY);
                }
            }
        };
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Stops the rotation; the adapter is not used afterwards.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public int getCount() {
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cusact_father, parent, false);
        }
        RightListInfo.DataResult father = dataList.get(position);
        String showUrl = father.show_url;
        String linkUrl = father.link_url;
        String openType = father.open_type;
        if (father.data != null && father.data.size() > 0) {
            RightListInfo.DataResult.ChildDataResult child = father.data.get(turn % father.data.size());
            showUrl = child.show_url;
            linkUrl = child.link_url;
            openType = child.open_type;
        }
        ImageView poster = (ImageView) convertView.findViewById(R.id.iv_cusact_poster);
        if (!TextUtils.isEmpty(showUrl)) {
            ImageLoader.getInstance().displayImage(showUrl, poster);
        } else {
            ImageLoader.getInstance().cancelDisplayTask(poster);
            poster.setImageDrawable(null);
        }
        final String link = linkUrl;
        final String type = openType;
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                if ("2".equals(type)) {
                    AppUtils.openInBrowser(context, link);
                } else {
                    new RoomHuoDongDialog(context, R.style.MyphotoDialog, link).showDialog();
                }
            }
        });
        return convertView;
    }
}
