package cn.valratia.zhiboactivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.valratia.activity.custom.FragmentActivityEx;
import cn.valratia.util.UtilNet;

import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.statusBar.ImmerseStatusBar;
import com.pink.live.R;

import org.json.JSONArray;

/**
 * 提现 (from ZhiboMeFragment's zhibo_rl_ti): shows the U-point balance and, as the code holds no
 * withdrawal endpoint, the customer-service WeChat ids (UtilSwitch.getCustomerServiceInfo) that
 * handle withdrawals.
 */
public class ZhiboExchangeActivity extends FragmentActivityEx implements View.OnClickListener {
	private TextView remainText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImmerseStatusBar.setStatusBarColor(this, R.color.title);
		setContentView(R.layout.zhibo_activity_exchange);
		((TextView) findViewById(R.id.tv_exchange_title)).setText("提现");
		findViewById(R.id.iv_exchange_back).setOnClickListener(this);
		remainText = (TextView) findViewById(R.id.tv_exchange_remain);
		((TextView) findViewById(R.id.tv_exchange_service)).setText(serviceText());
	}

	@Override
	protected void onResume() {
		super.onResume();
		showRemain(true);
	}

	void showRemain(boolean reload) {
		if (!UtilNet.isNetworkAvailable(this)) {
			return;
		}
		String remain = UserSet.instatnce().getCurUserAcount().getTotalVitualRemain(this, new Runnable() {
			@Override
			public void run() {
				showRemain(false);
			}
		}, reload);
		remainText.setText("U点余额：" + remain);
	}

	static String serviceText() {
		StringBuilder text = new StringBuilder("提现请联系客服微信：");
		try {
			JSONArray array = new JSONArray(UtilSwitch.getInstance().getCustomerServiceInfo());
			for (int i = 0; i < array.length(); i++) {
				text.append(i == 0 ? "" : "、").append(array.getJSONObject(i).optString("wechat"));
			}
		} catch (Exception e) {
			text.append("暂无");
		}
		return text.toString();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_exchange_back) {
			finish();
		}
	}
}
