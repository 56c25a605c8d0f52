/*
 * Holds the document id string and the two page-turn directions, column 0 and row 1, with the same
 * values as the like-named constants in emo.ofd.consts.OFDCons.
 */
package emo.ofd.control;

public interface OFDCons {
	/**
	 * 定义该文档的扩展名
	 * */
	public final static String OFDID = "ofd";
	/**
	 * 定义该文档的方式哪种转向,即水平跳转，还是垂直跳转
	 */
	public static final int DOC_COL = 0;
	public static final int DOC_ROW = 1;

}
