package cn.valratia.eventbus;

/**
 * Starts a chat line addressed to a user from the user card: the user's id and the prefilled text
 * ("@nick:").
 */
public class TalkEvent {
    private final long target;
    private final String content;

    public TalkEvent(long target, String content) {
        this.target = target;
        this.content = content;
    }

    public long getTarget() {
        return target;
    }

    public String getContent() {
        return content;
    }
}
