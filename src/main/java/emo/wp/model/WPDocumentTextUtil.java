package emo.wp.model;

import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.*; // FieldElement is emo.simpletext.segment.TextSegment (name clashes with emo.simpletext.model.TextSegment)
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextSegment;
import app.wp.control.ControlUtil;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.phonetic.PinyinUtil;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class WPDocumentTextUtil {
   private static int findParaLevelInRange(Document2 doc, STAttrStyleManager styleManager, long start, long end, boolean decrease) {
      Paragraph paragraph;
      for (long offset = start; offset < end; offset = paragraph.getEndOffset(doc)) {
         paragraph = doc.getParagraph0(offset);
         if (styleManager.getParaLevel(paragraph.getAttributes()) > 0) {
            return -1;
         }
      }

      // look backwards for the nearest paragraph that has an outline level
      Paragraph previous;
      for (; start > 0L; start = previous.getStartOffset(doc) - 1L) {
         previous = doc.getParagraph0(start);
         int paraLevel = styleManager.getParaLevel(previous.getAttributes());
         if (paraLevel > 0) {
            if (decrease) {
               paraLevel--;
               return paraLevel;
            }
            return paraLevel == 9 ? 9 : paraLevel;
         }
      }

      return !decrease ? 1 : 0;
   }

   public static synchronized TextSegment getRenderedChars(Document2 doc, long start, long length, LayoutContext context) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext viewContext;
      if (context == null) {
         viewContext = new LayoutContext();
         styleManager.fillDocAttrForView((AttributeSet2) doc, viewContext);
      } else {
         viewContext = context;
      }

      viewContext.textModel.contentKind = doc.getContentType(); // choice: the context's content kind (docAttr is never set), which the hidden-text and layout readers read
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      int offsetInLeaf = (int) (start - leafStart);
      if (start >= leafStart && offsetInLeaf + length <= leafLength) {
         if (isHiddenText(doc, viewContext, leaf, doc.getParagraph(start))) {
            return null;
         }
         char[] chars = ((LeafElement) leaf).getChars();
         return TextSegment.obtain().init(chars, start, offsetInLeaf, (int) length);
      }

      ArrayList list = new ArrayList();
      long last = start + (length > 0L ? length - 1L : 0L);
      long firstVisible;
      Paragraph skippedLeaf;
      for (firstVisible = start; firstVisible <= last; firstVisible += skippedLeaf.getLength(doc)) {
         skippedLeaf = doc.getLeaf(firstVisible);
         if (!isHiddenText(doc, viewContext, skippedLeaf, doc.getParagraph(firstVisible))) {
            break;
         }
      }

      if (firstVisible > start) {
         offsetInLeaf = 0;
      }

      if (firstVisible > last) {
         return null;
      }

      long leafOffset = doc.getLeafStartOffset(firstVisible);
      long hiddenLength = 0L;
      while (leafOffset <= last) {
         Paragraph current = doc.getLeaf(leafOffset);
         Paragraph paragraph = doc.getParagraph(leafOffset);
         leafOffset += current.getLength(doc);
         if (!isHiddenText(doc, viewContext, current, paragraph)) {
            list.add(((LeafElement) current).getChars());
            continue;
         }
         hiddenLength += leafOffset > last ? current.getLength(doc) - (leafOffset - (start + length)) : current.getLength(doc);
      }

      char[][] chars = new char[list.size()][];
      list.toArray(chars);
      TextSegment segment = TextSegment.obtain().initChunks(chars, start, offsetInLeaf, (int) (length - hiddenLength - (firstVisible - start)));
      list.clear();
      return segment;
   }

   private static String getBulletText(Document2 doc, STAttrStyleManager styleManager, Paragraph paragraph, boolean listTextMode) {
      int showBNIndex = styleManager.getShowBNIndex(paragraph);
      byte bnLevel = styleManager.getBNLevel(paragraph);
      if (TableHelper.hasAuxSheetEntry(doc, showBNIndex, bnLevel) && !styleManager.isHideBulletNumber(paragraph)
            && !BNUtility.isInPG(doc.getContentType())) {
         Object listText = BNUtility.getListText(doc, showBNIndex, bnLevel,
               styleManager.getParaListSequences(paragraph, bnLevel), listTextMode);
         if (listText instanceof String) {
            return listText.toString();
         }
      }

      return null;
   }

   public static String getTextOfRanges(Document2 doc, long[] ranges) {
      StringBuffer buffer = new StringBuffer();

      for (int i = 0; i < ranges.length / 2; ++i) {
         int index = i * 2;
         long start = ranges[index];
         long length = ranges[index + 1] - ranges[index];
         if (ranges.length > 2) {
            buffer.append(getRangeText(doc, start, length));
         } else {
            buffer = getRangeText(doc, start, length);
         }
      }

      return buffer.toString().replace('\u0002', ' ');
   }

   public static String getTextInRange(STWord word, long start, long end) {
      System.out.println("text start = " + start + " : " + end);
      Document2 document = word.getDocument();
      TableModel startTable = TableUtils.getTableContaining(start, document);
      TableModel endTable = TableUtils.getTableContaining(end, document);
      if (start < end && (startTable == null || startTable != endTable)) {
         // move both ends of the range out of tables
         do {
            if (startTable != null) {
               start = startTable.getEndOffset();
               startTable = TableUtils.findTableAtOffset(start, document);
            }

            if (endTable != null) {
               end = endTable.getStartOffset() - 1L;
               endTable = TableUtils.findTableAtOffset(end - 1L, document);
            }

            if (start >= end) {
               return "";
            }
         } while (startTable != null || endTable != null);

         ElementCursor leafPath = document.getLeafPath(start);
         if (leafPath != null && leafPath.getElement() != null) {
            AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
            WPDocument wpDocument = (WPDocument) document;
            int[] revisionFlags = wpDocument.getRevisionEditor().getRevisionRanges(); // choice: the mark formats read as in AttributeStyleManager (entries 0, 2, 4)
            int areaType = ControlUtil.getAreaType(start);
            boolean inArea5 = areaType == 5;
            boolean hideRevisionType1;
            boolean hideRevisionType2;
            boolean skipRevisionType12;
            if (revisionFlags != null) {
               hideRevisionType1 = revisionFlags[0] == 6;
               hideRevisionType2 = revisionFlags[2] == 6;
               skipRevisionType12 = revisionFlags[4] == 6;
            } else {
               hideRevisionType1 = false;
               hideRevisionType2 = false;
               skipRevisionType12 = false;
            }

            int revisionViewMode = styleManager.getRevisionViewMode(wpDocument);
            StringBuffer buffer = new StringBuffer();
            FieldHandler handler = (FieldHandler) document.getHandler(4);
            leafPath.getElement();
            Paragraph paragraph = document.getParagraph(start);
            long paraStart = paragraph.getStartOffset(document);
            long fieldEnd = -1L;
            emo.simpletext.segment.TextSegment currentField = null;

            while (true) {
               Paragraph leaf;
               if (leafPath != null) {
                  leaf = leafPath.getElement();
               } else {
                  leaf = null;
               }

               if (leaf == null || paragraph != leafPath.element) {
                  if ((leaf == null ? null : leafPath.element) == null) {
                     return buffer.toString();
                  }

                  paragraph = leafPath.element;
                  paraStart = paragraph.getStartOffset(document);
                  if (paraStart >= end) {
                     return buffer.toString();
                  }

                  int attribute = ((AttributeStyleManager) document.getAttributeStyleManager())
                        .getAttribute(paragraph.getAttributes(document), -311);
                  if (attribute == 1 || attribute == -48) {
                     start = paragraph.getEndOffset(document);
                     if (start < end) {
                        leafPath = document.getLeafPath(start);
                        continue;
                     }
                     return buffer.toString();
                  }

                  TableModel table = TableUtils.findTableAtOffset(paraStart, document);
                  if (table != null) {
                     start = table.getEndOffset();
                     if (start < end) {
                        leafPath = document.getLeafPath(start);
                        continue;
                     }
                     return buffer.toString();
                  }
               }

               long leafLength = leaf.getLength(document);
               boolean fieldHidden = styleManager.isFieldHidden(leaf);
               boolean revisionHidden = isRevisionVisible(document, styleManager, styleManager.getRevision(leaf),
                     revisionViewMode, hideRevisionType1, hideRevisionType2, skipRevisionType12, inArea5);
               if (currentField == null && fieldEnd == -1L || start >= fieldEnd) {
                  emo.simpletext.segment.TextSegment outsideField = handler.getOutsideField(start);
                  if (outsideField != null) {
                     int fieldType = outsideField.getLowFlags();
                     fieldEnd = outsideField.getEndOffset(document);
                     if (fieldType == 81 || fieldType == 86 || fieldType == 87) {
                        // skip the whole field
                        leafPath = document.getLeafPath(fieldEnd);
                        if (paraStart + paragraph.getLength(document) < fieldEnd) {
                           paragraph = document.getParagraph(fieldEnd);
                           paraStart = paragraph.getStartOffset(document);
                           start = fieldEnd;
                           continue;
                        }
                        start = fieldEnd;
                        fieldEnd = start;
                        continue;
                     }
                  } else {
                     fieldEnd = -1L;
                  }
                  currentField = outsideField;
               }

               char[] chars = ((LeafElement) leaf).getChars();
               if (!revisionHidden && !fieldHidden) {
                  buffer.append(chars);
               }
               start += leafLength;
               leafPath = leafPath.next();
            }
         }
         return "";
      }
      return "";
   }

   public static StringBuffer getTextBuffer(Document2 doc, long start, long length, boolean listTextMode) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext context = new LayoutContext();
      styleManager.fillDocAttrForView((AttributeSet2) doc, context);
      context.textModel.contentKind = doc.getContentType();
      int capacity = (int) length;
      StringBuffer buffer = new StringBuffer(capacity);
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      int offsetInLeaf = (int) (start - leafStart);
      if (start >= leafStart && offsetInLeaf + length <= leafLength) {
         if (!ElementFactory.isHiddenElement(doc, context, leaf, doc.getParagraph(start))) {
            char first = ((TextLeafElement) leaf).getCharsRaw()[0];
            if (first != '\b' && first != '\u0007') {
               char[] chars = ((LeafElement) leaf).getChars();
               buffer.append(TextSegment.obtain().init(chars, start, offsetInLeaf, capacity).toString());
            }
         }
         return buffer;
      }

      long last = start + (length > 0L ? length - 1L : 0L);
      long end = start + length;
      Paragraph paragraph = doc.getParagraph(leafStart);
      String bulletText = getBulletText(doc, styleManager, paragraph, listTextMode);
      int insertAt = 0;
      int appended = 0;
      long offset = leafStart;

      while (offset <= last) {
         Paragraph current = doc.getLeaf(offset);
         Paragraph currentParagraph = doc.getParagraph(offset);
         if (currentParagraph != paragraph) {
            // put the bullet text of the finished paragraph in front of its text
            if (insertAt != -1 && appended != 0 && bulletText != null) {
               buffer.insert(insertAt, bulletText);
            }

            bulletText = getBulletText(doc, styleManager, currentParagraph, listTextMode);
            insertAt = buffer.length();
            paragraph = currentParagraph;
            appended = 0;
         }

         if (ElementFactory.isHiddenElement(doc, context, current, paragraph)) {
            offset += current.getLength(doc);
            continue;
         }

         char first = ((TextLeafElement) current).getCharsRaw()[0];
         if (first != '\b' && first != '\u0007') {
            char[] chars;
            if (offset == leafStart) {
               char[] source = ((LeafElement) current).getChars();
               int count = source.length - offsetInLeaf;
               chars = new char[count];
               System.arraycopy(source, offsetInLeaf, chars, 0, count);
            } else if (current.getLength(doc) + offset > end) {
               int count = (int) (end - offset);
               char[] source = ((LeafElement) current).getChars();
               chars = new char[count];
               System.arraycopy(source, 0, chars, 0, count);
            } else {
               char[] source = ((LeafElement) current).getChars();
               int count = source.length;
               chars = new char[count];
               System.arraycopy(source, 0, chars, 0, count);
            }

            appended += chars.length;

            for (int i = 0; i < chars.length; ++i) {
               if (chars[i] == '\u0002') {
                  chars[i] = ' ';
               }
            }

            buffer.append(chars);
         }

         offset += current.getLength(doc);
      }

      if (insertAt != -1 && appended != 0 && bulletText != null) {
         buffer.insert(insertAt, bulletText);
      }

      return buffer;
   }

   public static void collapseParagraphs(Document2 doc, long offset) {
      if (WpTextUtils.getAreaMask(offset) != 0L) {
         return;
      }

      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      if (styleManager.getEditorType() != 1 && styleManager.getEditorType() != 0
            && styleManager.getEditorType() != 2) {
         return;
      }

      Paragraph paragraph = doc.getParagraph0(offset);
      if (paragraph != null) {
         AttributeSet2 attributes = paragraph.getAttributes();
         int paraLevel = styleManager.getParaLevel(attributes);
         if (styleManager.isParaCollapse(attributes)) {
            long startOffset = paragraph.getStartOffset(doc);
            if (startOffset <= 0L) {
               return;
            }

            paragraph = doc.getParagraph0(startOffset - 1L);
            if (paragraph == null || paraLevel != styleManager.getParaLevel(paragraph)) {
               return;
            }
         }

         SimpleAttributeSet expanded = new SimpleAttributeSet();
         styleManager.setParaCollapse(expanded, false);
         long nextOffset = paragraph.getEndOffset(doc);
         long docLength = doc.getLength(offset);

         // clear the collapse flag on the following collapsed paragraphs of the same level
         while (true) {
            Paragraph following = doc.getParagraph0(nextOffset);
            if (following == null || nextOffset >= docLength) {
               return;
            }

            nextOffset = following.getEndOffset(doc);
            AttributeSet2 followingAttributes = following.getAttributes();
            if (!styleManager.isParaCollapse(followingAttributes)) {
               return;
            }

            if (styleManager.getParaLevel(followingAttributes) == paraLevel) {
               ((WPDocument) doc).applyParagraphAttributesRange(following.getStartOffset(doc), 1L, expanded);
            }
         }
      }
   }

   public static void notifyBreakHandler(Document2 doc, long offset, int markType, AttributeSet2 attributes) {
      STWord eWord = ContentTypeUtil.getManager().getEWord(doc);
      if (eWord != null && eWord.getDocument() == doc && !ContentTypeUtil.isSpecialContentType(doc.getContentType())) {
         ((AWHandler) doc.getHandler(21)).handlerBreak(eWord, offset, String.valueOf(WpTextUtils.getCircleMarkChar(markType)), attributes);
      }
   }

   public static void changeParaLevels(STWord word, long[] ranges, int delta, boolean decrease, boolean absolute) {
      if (delta == -1 && absolute) {
         setParaLevelRanges(word, ranges, false);
         return;
      }

      Document2 document = word.getDocument();
      STAttrStyleManager styleManager = document.getAttributeStyleManager();
      long docLength = document.getLength(0L);
      long changeStart = 0L;
      long changeEnd = 0L;
      int rangeCount = 1;

      for (int index = 2; index < ranges.length; index += 2) {
         long offset = ranges[index];
         if (rangeCount > ranges[0]) {
            break;
         }

         ++rangeCount;
         long rangeLength = ranges[index + 1] - ranges[index];
         long last = offset + (rangeLength > 0L ? rangeLength - 1L : 0L);
         int baseLevel = findParaLevelInRange(document, styleManager, offset, last, decrease);
         if (baseLevel > 0 && absolute) {
            baseLevel = delta;
         }

         boolean collapsedFollows = false;

         while (offset <= last || collapsedFollows) {
            Paragraph paragraph = document.getParagraph(offset);
            boolean inTable = TableUtils.hasTableAt(document, offset);
            RowElement row;
            if (inTable) {
               row = TableUtils.getTableContaining(offset, document).getRow(offset, document);
            } else {
               row = null;
            }

            offset = inTable ? row.getEndOffset() : paragraph.getEndOffset(document);
            AttributeSet2 attributes = paragraph.getAttributes();
            int paraLevel = styleManager.getParaLevel(paragraph.getAttributes());
            int basedStyle = styleManager.getBasedStyle(attributes);
            if (paraLevel > 0 && paraLevel < 9 && !decrease || paraLevel > 1 && decrease || paraLevel == 0 && baseLevel != -1) {
               long setStart = inTable ? row.getStartOffset() : paragraph.getStartOffset(document);
               int newLevel;
               int newStyle;
               if (paraLevel == 0) {
                  if (absolute) {
                     newLevel = delta;
                  } else {
                     newLevel = baseLevel + delta;
                  }

                  if (newLevel > 9) {
                     newLevel = 9;
                  }

                  newStyle = newLevel;
               } else {
                  if (decrease) {
                     newLevel = paraLevel - delta;
                     if (newLevel <= 1) {
                        newLevel = 1;
                     }
                  } else {
                     newLevel = paraLevel + delta;
                     if (newLevel >= 9) {
                        newLevel = 9;
                     }
                  }

                  newStyle = -1;
               }

               SimpleAttributeSet levelAttributes = new SimpleAttributeSet();
               styleManager.setParaLevel(levelAttributes, newLevel);
               if (!decrease && basedStyle >= 1 && basedStyle < 9 || decrease && basedStyle > 1 && basedStyle <= 9) {
                  int style;
                  if (decrease) {
                     style = basedStyle - delta;
                     if (style <= 1) {
                        style = 1;
                     }
                  } else {
                     style = basedStyle + delta;
                     if (style >= 9) {
                        style = 9;
                     }
                  }

                  styleManager.setBasedStyle(levelAttributes, style);
                  styleManager.addStyleValid(style);
                  styleManager.addStyleInUse(style);
               } else if (paraLevel == 0 && newStyle >= 0 || inTable) {
                  styleManager.setBasedStyle(levelAttributes, newStyle);
                  styleManager.addStyleValid(newStyle);
                  styleManager.addStyleInUse(newStyle);
               }

               document.setParagraphAttributes(setStart, inTable ? offset - setStart : 1L, levelAttributes);
               if (changeStart == 0L) {
                  changeStart = setStart;
               }

               changeEnd = offset;
            } else if (!collapsedFollows && (paraLevel == 9 && !decrease || paraLevel == 1 && decrease)) {
               // the level cannot change further: expand the collapsed paragraphs that follow
               long nextOffset = offset;
               while (nextOffset < docLength) {
                  Paragraph following = document.getParagraph(nextOffset);
                  nextOffset = following.getEndOffset(document);
                  long followingStart = following.getStartOffset(document);
                  AttributeSet2 followingAttributes = following.getAttributes();
                  int followingLevel = styleManager.getParaLevel(followingAttributes);
                  if (!styleManager.isParaCollapse(followingAttributes)) {
                     break;
                  }

                  if (followingLevel == 9 && !decrease || followingLevel == 1 && decrease) {
                     SimpleAttributeSet expanded = new SimpleAttributeSet();
                     styleManager.setParaCollapse(expanded, false);
                     document.setParagraphAttributes(followingStart, 1L, expanded);
                     if (changeStart == 0L) {
                        changeStart = followingStart;
                     }

                     changeEnd = nextOffset;
                  }
               }
            }

            if (offset > last && offset < docLength) {
               Paragraph next = document.getParagraph(offset);
               collapsedFollows = styleManager.isParaCollapse(next) && styleManager.getParaLevel(next) > 0;
            } else {
               collapsedFollows = false;
            }
         }
      }

      if (changeEnd > 0L) {
         WPDocument wpDocument = (WPDocument) document;
         wpDocument.fireChangedUpdate(wpDocument.createSpecialEvent(document, changeStart, changeEnd - changeStart, 16, 0));
      }
   }

   public static void setParaLevelRanges(STWord word, long[] ranges, boolean toFirstLevel) {
      Document2 document = word.getDocument();
      STAttrStyleManager styleManager = document.getAttributeStyleManager();
      long docLength = document.getLength(0L);
      SimpleAttributeSet levelAttributes = new SimpleAttributeSet();
      styleManager.setParaLevel(levelAttributes, toFirstLevel ? 1 : 0);
      if (toFirstLevel) {
         styleManager.setParaCollapse(levelAttributes, false);
      }

      long changeStart = 0L;
      long changeEnd = 0L;
      int rangeCount = 1;

      for (int index = 2; index < ranges.length; index += 2) {
         long offset = ranges[index];
         if (rangeCount > ranges[0]) {
            break;
         }

         ++rangeCount;
         int endIndex = index + 1;
         long rangeLength = ranges[endIndex] - ranges[index];
         long last = offset + (rangeLength > 0L ? rangeLength - 1L : 0L);
         boolean collapsedFollows = false;

         while (offset <= last || collapsedFollows && !toFirstLevel) {
            Paragraph paragraph = document.getParagraph(offset);
            offset = paragraph.getEndOffset(document);
            if (ranges[endIndex] < offset - 1L && ranges[index] != ranges[endIndex] && toFirstLevel
                  && word.getMediator().getSelectedObjects() == null) {
               document.setLeafStyle(ranges[index], ranges[endIndex] - ranges[index], 1);
               if (changeStart == 0L) {
                  changeStart = paragraph.getStartOffset(document);
               }

               changeEnd = ranges[endIndex];
            } else if (styleManager.getBasedStyle(paragraph.getAttributes()) != 1 && toFirstLevel
                  || styleManager.getParaLevel(paragraph.getAttributes()) != 0 && !toFirstLevel) {
               long startOffset = paragraph.getStartOffset(document);
               styleManager.setBasedStyle(levelAttributes, toFirstLevel ? 1 : 0);
               document.setParagraphAttributes(startOffset, 1L, levelAttributes);
               if (changeStart == 0L) {
                  changeStart = startOffset;
               }

               changeEnd = paragraph.getEndOffset(document);
            }

            if (offset > last && offset < docLength) {
               collapsedFollows = styleManager.isParaCollapse(document.getParagraph(offset).getAttributes());
               continue;
            }

            collapsedFollows = false;
         }
      }

      if (changeEnd > 0L) {
         WPDocument wpDocument = (WPDocument) document;
         wpDocument.fireChangedUpdate(wpDocument.createSpecialEvent(document, changeStart, changeEnd - changeStart, 16, 0));
      }
   }

   public static boolean hasCollapsedParas(Document2 doc, long start, long end) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      Paragraph paragraph = doc.getParagraph0(start);
      if (paragraph != null) {
         long limit = Math.min(doc.getAreaEndOffset(start), end);
         for (; paragraph != null && start < limit; start = paragraph.getEndOffset(doc), paragraph = doc.getParagraph0(start)) {
            if (styleManager.isParaCollapse(paragraph)) {
               return true;
            }
         }
      }

      return false;
   }

   private static boolean isHiddenForView(Document2 doc, LayoutContext context, Paragraph leaf, Paragraph paragraph) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      return styleManager.isHiddenForView_noRevision(leaf, paragraph, context, true)
            || styleManager.isFieldHidden(leaf) || styleManager.isHidden(leaf);
   }

   // Returns true when the revision marks of a leaf hide it in the current view.
   private static boolean isRevisionVisible(Document2 doc, AttributeStyleManager styleManager, int[] revisions, int viewMode,
         boolean hideRevisionType1, boolean hideRevisionType2, boolean skipRevisionType12, boolean inArea5) {
      if (revisions != null && revisions.length != 0) {
         for (int index = revisions.length - 3; index >= 0; index -= 4) {
            int revisionType = revisions[index];
            if ((hideRevisionType1 || viewMode == 3 || viewMode == 2 && !inArea5) && revisionType == 1) {
               return true;
            }

            if ((hideRevisionType2 || viewMode == 1 || viewMode == 0 && !inArea5) && revisionType == 2) {
               return true;
            }

            if (!skipRevisionType12 || revisionType != 12) {
               return false;
            }
         }
      }

      return false;
   }

   public static synchronized TextSegment getVisibleRenderedChars(Document2 doc, long start, long length, LayoutContext context) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext viewContext;
      if (context == null) {
         viewContext = new LayoutContext();
         styleManager.fillDocAttrForView((AttributeSet2) doc, viewContext);
      } else {
         viewContext = context;
      }

      viewContext.textModel.contentKind = doc.getContentType(); // choice: as line 70
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      int offsetInLeaf = (int) (start - leafStart);
      if (start >= leafStart && offsetInLeaf + length <= leafLength) {
         if (isHiddenForView(doc, viewContext, leaf, doc.getParagraph(start))) {
            return null;
         }
         char[] chars = ((LeafElement) leaf).getChars();
         return TextSegment.obtain().init(chars, start, offsetInLeaf, (int) length);
      }

      ArrayList list = new ArrayList();
      long last = start + (length > 0L ? length - 1L : 0L);
      long firstVisible;
      Paragraph skippedLeaf;
      for (firstVisible = start; firstVisible <= last; firstVisible += skippedLeaf.getLength(doc)) {
         skippedLeaf = doc.getLeaf(firstVisible);
         if (!isHiddenForView(doc, viewContext, skippedLeaf, doc.getParagraph(firstVisible))) {
            break;
         }
      }

      if (firstVisible > start) {
         offsetInLeaf = 0;
      }

      if (firstVisible > last) {
         return null;
      }

      long leafOffset = doc.getLeafStartOffset(firstVisible);
      long hiddenLength = 0L;
      while (leafOffset <= last) {
         Paragraph current = doc.getLeaf(leafOffset);
         Paragraph paragraph = doc.getParagraph(leafOffset);
         leafOffset += current.getLength(doc);
         if (!isHiddenForView(doc, viewContext, current, paragraph)) {
            list.add(((LeafElement) current).getChars());
            continue;
         }
         hiddenLength += leafOffset > last ? current.getLength(doc) - (leafOffset - (start + length)) : current.getLength(doc);
      }

      char[][] chars = new char[list.size()][];
      list.toArray(chars);
      TextSegment segment = TextSegment.obtain().initChunks(chars, start, offsetInLeaf, (int) (length - hiddenLength - (firstVisible - start)));
      list.clear();
      return segment;
   }

   public static synchronized String getVisibleText(Document2 doc, long start, long length) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext context = new LayoutContext();
      styleManager.fillDocAttrForView((AttributeSet2) doc, context);
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      if (start >= leafStart && start + length <= leafLength) {
         if (styleManager.isHiddenForView2(leaf, doc.getParagraph(start), context, true)) {
            return "";
         }
         return leaf.getText();
      }

      StringBuffer buffer = new StringBuffer((int) length);
      long last = start + (length > 0L ? length - 1L : 0L);
      while (start <= last) {
         Paragraph paragraph = doc.getParagraph(start);
         start = paragraph.getEndOffset(doc);
         long paraLast = start - 1L;
         ElementCursor leafPath = doc.getLeafPath(paragraph.getStartOffset(doc));
         leaves:
         while (true) {
            ElementCursor head = leafPath;
            while (leafPath != null && leafPath.getStartOffset2() <= paraLast) {
               Paragraph element = leafPath.getElement();
               if (!styleManager.isHiddenForView2(element, paragraph, context, true)) {
                  buffer.append(((LeafElement) element).getChars());
               }
               leafPath = leafPath.next();
               if (leafPath != null) {
                  continue leaves;
               }
            }
            ElementCursor.recycle(head);
            break;
         }
      }

      return buffer.toString();
   }

   private static boolean isHiddenText(Document2 doc, LayoutContext context, Paragraph leaf, Paragraph paragraph) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      return styleManager.isHidden(leaf, paragraph) || styleManager.isFieldHidden(leaf);
   }

   public static synchronized TextSegment getRenderedCharsDefault(Document2 doc, long start, long length) {
      return getRenderedChars(doc, start, length, null);
   }

   public static synchronized TextSegment getRenderedCharsWithAux(Document2 doc, long start, long length) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext context = new LayoutContext();
      styleManager.fillDocAttrForView((AttributeSet2) doc, context);
      STWord eWord = ContentTypeUtil.getManager().getEWord(doc);
      context.textModel.contentKind = doc.getContentType();
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      int offsetInLeaf = (int) (start - leafStart);
      DoorsRecord auxSheet = doc.getAuxSheet();
      ArrayList list = new ArrayList();
      int listTextLength = 0;
      if (start >= leafStart && offsetInLeaf + length <= leafLength) {
         if (ElementFactory.isHiddenElement(doc, context, leaf, doc.getParagraph(start))) {
            return null;
         }

         Paragraph paragraph = doc.getParagraph(start);
         if (start <= paragraph.getStartOffset(doc) && length >= 1L) {
            String listText = BNUtility.getListTextForCount(eWord, paragraph, context);
            if (listText != null && listText.length() > 0) {
               list.add(listText.toCharArray());
               listTextLength = listText.length();
            }
         }

         list.add(((LeafElement) leaf).getCharsRange(offsetInLeaf, (int) length));
         int pinyinIndex = PackedTable.lookup(leaf.getOtherAttr(), 32733);
         if (pinyinIndex >= 0) {
            char[] pinyin = PinyinUtil.changePyToNormal(((TextRun) auxSheet.getEntry(33, pinyinIndex)).getTextString());
            list.add(pinyin);
            listTextLength += pinyin.length;
         }

         char[][] chars = new char[list.size()][];
         list.toArray(chars);
         return TextSegment.obtain().initChunks(chars, start, 0, (int) (listTextLength + length));
      }

      long last = start + (length > 0L ? length - 1L : 0L);
      Paragraph skippedLeaf;
      long firstVisible;
      for (firstVisible = start; firstVisible <= last; firstVisible += skippedLeaf.getLength(doc)) {
         skippedLeaf = doc.getLeaf(firstVisible);
         if (!ElementFactory.isHiddenElement(doc, context, skippedLeaf, doc.getParagraph(firstVisible))) {
            break;
         }
      }

      if (firstVisible > start) {
         offsetInLeaf = 0;
      }

      if (firstVisible > last) {
         return null;
      }

      long leafOffset = doc.getLeafStartOffset(firstVisible);
      int pinyinLength = 0;
      long hiddenLength = 0L;
      long nextOffset;
      for (; leafOffset <= last; leafOffset = nextOffset) {
         Paragraph current = doc.getLeaf(leafOffset);
         Paragraph paragraph = doc.getParagraph(leafOffset);
         nextOffset = leafOffset + current.getLength(doc);
         if (!ElementFactory.isHiddenElement(doc, context, current, paragraph)) {
            list.add(((LeafElement) current).getChars());
            long paraStart = paragraph.getStartOffset(doc);
            // the leaf opens its paragraph: count the list text too
            if (leafOffset <= paraStart && nextOffset > paraStart && leafOffset >= start) {
               String listText = BNUtility.getListTextForCount(eWord, paragraph, context);
               if (listText != null && listText.length() > 0) {
                  list.add(listText.toCharArray());
                  listTextLength += listText.length();
               }
            }

            int pinyinIndex = PackedTable.lookup(current.getOtherAttr(), 32733);
            if (pinyinIndex >= 0) {
               char[] pinyin = PinyinUtil.changePyToNormal(((TextRun) auxSheet.getEntry(33, pinyinIndex)).getTextString());
               list.add(pinyin);
               pinyinLength += pinyin.length;
            }
         } else {
            hiddenLength += nextOffset > last ? current.getLength(doc) - (nextOffset - (start + length)) : current.getLength(doc);
         }
      }

      char[][] chars = new char[list.size()][];
      list.toArray(chars);
      TextSegment segment = TextSegment.obtain().initChunks(chars, start, offsetInLeaf,
            pinyinLength + ((int) (length - hiddenLength - (firstVisible - start)) + listTextLength));
      list.clear();
      return segment;
   }

   public static String getPlainTextWithBreaks(Document2 doc, long start, long length) {
      StringBuffer buffer = getTextBuffer(doc, start, length, true);

      for (int i = 0; i < buffer.length(); ++i) {
         char c = buffer.charAt(i);
         if (c == '\r') {
            buffer.setCharAt(i, '\n');
         } else if (c == '\u000f') {
            buffer.setCharAt(i, '\f');
         } else if (c == '\u0007') {
            buffer.setCharAt(i, '\u0005');
         }
      }

      return Pattern.compile(String.valueOf('\n')).matcher(buffer).replaceAll(new String(new char[]{'\r', '\n'}));
   }

   public static boolean isRangeEditable(Document2 doc, long start, long length) {
      long typeBits = WpTextUtils.getAreaMask(start);
      long end = start + length;
      if (typeBits != WpTextUtils.getAreaMask(end)) {
         return false;
      }

      if (typeBits == 0L) {
         return true;
      }

      if (typeBits != 1152921504606846976L && typeBits != 2305843009213693952L) {
         if (typeBits == 5764607523034234880L) {
            Paragraph first = WpTextUtils.getParagraphAt(doc, start);
            if (first != null && first.getStartOffset(doc) <= start) {
               Paragraph last = WpTextUtils.getParagraphAt(doc, end);
               if (last != null && last.getEndOffset(doc) >= end && first == last) {
                  return true;
               }
            }
            return false;
         }

         if (!WpTextUtils.isNoteSectionFlagged(doc, start, length) || !WpTextUtils.isNoteFootRangeFlagged(doc, start, length)) {
            return false;
         }
      } else if (WpTextUtils.getParagraphAt(doc, start) != WpTextUtils.getParagraphAt(doc, end)) {
         return false;
      }

      return true;
   }

   private static StringBuffer getRangeText(Document2 doc, long start, long length) {
      STAttrStyleManager styleManager = doc.getAttributeStyleManager();
      LayoutContext context = new LayoutContext();
      styleManager.fillDocAttrForView((AttributeSet2) doc, context);
      context.textModel.contentKind = doc.getContentType();
      int capacity = (int) length;
      StringBuffer buffer = new StringBuffer(capacity);
      Paragraph leaf = doc.getLeaf(start);
      long leafStart = doc.getLeafStartOffset(start);
      long leafLength = leaf.getLength(doc);
      int offsetInLeaf = (int) (start - leafStart);
      if (start >= leafStart && offsetInLeaf + length <= leafLength) {
         if (!ElementFactory.isHiddenElement(doc, context, leaf, doc.getParagraph(start))) {
            char first = ((TextLeafElement) leaf).getCharsRaw()[0];
            if (first != '\b' && first != '\u0007') {
               char[] chars = ((LeafElement) leaf).getChars();
               buffer.append(TextSegment.obtain().init(chars, start, offsetInLeaf, capacity).toString());
            }
         }
         return buffer;
      }

      long last = start + (length > 0L ? length - 1L : 0L);
      boolean endsPastParagraph = doc.getParagraph(start) == doc.getParagraph(last)
            && doc.getParagraph(start).getEndOffset(doc) < start + length;
      long end = start + length;
      Paragraph paragraph = doc.getParagraph(leafStart);
      String bulletText = !endsPastParagraph && paragraph.getStartOffset(doc) >= start
            ? getBulletText(doc, styleManager, paragraph, false) : null;
      int insertAt = 0;
      long offset = leafStart;
      int appended = 0;

      while (offset <= last) {
         Paragraph current = doc.getLeaf(offset);
         Paragraph currentParagraph = doc.getParagraph(offset);
         if (currentParagraph != paragraph) {
            // put the bullet text of the finished paragraph in front of its text
            if (insertAt != -1 && appended != 0 && bulletText != null) {
               buffer.insert(insertAt, bulletText);
            }

            bulletText = getBulletText(doc, styleManager, currentParagraph, false);
            insertAt = buffer.length();
            paragraph = currentParagraph;
            appended = 0;
         }

         if (ElementFactory.isHiddenElement(doc, context, current, paragraph)) {
            offset += current.getLength(doc);
            continue;
         }

         char first = ((TextLeafElement) current).getCharsRaw()[0];
         if (first != '\b' && first != '\u0007') {
            char[] chars;
            if (offset == leafStart) {
               char[] source = ((LeafElement) current).getChars();
               int count = source.length - offsetInLeaf;
               chars = new char[count];
               System.arraycopy(source, offsetInLeaf, chars, 0, count);
            } else if (offset + current.getLength(doc) > end) {
               int count = (int) (end - offset);
               char[] source = ((LeafElement) current).getChars();
               chars = new char[count];
               System.arraycopy(source, 0, chars, 0, count);
            } else {
               chars = ((LeafElement) current).getChars();
            }

            appended += chars.length;
            buffer.append(chars);
         }

         offset += current.getLength(doc);
      }

      if (insertAt != -1 && appended != 0 && bulletText != null) {
         buffer.insert(insertAt, bulletText);
      }

      return buffer;
   }
}
