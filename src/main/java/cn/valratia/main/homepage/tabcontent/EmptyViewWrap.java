/*
 * Builds the placeholder view shown when a tab list is empty, chosen by a one-letter tab type.
 * Views are inflated without a parent, so the caller attaches them.
 */
package cn.valratia.main.homepage.tabcontent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import cn.valratia.zhiboactivity.ZhiboWelcomeActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.SignInOut;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

public class EmptyViewWrap {

    /**
     * Signed-in users get the empty follow view. When the sign-in type is unset, a guest view is
     * used, whose button opens the welcome screen for result with request code 102; the context is
     * cast to Activity on click, so it must be one.
     */
    private static View createLoginView(final Context context) {
        View result;
        if (!SignInOut.getInstance().isSignTypeUnset()) {
            result = LayoutInflater.from(context).inflate(R.layout.empty_guanzhu_view, null);
        } else {
            result = LayoutInflater.from(context).inflate(R.layout.guanzhu_guest_view, null);
            result.findViewById(R.id.btn_guest_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity activity = (Activity) context;
                    ZhiboUIUtils.startActivityForResultWithAnim(activity, 102, new Intent(context, ZhiboWelcomeActivity.class), R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
        }
        return result;
    }

    /**
     * The type is compared case-insensitively: "B" gives the login view, "D" the game official
     * view, and "A", "C" or any other value the main empty view. A null or empty type returns
     * null.
     */
    public static View createEmptyView(final Context context, String type) {
        View result = null;

        if (TextUtils.isEmpty(type))
            return result;
        switch (type.toUpperCase()) {
            case "B":
                result = EmptyViewWrap.createLoginView(context);
                break;
            case "C":
            case "A":
            default:
                result = LayoutInflater.from(context).inflate(R.layout.empty_main_view, null);

                break;
            case "D":
                result = LayoutInflater.from(context).inflate(R.layout.empty_game_official_view, null);
                break;
        }
        return result;
    }
}
