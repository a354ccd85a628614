package com.brirovio.sina.libcommon.sroom;

import com.brirovio.sina.libcommon.callback.RoomMsgCallback;

/**
 * Common part of the room process singletons (BaseProcess, ValueAddedProcess, OBaseProcess,
 * MediaProcess, Media). The kernel calls a RoomMsgCallback method on a process; the process
 * forwards it unchanged to {@link #_roomMsgCallback} (RoomInBin, set in its constructor).
 * Calls that arrive while no callback is set are dropped; the int-returning stream callbacks
 * then return -1.
 */
public abstract class RoomProcess implements RoomMsgCallback {

    /** Receiver of the room callbacks; RoomInBin sets itself here. */
    public volatile RoomMsgCallback _roomMsgCallback;

    @Override
    public void onBroadCast(long ai64SendUserId, String aszMessage) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onBroadCast(ai64SendUserId, aszMessage);
        }
    }

    @Override
    public void onChatMessage(byte cChannel, long ai64InitiatorUserID, long ai64DestUserID, String aszInitiatorNickname, String aszMessage, String aszMsgFilter) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onChatMessage(cChannel, ai64InitiatorUserID, ai64DestUserID, aszInitiatorNickname, aszMessage, aszMsgFilter);
        }
    }

    @Override
    public void onSendLikeNotify(long ui64UserID) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onSendLikeNotify(ui64UserID);
        }
    }

    @Override
    public void onGiveMic(long ai64InitiatorUserID, long ai64MicID) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onGiveMic(ai64InitiatorUserID, ai64MicID);
        }
    }

    @Override
    public void onFlower(long ai64UserID, long ai64DestUserID, int count) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onFlower(ai64UserID, ai64DestUserID, count);
        }
    }

    @Override
    public void onConnetAborted() {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onConnetAborted();
        }
    }

    @Override
    public void onAVSChanged(int oldIndex, int newIndex, Object[] values) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onAVSChanged(oldIndex, newIndex, values);
        }
    }

    @Override
    public void onMicOrderList(long[] ai64UserID, int nCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onMicOrderList(ai64UserID, nCount);
        }
    }

    @Override
    public void onMicTimeChanged(long ai64StartTime, byte achOrientation, byte cSpeakerSecim) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onMicTimeChanged(ai64StartTime, achOrientation, cSpeakerSecim);
        }
    }

    @Override
    public void onApplyMicRs(byte cResult) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onApplyMicRs(cResult);
        }
    }

    @Override
    public void onApplyWatchVipRS(long ai64UserID, long ai64WatchUserID, byte abyAllowOrNot, byte abyTime) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onApplyWatchVipRS(ai64UserID, ai64WatchUserID, abyAllowOrNot, abyTime);
        }
    }

    @Override
    public void onStoreRoom(long ai64UserID, int dwStoreID, byte abySecurityID, String aszFileURI) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onStoreRoom(ai64UserID, dwStoreID, abySecurityID, aszFileURI);
        }
    }

    @Override
    public void onGiftNotifyEx(long ui64UserID, long ui64ToUserID, int dwItemID, String aszItemName, int dwItemQuantity, int dwItemPrice, int dwVirtualType, int dwLevel, int dwRemainGold, String aszUserNickname, String aszToUserNickname, byte cAudioType, String aszComingFrom) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onGiftNotifyEx(ui64UserID, ui64ToUserID, dwItemID, aszItemName, dwItemQuantity, dwItemPrice, dwVirtualType, dwLevel, dwRemainGold, aszUserNickname, aszToUserNickname, cAudioType, aszComingFrom);
        }
    }

    @Override
    public void onGiftNotifyJson(long ui64UserID, long ui64ToUserID, int dwItemID, String aszItemName, int dwItemQuantity, int dwItemPrice, int dwVirtualType, int dwLevel, int dwRemainGold, String aszUserNickname, String aszToUserNickname, byte cAudioType, String aszComingFrom, int goodsCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onGiftNotifyJson(ui64UserID, ui64ToUserID, dwItemID, aszItemName, dwItemQuantity, dwItemPrice, dwVirtualType, dwLevel, dwRemainGold, aszUserNickname, aszToUserNickname, cAudioType, aszComingFrom, goodsCount);
        }
    }

    @Override
    public void onBigGiftNotifyEx(Object lstInfo) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onBigGiftNotifyEx(lstInfo);
        }
    }

    @Override
    public void onLoudSpeakerNotify_2011(Object info) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLoudSpeakerNotify_2011(info);
        }
    }

    @Override
    public void onSpeakerList(Object[] values, int wCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onSpeakerList(values, wCount);
        }
    }

    @Override
    public void onBeginSpeak(byte abyFlag) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onBeginSpeak(abyFlag);
        }
    }

    @Override
    public void onUserDataExList(Object[] values, short wCount, byte cIndex) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserDataExList(values, wCount, cIndex);
        }
    }

    @Override
    public void onUserListEx(Object[] values, short wCount, byte byIndex) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserListEx(values, wCount, byIndex);
        }
    }

    @Override
    public void onUserLeave(long ai64UserID, byte enLeaveReason, String aszNick) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserLeave(ai64UserID, enLeaveReason, aszNick);
        }
    }

    @Override
    public void onUserGeneralInfo(long ui64UserID, int dwInfoLen) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserGeneralInfo(ui64UserID, dwInfoLen);
        }
    }

    @Override
    public void onUserHermitStateChanged(long ai64UserID, boolean bHermit) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserHermitStateChanged(ai64UserID, bHermit);
        }
    }

    @Override
    public void onUserBeOperatedNotify(long ui64InitiatorID, long ui64DestUserID, byte cBeOperatedFlag, String aszReason) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onUserBeOperatedNotify(ui64InitiatorID, ui64DestUserID, cBeOperatedFlag, aszReason);
        }
    }

    @Override
    public void onSendGiftResult(byte cResult, long userID, int nItemType, String aszCryptItemInfo, int dwRemainGold) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onSendGiftResult(cResult, userID, nItemType, aszCryptItemInfo, dwRemainGold);
        }
    }

    @Override
    public void onManageUserResult(long ui64UserID, byte cOperateFlag, byte cResult, String aszReason) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onManageUserResult(ui64UserID, cOperateFlag, cResult, aszReason);
        }
    }

    @Override
    public void onBalanceNotify(long ai64Value) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onBalanceNotify(ai64Value);
        }
    }

    @Override
    public void onAwardPropInfo(int times, long ai64UserID, String userName, int m_nType, int multiple, int goodsId, Object[] extra) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onAwardPropInfo(times, ai64UserID, userName, m_nType, multiple, goodsId, extra);
        }
    }

    @Override
    public void onAwardPropNotifyJson(long ai64UserID, String aszUserName, long ai64RoomID, String aszGoodsName, int goodsId, String sceneImg, int valueSum, String aszSenderNickName, String aszUserIcon, int vipLevel) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onAwardPropNotifyJson(ai64UserID, aszUserName, ai64RoomID, aszGoodsName, goodsId, sceneImg, valueSum, aszSenderNickName, aszUserIcon, vipLevel);
        }
    }

    @Override
    public void onMicList(Object[] values, int wCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onMicList(values, wCount);
        }
    }

    @Override
    public void onChangeUserLeaveState(long ui64UserID, int dwKickOverTime) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onChangeUserLeaveState(ui64UserID, dwKickOverTime);
        }
    }

    @Override
    public void onAwardPropNotify(int times, long ai64UserID, String aszUserName, int dwMultiple, int dwGoodsID, int dwQuantity, Object[] extra) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onAwardPropNotify(times, ai64UserID, aszUserName, dwMultiple, dwGoodsID, dwQuantity, extra);
        }
    }

    @Override
    public int audio_data_cb(short appIndex, byte[] buf, int length) {
        RoomMsgCallback cb = _roomMsgCallback;
        return cb != null ? cb.audio_data_cb(appIndex, buf, length) : -1;
    }

    @Override
    public int video_data_cb(short appIndex, Object buf, int length, int bKeyFrame, int type) {
        RoomMsgCallback cb = _roomMsgCallback;
        return cb != null ? cb.video_data_cb(appIndex, buf, length, bKeyFrame, type) : -1;
    }

    @Override
    public int message_cb(short fType, short status, byte[] value, int datalen) {
        RoomMsgCallback cb = _roomMsgCallback;
        return cb != null ? cb.message_cb(fType, status, value, datalen) : -1;
    }

    @Override
    public void onLiveShowGetVideoPushURL(String strPushUrl, byte flag) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowGetVideoPushURL(strPushUrl, flag);
        }
    }

    @Override
    public void onLiveShowGetVideoPullURL(String strPullUrl, byte flag) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowGetVideoPullURL(strPullUrl, flag);
        }
    }

    @Override
    public void onLiveShowGetVideoPullURLList(Object[] values, int nCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowGetVideoPullURLList(values, nCount);
        }
    }

    @Override
    public void onMicListJson(Object[] values, int wCount, int cPos, int mwMicSplitType, int size) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onMicListJson(values, wCount, cPos, mwMicSplitType, size);
        }
    }

    @Override
    public void onFireWorksNotifyEx(long ui64CelebrityID, String celebrityName, int eType, int dwQuantity, long ui64UserID, String userName) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onFireWorksNotifyEx(ui64CelebrityID, celebrityName, eType, dwQuantity, ui64UserID, userName);
        }
    }

    @Override
    public void onBroadCastNewID(int id, String message, int type) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onBroadCastNewID(id, message, type);
        }
    }

    @Override
    public void onGetLiveShowData(String a, String m, String r, String f, int t) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onGetLiveShowData(a, m, r, f, t);
        }
    }

    @Override
    public void onRoomStateChangedNotify(long ai64UserID, int wStateADD, boolean bClear) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onRoomStateChangedNotify(ai64UserID, wStateADD, bClear);
        }
    }

    @Override
    public void onLiveShowCommonMsgJson(int msgType, Object data) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowCommonMsgJson(msgType, data);
        }
    }

    @Override
    public void OnLiveShowOwnerLogin(long ui64UserID, int result, int code, Object data) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.OnLiveShowOwnerLogin(ui64UserID, result, code, data);
        }
    }

    @Override
    public void onLiveShowLevelExpChangeNotify(short enRoleType, long i64UserID, String nickname, int userBaseLevel, int userLevel, long dwCurrentExp, short flag) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowLevelExpChangeNotify(enRoleType, i64UserID, nickname, userBaseLevel, userLevel, dwCurrentExp, flag);
        }
    }

    @Override
    public void onViewerApplyWatchRQ(long ai64UserID, long ai64DestUserID) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onViewerApplyWatchRQ(ai64UserID, ai64DestUserID);
        }
    }

    @Override
    public void onLiveShowIntimacyNotify(long intimacy) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowIntimacyNotify(intimacy);
        }
    }

    @Override
    public void onLiveShowUserEnter(Object info) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowUserEnter(info);
        }
    }

    @Override
    public void onLiveShowMoneyChangeNotify(String money) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowMoneyChangeNotify(money);
        }
    }

    @Override
    public void onLiveShowUserList(Object[] values, int wCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowUserList(values, wCount);
        }
    }

    @Override
    public void onLiveShowRoomBroadcast(Object[] values, int nCount) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowRoomBroadcast(values, nCount);
        }
    }

    @Override
    public void onLiveShowBigGiftNotify(Object info) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowBigGiftNotify(info);
        }
    }

    @Override
    public void onLiveShowSuperChatMessage(Object info) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onLiveShowSuperChatMessage(info);
        }
    }

    @Override
    public void onSellerNotify(long ui64UserID, boolean b) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onSellerNotify(ui64UserID, b);
        }
    }

    @Override
    public void onVipCancleWatching(long ai64UserID, long ai64WatchUserID) {
        RoomMsgCallback cb = _roomMsgCallback;
        if (cb != null) {
            cb.onVipCancleWatching(ai64UserID, ai64WatchUserID);
        }
    }
}
