/*
 * Shows an about page inside ZhiboSetActivity: it sets the activity's shared title, builds a
 * version string and opens LiveConventionFragment when the convention row is tapped. onCreateView
 * casts the host to ZhiboSetActivity before initViews, so initViews can take the save, cancel and
 * back controls from the activity. Each time the page resumes, onResume shows the back control and
 * hides save and cancel. The convention fragment is created on the first tap and reused after
 * that.
 */
package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhiboactivity.ZhiboSetActivity;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.UtilManager;

public class ZhiboUsFragment extends Fragment implements View.OnClickListener {
    private TextView versionText;

    private View rootView;
    private RelativeLayout conventionLayout;
    private LiveConventionFragment conventionFragment;
    private ZhiboSetActivity setActivity;
    private ImageView backImage;
    private TextView saveText;
    private TextView cancelText;

    private void initViews() {
        // The title view is looked up in the activity's layout, not in this fragment's rootView.
        TextView titleText = (TextView) (getActivity().findViewById(R.id.tv_zhibo_set_title));
        titleText.setText(getString(R.string.about_app_name));
        if (setActivity != null) {
            saveText = (TextView) setActivity.findViewById(R.id.tv_baocun);
            cancelText = (TextView) setActivity.findViewById(R.id.tv_cancle);
            backImage = (ImageView) this.setActivity.findViewById(R.id.iv_zhibo_set_back);
        }
        versionText = (TextView) (rootView.findViewById(R.id.tv_appversion));
        conventionLayout = (RelativeLayout) (rootView.findViewById(R.id.zhibo_convention));

        versionText.setText("版本号：V" + AppUtils.getVersionName(getActivity()) + "." + UtilManager.getInstance().getPhone(getActivity()).getVersionTag() + "." + AppUtils.getVersionCode(setActivity));
        conventionLayout.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();
        HMTAgent.onResume(getContext());
        // These views come from initViews, which the fragment lifecycle runs in onCreateView
        // before onResume.
        backImage.setVisibility(View.VISIBLE); //显示隐藏的视图
        saveText.setVisibility(View.GONE);
        cancelText.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.zhibo_us_frag, container, false);
        // Hosting this fragment in any other activity makes this cast throw a ClassCastException.
        setActivity = (ZhiboSetActivity) (getActivity());
        initViews();
        return rootView;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.zhibo_convention:
                if (conventionFragment == null) {
                    conventionFragment = new LiveConventionFragment();
                }
                // Fetches the host again before handing the reused fragment to
                // initFragmentAddback, which places it on top of this page.
                setActivity = (ZhiboSetActivity) (getActivity());
                setActivity.initFragmentAddback(conventionFragment);

                break;
            default:
                break;
        }

    }
}
