/*
 * Applies a style index to a SmartArt object. Non-level styles are handed to ChartStyler. Level
 * styles reset the line and fill of every child, size each child's bullet from its text scale or
 * the level, and adjust the text of some children. Each child's text color is then pushed into its
 * editor's document.
 */
package app.layout;

import app.table.action.TextEditor;
import com.android.a.a.g;
import emo.doc.model.Document2;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.FillPainter;

/**
 * 应用或更新到视图
 */
public class SmartArtStyler {

	/**
	 * Level 1 maps to a bullet size of 2.0 and level 2 to 3.0; any other level falls back to 2.0.
	 */
	protected static void layoutShape(EditableObject obj) {
		int t = obj.getLevel();
		switch(t){
			case 1:{
				layoutLevel2(obj);
				break;
			}
			case 2:{
				layoutLevel3(obj);
				break;
			}
			default:{
				layoutLevel2(obj);
			}
		}
	}

	private static void layoutChildren(EditableObject obj, double level) {
		EditableObject[] children = obj.getChildren();
		if (children == null) {
			return;
		}
		for (int i = 0; i < children.length; i++) {
			EditableObject child = children[i];
			g ec = child.getLineColorValue(); //边框颜色
			g fc = child.getFillColorValue(); //填充颜色
			// Special frames take the line value as their fill as well.
			if(ShapeHelper.isSpecialFrame(child)){
				fc = ec;
			}
			// A null line value turns the line fill flag off instead of setting a value; either
			// result is stored back as the child's line fill index.
			if (ec == null) {
				child.setLineFillIndex(child.getHandlerSet().setFillFlag(child.getAttrSheet(), child.getTypeCodeB(), child.getLineColorIndex(), false));
			} else {
				child.setLineFillIndex(child.getHandlerSet().setFillColor(child.getAttrSheet(), child.getTypeCodeB(), child.getLineColorIndex(), ec));
			}
			FillPainter fp = child.getFillPainter();
			// A null fill turns the fill off and skips to the next child. That child then gets
			// neither the text change nor a new bullet size, though applyFontColors below still
			// covers it.
			if (fc == null) {
				child.setFillAttr(fp.setFillFlag(child.getAttrSheet(), child.getTypeCodeB(), child.getFillAttrId(), false));
				continue;
			} else {
				child.setFillAttr(fp.setFillColor(child.getAttrSheet(), child.getTypeCodeB(), child.getFillAttrId(), fc));
			}
			if (needsSpecialColor(obj,child)) {
				// Only parents at level 2 give these children the size ratio 21 and the 0x99 grey
				// text.
				if(obj.getLevel() == 2){
					//字体颜色灰色999999
					child.setCharAttr(CharAttrs.setCharSizeRatio(child.getAttrSheet(), child.getTypeCodeE(), 
							child.getCharAttrId(),21));//21号字体
					child.setCharAttr(CharAttrs.setCharColor(child.getAttrSheet(), child.getTypeCodeE(), child.getCharAttrId(), 
							new g(0x99, 0x99, 0x99)));
				}
			}
			// A positive text scale sets the bullet size; otherwise the level passed in does, so a
			// scale of 0 at level 1 gives 2.0.
			double nodeScale = child.getTextScale();
			child.setGroupIndex3(BulletAttrs.setBulletSize(child.getAttrSheet(), child.getBulletSheetId(), child.getBulletAttrIndex(), // choice: the bullet column and row, as ObjectEditor's bullet edits read them; the new row stored with setGroupIndex3 as those edits (ObjectEditor:1604-1610) store it
					nodeScale > 0.0 ? (float) child.getTextScale() : (float) level));
		}
		applyFontColors(children);
	}

	/**
	 * 更新布局
	 * @param obj smartart图形
	 * @param tg 样式索引
	 */
	public static void updateLayout(EditableObject obj, int tg) {
		obj.setStyleIndex(tg);
		// Level styles go through layoutShape; other styles are handed to ChartStyler with the
		// object's style type.
		if (!obj.isLevelStyle()) {
			ChartStyler.applyChartStyle(obj, obj.getStyleType());

		} else {
			layoutShape(obj);
		}
	}

	/**
	 * 应用字体颜色
	 * @param children 子图形
	 */
	protected static void applyFontColors(EditableObject[] children) {
		for (int i = 0; i < children.length; i++) {
			g cls = children[i].getTextColor();
			TextEditor tes = ((TextEditor) children[i].getEditor());
			if (tes != null) {
				Document2 doc = tes.getEWord().getDocument();
				STAttrStyleManager stu = doc.getAttributeStyleManager();
				// When the font color at the editor's start differs (by !=) from the child's text
				// color, the text color is set over the whole editor range.
				if (stu.getFontColor(doc.getLeaf(tes.getStartOffset())) != cls) {
					SimpleAttributeSet attrSet = new SimpleAttributeSet();
					stu.setFontColor(attrSet, cls);
					doc.setLeafAttributes(tes.getStartOffset(), tes.getEndOffset() - tes.getStartOffset(), attrSet);
				}
			}
		}
	}

	/**
	 * 判断子图形是否需要特殊的文本样式
	 * @param parent smartart父图形
	 * @param child 子图形
	 * @return 是否需要特殊的文本样式
	 */
	private static boolean needsSpecialColor(EditableObject parent, EditableObject child){
		// needsSp is true when the child's fill value is g.a.
		boolean needsSp = !(child.getFillColorValue() != g.a);
		int t = parent.getChartType(); // choice: the diagram's type as ChartStyler.applyChartStyle reads it off the same SmartArt object (typeOf groups 50/72/73 as this switch does)
		// Types 10 and 24 also count a child whose parent id equals the parent's id. Types 50, 72
		// and 73 always return true, and other types use needsSp alone.
		switch(t){
			case 10:
			case 24:
			{
                return child.getParentId() == parent.getId() || needsSp;
			}
			case 50:
			case 72:
			case 73:
			{
                return true;
			}
		}
        return needsSp;
	}

	private static void layoutLevel2(EditableObject parent) {
		layoutChildren(parent, 2.0);
	}

	private static void layoutLevel3(EditableObject parent) {
		layoutChildren(parent, 3.0);
	}
}
