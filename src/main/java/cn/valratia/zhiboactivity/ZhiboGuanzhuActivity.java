/*
 * Hosts two swipeable tabs, one for followed people and one for favourites, in a ViewPager whose
 * tab labels mirror the current page. Tab taps set the pager item, page changes update which label
 * is selected, and setScrollerSpeed swaps the pager's private scroller by reflection so page
 * changes animate over a fixed 400 ms. The fragments list order defines the page indices: 0 for
 * followed, 1 for favourites.
 */
package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.Scroller;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.zhiboadapter.FragmentGuanzhuAdapter;
import cn.valratia.zhibofragment.GuanzhuFragment;
import cn.valratia.zhibofragment.ShouCangFragment;
import cn.valratia.zhiboui.MyViewPager;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * @TODO 我关注的人列表
 */
public class ZhiboGuanzhuActivity extends FragmentActivityEx implements View.OnClickListener{

	private ImageView backButton;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentGuanzhuAdapter pagerAdapter;
	private GuanzhuFragment guanzhuFragment;
	private ShouCangFragment shouCangFragment;
	
	private MyViewPager viewPager;
	private Activity activity;
	private TextView tabGuanzhu, tabShoucang;
	private int scrollOffset = 0;
	private int pageWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // activity is assigned before initPager because setScrollerSpeed builds the scroller with
        // it as its context.
        activity = this;
        ImmerseStatusBar.setStatusBarColor(this,R.color.title);
        setContentView(R.layout.activity_guanzhu_people_room);
        initViews();
        initPager();

        new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
			
			}
		}, 100);
    }
    
    private void initPager(){

    	guanzhuFragment = new GuanzhuFragment();
    	shouCangFragment = new ShouCangFragment();
    	fragments.add(guanzhuFragment);
    	fragments.add(shouCangFragment);
    	
    	pagerAdapter = new FragmentGuanzhuAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Called after the adapter is set and before any user scrolling, so every page change uses
		// the replaced scroller.
		setScrollerSpeed();
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Index 1 is the favourites page because shouCangFragment was added second; any
				// other index selects the followed tab label.
				if (position == 1) {
					ShouCangFragment shfragment = (ShouCangFragment) ((FragmentGuanzhuAdapter) viewPager.getAdapter()).getItem(1);
					tabGuanzhu.setSelected(false);
					tabShoucang.setSelected(true);
				}
				
				else {

				tabGuanzhu.setSelected(true);
				tabShoucang.setSelected(false);
				}

			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Logs the page index, fractional offset and pixel offset for each scroll frame.
				UtilLog.info("scrool", position + " " + positionOffset + "  " + positionOffsetPixels);
				int moveTo = (int) (scrollOffset + pageWidth * positionOffset );
				if (position == 1) moveTo += pageWidth;
			}
		});
        
    }

    private void initViews(){

		backButton = (ImageView) findViewById(R.id.iv_zhibo_back);
		backButton.setOnClickListener(this);
		viewPager = (MyViewPager)findViewById(R.id.viewpager_guanzhu);
		tabGuanzhu = (TextView) findViewById(R.id.tv_tab_guanzhu);
		tabShoucang = (TextView) findViewById(R.id.tv_tab_shoucang);
		// The followed tab starts selected to match the pager's initial page 0.
		tabGuanzhu.setSelected(true);
		tabGuanzhu.setOnClickListener(this);
		tabShoucang.setOnClickListener(this);
    	
    }

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.iv_zhibo_back:
			finish();
			break;
		case R.id.tv_tab_guanzhu:
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_tab_shoucang:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
    	
    }
    /** 设置ViewPager滑动速度 **/
	private void setScrollerSpeed() {
		try {
			Field mScroller;
			// Reads ViewPager's private mScroller field; if the field is absent or inaccessible,
			// the exception is logged and the default scroller stays in use.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			FixedSpeedScroller scroller = new FixedSpeedScroller(activity, new AccelerateDecelerateInterpolator());
			mScroller.set(viewPager, scroller);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	// 定义一个类，继承自Scroller  
	 class FixedSpeedScroller extends Scroller {
	 
	 /**
	  * Animation length in milliseconds applied to every scroll.
	  */
	 private int duration = 400;//滑动速度改变时用到
	   
	     public FixedSpeedScroller(Context context, Interpolator interpolator) {  
	         super(context, interpolator);  
	     }  
	   
	     @Override
	     public void startScroll(int startX, int startY, int dx, int dy) {
	         super.startScroll(startX, startY, dx, dy, duration);  
	     }  
	   
	     @Override
	     public void startScroll(int startX, int startY, int dx, int dy, int dura) {  
	         // The caller's duration is discarded in favour of the fixed one; for example, a
	         // requested 600 ms page change still runs for 400 ms.
	         super.startScroll(startX, startY, dx, dy, duration);  
	     }


	}
	 
}
