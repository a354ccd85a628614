/*
 * Builds and handles the management menu that a room user opens for another user, or for
 * themselves, in a live room. prepareMenu records both management levels and the target id, looks
 * the target up in the local user's room map, and refills the shared CustomizedMenuDialog.
 * showMenu displays it, and each tap comes back through onMenuItemClick, which sends the action id
 * to a message dialog, a utility dialog, a kick dialog, a self-visibility switch or a JNI
 * manageUser call. prepareMenu has to run before showMenu, because the click handling reads the
 * target id and level it stores.
 */
package cn.valratia.zhiboui;

import android.content.Context;
import android.widget.FrameLayout;

import com.pink.live.R;
import com.brirovio.sina.libcommon.logic.LogicCenter;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import norvitec.info.UserLiveInRoom;

public class UserManagerWrap implements CustomizedMenuDialog.MenuClickListener
{
    private Context context;
    private CustomizedMenuDialog menuDialog;
    private CustomizedMSGDialog msgDialog;
    private List<Integer> menuItemIds;
    private FrameLayout clickTarget;
    private UserLiveInRoom targetUser;
    private boolean targetForbidden;
    private int myManageLevel;
    private long targetUserId;
    private int targetManageLevel;
    private SuperUtilDialog superUtilDialog;

    // Menu entries are indexes into actionIds / labelResIds
    private static final Integer[] selfMenuItems = new Integer[]
            {1, 3, 5};
    private static final Integer[] limitedMenuItems = new Integer[]
            {1, 3};
    private static final Integer[] standardMenuItems = new Integer[]
            {3, 5};
    /**
     * Indexes 1/2 and 3/4 are the two states of one entry each; the lists name only the first, and
     * prepareMenu moves to the second when the target's level or forbidden state calls for it.
     */
    private static final Integer[] fullMenuItems = new Integer[]
            {1, 3, 5, 6, 7};
    private static final Integer[] emptyMenuItems = new Integer[0];

    /**
     * These are parallel arrays: position i gives both the action id sent on click and the label
     * shown, so index 3 pairs action 12 with userpop_forbid. Both arrays must keep the same length
     * and order.
     */
    private static final int actionIds[];
    private static final int labelResIds[];

    static
    {
        actionIds = new int[] {0, 10, 11, 12, 13, 36, 50, 29};
        labelResIds = new int[] {0, R.string.lbl_renming, R.string.admin_unrenming, R.string.userpop_forbid,
                R.string.userpop_unforbid, R.string.lbl_tiren, R.string.admin_sendmsg, R.string.admin_forbit_ip};
    }

    public UserManagerWrap(Context context, FrameLayout clickTarget)
    {
        this.clickTarget = clickTarget;
        this.context = context;
        this.menuDialog = new CustomizedMenuDialog(context, this);
        this.msgDialog = new CustomizedMSGDialog(context);
    }

    /**
     * The base list comes from the caller level stored by prepareMenu. MANAGER_XUNGUAN, and any
     * level the switch does not list, give an empty list, so no per-user entries are added.
     */
    public List<Integer> buildMenuItems(Context context)
    {
        List<Integer> menuItems = new ArrayList<Integer>();
        switch (myManageLevel)
        {
            case UserLiveInRoom.MANAGER_GUANFANG:
                menuItems.addAll(Arrays.asList(limitedMenuItems));
                break;
            case UserLiveInRoom.MANAGER_FANGJIANGUANLI:
                menuItems.addAll(Arrays.asList(standardMenuItems));
                break;
            case UserLiveInRoom.MANAGER_CHAOGUAN:
                menuItems.addAll(Arrays.asList(fullMenuItems));
                break;
            case UserLiveInRoom.MANAGER_XUNGUAN:
                menuItems.addAll(Arrays.asList(emptyMenuItems));
                break;
        }
        return menuItems;
    }

