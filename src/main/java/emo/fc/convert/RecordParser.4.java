package emo.fc.convert;

import emo.commonkit.CellTextUtil;
import emo.commonkit.MeasureUtil;
import emo.document.app.constant.Records;
import app.doors.DoorsRecord;
import emo.drawing.elbow.ShapeObject;
import emo.drawing.elbow.anim.AnimationObject;
import emo.drawing.shape.ShapeHelper;
import emo.i.build.DataStream;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.IntArrayList;
import java.util.ArrayList;
import java.util.HashMap;

public class RecordParser {

    private int counter;
    private DataStream recordStream;
    private boolean inSpan;
    private boolean hasChart;
    private boolean done;
    private ElementAttributes chartReader;
    private RecordDecoder handler;
    private EditableObject currentShape;
    private SheetView appContext;
    private FileContext contentInfo;
    private int[] blockTable;
    private byte mode = -1;
    private DoorsRecord context;
    private ShapeStyle currentStyle;
    private HashMap<Integer, RecordHeader> entries;

    private void readBounds(Bounds bounds) {
        if (mode == 3) {
            bounds.anchorLeft = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorTop = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorRight = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bounds.anchorBottom = recordStream.readUnsignedByte() / Records.coordinateDivisor;

            if (bounds.anchorLeft > bounds.anchorRight) {
                float c = bounds.anchorLeft;
                bounds.anchorLeft = bounds.anchorRight;
                bounds.anchorRight = c;
            }
            if (bounds.anchorTop > bounds.anchorBottom) {
                float d = bounds.anchorTop;
                bounds.anchorTop = bounds.anchorBottom;
                bounds.anchorBottom = d;
            }
        } else if (mode == 2) {
            bounds.anchorLeft = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorTop = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorRight = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bounds.anchorBottom = recordStream.readUnsignedByte() * Records.coordinateFactor;
        } else if (mode == 1) {
            bounds.anchorLeft = recordStream.readUnsignedByte();
            bounds.anchorTop = recordStream.readUnsignedByte();
            bounds.anchorRight = recordStream.readUnsignedByte();
            bounds.anchorBottom = recordStream.readUnsignedByte();
        }
    }

    private void readPadding(Bounds bounds, int size, EditableObject element) {
        float top;
        float left;
        float right;
        float bottom;

        if (size == 8) {
            left = recordStream.readShort() / Records.coordinateDivisor;
            top = recordStream.readShort() / Records.coordinateDivisor;
            right = recordStream.readShort() / Records.coordinateDivisor;
            bottom = recordStream.readShort() / Records.coordinateDivisor;
        } else if (size == 16) {
            top = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
            left = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
            right = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
            bottom = recordStream.readShort() / Records.coordinateDivisor;
            recordStream.truncate(2);
        } else {
            recordStream.truncate(size);
            return;
        }

        if (bounds != null) {
            bounds.left = top;
            bounds.top = left;
            bounds.right = right;
            bounds.bottom = bottom;
        } else {
            element.setBounds(top, left, right, bottom, true);
        }
    }

