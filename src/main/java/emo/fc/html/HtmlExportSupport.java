package emo.fc.html;

/**
 * Helper state that HtmlExporter holds for an export. HtmlExporter keeps a field of this type
 * but calls no member on it, so the type carries no members of its own.
 */
class HtmlExportSupport {
}
