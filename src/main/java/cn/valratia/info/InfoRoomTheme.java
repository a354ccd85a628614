/*
 * Describes one theme node in a tree: its id, father id, root id, level, display order, hide flag,
 * name, picture URL and a user count. Instances sort by display order and print as their node
 * name. The constants give a table name and one key per stored value.
 */
package cn.valratia.info;

public class InfoRoomTheme implements  Comparable
{
	public static final String TABLE_NAME="roomtheme";
	
	/**
	 * VAR_HAS_SON has no matching field, and VAR_NODE_LEVEL pairs with the field spelled
	 * nodeLecel. allUser is the only long.
	 */
	public static final String VAR_ALLUSER="allUser";
	public static final String VAR_DISP_ORDER="disp_order";
	public static final String VAR_FATHER_ID="father_id";
	public static final String VAR_HAS_SON="has_son";
	public static final String VAR_IF_HIDE="if_hide";
	public static final String VAR_NODE_ID="node_id";
	public static final String VAR_NODE_LEVEL="node_level";
	public static final String VAR_NODE_NAME="node_name";
	public static final String VAR_PIC_URL="pic_url";
	public static final String VAR_ROOT_ID="root_id";
	private long allUser;
	private int dispOrder;
	private int fatherId;
	private int ifHide;
	private int nodeLecel;
	private int nodeId;
	private String nodeName;
	private int rootId;
	private String picUrl;
	
	public InfoRoomTheme(){};
	
	

	/**
	 * Sets every field except allUser, which stays 0 until setAllUser runs.
	 */
	public InfoRoomTheme(int dispOrder, int fatherId, int ifHide, int nodeLecel, int nodeId, String nodeName,
			int rootId, String picUrl)
	{	
		this.dispOrder = dispOrder;
		this.fatherId = fatherId;
		this.ifHide = ifHide;
		this.nodeLecel = nodeLecel;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.rootId = rootId;
		this.picUrl = picUrl;
	}



	/**
	 * This is a raw Comparable, so passing anything other than an InfoRoomTheme throws
	 * ClassCastException. Sorting is ascending by dispOrder: order 3 against 5 gives -2, so 3
	 * comes first. Equal orders give 0 with no further tie-break.
	 */
	@Override
	public int compareTo(Object another)
	{
		InfoRoomTheme nextTheme = (InfoRoomTheme)another;
		return this.getDispOrder()-nextTheme.getDispOrder();
	}
	
	
	public long getAllUser()
	{
		return allUser;
	}

	public int getDispOrder()
	{
		return dispOrder;
	}

	public int getFatherId()
	{
		return fatherId;
	}
	

	public int getIfHide()
	{
		return ifHide;
	}

	public int getNodeId()
	{
		return nodeId;
	}

	public int getNodeLecel()
	{
		return nodeLecel;
	}
	

	public String getNodeName()
	{
		return nodeName;
	}

	public String getPicUrl()
	{
		return picUrl;
	}

	public int getRootId()
	{
		return rootId;
	}
	


	public void setAllUser(long allUser)
	{
		this.allUser = allUser;
	}

	public void setDispOrder(int dispOrder)
	{
		this.dispOrder = dispOrder;
	}

	public void setFatherId(int fatherId)
	{
		this.fatherId = fatherId;
	}
	

	public void setIfHide(int ifHide)
	{
		this.ifHide = ifHide;
	}

	public void setNodeId(int nodeId)
	{
		this.nodeId = nodeId;
	}

	public void setNodeLecel(int nodeLecel)
	{
		this.nodeLecel = nodeLecel;
	}

	public void setNodeName(String nodeName)
	{
		this.nodeName = nodeName;
	}

	public void setPicUrl(String picUrl)
	{
		this.picUrl = picUrl;
	}

	public void setRootId(int rootId)
	{
		this.rootId = rootId;
	}

	/**
	 * Returns only the name, so a list that shows items by toString shows node names; a null name
	 * gives null.
	 */
	@Override
	public String toString()
	{
		return nodeName;
	}
	
	
}
