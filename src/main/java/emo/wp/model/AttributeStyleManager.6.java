package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.i.i.document.ZoomController;
import emo.commonkit.CharCodes;
import emo.commonkit.ConstantPool;
import emo.commonkit.Units;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.style2.ShapeStyle;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.list.model.ListLevel;
import emo.simpletext.spacing.ZoomData2;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextModel;
import emo.simpletext.layout.CharStyle;
import app.wp.control.AttrApplier;
import emo.wp.funcs.list.BNUtility;

import java.util.ArrayList;

/**
 * 属性样式管理类,主要处理与属性集相关的方法。
 */
public class AttributeStyleManager extends STAttrStyleManager {

	/**
	 * 获取用于显示的字符属性风格 {@code CharStyle}
	 * 
	 * @param amModel
	 *            指定需要计算哪些属性
	 * @param attr
	 *            文本属性集
	 * @param otherAttr
	 *            其他属性集
	 * @param charStyle
	 *            样式引用
	 * @return 字符属性风格 {@code CharStyle}
	 */
	@Override
	public CharStyle getCharFontAttrsForView(TextModel amModel, AttributeSet2 attr,
			AttributeSet2 otherAttr, short[] charStyle) {
		short[] attributes = attr.getAttributes(doors);
		short[] otherAttributes = otherAttr.getAttributes(doors);
		// A null attribute array gives a fresh CharStyle that is not cached.
		if (attributes == null) {
			return new CharStyle();
		}
		// 没有任何属性时使用缓存的默认字符属性
		boolean isDefault = attributes.length == 0 && getAttr(otherAttributes, 0) == 0
				&& charStyle == null;
		if (isDefault && defaultFontAttrs != null) {
			return defaultFontAttrs;
		}
		CharStyle found = findCharFontAttrs(amModel, attr, otherAttr, charStyle);
		if (found != null) {
			return found;
		}
		if (attr != null && otherAttr != null) {
			FileLink hyperLink = getHyperLink(attr);
			boolean visitedLink = hyperLink != null && hyperLink.isVisited();
			CharStyle charStyle2 = new CharStyle();
			int boldType;
			if (amModel.useBold) {
				boldType = getBoldType(attr, attributes, otherAttributes, visitedLink, amModel.forDisplay);
			} else {
				boldType = AttributeTextBuilder.getDefaultAttribute(-298, editorType, doors);
			}
			// Only 1 and 2 are kept; any other bold value becomes 0.
			charStyle2.boldType = boldType == 1 ? (byte) 1 : boldType == 2 ? (byte) 2 : (byte) 0;
			int scriptType;
			if (amModel.useScript) {
				scriptType = getScriptType(attributes, otherAttributes, visitedLink);
			} else {
				scriptType = AttributeTextBuilder.getDefaultAttribute(-297, editorType, doors);
			}
			charStyle2.scriptType = scriptType == 1 ? (byte) 1 : scriptType == 2 ? (byte) 2 : (byte) 0;
			int decorateType;
			if (amModel.useDecorateType) {
				decorateType = getDecorateType(attributes, otherAttributes, visitedLink);
			} else {
				decorateType = AttributeTextBuilder.getDefaultAttribute(-296, editorType, doors);
			}
			// Mapping: 2 or 3 gives 1, 4 gives 2, 8 gives 3, and anything else gives 0.
			charStyle2.decorateType = decorateType != 2 && decorateType != 3
					? decorateType == 4 ? (byte) 2 : decorateType == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
			if (amModel.useDecorateFlag) {
				decorateType = getDecorateType(attributes, otherAttributes, visitedLink);
			}
			// When useDecorateFlag is false, the flag comes from the value already read or
			// defaulted above. Only 1 or 3 set it.
			charStyle2.decorateFlag = decorateType == 1 || decorateType == 3;
			int capsType;
			if (amModel.useCaps) {
				capsType = getCapsType(attributes, otherAttributes, visitedLink);
			} else {
				capsType = AttributeTextBuilder.getDefaultAttribute(-295, editorType, doors);
			}
			// Only 1 and 2 are kept; any other caps value becomes 0.
			charStyle2.capsType = capsType == 2 ? (byte) 2 : capsType == 1 ? (byte) 1 : (byte) 0;
			charStyle2.hidden = amModel.useHidden ? isHidden(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultAttribute(-294, editorType, doors) == 1;
			// The default for key 16043 is a bit set: bit value 2 marks field-hidden and bit value
			// 1 marks field.
			charStyle2.fieldHidden = amModel.useFieldHidden ? isFieldHidden(attr)
					: (AttributeTextBuilder.getDefaultValue(16043, editorType) & 2) == 2;
			charStyle2.field = amModel.useField ? isField(attr)
					: (AttributeTextBuilder.getDefaultValue(16043, editorType) & 1) == 1;
			if (amModel.useTarget) {
				charStyle2.hasTarget = getTarget(attr) != 0;
			}
			// The result is cast to byte, so indices above 127 wrap to negative.
			charStyle2.fontIndex = (byte) (amModel.useFontIndex
					? getFontIndex(attr, attributes, otherAttributes, visitedLink, amModel.forDisplay)
					: AttributeTextBuilder.getDefaultValue(-301, editorType));
			if (amModel.useColor) {
				charStyle2.color = getViewFontColor(attr, attributes, otherAttributes, visitedLink,
						amModel.forDisplay, charStyle2);
			} else {
				charStyle2.color = ConstantPool.colorFromRgb(0, 0, 0);
			}
			charStyle2.charZoom = amModel.useCharZoom ? getCharZoom(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultValue(-290, editorType) / 100.0F;
			// Stored in hundredths and scaled. For example, 200 becomes 2.0 times Units.scale.
			charStyle2.charSpacing = (amModel.useCharSpacing
					? getAttribute(attributes, otherAttributes, -293, visitedLink)
					: AttributeTextBuilder.getDefaultValue(-293, editorType)) / 100.0F * Units.scale;
			charStyle2.charPosition = (amModel.useCharPosition
					? getAttribute(attributes, otherAttributes, -292, visitedLink)
					: AttributeTextBuilder.getDefaultValue(-292, editorType)) / 100.0F * Units.scale;
			float fontSize;
			if (amModel.useFontSize) {
				fontSize = getFontSize(attributes, otherAttributes, visitedLink);
			} else {
				fontSize = AttributeTextBuilder.getDefaultValue(-304, editorType) / 100.0F;
			}
			// The size is clamped only when limitFontSize is set.
			if (amModel.limitFontSize && fontSize > amModel.maxFontSize) {
				fontSize = amModel.maxFontSize;
			}
			if (amModel.forceFitText) {
				charStyle2.fitText = true;
			} else {
				charStyle2.fitText = getAttribute(attributes, otherAttributes, -289, visitedLink) == 1;
			}
			if (amModel.useAutoSpaceFontSize) {
				charStyle2.autoSpaceFontSize = getAutoSpaceFontSize(attributes, otherAttributes, visitedLink);
			} else {
				charStyle2.autoSpaceFontSize = AttributeTextBuilder.getDefaultValue(-288, editorType) / 100.0F;
			}
			// Auto spacing applies only when the auto-space size is above 0 and not larger than
			// the font size. For example, 10.5 against 12 is true, and 0 is false.
			charStyle2.autoSpaced = charStyle2.autoSpaceFontSize <= fontSize
					&& charStyle2.autoSpaceFontSize > 0.0F;
			charStyle2.emphasisMark = amModel.useEmphasisMark
					? hasEmphasisMark(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultValue(-279, editorType);
			// This same object is cached and is then passed to finishCharFontAttrs, so any change
			// made there is also seen by later cache hits.
			if (isDefault) {
				defaultFontAttrs = charStyle2;
			}
			finishCharFontAttrs(amModel, attr, otherAttr, charStyle, charStyle2);
			return charStyle2;
		}
		return defaultFontAttrs;
	}

	/**
	 * 通用的外观特征的点击动作信息
	 * 
	 * @param attr
	 *            属性集
	 * 
	 * @return 外观特征的点击动作信息
	 */
	@Override
	public ShapeStyle getClickActionInfo(
			final AttributeSet2 attr) {
		// A negative id means no click action is set.
		final int spID = getOtherAttribute(attr, 32727);
		if (spID < 0) {
			return null;
		}

		return (ShapeStyle) getData(this.doors.getAuxSheet(), 29, spID);
	}

	@Override
	public String[] getCustomizedStyleNames() {
		DoorsRecord aux = doors.getAuxSheet();
		String[] result = (String[]) getData(aux, 50, 0);
		if (result == null)
			return null;

		ArrayList nameList = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null) {
				final short[] sts = getStyle(i);
				// Only styles whose ID is 4094 are listed here.
				if (getStyleID(sts) == 4094) {
					// The first character of the stored name is dropped.
					nameList.add(result[i].substring(1));
				}
			}
		}

		String[] cusNames = new String[nameList.size()];
		nameList.toArray(cusNames);
		CharCodes.sort(cusNames);
		return cusNames;
	}

	/**
	 * 从属性集中获取字体颜色
	 * 
	 * @param attr
	 *            文本属性集
	 * @param attr2
	 *            其他属性集
	 * @return 字体颜色
	 */
	@Override
	public com.android.a.a.g getFontColor(AttributeSet2 attr, AttributeSet2 attr2) {
		int color = getAttribute(attr, attr2, -303);
		// Integer.MIN_VALUE + 1 is treated as no color and gives null.
		if (color == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(color);
	}

	/**
	 * 返回属性集的对应字体颜色
	 * 
	 * @param attr
	 *            文本属性特征集
	 * @param attr2
	 *            其他属性特征集
	 * @return 文本的字体颜色
	 */
	@Override
	public com.android.a.a.g getFontColorForView(AttributeSet2 attr,
			AttributeSet2 attr2) {
		// Delegates with useSystemColor true and isDrawBackground false.
		return getFontColorForView(attr, attr2, true, false);
	}

	/**
	 * 获取的此属性的颜色
	 * 
	 * @param a1
	 *            是文本属性集
	 * @param a2
	 *            是其他属性集
	 * @param useSystemColor
	 *            是否使用系统颜色
	 * @param isDrawBackground
	 *            是否绘制背景
	 * @param col
	 *            指定颜色
	 * @return 该属性的字体颜色
	 */
	@Override
	public final com.android.a.a.g getFontColorForView(AttributeSet2 a1,
			AttributeSet2 a2, boolean useSystemColor, boolean isDrawBackground,
			int col) {
		return getCharColor(a1, a2, useSystemColor, isDrawBackground, col, false);
	}

	@Override
	public float getGridVerticalSpace(short[] attrs) {
		int result_value = getAttribute(attrs, -403);
		// Integer.MIN_VALUE means unset and gives half the default line span. Otherwise the value
		// is in hundredths: 1200 gives 12.0.
		return result_value == Integer.MIN_VALUE ? (float) AttrApplier.getDefaultLineSpan(doors) / 2
				: (float) result_value / 100;
	}

	/**
	 * 获取此属性集中附带的超链接信息
	 * 
	 * @param attr
	 *            此属性集
	 * @return 返回超链接,如果没有则为null 
	 */
	@Override
	public FileLink getHyperLink(AttributeSet2 attr) {
		short[] attrs = attr.getOtherAttr();
		return findHyperLink(attrs);
	}

	@Override
	public String[] getIndexStyleNames() {
		String[] result = (String[]) getData(
				doors.getAuxSheet(), 50, 0);
		ArrayList nameList = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null) {
				final short[] sts = getStyle(i);
				int styleId = getStyleID(sts);
				// Style IDs 10 to 18 inclusive are included.
				if ((styleId >= 10) && (styleId <= 18)) {
					nameList.add(result[i].substring(1));
				}
			}
		}

		String[] indexNames = new String[nameList.size()];
		nameList.toArray(indexNames);
		CharCodes.sort(indexNames);
		return indexNames;
	}

