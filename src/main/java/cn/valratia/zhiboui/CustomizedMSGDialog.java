/*
 * Shows a top-anchored dialog where the user picks one of four message types, writes up to 100
 * characters and sends them as a system note to a single target user id. The constructor only
 * inflates the layout. showForUser must be called to store the target id; initViews then looks up
 * the views, binds the listeners, selects the first type and clears the text before the window is
 * sized and shown. A text watcher keeps the content field in step with the input box, and the send
 * handler checks length, text and type before serialising the request with Gson and passing it to
 * the JNI adapter of LogicCenter.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyApplication;

import com.google.gson.Gson;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.req.CRSSendSysNoteRQ;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

/**
 * 定制消息弹窗
 */

public class CustomizedMSGDialog extends Dialog {
    private Context context;
    private LinearLayout layout;
    private RelativeLayout xiaoxi_rl_1, xiaoxi_rl_2, xiaoxi_rl_3, xiaoxi_rl_4;
    private ImageView xiaoxi_img1, xiaoxi_img2, xiaoxi_img3, xiaoxi_img4, dismissBtn;
    private EditText etContent;
    private TextView countText;
    private Button sendButton;
    private View[] viewImages;
    /**
     * Mirror of the input text, refreshed by the text watcher on every edit; send checks this for
     * emptiness, while the request itself reads the box directly.
     */
    private String content = "";
    /**
     * Id of the single user the message goes to; set by showForUser and only sent when greater
     * than zero.
     */
    private long bizId;

    private Gson gson;
    /**
     * Message type sent in the request, derived from the selected tab by selectTab; send rejects
     * values outside 0 to 3.
     */
    private int msgTypeNo = 0;
    /**
     * Kept so a repeated showForUser can remove the previous watcher instead of stacking a second
     * one on the same box.
     */
    private TextWatcher textWatcher;


    public CustomizedMSGDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        if (layout == null) {
            layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.zhibo_pop_faxiaoxi, null);
        }
        setContentView(layout);

        gson = new Gson();
    }

    /**
     * Runs on each showForUser, so every listener here is rebound each time the dialog is shown.
     */
    private void initViews() {
        setCanceledOnTouchOutside(true);
        xiaoxi_rl_1 = (RelativeLayout) layout.findViewById(R.id.xiaoxi_rl_1);
        xiaoxi_rl_2 = (RelativeLayout) layout.findViewById(R.id.xiaoxi_rl_2);
        xiaoxi_rl_3 = (RelativeLayout) layout.findViewById(R.id.xiaoxi_rl_3);
        xiaoxi_rl_4 = (RelativeLayout) layout.findViewById(R.id.xiaoxi_rl_4);
        xiaoxi_img1 = (ImageView) layout.findViewById(R.id.xiaoxi_imageView1);
        xiaoxi_img2 = (ImageView) layout.findViewById(R.id.xiaoxi_imageView2);
        xiaoxi_img3 = (ImageView) layout.findViewById(R.id.xiaoxi_imageView3);
        xiaoxi_img4 = (ImageView) layout.findViewById(R.id.xiaoxi_imageView4);
        etContent = (EditText) layout.findViewById(R.id.et_report);
        countText = (TextView) layout.findViewById(R.id.tv_count);
        dismissBtn = (ImageView) layout.findViewById(R.id.tv_dimiss);
        sendButton = (Button) layout.findViewById(R.id.tv_report_view);

        viewImages = new View[]{xiaoxi_img1, xiaoxi_img2, xiaoxi_img3, xiaoxi_img4};
        bindListeners();
        // Resets the type to tab 0, which maps to type 1.
        selectTab(0);
        // Clearing the box after the watcher is attached fires afterTextChanged, so content
        // becomes empty and the counter shows zero for the new session.
        etContent.setText("");

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.TOP);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        // Stretches the window to the display width; the context must be an Activity or this cast
        // throws.
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = d.getWidth();
        dialogWindow.setAttributes(lp);
    }

    private void bindListeners() {
        xiaoxi_rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        xiaoxi_rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        xiaoxi_rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2);
            }
        });
        xiaoxi_rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3);
            }
        });
        if (textWatcher != null) {
            etContent.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {//输入框文本改变事件
                // The counter shows the current length followed by the limit text from resources,
                // so 12 typed characters display as 12 plus that suffix.
                countText.setText(etContent.getText().length() + context.getString(R.string.zishu_100));//已输入字数
                content = etContent.getText().toString();
            }
        };
        etContent.addTextChangedListener(textWatcher);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CustomizedMSGDialog.this != null && CustomizedMSGDialog.this.isShowing()) {
                    CustomizedMSGDialog.this.dismiss();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is enforced here at send time rather than by the box, so longer text
                // can be typed but not sent.
                if (etContent.getText().length() > 100) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.faxiaoxi_long));
                    return;
                }
                if (TextUtils.isEmpty(content) || msgTypeNo < 0 || msgTypeNo > 3) {//消息错误
                    ZhiboUIUtils.showShortToast(MyApplication.application, context.getString(R.string.faxiaoxi_shuru));
                    return;
                }
                if (CustomizedMSGDialog.this != null && CustomizedMSGDialog.this.isShowing()) {
                    // The request takes an array of recipients; this dialog always fills it with
                    // the one stored id.
                    long[] ids = {bizId};
                    CRSSendSysNoteRQ jsonOb = new CRSSendSysNoteRQ(CRSSendSysNoteRQ.SOMEONE_OR_MORE, msgTypeNo, etContent.getText().toString(), ids, AppKernelManager.localUser.getAiUserId());

                    // A non-positive id means no target was set; the user gets an error toast, yet
                    // the dialog still closes below.
                    if (bizId > 0) {
                        UtilLog.info("rqString", gson.toJson(jsonOb));
                        LogicCenter.getInstance().getJniAdapter().sendCommonRequest(CRSSendSysNoteRQ.CRS_MSG, gson.toJson(jsonOb));

                    } else
                        ZhiboUIUtils.showShortToast(MyApplication.application, "操作异常，请重新尝试");

                    CustomizedMSGDialog.this.dismiss();

                }


            }
        });

    }

    /**
     * Marks only the chosen icon as selected and maps the tab to a message type: tab 0 gives 1,
     * tab 1 gives 0, and tabs 2 and 3 keep their own index, so each of the four tabs yields a
     * distinct type in 0 to 3. An index outside 0 to 3 deselects every icon and stores that index
     * as the type, which send then refuses.
     */
    public void selectTab(int selectIndex) {
        for (int i = 0; i < viewImages.length; i++) {
            if (i == selectIndex) {
                viewImages[i].setSelected(true);
            } else {
                viewImages[i].setSelected(false);
            }
        }
        if (selectIndex == 0) {
            msgTypeNo = 1;
        } else if (selectIndex == 1) {
            msgTypeNo = 0;
        } else {
            msgTypeNo = selectIndex;
        }
    }

    /**
     * Entry point for showing: the id must be stored before initViews so the send handler built
     * there sees it.
     */
    public void showForUser(long id) {
        bizId = id;
        initViews();
        this.show();
    }

}
