/*
 * Collects the properties of one shape group from the reader and builds a grouped or container
 * shape from them. accept and onAttribute take keywords and numeric parameters. writeText and
 * flushBuffer gather name/value text pairs and pass them to setAttribute under the hash of the
 * name. Nested destinations pushed from accept add their finished shapes to pendingShapes.
 * finishObject then turns those children into a GroupShape2 or an ObjectContainer and applies
 * alignment, wrap, margins, layer, rotation, flips and bounds. It then either inserts the result
 * through the reader or, for a nested group, appends it to the caller's shapes list.
 */
package emo.fc.loader;

import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.format.NumberParser2;
import app.doors.DoorsRecord;
import emo.doc.attr.constants.ClassIdConstants;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.editor.control.EditableObject;
import app.shape.edit.ObjectEditor;
import app.shape.edit.ObjectRotator;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.GroupShape2;
import emo.drawing.shape.ObjectContainer;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;

public class FrameShapeBuilder extends FieldCommandBase {
   /**
    * Caller-owned list; a nested builder appends its finished group here, and that list is the
    * parent's pendingShapes.
    */
   ArrayList<EditableObject> shapes;
   /**
    * Children gathered by the destinations pushed from accept; in container mode finishObject
    * replaces it with every shape but the first.
    */
   private ArrayList<EditableObject> pendingShapes;
   private DoorsRecord document;
   /**
    * Slots filled by onAttribute: 0 to 3 become left, top, right and bottom of a top-level frame,
    * 4 the shape id, 5 and 7 wrap arguments, 6 the wrap text type, and 8 the group key, which is
    * used only when hasExtraId is set.
    */
   protected int[] styleValues = new int[9];
   /**
    * Wrap polygon as x,y pairs, each coordinate divided by 216 in setAttribute; stays null when no
    * points were given.
    */
   float[] points;
   /**
    * Hash of the pending property name, -1 while there is none; flushBuffer applies it together
    * with pendingValue.
    */
   private int pendingKey = -1;
   private String pendingValue = "";
   private boolean collectingText;
   private boolean appendingText;
   private boolean keyPending;
   private boolean anchorLock;
   private float rotation;
   private int offsetTop;
   private int offsetLeft;
   private int offsetRight;
   private int offsetBottom;
   private int offsetOther;
   /**
    * Default of 114300 EMU, which is 9 points after the 12700-per-point division in finishObject.
    */
   private int marginLeft = 114300;
   private int marginTop = 114300;
   private int marginBottom;
   private int layoutWidth;
   private int layoutHeight;
   private int layoutDepth;
   private int widthValue;
   private boolean flipHorizontal;
   /**
    * Defaults to 2; keywords in accept set 0, 1 or 2, and setAttribute parses any number with 2 as
    * the default argument.
    */
   private byte horAlignTo = 2;
   private byte verAlignTo = 2;
   /**
    * -1 means unset; finishObject passes any other value on lowered by one.
    */
   private byte horAlignType = -1;
   private byte verAlignType = -1;
   private boolean hidden;
   private boolean flipVertical;
   private boolean locked;
   private boolean keepRatio;
   private boolean wrapText;
   /**
    * Both default to true, and setAttribute turns them false for any value other than "1".
    */
   private boolean tableLayout = true;
   private boolean allowOverlap = true;
   private String name;
   /**
    * Set by a property whose mere presence, whatever its value, makes finishObject build an
    * ObjectContainer.
    */
   private boolean asContainer;
   /**
    * Records that styleValues[8] was given; it chooses addToGroup over addLayer for a top-level
    * shape.
    */
   private boolean hasExtraId;
   /**
    * True for a nested group: bounds then come from widthValue and the layout fields, and the
    * result goes to shapes instead of being inserted.
    */
   private boolean isGroup;

