/*
 * Holds the label strings for editing commands, such as typing, font changes, table edits and
 * object ordering, each read from the app's string resources through MainApp.getResourceString.
 * These values come from method calls and are not compile-time constants, so Java runs every
 * lookup once, in declaration order, when the interface is first initialized by a read of any of
 * its fields. Each later read returns that stored string. All code that uses these names shares
 * the same strings, and a resource or locale change after initialization is not seen by these
 * fields.
 */
package emo.resource.label;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Any class that implements this interface can use these names without a qualifier. Every field is
 * implicitly public static final, so the explicit modifiers change nothing.
 */
public interface CommandLabels {

    /**
     * If MainApp.getResourceString throws in any initializer here, initialization of the interface
     * fails with ExceptionInInitializerError. After that, every later access to any of its fields
     * raises NoClassDefFoundError instead of trying the lookups again.
     */
    public static final String CLEAR                = MainApp.getResourceString(R.string.a0000_CLEAR_0);
    public static final String TYPING               = MainApp.getResourceString(R.string.a0000_TYPING_1);
    /**
     * TYPING_ALT reads its own key, separate from TYPING above, so the two labels can hold
     * different text.
     */
    public static final String TYPING_ALT           = MainApp.getResourceString(R.string.a0000_TYPING2);
    public static final String CUT                  = MainApp.getResourceString(R.string.a0000_CUT_2);
    /**
     * PASTE and PASTE_FORMAT further down are backed by different keys, so the two can be worded
     * separately.
     */
    public static final String PASTE                = MainApp.getResourceString(R.string.a0000_PASTE_4);

    public static final String INSERT_TAB           = MainApp.getResourceString(R.string.a0000_INSERT_TAB_5);

    public static final String FONT_BOLD            = MainApp.getResourceString(R.string.a0000_FONT_BOLD_7);

    public static final String FONT_COLOR           = MainApp.getResourceString(R.string.a0000_FONT_COLOR_9);

    public static final String FONT_NAME            = MainApp.getResourceString(R.string.a0000_FONT_NAME_10);

    public static final String FONT_SIZE            = MainApp.getResourceString(R.string.a0000_FONT_SIZE_11);

    public static final String FONT_UNDERLINE       = MainApp.getResourceString(R.string.a0000_FONT_UNDERLINE_12);

    public static final String PARAGRAPH_ALIGNMENT  = MainApp.getResourceString(R.string.a0000_PARAGRAPH_ALIGNMENT_13);

    public static final String FONT_ITALIC          = MainApp.getResourceString(R.string.a0000_FONT_ITALIC_14);

    public static final String REPLACE              = MainApp.getResourceString(R.string.a0000_REPLACE_22);
    
    public static final String AUTOFORMAT           = MainApp.getResourceString(R.string.a0000_AUTOFORMAT_24);




    /**
     * INSERT_PAGE_NUMBER and INSERT_PAGES_NUMBER below read different keys. Using the wrong one
     * shows the other resource's text.
     */
    public static final String INSERT_PAGE_NUMBER   = MainApp.getResourceString(R.string.a0000_INSERT_PAGENUMBER_29);


    public static final String INSERT_PAGE_BREAK    = MainApp.getResourceString(R.string.a0000_INSERT_PAGE_BREAK_36);

    public static final String FORMAT               = MainApp.getResourceString(R.string.a0000_FORMAT_46);

    public static final String BULLET_NUMBER        = MainApp.getResourceString(R.string.a0000_BULLET_NUMBER_49);
    /**
     * The key is spelled a0000_STRIKETHROUGHT, which differs from the constant name, so look for
     * that exact key when changing the text.
     */
    public static final String STRIKETHROUGH        = MainApp.getResourceString(R.string.a0000_STRIKETHROUGHT);
    public static final String INSERT_PAGES_NUMBER  = MainApp.getResourceString(R.string.a0000_INSERT_PAGES_NUMBER_61);

    public static final String PARAGRAPH_SPACE      = MainApp.getResourceString(R.string.a0000_PARAGRAPH_SPACE_68);

