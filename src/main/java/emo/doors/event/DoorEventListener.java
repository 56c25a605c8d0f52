/*
 * Listener contract with one accept method taking a DoorEvent and returning a boolean.
 */
package emo.doors.event;

import java.util.EventListener;

public interface DoorEventListener extends EventListener {

    public boolean accept(DoorEvent event);
}
