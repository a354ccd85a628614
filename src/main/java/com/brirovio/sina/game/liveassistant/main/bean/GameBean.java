/*
 * Holds the game list parsed from the server answer, each entry a Serializable Game with its id,
 * name, logo id and screen type. The name is kept as received, still URL-encoded, and is decoded
 * only when read through getGameName, so setGameName and the three-argument constructor take the
 * encoded form.
 */
package com.brirovio.sina.game.liveassistant.main.bean;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;

public class GameBean {
    /**
     * The games the server offers (get_anchor_game_info: {"list":[{"gameid", "gameName"
     * (URL-encoded), "logoid", "screenType"}]}); null when the answer had none.
     */
    private List<Game> list;

    public List<Game> getList() {
        return list;
    }

    public void setList(List<Game> list) {
        this.list = list;
    }

    public static class Game implements Serializable {
        private int gameid;
        private String gameName;// 名称
        private String logoid;// logo id
        private int screenType;

        public Game() {
        }

        public Game(int gameid, String gameName, int screenType) {
            this.gameid = gameid;
            this.gameName = gameName;
            this.screenType = screenType;
        }

        public String getGameName() {
            // Decoding runs on every call, so "a%20b" and "a+b" both come back as "a b"; a null
            // name cannot be decoded, so gameName must be set before this is read.
            return URLDecoder.decode(gameName);
        }

        public int getGameid() {
            return gameid;
        }

        public String getLogoid() {
            return logoid;
        }

        public int getScreenType() {
            return screenType;
        }

        @Override
        public int hashCode() {
            return gameid;
        }

        public void setGameName(String gameName) {
            this.gameName = gameName;
        }

        public void setGameid(int gameid) {
            this.gameid = gameid;
        }

        public void setLogoid(String logoid) {
            this.logoid = logoid;
        }

        public void setScreenType(int screenType) {
            this.screenType = screenType;
        }
    }
}
