package norvitec.info;

import java.io.Serializable;

/**
 * 主播职业信息: the anchor profession entry the room kernel attaches to a UserInfo.
 * Nothing reads its content yet; it is carried along with the UserInfo.
 */
public class UserProfessionInfo implements Serializable {

    public UserProfessionInfo() {
    }
}
