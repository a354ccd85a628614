/*
 * Shows the recharge QR-code layout in a DialogFragment that fills the screen. onCreateDialog
 * builds the themed window, onCreateView inflates the layout, and onViewCreated sizes the root to
 * the screen and wires the close icon. When the dialog goes away, onDismiss calls dismissListener
 * if it is non-null.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

/**
 * 充值二维码
 */
public class RechargeQRCodeDialog extends DialogFragment implements View.OnClickListener {
	private static final String TAG = RechargeQRCodeDialog.class.getSimpleName();
	private OnDismissListener dismissListener;
	/**
	 * Called once the fragment's dialog has been dismissed.
	 */
	public interface OnDismissListener {
		void onDismissed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_recharge_close:
			dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Touching outside the dialog closes it. Its width is set to the display's pixel width
		// directly on the window attributes.
		Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.getAttributes().windowAnimations = R.style.mystyleforred; // 添加动画
		window.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
		window.setGravity(Gravity.CENTER);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dialog_recharge_qr_code, container);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// A null dismissListener means dismissal notifies no one.
		if (dismissListener != null) {
			dismissListener.onDismissed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		RelativeLayout rlyMainLayout=(RelativeLayout)view.findViewById(R.id.rly_recharge_qr);
		ViewGroup.LayoutParams mainLayout=rlyMainLayout.getLayoutParams();
    	// The root layout is sized to the refreshed screen width and height so the QR view covers
    	// the whole screen.
    	int screenW=ZhiboUIUtils.refreshScreenWidth(getActivity(), true);
    	int screenH=ZhiboUIUtils.refreshScreenHeight(getActivity(), true);
    	mainLayout.width=screenW;
    	mainLayout.height=screenH;
    	rlyMainLayout.setLayoutParams(mainLayout);
		view.findViewById(R.id.iv_recharge_close).setOnClickListener(this);
	}

}
