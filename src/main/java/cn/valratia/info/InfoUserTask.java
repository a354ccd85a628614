/*
 * Represents one task with an id, a name, two flags, a bonus and a pageId, and defines both
 * identity and order by taskId alone. compareTo, equals and hashCode read only taskId, so sorting
 * gives ascending id order and a hash set keeps one task per id.
 */
package cn.valratia.info;

public class InfoUserTask implements Comparable{
	private int taskId;//任务ID
	/**
	 * Starts as "" rather than null, so the no-argument constructor leaves an empty but usable
	 * name.
	 */
	private String taskName="";//任务名称
	private int isFinish;//是否完成任务（0：没有，1完成）
	private int isAward;//是否领取奖励（0：没有，1完成）
	private int bonus;//奖励数额
	private int pageId;//跳转页面ID
	public InfoUserTask(){
		
	}
	public InfoUserTask(int taskId, String taskName, int isFinish,
			int isAward, int bonus, int pageId) {
		super();
		this.taskId = taskId;
		this.taskName = taskName;
		this.isFinish = isFinish;
		this.isAward = isAward;
		this.bonus = bonus;
		this.pageId = pageId;
	}
	/**
	 * Casts the argument to InfoUserTask and subtracts ids. For example, taskId 3 against 5 gives
	 * -2, so task 3 sorts first.
	 */
	@Override
	public int compareTo(Object obj) {
		InfoUserTask u = (InfoUserTask) obj;
		return this.taskId-u.getTaskId();
	}
	@Override
	public boolean equals(Object obj){
		InfoUserTask u = (InfoUserTask) obj;
		return this.taskId==u.getTaskId();
	}
	/**
	 * Returning taskId keeps hash codes consistent with equals. Two tasks with id 7 but different
	 * names or bonuses share a bucket and count as one.
	 */
	@Override
	public int hashCode(){
		return taskId;
	}
	public int getBonus() {
		return bonus;
	}
	public int getPageId() {
		return pageId;
	}
	public int getTaskId() {
		return taskId;
	}
	public String getTaskName() {
		return taskName;
	}
	public int isAward() {
		return isAward;
	}
	public int isFinish() {
		return isFinish;
	}
	public void setAward(int isAward) {
		this.isAward = isAward;
	}
	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
	public void setFinish(int isFinish) {
		this.isFinish = isFinish;
	}
	public void setPageId(int pageId) {
		this.pageId = pageId;
	}
	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	@Override
	public String toString() {
		return "InfoUserTask [taskId=" + taskId + ", taskName=" + taskName
				+ ", isFinish=" + isFinish + ", isAward=" + isAward
				+ ", bonus=" + bonus + ", pageId=" + pageId + "]";
	}
	
	
	
}
