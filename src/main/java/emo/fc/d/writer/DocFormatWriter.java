package emo.fc.d.writer;

import emo.style.IntArrayList;
import emo.base.SlideNameIndex;
import emo.style2.LayoutInfo;
import emo.style2.ShapeStyle;
import emo.base.action.SlideNameEntry;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.model.TableModel;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.fc.convert.SoundExContext;
import emo.fc.convert.SoundRecordWriter;
import emo.fc.para.FileUtil2;
import emo.interfacekit.table.TableUtils;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.undo.PageUndoManager;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.style.TextStyle;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.TextFragment;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.StoragePaths;
import app.wp.control.TextObject;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;
import emo.wp.model.WPModelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

public class DocFormatWriter {
    private boolean needsRebuild;
    private boolean compactMode;
    private boolean afterSpecialObject;
    private ShapeGroup2 model;
    public boolean hasBullets;
    protected ArrayList<String> fontNames;
    protected Vector<String> imageNames;
    private float firstIndent;
    private float leftIndent;
    private RecordWriter writer;
    private int paraKind;
    private ComposeElement currentElement;
    private boolean inMainDoc;
    private DoorsRecord sheet;
    private DoorsRecord newSheet;
    private DoorsRecord cachedSheet;
    private WPDocument currentDoc;
    private HashMap<Long, TextSegment> fieldsByOffset;
    private IntArrayList fieldCodes;
    private IntArrayList fieldLengths;
    private HashMap<Long, Integer> fieldStartOffsets;
    private Vector<int[]> attrRuns;
    private RecordAttributes lastEntry;
    private DocumentWriter context;
    private PresentationModel pgDocument;
    private SoundExContext owner;
    private File file;
    protected WPDocument mainDoc;
    protected AttributeStyleManager styleManager;
    private DoorsRecord host;
    private DoorsRecord sheetData;
    private WPDocument tempDoc;
    private boolean hasObjects;

    public DocFormatWriter(DocumentWriter documentWriter, PresentationModel pgDocument, SoundExContext soundExContext, File file, DoorsRecord record) {
        this.context = documentWriter;
        this.pgDocument = pgDocument;
        this.owner = soundExContext;
        this.file = file;
        this.mainDoc = (WPDocument) pgDocument.getDocument2();
        if (this.mainDoc == null) {
            this.mainDoc = new WPDocument(record, 8);
        }
        this.styleManager = (AttributeStyleManager) this.mainDoc.getAttributeStyleManager();
        this.host = record;
        this.sheetData = record.getDataSheet();
        this.tempDoc = (WPDocument) ContentTypeUtil.getManager().getTextEditor(this.sheetData, 14).getDocument();
        loadFieldMaps();
        this.hasObjects = this.sheetData.getColumnCount(65) > 0;
        if (this.hasObjects) {
            PresentationController pgController = this.pgDocument.getController();
            if (pgController != null) {
                ViewController subController = pgController.getView();
                if (subController != null) {
                    EditableObject editor = subController.getEditObject();
                    if (editor != null && editor.getEditType() == 23) {
                        subController.stopEdit();
                    }
                }
            }
        }
    }

    private float computeLineSpacing(int type, float value, AttributeSet2 charAttrs) {
        if (type == 0) {
            return 100.0f;
        }
        if (type == 1) {
            return 150.0f;
        }
        if (type == 2) {
            return 200.0f;
        }
        if (type == 3 && charAttrs != null) {
            if (value < ((int) this.styleManager.getFontSize(charAttrs))) {
                return 100.0f;
            }
        } else if (type != 4) {
            if (type == 5) {
                return value * 100.0f;
            }
            return 100.0f;
        }
        return 65536.0f - (value * 8.0f);
    }

    private int writeParaIndent(int tabPos, TextRangeElement elem, IntArrayList tabData, int flags) {
        int slot = tabPos + 3;
        float leftIndent = this.styleManager.getParaLeftIndent(elem);
        if (leftIndent < 0.0f) {
            leftIndent = 0.0f;
        }
        int ridgeType = this.styleManager.getParaSpecialIndentType(elem);
        float ridge = this.styleManager.getParaSpecialIndentValue(elem) + leftIndent;
        if (ridgeType != 1) {
            float f = leftIndent;
            leftIndent = ridge;
            ridge = f;
        }
        int flags2 = FileUtil2.setBit(flags, slot, true);
        int value = (int) (leftIndent * 8.0f);
        tabData.set(slot - 3, value == 0 ? -1 : value);
        slot += 5;
        int flags3 = FileUtil2.setBit(flags2, slot, true);
        int value2 = (int) (ridge * 8.0f);
        if (value2 == 0) {
            value2 = -1;
        }
        tabData.set(slot - 3, value2);
        return flags3;
    }

    private int packFlags4(boolean b1, boolean b2, boolean b3, boolean b4) {
        int result = b1 ? 1 : 0;
        if (!b2) {
            result |= 2;
        }
        return b3 ? result | 4 : result;
    }

    private int packFlags7(boolean b1, boolean b2, boolean b3, boolean b4, boolean b5, boolean b6, boolean b7) {
        int result = b1 ? 1 : 0;
        if (b2) {
            result |= 2;
        }
        if (b3) {
            result |= 16;
        }
        if (b4) {
            result |= 512;
        }
        if (b5) {
            result |= 4;
        }
        return b6 ? result | 32 : result;
    }

    private void setIndents(float value, int type, float extra) {
        if (type == 0) {
            this.firstIndent = value * 8.0f;
            this.leftIndent = this.firstIndent;
            return;
        }
        if (type == 1) {
            this.firstIndent = value * 8.0f;
            this.leftIndent = (value + extra) * 8.0f;
            return;
        } else {
            this.firstIndent = (value + extra) * 8.0f;
            this.leftIndent = value * 8.0f;
            return;
        }
    }

    private void setParaKind(int charColor, int baseAttrIndex) {
        if ((charColor == 14 || charColor == 13 || charColor == 18 || charColor == 17 || charColor == 15 || charColor == 16) && baseAttrIndex >= 0) {
            this.paraKind = 1;
        } else if (charColor == 1 || charColor == 2 || charColor == 3 || charColor == 10 || charColor == 5) {
            this.paraKind = 2;
        } else {
            this.paraKind = 0;
        }
    }

    /**
     * 功能:把第一个域替换为文本或占位符'*'，记录其位置后再处理其余的域
     */
    private void convertFields(ComposeElement elem) {
        FieldHandler fieldMgr = (FieldHandler) this.currentDoc.getHandler(4);
        int startRow = elem.getStartParaRow(null);
        int endRow = elem.getEndParaRow(null);
        long startOffset = elem.getStartOffset(this.currentDoc);
        long elemOffset = 0L;
        for (int i = startRow; i < endRow; i++) {
            int totalCols = this.sheet.rowLength(i);
            for (int j = 1; j < totalCols; j++) {
                TextLeafElement elemA = (TextLeafElement) this.sheet.getRaw(i, j);
                if (elemA != null) {
                    int fieldType = this.styleManager.getPGFieldType(elemA);
                    char[] chars = elemA.getChars();
                    String replacement = "*";
                    if (fieldType == Integer.MIN_VALUE || fieldType == 0 || (chars.length == 1 && ('\n' == chars[0] || '\r' == chars[0]))) {
                        TextSegment lastField;
                        if (!this.styleManager.isField(elemA) || (lastField = fieldMgr.getOutsideField(startOffset)) == null) {
                            long length = elemA.getLength(null);
                            elemOffset += length;
                            startOffset += length;
                            if (i == endRow - 1 && j == totalCols - 1) {
                                int codeCount = this.fieldCodes.size();
                                if (codeCount / 2 > 0) {
                                    int gapStart = (int) elemOffset;
                                    codeCount -= 2;
                                    if (gapStart - this.fieldCodes.get(codeCount) - 1 > 0) {
                                        this.fieldLengths.add(gapStart - this.fieldCodes.get(codeCount) - 1);
                                        this.fieldLengths.add(0);
                                    }
                                }
                            }
                            continue;
                        }
                        long fieldStart = lastField.getStartOffset(this.currentDoc);
                        long fieldEnd = lastField.getEndOffset(this.currentDoc);
                        int gap = DocConvertUtil.parseDateFormat(FieldUtility.getFieldCode(this.currentDoc, lastField), this.fieldLengths);
                        int gapValue = this.fieldLengths.get(this.fieldLengths.size() - 1);
                        this.fieldLengths.removeAt(this.fieldLengths.size() - 1);
                        if (gap == 17) {
                            String seg = WPDocumentTextUtil.getTextOfRanges(this.currentDoc, new long[] {fieldStart, fieldEnd}); // choice: the public range-text reader (it also turns \u0002 into spaces)
                            replacement = seg == null ? "" : seg.toString();
                        } else {
                            int codeCount = this.fieldCodes.size();
                            if (codeCount / 2 > 0) {
                                int gapStart = (int) elemOffset;
                                codeCount -= 2;
                                if (gapStart - this.fieldCodes.get(codeCount) - 1 > 0) {
                                    this.fieldLengths.add(gapStart - this.fieldCodes.get(codeCount) - 1);
                                    this.fieldLengths.add(0);
                                }
                            } else {
                                int gapStart = (int) elemOffset;
                                if (gapStart > 0) {
                                    this.fieldLengths.add(gapStart);
                                    this.fieldLengths.add(0);
                                }
                            }
                            this.fieldLengths.add(1);
                            this.fieldLengths.add(gapValue);
                            this.fieldCodes.add((int) elemOffset);
                            this.fieldCodes.add(gap);
                        }
                        SimpleAttributeSet attrs = new SimpleAttributeSet();
                        attrs.setAttributes(AttributeTextBuilder.mergeAttrArray(elemA.getAttributes(this.currentDoc), elemA.getOthers()));
                        this.styleManager.setIsField(attrs, false);
                        this.currentDoc.replace(fieldStart, fieldEnd - fieldStart, replacement, attrs);
                    } else {
                        int codeCount = this.fieldCodes.size();
                        if (codeCount / 2 > 0) {
                            int gapStart = (int) elemOffset;
                            codeCount -= 2;
                            if (gapStart - this.fieldCodes.get(codeCount) - 1 > 0) {
                                this.fieldLengths.add(gapStart - this.fieldCodes.get(codeCount) - 1);
                                this.fieldLengths.add(0);
                            }
                        } else {
                            int gapStart = (int) elemOffset;
                            if (gapStart > 0) {
                                this.fieldLengths.add(gapStart);
                                this.fieldLengths.add(0);
                            }
                        }
                        this.fieldLengths.add(1);
                        this.fieldLengths.add(-1);
                        this.fieldCodes.add((int) elemOffset);
                        this.fieldCodes.add(-fieldType);
                        this.currentDoc.replace(startOffset, elemA.length(), "*", elemA);
                        SimpleAttributeSet attrs2 = new SimpleAttributeSet();
                        this.styleManager.setPGFieldType(attrs2, Integer.MIN_VALUE);
                        this.currentDoc.setLeafAttributes(startOffset, 1, attrs2);
                    }
                    convertFields(elem);
                    return;
                }
            }
        }
    }

