package emo.simpletext.attr.mark;

/**
 * Key of AbstractDocumentLoader's block owner map (blockOwnersMap). The loader only clears the map, so the type carries no members of its own.
 */
public class TextMark {
}
