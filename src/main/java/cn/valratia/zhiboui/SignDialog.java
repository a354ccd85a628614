/*
 * Shows a daily sign-in dialog. initData collects the user id, version, token and MAC, then
 * requestSignTask fetches the current sign-in cycle from the server and decides whether to show
 * the dialog. When the dialog's content is first created, initViews binds seven slots of stamp,
 * frame, icon and text views into parallel arrays, and refreshViews fills them from the shared
 * signTaskInfo. Pressing the sign button closes the dialog and calls requestSignIn; on success it
 * opens a SignedSucDialog, and once that dialog's OK is pressed the new day is marked as signed.
 * initData must run before either request, because it creates gson and httpUtils and sets the
 * request fields.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.pink.live.R;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.SignTaskInfo;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;
import com.brirovio.sina.libcommon.zhiboentity.signedInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 签到Dialog
 *
 */
public class SignDialog extends Dialog implements View.OnClickListener {
    /**
     * Used for string lookups and as the parent context of the success dialog.
     */
    private Context context;
    /**
     * True when the user opened the dialog on purpose. The dialog then opens without the
     * once-a-day check, and server errors are shown as toasts instead of only being logged.
     */
    private boolean mustShow;
    private ImageView closeButton;
    /**
     * Per-app cache holding the last auto-show day and user id; requestSignTask reads and writes
     * it.
     */
    private ACache cache;

    public SignDialog(Context context, boolean mustShow) {
        super(context);
        this.context = context;
        this.mustShow = mustShow;
        cache = ACache.get(context);
    }

    private TextView signDayText;
    private TextView signResetText;
    private TextView signButtonText;
    private ImageView signButtonImage;
    private FrameLayout buttonLayout;

    private ImageView signedImage1;
    private ImageView signedImage2;
    private ImageView signedImage3;
    private ImageView signedImage4;
    private ImageView signedImage5;
    private ImageView signedImage6;
    private ImageView signedImage7;

    private ImageView prizeFrame1;
    private ImageView prizeFrame2;
    private ImageView prizeFrame3;
    private ImageView prizeFrame4;
    private ImageView prizeFrame5;
    private ImageView prizeFrame6;
    private ImageView prizeFrame7;

    private ImageView prizeIcon1;
    private ImageView prizeIcon2;
    private ImageView prizeIcon3;
    private ImageView prizeIcon4;
    private ImageView prizeIcon5;
    private ImageView prizeIcon6;
    private ImageView prizeIcon7;

    private TextView prizeText1;
    private TextView prizeText2;
    private TextView prizeText3;
    private TextView prizeText4;
    private TextView prizeText5;
    private TextView prizeText6;
    private TextView prizeText7;

    /**
     * Parallel arrays of seven, where index i is the i-th day of the cycle; refreshViews and the
     * sign-in callback address all four arrays by the same index.
     */
    private View[] signedViews;
    private View[] prizeViews;
    private ImageView[] prizeIcons;
    private TextView[] prizeTexts;
    private Gson gson;
    /**
     * Last task parsed by requestSignTask. It stays null until a reply parses, and while it is
     * null refreshViews draws nothing. The sign-in callback changes it in place.
     */
    private SignTaskInfo signTaskInfo;

