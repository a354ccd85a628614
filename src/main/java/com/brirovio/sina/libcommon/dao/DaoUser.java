/*
 * Saves users to the infolocaluser table and reads them back. Each method opens its own connection
 * from the shared helper, runs one statement and closes the database before returning, so no call
 * order is needed beyond construction.
 */
package com.brirovio.sina.libcommon.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brirovio.sina.libcommon.info.InfoLocalUser;
import com.brirovio.sina.libcommon.utils.UtilLog;

import java.util.ArrayList;

public class DaoUser {

	private static final String TAG = DaoUser.class.getSimpleName();

	/**
	 * The helper creates or upgrades the schema on the first getReadableDatabase or
	 * getWritableDatabase call.
	 */
	private DBOpenHelper dbHelper;

	public DaoUser(Context context) {
		dbHelper = new DBOpenHelper(context);
	}

	// 增加数据
	public void insertUser(InfoLocalUser user) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "insert into infolocaluser"
				+ "(aiUserId,apszNickName,"
				+ "ausPhotoNumber,"
				+ "mbSex,mlTotalOnlineTime,"
				+ "mwBirthdayYear,"
				+ "mbyBirthdayMonth,"
				+ "mbyBirthdayDay,"
				+ "mbyCountry,"
				+ "macProvince,"
				+ "macCity,"
				+ "macUserIntro,"
				+ "macUserEmotion,"
				+ "macUserBloodType,"
				+ "token,signtype,phone,password,lasttime,realname) "
				+ "values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		UtilLog.info(TAG, sql);
		// Values are positional and must follow the column order in the insert statement above.
		// The two booleans are stored as 1 or 0, and the login time goes into the lasttime column.
		Object args[] = { user.getAiUserId(), user.getApszNickName(),
				user.getAusPhotoNumber(), user.isMbSex() ? 1 : 0,
				user.getMlTotalOnlineTime(), user.getMwBirthdayYear(),
				user.getMbyBirthdayMonth(), user.getMbyBirthdayDay(),
				user.getMbyCountry(), user.getMacProvince(),
				user.getMacCity(), user.getMacUserIntro(),
				user.getMacUserEmotion(), user.getMacUserBloodType(),
				user.getToken(),user.getSignType(),user.getPhone(),user.getPassword(),user.getLoginTime(),user.isBang()?1:0};
		try {
		// Binding through args keeps quotes in text fields such as the nickname from breaking the
		// SQL.
		db.execSQL(sql, args);
		} finally {
		// The database is closed even when the insert throws.
		db.close();
		}
	}

	// 查询所有数据
	public ArrayList<InfoLocalUser> queryAllUsers() {
		ArrayList<InfoLocalUser> users = new ArrayList<InfoLocalUser>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();;
		String sql = "select * from infolocaluser";
		UtilLog.info(TAG, sql);

		// Yields one row per saved user; an empty table produces an empty list, not null.
		Cursor cursor = db.rawQuery(sql, null);
		try {
		while (cursor.moveToNext()) {
			InfoLocalUser user = new InfoLocalUser();
			// Columns are looked up by name, so the order of these reads need not match the
			// table's column order.
			user.setAiUserId(cursor.getLong(cursor.getColumnIndex("aiUserId")));
			user.setApszNickName(cursor.getString(cursor.getColumnIndex("apszNickName")));
			user.setAusPhotoNumber(cursor.getInt(cursor.getColumnIndex("ausPhotoNumber")));
			user.setMlTotalOnlineTime(cursor.getInt(cursor.getColumnIndex("mlTotalOnlineTime")));
			user.setMwBirthdayYear(cursor.getInt(cursor.getColumnIndex("mwBirthdayYear")));
			user.setMbyBirthdayMonth((byte) cursor.getInt(cursor.getColumnIndex("mbyBirthdayMonth")));
			user.setMbyBirthdayDay((byte) cursor.getInt(cursor.getColumnIndex("mbyBirthdayDay")));
			user.setMbyCountry((byte) cursor.getInt(cursor.getColumnIndex("mbyCountry")));
			user.setMacProvince(cursor.getString(cursor.getColumnIndex("macProvince")));
			user.setMacCity(cursor.getString(cursor.getColumnIndex("macCity")));
			user.setMacUserIntro(cursor.getString(cursor.getColumnIndex("macUserIntro")));
			user.setMacUserEmotion(cursor.getString(cursor.getColumnIndex("macUserEmotion")));
			user.setMacUserBloodType(cursor.getString(cursor.getColumnIndex("macUserBloodType")));
			user.setToken(cursor.getString(cursor.getColumnIndex("token")));
			// Only a stored 1 reads back as true, which matches how insertUser writes realname and
			// mbSex.
			user.setBang(cursor.getInt(cursor.getColumnIndex("realname"))==1);
			user.setSignType(cursor.getInt(cursor.getColumnIndex("signtype")));
			user.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
			user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
			user.setLoginTime(cursor.getLong(cursor.getColumnIndex("lasttime")));
			user.setMbSex(cursor.getInt(cursor.getColumnIndex("mbSex")) == 1);
			users.add(user);
		}
		} finally {
		// The cursor is closed before the database it reads from.
		cursor.close();
		db.close();
		}
		return users;
	}

	// 删除所有数据
	public void deleteAllUsers() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// With no WHERE clause, every saved user row is removed.
		String sql = "delete from infolocaluser";
		UtilLog.info(TAG, sql);
		db.execSQL(sql);
		db.close();
	}
}
