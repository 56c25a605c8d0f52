/*
 * Shared numeric and string constants for the viewer: a document id and schema tag, page-turn
 * directions, dialog kinds and an OK action code, status-refresh flags, cursor codes, a font
 * weight and zoom fit modes.
 */
package emo.ofd.consts;

public interface OFDCons
{
	/**
	 * ofd id
	 * */
	public static final String OFDID = "ofd";
	/**
	 * 定义关键字名称
	 * */
	public static final String SCHEMA_TAG = "http://www.nits.org.cn/eGovDoc/2013";
	/**
	 * 转向页面时的方向，水平，垂直
	 * */
	public static final int DOC_COL = 0;
	public static final int DOC_ROW = 1;
	/**
	 * 对话框类型
	 * */
	public static final int DLG_PAGE = 1;
	public static final int DLG_ZOOM = 2;
	public static final int DLG_PRINT = 3;
	public static final int ACTION_OK = 1;
	/**
	 * 是否要使用的常量
	 * */
	public static final int FIRE_NONE = 0;
	public static final int FIRE_STATUS = 1;
	public static final int FIRE_STATUSBAR = 2;
	/**
	 * FIRE_ALL equals FIRE_STATUS (1) | FIRE_STATUSBAR (2), so these values work as bit flags.
	 */
	public static final int FIRE_ALL = 3;
	/*光标类型*/
	public static final byte CURSOR_HAND = 1;
	public static final byte CUROSR_HAND_MOVE = 2;
	/**
	 * 文字加粗
	 * */
	public static final int BOLD = 700;
	/**
	 * 比例类型(即缩放的)
	 * */
	public static final int FIT_WINDOW = 0;
	public static final int FIT_WIDTH = 1;
	public static final int FIT_HEIGHT = 2;
}
