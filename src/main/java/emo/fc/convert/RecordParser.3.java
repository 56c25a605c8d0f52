package emo.fc.convert;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.DocumentModel;
import app.doors.DoorsRecord;
import app.doors.FloatUtil;
import emo.draw.attr.config.DrawConstants;
import emo.editor.control.ContentObject;
import emo.editor.control.EditableObject;
import emo.i.build.DataStream;
import emo.book.model.SheetView;
import emo.fc.biff.WorkbookLoader;
import emo.fc.biff.reader.ObjectReader;
import emo.fc.util.BitUtil;
import emo.ole.embed.EmbeddedPicture;
import emo.graphics.attr.BulletAttr;
import emo.graphics.attr.CharAttr;
import emo.elbow.ElbowConnector;
import emo.graphics.shape.ShapeObject;
import emo.graphics.type.GraphicTypes;
import emo.interfacekit.table.TableUtils;
import emo.pg.model.slide.LayoutSlide;
import emo.pg.model.slide.MasterSlide;
import emo.pg.model.group.ShapeGroup2;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordParser
{

    private int bookmark;

    private boolean inline;

    private boolean useAltTextColor;

    private int kind;

    private boolean hasText;

    private ArrayList<Object> items;

    private int counter;

    private OffsetAware defaultStyle;

    private EditableObject contextItem;

    private DoorsRecord context;

    private WPDocument wpDocument;

    private DataStream recordStream;

    private WPDocument targetDocument;

    private RowSearch handler;

    private LayoutContext contentInfo;

    private EditableObject currentShape;

    private ShapeGroup2 pageModel;

    private boolean pageFillLocked;

    private ObjectReader objectReader;

    private int objectType;

    private boolean modified;

    private DataStream cellReader;

    private DocumentModel documentModel;

    private boolean groupStarted;

    private byte mode = -1;

    private WorkbookLoader chartData;

    private void applyConnectorBounds(int spliceNumber, float[] bounds, int[] dataBuffer, boolean keepGeometry)
    {
        // The current shape must wrap an ElbowConnector or the cast throws. The end and start
        // points are copied from the wrapper's own float and origin values.
        ElbowConnector connector = (ElbowConnector)this.currentShape.getShape();
        connector.setMirrored2(true);
        connector.setEndX(this.currentShape.getFloatValue());
        connector.setEndY(this.currentShape.getOriginX());
        connector.setStartX(this.currentShape.getOriginY());
        // In mode 1 the geometry is not applied unless keepGeometry is set. The data buffer is
        // cached under the shape id and used later; if there is no loader, the record is dropped
        // without notice.
        if (!keepGeometry && this.mode == 1) {
            // store the record by shape id instead of applying it here
            WorkbookLoader loader = this.chartData;
            if (loader != null) {
                // The cache map is created lazily on the first deferred connector. Later records
                // for the same shape id overwrite earlier ones.
                if (loader.shapeLoader.shapeCache == null) {
                    this.chartData.shapeLoader.shapeCache = new HashMap<>();
                }
                this.chartData.shapeLoader.shapeCache.put(this.currentShape.getId(), dataBuffer);
            }
        } else {
            // Degenerate bounds get a minimum extent of 0.05 points converted to pixels. With
            // pixelsPerPoint at 1.333, for example, a vertical line with x0 == x2 is widened by
            // about 0.067.
            float minSize = MeasureUtil.pixelsPerPoint * 0.05F;
            if (bounds[0] == bounds[2]) {
                bounds[2] += minSize;
            }
            if (bounds[1] == bounds[3]) {
                bounds[3] += minSize;
            }
            connector.setTopLeft(bounds[0], bounds[1]);
            connector.setBottomRight(bounds[2], bounds[3]);
            RecordUtil.applyGraphicsRecord(connector, spliceNumber, dataBuffer, bounds[0], bounds[1], bounds[2], bounds[3]);

            connector.commitTo(this.currentShape);
        }
    }

    /**
     * Maps a border description onto one of six TextStyle border slots; the side numbers 1 to 6
     * choose the slot and any other side changes nothing. With no resources the slot is marked
     * visible, with type -2, width 0 and a null color.
     */
    private void applyBorderSide(TextStyle style,
								 ExportResources resources,
								 int side)
	{
        int borderType = -2;
        float width = 0;

        boolean visible = true;
        com.android.a.a.g color = null;
        int lineStyle;
        if (resources != null) {
            visible = resources.layout.borderVisible;
            // The border width is stored in EMU. Dividing by 12700 gives points, so 25400 EMU
            // becomes 2.0.
            width = resources.layout.borderWidth / 12700.0F;
            color = resources.layout.borderColor;

            lineStyle = resources.layout.borderStyle;
            // Several line styles collapse onto one border type. Any unknown style, or a border
            // that is not visible, ends up as -2.
            if (lineStyle == 0) {
                borderType = 0;
            } else if ((lineStyle == 2) || (lineStyle == 5)) {
                borderType = 1;
            } else if ((lineStyle == 1) || (lineStyle == 6) || (lineStyle == 7)) {
                borderType = 3;
            } else if ((lineStyle == 3) || (lineStyle == 8)) {
                borderType = 4;
            } else if ((lineStyle == 4) || (lineStyle == 9)) {
                borderType = 5;
            } else {
                borderType = -2;
            }
            if (!visible) {
                borderType = -2;
            }
        }
        if (side == 1) {
            style.hasFlagTwo = visible;
            style.flagTwoIndex = borderType;
            style.flagTwoRatio = width;
            style.flagTwoColor = color;
        } else if (side == 2) {
            style.hasFlagOne = visible;
            style.flagOneIndex = borderType;
            style.flagOneRatio = width;
            style.flagOneColor = color;
        } else if (side == 3) {
            style.hasFlagThree = visible;
            style.flagThreeIndex = borderType;
            style.flagThreeRatio = width;
            style.flagThreeColor = color;
        } else if (side == 4) {
            style.hasFlagFour = visible;
            style.flagFourIndex = borderType;
            style.flagFourRatio = width;
            style.flagFourColor = color;
        } else if (side == 5) {
            style.hasFlagFive = visible;
            style.flagFiveIndex = borderType;
            style.flagFiveRatio = width;
            style.flagFiveColor = color;
        } else if (side == 6) {
            style.hasFlagSix = visible;
            style.flagSixIndex = borderType;
            style.flagSixRatio = width;
            style.flagSixColor = color;
        }
	}

    /**
     * Copies the frame, keep-together, hidden, spacing, alignment and bullet settings from the
     * layout into the cell style and the sheet view cell. resources.layout must not be null.
     */
    private void applyCellLayout(TextStyle style, ExportResources resources, SheetView sheetView, int row, int col, AttributeTable attrs, float widthRatio) {
        int type = 0;
        int direction = 0;
        // Unlisted frame modes, 0 among them, leave both direction and type at 0, so neither flag
        // is set below.
        switch (resources.layout.frameMode) {
            case 1: 
                direction = 1;
                type = 0;
                break;
            case 2: 
            case 7: 
                direction = 2;
                type = 0;
                break;
            case 3: 
            case 8: 
                direction = 0;
                type = 1;
                break;
            case 4: 
                direction = 1;
                type = 1;
                break;
            case 5: 
            case 9: 
                direction = 2;
                type = 1;
        }
        if (direction > 0) {
            style.hasTextDirection = true;
            style.textDirection = direction;
        }
        if (type > 0) {
            style.hasType = true;
            style.type = type;
        }
        if (resources.layout.keepTogetherMode == 2) {
            style.keepTogether = false;
        } else {
            style.keepTogether = true;
        }
        style.hasKeepTogether = true;

        if (resources.layout.hidden) {
            style.hidden = true;
        } else {
            style.hidden = false;
        }
        style.hasHideFlag = true;

        sheetView.setAttr(row, col, 16267, 0);

        style.hasKerning = true;
        // These four values are converted from EMU to thousandths of a point and truncated. For
        // example, 6350 EMU * 1000 / 12700 gives 500.
        style.kerning =  (int)(resources.layout.kerningEmu * 1000.0F / 12700.0F);
        style.hasRotation = true;
        style.rotation =  (int)(resources.layout.rotationEmu * 1000.0F / 12700.0F);
        style.hasOffset = true;
        style.offset =  (int)(resources.layout.offsetEmu * 1000.0F / 12700.0F);
        style.hasScale = true;
        style.scale =  (int)(resources.layout.scaleEmu * 1000.0F / 12700.0F);

        int charset = 0;
        // Alignment types 1 to 5 pass through unchanged. -1 and any other value give 0, and
        // hasCharset is always set.
        if (resources.layout.alignmentType != -1) {
            if (resources.layout.alignmentType == 1) {
                charset = 1;
            } else if (resources.layout.alignmentType == 2) {
                charset = 2;
            } else if (resources.layout.alignmentType == 3) {
                charset = 3;
            } else if (resources.layout.alignmentType == 4) {
                charset = 4;
            } else if (resources.layout.alignmentType == 5) {
                charset = 5;
            } else {
                charset = 0;
            }
        }
        style.hasCharset = true;
        style.charset = charset;

        if (resources.layout.hasBullet) {
            style.hasTabs = true;
            int fill;
            // A solid bullet fill is built only for a color code outside 32441..33095. A code of 0
            // means 100, and any other code is decoded through decodeScale.
            if ((resources.layout.bulletType == 0) && (resources.layout.bulletColorCode != -1) && ((resources.layout.bulletColorCode > 33095) || (resources.layout.bulletColorCode < 32441))) {
                com.android.a.a.g defaultColor = com.android.a.a.g.c;
                fill = resources.layout.bulletColorCode == 0 ? 100 : RecordUtil.decodeScale(resources.layout.bulletColorCode);

                fill = FillAttrKit.buildFillWithMode(attrs, 268435479, -1, false, -1, resources.layout.bulletColor != null ? resources.layout.bulletColor : defaultColor, fill);

                style.tabs = fill;
            }
            else if ((resources.layout.bulletType >= 5) && (resources.layout.bulletType <= 7)) {
                // This rewrites the layout's color code in place: -1 becomes 0, 0 becomes 100, and
                // anything else is decoded. Running it a second time on the same layout would
                // decode the code again.
                if (resources.layout.bulletColorCode == -1) {
                    resources.layout.bulletColorCode = 0;
                } else if (resources.layout.bulletColorCode == 0) {
                    resources.layout.bulletColorCode = 100;
                } else {
                    resources.layout.bulletColorCode = RecordUtil.decodeScale(resources.layout.bulletColorCode);
                }
                resources.layout.bulletFontIndex = -1;
                resources.layout.bulletStyleIndex = -1;
                fill = resources.layout.buildBulletFill(attrs, 268435479, resources.layout.bulletColor, resources.layout.bulletColor2);

                style.tabs = fill;
            }
            else if (resources.layout.bulletType == 2) {
                // bulletItemIndex is 1-based and is not range-checked here. An index of 0, or one
                // past the list size, throws.
                fill = resources.layout.buildPictureBulletFill(268435479, this.contextItem.getTypeCode(), this.items.get(resources.layout.bulletItemIndex - 1), attrs, this.contextItem, resources.layout.bulletColor, resources.layout.bulletColor2);

                style.tabs = fill;
            } else if (resources.layout.bulletType == 9) {
                if (this.mode == 3) {
                    fill = FillAttrKit.setNoFill(attrs, this.contextItem.getTypeCode(), 268435479, true);

                    style.tabs = fill;
                }
            } else {
                int colorId = 0;
                if (resources.layout.bulletType == 1) {
                    Object item = null;
                    if ((resources.layout.bulletItemIndex > 0) && (this.items != null) && (this.items.size() >= resources.layout.bulletItemIndex)) {
                        item = this.items.get(resources.layout.bulletItemIndex - 1);
                    }
                    if ((item instanceof Integer)) {
                        int index = ((Integer)item).intValue();
                        // Palette indices outside 0..47 fall back to entry 41, which keeps the
                        // bulletColorIds lookup in range.
                        if ((index < 0) || (index > 47)) {
                            index = 41;
                        }
                        colorId = DrawConstants.bulletColorIds[index];
                    }
                }
                com.android.a.a.g color = com.android.a.a.g.c;
                com.android.a.a.g color2 = com.android.a.a.g.c;
                color = resources.layout.bulletColor != null ? resources.layout.bulletColor : color;
                color2 = resources.layout.bulletColor2 != null ? resources.layout.bulletColor2 : color2;
                com.android.a.a.g color3 = colorId == 0 ? color : color2;
                // A color code in the 32441..33095 range also sets cell attribute 16609 on the
                // sheet view.
                if ((resources.layout.bulletColorCode >= 32441) && (resources.layout.bulletColorCode <= 33095))
                {

                    TableUtils.setCellAttr(sheetView, row, col, 16609, 1);
                }

                fill = FillAttrKit.buildColorFill(attrs, 268435479, -1, colorId, -1, color, -1, color3, 0);

                style.tabs = fill;
            }
        }
        // The width is converted from EMU to points, rounded to a thousandth, then scaled to
        // thousandths and multiplied by widthRatio before it is truncated to an int.
        TableUtils.setCellAttr(sheetView, row, col, 16265, (int)(TableUtils.roundToThousandth(resources.widthEmu / DrawConstants.emuPerPoint) * 1000.0F * widthRatio));

    }

    /**
     * Inserts value into an ascending list unless it is already there, which keeps the list sorted
     * with no duplicates. A value larger than every element is appended at the end.
     */
    private void insertSorted(IntArrayList values, int value)
    {
        int index = 0;
        boolean found = false;
        int size = values.size();
        while ((index < size) && (!found)) {
            int current = values.at(index);
            if (value == current) {
                found = true;//检测向量中是否重复存在j
            } else if (value < current) {
                values.insert(value, index);
                found = true;
            }
            index++;
        }
        if (!found) {
            values.add(value);
        }
    }

    private void readPathSegments(OffsetAware record, ShapeObject shape)
	{
		// A count below 1 means there are no path segments, and nothing more is read from the
		// stream.
		int count = this.recordStream.readInt();
		if (count < 1) {
			return;
		}
	
	    StringBuffer buffer = new StringBuffer();
	    int skip = 4;

	    this.recordStream.truncate(skip);
	
	    ArrayList<String> segments = new ArrayList<String>();
	  
	    // Each segment is four ints: one formatted as signed and three as unsigned, joined by
	    // single spaces.
	    for (int m = 0; m < count; m++) {
	        buffer.setLength(0);
	        buffer.append(RecordUtil.formatSigned(this.recordStream.readInt()));
	
	        buffer.append(" ");
	        buffer.append(RecordUtil.formatUnsigned(this.recordStream.readInt()));
	
	        buffer.append(" ");
	        buffer.append(RecordUtil.formatUnsigned(this.recordStream.readInt()));
	
	        buffer.append(" ");
	        buffer.append(RecordUtil.formatUnsigned(this.recordStream.readInt()));
	    
	        segments.add(buffer.toString());
	    }
	    
	    shape.appendSegments(segments.toArray(new String[segments.size()]), true);
	    
	    int[] adjustValues = record.tabStops;
	
	    if (adjustValues != null) {
	        buffer.setLength(0);
	
	        int length = adjustValues.length;
	
	        // An adjust value of -1 marks an unset entry and is skipped. Every written value is
	        // followed by a comma, including the last one.
	        for (int n = 0; n < length; n++) {
	            if (adjustValues[n] != -1) {
		            buffer.append(adjustValues[n]);
		
		            buffer.append(",");
	            }
	        }
	        if (buffer.length() > 0) {
	            shape.setAdjustmentString(buffer.toString());
	        }
	    }
	}

    /**
     * Resolves the picture source for the current shape. An item entry is either a path string or
     * an array of path, Float and Float. Embedded or plain picture content is created or swapped
     * according to the mode and the opcodes in dataBuffer.
     */
    private void applyTextContent(OffsetAware pendingShape, int[] dataBuffer, int localPicIdx) throws IOException {
        Object source = null;
        String path = "null_text";
        float firstSize = -1.0F;
        float secondSize = -1.0F;
    	if ((this.mode == 102) && (this.items != null) && (this.items.size() > 0)) {
            source = this.items.get(0);
            if ((source instanceof String)) {
                path = (String)source;
                // In mode 102, if the first item is a path with no picture metadata, the second
                // item is used as the source instead.
                if ((PictureUtil.getPictureService().getMetedata(path) == null) && (this.items.size() > 1)) {
                    source = this.items.get(1);
                }
            }
        }
        else if (((pendingShape.pictureIndex > 0) && (this.items != null) && (this.items.size() >= pendingShape.pictureIndex))) {
            source = this.items.get(pendingShape.pictureIndex - 1);
        }
 
        if ((source instanceof String)) {
            path = (String)source;
        } else if ((source instanceof Object[])) {
            Object[] values = (Object[])source;
            path = (String)values[0];
            // The array form holds the path followed by two Float sizes. Note that they are passed
            // to applyText in the reverse order.
            firstSize = ((Float)values[1]).floatValue();
            secondSize = ((Float)values[2]).floatValue();
        }

        if (pendingShape.pictureLinkId != -1) {
            if ((this.mode == 3) && (localPicIdx != -1))
            {
                // Select the last row of the index table before the picture table is looked up for
                // this shape's local picture index.
                this.objectReader.objectTable.setRow(this.objectReader.objectTable.indexTable.size() - 1);
                int[] linkInfo = null;
                if (this.objectReader.objectTable.pictureTable != null) {
                    linkInfo = (int[])this.objectReader.objectTable.pictureTable.get(localPicIdx);
                }
                if (linkInfo != null) {
                    // Capture the stream position before the embedded file is read, so the stream
                    // can be put back to it once the link has been processed.
                    int savedPosition = this.recordStream.available();
                    String filePath = null;
                    Integer fileIndex = (Integer)this.objectReader.objectTable.indexTable.get(linkInfo[1]);
                    if (fileIndex != null)
                    {
                        filePath = readEmbeddedFile(fileIndex.intValue(), false);
                    }
                    EmbeddedPicture picture;
                    if (this.currentShape.getKind() == 17) {
                        picture = (EmbeddedPicture)this.currentShape.getContentObject();
                        picture.setMode(linkInfo[2]);
                    } else {
                        this.context.writeField(48, this.currentShape.getCurrentTag());

                        picture = new EmbeddedPicture();
                        this.currentShape.setContentObject(picture);
                    }
                    picture.setFilePath(filePath);
                    // The picture is marked linked only when linkInfo[0] is 0 and the opcode is
                    // 201; in every other case the opcode is rewritten to 75. Either way the kind
                    // becomes 17.
                    if ((linkInfo[0] == 0) && (dataBuffer[1] == 201)) {
                        picture.setLinked(true);
                    } else {
                        dataBuffer[1] = 75;
                    }
                    dataBuffer[0] = 17;
                    // Put the stream back to the position saved above, because readEmbeddedFile
                    // may have moved it; later reads rely on that position.
                    this.recordStream.setFlags(savedPosition);
                } else if (dataBuffer[0] == 17) {
                    this.context.writeField(48, this.currentShape.getCurrentTag());

                    this.currentShape.setContentObject(new PictureObject());

                    dataBuffer[0] = 0;
                }
            } else if ((this.mode == 2) && (this.currentShape.getKind() != 17) && (dataBuffer[1] != 201)) {

                this.context.writeField(48, this.currentShape.getCurrentTag());

                this.currentShape.setContentObject(new EmbeddedPicture());

                dataBuffer[1] = 75;
                dataBuffer[0] = 17;
            }
        }

        ContentObject content = this.currentShape.getContentObject();
        if (!(content instanceof PictureObject)) {
            return;
        }
        PictureObject pictureObject = (PictureObject)content;
        pictureObject.setDocument(this.context);
        // In mode 3, a shape without a path whose shape code is 22 or 24 keeps its content and
        // gets no text applied.
        if ((this.mode == 3) && ("null_text".equals(path))) {
            int shapeCode = this.currentShape.getShapeCode();
            if ((shapeCode == 22) || (shapeCode == 24)) {
                return;
            }
        }
        if (this.currentShape.getKind() == 17) {
            ((EmbeddedPicture)pictureObject).setSourcePath(path, false);
        }

        pendingShape.applyText(pictureObject, path, secondSize, firstSize);
    }

    /**
     * Applies a pending record to the current shape. dataBuffer[0] holds the content kind and
     * dataBuffer[1] the opcode, and both can be rewritten here. Bit 0 of dataBuffer[3] suppresses
     * the line and shape step, and bit 5 forces the inherit-from-reference path.
     */
    private void applyElement(OffsetAware pendingShape, int[] dataBuffer, boolean isLine, int picIdx) throws IOException {
    	if ((this.context == null) || (this.currentShape == null) || (this.currentShape.getKind() == 3)) {
            return;
        }
        if (this.context.getModel() == null) {
            return;
        }
        AttributeTable attrs = this.context.getModel().getAttributes();

        if ((pendingShape.linkIndex != -1) && 
        	(resolveLink(pendingShape, dataBuffer))) {
        	return;
        }
        boolean fromReference = false;
        if ((this.mode == 3) && (((pendingShape.refIndex != -1) || (BitUtil.isBitSet(dataBuffer[3], 5))))) {
            int typeCode = this.currentShape.getTypeCodeC();
            int lineIndex = this.currentShape.getIndexB();

            float bulletSize = BulletAttr.getBulletSize(attrs, typeCode, lineIndex);
            int bulletLevel = BulletAttr.getBulletLevel(attrs, typeCode, lineIndex);
            int bulletType = BulletAttr.getBulletType(attrs, typeCode, lineIndex);

            float fontScale = this.currentShape.getFloatValue();
            EditableObject reference = this.contentInfo.getItemByKey(Integer.valueOf(pendingShape.refIndex));
            if (reference != null) {
                // take over the attributes of the referenced shape
                if (!BitUtil.isBitSet(dataBuffer[3], 5)) {
                    this.currentShape.setLineAttr(0);
                    this.currentShape.setTextAttr(0);
                    this.currentShape.setSpacingAttr(0);
                    this.currentShape.setRotAttr(0);
                    this.currentShape.setShadowAttr(0);
                }
                // The order of this array matters: positions 5 and 6 take index F and then index
                // E, not E and then F.
                int[] sharedAttrs = new int[7];
                sharedAttrs[0] = reference.getIndexA();
                sharedAttrs[1] = reference.getIndexB();
                sharedAttrs[2] = reference.getIndexC();
                sharedAttrs[3] = reference.getIndexD();
                sharedAttrs[4] = reference.getSharedAttrIndex();
                sharedAttrs[5] = reference.getIndexF();
                sharedAttrs[6] = reference.getIndexE();
                this.currentShape.setAttributes(sharedAttrs, null);
                fromReference = true;
            } else {
                int shapeCode = this.currentShape.getShapeCode();
                int[] layoutAttrs = null;
                // Without a reference, a master or layout attribute set is chosen by shape code.
                // pageModel must be the matching slide class, or the cast throws.
                if ((shapeCode == 15) || (shapeCode == 13) || (shapeCode == 17)) {
                    if (((MasterSlide)this.pageModel).isAutoFitWidth() != null) {
                        layoutAttrs = ((MasterSlide)this.pageModel).isAutoFitWidth().getFirstAttrs();
                    }
                } else if ((shapeCode == 16) || (shapeCode == 14) || (shapeCode == 18) || (((shapeCode == 22) && (this.pageModel.getZoom() == 4)))) {
                    if (((MasterSlide)this.pageModel).isAutoFitWidth() != null) {
                        layoutAttrs = ((MasterSlide)this.pageModel).isAutoFitWidth().getSecondAttrs();
                    }
                } else if (shapeCode == 11) {
                    if (((LayoutSlide)this.pageModel).getLayout() != null) {
                        layoutAttrs = ((LayoutSlide)this.pageModel).getLayout().getFirstAttrs();
                    }
                } else if ((shapeCode == 12) && 
                        (((LayoutSlide)this.pageModel).getLayout() != null)) {
                    layoutAttrs = ((LayoutSlide)this.pageModel).getLayout().getSecondAttrs();
                }
                if (layoutAttrs == null) {
                    clearAttrs(this.currentShape, false, false);
                } else {
                    this.currentShape.setAttributes(layoutAttrs, null);
                }
            }
            // The bullet size, level and type read before the attributes were replaced are applied
            // again here, so they survive the change.
            int lineAttr = this.currentShape.getIndexB();
            // This accepts any size above -1 plus a small tolerance, so a size of -1 counts as
            // unset.
            if (bulletSize + 1.0 > 0.001D) {
                lineAttr = BulletAttr.setBulletSize(attrs, typeCode, lineAttr, bulletSize);
            }
            if (bulletLevel != -1) {
                lineAttr = BulletAttr.setBulletLevel(attrs, typeCode, lineAttr, bulletLevel);
            }
            if (bulletType != -1) {
                lineAttr = BulletAttr.setBulletType(attrs, typeCode, lineAttr, bulletType);
            }
            this.currentShape.setLineAttr(lineAttr);

            if ((fontScale != 0.0F) && (FloatUtil.isValidFloat(fontScale))) {
                this.currentShape.setFontScale(fontScale);
            }
        }

        if (((pendingShape.lineCode != -1) || ((pendingShape.styleCode != -1) && (isLine))) && (!BitUtil.isBitSet(dataBuffer[3], 0)) && (isLine)) {
            pendingShape.applyShape(this.currentShape, attrs, fromReference, this.contentInfo);
        } else if ((this.mode == 2) && 
                (pendingShape.lineCode != -1) && (!BitUtil.isBitSet(dataBuffer[3], 0)) && (!isLine) && 
                (dataBuffer[1] == 202) && 
                (this.currentShape != null) && (pendingShape.angleValue == 0.0F) && (pendingShape.angleValue == 0.0F) && (pendingShape.angleValue == 0.0F) && (pendingShape.angleValue == 0.0F))
        {
            int shadowAttr = ChartAttributes.setBox(this.currentShape.getAttributes(), this.currentShape.getTypeCodeF(), this.currentShape.getIndexF(), 0.0F, 0.0F, 0.0F, 0.0F);

            this.currentShape.setShadowAttr(shadowAttr);
        }

        if ((this.mode == 2) && 
                (GraphicTypes.isGraphicTypeChecked(dataBuffer[1], false, false)))
        {
            if (pendingShape.wrapFlag) {
                pendingShape.applyStyle2(this.currentShape);
            }
        }

        if (dataBuffer[0] == 2) {
            pendingShape.applyFrame(this.currentShape);
        }

        if ((dataBuffer[0] == 0) || (dataBuffer[0] == 17) || (dataBuffer[0] == 6) || (((this.mode == 3) && (dataBuffer[1] == 201)))) {
            this.applyTextContent(pendingShape, dataBuffer, picIdx);
        } else if ((dataBuffer[0] != 1001) && 

                (pendingShape.pictureIndex > 0)) {
        			if (this.items != null) {
                		if ( (this.items.size() >= pendingShape.pictureIndex)) {
                        this.context.writeField(48, this.currentShape.getCurrentTag());

                        this.currentShape.setContentObject(new PictureObject());

                        dataBuffer[1] = 75;
                        dataBuffer[0] = 0;
                        this.currentShape.setCurrentOp(dataBuffer[0]);
                        this.currentShape.setOpcodeFlag(75, true);
                        applyTextContent(pendingShape, dataBuffer, picIdx);

                    }
                }
            }

        	if (this.mode == 102) {
        		if ((pendingShape.bulletLevel > 1) && (this.items != null) ) {
        			// In mode 102, a bullet level above 1 is pinned to item 1 for frames and to
        			// item 2 for picture kinds.
        			if (dataBuffer[0] == 2)
        			pendingShape.bulletLevel = 1;
        			else if ((dataBuffer[0] == 0)||(dataBuffer[0] == 17) )
        			pendingShape.bulletLevel = 2;
        		} 
        	}

        Object fillSource = null;
        // bulletLevel is a 1-based index into items. Any value out of range leaves fillSource
        // null.
        if ((pendingShape.bulletLevel > 0) && (this.items != null) && (this.items.size() >= pendingShape.bulletLevel)) {
            fillSource = this.items.get(pendingShape.bulletLevel - 1);
        }
        if (((this.mode == 3) || (this.mode == 2)) && (pendingShape.skipFlag)) {
            if (this.mode == 3) {
                if (!this.pageFillLocked) {
                    this.pageModel.setFillAttr(pendingShape.computeFill(this.pageModel.getScrollY(), 268435479, fillSource, this.pageModel.getDocument7(), null, null, null));
                }
            } else if (this.mode == 2) {
                int docAttrs = attrs.setInt(268435467, this.targetDocument.getAttrsID(), 61,
                		pendingShape.computeFillValue(this.currentShape.getIndexA(), this.currentShape.getTypeCode(), fillSource, attrs, this.currentShape, null, null, true));

                this.targetDocument.setAttrsID(docAttrs);
            }
        } else if (fromReference && !pendingShape.noFillFlag) {
            if (fromReference && !pendingShape.skipFillA && !pendingShape.isDefault
                    || fromReference && !pendingShape.skipLineA && !pendingShape.skipShadowA && !pendingShape.isDefault
                    || fromReference && !pendingShape.isDefault) {
                int fillAttr = FillAttrKit.setFillFlag(this.currentShape.getAttributes(), this.currentShape.getTypeCode(), this.currentShape.getIndexA(), false);

                this.currentShape.setFillAttr(fillAttr);
            }
        } else {
            int fillAttr = pendingShape.computeFill(this.currentShape.getIndexA(), this.currentShape.getTypeCode(), fillSource, attrs, this.currentShape, null, null);

            this.currentShape.setFillAttr(fillAttr);
        }
        if ((!fromReference && (this.mode == 3) && (pendingShape.shadedFlag) && (pendingShape.bitmapFlag)) || ((pendingShape.shadedFlag) && (pendingShape.bitmapFlag)))
        {
            pendingShape.applyEffect(this.currentShape, attrs);
        }
        if (pendingShape.applyTextFlag)
        {

            pendingShape.applyEffectFlag(this.currentShape, attrs, fromReference);
        }
        if (!pendingShape.skipFlag) {
            if (dataBuffer[1] == 201) {
                int textAttr = FillAttrKit.setFillFlag(attrs, this.currentShape.getTypeCode(), this.currentShape.getIndexE(), false);

                this.currentShape.setTextAttr(textAttr);
            } else if ((this.mode == 1) && (this.kind == 19)) {
                int textAttr = 0;
                if (this.useAltTextColor) {
                    textAttr = FillAttrKit.setFillColor(attrs, this.currentShape.getTypeCode(), this.currentShape.getIndexE(), com.android.a.a.g.k);

                } else {
                    textAttr = FillAttrKit.setFillColor(attrs, this.currentShape.getTypeCode(), this.currentShape.getIndexE(), com.android.a.a.g.c);

                }
                this.currentShape.setTextAttr(textAttr);
            } else if ((!fromReference) || (pendingShape.hasStyleFlag))
            {
                Object value;
                int colorIndex;
                // valueIndex is checked against the item count, but this line assumes items is not
                // null.
                if ((pendingShape.valueKind == 1) && (pendingShape.valueIndex > 0) && (this.items.size() >= pendingShape.valueIndex)
                        && ((value = this.items.get(pendingShape.valueIndex - 1)) instanceof Integer)) {
                    colorIndex = ((Integer)value).intValue();
                } else {
                    colorIndex = 0;
                }

                if (this.mode == 102) {
                    if ((pendingShape.autoColor) && (pendingShape.colorValue == null))
                    {
                        pendingShape.colorValue = (pendingShape.defaultColorValue == null ? ConstantPool.paletteBlack : pendingShape.defaultColorValue);

                    }

                }
                pendingShape.applyFlagElement(this.currentShape, colorIndex, attrs, fromReference);
            }
        }

        pendingShape.applyTail(this.currentShape);
        if (pendingShape.resetFlag) {
            this.currentShape.setDisplayMode(1);
        }
        int[] adjustValues = pendingShape.tabStops;
        if (adjustValues != null) {
            ShapeObject shape = this.currentShape.getShape();
            if (shape != null) {
                int length = adjustValues.length;
                for (int m = 0; m < length; m++) {
                    if (adjustValues[m] != -1) {
                        if (this.currentShape.getOpCode() == 95) {
                            // For opcode 95, the second adjust value is capped at 10800.
                            if ((m == 1) && (adjustValues[m] > 10800))
                            {

                                adjustValues[m] = 10800;
                            }
                        }

                        shape.setAdjustValue(m, adjustValues[m]);
                    }
                }
            }
        }

        if (this.mode == 3) {
            // In mode 3, media that is currently playing has its text fill flag cleared and its
            // character style reset.
            if (((this.currentShape != null) && (this.currentShape.getKind() == 6))) {
                ContentObject content = this.currentShape.getContentObject();
                if (((content != null) && ((content instanceof PlayableMedia)) && (((PlayableMedia)content).isPlaying()))) {
                    AttributeTable shapeAttrs = this.currentShape.getAttributes();
                    int textAttr = FillAttrKit.setFillFlag(shapeAttrs, this.currentShape.getTypeCode(), this.currentShape.getIndexE(), false);

                    this.currentShape.setTextAttr(textAttr);

                    int spacingAttr = CharAttr.setCharStyle(shapeAttrs, this.currentShape.getTypeCodeE(), this.currentShape.getIndexC(), 13, -2, -2);

                    this.currentShape.setSpacingAttr(spacingAttr);
                }

            }

        }

    }

}
