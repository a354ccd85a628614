/*
 * Collects a name and ID-card number, asks the server for a verification business number, and
 * hands it to the ZMCertification SDK. submitCertification checks that both fields are non-empty
 * and encrypts each with UtilSina.encrypt. It sends them in a GET request with the local user's
 * id, token and MAC, then parses the JSON reply into ZMinfo. Code "100" starts the SDK flow with
 * biz_no, and other codes show toasts. The SDK reports through onFinish, which refreshes the
 * settings main fragment, finishes the activity on a pass and unregisters the listener, as
 * onDestroy also does.
 */
package cn.valratia.zhiboshimingrz;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhibofragment.ZhiboSetMainFragment;
import cn.valratia.zhiboutil.RedPacketUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilSina;
import com.brirovio.sina.libcommon.zhiboentity.ZMinfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.zmxy.ZMCertification;
import com.zmxy.ZMCertificationListener;

import java.net.URLEncoder;

/**
 * 身份证芝麻认证
 *
 */
public class RZContentFragment extends Fragment implements View.OnClickListener,
		ZMCertificationListener {

	private View rootView;

	private Button submitButton;

	private EditText nameEdit, cardEdit;

	/**
	 * Obtained from the SDK's getInstance. This fragment registers itself as listener only when a
	 * flow starts and clears it in onFinish and onDestroy.
	 */
	private ZMCertification certification;

	/**
	 * Created in onCreateView along with gson; submitCertification is reached only through the
	 * submit button in that view.
	 */
	private HttpUtils httpUtils;

	private Gson gson;

	private void bindViews() {
		submitButton = (Button) rootView.findViewById(R.id.btn_tijiao);
		nameEdit = (EditText) rootView.findViewById(R.id.et_rz_name);
		cardEdit = (EditText) rootView.findViewById(R.id.et_rz_card);
		certification = ZMCertification.getInstance();
		submitButton.setOnClickListener(this);
	}

	/**
	 * 提交认证
	 */
	private void submitCertification() {
		String name = nameEdit.getText().toString();// 姓名
		String card = cardEdit.getText().toString();// 身份证
		// An empty name shows the "enter real name" toast, and an empty card shows the "enter
		// correct ID" toast. Beyond being non-empty, the card number is checked only by the
		// server, which answers -101.
		if(!"".equals(name) && name != null){
			if(!"".equals(card) && card != null){
				try {
					// The name is URL-encoded before encryption and again after; the card is
					// encrypted as typed and URL-encoded after.
					String sign_name = URLEncoder.encode(UtilSina.encrypt(MyApplication.application, URLEncoder.encode(name)));
					String sign_cardid = URLEncoder.encode(UtilSina.encrypt(MyApplication.application, card));
					// The placeholders are filled in order: user id, token, MAC, encrypted name
					// and encrypted card.
					String url = "https://api.example/userinfo/zmop/enter.html?"+"user_id=%s&token=%s&reg_mac=%s&name=%s&cardid=%s";
					url = String.format(url, AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getToken(),
							ZhiboContext.getMac(), sign_name,sign_cardid);
					UtilLog.info("zm", sign_name);
					UtilLog.info("zm", sign_cardid);
					httpUtils.send(HttpRequest.HttpMethod.GET,
							url, null, new RequestCallBack<String>() {

								@Override
								public void onFailure(HttpException error, String msg) {

									UtilLog.info("zm",msg);

								}

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {

									UtilLog.info("zm",responseInfo.result);

									try {
										ZMinfo info = gson.fromJson(
												responseInfo.result, ZMinfo.class);
										// "100" carries a biz_no for the SDK; "-101" means an
										// invalid ID number; "-103" means already verified; any
										// other code logs code and message and shows a generic
										// failure.
										if ("100".equals(info.code)) {
											startCertification(info.biz_no);
										} else if("-101".equals(info.code)) { 
											RedPacketUtil.showToast("身份证号码不合法", getActivity());
										} else  if("-103".equals(info.code)) { 
											RedPacketUtil.showToast("您已经认证通过了，无需重复验证", getActivity());
										} else  {
											UtilLog.info("zm",info.code+info.error_message);
											RedPacketUtil.showToast("验证失败", getActivity());
										}
									} catch (Exception e) {
										e.printStackTrace();
										RedPacketUtil.showToast("验证失败", getActivity());
									}
								}
							});
				} catch (Exception e) {
                    // An error while building the request is printed and no request is sent.
                    e.printStackTrace();
				}
			}else{
				RedPacketUtil.showToast("请输入正确身份证号码", getActivity());
			}
		}else{
			RedPacketUtil.showToast("请输入真实姓名", getActivity());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		certification.setZMCertificationListener(null); 
	}
	
	/**
	 * 开始芝麻认证
	 * 
	 * @param bizNo
	 *            芝麻信用标识
	 */
	private void startCertification(String bizNo) {
		// Registered before the flow starts so the result reaches onFinish.
		certification.setZMCertificationListener(this);
		// Passes the host activity, the server-issued biz number, the merchant id and a null extra
		// argument.
		certification.startCertification(getActivity(), bizNo, "YOUR_MERCHANT_ID", null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.rz_content_frag, container, false);
		httpUtils = new HttpUtils();
		gson = new Gson();
		bindViews();
		return rootView;
	}

	@Override
	public void onFinish(boolean cancel, boolean isPassed, int error) { 
		// The refresh runs on every outcome, including a user cancel.
		ZhiboSetMainFragment.refresh();
		if (cancel) {// 在sdk验证过程中是否被用户强制退出
			UtilLog.info("zima", "cancel : 芝麻验证失败，原因是：" + error);
		} else { 
			if(isPassed){
				UtilLog.info("zima", "complete : 芝麻验证成功，原因是：" + error);
				// Only a passing result closes the activity; a cancel or failure leaves the form
				// open to try again.
				getActivity().finish();
			}else{
				UtilLog.info("zima", "complete : 芝麻验证失败，原因是：" + error);
			}
		}
		certification.setZMCertificationListener(null); 
		Log.w("ceshi", "onFinish+++ isPassed = " + isPassed + ", error = " + error);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tijiao:
			submitCertification();
			break;

		default:
			break;
		}
	}

}
