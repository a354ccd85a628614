/*
 * Opens this app's system settings page and reports whether the app may post notifications. The
 * check depends on API level: NotificationManager from API 24, a reflective AppOpsManager check of
 * OP_POST_NOTIFICATION on API 19 to 23, and a plain true below 19.
 */
package cn.valratia.zhiboutil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NotificationsUtils {

    public static void openNotificationSettings( Activity activity  , int REQUEST_SETTINGS ) {

        if(android.os.Build.VERSION.SDK_INT>=1){
            // The "package:" URI carrying this app's package name tells the details settings
            // screen which app to show.
            Uri packageURI = Uri.parse("package:" + activity.getPackageName());
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
            activity.startActivity(intent);

        }else if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP){// 手机为5.0及其以上版本
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        }

    }

    /**
     * 检查 通知是否开启
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static boolean areNotificationsEnabled(Context context){
        // From API 24, the platform reports notification status directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            return manager.areNotificationsEnabled();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            ApplicationInfo appInfo = context.getApplicationInfo();
            String pkg = context.getApplicationContext().getPackageName();
            int uid = appInfo.uid;

            Class appOpsClass = null;
            try {
                appOpsClass = Class.forName(AppOpsManager.class.getName());
                @SuppressWarnings("all")
                Method checkOpNoThrow = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE, String.class);
                // The field is static, so the argument to get is ignored.
                int OP_POST_NOTIFICATION = (Integer) appOpsClass.getDeclaredField("OP_POST_NOTIFICATION").get(Integer.class);
                @SuppressWarnings("all")
                Object result =  checkOpNoThrow.invoke(mAppOps,OP_POST_NOTIFICATION,uid,pkg);

                // The op is checked for this app's uid and package, and only MODE_ALLOWED counts
                // as enabled.
                return ((Integer) result).intValue() == AppOpsManager.MODE_ALLOWED;

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                return false;
            }catch (NoSuchMethodException e){
                e.printStackTrace();
                return false;
            }catch (NoSuchFieldException e){
                e.printStackTrace();
                return false;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                return false;
            }

        } else {
            // Below API 19 no check is made, so notifications are assumed enabled.
            return true;
        }
    }

}
