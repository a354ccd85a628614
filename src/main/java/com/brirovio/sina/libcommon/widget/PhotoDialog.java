/*
 * Bottom-sheet dialog for changing the user's avatar: it shows the current large avatar plus
 * camera and album options, and also provides the crop intent builder and the avatar upload
 * routine. The constructor starts an async user-info load. On success it stores the photo number
 * and posts message 0 to the handler, which shows either a placeholder or the remote avatar. The
 * camera option first asks for the camera permission through AndPermission, and the other options
 * go straight to PhotoDialogListener. uploadAvatar builds large and small images, posts them on a
 * worker thread and reports back through posts to the given ImageView.
 */
package com.brirovio.sina.libcommon.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.FileUtils;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.utils.image.ImageSaturation;
import com.brirovio.sina.libcommon.zhiboentity.TouImageInfo;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

public class PhotoDialog extends Dialog implements View.OnClickListener {

    private LinearLayout cameraLayout;
    private LinearLayout albumLayout;
    private ImageView bigPhotoView;
    private ImageView closeView;
    private Context context;
    public PhotoDialogListener listener;
    /**
     * Values 0 and 1 make the dialog show the bundled avatar_lose image instead of loading the
     * remote avatar.
     */
    private int avatarState;
    UserInfo userInfo;

    /**
     * Static and created lazily once, so every crop intent in the process writes to the same file
     * URI.
     */
    public static Uri cropOutputUri = null;

    public PhotoDialog(Context context, int avatarState, PhotoDialogListener listener) {
        super(context, R.style.PhotoDialog);
        this.avatarState = avatarState;
        this.context = context;
        this.listener = listener;
        // Field initializers such as handler run before this constructor body, so the handler
        // exists by the time the load callback can post to it.
        loadUserInfo("" + AppKernelManager.localUser.getAiUserId());
    }

    /**
     * Created with no looper argument, so it handles messages on the thread that builds the
     * dialog. It writes into bigPhotoView, which initViews sets during onCreate.
     */
    Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:

