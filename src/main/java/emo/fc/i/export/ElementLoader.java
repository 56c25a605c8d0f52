/*
 * Builds editable shapes from graphic XML elements and applies the parsed fill, line, arrow,
 * shadow, 3D, picture, text-box and text-art settings to them. loadFromDocument indexes graphic
 * elements by identifier. For each element, buildShapeFromElement resets the shared
 * ShapeAttributes in props, parses the element and creates the right object in current: a group,
 * chart, predefined shape, text art, picture, embedded object or media. registerShape then stores
 * the object in shapesByName under props.id and applies the common settings. Connector ends and
 * chained text boxes are only recorded during building, so finishLinks and linkPendingShapes must
 * run after every shape exists. release drops all state.
 */
package emo.fc.i.export;

import emo.chart.attr.ChartObject;
import emo.commonkit.ChartAttributes;
import emo.commonkit.DefaultColors;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.format.NumberParser;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.d.formula.FormulaConstants;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.export.UofConstants;
import emo.fc.html.StyleParser;
import emo.fc.export2.AbstractDocumentLoader;
import emo.fc.i.chartxml.ChartXmlReader;
import emo.fc.i.export2.WorkbookXmlLoader;
import app.shape.edit.ObjectEditor;
import emo.elbow.ElbowConnector;
import emo.graphics.shape.animation.AnimationObject;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.g.style.CharAttrs;
import emo.drawing.attr.LineAttrs;
import emo.shape.TextArtShape;
import emo.ole.embed.EmbeddedPicture;
import emo.resource.strings.media.MediaStrings;
import emo.style.PictureObject;
import emo.attr.ShapeStyleAttr;
import emo.style.label.LabelObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.dom4j.Element;

/**
 * Subclasses supply the afterLoad and afterBuild hooks and decide which elements to build. All
 * building state lives in instance fields, so one instance handles one document at a time and is
 * not reentrant.
 */
public abstract class ElementLoader {
   /**
    * Source of the document type, page settings, XML roots, font and link tables and the scale
    * factor. It is set only in the constructor and cleared by release, so a released loader cannot
    * be reused.
    */
   protected AbstractDocumentLoader host;
   /**
    * Document record handed to every picture, embedded object, media object and shape created
    * here.
    */
   protected DoorsRecord context;
   /**
    * Built shapes keyed by their element identifier (props.id). It is created lazily by
    * registerShape, and a repeated identifier replaces the earlier entry. Links, connectors,
    * text-box chains and the extension passes in finishLinks all resolve their references through
    * this map.
    */
   public HashMap<String, EditableObject> shapesByName;
   /**
    * The object produced by the most recent build step. The helpers pass their result back through
    * this field, and buildGroup reads it after each child build to collect the group members.
    */
   protected EditableObject current;
   /**
    * Parse state of the element being built. It is reused across elements by reset(), so any value
    * needed after building another element must be read before that build starts.
    */
   protected ShapeAttributes props;
   /**
    * Graphic elements keyed by identifier, filled by indexGraphicElements and used by buildGroup
    * to find group members.
    */
   protected HashMap<String, Element> elementsById;
   /**
    * Text boxes waiting for their successor, keyed by the next-link identifier that names the
    * following shape. linkPendingShapes resolves and removes entries.
    */
   protected HashMap<String, EditableObject> pendingShapes;
   /**
    * Filled only when host.docType is 34; it maps a shape's getId() to the identifier of the
    * element it came from.
    */
   protected HashMap<Integer, String> idToName;
   /**
    * Scratch output of mapShapeType, read by createTypedShape right after the call.
    */
   private int shapeType;
   /**
    * Object-data elements keyed by identifier, built on the first loadByKey call that finds an
    * object-data root.
    */
   private HashMap<String, Element> elementIndex;
   /**
    * Connector records keyed by connectorRef. Each value holds the start reference, end reference,
    * start point index and end point index, in that order, as read back by finishLinks.
    */
   private HashMap<String, String[]> connectorRefs;

   /**
    * Only the host is stored here; every map and the attribute holder are created lazily when
    * first needed.
    */
   protected ElementLoader(AbstractDocumentLoader host) {
      this.host = host;
   }

   /**
    * Solid fill used when fillKind is 1. An explicit color that is not automatic is written with
    * its opacity. An automatic color sets alpha and then the pattern flag. With neither, fill is
    * switched off, the same result resolveFill gives for unknown kinds. The returned value is the
    * new fill attribute index.
    */
   private int resolveColor(AttributeTable attributes, int index, int styleIndex) {
      boolean autoColor = this.props.autoColor;
      // An opacity of -1 means unset and is written as 0. The same rule is used in every fill
      // builder in this class.
      if (!autoColor && this.props.fillColor != null) {
         return FillAttrKit.buildFillWithMode(attributes, index, -1, false, -1, this.props.fillColor, this.props.opacity == -1 ? 0 : this.props.opacity);
      }

      // Reached when the color is automatic, or when it is not automatic but no fillColor was
      // parsed. Only the first case enters this branch.
      if (this.props.autoColor) {
         return FillAttrKit.setFillPattern(attributes, index, FillAttrKit.setFillAlpha(attributes, index, styleIndex, this.props.opacity != -1 ? this.props.opacity : 0), true);
      }

      return FillAttrKit.setFillFlag(attributes, index, styleIndex, false);
   }

   // 预定义图形编号转换为内部图形类型
   private void mapShapeType(int code) {
      // Any code not listed falls to type 1, the same as code 11. An unparseable category, which
      // createTypedShape parses with default 11, therefore gives the same result as an unknown
      // one. Several codes share a target: 21 and 62, 63 and 416, and the triples 64–66, 71–73 and
      // 74–76 and 77–79.
      switch (code) {
         case 11:
            this.shapeType = 1;
            break;
         case 12:
            this.shapeType = 7;
            break;
         case 13:
            this.shapeType = 8;
            break;
         case 14:
            this.shapeType = 4;
            break;
         case 15:
            this.shapeType = 2;
            break;
         case 16:
            this.shapeType = 10;
            break;
         case 17:
            this.shapeType = 5;
            break;
         case 18:
            this.shapeType = 6;
            break;
         case 19:
            this.shapeType = 3;
            break;
         case 21:
            this.shapeType = 13;
            break;
         case 22:
            this.shapeType = 66;
            break;
         case 23:
            this.shapeType = 68;
            break;
         case 24:
            this.shapeType = 67;
            break;
         case 25:
            this.shapeType = 69;
            break;
         case 26:
            this.shapeType = 70;
            break;
         case 27:
            this.shapeType = 76;
            break;
         case 28:
            this.shapeType = 182;
            break;
         case 29:
            this.shapeType = 91;
            break;
         case 31:
            this.shapeType = 109;
            break;
         case 32:
            this.shapeType = 176;
            break;
         case 33:
            this.shapeType = 110;
            break;
         case 34:
            this.shapeType = 111;
            break;
         case 35:
            this.shapeType = 112;
            break;
         case 36:
            this.shapeType = 113;
            break;
         case 37:
            this.shapeType = 114;
            break;
         case 38:
            this.shapeType = 115;
            break;
         case 39:
            this.shapeType = 116;
            break;
         case 41:
            this.shapeType = 71;
            break;
         case 42:
            this.shapeType = 72;
            break;
         case 43:
            this.shapeType = 187;
            break;
         case 44:
            this.shapeType = 12;
            break;
         case 45:
            this.shapeType = 58;
            break;
         case 46:
            this.shapeType = 59;
            break;
         case 47:
            this.shapeType = 92;
            break;
         case 48:
            this.shapeType = 60;
            break;
         case 49:
            this.shapeType = 54;
            break;
         case 51:
            this.shapeType = 61;
            break;
         case 52:
            this.shapeType = 62;
            break;
         case 53:
            this.shapeType = 63;
            break;
         case 54:
            this.shapeType = 106;
            break;
         case 55:
            this.shapeType = 178;
            break;
         case 56:
            this.shapeType = 47;
            break;
         case 57:
            this.shapeType = 48;
            break;
         case 58:
            this.shapeType = 49;
            break;
         case 59:
            this.shapeType = 179;
            break;
         case 61:
            this.shapeType = 20;
            break;
         case 62:
            this.shapeType = 13;
            break;
         case 63:
            this.shapeType = 188;
            break;
         case 64:
         case 65:
         case 66:
            // Type 0 is the only type for which applyPathData reads a path string, so these three
            // codes are the ones whose path data is honoured.
            this.shapeType = 0;
            break;
         case 71:
         case 72:
         case 73:
            this.shapeType = 32;
            break;
         case 74:
         case 75:
         case 76:
            this.shapeType = 33;
            break;
         case 77:
         case 78:
         case 79:
            this.shapeType = 37;
            break;
         case 110:
            this.shapeType = 9;
            break;
         case 111:
            this.shapeType = 11;
            break;
         case 112:
            this.shapeType = 56;
            break;
         case 113:
            this.shapeType = 22;
            break;
         case 114:
            this.shapeType = 16;
            break;
         case 115:
            this.shapeType = 84;
            break;
         case 116:
            this.shapeType = 65;
            break;
         case 117:
            this.shapeType = 96;
            break;
         case 118:
            this.shapeType = 23;
            break;
         case 119:
            this.shapeType = 57;
            break;
         case 120:
            this.shapeType = 95;
            break;
         case 121:
            this.shapeType = 74;
            break;
         case 122:
            this.shapeType = 73;
            break;
         case 123:
            this.shapeType = 183;
            break;
         case 124:
            this.shapeType = 184;
            break;
         case 125:
            this.shapeType = 19;
            break;
         case 126:
            this.shapeType = 185;
            break;
         case 127:
            this.shapeType = 186;
            break;
         case 128:
            this.shapeType = 21;
            break;
         case 129:
            this.shapeType = 85;
            break;
         case 130:
            this.shapeType = 86;
            break;
         case 131:
            this.shapeType = 87;
            break;
         case 132:
            this.shapeType = 88;
            break;
         case 210:
            this.shapeType = 101;
            break;
         case 211:
            this.shapeType = 89;
            break;
         case 212:
            this.shapeType = 90;
            break;
         case 213:
            this.shapeType = 102;
            break;
         case 214:
            this.shapeType = 103;
            break;
         case 215:
            this.shapeType = 104;
            break;
         case 216:
            this.shapeType = 105;
            break;
         case 217:
            this.shapeType = 93;
            break;
         case 218:
            this.shapeType = 94;
            break;
         case 219:
            this.shapeType = 15;
            break;
         case 220:
            this.shapeType = 55;
            break;
         case 221:
            this.shapeType = 78;
            break;
         case 222:
            this.shapeType = 77;
            break;
         case 223:
            this.shapeType = 79;
            break;
         case 224:
            this.shapeType = 80;
            break;
         case 225:
            this.shapeType = 81;
            break;
         case 226:
            this.shapeType = 82;
            break;
         case 227:
            this.shapeType = 83;
            break;
         case 228:
            this.shapeType = 99;
            break;
         case 310:
            this.shapeType = 117;
            break;
         case 311:
            this.shapeType = 118;
            break;
         case 312:
            this.shapeType = 119;
            break;
         case 313:
            this.shapeType = 120;
            break;
         case 314:
            this.shapeType = 177;
            break;
         case 315:
            this.shapeType = 121;
            break;
         case 316:
            this.shapeType = 122;
            break;
         case 317:
            this.shapeType = 123;
            break;
         case 318:
            this.shapeType = 124;
            break;
         case 319:
            this.shapeType = 125;
            break;
         case 320:
            this.shapeType = 126;
            break;
         case 321:
            this.shapeType = 127;
            break;
         case 322:
            this.shapeType = 128;
            break;
         case 323:
            this.shapeType = 130;
            break;
         case 324:
            this.shapeType = 135;
            break;
         case 325:
            this.shapeType = 131;
            break;
         case 326:
            this.shapeType = 132;
            break;
         case 327:
            this.shapeType = 133;
            break;
         case 328:
            this.shapeType = 134;
            break;
         case 410:
            this.shapeType = 53;
            break;
         case 411:
            this.shapeType = 108;
            break;
         case 412:
            this.shapeType = 107;
            break;
         case 413:
            this.shapeType = 97;
            break;
         case 414:
            this.shapeType = 98;
            break;
         case 415:
            this.shapeType = 64;
            break;
         case 416:
            this.shapeType = 188;
            break;
         case 510:
            this.shapeType = 44;
            break;
         case 511:
            this.shapeType = 45;
            break;
         case 512:
            this.shapeType = 46;
            break;
         case 513:
            this.shapeType = 180;
            break;
         case 514:
            this.shapeType = 41;
            break;
         case 515:
            this.shapeType = 42;
            break;
         case 516:
            this.shapeType = 43;
            break;
         case 517:
            this.shapeType = 181;
            break;
         case 518:
            this.shapeType = 50;
            break;
         case 519:
            this.shapeType = 51;
            break;
         case 520:
            this.shapeType = 52;
            break;
         case 521:
            // Codes 521–560 map into types 136–175, which createTypedShape turns into text art.
            // The order is not monotonic: 539 and 540 jump to 174 and 175, and 559 and 560 to 154
            // and 155.
            this.shapeType = 136;
            break;
         case 522:
            this.shapeType = 137;
            break;
         case 523:
            this.shapeType = 138;
            break;
         case 524:
            this.shapeType = 139;
            break;
         case 525:
            this.shapeType = 140;
            break;
         case 526:
            this.shapeType = 141;
            break;
         case 527:
            this.shapeType = 142;
            break;
         case 528:
            this.shapeType = 143;
            break;
         case 529:
            this.shapeType = 144;
            break;
         case 530:
            this.shapeType = 145;
            break;
         case 531:
            this.shapeType = 146;
            break;
         case 532:
            this.shapeType = 147;
            break;
         case 533:
            this.shapeType = 148;
            break;
         case 534:
            this.shapeType = 149;
            break;
         case 535:
            this.shapeType = 150;
            break;
         case 536:
            this.shapeType = 151;
            break;
         case 537:
            this.shapeType = 152;
            break;
         case 538:
            this.shapeType = 153;
            break;
         case 539:
            this.shapeType = 174;
            break;
         case 540:
            this.shapeType = 175;
            break;
         case 541:
            this.shapeType = 156;
            break;
         case 542:
            this.shapeType = 157;
            break;
         case 543:
            this.shapeType = 158;
            break;
         case 544:
            this.shapeType = 159;
            break;
         case 545:
            this.shapeType = 160;
            break;
         case 546:
            this.shapeType = 161;
            break;
         case 547:
            this.shapeType = 162;
            break;
         case 548:
            this.shapeType = 163;
            break;
         case 549:
            this.shapeType = 164;
            break;
         case 550:
            this.shapeType = 165;
            break;
         case 551:
            this.shapeType = 166;
            break;
         case 552:
            this.shapeType = 167;
            break;
         case 553:
            this.shapeType = 168;
            break;
         case 554:
            this.shapeType = 169;
            break;
         case 555:
            this.shapeType = 170;
            break;
         case 556:
            this.shapeType = 171;
            break;
         case 557:
            this.shapeType = 172;
            break;
         case 558:
            this.shapeType = 173;
            break;
         case 559:
            this.shapeType = 154;
            break;
         case 560:
            this.shapeType = 155;
            break;
         default:
            this.shapeType = 1;
      }

   }

