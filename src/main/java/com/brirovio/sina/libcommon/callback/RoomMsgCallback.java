/*
 * Declares the room message callbacks that an implementer must supply, covering chat, gifts, mic
 * order, user lists, balances and live-show events. The interface keeps no state and fixes no call
 * order. Payloads arrive as primitives, Strings, or untyped Object and Object[] values whose
 * element types are not declared here.
 */
package com.brirovio.sina.libcommon.callback;

public interface RoomMsgCallback {
    void onBroadCast(long uid, String msg);
    void onChatMessage(byte cateGory, long sender_uid, long receiver_uid, String nickname, String control, String content);

    void onSendLikeNotify(long userid);

    void onGiveMic(long age, long uid);
    void onFlower(long sender_uid, long receiver_uid, int count);

    void onConnetAborted();
    void onAVSChanged(int type, int count, Object[] list);

    /**
     * arr and count come as separate arguments, the same pattern used by onMicList,
     * onLiveShowUserList and onLiveShowRoomBroadcast.
     */
    void onMicOrderList(long[] arr, int count);
    void onMicTimeChanged(long uid, byte type, byte state);

    void onApplyMicRs(byte rs);
    void onApplyWatchVipRS(long uid, long target_uid, byte result, byte flag);

    void onStoreRoom(long roomid, int create, byte storecmd, String owner);

    void onGiftNotifyEx(long sender_uid, long receiver_uid, int gift_id, String gift_name, int count,
                        int price, int virtual_type, int level, int recv_count, String sender_nickname, String receiver_nickname,
                        byte packet_flag, String res_url);
    /**
     * Takes the same parameters as onGiftNotifyEx in the same order, with card_id added at the
     * end.
     */
    void onGiftNotifyJson(long sender_uid, long receiver_uid, int gift_id, String gift_name, int count,
                        int price, int virtual_type, int level, int recv_count, String sender_nickname, String receiver_nickname,
                        byte packet_flag, String res_url, int card_id);
    /**
     * Here the gift arrives as one untyped Object, unlike the flat parameter list of
     * onGiftNotifyEx.
     */
    void onBigGiftNotifyEx(Object gift);

    void onLoudSpeakerNotify_2011(Object obj);

    void onSpeakerList(Object[] arr, int flags);
    void onBeginSpeak(byte flags);
    /**
     * Has the same parameter shape as onUserListEx: an untyped array, a short num and a byte of
     * flags.
     */
    void onUserDataExList(Object[] arr, short num, byte flags);
    void onUserListEx(Object[] arr, short num, byte flags);
    void onUserLeave(long uid, byte leave_reason, String name);
    void onUserGeneralInfo(long age, int flag);

    void onUserHermitStateChanged(long uid, boolean flag);

    void onUserBeOperatedNotify(long operator_uid, long target_uid, byte operation, String reason);
    void onSendGiftResult(byte code, long id, int item_type, String msg, int balance);
    void onManageUserResult(long uid, byte operation, byte result, String msg);

    void onBalanceNotify(long coinbalance);
    void onAwardPropInfo(int err, long serialno, String jsoninfo, int propid, int propcount, int balance, Object[] prize);
    void onAwardPropNotifyJson(long uid, String nickname, long rid, String roomName, int propid, String amount,
                               int propnum, String propname, String propicon, int multi_click);
    void onMicList(Object[] arr, int count);
    void onChangeUserLeaveState(long uid,int kick_over_time);
    /**
     * Its signature matches onAwardPropInfo parameter for parameter.
     */
    void onAwardPropNotify(int err, long serialno, String jsoninfo, int propid, int propcount, int balance, Object[] prize);

    /**
     * The three stream callbacks are the only members here that return a value. Each returns an
     * int and takes a short stream_id.
     */
    int audio_data_cb(short stream_id, byte[] stream_data,int stream_len);
    /**
     * Unlike the other two stream callbacks, this payload is an untyped Object and comes with a
     * width and a height.
     */
    int video_data_cb(short stream_id, Object stream_data,int stream_len, int data_width, int data_height);
    int message_cb(short stream_id, short msg_type, byte[] data, int data_len);

    /**
     * The push and pull URL callbacks each carry a byte player_action next to the URL. The list
     * variant instead delivers an untyped array with a count.
     */
    void onLiveShowGetVideoPushURL(String push_url, byte player_action);
    void onLiveShowGetVideoPullURL(String pull_url, byte player_action);
    void onLiveShowGetVideoPullURLList(Object[] LiveShowURLList , int count);

    /**
     * mic_factor, mic_limit and mic_state come as plain ints beside the array and its total.
     */
    void onMicListJson(Object[] LiveShowMicList , int total ,int mic_factor,int mic_limit,int mic_state);
    void onFireWorksNotifyEx(long sender_uid, String sender_nickname,
                                                    int receiver_uid, int gift_id,
                                                    long amount, String receiver_nickname);
    void onBroadCastNewID(int filterID, String context, int times);

    void onGetLiveShowData(String liveip, String GUID, String info, String ext, int flag);
    void onRoomStateChangedNotify(long connCount, int bPaused, boolean bPlaying);
    void onLiveShowCommonMsgJson(int nType , Object data);
    void OnLiveShowOwnerLogin(long uid, int result, int code, Object data);
    void onLiveShowLevelExpChangeNotify(short role_type, long uid, String nickname, int base_level, int level, long exp, short flag);

    void onViewerApplyWatchRQ(long quanid, long mic_in_order);

    void onLiveShowIntimacyNotify(long value);

    void onLiveShowUserEnter(Object obj);

    /**
     * The balance arrives as a String here, while onBalanceNotify passes a long.
     */
    void onLiveShowMoneyChangeNotify(String balance);

    void onLiveShowUserList(Object[] users, int count);
    void onLiveShowRoomBroadcast(Object args[] , int count);
    void onLiveShowBigGiftNotify(Object obj);
    void onLiveShowSuperChatMessage(Object obj);
    void onSellerNotify(long uid, boolean flag);
    void onVipCancleWatching(long vip_user_id, long mic_position);
}
