/*
 * Plain holder of keyboard settings plus the short codes they take, filled in by the caller and
 * copied field by field into ckbd and CEditText by CEditText.initialize. The defaults give a
 * lower-case QWERTY keyboard, '*' masking, minLength 6 and maxLength 12, randomised key layout,
 * and clearing on open. Each group of constants restarts at 0, so a code has meaning only for its
 * own field.
 */
package cn.zalreria.iprotect.plugin;

import android.graphics.Color;

public class CEditTextAttrSet {
	public static final short SOFT_KBD_NO_EDITTEXT = 0;
	public static final short SOFT_KBD_WITH_EDITTEXT = 1;
	
	/**
	 * Values for softkbdView, which CEditText passes to the keyboard activity in its launch
	 * Bundle.
	 */
	public static final short SOFT_KBD_QWERTY = 0;    // Qwerty 全键盘
	public static final short SOFT_KBD_MONEY = 1;     // 适用于金额输入
	public static final short SOFT_KBD_NUMBER = 2;    // 适用于数字输入
	
	/**
	 * Values for softkbdType, the page the keyboard starts on.
	 */
	public static final short SOFT_KBD_QWERTY_ALPHA_LOWER = 0;    // 全键盘，小写
	public static final short SOFT_KBD_QWERTY_ALPHA_UPPER = 1;    // 全键盘，大写
	public static final short SOFT_KBD_QWERTY_SYMBOL_1 = 2;       // 全键盘，符号1
	public static final short SOFT_KBD_QWERTY_SYMBOL_2 = 3;       // 全键盘，符号2
	
	public static final short SOFT_KBD_SWITCH_BETWEEN_ALPHA_SYMBOL = 0;    // 在字母与符号键盘之间切换
	public static final short SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER = 1;    // 在字母与数字键盘之间切换
	public static final short SOFT_KBD_SWITCH_ALPHA_SYMBOL_NUMBER = 2;     // 在字母、符号与数字键盘之间切换
	
	public static final short SOFT_KBD_FINISH_MODE_CLOSE = 0;    // "完成"功能键行为为关闭键盘
	public static final short SOFT_KBD_FINISH_MODE_NOT_CLOSE = 1;    // "完成"功能键行为为不关闭键盘
	
	public static final short WORK_MODE_FOR_DEVELOPMENT = 0;    // 开发版本
	public static final short WORK_MODE_FOR_PRODUCT     = 1;    // 发行版本
	public static final short WORK_MODE_FOR_PRODUCT_ADVANCE = 2;// 发行版本+
	public static final short WORK_MODE_FOR_PRODUCT_SM2 = 3;    // 发行版本 SM2
	public static final short WORK_MODE_FOR_TEST        = 4;    // 测试版本
	
	/**
	 * The non-zero codes are distinct bits: 1, 2 and 4.
	 */
	public static final short CONTENT_TYPE_INPUT_ANY = 0;       // 任意
	public static final short CONTENT_TYPE_INPUT_NUM = 1;       // 数字
	public static final short CONTENT_TYPE_INPUT_LETTER = 2;    // 字符
	public static final short CONTENT_TYPE_INPUT_PUNCT = 4;     // 标点符号
	
	public static final short SOFT_KBD_MODE_KDOWN_CHANGE = 0;    // 按键按下变色模式
	public static final short SOFT_KBD_MODE_KDOWN_NOCHANGE = 1;  // 按键按下不变色模式
	
	public String name = "CC-iProtect plugin";
	public int textColor = Color.BLACK;
	public short softkbdType = SOFT_KBD_QWERTY_ALPHA_LOWER;
	public short softkbdStype = 0;
	public short softkbdView = SOFT_KBD_QWERTY;
	public short softkbdMode = SOFT_KBD_MODE_KDOWN_CHANGE;
	/**
	 * A single char; CEditText turns it into a one-character mask string.
	 */
	public char maskChar = '*';
	public String accepts = "[:print:]+";
	public short maxLength = 12;
	public short minLength = 6;
	public boolean kbdRandom = true;
	public boolean kbdVibrator = false;
	public boolean adjustTime = false;
	/**
	 * When true, each tap wipes the stored input before the keyboard opens.
	 */
	public boolean clearWhenOpenKbd = true;
	public short contentType = CONTENT_TYPE_INPUT_ANY;
	/**
	 * With SOFT_KBD_SWITCH_BETWEEN_ALPHA_NUMBER, initialize changes an upper-case softkbdType to
	 * SOFT_KBD_QWERTY_SYMBOL_1.
	 */
	public short switchMode = SOFT_KBD_SWITCH_BETWEEN_ALPHA_SYMBOL;
	public short finishMode = SOFT_KBD_FINISH_MODE_CLOSE;
}
