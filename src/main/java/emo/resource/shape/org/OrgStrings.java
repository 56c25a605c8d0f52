package emo.resource.shape.org;

/**
 * Texts of organisation charts.
 */
public interface OrgStrings {

    /**
     * The hint drawn in a chart node that has no text yet; the same placeholder the SmartArt
     * editor puts into an empty node.
     */
    String NODE_HINT = "[文本]";
}
