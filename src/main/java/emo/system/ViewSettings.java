package emo.system;

import java.util.HashMap;

public final class ViewSettings {

    /**
     * A single shared instance; the constructor is private and all fields are public and mutable.
     */
    public static final ViewSettings instance = new ViewSettings();

    public static boolean flagS = false;
    public static boolean flagU = false;
    public static boolean flagT = false;
    /**
     * This static flag defaults to true, while the other static flags default to false.
     */
    public static boolean flagV = true;

    public static HashMap<Integer, Boolean> attributes = new HashMap<Integer, Boolean>();

    public int rowIndex;
    public int columnIndex;

    public int widthIndex;
    public int heightIndex;

    public com.android.a.a.g handler;
    public float scale;
    public byte mode;
    public String label;
    public boolean flagD;
    public boolean flagE;
    public boolean flagF;
    public boolean flagG;
    public boolean flagO;
    public boolean flagP;
    public boolean flagQ;
    public boolean flagR;
    public boolean flagW;

    private ViewSettings() {
    }


    // ---- flags the spreadsheet views set and read ----

    /** Whether the active sheet has cell comments. */
    public static boolean hasComments;
    /** Whether a cell comment is selected. */
    public static boolean commentSelected;
    /** Set when a recalculation met a circular reference, so the warning shows once. */
    public static boolean circularWarning;
    /** Set while shapes are being moved or resized on the sheet; touches wait until it clears. */
    public boolean busy;
    /** Set while a shape edit is being undone or redone. */
    public boolean specialFlag;
    /** Whether the document is open for viewing only. */
    public static boolean viewOnly;
    /** Whether the last chart text format change left its text underlined (ChartCommage sets it from the underline type). */
    public static boolean hasUnderline;
}