   /**
    * The target document is the reader's altSheet; each builder starts with its own empty child
    * list.
    */
   public FrameShapeBuilder(RtfReader reader, boolean isGroup, ArrayList<EditableObject> shapes) {
      super(reader);
      this.isGroup = isGroup;
      this.shapes = shapes;
      this.pendingShapes = new ArrayList();
      this.document = reader.altSheet;
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   // keys are the hash codes of the property names
   public void setAttribute(int key, String value) {
      // Boolean properties become true only for the exact text "1"; two different keys each map to
      // flipHorizontal and to flipVertical.
      switch(key) {
      case -2121706758:
         this.locked = "1".equals(value);
         return;
      case -2043674343:
         this.name = value;
         return;
      case -1857318844:
         this.allowOverlap = "1".equals(value);
         return;
      case -1797592286:
         this.hidden = "1".equals(value);
         return;
      case -1746686384:
         this.offsetLeft = NumberParser2.parseInt(value, 0);
         return;
      case -1483230426:
         this.offsetTop = NumberParser2.parseInt(value, 0);
         return;
      case -1306825547:
      case -191726872:
         this.flipHorizontal = "1".equals(value);
         return;
      case -1306825533:
      case -191726858:
         this.flipVertical = "1".equals(value);
         return;
      case -934666756:
         this.layoutWidth = NumberParser2.parseInt(value, 0);
         return;
      case -899438556:
         this.layoutDepth = NumberParser2.parseInt(value, 0);
         return;
      case -568618749:
         this.layoutHeight = NumberParser2.parseInt(value, 0);
         return;
      case -391265469:
         this.horAlignTo = (byte)NumberParser2.parseInt(value, 2);
         return;
      case -391265455:
         this.verAlignTo = (byte)NumberParser2.parseInt(value, 2);
         return;
      case -40300674: {
         // 16.16 fixed point degrees; negative angles are brought into range
         float angle = (float)NumberParser2.parseInt(value, 0) / 65536.0F;

         while(true) {
            this.rotation = angle;
            angle = this.rotation;
            if (!(angle < 0.0F)) {
               return;
            }

            angle += 360.0F;
         }
      }
      case 3081578:
         this.asContainer = true;
         return;
      case 3446932:
         this.horAlignType = (byte)NumberParser2.parseInt(value, -1);
         return;
      case 3446946:
         this.verAlignType = (byte)NumberParser2.parseInt(value, -1);
         return;
      case 268067210:
         this.offsetBottom = NumberParser2.parseInt(value, 0);
         return;
      case 506351190:
         this.offsetRight = NumberParser2.parseInt(value, 0);
         return;
      case 1089853504:
         this.widthValue = NumberParser2.parseInt(value, 0);
         return;
      case 1270125240:
         this.marginTop = NumberParser2.parseInt(value, 114300);
         return;
      case 1270158045:
         this.offsetOther = NumberParser2.parseInt(value, 0);
         return;
      case 1385154895:
         this.keepRatio = "1".equals(value);
         return;
      case 1638785817: {
         // Each point is divided by 216, so (2160, 4320) becomes (10.0, 20.0); an empty list
         // leaves points as it was.
         ArrayList pointList = EmbeddedObjectLoader.parsePointList(value);
         int pointCount = pointList.size();
         if (pointCount > 0) {
            this.points = new float[pointCount * 2];

            for(int index = 0; index < pointCount; ++index) {
               float[] point = (float[])pointList.get(index);
               float[] points = this.points;
               int pos = index * 2;
               points[pos] = point[0] / 216.0F;
               points[pos + 1] = point[1] / 216.0F;
            }
         }
         break;
      }
      case 1774602064:
         this.marginBottom = NumberParser2.parseInt(value, 0);
         return;
      case 1841663611:
         this.wrapText = "1".equals(value);
         return;
      case 1895316343:
         this.tableLayout = "1".equals(value);
         return;
      case 1980451819:
         this.marginLeft = NumberParser2.parseInt(value, 114300);
      default:
         return;
      }

   }

   @Override
   public void writeText(String text) {
      // While collecting, the first text after a name keyword is hashed into pendingKey, and text
      // after a value keyword accumulates in pendingValue; any other text goes to the superclass.
      if (this.collectingText) {
         if (this.keyPending) {
            this.pendingKey = text.hashCode();
            this.keyPending = false;
         }

         if (this.appendingText) {
            this.pendingValue += text;
         }
      } else {
         super.writeText(text);
      }

   }

   @Override
   public void flushBuffer() {
      super.flushBuffer();
      // A pair is applied only once both a name and a non-empty value are present; a name without
      // a value stays pending until a later name replaces it.
      if (this.pendingKey != -1 && !"".equals(this.pendingValue)) {
         this.setAttribute(this.pendingKey, this.pendingValue);
         this.pendingKey = -1;
         this.pendingValue = "";
      }

   }

   @Override
   public boolean accept(int keyword) {
      switch(keyword) {
      case -2095806848:
         this.verAlignTo = 0;
         return true;
      case -1594075040:
         this.horAlignTo = 1;
         return true;
      case -1593151519:
         this.verAlignTo = 1;
         return true;
      case -1593151182:
         this.verAlignTo = 2;
         return true;
      case -1244722533:
         this.anchorLock = true;
         return true;
      case -903129526:
         // The nested group builder writes its finished shape into this builder's pendingShapes.
         this.reader.pushDestination(new FrameShapeBuilder(this.reader, true, this.pendingShapes));
         return true;
      // Starts a property name: the next text becomes the key, and appending stops through the
      // shared exit below.
      case 3675:
         this.collectingText = true;
         this.keyPending = true;
         break;
      // Also stops appending, but without expecting a key.
      case 3677:
         this.collectingText = true;
         this.keyPending = false;
         break;
      // Starts a property value; it returns directly so appendingText stays true.
      case 3683:
         this.collectingText = true;
         this.keyPending = false;
         this.appendingText = true;
         return true;
      case 113851:
         // Single shapes are loaded by EmbeddedObjectLoader into the same pendingShapes list.
         this.reader.pushDestination(new EmbeddedObjectLoader(this.reader, keyword, this.pendingShapes));
         return true;
      case 1038129383:
         this.horAlignTo = 2;
         return true;
      case 1311656767:
         this.horAlignTo = 0;
         return true;
      default:
         return super.accept(keyword);
      }

      // Reached only from the two text keywords above.
      this.appendingText = false;
      return true;
   }

   @Override
   public boolean onAttribute(int keyword, int param) {
      switch(keyword) {
      case -1602249050:
         this.styleValues[3] = param;
         break;
      case -903125012:
         this.styleValues[4] = param;
         break;
      case -903117126:
         this.styleValues[1] = param;
         break;
      case -903114155:
         this.styleValues[6] = param;
         break;
      case -314195391:
         this.styleValues[2] = param;
         break;
      case 3529503:
         // This slot also marks the shape to join a group keyed by styleValues[8] when it is
         // inserted.
         this.hasExtraId = true;
         this.styleValues[8] = param;
         break;
      case 109414614:
         this.styleValues[5] = param;
         break;
      case 745461934:
         this.styleValues[7] = param;
         break;
      case 2067892034:
         this.styleValues[0] = param;
         break;
      default:
         // Unknown keywords go to the superclass, which decides the return value.
         return super.onAttribute(keyword, param);
      }

      return true;
   }

   @Override
   public void finishObject() {
      try {
         int count = this.pendingShapes.size();
         // With no children nothing is built, and the gathered properties are dropped.
         if (count == 0) {
            return;
         }

         ArrayList<EditableObject> children = null;
         GroupShape group;
         int anchorParagraph;
         int anchorSection;
         int anchorOffset;
         int anchorCell;
         int anchorRow;
         // Container mode: the first child is not added; it lends its five attribute indexes,
         // which are put back after the defaults are applied.
         if (this.asContainer) {
            ObjectContainer container = new ObjectContainer(this.document, null);
            group = container;
            group.setGroupContainer(true);
            group.setObjectType(1);
            anchorParagraph = -1;
            anchorSection = -1;
            anchorOffset = -1;
            anchorCell = -1;
            anchorRow = -1;

            for(int index = 0; index < count; ++index) {
               EditableObject shape = this.pendingShapes.get(index);
               // If the first child is null, children stays null and pendingShapes keeps all its
               // entries.
               if (index == 0 && shape != null) {
                  // the first shape supplies the anchor of the container
                  anchorParagraph = shape.getLineAttrIndex(); // choice: the same first-commit names as the default-attribute block below, read back with the getters of those rows
                  anchorSection = shape.getFillAttr();
                  anchorOffset = shape.getLineColorIndex();
                  anchorCell = shape.getShadowAttr();
                  anchorRow = shape.getEffectAttr();
                  children = new ArrayList<>(count - 1);
               } else if (index != 0) {
                  container.addChild(shape, false);
                  if (children != null) {
                     children.add(shape);
                  }
               }
            }

            // From here on count is one less, so the owner loop below skips the first shape.
            if (children != null) {
               this.pendingShapes = children;
               count = children.size();
            }

            // The container stays suspended while it is configured and is resumed only after
            // setFrame.
            container.setSuspended(true);
            group.setChanged(false);
         } else {
            group = new GroupShape2(this.document, count, null);
            int[] childIds = group.getChildIds();
            // Every child gets the same level value, and the counter then moves up so the next
            // group gets a higher one.
            int zOrder = ShapeUtils2.maxZOrder;

            for(int index = 0; index < count; ++index) {
               EditableObject shape = this.pendingShapes.get(index);
               ObjectEditor.setLevelInfo(shape, zOrder, false);
               childIds[index] = shape.getId();
            }

            ++ShapeUtils2.maxZOrder;
            FileContext context = this.reader.getFileContext();
            int section = context.getPictureId(); // choice: the seven FileContext attribute indexes in bindStream order (picture, width, height, color, style, text, mark), copied when the first is positive, as the twins WriterParser.applyShapeLayout and NoteReader copy them to a new shape
            // The seven indexes are copied only when the picture index is positive.
            if (section > 0) {
               group.setFillAttr(section); // choice: the rows of the default attributes, as the twin ShapeRecordReader.applyDefaults stores the same seven FileContext ids
               group.setLineAttrIndex(context.getWidthId());
               group.setLineFillIndex(context.getHeightId());
               group.setShadowAttr(context.getColorId());
               group.setEffectAttr(context.getStyleId());
               group.setCheckedState(context.getTextId());
               group.setSharedAttrIndex2(context.getMarkId()); // choice: the markId row (268435471) goes to setSharedAttrIndex2 in the three twins (ShapeRecordReader.applyDefaults, NoteReader, WriterParser.applyShapeLayout)
            }

            anchorParagraph = -1;
            anchorSection = -1;
            anchorOffset = -1;
            anchorCell = -1;
            anchorRow = -1;
         }

         // Calls after this line override whatever the defaults set.
         ShapeUtil.applyDefaultOthers(group); // choice: initShape is applyDefaultOthers: ShapeRecordReader follows applyDefaults with applyDefaultOthers where BiffWorkbookReader called initShape
         group.setShapeId(this.styleValues[4]);
         // For a container, restores the first child's indexes captured above.
         if (this.asContainer && anchorParagraph != -1) {
            group.setLineAttrIndex(anchorParagraph);
            group.setFillAttr(anchorSection);
            group.setLineFillIndex(anchorOffset);
            group.setShadowAttr(anchorCell);
            group.setEffectAttr(anchorRow);
         }

         if (this.flipHorizontal) {
            group.setFlipHorizontal(true);
         }

         if (this.flipVertical) {
            group.setFlipVertical(true);
         }

         if (this.hidden) {
            group.setHidden(true); // choice: the hidden key 16357 (setHidden/isHidden pair; getHiddenState reads it back as 1)
         }

         // The stored type is lowered by one, with -1 kept as unset: 1 becomes 0, 3 becomes 2, and
         // 0 also becomes -1.
         byte alignType = this.horAlignType;
         if (alignType != -1) {
            alignType = (byte)(alignType - 1);
         }

         group.setHorAlignType(alignType);
         alignType = this.verAlignType;
         if (alignType != -1) {
            alignType = (byte)(alignType - 1);
         }

         group.setVerAlignType(alignType);
         group.setHorAlignTo(this.horAlignTo);
         group.setVerAlignTo(this.verAlignTo);
         byte verAlign = this.verAlignTo;
         // Only references 0 and 1 fix the shape in place; any other value, including the default
         // 2, lets it move with text.
         if (verAlign != 0 && verAlign != 1) {
            group.setMovedByText(true);
         } else {
            group.setMovedByText(false);
         }

         String name = this.name;
         if (name != null && name.length() > 0) {
            group.setName(this.name);
         }

         group.setWrapTextType((byte)this.styleValues[6]);
         RtfReader reader = this.reader;
         int[] values = this.styleValues;
         reader.applyShapeWrap(group, values[5], values[7], this.wrapText, this.locked, this.keepRatio); // choice: the same words (shpwr, shpfblwtxt, fBehindDocument, fLockPosition, fLockRotation) that EmbeddedObjectLoader hands to applyShapeWrap
         group.setAnchorLock(this.anchorLock);
         group.setTableLayout(this.tableLayout);
         group.setAllowOverlap(this.allowOverlap);
         // distances are given in EMU, 12700 per point
         ShapeUtil.setShapeOthers(group, // choice: the same steps as EmbeddedObjectLoader:1311-1316 (growOthers, scaleShortArray on 16309/16310/16307/16308, setShapeOthers)
               ShapeUtil.scaleShortArray(ShapeUtil.scaleShortArray(ShapeUtil.scaleShortArray(ShapeUtil.scaleShortArray(ShapeUtil.growOthers(group, 4), 16309,
               this.marginLeft / 12700.0F * MeasureUtil.pixelsPerPoint), 16310, this.marginTop / 12700.0F * MeasureUtil.pixelsPerPoint), 16307,
               this.offsetLeft / 12700.0F * MeasureUtil.pixelsPerPoint), 16308, this.marginBottom / 12700.0F * MeasureUtil.pixelsPerPoint));
         group.setCoordinateState((byte)1);
         // The count taken before addObject becomes the group's layer id; with three such objects
         // already present, the group gets 3.
         int layerId = AuxSheetUtil.getCount(this.document, 49);
         AuxSheetUtil.addObject(this.reader.control, this.document, 49, layerId, group);
         group.setLayerId(layerId);
         group.setObjectType(1);
         float[] points = this.points;
         if (points != null) {
            group.setWrapPolygon(points); // choice: the wrap polygon (setWrapPolygon/getWrapPolygon pair), as twin EmbeddedObjectLoader:1133 and RecordParser:478 store it
            group.setDirty(false); // choice: the first-commit twin RecordParser:479 follows the stored wrap polygon with setDirty(false) at this step
         }

         // Runs over the possibly shortened list, so in container mode the first shape gets no
         // owner here.
         for(int index = 0; index < count; ++index) {
            this.pendingShapes.get(index).setOwner((Object)group);
         }

         group.setAngle(this.rotation);
         float left;
         float top;
         float right;
         int bottomValue;
         // Nested groups read the frame from widthValue and the three layout fields, top-level
         // shapes from styleValues 0 to 3; each value is scaled by twipToPixel.
         if (this.isGroup) {
            left = this.widthValue * ClassIdConstants.twipToPixel;
            top = this.layoutWidth * ClassIdConstants.twipToPixel;
            right = this.layoutHeight * ClassIdConstants.twipToPixel;
            bottomValue = this.layoutDepth;
         } else {
            left = this.styleValues[0] * ClassIdConstants.twipToPixel;
            top = this.styleValues[1] * ClassIdConstants.twipToPixel;
            right = this.styleValues[2] * ClassIdConstants.twipToPixel;
            bottomValue = this.styleValues[3];
         }

         float bottom = bottomValue * ClassIdConstants.twipToPixel;
         group.setBounds(ClassIdConstants.twipToPixel * this.offsetTop, ClassIdConstants.twipToPixel * this.offsetRight, ClassIdConstants.twipToPixel * this.offsetOther, ClassIdConstants.twipToPixel * this.offsetBottom, true); // choice: child space via setBounds(l, t, r, b, true) (ElementAttributes chOff/chExt twin)
         // The angle chooses the bounds adjustment below: 90 and 270 take it, while 0, 30 and 180
         // do not.
         float angle = this.rotation;
         // For angles in [45,135) or [225,315) the bounds are adjusted before setFrame.
         if (angle >= 45.0F && angle < 135.0F || angle >= 225.0F && angle < 315.0F) {
            // shapes turned by about a quarter turn get adjusted bounds
            float[] bounds = ShapeUtil.scaleRange(new float[]{left, top, right, bottom});
            left = bounds[0];
            top = bounds[1];
            right = bounds[2];
            bottom = bounds[3];
         }

         // Width and height are right minus left and bottom minus top: left 10 and right 110 give
         // a width of 100.
         group.setFrame(left, top, right - left, bottom - top);
         if (this.asContainer) {
            ((ObjectContainer)group).setSuspended(false);
            group.containerCreated = true;
         }

         // Mirroring runs after setFrame, so it acts on the final frame.
         boolean flipH = this.flipHorizontal;
         if (flipH || this.flipVertical) {
            ObjectRotator.mirrorAcrossCenter(group, flipH, this.flipVertical);
         }

         // Top-level shapes join a group keyed by styleValues[8] or get their own layer; then text
         // collection ends and the reader inserts the shape.
         if (!this.isGroup) {
            if (this.hasExtraId) {
               this.reader.addToGroup(this.styleValues[8], group); // choice: the shape's layer kept by its \shpz order, as EmbeddedObjectLoader:1335 does with addToGroup(numbers[8], shape) before falling back to addLayer
            } else {
               ((WPShapeMediator)this.reader.control.getHandler(2)).addLayer(layerId);
            }

            this.collectingText = false;
            this.reader.insertShape(group); // choice: the anchor step, as EmbeddedObjectLoader ends a top-level shape with host.insertShape(shape)
         } else {
            // The parent builder's finishObject picks this group up from its pendingShapes.
            this.shapes.add(group);
         }
      } catch (Exception e) {
         // Any exception stops the build and is only printed; steps already taken, such as the
         // layer registration, stay in place.
         e.printStackTrace();
      }

   }

   @Override
   public void reset() {
      // After this the builder has no document, no style slots and no value text, so it must not
      // be used to build again.
      super.reset();
      this.document = null;
      this.styleValues = null;
      this.pendingValue = null;
   }
}
