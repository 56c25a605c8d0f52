/*
 * A TextEditor that can be marked interrupted and asked whether it is.
 */
package emo.doc.model;

public interface DocumentListener extends TextEditor{

	public void setInterrupted(boolean b);

	public boolean isInterrupted();

}
