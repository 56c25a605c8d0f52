package emo.presentation.view;

/**
 * Holds the last formatting action of a presentation view, its event number and arguments,
 * so that the action can be repeated on another selection.
 */
public class EventHolder {

    private final PresentationView view;

    /** The event number of the last action; -1 when none has been kept. */
    private int event = -1;

    private Object[] args;

    public EventHolder(PresentationView view) {
        this.view = view;
    }

    /** Keeps an action that takes one int value (a line, shadow or 3-D style index). */
    public void a(int event, int value) {
        setEvent(event, Integer.valueOf(value));
    }

    public void setEvent(int event, Object... args) {
        this.event = event;
        this.args = args;
    }

    public int getEvent() {
        return event;
    }

    public Object[] getArgs() {
        return args;
    }

    public boolean hasEvent() {
        return event >= 0;
    }

    public void clear() {
        event = -1;
        args = null;
    }

    public PresentationView getView() {
        return view;
    }
}
