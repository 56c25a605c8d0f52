package emo.ofd.oobject;

/**
 * One run of text of a text object: the characters, the position of the first one and the
 * offsets of the following ones (deltaX, deltaY; null when the characters follow the font
 * advance).
 */
public class TextCode {
	private float x;
	private float y;
	private float[] deltaX;
	private float[] deltaY;
	private char[] text;

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float[] getDeltaX() {
		return deltaX;
	}

	public void setDeltaX(float[] deltaX) {
		this.deltaX = deltaX;
	}

	public float[] getDeltaY() {
		return deltaY;
	}

	public void setDeltaY(float[] deltaY) {
		this.deltaY = deltaY;
	}

	public char[] getText() {
		return text;
	}

	public void setText(char[] text) {
		this.text = text;
	}

	public void dispose() {
		text = null;
		deltaX = null;
		deltaY = null;
	}
}
