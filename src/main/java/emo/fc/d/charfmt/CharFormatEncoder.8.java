package emo.fc.d.charfmt;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.CellUtil;
import emo.interfacekit.lookup.PackedTable;
import emo.ole.convert.PageSettings;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.range.TextStyle;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.Calendar;
import java.util.Vector;

/**
 * 格式转换
 * 将简单文档模型转换成过程式文档的文档编码
 */
public class CharFormatEncoder {

    protected AttributeSet2 currentSegment;
    // 当前字符属性
    protected AttributeSet2 currentElement;
    private Vector<Paragraph> items;

    private int bitCount;

    private IntArrayList flagPositions;
    private Vector<Boolean> flagList;

    private BinaryWriter writer;

    protected boolean finished;

    protected String fontName;
    protected int codeOffset;
    protected int baseCode;

    private TableWriter context;
    private AttributeStyleManager attrReader;
    private WPDocument document;

    private BinaryRecordWriter bindingSetup;

    private Vector<Paragraph> pendingElements;

    protected AttributeSet2 baseAttributes;

    private int byteCount;

    protected int currentKind;

    protected int[] offsetsB;

    protected byte[] encodeBuffer;
    protected byte[] outputBuffer;

    protected int[] lineOffsets;

    protected int lastResult;


    protected PageSetup docModel;


    protected int baseOffset;

    private short[] charStyles;

    private long layoutCursor;

