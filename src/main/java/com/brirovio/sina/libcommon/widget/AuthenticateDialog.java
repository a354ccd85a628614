/*
 * A full-screen DialogFragment that hosts an AuthenticateFragment in its child fragment manager
 * and reports closing through its own OnDismissListener. onCreate sets the style, onCreateDialog
 * sets the window animation, and onCreateView inflates the container layout. onViewCreated adds
 * the child fragment on first creation only. Both an explicit dismiss() and a cancel call
 * onDismiss3.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.fragment.AuthenticateFragment;

/**
 * 承载认证页面的对话框
 */

public class AuthenticateDialog extends DialogFragment {

    private OnDismissListener dismissListener;
    /**
     * Holds only the transaction from the latest showAuthenticateFragment call.
     */
    private FragmentTransaction transaction;

    public static AuthenticateDialog newInstance() {
        return new AuthenticateDialog();
    }

    private void showAuthenticateFragment() {
        transaction = getChildFragmentManager().beginTransaction();
        AuthenticateFragment addFragment = AuthenticateFragment.newInstance();
        // The fly_content container comes from dialog_authenticate, which onCreateView has already
        // inflated by the time onViewCreated calls this.
        transaction.add(R.id.fly_content,addFragment,"AUTHENTICATE.FRAGMENT");
        transaction.commit();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
            }
        });
        dialog.getWindow().getAttributes().windowAnimations = R.style.mystyle;
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_authenticate, container, false);
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // The listener is notified only after the superclass dismiss() has returned.
        if(dismissListener != null) {
            dismissListener.onDismiss3();
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // A cancel, such as a back press, does not go through dismiss(), so the listener is
        // notified here as well.
        super.onCancel(dialogInterface);
        if(dismissListener != null) {
            dismissListener.onDismiss3();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the child fragment manager restores the fragment from saved state, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showAuthenticateFragment();
        }
    }

    public void setDismissListener(AuthenticateDialog.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only before the dialog is created, which is why it runs in
        // onCreate.
        setStyle(R.style.MyphotoDialog, R.style.FullscreenTheme);

    }

    public interface  OnDismissListener{
        void onDismiss3();
    }
}
