/*
 * Listener with four callbacks, for inserts, changes, removals and structure updates, each
 * receiving a DocumentEvent.
 */
package emo.doc.model;

import java.util.EventListener;

public  interface IDocumentListener extends EventListener{

	public void insertUpdate(DocumentEvent e);
	public void changedUpdate(DocumentEvent e);
	public void removeUpdate(DocumentEvent e);
	public void updateStructure(DocumentEvent e);
	
}
