package emo.fc.loader;

import emo.doc.attr.common.ExportConstants;
import emo.fc.d.charfmt.CellFormat;
import emo.fc.d.charfmt.TextProps;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;

public abstract class FieldCommandBase extends PropertyHandler{
	public FieldCommandBase(RtfReader dt) {
		super(dt);
	}

	@Override
	public boolean accept(int keyword) {
		if(applyCharToggle(keyword))
			return true;
		if(keyword == 3526211){	// \sect
			applyPendingFormat();
			applyPendingParagraphFormat();
			context.endSection(context.paragraphAttributes.copy());
			context.startNewSection();
			return true;
		}else if(keyword == 110753) {	// \par

			applyPendingFormat();
			applyPendingParagraphFormat();
			context.endParagraph(context.paragraphAttributes);
			if(context.tableContext.currentRow != null && context.tableContext.currentRow.cellClosed){
				context.tableContext.currentRow.cellClosed = false;
			}
			context.startParagraph(context.paragraphAttributes.copy());
			return true;
		}else if(keyword == 3321844){	// \line
			writeText(ExportConstants.LINE_BREAK);

			return true;
		}else if (keyword == 3433103) {	// \page
			writeText(ExportConstants.PAGE_BREAK);
			return true;
		}		else if(keyword == -1354837162) {
			writeText(ExportConstants.COLUMN_BREAK);
			return true;
		}		else if (keyword == 3049826	|| keyword == 1281697722){
			// end of a cell
			context.tableContext.inTable = false;
			if (context.tableContext.currentRow == null){
				context.tableContext.currentRow = new TextProps();
			}
			context.tableContext.currentRow.cellClosed = true;

			applyPendingFormat();
			applyPendingParagraphFormat();
			context.endParagraph(context.paragraphAttributes);
			context.startParagraph(context.paragraphAttributes.copy());

			return true;
		}		else if(keyword == 113114 || keyword == 1842475138){
			// end of a row
			int size = entries.size();
			if (size == 0) {
				return true;
			}
			context.tableContext.inTable = true;
			context.rowProps.cells = new CellFormat[size];
			context.rowProps.cellCount = (short) size;
			entries.toArray(context.rowProps.cells);
			int spacingSize = spacingList.size();
			if (spacingSize== 64 && (short)spacingList.get(63)<0) {
				context.rowProps.cellEdges = new short[spacingSize];
				for (int i = 0; i < spacingSize; i++) {
					context.rowProps.cellEdges[i] = (short) (500 * i);
				}
			} else if (spacingSize == context.rowProps.cellCount) {
				context.rowProps.cellEdges = new short[spacingSize + 1];
				for (int i = 1, j = 0; i < spacingSize + 1; i++, j++) {
					context.rowProps.cellEdges[i] = (short) spacingList.get(j);
				}
			} else {
				context.rowProps.cellEdges = new short[spacingSize];
				for (int i = 0; i < spacingSize; i++) {
					context.rowProps.cellEdges[i] = (short) spacingList.get(i);
				}
			}

			if (!context.rowStartComputed) {
				//  the first cell definition, we determine inset and start position
				context.rowStartComputed = true;
				// inset needs to account margin
				context.rowProps.leftEdge += context.rowProps.cellEdges[0];
				float inset = 0;
				if (context.rowProps.cells[0].leftBorder != null) {
					inset = context.rowProps.cells[0].leftBorder.width;
				}
				else if (context.rowProps.borders != null && context.rowProps.borders[1] != null) {
					inset = context.rowProps.borders[1].width;
				}

				inset *= 20;
				if (context.tableContext.nestingLevel > 1) {
					context.rowProps.leftEdge -= inset / 2;
				}
				else {
					float incr = 0;
					if (context.rowProps.cells[0].marginLeft != -1) { // choice: the cell's left margin (-1 unset), as CellUtil reads CellFormat.marginLeft
						incr = context.rowProps.cells[0].marginLeft;

					}
					else if (context.rowProps.marginLeft != -1) { // choice: the row's default left cell margin (-1 unset), as CellUtil reads TextProps.marginLeft
						incr = context.rowProps.marginLeft;
					}
					else {
						incr = context.rowProps.defaultMargin; // choice: the fallback when no left margin is set, as CellUtil falls back to TextProps.defaultMargin
					}

					if (context.rowProps.spacing != -1) { // choice: cell spacing (-1 unset), which CellUtil also doubles (spacing << 1) into attribute 203/0
						context.rowProps.leftEdge += context.rowProps.spacing << 1;
						context.rowProps.leftEdge += incr;
						context.rowProps.leftEdge += inset;
					}
					else if ( (int) inset <= (int) incr * 2) {
						context.rowProps.leftEdge += incr;
					}
					else {
						context.rowProps.leftEdge += inset / 2;
					}
				}

				context.rowProps.leftEdge -= context.rowProps.leftIndent;

				context.anchorIndent = context.rowProps.leftEdge;
			}

			applyPendingFormat();
			applyPendingParagraphFormat();
			context.endParagraph(context.paragraphAttributes);
			context.rowProps.nestingLevel = context.tableContext.nestingLevel;
			context.tableContext.currentRow = context.rowProps;
			context.startParagraph(context.paragraphAttributes.copy());

			
			return true;
		}else{	
			return super.accept(keyword);
		}
	}

