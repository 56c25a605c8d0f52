package emo.ofd.oobject;

/**
 * An OFD object that carries an ID number.
 */
public class Base implements IBase {
	private int id;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}
}
