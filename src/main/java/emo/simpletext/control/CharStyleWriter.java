package emo.simpletext.control;

import app.ui.widget.FormatAttributes;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * Writes the character settings of a FormatAttributes into an attribute set through a style
 * manager.
 */
public class CharStyleWriter {

    /**
     * Writes the font names, size, bold/italic type and font colour of style into set and returns
     * set, from the slots FindUtility.getFontAttrInfo reads them from (text Latin, label East
     * Asian, fontName complex script, pointSize, alignment, backColor). A name that is empty, a
     * size that is not positive, a type of -1 and a colour that is not set are not written.
     */
    public static SimpleAttributeSet toAttributeSet(STAttrStyleManager sm, SimpleAttributeSet set, FormatAttributes style) {
        if (style == null) {
            return set;
        }
        String name = style.getText();
        if (name != null && name.length() != 0) {
            sm.setLatinName(set, name);
        }
        name = style.getLabel();
        if (name != null && name.length() != 0) {
            sm.setAsiaName(set, name);
        }
        name = style.getFontName();
        if (name != null && name.length() != 0) {
            sm.setComplexTextName(set, name);
        }
        if (style.getPointSize() > 0) {
            sm.setFontSize(set, style.getPointSize());
        }
        // Bit 0 is bold and bit 1 italic, as setBoldItalicType stores them.
        if (style.getAlignment() != -1) {
            sm.setBoldItalicType(set, style.getAlignment());
        }
        if (style.isBackColorSet() && style.getBackColor() != null) {
            sm.setFontColor(set, style.getBackColor());
        }
        return set;
    }
}
