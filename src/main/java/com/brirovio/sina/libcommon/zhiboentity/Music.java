/*
 * Serializable song record extending EntityBase, holding its id, title, artist, two URLs and a
 * data string. It also keeps a type code and two int download markers. Access is through plain
 * getters and setters only, and toString prints every field declared here.
 */
package com.brirovio.sina.libcommon.zhiboentity;

import java.io.Serializable;

public class Music extends EntityBase implements Serializable {
	private int songid;
	private String name;
	private String artist;
	private String songurl;
	private String musicurl;
	private String dat;
	private int typeCode;
	/**
	 * The two download markers are ints, not booleans; this class gives no meaning to their
	 * values.
	 */
	private int isMusicDown;
	private int isLrcDown;
	
	public String getArtist() {
		return artist;
	}
	public String getDat() {
		return dat;
	}
	
	public int getIsLrcDown() {
		return isLrcDown;
	}
	public int getIsMusicDown() {
		return isMusicDown;
	}
	public String getMusicurl() {
		return musicurl;
	}
	public String getName() {
		return name;
	}
	public int getSongid() {
		return songid;
	}
	public String getSongurl() {
		return songurl;
	}

	public int getTypeCode() {
		return typeCode;
	}
	public void setArtist(String artist) {
		this.artist = artist;
	}
	public void setDat(String dat) {
		this.dat = dat;
	}
	public void setIsLrcDown(int isLrcDown) {
		this.isLrcDown = isLrcDown;
	}
	
	public void setIsMusicDown(int isMusicDown) {
		this.isMusicDown = isMusicDown;
	}
	public void setMusicurl(String musicurl) {
		this.musicurl = musicurl;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSongid(int songid) {
		this.songid = songid;
	}
	public void setSongurl(String songurl) {
		this.songurl = songurl;
	}
	
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	/**
	 * Prints only the fields declared in this class, not any from EntityBase.
	 */
	@Override
	public String toString() {
		return "Music [songid=" + songid + ", name=" + name + ", artist=" + artist + ", songurl=" + songurl + ", musicurl="
				+ musicurl + ", dat=" + dat + ", typeCode=" + typeCode + ", isMusicDown=" + isMusicDown + ", isLrcDown="
				+ isLrcDown + "]";
	}

}
