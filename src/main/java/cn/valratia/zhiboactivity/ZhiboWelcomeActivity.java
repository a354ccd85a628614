/*
 * Login entry screen. initViews reads the AUTHORIZATION flag, sets up ThreedLoginUtil with it,
 * binds the buttons and shows or hides the QQ and Weibo buttons based on the phone's channel id.
 * Clicking one of the third-party buttons shows the progress dialog from loginUtil, then calls the
 * matching login. The phone and show buttons open other screens for result 101. Every activity
 * result is passed to loginUtil. On back, the screen returns a result code that depends on the
 * flag.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhibofragment.FuwutiaokuanFragment;
import cn.valratia.zhiboutil.ThreedLoginUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;

/**
 * 登录主界面
 */
public class ZhiboWelcomeActivity extends FragmentActivityEx implements View.OnClickListener{

	private static final String TAG = ZhiboWelcomeActivity.class.getSimpleName();

	/**
	 * Prefixes matched against the channel id with startsWith in initViews.
	 */
	public static final String CHANNEL_TYPE_SHOW = "20";
	public static final String CHANNEL_TYPE_ZHIF = "28";
	public static final String CHANNEL_TYPE_FENG = "25";
	public static final String CHANNEL_TYPE_CHAO = "29";

	private RelativeLayout wechatLoginLayout, qqLoginLayout,showLayout, weiboLoginLayout;
	private FrameLayout rootLayout;
	private TextView phoneView;
	/**
	 * Only clicks on these ids show the progress dialog before their handler runs.
	 */
	private int[] loginButtonIds = {R.id.zhibo_wei_log, R.id.zhibo_qq_log, R.id.zhibo_weibo_log};//三方登录按钮ID列表

	private Context context;
	/**
	 * Read from the AUTHORIZATION extra, defaulting to false. It is given to loginUtil as
	 * finish-on-login, passed on to child screens and used to choose the back result.
	 */
	private boolean authorization;
	private ThreedLoginUtil loginUtil;
	private TextView agreementView;
	private FuwutiaokuanFragment agreementFragment;


