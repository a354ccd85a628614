package com.brirovio.sina.libcommon.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AppUtils;
import com.brirovio.sina.libcommon.utils.FileUtils;
import com.brirovio.sina.libcommon.utils.GetKikatUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.AuthenticateDialog;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.widget.PhotoDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 * 认证的fragment
 */

public class AuthenticateFragment extends Fragment implements View.OnClickListener {

    private WebView webView;
    /**
     * Holds the cropped image decoded in onActivityResult, which the upload thread then reads.
     */
    private Bitmap photoBitmap;
    private ProgressBar progressBar;
    /**
     * Kept so the chooser can be dismissed once a cropped photo decodes.
     */
    private PhotoDialog photoDialog;
    private LiveProgressDialog progressDialog;
    private TextView titleView;// 标题

    /**
     * Fixed file the camera writes to. It is set in onViewCreated and read again when the capture
     * returns.
     */
    private String imagePath;
    /**
     * Chooses how an album result is turned into a crop input in onActivityResult.
     */
    boolean kitKatOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;// Build的版本号
    private boolean authorized = false;// 是否授权完成

    // 从Uri解码图片
    private Bitmap decodeUri(Uri selectedImage) {
        // Returns null when the URI cannot be opened or the stream is not a decodable image. The
        // stream is closed in both cases.
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = getActivity().getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Takes no arguments, because the user, token and device address are read from
     * AppKernelManager and ZhiboContext when the page loads.
     */
    public static AuthenticateFragment newInstance() {

        return new AuthenticateFragment();
    }

    private void uploadPhoto() {

        // PhotoDialog.cropOutputUri 是图片路径
        final File file = new File(PhotoDialog.cropOutputUri.getPath());
        // Stays 0 if the cropped file is missing. Otherwise available() on a fresh FileInputStream
        // gives the file's byte count, which is sent as the size parameter while the request body
        // is the recompressed bitmap.
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        final long fileSize = size;
        // Network I/O runs off the main thread, and any network or JSON error is only printed.
        new Thread() {

            @Override
            public void run() {
                super.run();

                try {
                    String result = ZhiboContext.sendHttpPostUpload(String.format("http://api.live.example/userinfo/upload/examine.html?user_id=%s&token=%s&reg_mac=%s&size=%s",
                            String.valueOf(AppKernelManager.localUser.getAiUserId()),
                            AppKernelManager.localUser.getToken(), ZhiboContext.getMac(), String.valueOf(fileSize)),
                            ZhiboContext.compressImage(photoBitmap, 5 * 1024).toByteArray());
                    UtilLog.info("AuthenticateFragment", "----" + result);
                    JSONObject resultObj = new JSONObject(result);
                    String code = resultObj.getString("code");
                    final String msg = resultObj.getString("msg");
                    String data = resultObj.getString("data");
                    // A code of "1" means success, and data then holds a nested JSON object with
                    // photo_num. Any other code shows msg as a toast.
                    if (code.equals("1")) {
                        JSONObject jsonObject = new JSONObject(data);// 照片data字段的json数据
                         final String photo_num = jsonObject.getString("photo_num");

                        webView.post(new Runnable() {// 子线程中须通过post回到主线程
                            @Override
                            public void run() {

                                // Hands the result to the page, with photo_num placed between
                                // double quotes as a JavaScript string argument.
                                webView.loadUrl("javascript:onPhotoSuc(1,\"" + photo_num + "\")");
                            }
                        });
                    } else {
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Must run after onViewCreated has found webView, progressBar and titleView, because the
     * clients set up below use them.
     */
    @SuppressLint("JavascriptInterface")
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAppCacheEnabled(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // Exposes this fragment to page scripts under the given name.
        webView.addJavascriptInterface(this, "local_kingkr_obj");

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ZhiboUIUtils.dismissDialogSafely(progressDialog);

                // When the success signal URL finishes loading, the bar keeps the title of the
                // last real page.
                if (!url.startsWith("onauthsuc://")) {
                    titleView.setText(view.getTitle());
                }

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Once verification has succeeded, later loads show no progress dialog.
                if (!authorized) {
                    ZhiboUIUtils.showDialogSafely(progressDialog);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Any certificate error stops the load rather than proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                authorized = false;
                // 有h5中“点击” 传过来值
                UtilLog.info("AuthenticateFragment", url);

                if (url.startsWith("photo://")) {
                    photoDialog = new PhotoDialog(getActivity(), -1, new PhotoDialog.PhotoDialogListener() {
                        @Override
                        public void onPhotoOptionClick(View v) {
                            if (v.getId() == R.id.ll_dia_camera) { // 拍照
                                File imageFile = new File(imagePath);
                                Uri imageUri;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    imageUri = FileProvider.getUriForFile(getActivity(),
                                            AppUtils.getAppPackageName(getContext()) + ".fileprovider", imageFile);
                                } else {
                                    imageUri = Uri.fromFile(imageFile);
                                }
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                // Request code 1 marks a camera capture; the image is saved to
                                // imagePath, not returned in the result Intent.
                                startActivityForResult(intent, 1);
                            } else if (v.getId() == R.id.ll_dia_album) { // 从相册选
                                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                intent.addCategory(Intent.CATEGORY_OPENABLE);
                                intent.setType("image/*");// 只选择图片
                                // Request code 2 marks an album pick, and the chosen URI comes
                                // back in the result Intent.
                                startActivityForResult(intent, 2);
                            }
                        }
                    });

                    photoDialog.show();
                } else if (url.startsWith("onauthsuc://")) {
                    authorized = true;

                    dismissAuthenticateDialog();
                } else {
                    // All other URLs load in this same WebView instead of opening an external
                    // browser.
                    view.loadUrl(url);
                }
                // Returning true for every URL means the WebView never navigates on its own, so
                // each branch above decides what happens.
                return true;
            }
        });

        WebChromeClient chromeClient = new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);
                // Progress runs from 0 to 100, and only a complete load hides the bar.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        };
        webView.setWebChromeClient(chromeClient);
          // The verification page identifies the user by id, token and device MAC address, all
          // taken from the current local user.
          String url = String.format("http://app.live.example/frontend/web/index.php?r=examine/index&user_id=%s&token=%s&reg_mac=%s",
                  Long.valueOf(AppKernelManager.localUser.getAiUserId()),
                  AppKernelManager.localUser.getToken(),
                  ZhiboContext.getMac());


        webView.loadUrl(url);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_authenticate, container, false);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) { // 拍照、选图、裁剪完成后的回调
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled camera, album or crop screen changes nothing, and the chooser stays open.
        if (resultCode != Activity.RESULT_CANCELED) {
            // Handled before the data null check because a capture saved through EXTRA_OUTPUT can
            // return a null Intent. The saved file is then sent to crop as request 3.
            if (reqCode == 1) {
                File imageFile = new File(imagePath);
                System.out.println("------------------------" + imageFile.getPath());
                startActivityForResult(PhotoDialog.createCropIntent(FileUtils.getFileUri(getActivity(), imageFile),
                        getActivity()), 3);
            }
            if (data != null) {
                if (reqCode == 2) {// 相册

                    // On KitKat and later, the picked URI is converted with GetKikatUtil.toFileUri
                    // before cropping; older versions crop the URI as returned.
                    if (kitKatOrLater) {
                        startActivityForResult(PhotoDialog.createCropIntent(GetKikatUtil.toFileUri(getContext(), data.getData()), getActivity()), 3);
                    } else {
                        startActivityForResult(PhotoDialog.createCropIntent(data.getData(), getActivity()), 3);
                    }
                }
                if (reqCode == 3) {

                    if (PhotoDialog.cropOutputUri == null) {
                    } else {
                        // The crop writes to PhotoDialog.cropOutputUri. The chooser closes and the
                        // upload starts only if that output decodes into a bitmap.
                        photoBitmap = decodeUri(PhotoDialog.cropOutputUri);
                        if(photoBitmap!=null){
                            if(photoDialog!=null){
                                photoDialog.dismiss();
                            }
                            uploadPhoto();
                        }
                    }

                }
            }

        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.webview_auth);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_web_loading);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        view.findViewById(R.id.fly_back).setOnClickListener(this);
        // Resolved before initWebView so that a camera request from the page always has a target
        // path.
        imagePath = FileUtils.getCameraImagePath(getContext());
        progressDialog = new LiveProgressDialog(getActivity());
        initWebView();
    }

    /**
     * Looks up the dialog fragment by the tag "AUTHENTICATE.DIALOG" in the activity's fragment
     * manager, and does nothing if it is not showing.
     */
    public void dismissAuthenticateDialog() {

        AuthenticateDialog frg = (AuthenticateDialog)
        getActivity().getSupportFragmentManager().findFragmentByTag("AUTHENTICATE.DIALOG");

        if (frg != null) {

            frg.dismiss();
        }
    }

    @Override
    public void onClick(View v) {

        // The back button closes the whole verification dialog rather than going back in the
        // WebView history.
        if (v.getId() == R.id.fly_back) {
            dismissAuthenticateDialog();
        }
    }
}
