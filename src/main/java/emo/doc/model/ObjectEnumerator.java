/*
 * Redeclares Enumeration's two methods without adding behaviour.
 */
package emo.doc.model;

import java.util.Enumeration;

public interface ObjectEnumerator<E> extends Enumeration<E>{
	
	@Override
	boolean hasMoreElements();

	@Override
	E nextElement();

}
