/*
 * Shows a full-width dialog pinned to the top of the screen. The user picks one of six preset
 * reasons or types free text, and the dialog then sends a manageUser request for targetUserId.
 * onCreate inflates the layout once and calls setupViews. setupViews wires every row and the text
 * field to selectReason, which keeps exactly one check image selected and keeps selectedReason in
 * step with it. The confirm button checks the text length and emptiness, then noPermission, and
 * then sends either the selected preset or the typed text, with reportType as the action byte.
 */
package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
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
import cn.valratia.zhiboutil.RedPacketUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class TiRenDialog extends Dialog {
    private Context context;
    private LinearLayout dialogView;
    long targetUserId;
    /**
     * When true, confirming only shows a permission toast and dismisses the dialog; no request is
     * sent.
     */
    boolean noPermission;
    /**
     * Passed to manageUser as its byte argument; only the values 36 and 15 lead to a call.
     */
    int reportType;
    /**
     * Seven check images: indexes 0 to 5 match the preset rows and reasonTexts, and index 6 is the
     * free-text field.
     */
    private View[] reasonCheckViews;
    private int selectedIndex = 0;
    /**
     * Holds the text of the selected preset, or is empty while the free-text entry (index 6) is
     * selected. The confirm handler reads empty as "send reportContent instead".
     */
    private String selectedReason = "";
    private String[] reasonTexts;
    /**
     * A copy of the text field, refreshed by the TextWatcher on every edit.
     */
    private String reportContent = "";

    public TiRenDialog(Context context, long targetUserId, boolean noPermission, int reportType) {
        super(context, R.style.FullScreenDialog);
        this.context = context;
        this.targetUserId = targetUserId;
        this.noPermission = noPermission;
        this.reportType = reportType;
    }

    /**
     * Must run after setContentView, because the tv_gov_report and tv_dimiss lookups go through
     * the dialog's own content rather than dialogView.
     */
    private void setupViews() {
        setCanceledOnTouchOutside(true);
        // Six entries, one per preset row; selectReason reads reasonTexts[i] only for i from 0 to
        // 5.
        reasonTexts = new String[]{
                context.getString(R.string.jubao1),
                context.getString(R.string.jubao2),
                context.getString(R.string.jubao3),
                context.getString(R.string.jubao4),
                context.getString(R.string.jubao5),
                context.getString(R.string.jubao6)
        };

        RelativeLayout itemReport1 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_1);
        RelativeLayout itemReport2 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_2);
        RelativeLayout itemReport3 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_3);
        RelativeLayout itemReport4 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_4);
        RelativeLayout itemReport5 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_5);
        RelativeLayout itemReport6 = (RelativeLayout) this.dialogView.findViewById(R.id.rl_6);
        ImageView itemReport1Image = (ImageView) this.dialogView.findViewById(R.id.imageView11);
        ImageView itemReport2Image = (ImageView) this.dialogView.findViewById(R.id.imageView12);
        ImageView itemReport3Image = (ImageView) this.dialogView.findViewById(R.id.imageView13);
        ImageView itemReport4Image = (ImageView) this.dialogView.findViewById(R.id.imageView14);
        ImageView itemReport5Image = (ImageView) this.dialogView.findViewById(R.id.imageView15);
        ImageView itemReport6Image = (ImageView) this.dialogView.findViewById(R.id.imageView16);
        ImageView itemReport7Image = (ImageView) this.dialogView.findViewById(R.id.imageView17);

        TextView titleText = (TextView) this.dialogView.findViewById(R.id.tv_guanzhu_title);
        titleText.setText("原因");

        TextView title = (TextView) this.dialogView.findViewById(R.id.tv_b);
        title.setText("请选择原因");
        final EditText etReport = (EditText) this.dialogView.findViewById(R.id.et_report);

        final TextView tvCount=(TextView) this.dialogView.findViewById(R.id.tv_count);
        // The order matters. Position i here is the index passed by the matching click listener
        // below. The last position must be the text field, because selectReason treats the final
        // index as the free-text entry.
        this.reasonCheckViews = new View[]{
                itemReport1Image, itemReport2Image, itemReport3Image,
                itemReport4Image, itemReport5Image, itemReport6Image,itemReport7Image
        };
        itemReport1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(0);
            }
        });
        itemReport2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(1);
            }
        });
        itemReport3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(2);
            }
        });
        itemReport4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(3);
            }
        });
        itemReport5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(4);
            }
        });
        itemReport6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(5);
            }
        });
        // Tapping the text field selects entry 6, which clears selectedReason so that the typed
        // text is what gets sent.
        etReport.clearFocus();
        etReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                TiRenDialog.this.selectReason(6);
            }
        });
        etReport.addTextChangedListener(new TextWatcher() {
            // Keeps reportContent in step with the field, and selects the field's entry once text
            // is typed. The counter shows the current length followed by the zishu string, so 12
            // characters show "12" plus that suffix.
            public void afterTextChanged(Editable editable) {
                tvCount.setText(etReport.getText().length()+TiRenDialog.this.context.getString(R.string.zishu));
                TiRenDialog.this.reportContent = etReport.getText().toString();
                if (editable.length() > 0) {
                    TiRenDialog.this.selectReason(6);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // Preselects the first preset, so selectedReason starts as the jubao1 text and confirming
        // works even if nothing is touched.
        itemReport1.performClick();

        ((TextView) findViewById(R.id.tv_gov_report)).setVisibility(View.GONE);
        ImageView tvDismiss = (ImageView) this.findViewById(R.id.tv_dimiss);

        Button tvReport = (Button )this.dialogView.findViewById(R.id.tv_report_view);
        tvReport.setText("确认发送");
        tvReport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String str;
                // The 40-character limit applies to the typed text even when a preset is selected.
                // For example, 41 typed characters also block sending a preset reason.
                if(etReport.getText().length()>40){
                    ZhiboUIUtils.showShortToast(MyApplication.application, TiRenDialog.this.context.getString(R.string.jubao_long));
                   return;
                }
                  // Both values are empty only when the free-text entry is selected and nothing
                  // has been typed.
                  if (TiRenDialog.this.selectedReason.isEmpty() && TiRenDialog.this.reportContent.isEmpty()) {
                    ZhiboUIUtils.showShortToast(MyApplication.application, TiRenDialog.this.context.getString(R.string.jubao7));
                    return;
                }
                if (TiRenDialog.this.noPermission) {
                     str = "您的权限不足";
                    RedPacketUtil.showToast(str, TiRenDialog.this.context);
                    TiRenDialog.this.dismiss();
                } else {
                    // A selected preset wins over typed text. Typing something and then tapping
                    // the second row sends the jubao2 text, not the typed text.
                    if (TiRenDialog.this.selectedReason.isEmpty()) {
                        str = TiRenDialog.this.reportContent;
                    } else {
                         str = TiRenDialog.this.selectedReason;
                    }
                    // Only 36 and 15 reach manageUser, and the success toast below is shown either
                    // way. The dialog stays open after sending.
                    if (TiRenDialog.this.reportType == 36) {
                        LogicCenter.getInstance().getJniAdapter().manageUser(Long.valueOf(TiRenDialog.this.targetUserId).longValue(),(byte)36,0,str);
                    }else if(TiRenDialog.this.reportType == 15){
                        LogicCenter.getInstance().getJniAdapter().manageUser(Long.valueOf(TiRenDialog.this.targetUserId).longValue(),(byte)15,0,str);
                    }
                    ZhiboUIUtils.showShortToast(MyApplication.application, TiRenDialog.this.context.getResources().getString(R.string.manager_success));
                }
            }
        });

        tvDismiss.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    TiRenDialog.this.dismiss();
            }
        });

        Window window = getWindow();
        window.setGravity(Gravity.TOP);
        window.setWindowAnimations(R.style.mystyle);
        // Requires the dialog to be built with an Activity context, or this cast fails. The window
        // width is set to the display width in pixels.
        Display d = ((Activity) this.context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        p.width = d.getWidth();
        window.setAttributes(p);

    }

    /**
     * Marks the check view at reasonnIndex as selected and clears all the others. An index outside
     * 0 to 6 clears every view and leaves selectedReason unchanged.
     */
    public void selectReason(int reasonnIndex) {
        int i = 0;
        for (; ; ) {
            if (i >= this.reasonCheckViews.length) {
                return;
            }
            if (i == reasonnIndex) {
                this.reasonCheckViews[i].setSelected(true);
                // the last entry is the free-text field, which has no preset reason
                if (i == this.reasonCheckViews.length - 1) {
                    this.selectedReason = "";
                } else {
                    this.selectedReason = this.reasonTexts[i];
                }
            } else {
                this.reasonCheckViews[i].setSelected(false);
            }
            i += 1;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates only on the first onCreate; later calls reuse dialogView, and setupViews wires
        // it again each time.
        if (this.dialogView == null) {
            this.dialogView = ((LinearLayout) LayoutInflater
                    .from(this.context).inflate(R.layout.zhibo_pop_tiren,
                            null));
        }
        setContentView(dialogView);
        setupViews();
    }
}
