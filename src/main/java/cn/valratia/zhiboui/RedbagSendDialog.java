/*
 * Collects input for sending a red packet, with an amount field, a count field and an add-on
 * toggled by an icon, and shows a running total. The add-on price, baseMoney, is 70% of the first
 * price in the local user's danmu list. If that list is empty, the gift list is fetched from the
 * server and appended to it. Clicks on both the icon and the send button go to RedbagSendListener
 * together with the current baseMoney. jdyChecked changes only through setJdyChecked and dismiss,
 * never through the dialog's own click handling. dismiss clears the inputs and resets the toggle
 * and its icon.
 */
package cn.valratia.zhiboui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.pink.live.R;
import com.brirovio.sina.libcommon.info.DanmuMoney;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedbagSendDialog extends Dialog implements View.OnClickListener {
    /**
     * Read by the amount watcher to decide whether the add-on price is included in the total;
     * reset to false on dismiss.
     */
    private boolean jdyChecked = false;

    private Button btnSend;
    private ImageView ivJdy;
    private EditText etRedbagUser;
    private EditText etRedbagNum;
    private TextView tvNumContent;
    private TextView tvJdyPrice;
    private Context context;

    private List<DanmuMoney> danmuMoneyList;
    private DanmuMoney firstMoney;
    /**
     * Add-on price as a truncated int; stays 0 until computed. Example: a price of "15" gives 15 *
     * 0.7 = 10.5, truncated to 10.
     */
    private int baseMoney;
    private RedbagSendListener listener;

    public RedbagSendDialog(Context context, int theme, RedbagSendListener listener) {
        super(context, theme);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Fetches the gift list and reads the JSON array under key "8". Each entry's four string
     * fields are appended to the list getDanmuList returns, and baseMoney is recomputed from that
     * list's first element. A failed request or malformed JSON is only logged and leaves baseMoney
     * unchanged. Each price must parse as an integer.
     */
    private void requestGiftInfo(final Context context) {

        //礼物基础资源
        String zhibo_info_url = "http://live.dravonia.com/list/props/gift_info.json";
        ZhiboContext.request(context, zhibo_info_url, null, false,
                new ZhiboContext.ISUrlLisnter() {

                    @Override
                    public void onFailed(String error) {
                        UtilLog.error("ChatView", error);
                    }

                    @Override
                    public void onSuc(boolean sucess, String response, String code) {
                        if (sucess) {
                            UtilLog.info("danmu", response);
                            JSONArray propsList;
                            try {
                                JSONObject dataJsonObj = new JSONObject(response);
                                propsList = dataJsonObj.getJSONArray("8");
                                List<DanmuMoney> list = AppKernelManager.localUser.getDanmuList();

                                for (int i = 0; i < propsList.length(); i++) {
                                    DanmuMoney money = new DanmuMoney();
                                    money.c_type = propsList.getJSONObject(i).getString("c_type");
                                    money.g_id = propsList.getJSONObject(i).getString("g_id");
                                    money.gift_name = propsList.getJSONObject(i).getString("gift_name");
                                    money.price = propsList.getJSONObject(i).getString("price");
                                    list.add(money);
                                }
                                // This uses the first entry's price with the same 0.7 factor
                                // that initViews applies.
                                baseMoney = (int) (Integer.valueOf(list.get(0).price) * 0.7);
                            } catch (JsonSyntaxException e) {
                                UtilLog.error("URL_data_error", e.getMessage().toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            UtilLog.info("RedbagSendDialog", "requestDanmuMoney failed!");
                        }
                    }
                });
    }

    private void initViews() {
        etRedbagUser = (EditText) findViewById(R.id.et_redbag_u);
        etRedbagNum = (EditText) findViewById(R.id.et_redbag_num);
        ivJdy = (ImageView) findViewById(R.id.iv_jdy);
        btnSend = (Button) findViewById(R.id.btn_red_send);
        tvNumContent = (TextView) findViewById(R.id.tv_red_numcont);
        tvJdyPrice = (TextView) findViewById(R.id.tv_jdy);

        danmuMoneyList = AppKernelManager.localUser.getDanmuList();
        // An empty list or a null first element both lead to the fetch below.
        firstMoney = danmuMoneyList.isEmpty() ? null : danmuMoneyList.get(0);
        if (firstMoney != null) {
            baseMoney = (int) (Integer.valueOf(firstMoney.price) * 0.7);
        } else {
            requestGiftInfo(context);
        }

        // If the fetch above was started, baseMoney is still 0 at this point because the result
        // arrives later, and this label is not updated when it does.
        tvJdyPrice.setText(context.getString(R.string.red_text_jdy) + baseMoney + "U点)");

        // Captured once at creation, so the watcher keeps this value even if the fetch later
        // changes baseMoney, while onClick always passes the current baseMoney.
        final int jdyPrice = baseMoney;

        etRedbagUser.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs only on amount edits, so calling setJdyChecked does not refresh the total
                // until the field changes again. With the add-on, an empty field shows just the
                // price and digits show the sum, so a price of 10 and input "25" give 35; without
                // the add-on the raw text is shown.
                if (jdyChecked) {
                    if ("".equals(etRedbagUser.getText().toString())) {
                        tvNumContent.setText(jdyPrice + "");
                    } else {
                        // Both operands unbox to long and are added before the empty string turns
                        // the result into text, so this is arithmetic, not concatenation. The
                        // amount field must hold only digits, or Long.valueOf throws.
                        tvNumContent.setText(Long.valueOf(jdyPrice) + Long.valueOf(etRedbagUser.getText().toString()) + "");
                    }
                } else {
                    tvNumContent.setText(etRedbagUser.getText().toString());
                }
            }
        });
        ivJdy.setOnClickListener(this);
        btnSend.setOnClickListener(this);

        setCanceledOnTouchOutside(true);
        Window window = getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mystyleforred); // 添加动画

        WindowManager windowManager = getWindow().getWindowManager();
        Display d = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = d.getWidth();
        getWindow().setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhibo_redbag_send);
        initViews();
    }

    /**
     * Only stores the flag; neither the icon nor the total text changes here.
     */
    public void setJdyChecked(boolean checked) {
        jdyChecked = checked;
    }

    public boolean isJdyChecked() {
        return jdyChecked;
    }

    public EditText getRedbagUserInput() {
        return etRedbagUser;
    }

    public EditText getRedbagNumInput() {
        return etRedbagNum;
    }

    public TextView getNumContentText() {
        return tvNumContent;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        etRedbagUser.setText("");
        etRedbagNum.setText("");
        // Must come after the amount field is cleared, because that clear fires the watcher, which
        // would otherwise leave the add-on price in the total.
        tvNumContent.setText("0");
        jdyChecked = false;
        ivJdy.setBackground(context.getResources().getDrawable(R.drawable.hb_jdyoff));
    }

    @Override
    public void onClick(View v) {
        // The icon and the send button both land here; the listener tells them apart by the view
        // and receives the current baseMoney.
        listener.onSend(v, baseMoney);
    }

    public ImageView getJdyIcon() {
        return ivJdy;
    }

    /**
     * Receives the clicked view and the add-on price at the time of the click.
     */
    public interface RedbagSendListener {
        public void onSend(View view, int jdyPrice);
    }
}
