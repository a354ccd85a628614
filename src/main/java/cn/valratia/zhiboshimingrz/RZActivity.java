/*
 * Hosts the real-name verification screens in a single container. onCreate sets the status bar
 * colour and layout, initViews creates the intro and content fragments and wires the back button,
 * and showFragment(0) shows the intro page without adding it to the back stack. Pages opened
 * through initFragmentAddback go on the back stack, so back pops them first and finishes the
 * activity only when none remain.
 */
package cn.valratia.zhiboshimingrz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

/**
 * 实名认证Activity
 * 
 */
public class RZActivity extends FragmentActivityEx implements View.OnClickListener {

	private ImageView backButton;

	private TextView titleView;

	private RZFirstFragment firstFragment;

	private RZContentFragment contentFragment;

	// 显示Fragment页面，Type为类型参数
	private void showFragment(int Type) {
		// Type 1 shows the content fragment; 0 and any other value show the intro fragment. Each
		// call replaces whatever is in the container without a back-stack entry.
		switch (Type) {
		case 0:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, firstFragment).commit();
			break;
		case 1:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, contentFragment).commit();
			break;
		default:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, firstFragment).commit();
			break;
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_zhibo_set_back);
		titleView = (TextView) findViewById(R.id.tv_zhibo_set_title);
		titleView.setText("实名认证");
		// Existing instances are kept if initViews runs again, so the same fragment objects are
		// reused for each replace.
		if (firstFragment == null) {
			firstFragment = new RZFirstFragment();
		}
		if (contentFragment == null) {
			contentFragment = new RZContentFragment();
		}
		backButton.setOnClickListener(this);
	}

	/**
	 * 覆盖其他Fragment
	 * 
	 * @param fragmentSearch
	 *            Fragment对象
	 */
	public void initFragmentAddback(Fragment fragmentSearch) {
		// Unlike showFragment, this chain adds to the back stack (null name) before commit(). The back handling in
		// onClick pairs with it.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_zhibo_set, fragmentSearch).addToBackStack((String) null).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhibo_set_back:
		// Both the back arrow and a cancel view with this id share the pop-or-finish handling.
		case R.id.tv_cancle:
			// The activity finishes only when the back stack is empty. Otherwise it is popped instead.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStackImmediate();
			} else {
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmerseStatusBar.setStatusBarColor(RZActivity.this, R.color.title);
		setContentView(R.layout.activity_zhibo_set);
		initViews();
		showFragment(0);
	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}

}
