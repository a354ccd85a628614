package cn.valratia.zhibofragment;

import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.valratia.cusactlayout.CusActLayout;
import cn.valratia.widget.CustomViewPager;
import cn.valratia.widget.DirectionalViewPager;
import cn.valratia.zhiboui.ViewDanmuContent;
import cn.valratia.zhiboui.ZhiboChatView;
import cn.valratia.zhiboui.ZhiboGiftDialog;

import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.util.List;

import norvitec.info.UserLiveInRoom;

/**
 * Base for room overlay windows. Subclasses supply the views and UI actions. Deal routes listener
 * registration to the callback manager held by LogicCenter.
 */
public abstract class BaseRoomFloatWnd {
	public Deal mDeal = new Deal();
	/**
	 * Each listenForN registers the listener for callback id N, so the method name and the id it
	 * passes must stay identical. The same listener may be registered under several ids.
	 */
	public class Deal {
		public void listenFor5677(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5677, listener);
		}

		public void listenFor270(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(270, listener);
		}

		public void listenFor262(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(262, listener);
		}

		public void listenFor5661(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5661, listener);
		}

		public void listenFor5589(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5589, listener);
		}

		public void listenFor380(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(380, listener);
		}

		public void listenFor5644(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5644, listener);
		}

		public void listenFor257(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(257, listener);
		}

		/**
		 * Undoes registrations made through the listenFor methods (all use putListener): every id
		 * whose listener is this one is dropped.
		 */
		public void removeListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void listenFor375(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(375, listener);
		}

		public void listenFor376(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(376, listener);
		}

		public void listenFor377(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(377, listener);
		}

		public void listenFor272(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(272, listener);
		}

		public void listenFor5662(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5662, listener);
		}

		public void listenFor5670(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5670, listener);
		}

		public void listenFor5671(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5671, listener);
		}

		public void listenFor5668(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5668, listener);
		}

		/**
		 * The callback manager keeps one map of id to listener, so each category unregister drops
		 * the listener from every id it was registered under, like removeListener.
		 */
		public void unregisterChatListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterGiftListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterUserListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterRoomListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterMicListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterAnchorListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void unregisterSystemListener(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().removeListener(listener);
		}

		public void listenFor5667(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5667, listener);
		}

		public void listenFor5669(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5669, listener);
		}

		public void listenFor5691(JNICallBackManager.IJNIListner listener) {
			LogicCenter.getInstance().getJniCallBackManager().putListener(5691, listener);
		}
	}

	public abstract void initViews();

	public abstract void showUserId(long userId);
	public abstract void showMessage(long userId, String message);

	public abstract void moveToPoint(Point point, boolean isLeft);

	public abstract void showDialog(String title, String confirmation);

	public abstract void addView(View mFloatRoot);

	public abstract void showAnchorInfo(ZhuboInfo.AnchorInfo anchorInfo);

	public abstract void updateAnchor(ZhuboInfo.AnchorInfo anchorMap);

	/**
	 * The refresh flag is passed straight to the subclass. The meaning of the list and the flag is
	 * set by each implementation.
	 */
	public abstract void updateUserList(List<UserLiveInRoom> rooms, boolean refresh);

	public abstract void addUser(UserLiveInRoom userLiveInRoom);

	public abstract void removeUser(UserLiveInRoom userLiveInRoom);


	public abstract void setLiveState(boolean isLive);



	public abstract void showUserCard(UserInfo mAnchorCard);

	public abstract void release();

	public abstract void setMuted(boolean mute);

	public abstract void onRoomData(Bundle param);

	public abstract ZhiboGiftDialog getGiftDialog();

	public abstract void showPage(int i);

	public abstract void dismissOverlay();

	/**
	 * These accessors expose the subclass's views so callers can reach them without knowing the
	 * concrete layout.
	 */
	public abstract CusActLayout getActLayout() ;

	public abstract ViewStub getViewStub();

	public abstract ImageView getImageView();

	public abstract LinearLayout getLinearLayout();

	public abstract View getContentView();

	public abstract ZhiboChatView getChatView();

	public abstract ViewDanmuContent getDanmuContent();

	public abstract DirectionalViewPager getViewPager();

	public abstract CustomViewPager getCustomViewPager();

	public abstract void hideUserList();

	public abstract void showUserList();

	public abstract void hideChat();

	public abstract View getRootView();

	public abstract void showChat();

	public abstract void hideGift();

	public abstract void showGift();
}
