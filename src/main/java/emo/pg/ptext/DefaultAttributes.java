/*
 * Builds and caches default attribute sets for notes, shapes, slide body levels, tables and
 * titles, all written through the attribute style manager of one text editor document fetched in
 * the constructor. Each getter builds its set on first call by running the matching initializer,
 * so the document must still be set at that point. dispose clears the document, so a set not yet
 * built must be fetched before dispose. A setter replaces a cached set outright, and the next
 * getter returns it without rebuilding. The slide initializer also registers two bullet lists in
 * the document through creatlist and points alternating levels at them.
 */
package emo.pg.ptext;

import app.doors.Disposable;
import emo.ebeans.ThemeColors;
import emo.doc.model.Document2;
import emo.pg.model.PresentationModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.AttributeStyleManager;

public final class DefaultAttributes implements Disposable{
	
	/**
	 * Left indents indexed by slide paragraph level. initialSlideSet reads only entries 2 to 8, so
	 * levels 0 and 1 never get a left indent from here.
	 */
	static float[] SLIDEINDENT = new float[]{0, 0, 36, 72, 108, 144, 175f, 209f, 240f};
	/**
	 * Indexed by notes set position. Only entries 1 to 7 are applied, so notesSet[0] and
	 * notesSet[8] get no left indent.
	 */
	static float[] NOTEINDENT = new float[]{0, 36, 72, 108, 144, 180f,216f, 252f};
	/**
	 * Per-level indent step for shape sets: set i gets SHAPEINDENT * i, so set 3 gets 54.
	 */
	public static float SHAPEINDENT = 18f;
	/**
	 * Each cached set stays null until its getter first runs or a setter assigns it, and a getter
	 * rebuilds whenever the field is null.
	 */
	private SimpleAttributeSet[] notesSet;
	private SimpleAttributeSet[] shapeSet;
	private SimpleAttributeSet[] slideSet;
	private SimpleAttributeSet tableSet;
	private SimpleAttributeSet[] titleSet;
	/**
	 * Supplies the attribute style manager for every set and receives the lists made by creatlist;
	 * dispose sets it to null.
	 */
	private Document2 doc;
	
	/**
	 * Takes the document of the text editor that the content-type manager returns for the model
	 * with type 14; no sets are built here.
	 */
	public DefaultAttributes(PresentationModel model){
		doc = ContentTypeUtil.getManager().getTextEditor(model.getModel(), 14).getDocument();
	}
	
	/**
	 * Registers a one-level bullet list in doc and returns its id. Index 0 uses an en dash and any
	 * other index uses a bullet. The bullet's font name depends on whether ThemeColors.dpiScaleX
	 * is zero, and the style carries nine zero data bytes, kind 2 and type 23.
	 */
	private int creatlist(int index, Document2 doc) {
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		RangeStyle range = new RangeStyle();
		range.setPriority((byte) 4);
		range.setTabbed(true);
		TextStyle[] styles = new TextStyle[1];
		TextStyle style = new TextStyle() ;
		switch (index) {
		case 0:
			style.setChars("\u2013".toCharArray()); 
			break;
		default:
			style.setChars("\u2022".toCharArray());
			break;
		}
	
		SimpleAttributeSet bulletSet = new SimpleAttributeSet();
		
		// One font name is applied to Latin, Asian and complex text alike, so the bullet glyph
		// uses the same face for every script.
		if (ThemeColors.dpiScaleX == 0) {
			asm.setLatinName(bulletSet, "\u5b8b\u4f53");
			asm.setAsiaName(bulletSet, "\u5b8b\u4f53");
			asm.setComplexTextName(bulletSet, "\u5b8b\u4f53");
		}else {
			asm.setLatinName(bulletSet, "Lucida Sans");
			asm.setAsiaName(bulletSet, "Lucida Sans");
			asm.setComplexTextName(bulletSet, "Lucida Sans");
		}
		
		// The style's ranges come from bulletSet's attributes in doc, so the font names must be
		// set on bulletSet before this call.
		style.setRanges(bulletSet.getAttributes(doc));
		style.setDataBytes(new byte[9]);
		style.setKind((byte) 2);
		style.setType((byte) 23);
		styles[0] = style;
		int listID = ListHandler.createListID(doc, range, styles);
		return listID;
	}
	
