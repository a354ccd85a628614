/*
 * Tracks users entering the live room and keeps the local user's flag in step with the server. One
 * registered callback receives either a full user list or one entering user, told apart by its
 * boolean. The handlers update AppKernelManager.localUser and, for entrants, post a chat notice
 * through the parent message presenter.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.user;

import android.view.View;

import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.subpresenter.gift.GiftPresenter;
import com.brirovio.sina.game.liveassistant.live.subpresenter.message.MainMsgPresnter;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class UserPresenter {

	private static final String TAG = GiftPresenter.class.getSimpleName();

	/**
	 * The parent is held weakly so this presenter does not keep it alive.
	 */
	private WeakReference<MainMsgPresnter> presenterRef;
	private View rootView;

	public UserPresenter(MainMsgPresnter parent, View rootViewMain) {
		this.presenterRef = new WeakReference<>(parent);
		rootView = rootViewMain;
	}


	private void handleUserEnter(UserLiveInRoom liveInRoom) {
		long userID = liveInRoom.getUserId();
		// 自己的信息，要更新
		if (AppKernelManager.localUser.getAiUserId() == liveInRoom.getUserId()) {
			AppKernelManager.localUser.setGad(liveInRoom.isForbit());
		} else {
			// Robot users are skipped; any other user yields an InfoMsg with type 0 and empty name
			// fields, flagged as an enter-room message and appended to the parent's chat list.
			if (!liveInRoom.isRobot()) {
				InfoMsg msg = new InfoMsg((byte) 0, liveInRoom.getUserId(), 0, "", "", GameApplication.application.getResources().getString(R.string.chat_user_enter_room));
				msg.setIsIfEnterRoom(true);
				presenterRef.get().appendMsg(msg);
			}
		}

		if (userID == LogicCenter.getInstance().getRoomId()) {
		}
	}

	private void handleUserList(UserLiveInRoom[] liveInRooms) {
		List<UserLiveInRoom> listUser = new ArrayList<>();
		listUser.addAll(Arrays.asList(liveInRooms));

		for (UserLiveInRoom user : listUser) {
			if (user.getUserId() == LogicCenter.getInstance().getRoomId()) {
				// 主播信息
				boolean isLiang = user.isLiangHao() || user.isExperiLiangHao();
			}
			// Each list entry matching the local user's id copies its isForbit value into the
			// local user.
			if (AppKernelManager.localUser.getAiUserId() == user.getUserId()) {
				AppKernelManager.localUser.setGad(user.isForbit());
			}
		}
	}


	// 在线人员回调
	public void registerListener() {
		LogicCenter.getInstance().getJniCallBackManager().putListener(253, new JNICallBackManager.IJNIListner() {
			@Override
			public void onCallback(boolean result, Object obj) {
				// result true carries a UserLiveInRoom array, false a single UserLiveInRoom; the
				// casts rely on that pairing.
				if (result) {
					UserLiveInRoom[] arrUsers = (UserLiveInRoom[]) obj;
					handleUserList(arrUsers);
				} else {
					UserLiveInRoom user = (UserLiveInRoom) obj;
					handleUserEnter(user);
				}
			}
		});
	}

	public void unregisterListener() {

		LogicCenter.getInstance().getJniCallBackManager().removeListener(253);


	}
}
