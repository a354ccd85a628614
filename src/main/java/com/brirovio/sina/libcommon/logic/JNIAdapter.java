/*
 * Singleton that forwards room, chat, mic and login commands to the AppKernelManager kernels. It
 * runs each command on a single background HandlerThread, so commands execute in the order posted
 * and off the calling thread. postToWorker wraps each command as a CurRun, runs it on the worker,
 * then reports its success and result through mainHandler to an optional listener. login saves the
 * stream settings and visitor mode that relogin later reuses, so relogin depends on a prior login.
 * Chat messages are built and serialized with Gson before being queued as a generic command, and
 * only logout runs on a thread of its own.
 */
package com.brirovio.sina.libcommon.logic;

import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.gson.Gson;
import com.brirovio.sina.libcommon.bin.BinManager;
import com.brirovio.sina.libcommon.crs.req.CrsChatRQRS;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.info.InfoRoomLocal;
import com.brirovio.sina.libcommon.info.UserLevelInfo;
import com.brirovio.sina.libcommon.mananger.AppKernelManager;
import com.brirovio.sina.libcommon.utils.GuizuUtil;
import com.brirovio.sina.libcommon.utils.UtilLog;
import com.brirovio.sina.libcommon.zhiboentity.ZhiboContext;

import java.net.URLEncoder;

public class JNIAdapter {
    public interface IListner {
        void onResult(boolean result, Object obj);
    }

    public static int defaultValue = 999999;

    private Gson gson;

    /**
     * Created with no looper argument, so it is bound to the looper of the thread that first calls
     * getInstance; that thread must have a looper or the constructor throws.
     */
    private Handler mainHandler;
    /**
     * A single background thread, so queued tasks run one at a time in the order they were posted.
     */
    private HandlerThread workThread;
    private Handler workHandler = null;
    MediaCtrlCenter mediaCenter = null;

    static JNIAdapter instance = null;

    /**
     * The stream fields are stored by login and reused by relogin; bangFlag is computed on the
     * worker during login.
     */
    int bangFlag;
    int streamMode;
    int streamFlag;
    String streamTag;
    int streamLevel;
    String streamTitle;

    /**
     * Created lazily on first call without locking; the first caller's thread decides where
     * mainHandler delivers.
     */
    public static JNIAdapter getInstance() {
        if (instance == null) {
            instance = new JNIAdapter();
        }
        return instance;
    }

    private JNIAdapter() {
        workThread =  new HandlerThread("avsadapter");
        workThread.start();
        workHandler = new Handler(workThread.getLooper());
        mainHandler = new Handler();

        this.mediaCenter = new MediaCtrlCenter();
    }

    /**
     * Task unit for postToWorker: subclasses override run and set success and result on the worker
     * thread, and the main-thread listener reads them afterwards. The base run does nothing.
     */
    class CurRun implements Runnable {
        protected boolean success;
        protected Object result;
        public void run() {

        }

        public boolean getSuccess() {
            return this.success;
        }
        public Object getResult() {
            return this.result;
        }
    }

