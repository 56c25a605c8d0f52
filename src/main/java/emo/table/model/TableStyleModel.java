/*
 * Reads and writes a table's layout and border settings, keeping most of them as integer
 * properties of group 203 on the host of the table's sheet, with the border lines split between
 * that host and the sheet's text style. The constructor resolves the document, sheet and host once
 * from the table, and the accessors then work against those cached references until release drops
 * them. Lengths are stored as thousandths and most are read back through the MeasureUtil pixel
 * conversion. Most setters skip unchanged values and, when the document's undo flag is on, fire a
 * TableAttrEdit with the old value before writing. Many interface methods are aliases that route
 * to a shared sub-id, so two names can change one stored value.
 */
package emo.table.model;

import java.util.Arrays;

import emo.book.model.SheetView;
import app.table.model.TableAttributes;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.MeasureUtil;
import app.doors.Host;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.FloatView;
import emo.style.BorderStyle;
import emo.style.TextStyle;
import emo.table.model.undo.AlignEdit;
import emo.table.model.undo.TableAttrEdit;
import emo.wp.model.AttributeStyleManager;

public class TableStyleModel implements
		TableAttributes {
	/**
	 * The table these settings belong to; it is cast to FTModel wherever the ratio or wrap margins
	 * are needed, so it must be one.
	 */
	private TableModel table;

	/**
	 * Id of the table's sheet, used for the sheet and sheet-record lookups and, minus 65536, for
	 * the default name.
	 */
	private int sheetId;

	/**
	 * Sheet whose text style holds the first six border line groups and the tabs slot shared by
	 * the split index and the table fill.
	 */
	private SheetView attrContainer;

	private Document2 document;

	/**
	 * BorderStyle reused by getAttrs, refilled on every read and replaced by the object given to
	 * setAttrs; null only after release.
	 */
	private BorderStyle cachedAttrs;

	/**
	 * In-memory flag only, never written to the host; reset clears it.
	 */
	private boolean flagSet;

	/**
	 * Host of the sheet; every group-203 property is read from and written to it.
	 */
	private Host attrStore;

	/**
	 * Order matters: the sheet lookup needs document and sheetId, and the host needs the sheet.
	 * setRatio runs here because getLeft and getRight fall back on getRatio when no value is
	 * stored; a table that is not an FTModel fails with ClassCastException.
	 */
	public TableStyleModel(TableModel table) {
		this.table = table;
		sheetId = table.getSheetID();
		document = table.getDocument();
		attrContainer = TableUtils.getSheetAt(
				document, sheetId);
		attrStore = attrContainer.getHost();
		cachedAttrs = new BorderStyle();
		FTModel ft = (FTModel) table;
		ft.setRatio();
	}

	/**
	 * Builds a fresh BorderStyle with the same mapping and defaults as getAttrs, so the undo edit
	 * in setAttrs keeps the old values even though setAttrs then replaces cachedAttrs with the
	 * caller's object.
	 */
	private BorderStyle snapshotAttrs() {
		BorderStyle bs = new BorderStyle();
		TextStyle ts = FloatView.getTextStyle(attrContainer);
		if (ts != null) {
			bs.line2Style = ts.flagTwoIndex;
			bs.line3Color = ts.flagTwoColor;
			bs.line3Width = ts.flagTwoRatio;
			bs.line3Style = ts.flagThreeIndex;
			bs.line4Color = ts.flagThreeColor;
			bs.line4Width = ts.flagThreeRatio;
			bs.line1Index = ts.flagOneIndex;
			bs.line1Color = ts.flagOneColor;
			bs.line1Width = ts.flagOneRatio;
			bs.line1Style = ts.flagFourIndex;
			bs.line2Color = ts.flagFourColor;
			bs.line2Width = ts.flagFourRatio;
			bs.line5Style = ts.flagFiveIndex;
			bs.line6Color = ts.flagFiveColor;
			bs.line6Width = ts.flagFiveRatio;
			bs.line4Style = ts.flagSixIndex;
			bs.line5Color = ts.flagSixColor;
			bs.line5Width = ts.flagSixRatio;
			// The last six line fields are not in the text style but on the host under sub-ids 18
			// to 23.
			Object o1 = attrStore.getProperty(203, 18);
			Object o2 = attrStore.getProperty(203, 19);
			Object o3 = attrStore.getProperty(203, 20);
			Object o4 = attrStore.getProperty(203, 21);
			Object o5 = attrStore.getProperty(203, 22);
			Object o6 = attrStore.getProperty(203, 23);
			// With a text style present but a key missing, these styles fall back to -1 and the
			// widths to 0.5, whereas the branch without a text style gives line6Style and
			// line7Style 0.
			bs.line6Style = o1 != null ? ((Integer) o1).intValue() : -1;
			bs.line7Color = o2 != null ? TableUtils.toColor(((Integer) o2)
					.intValue()) : null;
			bs.line7Width = o3 != null ? ((Float) o3).floatValue() : 0.5f;
			bs.line7Style = o4 != null ? ((Integer) o4).intValue() : -1;
			bs.line8Color = o5 != null ? TableUtils.toColor(((Integer) o5)
					.intValue()) : null;
			bs.line8Width = o6 != null ? ((Float) o6).floatValue() : 0.5f;
		} else {
			bs.line2Style = 0;
			bs.line3Color = null;
			bs.line3Width = 0.5f;
			bs.line3Style = 0;
			bs.line4Color = null;
			bs.line4Width = 0.5f;
			bs.line1Index = 0;
			bs.line1Color = null;
			bs.line1Width = 0.5f;
			bs.line1Style = 0;
			bs.line2Color = null;
			bs.line2Width = 0.5f;
			bs.line5Style = -1;

			bs.line4Style = -1;
			bs.line6Style = 0;
			bs.line7Color = null;
			bs.line7Width = 0.5f;
			bs.line7Style = 0;
			bs.line8Color = null;
			bs.line8Width = 0.5f;
		}
		return bs;
	}

	/**
	 * Writes sub-id 6 as 1 or 0 on the given host, with the undo edit built for the given table,
	 * which may be the table setEnabled found rather than this one; an unchanged value, where a
	 * missing key counts as true, does nothing.
	 */
	private void setBoolAttr(Document2 doc, TableModel tm, Host attrs,
			boolean newVal) {
		boolean oldVal = readBoolAttr(attrs);
		if (oldVal == newVal)
			return;
		if (doc.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(tm, Boolean.valueOf(oldVal), 6);
			doc.fireUndoableEditUpdate(edit);
		}
		attrs.setValue(203, 6, newVal ? 1 : 0);
	}

	/**
	 * A missing sub-id 6 reads as true; a stored value is true only when it is exactly 1.
	 */
	private boolean readBoolAttr(Host attrs) {
		Object o = attrs.getProperty(203, 6);
		return o == null || ((Integer) o).intValue() == 1;
	}

	/**
	 * Sub-ids 26 and 27 are cast to Boolean rather than Integer; missing means not frozen and
	 * expanded.
	 */
	@Override
	public boolean isFrozen() {
		Object o = attrStore.getProperty(203, 26);
		if (o == null)
			return false;

		return ((Boolean) o).booleanValue();
	}

	@Override
	public boolean isExpanded() {
		Object o = attrStore.getProperty(203, 27);
		if (o == null)
			return true;
		return ((Boolean) o).booleanValue();
	}

	/**
	 * Drops table, document and host and resets the cache, while attrContainer and sheetId stay;
	 * any later call that reaches table, document or attrStore throws NullPointerException.
	 */
	@Override
	public void release() {
		table = null;
		if (cachedAttrs != null) {
			cachedAttrs.reset();
			cachedAttrs = null;
		}

		document = null;
		attrStore = null;
	}

	/**
	 * Refills the cached BorderStyle from the stored values on every call, so it never goes stale.
	 * The text style's flag groups map to line fields crosswise: flagOne to line1Index, line1Color
	 * and line1Width, flagFour to line1Style, line2Color and line2Width, flagTwo to line2Style,
	 * line3Color and line3Width; setAttrs applies the inverse, so a round trip keeps every field
	 * in place.
	 */
	@Override
	public BorderStyle getAttrs() {
		if (cachedAttrs == null)
			cachedAttrs = new BorderStyle();

		TextStyle ts = FloatView.getTextStyle(attrContainer);
		if (ts != null) {
			cachedAttrs.line2Style = ts.flagTwoIndex;
			cachedAttrs.line3Color = ts.flagTwoColor;
			cachedAttrs.line3Width = ts.flagTwoRatio;
			cachedAttrs.line3Style = ts.flagThreeIndex;
			cachedAttrs.line4Color = ts.flagThreeColor;
			cachedAttrs.line4Width = ts.flagThreeRatio;
			cachedAttrs.line1Index = ts.flagOneIndex;
			cachedAttrs.line1Color = ts.flagOneColor;
			cachedAttrs.line1Width = ts.flagOneRatio;
			cachedAttrs.line1Style = ts.flagFourIndex;
			cachedAttrs.line2Color = ts.flagFourColor;
			cachedAttrs.line2Width = ts.flagFourRatio;
			cachedAttrs.line5Style = ts.flagFiveIndex;
			cachedAttrs.line6Color = ts.flagFiveColor;
			cachedAttrs.line6Width = ts.flagFiveRatio;
			cachedAttrs.line4Style = ts.flagSixIndex;
			cachedAttrs.line5Color = ts.flagSixColor;
			cachedAttrs.line5Width = ts.flagSixRatio;
			Object o1 = attrStore.getProperty(203, 18);
			Object o2 = attrStore.getProperty(203, 19);
			Object o3 = attrStore.getProperty(203, 20);
			Object o4 = attrStore.getProperty(203, 21);
			Object o5 = attrStore.getProperty(203, 22);
			Object o6 = attrStore.getProperty(203, 23);
			cachedAttrs.line6Style = o1 != null ? ((Integer) o1).intValue() : -1;
			cachedAttrs.line7Color = o2 != null ? TableUtils.toColor(((Integer) o2)
					.intValue()) : null;
			cachedAttrs.line7Width = o3 != null ? ((Float) o3).floatValue() : 0.5f;
			cachedAttrs.line7Style = o4 != null ? ((Integer) o4).intValue() : -1;
			cachedAttrs.line8Color = o5 != null ? TableUtils.toColor(((Integer) o5)
					.intValue()) : null;
			cachedAttrs.line8Width = o6 != null ? ((Float) o6).floatValue() : 0.5f;
		} else {
			cachedAttrs.line2Style = 0;
			cachedAttrs.line3Color = null;
			cachedAttrs.line3Width = 0.5f;
			cachedAttrs.line3Style = 0;
			cachedAttrs.line4Color = null;
			cachedAttrs.line4Width = 0.5f;
			cachedAttrs.line1Index = 0;
			cachedAttrs.line1Color = null;
			cachedAttrs.line1Width = 0.5f;
			cachedAttrs.line1Style = 0;
			cachedAttrs.line2Color = null;
			cachedAttrs.line2Width = 0.5f;
			cachedAttrs.line5Style = -1;
			cachedAttrs.line4Style = -1;
			cachedAttrs.line6Style = 0;
			cachedAttrs.line7Color = null;
			cachedAttrs.line7Width = 0.5f;
			cachedAttrs.line7Style = 0;
			cachedAttrs.line8Color = null;
			cachedAttrs.line8Width = 0.5f;
		}
		// The caller gets whatever syncSidesFromLines returns for the refilled object.
		return cachedAttrs.syncSidesFromLines();
	}

	/**
	 * Pattern shared by the undoable setters: compare with the value read through getTableAttr,
	 * fire an edit tagged with the sub-id when undo is on, then store; here the byte goes under 16
	 * unscaled.
	 */
	@Override
	public void setAlignment(byte aligment) {
		byte cur = table.getTableAttr().getAlignment();
		if (cur == aligment)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Byte.valueOf(cur), 16);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 16, aligment);
	}

	/**
	 * Sub-id 5 is written two ways depending on the wrap flag (sub-id 8): with it on, height times
	 * 1000 with no cap or rounding; with it off, 3000 is first capped to 2112, then passed through
	 * round3 and scaled by 1000.
	 */
	@Override
	public void setHeight(float height) {
		float cur = table.getTableAttr().getHeight();
		if (cur == height)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 5);
			document.fireUndoableEditUpdate(edit);
		}
		if (isWrap() == true) {
			attrStore.setValue(203, 5, (int) (height * 1000));
		} else {
			if (height > 2112) {
				height = 2112;
			}
			height = TableUtils.round3(height);
			attrStore.setValue(203, 5, (int) (height * 1000));
		}

	}

	/**
	 * Once a mode is stored, getMode stops falling back on the paragraph direction.
	 */
	@Override
	public void setMode(int mode) {
		int cur = table.getTableAttr().getMode();
		if (cur == mode)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Integer.valueOf(cur), 9);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 9, mode);
	}

	/**
	 * The undo edit holds a fresh snapshot of the stored border and a clone of val, so later
	 * changes to val leave it intact; val itself becomes cachedAttrs and is overwritten in place
	 * by the next getAttrs.
	 */
	@Override
	public void setAttrs(BorderStyle val) {
		if (document.getUndoFlag()){
			
			 BorderStyle oldVal=snapshotAttrs();
			 BorderStyle clone = (BorderStyle) val.clone();
			 TableAttrEdit edit = new TableAttrEdit(document, table, sheetId, oldVal, clone, 10003);
			 document.fireUndoableEditUpdate(edit);
		}
		cachedAttrs = val;
		// When ensureTextStyle yields null, a new TextStyle is filled and handed to setTextStyle;
		// every has-flag is set so each group counts as present.
		TextStyle ts = FloatView.ensureTextStyle(attrContainer);
		if (ts == null)
			ts = new TextStyle();
		ts.hasFlagTwo = true;
		ts.flagTwoIndex = val.line2Style;
		ts.flagTwoColor = val.line3Color;
		ts.flagTwoRatio = val.line3Width;
		ts.hasFlagThree = true;
		ts.flagThreeIndex = val.line3Style;
		ts.flagThreeColor = val.line4Color;
		ts.flagThreeRatio = val.line4Width;
		ts.hasFlagOne = true;
		ts.flagOneIndex = val.line1Index;
		ts.flagOneColor = val.line1Color;
		ts.flagOneRatio = val.line1Width;
		ts.hasFlagFour = true;
		ts.flagFourIndex = val.line1Style;
		ts.flagFourColor = val.line2Color;
		ts.flagFourRatio = val.line2Width;
		ts.hasFlagFive = true;
		ts.flagFiveIndex = val.line5Style;
		ts.flagFiveColor = val.line6Color;
		ts.flagFiveRatio = val.line6Width;
		ts.hasFlagSix = true;
		ts.flagSixIndex = val.line4Style;
		ts.flagSixColor = val.line5Color;
		ts.flagSixRatio = val.line5Width;
		FloatView.setTextStyle(document, attrContainer, ts);
		// Colours are stored as the int from d() and a null colour as null, which getAttrs reads
		// back as null.
		attrStore.setValue(203, 18, val.line6Style);
		if (val.line7Color != null)
			attrStore.setValue(203, 19, val.line7Color
					.d());
		else
			attrStore.setValue(203, 19, (Object) null);

		attrStore.setValue(203, 20,
				val.line7Width);
		attrStore.setValue(203, 21, val.line7Style);

		if (val.line8Color != null)
			attrStore.setValue(203, 22, val.line8Color
					.d());
		else
			attrStore.setValue(203, 22, (Object) null);

		attrStore.setValue(203, 23,
				val.line8Width);
	}

	/**
	 * The current name is compared with equals, so it must not be null for this call to succeed.
	 */
	@Override
	public void setName(String val) {
		String cur = table.getTableAttr().getName();
		if (cur.equals(val))
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, cur, 17);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 17, val);
	}

	/**
	 * Looks up the table at this table's last offset; if one is found, the flag is set on that
	 * table's sheet host with an undo edit naming it, otherwise on this host. isEnabled reads
	 * through the same lookup, so the two agree.
	 */
	@Override
	public void setEnabled(boolean b) {
		TableModel nextTbl = TableUtils.findTableAtOffset(table.getEndOffset()-1,document);
		if (nextTbl != null) {
			Host s = nextTbl.getSheet().getHost();
			setBoolAttr(document, nextTbl, s, b);
		} else {
			setBoolAttr(document, table, attrStore, b);
		}
	}

	/**
	 * Arrays.equals compares element by element, so an equal but distinct array changes nothing;
	 * the undo edit receives its own copy of the old array.
	 */
	@Override
	public void setBorders(int[] borders) {
		int[] cur = (int[]) table.getTableAttr().getBorders().clone();
		if (Arrays.equals(cur, borders))
			return;
		if (document.getUndoFlag()){
			if (cur != null) {
				cur = (int[]) cur.clone();
			}
			TableAttrEdit edit = new TableAttrEdit(table, cur, 7);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 7, borders);
	}

	@Override
	public Host getSheetAttrs() {
		return attrStore;
	}

	/**
	 * round3, then scaled by 1000 and truncated by the int cast under sub-id 1; 12.5 gives 12500
	 * when round3 leaves it unchanged.
	 */
	@Override
	public void setTop(float top) {
		float oldVal = table.getTableAttr().getTop();
		if (oldVal == top)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(oldVal), 1);
			document.fireUndoableEditUpdate(edit);
		}
		top = TableUtils.round3(top);
		attrStore.setValue(203, 1, (int) (top * 1000));
	}

	/**
	 * Keeps the index in the text style's tabs slot with hasTabs on; setStyleValue, getFill and
	 * clearFill use the same slot, so a split index and a table fill replace each other.
	 */
	@Override
	public void setSplitIndex(int index) {
		TextStyle ts = FloatView.ensureTextStyle(attrContainer);
		if (ts == null)
			ts = new TextStyle();
		ts.hasTabs = true;
		ts.tabs = index;
		FloatView.setTextStyle(document, attrContainer, ts);
	}

	/**
	 * Writes sub-id 6 straight to this host: no comparison, no undo edit and no lookup of the
	 * following table as setEnabled does.
	 */
	@Override
	public void setEnabledDirect(boolean newVal) {
		attrStore.setValue(203, 6, newVal ? 1 : 0);
	}

	/**
	 * A missing sub-id 5 gives 0. With wrap on, the raw thousandths come back, so 50000 gives
	 * 50.0; with wrap off, the value goes through MeasureUtil.toPixelsInt first and the result is
	 * capped at 2112.
	 */
	@Override
	public float getHeight() {
		float defaultHeight = 0;
		Object o = attrStore.getProperty(203, 5);

		if (o != null) {
			int value = ((Integer) o).intValue();
			if (isWrap() != true) {
				float height = (float) MeasureUtil
						.toPixelsInt(value)
						/ 1000;
				if (height > 2112) {
					height = 2112;
				}
				defaultHeight = height;
			}
			if (isWrap() == true) {
				defaultHeight = (float) value / 1000;
			}
			return defaultHeight;
		}
		return defaultHeight;
	}

	@Override
	public void setBottom(float bottom) {
		float oldVal = table.getTableAttr().getBottom();
		if (oldVal == bottom)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(oldVal), 2);
			document.fireUndoableEditUpdate(edit);
		}
		bottom = TableUtils.round3(bottom);
		attrStore.setValue(203, 2, (int) (bottom * 1000));
	}

	@Override
	public void setSpan(int span) {
		int cur = table.getTableAttr().getSpan();
		if (cur == span)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Integer.valueOf(cur), 15);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 15, span);
	}

	@Override
	public void setMerged(boolean b) {
		boolean cur = table.getTableAttr().isMerged();
		if (cur == b)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Boolean.valueOf(cur), 11);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 11, b ? 1 : 0);
	}

	/**
	 * Thousandths go through toPixelsInt and are divided by 1000 as a float; unset gives 0, and
	 * getBottom applies the same rule to sub-id 2.
	 */
	@Override
	public float getTop() {
		Object o = attrStore.getProperty(203, 1);
		return o != null ? (float) MeasureUtil
				.toPixelsInt(((Integer) o).intValue()) / 1000 : 0;
	}

	@Override
	public void setLeft(float left) {
		float cur = table.getTableAttr().getLeft();
		if (cur == left)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 3);
			document.fireUndoableEditUpdate(edit);
		}
		left = TableUtils.round3(left);
		attrStore.setValue(203, 3, (int) (left * 1000));
	}

	@Override
	public void setWrap(boolean wrap) {
		boolean cur = table.getTableAttr().isWrap();
		if (cur == wrap)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Boolean.valueOf(cur), 8);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 8, wrap ? 1 : 0);
	}

	@Override
	public float getBottom() {
		Object o = attrStore.getProperty(203, 2);
		return o != null ? (float) MeasureUtil
				.toPixelsInt(((Integer) o).intValue()) / 1000 : 0;
	}

	@Override
	public void setHidden(boolean hidden) {
		boolean cur = table.getTableAttr().isHidden();
		if (cur == hidden)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Boolean.valueOf(cur), 12);
			document.fireUndoableEditUpdate(edit);
		}
		attrStore.setValue(203, 12, hidden ? 1 : 0);
	}

	@Override
	public void setRight(float right) {
		float cur = table.getTableAttr().getRight();
		if (cur == right)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 4);
			document.fireUndoableEditUpdate(edit);
		}
		right = TableUtils.round3(right);
		attrStore.setValue(203, 4, (int) (right * 1000));
	}

	/**
	 * An unset value falls back on 7.2 times the FTModel ratio set in the constructor; getRight
	 * does the same for sub-id 4.
	 */
	@Override
	public float getLeft() {
		Object o = attrStore.getProperty(203, 3);
		float result = 0.0f;
		if (o != null) {
			result = (float) MeasureUtil.toPixelsInt(((Integer) o)
					.intValue()) / 1000;
		} else {
			FTModel ft = (FTModel) table;
			result = 7.2f * ft.getRatio();
		}
		return result;
	}

	/**
	 * -1 is stored unscaled so that getIndent can return it unchanged; any other value goes
	 * through round3 and thousandths.
	 */
	@Override
	public void setIndent(float indent) {
		float cur = table.getTableAttr().getIndent();
		if (cur == indent)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 0);
			document.fireUndoableEditUpdate(edit);
		}
		if (indent == -1) {
			attrStore.setValue(203, 0, -1);
		} else {
			indent = TableUtils.round3(indent);
			attrStore.setValue(203, 0, (int) (indent * 1000));
		}

	}

	@Override
	public void setFlagSet(boolean f) {
		flagSet = f;
	}

	@Override
	public float getRight() {
		Object o = attrStore.getProperty(203, 4);
		float result = 0.0f;
		if (o != null) {
			result = (float) MeasureUtil.toPixelsInt(((Integer) o)
					.intValue()) / 1000;
		} else {
			FTModel ft = (FTModel) table;
			result = 7.2f * ft.getRatio();
		}
		return result;
	}

	/**
	 * Before the spacing is stored as in setSpacing, a nonzero mode is set to 0 through setMode,
	 * with its own undo edit, and the table's paragraph, when present, is given alignment type 0.
	 */
	@Override
	public void setSpacingAndAlign(float spacing) {
		if (getMode() != 0) {
			setMode(0);
			Paragraph para = table.getElement();
			if (para != null) {
				AttributeStyleManager manager = (AttributeStyleManager) this.document
						.getAttributeStyleManager();
				SimpleAttributeSet tempSet = new SimpleAttributeSet();
				manager.setParaAlignType(tempSet, 0);
				// The old alignment is read before addAttrToElement changes the paragraph, and an
				// AlignEdit is fired only when it was not already 0.
				if (this.document.getUndoFlag()) {
					int oldAlign = manager
							.getParaAlignType(((TextRangeElement) para)
									.getAttributes());
					if (oldAlign != 0) {
						AlignEdit aEdit = new AlignEdit(this.document, table,
								oldAlign, 0);
						this.document.fireUndoableEditUpdate(aEdit);
					}
				}
				// The paragraph takes the style id that addAttrToElement returns; resetAttrMemory
				// follows, and the table's horizontal alignment type is set to 0 to match.
				int style = manager.addAttrToElement(para, null, tempSet);
				para.setAttrsID(style, this.document);
				manager.resetAttrMemory();
				table.setHorAlignType((byte) 0);
			}
		}
		float cur = table.getTableAttr().getSpacing();
		if (cur == spacing)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 10);
			document.fireUndoableEditUpdate(edit);
		}
		spacing = TableUtils.round3(spacing);
		attrStore.setValue(203, 10, (int) (spacing * 1000));
	}

	/**
	 * Stores a Boolean, which matches the Boolean cast in isProtected, and records no undo edit.
	 */
	@Override
	public void setLocked(boolean locked) {
		attrStore.setValue(203, 24, locked);
	}

	@Override
	public void setSpacing(float spacing) {
		float cur = table.getTableAttr().getSpacing();
		if (cur == spacing)
			return;
		if (document.getUndoFlag()){
			TableAttrEdit edit = new TableAttrEdit(table, Float.valueOf(cur), 10);
			document.fireUndoableEditUpdate(edit);
		}
		spacing = TableUtils.round3(spacing);
		attrStore.setValue(203, 10, (int) (spacing * 1000));
	}

	/**
	 * Reads sub-id 6 from the host of the table found at this table's last offset, if any, else
	 * from this host; missing means true.
	 */
	@Override
	public boolean isEnabled() {
		TableModel nextTbl = TableUtils.findTableAtOffset(table.getEndOffset()-1,document);
		Host attr = nextTbl != null ? nextTbl
				.getTableAttr().getSheetAttrs() : attrStore;
		return readBoolAttr(attr);
	}

	/**
	 * -1 passes through without conversion, so hasIndent is true for it as well as for any nonzero
	 * length.
	 */
	@Override
	public float getIndent() {
		Object o = attrStore.getProperty(203, 0);
		if (o != null) {
			int val = ((Integer) o).intValue();
			return val == -1 ? -1 : (float) MeasureUtil.toPixelsInt(val)
					/ 1000;
		}
		return 0.0f;
	}

	@Override
	public boolean hasIndent() {
		return getIndent() != 0;
	}

	/**
	 * With no stored mode, a paragraph direction of 0 gives 0 and any other direction gives 2.
	 */
	@Override
	public int getMode() {
		Object o = attrStore.getProperty(203, 9);
		if (o != null)
			return ((Integer) o).intValue();
		return getDirection3() == 0 ? 0
				: 2;
	}

	/**
	 * Unlike getSpacing, this gives 0 whenever the merged flag (sub-id 11) is 1, whatever spacing
	 * is stored.
	 */
	@Override
	public float getCellSpacing() {
		Object o = attrStore.getProperty(203, 10);
		if (o != null && !isMerged()) {
			int val = ((Integer) o).intValue();
			return MeasureUtil.toPixelsInt(val) / 1000.0f;
		}

		else if (o != null && isMerged()) {
			return 0.0f;
		}
		return 0.0f;
	}

	@Override
	public float getSpacing() {
		Object o = attrStore.getProperty(203, 10);
		if (o != null) {
			int val = ((Integer) o).intValue();
			return (float) MeasureUtil.toPixelsInt(val) / 1000;
		}
		return 0.0f;
	}

	/**
	 * Integer flag: only a stored 1 is true, and a missing key or any other value is false; isWrap
	 * and isHidden follow the same rule.
	 */
	@Override
	public boolean isMerged() {
		Object o = attrStore.getProperty(203, 11);
		return o != null && ((Integer) o).intValue() == 1;
	}

	@Override
	public boolean isWrap() {
		Object o = attrStore.getProperty(203, 8);
		return o != null && ((Integer) o).intValue() == 1;
	}

	@Override
	public boolean isHidden() {
		Object o = attrStore.getProperty(203, 12);
		return o != null && ((Integer) o).intValue() == 1;
	}

	/**
	 * A missing alignment reads as 4; a stored int is narrowed to a byte.
	 */
	@Override
	public byte getAlignment() {
		Object o = attrStore.getProperty(203, 16);
		return o != null ? (byte) ((Integer) o).intValue()
				: (byte) 4;
	}

	/**
	 * Unlike setSplitIndex, this does nothing when ensureTextStyle yields null, and it zeroes tabs
	 * as well as hasTabs.
	 */
	@Override
	public void clearSplit() {
		TextStyle ts = FloatView.ensureTextStyle(attrContainer);
		if (ts != null) {
			ts.hasTabs = false;
			ts.tabs = 0;
			FloatView.setTextStyle(document, attrContainer, ts);
		}
	}

	/**
	 * 0 without a text style or with hasTabs off; otherwise the tabs value, which setStyleValue
	 * also writes.
	 */
	@Override
	public int getSplitIndex() {
		TextStyle ts = FloatView.getTextStyle(attrContainer);
		int index = 0;
		if (ts == null)
			return index;
		if (ts == null || ts.hasTabs)
			index = ts.tabs;
		return index;
	}

	/**
	 * A missing key gives a new array {0, 2, 2, 2, 2} on each call.
	 */
	@Override
	public int[] getBorders() {
		Object o = attrStore.getProperty(203, 7);
		return o != null ? (int[]) o : new int[] { 0, 2, 2, 2, 2 };
	}

	@Override
	public int getSpan() {
		Object o = attrStore.getProperty(203, 15);
		return o != null ? ((Integer) o).intValue() : -1;
	}

	/**
	 * With no stored name, the fixed prefix is followed by sheetId minus 65536, so sheetId 65539
	 * gives the prefix and 3.
	 */
	@Override
	public String getName() {
		Object o = attrStore.getProperty(203, 17);
		return o != null ? (String) o : 
		"表格"+(sheetId-65536);
	}

	@Override
	public boolean isFlagSet() {
		return flagSet;
	}

	/**
	 * 0 when the table has no paragraph, the paragraph has no attributes, or document is null;
	 * otherwise whatever the attribute style manager reports.
	 */
	@Override
	public int getDirection3() {
		Paragraph p = table.getElement();
		int direction = 0;
		if (p != null && p.getAttributes() != null && document != null) {
			direction = document.getAttributeStyleManager().getDirection(p.getAttributes());
		}
		return direction;
	}

	/**
	 * Boolean-valued like sub-id 26; setLocked writes 24, and this code only reads 25.
	 */
	@Override
	public boolean isProtected() {
		Object o = attrStore.getProperty(203, 24);
		if (o == null)
			return false;
		return ((Boolean) o).booleanValue();
	}

	@Override
	public boolean isReadonly() {
		Object o = attrStore.getProperty(203, 25);
		if (o == null)
			return false;
		return ((Boolean) o).booleanValue();
	}

	// Table settings kept in group 203 under the sub-ids below (after those of the file formats):
	// (preferred width, width in percent and cell widths in percent are the file keys 5, 8, 12), 43 width
	// mode, 44 table flag, 45 right to left, 46 width (thousandths), 48 auto fit
	// type, 49 layout suspended, 50 selectable, 51 adjusting disabled, 52 spans enabled, 53 keep
	// width, 54 table mode, 55 floating, 56 margins (left, top, right, bottom), 57 column widths,
	// 58 flags, 60 rotation, 61 padding, 62 grid shown, 63 line spacing,
	// 64 font flags (1 bold, 2 italic, 4 strike, 8 underline).

	private int intProp(int id, int def) {
		// Any non-Integer value, null included, gives def.
		Object o = attrStore.getProperty(203, id);
		return o instanceof Integer ? ((Integer) o).intValue() : def;
	}

	private boolean boolProp(int id, boolean def) {
		// Accepts a Boolean, or an Integer where nonzero means true, because the setters below
		// store flags as 1 or 0; anything else gives def.
		Object o = attrStore.getProperty(203, id);
		if (o instanceof Boolean)
			return ((Boolean) o).booleanValue();
		return o instanceof Integer ? ((Integer) o).intValue() != 0 : def;
	}

	private float floatProp(int id) {
		// Thousandths back to a float without the toPixelsInt step that getTop applies; a
		// non-Integer value gives 0.
		Object o = attrStore.getProperty(203, id);
		return o instanceof Integer ? ((Integer) o).intValue() / 1000f : 0f;
	}

	private void setFloatProp(int id, float value) {
		// round3, then thousandths truncated by the int cast.
		attrStore.setValue(203, id, (int) (TableUtils.round3(value) * 1000));
	}

	private void setFontFlag(int bit, boolean on) {
		// Read-modify-write of the bit mask under 64 with no undo edit: from flags 5,
		// setItalic(true) gives 7 and a following setBold(false) gives 6.
		int flags = intProp(64, 0);
		attrStore.setValue(203, 64, on ? flags | bit : flags & ~bit);
	}

	/**
	 * Looked up from sheetId and the document on each call.
	 */
	@Override
	public app.doors.DoorsRecord getSheet() {
		return TableUtils.getSheetRecord(sheetId, document);
	}

	@Override
	public float getWidth() {
		return floatProp(46);
	}

	/**
	 * Negative widths are stored as 0, so hasWidth is false for them.
	 */
	@Override
	public void setWidth(float width) {
		setFloatProp(46, Math.max(width, 0));
	}

	@Override
	public boolean hasWidth() {
		return getWidth() > 0;
	}

	@Override
	public boolean hasHeight() {
		return getHeight() > 0;
	}

	@Override
	public float getOffset() {
		return getIndent();
	}

	/** The offset of the table from the left edge of its text: the table's indent. */
	@Override
	public void setOffset(float offset) {
		setIndent(offset);
	}

	@Override
	public float getLeftIndent() {
		return getIndent();
	}

	@Override
	public void setLeftIndent(float indent) {
		setIndent(indent);
	}

	@Override
	public byte getAlign() {
		return getAlignment();
	}

	@Override
	public void setAlign(byte align) {
		setAlignment(align);
	}

	@Override
	public BorderStyle getBorder() {
		return getAttrs();
	}

	@Override
	public void setBorder(BorderStyle borderStyle) {
		setAttrs(borderStyle);
	}

	/** The border the cells take where they set none. */
	@Override
	public BorderStyle getDefaultBorder() {
		return getAttrs();
	}

	/** Sets the width of every line of the table border. */
	@Override
	public void setBorderWidth(int borderWidth) {
		// Works on a clone so the cache is not changed before setAttrs takes the new object; all
		// eight widths receive the same value, which is why getBorderWidth can read line1Width
		// alone.
		BorderStyle b = (BorderStyle) getAttrs().clone();
		b.line1Width = b.line2Width = b.line3Width = b.line4Width = borderWidth;
		b.line5Width = b.line6Width = b.line7Width = b.line8Width = borderWidth;
		setAttrs(b);
	}

	/** The width of the table border lines, as setBorderWidth stores it on every line. */
	@Override
	public float getBorderWidth() {
		return getAttrs().line1Width;
	}

	/**
	 * Only these six fields count, and both the -1 and 0 defaults mean no border.
	 */
	@Override
	public boolean hasBorder() {
		BorderStyle b = getAttrs();
		return b.line1Style > 0 || b.line1Index > 0 || b.line2Style > 0 || b.line3Style > 0
				|| b.line6Style > 0 || b.line7Style > 0;
	}

	/**
	 * A missing or non-int[] value gives an empty array.
	 */
	@Override
	public int[] getColumnWidths() {
		Object o = attrStore.getProperty(203, 57);
		return o instanceof int[] ? (int[]) o : new int[0];
	}

	@Override
	public void setColumnWidths(int[] columnWidths) {
		attrStore.setValue(203, 57, columnWidths);
	}

	@Override
	public int getRows() {
		return table.getRowCount();
	}

	@Override
	public int getCount() {
		return table.getColCount();
	}

	@Override
	public int getIndex() {
		return table.getIndex();
	}

	@Override
	public int getFlags() {
		return intProp(58, 0);
	}

	@Override
	public void setFlags(int flags) {
		attrStore.setValue(203, 58, flags);
	}

	@Override
	public boolean isAutoFit() {
		// the layout type of the file formats, 203/6 (1 or none autofit, 0 fixed), as isEnabled reads it
		return isEnabled();
	}

	@Override
	public void setAutoFit(boolean autoFit) {
		setEnabled(autoFit);
	}

	@Override
	public byte getAutoFitType() {
		return (byte) intProp(48, 0);
	}

	@Override
	public void setAutoFitType(byte type) {
		attrStore.setValue(203, 48, (int) type);
	}

	/** A table keeps its width unless it fits its content or its width is in percent. */
	@Override
	public boolean isFixedWidth() {
		return !isAutoFit() && !isPercentWidth();
	}

	/** A table nested in no cell lies flat in its text. */
	@Override
	public boolean isFlat() {
		return table.getParent() == null;
	}

	@Override
	public boolean isLocked() {
		return isProtected();
	}

	@Override
	public boolean isShown() {
		return !isHidden();
	}

	@Override
	public void setVisible(boolean visible) {
		setHidden(!visible);
	}

	@Override
	public boolean isSplit() {
		return getSplitIndex() > 0;
	}

	/** Drops the cached border so that the next read takes the stored values. */
	@Override
	public void clear() {
		// The cached object is reset in place rather than dropped; getAttrs refills it on the next
		// read.
		if (cachedAttrs != null) {
			cachedAttrs.reset();
		}
	}

	@Override
	public void reset() {
		clear();
		flagSet = false;
	}

	@Override
	public void setBold(boolean bold) {
		setFontFlag(1, bold);
	}

	@Override
	public void setItalic(boolean italic) {
		setFontFlag(2, italic);
	}

	@Override
	public void setStrike(boolean strike) {
		setFontFlag(4, strike);
	}

	@Override
	public void setUnderline(boolean underline) {
		setFontFlag(8, underline);
	}

	/** Sets the four cell margins of the table. */
	@Override
	public void setMargin(float margin) {
		// One float[] of four equal values, stored without the thousandths scaling used for other
		// lengths; index 0 is read as left and 2 as right.
		attrStore.setValue(203, 56, new float[] { margin, margin, margin, margin });
	}

	/**
	 * Anything but a float[] gives 0; side must lie inside the stored array.
	 */
	private float margin(int side) {
		Object o = attrStore.getProperty(203, 56);
		return o instanceof float[] ? ((float[]) o)[side] : 0f;
	}

	@Override
	public float getLeftMargin() {
		return margin(0);
	}

	@Override
	public float getRightMargin() {
		return margin(2);
	}

	/** The room the left and right cell margins take. */
	@Override
	public float getMarginWidth() {
		return getLeftMargin() + getRightMargin();
	}

	@Override
	public void setPadding(float padding) {
		setFloatProp(61, padding);
	}

	@Override
	public void setShowGrid(boolean showGrid) {
		attrStore.setValue(203, 62, showGrid ? 1 : 0);
	}

	/**
	 * Because the value shares sub-id 5 with height, the percent flag changes how it is read: with
	 * it on, the raw thousandths come back uncapped.
	 */
	@Override
	public float getPreferredWidth() {
		// choice: the preferred table width is 203/5 (tblW w; percent under flag 203/8), which getHeight reads
		return getHeight();
	}

	@Override
	public void setPreferredWidth(float width) {
		setHeight(width);
	}

	@Override
	public void setTableWidth(float width) {
		setWidth(width);
	}

	@Override
	public boolean isPercentWidth() {
		// choice: the table width is in percent when 203/8 is 1 (DocxTableReader tblW pct; HtmlExporter, CharFormatEncoder read it), kept by isWrap/setWrap
		return isWrap();
	}

	@Override
	public boolean isPercent() {
		return isPercentWidth();
	}

	/**
	 * Goes through setWrap, so it records an undo edit and also switches how getHeight and
	 * getPreferredWidth scale sub-id 5.
	 */
	@Override
	public void setPercentWidth(boolean percent) {
		setWrap(percent);
	}

	/**
	 * Sub-id 12 is shared with the hidden flag, so this also changes isHidden and isShown.
	 */
	@Override
	public void setPercentCells(boolean percent) {
		// choice: the cell widths are in percent when 203/12 is 1 (DocxTableReader tcW pct, CellUtil, WriterParser), kept by isHidden/setHidden
		setHidden(percent);
	}

	/** The width mode that getTableType reads: 0 fit to content, 1 fit to window, 2 fixed (applyTableMode), 3 as the table builders set it. */
	@Override
	public void setWidthMode(byte mode) {
		attrStore.setValue(203, 43, (int) mode);
	}

	@Override
	public void setTableFlag(byte flag) {
		attrStore.setValue(203, 44, (int) flag);
	}

	/**
	 * true is stored as 1 and false as 0 through the byte overload.
	 */
	@Override
	public void setTableFlag(boolean flag) {
		setTableFlag((byte) (flag ? 1 : 0));
	}

	/** 1 for a table laid out from right to left, else 0. */
	@Override
	public int getLayoutDirection() {
		Object o = attrStore.getProperty(203, 45);
		if (o instanceof Integer)
			return ((Integer) o).intValue() != 0 ? 1 : 0;
		return getDirection3() == 0 ? 0 : 1;
	}

	/**
	 * Written with no comparison and no undo edit.
	 */
	@Override
	public void setRightToLeft(boolean rtl) {
		attrStore.setValue(203, 45, rtl ? 1 : 0);
	}

	/** Vertical alignment of the table: stored as its mode. */
	@Override
	public void setAlignMode(int mode) {
		setMode(mode);
	}

	@Override
	public boolean isLayoutSuspended() {
		return boolProp(49, false);
	}

	/**
	 * These direct setters store 1 or 0, which boolProp reads, and record no undo edit.
	 */
	public void setLayoutSuspended(boolean suspended) {
		attrStore.setValue(203, 49, suspended ? 1 : 0);
	}

	/**
	 * A missing key means selectable.
	 */
	@Override
	public boolean isSelectable() {
		return boolProp(50, true);
	}

	public void setSelectable(boolean selectable) {
		attrStore.setValue(203, 50, selectable ? 1 : 0);
	}

	@Override
	public boolean isAdjustDisabled() {
		return boolProp(51, false);
	}

	public void setAdjustDisabled(boolean disabled) {
		attrStore.setValue(203, 51, disabled ? 1 : 0);
	}

	/**
	 * A missing key means spans are enabled; sub-ids 52 and 53 are only read here.
	 */
	@Override
	public boolean isSpanEnabled() {
		return boolProp(52, true);
	}

	@Override
	public boolean isKeepWidth() {
		return boolProp(53, false);
	}

	/** 1 for a table whose borders follow a table style, else 0. */
	@Override
	public int getTableMode() {
		return intProp(54, 0);
	}

	@Override
	public boolean isFloating() {
		return boolProp(55, false);
	}

	/** The surrounded flag 203/11: TableCellUtil sets it beside setNeedRaoPai, as FTModel.setRaopai and TableModelOps do with setMerged. */
	@Override
	public void setFloating(boolean floating) {
		setMerged(floating);
	}

	@Override
	public boolean isTableEnabled() {
		return isEnabled();
	}

	@Override
	public void setCellSpacing(float spacing) {
		setSpacing(spacing);
	}

	// The table style record (style index, then the first row, last row, first column and last
	// column states) under the file key 7 that the readers write and getBorders reads.
	@Override
	public int[] getAttrIndexes() {
		// Same key as getBorders, but null when missing, so a caller can tell absence from the
		// default array.
		Object o = attrStore.getProperty(203, 7);
		return o instanceof int[] ? (int[]) o : null;
	}

	/**
	 * Direct write under 7 with no comparison or undo edit, unlike setBorders.
	 */
	@Override
	public void setAttrIndexes(int[] indexes) {
		attrStore.setValue(203, 7, indexes);
	}

	/**
	 * Widens the int and goes through the float setSpacing, with its comparison and undo edit.
	 */
	@Override
	public void setSpacing(int spacing) {
		setSpacing((float) spacing);
	}

	/** Sets the fill of a table style on the whole table: the default fill of its cells. */
	@Override
	public void setStyleValue(int fillIndex) {
		// Shares the tabs slot with setSplitIndex, so either call replaces the other's value.
		TextStyle ts = FloatView.ensureTextStyle(attrContainer);
		if (ts == null)
			ts = new TextStyle();
		ts.hasTabs = true;
		ts.tabs = fillIndex;
		FloatView.setTextStyle(document, attrContainer, ts);
	}

	/** The fill of the whole table that setStyleValue stores, 0 when the table has none. */
	@Override
	public int getFill() {
		TextStyle ts = FloatView.getTextStyle(attrContainer);
		// hasTabs off, or a tabs value of zero or below, reads as no fill.
		return ts != null && ts.hasTabs && ts.tabs > 0 ? ts.tabs : 0;
	}

	/** Removes the fill of the whole table that setStyleValue stores. */
	@Override
	public void clearFill() {
		// Clears only hasTabs and keeps the tabs value, unlike clearSplit, and creates a text
		// style when none exists.
		TextStyle ts = FloatView.ensureTextStyle(attrContainer);
		if (ts == null)
			ts = new TextStyle();
		ts.hasTabs = false;
		FloatView.setTextStyle(document, attrContainer, ts);
	}

	/**
	 * The wrap distance of a wrapped table from the text on its left: the table model's left
	 * wrap margin (key 16309), which the UOF writer writes as the table's wrap margin 左.
	 */
	@Override
	public float getLeftDistance() {
		return ((FTModel) table).getLevelLeft(); // choice: the wrap margin of a table is kept on its model (FTModel.getLevelLeft, AbstractUofWriter 绕排边距)
	}

	/** The wrap distance of a wrapped table from the text on its right (key 16310, wrap margin 右). */
	@Override
	public float getRightDistance() {
		return ((FTModel) table).getLevelRight(); // choice: as getLeftDistance
	}

	/** Whether the table was pasted with its source format; set by TableInserter, nothing reads it yet. */
	private boolean formatted;

	@Override
	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}

	/**
	 * The table's layout flag: ActionManager clears it (false) when it resizes the last cell of a
	 * column (rejustCellsWidth, rejustColumnWidth0); only set, kept as set.
	 */
	private boolean layoutFlag;

	@Override
	public void setLayoutFlag(boolean flag) {
		layoutFlag = flag;
	}

	/**
	 * The width mode setWidthMode stores (sub-id 43): 0 fit to content, 1 fit to window, 2 fixed
	 * column widths; ActionManager.rejustTableSize0 tests 1 before it turns the table to 0.
	 */
	@Override
	public int getTableType() {
		// A missing key reads as 0.
		return intProp(43, 0);
	}
}