    // 根据文档的AttributeSet2 写入字符属性，包括REVISION 属性
    protected void writeSectionRecord(AttributeSet2 attributes, AttributeSet2 charAttributes, int kind) {
        // The current set starts as the given attributes. A style revision can replace it with
        // only the differing attributes, so the final writeCharFormat emits just the difference
        // from the style.
        AttributeSet2 current = attributes;
        try {
            // When there are no character attributes, nothing is encoded and lastResult is 0.
            // Callers add a fixed header size to lastResult, so 0 means a header-only record.
            if (charAttributes == null) {
                lastResult = 0;
                return;
            }
            int offset = 0;
            // Each kind writes its own fixed prefix into encodeBuffer. Kinds 5 and 13 share one
            // prefix. Kinds 4 and 8 through 12 fall through with no prefix, so offset stays 0.
            if (kind == 1) {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, 0);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            } else if (kind == 2) {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                offset = this.putShort(this.encodeBuffer, offset, 2058);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2134);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            } else if (kind != 5 && kind != 13) {
                if (kind == 3) {
                    offset = this.putShort(this.encodeBuffer, offset, 2050);
                    offset = this.putByte(this.encodeBuffer, offset, 129);
                    offset = this.putShort(this.encodeBuffer, offset, 27139);
                    offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                    offset = this.putShort(this.encodeBuffer, offset, 2054);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                    offset = this.putShort(this.encodeBuffer, offset, 2133);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                } else if (kind == 6) {
                    offset = this.putShort(this.encodeBuffer, offset, 27145);
                    offset = this.putShort(this.encodeBuffer, offset, this.registerFont(this.fontName));
                    offset = this.putShort(this.encodeBuffer, offset, this.codeOffset);
                } else if (kind == 7) {
                    offset = this.putShort(this.encodeBuffer, offset, 27139);
                    offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                    offset = this.putShort(this.encodeBuffer, offset, 2108);
                    offset = this.putByte(this.encodeBuffer, offset, 129);
                    offset = this.putShort(this.encodeBuffer, offset, 2133);
                    offset = this.putByte(this.encodeBuffer, offset, 1);
                }
            } else {
                offset = this.putShort(this.encodeBuffer, offset, 27139);
                offset = this.writeInt(this.encodeBuffer, offset, this.baseCode);
                offset = this.putShort(this.encodeBuffer, offset, 2133);
                offset = this.putByte(this.encodeBuffer, offset, 1);
                offset = this.putShort(this.encodeBuffer, offset, 2165);
                offset = this.putByte(this.encodeBuffer, offset, 1);
            }
            // A null attribute set keeps only the prefix just written. The revision and format
            // sections are skipped.
            if (attributes == null) {
                lastResult = offset;
                return;
            }
            int[] revision;
            boolean styled = false;
            // 获取REVISION 属性
            if (kind != 10 && (revision = this.attrReader.getRevision(attributes)) != null) {
                int revisionCount = this.attrReader.getRevisionCount(revision);
                if (this.context.calendar == null) {
                    this.context.calendar = Calendar.getInstance();
                }
                boolean firstStyle = true;
                boolean firstDeletion = true;
                boolean firstInsertion = true;

                for (int i = 0; i < revisionCount; ++i) {
                    int revisionType = this.attrReader.getRevisionType(revision, i);
                    long revisionTime = this.attrReader.getRevisionTime(revision, i);
                    // The mark index is the first of four ints per revision entry, plus one.
                    int markIndex = revision[i * 4] + 1;
                    // The deletion marker and the insertion marker are each written once, before
                    // the first entry of their type. Each entry after that adds its mark index and
                    // timestamp.
                    if (revisionType == 2) {
                        if (firstDeletion) {
                            offset = this.putShort(this.encodeBuffer, offset, 2048);
                            offset = this.putByte(this.encodeBuffer, offset, 129);
                            firstDeletion = false;
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 18531);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.putShort(this.encodeBuffer, offset, 26724);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.toDateTime(revisionTime, this.context.calendar));
                    } else if (revisionType == 1) {
                        if (firstInsertion) {
                            offset = this.putShort(this.encodeBuffer, offset, 2049);
                            offset = this.putByte(this.encodeBuffer, offset, 129);
                            firstInsertion = false;
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 18436);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.putShort(this.encodeBuffer, offset, 26629);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.toDateTime(revisionTime, this.context.calendar));
                    } else if (firstStyle && revisionType == 12) {
                        int styleIndex = PackedTable.getValue(current.getOtherAttr(), 16362);
                        short[] styleAttributes = this.context.workbookHolder.getStyleAttributes(268435470, styleIndex);
                        // 获取段落属性 short[] 格式
                        short[] ownAttributes = current.getAttributes(this.document);
                        // Paragraphs supply their attributes through getAttributesForFC, which
                        // replaces the generic array.
                        if (current instanceof Paragraph) {
                            ownAttributes = ((Paragraph) current).getAttributesForFC(this.document);
                        }

                        short[] diffAttributes = AttributeUtils.diffAttributes(ownAttributes, styleAttributes, this.baseAttributes.getAttributes(this.document), this.document);
                        if (styleAttributes != null && diffAttributes != null) {
                            offset = this.writeCharFormat(new SimpleAttributeSet(styleAttributes), charAttributes, kind, offset, false, true);
                        }

                        offset = this.putShort(this.encodeBuffer, offset, 10883);
                        offset = this.putByte(this.encodeBuffer, offset, 1);
                        offset = this.putShort(this.encodeBuffer, offset, 51849);
                        offset = this.putByte(this.encodeBuffer, offset, 7);
                        offset = this.putByte(this.encodeBuffer, offset, 1);
                        offset = this.putShort(this.encodeBuffer, offset, markIndex);
                        offset = this.writeInt(this.encodeBuffer, offset, CellUtil.toDateTime(revisionTime, this.context.calendar));
                        if (styleAttributes != null && diffAttributes != null) {
                            current = new SimpleAttributeSet(diffAttributes);
                        }

                        styled = true;
                        firstStyle = false;
                    }
                }
            }

            lastResult = writeCharFormat(current, charAttributes, kind, offset, styled, false);
        } catch (Exception e) {
            ShapeUtil.logException(e);
            this.lastResult = 0;
        }

    }

    protected void writeSectionProperties(Paragraph section, int index) {
        AttributeSet2 attributes = section.getAttributes();
        short[] attributeArray = attributes.getAttributes(this.document);
        int t = this.attrReader.getSectionPaperFirst(attributes);
        if (t > 0) {
            this.writer.writeColorIndex(t);
        }
        t = this.attrReader.getSectionPaperOther(attributes);
        if (t > 0) {
            this.writer.writeLanguage(t);
        }
        int textDirection = this.attrReader.getTextDirection(attributes);
        this.writer.writeFontId(textDirection);
        if (this.attrReader.getAttribute(attributes, 144) >= 0) {
            this.writer.writeSectionOption(this.attrReader.getSectionOption(attributes));
        }
        if (!this.attrReader.isSectionProtected(attributes)) {
            this.writer.writeEndSection();
        }
        short[] sectionMargins = this.attrReader.getSectionMargin(attributes);
        short[] sectionPaper = this.attrReader.getSectionPaper(attributes);
        t = this.attrReader.getMarginDirection(sectionMargins);
        this.writer.writeWidowControl(t);
        boolean hasLineNumber = this.attrReader.hasLineNumber(attributes);
        if (hasLineNumber) {
            int numberType = AttributeTextBuilder.hasAttribute(attributeArray, -347) ? this.attrReader.getLineNumberType(attributes) : 0;
            int numberSpace = AttributeTextBuilder.hasAttribute(attributeArray, -348) ? this.attrReader.getLineNumberSpace(attributes) : 1;
            int startNumber = AttributeTextBuilder.hasAttribute(attributeArray, -350) ? this.attrReader.getStartLineNumber(attributes) : 1;
            float betweenText = AttributeTextBuilder.hasAttribute(attributeArray, -349) ? this.attrReader.getLineNumberBetweenText(attributes) : 0.0F;
            this.writer.writeCellBorder(numberType, numberSpace, startNumber, betweenText);
        }
        if (AttributeTextBuilder.hasAttribute(attributeArray, -363)) {
            t = this.attrReader.getSectionType(attributes);
            this.writer.writeAlignment(t);
        }

        writeSectionRecord(attributes, CellUtil.getCharAttributes(section, this.document), index);
        float paperWidth = this.attrReader.getPaperWidth(sectionPaper);
        float paperHeight = this.attrReader.getPaperHeight(sectionPaper);
        t = this.attrReader.getMultiPageType(this.document);
        // Multi-page types 3 and 4 halve the width. Type 2 halves the height or the width
        // depending on margin direction. This halved size is what gets written and used to look up
        // the paper index and to compute the grid below.
        if (t == 4 || t == 3) {
            paperWidth /= 2.0F;
        } else if (t == 2) {
            if (this.attrReader.getMarginDirection(sectionMargins) == 1) {
                paperHeight /= 2.0F;
            } else {
                paperWidth /= 2.0F;
            }
        }
        this.writer.writeMargins(paperHeight, paperWidth);
        t = PageSettings.findPaperSizeIndex(paperWidth, paperHeight);
        if (t == 13) {
            this.writer.writeDefaultFont();
        }
        float leftMargin = this.attrReader.getLeftMargin(sectionMargins);
        float rightMargin = this.attrReader.getRightMargin(sectionMargins);
        float aboveMargin = this.attrReader.getAboveMargin(sectionMargins);
        float belowMargin = this.attrReader.getBelowMargin(sectionMargins);
        this.writer.writePadding(leftMargin, rightMargin, aboveMargin, belowMargin);
        float bindingLine = this.attrReader.getBindingLine(sectionMargins);
        int bindingLinePosition = this.attrReader.getBindingLinePosition(this.document);
        this.writer.writeIndent(bindingLine);
        this.bindingSetup.setOrientation(bindingLinePosition);
        int sectionAlignType = this.attrReader.getSectionAlignType(attributes);
        // Section vertical alignment values 2 and 3 are swapped between the model and the output
        // encoding. Other values pass through unchanged.
        if (sectionAlignType == 2) {
            sectionAlignType = 3;
        } else if (sectionAlignType == 3) {
            sectionAlignType = 2;
        }

        this.writer.writeVerticalAlign(sectionAlignType);
        float headerSpace = this.attrReader.getHeaderSpace(sectionMargins);
        float footerSpace = this.attrReader.getFooterSpace(sectionMargins);
        this.applyColumns(attributes);
        boolean sectFirstPage = this.attrReader.getSectionFirstPage(attributes);
        this.writer.writeSpacing(headerSpace, footerSpace, sectFirstPage);
        this.charStyles = this.attrReader.getSectionGrid(attributes);
        // The default font size is 10.5 when there is no current character element. Both the
        // character span fallback and the clamps above depend on this value.
        float fontSize = 10.5F;
        if (this.currentElement != null) {
            fontSize = this.attrReader.getFontSize(this.currentElement);
        }
        float charSpan = AttributeTextBuilder.hasAttribute(this.charStyles, -34) ? this.attrReader.getLineCharSpan(this.charStyles) : fontSize;
        float pageLineSpan = this.attrReader.getPageLineSpan(this.charStyles);
        int gridType = AttributeTextBuilder.hasAttribute(this.charStyles, -36) ? this.attrReader.getGridType(this.charStyles) : 1;
        int draftType = this.attrReader.getDraftType(attributes);
        if (draftType == 1) {
            // 稿纸：按行列数计算行距和字距
            t = this.attrReader.getDraftRowColumnType(attributes);
            float crossLength;
            float textLength;
            // Only text directions 0 and 4 are treated as horizontal. For any other direction the
            // line span is measured across the width and characters run down the height. The
            // binding line is taken off whichever dimension its position faces.
            if (textDirection != 0 && textDirection != 4) {
                crossLength = paperWidth - leftMargin - rightMargin;
                if (bindingLinePosition != 1) {
                    crossLength -= bindingLine;
                    textLength = paperHeight - aboveMargin - belowMargin;
                } else {
                    textLength = paperHeight - aboveMargin - belowMargin - bindingLine;
                }
            } else {
                if (bindingLinePosition == 1) {
                    crossLength = paperHeight - aboveMargin - belowMargin - bindingLine;
                    textLength = paperWidth - leftMargin - rightMargin;
                } else {
                    crossLength = paperHeight - aboveMargin - belowMargin;
                    textLength = paperWidth - leftMargin - rightMargin - bindingLine;
                }
            }
            // The row/column type picks fixed divisors for the draft-paper grid. For example, type
            // 0 gives 10 rows and 20 characters, so a 400-unit text length gives a charSpan of 20.
            // Type 3 uses 25 characters per line, and every other type uses 20.
            if (t == 0) {
                pageLineSpan = crossLength / 10.0F;
                charSpan = textLength / 20.0F;
            } else if (t == 1) {
                pageLineSpan = crossLength / 15.0F;
                charSpan = textLength / 20.0F;
            } else {
                pageLineSpan = crossLength / 20.0F;
                if (t == 3) {
                    charSpan = textLength / 25.0F;
                } else {
                    charSpan = textLength / 20.0F;
                }
            }
            gridType = 3;
        } else if (draftType == 2) {
            t = this.attrReader.getDraftRowColumnType(attributes);
            float crossLength;
            if (this.attrReader.getMarginDirection(sectionMargins) == 1) {
                crossLength = paperHeight - aboveMargin - belowMargin;
                if (bindingLinePosition == 1) {
                    crossLength -= bindingLine;
                }
            } else {
                if (bindingLinePosition == 1) {
                    crossLength = paperWidth - leftMargin - rightMargin;
                } else {
                    crossLength = paperWidth - leftMargin - rightMargin - bindingLine;
                }
            }
            // Draft type 2 sets only the line grid from the row count. The character span stays at
            // the font size and the grid type becomes 1.
            if (t == 0) {
                pageLineSpan = crossLength / 10.0F;
            } else if (t == 1) {
                pageLineSpan = crossLength / 15.0F;
            } else if (t == 3) {
                pageLineSpan = crossLength / 24.0F;
            } else {
                pageLineSpan = crossLength / 20.0F;
            }
            charSpan = fontSize;
            gridType = 1;
        }
        if (pageLineSpan > 1584.0F) {
            pageLineSpan = 1584.0F;
        } else if (pageLineSpan <= 0.0F) {
            pageLineSpan = fontSize * 1.36F;
        }

        if (charSpan > 1584.0F) {
            charSpan = 1584.0F;
        } else if (charSpan < fontSize * 0.9) {
            charSpan = fontSize * 0.9F;
        }

        // This is an exact float comparison on one page width, font size and span combination, and
        // it rewrites charSpan to a nearby fixed value. Any change to how charSpan is computed
        // above can stop this branch from ever matching.
        if (paperWidth - leftMargin - rightMargin - bindingLine == 442.24994F
                && fontSize == 16.0F && charSpan == 15.7946F) {
            charSpan = 15.792725F;
        }

        // Spans are clamped before writing: at most 1584, and a non-positive line span falls back
        // to fontSize * 1.36, so at the default 10.5 pt size it becomes 14.28. The line span is
        // written as int(pageLineSpan * 20), so 14.28 gives 285 after truncation.
        this.writer.writeTabStop(gridType, charSpan, (int) (pageLineSpan * 20.0F), fontSize);
        if (this.attrReader.isNoEndNote(attributes)) {
            this.writer.writeLineFlag();
        }

        this.writeBorders(attributes);
        // Entry index + 1 of lineOffsets records the text length after this section. So
        // lineOffsets must hold at least index + 2 entries. The layout cursor is recorded before
        // it is advanced, so offsetsB[index] holds this section's start position.
        this.lineOffsets[index + 1] = this.writer.getTextLength();
        this.offsetsB[index] = (int) this.layoutCursor;
        this.layoutCursor = this.writer.patchLength(this.layoutCursor);
    }

    protected void writeParagraphRecord(Paragraph paragraph, int position, int length, int kind) {
        Paragraph previous;
        // A zero bitCount means a new batch, so the record state is reset at this position before
        // anything is added.
        if (bitCount == 0) {
            reset(position);
        }

        if (kind == 0) {
            // A null paragraph reuses the most recent null entry when one exists. If none exists,
            // a header-only record of 6 bytes is added.
            if (paragraph == null) {
                // 查找之前记录的空段落
                for (int i = this.items.size() - 1; i >= 0; --i) {
                    previous = this.items.get(i);
                    if (previous == null) {
                        this.addAttrRecord(previous, false, 5, position, length, kind, i);
                        return;
                    }
                }
                lastResult = 0;
            } else {
                // Paragraphs carrying attribute 16428 never share an earlier record. Other
                // paragraphs reuse the newest entry whose kind and finished flag match and whose
                // attributes are equal.
                if (!AttributeTextBuilder.hasAttribute(paragraph.getOtherAttr(), 16428)) {
                    for (int i = this.items.size() - 1; i >= 0; --i) {
                        if (currentKind == this.flagPositions.at(i)
                                && finished == this.flagList.get(i).booleanValue()) {
                            previous = this.items.get(i);
                            if (isSameAttrs(paragraph, previous)) {
                                this.addAttrRecord(previous, false, 5, position, length, kind, i);
                                return;
                            }
                        }
                    }
                }

                this.writeSectionRecord(paragraph.getAttributes(), this.currentSegment, kind);
            }
            // A new record's size is the encoded length plus a 6-byte header.
            this.addAttrRecord(paragraph, true, this.lastResult + 6, position, length, kind, -1);
        } else {
            this.writeSectionRecord(paragraph != null ? paragraph.getAttributes() : null, this.currentSegment, kind);
            this.addAttrRecord(paragraph, true, this.lastResult + 6, position, length, kind, -1);
        }

    }

    protected void writeListItem(Paragraph paragraph, int offset, int position, int length, int kind) {
        AttributeSet2 attributes;
        // A zero byteCount starts a new batch, so the second record state is reset here.
        if (this.byteCount == 0) {
            this.reset2(position);
        }
        // 修订属性的处理
        if (kind == 11) {
            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                attributes = paragraph.getAttributes();
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        } else if (kind == 14) {
            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                SimpleAttributeSet plain = new SimpleAttributeSet(this.baseAttributes, this.document);
                attributes = plain;
                this.attrReader.setBNIndex(plain, -1);
                this.attrReader.setParaLeftIndent(plain, 0.0F);
                this.attrReader.setParaRightIndent(plain, 0.0F);
                AttributeTextBuilder.setAttribute(plain, -325, 0);
                this.attrReader.setParaLineSpaceType(plain, 0);
                this.attrReader.setParaBeforeSpace(plain, 0.0F);
                this.attrReader.setParaIsBeforeSpaceAuto(plain, false);
                this.attrReader.setParaAfterSpace(plain, 0.0F);
                this.attrReader.setParaIsAfterSpaceAuto(plain, false);
                this.attrReader.setParaSnapToGrid(plain, false);
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        } else {
            // Only kinds other than 11 and 14 may reuse a pending element with equal attributes.
            int count = this.pendingElements.size();

            for (int i = 0; i < count; ++i) {
                Paragraph pending = this.pendingElements.get(i);
                if (isSameAttrs(paragraph, pending)) {
                    this.addRecord(offset, pending, false, 17, position, length, kind, i);
                    return;
                }
            }

            if (paragraph == null) {
                this.baseOffset = 0;
            } else {
                attributes = paragraph.getAttributes();
                offset = this.writeRevision(attributes, this.currentSegment, kind, offset);
            }
        }

        // The record size is baseOffset plus a 20-byte header. A null paragraph sets baseOffset to
        // 0.
        this.addRecord(offset, paragraph, true, this.baseOffset + 20, position, length, kind, -1);
    }

    protected void writeRangeRecord(TextStyle textStyle) {
        // The start comes from getRightIndent and the length is getLeftIndent minus that start. A
        // larger start gives a negative length.
        int start = textStyle.getRightIndent();
        int length = textStyle.getLeftIndent() - start;
        int offset = 0;
        offset = this.putShort(this.outputBuffer, offset, 33807);
        offset = this.putShort(this.outputBuffer, offset, start);
        offset = this.putShort(this.outputBuffer, offset, 33809);
        offset = this.putShort(this.outputBuffer, offset, length);
        // The block with getFirstLineIndent is written only for unflagged styles.
        if (!textStyle.isFlagged()) {
            offset = this.putShort(this.outputBuffer, offset, 50709);
            offset = this.putByte(this.outputBuffer, offset, 5);
            offset = this.putByte(this.outputBuffer, offset, 0);
            offset = this.putByte(this.outputBuffer, offset, 1);
            offset = this.putShort(this.outputBuffer, offset, textStyle.getFirstLineIndent());
            offset = this.putByte(this.outputBuffer, offset, 6);
        }

        offset = this.putShort(this.outputBuffer, offset, 33886);
        offset = this.putShort(this.outputBuffer, offset, start);
        offset = this.putShort(this.outputBuffer, offset, 33888);
        // baseOffset ends up holding the total bytes written to outputBuffer.
        this.baseOffset = this.putShort(this.outputBuffer, offset, length);
    }
}
