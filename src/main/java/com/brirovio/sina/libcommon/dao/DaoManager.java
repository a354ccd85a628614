package com.brirovio.sina.libcommon.dao;

import android.content.Context;

/**
 * Holds the app's DAOs. Both fields stay null until {@link #init(Context)}; both reach the one stored
 * row of the logged-in user (table infolocaluser in user.db).
 */
public class DaoManager {

	private static DaoManager instance;

	/** The stored logged-in user (LogicCenter). */
	public DaoUser localUserDao;
	/** The same store as {@link #localUserDao}, as the login pages name it. */
	public DaoUser userInfoDao;

	private DaoManager() {
	}

	public static synchronized DaoManager getInstance() {
		if (instance == null) {
			instance = new DaoManager();
		}
		return instance;
	}

	/** Opens the DAOs on the application context; later calls keep the existing ones. */
	public synchronized void init(Context context) {
		if (localUserDao == null) {
			Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
			localUserDao = new DaoUser(app);
			userInfoDao = localUserDao;
		}
	}
}
