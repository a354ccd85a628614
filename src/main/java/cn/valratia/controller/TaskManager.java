/*
 * Static helpers that each build one InfoTask with a fixed taskType code, an optional Handler and
 * an optional payload in taskObj (or cardLocation), then pass it to ControllerService.addTask.
 * Each code and payload type must match a case in ControllerService's worker switch. Among the
 * codes here, 64, 63, 53, 54, 42, 36, 34, 204 and 208 have cases there, 31 is run by addTask on
 * its own thread, and the rest reach the worker's default branch.
 */
package cn.valratia.controller;

import android.os.Handler;

import cn.valratia.info.InfoTask;
import cn.valratia.info.InfoUserOpenReport;

public class TaskManager {

	/** 检查更新 */
	public static void checkUpdateTask(Handler handler) {
		// The handler parameter is not stored; the task carries only type 1.
		InfoTask task = new InfoTask();
		task.taskType = 1;
		ControllerService.addTask(task);
	}

	public static void SendAudeoByte(Handler handler,Object data) {
		InfoTask task = new InfoTask();
		// data must be a byte[], because the worker casts taskObj to byte[] before sending it as
		// audio.
		task.taskType = 64;
		task.handler = handler;
		task.taskObj = data;
		ControllerService.addTask(task);
	}

	public static void meidaOpenVideo(int userid) {
		InfoTask task = new InfoTask();
		task.taskType = 53;
		// The int is autoboxed to Integer, which the worker casts back before calling
		// openAvsVideo.
		task.taskObj = userid;
		ControllerService.addTask(task);
	}

	public static void meidaCloseVideo(int userid) {
		InfoTask task = new InfoTask();
		task.taskType = 54;
		// As with opening, the boxed Integer id goes to pauseAvsVideo in the worker.
		task.taskObj = userid;
		ControllerService.addTask(task);
	}

	/** 第一次安装解析数值 */
	public static void firstInstallTask(Handler handler) {
		// The handler is not stored here either.
		InfoTask task = new InfoTask();
		task.taskType = 3;
		ControllerService.addTask(task);
	}

	/** 解析游戏市场 */
	public static void parseMarketTask(Handler handler) {
		// The handler parameter is ignored; only type 2 is queued.
		InfoTask task = new InfoTask();
		task.taskType = 2;
		ControllerService.addTask(task);
	}

	public static void updateUserMsg(Handler handler, Object obj) {
		InfoTask task = new InfoTask();
		task.taskType = 16;
		task.handler = handler;
		task.taskObj = obj;
		ControllerService.addTask(task);
	}

	public static void SendVideoByte(Handler handler,Object data,boolean isKey) {
		InfoTask task = new InfoTask();
		task.taskType = 63;
		task.handler = handler;
		// data must be a byte[]; it is wrapped with the key-frame flag so that the worker can pass
		// both to sendVideo.
		InfoTask.MediaData info = new InfoTask.MediaData(data,isKey);
		task.taskObj = info;
		ControllerService.addTask(task);
	}

	public static void userRegistTask(Handler handler, Object obj) {
		InfoTask task = new InfoTask();
		task.taskType = 15;
		task.handler = handler;
		task.taskObj = obj;
		ControllerService.addTask(task);
	}

	public static void userPhoneRegistTask(Handler handler, Object obj) {
		InfoTask task = new InfoTask();
		task.taskType = 195;
		task.handler = handler;
		task.taskObj = obj;
		ControllerService.addTask(task);
	}