	/**
	 * 属性特征绝对化后的属性集
	 * @param attr
	 *            属性特征
	 * @param a2
	 *            其他属性特征
	 * @return 叶样式绝对属性数组
	 */
	@Override
	public short[] getLeafAbsoluteAttribute(AttributeSet2 attr,
			AttributeSet2 a2) {
		short[] attributes = attr.getAttributes(doors);
		int[] stylesID = getBasedStyles(a2.getAttributes(doors),
				getBasedStyles(attributes, null));
		// With no based styles, a copy of the attribute array is returned rather than the array
		// itself.
		if (stylesID == null) {
			short[] attResult = new short[attributes.length];
			System.arraycopy(attributes, 0, attResult, 0, attributes.length);
			return attResult;
		}

		// The merge starts from the last entry of the based-style chain and folds toward index 0.
		// The element's own attributes are merged last.
		short[] styl = getStyle(stylesID[stylesID.length - 1]);
		for (int i = stylesID.length - 2; i >= 0; i--) {
			styl = AttributeTextBuilder.mergeLeafAttributes(styl, getStyle(stylesID[i]));
		}
		styl = AttributeTextBuilder.mergeLeafAttributes(styl, attributes);
		// 去掉样式引用等属性
		if (styl != null && styl.length >= 3) {
			// Attributes are stored as triples of key plus two value shorts. Each triple with key
			// -307 or -12 is cut out, and i is set to -3 so the loop's i += 3 restarts the scan at
			// 0 on the shorter array. For example, with nine shorts and a match at i = 3, shorts 0
			// to 2 and 6 to 8 are kept, giving six.
			for (int i = 0; i < styl.length; i += 3) {
				if (styl[i] == -307
						|| styl[i] == -12) {
					attributes = new short[styl.length - 3];
					System.arraycopy(styl, 0, attributes, 0, i);
					System.arraycopy(styl, i + 3, attributes, i, styl.length - 3
							- i);
					styl = attributes;
					i = -3;
				}
			}
		}
		return styl;
	}