	/**
	 * Builds nine notes sets for paragraph levels 1 to 9. Each gets the same colour schemes, the
	 * theme font names, size 12 passed through ThemeColors.roundScale, and alignment type 0.
	 */
	private void initialNotesSet(){
		notesSet = new SimpleAttributeSet[9];
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		for (int i = 0; i < notesSet.length; i++) {
			notesSet[i] = new SimpleAttributeSet();
			asm.setFontColorScheme(notesSet[i], 1);
			asm.setHyperlinkFontColorScheme(notesSet[i], 6);
			asm.setHyperlinkUnderlineColorScheme(notesSet[i], 6);
			asm.setTouchedHyperlinkFontColorScheme(notesSet[i], 7);
			asm.setTouchedHyperlinkUnderlineColorScheme(notesSet[i], 7);
			asm.setLatinName(notesSet[i], ThemeColors.fontNames[2]);
			asm.setAsiaName(notesSet[i], ThemeColors.fontNames[0]);
			asm.setComplexTextName(notesSet[i], "Times New Roman");
			asm.setFontSize(notesSet[i], ThemeColors.roundScale(12));
			asm.setFontSizeComplexText(notesSet[i], ThemeColors.roundScale(12));
			asm.setParaLevel(notesSet[i], i + 1);
			asm.setParaAlignType(notesSet[i], 0);
		}
		// Each set takes the NOTEINDENT entry with the same index, so set 1 gets 36 and set 7 gets
		// 252. Sets 0 and 8 are left without a left indent.
		asm.setParaLeftIndent(notesSet[1], NOTEINDENT[1]);
		asm.setParaLeftIndent(notesSet[2], NOTEINDENT[2]);
		asm.setParaLeftIndent(notesSet[3], NOTEINDENT[3]);
		asm.setParaLeftIndent(notesSet[4], NOTEINDENT[4]);
		asm.setParaLeftIndent(notesSet[5], NOTEINDENT[5]);
		asm.setParaLeftIndent(notesSet[6], NOTEINDENT[6]);
		asm.setParaLeftIndent(notesSet[7], NOTEINDENT[7]);
	}
	
	/**
	 * Builds eight shape sets for paragraph levels 1 to 8, all at size 24. The left indent grows
	 * by SHAPEINDENT per set, from 0 for set 0 to 126 for set 7.
	 */
	private void initialShapeSet(){
		shapeSet = new SimpleAttributeSet[8];
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		for (int i = 0; i < shapeSet.length; i++) {
			shapeSet[i] = new SimpleAttributeSet();
			asm.setFontColorScheme(shapeSet[i], 1);
			asm.setHyperlinkFontColorScheme(shapeSet[i], 6);
			asm.setHyperlinkUnderlineColorScheme(shapeSet[i], 6);
			asm.setTouchedHyperlinkFontColorScheme(shapeSet[i], 7);
			asm.setTouchedHyperlinkUnderlineColorScheme(shapeSet[i], 7);
			asm.setLatinName(shapeSet[i], ThemeColors.fontNames[2]);
			asm.setAsiaName(shapeSet[i], ThemeColors.fontNames[0]);
			asm.setComplexTextName(shapeSet[i], "Times New Roman");
			asm.setFontSize(shapeSet[i], 24f);
			asm.setFontSizeComplexText(shapeSet[i], 24f);
			asm.setParaLevel(shapeSet[i], i + 1);
			asm.setParaLeftIndent(shapeSet[i], SHAPEINDENT * i);
			asm.setParaAlignType(shapeSet[i], 0);
		}
	}
		
