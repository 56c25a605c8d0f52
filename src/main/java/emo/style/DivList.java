package emo.style;

/**
 * List of the DIV blocks (comments) of a sheet page, held by HtmlExporter4 (divList). The exporter only clears and null-tests the field, so the type carries no members of its own.
 */
public class DivList {
}
