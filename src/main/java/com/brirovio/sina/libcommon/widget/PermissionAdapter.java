/*
 * RecyclerView adapter that shows one row per permission string, each with an icon, a name and a
 * description. onCreateViewHolder inflates the row layout and caches its three views in
 * PermissionViewHolder. onBindViewHolder picks the resources for the row by matching the
 * permission string against the constant fields.
 */
package com.brirovio.sina.libcommon.widget;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brirovio.sina.libcommon.R;

public class PermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, which the adapter treats as an empty list.
     */
    private String[] permissions;

    /**
     * These fields are final and set from compile-time constants, so Java accepts them as case
     * labels in the switch below.
     */
    public final String phonePermission=android.Manifest.permission.READ_PHONE_STATE;
    public final String storagePermission=android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public final String recordPermission=android.Manifest.permission.RECORD_AUDIO;
    public final String cameraPermission=android.Manifest.permission.CAMERA;
    /**
     * No case matches this constant, so a location permission row falls to default and nothing is
     * bound.
     */
    public final String locationPermission= android.Manifest.permission.ACCESS_FINE_LOCATION;
    public PermissionAdapter(String[] permissions){
        this.permissions=permissions;
    }

    @Override
    public int getItemCount() {
        return permissions == null ? 0 : permissions.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Guards against a null or empty array; getItemCount already returns 0 in that case.
        if (permissions==null||permissions.length<=0) return;
        PermissionViewHolder viewHolder= (PermissionViewHolder) holder;
        String permission=permissions[position];
        // Switching on a String compares with equals, so exact permission names are required. Any
        // string that is not phone, storage, camera or record audio leaves the row's views
        // untouched.
        switch (permission){
            case phonePermission:
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_permission_phone);
                viewHolder.nameView.setText(R.string.permission_name_phone);
                viewHolder.desView.setText(R.string.permission_name_phone_des);
                break;
            case storagePermission:
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_permission_storage);
                viewHolder.nameView.setText(R.string.permission_name_storage);
                viewHolder.desView.setText(R.string.permission_name_storage_des);
                break;
            case cameraPermission:
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_permission_camera);
                viewHolder.nameView.setText(R.string.permission_name_camera);
                viewHolder.desView.setText(R.string.permission_name_camera_des);
                break;
            case recordPermission:
                viewHolder.iconView.setBackgroundResource(R.drawable.icon_permission_microphone);
                viewHolder.nameView.setText(R.string.permission_name_record);
                viewHolder.desView.setText(R.string.permission_name_record_des);
                break;
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because RecyclerView attaches the row itself, while the
        // parent still supplies the layout params.
        View contentView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_permission_request,parent,false);
        return new PermissionViewHolder(contentView);
    }

    class PermissionViewHolder extends RecyclerView.ViewHolder{
        public ImageView iconView;
        public TextView nameView;
        public TextView desView;
        public PermissionViewHolder(View itemView) {
            super(itemView);
            iconView= (ImageView) itemView.findViewById(R.id.iv_permission_icon);
            nameView= (TextView) itemView.findViewById(R.id.tv_permission_name);
            desView= (TextView) itemView.findViewById(R.id.tv_permission_des);
        }
    }
}
