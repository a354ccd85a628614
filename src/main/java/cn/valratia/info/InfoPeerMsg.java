/*
 * Serializable message on InfoMsgBase that names a peer by sender id, name and level. Its isOut
 * flag starts false and changes only through setOut.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

public class InfoPeerMsg extends InfoMsgBase implements Serializable
{
    
	private long ai64From;
	private String name;
	private int peerLevel;
	private boolean isOut=false;

	public InfoPeerMsg()
	{
		super();
	}
	
	public InfoPeerMsg(long ai64From, String name,int peerLevel)
	{
		super();
		this.ai64From = ai64From;
		this.name = name;
		this.peerLevel=peerLevel;
	}


	public long getAi64From()
	{
		return ai64From;
	}

	public String getName()
	{
		return name;
	}

	public int getPeerLevel()
	{
		return peerLevel;
	}

	public boolean isOut() {
		return isOut;
	}

	public void setAi64From(long ai64From)
	{
		this.ai64From = ai64From;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOut(boolean isOut) {
		this.isOut = isOut;
	}

	public void setPeerLevel(int peerLevel)
	{
		this.peerLevel = peerLevel;
	}

	/**
	 * The output begins with "RoomChatMsg" rather than the class name and leaves out isOut, so two
	 * messages that differ only in that flag print the same.
	 */
	@Override
	public String toString()
	{
		return "RoomChatMsg [ai64From=" + ai64From + ", name=" + name + ", peerLevel=" + peerLevel + "]";
	}
	

}
