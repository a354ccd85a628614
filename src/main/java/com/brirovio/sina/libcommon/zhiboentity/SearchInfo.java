package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a user search (Gson from the search reply); handed to SearchActivity's handler in a
 * Bundle as "info". UserInfo is an inner class, also built by hand as searchInfo.new UserInfo().
 */
public class SearchInfo implements Serializable {

    public List<UserInfo> list;

    public class UserInfo implements Serializable {
        public String user_id;
        public String nick_nm;
        public String photo_num;
    }
}
