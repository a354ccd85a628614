package com.brirovio.sina.libcommon.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class UtilSoftInput {

	/**
	 * Hides the keyboard from the activity's focused view (or its decor view).
	 */
	public static void hideSoftInput(Activity activity) {
		if (activity == null) {
			return;
		}
		View view = activity.getCurrentFocus();
		if (view == null && activity.getWindow() != null) {
			view = activity.getWindow().getDecorView();
		}
		hideSoftInput(activity, view);
	}

	/**
	 * Hides the keyboard attached to the view's window. With a null view the focused view of the
	 * context's activity is used, if there is one.
	 */
	public static void hideSoftInput(Context context, View view) {
		if (context == null) {
			return;
		}
		if (view == null && context instanceof Activity) {
			view = ((Activity) context).getCurrentFocus();
		}
		if (view == null) {
			return;
		}
		InputMethodManager imm = imm(context);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Focuses the field and opens the keyboard for it.
	 */
	public static void showSoftInput(EditText editText) {
		if (editText == null) {
			return;
		}
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		InputMethodManager imm = imm(editText.getContext());
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Opens the keyboard for whichever view has focus: the activity's focused view when the
	 * context is an activity, otherwise by forcing the keyboard on.
	 */
	public static void showSoftInput(Context context) {
		if (context == null) {
			return;
		}
		InputMethodManager imm = imm(context);
		if (imm == null) {
			return;
		}
		View focus = context instanceof Activity ? ((Activity) context).getCurrentFocus() : null;
		if (focus != null) {
			imm.showSoftInput(focus, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	private static InputMethodManager imm(Context context) {
		return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
