/*
 * Groups six Vector lists of FieldConverter entries as protected fields, with no behavior.
 */
package emo.fc.d.charfmt;

import java.util.Vector;

public class EntryLists {
	protected Vector<FieldConverter> fontEntries, styleEntries, glyphEntries, hintEntries, kernEntries, extraEntries;
}
