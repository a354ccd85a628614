/*
 * Feeds a view pager from a supplied list of fragments: each page position returns the fragment at
 * that index, and the page count is the list's size.
 */
package cn.valratia.zhiboadapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentGuanzhuAdapter extends FragmentPagerAdapter{
	private List<Fragment> fragments;
	public FragmentGuanzhuAdapter(FragmentManager fm,List<Fragment> fragments) {
		super(fm);
		this.fragments=fragments;
	}
	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
