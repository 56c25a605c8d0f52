/*
 * Builds editable shape objects from the shape elements of a dom4j XML tree, for the import mode
 * given at construction. Callers first index the object-data elements with loadGraphicIndex and,
 * for sheets, the referencing elements with putGraphRefWithType, putImageDims and putTripleRef.
 * loadShapeTree then walks the g0000 children, builds single shapes through buildShape and groups
 * through buildGroup, and files each one under its 标识符 in shapesById. Later passes read that map:
 * applySheetsAndShapes adds held-back text, applySlideShape and buildTextShape place shapes on
 * slides or text anchors, and applyGroupBlock joins connectors. releaseCaches empties the shared
 * maps.
 */
package emo.fc.export;

import android.util.Base64;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.ole.embed.EmbeddedPicture;
import emo.g.style.BulletAttrs;
import emo.g.style.CharAttrs;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ObjectRotator;
import emo.elbow.ElbowConnector;
import emo.drawing.shape.ShapeObject;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.commonkit.ink.ShapeFrame;
import emo.style.PictureObject;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.group.ShapeGroup2;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.autoshape.AutoShapeManager;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;
import emo.fc.export.AbstractDocumentImporter;

/**
 * Each instance carries the state of one import in the maps below, and most of them are created on
 * first use. loadShapeTree and loadGraphicIndex return at once when their map already exists, so
 * each tree is loaded only once until releaseCaches sets the maps back to null. Methods that read
 * shapesById assume loadShapeTree has already run; applyGroupBlock, for example, finds nothing to
 * link before that.
 */
public class ShapeLoader {
    /**
     * 已出现的层次号，按升序排列。
     */
    protected ArrayList<Integer> layerOrder;
    /**
     * 标识符 → 图形中待处理的 g0002 元素。
     */
    protected HashMap<String,Element> pendingElements;

    /**
     * 标识符 → 已创建的图形对象。
     */
    protected HashMap<String,EditableObject> shapesById;
    /**
     * 层次号 → 图形对象。
     */
    protected HashMap<Integer, EditableObject> layerShapes;
    /**
     * 组合图形标识符 → 组合成员标识符列表。
     */
    protected HashMap<String,ArrayList<String>> groupMemberIds;
    /**
     * 演示文稿中图形编号 → 标识符。
     */
    protected HashMap<Integer,String> layerIdByShapeId;
    /**
     * 当前解析出的图形类型。
     */
    private int shapeType;
    /**
     * 标识符 → u0036 元素。
     */
    private HashMap<String,Element> sourceElements;
    /**
     * 标识符 → 对象数据文件路径。
     */
    private HashMap<String,String> imagePaths;
    /**
     * OLE 数据标识符 → 文件路径。
     */
    private HashMap<String,String> embeddedFilePaths;
    /**
     * 含有 g0002 元素的图形标识符（仅工作表模式）。
     */
    private ArrayList<String> pendingGroupIds;
    /**
     * 留待作为组合成员处理的图形元素。
     */
    private HashMap<String,Element> deferredGroupElements;
    /**
     * 标识符 → 连接线各控制点坐标。
     */
    private HashMap<String,ArrayList<Float>> pointListsById;
    /**
     * 暂未定位的图形元素，按标识符保存。
     */
    private HashMap<String,Element> elementsByRef;
    /**
     * Workbook that processShapeElement asks for a sheet by index in mode 0. The index comes from
     * graphTypeById, or from the current sheet when a shape has no entry there. setSheetProvider
     * must set it before loadShapeTree runs on a sheet.
     */
    private Workbook sheetProvider;
    /**
     * Record that new shapes, groups and pictures are created in. In mode 0 processShapeElement
     * replaces it with the record of each shape's sheet before building, and buildTextShape swaps
     * it for a moment while it loads shapes in mode 1.
     */
    private DoorsRecord document;
    /**
     * 图形引用 → 引用该图形的元素。
     */
    private HashMap<String,Element> graphElements;
    /**
     * 图形引用 → 所在工作表序号。
     */
    private HashMap<String,Integer> graphTypeById;
    /**
     * 图形引用 → 所在单元格的行列。
     */
    private HashMap<String,int[]> graphDimsById;
    /**
     * 图形引用 → 所在单元格的位置三元组。
     */
    private HashMap<String,int[]> graphTriplesById;
    /**
     * Sheet whose shape manager and cells the mode 0 paths change. processShapeElement resets it
     * for every shape, and buildNestedGroup, buildGroup and applyExtCell read it afterwards, so
     * those calls see the sheet chosen for the shape being built.
     */
    private SheetView currentSheet;
    /**
     * 导入模式，0 对应工作表，1 对应文字文档。
     */
    private int mode;
    /**
     * Importer that supplies the zoom factor, the reader helper with default attribute indices,
     * the text document, hyperlink tables and the error handler's float store. Mode 1 paths cast
     * it to WordXmlImporter.
     */
    private AbstractDocumentImporter context;
    /**
     * 尚未读到"层次"属性时为 true。
     */
    private boolean firstLayerPending = true;

    /**
     * Only stores the three arguments. All the maps stay null until the first method that needs
     * one creates it.
     */
    protected ShapeLoader(int mode, DoorsRecord wpDocType, AbstractDocumentImporter context) {
        this.mode = mode;
        this.document = wpDocType;
        this.context = context;
    }

    /**
     * Turns a gradient element into a fill index. The missing start and end colours fall back to
     * the constants g.c and g.k. The seed type, the angle, the boundary and the seed position
     * choose a shading code and a direction code, and these go to FillAttrKit.buildGradientFill
     * together with fillId and baseOffset.
     */
    private int buildGradientShape(Element elt, AttributeTable st, int fillId, int ownerOffset, int baseOffset) {
        com.android.a.a.g startColor = ColorUtil.parseColor(elt.attributeValue("起始色"));
        if (startColor == null) {
            startColor = com.android.a.a.g.c;
        }
        com.android.a.a.g endColor = ColorUtil.parseColor(elt.attributeValue("终止色"));
        if (endColor == null) {
            endColor = com.android.a.a.g.k;
        }
        // indexOf gives -1 when the seed type is missing or unknown. That value matches none of 0,
        // 1 or 2, so it ends in the last branch with direction 0 and shading 0.
        int gType = ColorUtil.indexOf(UofConstants.gradientShapes, elt.attributeValue("种子类型"));
        int deg = NumberParser2.parseInt(elt.attributeValue("渐变方向"), 0);
        int boundary = NumberParser2.parseInt(elt.attributeValue("边界"), 0);
        // The seed position defaults to 100. A missing position therefore never equals the 30/60
        // pairs tested for type 2 and always falls through to shading 5.
        int rx = NumberParser2.parseInt(elt.attributeValue("种子X位置"), 100);
        int ry = NumberParser2.parseInt(elt.attributeValue("种子Y位置"), 100);
        // Shading starts at 2 and stays at 2 in the branches that set only a direction. For
        // example, type 0 at 45 degrees gives direction 0 with shading 2, and type 0 at 225
        // degrees gives direction 1 with shading 2.
        int shading = 2;
        int direction;
        if (gType == 0) {
            // For type 0 any boundary other than 0, 50 or 80 wins over the angle and gives
            // direction 0 and shading 0. So boundary 30 at 180 degrees gives 0/0, not the 1/0 that
            // 180 degrees alone would give.
            if (boundary != 0 && boundary != 50 && boundary != 80) {
                direction = 0;
                shading = 0;
            } else if (deg == 180) {
                direction = 1;
                shading = 0;
            } else if (deg == 45) {
                direction = 0;
            } else if (deg == 90) {
                direction = 0;
                shading = 1;
            } else if (deg == 135) {
                direction = 1;
                shading = 3;
            } else if (deg == 225) {
                direction = 1;
            } else if (deg == 270) {
                direction = 1;
                shading = 1;
            } else if (deg == 315) {
                direction = 0;
                shading = 3;
            } else {
                direction = 0;
                shading = 0;
            }
        } else if (gType == 1) {
            if (deg == 0) {
                direction = 2;
                shading = 0;
            } else if (deg == 45) {
                direction = 2;
            } else if (deg == 90) {
                direction = 2;
                shading = 1;
            } else if (deg == 135) {
                direction = 2;
                shading = 3;
            } else {
                direction = 0;
                shading = 0;
            }
        } else if (gType == 2) {
            // Type 2 picks one of four directions from the exact seed pairs. For example, rx 60
            // with ry 30 gives direction 1 and shading 4. Any other pair uses shading 5, with
            // direction 1 only at 270 degrees.
            if (rx == 30 && ry == 30) {
                direction = 0;
                shading = 4;
            } else if (rx == 60 && ry == 30) {
                direction = 1;
                shading = 4;
            } else if (rx == 30 && ry == 60) {
                direction = 2;
                shading = 4;
            } else if (rx == 60 && ry == 60) {
                direction = 3;
                shading = 4;
            } else {
                direction = deg == 270 ? 1 : 0;
                shading = 5;
            }
        } else {
            direction = 0;
            shading = 0;
        }
        // The two colours are passed in swapped order only when shading is neither 4 nor 5 and the
        // direction is 1 or 3. Worked case: type 0 at 180 degrees gives direction 1 and shading 0,
        // so the end colour goes first. Type 2 with seed 60/60 gives direction 3 but shading 4, so
        // no swap happens.
        boolean swapColors = true;
        if (shading == 4 || shading == 5 || direction != 1 && direction != 3) {
            swapColors = false;
        }
        return FillAttrKit.buildGradientFill(st, fillId, -1, 1, -1, swapColors ? endColor : startColor, -1, -1,
                swapColors ? startColor : endColor, -1, null, null, baseOffset, 0, shading, direction, false);
    }

    /**
     * Lookup that tolerates a null map, because many maps here exist only after something has been
     * stored in them.
     */
    private Object getFromMap(HashMap map, String key) {
        return (map == null) ? null : map.get(key);
    }

    /**
     * Returns a g0000 element that processShapeElement parked in elementsByRef in mode 0 because
     * nothing referred to it yet. It gives null for a null key or while no element has been
     * parked.
     */
    private Element findElementByRef(String ref) {
        if (ref == null) {
            return null;
        }
        if (elementsByRef != null) {
            return elementsByRef.get(ref);
        }
        return null;
    }

    /**
     * Splits the space-separated 组合列表 and collects only the ids that are already in shapesById.
     * Each id still goes into memberIds, so the recorded member list may be longer than the group.
     * Members must appear earlier in the tree than their group to be included. When none has been
     * built yet, buildGroup returns null.
     */
    private GroupShape buildGroupFromIds(Element sElt, String ids) {
        StringTokenizer st = new StringTokenizer(ids, " ");
        ArrayList<EditableObject> members = new ArrayList<EditableObject>();
        ArrayList<String> memberIds = new ArrayList<String>();
        while (st.hasMoreElements()) {
            String id = st.nextToken();
            memberIds.add(id);
            EditableObject obj = shapesById.get(id);
            if (obj != null) {
                members.add(obj);
            }
        }
        return buildGroup(sElt, members, memberIds);
    }

    /**
     * Creates the group object, links it to the shapes already built, and registers it according
     * to the mode. Default style is applied before the g0005/g0011 properties, so explicit
     * properties override the defaults. The position from g0041 is applied last, using the group's
     * own width and height.
     */
    private GroupShape buildGroup(Element sElt, ArrayList<EditableObject> group, ArrayList<String> grpIds) {
        int nShapes = group.size();
        if (nShapes == 0) {
            return null;
        }
        // The group is sized to the number of resolved members, and getChildIds below returns the
        // array that receives their ids in list order.
        GroupShape groupObj = new GroupShape2(document, nShapes, null);
        if (mode == 0) {
            groupObj.setGroupable(false);
        }
        int[] shapeIds = groupObj.getChildIds();
        int zOrder;
        int i;
        // Outside mode 2 every member gets the same level value, the current
        // ShapeUtils2.maxZOrder, and the shared counter goes up only once for the whole group. The
        // next group therefore gets a level one higher.
        if (mode != 2) {
            zOrder = ShapeUtils2.maxZOrder;
            for (i = 0; i < nShapes; i++) {
                EditableObject shape = group.get(i);
                ObjectEditor.setLevelInfo(shape, zOrder, false);
                shapeIds[i] = shape.getId();
            }
            ShapeUtils2.maxZOrder++;
        } else {
            for (i = 0; i < nShapes; i++) {
                EditableObject shape = group.get(i);
                shapeIds[i] = shape.getId();
            }
        }
        applyDefaultStyle(groupObj);
        ShapeUtil.applyDefaultOthers(groupObj);
        // The group enters shapesById here only when it has a g0041 position element. Callers such
        // as processShapeElement may register it again under the same key.
        Element eAi = XmlElementUtil.findChildByLocId(sElt, "g0041");
        String aiTempId = sElt.attributeValue("标识符");
        if (eAi != null) {
            shapesById.put(aiTempId, groupObj);
        }
        Element eGLeft = XmlElementUtil.findChildByLocId(sElt, "g0040");
        if (eGLeft != null) {
            String dir = eGLeft.attributeValue("方向");
            if ("xy".equals(dir)) {
                groupObj.setFlipX(true);
                groupObj.setFlipY(true);
            } else if ("x".equals(dir)) {
                groupObj.setFlipX(true);
            } else if ("y".equals(dir)) {
                groupObj.setFlipY(true);
            }
        }
        // In mode 0 the group goes through deleteObject(..., false) on the sheet's shape manager
        // and takes its own id as group id. In mode 1 it is added to the auxiliary list 49 at the
        // index given by the current count, and that index becomes its id and group id.
        if (mode == 0) {
            AutoShapeManager manager = (AutoShapeManager) currentSheet.getShapeManager();
            manager.deleteObject(groupObj, false);
            groupObj.setGroupId(groupObj.getId());
        } else if (mode == 1) {
            int iParam = AuxSheetUtil.getCount(document, 49);
            AuxSheetUtil.addObject(context.document2, document, 49, iParam, groupObj);
            groupObj.setId(iParam);
            groupObj.setGroupId(iParam);
            groupObj.setAuxType(1);
        }
        // The member id list is stored even when some ids did not resolve. applyGroupMembers and
        // applyChildren later look those ids up in shapesById.
        if (groupMemberIds == null) {
            groupMemberIds = new HashMap<String,ArrayList<String>>();
        }
        groupMemberIds.put(aiTempId, grpIds);
        // Owners are set after the group has its final id. In mode 0 each member id is also passed
        // to removeId on the sheet's shape manager.
        if (mode != 2) {
            for (i = 0; i < nShapes; i++) {
                EditableObject shape = group.get(i);
                shape.setOwner(groupObj);
                if (mode == 0) {
                    AutoShapeManager manager = (AutoShapeManager) currentSheet.getShapeManager();
                    manager.removeId(shape.getId());
                }
            }
        }
        Element eGraph = XmlElementUtil.findChildByLocId(sElt, "g0005");
        if (eGraph != null) {
            Element eGroup = XmlElementUtil.findChildByLocId(eGraph, "g0011");
            if (eGroup != null) {
                applyShapeProperties(eGroup, groupObj);
            }
        }
        // Coordinates in points are multiplied by MeasureUtil.pixelsPerPoint. Right and bottom add
        // the group's current width and height, and all four values then go through scaleValue
        // with context.zoomFactor. So x 10 and width w give left 10·pixelsPerPoint and right that
        // value plus w, both scaled.
        if (eAi != null) {
            String sX = eAi.attributeValue("x坐标");
            float fX = NumberParser2.parseFloat(sX, 0.0f);
            float fX0 = fX * MeasureUtil.pixelsPerPoint;
            String sY = eAi.attributeValue("y坐标");
            float fY = NumberParser2.parseFloat(sY, 0.0f);
            float fY0 = fY * MeasureUtil.pixelsPerPoint;
            float width = groupObj.getWidth();
            float height = groupObj.getHeight();
            float fX1 = fX0 + width;
            float fY1 = fY0 + height;
            groupObj.setBounds( // choice: the same four-corner bounds call the other shape passages of this loader make with setBounds
                    (float) ColorUtil.scaleValue(fX0, context.zoomFactor),
                    (float) ColorUtil.scaleValue(fY0, context.zoomFactor),
                    (float) ColorUtil.scaleValue(fX1, context.zoomFactor),
                    (float) ColorUtil.scaleValue(fY1, context.zoomFactor), true);
        }
        if (groupObj.getType() == 21) {
            ((ObjectContainer) groupObj).setLinked(false);
        }
        // Mirroring runs after setBounds, so it uses the final bounds. It is skipped in mode 2.
        if (mode != 2 && (groupObj.isFlipHorizontal() || groupObj.isFlipVertical())) {
            ObjectRotator.mirrorAcrossCenter(groupObj, groupObj.isFlipHorizontal(), groupObj.isFlipVertical());
        }
        return groupObj;
    }