	private boolean applyCharToggle(int keyword) {
		if(keyword == 123 )
		{
			writeText("{");	
			return true;
		}else if(keyword == 125 )
		{
			writeText("}");	
			return true;
		}else if(keyword == 92 )
		{
			writeText("\\");	
			return true;
		}else if(keyword == 114581  )	// \tab
		{
			writeText("\t");	
			return true;
		}else if(keyword == -1299683270    )
		{
			writeText("\u2014");	
			return true;
		}else if(keyword == -1298759749    )
		{
			writeText("\u2013");	
			return true;
		}else if(keyword == 95    )
		{
			writeText("\u001e");	
			return true;
		}else if(keyword == 45    )
		{
			writeText("\u001f");	
			return true;
		}else if(keyword == 126  )
		{
			writeText("\u00a0");	
			return true;
		}else if(keyword == -1095065200 )
		{
			writeText("\u2018");	
			return true;
		}else if(keyword == -923290294  )
		{
			writeText("\u2019");	
			return true;
		}else if(keyword == 531737594    )
		{
			writeText("\u201c");	
			return true;
		}else if(keyword == -1723054592  )
		{
			writeText("\u201d");	
			return true;
		}else if(keyword == 3752010  )
		{
			writeText("\u200c");	
			return true;
		}else if(keyword == 116323550  )
		{
			writeText("\u200d");	
			return true;
		}else if(keyword == -1377934078  )
		{
			writeText("\u2022");	
			return true;
		}else if(keyword == 94628571  )	// \chftn
		{    
			// 使用中间变量存储当前AttributeSet属性。

			SimpleAttributeSet attr = context.currentAttributes.copy();

			if ( context.docType == 4 ) // choice: the kind of text being read (RtfReader.docType), numbered as the DOCX reader's states (FieldCodeConverter: 0 body, 1 footnotes, 2 headers, 4 endnotes, 5 text boxes, 7 footers): in endnote text the mark is an endnote (type 1, NOTETYPE_END)
			{
				context.styles.setNoteType(context.currentAttributes, 1);
			}
			else{
				context.styles.setNoteType(context.currentAttributes, 2);
			}

			context.styles.setNoteTextType(context.currentAttributes, 1);
			writeText(ExportConstants.NOTE_REFERENCE);

			context.currentAttributes = attr;

			return true;
		}else if(keyword == 94623766)
		{
			return true;	
		}else{
			return false;
		}
	}

	@Override
	public boolean onAttribute(int parameter, int group) {
		return super.onAttribute(parameter,group);
	}

