package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.valratia.zhiboadapter.ListGameCoin2UAdapter;

import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.pink.live.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兑换 (ChongMainFragment tag "G2U", arg roomid): game coins to U points. Rows pair
 * gameCoinAmounts[i] with the U points it gives (one per ZhiboChongGameFragment.COINS_PER_U
 * coins). The code holds no game-coin balance or exchange endpoint, so a row only says that the
 * exchange is not open.
 */
public class ZhiboGameCoin2UPointFragment extends Fragment {
	public static final String[] gameCoinAmounts = { "100", "1000", "5000", "10000", "50000" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zhibo_game_exchange_frag, container, false);
		TextView balanceView = (TextView) rootView.findViewById(R.id.tv_exchange_balance);
		balanceView.setText("游戏币兑换U点");
		ListView listView = (ListView) rootView.findViewById(R.id.lv_exchange);
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		for (String amount : gameCoinAmounts) {
			Map<String, Object> map = new HashMap<String, Object>(1);
			map.put(amount, Integer.parseInt(amount) / ZhiboChongGameFragment.COINS_PER_U);
			items.add(map);
		}
		listView.setAdapter(new ListGameCoin2UAdapter(getActivity(), items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ZhiboUIUtils.showShortToast(getActivity(), "游戏币兑换暂未开放");
			}
		});
		return rootView;
	}
}
