/*
 * Serializable response holder for a list of anchor records, each carrying room fields, server
 * addresses and a packed anchorState bit field. AnchorInfo identifies records by id alone, since
 * equals and hashCode both use only id, so sets and maps treat two records with the same id as
 * one. Flag queries read single bits of anchorState or compare stype and screenType to fixed
 * values, and set copies a subset of fields from another record in place.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import com.brirovio.sina.libcommon.info.UserLevelInfo;

import java.io.Serializable;
import java.util.List;

public class ZhuboInfo implements Serializable {

    public String code;
    public String msg;
    public List<AnchorInfo> info;


    /**
     * Inherits entyType from AbsInfo; only the no-argument constructor assigns it.
     */
    public static class AnchorInfo extends AbsInfo implements Serializable {
        public int familyid;
        public String familyname;
        public long id;
        public String name;
        public String title;
        public int aud;
        public int phid;
        public int roomid;
        public int stype;
        public String topic;
        public String pos;
        public String dpic;
        public List<RoomIp> ip;
        public int index;
        public int screenType;

        /**
         * Bit field read by isByteSet: bit 0 feeds isGameFish, bit 7 isLianghao, bit 8
         * isSingleMobileGameLive and bit 9 isDoubleMobileGameLive.
         */
        public int anchorState;

        public int troopid;
        public String troopname;

        public String url;
        public String gameName;
        public String coverid;

        UserLevelInfo levelInfo;
        UserInfo.Result userInfo;
        public int nobility;

        public int ret;

        /**
         * Defaults to true; only the boolean constructor changes it, and set does not copy it.
         */
        public boolean isAnchor = true;

        public class RoomIp implements Serializable {
            public String ip;
            public short port;
            public int property;
            public short isp;

        }


        public class SearchUserInfo {
            public String nick_nm;
            public String user_id;
            public String photo_num;

            public int isGuan;

            public int getIsGuan() {
                return isGuan;
            }

            public void setIsGuan(int isGuan) {
                this.isGuan = isGuan;
            }
        }


        public AnchorInfo() {
            this.entyType = 0;
        }

        /**
         * Assigns only the listed fields, with domain stored as url; entyType, anchorState and
         * screenType keep their initial values and isAnchor stays true.
         */
        public AnchorInfo(int familyid, String familyname, long id, String name, String title, int aud, int phid, int roomid, int stype, String topic, String pos, String dpic, List<RoomIp> ip, String domain) {
            this.familyid = familyid;
            this.familyname = familyname;
            this.id = id;
            this.name = name;
            this.title = title;
            this.aud = aud;
            this.phid = phid;
            this.roomid = roomid;
            this.stype = stype;
            this.topic = topic;
            this.pos = pos;
            this.dpic = dpic;
            this.ip = ip;
            this.url = domain;
        }

        public AnchorInfo(boolean isAnchor) {
            this.isAnchor = isAnchor;
        }

        /**
         * Folds the 64-bit id into 32 bits by XOR-ing its two halves, so id 0x100000002 gives 1 ^
         * 2 = 3; this keeps hashCode consistent with equals, which also compares only id.
         */
        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }

        /**
         * Tests a single bit despite the name: with anchorState 0x300, bytepos 8 gives 0x100 &
         * 0x300 = 0x100, which equals the mask, so it returns true, while bytepos 0 gives 0 and
         * returns false.
         */
        private boolean isByteSet(int bytepos) {
            return (1 << bytepos & this.anchorState) == (1 << bytepos);

        }

        public boolean isGameFish() {
            return isByteSet(0);
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * True when either game-live bit, 8 or 9, is set; anchorState 0x100 alone is enough.
         */
        public boolean isGameRoom() {
            return isSingleMobileGameLive() || isDoubleMobileGameLive() ? true : false;
        }

        //判断直播间的房间类型
        public boolean isRoomType() {
            return this.stype == 0 ? true : false;
        }

        //判断直播间是否横屏
        public boolean isHorizen() {
            return this.screenType == 1 ? true : false;
        }

        //判断直播间是否是靓号
        public boolean isLianghao() {
            return isByteSet(7);
        }

        //是否单端游戏直播
        public boolean isSingleMobileGameLive() {
            return isByteSet(8);
        }

        // 是否双端游戏直播
        public boolean isDoubleMobileGameLive() {
            return isByteSet(9);
        }

        /**
         * Compares ids only and returns false for null, since null fails instanceof; a subclass
         * instance with the same id also counts as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (!(o instanceof AnchorInfo)) {
                return false;
            }
            AnchorInfo other = (AnchorInfo) o;
            return this.id == other.id;
        }

        /**
         * Copies references rather than contents, so the ip list, levelInfo and userInfo end up
         * shared with the source; anchorState, index, nobility, ret, isAnchor and entyType are not
         * copied, and a null argument throws at the first assignment.
         */
        public void set(AnchorInfo anchorInfo) {
            this.ip = anchorInfo.ip;
            this.id = anchorInfo.id;
            this.name = anchorInfo.name;
            this.title = anchorInfo.title;
            this.aud = anchorInfo.aud;
            this.phid = anchorInfo.phid;
            this.roomid = anchorInfo.roomid;
            this.familyid = anchorInfo.familyid;
            this.familyname = anchorInfo.familyname;
            this.stype = anchorInfo.stype;
            this.topic = anchorInfo.topic;
            this.pos = anchorInfo.pos;
            this.dpic = anchorInfo.dpic;
            this.levelInfo = anchorInfo.levelInfo;
            this.userInfo = anchorInfo.userInfo;
            this.url = anchorInfo.url;

            try {
                this.gameName = anchorInfo.gameName;
                this.coverid = anchorInfo.coverid;
                this.screenType = anchorInfo.screenType;
                this.troopid = anchorInfo.troopid;
                this.troopname = anchorInfo.troopname;
            } catch (Exception ex) {
            }
        }

        /**
         * Lists the constructor-argument fields except url; ip is printed through the list's own
         * toString.
         */
        @Override
        public String toString() {
            return "AnchorInfo{" +
                    "familyid=" + familyid +
                    ", familyname=" + familyname +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", title='" + title + '\'' +
                    ", aud='" + aud + '\'' +
                    ", phid=" + phid +
                    ", roomid='" + roomid + '\'' +
                    ", stype=" + stype +
                    ", topic='" + topic + '\'' +
                    ", pos='" + pos + '\'' +
                    ", dpic='" + dpic + '\'' +
                    ", ip=" + ip +
                    '}';
        }

        public UserLevelInfo getLevelInfo() {
            return this.levelInfo;
        }

        public UserInfo.Result getUserInfo() {
            return this.userInfo;
        }
    }
}