    private void readFrame(Bounds bounds, boolean ignoreFlip) {
        float top;
        float left;
        float right;
        float bottom;

        if (mode == 2) {
            top = recordStream.readUnsignedByte() * Records.coordinateFactor;
            left = recordStream.readUnsignedByte() * Records.coordinateFactor;
            right = recordStream.readUnsignedByte() * Records.coordinateFactor;
            bottom = recordStream.readUnsignedByte() * Records.coordinateFactor;
        } else if (mode == 1) {
            top = recordStream.readUnsignedByte();
            left = recordStream.readUnsignedByte();
            right = recordStream.readUnsignedByte();
            bottom = recordStream.readUnsignedByte();
        } else if (mode == 3) {
            top = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            left = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            right = recordStream.readUnsignedByte() / Records.coordinateDivisor;
            bottom = recordStream.readUnsignedByte() / Records.coordinateDivisor;

            if (!ignoreFlip && currentShape != null) {
                int eid = currentShape.getShapeType();
                if (eid == 20 || eid == 1 || eid == 0) {
                    if (top > right) {
                        currentShape.setFlipX(true);
                        float t = top;
                        top = right;
                        right = t;
                    }
                    if (left > bottom) {
                        currentShape.setFlipY(true);
                        float b = left;
                        left = bottom;
                        bottom = b;
                    }
                }
            }
        } else {
            top = 0;
            left = 0;
            right = 0;
            bottom = 0;
        }

        if (ignoreFlip && bounds != null) {
            if (mode == 3) {
                if (top > right) {
                    float maxX = top;
                    top = right;
                    right = maxX;
                }
                if (left > bottom) {
                    float fy = left;
                    left = bottom;
                    bottom = fy;
                }
            }
            bounds.left = top;
            bounds.top = left;
            bounds.right = right;
            bounds.bottom = bottom;
        } else {
            if (mode == 1 && currentShape != null && !hasChart) {
                currentShape.setStartColumn(0);
                currentShape.setStartRow(0);
            }

            if (currentShape != null) {
                if (currentShape.getObjectType() == 21) {
                    return;
                }

                if (currentShape.getShapeType() == 0 && currentShape.getShapeData() != null && currentStyle != null) {
                    scalePathPoints((AnimationObject) currentShape.getShapeData(), top, left, right, bottom,
                            currentStyle.leftSpacing, currentStyle.topSpacing,
                            currentStyle.tabStopCount, currentStyle.tabStopIndex);
                }
                currentShape.setBounds(top, left, right, bottom, true);
            }
        }
    }

    private void scalePathPoints(AnimationObject callout,
                                 float left,
                                 float top,
                                 float right,
                                 float bottom,
                                 int sx,
                                 int sy,
                                 int tx,
                                 int ty) {
        if (tx == 0 || ty == 0) {
            return;
        }

        int dw = tx - sx;
        int vy = ty - sy;
        if (dw == 0 || vy == 0) {
            return;
        }

        if (callout.getGeometry() == null) {
            callout.createGeometry();
        }
        com.android.a.a.d.p geo = callout.getGeometry();
        if (dw != geo.d() || vy != geo.c()) {
            float argm = right - left;
            if (!(Math.abs(argm) > 0.001f)) {
                argm = 0.001f;
            }

            float argn;
            if (Math.abs(dw) < 0.001f) {
                argn = 0.001f;
            } else {
                argn = dw;
            }
            float argo = argm / argn;

            argm = bottom - top;
            if (!(Math.abs(argm) > 0.001f)) {
                argm = 0.001f;
            }

            float argb;
            if (Math.abs(vy) < 0.001f) {
                argb = 0.001f;
            } else {
                argb = vy;
            }
            float size = argm / argb;
            float[] points = callout.getPathPoints();
            if (points != null) {
                for (int index = 0; index < points.length; index += 2) {
                    float x = points[index];
                    points[index] = left + (x - sx) * argo;
                    points[index + 1] = top + (points[index + 1] - sy) * size;
                }
            }
            com.android.a.a.d.p rect = new com.android.a.a.d.p.b();
            rect.b(left, top, right - left, bottom - top);
            callout.setGeometry(rect);
        }
    }

    private void transformShape(EditableObject shape, float margin, float bottom, float h, float v) {
        if (appContext == null) {
            return;
        }

        float[] values = CellTextUtil.locateCell(appContext, margin, bottom);
        shape.setStartColumn((int) values[0]);
        shape.setStartRow((int) values[1]);
        shape.setStartOffsetX(values[2]);
        shape.setStartOffsetY(values[3]);
        values = CellTextUtil.locateCell(appContext, h, v);
        shape.setEndColumn((int) values[0]);
        shape.setEndRow((int) values[1]);
        shape.setEndOffsetX(values[2]);
        shape.setEndOffsetY(values[3]);
    }

