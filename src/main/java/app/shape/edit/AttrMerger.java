/*
 * Merges the formatting of a multi-object selection of EditableObject instances into shared
 * AttributeTable rows, so one format can stand for the whole selection. Each merge method reads
 * one property group from the objects, keeps values the objects agree on, and returns a row index,
 * or -1 when there is no usable input or the group as a whole differs. The group-aware merges
 * first flatten groups with ShapeUtils.expandGroups. They then either compare whole rows through a
 * helper, or build a row from the first object and strip each key that a later object disagrees
 * on. The allSame* checks and uniformFlags answer yes or no per property instead of building rows.
 */
package app.shape.edit;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import emo.editor.control.EditableObject;
import emo.g.style.CharAttrs;
import emo.shape.TextArtShape;
import emo.style.PictureObject;

public class AttrMerger {
   /**
    * Starts from the row that ShapeFlags.findSelectionIndex gives. The merged fill alpha is added
    * to that row only when the objects agree on it.
    */
   public static int mergeAttributes(AttributeTable attr, EditableObject[] srcObj) {
      int shapeFlags = ShapeFlags.findSelectionIndex(attr, srcObj);
      int mergedAlpha = mergeColorIndex(attr, srcObj);
      if (mergedAlpha != -1) {
         // setInt can return a different row index, so the result replaces shapeFlags. Otherwise
         // the alpha would be written to a row the caller never sees.
         shapeFlags = attr.setInt(268435479, shapeFlags, -232, mergedAlpha);
      }

      return shapeFlags;
   }

   /**
    * Returns eleven flags, one per per-object index, each true when every object in src has the
    * same value as src[0]. src must not be empty. With a single object, every slot stays true
    * except slot 7 when that object's picture is not a PictureObject, and slot 8 when its shape is
    * not a TextArtShape.
    */
   public static boolean[] uniformFlags(EditableObject[] src) {
      boolean[] rp = new boolean[11];

      for(int i = 0; i < 11; ++i) {
         rp[i] = true;
      }

      // Values from the first object are the reference that every later object is compared with.
      int index = src[0].getSharedAttrIndex();
      int FillAlpha = src[0].getFillIndex();
      int lineAlpha = src[0].getLineIndex();
      int lineVis = src[0].getOutlineIndex();
      // choice: slot 4 the CharAttrs row mergeIndent merges (getShadowAttr, 268435481), slot 5 the ShadowHelper row mergeSpacing merges (getEffectAttr, 268435480)
      int lineFlag = src[0].getShadowAttr();
      int para = src[0].getEffectAttr();
      int textArt = src[0].getChartIndex();
      int wps;
      if (src[0].getPicture() instanceof PictureObject) {
         wps = ((PictureObject)src[0].getPicture()).getSharedAttrIndex();
      } else {
         wps = -1;
      }

      // A first object without PictureObject picture attributes can't share a picture row, so slot
      // 7 starts false and is never checked again.
      if (wps == -1) {
         rp[7] = false;
      }

      int sp;
      if (src[0].getShape() instanceof TextArtShape) {
         sp = ((TextArtShape)src[0].getShape()).getSharedAttrIndex();
      } else {
         sp = -1;
      }

      if (sp == -1) {
         rp[8] = false;
      }

      int cell = src[0].getCellIndex();
      int ID = src[0].getObjectId();

      // A slot that has become false skips its getter on later objects. Once a mismatch is found,
      // further objects can't turn the slot back to true.
      for(int i = 1; i < src.length; ++i) {
         if (rp[0] && index != src[i].getSharedAttrIndex()) {
            rp[0] = false;
         }

         if (rp[1] && FillAlpha != src[i].getFillIndex()) {
            rp[1] = false;
         }

         if (rp[2] && lineAlpha != src[i].getLineIndex()) {
            rp[2] = false;
         }

         if (rp[3] && lineVis != src[i].getOutlineIndex()) {
            rp[3] = false;
         }

         if (rp[4] && lineFlag != src[i].getShadowAttr()) {
            rp[4] = false;
         }

         if (rp[5] && para != src[i].getEffectAttr()) {
            rp[5] = false;
         }

         if (rp[6] && textArt != src[i].getChartIndex()) {
            rp[6] = false;
         }

         // A later object that lacks picture attributes clears the slot just as a different index
         // would.
         if (rp[7]) {
            if (src[i].getPicture() instanceof PictureObject) {
               if (wps != ((PictureObject)src[i].getPicture()).getSharedAttrIndex()) {
                  rp[7] = false;
               }
            } else {
               rp[7] = false;
            }
         }

         if (rp[8]) {
            if (src[i].getShape() instanceof TextArtShape) {
               if (sp != ((TextArtShape)src[i].getShape()).getSharedAttrIndex()) {
                  rp[8] = false;
               }
            } else {
               rp[8] = false;
            }
         }

         if (rp[9] && cell != src[i].getCellIndex()) {
            rp[9] = false;
         }

         if (rp[10] && ID != src[i].getObjectId()) {
            rp[10] = false;
         }
      }

      return rp;
   }