    private void writeBody(ComposeElement elem, boolean onlyReferenced, Vector bullets, boolean skipTabStops) throws IOException {
        if (!this.compactMode) {
            int sizeMark = this.writer.getPosition();
            this.writer.writeHeader(0, 0, 4000, 0);
            int startRow = this.currentElement.getStartParaRow(null);
            int endRow = this.currentElement.getEndParaRow(null);
            DoorsRecord recordA = this.currentElement.getSheet();
            for (int i = startRow; i < endRow; i++) {
                int totalCols = recordA.rowLength(i);
                for (int j = 1; j < totalCols; j++) {
                    TextLeafElement leaf = (TextLeafElement) recordA.getRaw(i, j); // choice: WPModelUtil.getLeaf is the cell object, as the leaf copy below reads it
                    if (leaf != null) {
                        char[] chars = leaf.getChars();
                        if (chars != null && chars.length > 0) {
                            if (j == totalCols - 1 && i == endRow - 1) {
                                char[] newChars = new char[chars.length - 1];
                                for (int k = 0; k < newChars.length; k++) {
                                    newChars[k] = chars[k];
                                }
                                chars = newChars;
                            } else if (chars[chars.length - 1] == '\n') {
                                chars[chars.length - 1] = '\r';
                            }
                            this.writer.writeChars(chars, 2);
                        }
                    }
                }
            }
            // an empty record is dropped
            if (this.writer.getPosition() - sizeMark == 8) {
                this.writer.seek(sizeMark);
            } else {
                this.writer.finishRecord(sizeMark);
            }
        }
        int i2 = this.paraKind;
        if (i2 == 2) {
            writeParaLevels();
            IntArrayList intArrayList = this.fieldCodes;
            if (intArrayList != null) {
                flushFieldCodes();
            }
            IntArrayList intArrayList2 = this.fieldLengths;
            if (intArrayList2 != null && intArrayList2.size() > 0) {
                writeFieldRuns();
            }
        } else {
            Vector<int[]> vector = this.attrRuns;
            if (vector != null) {
                vector.clear();
            }
            writeParagraphs(bullets, onlyReferenced);
            IntArrayList intArrayList3 = this.fieldCodes;
            if (intArrayList3 != null) {
                flushFieldCodes();
            }
            IntArrayList intArrayList4 = this.fieldLengths;
            if (intArrayList4 != null && intArrayList4.size() > 0) {
                writeFieldRuns();
            } else if (!this.compactMode && !onlyReferenced) {
                int sizeMark2 = this.writer.getPosition();
                this.writer.writeHeader(0, 0, 4010, 0);
                this.writer.writeInt((int) this.currentElement.getLength(this.currentDoc));
                this.writer.writeInt(0);
                this.writer.finishRecord(sizeMark2);
            }
            Vector<int[]> vector2 = this.attrRuns;
            if (vector2 != null && vector2.size() > 0) {
                writeAttrRuns();
            }
            if (!skipTabStops) {
                writeTabStops(elem, this.writer.getWriter());
            }
        }
    }

    private void writeObject(TextObject obj, ComposeElement elem, int objectType, boolean onlyReferenced, Vector bullets, boolean isTextBox) throws IOException {
        this.sheet = elem.getSheet();
        int mode = elem.getSheet().getSheetType();
        if (mode == 0) {
            this.inMainDoc = true;
            this.currentDoc = this.mainDoc;
        } else if (mode == 1) {
            this.inMainDoc = false;
            this.currentDoc = this.tempDoc;
        } else {
            return;
        }
        long startOff = elem.getStartOffset(this.currentDoc);
        long endOff = elem.getEndOffset(this.currentDoc);
        boolean hasField = this.fieldStartOffsets != null && this.fieldStartOffsets.get(Long.valueOf(startOff)) != null;
        boolean hasComment = this.hasObjects && this.model.getGroupType() == 4 && ((CommentHandler) this.currentDoc.getHandler(3)).hasComment(startOff, endOff);
        boolean needsConvert = this.model.getGroupType() == 0 || this.model.getGroupType() == 1 || this.model.getGroupType() == 3 || this.model.getGroupType() == 2
                || 6 == objectType || 8 == objectType || 7 == objectType || 9 == objectType;
        this.needsRebuild = needsConvert;
        if (!hasField && !this.needsRebuild && !hasComment) {
            this.currentElement = elem;
        } else {
            PresentationView view = this.pgDocument.getPresentationView();
            IntArrayList intArrayList = this.fieldCodes;
            if (intArrayList == null) {
                this.fieldCodes = new IntArrayList();
            } else {
                intArrayList.clear();
            }
            IntArrayList intArrayList2 = this.fieldLengths;
            if (intArrayList2 == null) {
                this.fieldLengths = new IntArrayList();
            } else {
                intArrayList2.clear();
            }
            this.currentElement = elem;
            if (obj != null && view != null) {
                // the text is changed inside a collected edit that is undone afterwards
                Document2 previousDoc = obj.getEWord().getDocument();
                this.host.setBatching(true);
                PageUndoManager manager = view == null ? new PageUndoManager(this.pgDocument) : view.getUndoManager();
                try {
                    manager.startCollectEdit(2);
                    if (hasComment) {
                        ((CommentHandler) this.currentDoc.getHandler(3)).deleteComment(startOff, endOff, true);
                    }
                    if (hasField || this.needsRebuild) {
                        convertFields(elem);
                    }
                    writeBody(elem, onlyReferenced, bullets, isTextBox);
                    CompoundEdit edit = manager.endCollectEdit(2);
                    edit.undo();
                    edit.die();
                    obj.getView().setDocument(previousDoc);
                    obj.getView().refresh();
                } finally {
                    this.host.setBatching(false);
                }
                if (view == null) {
                    manager.dispose();
                }
                return;
            }
            if (this.cachedSheet == null) {
                this.cachedSheet = this.sheetData.getOwner().createSheet(15);
            }
            this.newSheet = this.inMainDoc ? this.cachedSheet : this.cachedSheet.getDataSheet();
            this.currentElement = new ComposeElement();
            this.currentElement.setSheet(this.newSheet);
            this.currentElement.set(elem.getStartRow(), elem.getStartColumn(), elem.getEndRow(), elem.getEndColumn());
            this.currentElement.setStartParaRow(elem.getStartParaRow(null));
            this.currentElement.setAttrsID(elem.getAttrsID(), null);
            this.currentElement.setEndParaRow(elem.getEndParaRow(null));
            this.currentElement.setElementType((short) 350);
            rebuildSheet();
        }
        writeBody(this.currentElement, onlyReferenced, bullets, isTextBox);
    }

    /**
     * 功能:把段落的信息写入文件
     *
     * @param bullets
     *            段落标号数组
     * @throws IOException
     */
    private void writeParagraphs(Vector bullets, boolean onlyReferenced) throws IOException {
        DoorsRecord recordA = this.currentElement.getSheet();
        int startRow = this.currentElement.getStartParaRow(null);
        int endRow = this.currentElement.getEndParaRow(null);
        int sizeMark = this.writer.getPosition();
        this.writer.writeHeader(0, 0, 4001, 0);
        for (int i = startRow; i < endRow; i++) {
            TextRangeElement rangeElem = (TextRangeElement) recordA.getRaw(i, 0);
            if (rangeElem != null) {
                long paraLen = this.compactMode ? 1L : DocConvertUtil.totalElementLength(i, this.sheet);
                this.writer.writeInt((int) paraLen);
                int paraLevel = this.styleManager.getParaLevel(rangeElem);
                int ordinalLevel = paraLevel > 0 ? paraLevel - 1 : paraLevel;
                if (ordinalLevel > 4) {
                    ordinalLevel = 4;
                }
                this.writer.writeShort(ordinalLevel);
                int styleID = this.styleManager.getBasedStyle(rangeElem);
                if (styleID <= 0) {
                    styleID = 1;
                }
                SimpleAttributeSet baseAttrs = new SimpleAttributeSet((short[]) this.sheetData.getRaw(50, styleID));
                writeParaFormatChanges(this.writer, rangeElem, bullets, baseAttrs, onlyReferenced, (TextLeafElement) recordA.getRaw(i, 1));
            }
        }
        // runs of text that carry actions: start, end, action, hover action, link
        int[] arr_attrRun = {-1, -1, -1, -1, -1};
        int charRunPos = 0;
        int runPos = 0;
        for (int i2 = startRow; i2 < endRow; i2++) {
            TextRangeElement rangeElem = (TextRangeElement) recordA.getRaw(i2, 0);
            if (rangeElem != null) {
                this.styleManager.getParaLevel(rangeElem);
                int styleID2 = this.styleManager.getBasedStyle(rangeElem);
                if (styleID2 <= 0) {
                    styleID2 = 1;
                }
                SimpleAttributeSet baseAttrs2 = new SimpleAttributeSet((short[]) this.sheetData.getRaw(50, styleID2));
                int cols2 = this.sheet.rowLength(i2);
                if (this.compactMode && cols2 > 2) {
                    cols2 = 2;
                }
                for (int j = 1; j < cols2; j++) {
                    TextLeafElement charElem = (TextLeafElement) recordA.getRaw(i2, j);
                    if (charElem != null) {
                        long charLen = this.compactMode ? 1L : charElem.getLength(null);
                        this.writer.writeInt((int) charLen);
                        writeCharFormatChanges(this.writer, charElem, baseAttrs2, charRunPos);
                        int actionIndex = this.styleManager.getAttribute(charElem.getOtherAttr(), 32727);
                        int hoverActionIndex = this.styleManager.getAttribute(charElem.getOtherAttr(), 32726);
                        int linkIndex = this.styleManager.getAttribute(charElem.getOtherAttr(), 32728);
                        if (actionIndex >= 0 && actionIndex != Integer.MAX_VALUE
                                || hoverActionIndex >= 0 && hoverActionIndex != Integer.MAX_VALUE
                                || linkIndex >= 0 && linkIndex != Integer.MAX_VALUE) {
                            if (this.attrRuns == null) {
                                this.attrRuns = new Vector<>();
                            }
                            if (actionIndex == arr_attrRun[2] && hoverActionIndex == arr_attrRun[3] && linkIndex == arr_attrRun[4] && runPos == arr_attrRun[1]) {
                                runPos = (int) (runPos + charLen);
                                arr_attrRun[1] = runPos;
                            } else {
                                if (arr_attrRun[2] != -1 || arr_attrRun[3] != -1 || arr_attrRun[4] != -1) {
                                    this.attrRuns.add(arr_attrRun);
                                    arr_attrRun = new int[]{-1, -1, -1, -1, -1};
                                }
                                arr_attrRun[0] = runPos;
                                runPos = (int) (runPos + charLen);
                                arr_attrRun[1] = runPos;
                                if (actionIndex >= 0 && actionIndex != Integer.MAX_VALUE) {
                                    arr_attrRun[2] = actionIndex;
                                }
                                if (hoverActionIndex >= 0 && hoverActionIndex != Integer.MAX_VALUE) {
                                    arr_attrRun[3] = hoverActionIndex;
                                }
                                if (linkIndex >= 0 && linkIndex != Integer.MAX_VALUE) {
                                    arr_attrRun[4] = linkIndex;
                                }
                            }
                        } else {
                            if (arr_attrRun[2] != -1 || arr_attrRun[3] != -1 || arr_attrRun[4] != -1) {
                                this.attrRuns.add(arr_attrRun);
                                arr_attrRun = new int[]{-1, -1, -1, -1, -1};
                            }
                            runPos = (int) (runPos + charLen);
                        }
                    }
                }
                charRunPos += 1024;
            }
        }
        if (arr_attrRun[2] != -1 || arr_attrRun[3] != -1 || arr_attrRun[4] != -1) {
            this.attrRuns.add(arr_attrRun);
        }
        this.writer.finishRecord(sizeMark);
    }

