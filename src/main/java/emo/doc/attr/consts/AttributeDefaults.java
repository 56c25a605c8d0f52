package emo.doc.attr.consts;

/**
 * Default values of document attributes (imported by WriterParser).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class AttributeDefaults {
}
