/*
 * A bottom toolbar dialog for a live publisher with four actions: flash, beauty filter, camera
 * switch and front-camera mirror. showToolBar hides the caller's layout while the dialog is up and
 * restores it on dismiss. It also keeps weak references to that layout and to the PlayRoomActivity
 * whose StreamLiveWrap each click drives. Each click changes the publisher's state and rewrites
 * the matching icon and label.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.PlayRoom.StreamLiveWrap;
import cn.valratia.zhiboactivity.PlayRoomActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.lang.ref.WeakReference;

public class PlayToolBarDialog extends Dialog implements View.OnClickListener{
    /**
     * Held weakly, so the dialog does not keep the layout or the room activity alive; both are set
     * by showToolBar and read at click time.
     */
    WeakReference<LinearLayout> layoutRef;
    WeakReference<PlayRoomActivity> activityRef;

    public PlayToolBarDialog( Context context )
    {
        this( context, R.style.TransDialog);
    }

    public PlayToolBarDialog(Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    /**
     * context must be an Activity; the window spans the full display width and sits at the bottom
     * of the screen.
     */
    private void initWindow( Context context ){
        setContentView( R.layout.play_toolbar_dialog );
        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        Activity activity = (Activity)context;
        Display d = activity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = d.getWidth();
        lp.alpha = 1.0f;
        window.setAttributes(lp);
    }

    /**
     * Use this instead of a plain show, since it sets the references the clicks rely on. The
     * layout is hidden right after show, and the dismiss listener brings it back only if it still
     * exists. Click listeners are attached on each call.
     */
    public void showToolBar( LinearLayout layout , PlayRoomActivity activity ){
        layoutRef = new WeakReference<>(layout);
        activityRef = new WeakReference<>(activity);
        show();
        layoutRef.get().setVisibility( View.INVISIBLE );
        PlayToolBarDialog.this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if ( layoutRef.get() != null )
                    layoutRef.get().setVisibility( View.VISIBLE );
            }
        });
        findViewById(R.id.item_ligth).setOnClickListener( this );
        findViewById(R.id.item_beauty).setOnClickListener( this );
        findViewById(R.id.item_camera).setOnClickListener( this );
        findViewById(R.id.item_mirror).setOnClickListener( this );
    }

    @Override
    public void onClick(View v) {
        try {
            StreamLiveWrap publisher = activityRef.get().getPublisher();
            // The defaults describe the torch-off state, where the label offers to turn the flash
            // on; the flash case switches them when the torch is on.
            int textId = R.string.room_set_flash_on;
            int imageId = R.drawable.room_set_flash_off;
            switch (v.getId()) {
                case R.id.item_ligth:
                    // The torch is toggled only on the rear camera; on the front camera a toast is
                    // shown instead.
                    if (!publisher.isFrontCamera()) {
                        publisher.toggleTorch();
                        if (publisher.isTorchOn()) {
                            textId = R.string.room_set_flash_off;
                            imageId = R.drawable.room_set_flash_on;
                        }
                        ((ImageView) findViewById( R.id.iv_set_flash)).setImageResource(imageId);
                        ((TextView)findViewById(R.id.tv_zhibo_flash)).setText(textId);
                    }else {
                        ZhiboUIUtils.showShortToastRes(MyApplication.application ,R.string.room_set_flash_invalid);
                    }
                    break;

                case R.id.item_beauty:
                    // Toggles the filter first, then labels from the new state: while the filter
                    // is on, the label shows the off string.
                    publisher.toggleFilter();
                    textId = R.string.room_set_beauty_on;
                    if (publisher.isFilterOn()) {
                        textId =  R.string.room_set_beauty_off;
                    }
                    TextView filterTV = (TextView)findViewById(R.id.tv_zhibo_beauty);
                    filterTV.setText(textId);
                    break;
                case R.id.item_camera:
                    // After the camera switch, the flash icon and label are reset to the torch-off
                    // state.
                    publisher.switchCamera();
                    TextView tv = (TextView)findViewById(R.id.tv_zhibo_flash);
                    ImageView iv = (ImageView) findViewById( R.id.iv_set_flash);
                    iv.setImageResource(R.drawable.room_set_flash_off);
                    tv.setText(R.string.room_set_flash_on);

                    break;
                case R.id.item_mirror:

                    // Works out the target mirror state, updates the icon and label to match, then
                    // applies the state and shows the matching tip.
                    boolean toMirror = !publisher.isFrontCameraMirror();
                    imageId = R.drawable.mirror_open;
                    int text = R.string.room_set_mirror_off;
                    int tip = R.string.room_set_mirror_open_tip;
                    if (!toMirror) {
                        imageId = R.drawable.mirror_close;
                        text = R.string.room_set_mirror_open;
                        tip = R.string.room_set_mirror_off_tip;
                    }
                    ((ImageView) findViewById( R.id.iv_icon_mirror)).setImageResource(imageId);
                    ((TextView)findViewById(R.id.tv_zhibo_mirror)).setText(text);
                    publisher.setFrontCameraMirror(toMirror);
                    ZhiboUIUtils.showShortToastRes(getContext(), tip );
                    break;

            }
        }catch (Exception e){
            Log.e("PlayToolBarDialog", "toolbar action failed", e);
        }
    }
}