	public static void logoutUser(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 17;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	public static void loadVcode(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 6;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	public static void loadPhoneVcode(Handler handler, String phonenumber) {
		InfoTask task = new InfoTask();
		task.taskType = 194;
		task.handler = handler;
		// The phone number string is the payload.
		task.taskObj = phonenumber;
		ControllerService.addTask(task);
	}

	public static void userGetValue(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 18;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/**
	 * 获取他人个人信息
	 * */
	public static void userGetOtherInfo(Handler handler, long userid) {
		InfoTask task = new InfoTask();
		task.taskType = 19;
		task.handler = handler;
		// The long id is autoboxed to Long in taskObj.
		task.taskObj = userid;
		ControllerService.addTask(task);
	}


	/**
	 * 第三方微信授权登陆，获取用户信息
	 * @param handler
	 * @param object 某个信息类
	 */
	public static void userGetTokenWechatTask(Handler handler,Object object) {
		InfoTask task = new InfoTask();
		task.taskType = 303;
		task.handler = handler;
		task.taskObj = object;
		ControllerService.addTask(task);
	}

	/** 闪照是否隐身互换 */
	public static void userHideChange(Handler handler) {
		InfoTask task = new InfoTask();
		// No payload; the worker passes only the handler to userHideChange.
		task.taskType = 42;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	public static void commitFeedback(Handler handler, Object obj) {
		InfoTask task = new InfoTask();
		task.taskType = 5;
		task.handler = handler;
		task.taskObj = obj;
		ControllerService.addTask(task);
	}

	// 房间相关
	/**
	 * @param isSend
	 *            判断是否是正常退出
	 */
	public static void userLogoutTask(boolean isSend) {
		InfoTask task = new InfoTask();
		task.taskType = 12;
		// The flag is boxed to Boolean; no handler is attached.
		task.taskObj = isSend;
		ControllerService.addTask(task);
	}

	public static void managerHandleUser(Handler handler, Object obj) {
		InfoTask task = new InfoTask();
		// obj must be Object[] {Long, Integer, Integer, String}, because case 208 in the worker
		// casts each element in that order.
		task.taskObj = obj;
		task.handler = handler;
		task.taskType = 208;
		ControllerService.addTask(task);
	}

	/**
	 * 重新初始化
	 */
	public static void roomInitHandlerReconnected(Handler handler) {
		InfoTask task = new InfoTask();
		// The worker hands this handler to initHandlerReconnected.
		task.taskType = 36;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/** 加载礼物列表 */
	public static void roomLoadGift(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 37;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/**
	 * 发送点赞请求
	 * 
	 * @param handler
	 * @param data
	 */
	public static void roomGuestLike(Handler handler, long data) {
		InfoTask task = new InfoTask();
		task.taskType = 35;
		task.handler = handler;
		// The long is boxed to Long in taskObj.
		task.taskObj = data;
		ControllerService.addTask(task);
	}

	/**
	 * 离开房间
	 */
	public static void roomLogout(Handler handler) {
		InfoTask task = new InfoTask();
		// Type 31 makes addTask call logoutRoom on a new thread instead of queuing the task.
		task.taskType = 31;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/**
	 * 释放handler
	 * 
	 */
	public static void roomReleaseHandler() {
		InfoTask task = new InfoTask();
		// No handler or payload; the worker only calls releaseHandler.
		task.taskType = 34;
		ControllerService.addTask(task);
	}

	/**
	 * 获取最优ip
	 */
	public static void bestIp() {
		InfoTask task = new InfoTask();
		// The worker calls AvsBestIpData on BinManager's IP component.
		task.taskType = 204;
		ControllerService.addTask(task);
	}

	/**检测彩蛋游戏是否存在
	 * @param handler*/
	public static void eggGet(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 160;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/**彩蛋检测
	 * @param handler*/
	public static void eggCheck(Handler handler) {
		InfoTask task = new InfoTask();
		task.taskType = 161;
		task.handler = handler;
		ControllerService.addTask(task);
	}

	/**彩蛋打开上报
	 * @param vodieoHandler*/
	public static void eggPay(Handler vodieoHandler) {
		InfoTask task = new InfoTask();
		task.taskType = 162;
		task.handler = vodieoHandler;
		ControllerService.addTask(task);
	}

	/**fGame游戏授权
	 * @param vodieoHandler*/
	public static void fgameAuthor(Handler vodieoHandler,long myuserid,String exthperanchor,String roomid) {
		InfoTask task = new InfoTask();
		task.handler = vodieoHandler;
		// The array order is user id (boxed Long), exthperanchor, roomid.
		task.taskObj = new Object[]{myuserid,exthperanchor,roomid};
		task.taskType = 217;
		ControllerService.addTask(task);
	}

	/**
	 *  请求掘金者游戏初始化接口
	 */
	public static void minerGetStart(Handler vodieoHandler) {
		InfoTask task = new InfoTask();
		task.taskType = 769;
		task.handler = vodieoHandler;
		ControllerService.addTask(task);
	}

	/**
	 * 请求掘金者游戏翻牌通知服务
	 */
	public static void minerOpenCard(Handler vodieoHandler, int cardLocation) {
		InfoTask task = new InfoTask();
		task.taskType = 770;
		task.handler = vodieoHandler;
		// The card position goes in cardLocation rather than taskObj.
		task.cardLocation = cardLocation;
		ControllerService.addTask(task);
	}

	/**
	 * 上报用户打开第一次打开app的行为
	 */
	public static void reportUserOpenAPP(Handler vodieoHandler) {
		// An InfoUserOpenReport is used instead of a plain InfoTask; since addTask accepts it, it
		// is an InfoTask subtype.
		InfoUserOpenReport _task = new InfoUserOpenReport();
		_task.handler = vodieoHandler;
		_task.taskType = 222;
		ControllerService.addTask(_task);
	}

}