    private void applyStyle(EditableObject object, RecordHeader header, ShapeStyle style, boolean doorfishEmbedded) {
        if (header == null) {
            return;
        }
        byte textPlacement = header.getUnits(),
                textAlign = header.getAlignment();
        if (style != null) {
            if ((textPlacement == 1 && style.cacheIndex2 == -1 && doorfishEmbedded && header.isHidden())
                    || (textPlacement == 1 && style.cacheIndex2 == -1 && doorfishEmbedded && object.getShapeType() == 20)) {
                textPlacement = 2;
            }

            if (contentInfo.host.formatCode == 164) {
                if (textPlacement == 1 && style.cacheIndex2 == -1) {
                    textPlacement = 2;
                } else if (style.cacheIndex2 != -1) {
                    textPlacement = (byte) style.cacheIndex2;
                }

                if (textAlign == 1 && style.cacheIndex4 == -1) {
                    textAlign = 2;
                } else if (style.cacheIndex4 != -1) {
                    textAlign = (byte) style.cacheIndex4;
                }
            } else {
                if (style.cacheIndex2 != -1) {
                    textPlacement = (byte) style.cacheIndex2;
                }
                if (style.cacheIndex4 != -1) {
                    textAlign = (byte) style.cacheIndex4;
                }
            }
        }
        short[] values = ShapeUtil.extendOthers(object, 10);
        values = ShapeUtil.scaleShortArray(values, 16297,
                style != null && style.cacheIndex1 > 0 ? style.cacheIndex1 - 1 : -1);
        values = ShapeUtil.scaleShortArray(values, 16299,
                style != null && style.cacheIndex3 > 0 ? style.cacheIndex3 - 1 : -1);

        values = ShapeUtil.scaleShortArray(values, 16298, textPlacement);
        values = ShapeUtil.scaleShortArray(values, 16300, textAlign);
        boolean alignRight = textAlign == 0 || textAlign == 1;
        values = alignRight ? ShapeUtil.scaleShortArray(values, 16301, false) :
                ShapeUtil.scaleShortArray(values, 16301, true);
        values = ShapeUtil.scaleShortArray(values, 16306, header.getLevel());
        values = ShapeUtil.scaleShortArray(values, 16302, header.isLocked());
        byte bevelType = header.getDepth();
        switch (bevelType) {
            case 0:
                values = ShapeUtil.scaleShortArray(values, 16305, 0);
                break;
            case 1:
                values = ShapeUtil.scaleShortArray(values, 16305, 3);
                break;
            case 2:
                values = ShapeUtil.scaleShortArray(values, 16305, 0);
                break;
            case 3:
                int hostHeight = style != null && style.legacyWrap ? 4 : 5;
                if (style != null && style.overrideAspectLock && header.isLocked()) {
                    hostHeight = 6;
                    values = ShapeUtil.scaleShortArray(values, 16302, false);
                }
                values = ShapeUtil.scaleShortArray(values, 16305,
                        object.getObjectType() < 20000 || !object.isExtendedShape() ? hostHeight : 5);
                break;
            case 4:
                values = ShapeUtil.scaleShortArray(values, 16305, 1);
                break;
            case 5:
                values = ShapeUtil.scaleShortArray(values, 16305, 2);
                break;
            default:
                values = ShapeUtil.scaleShortArray(values, 16305, 5);
                break;
        }
        values = contentInfo.host.formatCode == 164 || contentInfo.host.formatCode == 108 ?
                ShapeUtil.scaleShortArray(values, 16304, true) :
                ShapeUtil.scaleShortArray(values, 16304, false);
        boolean suppress = true;
        values = ShapeUtil.scaleShortArray(values, 16303, suppress);
        ShapeUtil.setShapeOthers(object, values);

        if (style != null) {
            object.setTableLayout(style.isPrintable);
            object.setAllowOverlap(style.isSelectable);
            values = ShapeUtil.extendOthers(object, 4);
            // EMU values converted to pixels
            float defaultWidth = (style.defaultWidth / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16309, defaultWidth);
            float defaultHeight = (style.defaultHeight / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16310, defaultHeight);
            float lineCap = (style.lineCap / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16307, lineCap);
            float lineJoin = (style.lineJoin / 12700f) * MeasureUtil.pixelsPerPoint;
            values = ShapeUtil.scaleShortArray(values, 16308, lineJoin);
            ShapeUtil.setShapeOthers(object, values);
        }
    }

