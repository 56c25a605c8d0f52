/*
 * Holds style and position state for one STWord. Primary and secondary attribute sets live in
 * static one-by-two arrays, one each for app types 0, 2 and 3 and one default, chosen by MainApp's
 * current app type, so all instances share them. A font size per app type is kept the same way.
 * Instance fields hold the document and style manager, the anchor, end and caret offsets, a
 * renderer, a saved dot and mark, and one state int that is read under several names. The word
 * constructor needs a word whose document is set, because init reads it; reset drops word,
 * document and manager.
 */
package emo.simpletext.control;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.FillAttrKit;
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;

/**
 * {@code WordLayoutContext}托管一个单词的样式,表现形式和环境信息。
 *
 * 
 */
public class WordLayoutContext{
	
	/**
	 * Used for app types other than 0, 2 and 3; each field is shared by every instance.
	 */
	protected static int defaultSize;
	protected static int sizeType2;
	protected static int sizeType0;
	protected static int sizeType3;

	/**
	 * 活动的Document
	 */
	protected static Document2 activeDocument;
	
	public int lastIndex = -1;

	/**
	 * Slot [0][0] holds the primary style and slot [0][1] the secondary one; the same layout
	 * applies to the other three arrays.
	 */
	protected static SimpleAttributeSet[][] defaultStyles;
	
	protected static SimpleAttributeSet[][] type2Styles;
	
	protected static SimpleAttributeSet[][] type0Styles;
	
	protected static SimpleAttributeSet[][] type3Styles;

	protected STWord word;

	/**
	 * 是否暂停
	 */
	protected static boolean suspended;


	protected long anchorOffset;
	
	protected long endOffset;

	protected long caretOffset;
	
	protected Document2 document;

	protected SimpleAttributeSet defaultStyle;
	
	protected STAttrStyleManager styleManager;

	/**
	 * Attribute ids whose values applyAttrs resolves from the two given sets and copies into the
	 * new primary style.
	 */
	protected static final short[] clearAttrIds = {
		-287, 62, 151, -304, -302, 106, 107, -306, -305, -303, -301, -299, -298, -297,
		-296, -295, -294, -290, -293, -288, -292, -279, 16428, -487, -488, -489, -511, -526, -593, -597
	};

	protected SimpleAttributeSet emptyStyle = new SimpleAttributeSet();
	
	protected boolean visible = true;
	
	protected boolean enabled = true;

	protected com.android.a.a.g renderer;

	/**
	 * 构造方法，默认实现
	 */
	public WordLayoutContext(){
	}

	public static void setActiveDocument(Document2 doc){
		activeDocument = doc;
	}

	public static void setSuspended(boolean suspend){
		suspended = suspend;
	}

	public static SimpleAttributeSet[][] getStylesByAppType(){
		SimpleAttributeSet[][] style = defaultStyles;
		// Unlike getStyleArrayForAppType, this never creates an array, so it can return null for
		// an app type that has no styles yet.
		int tmpType = MainApp.getInstance().getAppType();
		if(tmpType == 0)
			style = type0Styles;
		else if(tmpType == 2)
			style = type2Styles;
		else if(tmpType == 3)
			style = type3Styles;
		return style;
	}

	public static Document2 getActiveDocument(){
		return activeDocument;
	}

	public static boolean isSuspended(){
		return suspended;
	}

	public WordLayoutContext(STWord word){
		this.word = word;
		init();
	}

	private void init() {
		document = word.getDocument();
		defaultStyle = new SimpleAttributeSet();
		styleManager = document.getAttributeStyleManager();
	}
	
	/**
	 * @param offset offset relative to current document.
	 */
	public float getFontSizeAt(long offset){
		// At the start of an area or paragraph the offset moves forward one, so the leaf read at
		// offset - 1 is the character at the start rather than the one before it.
		long audioSectionStart = document.getAreaStartOffset(offset);
		long secondPara = document.getParagraph(offset).getStartOffset(document);
		if (offset == audioSectionStart || offset == secondPara) {
			offset++;
		}
		Document2 doc = (Document2) word.getDocument();
		// Example: with a paragraph starting at 40, offset 40 becomes 41 and the size comes from
		// the leaf at 40; offset 45 reads the leaf at 44.
		return doc.getAttributeStyleManager().getFontSize(doc.getLeaf(offset - 1).getAttributes());
	}

	public com.android.a.a.k layoutAt(long position, boolean longForm, float[] viewSpace){
		// Always returns null here, so getFont and getCaretFont also return null unless a subclass
		// overrides this.
		return null;
	}

	public int getSizeByAppType(){
		int size = 0;
		// Text components and component type 7 always get 0; other components get the size stored
		// for the current app type.
		if(!STUtils.isTextType(word.getComponentType()) && word.getComponentType() != 7){
			size = defaultSize;
			int tmpType = MainApp.getInstance().getAppType();
			if(tmpType == 0)
				size = sizeType0;
			else if(tmpType == 2)
				size = sizeType2;
			else if(tmpType == 3)
				size = sizeType3;
		}
		return size;
	}

