/*
 * Declares a Document2 change listener with start and stop calls, an active flag with getter and
 * setter, and a release step.
 */
package app.table.action;

import emo.doc.model.DocumentEvent;
import emo.doc.model.IDocumentListener;

public interface EditController extends IDocumentListener
{

	public void start();

	public void stop();

	public boolean isActive();

	public void setActive(boolean active);

	/**
	 * 
	 * @param e DocumentEvent
	 */
	@Override
	public void changedUpdate(final DocumentEvent e);

	public void release();
}
