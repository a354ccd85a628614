/*
 * Serializable response holder for user data: top-level status fields, one user record in data and
 * a list of search matches in list. Both nested record types are non-static inner classes, so each
 * instance keeps a reference to the UserInfo that created it, and serialising one also writes that
 * enclosing object. Apart from the accessors, nothing here computes or checks values.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import com.brirovio.sina.libcommon.info.IdentityInfo;
import com.brirovio.sina.libcommon.info.ManageInfo;

import java.io.Serializable;
import java.util.List;

public class UserInfo implements Serializable {

    public String code;
    public String msg;
    public String result;
    public String ecode;
    public Result data;
    public int total_count;
    public String uid;
    public String dt;
    public String debug_dt;
    public List<SearchUserInfo> list;

    public class SearchUserInfo implements Serializable {
        public String nick_nm;
        public String user_id;
        public String photo_num;

        /**
         * A plain int with matching accessors; the code gives no meaning to any particular value.
         */
        public int isGuan;

        public int getIsGuan() {
            return isGuan;
        }

        public void setIsGuan(int isGuan) {
            this.isGuan = isGuan;
        }
    }

    public class Result implements Serializable {
        public String nick_nm;
        public String mobile;
        public String phonenumber;

        public String phone_num;

        public String user_id;
        public String home_page;
        public String user_nm;
        public String post_code;
        public List<IdentityInfo> identity;
        public String blood_type;
        public String user_email;
        public List<ManageInfo> manage;
        public String use_selfdefine_photo;
        public String user_marriage;
        public String weight;
        public String stature;
        public String photo_num;
        public String user_occupation;
        public String user_degree;

        public int isGuan;
        public boolean isForbidTalk;
        public boolean isRobot;

        /**
         * The accessor names differ from the field: getForbid and setForbid read and write
         * isForbidTalk, while isRobot() shares its name with the field it returns.
         */
        public boolean getForbid() {
            return isForbidTalk;
        }

        public int getIsGuan() {
            return isGuan;
        }

        public boolean isRobot() {
            return isRobot;
        }

        public void setForbid(boolean forbid) {
            isForbidTalk = forbid;
        }

        public void setIsGuan(int isGuan) {
            this.isGuan = isGuan;
        }

        public void setRobot(boolean robot) {
            isRobot = robot;
        }

        public String user_intro;
        public String user_sex;
        public String user_birth;
        public String user_limit;
        public String user_country;
        public String user_province;
        public String user_city;
        public String reg_date;
        public String user_interest;
        public String city_can_be_seen;
        public String user_addr;
        /**
         * Starts at -1 instead of Java's default 0 whenever a Result is built through its
         * constructor, so a 0 here was assigned explicitly.
         */
        public int avatar = -1;
        public String avatarremark;
    }


}
