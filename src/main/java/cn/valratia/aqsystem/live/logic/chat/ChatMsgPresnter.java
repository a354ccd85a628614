/*
 * Runs the chat panel of the answer screen. bind creates the message list and its RecyclerView.
 * onMessage appends incoming chat packets and system notices. sendMessage checks length, filters
 * words and rate, and echoes the user's text locally before sending it through AQMainLogic. The
 * list is shared with ChatMessageAdapter, and every change goes through addMessage or clear so
 * that the adapter is notified. bind must come before onMessage, sendMessage and setVisibility,
 * which use the objects it creates; only clear checks for that.
 */
package cn.valratia.aqsystem.live.logic.chat;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.aqsystem.bean.AQMessage;
import cn.valratia.aqsystem.live.logic.ISubPresenter;
import cn.valratia.aqsystem.protecal.AQMainLogic;
import cn.valratia.aqsystem.protecal.pack.ChatMsg;
import cn.valratia.aqsystem.protecal.pack.SystemNotfyRS;

import com.pink.live.R;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.MsgCheckUtil;
import com.brirovio.sina.libcommon.utils.SafeCheck;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.util.LinkedList;

public class ChatMsgPresnter implements View.OnClickListener, ISubPresenter {


    private View view;

    LinkedList<ChatMsg> messages;

    private RecyclerView recyclerView;
    private ChatMessageAdapter adapter;

    private LinearLayoutManager layoutManager;
    private boolean inited;

    /**
     * Static, so it is shared by every instance and grows across screens: 3000, then 5000, then
     * 7000 ms as checkFlood raises it.
     */
    static int chatLimitMs = 3000;
    /**
     * 140 is the limit for normal messages and 20 for the short kind, as chosen in isLengthValid.
     */
    private final int maxLength = 140;
    private final int maxShortLength = 20;
    private final int maxCount = 3;

    /**
     * The counter and time window live in the MsgCheckUtil singleton. Each attempt within 1500 ms
     * of the previous one, blocked ones included, adds one, and at 3 sends are blocked. For
     * example, starting from count 0, sends at 0, 1000, 2000 and 2500 ms give counts 0, 1, 2 and
     * 3, so the fourth is blocked. An unblocked send after a pause of 1500 ms or more starts the
     * count again at 0. While blocked, a send after a pause longer than chatLimitMs resets the
     * count to 0 but is still blocked itself.
     */
    private boolean checkFlood() {
        boolean needInterceptor = false;
        long currentTime = System.currentTimeMillis();
        long period = currentTime - MsgCheckUtil.getInstance().getTimeWindow();
        int currentCount = MsgCheckUtil.getInstance().getMaxCount();

        if (period < 1500) {
            MsgCheckUtil.getInstance().setMaxCount(++currentCount);
        } else if (currentCount < 3) {
            currentCount = 0;
            MsgCheckUtil.getInstance().setMaxCount(currentCount);
        }

        if (currentCount >= 3) {
            ZhiboUIUtils.showShortToast(MyApplication.application, view.getContext().getString(R.string.msg_maxcount_limit));

            if (period > chatLimitMs) {
                if (!SignInOut.getInstance().isPhoneLogin() && isVip()) {
                    // Only a blocked user who counts as VIP and did not log in by phone raises the
                    // shared pause threshold, by 2000 ms per reset.
                    chatLimitMs += 2000;
                }
                MsgCheckUtil.getInstance().setMaxCount(0);
            }
            // The window is also moved while blocked, so rapid retries keep the period short and
            // stay blocked.
            MsgCheckUtil.getInstance().setTimeWindow(currentTime);
            needInterceptor = true;
        } else {
            MsgCheckUtil.getInstance().setTimeWindow(currentTime);
        }
        return needInterceptor;
    }
    /**
     * For example, incomebase 2 counts as VIP, as does consumebase 3. incomebase 1 with
     * consumebase 2 does not, and missing level info never does.
     */
    private boolean isVip() {
        boolean isVip = false;

            UserLevelInfo userLevelInfo = AppKernelManager.localUser.getUserLevelInfo();
            if (null != userLevelInfo) {
                if (userLevelInfo.incomebase > 1 ||
                        userLevelInfo.consumebase >= 3) {
                    isVip = true;
                }
            }
        return isVip;
    }