   /**
    * Builds one line-format row from the colour, style and width that ShapeFlags reports as
    * shared, skipping any part it reports as -1. rp starts at -1 and is passed into each setter,
    * so every value that is present lands in the row returned by the previous call. If all three
    * parts are missing, -1 is returned.
    */
   public static int mergeLineStyle(AttributeTable attr, EditableObject[] srcObj) {
      int rp = -1;
      int idx = ShapeFlags.mergeLineColor(attr, srcObj);
      if (idx != -1) {
         // The row is keyed by the first object's line type, so objects with mixed line types
         // still write into that type.
         rp = attr.setInt(srcObj[0].getLineType(), rp, -202, idx);
      }

      int idx2 = ShapeFlags.mergeLineStyle(attr, srcObj);
      if (idx2 != -1) {
         rp = attr.setInt(srcObj[0].getLineType(), rp, -201, idx2);
      }

      float v = ShapeFlags.mergeLineWidth(attr, srcObj);
      if (v != -1.0F) {
         rp = attr.setFloat(srcObj[0].getLineType(), rp, -200, v);
      }

      return rp;
   }

   /**
    * True only when every object is auto-sized. If the first is not, the loop returns false on its
    * first pass. For a single object the result is that object's own flag.
    */
   public static boolean allFlagSet(EditableObject[] srcObj) {
      boolean first = srcObj[0].isAutoSize();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (!first || !srcObj[i].isAutoSize()) {
            return false;
         }
      }

