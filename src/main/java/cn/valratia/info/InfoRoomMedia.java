package cn.valratia.info;

public class InfoRoomMedia
{

	
	/**
	 * Starts at 0 until setVideoCount is called.
	 */
	private int videoCount;

	public int getVideoCount()
	{
		
		return videoCount;
	}

	public void setVideoCount(int videoCount)
	{
	
		this.videoCount = videoCount;
	}

}
