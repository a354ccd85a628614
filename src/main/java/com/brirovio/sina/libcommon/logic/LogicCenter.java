/*
 * Coordinates entering and leaving a live room and stores the logged-in account. requestRoom asks
 * AllocRoomBin for a room and hands the result to connectRoom. connectRoom enables the shared
 * JNICallBackManager, picks a CRS address, stores the room in AppKernelManager.localUser,
 * registers a login-result listener and calls JNIAdapter.login. switchRoom instead waits for a
 * logout notification and then runs connectRoom. The instance fields carry room state between
 * these calls, and stopRoom tears the callbacks down. The static helpers copy a ShowLoginInfo into
 * localUser and replace the single row in the local user table.
 */
package com.brirovio.sina.libcommon.logic;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.brirovio.sina.libcommon.bin.InitBin;
import com.brirovio.sina.libcommon.bin.RoomLoginBin;
import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.info.InfoRoomLocal;
import com.brirovio.sina.libcommon.info.UserSet;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.AcacheCustomLocal;
import com.brirovio.sina.libcommon.utils.IllegalCheck;
import com.brirovio.sina.libcommon.utils.UserReport;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ShowLoginInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LogicCenter {

    private static String TAG = "LogicCenter";


    private boolean connecting = false;

    /**
     * Last allocation passed to connectRoom or switchRoom; getRoomId and getRoomType read it, and
     * a failed requestRoom clears it.
     */
    private AllocRoomBin.alloc_room_rs allocRoomResult = null;

    /**
     * Address picked from the allocation by connectRoom; saveRoomInfo copies its ip and port into
     * the stored room.
     */
    private AllocRoomBin.CRSIPAddr crsIpAddr;


    private boolean pending = false;

    private boolean isAnchor = false;

    /**
     * Set by connectRoom; together with isAnchor it decides which anchor id saveRoomInfo stores.
     */
    private boolean reserved;

    private boolean leaving = false;

    /**
     * Passed as the video flag every time the callback manager is enabled.
     */
    private boolean micEnabled = true;

    /**
     * Set only by requestRoom from the title and sent to JNIAdapter.login, so a room switch logs
     * in with the last requested title.
     */
    private String roomName = "";

    /**
     * Reset to false on each connect and set true only when the login notification reports
     * success.
     */
    private boolean reconnected = false;

    /**
     * Latest result callback. The login listener reads this field when the notification arrives,
     * and stopRoom uses non-null to mean a room session is open.
     */
    private ILoginResult loginResult = null;

    /**
     * One manager for the life of this singleton; release empties it, and the next enableWithFlags
     * makes it accept listeners again.
     */
    private JNICallBackManager jniCallBackManager = new JNICallBackManager();
    private JNIAdapter jniAdapter = JNIAdapter.getInstance();

    public JNIAdapter getJniAdapter() {
        return jniAdapter;
    }

    private RoomRequest roomRequest = new RoomRequest();
    private static LogicCenter instance;
    private String videoCachePath;

    private LogicCenter() {
    }

    /**
     * Room login result. onSuccess(0): notify 203 reported success. onFailure(0, obj): 203 failed,
     * obj is Object[]{Integer code, String message} (a String when a room switch could not leave
     * the old room); onFailure(1, String): the room allocation failed.
     */
    public interface ILoginResult {
        public void onSuccess(int what);

        public void onFailure(int what, Object object);
    }

    /**
     * Anchor path: asks allocate_room.fcgi for a room (anchor id, name, photo number, title, city,
     * token), then connects to it as the owner.
     */
    public void requestRoom(final long userId, final String userName, final int photoNum, final String title,final String city,final String token,
                            final int pflag, final int hasRed, final String plat_version, final int is_giftgame_showmsg, ILoginResult iLoginResult) {
        // Stored in the field so that onFailure below reports to the most recent caller.
        loginResult = iLoginResult;
        AllocRoomBin allocRoomBin = roomRequest.getAllocRoomBin();
        allocRoomBin.setRequest(userId, userName, photoNum, title, city, token);
        roomName = title;
        // Only on success does the call continue to connectRoom, which receives false for both
        // isAnchor and reserved and is passed the extra login flags unchanged.
        allocRoomBin.allocRoom(new AllocRoomBin.ILisnter() {

            @Override
            public void onSuccess(AllocRoomBin.alloc_room_rs rs) {
                connectRoom(rs, false, false,pflag,hasRed,plat_version,is_giftgame_showmsg,loginResult);
            }

            @Override
            public void onFailure() {
                // Code 1 separates an allocation failure from the code 0 that the login
                // notification uses.
                loginResult.onFailure(1, "获取房间信息失败！");
                allocRoomResult = null;
            }

        });
    }

    /**
     * 保存房间信息
     */
    public void saveRoomInfo(AllocRoomBin.alloc_room_rs rs, AllocRoomBin.CRSIPAddr crsIPAddr) {
        // Builds a new room record each time with fixed values for name, password, picture, user
        // count and lock; only the id, ip, port and anchor id come from the inputs.
        InfoRoomLocal roomLocal = new InfoRoomLocal();
        roomLocal.setId(rs.getRoomId());
        roomLocal.setName("");
        roomLocal.setPassword("1");
        roomLocal.setPicUrl("");
        roomLocal.setCur_user(0);
        roomLocal.setLock(0);
        roomLocal.setIp(crsIPAddr.getIp());
        roomLocal.setPort(crsIPAddr.getPort());
        // Reads the fields, so connectRoom must set isAnchor and reserved before calling this. For
        // example, isAnchor true and reserved false stores the allocation's anchor id, and any
        // other pair stores 0.
        if (!reserved && isAnchor) {
            roomLocal.setAnchorId(rs.getAnchorId());
        } else {
            roomLocal.setAnchorId(0L);
        }
        roomLocal.clearReconnected();
        ArrayList<Integer> arraylist = new ArrayList<Integer>();
        arraylist.add(Integer.valueOf(1));
        arraylist.add(Integer.valueOf(2));
        arraylist.add(Integer.valueOf(3));
        // Needs AppKernelManager.localUser to be loaded already, or this call fails.
        AppKernelManager.localUser.setInfoRoom(roomLocal);
    }

    public void connectRoom(AllocRoomBin.alloc_room_rs roomResult, boolean isAnchor, boolean reserved,int pflag,int hasRed,String plat_version,int is_giftgame_showmsg, ILoginResult iLoginResult) {
        loginResult = iLoginResult;
        // Enabling comes first because putListener refuses listeners while the manager is
        // disabled.
        LogicCenter.getInstance().getJniCallBackManager().enableWithFlags(isAnchor, micEnabled, reserved);
        videoCachePath = Environment.getExternalStorageDirectory() + "/videochache.k";
        reconnected = false;
        this.allocRoomResult = roomResult;
        this.isAnchor = isAnchor;
        this.reserved = reserved;
        // With no address in the allocation, no listener is registered and login is not called, so
        // the caller's ILoginResult is never answered.
        if (roomResult.getIpCount() > 0) {
            crsIpAddr = roomResult.pickIp();
            saveRoomInfo(roomResult, crsIpAddr);
            // This runs on the callback manager's handler thread once the native side reports the
            // login result; success passes 0 and failure passes the notification object on
            // unchanged.
            getJniCallBackManager().putListener(Integer.valueOf(RoomLoginBin.MSG_ROOM_LOGIN_SUC), new JNICallBackManager.IJNIListner() {
                @Override
                public void onCallback(boolean isSuc, Object object) {
                    UtilLog.info("Login", "reConnect  ********************2");
                    if (loginResult != null) {
                        if (isSuc) {
                            reconnected = true;
                            loginResult.onSuccess(0);
                        } else {
                            loginResult.onFailure(0, object);
                        }
                    }
                }
            });
            // The token comes from localUser, so the account must be loaded before connecting.
            getJniAdapter().login(AppKernelManager.localUser.getToken(), roomName, isAnchor, pflag,hasRed,plat_version,is_giftgame_showmsg);
        } else {
            UtilLog.info("LogicCenter", "rs.avsCount() > 0");
        }
    }

    public void switchRoom(final AllocRoomBin.alloc_room_rs roomResult, final boolean isAnchor, final boolean reserved,
                           final ILoginResult iLoginResult) {
        // Only sets up the switch. The new room is stored at once so getRoomId and getRoomType
        // report it, and the reconnect starts only when a MSG_ROOM_LOGOUT notification is
        // dispatched.
        LogicCenter.getInstance().getJniCallBackManager().enableWithFlags(isAnchor, micEnabled, reserved);
        allocRoomResult = roomResult;
        jniCallBackManager.putListener(Integer.valueOf(RoomLoginBin.MSG_ROOM_LOGOUT), new JNICallBackManager.IJNIListner() {
            public void onCallback(boolean isSuc, Object object) {
                if (isSuc) {
                    UtilLog.info("LogicCenter", "上一次退出成功开始登陆");
                    try {
                        // The 15 ms pause runs on the callback thread before the new login begins.
                        Thread.sleep(15);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The switch connects with zero flags and an empty version string, and keeps
                    // the last requested room title.
                    connectRoom(roomResult, isAnchor, reserved,0,0,"",0,iLoginResult);
                } else {
                    if (iLoginResult != null) {
                        UtilLog.info("LogicCenter", "上一次退出成功开始是吧");
                        iLoginResult.onFailure(0, "切换房间失败,退出失败!");
                    }
                }
            }
        });
    }

    /**
     * 读取本地用户信息
     * 
     * @param context
     */
    public boolean loadLocalUser(Context context) {
        // Returns false only when no user was in memory and the table query came back empty;
        // otherwise the first stored row becomes the current user.
        boolean isExist = true;
        if (AppKernelManager.localUser == null) {
            if (DaoManager.getInstance().localUserDao == null) {
                // Runs the app's init when the user DAO is not yet set up, so that the query below
                // has a DAO.
                InitBin.initApp(context);
            }
            ArrayList<InfoLocalUser> arrayList = DaoManager.getInstance().localUserDao.queryAllUsers();
            if (arrayList.size() > 0) {
                AppKernelManager.localUser = arrayList.get(0);
            } else {
                isExist = false;
            }

        }
        return isExist;
    }

    /**
     * Reports state 2, empties the user table, then clears the identifying fields of the in-memory
     * user while keeping the object itself. This needs localUser and the DAO to be set.
     */
    public void logout(Context context) {
        //  用户退出
        UserReport.reportState(context, 2);
        DaoManager.getInstance().localUserDao.deleteAllUsers();
        AppKernelManager.localUser.setToken("");
        AppKernelManager.localUser.setPassword("");
        AppKernelManager.localUser.setAiUserId(0L);
        AppKernelManager.localUser.setAusPhotoNumber(0);
        AppKernelManager.localUser.setBang(false);
        AppKernelManager.localUser.setManage(null);
        AppKernelManager.localUser.setIdentity(null);
    }

    public static void initServices(Context context) {
        RoomKernelThread.startService(context);
        // The word-file download runs on its own plain thread so this method does not wait for it.
        new Thread() {
            @Override
            public void run() {
                IllegalCheck.downloadWordFile();
            }
        }.start();
        // 用户登录
        UserReport.reportState(context, 0);
    }

    /**
     * Updates only an already loaded user, and most fields change only when the incoming value is
     * non-empty, so missing fields keep their old values. Sign type and the bind flag are always
     * written.
     */
    public static void saveLoginInfo(ShowLoginInfo showLoginInfo, boolean autoLogin, int signType) {
        if (AppKernelManager.localUser != null) {
            if (!TextUtils.isEmpty(showLoginInfo.data.info.nick_nm)) {
                AppKernelManager.localUser.setApszNickName(showLoginInfo.data.info.nick_nm);
            }
            if (!TextUtils.isEmpty(showLoginInfo.data.info.user_id)) {
                AppKernelManager.localUser.setAiUserId(Long.valueOf(showLoginInfo.data.info.user_id));
            }
            if (!TextUtils.isEmpty(showLoginInfo.data.token)) {
                AppKernelManager.localUser.setToken(showLoginInfo.data.token);
            }
            if (!TextUtils.isEmpty(showLoginInfo.data.info.photo_num)) {
                AppKernelManager.localUser
                        .setAusPhotoNumber(Integer.valueOf(showLoginInfo.data.info.photo_num));
            }
            if (!TextUtils.isEmpty(showLoginInfo.data.info.user_sex)) {
                // Any non-empty value other than "0" stores true.
                AppKernelManager.localUser.setMbSex(showLoginInfo.data.info.user_sex
                        .equals("0") ? false : true);
            }
            // Trimming means a phone number of only spaces is ignored.
            if (showLoginInfo.data.info.phone_num != null && showLoginInfo.data.info.phone_num.trim().length() > 0) {
                AppKernelManager.localUser.setPhone(showLoginInfo.data.info.phone_num);
            }
            AppKernelManager.localUser.setSignType(signType);

            // 保存用户生日
            if (!TextUtils.isEmpty(showLoginInfo.data.info.user_birth)) {
                AppKernelManager.localUser.setBirthdayDay(showLoginInfo.data.info.user_birth);
            }

            // 保存是否绑号

            AppKernelManager.localUser.setBang(autoLogin);

            // 保存用户的签名

            if (!TextUtils.isEmpty(showLoginInfo.data.info.user_intro)) {
                AppKernelManager.localUser.setQianMing(showLoginInfo.data.info.user_intro);
            }

            // 设置用户登录时间
            long time = System.currentTimeMillis();
            AppKernelManager.localUser.setLoginTime(time);
            // 保存完用户生日，设置用户生日信息
            Date date = null;
            try {
                SimpleDateFormat formatter = null;
                // Choosing the format: "1990-05-17" has 10 characters and uses yyyy-MM-dd, and any
                // longer value uses the date-time pattern. A null or unparseable birth string is
                // caught here and leaves date null.
                if (showLoginInfo.data.info.user_birth.length() > 10) {
                    formatter = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");

                } else {
                    formatter = new SimpleDateFormat(
                            "yyyy-MM-dd");
                }
                date = formatter.parse(showLoginInfo.data.info.user_birth);

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (date != null) {
                // Date counts months from 0 and years from 1900. For "1990-05-17" this stores day
                // 17, month 4+1=5 and year 90+1900=1990.
                AppKernelManager.localUser.setMbyBirthdayDay((byte) date.getDate());
                AppKernelManager.localUser.setMbyBirthdayMonth((byte) (date.getMonth() + 1));
                AppKernelManager.localUser.setMwBirthdayYear(date.getYear() + 1900);

            }
            // Replaces every stored row with this one user. DAO exceptions are not caught here.
            saveUserToDatabase();
        }
    }

    /**
     * Creates the singleton only when none exists; getInstance does the same check and returns it.
     */
    public static void createInstance() {
        if (instance == null) {
            instance = new LogicCenter();
        }
    }

    /**
     * 登陆过程成功应保存登陆信息
     *
     * @param context
     */
    public static void saveLoginState(Context context, String password,
                                      ShowLoginInfo showLoginInfo, boolean autoLogin, int signType) {

        // Unlike saveLoginInfo this creates the user when missing and overwrites nick, id, token,
        // family id and bind phone without checking them. A user_id that Long.valueOf cannot parse
        // throws after the password and nick are already set.
        if (AppKernelManager.localUser == null) {
            AppKernelManager.localUser = new InfoLocalUser();
        }

        AppKernelManager.localUser.setPassword(password);
        AppKernelManager.localUser.setApszNickName(showLoginInfo.data.info.nick_nm);
        AppKernelManager.localUser.setAiUserId(Long.valueOf(showLoginInfo.data.info.user_id));
        AppKernelManager.localUser.setToken(showLoginInfo.data.token);
        if (!TextUtils.isEmpty(showLoginInfo.data.info.photo_num))
            AppKernelManager.localUser
                    .setAusPhotoNumber(Integer.valueOf(showLoginInfo.data.info.photo_num));
        // An empty sex stores true, and so does any value other than "0".
        AppKernelManager.localUser.setMbSex(!TextUtils.isEmpty(showLoginInfo.data.info.user_sex)
                && showLoginInfo.data.info.user_sex.equals("0") ? false : true);
        if (!TextUtils.isEmpty(showLoginInfo.data.info.phone_num)) {
            AppKernelManager.localUser.setPhone(showLoginInfo.data.info.phone_num);
        }
        AppKernelManager.localUser.setSignType(signType);

        AppKernelManager.localUser.setFamilyId(showLoginInfo.data.info.familyid);
        AppKernelManager.localUser.setBindPhone(showLoginInfo.data.info.phonenumber);

        // 保存用户生日
        if (!TextUtils.isEmpty(showLoginInfo.data.info.user_birth)) {
            AppKernelManager.localUser.setBirthdayDay(showLoginInfo.data.info.user_birth);
        }

        // 保存是否绑号
        AppKernelManager.localUser.setBang(autoLogin);

        // 保存用户的签名

        if (!TextUtils.isEmpty(showLoginInfo.data.info.user_intro)) {
            AppKernelManager.localUser.setQianMing(showLoginInfo.data.info.user_intro);
        }

        // 设置用户登录时间
        long time = System.currentTimeMillis();
        AppKernelManager.localUser.setLoginTime(time);
        // 保存完用户生日，设置用户生日信息

        Date date = null;
        try {
            SimpleDateFormat formatter = null;
            // Same format choice and birthday conversion as saveLoginInfo, including the caught
            // failure for a null birth string.
            if (showLoginInfo.data.info.user_birth.length() > 10) {
                formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } else {
                formatter = new SimpleDateFormat("yyyy-MM-dd");
            }
            date = formatter.parse(showLoginInfo.data.info.user_birth);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (date != null) {
            AppKernelManager.localUser.setMbyBirthdayDay((byte) date.getDate());
            AppKernelManager.localUser.setMbyBirthdayMonth((byte) (date.getMonth() + 1));
            AppKernelManager.localUser.setMwBirthdayYear(date.getYear() + 1900);
        }

        // Manage and identity are only replaced by non-null values, so earlier ones survive a
        // response without them.
        if (showLoginInfo.data.info.manage != null) {
            AppKernelManager.localUser.setManage(showLoginInfo.data.info.manage);
        }
        if (showLoginInfo.data.info.identity != null) {
            AppKernelManager.localUser.setIdentity(showLoginInfo.data.info.identity);
        }

        // Database failures are printed and swallowed, so the in-memory user can be newer than the
        // stored row.
        try {
            if (DaoManager.getInstance().localUserDao == null) {
                DaoManager.getInstance().init(context);
            }
            DaoManager.getInstance().localUserDao.deleteAllUsers();
            DaoManager.getInstance().localUserDao.insertUser(AppKernelManager.localUser);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The family id is cached even when the database write failed.
        AcacheCustomLocal.saveFamilyId(context, showLoginInfo.data.info.familyid);
    }

    /**
     * 以及登陆情况下的自动登陆
     *
     * @param context
     * @param showLoginInfo
     * @param autoLogin
     * @param signType
     */
    public static void loginAndEnter(Context context,String password,
                                     ShowLoginInfo showLoginInfo, boolean autoLogin , int signType) {
        // The account is saved first so that localUser holds the new login before the account data
        // is loaded and services start.
        LogicCenter.saveLoginState(context,password, showLoginInfo, autoLogin,  signType);
        UserSet.instatnce().loadAcount(context); // the balance is now the logged-in account's
        initServices(context);
    }

    public static LogicCenter getInstance() {
        if (instance == null) {
            instance = new LogicCenter();
        }
        return instance;
    }

    public static void saveUserToDatabase() {
        DaoManager.getInstance().localUserDao.deleteAllUsers();
        DaoManager.getInstance().localUserDao.insertUser(AppKernelManager.localUser);
    }

    public JNICallBackManager getJniCallBackManager() {
        return jniCallBackManager;
    }

    /**
     * Only logs and asks the adapter for live show data; it does not release callbacks or log out.
     */
    public void leaveRoom() {
        UtilLog.info("EndSpeak", "call LeaveRoom");
        getJniAdapter().getLiveShowData();
    }

    public void stopRoom() {
        // A second call finds loginResult null and does nothing. release runs before logout, so
        // the listener table is already empty when any logout notification is dispatched.
        if (loginResult != null) {
            loginResult = null;
            LogicCenter.getInstance().getJniCallBackManager().release();
            getJniAdapter().logout();
        }
    }

    public long getRoomId() {
        // Returns 0 until an allocation has been stored.
        if (allocRoomResult != null) {
            return allocRoomResult.getAnchorId();
        }
        return 0;
    }

    public int getRoomType(){

        // Returns -1 until an allocation has been stored.
        if(allocRoomResult != null){
            return allocRoomResult.getRoomId();
        }
        return -1;
    }

    /**
     * Null until connectRoom has picked an address.
     */
    public AllocRoomBin.CRSIPAddr getCrsIpAddr() {
        return crsIpAddr;
    }

}