	/**
	 * The size is written to the static field of the current app type, so it changes every
	 * instance of that type.
	 */
	public void setSizeByAppType(int size){
		int tmpType = MainApp.getInstance().getAppType();
		if(tmpType == 0)
			sizeType0 = size;
		else if(tmpType == 2)
			sizeType2 = size;
		else if(tmpType == 3)
			sizeType3 = size;
		else
			defaultSize = size;
	}

	/**
	 * 设置渲染器
	 */
	public void setRenderer(com.android.a.a.g style){
		this.renderer = style;
	}

	/**
	 * 合并属性并设置为当前应用类型的默认样式
	 */
	public void applyAttrs(AttributeSet2 a, AttributeSet2 b){
		Document2 doc = word.getDocument();
		STAttrStyleManager m = doc.getAttributeStyleManager();
		// The result is built from a; b only takes part when each listed id is resolved below.
		SimpleAttributeSet tempSet = STUtils.createAttributeSet(doc, a);
		int id = -1;
		for(int i = 0; i < clearAttrIds.length; i++){
			// Each id is resolved from a and b by the manager, then routed to a typed setter or
			// stored directly.
			id = m.getAttribute(a, b, clearAttrIds[i]);
			switch(clearAttrIds[i]){
			case -296:
				m.setDecorateType(tempSet, id);
				break;
			case 62:
				// A negative value first clears the character shading, and the value is still
				// stored after it.
				if(id < 0){
					m.setCharShading(tempSet, null);
				}
				AttributeUtils.setAttrValue(tempSet, clearAttrIds[i], id);
				break;
			case -593:
				ParagraphAttrs.setLeftIndent(tempSet, id);
				break;
			case 151:
				if(id < 0){
					m.setCharBorderTwo(tempSet, null);
				}
				AttributeUtils.setAttrValue(tempSet, clearAttrIds[i], id);
				break;
			case -511:
				CharAttrs.setCharSize(tempSet, id);
				break;
			case -487:
				// For -487 a negative value only clears the double line; the value itself is never
				// stored.
				if(id < 0){
					m.setDoubleline(tempSet, 0);
				}
				break;
			case -597:
				ParagraphAttrs.setAlignment(tempSet, id);
				break;
			case -526:
				FillAttrKit.setStyleInt526(tempSet, id);
				break;
			// 16428 is resolved but not written to the set.
			case 16428:
				break;
				default:
					AttributeUtils.setAttrValue(tempSet, clearAttrIds[i], id);
			}
		}
		// These ids are stripped after the merge, so they never reach the stored primary style.
		tempSet.removeAttr(16040);
		tempSet.removeAttr(16369);
		tempSet.removeAttr(16370);
		tempSet.removeAttr(-282);
		tempSet.removeAttr(-277);
		tempSet.removeAttr(-274);
		tempSet.removeAttr(111);
		tempSet.removeAttr(110);
		tempSet.removeAttr(-276);
		tempSet.removeAttr(-275);
		tempSet.removeAttr(32733);
		tempSet.removeAttr(16043);
		tempSet.removeAttr(32728);
		tempSet.removeAttr(-9);
		tempSet.removeAttr(32732);
		tempSet.removeAttr(109);
		tempSet.removeAttr(-294);
		tempSet.removeAttr(16362);
		tempSet.removeAttr(16363);
		tempSet.removeAttr(16042);

		SimpleAttributeSet[][] styleArray = getStyleArrayForAppType();
		// Replaces the primary style for the current app type in every instance.
		styleArray[0][0] = tempSet;
	}

	public void setWord(STWord word){
		this.word = word;
	}
	
	public void setPrimaryStyle(SimpleAttributeSet a){
		SimpleAttributeSet[][] s = getStyleArrayForAppType();
		
		// The id is removed from the caller's set itself, not from a copy.
		a.removeAttr(-294);
		
		s[0][0] = a;
	}

	public void setAnchorOffset(long offset) {
		anchorOffset = offset;
	}

	public void setSecondaryStyle(SimpleAttributeSet a){
		if(a != null){
			// The ids are removed from the caller's set; a null argument is stored as it is and
			// empties the secondary slot.
			a.removeAttr(-311);
			a.removeAttr(-48);
			a.removeAttr(1);
		}
		SimpleAttributeSet[][] styleArray = getStyleArrayForAppType();
		styleArray[0][1] = a;
	}
	
	/**
	 * 启动或停用该Layout
	 */
	public void setEnabled(boolean enabled){
		this.enabled = enabled;
	}
	
	public void setEndOffset(long offset){
		endOffset = offset;
	}
	
