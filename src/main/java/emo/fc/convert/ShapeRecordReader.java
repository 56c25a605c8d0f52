/*
 * Reads a run of drawing records from a DataStream and turns each one into an EditableObject. The
 * new shapes are registered with the sheet's AutoShapeManager, or with a chart's shape model while
 * inChart is set. readShapes is the public entry point: it sets owner, doors and inChart, finds
 * where the drawing block ends, and hands the records to readChildren. readChildren sends each
 * record to readGroup or readShape, and both of those start by reading the anchor through
 * readObjectData. readShapeByType, readTextBody and readControlProps then read the fill, line,
 * text, picture, polygon or chart body, and each record leaves the shared reader positioned for
 * the next one. Every new shape also goes into a per-sheet bucket in ShapeUtil.sheetObjects, and
 * the bounds of each group go into ShapeUtil.stateMap.
 */
package emo.fc.convert;

import com.android.a.a.ai;
import com.android.a.a.g;
import com.android.a.a.e.ac;

import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.commonkit.AttrHelper;
import emo.ebeans.basic.ColorKit;
import emo.commonkit.FillAttrKit;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ChartAttributes;
import emo.commonkit.image.ImageToFile;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.StringValue;
import emo.drawing.attr.LineAttrs;
import emo.drawing.attr.ShadowAttrs;
import emo.elbow.ArcShape;
import emo.drawing.geom.ShapeGeometry;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeObject;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.editor.control.ShapeContent;
import emo.book.model.SheetView;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.fc.chart.ChartParser;
import emo.fc.compound.CompoundDocument;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.simpletext.control.FontSizeUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.ole.embed.EmbeddedPicture;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.attr.ShapeStyleAttr;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import emo.fc.convert.Bounds;

/** Shape 记录读取器。
 *
 *  负责解析 Book 中 Shape / Group / Line / Oval / Rect / TextObject / Picture 等记录，
 *  并将其转为内部表示。
 */
public class ShapeRecordReader {

    /**
     * Sheet whose shape manager and workbook attribute table receive the shapes; set only by
     * readShapes, so every private reader depends on readShapes having run first.
     */
    private SheetView owner;
    /**
     * Record taken from owner.getDoors(); each new shape, text object and picture is created
     * against it, and chart attributes are written into it.
     */
    private DoorsRecord doors;
    /**
     * Set in the picture branch of readShapeByType. Once it is true, readShape returns null
     * instead of registering the shape, and readPicture stores the image path in the record under
     * keys 201 and 26.
     */
    private boolean stopped;
    /**
     * Compound file that lookup.extractEmbedding searches when a version-4 linked picture names a
     * storage id.
     */
    private CompoundDocument source;
    /**
     * Single cursor shared by every read method; each method relies on the position the previous
     * one left behind, so no two reads may interleave.
     */
    private DataStream reader;
    /**
     * Format byte from the constructor. 4 selects the longer headers (28 rather than 24 bytes for
     * a skipped anchor, 8 rather than 4 trailing bytes, 56 rather than 54 in a text body); 1
     * selects a text body whose padding is computed from the stream.
     */
    private byte formatVersion;
    /**
     * Colour table indexed by the file's colour index minus 8, so index 10 picks entry 2;
     * FileUtil2.getTableEntry supplies the fallback colour.
     */
    private g[] palette;
    /**
     * Text styles indexed by buildTextAttributes and given to the chart parser for version 4.
     * dispose clears this same Vector object that the caller passed in.
     */
    private Vector<TextStyle> styles;
    private OleEmbedExtractor lookup;
    /**
     * True while the children of a chart are read. It switches anchors to fractions of 4000 and
     * sends shapes to the chart's shape model instead of the sheet.
     */
    private boolean inChart;

    /**
     * Keeps the stream and its tables only. owner and doors stay null until readShapes runs, and a
     * null version throws when it is unboxed.
     */
    public ShapeRecordReader(CompoundDocument source, DataStream reader,
                             Byte version, g[] colors,
                             Vector<TextStyle> styles, OleEmbedExtractor lookup) {
        this.source = source;
        this.reader = reader;
        this.formatVersion = version.byteValue();
        this.palette = colors;
        this.styles = styles;
        this.inChart = false;
        this.lookup = lookup;
    }

    /**
     * Reads a shape's anchor and flags, applies them to shape or copies them into outBounds, and
     * returns an unsigned byte read just before the anchor's trailing bytes end. That byte reaches
     * readTextObject as dataOffset. With both targets null, only the header is skipped and 0 is
     * returned.
     */
    private int readObjectData(EditableObject shape, Bounds outBounds, boolean inGroup, FileContext ctx) {
        if (shape == null && outBounds == null) {
            // Nothing would receive the values, so the whole fixed header is passed over at once:
            // 28 bytes for version 4, 24 otherwise.
            this.reader.truncate(this.formatVersion == 4 ? 28 : 24);
            return 0;
        }
        int objectType = this.reader.readInt();
        int objectFlags = this.reader.readInt();
        // Chart anchors are four plain ints, each preceded by two bytes that are skipped, in the
        // order left, top, right, bottom.
        if (this.inChart) {
            this.reader.truncate(2);
            int chartLeft = this.reader.readInt();
            this.reader.truncate(2);
            int chartTop = this.reader.readInt();
            this.reader.truncate(2);
            int chartRight = this.reader.readInt();
            this.reader.truncate(2);
            int chartBottom = this.reader.readInt();
            // Group headers use outBounds, so readGroup can apply the coordinates after its
            // children exist; the object id is carried along in outBounds.id.
            if (outBounds != null) {
                outBounds.id = objectType;
                outBounds.left = chartLeft;
                outBounds.top = chartTop;
                outBounds.right = chartRight;
                outBounds.bottom = chartBottom;
            } else if (!inGroup) {
                // A top-level chart shape is placed by fractions of 4000, so a raw left of 2000
                // gives a relative left of 0.5.
                shape.setRelativeLeft(((float) chartLeft) / 4000.0f);
                shape.setRelativeTop(((float) chartTop) / 4000.0f);
                shape.setRelativeRight(((float) chartRight) / 4000.0f);
                shape.setRelativeBottom(((float) chartBottom) / 4000.0f);
            } else if (shape.getCategory() != 21) {
                shape.setBounds(chartLeft, chartTop, chartRight, chartBottom, true);
            }
            // shape is null here when only outBounds was asked for, so ids and flags are set only
            // on a real shape.
            if (shape != null) {
                shape.setObjectId(objectType);
                ctx.putItemById(objectType, shape);
                shape.setLocked(FileUtil2.isBitSet(objectFlags, 0)); // choice: EditableObject.setLocked is written with the flag alone
                // The resize mode counts how many of bits 1 and 2 are clear: both clear gives 2,
                // one clear gives 1, both set gives 0.
                int lockFlags = 0;
                if (!FileUtil2.isBitSet(objectFlags, 1)) {
                    lockFlags = 0 + 1;
                }
                if (!FileUtil2.isBitSet(objectFlags, 2)) {
                    lockFlags++;
                }
                shape.setResizeMode(lockFlags);
                // Bit 8 of the flags becomes the print flag and bit 10 the auto mode, each as 1 or
                // 0.
                shape.setPrintFlag(FileUtil2.isBitSet(objectFlags, 8) ? 1 : 0);
                shape.setAutoMode(FileUtil2.isBitSet(objectFlags, 10) ? 1 : 0);
                if (shape != null) {
                    shape.setLoading(true);
                    shape.setLoaded(true);
                }
            }
        } else {
            // A sheet anchor is four pairs of a cell index and a fractional offset. Column offsets
            // are in 1024ths and row offsets in 256ths, so a raw 512 becomes a left offset of 0.5
            // and a raw 128 becomes a top offset of 0.5.
            int flag1 = this.reader.readInt();
            float floatA = ((float) this.reader.readInt()) / 1024.0f;
            int flag3 = this.reader.readInt();
            float floatB = ((float) this.reader.readInt()) / 256.0f;
            int flag5 = this.reader.readInt();
            float floatC = ((float) this.reader.readInt()) / 1024.0f;
            int flag7 = this.reader.readInt();
            float floatD = ((float) this.reader.readInt()) / 256.0f;
            if (shape != null) {
                shape.setObjectId(objectType);
                ctx.putItemById(objectType, shape);
                shape.setLocked(FileUtil2.isBitSet(objectFlags, 0)); // choice: EditableObject.setLocked is written with the flag alone
                int lockFlags2 = 0;
                if (!FileUtil2.isBitSet(objectFlags, 1)) {
                    lockFlags2 = 0 + 1;
                }
                if (!FileUtil2.isBitSet(objectFlags, 2)) {
                    lockFlags2++;
                }
                shape.setResizeMode(lockFlags2);
                shape.setPrintFlag(FileUtil2.isBitSet(objectFlags, 8) ? 1 : 0);
                shape.setAutoMode(FileUtil2.isBitSet(objectFlags, 10) ? 1 : 0);
                if (shape != null) {
                    shape.setLoading(true);
                    shape.setLoaded(true);
                }
                // The others array is grown to at least eight slots. The cell indices are written
                // under keys 16003 (top row), 16004 (left column), 16007 (bottom row) and 16008
                // (right column), each followed by markDirty.
                short[] values = ShapeUtil.growOthers(shape, 8);
                short[] current = ShapeUtil.scaleShortArray(values, 16003, flag3);
                shape.markDirty(2);
                short[] next = ShapeUtil.scaleShortArray(current, 16004, flag1);
                shape.markDirty(1);
                short[] bottomIdx = ShapeUtil.scaleShortArray(next, 16007, flag7);
                shape.markDirty(4);
                short[] rightIdx = ShapeUtil.scaleShortArray(bottomIdx, 16008, flag5);
                shape.markDirty(3);
                short[] afterRight = rightIdx;
                // The four offsets follow in the same chain: left under 16005, top under 16006,
                // right under 16009 and bottom under 16010. The last array is stored back on the
                // shape.
                short[] afterTop = ShapeUtil.scaleShortArray(afterRight, 16005, floatA);
                short[] afterLeft = ShapeUtil.scaleShortArray(afterTop, 16006, floatB);
                short[] afterBottom = ShapeUtil.scaleShortArray(afterLeft, 16009, floatC);
                short[] finalOthers = ShapeUtil.scaleShortArray(afterBottom, 16010, floatD);
                ShapeUtil.setShapeOthers(shape, finalOthers);
            } else if (outBounds != null) {
                outBounds.id = objectType;
                outBounds.topRow = flag3;
                outBounds.leftColumn = flag1;
                outBounds.bottomRow = flag7;
                outBounds.rightColumn = flag5;
                outBounds.leftOffset = floatA;
                outBounds.topOffset = floatB;
                outBounds.rightOffset = floatC;
                outBounds.bottomOffset = floatD;
            }
        }
        // Passes over the trailing bytes (8 for version 4, 4 otherwise), then moves to available()
        // minus 4 and reads the unsigned byte that the caller receives.
        this.reader.truncate(this.formatVersion == 4 ? 8 : 4);
        int backOffset = this.reader.available() - 4;
        this.reader.setFlags(backOffset);
        return this.reader.readUnsignedByte();
    }

