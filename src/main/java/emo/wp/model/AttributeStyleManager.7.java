package emo.wp.model;

import emo.commonkit.CharCodes;
import emo.doc.model.AttributeSet2;
import app.doors.DocumentRegistry;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.interfacekit.lookup.PackedTable;
import emo.layout.TextUtils2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;

import java.util.ArrayList;

public class AttributeStyleManager extends STAttrStyleManager {

	@Override
	public float getParaSpecialIndentValue(short[] attr)
			{
		
		// Attributes are flat triples of key, high and low half; the loop assumes the length is a
		// multiple of 3, and a repeated key keeps its last value.
		int firstIndent = Integer.MIN_VALUE;
		int hangingIndent = Integer.MIN_VALUE;
		int leftIndent = Integer.MIN_VALUE;
		byte listLevel = -1;
		
		int style = Integer.MIN_VALUE;

		boolean hasLeftIndent = false; // 标记是否有左缩进
		if(attr != null && attr.length != 0)
			for(int i = 0; i < attr.length; i += 3)
			{
  				if(attr[i] == -325)
				{
  					firstIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				// 在有样式的情况下，用样式里面的值
				else if(attr[i] == -307)
				{
					style = PackedTable.pack(attr[i + 1], attr[i + 2]);
					
				}
				else if(attr[i] == -10)
				{
					leftIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
					hasLeftIndent = true;
				}
				else if(attr[i] == -54)
				{
					listLevel = (byte) PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				else if(attr[i] == -312)
				{
					hangingIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
			}
   		
      	if (firstIndent!= Integer.MIN_VALUE) {
			// A set first-line indent wins over every other source. Stored values are halved and
			// then divided by 100, e.g. 400 gives 200 / 100 = 2.0; Math.abs drops the sign here,
			// unlike getParaSpecialTrueValue.
			return Math.abs((float) (firstIndent >> 1) / 100);
   		} else{
   			// A hanging flag of 1 clears the left indent so the list-indent branch below is
   			// skipped and the style is consulted instead.
   			if (hangingIndent == 1) {
				leftIndent = Integer.MIN_VALUE;
			}
   			
     		// 部分编辑器类型不使用列表缩进
     		if (editorType != 8 && editorType != 9 && editorType != 10
     				&& editorType != 11 && editorType != 14) {
     			// With a left indent but no explicit list level, the level comes from getBNLevel,
     			// falling back to level 0 when that is negative.
     			if (leftIndent >= 0 && listLevel < 0) {
     				byte bnlevel = getBNLevel(attr);
     				listLevel = bnlevel >= 0 ? bnlevel : 0;
     			}
     		   	if (leftIndent >= 0) {
     		   		return Math.abs(BNUtility.getListSpecialIndent(doors, leftIndent, listLevel));
     			} else if (hasLeftIndent) {// 有左缩进并且没有悬挂缩进或者首行缩进值
     				return 0;
     			}
   			}
   			
     		
			if(style == Integer.MIN_VALUE)
			{
				return Math.abs((float)(AttributeTextBuilder.getDefaultValue(-325, editorType) >> 1) / 100);
			}
			
			short[] attr2 = getStyle(style);
			
			if(attr2 != null && !ContentTypeUtil.isSpecialContentType(editorType) && AttributeTextBuilder.hasAttribute(attr, -312))
			{
				int hangingValue = AttributeTextBuilder.getAttributeValue(attr, -312);
				if(hangingValue != Integer.MIN_VALUE)
				{
					// The paragraph's own hanging value overrides the style's; the style array is
					// cloned first so the array returned by getStyle is not changed.
					attr2 = AttributeTextBuilder.setAttributeValue(attr2.clone(), -312, hangingValue);
				}
			}
			// Resolves again against the style's attributes, which repeats the priority order
			// above on the style.
			return getParaSpecialIndentValue(new SimpleAttributeSet(attr2));
     	}
	}

	/**
	 * Same resolution as getParaSpecialIndentValue but keeps the sign of the result; keep both
	 * methods in step when changing the priority order.
	 */
	@Override
	public float getParaSpecialTrueValue(AttributeSet2 para)
			{
		short[] attr;
		attr = para.getAttributes(doors);

		int firstIndent = Integer.MIN_VALUE;
		int hangingIndent = Integer.MIN_VALUE;
		int leftIndent = Integer.MIN_VALUE;
		byte listLevel = -1;
		
		int style = Integer.MIN_VALUE;
		
		boolean hasLeftIndent = false; // 标记是否有左缩进
		if(attr != null && attr.length != 0)
			for(int i = 0; i < attr.length; i += 3)
			{
  				if(attr[i] == -325)
				{
  					firstIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				// 在有样式的情况下
				else if(attr[i] == -307)
				{
					style = PackedTable.pack(attr[i + 1], attr[i + 2]);
					
				}
				else if(attr[i] == -54)
				{
					listLevel = (byte) PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				else if(attr[i] == -10)
				{
					leftIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
					hasLeftIndent = true;
				}
				else if(attr[i] == -312)
				{
					hangingIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
			}
   		
      	if (firstIndent!= Integer.MIN_VALUE) {
			return (float) (firstIndent >> 1) / 100;
   		} else{
   			if (hangingIndent == 1) {
				leftIndent = Integer.MIN_VALUE;
			}
   			
    		// 部分编辑器类型不使用列表缩进
    		if (editorType != 8 && editorType != 9 && editorType != 10
    				&& editorType != 11 && editorType != 14) {
     			if (leftIndent >= 0 && listLevel < 0) {
     				byte bnlevel = getBNLevel(attr);
     				listLevel = bnlevel >= 0 ? bnlevel : 0;
     			}
     		   	if (leftIndent >= 0) {
     		   		return BNUtility.getListSpecialIndent(doors, leftIndent, listLevel);
     			} else if (hasLeftIndent) {// 有左缩进并且没有悬挂缩进或者首行缩进值
     				return 0;
     			}
   			}
   			
    		
			if(style == Integer.MIN_VALUE)
			{
				return (float)(AttributeTextBuilder.getDefaultValue(-325, editorType) >> 1)
						/ 100;
			}
			
			
			short[] attr2 = getStyle(style);
			
			if(attr2 != null && !ContentTypeUtil.isSpecialContentType(editorType) && AttributeTextBuilder.hasAttribute(attr, -312))
			{
				int hangingValue = AttributeTextBuilder.getAttributeValue(attr, -312);
				if(hangingValue != Integer.MIN_VALUE)
				{
					attr2 = AttributeTextBuilder.setAttributeValue(attr2.clone(), -312, hangingValue);
				}
			}
			return getParaSpecialTrueValue(new SimpleAttributeSet(attr2));
    	}

	}

	@Override
	public String[] getParaStyleNames() {
		String[] names = (String[]) getData(doors.getAuxSheet(),
				50, 0);

		int count = 0;

		for (int i = 0; i < names.length; i++) {
			if (names[i] != null
					&& (getStyleType(i) == 1 || getStyleType(i) == 3))
				count++;
		}

		// Two passes: the first counts matching entries so the result array is sized exactly, and
		// the second fills it with the same test.
		String[] ret = new String[count];

		count = 0;

		for (int i = 0; i < names.length; i++) {
			if (names[i] != null
					&& (getStyleType(i) == 1 || getStyleType(i) == 3)) {
				// Stored names carry a one-character prefix that is dropped here, so each stored
				// name must be at least one character long.
				ret[count++] = names[i].substring(1);
			}
		}
		
		CharCodes.sort(ret);

		return ret;
	}

	@Override
	public short[] getStyle(int id) {
		// Special content types read styles from another source and skip the negative-id check.
		if (ContentTypeUtil.isSpecialContentType(editorType)) {
			return TextUtils2.getStyleArray(doors.getAuxSheet(), id);
		}
	    if ( id < 0 ) {
				return null;
		}   
		else {
			// Slot 0 of table 50 holds the names and slot 1 the used ids, so style id n lives at
			// slot n + 2.
			short[] attr = (short[]) getData(doors.getAuxSheet(),
					50, id + 2);
			
			// In style mode 1 a missing style falls back to style 0, but only when slot 2 holds
			// style 0; that recursion therefore cannot repeat.
			if (attr == null && doors.getSysSheet().getStyleMode()==1) {
				if (getData(doors.getAuxSheet(),
						50, 2)!=null)
					attr = getStyle(0);
			}

			return attr;
		}
	}

	@Override
	public String[] getUsingStyleNames() {

		rongcuo1();
		int[] ids = (int[]) getData(doors.getAuxSheet(),
				50,
				1);

		// A missing id list is created with style 0 and written back, so later calls find it even
		// when this call returns null below.
		if (ids == null) {
			ids = new int[] { 0 };
			AuxSheetUtil.setValue(doors, doors.getAuxSheet(),
					50,
					1, ids);
		}
		String[] para = (String[]) getData(doors.getAuxSheet(),
				50, 0);

		if (para == null) {
			return null;
		}

		ArrayList<String> names = new ArrayList<String>();

		// Negative ids are skipped and do not appear in the result.
		for (int i = 0; i < ids.length; i++)
			if (ids[i] >= 0)
				names.add(getStyleName(ids[i]));

		String[] ret = new String[names.size()];
		names.toArray(ret);
		
		CharCodes.sort(ret);

		return ret;
	}

	@Override
	public String[] getValidStyleNames() {
		return this.getStyleNames(false);
	}
	
	@Override
	public int getZoomFont() {
		((WPDocument) doors).getSysSheet();

		Object zoomSetting = DocumentRegistry.getSheetValue(0, 84, 1);
		// The stored value must parse as a byte, range -128 to 127.
		byte result = zoomSetting == null ? 10 : Byte.valueOf(String.valueOf(zoomSetting));
		// Only the low 6 bits hold the zoom step, multiplied by 10; the default 10 gives 100, and
		// a stored 74 gives 10 * 10 = 100 as well.
		return (result & 0x3F) * 10;
	}

	/**
	 * 获取区块的视图描述, 没有时返回null.
	 * @param pos 位置
	 */
	public BlockView getBlockView(AttributeSet2 pos) {
		int[] v = getBlockViewData(pos);
		if (v == null) return null;
		// The array is cloned so the view does not share storage with the stored data.
		return new BlockView((int[]) v.clone());
	}

	/**
	 * 获取指定位置的字符串属性值. <br>
	 * 该值没有默认值(是null)
	 * @param pos 位置
	 */
	public String getStringAttribute(AttributeSet2 pos) {
		int index = getAttribute(pos, 190);
		// A negative index means no string is set, so null is returned.
		if (index < 0) return null;
		return (String) getObject(536870966, index);
	}
	
    @Override
    public boolean isAllowMultipage() {
        ((WPDocument) doors).getSysSheet();

        Object o = DocumentRegistry.getSheetValue(0, 84, 1);
        if (o == null) {
            return true;
        }
        
        // Bit 6 of the same setting flags multipage; shift binds tighter than &, so this reads (o
        // >> 6) & 1. With no setting, multipage is allowed.
        return (Byte.valueOf(String.valueOf(o)) >> 6 & 1) == 1;
    }
	

	@Override
	public final boolean isBoldComplexTextForView(AttributeSet2 set, AttributeSet2 pos) {
        return isBoldComplexTextForView(set, pos, false);
	}

	@Override
	public final boolean isBoldComplexTextForView(AttributeSet2 set, AttributeSet2 pos, boolean isDelete) {
        boolean value = (getAttribute(set, pos, -284) & 0x01) == 1;
        if (value) {
            return true;
        }
        
        int[] revision = getRevision(set);
        
        if (null != revision && !isSS()) {
            boolean enable = ((WPDocument) doors)
                    .getRevisionTracker().isRevisionShown(revision);
            if (!enable) {
                return false;
            }
            
            int[] revisionAtt = ((WPDocument) doors)
                    .getRevisionTracker().getMarkFormats();

            // Bold uses mark format 1; entries 0, 2 and 4 configure insert, delete and attribute
            // revisions.
            boolean insertFlag = revisionAtt[0] == 1;
            boolean deleteFlag = revisionAtt[2] == 1;
            boolean attFlag = revisionAtt[4] == 1;
            
            int revisionViewMode = doors.getRevisionViewMode();
            // View modes 1 and 3 never show revision bolding.
            if (revisionViewMode == 1 || revisionViewMode == 3) {
                return false;
            }
            
            // Revisions are stored 4 ints per entry with the type at offset 1: 1 insert, 2 delete,
            // 12 attribute change.
            int length = revision.length / 4;
            for (int i = 0; i < length; i ++) {
                int type = revision[i * 4 + 1];
                // isDelete suppresses insert and delete marks only; attribute-change marks still
                // apply.
                if(!isDelete && insertFlag && type == 1
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return true;
                } 
                if (!isDelete && deleteFlag && type == 2
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return true;
                }
                if (attFlag && type == 12
                        && isShowRevisionAttribute((WPDocument) doors)) {
                    return true;
                }
            }
        }

        return false;
	}

	@Override
	public final boolean isBoldForView(AttributeSet2 set, AttributeSet2 pos) {
		return isBoldForView(set, pos, false);
	}

	/**
	 * @param set 位置
	 * @param pos 位置集合
	 * @param dis 为true时不按插入、删除修订显示加粗
	 */
	@Override
	public final boolean isBoldForView(AttributeSet2 set, AttributeSet2 pos, boolean dis) {
		boolean value = (getAttribute(set, pos, -306) & 0x01) == 1;
		if (value) {
			return true;
		}
             int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionTracker().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionTracker().getMarkFormats();

			boolean insertFlag = revisionAtt[0] == 1;
			boolean deleteFlag = revisionAtt[2] == 1;
			boolean attFlag = revisionAtt[4] == 1;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

			int length = revision.length / 4;
			for(int i = 0; i < length; i ++){
				int type = revision[i * 4 + 1];
				if (!dis && insertFlag && type == 1 && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (!dis && deleteFlag && type == 2
						&& isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (attFlag && type == 12
						&& isShowRevisionAttribute((WPDocument) doors)) {
					return true;
				}
			}
		}

		return false;
	}

    @Override
	public boolean isHiddenForView(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		short[] attr = value.getAttributes(doors);
		
		boolean isHiddenText = false;
		boolean isHiddenText_Normal = false; // 打印时是否隐藏
		boolean isDissentField = false;
		
		// Later triples override earlier ones for the same key.
		for(int p = 0; p < attr.length; p+=3)
		{
  				short type = attr[p];
  				int value5 = PackedTable.pack(attr[p + 1], attr[p + 2]); 
  				if (type == -141) {
					isHiddenText = value5 == 1;
				} else if (type == -273) {
					isDissentField = value5 == 1;
				} else if (type == -267) {
					isHiddenText_Normal = value5 == 1;
				}
				
 		}
		
		boolean showAll = false;
		if (null != context) {
			showAll = context.showAll;
		} else {
			// Without a layout context, show-all falls back to the document setting.
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		// Attribute -294 hides text only when show-all is off and the app is not read-only.
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
		if (isFieldHidden(value))		
			return true;
		
		if (isHiddenText) {
			return true;
		}
		
		
		if (!showAll && isDissentField) {
			return true;
		}
		
		if (context != null && !context.reversionView && isComposeRevised(value, pos, context)) {
			return true;
		}
		
		if (context != null && context.reversionView && isReversionHidden(value, pos, context)) {
			return true;
		}
		
		int auto = getAutoshape(value);
		if (auto >= 0) {
			// An autoshape anchor is hidden unless the caller asks for autoshapes, and even then
			// unless its object has layout type 6.
			if (!autoShape) {
				return true;
			}
			EditableObject editableObject = (EditableObject) AuxSheetUtil.getValue(doors.getAuxSheet(), 49, auto);
			if (editableObject != null) {
				if (editableObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		// This text is hidden only while printing with a context; on screen it stays visible.
		if (isHiddenText_Normal && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}
		return false;
		
	}
    
    @Override
    public boolean isHiddenForView2(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		
		boolean showAll = false;
		if (null != context) {
			showAll = context.showAll;
		} else {
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
		if (isFieldHidden(value))		
			return true;
		
		if (isCommentHidden(value))
		    return true;
		
		if (!showAll && isFieldSpecialHidden(value)) {
			return true;
		}
		
		if (context != null && !context.reversionView && isComposeRevised(value, pos, context)) {
			return true;
		}
		
		if (context != null && context.reversionView && isReversionHidden(value, pos, context)) {
			return true;
		}
		
		if (isPrintHidden(value) && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}
		return false;
		
	}

    @Override
    public boolean isHiddenForView3(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		
		boolean showAll = false;
		if (null != context) {
			showAll = context.showAll;
		} else {
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
        if (!showAll && isFieldSpecialHidden(value)) {
            return true;
        }
		
		if (isPrintHidden(value) && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}

		return false;
		
	}

	
	
	@Override
	public final boolean isItalicComplexTextForView(AttributeSet2 set, AttributeSet2 pos) {
        return isItalicComplexTextForView(set, pos, false);
	}

	@Override
	public final boolean isItalicComplexTextForView(AttributeSet2 set, AttributeSet2 pos, boolean isDel) {
		boolean value = (getAttribute(set, pos, -283) & 0x01) == 1;
		if (value) {
			return true;
		}

                int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionTracker().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionTracker().getMarkFormats();

			// Italic is mark format 2, where bold uses 1.
			boolean insertFlag = revisionAtt[0] == 2;
			boolean deleteFlag = revisionAtt[2] == 2;
			boolean attFlag = revisionAtt[4] == 2;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

			int length = revision.length / 4;
			for(int i = 0; i < length; i ++){
				int type = revision[i * 4 + 1];
				
				if (!isDel && type == 1 && insertFlag && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (!isDel && type == 2 && deleteFlag && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (attFlag && type == 12 && isShowRevisionAttribute((WPDocument) doors)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public final boolean isItalicForView(AttributeSet2 set, AttributeSet2 pos) {
		return isItalicForView(set, pos, false);
	}

	/**
	 * @param set 位置
	 * @param pos 位置集合
	 * @param dis 为true时不按插入、删除修订显示倾斜
	 */
	@Override
	public final boolean isItalicForView(AttributeSet2 set, AttributeSet2 pos, boolean dis) {
		boolean value = (getAttribute(set, pos, -305) & 0x01) == 1;
		if (value) {
			return true;
		}

                int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionTracker().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionTracker().getMarkFormats();
			boolean insertFlag = revisionAtt[0] == 2;
			boolean deleteFlag = revisionAtt[2] == 2;
			boolean attFlag = revisionAtt[4] == 2;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

				int length = revision.length / 4;
				for (int i = 0; i < length; i++) {
					int type = revision[i * 4 + 1];

					if (!dis && type == 1 && insertFlag
							&& isShowRevisionInsertDelete((WPDocument) doors)) {
						return true;
					} else if (!dis && type == 2 && deleteFlag
							&& isShowRevisionInsertDelete((WPDocument) doors)) {
						return true;
					} else if (type == 12 && attFlag
							&& isShowRevisionAttribute((WPDocument) doors)) {
						return true;
					}
					
				}
		}

		return false;
	}

	@Override
	public boolean isParaLeftIndentByChar(AttributeSet2 para)
			{
		return isLeftIndentByChar(para.getAttributes(doors));
	}

	@Override
	public boolean isParaSpecialIndentByChar(AttributeSet2 para) {
		return isIndentResetNeeded(para.getAttributes(doors));
	}
	
}