    @Override
    public void clear() {
        // Before bind, messages is null and this does nothing.
        if(messages !=null){
            messages.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }


    /**
     * Each call replaces the list with a new empty one and builds a new adapter over that same
     * list.
     */
    public void bind(View view){
        this.view = view;

        messages  = new LinkedList<>();
        initRecycler();
        inited = true;
    }







    private void initRecycler(){

        recyclerView =(RecyclerView)view.findViewById(R.id.rlv_aq_chat_content);

        layoutManager = new LinearLayoutManager(view.getContext());
        // Rows stay anchored to the bottom, so the newest message sits above the input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);

        // The nickname click listener is empty, so tapping a name has no effect here.
        adapter = new ChatMessageAdapter(view.getContext(), new TextSpanBuild.IUserNameClick() {
              @Override
              public void onUserNameClick(long uid, String nickName, int type) {
              }
          }, messages, false);

        recyclerView.setAdapter(adapter);


    }

    /**
     * The old size is the new item's index; with 5 messages, item 5 is inserted and the list
     * scrolls to position 5.
     */
    public void addMessage(ChatMsg msg){
        int count = messages.size();
        messages.add(msg);
        adapter.notifyItemInserted(count);
        recyclerView.scrollToPosition(adapter.getItemCount() - 1);

    }

    /**
     * A ChatMsg is shown and reported as handled. A system notice is wrapped as a CHAT_HINT with
     * an empty nickname, so it renders as ":" followed by the text, and it returns false. Any
     * other type returns false.
     */
    public boolean onMessage(AQMessage message) {

        ChatMsg chatMsg;
        if (message.getnType() == ChatMsg.MSG)
        {
            chatMsg = (ChatMsg) message.parse();
            addMessage(chatMsg);
        }
        else  if(message.getnType() == SystemNotfyRS.MSG){
            SystemNotfyRS   systemnotfy = message.parse();
            chatMsg = new ChatMsg(0,0,0,"",ChatMsg.CHAT_HINT,systemnotfy.getContent()) ;
            addMessage(chatMsg);
            return false;
        }
        else
            return false;

        return true;
    }


    /**
     * Checks run in order: length, word filter, flood, then repeat/emulator. Empty text passes the
     * length check and returns true with no effect. A filtered message shows a local hint and
     * returns false. A message that passes the flood check is always shown locally and returns
     * true, even when it is not sent.
     */
    public boolean sendMessage(String msg,long reserver) {
        if (!isLengthValid(msg, false)) {
            ZhiboUIUtils.showShortToast(view.getContext().getApplicationContext(),
                    view.getContext().getResources().getString(R.string.msg_length_limit));
            return false;
        }
        if (msg.length() > 0) {
            // A result of 0 from either the memory check or the file check rejects the message.
            if (AppKernelManager.kBaseKernel.isLegalWithinMem(msg) == 0 ||
                    AppKernelManager.kBaseKernel.isLegalWithinFile(msg) == 0) {
                ChatMsg chatMsgItem = new ChatMsg(
                        AppKernelManager.localUser.getAiUserId(),
                        0, AppKernelManager.localUser.getAusPhotoNumber(),
                        AppKernelManager.localUser.getApszNickName(),
                        ChatMsg.CHAT_HINT,
                        view.getContext().getString(R.string.msg_guolv));
                addMessage(chatMsgItem);
                return false;
            }
            boolean firewall = false;
            if (checkFlood() ) {
                return false;
            }
            // VIP users skip both the repeat check and the emulator check.
            if (!isVip() && (MsgCheckUtil.getInstance().isRepeat(msg) || SafeCheck.getInstance().getEmulatorState() == 1 )) {
                firewall = true;
            }

            ChatMsg chatMsg = new ChatMsg(
                    AppKernelManager.localUser.getAiUserId(), 0,
                    AppKernelManager.localUser.getAusPhotoNumber(),
                    AppKernelManager.localUser.getApszNickName(),
                    ChatMsg.CHAT_NORMAL,
                    msg);

            addMessage(chatMsg);

            // 重复消息或模拟器环境下只在本地显示，不发送
            if (!firewall) {
                //发送文本
                AQMainLogic.getInstance().send(chatMsg);

            }
        }
        return true;
    }


    /**
     * 判断消息长度是否合法
     */
    private boolean isLengthValid(String msg, boolean isDm) {
        if (!isDm) {
            if (msg.length() > maxLength) {
                return false;
            }
        } else {
            if (msg.length() > maxShortLength) {
                return false;
            }
        }
        return true;
    }
    @Override
    public void onClick(View v) {

    }
    public void release(){

    }

}
