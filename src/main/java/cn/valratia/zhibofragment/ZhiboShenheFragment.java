/*
 * Shows one review record, its order id, insert time and a status message, read from the
 * fragment's arguments when its view is created. onCreateView inflates the layout and copies the
 * three argument strings into fields before calling showInfo, which finds the text views and fills
 * them, so showInfo depends on that order.
 */
package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;

public class ZhiboShenheFragment extends Fragment {
    private View rootView;
    private String insertTime;
    private String status;
    private TextView timeText;
    private TextView contentText;
    private TextView danText;
    private String orderId;

    private void showInfo() {
        contentText = (TextView)this.rootView.findViewById(R.id.tv_shen_content);
        danText = (TextView)this.rootView.findViewById(R.id.tv_shen_dan);
        timeText = (TextView)this.rootView.findViewById(R.id.tv_shen_time);
        if (this.danText!=null){
            this.danText.setText(this.orderId);
        }
        if (this.timeText!=null){
            this.timeText.setText(this.insertTime);
        }

        // Status "0" picks the shenhe1 string and "1" picks shenhe_chenggong; any other value, or
        // null, leaves the content text as the layout set it.
        if ("0".equals(this.status)){
            this.contentText.setText(getString(R.string.shenhe1));
        }else if ("1".equals(this.status)){
            this.contentText.setText(getString(R.string.shenhe_chenggong));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HMTAgent.onResume(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zhibo_shenhe_frag, container, false);
        // The fragment must be created with an arguments Bundle; a missing key yields a null
        // string, which then shows as empty text.
        orderId = getArguments().getString("order_id");
        insertTime = getArguments().getString("insert_time");
        status = getArguments().getString("status");
        showInfo();
        return rootView;
    }
}
