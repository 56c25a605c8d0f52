package emo.api.graphics;

/**
 * Builds the attributes of exported graphics (imported by AbstractUofWriter).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class AttributeFactory {
}
