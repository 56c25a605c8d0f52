/*
 * Keeps a registry in three parallel arrays, where slot i ties a document to its OWord and its
 * OFDApp. register skips an exact duplicate triple, reuses the first slot with a null document, or
 * grows all three arrays together by 5. unregister clears the first slot whose word matches, and
 * the getters scan linearly with equals and return the first match. Every method works on the
 * arrays of the instance returned by getManager, not on this instance's own fields.
 */
package emo.ofd.control;

import emo.ofd.oobject.ODocument;

public class OFDManager implements IOFDManager{


	/** document array::全局文档对象数组  */
	private Object[] docArray;

	/** word array */
	private Object[] wordArray;

	/** app array */
	private Object[] appArray;

	/**
	 * Used both as the starting capacity and as the growth step of all three arrays.
	 */
	private final static int INCRESE_SIZE = 5;

	/**
	 * default constructor.
	 *
	 */
	public OFDManager() {
		super();


		docArray = new  Object[INCRESE_SIZE];

		wordArray = new  Object[INCRESE_SIZE];

		appArray = new  Object[INCRESE_SIZE];
	}

	@Override
	public IOFDManager getManager() {
		return null;
	}

	@Override
	public OFDApp getOFDApp(OWord word) {
		if (word == null) return null;
		int length = 0;


		OFDManager manager = (OFDManager)getManager();

		length = manager.wordArray.length;

		// The first slot whose word is equal wins, so any later duplicate entries are never
		// returned.
		for (int i=0; i<length; i++)
			if (manager.wordArray[i]!=null)
				if (word!=null)
					if (word.equals(manager.wordArray[i]))
						return (OFDApp)manager.appArray[i];
		return null;
	}

	@Override
	public OFDApp getOFDApp(ODocument doc) {
		if (doc == null) return null;
		int length = 0;

		OFDManager manager = (OFDManager)getManager();

		length = manager.docArray.length;

		for (int i=0; i<length; i++)
			if (manager.docArray[i]!=null)
				if (doc!=null)
					if (doc.equals(manager.docArray[i]))
						return (OFDApp)manager.appArray[i];

		return null;
	}

	@Override
	public OWord getOWord(ODocument doc) {
		if (doc == null) return null;
		int length = 0;


		OFDManager manager = (OFDManager)getManager();

		length = manager.docArray.length;
		for (int i=0; i<length; i++)
			if (manager.docArray[i]!=null){
				if (doc!=null)
					if (doc.equals(manager.docArray[i]))
						return (OWord)manager.wordArray[i];}
		return null;
	}

	@Override
	public void register(OFDApp app, OWord word, ODocument doc) {
		int index = -1;
		int length = 0;

		OFDManager manager = (OFDManager)getManager();

		
		length = manager.docArray.length;
		// Invariant: slots are filled and cleared together, so a non-null document implies
		// non-null word and app entries. A triple equal in all three parts is not added twice.
		for (int i=0; i<length; i++)
			if (manager.docArray[i]!=null && 
					manager.docArray[i].equals(doc) && 
					manager.wordArray[i].equals(word) && 
					manager.appArray[i].equals(app)){
				return;}


		// A slot cleared by unregister is reused before the arrays grow.
		for (int i=0; i<length; i++)
			if (manager.docArray[i] == null) {
				index = i;
				break;
			}

		// When every slot is full, for example 5 of 5, each array becomes 10 long and the new
		// entry goes at index 5, the old length.
		if (index<0)
		{
			Object oa[] = manager.docArray;
			Object aa[] = new  Object[oa.length + INCRESE_SIZE];
			System.arraycopy(oa, 0, aa, 0, oa.length);
			manager.docArray = aa;

			Object ow[] = manager.wordArray;
			Object aw[] = new  Object[ow.length + INCRESE_SIZE];
			System.arraycopy(ow, 0, aw, 0, ow.length);
			manager.wordArray = aw;

			Object of[] = manager.appArray;
			Object af[] = new  Object[of.length + INCRESE_SIZE];
			System.arraycopy(of, 0, af, 0, of.length);
			manager.appArray = af;


			index = length;
		}

		manager.docArray[index] = doc;

		manager.wordArray[index] = word;

		manager.appArray[index] = app;

		return;
	}

	@Override
	public void unregister(OWord word) {
		int length = 0;

		if (word == null) return;
		
		OFDManager manager = (OFDManager)getManager();

                length = manager.docArray.length;
		for (int i=0; i<length; i++)
			if (word.equals(manager.wordArray[i])) {
				manager.docArray[i] = null;
				manager.wordArray[i] = null;
				manager.appArray[i] = null;
				break;
			}
	}

}
