/*
 * Fills an InfoMsg's display fields: nickname, photo, level, level icon and text color.
 * fillDisplayInfo works synchronously from the room's user map, the local user, or the sender-0
 * system case, and reports whether it managed. When it reports false, fillSenderInfo loads the
 * profile and then the level through UserSet callbacks and posts message 1001 to the caller's
 * Handler. This is the same message appendMsg posts on the synchronous path.
 */
package com.brirovio.sina.game.liveassistant.live.subpresenter.message;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brirovio.sina.game.liveassistant.R;
import com.brirovio.sina.libcommon.info.InfoMsg;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.utils.UtilUserLevel;
import com.brirovio.sina.libcommon.zhiboentity.UserInfo;

import java.lang.ref.WeakReference;

import norvitec.info.UserLiveInRoom;

public class MsgConvert {

    /**
     * The two loads are chained, with the level load starting only after the profile arrives. The
     * error callback does nothing, and any exception in onSuc is caught, so a failed lookup leaves
     * the entry unposted.
     */
    public static void fillSenderInfo(Context context, InfoMsg info, Handler handler) {

        // Held weakly so a pending load does not keep the Context alive.
        WeakReference<Context> weakContext = new WeakReference<Context>(context);
        UserSet.instatnce().loadUserInfo(context, info.getAi64From(), new UserSet.IUserlisnter() {
            @Override
            public void onStateError(String msg) {

            }

            @Override
            public void onSuc(UserInfo data) {
                try {
                    String tempName = data.data.nick_nm;
                    // photo_num is parsed from a string; a non-numeric value throws and drops the
                    // entry through the catch below.
                    short tempPhoto = Short.valueOf(data.data.photo_num);
                    if (weakContext.get() != null) {
                        UserSet.instatnce().loadUserLevel(weakContext.get(), info.getAi64From(), new UserSet.IUserLevellisnter() {
                                    @Override
                                    public void onSuc(UserLevelInfo data) {
                                        int tempLevel;
                                        tempLevel = data.consumelevle;
                                        int levelRes = UtilUserLevel.getNewUserLevelIcon(data.consumebase);
                                        int colorResId = UtilUserLevel.getLevelTextColor(data.consumebase);

                                        info.setStrNickName(tempName);
                                        info.setPhotoId(tempPhoto);
                                        info.setnLevelRes(levelRes);
                                        // Icon type 2 is set here, unlike 0 or 1 from
                                        // fillDisplayInfo; baseLevel is not reset, so it keeps the
                                        // default fillDisplayInfo already wrote.
                                        info.setLevelIconType(2);
                                        info.setLevel(tempLevel);
                                        Context ctx = weakContext.get();
                                        // Checked again because the level load is asynchronous; by
                                        // then the other fields are set, but the entry is not
                                        // posted.
                                        if (ctx == null) {
                                            return;
                                        }
                                        info.setnColor(ctx.getResources()
                                                .getColor(colorResId));
                                        // Chat type 16 is filled but never posted, matching the
                                        // Handler, which skips that type too.
                                        if (info.getByChatType() != 16) {
                                            Message msg = handler.obtainMessage(1001);
                                            msg.what = 1001;
                                            msg.obj = info;
                                            handler.sendMessage(msg);
                                        }
                                    }
                                },
                                false);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Starts from defaults and returns true only for a known sender. Example: an unknown sender id
     * 42 returns false, but the entry still gets nickname "42", level 0, base level 1 and the
     * level-1 color. An exception returns false.
     */
    public static boolean fillDisplayInfo(Context context, InfoMsg info) {
        boolean ret = false;
        try {
            int llevel = 0;
            int baseLevel = 1;
            String strNickName = info.getAi64From() + "";
            short photoNum = 0;
            int levelRes = 0;
            int levelType = 1;
            int colorResId = R.color.user_level_1_text;
            // Room members take priority over the local user, and the local-user branch is used
            // only when the sender is missing from the map.
            UserLiveInRoom userLiveInRoom = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(info.getAi64From());
            if (userLiveInRoom != null) {
                ret = true;
                // A sender whose id equals LogicCenter's room id gets anchor levels and icons with
                // level type 0; other members get user icons with type 1.
                if (info.getAi64From() ==
                        LogicCenter.getInstance().getRoomId()) {
                    levelType = 0;
                    baseLevel = userLiveInRoom.getAnchorBaseLevel();
                    llevel = userLiveInRoom.getAnchorLevel();
                    levelRes = UtilUserLevel.getAuthorChatIcon(baseLevel);
                    colorResId = UtilUserLevel.getLevelTextColor(baseLevel);
                } else {
                    baseLevel = userLiveInRoom.getUserBaseLevel();
                    llevel = userLiveInRoom.getUserLevel();
                    levelRes = UtilUserLevel.getUserChatIcon(baseLevel);
                    colorResId = UtilUserLevel.getLevelTextColor(baseLevel);
                }
                strNickName = userLiveInRoom.getUserNickName();
                photoNum = userLiveInRoom.getPhotoNum();

            } else {
                if (info.getAi64From() == AppKernelManager.localUser.getAiUserId()) {

                    UserLevelInfo userLevel = AppKernelManager.localUser.getUserLevelInfo();
                    strNickName = AppKernelManager.localUser.getApszNickName();
                    photoNum = (short) AppKernelManager.localUser.getAusPhotoNumber();
                    ret = true;
                    if (userLevel != null) {
                        llevel = userLevel.consumelevle;
                        baseLevel = userLevel.consumebase;
                    } else {
                        llevel = 0;
                    }
                    levelRes = UtilUserLevel.getUserChatIcon(baseLevel);
                    colorResId = UtilUserLevel.getLevelTextColor(baseLevel);
                }
            }
            // Runs after both branches, so sender 0 always gets the system nickname and photo 0
            // whatever was found above.
            if (info.getAi64From() == 0) {
                ret = true;
                strNickName = context.getString(R.string.msg_info_zhibo);
                photoNum = 0;
            }
            // Written even when ret is false, so the async path later overwrites these fields
            // except baseLevel.
            info.setStrNickName(strNickName);
            info.setPhotoId(photoNum);
            info.setBaseLevel(baseLevel);

            info.setnLevelRes(levelRes);
            info.setLevelIconType(levelType);
            info.setLevel(llevel);
            info.setnColor(context.getResources().getColor(colorResId));
        } catch (Exception e) {
            UtilLog.info("ZhiboChatView", e.toString());
            ret = false;
        }
        return ret;
    }


}