	public SimpleAttributeSet[][] getStyleArrayForAppType(){
		SimpleAttributeSet[][] styleArray = defaultStyles;
		int tmpType = MainApp.getInstance().getAppType();
		if(tmpType == 0)
			styleArray = type0Styles;
		else if(tmpType == 2)
			styleArray = type2Styles;
		else if(tmpType == 3)
			styleArray = type3Styles;

		// A missing array is created as one by two and stored in the field of the current app
		// type, so later calls reuse it.
		if(styleArray == null || styleArray[0] == null){
			styleArray = new SimpleAttributeSet[1][2];
			if(tmpType == 0)
				type0Styles = styleArray;
			else if(tmpType == 2)
				type2Styles = styleArray;
			else if(tmpType == 3)
				type3Styles = styleArray;
			else
				defaultStyles = styleArray;
		}
		return styleArray;
	}
	
	public SimpleAttributeSet getDefaultStyle(){
		SimpleAttributeSet[][] array = getStylesByAppType();
		SimpleAttributeSet a = null;
		// Returns null when no style array exists yet for the current app type.
		if(array != null && array.length != 0){
			a = array[0][0];
		}
		return a;
	}
	
	public void setCaretOffset(long offset) {
		caretOffset = offset;
	}

	public SimpleAttributeSet getSecondaryStyle(){
		SimpleAttributeSet[][] array = getStylesByAppType();
		SimpleAttributeSet a = null;
		if(array != null && array.length != 0){
			a = array[0][1];
		}
		return a;
	}
	
	public com.android.a.a.g getRenderer(){
		return renderer;
	}
	
	public long getCaretOffset() {
		return caretOffset;
	}
	
	public void reset(){
		word = null;
		document = null;
		styleManager = null;
	}

	// ---- Format painter and brush state of the word, under the names its callers use.

	/**
	 * 0 the format painter is off, 1 it applies once, 2 it stays on. The first commit's callers
	 * reach it as the state, the painter mode and the brush mode (barFormatBrush sets it as the
	 * brush mode, the paste reads it as the state or the painter mode).
	 */
	private int state;

	private com.android.a.a.g highlightBrushColor;

	/**
	 * -1 means no position has been saved.
	 */
	private long savedDot = -1L;

	private long savedMark = -1L;

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getPainterMode() {
		return state;
	}

	public void setPainterMode(int mode) {
		this.state = mode;
	}

	public void setMode(int mode) {
		setPainterMode(mode);
	}

	public void setFormatPainterMode(boolean on) {
		setPainterMode(on ? 1 : 0);
	}

	public int getBrushMode() {
		return state;
	}

	public void setBrushMode(int mode) {
		this.state = mode;
	}

	public com.android.a.a.g getHighlightBrushColor() {
		return highlightBrushColor;
	}

	public void setHighlightBrushColor(com.android.a.a.g color) {
		this.highlightBrushColor = color;
	}

	/** The color the highlight brush paints with (the bar highlight of the selection). */
	public com.android.a.a.g getBarIndex() {
		return highlightBrushColor;
	}

	/** Number of characters selected in the word, 0 when the selection is collapsed. */
	public int getSelectedCount() {
		if (word == null) {
			return 0;
		}
		long[] sel = word.getSelectionArray2();
		// Entries 2 and 3 of the selection array are taken as its two ends; 10 and 14 give 4, and
		// a reversed pair gives 0.
		return (int) Math.max(0L, sel[3] - sel[2]);
	}

	public int getCount() {
		return getSelectedCount();
	}

	/** The caret's column: characters from the start of its paragraph, counting from 1. */
	public int getColumnCount() {
		if (word == null || word.getDocument() == null || word.getCaret() == null) {
			return 0;
		}
		long dot = word.getCaret().getDot();
		emo.doc.model.Paragraph para = word.getDocument().getParagraph(dot);
		// Example: a caret at 57 in a paragraph starting at 50 gives column 8; a missing paragraph
		// gives 0.
		return para == null ? 0 : (int) (dot - para.getStartOffset(word.getDocument())) + 1;
	}

	/** Caret and mark kept before a click, so that the selection can be given back. */
	public void setSavedDot(long dot) {
		this.savedDot = dot;
	}

	public void setSavedMark(long mark) {
		this.savedMark = mark;
	}

	public long getSavedDot() {
		return savedDot;
	}

	public long getSavedMark() {
		return savedMark;
	}

	public void setLastDot(long dot) {
		setSavedDot(dot);
	}

	public void setLastMark(long mark) {
		setSavedMark(mark);
	}

	/**
	 * Returns the anchor set through setAnchorOffset.
	 */
	public long getOffset() {
		return anchorOffset;
	}

	public com.android.a.a.k getFont(long offset, boolean backward, float[] widths) {
		return layoutAt(offset, backward, widths);
	}

	// ---- The same under the names the word processor's layout control overrides.

	/** The font at offset (getFont). */
	public com.android.a.a.k getCaretFont(long offset, boolean backward, float[] widths) {
		return getFont(offset, backward, widths);
	}

	/** Takes attrs as the primary (default) style of the app type (setPrimaryStyle). */
	public void setActiveDocument(SimpleAttributeSet attrs) {
		setPrimaryStyle(attrs);
	}
}
