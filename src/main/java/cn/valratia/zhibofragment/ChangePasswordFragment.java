/*
 * Password reset form that takes a phone number, an SMS verification code and a new password. The
 * code link checks the phone, starts a countdown on itself and asks SignInOut to send a code. The
 * change button checks the phone, the code and the password length, encrypts the password and
 * posts everything to the server, then returns through the login activity on success.
 * isPhoneNumberValid stores the phone it checked in the phone field, and both requests read it
 * from there, so it must run first.
 */
package cn.valratia.zhibofragment;

import android.content.Context;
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
import cn.valratia.zhiboutil.PhoneUtils;

import com.hmt.analytics.HMTAgent;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

public class ChangePasswordFragment extends Fragment implements View.OnClickListener{

	private EditText mPhoneNum,mYanzhengMa,mPass;
	private TextView tv_yanzheng;
	private ImageView mi_kong;
	Button genggai;
	private  boolean  isLogin;  //是否登录，相当于是否有缓存APPKernel
	/**
	 * Set only by isPhoneNumberValid; it stays empty until the first check.
	 */
	private String phone = "";
	/**
	 * True while the password shows as plain text; the eye icon toggles it in onClick.
	 */
	private boolean showState = false;


	/**
	 * Attached only to the password field, so editing the phone alone does not restyle the button.
	 * The style is only visual: a click always goes through changePass and its own checks.
	 */
	private TextWatcher passwordWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			boolean phoneStatus = false;
			boolean passWordStatus = false;
			if (mPhoneNum.getText().length() > 0) {
				phoneStatus = true;
			}
			// More than 7 means at least 8 characters, the lower bound that changePass enforces.
			if (mPass.getText().length() > 7) {
				passWordStatus = true;
			}
			boolean totalStatus =  phoneStatus & passWordStatus;
			if (totalStatus)
			{
				genggai.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_selector));
				genggai.setTextColor(getActivity().getResources().getColor(R.color.white));
			}
			else
			{
				genggai.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_round_bg_null));
				genggai.setTextColor(0xFF656A72);
			}
		}
	};


	/* (非 Javadoc)
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		
		View retView = inflater.inflate(R.layout.zhibo_register_frag, container, false);
		retView.findViewById(R.id.ll_zhibo_phonenum);
		tv_yanzheng = (TextView)retView.findViewById(R.id.tv_zhibo_r_yan);
		// A cached local user means a signed-in session, and that user's phone is filled in.
		isLogin=(AppKernelManager.localUser!=null);
		
		mPhoneNum=(EditText)retView.findViewById(R.id.et_zhibo_phonenum);
		if(isLogin)
		{
			mPhoneNum.setText(AppKernelManager.localUser.getPhone());
		}
		
		mYanzhengMa = (EditText)retView.findViewById(R.id.et_zhibo_yanzheng);

		tv_yanzheng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getVCodes();
			}
		});
		mPass = (EditText)retView.findViewById(R.id.et_zhibo_r_pass);
		mi_kong = (ImageView)retView.findViewById(R.id.iv_zhibo_mi_kong);
		genggai = (Button)retView.findViewById(R.id.btn_zhibo_register);
		genggai.setText(getActivity().getResources().getString(R.string.genggai));
		genggai.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				changePass(getActivity());
			}
		});
		// Starts in the inactive style, the same look the watcher gives an empty password.
		genggai.setBackground(getActivity().getResources().getDrawable(R.drawable.zhibo_button_round_bg_null));
		genggai.setTextColor(0xFF656A72);
		mPass.addTextChangedListener(passwordWatcher);

		mi_kong.setOnClickListener(this);
		// Hides a view in the host activity, so the host layout must contain that id.
		getActivity().findViewById(R.id.tv_zhibo_register).setVisibility(View.GONE);
		return retView;
	}

	private void changePass(final Context context) {
		if (!isPhoneNumberValid()) {return;}

		final String munYan = mYanzhengMa.getText().toString();
		// An empty code only shows a toast, and nothing is sent.
		if (munYan.length() <= 0) {
			ZhiboUIUtils.showShortToast(MyApplication.application,getActivity().getResources().getString(R.string.yan_kong));

		}


		else{
			String passWord = mPass.getText().toString();
			String ecPassword = "";
			// Accepts 8 to 16 characters inclusive: 7 or 17 shows the length toast and returns,
			// while 16 is encrypted and sent.
			if(passWord.length()>=8&&passWord.length()<=16)
			{
				ecPassword = UtilSina.encrypt(MyApplication.application, passWord);
			}else{
				ZhiboUIUtils.showShortToast(MyApplication.application, getString(R.string.password_length));
				return;
			}
			RequestParams params = new RequestParams();
			// Reads the phone stored by isPhoneNumberValid at the top of this method.
			params.addBodyParameter("mobile", phone);
			params.addBodyParameter("type", "3");
			params.addBodyParameter("code", munYan);
			params.addBodyParameter("password",ecPassword);
			params.addBodyParameter("reg_mac",ZhiboContext.getMac());

			// the verification code and the password are kept out of the log
			String url= "https://api.example/userinfo/editinfo/repass.html"+"?mobile="+phone+"&type=3&reg_mac="+ZhiboContext.getMac();
			UtilLog.info("URL_MODIFY_PWD", url);




			ZhiboContext.request(context, "https://api.example/userinfo/editinfo/repass.html", params, true, new ZhiboContext.IUrlLisnter() {

				@Override
				public void onSuc(boolean isRight, String data, String code) {

					if (isRight) {
						ZhiboUIUtils.showShortToast(MyApplication.application, MyApplication.application.getResources().getString(R.string.genggai_ok));
						// The reply can arrive after the fragment is detached, so the activity is
						// checked first. When attached, the host must be a ZhiboLoginActivity for
						// the cast.
						if (getActivity() != null) {
							((ZhiboLoginActivity)getActivity()).back();
						}
					}else{
						// When the request is rejected, the server's data text is shown as the
						// toast.
						ZhiboUIUtils.showShortToast(MyApplication.application,data);
						UtilLog.info("ChangePasswordFragment", data);
					}
				}

				@Override
				public void onFailed(String e) {
					// A failed request is only logged, and the user sees no message.
					UtilLog.info("ChangePasswordFragment", "修改密码失败");

				}
			});

		}

	}
	private boolean isPhoneNumberValid()
	{
		phone = mPhoneNum.getText().toString();
		if (!PhoneUtils.isValidPhone(phone)) {
			
			ZhiboUIUtils.showShortToast(MyApplication.application,getString(R.string.please_input_correct_phone));
			return false;
		}
		return true;
	}
	private void getVCodes()
	{
		if (!isPhoneNumberValid()) {return;}
		final MyCountTimer timer =new MyCountTimer(tv_yanzheng,0xFFF30008,0xFF969696);
		timer.start();
		// Created on the calling thread, the UI thread for a click, so the posted runnables run
		// there whatever thread the callback uses.
		final Handler mHandler = new Handler();
		SignInOut.getInstance().sendVerifyCodeType3(phone,getContext(), new SignInOut.IonGetVeryfyListner()
		{
			@Override
			public void onVerifyCodeDone()
			{
				mHandler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// After the code is sent, the text becomes "60s" 1 ms later; 500 ms after
						// that the timer is cancelled and the link is disabled and greyed.
						tv_yanzheng.setText("60s");
						mHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								timer.cancel();
								// The cancel above runs even after the fragment has left; only the
								// view updates need an attached activity for its resources.
								if (getActivity() == null) return;
								tv_yanzheng.setEnabled(false);
								tv_yanzheng.setText(getActivity().getResources().getString(R.string.yan_huo));
								tv_yanzheng.setTextColor(getResources().getColor(R.color.weak_gray));
							}
						},500);
					}
				},1);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhibo_mi_kong:
			// PasswordTransformationMethod masks the text again, and
			// HideReturnsTransformationMethod shows it plainly.
			if (showState) {
				
				mPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mi_kong.setBackgroundResource(R.drawable.zhibo_cancel_n);
				showState = false;
			}else
			{
				
				mPass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				mi_kong.setBackgroundResource(R.drawable.zhibo_cancel_s);
				showState = true;
			}
			break;


		}
	}
	
	@Override
	public void onResume() 
	{
		super.onResume();
		HMTAgent.onResume(getContext());
	}
}