    /**
     * Reads one group record and the child records that follow it, up to the record whose identity
     * matches the group id. Returns null when no child was read. Child shapes are read with
     * inGroup true, so they get absolute bounds rather than relative ones.
     */
    private GroupShape readGroup(int startOffset, int totalLength, ChartObject chartObj, FileContext ctx, ShapeUtil util) {
        EditableObject child;
        boolean stopRead = false;
        ArrayList<EditableObject> children = new ArrayList<>();
        Bounds groupBounds = new Bounds();
        // The group's own anchor goes into groupBounds only, because the GroupShape cannot be
        // built until its child count is known.
        readObjectData(null, groupBounds, false, ctx);
        this.reader.truncate(4);
        // The id read here is compared with each child's identity to find the group's closing
        // record.
        int groupId = this.reader.readInt();
        this.reader.setFlags(16);
        // Jumps to the end of the group's own record, where the first child record begins.
        this.reader.setFlags(startOffset + totalLength);
        int nextOffset = this.reader.readInt();
        // Only records of type 93 are treated as children; any other type ends the loop, as does
        // reaching the group's closing record.
        while (nextOffset == 93 && !stopRead) {
            int childTotalLength = this.reader.readInt();
            int childStartOffset = this.reader.available();
            this.reader.truncate(4);
            int opcodeType = this.reader.readInt();
            int childIdentity = this.reader.readInt();
            // Steps back two bytes from where the identity read ended, so the child reader starts
            // where readShape and readGroup expect their headers.
            int backAvailable = this.reader.available();
            this.reader.setFlags(backAvailable - 2);
            if (childIdentity != groupId) {
                // Opcode 0 marks a nested group, read recursively; any other opcode is a single
                // shape created with inGroup true. Children that come back null are dropped.
                if (opcodeType != 0) {
                    EditableObject child2 = readShape(childStartOffset, childTotalLength, opcodeType, true, chartObj, ctx, util);
                    if (child2 != null) {
                        children.add(child2);
                    }
                } else {
                    GroupShape childGroup = readGroup(childStartOffset, childTotalLength, chartObj, ctx, util);
                    if (childGroup != null) {
                        children.add(childGroup);
                    }
                    if (stopRead) {
                        readChildren(this.reader.readInt(), chartObj, ctx, util);
                    }
                }
            } else {
                // 遇到组自身的结束记录，回退到记录头
                childStartOffset -= 4;
                this.reader.setFlags(childStartOffset);
                stopRead = true;
            }
            nextOffset = this.reader.readInt();
        }
        // After the loop has read a non-child type, the reader steps back two bytes from that
        // point.
        int available = this.reader.available();
        this.reader.setFlags(available - 2);
        int childCount = children.size();
        // With no children, no GroupShape is made and groupBounds is neither stored nor
        // registered.
        if (childCount == 0) {
            child = null;
        } else {
            GroupShape group = new GroupShape2(this.doors, childCount, null);
            // Child ids are copied in reading order, so the group's child order follows the file.
            int[] childIds = group.getChildIds();
            for (int index = 0; index < childCount; index++) {
                childIds[index] = children.get(index).getId();
            }
            // The group gets the same defaults as a plain shape before its id and placement are
            // set.
            applyDefaults(group, ctx);
            ShapeUtil.applyDefaultOthers(group);
            group.setObjectId(groupBounds.id);
            ctx.putItemById(groupBounds.id, group);
            // Inside a chart the group is placed by fractions of 4000 of its header coordinates;
            // on a sheet it is placed through the manager instead.
            if (this.inChart) {
                group.setRelativeLeft(((float) groupBounds.left) / 4000.0f);
                group.setRelativeTop(((float) groupBounds.top) / 4000.0f);
                group.setRelativeRight(((float) groupBounds.right) / 4000.0f);
                group.setRelativeBottom(((float) groupBounds.bottom) / 4000.0f);
                chartObj.getShapeModel().appendObject(group, false); // choice: ChartObjectList.appendObject(x, flag) is the chart twin of AutoShapeManager.deleteObject(x, flag) (both addObject(x) = (x, true))
            } else {
                ((AutoShapeManager) this.owner.getShapeManager()).deleteObject(group, false);
            }
            // Each child is re-parented, and its id is removed from the top-level list it was
            // added to while it was read, so it is reached only through the group.
            for (int index2 = 0; index2 < childCount; index2++) {
                EditableObject item = children.get(index2);
                item.setParent(group);
                if (this.inChart) {
                    chartObj.getShapeModel().removeObjectId(item.getId()); // choice: ChartObjectList.removeObjectId drops an id from the layer list as AutoShapeManager.removeId
                } else {
                    ((AutoShapeManager) this.owner.getShapeManager()).removeId(item.getId());
                }
            }
            // stateMap is created on first use and keyed by the group's object id; a later group
            // with the same id replaces the earlier Bounds.
            if (util.stateMap == null) {
                util.stateMap = new HashMap<>();
            }
            util.stateMap.put(groupBounds.id, groupBounds);
            // Sheet groups also go into the bucket for this owner in sheetObjects; the map and the
            // bucket are created the first time they are needed.
            if (!this.inChart) {
                Vector<EditableObject> bucket;
                if (util.sheetObjects == null) {
                    util.sheetObjects = new HashMap<>();
                    bucket = null;
                } else {
                    bucket = util.sheetObjects.get(this.owner);
                }
                if (bucket == null) {
                    Vector<EditableObject> newBucket = new Vector<>();
                    newBucket.add(group);
                    util.sheetObjects.put(this.owner, newBucket);
                } else {
                    bucket.add(group);
                }
            }
            child = group;
        }
        return (GroupShape) child;
    }