      return first;
   }

   public static int mergeColor(AttributeTable attr, EditableObject[] srcObj) {
      return ShapeFlags.mergeColor(attr, srcObj);
   }

   /**
    * The allSame* checks below compare one value of each object's shape with the first object's.
    * Every object must have a non-null shape, or the loop throws.
    */
   public static boolean allSameType(EditableObject[] srcObj) {
      int first = srcObj[0].getShape().getShapeType();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (first != srcObj[i].getShape().getShapeType()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Returns the fill alpha shared by all non-null objects, or -1 when any differs or the array is
    * null. A null first entry leaves the reference at -1, so any non-null later object with a real
    * alpha makes the result -1.
    */
   public static int mergeColorIndex(AttributeTable attr, EditableObject[] objs) {
      if (objs == null) {
         return -1;
      } else {
         int firstAlpha = -1;
         if (objs[0] != null) {
            firstAlpha = FillAttrKit.getFillAlphaValue(attr, objs[0].getFillAttrType(), objs[0].getFillAttrIndex());
         }

         int count = objs.length;

         // Null entries after the first are skipped rather than treated as a mismatch.
         for(int i = 1; i < count; ++i) {
            if (objs[i] != null && FillAttrKit.getFillAlphaValue(attr, objs[i].getFillAttrType(), objs[i].getFillAttrIndex()) != firstAlpha) {
               return -1;
            }
         }

         return firstAlpha;
      }
   }

   public static boolean allSameLevel(EditableObject[] srcObj) {
      int first = srcObj[0].getShape().getShapeLevel();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (first != srcObj[i].getShape().getShapeLevel()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Compares every expanded object's row with the first one's using CharAttrs.isSameCharFormat.
    * It returns -1 on the first mismatch or when the expansion is null or empty; otherwise it
    * returns the first object's row.
    */
   public static int mergeIndent(AttributeTable attr, EditableObject[] objs) {
      objs = ShapeUtils.expandGroups(objs);
      if (objs != null && objs.length != 0) {
         int count = objs.length;
         int[] indexes = new int[count];
         int[] ats = new int[count];

         for(int i = 0; i < count; ++i) {
            indexes[i] = objs[i].getShadowAttrType();
            ats[i] = objs[i].getShadowAttr();
         }

         int fi = indexes[0];
         int fa = ats[0];
         // A single object skips the comparison and returns its own row directly.
         if (count > 1) {
            for(int i = 1; i < count; ++i) {
               if (!CharAttrs.isSameCharFormat(attr, indexes[0], ats[0], indexes[i], ats[i])) {
                  return -1;
               }
            }
         }

         // When the first object's type is 201326602, the row is passed through copyValue into the
         // 268435481 table and that result is returned instead of the original index.
         if (fi == 201326602) {
            fa = attr.copyValue(201326602, fa, 268435481, -1, false);
         }

         return fa;
      } else {
         return -1;
      }
   }

   public static boolean allSameSpacing(EditableObject[] srcObj) {
      int first = srcObj[0].getShape().getShapeSpacing();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (first != srcObj[i].getShape().getShapeSpacing()) {
            return false;
         }
      }

      return true;
   }

   public static int mergeSpacing(AttributeTable attr, EditableObject[] objs) {
      // This mirrors mergeIndent, but it compares shadow type and index using ShadowHelper.
      // choice: the ShadowHelper keys sit in getEffectAttrType/getEffectAttr (268435480, the copyValue target below)
      objs = ShapeUtils.expandGroups(objs);
      // The -1 and copyValue rules match mergeIndent. Only the compared row and the copyValue
      // target differ.
      if (objs != null && objs.length != 0) {
         int count = objs.length;
         int[] indexes = new int[count];
         int[] ats = new int[count];

         for(int i = 0; i < count; ++i) {
            indexes[i] = objs[i].getEffectAttrType();
            ats[i] = objs[i].getEffectAttr();
         }

         int fi = indexes[0];
         int fa = ats[0];
         if (count > 1) {
            for(int i = 1; i < count; ++i) {
               if (!ShadowHelper.isSameShadow(attr, indexes[0], ats[0], indexes[i], ats[i])) {
                  return -1;
               }
            }
         }

         if (fi == 201326602) {
            fa = attr.copyValue(201326602, fa, 268435480, -1, false);
         }

         return fa;
      } else {
         return -1;
      }
   }

   public static boolean allSameAlignment(EditableObject[] srcObj) {
      int first = srcObj[0].getShape().getShapeAlignment();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (first != srcObj[i].getShape().getShapeAlignment()) {
            return false;
         }
      }

      return true;
   }

   /**
    * Starts from the first object's row and, for each later object, strips every key whose value
    * differs from the first object's, keeping only properties that all objects share. For example,
    * with three objects where the second differs only in tint and the third only in style, keys
    * -259 and -255 are removed and the other eleven are kept.
    */
   public static int mergeCharFormat(AttributeTable attr, EditableObject[] objs) {
      objs = ShapeUtils.expandGroups(objs);
      if (objs != null && objs.length != 0) {
         int count = objs.length;
         int[] indexes = new int[count];
         int[] ats = new int[count];

         for(int i = 0; i < count; ++i) {
            indexes[i] = objs[i].getChartType();
            ats[i] = objs[i].getChartIndex();
         }

         int fi = indexes[0];
         int fa = ats[0];
         int cIdx;
         if (count > 1) {
            // The first object's row is flagged false while it is read and compared, and set back
            // to true after the loop. The reference values are all read inside this window.
            attr.setFlagAt(fi, fa, false);
            int kind = ChartAttributes.getKind(attr, fi, fa);
            float offset = ChartAttributes.getOffset(attr, fi, fa);
            float spacing = ChartAttributes.getSpacing(attr, fi, fa);
            float gap = ChartAttributes.getGap(attr, fi, fa);
            float size = ChartAttributes.getSize(attr, fi, fa);
            boolean mode = ChartAttributes.isMode(attr, fi, fa);
            boolean visible = ChartAttributes.isVisible(attr, fi, fa);
            boolean enabled = ChartAttributes.isEnabled(attr, fi, fa);
            int tint = ChartAttributes.getTint(attr, fi, fa);
            int tint2 = ChartAttributes.getTint2(attr, fi, fa);
            int style = ChartAttributes.getStyle(attr, fi, fa);
            int layout = ChartAttributes.getLayout(attr, fi, fa);
            int weight = ChartAttributes.getWeight(attr, fi, fa);
            // cIdx is threaded through each removeKeys call, so keys removed for one object stay
            // removed for the next.
            cIdx = fa;

            for(int i = 1; i < count; ++i) {
               // collect the keys whose values differ from the first object and clear them in the merged set
               int mergeAt = attr.createKeyList(-1);
               // Floats here and below are compared exactly, so two widths that differ only by
               // rounding count as different.
               if (kind != ChartAttributes.getKind(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -423);
               }

               if (offset != ChartAttributes.getOffset(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -428);
               }

               if (spacing != ChartAttributes.getSpacing(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -427);
               }

               if (gap != ChartAttributes.getGap(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -426);
               }

               if (size != ChartAttributes.getSize(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -425);
               }

               if (mode != ChartAttributes.isMode(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -429);
               }

               if (visible != ChartAttributes.isVisible(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -430);
               }

               if (enabled != ChartAttributes.isEnabled(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -424);
               }

               if (tint != ChartAttributes.getTint(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -259);
               }

               if (tint2 != ChartAttributes.getTint2(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -258);
               }

               if (style != ChartAttributes.getStyle(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -255);
               }

               if (layout != ChartAttributes.getLayout(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -362);
               }

               if (weight != ChartAttributes.getWeight(attr, indexes[i], ats[i])) {
                  attr.addKey(mergeAt, -256);
               }

               // A new key list is built per object. A key that already differs for an earlier
               // object may be listed again, and is removed again from the current row.
               cIdx = attr.removeKeys(mergeAt, fi, cIdx);
            }

            attr.setFlagAt(fi, fa, true);
         } else {
            cIdx = fa;
         }

         // Only the first object's type decides whether the result is passed through copyValue
         // into the 268435470 table.
         if (fi == 201326602) {
            cIdx = attr.copyValue(201326602, cIdx, 268435470, -1, false);
         }

         return cIdx;
      } else {
         return -1;
      }
   }

   /**
    * Compares each object's flag array element by element with Arrays.equals. Two null arrays
    * count as equal, while a null and a non-null array do not.
    */
   public static boolean allSameFlag(EditableObject[] srcObj) {
      int[] first = srcObj[0].getFlags();
      int count = srcObj.length;

      for(int i = 1; i < count; ++i) {
         if (!java.util.Arrays.equals(first, srcObj[i].getFlags())) {
            return false;
         }
      }

      return true;
   }

   /**
    * Merges colour mode, contrast and brightness of picture objects. o_size records the count
    * before filtering, so the merge runs only when filterPictures removed nothing. A mix of
    * pictures and other objects therefore returns -1.
    */
   public static int mergeCellBorders(AttributeTable attr, EditableObject[] objs) {
      EditableObject[] eo = ShapeUtils.expandGroups(objs);
      int o_size = eo != null ? eo.length : 0;
      eo = ShapeFlags.filterPictures(eo);
      // only merge when every expanded object carries picture attributes
      if (eo != null && eo.length != 0 && eo.length == o_size) {
         int count = eo.length;
         PictureObject[] cells = new PictureObject[count];

         int i;
         for(i = 0; i < count; ++i) {
            cells[i] = (PictureObject)eo[i].getPicture();
         }

         // The loop counter i is reused here to hold the first picture's colour mode.
         i = cells[0].getColorMode();
         float fwdc = cells[0].getContrast();
         float fwdr = cells[0].getBrightness();
         // The scratch block is sized for the three values written next. removeShorts then turns
         // it into a row of the 268435475 table, starting from no existing row (-1).
         int idx = attr.allocShorts(3);
         attr.setShortsAtX(idx, -438, i);
         attr.setFloatAttr(idx, -437, fwdc);
         attr.setFloatAttr(idx, -436, fwdr);
         int ati = attr.removeShorts(idx, 268435475, -1);
         // The per-object pass works like mergeCharFormat's. For example, two pictures with equal
         // contrast but different brightness lose only key -436.
         if (count > 1) {
            for(int a = 1; a < count; ++a) {
               int merge = attr.createKeyList(-1);
               if (i != cells[a].getColorMode()) {
                  attr.addKey(merge, -438);
               }

               if (fwdc != cells[a].getContrast()) {
                  attr.addKey(merge, -437);
               }

               if (fwdr != cells[a].getBrightness()) {
                  attr.addKey(merge, -436);
               }

               ati = attr.removeKeys(merge, 268435475, ati);
            }
         }

         return ati;
      } else {
         return -1;
      }
   }

   /**
    * Same pattern as mergeCellBorders for text art bullets: the merge runs only if filterTextArt
    * kept every expanded object. It builds a four-value row in the 268435476 table from the first
    * shape and drops each key that another shape disagrees on.
    */
   public static int mergeBullets(AttributeTable attr, EditableObject[] objs) {
      EditableObject[] eo = ShapeUtils.expandGroups(objs);
      int o_size = eo != null ? eo.length : 0;
      eo = ShapeFlags.filterTextArt(eo);
      // only merge when every expanded object is a text art shape
      if (eo != null && eo.length != 0 && eo.length == o_size) {
         int count = eo.length;
         TextArtShape[] shapes = new TextArtShape[count];

         int i;
         for(i = 0; i < count; ++i) {
            shapes[i] = (TextArtShape)eo[i].getShape();
         }

         // i is reused here for the first shape's bullet colour.
         i = shapes[0].getBulletColor();
         int type = shapes[0].getBulletStyle();
         int level = shapes[0].getBulletFont();
         // The font size is a float and is compared exactly in the loop below.
         float space = shapes[0].getFontSize();
         int idx = attr.allocShorts(4);
         attr.setShortsAtX(idx, -362, i);
         attr.setShortsAtX(idx, -433, type);
         attr.setShortsAtX(idx, -329, level);
         attr.setFloatAttr(idx, -432, space);
         int ati = attr.removeShorts(idx, 268435476, -1);
         if (count > 1) {
            for(int a = 1; a < count; ++a) {
               int merge = attr.createKeyList(-1);
               if (i != shapes[a].getBulletColor()) {
                  attr.addKey(merge, -362);
               }

               if (type != shapes[a].getBulletStyle()) {
                  attr.addKey(merge, -433);
               }

               if (level != shapes[a].getBulletFont()) {
                  attr.addKey(merge, -329);
               }

               if (space != shapes[a].getFontSize()) {
                  attr.addKey(merge, -432);
               }

               ati = attr.removeKeys(merge, 268435476, ati);
            }
         }

         return ati;
      } else {
         return -1;
      }
   }

   /**
    * Builds a seven-value paragraph row in the 268435471 table from the first expanded object. It
    * then removes each key that any later object disagrees on. No type filter is applied, so every
    * expanded object takes part.
    */
   public static int mergeParagraphFormat(AttributeTable attr, EditableObject[] objs) {
      objs = ShapeUtils.expandGroups(objs);
      if (objs != null && objs.length != 0) {
         int count = objs.length;
         float lineHeightRule = objs[0].getLineSpacing();
         int paragraphAlignment = objs[0].getParagraphAlignment();
         boolean spanding = objs[0].isSpanning();
         boolean keep = objs[0].isKeepTogether();
         int before = objs[0].getSpaceBefore();
         int after = objs[0].getSpaceAfter();
         int left = objs[0].getLeftIndent();
         int index = attr.allocShorts(7);
         attr.setFloatAttr(index, -457, lineHeightRule);
         attr.setShortsAtX(index, -294, paragraphAlignment);
         // Booleans are stored as 1 or 0 because the row holds short values. The comparison below
         // uses the original booleans.
         attr.setShortsAtX(index, -415, spanding ? 1 : 0);
         attr.setShortsAtX(index, -416, keep ? 1 : 0);
         attr.setShortsAtX(index, -417, before);
         attr.setShortsAtX(index, -418, after);
         attr.setShortsAtX(index, -419, left);
         int ati = attr.removeShorts(index, 268435471, -1);
         if (count > 1) {
            for(int i = 1; i < count; ++i) {
               int merge = attr.createKeyList(-1);
               if (lineHeightRule != objs[i].getLineSpacing()) {
                  attr.addKey(merge, -457);
               }

               if (paragraphAlignment != objs[i].getParagraphAlignment()) {
                  attr.addKey(merge, -294);
               }

               if (spanding != objs[i].isSpanning()) {
                  attr.addKey(merge, -415);
               }

               if (keep != objs[i].isKeepTogether()) {
                  attr.addKey(merge, -416);
               }

               if (before != objs[i].getSpaceBefore()) {
                  attr.addKey(merge, -417);
               }

               if (after != objs[i].getSpaceAfter()) {
                  attr.addKey(merge, -418);
               }

               if (left != objs[i].getLeftIndent()) {
                  attr.addKey(merge, -419);
               }

               // As in the other merges, ati carries removals forward. For example, if the second
               // object differs in space before and the third in left indent, both -417 and -419
               // are absent from the result.
               ati = attr.removeKeys(merge, 268435471, ati);
            }
         }

         return ati;
      } else {
         return -1;
      }
   }
}
