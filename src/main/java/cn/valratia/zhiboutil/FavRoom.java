/*
 * Sends two requests for the local user's favorite rooms: loading one page of collected rooms, 20
 * per page, and collecting a room by hall_id. Both send the user id and token from
 * AppKernelManager and the MAC from ZhiboContext, then hand results back through callbacks.
 * Request failures are only logged or ignored.
 */
package cn.valratia.zhiboutil;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class FavRoom {
	
	/**
	 * In this class, bResult is the request's success flag, nStatus is the response's code field,
	 * and event is always 0.
	 */
	public interface ICallBack {
		void onResult(boolean bResult, int nStatus, int event);
	}
	
	/**
	 * page is sent unchanged. callback gets the raw response string only when bRet is true; a
	 * false bRet or a failure produces no callback, so callers must not wait on one.
	 */
	public static void loadCollectedRooms( final Context context, final int page, final ZhiboContext.ICallBack callback ) {
		RequestParams params = new RequestParams();

		params.addBodyParameter("user_id", "" + AppKernelManager.localUser.getAiUserId() );
		params.addBodyParameter("token", AppKernelManager.localUser.getToken());
		params.addBodyParameter("reg_mac", ZhiboContext.getMac());
		params.addBodyParameter("page", "" +  page );
		params.addBodyParameter("perpage", "20");

		ZhiboContext.request( context, "https://api.example/userinfo/collecthall/list.html", params, true, new ZhiboContext.ISUrlLisnter() {
			@Override
			public void onSuc(boolean bRet, String result, String code) {	
				if (bRet && callback != null)
					callback.OnCallback(result);
			}
			
			@Override
			public void onFailed(String message) {
			}
		} );
	}

	public static void collectRoom(final Context context, long hall_id, final ICallBack callBack) {

		RequestParams params = new RequestParams();

		params.addBodyParameter("user_id", "" + AppKernelManager.localUser.getAiUserId());
		params.addBodyParameter("hall_id", "" + hall_id);
		params.addBodyParameter("token", AppKernelManager.localUser.getToken());
		params.addBodyParameter("reg_mac", ZhiboContext.getMac());

		UtilLog.info("FavRoom", "hall_id: " + hall_id);
		
		ZhiboContext.request(context, "https://api.example/userinfo/collecthall/collect.html", params, true, new ZhiboContext.ISUrlLisnter() {
			@Override
			public void onSuc(boolean bRet, String result, String code) {
				UtilLog.info("FavRoom suc: ", "https://api.example/userinfo/collecthall/collect.html" + result);

				// The response must be JSON with an integer "code". If parsing fails, the
				// exception is printed and callBack is never invoked. callBack must be non-null
				// here, because unlike loadCollectedRooms there is no null check.
				if (bRet) {
					try {
						JSONObject result_json = new JSONObject(result);

						if (result_json != null) {
							int    nCode = result_json.getInt("code");
							callBack.onResult(true, nCode, 0);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					callBack.onResult(false, 0, 0);
				}
			}

			@Override
			public void onFailed(String message) {
				UtilLog.info("FavRoom fail: https://api.example/userinfo/collecthall/collect.html", message);
			}
		});

	}
}
