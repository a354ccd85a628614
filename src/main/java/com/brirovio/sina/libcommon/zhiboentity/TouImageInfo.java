/*
 * Serializable response holder: a code, a message and a data block with one photo_num string.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;

public class TouImageInfo implements Serializable {
    public String code;
    public String msg;

    public RegInfo data;

    public class RegInfo implements Serializable {
        public String photo_num;
    }
}
