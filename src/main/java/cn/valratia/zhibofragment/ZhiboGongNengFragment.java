package cn.valratia.zhibofragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pink.live.R;

/**
 * 功能介绍 (held by ZhiboSetFragment; no row opens it yet): a text page listing what the app
 * offers, in the host ZhiboSetActivity's title bar.
 */
public class ZhiboGongNengFragment extends Fragment {
	static final String CONTENT = "1. 观看直播：首页热门、关注、最新和游戏直播，进入房间即可观看。\n"
			+ "2. 互动：聊天、弹幕、点赞和送礼物，为喜欢的主播助力。\n"
			+ "3. 充值：在\"我的\"页面进入充值，U点可用于送礼物。\n"
			+ "4. 开播：完成实名认证后即可开启自己的直播间。\n"
			+ "5. 个人资料：在设置中修改昵称、性别、年龄和签名。";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.zhibo_gongneng_frag, container, false);
		((TextView) rootView.findViewById(R.id.tv_gongneng_content)).setText(CONTENT);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView title = (TextView) getActivity().findViewById(R.id.tv_zhibo_set_title);
		title.setText("功能介绍");
		getActivity().findViewById(R.id.tv_baocun).setVisibility(View.GONE);
		getActivity().findViewById(R.id.tv_cancle).setVisibility(View.GONE);
	}
}
