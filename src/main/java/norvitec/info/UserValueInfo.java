package norvitec.info;

/**
 * The value-added account data the room kernel reports for the logged-in user (InfoLocalUser.userValueInfo).
 * Nothing reads its content yet; it is only stored and handed back.
 */
public class UserValueInfo {

    public UserValueInfo() {
    }
}
