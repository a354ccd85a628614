/*
 * Fragment that inflates a fixed layout and writes each lifecycle callback to the log under the
 * class's simple name; on resume it also reports to the analytics agent. There is no state or
 * logic beyond the logging.
 */
package cn.valratia.zhibofragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class LeftFragment extends Fragment {
    /**
     * Log tag shared by all the lifecycle messages below.
     */
    private static String tag = LeftFragment.class.getSimpleName();

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilLog.info(tag, "onDestroy");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        UtilLog.info(tag, "onCreateView");

        // Inflated with no parent, so the container's layout params are not applied to the root
        // view.
        return View.inflate(getActivity(), R.layout.fragment_left, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UtilLog.info(tag, "onAttach");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UtilLog.info(tag, "onViewCreated");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLog.info(tag, "onCreate");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UtilLog.info(tag, "onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UtilLog.info(tag, "onDestroyView");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the resume first, then reports it to the analytics agent.
        UtilLog.info(tag, "onResume");
        //统计
        HMTAgent.onResume(getContext());
    }

}
