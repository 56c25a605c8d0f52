package emo.simpletext.model;

import java.util.EventObject;

/**
 * Event carrying the edit that caused an element change.
 */
public class ElementEvent extends EventObject {

	private emo.doors.edit.Edit payload;

	public ElementEvent(Object source, emo.doors.edit.Edit payload) {
		super(source);
		this.payload = payload;
	}

	public emo.doors.edit.Edit getPayload() {
		return payload;
	}
}
