/*
 * A report sheet for one user, anchored at the bottom and sized to the full display, with six
 * preset reasons, a free-text field with a character count and an optional link that swaps the
 * form for a web page. showReport inflates the layout once, wires it through initViews, sizes the
 * window and shows it. selectReason selects one of seven option views and maps it to a reason
 * string, where the seventh, tied to the text field, clears the preset reason. Submitting checks
 * the text length and that a reason or some text is present, sends through UserFollow.reportUser
 * and dismisses. dismiss also notifies an OnDismissListener when one is set.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.zhiboutil.UserFollow;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.UtilSwitch;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

public class ReportDialog extends Dialog{


    private Context context;
    private UserInfo userInfo;
    /**
     * Seven views: the six preset checkmarks, then one for the free-text field; index i matches
     * reasons[i] for 0 to 5, and index 6 has no reason.
     */
    private View[] optionViews;

    /**
     * Empty means no preset reason; choosing the text-field option resets it to empty.
     */
    private String selectedReason = "";
    /**
     * Kept in step with the text field by the watcher and sent as the report body.
     */
    private String reportContent = "";
    private String[] reasons;
    private OnDismissListener dismissListener;
    private View contentView;
    /**
     * Kept so the next initViews call can remove it before adding a new one, leaving one watcher
     * on the reused EditText.
     */
    private TextWatcher textWatcher;

    public ReportDialog(Context context, int theme, UserInfo userInfo) {
        super(context, theme);
        this.context = context;
        this.userInfo = userInfo;
        reasons = new String[]{this.context.getString(R.string.jubao1), this.context.getString(R.string.jubao2),
                this.context.getString(R.string.jubao3), this.context.getString(R.string.jubao4), this.context.getString(R.string.jubao5),
                this.context.getString(R.string.jubao6)};
    }

    /**
     * Runs on every showReport call against the same inflated view; setOnClickListener replaces
     * the earlier listeners, and the text watcher is swapped explicitly below.
     */
    private void initViews(View view) {

        final RelativeLayout titleLayout = (RelativeLayout) view.findViewById(R.id.rela_title);
        // After a 100 ms delay, sets the title's top margin to the visible frame's top from
        // getStatusBarHeight; the title's layout params must be LinearLayout params for the cast.
        titleLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleLayout.getLayoutParams();
                params.topMargin = getStatusBarHeight();
                titleLayout.setLayoutParams(params);
            }
        }, 100);

        RelativeLayout rl_1 = (RelativeLayout) view.findViewById(R.id.rl_1),
                rl_2 = (RelativeLayout) view.findViewById(R.id.rl_2),
                rl_3 = (RelativeLayout) view.findViewById(R.id.rl_3),
                rl_4 = (RelativeLayout) view.findViewById(R.id.rl_4),
                rl_5 = (RelativeLayout) view.findViewById(R.id.rl_5),
                rl_6 = (RelativeLayout) view.findViewById(R.id.rl_6);
        ImageView iv_1 = (ImageView) view.findViewById(R.id.imageView11),
                iv_2 = (ImageView) view.findViewById(R.id.imageView12),
                iv_3 = (ImageView) view.findViewById(R.id.imageView13),
                iv_4 = (ImageView) view.findViewById(R.id.imageView14),
                iv_5 = (ImageView) view.findViewById(R.id.imageView15),
                iv_6 = (ImageView) view.findViewById(R.id.imageView16),
                iv_7 = (ImageView) view.findViewById(R.id.imageView17);

        final EditText reportEdit = (EditText) view.findViewById(R.id.et_report);
        final TextView countText = (TextView) view.findViewById(R.id.tv_count);

        // The six rows map to positions 0 to 5 and the text field to position 6, matching this
        // array's order.
        optionViews = new View[] { iv_1, iv_2, iv_3, iv_4, iv_5, iv_6, iv_7 };
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(0);
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(1);
            }
        });
        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(2);
            }
        });
        rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(3);
            }
        });
        rl_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(4);
            }
        });
        rl_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(5);
            }
        });

        // Tapping the text field selects position 6, which clears any preset reason; choosing a
        // preset later does not clear typed text, so both can be sent.
        reportEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectReason(6);
            }
        });
        if (textWatcher != null) {
            reportEdit.removeTextChangedListener(textWatcher);
        }
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                countText.setText(reportEdit.getText().length() + context.getString(R.string.zishu));
                reportContent = reportEdit.getText().toString();
            }
        };
        reportEdit.addTextChangedListener(textWatcher);


        TextView tvGovReport = (TextView) view.findViewById(R.id.tv_gov_report);
        final WebView webView = (WebView) view.findViewById(R.id.wb_12308_view);
        final FrameLayout flContent = (FrameLayout) view.findViewById(R.id.fl_main);
        // Resets to the form on every call, because the reused view may still show the web page
        // from an earlier visit.
        flContent.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        // Nothing here makes the link visible again, so once hidden on the reused view it stays
        // hidden.
        if (!UtilSwitch.getInstance().isReportImageShow()) {
            tvGovReport.setVisibility(View.GONE);
        }
        tvGovReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flContent.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl("http://jb.ccm.gov.cn/");
            }
        });

        ImageView dismissView = (ImageView) view.findViewById(R.id.tv_dimiss);

        View reportView = view.findViewById(R.id.tv_report_view);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: more than 40 characters is rejected first, then having neither
                // a preset reason nor text. Example: a chosen reason with an empty field passes
                // and sends empty content.
                if (reportEdit.getText().length() > 40) {
                    ZhiboUIUtils.showShortToast(context, context.getString(R.string.jubao_long));
                } else if ("".equals(selectedReason) && "".equals(reportContent)) {
                    ZhiboUIUtils.showShortToast(context, context.getString(R.string.jubao7));
                } else {
                    if (isShowing()) {
                        // Re-reads the field so the content sent matches the visible text; for an
                        // empty field the watcher has already left reportContent empty.
                        if (reportEdit.getText().length() > 0)
                            reportContent = String.valueOf(reportEdit.getText());
                        // userInfo and its data must be non-null; the user id is sent as a string.
                        UserFollow.reportUser(context, String.valueOf(userInfo.data.user_id), selectedReason, reportContent);
                        dismiss();
                    }
                }
            }
        });
        dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Does nothing while already showing. The content view is inflated once and reused, but
     * initViews runs on every call and sets listeners and the title margin again (the text
     * watcher is replaced, not added). Typed text and the selected reason carry over from the
     * previous time.
     */
    public void showReport(){
        if (!isShowing()) {
            if (contentView == null) {
                contentView = LayoutInflater.from(context)
                        .inflate(R.layout.zhibo_pop_report, null);
            }
            setContentView(contentView);
            initViews(contentView);
            Window window = getWindow();
            // The keyboard starts hidden and the window resizes when it opens, so the text field
            // stays above it.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.ZhiBoPopWindowAnim);
            setCanceledOnTouchOutside(true);

            WindowManager windowManager = getWindow().getWindowManager();
            Display d = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.width = d.getWidth();
            // The window takes the default display's full width and height, with bottom gravity
            // set above.
            lp.height = d.getHeight();
            lp.alpha = 1.0f;

            getWindow().setAttributes(lp);
            show();
        }
    }
    /**
     * Marks the option at position as selected and all others as not selected. Positions 0 to 5
     * set the matching reason and 6 clears it. A position outside 0 to 6 unselects everything and
     * leaves selectedReason unchanged. optionViews is null until initViews has run.
     */
    public void selectReason(int position) {
        for (int i = 0; i < optionViews.length; i++) {
            if (i == position) {
                optionViews[i].setSelected(true);
                if (i == optionViews.length - 1) {
                    selectedReason = "";
                } else {
                    selectedReason = reasons[i];
                }
            } else {
                optionViews[i].setSelected(false);
            }
        }
    }

    /**
     * Returns the top edge of the window's visible display frame; the result depends on the window
     * having been laid out.
     */
    public int getStatusBarHeight() {
        Rect rectangle = new Rect();
        Window window = this.getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        return rectangle.top;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Separate from DialogInterface.OnDismissListener; its callback takes no arguments.
     */
    public interface OnDismissListener {
        public void onDismiss();
    }
}
