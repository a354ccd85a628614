/*
 * Renders a LinkedList of ChatMsg into a RecyclerView, with one TextView row per message showing
 * "nickname:" followed by the content. The caller owns the list and sends the notify calls after
 * each change; the adapter only reads the list by position. The content part is colored by chat
 * type, and the nickname part is a clickable span that reports the sender's uid to the listener.
 * floatStyle chooses between two row layouts.
 */
package cn.valratia.aqsystem.live.logic.chat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valratia.aqsystem.protecal.pack.ChatMsg;

import com.pink.live.R;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;

import java.util.LinkedList;

public class ChatMessageAdapter extends RecyclerView.Adapter {

    private Context context;
    private LinkedList<ChatMsg> messages;
    private TextSpanBuild.IUserNameClick userNameClick;
    private boolean floatStyle;

    public ChatMessageAdapter(Context context, TextSpanBuild.IUserNameClick userNameClick, LinkedList<ChatMsg> messages, boolean floatStyle) {
        // Keeps only the application context, so the adapter holds no reference to the passed
        // Activity.
        this.context = context.getApplicationContext();
        this.userNameClick = userNameClick;
        this.messages = messages;
        this.floatStyle = floatStyle;
    }

    private void bindMessage(MyViewHoder holder, ChatMsg message) {
        SpannableString msg = buildMessageText(context, message, userNameClick);
        TextSpanBuild.setChatText(context, holder.text, msg);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
    /**
     * Builds the row text. For nickname "Amy" and message "hi", the text is "Amy:hi"; the color
     * span covers 4..6 and the click span covers 0..4. CHAT_HINT takes its own color resource, and
     * every other type is white.
     */
    public SpannableString buildMessageText(final Context context, final ChatMsg chatMessage, final TextSpanBuild.IUserNameClick clickListener) {

        int color = 0;
        switch (chatMessage.getChat_type()) {
            case ChatMsg.CHAT_NORMAL:
                color = context.getResources().getColor(R.color.white);
                break;
            case ChatMsg.CHAT_HINT:
                color = context.getResources().getColor(R.color.talk_zise_zhiboxiaoxi);
                break;
            default:
                color = context.getResources().getColor(R.color.white);
                break;
        }
        String name = chatMessage.getNick_name() + ":";
        String content = chatMessage.getChat_msg();
        String chatMsgShow = new StringBuilder()
                .append(name)
                .append(content)
                .toString();

        SpannableString spanNickname = new SpannableString(chatMsgShow);
        //内容的颜色
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        int contentStart = name.length() ;
        int contentEnd = name.length()  + content.length();
        // With EXCLUSIVE_INCLUSIVE, text inserted at the end of the content takes the color, but
        // text inserted at its start does not.
        spanNickname.setSpan(foregroundColorSpan, contentStart, contentEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        final long uid = chatMessage.getSrc_uid();
        //点击一般昵称
        TextSpanBuild.Clickable clickable = new TextSpanBuild.Clickable(context, new View.OnClickListener() {
            @Override
            public void onClick(View widget) {
                if (clickListener != null) {
                    // The name passed here includes the trailing colon, and the type is always 0.
                    clickListener.onUserNameClick(uid, name, 0);
                }
            }
        }, (byte) 84);
        spanNickname.setSpan(clickable, 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanNickname;
    }





    /**
     * An inflate failure is printed and rethrown.
     */
    public MyViewHoder createHolder(ViewGroup parent, int viewType) {
        MyViewHoder holder = null;
        View view = null;
        try {
            // attachToRoot is false because the RecyclerView attaches rows itself.
            view = LayoutInflater.from(context).inflate(floatStyle ? R.layout.item_recyler_msg_float : R.layout.item_recyler_msg, parent, false);
            holder = new MyViewHoder(view);
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder( (MyViewHoder)holder, position);
    }

    public void bindHolder( MyViewHoder holder, int position) {

        ChatMsg msg = messages.get(position);
        bindMessage(holder,msg);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public static class MyViewHoder extends RecyclerView.ViewHolder{

        TextView text;

        public MyViewHoder(View itemView) {
            super(itemView);

            // Both row layouts must contain tv_mgs_main, or text is null and binding fails.
            text = (TextView) itemView.findViewById(R.id.tv_mgs_main);

        }
    }

}