	/**
	 * 初始化布局、数据以及点击事件
	 */
	private void initViews() {
		// Must run after context is set in onCreate, since ThreedLoginUtil is built with it.
		Intent intent = getIntent();
		if (intent != null){
			authorization = intent.getBooleanExtra("AUTHORIZATION", false);
		}
		loginUtil = new ThreedLoginUtil(context);
		loginUtil.setRefCode("2");
		loginUtil.setLaunchSource(100001);
		loginUtil.setFinishOnLogin(authorization);

		agreementView = (TextView) findViewById(R.id.tv_tiaokuan);
		agreementView.setText("《"+getResources().getString(R.string.app_name)+getResources().getString(R.string.xieyi));
		rootLayout = (FrameLayout) findViewById(R.id.ll);
		wechatLoginLayout = (RelativeLayout) findViewById(R.id.zhibo_wei_log);
		qqLoginLayout = (RelativeLayout) findViewById(R.id.zhibo_qq_log);
		showLayout = (RelativeLayout) findViewById(R.id.zhibo_show);
		// A global switch decides whether the show entry appears.
		if(UtilSwitch.getInstance().isDravoNiaVisible())
		{
			showLayout.setVisibility(View.VISIBLE);
		}else {
			showLayout.setVisibility(View.GONE);
		}
		weiboLoginLayout = (RelativeLayout) findViewById(R.id.zhibo_weibo_log);
		phoneView = (TextView) findViewById(R.id.tv_phone);


		if(agreementFragment == null) {
			agreementFragment = new FuwutiaokuanFragment();
		}
		wechatLoginLayout.setOnClickListener(this);
		qqLoginLayout.setOnClickListener(this);
		showLayout.setOnClickListener(this);
		phoneView.setOnClickListener(this);
		weiboLoginLayout.setOnClickListener(this);
		agreementView.setOnClickListener(this);

		String channelType = UtilManager.getInstance().getPhone(context).getChannelId();
		// An id starting with CHANNEL_TYPE_SHOW or CHANNEL_TYPE_FENG decides QQ in the inner
		// branch, so "25001" shows QQ. Any other non-empty id hides QQ, and Weibo shows only for a
		// CHANNEL_TYPE_ZHIF prefix: "28123" shows Weibo, "29001" hides it.
		if(!TextUtils.isEmpty(channelType) )
		{
			if(channelType.startsWith( CHANNEL_TYPE_SHOW) || channelType.startsWith( CHANNEL_TYPE_FENG))
			{
				if(channelType.startsWith( CHANNEL_TYPE_SHOW) &&channelType.equalsIgnoreCase("29099"))
				{
					qqLoginLayout.setVisibility(View.GONE);
				}
				else {
					qqLoginLayout.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				qqLoginLayout.setVisibility(View.GONE);
				if(channelType.startsWith( CHANNEL_TYPE_ZHIF))
				{

					weiboLoginLayout.setVisibility(View.VISIBLE);
				}
				else
				{
					weiboLoginLayout.setVisibility(View.GONE);
				}
			}
		}
		else
		{
			// An empty channel id hides QQ and leaves Weibo as set in the layout.
			qqLoginLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result, whatever its request code, goes to loginUtil, including the 101 results
		// from the phone and show screens.
		loginUtil.onActivityResult(context, requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Authorization callers get FLAG_RES_AUTHORIZATION_NONE. Others get 107. Both cases close
		// with a slide animation.
		if (authorization) {
			setResult(JumpCode.FLAG_RES_AUTHORIZATION_NONE);
			ZhiboUIUtils.finishActivityWithSlide(this);
		} else {
			setResult(107);
			ZhiboUIUtils.finishActivityWithSlide(this);
		}
	}

	@Override
	public void onClick(View v) {
		boolean isContains = false;
		for (int id : loginButtonIds) {
			if (id == v.getId()) {
				isContains = true;
				break;
			}
		}
		// progressDialog comes from loginUtil in onCreate. The phone, show and terms entries do
		// not show it.
		if (isContains) {
			progressDialog.show();
		}
		switch (v.getId()) {
			case R.id.zhibo_wei_log://微信
				loginUtil.loginWechat();
				break;
			case R.id.zhibo_qq_log://qq
				loginUtil.loginQQ();
				break;
			case R.id.zhibo_show:
				Intent intent = new Intent(ZhiboWelcomeActivity.this, ZhiboShowActivity.class);
				intent.putExtra("AUTHORIZATION", authorization);
				// Request code 101 sends the result back through onActivityResult to loginUtil.
				startActivityForResult(intent, 101);
				break;
			case R.id.zhibo_weibo_log://微博
				loginUtil.loginWeibo();
				break;
			case R.id.tv_phone://手机号登录
				Intent loginIntent = new Intent(this, ZhiboLoginActivity.class);
				loginIntent.putExtra("AUTHORIZATION", authorization);
				startActivityForResult(loginIntent, 101);
				break;
			case R.id.tv_tiaokuan://服务条款
				// Without a network the terms screen is not opened, and a toast is shown instead.
				if(UtilNet.isNetworkAvailable(this)) {
					Intent termsIntent = new Intent(ZhiboWelcomeActivity.this, FuwutiaokuanFragment.class);
					startActivity(termsIntent);
				}
				else
				{
					ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.netword_error));
				}
				break;
		}
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UtilWindow.applyWindowStyle(this);
		setContentView(R.layout.zhibo_activity_welcome);
		context = this;
		initViews();
		// Set after initViews, because loginUtil is created there. onClick depends on it being
		// non-null.
		progressDialog = loginUtil.progressDialog;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The same dialog instance that loginUtil owns.
	 */
	protected LiveProgressDialog progressDialog;



}
