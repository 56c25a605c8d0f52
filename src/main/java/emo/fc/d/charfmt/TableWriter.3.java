package emo.fc.d.charfmt;

import emo.chart.control.ApplicationUtil;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.doors.config.DoorsConfig;
import emo.fc.compound.DirectoryEntry;
import emo.fc.compound.DirectoryProperty;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.biff.StringEncoder;
import emo.fc.convert.DrawingWriter;
import emo.fc.convert.ObjectEmbedder;
import emo.fc.convert.ShapeUtil;
import emo.fc.convert.SoundExContext;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.api.chart.ChartElement;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.api.shape.ObjectContent;
import emo.book.model.SheetObject;
import emo.book.model.SheetViewport;
import emo.api.sheet.Workbook;
import emo.i.view.ShapeView;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.media.PlayableMedia;
import emo.data.format.constant.ClassIdConstants;
import emo.form.control.FormControl;
import emo.drawing.shape.ShapeObject;
import emo.main.MainControl;
import emo.simpletext.security.ProtectUtil;
import emo.ss.embed.EmbedTable;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class TableWriter implements BuildStore {

	private BinaryWriter textWriter;

	private BinaryRecordWriter binaryWriter;

	private RecordWriter buffer;

	private CharFormatEncoder layoutState;

	private DirectoryEntry chunkWriter;

	private int shapeIndex;

	private int baseOffset;

	private Vector<EditableObject> bookmarks;

	private ArrayList<Long> arrayListA;

	private IntArrayList bookmarkMap;

	private Vector<Long> bookmarkStartList;

	private Vector<EditableObject> altFields;

	private ArrayList<Long> altPositions;

	private IntArrayList altBlocks;

	private EditableObject[] shapes;

	/**
	 * Starting id for chart shapes created in writeDrawingObjects, incremented once for each chart
	 * written.
	 */
	private int maxSize = 1024 * 1024;

	protected DoorsRecord documentModel;

	private WPDocument document;

	protected Calendar calendar;

	private String label;

	protected AttributeTable workbookHolder;

	DrawingWriter dataWriter;

	private boolean flagL2;

	private boolean backFlag;

    private boolean busy;

    private DataStream auxHandlerG;

    private boolean busyFlag;

    private AttributeStyleManager fieldModel;

    private Hashtable<Integer, Integer> indexTable = new Hashtable<>();
    
    /**
     * Writes one embedded object as a field in the text stream. When ignore is true, the shape
     * group record is written first and the method stops right after the field, with no paragraph
     * mark and no paragraph or list records. A null obj writes nothing.
     */
    private void writeObjectField(EditableObject obj,boolean ignore,Paragraph para){
        if (obj == null) {
            return;
        }
        try{
            int var = buffer.position();
            int type = obj.getObjectType();
            String field = " EMBED MSGraph.Chart.8 \\s ";
            switch (type) {
                case 3: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    ObjectEmbedder session = getSession();
                    // When busyFlag is set, no storage is exported and a SHAPE field is written
                    // using whatever baseCode is left from earlier. Every case that checks
                    // busyFlag follows this rule.
                    if (!busyFlag) {
                        ObjectContent editor = obj.getContent();
                        ChartElement chart;
                        if (editor != null && editor instanceof ChartElement) {
                            chart = (ChartElement) editor;
                        } else {
                            chart = null;
                        }
                        // exportStorage is called even when chart is null. baseCode becomes 0 in
                        // that case, so the field points at no named storage.
                        session.exportStorage(chart, obj, chunkWriter, 2);
                        if (chart == null) {
                            layoutState.baseCode = 0;
                        } else {
                            layoutState.baseCode = session.getNameCounter();
                        }
                    }
                    int start = textWriter.getPosition();
                    writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                    if (ignore) {
                        // Returning here instead of breaking also skips writeDocumentSettings at
                        // the bottom. With ignore set, only the default case reaches it.
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    // The paragraph mark is one 2-byte character, so the records span from end to
                    // end + 2. For example, end = 2000 gives pos = 2002.
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 4:
                case 11:
                case 12:
                case 16:
                case 17:
                case 19:
                case 20:
                case 35: {
                    String fieldCode = " EMBED Excel.Sheet.8  ";
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    // A null content returns with nothing written except the shape group, and only
                    // that when ignore is set.
                    ObjectContent editor = obj.getContent();
                    if (editor == null) {
                        return;
                    }
                    if (!busyFlag) {
                        int fieldType = 58;
                        String file;
                        if (editor instanceof FormControl) {
                            if (((FormControl) editor).isCommandButton()) {
                                fieldType = 87;
                                fieldCode = " CONTROL Forms.CommandButton.1 \\s ";
                            }
                            file = ((FormControl) editor).getFilePath();
                            // Paths ending in .ezf are converted with ZlibFileCodec.toEofPath
                            // before they are embedded.
                            if (file != null && file.endsWith(".ezf")) {
                                file = ZlibFileCodec.toEofPath(file);
                            }
                        } else {
                            if (editor instanceof PlayableMedia) {
                                file = ImageFileHelper.getImagePath(editor, 0);
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            } else if (editor instanceof PictureObject && PasteLinkUtil.getLinkDocument(obj) != null) {
                                // A linked document is saved by a separate writer into a temporary
                                // .eof file in the fc directory. That file's path is then embedded
                                // as the named entry.
                                TableWriter writer = new TableWriter();
                                writer.setWriteFlag(true);
                                DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".eof"), "rw",
                                        ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                file = stream.getFile().getPath();
                                writer.save(PasteLinkUtil.getLinkDocument(obj), stream.getFile(), file);
                                writer.finish();
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            } else if (!(editor instanceof ShapeView) && (!(editor instanceof PictureObject) || obj.getObjectType() != 11)
                                    || PasteLinkUtil.getLinkShapeInfo(obj) == null) {
                                fieldCode = " EMBED Excel.Sheet.8  ";
                                file = null;
                            } else {
                                DocumentWriter writer = new DocumentWriter();
                                SoundExContext context = new SoundExContext();
                                context.setHidden(true);
                                writer.setDrawContext(context);
                                DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ppt"), "rw",
                                        ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                file = stream.getFile().getPath();
                                writer.save(PasteLinkUtil.getLinkShapeInfo(obj), stream.getFile(), file);
                                writer.finish();
                                fieldCode = " EMBED Excel.Sheet.8  ";
                            }
                            fieldType = 58;
                        }
                        // baseCode is read from the name counter after createNamedEntry, so the
                        // field refers to the entry just created. A null entry writes no field at
                        // all.
                        DirectoryEntry entry = getSession().createNamedEntry(2, file);
                        if (entry != null) {
                            layoutState.baseCode = getSession().getNameCounter();
                            int start = textWriter.getPosition();
                            writeField(fieldType, para, fieldCode, layoutState.baseCode, var);
                            if (!ignore) {
                                int end = textWriter.getPosition();
                                textWriter.writeCharCode(13);
                                int pos = end + 2;
                                layoutState.writeParagraphRecord(null, end, pos, 0);
                                layoutState.writeListItem(null, 0, start, pos, 0);
                                // This path calls writeDocumentSettings itself, because the return
                                // below skips the call at the end of the method.
                                writeDocumentSettings();
                            }
                            // The entry is added to chunkWriter only after the field has been
                            // written.
                            chunkWriter.add(entry);
                        }
                        return;
                    }
                    // With busyFlag set, the code above is skipped and a SHAPE field is written
                    // instead, without needing a file.
                    int start = textWriter.getPosition();
                    writeField(58, para, " SHAPE \\* MERGEFORMAT ", layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 5:
                case 6: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    ObjectContent editor = obj.getContent();
                    if (editor == null) {
                        // With no content, the field is still written so the text keeps its place,
                        // but nothing is embedded.
                        writeField(58, para, " EMBED MPlayer  ", layoutState.baseCode, var);
                        return;
                    }
                    String url;
                    if (editor instanceof PlayableMedia) {
                        url = ((PlayableMedia) editor).getMediaPath();
                    } else {
                        url = null;
                    }
                    // A media object with no path writes nothing more than the shape group.
                    if (url == null) {
                        return;
                    }
                    ObjectEmbedder session = getSession();
                    session.embedFile(chunkWriter, url, 2, false);
                    layoutState.baseCode = session.getNameCounter();
                    int start = textWriter.getPosition();
                    writeField(58, para, " EMBED MPlayer  ", layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 9: {
                    ObjectContent editor = obj.getContent();
                    // Only SheetViewport or PictureObject content is written. Anything else
                    // returns without output.
                    if (editor != null && (editor instanceof SheetViewport || editor instanceof PictureObject)) {
                        if (ignore) {
                            dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                        }
                        String path;
                        if (!busyFlag) {
                            if (editor instanceof PictureObject) {
                                Workbook workbook = PasteLinkUtil.getLinkSheet(obj);
                                if (workbook != null) {
                                    StringEncoder writer = new StringEncoder();
                                    DataStream stream = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".eof"), "rw",
                                            ClassIdConstants.CLASS_IDS.length, MainControl.isWeb);
                                    path = stream.getFile().getPath();
                                    writer.save(workbook, stream.getFile(), path);
                                    writer.finish();
                                } else {
                                    path = null;
                                }
                            } else {
                                ObjectEmbedder session = getSession();
                                session.writeOleStorage(editor, chunkWriter, 2);
                                layoutState.baseCode = session.getNameCounter();
                                path = null;
                            }
                        } else {
                            path = null;
                        }
                        int start = textWriter.getPosition();
                        // For a PictureObject, the named entry is created even when path is null,
                        // and baseCode takes the new counter value whether or not an entry was
                        // returned.
                        if (editor instanceof PictureObject) {
                            DirectoryEntry entry = getSession().createNamedEntry(2, path);
                            layoutState.baseCode = getSession().getNameCounter();
                            if (entry != null) {
                                chunkWriter.add(entry);
                            }
                        }
                        writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            // The break sits inside the if, so with ignore set this case returns
                            // and skips writeDocumentSettings.
                            break;
                        }
                    }
                    return;
                }
                case 13: {
                    ObjectContent editor = obj.getContent();
                    if (editor != null && editor instanceof SheetObject) {
                        if (ignore) {
                            dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                        }
                        if (!busyFlag) {
                            ObjectEmbedder session = getSession();
                            // A negative page count sends the sheet through writeOleStorage.
                            // Otherwise the source object of the EmbedTable is exported, and
                            // nothing is exported if that source is null.
                            if (((SheetObject) editor).getPageCount() < 0) {
                                session.writeOleStorage(editor, chunkWriter, 2);
                            } else {
                                EditableObject source = ((EmbedTable) editor).getSourceObject();
                                if (source != null) {
                                    session.exportStorage((ChartElement) source.getContent(), obj, chunkWriter, 2);
                                }
                            }
                            // baseCode is updated from the counter even when no storage was
                            // written.
                            layoutState.baseCode = session.getNameCounter();
                        }
                        int start = textWriter.getPosition();
                        writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            break;
                        }
                    }
                    return;
                }
                case 14: {
                    if (ignore) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    ObjectEmbedder session = getSession();
                    if (!busyFlag) {
                        ObjectContent editor = obj.getContent();
                        ChartElement linkSource;
                        if (editor != null) {
                            if (editor instanceof ChartElement) {
                                // Chart content is exported through its link source and picture
                                // content through its linked image. Any other content exports
                                // null, which leaves baseCode at 0.
                                linkSource = ApplicationUtil.getLinkSource(obj);
                            } else if (editor instanceof PictureObject) {
                                linkSource = PasteLinkUtil.getLinkedImage(obj);
                            } else {
                                linkSource = null;
                            }
                        } else {
                            linkSource = null;
                        }
                        session.exportStorage(linkSource, obj, chunkWriter, 2);
                        if (linkSource == null) {
                            layoutState.baseCode = 0;
                        } else {
                            layoutState.baseCode = session.getNameCounter();
                        }
                    }
                    int start = textWriter.getPosition();
                    writeField(58, para, busyFlag ? " SHAPE \\* MERGEFORMAT " : field, layoutState.baseCode, var);
                    if (ignore) {
                        return;
                    }
                    int end = textWriter.getPosition();
                    textWriter.writeCharCode(13);
                    int pos = end + 2;
                    layoutState.writeParagraphRecord(null, end, pos, 0);
                    layoutState.writeListItem(null, 0, start, pos, 0);
                    break;
                }
                case 15:
                case 22:
                case 27: {
                    // For these types, the shape group is written only when the rotation is
                    // exactly 0.0, and this check does not depend on ignore.
                    if (obj.getRotation() == 0.0F) {
                        dataWriter.writeShapeGroup(obj, var, buffer.getStream(), false);
                    }
                    if (busyFlag) {
                        int start = textWriter.getPosition();
                        writeField(58, para, " SHAPE \\* MERGEFORMAT ", layoutState.baseCode, var);
                        if (!ignore) {
                            int end = textWriter.getPosition();
                            textWriter.writeCharCode(13);
                            int pos = end + 2;
                            layoutState.writeParagraphRecord(null, end, pos, 0);
                            layoutState.writeListItem(null, 0, start, pos, 0);
                            break;
                        }
                        return;
                    }
                    // Without a source path, or if no entry is created, nothing further is
                    // written.
                    String path = ShapeUtil.getSourcePath(obj);
                    if (path != null) {
                        ObjectEmbedder session = getSession();
                        DirectoryEntry entry = session.createNamedEntry(2, path);
                        if (entry != null) {
                            ((DirectoryProperty) entry.getProperty()).setType(7);
                            chunkWriter.add(entry);
                            layoutState.baseCode = session.getNameCounter();
                            int start = textWriter.getPosition();
                            writeField(58, para, " EMBED MSGraph.Chart.8 \\s ", layoutState.baseCode, var);
                            if (!ignore) {
                                int end = textWriter.getPosition();
                                textWriter.writeCharCode(13);
                                int pos = end + 2;
                                layoutState.writeParagraphRecord(null, end, pos, 0);
                                layoutState.writeListItem(null, 0, start, pos, 0);
                                break;
                            }
                            return;
                        }
                    }
                    return;
                }
                default:
                    break;
            }
            writeDocumentSettings();
        }
        catch (Exception ex) {
            // Errors are logged and swallowed, so anything written before the failure stays in the
            // streams.
            ShapeUtil.logException(ex);
        }
    }

    /**
     * Writes the document-level settings records. The order of the calls fixes the order of the
     * records in the output, ending with writeEnd and then the compatibility flag.
     */
    private void writeDocProperties(AttributeSet2 sectionAttr) {
        // The multi-page record is written only for a positive type.
        if (fieldModel.getMultiPageType(this.document) > 0) {
            binaryWriter.writeMultiPage(fieldModel.getMultiPageType(this.document), fieldModel.getVolumePageCount(this.document));
        }
        if (fieldModel.isDocShowBackground(this.document)) {
            binaryWriter.writeShowBackground();
        }
        binaryWriter.writePunctuation(fieldModel.getStartPunctuation(this.document), fieldModel.getEndPunctuation(this.document),
                fieldModel.isFirstCharCustom(this.document));
        if (fieldModel.getSectionOddEvenPage(this.document)) {
            binaryWriter.writeOddEvenPages(true);
        }
        binaryWriter.writeCompatibility(fieldModel.isDocNotAddTabsetForHanging(this.document), fieldModel.isDocSnapToTableRow(this.document),
                fieldModel.isDocAddUnderlineForEndSpace(this.document), fieldModel.isDocNotUseHtmlParaAutoSpace(this.document),
                fieldModel.isDocNotChangeTableRowHeightToGrid(this.document), fieldModel.isDocFullAngleHalfAngle(this.document),
                fieldModel.isAddNoSpaceForShift(this.document), fieldModel.isDocNotAllowTableCrossPage(this.document));
        if (fieldModel.getBorderIsSurroundHeader(this.document)) {
            binaryWriter.writeBorderSurroundHeader();
        }
        if (fieldModel.getBorderIsSurroundFooter(this.document)) {
            binaryWriter.writeBorderSurroundFooter();
        }
        if (fieldModel.getBorderAlignWithTableSection(this.document)) {
            binaryWriter.writeBorderAlignWithTable();
        }
        writePageSettings();
        float docTab = fieldModel.getDocTab(this.document);
        binaryWriter.writeDefaultTab(docTab);
        binaryWriter.writeRevisionMode(this.document.getRevisionViewMode(), this.document.isTrackRevisions());
        int docProtectMode = fieldModel.getDocProtectMode(this.document);
        // Protection is written only for modes 1 to 6. A non-empty password is hashed. Otherwise
        // the key already stored in the document is reused.
        if (docProtectMode > 0 && docProtectMode <= 6) {
            String password = ProtectUtil.getPassword(this.document);
            int passwordKey;
            if (password != null && password.length() > 0) {
                passwordKey = FileUtil2.hashPassword(password);
            } else {
                passwordKey = fieldModel.getDocFCPassword(this.document);
            }
            binaryWriter.writeProtection(docProtectMode, passwordKey);
        }
        WPDocument docRef = this.document;
        short[] attributes = docRef.getAttributes(docRef);
        float gridHorizontalSpace = fieldModel.getGridHorizontalSpace(docRef);
        int horizontalSpace;
        // Float.MIN_VALUE means no horizontal grid space was set. The fallback is half the
        // section's line character span scaled by 20. For example, a span of 21 gives 21 / 2 * 20
        // = 210. The cast truncates.
        if (gridHorizontalSpace == Float.MIN_VALUE) {
            horizontalSpace = (int) (fieldModel.getLineCharSpan(fieldModel.getSectionGrid(sectionAttr)) / 2.0F * 20.0F);
        } else {
            horizontalSpace = (int) (gridHorizontalSpace * 20.0F);
        }
        // Grid values are scaled by 20 and truncated. For example, 15.6 becomes 312.
        int verticalSpace = (int) (fieldModel.getGridVerticalSpace(docRef) * 20.0F);
        boolean gridUseMargin = fieldModel.isGridUseMargin(docRef);
        // The stored grid start and span values are used only when their attribute is present.
        // Otherwise the fixed defaults shown here apply.
        int horizontalStart = AttributeTextBuilder.hasAttribute(attributes, -401) ? (int) (fieldModel.getGridHorizontalStart(docRef) * 20.0F) : 1800;
        int verticalStart = AttributeTextBuilder.hasAttribute(attributes, -400) ? (int) (fieldModel.getGridVerticalStart(docRef) * 20.0F) : 1440;
        int horizontalSpan = AttributeTextBuilder.hasAttribute(attributes, -398) ? fieldModel.getGridHorizontalSpan(docRef) : 1;
        int verticalSpan = AttributeTextBuilder.hasAttribute(attributes, -397) ? fieldModel.getGridVerticalSpan(docRef) : 0;
        binaryWriter.writeDocGrid(horizontalSpace, verticalSpace, gridUseMargin, horizontalStart, verticalStart, horizontalSpan, verticalSpan);
        binaryWriter.writeCompatibilityOption(DoorsConfig.getCompatibilityOption());
        binaryWriter.writeHideSpace(fieldModel.isDocHideSpace(docRef));
        writeLayoutSettings();
        binaryWriter.writeEnd();
        // This record follows writeEnd, so moving it changes the order of records in the output.
        binaryWriter.writeCompatibilityFlag(DoorsConfig.getCompatibilityFlag());
    }

    /**
     * Writes the work-table chart referenced by the paragraph. The chart is either an anchored
     * object recorded in the bookmark or alternate lists, or an inline embedded field. No sheet
     * object means no output.
     */
    private void writeDrawingObjects(AttributeSet2 paraAttr,Paragraph para){
        try{
              int flag = fieldModel.getParaWorkTable(paraAttr);
              SheetObject shape = (SheetObject)documentModel.getObject(91,flag);
              if (shape == null) {
                  return;
              }
              //为图表创建对象并设置尺寸等属性
              EditableObject po = new ShapeObject(documentModel,17,1,null,null);
              // shapeIndex is incremented before the busy check below, so a skipped chart still
              // uses up an index.
              po.setIndex(shapeIndex);
              shapeIndex++;
              po.setContent(shape);
              // maxSize is used as an id counter starting at 1024 * 1024 (1048576). It advances
              // only when the method reaches the end.
              po.setId(maxSize);
              po.setSize(shape.getWidth(),shape.getHeight());
              // Wrap style 6 means the chart is written inline through writeObjectField. Any other
              // value anchors it at a placeholder character.
              int wrapStyle = fieldModel.isNeedRaoPai(paraAttr)? 0:6;
              po.setLayoutType((byte)wrapStyle);
              int total = textWriter.getPosition();
              //非嵌入式
              if(wrapStyle != 6){
                  if(this.busy){
                      // When busy, an anchored chart writes nothing and maxSize is not advanced.
                      return;
                  }
                  // flagL2 takes precedence over backFlag. If neither is set, the placeholder is
                  // still written but no anchor is recorded.
                  if(flagL2){
                      bookmarks.addElement(po);
                      // The byte position is turned into a character index by subtracting 1536 and
                      // halving. For example, total = 1600 gives 32.
                      arrayListA.add(Long.valueOf((total - 1536) / 2));
                      bookmarkMap.append(this.maxSize);
                    
                  }else if(backFlag){
                      altFields.addElement(po);
                      // The alternate list also subtracts baseOffset from the character index. For
                      // example, total = 1600 with baseOffset = 10 gives 22.
                      altPositions.add(Long.valueOf((total - 1536) / 2 - baseOffset));
                      altBlocks.append(this.maxSize);
                  }
                  textWriter.writeCharCode(8);
                  // baseCode is cleared so that the code left by an earlier embedded object is not
                  // reused by the record below.
                  this.layoutState.baseCode = 0;
                  
                  // The run record covers only the single 2-byte placeholder character, from total
                  // to total + 2.
                  layoutState.writeParagraphRecord(para,total,total+2,2);
                  
                }else {
                  //嵌入式的图表
                  writeObjectField(po,true,para);
                  
                }
              this.maxSize++;
              
          }catch(Exception ex){
              ShapeUtil.logException(ex);
          }
     
    }
}
