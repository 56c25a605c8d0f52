/*
 * Declares a document holder that reads and writes a phonetic text style over a position range.
 */
package emo.wp.funcs.phonetic;

import emo.i.i.document.DocumentHolder;
import emo.simpletext.edit.TextStyle;

public interface IPhoneticHandler extends DocumentHolder {

	TextStyle getPhoneAttribute(long from, long to);

	void setPhoneAttribute(TextStyle attr, long from, long to);
}