	/** 
	 * 将文本内容传递给文档以便交给文档处理。
	 */
	@Override
	public void writeText(String text) {
		applyPendingFormat();
		applyPendingParagraphFormat();
		if (context.pendingBorder != null)
		{
			context.styles.setBorderSetting(context.currentAttributes, context.pendingBorder);
			context.pendingBorder = null; // to make sure borders are cleared for the next paragraph.
		}


		if (context.pendingUpdate)
		{
			context.applyPendingUpdate();
		}

		if (fontKind == 108844111)	// \rtlch
		{
			context.styles.setTextBidiJoint(context.currentAttributes, 1) ;
		}else{
			context.styles.setTextBidiJoint(context.currentAttributes, 0) ;
		}

		float fontSize = 0;

		boolean fontSet = false;
		if (complexSizeSet && !fontSizeSet)
		{
			fontSize = context.styles.getFontSizeComplexText(context.currentAttributes);
			fontSet = true;
		}

		if(fontSet)
			context.styles.setFontSize(context.currentAttributes, fontSize) ;

		SimpleAttributeSet a = context.currentAttributes.copy();
		if(context.canInsertText(text)){
			text = text.replace('\u0000', '_');
			context.insertText(context.currentAttributes, text);
			context.currentAttributes = a ;
			if (context.textState == 1)
			{
				context.textState = 2;
			}
		}

	}

	/**
	 * Gives the run about to be written the character format that the words read since the last
	 * run set (RtfReader.pendingFormat), over the attributes in force.
	 */
	protected void applyPendingFormat() {
		if (context.pendingFormat.getCount() > 0) {
			AttributeUtils.mergeAttributes(context.currentAttributes, context.pendingFormat);
			context.pendingFormat = new SimpleAttributeSet();
		}
	}

	/**
	 * Gives the paragraph being read the paragraph format that the words read since it was last
	 * applied set (RtfReader.pendingParagraphFormat), with the indents from \fi and \li and the
	 * line spacing from \sl and \slmult, which take two words each.
	 */
	protected void applyPendingParagraphFormat() {
		SimpleAttributeSet pending = context.pendingParagraphFormat;
		if (context.indentPending) {
			// Twips; RtfWriter.writeParaAttrs writes a hanging indent (type 2) as a negative \fi and
			// adds it to \li, a first-line indent (type 1) as a positive \fi.
			int first = context.firstIndent;
			int hanging = first < 0 ? -first : 0;
			context.styles.setParaLeftIndent(pending, (context.leftIndent - hanging) / 20.0F);
			context.styles.setParaSpecialIndentValue(pending, Math.abs(first) / 20.0F);
			context.styles.setParaSpecialIndentType(pending, first < 0 ? 2 : first > 0 ? 1 : 0);
			context.indentPending = false;
		}
		if (context.lineSpacingPending) {
			// RTF 1.9.1 \sl: with \slmult1 a multiple of 240ths of a line, else at least a positive
			// value, exactly a negative one (twips); 0 is single. The types are those
			// RtfWriter.writeParaAttrs writes: 1 for 1.5 lines, 2 double, 3 at least, 4 exactly,
			// 5 multiple (in lines).
			int sl = context.lineSpacing;
			int type;
			float value = 0;
			if (sl == 0 || context.lineMultiple != 0 && sl == 240) {
				type = 0;
			} else if (context.lineMultiple != 0) {
				if (sl == 360) {
					type = 1;
				} else if (sl == 480) {
					type = 2;
				} else {
					type = 5;
					value = sl / 240.0F;
				}
			} else if (sl > 0) {
				type = 3;
				value = sl / 20.0F;
			} else {
				type = 4;
				value = -sl / 20.0F;
			}
			context.styles.setParaLineSpaceType(pending, type);
			if (type >= 3) {
				context.styles.setParaLineSpaceValue(pending, value);
			}
			context.lineSpacingPending = false;
		}
		if (pending.getCount() > 0) {
			AttributeUtils.mergeAttributes(context.paragraphAttributes, pending);
			context.pendingParagraphFormat = new SimpleAttributeSet();
		}
	}

}
