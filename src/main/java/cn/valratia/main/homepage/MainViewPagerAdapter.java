/*
 * Pager adapter that serves the home page's list fragments by position and takes each tab's title
 * from the config list. It holds both lists by reference, so changes the caller makes to them show
 * up here.
 */
package cn.valratia.main.homepage;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.valratia.main.homepage.tabcontent.VarListFragment;

import com.brirovio.sina.libcommon.zhiboentity.PageTabEntityConfig;

import java.util.List;

public class MainViewPagerAdapter extends FragmentStatePagerAdapter {

    List<VarListFragment> fragments;
    private List<PageTabEntityConfig> tabConfigs;

    /**
     * The fragment list sets the page count; titles index the config list at the same position.
     */
    public MainViewPagerAdapter(FragmentManager fm, List<VarListFragment> fragments, List<PageTabEntityConfig> configList) {
        super(fm);
        this.fragments = fragments;
        this.tabConfigs = configList;

    }


    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {

        // An empty config list or a null one gives every page an empty title.
        return tabConfigs != null && tabConfigs.size() > 0 ? tabConfigs.get(position).getTab_name() : "";
    }
}
