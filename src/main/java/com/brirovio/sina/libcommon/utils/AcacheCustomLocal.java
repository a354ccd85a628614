/*
 * Reads and writes the family id and login token in the ACache store; when the cache has no value,
 * each getter falls back to AppKernelManager.localUser and writes what it finds back to the cache
 * for later reads.
 */
package com.brirovio.sina.libcommon.utils;

import android.content.Context;

import com.brirovio.sina.libcommon.mananger.AppKernelManager;

public class AcacheCustomLocal {

	/**
	 * 获取ACache实例对象
	 */
	public static ACache getCache(Context ctx) {
		return ACache.get(ctx);
	}

	/**
	 * 保存family id
	 * 
	 * @param familyId 为空时保存"0"
	 */
	public static void saveFamilyId(Context ctx, String familyId) {
		// Null and empty ids are both stored as "0".
		if (familyId == null || "".equals(familyId)) {
			familyId = "0";
		}
		getCache(ctx).put("myFamilyid", familyId);
	}

	/**
	 * 获取familyid 首先在本地获取，没有的话要去userinfo里面拿，拿到了之后要保存到本地，拿不到就显示null
	 * 
	 * @return familyId
	 */
	public static String getFamilyId(Context ctx) {
		String familyId = getCache(ctx).getAsString("myFamilyid");
		UtilLog.info("acache", "familyid========" + familyId);
		// Only a missing entry falls back; an empty id from localUser is cached as "0" yet
		// returned empty on this call.
		if (familyId == null) {
			if (AppKernelManager.localUser != null && AppKernelManager.localUser.getFamilyId() != null) {
				saveFamilyId(ctx, AppKernelManager.localUser.getFamilyId());
				familyId = AppKernelManager.localUser.getFamilyId();
			}
		}
		return familyId;
	}

	/**
	 * 获取登录缓存（登录token）：先取本地缓存，没有的话从localUser里拿，拿到了之后保存到本地，拿不到返回null
	 */
	public static String getLoginCache(Context ctx) {
		String token = getCache(ctx).getAsString("myLoginToken");
		// An empty cached token is treated like a missing one here.
		if (token == null || "".equals(token)) {
			String userToken = AppKernelManager.localUser == null ? null : AppKernelManager.localUser.getToken();
			if (userToken != null && !"".equals(userToken)) {
				getCache(ctx).put("myLoginToken", userToken);
				token = userToken;
			}
		}
		return token;
	}

}