    /**
     * 将文件中的图形编号转换为内部图形类型，结果写入 shapeType。
     */
    private void mapShapeType(int shapeType2) {
        // c starts at 2 and keeps the result for the branches that break. Branches that return
        // write shapeType directly: 11 gives 1, 21 and 62 give 13, and 63 and 416 give 188. Char
        // literals stand for their code values, so 22 maps to 'B', which is 66.
        char c = 2;
        switch (shapeType2) {
            case 11:
                this.shapeType = 1;
                return;
            case 12:
                c = 7;
                break;
            case 13:
                c = '\b';
                break;
            case 14:
                c = 4;
                break;
            case 15:
                c = 2;
                break;
            case 16:
                c = '\n';
                break;
            case 17:
                c = 5;
                break;
            case 18:
                c = 6;
                break;
            case 19:
                c = 3;
                break;
            case 21:
                this.shapeType = 13;
                return;
            // Each nested switch covers one block of source codes. A code not listed at one level
            // falls to the next nested switch, and a code listed nowhere reaches the innermost
            // default.
            default:
                switch (shapeType2) {
                    case 22:
                        c = 'B';
                        break;
                    case 23:
                        c = 'D';
                        break;
                    case 24:
                        c = 'C';
                        break;
                    case 25:
                        c = 'E';
                        break;
                    case 26:
                        c = 'F';
                        break;
                    case 27:
                        c = 'L';
                        break;
                    case 28:
                        c = 182;
                        break;
                    case 29:
                        c = '[';
                        break;
                    default:
                        switch (shapeType2) {
                            case 31:
                                c = 'm';
                                break;
                            case 32:
                                c = 176;
                                break;
                            case 33:
                                c = 'n';
                                break;
                            case 34:
                                c = 'o';
                                break;
                            case 35:
                                c = 'p';
                                break;
                            case 36:
                                c = 'q';
                                break;
                            case 37:
                                c = 'r';
                                break;
                            case 38:
                                c = 's';
                                break;
                            case 39:
                                c = 't';
                                break;
                            default:
                                switch (shapeType2) {
                                    case 41:
                                        c = 'G';
                                        break;
                                    case 42:
                                        c = 'H';
                                        break;
                                    case 43:
                                        c = 187;
                                        break;
                                    case 44:
                                        c = '\f';
                                        break;
                                    case 45:
                                        c = ':';
                                        break;
                                    case 46:
                                        c = ';';
                                        break;
                                    case 47:
                                        c = '\\';
                                        break;
                                    case 48:
                                        c = '<';
                                        break;
                                    case 49:
                                        c = '6';
                                        break;
                                    default:
                                        switch (shapeType2) {
                                            case 51:
                                                c = '=';
                                                break;
                                            case 52:
                                                c = '>';
                                                break;
                                            case 53:
                                                c = '?';
                                                break;
                                            case 54:
                                                c = 'j';
                                                break;
                                            case 55:
                                                c = 178;
                                                break;
                                            case 56:
                                                c = '/';
                                                break;
                                            case 57:
                                                c = '0';
                                                break;
                                            case 58:
                                                c = '1';
                                                break;
                                            case 59:
                                                c = 179;
                                                break;
                                            default:
                                                switch (shapeType2) {
                                                    case 61:
                                                        c = 20;
                                                        break;
                                                    case 62:
                                                        this.shapeType = 13;
                                                        return;
                                                    case 63:
                                                        this.shapeType = 188;
                                                        return;
                                                    case 64:
                                                    case 65:
                                                    case 66:
                                                        // Codes 64 to 66 give 0. applyPathData parses the 路径
                                                        // attribute only for shapeType 0.
                                                        c = 0;
                                                        break;
                                                    default:
                                                        switch (shapeType2) {
                                                            case 71:
                                                            case 72:
                                                            case 73:
                                                                // These ranges share a base value: 71 to 73 give ' '
                                                                // (32), 74 to 76 give '!' (33) and 77 to 79 give '%'
                                                                // (37). buildShape later adds the number of g0003
                                                                // children to 33 and 37.
                                                                c = ' ';
                                                                break;
                                                            case 74:
                                                            case 75:
                                                            case 76:
                                                                c = '!';
                                                                break;
                                                            case 77:
                                                            case 78:
                                                            case 79:
                                                                c = '%';
                                                                break;
                                                            default:
                                                                switch (shapeType2) {
                                                                    case 110:
                                                                        c = '\t';
                                                                        break;
                                                                    case 111:
                                                                        c = 11;
                                                                        break;
                                                                    case 112:
                                                                        c = '8';
                                                                        break;
                                                                    case 113:
                                                                        c = 22;
                                                                        break;
                                                                    case 114:
                                                                        c = 16;
                                                                        break;
                                                                    case 115:
                                                                        c = 'T';
                                                                        break;
                                                                    case 116:
                                                                        c = 'A';
                                                                        break;
                                                                    case 117:
                                                                        c = '`';
                                                                        break;
                                                                    case 118:
                                                                        c = 23;
                                                                        break;
                                                                    case 119:
                                                                        c = '9';
                                                                        break;
                                                                    case 120:
                                                                        c = '_';
                                                                        break;
                                                                    case 121:
                                                                        c = 'J';
                                                                        break;
                                                                    case 122:
                                                                        c = 'I';
                                                                        break;
                                                                    case 123:
                                                                        c = 183;
                                                                        break;
                                                                    case 124:
                                                                        c = 184;
                                                                        break;
                                                                    default:
                                                                        switch (shapeType2) {
                                                                            case 126:
                                                                                c = 185;
                                                                                break;
                                                                            case 127:
                                                                                c = 186;
                                                                                break;
                                                                            case 128:
                                                                                c = 21;
                                                                                break;
                                                                            case 129:
                                                                                c = 'U';
                                                                                break;
                                                                            case 130:
                                                                                c = 'V';
                                                                                break;
                                                                            case 131:
                                                                                c = 'W';
                                                                                break;
                                                                            case 132:
                                                                                c = 'X';
                                                                                break;
                                                                            default:
                                                                                switch (shapeType2) {
                                                                                    case 210:
                                                                                        c = 'e';
                                                                                        break;
                                                                                    case 211:
                                                                                        c = 'Y';
                                                                                        break;
                                                                                    case 212:
                                                                                        c = 'Z';
                                                                                        break;
                                                                                    case 213:
                                                                                        c = 'f';
                                                                                        break;
                                                                                    case 214:
                                                                                        c = 'g';
                                                                                        break;
                                                                                    case 215:
                                                                                        c = 'h';
                                                                                        break;
                                                                                    case 216:
                                                                                        c = 'i';
                                                                                        break;
                                                                                    case 217:
                                                                                        c = ']';
                                                                                        break;
                                                                                    case 218:
                                                                                        c = '^';
                                                                                        break;
                                                                                    case 219:
                                                                                        c = 15;
                                                                                        break;
                                                                                    case 220:
                                                                                        c = '7';
                                                                                        break;
                                                                                    case 221:
                                                                                        c = 'N';
                                                                                        break;
                                                                                    case 222:
                                                                                        c = 'M';
                                                                                        break;
                                                                                    case 223:
                                                                                        c = 'O';
                                                                                        break;
                                                                                    case 224:
                                                                                        c = 'P';
                                                                                        break;
                                                                                    case 225:
                                                                                        c = 'Q';
                                                                                        break;
                                                                                    case 226:
                                                                                        c = 'R';
                                                                                        break;
                                                                                    case 227:
                                                                                        c = 'S';
                                                                                        break;
                                                                                    case 228:
                                                                                        c = 'c';
                                                                                        break;
                                                                                    default:
                                                                                        switch (shapeType2) {
                                                                                            case 310:
                                                                                                c = 'u';
                                                                                                break;
                                                                                            case 311:
                                                                                                c = 'v';
                                                                                                break;
                                                                                            case 312:
                                                                                                c = 'w';
                                                                                                break;
                                                                                            case 313:
                                                                                                c = 'x';
                                                                                                break;
                                                                                            case 314:
                                                                                                c = 177;
                                                                                                break;
                                                                                            case 315:
                                                                                                c = 'y';
                                                                                                break;
                                                                                            case 316:
                                                                                                c = 'z';
                                                                                                break;
                                                                                            case 317:
                                                                                                c = '{';
                                                                                                break;
                                                                                            case 318:
                                                                                                c = '|';
                                                                                                break;
                                                                                            case 319:
                                                                                                c = '}';
                                                                                                break;
                                                                                            case 320:
                                                                                                c = '~';
                                                                                                break;
                                                                                            case 321:
                                                                                                c = 127;
                                                                                                break;
                                                                                            case 322:
                                                                                                c = 128;
                                                                                                break;
                                                                                            case 323:
                                                                                                c = 130;
                                                                                                break;
                                                                                            case 324:
                                                                                                c = 135;
                                                                                                break;
                                                                                            case 325:
                                                                                                c = 131;
                                                                                                break;
                                                                                            case 326:
                                                                                                c = 132;
                                                                                                break;
                                                                                            case 327:
                                                                                                c = 133;
                                                                                                break;
                                                                                            case 328:
                                                                                                c = 134;
                                                                                                break;
                                                                                            default:
                                                                                                switch (shapeType2) {
                                                                                                    case 410:
                                                                                                        c = '5';
                                                                                                        break;
                                                                                                    case 411:
                                                                                                        c = 'l';
                                                                                                        break;
                                                                                                    case 412:
                                                                                                        c = 'k';
                                                                                                        break;
                                                                                                    case 413:
                                                                                                        c = 'a';
                                                                                                        break;
                                                                                                    case 414:
                                                                                                        c = 'b';
                                                                                                        break;
                                                                                                    case 415:
                                                                                                        c = '@';
                                                                                                        break;
                                                                                                    case 416:
                                                                                                        this.shapeType = 188;
                                                                                                        return;
                                                                                                    default:
                                                                                                        switch (shapeType2) {
                                                                                                            case 510:
                                                                                                                c = ',';
                                                                                                                break;
                                                                                                            case 511:
                                                                                                                c = '-';
                                                                                                                break;
                                                                                                            case 512:
                                                                                                                c = '.';
                                                                                                                break;
                                                                                                            case 513:
                                                                                                                c = 180;
                                                                                                                break;
                                                                                                            case 514:
                                                                                                                c = ')';
                                                                                                                break;
                                                                                                            case 515:
                                                                                                                c = '*';
                                                                                                                break;
                                                                                                            case 516:
                                                                                                                c = '+';
                                                                                                                break;
                                                                                                            case 517:
                                                                                                                c = 181;
                                                                                                                break;
                                                                                                            case 518:
                                                                                                                c = '2';
                                                                                                                break;
                                                                                                            case 519:
                                                                                                                c = '3';
                                                                                                                break;
                                                                                                            case 520:
                                                                                                                c = '4';
                                                                                                                break;
                                                                                                            default:
                                                                                                                // Any code reaching this point, for example 0 or
                                                                                                                // 600, gives the same result as 11.
                                                                                                                this.shapeType = 1;
                                                                                                                return;
                                                                                                        }
                                                                                                }
                                                                                        }
                                                                                }
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
        // The char is widened to int, so 'u' is stored as 117 and 182 stays 182.
        this.shapeType = c;
    }

    /**
     * Copies the reader helper's preset attribute indices onto a new object. Type 3 objects are
     * skipped. The defaults apply only when getPictureId() is positive, and otherwise the object
     * keeps the indices it was created with. The callers run this before reading g0011, so parsed
     * properties replace these values.
     */
    private void applyDefaultStyle(EditableObject pObj) {
        if (pObj == null || pObj.getType() == 3) {
            return;
        }
        FileContext fctx = context.getReaderHelper();
        int iParam = fctx.getPictureId();
        if (iParam > 0) {
            pObj.setFillAttr(iParam);
            iParam = fctx.getWidthId();
            pObj.setLineIndex(iParam);
            iParam = fctx.getHeightId();
            pObj.setLineFillIndex(iParam);
            iParam = fctx.getColorId();
            pObj.setShadowIndex(iParam);
            iParam = fctx.getStyleId();
            pObj.setEffectAttr(iParam);
            iParam = fctx.getTextId();
            pObj.setCheckedState(iParam);
            int mId = fctx.getMarkId();
            pObj.setSharedAttrIndex2(mId);
        }
    }

    /**
     * Seeds path geometry from a rectangle, only for objects of category 20 or 0. Node data is
     * written only when the geometry has none. A path already set by applyPathData, which
     * buildShape runs earlier, is therefore kept. The seeded path has two encoded segments over
     * the four coordinates.
     */
    private void applyPathBounds(EditableObject pObj, float left, float top, float right, float bottom) {
        int cat = pObj.getCategory();
        if (cat != 20 && cat != 0) {
            return;
        }
        AnimationObject pyObj1 = (AnimationObject) pObj.getShape(); // choice: the path geometry is getShape(), as i/export/ShapeLoader casts target.getShape() to AnimationObject
        if (pyObj1.getNodeCoords() == null) {
            int[] ptypes = {
                    AnimationObject.encodeSegment(0, 0, 1),
                    AnimationObject.encodeSegment(2, 0, 1)
            };
            pyObj1.setDocument(document);
            pyObj1.setNodeData(new float[]{left, top, right, bottom}, ptypes);
            pyObj1.setShapeMode(3);
        }
    }

    /**
     * Replaces the cell at the given position with a StyledCell made by reflection. The new cell
     * holds the frame's content object and the old cell's attribute index. A cell must already
     * exist there, because its attribute index and extended value 32715 are read. The value 32715
     * is copied only when it is non-negative.
     */
    private void applyExtCell(EditableObject pFrame, int sheetIdx, int row) {
        CellAttribute pCell1 = currentSheet.getCell(sheetIdx, row);
        CellAttribute pCell2 = (CellAttribute) ReflectionHelper.createInstanceWithArgs(
                "emo.sheet.StyledCell",
                new Object[]{pFrame.getContentObject(), Integer.valueOf(pCell1.getAttrIndex())});
        pCell2.setExtAttrValue(16251, 5);
        pCell2.setExtAttrValue(16256, 0);
        int vr = pCell1.getExtAttrValue(32715);
        if (vr >= 0) {
            pCell2.setExtAttrValue(32715, vr);
        }
        currentSheet.setCell(sheetIdx, row, pCell2);
    }

    /**
     * Copies rotation and flips from the frame to an ElbowConnector and applies its control
     * points. Other shape kinds return at once. When isGroup is false in mode 0, nothing is
     * applied to the line. The points, or an empty array, are stored in
     * context.errorHandler.floatInfo keyed by the frame's hashCode, and commitTo is not called.
     */
    private void applyLinePoints(EditableObject pObj, String aiTempId, boolean isGroup) {
        emo.elbow.ShapeObject obj = pObj.getShape();
        if (!(obj instanceof ElbowConnector)) {
            return;
        }
        ElbowConnector line = (ElbowConnector) obj;
        line.setMirrored2(true);
        line.setAngle3(pObj.getRotation()); // choice: setAngle3 sets the connector angle that the mirrored2 transform turns with flipX/flipY; twin EmbeddedObjectLoader:1177-1180 (setMirrored2, setAngle3, setFlipX, setFlipY)
        line.setFlipX(pObj.isFlipHorizontal());
        line.setFlipY(pObj.isFlipVertical());
        // The line's start and end follow the frame's corners only in the paths that also apply
        // points and call commitTo below.
        if (isGroup || mode != 0) {
            line.setStart(pObj.getLeft(), pObj.getTop(), false); // choice: no relayout, as ObjectEditor's setStart call
            line.setEnd(pObj.getRight(), pObj.getBottom(), false);
        }
        ArrayList<Float> list = null;
        if (pointListsById != null && pointListsById.size() > 0) {
            list = pointListsById.get(aiTempId);
        }
        if (list != null) {
            if (!isGroup && mode == 0) {
                // 工作表中的控制点留待之后处理
                if (context.errorHandler.floatInfo == null) {
                    context.errorHandler.floatInfo = new HashMap<Integer,Float[]>();
                }
                Float[] points = new Float[list.size()];
                list.toArray(points);
                context.errorHandler.floatInfo.put(pObj.hashCode(), points);
            } else {
                // Up to three pairs are applied, in the order index 2, then 1, then 0. A list of 4
                // floats gives nCount 2, so (list0, list1) goes to point 0 and (list2, list3) to
                // point 1. An odd float at the end is ignored, and more than three pairs apply
                // none.
                int nCount = list.size() / 2;
                if (nCount == 3) {
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(4), list.get(5)), 2);
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(2), list.get(3)), 1);
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(0), list.get(1)), 0);
                } else if (nCount == 2) {
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(2), list.get(3)), 1);
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(0), list.get(1)), 0);
                } else if (nCount == 1) {
                    line.setPointAt(new com.android.a.a.d.n.b(list.get(0), list.get(1)), 0);
                }
            }
        } else if (!isGroup && mode == 0) {
            if (context.errorHandler.floatInfo == null) {
                context.errorHandler.floatInfo = new HashMap<Integer,Float[]>();
            }
            context.errorHandler.floatInfo.put(pObj.hashCode(), new Float[0]);
        } else {
            // With no stored points, point 0 is given null.
            line.setPointAt((com.android.a.a.d.n.b) null, 0);
        }
        if (isGroup || mode != 0) {
            line.commitTo(pObj);
        }
    }

    /**
     * Places a slide group and its members in parentGroup. Nested groups recurse with inGroup true
     * before this group copies member ids. That way the ids copied into the child-id array are the
     * newly allocated ones. Every listed id must be in shapesById, because each lookup result is
     * used without a null check.
     */
    private void applyGroupMembers(EditableObject pObj, String aiTempId, boolean inGroup, ShapeGroup2 parentGroup) {
        ArrayList<String> list = groupMemberIds.get(aiTempId);
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            String childId = list.get(i);
            EditableObject child = shapesById.get(childId);
            int nType = child.getType();
            // A non-group member gets parentGroup as cell state, aux type 2, and a new index from
            // allocateIndex(49, ...) as both id and group id.
            if (nType != 22 && nType != 21) {
                child.setCellState(parentGroup);
                child.setAuxType(2);
                int idx = document.allocateIndex(49, child);
                child.setId(idx);
                child.setGroupId(idx);
            } else {
                applyGroupMembers(child, childId, true, parentGroup);
            }
        }
        int[] ids = pObj.getChildIds();
        // Like buildGroup, all members share one level value, and the shared counter is bumped
        // once per group.
        int order = ShapeUtils2.maxZOrder;
        for (int i = 0; i < size; i++) {
            EditableObject child = shapesById.get(list.get(i));
            ObjectEditor.setLevelInfo(child, order, false);
            ids[i] = child.getId();
        }
        ShapeUtils2.maxZOrder++;
        // Only the outermost group is appended to parentGroup. A nested group is numbered like an
        // ordinary member and reaches the slide through its parent.
        if (inGroup) {
            pObj.setCellState(parentGroup);
            pObj.setAuxType(2);
            int idx = document.allocateIndex(49, pObj);
            pObj.setId(idx);
            pObj.setGroupId(idx);
        } else {
            parentGroup.addChildToEnd(pObj);
        }
        for (int i = 0; i < size; i++) {
            shapesById.get(list.get(i)).setOwner(pObj);
        }
        // Mirroring comes after owners are set, so it acts on the finished group.
        if (pObj.isFlipHorizontal() || pObj.isFlipVertical()) {
            ObjectRotator.mirrorAcrossCenter(pObj, pObj.isFlipHorizontal(), pObj.isFlipVertical());
        }
    }

    /**
     * Parks an element under its id for findElementByRef. A null key or element is ignored, and a
     * repeated id replaces the earlier element.
     */
    private void putElementRef(String ref, Element elt) {
        if (ref != null && elt != null) {
            if (elementsByRef == null) {
                elementsByRef = new HashMap<String,Element>();
            }
            elementsByRef.put(ref, elt);
        }
    }

    /**
     * polarity 为 true 时读取 g0018/g0019，否则读取 g0021/g0022。
     */
    private void applyArrowStyle(Element eElt, EditableObject aiframe, boolean polarity) {
        // The text of the first element is matched against UofConstants.windowModes, and the
        // stored index is one above the match, so entry 0 gives 1. No match leaves the shape
        // unchanged. The numeric element must be 1 to 9 and is stored minus one, so "3" gives 2.
        // Any other value, or unparsable text, returns early.
        emo.elbow.ShapeObject shape = aiframe.getShape();
        String locId = "g0021";
        if (polarity) {
            locId = "g0018";
        }
        Element eElt1 = XmlElementUtil.findChildByLocId(eElt, locId);
        if (eElt1 != null) {
            int len = UofConstants.windowModes.length;
            for (int i = 0; i < len; i++) {
                if (UofConstants.windowModes[i].equals(eElt1.getText())) {
                    int idx = i + 1;
                    if (polarity) {
                        shape.setFillIndex(idx);
                    } else {
                        shape.setStartIndex(idx);
                    }
                    break;
                }
            }
        }
        String lid = "g0022";
        if (polarity) {
            lid = "g0019";
        }
        Element eNum = XmlElementUtil.findChildByLocId(eElt, lid);
        if (eNum != null) {
            String sNum = eNum.getText();
            int num = NumberParser2.parseInt(sNum, 0);
            if (num < 1 || num > 9) {
                return;
            }
            int idx = num - 1;
            if (polarity) {
                shape.setEndIndex(idx);
            } else {
                shape.setLastIndex(idx);
            }
        }
    }

    /**
     * 将 0..47 的图案序号由按行排列换算为按列排列，超出范围返回 -1。
     */
    private int mapAngle(int index) {
        // Equivalent to (index % 6) * 8 + index / 6 for 0 to 47. Index 7 gives (7 - 6) * 8 + 1 =
        // 9, index 6 gives 1, and index 47 gives 47. -1, as indexOf returns for an unknown name,
        // stays -1.
        if (index >= 0 && index <= 5) {
            return index * 8;
        }
        if (index >= 6 && index <= 11) {
            return (index - 6) * 8 + 1;
        }
        if (index >= 12 && index <= 17) {
            return (index - 12) * 8 + 2;
        }
        if (index >= 18 && index <= 23) {
            return (index - 18) * 8 + 3;
        }
        if (index >= 24 && index <= 29) {
            return (index - 24) * 8 + 4;
        }
        if (index >= 30 && index <= 35) {
            return (index - 30) * 8 + 5;
        }
        if (index >= 36 && index <= 41) {
            return (index - 36) * 8 + 6;
        }
        if (index >= 42 && index <= 47) {
            return (index - 42) * 8 + 7;
        }
        return -1;
    }

    /**
     * Sheet-mode version of buildGroupFromIds. Members come from deferredGroupElements, where
     * processShapeElement put g0041 shapes that no element refers to. A member that lists its own
     * 组合列表 becomes a nested group through recursion. A plain member is built with buildShape,
     * registered, passed to deleteObject on the sheet's shape manager, and given its own id as
     * group id. Ids with no deferred element are recorded but skipped.
     */
    private EditableObject buildNestedGroup(Element sElt, String ids) {
        StringTokenizer st = new StringTokenizer(ids, " ");
        ArrayList<EditableObject> members = new ArrayList<EditableObject>();
        ArrayList<String> memberIds = new ArrayList<String>();
        while (st.hasMoreElements()) {
            String id = st.nextToken();
            memberIds.add(id);
            Element child = deferredGroupElements.get(id);
            if (child != null) {
                String nested = child.attributeValue("组合列表");
                if (nested != null) {
                    EditableObject group = buildNestedGroup(child, nested);
                    if (group != null) {
                        members.add(group);
                    }
                    continue;
                }
                String childId = child.attributeValue("标识符");
                EditableObject obj = buildShape(child, false, childId);
                if (obj != null) {
                    members.add(obj);
                    shapesById.put(childId, obj);
                    ((AutoShapeManager) currentSheet.getShapeManager()).deleteObject(obj, false);
                    obj.setGroupId(obj.getId());
                }
            }
        }
        return buildGroup(sElt, members, memberIds);
    }

    /**
     * Seeds empty path geometry from the bounds the frame already has, for callers that have just
     * called setBounds.
     */
    private void applyCurrentBounds(EditableObject frame) {
        float left = frame.getLeft();
        float top = frame.getTop();
        float right = frame.getRight();
        float bottom = frame.getBottom();
        applyPathBounds(frame, left, top, right, bottom);
    }

    /**
     * Records a text-anchor element under the 图形引用 of its 图形 child, together with the sheet index
     * that processShapeElement later reads. Elements without that attribute are ignored.
     */
    private void putGraphRef(Element eElt1, int p_gray) {
        String ref = eElt1.element("图形").attributeValue("图形引用");
        if (ref != null) {
            if (graphElements == null) {
                graphElements = new HashMap<String,Element>();
            }
            graphElements.put(ref, eElt1);
            if (graphTypeById == null) {
                graphTypeById = new HashMap<String,Integer>();
            }
            Integer P_GRAY = ConstantPool.internInteger(p_gray);
            graphTypeById.put(ref, P_GRAY);
        }
    }

    /**
     * 将 Base64 编码的对象数据（文本或临时文件中）解码后写入临时文件，返回该文件路径。
     */
    private String saveEmbeddedFile(Element eRaw, String prFile) {
        // Returns null for missing input, and also for a type string longer than four characters
        // that ends in "null". The temporary name joins "otherObjData." with the last path segment
        // of prFile, so "image/png" gives "otherObjData.png".
        if (eRaw == null || prFile == null) {
            return null;
        }
        if (prFile.length() > 4 && prFile.endsWith("null")) {
            return null;
        }
        String fName = FileUtil2.createTempPathInFcDir(
                "otherObjData." + new File(prFile).getName());
        String sData = eRaw.getText();
        File tmp = new File(sData);
        // When the element text names an existing non-empty file, that file holds the Base64 data.
        // It is read fully into memory, decoded, written to the temporary file and then deleted.
        // Otherwise the text itself is decoded. A failure is only logged, and the path is returned
        // either way.
        if (tmp.exists() && tmp.length() > 0) {
            try {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(tmp));
                BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(fName));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte buf[] = new byte[1024];
                int len = 0;
                while ((len = bis.read(buf)) > 0) {
                    baos.write(buf, 0, len);
                }
                fos.write(Base64.decode(baos.toByteArray(), Base64.DEFAULT));
                bis.close();
                fos.close();
                tmp.delete();
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        } else if (sData != null && sData.length() > 0) {
            try {
                byte[] btData = Base64.decode(sData, Base64.DEFAULT);
                if (fName != null) {
                    BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(fName));
                    fos.write(btData, 0, btData.length);
                    fos.close();
                }
            } catch (Exception e2) {
                ShapeUtil.logException(e2);
            }
        }
        return fName;
    }

    private void applyShapeExtras(Element eShape, EditableObject aiframe) {
        // The push of state 6 and restoreState must stay paired around wrapTextRange, so that the
        // importer's saved state is the same after the text is put into the frame. Alignment is
        // applied after the text.
        context.pushContext(6); // choice: the base's save-state/text-region step, as the twin passages pushContext(5); wrapTextRange(...); restoreState() (AbstractDocumentImporter:2932, 5080); setMode handles region 6
        context.wrapTextRange(eShape, aiframe, -1); // choice: (Element, EditableObject, int) wraps the element's text into the shape, the twin's middle call
        context.restoreState(); // choice: pops what pushContext saved, the twin's closing call
        applyAlignment(eShape, aiframe);
    }

    /**
     * 设置图片的颜色模式、亮度和对比度。
     */
    private void applyImageEffects(Element eBes, EditableObject aiframe) {
        // The frame's content must be a PictureObject, because of the cast. Colour modes: auto or
        // unknown gives 0, greyscale 1, monochrome 2 and erosion 3. Brightness and contrast
        // default to 50 when their text does not parse.
        byte colorMode;
        String sVal;
        List children = eBes.elements();
        if (children == null) {
            return;
        }
        PictureObject pic = (PictureObject) aiframe.getContentObject();
        if (pic != null) {
            Element child;
            int size = children.size();
            for (int i = 0; i < size; i++) {
                child = (Element) children.get(i);
                String locId = child.attributeValue("locID");
                if ("g0044".equals(locId)) {
                    sVal = child.attributeValue("值");
                    colorMode = 0;
                    if (!"auto".equalsIgnoreCase(sVal)) {
                        if ("greyscale".equalsIgnoreCase(sVal)) {
                            colorMode = 1;
                        } else if ("monochrome".equalsIgnoreCase(sVal)) {
                            colorMode = 2;
                        } else if ("erosion".equalsIgnoreCase(sVal)) {
                            colorMode = 3;
                        }
                    }
                    pic.setColorMode(colorMode);
                }
                if ("g0045".equals(locId)) {
                    sVal = child.getText();
                    int brightness = ColorUtil.parseInt(sVal, 50);
                    pic.setBrightness(brightness);
                }
                if ("g0046".equals(locId)) {
                    sVal = child.getText();
                    int contrast = ColorUtil.parseInt(sVal, 50);
                    pic.setContrast(contrast);
                }
            }
        }
    }

    private void applyShapeBlocks(Element eShapes, EditableObject aiframe) {
        // Order matters here. Defaults go first so that the g0011 properties parsed later override
        // them, and the path from g0009 is set before any bounds seeding, which keeps it.
        applyDefaultStyle(aiframe);
        ShapeUtil.applyDefaultOthers(aiframe);
        Element eLpath = XmlElementUtil.findChildByLocId(eShapes, "g0009");
        if (eLpath != null) {
            applyPathData(eLpath, aiframe);
        }
        Element eProp = XmlElementUtil.findChildByLocId(eShapes, "g0011");
        if (eProp != null) {
            applyShapeProperties(eProp, aiframe);
        }
        Element eBes = XmlElementUtil.findChildByLocId(eShapes, "g0049");
        if (eBes != null) {
            applyImageEffects(eBes, aiframe);
        }
    }

    /**
     * 处理一个 g0000 图形元素，创建图形对象并登记到 shapesById。
     */
    private void processShapeElement(Element eElt) {
        String aiTempId = eElt.attributeValue("标识符");
        // graphElements is keyed by the 图形引用 of the referencing element, which equals this shape's
        // 标识符. graphElements and graphTypeById are always filled together.
        Object obj = getFromMap(graphElements, aiTempId);
        Element eShape = (Element) obj;
        boolean isInline = false;
        // In sheet mode a shape with no referencing element and no g0041 is parked for
        // buildTextShape and not built now.
        if (eShape == null && mode == 0) {
            if (XmlElementUtil.findChildByLocId(eElt, "g0041") == null) {
                putElementRef(aiTempId, eElt);
                return;
            }
        }
        String gList = eElt.attributeValue("组合列表");
        Integer gray = null;
        int[] positions = null;
        // Mode 0 chooses the sheet. The sheet index comes from graphTypeById. With no entry, a
        // shape with g0041 is held back as a later group member, and any other shape uses the
        // current sheet's index or is dropped when there is no current sheet. document then
        // becomes that sheet's record, so the shape is created there.
        if (mode == 0) {
            gray = (Integer) getFromMap(graphTypeById, aiTempId);
            if (gray == null) {
                if (XmlElementUtil.findChildByLocId(eElt, "g0041") != null) {
                    if (deferredGroupElements == null) {
                        deferredGroupElements = new HashMap<String,Element>();
                    }
                    deferredGroupElements.put(aiTempId, eElt);
                    return;
                }
                if (currentSheet == null) {
                    return;
                }
                gray = Integer.valueOf(currentSheet.getSheetIndex());
            }
            currentSheet = sheetProvider.getSheet(gray.intValue());
            if (currentSheet == null) {
                return;
            }
            document = currentSheet.self(); // choice: the shapes of row 49 live in the sheet's own record, twin SheetXmlWriter:1552/363 (document2 = currentSheet.getDoorsRecord(), getCell(49, ...))
        }
        EditableObject ao2;
        EditableObject aiframe;
        // Groups are built from 组合列表. In mode 0 members come from the deferred elements, and in
        // other modes from shapes already in shapesById.
        if (gList != null) {
            if (mode == 0) {
                ao2 = buildNestedGroup(eElt, gList);
            } else {
                ao2 = buildGroupFromIds(eElt, gList);
            }
            aiframe = ao2;
        } else {
            if (mode == 0) {
                positions = (int[]) getFromMap(graphTriplesById, aiTempId);
            }
            // A triple stored by putTripleRef makes the shape inline, which buildShape creates as
            // type 10.
            isInline = (positions != null);
            aiframe = buildShape(eElt, isInline, aiTempId);
        }
        if (aiframe == null) {
            return;
        }
        if (mode == 0) {
            // With a pair from putImageDims the shape goes into a cell through applyExtCell and is
            // not put in shapesById. Without it, eShape cannot be null here. In mode 0 a missing
            // graphElements entry means a missing graphTypeById entry, and those cases have
            // already returned.
            int[] iVals = (int[]) getFromMap(graphDimsById, aiTempId);
            if (iVals != null) {
                applyExtCell(aiframe, iVals[0], iVals[1]);
            } else {
                String sLocId = eShape.attributeValue("locID");
                if (!aiframe.isPlaceholder()) {
                    // A shape referenced from a t0110 element gets an index from allocateIndex(49,
                    // ...) with aux type 0, and it skips the position step below. Others go
                    // through deleteObject on the sheet's shape manager and take their own id as
                    // group id.
                    if (!sLocId.equalsIgnoreCase("t0110")) {
                        AutoShapeManager manager = (AutoShapeManager) currentSheet.getShapeManager();
                        manager.deleteObject(aiframe, false);
                        aiframe.setGroupId(aiframe.getId());
                        // An inline shape stores its id in extended value 32716 of the cell named
                        // by the triple. When no cell exists, a fresh StyledCell is made. A cell
                        // whose type is not 2 is replaced by one that keeps its value and
                        // attribute index, and a type-2 cell is updated as it is. The triple also
                        // gives anchor row, column and span.
                        if (aiframe.getType() == 10 && positions != null) {
                            CellAttribute pCell = currentSheet.getCell(positions[0], positions[1]);
                            if (pCell == null) {
                                Object obj2 = ReflectionHelper.createInstance("emo.sheet.StyledCell");
                                pCell = (CellAttribute) obj2;
                            } else if (pCell.getType() != 2) {
                                Object pValue = pCell.getCellValue();
                                int nCellID = pCell.getAttrIndex();
                                Object obj1 = ReflectionHelper.createInstanceWithArgs(
                                        "emo.sheet.StyledCell",
                                        new Object[]{pValue, Integer.valueOf(nCellID)});
                                pCell = (CellAttribute) obj1;
                            }
                            pCell.setExtAttrValue(32716, aiframe.getId());
                            currentSheet.setCell(positions[0], positions[1], pCell);
                            aiframe.setAnchorRow(positions[0]);
                            aiframe.setAnchorColumn(positions[1]);
                            aiframe.setAnchorSpan(positions[2]);
                            aiframe.setAdjust(positions[0]); // the comment's own cell (16029/16030), as BiffWorkbookReader.readNote
                            aiframe.setOldPoint(positions[1]);
                        }
                    } else {
                        int pObj = document.allocateIndex(49, aiframe);
                        aiframe.setId(pObj);
                        aiframe.setGroupId(pObj);
                        aiframe.setAuxType(0);
                    }
                }
                if (!sLocId.equalsIgnoreCase("t0110")) {
                    applyPositionAndSize(eShape, aiframe);
                }
                shapesById.put(aiTempId, aiframe);
            }
        } else {
            // In modes other than 0 every built shape is registered. In mode 1 a non-placeholder
            // also gets coordinate state 1 and is added to auxiliary list 49 at the current count,
            // as buildGroup does for groups.
            shapesById.put(aiTempId, aiframe);
            if (!aiframe.isPlaceholder() && mode == 1) {
                aiframe.setCoordinateState((byte) 1);
                int iParam = AuxSheetUtil.getCount(document, 49);
                AuxSheetUtil.addObject(context.document2, document, 49, iParam, aiframe);
                aiframe.setId(iParam);
                aiframe.setGroupId(iParam);
                aiframe.setAuxType(1);
            }
        }
        // Mode 1 keeps layerOrder sorted in ascending order by insertion. With [2, 5, 9], layer 5
        // stops at index 1 and gives [2, 5, 5, 9], layer 1 goes to the front and layer 12 is
        // appended. layerShapes keeps only the last frame for a repeated layer. Clearing
        // firstLayerPending stops buildTextShape from calling addLayer.
        String layer = eElt.attributeValue("层次");
        if (layer != null && mode == 1) {
            firstLayerPending = false;
            int layer2 = NumberParser2.parseInt(layer, 1);
            if (layerShapes == null) {
                layerShapes = new HashMap<Integer,EditableObject>();
                layerOrder = new ArrayList<Integer>();
            }
            layerShapes.put(layer2, aiframe);
            if (layerOrder.size() == 0) {
                layerOrder.add(layer2);
            } else {
                int size = layerOrder.size();
                if (size > 0) {
                    int first = layerOrder.get(0);
                    if (layer2 >= first) {
                        int idx = 0;
                        while (idx < size && layer2 > layerOrder.get(idx)) {
                            idx++;
                        }
                        if (idx == size) {
                            layerOrder.add(layer2);
                        } else {
                            layerOrder.add(idx, layer2);
                        }
                    } else {
                        layerOrder.add(0, layer2);
                    }
                }
            }
        }
        // In modes other than 0 the extension section is applied again after each shape, so
        // hyperlinks and other extension entries can reach shapes registered up to this point.
        if (mode != 0) {
            Element eSec = context.sectionElement;
            if (eSec != null) {
                applyExtensions(eSec);
            }
        }
    }

    /**
     * 解析"路径"属性（M/C/L/Z 指令与坐标），设置自由图形路径。
     */
    private void applyPathData(Element eProp, EditableObject aiframe) {
        // shapeType is the value mapShapeType stored last, which buildShape sets just before
        // calling applyShapeBlocks. Only 0, from codes 64 to 66, is parsed as a free path, and the
        // path text must start with "M".
        int nType = shapeType;
        if (nType == 0) {
            AnimationObject pyObj = (AnimationObject) aiframe.getShape(); // choice: the path geometry is getShape(), as i/export/ShapeLoader casts target.getShape() to AnimationObject
            pyObj.setDocument(document);
            String data = eProp.attributeValue("路径");
            if (data != null && data.length() != 0 && data.startsWith("M")) {
                StringTokenizer st = new StringTokenizer(data, " ");
                ArrayList<Float> buf0 = new ArrayList<Float>();
                ArrayList<Integer> buf1 = new ArrayList<Integer>();
                int pos = 0;
                boolean isClosed = false;
                // Tokens build two lists. Numbers go into the float list, and unparsable tokens
                // are skipped. M resets pos to the current segment count and, except at the start,
                // adds a kind-2 segment. C adds a kind-0 segment and advances pos by 6, L adds a
                // kind-1 segment and advances by 2, and Z marks the path closed.
                while (st.hasMoreElements()) {
                    String token1 = st.nextToken();
                    if ("M".equals(token1)) {
                        int tmp = buf1.size();
                        pos = tmp;
                        if (pos != 0) {
                            buf1.add(Integer.valueOf(AnimationObject.encodeSegment(pos, 0, 2)));
                        }
                    } else if ("C".equals(token1)) {
                        buf1.add(Integer.valueOf(
                                AnimationObject.encodeSegment(pos, 0, 0)));
                        pos += 6;
                    } else if ("L".equals(token1)) {
                        buf1.add(Integer.valueOf(
                                AnimationObject.encodeSegment(pos, 0, 1)));
                        pos += 2;
                    } else if ("Z".equals(token1)) {
                        isClosed = true;
                    } else {
                        try {
                            float value = NumberParser2.parseFloat(token1);
                            buf0.add(Float.valueOf(value));
                        } catch (Exception e) {
                        }
                    }
                }
                // A final kind-2 segment ends the path. Trace of "M 0 0 L 10 0 L 10 10 Z":
                // segments (0,1), (2,1) and (4,2), with six floats, and closeAt(2) because Z was
                // present.
                buf1.add(Integer.valueOf(
                        AnimationObject.encodeSegment(pos, 0, 2)));
                int count = buf1.size();
                int[] ptypes = new int[count];
                for (int i = 0; i < count; i++) {
                    int pType = buf1.get(i).intValue();
                    ptypes[i] = pType;
                }
                int floatCount = buf0.size();
                float[] pfloats = new float[floatCount];
                for (int i = 0; i < floatCount; i++) {
                    float fValue = buf0.get(i).floatValue();
                    pfloats[i] = fValue;
                }
                pyObj.setNodeData(ptypes, pfloats);
                if (isClosed) {
                    pyObj.closeAt(count - 1);
                }
                pyObj.setShapeMode(0);
            }
        }
    }

    /**
     * 将连接线的始端、终端与所连接的图形关联。
     */
    private void applyConnectorLinks(Element eLinks) {
        // Joins a connector to the shapes at its two ends. The connector must be an ElbowConnector
        // registered in shapesById. An end whose id is not found is attached to null.
        String sRef = eLinks.attributeValue("连接线对象标识符引用");
        if (shapesById == null || shapesById.size() <= 0) {
            return;
        }
        EditableObject flowConnector = shapesById.get(sRef);
        if (flowConnector != null && flowConnector.getShape() instanceof ElbowConnector) {
            ElbowConnector connector = (ElbowConnector) flowConnector.getShape();
            String sId = eLinks.attributeValue("始端对象标识符引用");
            EditableObject start = shapesById.get(sId);
            if (start == null) {
                connector.attachStart(flowConnector, null, false);
            } else {
                connector.attachStart(flowConnector, start, false);
            }
            String sEndId = eLinks.attributeValue("终端对象标识符引用");
            EditableObject end = shapesById.get(sEndId);
            if (end == null) {
                connector.attachEnd(flowConnector, null, false);
            } else {
                connector.attachEnd(flowConnector, end, false);
            }
            // A missing start point index parses to -1. With a start shape found, -1 detaches the
            // start again. Otherwise the index, which may be -1, is stored. The end point is
            // handled the same way.
            int startPointIndex = ColorUtil.parseInt(eLinks.attributeValue("始端对象连接点索引"), -1);
            if (startPointIndex == -1 && start != null) {
                connector.attachStart(flowConnector, null, false);
            } else {
                connector.setStartPointIndex(startPointIndex);
            }
            int endPointIndex = ColorUtil.parseInt(eLinks.attributeValue("终端对象连接点索引"), -1);
            if (endPointIndex == -1 && end != null) {
                connector.attachEnd(flowConnector, null, false);
            } else {
                connector.setEndPointIndex(endPointIndex);
            }
        }
    }

    /**
     * 处理 g0011 元素下的填充、线条、箭头、尺寸、旋转、阴影等属性。
     */
    private void applyShapeProperties(Element eProp, EditableObject pObj) {
        // Walks the g0011 children by locID and writes each property's attribute index back to the
        // object. Width and height are applied only when both are present, converted from points
        // to pixels. An explicit value of -1 counts as missing.
        Element child;
        List children = eProp.elements();
        if (children == null) {
            return;
        }
        FileContext fileCtx = context.getReaderHelper();
        AttributeTable style = fileCtx.getStream();
        int size = children.size();
        float fWidth = -1.0f;
        float fHeight = -1.0f;
        boolean foundBorders = false;
        boolean foundBrush = false;
        for (int i = 0; i < size; i++) {
            child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            // The fill uses resolveCellMetric, with the g0038 sibling's text as a parameter. A
            // result of -1 keeps the old value but still counts as found, so the no-fill default
            // below is skipped.
            if ("g0012".equals(locId)) {
                Element eTile = XmlElementUtil.findChildByLocId(eProp, "g0038");
                int nBrush = resolveCellMetric(child, eTile, pObj.getAttributes(), pObj.getTypeCodeB(), pObj.getLevelValue());
                if (nBrush != -1) {
                    pObj.setLevelValue(nBrush);
                }
                foundBrush = true;
            } else if ("g0013".equals(locId)) {
                int nText;
                String value = child.getText();
                if ("auto".equals(value)) {
                    nText = FillAttrKit.buildFillWithMode(style, pObj.getTypeCodeB(),
                            pObj.getAuxType(), true, -1, null, 0);
                    pObj.setLineFillIndex(nText);
                } else if (value != null) {
                    com.android.a.a.g lowColor = ColorUtil.parseColor(value);
                    if (lowColor == null) {
                        lowColor = FillAttrKit.defaultColor; // choice: the fill-color default of FillAttrKit, whose setFillColor takes it here (SelectionAttrs:1341 falls back to it the same way)
                    }
                    nText = FillAttrKit.setFillColor(style, pObj.getTypeCodeB(), pObj.getAuxType(), lowColor);
                    pObj.setLineFillIndex(nText);
                }
                foundBorders = true;
            } else if ("g0014".equals(locId)) {
                int indexColor = pObj.getLineAttrIndex();
                int indexTable = pObj.getTypeCodeC();
                // The 线型 index is taken one below its list position and kept within 0 to 4, so the
                // first entry, an unknown value or a missing value all give 0. 虚实 is kept within 0
                // to 7. Both changes are chained on the same line attribute index.
                String colorStr = child.attributeValue("线型");
                if (colorStr != null) {
                    int indexStyle = ColorUtil.indexOf(UofConstants.borderStyles, colorStr) - 1;
                    if (indexStyle < 0 || indexStyle > 4) {
                        indexStyle = 0;
                    }
                    indexColor = BulletAttrs.setBulletLevel(style, indexTable, indexColor, indexStyle);
                }
                colorStr = child.attributeValue("虚实");
                if (colorStr != null) {
                    int dashStyle = ColorUtil.indexOf(UofConstants.dashStyles, colorStr);
                    if (dashStyle < 0 || dashStyle > 7) {
                        dashStyle = 0;
                    }
                    indexColor = BulletAttrs.setBulletType(style, indexTable, indexColor, dashStyle);
                }
                pObj.setLineIndex(indexColor);
            } else if ("g0016".equals(locId)) {
                String value = child.getText();
                if (value != null) {
                    // Line width defaults to 0.75 when the text does not parse, and it is scaled
                    // by the zoom factor before it is stored.
                    float fLineWidth = (float) ColorUtil.scaleValue(NumberParser2.parseFloat(value, 0.75f), context.zoomFactor);
                    int nLine = BulletAttrs.setBulletSize(style, pObj.getTypeCodeC(), pObj.getLineAttrIndex(), fLineWidth);
                    pObj.setLineIndex(nLine);
                }
            } else if ("g0017".equals(locId)) {
                applyArrowStyle(child, pObj, true);
            } else if ("g0020".equals(locId)) {
                applyArrowStyle(child, pObj, false);
            } else if ("g0023".equals(locId)) {
                String w = child.getText();
                fWidth = NumberParser2.parseFloat(w, -1.0f);
            } else if ("g0024".equals(locId)) {
                String h = child.getText();
                fHeight = NumberParser2.parseFloat(h, -1.0f);
            } else if ("g0025".equals(locId)) {
                String r = child.getText();
                if (r != null) {
                    float fRotate = NumberParser2.parseFloat(r, 0.0f);
                    pObj.setAngle(fRotate);
                }
            } else if ("g0028".equals(locId)) {
                String f = child.getText();
                // Lock aspect accepts whatever ColorUtil.isTrue accepts. Print accepts only the
                // exact text "true".
                if (ColorUtil.isTrue(f)) {
                    pObj.setLockAspectRatio(1);
                } else {
                    pObj.setLockAspectRatio(0);
                }
            } else if ("g0032".equals(locId)) {
                String f = child.getText();
                if ("true".equals(f)) {
                    pObj.setPrintFlag(1);
                } else {
                    pObj.setPrintFlag(0);
                }
            } else if ("g0033".equals(locId)) {
                String ln = child.getText();
                if (ln != null && ln.length() > 0) {
                    if (pObj != null) {
                        pObj.setLabelText(ln);
                    }
                }
            } else if ("g0048".equals(locId)) {
                applyShadow(child, pObj);
            }
        }
        // Without a g0012 element, setFillFlag with false is written to the fill slot. Without
        // g0013 the same is written to the line-fill slot.
        if (!foundBrush) {
            int nBrush = FillAttrKit.setFillFlag(style, pObj.getTypeCodeB(), pObj.getLevelValue(), false);
            pObj.setLevelValue(nBrush);
        }
        if (fWidth != -1.0f && fHeight != -1.0f) {
            pObj.setSize(MeasureUtil.pixelsPerPoint * fWidth, MeasureUtil.pixelsPerPoint * fHeight);
        }
        if (!foundBorders) {
            int nText = FillAttrKit.setFillFlag(style, pObj.getTypeCodeB(), pObj.getAuxType(), false);
            pObj.setLineFillIndex(nText);
        }
    }

    /**
     * For each o003 entry, 对象索引 names a registered shape, and 是否随图形旋转文字, when present, sets a flag
     * in the shape's text attribute slot through ChartAttributes.setEnabled.
     */
    private void applyTextExtensions(Element eText) {
        List children = eText.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            if ("o003".equals(locId)) {
                String id = child.attributeValue("对象索引");
                EditableObject obj = shapesById.get(id);
                if (obj != null) {
                    AttributeTable style = obj.getAttributes();
                    int nIndex = obj.getTypeCodeF();
                    int nVal = obj.getCheckedState();
                    String value = child.attributeValue("是否随图形旋转文字");
                    if (value != null) {
                        boolean flag = ColorUtil.isTrue(value);
                        int baseValue = ChartAttributes.setEnabled(style, nIndex, nVal, flag);
                        obj.setCheckedState(baseValue);
                    }
                }
            }
        }
    }

    private void applyShadow(Element eTp, EditableObject pObj) {
        // argb holds 0, the X offset and the Y offset (both default 0) and the transparency
        // (default 128). The colour comes from 阴影颜色 and may be null. Only "true", in any case,
        // shows the shadow. This style table is the document owner's record cache, not the reader
        // helper stream used in applyShapeProperties.
        int[] argb = new int[4];
        com.android.a.a.g color = ConstantPool.paletteSilverDark; // choice: the default shadow colour of the UOF shape reader, as the first-commit twin ShapeAttributes:334 (same 128 alpha default)
        AttributeTable style = document.getOwner().getRecordCache();
        int nIndex = pObj.getTypeCodeE();
        int nVal = pObj.getBottomIndex();
        String eStr = eTp.attributeValue("是否显示阴影");
        boolean isShowShadow = "true".equalsIgnoreCase(eStr);
        argb[0] = 0;
        argb[1] = NumberParser2.parseInt(eTp.attributeValue("X偏移量"), 0);
        argb[2] = NumberParser2.parseInt(eTp.attributeValue("Y偏移量"), 0);
        color = ColorUtil.parseColor(eTp.attributeValue("阴影颜色"));
        argb[3] = NumberParser2.parseInt(eTp.attributeValue("阴影透明度"), 128);
        int baseValue = CharAttrs.setCharFormat(style, nIndex, nVal, isShowShadow, argb[0], argb[1], argb[2], -1, color, argb[3]);
        pObj.setShadowIndex(baseValue);
    }

    /**
     * 处理 u0051 扩展区中的文本扩展属性、对象超链、电子签章与手写批注。
     */
    protected void applyExtensions(Element eExt) {
        // Each u0051 child must contain u0054 with a u0065 tag, or it is skipped. The tag text
        // chooses the handler, which receives the u0056 element. Unknown tags are ignored.
        List children = eExt.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            if ("u0051".equals(locId)) {
                Element eExt1 = XmlElementUtil.findChildByLocId(child, "u0054");
                if (eExt1 == null) {
                    continue;
                }
                Element eTag = XmlElementUtil.findChildByLocId(eExt1, "u0065");
                if (eTag == null) {
                    continue;
                }
                Element eVal = XmlElementUtil.findChildByLocId(eExt1, "u0056");
                if ("文本扩展属性".equals(eTag.getText())) {
                    applyTextExtensions(eVal);
                } else if ("对象超链".equals(eTag.getText())) {
                    applyHyperlinks(eVal);
                } else if ("电子签章特有属性".equals(eTag.getText())) {
                    applySignatureProps(eVal);
                } else if ("手写批注".equals(eTag.getText())) {
                    applyHandwriting(eVal);
                }
            }
        }
    }

    /**
     * 设置文本框的边距、对齐、文字方向、换行及链接。
     */
    protected void applyAlignment(Element eElt1, EditableObject frame) {
        // Writes text box settings into a new 10-short block, and then merges it with the frame's
        // previous text slot through removeShorts. That previous slot and value are read at the
        // start, before any change.
        String eStr;
        EditableObject eObj;
        int nVal5 = frame.getCheckedState();
        int nIndex2 = frame.getTypeCodeF();
        AttributeTable style = document.getOwner().getRecordCache();
        int nParam = style.allocShorts(10);
        eStr = eElt1.attributeValue("左边距");
        float leftMargin = NumberParser2.parseFloat(eStr, 0.0f);
        eStr = eElt1.attributeValue("右边距");
        float rightMargin = NumberParser2.parseFloat(eStr, 0.0f);
        eStr = eElt1.attributeValue("上边距");
        float topMargin = NumberParser2.parseFloat(eStr, 0.0f);
        eStr = eElt1.attributeValue("下边距");
        float bottomMargin = NumberParser2.parseFloat(eStr, 0.0f);
        style.setFloatAttr(nParam, -426, topMargin);
        style.setFloatAttr(nParam, -425, bottomMargin);
        style.setFloatAttr(nParam, -428, leftMargin);
        style.setFloatAttr(nParam, -427, rightMargin);
        eStr = eElt1.attributeValue("水平对齐");
        String val2 = eElt1.attributeValue("垂直对齐");
        int cols = 0;
        // Combined code: left/top 0, left/middle 1, left/bottom 2, center/top 3, center/middle 4,
        // center/bottom 5. All other pairs, including any right alignment, give 0. These tests
        // ignore case.
        if (!"left".equalsIgnoreCase(eStr) || !"top".equalsIgnoreCase(val2)) {
            if ("left".equalsIgnoreCase(eStr) && "middle".equalsIgnoreCase(val2)) {
                cols = 1;
            } else if ("left".equalsIgnoreCase(eStr) && "bottom".equalsIgnoreCase(val2)) {
                cols = 2;
            } else if ("center".equalsIgnoreCase(eStr) && "top".equalsIgnoreCase(val2)) {
                cols = 3;
            } else if ("center".equalsIgnoreCase(eStr) && "middle".equalsIgnoreCase(val2)) {
                cols = 4;
            } else if ("center".equalsIgnoreCase(eStr) && "bottom".equalsIgnoreCase(val2)) {
                cols = 5;
            }
        }
        style.setShortsAtX(nParam, -423, cols);
        int autoAlign = 0;
        if ("center".equalsIgnoreCase(eStr)) {
            autoAlign = 1;
        } else if ("right".equalsIgnoreCase(eStr)) {
            autoAlign = 2;
        } else if ("justified".equalsIgnoreCase(eStr)) {
            autoAlign = 3;
        }
        // The vertical code compares with exact case, unlike the combined code above, so "Middle"
        // gives combined code 1 but vertical 0. The separate horizontal and vertical codes are
        // written only in mode 0.
        int count = 0;
        if ("middle".equals(val2)) {
            count = 1;
        } else if ("bottom".equals(val2)) {
            count = 2;
        } else if ("justify".equals(val2)) {
            count = 3;
        }
        if (mode == 0) {
            style.setShortsAtX(nParam, -259, autoAlign);
            style.setShortsAtX(nParam, -258, count);
        }
        eStr = eElt1.attributeValue("文字排列方向");
        // Text direction is the position among the first four textDirectionCodes, or 0. Wrap is 2
        // for "true" and -1 otherwise.
        int nVal = 0;
        if (UofConstants.textDirectionCodes[0].equals(eStr)) {
            nVal = 0;
        } else if (UofConstants.textDirectionCodes[1].equals(eStr)) {
            nVal = 1;
        } else if (UofConstants.textDirectionCodes[2].equals(eStr)) {
            nVal = 2;
        } else if (UofConstants.textDirectionCodes[3].equals(eStr)) {
            nVal = 3;
        }
        style.setShortsAtX(nParam, -362, nVal);
        eStr = eElt1.attributeValue("自动换行");
        nVal = "true".equals(eStr) ? 2 : -1;
        style.setShortsAtX(nParam, -429, nVal);
        eStr = eElt1.attributeValue("大小适应文字");
        if ("true".equals(eStr)) {
            nVal = 1;
        } else {
            nVal = 0;
        }
        style.setShortsAtX(nParam, -430, nVal);
        // 后一链接 chains text boxes in both directions. Only a box already in shapesById can be
        // linked, so a box later in the tree is not found. The target's width and height are set
        // again to their current values before linking.
        eStr = eElt1.attributeValue("后一链接");
        if (eStr != null && !eStr.equalsIgnoreCase("")) {
            if (shapesById != null) {
                eObj = shapesById.get(eStr);
                if (eObj != null) {
                    eObj.setWidth(eObj.getWidth());
                    eObj.setHeight(eObj.getHeight());
                    frame.setNext(eObj);
                    eObj.setPrevious(frame);
                }
            }
        }
        nIndex2 = style.removeShorts(nParam, nIndex2, nVal5);
        frame.setCheckedState(nIndex2);
        // In mode 1 the context must be a WordXmlImporter. The frame is queued in its
        // pendingLayers list.
        if (mode == 1) {
            WordXmlImporter importer = (WordXmlImporter) context;
            if (importer.pendingLayers == null) {
                importer.pendingLayers = new ArrayList<EditableObject>();
            }
            importer.pendingLayers.add(frame);
        }
    }

    /**
     * For each o002 entry naming a registered shape, 超链索引 is resolved in one of two ways. In mode
     * 0, a key found in attributeMap, or an objHlk_ key found in clonedElements, builds a FileLink
     * from that element. A key prefixed with objHlk_ is read from clonedElements. Otherwise a key
     * in nameIndex only stores a link index.
     */
    private void applyHyperlinks(Element eLink) {
        List children = eLink.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            if ("o002".equals(locId)) {
                String eStr = child.attributeValue("对象id");
                EditableObject pObj = shapesById.get(eStr);
                if (pObj != null) {
                    eStr = child.attributeValue("超链索引");
                    // choice: the link tables are the ones registerStyle fills (attributeMap by name, clonedElements by attrList[6], nameIndex)
                    if (mode == 0
                            && ((context.attributeMap != null && context.attributeMap.get(eStr) != null) || (eStr.startsWith("objHlk_") && context.clonedElements != null && context.clonedElements.get(eStr) != null))) {
                        Element eElt1 = null;
                        if (eStr.startsWith("objHlk_")) {
                            eElt1 = context.clonedElements.get(eStr);
                        } else {
                            eElt1 = (Element) context.attributeMap.get(eStr);
                        }
                        FileLink link = context.buildLinkTarget(eElt1, document, sheetProvider);
                        if (link != null) {
                            pObj.setHyperlink(link);
                        }
                    } else if (context.nameIndex != null && context.nameIndex.get(eStr) != null) {
                        pObj.setLinkIndex(context.nameIndex.get(eStr).intValue());
                    }
                }
            }
        }
    }

    private void applySignatureProps(Element e) {
        List children = e.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            if ("o005".equals(locId)) {
                String k = child.attributeValue("对象id");
                if (shapesById.get(k) != null) {
                    child.attributeValue("电子签章特有属性");
                }
            }
        }
    }

    /**
     * For each o006 entry naming a registered shape, 是否手写批注 goes through parseBoolOr with default
     * false, and 手写批注是否隐藏 through parseInt with default 0. Empty or missing values are skipped.
     */
    private void applyHandwriting(Element e) {
        List children = e.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element eElt0 = (Element) children.get(i);
            String locId = eElt0.attributeValue("locID");
            if ("o006".equals(locId)) {
                String k = eElt0.attributeValue("对象id");
                EditableObject obj = shapesById.get(k);
                String sVal = eElt0.attributeValue("是否手写批注");
                if (obj != null) {
                    if (sVal != null && sVal.length() > 0) {
                        obj.setInkAnnotation(
                                ColorUtil.parseBoolOr(sVal, false));
                    }
                    sVal = eElt0.attributeValue("手写批注是否隐藏");
                    if (sVal != null && sVal.length() > 0) {
                        obj.setInkHidden(ColorUtil.parseInt(sVal, 0));
                    }
                }
            }
        }
    }

    /**
     * 解析填充元素（颜色、图片、图案或渐变），返回新的填充属性索引；
     * 元素不合规时返回 -1，未识别的填充类型返回原索引 nVal。
     */
    protected int resolveCellMetric(Element eElt, Element eTile, AttributeTable style, int nIndex, int nVal) {
        Element child;
        // The fill element must have exactly one child. The g0038 tile text, parsed with default
        // 0, becomes nParam for every fill kind below.
        List children = eElt.elements();
        if (children == null) {
            return -1;
        }
        if (children.size() != 1) {
            return -1;
        }
        child = (Element) children.get(0);
        if (child == null) {
            return -1;
        }
        int nParam;
        if (eTile != null) {
            nParam = NumberParser2.parseInt(eTile.getText(), 0);
        } else {
            nParam = 0;
        }
        String locId = child.attributeValue("locID");
        if ("g0034".equals(locId)) {
            String sVal = child.getText();
            com.android.a.a.g color;
            boolean lastnum;
            // auto passes through setFillAlpha and then setFillPattern with true. A colour that
            // fails to parse yields setFillFlag with false. A parsed colour builds a plain fill
            // through buildFillWithMode.
            if ("auto".equals(sVal)) {
                color = null;
                lastnum = true;
            } else {
                color = ColorUtil.parseColor(sVal);
                lastnum = false;
            }
            if (color == null && !lastnum) {
                return FillAttrKit.setFillFlag(style, nIndex, nVal, false);
            }
            if (lastnum) {
                return FillAttrKit.setFillPattern(style, nIndex, FillAttrKit.setFillAlpha(style, nIndex, nVal, nParam), true);
            }
            return FillAttrKit.buildFillWithMode(style, nIndex, -1, false, -1, color, nParam);
        }
        if ("g0035".equals(locId)) {
            // Position index 0 or -1 (a missing or unknown value) becomes 3. The image is loaded
            // through loadObject with mode false, which returns the file path as a String.
            int nPos = ColorUtil.indexOf(UofConstants.fillTileModes, child.attributeValue("位置"));
            int pos = nPos == 0 || nPos == -1 ? 3 : nPos;
            return FillAttrKit.buildTextureFillFlag(style, nIndex, -1,
                    (String) loadObject(child.attributeValue("图形引用"), false, null, false), pos, false, nParam);
        }
        if ("g0036".equals(locId)) {
            // The pattern index is converted with mapAngle, so an unknown type name gives -1. The
            // foreground stays null for auto, and an unparsable one becomes g.k. A missing
            // background becomes g.c.
            int nType = mapAngle(ColorUtil.indexOf(UofConstants.patternNames, child.attributeValue("类型")));
            String sVal = child.attributeValue("前景色");
            com.android.a.a.g color;
            if ("auto".equals(sVal)) {
                color = null;
            } else {
                com.android.a.a.g parsed = ColorUtil.parseColor(sVal);
                color = parsed == null ? com.android.a.a.g.k : parsed;
            }
            com.android.a.a.g bkColor = ColorUtil.parseColor(child.attributeValue("背景色"));
            return FillAttrKit.buildColorFill(style, nIndex, -1, nType, -1, color, -1,
                    bkColor == null ? com.android.a.a.g.c : bkColor, nParam);
        }
        if ("g0037".equals(locId)) {
            return buildGradientShape(child, style, nIndex, nVal, nParam);
        }
        return nVal;
    }

    protected EditableObject buildShape(Element eElt, boolean isInline, String aiTempId) {
        // Builds one shape from a g0000 element and returns null without g0005. A 其他对象 reference
        // yields a picture frame, or an OLE frame when OLE数据 is also present. Otherwise a g0006
        // type code is required. Child elements then add held-back text, connector points,
        // adjustment handles, flips and position.
        Element eShape = XmlElementUtil.findChildByLocId(eElt, "g0005");
        int[] handles = null;
        if (eShape == null) {
            return null;
        }
        String ref = eElt.attributeValue("其他对象");
        String data = eElt.attributeValue("OLE数据");
        EditableObject pObj;
        if (ref != null) {
            pObj = (EditableObject) (data != null ? loadObject(ref, true, data, true) : loadObject(ref, true, null, false));
        } else {
            pObj = null;
        }
        if (pObj == null) {
            Element e = XmlElementUtil.findChildByLocId(eShape, "g0006");
            if (e != null) {
                // Unparsable type text defaults to 11, which maps to 1. For types 33 and 37 the
                // number of g0003 children is added, so 33 with two of them becomes 35.
                mapShapeType(NumberParser2.parseInt(e.getText(), 11));
                int type = shapeType;
                if (type == 33 || type == 37) {
                    List children = eElt.elements();
                    int size = children.size();
                    byte count = 0;
                    for (int i = 0; i < size; i++) {
                        if ("g0003".equals(((Element) children.get(i)).attributeValue("locID"))) {
                            count++;
                        }
                    }
                    shapeType += count;
                }
                // Inline shapes are created with kind 10, which processShapeElement uses to anchor
                // them in a cell. Others use kind 1.
                if (isInline) {
                    pObj = new ShapeObject(document, 10, shapeType, null, null); // choice: the first-commit ShapeFrame (emo.graphics.shape) is the shape object, built as DrawingReader builds one
                } else {
                    pObj = new ShapeObject(document, 1, shapeType, null, null);
                }
                pObj.setInitialized(true);
            }
        }
        if (pObj == null) {
            return null;
        }
        pObj.setFixed(true);
        pObj.setLocked(true);
        applyShapeBlocks(eShape, pObj);
        List children = eElt.elements();
        emo.elbow.ShapeObject shape = pObj.getShape();
        int size = children.size();
        int index = 0;
        ArrayList<Float> pFloat = null;
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            // A g0002 element is stored under the shape's id and detached from the tree, so
            // applyChildren can apply it later and later walks of the tree do not see it. In mode
            // 0 the id is also queued for applySheetsAndShapes.
            if ("g0002".equals(locId)) {
                if (pendingElements == null) {
                    pendingElements = new HashMap<String,Element>();
                }
                pendingElements.put(aiTempId, child);
                child.detach();
                if (mode != 0) continue;
                if (pendingGroupIds == null) {
                    pendingGroupIds = new ArrayList<String>();
                }
                pendingGroupIds.add(aiTempId);
                continue;
            }
            if ("g0003".equals(locId)) {
                // On connectors each g0003 adds an x,y pair, with -1 when missing, to one list
                // stored under the shape id. Putting the same list again each time only keeps the
                // entry.
                if (shape instanceof ElbowConnector) {
                    if (pFloat == null) {
                        pFloat = new ArrayList<Float>();
                    }
                    float fX = NumberParser2.parseFloat(child.attributeValue("x坐标"), -1.0f);
                    float fY = NumberParser2.parseFloat(child.attributeValue("y坐标"), -1.0f);
                    pFloat.add(Float.valueOf(fX));
                    pFloat.add(Float.valueOf(fY));
                    if (pointListsById == null) {
                        pointListsById = new HashMap<String,ArrayList<Float>>();
                    }
                    pointListsById.put(aiTempId, pFloat);
                    continue;
                }
                // Other shapes keep up to five handles in ten slots: x goes to slot 2i, and y to
                // slot 2i+1 only when y parses. A sixth g0003 is ignored. Slots never written stay
                // 0.
                if (index >= 5) continue;
                if (handles == null) {
                    handles = new int[10];
                }
                int arg1 = index * 2;
                handles[arg1] = NumberParser2.parseInt(child.attributeValue("x坐标"), 0);
                if (NumberParser2.parseInt(child.attributeValue("y坐标"), Integer.MAX_VALUE) != Integer.MAX_VALUE) {
                    handles[++arg1] = NumberParser2.parseInt(child.attributeValue("y坐标"), 0);
                }
                ++index;
                continue;
            }
            if ("g0040".equals(locId)) {
                String dir = child.attributeValue("方向");
                if ("xy".equals(dir)) {
                    pObj.setFlipX(true);
                    pObj.setFlipY(true);
                    continue;
                }
                if ("x".equals(dir)) {
                    pObj.setFlipX(true);
                    continue;
                }
                if (!"y".equals(dir)) continue;
                pObj.setFlipY(true);
                continue;
            }
            // g0041 sets bounds from its x,y in points, converted to pixels, plus the current
            // width and height, all scaled by zoom. Path seeding and connector points follow with
            // isGroup true, so the points are applied directly.
            if (!"g0041".equals(locId)) continue;
            float fX0 = NumberParser2.parseFloat(child.attributeValue("x坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
            float fY0 = NumberParser2.parseFloat(child.attributeValue("y坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
            float width = pObj.getWidth();
            float height = pObj.getHeight();
            float fX1 = fX0 + width;
            float fY1 = fY0 + height;
            pObj.setBounds((float) ColorUtil.scaleValue(fX0, context.zoomFactor), (float) ColorUtil.scaleValue(fY0, context.zoomFactor), (float) ColorUtil.scaleValue(fX1, context.zoomFactor), (float) ColorUtil.scaleValue(fY1, context.zoomFactor), true);
            applyCurrentBounds(pObj);
            applyLinePoints(pObj, aiTempId, true);
        }
        // Every slot is passed to setAdjustValue except ones holding Integer.MAX_VALUE.
        if (handles != null) {
            for (int i = 0; i < 10; ++i) {
                if (handles[i] == Integer.MAX_VALUE) continue;
                shape.setAdjustValue(i, handles[i]);
            }
        }
        return pObj;
    }

    /**
     * 取得 u0036 对象的数据文件路径；mode 为 true 时返回据此创建的图形对象（bool 为 true 时为 OLE 对象）。
     */
    protected Object loadObject(String ref, boolean mode, String data, boolean bool) {
        // sourceElements must already be filled by loadGraphicIndex, or every reference gives
        // null. The path for each reference is kept in imagePaths, so later calls skip the file
        // work. The mode parameter here hides the field of the same name.
        HashMap<String,Element> sources = sourceElements;
        if (sources == null) {
            return null;
        }
        Element element = sources.get(ref);
        if (element == null) {
            return null;
        }
        String path = null;
        if (imagePaths != null) {
            path = imagePaths.get(ref);
        }
        // Path resolution order: first the u0038 link text next to the source document, taken from
        // context.documentName up to its last separator. Next the link as given. Last, the u0037
        // data decoded to a temporary file, typed by 公共类型 or else 私有类型.
        if (path == null) {
            String publicType = element.attributeValue("公共类型");
            String privateType = element.attributeValue("私有类型");
            Element eLink = XmlElementUtil.findChildByLocId(element, "u0038");
            if (eLink != null) {
                path = eLink.getText();
                if (path != null) {
                    int lastIndexOf = context.documentName.lastIndexOf(File.separator);
                    String sibling = context.documentName.substring(0, lastIndexOf + 1) + path; // choice: filePath is the importer's documentName, the source path SlideshowParser opens with DocumentRegistry.openTableSheet(path)
                    if (new File(sibling).exists()) {
                        path = sibling;
                    } else if (!new File(path).exists()) {
                        path = saveEmbeddedFile(XmlElementUtil.findChildByLocId(element, "u0037"),
                                publicType == null ? privateType : publicType);
                    }
                } else {
                    path = saveEmbeddedFile(XmlElementUtil.findChildByLocId(element, "u0037"),
                            publicType == null ? privateType : publicType);
                }
            } else {
                path = saveEmbeddedFile(XmlElementUtil.findChildByLocId(element, "u0037"),
                        publicType == null ? privateType : publicType);
            }
            if (imagePaths == null) {
                imagePaths = new HashMap<String,String>();
            }
            imagePaths.put(ref, path);
        }
        // mode false returns the path String. mode true with bool builds an OLE frame, kind 17 and
        // type 75, whose data comes from the OLE数据 source decoded with type "eof" and whose
        // preview is the path. Without bool a PictureObject frame is built.
        if (mode) {
            if (bool) {
                Element eData = sourceElements.get(data);
                if (eData == null) {
                    return null;
                }
                String dataPath = saveEmbeddedFile(XmlElementUtil.findChildByLocId(eData, "u0037"), "eof");
                if (embeddedFilePaths == null) {
                    embeddedFilePaths = new HashMap<String,String>();
                }
                embeddedFilePaths.put(data, dataPath);
                HashMap<String,String> paths = embeddedFilePaths;
                if (paths != null) {
                    String saved = paths.get(data);
                    if (saved != null) {
                        dataPath = saved;
                    }
                }
                ShapeObject frame = new ShapeObject(document, 17, 75, null, null);
                EmbeddedPicture ole = new EmbeddedPicture();
                ole.setDataPath(dataPath);
                ole.setImagePath(path); // choice: path is the preview image here; EmbeddedPicture.setFilePath sets the data file
                ole.setDoorsRecord(document); // choice: the picture's owning record is PictureObject.setDoorsRecord, as ShapeParser:260 sets it on an EmbeddedPicture
                ole.setSource(context.getSourceInfo().getSource());
                frame.setContent(ole);
                frame.setInitialized(true);
                return frame;
            }
            PictureObject pic = new PictureObject();
            pic.setFilePath(path);
            pic.setDoorsRecord(document);
            ShapeObject frame = new ShapeObject(document, pic, 75, null, null);
            frame.setInitialized(true);
            frame.setObjectKind(0);
            return frame;
        }
        return path;
    }

    /**
     * Applies held-back g0002 text for the shapes queued in sheet mode, after loadShapeTree. When
     * a shape's record has an index other than -1, the importer's document, attribute manager,
     * offset and length are switched to that record before applyChildren runs. Otherwise the
     * current context is used.
     */
    protected void applySheetsAndShapes() {
        ArrayList<String> ids = pendingGroupIds;
        if (ids != null && ids.size() != 0 && shapesById.size() != 0) {
            HashMap<String,Element> pending = pendingElements;
            if (pending != null && pending.size() != 0) {
                int size = pendingGroupIds.size();
                for (int i = 0; i < size; i++) {
                    String id = pendingGroupIds.get(i);
                    EditableObject obj = (EditableObject) getFromMap(shapesById, id);
                    if (obj != null) {
                        DoorsRecord record = obj.getDocument();
                        if (-1 != record.getIndex()) {
                            context.currentDocument = record;
                            context.document2 = (WPDocument) ContentTypeUtil.getManager().getTextEditor(record, 12).getDocument();
                            context.attrManager = (AttributeStyleManager) context.document2.getAttributeStyleManager();
                            context.offset = 0L;
                            context.docLength = record.getLength();
                        }
                        applyChildren(obj, id);
                    }
                }
            }
        }
    }

    protected void applyChildren(EditableObject pFrame, String aiTempId) {
        // A group applies its members' held-back text, recursively, before its own. Members
        // missing from shapesById are skipped. A shape with no stored g0002 element is left as it
        // is.
        int nType = pFrame.getType();
        if (nType == 21 || nType == 22) {
            if (groupMemberIds != null) {
                ArrayList<String> list = groupMemberIds.get(aiTempId);
                int size = list.size();
                for (int j = 0; j < size; j++) {
                    String childId = list.get(j);
                    EditableObject child = shapesById.get(childId);
                    if (child != null) {
                        applyChildren(child, childId);
                    }
                }
            }
        }
        if (pendingElements == null) {
            return;
        }
        Element element1 = pendingElements.get(aiTempId);
        if (element1 == null) {
            return;
        }
        applyShapeExtras(element1, pFrame);
    }

    protected void setSheetProvider(Workbook wb) {
        sheetProvider = wb;
    }

    /**
     * Runs once per instance until releaseCaches clears shapesById. Only direct g0000 children are
     * processed. An exception is logged and ends the walk, and shapes built before it stay
     * registered.
     */
    protected void loadShapeTree(Element root) {
        if (root == null) {
            return;
        }
        if (shapesById != null) {
            return;
        }
        shapesById = new HashMap<String,EditableObject>();
        try {
            List children = root.elements();
            if (children != null) {
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    if ("g0000".equals(child.attributeValue("locID"))) {
                        processShapeElement(child);
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Same bookkeeping as putGraphRef, but the 图形引用 is read from e itself. type is the sheet index
     * that processShapeElement passes to the workbook.
     */
    protected void putGraphRefWithType(Element e, int type) {
        String ref = e.attributeValue("图形引用");
        if (ref != null) {
            if (graphElements == null) {
                graphElements = new HashMap<String,Element>();
            }
            graphElements.put(ref, e);
            if (graphTypeById == null) {
                graphTypeById = new HashMap<String,Integer>();
            }
            graphTypeById.put(ref, ConstantPool.internInteger(type));
        }
    }

    /**
     * The two ints are later given to applyExtCell as its position arguments for the shape with
     * this reference.
     */
    protected void putImageDims(Element e, int w, int h) {
        String ref = e.attributeValue("图形引用");
        if (ref != null) {
            if (graphDimsById == null) {
                graphDimsById = new HashMap<String,int[]>();
            }
            graphDimsById.put(ref, new int[]{w, h});
        }
    }

    /**
     * The three ints become the cell row, column and anchor span of an inline shape in
     * processShapeElement.
     */
    protected void putTripleRef(Element e, int a, int b, int c) {
        String ref = e.attributeValue("图形引用");
        if (ref != null) {
            if (graphTriplesById == null) {
                graphTriplesById = new HashMap<String,int[]>();
            }
            graphTriplesById.put(ref, new int[]{a, b, c});
        }
    }

    protected void applyPositionAndSize(Element positionEl, EditableObject aiframe) {
        // Position and size are converted from points to pixels, but not scaled by zoom, unlike
        // the setBounds paths. Path seeding uses these unscaled pixels. Connector points use
        // isGroup false, so in mode 0 they are stored in floatInfo and not applied. A missing or
        // unknown 随动方式 gives follow mode 0.
        if (positionEl != null) {
            try {
                float x = NumberParser2.parseFloat(positionEl.attributeValue("x坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float y = NumberParser2.parseFloat(positionEl.attributeValue("y坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float width = NumberParser2.parseFloat(positionEl.attributeValue("宽度"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float height = NumberParser2.parseFloat(positionEl.attributeValue("高度"), 0.0f) * MeasureUtil.pixelsPerPoint;
                aiframe.setStartXOffset(0);
                aiframe.setStartYOffset(0);
                aiframe.setX(x);
                aiframe.setY(y);
                aiframe.setSize(width, height);
                int moveMode = ColorUtil.indexOf(UofConstants.objectLockModes, positionEl.attributeValue("随动方式"));
                aiframe.setFollowMode(moveMode == -1 ? 0 : moveMode); // choice: the 随动方式 attribute is the follow mode (ShapeExporter:325 writes it from getFollowMode, SheetShapeWriter:297 reads it into setFollowMode)
                applyPathBounds(aiframe, x, y, x + width, y + height);
                applyLinePoints(aiframe, positionEl.attributeValue("图形引用"), false);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }

    protected void applySlideShape(Element shapesElement, ShapeGroup2 group) {
        try {
            // Places a registered shape on a slide group. Bounds are converted from points and
            // scaled. The placeholder code, worked out from 占位符, the group's zoom and the
            // thumbnail, then chooses the object kind and content. Each handled shape is recorded
            // in layerIdByShapeId by layer index.
            String ref = shapesElement.attributeValue("图形引用");
            EditableObject frame = shapesById.get(ref);
            if (frame != null) {
                float x = NumberParser2.parseFloat(shapesElement.attributeValue("x坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float y = NumberParser2.parseFloat(shapesElement.attributeValue("y坐标"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float width = NumberParser2.parseFloat(shapesElement.attributeValue("宽度"), 0.0f) * MeasureUtil.pixelsPerPoint;
                float height = NumberParser2.parseFloat(shapesElement.attributeValue("高度"), 0.0f) * MeasureUtil.pixelsPerPoint;
                frame.setBounds((float) ColorUtil.scaleValue(x, context.zoomFactor), (float) ColorUtil.scaleValue(y, context.zoomFactor),
                        (float) ColorUtil.scaleValue(x + width, context.zoomFactor),
                        (float) ColorUtil.scaleValue(y + height, context.zoomFactor), true);
                applyCurrentBounds(frame);
                applyLinePoints(frame, ref, false);
                String thumbnail = shapesElement.attributeValue("缩略图");
                int placeholder = ColorUtil.resolvePlaceholder(shapesElement.attributeValue("占位符"), group.getZoom(), thumbnail); // choice: the page kind, as the first-commit twin ShapeXmlWriter passes group.getZoom() to the same placeholder call
                frame.setPlaceholderType(placeholder);
                int nType = frame.getType();
                // Plain shapes are appended to the group. Groups go through applyGroupMembers, and
                // they return early without any layer entry when no group list exists.
                if (nType != 22 && nType != 21) {
                    group.addChildToEnd(frame);
                } else {
                    if (groupMemberIds == null) {
                        return;
                    }
                    applyGroupMembers(frame, ref, false, group);
                }
                SlideObject object;
                // Codes 12 to 18 give kind 7 and are not editable, and 11 gets a SlideObject with
                // kind 11. 20, 21, 22 and 24 set kinds 14, 13, 0 and 6, and 24 also clears the
                // content. Other codes outside 1 to 10 leave the frame unchanged.
                if (placeholder < 1 || placeholder > 10) {
                    if (placeholder == 15 || placeholder == 16 || placeholder == 13 || placeholder == 14 || placeholder == 17
                            || placeholder == 18 || placeholder == 12) {
                        frame.setObjectKind(7);
                        frame.setEditable(false);
                    } else if (placeholder != 11) {
                        if (placeholder == 20) {
                            frame.setObjectKind(14);
                        } else if (placeholder == 21) {
                            frame.setObjectKind(13);
                        } else if (placeholder == 22) {
                            frame.setObjectKind(0);
                        } else if (placeholder == 24) {
                            frame.setObjectKind(6);
                            frame.setContent((SolidObjectEditor) null);
                        }
                    } else {
                        frame.setEditable(false);
                        object = new SlideObject();
                        frame.setObjectKind(11);
                        object.setSheet(document);
                        frame.setContent(object);
                    }
                } else {
                    // 复制一份当前样式数据，使占位符持有独立的属性
                    AttributeTable style = frame.getAttributes();
                    // For codes 1 to 10 the six attribute arrays are cloned and registered again
                    // through setShortsAt, so the frame gets its own indices. The rotation is read
                    // first and set again afterwards. Code 4 gets a SlideObject with kind 11, and
                    // the others kind 7.
                    short[] fill = style.getShorts(frame.getTypeCodeB(), frame.getLevelValue()).clone();
                    short[] line = style.getShorts(frame.getTypeCodeC(), frame.getLineAttrIndex()).clone();
                    short[] text = style.getShorts(frame.getTypeCodeB(), frame.getAuxType()).clone();
                    short[] shadow = style.getShorts(frame.getTypeCodeE(), frame.getBottomIndex()).clone();
                    short[] shapeStyle = style.getShorts(frame.getTypeCodeD(), frame.getTopIndex()).clone();
                    short[] textStyle = style.getShorts(frame.getTypeCodeF(), frame.getCheckedState()).clone();
                    float rotation = frame.getRotation();
                    frame.setLocked(true); // choice: the first-commit twin ShapeXmlWriter:92 locks the shape at this point of the same copy of placeholder style data
                    frame.setFillAttr(style.setShortsAt(fill, frame.getTypeCodeB()));
                    frame.setLineIndex(style.setShortsAt(line, frame.getTypeCodeC()));
                    frame.setLineFillIndex(style.setShortsAt(text, frame.getTypeCodeB()));
                    frame.setShadowIndex(style.setShortsAt(shadow, frame.getTypeCodeE()));
                    frame.setEffectAttr(style.setShortsAt(shapeStyle, frame.getTypeCodeD()));
                    frame.setCheckedState(style.setShortsAt(textStyle, frame.getTypeCodeF()));
                    frame.setAngle(rotation);
                    if (placeholder != 4) {
                        frame.setObjectKind(7);
                    } else {
                        object = new SlideObject();
                        frame.setObjectKind(11);
                        object.setSheet(document);
                        frame.setContent(object);
                    }
                }
                if (layerIdByShapeId == null) {
                    layerIdByShapeId = new HashMap<Integer,String>();
                }
                layerIdByShapeId.put(frame.getLayerIndex(), ref);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Empties and nulls the shared maps so that loadShapeTree and loadGraphicIndex can run again.
     * layerOrder, layerShapes, embeddedFilePaths and graphTriplesById keep their contents.
     */
    protected void releaseCaches() {
        if (shapesById != null) {
            shapesById.clear();
            shapesById = null;
        }
        if (groupMemberIds != null) {
            groupMemberIds.clear();
            groupMemberIds = null;
        }
        if (deferredGroupElements != null) {
            deferredGroupElements.clear();
            deferredGroupElements = null;
        }
        if (pendingGroupIds != null) {
            pendingGroupIds.clear();
            pendingGroupIds = null;
        }
        if (layerIdByShapeId != null) {
            layerIdByShapeId.clear();
            layerIdByShapeId = null;
        }
        if (pendingElements != null) {
            pendingElements.clear();
            pendingElements = null;
        }
        if (pointListsById != null) {
            pointListsById.clear();
            pointListsById = null;
        }
        if (sourceElements != null) {
            sourceElements.clear();
            sourceElements = null;
        }
        if (imagePaths != null) {
            imagePaths.clear();
            imagePaths = null;
        }
        if (graphElements != null) {
            graphElements.clear();
            graphElements = null;
        }
        if (graphTypeById != null) {
            graphTypeById.clear();
            graphTypeById = null;
        }
        if (graphDimsById != null) {
            graphDimsById.clear();
            graphDimsById = null;
        }
        if (elementsByRef != null) {
            elementsByRef.clear();
            elementsByRef = null;
        }
    }

    protected void loadGraphicIndex(Element contentRoot) {
        // Indexes u0036 elements by 标识符 and detaches each one from the tree. It runs once until
        // releaseCaches, and a repeated id keeps the last element.
        if (contentRoot == null) {
            return;
        }
        if (sourceElements != null) {
            return;
        }
        List children = contentRoot.elements();
        if (children != null) {
            sourceElements = new HashMap<String,Element>();
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Element child = (Element) children.get(i);
                String locId = child.attributeValue("locID");
                if ("u0036".equals(locId)) {
                    String ref = child.attributeValue("标识符");
                    sourceElements.put(ref, child);
                    child.detach();
                }
            }
        }
    }

    /**
     * 处理文字文档中的锚点图形（t0120），设置其位置、绕排等属性。
     */
    protected EditableObject buildTextShape(Element elementA) {
        try {
            // Requires a t0120 child, whose 图形引用 names the shape. In mode 0 the element is first
            // registered with the parent sheet index of the current document, and a parked shape
            // with that id is built now.
            Element eAnchor = XmlElementUtil.findChildByLocId(elementA, "t0120");
            if (eAnchor == null) {
                return null;
            }
            String ref = eAnchor.attributeValue("图形引用");
            if (mode == 0) {
                putGraphRef(elementA, context.currentDocument.getParent().getIndex());
                Element eShape = findElementByRef(ref);
                if (eShape != null) {
                    processShapeElement(eShape);
                }
            }
            HashMap<String,EditableObject> shapes = shapesById;
            EditableObject frame;
            // With no shape map yet, the current element is loaded once in mode 1 with the current
            // document, and the frame is looked up. The map is then cleared and set to null so a
            // later loadShapeTree still runs, and mode and document are restored.
            if (shapes == null) {
                if (context.currentElement != null) {
                    // 临时按文字文档模式载入图形
                    int savedMode = mode;
                    DoorsRecord savedDocument = document;
                    mode = 1;
                    document = context.currentDocument;
                    loadShapeTree(context.currentElement);
                    if (shapesById != null) {
                        frame = shapesById.get(ref);
                        shapesById.clear();
                    } else {
                        frame = null;
                    }
                    shapesById = null;
                    mode = savedMode;
                    document = savedDocument;
                } else {
                    frame = null;
                }
            } else {
                frame = shapes.get(ref);
            }
            if (frame == null) {
                return null;
            }
            // Layout 6 from the 类型 attribute can still be replaced by a later t0115 element.
            if (UofConstants.objectLayouts[1].equals(elementA.attributeValue("类型"))) {
                frame.setLayoutType((byte) 6);
            }
            Element ePos = XmlElementUtil.findChildByLocId(elementA, "t0111");
            float width = 0.0f;
            float height = 0.0f;
            float top = 0.0f;
            float left = 0.0f;
            List children;
            if (ePos != null && (children = ePos.elements()) != null) {
                int size = children.size();
                for (int i = 0; i < size; i++) {
                    Element child = (Element) children.get(i);
                    String locId = child.attributeValue("locID");
                    if ("t0112".equals(locId)) {
                        width = NumberParser2.parseFloat(child.getText(), 0.0f) * MeasureUtil.pixelsPerPoint;
                    } else if ("t0113".equals(locId)) {
                        height = NumberParser2.parseFloat(child.getText(), 0.0f) * MeasureUtil.pixelsPerPoint;
                    } else if ("t0114".equals(locId)) {
                        Element eHor = XmlElementUtil.findChildByLocId(child, "t0176");
                        if (eHor != null) {
                            String relative = eHor.attributeValue("相对于");
                            // Horizontal relative positions 0, 1 and 3 are kept, and anything else
                            // gives 2. A t0177 offset sets align type -1 and the left offset. The
                            // vertical side works the same way, with movedByText false only for
                            // positions 0 and 1.
                            if (UofConstants.horizontalRelativeTo[0].equals(relative)) {
                                frame.setHorAlignTo((byte) 0);
                            } else if (UofConstants.horizontalRelativeTo[1].equals(relative)) {
                                frame.setHorAlignTo((byte) 1);
                            } else if (UofConstants.horizontalRelativeTo[3].equals(relative)) {
                                frame.setHorAlignTo((byte) 3);
                            } else {
                                frame.setHorAlignTo((byte) 2);
                            }
                            List horChildren = eHor.elements();
                            if (horChildren != null) {
                                int horSize = horChildren.size();
                                for (int j = 0; j < horSize; j++) {
                                    Element eItem = (Element) horChildren.get(j);
                                    String itemId = eItem.attributeValue("locID");
                                    if ("t0178".equals(itemId)) {
                                        int alignType = ColorUtil.indexOf(UofConstants.horizontalPositions, eItem.attributeValue("参考点"));
                                        if (alignType != -1) {
                                            frame.setHorAlignType((byte) alignType);
                                        }
                                    } else if ("t0177".equals(itemId)) {
                                        frame.setHorAlignType((byte) -1);
                                        left = NumberParser2.parseFloat(eItem.attributeValue("值"), 0.0f) * MeasureUtil.pixelsPerPoint;
                                    }
                                }
                            }
                        }
                        Element eVer = XmlElementUtil.findChildByLocId(child, "t0179");
                        if (eVer != null) {
                            String relative = eVer.attributeValue("相对于");
                            if (UofConstants.verticalRelativeTo[0].equals(relative)) {
                                frame.setVerAlignTo((byte) 0);
                                frame.setMovedByText(false);
                            } else if (UofConstants.verticalRelativeTo[1].equals(relative)) {
                                frame.setVerAlignTo((byte) 1);
                                frame.setMovedByText(false);
                            } else if (UofConstants.verticalRelativeTo[3].equals(relative)) {
                                frame.setVerAlignTo((byte) 3);
                                frame.setMovedByText(true);
                            } else {
                                frame.setVerAlignTo((byte) 2);
                                frame.setMovedByText(true);
                            }
                            List verChildren = eVer.elements();
                            if (verChildren != null) {
                                int verSize = verChildren.size();
                                for (int j = 0; j < verSize; j++) {
                                    Element eItem = (Element) verChildren.get(j);
                                    String itemId = eItem.attributeValue("locID");
                                    if ("t0181".equals(itemId)) {
                                        int alignType = ColorUtil.indexOf(UofConstants.verticalPositions, eItem.attributeValue("参考点"));
                                        if (alignType != -1) {
                                            frame.setVerAlignType((byte) alignType);
                                        }
                                    } else if ("t0180".equals(itemId)) {
                                        frame.setVerAlignType((byte) -1);
                                        top = NumberParser2.parseFloat(eItem.attributeValue("值"), 0.0f) * MeasureUtil.pixelsPerPoint;
                                    }
                                }
                            }
                        }
                    } else if ("t0115".equals(locId)) {
                        int layoutType = ColorUtil.indexOf(UofConstants.textWrapTypes, child.attributeValue("绕排方式"));
                        if (layoutType != -1) {
                            frame.setLayoutType((byte) layoutType);
                        }
                        int wrapType = ColorUtil.indexOf(UofConstants.floatingSideModes, child.attributeValue("环绕文字"));
                        if (wrapType != -1) {
                            frame.setWrapTextType((byte) wrapType);
                        }
                    } else if ("t0116".equals(locId)) {
                        // Distances default to 0 above and below and 9 at the sides. Anchor lock
                        // needs exactly "true", and overlap is turned off only by exactly "false".
                        frame.setLevelUp(NumberParser2.parseFloat(child.attributeValue("上"), 0.0f));
                        frame.setLevelLeft(NumberParser2.parseFloat(child.attributeValue("左"), 9.0f));
                        frame.setLevelRight(NumberParser2.parseFloat(child.attributeValue("右"), 9.0f));
                        frame.setLevelDown(NumberParser2.parseFloat(child.attributeValue("下"), 0.0f));
                    } else if ("t0117".equals(locId)) {
                        if ("true".equals(child.attributeValue("值"))) {
                            frame.setAnchorLock(true);
                        } else {
                            frame.setAnchorLock(false);
                        }
                    } else if ("t0119".equals(locId)) {
                        if ("false".equals(child.attributeValue("值"))) {
                            frame.setAllowOverlap(false);
                        } else {
                            frame.setAllowOverlap(true);
                        }
                    } else if ("g2010".equals(locId)) {
                        frame.setTableLayout(ColorUtil.isTrue(child.getText()));
                    }
                }
            }
            // Bounds are the offsets plus size in pixels, scaled by zoom. Before any shape has
            // carried a 层次 attribute, the frame's id is also added as a layer.
            frame.setBounds((float) ColorUtil.scaleValue(left, context.zoomFactor), (float) ColorUtil.scaleValue(top, context.zoomFactor),
                    (float) ColorUtil.scaleValue(left + width, context.zoomFactor),
                    (float) ColorUtil.scaleValue(top + height, context.zoomFactor), true);
            applyCurrentBounds(frame);
            applyLinePoints(frame, ref, false);
            if (firstLayerPending) {
                ((WPShapeMediator) context.document2.getHandler(2)).addLayer(frame.getId());
            }
            return frame;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return null;
        }
    }

    /**
     * For each g0000 with a g0005/g0047 element, links the connector to its end shapes. This must
     * run after loadShapeTree, because every lookup goes to shapesById.
     */
    public void applyGroupBlock(Element eSrc) {
        if (eSrc == null) {
            return;
        }
        List children = eSrc.elements();
        int size = children.size();
        for (int i = 0; i < size; i++) {
            Element child = (Element) children.get(i);
            String locId = child.attributeValue("locID");
            if ("g0000".equals(locId)) {
                Element eElt0 = XmlElementUtil.findChildByLocId(child, "g0005");
                if (eElt0 != null) {
                    Element eElt1 = XmlElementUtil.findChildByLocId(eElt0, "g0047");
                    if (eElt1 != null) {
                        applyConnectorLinks(eElt1);
                    }
                }
            }
        }
    }

}
