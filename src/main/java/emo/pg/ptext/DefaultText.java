/*
 * Lays out and paints prompt text for empty placeholders. For each placeholder type, init builds
 * one TextObject by writing the prompt string and a paragraph mark into an auxiliary element, then
 * binding a flow root view to it. getDefaultTextView copies the placeholder's paragraph and range
 * attribute ids onto that cached text and lays it out at the requested size. paint either draws
 * the prompt character by character in simple mode or paints the laid-out view. dispose clears the
 * cached objects and the array.
 */
package emo.pg.ptext;

import com.android.a.a.af;
import com.android.a.a.g;
import com.android.a.a.k;
import com.android.a.a.q;

import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.ScaledFontMetrics;
import emo.layout.ColorHelper;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.image.ShapePaints;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.view.ShapePainter;
import emo.pg.model.PresentationModel;
import emo.resource.slide.SlidePromptStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

/**
 * 空占位符编辑和绘制
 * */
public final class DefaultText implements ShapePainter {
	
	/**
	 * 文本对象数组 
	 * */
	private TextObject[] texts = new TextObject[3];
	
	/**
	 * 初始化文本对象
	 * */
	private void init(TextObject to, Document2 sys, int type) {
		// The editor for the auxiliary sheet gets a PGViewState only if it has none, so repeated
		// inits share one view state.
		STWord textEditor = ContentTypeUtil.getManager().getTextEditor(sys.getAuxSheet(), 14);
		Document2 doc = textEditor.getDocument();
		if (textEditor.getViewState() == null) {
			textEditor.setViewState(new PGViewState(textEditor, 14));
		}  
		PresentationModel pm = (PresentationModel) ColorHelper.getModel(doc);
		// getOthersFlag gives the stored aux element index for this type, and -1 skips the lookup.
		// Types above 2 fall to the notes prompt.
		int index = pm.getOthersFlag(type);
		String text = "";
		switch(type) {
		case 0:
			text = SlidePromptStrings.addTitlePrompt;
			break;
		case 1:
			text = SlidePromptStrings.addSubtitlePrompt;
			break;
		case 2:
			text = SlidePromptStrings.addTextPrompt;
			break;
		default:
			text = SlidePromptStrings.addNotesPrompt;
			break;
		}
		// The prompt is followed by a carriage return so it forms a full paragraph; a 10-character
		// prompt yields 11 chars.
		char[] cs = (new StringBuilder()).append(text).append("\r").toString().toCharArray();
		DoorsRecord auxSheet = doc.getAuxSheet();
		ComposeElement ce = null;
		if(index != -1) {
			ce = (ComposeElement) AuxSheetUtil.getAuxElement(auxSheet, 23, index);
		}
		long offset = 0;
		// With no stored element, a new one is made at offset 0 and index is forced to -1 so it
		// gets recorded below. An existing element keeps its start offset and is refilled.
		if(ce == null) {
			ce = (ComposeElement) WpTextUtils.createElementWithSheet(doc, auxSheet);
			index = -1;
		} else {
			offset = ce.getStartOffset(doc);
		}
		int row = ce.getStartParaRow(doc);
		// Column 0 of the element's row gets a paragraph element spanning offset to offset plus
		// cs.length, and column 1 gets a text element holding cs. getDefaultTextView later reads
		// these same two columns.
		AuxSheetUtil.setAuxElement(doc, auxSheet, row, 0, WpTextUtils.insertElementWithAttrs(doc, 
				new SimpleAttributeSet(), offset, offset + cs.length));
		AuxSheetUtil.setAuxElement(doc, auxSheet, row, 1, WpTextUtils.createTextElement(doc, 
				new SimpleAttributeSet(), cs));
		// Only a new element is stored in the model under its column, so the next init for this
		// type finds and reuses it.
		if(index == -1) {
			ce.setDataByPointer(doc, auxSheet);
			pm.setAttrByType(ce.getOffsetCol(), type);
		}
		to.setEditingRange(ce, new FlowRootView(ce, textEditor.getUI().getLayout(), 
				(short) 0, (short) 2));
	}

	/**
	 * 释放资源
	 * */
	public void dispose() {
		// Each TextObject is cleared before being dropped, and texts itself is then nulled, so
		// dispose must be the last call on this painter.
		int l = texts.length;
		for(int i = 0; i < l; i++) {
			if(texts[i] != null) {
				texts[i].clear(false);
				texts[i] = null;
			}
		}
		texts = null;
	}

