/*
 * Static checks that report whether two TextStyle objects agree on one group of fields. Each
 * returns true as soon as either argument is null, and false at the first field that differs.
 * Primitive fields are compared with != (booleans with XOR). Object fields such as colors and
 * names use a two-sided, null-aware equals, so two nulls match but a null against a value does
 * not. The checks share no state and can be called in any order.
 */
package emo.ss.d.compare;

import emo.style.TextStyle;
import emo.resource.object.format.CellsConstantsObj;

public class CellFormatComparer
{
	/**
	 * @param f1
	 *            单元格格式
	 * @param f2
	 *            单元格格式
	 * @return 两个单元格的数字格式属性是否相同
	 */
	public static boolean sameNumberFormat(TextStyle f1, TextStyle f2)
	{
		// frameType must be equal; after that frameText decides, and the rule is one-sided. f2
		// holding the first custom string, or f2 being null, counts as a match, while f1 null
		// against a non-null f2 does not. For example, f1 "0.00" with f2 null gives true, but f1
		// null with f2 "0.00" gives false.
		if (f1 == null || f2 == null)
			return true;
		//格式代码
		if (f1.frameType != f2.frameType)
			return false;
		//是否自定义了 属性
		if (f2.frameText != null
			&& f2.frameText.equals(CellsConstantsObj.stringCustom[0]))
		{
			return true;
		}
		
		//空也就是默认的
		if (f1.frameText != null && f2.frameText == null)
			return true;
		//都为空
		if (f1.frameText == null && f2.frameText == null)
			return true;
		//都不为空且相等
		if (f1.frameText != null && f2.frameText != null
			&& f1.frameText.equals(f2.frameText))
			return true;
		//自定义与手动的不一样
		if (f1.frameText != null && !f1.frameText.equals(f2.frameText))
			return false;
		//手动与自定义的不一样
		if (f2.frameText != null && !f2.frameText.equals(f1.frameText))
			return false;
		return true;
	}

	/**
	 * @param f1
	 * @param f2
	 * @return 两个单元格的边框样式属性是否相同
	 */
	public static boolean sameBorderStyle(TextStyle f1, TextStyle f2)
	{
		// Compares the type, direction, rotation, scale, kerning, offset, leading and charset
		// values plus four boolean flags; any single difference makes the result false.
		if (f1 == null || f2 == null)
			return true;
        // 类型
		if (f1.type != f2.type)
			return false;
		// 文本方向
		if (f1.textDirection != f2.textDirection)
			return false;
		// 旋转量
		if (f1.rotation != f2.rotation)
			return false;
		//掌比例
		if (f1.scale != f2.scale)
			return false;
		//字间距
		if (f1.kerning != f2.kerning)
			return false;
		//水平偏移量
		if (f1.offset != f2.offset)
			return false;
		//行距
		if (f1.leading != f2.leading)
			return false;
		// 编码
		if (f1.charset != f2.charset)
			return false;
		// 不换行
		if (f1.wrap ^ f2.wrap)
			return false;
		// 不取整
		if (f1.snap ^ f2.snap)
			return false;
		// 不拆行
		if (f1.keepTogether ^ f2.keepTogether)
			return false;
		// 隐藏
		if (f1.hidden ^ f2.hidden)
			return false;
		if (f1.charset != f2.charset)
			return false;
		return true;
	}

	/**
	 * @param f1
	 * @param f2
	 * @return 两个单元格的图案属性是否相同
	 */
	public static boolean sameBackground(TextStyle f1, TextStyle f2)
	{
		// Only hasSpacingBefore decides the result; no other field is looked at here.
		if (f1 == null || f2 == null)
			return true;
		// 填充提纲
		if (f1.hasSpacingBefore != f2.hasSpacingBefore)
			return false;
		return true;
	}

