/*
 * Receives room, user, gift, media and JSON command callbacks from the native layer and turns them
 * into updates of the shared room state under AppKernelManager.localUser plus outbound messages.
 * The constructor registers the instance as the room callback of five process singletons, and
 * setJniCallBackManager has to run first because hook reports false and drops everything without a
 * JNICallBackManager. Most callbacks deliver their result through hook; manage results, hermit
 * changes and unhandled admin notices fall back to the Handler installed by managerHandle when
 * hook reports nothing handled, and red-bag notices use only that Handler. Media open and pause
 * calls are serialized on mediaLock and gated by isOpenSuc, while the static logoutLock flag makes
 * many callbacks return early once the room has been left.
 */
package com.brirovio.sina.libcommon.bin;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brirovio.sina.libcommon.callback.RoomMsgCallback;
import com.brirovio.sina.libcommon.crs.CRSBase;
import com.brirovio.sina.libcommon.info.InfoGiftNotify;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.sroom.BaseProcess;
import com.brirovio.sina.libcommon.sroom.Media;
import com.brirovio.sina.libcommon.sroom.MediaProcess;
import com.brirovio.sina.libcommon.sroom.OBaseProcess;
import com.brirovio.sina.libcommon.sroom.ValueAddedProcess;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvitec.info.UserInfo;
import norvitec.info.UserLiveInRoom;
import norvitec.info.awardExtraData;
import norvitec.info.extraData;

/**
 * 房间内相关的回调处理，以及音视频的暂停、恢复和收发
 */

public class RoomInBin implements RoomMsgCallback {
    private final static String TAG = RoomInBin.class.getSimpleName();

    // 音视频频道类型定义
    private final static short FLOW_ALL = 0;
    private final static short FLOW_AUDIO = 1;
    private final static short FLOW_VIDEO = 2;

    // 异步调用返回结果
    private final static short 		 STREAMSTATENOTIRY 	   = 2;
    private final static short 		 CONNMEDIASERVERDONE = 3;
    private final static short 		 DETECTCONNSTATUS   = 4;
    private final static short 		 DETECTCONNRESULT    = 5;
    private final static short 		 CALCRTTEDONE        = 6;
    private final static short 		 CHANGECHANNELSTATERESULT = 7;
    private final static short 		 RECVTOTALNUMCHANNEL =8;
    private final static short 		 CONNMEDIASERVERERROR = 9;
    // AVS麦序改变回调
    private final static short 		 AVSMICCHANGENOTIFY   = 10;

    // p2p服务相关状态回调值定义
    private final static short MMSG_P2PAVAILABLE = 0;
    private final static short MMSG_P2PUNAUVILABLE = 1;

    // 礼物类型
    public final static short TYPE_SEND_GIFT = 1;
    public final static short TYPE_RECV_GIFT = 2;

    // 房间内消息定义
    public final static int MSG_ROOMIN_OP_GIVEMIC = 1000;
    public final static int MSG_ROOMIN_GET_PULLURL = 1001;

    public final static int MSG_ROOMIN_KICKUSER = 249;
    public final static int MSG_ROOMIN_USERDATACHANGE = 251;
    public final static int MSG_ROOMIN_PEER = 252;
    public final static int MSG_ROOMIN_USERENTER = 253;
    public final static int MSG_ROOMIN_USERLEAVE = 254;
    public final static int MSG_ROOMIN_KICKME = 255;
    public final static int MSG_ROOMIN_USERBEOPERATE = 256;
    public final static int MSG_ROOMIN_CONNETABORTED = 250;

    public final static int MSG_ROOMIN_CHATMESSAGE = 257;
    public final static int MSG_ROOMIN_GIFTNOTIFY = 262;
    public final static int MSG_ROOMIN_SENDGIFTRESULT = 266;
    public final static int MSG_ROOMIN_BIGGIFTNOTITY = 264;
    public final static int MSG_ROOMIN_AWARDPROPINFO = 265;
    public final static int MSG_ROOMIN_ONSENDLIKE = 270;
    public final static int MSG_ROOMIN_OPENMIC = 269;
    public final static int MSG_ROOMIN_LEVELEXPCHANGE = 271;
    public final static int MSG_ROOMIN_ANCHOR_MONEY_CHANGE = 272;
    public final static int MSG_ROOMIN_INTIMACYN = 273;
    public final static int MSG_ROOMIN_AWARD_MULTIPLE = 10; // 中奖倍数
    public final static int MSG_ROOMIN_AWARD_LABA = 373;

    public final static int MSG_ROOMIN_LEAVE_BROADCAST = 274;  //将某某离开房间这条消息拿出来发的

    // 自己音视频消息
    public final static int MSG_ROOMIN_MIDEA_VIDEO = 355;

    // 加入音视频消息
    public final static int MSG_ROOMIN_MICTIMECHANGE = 356;
    public final static int MSG_ROOMIN_MICORDERLIST = 357;
    public final static int MSG_ROOMIN_CONNET_AVS_SUC = 370;
    public final static int MSG_ROOMIN_CONNET_AVS_FAIL = 371;
    public final static int MSG_ROOMIN_CONNET_AVS_IP_SUC = 372;
    public final static int MSG_ROOMIN_APPLYMIC = 361;
    public final static int MSG_ROOMIN_CONNET_AVS_TOKEN_SUC = 383;
    public final static int MSG_ROOMIN_CONNET_AVS_TOKEN_FAIL = 384;

    // 管理操作结果
    public final static int MSG_MANAGER_KICK_SUC = 373;
    public final static int MSG_MANAGER_KICK_FAIL = 374;
    public final static int MAG_MANAGER_FORBIDTALK_SUC = 375;
    public final static int MAG_MANAGER_FORBIDTALK_FAIL = 376;
    public final static int MAG_MANAGER_UNFORBIDTALK = 377;
    public final static int MAG_USER_JUBAO_SUC = 378;
    public final static int MAG_USER_JUBAO_FAIL = 379;
    public final static int MSG_BALANCE_UMONEY = 380;
    public final static int MSG_CHECK_USER_NET_NULL = 381;
    public final static int MSG_CHECK_USER_JSON_NULL = 382;
    public final static int MSG_CHECK_USER_SUC = 383;
    public final static int MSG_MANAGER_ADMIN_OP_RESULT = 2001;
    public final static int MSG_MANAGER_ADMIN_OP_NOTIFY = 2002;

