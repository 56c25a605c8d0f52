package emo.api.book;

/**
 * A sheet cell that holds a formula (imported by HtmlWorkbookImporter).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class FormulaCell {
}