    /**
     * 功能:写字符的颜色
     *
     * @param attrs
     *            字符属性
     * @param destColor
     *            颜色数据
     * @return 颜色是否存在
     */
    private boolean fillFontColor(AttributeSet2 attrs, byte[] destColor) {
        int colorIndex = this.styleManager.getFontColorScheme(attrs);
        if (colorIndex >= 0 && colorIndex <= 7) {
            destColor[3] = (byte) colorIndex;
        } else {
            com.android.a.a.g colorValue = this.styleManager.getFontColor(attrs);
            if (colorValue == null) {
                destColor[3] = -2;
                return false;
            }
            destColor[0] = (byte) colorValue.c();
            destColor[1] = (byte) colorValue.e();
            destColor[2] = (byte) colorValue.f();
            destColor[3] = -2;
        }
        return true;
    }

    private int mapAlignType(int AlignType) {
        switch (AlignType) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 3:
                return 3;
            default:
                return 0;
        }
    }

    private int internFontName(String name) {
        if (name != null && name.length() != 0 && this.fontNames != null) {
            int index = this.fontNames.indexOf(name);
            if (index == -1) {
                this.fontNames.add(name);
                index = this.fontNames.size() - 1;
            }
            return index;
        }
        return -1;
    }

    private void writeFieldRuns() throws IOException {
        int totalRuns = this.fieldLengths.size() / 2;
        if (totalRuns > 0) {
            int sizeMark = this.writer.getPosition();
            this.writer.writeHeader(0, 0, 4010, 0);
            while (totalRuns-- > 0) {
                int count = this.fieldLengths.get(0);
                int field = this.fieldLengths.get(1);
                this.fieldLengths.removeAt(0);
                this.fieldLengths.removeAt(0);
                this.writer.writeInt(count);
                if (field != 0) {
                    if (field != -1) {
                        this.writer.writeInt(7);
                        this.writer.writeShort(0);
                        this.writer.writeShort(field);
                        this.writer.writeShort(1033);
                    } else {
                        int localeId = DocConvertUtil.toLocaleId(this.model.getGroupType() == 3 ? this.model.getTextSize()
                                : this.model.getGroupType() == 2 && this.pgDocument.getCurrentGroup() != null ? this.pgDocument.getCurrentGroup().getTextSize()
                                : this.pgDocument.getDateLanguage());
                        if (localeId != 0) {
                            this.writer.writeInt(6);
                            this.writer.writeShort(localeId);
                        } else {
                            this.writer.writeInt(1);
                        }
                        this.writer.writeShort(0);
                    }
                } else {
                    this.writer.writeInt(1);
                    this.writer.writeShort(0);
                }
            }
            this.writer.finishRecord(sizeMark);
        }
    }

    /**
     * 功能:把文本复制到临时表，并把每个域合并为一个占位符'*'
     */
    private void rebuildSheet() {
        int startRow = this.currentElement.getStartRow();
        int endRow = this.currentElement.getEndRow();
        for (; startRow <= endRow; startRow++) {
            int totalCols = this.sheet.getColumnCount(startRow);
            for (int j = 0; j < totalCols; j++) {
                if (j == 0) {
                    this.newSheet.setCellObject(startRow, j, this.sheet.getRaw(startRow, j));
                } else {
                    TextLeafElement leaf = (TextLeafElement) this.sheet.getRaw(startRow, j);
                    if (leaf != null) {
                        char[] chars = leaf.getChars();
                        TextLeafElement newLeaf = (TextLeafElement) leaf.clone();
                        newLeaf.setChars(chars);
                        newLeaf.setSharedAttrIndex(this.sheet.getOwner().getRecordCache(), leaf.getSharedAttrIndex(), this.sheet.getSheetId(), this.newSheet.getSheetId());
                        this.newSheet.setCellObject(startRow, j, newLeaf);
                    }
                }
            }
        }
        this.sheet = this.newSheet;
        int startParaRow = this.currentElement.getStartParaRow(null);
        int endParaRow = this.currentElement.getEndParaRow(null);
        long startOff = this.currentElement.getStartOffset(this.currentDoc);
        IntArrayList fieldPositions = new IntArrayList();
        StringBuffer cBuf = null;
        TextSegment topField = null;
        long fieldCharacters = 0L;
        for (; startParaRow < endParaRow; startParaRow++) {
            int totalCols = this.sheet.getColumnCount(startParaRow);
            long base = startOff;
            for (int j = 1; j < totalCols; j++) {
                TextLeafElement leaf = (TextLeafElement) this.sheet.getRaw(startParaRow, j);
                if (leaf != null) {
                    int fieldCode = this.styleManager.getPGFieldType(leaf);
                    if (fieldCode != Integer.MIN_VALUE && fieldCode != 0) {
                        if (startOff != base) {
                            this.fieldLengths.add((int) (startOff - base));
                            this.fieldLengths.add(0);
                        }
                        this.fieldLengths.add(1);
                        this.fieldLengths.add(-1);
                        this.fieldCodes.add((int) fieldCharacters);
                        this.fieldCodes.add(-fieldCode);
                        fieldPositions.add(startParaRow);
                        fieldPositions.add(j);
                        fieldPositions.add(0);
                        fieldCharacters += 1L;
                        startOff += leaf.getLength(null);
                        base = startOff;
                    } else {
                        if (this.styleManager.isField(leaf)) {
                            if (cBuf == null) {
                                cBuf = new StringBuffer();
                            }
                            cBuf.append(leaf.getText());
                            long elemEnd = startOff + leaf.getLength(null);
                            for (long pos = startOff; pos < elemEnd; pos += 1L) {
                                topField = this.fieldsByOffset.get(pos);
                                if (topField != null) {
                                    break;
                                }
                            }
                            if (topField != null) {
                                if (startOff != base) {
                                    this.fieldLengths.add((int) (startOff - base));
                                    this.fieldLengths.add(0);
                                }
                                this.fieldLengths.add(1);
                                this.fieldCodes.add((int) fieldCharacters);
                                fieldCharacters += 1L;
                                long fieldEnd = topField.getEndOffset(this.currentDoc);
                                int next = j + 1;
                                while (next < totalCols) {
                                    startOff += leaf.getLength(null);
                                    if (startOff == fieldEnd) {
                                        this.fieldCodes.add(DocConvertUtil.parseDateFormat(cBuf.toString(), this.fieldLengths));
                                        cBuf.setLength(0);
                                        fieldPositions.add(startParaRow);
                                        fieldPositions.add(j);
                                        fieldPositions.add(next - j - 1);
                                        next--;
                                        break;
                                    }
                                    if (startOff <= fieldEnd) {
                                        leaf = (TextLeafElement) this.sheet.getRaw(startParaRow, next);
                                        cBuf.append(leaf.getText());
                                        next++;
                                        continue;
                                    }
                                    this.fieldCodes.add(DocConvertUtil.parseDateFormat(cBuf.toString(), this.fieldLengths));
                                    cBuf.setLength(0);
                                    fieldPositions.add(startParaRow);
                                    fieldPositions.add(j);
                                    fieldPositions.add(next - j - 2);
                                    next--;
                                    next--;
                                    startOff -= leaf.getLength(null);
                                    break;
                                }
                                base = startOff;
                                j = next;
                            }
                            continue;
                        }
                        long length = leaf.getLength(null);
                        fieldCharacters += length;
                        startOff += length;
                    }
                }
            }
            long rest = startOff - base;
            if (rest > 0L) {
                this.fieldLengths.add((int) rest);
                this.fieldLengths.add(0);
            }
        }
        int fieldCount = fieldPositions.size() / 3;
        char[] starBuf = {'*'};
        int row = 0;
        int removed = 0;
        for (int index = 0; index < fieldCount; index++) {
            int pos = index * 3;
            if (row != fieldPositions.get(pos)) {
                removed = 0;
            }
            row = fieldPositions.get(pos);
            int colStart = fieldPositions.get(pos + 1) - removed;
            ((TextLeafElement) this.sheet.getRaw(row, colStart)).setChars(starBuf);
            int colCount = fieldPositions.get(pos + 2);
            this.sheet.removeCells(row, colStart + 1, colCount);
            removed += colCount;
        }
    }

    /**
     * 功能:把段落层次的信息写入文件
     *
     * @throws IOException
     */
    private void writeParaLevels() throws IOException {
        int sizeMark = this.writer.getPosition();
        this.writer.writeHeader(0, 0, 4002, 0);
        int startRow = this.currentElement.getStartParaRow(null);
        int endRow = this.currentElement.getEndParaRow(null);
        DoorsRecord recorder = this.currentElement.getSheet();
        for (int i = startRow; i < endRow; i++) {
            TextRangeElement rangeElem = (TextRangeElement) recorder.getRaw(i, 0);
            this.writer.writeInt((int) DocConvertUtil.totalElementLength(i, this.sheet));
            int paraLevel = this.styleManager.getParaLevel(rangeElem.getAttributes());
            int ordinalLevel = paraLevel > 0 ? paraLevel - 1 : paraLevel;
            if (ordinalLevel > 4) {
                ordinalLevel = 4;
            }
            this.writer.writeShort(ordinalLevel);
        }
        this.writer.finishRecord(sizeMark);
    }

    private void loadFieldMaps() {
        int fieldCount = this.sheetData.getColumnCount(64);
        if (fieldCount > 0) {
            this.fieldsByOffset = new HashMap<>();
            this.fieldStartOffsets = new HashMap<>();
            for (int i2 = 0; i2 < fieldCount; i2++) {
                TextSegment field = (TextSegment) this.sheetData.getRaw(64, i2);
                if (field != null) {
                    long fieldStartOffset = field.getStartOffset(this.mainDoc);
                    if (this.mainDoc.getRoot(fieldStartOffset) != null) {
                        this.fieldStartOffsets.put(Long.valueOf(this.mainDoc.getRange(fieldStartOffset).getStartOffset(this.mainDoc)), 1);
                        this.fieldsByOffset.put(Long.valueOf(fieldStartOffset), field);
                    }
                }
            }
        }
    }

    private void flushFieldCodes() {
        int totalFields = this.fieldCodes.size();
        byte[] position = new byte[4];
        byte[] identity = new byte[4];
        for (int i = 0; i < totalFields / 2; i++) {
            int count = this.fieldCodes.get(1);
            position[0] = (byte) this.fieldCodes.get(0);
            if (count < 0) {
                switch (-count) {
                    case 1:
                        this.writer.writeHeader(0, 0, 4090, 4);
                        break;
                    case 2:
                        this.writer.writeHeader(0, 0, 4088, 4);
                        break;
                    case 3:
                        this.writer.writeHeader(0, 0, 4056, 4);
                        break;
                    case 4:
                        this.writer.writeHeader(0, 0, 4089, 4);
                        break;
                    default:
                        this.writer.writeHeader(0, 0, 4090, 4);
                        break;
                }
                this.writer.writeBytes(position);
            } else {
                this.writer.writeHeader(0, 0, 4087, 8);
                identity[0] = (byte) count;
                this.writer.writeBytes(position);
                this.writer.writeBytes(identity);
            }
            this.fieldCodes.removeAt(0);
            this.fieldCodes.removeAt(0);
        }
        this.fieldCodes.clear();
    }

    private void writeAttrRuns() throws IOException {
        int runStart;
        int runEnd;
        int i = 0;
        int size = this.attrRuns.size();
        while (i < size) {
            int[] arr_attrRun = this.attrRuns.get(i);
            if (arr_attrRun[2] != -1) {
                ShapeStyle style = (ShapeStyle) this.sheetData.getRaw(29, arr_attrRun[2]);
                if (style != null) {
                    writeHyperlink(style, 0, this.writer, style.getPaint());
                    runStart = arr_attrRun[0];
                    runEnd = arr_attrRun[1];
                    writeBorderRecord(this.writer, 0, runStart, runEnd);
                }
            } else if (arr_attrRun[4] != -1) {
                FileLink fileLink = (FileLink) this.sheetData.getRaw(30, arr_attrRun[4]);
                ShapeStyle style2 = ColorHelper.createHyperlinkAction(this.sheetData, fileLink);
                if (style2 != null) {
                    writeHyperlink(style2, 0, this.writer, fileLink);
                    runStart = arr_attrRun[0];
                    runEnd = arr_attrRun[1];
                    writeBorderRecord(this.writer, 0, runStart, runEnd);
                }
            }
            if (arr_attrRun[3] != -1) {
                ShapeStyle style3 = (ShapeStyle) this.sheetData.getRaw(29, arr_attrRun[3]);
                if (style3 != null) {
                    writeHyperlink(style3, 1, this.writer, style3.getPaint());
                    writeBorderRecord(this.writer, 1, arr_attrRun[0], arr_attrRun[1]);
                }
            }
            i++;
        }
    }

    public int countSetFlags(LayoutInfo flags) {
        int result = 0;
        for (int i = 0; i < 8; i++) {
            int flag = flags.getSlot(i);
            // choice: the counted slots are the title (A) and body (B) placeholders
            if (ColorHelper.isBoundaryTypeA(flag) || ColorHelper.isBoundaryTypeB(flag)) {
                result++;
            }
        }
        return result;
    }

    public int writeCharFormatChanges(RecordWriter writer, AttributeSet2 attrs, AttributeSet2 baseAttrs, int size) {
        boolean bold = false;
        boolean italic = false;
        boolean shadow = false;
        boolean emboss = false;
        boolean underline = false;
        boolean multiBytes = false;
        int recordFlags = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, -306, this.mainDoc)) {
            bold = this.styleManager.isBold(attrs);
            if (bold != this.styleManager.isBold(baseAttrs)) {
                recordFlags = FileUtil2.setBit(0, 0, true);
            }
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -305, this.mainDoc)) {
            italic = this.styleManager.isItalic(attrs);
            if (italic != this.styleManager.isItalic(baseAttrs)) {
                recordFlags = FileUtil2.setBit(recordFlags, 1, true);
            }
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -296, this.mainDoc)) {
            shadow = this.styleManager.isShadow(attrs);
            if (shadow != this.styleManager.isShadow(baseAttrs)) {
                recordFlags = FileUtil2.setBit(recordFlags, 4, true);
            }
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -296, this.mainDoc)) {
            emboss = this.styleManager.isEmboss(attrs);
            if (emboss != this.styleManager.isEmboss(baseAttrs)) {
                recordFlags = FileUtil2.setBit(recordFlags, 9, true);
            }
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -301, this.mainDoc)) {
            int underlineType = this.styleManager.getUnderlineType(attrs);
            underline = underlineType != 0 && underlineType != -1;
            if (underlineType != this.styleManager.getUnderlineType(baseAttrs)) {
                recordFlags = FileUtil2.setBit(recordFlags, 2, true);
            }
        }
        if (AttributeTextBuilder.hasAttribute(attrs, -481, this.mainDoc) && FileUtil2.isBitSet(this.styleManager.getText_22font_flag(attrs), 0)) {
            multiBytes = true;
            recordFlags = FileUtil2.setBit(recordFlags, 5, true);
        }
        int valueFlags = packFlags7(bold, italic, shadow, emboss, underline, multiBytes, false);
        if (this.hasBullets) {
            recordFlags += size;
            valueFlags += size;
        }
        int latinFont = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, 106, this.mainDoc)) {
            latinFont = internFontName(this.styleManager.getLatinName(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 16, true);
        }
        int asiaFont = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, 107, this.mainDoc)) {
            asiaFont = internFontName(this.styleManager.getAsiaName(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 21, true);
        }
        int complexFont = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, 108, this.mainDoc)) {
            float size1 = AttributeTextBuilder.hasAttribute(attrs, -304, this.mainDoc) ? this.styleManager.getFontSize(attrs) : this.styleManager.getFontSize(baseAttrs);
            float size2 = AttributeTextBuilder.hasAttribute(attrs, -302, this.mainDoc) ? this.styleManager.getFontSizeComplexText(attrs) : this.styleManager.getFontSizeComplexText(baseAttrs);
            complexFont = internFontName(size1 == size2 ? this.styleManager.getComplexTextName(attrs) : this.styleManager.getLatinName(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 22, true);
        }
        int replaceFont = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, 109, this.mainDoc)) {
            replaceFont = internFontName(this.styleManager.getReplaceFontName(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 23, true);
        }
        int fontSize = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, -304, this.mainDoc)) {
            fontSize = (int) this.styleManager.getFontSize(attrs);
            recordFlags = FileUtil2.setBit(recordFlags, 17, true);
        } else if (this.afterSpecialObject) {
            fontSize = (int) this.styleManager.getFontSize(baseAttrs);
            recordFlags = FileUtil2.setBit(recordFlags, 17, true);
        }
        byte[] fontColor = new byte[4];
        if ((AttributeTextBuilder.hasAttribute(attrs, -303, this.mainDoc) || AttributeTextBuilder.hasAttribute(attrs, -7, this.mainDoc)) && fillFontColor(attrs, fontColor)) {
            recordFlags = FileUtil2.setBit(recordFlags, 18, true);
        }
        int scriptPos = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, -297, this.mainDoc)) {
            int scriptType = this.styleManager.getScriptType(attrs);
            if (scriptType == 1) {
                scriptPos = 30;
            } else if (scriptType == 2) {
                scriptPos = -25;
            }
            if (scriptPos != 0) {
                recordFlags = FileUtil2.setBit(recordFlags, 19, true);
            }
        }
        writer.writeOptions(valueFlags, latinFont, asiaFont, complexFont, replaceFont, fontSize, fontColor, scriptPos, false, recordFlags);
        return fontSize;
    }

    /**
     * 功能:写字符的属性
     *
     * @param writer
     *            要写的记录
     * @param attrs
     *            字符属性
     * @param isInc
     *            是否为增量格式
     * @param baseAttrs
     *            基准属性
     * @return 返回字符大小
     */
    public int writeCharFormat(RecordWriter writer, AttributeSet2 attrs, boolean isInc, AttributeSet2 baseAttrs) {
        int flags = 0;
        boolean bold = this.styleManager.isBold(attrs);
        if (isInc ? AttributeTextBuilder.hasAttribute(attrs, -306, this.mainDoc) && bold != this.styleManager.isBold(baseAttrs) : bold) {
            flags = FileUtil2.setBit(0, 0, true);
        }
        boolean italic = this.styleManager.isItalic(attrs);
        if (isInc ? AttributeTextBuilder.hasAttribute(attrs, -305, this.mainDoc) && italic != this.styleManager.isItalic(baseAttrs) : italic) {
            flags = FileUtil2.setBit(flags, 1, true);
        }
        boolean shadow = this.styleManager.isShadow(attrs);
        if (isInc ? AttributeTextBuilder.hasAttribute(attrs, -296, this.mainDoc) && shadow != this.styleManager.isShadow(baseAttrs) : shadow) {
            flags = FileUtil2.setBit(flags, 4, true);
        }
        boolean emboss = this.styleManager.isEmboss(attrs);
        if (isInc ? AttributeTextBuilder.hasAttribute(attrs, -296, this.mainDoc) && emboss != this.styleManager.isEmboss(baseAttrs) : emboss) {
            flags = FileUtil2.setBit(flags, 9, true);
        }
        int underlineType = this.styleManager.getUnderlineType(attrs);
        boolean underline = underlineType != 0 && underlineType != -1;
        int recordFlags = FileUtil2.setBit(flags, 2, true);
        int valueFlags = packFlags7(bold, italic, shadow, emboss, underline, false, true);
        recordFlags = FileUtil2.setBit(FileUtil2.setBit(recordFlags, 16, true), 21, true);
        int fontSize = (int) this.styleManager.getFontSize(attrs);
        recordFlags = FileUtil2.setBit(recordFlags, 17, true);
        byte[] fontColor = new byte[4];
        fillFontColor(attrs, fontColor);
        recordFlags = FileUtil2.setBit(recordFlags, 18, true);
        int scriptType = this.styleManager.getScriptType(attrs);
        int scriptPos = scriptType == 1 ? 30 : scriptType == 2 ? -25 : 0;
        recordFlags = FileUtil2.setBit(recordFlags, 19, true);
        int complexFont;
        if (AttributeTextBuilder.hasAttribute(attrs, 108, this.mainDoc) && this.styleManager.getFontSize(attrs) == this.styleManager.getFontSizeComplexText(attrs)
                || "MS PGothic".equals(this.styleManager.getAsiaName(attrs))) {
            complexFont = internFontName(this.styleManager.getComplexTextName(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 22, true);
        } else {
            complexFont = 0;
        }
        writer.writeOptions(valueFlags, internFontName(this.styleManager.getLatinName(attrs)), internFontName(this.styleManager.getAsiaName(attrs)), complexFont, 0, fontSize, fontColor, scriptPos, true, recordFlags);
        return fontSize;
    }

    public int mapObjectType(ShapeGroup2 group, int objectKind, int subType) {
        switch (objectKind) {
            case 0:
                switch (subType) {
                    case -8:
                        return 8;
                    case -7:
                        return 7;
                    case -6:
                        return 6;
                    case -5:
                        return 5;
                    case -4:
                        return 2;
                    case -3:
                        return 1;
                    case -2:
                        return 0;
                    default:
                        return 4;
                }
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                return 6;
            case 5:
                return 2;
            case 10:
                return 5;
            case 12:
                return 2;
            case 13:
            case 17:
                return 0;
            case 14:
                if (subType == -9) {
                    return 4;
                }
                if (group.getGroupType() == 4 && group.getOutlineOptions().isEnabled()) {
                    return 7;
                }
                return 1;
            case 15:
                return 6;
            case 16:
                return 5;
            case 18:
            case 19:
                if (group.getGroupType() == 4 && group.getOutlineOptions().isEnabled()) {
                    return 7;
                }
                return 1;
            default:
                return 4;
        }
    }

    public int internImageName(String fileName) {
        if (fileName == null) {
            return -1;
        }
        if (this.imageNames == null) {
            this.imageNames = new Vector<>();
            this.imageNames.add(fileName);
            return 0;
        }
        int index = this.imageNames.indexOf(fileName);
        if (index != -1) {
            return index;
        }
        this.imageNames.add(fileName);
        return this.imageNames.size() - 1;
    }

    /**
     * 取得表格对象的样式信息
     *
     * @param obj
     * @return
     */
    public TableModel getTableStyle(TextObject obj) {
        TextRangeElement text;
        if (obj == null) {
            return null;
        }
        ComposeElement range = obj.getRange();
        if (range == null || (text = (TextRangeElement) this.sheetData.getRaw(range.getStartParaRow(null), 0)) == null) {
            return null;
        }
        return TableUtils.getTableOfParagraph(text, this.tempDoc);
    }

    /**
     * 取样式属性
     *
     * @param index
     * @return
     */
    public SimpleAttributeSet getStyleAttrs(int index) {
        short[] t = (short[]) this.sheetData.getRaw(50, index);
        return t != null ? new SimpleAttributeSet(t) : new SimpleAttributeSet();
    }

    public void release() {
        DoorsRecord r = this.cachedSheet;
        if (r != null) {
            r.dispose();
            this.cachedSheet = null;
        }
        if (this.tempDoc != null) {
            this.tempDoc = null;
        }
        if (this.mainDoc != null) {
            this.mainDoc = null;
        }
        if (this.currentDoc != null) {
            this.currentDoc = null;
        }
        if (this.fontNames != null) {
            this.fontNames.clear();
            this.fontNames = null;
        }
        if (this.currentElement != null) {
            this.currentElement = null;
        }
        if (this.fieldsByOffset != null) {
            this.fieldsByOffset.clear();
            this.fieldsByOffset = null;
        }
        if (this.fieldCodes != null) {
            this.fieldCodes.clear();
            this.fieldCodes = null;
        }
        if (this.fieldLengths != null) {
            this.fieldLengths.clear();
            this.fieldLengths = null;
        }
        if (this.fieldStartOffsets != null) {
            this.fieldStartOffsets.clear();
            this.fieldStartOffsets = null;
        }
        if (this.attrRuns != null) {
            this.attrRuns.clear();
            this.attrRuns = null;
        }
        if (this.lastEntry != null) {
            this.lastEntry = null;
        }
        this.context = null;
        this.pgDocument = null;
        this.styleManager = null;
        this.sheetData = null;
        this.writer = null;
        this.currentElement = null;
        this.sheet = null;
        this.newSheet = null;
        this.cachedSheet = null;
        this.currentDoc = null;
        SoundExContext soundExContext = this.owner;
        if (soundExContext != null) {
            soundExContext.close();
            this.owner = null;
        }
        Vector<String> vector = this.imageNames;
        if (vector != null) {
            vector.clear();
            this.imageNames = null;
        }
        this.file = null;
        this.model = null;
    }

    public void writeHyperlink(ShapeStyle info, int index, RecordWriter writer, FileLink link) throws IOException {
        int actionType = info.getState();
        String macroName = "";
        int slideIndex;
        String address;
        int jump;
        String target;
        int slideId;
        int hyperlinkType;
        int hyperlinkId;
        boolean navigable;
        if (actionType != 0) {
            FileLink outLink = link != null ? link : info.getPaint();
            hyperlinkId = this.context.getHyperlinkId();
            hyperlinkType = info.getMode();
            if (outLink == null || (target = outLink.resolveAgainst(this.file.getName())) == null || target.length() == 0) {
                target = info.getName();
            }
            if (actionType == 1 && hyperlinkType == 11) {
                if (outLink != null) {
                    int protocol = outLink.getLinkType();
                    int type = outLink.getMode();
                    if (protocol == 1 && type == 2) {
                        int jumpType = outLink.getSubType();
                        if (jumpType == 2) {
                            hyperlinkType = outLink.getBorderStyle();
                            actionType = 1;
                        } else if (jumpType == 0) {
                            actionType = 1;
                            hyperlinkType = 7;
                        } else if (jumpType == 1) {
                            actionType = 1;
                            hyperlinkType = 6;
                        } else {
                            actionType = 1;
                        }
                    }
                } else {
                    actionType = 0;
                    hyperlinkType = 0;
                }
            }
            if (actionType == 1) {
                slideId = -1;
                switch (hyperlinkType) {
                    case 0:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 1;
                        hyperlinkType = 0;
                        slideId = 0;
                        break;
                    case 1:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 2;
                        hyperlinkType = 1;
                        slideId = 0;
                        break;
                    case 2:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 3;
                        hyperlinkType = 2;
                        slideId = 0;
                        break;
                    case 3:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 4;
                        hyperlinkType = 3;
                        slideId = 0;
                        break;
                    case 4:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 5;
                        hyperlinkType = 255;
                        slideId = 0;
                        break;
                    case 5:
                        actionType = 3;
                        slideIndex = 0;
                        jump = 6;
                        hyperlinkType = 255;
                        slideId = 0;
                        break;
                    case 6: {
                        SlideNameIndex names = this.pgDocument.getSlideNames();
                        if (names != null) {
                            SlideNameEntry entry = names.find(target);
                            if (entry != null) {
                                int[] ids = entry.getSlideIds();
                                if (ids != null && ids.length > 0) {
                                    slideId = ids[0];
                                    slideIndex = this.pgDocument.getSlideIndex(slideId);
                                } else {
                                    slideIndex = 0;
                                }
                            } else {
                                slideIndex = 0;
                                slideId = 0;
                            }
                            actionType = 7;
                            jump = 0;
                            hyperlinkType = 6;
                            break;
                        }
                        actionType = 7;
                        slideIndex = 0;
                        jump = 0;
                        hyperlinkType = 6;
                        slideId = 0;
                        break;
                    }
                    case 7:
                        slideId = info.getLayer();
                        if (slideId == -1 && outLink != null) {
                            slideId = outLink.getCount();
                        }
                        if (slideId != -1) {
                            slideIndex = this.pgDocument.getSlideIndex(slideId);
                            if (slideIndex == -1) {
                                actionType = 4;
                                slideIndex = 0;
                                jump = 0;
                                hyperlinkType = 7;
                                slideId = 0;
                                break;
                            }
                            actionType = 4;
                        } else {
                            actionType = 4;
                            slideIndex = 0;
                        }
                        jump = 0;
                        hyperlinkType = 7;
                        break;
                    case 8:
                        if (outLink != null && outLink.getLinkType() == 3) {
                            target = "mailto:" + target;
                        }
                        actionType = 4;
                        slideIndex = 0;
                        jump = 0;
                        hyperlinkType = 8;
                        slideId = 0;
                        break;
                    case 9:
                        if (target != null && target.length() > 3) {
                            String prefix = target.substring(0, 3);
                            if (!prefix.equalsIgnoreCase("") && !prefix.equalsIgnoreCase("ftp")) {
                                hyperlinkType = 10;
                            } else {
                                hyperlinkType = 8;
                            }
                        } else {
                            hyperlinkType = 10;
                        }
                        actionType = 4;
                        slideIndex = 0;
                        jump = 0;
                        slideId = 0;
                        break;
                    case 10: {
                        hyperlinkType = 9;
                        int lastIndex = target.lastIndexOf("");
                        if (lastIndex != -1) {
                            target = target.substring(0, lastIndex + 4);
                        }
                        actionType = 4;
                        slideIndex = 0;
                        jump = 0;
                        slideId = 0;
                        break;
                    }
                    case 11:
                        if (outLink != null) {
                            if (outLink.getLinkType() == 3) {
                                target = "mailto:" + target;
                                hyperlinkType = 8;
                            } else {
                                hyperlinkType = 10;
                            }
                            actionType = 4;
                        }
                        slideIndex = 0;
                        jump = 0;
                        slideId = 0;
                        break;
                    default:
                        slideIndex = 0;
                        jump = 0;
                        slideId = 0;
                        break;
                }
            } else {
                if (actionType == 2) {
                    actionType = 2;
                    slideIndex = 0;
                    jump = 0;
                    hyperlinkType = 255;
                } else if (actionType == 3) {
                    actionType = 1;
                    slideIndex = 0;
                    jump = 0;
                    hyperlinkType = 0;
                } else if (actionType != 4) {
                    slideIndex = 0;
                    jump = 0;
                } else {
                    actionType = 6;
                    slideIndex = 0;
                    jump = 0;
                    hyperlinkType = 255;
                }
                slideId = 0;
            }
            navigable = actionType != 2 && actionType != 6;
            if (actionType != 2 && (actionType != 4 || hyperlinkType != 7 && hyperlinkType != 8 && hyperlinkType != 10)) {
                address = "";
            } else {
                address = target;
            }
            if (actionType == 2 || actionType == 7) {
                macroName = target;
            }
            if (actionType == 2 || hyperlinkType == 255) {
                hyperlinkId = 0;
            }
        } else {
            target = "";
            address = "";
            macroName = "";
            slideId = 0;
            navigable = false;
            jump = 0;
            hyperlinkType = 0;
            hyperlinkId = 0;
            slideIndex = 0;
        }
        if (hyperlinkType == 255 || actionType == 2) {
            navigable = false;
        }
        int hasSound;
        int soundId;
        int flags;
        if (info.hasSound()) {
            int format = info.getSoundFormat();
            if (format != 1) {
                SoundRecordWriter soundWriter = this.context.getHelper();
                soundWriter.addSound(format, info.getSoundData(), this.owner);
                soundId = soundWriter.getSoundId();
                flags = 0;
                hasSound = 1;
            } else {
                flags = FileUtil2.setBit(0, 1, true);
                hasSound = 1;
                soundId = 0;
            }
        } else {
            flags = 0;
            hasSound = 0;
            soundId = 0;
        }
        int animated;
        if (info.isAnimated()) {
            animated = 1;
            flags = FileUtil2.setBit(flags, 0, true);
        } else {
            animated = 0;
        }
        int writtenId;
        int writtenAction;
        int writtenType;
        if (actionType == 0 && hasSound == 0 && animated == 0) {
            soundId = 0;
            writtenId = 0;
            writtenAction = 0;
            jump = 0;
            flags = 0;
            writtenType = 255;
        } else {
            writtenId = hyperlinkId;
            writtenAction = actionType;
            writtenType = hyperlinkType;
        }
        writeParaRecord(writer, index, soundId, writtenId, writtenAction, jump, flags, writtenType, macroName);
        // choice: the entry is the RecordAttributes the ExObjList writer (DocumentWriter: isEnabled, getHeight as the exHyperlinkId, getText)
        // and the hyperlink property writer (SummaryInfoWriter.writeFieldEntry: getWidth action 3/4/7, getIndent hyperlink type, getName, getCount slide id, getSize slide index) read from hyperlinks
        this.lastEntry = new RecordAttributes();
        this.lastEntry.setOffset(index);
        this.lastEntry.setWidth(actionType);
        this.lastEntry.setIndent(hyperlinkType);
        this.lastEntry.setName(target);
        this.lastEntry.setCount(slideId);
        this.lastEntry.setSize(slideIndex);
        this.lastEntry.setMargin(0);
        this.lastEntry.setText(address);
        this.lastEntry.setEnabled(navigable);
        this.lastEntry.setHeight(hyperlinkId);
        if (this.context.hyperlinks == null) {
            this.context.hyperlinks = new Vector<>();
        }
        this.context.hyperlinks.add(this.lastEntry);
    }

    public void writeBorderRecord(RecordWriter writer, int index, int start, int end) {
        writer.writeHeader(index, 0, 4063, 8);
        writer.writeSized(start, 4);
        writer.writeSized(end, 4);
    }

    public void writeParaRecord(RecordWriter writer, int instance, int soundId, int hyperlinkId, int action, int jump, int flags, int hyperlinkType, String macroName) throws IOException {
        int sizeMark = writer.getPosition();
        writer.writeHeader(instance, 15, 4082, 0);
        writer.writeHeader(0, 0, 4083, 16);
        writer.writeSized(soundId, 4);
        writer.writeSized(hyperlinkId, 4);
        writer.writeSized(action, 1);
        writer.writeSized(0, 1);
        writer.writeSized(jump, 1);
        writer.writeSized(flags, 1);
        writer.writeSized(hyperlinkType, 1);
        writer.writeBytes(new byte[]{});
        if (macroName.length() != 0) {
            writer.writeTextAt(2, macroName);
        }
        writer.finishRecord(sizeMark);
    }

    public void writeBulletTypes(RecordWriter writer, int type, Vector bullets, int baseAttrIndex) throws IOException {
        this.hasBullets = false;
        int sizeMark = writer.getPosition();
        writer.writeHeader(type, 0, 4003, 0);
        switch (type) {
            case 0: {
                writer.writeShort(1);
                SimpleAttributeSet attrs = getStyleAttrs(baseAttrIndex + 9);
                writeBulletInfo(writer, attrs, bullets);
                writeCharFormat(writer, attrs, false, null);
                break;
            }
            case 1:
                writer.writeShort(5);
                for (int i = 0; i < 5; i++) {
                    SimpleAttributeSet attrs2 = getStyleAttrs(baseAttrIndex + 10 + i);
                    writeBulletInfo(writer, attrs2, bullets);
                    writeCharFormat(writer, attrs2, false, null);
                }
                break;
            case 2:
                writer.writeShort(5);
                for (int i2 = 1; i2 < 6; i2++) {
                    SimpleAttributeSet attrs3 = getStyleAttrs(i2 + 9);
                    writeBulletInfo(writer, attrs3, bullets);
                    writeCharFormat(writer, attrs3, false, null);
                }
                break;
            case 4:
                writer.writeShort(5);
                for (int i3 = 1; i3 < 6; i3++) {
                    SimpleAttributeSet attrs4 = getStyleAttrs(i3);
                    writeBulletInfo(writer, attrs4, bullets);
                    writeCharFormat(writer, attrs4, false, null);
                }
                break;
            case 5:
                writer.writeShort(5);
                for (int i4 = 0; i4 < 5; i4++) {
                    writer.writeShort(i4);
                    SimpleAttributeSet attrs5 = getStyleAttrs(baseAttrIndex + 1 + i4);
                    writeBulletInfo(writer, attrs5, bullets);
                    writeCharFormat(writer, attrs5, true, getStyleAttrs(baseAttrIndex + 10 + i4));
                }
                break;
            case 6: {
                writer.writeShort(1);
                writer.writeShort(0);
                SimpleAttributeSet attrs6 = getStyleAttrs(baseAttrIndex);
                writeBulletInfo(writer, attrs6, bullets);
                writeCharFormat(writer, attrs6, true, getStyleAttrs(baseAttrIndex + 9));
                break;
            }
            case 7:
                writer.writeBytes(new byte[]{});
                break;
            case 8:
                writer.writeBytes(new byte[]{});
                break;
            default:
                break;
        }
        if (!this.hasBullets && bullets != null) {
            bullets.removeAllElements();
        }
        writer.finishRecord(sizeMark);
    }

    public void writeBulletInfo(RecordWriter writer, AttributeSet2 attrs, Vector bullets) {
        short bullet;
        int bulletFont;
        int fontSizeAsPercentOfText;
        int recordFlags = FileUtil2.setBit(0, 0, true);
        byte[] fontColor = new byte[4];
        int sn = this.styleManager.getBNIndex(attrs);
        int type = this.styleManager.getBNLevel(attrs);
        TextStyle lstStyle = null;
        if (type >= 0) {
            lstStyle = (TextStyle) this.sheetData.getRaw(53 + type, sn);
        }
        int bulletFlags = lstStyle != null && !this.styleManager.isHideBulletNumber(attrs) ? 1 : 0;
        if (lstStyle != null) {
            byte t = (byte) lstStyle.getNumberType();
            bullet = lstStyle.getBulletChars().length == 0 ? (short) 8226 : (short) lstStyle.getBulletChars()[0];
            recordFlags = FileUtil2.setBit(FileUtil2.setBit(recordFlags, 7, true), 4, true);
            if (lstStyle.getRanges() != null) {
                SimpleAttributeSet cattr = new SimpleAttributeSet(lstStyle.getRanges());
                if (AttributeTextBuilder.hasAttribute(cattr, 106, this.mainDoc)) {
                    bulletFlags = FileUtil2.setBit(bulletFlags, 1, true);
                    bulletFont = internFontName(this.styleManager.getLatinName(cattr));
                } else {
                    bulletFont = 0;
                }
                recordFlags = FileUtil2.setBit(FileUtil2.setBit(recordFlags, 6, true), 3, true);
                bulletFlags = FileUtil2.setBit(bulletFlags, 3, true);
                if (AttributeTextBuilder.hasAttribute(cattr, -304, this.mainDoc)) {
                    fontSizeAsPercentOfText = (int) (this.styleManager.getFontSize(cattr) / this.styleManager.getFontSize(attrs) * 100.0f);
                } else {
                    fontSizeAsPercentOfText = lstStyle.getSizePercent();
                    if (fontSizeAsPercentOfText < 0) {
                        fontSizeAsPercentOfText = 100;
                    }
                }
                if (AttributeTextBuilder.hasAttribute(cattr, -7, this.mainDoc)) {
                    fontColor[3] = (byte) this.styleManager.getFontColorScheme(cattr);
                    recordFlags = FileUtil2.setBit(recordFlags, 5, true);
                    bulletFlags = FileUtil2.setBit(bulletFlags, 2, true);
                } else if (AttributeTextBuilder.hasAttribute(cattr, -303, this.mainDoc)) {
                    fillFontColor(cattr, fontColor);
                    recordFlags = FileUtil2.setBit(recordFlags, 5, true);
                    bulletFlags = FileUtil2.setBit(bulletFlags, 2, true);
                }
            } else {
                bulletFont = internFontName(this.styleManager.getLatinName(attrs));
                fontSizeAsPercentOfText = 100;
            }
            recordFlags = FileUtil2.setBit(FileUtil2.setBit(recordFlags, 2, true), 1, true);
            if (t != 23 && t != -1) {
                this.hasBullets = true;
                bullets.add(new int[]{DocConvertUtil.classifyNumberFormat((short) lstStyle.getNumberType(), lstStyle.getBulletChars()), lstStyle.getLevel()});
            } else if (lstStyle.isPictureBullet()) {
                String imageName = FileFormatUtil.getFileName(lstStyle.getPath());
                if (!lstStyle.isAbsolutePath()) {
                    imageName = StoragePaths.getPath(7) + imageName;
                }
                if (imageName != null && imageName.length() != 0) {
                    String imageFile = !ImageFileHelper.isImageFile(imageName) ? ImageFileHelper.createBulletImage(lstStyle, 2) : imageName;
                    this.hasBullets = true;
                    bullets.add(Integer.valueOf(internImageName(imageFile)));
                } else {
                    bullets.add(Integer.valueOf(-1));
                }
            } else {
                bullets.add(Integer.valueOf(-1));
            }
        } else {
            bullet = 0;
            bulletFont = 0;
            fontSizeAsPercentOfText = 100;
        }
        int paraJustify = this.styleManager.getParaAlignType(attrs);
        int recordFlags2 = FileUtil2.setBit(recordFlags, 11, true);
        float lineSpacing = computeLineSpacing(this.styleManager.getParaLineSpaceType(attrs), this.styleManager.getParaLineSpaceValue(attrs), null);
        int recordFlags3 = FileUtil2.setBit(recordFlags2, 12, true);
        float space1 = this.styleManager.getParaBeforeSpace(attrs);
        if (!this.styleManager.isParaBeforeSpaceByChar(attrs)) {
            space1 = 65536.0f - (space1 * 8.0f);
        } else {
            space1 *= 100.0f;
        }
        int recordFlags4 = FileUtil2.setBit(recordFlags3, 13, true);
        float space2 = this.styleManager.getParaAfterSpace(attrs);
        if (!this.styleManager.isParaAfterSpaceByChar(attrs)) {
            space2 = 65536.0f - (space2 * 8.0f);
        } else {
            space2 *= 100.0f;
        }
        int recordFlags5 = FileUtil2.setBit(recordFlags4, 14, true);
        float fSpace = this.styleManager.getParaLeftIndent(attrs);
        if (fSpace < 0.0f) {
            fSpace = 0.0f;
        }
        setIndents(fSpace, this.styleManager.getParaSpecialIndentType(attrs), this.styleManager.getParaSpecialIndentValue(attrs));
        int recordFlags6 = FileUtil2.setBit(FileUtil2.setBit(recordFlags5, 8, true), 10, true);
        int chineseJustify = mapAlignType(this.styleManager.getChineseAlignType(attrs));
        int recordFlags7 = FileUtil2.setBit(recordFlags6, 16, true);
        int valueFlags = packFlags4(this.styleManager.isControlStartEndChar(attrs), this.styleManager.isAllowEnglishNewLineInWord(attrs), this.styleManager.isAllowPunctuationOverflow(attrs), true);
        int recordFlags8 = FileUtil2.setBit(recordFlags7, 17, true);
        int recordFlags9 = FileUtil2.setBit(FileUtil2.setBit(FileUtil2.setBit(recordFlags8, 18, true), 19, true), 21, true);
        short direction = (short) this.styleManager.getDirection(attrs);
        writer.writeFlags(bulletFlags, bullet, bulletFont, fontSizeAsPercentOfText, fontColor, paraJustify, (int) lineSpacing, (int) space1, (int) space2, (int) this.firstIndent, (int) this.leftIndent, chineseJustify, valueFlags, direction, recordFlags9);
    }

    public void writeParaFormatChanges(RecordWriter writer, AttributeSet2 attrs, Vector bullets, AttributeSet2 baseAttrs, boolean isInc, AttributeSet2 referenceAttrs) {
        byte[] fontColor = new byte[4];
        int bnLevel = this.styleManager.getBNLevel(attrs);
        Integer noBullet = -1;
        int bulletFont;
        int bulletFlags;
        short bullet;
        int sizeRatio;
        int recordFlags;
        bulletBlock:
        {
            if (bnLevel >= 0 && !this.styleManager.isHideBulletNumber(attrs)) {
                if (AttributeTextBuilder.hasAttribute(attrs, -10, this.mainDoc)) {
                    if (bnLevel >= 0) {
                        recordFlags = FileUtil2.setBit(0, 0, true);
                        int sn = this.styleManager.getBNIndex(attrs);
                        TextStyle lstStyle = (TextStyle) this.sheetData.getRaw(53 + bnLevel, sn);
                        if (lstStyle != null && !this.styleManager.isHideBulletNumber(attrs)) {
                            bulletFlags = FileUtil2.setBit(0, 0, true);
                        } else {
                            if (bullets != null) {
                                bullets.add(noBullet);
                                if (lstStyle != null && this.styleManager.isHideBulletNumber(attrs)) {
                                    lstStyle = null;
                                }
                            }
                            bulletFlags = 0;
                        }
                        if (lstStyle != null) {
                            byte t = (byte) lstStyle.getNumberType();
                            if (lstStyle.getBulletChars().length == 0) {
                                bullet = 8226;
                            } else {
                                bullet = (short) lstStyle.getBulletChars()[0];
                            }
                            int flags = FileUtil2.setBit(FileUtil2.setBit(recordFlags, 7, true), 4, true);
                            bulletFlags = FileUtil2.setBit(bulletFlags, 1, true);
                            if (lstStyle.getRanges() != null) {
                                SimpleAttributeSet cattr = new SimpleAttributeSet(lstStyle.getRanges());
                                char chr = (char) bullet;
                                if (CharUtil.isAsianChar(chr, false, 65)) {
                                    bulletFont = internFontName(this.styleManager.getAsiaName(cattr));
                                } else if (FontNameUtil.isComplexScript(chr)) {
                                    bulletFont = internFontName(this.styleManager.getComplexTextName(cattr));
                                } else if (!AttributeTextBuilder.hasAttribute(cattr, 106, this.mainDoc)) {
                                    bulletFlags = FileUtil2.setBit(bulletFlags, 1, false);
                                    bulletFont = 0;
                                } else {
                                    bulletFont = internFontName(this.styleManager.getLatinName(cattr));
                                }
                                flags = FileUtil2.setBit(FileUtil2.setBit(flags, 6, true), 3, true);
                                bulletFlags = FileUtil2.setBit(bulletFlags, 3, true);
                                sizeRatio = 100;
                                if (lstStyle.isPictureBullet()) {
                                    int percent = lstStyle.getSizePercent();
                                    if (percent >= 0) {
                                        sizeRatio = percent;
                                    }
                                } else {
                                    if (AttributeTextBuilder.hasAttribute(cattr, -304, this.mainDoc)) {
                                        sizeRatio = (int) (this.styleManager.getFontSize(cattr) / this.styleManager.getFontSize(referenceAttrs, attrs) * 100.0f);
                                    } else {
                                        int percent = lstStyle.getSizePercent();
                                        if (percent >= 0) {
                                            sizeRatio = percent;
                                        }
                                    }
                                }
                                if ((AttributeTextBuilder.hasAttribute(cattr, -7, this.mainDoc) || AttributeTextBuilder.hasAttribute(cattr, -303, this.mainDoc)) && fillFontColor(cattr, fontColor)) {
                                    flags = FileUtil2.setBit(flags, 5, true);
                                    bulletFlags = FileUtil2.setBit(bulletFlags, 2, true);
                                }
                            } else {
                                bulletFont = internFontName(this.styleManager.getLatinName(attrs));
                                sizeRatio = 0;
                            }
                            recordFlags = FileUtil2.setBit(FileUtil2.setBit(flags, 2, true), 1, true);
                            if (t != 23 && t != -1) {
                                if (bullets != null) {
                                    this.hasBullets = true;
                                    bullets.add(new int[]{DocConvertUtil.classifyNumberFormat((short) lstStyle.getNumberType(), lstStyle.getBulletChars()), lstStyle.getLevel()});
                                }
                            } else if (bullets != null && lstStyle.isPictureBullet()) {
                                String imageName = FileFormatUtil.getFileName(lstStyle.getPath());
                                if (!lstStyle.isAbsolutePath()) {
                                    imageName = StoragePaths.getPath(7) + imageName;
                                }
                                if (imageName != null && imageName.length() != 0 && BNUtility.getBulletImage(imageName, true) != null) {
                                    String imageFile = !ImageFileHelper.isImageFile(imageName) ? ImageFileHelper.createBulletImage(lstStyle, 2) : imageName;
                                    this.hasBullets = true;
                                    bullets.add(Integer.valueOf(internImageName(imageFile)));
                                } else {
                                    bullets.add(noBullet);
                                }
                            } else if (bullets != null) {
                                int sn2 = this.styleManager.getBNIndex(baseAttrs);
                                int type2 = this.styleManager.getBNLevel(baseAttrs);
                                if (type2 < 0) {
                                    type2 = 0;
                                }
                                TextStyle baseStyle = (TextStyle) this.sheetData.getRaw(53 + type2, sn2);
                                if (baseStyle != null) {
                                    byte baseType = (byte) baseStyle.getNumberType();
                                    if (baseStyle.isPictureBullet() || baseType != 23 && baseType != -1) {
                                        this.hasBullets = true;
                                    }
                                }
                                bullets.add(noBullet);
                            }
                        } else {
                            bulletFont = 0;
                            bullet = 0;
                            sizeRatio = 0;
                        }
                        break bulletBlock;
                    }
                    if (bullets != null) {
                        bullets.add(noBullet);
                    }
                } else if (bullets != null) {
                    if (!this.styleManager.isHideBulletNumber(baseAttrs)) {
                        int sn2 = this.styleManager.getBNIndex(baseAttrs);
                        int type = this.styleManager.getBNLevel(baseAttrs);
                        if (type < 0) {
                            type = 0;
                        }
                        TextStyle lstStyle2 = (TextStyle) this.sheetData.getRaw(53 + type, sn2);
                        if (lstStyle2 != null && lstStyle2.isPictureBullet()) {
                            bullets.add(Integer.valueOf(-3));
                        } else {
                            bullets.add(noBullet);
                        }
                    } else {
                        bullets.add(noBullet);
                    }
                }
                bulletFont = 0;
                bulletFlags = 0;
                bullet = 0;
                recordFlags = 0;
            } else {
                recordFlags = FileUtil2.setBit(0, 0, true);
                if (bullets != null) {
                    bullets.add(noBullet);
                }
                bulletFont = 0;
                bulletFlags = 0;
                bullet = 0;
            }
            sizeRatio = 0;
        }
        int paraJustify = 0;
        if (isInc || AttributeTextBuilder.hasAttribute(attrs, -329, this.mainDoc)) {
            paraJustify = this.styleManager.getParaAlignType(attrs);
            recordFlags = FileUtil2.setBit(recordFlags, 11, true);
        }
        float lineSpacing = 0.0f;
        if (AttributeTextBuilder.hasAttribute(attrs, -322, this.mainDoc) || AttributeTextBuilder.hasAttribute(attrs, -321, this.mainDoc)) {
            lineSpacing = computeLineSpacing(this.styleManager.getParaLineSpaceType(attrs), this.styleManager.getParaLineSpaceValue(attrs), baseAttrs);
            recordFlags = FileUtil2.setBit(recordFlags, 12, true);
        }
        float space1 = 0.0f;
        if (AttributeTextBuilder.hasAttribute(attrs, -324, this.mainDoc)) {
            space1 = this.styleManager.getParaBeforeSpace(attrs);
            if (!this.styleManager.isParaBeforeSpaceByChar(attrs)) {
                space1 = 65536.0f - (space1 * 8.0f);
            } else {
                space1 *= 100.0f;
            }
            recordFlags = FileUtil2.setBit(recordFlags, 13, true);
        }
        float space2 = 0.0f;
        if (AttributeTextBuilder.hasAttribute(attrs, -323, this.mainDoc)) {
            space2 = this.styleManager.getParaAfterSpace(attrs);
            if (!this.styleManager.isParaAfterSpaceByChar(attrs)) {
                space2 = 65536.0f - (space2 * 8.0f);
            } else {
                space2 *= 100.0f;
            }
            recordFlags = FileUtil2.setBit(recordFlags, 14, true);
        }
        int chineseJustify = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, -317, this.mainDoc)) {
            chineseJustify = mapAlignType(this.styleManager.getChineseAlignType(attrs));
            recordFlags = FileUtil2.setBit(recordFlags, 16, true);
        }
        boolean controlStartEnd = this.styleManager.isControlStartEndChar(attrs);
        boolean allowEnglishBreak = this.styleManager.isAllowEnglishNewLineInWord(attrs);
        boolean allowOverflow = this.styleManager.isAllowPunctuationOverflow(attrs);
        boolean controlChanged = controlStartEnd != this.styleManager.isControlStartEndChar(baseAttrs);
        boolean breakChanged = allowEnglishBreak != this.styleManager.isAllowEnglishNewLineInWord(baseAttrs);
        boolean overflowChanged = allowOverflow != this.styleManager.isAllowPunctuationOverflow(baseAttrs);
        if (controlChanged || breakChanged || overflowChanged) {
            recordFlags = FileUtil2.setBit(FileUtil2.setBit(FileUtil2.setBit(recordFlags, 17, true), 18, true), 19, true);
        }
        int valueFlags = packFlags4(controlStartEnd, allowEnglishBreak, allowOverflow, false);
        short direction = 0;
        if (AttributeTextBuilder.hasAttribute(attrs, -8, this.mainDoc)) {
            recordFlags = FileUtil2.setBit(recordFlags, 21, true);
            direction = (short) this.styleManager.getDirection(attrs);
        }
        writer.writeFlags(bulletFlags, bullet, bulletFont, sizeRatio, fontColor, paraJustify, (int) lineSpacing, (int) space1, (int) space2, (int) this.firstIndent, (int) this.leftIndent, chineseJustify, valueFlags, direction, recordFlags);
    }

    protected void writeFirstCharRule(RecordWriter writer, boolean useCustom) throws IOException {
        int labelMark = writer.getPosition();
        writer.writeHeader(2, 15, 4040, 0);
        writer.writeHeader(3, 0, 4050, 4);
        if (useCustom) {
            if (this.styleManager.isFirstCharCustom(this.mainDoc)) {
                writer.writeInt(2);
                String begin = this.styleManager.getStartPunctuation(this.mainDoc);
                if (begin != null && begin.length() > 0) {
                    writer.writeTextAt(0, begin);
                }
                String end = this.styleManager.getEndPunctuation(this.mainDoc);
                if (end != null && end.length() > 0) {
                    writer.writeTextAt(1, end);
                }
            } else {
                writer.writeInt(0);
            }
        } else {
            writer.writeInt(1);
        }
        writer.finishRecord(labelMark);
    }

    public void writeDocument(DataStream stream, ShapeGroup2 model, EditableObject shape, int objectType, Vector bullets, boolean textBox) throws IOException {
        this.writer = new RecordWriter(stream);
        this.model = model;
        int objectKind = shape.getPlaceholderType();
        if (objectKind == 12) {
            if (model.getGroupType() == 5) {
                Slide slide = ((SlidePlaceholder) model).getSlide();
                this.compactMode = slide.isHidden2(); // choice: the notes-prompt flag: the readers set it on the slide for the same notes body (page kind 5, placeholder 12) that holds only the prompt (AbstractDocumentImporter:2811-2814, SlideXmlLoader:608), and PresentationExporter:375 writes no notes text when it is set
            } else if (model.getGroupType() == 4) {
                Slide slide2 = (Slide) model;
                this.compactMode = slide2.isHidden2();
            }
        } else {
            this.compactMode = false;
        }
        int objectID = shape.getLayoutHint();
        setParaKind(objectKind, objectID);
        this.writer.writeHeader(objectType, 0, 3999, 4);
        if (this.afterSpecialObject) {
            this.afterSpecialObject = false;
        }
        int objectType2 = mapObjectType(model, objectKind, objectID);
        if (objectType2 == 7) {
            this.afterSpecialObject = true;
        }
        this.writer.writeSized(objectType2, 4);
        if (bullets != null) {
            bullets.add(objectType == 2 ? Integer.valueOf(9) : Integer.valueOf(objectType2));
        }
        TextObject object = (TextObject) shape.getDataObject();
        if (object != null) {
            ComposeElement range = object.getRange();
            if (range == null) {
                return;
            }
            writeObject(object, range, objectKind, false, bullets, textBox);
        }
    }

    public void writeSingleElement(DataStream stream, ComposeElement elem, EditableObject shape, ShapeGroup2 model) throws IOException {
        this.model = model;
        this.writer = new RecordWriter(stream);
        this.paraKind = 0;
        this.compactMode = false;
        this.writer.writeHeader(0, 0, 3999, 4);
        int objectType = mapObjectType(model, shape.getPlaceholderType(), shape.getLayoutHint());
        this.writer.writeSized(objectType, 4);
        this.afterSpecialObject = true;
        writeObject((TextObject) shape.getDataObject(), elem, 0, true, null, false);
    }

    public void writeTabStops(ComposeElement elem, DataStream stream) throws IOException {
        if (elem == null) {
            return;
        }
        IntArrayList data = new IntArrayList(10);
        for (int i = 0; i < 10; i++) {
            data.add(0);
        }
        int startPos = elem.getStartParaRow(null);
        int endPos = elem.getEndParaRow(null);
        int recordFlags = 0;
        for (int pos = startPos; pos < endPos; pos++) {
            TextRangeElement elemA = (TextRangeElement) elem.getSheet().getRaw(pos, 0);
            if (elemA != null) {
                int paraLevel = this.styleManager.getParaLevel(elemA);
                if (paraLevel == 0 || paraLevel == 1) {
                    if (!FileUtil2.isBitSet(recordFlags, 3)) {
                        recordFlags = writeParaIndent(0, elemA, data, recordFlags);
                    }
                } else if (paraLevel == 2) {
                    if (!FileUtil2.isBitSet(recordFlags, 4)) {
                        recordFlags = writeParaIndent(1, elemA, data, recordFlags);
                    }
                } else if (paraLevel == 3) {
                    if (!FileUtil2.isBitSet(recordFlags, 5)) {
                        recordFlags = writeParaIndent(2, elemA, data, recordFlags);
                    }
                } else if (paraLevel == 4) {
                    if (!FileUtil2.isBitSet(recordFlags, 6)) {
                        recordFlags = writeParaIndent(3, elemA, data, recordFlags);
                    }
                } else if (paraLevel >= 5 && paraLevel <= 8 && !FileUtil2.isBitSet(recordFlags, 7)) {
                    recordFlags = writeParaIndent(4, elemA, data, recordFlags);
                }
            }
        }
        TextRangeElement elemA2 = (TextRangeElement) elem.getSheet().getRaw(startPos, 0);
        if (elemA2 != null) {
            float docTab = this.styleManager.getDocTab(elemA2);
            if (docTab != 72.0f) {
                recordFlags = FileUtil2.setBit(recordFlags, 0, true);
            }
            short[] tabs = this.styleManager.getTabset(elemA2);
            int customCount = 0;
            if (tabs != null && tabs.length > 0) {
                recordFlags = FileUtil2.setBit(recordFlags, 2, true);
                customCount = tabs.length / 3;
            }
            if (recordFlags != 0) {
                stream.writeShort(0);
                stream.writeShort(4006);
                int mark = stream.available(); // choice: the DataStream bodies (FileBuffer, FileBackedBuffer) tell the position with available(), write a 4-byte little-endian int with skip (writeInt writes 1 byte) and patch four bytes with writeShortAt (writeIntAt two), as RecordWriter.finishRecord does: MS-PPT 2.9.30 TextRulerAtom (0x0FA6) has a 4-byte rulerMask after the 8-byte header, whose recLen is 4 bytes
                stream.skip(4);
                stream.skip(recordFlags);
                if (FileUtil2.isBitSet(recordFlags, 0)) {
                    stream.writeShort((int) (docTab * 8.0f));
                }
                if (customCount > 0) {
                    stream.writeShort(customCount);
                    for (int i2 = 0; i2 < customCount; i2++) {
                        stream.writeShort((int) (AttributeUtils.getFloatAttr(tabs, i2) * 8.0f));
                        int align = AttributeTextBuilder.getByteAttr(tabs, i2);
                        if (align < 0 || align > 3) {
                            align = 0;
                        }
                        stream.writeShort(align);
                    }
                }
                if (FileUtil2.isBitSet(recordFlags, 3)) {
                    int num = data.get(0);
                    if (num != 0) {
                        stream.writeShort(num == -1 ? 0 : num);
                    }
                    int num2 = data.get(5);
                    if (num2 != 0) {
                        stream.writeShort(num2 == -1 ? 0 : num2);
                    }
                }
                if (FileUtil2.isBitSet(recordFlags, 4)) {
                    int num3 = data.get(1);
                    if (num3 != 0) {
                        stream.writeShort(num3 == -1 ? 0 : num3);
                    }
                    int num4 = data.get(6);
                    if (num4 != 0) {
                        stream.writeShort(num4 == -1 ? 0 : num4);
                    }
                }
                if (FileUtil2.isBitSet(recordFlags, 5)) {
                    int num5 = data.get(2);
                    if (num5 != 0) {
                        stream.writeShort(num5 == -1 ? 0 : num5);
                    }
                    int num6 = data.get(7);
                    if (num6 != 0) {
                        stream.writeShort(num6 == -1 ? 0 : num6);
                    }
                }
                if (FileUtil2.isBitSet(recordFlags, 6)) {
                    int num7 = data.get(3);
                    if (num7 != 0) {
                        stream.writeShort(num7 == -1 ? 0 : num7);
                    }
                    int num8 = data.get(8);
                    if (num8 != 0) {
                        stream.writeShort(num8 == -1 ? 0 : num8);
                    }
                }
                if (FileUtil2.isBitSet(recordFlags, 7)) {
                    int num9 = data.get(4);
                    if (num9 != 0) {
                        stream.writeShort(num9 == -1 ? 0 : num9);
                    }
                    int num10 = data.get(9);
                    if (num10 != 0) {
                        stream.writeShort(num10 == -1 ? 0 : num10);
                    }
                }
                // the record length is filled in after the content
                stream.writeShortAt(mark, (stream.available() - mark) - 4);
                return;
            }
        }
    }

    public void writeObjectTabStops(TextObject obj, DataStream stream) throws IOException {
        writeTabStops(obj.getRange(), stream);
    }

    public void collectBullets(Vector bullets, ComposeElement elem) {
        DoorsRecord docRec = elem.getSheet();
        int mode = docRec.getSheetType();
        if (mode == 0) {
            this.currentDoc = this.mainDoc;
        } else if (mode == 1) {
            this.currentDoc = this.tempDoc;
        }
        int startPos = elem.getStartParaRow(this.currentDoc);
        int endPos = elem.getEndParaRow(this.currentDoc);
        this.hasBullets = false;
        DoorsRecord auxSheet = this.currentDoc.getAuxSheet();
        for (int i = startPos; i < endPos; i++) {
            TextRangeElement paraElem = (TextRangeElement) docRec.getRaw(i, 0);
            Integer result;
            if (AttributeTextBuilder.hasAttribute(paraElem, -10, this.currentDoc) && !this.styleManager.isHideBulletNumber(paraElem)) {
                int sn = this.styleManager.getBNIndex(paraElem);
                int type = this.styleManager.getBNLevel(paraElem);
                if (type < 0) {
                    type = 0;
                }
                TextStyle lstStyle = (TextStyle) auxSheet.getRaw(type + 53, sn);
                if (lstStyle != null) {
                    byte t = (byte) lstStyle.getNumberType();
                    if (t != 23 && t != -1) {
                        this.hasBullets = true;
                        bullets.add(new int[]{DocConvertUtil.classifyNumberFormat((short) lstStyle.getNumberType(), lstStyle.getBulletChars()), lstStyle.getLevel()});
                        continue;
                    }
                    if (!lstStyle.isPictureBullet()) {
                        bullets.add(Integer.valueOf(-1));
                        // a bullet that comes from the based style is marked with -4
                        if (!AttributeTextBuilder.hasAttribute(paraElem, -307, this.currentDoc)) {
                            continue;
                        }
                        short[] baseValues = (short[]) this.sheetData.getRaw(50, this.styleManager.getBasedStyle(paraElem));
                        if (baseValues == null) {
                            continue;
                        }
                        SimpleAttributeSet baseAttrSet = new SimpleAttributeSet(baseValues);
                        if (!AttributeTextBuilder.hasAttribute(baseAttrSet, -10, this.currentDoc) || this.styleManager.isHideBulletNumber(baseAttrSet)) {
                            continue;
                        }
                        int sn2 = this.styleManager.getBNIndex(baseAttrSet);
                        int type2 = this.styleManager.getBNLevel(baseAttrSet);
                        if (type2 < 0) {
                            type2 = 0;
                        }
                        TextStyle baseStyle = (TextStyle) this.sheetData.getRaw(type2 + 53, sn2);
                        if (baseStyle == null) {
                            continue;
                        }
                        byte t2 = (byte) baseStyle.getNumberType();
                        if ((t2 == 23 || t2 == -1) && !baseStyle.isPictureBullet()) {
                            continue;
                        }
                        bullets.remove(bullets.size() - 1);
                        bullets.add(Integer.valueOf(-4));
                        this.hasBullets = true;
                        continue;
                    }
                    String imageName = lstStyle.getPath();
                    if (BNUtility.getBulletImage(imageName, lstStyle.isAbsolutePath()) == null) {
                        result = -4;
                    } else {
                        String imageName2 = FileFormatUtil.getFileName(imageName);
                        if (!lstStyle.isAbsolutePath()) {
                            imageName2 = StoragePaths.getPath(7) + imageName2;
                        }
                        if (imageName2 != null) {
                            if (!ImageFileHelper.isImageFile(imageName2)) {
                                imageName2 = ImageFileHelper.createBulletImage(lstStyle, 2);
                            }
                            bullets.add(Integer.valueOf(internImageName(imageName2)));
                            this.hasBullets = true;
                            continue;
                        }
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } else {
                result = -1;
            }
            bullets.add(result);
        }
        if (!this.hasBullets) {
            bullets.clear();
        }
    }
}