    // 红包
    public final static int MSG_ROOMIN_RED_BAG_DOWN_COUNT = 384;
    public final static int MSG_ROOMIN_RED_BAG_NOTIFY = 385;
    public final static int MSG_ROOMIN_RED_BAG_SEND = 386;

    public final static int MSG_ROOMIN_VIDEO_MODE_CHANGE = 387;
    public final static int MSG_ROOMIN_AGENT_RECHARGE = 388;

    // vip
    public final static int MSG_VIP_REQUEST_AGREE = 389;
    public final static int MSG_VIP_REQUEST_REFUSE = 390;
    public final static int MSG_VIP_REQUEST_LEAVE = 391;
    public final static int MSG_VIP_CANCLE_WATCH = 392;
    public final static int MSG_VIP_LEAVE = 393;

    public final static int MSG_USER_STATE_CHANGE = 394;
    public final static int MSG_VALUE_SUPER_CHAT_MSG = 395;

    // 隐身状态改变
    public final static int MSG_ROOMIN_HIDE_CHANGE = 302;

    // 封麦列表
    public final static int MSG_ROOMIN_MICURLLIST = 275;

    // 麦上的人变化
    public final static int MSG_ROOMIN_MICUSER = 276;

    // 麦上的人超时
    public final static int MSG_ROOMIN_MICUSER_OUTOFTIME = 277;


    // 是否已退出房间，同时作为锁使用
    public static volatile Boolean logoutLock = false;

    public final static int MSG_ROOMIN_BEGINSPEAK = 362;// 主播登录结果
    public final static int MSG_ROOMIN_STOPSPEAK = 363;
    public final static int MSG_ROOMIN_BEGIN_PUSH = 364;

    private final static int CLOSE_WAITTHREAD = 0;
    private final static int CLOSE_KILLTHREAD = 1;

    private int collectAudioData = 0;

    // 采集到的音频数据源
    private ArrayList<Integer> audioSourcesCollect = new ArrayList<Integer>();

    // 音视频操作锁
    private final Object mediaLock = new Object();
    // 相关handler处理
    private final Object handlerLock = new Object();

    /**
     * Monitor held by managerHandle only while its worker thread is created and started; the
     * thread body itself runs outside this lock.
     */
    private final Object managerHandle = new Object();
    // 管理操作结果的接收者
    private Handler _handler;

    /**
     * Every open, pause and mic-change method below returns early while this is false.
     */
    private boolean isOpenSuc = false;		// 是否已经成功上麦


    // 是否停麦过程中
    private boolean isMicClosing = false;
    /**
     * Reset to true by clear() whenever releaseHandler drops the fallback Handler.
     */
    private boolean isManagerCallback = true;

    public AlertCallback _alertCallback;

    // 是否游客
    private boolean mbVistor = true;
    // 是否rtmp拉流
    private boolean mbRtmpSever = false;
    // 是否轻量房间
    private boolean isRoomType = false;
    private boolean isEnableHardwareEncode = true;

    private boolean isJuBao = false;

    /**
     * Reused destination for frames in video_data_cb; it is replaced only when an incoming
     * buffer's capacity exceeds it, so its capacity only grows.
     */
    ByteBuffer byteBuffer = null;

    private JNICallBackManager mJniCallBackManager;

    /**
     * Static, so shared by every instance; close() calls CloseAvsSL only while it is true.
     */
    public static boolean openAvsMicResult = false;

    public static boolean PeerNotify = false;

    /**
     * Holds the last pull address after onLiveShowGetVideoPullURL has rewritten it.
     */
    private String strPullUrl = "";

    /**
     * Set when a push address arrives; nothing in this class sets it back to false.
     */
    boolean isSetPushUrl = false;
    String strPushUrl = "";

    /**
     * When set, video frames go straight to this Handler with what 1 instead of through hook.
     */
    private Handler mVideoHander;

    /**
     * Checked at the top of sendAudio and sendVideo; while true, every outgoing frame is dropped
     * before it reaches the AVS layer.
     */
    boolean isStop = false;

    /**
     * Shuts the AVS media session, but only when openAvsMicResult says one was opened.
     */
    private void close()
    {

        UtilLog.info(TAG,"退出房间======close===1");
        if(openAvsMicResult)
        {
            UtilLog.info(TAG,"退出房间======close===2");
            AppKernelManager.avsMedia.CloseAvsSL();
            UtilLog.info(TAG,"退出房间======close===3");
        }
    }

    /**
     * Stores this object as _roomMsgCallback on BaseProcess, ValueAddedProcess, OBaseProcess,
     * MediaProcess and Media, so callbacks from all five arrive here; building a second instance
     * replaces the first as their target.
     */
    public RoomInBin(BinManager bin)
    {
    	BaseProcess base = BaseProcess.getInstance();
    	base._roomMsgCallback = this;
    	ValueAddedProcess.getInstance()._roomMsgCallback = this;
    	OBaseProcess.getInstance()._roomMsgCallback = this;
    	MediaProcess.getInstance()._roomMsgCallback = this;
    	Media.getInstance()._roomMsgCallback = this;
    }


    /**
     * Only stores the flag; it is read back through isEnableHardwareEncode.
     */
    public void setIsEnableHardwareEncode(boolean isEnableHardwareEncode)
    {
        this.isEnableHardwareEncode = isEnableHardwareEncode;
    }

    public boolean isEnableHardwareEncode()
    {
        return isEnableHardwareEncode;
    }

