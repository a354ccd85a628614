package norvitec.info;

/**
 * The audio/video session state the media kernel keeps for the logged-in user (InfoLocalUser.avsInfo).
 * Nothing reads its content yet; it is only stored and handed back.
 */
public class AvsInfo {

    public AvsInfo() {
    }
}
