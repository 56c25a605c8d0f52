/*
 * Event that keeps the source, the second constructor argument and an integer code in private
 * fields.
 */
package emo.doors.event;

import java.util.EventObject;

public class DoorEvent extends EventObject {

    private Object target;
    private Object payload;
    private int code;

    public DoorEvent(Object source, Object target, int code) {
        super(source);
        this.target = source;
        this.payload = target;
        this.code = code;
    }
}
