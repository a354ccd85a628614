/*
 * Shows a blocking dialog when the user's avatar status is 0 or 1 and the kernel-ready flag is
 * false. Before showing it, the method sets that flag to true and marks the head image for reload,
 * so later calls return false until the flag is cleared again. The dialog ignores outside touches.
 * Two back presses within 2000 ms clear the flag and finish the activity. The button clears the
 * flag and opens ZhiboSetActivity with setTpye 0.
 */
package cn.valratia.zhiboutil;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.valratia.zhiboactivity.ZhiboSetActivity;
import cn.valratia.zhiboui.SystemUBB_Dialog;

import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

/**
 * 头像审核不通过提示工具类
 */
public class AvatarCheckTipUtil {

	/**
	 * Static, so it is shared by every dialog this class shows. It starts at 0, so the first press
	 * always counts as more than 2000 ms and only shows the toast.
	 */
	private static long lastBackPressTime = 0;

	/**
	 * 显示头像审核不通过的提示
	 *
	 * @param callMainTable 主表活动
	 * @param usinfo        用户信息
	 * @return 是否已显示头像审核提示
	 */
	public static boolean showAvatarCheckTip(final Activity callMainTable, UserInfo usinfo) {
		if (usinfo != null && usinfo.data != null) {
			// Setting the flag true below makes repeated calls skip the dialog while one is
			// pending.
			if (!AppKernelManager.isKernelReady())
				if (usinfo.data.avatar == 1 || usinfo.data.avatar == 0) {

					AppKernelManager.localUser.setHeadNeadToReload(true);
					AppKernelManager.setKernelReady(true);

					final SystemUBB_Dialog dialog = new SystemUBB_Dialog(callMainTable, R.style.TransDialog);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {

							// Every key event returns true, so back never dismisses the dialog on
							// its own.
							switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									boolean isBaclPress = false;// 判断是否是点击back键
									// Only ACTION_DOWN counts as a press, so the matching key-up
									// is not taken as a second press.
									switch (event.getAction()) {
										case KeyEvent.ACTION_DOWN:
											isBaclPress = true;
											break;
									}

									if (isBaclPress) {
										long moTime = System.currentTimeMillis();
										long time = moTime - lastBackPressTime;
										// Example: presses at 10000 and 11500 ms differ by 1500,
										// so the second one finishes the activity. Presses 3000 ms
										// apart only show the toast again and move the timestamp.
										if (time > 2000) {// 大于2000ms
											Toast.makeText(callMainTable, callMainTable.getString(R.string.exit_app_tip), Toast.LENGTH_SHORT).show();
											lastBackPressTime = moTime;
										} else {// 小于2000ms则执行
											AppKernelManager.setKernelReady(false);
											callMainTable.finish();
										}
										return true;
									}
							}
							return true;
						}
					});

					// The message is the server-supplied avatarremark placed between two string
					// resources.
					String content = callMainTable.getString(R.string.shenhe5) + usinfo.data.avatarremark + callMainTable.getString(R.string.shenhe6);
					((TextView) dialog.getContentView().findViewById(R.id.xitong)).setText(content);
					Button exitButton = (Button) dialog.getContentView().findViewById(R.id.btn_ubb);
					exitButton.setText(callMainTable.getString(R.string.change_avatar));
					exitButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							// Clearing the flag lets a later showAvatarCheckTip call show the
							// dialog again.
							AppKernelManager.setKernelReady(false);

							Intent intent = new Intent(callMainTable, ZhiboSetActivity.class);
							intent.putExtra("setTpye", 0);
							callMainTable.startActivity(intent);
						}
					});
					dialog.show();
					return true;
				}
		}
		return false;
	}

}
