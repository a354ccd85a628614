/*
 * Runs the red-packet flow for the live chat views. showSendDialog checks the amount and count the
 * user enters and sends a CRSRedPacketRQ as JSON through the JNI adapter. The three register
 * methods each put a JNI callback listener under a response message code: one for sent packets,
 * one for ended packets and one for grab results. The sent and result listeners write to whichever
 * chat view was passed, either the portrait ZhiboChatView or the landscape ZhiboChatViewLand.
 * Every dialog lands in a public static field that the next call of the same kind replaces.
 */
package cn.valratia.zhiboutil;

import android.content.Context;
import android.view.View;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboui.RedbagEndDialog;
import cn.valratia.zhiboui.RedbagMoneyHaveDialog;
import cn.valratia.zhiboui.RedbagMoneyNoDialog;
import cn.valratia.zhiboui.RedbagSendDialog;
import cn.valratia.zhiboui.ToastTextDialog;
import cn.valratia.zhiboui.ZhiboChatView;
import cn.valratia.zhiboui.ZhiboChatViewLand;

import com.google.gson.Gson;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsRedPacketEndRS;
import com.brirovio.sina.libcommon.crs.CrsRedPacketRS;
import com.brirovio.sina.libcommon.crs.CrsRedPacketResultRS;
import com.brirovio.sina.libcommon.crs.req.CRSRedPacketRQ;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;

/**
 * 红包工具类
 */
public class RedPacketUtil {

    /**
     * Each show call overwrites these static fields. The send listener reads its field back, so
     * it acts on the most recent send dialog; the money listener keeps its own dialog.
     */
    public static RedbagSendDialog sendDialog=null;
    public static RedbagMoneyNoDialog moneyNoDialog=null;
    public static RedbagMoneyHaveDialog moneyHaveDialog=null;
    public static RedbagEndDialog  endDialog=null;
    /**
     * Each 5684 callback overwrites this field. The thanks message uses the robpoint captured when
     * its dialog was created.
     */
    public static CrsRedPacketResultRS redPacketResult;
    public static ToastTextDialog toastDialog=null;


