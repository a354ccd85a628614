package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;
import java.util.List;

/**
 * 显吧模块化推荐列表数据
 */
public class RightListInfo implements Serializable {

	public String code;// 通用返回码
	public String msg;// 通用错误信息
	public List<DataResult> info;// 信息

	public class DataResult implements Serializable {
		public String RID;// 模块ID
		public String bar_name;// jump_type属性对应值
		public String Adddate;// 属性生成时间
		public String jump_type;// 协议类型
		public String client_type;// 客户端类型
		public String link_url;// 打开的链接地址
		public String show_url;// posterUrl
		public String open_type;// 打开方式
		public String Parent_RID;// 父模块ID
		public String Animation;// 模块动画id
		public String disp_order;// 排序值
		public List<ChildDataResult> data;

		public class ChildDataResult implements Serializable {
			public String RID;// 模块ID
			public String bar_name;// jump_type属性对应值
			public String Adddate;// 属性生成时间
			public String jump_type;// 协议类型
			public String client_type;// 客户端类型
			public String link_url;// 打开的链接地址
			public String show_url;// posterUrl
			public String open_type;// 打开方式
			public String Parent_RID;// 父模块ID
			public String Animation;// 模块动画id
			public String disp_order;// 排序值
		}
	}

}
