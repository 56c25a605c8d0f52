package emo.ofd.oobject;

/**
 * The description of an OFD document (its DocInfo element). The reader keeps no value of it
 * yet, so disposing has nothing to release.
 */
public class ODocInfo {
	public void dispose() {
	}
}
