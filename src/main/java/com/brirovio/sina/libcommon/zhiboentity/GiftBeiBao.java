/*
 * Serializable bean for a gift-inventory reply: a status code, a message, a result flag and a user
 * id, plus the list of gifts with their counts. Each field has a plain getter and setter. toString
 * prints every field, the gifts list included.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;
import java.util.List;

public class GiftBeiBao implements Serializable{

	private long e_code;
	private String msg;
	private int plamid;
	private boolean result;
	private long user_id;
	/**
	 * Stays null until setGifts is called, so callers must check before iterating.
	 */
	private List<GiftsBean> gifts;

	public long getE_code() {
		return e_code;
	}

	public void setE_code(long e_code) {
		this.e_code = e_code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getPlamid() {
		return plamid;
	}

	public void setPlamid(int plamid) {
		this.plamid = plamid;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public List<GiftsBean> getGifts() {
		return gifts;
	}

	public void setGifts(List<GiftsBean> gifts) {
		this.gifts = gifts;
	}

	@Override
	public String toString() {
		// GiftsBean has no toString of its own, so each gift in the list prints as its class name
		// and hash code.
		return "GiftBeiBao{" +
				"e_code=" + e_code +
				", msg='" + msg + '\'' +
				", plamid=" + plamid +
				", result=" + result +
				", user_id=" + user_id +
				", gifts=" + gifts +
				'}';
	}

	/**
	 * One gift entry; the static nested class can be built and serialized without an outer
	 * GiftBeiBao.
	 */
	public static class GiftsBean implements Serializable {

		private int gift_id;
		private String gift_name;
		/**
		 * Number of this gift held.
		 */
		private int gift_num;
		private int gift_property;
		private int gift_type_id;
		private int plamid;
		private String pic;
		private String remark;
		private int use_property;


		public int getGift_id() {
			return gift_id;
		}

		public void setGift_id(int gift_id) {
			this.gift_id = gift_id;
		}

		public String getGift_name() {
			return gift_name;
		}

		public void setGift_name(String gift_name) {
			this.gift_name = gift_name;
		}

		public int getGift_num() {
			return gift_num;
		}

		public void setGift_num(int gift_num) {
			this.gift_num = gift_num;
		}

		public int getGift_property() {
			return gift_property;
		}

		public void setGift_property(int gift_property) {
			this.gift_property = gift_property;
		}

		public int getGift_type_id() {
			return gift_type_id;
		}

		public void setGift_type_id(int gift_type_id) {
			this.gift_type_id = gift_type_id;
		}

		public int getPlamid() {
			return plamid;
		}

		public void setPlamid(int plamid) {
			this.plamid = plamid;
		}

		public String getPic() {
			return pic;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public String getRemark() {
			return remark;
		}

		public void setRemark(String remark) {
			this.remark = remark;
		}

		public int getUse_property() {
			return use_property;
		}

		public void setUse_property(int use_property) {
			this.use_property = use_property;
		}
	}
}
