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
     * Writes the font name, size, bold/italic type and font colour of style into set and returns
     * set. A name that is empty, a size that is not positive and a colour that is not set are not
     * written.
     */
    public static SimpleAttributeSet toAttributeSet(STAttrStyleManager sm, SimpleAttributeSet set, FormatAttributes style) {
        if (style == null) {
            return set;
        }
        String name = style.getFontName();
        if (name != null && name.length() != 0) {
            sm.setAsiaName(set, name);
        }
        if (style.getFontSize() > 0) {
            sm.setFontSize(set, style.getFontSize());
        }
        // Bit 0 is bold and bit 1 italic, as setBoldItalicType stores them.
        sm.setBoldItalicType(set, (style.isBold() ? 1 : 0) | (style.isItalic() ? 2 : 0));
        if (style.isFontColorSet() && style.getFontColor() != null) {
            sm.setFontColor(set, style.getFontColor());
        }
        return set;
    }
}