    /**
     * DATA_FIELD and TIME_FIELD each read their own numbered key. Changing one resource leaves the
     * other label as it is.
     */
    public static final String DATA_FIELD           = MainApp.getResourceString(R.string.a0000_DATA_FIELD_69);

    public static final String TIME_FIELD           = MainApp.getResourceString(R.string.a0000_TIME_FIELD_70);

    public static final String PASTE_FORMAT         = MainApp.getResourceString(R.string.a0000_PASTE_FORMAT_90);





    /**
     * The key is spelled a0000_UPDATE_FILED_94, which differs from the constant name. R fields are
     * Java identifiers, so the reference must match the resource name exactly.
     */
    public static final String UPDATE_FIELD           = MainApp.getResourceString(R.string.a0000_UPDATE_FILED_94);


    public static final String INSERT_TABLE           = MainApp.getResourceString(R.string.a0000_INSERT_TABLE_110);

    public static final String COLUMN_SET             = MainApp.getResourceString(R.string.a0000_COLUMN_SET_140);

    public static final String EVEN_ROW               = MainApp.getResourceString(R.string.a0000_EVEN_ROW);

    public static final String EVEN_COLUMN            = MainApp.getResourceString(R.string.a0000_EVEN_COLUMN);

    public static final String TABLE_PROPERTIES       = MainApp.getResourceString(R.string.a0000_TABLE_PROPERTIES);

    public static final String SPLIT_CELLS            = MainApp.getResourceString(R.string.a0000_SPLIT_CELLS);

    public static final String MERGE_CELLS            = MainApp.getResourceString(R.string.a0000_MERGE_CELLS);

    public static final String INSERT_ROW_TOP         = MainApp.getResourceString(R.string.a0000_INSERT_ROW_TOP);

    public static final String INSERT_ROW_BOTTOM      = MainApp.getResourceString(R.string.a0000_INSERT_ROW_BOTTOM);

    public static final String INSERT_COLUMN_LEFT     = MainApp.getResourceString(R.string.a0000_INSERT_COLUMN_LEFT);

    /**
     * The left and right column-insert labels use their own keys, separate from the general
     * column-insert label that follows.
     */
    public static final String INSERT_COLUMN_RIGHT    = MainApp.getResourceString(R.string.a0000_INSERT_COLUMN_RIGHT);

    /** The undo label of a column insert (TableControl); the "Column inserted" resource. */
    public static final String INSERT_COLUMN          = MainApp.getResourceString(R.string.a0000_COLUMNINSERT);

    public static final String DELETE_CELL            = MainApp.getResourceString(R.string.a0000_DELETE_CELL);

    public static final String DELETE_ROW             = MainApp.getResourceString(R.string.a0000_DELETE_ROW);

    public static final String DELETE_COLUMN          = MainApp.getResourceString(R.string.a0000_DELETE_COLUMN);

    public static final String AUTOFIT_CONTENT        = MainApp.getResourceString(R.string.a0000_AUTOFIT_CONTENT);

    public static final String AUTOFIT_WINDOW         = MainApp.getResourceString(R.string.a0000_AUTOFIT_WINDOW);

    public static final String FIXED_COLUMN_WIDTH     = MainApp.getResourceString(R.string.a0000_FIXED_COLUMN_WIDTH);

    public static final String INSERT_CELL            = MainApp.getResourceString(R.string.a0000_INSERT_CELL);

    public static final String DELETE_TABLE           = MainApp.getResourceString(R.string.a0000_DELETE_TABLE);

    public static final String SPLIT_TABLE            = MainApp.getResourceString(R.string.a0000_SPLIT_TABLE);

    public static final String REPEAT_TITLE           = MainApp.getResourceString(R.string.a0000_REPEAT_TITLE);

