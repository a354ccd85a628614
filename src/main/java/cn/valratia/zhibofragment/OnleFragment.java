/*
 * Lets a user set an avatar, nickname and sex after sign-up, then submit the profile. onCreate
 * reads userId, token, pass, mobile and an AUTHORIZATION flag from the arguments. An avatar click
 * opens a PhotoDialog for camera or album; either image goes through a crop activity, and
 * onActivityResult hands the cropped bitmap to that dialog's uploadAvatar. Submitting checks the
 * nickname, fills the shared AppKernelManager.localUser, calls UserSet.editUserInfo, and on
 * success sets the host activity's result and finishes it. The photoDialog field links onClick to
 * onActivityResult, so the upload happens only if the dialog was opened earlier.
 */
package cn.valratia.zhibofragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboui.SexDialog;

import com.google.gson.Gson;
import com.hmt.analytics.HMTAgent;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.FileUtils;
import com.brirovio.sina.libcommon.utils.GetKikatUtil;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.PhotoDialog;
import com.brirovio.sina.libcommon.widget.RoundImageView;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.JumpCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 *头像昵称界面
 * */
public class OnleFragment extends Fragment implements View.OnClickListener {
    /**
     * 头像界面
     * */
    private View  rootView;
    private Button  setButton;
    private EditText nicknameEdit;
    private TextView sexView;
    private RoundImageView avatarView;
    /**
     * Camera output file. openCamera writes here and request 1 reads it back, so both depend on
     * initView having set it.
     */
    private String photoPath;
    /**
     * Created on the first sex click and reused for later clicks.
     */
    SexDialog sexDialog;
    /**
     * Replaced on every avatar click; request 3 dismisses and uploads through whichever instance
     * is current.
     */
    private PhotoDialog photoDialog;
    /**
     * "0" after the male option is chosen and "1" after female; sent as the first argument of
     * editUserInfo.
     */
    private String sex="0";
    private Gson gson;
    /**
     * Copied from the arguments and written into localUser on submit.
     */
    private String  pass,mobile;
    private String userId;
    private String token;
    /**
     * Selects the result code the host activity receives after a successful submit.
     */
    private boolean authorization;
    public OnleFragment() {
    }

