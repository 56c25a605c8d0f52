/*
 * Declares a document holder that inserts a form field of a given type at a position.
 */
package emo.wp.funcs.formField;

import emo.i.i.document.DocumentHolder;
import emo.simpletext.segment.TextSegment;

public interface IFormFieldHandler extends DocumentHolder{
	
	
	public TextSegment  insertFormField(long pos, int type, String cString, Object object,boolean inited);
	
	
}
