/*
 * Serializable message recording that a manager id performed an operation of type byOpType on a
 * user id, with a description string. The no-argument constructor leaves both ids and the type at
 * 0 and the description null, so the setters must fill them.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

public class InfoBeOperated extends InfoMsgBase implements Serializable {
	private long ai64ManagerID;
	private long ai64UserID;
	/**
	 * A single byte, so the operation type ranges from -128 to 127.
	 */
	private byte byOpType;
	private String apszDescribe;

	public InfoBeOperated() {
	}

	/**
	 * @param ai64ManagerID
	 *            操作管理员的id
	 * @param ai64UserID
	 *            被操作用户的id
	 * @param byOpType
	 *            操作类型
	 * @param apszDescribe
	 *            具体描述信息
	 */
	public InfoBeOperated(long ai64ManagerID, long ai64UserID, byte byOpType,
			String apszDescribe) {
		super();
		this.ai64ManagerID = ai64ManagerID;
		this.ai64UserID = ai64UserID;
		this.byOpType = byOpType;
		this.apszDescribe = apszDescribe;
	}

	public long getAi64ManagerID() {
		return ai64ManagerID;
	}

	public long getAi64UserID() {
		return ai64UserID;
	}

	public String getApszDescribe() {
		return apszDescribe;
	}

	public byte getByOpType() {
		return byOpType;
	}

	public void setAi64ManagerID(long ai64ManagerID) {
		this.ai64ManagerID = ai64ManagerID;
	}

	public void setAi64UserID(long ai64UserID) {
		this.ai64UserID = ai64UserID;
	}

	public void setApszDescribe(String apszDescribe) {
		this.apszDescribe = apszDescribe;
	}

	public void setByOpType(byte byOpType) {
		this.byOpType = byOpType;
	}

}
