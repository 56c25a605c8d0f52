package emo.book.core;

/**
 * The type of SheetView's propertyTable field. No code reads or fills the field yet, so the
 * type has no members; they are to be written from their callers when some appear.
 */
// choice: written as a bare type, since its only user is a private field that nothing reads.
public class PropertyTable {
}
