package emo.wp.count;

import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.view.node.CellView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.simpletext.edit.TextRun;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import app.wp.control.AttrApplier;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.phonetic.PinyinUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.LineView;
import emo.wp.layout.PageView;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WPDocumentTextUtil;
import emo.wp.model.WpTextUtils;

import java.text.CharacterIterator;
import java.util.List;
import java.util.Vector;

// Offsets 0x3000000000000000L and 0x4000000000000000L address the footnote and endnote areas.
public class WordCounter {

    private static int asianCharCount;

    private static int wordCount;

    public static int countCharacters(Document2 document2, long start, long length, boolean flag) {
        CharacterIterator iterator = WPDocumentTextUtil.getRenderedCharsWithAux(document2, start, length);
        int count = 0;
        if (iterator == null) {
            return 0;
        }
        for (char ch = iterator.first(); ch != '\uffff'; ch = iterator.next()) {
            if (flag ? ch > '\u000f' || ch == '\u0002' || ch == '\u0002' || ch == '\t' || ch == '\0'
                    || ch == '\u000b'
                    : ch > '\u000f' && ch != '\u3000' && ch != '\u00a0' ? !Character.isWhitespace(ch)
                    : ch == '\u0002' || ch == '\u0002' || ch == '\0') {
                count++;
            }
        }
        return count;
    }

    private static int countNoteRange(Document2 document2, STWord word, long j, long j2, boolean z, long[] jArr, int i) {
        int i2;
        Paragraph[] endNotes = document2.getEndNotes(j, j2);
        int i3 = 0;
        if (endNotes.length != 0) {
            i2 = 0;
            for (int index = 0; index < endNotes.length; index++) {
                if (endNotes[index] instanceof ComposeElement) {
                    i2 += countNoteElement(document2, word, (ComposeElement) endNotes[index], z, jArr, i);
                }
            }
        } else {
            i2 = 0;
        }
        Paragraph[] footNotes = document2.getFootNotes(j, j2);
        if (footNotes.length == 0) {
            return i2;
        }
        while (i3 < footNotes.length) {
            if (footNotes[i3] instanceof ComposeElement) {
                i2 += countNoteElement(document2, word, (ComposeElement) footNotes[i3], z, jArr, i);
            }
            i3++;
        }
        return i2;
    }

    private static int countNoteElement(Document2 document2, STWord word, ComposeElement ce, boolean z, long[] jArr, int i) {
        long startOffset;
        long endOffset;
        if (i == 2) {
            startOffset = ce.getStartOffset(document2);
            endOffset = ce.getEndOffset(document2);
            asianCharCount += countAsianInRange(word, startOffset, endOffset);
            wordCount += countWordsInRange(word, startOffset, endOffset);
        } else if (i == 5) {
            return countCharsInRange(word, ce.getStartOffset(document2), ce.getLength(document2), z);
        } else {
            if (i == 3) {
                jArr[2] = ce.getStartOffset(document2);
                jArr[3] = ce.getEndOffset(document2);
                return countSelectionAsian(word, jArr, 1);
            } else if (i == 4) {
                jArr[2] = ce.getStartOffset(document2);
                jArr[3] = ce.getEndOffset(document2);
                return countSelectionWords(word, jArr, 1);
            } else if (i == 0) {
                jArr[2] = ce.getStartOffset(document2);
                jArr[3] = ce.getEndOffset(document2);
                return countSelectionParagraphs(word, jArr, 1);
            } else if (i == 1) {
                jArr[2] = ce.getStartOffset(document2);
                jArr[3] = ce.getEndOffset(document2);
                return countSelection(word, jArr, 1);
            }
        }
        return 0;
    }

    public static int countDocumentCharacters(Document2 document, boolean flag, boolean countNotes) {
        int len;
        int footNoteCount = document.getFootNoteCount();
        int endNoteCount = document.getEndNoteCount();
        STWord editWord = ContentTypeUtil.getManager().getEWord(document);
        int result = countCharsInRange(editWord, 0L, document.getLength(0L), flag);
        if (countNotes) {
            if (footNoteCount > 0 && endNoteCount > 0) {
                len = countCharsInRange(editWord, 0x3000000000000000L, document.getLength(0x3000000000000000L), flag)
                        + countCharsInRange(editWord, 0x4000000000000000L, document.getLength(0x4000000000000000L), flag);
                result += len;
            } else if (footNoteCount > 0 && endNoteCount == 0) {
                result += countCharsInRange(editWord, 0x3000000000000000L, document.getLength(0x3000000000000000L), flag);
            } else if (footNoteCount == 0 && endNoteCount > 0) {
                result += countCharsInRange(editWord, 0x4000000000000000L, document.getLength(0x4000000000000000L), flag);
            }
            TextObject textObject = WPShapeUtil.getListFirstTextObject(document, false, 0L);
            if (textObject != null) {
                long start = textObject.getRange().getStartOffset(document);
                long areaEndOffset = document.getAreaEndOffset(start);
                EditableObject solidObject = TableHelper.findObjectByIndex(document, areaEndOffset);
                while (true) {
                    result += countCharsInRange(editWord, start, areaEndOffset - start, flag);
                    solidObject = WPShapeUtil.getListSolidObjectByOffset(document, solidObject, false);
                    if (solidObject == null) {
                        return result;
                    }
                    ComposeElement composeElement = ((TextObject) solidObject.getEditor()).getRange();
                    Paragraph startPara = (Paragraph) composeElement.getSheet().getRaw(composeElement.getStartParaRow(document), 0);
                    Paragraph endPara = (Paragraph) composeElement.getSheet().getRaw(composeElement.getEndParaRow(document) - 1, 0);
                    if (startPara != null && endPara != null) {
                        start = composeElement.getStartOffset(document);
                        areaEndOffset = composeElement.getEndOffset(document);
                    }
                }
            }
        }
        return result;
    }

    public static int countWholeDocument(STWord editWord) {
        asianCharCount = countDocumentAsian(editWord);
        wordCount = countDocumentWords(editWord);
        return asianCharCount + wordCount;
    }

    public static int countRangeViews(STWord editWord, long startIndex, long endIndex) {
        Document2 doc = editWord.getDocument();
        LayoutView view = ViewUtil.findView(editWord, startIndex, false);
        LineView end = ViewUtil.findView(editWord, endIndex, true);
        int skipped = 0;
        for (long offset = startIndex; view == null && offset <= endIndex; offset += 1L, view = ViewUtil.findView(editWord, offset, false)) {
            skipped++;
        }
        int count = 0;
        int gaps = 0;
        while (view != null) {
            if (!isInTextFrame(view)) {
                count++;
            }
            if (view == end) {
                break;
            }
            if (startIndex + 1L == endIndex) {
                count--;
                return count + skipped + gaps;
            }
            long endOffset = view.getEndOffset(doc);
            // skip offsets that have no view of their own
            while (true) {
                view = ViewUtil.findView(editWord, endOffset, false);
                if (view != null || endOffset > endIndex) {
                    break;
                }
                gaps++;
                endOffset += 1L;
            }
        }
        return count;
    }

