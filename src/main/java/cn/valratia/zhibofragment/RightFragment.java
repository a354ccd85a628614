/*
 * Logs each lifecycle callback with the class name as tag and reports onResume to HMTAgent.
 * onCreateView returns null, so the fragment shows no UI.
 */
package cn.valratia.zhibofragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.hmt.analytics.HMTAgent;
import com.brirovio.sina.libcommon.utils.UtilLog;

public class RightFragment extends Fragment {
    private static String TAG = RightFragment.class.getSimpleName();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        UtilLog.info(TAG,"onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilLog.info(TAG,"onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        UtilLog.info(TAG,"onCreateView");
        // With a null view, the fragment has no content, and the framework skips onViewCreated, so
        // that log line won't appear.
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        UtilLog.info(TAG,"onViewCreated");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        UtilLog.info(TAG,"onDetach");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UtilLog.info(TAG,"onDestroyView");
    }

    @Override
    public void onPause() {
        super.onPause();
        UtilLog.info(TAG,"onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        UtilLog.info(TAG,"onResume");
        HMTAgent.onResume(getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UtilLog.info(TAG,"onDestroy");
    }
}
