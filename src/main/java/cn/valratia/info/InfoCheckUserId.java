/*
 * An InfoTask that carries one public int user id to check.
 */
package cn.valratia.info;

/**
 * 检测id的状态
 */
public class InfoCheckUserId extends InfoTask {
	public int userId;

}
