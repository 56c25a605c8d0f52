/*
 * Plain record of a name, a text and a label (text and label start as empty strings, not null),
 * two flags, a page setup and an attribute buffer created empty.
 */
package emo.fc.html;

import emo.wp.model.PageSetup;
import emo.simpletext.model.SimpleAttributeSet;
import emo.doc.attr.common.DefaultAttrs;

public class TextRecord {
    protected String name;
    protected String text = "";
    protected String label = "";
    protected boolean flagE;
    protected boolean flagF;
    protected PageSetup model; //页属性
    protected SimpleAttributeSet buffer;

    public TextRecord() {
        buffer = new SimpleAttributeSet(DefaultAttrs.empty);
    }
}
