package emo.style;

/**
 * Index table held by AbstractDocumentLoader (indexTable). The loader calls no member on it, so the type carries no members of its own.
 */
public class IntTable {
}
