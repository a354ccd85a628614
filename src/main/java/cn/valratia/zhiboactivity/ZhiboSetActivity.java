/*
 * Hosts the live profile settings screen. onCreate reads the "setTpye" extra and swaps one of two
 * fragments into the fl_zhibo_set container, and fragments can later swap in others through
 * initFragment or initFragmentAddback. On every onResume the activity copies the local user's uid,
 * gender, nickname, birthday and token from AppKernelManager.localUser, and the fragments read
 * them back through the getters. Each setter changes one cached field and at once sends the whole
 * profile through UserSet.editUserInfo, so loadData must have run before any setter is called.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhibofragment.ZhiboSetFragment;
import cn.valratia.zhibofragment.ZhiboSetMainFragment;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.DateTimeUtil;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;

public class ZhiboSetActivity extends FragmentActivityEx implements
		View.OnClickListener {

	private TextView tv_title, tv_save, tv_cancle;
	private ImageView iv_back;
	private FrameLayout fl_set;
	private ZhiboSetFragment zhiboSetFragment;
	private ZhiboSetMainFragment mainFragment;
	private int setTpye = 1;

	private Context context;
	private long uid;
	private String nickName;
	private boolean sex;
	private String birthday;
	private String mood;
	private String token;
	private LiveProgressDialog progressDialog;

	/**
	 * 加载界面
	 */
	private void showFagment(int type) {
		// Type 0 shows the main fragment, and every other value shows zhiboSetFragment, including
		// the default of 1 when the extra is absent.
		switch (type) {
		case 0:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, mainFragment).commit();
			break;
		case 1:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, zhiboSetFragment).commit();
			break;
		default:
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fl_zhibo_set, zhiboSetFragment).commit();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);
		setContentView(R.layout.activity_zhibo_set);
		// Global state is restored when localUser is missing, because loadData, the getters and
		// UpdateUserInfo all dereference it.
		if (AppKernelManager.localUser == null)
			MyApplication.application.reStoreGloble();
		Intent intent = getIntent();
		if (intent != null) {
			setTpye = intent.getIntExtra("setTpye", 1);
		}
		initViews();
		showFagment(setTpye);
		progressDialog = new LiveProgressDialog(context);
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		fl_set = (FrameLayout) findViewById(R.id.fl_zhibo_set);
		tv_title = (TextView) findViewById(R.id.tv_zhibo_set_title);
		tv_save = (TextView) findViewById(R.id.tv_baocun);

		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		iv_back = (ImageView) findViewById(R.id.iv_zhibo_set_back);
		// zhiboSetFragment is created only when the field is empty, while mainFragment gets a new
		// instance on every initViews call.
		if (zhiboSetFragment == null)
			zhiboSetFragment = new ZhiboSetFragment();
		mainFragment = new ZhiboSetMainFragment();
		iv_back.setOnClickListener(this);
		tv_cancle.setOnClickListener(this);
	}

	/**
	 * 点击操作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhibo_set_back:
		case R.id.tv_cancle:
			// Back and cancel first undo one replace pushed by initFragmentAddback, and finish the
			// activity only when no such entry is left.
			if (getSupportFragmentManager().getBackStackEntryCount() > 0)
				getSupportFragmentManager().popBackStackImmediate();
			else
				finish();
			break;

		default:
			break;
		}
	}

	/**
	 * This replace is not added to the back stack, so back or cancel after it finishes the
	 * activity instead of restoring the previous fragment.
	 */
	public void initFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_zhibo_set, fragment).commit();
	}

	public void initFragmentAddback(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_zhibo_set, fragment)
				.addToBackStack((String)null).commit();
	}

	/**
	 * 加载数据
	 */
	public void loadData() {
		// Runs from onResume, so the cache is refreshed from localUser each time the screen
		// returns to the foreground.
		uid = AppKernelManager.localUser.getAiUserId();
		sex = AppKernelManager.localUser.isMbSex();
		nickName = AppKernelManager.localUser.getApszNickName();
		birthday = AppKernelManager.localUser.getBirthdayDay();
		token = AppKernelManager.localUser.getToken();
	}

	/**
	 * 恢复activity
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadData();
	}
    /**
     * 传递改变后的数据
     * 
     * */
	public void SetSex(boolean sex) {
		this.sex = sex;
		UpdateUserInfo(context);
	}

	/**
	 * Sends gender, nickname, birthday and signature together with the token in one call, so every
	 * setter re-submits all cached fields, not only the changed one.
	 */
	public void UpdateUserInfo(Context context) {
		String userIntro;
		// An empty or missing signature is replaced by the qianming2 string resource before
		// sending.
		userIntro = TextUtils.isEmpty(AppKernelManager.localUser.getQianMing()) ? getResources()
				.getString(R.string.qianming2) : AppKernelManager.localUser
				.getQianMing();
		UserSet.editUserInfo(UserSet.getGender(sex), nickName, birthday,
				userIntro, this, new UserSet.IOnEditSuc() {
					@Override
					public void onSuc() {
						ZhiboSetMainFragment.refresh(); // the profile page shows the saved values (the age too)
					}
				}, token);

	}

	/**
	 * 获取年龄
	 */
	public String getAnchorAge() {
		return DateTimeUtil.getAge() + "";
	}

	/**
	 * @return 获取昵称
	 */
	public String getNiName() {
		// Reads localUser rather than the cached field, so a name passed to setNiName shows here
		// only once localUser holds it.
		nickName = AppKernelManager.localUser.getApszNickName();
		return nickName;
	}

	/**
	 * @return 获取性别
	 */
	public String getSex() {
		// true maps to the female label and false to the male label, matching the boolean passed
		// to UserSet.getGender.
		if (sex) {
			return getResources().getString(
					R.string.moresettingmydataupdate_txt_sex_female);
		} else
			return getResources().getString(
					R.string.moresettingmydataupdate_txt_sex_male);
	}

	/**
	 * @return 获取uid
	 */
	public long getUid() {
		return uid;
	}

	/**
	 * @return 获取心情
	 */
	public String getUserMood() {
		// Read fresh from localUser on each call; the mood field is only a copy of the last value
		// returned.
		mood = AppKernelManager.localUser.getQianMing();
		return mood;
	}

	/**
	 * 改变后重新传递生日
	 */
	public void setBrith(String birth) {
		birthday = birth;
		UpdateUserInfo(context);
	}

	/**
	 * 改变后重新传递昵称
	 */
	public void setNiName(String name) {
		nickName = name;
		UpdateUserInfo(context);
	}
}