   /**
    * Runs resolveFill on the shape's attribute table, using getTypeCodeB as the row and
    * getLevelValue as the current index. The index is written back only when the result is not -1,
    * so a -1 result leaves the existing value in place.
    */
   private void applyColor(int fillKind, EditableObject shape) {
      int attrIndex = this.resolveFill(fillKind, shape.getAttributes(), shape.getTypeCodeB(), shape.getLevelValue());
      if (attrIndex != -1) {
         shape.setLevelValue(attrIndex);
      }

   }

   /**
    * Sets geometry rather than fill. An ElbowConnector is positioned from the shape's coordinates
    * and control points. An AnimationObject without points gets a default path spanning the
    * shape's box. Any other geometry is left untouched.
    */
   private void applyFill(EditableObject shape, boolean inGroup) {
      emo.elbow.ShapeObject geometry = shape.getShape();
      // The start comes from getX and getY and the end x from getValueZ before the branch below.
      // This happens even when the control points are deferred.
      if (geometry instanceof ElbowConnector) {
         ElbowConnector connector = (ElbowConnector) geometry;
         connector.setMirrored2(true);
         connector.setStartX(shape.getX()); // choice: the left, top and right edges (ElbowConnector's setters)
         connector.setStartY(shape.getY());
         connector.setEndX(shape.getValueZ());
         // Top-level connectors in documents of type 33 do not take their control points now. The
         // points go into pageSettings.floatInfo, keyed by the shape's hashCode, so the entry is
         // only found again through the same shape instance.
         if (this.host.docType == 33 && !inGroup) {
            if (this.host.pageSettings.floatInfo == null) {
               this.host.pageSettings.floatInfo = new HashMap<>();
            }

            // Storing an empty array when there are no points still gives each such connector an
            // entry.
            if (this.props.controlPoints != null) {
               Float[] points = new Float[this.props.controlPoints.size()];
               this.props.controlPoints.toArray(points);
               this.host.pageSettings.floatInfo.put(shape.hashCode(), points);
            } else {
               this.host.pageSettings.floatInfo.put(shape.hashCode(), new Float[0]);
            }
         } else {
            // All other connectors take their box from the left, top, right and bottom values.
            // Control points are then read as x,y pairs.
            connector.setTopLeft(shape.getLeftValue(), shape.getTopValue());
            connector.setBottomRight(shape.getRightValue(), shape.getBottomValue());
            // Without control points, slot 0 is cleared with null before committing, and the
            // method returns early.
            if (this.props.controlPoints == null) {
               connector.setPointAt((com.android.a.a.d.n.b) null, 0);
               connector.commitTo(shape);
               return;
            }

            // pointCount is the number of whole pairs, so an odd trailing value is ignored. Six
            // values give 3 points: values 4–5 go to slot 2, 2–3 to slot 1 and 0–1 to slot 0.
            // Counts above 3 set no slot but the connector is still committed.
            int pointCount = this.props.controlPoints.size() / 2;
            com.android.a.a.d.n.b point;
            if (pointCount == 3) {
               connector.setPointAt(new com.android.a.a.d.n.b(this.props.controlPoints.get(4).floatValue(), this.props.controlPoints.get(5).floatValue()), 2);
               connector.setPointAt(new com.android.a.a.d.n.b(this.props.controlPoints.get(2).floatValue(), this.props.controlPoints.get(3).floatValue()), 1);
               point = new com.android.a.a.d.n.b(this.props.controlPoints.get(0).floatValue(), this.props.controlPoints.get(1).floatValue());
               connector.setPointAt(point, 0);
            } else if (pointCount == 2) {
               connector.setPointAt(new com.android.a.a.d.n.b(this.props.controlPoints.get(2).floatValue(), this.props.controlPoints.get(3).floatValue()), 1);
               point = new com.android.a.a.d.n.b(this.props.controlPoints.get(0).floatValue(), this.props.controlPoints.get(1).floatValue());
               connector.setPointAt(point, 0);
            } else if (pointCount == 1) {
               point = new com.android.a.a.d.n.b(this.props.controlPoints.get(0).floatValue(), this.props.controlPoints.get(1).floatValue());
               connector.setPointAt(point, 0);
            }

            connector.commitTo(shape);
         }
      } else if (geometry instanceof AnimationObject) {
         AnimationObject path = (AnimationObject) geometry;
         // The default path is only added when the geometry has no points, so a path already set,
         // for example by applyPathData, is kept.
         if (path.getPoints() == null) {
            // Two segments of kind 1, the kind applyPathData uses for L commands, at point offsets
            // 0 and 2. The node data is the shape's left, top, right and bottom. Shape mode 3
            // differs from mode 0, which applyPathData sets for parsed paths.
            int[] segments = new int[]{AnimationObject.makeSegment(0, 0, 1), AnimationObject.makeSegment(2, 0, 1)};
            path.attachDocument(this.context);
            path.setNodeData(new float[]{shape.getLeftValue(), shape.getTopValue(), shape.getRightValue(), shape.getBottomValue()}, segments);
            path.setShapeMode(3);
         }
      }

   }

