/*
 * Contract for a registry that ties each OWord to its ODocument and OFDApp: register adds a
 * triple, unregister removes it by word, and the getters find one member from another.
 */
package emo.ofd.control;

import emo.ofd.oobject.ODocument;

public interface IOFDManager {
	public IOFDManager getManager();
	public OFDApp getOFDApp(OWord word);
	public OFDApp getOFDApp(ODocument doc);
	public OWord getOWord(ODocument doc);
	public void register(OFDApp app, OWord word, ODocument doc);
	public void unregister(OWord word);
}
