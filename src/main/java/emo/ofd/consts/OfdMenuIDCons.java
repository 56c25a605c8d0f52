/*
 * Menu command ids, each one the OFD_FILE base 28672 plus an offset, with some built on other ids.
 * Checked case by case, every offset from 0 through 34 is used by exactly one constant, which
 * matches MENU_SIZE 35. A new id must keep the offsets distinct and, if it goes past 34, MENU_SIZE
 * must change with it.
 */
package emo.ofd.consts;

public interface OfdMenuIDCons {
	public static final int MENU_SIZE = 35;
	public static final int OFD_FILE = 28672;
	public static final int OFD_FILE_NEW = 28675;
	public static final int _OFD_FILE = 28679;
	public static final int OFD_STARTANDSTOPMARK = OFD_FILE + 4;
	/**
	 * 28672 + 1 + 12 = 28685, which is offset 13; the next constant takes 28686.
	 */
	public static final int OFD_IA_WRITETO = OFD_FILE + 1 + 12;
	public static final int OFD_IA_WT_STOPMARKING = OFD_IA_WRITETO + 1;
	public static final int OFD_PENCIL_TAB = OFD_FILE + 12;
	public static final int OFD_WINDOW = OFD_FILE + 1;
	public static final int OFD_HELP = OFD_FILE + 2;
	public static final int OFD_READER_TAB = OFD_FILE + 1 + 7;
	public static final int OFD_RE_SHOW = OFD_FILE + 9;
	public static final int OFD_SH_STATUSBAR = OFD_FILE + 10;
	/**
	 * OFD_READER_TAB is 28680, so this id is 28683, which is offset 11.
	 */
	public static final int OFD_RE_WINDOW = OFD_READER_TAB + 3;
	public static final int ALL_TABS = OFD_FILE + 5;
	public static final int ALL_QABS = OFD_FILE + 6;
	public static final int OFD_EDIT = OFD_FILE + 15;
	public static final int OFD_VIEW = OFD_FILE + 16;
	public static final int OFD_VIEW_GOTO = OFD_FILE + 17;
	public static final int OFD_VIEW_GOTO_FIRST = OFD_FILE + 18;
	public static final int OFD_VIEW_GOTO_PRE = OFD_FILE + 19;
	public static final int OFD_VIEW_GOTO_NEXT = OFD_FILE + 20;
	public static final int OFD_VIEW_GOTO_LAST = OFD_FILE + 21;
	/**
	 * The GOTO and ZOOMS ids follow OFD_VIEW_GOTO_LAST (28693) in sequence and run from 28694
	 * through 28700.
	 */
	public static final int OFD_VIEW_GOTO_PAGE = OFD_VIEW_GOTO_LAST + 1;
	public static final int OFD_VIEW_ZOOMS = OFD_VIEW_GOTO_LAST + 2;
	public static final int OFD_VIEW_ZOOMS_TO = OFD_VIEW_GOTO_LAST + 3;
	public static final int OFD_VIEW_ZOOMS_INFACT = OFD_VIEW_GOTO_LAST + 4;
	public static final int OFD_VIEW_ZOOMS_FITPAGE = OFD_VIEW_GOTO_LAST + 5;
	public static final int OFD_VIEW_ZOOMS_FITWIDTH = OFD_VIEW_GOTO_LAST + 6;
	public static final int OFD_VIEW_ZOOMS_FITHGT = OFD_VIEW_GOTO_LAST + 7;
	public static final int OFD_GOTO = OFD_FILE +29;
	public static final int OFD_GOTO_LABEL = OFD_FILE + 29 + 1;
	/**
	 * OFD_GOTO_LABEL is 28702, so INCREASE and DECREASE are 28703 and 28704.
	 */
	public static final int OFD_INCREASE = OFD_GOTO_LABEL + 1;
	public static final int OFD_DECREASE = OFD_GOTO_LABEL + 2;
	public static final int OFD_PAGENAVIGATE = OFD_FILE + 33;
	public static final int OFD_SHOWSCALE = OFD_FILE + 34;

}
