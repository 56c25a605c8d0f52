package emo.api.control;

/**
 * The data of a comment (imported by HtmlExporter).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class CommentInfo {
}
