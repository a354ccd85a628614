/*
 * Fills the live screen's top bar: the local user's name, avatar and ID are set once at
 * construction, and two callbacks registered through the JNI callback manager then keep the viewer
 * count and the running total current. Each total updates the text, shortened to ten-thousands,
 * and also feeds FengCaiAni for the floating increase labels. registerListeners and
 * unregisterListeners must be paired, since removal is by the same listener ids.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.topmain;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.bean.EventMsgUserCount;
import com.brirovio.sina.libcommon.crs.CrsUserCount;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UrlUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.widget.MarqueeTexttureView;
import com.brirovio.sina.libcommon.widget.RoundImageView;

import org.greenrobot.eventbus.EventBus;

public class TopMainPresenter {
	private View rootView;

	private RoundImageView userHeadView;// 头像
	private TextView userCountView;// 人数
	private MarqueeTexttureView userNameView;// 昵称
	private TextView userIdView;// ID
	private TextView moneyView;// 风采数量

	private FengCaiAni fengCaiAni;

	public TopMainPresenter(View rootViewMain) {
		this.rootView = rootViewMain;
		initViews();
	}

	private void updateFengCai(String m) {
		UtilLog.info("fengcainum", m);
		// formatMoney and FengCaiAni both take the raw digit string; only the displayed text is
		// shortened.
		String sFengCaiFormat = formatMoney(m);
		fengCaiAni.addValue(m);
		moneyView.setText(sFengCaiFormat);
	}

	private String formatMoney(String s) {
		String strResult = s;
		// Values of five or more characters are shown in ten-thousands with one truncated decimal:
		// "123456" gives "12" + "." + "3" plus the wan string resource, and "19999" gives "1.9",
		// not 2.0. Shorter values are returned unchanged.
		if (s.length() > 4) {
			strResult = s.substring(0, (s.length() - 4)) + "." + s.substring((s.length() - 4), (s.length() - 3));
			strResult = strResult + rootView.getContext().getResources().getString(R.string.wan);
		}
		return strResult;
	}

	private void initViews() {
		userHeadView = (RoundImageView) rootView.findViewById(R.id.riv_userhead);
		userCountView = (TextView) rootView.findViewById(R.id.tv_userCount);
		userNameView = (MarqueeTexttureView) rootView.findViewById(R.id.mtv_username);
		userIdView = (TextView) rootView.findViewById(R.id.tv_userid);
		moneyView = (TextView) rootView.findViewById(R.id.tv_usergetmoney);

		// Reads AppKernelManager.localUser, so the local user must be loaded before this presenter
		// is built.
		loadUserInfo();

		fengCaiAni = new FengCaiAni(rootView.getContext(), rootView);
	}

	private void loadUserInfo() {
		userNameView.setText(AppKernelManager.localUser.getApszNickName());
		String url = UrlUtil.getAvatarUrl(AppKernelManager.localUser.getAiUserId(), AppKernelManager.localUser.getAusPhotoNumber());
		ImageLoader.getInstance().displayImage(url, userHeadView);
		userIdView.setText("疯播号：" + AppKernelManager.localUser.getAiUserId());
	}

	public void registerListeners() {
		// 房间人数回调
		LogicCenter.getInstance().getJniCallBackManager().putListener(5668, new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object object) {

				CrsUserCount crsUserCount = (CrsUserCount) object;
				// Counts for any anchor other than the current room are dropped, so only this
				// room's count is shown and broadcast.
				if (crsUserCount.getAnchorid() != LogicCenter.getInstance().getRoomId()) {
					return;
				}

				// The suffixed text is both shown and posted through EventBus as EventMsgUserCount
				// for other subscribers.
				String count = crsUserCount.getCount() + "人";
				userCountView.setText(count);

				// 发送人数更新事件
				EventBus.getDefault().post(new EventMsgUserCount(count));

			}
		});

		// 风采数量回调
		LogicCenter.getInstance().getJniCallBackManager().putListener(272, new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				Bundle bundle = (Bundle) obj;
				String m = bundle.getString("m");
				updateFengCai(m);
			}
		});

	}

	public void unregisterListeners() {
		LogicCenter.getInstance().getJniCallBackManager().removeListener(5668);
		LogicCenter.getInstance().getJniCallBackManager().removeListener(272);

	}
}
