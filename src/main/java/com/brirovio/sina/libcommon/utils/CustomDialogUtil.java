package com.brirovio.sina.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.brirovio.sina.libcommon.widget.CustomDialog;

/**
 * Two-button prompt built on CustomDialog.Builder.
 *
 * Both buttons dismiss the dialog and then call CustomDlgOnClick.OnClick: with false for the
 * confirm button (confirmText, the right-hand one) and with true for the cancel button
 * (cancelText, the left-hand one). A null cancelText hides the cancel button.
 *
 * Only one such dialog shows at a time: while one is up (isShowing), further showDialog calls
 * are ignored. The flag is cleared when the dialog goes away, and callers may clear it with
 * setShowing(false).
 */
public class CustomDialogUtil {

	public interface CustomDlgOnClick {
		/**
		 * @param cancelClicked true for the cancel button, false for the confirm button
		 */
		void OnClick(boolean cancelClicked);
	}

	private static boolean showing = false;

	public static void setShowing(boolean isShowing) {
		showing = isShowing;
	}

	public static void showDialog(Context context, String title, String msg, String confirmText,
			String cancelText, CustomDlgOnClick onClick, boolean cancelable) {
		show(context, title, msg, confirmText, cancelText, cancelable, false, 0, 0, 0, onClick);
	}

	/**
	 * As above, with text colours (ARGB values) for the title and the two buttons.
	 */
	public static void showDialog(Context context, String title, String msg, String confirmText,
			String cancelText, boolean cancelable, int titleColor, int confirmColor, int cancelColor,
			CustomDlgOnClick onClick) {
		show(context, title, msg, confirmText, cancelText, cancelable, true, titleColor, confirmColor,
				cancelColor, onClick);
	}

	private static void show(Context context, String title, String msg, String confirmText,
			String cancelText, boolean cancelable, boolean colored, int titleColor, int confirmColor,
			int cancelColor, final CustomDlgOnClick onClick) {
		if (context == null || showing) {
			return;
		}
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		CustomDialog.Builder builder = new CustomDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		if (colored) {
			builder.setTextColors(titleColor, confirmColor, cancelColor);
		}
		builder.setConfirmButton(confirmText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (onClick != null) {
					onClick.OnClick(false);
				}
			}
		});
		if (cancelText != null) {
			builder.setCancelButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if (onClick != null) {
						onClick.OnClick(true);
					}
				}
			});
		}
		CustomDialog dialog = builder.create();
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				showing = false;
			}
		});
		try {
			dialog.show();
			showing = true;
		} catch (Exception e) {
			UtilLog.error("CustomDialogUtil", "show: " + e);
			return;
		}
	}
}