	/**
	 * 返回所有叶样式的名称
	 * 
	 * @return 叶样式名
	 */
	@Override
	public String[] getLeafStyleNames() {
		DoorsRecord aux = doors.getAuxSheet();
		String[] result = (String[]) getData(aux, 50, 0);
		// The first pass counts and the second fills. Both must use the same condition on style
		// types 0 and 2, or names will be too short or overflow.
		int leafcount = 0;
		for (int i = 0; i < result.length; i++) {
			if ((result[i] != null)) {
				if (getStyleType(i) == 0
						|| getStyleType(i) == 2) {
					leafcount += 1;
				}
			}
		}
		String[] names = new String[leafcount];
		int index = 0;
		for (int i = 0; i < result.length; i++) {
			if ((result[i] != null)) {
				if (getStyleType(i) == 0
						|| getStyleType(i) == 2) {
					names[index] = result[i].substring(1);
					index += 1;
				}
			}
		}
		CharCodes.sort(names);
		return names;
	}

	/**
	 * 通用的外观特征的移动动作信息
	 * 
	 * @param attr
	 *            属性集
	 * 
	 * @return 外观特征的移动动作信息
	 */
	@Override
	public ShapeStyle getMoveActionInfo(
			final AttributeSet2 attr) {
		// A negative id means no move action is set.
		final int spID = getOtherAttribute(attr, 32726);
		if (spID < 0) {
			return null;
		}

		return (ShapeStyle) getData(this.doors.getAuxSheet(), 29, spID);
	}

