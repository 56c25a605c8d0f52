/*
 * Declares a text editor on top of SolidObjectEditor. It binds a Paragraph or TextLeafElement with
 * zoom and attribute sets, lays the content out and reports its sizes, ranges and offsets. It also
 * edits the text and handles a sheet record and a root LayoutView. Content goes in through
 * setValue or setTextObj, layout runs through the doLayout and dolayout forms, and reads use long
 * document offsets.
 */
package app.table.action;

import android.view.ViewGroup;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;

/**
 * The abstract modifiers on this interface and on its methods change nothing in Java, because
 * interfaces and their methods are implicitly abstract. Methods written without the modifier, such
 * as getMarginTop or the shorter setTextObj overloads, are just as abstract.
 */
public abstract interface TextEditor extends SolidObjectEditor
{

	/**
	 * The getter returns EditableObject, but setSolidObject accepts any Object, so the setter's
	 * parameter type does not limit what can be passed in.
	 */
	public abstract EditableObject getSolidObject();

	@Override
	public abstract void setSolidObject(Object solidObject);

	public abstract void setValue(Paragraph p, double zoomValue, AttributeSet2 attr,
			AttributeSet2 sharedAttr, AttributeSet2 topAttr);

	/**
	 * Same as the five-argument setValue plus a trailing readerNote flag.
	 */
	public abstract void setValue(final Paragraph p, double zoomValue, AttributeSet2 attr,
								  AttributeSet2 sharedAttr, AttributeSet2 topAttr, boolean readerNote);

    public abstract void setPgDefaultRange(ComposeElement pgDefaultRange);

    public abstract ComposeElement getPgDefaultRange();

    /**
     * There are three setTextObj overloads: position with zoom, zoom only, or position with zoom
     * and a full flag.
     */
    public abstract void setTextObj(TextLeafElement textObj, float x, float y, double zoom);

	public void setTextObj(TextLeafElement textObj, double zoom);

	public void setTextObj(TextLeafElement textObj, float x, float y, double zoom, boolean full);

	public void setParaAttrs(AttributeSet2 attrs);

	public AttributeSet2 getParaAttrs(long offset);

	public abstract void setDirection(int viewDirection);

	public abstract int getDirection();

	public abstract void setEditorType(int type);

	public abstract int getEditorType();

	/**
	 * These setValue overloads place the Paragraph at x and y; the second one also takes an
	 * autoSize flag.
	 */
	public abstract void setValue(Paragraph p, float x, float y, double zoom);

	public abstract void setValue(Paragraph p, float x, float y, boolean autoSize, double zoom);

	public abstract STWord getEWord();

    public STWord getEWordAdjustOffset(boolean is_real);

	public abstract byte getDefaultTextType();

	public abstract void setDefaultTextType(byte defaultTextType);

	@Override
	public abstract void dispose();

	public abstract void disposeView();

	/**
	 * Lays out the content for the given current and base zoom values.
	 * @return float[]
	 */
	public abstract float[] doLayout(int zoomCurValue, int zoomBaseValue);

	public abstract void dolayout();

	public abstract void dolayout(boolean kk2);

	/**
	 * Sizes, wrap types and spans come back as bare arrays, so the meaning of each element is
	 * fixed by the implementing class.
	 */
	public abstract float[] getContentWH();

	public abstract short[] getXYWrapType();

	public abstract void setWrapTextType(int ditXT);

	public abstract float[] getTableSpan();

	public abstract void clearChangedVerAlignAttr();

	public abstract SimpleAttributeSet changeVerAlignType(SimpleAttributeSet attr);

	public abstract ComposeElement getRange();

	public abstract ComposeElement getRangeForFC();

	public abstract void ssVerticalAlign();

	public abstract void setContentInsert(boolean insertContent);

	public abstract void adjustAfterOpen(DoorsRecord sheet);

	public abstract void clear(boolean isAll);

	public abstract void appendString(String str);

	public abstract void replaceString(String str);

	public abstract void changeRange(Paragraph pg, boolean needChangePagePosition);

	public abstract boolean hasContentExceptEnter();

	public abstract void setEditingRange(ComposeElement range, LayoutView rootView);

	public abstract void setRangeFromCol(DoorsRecord sheet);

	public abstract Paragraph getValue();

	public abstract int getAttributeIndex();

	/**
	 * Positions and offsets in this interface are long, the same type that the Document2-based
	 * methods use elsewhere.
	 */
	public abstract void setInitCaretPosition(long position);

	public abstract long getInitCaretPosition();

	public abstract void setRemoveFlag(boolean remove);

	public abstract void setCellObjectSheet(DoorsRecord cellObject);

	public abstract DoorsRecord getCellObjectSheet();

	public abstract long getStartOffset();

	public abstract long getEndOffset();

	public abstract boolean isWPTextObject();

	/**
	 * Resets the size without running a new layout.
	 */
	public abstract void resetSizeNoLayout(float x, float y, float width, float height, double zoom);

	public abstract boolean isChartTextBox();

	public abstract LayoutView getRootView();

	public abstract long[] getLineStart();

	/**
	 * beginEditDoc returns a Document2, and endEditDoc takes one, so callers can hand the same
	 * document back when the edit ends.
	 */
	public abstract Document2 beginEditDoc();

	public abstract void endEditDoc(Document2 doc);

	public abstract boolean isRootNull();

	public abstract int getRangeAddr();

	public abstract void setSectionAttrs(AttributeSet2 attrs);

	public abstract AttributeSet2 getSectionAttrs();

	public abstract void setShareLib(AttributeTable shareLib);

    /**
     * beginEdit receives the host ViewGroup with position, object size, rotation and font size.
     * stopEdit takes a ViewGroup to end the edit.
     */
    @Override
    public abstract void beginEdit(ViewGroup obj, float zx, float yx, float objWidth, float objHeigth, double rotation, float fontSize);

    @Override
    public void stopEdit(ViewGroup obj);

    public abstract float getMaxWidth();

    public abstract void setMaxWidth(float size);

    public abstract void setMaxHeight(float size);

	public float getMarginTop();

	public float getMarginBottom();

	public float getMarginLeft();

	public float getMarginRight();

	public long getStartOffsetOfView(Document2 doc);

    /**
     * The no-argument form returns the whole text; the overload below returns the text between two
     * long offsets.
     */
    public abstract String getTextString();

    public abstract int canLinkAsTarget();

    public com.android.a.a.g getFirstLeafColor();

	@Override
	public boolean isEditing();

	public void scrollCaretVisible();

	public String getTextString(long startOffset, long endOffset);

	public void dolayoutForFC(boolean first);
}
