/*
 * Keeps the room's chat list and shows it in a RecyclerView. Entries arrive from EventBus events,
 * from the native callbacks installed by register(), and from the user's own sends in sendMsg;
 * each goes through appendMsg, which either fills the sender's display fields at once through
 * MsgConvert and posts message 1001 to the Handler, or leaves the lookup to
 * MsgConvert.fillSenderInfo, which posts the same message when it finishes. The Handler callback
 * adds entries to msgList, folds repeated enter-room notices, trims the list, reposts the entry on
 * EventBus and refreshes the view. msgList is the same object MessageAdapter reads, so each change
 * needs an adapter notify. register() and unregister() must be called in pairs.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.message;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.brirovio.sina.game.liveassistant.GameApplication;
import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.game.liveassistant.live.bean.EventDanmu;
import com.brirovio.sina.game.liveassistant.live.bean.EventMsgSend;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.brirovio.sina.libcommon.utils.SafeCheck;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;
import com.brirovio.sina.libcommon.utils.UserReport;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import norvitec.info.UserLiveInRoom;

public class MainMsgPresnter {
    /**
     * Cap on stored entries, enforced in the Handler callback by dropping the oldest first.
     */
    private final int maxMsgCount = 1000;
    /**
     * Length limit for normal chat text; maxFloatTextLength is the limit when isLengthValid is
     * called with isSpace true.
     */
    private final int maxTextLength = 140;
    private Context context;
    private View rootview;
    /**
     * Gates EventDealMsg and appendBroadcastMsgs only; appendMsg itself does not check it. Set
     * last in the constructor, after the list and Handler exist.
     */
    private boolean enabled;


    /**
     * Runs on the main thread. The danmu or system note the event carries becomes a chat entry.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventDealMsg(EventDanmu event) {
        if (enabled && event.getMsg() != null) {
            appendMsg(event.getMsg());
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventRecordDeal(EventMsgSend msgSend) {
        // The event's time value is passed as sendMsg's second argument.
        sendMsg(msgSend.getContent(), msgSend.getTime());
    }

    public MainMsgPresnter(View rootview) {
        context = GameApplication.application;
        this.rootview = rootview;

        // Must be created before initList, because the adapter keeps this same list reference
        // rather than a copy.
        msgList = new LinkedList<>();
        initList();
        initHandler();
        enabled = true;
    }

    private void showUnforbidTip(Object uid) {
        // A uid missing from the room's user map produces no notice at all.
        UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(uid);
        if (userLiveInRoom != null) {
            // Sender 0 makes MsgConvert.fillDisplayInfo return true with the system nickname, so
            // the notice is queued without a profile lookup.
            appendMsg(new InfoMsg((byte) -1, 0, 0, "", "",
                    String.format(GameApplication.application.getResources().getString(R.string.chat_talk_unforbbit), userLiveInRoom.getUserNickName())));
        }
    }


    private void appendBroadcastMsgs(List<String> msgs) {
        Resources resources = GameApplication.application.getResources();
        // An empty list or a disabled presenter adds nothing; otherwise each string becomes its
        // own type 1 entry.
        if (msgs.size() > 0 && enabled) {
            for (int i = 0; i < msgs.size(); i++) {
                InfoMsg info = new InfoMsg((byte) 1, 0, 0, resources.getString(R.string.chat_talk_to), "",
                        msgs.get(i));
                appendMsg(info);
                UtilLog.info("CHAT_BROADCAST", info.getApszContent());
            }
        }
    }

    private void handleForbid(Object[] result) {
        // result[0] is the success flag and result[1] the key into the room's user map; on failure
        // nothing is shown.
        if ((boolean) result[0]) {
            UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(result[1]);
            if (userLiveInRoom != null) {
                appendMsg(new InfoMsg((byte) -1, 0, 0, "", "",
                        String.format(GameApplication.application.getResources().getString(R.string.chat_talk_forbbit), userLiveInRoom.getUserNickName())));
                // The notice was only queued to the Handler, while this removal runs right away;
                // the notice has sender 0, so it survives removal of the user's messages.
                removeMsgsFrom(userLiveInRoom.getUserId());
            }
        }
    }

    private RecyclerView recyclerView;

    private MessageAdapter adapter;
    LinkedList<InfoMsg> msgList;


    /**
     * Example: a 141-character message fails the normal limit of 140, while a 21-character one
     * fails the float limit of 20; both limits are inclusive.
     */
    private boolean isLengthValid(String values, boolean isSpace) {
        if (!isSpace) {
            if (values.length() > maxTextLength) {
                return false;
            }
        } else {
            if (values.length() > maxFloatTextLength) {
                return false;
            }
        }
        return true;
    }

    private void handleKickOut(Object[] bodyResult) {
        String name = (String) bodyResult[0];
        name += GameApplication.application.getResources().getString(R.string.user_kick_out);
        appendMsg(new InfoMsg((byte) -2, 0, 0, "", "", name));
        // bodyResult[1] must be a boxed Long for this cast; bodyResult[0] is the name the suffix
        // text is appended to.
        removeMsgsFrom((long) bodyResult[1]);
    }

    private void initList() {
        recyclerView = (RecyclerView) rootview.findViewById(R.id.rcyv_main);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(rootview.getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // floatStyle false selects the main row layout in MessageAdapter.
        adapter = new MessageAdapter(rootview.getContext(), new TextSpanBuild.IUserNameClick() {
            @Override
            public void onUserNameClick(long uid, String nickName, int level) {

            }
        }, msgList, false);
        recyclerView.setAdapter(adapter);
    }

    private void initHandler() {
        // Created without an explicit Looper, so messages are handled on the thread that built the
        // presenter; all msgList additions happen here.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 1001:
                        InfoMsg info = (InfoMsg) msg.obj;
                        // Rechecks the room map at display time so the entry carries the member's
                        // current room record when present.
                        UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(info.getAi64From());
                        if (userLiveInRoom != null) {
                            info.setUserLiveInRoom(userLiveInRoom);
                        }
                        // Entries of chat type 16 are neither stored, reposted nor displayed here.
                        if (info.getByChatType() != 16) {
                            // Consecutive enter-room notices replace each other unless the previous sender is highlighted
                            if (msgList.size() > 0 && !TextUtils.isEmpty(info.getApszContent()) && msgList.getLast().isIfEnterRoom() && info.isIfEnterRoom()) {
                                if (!GuizuUtil.getInstance(rootview.getContext()).isRoomGuizu(msgList.getLast().getAi64From()) &&
                                        GuizuUtil.getInstance(rootview.getContext()).getRoomLiangDrawable(msgList.getLast().getAi64From()) == null) {
                                    msgList.removeLast();
                                    msgList.add(info);
                                    lastReplaced = true;
                                } else {
                                    msgList.add(info);
                                    lastReplaced = false;
                                }
                            } else {
                                msgList.add(info);
                                lastReplaced = false;
                            }
                            // Trimming runs after the add, so with 1000 entries stored a new one
                            // pushes out the oldest.
                            while (msgList.size() > maxMsgCount) {
                                msgList.removeFirst();
                            }
                            // The entry is reposted after it is stored, with its display fields
                            // and room record filled.
                            EventBus.getDefault().post(info);
                            // While suspended the list still changes but the view is neither
                            // refreshed nor scrolled.
                            if (!suspended) {
                                adapter.notifyDataSetChanged();
                                recyclerView.smoothScrollToPosition(msgList.size() - 1);
                            }
                        }
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private boolean suspended;
    private Handler handler;
    private boolean lastReplaced;

    private boolean isSendBlocked() {
        return false;
    }

    private boolean hasEnoughLevel() {
        UserLevelInfo userLevelInfo = AppKernelManager.localUser.getUserLevelInfo();
        // Missing level info counts as not enough. Example: incomebase 1 and consumebase 2 fail;
        // consumebase 3 passes.
        return userLevelInfo != null && (userLevelInfo.incomebase > 1 || userLevelInfo.consumebase >= 3);
    }

    private final int maxFloatTextLength = 20;

    public void register() {
        EventBus.getDefault().register(this);
        // Each callback ignores the success flag and casts result to the type that listener
        // delivers; appendMsg may then run on the callback's thread, with the list update moved
        // onto the Handler.
        LogicCenter.getInstance().getJniCallBackManager().putListener(257, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                InfoMsg infoMsg = (InfoMsg) result;
                appendMsg(infoMsg);
            }
        });
        // Installed through its own setter, yet unregister removes it with removeListener(249)
        // like the others.
        LogicCenter.getInstance().getJniCallBackManager().setListener249(new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                Object[] bodyResult = (Object[]) result;
                handleKickOut(bodyResult);
            }
        });
        LogicCenter.getInstance().getJniCallBackManager().putListener(375, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                Object[] resultArr = (Object[]) result;
                handleForbid(resultArr);
            }
        });
        LogicCenter.getInstance().getJniCallBackManager().putListener(377, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                Object[] resultArr = (Object[]) result;
                showUnforbidTip(resultArr[1]);
            }
        });
        LogicCenter.getInstance().getJniCallBackManager().putListener(274, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean success, Object result) {
                List<String> msgs = (List<String>) result;
                appendBroadcastMsgs(msgs);
            }
        });
    }

    public void unregister() {
        EventBus.getDefault().unregister(this);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(257);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(249);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(375);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(377);
        LogicCenter.getInstance().getJniCallBackManager().removeListener(274);
    }

    /**
     * Uses the iterator's remove so the list can be edited while walking it. The adapter is
     * refreshed even when nothing matched; this runs on the caller's thread, not the Handler's.
     */
    public void removeMsgsFrom(long logicId) {
        Iterator<InfoMsg> iterator = msgList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getAi64From() == logicId) {
                iterator.remove();
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void appendMsg(InfoMsg info) {
        UtilLog.info("AppendChatMsg", info.getApszContent());
        // A true result means every display field is already set, so the entry is queued now;
        // false hands the entry to an async profile and level load that queues it later.
        if (MsgConvert.fillDisplayInfo(rootview.getContext(), info)) {
            Message msg = handler.obtainMessage(1001);
            msg.what = 1001;
            msg.obj = info;
            handler.sendMessage(msg);
        } else {
            MsgConvert.fillSenderInfo(rootview.getContext(), info, handler);
        }
    }

    public void sendMsg(String msg, long roomId) {
        // Length is checked first, so an over-long message only shows a toast and sends nothing.
        if (!isLengthValid(msg, false)) {
            ZhiboUIUtils.showShortToast(context, context.getResources().getString(R.string.msg_length_limit));
        } else {
            // An empty string passes the length check, skips sending, and still reaches
            // cancelTimer below.
            if (msg.length() > 0) {
                // Either kernel check returning 0 shows a local filter notice and returns before
                // cancelTimer.
                if (AppKernelManager.kBaseKernel.isLegalWithinMem(msg) == 0 ||
                        AppKernelManager.kBaseKernel.isLegalWithinFile(msg) == 0) {
                    appendMsg(new InfoMsg((byte) -2, 0, 0, " ", "", context.getString(R.string.msg_guolv)));
                    return;
                }

                if (isSendBlocked()) {
                    return;
                }
                boolean isDiffuson = false;
                // Users below hasEnoughLevel whose text is a repeat, or who report emulator state
                // 1, get a local echo only; nothing goes over JNI.
                if (!hasEnoughLevel() && (MsgCheckUtil.getInstance().isRepeat(msg)
                        || SafeCheck.getInstance().getEmulatorState() == 1)) {
                    isDiffuson = true;
                }

                // The local echo uses the local user's id as sender, which fillDisplayInfo
                // resolves from the room map or from the local-user branch.
                InfoMsg info = new InfoMsg((byte) 0, AppKernelManager.localUser.getAiUserId(), 0, context.getString(R.string.chat_talk_to), "", msg);

                if (isDiffuson) {
                    appendMsg(info);
                    UserReport.cancelTimer();
                    return;
                }
                LogicCenter.getInstance().getJniAdapter().sendChatMessage((byte) 0, context.getResources().getString(R.string.chat_talk_to), roomId,
                        new String(""), msg);

                appendMsg(info);
            }
            UserReport.cancelTimer();
        }
    }

}
