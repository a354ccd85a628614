/*
 * Hosts payment-related fragments in one container under a custom header, and listens for a
 * broadcast action while the activity lives. onCreate binds the views through initViews, and only
 * when the intent extra door is 1 does it pass roomid to a ChongMainFragment and show it. Other
 * door values leave the container empty until a caller uses initFragment or initFragmentAddback. A
 * back-stack listener resumes whichever fragment is on top and retitles the header by its type,
 * and the back button pops one entry before it finishes the activity. The receiver registered in
 * onCreate is unregistered in onDestroy.
 */
package cn.valratia.zhiboactivity;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.zhibofragment.ChongMainFragment;
import cn.valratia.zhibofragment.ZhiboChongFragment;
import cn.valratia.zhibofragment.ZhiboChongGameFragment;
import cn.valratia.zhiboreceiver.BroadcastReceiverDuoBao;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;

import java.lang.ref.WeakReference;

public class ZhiboMoneyActivity extends FragmentActivityEx implements View.OnClickListener{

	private FrameLayout moneyContainer;
	private TextView titleView;
	private ImageView backButton;
	private ChongMainFragment chongFragment;
	private Activity activity;
	private TextView codeView;
	public TextView tv_id_error;
	/**
	 * Created and registered in onCreate and unregistered in onDestroy; it reaches the activity
	 * only through a WeakReference.
	 */
	private BroadcastReceiverDuoBao duobaoReceiver=null;
  	
  	private void registerDuobaoReceiver(){
    	duobaoReceiver = new BroadcastReceiverDuoBao(new WeakReference<>(this));
        IntentFilter filter = new IntentFilter();  
        filter.addAction("com.duobao.action");
        registerReceiver(duobaoReceiver, filter);
    }
  	
	private void initViews(){
		titleView=(TextView) findViewById(R.id.tv_zhibo_money_title);
		codeView=(TextView) findViewById(R.id.tv_yanzhengma);
		codeView.setVisibility(View.GONE);
		tv_id_error=(TextView) findViewById(R.id.tv_id_error);
		tv_id_error.setVisibility(View.GONE);
		moneyContainer=(FrameLayout) findViewById(R.id.fl_zhibo_money);
		backButton=(ImageView) findViewById(R.id.iv_zhibo_money_back);
		backButton.setOnClickListener(this);
		// Created once here, and onCreate attaches its roomid arguments before the fragment is
		// added, which is required because arguments cannot be set on a fragment once it is added.
		if(chongFragment==null){
			chongFragment=new ChongMainFragment();
		}
		// Fires after every push or pop. The top fragment gets onResume called directly so it can
		// refresh, and the header title follows its type; any other type leaves the title
		// unchanged.
		getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			
			@Override
			public void onBackStackChanged() {
				FragmentManager mFragmentManager = getSupportFragmentManager();
				if(mFragmentManager!=null){
					Fragment mFragment = mFragmentManager.findFragmentById(R.id.fl_zhibo_money);
					if(mFragment!=null){
						mFragment.onResume();
					}
					if(mFragment instanceof ChongMainFragment){
						titleView.setText("充值");
					}else if(mFragment instanceof ZhiboChongFragment){
						titleView.setText("充值");
					}else if(mFragment instanceof ZhiboChongGameFragment){
						titleView.setText("兑换");
					}
				}
				
			}
		});
	}
	
	/**
	 * Returns the fragment in the container only when it is a ZhiboChongFragment, and null when
	 * the container is empty or holds another type.
	 */
	public ZhiboChongFragment getChFragment(){
		Fragment chFragment = getSupportFragmentManager().findFragmentById(R.id.fl_zhibo_money);
		if(chFragment instanceof ZhiboChongFragment){
			return (ZhiboChongFragment)chFragment;
		}
		return null;
	}
	
	public void initFragment(Fragment mFragment) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_zhibo_money, mFragment)
				.commit();
	}
	/**
	 * Unlike initFragment, records the replace on the back stack under tag, so the back button
	 * restores the previous fragment and the title listener runs.
	 */
	public void initFragmentAddback(Fragment mFragment,String tag) {
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fl_zhibo_money, mFragment)
				.addToBackStack(tag)
				.commit();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Steps back one fragment while the back stack has entries. For example, with two pushed
		// fragments the first two taps pop them and the third tap finishes the activity.
		case R.id.iv_zhibo_money_back:
			if(this.getSupportFragmentManager().getBackStackEntryCount()>0){
				this.getSupportFragmentManager().popBackStackImmediate();
			}else{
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
		activity=this;
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);
		setContentView(R.layout.zhibo_activity_money);
		initViews();
		// door defaults to 0 and roomid to -1 when the extras are absent, so without door 1 no
		// fragment is shown.
		int door = getIntent().getIntExtra("door",0);
		int roomid = getIntent().getIntExtra("roomid", -1);
		if(door==1){
			Bundle bundle = new Bundle();
			bundle.putInt("roomid", roomid);
			chongFragment.setArguments(bundle);
			initFragment(chongFragment);
			titleView.setText(getResources().getString(R.string.moresettingmywallet_list_item_txt_pay));
		}
		registerDuobaoReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(duobaoReceiver);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		titleView.setText(title);
	}
}
