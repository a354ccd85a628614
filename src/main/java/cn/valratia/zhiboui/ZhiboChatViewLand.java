package cn.valratia.zhiboui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The chat list of the landscape room. It behaves like the portrait one (lines, red-packet rows,
 * the grab dialog); it is its own type so the red-packet listeners can tell the two apart.
 */
public class ZhiboChatViewLand extends ZhiboChatView {

    public ZhiboChatViewLand(Activity context, Context con, View listview, View tipView, String roomId) {
        super(context, con, listview, tipView, roomId);
    }
}
