package emo.resource.error;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for index and table of contents errors.
 */
public interface IndexStrings
{
    /**
     * No entry found error
     */
    public static final String noEntryFoundError = 
        MainApp.getResourceString(R.string.a0000_NO_ENTRY_FOUND_ERROR);
    
    /**
     * No table of contents entry found error
     */
    public static final String noTocEntryFoundError = 
        MainApp.getResourceString(R.string.a0000_NO_TOC_ENTRY_FOUND_ERROR);

    /**
     * Heading
     */
    public static final String heading = 
        MainApp.getResourceString(R.string.a0000_HEADING);

    /**
     * Bookmark error
     */
    public static final String bookmarkError = 
        MainApp.getResourceString(R.string.a0000_BOOKMARK_ERROR);

    /**
     * Table of contents error
     */
    public static final String tocError = 
        MainApp.getResourceString(R.string.a0000_TOC_ERROR);

    /**
     * Index error
     */
    public static final String indexError = 
        MainApp.getResourceString(R.string.a0000_INDEX_ERROR);
}