    private void refreshShape(EditableObject shape, boolean reset) {
        if (shape != null) {
            if (shape.getObjectType() == 3) {
                return;
            }
            ((AutoShapeManager) appContext.getShapeManager()).deleteObject(shape, false);
        }
    }

    private void applyShapeFormat(EditableObject object, boolean w, boolean isControl) {
        if (object == null) {
            return;
        }

        if (isControl || object.getObjectType() == 3) {
            return;
        }

        if (mode == 3) {
            if (w) {
                object.setAttributes(ShapeHelper.createDefaultAttrs(contentInfo.getStream()));
                return;
            }
        } else if (mode == 1) {
            object.setLegacyFormat(true);
            int eid = object.getObjectType();
            if (eid == 27 || eid == 15) {
                return;
            }
        }

        int pictureId = contentInfo.getPictureId();
        if (pictureId > 0) {
            object.setPictureId(pictureId);
            object.setWidthId(contentInfo.getWidthId());
            object.setHeightId(contentInfo.getHeightId());
            object.setColorId(contentInfo.getColorId());
            object.setStyleId(contentInfo.getStyleId());
            object.setTextId(contentInfo.getTextId());
            object.setMarkId(contentInfo.getMarkId());
        }
    }

    private void writeHandles(StringBuffer handle, ShapeObject shape) {
        int count = recordStream.readInt();
        if (count <= 0) {
            return;
        }

        String[] handles = new String[count];

        recordStream.truncate(4);
        for (int i = 0; i < count; i++) {
            int type;

            type = recordStream.readUnsignedByte();
            if (type == 8200) {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //polar
                handle.append("polar=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //radiusrange
                handle.append("radiusrange=\"");
            } else if (type == 36) {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //switch
                handle.append("switch=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //xrange
                handle.append("xrange=\"");
            } else {
                handle.setLength(0);
                handle.append("<v:h ");
                handle.append("position=\"");
                //xy
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //polar
                int x = recordStream.readUnsignedByte();
                int y = recordStream.readUnsignedByte();
                if (x != 0 || y != 0) {
                    handle.append("polar=\"");
                    handle.append(ShapeUtil.getAlignName(x));
                    handle.append(",");
                    handle.append(ShapeUtil.getAlignName(y));
                    handle.append("\" ");
                }
                //xrange
                handle.append("xrange=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\" ");
                //yrange
                handle.append("yrange=\"");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append(",");
                handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
                handle.append("\"/>");
                handles[i] = handle.toString();
                continue;
            }
            handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
            handle.append(",");
            handle.append(ShapeUtil.getAlignName(recordStream.readUnsignedByte()));
            handle.append("\" ");
            recordStream.truncate(8);
            handles[i] = handle.toString();
        }
        shape.setSegmentTexts(handles, true);
    }

    private void readPathSegments(ArrayList<Byte> segmentTypes, ShapeStyle shapeStyle, IntArrayList xNumbers, IntArrayList yNumbers) {
        AnimationObject object = (AnimationObject) currentShape.getShapeData();
        int verbCount = recordStream.readInt();
        recordStream.truncate(2);

        int type = recordStream.readInt();
        if (type == 0xFFF0) {
            type = 4;
        }

        if (yNumbers == null) {
            yNumbers = new IntArrayList();
        }
        if (segmentTypes == null || segmentTypes.size() == 0) {
            switch (shapeStyle.columnCount) {
                case 0:
                case 1:
                    segmentTypes = new ArrayList<>(verbCount);
                    for (int i = 0; i < verbCount; i++) {
                        segmentTypes.add((byte) 0);
                        yNumbers.add(0);
                    }
                    break;
                case 2:
                case 3:
                    verbCount = (verbCount + 2) / 3;
                    segmentTypes = new ArrayList<>(verbCount);
                    for (int i = 0; i < verbCount; i++) {
                        if (i == 0) {
                            segmentTypes.add((byte) 1);
                        } else if (i + 1 == verbCount) {
                            segmentTypes.add((byte) 2);
                        } else {
                            segmentTypes.add((byte) 3);
                        }
                        yNumbers.add(0);
                    }
                    break;
            }
        }

        ShapeUtil.writePointData(recordStream, segmentTypes, xNumbers, yNumbers, object, type, inSpan);

        segmentTypes.clear();
        if (xNumbers != null) {
            xNumbers.clear();
        }
        yNumbers.clear();
        object.setCurrentPoint(0);
    }

    private void insertSorted(ArrayList<ShapeInfo> infos, ShapeInfo info) {
        int size = infos.size();
        if (size == 0) {
            infos.add(info);
            return;
        }

        for (int i = 0; i < size; i++) {
            if (info.zOrder < infos.get(i).zOrder) {
                infos.add(i, info);
                break;
            } else if (i == size - 1) {
                infos.add(info);
            }
        }
    }

    private void applyPresetShape(boolean ignore, Bounds bounds, int shapeType, ShapeStyle shapeStyle,
                                  boolean doorfishEmbedded) {
        if (entries != null) {
            RecordHeader header = entries.get(shapeType);
            float top;
            float left;
            float right;
            float bottom;

            if (header == null) {
                if (currentShape != null) {
                    context.removeObject(26, currentShape.getObjectId());
                    currentShape = null;
                }
                return;
            }

            top = header.getTop() * Records.coordinateFactor;
            left = header.getRight() * Records.coordinateFactor;
            right = header.getBottom() * Records.coordinateFactor;
            bottom = header.getSize() * Records.coordinateFactor;

            if (ignore && bounds != null) {
                bounds.left = top;
                bounds.top = left;
                bounds.right = right;
                bounds.bottom = bottom;
            } else {
                applyStyle(currentShape, header, shapeStyle, doorfishEmbedded);
                currentShape.setBounds(top, left, right, bottom, true);
            }
        }
    }

    private void readCoordinates(boolean ignoreAlign, Bounds bounds, int size, EditableObject element, ShapeInfo info) {
        float top;
        float left;
        float right;
        float bottom;

        if (mode == 1) {
            if (hasChart) {
                recordStream.truncate(2);
                top = recordStream.readUnsignedByte();
                left = recordStream.readUnsignedByte();
                right = recordStream.readUnsignedByte();
                bottom = recordStream.readUnsignedByte();

                if (ignoreAlign && bounds != null) {
                    bounds.left = top;
                    bounds.top = left;
                    bounds.right = right;
                    bounds.bottom = bottom;
                } else {
                    element.setStartOffsetX(top / 4000.0f);
                    element.setStartOffsetY(left / 4000.0f);
                    element.setEndOffsetX(right / 4000.0f);
                    element.setEndOffsetY(bottom / 4000.0f);
                }
            } else if (done) {
                element.setBounds(0, 0, recordStream.readLong(), recordStream.readLong(), true);
            } else {
                int reserved1 = recordStream.readInt();
                int rotateFrame = recordStream.readInt();
                float sweepFrame = recordStream.readShort();
                int filterType = recordStream.readInt();
                float imageOpacity = recordStream.readShort();
                int adjustX = recordStream.readInt();
                float adjustY = recordStream.readInt();
                int reserved3 = recordStream.readInt();
                float reserved4 = recordStream.readInt();

                if (!ignoreAlign) {
                    element.setPictureMode(reserved1 == 0 ? 0 : reserved1 - 1);
                }

                sweepFrame = sweepFrame / 1024;
                if (sweepFrame > 1) {
                    sweepFrame = 1;
                }

                imageOpacity = imageOpacity / 256;
                if (imageOpacity > 1) {
                    imageOpacity = 1;
                }

                adjustY = adjustY / 1024;
                if (adjustY > 1) {
                    adjustY = 1;
                }

                reserved4 = reserved4 / 256;
                if (reserved4 > 1) {
                    reserved4 = 1;
                }

                if (!ignoreAlign) {
                    short[] values = ShapeUtil.extendOthers(element, 8);
                    values = ShapeUtil.scaleShortArray(values, 16003, filterType);
                    element.addModifiedFlag(2);
                    values = ShapeUtil.scaleShortArray(values, 16004, rotateFrame);
                    element.addModifiedFlag(1);
                    values = ShapeUtil.scaleShortArray(values, 16007, reserved3);
                    element.addModifiedFlag(4);
                    values = ShapeUtil.scaleShortArray(values, 16008, adjustX);
                    element.addModifiedFlag(3);
                    values = ShapeUtil.scaleShortArray(values, 16005, sweepFrame);
                    values = ShapeUtil.scaleShortArray(values, 16006, imageOpacity);
                    values = ShapeUtil.scaleShortArray(values, 16009, adjustY);
                    values = ShapeUtil.scaleShortArray(values, 16010, reserved4);
                    ShapeUtil.setShapeOthers(element, values);
                } else if (bounds != null) {
                    bounds.filterType = filterType;
                    bounds.rotateFrame = rotateFrame;
                    bounds.reserved3 = reserved3;
                    bounds.adjustX = adjustX;
                    bounds.sweepFrame = sweepFrame;
                    bounds.imageOpacity = imageOpacity;
                    bounds.adjustY = adjustY;
                    bounds.reserved4 = reserved4;
                }
            }
        } else if (mode == 3) {
            if (size == 8) {
                left = recordStream.readShort() / Records.coordinateDivisor;
                top = recordStream.readShort() / Records.coordinateDivisor;
                right = recordStream.readShort() / Records.coordinateDivisor;
                bottom = recordStream.readShort() / Records.coordinateDivisor;
            } else if (size == 16) {
                float t = recordStream.readUnsignedByte();
                float l = recordStream.readUnsignedByte();
                float r = recordStream.readUnsignedByte();
                float b = recordStream.readUnsignedByte();
                // out-of-range coordinates fall back to defaults
                if (t < -1.352746E6f || t > 1.352746E6f) {
                    t = 0;
                }
                if (l < -1.352746E6f || l > 1.352746E6f) {
                    l = 0;
                }
                if (r < -1.352746E6f || r > 1.352746E6f) {
                    r = t + 1;
                }
                if (b < -1.352746E6f || b > 1.352746E6f) {
                    b = l + 1;
                }

                top = t / Records.coordinateDivisor;
                left = l / Records.coordinateDivisor;
                right = r / Records.coordinateDivisor;
                bottom = b / Records.coordinateDivisor;
            } else {
                recordStream.truncate(size);
                return;
            }

            if (element != null) {
                if (top > right) {
                    element.setFlipX(true);
                    float tmp = top;
                    top = right;
                    right = tmp;
                }
                if (left > bottom) {
                    element.setFlipY(true);
                    float b = left;
                    left = bottom;
                    bottom = b;
                }
            }

            if (ignoreAlign && bounds != null) {
                if (top > right) {
                    float t = top;
                    top = right;
                    right = t;
                }
                if (left > bottom) {
                    float l = left;
                    left = bottom;
                    bottom = l;
                }
                bounds.left = top;
                bounds.top = left;
                bounds.right = right;
                bounds.bottom = bottom;
            } else {
                if (element.getShapeType() == 0 && element.getShapeData() != null && currentStyle != null) {
                    scalePathPoints((AnimationObject) element.getShapeData(), top, left, right, bottom,
                            currentStyle.leftSpacing, currentStyle.topSpacing,
                            currentStyle.tabStopCount, currentStyle.tabStopIndex);
                }
                element.setBounds(top, left, right, bottom, true);
            }

            if (info != null) {
                info.width = (right - top) * Records.coordinateDivisor;
                info.height = (bottom - left) * Records.coordinateDivisor;
            }
        } else {
            recordStream.truncate(size);
        }
    }
}
