/*
 * Runs a separately packaged game as a plugin from a live room and exchanges broadcasts with it.
 * connect either launches a package name cached from an earlier install, or copies the bundled APK
 * into the game directory and installs it off the UI thread before launching. Launching stores the
 * target package, registers a GameReceiver whose messages reach the listener through a Handler,
 * and starts the game with session and room extras. Outgoing chat, notices and state codes are
 * broadcast under the target package plus ".re" and are dropped until a launch has set that
 * package.
 */
package cn.valratia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.valratia.activity.custom.MyApplication;
import cn.valratia.zhiboactivity.LookRoomActivity;

import com.limpoxe.fairy.content.PluginDescriptor;
import com.limpoxe.fairy.manager.PluginManagerHelper;
import com.pink.live.R;
import com.brirovio.sina.libcommon.crs.CrsBigGiftAndNo1;
import com.brirovio.sina.libcommon.info.ZhiboGift;
import com.brirovio.sina.libcommon.utils.ACache;
import com.brirovio.sina.libcommon.utils.MD5;
import com.brirovio.sina.libcommon.utils.Settings;
import com.brirovio.sina.libcommon.utils.ZhiboUIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import norvitec.coco2dx.Cocos2dxHelper;

public class GameManagerEx {
    String apkUrl = "https://downloads.example/fish4.apk?attname=fish4.apk_1.0.0.apk&e=1482919776&token=YOUR_DOWNLOAD_TOKEN";
    /**
     * Only launchGame, closeGame and the setter change this flag; the send methods do not consult
     * it.
     */
    private boolean gameStarted = false;
    /**
     * Null until launchGame; closeGame leaves it set.
     */
    String targetPackage;
    GameReceiver receiver;

    /**
     * Weak, so a pending install task does not keep a closed room alive; the background task
     * checks it before and after its work.
     */
    WeakReference<LookRoomActivity> activityRef;

    IGameListner listener;

    ApkOperator apkOperator;

    /**
     * Created in launchGame on the calling thread, so listener callbacks run on that thread's
     * looper.
     */
    Handler handler;

    /** onGameEvent: a state the game reports ("onPause", "onResume", "hide"); onSendMessage: chat typed in the game. */
    public interface IGameListner
    {
        void onSendMessage(String msg);
        void onGameEvent(String state);
    }

    public GameManagerEx(LookRoomActivity a, IGameListner listener)
    {
        if (apkOperator == null)
        {

        }
        activityRef = new WeakReference<>(a);
        this.listener = listener;
    }

    /**
     * Joins resource strings and gift fields in a fixed order: prefix, sender name and id, the
     * send-to text, receiver name and id, count, unit and gift name, with two spaces before each
     * id and the count.
     */
    public static String buildNotifyText(Context context, Cocos2dxHelper.PlayNode node)
    {
        CrsBigGiftAndNo1 gift =  node.getGiftInfo();
        ZhiboGift zhiboGift =  node.getZhiboGift();

        StringBuffer builder = new StringBuffer();
        builder.append(context.getString(R.string.notify_to_game));
        builder.append(gift.getFname());
        builder.append("  " + gift.getFid());
        builder.append(context.getString(R.string.game_send_to));
        builder.append(gift.getTname());
        builder.append("  " + gift.getTid());
        builder.append("  " + gift.getGcount());
        builder.append(zhiboGift.getGift_unit());
        builder.append(gift.getGname());
        return builder.toString();
    }

    private void sendState(Activity a, int state)
    {
        if (targetPackage != null)
        {
            sendIntExtra(a, "state", state);
        }
    }

    /**
     * Caches the installed game's package name under "fishInfo" so connect can launch it later
     * without reinstalling; a null apk writes nothing.
     */
    public static void saveInstalledPackage(Activity a,ApkItem apk) {
        if(apk != null)
            ACache.get(a).put("fishInfo",apk.packageInfo.packageName);
    }

