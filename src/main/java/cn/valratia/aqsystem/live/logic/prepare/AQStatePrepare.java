/*
 * Shows the pre-game screen for the answer game and connects the player to the game server when
 * they tap the live entry. On binding, two signed HTTP requests start in parallel: one for the
 * proxy server address and one for the scene's reward and start time. A static listener routes
 * each reply back into this object. Tapping before the address has arrived sets a pending flag,
 * and the address handler then connects. A login reply routed to onMessage cancels the progress
 * dialog and the five-second timeout that connectServer starts.
 */
package cn.valratia.aqsystem.live.logic.prepare;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.bean.AQScence;
import cn.valratia.aqsystem.bean.AQServerInfo;
import cn.valratia.aqsystem.live.AQMainPresenter;
import cn.valratia.aqsystem.live.logic.ISubPresenter;
import cn.valratia.aqsystem.protecal.AQMainLogic;
import cn.valratia.aqsystem.protecal.pack.LoginRS;
import cn.valratia.zhiboutil.ZhiboCustomUtil;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.pink.live.R;
import com.player.utils.MD5;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.BitmapUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.WebClient;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;
import com.brirovio.sina.libcommon.widget.LiveProgressDialog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

public class AQStatePrepare implements View.OnClickListener, ISubPresenter {

    private AQMainPresenter presenter;

    private View view;

    /**
     * Set when the live entry is tapped before serverInfo exists, so that handleServerInfo
     * connects as soon as the address arrives; resetState and closeActivity clear it.
     */
    private boolean startPending;
    private LiveProgressDialog progressDialog;
    /**
     * Created in bindView and used only for the login timeout, so resetState checks it for null in
     * case it runs before bindView.
     */
    private Handler handler;
    private AQScence scence;

    public AQStatePrepare(AQMainPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Returns the "today" label when the date falls on the current calendar day, otherwise a
     * yyyy-MM-dd string; both days are reduced to a single comparable integer.
     */
    private String formatDay(Date date) {
        Date toDay = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Day 45 of a year gives year*1000+45, and because day-of-year never exceeds 366, two
        // different dates can never produce the same key.
        int busDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        calendar.setTime(toDay);

        int nowDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);

        if (busDay == nowDay) {
            return "今天";
        }else {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.format(date);
        }
    }

    private void fetchProxyIp() {
        WebClient client = new WebClient();
        WebClient.Params params = new WebClient.Params();
        // Unix seconds; the same string goes into both the time parameter and the signature, so
        // they must stay identical.
        String time = System.currentTimeMillis() / 1000 + "";
        params.add("time", time);
        params.add("uid", AppKernelManager.localUser.getAiUserId() + "");
        params.add("token", AppKernelManager.localUser.getToken());
        String cgiName = "get_trivia_proxy_ip_port";

        // The signature is the lowercase hex MD5 of the CGI name followed by the time string, with
        // no user data mixed in.
        String sign = cgiName + time;
        String auth = MD5.getMD5(sign.getBytes());
        sign = auth.toLowerCase();

        params.add("sign", sign);

        String url = "http://trivia.example/cgi-bin/" + cgiName + ".fcgi";

        // Type 0 makes the listener parse the reply as AQServerInfo and pass it to
        // handleServerInfo.
        client.execute(url, params, false, new WebClientListner(0, this));
    }

    private void fetchRewardTime() {
        WebClient client = new WebClient();
        WebClient.Params params = new WebClient.Params();
        String time = System.currentTimeMillis() / 1000 + "";
        params.add("time", time);
        params.add("uid", AppKernelManager.localUser.getAiUserId() + "");
        params.add("token", AppKernelManager.localUser.getToken());
        String cgiName = "get_trivia_reward_time";
        String sign = cgiName + time;
        String auth = MD5.getMD5(sign.getBytes());
        sign = auth.toLowerCase();
        params.add("sign", sign);
        String url = "http://trivia.example/cgi-bin/" + cgiName + ".fcgi";

        // Type 1 makes the listener parse the reply as AQScence and pass it to handleSceneResult.
        client.execute(url, params, false, new WebClientListner(1, this));
    }

    @Override
    public void clear() {
        view.setVisibility(View.VISIBLE);
        resetState();
        loadData();
    }

    @Override
    public void setVisibility(int visibility) {
    view.setVisibility(visibility);
    }

    /**
     * loadData starts the requests before the views and handler are set up; this works only
     * because a request can trigger connectServer just after a tap, which needs initViews to have
     * run.
     */
    public void bindView(View view) {
        this.view = view;
        loadData();
        initViews();
        handler = new Handler();

    }

    /**
     * With code 0, the scene is kept, shared with the presenter, and the reward, day label and
     * HH:mm start time are shown. Any other code restarts only when the reply flags it.
     */
    void handleSceneResult(AQScence obj) {
        if (obj.getCode() == 0) {
            scence = obj;
            presenter.setScence(scence);
            TextView time = view.findViewById(R.id.tv_aq_time);
            TextView money = view.findViewById(R.id.tv_aq_money);
            TextView tv_time_des = view.findViewById(R.id.tv_time_des);
            money.setText(ZhiboCustomUtil.formatMoney("" + obj.getReward()));
            // start_time is in seconds; multiplying by 1000L keeps the product in long arithmetic,
            // so a seconds value in the billions does not overflow int.
            Date date = new Date(obj.getStart_time() * 1000L);
            tv_time_des.setText(formatDay(date));
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
            String workTime = formatter.format(date);

            time.setText(workTime);
        } else {
            if (obj.isNeadRestart()) {
                ZhiboContext.tokenErrorRestart(view.getContext());
            }
        }
    }

