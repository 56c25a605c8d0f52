package emo.base;

/**
 * The state an editable object had before its last change (see EditableObject.getOldState):
 * the state code that EditableObject.getState gave at that time.
 */
public class ObjectState {

    private final int state;

    public ObjectState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
