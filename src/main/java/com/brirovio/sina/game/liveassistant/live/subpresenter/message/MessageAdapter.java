/*
 * Binds MainMsgPresnter's chat list to RecyclerView rows, each a single TextView whose styled text
 * TextSpanBuild builds from an InfoMsg. The adapter reads the owner's LinkedList directly, so
 * counts and positions follow the owner's edits, which must each be followed by a notify call;
 * floatStyle picks the row layout.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.message;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.utils.TextSpanBuild;

import java.util.LinkedList;

public class MessageAdapter extends RecyclerView.Adapter {
    private LinkedList<InfoMsg> msgs;
    private Context context;
    private boolean floatStyle;
    private TextSpanBuild.IUserNameClick userNameClick;

    public MessageAdapter(Context context, TextSpanBuild.IUserNameClick userNameClick, LinkedList<InfoMsg> msgs, boolean floatStyle) {
        // Stores the application context, so the adapter keeps no reference to the Context it was
        // given.
        this.context = context.getApplicationContext();
        this.userNameClick = userNameClick;
        this.msgs = msgs;
        this.floatStyle = floatStyle;
    }

    private void bindMsg(MyViewHoder myViewHoder, InfoMsg msg) {
        // The span and the name-click callback come from TextSpanBuild; this adapter adds no click
        // handling of its own.
        SpannableString span = TextSpanBuild.buildChatSpan(context, msg, userNameClick);
        TextSpanBuild.setChatText(context, myViewHoder.msgText, span);
    }


    @Override
    public int getItemCount() {
        return msgs.size();
    }

    public MyViewHoder inflateHolder(ViewGroup viewGroup, int viewType) {
        try {
            // floatStyle picks between the float and the main item layout. On an inflation
            // exception, the stack trace is printed and the exception rethrown.
            return new MyViewHoder(LayoutInflater.from(context).inflate(floatStyle ? R.layout.item_recyler_msg_float : R.layout.item_recyler_msg, viewGroup, false));
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyViewHoder) holder, position);
    }

    public void bindHolder(MyViewHoder holder, int postion) {
        // LinkedList.get walks from the nearer end, so each bind is linear in position, up to the
        // presenter's 1000-entry cap.
        InfoMsg info = msgs.get(postion);
        bindMsg(holder, info);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateHolder(viewGroup, viewType);
    }

    public static class MyViewHoder extends RecyclerView.ViewHolder {
        TextView msgText;

        public MyViewHoder(View itemView) {
            super(itemView);
            // Both row layouts must contain a view with id tv_mgs_main.
            msgText = (TextView) itemView.findViewById(R.id.tv_mgs_main);
        }
    }
}
