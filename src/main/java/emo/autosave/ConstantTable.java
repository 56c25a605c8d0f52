/*
 * Constant tables: nine column widths, three document type names, and an index order over those
 * names.
 */
package emo.autosave;

import emo.resource.common.DocumentTypeStrings;

public interface ConstantTable {
    public static final int[] columnWidths = {39, 31, 82, 19, 1, 1, 1, 1, 1};
    public static final String[] resourceNames = {DocumentTypeStrings.spreadsheet, DocumentTypeStrings.word, DocumentTypeStrings.presentation};
    public static final int[] sortOrder = {0, 1, 2};
}
