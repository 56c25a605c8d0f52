/*
 * A value with a type code, placed at an x, y position.
 */
package emo.editor.control;

public interface ValueSource
{
	public Object getValue();
	public int getType();
	public float getX();
	public float getY();
}