	/**
	 * 获取行距
	 * 
	 * @param atts
	 *            样式/直接格式
	 */
	@Override
	public float getPageLineSpan(short[] atts) {
		int result_value = getAttribute(atts, -32);
		// Unset gives the full default line span. Otherwise the value is divided by 10000: 15000
		// gives 1.5.
		return result_value == Integer.MIN_VALUE ? AttrApplier.getDefaultLineSpan(doors)
				: (float) result_value / 10000;
	}

	/**
	 * 返回属性集中的页面视图缩放
	 * 
	 * @param attr
	 *            其他属性特征
	 * @return 页面视图缩放
	 */
	@Override
	public ZoomData2 getPageViewZoom(AttributeSet2 attr) {
		final int index = getAttribute(attr, 129);
		// A negative index gives the shared hidden zoom data after ContentTypeUtil is initialized.
		if (index < 0) {
			ContentTypeUtil.initialize();
			return ZoomController.hiddenZoomData;
		}

		return (ZoomData2) getObject(
				536870971, index);
	}

	/**
	 * 文本绝对化属性
	 * 
	 * @param attr
	 *            属性特征
	 * @return 文本的绝对属性数组 
	 */
	@Override
	public short[] getParaAbsoluteAttribute(AttributeSet2 attr) {
		short[] attributes = attr.getAttributes(doors);
		int[] stylesID = getBasedStyles(attributes, null);
		if (stylesID == null) {
			short[] attResult = new short[attributes.length];
			System.arraycopy(attributes, 0, attResult, 0, attributes.length);
			return attResult;
		}
		short sts[] = getStyle(stylesID[stylesID.length - 1]);
		for (int i = stylesID.length - 2; i >= 0; i--) {
			sts = AttributeTextBuilder.mergeParaAttributes(sts, getStyle(stylesID[i]));
		}
		sts = AttributeTextBuilder.mergeParaAttributes(sts, attributes);

		// 去掉样式引用等属性
		if (sts != null && sts.length >= 3) {
			// Same triple removal as in the leaf version: a matching triple is cut out and the
			// scan restarts from index 0 until none of keys -307 or -12 remain.
			for (int i = 0; i < sts.length; i += 3) {
				if (sts[i] == -307
						|| sts[i] == -12) {
					attributes = new short[sts.length - 3];
					System.arraycopy(sts, 0, attributes, 0, i);
					System
							.arraycopy(sts, i + 3, attributes, i, sts.length
									- 3 - i);
					sts = attributes;
					i = -3;
				}
			}
		}
		return sts;
	}

