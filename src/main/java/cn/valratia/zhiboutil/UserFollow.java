/*
 * Static helpers for follow-related server calls: checking whether the local user follows someone,
 * fetching follow and fan counts, following or unfollowing, reporting a user, and sending a follow
 * chat message. The query helpers build a URL carrying the local user's id, device MAC and token,
 * then send it through ZhiboContext.request. They pass parsed fields to the callback only on a
 * successful, parseable reply. Failures are logged or ignored, so the callback may never be
 * called.
 */
package cn.valratia.zhiboutil;

import android.content.Context;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboui.ZhiboChatView;

import com.lidroid.xutils.http.RequestParams;
import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFollow {
	/**
	 * The callback receives {ret, con}. con defaults to 0 when absent, while a missing ret throws
	 * JSONException and the callback is skipped.
	 */
	public static void checkFollowed(Context context, long uid, final ZhiboContext.ICallBack callBack){
		RequestParams params = new RequestParams();
		String url = String.format("http://external.streaming.example/mshow/isfollow?a=%d&b=%d", AppKernelManager.localUser.getAiUserId(), uid)
				+ "&user_id=" + String.valueOf(AppKernelManager.localUser.getAiUserId())
				+ "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken();
		ZhiboContext.ISUrlLisnter logLisnter = new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(final String msg) {
				UtilLog.info("IsUserFollowed fail", msg);
			}

			@Override
			public void onSuc(boolean isRight, final String info, String code) {
				UtilLog.info("IsUserFollowed suc", info);
				if (isRight) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(info);
						if (jsonObject != null) {
							int ret = jsonObject.getInt("ret");
							int con = jsonObject.optInt("con", 0);
							callBack.OnCallback(new Object[] { ret, con });
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ZhiboContext.request(context, url, params, false, logLisnter);
	}

	/**
	 * Passes the "con" value for uid to onCallBack, or 0 when it is absent or not a number.
	 */
	public static void getFollowCount(Context context, long uid, final ZhiboContext.ICountListner callBack)
	{
		RequestParams params = new RequestParams();
		String url = String.format("http://external.streaming.example/mshow/follownum?a=%d", uid)
				+ "&user_id=" + String.valueOf(AppKernelManager.localUser.getAiUserId())
				+ "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken();
		ZhiboContext.ISUrlLisnter logLisnter = new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(final String msg) {

			}

			@Override
			public void onSuc(boolean isRight, final String info, String code) {
				if (isRight) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(info);
						if (jsonObject != null) {
							int con = jsonObject.optInt("con");
							callBack.onCallBack(con);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		// Appending Math.random() makes the URL differ on every call, for example ending in
		// "&0.5731…", so repeated requests never share a URL.
		ZhiboContext.request(context, url +  "&"+Math.random(), params, false, logLisnter);
	}

	/**
	 * type is 'f' when isFollowing is true and 'c' otherwise. For example, user 5 following 9
	 * sends user_id=5&uid=9&type=f. The callback gets {ret}.
	 */
	public static void setFollow(Context context, long uid, boolean isFollowing, final ZhiboContext.ICallBack callBack){
		RequestParams params = new RequestParams();
		//user_id=%d&uid=%d&type=%c&reg_mac=%s&token=%s
		String url = String.format("http://api.streaming.example/userinfo/getfollow/addfollow.html?user_id=%d&uid=%d&type=", AppKernelManager.localUser.getAiUserId(), uid)
				+ (isFollowing? 'f':'c')
				+ "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken();
		ZhiboContext.ISUrlLisnter logLisnter = new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(String msg) {
				UtilLog.info("FollowingUser fail", msg);

			}

			@Override
			public void onSuc(boolean isRight, String info, String code) {
				UtilLog.info("FollowingUser suc", info);
				if (isRight) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(info);
						if (jsonObject != null) {
							int ret = jsonObject.getInt("ret");
							callBack.OnCallback(new Object[] { ret });
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ZhiboContext.request(context, url, params, false, logLisnter);
	}
	/**
	 * Sends the report as body parameters. Only a successful reply shows a toast; failures are
	 * silent.
	 */
	public static void reportUser(final Context context,String reportedUserId, String content,String contents) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("user_id",AppKernelManager.localUser.getAiUserId()+"");
		params.addBodyParameter("reproted_user_id",reportedUserId);
		params.addBodyParameter("token", AppKernelManager.localUser.getToken());
		params.addBodyParameter("reg_mac",ZhiboContext.getMac());
		params.addBodyParameter("content",content);
		params.addBodyParameter("contents",contents);
		UtilLog.info("showlog", "User_id:" +AppKernelManager.localUser.getAiUserId()+"reproted_user_id:" + reportedUserId
		+"reg_mac:"+ZhiboContext.getMac());
		ZhiboContext.request(context, "http://api.streaming.example/userinfo/report.html", params,true,
				new ZhiboContext.IUrlLisnter() {

					@Override
					public void onFailed(String msg) {
					}

					@Override
					public void onSuc(boolean success, String info,
									  String code) {
						if(success)
							ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.livingmain_str_jubao_suc));
					}
				});
	}

	/**
	 * Does not call the follow API. It sends a chat message with the localized follow text to
	 * targetUserId through the JNI adapter.
	 */
	public static void followUser(final ZhiboChatView mChatView, long targetUserId)
	{
		String followtext = MyApplication.application.getString(R.string.guanzhu3);
		LogicCenter.getInstance().getJniAdapter().sendChat(targetUserId, new String(""), "", followtext);
	}

	/**
	 * Works like getFollowCount, but for fan numbers and without the random URL suffix.
	 */
	public static void getFansCount(Context context, long uid, final ZhiboContext.ICountListner callBack)
	{
		RequestParams params = new RequestParams();
		String url = String.format("http://external.streaming.example/mshow/fansnum?a=%d", uid)
				+ "&user_id=" + String.valueOf(AppKernelManager.localUser.getAiUserId())
				+ "&reg_mac=" + ZhiboContext.getMac() + "&token=" + AppKernelManager.localUser.getToken();
		ZhiboContext.ISUrlLisnter logLisnter = new ZhiboContext.ISUrlLisnter() {

			@Override
			public void onFailed(final String msg) {

			}

			@Override
			public void onSuc(boolean isRight, final String info, String code) {
				if (isRight) {
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(info);
						if (jsonObject != null) {
							int con = jsonObject.optInt("con");
							callBack.onCallBack(con);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};
		ZhiboContext.request(context, url, params, false, logLisnter);
	}
	
}