    /**
     * The nine ALIGNMENT_CELL constants each read the key with the same two-digit suffix. When
     * adding or renaming one, keep the suffix in the constant and the key matched so the labels
     * stay paired.
     */
    public static final String ALIGNMENT_CELL_00      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_00);

    public static final String ALIGNMENT_CELL_01      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_01);

    public static final String ALIGNMENT_CELL_02      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_02);

    public static final String ALIGNMENT_CELL_10      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_10);

    public static final String ALIGNMENT_CELL_11      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_11);

    public static final String ALIGNMENT_CELL_12      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_12);

    public static final String ALIGNMENT_CELL_20      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_20);

    public static final String ALIGNMENT_CELL_21      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_21);

    public static final String ALIGNMENT_CELL_22      = MainApp.getResourceString(R.string.a0000_ALIGNMENT_CELL_22);

    public static final String DRAG_COLUMN            = MainApp.getResourceString(R.string.a0000_DRAG_COLUMN);

    public static final String DRAG_ROW               = MainApp.getResourceString(R.string.a0000_DRAG_ROW);

    public static final String ADJUST_TABLE           = MainApp.getResourceString(R.string.a0000_ADJUST_TABLE);

    /**
     * Many keys here join words that the constant names split with underscores, for example
     * MOVE_FREETABLE, TABLETOTEXT and TEXTTOTABLE. Search by the key, not by the constant name.
     */
    public static final String MOVE_FREE_TABLE        = MainApp.getResourceString(R.string.a0000_MOVE_FREETABLE);

    public static final String FORMULA                = MainApp.getResourceString(R.string.a0000_FORMULA);

    /**
     * Each STYLE_ARRAY constant reads the STYLEARRAY key with the same trailing digit.
     */
    public static final String STYLE_ARRAY_0          = MainApp.getResourceString(R.string.a0000_STYLEARRAY0);

    public static final String STYLE_ARRAY_2          = MainApp.getResourceString(R.string.a0000_STYLEARRAY2);

    public static final String STYLE_ARRAY_3          = MainApp.getResourceString(R.string.a0000_STYLEARRAY3);

    public static final String STYLE_ARRAY_4          = MainApp.getResourceString(R.string.a0000_STYLEARRAY4);

    public static final String TABLE_TO_TEXT          = MainApp.getResourceString(R.string.a0000_TABLETOTEXT);

    public static final String TEXT_TO_TABLE          = MainApp.getResourceString(R.string.a0000_TEXTTOTABLE);

    public static final String UNDERLINE_COLOR        = MainApp.getResourceString(R.string.a0000_UNDERLINE_COLOR);

    public static final String INSERT_CHART           = MainApp.getResourceString(R.string.a0000_INSERTCHART);

    public static final String STYLE_APPLY            = MainApp.getResourceString(R.string.a0000_STYLEAPPLY);

    public static final String ASCEND_SORT            = MainApp.getResourceString(R.string.a0000_ASCEND_SORT);

    public static final String DESCEND_SORT           = MainApp.getResourceString(R.string.a0000_DESCEND_SORT);

    public static final String BORDER_FILL_STYLE      = MainApp.getResourceString(R.string.a0000_BORDER_FILLSTYLE);

    /**
     * This key is lowercase (a0000_border_color), unlike the uppercase keys around it. Resource
     * references are case-sensitive, so it has to be written exactly this way.
     */
    public static final String BORDER_COLOR           = MainApp.getResourceString(R.string.a0000_border_color);

    public static final String DOUBLE_LINE            = MainApp.getResourceString(R.string.a0000_DOUBLELINE);

    public static final String AUTO_UPDATE_STYLE      = MainApp.getResourceString(R.string.a0000_AUTOUPDATESTYLE);

    public static final String INSERT_WORKTABLE       = MainApp.getResourceString(R.string.a0000_INSERT_WORKTABLE);

    public static final String TABLE_NEWLINE          = MainApp.getResourceString(R.string.a0000_TABLE_NEWLINE);

    public static final String BRING_TO_FRONT         = MainApp.getResourceString(R.string.a0000_BRINGTOFRONT);

    public static final String SEND_TO_BACK           = MainApp.getResourceString(R.string.a0000_SENDTOBACK);

    /**
     * Fields are initialized in textual order. If an initializer here read another field of this
     * interface, any field declared below it would still be null at that point. New entries are
     * independent of position only while each one calls only getResourceString.
     */
    public static final String INSERT_PROTEXT         = MainApp.getResourceString(R.string.a0000_INSERT_PROTEXT);

}
