/*
 * Exposes attribute values as short arrays, one variant standalone and one resolved against a
 * given Document2.
 */
package emo.doc.model;

public interface AttributeSet2 {
	
	
	public short[] getOtherAttr();
	
	public short[] getAttributes(Document2 doc);

}