   /**
    * Looks up an object-data element by key and lets props parse it. kind 1 then builds a picture
    * shape from the resulting dataPath, and kind 2 builds an embedded-object shape. Any other
    * kind, such as the -1 used by loadText and createHyperlink, only resolves dataPath and leaves
    * current unchanged.
    */
   private void loadByKey(String key, byte kind) {
      // Clearing first means callers that read props.dataPath afterwards see null when the key,
      // index or root is missing, instead of a path left over from an earlier lookup.
      this.props.dataPath = null;
      // The index is built lazily. If no object-data root exists yet, the method returns without
      // creating it, so a later call tries again.
      if (this.elementIndex == null) {
         Element dataRoot = this.host.getObjectDataXml();
         if (dataRoot == null) {
            return;
         }

         this.indexDataElements(dataRoot);
      }

      // indexDataElements can leave the index null when the root has no child list, so the check
      // is repeated here.
      HashMap<String, Element> index = this.elementIndex;
      if (index == null) {
         return;
      }

      Element element = index.get(key);
      if (element == null) {
         return;
      }

      // dataPath is read right after this call. The branches below act only when parsing produced
      // a path.
      this.props.parseEmbeddedData(element, key);
      if (this.props.dataPath != null) {
         if (kind == 1) {
            PictureObject picture = new PictureObject();
            picture.setImagePath(this.props.dataPath);
            picture.setDoorsRecord(this.context);
            (this.current = new ShapeObject(this.context, picture, 75, null, null)).setEditable(true);
            this.current.setObjectKind(0);
         } else if (kind == 2) {
            this.current = new ShapeObject(this.context, 17, 75, null, null);
            EmbeddedPicture embedded = new EmbeddedPicture();
            embedded.setFilePath(this.props.dataPath);
            embedded.setDoorsRecord(this.context);
            this.current.setContent(embedded);
            this.current.setEditable(true);
         }
      }

   }

   /**
    * Builds one shape element, or a whole group, into current. On success the result is registered
    * and gets its flips, text-box settings and, for group members, its group-relative position.
    * Any exception is logged and swallowed, so one bad element stops only its own build. A shape
    * may be left partly configured if an error occurs after registration.
    */
   private void buildShape(Element element, boolean inGroup, boolean alternateKind) {
      try {
         // Starting from null lets callers, and the early return below, tell that nothing was
         // built.
         this.current = null;
         String groupList = element.attributeValue("组合列表_8064");
         // An element with a group member list is a group. Its members are built first, and each
         // of them resets props.
         if (groupList != null) {
            this.buildGroup(groupList);
            ShapeAttributes attributes = this.props;
            if (attributes == null) {
               this.props = new ShapeAttributes(this.host);
            } else {
               attributes.reset();
            }

            // Members overwrote props while being built, so the group's own element is parsed
            // after buildGroup. The registration that follows then uses the group's identifier and
            // settings.
            this.props.parseElement(element);
         } else {
            ShapeAttributes attributes = this.props;
            if (attributes == null) {
               this.props = new ShapeAttributes(this.host);
            } else {
               attributes.reset();
            }

            this.props.parseElement(element);
            // The object type is chosen from the two data references. With neither, a chart is
            // built when chart data is referenced, otherwise a predefined shape. With both,
            // createHyperlink builds media or an embedded object with a preview. With only the
            // image reference, a picture is built; with only the other reference, an embedded
            // object.
            if (this.props.imageDataRef == null && this.props.otherObjectRef == null) {
               if (this.props.chartDataRef != null) {
                  // A new style attribute is added to the document record, and the index it
                  // returns is handed to the ChartObject.
                  int styleIndex = this.context.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
                  (this.current = new ShapeObject(this.context, new ChartObject(this.context, styleIndex), 1, null, null)).setObjectKind(3);
                  this.current.setEditable(true);
               } else {
                  this.createTypedShape(alternateKind);
               }
            } else if (this.props.imageDataRef != null && this.props.otherObjectRef != null) {
               this.createHyperlink();
            } else if (this.props.imageDataRef != null) {
               this.loadByKey(this.props.imageDataRef, (byte) 1);
            } else {
               this.loadByKey(this.props.otherObjectRef, (byte) 2);
            }
         }

         // Reached when a lookup found no data or no path. Nothing is registered and the caller
         // sees null.
         if (this.current == null) {
            return;
         }

         // Registration stores the shape and applies the common settings before the flips and
         // text-box settings below.
         this.registerShape();
         // applyPathPoints skips connector geometry; connectors take these points in applyFill
         // instead.
         if (this.props.controlPoints != null) {
            this.applyPathPoints(this.current);
         }

         if (this.props.flipX) {
            this.current.setFlipX(true);
         }

         if (this.props.flipY) {
            this.current.setFlipY(true);
         }

         // hasText is the flag that triggers the text-box layout written by applyLineStyle.
         if (this.props.hasText) {
            this.applyLineStyle(this.current);
         }

         // Group members are handled here rather than by the subclass, because buildGroup needs
         // them fully placed before it creates the group.
         if (inGroup) {
            if (this.props.chartDataRef != null && this.host.docType == 33) {
               // Chart data is loaded for group members only in documents of type 33, and the host
               // is then cast to WorkbookXmlLoader.
               new ChartXmlReader((WorkbookXmlLoader) this.host).applyTo(this.props.chartDataRef, 0, (ChartElement) this.current.getEditor(), null);
            }

            this.afterLoad();
            // groupX and groupY are in points and are converted to pixels; unparseable values give
            // 0. For example, groupX "10" places the left edge at 10 × pixelsPerPoint. Unlike
            // applyOffset, no host.scale factor is used here.
            float left = NumberParser2.parseFloat(this.props.groupX, 0.0F) * MeasureUtil.pixelsPerPoint;
            float top = NumberParser2.parseFloat(this.props.groupY, 0.0F) * MeasureUtil.pixelsPerPoint;
            EditableObject shape = this.current;
            // Only the origin moves; the current width and height are kept.
            shape.setBounds(left, top, left + shape.getWidthValue(), top + this.current.getHeightValue(), true);
            // Passing true keeps member connectors out of pageSettings.floatInfo, so their control
            // points are applied immediately.
            this.applyFill(this.current, true);
         }

         // afterBuild runs only when the element carries a level value, and it also runs for
         // groups.
         if (this.props.level != null) {
            this.afterBuild();
         }

         // For groups this records the group element's identifier, because props was reparsed
         // after the members were built.
         if (this.host.docType == 34) {
            if (this.idToName == null) {
               this.idToName = new HashMap<>();
            }

            this.idToName.put(this.current.getId(), this.props.id);
         }
      } catch (Exception exception) {
         ShapeUtil.logException(exception);
      }

   }

   /**
    * Creates a predefined shape or text art from props.category.
    */
   private void createTypedShape(boolean alternateKind) {
      // A missing or unparseable category defaults to 11, which maps to type 1.
      this.mapShapeType(NumberParser2.parseInt(this.props.category, 11));
      int shapeType = this.shapeType;
      // Tracing the cases below shows that text-art type = code − 520 for all codes 521–560. For
      // example, 539 → type 174 → 19, and 559 → type 154 → 39.
      if (shapeType >= 136 && shapeType <= 175) {
         // The general rule shapeType − 135 covers 136–153 and 156–173. For example, 140 gives 5.
         // The four exceptions that follow keep the numbering in code order.
         int artType = shapeType - 135;
         if (shapeType == 154) {
            artType = 39;
         } else if (shapeType == 155) {
            artType = 40;
         } else if (shapeType == 174) {
            artType = 19;
         } else if (shapeType == 175) {
            artType = 20;
         }

         this.current = new ShapeObject(this.context, 2, new TextArtShape(null, this.context, artType), null, null);
      } else {
         // alternateKind only changes the first constructor argument, 10 instead of 1; the shape
         // type is the same.
         this.current = alternateKind ? new ShapeObject(this.context, 10, this.shapeType, null, null) : new ShapeObject(this.context, 1, this.shapeType, null, null);
      }

      this.current.setEditable(true);
   }

   /**
    * Reorders a 48-entry index from blocks of six into blocks of eight: result = (index % 6) × 8 +
    * index / 6. For example, 13 → 1 × 8 + 2 = 10. Anything outside 0–47, including -1 for a name
    * not found, gives -1.
    */
   private int mapRotation(int patternIndex) {
      if (patternIndex >= 0 && patternIndex <= 5) {
         return patternIndex * 8;
      }
      if (patternIndex >= 6 && patternIndex <= 11) {
         return (patternIndex - 6) * 8 + 1;
      }
      if (patternIndex >= 12 && patternIndex <= 17) {
         return (patternIndex - 12) * 8 + 2;
      }
      if (patternIndex >= 18 && patternIndex <= 23) {
         return (patternIndex - 18) * 8 + 3;
      }
      if (patternIndex >= 24 && patternIndex <= 29) {
         return (patternIndex - 24) * 8 + 4;
      }
      if (patternIndex >= 30 && patternIndex <= 35) {
         return (patternIndex - 30) * 8 + 5;
      }
      if (patternIndex >= 36 && patternIndex <= 41) {
         return (patternIndex - 36) * 8 + 6;
      }
      if (patternIndex >= 42 && patternIndex <= 47) {
         return (patternIndex - 42) * 8 + 7;
      }
      return -1;
   }

   /**
    * Texture fill used when fillKind is 2. The tile mode is the position of props.position in
    * fillTileModes, with index 0 or not found becoming 3. The image path comes from
    * loadText(graphicRef).
    */
   private int resolveOutline(AttributeTable attributes, int index, int styleIndex) {
      int tileMode = ColorUtil.indexOf(UofConstants.fillTileModes, this.props.position);
      int mode = tileMode != 0 && tileMode != -1 ? tileMode : 3;
      // loadText overwrites props.dataPath as a side effect. That is harmless here because
      // dataPath has already been used by the time common settings are applied.
      return FillAttrKit.buildTextureFillFlag(attributes, index, -1, this.loadText(this.props.graphicRef), mode, this.props.fillRotates, this.props.opacity == -1 ? 0 : this.props.opacity);
   }

   /**
    * The order matters. The shape is stored under props.id first, so applyLinks and connectors can
    * find it. Page setup and defaults are applied before the path and common settings. The
    * connector record is made last. Groups are registered here too, after buildGroup returns.
    */
   private void registerShape() {
      this.current.setTracked(true);
      this.current.setFlagL(true);
      if (this.shapesByName == null) {
         this.shapesByName = new HashMap<>();
      }

      // A repeated identifier replaces the earlier shape in the map.
      this.shapesByName.put(this.props.id, this.current);
      this.addToDocument(this.current);
      ShapeUtil.applyDefaultOthers(this.current);
      // The path is set before applyCommonProps, so the resize done in applyOffset applies to the
      // parsed path.
      this.applyPathData(this.current);
      this.applyCommonProps(this.current);
      this.recordConnector(this.current);
   }

   /**
    * Shapes whose getKind is 3 do not receive the host's page setup.
    */
   private void addToDocument(EditableObject shape) {
      if (shape.getKind() == 3) {
         return;
      }

      this.host.copyPageSetup(shape);
   }

