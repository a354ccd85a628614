/*
 * Dialog fragment telling the user that permissions were denied, with cancel and confirm buttons.
 * The permission array comes from the PARAMS_PERMISSION argument in onCreate. onViewCreated then
 * fills the tip text with the joined permission names and the app name. Each button dismisses the
 * dialog first and then calls the listener set through setOnDismissListener. The dialog cannot be
 * closed by a key or an outside touch.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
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

public class PermissionDenyDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Set only through setOnDismissListener; if it is null, the buttons just dismiss the dialog.
     */
    private OnDismissListener listener;

    private String[] permissions;
    private static final String TAG=PermissionDenyDialog.class.getSimpleName();
    public final String phonePermission=android.Manifest.permission.READ_PHONE_STATE;
    public final String storagePermission=android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public final String cameraPermission=android.Manifest.permission.CAMERA;
    public final String recordPermission=android.Manifest.permission.RECORD_AUDIO;
    /**
     * Joins the display names with "、" and drops the final separator; for phone and camera the
     * result is "name1、name2". A null array gives null, and an empty array leaves ss as the same
     * "" literal, so the reference check returns "".
     */
    private String getPermissionNames(){
        if (permissions==null) return null;
        String ss="";
        for (String p:permissions){
            ss+=(getPermissionName(p)+"、");
        }
        if (ss=="") return "";
        else return ss.substring(0,ss.length()-1);
    }

    /**
     * Maps a permission string to its localized name and returns null for anything not listed.
     */
    private String getPermissionName(String permission){
        String ss=null;
        switch (permission){
            case phonePermission:
                ss=getString(R.string.permission_name_phone);
                break;
            case storagePermission:
                ss=getString(R.string.permission_name_storage);
                break;
            case cameraPermission:
                ss=getString(R.string.permission_name_camera);
                break;
            case recordPermission:
                ss=getString(R.string.permission_name_record);
                break;
            default:
                break;
        }
        return ss;
    }

    private void initViews(View view){
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        view.findViewById(R.id.btn_sure).setOnClickListener(this);
        TextView tipView= (TextView) view.findViewById(R.id.tv_content);
        // The tip string format takes two arguments: first the joined permission names, then the
        // app name.
        tipView.setText(String.format(getString(R.string.permission_deny_tip),getPermissionNames(),
                AppUtils.getAppName(getActivity())));
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id== R.id.btn_cancel){
            dismiss();
            if (listener!=null){
                listener.onCancel();
            }
        }else if (id== R.id.btn_sure){
            dismiss();
            if (listener!=null){
                listener.onConfirm();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, permissions stays null and the tip gets a null name list.
        if (getArguments()!=null){
            permissions=getArguments().getStringArray("PARAMS_PERMISSION");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog=new Dialog(getActivity(),R.style.request_permission_dialog);
        // Consuming every key, including back, together with setCanceledOnTouchOutside(false)
        // leaves the two buttons as the only way to close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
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
        return inflater.inflate(R.layout.dialog_permission_deny,container);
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

    public void setOnDismissListener(OnDismissListener listener) {
        this.listener = listener;
    }

    public static interface OnDismissListener{
        public void onCancel();
        public void onConfirm();
    }

}
