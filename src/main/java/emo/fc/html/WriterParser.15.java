package emo.fc.html;

import com.android.a.a.ai;
import com.javax.swing.ImageIcon;
import com.javax.swing.text.AttributeSet;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.PictureUtil;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPDocument;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class WriterParser
{
    private boolean ready;
    private emo.commonkit.color.ColorMap colorMap;
    private int cellIndex;
    private String annotationAuthor;
    private Vector<EditableObject> shapes;
    private String currentPath;
    private EditableObject currentShape;
    private int colSpan;
    private ParaState current;
    private TextSegment currentBlock;
    ArrayList<Element> elementList;
    private ExcludedShapes excludedShapes;
    private int pendingBreaks;
    private AttributeSet currentStyle;
    protected AttributeTable attributeTable;
    private boolean percentSize;
    private WPDocument document;
    private app.doors.Sheet charTable;
    private app.doors.DocSession docSession;
    private long currentOffset;
    private int commentDepth;
    private int nestLevel;
    private int mode = 111;
    private String lastText = "";
    private StateStack stateStack = new StateStack();
    private emo.style.IndentStack indentStack = new emo.style.IndentStack();
    private SimpleAttributeSet currentRun = new SimpleAttributeSet(emo.doc.attr.constant.DefaultAttrs.DEFAULT);
    private int lastIndex = -1;
    private Vector<ParaState> fieldStack = new Vector<>();
    private Vector<TextSegment> fieldList = new Vector<>();
    private Hashtable<TextSegment, ParaState> blockParagraphs = new Hashtable<>();
    private int bookmarkOffset = -1;
    private Hashtable<String, Long> anchorIds = new Hashtable<>();
    private Hashtable<String, Long> anchorEnds = new Hashtable<>();
    private Hashtable<String, String> anchorValues = new Hashtable<>();
    private long positionBase = 5764607523034234880L;
    private SimpleAttributeSet[] paraBackups = new SimpleAttributeSet[2];
    private Vector<SheetView> sheetViews = new Vector<>();
    private int startIndex;
    private String tagName;
    private String currentFilePath;
    private ParseContext context;

   /**
    * Uses default attributes, not the current run, for the mark and its space.
    */
   private void beginParagraph() {//标记当前域并插入一个空格
       current.modifiedAt = currentOffset;
       current.index = 20;
       markBlock(1);
       SimpleAttributeSet attrs = new SimpleAttributeSet(emo.doc.attr.constant.DefaultAttrs.DEFAULT);
       insertMark(attrs, 1);
       appendText(attrs, " ");
   }

    /**
     * A true result with a pending path imports that shape once; the path is then cleared so no
     * later element picks it up.
     */
    private void finishElement(Element el)//结束元素，如果有描画对象，进入描画对象，去除前缩
    {
        try
        {
            boolean inner = processElement3(el);
            if(inner && StyleParser.hasText(currentPath))
            {
                EditableObject shape = context.getStore().lookup(currentPath);
                if(shape != null)
                {
                    importShape(shape, el, false);
                }
                currentPath = null;
            }

            if(indentStack.size() > 0)
            {
                indentStack.dropLast();
            }
            pushAlign(-1, false);
        }
        catch(Exception e)
        {
            // On failure only the path is cleared; the indent and alignment are left as they were.
            currentPath = null;
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    /**
     * Fields close from newest to oldest. One still at index 19 first gets its separator through
     * beginParagraph, so each closing mark follows one. Every block in fieldList needs an entry in
     * blockParagraphs.
     */
    private void closeOpenFields(){//关闭所有未结束的域
        for(int i = fieldList.size() - 1; i >= 0; i--){
            currentBlock = fieldList.elementAt(i);
            current = blockParagraphs.get(currentBlock);
            if(current.index == 19)
                beginParagraph();
            current.accessedAt = currentOffset;
            markBlock(2);
        }

        // All field tracking is reset together, with colSpan back to 0.
        fieldList.removeAllElements();
        fieldStack.removeAllElements();
        blockParagraphs.clear();
        colSpan = 0;
    }

    /**
     * Always returns false.
     */
    private boolean flushBuffers(Element e) {
        SimpleAttributeSet attrs = currentRun.copy();
        for ( int i = 0 ; i < pendingBreaks ; i ++ )
        {
            currentRun = paraBackups[i];
            appendText(emo.doc.attr.constant.ExportConstants.BREAK_TEXT);
        }
        currentRun = attrs;
        pendingBreaks = 0;
        updateShapeLayer();
        return false;

    }

    private void importImage(Element image) //读取图片，当前可以支持设置长和宽
    {
        // Pending breaks are written first, each with its saved paragraph attributes, then the run
        // is restored; paraBackups holds two entries, so pendingBreaks stays within 0..2. This
        // happens before the early returns, so breaks appear even for skipped images.
        SimpleAttributeSet attrs = currentRun.copy();
        for ( int i = 0 ; i < pendingBreaks ; i ++ )
        {
            currentRun = paraBackups[i];
            appendText( emo.doc.attr.constant.ExportConstants.BREAK_TEXT );
        }
        currentRun = attrs;
        pendingBreaks = 0;
        float width;
        float height ;
        String shapeName = image.attributeValue("shapes", false);
        if(StyleParser.hasText(shapeName))
        {
            // A shape name with a space, or one in the excluded list, skips the image.
            if(!"".equals(shapeName) && shapeName.indexOf(' ') != -1)
                return;
            if(excludedShapes != null && excludedShapes.nameList != null && excludedShapes.nameList.contains(shapeName))
                return;
        }
        percentSize = false;
        String src = image.attributeValue("src",false);
        String widthAttr = image.attributeValue("width", false);
        if(StyleParser.hasText(widthAttr))
        {
            //允许width => "72 pt"形式
            int spaceIdx = widthAttr.indexOf(' ');
            if(spaceIdx != -1)
            {
                widthAttr = widthAttr.substring(0, spaceIdx);
            }
            // The parsed size is in points and converted to pixels; e.g. "72 pt" is cut to "72"
            // first.
            width = parseSize(widthAttr);
            float pointToPixel = emo.commonkit.MeasureUtil.pixelsPerPoint;
            width *= pointToPixel;
        }
        else
        {
            width = 0;
        }
        String heightAttr = image.attributeValue("height", false);
        if(StyleParser.hasText(heightAttr))
        {
            height = parseSize(heightAttr);
            float pointToPixel = emo.commonkit.MeasureUtil.pixelsPerPoint;
            height *= pointToPixel;
        }
        else
        {
            height = 0;
        }
        try
        {
            emo.style.PictureObject pictureObject = new emo.style.PictureObject();
            EditableObject shapObj = new emo.drawing.shape.ShapeObject(charTable ,pictureObject, 75, null, null);
            shapObj.setImported(true);
            // cellIndex is one above the stored value; e.g. 3 is stored as 2.
            if (colorMap != null && cellIndex != -1) {
                shapObj.setCellIndex(cellIndex - 1);
            }
            shapObj.setObjectType(1);
            pictureObject.setSheet(charTable);
            // "null_text" stays the path when there is no source or it cannot be resolved.
            String picturePath = "null_text";
            if(src != null && src.length() != 0)
            {
                if(context.isMht() || context.mhtmlSource)
                {
                    picturePath = context.getMhtArchive().getLocalPath(src);
                }
                else
                {
                    try
                    {
                        String sourcePath;
                        if(context.mhtmlMode)
                        {
                            sourcePath = null;
                            if(context.remote)
                            {
                                if(src.startsWith("/"))
                                {
                                    sourcePath = "http://" + new URL(context.sourceUrl).getHost();
                                    src = src.substring(1);
                                }
                                else
                                {
                                    sourcePath = context.sourceUrl.substring(0, context.sourceUrl.lastIndexOf('/'));
                                }
                            }
                            if(sourcePath == null)
                            {
                                sourcePath = context.sourceUrl;
                            }
                        }
                        else
                        {
                            if(commentDepth == 1 || commentDepth == 4)
                            {
                                sourcePath = tagName;
                            }
                            else if(commentDepth == 5 && (currentShape != null && document.getPosition(currentShape.getPositionID()) < 1152921504606846976L))
                            {
                                sourcePath = tagName;
                            }
                            else
                            {
                                sourcePath = currentFilePath;
                            }
                        }
                        URL imageUrl = StyleParser.resolveUrl(sourcePath, src, context.remote);
                        // Only URLs starting with "http:" are downloaded to a local copy before
                        // use.
                        if(imageUrl.toString().startsWith("http:"))
                        {
                            imageUrl = context.downloadToLocal(imageUrl);
                        }
                        picturePath = imageUrl.getPath();
                    }
                    catch(Exception e)
                    {
                    }
                }

                picturePath = ImageKit.getFormatPath(picturePath);
                File picFile = new File(picturePath);
                // A missing file is retried with the URL-decoded path, e.g. "%20" turned into a
                // space.
                if(!picFile.exists())
                {
                    String encodePath = emo.fc.para.FileUtil2.urlDecode(picturePath);
                    picFile = new File(encodePath);
                    if(picFile.exists())
                    {
                        picturePath = encodePath;
                    }
                }
                // A missing or empty file gets the placeholder path and 24.3 by 24.3 for any
                // dimension not given.
                if(!picFile.exists() || picFile.length() == 0)
                {
                    pictureObject.setPath("null_text");
                    // 如果设置了大小，则根据设置的大小改变图片的宽度, 否则使用默认图片大小
                    if(width == 0)
                    {
                        width = 24.3f;
                    }
                    if(height == 0)
                    {
                        height = 24.3f;
                    }
                    shapObj.setBounds(0,0,width,height);
                }
                else
                {
                    pictureObject.setPath(picturePath); // 设置图片全路径

                    float pictureWidth =24.3f;
                    float pictureHeight =24.3f;

                    IMetedata data = PictureUtil.getPictureService().getMetedata(picturePath);
                    if (data != null) {
                        pictureWidth = data.getWidth();
                        pictureHeight = data.getHeight();
                    }

                    //----------------取图片尺寸-----------------
                    if((width==0 && height==0)||percentSize)
                    {
                        // Metadata of -1 by -1 means size unknown, so the image is loaded to
                        // measure it.
                        if(pictureWidth==-1f && pictureHeight==-1f){
                            ImageIcon picIcon = new ImageIcon(ai.i().a(picturePath));
                            pictureWidth = picIcon.getIconWidth();
                            pictureHeight = picIcon.getIconHeight();
                        }
                        // Width and height act as percentages here; a width equal to 972 points in
                        // pixels counts as 100.
                        if(percentSize)
                        {
                            float zoomScale = 100;
                            if(width != 972 * emo.commonkit.MeasureUtil.pixelsPerPoint)
                            {
                                zoomScale = width;
                            }
                            pictureWidth = pictureWidth * zoomScale/100;
                            pictureHeight = pictureHeight * height/100;
                        }
                        shapObj.setBounds(0,0,pictureWidth,pictureHeight);
                    }
                    else if(width == 0)
                    {
                        // Only height given: width keeps the aspect ratio; e.g. a 200 x 100
                        // picture at height 50 gets width 100.
                        pictureWidth = height * pictureWidth / pictureHeight;
                        shapObj.setBounds(0,0,pictureWidth,height);
                    }
                    else if(height == 0)
                    {
                        // Only width given: height keeps the aspect ratio.
                        pictureHeight = width * pictureHeight / pictureWidth;
                        shapObj.setBounds(0,0,width,pictureHeight);
                    }
                    else
                    {
                        shapObj.setBounds(0,0,width,height);
                    }
                }
            }
            else
            {
                pictureObject.setPath("null_text");
            }
            applyShapeLayout(shapObj);

            // Fill and line attributes are copied from the main sheet into the shape's own sheet.
            shapObj.setFillAttr(
                    emo.commonkit.FillAttrKit.copyAttr
                            ( docSession.getMainSheet() , shapObj.getSheet() , shapObj.getFillAttr() ,false));
            shapObj.setLineAttr(
                    emo.commonkit.FillAttrKit.copyAttr
                            ( docSession.getMainSheet() , shapObj.getSheet() , shapObj.getLineAttr() , false));
            String align = image.attributeValue("align", false);
            // "center", a missing align and unknown values all stay -1 and take layout type 6.
            int ALIGN_TYPE = -1;
            if ("right".equals(align)) {
                ALIGN_TYPE = 2;
            } else if ("left".equals(align)) {
                ALIGN_TYPE = 0;
            } else if ("center".equals(align)) {
                ALIGN_TYPE = -1;
            }
            if (ALIGN_TYPE != -1) {
                shapObj.setHorAlignTo((byte) 2);
                shapObj.setVerAlignTo((byte) 3);
                shapObj.setHorAlignType((byte) ALIGN_TYPE);
                shapObj.setVerAlignType((byte) -1);

                shapObj.setLayoutType((byte) 0);
                shapObj.setAllowOverlap(false);
                shapObj.setMovedByText(true);
            } else {
                shapObj.setLayoutType((byte) 6);
            }

            placeShape(shapObj);
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Checks every frame below the top one, i.e. indexes 0 to colSpan - 2; e.g. colSpan 3 checks 0
     * and 1. With colSpan 1 or less the result is false.
     */
    private boolean hasEnclosingField()
    {
        if(colSpan >1)
        {
            for(int index = 0, end = colSpan - 1; index < end; ++index)
            {
                ParaState temp = fieldStack.elementAt(index);
                if(temp.index == 19 && (temp.level == 131 || temp.level == 60))
                {
                    return true;
                }
            }
        }
        return false;
    }

    private void readAddinData()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FieldHandler fieldHandler = (FieldHandler)document.getHandler(4);
            currentBlock = peekParent();
            if(dataEle == null|| fieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            // The hex text decodes to UTF-16LE bytes holding the add-in string.
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            byte[] mm = new byte[stream.length];
            System.arraycopy(stream, 0, mm, 0, stream.length);
            String msg = new String(mm, "utf-16le");
            fieldHandler.setAddinData(currentBlock, msg);
            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    private boolean importAnnotations(Element div) //读取批注内容
    {
        shapes = new Vector<EditableObject>();
        // A bookmark with a start but no end gets its start as its end.
        Enumeration<String> bookmarks = anchorIds.keys();
        while(bookmarks.hasMoreElements())
        {
            String bookmark = bookmarks.nextElement();
            if(bookmark == null || anchorEnds.containsKey(bookmark))
                continue;
            anchorEnds.put(bookmark, anchorIds.get(bookmark));
        }
        // A bookmark with an end but no start gets a start one before the end (an end of 0 or less
        // is kept as is) and an empty value.
        Enumeration<String> bookmarksEnd = anchorEnds.keys();
        while(bookmarksEnd.hasMoreElements())
        {
            String bookmark = bookmarksEnd.nextElement();
            if (bookmark == null || anchorIds.containsKey(bookmark)) continue;
            long value = anchorEnds.get(bookmark);
            if (value > 0) {
                value --;
            }
            anchorIds.put(bookmark, value);
            anchorValues.put(bookmark, "");
        }
        // The bookmark tables are reconciled even when there is no DIV.
        if(div == null)
            return false;

        List elements = div.content(false);
        if(StyleParser.isNotEmpty(elements))
        {
            Element elem;
            String comment = "";
            for (int i = 0, size = elements.size(); i < size; i ++) {
                if (elements.get(i) != null && ((Node)elements.get(i)).getNodeType() == Node.ELEMENT_NODE
                        && "DIV".equals(((Element)elements.get(i)).getName()))
                {
                    elem = findDivChild((Element)elements.get(i));
                    // Children are passed over until an annotation author is set.
                    if (annotationAuthor == null)
                        continue;
                    // The offset is added only once, while bookmarkOffset is still -1 and the
                    // stack counter is 0. It is the prefix length plus one; e.g. empty comment and
                    // author "A" give 6 + 1 = 7.
                    if (bookmarkOffset == -1 && stateStack.counter == 0) {
                        comment = anchorValues.get(annotationAuthor);
                        if (comment == null) {
                            comment = "";
                        }
                        bookmarkOffset = ("\u6279\u6ce8[" + comment + annotationAuthor + "]\uff1a").length() + 1;
                        currentOffset += bookmarkOffset;
                    }
                    if (elem != null && anchorIds.get(annotationAuthor) != null)
                    {
                        processElement2(elem);
                    }
                }
                // Runs for every child, DIV or not, with the comment left from the last DIV that
                // set it.
                addBookmarkComment(comment);
            }
        }
        return true;
    }

    private void readTextFormField()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FormFieldHandler listFormFieldHandler = (FormFieldHandler)document.getHandler(25);
            currentBlock = peekParent();
            if(dataEle == null|| listFormFieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            // Streams under 38 bytes are dropped before any field is read. Past that, point is the
            // read cursor and every length below moves it; a length running past the end makes
            // arraycopy throw, and the catch below reports it with the fields already set left in
            // place.
            if(stream.length < 38)
                return;
            byte[] mm;
            int point = 0;
            // The first four bytes must form -1; any other value leaves the field untouched.
            int structVer = emo.fc.para.FileUtil2.toInt(stream[point++], stream[point++], stream[point++], stream[point++]);
            if(structVer != -1)//版本号
                return;
            short controlBits = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//控制位
            // Bit 9 set means disabled, bit 14 set means calculate on exit.
            boolean isEnabled = (controlBits>>>9 & 1) != 1;
            listFormFieldHandler.setEnabled(currentBlock, isEnabled);
            boolean isCaculatedOnExit = (controlBits>>>14&1) == 1 ;
            listFormFieldHandler.setCalculateOnExit(currentBlock,isCaculatedOnExit);
            int INPUT_TYPE = 1;
            // The masks are tested from the most bits to the fewest, because 0x2a00 contains every
            // bit of 0x2200 and 0x1a00 contains 0x1000; e.g. 0x2a00 would also match 0x2200, so
            // swapping the order would give type 4 instead of 5. With none matched, bit 0x800 set
            // keeps type 1 and clear gives 0.
            if((controlBits & 0x2a00) == 0x2a00)
            {
                INPUT_TYPE = 5;
            }
            else if((controlBits&0x2200) == 0x2200)
            {
                INPUT_TYPE = 4;
            }
            else if((controlBits&0x1a00) == 0x1a00)
            {
                INPUT_TYPE = 3;
            }
            else if((controlBits&0x1000) == 0x1000)
            {
                INPUT_TYPE = 2;
            }
            else if((controlBits&0x800) != 0x800)
            {
                INPUT_TYPE = 0;
            }
            listFormFieldHandler.setFormType(currentBlock,INPUT_TYPE);
            int maxLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            // A stored maximum of 0 means no limit, kept as Integer.MAX_VALUE.
            if(maxLen == 0){
                maxLen = Integer.MAX_VALUE;
            }
            listFormFieldHandler.setMaxLen(currentBlock , maxLen);

            point += 2;//未用到
            int iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域书签长度
            // Lengths count UTF-16LE code units, so the byte span is iLen * 2; e.g. 5 gives 10
            // bytes.
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setFormBookmark(currentBlock , strName);
            }
            // Two bytes sit between each string and the next length and are skipped.
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域缺省信息
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setDefaultText(currentBlock , strName);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//格式化描述符长度
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setTextFormFormat(currentBlock ,emo.fc.para.CellUtil.indexOfFieldArg(INPUT_TYPE, strName));
            }
            else
            {
                // No format descriptor is recorded as -1.
                listFormFieldHandler.setTextFormFormat(currentBlock, -1);
            }
            point += 2;
            // This string is stepped over without being read.
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//跳过的内容
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//帮助文本内容
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setHelpText(currentBlock ,strName);
            }
            // Clearing the element makes a repeat call return at the first check.
            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The run is rebuilt from the saved copy at each step, so field marks and text cannot leak
     * attributes into the content. An inline code is written as text between marks 0 and 1;
     * otherwise it is kept on the label.
     */
    private void importFieldCode(Element el) {//读取域代码
        try
        {
            SimpleAttributeSet attr = currentRun.copy();
            pushFrame(false);
            current.createdAt = currentOffset;
            String fieldCode = (String)currentStyle.getAttribute("mso-field-code");
            if(parseFieldCode(fieldCode) && isInlineContent())
            {
                insertMark(currentRun = attr.copy(), 0);
                appendText(currentRun , fieldCode);

                current.index = 20;
                current.modifiedAt = currentOffset;

                currentRun = attr.copy();
                markBlock(1);
            }else{
                current.label = fieldCode;
                current.index = 20;
                current.modifiedAt = currentOffset;
            }
            currentRun = attr.copy();
            processElement2(el);
            // Restores the original run object, not a copy.
            currentRun = attr;
            closeTopElement();
        }
        catch(Exception e)
        {
            emo.fc.convert.ShapeUtil.logException(e);
        }
    }

    private void readCheckBoxField()
    {
        try
        {
            if(current.element == null)
                return;
            Element dataEle = current.element.element("DATA");
            FormFieldHandler listFormFieldHandler = (FormFieldHandler)document.getHandler(25);
            currentBlock = peekParent();
            if(dataEle == null|| listFormFieldHandler == null || currentBlock == null)
                return;
            String data = dataEle.getText();
            if(!StyleParser.hasText(data))
                return;
            byte[] stream = emo.fc.para.FileUtil2.hexToBytes(data);
            if(stream == null)
                return;
            // Check box data needs at least 36 bytes.
            if(stream.length < 36)
                return;
            int point = 0;
            byte[] mm;
            int structVer = emo.fc.para.FileUtil2.toInt(stream[point++], stream[point++], stream[point++], stream[point++]);
            if(structVer != -1)//版本号
                return;
            short controlBits = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//控制位
            // Bit 10 clear means automatic size.
            boolean isAuto = (controlBits >>> 10 & 1) == 0;
            listFormFieldHandler.setAuto(currentBlock,isAuto);

            // A low byte of 5 marks the box checked by default; below, either this or a stored
            // value of 1 sets it checked.
            boolean isDefault = (controlBits&0xff) == 5;

            boolean isEnabled = (controlBits>>>9&1) != 1; //标示选项框不可用
            listFormFieldHandler.setEnabled(currentBlock ,isEnabled);
            boolean isCaculatedOnExit = (controlBits>>>14&1) == 1 ;
            listFormFieldHandler.setCalculateOnExit(currentBlock,isCaculatedOnExit);

            point += 2;
            int size = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//选项框大小
            // The stored size is halved; e.g. 20 becomes 10.
            listFormFieldHandler.setExactlyValue(currentBlock, size/2);

            int iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//域书签长度
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setFormBookmark(currentBlock ,strName);
            }
            point += 2;
            boolean isChecked = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]) == 1 || isDefault;//是否被选中
            listFormFieldHandler.setChecked(currentBlock, isChecked);

            // The next two strings are skipped by length, each followed by two bytes.
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);
            if(iLen > 0)
            {
                point += (iLen * 2);
            }
            point += 2;
            iLen = emo.fc.para.FileUtil2.toShort(stream[point++], stream[point++]);//帮助文本内容
            if(iLen > 0)
            {
                mm = new byte[iLen * 2];
                System.arraycopy(stream, point, mm, 0, mm.length);
                point += mm.length;
                String strName = new String(mm, "utf-16le");
                listFormFieldHandler.setHelpText(currentBlock, strName);
            }

            // The run is reset from copies around the mark so the mark and its single space never
            // change the attributes later text inherits.
            SimpleAttributeSet attr = currentRun.copy();
            current.index = 20;
            current.modifiedAt = currentOffset;
            currentRun = attr.copy();
            markBlock(1);

            SimpleAttributeSet markAttr = attr.copy();
            insertMark(markAttr, 1);
            appendText(markAttr, " ");
            currentRun = attr.copy();

            current.element = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Only rel "stylesheet" (any case) with a non-empty href is imported; media "Print" or
     * "screen" is skipped.
     */
    private void importStylesheet(Element el)//读取外部样式表
    {
        String relation = el.attributeValue("rel", false);
        if(!StyleParser.hasText(relation) || !"stylesheet".equals(relation.toLowerCase()))
            return;
        String media = el.attributeValue("media", false);
        if(StyleParser.hasText(media)
                && ("Print".equalsIgnoreCase(media) || "screen".equalsIgnoreCase(media)))
        {
            return;
        }
        String location = el.attributeValue("href", false);
        if(!StyleParser.hasText(location)){
            return;
        }
        importLinkedStyleSheet(location);
    }

}
