package emo.fc.core;

import emo.doc.attr.common.DefaultAttrs;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * The paragraph attributes that an importer is filling while it reads one paragraph: the style
 * reference and then the paragraph's own attributes go into the same set.
 */
public class StyleContext {

    /** the attributes of the paragraph being read */
    public SimpleAttributeSet attributes = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
}