    public static int countLinesInRange(STWord editWord, long areaId, long startIndex, long endIndex) {
        LayoutView view = editWord.getUI().getLayout().getChildView();
        int count = 0;
        if (view != null && view instanceof RootView) {
            RootView rootView = (RootView) view;
            Document2 doc = editWord.getDocument();
            int paragraphIndex = doc.getParagraphIndex0(startIndex);
            int endParagraphIndex = doc.getParagraphIndex0(endIndex);
            if (paragraphIndex == endParagraphIndex) {
                return countRangeViews(editWord, startIndex, endIndex);
            }
            LayoutView paraView = rootView.getViewAt(paragraphIndex, areaId);
            while (paraView != null && paragraphIndex < endParagraphIndex) {
                // hidden or empty trailing paragraphs carry no lines
                if (paraView.isHidden() || paraView.getNextView() == null && areaId == 0L
                        && paraView.getEndOffset(doc) - paraView.getStartOffset(doc) < 1L) {
                    paragraphIndex++;
                    paraView = (ParaView) rootView.getViewAt(paragraphIndex, areaId);
                    continue;
                }
                do {
                    count += ((ParaView) paraView).getLineCountbyHandlerFT();
                    paraView = paraView.getNextFrag();
                } while (paraView != null);
                paragraphIndex++;
                paraView = rootView.getViewAt(paragraphIndex, areaId);
            }
            return count;
        }
        return count;
    }

    public static int countCharsAndPinyin(STWord editWord, long startIndex, long endIndex, boolean enableExtraBlank) {
        Document2 doc = editWord.getDocument();
        ElementCursor leaf2 = doc.getLeafPath(startIndex);
        ElementCursor cursor = doc.getParagraphPath(startIndex);
        LayoutContext context = new LayoutContext();
        context.textModel.contentKind = doc.getContentType();
        ElementCursor paragraphPath = cursor;
        int result = 0;
        while (cursor != null && cursor.getEndOffset() <= endIndex) {
            String text = BNUtility.getListTextForCount(editWord, cursor.getElement(), context);
            if (text != null) {
                result += countCharsFlagged(text.toCharArray(), enableExtraBlank, false);
            }
            cursor = cursor.next();
            if (cursor != null) {
                paragraphPath = cursor;
            }
        }
        DoorsRecord auxSheet = doc.getAuxSheet();
        ElementCursor lastLeaf = leaf2;
        while (leaf2 != null && leaf2.getEndOffset() <= endIndex) {
            Paragraph element = leaf2.getElement();
            if (isParagraphHidden(doc, context, element, doc.getParagraph(leaf2.getStartOffset2()))) {
                leaf2 = leaf2.next();
                if (leaf2 != null) {
                    lastLeaf = leaf2;
                }
                continue;
            }
            char[] charsRaw = ((TextLeafElement) element).getCharsRaw();
            for (int i = 0; charsRaw != null && i < charsRaw.length; i++) {
                char ch = charsRaw[i];
                if (enableExtraBlank) {
                    if (ch <= '\u000f' && ch != '\u0002' && ch != '\u0002' && ch != '\t' && ch != '\0'
                            && ch != '\u000b') {
                        if (ch == '\f') {
                            result--;
                        }
                        continue;
                    }
                } else if (ch > '\u000f' && ch != '\u3000' && ch != '\u00a0' ? Character.isWhitespace(ch)
                        : ch != '\u0002' && ch != '\u0002' && ch != '\0') {
                    continue;
                }
                result++;
            }
            int index = PackedTable.lookup(element.getOtherAttr(), 32733);
            if (index >= 0) {
                TextRun run = (TextRun) auxSheet.getEntry(33, index);
                if (run != null) {
                    result += PinyinUtil.changePyToNormal(run.getTextString()).length;
                }
            }
            leaf2 = leaf2.next();
            if (leaf2 != null) {
                lastLeaf = leaf2;
            }
        }
        ElementCursor.recycle(lastLeaf);
        ElementCursor.recycle(paragraphPath);
        return result;
    }