	/**
	 * @param f1
	 * @param f2
	 * @return 两个单元格的字体属性是否相同
	 */
	public static boolean sameFont(TextStyle f1, TextStyle f2)
	{
		// Walks six flag groups, One through Six. Each group needs equal Index and Ratio values
		// and matching Color objects, and the first mismatch in any group returns false.
		if (f1 == null || f2 == null)
			return true;
		// 字体 在信息提醒比较范围内包括字体名称，字号，各种显示样式如粗体 和 斜体，以及字体颜色
		// 字体名称
		if (f1.flagOneIndex != f2.flagOneIndex
			|| f1.flagOneRatio != f2.flagOneRatio)
		{
			return false;
		}
		// Checking from both sides makes the color test null-aware: two nulls match, and a null on
		// only one side counts as a difference.
		if (f1.flagOneColor != null && !f1.flagOneColor.equals(f2.flagOneColor))
		{
			return false;
		}
		if (f2.flagOneColor != null && !f2.flagOneColor.equals(f1.flagOneColor))
		{
			return false;
		}
		// 字号
		if (f1.flagTwoIndex != f2.flagTwoIndex
			|| f1.flagTwoRatio != f2.flagTwoRatio)
		{
			return false;
		}
		if (f1.flagTwoColor != null && !f1.flagTwoColor.equals(f2.flagTwoColor))
		{
			return false;
		}
		if (f2.flagTwoColor != null && !f2.flagTwoColor.equals(f1.flagTwoColor))
		{
			return false;
		}
		// 各种显示样式如粗体和斜体
		if (f1.flagThreeIndex != f2.flagThreeIndex
			|| f1.flagThreeRatio != f2.flagThreeRatio)
		{
			return false;
		}
		if (f1.flagThreeColor != null
			&& !f1.flagThreeColor.equals(f2.flagThreeColor))
		{
			return false;
		}
		if (f2.flagThreeColor != null
			&& !f2.flagThreeColor.equals(f1.flagThreeColor))
		{
			return false;
		}
		// 字体颜色
		if (f1.flagFourIndex != f2.flagFourIndex
			|| f1.flagFourRatio != f2.flagFourRatio)
		{
			return false;
		}
		if (f1.flagFourColor != null
			&& !f1.flagFourColor.equals(f2.flagFourColor))
		{
			return false;
		}
		if (f2.flagFourColor != null
			&& !f2.flagFourColor.equals(f1.flagFourColor))
		{
			return false;
		}
		if (f1.flagFiveIndex != f2.flagFiveIndex
			|| f1.flagFiveRatio != f2.flagFiveRatio)
		{
			return false;
		}
		if (f1.flagFiveColor != null
			&& !f1.flagFiveColor.equals(f2.flagFiveColor))
		{
			return false;
		}
		if (f2.flagFiveColor != null
			&& !f2.flagFiveColor.equals(f1.flagFiveColor))
		{
			return false;
		}
		if (f1.flagSixIndex != f2.flagSixIndex
			|| f1.flagSixRatio != f2.flagSixRatio)
		{
			return false;
		}
		if (f1.flagSixColor != null
			&& !f1.flagSixColor.equals(f2.flagSixColor))
		{
			return false;
		}
		if (f2.flagSixColor != null
			&& !f2.flagSixColor.equals(f1.flagSixColor))
		{
			return false;
		}
		return true;
	}

	/**
	 * @param f1
	 * @param f2
	 * @return 两个单元格的对齐属性是否相同
	 */
	public static boolean sameAlignment(TextStyle f1, TextStyle f2)
	{
		// Font names (Latin and East Asian), size, style, foreground and background colors, align,
		// underline, decoration, flag bits and textAlign must all match.
		if (f1 == null || f2 == null)
			return true;
		// 对齐
		if (f1.fontName != null && !f1.fontName.equals(f2.fontName))
		{
			return false;
		}
		if (f2.fontName != null && !f2.fontName.equals(f1.fontName))
		{
			return false;
		}
		if (f1.fontNameEa != null && !f1.fontNameEa.equals(f2.fontNameEa))
		{
			return false;
		}
		if (f2.fontNameEa != null && !f2.fontNameEa.equals(f1.fontNameEa))
		{
			return false;
		}
		// 字号
		if (f1.fontSize != f2.fontSize)
			return false;
		//样式
		if (f1.fontStyle != f2.fontStyle)
			return false;
		// 前景色的不同
		if (f1.color != null && !f1.color.equals(f2.color))
			return false;
		if (f2.color != null && !f2.color.equals(f1.color))
			return false;
		// 对齐方式
		if (f1.align != f2.align)
			return false;
		//背景颜色
		if (f1.bgColor != null && !f1.bgColor.equals(f2.bgColor))
			return false;
		if (f2.bgColor != null && !f2.bgColor.equals(f1.bgColor))
			return false;
		// 下划线
		if (f1.underline != f2.underline)
			return false;
		// 各种显示样式如粗体和斜体
		if (f1.decoration != f2.decoration)
			return false;
		// 各种显示样式如粗体和斜体
		if (f1.flagBits != f2.flagBits)
			return false;
		// 文本 
		if (f1.textAlign != f2.textAlign)
			return false;
		return true;
	}

	/**
	 * @param f1
	 * @param f2
	 * @return 两个单元格的保护属性是否相同
	 */
	public static boolean sameProtection(TextStyle f1, TextStyle f2)
	{
		// Only the tabs field is compared.
		if (f1 == null || f2 == null)
			return true;
		// 保护
		if (f1.tabs != f2.tabs)
			return false;
		return true;
	}

}
