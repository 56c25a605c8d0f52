package emo.drawing.shape;

import com.android.a.a.ag;
import com.android.a.a.e_2;
import com.android.a.a.g;
import com.android.a.a.x;
import com.android.a.a.d.i;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsBaseObject;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.gui.control.ControlState;
import app.shape.edit.LayoutHelper;
import emo.drawing.model.ShapeBounds;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.effect.EffectInfo;
import emo.book.model.SheetView;
import app.table.action.TextEditor;
import emo.style.FillPainter;
import emo.style2.ShapeStyle;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

// This file holds part of the ShapeObject class: attribute getters and flag accessors,
// the text and size refresh logic, and the rotation and callout-arrow path computation.
public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {
   private static transient i pathBufferA;
   private static transient i pathBufferB;
   public transient int attrA;
   public transient int attrB;
   public transient int attrC;
   public transient int attrD;
   public transient int attrSlotE;
   public transient int attrSlotF;
   protected transient com.android.a.a.e.e cachedBitmap;
   public transient n anchor;
   protected transient ControlState controlState;
   transient EffectInfo effectInfo;
   protected transient boolean clipped;
   protected transient EditableObject[] childShapes;
   transient boolean grouped;
   protected transient ArrayList<Float> pointList;
   protected transient int[] charSpacingIds;
   protected transient boolean dirtyFlag;
   transient p viewRect;
   transient boolean disposed;
   protected transient boolean visibleFlag;
   public transient boolean fcLayoutPending;
   protected transient g fillPaint;
   public transient boolean sizeChanged;
   transient boolean refreshPending;
   transient com.android.a.a.e.e[] cachedImages;
   transient boolean boundsChanged;
   protected transient EditableObject[] cachedParts;
   private transient SolidObjectEditor cachedContent;
   private transient int startX;
   private transient int startY;
   private transient boolean hasName;
   private transient EditableObject parentObject;
   private transient boolean hasMarks;
   private transient boolean inGroupFlag;
   private transient g borderPaint;
   private transient boolean cacheEnabled;
   private transient byte[] byteData;
   private transient String label;
   private transient boolean startConnected;
   private transient e_2 renderState;
   private transient boolean endConnected;
   private transient int pathIdx;
   private transient int childIdsCache;
   private transient int topIndex;
   private transient int rightIndex;
   private transient int shapeState;
   private transient boolean layoutLocked;
   private transient FillPainter clickHandler;
   private transient FillPainter handlerSet;
   private transient Vector children;
   private transient boolean selectedFlag;
   private boolean objectReserved;
   private transient g strokePaint;
   private transient g shadowPaint;
   protected float boundsWidth;
   protected float boundsHeight;
   protected float boundsX;
   protected float boundsY;
   public transient int arrowType;
   public transient int attrY;
   private boolean levelFlag;
   protected int mode;
   protected byte alignment;
   protected transient boolean contentLoaded;
   transient boolean linked;
   private transient int branchIndex;
   private transient int cachedPath;
   private transient int altText;
   private transient int angle2;
   private transient int groupDepth;
   private transient boolean endStale;
   private transient boolean startStale;
   private transient boolean topStale;
   private transient boolean borderFlag;
   private transient float pageX;
   private transient float pageY;
   private transient long oldOffset;
   private transient byte anchorMode;
   private transient boolean needsInit;
   transient int flagIndex;
   private transient boolean inControl;
   public transient int attrE;
   private transient boolean floating;
   private transient int wrapIndex;
   private transient boolean wrapChanged;
   protected transient DoorsRecord documentRef;
   protected transient AttributeTable attributeTable;

   @Override
   public int getLeftInset() {
      return CellRangeUtils.lookupRef(this.others, 16023);
   }

   @Override
   public int getTopInset() {
      return CellRangeUtils.lookupRef(this.others, 16024);
   }

   public int getAttrIndex() {
      return CellRangeUtils.lookupRef(this.others, 16027);
   }

   @Override
   public Object getSharedValue() {
      int index = this.getAttrIndex();
      return this.documentRef.getSharedObject(24, index);
   }

   public int getFlagIndex() {
      return this.flagIndex;
   }

   @Override
   public float getOffsetX() {
      return CellRangeUtils.getFloat(this.others, 16017);
   }

   @Override
   public float getOffsetY() {
      return CellRangeUtils.getFloat(this.others, 16350);
   }

   @Override
   public boolean isWrapEnabled() {
      int value = CellRangeUtils.lookupRef(this.others, 16105);
      return !CellRangeUtils.isValid(value) || value == 1;
   }

   @Override
   public boolean isLocked() {
      boolean valid = CellRangeUtils.isValid(CellRangeUtils.lookupRef(this.others, 16248));
      if (!valid) {
         return true;
      } else {
         return CellRangeUtils.lookupRef(this.others, 16248) == 1;
      }
   }

   @Override
   public int getRowIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16354);
      return CellRangeUtils.isValid(value) ? value : -1;
   }

   @Override
   public int getColumnIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16355);
      return CellRangeUtils.isValid(value) ? value : -1;
   }

   @Override
   public boolean isHidden() {
      int value = CellRangeUtils.lookupRef(this.others, 16357);
      return CellRangeUtils.isValid(value) && value == 1;
   }

   @Override
   public boolean isRotated() {
      int value = CellRangeUtils.lookupRef(this.others, 16358);
      return CellRangeUtils.isValid(value) && value == 1;
   }

   @Override
   public boolean isFlipped() {
      int value = CellRangeUtils.lookupRef(this.others, 16359);
      return !CellRangeUtils.isValid(value) || value == 1;
   }

   @Override
   public int[] getPointArray() {
      int index = this.getAdjustIndex();
      return (int[])this.documentRef.getSharedObject(38, index);
   }

   public int getSubAttrIndex() {
      return CellRangeUtils.lookupRef(this.others, 32723);
   }

   @Override
   public Object getSubValue() {
      int index = this.getSubAttrIndex();
      return this.documentRef.getSharedObject(34, index);
   }

   @Override
   public Vector getChildVector() {
      return this.children;
   }

   @Override
   public int getStyleIndex() {
      return CellRangeUtils.lookupRef(this.others, 32726);
   }

   @Override
   public ShapeStyle getStyle() {
      int index = this.getStyleIndex();
      return (ShapeStyle)this.documentRef.getSharedObject(29, index);
   }

   @Override
   public int getBorderIndex() {
      return CellRangeUtils.lookupRef(this.others, 32727);
   }

   @Override
   public ShapeStyle getBorder() {
      int index = this.getBorderIndex();
      return (ShapeStyle)this.documentRef.getSharedObject(29, index);
   }

   @Override
   public int getFillIndex() {
      return CellRangeUtils.lookupRef(this.others, 32728);
   }

   @Override
   public Object getFill() {
      int index = this.getFillIndex();
      return this.documentRef.getSharedObject(30, index);
   }

   @Override
   public boolean isBoldFlag() {
      int flags = CellRangeUtils.lookupRef(this.others, 16001);
      if (!CellRangeUtils.isValid(flags)) {
         return false;
      } else {
         return (flags & 1) != 0;
      }
   }

   @Override
   public boolean isItalicFlag() {
      int flags = CellRangeUtils.lookupRef(this.others, 16001);
      if (!CellRangeUtils.isValid(flags)) {
         return false;
      } else {
         return (flags & 2) != 0;
      }
   }

   @Override
   public int getBorderValue() {
      int value = CellRangeUtils.lookupRef(this.others, 16002);
      if (CellRangeUtils.isValid(value) && value < 104) {
         return value;
      } else {
         return 0;
      }
   }

   @Override
   public int getPathIndex() {
      return CellRangeUtils.lookupRef(this.others, 32729);
   }

   @Override
   public int[] getPathPoints() {
      // Path points exist only for alignment 2. Any other alignment returns null.
      if (this.alignment != 2) {
         return null;
      } else {
         int index = this.getPathIndex();
         return (int[])this.documentRef.getSharedObject(40, index);
      }
   }

   @Override
   public int getStartIndex() {
      // The index is read lazily. The stale flag forces one lookup, and later calls reuse the
      // cached value. Values that fail validation are reported as -1.
      if (this.startStale) {
         this.startStale = false;
         this.childIdsCache = CellRangeUtils.lookupRef(this.others, 16003);
      }

      if (!CellRangeUtils.isValid(this.childIdsCache)) {
         return -1;
      } else {
         return this.childIdsCache;
      }
   }

   @Override
   public int getEndIndex() {
      if (this.endStale) {
         this.endStale = false;
         this.pathIdx = CellRangeUtils.lookupRef(this.others, 16004);
      }

      if (!CellRangeUtils.isValid(this.pathIdx)) {
         return -1;
      } else {
         return this.pathIdx;
      }
   }

   @Override
   public float getMarginLeft() {
      // Invalid float margins read as 0, so callers never see the invalid marker.
      float value = CellRangeUtils.getFloat(this.others, 16005);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public float getMarginTop() {
      float value = CellRangeUtils.getFloat(this.others, 16006);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public int getStartColumn() {
      // Same lazy pattern as getStartIndex, with borderFlag acting as the stale flag.
      if (this.borderFlag) {
         this.rightIndex = CellRangeUtils.lookupRef(this.others, 16007);
         this.borderFlag = false;
      }

      if (!CellRangeUtils.isValid(this.rightIndex)) {
         return -1;
      } else {
         return this.rightIndex;
      }
   }

   @Override
   public int getStartRow() {
      if (this.topStale) {
         this.topStale = false;
         this.topIndex = CellRangeUtils.lookupRef(this.others, 16008);
      }

      if (!CellRangeUtils.isValid(this.topIndex)) {
         return -1;
      } else {
         return this.topIndex;
      }
   }

   @Override
   public float getMarginRight() {
      float value = CellRangeUtils.getFloat(this.others, 16009);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public float getMarginBottom() {
      float value = CellRangeUtils.getFloat(this.others, 16010);
      return !CellRangeUtils.isValidFloat(value) ? 0.0F : value;
   }

   @Override
   public int getAlignment() {
      // Only 0, 1 and 2 are accepted. Anything else, including a missing value, becomes 0.
      int value = CellRangeUtils.lookupRef(this.others, 16011);
      if (CellRangeUtils.isValid(value) && value >= 0 && value <= 2) {
         return value;
      } else {
         return 0;
      }
   }

   @Override
   public int getFirstRow() {
      int value = CellRangeUtils.lookupRef(this.others, 16029);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   @Override
   public int getFirstColumn() {
      int value = CellRangeUtils.lookupRef(this.others, 16030);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   // Effective rotation angle relative to the given ancestor, taking the flips of all
   // enclosing groups into account.
   public float getMeasure(EditableObject ancestor) {
      // Rotation is in degrees. Zero returns at once, so group flips never turn an unrotated
      // shape.
      float angle = this.getRotation();
      if (angle != 0.0F) {
         boolean flipH = this.isFlipH();
         boolean flipV = this.isFlipV();

         // Walk up the group chain until the given ancestor. Each horizontal or vertical flip on
         // the way toggles this shape's effective flip. The ancestor must be on the chain, because
         // the cast and loop run until it is reached.
         for(GroupShape2 group = (GroupShape2)this.getBoundEditor(); group != ancestor; group = (GroupShape2)group.getBoundEditor()) {
            // For a clipped shape the outermost group has no bound editor. There, flips come from
            // its paint bounds, where left greater than right or top greater than bottom means
            // that group is drawn mirrored.
            if (this.clipped && group.getBoundEditor() == null) {
               ShapeBounds groupBounds = group.getPaintBounds();
               if (groupBounds.getLeft() > groupBounds.getRight()) {
                  flipH = !flipH;
               }

               if (groupBounds.getTop() > groupBounds.getBottom()) {
                  flipV = !flipV;
               }
            } else {
               if (group.isFlipH()) {
                  flipH = !flipH;
               }

               if (group.isFlipV()) {
                  flipV = !flipV;
               }
            }
         }

         // A single flip mirrors the angle, for example 30 becomes 330. A flip on both axes
         // mirrors twice and gives back 30.
         if (flipH) {
            angle = 360.0F - angle;
         }

         if (flipV) {
            angle = 360.0F - angle;
         }

         // Near-vertical angles swap the meaning of the horizontal and vertical axes. The bounds
         // flips must then be tracked separately. When exactly one axis is flipped, the mirrored
         // angle is also tested.
         if (ShapeUtils2.isRotatedVertical(angle) || flipH != flipV && ShapeUtils2.isRotatedVertical(360.0F - angle)) {
            ShapeBounds bounds = this.getPaintBounds();
            boolean boundsFlipH = bounds.isHorizontallyFlipped();
            boolean boundsFlipV = bounds.isVerticallyFlipped();

            for(Object current = this.getBoundEditor(); current != ancestor; current = ((GroupShape2)current).getBoundEditor()) {
               GroupShape2 group = (GroupShape2)current;
               boolean vertical = ShapeUtils2.isRotatedVertical(group.getTotalRotation());
               boolean groupFlipH;
               boolean groupFlipV;
               if (this.clipped && group.getBoundEditor() == null) {
                  ShapeBounds groupBounds = group.getPaintBounds();
                  groupFlipH = groupBounds.getLeft() > groupBounds.getRight();
                  groupFlipV = groupBounds.getTop() > groupBounds.getBottom();
               } else {
                  groupFlipH = group.isFlipH();
                  groupFlipV = group.isFlipV();
               }

               // Inside a group rotated to vertical, that group's horizontal flip acts on this
               // shape's vertical axis, and the reverse.
               if (groupFlipH) {
                  if (!vertical) {
                     boundsFlipH = !boundsFlipH;
                  } else {
                     boundsFlipV = !boundsFlipV;
                  }
               }

               if (groupFlipV) {
                  if (!vertical) {
                     boundsFlipV = !boundsFlipV;
                  } else {
                     boundsFlipH = !boundsFlipH;
                  }
               }
            }

            // Each axis whose accumulated flip differs from the shape's own bounds adds half a
            // turn. If both differ, 360 is added and the modulo below cancels it.
            if (bounds.isVerticallyFlipped() != boundsFlipV) {
               angle += 180.0F;
            }

            if (bounds.isHorizontallyFlipped() != boundsFlipH) {
               angle += 180.0F;
            }
         }

         // Keeps the result below 360, for example 330 + 180 = 510 gives 150. Negative inputs
         // would stay negative, as Java's float remainder keeps the sign.
         angle %= 360.0F;
      }

      return angle;
   }

   @Override
   public int getMode() {
      return this.mode;
   }

   // Builds the arrow that points from the anchor cell to the shape, scaled and moved to the origin.
   @Override
   public ag computeShape(double scaleX, double scaleY, n origin) {
      // Any missing document, sheet or arrow end returns an empty path rather than null. Callers
      // can always draw the result.
      DoorsDocument document = DocumentRegistry.getDocument(this.getPaintBounds().getExtraText());
      if (document == null) {
         return new i(new com.android.a.a.ad());
      }

      SheetView sheet = document.getBook().getSheet(this.getPaintBounds().getAnchorX());
      if (sheet == null) {
         return new i(new com.android.a.a.ad());
      }

      // If the anchor cell lies inside a merged range, the arrow starts at that range's last
      // column instead of the cell's own column. Only the first matching range is used.
      Vector<CellRange> mergedRanges = sheet.getMergedRanges();
      int count = mergedRanges != null ? mergedRanges.size() : 0;
      int row = this.getFirstRow();
      int column = this.getFirstColumn();
      int index = 0;
      CellRange range;
      while (true) {
         range = null;
         if (index >= count) {
            break;
         }

         range = mergedRanges.get(index);
         if (range != null && range.contains(row, column)) {
            break;
         }

         index++;
      }

      if (range != null) {
         column = range.getEndColumn();
      }

      // The start point is measured from the sheet once and then cached in startX and startY.
      // Later calls reuse it until needsInit is set again. The row is decremented first, so the
      // height sums rows above the anchor row.
      if (this.needsInit) {
         this.startX = CellTextUtil.getColumnRangeWidth(sheet, 0, column);
         row--;
         this.startY = CellTextUtil.getRowsHeight(sheet, 0, row);
         this.needsInit = false;
      }

      // On a right-to-left sheet the x coordinate is mirrored against the total width for the end
      // computation. It is mirrored back at once afterwards, so the cached startX always stays in
      // left-to-right form.
      if (sheet.isRightToLeft()) {
         this.startX = sheet.getTotalWidth() - this.startX;
      }

      n start = new n.a(this.startX, this.startY);
      n end = this.buildMatrix(this.startX, this.startY, this.getLeft(), this.getTop(), this.getLeftEdge(), this.getRightEdge());
      if (sheet.isRightToLeft()) {
         this.startX = sheet.getTotalWidth() - this.startX;
      }

      // An x of -1 from buildMatrix signals that no end point could be found.
      if (end.a() == -1.0D) {
         return new i(new com.android.a.a.ad());
      }

      // Both points are scaled about the sheet origin and then shifted by the given origin.
      // Everything below works in that output space.
      start.a(origin.a() + start.a() * scaleX, origin.b() + start.b() * scaleY);
      end.a(origin.a() + end.a() * scaleX, origin.b() + end.b() * scaleY);
      com.android.a.a.d.k.a line = new com.android.a.a.d.k.a(start, end);
      // The head is 8 units long and 3 units wide on each side before scaling. At scale 1 the base
      // corners sit 8 units back from the tip and 3 units off the line. The tip is the start
      // point.
      double headLength = 8.0D * scaleX;
      double headHalfWidth = 3.0D * scaleY;
      double x1 = start.a();
      double y1 = start.b();
      double x2 = end.a();
      double y2 = end.b();
      double baseY1;
      double baseX1;
      double baseY2;
      double baseX2;
      // Each base corner lies on two circles. One is around the tip, with radius squared of 8² +
      // 3² = 73 at scale 1. The other is around the far end, with radius squared of (distance −
      // 8)² + 9. Subtracting the circle equations gives a line x = intercept + slope·y. Putting
      // that line back into the first circle gives a quadratic in y, whose two roots are the two
      // corners. This branch divides by x2 − x1, so an exactly vertical arrow takes the other
      // branch.
      if (x1 != x2) {
         // Intersect the two circles around the arrow tip to find the corners of the head.
         double halfWidthSq = headHalfWidth * headHalfWidth;
         double tipTerm = headLength * headLength + halfWidthSq - x1 * x1 - y1 * y1;
         double dx = x1 - x2;
         double dy = y1 - y2;
         double distSq = dx * dx + dy * dy;
         double linearTerm = (tipTerm - ((Math.sqrt(distSq) - headLength) * (Math.sqrt(distSq) - headLength) + halfWidthSq - x2 * x2 - y2 * y2)) / 2.0D;
         double dxReverse = x2 - x1;
         double intercept = linearTerm / dxReverse;
         double slope = dy / dxReverse;
         double quadA = slope * slope + 1.0D;
         double twoX1 = x1 * 2.0D;
         double quadB = intercept * 2.0D * slope - twoX1 * slope - y1 * 2.0D;
         // A negative discriminant, for example when the two points are closer than the head
         // length, yields NaN coordinates.
         double discriminant = quadB * quadB - 4.0D * quadA * (intercept * intercept - twoX1 * intercept - tipTerm);
         baseY1 = (Math.sqrt(discriminant) - quadB) / 2.0D / quadA;
         baseX1 = intercept + slope * baseY1;
         baseY2 = (-Math.sqrt(discriminant) - quadB) / 2.0D / quadA;
         baseX2 = intercept + slope * baseY2;
      } else {
         // A vertical arrow has its base straight above or below the tip, toward the far end, with
         // the corners offset horizontally by the half width.
         if (y1 < y2) {
            baseY1 = y1 + headLength;
         } else {
            baseY1 = y1 - headLength;
         }

         baseX1 = x1 + headHalfWidth;
         baseX2 = x1 - headHalfWidth;
         baseY2 = baseY1;
      }

      // The head triangle is closed first, from corner to corner to tip. The shaft line is then
      // appended as a separate, unconnected subpath.
      i path = new i();
      path.a((float)baseX1, (float)baseY1);
      path.b((float)baseX2, (float)baseY2);
      path.b((float)start.a(), (float)start.b());
      path.b();
      path.a(line, false);
      return path;
   }

   public x getPreview(boolean drawEffects) {
      return this.renderPreview(drawEffects, true);
   }

   @Override
   public void setAlignCode(byte code) {
      this.others = CellRangeUtils.setIntKeep(this.others, 16352, code, false);
   }

   @Override
   public void setAngle(float angle) {
      this.others = CellRangeUtils.setFloatKeep(this.others, 16006, angle, false);
   }

   @Override
   public void resetOrigin(float x, float y) {
      // Own position is reset first. Then every part and child is reset and marked dirty, so each
      // of them repaints at the new origin.
      this.updatePosition(x, y, x, y, 0);
      this.dirtyFlag = true;
      int partCount = this.countChildShapes();
      int childIndex = 0;

      for(int partIndex = 0; partIndex < partCount; ++partIndex) {
         this.cachedParts[partIndex].resetOrigin(x, y);
         this.cachedParts[partIndex].setDirty(true);
      }

      int childCount = this.countChildShapesB();

      for(; childIndex < childCount; ++childIndex) {
         this.childShapes[childIndex].resetOrigin(x, y);
         this.childShapes[childIndex].setDirty(true);
      }
   }

   @Override
   public void setBounds2(float x, float y, float width, float height) {
      this.boundsX = x;
      this.boundsY = y;
      this.boundsWidth = width;
      this.boundsHeight = height;
      ShapeBounds bounds = this.getPaintBounds();
      if (bounds != null) {
         // ShapeBounds takes right and bottom edges, so the width and height are turned back into
         // edge coordinates. For example, x = 10 and width = 5 give right = 15.
         bounds.setBounds(x, y, width + x, height + y);
      }
   }

   public void setStrokeIndex(int index, boolean force) {
      // Unless forced, reassigning the same index is skipped to avoid touching the attribute
      // table. A forced call registers the index without releasing any previous entry, which is
      // why the old values are passed as -1.
      if (!force && this.arrowType == index) {
         return;
      }

      if (force) {
         this.arrowType = this.attributeTable.replaceInt(-1, -1, -1, this.getTypeCodeB(), index, this.documentRef.getDocumentId());
      } else {
         this.arrowType = this.attributeTable.replaceInt(this.getTypeCodeB(), this.arrowType, this.documentRef.getDocumentId(), this.getTypeCodeB(), index, this.documentRef.getDocumentId());
      }

      // Cached images reflect the old stroke and must be rebuilt.
      this.clearImageCache();
   }

   protected void setFillColor(g fillPaint) {
      if (fillPaint != null && fillPaint.g() == 255) {
         int transparency = FillAttrKit.getFillAlphaValue(this.attributeTable, this.getTypeCodeB(), this.getLevelValue());
         if (transparency != 0) {
            // Only fully opaque paints are adjusted. The stored transparency is a percentage. For
            // example, 40 gives (100 − 40) / 100 × 255 = 153 alpha.
            fillPaint = new g(fillPaint.c(), fillPaint.e(), fillPaint.f(), (int)((100 - transparency) / 100.0F * 255.0F));
         }
      }

      this.fillPaint = fillPaint;
   }

   public final void updateCellStyle(AttributeTable sourceTable, AttributeTable targetTable, int targetDocId, int sourceDocId, int mergeFlags) {
      int typeCode = this.getTypeCodeB();
      // Only positive type codes take part in merging. Otherwise attrC keeps its current index.
      if (typeCode > 0) {
         this.attrC = AttributeTable.mergeAttribute(typeCode, this.attrC, sourceDocId, sourceTable, typeCode, targetDocId, mergeFlags, targetTable);
      }
   }

   @Override
   public void refreshContent(EditorController controller) {
      // A disposed shape is never refreshed.
      if (this.isDisposed()) {
         return;
      }

      try {
         // Only linked shapes have their content resized. Content type 7 is treated as a text
         // editor, and other content just receives the rounded shape size.
         if (this.linked) {
            SolidObjectEditor content = this.getContentObject();
            if (content != null && content.getContentType() == 7) {
               TextEditor textEditor = (TextEditor)content;
               boolean notifyLayout = false;
               try {
                  p viewBounds = this.getViewBounds();
                  // The view scale defaults to 1 when there is no controller or view. Text bounds
                  // are sent scaled, with width from d() and height from c().
                  double scale = controller != null && controller.getView() != null ? controller.getView().getViewScale() : 1.0D;
                  if (this.isFixedSize()) {
                     this.adjustTextBounds(textEditor, viewBounds);
                  }

                  // During a pending FC layout of a visible shape, the size is set without
                  // triggering layout, because dolayoutForFC runs just below. Otherwise the normal
                  // resize runs and the layout helper is notified afterwards.
                  if (this.visibleFlag && this.fcLayoutPending) {
                     textEditor.resetSizeNoLayout(-1.0F, -1.0F, (float)(viewBounds.d() * scale), (float)(viewBounds.c() * scale), scale);
                  } else {
                     notifyLayout = true;
                     try {
                        textEditor.resetSize(-1.0F, -1.0F, (float)(viewBounds.d() * scale), (float)(viewBounds.c() * scale), scale);
                     } catch (Exception e) {
                     }
                  }
               } catch (Exception e) {
               }

               // -1 means no layout ran. 0 means layout ran, or a pending FC layout was settled by
               // a size change. The value ends up in attrE.
               int layoutResult = -1;
               if (this.visibleFlag) {
                  if (this.fcLayoutPending) {
                     textEditor.dolayoutForFC(false);
                     this.fcLayoutPending = false;
                  } else {
                     textEditor.dolayout(false);
                  }

                  layoutResult = 0;
               }

               // A size change clears a pending FC layout even for a hidden shape. It then counts
               // as laid out.
               if (this.fcLayoutPending && this.sizeChanged) {
                  this.fcLayoutPending = false;
                  layoutResult = 0;
               }

               // sizeChanged is cleared here and again after the branch, so it is reset whichever
               // path was taken. Exceptions are swallowed, which can leave it set.
               this.sizeChanged = false;
               if (notifyLayout) {
                  LayoutHelper.notifyLayout(this, controller != null ? controller.getView() : null, layoutResult);
               }

               this.attrE = layoutResult;
            } else if (content != null) {
               content.resetSize(Math.round(this.getWidth()), Math.round(this.getHeight()));
            }
         }

         this.sizeChanged = false;
      } catch (Exception e) {
      }
   }

   @Override
   public void setFill(Object fill) {
      // A null fill removes the entry, so getFill then looks up the missing index. A non-null fill
      // is added to shared table 30 and its index is stored.
      if (fill != null) {
         int index = this.documentRef.addSharedObject(30, fill);
         this.others = CellRangeUtils.setIntKeep(this.others, 32728, index, false);
      } else {
         this.others = CellRangeUtils.removeRef(this.others, 32728);
      }
   }

   @Override
   public void setText(String text) {
      // The text goes into shared table 24. That is the same table getSharedValue reads.
      int index = this.documentRef.addSharedObject(24, text);
      this.others = CellRangeUtils.setIntKeep(this.others, 32645, index, false);
   }

   public void setPointArray(int[] points) {
      this.setAdjustValues(points, true);
   }

   @Override
   public boolean isLineShape() {
      // These border values are the ones reported as line shapes. 19 and 23 are not among them.
      switch(this.getBorderValue()) {
      case 13:
      case 14:
      case 15:
      case 16:
      case 17:
      case 18:
      case 20:
      case 21:
      case 22:
      case 24:
         return true;
      default:
         return false;
      }
   }

   @Override
   public boolean isSelectable2() {
      return (this.getTopMargin() & 2) == 2;
   }

   @Override
   public boolean isMovable() {
      return (this.getTopMargin() & 4) == 4;
   }

   public boolean isResizable() {
      return (this.getTopMargin() & 8) == 8;
   }

   @Override
   public int getLinkIndex() {
      int value = CellRangeUtils.lookupRef(this.others, 16021);
      return !CellRangeUtils.isValid(value) ? -1 : value;
   }

   @Override
   public boolean isGroupFlag() {
      int value = CellRangeUtils.lookupRef(this.others, 16025);
      if (!CellRangeUtils.isValid(value)) {
         return false;
      } else {
         return value != 0;
      }
   }

   @Override
   public int getAnchorType() {
      int value = CellRangeUtils.lookupRef(this.others, 16022);
      // Values above 2 and missing values both become -1.
      return !CellRangeUtils.isValid(value) || value > 2 ? -1 : value;
   }

   @Override
   public boolean isDrawable() {
      int type = this.getShapeType();
      // Type 10 also draws while editing text or dirty, or when the left margin is 1 with zero gap
      // width. Other types draw only with zero gap width.
      if (type == 10) {
         return this.getLeftMargin() == 1 && this.getGapWidth() == 0 || this.isEditingText() || this.isDirty();
      } else {
         return this.getGapWidth() == 0;
      }
   }

   public boolean isObjectReserved() {
      return this.objectReserved;
   }

   public boolean isDisposed() {
      return this.disposed;
   }

   @Override
   public int getShapeState() {
      return this.shapeState;
   }

   // Re-registers every attribute index of this shape in the attribute table.
   @Override
   public void reloadAttributes() {
      // Each stored index is mapped through the table's short key and back to an object index,
      // which refreshes it against the current table. Mode is set to 1 partway through, after the
      // first six slots are refreshed.
      this.setSharedAttrIndex(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getAttrType(), this.getSharedAttrIndex()), this.getAttrType()));
      this.setArrowType(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeB(), this.arrowType), this.getTypeCodeB()));
      this.setAttrY(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeC(), this.attrY), this.getTypeCodeC()));
      this.setAttrC(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeB(), this.attrC), this.getTypeCodeB()));
      this.setAttrA(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeD(), this.attrA), this.getTypeCodeD()));
      this.setAttrB(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeE(), this.attrB), this.getTypeCodeE()));
      this.setAttrD(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeF(), this.attrD), this.getTypeCodeF()));
      this.setMode(1);
      this.setAttrSlotE(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getTypeCodeG(), this.attrSlotE), this.getTypeCodeG()));
      this.setAttrSlotF(this.attributeTable.getObjectAt(this.attributeTable.getShortAt(this.getAttrType2(), this.attrSlotF), this.getAttrType2()));
   }

   @Override
   public boolean isVisibleFlag() {
      return this.visibleFlag;
   }

   @Override
   public boolean isFcLayoutPending() {
      return this.fcLayoutPending;
   }

   @Override
   public FillPainter getListenerSet() {
      // Created lazily on first request, so it is never null for callers.
      if (this.clickHandler == null) {
         this.clickHandler = new FillPainter();
      }

      return this.clickHandler;
   }

   @Override
   public FillPainter getHandlerSet() {
      if (this.handlerSet == null) {
         this.handlerSet = new FillPainter();
      }

      return this.handlerSet;
   }

   @Override
   public boolean isAutoFit() {
      // Only bit 0 of the stored value enables auto-fit. A missing value means off.
      int value = CellRangeUtils.lookupRef(this.others, 16430);
      if (!CellRangeUtils.isValid(value)) {
         return false;
      } else {
         return (value & 1) == 1;
      }
   }
}