	/*
	 * 返回文本的缩进
	 */
	@Override
	public float getParaLeftIndent(AttributeSet2 elemAttr) {
		return getParaLeftIndent(elemAttr.getAttributes(doors));
	}

	@Override
	public float getParaLeftIndent(short[] attrs) {
		int realLeftIndent = Integer.MIN_VALUE;
		int noProperty = Integer.MIN_VALUE;
		int listProperty = Integer.MIN_VALUE;
		byte listLevel = -1;
		int styID = Integer.MIN_VALUE;
		boolean haslist = false;
		if (attrs != null && attrs.length != 0) {
			// The array is walked in triples, and the two value shorts are joined by
			// PackedTable.toInt. A later triple with the same key overrides an earlier one.
			for (int i = 0; i < attrs.length; i += 3) {
				if (attrs[i] == -327) {
					realLeftIndent = PackedTable.toInt(attrs[i + 1],
							attrs[i + 2]);
				} else if (attrs[i] == -307) {
					styID = PackedTable.toInt(attrs[i + 1], attrs[i + 2]);
				} else if (attrs[i] == -10) {
					listProperty = PackedTable.toInt(attrs[i + 1],
							attrs[i + 2]);
					haslist = true;
				} else if (attrs[i] == -54) {
					listLevel = (byte) PackedTable.toInt(attrs[i + 1],
							attrs[i + 2]);
				} else if (attrs[i] == -312) {
					noProperty = PackedTable.toInt(attrs[i + 1], attrs[i + 2]);
				}
			}
		}
		if (realLeftIndent != Integer.MIN_VALUE) {
			// The stored value is halved by shift and then read as hundredths. For example, 2400
			// gives 1200 and then 12.0.
			return (realLeftIndent >> 1) / 100f;
		}
		// 如果没有列表
		if (noProperty == 1) {
			listProperty = Integer.MIN_VALUE;
		}

		// 以下编辑器类型不从列表取缩进
		boolean noneed = editorType != 8 && editorType != 9
				&& editorType != 10 && editorType != 11 && editorType != 14;
		if (noneed) {
			// With a list but no level, the level comes from getBNLevel, and a negative result
			// falls back to level 0.
			if (listProperty >= 0 && listLevel < 0) {
				byte layer = getBNLevel(attrs); // 列表层度
				listLevel = layer >= 0 ? layer : 0;
			}
			if (listProperty >= 0) {
				ListLevel textS = BNUtility
						.getSysListLevel(doors, listProperty, listLevel);
				if (textS == null) {
					return 0;
				} else {
					// The smaller of number indent and text indent is used, so the indent is that
					// of whichever starts further left.
					return Math.min(textS.getNumberIndent(), textS.getTextIndent());
				}
			} else if (haslist) {
				return 0;
			}
		}

		if (styID == Integer.MIN_VALUE) {
			return (AttributeTextBuilder.getDefaultValue(-327, editorType) >> 1) / 100f;
		}
		short[] style = getStyle(styID);
		// The style array is cloned before -312 is copied into it from the direct attributes, so
		// the array returned by getStyle is not changed.
		if (style != null && !ContentTypeUtil.isSimpleEditor(editorType)
				&& AttributeTextBuilder.hasAttribute(attrs, -312)) {
			int left = AttributeTextBuilder.getAttribute(attrs, -312);
			if (left != Integer.MIN_VALUE) {
				style = AttributeTextBuilder.setAttribute((short[]) style.clone(),
						-312, left);
			}
		}
		// This recurses through the AttributeSet2 overload, which resolves the style's own
		// attributes the same way.
		return getParaLeftIndent(new SimpleAttributeSet(style));
	}

