package emo.ss1.filter;

import emo.book.model.Sheet;

/**
 * Queries on a sheet's auto filter.
 */
public final class FilterState {

    private FilterState() {
    }

    /** True when the sheet has an auto filter set on it. */
    public static boolean hasAutoFilter(Sheet sheet) {
        return sheet != null && sheet.getAutoFilter() != null;
    }
}
