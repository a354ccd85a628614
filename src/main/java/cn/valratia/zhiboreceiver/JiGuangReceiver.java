/*
 * Handles JPush broadcasts: it logs registration, custom message, rich push and connection events,
 * and acts on notifications whose extra JSON carries an anchor_id. When a notification arrives,
 * requestAnchorStatus(id, false) asks the server for the anchor's status and caches the reply in
 * the static notifyList with the reply time, while fetchUserAndNotify looks up the anchor's
 * nickname for that entry. When the notification is opened, a cached entry under 30 seconds old
 * that has anchor info opens LookRoomActivity directly; otherwise the status is requested again
 * with openRoom true. If the app is in the background, its task is brought to front first.
 */
package cn.valratia.zhiboreceiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.valratia.activity.SplashScreenActivity;
import cn.valratia.activity.custom.MyApplication;
import cn.valratia.main.MainActivity;
import cn.valratia.zhiboactivity.LookRoomActivity;
import cn.valratia.zhiboactivity.PlayRoomActivity;
import cn.valratia.zhiboui.JiGuangNoMsgDialog;
import cn.valratia.zhiboui.ProgressDialog;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.google.gson.Gson;
import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ActivityManagerEx;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.AnchorListInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.ZhuboInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGuangReceiver extends BroadcastReceiver {

	/**
	 * Replaced on every onReceive; bringToFrontAndHandle reads it for the activity manager and the
	 * package name.
	 */
	Context context;
	Gson gson;

	String nickName = "";
    /**
     * Set only when a successful reply is parsed, and stored as the receive time of the entry that
     * reply creates.
     */
    long lastRequestTime = 0;
	/**
	 * Static, so entries outlive this receiver instance. Each received notification appends one,
	 * duplicates included; entries are removed only when a notification is opened.
	 */
	static List<AnchorInfNotify> notifyList = new ArrayList<>();

	/**
	 * One cached notification. anchorInfo is null when the server returned ret other than 1 or the
	 * anchor is forbidden to show, and a null value makes the open path request the status again.
	 */
	public static class AnchorInfNotify {
		ZhuboInfo.AnchorInfo anchorInfo;
		String notifyText;
		long anchorId;
		long receiveTime = 0;

		public AnchorInfNotify(ZhuboInfo.AnchorInfo anchorInfo, String notifyText, long anchorId, long receiveTime) {
			this.anchorInfo = anchorInfo;
			this.notifyText = notifyText;
			this.anchorId = anchorId;
			this.receiveTime = receiveTime;
		}

		public ZhuboInfo.AnchorInfo getAnchorInfo() {
			return anchorInfo;
		}

		public void setNotifyText(String notifyText) {
			this.notifyText = notifyText;
		}

		public long getAnchorId() {
			return anchorId;
		}

		public long getReceiveTime() {
			return receiveTime;
		}
	}

	/**
	 * Set by fetchUserAndNotify to the top activity and used as the host of the no-message dialog.
	 */
	Activity currentActivity;

	private void showNoMsgDialog() {
		// A null user reply sets nickName to " ", which is not empty, so the dialog still shows,
		// with a blank name.
		if (nickName == null || nickName.isEmpty()) return;
		new JiGuangNoMsgDialog(currentActivity, R.style.MyDialog2, nickName).showDialog();
	}

	/**
	 * Opens the room from whichever activity is on top; if that activity is not found, nothing
	 * starts. It also records that activity in roomContext, which requestAnchorStatus then prefers
	 * when it has to start the splash screen.
	 */
	private void openRoom(ZhuboInfo.AnchorInfo anchorInfo) {
		Activity topActivity = null;
		String currentActivityName = ZhiboCustomUtil.getTopActivityName(MyApplication.application.getApplicationContext());
		UtilLog.info("current activity is ", currentActivityName);
		topActivity = ActivityManagerEx.findActivity(currentActivityName);
		if (topActivity != null) {
			roomContext = topActivity;
			Intent intent = new Intent(roomContext, LookRoomActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle bundle = new Bundle();
			bundle.putSerializable("roominfo", anchorInfo);
			bundle.putInt("src", 3);
			intent.putExtras(bundle);
			roomContext.startActivity(intent);
		}
	}

	Context roomContext;

	/**
	 * Runs only while a local user is logged in. With noPushOnly true (the open path after ret
	 * other than 1) it shows the no-message dialog; with false it writes the nickname into the
	 * matching cached entry, but only if the status reply has already added that entry, since both
	 * requests run asynchronously.
	 */
	private void fetchUserAndNotify(final String anchorId, final boolean noPushOnly) {
		String currentActivityName = ZhiboCustomUtil.getTopActivityName(MyApplication.application.getApplicationContext());
		UtilLog.info("current activity is ", currentActivityName);

		currentActivity = ActivityManagerEx.findActivity(currentActivityName);
		if (AppKernelManager.localUser != null) {
			gson = new Gson();
			UserSet.instatnce().getUserInfo(MyApplication.application.getApplicationContext(), anchorId, false, new UserSet.IUserlisnter() {

				@Override
				public void onSuc(UserInfo userinfo) {

					try {
						if (userinfo != null) {
							nickName = userinfo.data.nick_nm;
						} else {
							nickName = " ";
						}
					} catch (Exception e) {
						UtilLog.error("URL_data_error", e.getMessage());
					}

					if (noPushOnly) {
						showNoMsgDialog();
					} else {
						// An anchorId left empty by a failed JSON parse returns here, before
						// Long.valueOf, which throws NumberFormatException on "".
						if (anchorId == null || "".equals(anchorId)) return;
						AnchorInfNotify anchorInfNotify = findNotifyById(Long.valueOf(anchorId));
						if (anchorInfNotify != null) {
							anchorInfNotify.setNotifyText(nickName);
						}
					}
				}

				@Override
				public void onStateError(String mess) {
				}
			});
		}
	}

	/**
	 * Returns the first entry with that id; later duplicates for the same anchor stay in the list.
	 */
	AnchorInfNotify findNotifyById(long anchorId) {
		for (AnchorInfNotify anchorInfNotify : notifyList) {
			if (anchorInfNotify.getAnchorId() == anchorId) {
				return anchorInfNotify;
			}
		}
		return null;
	}

	/**
	 * A time of 0 counts as expired; otherwise an entry received at t is still fresh at t+30000 ms
	 * and expired at t+30001 ms.
	 */
	private boolean isNotifyExpired(long receiveTime) {
		if (receiveTime == 0) return true;
		return System.currentTimeMillis() - receiveTime > 30 * 1000;
	}

	private void requestAnchorStatus(final String anchorId, final boolean openRoom) {
		Activity currentActivity;
		String currentActivityName = ZhiboCustomUtil.getTopActivityName(MyApplication.application.getApplicationContext());
		UtilLog.info("current activity is ", currentActivityName);

		currentActivity = ActivityManagerEx.findActivity(currentActivityName);

		// No request is made while the user is in PlayRoomActivity.
		if (currentActivity instanceof PlayRoomActivity) return;

		// 1 means logged in. It drops to 0 when the local user's AI user id is 0 or reading it
		// throws; with no local user it stays 1.
		int mLogState = 1;
		try {
			if (AppKernelManager.localUser != null && AppKernelManager.localUser.getAiUserId() == 0) {
				mLogState = 0;

			}

		} catch (Exception e) {
			mLogState = 0;
			e.printStackTrace();
		}
		ProgressDialog dialog = null;
		if (openRoom) {
			if (mLogState == 0) {
				// Tries roomContext first, then the top activity, then the application context; a
				// non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
				Context startContext = roomContext != null ? roomContext : currentActivity;
				if (startContext == null) startContext = MyApplication.application.getApplicationContext();
				Intent changeIntent = new Intent(startContext, SplashScreenActivity.class);
				changeIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(startContext instanceof Activity)) changeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startContext.startActivity(changeIntent);
				return;
			}

			// A dialog is created only when openRoom is true; otherwise loadingDialog is null,
			// which is why each dismiss call is guarded by openRoom.
			dialog = new ProgressDialog(currentActivity, R.style.MyDialog2);
			dialog.show();
		}
		final ProgressDialog loadingDialog = dialog;

		RequestParams params = new RequestParams();
		String url = String.format("http://api.example:2080/cgi-bin/anchor_stype.fcgi?anchorid=%s", anchorId);
		ZhiboContext.request(MyApplication.application.getApplicationContext(), url, params, false, new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onSuc(boolean sussess, String data, String code) {
				UtilLog.info("getAnchorStype suc", data);

				if (openRoom) {
					loadingDialog.dismiss();
				}

				try {
					ZhuboInfo.AnchorInfo anchorInfoTmp = null;
					if (sussess) {
						JSONObject jsonAls = new JSONObject(data);
						int ret = jsonAls.getInt("ret");
                        lastRequestTime = System.currentTimeMillis();

						// ret 1 carries anchor info; a forbidden anchor leaves anchorInfoTmp null.
						// Any other ret fetches the user, with noPushOnly equal to openRoom, so
						// the open path shows the no-message dialog.
						if (ret == 1) {
							ZhuboInfo.AnchorInfo anchorInfo = AnchorListInfo.paresAnchor(jsonAls.getJSONObject("info"));
							if (!AnchorListInfo.getInstance().isFobbitToShow(anchorInfo.id)) {
								anchorInfoTmp = anchorInfo;
								if (openRoom) {
									openRoom(anchorInfo);
								}
							}
						} else {
							fetchUserAndNotify(anchorId, openRoom);
						}
						// Only the arrival path caches an entry, even one with null info; a
						// JSONException before this point caches nothing.
						if (!openRoom && anchorId != null && !"".equals(anchorId)) {
							notifyList.add(new AnchorInfNotify(anchorInfoTmp, "", Long.valueOf(anchorId), lastRequestTime));
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String mess) {
				UtilLog.info("getAnchorStype fail", mess);
				if (openRoom) {
					loadingDialog.dismiss();
				}

			}
		});
	}

	/**
	 * Scans up to 100 running tasks and moves the first one whose top activity is in this package
	 * to the front, then waits 20 ms before running the same open logic as the foreground path. If
	 * no such task is found, it starts MainActivity in a new task and leaves the room unhandled.
	 */
	public void bringToFrontAndHandle(final String anchorId) {

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(100);

		//bring to front the required task
		for (ActivityManager.RunningTaskInfo runningTaskInfo : recentTasks) {
			if (runningTaskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
				activityManager.moveTaskToFront(runningTaskInfo.id, 0);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (anchorId == null || "".equals(anchorId)) return;

						AnchorInfNotify anchorInfNotify = findNotifyById(Long.valueOf(anchorId));
						if (anchorInfNotify != null) {
							// In this path too the entry is removed from notifyList once used.
							if (!isNotifyExpired(anchorInfNotify.getReceiveTime()) && anchorInfNotify.getAnchorInfo() != null)
								openRoom(anchorInfNotify.getAnchorInfo());
							else
								requestAnchorStatus(anchorId, true);
							// The entry is removed whether the room opened directly or a new
							// request was made.
							notifyList.remove(anchorInfNotify);
						} else {
							requestAnchorStatus(anchorId, true);
						}
					}
				}, 20);
				return;
			}
		}


		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stored so that bringToFrontAndHandle can use this broadcast's context later.
		this.context = context;
		Bundle bundle = intent.getExtras();
		String anchorId = "";
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d("JPush", "[JiGuangReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d("JPush", "[JiGuangReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
			UtilLog.info("jiguang", "收到了自定义消息@@消息extra是:" + extra);

			try {
				JSONObject jsonObject = new JSONObject(extra);
				// If extra is not JSON or lacks anchor_id, anchorId stays "".
				anchorId = jsonObject.getString("anchor_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The two calls run independently; the nickname reaches the entry only if the status
			// reply has cached it first.
			requestAnchorStatus(anchorId, false);
			fetchUserAndNotify(anchorId, false);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);

			UtilLog.info("jiguang", "收到了自定义消息@@消息extra是:" + extra);
			try {
				JSONObject jsonObject = new JSONObject(extra);
				anchorId = jsonObject.getString("anchor_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A background app first has its task brought to front; a foreground app is handled in
			// place below.
			if (ZhiboCustomUtil.isAppInBackground(MyApplication.application.getApplicationContext())) {
				bringToFrontAndHandle(anchorId);
			} else {
				if (anchorId == null || "".equals(anchorId)) return;

				AnchorInfNotify anchorInfNotify = findNotifyById(Long.valueOf(anchorId));
				if (anchorInfNotify != null) {
					if (!isNotifyExpired(anchorInfNotify.getReceiveTime()) && anchorInfNotify.getAnchorInfo() != null)
						openRoom(anchorInfNotify.getAnchorInfo());
					else {
						requestAnchorStatus(anchorId, true);
					}
					//去掉只是提示的那条消息
					notifyList.remove(anchorInfNotify);
				} else {
					requestAnchorStatus(anchorId, true);
				}
			}

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d("JPush", "[JiGuangReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w("JPush", "[JiGuangReceiver]" + intent.getAction() + " connected state change to " + connected);
		} else {
			Log.d("JPush", "[JiGuangReceiver] Unhandled intent - " + intent.getAction());
		}
	}

}
