package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.util.UtilNet;
import cn.valratia.zhiboadapter.ListU2GameCoinAdapter;

import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.pink.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兑换 (ChongMainFragment tag "G"): U points to game coins. Rows pair uPointAmounts[i] with the
 * game coins it buys (COINS_PER_U each); the U-point balance is shown on top. The code holds no
 * exchange endpoint, so a row only says that the exchange is not open.
 */
public class ZhiboChongGameFragment extends Fragment {
	public static final String[] uPointAmounts = { "10", "100", "500", "1000", "5000" };
	static final int COINS_PER_U = 10;

	private TextView balanceView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zhibo_game_exchange_frag, container, false);
		balanceView = (TextView) rootView.findViewById(R.id.tv_exchange_balance);
		ListView listView = (ListView) rootView.findViewById(R.id.lv_exchange);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String amount : uPointAmounts) {
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put(amount, Integer.parseInt(amount) * COINS_PER_U);
			items.add(map);
		}
		listView.setAdapter(new ListU2GameCoinAdapter(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZhiboUIUtils.showShortToast(getActivity(), "游戏币兑换暂未开放");
			}
		});
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showBalance(true);
	}

	void showBalance(boolean reload) {
		if (getActivity() == null || !UtilNet.isNetworkAvailable(getActivity())) {
			return;
		}
		String remain = UserSet.instatnce().getCurUserAcount().getTotalVitualRemain(getActivity(), new Runnable() {
			@Override
			public void run() {
				showBalance(false);
			}
		}, reload);
		balanceView.setText("U点余额：" + remain);
	}
}