    /**
     * 展示发红包的对话框
     * @param context
     */
    public static void showSendDialog(final Context context){
        // One Gson instance is captured by the listener and serializes the request twice, once for
        // the log and once for the send.
        final Gson gson = new Gson();
        // The listener switches on the clicked view id. The jdy icon toggles an add-on and adjusts
        // the total shown in the dialog, and the send button validates the input and submits it;
        // any other id is ignored.
        sendDialog = new RedbagSendDialog(context, R.style.MyDialog2, new RedbagSendDialog.RedbagSendListener() {
            @Override
            public void onSend(View view, int jdyPrize) {
                    switch (view.getId()) {
                        case R.id.iv_jdy:
                             // Checking adds jdyPrize to the displayed total and unchecking
                             // subtracts it. For example, with jdyPrize 5000 a total of 70000
                             // becomes 75000 when checked and returns to 70000 when unchecked.
                             if(!sendDialog.isJdyChecked()){
                                 sendDialog.getJdyIcon().setBackground(context.getResources().getDrawable(R.drawable.hb_jdyon));
                                 sendDialog.setJdyChecked(true);

                                 // When the total field is empty, checking writes the fixed text
                                 // 42000 instead of adding jdyPrize to anything.
                                 if ("".equals(sendDialog.getNumContentText().getText().toString())){
                                        sendDialog.getNumContentText().setText("42000");
                                 }else{
                                     long numContent =  Long.valueOf(sendDialog.getNumContentText().getText().toString())+jdyPrize;
                                     sendDialog.getNumContentText().setText(""+numContent);
                                 }
                             }else{
                                 sendDialog.getJdyIcon().setBackground(context.getResources().getDrawable(R.drawable.hb_jdyoff));
                                 sendDialog.setJdyChecked(false);
                                 long numContent =  Long.valueOf(sendDialog.getNumContentText().getText().toString())-jdyPrize;
                                 sendDialog.getNumContentText().setText(""+numContent);
                             }


                             break;

                        case R.id.btn_red_send:
                                String rs = sendDialog.getRedbagUserInput().getText().toString();
                                String contentNum = sendDialog.getNumContentText().getText().toString();

                                // The balance is the current account's virtual remainder string
                                // parsed to a long, so it can be compared with the total below.
                                long userBalance = Long.valueOf(UserSet.instatnce().getCurUserAcount()
                                        .getTotalVitualRemain(context, null, false));

                                String sn = sendDialog.getRedbagNumInput().getText().toString();
                                // The checks run in order and stop at the first failure: an amount
                                // that is empty or below 60000, a count that is empty or below 10,
                                // a count above 1000, then a total above the balance. Each failure
                                // shows its own toast and leaves the dialog open. Because the
                                // empty test comes first in each pair, Long.valueOf never sees an
                                // empty amount or count. For example, an amount of 80000 with a
                                // count of 5 stops at the second check.
                                if ("".equals(rs)||(Long.valueOf(rs)<60000)){
                                    showToast(context.getResources().getString(R.string.red_text),context);
                                }else if("".equals(sn)||(Long.valueOf(sn)<10)){
                                    showToast(context.getResources().getString(R.string.red_text_num1),context);
                                }else if (Long.valueOf(sn)>1000){
                                    showToast(context.getResources().getString(R.string.red_text_num3),context);
                                }else if(Long.valueOf(contentNum)>userBalance){
                                    showToast(context.getResources().getString(R.string.red_text_num2),context);
                                }else{
                                    // The request carries the local user id, the amount, the
                                    // count, the jdy flag as 1 or 0, and a trailing 0. It goes out
                                    // under CRSRedPacketRQ.CRS_MSG, and the dialog is dismissed
                                    // only on this path.
                                    int isJdy = sendDialog.isJdyChecked()?1:0;
                                    CRSRedPacketRQ redPacketRQ = new CRSRedPacketRQ(
                                                        AppKernelManager.localUser.getAiUserId(),
                                                        Long.valueOf(rs), Integer.valueOf(sn),
                                                        isJdy, 0);

                                    UtilLog.info("rqString",gson.toJson(redPacketRQ));
                                    LogicCenter.getInstance().getJniAdapter().sendCommonRequest(CRSRedPacketRQ.CRS_MSG,gson.toJson(redPacketRQ));

                                    sendDialog.dismiss();
                                }

                            break;

                        default:
                            break;
                    }

            }
        });
        sendDialog.show();
    }

    /**
     * 注册已发出红包监听   5682
     */
    public static void registerRedPacketSentListener(final Context context, final Object view){
        // The callback data is cast straight to CrsRedPacketRS; the success flag is not read.
        LogicCenter.getInstance().getJniCallBackManager().putListener(
                Integer.valueOf(CrsRedPacketRS.CRS_MSG),  new JNICallBackManager.IJNIListner() {
                    @Override
                    public void onCallback(boolean success, Object data) {
                        CrsRedPacketRS crsRS = (CrsRedPacketRS) data;

                        // On err_code 0 the response becomes a type-1 InfoMsg that carries the
                        // response as user data, and it is appended to the chat view. A view of
                        // any other type receives nothing.
                        if (crsRS.err_code == 0) {
                            InfoMsg info = new InfoMsg((byte) -2, crsRS.redPacketSenderId, 0L, "", "", "");
                            info.setType(1);
                            info.setUserData(crsRS);

                            if (view  instanceof ZhiboChatView) {
                                ((ZhiboChatView)view).appendChatMsg(info);
                            } else if(view instanceof ZhiboChatViewLand){
                                ((ZhiboChatViewLand)view).appendChatMsg(info);
                            }
                        }else if(crsRS.err_code != 0&&crsRS.redPacketSenderId==AppKernelManager.localUser.getAiUserId()) {
                            showToast(context.getString(R.string.net1), context);
                        }

                    }
                });
    }