    /**
     * Opens the URI through the content resolver and decodes the whole stream. It returns null if
     * the URI can't be opened or the data isn't a decodable image. The stream is closed in finally
     * either way.
     */
    private Bitmap  loadBitmap(Uri uri)
    {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getActivity().getContentResolver().openInputStream(uri);
            bitmap =  BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
    //初始化布局
    private void initView() {

        // The title is changed only when the host is ZhiboLoginActivity; other hosts keep their
        // own title.
        if(getActivity() instanceof ZhiboLoginActivity)
        {
            ((TextView)getActivity().findViewById(R.id.tv_zhibo_log_title)).setText(getActivity().getResources().getString(R.string.ziliao));
        }

        photoPath = FileUtils.getCameraImagePath(getContext());
        gson  = new Gson();
        setButton = (Button) rootView.findViewById(R.id.btn_onle_set);
        nicknameEdit = (EditText) rootView.findViewById(R.id.et_zhibo_nicheng);
        sexView = (TextView) rootView.findViewById(R.id.zhibo_sex);

        avatarView = (RoundImageView) rootView.findViewById(R.id.iv_onle_tou);
        // The fragment handles all three clicks itself, and onClick tells them apart by view id.
        setButton.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        sexView.setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container.
        rootView = inflater.inflate(R.layout.zhibo_onle_frag, container, false);
        // initView looks views up through rootView, so it must run after the inflate.
        initView();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them every credential field stays null.
        if(getArguments() != null) {
            // Must hold a decimal number, because submit passes it to Long.valueOf.
            userId = getArguments().getString("userId");
            token = getArguments().getString("token");
            pass = getArguments().getString("pass");
            mobile=getArguments().getString("mobile");
            // Defaults to false when the key is absent.
            authorization=getArguments().getBoolean("AUTHORIZATION",false);
        }
    }

    //打开相机
    private void openCamera(){
        File file =  new File(photoPath);
        //android 7.0系统解决拍照的问题
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(),AppUtils.getAppPackageName(getContext()) + ".fileprovider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Request codes: 1 is the camera, 2 is the album pick, 3 is the result of
        // PhotoDialog.createCropIntent; onActivityResult routes by them.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancel on any request code stops the chain, so cancelling the camera never opens the
        // crop screen.
        if(resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        switch (requestCode) {
            case 1:
                File file =  new File(photoPath);
                // Here the cutoff is API 23 and up, while openCamera switches at API 24; the two
                // conditions are separate.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                    startActivityForResult(PhotoDialog.createCropIntent(FileUtils.getFileUri(getActivity(),file),getActivity()), 3);
                }else{
                    startActivityForResult(PhotoDialog.createCropIntent(Uri.fromFile(file),getActivity()), 3);
                }
                break;
            case 2:
                // An album result without data ends the flow and no crop is started.
                if (intent == null) {
                    break;
                }
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // 4.4及以上系统使用这个方法处理图片
                    startActivityForResult(PhotoDialog.createCropIntent(GetKikatUtil.toFileUri(getContext(), intent.getData()),getActivity()), 3);
                } else {
                    // 4.4以下系统使用这个方法处理图片
                    startActivityForResult(PhotoDialog.createCropIntent(intent.getData(), getActivity()), 3);
                }
                break;
            case 3:
                // The image is loaded from PhotoDialog.cropOutputUri, not from the returned intent;
                // the intent only has to be non-null.
                if(intent != null && PhotoDialog.cropOutputUri != null){
                    Bitmap bitmap = loadBitmap(PhotoDialog.cropOutputUri);
                    // If decoding fails, nothing is uploaded and the dialog stays open.
                    if (null != bitmap) {
                        if (null!=photoDialog) {
                            // The dialog is dismissed before uploadAvatar receives the view, the
                            // bitmap and the credentials.
                            photoDialog.dismiss();
                            photoDialog.uploadAvatar(avatarView, bitmap, userId, token);
                        }
                    }
                }
                break;

            default:
                break;
        }
    }
    /**
     * Debounce stamp for the submit button only; 0 means there has been no submit yet.
     */
    long lastClickTime;
    @Override
    public void onClick(View v) {

        long currentClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.btn_onle_set:
                // Example: a first tap at 1000 ms passes because the stamp is 0 and stores 1000. A
                // tap at 1300 ms is 300 ms later and is ignored, and a tap at 1600 ms passes. The
                // stamp is stored before validation, so a rejected nickname also starts the
                // window.
                if (lastClickTime > 0 && currentClickTime - lastClickTime < 500) {
                    return;
                }
                lastClickTime = currentClickTime;
                String nick_name = nicknameEdit.getText().toString().trim();
                // Length is counted after trim in UTF-16 chars, so "  abc " counts as 3 and
                // all-space input is treated as empty.
                if (nick_name.length() == 0) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, getActivity().getResources().getString(R.string.niname));
                } else if(nick_name.length() > 10){
                    Activity activity = getActivity();
                    if( activity != null && !activity.isFinishing()){
                        ZhiboUIUtils.showShortToast(MyApplication.application, getActivity().getResources().getString(R.string.niname_long));
                    }
                }else {
                    // When minganContentResult returns true, the name is rejected with a toast and
                    // no request is sent.
                    if (ZhiboContext.minganContentResult(nick_name)) {
                        ZhiboUIUtils.showShortToast(MyApplication.application, getResources().getString(R.string.mingan));
                        return;
                    }
                    // localUser is static shared state. It is created if missing and then
                    // overwritten with this fragment's credentials before the edit request.
                    if(AppKernelManager.localUser == null) {
                        AppKernelManager.localUser = new InfoLocalUser();
                    }
                    // Throws NumberFormatException if userId is null or not numeric.
                    AppKernelManager.localUser.setAiUserId(Long.valueOf(userId));
                    AppKernelManager.localUser.setPassword(pass);
                    AppKernelManager.localUser.setPhone(mobile);
                    AppKernelManager.localUser.setToken(token);
                    AppKernelManager.localUser.setSignType(0);



                    // Arguments in order: sex code, nickname, "0", a default signature string from
                    // resources, the context, the success callback, and the token.
                    UserSet.editUserInfo(sex, nick_name, "0",getActivity().getResources().getString(R.string.qianming2),getContext(), new UserSet.IOnEditSuc() {

                        @Override
                        public void onSuc() {
                            FragmentActivity activity = OnleFragment.this.getActivity();
                            // The callback can arrive after the fragment is detached; then
                            // getActivity is null and nothing is done.
                            if (activity == null) return;

                            // JumpCode.FLAG_RES_AUTHORIZATION is returned when launched with
                            // AUTHORIZATION true, otherwise 106; both paths finish the host.
                            if(authorization){
                                activity.setResult(JumpCode.FLAG_RES_AUTHORIZATION);
                                activity.finish();
                            }else{
                                activity.setResult(106);
                                activity.finish();
                            }
                        }


                    },token);



                }
                break;

            // 男女改性别
            case R.id.zhibo_sex:
                if (sexDialog == null) {
                    sexDialog = new SexDialog(getActivity(), R.style.dialog3, new SexDialog.ChongDialogListener() {
                        @Override
                        public void onDialogClick(View v) {
                            switch (v.getId()) {
                                // Tapping the background closes the dialog and leaves sex
                                // unchanged.
                                case R.id.rela_bg:
                                    sexDialog.dismiss();
                                    break;
                                case R.id.ll_sex_nan:
                                    sexView.setText(getActivity().getResources().getString(R.string.moresettingmydataupdate_txt_sex_male));
                                    sex="0";
                                    sexDialog.dismiss();
                                    break;
                                case R.id.ll_sex_nv:
                                    sexView.setText(getActivity().getResources().getString(R.string.moresettingmydataupdate_txt_sex_female));
                                    sex="1";
                                    sexDialog.dismiss();
                                    break;
                            }
                        }
                    });
                }
                sexDialog.show();
                break;

            // 上传头像
            case R.id.iv_onle_tou:
                // A new dialog is built on each tap, and the new one replaces the field read in
                // onActivityResult.
                photoDialog = new PhotoDialog(getActivity(),-1, new PhotoDialog.PhotoDialogListener() {
                    @Override
                    public void onPhotoOptionClick(View v) {
                        switch (v.getId()) {
                            case R.id.ll_dia_camera:
                                openCamera();
                                break;
                            case R.id.ll_dia_album:
                                // Asks for any image type; the chosen URI comes back as request 2.
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT,null);
                                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                startActivityForResult(intent, 2);
                                break;
                        }
                    }

                });
                photoDialog.show();
                break;

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the resume to HMTAgent analytics.
        HMTAgent.onResume(getContext());
    }
}
