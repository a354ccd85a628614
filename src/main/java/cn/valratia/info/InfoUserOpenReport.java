package cn.valratia.info;

/**
 * 用户开播上报: the task (type 222) that reports the anchor's stream opening; its reply goes to the
 * task's handler.
 */
public class InfoUserOpenReport extends InfoTask {
}
