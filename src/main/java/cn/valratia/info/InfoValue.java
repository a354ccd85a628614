/*
 * A data holder for one record of the "infovalue" table, with ids, amount, points, state, payment
 * details, agent details and timestamps. The string constants give column names and the fields
 * hold one row's values. Nothing in the class ties a constant to a field, so any code that maps
 * columns to fields must pair them itself. Accessors only read and write fields: they do no
 * validation or conversion, and they keep nulls.
 */
package cn.valratia.info;


public class InfoValue {
    /**
     * Column-name keys. VAR_ID is "p_order_id" while the field it reads most like is called id.
     */
    public final static String VAR_ID = "p_order_id";
    public final static String VAR_HALL_ID = "hall_id";
    public final static String VAR_USER_ID = "user_id";
    public final static String VAR_PAY_ORDER_ID = "pay_order_id";
    public final static String VAR_MONEY = "money";
    public final static String VAR_POINT = "point";
    public final static String VAR_STATE = "state";
    public final static String VAR_MONTH = "month";
    public final static String VAR_PAY_TYPE = "pay_type";
    public final static String VAR_PAY_TIME = "pay_time";
    public final static String VAR_AGENTID = "agentid";
    public final static String VAR_INSERT_TIME = "insert_time";
    public final static String VAR_CP_ID = "cp_id";
    public final static String VAR_AGENT_TYPE = "agent_type";
    public final static String VAR_REMARK = "remark";

    /**
     * Table name that goes with the column keys above.
     */
    public final static String TABLE_NAME = "infovalue";

    private String id;
    private int hall_Id;
    /**
     * Money and point are plain ints, with no unit or range enforced here.
     */
    private int money;
    private String state;
    /**
     * user_id and agentId are longs; hall_Id and agent_type are ints.
     */
    private long user_id;
    private String pay_order_id;
    private String pay_type;
    /**
     * Times are kept as strings exactly as set; no parsing or format check happens here.
     */
    private String pay_time;
    private String insert_time;
    private long agentId;
    /**
     * lastMonth and lastPayTime have no column-name constant, unlike most other fields.
     */
    private String lastMonth;
    private String lastPayTime;
    private String cp_id;
    private int agent_type;
    private String remark;
    private int point;

    public long getAgentId() {
        return agentId;
    }

    public int getAgent_type() {
        return agent_type;
    }

    public String getCp_id() {
        return cp_id;
    }

    public int getHall_Id() {
        return hall_Id;
    }

    public String getId() {
        return id;
    }

    public String getInsert_time() {
        return insert_time;
    }

    public String getLastMonth() {
        return lastMonth;
    }

    public String getLastPayTime() {
        return lastPayTime;
    }

    public int getMoney() {
        return money;
    }

    public String getPay_order_id() {
        return pay_order_id;
    }

    public String getPay_time() {
        return pay_time;
    }

    public String getPay_type() {
        return pay_type;
    }

    public int getPoint() {
        return point;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public long getUser_id() {
        return user_id;
    }

    /**
     * Setters store the argument as given, so a null string is kept and later returned by its
     * getter.
     */
    public void setAgentId(long agentId) {
        this.agentId = agentId;
    }

    public void setAgent_type(int agent_type) {
        this.agent_type = agent_type;
    }

    public void setCp_id(String cp_id) {
        this.cp_id = cp_id;
    }

    public void setHall_Id(int hall_Id) {
        this.hall_Id = hall_Id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInsert_time(String insert_time) {
        this.insert_time = insert_time;
    }

    public void setLastMonth(String lastMonth) {
        this.lastMonth = lastMonth;
    }

    public void setLastPayTime(String lastPayTime) {
        this.lastPayTime = lastPayTime;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public void setPay_order_id(String pay_order_id) {
        this.pay_order_id = pay_order_id;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

}
