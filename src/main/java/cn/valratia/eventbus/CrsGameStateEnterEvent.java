package cn.valratia.eventbus;

/**
 * The room's game state arrived (notice 5677); the state is a CrsGameState. isRemove tells whether
 * the game was taken off.
 */
public class CrsGameStateEnterEvent {
    private final boolean isRemove;
    private final Object state;

    public CrsGameStateEnterEvent(boolean isRemove, Object state) {
        this.isRemove = isRemove;
        this.state = state;
    }

    public Object getState() {
        return state;
    }
}
