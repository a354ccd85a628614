package com.brirovio.sina.libcommon.zhiboentity;

import com.brirovio.sina.libcommon.info.IdentityInfo;
import com.brirovio.sina.libcommon.info.ManageInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 显吧登录认证返回的数据
 */
public class ShowLoginInfo implements Serializable {

	public String code;// 通用返回码
	public String msg;// 通用错误信息
	public Result data;

	public class Result implements Serializable {
		public String token;// 登录令牌
		public String is_give;

		public UserInfo info;// 用户信息

		public class UserInfo implements Serializable {
			public String user_nm;// 用户名
			public String user_id;// 用户id
			public String photo_num;// 头像个数
			public String phone_num;// 电话
			public String user_addr;// 用户地址
			public String state;// 用户状态
			public String home_page;// 用户home page
			public String nick_nm;// 用户昵称
			public String user_sex;// 性别
			public String user_birth;// 用户生日
			public String user_occupation;// 职业
			public String user_interest;// 爱好
			public String user_limit;// 观看用户的权限
			public String user_email;// 电子邮件
			public String stature;// 用户身高
			public String weight;// 用户体重
			public String blood_type;// 用户血型
			public String user_degree;// 学历
			public String user_marriage;// 婚姻状况
			public String city_can_be_seen;// 城市可见范围
			public String user_intro;// 用户简介
			public String use_selfdefine_photo;// 是否使用自定义头像
			public String reg_date;// 注册日期
			public String mobile;// 用户手机
			public String user_country;// 用户国家
			public String user_province;// 用户省份或地区
			public String user_city;// 用户城市
			public String post_code;// 地区邮编
			public String familyid;// 家族id
			public String phonenumber;// 绑定的手机号
			public List<IdentityInfo> identity;
			public List<ManageInfo> manage;

		}

	}

}
