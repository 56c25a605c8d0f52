package emo.commonkit.font;

import app.ui.widget.FormatAttributes;

/**
 * The font format that the font dialog hands to the editors' formatFont action: a
 * FormatAttributes whose font members are set; the text effects sit in its shape
 * (getShape). The far-east script flag for typed text is FontNameUtil.defaultFarEast.
 */
public class FontSettings extends FormatAttributes {
}
