/*
 * Runs one-time app setup. UtilManager is initialised first, before the database setup and before
 * its getPhone lookup records the Android version. The parent of the files directory is then
 * recorded and the native libraries are loaded, and any Exception thrown there is only printed.
 */
package com.brirovio.sina.libcommon.bin;

import android.content.Context;

import com.brirovio.sina.libcommon.dao.DaoManager;
import com.brirovio.sina.libcommon.info.Constant;
import com.brirovio.sina.libcommon.utils.UtilManager;

public class InitBin {
	public static void initApp(Context context){
		UtilManager.getInstance().init(context);
		//数据库初始化逻辑
		DaoManager.getInstance().init(context);
		Constant.androidVersion = UtilManager.getInstance().getPhone(context).getAndroidVersion();
		Constant.packagePath = context.getFilesDir().getParent();
		try
		{
			System.loadLibrary("crypto");
			System.loadLibrary("umeng_opustool");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
