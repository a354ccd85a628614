/*
 * Lazily created single instance holding a list of string-to-string maps, which clearRecords
 * empties.
 */
package cn.valratia.zhiboutil;

import java.util.ArrayList;
import java.util.HashMap;

public class GameCenterJumpManager {
    private static GameCenterJumpManager instance = null;

    private ArrayList<HashMap<String,String>> jumpRecords;

    private GameCenterJumpManager() {
        jumpRecords = new ArrayList<HashMap<String,String>>();
    }

    public static GameCenterJumpManager getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer check from each creating an instance.
        if( instance == null ) {
            synchronized( GameCenterJumpManager.class ) {
                if( instance == null ) {
                    instance = new GameCenterJumpManager();
                }
            }
        }

        return instance;
    }

    public void clearRecords() {
        if( jumpRecords != null ) {
            jumpRecords.clear();
        }
    }
}
