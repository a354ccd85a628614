/*
 * Pages a ViewPager over a fixed list of prebuilt GridViews, adding and removing each view
 * directly and using the view itself as the page key. selectGift passes a list index to the first
 * grid adapter's checkOnlyPosition.
 */
package cn.valratia.zhiboadapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import java.util.List;

/**
 * 礼物里面适配器
 */
public class ZhiboMyViewPagerAdapter extends PagerAdapter {

    private int pendingRefreshes;
    private List<ZhiboGiftGridAdapter> giftAdapters;
    private List<GridView> pageViews;

    public ZhiboMyViewPagerAdapter(Context context, List<GridView> pageViews, List<ZhiboGiftGridAdapter> giftAdapters) {
        pendingRefreshes = 0;
        this.pageViews = pageViews;
        this.giftAdapters = giftAdapters;
    }

    @Override
    public int getItemPosition(Object object) {
        int position;
        if (pendingRefreshes > 0) {
            pendingRefreshes -- ;
            position = PagerAdapter.POSITION_NONE;
        } else {
            position =  super.getItemPosition(object);
        }
        return position;
    }

    @Override
    public Object instantiateItem(View container, int position) {
        // 画出要显示的一页
        ((ViewPager) container).addView(pageViews.get(position));
        return pageViews.get(position);
    }

    public void selectGift(int realPosition) {
        if (giftAdapters.get(0) != null) {
            giftAdapters.get(0).checkOnlyPosition(realPosition);
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        // 删除
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    /**
     * Sets pendingRefreshes to the page count so that the next that many getItemPosition calls
     * return POSITION_NONE and the pager rebuilds those pages; later calls fall back to the
     * default answer.
     */
    @Override
    public void notifyDataSetChanged() {
        pendingRefreshes = getCount();
        super.notifyDataSetChanged();
    }
}
