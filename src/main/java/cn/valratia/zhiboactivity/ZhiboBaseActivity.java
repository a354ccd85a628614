package cn.valratia.zhiboactivity;

import cn.valratia.activity.custom.FragmentActivityEx;

/**
 * Base of the two room screens, LookRoomActivity and PlayRoomActivity: a support
 * FragmentActivity that registers with ActivityManagerEx (through FragmentActivityEx), so
 * ActivityManagerEx.findActivity("cn.valratia.zhiboactivity.LookRoomActivity") and finishAll
 * reach the rooms. The subclasses use nothing else from it.
 */
public class ZhiboBaseActivity extends FragmentActivityEx {
}