    /**
     * Runs the task on the worker, then posts a second step to mainHandler that hands its success
     * and result to the listener, so a callback arrives on mainHandler's thread only after the
     * task has finished. Every call in this file passes a null listener, so only the worker step
     * has an effect.
     */
    private void postToWorker(final CurRun curRun, IListner listner) {
        final CurRun task = curRun;
        final IListner listener = listner;
        if (workHandler == null) {
            Log.e("AVSAdapter", "mHander is null");
        }
        workHandler.post(new Runnable() {
            public void run() {
                task.run();
                mainHandler.post(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onResult(task.getSuccess(), task.getResult());
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends chat request 5555: type, mood (the "to" word), destination user (0 = everyone),
     * control string, and the text itself.
     */
    public void sendChatMessage(byte w_type, String mood, long destUid, String control, String chatmsg) {
        if (gson == null) {
            gson = new Gson();
        }
        InfoLocalUser user = AppKernelManager.localUser;
        UserLevelInfo userLevelInfo = user.getUserLevelInfo();
        // A user without level info sends 0 for both consume values.
        int consumebase = userLevelInfo != null ? userLevelInfo.consumebase : 0;
        int consumelevel = userLevelInfo != null ? userLevelInfo.consumelevle : 0;
        CrsChatRQRS crsChatRQRS = new CrsChatRQRS(user.getAiUserId(),
                user.getAusPhotoNumber(), user.getApszNickName(), consumebase,
                consumelevel, (int)GuizuUtil.getIdentityPosition(user, LogicCenter.getInstance().getRoomId()),
                destUid, mood,
                control, chatmsg, w_type,
                GuizuUtil.getGuizuLevel(user));
        // Serialization happens on the calling thread; only the send itself is queued on the
        // worker.
        sendCommonRequest(5555, gson.toJson(crsChatRQRS));
    }

    public void sendCommonRequest(final int cmd, final String data) {
        postToWorker(new CurRun() {
            public void run() {
                AppKernelManager.baseKernel.sendCommonReq(cmd, data);
            }
        }, null);
    }

    /**
     * minutes is a byte, so only values from -128 to 127 can be passed.
     */
    public void insertMic(final long userId, final byte minutes) {
         postToWorker(new CurRun() {
              public void run() {
                  AppKernelManager.mediaKernel.insertMic(userId, minutes);
              }
         }, null);
    }

    public void manageMic(final long accid, final byte index, final byte queuestate) {
        postToWorker(new CurRun() {
            public void run() {
                AppKernelManager.mediaKernel.manageMic(accid, index, queuestate);
            }
        }, null);
    }

    public void manageUser(final long userId, final byte cmd, final int ncode, final String szdata) {
       postToWorker(new CurRun() {
             public void run() {
                 AppKernelManager.baseKernel.manageUser(userId, cmd, ncode, szdata);
             }
       }, null);
    }

    public void sendChat(final long userId, final String headUrl, final String content, final String style) {
        postToWorker(new CurRun() {
              public void run() {
                  // style is turned into bytes with the platform default charset.
                  AppKernelManager.baseKernel.sendChat((byte)2, userId, headUrl, content.toString(), style.getBytes());
              }
        }, null);
    }

    /**
     * Viewer (visitor true): loginRoom; anchor: LiveShowOwnerLogin with the room title.
     */
    public void login(final String token, final String title, final boolean visitor, final int modeArg1, final int modeArg2, final String modeArg3, final int modeArg4) {
        // Written on the calling thread before the task is queued, so a relogin posted later finds
        // them already set.
        this.streamMode = modeArg1;
        this.streamFlag = modeArg2;
        this.streamTag = modeArg3;
        this.streamLevel = modeArg4;
        this.streamTitle = title;
        postToWorker(new CurRun() {
             public void run() {
                 InfoLocalUser user = AppKernelManager.localUser;
                 UserLevelInfo userLevelInfo = user.getUserLevelInfo();
                 int consumebase = userLevelInfo != null ? userLevelInfo.consumebase : 0;
                 int consumelevel = userLevelInfo != null ? userLevelInfo.consumelevle : 0;
                 int imbase = userLevelInfo != null ? userLevelInfo.incomebase : 0;
                 int imlevel = userLevelInfo != null ? userLevelInfo.incomelevle : 0;

                 URLEncoder.encode(user.getApszNickName());
                 String macCity = user.getMacCity();
                 bangFlag = user.isBang() ? 1:0;

                 AppKernelManager.roomKernel.initUserInfo(user.getAiUserId(), user.getApszNickName().getBytes(), user.getPassword(),
                         (short) user.getAusPhotoNumber(), "2.5.000", false, (short) 161,
                         Constant.clientVirsionCode, consumebase, consumelevel,imbase, imlevel);
                 // Records the mode so that relogin later takes the same login branch.
                 user.setVistor(visitor);

                 InfoRoomLocal infoRoom = user.getInfoRoom();
                 if (visitor) {
                     UtilLog.info("Login", "loginRoom ********************");
                     AppKernelManager.baseKernel.loginRoom((int) infoRoom.getId(), infoRoom.getIp(), infoRoom.getPort(),
                             infoRoom.getPassword(), ZhiboContext.getMac(), token, infoRoom.getAnchorId());
                 } else {
                     UtilLog.info("Login", "LiveShowOwnerLogin ********************");
                     AppKernelManager.baseKernel.LiveShowOwnerLogin((int) infoRoom.getId(), infoRoom.getIp(), infoRoom.getPort(),
                             infoRoom.getPassword(), ZhiboContext.getMac(), token, title, bangFlag, macCity, streamMode,
                             streamFlag, streamTag, streamLevel);
                 }
             }
        }, null);
    }

    /**
     * changeHermitState(true) hides the local user in the room, so visible is passed inverted.
     */
    public void setSelfVisible(final boolean visible) {
        postToWorker(new CurRun() {
             public void run() {
                 AppKernelManager.baseKernel.changeHermitState(!visible);
             }
        }, null);
    }

    /**
     * Repeats the login sequence from stored state: it re-initializes user info, logs out of the
     * current room, then logs back in, in that order on the same worker thread. The token comes
     * from the user object, and the title, bangFlag and stream settings come from the last login
     * call, so login must have run first.
     */
    public void relogin() {
        postToWorker(new CurRun() {
               public void run() {
                   InfoLocalUser user = AppKernelManager.localUser;
                   UserLevelInfo userLevelInfo = user.getUserLevelInfo();
                   int consumebase = userLevelInfo != null ? userLevelInfo.consumebase : 0;
                   int consumelevel = userLevelInfo != null ? userLevelInfo.consumelevle : 0;
                   int imbase = userLevelInfo != null ? userLevelInfo.incomebase : 0;
                   int imlevel = userLevelInfo != null ? userLevelInfo.incomelevle : 0;

                   String macCity = user.getMacCity();

                   AppKernelManager.roomKernel.initUserInfo(user.getAiUserId(), user.getApszNickName().getBytes(), user.getPassword(),
                           (short)user.getAusPhotoNumber(), "2.5.000", false, (short) 161,
                           Constant.clientVirsionCode, consumebase, consumelevel, imbase, imlevel);
                   InfoRoomLocal infoRoom = user.getInfoRoom();
                   AppKernelManager.baseKernel.logOut((int)infoRoom.getId());
                   if (user.isVistor()) {
                       AppKernelManager.baseKernel.loginRoom((int)infoRoom.getId(), infoRoom.getIp(), infoRoom.getPort(),
                               infoRoom.getPassword(), ZhiboContext.getMac(), user.getToken(), infoRoom.getAnchorId());
                   } else {
                       AppKernelManager.baseKernel.LiveShowOwnerLogin((int)infoRoom.getId(), infoRoom.getIp(), infoRoom.getPort(),
                               infoRoom.getPassword(), ZhiboContext.getMac(), user.getToken(), streamTitle, bangFlag, macCity, streamMode,
                               streamFlag, streamTag, streamLevel);
                   }
               }
        }, null);
    }

    /**
     * Same path as manageUser: queued on the worker behind any pending tasks.
     */
    public void manageUserQueued(final long userId, final byte cmd, final int ncode, final String szdata) {
        postToWorker(new CurRun() {
              public void run() {
                  AppKernelManager.baseKernel.manageUser(userId, cmd, ncode, szdata);
              }
        }, null);
    }

    public void getLiveShowData() {
        postToWorker(new CurRun() {
               public void run() {
                   AppKernelManager.baseKernel.GetLiveShowData();
               }
        }, null);
    }

    /**
     * Also queued behind pending worker tasks, exactly like manageUser.
     */
    public void manageUserNow(final long userId, final byte cmd, final int ncode, final String szdata) {
        postToWorker(new CurRun() {
              public void run() {
                  AppKernelManager.baseKernel.manageUser(userId, cmd, ncode, szdata);
              }
        }, null);
    }

    public void logout() {
        logoutInBackground();
    }

    /**
     * Runs on a new thread rather than the worker, so it is not ordered after tasks still queued
     * there; any exception is only logged.
     */
    private void logoutInBackground() {
        new Thread() {
            public void run() {
                try {
                    BinManager.getInstance()._roomBin.logoutRoom(mainHandler);
                } catch (Exception e) {
                    UtilLog.info("logout", e.toString());
                }
            }
        }.start();
    }

    public void sendLike() {
        postToWorker(new CurRun() {
             public void run() {
                 AppKernelManager.valueAddedKernel.SendLike();
             }
        }, null);
    }
}
