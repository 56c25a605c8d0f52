package emo.fc.html;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.fc.para.CellUtil;
import emo.fc.convert.ShapeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import java.io.FileOutputStream;
import java.text.Bidi;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter {

   private boolean inField;
   private boolean hasBookmarks;
   private FileLink currentLink;
   private Vector<Long> annotationStarts;
   private Vector<Long> annotationEnds;
   private IntArrayList annotationIds;
   private IntArrayList bookmarkIndex;
   private TreeSet<Long> bookmarkSet;
   private Vector<String> fieldTextParts;
   private boolean inFooter;
   private ParaState currentField;
   private boolean anchorLocked;
   private boolean commentsActive;
   private int footnoteCount;
   private int endnoteCount;
   private int outlineLevel;
   private WPDocument document;
   private DoorsRecord bodyDoor;
   private DoorsRecord attributeModel;
   private AttributeStyleManager attrHelper;
   private HtmlExporter3 namespaces;
   private FileOutputStream output;
   private long rangeStart;
   private long rangeEnd;
   private int exportMode;
   private CharStyleConverter exportState;
   private boolean aborted;
   private TextRangeElement currentRange;
   private Element currentElement;
   private int lastFieldIndex = -1;
   private int endRowIndex = -1;
   private long lastBookmarkPosition = -1L;
   private Vector<Paragraph> footnoteElements = new Vector<>();
   private Vector<Paragraph> endnoteElements = new Vector<>();


   /**
    * Writes a character annotation as a field plus a plain fallback. charIdx 0 is an enclosed
    * (circled) character, 1 is united characters, and any other value writes only empty field
    * begin and end.
    */
   private void writeCharAnnotation(Element parent, AttributeSet2 attr, String text, int charIdx) {
      try {
         String aboveText = text;
         Element fieldElem = this.addParagraphElement(parent.addIFComment("[if supportFields]"), attr, false);
         this.writeFieldBegin(fieldElem);
         String fontName;
         if(charIdx == 0) {
            StringBuffer buffer = new StringBuffer();
            String circle = this.attrHelper.getCircle(attr);
            fieldElem.addText("eq \\o\\ac(", false);
            Element circleElem = fieldElem.addElement("SPAN");
            DefaultIValue v = new DefaultIValue();
            v.addAttribute("font-family", this.attrHelper.getAsiaNameForFC(attr, this.exportState.charAttributes));
            // Style 2 enlarges the circle glyph and raises it. For example, a 10pt font with
            // circle size 2 gives a 20pt circle.
            if(this.attrHelper.getCircledCharStyle(attr) == 2) {
               v.addAttribute("mso-text-raise", Float.toString(-2.0F) + "pt");
               v.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) * this.attrHelper.getCircleSize(attr)) + "pt");
            }

            v.setQuoteStrategy(2);
            circleElem.add(new CompoundAttribute("style", v));
            circleElem.addText(circle, false);
            // Style 1 shrinks the enclosed text instead, so 10pt with circle size 2 gives 5pt.
            // fieldElem is reassigned, so the text below lands inside this nested span.
            if(this.attrHelper.getCircledCharStyle(attr) == 1) {
               fieldElem = fieldElem.addElement("SPAN");
               DefaultIValue v1 = new DefaultIValue();
               v1.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) / this.attrHelper.getCircleSize(attr)) + "pt");
               v1.setQuoteStrategy(2);
               fieldElem.add(new CompoundAttribute("style", v1));
            }

            // The buffer is empty here, so this writes ",", the text and ")" to close the eq
            // field.
            fieldElem.addText(buffer.append(",").append(text).append(")").toString(), false);
            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            // This is the fallback for readers without field support: the plain text with the same
            // shrink as the field.
            Element plainElem = this.addParagraphElement(parent, attr, FontNameUtil.isFarEastChar(text.charAt(0), farEastScript)).addIFElement("[if !supportFields]", (short)15);
            if(this.attrHelper.getCircledCharStyle(attr) == 1) {
               plainElem = plainElem.addElement("SPAN");
               DefaultIValue aV = new DefaultIValue();
               aV.addAttribute("font-size", Float.toString(this.attrHelper.getFontSize(attr, this.exportState.charAttributes) / this.attrHelper.getCircleSize(attr)) + "pt");
               aV.setQuoteStrategy(2);
               plainElem.add(new CompoundAttribute("style", aV));
            }

            plainElem.addText(text, false);
            fontName = null;
         } else if(charIdx == 1) {
            int aboveLength = (int)this.attrHelper.getUnitedCharAboveLength(attr);
            String belowText;
            // Text is split only when the above length lies strictly between 0 and the text
            // length. Otherwise the whole text goes above and one ideographic space (U+3000) goes
            // below.
            if(aboveLength < text.length() && aboveLength > 0) {
               aboveText = text.substring(0, aboveLength);
               belowText = text.substring(aboveLength);
            } else {
               belowText = "\u3000";
            }

            float unitedFontSize = this.attrHelper.getUnitedCharFontSize(attr);
            int fontSize = (int)unitedFontSize;
            // The lower offset is fontSize / 3 rounded up. For example, 10 gives 4 and 9 gives 3,
            // while the upper offset is the full size.
            StringBuffer buffer = (new StringBuffer()).append("eq \\o(\\s\\up ").append(fontSize).append("(").append(aboveText).append("),\\s\\do ").append(fontSize % 3 == 0?fontSize / 3:fontSize / 3 + 1).append("(").append(belowText).append(")").append(")");
            Element unitedElem = fieldElem.addElement("SPAN");
            DefaultIValue styleVal = new DefaultIValue();
            styleVal.addAttribute("font-size", Float.toString(unitedFontSize) + "pt");
            fontName = this.attrHelper.getUnitedAsiaFontName(attr);
            // The Latin font is used when the first above character is not Asian. This throws on
            // empty text, and the exception is caught below.
            if(!FontNameUtil.isAsianChar(aboveText.charAt(0))) {
               fontName = this.attrHelper.getUnitedLatinFontName(attr);
            }

            styleVal.addAttribute("font-family", fontName);
            this.exportState.registerFont(fontName);
            // The zoom is stored as a factor. For example, 0.8 becomes 80%, and 1.0 (100) is left
            // out of the style.
            int zoom = (int)(this.attrHelper.getUnitedCharZoom(attr) * 100.0F);
            if(zoom != 100) {
               styleVal.addAttribute("mso-font-width", Integer.toString(zoom) + "%");
            }

            styleVal.setQuoteStrategy(2);
            unitedElem.add(new CompoundAttribute("style", styleVal));
            unitedElem.addText(buffer.toString(), false);
         } else {
            fontName = null;
         }

         // The field end is written in its own supportFields comment. For charIdx 1 the plain
         // fallback follows it; for charIdx 0 the fallback was already written before it.
         this.writeFieldEnd(this.addParagraphElement(parent.addIFComment("[if supportFields]"), attr, false));
         if(charIdx == 1) {
            Element plainElem = parent.addIFElement("[if !supportFields]", (short)15);
            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            Element unitedElem = this.addParagraphElement(plainElem, attr, FontNameUtil.isFarEastChar(text.charAt(0), farEastScript)).addElement("SPAN");
            DefaultIValue styleVal = new DefaultIValue();
            styleVal.addAttribute("font-size", Float.toString(this.attrHelper.getUnitedCharFontSize(attr)) + "pt");
            // This reuses fontName from the charIdx == 1 branch above, which is the only branch
            // where this block runs.
            styleVal.addAttribute("font-family", fontName);
            styleVal.setQuoteStrategy(2);
            unitedElem.add(new CompoundAttribute("style", styleVal));
            unitedElem.addText(text, false);
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   /**
    * Splits text into runs at each change between far-east and other characters. For example,
    * "ab中" gives "ab" then "中". Only the last run gets endOnly.
    */
   private void writeTextRuns(Element parent, AttributeSet2 attr, String text, int length, boolean endOnly) {
      boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
      boolean split = false;
      if(length > 1) {
         boolean runFarEast = FontNameUtil.isFarEastChar(text.charAt(0), farEastScript);
         int runStart = 0;

         for(int i = 1; i < length; ++i) {
            boolean nextFarEast = FontNameUtil.isFarEastChar(text.charAt(i), farEastScript);
            if(nextFarEast != runFarEast) {
               this.writeTextRun(parent, attr, text.substring(runStart, i), i - runStart, false, runFarEast);
               runStart = i;
               runFarEast = nextFarEast;
               split = true;
            }
         }

         if(split) {
            this.writeTextRun(parent, attr, text.substring(runStart, length), length - runStart, endOnly, runFarEast);
         }
      }

      if(!split) {
         // With no split, one run covers the whole text. Empty text is treated as not far-east.
         this.writeTextRun(parent, attr, text, length, endOnly, length > 0?FontNameUtil.isFarEastChar(text.charAt(0), farEastScript):false);
      }

   }

   private void writeTextRun(Element parent, AttributeSet2 attr, String text, int length, boolean paraEnd, boolean farEast) {
      Element paraE = this.addParagraphElement(parent, attr, farEast);
      char[] charA = text.toCharArray();
      // Direction is rtl when the characters need bidi handling or the bidi joint attribute equals
      // 1. ltr is written only when markLtr is set.
      if(!Bidi.requiresBidi(charA, 0, length) && (!AttributeTextBuilder.hasAttribute(attr, -145, this.document) || this.attrHelper.getTextBidiJoint(attr) != 1)) {
         if(this.exportState.markLtr) {
            paraE.addAttribute("dir", "ltr");
         }
      } else {
         paraE.addAttribute("dir", "rtl");
      }

      if(length > 0) {
         // inFooter stays set only while each run starts with a space.
         this.inFooter = this.inFooter && text.startsWith(" ");
         this.writeFontTextRun(paraE, attr, text, farEast);
         this.writeRefFieldData(paraE);
      }

      // The office p element is appended after the text to mark the paragraph end.
      if(paraEnd) {
         paraE.addElement(new QName("p", this.namespaces.officeNs));
      }

   }

   private void writeFontTextRun(Element parent, AttributeSet2 attr, String text, boolean charLatinA) {
      boolean replaceSymbol = AttributeTextBuilder.hasAttribute(attr, 109, this.document);

      if(replaceSymbol) {
         String replaceFont = this.attrHelper.getReplaceFontName(attr);
         if(FontNameUtil.isSymbolFont(replaceFont)) {
            int length = text.length();

            for(int i = 0; i < length; ++i) {
               Element symbolElem = parent.addElement("SPAN");
               DefaultIValue styleVal = new DefaultIValue();
               styleVal.setQuoteStrategy(2);
               styleVal.addAttribute("mso-char-type", "symbol");
               styleVal.addAttribute("mso-symbol-font-family", replaceFont);
               symbolElem.add(new CompoundAttribute("style", styleVal));
               char c = text.charAt(i);
               // symbol fonts map their glyphs into the private use range U+F020..U+F0FF
               if(c >= '\uf020' && c <= '\uf0ff') {
                  c = (char)(c - '\uf000');
               }

               symbolElem.addText(String.valueOf(c));
            }

            // Symbol-font text is fully written one span per character, so the normal word path is
            // skipped.
            return;
         }
      }

      boolean symbolLatin = false;
      // The symbol Latin handling applies only to runs that are not far-east.
      if(!charLatinA && FontNameUtil.isSymbolFont(this.attrHelper.getLatinNameForFC(attr))) {
         symbolLatin = true;
      }

      // -1 means no operand, used when the attribute is absent.
      int operand = -1;
      if(AttributeTextBuilder.hasAttribute(attr, -630, this.document)) {
         operand = this.attrHelper.getLBCOperand(attr);
      }

      this.writeWords(parent, text, symbolLatin, operand);
   }

   /**
    * Each stored line starts where the previous one ended. The runEnd argument is always
    * recomputed, so the passed value is ignored.
    */
   private void writeTextLines(Element parent, Paragraph paragraph, long runStart, long runEnd) {
      int lineCount = this.fieldTextParts.size();
      long pos = runStart;

      for(int i = 0; i < lineCount; ++i) {
         String lineText = this.fieldTextParts.elementAt(i);
         if(i > 0) {
            runStart = pos;
         }

         runEnd = runStart + (long)lineText.length();
         this.writeCommentRefs(parent, runStart);
         Element textElem = this.addCommentMarkers(this.addCommentReferences(parent, runStart, runEnd), runStart, paragraph, (String)null);
         this.writeAnnotationAnchors(this.addParagraphElement(parent, paragraph.getAttributes(), false), runEnd);

         try {
            // Leading characters with code 7 are dropped. A line made only of them writes no text.
            for(; lineText.length() > 0 && lineText.charAt(0) == 7; lineText = lineText.substring(1)) {
               ;
            }

            if(lineText.length() > 0) {
               this.writeTextWithBookmarks(textElem, paragraph, runStart, lineText);
            }
         } catch (Exception ex) {
            ShapeUtil.logException(ex);
         }

         // Pending annotation ends are moved to the start list after each line, so they carry into
         // the next line.
         int endCount = this.annotationEnds.size();

         for(int j = 0; j < endCount; ++j) {
            this.annotationStarts.addElement(this.annotationEnds.get(j));
            this.bookmarkIndex.append(this.annotationIds.at(j));
         }

         this.annotationEnds.clear();
         this.annotationIds.clear();
         pos = runStart = runEnd;
      }

      this.updateBookmarkFlag();
   }

   private void writeTextSegment(Element parent, Paragraph paragraph, long segStart, String segText) {
      AttributeSet2 attr = paragraph.getAttributes();
      // A link from findAutoshape takes precedence over the text hyperlink.
      this.currentLink = this.findAutoshape(attr);
      if(this.currentLink == null) {
         this.currentLink = this.attrHelper.getHyperLink(attr);
      }

      if(this.currentLink != null) {
         if(this.hasBookmarks) {
            this.writeBookmarkAnchors(parent, segStart);
         }

         parent = this.addHyperlink(parent);
      }

      if(this.commentsActive && this.exportMode == 0 && CellUtil.intersects(segStart, (long)segText.length() + segStart, this.bookmarkSet)) {
         this.writeFieldText2(parent, paragraph, segStart, segText);
      } else {
         this.writeTextWithBookmarks(parent, paragraph, segStart, segText);
      }

      // When the anchor closes, the link is cleared so it does not leak into the next segment.
      if(this.exportState.insideAnchor) {
         this.exportState.insideAnchor = false;
         this.currentLink = null;
      }

   }

   private void writeNoteReferences(Element parent, Paragraph paragraph, String noteText, long noteOffset, boolean isFootnote) {
      try {
         Paragraph notePara = null;
         int remaining = noteText.length();
         AttributeSet2 attr = paragraph.getAttributes();
         int textType = this.attrHelper.getNoteTextType(attr);
         int chunk = CellUtil.nextNoteLength(this.document, textType, noteOffset, remaining, isFootnote);
         Element aElem = parent;

         // The loop stops when the next chunk is 0 or larger than what remains, so a bad length
         // cannot loop forever.
         for(; remaining > 0 && chunk > 0 && chunk <= remaining; chunk = CellUtil.nextNoteLength(this.document, textType, noteOffset, remaining, isFootnote)) {
            if(this.exportMode == 0) {
               if(isFootnote) {
                  notePara = this.document.getFootNote(noteOffset);
               } else {
                  notePara = this.document.getEndNote(noteOffset);
               }

               if(notePara != null) {
                  DefaultIValue styleVal = new DefaultIValue();
                  // Inside an existing anchor a SPAN is used, because anchors cannot nest. Each
                  // chunk nests one level deeper than the last.
                  if(this.exportState.insideAnchor) {
                     aElem = aElem.addElement("SPAN");
                  } else {
                     aElem = aElem.addElement("a");
                  }

                  String refName;
                  if(isFootnote) {
                     this.footnoteElements.addElement(notePara);
                     // Counters are pre-incremented, so ids start at 1. The "ftnN" id and the
                     // "#_ftnN" href must match writeNoteBody's id for the same N.
                     ++this.footnoteCount;
                     styleVal.addAttribute("mso-footnote-id", "ftn" + this.footnoteCount);
                     aElem.add(new CompoundAttribute("style", styleVal));
                     aElem.addAttribute("href", "#_ftn" + this.footnoteCount);
                     refName = "_ftnref" + this.footnoteCount;
                  } else {
                     this.endnoteElements.addElement(notePara);
                     ++this.endnoteCount;
                     styleVal.addAttribute("mso-endnote-id", "edn" + this.endnoteCount);
                     aElem.add(new CompoundAttribute("style", styleVal));
                     aElem.addAttribute("href", "#_edn" + this.endnoteCount);
                     refName = "_ednref" + this.endnoteCount;
                  }

                  aElem.addAttribute("name", refName);
                  aElem.addAttribute("title", "");
               }
            }

            boolean farEastScript = AttributeTextBuilder.hasAttribute(attr, -58, this.document) ? this.attrHelper.isFarEastScript(attr) : FontNameUtil.isFarEastLocale();
            boolean farEast = FontNameUtil.isFarEastChar(noteText.charAt(0), farEastScript);
            aElem = this.addParagraphElement(aElem, attr, farEast);
            if(textType == 1) {
               // The label depends on whether a note paragraph was found. Outside mode 0 none is
               // looked up, so this always passes false.
               String markLabel = this.nextNoteNumber(isFootnote, notePara != null);
               Element markElem = aElem.addElement("SPAN");
               DefaultIValue markStyle = new DefaultIValue();
               markStyle.addAttribute("mso-special-character", "footnote");
               markElem.add(new CompoundAttribute("style", markStyle));
               aElem = markElem.addIFElement("[if !supportFootnotes]", (short)15);
               aElem.addText("[" + markLabel + "]");
            } else {
               this.writeFontTextRun(aElem, attr, noteText.substring(0, chunk), farEast);
            }

            // The offset advances so the next chunk length is measured from the new position.
            noteOffset += (long)chunk;
            remaining -= chunk;
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeParagraphs(Element parent, ComposeElement compose) {
      Element parentElem;
      // After a field, the current element is reused once instead of opening a new DIV.
      if(this.inField && this.currentElement != null) {
         parentElem = this.currentElement;
         this.inField = false;
      } else {
         parentElem = parent.addElement("DIV");
         this.currentElement = parentElem;
      }

      int startRow = compose.getStartParaRow(this.document);
      int endRow = compose.getEndParaRow(this.document);

      for(int i = startRow; i < endRow; ++i) {
         Object[] nodes = this.attributeModel.getRow(i);
         if(nodes[0] != null) {
            this.currentRange = (TextRangeElement)nodes[0];
            long nodeStart = this.currentRange.getStartOffset(this.document);
            long nodeEnd = 0L;
            // A row ends where the next row starts, and the last row ends at the compose end. Rows
            // whose next row has no first node are skipped.
            if(i < endRow - 1) {
               Object[] nextNodes = this.attributeModel.getRow(i + 1);
               if(nextNodes[0] == null) {
                  continue;
               }

               nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
            } else {
               nodeEnd = compose.getEndOffset(this.document);
            }

            // This is a half-open overlap test between the row and the export range. Rows that
            // only touch it are skipped.
            if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
               this.writeByMode(parentElem, nodes, this.attributeModel.getParaType(i));
               if(this.aborted) {
                  return;
               }
            }
         }
      }

   }

   /**
    * Mode 3 writes a footnote DIV and mode 4 an endnote DIV, with an id matching the reference.
    * Other modes write a plain DIV with no id.
    */
   private void writeNoteBody(Element parent, ComposeElement compose, int noteNum) {
      Element noteElem = parent.addElement("DIV");
      StringBuilder refSb;
      String refName;
      if(this.exportMode == 3) {
         DefaultIValue styleVal = new DefaultIValue();
         styleVal.addAttribute("mso-element", "footnote");
         noteElem.add(new CompoundAttribute("style", styleVal));
         refSb = new StringBuilder();
         refName = "ftn";
         noteElem.addAttribute("id", refSb.append(refName).append(noteNum).toString());
      } else if(this.exportMode == 4) {
         DefaultIValue styleVal = new DefaultIValue();
         styleVal.addAttribute("mso-element", "endnote");
         noteElem.add(new CompoundAttribute("style", styleVal));
         refSb = new StringBuilder();
         refName = "edn";
         noteElem.addAttribute("id", refSb.append(refName).append(noteNum).toString());
      }

      int startRow = compose.getStartParaRow(this.document);
      int endRow = compose.getEndParaRow(this.document);

      for(int i = startRow; i < endRow; ++i) {
         Object[] nodes = this.bodyDoor.getRow(i);
         if(nodes[0] != null) {
            this.currentRange = (TextRangeElement)nodes[0];
            // A final paragraph holding only the single character 12 is not written.
            if(i == endRow - 1 && this.bodyDoor.getParaType(i) == 2 && nodes[1] != null) {
               String lastText = ((Paragraph)nodes[1]).getText();
               if(lastText.length() == 1 && lastText.charAt(0) == 12) {
                  return;
               }
            }

            this.writeRunGroup(noteElem, nodes, this.bodyDoor.getParaType(i));
         }
      }

   }

   private void writeSection(Element parent, ComposeElement compose, long startPos) {
      try {
         Object e;
         if(this.inField && this.currentElement != null) {
            e = this.currentElement;
            this.inField = false;
         } else {
            e = parent.addElement("DIV");
            if(this.exportMode == 0) {
               // The section number increments per section, and setup runs only for the first
               // section.
               ++this.outlineLevel;
               if(this.outlineLevel == 1) {
                  this.writeSectionSetup(compose);
               }

               ((Element)e).addAttribute("class", "Section" + this.outlineLevel);
               this.writeSectionNumber(compose, this.outlineLevel);
               if(this.exportState.sectionStyle.size() > 0) {
                  ((Element)e).add(new CompoundAttribute("style", this.exportState.sectionStyle));
               }
            }

            this.currentElement = (Element)e;
         }

         // Row bounds persist across calls. A later call resumes at lastFieldIndex until both are
         // reset to -1.
         if(this.lastFieldIndex == -1 || this.endRowIndex == -1) {
            this.lastFieldIndex = compose.getStartParaRow(this.document);
            this.endRowIndex = compose.getEndParaRow(this.document);
         }

         for(int i = this.lastFieldIndex; i < this.endRowIndex; ++i) {
            Object[] nodes = this.bodyDoor.getRow(i);
            if(nodes[0] != null) {
               this.currentRange = (TextRangeElement)nodes[0];
               long nodeStart = this.currentRange.getStartOffset(this.document);
               long nodeEnd = 0L;
               // The last row ends at startPos rather than at the compose end.
               if(i == this.endRowIndex - 1) {
                  nodeEnd = startPos;
               } else {
                  Object[] nextNodes = this.bodyDoor.getRow(i + 1);
                  if(nextNodes[0] == null) {
                     continue;
                  }

                  nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
               }

               // The resume point is recorded before the range test, so skipped rows are not
               // revisited.
               this.lastFieldIndex = i;
               if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
                  if(i == this.endRowIndex - 1 && this.bodyDoor.getParaType(i) == 2 && nodes[1] != null) {
                     String lastText = ((Paragraph)nodes[1]).getText();
                     if(lastText.length() == 1 && lastText.charAt(0) == 12) {
                        return;
                     }
                  }

                  this.writeByMode((Element)e, nodes, this.bodyDoor.getParaType(i));
                  if(this.aborted) {
                     return;
                  }
               }
            }
         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeComposeElement(Element parent, Object atom, DoorsRecord door) {
      try {
         if(atom instanceof ComposeElement && door != null) {
            ComposeElement compose = (ComposeElement)atom;
            long startPos = compose.getStartOffset(this.document);
            long endPos = compose.getEndOffset(this.document);
            if(this.rangeStart < endPos && this.rangeEnd > startPos) {
               int startRow = compose.getStartRow();
               int endRow = startRow + compose.getRowCount();

               for(int i = startRow; i < endRow; ++i) {
                  Object[] nodes = door.getRow(i);
                  if(nodes[0] != null) {
                     this.currentRange = (TextRangeElement)nodes[0];
                     long nodeStart = this.currentRange.getStartOffset(this.document);
                     long nodeEnd = 0L;
                     // For the last row, lastBookmarkPosition is the row start plus the lengths of
                     // its leaf nodes up to the first null. It is reset to -1 after the loop.
                     if(i == endRow - 1) {
                        nodeEnd = endPos;
                        this.lastBookmarkPosition = nodeStart;

                        for(int j = 1; j < nodes.length; ++j) {
                           TextLeafElement tempAtom = (TextLeafElement)nodes[j];
                           if(tempAtom == null) {
                              break;
                           }

                           this.lastBookmarkPosition += (long)tempAtom.getLength();
                        }
                     } else {
                        Object[] nextNodes = door.getRow(i + 1);
                        if(nextNodes[0] == null) {
                           continue;
                        }

                        nodeEnd = ((TextRangeElement)nextNodes[0]).getStartOffset(this.document);
                     }

                     if(this.rangeStart < nodeEnd && this.rangeEnd > nodeStart) {
                        this.writeRun(parent, nodes, door.getRowType(i));
                        if(this.aborted) {
                           break;
                        }
                     }
                  }
               }

               this.lastBookmarkPosition = -1L;
            }

            // Bookmarks are written on the parent's parent even when the element lies outside the
            // range.
            if(this.hasBookmarks) {
               this.writeBookmarks(parent.getParent());
            }

         }
      } catch (Exception ex) {
         ShapeUtil.logException(ex);
      }

   }

   private void writeWords(Element parent, String textWord, boolean isLatinFont, int compressionType) {
      // While locked, all text is swallowed. A lone character 7 unlocks without writing anything.
      if(this.anchorLocked) {
         if(textWord.length() == 1 && textWord.charAt(0) == 7) {
            this.anchorLocked = false;
         }

      } else {
         int spaceIndex = textWord.indexOf(32);
         if(spaceIndex >= 0) {
            int length = textWord.length();

            int lastIndex;
            for(lastIndex = 0; spaceIndex >= 0 && lastIndex < length; spaceIndex = textWord.indexOf(32, lastIndex)) {
               this.writeCharacters(parent, textWord.substring(lastIndex, spaceIndex), isLatinFont, compressionType);
               lastIndex = spaceIndex + 1;
               // A trailing space becomes a space run once when inFooter is set, and a plain space
               // otherwise.
               if(lastIndex == length) {
                  if(this.inFooter) {
                     this.writeSpaceRun(parent);
                     this.inFooter = false;
                  } else {
                     parent.addText(" ", false);
                  }
                  break;
               }

               if(textWord.charAt(lastIndex) == 32) {
                  // consecutive spaces are kept as an mso-spacerun span
                  ++lastIndex;

                  while(lastIndex < length && textWord.charAt(lastIndex) == 32) {
                     ++lastIndex;
                  }

                  Element spaceElem = parent.addElement("SPAN");
                  DefaultIValue styleVal = new DefaultIValue();
                  styleVal.setQuoteStrategy(2);
                  styleVal.addAttribute("mso-spacerun", "yes");
                  spaceElem.add(new CompoundAttribute("style", styleVal));
                  // For n consecutive spaces, n-1 are copied and one more is added. For example,
                  // "a   b" puts two spaces plus " " in the span, then continues at "b".
                  spaceElem.addText(textWord.substring(spaceIndex, lastIndex - 1));
                  spaceElem.addText(" ", false);
               } else if(this.inFooter) {
                  this.writeSpaceRun(parent);
                  this.inFooter = false;
               } else {
                  parent.addText(" ", false);
               }
            }

            // Text ending in spaces has already been fully written.
            if(lastIndex >= length) {
               return;
            }

            textWord = textWord.substring(lastIndex, length);
         }

         this.writeCharacters(parent, textWord, isLatinFont, compressionType);
      }
   }
}
