/*
 * A DialogFragment that shows a message and one confirm button. newInstance stores the first two
 * strings as arguments, and onCreate reads them back. onCreateDialog builds a centred, screen-wide
 * dialog, onCreateView inflates the layout, and onViewCreated binds the texts and the click
 * listener. A tap on the confirm button dismisses the fragment, then calls onConfirm if a listener
 * is set.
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
import android.widget.TextView;

import com.pink.live.R;

/**
 * 封装的消息框
 */

public class CommonSureDialog extends DialogFragment implements View.OnClickListener {
    private static final String TAG = CommonSureDialog.class.getSimpleName();

    private static final String PARAMS_CONTENT = "PARAMS_CONTENT";
    private static final String PARAMS_BTN = "PARAMS_BTN";
    private String content;
    private String btnText;
    private OnDismissListener dismissListener;

    /**
     * At least two strings are required, in the order content then button text, as in
     * newInstance("msg", "OK"); fewer throws ArrayIndexOutOfBoundsException, and extra strings are
     * ignored.
     */
    public static CommonSureDialog newInstance(String ... params) {
        CommonSureDialog dialog = new CommonSureDialog();

        Bundle args = new Bundle();
        args.putString(PARAMS_CONTENT, params[0]);
        args.putString(PARAMS_BTN, params[1]);

        // The arguments survive the system recreating the fragment; the listener from
        // setDismissListener is a plain field and does not.
        dialog.setArguments(args);

        return dialog;
    }

    private void bindViews(View v) {
        TextView mConTextView = ((TextView) v.findViewById(R.id.tv_content));
        TextView mSureTextView = ((TextView) v.findViewById(R.id.btn_sure));

        mConTextView.setText(content);
        mSureTextView.setText(btnText);
        mSureTextView.setOnClickListener(this);// sure confirm click
    }

    public void setDismissListener(OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_sure:
                // Dismissal is requested before the callback, so onConfirm runs while the dialog
                // is already closing.
                this.dismiss();
                if (dismissListener != null) {
                    dismissListener.onConfirm();
                }
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // These literal keys equal the PARAMS_CONTENT and PARAMS_BTN constants that
            // newInstance writes.
            this.content = getArguments().getString("PARAMS_CONTENT");
            this.btnText = getArguments().getString("PARAMS_BTN");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.Theme_AppCompat_Dialog);
        // A tap outside closes the dialog without calling onConfirm.
        dialog.setCanceledOnTouchOutside(true);
        Window w = dialog.getWindow();
        w.getAttributes().windowAnimations = R.style.mystyle;
        // The width is forced to the full screen width, and gravity centres the dialog vertically.
        w.getAttributes().width = getResources().getDisplayMetrics().widthPixels;
        w.setGravity(Gravity.CENTER);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_common_sure, container);

        return v;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The texts are bound only here, after the view exists, because onCreate filled the fields
        // before any view was inflated.
        bindViews(view);
    }

    /**
     * The only callback is a confirm; a dismissal by an outside tap or by back sends nothing.
     */
    public interface OnDismissListener {
        void onConfirm();
    }
}
