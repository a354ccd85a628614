/*
 * Holds switch configuration as two lists of string-valued entries, plus a nested shape for a
 * response with an integer code and a data block of four integer fields. Every type here only
 * stores what its setters are given and returns the same references from its getters, with no
 * checks, defaults or conversion, so a list that was never set reads as null.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.util.List;

public class Switchs {

	/**
	 * Backing field for getControlSwitchs and setControlSwitchs; the getter returns this list
	 * itself rather than a copy, so changes made through it show up here.
	 */
	private List<SwitchsBean> c;
	private List<SwitchsBean> s;

	public List<SwitchsBean> getControlSwitchs() {
		return this.c;
	}

	public List<SwitchsBean> getSwitchs() {
		return this.s;
	}

	public void setControlSwitchs(List<SwitchsBean> controlSwitchs) {
		this.c = controlSwitchs;
	}

	public void setSwitchs(List<SwitchsBean> switchs) {
		this.s = switchs;
	}

	/**
	 * Seven string fields with matching getters and setters; none is validated or parsed, so any
	 * value, including null, passes through unchanged.
	 */
	public static class SwitchsBean {
		private String c;
		private String ct;
		private String i;
		private String o;
		private String r;
		private String t;
		private String v;

		public String getC() {
			return this.c;
		}

		public String getCt() {
			return this.ct;
		}

		public String getI() {
			return this.i;
		}

		public String getO() {
			return this.o;
		}

		public String getR() {
			return this.r;
		}

		public String getT() {
			return this.t;
		}

		public String getV() {
			return this.v;
		}

		public void setC(String c) {
			this.c = c;
		}

		public void setCt(String ct) {
			this.ct = ct;
		}

		public void setI(String i) {
			this.i = i;
		}

		public void setO(String o) {
			this.o = o;
		}

		public void setR(String r) {
			this.r = r;
		}

		public void setT(String t) {
			this.t = t;
		}

		public void setV(String v) {
			this.v = v;
		}
	}

	public static class AnchorSwitch {

		private int code;
		private DataBean data;

		public int getCode() {
			return code;
		}

		public DataBean getData() {
			return data;
		}

		public void setCode(int code) {
			this.code = code;
		}

		public void setData(DataBean data) {
			this.data = data;
		}

		public static class DataBean {

			private int endDt;
			private int nowDt;
			private int startDt;
			private int state;

			public int getEndDt() {
				return endDt;
			}

			public int getNowDt() {
				return nowDt;
			}

			public int getStartDt() {
				return startDt;
			}

			public int getState() {
				return state;
			}

			public void setEndDt(int endDt) {
				this.endDt = endDt;
			}

			public void setNowDt(int nowDt) {
				this.nowDt = nowDt;
			}

			public void setStartDt(int startDt) {
				this.startDt = startDt;
			}

			public void setState(int state) {
				this.state = state;
			}
		}
	}
}