    /**
     * Runs from onCreate, that is on the first show(), after the layout is set; before that
     * findViewById finds no views.
     */
    private void initViews() {
        signDayText = (TextView) findViewById(R.id.tv_sign_day);
        signResetText = (TextView) findViewById(R.id.tv_sign_reset);
        signButtonText = (TextView) findViewById(R.id.tv_sign_button);
        signButtonImage = (ImageView) findViewById(R.id.iv_sign_button);
        buttonLayout = (FrameLayout) findViewById(R.id.fl_button);

        signedImage1 = (ImageView) findViewById(R.id.iv_signed1);
        signedImage2 = (ImageView) findViewById(R.id.iv_signed2);
        signedImage3 = (ImageView) findViewById(R.id.iv_signed3);
        signedImage4 = (ImageView) findViewById(R.id.iv_signed4);
        signedImage5 = (ImageView) findViewById(R.id.iv_signed5);
        signedImage6 = (ImageView) findViewById(R.id.iv_signed6);
        signedImage7 = (ImageView) findViewById(R.id.iv_signed7);

        prizeFrame1 = (ImageView) findViewById(R.id.iv_sign_tu1);
        prizeFrame2 = (ImageView) findViewById(R.id.iv_sign_tu2);
        prizeFrame3 = (ImageView) findViewById(R.id.iv_sign_tu3);
        prizeFrame4 = (ImageView) findViewById(R.id.iv_sign_tu4);
        prizeFrame5 = (ImageView) findViewById(R.id.iv_sign_tu5);
        prizeFrame6 = (ImageView) findViewById(R.id.iv_sign_tu6);
        prizeFrame7 = (ImageView) findViewById(R.id.iv_sign_tu7);

        prizeIcon1 = (ImageView) findViewById(R.id.iv_sign_ima1);
        prizeIcon2 = (ImageView) findViewById(R.id.iv_sign_ima2);
        prizeIcon3 = (ImageView) findViewById(R.id.iv_sign_ima3);
        prizeIcon4 = (ImageView) findViewById(R.id.iv_sign_ima4);
        prizeIcon5 = (ImageView) findViewById(R.id.iv_sign_ima5);
        prizeIcon6 = (ImageView) findViewById(R.id.iv_sign_ima6);
        prizeIcon7 = (ImageView) findViewById(R.id.iv_sign_ima7);

        prizeText1 = (TextView) findViewById(R.id.tv_sign_text1);
        prizeText2 = (TextView) findViewById(R.id.tv_sign_text2);
        prizeText3 = (TextView) findViewById(R.id.tv_sign_text3);
        prizeText4 = (TextView) findViewById(R.id.tv_sign_text4);
        prizeText5 = (TextView) findViewById(R.id.tv_sign_text5);
        prizeText6 = (TextView) findViewById(R.id.tv_sign_text6);
        prizeText7 = (TextView) findViewById(R.id.tv_sign_text7);

        closeButton = (ImageView) findViewById(R.id.iv_sign_close);

        // Each array follows the day number in the view ids, so slot 0 is day one.
        signedViews = new View[]{signedImage1, signedImage2, signedImage3, signedImage4, signedImage5,
                signedImage6, signedImage7};
        prizeViews = new View[]{prizeFrame1, prizeFrame2, prizeFrame3, prizeFrame4, prizeFrame5,
                prizeFrame6, prizeFrame7};
        prizeIcons = new ImageView[]{prizeIcon1, prizeIcon2, prizeIcon3, prizeIcon4, prizeIcon5,
                prizeIcon6, prizeIcon7};
        prizeTexts = new TextView[]{prizeText1, prizeText2, prizeText3, prizeText4, prizeText5,
                prizeText6, prizeText7};

        // Both views share this dialog as listener; onClick tells them apart by view id.
        buttonLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // If the task reply arrived before the first show, this fills the views at once.
        refreshViews();
    }

