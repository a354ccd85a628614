/*
 * Runs the live answer screen. It receives AQMessage, network-state and vibrate events from the
 * EventBus on the main thread. It handles login, scene start and end, stream URL, answer-state and
 * user-count packets itself, and passes anything it leaves unhandled, in turn, to the prepare,
 * loading and playing sub-presenters and then to the chat presenter. A single state index of 0, 1
 * or 2 picks which of the three sub-presenter views is visible. Events only arrive after bindView
 * registers this object; release unregisters it, cancels pending delayed closes and disconnects.
 */
package cn.valratia.aqsystem.live;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.bean.AQNetWorkState;
import cn.valratia.aqsystem.bean.AQScence;
import cn.valratia.aqsystem.bean.EventVibrate;
import cn.valratia.aqsystem.common.IBaseView;
import cn.valratia.aqsystem.live.logic.ISubPresenter;
import cn.valratia.aqsystem.live.logic.chat.ChatMsgPresnter;
import cn.valratia.aqsystem.live.logic.loading.AQStateLoading;
import cn.valratia.aqsystem.live.logic.playing.AQStatePlaying;
import cn.valratia.aqsystem.live.logic.playing.message.AQMessageTimeoutDialog;
import cn.valratia.aqsystem.live.logic.prepare.AQStatePrepare;
import cn.valratia.aqsystem.protecal.AQMainLogic;
import cn.valratia.aqsystem.protecal.pack.AQAnswerStateRS;
import cn.valratia.aqsystem.protecal.pack.AQScenceStateRS;
import cn.valratia.aqsystem.protecal.pack.AQSenceEndRS;
import cn.valratia.aqsystem.protecal.pack.AQSenceStartRS;
import cn.valratia.aqsystem.protecal.pack.LoginRQ;
import cn.valratia.aqsystem.protecal.pack.LoginRS;
import cn.valratia.aqsystem.protecal.pack.NetworkErrorRS;
import cn.valratia.aqsystem.protecal.pack.NotifyUrlRS;
import cn.valratia.util.UtilVibrator;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AQMainPresenter implements AQMainContract.IPresenter {


    /**
     * Scene info supplied through setScence; while it is null, a switch to state 1 ends in state 2
     * instead.
     */
    private  AQScence scence ; //场次
    private  LoginRS loginRs;
    AQMainContract.IView view;

    /**
     * setState shows the entry whose index equals the state and hides the rest, so the
     * constructor's assignments must keep this index order.
     */
    ISubPresenter[] subPresenters = new ISubPresenter[3];//分别为准备，断线，活动
    AQStatePrepare prepareState;
    AQStatePlaying playingState;
    AQStateLoading loadingState;

    ChatMsgPresnter chatPresenter ;

    private int state; // 0 准备  1 断线 2 活动
    private int sceneId ; // 场次ID，引用时使用
    /**
     * True only while the latest login or answer-state packet reported answer_state 1.
     */
    private boolean active ;

    private AQMessageTimeoutDialog timeoutDialog;

    /**
     * Sub-presenters are built here without views; their views are attached later in bindView. The
     * Handler binds to the constructing thread's looper, so the delayed closes run on that thread.
     */
    public AQMainPresenter() {
        subPresenters[0]= prepareState = new AQStatePrepare(this);
        subPresenters[2] = playingState = new AQStatePlaying(this);
        subPresenters[1] = loadingState = new AQStateLoading(this);

        chatPresenter = new ChatMsgPresnter();

        AQMainLogic.getInstance().init();
        mHandler = new Handler();

    }


    /**
     * Parses a LoginRS. A non-zero result toasts the server message and counts as handled. On
     * success with isBegin, it switches to state 2, stores the scene id and may show the timeout
     * dialog; both success cases then set active and play pull_url. It otherwise returns update,
     * which dispatchMessage passes as false, so a successful login before the start also reaches
     * the sub-presenters.
     */
    private boolean  onLoginMessage(AQMessage message,boolean update){
        boolean  isActive = update;

        loginRs = message.parse();

        if (loginRs.getRes() != 0){
            view.longToast(loginRs.getMessage());
            isActive = true;
        }else{
            if (loginRs.isBegin()){
                //判断是否活动开始，是则直接进入答题动画
                setState(2);
                sceneId = loginRs.getScene_id();
                prepareState.resetState();
                // answer_state 1 gives resting false; any other value, such as 0 or 2, gives
                // resting true.
                playingState.setResting(loginRs.getAnswer_state()!= 1);
                if (loginRs.getAnswer_state() == 2 )
                {
                    // The bound view must also be a Context for this cast to succeed.
                    timeoutDialog = new AQMessageTimeoutDialog((Context) view);
                    timeoutDialog.show();
                }
                isActive = true;
            }
            setActive(loginRs.getAnswer_state() == 1);
            view.onPlayVideo(loginRs.getPull_url());
        }

        return  isActive;

    }

    /**
     * Stores the packet, records the scene id, leaves the resting mode and switches to state 2
     * before starting the new stream. dispatchMessage still reports false afterwards, so the
     * packet goes on to the sub-presenters.
     */
    private void  onSceneStart(AQMessage message){
        senceStart = message.parse();
        sceneId = senceStart.getScene_id();
        playingState.setResting(false);
        setState(2);
        view.onPlayVideo(senceStart.getPull_url());
    }

    /**
     * The || chain stops at the first handler that returns true, so this order decides which
     * handler sees a message first.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventCommonMessage(AQMessage msg){
        if( dispatchMessage(msg)
                ||prepareState.onMessage(msg)
                ||loadingState.onMessage(msg)
                ||playingState.onMessage(msg)
                ||chatPresenter.onMessage(msg)){

        }else{
            // Reached only when every handler in the chain returned false.
            UtilLog.error("AQMainMesage with no deal",msg.toString());
        }
    }

    /**
     * Failure and abort close the screen. Success sends a LoginRQ built from the local user, and
     * the reply returns as a LoginRS through EventCommonMessage. Any other state is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventNetWorkState(AQNetWorkState network) {
        String stateString = "";
        switch (network.getState()) {
            case AQNetWorkState.NET_FAILED:
                //服务器无响应
                view.close(false);
                stateString = "net error";
                UtilLog.error("Answer", stateString);
                break;
            case AQNetWorkState.NET_ABORT:
                //网络未连接或者已断开
                view.close(false);
                stateString = "net abort";
                UtilLog.error("Answer", stateString);
                break;
            case AQNetWorkState.NET_SUC:
                //服务器已响应
                AQMainLogic.getInstance().send(new LoginRQ(AppKernelManager.localUser.getAiUserId(),
                        AppKernelManager.localUser.getAusPhotoNumber(),
                        AppKernelManager.localUser.getToken(),
                        AppKernelManager.localUser.getApszNickName()));

                break;

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventVibrate(EventVibrate vibrate){
        // The bound view must be an Activity for this cast.
        UtilVibrator.vibrate2((Activity)view,vibrate.getnTime());

    }

    //state======0  准备阶段，初始态，闲置状态（等待开播）
    //state======1   断线状态，开播时间未到或，活动开始未触发情况
    //state======2   活动状态，正在活动
    public int getSceneId(){
        return sceneId;
    }
    /**
     * Shows only the sub-presenter at the given index. The main content is visible for states 1
     * and 2 and hidden for 0.
     */
    public void setState(int state) {

        for (int i = 0; i < subPresenters.length;i++) {
            if (state == i){
                subPresenters[i].setVisibility(View.VISIBLE);
            }else{
                subPresenters[i].setVisibility(View.GONE);
            }
        }
        this.state = state;
        view.showMainContent(state > 0 ? View.VISIBLE : View.GONE);

        //进入加载状态时，按场次剩余时间设置倒计时
        if (state == 1){
            if (scence == null){
                // The recursive call leaves state at 2 and skips the countdown, and the return
                // stops the outer call from using the null scene.
                setState(2); //场次未知时直接进入活动状态
                return;
            }

            long currentTime =  System.currentTimeMillis()/1000;
            long addTime = scence.getLeftTime() ;

            // The start time is the current epoch seconds plus the scene's left time; for example,
            // 1,000,000 + 90 gives 1,000,090.
            loadingState.setStartTime(currentTime + addTime);

        }
    }

    public void setScence(AQScence scence){
        this.scence = scence;
    }

    /**
     * Wires each sub-presenter to its part of the view and registers with the EventBus last, so no
     * event arrives before every view is bound.
     */
    public void bindView(IBaseView view) {
        this.view = (AQMainContract.IView) view;
        prepareState.bindView(this.view.getPrepareView());
        loadingState.bindView(this.view.getLoadingView());
        playingState.bindView(this.view.getPlayingView());
        playingState.bindQuestionView(this.view.getQuestionView());
        chatPresenter.bind(this.view.getChatView());

        EventBus.getDefault().register(this);
    }


    public void setActive(boolean active) {
        this.active = active;
    }

    private AQSenceStartRS senceStart;

    /**
     * Only the login case can return true; every other case returns false, so those packets are
     * also offered to the sub-presenters and chat.
     */
    public boolean dispatchMessage(AQMessage message){
        boolean handled = false;
        switch (message.getnType()) {
            case LoginRS.MSG:
                handled = onLoginMessage(message,false);
                break;
            case AQSenceStartRS.MSG:
                onSceneStart( message);
                break;
            case NetworkErrorRS.MSG:
                NetworkErrorRS error = message.parse();

                view.longToast(error.getMessage());
                // Closes the screen 2000 ms later; release removes this callback if it has not yet
                // run.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.close(false);
                    }
                },2000);

                break;
            case NotifyUrlRS.MSG:
                NotifyUrlRS notifyUrl = message.parse();
                view.onPlayVideo(notifyUrl.getPull_url());
                break;
            case AQAnswerStateRS.MSG: //答题阶段
                AQAnswerStateRS stateRS = message.parse();
                setActive(stateRS.getAnswer_state() == 1);
                break;
            case AQScenceStateRS.MSG: //场次状态
                AQScenceStateRS pack = message.parse();
                // For example, a total_num of 1234 is shown as "1234人".
                String member  = pack.getTotal_num() + "人";

                view.onUserCount(member);
                break;
            case AQSenceEndRS.MSG: //题目状态, 用于结束提示
                view.longToast("本场答题已经结束！");
                view.hideInput();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        view.close(false);
                    }
                },2000);
                break;
            default:
                break;

        }
        return handled;
    }

    private Handler mHandler;

    /**
     * Returns the chat presenter's verdict: false when the text was rejected or blocked.
     */
    public boolean sendChat(String msg){

        return chatPresenter!=null ?chatPresenter.sendMessage(msg,0) :false ;
    }

    /**
     * Pending delayed closes are removed first so that view.close cannot run after release.
     * Unregistering comes last, after the sub-presenters are released.
     */
    public void release(){
        mHandler.removeCallbacksAndMessages(null);
        AQMainLogic.getInstance().disconnect();
        prepareState.resetState();
        playingState.release();
        loadingState.release();
        chatPresenter.release();

        EventBus.getDefault().unregister(this);
    }

    public int getState() {
        return state;
    }
    /**
     * Dismisses an open timeout dialog, empties every sub-presenter and the chat list, and marks
     * the screen inactive. State and scene id are left unchanged.
     */
    public void reset(){
        if(timeoutDialog !=null  && timeoutDialog.isShowing())
            timeoutDialog.dismiss();

        for (int i = 0; i < subPresenters.length;i++) {
            subPresenters[i].clear();
        }

        chatPresenter.clear();

        setActive(false);
    }

    public void showOnStageHint(){
        view.shortToast("亲，功能君已上道，耐心等待哟");
    }

    public boolean isActive() {
        return active;
    }


}
