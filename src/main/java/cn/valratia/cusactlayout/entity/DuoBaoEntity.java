package cn.valratia.cusactlayout.entity;

/**
 * One duobao (一元夺宝) round shown in the room's duobao panel. id is the round id the room server's
 * system notes (5669 type 100/101/102) carry, as a decimal string.
 */
public class DuoBaoEntity {

    private String id = "";
    private String name = "";
    private String thumb = "";
    /** Tickets sold and tickets in the round. */
    private int joined;
    private int total;

    public DuoBaoEntity() {
    }

    public DuoBaoEntity(String id, String name, String thumb, int joined, int total) {
        this.id = id;
        this.name = name;
        this.thumb = thumb;
        this.joined = joined;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public int getJoined() {
        return joined;
    }

    public void setJoined(int joined) {
        this.joined = joined;
    }

    public int getTotal() {
        return total;
    }
}
