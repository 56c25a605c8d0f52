/*
 * uniteEdit takes another UniteableEdit and answers a boolean.
 */
package emo.doc.model;

public interface UniteableEdit{
	
	public boolean uniteEdit(UniteableEdit e);

}
