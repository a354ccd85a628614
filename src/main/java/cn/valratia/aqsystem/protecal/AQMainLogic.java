/*
 * Wraps a single AnswerKernel connection for the answer game. init creates the kernel and
 * subscribes to the shared AnswerProcess callbacks, turning each server payload into an AQMessage
 * and each connection change into an AQNetWorkState, both posted on the default EventBus. connect,
 * send and disconnect all use the kernel, so init must run first.
 */
package cn.valratia.aqsystem.protecal;

import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.bean.AQNetWorkState;
import cn.valratia.aqsystem.protecal.pack.BaseProtecal;
import cn.valratia.aqsystem.protecal.pack.LoginRQ;

import com.brirovio.sina.libcommon.sroom.AnswerProcess;
import com.brirovio.sina.libcommon.utils.UtilLog;

import org.greenrobot.eventbus.EventBus;

import norvitec.jroom.AnswerKernel;

public class AQMainLogic {

    /**
     * Blocks repeated login requests on one connection; only disconnect clears it.
     */
    private boolean loggedIn = false;

    static AQMainLogic instance;

    /**
     * Lazily creates one shared instance on first call.
     */
    public static AQMainLogic getInstance() {
        if (instance == null) {
            instance = new AQMainLogic();
        }
        return instance;
    }

    AnswerKernel kernel;

    private void sendRequest(int type, String toJson) {
        kernel.sendCommonReq(type, toJson);
 }
    public void send(BaseProtecal pack) {
        // A LoginRQ goes out at most once until disconnect resets the flag; every other packet is
        // always sent.
        if (pack.getMsg() == LoginRQ.MSG) {
            if (loggedIn) {
                return;
            } else {
                loggedIn = true;
            }
        }
        sendRequest(pack.getMsg(), pack.toJson());
    }


    public void connect(String host, int port) {
        kernel.connect(host, port);
    }

    /**
     * Each call replaces the kernel and re-registers the listener, so any connection held by the
     * previous kernel is no longer reachable.
     */
    public void init() {
        kernel = new AnswerKernel();
        AnswerProcess.getInstance().setListner(new AnswerProcess.IListner() {
            @Override
            public void onAnwserProxyData(long command, String resp) {
                UtilLog.error("answer",command+"  : "+resp);
                // The command arrives as a long and is narrowed to int, so the message type must
                // fit in an int for parse to find it.
                AQMessage msg = new AQMessage((int)command,resp);
                EventBus.getDefault().post(msg);
            }

            @Override
            public void onConnectState(int state) {
                UtilLog.error("answer"," onConnectState : "+state);
                EventBus.getDefault().post(new AQNetWorkState(state));
            }
        });
    }




    /**
     * Clearing loggedIn first lets the next connection send its LoginRQ again.
     */
    public void disconnect() {
        loggedIn = false;
        kernel.disconnect();
    }
}
