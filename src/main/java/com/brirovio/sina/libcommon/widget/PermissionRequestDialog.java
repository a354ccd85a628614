/*
 * Dialog fragment that lists requested permissions in a RecyclerView through PermissionAdapter and
 * offers a close control and a settings button. onCreate takes the listener from the target
 * fragment or else from the activity, and reads the permission array and two flags from the
 * arguments. initViews, run from onViewCreated, then shows or hides the settings tip and fills the
 * list. Clicks dismiss first and then notify the listener. Key presses and outside touches are
 * consumed, so only the two controls close it.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.utils.AppUtils;

public class PermissionRequestDialog extends DialogFragment implements View.OnClickListener {

    private String[] permissions;

    /**
     * When true (the default), closing through fly_close does not notify the listener.
     */
    private boolean cancellable;

    private static final String TAG= PermissionRequestDialog.class.getSimpleName();

    private OnDismissListener listener;

    /**
     * Defaults to true; when true the settings tip is hidden. It is also passed to onSettingClick
     * as firstDeny.
     */
    private boolean showRationale;

    private void initViews(View view){
        view.findViewById(R.id.fly_close).setOnClickListener(this);
        view.findViewById(R.id.btn_permission_setting).setOnClickListener(this);
        TextView settingTipView= (TextView) view.findViewById(R.id.tv_setting_tip);
        settingTipView.setText(String.format(getString(R.string.permission_setting_tip),
                AppUtils.getAppName(getActivity())));
        // The tip is shown only when showRationale is false.
        if (showRationale) {
            settingTipView.setVisibility(View.GONE);
        }else{
            settingTipView.setVisibility(View.VISIBLE);
        }
        RecyclerView permissionList= (RecyclerView) view.findViewById(R.id.rv_permission);
        LinearLayoutManager lm=new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        permissionList.setItemAnimator(new DefaultItemAnimator());
        permissionList.setLayoutManager(lm);
        // setHasFixedSize is valid here because the list is set once and its contents never change
        // after binding.
        permissionList.setHasFixedSize(true);
        PermissionAdapter ap= new PermissionAdapter(permissions);
        permissionList.setAdapter(ap);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id== R.id.fly_close){
            dismiss();
            // Close notifies the listener only when the dialog was created as not cancellable.
            if (listener!=null&&!cancellable){
                listener.onClose(permissions);
            }
        }else if (id== R.id.btn_permission_setting){
            dismiss();
            if (listener!=null){
                // The settings button always notifies a present listener, whatever the cancellable
                // flag is.
                listener.onSettingClick(permissions,showRationale);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The target fragment takes priority over the activity. If neither implements
        // OnDismissListener, clicks only dismiss.
        if (getTargetFragment() instanceof OnDismissListener){
            listener=(OnDismissListener) getTargetFragment();
        }else if (getActivity() instanceof OnDismissListener){
            listener=(OnDismissListener) getActivity();
        }
        if (getArguments()!=null){
            permissions=getArguments().getStringArray("PARAMS_PERMISSION");
            // The default of true applies both when the key is missing and, through the
            // surrounding check, is skipped entirely when there are no arguments; the field then
            // stays false.
            showRationale=getArguments().getBoolean("PARAMS_RATIONABLE",true);
            cancellable=getArguments().getBoolean("PARAMS_RESCISSIBLE",true);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=new Dialog(getActivity(),R.style.request_permission_dialog);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consumes every key, back included, so the dialog ignores hardware keys.
                return true;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        Window window=dialog.getWindow();
        WindowManager.LayoutParams setting=window.getAttributes();
        // Writes the screen width in pixels into the window's attribute object.
        setting.width=getResources().getDisplayMetrics().widthPixels;
        window.setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_permission_request,container);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public static interface OnDismissListener{
        public abstract void onClose(String[] permissions);
        public abstract void onSettingClick(String[] permissions,boolean firstDeny);
    }
}