	/**
	 * Builds nine slide sets for paragraph levels 0 to 8. Even levels use the dash list and odd
	 * levels the bullet list, both at list level 0, and only level 0 hides its bullet. After the
	 * shared fonts and colours, level 0 is given alignment type 1, colour scheme 3 and size 44.
	 * Levels 1 to 8 are given sizes 32, 28, 24, then 20, special indent type 2, and 0.2 space
	 * before.
	 */
	private void initialSlideSet(){
		slideSet = new SimpleAttributeSet[9];
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		// Both lists are created each time this runs, so a rebuild after setSlideSet(null)
		// registers two more lists in doc.
		int listID1 = creatlist(0,doc);		
		int listID2 = creatlist(1,doc);	
		for (int i = 0; i < slideSet.length; i++) {
			slideSet[i] = new SimpleAttributeSet();
			asm.setParaLevel(slideSet[i], i);
			if ((i % 2) == 0) {
				asm.setBNIndex(slideSet[i], listID1);
			}else {
				asm.setBNIndex(slideSet[i], listID2);
			}			
			asm.setBNLevel(slideSet[i], (byte) 0);
			if (i != 0) {
				asm.setHideBulletNumber(slideSet[i], false);
			}
			else {
				asm.setHideBulletNumber(slideSet[i], true);
			}
			asm.setLatinName(slideSet[i], ThemeColors.fontNames[2]);
			asm.setAsiaName(slideSet[i], ThemeColors.fontNames[0]);
			asm.setComplexTextName(slideSet[i], "Times New Roman");
			asm.setFontColorScheme(slideSet[i], 1);
			asm.setHyperlinkFontColorScheme(slideSet[i], 6);
			asm.setHyperlinkUnderlineColorScheme(slideSet[i], 6);
			asm.setTouchedHyperlinkFontColorScheme(slideSet[i], 7);
			asm.setTouchedHyperlinkUnderlineColorScheme(slideSet[i], 7);
		}
		asm.setParaAlignType(slideSet[0], 1);
		asm.setFontColorScheme(slideSet[0], 3);
		asm.setFontSize(slideSet[0], 44f);
		asm.setFontSizeComplexText(slideSet[0], 44f);
		asm.setFontSize(slideSet[1], 32f);
		asm.setFontSizeComplexText(slideSet[1], 32f);
		// Level 1 gets a special indent value of 27 but no left indent call; levels 2 to 8 get
		// both.
		asm.setParaSpecialIndentType(slideSet[1], 2);
		asm.setParaSpecialIndentValue(slideSet[1], 27f);
		asm.setParaBeforeSpaceByChar(slideSet[1], (float)0.2);
		asm.setFontSize(slideSet[2], 28f);
		asm.setFontSizeComplexText(slideSet[2], 28f);
		asm.setParaLeftIndent(slideSet[2], SLIDEINDENT[2]);
		asm.setParaSpecialIndentType(slideSet[2], 2);
		asm.setParaSpecialIndentValue(slideSet[2], 22.6f);
		asm.setParaBeforeSpaceByChar(slideSet[2], (float)0.2);
		asm.setFontSize(slideSet[3], 24f);
		asm.setFontSizeComplexText(slideSet[3], 24f);
		asm.setParaLeftIndent(slideSet[3], SLIDEINDENT[3]);
		asm.setParaSpecialIndentType(slideSet[3], 2);
		asm.setParaSpecialIndentValue(slideSet[3], 18f);
		asm.setParaBeforeSpaceByChar(slideSet[3], (float)0.2);
		asm.setFontSize(slideSet[4], 20f);
		asm.setFontSizeComplexText(slideSet[4], 20f);
		asm.setParaLeftIndent(slideSet[4], SLIDEINDENT[4]);
		asm.setParaSpecialIndentType(slideSet[4], 2);
		asm.setParaSpecialIndentValue(slideSet[4], 18f);
		asm.setParaBeforeSpaceByChar(slideSet[4], (float)0.2);
		asm.setFontSize(slideSet[5], 20f);
		asm.setFontSizeComplexText(slideSet[5], 20f);
		asm.setParaLeftIndent(slideSet[5], SLIDEINDENT[5]);
		asm.setParaSpecialIndentType(slideSet[5], 2);
		asm.setParaSpecialIndentValue(slideSet[5], 18f);
		asm.setParaBeforeSpaceByChar(slideSet[5], (float)0.2);	
		asm.setFontSize(slideSet[6], 20f);
		asm.setFontSizeComplexText(slideSet[6], 20f);
		asm.setParaLeftIndent(slideSet[6], SLIDEINDENT[6]);
		asm.setParaSpecialIndentType(slideSet[6], 2);
		// Special indent values by level: 22.6 for level 2, 18 for levels 3 to 5, and 28.35 for
		// levels 6 to 8.
		asm.setParaSpecialIndentValue(slideSet[6], 28.35f);
		asm.setParaBeforeSpaceByChar(slideSet[6], (float)0.2);
		asm.setFontSize(slideSet[7], 20f);
		asm.setFontSizeComplexText(slideSet[7], 20f);
		asm.setParaSpecialIndentType(slideSet[7], 2);
		asm.setParaSpecialIndentValue(slideSet[7], 28.35f);
		asm.setParaLeftIndent(slideSet[7], SLIDEINDENT[7]);	
		asm.setParaBeforeSpaceByChar(slideSet[7], (float)0.2);
		asm.setFontSize(slideSet[8], 20f);
		asm.setFontSizeComplexText(slideSet[8], 20f);
		asm.setParaLeftIndent(slideSet[8], SLIDEINDENT[8]);
		asm.setParaSpecialIndentType(slideSet[8], 2);
		asm.setParaSpecialIndentValue(slideSet[8], 28.35f);
		asm.setParaBeforeSpaceByChar(slideSet[8], (float)0.2);
	}
		

