/*
 * Picks rank badges, backgrounds and manager icons for a user, working either from a list of
 * identity entries or from the per-room record the local user keeps under a room id. A single
 * application-scoped instance holds the Context used to load resources and a shared map,
 * identityMap, which hasIdentity rebuilds on every call with the highest-level entry for types 9,
 * 61 and 62. List-based drawable methods call hasIdentity, then getIdentityEndTime (which rebuilds
 * the map again), and only then read slot 9, so that read sees the entry chosen from the same
 * list. Rank levels are steps of ten from 10 to 70, each mapped to one of seven numbered
 * resources, and any other value yields null. Static helpers derive a level or a bit set straight
 * from an InfoLocalUser without touching the instance.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.brirovio.sina.libcommon.R;
import com.brirovio.sina.libcommon.info.IdentityInfo;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.info.ManageInfo;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.HashMap;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class GuizuUtil {
    /**
     * Application context set by getInstance, so the singleton holds no Activity; it is used only
     * to reach Resources.
     */
    private Context context;
    /**
     * Scratch map keyed by identity type. Its values hold only right after a hasIdentity call for
     * the list in question, since every such call resets keys 9, 61 and 62 to null before
     * refilling them.
     */
    private HashMap<Integer, IdentityInfo> identityMap = new HashMap<>();
    /**
     * Created by getInstance and returned on later calls.
     */
    private static GuizuUtil instance = null;

    private GuizuUtil(Context context){
        this.context = context;
    }
    /**
     * Returns the level of the first entry in the user's identity list that reports isGuizu. This
     * is the first in list order, not the highest such level. Returns 0 when the list is null or
     * holds no such entry; localUser itself must not be null.
     */
    public static int getGuizuLevel(InfoLocalUser localUser) {
        List<IdentityInfo> identityInfoList = localUser.getIdentity();
        if (identityInfoList != null) {
            for (IdentityInfo identityInfo : identityInfoList) {
                if (identityInfo.isGuizu()) {
                    return identityInfo.getMiLevel();
                }
            }
        }
        return 0;
    }

    /**
     * Builds a bit set by OR-ing the position flag of every identity entry and every manage entry,
     * so flags from both lists merge and duplicates collapse; e.g. flags 0b0010 and 0b1000 give
     * 0b1010. miLiangPosition is passed to each ManageInfo unchanged, and with both lists null or
     * empty the result is 0.
     */
    public static long getIdentityPosition(InfoLocalUser localUser, long miLiangPosition) {
        long identityPosition = 0;
        List<IdentityInfo> identityInfoList = localUser.getIdentity();
        List<ManageInfo> manageInfoList = localUser.getManage();
        if(identityInfoList != null){
            for (IdentityInfo identityInfo :identityInfoList) {
                identityPosition = identityInfo.getTypePostion() | identityPosition;
            }
        }
        if(manageInfoList != null){

            for (ManageInfo manageInfo :manageInfoList
                    ) {
                identityPosition = manageInfo.getIdentiyPostion(miLiangPosition) | identityPosition;
            }
        }
        return identityPosition;
    }

    /**
     * The context passed on the first call fixes the instance, and contexts given later are
     * ignored. Its application context is stored, not the argument itself.
     */
    public static GuizuUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (GuizuUtil.class) {
                    instance = new GuizuUtil(context.getApplicationContext());
            }
        }
        return instance;
    }

    /**
     * Maps an exact rank level to the large top badge, e.g. 30 to the b3 resource. Levels outside
     * 10, 20, ..., 70, such as 0 or 35, leave the drawable null.
     */
    public Drawable getBigTopDrawable(int guizuLevel){
        Drawable currentDrawable = null;
        switch (guizuLevel){
            case 70:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b7_top);
                break;
            case 60:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b6_top);
                break;
            case 50:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b5_top);
                break;
            case 40:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b4_top);
                break;
            case 30:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b3_top);
                break;
            case 20:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b2_top);
                break;
            case 10:
                currentDrawable = context.getResources().getDrawable(R.mipmap.icon_big_b1_top);
                break;
        }
        return currentDrawable;
    }

    /**
     * Looks up the local user's record for roomId in the room's live-user map. A missing record or
     * level 0 returns null; otherwise the level picks one of seven vc badges. localUser and its
     * room info must already exist, since the chain dereferences them without checks.
     */
    public Drawable getRoomGuiDrawable(long roomId) {
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        int guiZuLevel = liveInRoom.getGuiZuLevel();
        if (guiZuLevel == 0) {
            return null;
        }
        if (guiZuLevel == 70) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc7);
        }
        if (guiZuLevel == 60) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc6);
        }
        if (guiZuLevel == 50) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc5);
        }
        if (guiZuLevel == 40) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc4);
        }
        if (guiZuLevel == 30) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc3);
        }
        if (guiZuLevel == 20) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc2);
        }
        if (guiZuLevel == 10) {
            return context.getResources().getDrawable(R.mipmap.icon_gui_vc1);
        }
        return null;
    }

    /**
     * Returns the small rank badge for the best type-9 entry in the list. It returns null when the
     * list is null or empty, has no type-9 entry, or when that entry's level is not an exact step
     * of ten between 10 and 70.
     */
    public Drawable getGuiDrawable(List<IdentityInfo> identity) {
        if (identity == null || identity.size() == 0) {
            return null;
        }
        if (hasIdentity(identity, 9)) {
            // getIdentityEndTime returns -1 only when the type is absent, 0 for an entry whose
            // mvType is 1, and the entry's etime otherwise. An entry therefore passes this check
            // unless its etime is negative.
            if (getIdentityEndTime(identity, 9) >=0) {

                // Reads the slot that the hasIdentity call inside getIdentityEndTime just refilled
                // from this same list; it is non-null because hasIdentity returned true above.
                IdentityInfo info = identityMap.get(9);

                if(info.getMiLevel() == 70){
                    return context.getResources().getDrawable(R.mipmap.icon_gui7);
                }

                if(info.getMiLevel() == 60){
                    return context.getResources().getDrawable(R.mipmap.icon_gui6);
                }

                if(info.getMiLevel() == 50){
                    return context.getResources().getDrawable(R.mipmap.icon_gui5);
                }

                if(info.getMiLevel() == 40){
                    return context.getResources().getDrawable(R.mipmap.icon_gui4);
                }

                if(info.getMiLevel() == 30){
                    return context.getResources().getDrawable(R.mipmap.icon_gui3);
                }

                if(info.getMiLevel() == 20){
                    return context.getResources().getDrawable(R.mipmap.icon_gui2);
                }

                if(info.getMiLevel() == 10){
                    return context.getResources().getDrawable(R.mipmap.icon_gui1);
                }

                // Level 0 ends in null, just as an unmatched level does by falling through to the
                // final return.
                if(info.getMiLevel() == 0){
                    return null;
                }
            }
        }

        return null;
    }
    /**
     * Rebuilds identityMap from the given list and reports whether the requested type has an
     * entry. Only types 9, 61 and 62 are tracked, so any other identity value returns false, and
     * entries of other types are skipped.
     */
    public boolean hasIdentity(List<IdentityInfo> identityInfos, int identity) {
        // Clearing these slots first keeps results from a previous list out of this one, including
        // when the list below turns out empty.
        identityMap.put(9, null);
        identityMap.put(61, null);
        identityMap.put(62, null);

        if(identityInfos == null || identityInfos.size() == 0){
            return false;
        }else{
            // Keep the highest-level entry for each tracked identity type
            for (IdentityInfo identityInfo : identityInfos) {

                switch (identityInfo.getMiType()){

                    case 9:
                        IdentityInfo guiInfo = identityMap.get(9);
                        if(guiInfo == null){
                            identityMap.put(9,identityInfo);
                        }else{
                            // Strict comparison keeps the earlier entry on a tie; e.g. levels 30,
                            // 50, 50 leave the first level-50 entry in the slot.
                            if(identityInfo.getMiLevel() > guiInfo.getMiLevel() ){
                                identityMap.put(9,identityInfo);
                            }
                        }
                        break;

                    case 61:
                        IdentityInfo liangInfo = identityMap.get(61);
                        if(liangInfo == null){
                            identityMap.put(61,identityInfo);
                        }else{
                            if(identityInfo.getMiLevel() > liangInfo.getMiLevel() ){
                                identityMap.put(61,identityInfo);
                            }
                        }
                        break;

                    case 62:
                        IdentityInfo shouInfo = identityMap.get(62);
                        if(shouInfo == null){
                            identityMap.put(62,identityInfo);
                        }else{
                            if(identityInfo.getMiLevel() > shouInfo.getMiLevel() ){
                                identityMap.put(62,identityInfo);
                            }
                        }
                        break;
                }
            }

            // For type 9 with entries at levels 20 and 60, the slot holds the level-60 entry and
            // this returns true.
            return identityMap.get(identity) == null ? false :true;
        }
    }


    /**
     * Yields 0 for a null or empty list, -1 when the type is absent, and otherwise the value
     * chosen below. Calling it refills identityMap as a side effect, which callers rely on when
     * they read the slot afterwards.
     */
    public long getIdentityEndTime(List<IdentityInfo> identityInfos, int identity) {
        if(identityInfos == null || identityInfos.size() == 0) {
            return 0;
        }else if(hasIdentity(identityInfos,identity)){
            // mvType 1 yields 0, otherwise the identity's end time
            IdentityInfo identityInfo = identityMap.get(identity);
            if(identityInfo.getMvType() == 1){
                 return 0;
            }else{
                return identityInfo.etime;
            }
        }
           // The negative result separates an absent type from the 0 used for empty input and for
           // mvType 1; callers test for >= 0.
           return -1;
    }

    /**
     * Same room lookup as getRoomGuiDrawable, but each level maps to the small top badge. Level 0,
     * unknown levels and a missing room record return null.
     */
    public Drawable getRoomTopDrawable(long roomId) {
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        int guiZuLevel = liveInRoom.getGuiZuLevel();
        if (guiZuLevel == 0) {
            return null;
        }
        if (guiZuLevel == 70) {
            return context.getResources().getDrawable(R.mipmap.icon_b7_top);
        }
        if (guiZuLevel == 60) {
            return context.getResources().getDrawable(R.mipmap.icon_b6_top);
        }
        if (guiZuLevel == 50) {
            return context.getResources().getDrawable(R.mipmap.icon_b5_top);
        }
        if (guiZuLevel == 40) {
            return context.getResources().getDrawable(R.mipmap.icon_b4_top);
        }
        if (guiZuLevel == 30) {
            return context.getResources().getDrawable(R.mipmap.icon_b3_top);
        }
        if (guiZuLevel == 20) {
            return context.getResources().getDrawable(R.mipmap.icon_b2_top);
        }
        if (guiZuLevel == 10) {
            return context.getResources().getDrawable(R.mipmap.icon_b1_top);
        }
        return null;
    }


    /**
     * Uses the same selection as getGuiDrawable but returns the vc badge set, so a given type-9
     * entry yields matching icons from both methods.
     */
    public Drawable getGuiVcDrawable(List<IdentityInfo> identity) {
        if (identity == null || identity.size() == 0) {
            return null;
        }
        if (hasIdentity(identity, 9)) {
            if (getIdentityEndTime(identity, 9) >=0) {

                IdentityInfo info = identityMap.get(9);

                if(info.getMiLevel() == 70){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc7);
                }

                if(info.getMiLevel() == 60){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc6);
                }

                if(info.getMiLevel() == 50){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc5);
                }

                if(info.getMiLevel() == 40){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc4);
                }

                if(info.getMiLevel() == 30){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc3);
                }

                if(info.getMiLevel() == 20){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc2);
                }

                if(info.getMiLevel() == 10){
                    return context.getResources().getDrawable(R.mipmap.icon_gui_vc1);
                }

                if(info.getMiLevel() == 0){
                    return null;
                }
            }
        }

        return null;
    }


    /**
     * Room-record counterpart of getBigTopDrawable: it returns the large top badge for the stored
     * level, or null.
     */
    public Drawable getRoomBigTopDrawable(long roomId) {
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        int guiZuLevel = liveInRoom.getGuiZuLevel();
        if (guiZuLevel == 0) {
            return null;
        }
        if (guiZuLevel == 70) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b7_top);
        }
        if (guiZuLevel == 60) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b6_top);
        }
        if (guiZuLevel == 50) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b5_top);
        }
        if (guiZuLevel == 40) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b4_top);
        }
        if (guiZuLevel == 30) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b3_top);
        }
        if (guiZuLevel == 20) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b2_top);
        }
        if (guiZuLevel == 10) {
            return context.getResources().getDrawable(R.mipmap.icon_big_b1_top);
        }
        return null;
    }

    /**
     * Chooses the danmu background from the drawable folder for the best type-9 entry, with the
     * same null cases as getGuiDrawable.
     */
    public Drawable getDanmuBgDrawable(List<IdentityInfo> identity) {
        if (identity == null || identity.size() == 0) {
            return null;
        }
        if (hasIdentity(identity, 9)) {
            if (getIdentityEndTime(identity, 9) >=0) {

                IdentityInfo info = identityMap.get(9);

                if(info.getMiLevel() == 70){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg7);
                }

                if(info.getMiLevel() == 60){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg6);
                }

                if(info.getMiLevel() == 50){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg5);
                }

                if(info.getMiLevel() == 40){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg4);
                }

                if(info.getMiLevel() == 30){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg3);
                }

                if(info.getMiLevel() == 20){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg2);
                }

                if(info.getMiLevel() == 10){
                	return context.getResources().getDrawable(R.drawable.danmu_room_bg1);
                }

                if(info.getMiLevel() == 0){
                    return null;
                }
            }
        }

        return null;
    }


    /**
     * Returns the gzjc background for the room record's level, with the same null cases as the
     * other room lookups.
     */
    public Drawable getRoomGzjcDrawable(long roomId) {
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        int guiZuLevel = liveInRoom.getGuiZuLevel();
        if (guiZuLevel == 0) {
            return null;
        }
        if (guiZuLevel == 70) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg7);
        }
        if (guiZuLevel == 60) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg6);
        }
        if (guiZuLevel == 50) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg5);
        }
        if (guiZuLevel == 40) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg4);
        }
        if (guiZuLevel == 30) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg3);
        }
        if (guiZuLevel == 20) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg2);
        }
        if (guiZuLevel == 10) {
            return context.getResources().getDrawable(R.mipmap.gzjc_bg1);
        }
        return null;
    }

    /**
     * Picks the oval background for the best type-9 entry; its seven resources follow the same
     * level steps as the badges.
     */
    public Drawable getOvalBgDrawable(List<IdentityInfo> identity) {
        if (identity == null || identity.size() == 0) {
            return null;
        }
        if (hasIdentity(identity, 9)) {
            if (getIdentityEndTime(identity, 9) >=0) {

                IdentityInfo info = identityMap.get(9);

                if(info.getMiLevel() == 70){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white7);
                }

                if(info.getMiLevel() == 60){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white6);
                }

                if(info.getMiLevel() == 50){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white5);
                }

                if(info.getMiLevel() == 40){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white4);
                }

                if(info.getMiLevel() == 30){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white3);
                }

                if(info.getMiLevel() == 20){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white2);
                }

                if(info.getMiLevel() == 10){
                	return context.getResources().getDrawable(R.drawable.bg_oval_white1);
                }

                if(info.getMiLevel() == 0){
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * The room record's flags decide between the two liang icons, and null is returned when
     * neither is set.
     */
    public Drawable getRoomLiangDrawable(long roomId){
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }

        // Checked first, so a record with both flags set gets the standard icon rather than the
        // experience one.
        if (liveInRoom.isLiangHao()) {
            return context.getResources().getDrawable(R.mipmap.icon_liang);
        }
        if (liveInRoom.isExperiLiangHao()) {
            return context.getResources().getDrawable(R.mipmap.icon_liang_experi);
        }
        return null;
    }

    /**
     * List-based counterpart of getRoomTopDrawable, using the level of the best type-9 entry.
     */
    public Drawable getGuiTopDrawable(List<IdentityInfo> identity) {
        if (identity == null || identity.size() == 0) {
            return null;
        }
        if (hasIdentity(identity, 9)) {
            if (getIdentityEndTime(identity, 9) >=0) {

                IdentityInfo info = identityMap.get(9);

                if(info.getMiLevel() == 70){
                    return context.getResources().getDrawable(R.mipmap.icon_b7_top);
                }

                if(info.getMiLevel() == 60){
                    return context.getResources().getDrawable(R.mipmap.icon_b6_top);
                }

                if(info.getMiLevel() == 50){
                    return context.getResources().getDrawable(R.mipmap.icon_b5_top);
                }

                if(info.getMiLevel() == 40){
                    return context.getResources().getDrawable(R.mipmap.icon_b4_top);
                }

                if(info.getMiLevel() == 30){
                    return context.getResources().getDrawable(R.mipmap.icon_b3_top);
                }

                if(info.getMiLevel() == 20){
                    return context.getResources().getDrawable(R.mipmap.icon_b2_top);
                }

                if(info.getMiLevel() == 10){
                    return context.getResources().getDrawable(R.mipmap.icon_b1_top);
                }

                if(info.getMiLevel() == 0){
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Unlike the other list methods this skips the explicit empty check. An empty list still
     * returns null because hasIdentity reports false for it.
     */
    public Drawable getBigTopDrawableByList(List<IdentityInfo> identity) {
        Drawable currentDrawable = null;
        if(identity == null){
            return currentDrawable;
        }

            if (hasIdentity(identity, 9)) {
                if (getIdentityEndTime(identity, 9) >= 0) {

                    IdentityInfo info = identityMap.get(9);

                    if (info.getMiLevel() == 70) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b7_top);
                    }

                    if (info.getMiLevel() == 60) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b6_top);
                    }

                    if (info.getMiLevel() == 50) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b5_top);
                    }

                    if (info.getMiLevel() == 40) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b4_top);
                    }

                    if (info.getMiLevel() == 30) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b3_top);
                    }

                    if (info.getMiLevel() == 20) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b2_top);
                    }

                    if (info.getMiLevel() == 10) {
                        return context.getResources().getDrawable(R.mipmap.icon_big_b1_top);
                    }

                    if (info.getMiLevel() == 0) {
                        return null;
                    }
                }
            }
        return currentDrawable;
    }

    /**
     * Returns false when the room has no record for the local user; otherwise the record's own
     * isGuiZu flag decides.
     */
    public boolean isRoomGuizu(long roomId){
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return false;
        }
        return liveInRoom.isGuiZu();
    }

    /**
     * Returns the shou icon only when the room record's isXiaoShou flag is set.
     */
    public Drawable getRoomSalesDrawable(long roomId){
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        if(liveInRoom.isXiaoShou()){
            return  context.getResources().getDrawable(R.mipmap.icon_shou);
        }
        return null;
    }

    /**
     * Scans in list order and returns at the first entry of type 61 or 63, so whichever comes
     * earlier decides; e.g. [63, 61] yields the experience icon. Unlike hasIdentity, it ignores
     * levels and end times and does not touch identityMap.
     */
    public Drawable getLiangDrawable(List<IdentityInfo> identity) {
        if (identity == null) {
            return null;
        }
            for (IdentityInfo info : identity) {
                if (info.getMiType() == 61) {
                    return context.getResources().getDrawable(R.mipmap.icon_liang);
                } else if (info.getMiType() == 63) {
                    return context.getResources().getDrawable(R.mipmap.icon_liang_experi);
                }
            }
        return null;
    }

    /**
     * Only manage levels 80, 220, 230 and 240 have icons. Any other level, such as 90 or 160,
     * leaves logo at 0 and returns null.
     */
    public Drawable getRoomManageDrawable(long roomId){
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return null;
        }
        int logo = 0;
        switch (liveInRoom.getMiManageLevel()){
            case 80:
                logo = R.mipmap.icon_kong;
                break;

            case 220:
                logo = R.mipmap.icon_xun;
                break;

            case 230:
                logo = R.mipmap.icon_guan;
                break;

            case 240:
                logo = R.mipmap.icon_chaoji;
                break;
        }
        // A valid resource id is never 0, so 0 serves as the marker for no icon.
        if(logo == 0){
            return null;
        }
        return  context.getResources().getDrawable(logo);
    }

    /**
     * Returns the shou icon if any entry has type 62, regardless of its level or end time.
     */
    public Drawable getShouDrawable(List<IdentityInfo> identity) {
        if (identity == null) {
            return null;
        }
            for (IdentityInfo info : identity) {
                if (info.getMiType() == 62) {
                    return context.getResources().getDrawable(R.mipmap.icon_shou);
                }
            }
        return null;
    }

    /**
     * Returns a resource id, or 0 for none, based on the highest manage level in the list. Only
     * that maximum is mapped: levels 80 and 230 give the guan icon, but levels 80 and 90 give 0,
     * because 90 has no icon even though 80 does.
     */
    public int getManageIconRes(List<ManageInfo> manageInfoList){
        int logo = 0;
        int maxLvel = 0;

        if(manageInfoList == null){
            return logo;
        }

        for (ManageInfo info : manageInfoList){

            if(info.getMiLevel() > maxLvel){
                maxLvel = info.getMiLevel();
            }
        }

        // A maximum of 0 (an empty list, or no level above 0) matches no case, so 0 is returned.
        switch (maxLvel){
            case 80:
                logo = R.mipmap.icon_kong;
                break;

            case 220:
                logo = R.mipmap.icon_xun;
                break;

            case 230:
                logo = R.mipmap.icon_guan;
                break;

            case 240:
                logo = R.mipmap.icon_chaoji;
                break;
        }


        return  logo;
    }

    /**
     * Passes the room record's manage level through only when it is one of eight recognised
     * values. Any other level, e.g. 100, returns 0, as does a missing record.
     */
    public int getRoomManageLevel(long roomId){
        UserLiveInRoom liveInRoom = AppKernelManager.localUser
                .getInfoRoom().getUserLiveMap().get(roomId);
        if (liveInRoom == null) {
            return 0;
        }
        switch (liveInRoom.getMiManageLevel()){

            case 80:
                return 80;

            case 90:
                return 90;

            case 130:
                return 130;

            case 220:
                return 220;

            case 160:
                return 160;

            case 170:
                return 170;

            case 230:
                return 230;

            case 240:
                return 240;

            default:
                return 0;

        }
    }
}
