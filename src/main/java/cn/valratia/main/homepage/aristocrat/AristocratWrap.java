/*
 * Picks which guizu reminder to show after a user-info refresh. refreshUserInfo fetches the user
 * and copies manage and identity data into the shared local user. A holder of identity type 9 gets
 * the remaining-days dialog; anyone else may get the expiry dialog. The two dialogs hand off
 * through a per-user cache flag, PRE_POPED_GUIZU_SHENGYU plus the user id: showing remaining days
 * sets it to "1", which permits a later expiry dialog, and showing or dismissing the expiry dialog
 * clears it.
 */
package cn.valratia.main.homepage.aristocrat;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboui.SystemUBB_Dialog;
import cn.valratia.zhiboutil.AvatarCheckTipUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.IdentityInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.List;

public class AristocratWrap {

	WeakReference<Activity> activityRef;
	private ACache cache;

	public AristocratWrap(Activity activity, ACache cache) {
		activityRef = new WeakReference<>(activity);
		this.cache = cache;
	}

	/**
	 * When the weak reference is cleared, the call throws and the application context supplies the
	 * string instead.
	 */
	private String getAppString(int id){
		String str = "";
		try{
			str=activityRef.get().getString(id);
		}catch (Exception e){
			str=MyApplication.application.getString(id);
		}
		return str;
	}

	/**
	 * guizuok is read as seconds, 86400 per day. Text is built only when it is positive and not
	 * yet shown today. For 1 to 5 whole days, 200000 gives day 2, producing str5 + "2" + day1 +
	 * str6, a newline and str7. Under one day uses day2 with no number. Six days or more returns
	 * empty.
	 */
	private String getGuizuState(long guizuok, String showDate, String str5, String str6, String str7) {
		String guizuDES = "";
		//开通了贵族  当天没显示
		if (guizuok > 0 && !showDate.equals(AppKernelManager.localUser.getGuizuDate())){
			long day = guizuok / 86400;
			if (day < 6 && day>=1) {// 5天
				guizuDES += str5 + day + getAppString(R.string.day1) + str6 + "\n";
				guizuDES += str7;
			} else if (day == 0) {// 当天
				guizuDES += str5 + getAppString(R.string.day2) + str6 + "\n";
				guizuDES += str7;
			}
		}
		return guizuDES;
	}

	private void showGuizudialog(UserInfo info){

		final String str1=getAppString(R.string.guizu);
		final String str2=getAppString(R.string.daoqi);
		final String str3=getAppString(R.string.guizuzhu);

		final String str5=getAppString(R.string.liang1);
		final String str6=getAppString(R.string.liang2);
		final String str7=getAppString(R.string.liangzhu);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final String showDate = sdf.format(System.currentTimeMillis());
		long guizuok = GuizuUtil.getInstance(activityRef.get()).getIdentityEndTime(AppKernelManager.localUser.getIdentity(), 9);
		if (guizuok > 0) {
			String guizu = getGuizuState(guizuok,showDate,str1,str2,str3);
			// An identity of type 61 in the fetched info swaps in the liang texts.
			if(info!=null&&info.data.identity.size()>0){
				List<IdentityInfo> ids=info.data.identity;
				for (IdentityInfo identityInfo : ids) {
					if(identityInfo.getMiType()==61){
						guizu=getGuizuState(guizuok,showDate,str5,str6,str7);
					}
				}
			}
			//弹框显示贵族信息
			final SystemUBB_Dialog dialog = new SystemUBB_Dialog(activityRef.get(), R.style.TransDialog);
			// Neither back nor outside touches cancel it; only btn_ubb closes it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);

			dialog.getContentView().findViewById(R.id.btn_ubb).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			});
			// Empty text means either already shown today or six or more days left.
			if(guizu!="") {
				TextView tv = (TextView) dialog.getContentView().findViewById(R.id.xitong);
				tv.setText(guizu);
				if (activityRef.get() != null && !activityRef.get().isFinishing() && !dialog.isShowing()) {
					dialog.show();
					// Storing today's date makes getGuizuState return empty for the rest of the
					// day, and the "1" flag permits the later expiry dialog.
					cache.put("GETGUIZUDATE" + AppKernelManager.localUser.getAiUserId(), showDate);
					cache.put("PRE_POPED_GUIZU_SHENGYU" + AppKernelManager.localUser.getAiUserId(), "1");
					AppKernelManager.localUser.setGuizuDate(showDate);
					AppKernelManager.localUser.setGuizu(true);
				}
			}else{
				// No text on a day not yet shown sets the flag to "0", so no expiry dialog
				// follows.
				if(!showDate.equals(AppKernelManager.localUser.getGuizuDate())) {
					cache.put("PRE_POPED_GUIZU_SHENGYU" + AppKernelManager.localUser.getAiUserId(), "0");
				}
			}

		}
	}

	/**
	 * 刷新用户信息
	 *
	 * @param userId
	 */
	public void refreshUserInfo(long userId) {
		try {
			// Any exception while starting the request is swallowed, for example when the activity
			// reference is cleared; state errors are ignored as well.
			UserSet.instatnce().getUserInfo(activityRef.get().getApplicationContext(), userId + "", true,
					new UserSet.IUserlisnter() {
						@Override
						public void onSuc(UserInfo info) {
							AvatarCheckTipUtil.showAvatarCheckTip(activityRef.get(), info);
							if (info != null) {
								AppKernelManager.localUser.setManage(info.data.manage);
								AppKernelManager.localUser.setIdentity(info.data.identity);
								if (AppKernelManager.localUser.getIdentity() != null && AppKernelManager.localUser.getIdentity().size() > 0) {
									boolean isguizu = false;
									List<IdentityInfo> ids = AppKernelManager.localUser.getIdentity();
									for (IdentityInfo identityInfo : ids) {
										if (identityInfo.getMiType() == 9) {
											isguizu = true;
										}
									}
									if (isguizu) {
										showGuizudialog(info);
									} else {
										showExpiryReminder();
									}
								} else {
									showExpiryReminder();
								}


							}
						}

						@Override
						public void onStateError(String msg) {

						}
					});
		} catch (Exception e) {

		}
	}
//判断贵族是否过期

	private void showExpiryReminder() {
		String isshow = cache.getAsString("PRE_POPED_GUIZU_SHENGYU" + AppKernelManager.localUser.getAiUserId());
		// Only a flag of "1" shows the dialog; an absent or "0" flag shows nothing.
		if (!(TextUtils.isEmpty(isshow)) && isshow.equals("1")) {
			//贵族已过期, 弹框
			final SystemUBB_Dialog dialog = new SystemUBB_Dialog(activityRef.get(), R.style.TransDialog);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getContentView().findViewById(R.id.btn_ubb).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						cache.remove("PRE_POPED_GUIZU_SHENGYU" + AppKernelManager.localUser.getAiUserId());
					}
				}
			});
			String tishiStr = getAppString(R.string.guizuguoqi);
			// The local user loses guizu status even when the dialog cannot be shown because the
			// activity is gone.
			AppKernelManager.localUser.setGuizu(false);
			TextView tv = (TextView) dialog.getContentView().findViewById(R.id.xitong);
			tv.setText(tishiStr);
			if (activityRef.get() != null && !activityRef.get().isFinishing() && !dialog.isShowing()) {
				// Setting "0" right after showing prevents a repeat on the next refresh;
				// dismissing removes the key.
				dialog.show();
				cache.put("PRE_POPED_GUIZU_SHENGYU" + AppKernelManager.localUser.getAiUserId(), "0");
			}
		}
	}
}