    /**
     * Creates the shape for one record, reads its anchor and body, and registers it. It returns
     * null only when stopped is set; an exception is logged and the shape built so far is still
     * returned.
     */
    private EditableObject readShape(int startOffset, int totalLength, int opcodeType, boolean inGroup, ChartObject chartObj, FileContext ctx, ShapeUtil util) {
        int bodyLength = -1;
        EditableObject shape = null;
        try {
            // The opcode chooses the shape and its content: text types 6, 7, 14 and 19 get a
            // TextObject, 8 gets a PictureObject, and 5 gets a ChartObject. Unknown opcodes fall
            // back to the same plain shape as type 2.
            switch (opcodeType) {
                case 1:
                    shape = new ShapeObject(this.doors, 1, 20, null, null);
                    shape.getGeometry().setDocument(this.doors); // choice: ShapeModel.setDocument keeps the record the geometry belongs to (elbow ShapeObject overrides it)
                    break;
                case 2:
                    shape = new ShapeObject(this.doors, 1, 1, null, null);
                    break;
                case 3:
                    shape = new ShapeObject(this.doors, 1, 3, null, null);
                    break;
                case 4:
                    shape = new ShapeObject(this.doors, 1, 19, null, null);
                    break;
                case 5:
                    ShapeStyleAttr[] attrs = {new ShapeStyleAttr()};
                    // The index returned by addObjects for the new ShapeStyleAttr becomes
                    // bodyLength. The chart object and the chart attribute calls in readFill and
                    // readLine use it as their attribute id.
                    bodyLength = this.doors.addObjects(attrs);
                    shape = new ShapeObject(this.doors, new ChartObject(this.doors, bodyLength), 201, null, null);
                    shape.setContentType(3);
                    break;
                case 6:
                case 7:
                case 14:
                case 19:
                    shape = new ShapeObject(this.doors, new TextObject(this.doors, 12), 202, null, null);
                    shape.setContentType(7);
                    break;
                case 8:
                    shape = new ShapeObject(this.doors, new PictureObject(), 75, null, null);
                    shape.setContentType(0);
                    break;
                case 9:
                    shape = new ShapeObject(this.doors, 1, 0, null, null);
                    shape.getGeometry().setDocument(this.doors); // choice: ShapeModel.setDocument keeps the record the geometry belongs to (elbow ShapeObject overrides it)
                    break;
                default:
                    shape = null;
                    break;
            }
            if (shape == null) {
                shape = new ShapeObject(this.doors, 1, 1, null, null);
            }
            // Loading is marked before the defaults are applied, and readObjectData marks it again
            // together with loaded.
            shape.setLoading(true);
            applyDefaults(shape, ctx);
            ShapeUtil.applyDefaultOthers(shape);
            int shapeOpcode = readObjectData(shape, null, inGroup, ctx);
            // Types 7, 14 and 19 carry only text, so they skip the fill and line readers. Types
            // 11, 12, 16, 17, 18 and 20 are read as controls with no property map.
            if (opcodeType == 14 || opcodeType == 19 || opcodeType == 7) {
                readTextBody(opcodeType, shape);
            } else if (opcodeType == 11 || opcodeType == 12 || opcodeType == 16 || opcodeType == 17 || opcodeType == 18 || opcodeType == 20) {
                readControlProps(opcodeType, shape, null);
            } else {
                readShapeByType(shape, opcodeType, totalLength, bodyLength, startOffset, shapeOpcode, ctx, util);
            }
            // Lines (type 1), and polygons that readPolygon left without points, get a two-node
            // path from the shape's start point to its end point, with path type 3.
            if (opcodeType == 1 || opcodeType == 9) {
                AnimationObject genericWrapper = (AnimationObject) shape.getGeometry();
                if (opcodeType == 1 || genericWrapper.getPoints() == null) {
                    float width = shape.getX1(); // choice: the two-point line path takes the start and end points, as the twin EmbeddedObjectLoader:1139 reads getX1/getY1/getEndX/getEndY before the same setNodeData
                    float height = shape.getY1();
                    float rotationValue = shape.getEndX();
                    float opacityValue = shape.getEndY();
                    int[] colorIdx = {AnimationObject.encodeSegment(0, 0, 1), AnimationObject.encodeSegment(2, 0, 1)};
                    genericWrapper.setNodeData(new float[]{width, height, rotationValue, opacityValue}, colorIdx);
                    genericWrapper.setPathType(3);
                }
            }
            // A stopped reader returns before the shape is registered and before the reader is
            // moved to the record end.
            if (this.stopped) {
                return null;
            }
            // Chart shapes (type 5) are not added here, because readShapeByType already adds them
            // to the sheet after parsing. A chart child is added only when a chart object was
            // passed in.
            if (opcodeType != 5) {
                if (!this.inChart) {
                    ((AutoShapeManager) this.owner.getShapeManager()).deleteObject(shape, false);
                } else if (chartObj != null) {
                    chartObj.getShapeModel().appendObject(shape, false); // choice: ChartObjectList.appendObject(x, flag) is the chart twin of AutoShapeManager.deleteObject(x, flag) (both addObject(x) = (x, true))
                }
            }
            // Every sheet-level shape, grouped or not, is added to this owner's bucket in
            // sheetObjects, which is created on first use.
            if (!this.inChart) {
                Vector<EditableObject> bucket;
                if (util.sheetObjects == null) {
                    util.sheetObjects = new HashMap<>();
                    bucket = null;
                } else {
                    bucket = util.sheetObjects.get(this.owner);
                }
                if (bucket == null) {
                    Vector<EditableObject> newBucket = new Vector<>();
                    newBucket.add(shape);
                    util.sheetObjects.put(this.owner, newBucket);
                } else {
                    bucket.add(shape);
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        // Types 5, 9 and 8 are left where their body readers stopped, since chart, polygon and
        // picture data can run past the record. Every other type jumps to startOffset plus
        // totalLength.
        if (opcodeType != 5 && opcodeType != 9 && opcodeType != 8) {
            this.reader.setFlags(startOffset + totalLength);
        }
        return shape;
    }

    /**
     * Builds the character attributes for a text run from a TextStyle. It returns an empty
     * attribute set when there are no styles or the index is out of range. useDefault ignores the
     * index and uses a 9-point style in colour g.k.
     */
    private AttributeSet2 buildTextAttributes(int styleIndex, Document2 document, boolean useDefault, int opcodeType) {
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        Vector<TextStyle> styleList = this.styles;
        if (styleList == null) {
            return attrs;
        }
        float defaultSize = 9.0F;
        TextStyle style;
        if (useDefault) {
            style = new TextStyle();
            style.color = g.k;
            style.fontSize = 9.0F;
            style.fontName = ""; // choice: TextStyle keeps the Latin font name in fontName (the East Asian one in fontNameEa)
        } else {
            // Indices from 4 upward are moved down by one before the lookup, so index 5 reads
            // element 4 and index 3 reads element 3.
            if (styleIndex >= 4) {
                styleIndex--;
            }
            if (styleIndex >= styleList.size()) {
                return attrs;
            }
            style = this.styles.elementAt(styleIndex);
        }
        // Type 19 text always gets 9 points whatever its style says; other types take the style's
        // size, converted with MeasureUtil.toPoints.
        float fontSize = opcodeType != 19 ? style.fontSize : defaultSize;
        AttributeStyleManager attributeStyleManager = (AttributeStyleManager) document.getAttributeStyleManager();
        attributeStyleManager.setFontSize(attrs, emo.commonkit.MeasureUtil.toPoints(fontSize)); // choice: MeasureUtil.toPoints(float) is the written toPoints (FontSizeUtil has none; its scaleDown has the same body)
        if (style.isItalic) {
            attributeStyleManager.setItalic(attrs, true);
        }
        if (style.underline != 0) {
            attributeStyleManager.setStrikeType(attrs, 1);
        } else {
            attributeStyleManager.setStrikeType(attrs, 0);
        }
        g fontColor = style.color;
        if (fontColor != null) {
            attributeStyleManager.setFontColor(attrs, fontColor);
        }
        if (style.isBold) {
            attributeStyleManager.setBold(attrs, true);
        }
        if (style.align != 0) {
            attributeStyleManager.setUnderlineType(attrs, 2);
            attributeStyleManager.setUnderlineColor(attrs, style.color);
        }
        attributeStyleManager.setAsiaName(attrs, style.fontNameEa); // choice: TextStyle keeps the East Asian font name in fontNameEa
        attributeStyleManager.setLatinName(attrs, style.fontName); // choice: TextStyle keeps the Latin font name in fontName
        return attrs;
    }

    /**
     * Reads one picture record and returns the path of a temporary file holding it, or null. With
     * toFile true the raw bytes are copied to a temp storage. Otherwise a 24-bit single-plane
     * bitmap is decoded into pixels and saved as an image, and other formats fall back to the raw
     * copy.
     */
    private String readImage(boolean toFile) {
        try {
            if (toFile) {
                String path = FileUtil2.createTempPath("");
                DataStream output = FileUtil2.openStorage(path, "", MainControl.isWeb);
                // The first int less 16 is the payload held in this record; the unsigned byte read
                // next, plus 4, is the image length that is actually wanted.
                int dataLength = this.reader.readInt() - 16;
                this.reader.truncate(4);
                int imageLength = this.reader.readUnsignedByte() + 4;
                this.reader.truncate(8);
                // Copies as much of the image as this record holds and skips any surplus. For
                // example, dataLength 100 and imageLength 60 copies 60 bytes and skips 40.
                if (imageLength > dataLength) {
                    FileFormatUtil.transferBytes(this.reader, output, dataLength);
                } else {
                    FileFormatUtil.transferBytes(this.reader, output, imageLength);
                    this.reader.truncate(dataLength - imageLength);
                }
                int recordType = this.reader.readInt();
                // Bytes still owed after this record. With dataLength 100 and imageLength 250 it
                // starts at 150: a 120-byte continuation is copied whole (30 left), and an 80-byte
                // part copies 30 and skips 50.
                int remaining = imageLength - dataLength;
                // 其余数据位于 CONTINUE(60) 记录中
                for (; recordType == 60; recordType = this.reader.readInt()) {
                    int partLength = this.reader.readInt();
                    if (remaining <= 0) {
                        // Continuation parts that arrive after the image is complete are skipped
                        // whole, so the reader still ends after the last part.
                        this.reader.truncate(partLength);
                    } else if (remaining >= partLength) {
                        FileFormatUtil.transferBytes(this.reader, output, partLength);
                        remaining -= partLength;
                    } else {
                        FileFormatUtil.transferBytes(this.reader, output, remaining);
                        this.reader.truncate(partLength - remaining);
                        remaining = 0;
                    }
                }
                // Steps back two bytes from the non-continuation type just read, leaving it for
                // the next reader before the output is closed.
                this.reader.setFlags(this.reader.available() - 2);
                output.close();
                return path;
            }
            // Probe mode reads the header fields (format, width, height, planes, bit count), then
            // rewinds to recordStart to measure all parts.
            int recordStart = this.reader.available();
            int recordLength = this.reader.readInt();
            int dataStart = this.reader.available();
            int imageFormat = this.reader.readUnsignedByte();
            this.reader.truncate(8);
            int width = this.reader.readInt();
            int height = this.reader.readInt();
            int planes = this.reader.readInt();
            int bitCount = this.reader.readInt();
            this.reader.setFlags(recordStart);
            int totalLength = 0;
            int partCount = 0;
            // The loop starts as if the type were 60, so the first record is counted too.
            // totalLength ends up as the sum of all part lengths and partCount as the number of
            // parts.
            for (int recordType = 60; recordType == 60; recordType = this.reader.readInt()) {
                int partLength = this.reader.readInt();
                this.reader.truncate(partLength);
                totalLength += partLength;
                partCount++;
            }
            this.reader.setFlags(recordStart);
            try {
                if (imageFormat == 65545 && bitCount == 24 && planes == 1) {
                    // 24 位位图，每行按 4 字节对齐
                    int padding = width % 4;
                    // The 20 header bytes are removed before the size check, and any mismatch with
                    // width, height and padding returns null without decoding.
                    totalLength -= 20;
                    int dataSize = (width * 3 + padding) * height;
                    if (totalLength != dataSize) {
                        return null;
                    }
                    int[] pixels = new int[height * width];
                    byte[] data = new byte[dataSize];
                    // The first part holds the record length less its 20 header bytes. Each later
                    // part length is read after a two-byte skip and appended at the running
                    // offset.
                    int partLength = recordLength - 20;
                    this.reader.truncate(22);
                    int offset = 0;
                    for (int part = 0; part < partCount; part++) {
                        this.reader.readBytes(data, offset, partLength);
                        recordStart = this.reader.available();
                        this.reader.truncate(2);
                        offset += partLength;
                        partLength = this.reader.readInt();
                    }
                    this.reader.setFlags(recordStart);
                    int src = 0;
                    for (int row = 0; row < height; row++) {
                        for (int column = 0; column < width; column++) {
                            // Rows are stored bottom-up and each pixel as blue, green, red, so
                            // file row 0 fills the last image row. Bytes 0x10, 0x20, 0x30 become
                            // the opaque pixel 0xFF302010.
                            pixels[(height - row - 1) * width + column] = 0xff000000 | (data[src + 2] & 0xff) << 16
                                    | (data[src + 1] & 0xff) << 8 | data[src] & 0xff;
                            src += 3;
                        }
                        src += padding;
                    }
                    // The pixel array is wrapped in an ac with scan width equal to the image
                    // width, passed through ai.i().a, and saved as a temporary image whose path is
                    // returned.
                    ac imageSource = new ac(width, height, pixels, 0, width);
                    return ImageToFile.saveTempImage(ai.i().a(imageSource));
                }
                this.reader.setFlags(recordStart);
                return readImage(true);
            } catch (Exception e) {
                ShapeUtil.logException(e);
                return null;
            } finally {
                this.reader.setFlags(dataStart + recordLength);
                for (int part = 1; part < partCount; part++) {
                    this.reader.truncate(2);
                    this.reader.truncate(this.reader.readInt());
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions escape unchanged as unchecked ones through rethrow, so the method
            // declares no throws.
            throw rethrow(thrown);
        }
    }

    /**
     * Reads consecutive type-93 records as top-level children: opcode 0 is read as a group, and
     * anything else as a shape that is not inside a group. The recordType passed in must be the
     * type that was already read for the first record.
     */
    private void readChildren(int recordType, ChartObject chartObj, FileContext ctx, ShapeUtil util) {
        for (; recordType == 93; recordType = this.reader.readInt()) {
            int childTotalLength = this.reader.readInt();
            int childStartOffset = this.reader.available();
            this.reader.truncate(4);
            int opcodeType = this.reader.readInt();
            if (opcodeType == 0) {
                readGroup(childStartOffset, childTotalLength, chartObj, ctx, util);
            } else {
                readShape(childStartOffset, childTotalLength, opcodeType, false, chartObj, ctx, util);
            }
        }
        // After the first non-93 type is read, the reader steps back two bytes from there for the
        // next reader.
        this.reader.setFlags(this.reader.available() - 2);
    }

    /**
     * Reads the body of text-only shapes (types 7, 14 and 19): it sets their fill and line, skips
     * to the text, decodes it, and stores one paragraph with a single styled run. It returns
     * early, leaving the shape without text, when the length is out of range or the text decodes
     * as empty.
     */
    private void readTextBody(int opcodeType, EditableObject shape) {
        AttributeTable table = shape.getAttributeTable();
        int textLength;
        if (opcodeType == 7) {
            // Type 7 gets a solid fill of RGB 236, 233, 216, a type-13 shadow in colour g.e, and
            // no line fill.
            shape.setFillAttr(FillAttrKit.setFillColor(table, shape.getFillSheetId(), shape.getFillAttr(), ColorKit.createColor(236, 233, 216)));
            shape.setShadowAttr(ShadowAttrs.createShadow(table, shape.getShadowTableId(), shape.getShadowAttr(), true, 13, -1, -1, -1, g.e, -1));
            shape.setLineFillIndex(FillAttrKit.setFillFlag(table, shape.getFillSheetId(), shape.getLineFillIndex(), false));
            this.reader.truncate(10);
            textLength = this.reader.readInt();
            // The bytes after the text length depend on the format: version 1 skips 20 bytes, then
            // a status value minus 1 minus the text length; version 4 skips 56; others skip 54.
            if (this.formatVersion == 1) {
                this.reader.truncate(20);
                int padding = this.reader.readStatus() - 1 - textLength;
                this.reader.truncate(padding);
            } else if (this.formatVersion == 4) {
                this.reader.truncate(56);
            } else {
                this.reader.truncate(54);
            }
        } else {
            // Types 14 and 19 are unfilled; 14 also loses its line and has its length after 10
            // bytes, while 19 has it after 50.
            shape.setFillAttr(FillAttrKit.setFillFlag(table, shape.getFillSheetId(), shape.getFillAttr(), false));
            if (opcodeType != 14) {
                this.reader.truncate(50);
                textLength = this.reader.readInt();
            } else {
                shape.setLineFillIndex(FillAttrKit.setFillFlag(table, shape.getFillSheetId(), shape.getLineFillIndex(), false));
                this.reader.truncate(10);
                textLength = this.reader.readInt();
                this.reader.truncate(24);
            }
        }
        // The text length must be positive and no larger than readVersion() minus the current
        // offset.
        if (textLength <= 0 || textLength > this.reader.readVersion() - this.reader.available()) {
            return;
        }
        byte[] bytes = new byte[textLength];
        this.reader.readBytes(bytes, 0, textLength);
        String text = FileUtil2.decodeBytes(bytes, 0, textLength, null);
        if (text.length() == 0) {
            return;
        }
        // A newline is appended as the paragraph end, so the element covers the text length plus
        // one character.
        String line = text + "\n";
        this.reader.truncate(2);
        int styleIndex = this.reader.readInt();
        Document2 document = ContentTypeUtil.getManager().getTextEditor(this.doors, 12).getDocument();
        // A 1 by 2 row holds the paragraph followed by its single text element, built with the
        // style index read after two skipped bytes.
        Paragraph[][] parts = (Paragraph[][]) Array.newInstance(Paragraph.class, 1, 2);
        parts[0][0] = WpTextUtils.createParagraph(document, null, 0L, line.toCharArray().length);
        parts[0][1] = WpTextUtils.createTextElement(document, buildTextAttributes(styleIndex, document, false, opcodeType), line.toCharArray());
        ((TextObject) shape.getContent()).setEditingRange(emo.simpletext.model.ElementFactory.createElementFromRows(12, document, document.getAuxSheet(), parts) /* choice: the compose builder of the twin HtmlWorkbookImporter:7824 and VTrendLine:642 */, null);
        int textBoxAttr = shape.getCheckedState();
        int sheetId = shape.getTypeCodeF();
        // choice: the text box attribute kit is ChartAttributes (insets setBox top/bottom/left/right, as the twin ColorRegistry sets 3.6F, 3.6F, 7.2F, 7.2F;
        // vertical anchor setKind -423, read back by SheetDrawView.getKind; horizontal alignment setTint -259, as the sheet text box of ElementLoader)
        shape.setCheckedState(ChartAttributes.setBox(table, sheetId,
                ChartAttributes.setKind(table, sheetId, ChartAttributes.setTint(table, sheetId, textBoxAttr, opcodeType == 19 ? 0 : 1), 0), 3.6F, 3.6F, 7.2F,
                7.2F));
    }

    /**
     * Sets a shape's line fill off, then reads the fill and line blocks for control types 11, 12,
     * 16 and 18. Type 17 also reads seven ints into map, the sixth being discarded. Type 20 and
     * any other type stop after the line fill.
     */
    private void readControlProps(int opcodeType, EditableObject shape, HashMap<String, Object> map) {
        shape.setLineFillIndex(FillAttrKit.setFillFlag(shape.getAttributeTable(), shape.getFillSheetId(), shape.getLineFillIndex(), false));
        if (opcodeType != 16) {
            if (opcodeType == 17) {
                readFill(shape, -1);
                readLine(shape, opcodeType, -1);
                this.reader.truncate(4);
                map.put("value", this.reader.readInt());
                map.put("minimum", this.reader.readInt());
                map.put("maximum", this.reader.readInt());
                map.put("unitIncrement", this.reader.readInt());
                map.put("blockIncrement", this.reader.readInt());
                this.reader.readInt();
                map.put("width", this.reader.readInt());
                return;
            }
            // For 18, 11 and 12 this test is false, so they reach the shared fill and line read;
            // 20 and unlisted types return here.
            if (opcodeType != 18 && (opcodeType == 20 || opcodeType != 11 && opcodeType != 12)) {
                return;
            }
        }
        readFill(shape, -1);
        readLine(shape, opcodeType, -1);
    }

    /**
     * Decodes the arrow and flip fields that follow a line. Bits 0 to 3 give the style, 4 to 7 the
     * width and 8 to 11 the length of the arrowhead.
     */
    private void readArrowheads(EditableObject shape) {
        long arrowFlags = this.reader.readInt();
        int arrowType = 0;
        short arrowStyle = FileUtil2.extractBits(0, 4, arrowFlags);
        short arrowWidth = FileUtil2.extractBits(4, 4, arrowFlags);
        short arrowLength = FileUtil2.extractBits(8, 4, arrowFlags);
        // Styles 1 and 3 give arrow type 2 and styles 2 and 4 give arrow type 1; any other style
        // gives no arrow, and no arrow field is set.
        if (arrowStyle != 1 && arrowStyle != 3) {
            if (arrowStyle == 2 || arrowStyle == 4) {
                arrowType = 1;
            }
        } else {
            arrowType = 2;
        }
        // Width and length combine into one size index, so width 2 and length 1 give 7.
        int arrowSize = arrowWidth * 3 + arrowLength;
        if (arrowType != 0) {
            ShapeObject geometry = shape.getShapeObject(); // choice: the arrows are set on the shape object, as ShapeStyle.applyLineStyle sets head (start) and tail (end)
            // Styles 1 and 2 set only the tail arrow; styles 3 and 4 set both head and tail with
            // the same type and size.
            if (arrowStyle != 1 && arrowStyle != 2) {
                if (arrowStyle == 3 || arrowStyle == 4) {
                    geometry.setHeadArrow(arrowType);
                    geometry.setHeadArrowSize(arrowSize);
                    geometry.setTailArrow(arrowType);
                    geometry.setTailArrowSize(arrowSize);
                }
            } else {
                geometry.setTailArrow(arrowType);
                geometry.setTailArrowSize(arrowSize);
            }
        }
        // Flip status 1 sets horizontal, 2 sets both axes, 3 sets vertical, and any other value
        // leaves both unchanged; one byte after it is skipped.
        int flipMode = this.reader.readStatus();
        if (flipMode != 1) {
            if (flipMode != 2) {
                if (flipMode == 3) {
                    shape.setFlipVertical(true);
                }
            } else {
                shape.setFlipVertical(true);
                shape.setFlipHorizontal(true);
            }
        } else {
            shape.setFlipHorizontal(true);
        }
        this.reader.truncate(1);
    }

    /**
     * Reads the four fill bytes (back colour, fore colour, pattern, auto) and applies them either
     * to the shape (chartAttrId -1) or to a chart attribute with that id. Pattern 0 means no fill,
     * 1 a solid colour, and higher values a patterned fill.
     */
    private void readFill(EditableObject shape, int chartAttrId) {
        int backColorIndex = this.reader.readStatus();
        int foreColorIndex = this.reader.readStatus();
        int pattern = this.reader.readStatus();
        int autoFill = this.reader.readStatus();
        DoorsRecord target;
        int flagValue;
        int fillAttr;
        if (pattern == 0) {
            // A shape with pattern 0 has its fill turned off; a chart instead sets attribute -210
            // to 1 in the shared call at the end.
            if (chartAttrId == -1) {
                fillAttr = FillAttrKit.setFillFlag(shape.getAttributeTable(), shape.getFillSheetId(), shape.getFillAttr(), false);
                shape.setFillAttr(fillAttr);
                return;
            }
            target = this.doors;
            flagValue = 1;
        } else {
            g fillColor = null;
            if (pattern == 1) {
                // Fore index 25 means the default colour g.c, except that shape kind 19 then gets
                // no fill. Index 65 also gives g.c. Other indices are read from the palette after
                // subtracting 8, with g.c as the fallback.
                if (foreColorIndex == 25) {
                    if (shape.getShapeKind() != 19) {
                        fillColor = g.c;
                    }
                } else if (foreColorIndex != 65) {
                    foreColorIndex -= 8;
                    fillColor = FileUtil2.getTableEntry(foreColorIndex, this.palette, g.c);
                } else {
                    fillColor = g.c;
                }
                if (fillColor != null) {
                    // For a chart a solid colour is written only when auto is 0, and the method
                    // returns without setting attribute -210.
                    if (chartAttrId != -1) {
                        if (autoFill == 0) {
                            int chartFill = ChartEditUtil.createRangeAttr(this.doors, 2, fillColor.d());
                            AttrHelper.setIntAttrDefault(this.doors, chartAttrId, 196608, 19, chartFill);
                        }
                        return;
                    }
                    fillAttr = FillAttrKit.setFillColor(shape.getAttributeTable(), shape.getFillSheetId(), shape.getFillAttr(), fillColor);
                } else {
                    fillAttr = FillAttrKit.setFillFlag(shape.getAttributeTable(), shape.getFillSheetId(), shape.getFillAttr(), false);
                }
                shape.setFillAttr(fillAttr);
                return;
            }
            int patternType = (new int[]{})[pattern];
            if (patternType == -1) {
                return;
            }
            AttributeTable table = shape.getAttributeTable();
            int sheetId = shape.getFillSheetId();
            int currentAttr = shape.getFillAttr();
            g foreColor;
            // Fore indices 25 and 65 mean g.c and back indices 24 and 64 mean g.k. Other indices
            // come from the palette after subtracting 8, with null as the fallback.
            if (foreColorIndex == 25 || foreColorIndex == 65) {
                foreColor = g.c;
            } else {
                foreColorIndex -= 8;
                foreColor = FileUtil2.getTableEntry(foreColorIndex, this.palette, null);
            }
            g backColor;
            if (backColorIndex == 24 || backColorIndex == 64) {
                backColor = g.k;
            } else {
                backColorIndex -= 8;
                backColor = FileUtil2.getTableEntry(backColorIndex, this.palette, null);
            }
            int patternAttr = FillAttrKit.buildColorFill(table, sheetId, currentAttr, patternType, -1, foreColor, -1, backColor, 0);
            // A chart stores the pattern under key 19 and then sets attribute -210 to 2; a shape
            // simply takes the new fill attribute.
            if (chartAttrId == -1) {
                shape.setFillAttr(patternAttr);
                return;
            }
            AttrHelper.setIntAttrDefault(this.doors, chartAttrId, 196608, 19, patternAttr);
            target = this.doors;
            flagValue = 2;
        }
        AttrHelper.setIntAttrEx(target, chartAttrId, 196608, 19, -210, flagValue);
    }

    /**
     * Reads the picture record that follows a picture shape's header and attaches it. Not embedded
     * (linkFlag 0): the image path goes into the PictureObject. Version 4 embedded: the path goes
     * into the EmbeddedPicture set up earlier. Other embedded pictures read a following data
     * record into an .eof storage and replace the content.
     */
    private void readPicture(EditableObject shape, int pictureFormat, int linkFlag) throws IOException {
        boolean embedded;
        if (linkFlag != 0) {
            embedded = true;
        } else {
            embedded = false;
        }
        // Nothing is attached unless the next int is 127.
        if (this.reader.readInt() == 127) {
            String imagePath = readImage(embedded);
            if (this.stopped) {
                this.doors.putValue(201, 26, new StringValue(imagePath));
            }
            if (!embedded) {
                ShapeContent content = shape.getContent();
                if (content instanceof PictureObject) {
                    PictureObject picture = (PictureObject) content;
                    picture.setDoorsRecord(this.doors);
                    picture.setImagePath(imagePath);
                }
            } else if (this.formatVersion == 4) {
                ((EmbeddedPicture) shape.getContent()).setImagePath(imagePath);
            } else {
                // When the record after the image is not type 127, the image path is still put on
                // an existing PictureObject.
                int recordType = this.reader.readInt();
                int recordLength = this.reader.readInt();
                if (recordType == 127) {
                    String dataPath = FileUtil2.createTempPathInFcDir(".eof");
                    DataStream dataStream = FileUtil2.openStorage(dataPath, "", MainControl.isWeb);
                    // Skips 8 bytes and copies the rest of the record, then copies each following
                    // type-60 part; the loop ends after reading the first header of another type.
                    this.reader.truncate(8);
                    FileFormatUtil.transferBytes(this.reader, dataStream, recordLength - 8);
                    while (true) {
                        int nextType = this.reader.readInt();
                        int nextLength = this.reader.readInt();
                        if (nextType != 60) {
                            break;
                        }
                        FileFormatUtil.transferBytes(this.reader, dataStream, nextLength);
                    }
                    EmbeddedPicture oleObject = new EmbeddedPicture();
                    oleObject.setDataPath(dataPath);
                    oleObject.setImagePath(imagePath);
                    oleObject.setDoorsRecord(this.doors); // choice: the new object is given its document, as ShapeParser:260 does (setHost joined to setDoorsRecord)
                    // The shape's table-48 entry is removed and the content is replaced before the
                    // storage is examined, so the early return below keeps the new object.
                    this.doors.removeObject(48, shape.getSheetIndex()); // choice: the table-48 entry is released before the content is replaced, as twin RecordParser (first-commit removeData(48, ...)) does
                    shape.setContent(oleObject);
                    dataStream.setFlags(0);
                    // 数据本身已是复合文档时直接使用
                    if (3759263696L == dataStream.readUnsignedInt() && 3776623009L == dataStream.readUnsignedInt()) {
                        dataStream.close();
                        return;
                    }
                    // Otherwise a new compound file is built with a root entry and three child
                    // streams: a header stream, a CompObj stream sized from
                    // ClassIdConstants.compObjData, and a native stream holding the data prefixed
                    // by its length.
                    CompoundFileWriter writer = new CompoundFileWriter();
                    DirEntry rootEntry = new DirEntry();
                    rootEntry.setName("Root Entry");
                    rootEntry.setType(5);
                    rootEntry.setStartSector(0);
                    DirEntry root = rootEntry;
                    DataStream headerStream = FileUtil2.openStorage(FileUtil2.joinPath(FileUtil2.getTempDir(), ""), "", 20, false);
                    writeStreamHeader(headerStream, 1);
                    root.addChild(writer.newEntry("", 2, headerStream, -1, 0));
                    DataStream compObjStream = FileUtil2.openStorage(FileUtil2.createTempPath(".compobj"), "", ClassIdConstants.compObjData.length, false);
                    writeStreamHeader(compObjStream, 2);
                    root.addChild(writer.newEntry("", 2, compObjStream, -1, 0));
                    int dataLength = dataStream.readVersion();
                    // The native stream is sized for a 4-byte length prefix plus the data, so 1000
                    // bytes of data need a 1004-byte stream.
                    DataStream nativeStream = FileUtil2.openStorage(FileUtil2.createTempPath(".native"), "", dataLength + 4, false);
                    nativeStream.writeInt(dataLength);
                    dataStream.setFlags(0);
                    FileFormatUtil.transferBytes(dataStream, nativeStream, dataLength);
                    dataStream.close();
                    root.addChild(writer.newEntry("", 2, nativeStream, -1, 0));
                    writer.save(root, new File(FileUtil2.createTempPathInFcDir(".eof")), MainControl.isWeb);
                    return;
                }
                ShapeContent content = shape.getContent();
                if (content instanceof PictureObject) {
                    PictureObject picture = (PictureObject) content;
                    picture.setDoorsRecord(this.doors);
                    picture.setImagePath(imagePath);
                    shape.setContent(picture);
                }
            }
        }
    }

    /**
     * Reads the body of non-text shapes by opcode; the reader must be positioned just after the
     * anchor bytes that readObjectData consumed. Fill and line come first for every type except 1,
     * which has only a line and arrowheads.
     */
    private void readShapeByType(EditableObject shape, int opcodeType, int totalLength, int bodyLength, int startOffset, int shapeOpcode, FileContext ctx, ShapeUtil util) throws IOException {
        int longHeader = 8;
        int pictureFlags = 0;
        switch (opcodeType) {
            case 1:
                readLine(shape, opcodeType, -1);
                readArrowheads(shape);
                break;
            case 2:
            case 3:
            case 5:
                {
                    readFill(shape, opcodeType == 5 ? bodyLength : -1);
                    readLine(shape, opcodeType, opcodeType == 5 ? bodyLength : -1);
                    // The bytes left in the record are totalLength less 26, less the version's
                    // trailing header bytes (8 for version 4, 4 otherwise), less 10, less 18 for
                    // charts. A version-4 rectangle with totalLength 80 moves forward 36 bytes.
                    int skip = totalLength - 26 - (this.formatVersion != 4 ? 4 : longHeader) - 10 - (opcodeType == 5 ? 18 : 0);
                    int position = this.reader.available();
                    this.reader.setFlags(position + skip);
                    if (opcodeType == 5) {
                        // The chart body is parsed from here with the record's attribute id;
                        // version 4 also gets the text styles and uses parseAsChart.
                        ChartParser parser = new ChartParser(this.reader, this.owner, bodyLength, 0);
                        parser.setPalette(this.palette);
                        if (this.formatVersion == 4) {
                            parser.setFormats(this.styles);
                            parser.parseAsChart();
                        } else {
                            parser.parse();
                        }
                        ((AutoShapeManager) this.owner.getShapeManager()).deleteObject(shape, false);
                        // When the parser reports a pending offset, the chart's own drawing
                        // records are read there with inChart set, and then the reader position is
                        // restored and inChart is set back to false.
                        int childOffset = parser.getPendingOffset();
                        if (childOffset != -1) {
                            ChartObject chart = (ChartObject) shape.getContent();
                            this.inChart = true;
                            int saved = this.reader.available();
                            this.reader.setFlags(childOffset);
                            readChildren(this.reader.readInt(), chart, ctx, util);
                            this.reader.setFlags(saved);
                            this.inChart = false;
                        }
                    }
                    break;
                }
            case 4:
                readFill(shape, -1);
                readLine(shape, opcodeType, -1);
                readArcFlip(shape);
                break;
            case 6:
                readFill(shape, -1);
                readLine(shape, opcodeType, -1);
                // Type 6 reads its text from the stream, passing shapeOpcode so that
                // readTextObject knows whether a name precedes the text.
                readTextObject(this.reader, this.doors, shape, totalLength, null, startOffset, shapeOpcode);
                break;
            case 8:
                {
                    readFill(shape, -1);
                    readLine(shape, opcodeType, -1);
                    int skip = totalLength - 26 - (this.formatVersion == 4 ? 8 : 4) - 10;
                    int position = this.reader.available();
                    int pictureFormat = this.reader.readInt();
                    // A picture format of 65535 means no picture data, and the reader jumps to the
                    // record end.
                    if (pictureFormat == 65535) {
                        this.reader.setFlags(position + skip);
                        break;
                    }
                    this.reader.truncate(4);
                    int linkFlag = this.reader.readInt();
                    this.reader.truncate(8);
                    int nameLength = this.reader.readStatus();
                    if (nameLength > 0) {
                        byte[] nameBytes = new byte[nameLength];
                        this.reader.readBytes(nameBytes, 0, nameLength);
                        if ("".equals(FileUtil2.decodeBytes(nameBytes, 0, nameLength, null))) {
                            this.stopped = true;
                        }
                        // A version-4 linked picture is looked up by storage id in the source
                        // file. Only when extraction gives a path is the content replaced and
                        // linkFlag passed on; otherwise pictureFlags stays 0 and readPicture
                        // treats the image as not embedded.
                        if (linkFlag != 0 && this.formatVersion == 4) {
                            this.reader.truncate(6);
                            int extraLength = this.reader.readStatus();
                            this.reader.truncate(extraLength + 2);
                            int storageId = (int) this.reader.readUnsignedInt();
                            String dataPath = this.lookup.extractEmbedding(this.source, storageId, 5);
                            if (dataPath != null) {
                                EmbeddedPicture oleObject = new EmbeddedPicture();
                                oleObject.setDataPath(dataPath);
                                oleObject.setDoorsRecord(this.doors); // choice: the new object is given its document, as ShapeParser:260 does (setHost joined to setDoorsRecord)
                                this.doors.removeObject(48, shape.getSheetIndex()); // choice: the table-48 entry is released before the content is replaced, as twin RecordParser (first-commit removeData(48, ...)) does
                                shape.setContent(oleObject);
                                pictureFlags = linkFlag;
                            }
                        } else {
                            pictureFlags = linkFlag;
                        }
                    } else {
                        pictureFlags = linkFlag;
                    }
                    this.reader.setFlags(position + skip);
                    readPicture(shape, pictureFormat, pictureFlags);
                    break;
                }
            case 9:
                {
                    readFill(shape, -1);
                    readLine(shape, opcodeType, -1);
                    int skip = totalLength - 26 - (this.formatVersion != 4 ? 4 : longHeader) - 10;
                    int position = this.reader.available();
                    this.reader.truncate(1);
                    // Bit 0 of the status byte marks the polygon as closed; the point count is
                    // read 10 bytes later.
                    boolean closed = FileUtil2.isBitSet(this.reader.readStatus(), 0);
                    this.reader.truncate(10);
                    int pointCount = this.reader.readInt();
                    this.reader.setFlags(position + skip);
                    // Points are read only when the record after this one has type 169; otherwise
                    // readShape gives the polygon a two-point path.
                    if (this.reader.readInt() == 169) {
                        readPolygon(shape, closed, pointCount);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Copies the default attribute rows from ctx onto a new shape. It does nothing for null or for
     * category 3, and nothing unless ctx has a positive picture id.
     */
    public static void applyDefaults(EditableObject shape, FileContext ctx) {
        if (shape != null && shape.getCategory() != 3) {
            shape.setUseDefaults(true);
            int fillAttr = ctx.getPictureId(); // choice: FileContext.bindStream makes the default attributes in this order: fill (pictureId, 268435479), line (widthId), line fill (heightId), shadow (colorId), 3D (styleId), auto shape (textId, 268435474 as getCheckedState), solid object (markId)
            if (fillAttr > 0) {
                shape.setFillAttr(fillAttr);
                shape.setLineAttrIndex(ctx.getWidthId());
                shape.setLineFillIndex(ctx.getHeightId()); // choice: the line fill row (268435479 from keys[1]), as ShapeObject's own defaults set it with setLineFillIndex
                shape.setShadowAttr(ctx.getColorId());
                shape.setEffectAttr(ctx.getStyleId());
                shape.setCheckedState(ctx.getTextId());
                shape.setSharedAttrIndex2(ctx.getMarkId()); // choice: the markId row (268435471) as the first-commit twin NoteReader:107 sets it
            }
        }
    }

    /**
     * Reads a polygon's vertex record into the shape's AnimationObject and sets path type 0. The
     * reader ends at the start of the data plus its declared length, however many bytes the path
     * read used.
     */
    private void readPolygon(EditableObject shape, boolean closed, int pointCount) {
        int dataLength = this.reader.readInt();
        int dataStart = this.reader.available();
        ArrayList<Byte> segmentTypes = new ArrayList<>();
        IntArrayList segmentIndices = new IntArrayList();
        // The segment type and index lists are pre-filled with pointCount zeros, one per vertex,
        // before readPathBytes fills the path.
        for (int index = 0; index < pointCount; index++) {
            segmentTypes.add(Byte.valueOf((byte) 0));
            segmentIndices.append(0);
        }
        AnimationObject path = (AnimationObject) shape.getGeometry();
        ShapeUtil.readPathBytes(this.reader, segmentTypes, null, segmentIndices, path, 4, closed); // choice: the same vertex read as RecordParser.readPathSegments
        path.setPathType(0);
        this.reader.setFlags(dataStart + dataLength);
    }

    /**
     * Writes the fixed leading bytes of the header stream (kind 1) or the CompObj stream (kind 2);
     * any other kind writes nothing.
     */
    private void writeStreamHeader(DataStream stream, int kind) {
        if (kind == 1) {
            stream.write(new byte[]{});
        } else if (kind == 2) {
            stream.write(new byte[]{});
        }
    }

    /**
     * Reads an arc's flip byte: 1 flips horizontally only, 2 flips both axes, 3 flips vertically
     * only, and any other value flips neither. The same pair is applied to the ArcShape geometry
     * and to the shape.
     */
    private void readArcFlip(EditableObject shape) {
        int flipMode = this.reader.readStatus();
        boolean flipHorizontal = false;
        boolean flipVertical = true;
        if (flipMode == 1) {
            flipHorizontal = true;
            flipVertical = false;
        } else if (flipMode == 2) {
            flipHorizontal = true;
        } else if (flipMode != 3) {
            flipVertical = false;
        }
        ((ArcShape) shape.getGeometry()).flip(flipHorizontal, flipVertical);
        shape.setFlipHorizontal(flipHorizontal);
        shape.setFlipVertical(flipVertical);
    }

    /**
     * Reads the four line bytes (colour, style, weight, auto), then whatever trailing option bytes
     * the opcode carries. With chartAttrId -1 the line goes onto the shape through the workbook
     * attribute table; otherwise it is written as a chart attribute.
     */
    private void readLine(EditableObject shape, int opcodeType, int chartAttrId) {
        int colorIndex = this.reader.readStatus();
        int lineStyle = this.reader.readStatus();
        int lineWeight = this.reader.readStatus();
        int autoLine = this.reader.readStatus();
        if (chartAttrId == -1) {
            AttributeTable table = this.owner.getWorkbook().getSharedAttrLib(); // choice: the workbook's attribute table (WorkBook hands on its document's getAttributeTable)
            // Style 255 means no line and only turns the line fill off, leaving the width and dash
            // unchanged.
            if (lineStyle == 255) {
                shape.setLineFillIndex(FillAttrKit.setFillFlag(table, shape.getFillSheetId(), shape.getLineFillIndex(), false));
            } else {
                shape.setLineAttrIndex(LineAttrs.resetStyle(table, shape.getLineSheet(), shape.getLineAttrIndex(), 0));
                int patterned;
                // Styles 0 to 4 are dash styles. Styles 5 to 8 become a patterned line fill,
                // pattern 1 for style 5 and 24 for the others, with the line colour on g.c. Any
                // other style stays a solid line.
                if (lineStyle >= 0 && lineStyle <= 4) {
                    shape.setLineAttrIndex(LineAttrs.setDashStyle(table, shape.getLineSheet(), shape.getLineAttrIndex(), (new int[]{})[lineStyle]));
                    patterned = 0;
                } else if (lineStyle >= 5 && lineStyle <= 8) {
                    // Colour indices 24 and 64 mean g.k; other indices are read from the palette
                    // after subtracting 8, with g.k as the fallback, so index 12 picks entry 4.
                    shape.setLineFillIndex(FillAttrKit.buildColorFill(table, shape.getFillSheetId(), -1, lineStyle == 5 ? 1 : 24, -1,
                            colorIndex == 24 || colorIndex == 64 ? g.k : FileUtil2.getTableEntry(colorIndex - 8, this.palette, g.k),
                            -1, g.c, 0));
                    patterned = 1;
                } else {
                    patterned = 0;
                }
                if (patterned == 0) {
                    shape.setLineFillIndex(FillAttrKit.setFillColor(table, shape.getFillSheetId(), shape.getLineFillIndex(),
                            colorIndex == 24 || colorIndex == 64 ? g.k : FileUtil2.getTableEntry(colorIndex - 8, this.palette, g.k)));
                }
                // Weight 0 to 3 picks a width of 0.75, 0.75, 1.35 or 1.95; a weight outside that
                // range throws.
                shape.setLineAttrIndex(LineAttrs.setLineWidth(table, shape.getLineSheet(), shape.getLineAttrIndex(), (new float[]{0.75F, 0.75F, 1.35F, 1.95F})[lineWeight]));
            }
        } else if (lineStyle == 255) {
            AttrHelper.setIntAttrEx(this.doors, chartAttrId, 196608, 27, -155, 1);
        } else if (autoLine == 0) {
            // For a chart with auto set to 0 the style is stored shifted by one, so style 0 is
            // saved as 1.
            int lineFormat = ChartEditUtil.createLineAttr(this.doors, chartAttrId, lineStyle + 1, lineWeight, FileUtil2.getTableEntry(colorIndex - 8, this.palette, g.k).d());
            AttrHelper.setIntAttrDefault(this.doors, chartAttrId, 196608, 27, lineFormat);
        }
        // Lines (1) and arcs (4) have no trailing bytes. Types 11, 12, 17 and 18 skip 2 bytes; all
        // other types read an options int.
        if (opcodeType != 4 && opcodeType != 1) {
            if (opcodeType != 17 && opcodeType != 18 && opcodeType != 11) {
                int frameFlags = 12;
                if (opcodeType != 12) {
                    int optionFlags = this.reader.readInt();
                    // Bit 0 set on types 2 and 6 sets shape flag 2. On a chart it skips 16 bytes
                    // and keeps the frame value 12; otherwise the frame value becomes 8.
                    if (FileUtil2.isBitSet(optionFlags, 0)) {
                        if (opcodeType != 2 && opcodeType != 6) {
                            if (opcodeType == 5) {
                                this.reader.truncate(16);
                            } else {
                                frameFlags = 8;
                            }
                        } else {
                            shape.setFlag(2, true);
                            frameFlags = 8;
                        }
                    } else {
                        frameFlags = 8;
                    }
                    // Bit 1 gives a chart frame bit 2, and gives a shape a type-13 shadow in g.k
                    // at opacity 255.
                    if (FileUtil2.isBitSet(optionFlags, 1)) {
                        if (opcodeType == 5) {
                            frameFlags |= 2;
                        } else {
                            shape.setShadowAttr(ShadowAttrs.setShadowType(shape.getAttributeTable(), shape.getShadowTableId(), shape.getShadowAttr(), 13));
                            shape.setShadowAttr(ShadowAttrs.setShadowColor(shape.getAttributeTable(), shape.getShadowTableId(), shape.getShadowAttr(), g.k));
                            shape.setShadowAttr(ShadowAttrs.setShadowOpacity(shape.getAttributeTable(), shape.getShadowTableId(), shape.getShadowAttr(), 255));
                        }
                    }
                    // A chart stores the frame value under -199 only when it differs from 8: both
                    // bits give 14, bit 1 alone gives 10, and neither bit stores nothing. Then 18
                    // bytes are skipped.
                    if (opcodeType == 5) {
                        if (frameFlags != 8) {
                            AttrHelper.setIntAttrDefault(this.doors, chartAttrId, 196608, -199, frameFlags);
                        }
                        this.reader.truncate(18);
                    }
                    return;
                }
            }
            this.reader.truncate(2);
        }
    }

    /**
     * Releases the tables and closes the stream; no read method can be used afterwards, since the
     * reader is set to null.
     */
    public void dispose() {
        Vector<TextStyle> styleList = this.styles;
        if (styleList != null) {
            styleList.clear();
            this.styles = null;
        }
        this.palette = null;
        DataStream stream = this.reader;
        if (stream != null) {
            stream.close();
            this.reader = null;
        }
        this.lookup = null;
    }

    /**
     * Fills a shape's TextObject and text box settings, creating a TextObject when the shape has
     * none. With length -1 the given text becomes one run in the default 9-point style with word
     * wrap on. Otherwise the text and its style runs are read from stream, starting at the record
     * that begins at startOffset and is length bytes long.
     */
    public void readTextObject(DataStream stream, DoorsRecord doors, EditableObject shape, int length, String text, int startOffset, int dataOffset) {
        ShapeContent content = shape.getContent();
        TextObject object;
        if (content == null) {
            object = new TextObject(doors, 12);
            shape.setContent(object);
        } else {
            object = (TextObject) content;
        }
        Document2 document = ContentTypeUtil.getManager().getTextEditor(doors, 12).getDocument();
        Vector vector = new Vector<>();
        vector.addElement(WpTextUtils.createParagraph(document, null, 0L, 1L));
        int textBoxAttr = shape.getCheckedState();
        int sheetId = shape.getTypeCodeF();
        AttributeTable table = shape.getAttributeTable();
        if (length == -1) {
            vector.addElement(WpTextUtils.createTextElement(document, buildTextAttributes(-1, document, true, 6), text.toCharArray()));
            shape.setCheckedState(ChartAttributes.setBox(table, sheetId, ChartAttributes.setMode(table, sheetId, textBoxAttr, true), 2.85F, 2.85F, 2.85F, 2.85F)); // choice: word wrap is -429 (setMode/isMode)
        } else {
            int textLength = stream.readInt();
            stream.truncate(2);
            int runsLength = stream.readInt();
            stream.truncate(4);
            // Bits 1 to 3 hold the horizontal alignment, 4 to 6 the vertical anchor, and bit 7 the
            // lock flag; each alignment is stored less one, so a horizontal value of 2 is saved as
            // 1.
            long alignFlags = stream.readInt();
            short horizontal = FileUtil2.extractBits(1, 3, alignFlags);
            short vertical = FileUtil2.extractBits(4, 3, alignFlags);
            short lockText = FileUtil2.extractBits(7, 1, alignFlags);
            int orientation = stream.readInt();
            // choice: as readTextBody: wrap setMode (-429), anchor setKind (-423), alignment setTint (-259), autosize setVisible (-430), text flow setLayout (-362), insets setBox
            int alignedAttr = ChartAttributes.setMode(table, sheetId,
                    ChartAttributes.setKind(table, sheetId, ChartAttributes.setTint(table, sheetId, textBoxAttr, horizontal - 1), vertical - 1), true);
            // A locked box also turns autosize on and wrap off. Orientation 1 maps to text flow 5,
            // 2 to 2, 3 to 3, and anything else to 0.
            shape.setCheckedState(ChartAttributes.setBox(table, sheetId,
                    ChartAttributes.setLayout(table, sheetId,
                    lockText == 1 ? ChartAttributes.setMode(table, sheetId, ChartAttributes.setVisible(table, sheetId, alignedAttr, true), false) : alignedAttr,
                    orientation == 1 ? 5 : orientation == 2 ? 2 : orientation == 3 ? 3 : 0), 2.4F, 2.4F, 3.6F, 3.6F));
            stream.truncate(this.formatVersion == 4 ? 12 : 8);
            // A positive dataOffset means a name comes first: a length byte and the name, plus a
            // pad byte when the name length is even, so a 4-byte name takes 6 bytes in all.
            if (dataOffset > 0) {
                byte nameLength = stream.readByte();
                stream.truncate(nameLength);
                if (nameLength % 2 == 0) {
                    stream.truncate(1);
                }
            }
            int textStart = stream.available();
            // The text length must fit between the text start and readVersion(); otherwise no text
            // is set.
            if (textLength < 0 || textLength > stream.readVersion() - textStart) {
                return;
            }
            int runsStart = textStart + textLength;
            // One extra byte holds the paragraph terminator 13 after the text.
            byte[] bytes = new byte[textLength + 1];
            stream.setFlags(startOffset + length);
            int recordType = stream.readInt();
            int recordLength = stream.readInt();
            int continueCount = 0;
            // 统计跟随的 CONTINUE(60) 记录
            while (recordType == 60) {
                continueCount++;
                stream.truncate(recordLength);
                recordType = stream.readInt();
                recordLength = stream.readInt();
            }
            int endOffset = stream.available() - 4;
            stream.setFlags(textStart);
            if (continueCount != 0) {
                // inRecord is the number of bytes of this record left after the text start. If the
                // runs do not fit in it, the text fills the rest of the record and continues into
                // the continuation parts, and the runs start in the part where the text ends.
                int inRecord = length - (textStart - startOffset);
                if (runsLength > inRecord) {
                    int position = 0;
                    for (int index = 0; index < inRecord; index++) {
                        position = storeByte(bytes, position, stream.readByte());
                    }
                    for (int part = 0; part <= continueCount; part++) {
                        stream.truncate(2);
                        int partLength = stream.readInt();
                        if (textLength <= position) {
                            runsStart = stream.available();
                            continueCount -= part;
                            break;
                        }
                        for (int index = 0; index < partLength; index++) {
                            position = storeByte(bytes, position, stream.readByte());
                        }
                    }
                } else {
                    // Otherwise the runs sit at the end of this record, after its share of the
                    // text. With inRecord 100 and runsLength 40, 60 text bytes are read here, the
                    // 40 run bytes are skipped, and the rest of the text comes from the
                    // continuation parts.
                    int textInRecord = inRecord - runsLength;
                    int position = 0;
                    for (int index = 0; index < textInRecord; index++) {
                        position = storeByte(bytes, position, stream.readByte());
                    }
                    runsStart = stream.available();
                    stream.truncate(runsLength);
                    for (int part = 0; part <= continueCount; part++) {
                        stream.truncate(2);
                        int partLength = stream.readInt();
                        if (textLength <= position) {
                            break;
                        }
                        for (int index = 0; index < partLength; index++) {
                            position = storeByte(bytes, position, stream.readByte());
                        }
                    }
                    if (textLength % 2 != 0) {
                        stream.truncate(1);
                    }
                    continueCount = 0;
                }
            } else {
                // With no continuation, the text is read in place, and an odd length is followed
                // by one pad byte before the runs.
                for (int index = 0; index < textLength; index++) {
                    bytes[index] = stream.readByte();
                }
                if (textLength % 2 != 0) {
                    stream.truncate(1);
                    runsStart++;
                }
            }
            stream.setFlags(runsStart);
            bytes[textLength] = 13;
            // Each run takes 8 bytes: an end offset, a style index, and 4 skipped bytes. So
            // runsLength 24 gives three runs.
            int runCount = runsLength / 8;
            int run = 0;
            int previousEnd = 0;
            int previousStyle = 0;
            while (run < runCount) {
                // While more than one continuation is pending, 4 bytes are skipped before every
                // 260th run.
                if (continueCount > 1 && run != 0 && run % 260 == 0) {
                    stream.truncate(4);
                    continueCount--;
                }
                int runEnd = stream.readInt();
                int runStyle = stream.readInt();
                stream.truncate(4);
                // Text between the previous end and this end gets the previous run's style, and
                // the last run also takes the terminator. For an 11-byte text with ends 0, 5 and
                // 11, the runs produce "Hello" in the first run's style and " world" plus the
                // terminator in the second's.
                if (previousEnd >= 0 && previousEnd < runEnd && runEnd <= textLength) {
                    String part = new String(bytes, previousEnd, runEnd - previousEnd + (run == runCount - 1 ? 1 : 0));
                    vector.addElement(WpTextUtils.createTextElement(document, buildTextAttributes(previousStyle, document, false, 6), part.toCharArray()));
                }
                run++;
                previousEnd = runEnd;
                previousStyle = runStyle;
            }
            stream.setFlags(endOffset);
        }
        int size = vector.size();
        // Only the paragraph is present, so no text was produced and the TextObject is left
        // unchanged.
        if (size < 2) {
            return;
        }
        Class elementType = Paragraph.class;
        int[] dimensions = new int[2];
        dimensions[1] = size;
        dimensions[0] = 1;
        Paragraph[][] parts = (Paragraph[][]) Array.newInstance(elementType, dimensions);
        for (int index = 0; index < size; index++) {
            parts[0][index] = (Paragraph) vector.get(index);
        }
        object.setEditingRange(emo.simpletext.model.ElementFactory.createElementFromRows(12, document, document.getAuxSheet(), parts) /* choice: as at line 620 */, null);
    }

    /**
     * Reads the drawing records of one sheet or chart, starting at the reader's position. The
     * first record is scanned to where a type 28, 61 or 574 record begins, and that point is taken
     * as the end. The reader is then rewound and each record is read through readChildren.
     */
    public void readShapes(SheetView owner, ChartObject chartObj, boolean inChart, FileContext ctx, ShapeUtil util) {
        this.inChart = inChart;
        this.owner = owner;
        this.doors = owner.getDoors();
        int start = this.reader.available();
        int recordLength = this.reader.readInt();
        // The first record's type is taken as 93 without reading it, because the reader is already
        // past that type.
        int recordType = 93;
        while (recordType != 28 && recordType != 61 && recordType != 574) {
            this.reader.truncate(recordLength);
            recordType = this.reader.readInt();
            recordLength = this.reader.readInt();
        }
        int end = this.reader.available() - 4;
        this.reader.setFlags(start);
        try {
            readChildren(93, chartObj, ctx, util);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            // The reader is moved to the computed end only when reading has reached or passed it;
            // a shorter read leaves the reader where it stopped.
            if (this.reader.available() >= end) {
                this.reader.setFlags(end);
            }
        }
    }

    /**
     * Stores a byte only when the position fits in the buffer, but always returns the position
     * plus one. This lets callers keep counting bytes read after the buffer is full.
     */
    private static int storeByte(byte[] bytes, int position, byte value) {
        if (position >= 0 && position < bytes.length) {
            bytes[position] = value;
        }
        return position + 1;
    }

    /**
     * Casts the throwable to an inferred unchecked type and throws it, so it never returns. The
     * RuntimeException return type lets callers write "throw rethrow(x)".
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
