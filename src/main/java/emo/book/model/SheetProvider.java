package emo.book.model;

/**
 * Hands a sheet view the sheets of its workbook.
 * Only fields of the sheet views hold one so far; no caller reads a member of it.
 */
public class SheetProvider {
}
