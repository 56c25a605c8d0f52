/*
 * Document holder that inserts text with an attribute set and returns a long result.
 */
package emo.wp.funcs.autotext;

import emo.i.i.document.DocumentHolder;
import emo.doc.model.AttributeSet2;

public interface IAutoTextHandler extends DocumentHolder {

    public long insert(long docinfo, String text, AttributeSet2 att);
}