    /**
     * Copies signTaskInfo onto the views and does nothing while it is null. Each loop runs to
     * prize.size() and indexes arrays of seven, so the list must hold at most seven prizes.
     */
    private void refreshViews() {
        if (signTaskInfo != null) {
            // Both string resources are format templates; the sign count and the remaining days
            // and hours are passed in as strings.
            String dayText = String.format(getContext().getString(R.string.sign_day), "" + signTaskInfo.signCount);
            String resetText = String.format(getContext().getString(R.string.sign_reset), "" + signTaskInfo.remain_day, "" + signTaskInfo.remain_hours);
            signDayText.setText(dayText);
            signResetText.setText(resetText);

            // Days before signCount get their signed stamp: with signCount 3, slots 0 to 2 are
            // visible and the rest are hidden.
            for (int i = 0; i < signTaskInfo.prize.size(); i++) {
                if (i < signTaskInfo.signCount) {
                    signedViews[i].setVisibility(View.VISIBLE);
                } else {
                    signedViews[i].setVisibility(View.GONE);
                }
            }


            for (int i = 0; i < signTaskInfo.prize.size(); i++) {
                // i_type picks the prize icon and label: 0, 1 (with a level-based label) or 2. Any
                // other type leaves the slot unchanged.
                if (signTaskInfo.prize.get(i).i_type == 0) {
                    prizeIcons[i].setBackgroundResource(R.drawable.sign_norm);
                    prizeTexts[i].setText(context.getString(R.string.sign_text1));
                } else if (1 == signTaskInfo.prize.get(i).i_type) {
                    prizeIcons[i].setBackgroundResource(R.drawable.sign_gui);
                    // Only the levels 10 to 70, in steps of ten, have a label; any other level
                    // keeps whatever text the slot already held.
                    if (10 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu1));
                    } else if (20 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu2));
                    } else if (30 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu3));
                    } else if (40 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu4));
                    } else if (50 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu5));
                    } else if (60 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu6));
                    } else if (70 == signTaskInfo.prize.get(i).level) {
                        prizeTexts[i].setText(context.getString(R.string.sign_guizu7));
                    }
                } else if (2 == signTaskInfo.prize.get(i).i_type) {
                    prizeIcons[i].setBackgroundResource(R.drawable.sign_liang);
                    prizeTexts[i].setText(context.getString(R.string.sign_text3));
                }
            }

            // signStatus 0 makes the button live with its first look; 1 switches it to the second
            // look and turns off clicks. Any other value leaves the button as it was.
            if (signTaskInfo.signStatus == 0) {
                signButtonImage.setBackgroundResource(R.drawable.sign_button);
                signButtonText.setText(getContext().getString(R.string.sign_button));
                buttonLayout.setClickable(true);
            } else if (1 == signTaskInfo.signStatus) {
                signButtonImage.setBackgroundResource(R.drawable.sign_button2);
                signButtonText.setText(getContext().getString(
                        R.string.sign_button2));
                buttonLayout.setClickable(false);
            }

            // Fades in over 200 ms, caches on disk only and decodes as RGB_565, which uses half
            // the memory per pixel of ARGB_8888.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new FadeInBitmapDisplayer(200)).cacheInMemory(false).cacheOnDisk(true)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                    .bitmapConfig(Bitmap.Config.RGB_565).delayBeforeLoading(0).considerExifParams(false).build();

            // gift_type 1 and 2 use bundled pictures into the frame view; 3 loads the gift picture
            // from the image host by appending gift_pic to its base URL.
            for (int i = 0; i < signTaskInfo.prize.size(); i++) {
                if (1 == signTaskInfo.prize.get(i).gift_type) {
                    ((ImageView) prizeViews[i]).setImageResource(R.drawable.zhibo_money_s);
                } else if (2 == signTaskInfo.prize.get(i).gift_type) {
                    ((ImageView) prizeViews[i]).setImageResource(R.drawable.sign_game_money);
                } else if (3 == signTaskInfo.prize.get(i).gift_type) {
                    ImageLoader.getInstance().displayImage("http://img.example/" + signTaskInfo.prize.get(i).gift_pic,
                            ((ImageView) prizeViews[i]), options);
                }
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_sign_close:
                this.dismiss();
                break;

            // The dialog closes before the request is sent. The result appears in a toast or the
            // success dialog, and the stamp and button updated later belong to this now hidden
            // dialog.
            case R.id.fl_button:
                this.dismiss();
                requestSignIn();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the layout's own artwork show.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.activity_everyday_sign);
        initViews();
    }

    /**
     * Request fields filled by initData and reused by both requests; httpUtils is also created
     * there, so a request made before initData fails on null.
     */
    String Uid;
    String version;
    String token;
    String reg_mac;
    HttpUtils httpUtils;
    SignedSucDialog signedSucDialog;

    /**
     * The sign is the MD5 of user id, version, a fixed salt, token, MAC and the action name,
     * joined in that order, which is not the order of the URL parameters.
     */
    private void requestSignIn() {
        // Request signature: MD5 of the parameters joined with a salt and the action name
        String temp = Uid + version + "SIGN_IN_SALT_PLACEHOLDER" + token + reg_mac + "user_signIn";
        String result = MD5.getMD5String(temp.getBytes());

        // pid is fixed at 161, and all values go into the URL without encoding.
        String path = String.format("http://api.example:2080/cgi-bin/user_signIn.fcgi?reg_mac=%s&sign=%s&token=%s&user_id=%s&version=%s&pid=%s",
                reg_mac, result, token, Uid, version, "161");

        httpUtils.send(HttpRequest.HttpMethod.GET,
                path, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UtilLog.info("signed", msg);
                        // A network failure always gets a toast, whatever mustShow is.
                        ZhiboUIUtils.showShortToast(MyApplication.application, "签到失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UtilLog.info("signed", "--------" + responseInfo.result);
                        try {
                            signedInfo info = gson.fromJson(responseInfo.result, signedInfo.class);
                            if (info != null) {
                                // ret 0 is a successful sign-in. Other codes show a toast only
                                // when mustShow is true and are otherwise just logged.
                                if (info.ret == 0) {
                                    // index is read before signCount is incremented, so it points
                                    // at the slot just earned: with signCount 3 it is 3, and the
                                    // fourth stamp appears.
                                    final int index = signTaskInfo.signCount;
                                    // Updating the shared task keeps a later refreshViews in line
                                    // with the new state.
                                    signTaskInfo.signStatus = 1;
                                    signTaskInfo.signCount++;
                                    signedSucDialog = new SignedSucDialog(context, info, R.style.MyDialog2,
                                            new cn.valratia.zhiboui.SignedSucDialog.SignedClickListener() {
                                                @Override
                                                public void handleClick(View v) {
                                                    switch (v.getId()) {
                                                        case R.id.fl_ok:
                                                            signedSucDialog.dismiss();
                                                            // The stamp and the disabled button appear only
                                                            // after OK is pressed, not when the request
                                                            // succeeds.
                                                            signedViews[index].setVisibility(View.VISIBLE);
                                                            signButtonImage.setBackgroundResource(R.drawable.sign_button2);
                                                            signButtonText.setText(getContext().getString(R.string.sign_button2));
                                                            buttonLayout.setClickable(false);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                }
                                            });
                                    signedSucDialog.show();
                                } else if (-1000 == info.ret && mustShow) {
                                    if (!TextUtils.isEmpty(info.msg)) {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, info.msg);
                                    } else {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, "当前登录方式不支持签到");
                                    }
                                } else if (-400 == info.ret && mustShow) {
                                    UtilLog.info("signed", "1 " + info.ret + "isMustShow=" + mustShow);
                                    if (!TextUtils.isEmpty(info.msg)) {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, info.msg);
                                    } else {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, "用户已签到");
                                    }
                                } else if (mustShow) {
                                    UtilLog.info("signed", "2 " + info.ret);
                                    if (!TextUtils.isEmpty(info.msg)) {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, info.msg);
                                    } else {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, "用户已签到");
                                    }
                                } else {
                                    UtilLog.info("signed", "3 " + info.ret);
                                }
                            } else {
                                // Gson returns null when the body holds no JSON value, such as an
                                // empty reply.
                                UtilLog.info("signed", "解析错误");
                            }
                        } catch (Exception e) {
                            // Malformed JSON, or an exception thrown anywhere in the handling
                            // above, ends here with only a stack trace.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * Reads the credentials of the logged-in user and starts the task request, whose reply may
     * then show this dialog by itself.
     */
    public void initData() {
        gson = new Gson();
        // The numeric user id becomes a string by concatenation.
        Uid = AppKernelManager.localUser.getAiUserId() + "";
        version = ZhiboContext.getVersion(getContext());
        token = AppKernelManager.localUser.getToken();
        reg_mac = ZhiboContext.getMac();
        httpUtils = new HttpUtils();

        requestSignTask();
    }

    /**
     * 请求签到任务信息
     */
    public void requestSignTask() {
        // Same signing scheme as requestSignIn, with its own salt and action name.
        String temp = Uid + version + "SIGN_TASK_SALT_PLACEHOLDER" + token + reg_mac + "get_signIn_task";
        String result = MD5.getMD5String(temp.getBytes());

        String request = String.format("http://api.example:2080/cgi-bin/get_signIn_task.fcgi?reg_mac=%s&sign=%s&token=%s&user_id=%s&version=%s",
                reg_mac, result, token, Uid, version);
        // Appending the current time makes each URL unique, so no earlier response is reused for
        // it.
        request = request + "&" + System.currentTimeMillis();
        httpUtils.send(HttpRequest.HttpMethod.GET,
                request, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        UtilLog.info("signed", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            signTaskInfo = gson.fromJson(responseInfo.result,
                                    SignTaskInfo.class);
                            if (signTaskInfo != null) {
                                // ret is a string here, and only exactly "0" counts as success.
                                if (!TextUtils.isEmpty(signTaskInfo.ret)
                                        && signTaskInfo.ret.equals("0")) {
                                    // sever_time holds the day of month of the last automatic
                                    // show, and USERID the user it was shown for; MYID is written
                                    // below but only logged.
                                    String sever_time_day = cache.getAsString("sever_time");
                                    String id = cache.getAsString("USERID");
                                    UtilLog.info("signed",
                                            "--------Sever_time="
                                                    + sever_time_day + "  id="
                                                    + id + "   MYID="
                                                    + cache.getAsString("MYID"));
                                    // server_time is in seconds and is turned into milliseconds.
                                    // The "dd" pattern keeps only the two-digit day of month in
                                    // the default time zone, so the 5th gives "05".
                                    Date date = new Date(Long
                                            .valueOf(signTaskInfo.server_time) * 1000);
                                    SimpleDateFormat format = new SimpleDateFormat(
                                            "dd");
                                    String current_time_day = format
                                            .format(date);

                                    // Only sign_type 2 does anything; types 1 and 3 are empty
                                    // branches, and any other type matches none.
                                    if (1 == signTaskInfo.sign_type) {

                                    } else if (2 == signTaskInfo.sign_type) {
                                        // An explicit request always shows the dialog, then
                                        // refreshes, because onCreate may have run earlier with
                                        // older data.
                                        if (mustShow) {
                                            showIfNotShowing();
                                            refreshViews();
                                        } else {
                                            // Show automatically only once per day and user
                                            if (signTaskInfo.signStatus == 0) {
                                                // Auto-show happens when no day is cached, the
                                                // cached day differs, or another user is logged in.
                                                // Only the day of month is compared, so the same day
                                                // number in a later month counts as already shown
                                                // while the cache lasts.
                                                if (null == sever_time_day
                                                        || !current_time_day
                                                        .equals(sever_time_day) || !String.valueOf(AppKernelManager.localUser.getAiUserId()).equals(id)) {
                                                    // The first show() runs onCreate, whose initViews
                                                    // calls refreshViews, so the new task is drawn
                                                    // without a refresh here; the cache is written only
                                                    // after showing.
                                                    showIfNotShowing();
                                                    cache.put("sever_time", ""
                                                            + current_time_day);
                                                    cache.put("MYID", current_time_day);
                                                    cache.put("USERID",
                                                            ""
                                                                    + AppKernelManager.localUser.getAiUserId());
                                                }
                                            }
                                        }
                                    } else if (3 == signTaskInfo.sign_type) {

                                    }
                                } else if (!TextUtils.isEmpty(signTaskInfo.ret)
                                        && signTaskInfo.ret.equals("-500") && mustShow) {
                                    // -500 and the remaining failures share the same fallback
                                    // text; all of them are silent unless mustShow is true.
                                    if (!TextUtils.isEmpty(signTaskInfo.msg)) {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, signTaskInfo.msg);
                                    } else {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, "当前登录方式不支持签到");
                                    }
                                } else if (mustShow) {
                                    if (!TextUtils.isEmpty(signTaskInfo.msg)) {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, signTaskInfo.msg);
                                    } else {
                                        ZhiboUIUtils.showShortToast(MyApplication.application, "当前登录方式不支持签到");
                                    }
                                } else {
                                    UtilLog.info("signed", signTaskInfo.ret);
                                }
                            } else {
                                UtilLog.info("signed", "解析错误");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The show and dismiss overrides keep this flag current, so repeated task replies do not call
     * show() on a dialog that is already up.
     */
    public boolean showing = false;

    public void showIfNotShowing() {
        if (!showing) {
            show();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    @Override
    public void show() {
        super.show();
        showing = true;
    }

}
