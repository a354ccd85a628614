package cn.valratia.zhiboui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn.valratia.zhiboactivity.ZhiboLoginActivity;
import cn.valratia.zhiboutil.ThreedLoginUtil;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

/**
 * Offered to a guest while the visitor-coin pool is open: asks them to register, by WeChat or by
 * phone. The hosting activity hands its activity results to getLoginUtil().
 */
public class VisitorCoinDialog extends Dialog implements View.OnClickListener {

    private final Activity activity;
    private final ThreedLoginUtil loginUtil;

    public VisitorCoinDialog(Activity activity) {
        super(activity, R.style.Dialog);
        this.activity = activity;
        loginUtil = new ThreedLoginUtil(activity);
        loginUtil.setRefCode("2");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_visitor_coin);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        findViewById(R.id.ibtn_close_dialog).setOnClickListener(this);
        findViewById(R.id.ll_weixin_login).setOnClickListener(this);
        findViewById(R.id.ll_phone_login).setOnClickListener(this);
    }

    public ThreedLoginUtil getLoginUtil() {
        return loginUtil;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_weixin_login) {
            loginUtil.loginWechat();
        } else if (id == R.id.ll_phone_login) {
            Intent loginIntent = new Intent(activity, ZhiboLoginActivity.class);
            ZhiboUIUtils.startActivityForResultWithAnim(activity, 102, loginIntent, R.anim.slide_from_right, R.anim.slide_to_left);
        }
        dismiss();
    }
}
