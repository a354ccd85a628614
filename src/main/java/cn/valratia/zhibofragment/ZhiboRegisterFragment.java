/*
 * Handles phone-number registration with an SMS code and a password. initViews prefills the phone
 * box from device info and attaches listeners; the password watcher restyles the register button
 * once the phone box is non-empty and the password has at least 8 chars. The get-code click
 * validates the phone, starts a countdown on its label and asks the server for a code; the
 * callback cancels the countdown and re-enables the label. The register click debounces,
 * validates, encrypts the password and posts the form. On success it parses RegisterInfo and hands
 * token, user id, mobile, the plain password and the authorization flag to an OnleFragment through
 * the host ZhiboLoginActivity.
 */
package cn.valratia.zhibofragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboutil.MyCountTimer;
import cn.valratia.zhiboutil.PhoneInfo;
import cn.valratia.zhiboutil.PhoneUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmt.analytics.HMTAgent;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.RegisterInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

public class ZhiboRegisterFragment extends Fragment implements View.OnClickListener {

	/**
	 * Read from the "AUTHORIZATION" argument in onCreate, defaulting to false, and forwarded
	 * unchanged to the next fragment.
	 */
	private boolean authorization;
	private EditText phoneEdit;// 手机号
	private EditText codeEdit;// 验证码
	private EditText passwordEdit;// 密码
	private Button registerButton;// 注册按钮
	private TextView getCodeView;
	private ImageView eyeButton;// 切换明文或者密文显示按钮
	private boolean passwordVisible = false;
	private View rootView;
	private PhoneInfo phoneInfo;
	private LiveProgressDialog progressDialog;
	private RegisterInfo registerInfo;
	private Gson gson;
	/**
	 * Set on each click. password is read again later inside the asynchronous register callback.
	 */
	String phone, code, password;
	/**
	 * 上次点击的时间
	 */
	long lastClickTime;


	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}
		@Override
		public void afterTextChanged(Editable s) {
			// This only changes styling; the button stays clickable and onClick does the real
			// checks. E.g. a phone of "1" with an 8-char password gets the active style, while 7
			// chars gets the grey one.
			if (phoneEdit.getText().length() > 0 & passwordEdit.getText().length() > 7) {
				registerButton.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_selector));
				registerButton.setTextColor(getActivity().getResources().getColor(R.color.white));
			} else {
				registerButton.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_round_bg_null));
				registerButton.setTextColor(0xFF656A72);
			}
		}
	};
	private OnleFragment nextFragment;
	private String mac;
	
	/**
	 * 初始化View的显示
	 */
	private void initViews() {
		((TextView) getActivity().findViewById(R.id.tv_zhibo_register)).setVisibility(View.GONE);
		// Kept across view recreation, so each registration reuses the same instance.
		if(nextFragment == null){
			nextFragment = new OnleFragment();
		}
		gson = new Gson();
		// Read once per view creation and sent later as reg_mac.
		mac = ZhiboContext.getMac();
		phoneEdit = (EditText) rootView.findViewById(R.id.et_zhibo_phonenum);
		codeEdit = (EditText) rootView.findViewById(R.id.et_zhibo_yanzheng);
		passwordEdit = (EditText) rootView.findViewById(R.id.et_zhibo_r_pass);
		registerButton = (Button) rootView.findViewById(R.id.btn_zhibo_register);
		getCodeView = (TextView) rootView.findViewById(R.id.tv_zhibo_r_yan);
		eyeButton = (ImageView) rootView.findViewById(R.id.iv_zhibo_mi_kong);
		// The grey style is set up front because the watcher runs only on password edits. A
		// prefilled phone number does not restyle the button.
		registerButton.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_round_bg_null));
		registerButton.setTextColor(0xFF656A72);

		// 从本地获取号码
		phoneInfo = new PhoneInfo(getActivity());
		// When a number is available it goes through extractPhoneNumber before prefill; with null
		// the box stays empty.
		String phoneNumber = phoneInfo.getPhoneNumber();
		phoneInfo.getDeviceInfo();
		phoneInfo.getOperatorName();
		if (null != phoneNumber) {
			phoneNumber = PhoneUtils.extractPhoneNumber(phoneNumber);
			phoneEdit.setText(phoneNumber);
		}
		//注册监听
		getCodeView.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		eyeButton.setOnClickListener(this);
		//添加监听文本改变
		passwordEdit.addTextChangedListener(passwordWatcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.zhibo_register_frag, container, false);
		// Created before initViews, then shown and dismissed around the register request.
		progressDialog = new LiveProgressDialog(getActivity());
		initViews();

		return rootView;
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so authorization is set before any click can use it.
		if (getArguments() == null) {
			return;
		}
		authorization = getArguments().getBoolean("AUTHORIZATION", false);
	}
	
	public void showToast(String text) {
		ZhiboUIUtils.showShortToast(MyApplication.application,text);
	}
	
	@Override
	public void onClick(View v) {
		// Read once per click; only the register case uses it.
		long currentClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.iv_zhibo_mi_kong:
			// passwordVisible tracks which transformation is active and picks the matching eye
			// icon.
			if (passwordVisible) {
				//切换成密文
				passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
				eyeButton.setBackgroundResource(R.drawable.zhibo_cancel_n);
				passwordVisible = false;
			} else {
				//设置登录密码输入过程中可以查看
				passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				eyeButton.setBackgroundResource(R.drawable.zhibo_cancel_s);
				passwordVisible = true;
			}
			break;
		case R.id.tv_zhibo_r_yan:
			phone = phoneEdit.getText().toString();
			if (!PhoneUtils.isValidPhone(phone)) {
				showToast(getContext().getString(R.string.please_input_correct_phone));
				return;
			}
			// The countdown starts before the request is sent, so the label changes at once.
			final MyCountTimer countTimer = new MyCountTimer(getCodeView, -851960, -6908266);
			countTimer.start();
			// The Handler is created on the thread that handles the click, so the reset below runs
			// there whichever thread calls onVerifyCodeDone.
			final Handler handler = new Handler();
			SignInOut.getInstance().sendVerifyCodeType1(phone, getContext(), new SignInOut.IonGetVeryfyListner() {

				@Override
				public void onVerifyCodeDone() {
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							countTimer.cancel();
							// The fragment may be detached by the time the callback runs; the
							// timer is still cancelled, but the label reset is skipped.
							if (getActivity() == null) return;
							getCodeView.setEnabled(true);
							getCodeView.setText(getActivity().getResources().getString(R.string.yan));
						}
					}, 1);
				}
			});
			// Focus moves to the code box right after the request starts, without waiting for the
			// reply.
			codeEdit.requestFocus();
			break;
		case R.id.btn_zhibo_register:
			//防止短时间内多次点击
			if (lastClickTime > 0 && currentClickTime - lastClickTime < 500) {
				return;
			}
			lastClickTime = currentClickTime;

			phone = phoneEdit.getText().toString();
			if (!PhoneUtils.isValidPhone(phone)) {
				showToast(getContext().getString(R.string.please_input_correct_phone));
				return;
			}
			code = codeEdit.getText().toString();
			password = passwordEdit.getText().toString();

			// Checks run in order: phone format, empty code, empty password, then length 8–16
			// inclusive; 16 chars passes and 17 shows the length toast.
			if (code.length() == 0) {
				ZhiboUIUtils.showShortToast(MyApplication.application, getActivity()
						.getResources().getString(R.string.yan_kong));
				return;
			}
			if (password.length() == 0) {
				ZhiboUIUtils.showShortToast(MyApplication.application, getContext().getString(R.string.empty_password));
				return;
			}
			// 密码长度须为8-16位
			if (password.length() < 8) {
				showToast(getActivity().getString(R.string.password_length));
				return;
			}
			if (password.length() > 16) {
				showToast(getActivity().getString(R.string.password_length));
				return;
			}
			
			// Dismissed in both onSuc and onFailed, so every reply path closes it.
			ZhiboUIUtils.showDialogSafely(progressDialog);
			// Only the encrypted form goes into the request. The plain password stays in the field
			// for the next fragment's bundle.
			String psw = UtilSina.encrypt(MyApplication.application, password);
			RequestParams params = new RequestParams();
			//获取手机号码
			params.addBodyParameter("mobile", phone);
			//获取短信验证码
			params.addBodyParameter("code", code);
			params.addBodyParameter("password", psw);
			params.addBodyParameter("typename", "android");
			//获取应用的版本号
			params.addBodyParameter("version", AppUtils.getVersionName(getActivity()));
			//注册设备唯一标识符
			params.addBodyParameter("reg_mac", mac);
			// qid, sqid and channeltype all come from the same phone-info object.
			params.addBodyParameter("qid", UtilManager.getInstance().getPhone(getContext()).getChannelId());
			params.addBodyParameter("sqid", UtilManager.getInstance().getPhone(getContext()).getValue("sqid"));
			params.addBodyParameter("pid", String.valueOf(Constant.PID));
			// 手机的 os 版本
			params.addBodyParameter("phone_version", Build.VERSION.RELEASE);
			params.addBodyParameter("channeltype", UtilManager.getInstance().getPhone(getContext()).getValue("channeltype"));
			//参数设备
			params.addBodyParameter("equipment", Settings.deviceModel);
			
			String mUrl = "https://api.app.example/userinfo/reg.html";
			// 请求注册接口
			ZhiboContext.request(getActivity(), mUrl, params, true,
					new ZhiboContext.IUrlLisnter() {
						@Override
						public void onSuc(boolean isSuc, String data, String resultCode) {
							// Dismissed first so the dialog closes whether or not parsing
							// succeeds.
							ZhiboUIUtils.dismissDialogSafely(progressDialog);
							if (isSuc) {
								UtilLog.info("register", "register response received");
								try {
									// A JsonSyntaxException is logged and a message is shown,
									// and the user stays on this screen.
									registerInfo = gson.fromJson(data,RegisterInfo.class);

									Bundle bundle = new Bundle();
									bundle.putString("token",
											registerInfo.data.token);
									bundle.putString("userId",
											registerInfo.data.user_id);
									bundle.putString("mobile",
											registerInfo.data.mobile);
									bundle.putString("pass", password);
									bundle.putBoolean("AUTHORIZATION",
											authorization);

									// If the reply arrives after the fragment detached, nothing
									// further happens.
									if (getActivity() == null) return;
									nextFragment.setArguments(bundle);
									((ZhiboLoginActivity) getActivity()).initFragment(
											nextFragment, getActivity().getResources().getString(R.string.ziliao));
								} catch (JsonSyntaxException e) {
									UtilLog.error("URL_data_error", e.getMessage().toString());
									showToast("注册失败，请重试");
								}
							} else {
								// When isSuc is false, data is shown directly as the toast text.
								ZhiboUIUtils.showShortToast(MyApplication.application, data);
							}
						}

						@Override
						public void onFailed(String error) {
							// A failed request only closes the dialog and shows no message.
							ZhiboUIUtils.dismissDialogSafely(progressDialog);
						}
					});
			break;
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics resume hook for this screen.
		HMTAgent.onResume(getContext());
	}
}