    /**
     * 注册 5686  每个红包结束时从服务器返回的监听
     * @param context
     */
    public static void registerRedPacketEndListener(final Context context){
        LogicCenter.getInstance().getJniCallBackManager().putListener( Integer.valueOf(CrsRedPacketEndRS.CRS_MSG),
                new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object data) {
                CrsRedPacketEndRS red = (CrsRedPacketEndRS) data;
                // The end dialog opens only for the local user who sent the packet. The response
                // is handed to both the constructor and setResult.
                if (red.redPacketSenderId == AppKernelManager.localUser.getAiUserId()) {
                    endDialog = new RedbagEndDialog(context, R.style.MyDialog2,red);
                    endDialog.setResult(red);
                    endDialog.show();
                }

            }
        });
    }

    /**取5684  注册已领取红包返回监听
     * @param context
     * @param view  直播和横屏页面的聊天视图
     */
    public static void registerRedPacketResultListener(final Context context, final Object view){
        LogicCenter.getInstance().getJniCallBackManager().putListener( Integer.valueOf(CrsRedPacketResultRS.CRS_MSG),new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object data) {
                // Every result first closes the chat view's shake dialog, whatever the error code
                // turns out to be.
                if(view  instanceof ZhiboChatView){
                    ((ZhiboChatView)view).dismissRedShakeDialog();
                }else if(view instanceof ZhiboChatViewLand){
                    ((ZhiboChatViewLand)view).dismissRedShakeDialog();
                }

                // The static field is replaced on every callback. The final local keeps this
                // callback's result, so the thanks message uses the robpoint from the same result
                // that opened its dialog.
                redPacketResult = (CrsRedPacketResultRS) data;
                final CrsRedPacketResultRS result = redPacketResult;
                // The one-element array lets the click listener, which is built before the dialog
                // exists, reach this particular dialog once it is stored below. It does not depend
                // on the static moneyHaveDialog, which a later callback may replace.
                final RedbagMoneyHaveDialog[] dialogHolder = new RedbagMoneyHaveDialog[1];
                if (redPacketResult.err_code==0){
                    moneyHaveDialog = new RedbagMoneyHaveDialog(context, R.style.MyDialog2, redPacketResult, new RedbagMoneyHaveDialog.RedbagMoneyHaveListener() {
                        @Override
                        public void onViewClicked(View clickedView) {
                            switch (clickedView.getId()) {
                                case R.id.btn_red_thanks:
                                        // The thanks text joins the red4, red5 and red6 strings
                                        // around the sender name and the robpoint. It is appended
                                        // to the local chat as a message from the local user and
                                        // is also sent through sendChatMessage, and only then is
                                        // the dialog dismissed.
                                        String msg = context.getString(R.string.red4)
                                                + dialogHolder[0].getSenderName()
                                                + context.getString(R.string.red5)
                                                + result.robpoint
                                                + context.getString(R.string.red6);

                                        InfoMsg redThankInfo = new InfoMsg((byte) 0, AppKernelManager.localUser.getAiUserId(), 0L, "", "", msg);
                                        if (view instanceof ZhiboChatView){
                                            ((ZhiboChatView)view).appendChatMsg(redThankInfo);
                                        }else if(view instanceof ZhiboChatViewLand){
                                            ((ZhiboChatViewLand)view).appendChatMsg(redThankInfo);
                                        }

                                        LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) 0, MyApplication.application.getResources().getString(R.string.talk_to), 0L, "", msg);
                                        dialogHolder[0].dismiss();
                                      break;

                                case R.id.tv_red_cancelhave:
                                        dialogHolder[0].dismiss();
                                        break;

                                default:
                                    break;
                            }
                        }
                    });
                    dialogHolder[0] = moneyHaveDialog;
                    moneyHaveDialog.setResult(redPacketResult);
                    moneyHaveDialog.show();

                }else if(redPacketResult.err_code==-311){
                    showToast(context.getString(R.string.red7),context);
                }else if(redPacketResult.err_code==-315){
                    showToast(context.getString(R.string.red8),context);
                }else{
                    moneyNoDialog = new RedbagMoneyNoDialog(context,R.style.MyDialog2,redPacketResult);
                    moneyNoDialog.setPacketResult(redPacketResult);
                    moneyNoDialog.show();
                }
            }
        });
    }

    /**
     * 展示一个简短的提示框
     */
    public static void showToast(String msg,Context context){
        // Each call builds a new ToastTextDialog and overwrites the static field. An earlier toast
        // is not dismissed here.
        toastDialog = new ToastTextDialog(context,R.style.MyDialog2);
        toastDialog.setMessage(msg);
        toastDialog.show();
    }
}
