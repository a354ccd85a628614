/*
 * Base class for tab pages. Each subclass supplies getTabTitle, which is stored in title before
 * super.onCreate runs. Every resume is reported to HMTAgent.
 */
package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hmt.analytics.HMTAgent;
import com.brirovio.sina.libcommon.zhiboentity.ViewpagerInter;

public abstract class TabFragment extends Fragment implements ViewpagerInter{

    public String title="";
    public String subtitle="";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        title = getTabTitle();
        super.onCreate(savedInstanceState);
    }
    public abstract String getTabTitle();

    @Override
    public void onResume() {
        super.onResume();
        HMTAgent.onResume(getContext());
    }
}