    /**
     * Stores the address only on code 0; if the user already tapped the live entry, the connection
     * starts here instead of in onClick.
     */
    public void handleServerInfo(AQServerInfo obj) {
        if (obj.getCode() == 0) {
            serverInfo = obj;
            if (startPending) {
                connectServer();
            }
        } else {
            if (obj.isNeadRestart()) {
                ZhiboContext.tokenErrorRestart(view.getContext());
            }
        }
    }

    /**
     * Static, and holding the screen weakly, so an in-flight request does not keep the screen
     * alive; type selects which bean the JSON reply becomes.
     */
    private static class WebClientListner implements WebClient.URLListner {
        private WeakReference<AQStatePrepare> presenterRef;
        private int type;

        public WebClientListner(int type, AQStatePrepare pre) {
            this.type = type;
            presenterRef = new WeakReference<AQStatePrepare>(pre);
        }

        @Override
        public void onRequestFailed(Call call, IOException e) {

        }

        @Override
        public void onRequestSucceeded(Call call, String result) {

            Gson gs = new Gson();
            UtilLog.error("answer", result);

            // The catch covers both malformed JSON and any exception thrown inside the handle
            // methods, which are only printed.
            try {
                if (type == 0) {
                    AQServerInfo serverInfo = gs.fromJson(result, AQServerInfo.class);
                    presenterRef.get().handleServerInfo(serverInfo);
                } else if (type == 1) {
                    AQScence scene = gs.fromJson(result, AQScence.class);
                    presenterRef.get().handleSceneResult(scene);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reacts only to login replies; every other message passes through untouched, and the method
     * returns false in all cases.
     */
    public boolean onMessage(  AQMessage msg) {
        if (msg.getnType() == LoginRS.MSG) {
            LoginRS login = (LoginRS) msg.parse();
            // Per LoginRS, answer state 3 means answering has ended, and the presenter is then
            // moved to state 1.
            if (login.getAnswer_state() == 3) {
                presenter.setState(1);
            }
            // A login reply of any state ends the wait, so the progress dialog and the pending
            // timeout are cancelled here.
            resetState();
        }
        return false;
    }

    AQServerInfo serverInfo;

    /**
     * Wires every clickable view to onClick, loads the local user's small avatar through Fresco,
     * and builds the progress dialog that connectServer needs.
     */
    void initViews() {
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        view.findViewById(R.id.lly_live).setOnClickListener(this);
        SimpleDraweeView userIcon = ((SimpleDraweeView) view.findViewById(R.id.iv_user_head));
        String viceUrl = BitmapUtil.getSmallAvatarUrl(AppKernelManager.localUser.getAiUserId(),
                AppKernelManager.localUser.getAusPhotoNumber());
        DraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(Uri.parse(viceUrl)).setAutoPlayAnimations(true).build();
        userIcon.setController(draweeController);

        userIcon.setOnClickListener(this);
        view.findViewById(R.id.tv_reward_list).setOnClickListener(this);
        view.findViewById(R.id.tv_aq_help).setOnClickListener(this);
        view.findViewById(R.id.btn_fill_code).setOnClickListener(this);
        view.findViewById(R.id.btn_getmore_revie).setOnClickListener(this);
        progressDialog = new LiveProgressDialog(view.getContext());
    }

    void loadData() {
        fetchProxyIp();
        fetchRewardTime();
    }

    /**
     * Without an address it only records the tap. Otherwise it connects, shows the dialog and arms
     * a five-second timeout that onMessage or resetState must cancel.
     */
    public void connectServer() {
        if (serverInfo == null) {
            startPending = true;
        } else {

            UtilLog.error("answer", "ip" + serverInfo.getIp() + " port:" + serverInfo.getPort());
            AQMainLogic.getInstance().connect(serverInfo.getIp(), serverInfo.getPort());
            progressDialog.show();
            // If no login reply cancels this within 5000 ms, the user sees a login-timeout toast,
            // the socket is disconnected and the dialog closes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZhiboUIUtils.showShortToast(view.getContext().getApplicationContext(), "登录超时!");
                    AQMainLogic.getInstance().disconnect();
                    progressDialog.dismiss();
                }
            }, 5000L);
        }
    }

    public void closeActivity() {
        // Assumes the bound view was inflated with an Activity context; any other context fails
        // this cast.
        Activity activity = (Activity) view.getContext();
        startPending = false;
        activity.finish();
    }

    /**
     * Safe to call before bindView or initViews: each piece is checked for null, and
     * removeCallbacksAndMessages(null) drops every posted timeout.
     */
    public void resetState() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }


        startPending = false;
    }

    @Override
    public void onClick(View v) {
        // Close finishes the activity and the live entry starts the connection; the remaining five
        // views all show the same on-stage hint.
        switch (v.getId()) {
            case R.id.iv_close:
                closeActivity();
                break;
            case R.id.lly_live:
                connectServer();
                break;
            case R.id.iv_user_head:
                presenter.showOnStageHint();
                break;
            case R.id.btn_fill_code:
                presenter.showOnStageHint();
                break;
            case R.id.btn_getmore_revie:
                presenter.showOnStageHint();
                break;
            case R.id.tv_reward_list:
                presenter.showOnStageHint();
                break;
            case R.id.tv_aq_help:
                presenter.showOnStageHint();
                break;
        }
    }

}
