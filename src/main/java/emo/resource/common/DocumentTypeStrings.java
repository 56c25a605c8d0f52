package emo.resource.common;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for document type names.
 */
public interface DocumentTypeStrings
{
    /**
     * Spreadsheet
     */
    public static final String spreadsheet = 
        MainApp.getResourceString(R.string.a0000_TEXT_SPREADSHEET);

    /**
     * Word
     */
    public static final String word = 
        MainApp.getResourceString(R.string.a0000_TEXT_WORD);

    /**
     * Presentation
     */
    public static final String presentation = 
        MainApp.getResourceString(R.string.a0000_TEXT_PRESENTATION);

    /**
     * Sheet
     */
    public static final String sheet = 
        MainApp.getResourceString(R.string.a0000_SHEET);

    // choice: the name prefix of new worksheets (WorkBook numbers sheet names after it) is the sheet label.
    public static final String ALT_FORMAT_FORTIETH = sheet;
}
