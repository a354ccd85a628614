/*
 * Signs a user in by id and password in two network steps. Tapping login checks both fields, then
 * fetches a server time from the time endpoint, and doShowLogin prefixes the password with that
 * time, encrypts it with UtilSina.encrypt and posts it with channel, device and version
 * parameters. A successful reply is parsed with Gson into ShowLoginInfo, its nickname and intro
 * are URL-decoded, and the result goes to LogicCenter.loginAndEnter. The "AUTHORIZATION" extra
 * decides the exit: either return JumpCode.FLAG_RES_AUTHORIZATION to the caller, or start
 * MainActivity. Every failure ends in a toast, and server codes choose among three messages.
 */
package cn.valratia.zhiboactivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.TalneViaTrackUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilManager;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Description:直播
 */
public class ZhiboShowActivity extends ActivityEx implements View.OnClickListener {
    private static final String TAG = ZhiboShowActivity.class.getSimpleName();
    private Context context;
    private Button loginButton;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ShowLoginInfo loginInfo;
    private String userId;
    private String password;
	private LiveProgressDialog progressDialog;
	/**
	 * Set from the login reply's state field and passed on to loginAndEnter.
	 */
	boolean isActiveUser;
	/**
	 * True when the caller asked for an authorization result instead of entering the main screen;
	 * it defaults to false.
	 */
	private boolean authorized;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmerseStatusBar.setStatusBarColor(this, R.color.title);
        setContentView(R.layout.zhibo_show_log);
		progressDialog = new LiveProgressDialog(this);
		Intent intent=getIntent();
		if(intent!=null){
			authorized=intent.getBooleanExtra("AUTHORIZATION",false);
		}
		initViews();
    }

    private void initViews() {
        context = this;
        usernameEdit = (EditText) findViewById(R.id.zhibo_login_edt_username);
        passwordEdit = (EditText) findViewById(R.id.zhibo_login_edt_password);
        loginButton = (Button) findViewById(R.id.zhibo_login_btn_login);
        loginButton.setOnClickListener(this);
		findViewById(R.id.iv_zhibo_back).setOnClickListener(this);
    }

    /**
     * Relies on onClick having stored userId and password, and on serverTime coming from the time
     * endpoint.
     */
    public void doShowLogin(String serverTime) {
        // The dialog shown here is dismissed first in both callbacks, so it closes on success, on
        // a server error and on a network failure.
        ZhiboUIUtils.showDialogSafely(progressDialog);
        // With serverTime "123" and password "abc", the string encrypted is "123abc", so the value
        // sent changes with every server time.
        String pwd = serverTime + password;
        String md5Pwd = UtilSina.encrypt(MyApplication.application, pwd);
        String qid = UtilManager.getInstance().getPhone(this).getChannelId();

        RequestParams loginParams = new RequestParams();
        loginParams.addBodyParameter("user_id", userId);
        loginParams.addBodyParameter("pwd", md5Pwd);
        loginParams.addBodyParameter("qid", qid);
        loginParams.addBodyParameter("sqid", UtilManager.getInstance().getPhone(this).getValue("sqid"));
        loginParams.addBodyParameter("reg_mac", ZhiboContext.getMac());
        loginParams.addBodyParameter("version", ZhiboContext.getVersion(context));
		loginParams.addBodyParameter("p_id", Constant.PID +"");
        // the password and its encoded form are kept out of the log
        UtilLog.info("login", "params" + " = " + "user_id" + "=" + userId
                + "&" + "qid" + "=" + qid
                + "&" + "sqid" + "=" + UtilManager.getInstance().getPhone(ZhiboShowActivity.this).getValue("sqid")
                + "&" + "reg_mac" + "=" + ZhiboContext.getMac()
                + "&" + "version" + "=" + ZhiboContext.getVersion(context)
                +"&" + "p_id" + "=" + Constant.PID );
        ZhiboContext.request(context, "http://api.live.example/userinfo/loginshow/login.html",
                loginParams, true, new ZhiboContext.IUrlLisnter() {
                    @Override
                    public void onFailed(String error) {
                        ZhiboUIUtils.dismissDialogSafely(progressDialog);
                        ZhiboUIUtils.showShortToast(
                                MyApplication.application,
                                getResources().getString(R.string.login_error));
                        UtilLog.info("showlog", error);
                    }
                    @Override
                    public void onSuc(boolean ok, String result, String code) {
                        ZhiboUIUtils.dismissDialogSafely(progressDialog);
                        // ok true is the only path that parses the reply and logs in; any other
                        // result only selects an error toast.
                        if (ok) {
                            UtilLog.info("login", result);
                            Gson gson = new Gson();
                            try {
                                loginInfo = gson.fromJson(result, ShowLoginInfo.class);
								// The tracking call uses the user_id from the parsed reply, so it
								// runs only after Gson has filled loginInfo.
								TalneViaTrackUtils.getInstance(ZhiboShowActivity.this).sendFirstLoginTrack(MyApplication.application, loginInfo.data.info.user_id);
								// Comparing from the literal side gives false for a null state as
								// well as for any value other than "1".
								isActiveUser = "1".equals(loginInfo.data.info.state);
                                // URLDecoder turns escapes such as "a%20b" into "a b" and "+" into
                                // a space, and a malformed escape throws the
                                // IllegalArgumentException caught below.
                                loginInfo.data.info.nick_nm = URLDecoder.decode(loginInfo.data.info.nick_nm, "utf8");
                                loginInfo.data.info.user_intro = URLDecoder.decode(loginInfo.data.info.user_intro, "utf8");
                            }catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                                ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                return;
                            } catch (IllegalArgumentException e) {
                                ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                return;
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", String.valueOf(e.getMessage()));
                                ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                return;
                            }
							LogicCenter.loginAndEnter(context, password, loginInfo,isActiveUser, 1);
							// In the authorized flow the result code tells the caller that login
							// finished. In the other flow MainActivity is started without
							// finishing this screen, so it stays on the back stack.
							if(authorized){
								setResult(JumpCode.FLAG_RES_AUTHORIZATION);
								finish();
							}else{
								Intent intent=new Intent(ZhiboShowActivity.this,MainActivity.class);
								startActivity(intent);
							}

                        } else {
                            // Codes -280, -500 and -2 share login_error1, -1000 maps to
                            // login_error2, and every other code, null included, falls through to
                            // login_error3.
                            if (("-280").equals(code) ||
                                    ("-500").equals(code) ||
                                    ("-2").equals(code))
                                ZhiboUIUtils.showShortToast(
                                        MyApplication.application,
                                        getResources().getString(R.string.login_error1));
                            else if (("-1000").equals(code)) {
                                ZhiboUIUtils.showShortToast(
                                        MyApplication.application,
                                        getResources().getString(R.string.login_error2));
                            }else {
                                ZhiboUIUtils.showShortToast(
                                        MyApplication.application,
                                        getResources().getString(R.string.login_error3));
                            }
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zhibo_login_btn_login:
                userId = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                // Only empty fields are rejected, so a field holding just spaces passes this
                // check.
                if (userId.length() == 0) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.username));
                } else if (password.length() == 0) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.pwd));
                } else {
                    // The server time is fetched again on every tap, so each login attempt
                    // encrypts against a fresh time value.
                    ZhiboContext.request(context, "http://api.live.example/userinfo/loginauto/time.html", null, false,
                            new ZhiboContext.IUrlLisnter() {
                                @Override
                                public void onSuc(boolean ok, String result, String code) {
                                    UtilLog.info(TAG, result);
                                    try {
                                        JSONObject jsonObject = new JSONObject(result);
                                        // Only code 1 continues. A missing "code", "data" or
                                        // "time" key throws JSONException, which falls into the
                                        // same error toast.
                                        int retCode = jsonObject.getInt("code");
                                        if (retCode == 1) {
                                            JSONObject data = jsonObject.getJSONObject("data");
                                            String time = data.getString("time");
                                            doShowLogin(time);
                                        } else {
                                            ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                    }
                                }
                                @Override
                                public void onFailed(String error) {
                                    UtilLog.info(TAG, error);
                                    ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.login_error));
                                }
                            });

                }
                break;
			// Finishing without setResult leaves the caller with RESULT_CANCELED, so an
			// authorization request ends as cancelled.
			case R.id.iv_zhibo_back:
				finish();
				break;
        }
    }
}
