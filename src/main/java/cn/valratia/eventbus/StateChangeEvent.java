package cn.valratia.eventbus;

/**
 * The room's user states changed (the audience list redraws itself); it carries no data.
 */
public class StateChangeEvent {
    public StateChangeEvent() {
    }
}
