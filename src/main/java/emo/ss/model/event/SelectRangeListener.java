/*
 * Receives a SelectRangeEvent each time a selected range changes.
 */
package emo.ss.model.event;

import java.util.EventListener;

public interface SelectRangeListener extends EventListener {
	public void changeSelectRange(SelectRangeEvent event);
}