	/**
	 * 获得默认文本占位符View
	 * */
	@Override
	public LayoutView getDefaultTextView(TextEditor editor, Document2 sys, float max_wid, float max_hei) {
		// The default text type indexes texts, so it must be 0, 1 or 2 here even though init also
		// handles a notes type.
		byte type = editor.getDefaultTextType();
		ComposeElement ce = editor.getRange();
		int docType = editor.getEditorType();
		if(texts[type] == null) {
			texts[type] = new TextObject(sys.getAuxSheet(), 14);
			init(texts[type], sys, type);
		}
		int sysRow = ce.getStartParaRow(sys);
		// Titles, and editors of type 10, read the placeholder paragraph from the system sheet;
		// all others read it from the auxiliary sheet. Its attribute id is copied onto column 0 of
		// the prompt's row so the prompt takes the placeholder's paragraph formatting.
		Paragraph para = (type == 0 || docType == 10 ?
				(Paragraph) sys.getSysSheet().getValueAt(sysRow, 0):
					(Paragraph) sys.getAuxSheet().getCellAt(sysRow, 0));
		int auxRow = texts[type].getRange().getStartParaRow(sys);
		Paragraph auxPara = AuxSheetUtil.getAuxParagraph(sys.getAuxSheet(), auxRow, 0);
		if(auxPara != null && para != null) {
			auxPara.setAttrsID(para.getAttrsID(), sys);
		}
		auxPara = AuxSheetUtil.getAuxParagraph(sys.getAuxSheet(), auxRow, 1);
		para = (type == 0 || docType == 10 ?
				(Paragraph) sys.getSysSheet().getValueAt(sysRow, 1):
					(Paragraph) sys.getAuxSheet().getCellAt(sysRow, 1));
		if(auxPara != null && para != null) {
			auxPara.setAttrsID(para.getAttrsID(), sys);
		}
		// The range attribute id of the edited element is copied as well, so the prompt follows
		// its formatting.
		texts[type].getRange().setAttrsID(ce.getAttrsID());
		FlowRootView compRoot = texts[type].getView();
		if(compRoot == null) {
			return null;
		}
		// The same root is returned on every call for this type. Its document, size, direction and
		// wrap policies are reset to this editor's values each time.
		compRoot.setDocument(sys);
		compRoot.setWidth(max_wid);
		compRoot.setHeight(max_hei);
		compRoot.setDirection((short) editor.getDirection());
		short[] setb = editor.getXYWrapType();
		compRoot.setPolicies(setb[0], 
				setb[1]);
		
		// choice: the root is laid out again at its new size and wrap policies
		compRoot.layoutAll();
		return compRoot;
	}

	/**
	 * 绘制默认占位符文本
	 * */
	@Override
	public void paint(TextEditor editor, Document2 sys, float max_wid, float max_hei, int mode, 
			q g, float x, float y, float scale) {
		PresentationModel pm = (PresentationModel)ColorHelper.getModel(sys);
		// Simple mode draws the title or subtitle prompt directly. Size is 44 for type 0 and 32
		// otherwise, times scale plus 0.3 divided by pixelsPerPoint; for example, 32 at scale 0.5
		// gives 16 plus that amount.
		if(pm.clearElements().isSimpleDraw()) {
			byte type = editor.getDefaultTextType();
			float size = type == 0 ? 44 : 32;
			float x1, y1;
			String familyName = ThemeColors.fontFamilyPrimary;
			size = (size * scale + 0.3f / MeasureUtil.pixelsPerPoint);
			k testFont = FontCache.getFontByName(familyName, 0, size);		
			af hints = null;
			
			// At sizes of 18 or more, a rendering hint is switched on and the saved hints are
			// restored after drawing. Font and colour are saved and restored at every size.
			if(size >= 18){		
				hints = g.getRenderingHints();		
				g.setRenderingHint(af.n, af.o);
			}
			
			k font = g.getFont();
			com.android.a.a.g color = g.getColor();
			g.setFont(testFont);
			g.setColor(ConstantPool.colorFromRgb(0, 0, 0));
			char[] cs;
			// Fixed point offsets, multiplied by pixelsPerPoint and scale, position the prompt;
			// any type other than 0 uses the subtitle prompt.
			if(type == 0) {
				cs = SlidePromptStrings.addTitlePrompt.toCharArray();
				x1 = x + MeasureUtil.pixelsPerPoint * 123.73767f * scale;
				y1 = y + MeasureUtil.pixelsPerPoint * 41.293144f * scale;
			} else {
				cs = SlidePromptStrings.addSubtitlePrompt.toCharArray();
				x1 = x + MeasureUtil.pixelsPerPoint * 101.83718f * scale;
				y1 = y + MeasureUtil.pixelsPerPoint * 30.06343f * scale;
			}
			float step;
			// Every character advances by the first character's width, measured at the unscaled
			// size and multiplied by scale, so glyphs are evenly spaced whatever their own widths.
			ScaledFontMetrics metrics = FontCache.getFontWrapper(FontCache.getEntryFont(FontCache.
					getFontByName(familyName, 0, type == 0 ? 44f : 32f)));
			step = metrics.measureCharByType(cs[0], CharStyle.DEFAULT, 
					true, 0) * scale;
			for (int j = 0; j < cs.length; j++) {
				g.drawChars(cs, j, 1, (int)x1 , (int)y1);
				x1 += step;
			}
			
			if(size >= 18){		
				g.setRenderingHints( hints);
			}
			
			g.setFont(font);
			g.setColor(color);
			
		} else {
			// Locks on this painter because all calls for a type share one TextObject and root
			// view, which are resized and laid out again on each call.
			synchronized (this) {
				FlowRootView wv = (FlowRootView) getDefaultTextView(editor, sys, max_wid, max_hei);
				wv.setLegacyMode(mode);
				wv.paintContent(ShapePaints.resolveCanvas(g), g, null, x, y, scale);
			}
		}
	}
}