   /**
    * Builds each space-separated member identifier as a group member, then wraps the results in a
    * GroupShape2 stored in current. buildShape then registers the group itself.
    */
   private void buildGroup(String idList) {
      StringTokenizer tokenizer = new StringTokenizer(idList, " ");
      ArrayList<EditableObject> shapes = new ArrayList<>();
      ArrayList<String> ids = new ArrayList<>();

      while (tokenizer.hasMoreElements()) {
         String id = tokenizer.nextToken();
         Element element = this.elementsById.get(id);
         // A missing identifier is logged, but the build is still attempted with the null element.
         if (element == null) {
            ShapeUtil.logException(new NullPointerException("error"));
         }

         ids.add(id);
         // inGroup true makes buildShape position the member relative to the group and run
         // afterLoad for it.
         this.buildShape(element, true, false);
         shapes.add(this.current);
      }

      int size = shapes.size();
      if (size == 0) {
         return;
      }

      EditableObject group = new GroupShape2(this.context, size, null);
      this.current = group;
      int[] childIndexes = group.getChildIds(); // the member array the GroupShape2 constructor sets
      // Every member gets the same level, taken from the shared counter. The counter is then
      // advanced, so the next group gets a new value.
      int zOrder = ShapeUtils2.maxZOrder;

      for (int i = 0; i < size; ++i) {
         EditableObject child = shapes.get(i);
         ObjectEditor.setLevelInfo(child, zOrder, false);
         childIndexes[i] = child.getShapeId();
      }

      // ShapeUtils2.maxZOrder is static, so this counter is shared by every loader instance.
      ++ShapeUtils2.maxZOrder;
      this.addToDocument(group);
      ShapeUtil.applyDefaultOthers(group);
      this.afterLoad();

      // Members point to their group only after the group has page setup, defaults and its
      // afterLoad call.
      for (int i = 0; i < size; ++i) {
         shapes.get(i).setTarget((Object) group);
      }
   }