    /**
     * Clears the menu and fills it again for one target. showId is compared with the local user id
     * to tell whether the caller owns the show, and with targetUserId to tell whether the target
     * owns it.
     */
    public void prepareMenu(Context context, int myManageLevel, int targetManageLevel, long targetUserId, long showId)
    {
        this.myManageLevel = myManageLevel;
        this.targetUserId = targetUserId;
        targetUser = AppKernelManager.localUser.getInfoRoom().getUserLiveMap().get(targetUserId);
        // A target that is missing from the room map counts as not forbidden, so the forbid entry
        // is offered rather than the unforbid one.
        targetForbidden = targetUser != null && (targetUser.isForbit() == true);
        this.targetManageLevel = targetManageLevel;
        menuDialog.clearItems();
        //如果是自己
        if (targetUserId == AppKernelManager.localUser.getAiUserId())
        {
            // a user the room has not listed yet counts as shown, as a new entry does
            boolean shown = targetUser == null || targetUser.isShow();
            // Action 1001 is offered while the user is shown and 1000 while hidden.
            // onMenuItemClick turns 1000 into setSelfVisible(true), so the entry always switches
            // to the opposite state.
            int toggleVisibilityAction = shown
                    ? 1001 : 1000;
            int toggleVisibilityLabel = shown
                    ? R.string.admin_hideself : R.string.admin_showself;
            if(myManageLevel != UserLiveInRoom.MANAGER_XUNGUAN)
            {
                menuDialog.addItem(
                        toggleVisibilityAction,
                        context.getResources().getString(toggleVisibilityLabel));
            }
            if (myManageLevel == UserLiveInRoom.MANAGER_CHAOGUAN
                    || myManageLevel == UserLiveInRoom.MANAGER_GUANFANG
                    || myManageLevel == UserLiveInRoom.MANAGER_XUNGUAN)
            {
                menuDialog.addItem(999,
                        context.getResources().getString(R.string.super_util));
            }
        }
        else
        {
            if (AppKernelManager.localUser.getAiUserId() == showId)
            {
                menuItemIds = new ArrayList<Integer>();
                menuItemIds.addAll(Arrays.asList(selfMenuItems));
            } else
            {
                menuItemIds = buildMenuItems(context);
            }
            for (int i = 0; i < menuItemIds.size(); i++)
            {
                int menuIndex = menuItemIds.get(i).intValue();
                // Index 1 becomes 2 when the target already has MANAGER_FANGJIANGUANLI. It is
                // dropped for the three other listed levels, or when the target id equals the room
                // id. Example: a MANAGER_CHAOGUAN caller and an ordinary, unforbidden target give
                // indexes 1,3,5,6,7, which map to actions 10,12,36,50,29; a forbidden target turns
                // 12 into 13.
                if (menuIndex == 1)
                {
                    menuIndex = (targetManageLevel == UserLiveInRoom.MANAGER_FANGJIANGUANLI) ? (menuIndex + 1) : menuIndex;
                    if (targetManageLevel == UserLiveInRoom.MANAGER_GUANFANG
                            || targetManageLevel == UserLiveInRoom.MANAGER_XUNGUAN
                            || targetManageLevel == UserLiveInRoom.MANAGER_CHAOGUAN ||
                            targetUserId == LogicCenter.getInstance().getRoomId())
                        continue;
                } else if (menuIndex == 3)
                {
                    menuIndex = (targetForbidden == true) ? (menuIndex + 1) : menuIndex;
                }
                menuDialog.addItem(actionIds[menuIndex], context.getResources().getString(labelResIds[menuIndex]));
            }

            // The utility entry (999) is appended only when the target owns the show and the
            // caller holds one of the three listed levels.
            if (this.targetUserId == showId &&
                    (myManageLevel == UserLiveInRoom.MANAGER_CHAOGUAN
                            || myManageLevel == UserLiveInRoom.MANAGER_GUANFANG
                            || myManageLevel == UserLiveInRoom.MANAGER_XUNGUAN))
            {
                menuDialog.addItem(999,
                        context.getResources().getString(R.string.super_util));
            }
        }
    }

    public void showMenu()
    {
        menuDialog.show();
    }

    @Override
    public void onCancel()
    {
        menuDialog.dismiss();
    }

    /**
     * Action 999 leaves the menu open and reuses one SuperUtilDialog, created on first use.
     * Actions 10 to 13 and 29 fall through to manageUser, cast to a byte.
     */
    @Override
    public void onMenuItemClick(int actionId, String actionLabel)
    {
        if (actionId == 50)
        {
            menuDialog.dismiss();
            msgDialog.showForUser(targetUserId);
        } else if (actionId == 999)
        {
            if (superUtilDialog == null)
            {
                superUtilDialog = new SuperUtilDialog(context, R.style.MyDialog2);
            }
            superUtilDialog.show();
            superUtilDialog.loadSuperUtil(LogicCenter.getInstance().getRoomId(), true);
        } else if (actionId == 36 || actionId == 15)
        {
            // Passes whether the target is MANAGER_CHAOGUAN, then dismisses the menu and fires a
            // click on the FrameLayout given to the constructor.
            new TiRenDialog(context, targetUserId, targetManageLevel == UserLiveInRoom.MANAGER_CHAOGUAN, actionId).show();
            menuDialog.dismiss();
            clickTarget.performClick();
        } else if (actionId >= 1000)
        {
            LogicCenter.getInstance().getJniAdapter().setSelfVisible(actionId == 1000 ? true : false);
            menuDialog.dismiss();
        } else
        {
            LogicCenter.getInstance().getJniAdapter().manageUser(targetUserId, (byte) actionId, 0, "");
            menuDialog.dismiss();
        }
    }
}
