package emo.api.common;

/**
 * An item of a composed export (imported by AbstractUofWriter).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class ComposeItem {
}
