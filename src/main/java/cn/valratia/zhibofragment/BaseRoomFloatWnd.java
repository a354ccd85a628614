package cn.valratia.zhibofragment;

import android.app.Activity;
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

	/** Shows the anchor's id (from the room's time message). */
	public abstract void setAnchorId(long userId);
	/** Opens the talk panel with an @-reply to the user. */
	public abstract void showTalk(long userId, String message);

	/** Places the rotate button at the video's corner, or hides it. */
	public abstract void updatePosition(Point point, boolean hide);

	/** The contribution and audience counters; empty keeps the current text. */
	public abstract void setCounts(String contribution, String audience);

	/** Shows the window over the given parent. */
	public abstract void attachTo(View parent);

	public abstract void setAnchor(ZhuboInfo.AnchorInfo anchorInfo);

	/**
	 * The refresh flag is passed straight to the subclass. The meaning of the list and the flag is
	 * set by each implementation.
	 */
	public abstract void addUsers(List<UserLiveInRoom> rooms, boolean refresh);

	public abstract void addUser(UserLiveInRoom userLiveInRoom);

	public abstract void removeUser(UserLiveInRoom userLiveInRoom);


	/** Enables swiping to the neighbour anchors that exist. */
	public abstract void refreshScrollView(boolean isLive);



	public abstract void showUserInfo(UserInfo mAnchorCard);

	public abstract void release();

	public abstract void setMuted(boolean mute);

	/** A level or experience change (271 bundle). */
	public abstract void onLevelExpChange(Bundle bundle);

	public abstract ZhiboGiftDialog getGiftDialog();

	public abstract void showPage(int i);

	/** Per-anchor family and duobao setup after a room switch. */
	public abstract void onRoomSwitched();

	public abstract void switchAnchor(ZhuboInfo.AnchorInfo anchorInfo);

	public abstract void resume();

	/** Pauses the effects while the activity is paused or rotating. */
	public abstract void pauseEffects();

	public abstract void stopTimers();

	public abstract void destroy();

	public abstract View getLoadingView();

	public abstract void setGameState(int state);

	public abstract void setVideoMode(int mode, boolean portGameLive);

	public abstract void updateGameLive(boolean live);

	/** The big and No1 gift playback of a window. */
	public interface BigGiftWrap {
		View getView();

		void detach(Activity activity);
	}

	public abstract BigGiftWrap getBigGiftWrap();

	/** The activity panel also runs the in-room games. */
	public CusActLayout getGameLayout() {
		return getActLayout();
	}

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

	/** Shows the user row and restarts the gift effects for the current room. */
	public abstract void resetViews();

	public abstract View getRootView();

}
