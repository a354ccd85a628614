package cn.valratia.info;

/**
 * <P>表情信息类.</P>
 */
public class FaceInfo {

	/**表情名字*/
	public String  FaceName = "";
	/**表情对应资源索引*/
	public int    m_nResId;
}
