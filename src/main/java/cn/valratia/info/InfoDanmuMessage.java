/*
 * Serializable chat message with a chat type, sender and receiver ids, and mood, control and
 * content strings, set all at once by the six-argument constructor or one at a time by setters.
 * TYPE_CHAT_OPEN and TYPE_CHAT_PRIVATE are byte values for byChatType, and VAR_MOOD is a template
 * string with %1 and %2 markers.
 */
package cn.valratia.info;

import com.brirovio.sina.libcommon.info.InfoMsgBase;

import java.io.Serializable;

/**
 *  聊天消息
 */
public class InfoDanmuMessage extends InfoMsgBase implements Serializable{
	/**
	 * Values 0 and 2 are the only chat types named here; byChatType itself accepts any byte.
	 */
	public static final byte TYPE_CHAT_OPEN = 0;
	public static final byte TYPE_CHAT_PRIVATE = 2;

	public static final String VAR_MOOD = "%1\u5bf9%2\u8bf4\uff1a";
	
	private long ai64From;
	private long ai64To;
    private String apszContent;//内容
    private String apszContrl;
    private String apszMood;
    private byte byChatType;
    public InfoDanmuMessage() {
	}

    /**
     * Argument order differs from field order: the chat type comes first, and the content comes
     * last, after mood and control.
     */
    public InfoDanmuMessage(byte aiChatType,long ai64From, long ai64To,
			String apszMood, String apszContrl, String apszContent) {
		super();
		this.byChatType=aiChatType;
		this.ai64From = ai64From;
		this.ai64To = ai64To;
		this.apszMood = apszMood;
		this.apszContrl =apszContrl;
		this.apszContent = apszContent;
	}

	public long getAi64From() {
		return ai64From;
	}

	public long getAi64To() {
		return ai64To;
	}

	public String getApszContent() {
		return apszContent;
	}

	public String getApszContrl() {
		return apszContrl;
	}

	public String getApszMood() {
		return apszMood;
	}

	public byte getByChatType() {
		return byChatType;
	}

	public void setAi64From(long ai64From) {
		this.ai64From = ai64From;
	}

	public void setAi64To(long ai64To) {
		this.ai64To = ai64To;
	}

	public void setApszContent(String apszContent) {
		this.apszContent = apszContent;
	}

	public void setApszContrl(String apszContrl) {
		this.apszContrl = apszContrl;
	}

	public void setApszMood(String apszMood) {
		this.apszMood = apszMood;
	}

	public void setByChatType(byte aiChatType) {
		this.byChatType = aiChatType;
	}

	@Override
	public String toString() {
		return "InfoMsg [ai64From=" + ai64From + ", ai64To=" + ai64To
				+ ", apszContent=" + apszContent + ", apszContrl="
				+ apszContrl + ", apszMood=" + apszMood
				+ ", byChatType=" + byChatType + "]";
	}
}
