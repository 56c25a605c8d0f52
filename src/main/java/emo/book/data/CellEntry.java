package emo.book.data;

/**
 * Cell entry of the grid that HtmlWorkbookImporter keeps while reading a table (cellEntries).
 * The importer calls no member on it, so the type carries no members of its own.
 */
public class CellEntry {
}