	/**
	 * 获取段落的特殊缩进类型
	 * @param attr
	 *            属性特征
	 * @return 段落的特殊缩进类型
	 */
	@Override
	public int getParaSpecialIndentType(AttributeSet2 attr) {
		return getParaSpecialIndentType(attr.getAttributes(doors));
	}

	/*
	 * 段落的特殊缩进类型
	 */
	@Override
	public int getParaSpecialIndentType(short[] atts) {
		int firstIndent = Integer.MIN_VALUE; 
		int noProperty = Integer.MIN_VALUE;
		int listProperty = Integer.MIN_VALUE;
		byte listLevel = -1;
		int styID = Integer.MIN_VALUE;
		boolean haslist = false;
		if (atts != null && atts.length != 0) {
			for (int i = 0; i < atts.length; i += 3) {
				if (atts[i] == -325) {
					firstIndent = PackedTable.toInt(atts[i + 1],
							atts[i + 2]); 
				} else if (atts[i] == -307) {
					styID = PackedTable.toInt(atts[i + 1], atts[i + 2]);
				} else if (atts[i] == -10) {
					listProperty = PackedTable.toInt(atts[i + 1],
							atts[i + 2]);
					haslist = true;
				} else if (atts[i] == -54) {
					listLevel = (byte) PackedTable.toInt(atts[i + 1], atts[i + 2]);
				} else if (atts[i] == -312) {
					noProperty = PackedTable.toInt(atts[i + 1], atts[i + 2]);
				}
			}
		}

		// The sign of the first-line indent picks the type: 0 gives 0, positive gives 1, negative
		// gives 2.
		if (firstIndent != Integer.MIN_VALUE) { // 能找到首行缩进
			if (firstIndent == 0) {
				return 0;
			}
			if (firstIndent > 0) {
				return 1;
			} else {
				return 2;
			}
		}

		// 如果没有列表
		if (noProperty == 1) {
			listProperty = Integer.MIN_VALUE;
		}

		// 以下编辑器类型不从列表取缩进
		boolean noneed = editorType != 8 && editorType != 9
				&& editorType != 10 && editorType != 11 && editorType != 14;
		if (noneed) {
			if (listProperty >= 0 && listLevel < 0) {
				listLevel = getBNLevel(atts); // 列表层度
				if (listLevel < 0) {
					listLevel = 0;
				}
			}
			// List indents map by the same sign rule as a direct first-line indent.
			if (listProperty >= 0) {
				float specialIndent = BNUtility.getListSpecialIndent(doors,
						listProperty, listLevel);
				if (specialIndent == 0) {
					return 0; // 如果列表中是0的话，返回0
				}
				if (specialIndent > 0) {
					return 1;
				} else {
					return 2;
				}
			} else if (haslist) {
				return 0;
			}
		}

		// With no style reference and no usable list, the type is 0.
		if (styID == Integer.MIN_VALUE) {
			return 0;
		}
		short[] style = getStyle(styID);
		if (style != null && !ContentTypeUtil.isSimpleEditor(editorType)
				&& AttributeTextBuilder.hasAttribute(atts, -312)) {
			int left = AttributeTextBuilder.getAttribute(atts, -312);
			if (left != Integer.MIN_VALUE) {
				style = AttributeTextBuilder.setAttribute((short[]) style.clone(),
						-312, left);
			}
		}

		return getParaSpecialIndentType(new SimpleAttributeSet(style));
	}

	/**
	 * 根据属性集获取段落的特殊缩进值
	 * @param attr
	 *            属性集
	 * @return 段落的特殊缩进值
	 */
	@Override
	public float getParaSpecialIndentValue(AttributeSet2 attr) {
		return getParaSpecialIndentValue(attr.getAttributes(doors));
	}
}
