package cn.valratia.cusactlayout.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.valratia.cusactlayout.entity.DuoBaoEntity;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the room's duobao panel, one per round: name and tickets sold. The two static names
 * replace "%name" in the draw notices (5669 type 100): nickName in the anchor's room,
 * displayName in the viewer's room; both are the local user's nick, set when an adapter is made.
 * A WeChat purchase result comes back through BroadcastReceiverDuoBao to getPayListener().
 */
public class DuobaoAdapter extends BaseAdapter {

    /** The result of a duobao purchase ("0" or "success" paid; anything else failed). */
    public interface PayListener {
        void onPayResult(String payResult);
    }

    public static String nickName = "";
    public static String displayName = "";

    private final WeakReference<Activity> activityRef;
    private final List<DuoBaoEntity> entities;
    private Runnable onPaid;

    private final PayListener payListener = new PayListener() {
        @Override
        public void onPayResult(String payResult) {
            Activity activity = activityRef.get();
            boolean paid = "0".equals(payResult) || "success".equalsIgnoreCase(payResult);
            if (activity != null && !activity.isFinishing()) {
                Toast.makeText(activity, paid ? "支付成功" : "支付失败", Toast.LENGTH_SHORT).show();
            }
            if (paid && onPaid != null) {
                onPaid.run();
            }
        }
    };

    public DuobaoAdapter(Activity activity, List<DuoBaoEntity> entities) {
        this.activityRef = new WeakReference<Activity>(activity);
        this.entities = entities != null ? entities : new ArrayList<DuoBaoEntity>();
        String nick = AppKernelManager.localUser != null ? AppKernelManager.localUser.getApszNickName() : null;
        if (!TextUtils.isEmpty(nick)) {
            nickName = nick;
            displayName = nick;
        }
    }

    public PayListener getPayListener() {
        return payListener;
    }

    /** Run after a paid purchase (the panel reloads its rounds). */
    public void setOnPaid(Runnable onPaid) {
        this.onPaid = onPaid;
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setTextColor(0xFFFFFFFF);
        DuoBaoEntity e = entities.get(position);
        row.setText(e.getName() + "  " + e.getJoined() + "/" + e.getTotal());
        return row;
    }
}
