package emo.resource.measure;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * This interface contains string resources for the change history.
 */
public interface ChangeHistoryStrings
{
    /** 
     * Action number
     */
    public static final String actionNumber = 
        MainApp.getResourceString(R.string.a0000_ACTIONNUMBER);
    
    /**
     * Date
     */
    public static final String date = 
        MainApp.getResourceString(R.string.a0000_DATE_2);
    
    /** 
     * Time
     */
    public static final String time = 
        MainApp.getResourceString(R.string.a0000_TIME_2);
    
    /** 
     * Author
     */
    public static final String author = 
        MainApp.getResourceString(R.string.a0000_AUTHOR);
    
    /** 
     * Change
     */
    public static final String change = 
        MainApp.getResourceString(R.string.a0000_CHANGE);
    
    /** 
     * Sheet
     */
    public static final String sheet = 
        MainApp.getResourceString(R.string.a0000_SHEET);
    
    /**
     * Range
     */
    public static final String range = 
        MainApp.getResourceString(R.string.a0000_RANGE);
    
    /**
     * New Value
     */
    public static final String newValue = 
        MainApp.getResourceString(R.string.a0000_NEWVALUE);
    
    /** 
     * Old Value
     */
    public static final String oldValue = 
        MainApp.getResourceString(R.string.a0000_OLDVALUE);
    
    /**
     * Cell Change
     */
    public static final String cellChange = 
        MainApp.getResourceString(R.string.a0000_CELLCHANGE);
    
    /**
     * Range Move
     */
    public static final String rangeMove = 
        MainApp.getResourceString(R.string.a0000_RANGEMOVE);
    
    /**
     * Insert Rows
     */
    public static final String rowInsert = 
        MainApp.getResourceString(R.string.a0000_ROWINSERT);
    
    /**
     * Delete Rows
     */
    public static final String rowDelete = 
        MainApp.getResourceString(R.string.a0000_ROWDELETE);
    
    /**
     * Insert Columns
     */
    public static final String columnInsert = 
        MainApp.getResourceString(R.string.a0000_COLUMNINSERT);
    
    /**
     * Delete Columns
     */
    public static final String columnDelete = 
        MainApp.getResourceString(R.string.a0000_COLUMNDELETE);
    
    /**
     * Changed Cell
     */
    public static final String changedCell = 
        MainApp.getResourceString(R.string.a0000_CHANGEDCELL);
    
    /**
     * From
     */
    public static final String from = 
        MainApp.getResourceString(R.string.a0000_FROM);
    
    /**
     * Moved Cell
     */
    public static final String movedCell = 
        MainApp.getResourceString(R.string.a0000_MOVEDCELL);
    
    /**
     * Moved Cells
     */
    public static final String movedCells = 
        MainApp.getResourceString(R.string.a0000_MOVEDCELLS);
    
    /**
     * To Cell
     */
    public static final String toCell = 
        MainApp.getResourceString(R.string.a0000_TOCELL);
    
    /**
     * To Cells
     */
    public static final String toCells = 
        MainApp.getResourceString(R.string.a0000_TOCELLS);

    /** 
     * End string, part 1
     */
    public static final String endString1 = 
        MainApp.getResourceString(R.string.a0000_ENDSTRING1);
    
    /** 
     * End string, part 2
     */
    public static final String endString2 = 
        MainApp.getResourceString(R.string.a0000_ENDSTRING2);
    
    /** 
     * End string, part 3
     */
    public static final String endString3 = 
        MainApp.getResourceString(R.string.a0000_ENDSTRING3);
    
    /**
     *  Black
     */
    public static final String black = 
        MainApp.getResourceString(R.string.a0000_BLACK_2);
    
    /**
     * Sheet Move
     */
    public static final String sheetMove = 
        MainApp.getResourceString(R.string.a0000_SHEETMOVE);
    
    /**
     * Moved Sheet
     */
    public static final String movedSheet = 
        MainApp.getResourceString(R.string.a0000_MOVEDSHEET);
    
    /** 
     * To Sheet
     */
    public static final String toSheet = 
        MainApp.getResourceString(R.string.a0000_TOSHEET);
    
    /**
     * Moved Column
     */
    public static final String movedColumn = 
        MainApp.getResourceString(R.string.a0000_MOVEDCOLUMN);
    
    /**
     * To Column 
     */
    public static final String toColumn = 
        MainApp.getResourceString(R.string.a0000_TOCOLUMN);
    
    /**
     * Moved Row
     */
    public static final String movedRow = 
        MainApp.getResourceString(R.string.a0000_MOVEDROW);
    
    /**
     * To Row
     */
    public static final String toRow = 
        MainApp.getResourceString(R.string.a0000_TOROW);

    /**
     * History
     */
    public static final String history = 
        MainApp.getResourceString(R.string.a0000_HISTORY);
    
    /**
     * Comma
     */
    public static final String comma = 
        MainApp.getResourceString(R.string.a0000_COMMA);
    
    /**
     * Dot
     */
    public static final String dot = 
        MainApp.getResourceString(R.string.a0000_DOT);
    
    /**
     * Right Quote
     */
    public static final String rightQuote = 
        MainApp.getResourceString(R.string.a0000_RIGHT_QUOT);
}
