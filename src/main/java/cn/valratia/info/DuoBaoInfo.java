/*
 * Holds three strings, which start empty rather than null, and three int counts; toString prints
 * all of them except residue.
 */
package cn.valratia.info;

/**
 * 获取夺宝信息
 */
public class DuoBaoInfo {
	public String thumb = "";
	public String name = "";
	public String href = "";
	public int canyurenshu;
	public int zongrenshu;
	public int residue;

	@Override
	public String toString() {
		return "DuoBaoInfo [thumb=" + thumb + ", name=" + name + ", href="
				+ href + ", canyurenshu=" + canyurenshu + ", zongrenshu="
				+ zongrenshu + "]";
	}

}
