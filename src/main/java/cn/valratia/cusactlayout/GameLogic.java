/*
 * Tracks the players seated in a game of up to six seats and keeps a "count/6" label and the
 * CusActLayout list in step with it. Native callbacks registered in start deliver user lists,
 * joins and chat; lists and joins merge into users, where entries with uid 0 are empty-seat
 * placeholders that countUsers skips. onGameState and hide toggle the game's root layout and the
 * fishOpen flag. start (or bindActivity) must run before callbacks, chat or showLookFloat, because
 * they read activityRef.
 */
package cn.valratia.cusactlayout;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valratia.activity.custom.MyListView;
import cn.valratia.game.BoradMsg;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.game.CrsGameState;
import com.brirovio.sina.libcommon.crs.game.CrsUserChat;
import com.brirovio.sina.libcommon.crs.game.CrsUserInfo;
import com.brirovio.sina.libcommon.crs.game.CrsUserList;
import com.brirovio.sina.libcommon.logic.JNICallBackManager;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.utils.UtilSwitch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GameLogic {

    /**
     * Seats in arrival order; uid 0 marks a placeholder, and one uid is kept at most once because
     * joins and lists remove the old entry first.
     */
    private List<CrsUserInfo> users;

    private RelativeLayout tipLayout;
    private ImageView icon;
    private RelativeLayout rootLayout;

    /**
     * Null until start or bindActivity; weak so this object does not keep the activity alive.
     */
    private WeakReference<Activity> activityRef;
    private WeakReference<CusActLayout> cusActLayoutRef;
    public boolean fishOpen = false;

    public GameLogic(RelativeLayout rootLayout, ImageView icon, RelativeLayout tipLayout, MyListView listView,CusActLayout actLayout) {
        this.rootLayout = rootLayout;
        this.icon = icon;
        this.tipLayout = tipLayout;
        this.users = new ArrayList<>();
        cusActLayoutRef = new WeakReference<>(actLayout);
    }

    private void onUserChat(CrsUserChat user)
    {
        // Chat is only forwarded from a LookRoomActivity; in any other activity the message is
        // dropped.
        if(this.activityRef.get() instanceof LookRoomActivity && this.activityRef.get() != null) {
            LookRoomActivity activity = (LookRoomActivity) this.activityRef.get();
            BoradMsg boradMsg = new BoradMsg();
            // The three 0xFF arguments come ahead of the chat text and the sender's uid.
            BoradMsg.SubMsg subMsg = new BoradMsg.SubMsg(0xFF, 0xFF, 0xFF, user.getContent(), user.getUid());
            boradMsg.addMsg(subMsg);
            activity.getGameManager().sendChatMsg(activity,boradMsg.toJson());
        }
    }

    private void onUserJoin(CrsUserInfo user)
    {
        // The placeholder is removed before appending so the new user lands ahead of it. Example:
        // 2 users plus placeholder (3 entries) → remove placeholder (2) → add (3) → under 6, so a
        // placeholder is appended (4 entries), and the label reads "3/6".
        removeUserByUid(0);
        // Drops an earlier entry for the same uid so a repeated join does not take two seats.
        removeUserByUid(user.getUid());
        users.add(user);
        // With 5 users already seated, the join brings the list to 6 and no placeholder is added.
        if(this.users.size() < 6 ){
            this.users.add(new CrsUserInfo());
        }
        refreshUserCount();
    }


    private void onUserList(CrsUserList list)
    {

        try{
            // An empty or missing list returns before the layout is shown or the seats touched.
            if(null == list.getUlist() || list.getUlist().size() <= 0 )
            {
                return;
            }
            rootLayout.setVisibility(View.VISIBLE);
            fishOpen = true;
            // If the weak reference has been cleared, get() returns null and the outer catch logs
            // the exception.
            cusActLayoutRef.get().refreshVisibility();
            // Only one placeholder is removed here, then every incoming uid is removed so the list
            // replaces rather than duplicates those users.
            removeUserByUid(0);
            for (CrsUserInfo info : list.getUlist()) {
                removeUserByUid(info.getUid());
            }
            users.addAll(list.getUlist());
            // The check uses the total after merging, so a placeholder is added only while a seat
            // is free.
            if(this.users.size() < 6)
            {
                this.users.add(new CrsUserInfo());
            }
            refreshUserCount();
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }


    /**
     * Removes only the first entry with this uid; with no match nothing changes and the label is
     * not refreshed.
     */
    private void removeUserByUid(long uid) {

        try{
            int index = -1;
            for(int i = 0 ; i < this.users.size(); i ++)
            {
                if(this.users.get(i).getUid() == uid) {
                    index = i;
                    break;
                }
            }

            if(index == -1)
            {
                return ;
            }

            this.users.remove(index);
            refreshUserCount();
        }catch (Exception ex)
        {

        }
    }

    /**
     * Counts only real users, so placeholders never show in the "n/6" label.
     */
    private int countUsers(){
        int userCount = 0 ;
        for(int i = 0 ; i < users.size(); i ++)
        {
            if(users.get(i).getUid() != 0L)
            {
                userCount ++;
            }
        }
        return userCount;
    }
    private void refreshUserCount() {

        try{
            int userCount = countUsers();
            TextView tv_buyu_num = (TextView) rootLayout.findViewById(R.id.tv_buyu_num);
            tv_buyu_num.setText(userCount + "/6");
            // The whole list, placeholders included, is passed on, so the placeholder rows take
            // space in the layout. Exceptions here, such as a cleared weak reference, are caught
            // and ignored.
            cusActLayoutRef.get().setRelaAndListHeight(users,1);

        }catch(Exception ex) {
        }

    }


    /**
     * Each listener casts the event to its own message type, so each key must deliver only that
     * type.
     */
    private void registerCallbacks()
    {
        // 用户列表
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsUserList.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object _crsEvent) {
                onUserList((CrsUserList)_crsEvent);
            }
        });

        // 用户进入
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsUserInfo.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object _crsEvent) {
                onUserJoin((CrsUserInfo)_crsEvent);
            }
        });

        // 用户聊天
        LogicCenter.getInstance().getJniCallBackManager().putListener(CrsUserChat.CRS_MSG, new JNICallBackManager.IJNIListner() {
            @Override
            public void onCallback(boolean bResult, Object _crsEvent) {
                onUserChat((CrsUserChat)_crsEvent);
            }
        });


    }

    public void removeUser(long uid)
    {
        removeUserByUid(uid);
    }

    public void start(Activity activity)
    {
        if(UtilSwitch.getInstance().isFishEnterShow())
        {
            try {
                // Set before the listeners are registered, so a chat callback finds the activity.
                activityRef = new WeakReference<Activity>(activity);
                registerCallbacks();
                // Every call to start adds one more placeholder, even if one is already there.
                addPlaceholderUser();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public void onGameState(CrsGameState gameState)
    {
        if(!UtilSwitch.getInstance().isFishEnterShow())
        {
            return;
        }

        if(gameState == null)
        {
            return;
        }

        // Opening shows the layout but does not touch users; closing goes through hide, which
        // leaves users as they are.
        if(gameState.isOpenFish())
        {
            rootLayout.setVisibility(View.VISIBLE);
            cusActLayoutRef.get().refreshVisibility();
            rootLayout.requestLayout();
            fishOpen = true;
        }else {
            hide();
        }
    }

    /** Anchor room: only keeps the activity; nothing is registered there. */
    public void bindActivity(Activity activity)
    {
        activityRef = new WeakReference<Activity>(activity);
    }

    /** Viewer room: same as start. */
    public void init(Activity activity)
    {
        start(activity);
    }

    /**
     * The local user left the game screen (the game was hidden): drops the user's seat, so the
     * count shows the others only.
     */
    public void setUserId(long uid)
    {
        removeUserByUid(uid);
    }

    public boolean isFishOpen()
    {
        return fishOpen;
    }

    /**
     * 添加一个占位符头像列表
     */
    public void addPlaceholderUser() {
        // A default CrsUserInfo serves as the empty seat; countUsers treats its uid as 0.
        CrsUserInfo info = new CrsUserInfo();
        users.add(info);
        refreshUserCount();
    }

    /**
     * Only hides the layout; the seat list and registered listeners stay, so a later open shows
     * the same users.
     */
    public void hide() {
        try {
            rootLayout.setVisibility(View.GONE);
            fishOpen = false;
        }catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void showLookFloat()
    {
        // Does nothing unless start or bindActivity has set a LookRoomActivity; if neither ran,
        // activityRef is null.
        if(this.activityRef.get() instanceof LookRoomActivity)
        {
            LookRoomActivity activity = (LookRoomActivity)this.activityRef.get();
            activity.getLookFloat().showPage(2);
        }
    }
}