    private void sendIntExtra(Activity a, String key, int value)
    {
        if (targetPackage != null)
        {
            Intent intent = new Intent();
            // The action is the target package plus ".re", and the intent is limited to receivers
            // in this app's own package, as in sendChatMsg and sendNoticeMsg.
            intent.setAction(targetPackage + ".re");
            intent.setPackage(a.getPackageName());
            intent.putExtra(key, value);
            a.sendBroadcast(intent);
        }
    }

    private void launchGame(final Activity a, String packageName, long uid, String pwd,
                            String Token, String mac, int pid, String ver, long luid, long roomid,
                            long money, int roomlevel)
    {
        targetPackage = packageName;
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (listener != null)
                switch (msg.what)
                {
                    // What values 1 and 2 match those GameReceiver gives state and msg broadcasts;
                    // returning false lets the Handler's own empty handleMessage run too.
                    case 1:
                        listener.onGameEvent((String)msg.obj);
                        break;

                    case 2:
                        listener.onSendMessage((String)msg.obj);
                        break;
                }
                return false;
            }
        });

        receiver = new GameReceiver();
        // The game reports back under an action equal to its bare package name, distinct from the
        // ".re" action used for outgoing broadcasts.
        receiver.register(a, packageName, handler);

        Intent intent = a.getPackageManager().getLaunchIntentForPackage(packageName);
        intent.putExtra("msgaction", packageName);
        intent.putExtra("uid", uid);
        // The password is passed as the digest from MD5.getMD5String of its default-charset bytes,
        // not as plain text.
        intent.putExtra("pwd", MD5.getMD5String(pwd.getBytes()));
        intent.putExtra("token", Token);
        intent.putExtra("mac", mac);
        intent.putExtra("pid", pid);
        intent.putExtra("ver", ver);
        intent.putExtra("isanchor", uid == luid ? 1 : 0);
        intent.putExtra("luid", luid);
        intent.putExtra("roomid", roomid);
        intent.putExtra("money", money);
        intent.putExtra("roomlevel", roomlevel);
        a.startActivity(intent);
        setGameStarted(true);
    }

    public void closeGame(Activity a)
    {
        if (receiver != null)
        {
            receiver.unregister(a);
            receiver = null;
        }
        setGameStarted(false);
        // Sends state 2; targetPackage is still set, so this goes out even after the receiver is
        // gone.
        sendState(a, 2);
    }

    public void dispatchMsg(Activity a, BoradMsg msg, int level)
    {
        // Level 3 goes out as a notice (state 3) and every other level as chat (state 4), both
        // carrying the JSON array from toJson.
        if (level == 3)
            sendNoticeMsg(a, msg.toJson());
        else
            sendChatMsg(a, msg.toJson());
    }

    public void sendChatMsg(Activity a, String msg)
    {
        if (targetPackage != null)
        {
            Intent intent = new Intent();
            intent.setAction(targetPackage + ".re");
            intent.setPackage(a.getPackageName());
            intent.putExtra("state", 4);
            intent.putExtra("msg", msg);
            a.sendBroadcast(intent);
        }
    }

    public void setGameStarted(boolean isStarted)
    {
        gameStarted = isStarted;
    }

    public boolean isGameStarted()
    {
        return gameStarted;
    }

    public static void extractGameApk(Context context)
    {
        InputStream inputStream = context.getResources().openRawResource(R.raw.fish4);
        FileOutputStream fileOutputStream = null;
        try {
            if (null != inputStream) {
                int len = -1;
                // The name contains "fish", which ensureGameInstalled looks for when it scans this
                // directory; an existing copy is overwritten.
                File apkFile = new File(Settings.gameDir + "/z_fish.apk");
                fileOutputStream = new FileOutputStream(apkFile);
                byte[] buf = new byte[16 * 1024];
                while ((len = inputStream.read(buf)) != -1) {
                    fileOutputStream.write(buf, 0, len);
                }
            }
            fileOutputStream.flush();
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Failures are shown to the user as a long toast with the exception text.
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Toast.makeText(context, e.toString(), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fileOutputStream != null) fileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the game's ApkItem, or null when no APK path contains "fish" or installation fails;
     * only the first such APK is checked.
     */
    private static ApkItem ensureGameInstalled(Activity activity, boolean autoInstall)
    {
        List<ApkItem> items = ApkManager.getInstance().loadApkItems(activity);
        for (ApkItem item : items)
        {
            if (item.sourceDir.contains("fish"))
            {
                // Built as versionName_versionCode, for example "1.0.0_1", and compared without
                // case to the plugin's reported version.
                String version = item.versionName + "_" + item.versionCode;
                boolean isInstalled = false;
                ApkItem inItem = null;
                for (PluginDescriptor d : PluginManagerHelper.getPlugins())
                {
                    if (d.getPackageName().compareToIgnoreCase(item.packageInfo.packageName)!=0)
                        continue;

                    if (version.compareToIgnoreCase(d.getVersion()) != 0)
                    {
                    }
                    else
                    {
                        inItem = item;
                        isInstalled = true;
                    }
                    // The loop stops at the first plugin with the same package name, whether or
                    // not its version matched, so a different version leads to installPlugin.
                    break;
                }
                if (!isInstalled)
                {
                    if (autoInstall) ZhiboUIUtils.showLongToast(MyApplication.application, "正在安装，请稍后...");
                    // An install result of 7 is treated as failure: the item becomes null, nothing
                    // is cached and null is returned.
                    if (PluginManagerHelper.installPlugin(item.sourceDir) == 7)
                        item = null;

                    if (item == null && autoInstall)
                    {
                        ZhiboUIUtils.showLongToast(MyApplication.application, "安装失败");
                    }
                    saveInstalledPackage(activity,item);
                    return item;
                }
                return inItem;
            }
        }
        return null;
    }

    public void prepareAndLaunch(final long uid, final String pwd, final String Token, final String mac,
            final int pid, final String ver, final long luid, final long roomid,
            final long money, final int roomlevel)
    {
        // Installation runs in doInBackground; the launch waits for onPostExecute on the UI thread
        // and is skipped if the room is gone or nothing was installed.
        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {

                if (activityRef.get() == null) return null;

                return ensureGameInstalled(activityRef.get(), true);
            }

            @Override
            protected void onPostExecute(Object result) {
                if (activityRef.get() == null || result == null) return;
                launchGame(activityRef.get(), ((ApkItem)result).packageInfo.packageName, uid, pwd, Token, mac, pid, ver, luid, roomid, money, roomlevel);
            }
        }.execute();
    }

    public static String loadSavedPackage(Activity activity)
    {
        return ACache.get(activity).getAsString("fishInfo");
    }

    public boolean connect(long uid, String pwd, String Token, String mac,  int pid, String ver, long luid, long roomid, long money, int roomlevel) {
        // A cached package name means an earlier install succeeded, so the game launches at once
        // and false is returned; otherwise the install runs asynchronously and true is returned
        // before any launch.
        String packageName = loadSavedPackage(this.activityRef.get());
        if (packageName != null && !packageName.isEmpty())
        {
            launchGame(this.activityRef.get(), packageName, uid, pwd, Token, mac, pid, ver, luid, roomid, money, roomlevel);
            return false;
        }
        else
        {
            // Extraction runs on the calling thread before the background task starts, so the file
            // is present when the directory is scanned.
            extractGameApk(activityRef.get());
            prepareAndLaunch(uid, pwd, Token, mac, pid, ver, luid, roomid, money, roomlevel);
            return true;
        }
    }

    public void sendNoticeMsg(Activity a, String msg)
    {
        if (targetPackage != null)
        {
            Intent intent = new Intent();
            intent.setAction(targetPackage + ".re");
            intent.setPackage(a.getPackageName());
            intent.putExtra("state", 3);
            intent.putExtra("msg", msg);
            a.sendBroadcast(intent);
        }
    }

    /**
     * Later Handler messages are then dropped; the receiver stays registered until closeGame.
     */
    public void removeListener()
    {
        listener = null;
    }
}
