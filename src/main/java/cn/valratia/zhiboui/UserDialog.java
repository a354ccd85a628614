/*
 * An abstract base for dialog fragments that inflate zhibo_anchor_dialog_new into a centred dialog
 * which closes on an outside touch. It calls the subclass's onDialogShow once the dialog window is
 * shown, and reports dismissal to an optional OnDismissListener.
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
import android.view.WindowManager;

import com.pink.live.R;

public abstract class UserDialog extends DialogFragment {
    private static final String TAG = UserDialog.class.getSimpleName();
    private OnDismissListener dismissListener;

    public boolean isDialogActive() {
        // True if any one of these holds: the dialog is showing, or the fragment is added, visible
        // or being removed.
        if ((getDialog() != null && getDialog().isShowing()) || isAdded() || isVisible() || isRemoving()){
            return true;
        }else {
            return false;
        }
    }

    public abstract void onDialogShow();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Dialog);
        // The show listener delays onDialogShow until the dialog window is actually displayed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {


            @Override
            public void onShow(DialogInterface dialogInterface) {
                onDialogShow();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        window.getAttributes().windowAnimations = R.style.mystyleforred;

        int screenWidth = this.getResources().getDisplayMetrics().widthPixels;

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = screenWidth;
        window.setGravity(Gravity.CENTER);


        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With a non-null container, this two-argument inflate also attaches the layout to it.
        return inflater.inflate(R.layout.zhibo_anchor_dialog_new, container);
    }


    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the base class has handled the dismiss; with no listener set, nothing else
        // happens.
        if (dismissListener != null) {
            dismissListener.onDismissed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    public interface OnDismissListener {
        void onDismissed();
    }
}