    private static int countParagraphsInArea(STWord editWord, long areaOffset, boolean zero) {
        Document2 doc = editWord.getDocument();
        LayoutContext context = new LayoutContext();
        context.textModel.contentKind = doc.getContentType();
        boolean docCharCountHeaderFooter = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
        ElementCursor cursor = doc.getParagraphPath(areaOffset);
        ElementCursor paragraphPath = cursor;
        int result = 0;
        while (cursor != null) {
            Paragraph element = cursor.getElement();
            if (element instanceof TextRangeElement) {
                TextRangeElement rangeElement = (TextRangeElement) element;
                long startOffset = rangeElement.getStartOffset(doc);
                // paragraphs without a frame and empty paragraphs are not counted
                if (ViewUtil.getViewAt(editWord, rangeElement.getStartPos(), false) != null // choice: the paragraph's laid-out view (null when it has none) read as its frame
                        && startOffset + 1L != rangeElement.getEndOffset(doc)
                        && !isBlankParagraph(editWord, doc, rangeElement,
                                doc.getLeafPath(rangeElement.getStartOffset(doc)), context)) {
                    result++;
                }
            }
            cursor = cursor.next();
            if (cursor != null) {
                paragraphPath = cursor;
            }
        }
        ElementCursor.recycle(paragraphPath);
        if (docCharCountHeaderFooter && areaOffset == 0L) {
            result = result + countParagraphsInArea(editWord, 0x3000000000000000L, false)
                    + countParagraphsInArea(editWord, 0x4000000000000000L, false);
            TextObject textObject = zero ? WPShapeUtil.getListFirstTextObject(doc, false, 0L) : null;
            if (textObject != null) {
                long start = textObject.getRange().getStartOffset(doc);
                EditableObject solidObject = TableHelper.findObjectByIndex(doc, start);
                while (true) {
                    result += countParagraphsInArea(editWord, start, false);
                    solidObject = WPShapeUtil.getListSolidObjectByOffset(doc, solidObject, false);
                    if (solidObject == null) {
                        return result;
                    }
                    ComposeElement composeElement2 = ((TextObject) solidObject.getEditor()).getRange();
                    Paragraph startPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getStartParaRow(doc), 0);
                    Paragraph endPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getEndParaRow(doc) - 1, 0);
                    if (startPara != null && endPara != null) {
                        start = composeElement2.getStartOffset(doc);
                    }
                }
            }
        }
        return result;
    }

    private static int countMainTextChars(STWord editWord, boolean enableExtraBlank) {
        int result = ViewUtil.getLineCount3(editWord, 0L);
        Document2 doc = editWord.getDocument();
        if (doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc)) {
            result = result + ViewUtil.getLineCount3(editWord, 0x4000000000000000L)
                    + ViewUtil.getLineCount3(editWord, 0x3000000000000000L);
            TextObject textObject = enableExtraBlank ? WPShapeUtil.getListFirstTextObject(doc, false, 0L) : null;
            if (textObject != null) {
                long start = textObject.getRange().getStartOffset(doc);
                long areaEndOffset = doc.getAreaEndOffset(start);
                EditableObject editableObject = TableHelper.findObjectByIndex(doc, areaEndOffset);
                while (true) {
                    result += countRange(editWord, start, areaEndOffset);
                    editableObject = WPShapeUtil.getListSolidObjectByOffset(doc, editableObject, false);
                    if (editableObject == null) {
                        return result;
                    }
                    ComposeElement composeElement2 = ((TextObject) editableObject.getEditor()).getRange();
                    Paragraph startPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getStartParaRow(doc), 0);
                    Paragraph endPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getEndParaRow(doc) - 1, 0);
                    if (startPara != null && endPara != null) {
                        start = composeElement2.getStartOffset(doc);
                        areaEndOffset = composeElement2.getEndOffset(doc);
                    }
                }
            }
        }
        return result;
    }

    public static int countSelection(STWord editWord, long[] arr, int listOffset) {
        if (listOffset == 0) {
            return countMainTextChars(editWord, true);
        } else if (listOffset == 1) {
            Document2 doc = editWord.getDocument();
            if (arr[0] == 1L && arr[2] == 0L && doc.getLength(0L) == arr[3]) {
                return countMainTextChars(editWord, false);
            }
            long[] listSelectionRangeList = new long[4];
            listSelectionRangeList[0] = 1L;
            boolean docCharCountHeaderFooter = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
            int result = 0;
            int noteResult = 0;
            for (int i = 1; i <= arr[0]; i++) {
                int pos = i * 2;
                long start = arr[pos];
                long end = arr[pos + 1];
                if (WpTextUtils.getAreaMask(start) == 0L) {
                    end = Math.min(end, doc.getAreaEndOffset(start) - 1L);
                }
                if (docCharCountHeaderFooter) {
                    noteResult += countNoteRange(doc, editWord, start, end - start, false, listSelectionRangeList, 1);
                }
                result += countRange(editWord, start, end);
            }
            return result + noteResult;
        } else {
            return 0;
        }
    }

    public static int countSelectionDetail(STWord editWord, long[] list, int offset, boolean enableExtraBlank, boolean countNotes) {
        Document2 doc = editWord.getDocument();
        if (offset == 0) {
            return countDocumentCharacters(doc, enableExtraBlank, countNotes);
        } else if (offset != 1) {
            return 0;
        } else {
            ElementCursor startCursor = null;
            int result2 = 0;
            for (int i = 1; i <= list[0]; i++) {
                int pos = i * 2;
                long start = list[pos];
                long end = list[pos + 1];
                ElementCursor.recycle(startCursor);
                startCursor = doc.getParagraphPath(start);
                if (countNotes) {
                    result2 += countNoteRange(doc, editWord, start, end - start, enableExtraBlank, null, 5);
                }
                int value2;
                if (startCursor.getEndOffset() >= end) {
                    value2 = countCharacters(doc, start, end - start, enableExtraBlank);
                } else {
                    // first paragraph (possibly partial), whole middle paragraphs, then the last paragraph
                    if (startCursor.getStartOffset2() != start) {
                        result2 += countCharacters(doc, start, startCursor.getEndOffset() - start, enableExtraBlank);
                    } else {
                        result2 += countCharsAndPinyin(editWord, startCursor.getStartOffset2(), startCursor.getEndOffset(), enableExtraBlank);
                    }
                    ElementCursor next = startCursor.next();
                    if (next != null) {
                        startCursor = next;
                    }
                    long middleStart = next.getStartOffset2();
                    ElementCursor.recycle(startCursor);
                    startCursor = doc.getParagraphPath(end - 1L);
                    start = startCursor.getStartOffset2();
                    if (middleStart < start) {
                        result2 += countCharsAndPinyin(editWord, middleStart, start, enableExtraBlank);
                    }
                    if (start >= end) {
                        continue;
                    }
                    value2 = startCursor.getEndOffset() == end
                            ? countCharsAndPinyin(editWord, start, end, enableExtraBlank)
                            : countCharacters(doc, start, end - start, enableExtraBlank);
                }
                result2 += value2;
            }
            ElementCursor.recycle(startCursor);
            return result2;
        }
    }

    private static int countAsianChars(char[] arr) {
        if (arr != null && arr.length != 0) {
            char first = arr[0];
            int cp = 0;
            for (int i = 0; i < arr.length; i++) {
                char ch = arr[i];
                if (ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014'
                        || ch > '\u3000' && ch <= '\u303f' || ch >= '\uf92c' && ch <= '\ufa29'
                        || ch >= '\u4e00' && ch <= '\ue864' || ch >= '\uff00' && ch <= '\uff20' || ch == '\uff2f'
                        || ch >= '\uff3b' && ch <= '\uff40' || ch >= '\uff5b' && ch <= '\uffef'
                        || ch >= '\ufe50' && ch <= '\ufe6b') {
                    cp++;
                }
            }
            return cp;
        }
        return 0;
    }

    public static int countCharsFlagged(char[] arr, boolean flag, boolean flag2) {
        if (arr == null || arr.length == 0) {
            return 0;
        }
        char char0 = arr[0];
        int count = 0;
        for (int i = 0; i < arr.length; i++) {
            char char1 = arr[i];
            if (char1 == '\u200c') {
                continue;
            }
            if (flag) {
                if (char1 <= '\u000f' && char1 != '\u0002' && char1 != '\u0002' && char1 != '\t' && char1 != '\0'
                        && char1 != '\u000b') {
                    if (char1 == '\f') {
                        count--;
                    }
                    continue;
                }
            } else if (char1 > '\u000f' && char1 != '\u3000' && char1 != '\u00a0'
                    ? Character.isWhitespace(char1) && !flag2
                    : char1 != '\u0002' && char1 != '\u0002' && char1 != '\0') {
                continue;
            }
            count++;
        }
        return count;
    }

    public static List collectCountStats(STWord editWord, int offset) {
        if (editWord.getCaret() != null) {
            AttrApplier.prepareOffset(editWord, editWord.getDocument().getAreaEndOffset(editWord.getCaret().getOffset()), false); // choice: lays pages out up to the area end before the line views are counted, the (word, offset, false) layout step CaretRepaintListener:47 takes before it looks views up
        }
        Document2 doc = editWord.getDocument();
        Vector info = new Vector(10);
        boolean carcFlag = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
        EditableObject[] selectedObjects = editWord.getMediator().getSelectedObjects();
        // 1 when a text selection is counted, 0 for the whole document
        int type;
        if (selectedObjects == null) {
            if (editWord.getSelectionStart() != editWord.getSelectionEnd()) {
                type = 1;
            } else {
                if (editWord.getComponentType() == 13) {
                    editWord = ContentTypeUtil.getEditWord(editWord);
                }
                type = 0;
            }
        } else if (selectedObjects.length == 1) {
            SolidObjectEditor editor = selectedObjects[0].getEditor();
            if (editor instanceof TextObject) {
                TextObject textObject = (TextObject) editor;
                if (!textObject.isEditing()) {
                    return collectObjectStats(textObject.getEWord(), textObject);
                }
                type = editWord.getSelectionStart() == editWord.getSelectionEnd() ? 0 : 1;
                if (type == 0) {
                    editWord = ContentTypeUtil.getEditWord(editWord);
                }
            } else {
                type = 0;
            }
        } else {
            type = 0;
        }
        info.add(0, Boolean.valueOf(carcFlag));
        long[] selection = editWord.getSelectionArray2();
        info.add(1, (offset & 2) != 0 ? Integer.valueOf(countSelectionViews(editWord, selection, type)) : Integer.valueOf(-1));
        info.add(2, (offset & 4) != 0 ? Integer.valueOf(countSelectionAsianAndWords(editWord, selection, type)) : Integer.valueOf(-1));
        info.add(3, (offset & 8) != 0 ? Integer.valueOf(countSelectionDetail(editWord, selection, type, false, carcFlag)) : Integer.valueOf(-1));
        info.add(4, (offset & 16) != 0 ? Integer.valueOf(countSelectionDetail(editWord, selection, type, true, carcFlag)) : Integer.valueOf(-1));
        info.add(5, (offset & 32) != 0 ? Integer.valueOf(countSelectionParagraphs(editWord, selection, type)) : Integer.valueOf(-1));
        info.add(6, (offset & 64) != 0 ? Integer.valueOf(countSelection(editWord, selection, type)) : Integer.valueOf(-1));
        info.add(7, (offset & 128) != 0 ? Integer.valueOf(wordCount) : Integer.valueOf(-1));
        info.add(8, (offset & 256) != 0 ? Integer.valueOf(asianCharCount) : Integer.valueOf(-1));
        info.add(9, (offset & 512) != 0 ? (Object) Boolean.FALSE : Integer.valueOf(-1));
        resetCounters();
        return info;
    }

    private static Vector collectObjectStats(STWord editWord, TextObject textObject) {
        Vector info = new Vector(10);
        long startOffset = textObject.getStartOffset();
        long endOffset = textObject.getEndOffset();
        Integer zero = 0;
        info.add(0, Boolean.valueOf(false));
        info.add(1, new Integer(1));
        if (startOffset != -1L && endOffset != -1L) {
            asianCharCount = countAsianCharsInRange(editWord, startOffset, endOffset);
            wordCount = countWords(editWord, startOffset, endOffset);
            info.add(2, new Integer(asianCharCount + wordCount));
            info.add(3, new Integer(countCharsInRange(editWord, startOffset, endOffset - startOffset, false)));
            info.add(4, new Integer(countCharsInRange(editWord, startOffset, endOffset - startOffset, true)));
            info.add(5, new Integer(countNonBlankParagraphs(editWord, startOffset, endOffset)));
            info.add(6, new Integer(countChildViews(editWord, startOffset, endOffset)));
            info.add(7, new Integer(wordCount));
            info.add(8, new Integer(asianCharCount));
        } else {
            info.add(2, zero);
            info.add(3, zero);
            info.add(4, zero);
            info.add(5, zero);
            info.add(6, Integer.valueOf(1));
            info.add(7, zero);
            info.add(8, zero);
        }
        info.add(9, Boolean.TRUE);
        resetCounters();
        return info;
    }

    private static void resetCounters() {
        asianCharCount = 0;
        wordCount = 0;
    }

    public static boolean isParagraphHidden(Document2 document2, LayoutContext layoutContext, Paragraph paragraph, Paragraph paragraph2) {
        STAttrStyleManager attributeStyleManager = document2.getAttributeStyleManager();
        return attributeStyleManager.isHiddenForView(paragraph, paragraph2, layoutContext, true) || attributeStyleManager.isFieldHidden(paragraph) || attributeStyleManager.isHidden(paragraph);
    }

    private static boolean isInSpecialFrame(LayoutView view) {
        if (view == null) {
            return false;
        }
        do {
            view = view.getParent();
        } while (view != null && view.getType() != 29);
        return view != null && ((CellView) view).getType1() != 36;
    }

    private static boolean isBlankParagraph(STWord word, Document2 document2, Paragraph paragraph, ElementCursor start, LayoutContext layoutContext) {
        String normal = BNUtility.getListTextForCount(word, paragraph, layoutContext);
        if (normal != null && normal.length() > 0) {
            return false;
        }
        STAttrStyleManager manager = document2.getAttributeStyleManager();
        FormFieldHandler handler = (FormFieldHandler) word.getDocument().getHandler(25);
        while (true) {
            if (start == null || start.getEndOffset() > paragraph.getEndOffset(document2)) {
                return true;
            }
            Paragraph element = start.getElement();
            if (element != null) {
                char[] charsRaw = ((TextLeafElement) element).getCharsRaw();
                if (!(manager.isHiddenForView(element, paragraph, layoutContext, true)
                        || manager.isFieldHidden(element) || manager.isHidden(element))) {
                    boolean formField = handler.getFormField(word, start.getStartOffset2()) != null;
                    for (int i = 0; i < charsRaw.length; i++) {
                        char ch = charsRaw[i];
                        if (ch == ' ' && formField) {
                            return false;
                        }
                        if (ch != ' ' && ch != '\u3000' && ch != '\n' && ch != '\b' && ch != '\r' && ch != '\u2014'
                                && ch != '\u200c' && ch != '\t' && ch != '\u00a0' && ch != '\f' && ch != '\u0002'
                                && ch != '\u0002' && ch != '\u0007') {
                            return false;
                        }
                    }
                }
            }
            start = start.next();
        }
    }

    public static int countRange(STWord editWord, long start, long end) {
        boolean isRootView = editWord.getUI().getLayout().getChildView() instanceof RootView;
        int length = 0;
        if (isRootView) {
            Document2 doc = editWord.getDocument();
            ElementCursor start2 = doc.getParagraphPath(start);
            long offset4 = end - 1L;
            ElementCursor end2 = doc.getParagraphPath(offset4);
            if (start2 != null && end2 != null) {
                ElementCursor viewCursor = start2;
                try {
                    if (start2.getStartOffset2() == end2.getStartOffset2() || start2.getEndOffset() == end2.getStartOffset2()) {
                        return countRangeViews(editWord, start, end);
                    }
                    LineView startView = ViewUtil.findView(editWord, start, false);
                    LineView endView = ViewUtil.findView(editWord, offset4, true);
                    if (isInSpecialFrame(startView) && isInSpecialFrame(endView) && end - start < 1000L) {
                        return countRangeViews(editWord, start, end);
                    }
                    LineView view = ViewUtil.findView(editWord, start, false);
                    if (!isInSpecialFrame(view)) {
                        length = countRangeViews(editWord, start, start2.getEndOffset());
                    } else {
                        // skip the paragraphs that lie in frames
                        for (; isInSpecialFrame(view) || isInTextFrame(view); view = ViewUtil.findView(editWord, start2.getStartOffset2(), false)) {
                            start2 = start2.next();
                            if (start2 != null) {
                                viewCursor = start2;
                            }
                        }
                        length = countRangeViews(editWord, start, start2.getEndOffset());
                    }
                    if (start2.getEndOffset() < end2.getStartOffset2()) {
                        length += start2.getEndOffset() < 0x1000000000000000L
                                ? countLinesInRange(editWord, 0L, start2.getEndOffset(), end2.getStartOffset2())
                                : countRangeViews(editWord, start2.getEndOffset(), end2.getStartOffset2());
                    }
                    if (start2.getEndOffset() == end2.getEndOffset()) {
                        return length;
                    }
                    return length + countRangeViews(editWord, end2.getStartOffset2(), end);
                } finally {
                    ElementCursor.recycle(viewCursor);
                    ElementCursor.recycle(end2);
                }
            }
            ElementCursor.recycle(start2);
            ElementCursor.recycle(end2);
        }
        return length;
    }

    private static int countCharsInRange(STWord editWord, long start, long end, boolean enableExtraBlank) {
        Document2 doc = editWord.getDocument();
        ElementCursor start2 = doc.getLeafPath(start);
        ElementCursor cursor3 = doc.getParagraphPath(start);
        LayoutContext context = new LayoutContext();
        context.textModel.contentKind = doc.getContentType();
        ElementCursor paragraphPath = cursor3;
        int char0 = 0;
        while (cursor3 != null && cursor3.getEndOffset() <= start + end) {
            String text = BNUtility.getListTextForCount(editWord, cursor3.getElement(), context);
            if (text != null) {
                char0 += countCharsFlagged(text.toCharArray(), enableExtraBlank, false);
            }
            cursor3 = cursor3.next();
            if (cursor3 != null) {
                paragraphPath = cursor3;
            }
        }
        DoorsRecord auxSheet = doc.getAuxSheet();
        FormFieldHandler handler = (FormFieldHandler) editWord.getDocument().getHandler(25);
        ElementCursor resultLeaf = start2;
        while (start2 != null) {
            long offset = start2.getStartOffset2();
            long offset2 = start2.getEndOffset();
            Paragraph element = start2.getElement();
            if (isParagraphHidden(doc, context, element, doc.getParagraph(offset))) {
                start2 = start2.next();
                if (start2 != null) {
                    resultLeaf = start2;
                }
                continue;
            }
            long rangeEnd = start + end;
            char[] chars;
            if (offset2 <= rangeEnd && start <= offset) {
                chars = ((TextLeafElement) element).getCharsRaw();
            } else {
                // the leaf is only partly inside the range
                char[] allChars = ((TextLeafElement) element).getCharsRaw();
                long from = Math.max(start, offset);
                int size = (int) (Math.min(offset2, rangeEnd) - from);
                chars = new char[size];
                System.arraycopy(allChars, (int) (from - offset), chars, 0, size);
            }
            char0 += countCharsFlagged(chars, enableExtraBlank, handler.getFormField(editWord, offset) != null);
            int i = PackedTable.lookup(element.getOtherAttr(), 32733);
            if (i >= 0) {
                TextRun run4 = (TextRun) auxSheet.getEntry(33, i);
                if (run4 != null) {
                    char0 += PinyinUtil.changePyToNormal(run4.getTextString()).length;
                }
            }
            if (offset2 > rangeEnd) {
                break;
            }
            start2 = start2.next();
            if (start2 != null) {
                resultLeaf = start2;
            }
        }
        ElementCursor.recycle(resultLeaf);
        ElementCursor.recycle(paragraphPath);
        return char0;
    }

    public static int countSelectionWords(STWord word, long[] arr, int line) {
        if (line == 0) {
            return countDocumentWords(word);
        }
        int lineBefore;
        if (line == 1) {
            long[] list = new long[4];
            list[0] = 1L;
            Document2 doc = word.getDocument();
            boolean docCharCountHeaderFooter = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
            LayoutContext context3 = new LayoutContext();
            context3.textModel.contentKind = doc.getContentType();
            ElementCursor cursor = null;
            lineBefore = 0;
            for (int index = 1; index <= arr[0]; index++) {
                int pos = index * 2;
                long start = arr[pos];
                long end = arr[pos + 1];
                if (docCharCountHeaderFooter) {
                    lineBefore += countNoteRange(doc, word, start, end - start, false, list, 4);
                }
                ElementCursor.recycle(cursor);
                cursor = doc.getParagraphPath(start);
                lineBefore += countWordsInRange(word, start, end);
            }
            ElementCursor.recycle(cursor);
        } else {
            lineBefore = 0;
        }
        return lineBefore;
    }

    public static List collectDefaultStats(STWord word) {
        return collectCountStats(word, -1);
    }

    private static boolean isInTextFrame(LayoutView view) {
        if (view == null) {
            return false;
        }
        do {
            view = view.getParent();
        } while (view != null && view.getType() != 29);
        return view != null && ((CellView) view).getType1() == 36;
    }

    private static int countDocumentAsian(STWord editWord) {
        Document2 document2 = editWord.getDocument();
        int footNoteCount = document2.getFootNoteCount();
        int endNoteCount = document2.getEndNoteCount();
        int countAsianInRange = countAsianInRange(editWord, 0L, document2.getAreaEndOffset(0L));
        if (document2.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) document2)) {
            if (footNoteCount > 0 && endNoteCount > 0) {
                countAsianInRange += countAsianInRange(editWord, 0x3000000000000000L, document2.getAreaEndOffset(0x3000000000000000L));
                countAsianInRange += countAsianInRange(editWord, 0x4000000000000000L, document2.getAreaEndOffset(0x4000000000000000L));
            } else if (footNoteCount > 0 && endNoteCount == 0) {
                countAsianInRange += countAsianInRange(editWord, 0x3000000000000000L, document2.getAreaEndOffset(0x3000000000000000L));
            } else if (footNoteCount == 0 && endNoteCount > 0) {
                countAsianInRange += countAsianInRange(editWord, 0x4000000000000000L, document2.getAreaEndOffset(0x4000000000000000L));
            }
            TextObject textObject = WPShapeUtil.getListFirstTextObject(document2, false, 0L);
            if (textObject != null) {
                long start = textObject.getRange().getStartOffset(document2);
                long areaEndOffset2 = document2.getAreaEndOffset(start);
                EditableObject editableObject = TableHelper.findObjectByIndex(document2, areaEndOffset2);
                while (true) {
                    countAsianInRange += countAsianInRange(editWord, start, areaEndOffset2);
                    editableObject = WPShapeUtil.getListSolidObjectByOffset(document2, editableObject, false);
                    if (editableObject == null) {
                        return countAsianInRange;
                    }
                    ComposeElement composeElement2 = ((TextObject) editableObject.getEditor()).getRange();
                    Paragraph startPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getStartParaRow(document2), 0);
                    Paragraph endPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getEndParaRow(document2) - 1, 0);
                    if (startPara != null && endPara != null) {
                        start = composeElement2.getStartOffset(document2);
                        areaEndOffset2 = composeElement2.getEndOffset(document2);
                    }
                }
            }
        }
        return countAsianInRange;
    }

    private static int countAsianInRange(STWord editWord, long start, long end) {
        Document2 doc = editWord.getDocument();
        ElementCursor start2 = doc.getLeafPath(start);
        ElementCursor cursor2 = doc.getParagraphPath(start);
        LayoutContext context = new LayoutContext();
        context.textModel.contentKind = doc.getContentType();
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        int i = (int) (start - start2.getStartOffset2());
        ElementCursor paragraphPath = cursor2;
        int result = 0;
        while (cursor2 != null && cursor2.getStartOffset2() < end) {
            String text = BNUtility.getListTextForCount(editWord, cursor2.getElement(), context);
            if (text != null) {
                result += countAsianChars(text.toCharArray());
            }
            cursor2 = cursor2.next();
            if (cursor2 != null) {
                paragraphPath = cursor2;
            }
        }
        DoorsRecord auxSheet = doc.getAuxSheet();
        // only the first visible leaf starts in the middle of its text
        boolean firstLeaf = true;
        ElementCursor result3 = start2;
        while (start2 != null) {
            long offset = start2.getStartOffset2();
            if (offset >= end) {
                break;
            }
            Paragraph result2 = start2.getElement();
            if (isParagraphHidden(doc, context, result2, doc.getParagraph(offset))) {
                start2 = start2.next();
                if (start2 != null) {
                    result3 = start2;
                }
                continue;
            }
            char[] char6 = ((TextLeafElement) result2).getCharsRaw();
            if (!firstLeaf) {
                i = 0;
            }
            boolean farEastScript = manager.isFarEastScript(result2.getAttributes());
            for (; i < char6.length && i + offset < end; i++) {
                char ch = char6[i];
                if (ch != '\u201c' && ch != '\u201d' && ch != '\u2026' && ch != '\u25cf' && ch != '\uf0bc'
                        && ch != '\uf0de' && ch != '\uf0d8' && ch != '\uf06c' && ch != '\u2192'
                        ? ch >= '\u2000' && ch <= '\u2ffb' && ch != '\u2013' && ch != '\u2014'
                        && ch != '\u200c' || ch > '\u3000' && ch <= '\u303f'
                        || ch >= '\uf92c' && ch <= '\ufa29' || ch >= '\u4e00' && ch <= '\ue864'
                        || ch >= '\uff00' && ch <= '\uff20' || ch == '\uff2f'
                        || ch >= '\uff3b' && ch <= '\uff40' || ch >= '\uff5b' && ch <= '\uffef'
                        || ch >= '\ufe50' && ch <= '\ufe6b' : farEastScript) {
                    result++;
                }
            }
            int index = PackedTable.lookup(result2.getOtherAttr(), 32733);
            if (index >= 0) {
                TextRun run4 = (TextRun) auxSheet.getEntry(33, index);
                if (run4 != null) {
                    result += PinyinUtil.caculatePy(run4.getTextString(), true);
                }
            }
            start2 = start2.next();
            if (start2 != null) {
                result3 = start2;
            }
            firstLeaf = false;
        }
        ElementCursor.recycle(result3);
        ElementCursor.recycle(paragraphPath);
        return result;
    }

    public static int countSelectionAsian(STWord word, long[] arr, int line) {
        if (line == 0) {
            return countDocumentAsian(word);
        }
        int lineBefore;
        if (line == 1) {
            long[] list = new long[4];
            list[0] = 1L;
            Document2 doc = word.getDocument();
            boolean docCharCountHeaderFooter = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
            ElementCursor cursor = null;
            lineBefore = 0;
            for (int index = 1; index <= arr[0]; index++) {
                int pos = index * 2;
                long start = arr[pos];
                long end = arr[pos + 1];
                if (docCharCountHeaderFooter) {
                    lineBefore += countNoteRange(doc, word, start, end - start, false, list, 3);
                }
                ElementCursor.recycle(cursor);
                cursor = doc.getParagraphPath(start);
                lineBefore += countAsianInRange(word, start, end);
            }
            ElementCursor.recycle(cursor);
        } else {
            lineBefore = 0;
        }
        return lineBefore;
    }

    private static int countDocumentWords(STWord editWord) {
        Document2 document2 = editWord.getDocument();
        int footNoteCount = document2.getFootNoteCount();
        int endNoteCount = document2.getEndNoteCount();
        int countWordsInRange = countWordsInRange(editWord, 0L, document2.getAreaEndOffset(0L));
        if (document2.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) document2)) {
            if (footNoteCount > 0 && endNoteCount > 0) {
                countWordsInRange += countWordsInRange(editWord, 0x3000000000000000L, document2.getAreaEndOffset(0x3000000000000000L));
                countWordsInRange += countWordsInRange(editWord, 0x4000000000000000L, document2.getAreaEndOffset(0x4000000000000000L));
            } else if (footNoteCount > 0 && endNoteCount == 0) {
                countWordsInRange += countWordsInRange(editWord, 0x3000000000000000L, document2.getAreaEndOffset(0x3000000000000000L));
            } else if (footNoteCount == 0 && endNoteCount > 0) {
                countWordsInRange += countWordsInRange(editWord, 0x4000000000000000L, document2.getAreaEndOffset(0x4000000000000000L));
            }
            TextObject textObject = WPShapeUtil.getListFirstTextObject(document2, false, 0L);
            if (textObject != null) {
                long start = textObject.getRange().getStartOffset(document2);
                long areaEndOffset2 = document2.getAreaEndOffset(start);
                EditableObject editableObject = TableHelper.findObjectByIndex(document2, areaEndOffset2);
                while (true) {
                    countWordsInRange += countWordsInRange(editWord, start, areaEndOffset2);
                    editableObject = WPShapeUtil.getListSolidObjectByOffset(document2, editableObject, false);
                    if (editableObject == null) {
                        return countWordsInRange;
                    }
                    ComposeElement composeElement2 = ((TextObject) editableObject.getEditor()).getRange();
                    Paragraph startPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getStartParaRow(document2), 0);
                    Paragraph endPara = (Paragraph) composeElement2.getSheet().getRaw(composeElement2.getEndParaRow(document2) - 1, 0);
                    if (startPara != null && endPara != null) {
                        start = composeElement2.getStartOffset(document2);
                        areaEndOffset2 = composeElement2.getEndOffset(document2);
                    }
                }
            }
        }
        return countWordsInRange;
    }

    private static int countWordsInRange(STWord editWord, long start, long end) {
        Document2 doc = editWord.getDocument();
        ElementCursor start2 = doc.getLeafPath(start);
        ElementCursor cursor = doc.getParagraphPath(start);
        LayoutContext context = new LayoutContext();
        context.textModel.contentKind = doc.getContentType();
        long offset = start2.getStartOffset2();
        int index5 = (int) (start - offset);
        STAttrStyleManager manager = doc.getAttributeStyleManager();
        DoorsRecord auxSheet = doc.getAuxSheet();
        FormFieldHandler handler = (FormFieldHandler) editWord.getDocument().getHandler(25);
        boolean firstLeaf = true;
        int index = 0;
        boolean inWord = false;
        int dashCount = 0;
        boolean afterDash = false;
        ElementCursor cursor3 = start2;
        while (start2 != null) {
            if (!firstLeaf) {
                offset = start2.getStartOffset2();
                if (offset >= end) {
                    break;
                }
            }
            Paragraph result2 = start2.getElement();
            if (isParagraphHidden(doc, context, result2, doc.getParagraph(offset))) {
                start2 = start2.next();
                if (start2 != null) {
                    cursor3 = start2;
                }
                continue;
            }
            ElementCursor.recycle(cursor);
            cursor = doc.getParagraphPath(offset);
            long paragraphStart = firstLeaf ? start : offset;
            if (paragraphStart == cursor.getStartOffset2()) {
                String text = BNUtility.getListTextForCount(editWord, cursor.getElement(), context);
                if (text != null) {
                    char[] charArray = text.toCharArray();
                    int i = 0;
                    while (charArray != null && i < charArray.length) {
                        char ch = charArray[i];
                        if (ch >= '!' && ch <= '\u1fff' && ch != '\u00a0' || ch >= '\u0388' && ch <= '\u0481'
                                || ch == '\uf0dd' || ch == '\uf0a7' || ch == '\uf0b7' || ch == '\uf06c'
                                || ch == '\uf0a0' || ch >= '\u0492' && ch <= '\u04f9'
                                || ch >= '\u05bf' && ch <= '\u0651' || ch >= '\u0901' && ch <= '\u1ef3'
                                || ch >= '\u00c0' && ch <= '\u02a8' || ch >= '\u0620' && ch < '\u06ff') {
                            inWord = true;
                            if (ch == '-') {
                                dashCount++;
                                afterDash = true;
                            } else if (afterDash) {
                                if (dashCount > 1) {
                                    index++;
                                }
                                dashCount = 0;
                                afterDash = false;
                            }
                            i++;
                            if (i < charArray.length && charArray[i] == '\uffff') {
                                index++;
                            }
                        } else {
                            // full-width letters and ligatures count as words of their own
                            if (ch >= '\ufb00' && ch <= '\ufb04'
                                    || ch >= '\uff21' && ch <= '\uff3a' && ch != '\uff2f'
                                    || ch >= '\uff41' && ch <= '\uff5a') {
                                if (inWord) {
                                    index++;
                                    dashCount = 0;
                                    inWord = false;
                                }
                                index++;
                            } else if (inWord) {
                                index++;
                                dashCount = 0;
                                inWord = false;
                            }
                            i++;
                        }
                    }
                }
            }
            char[] start4 = ((TextLeafElement) result2).getCharsRaw();
            if (!firstLeaf) {
                index5 = 0;
            }
            if (index5 == 0 && start4[0] == '\u0007' && start4.length == 1) {
                start2 = start2.next();
                if (start2 != null) {
                    cursor3 = start2;
                }
            } else {
                boolean farEastScript = manager.isFarEastScript(result2.getAttributes());
                boolean hasFormFieldFlag = handler.getFormField(editWord, offset) != null;
                while (start4 != null && index5 < start4.length && index5 + offset < end) {
                    char ch = start4[index5];
                    if (ch == ' ' && hasFormFieldFlag || ch >= '!' && ch <= '\u1fff' && ch != '\u00a0'
                            || ch >= '\u0388' && ch <= '\u0481' || ch >= '\u0492' && ch <= '\u04f9'
                            || ch >= '\u05bf' && ch <= '\u0651' || ch >= '\u0901' && ch <= '\u1ef3'
                            || ch >= '\u00c0' && ch <= '\u02a8' || ch >= '\u0620' && ch < '\u06ff' || !farEastScript
                            && (ch == '\u201c' || ch == '\u201d' || ch == '\u2026' || ch == '\u25cf'
                            || ch == '\uf0bc' || ch == '\uf0de' || ch == '\u001f' || ch == '\uf0d8'
                            || ch == '\uf06c' || ch == '\u2192')) {
                        inWord = true;
                        if (ch == '-') {
                            dashCount++;
                            afterDash = true;
                        } else if (afterDash) {
                            if (dashCount > 1) {
                                index++;
                            }
                            dashCount = 0;
                            afterDash = false;
                        }
                        index5++;
                        if (index5 < start4.length && start4[index5] == '\uffff') {
                            index++;
                        }
                        continue;
                    }
                    if (ch >= '\ufb00' && ch <= '\ufb04' || ch >= '\uff21' && ch <= '\uff3a' && ch != '\uff2f'
                            || ch >= '\uff41' && ch <= '\uff5a' || ch == '\uf0d8') {
                        if (inWord) {
                            index++;
                            dashCount = 0;
                            inWord = false;
                        }
                        index++;
                    } else if (inWord) {
                        index++;
                        dashCount = 0;
                        inWord = false;
                    }
                    index5++;
                }
                int i = PackedTable.lookup(result2.getOtherAttr(), 32733);
                if (i >= 0) {
                    TextRun run4 = (TextRun) auxSheet.getEntry(33, i);
                    if (run4 != null) {
                        index += PinyinUtil.caculatePy(run4.getTextString(), false);
                    }
                }
                start2 = start2.next();
                if (start2 != null) {
                    cursor3 = start2;
                }
            }
            firstLeaf = false;
        }
        int result = inWord ? index + 1 : index;
        ElementCursor.recycle(cursor3);
        ElementCursor.recycle(cursor);
        return result;
    }

    public static int countSelectionParagraphs(STWord editWord, long[] arr, int offset) {
        if (offset == 0) {
            return countParagraphsInArea(editWord, 0L, true);
        } else if (offset == 1) {
            Vector vector = new Vector();
            long[] listSelectionRangeList = new long[4];
            listSelectionRangeList[0] = 1L;
            Document2 doc = editWord.getDocument();
            LayoutContext context = new LayoutContext();
            context.textModel.contentKind = doc.getContentType();
            boolean docCharCountHeaderFooter = doc.getAttributeStyleManager().isDocCharCountHeaderFooter((AttributeSet2) doc);
            int result = 0;
            for (int index = 1; index <= arr[0]; index++) {
                int pos = index * 2;
                long start = arr[pos];
                long end = arr[pos + 1];
                if (start == 0L && end == doc.getAreaEndOffset(0L)) {
                    return countParagraphsInArea(editWord, 0L, false);
                }
                Paragraph paragraph = doc.getParagraph(start);
                if (docCharCountHeaderFooter) {
                    result += countNoteRange(doc, editWord, start, end - start, false, listSelectionRangeList, 0);
                }
                while (start < end && end >= paragraph.getEndOffset(doc)) {
                    long startOffset = paragraph.getStartOffset(doc);
                    if (ViewUtil.getViewAt(editWord, startOffset, false) == null) { // choice: as at 315, the paragraph view at the offset
                        start = paragraph.getEndOffset(doc);
                        paragraph = doc.getParagraph(start);
                        continue;
                    }
                    long endOffset = paragraph.getEndOffset(doc);
                    if (startOffset + 1L != endOffset && start + 1L != endOffset) {
                        ElementCursor leafPath = doc.getLeafPath(start);
                        if (!vector.contains(paragraph) && !isBlankParagraph(editWord, doc, paragraph, leafPath, context)) {
                            vector.add(paragraph);
                        }
                    }
                    paragraph = doc.getParagraph(endOffset);
                    start = endOffset;
                }
            }
            return vector.size() + result;
        } else {
            return 0;
        }
    }

    private static int countNonBlankParagraphs(STWord editWord, long start, long end) {
        Document2 doc = editWord.getDocument();
        long lastOffset = end - 1L;
        int result = 0;
        while (start < lastOffset) {
            Paragraph paragraph3 = doc.getParagraph(start);
            if (paragraph3.getEndOffset(doc) - 1L > lastOffset) {
                break;
            }
            if (!FUtilities.getParagraphNotHiddenText(doc, paragraph3).trim().equals("")) {
                result += 1;
            }
            start = paragraph3.getEndOffset(doc);
        }
        return result;
    }

    public static int countSelectionAsianAndWords(STWord editWord, long[] arr, int offset) {
        if (offset == 0) {
            return countWholeDocument(editWord);
        } else if (offset != 1) {
            return 0;
        } else {
            Document2 doc = editWord.getDocument();
            asianCharCount = 0;
            wordCount = 0;
            STAttrStyleManager manager_intern = doc.getAttributeStyleManager();
            ElementCursor start = null;
            boolean docCharCountHeaderFooter = manager_intern.isDocCharCountHeaderFooter((AttributeSet2) doc);
            LayoutContext layoutContext = new LayoutContext();
            layoutContext.textModel.contentKind = doc.getContentType();
            for (int index = 1; index <= arr[0]; index++) {
                int pos = index * 2;
                long offset2 = arr[pos];
                long start2 = arr[pos + 1];
                ElementCursor.recycle(start);
                start = doc.getParagraphPath(offset2);
                if (docCharCountHeaderFooter) {
                    // note ranges add to the static counters themselves
                    countNoteRange(doc, editWord, offset2, start2 - offset2, false, null, 2);
                }
                asianCharCount += countAsianInRange(editWord, offset2, start2);
                wordCount += countWordsInRange(editWord, offset2, start2);
            }
            ElementCursor.recycle(start);
            return asianCharCount + wordCount;
        }
    }

    private static int countChildViews(STWord editWord, long start, long end) {
        LayoutView view = editWord.getUI().getLayout().getChildView();
        boolean isRootView = view instanceof RootView;
        int result = 0;
        if (isRootView) {
            Document2 doc = editWord.getDocument();
            RootView rootView = (RootView) view;
            result = 0;
            while (start < end) {
                LayoutView findViewAt = rootView.getViewByPosition(start, false);
                if (findViewAt != null) {
                    result += ((ParaView) findViewAt).getChildCount();
                    start = findViewAt.getEndOffset(doc);
                }
            }
        }
        return result;
    }

    public static int countSelectionViews(STWord editWord, long[] arr, int offset) {
        if (offset == 0) {
            return ViewUtil.getPageLineCount(editWord); // choice: its body counts the root document view's children, which are the pages (the selection branch below counts pages too)
        } else if (offset != 1) {
            return 0;
        } else {
            WPShapeMediator mediator3 = (WPShapeMediator) editWord.getMediator();
            if (mediator3 != null) {
                EditableObject[] selectedObjectsAndComment = mediator3.getSelectedObjectsAndComment(2);
                if (selectedObjectsAndComment != null && selectedObjectsAndComment[0].getEditor().isEditing()) {
                    return 1;
                }
            }
            if (editWord.getComponentType() == 13) {
                return 1;
            }
            Vector views = new Vector();
            for (int index = 1; index <= arr[0]; index++) {
                int pos = index * 2;
                long start = arr[pos];
                long end = arr[pos + 1];
                long areaId = WpTextUtils.getAreaMask(start);
                if (areaId == 0x1000000000000000L || areaId == 0x2000000000000000L) {
                    return 1;
                }
                LayoutView start2 = ViewUtil.findPageForOffset(editWord, start);
                PageView endView = ViewUtil.findPageForOffset(editWord, end);
                for (; start2 != null; start2 = start2.getNextView()) {
                    if (!views.contains(start2)) {
                        views.add(start2);
                    }
                    if (start2 == endView) {
                        break;
                    }
                }
            }
            return views.size();
        }
    }

    private static int countWords(STWord word, long j, long j2) {
        return countWordsInRange(word, j, j2);
    }

    private static int countAsianCharsInRange(STWord word, long j, long j2) {
        return countAsianInRange(word, j, j2);
    }
}