	/**
	 * Builds one table set with the shared theme fonts and colour schemes, size 32 and 0.2 space
	 * before. It sets no paragraph level, indent or bullet.
	 */
	private void initialTableSet(){
		tableSet = new SimpleAttributeSet();
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		asm.setLatinName(tableSet, ThemeColors.fontNames[2]);
		asm.setAsiaName(tableSet, ThemeColors.fontNames[0]);
		asm.setComplexTextName(tableSet, "Times New Roman");
		asm.setFontColorScheme(tableSet, 1);
		asm.setHyperlinkFontColorScheme(tableSet, 6);
		asm.setHyperlinkUnderlineColorScheme(tableSet, 6);
		asm.setTouchedHyperlinkFontColorScheme(tableSet, 7);
		asm.setTouchedHyperlinkUnderlineColorScheme(tableSet, 7);
		asm.setFontSize(tableSet, 32f);
		asm.setFontSizeComplexText(tableSet, 32f);
		asm.setParaBeforeSpaceByChar(tableSet, (float)0.2);
	}
		
	/**
	 * Builds nine title sets that change only paragraph settings. Every set gets special indent
	 * type 2 with value 0. Sets 1 to 8 also get alignment type 1 and a hidden bullet, while set 0
	 * gets neither, and no fonts or sizes are set.
	 */
	private void initialTitleSet(){
		AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();
		titleSet = new SimpleAttributeSet[9];
		for (int i = 0; i < titleSet.length; i++) {
			titleSet[i] = new SimpleAttributeSet();
			if (i != 0) {
				int align = 1; 
				asm.setParaAlignType(titleSet[i], align);
			}
			if (i > 0) {
				asm.setHideBulletNumber(titleSet[i], true);
			}
			asm.setParaSpecialIndentType(titleSet[i], 2);
			asm.setParaSpecialIndentValue(titleSet[i], 0f);
		}
	}

	@Override
	public void dispose(){
		doc = null;
	}

	/**
	 * This and the other getters return the cached array itself, so changes a caller makes to its
	 * elements are seen by later callers.
	 */
	public SimpleAttributeSet[] getNotesSet() {
		if (notesSet == null) {
			initialNotesSet();
		}
		return notesSet;
	}

	public SimpleAttributeSet[] getShapeSet() {
		if (shapeSet == null) {
			initialShapeSet();
		}
		return shapeSet;
	}

	public SimpleAttributeSet[] getSlideSet() {
		if (slideSet == null) {
			initialSlideSet();
		}
		return slideSet;
	}

	public SimpleAttributeSet getTableSet() {
		if (tableSet == null) {
			initialTableSet();
		}
		return tableSet;
	}

	public SimpleAttributeSet[] getTitleSet() {
		if (titleSet == null) {
			initialTitleSet();
		}
		return titleSet;
	}

	/**
	 * Replaces the cache without copying; passing null makes the next getter rebuild the defaults.
	 */
	public void setNotesSet(SimpleAttributeSet[] notesSet) {
		this.notesSet = notesSet;
	}

	public void setShapeSet(SimpleAttributeSet[] shapeSet) {
		this.shapeSet = shapeSet;
	}

	public void setSlideSet(SimpleAttributeSet[] slideSet) {
		this.slideSet = slideSet;
	}

	public void setTableSet(SimpleAttributeSet tableSet) {
		this.tableSet = tableSet;
	}

	public void setTitleSet(SimpleAttributeSet[] titleSet) {
		this.titleSet = titleSet;
	}
}
