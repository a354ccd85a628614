/*
 * End-of-scene result for the user, carrying prize status, the count of correct answers, the money
 * reward and one page of the winner list.
 */
package cn.valratia.aqsystem.protecal.pack;

import java.util.List;

public class AQSenceUserEndRS extends BaseProtecal {
    public static final int MSG = 0x1908;
    private int scene_id; //场景场id
    private int send_over; //奖品是否已发完
    private long answer_ok_num; //群答结果场-答对人数
    private long money; //现金奖励
    private int page_num;//赠送榜单-当前页数
    private int list_num;//赠送榜单-人数
    /**
     * Gson builds each element from the JSON array; the list is null when the key is absent.
     */
    private List<Winner> winner_list; //赠送榜单-中奖用户信息

    public long getAnswer_ok_num() {
        return answer_ok_num;
    }

    public int getList_num() {
        return list_num;
    }

    public long getMoney() {
        return money;
    }

    @Override
    public int getMsg() {
        return MSG;
    }

    public int getPage_num() {
        return page_num;
    }

    public int getScene_id() {
        return scene_id;
    }

    public int getSend_over() {
        return send_over;
    }

    public List<Winner> getWinner_list() {
        return winner_list;
    }


    /**
     * One winner entry whose hid, uid and name are filled by Gson from the JSON object and are
     * read only through the getters.
     */
    public class Winner {
        int hid;
        long uid;

        public int getHid() {
            return hid;
        }

        public String getName() {
            return name;
        }

        public long getUid() {
            return uid;
        }

        String name;
    }

}
