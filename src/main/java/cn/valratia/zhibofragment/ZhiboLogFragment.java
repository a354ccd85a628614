/*
 * Runs the phone-and-password login screen hosted by ZhiboLoginActivity. Two text watchers only
 * restyle the login button and move focus. A click then checks the network, the phone number and a
 * password length of 8 to 16, shows a progress dialog and calls SignInOut.loginPhone. Its success
 * callback parses the JSON into ShowLoginInfo, decodes the text fields and passes the result to
 * LogicCenter.loginAndEnter. It then opens the profile fragment when the nickname is blank,
 * otherwise it returns a result to the caller or starts the main screen. The authorization flag
 * read in onCreate decides which of those last two happens.
 */
package cn.valratia.zhibofragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.util.UtilNet;
import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboutil.PhoneUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSoftInput;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class ZhiboLogFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	/**
	 * Created on the first profile redirect and reused on later ones, so repeated redirects get
	 * fresh arguments on the same instance.
	 */
	private OnleFragment profileFragment;
	private EditText phoneEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private ImageView passwordToggle;
	private TextView forgetText;
	private boolean passwordVisible = false;
	/**
	 * Comes from the "AUTHORIZATION" argument. When true, a successful login ends the activity
	 * with JumpCode.FLAG_RES_AUTHORIZATION instead of opening the main screen, and the flag is
	 * also forwarded to the profile fragment.
	 */
	private boolean authorization;
	private String password;
	/**
	 * True only when the server's state field is the empty string; handed to
	 * LogicCenter.loginAndEnter.
	 */
	boolean firstLogin;
	/**
	 * Captured when the button is clicked and read later inside the asynchronous callback, so
	 * edits made while the request runs do not change the stored phone_num.
	 */
	String phone;
	private ShowLoginInfo loginInfo;
	private Gson gson;
	private Context context;

	private LiveProgressDialog progressDialog;

	/**
	 * Needs rootView already inflated and the fragment attached, since it also looks up the
	 * activity's register label. The button starts in the grey style until the password watcher
	 * restyles it.
	 */
	private void initViews() {
		loginButton = (Button) rootView.findViewById(R.id.btn_zhibo_log);
		phoneEdit = (EditText) rootView.findViewById(R.id.et_zhibo_name);
		passwordEdit = (EditText) rootView.findViewById(R.id.et_zhibo_pass);
		passwordToggle = (ImageView) rootView
				.findViewById(R.id.iv_zhibo_mi_kong);
		forgetText = (TextView) rootView.findViewById(R.id.tv_zhibo_forget);
		forgetText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		gson = new Gson();

		final TextView tv = (TextView) getActivity().findViewById(R.id.tv_zhibo_register);
		tv.setVisibility(View.VISIBLE);

		loginButton.setBackground(getActivity().getResources().getDrawable(
				R.drawable.zhibo_button_round_bg_null));
		loginButton.setTextColor(0xff656A72);
		loginButton.setOnClickListener(this);
		passwordToggle.setOnClickListener(this);
		rootView.findViewById(R.id.tv_zhibo_forget).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openChangePassword();
					}
				});
		passwordEdit.addTextChangedListener(passwordWatcher);
		phoneEdit.addTextChangedListener(phoneWatcher);
	}

	
	/**
	 * Casts the host to ZhiboLoginActivity, so hosting this fragment elsewhere would throw
	 * ClassCastException.
	 */
	private void openChangePassword() {
		((ZhiboLoginActivity) getActivity()).initFragment(new ChangePasswordFragment(),
				getActivity().getResources().getString(R.string.pwd_change));
	}

	private TextWatcher passwordWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// This only changes the button's look; onClick repeats its own checks, so the grey
			// button can still be pressed. Example: phone "1" and password "12345678" (8 chars)
			// give canLog true, while a 7-char password keeps the grey style.
			boolean phoneFilled = phoneEdit.getText().length() > 0;
			boolean canLog = phoneFilled
					& (passwordEdit.getText().length() > 7);
			if (canLog) {
				loginButton.setBackground(getActivity().getResources()
						.getDrawable(R.drawable.zhibo_button_selector));
				loginButton.setTextColor(getActivity().getResources().getColor(
						R.color.white));
			} else {
				loginButton.setBackground(getActivity().getResources()
						.getDrawable(R.drawable.zhibo_button_round_bg_null));
				loginButton.setTextColor(0xff656A72);
			}
		}
	};
	private TextWatcher phoneWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Focus moves only when the length is exactly 11. Typing a twelfth character does not
			// move it, and neither does a paste that jumps past 11.
			if (phoneEdit.getText().length() == 11) {
				passwordEdit.requestFocus();
			}
		}
	};

	/**
	 * Returns true, which stops the caller's navigation, only for sign type 0 with a nickname that
	 * is blank after trimming. In that case it hands the credentials to the profile fragment and
	 * stores a stripped copy of the user.
	 */
	private boolean redirectToProfileIfNeeded() {
		if (AppKernelManager.localUser.getSignType() == 0) {
			if (AppKernelManager.localUser.getApszNickName().trim().length() <= 0) {
				if (profileFragment == null) {
					profileFragment = new OnleFragment();
				}
				// The bundle is filled before the token and password are cleared below; in the
				// other order the profile fragment would receive empty strings.
				Bundle bundle = new Bundle();
				bundle.putString("token", AppKernelManager.localUser.getToken());
				bundle.putString("userId",
						"" + AppKernelManager.localUser.getAiUserId());
				bundle.putString("pass", AppKernelManager.localUser.getPassword());
				bundle.putBoolean("AUTHORIZATION", authorization);
				// Replaces every stored user with the local user, whose token and password are now
				// blank and photo number 0.
				DaoManager.getInstance().userInfoDao.deleteAllUsers();
				AppKernelManager.localUser.setToken("");
				AppKernelManager.localUser.setPassword("");
				AppKernelManager.localUser.setAusPhotoNumber(0);
				DaoManager.getInstance().userInfoDao.insertUser(AppKernelManager.localUser);
				profileFragment.setArguments(bundle);

				ZhiboLoginActivity zhiboLoginActivity = (ZhiboLoginActivity) getActivity();
				zhiboLoginActivity.initFragment(profileFragment, getActivity()
						.getResources().getString(R.string.ziliao));
				ZhiboUIUtils.showShortToast(MyApplication.application,
						zhiboLoginActivity.getString(R.string.neadtoset_nickname));
				return true;
			}
		}
		return false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		rootView = inflater.inflate(R.layout.zhibo_log_frag, container, false);
		// Kept so the asynchronous callback can still build strings and call loginAndEnter.
		this.context = getActivity();
		progressDialog = new LiveProgressDialog(context);
		initViews();
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them authorization stays false.
		if (getArguments() != null) {
			authorization = getArguments().getBoolean("AUTHORIZATION", false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_zhibo_mi_kong:

			// Each click flips between masked and plain text and swaps the icon to match.
			if (passwordVisible) {
				passwordEdit
						.setTransformationMethod(PasswordTransformationMethod
								.getInstance());
				passwordToggle
						.setBackgroundResource(R.drawable.zhibo_cancel_n);
				passwordVisible = false;
			} else {
				passwordEdit
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				passwordToggle
						.setBackgroundResource(R.drawable.zhibo_cancel_s);
				passwordVisible = true;
			}
			break;

		case R.id.btn_zhibo_log:

			// The network is checked first, so an offline user sees only the no-network toast,
			// even when the phone or password is also invalid.
			if (!UtilNet.isNetworkAvailable(getContext())) {
				ZhiboUIUtils.showShortToast(MyApplication.application,getActivity().getResources().getString(R.string.nonetwork));
				return;
			}
			phone = phoneEdit.getText().toString();
			password = passwordEdit.getText().toString();
			if (PhoneUtils.isValidPhone(phone) == false) {
				ZhiboUIUtils.showShortToast(MyApplication.application,
								getContext().getString(R.string.please_input_correct_phone));
				return;
			}
			// Length rules: 0 gives the empty-password toast, 1 to 7 and 17 or more give the
			// length toast, and 8 to 16 passes. For example "abc" (3) fails and a 12-char password
			// passes.
			if (password.length() == 0) {
				ZhiboUIUtils.showShortToast(MyApplication.application,
								getContext().getString(R.string.empty_password));
				return;
			}
			if (password.length() < 8) {
				ZhiboUIUtils.showShortToast(MyApplication.application,
						context.getString(R.string.password_length));
				return;
			}
			if (password.length() > 16) {
				ZhiboUIUtils.showShortToast(MyApplication.application,
						context.getString(R.string.password_length));
				return;
			}
			// Shown before the request; it is dismissed first thing in both onSuc and onFailed.
			ZhiboUIUtils.showDialogSafely(progressDialog);
			SignInOut.getInstance().loginPhone(
					getActivity(),
					phone,
					password,
					new ZhiboContext.IUrlLisnter() {

						@Override
						public void onSuc(boolean result, String resultData,
								String resultCode) {
							ZhiboUIUtils.dismissDialogSafely(progressDialog);
							// result false means the server answered with a rejection; the else
							// branch maps its code to a message.
							if (result) {
								UtilLog.info("userinfo+Login", resultData);
								// 隐藏软键盘
								UtilSoftInput.hideSoftInput(getActivity());
								try {
									loginInfo = gson.fromJson(resultData,
											ShowLoginInfo.class);
									// Overwrites phone_num with the number the user typed.
									loginInfo.data.info.phone_num = phone;
									if (loginInfo.data.info.nick_nm.equals("")) {
										firstLogin = false;
									}

									if ("".equals(loginInfo.data.info.state)) {
										firstLogin = true;
									} else {
										firstLogin = false;
									}
									// URLDecoder throws IllegalArgumentException on a malformed
									// percent escape, which leads to the toast and early return
									// below. UnsupportedEncodingException is only printed, so the
									// flow then goes on to loginAndEnter.
									loginInfo.data.info.nick_nm = URLDecoder
											.decode(loginInfo.data.info.nick_nm,
													"utf8");
									loginInfo.data.info.user_intro = URLDecoder
											.decode(loginInfo.data.info.user_intro,
													"utf8");
									TalneViaTrackUtils
											.getInstance(context)
											.sendFirstLoginTrack(MyApplication.application,loginInfo.data.info.user_id);
								} catch (JsonSyntaxException e) {
									UtilLog.error("URL_data_error",
											e.getMessage().toString());
									ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.login_error));
									return;
								} catch (UnsupportedEncodingException e) {

									e.printStackTrace();
								} catch (IllegalArgumentException e) {
									ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.login_error));
									return;
								}
								LogicCenter.loginAndEnter(context, password,
										loginInfo, firstLogin, 0);

								FragmentActivity activity = getActivity();
								// The callback arrives later, and by then the user may have left;
								// this guard skips navigation in that case.
								if (null != activity && !activity.isFinishing()) {
									// Runs after loginAndEnter and reads
									// AppKernelManager.localUser at that point.
									if (redirectToProfileIfNeeded()) {
										return;
									}
									if (authorization) {
                                        activity.setResult(JumpCode.FLAG_RES_AUTHORIZATION);
                                        activity.finish();
									} else {

										// When neither the main nor the live room activity is
										// running, the main class is started. Otherwise result 106
										// goes back to the existing screen. Both paths finish this
										// activity.
										if (ActivityManagerEx
												.findActivity("cn.valratia.main.MainActivity")==null
												&& ActivityManagerEx
														.findActivity("cn.valratia.zhiboactivity.LookRoomActivity")==null) {
											Intent intent = new Intent(
													getActivity(),
													SplashScreenActivity.mainClass);
											startActivity(intent);
										} else {
											activity.setResult(106);
										}
										activity.finish();
									}
								}

							} else {
								UtilLog.info("logInfo", resultData);
								// Codes -280 and -500 get login_error1; every other failure code
								// gets login_error3.
								if ("-280".equals(resultCode)
										|| "-500".equals(resultCode)) {
									ZhiboUIUtils
											.showShortToast(MyApplication.application,
													MyApplication.application.getResources().getString(
															R.string.login_error1));
								} else {
									ZhiboUIUtils
											.showShortToast(MyApplication.application,
													MyApplication.application.getResources().getString(
															R.string.login_error3));
								}
							}
						}

						@Override
						public void onFailed(String errorMsg) {
							UtilLog.info("log", errorMsg);
							ZhiboUIUtils.dismissDialogSafely(progressDialog);
							ZhiboUIUtils
							.showShortToast(MyApplication.application,MyApplication.application.getResources().getString(
												R.string.login_error));
						}
					});
			break;

		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		HMTAgent.onResume(getContext());
		// A sign type 0 user whose stored phone is longer than one character gets it prefilled and
		// focus moves to the password field. Setting the text fires phoneWatcher as well. Any
		// other user gets the soft keyboard on an empty phone field.
		if (AppKernelManager.localUser != null
				&& AppKernelManager.localUser.getSignType() == 0
				&& AppKernelManager.localUser.getPhone() != null
				&& AppKernelManager.localUser.getPhone().length() > 1) {
			phoneEdit.setText(AppKernelManager.localUser.getPhone());
			passwordEdit.requestFocus();
		} else {
			UtilSoftInput.showSoftInput(phoneEdit);
			phoneEdit.requestFocus();
		}
	}


}
