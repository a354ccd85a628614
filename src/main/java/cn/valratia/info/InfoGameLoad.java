/*
 * Holds one downloadable game's id, name, description, picture address, action address and insert
 * time, all as strings. They are set only by the constructor, since the class has getters but no
 * setters, so a changed entry needs a new object.
 */
package cn.valratia.info;

/**
 * 游戏下载信息
 */

public class InfoGameLoad {
    private String gameId;
    private String gameName;
    private String gameDesc;
    private String picUrl;
    private String actionUrl;
    private String insertTime;

    public InfoGameLoad(String gameId, String gameName, String gameDesc, String picUrl, String actionUrl, String insertTime) {
        this.gameId = gameId;
        this.gameName = gameName;
        this.gameDesc = gameDesc;
        this.picUrl = picUrl;
        this.actionUrl = actionUrl;
        this.insertTime = insertTime;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public String getGameDesc() {
        return gameDesc;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getInsertTime() {
        return insertTime;
    }

    public String getPicUrl() {
        return picUrl;
    }
}
