/*
 * A DialogFragment that slides in from the right edge and hosts an AudienceFragment built from a
 * list of room users. newInstance stores a type and the list in the arguments, and onCreate reads
 * the list only when the type is 1. onViewCreated adds the child fragment under a fixed tag unless
 * one already exists. onStart stretches the window to the display height while keeping its width.
 * An optional OnDismissListener is told when the dialog shows and when it is dismissed.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.valratia.zhibofragment.AudienceFragment;

import com.pink.live.R;

import java.util.ArrayList;

import norvitec.info.UserLiveInRoom;

public class RightShowDialog extends DialogFragment implements View.OnClickListener {

    /**
     * Read from the arguments in onCreate; any value other than 1 leaves audienceList null, and
     * the child fragment is then built with null.
     */
    public int showType;
    private ArrayList<UserLiveInRoom> audienceList;
    private FragmentTransaction fragmentTransaction;
    private OnDismissListener dismissListener;

    public static RightShowDialog newInstance(int type,  ArrayList<UserLiveInRoom> audienceList) {
        RightShowDialog rightShowDialog = new RightShowDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("SHOW_TYPE", type);
        bundle.putParcelableArrayList("SHOW_AUDIENCE", audienceList);
        rightShowDialog.setArguments(bundle);
        return rightShowDialog;
    }

    /**
     * The commit is asynchronous; the tag is what onViewCreated looks up to avoid adding the
     * fragment twice.
     */
    private void addAudienceFragment() {
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        AudienceFragment audienceFragment = AudienceFragment.newInstance(audienceList);
        fragmentTransaction.add(R.id.fly_content, audienceFragment, "HOMEPAGE.FRAGMENT");
        fragmentTransaction.commit();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.TransDialog);
        // The listener is checked when the dialog appears, so setDismissListener must be called
        // before then for onShow2 to fire.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onShow2();
                }
            }
        });

        Window window = dialog.getWindow();
        // Animation and right gravity are set on the window before any content is attached.
        window.getAttributes().windowAnimations = R.style.mystyle_land;
        window.setGravity(Gravity.RIGHT);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_right_show, container);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the fragment is recreated, the child manager restores the tagged fragment, and
        // this check keeps a second copy from being added.
        if (getChildFragmentManager().findFragmentByTag("HOMEPAGE.FRAGMENT") == null) {
            addAudienceFragment();
        }
    }

    public void setDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface OnDismissListener {
        public void onDismiss2();

        public void onShow2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(R.style.MyphotoDialog, R.style.FullscreenTheme);

        if (getArguments() != null) {
            showType = getArguments().getInt("SHOW_TYPE");
            if (showType == 1) {
                audienceList = getArguments().getParcelableArrayList("SHOW_AUDIENCE");
            }
        }
    }

    @Override
    public void onStart() {
        // Runs each time the fragment starts: the height becomes the display height reported by
        // the activity's default display, and the width stays whatever the window attributes
        // already hold.
        super.onStart();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        getDialog().getWindow().setLayout(getDialog().getWindow().getAttributes().width, dm.heightPixels);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Base handling runs first, then onDismiss2 is called if a listener was set.
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss2();
        }
    }




}
