/*
 * Opens the local SQLite file user.db, which holds one user table at schema version 10. A fresh
 * install builds the full twenty-column table in onCreate. An existing file at a lower version
 * goes through onUpgrade, which adds only the columns that version lacks and then reruns onCreate.
 */
package com.brirovio.sina.libcommon.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBOpenHelper extends SQLiteOpenHelper {

	/**
	 * @param context 上下文
	 */
	public DBOpenHelper(Context context) {
		// Raising this version number is what makes SQLiteOpenHelper call onUpgrade on devices
		// that hold an older file.
		super(context, "user.db", null, 10);
	}

	// 创建用户表
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS infolocaluser ("
						+ " aiUserId integer,"
						+ " apszNickName varchar(50),"
						+ " ausPhotoNumber integer,"
						+ " mbSex integer,"
						+ " mlTotalOnlineTime integer,"
						+ " mwBirthdayYear integer,"
						+ " mbyBirthdayMonth integer,"
						+ " mbyBirthdayDay integer,"
						+ " mbyCountry integer,"
						+ " macProvince varchar(50),"
						+ " macCity varchar(50),"
						+ " macUserIntro varchar(50),"
						+ " macUserEmotion varchar(50),"
						+ " macUserBloodType varchar(50),"
						+ " token varchar(50),"
						+ " signtype integer,"
						+ " phone varchar(20),"
						+ " password varchar(50),"
						+ " lasttime integer,"
						+ " realname integer)");
	}

	/**
	 * 数据库版本升级时调用。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// ALTER TABLE 表名 ADD COLUMN Column_name type/constraint
		if(oldVersion <= 8){
			// SQLite 每条 ALTER TABLE 只能添加一列
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN token varchar(50)");
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN signtype integer");
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN phone varchar(20)");
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN password varchar(50)");
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN lasttime integer");
		}
		// This is not an else branch, so a version-8 file passes both checks and gains all six
		// columns in order.
		if(oldVersion <= 9){
			db.execSQL("ALTER TABLE infolocaluser ADD COLUMN realname integer");
		}

		// The table already exists at this point, so IF NOT EXISTS makes this call a no-op.
		onCreate(db);

	}

}