    /**
     * Returns true when the emotion string holds at least as many gif matches as the text has
     * characters, and also when either argument is null. Example: text "hi" (length 2) with
     * "a.gif,b.GIF" gives 2 matches, so true; with only "a.gif" it gives 1, which is less than 2,
     * so false.
     */
    private boolean checkMessageOnlyGif(String text,String emotionCount)
    {
        if (text == null || emotionCount == null) {
            return true;
        }


        //当前字符中表情数量
        int iCurCount = 0;

        // The dot is a regex wildcard, so any character followed by gif counts as a match, and
        // CASE_INSENSITIVE lets GIF and Gif match as well.
        Pattern p = Pattern.compile(".gif", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(emotionCount);

        while (m.find()) {
            ++iCurCount;
        }

        // 是否至少有输入字符数量的gif
        if (iCurCount >= text.length())
        {
            return true;
        }

        return false;
    }

    /**
     * Turns a red-bag broadcast into a Handler message carrying the raw content string.
     */
    private void doWithBroadcastRedBagZhengDianNotify(String type, String content)
    {
        Message msg = new Message();
        // Type "3" maps to the countdown message (384); any other value maps to the notify message
        // (385); a null type throws here.
        msg.what = type.equals("3") ? MSG_ROOMIN_RED_BAG_DOWN_COUNT : MSG_ROOMIN_RED_BAG_NOTIFY;
        msg.obj = content;
        // Delivery is Handler-only: without a receiver set by managerHandle, or after
        // releaseHandler, the message is dropped.
        synchronized (handlerLock)
        {
            if (_handler != null)
                _handler.sendMessage(msg);
        }
    }

    /**
     * Reads the static logoutLock flag while holding its monitor; true means the room has been
     * left and callers should stop work.
     */
    private boolean haveLogoutRoom()
    {
        synchronized (logoutLock)
        {
            return logoutLock;
        }
    }


    /**
     * Until this runs, hook reports false and every dispatched room message is lost; the three
     * flags are stored for the room session.
     */
    public void setJniCallBackManager(JNICallBackManager jniCallBackManager, boolean bvistor, boolean bRtmpSever, boolean isRoomType)
    {
        this.mJniCallBackManager = jniCallBackManager;
        this.mbVistor = bvistor;
        this.mbRtmpSever = bRtmpSever;
        this.isRoomType = isRoomType;
    }

    /**
     * Returns the dispatcher's answer, which callers use to decide whether to fall back to
     * _handler; false when no manager is set.
     */
    public boolean hook(int msgId, Object obj, boolean post)
    {
        boolean ret = false;
        if (null != mJniCallBackManager)
        {
            ret = mJniCallBackManager.dispatch(msgId, obj, post);
        }
        return ret;
    }

    /**
     * Same as the id-based hook but takes id and payload from a Message, so callers can hand the
     * very same Message to _handler if nobody handled it.
     */
    public boolean hook(Message msg, boolean post)
    {
        return mJniCallBackManager != null ? mJniCallBackManager.dispatch(msg.what, msg.obj, post) : false;
    }

    public void initHandlerReconnected(Handler handler)
    {
    }

    /**
     * Runs manageUser on a new thread so the caller is not blocked by the kernel call. The first
     * non-null handler passed becomes _handler for manage results; later handlers are ignored
     * until releaseHandler clears the field.
     */
    public void managerHandle(final Handler handler, final long userid, final int type, final int time, final String reason)
    {
        synchronized (managerHandle)
        {
            new Thread()
            {
                @Override
                public void run()
                {
                    if (_handler == null) {
                        _handler = handler;
                    }
                	// The type is narrowed to byte, so values outside -128..127 wrap, e.g. 300
                	// becomes 44.
                	AppKernelManager.baseKernel.manageUser(userid, (byte)type, time, reason);
                }
            }.start();
        }
    }

    /**
     * Folds award entries into a map from multiple to total times, sorted ascending by multiple
     * because it is a TreeMap. Example: entries (2,1), (5,3), (2,4) are read last to first: 2→4,
     * then 5→3, then 2→1+4=5, giving {2=5, 5=3}.
     */
    private TreeMap<Integer,Integer> parseAwardProp(Object[] notice)
    {

        TreeMap<Integer,Integer> tm = new TreeMap<Integer,Integer>();

        for (int i = notice.length-1;i>=0;i--)
        {
            extraData extra = (extraData) notice[i];
            int multiple = extra.getMiMultiple();
            int m_nTimes = extra.getMiTimes();
            // When a multiple repeats, its times are added to the stored total; the unconditional
            // put after the if writes that same total again.
            if (tm.containsKey(multiple))
            {
                // 同一倍率多次中奖时累加次数
                int tmpTimes = tm.get(multiple);
                m_nTimes += tmpTimes;
                tm.put(multiple, m_nTimes);
            }

            tm.put(multiple, m_nTimes);
        }

        return tm;
    }

    /**
     * 解析中奖通知中每一项的中奖次数
     */
    private ArrayList<Integer> parseAwardPropNotify(Object[] notice)
    {
        // Keeps the order of the notice array; every item must be an awardExtraData or the cast
        // throws.
        ArrayList<Integer> alTmp = new ArrayList<Integer>();

        for (Object curItem : notice)
        {
            alTmp.add((((awardExtraData)curItem).getM_nTimes()));
        }

        return alTmp;
    }

    /**
     * Skipped after logout; otherwise the kernel's applyMic runs on a new thread and its answer
     * comes back later through onApplyMicRs.
     */
    public void applyMic()
    {
        if (!haveLogoutRoom() )
        {
            new Thread(new Runnable() {
                @Override
                public void run()
                {
                    AppKernelManager.mediaKernel.applyMic();
                }
            }).start();
        }
    }

    /**
     * Forwards an encoded audio frame for the given appid to AVS unless sending has been stopped
     * with setStop(true).
     */
    public void sendAudio(long appid, byte[] buf, long length)
    {
        if(isStop)
        {
            return;
        }
        AppKernelManager.avsMedia.SendAvsAudioFrameSL(appid,buf,length);

    }

    /**
     * Same gate as sendAudio; the key-frame flag is passed through unchanged to
     * SendAvsVideoFrameSL.
     */
    public void sendVideo(long appid, byte[] buf, long length, boolean m_bKeyFrame)
    {
        if(isStop)
        {
            return;
        }
        AppKernelManager.avsMedia.SendAvsVideoFrameSL(appid, buf,length,m_bKeyFrame);

    }

    // -----------------------------------------------------------jni call back
    @Override
    public int message_cb(short fType, short status, byte[] value, int datalen)
    {
        // After logout the native side gets -1 instead of 0.
        if (haveLogoutRoom())
        {
            return -1;
        }

        // No status has a case, so every call that passes the logout check returns 0.
        switch(status)
        {
            default:
                break;
        }
        return 0;
    }

    /**
     * Moves the open video from one mic slot to another. The nested pauseAvsVideo and openAvsVideo
     * take mediaLock again, which works because Java monitors are reentrant for the holding
     * thread.
     */
    public void changeAvsMic(int oldIndex, int newIndex)
    {
        UtilLog.info(TAG, "changeAvsMic===start=========oldIndex: " + oldIndex + ", newIndex: " + newIndex);
        synchronized (mediaLock)
        {
            // Also refused while a mic is closing or when the local user has no room.
            if ( isMicClosing || AppKernelManager.localUser.getInfoRoom() == null)
            {
                return ;
            }
            if(!isOpenSuc)
            {
                return;
            }
            UtilLog.info(TAG, "oldIndex: " + oldIndex + ", newIndex: " + newIndex);

            // The old slot is suspended before the new one is opened, so both are never requested
            // open at once.
            pauseAvsVideo(oldIndex);
            openAvsVideo(newIndex);
        }
        UtilLog.info(TAG,"changeAvsMic===end=========oldIndex: " + oldIndex + ", newIndex: " + newIndex);
    }


    /**
     * Resumes audio for one mic slot under mediaLock, after the same logout and isOpenSuc checks
     * as the other media calls.
     */
    public void openAvsAudio(int index)
    {
        UtilLog.info(TAG,"openAvsAudio===start:  index: " + index);
        synchronized (mediaLock)
        {
            if ( haveLogoutRoom())
            {
                return;
            }
            if(!isOpenSuc)
            {
                return;
            }
            UtilLog.info(TAG,"openAudio2:  index: " + index);

            // A second argument of 1 resumes the channel; pauseAvsAudio passes 0 for the same
            // index.
            AppKernelManager.avsMedia.suspendAvsAudioSL(index, (short)1, false);
        }
        UtilLog.info(TAG,"openAvsAudio===end:  index: " + index);
    }

    /**
     * Avs观众开聊天视频
     */
    public void openAvsVideo(int index)
    {
        // Takes mediaLock and runs the same logout and isOpenSuc checks as the other media
        // methods.
        UtilLog.info(TAG, "openAvsVideo开始调用:  index: " + index);
        synchronized (mediaLock)
        {
                if ( haveLogoutRoom())
                    return;

                if (!isOpenSuc)
                {
                    UtilLog.info(TAG, "zc openAvsVideo调用，isOpenSuc为false,return--");
                    return;
                }

                UtilLog.info(TAG,"ZC openAvsVideo suspendAvsVideoSL已调用：index：" + index);
        }
        UtilLog.info(TAG, "openAvsVideo执行完毕");
    }

    /**
     * Suspends audio for one slot; mirrors openAvsAudio with a state of 0.
     */
    public void pauseAvsAudio(int index)
    {
        UtilLog.info(TAG,"pauseAvsAudio===start:  index: " + index);
        synchronized (mediaLock)
        {
            if ( haveLogoutRoom())
            {
                return ;
            }
            if(!isOpenSuc)
            {
                return;
            }
            UtilLog.info(TAG,"closeAudio2:  index: " + index);

            AppKernelManager.avsMedia.suspendAvsAudioSL(index, (short)0, false);
        }
        UtilLog.info(TAG, "pauseAvsAudio===end");
    }

    /**
     * Suspends video for one slot under mediaLock; changeAvsMic calls it for the old index before
     * the new one is opened.
     */
    public void pauseAvsVideo(int index)
    {
        UtilLog.info(TAG, "pauseAvsVideo===start:  index: " + index);
        synchronized (mediaLock)
        {
                if ( haveLogoutRoom())
                {
                    return;
                }
                if(!isOpenSuc)
                {
                    return;
                }
                UtilLog.info(TAG, "pauseAvsVideo:  index: " + index);
                // State 0 suspends the video channel for this index.
                AppKernelManager.avsMedia.suspendAvsVideoSL(index, (short)0, false);
                UtilLog.info(TAG,"ZC pauseAvsVideo suspendAvsVideoSL已调用：index：" + index);
        }
        UtilLog.info(TAG, "pauseAvsVideo===end");
    }

    // video 回调
    @Override
    public int video_data_cb(short appIndex, Object buf, int length, int bKeyFrame, int type)
    {
        // Copies a native video frame into the reusable byteBuffer and hands it on as a Bundle;
        // after logout it returns -1 and sends nothing.
        int result = 0;
        if(haveLogoutRoom())
        {
            result = -1;
            return result;
        }

        ByteBuffer bb = (ByteBuffer)buf;

        // Example: a first frame of capacity 1000 allocates 1000 bytes, a later 800-byte frame
        // reuses it, and a 1500-byte frame allocates a new 1500-byte buffer.
        if(byteBuffer == null || byteBuffer.capacity() < bb.capacity())
        {
            byteBuffer = ByteBuffer.allocateDirect(bb.capacity());
        }

        ((Buffer) byteBuffer).rewind();
        // The preceding rewind sets the position back to 0 so each frame is written from the
        // start; put copies bb's remaining bytes and advances bb's position.
        byteBuffer.put(bb);
        if(buf != null)
        {
            // The Bundle carries the frame under videoBuffer and appIndex under index, with the
            // bKeyFrame argument stored under width and type under height.
            Bundle b = new Bundle();
            b.putByteArray("videoBuffer", byteBuffer.array());
            b.putInt("index", appIndex);
            b.putInt("width", bKeyFrame);
            b.putInt("height", type);

            // A video Handler takes priority; only without one does the frame go out through hook
            // as MSG_ROOMIN_MIDEA_VIDEO.
            if (mVideoHander != null){
                Message msg = new Message();
                msg.what = 1;
                msg.obj = b;
                mVideoHander.sendMessage(msg);
            }else{
                hook(MSG_ROOMIN_MIDEA_VIDEO,b, true);
            }

        }

        return result;
    }
    // audio 回调
    @Override
    public int audio_data_cb(short appIndex, byte[] buf, int length)
    {
        return 0;
    }


    // 命令
    @Override
    public void onLiveShowCommonMsgJson(int msgType, Object data) {
        // The bytes are decoded with the platform default charset and CRSBase.parse supplies the
        // message id that hook dispatches on. Any failure in decoding, parsing or dispatch is
        // swallowed, so a bad payload is silently dropped.
        try {
            String json = new String((byte[]) data);
            UtilLog.info(TAG, msgType + " crs: " + json);
            CRSBase crsBase = CRSBase.parse(msgType, json);
            hook(crsBase.getMsg(), crsBase, true);
        } catch (Exception e) {
        }
    }

    /**
     * A null argument keeps the current list; otherwise the caller's list object itself is stored,
     * so later changes the caller makes show up here.
     */
    public synchronized void setAudioSourcesCollect(ArrayList<Integer> audioSourcesCollect)
    {
        if (audioSourcesCollect != null)
        {
            this.audioSourcesCollect = audioSourcesCollect;
        }
    }

    public void closeMedia()
    {

    }

    // ---------------------------------release------------------------------------------
    private void clear() {
        isManagerCallback = true;
    }

    /**
     * Clears the fallback Handler under handlerLock so no callback sends through it afterwards; a
     * later managerHandle call can install a new one.
     */
    public void releaseHandler()
    {
        synchronized (handlerLock) {
            _handler = null;
        }

        clear();

    }

    public boolean isStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public void setVideoHander(Handler videoHander) {
        this.mVideoHander = videoHander;
    }

    /**
     * Always -1; no flow counters are kept by this class.
     */
    public long getFlowVideo() {
        return -1;
    }

    /**
     * Always -1, like getFlowVideo.
     */
    public long getFlowAudio() {
        return -1;
    }

    // ------------------------------------------------------------------ callbacks
    @Override
    public void onUserGeneralInfo(long ui64UserID, int dwInfoLen) {
    }

    @Override
    public void onUserListEx(Object[] values, short wCount, byte byIndex) {
    }

    @Override
    public void onLiveShowUserList(Object[] values, int wCount) {
        // Merges a batch of live users into the room's live map, but only when a local user and a
        // room exist; otherwise the batch is ignored.
        if (AppKernelManager.localUser != null && AppKernelManager.localUser.getInfoRoom() != null)
        {
        	// The runtime array type has to be UserLiveInRoom[]; a plain Object[] holding such
        	// users would still fail this cast.
        	UserLiveInRoom[] tmp = (UserLiveInRoom[])values;
            for (UserLiveInRoom item : tmp) {
                // 机器人基础等级为0时设为1
                if ((item.isRobot())&&(item.getUserBaseLevel()==0))
                {
                	item.setUserBaseLevel(1);
                }
                // Map.put returns the previous value, so null marks a user seen for the first
                // time; a duplicate replaces the stored object without touching the gag flag.
                boolean added = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().put(item.getUserId(), item) == null;
                if (added && item.getUserId() == AppKernelManager.localUser.getAiUserId())
                {
                    // When the local user first appears, its gag flag is taken from the server's
                    // isForbit value.
                    AppKernelManager.localUser.setGad(item.isForbit());
                }
            }
            // The whole array is announced once after the loop, including users that were already
            // known.
            hook(MSG_ROOMIN_USERENTER, values, true);
        }
    }

    @Override
    public void onLiveShowUserEnter(Object info) {
        // Without a local user or room the entry is ignored.
        if (AppKernelManager.localUser == null || AppKernelManager.localUser.getInfoRoom() == null)
            return;

        UserLiveInRoom item = (UserLiveInRoom) info;
        // 机器人基础等级为0时设为1
        if ((item.isRobot())&&(item.getUserBaseLevel()==0))
        {
            item.setUserBaseLevel(1);
        }
        // Only a first-time entry is announced; a repeat for the same id still replaces the stored
        // object but sends nothing.
        if (AppKernelManager.localUser.getInfoRoom().getUserLiveMap().put(item.getUserId(), item) == null)
        {
            if (item.getUserId() == AppKernelManager.localUser.getAiUserId())
            {
                AppKernelManager.localUser.setGad(item.isForbit());
            }
            // Dispatched with post false, unlike the posted batch path in onLiveShowUserList.
            hook(MSG_ROOMIN_USERENTER, item, false);
        }
    }

    @Override
    public void onMicOrderList(long[] ai64UserID, int nCount) {
    }

    @Override
    @SuppressLint("NewApi")
    public void onSpeakerList(Object[] values, int wCount) {
        if (haveLogoutRoom()) {
        }
    }



    @Override
    public void onStoreRoom(long ai64UserID, int dwStoreID, byte abySecurityID, String aszFileURI) {
        if (!haveLogoutRoom()){}
    }

    @Override
    public void onRoomStateChangedNotify(long ai64UserID, int wStateADD, boolean bClear) {}

    @Override
    public void onGiveMic(long ai64InitiatorUserID, long ai64MicID) {

    }

    @Override
    public void onAVSChanged(int oldIndex, int newIndex, Object[] values) {
    }

    @Override
    public void onConnetAborted() {
        // The abort is reported only while a room is set.
        if (AppKernelManager.localUser.getInfoRoom() != null)
        {
            UtilLog.info(TAG, "onConnetAborted重新连接——03");
            hook(MSG_ROOMIN_CONNETABORTED, null, true);
        }
    }

    @Override
    public void onManageUserResult(long ui64UserID, byte cOperateFlag, byte cResult, String aszReason) {
        // Maps the operation flag to a result id: 12 gives 376, 14 gives 373, 15 gives 374, and
        // any other flag gives 2001.
        int what;
        switch (cOperateFlag)
        {
            case 12:
                what = MAG_MANAGER_FORBIDTALK_FAIL;
                break;
            case 14:
                what = MSG_MANAGER_KICK_SUC;
                break;
            case 15:
                what = MSG_MANAGER_KICK_FAIL;
                break;
            default:
                what = MSG_MANAGER_ADMIN_OP_RESULT;
                break;
        }

        Message msg = new Message();
        msg.what = what;
        // Ids between 0 and 2000 carry only the reason text; 2001 carries user id, flag, result
        // and reason. Example: flag 14 gives 373, so obj is the reason string.
        if (what > 0 && what < 2000)
            msg.obj = aszReason;
        else
            msg.obj = new Object[] {ui64UserID, cOperateFlag, cResult, aszReason};

        synchronized (handlerLock)
        {
            // hook gets the first chance; _handler receives the message only if no dispatcher
            // handled it, and both happen under handlerLock.
            if (!hook(msg, true))
            {
                if (_handler != null)
                    _handler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onUserBeOperatedNotify(long ui64InitiatorID, long ui64DestUserID, byte cBeOperatedFlag, String aszReason) {
        // Applies an operation done to some user in the room and announces it; toMe tells whether
        // the local user is the target.
        if (AppKernelManager.localUser == null)
            return;
        try {
            UtilLog.info(TAG, aszReason);
        } catch (Exception e) {
        }

        if (AppKernelManager.localUser.getInfoRoom() == null)
            return;

        // The target must already be in the live map; operations on unknown users are ignored
        // entirely, even kicks aimed at the local user.
        UserLiveInRoom user = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(ui64DestUserID);
        if (user == null)
            return;
        try
        {
            String userName = user.getUserNickName();
            boolean isMy = ui64InitiatorID == AppKernelManager.localUser.getAiUserId();
            boolean toMe = ui64DestUserID == AppKernelManager.localUser.getAiUserId();
            Message msg;
            switch (cBeOperatedFlag)
            {
                case 12:// 被禁言
                    if (toMe)
                        AppKernelManager.localUser.setGad(true);
                    user.setForbit(true);
                    // The first element is always true here, while the unforbid message below
                    // carries toMe instead.
                    hook(MAG_MANAGER_FORBIDTALK_SUC, new Object[] { true, ui64DestUserID }, true);
                    break;
                case 13:// 解禁言
                    if (toMe)
                        AppKernelManager.localUser.setGad(false);
                    user.setForbit(false);
                    hook(MAG_MANAGER_UNFORBIDTALK, new Object[] { toMe, ui64DestUserID }, true);

                    break;
                case 14:// 被剔除房间
                case 15:// 被踢出房间
                case 16:
                case 29:
                case 30:
                    // A kick of the local user carries just the reason; a kick of someone else
                    // sends both a kick notice with nickname and id and a leave notice with the
                    // id.
                    if (toMe)
                    {
                        hook(MSG_ROOMIN_KICKME, aszReason, true);
                    } else {
                        hook(MSG_ROOMIN_KICKUSER, new Object[] { userName, ui64DestUserID }, true);
                        hook(MSG_ROOMIN_USERLEAVE, ui64DestUserID, true);
                    }
                    break;
                case 41:
                    // 给麦
                    hook(MSG_ROOMIN_OP_GIVEMIC, ui64DestUserID, true);
                    break;
                default:
                    // Unlisted flags go out as a generic admin notice, with the same
                    // hook-then-_handler fallback as onManageUserResult.
                    msg = new Message();
                    msg.what = MSG_MANAGER_ADMIN_OP_NOTIFY;
                    msg.obj = new Object[] {ui64InitiatorID, ui64DestUserID, cBeOperatedFlag, aszReason};
                    synchronized (handlerLock)
                    {
                        if (!hook(msg, true))
                        {
                            if (_handler != null)
                                _handler.sendMessage(msg);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onApplyWatchVipRS(long ai64UserID, long ai64WatchUserID, byte abyAllowOrNot, byte abyTime) {
    }

    @Override
    public void onViewerApplyWatchRQ(long ai64UserID, long ai64DestUserID) {
        UtilLog.info(TAG, "zc vip麦onViewerApplyWatchRQ回调，ai64UserID:" + ai64UserID + ",ai64DestUserID:" + ai64DestUserID);
    }

    @Override
    public void onVipCancleWatching(long ai64UserID, long ai64WatchUserID) {
    }

    public void onVipActorOperateID(long ai64UserID, byte abyActor, byte abyAllowOrNot) {
    }

    @Override
    public void onBeginSpeak(byte abyFlag) {

    }

    @Override
    public void onMicTimeChanged(long ai64StartTime, byte achOrientation, byte cSpeakerSecim) {

    }

    @Override
    public void onMicList(Object[] values, int wCount) {

    }


    @Override
    public void onMicListJson(Object[] values, int wCount, int cPos, int mwMicSplitType, int size) {
        UtilLog.info(TAG, "zc 2015.8.3 OnMicListJson调用,mwMicSplitType:" + mwMicSplitType);

    }

    @Override
    public void onSellerNotify(final long ui64UserID, boolean b) {
        // Ignored after logout or when no room is set.
        if (haveLogoutRoom() || AppKernelManager.localUser.getInfoRoom() == null)
            return;

        // The user map is keyed by the decimal string of the id, unlike the Long-keyed live map.
        final UserInfo mUser = AppKernelManager.localUser.getInfoRoom().getUserMap().get(ui64UserID+"");
        if(mUser !=null)
        {
            mUser.setSeller(true);
        }
    }

    @Override
    public void onUserLeave(long ai64UserID, byte enLeaveReason, String aszNick) {
        // Announces a departure only for users found in the live map and only for leave reason 0.
        if (!haveLogoutRoom())
        {
            UserLiveInRoom item;
            try {
                item = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(Long.valueOf(ai64UserID));
                // An unknown id leaves item null, so this line throws, the exception is logged and
                // no leave message is sent.
                String nickname = item.getUserNickName();
                if (enLeaveReason == 0) {
                    hook(MSG_ROOMIN_USERLEAVE, ai64UserID, true);
                }
            } catch (Exception e) {
                UtilLog.info(TAG, e.toString());
            }

        }
    }

    @Override
    public void onUserHermitStateChanged(long ai64UserID, boolean bHermit) {
        // Updates the stored user's visibility and reports the change; without a room nothing
        // happens.
        if (AppKernelManager.localUser.getInfoRoom() == null)
            return;

        UserLiveInRoom tmp = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(Long.valueOf(ai64UserID));
        // A hermit user gets show state false, a visible one true.
        if(tmp != null)
            tmp.setShowState(!bHermit);

        Object[] obj = {ai64UserID, bHermit};
        Message msg = new Message();
        msg.what = MSG_ROOMIN_HIDE_CHANGE ;
        msg.obj = obj ;
        synchronized (handlerLock)
        {
            // Same hook-first, Handler-second delivery as the other admin paths.
            if(!hook(msg, true))
            {
                if (_handler != null)
                    _handler.sendMessage(msg);
            }
        }
    }

    /**
     * Skipped after logout; otherwise the kernel call runs on a new thread.
     */
    public void userHideChange(Handler handler)
    {
        if (haveLogoutRoom())
            return;

        new Thread()
        {
            @Override
            public void run()
            {
                // Reads the local user from the string-keyed user map and requests the opposite
                // hermit state, so each call toggles it.
                UserInfo mySelf = AppKernelManager.localUser.getInfoRoom().getUserMap()
                        .get("" + AppKernelManager.localUser.getAiUserId());
                if (mySelf.isHide())
                    AppKernelManager.baseKernel.changeHermitState(false);
                else
                    AppKernelManager.baseKernel.changeHermitState(true);
            }
        }.start();
    }

    @Override
    public void onUserDataExList(Object[] values, short wCount, byte cIndex) {
    }

    @Override
    public void onGetLiveShowData(String a, String m, String r, String f, int t) {
        // The five values are packed under single-letter keys and dispatched as
        // MSG_VIP_REQUEST_LEAVE.
        Bundle b = new Bundle();
        b.putString("a", a);
        b.putString("m", m);
        b.putString("r", r);
        b.putString("f", f);
        b.putInt("t", t);
        hook(MSG_VIP_REQUEST_LEAVE, b, true);
    }

    @Override
    public void onFireWorksNotifyEx(long ui64CelebrityID, String celebrityName, int eType, int dwQuantity, long ui64UserID, String userName) {
        if (haveLogoutRoom())
            return;
    }

    @Override
    public void onFlower(long ai64UserID, long ai64DestUserID, int count) {
    }

    @Override
    public void OnLiveShowOwnerLogin(long ui64UserID, int result, int code, Object data) {
        // Reports the owner login outcome as [code, utf-8 text of data].
        UtilLog.info(TAG, "OnLiveSHowOwnerLogin, result is :" + (result == 0));
        Object[] values = new Object[2];
        values[0] = code;
        try {
            // If decoding fails, values[1] stays null and the message is still sent.
            values[1] = new String((byte[]) data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Message msg = new Message();
        msg.what = MSG_ROOMIN_BEGINSPEAK;
        msg.obj = values;
        // The post flag is true only when result is 0.
        hook(msg, result == 0);
    }

    @Override
    public void onLiveShowGetVideoPullURL(String strPullUrl, byte flag) {
        // Stores and announces a playable pull address derived from the pushed one.
        UtilLog.info(TAG, "get pull url 1  " + strPullUrl);
        this.strPullUrl = strPullUrl;
        // String.replace swaps every occurrence of rtmp, not only the scheme, and ".flv" is then
        // appended to the end.
        this.strPullUrl = this.strPullUrl.replace("rtmp", "http");
        this.strPullUrl = this.strPullUrl + ".flv";
        hook(MSG_ROOMIN_GET_PULLURL, this.strPullUrl, true);
    }

    @Override
    public void onLiveShowGetVideoPullURLList(Object[] values, int nCount) {
        UtilLog.info(TAG, "onLiveShowGetPullUrl");
    }

    @Override
    public void onLiveShowGetVideoPushURL(String strPushUrl, byte flag) {
        UtilLog.info(TAG, "get push url" + strPushUrl);
        // Records that a push address exists before announcing it through MSG_ROOMIN_BEGIN_PUSH.
        isSetPushUrl = true;
        this.strPushUrl = strPushUrl;
        hook(MSG_ROOMIN_BEGIN_PUSH, strPushUrl, true);
    }

    @Override
    public void onLiveShowIntimacyNotify(long intimacy) {
        // The intimacy value travels under key "i".
        Bundle b = new Bundle();
        b.putLong("i", intimacy);
        hook(MSG_ROOMIN_INTIMACYN, b, true);
    }

    @Override
    public void onLiveShowMoneyChangeNotify(String money) {
        // A value of "0", even with surrounding spaces, is ignored and leaves the stored total
        // unchanged.
        if (money.trim().equals("0"))
            return;

        // The text is stored as given on the local user and sent under key "m".
        AppKernelManager.localUser.setStrTotoalMoney(money);
        Bundle b = new Bundle();
        b.putString("m", money);
        hook(MSG_ROOMIN_ANCHOR_MONEY_CHANGE, b, true);
    }

    @Override
    public void onLiveShowRoomBroadcast(Object[] values, int nCount) {
        // An empty broadcast is ignored.
        if (nCount == 0)
            return;

        UtilLog.info(TAG, "onLiveShowRoomBroadcast");
        // Each item is decoded as utf-8; an item that fails to decode is skipped, so the list can
        // be shorter than nCount.
        List<String> list = new ArrayList<String>();
        for (Object item : values) {
            try {
                list.add(new String((byte[]) item, "utf-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Message msg = new Message();
        msg.what = MSG_ROOMIN_LEAVE_BROADCAST;
        msg.obj = list;
        // Only hook delivers this; the lock is held but there is no _handler fallback.
        synchronized (handlerLock)
        {
            hook(msg, true);
        }
    }

    @Override
    public void onLiveShowSuperChatMessage(Object info) {
    }

    @Override
    public void onLiveShowBigGiftNotify(Object info) {
    }

    @Override
    public void onBroadCastNewID(int id, String message, int type) {
    }


    // ------------------------------------------------------------------
    @Override
    public void onAwardPropInfo(int times, long ai64UserID, String userName,
                                int m_nType, int multiple, int goodsId, Object[] extra)
    {
    }

    @Override
    public void onAwardPropNotify(int times, long ai64UserID, String aszUserName,
                                  int dwMultiple, int dwGoodsID, int dwQuantity, Object[] extra) {
    }

    @Override
    public void onAwardPropNotifyJson(long ai64UserID, String aszUserName,
                                long ai64RoomID, String aszGoodsName, int goodsId,
                                String sceneImg, int valueSum, String aszSenderNickName,
                                String aszUserIcon, int vipLevel) {
    }

    @Override
    public void onChangeUserLeaveState(long ui64UserID, int dwKickOverTime) {
        // Logs the kick-over time and dispatches only the user id.
        UtilLog.info(TAG, "onChangeUserLeaveState" + dwKickOverTime);
        hook(MSG_USER_STATE_CHANGE, ui64UserID, true);
    }

    @Override
    public void onBigGiftNotifyEx(Object lstInfo) {
        if (!haveLogoutRoom()) {
        }
    }

    @Override
    public void onGiftNotifyEx(long ui64UserID, long ui64ToUserID, int dwItemID, String aszItemName,
                               int dwItemQuantity, int dwItemPrice, int dwVirtualType, int dwLevel,
                               int dwRemainGold, String aszUserNickname, String aszToUserNickname,
                               byte cAudioType, String aszComingFrom)
    {
        // Only gifts with virtual type 1 are reported, and none after logout.
        if (dwVirtualType != 1 || haveLogoutRoom())
            return;

        // An empty receiver nickname is filled from the live map; a lookup failure is logged and
        // the name stays empty.
        if(aszToUserNickname.isEmpty())
        {
            UserLiveInRoom item;
            try {
                item = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(ui64ToUserID);
                aszToUserNickname = item.getUserNickName();
            } catch (Exception e) {
                UtilLog.info(TAG, e.toString());
            }
        }

        // The receiver's nickname is set on the notice after construction, next to the sender's
        // name.
        InfoGiftNotify info = new InfoGiftNotify(ui64UserID, ui64ToUserID,
                dwItemID, aszItemName, dwItemQuantity, dwItemPrice,
                dwVirtualType, dwLevel, dwRemainGold);
        info.setAszFromName(aszUserNickname);
        info.setAszDestName(aszToUserNickname);

        hook(MSG_ROOMIN_GIFTNOTIFY, info, true);
    }

    @Override
    public void onGiftNotifyJson(long ui64UserID, long ui64ToUserID, int dwItemID, String aszItemName,
                                 int dwItemQuantity, int dwItemPrice, int dwVirtualType, int dwLevel,
                                 int dwRemainGold, String aszUserNickname, String aszToUserNickname,
                                 byte cAudioType, String aszComingFrom, int goodsCount)
    {
        // Reuses the Ex path; goodsCount is not passed on.
        onGiftNotifyEx(ui64UserID, ui64ToUserID, dwItemID, aszItemName, dwItemQuantity, dwItemPrice,
                dwVirtualType, dwLevel, dwRemainGold, aszUserNickname, aszToUserNickname, cAudioType, aszComingFrom);
    }


    @Override
    public void onLoudSpeakerNotify_2011(Object info) {
    }

    @Override
    public void onLiveShowLevelExpChangeNotify(short enRoleType, long i64UserID,
                                       String nickname, int userBaseLevel, int userLevel, long dwCurrentExp,
                                       short flag)
    {
        // All values go under single-letter keys; the Bundle is dispatched whatever the flag.
        Bundle b = new Bundle() ;
        b.putInt("t", enRoleType);
        b.putLong("u", i64UserID);
        b.putString("n", nickname);
        b.putInt("b", userBaseLevel);
        b.putInt("i", userLevel);
        b.putLong("e", dwCurrentExp);
        b.putInt("f", flag);


        // 更新等级信息
        if (flag == 1) {
            // Level fields are written only when flag is 1 and the user is in the live map.
            UserLiveInRoom mUser = AppKernelManager.localUser.getInfoRoom() == null ? null
                    : AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(i64UserID);
            if (mUser != null)
            {
                // Role type 2 updates the anchor levels; any other role updates the user levels.
                if (2 == enRoleType)
                {
                    mUser.setAnchorBaseLevel(userBaseLevel);
                    mUser.setAnchorLevel(userLevel);
                }
                else
                {
                    mUser.setUserBaseLevel(userBaseLevel);
                    mUser.setUserLevel(userLevel);
                }
            }

            // For the local user, role 2 writes the income fields of UserLevelInfo and other roles
            // write the consume fields.
            if (i64UserID == AppKernelManager.localUser.getAiUserId())
            {
                UserLevelInfo mySelf = AppKernelManager.localUser.getUserLevelInfo();
                if (mySelf != null) {
                    if (2 == enRoleType)
                    {
                        mySelf.incomebase = userBaseLevel;
                        mySelf.incomelevle = userLevel;
                    }
                    else
                    {
                        mySelf.consumebase = userBaseLevel;
                        mySelf.consumelevle = userLevel;
                    }
                }
            }
        }

        hook(MSG_ROOMIN_LEVELEXPCHANGE, b, true);

    }

    @Override
    public void onSendGiftResult(final byte cResult, long userID, int nItemType,
                                 String aszCryptItemInfo, int dwRemainGold) {

        // The item type is reported only while in a room and not logged out.
        if(!(haveLogoutRoom()||AppKernelManager.localUser.getInfoRoom() ==null))
        {
            hook(MSG_ROOMIN_SENDGIFTRESULT, nItemType, true);
        }
    }

    /**
     * 主播点赞通知
     */
    @Override
    public void onSendLikeNotify(long ui64UserID) {
        // The liked user's id is the payload.
        Message msg = new Message();
        msg.what = MSG_ROOMIN_ONSENDLIKE;
        msg.obj = ui64UserID;
        hook(msg, true);
    }

    @Override
    public void onBroadCast(long ai64SendUserId, String aszMessage) {
    }

    @Override
    public void onBalanceNotify(long ai64Value) {

        // Balance updates after logout are ignored.
        if(haveLogoutRoom())
        {
            return;
        }

        // The long is narrowed to int here, so values above 2147483647 wrap, e.g. 3000000000
        // becomes -1294967296; the string below keeps the full value.
        AppKernelManager.localUser.setValuesum((int)ai64Value);

        String totalMoney = ai64Value+"";

        // The account's remaining virtual balance is stored as the decimal text of the long.
        UserSet.instatnce().getCurUserAcount().setTotalVirtualRemain(totalMoney);

        if (hook(MSG_BALANCE_UMONEY, ai64Value, true))
        {

        }
    }

    @Override
    public void onApplyMicRs(byte cResult) {
        if(!haveLogoutRoom())
        {
            UtilLog.info(TAG,"麦序是:" + cResult);
            synchronized (handlerLock)
            {
                boolean ret = false;
                // A result of 0 is sent as false and any other value as true.
                ret = hook(MSG_ROOMIN_APPLYMIC, cResult == 0 ? false: true, true);

            }
        }
    }

    @Override
    public void onChatMessage(byte cChannel, long ai64InitiatorUserID, long ai64DestUserID,
                              String aszInitiatorNickname, String aszMessage, String aszMsgFilter)
    {
        // Chat is dropped after logout or when no local user or room exists.
        if (haveLogoutRoom()||AppKernelManager.localUser ==null|| AppKernelManager.localUser.getInfoRoom() == null)
        {
            return;
        }
        byte messageType = cChannel;
        InfoMsg msg = new InfoMsg(messageType, ai64InitiatorUserID, ai64DestUserID,
                aszInitiatorNickname, aszMessage, aszMsgFilter);
        // Each message gets the local receive time in milliseconds and a random UUID as its id.
        msg.setTime(System.currentTimeMillis());
        msg.setId(UUID.randomUUID());

        if(hook(MSG_ROOMIN_CHATMESSAGE, msg, true))
        {
            return;
        }
    }

    public void onNetCancle() {
    }

    public void onNetConnected3G() {
    }

    public void onNetConnectedWifi() {
        if (haveLogoutRoom() || isOpenSuc) {
        }
    }


}
