package com.brirovio.sina.libcommon.info;

import android.content.Context;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.lidroid.xutils.http.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user's coin balance (UserSet.getCurUserAcount()). The balance is a decimal text
 * ("0" until known); it is loaded from the server and also set from room balance notices.
 */
public class UserAcountInfo {
	private static final String TAG = "UserAcountInfo";
	private static final String URL_VIRTUAL_BALANCE = "http://api.streamsite.example/userinfo/getuserinfo/virtual.html";

	private String totalVirtualRemain = "0";
	private boolean loaded;
	private boolean loading;
	/** Advanced by clear(); replies to requests started before it are dropped. */
	private int generation;
	/** Run on the main thread after the next successful load. */
	private final List<Runnable> pendingReloads = new ArrayList<Runnable>();

	public UserAcountInfo() {
	}

	/** Forgets the balance (logout, account switch); the next read loads it again. */
	public void clear() {
		totalVirtualRemain = "0";
		loaded = false;
		loading = false;
		pendingReloads.clear();
		generation++;
	}

	/** Starts loading the balance from the server. */
	public void loadUserAcount(Context context) {
		load(context, null);
	}

	/**
	 * The balance text known now. When reload is true, or nothing has been loaded yet, the balance is
	 * loaded again and onReload (if any) runs once the new value is in; the caller then reads it again.
	 */
	public String getTotalVitualRemain(Context context, Runnable onReload, boolean reload) {
		if (reload || !loaded) {
			load(context, onReload);
		}
		return totalVirtualRemain;
	}

	/** Sets the balance from a room notice (380 or an award notice) or another fresh source. */
	public void setTotalVirtualRemain(String totalVirtualRemain) {
		if (totalVirtualRemain == null || totalVirtualRemain.length() == 0) {
			return;
		}
		this.totalVirtualRemain = totalVirtualRemain;
		this.loaded = true;
	}

	private void load(Context context, Runnable onReload) {
		InfoLocalUser user = AppKernelManager.localUser;
		if (context == null || user == null) {
			return;
		}
		if (onReload != null) {
			pendingReloads.add(onReload);
		}
		if (loading) {
			return;
		}
		loading = true;
		final int requestGeneration = generation;
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id", "" + user.getAiUserId());
		params.addBodyParameter("token", user.getToken());
		params.addBodyParameter("reg_mac", ZhiboContext.getMac());
		params.addBodyParameter("logintype", "" + getLoginType(user.getSignType()));
		ZhiboContext.request(context, URL_VIRTUAL_BALANCE, params, true, new ZhiboContext.IUrlLisnter() {
			@Override
			public void onSuc(boolean ok, String body, String code) {
				if (requestGeneration != generation) {
					return;
				}
				loading = false;
				if (!ok) {
					UtilLog.error(TAG, "balance request refused: " + body);
					pendingReloads.clear();
					return;
				}
				try {
					JSONObject data = new JSONObject(body).getJSONObject("data");
					setTotalVirtualRemain(String.valueOf(data.getLong("price")));
				} catch (Exception e) {
					UtilLog.error(TAG, "balance reply unreadable: " + e);
					pendingReloads.clear();
					return;
				}
				List<Runnable> toRun = new ArrayList<Runnable>(pendingReloads);
				pendingReloads.clear();
				for (Runnable r : toRun) {
					r.run();
				}
			}

			@Override
			public void onFailed(String error) {
				if (requestGeneration != generation) {
					return;
				}
				loading = false;
				pendingReloads.clear();
				UtilLog.error(TAG, "balance request failed: " + error);
			}
		});
	}

	/** The server's login type for the local sign-in type (as the recharge page sends it). */
	private static int getLoginType(int signType) {
		switch (signType) {
		case 2:
			return 2;
		case 1:
			return 4;
		case 4:
			return 3;
		case 0:
			return 5;
		default:
			return 1;
		}
	}
}
