/*
 * Shows the end-of-broadcast summary from intent extras and can share a screenshot of it. init
 * formats the play time from seconds and fills the counts and text. Only when the self extra is
 * true does it load the local user's avatar, blur it into the background and show the nickname and
 * id. Sharing takes three steps: setShareMode(true) swaps the buttons for a branding strip, then a
 * handler message a few milliseconds later captures the summary view and opens QuitShareDialog
 * with that bitmap, and a second message restores the buttons.
 */
package cn.valratia.zhiboactivity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.ActivityEx;
import cn.valratia.zhiboui.QuitShareDialog;
import cn.valratia.zhiboutil.ShowBitmapUtil;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.InfoBaseResp;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.UtilWindow;
import com.brirovio.sina.libcommon.widget.ShareDialog;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public class ZhiboQuitActivity extends ActivityEx implements View.OnClickListener {

    private TextView viewersNumView;
    private TextView fansNumView;
    private TextView intimacyNumView;
    private TextView playTimeView;
    private Button backButton;
    private Button shareButton;
    private ImageView headView;
    private ImageView anchorBgView;
    private ImageView logoView;
    private ImageView erweiView;
    private LinearLayout shareImageLayout;

    /**
     * true hides both buttons and shows the share-only strip with its two images, so they appear
     * in the captured bitmap; false reverses only the visibility changes.
     */
    private void setShareMode(boolean sharing) {
        if (sharing) {
            shareButton.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            shareImageLayout.setVisibility(View.VISIBLE);
            logoView.setBackgroundResource(R.mipmap.zhibo_longlong);
            erweiView.setBackgroundResource(R.mipmap.zhibo_erwei);
        } else {
            shareButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.VISIBLE);
            shareImageLayout.setVisibility(View.GONE);
        }
    }

    public void init() {
        Bundle bundle = getIntent().getExtras();
        // Values are read under short keys. t is the total play time in seconds, and self decides
        // whether the local user's details are shown.
        String intimacy = bundle.getString("m");
        String viewers = bundle.getString("a");
        String fans = bundle.getString("f");
        int totalTime = bundle.getInt("t");
        String anchorName = bundle.getString("s");
        String zan = bundle.getString("l");
        boolean isSelf = bundle.getBoolean("self");

        // Example: 3725 seconds gives h = 1, m = 62 - 60 = 2 and 3725 % 60 = 5 seconds. The hour
        // and minute parts are left out when zero, so 45 seconds shows only seconds, and the
        // seconds part is always present, even as 0.
        int h = totalTime / 3600;
        int m = totalTime / 60 - h * 60;

        String stime = "";
        if (h > 0) {
            stime = h + getResources().getString(R.string.hours);
        }
        if (m > 0) {
            stime += m + getResources().getString(R.string.fen);
        }

        stime += totalTime % 60 + getResources().getString(R.string.miao);
        playTimeView.setText(stime);

        viewersNumView.setText(viewers);
        // Only the intimacy count goes through formatNumber; the viewer and fan counts are shown
        // as received.
        intimacyNumView.setText(ZhiboCustomUtil.formatNumber(intimacy));
        fansNumView.setText(fans);

        // The zhibo_end resource is a format string that takes the anchor name.
        String overview = String.format(getResources().getString(R.string.zhibo_end), anchorName);

        TextView tv = (TextView) findViewById(R.id.tv_zhibo_over);
        tv.setText(overview);

        tv = (TextView) findViewById(R.id.tv_end_zan);
        tv.setText(zan);

        if (isSelf) {
            int photoNum = AppKernelManager.localUser.getAusPhotoNumber();
            long userid = AppKernelManager.localUser.getAiUserId();
            // The URL is the image host's avatar path plus a file name built from the local user
            // id and photo count.
            String url = "http://img.streaming.example/pic/avatar/" + BitmapUtil.getSmallAvatarFileName(userid, photoNum);

            ImageLoader.getInstance().displayImage(url, headView, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String str, View view) {
                }

                @Override
                public void onLoadingComplete(String str, View view, Bitmap loadedImage) {
                    // Runs once the avatar has loaded, and fills the background with a copy
                    // blurred at radius 10. A failed load leaves the background unchanged.
                    Bitmap bluredBitmap = BitmapUtil.blurBitmap(ZhiboQuitActivity.this, loadedImage, 10);
                    anchorBgView.setImageBitmap(bluredBitmap);
                }

                @Override
                public void onLoadingFailed(String str, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingCancelled(String str, View view) {
                }
            });

            tv = (TextView) findViewById(R.id.tv_end_niname);
            tv.setText(AppKernelManager.localUser.getApszNickName());

            tv = (TextView) findViewById(R.id.tv_end_num);
            // Shows the feng_num label followed by the numeric local user id.
            tv.setText(getString(R.string.feng_num) + userid);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fanhui:
                finish();
                break;
            case R.id.btn_endshare:
                setShareMode(true);
                // The capture is deferred to a message 5 ms later, so the visibility changes made
                // by setShareMode can be laid out and drawn before the view is captured.
                handler.sendEmptyMessageDelayed(0, 5);

                break;
            default:
                break;
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there and
     * may touch views. Message 0 captures and shares, and message 1 restores the normal buttons.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Registers a share-result listener before the dialog can start a share.
                    QuitShareDialog.listenWechatResult(ZhiboQuitActivity.this, new ShareDialog.IonShareMsgToWX() {

                        @Override
                        public void onWxResult(InfoBaseResp result) {
                            if (result.getErrCode() == BaseResp.ErrCode.ERR_OK) {
                            }
                        }
                    });
                    // rl_quitview is captured while the share strip is visible and the buttons are
                    // hidden, so the bitmap shows the strip instead of the buttons.
                    Bitmap bitmap = ShowBitmapUtil.captureView(findViewById(R.id.rl_quitview));
                    QuitShareDialog aDialog = new QuitShareDialog(ZhiboQuitActivity.this, bitmap);
                    // Restoring is posted 10 ms later, after the bitmap has been taken, so the
                    // on-screen buttons come back while the dialog is open.
                    handler.sendEmptyMessageDelayed(1, 10);
                    aDialog.show();
                    break;

                case 1:
                    setShareMode(false);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilWindow.applyWindowStyle(this);
        setContentView(R.layout.zhibo_quit_activity2);

        viewersNumView = (TextView) findViewById(R.id.tv_guankan_num_over);
        fansNumView = (TextView) findViewById(R.id.tv_fans_num_over);
        intimacyNumView = (TextView) findViewById(R.id.tv_qinmi_num_over);

        backButton = (Button) findViewById(R.id.btn_fanhui);
        shareButton = (Button) findViewById(R.id.btn_endshare);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        playTimeView = (TextView) findViewById(R.id.tv_playTime);
        headView = (ImageView) findViewById(R.id.iv_user_head);
        anchorBgView = (ImageView) findViewById(R.id.iv_anchor_bg);

        logoView = (ImageView) findViewById(R.id.iv_zhibo_logo);
        erweiView = (ImageView) findViewById(R.id.iv_zhibo_er);
        shareImageLayout = (LinearLayout) findViewById(R.id.ll_imgforshare);

        // Starts in normal mode. It has to run after the views above are bound because
        // setShareMode uses shareButton, backButton and shareImageLayout, and init likewise needs
        // the bound views.
        setShareMode(false);

        init();
    }

}
