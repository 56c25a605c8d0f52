package emo.simpletext.model;

import com.android.a.a.g;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.layout.LayoutContext;

/**
 * 存放flag属性，和判断其属性的方法
 */
public class STAttrStyleManager {
	/**
	 * Selects which default value AttrUtil returns when no attribute set is given.
	 */
	protected int editorType;
	/**
	 * Passed to every getAttributes call so stored attributes can be resolved against this
	 * document.
	 */
	protected Document2 doors;

	/**
	 * 获得复杂文字是否为粗体
	 */
	public boolean isBoldComplexTextForView(AttributeSet2 ca, AttributeSet2 att) {
		return ((getAttribute(ca, att, -284) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * 获得复杂文字是否为粗体
	 */
	public boolean isBoldComplexTextForView(AttributeSet2 ca,
			AttributeSet2 att,boolean isOld) {
			// isOld is ignored; the result is always the same as the two-argument form.
			return ((getAttribute(ca, att, -284) & 0x01) == 1) ? true
					: false;
	}


	/**
	 * 获得样式的粗体属性
	 */
	public boolean isBoldForView(AttributeSet2 ca, AttributeSet2 att) {
		return ((getAttribute(ca, att, -306) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * 获得样式的粗体属性
	 */
	public boolean isBoldForView(AttributeSet2 ca, AttributeSet2 att,boolean isOld) {
		return ((getAttribute(ca, att, -306) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * Character is snap to grid?
	 */
	public boolean isCharSnapToGrid(AttributeSet2 ca) {
		return getAttribute(ca, -289) == 1 ? true : false;
	}

	/**
	 * 获得字符网格选项
	 */
	public boolean isCharSnapToGrid(AttributeSet2 ca, AttributeSet2 att) {
		return getAttribute(ca, att, -289) == 1 ? true
				: false;
	}

	/**
	 * Character is 圈字符(enclosed chars)
	 */
	public boolean isCircledChar(AttributeSet2 ca) {
		return getAttribute(ca, -278) == 1;
	}

	/**
	 * comment hidden
	 */
	public boolean isCommentHidden(AttributeSet2 a) {
		return getAttribute(a, -141) == 1 ? true : false;
	}

	/**
	 * 判断att是否包含sbutt元素
	 */
	public boolean isContain(AttributeSet2 att, AttributeSet2 parent, SimpleAttributeSet sbutt) {
		// Each attribute array holds triples of key, high half and low half. Every key in sbutt
		// must match the value resolved from att with parent as fallback, so an empty sbutt is
		// contained in anything.
		short[] sattr = sbutt.getAttributes(doors);
		short[] patt = att.getAttributes(doors);
		short[] ppatt = parent.getAttributes(doors);
		for (int i = 0; i < sattr.length; i += 3) {
			short k = sattr[i];
			int v = PackedTable.pack(sattr[i + 1], sattr[i + 2]);
			int tmp = getAttribute(patt, ppatt, k);
			// These keys and -296 hold bit sets, so containment is a bit test sized by the key's
			// type instead of plain equality. A negative checkBits result means a required bit is
			// missing.
			boolean class8 = k == 16043 || k == 16040 || k == -320
					|| k == -396 || k == -319 || k == -318
					|| k == -365 || k == -361 || k == -359;
			if (class8 || k == -296) {
				if (AttrUtil.checkBits(tmp, v, AttrUtil.getTypeSize(k)) < 0) {
					return false;
				}
				continue;
			}
			if (tmp != v) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断att是否包含sbutt元素
	 */
	public boolean isContain(AttributeSet2 att,SimpleAttributeSet sbutt) {
		// Same test as the three-argument form, but values come from att alone with no parent
		// fallback.
		short[] sattr = sbutt.getAttributes(doors);
		short[] patt = att.getAttributes(doors);
		for (int i = 0; i < sattr.length; i += 3) {
			short k = sattr[i];
			int v = PackedTable.pack(sattr[i + 1], sattr[i + 2]);
			int tmp = getAttribute(patt,k);
			boolean class8 = k == 16043 || k == 16040 || k == -320
					|| k == -396 || k == -319 || k == -318
					|| k == -365 || k == -361 || k == -359;
			if (class8 || k == -296) {
				if (AttrUtil.checkBits(tmp, v, AttrUtil.getTypeSize(k)) < 0) {
					return false;
				}
				continue;
			}
			if (tmp != v) {
				return false;
			}
		}
		return true;
	}

	public boolean isControlStartEndChar(AttributeSet2 a) {
		return isControlStartEndChar(a.getAttributes(doors));
	}

	public boolean isControlStartEndChar(short[] attrs) {
		return (((getAttribute(attrs, -318, 64)) & (1)) == (1));
	}

	/**
	 * 获得文档参数，是否为末尾空格添加下划线
	 */
	public boolean isDocAddUnderlineForEndSpace(AttributeSet2 s) {
		return isDocAddUnderlineForEndSpace(s.getAttributes(doors));
	}

	/**
	 * 获得文档参数，是否为末尾空格添加下划线
	 */
	public boolean isDocAddUnderlineForEndSpace(short[] attrs) {
		return getAttribute(attrs, -1) == 1;
	}

	public boolean isDocCharCountHeaderFooter(AttributeSet2 a) {
		return getAttribute(a, -367) == 1 ? true : false;
	}

	/**
	 * 判断忽略字符处理
	 */
	public boolean isDocCharFater(AttributeSet2 a) {
		return isDocCharFater(a.getAttributes(doors));
	}

	/**
	 * 判断忽略字符处理
	 */
	public boolean isDocCharFater(short[] attr) {
		return getAttribute(attr, -368) == 1 ? true : false;
	}

	public boolean isDocFC(AttributeSet2 a) {
		return getAttribute(a, -169) == 1;

	}

	/**
	 * 获得文档参数,全角字符的处理
	 */
	public boolean isDocFullAngleHalfAngle(AttributeSet2 s) {
		return isDocFullAngleHalfAngle(s.getAttributes(doors));
	}

	/**
	 * 获得文档参数,全角字符的处理
	 */
	public boolean isDocFullAngleHalfAngle(short[] attr) {
		return getAttribute(attr, -372) == 1;
	}

	// hide space margin_break line break
	public boolean isDocHideSpace(AttributeSet2 att) {
		return getAttribute(att, -476) == 1 ? true : false;
	}

	/**
	 * 获得Document不插入Tabset
	 */
	public boolean isDocNotAddTabsetForHanging(AttributeSet2 s) {
		return isDocNotAddTabsetForHanging(s.getAttributes(doors));
	}

	/**
	 * 获得Document不插入Tabset
	 */
	public boolean isDocNotAddTabsetForHanging(short[] attr) {
		return getAttribute(attr, -376) == 1;
	}

	/**
	 * 是否不允许表格跨页
	 */
	public boolean isDocNotAllowTableCrossPage(AttributeSet2 a) {
		// A null set falls back to the default for the current editorType.
		if (a == null) {
			return AttrUtil.getDefaultAttrValue(-68, editorType) == 1;
		} else {
			return getAttribute(a, -68) == 1;
		}
	}

	/**
	 * 获得Document不使表格行高度自适应网格
	 */
	public boolean isDocNotChangeTableRowHeightToGrid(AttributeSet2 s) {
		return isDocNotChangeTableRowHeightToGrid(s.getAttributes(doors));
	}

	/**
	 * 获得Document不使表格行高度自适应网格
	 */
	public boolean isDocNotChangeTableRowHeightToGrid(short[] attr) {
		return getAttribute(attr, -373) == 1;
	}

	/**
	 * 不使用悬挂缩进
	 */
	public boolean isDocNotUseHanging(AttributeSet2 s) {
		// Integer.MIN_VALUE marks an absent key. Both branches return value == 1, so an absent key
		// reads as false.
		int value = getAttr(s.getAttributes(doors), -634);
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return value == 1;
	}

	/**
	 * 获得Document不在.htm，mht或者.mhtml中使用HTML Auto-space
	 */
	public boolean isDocNotUseHtmlParaAutoSpace(AttributeSet2 s) {
		return isDocNotUseHtmlParaAutoSpace(s.getAttributes(doors));
	}

	/**
	 * 获得Document不在.htm，mht或者.mhtml中使用HTML Auto-space
	 */
	public boolean isDocNotUseHtmlParaAutoSpace(short[] attr) {
		return getAttribute(attr, -374) == 1;
	}

	/**
	 * 判断显示所有标记
	 */
	public boolean isDocShowAll(AttributeSet2 a) {
		if (a == null) {
			return AttrUtil.getDefaultAttrValue(-461, editorType) == 1;
		} else {
			return getAttribute(a, -461) == 1;
		}
	}

	/**
	 * 判断背景水印显示
	 */
	public boolean isDocShowBackground(AttributeSet2 a) {
		return isDocShowBackground(a.getAttributes(doors));
	}

	/**
	 * 判断背景水印显示
	 */
	public boolean isDocShowBackground(short[] attrs) {
		// The AttributeSet2 overload needs a non-null set; only a null array reaches the default.
		if (attrs == null) {
			return AttrUtil.getDefaultAttrValue(-65, editorType) == 1;
		} else {
			return getAttribute(attrs, -65) == 1;
		}
	}

	/**
	 * 判断显示连字符
	 */
	public boolean isDocShowConnectCHar(AttributeSet2 a) {
		return getAttribute(a, -463) == 1 ? true : false;
	}

	/**
	 * 判断回车显示
	 */
	public boolean isDocShowEnter(AttributeSet2 a) {
		return getAttribute(a, -462) == 1 ? true : false;
	}

	/**
	 * 判断格式标志显示（样式属性）
	 */
	public boolean isDocShowFormat(AttributeSet2 a) {
		return getAttribute(a, -366) == 1 ? true : false;
	}

	/**
	 * 判断隐藏文字
	 */
	public boolean isDocShowHidden(AttributeSet2 a) {
		// Only a Document2 answers, and it reflects the read-only mode setting rather than any
		// stored attribute. Every other set gives false.
		if (a instanceof Document2) {
			return AppSettings.isReadOnlyMode();
		} else
			return false;
	}

	/**
	 * 判断上下标符号显示
	 */
	public boolean isDocShowSeperateChar(AttributeSet2 a) {
		return getAttribute(a, -465) == 1 ? true : false;
	}

	/**
	 * 判断空格显示
	 */
	public boolean isDocShowSpace(AttributeSet2 a) {
		return getAttribute(a, -464) == 1 ? true : false;
	}

	/**
	 * 判断制表符显示
	 */
	public boolean isDocShowTabset(AttributeSet2 a) {
		return getAttribute(a, -467) == 1 ? true : false;
	}

	/**
	 * 表格行对齐网格
	 */
	public boolean isDocSnapToTableRow(AttributeSet2 parent) {
		return isDocSnapToTableRow(parent.getAttributes(doors));
	}

	/**
	 * 表格行对齐网格
	 */
	public boolean isDocSnapToTableRow(short[] attrs) {
		return getAttribute(attrs, -375) == 1;
	}

	/**
	 * 段落分割页标记和段标记
	 */
	public boolean isDocSplitPgBrkAndParaMark(AttributeSet2 att) {
		// An absent key (Integer.MIN_VALUE) reads as true, unlike isDocNotUseHanging where it
		// reads as false.
		int value = getAttr(att.getAttributes(doors),-628);
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return true;
	}

	/**
	 * 标点符号挤出页边界
	 */
	public boolean isDocUsePuncOver2003(AttributeSet2 att) {
		// An absent key reads as true, as in isDocSplitPgBrkAndParaMark.
		int value = getAttr(att.getAttributes(doors),-627);
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return true;
	}

	/**
	 * Character is 浮雕效果(plastic effect)
	 */
	public boolean isEmboss(AttributeSet2 a) {
		// -296 is a bit set: 2 is hollow, 4 emboss and 8 engrave, so several effects can be set at
		// once and each test masks one bit.
		short attr = -296;
		int tmp = getAttribute(a, attr);
		int type = 4;
		return (tmp & type) == type;
	}

	// Character is 浮雕效果(plastic effect)
	public boolean isEmboss(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -296;
		int tmp = getAttribute(a, attParent, attr);
		int type = 4;
		return (tmp & type) == type;
	}

	/**
	 * Character is 刻入效果 (engraving effect)
	 */
	public boolean isEngrave(AttributeSet2 a) {
		short attr = -296;
		int tmp = getAttribute(a, attr);
		int type = 0x08;
		return (tmp & type) == type;
	}

	/**
	 * Character is 刻入效果 (engrave effect)
	 */
	public boolean isEngrave(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -296;
		int tmp = getAttribute(a, attParent, attr);
		int type = 0x08;
		return (tmp & type) == type;
	}

	/**
	 * 判断a和att是否相等
	 */
	public boolean isEqual(AttributeSet2 a, AttributeSet2 att) {
		if (a == att)
			return true;

		if (a instanceof Paragraph && att instanceof Paragraph) {
			return ((Paragraph) a).getAttrsID() == ((Paragraph) att).getAttrsID();
		} else if (a instanceof SimpleAttributeSet && att instanceof SimpleAttributeSet) {
			return AttrUtil.sameAttributes((SimpleAttributeSet) a, (SimpleAttributeSet) att);
		} else {
			// Mixed types compare raw triples. attrs1 comes from a only when a is a Paragraph and
			// att a SimpleAttributeSet, otherwise from att.
			short[] attrs1;
			short[] attrs2;

			if (a instanceof Paragraph && att instanceof SimpleAttributeSet) {
				attrs1 = a.getAttributes(doors);
				attrs2 = att.getAttributes(doors);
			} else {
				attrs1 = att.getAttributes(doors);
				attrs2 = a.getAttributes(doors);
			}
			if (attrs1.length == attrs2.length && attrs1.length == 0)
				return true;

			if (attrs1.length == 0 || attrs2.length == 0)
				return false;
			int offset = 0;

			// A leading triple with key 0 in attrs1 is skipped, so attrs1 may be exactly one
			// triple longer than attrs2 and still be equal.
			if (attrs1[0] == 0) {
				offset += 3;
			}

			if (attrs1.length != attrs2.length + offset)
				return false;
			// Keys must appear in the same order in both arrays; the same keys in another order
			// count as unequal.
			for (int i = offset; i < attrs1.length; i += 3) {

				int idx = i - offset;
				if (attrs1[i] != attrs2[idx])
					return false;
				boolean class8 = attrs1[i] == 16043 || attrs1[i] == 16040
						|| attrs1[i] == -320 || attrs1[i] == -396
						|| attrs1[i] == -319 || attrs1[i] == -318
						|| attrs1[i] == -365 || attrs1[i] == -361 || attrs1[i] == -359
						|| attrs1[i] == -296;
				if (class8) {
					int tmp1 = PackedTable.pack(attrs1[i + 1], attrs1[i + 2]);
					int tmp2 = PackedTable.pack(attrs2[idx + 1], attrs2[idx + 2]);
					// Bit-set keys must give exactly 1 here, which is stricter than isContain,
					// where only a negative result rejects.
					if (AttrUtil.checkBits(tmp1, tmp2, AttrUtil.getTypeSize(attrs1[i])) != 1)
						return false;
					continue;
				}
				if (attrs1[i + 1] != attrs2[idx + 1] || attrs1[i + 2] != attrs2[idx + 2])
					return false;
			}

			return true;
		}
	}

	/**
	 * Character is 使用了东亚指定的字符 (East Asian script)?
	 */
	public boolean isFarEastScript(AttributeSet2 a) {
		short attr = -58;
		int tmp = getAttribute(a, attr);
		return tmp == 1;
	}

	/**
	 * Character is 使用了东亚指定的字符 (East Asian script)?
	 */
	public boolean isFarEastScript(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -58;
		int tmp = getAttribute(a, attParent, attr);
		return tmp == 1;
	}

	public boolean isFarEastScript(short[] atts, short[] pAtts, boolean flag) {
		short attr = -58;
		int tmp = getAttribute(atts, pAtts, attr, flag);
		return tmp == 1;
	}

	/**
	 * Character is 域(field)?
	 */
	public boolean isField(AttributeSet2 a) {
		// 16043 holds field bits: 1 marks a field and 2 marks it hidden, tested by isFieldHidden.
		return (getOtherAttribute(a, 16043, 4) & 1) == 1;
	}

	public boolean isFieldHidden(AttributeSet2 att) {
		return ((getOtherAttribute(att, 16043, 8)) & 2) == 2;
	}

	/**
	 * 是否是域的特殊隐藏属性
	 */
	public boolean isFieldSpecialHidden(AttributeSet2 a) {
		return getAttribute(a, -273) == 1 ? true : false;
	}

	/**
	 * 首字用户自定义
	 */
	public boolean isFirstCharCustom(AttributeSet2 a) {
		boolean class8 = ((getAttribute(a, -396, 32)) & 4) == 4;
		return class8;
	}

	// 使用网格行距，字符网格
	public boolean isGridUseMargin(AttributeSet2 a) {
		return getAttribute(a, -402) == 1 ? true : false;
	}

	/**
	 * 判断是否隐藏
	 */
	public boolean isHidden(AttributeSet2 a) {
		return getAttribute(a, -294) == 1;
	}

	/**
	 * 判断是否隐藏
	 */
	public boolean isHidden(AttributeSet2 a, AttributeSet2 attParent) {
		return getAttribute(a, attParent, -294) == 1;
	}

	public boolean isHidden(short[] atts, short[] pAtts, boolean flag) {
		return getAttribute(atts, pAtts, -294, flag) == 1;
	}

	/**
	 * 是否隐藏
	 * 
	 * @param flag:标记是否强制解析
	 */
	public boolean isHiddenForView(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		// Comment, special and revision hidden flags are read only from a's own triples, never
		// from paraAtt. A later triple with the same key overrides an earlier one.
		short[] arr = a.getAttributes(doors);
		boolean specialHidden = false;
		boolean commentHidden = false;
		boolean revisionHidden = false;
		for (int index = 0; index < arr.length; index += 3) {
			int key = arr[index];
			int value = PackedTable.pack(arr[index + 1], arr[index + 2]);
			if (key == -141) {
				commentHidden = value == 1;
			} else if (key == -273) {
				specialHidden = value == 1;
			} else if (key == -267) {
				revisionHidden = value == 1;
			}
		}
		boolean showAll;
		// Without a layout context the document's own show-all setting is used, falling back to
		// the editorType default if doors is null.
		if(som != null){
			showAll = som.showAll;
		}else{
			showAll = isDocShowAll(doors);
		}
		// 全部显示优先于隐藏属性显示
		// 字符隐藏属性
		if (!showAll && getAttribute(a, paraAtt, -294) == 1) {
			return true;
		}

		// 判断域属性中的隐藏状态
		if (isFieldHidden(a)) {
			return true;
		}

		if (commentHidden) {
			return true;
		}

		if (!showAll && specialHidden) {
			return true;
		}

		if (isReversionHidden(a, paraAtt, som)) {
			return true;
		}

		/*
		 * 判断shape的爆炸属性是否影响内容的显示
		 */
		int pageIndex = getAutoshape(a);
		if (pageIndex >= 0) {
			if (!flag) {// 如果需要强制计算的话 需要返回false
				return true;
			} else {
				// When forced, the text stays hidden only if a shape object exists and its layout
				// type is not 6. A missing object leaves the text visible.
				EditableObject shapeObject = (EditableObject) BlockView.getValueAt(doors.getAuxSheet(), 49, pageIndex);
				if (shapeObject != null && shapeObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		// Revision hidden text is hidden only with a layout context whose options ask to hide
		// revision space. Without a context this flag never hides anything.
		if (revisionHidden) {
			if (som != null && (som.options.hideRevisionSpace)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Always returns false whatever the arguments.
	 */
	public boolean isHiddenForView2(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		return false;
	}

	/**
	 * Always returns false whatever the arguments.
	 */
	public boolean isHiddenForView3(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		return false;
	}

	/**
	 * 与isHiddenForView相同，但不调用isReversionHidden，并考虑显示隐藏文字的设置
	 */
	public boolean isHiddenForView_noRevision(AttributeSet2 a, AttributeSet2 paraAtt,LayoutContext som, boolean flag) {
		// Unlike isHiddenForView, the show-hidden setting also lifts the character hidden flag.
		// Revision state is checked only through the -267 flag, not isReversionHidden.
		short[] arr = a.getAttributes(doors);
		boolean specialHidden = false;
		boolean commentHidden = false;
		boolean revisionHidden = false;
		for (int index = 0; index < arr.length; index += 3) {
			int key = arr[index];
			int value = AttrUtil.packToInt(arr[index + 1], arr[index + 2]);
			if (key == -141) {
				commentHidden = value == 1;
			} else if (key == -273) {
				specialHidden = value == 1;
			} else if (key == -267) {
				revisionHidden = value == 1;
			}
		}
		boolean showAll;
		boolean showHidden=false;
		if(som != null){
			showAll = som.showAll;
			showHidden = som.showHidden;
		}else{
			showAll = isDocShowAll(doors);
			// With doors set, isDocShowHidden returns the read-only mode setting, so hidden text
			// shows in read-only mode.
			showHidden =isDocShowHidden(doors);
		}
		// 全部显示优先于隐藏属性显示
		// 字符隐藏属性
		if (!showAll && !showHidden && getAttribute(a, paraAtt, -294) == 1) {
			return true;
		}

		// 判断域属性中的隐藏状态
		if (isFieldHidden(a)) {
			return true;
		}

		if (commentHidden) {
			return true;
		}

		if (!showAll && specialHidden) {
			return true;
		}

		/*
		 * 判断shape的爆炸属性是否影响内容的显示
		 */
		int pageIndex = getAutoshape(a);
		if (pageIndex >= 0) {
			if (!flag) {// 如果需要强制计算的话 需要返回false
				return true;
			} else {

				EditableObject shapeObject = (EditableObject) BlockView.getValueAt(doors.getAuxSheet(), 49, pageIndex);
				if (shapeObject != null && shapeObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		if (revisionHidden) {
			if (som != null && (som.options.hideRevisionSpace)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否隐藏列表标号
	 */
	public boolean isHideBulletNumber(AttributeSet2 a) {
		return isHideBulletNumber(a.getAttributes(doors));
	}

	/**
	 * 是否隐藏列表标号
	 */
	public boolean isHideBulletNumber(short[] arr) {
		return getAttr(arr, -312) == 1;
	}

	/**
	 * Character is 空心(hollow)?
	 */
	public boolean isHollow(AttributeSet2 a) {
		int tmp = getAttribute(a, -296);
		int type = 2;
		return (tmp & type) == type;
	}

	public boolean isHollow(AttributeSet2 a, AttributeSet2 attParent) {
		int tmp = getAttribute(a, attParent, -296);
		int type = 2;
		return (tmp & type) == type;
	}

	/**
	 * 与下段保持同页
	 */
	public boolean isInSamePageWithNextPara(AttributeSet2 a) {
		return isInSamePageWithNextPara(a.getAttributes(doors));
	}

	/**
	 * 与下段保持同页
	 */
	public boolean isInSamePageWithNextPara(short[] attrs) {
		// -319 packs several paragraph flags, and each method tests its own bit: 1 isolated
		// paragraph control, 4 keep with next, 8 page break before, 16 no line numbers, 32 no word
		// split.
		int type = getAttribute(attrs, -319, 256);
		return (type & 4) == 4;
	}

	/**
	 * 孤立段落标记
	 */
	public boolean isIsolatedParaControl(AttributeSet2 a) {
		return isIsolatedParaControl(a.getAttributes(doors));
	}

	/**
	 * 孤立段落标记
	 */
	public boolean isIsolatedParaControl(short[] attrs) {
		return (((getAttribute(attrs, -319, 64)) & (1)) == (1));
	}

	public boolean isItalic(AttributeSet2 a) {
		return (getAttribute(a, -305) & 0x01) == 1;
	}

	public boolean isItalic(AttributeSet2 a, AttributeSet2 attParent) {
		return (getAttribute(a, attParent, -305) & 0x01) == 1;
	}

	public boolean isItalic(short[] atts, short[] pAtts, boolean flag) {
		return (getAttribute(atts, pAtts, -305, flag) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexText(AttributeSet2 a) {
		return (getAttribute(a, -283) & 0x01) == 1;
	}

	public boolean isItalicComplexText(AttributeSet2 a, AttributeSet2 attParent) {
		return (getAttribute(a, attParent, -283) & 0x01) == 1;
	}

	public boolean isItalicComplexText(short[] atts, short[] pAtts, boolean flag) {
		return (getAttribute(atts, pAtts, -283, flag) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexTextForView(AttributeSet2 ca, AttributeSet2 att) {
		return (getAttribute(ca, att, -283) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexTextForView(AttributeSet2 ca,
			AttributeSet2 att, boolean isOld) {
			// isOld is ignored here as well.
			return (getAttribute(ca, att, -283) & 0x01) == 1;
	}


	/**
	 * 获得样式的斜体属性
	 */
	public boolean isItalicForView(AttributeSet2 ca, AttributeSet2 att) {
		return (getAttribute(ca, att, -305) & 0x01) == 1;
	}

	/**
	 * 获得样式的斜体属性
	 */
	public boolean isItalicForView(AttributeSet2 ca, AttributeSet2 att, boolean isOld) {
			return (getAttribute(ca, att, -305) & 0x01) == 1;
	}


	/**
	 * Character is 位母版中元素?
	 */
	public boolean isMaster(AttributeSet2 a) {
		return getAttribute(a, -330) == 1;
	}

	public boolean isNeedLayout(AttributeSet2 a, Document2 doc) {
		// 判断是否需要排版
		if (a == null) {
			return false;
		}
		short[] arr = a.getAttributes(doc);
		// A null or empty array needs no layout.
		if (arr == null || arr.length == 0) {
			return false;
		}
		if (arr.length == 3 && arr[0] == -303) { // 只含有一个属性并且为-303的话，忽略不计。
			return false;
		}
		return true;
	}

	/**
	 * 需要标点符号靠边处理 汉字段落左对齐
	 */
	public boolean isNeedRaoPai(AttributeSet2 a) {
		return isNeedRaoPai(a.getAttributes(doors));
	}

	/**
	 * 需要标点符号靠边处理 汉字段落左对齐
	 */
	public boolean isNeedRaoPai(short[] attrs) {
		return PackedTable.lookup(attrs, -310) == 1 ? true : false;
	}

	/**
	 * 用底纹属性判断是否需要反像素处理
	 * 
	 * */
	public boolean isNeedReverseColor(g backColor,g foreColor, int shadingIndex) {

		// 防止出现白字 白色背景
		if (shadingIndex == 1 && foreColor != null && foreColor.d() == g.a.d()) {
			return false;
		}
		// The guard above runs first, so shading 1 with a foreground equal to g.a never reverses,
		// even on a dark background. A weighted sum c()*2.5 + e()*5 + f() at or below 515 counts
		// as dark; for example 60, 60, 60 gives 150 + 300 + 60 = 510, so the colors are reversed.
		if (backColor != null && (backColor.c() * 2.5 + backColor.e() * 5 + backColor.f()) <= 515)
			return true;

		// Shading index 1 and 20 to 24 reverse when there is no foreground color or when it is
		// dark by the same sum.
		if (shadingIndex == 1 || (shadingIndex >= 20 && shadingIndex <= 24))
		{
			if (foreColor == null) {
				return true;
			} else {
				if ((foreColor.c() * 2.5 + foreColor.e() * 5+ foreColor.f()) <= 515) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean isNeedReverseColor(short[] arr) {
		if (arr != null) {
			// Same rules as the four-argument form, with colors and shading index read from arr. A
			// null arr never reverses.
			int shadingIndex = getShadingIndex(arr);
			g foreColor = getShadingForeground(arr);

			// 防止出现白字 白色背景
			if (shadingIndex == 1 && foreColor != null && foreColor.d() == g.a.d()) {
				return false;
			}

			g backColor = getShadingBackground(arr);
			if (backColor != null && (backColor.c() * 2.5 + backColor.e() * 5 + backColor.f()) <= 515)
				return true;

			if (shadingIndex == 1 || (shadingIndex >= 20 && shadingIndex <= 24))
			{
				if (foreColor == null) {
					return true;
				} else {
					if ((foreColor.c() * 2.5 + foreColor.e() * 5 + foreColor.f()) <= 515) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * 段前分页
	 */
	public boolean isNewPageBeforePara(AttributeSet2 a) {
		return isNewPageBeforePara(a.getAttributes(doors));
	}

	/**
	 * 段前分页
	 */
	public boolean isNewPageBeforePara(short[] attrs) {
		int tmp = getAttribute(attrs, -319, 512);
		int type = 8;
		return (tmp & type) == type;
	}

	/**
	 * 不允许字停
	 */
	public boolean isNoDispartWord(AttributeSet2 a) {
		return isNoDispartWord(a.getAttributes(doors));
	}

	/**
	 * 不允许字停
	 */
	public boolean isNoDispartWord(short[] attrs) {
		int tmp = getAttribute(attrs, -319, 2048);
		int type = 32;
		return (tmp & type) == type;
	}

	/**
	 * 段落是否参与尾注
	 */
	public boolean isNoEndNote(AttributeSet2 a) {
		return isNoEndNote(a.getAttributes(doors));
	}

	/**
	 * 段落是否参与尾注
	 */
	public boolean isNoEndNote(short[] attrs) {
		return getAttribute(attrs, -334) == 1;
	}

	/**
	 * 不显示行号
	 */
	public boolean isNoLinenumber(AttributeSet2 a) {
		return isNoLinenumber(a.getAttributes(doors));
	}

	/**
	 * 不显示行号
	 */
	public boolean isNoLinenumber(short[] attrs) {
		int tmp = getAttribute(attrs, -319, 1024);
		int type = 16;
		return (tmp & type) == type;
	}

	/**
	 * 段落内不允许分页
	 */
	public boolean isNoNewPageInPara(AttributeSet2 a) {
		return isNoNewPageInPara(a.getAttributes(doors));
	}

}
