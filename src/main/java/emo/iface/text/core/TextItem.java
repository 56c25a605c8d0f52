package emo.iface.text.core;

/**
 * The type of a field of the slide show's AnimaticController (emo.pg.animatic) that no code
 * reads or writes yet; it has no members because none is called.
 */
public class TextItem {
}
