/*
 * Gives a TextView a long-click handler that copies all or part of its text to the clipboard and
 * shows a toast.
 */
package cn.valratia.zhiboutil;

import android.app.Activity;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import com.pink.live.R;

// 提供剪贴板相关功能
public class ClipboardMgr {    // 为view绑定长按复制功能，split为控件文本和复制内容之间的分隔符
    /**
     * split is a regex passed to String.split. If it is empty, the whole text is copied. Otherwise
     * the second piece is copied, and only when the text splits into at least two. Example:
     * "ID:123" with ":" copies "123". The view must be a TextView.
     */
    public static void bindCopyOnLongClick(final Activity activity, View view, final String split) {
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String src = "" + ((TextView)v).getText();
                String[] contents = src.split(split);
                if (contents.length >= 2 || split.isEmpty()) {
                    ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    String dst = split.isEmpty() ? src : contents[1];
                    clipboard.setText(dst);
                    RedPacketUtil.showToast(activity.getString(R.string.copy_suc), activity);
                }
                // Returning false leaves the long click unconsumed for other handlers.
                return false;
            }
        });
    }
}