                    // The large avatar file name is built from the user id and the photo number,
                    // so a new photo number gives a new URL.
                    String url = "http://img.media.example/pic/avatar/" + BitmapUtil.getLargeAvatarFileName(AppKernelManager.localUser.getAiUserId(),
                            AppKernelManager.localUser.getAusPhotoNumber());
                    if (avatarState==1||avatarState == 0) {
                        Bitmap temp = BitmapFactory.decodeResource(context
                                .getResources(),R.drawable.avatar_lose);
                        bigPhotoView.setImageBitmap(temp);
                    }else {
                        ImageLoader.getInstance().displayImage(url, bigPhotoView);
                    }
                    break;
            }
        };
    };

    //裁剪设置
    public static Intent createCropIntent(Uri data, Context context){

        // The path is taken from the context of the first call only; later calls reuse the stored
        // URI.
        if (cropOutputUri == null){
            cropOutputUri = Uri.fromFile(
                    new File(FileUtils.getCropImagePath(context)));
        }

        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        // From Android 7.0, the receiving crop activity needs an explicit read grant for the input
        // URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   //Android 7.0及以上
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        cropIntent.setDataAndType(data, "image/*");
        cropIntent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        // The 1:1 aspect together with 700x700 output gives a square crop of 700 pixels.
        cropIntent.putExtra("outputX", 700);
        cropIntent.putExtra("outputY", 700);
        cropIntent.putExtra("scale", true);
        // With return-data false, the cropped image is written to EXTRA_OUTPUT instead of being
        // returned in the result intent.
        cropIntent.putExtra("return-data", false);// 设置为不返回数据
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
        cropIntent.putExtra("scaleUpIfNeeded", true);
        cropIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

        cropIntent.putExtra("noFaceDetection", true);

        return cropIntent;
    }

    private void initViews() {
        cameraLayout = (LinearLayout) findViewById(R.id.ll_dia_camera);
        albumLayout = (LinearLayout) findViewById(R.id.ll_dia_album);
        cameraLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        bigPhotoView = (ImageView) findViewById(R.id.user_photo_big);
        closeView = (ImageView) findViewById(R.id.close_photo_set);
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    // 获取用户信息并刷新头像
    private void loadUserInfo(String userId) {
        UserSet.instatnce().getUserInfo(getContext(), userId, false, new UserSet.IUserlisnter() {

            @Override
            public void onSuc(final UserInfo userInfo) {
                PhotoDialog.this.userInfo = userInfo;
                // Integer.valueOf parses photo_num, so a non-numeric value throws here, before the
                // handler is notified.
                AppKernelManager.localUser.setAusPhotoNumber(Integer.valueOf(PhotoDialog.this.userInfo.data.photo_num));
                handler.sendEmptyMessage(0);
            }

            // Errors are ignored, so the big photo view keeps whatever it was showing.
            @Override
            public void onStateError(String code) {

            }
        });
    }



    // 图片上传
    public void uploadAvatar(final ImageView imageView, Bitmap bmp, String user_id,
                             final String token) {

        // The large image is scaled to 720x720 and the small one is scaled separately from the
        // original bmp, so the two outputs do not depend on each other.
        Bitmap tem = ZhiboContext.zoomImage(bmp, 720, 720);
        // 压缩图片质量
        tem = ImageSaturation.adjustSaturation(tem, 30);
        ByteArrayOutputStream baos = ZhiboContext.compressImage(tem, 100);
        UtilLog.info("tou", tem.getHeight() + "");
        // 小图

        final Bitmap smallBitmap = ImageSaturation.adjustSaturation(ZhiboContext.zoomImage(bmp, 200, 200), 30);

        // Both byte arrays are taken on the calling thread before the worker starts, so the worker
        // never touches the bitmaps except to display smallBitmap.
        ByteArrayOutputStream smallOs = ZhiboContext.compressImage(smallBitmap, 10);// 生成小图（质量10）

        // 获取网络参数
        final String url = "https://api.media.example/userinfo/upload/avatar.html?user_id="
                + user_id + "&name=" + 678 + "&size=" + 89;

        final byte[] largeBytes = baos.toByteArray();
        final byte[] smallBytes = smallOs.toByteArray();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = ZhiboContext.sendHttpPostRequest(url, token,
                            ZhiboContext.getMac(), largeBytes, smallBytes);
                    Gson gs = new Gson();
                    TouImageInfo tii = gs.fromJson(result, TouImageInfo.class);
                    // A code of "1" means success: the new photo number is stored, the user is
                    // saved to the database, and the small bitmap is posted to the view. Any other
                    // code shows the failure toast.
                    if(tii.code.equals("1")){

                        AppKernelManager.localUser.setAusPhotoNumber(Integer.valueOf(tii.data.photo_num));
                        LogicCenter.saveUserToDatabase();

                        imageView.post(new Runnable() {

                            @Override
                            public void run() {
                                imageView.setImageBitmap(smallBitmap);
                            }
                        });
                    }else{
                        UtilLog.info("OnleFragment", result);
                        showUploadFailed(imageView);
                    }
                } catch (JsonSyntaxException e) {

                    // A JSON parse error gets its own log tag. Every other exception, including a
                    // null result or null code, falls to the generic handler below and still shows
                    // the failure toast.
                    UtilLog.error("URL_data_error", e.getMessage().toString());
                    showUploadFailed(imageView);
                } catch (Exception e) {

                    UtilLog.info("OnleFragment", e.toString());
                    showUploadFailed(imageView);
                }

            }
        }).start();
    }
    // 上传失败提示，在 imageView 所在线程显示
    private void showUploadFailed(final ImageView imageView) {
        // Posting to the view runs the toast on the UI thread, because callers run on the worker
        // thread.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                ZhiboUIUtils.showShortToast(imageView.getContext().getApplicationContext(), "头像上传失败");
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(final View view) {
        if (R.id.ll_dia_camera == view.getId()){
            // The listener is called only after the camera permission is granted; on denial a
            // toast is shown and the listener is never called.
            AndPermission.with(getContext()).permission(new String[]{"android.permission.CAMERA"}).requestCode(1005).callback(new PermissionListener() {
                @Override
                public void onSucceed(int requestCode, List<String> grantPermissions) {
                    listener.onPhotoOptionClick(view);
                }

                @Override
                public void onFailed(int requestCode, List<String> deniedPermissions) {
                    ZhiboUIUtils.showShortToast(getContext().getApplicationContext(),getContext().getString(R.string.no_camear_permission));
                }
            }).start();
        }else{
            // The album row and any other view registered with this handler skip the permission
            // step.
            listener.onPhotoOptionClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.dialog_user_photo_set);
        initViews();
    }

    @Override
    public void show() {
        // The window is set up here, before super.show, so gravity, animation and size are in
        // place when the dialog appears.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle); // 添加动画
        this.setCanceledOnTouchOutside(true);
        // Casts the constructor context to Activity, so the dialog must be built with an Activity
        // context.
        Display display = ((Activity) context).getWindowManager()
                .getDefaultDisplay();
        WindowManager.LayoutParams params = window.getAttributes();
        Point point = new Point();
        // getRealSize, available from API 17, includes system decoration areas; older versions
        // fall back to getSize, which leaves them out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        params.width = point.x;
        params.height = point.y;
        window.setAttributes(params);
        super.show();
    }
    public interface PhotoDialogListener {
        void onPhotoOptionClick(View v);
    }

}
