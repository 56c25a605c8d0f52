package emo.api.doc;

/**
 * A style of a document (imported by HtmlExporter).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class DocStyle {
}