   /**
    * Keeps only object-data children that carry an identifier; a later duplicate replaces an
    * earlier one.
    */
   private void indexDataElements(Element root) {
      List list = root.elements();
      if (list != null) {
         // The map is created even if nothing matches. An empty index then stops loadByKey from
         // rebuilding it on every call.
         this.elementIndex = new HashMap<>();
         int size = list.size();

         for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if ("对象数据_D701".equals(child.getName())) {
               String id = child.attributeValue("标识符_D704");
               if (id != null) {
                  this.elementIndex.put(id, child);
               }
            }
         }
      }

   }

   /**
    * Maps a text-fit mode index to a text-art adjustment: 0 → 1, 2 → 3, 5 → 4, and anything else,
    * including -1 for not found, → 2.
    */
   private int mapJoinStyle(int fitMode) {
      if (fitMode != 0) {
         if (fitMode != 2) {
            if (fitMode != 5) {
               return 2;
            }
            return 4;
         }
         return 3;
      }
      return 1;
   }

   /**
    * Pattern fill used when fillKind is 3. The pattern is found by the position of props.type in
    * patternNames and reordered by mapRotation, so an unknown name passes -1.
    */
   private int resolveFillColor(AttributeTable attributes, int index, int styleIndex) {
      return FillAttrKit.buildColorFill(attributes, index, -1, this.mapRotation(ColorUtil.indexOf(UofConstants.patternNames, this.props.type)), -1, this.props.startColor, -1, this.props.endColor, this.props.opacity == -1 ? 0 : this.props.opacity);
   }

   /**
    * The path string must start with "M" and use space-separated tokens. Only M, C, L and Z are
    * recognised as commands; other tokens are parsed as floats and skipped silently if that fails.
    * For example, "M 0 0 L 10 10 Z" gives values 0, 0, 10, 10 and segments (0, kind 1) and (2,
    * kind 2), then closes segment 1.
    */
   private void applyPathData(EditableObject shape) {
      // Only shapes of shape type 0 (the free path) carry a path. The cast assumes such a shape's geometry is an
      // AnimationObject.
      if (this.props.pathValue != null && shape.getShapeType() == 0) { // choice: mapShapeType's 0 is the shape model type, as the twin writer BaseShapeWriter.writeCommon tests getShapeType() == 0 before writing the path; getTypeCode is the pool-26 slot
         AnimationObject path = (AnimationObject) shape.getShape();
         path.attachDocument(this.context);
         String pathValue = this.props.pathValue;
         // An empty path, or one not starting with M, leaves the geometry unchanged apart from the
         // attachDocument call.
         if (pathValue.length() != 0 && pathValue.startsWith("M")) {
            StringTokenizer tokenizer = new StringTokenizer(pathValue, " ");
            ArrayList<Float> values = new ArrayList<>();
            ArrayList<Integer> segments = new ArrayList<>();
            int pointIndex = 0;
            int closed = 0;

            while (tokenizer.hasMoreElements()) {
               String token = tokenizer.nextToken();
               if ("M".equals(token)) {
                  // A later M sets pointIndex to the current segment count and adds a kind-2
                  // segment there. The first M adds nothing because no segment exists yet.
                  pointIndex = segments.size();
                  if (pointIndex != 0) {
                     segments.add(AnimationObject.makeSegment(pointIndex, 0, 2));
                  }
               } else if ("C".equals(token)) {
                  // pointIndex advances by 6 values for a curve and by 2 for a line.
                  segments.add(AnimationObject.makeSegment(pointIndex, 0, 0));
                  pointIndex += 6;
               } else if ("L".equals(token)) {
                  segments.add(AnimationObject.makeSegment(pointIndex, 0, 1));
                  pointIndex += 2;
               } else if ("Z".equals(token)) {
                  closed = 1;
               } else {
                  try {
                     values.add(Float.parseFloat(token));
                  } catch (Exception ignored) {
                  }
               }
            }

            // A closing kind-2 segment is always appended, so even a path with no commands after
            // its M gets one segment.
            segments.add(AnimationObject.makeSegment(pointIndex, 0, 2));
            int segmentCount = segments.size();
            int[] segmentArray = new int[segmentCount];

            for (int i = 0; i < segmentCount; ++i) {
               segmentArray[i] = segments.get(i);
            }

            int valueCount = values.size();
            float[] valueArray = new float[valueCount];

            for (int i = 0; i < valueCount; ++i) {
               valueArray[i] = values.get(i);
            }

            path.setNodeData(segmentArray, valueArray);
            // Only the last segment is closed, however many Z tokens appear.
            if (closed != 0) {
               path.closeAt(segmentCount - 1);
            }

            path.setShapeMode(0);
         }

      }
   }

   /**
    * Gradient fill used when fillKind is 4. A named type other than "two_color" becomes a preset
    * color scheme. Otherwise, including a null type, a two-color gradient is built from startColor
    * and endColor. In both branches, direction and variant come from the gradient shape, angle and
    * seed point.
    */
   private int resolveFillPattern(AttributeTable attributes, int index, int styleIndex) {
      if (this.props.type != null && !"two_color".equals(this.props.type)) {
         int scheme = ColorUtil.indexOf(UofConstants.colorSchemeNames, this.props.type);
         // A scheme name not found in colorSchemeNames switches fill off rather than falling back
         // to two colors.
         if (scheme == -1) {
            return FillAttrKit.setFillFlag(attributes, index, styleIndex, false);
         }

         // Seed coordinates are parsed as percentages, defaulting to 0.
         int gradientShape = ColorUtil.indexOf(UofConstants.gradientShapesExt, this.props.seedType);
         int angle = (int) this.props.gradientDirection;
         int seedX = NumberParser2.parseInt(this.props.seedX, 0);
         int seedY = NumberParser2.parseInt(this.props.seedY, 0);
         int direction;
         int variant;
         // Shapes 0 and 5 are linear. Angle 90 → 1, 45 → 2, 315 → 3, and anything else → 0. The
         // variant depends on the shape and on whether seedX is 17.
         if (gradientShape != 0 && gradientShape != 5) {
            // Shape 3 uses its seed point. The four corners (0,0), (100,0), (0,100) and (100,100)
            // give direction 4 with variants 0–3. The center (50,50) gives direction 5, with
            // variant 1 only at angle 315. Every other point, and every other shape, gives
            // direction 0 and variant 0.
            if (gradientShape == 3) {
               if (seedX == 0 && seedY == 0) {
                  direction = 4;
                  variant = 0;
               } else if (seedX == 100 && seedY == 0) {
                  direction = 4;
                  variant = 1;
               } else if (seedX == 0 && seedY == 100) {
                  direction = 4;
                  variant = 2;
               } else if (seedX == 100 && seedY == 100) {
                  direction = 4;
                  variant = 3;
               } else if (seedX == 50 && seedY == 50) {
                  direction = 5;
                  if (angle == 315) {
                     variant = 1;
                  } else {
                     variant = 0;
                  }
               } else {
                  direction = 0;
                  variant = 0;
               }
            } else {
               direction = 0;
               variant = 0;
            }
         } else {
            if (angle == 90) {
               direction = 1;
            } else if (angle == 45) {
               direction = 2;
            } else if (angle == 315) {
               direction = 3;
            } else {
               direction = 0;
            }

            if (gradientShape == 5 && seedX == 17) {
               variant = 3;
            } else if (gradientShape == 5 && seedX != 17) {
               variant = 2;
            } else if (gradientShape == 0 && seedX == 17) {
               variant = 1;
            } else {
               variant = 0;
            }
         }

         return FillAttrKit.buildGradientFill(attributes, index, -1, 2, -1, null, -1, -1, null, scheme, null, null, this.props.opacity == -1 ? 0 : this.props.opacity, 0, direction, variant, this.props.fillRotates);
      }

      // This two-color branch repeats the mapping above and adds a swap flag that reverses the
      // color order.
      com.android.a.a.g startColor = this.props.startColor;
      com.android.a.a.g endColor = this.props.endColor;
      int gradientShape = ColorUtil.indexOf(UofConstants.gradientShapesExt, this.props.seedType);
      int angle = (int) this.props.gradientDirection;
      int seedX = NumberParser2.parseInt(this.props.seedX, 0);
      int seedY = NumberParser2.parseInt(this.props.seedY, 0);
      // Missing colors fall back to the constants c and k.
      if (startColor == null) {
         startColor = com.android.a.a.g.c;
      }

      if (endColor == null) {
         endColor = com.android.a.a.g.k;
      }

      int swap;
      int direction;
      int variant;
      if (gradientShape != 0 && gradientShape != 5) {
         if (gradientShape == 3) {
            if (seedX == 0 && seedY == 0) {
               swap = 0;
               direction = 4;
               variant = 0;
            } else if (seedX == 100 && seedY == 0) {
               swap = 0;
               direction = 4;
               variant = 1;
            } else if (seedX == 0 && seedY == 100) {
               swap = 0;
               direction = 4;
               variant = 2;
            } else if (seedX == 100 && seedY == 100) {
               swap = 0;
               direction = 4;
               variant = 3;
            } else if (seedX == 50 && seedY == 50) {
               if (angle == 315) {
                  swap = 1;
                  direction = 5;
                  variant = 1;
               } else {
                  swap = 0;
                  direction = 5;
                  variant = 0;
               }
            } else {
               swap = 0;
               direction = 0;
               variant = 0;
            }
         } else {
            swap = 0;
            direction = 0;
            variant = 0;
         }
      } else {
         if (angle == 90) {
            direction = 1;
         } else if (angle == 45) {
            direction = 2;
         } else if (angle == 315) {
            direction = 3;
         } else {
            direction = 0;
         }

         if (gradientShape == 5 && seedX == 17) {
            swap = 1;
            variant = 3;
         } else if (gradientShape == 5 && seedX != 17) {
            swap = 0;
            variant = 2;
         } else if (gradientShape == 0 && seedX == 17) {
            swap = 1;
            variant = 1;
         } else {
            swap = 0;
            variant = 0;
         }
      }

      com.android.a.a.g firstColor;
      // The call below receives firstColor and then startColor. With swap set, the pair is
      // (endColor, startColor). Without it, startColor is reused to hold endColor, so the pair is
      // (startColor, endColor). For example, shape 5 with seedX 17 reverses the colors.
      if (swap != 0) {
         firstColor = endColor;
      } else {
         firstColor = startColor;
         startColor = endColor;
      }

      // The fourth argument is 1 here and 2 in the scheme branch, and each branch passes only its
      // own colors or scheme.
      return FillAttrKit.buildGradientFill(attributes, index, -1, 1, -1, firstColor, -1, -1, startColor, -1, null, null, this.props.opacity == -1 ? 0 : this.props.opacity, 0, direction, variant, this.props.fillRotates);
   }

   /**
    * Applies the per-shape settings in a fixed order. Fill and rotation come first, then locking,
    * name and anchor flag, then the line, then the flag-gated arrows, size, shadow, 3D, picture
    * adjustments and text art, and finally hyperlinks.
    */
   private void applyCommonProps(EditableObject shape) {
      if (shape == null) {
         return;
      }

      this.applyColor(this.props.fillKind, shape);
      // A rotation of 0 is skipped, leaving the shape's own default angle.
      if (this.props.rotation != 0.0F) {
         shape.setAngle(this.props.rotation);
      }

      this.applyLocked(shape);
      this.applyName(shape);
      this.applyAnchorFlag(shape);
      this.applyTransform(shape);
      // Each parsed flag decides whether its part runs: hasArrow for arrowheads, hasShadow for the
      // shadow, hasThreeD for 3D, hasImageCrop for picture adjustments and hasArtText for text
      // art.
      if (this.props.hasArrow) {
         this.applyShadow(shape);
      }

      this.applyOffset(shape);
      if (this.props.hasShadow) {
         this.applyLabelPosition(shape);
      }

      if (this.props.hasThreeD) {
         this.applyThreeD(shape);
      }

      if (this.props.hasImageCrop) {
         this.applyTextLayout(shape);
      }

      if (this.props.hasArtText) {
         this.applyLabelStyle(shape);
      }

      // Links are applied when either link table exists. Only shapes already in shapesByName can
      // receive a link, so a target built later is only linked if a later call runs again.
      if (this.host.attributeMap != null || this.host.attributes != null) {
         this.applyLinks();
      }
   }

   /**
    * Uses current rather than the parameter, which are the same object when called from
    * registerShape.
    */
   private void recordConnector(EditableObject shape) {
      EditableObject current = this.current;
      if (current != null && ShapeHelper.isAutoShape(current.getShapeType())) { // choice: the connector shape types 32-40 that mapShapeType gives, as the first-commit OrgChartEditor passes getShapeType
         // Shapes without a connector reference are not recorded.
         if (this.props.connectorRef == null) {
            return;
         }

         if (this.connectorRefs == null) {
            this.connectorRefs = new HashMap<>();
         }

         // finishLinks looks this key up in shapesByName, so the record resolves only if
         // connectorRef names a registered shape.
         this.connectorRefs.put(this.props.connectorRef, new String[]{this.props.startObjectRef, this.props.endObjectRef, this.props.startPointIndex, this.props.endPointIndex});
      }

   }

   /**
    * Applies parsed text-art settings; any geometry other than TextArtShape is ignored.
    */
   private void applyLabelStyle(EditableObject shape) {
      emo.elbow.ShapeObject geometry = shape.getShape();
      if (geometry != null && geometry instanceof TextArtShape) {
         TextArtShape textArt = (TextArtShape) geometry;
         if (StyleParser.hasText(this.props.westFontRef)) {
            textArt.setLatinFont(this.host.lookupFontName(this.props.westFontRef, 0));
         }

         if (StyleParser.hasText(this.props.chineseFontRef)) {
            textArt.setEastAsianFont(this.host.lookupFontName(this.props.chineseFontRef, 0));
         }

         // A missing or unparseable size defaults to 12.
         textArt.setTextSize(NumberParser2.parseFloat(this.props.fontSize, 12.0F));
         textArt.setWrapText(this.props.bold);
         textArt.setVerticalText(this.props.italic);
         // The fit mode is found by name in textFitModes and reduced by mapJoinStyle.
         textArt.setAdjustment(this.mapJoinStyle(ColorUtil.indexOf(UofConstants.textFitModes, this.props.textAlignMode)));
         // Spacing index 0 → 0.8, 1 → 0.9, 3 → 1.2 and 4 → 1.5. Index 2, or a name not found,
         // keeps 1.0. The factor is passed to setFontSize.
         int spacingMode = ColorUtil.indexOf(UofConstants.characterSpacingModes, this.props.charSpacing);
         float spacing = 1.0F;
         switch (spacingMode) {
            case 0:
               spacing = 0.8F;
               break;
            case 1:
               spacing = 0.9F;
               break;
            case 3:
               spacing = 1.2F;
               break;
            case 4:
               spacing = 1.5F;
               break;
            default:
               break;
         }

         textArt.setFontSize(spacing);
         textArt.setInsetEnabled(this.props.verticalText);
         textArt.setOutlineEnabled(this.props.equalHeight);
         textArt.setBold(this.props.autoShrinkChars);
         // Text is replaced only when the element supplied some, so the object's existing text
         // survives otherwise.
         if (this.props.artText != null) {
            textArt.setText(this.props.artText);
         }
      }

   }

   /**
    * The same locked flag also drives applyAnchorFlag, which writes it as 1 or 0.
    */
   private void applyLocked(EditableObject shape) {
      shape.setLocked(this.props.locked);
   }

   /**
    * Names that StyleParser.hasText rejects leave the shape's existing name.
    */
   private void applyName(EditableObject shape) {
      String name = this.props.shapeName;
      if (StyleParser.hasText(name)) {
         shape.setName(name);
      }
   }

   /**
    * Goes through every link entry and attaches a hyperlink to each listed shape that exists and
    * has a target identifier. Entries whose shape, target or table is missing are skipped.
    */
   private void applyLinks() {
      if (this.props.linkIds != null && this.shapesByName != null && this.props.linkTargets != null) {
         int size = this.props.linkIds.size();
         for (int i = 0; i < size; ++i) {
            String shapeId = this.props.linkIds.get(i);
            if (shapeId != null) {
               EditableObject shape = this.shapesByName.get(shapeId);
               if (shape != null) {
                  String linkId = this.props.linkTargets.get(shapeId);
                  if (StyleParser.hasText(linkId)) {
                     FileLink link;
                     // Documents of type 33 with an attributes table get a copy of the source
                     // link, made after binding it to this document record. Other documents attach
                     // the shared link from attributeMap after binding it to the body container.
                     if (this.host.docType == 33 && this.host.attributes != null) {
                        FileLink source = this.host.attributes.get(linkId);
                        if (source == null) {
                           continue;
                        }
                        source.setDocument(this.context);
                        link = this.host.copyLink(source);
                     } else {
                        if (this.host.attributeMap == null) {
                           continue;
                        }
                        link = this.host.attributeMap.get(linkId);
                        if (link == null) {
                           continue;
                        }
                        link.setDocument(this.host.bodyContainer);
                     }
                     shape.setHyperlink(link);
                  }
               }
            }
         }
      }
   }

   /**
    * The flag is 1 when the shape is locked and 0 otherwise.
    */
   private void applyAnchorFlag(EditableObject shape) {
      shape.setAnchorFlag(this.props.locked ? 1 : 0);
   }

   /**
    * Used when an element references both an image and another object. A media file becomes a
    * playable media shape with two labels; anything else becomes an embedded object that uses the
    * image as its preview.
    */
   private void createHyperlink() {
      // Each lookup clears and resets props.dataPath, so each path is copied to a local before the
      // next lookup. Kind -1 keeps these lookups from building shapes.
      this.loadByKey(this.props.imageDataRef, (byte) -1);
      String imagePath = this.props.dataPath;
      this.loadByKey(this.props.otherObjectRef, (byte) -1);
      String objectPath = this.props.dataPath;
      // The media branch is taken only when props.dataType matches a media extension and the media
      // object then reports a file path. Otherwise the loop continues and the method falls through
      // to the embedded object.
      int length = UofConstants.mediaFileExtensions.length;
      for (int i = 0; i < length; ++i) {
         if (UofConstants.mediaFileExtensions[i].equals(this.props.dataType)) {
            PlayableMedia media = new PlayableMedia();
            media.setLinked(true);
            media.setFileName(objectPath);
            media.setImagePath(imagePath);
            media.setDoorsRecord(this.context);
            if (media.getFilePath() != null) {
               (this.current = new ShapeObject(this.context, 17, 75, null, null)).setMedia(media);
               this.current.setEditable(true);
               // The first label has type 4 and the caption text; the second label is left at its
               // defaults.
               LabelObject firstLabel = new LabelObject(this.host.document, 0);
               firstLabel.setType(4);
               firstLabel.setText(MediaStrings.CAPTION);
               this.current.setFirstLabel(firstLabel);
               LabelObject secondLabel = new LabelObject(this.host.document, 1);
               this.current.setSecondLabel(secondLabel);
               return;
            }
         }
      }

      // Reached when no media match produced a file path.
      this.current = new ShapeObject(this.context, 17, 75, null, null);
      EmbeddedPicture embedded = new EmbeddedPicture();
      embedded.setFilePath(objectPath);
      embedded.setImagePath(imagePath);
      embedded.setDoorsRecord(this.context);
      this.current.setContent(embedded);
      this.current.setEditable(true);
   }

   /**
    * Writes line color, style, dash and width. Each LineAttrs call returns the index that the next
    * call takes.
    */
   private void applyTransform(EditableObject shape) {
      AttributeTable attributes = shape.getAttributes();
      int objectIndex = shape.getTypeCodeB();
      boolean hasLine = this.props.hasLine;
      // Without a line, only the line fill is switched off; style and width are left as they are.
      if (hasLine) {
         int fillIndex;
         // A line with no color parsed also gets its line fill switched off, "auto" gives
         // automatic color, and any other text is parsed, falling back to DefaultColors.LINE when
         // parsing fails.
         if (this.props.lineColor == null) {
            fillIndex = FillAttrKit.setFillFlag(attributes, objectIndex, shape.getLineFillIndex(), false);
         } else if ("auto".equals(this.props.lineColor)) {
            fillIndex = FillAttrKit.buildFillWithMode(attributes, shape.getTypeCodeB(), shape.getLineFillIndex(), true, -1, null, 0);
         } else {
            com.android.a.a.g parsed = ColorUtil.parseColor(this.props.lineColor);
            com.android.a.a.g color = parsed == null ? DefaultColors.LINE : parsed;
            fillIndex = FillAttrKit.setFillColor(attributes, objectIndex, shape.getLineFillIndex(), color);
         }

         shape.setLineFillIndex(fillIndex);
         int lineIndex = shape.getTypeCodeC();
         int lineStyleIndex = shape.getLineStyleIndex();
         // The style is the position in borderStyles minus 1. Results outside 0–4, such as -2 for
         // a name not found, become 0.
         int style = ColorUtil.indexOf(UofConstants.borderStyles, this.props.lineStyle) - 1;
         int styled = LineAttrs.setLineStyle(attributes, lineIndex, lineStyleIndex, style < 0 || style > 4 ? 0 : style);
         // Dash indexes outside 0–7 become 0.
         int dash = ColorUtil.indexOf(UofConstants.dashStyles, this.props.lineDash);
         // Width is in points, defaults to 0.75, and is multiplied by host.scale.
         shape.setLineStyleIndex(LineAttrs.setLineWidth(attributes, lineIndex, LineAttrs.setDashStyle(attributes, lineIndex, styled, dash >= 0 && dash <= 7 ? dash : 0), (float) (NumberParser2.parseFloat(this.props.lineWidth, 0.75F) * this.host.scale)));
      } else {
         // Only the line fill is switched off, using the same row and index as the branches above.
         shape.setLineFillIndex(FillAttrKit.setFillFlag(attributes, objectIndex, shape.getLineFillIndex(), false));
      }
   }

   /**
    * The size is applied only when both values are set, with -1 meaning unset. Points are scaled
    * and converted to pixels.
    */
   private void applyOffset(EditableObject shape) {
      if (this.props.height != -1.0F && this.props.width != -1.0F) {
         // For example, width 72 at scale 1 gives 72 × pixelsPerPoint pixels.
         shape.setSize((float) (this.props.width * this.host.scale * MeasureUtil.pixelsPerPoint), (float) (this.props.height * this.host.scale * MeasureUtil.pixelsPerPoint));
      }

   }

   /**
    * Sets arrowheads. A front or back style is looked up in windowModes and stored as its index +
    * 1. A size of 1–9 is stored as 0–8. Sizes are read only when the matching style is present.
    */
   private void applyShadow(EditableObject shape) {
      emo.elbow.ShapeObject geometry = shape.getShape();
      // If the style name is not found, the style index stays unchanged, but the size is still
      // applied.
      if (this.props.frontArrowStyle != null) {
         int length = UofConstants.windowModes.length;
         for (int i = 0; i < length; ++i) {
            if (UofConstants.windowModes[i].equals(this.props.frontArrowStyle)) {
               geometry.setFillIndex(i + 1);
               break;
            }
         }

         // Sizes outside 1–9, or unparseable ones that parse to 0, are ignored.
         if (this.props.frontArrowSize != null) {
            int size = NumberParser2.parseInt(this.props.frontArrowSize, 0);
            if (size >= 1 && size <= 9) {
               geometry.setEndIndex(size - 1);
            }
         }
      }

      if (this.props.backArrowStyle != null) {
         int length = UofConstants.windowModes.length;
         for (int i = 0; i < length; ++i) {
            if (UofConstants.windowModes[i].equals(this.props.backArrowStyle)) {
               geometry.setStartIndex(i + 1);
               break;
            }
         }

         if (this.props.backArrowSize != null) {
            int size = NumberParser2.parseInt(this.props.backArrowSize, 0);
            if (size >= 1 && size <= 9) {
               geometry.setLastIndex(size - 1);
            }
         }
      }

   }

   /**
    * Writes the shadow. The kind comes from shadowMap when it holds a value from 0 to 19,
    * otherwise from shadowType and the offsets. The offsets are then adjusted for that kind, the
    * alpha is scaled, and everything is stored through CharAttrs.setCharFormat.
    */
   private void applyLabelPosition(EditableObject shape) {
      AttributeTable attributes = shape.getAttributes();
      int graphicIndex = shape.getShadowAttrType(); // choice: the shadow record, as FillEffectConverter writes its shadow through CharAttrs.setCharFormat
      int graphicSub = shape.getShadowAttrIndex();
      int shadowAlpha = this.props.shadowAlpha;
      Integer shadowKind;
      // The map is keyed by the element identifier, so an explicit kind for this shape overrides
      // derivation.
      if (this.props.shadowMap != null) {
         shadowKind = this.props.shadowMap.get(this.props.id);
      } else {
         shadowKind = null;
      }

      int offsetX = (int) this.props.offsetX;
      int offsetY = (int) this.props.offsetY;
      // Height is converted from pixels to points so it can be compared with offsetY.
      float height = shape.getHeightValue() / MeasureUtil.pixelsPerPoint;
      // Type 0 gives kind 0. Types 1 and 2 pick one of four kinds. The choice depends on whether
      // offsetX is negative and whether offsetY is below the height. For example, type 1 with
      // offsetX -3 and offsetY less than the height gives 10.
      if (shadowKind == null || shadowKind > 19 || shadowKind < 0) {
         if (this.props.shadowType.equals(UofConstants.shadowTypes[0])) {
            shadowKind = 0;
         } else if (this.props.shadowType.equals(UofConstants.shadowTypes[1])) {
            if (this.props.offsetX < 0.0F) {
               shadowKind = height - this.props.offsetY > 0.0F ? 10 : 14;
            } else {
               shadowKind = height - this.props.offsetY > 0.0F ? 11 : 15;
            }
         } else if (this.props.shadowType.equals(UofConstants.shadowTypes[2])) {
            if (this.props.offsetX < 0.0F) {
               shadowKind = height - this.props.offsetY > 0.0F ? 2 : 6;
            } else {
               shadowKind = height - this.props.offsetY > 0.0F ? 3 : 7;
            }
         }
      }

      // Adjustments are in points. Fixed kinds shift by 6, 3 or 2. The kinds based on the height
      // shift by multiples of half the height, or by a depth, divided by FormulaConstants.tan30
      // horizontally.
      int kind = shadowKind;
      double half;
      float depth;
      switch (kind) {
         case 0:
            offsetX += 6;
            offsetY += 6;
            break;
         case 1:
            offsetX -= 6;
            offsetY += 6;
            break;
         case 2:
            half = height * 0.5;
            offsetX = (int) (offsetX + half / FormulaConstants.tan30);
            offsetY = (int) (offsetY - half);
            break;
         case 3:
            half = height * 0.5;
            offsetX = (int) (offsetX - half / FormulaConstants.tan30);
            offsetY = (int) (offsetY - half);
            break;
         case 4:
            offsetX += 6;
            offsetY -= 6;
            break;
         case 5:
            offsetX -= 6;
            offsetY -= 6;
            break;
         case 6:
            offsetX = (int) (offsetX + 0.5 * height / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height * 1.5);
            break;
         case 7:
            offsetX = (int) (offsetX - 0.5 * height / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height * 1.5);
            break;
         case 8:
            offsetX += 6;
            offsetY += 6;
            break;
         case 9:
            offsetX = (int) (offsetX + shape.getWidthValue() / MeasureUtil.pixelsPerPoint / 4.0F + 6.0F);
            offsetY = (int) (offsetY + height / 4.0F + 6.0F);
            break;
         // depth = height × 82 / (82 + height). For height 82 that is 41, so offsetY becomes
         // offsetY − 41 and offsetX grows by 41 / tan30.
         case 10:
            depth = height * 82.0F / (82.0F + height);
            offsetX = (int) (offsetX + depth / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height + depth);
            break;
         case 11:
            depth = height * 82.0F / (82.0F + height);
            offsetX = (int) (offsetX - depth / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height + depth);
            break;
         case 12:
            offsetX += 3;
            offsetY += 3;
            break;
         case 13:
            offsetX -= 2;
            offsetY -= 2;
            break;
         case 14:
            depth = height * 82.0F / (82.0F + height);
            offsetX = (int) (offsetX + depth / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height - depth);
            break;
         case 15:
            depth = height * 82.0F / (82.0F + height);
            offsetX = (int) (offsetX - depth / FormulaConstants.tan30);
            offsetY = (int) (offsetY - height - depth);
            break;
         case 19:
            offsetY = (int) (offsetY - height);
            break;
         default:
            break;
      }

      // A percentage alpha is scaled to 0–255: 50 → 50 × 64 / 25 = 128, and 99 → 253. Anything
      // above 99 gives 255 and anything negative gives 0.
      int alpha = shadowAlpha < 0 ? 0 : shadowAlpha > 99 ? 255 : shadowAlpha * 64 / 25;
      // The adjusted offsets and the kind are stored together with the show flag and color, and
      // the returned id replaces the old one.
      shape.setShadowAttrId(CharAttrs.setCharFormat(attributes, graphicIndex, graphicSub, this.props.showShadow, kind, offsetX, offsetY, -1, this.props.shadowColor, alpha));
   }

   /**
    * Writes the 3D effect by chaining ShadowHelper calls. Each call returns the index the next
    * call takes, and the final value is stored with setEffectAttr.
    */
   private void applyThreeD(EditableObject shape) {
      AttributeTable attributes = shape.getAttributes();
      int shadowIndex = shape.getEffectAttrType();
      int shadowBase = shape.getEffectAttr();
      // A numeric style resets the effect to that preset first; -1 keeps the shape's current
      // effect as the base.
      int preset = ColorUtil.parseInt(this.props.threeDStyle, -1);
      // X and Y directions default to 0 when missing or unparseable.
      int value = ShadowHelper.setOffsetY(attributes, shadowIndex, ShadowHelper.setOffsetX(attributes, shadowIndex, preset != -1 ? ShadowHelper.resetToPreset(attributes, shadowIndex, shadowBase, preset) : shadowBase, ColorUtil.parseFloat(this.props.threeDXDirection, 0.0F)), ColorUtil.parseFloat(this.props.threeDYDirection, 0.0F));
      int angleCount = UofConstants.gradientAngles.length;
      // 查找结果未使用
      for (int i = 0; i < angleCount && !UofConstants.gradientAngles.equals(this.props.lightAngle); ++i) {
      }

      // Light intensity "normal" → 0.7, "dim" → 0.4, anything else → 1.0. The value is passed to
      // setTransparency, and depth is passed to setBlur.
      float intensity = 1.0F;
      if ("normal".equalsIgnoreCase(this.props.lightIntensity)) {
         intensity = 0.7F;
      } else if ("dim".equalsIgnoreCase(this.props.lightIntensity)) {
         intensity = 0.4F;
      }

      value = ShadowHelper.setBlur(attributes, shadowIndex, ShadowHelper.setTransparency(attributes, shadowIndex, value, intensity), ColorUtil.parseFloat(this.props.depth, 0.0F));
      int rotationCount = UofConstants.gradientDirections.length; // choice: 方向/角度 is written by BaseShapeWriter.writeShadow from the 9-entry direction table
      // 查找结果未使用
      for (int i = 0; i < rotationCount && !UofConstants.gradientDirections.equals(this.props.rotationAngle); ++i) {
      }

      // Surface "wire-frame" → 0, "plastic" → 2, "metal" → 3, anything else → 1, all compared
      // case-insensitively.
      int surface;
      if (!"wire-frame".equalsIgnoreCase(this.props.surfaceEffect)) {
         surface = "plastic".equalsIgnoreCase(this.props.surfaceEffect) ? 2 : "metal".equalsIgnoreCase(this.props.surfaceEffect) ? 3 : 1;
      } else {
         surface = 0;
      }

      // Only "perspective" turns on rotation with the shape, and the enabled flag comes from
      // showEffect.
      shape.setEffectAttr(ShadowHelper.setEnabled(attributes, shadowIndex, ShadowHelper.applyStyle(attributes, shadowIndex, ShadowHelper.setType(attributes, shadowIndex, ShadowHelper.setRotatesWithShape(attributes, shadowIndex, value, "perspective".equalsIgnoreCase(this.props.rotationMode)), surface), ColorUtil.parseColor(this.props.threeDColor)), this.props.showEffect));
   }

   /**
    * Applies picture color mode, brightness, contrast and cropping. The cast requires the editor
    * to be a PictureObject.
    */
   private void applyTextLayout(EditableObject shape) {
      PictureObject picture = (PictureObject) shape.getEditor();
      if (picture == null) {
         return;
      }

      // Color modes 1–3 are matched case-insensitively against imageColorModes; anything else
      // gives 0.
      int colorMode = 0;
      if (UofConstants.imageColorModes[1].equalsIgnoreCase(this.props.colorMode)) {
         colorMode = 1;
      } else if (UofConstants.imageColorModes[2].equalsIgnoreCase(this.props.colorMode)) {
         colorMode = 2;
      } else if (UofConstants.imageColorModes[3].equalsIgnoreCase(this.props.colorMode)) {
         colorMode = 3;
      }

      picture.setColorMode(colorMode);
      // A negative brightness or contrast means unset and leaves the picture's value unchanged.
      if (!(this.props.brightness < 0.0F)) {
         picture.setBrightness((int) this.props.brightness);
      }

      if (!(this.props.contrast < 0.0F)) {
         picture.setContrast((int) this.props.contrast);
      }

      // Crops are written even when the element gave none, so the values from props always replace
      // the picture's own.
      picture.setCropTop(this.props.cropTop);
      picture.setCropLeft(this.props.cropLeft);
      picture.setCropRight(this.props.cropRight);
      picture.setCropBottom(this.props.cropBottom);
   }

   /**
    * Writes text-box layout into a scratch block of ten shorts under negative keys. removeShorts
    * commits the block into the text row, and the index it returns becomes the style reference.
    * Text boxes with a next link are queued for linkPendingShapes.
    */
   private void applyLineStyle(EditableObject shape) {
      AttributeTable attributes = shape.getAttributes();
      int textAttrIndex = shape.getTextAttrIndex();
      int textIndex = shape.getTypeCodeF(); // choice: the column of the text box row getTextAttrIndex (attrD), which the writer twins BaseShapeWriter and ShapeExporter read at getTypeCodeF; getTextIndex is a row
      // The scratch block must be committed with removeShorts at the end, after every value,
      // including the type-33 alignment, has been set.
      int shorts = attributes.allocShorts(10);
      // Kind 7 is set only for elements marked as text boxes; other text-bearing shapes keep their
      // kind.
      if (this.props.isTextBox) {
         shape.setObjectKind(7);
      }

      // Auto-wrap is written as 2 when on and -1 when off.
      boolean autoWrap = this.props.autoWrap;
      int firstAlign = 2;
      attributes.setShortsAtX(shorts, -429, autoWrap ? 2 : -1);
      attributes.setShortsAtX(shorts, -430, this.props.scaleFontToBox ? 1 : 0);
      attributes.setShortsAtX(shorts, -477, this.props.autoScaleText ? 1 : 0);
      attributes.setShortsAtX(shorts, -424, this.props.rotateTextWithShape ? 1 : 0);
      // Negative insets are clamped to 0.
      attributes.setFloatAttr(shorts, -428, this.props.borderLeft < 0.0F ? 0.0F : this.props.borderLeft);
      attributes.setFloatAttr(shorts, -426, this.props.borderTop < 0.0F ? 0.0F : this.props.borderTop);
      attributes.setFloatAttr(shorts, -427, this.props.borderRight < 0.0F ? 0.0F : this.props.borderRight);
      attributes.setFloatAttr(shorts, -425, !(this.props.borderBottom < 0.0F) ? this.props.borderBottom : 0.0F);
      String horizontal = this.props.horizontalAlign;
      String vertical = this.props.verticalAlign;
      // Horizontal alignment 0 or 1 combined with anchor 0, 1 or 3 gives alignments 0–5. For
      // example, horizontal 1 with anchor 3 gives 5. Every other combination gives 0.
      int alignment;
      if (UofConstants.distributedAlignments[0].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[0].equalsIgnoreCase(vertical)) {
         alignment = 0;
      } else if (UofConstants.distributedAlignments[0].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[1].equalsIgnoreCase(vertical)) {
         alignment = 1;
      } else if (UofConstants.distributedAlignments[0].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[3].equalsIgnoreCase(vertical)) {
         alignment = 2;
      } else if (UofConstants.distributedAlignments[1].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[0].equalsIgnoreCase(vertical)) {
         alignment = 3;
      } else if (UofConstants.distributedAlignments[1].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[1].equalsIgnoreCase(vertical)) {
         alignment = 4;
      } else if (UofConstants.distributedAlignments[1].equalsIgnoreCase(horizontal) && UofConstants.textAnchors[3].equalsIgnoreCase(vertical)) {
         alignment = 5;
      } else {
         alignment = 0;
      }

      attributes.setShortsAtX(shorts, -423, alignment);
      // The key is the next shape's identifier, so one successor can be claimed by only one text
      // box; a later entry replaces the earlier one.
      String nextLink = this.props.nextLink;
      if (nextLink != null && !nextLink.equals("")) {
         if (this.pendingShapes == null) {
            this.pendingShapes = new HashMap<>();
         }

         this.pendingShapes.put(nextLink, shape);
      }

      // Directions 0–4 are matched by exact string; anything else gives 0.
      String direction = this.props.textDirection;
      int directionValue;
      if (UofConstants.extendedTextDirections[0].equals(direction)) {
         directionValue = 0;
      } else if (UofConstants.extendedTextDirections[1].equals(direction)) {
         directionValue = 1;
      } else if (UofConstants.extendedTextDirections[2].equals(direction)) {
         directionValue = 2;
      } else if (UofConstants.extendedTextDirections[3].equals(direction)) {
         directionValue = 3;
      } else if (UofConstants.extendedTextDirections[4].equals(direction)) {
         directionValue = 4;
      } else {
         directionValue = 0;
      }

      attributes.setShortsAtX(shorts, -362, directionValue);
      // Only documents of type 33 get two more alignment values, written into textAttrIndex before
      // the commit so that removeShorts sees them.
      if (this.host.docType == 33) {
         int secondAlign;
         // For directions other than 0 and 4, the second value comes from the horizontal alignment
         // (1 → 1, 2 → 2, else 0). The first value stays 2 for anchor 0, becomes 1 for anchor 1,
         // and 0 otherwise.
         if (directionValue != 0 && directionValue != 4) {
            secondAlign = UofConstants.distributedAlignments[1].equalsIgnoreCase(horizontal) ? 1 : UofConstants.distributedAlignments[2].equalsIgnoreCase(horizontal) ? 2 : 0;
            if (!UofConstants.textAnchors[0].equals(vertical)) {
               firstAlign = UofConstants.textAnchors[1].equals(vertical) ? 1 : 0;
            }
         } else {
            // For directions 0 and 4, the first value comes from the horizontal alignment (1–4 →
            // 1–4, else 0); the initial 4 survives only for alignment 4. The second value comes
            // from the anchor: 1 → 1, 3 → 2, 2 → 3, else 0.
            int horizontalValue = 4;
            if (UofConstants.distributedAlignments[1].equalsIgnoreCase(horizontal)) {
               horizontalValue = 1;
            } else if (UofConstants.distributedAlignments[2].equalsIgnoreCase(horizontal)) {
               horizontalValue = 2;
            } else if (UofConstants.distributedAlignments[3].equalsIgnoreCase(horizontal)) {
               horizontalValue = 3;
            } else if (!UofConstants.distributedAlignments[4].equalsIgnoreCase(horizontal)) {
               horizontalValue = 0;
            }

            firstAlign = horizontalValue;
            if (UofConstants.textAnchors[1].equals(vertical)) {
               secondAlign = 1;
            } else if (UofConstants.textAnchors[3].equals(vertical)) {
               secondAlign = 2;
            } else {
               secondAlign = UofConstants.textAnchors[2].equals(vertical) ? 3 : 0;
            }
         }

         textAttrIndex = ChartAttributes.setTint2(attributes, textIndex, ChartAttributes.setTint(attributes, textIndex, textAttrIndex, firstAlign), secondAlign);
      }

      shape.setStyleRef(attributes.removeShorts(shorts, textIndex, textAttrIndex));
   }

   /**
    * Turns control points into up to ten adjustment values for non-connector geometry. Points are
    * read as pairs, truncated to int, and only the first five pairs count.
    */
   private void applyPathPoints(EditableObject shape) {
      emo.elbow.ShapeObject geometry = shape.getShape();
      if (geometry != null && !(geometry instanceof ElbowConnector)) {
         int size = this.props.controlPoints.size();
         int[] values = null;
         int pair = 0;

         // Once five pairs are filled, the remaining points are skipped.
         for (int i = 0; i < size; ++i) {
            if (pair < 5) {
               if (values == null) {
                  values = new int[10];
               }

               // An x of -1 becomes 0. A y of -1 or Integer.MAX_VALUE leaves the slot at the array
               // default of 0.
               if (this.props.controlPoints.get(i).intValue() != -1) {
                  values[pair * 2] = this.props.controlPoints.get(i).intValue();
               } else {
                  values[pair * 2] = 0;
               }

               // A final point without a partner sets only its x.
               if (i < size - 1) {
                  List<Float> points = this.props.controlPoints;
                  ++i;
                  if (points.get(i).intValue() != -1) {
                     int value = this.props.controlPoints.get(i).intValue();
                     if (value != Integer.MAX_VALUE) {
                        values[pair * 2 + 1] = value;
                     }
                  }
               }

               ++pair;
            }
         }

         // All ten slots are written unless a slot holds Integer.MAX_VALUE. Slots not filled from
         // the points therefore set their adjustment to 0. For example, points 10, -1, 30 give 10,
         // 0, 30 and then seven zeros.
         if (values != null) {
            for (int i = 0; i < 10; ++i) {
               if (values[i] != Integer.MAX_VALUE) {
                  geometry.setAdjustValue(i, values[i]);
               }
            }
         }

      }
   }

   /**
    * Kinds 1 to 4 select solid, texture, pattern and gradient fill. Any other kind, including 0,
    * switches fill off. Every branch returns the new fill attribute index.
    */
   protected int resolveFill(int fillKind, AttributeTable attributes, int index, int styleIndex) {
      if (fillKind == 1) {
         return this.resolveColor(attributes, index, styleIndex);
      } else if (fillKind == 2) {
         return this.resolveOutline(attributes, index, styleIndex);
      } else if (fillKind == 3) {
         return this.resolveFillColor(attributes, index, styleIndex);
      } else {
         return fillKind == 4 ? this.resolveFillPattern(attributes, index, styleIndex) : FillAttrKit.setFillFlag(attributes, index, styleIndex, false);
      }
   }

   /**
    * Returns the file path stored for an object-data key, or null when it cannot be resolved.
    * props is created if needed.
    */
   public String loadText(String key) {
      if (this.props == null) {
         this.props = new ShapeAttributes(this.host);
      }

      // Kind -1 resolves only the path and builds no shape, but it still overwrites
      // props.dataPath.
      this.loadByKey(key, (byte) -1);
      return this.props.dataPath;
   }

   protected abstract void afterLoad();

   /**
    * Top-level connectors in documents of type 33 therefore have their control points stored in
    * pageSettings.floatInfo.
    */
   protected void applyDefaultFill(EditableObject shape) {
      this.applyFill(shape, false);
   }

   /**
    * Keeps only graphic children that carry an identifier. A later duplicate replaces an earlier
    * one, and each call starts a new map.
    */
   protected void indexGraphicElements(Element root) {
      List list = root.elements();
      if (list != null) {
         this.elementsById = new HashMap<>();
         int size = list.size();

         for (int i = 0; i < size; ++i) {
            Element child = (Element) list.get(i);
            if ("图形_8062".equals(child.getName())) {
               String id = child.attributeValue("标识符_804B");
               if (id != null) {
                  this.elementsById.put(id, child);
               }
            }
         }
      }

   }

   /**
    * Builds a top-level element; inGroup is false, so no group-relative positioning or afterLoad
    * call happens here.
    */
   protected void buildShapeFromElement(Element element, boolean alternateKind) {
      this.buildShape(element, false, alternateKind);
   }

   protected abstract void afterBuild();

   /**
    * Clears and drops every map, the attribute holder and the references. The loader cannot be
    * used afterwards because host is only set in the constructor.
    */
   public void release() {
      ShapeAttributes attributes = this.props;
      if (attributes != null) {
         attributes.clear();
         this.props = null;
      }

      HashMap<String, EditableObject> shapes = this.shapesByName;
      if (shapes != null) {
         shapes.clear();
         this.shapesByName = null;
      }

      HashMap<String, Element> elements = this.elementsById;
      if (elements != null) {
         elements.clear();
         this.elementsById = null;
      }

      // The shapes built stay owned by the document; only this loader's references to them are
      // dropped.
      this.context = null;
      this.host = null;
      this.current = null;
      HashMap<String, Element> index = this.elementIndex;
      if (index != null) {
         index.clear();
         this.elementIndex = null;
      }

      HashMap<String, String[]> connectors = this.connectorRefs;
      if (connectors != null) {
         connectors.clear();
         this.connectorRefs = null;
      }

      HashMap<String, EditableObject> pending = this.pendingShapes;
      if (pending != null) {
         pending.clear();
         this.pendingShapes = null;
      }

      HashMap<Integer, String> names = this.idToName;
      if (names != null) {
         names.clear();
         this.idToName = null;
      }

   }

   /**
    * With no graphics root, elementsById keeps its previous value.
    */
   protected void loadFromDocument() {
      Element root = this.host.getGraphicsXml();
      if (root != null) {
         this.indexGraphicElements(root);
      }

   }

   /**
    * Chains each queued text box to the shape named by its key, in both directions. Entries whose
    * target was never registered stay queued. It requires pendingShapes and shapesByName to exist,
    * since both are created lazily.
    */
   protected void linkPendingShapes() {
      // Iterating over a copied key array allows entries to be removed inside the loop.
      for (Object key : this.pendingShapes.keySet().toArray()) {
         EditableObject shape = this.shapesByName.get(key);
         if (shape != null) {
            // The target's size is rewritten with its current values before the link is made.
            shape.setWidth(shape.getWidthValue());
            shape.setHeight(shape.getHeightValue());
            this.pendingShapes.get(key).setNext(shape); // choice: the chain links getPrevious/getNext that the writer BaseShapeWriter.writeConnections and the UOF 1 twin ShapeLoader (frame.setNext(eObj), eObj.setPrevious(frame) after the same setWidth/setHeight step) use
            shape.setPrevious(this.pendingShapes.get(key));
            this.pendingShapes.remove(key);
         }
      }

   }

   /**
    * Returns the inner elements of the most recently parsed element; props must exist.
    */
   public HashMap<String, Element> getShapeElements() {
      return this.props.innerElements;
   }

   /**
    * Resolves the recorded connectors, then marks handwritten annotations and sets picture
    * transparent colors from the extension data. It must run after all shapes are registered,
    * because every reference is looked up in shapesByName.
    */
   public void finishLinks() {
      HashMap<String, String[]> connectors = this.connectorRefs;
      if (connectors != null && this.shapesByName != null) {
         // Only keys naming a registered shape are processed. The cast assumes that shape's
         // geometry is an ElbowConnector.
         for (String key : connectors.keySet()) {
            if (key != null && this.shapesByName.get(key) != null) {
               EditableObject shape = this.shapesByName.get(key);
               // Both ends are attached first, possibly with null when a reference is missing.
               ElbowConnector connector = (ElbowConnector) shape.getShape();
               String[] refs = this.connectorRefs.get(key);
               EditableObject startShape = this.shapesByName.get(refs[0]);
               connector.setStartShapeAndUpdate(shape, startShape, false);
               EditableObject endShape = this.shapesByName.get(refs[1]);
               connector.setEndShapeAndUpdate(shape, endShape, false);
               // A start point index is kept only when both the start shape and a parseable index
               // exist; otherwise the start end is detached again. The end is handled the same
               // way.
               int startPoint = ColorUtil.parseInt(refs[2], -1);
               if (startPoint != -1 && startShape != null) {
                  connector.setStartPointIndex(startPoint);
               } else {
                  connector.setStartShapeAndUpdate(shape, null, false);
               }

               int endPoint = ColorUtil.parseInt(refs[3], -1);
               if (endPoint != -1 && endShape != null) {
                  connector.setEndPointIndex(endPoint);
                  continue;
               }

               connector.setEndShapeAndUpdate(shape, null, false);
            }
         }
      }

      // 标记手写批注对象
      Element predefined = this.host.findExtension("图形集/图形/预定义图形");
      // Only annotation children whose shape reference resolves are marked.
      if (predefined != null && this.shapesByName != null) {
         List list = predefined.elements();
         if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
               Element child = (Element) list.get(i);
               if ("手写批注_F027".equals(child.getName())) {
                  EditableObject shape = this.shapesByName.get(child.attributeValue("图形引用_F029"));
                  if (shape != null) {
                     shape.setInkAnnotation(true);
                     // A missing or unparseable hidden value gives 0.
                     shape.setInkHidden(ColorUtil.parseInt(child.attributeValue("是否隐藏_F028"), 0));
                  }
               }
            }
         }
      }

      // 图片颜色设置
      Element pictureProps = this.host.findExtension("图形集/图形/预定义图形/属性/图片属性");
      // Each child names a shape, and only shapes whose editor is a PictureObject get a
      // transparent color.
      if (pictureProps != null && this.shapesByName != null) {
         List list = pictureProps.elements();
         if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; ++i) {
               Element child = (Element) list.get(i);
               if ("图片属性_F02D".equals(child.getName())) {
                  EditableObject shape = this.shapesByName.get(child.attributeValue("图形引用_F02E"));
                  // The color is parsed with ColorUtil.parseColor.
                  SolidObjectEditor editor = shape != null ? shape.getEditor() : null;
                  if (shape != null && editor instanceof PictureObject) {
                     ((PictureObject) editor).setTransparentColor(ColorUtil.parseColor(child.attributeValue("透明色_F02F")));
                  }
               }
            }
         }
      }

   }
}
