/*
 * Event pairing a source with an undo Edit, which listeners read through getPayload.
 */
package emo.simpletext.model;

import java.util.EventObject;

public class ElementEvent extends EventObject {

	private emo.doors.undo.Edit payload;

	public ElementEvent(Object source, emo.doors.undo.Edit payload) {
		super(source);
		this.payload = payload;
	}

	public emo.doors.undo.Edit getPayload() {
		return payload;
	}
}
