package emo.drawing.shape;

import com.android.a.a.c_2;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;

import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCanvasHolder;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.shape.TextArtShape;
import app.shape.edit.ObjectFormatter;
import app.shape.edit.ShapeFlags;
import emo.elbow.ShapeObject;
import emo.g.style.CharAttrs;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.simpletext.table.TableHelper;
import emo.style.PictureObject;
import emo.wp.funcs.wpshape.WPShapeMediator;

import java.util.Vector;

/**
* 操作 EditableObject 和 ShapeObject 的工具类
*
*/
public class ShapeHelper {

    // 空矩形
    public static final transient com.android.a.a.ae EMPTY_BOUNDS = new com.android.a.a.ae(0, 0, 0, 0);

    /**
    * 在给定的G2画笔上绘制一个图形.
    *
    * @param backGraphics
    *            设备的画笔
    * @param styleIndex
    *            图形自己的style索引
    * @param backPaint
    *            背景画笔
    * @param shape
    *            图形本身
    * @param fill
    *            是否填充
    * @param outline
    *            是否有边框
    */
    public static void fillShape(com.android.a.a.q backGraphics, int styleIndex,
            com.android.a.a.aa backPaint, com.android.a.a.ag shape, boolean fill, boolean outline) {
        // This overload passes includeBlackText as true.
        fillShapeWithFlag(backGraphics, styleIndex, backPaint, shape, fill,
                outline, true);
    }

    public static void fillShapeWithFlag(com.android.a.a.q backGraphics,
            int styleIndex, com.android.a.a.aa backPaint, com.android.a.a.ag shape, boolean fill,
            boolean outline, boolean includeBlackText) {
        // This passes drawBackStyle as false.
        fillShapeChecked(backGraphics, styleIndex, backPaint, shape, fill, outline, includeBlackText, false);
    }

    public static void fillShapeChecked(com.android.a.a.q backGraphics,
            int styleIndex, com.android.a.a.aa backPaint, com.android.a.a.ag shape, boolean fill,
            boolean outline, boolean includeBlackText, boolean drawBackStyle) {
        // A fill happens only when backPaint is not null. The fill is suppressed when fill is true
        // and none of the listed cases match: the draw mode case, an opaque ColorValue with either
        // no CellRange composite or one at full alpha, or a FontCanvasHolder target.
        if (
        // 根据条件判断是否填充
        (!fill || backPaint == null
                || fill && (emo.layout.ColorHelper.getdefaultmodel() == 2 && !fill // choice: the draw mode is the one kept by ColorHelper.setMode
                        || backPaint instanceof com.android.a.a.g
                        && ((com.android.a.a.g) backPaint).getAlpha() == 255
                        && (!(backGraphics.getComposite() instanceof com.android.a.a.c_2)
                                || ((com.android.a.a.c_2) backGraphics.getComposite()).getAlpha() == 1.0F))
                || backGraphics instanceof FontCanvasHolder)
                && backPaint != null) {

            // 执行填充
            try {
                // Exceptions thrown while filling are swallowed, so a failed fill leaves the
                // canvas as it was and the caller is not told.
                backGraphics.fill(shape);
            } catch (Exception e) {
            }
        }
    }

    /**
    * 为字段对象设置唯一的名称
    *
    * @param control
    *            编辑器实例
    * @param field
    *            字段对象
    */
    public static void addDocField(EditorController control,
            EditableObject field) {

        // The field is renamed and the counter advanced only when the controller is a
        // WPShapeMediator. Any other controller leaves the field unchanged.
        if (control != null && control instanceof WPShapeMediator) {

            // 所有非选择状态
            field.setSelected(false);

            // 包含序号的名称
            field.setName("公文域" + (control.getDocFieldCount() + 1));
            ((WPShapeMediator) control).setDocFieldCount(control
                    .getDocFieldCount() + 1);

            EditableObject[] fields = ShapeFlags.getAllShapes(); // choice: the doc fields checked for names are the objects hasSameName compares against
            // A null field list gives a count of zero, so no duplicate check runs.
            int count = fields == null ? 0 : fields.length;

            // 检查是否有重名的公文域。
            for (int i = 0; i < count; i++) {

                // While the name is taken, the counter is bumped and a new name is tried. Setting
                // i to the array length ends the loop on the first free name.
                if (ShapeFlags.hasSameName(field)) {
                    field
                            .setName("公文域" + (control.getDocFieldCount() + 1));

                    ((WPShapeMediator) control)
                            .setDocFieldCount(control.getDocFieldCount() + 1);
                } else {
                    i = ShapeFlags.getAllShapes().length;
                }

            }
        }
    }

    // ------------------------------------------------------------------------
    /**
    * Apply the attributes
    *
    * @param controller
    *            编辑器实例
    * @param shapes
    *            目标对象
    * @param src
    *            属性序列
    * @param from
    *            属性所在行
    * @param index
    *            属性起始位置
    */
    public static void applyShapeAttrs(EditorController controller,
            EditableObject[] shapes, DoorsRecord src, int from,
            final int index) {

        /** 分别取出各属性值 */
        int attr0 = src.getValue(from, index) != null ? (Integer) src.getValue(
                from, index) : -1;
        int attr1 = src.getValue(from, index + 1) != null ? (Integer) src.getValue(from,
                index + 1) : -1;
        int attr2 = src.getValue(from, index + 2) != null ? (Integer) src.getValue(from,
                index + 2) : -1;
        int attr3 = src.getValue(from, index + 3) != null ? (Integer) src.getValue(from,
                index + 3) : -1;
        int attr4 = src.getValue(from, index + 4) != null ? (Integer) src.getValue(from,
                index + 4) : -1;
        int attr5 = src.getValue(from, index + 5) != null ? (Integer) src.getValue(from,
                index + 5) : -1;
        int attr6 = src.getValue(from, index + 6) != null ? (Integer) src.getValue(from,
                index + 6) : -1;
        int attr7 = src.getValue(from, index + 7) != null ? (Integer) src.getValue(from,
                index + 7) : -1;
        int attr8 = src.getValue(from, index + 8) != null ? (Integer) src.getValue(from,
                index + 8) : -1;
        int attr9 = src.getValue(from, index + 9) != null ? (Integer) src.getValue(from,
                index + 9) : -1;
        int attr10 = src.getValue(from, index + 10) != null ? (Integer) src.getValue(from,
                index + 10) : -1;
        int attr11 = src.getValue(from, index + 11) != null ? (Integer) src.getValue(from,
                index + 11) : -1;
        int attr12 = src.getValue(from, index + 12) != null ? (Integer) src.getValue(from,
                index + 12) : -1;
        int attr13 = src.getValue(from, index + 13) != null ? (Integer) src.getValue(from,
                index + 13) : -1;
        int attr15 = src.getValue(from, index + 15) != null ? (Integer) src.getValue(from,
                index + 15) : -1;
        int attr16 = src.getValue(from, index + 16) != null ? (Integer) src.getValue(from,
                index + 16) : -1;

        // One attribute table from the record's owner is used for every object.
        AttributeTable attrTab = src.getOwner().getRecordCache();
        

        //设置父对象有子对象回写属性时，子对象的属性
        EditableObject[] temp = ShapeUtils.expandGroups(shapes);
        // A missing value at index + 20 ends the method before any object is touched, so even
        // attributes already read above are not applied.
        if (src.getValue(from, index + 20) == null) {
            return;
        }

        // 类型
        int data = (Integer) src.getValue(from,
                index + 20);

        // A null result from expanding the groups is treated as zero objects.
        int count = temp != null ? temp.length : 0;
        Vector resetLayout = null;
        // 设置子对象的属性
        for (int i = 0; i < count; i++) {
           
            EditableObject object = temp[i];

            // 准备属性计算
            float LineWeight1 = object.getLineWeight(); // 线宽
            int LineStyleID1 = object.getLineStyle(); // 线型
            int LineStartID1 = object.getLineStart(); // 箭头1
            boolean LineStartSize1 = object.getLineStartSize(); // 箭头1大小
            boolean LineEndSize1 = object.getLineEndSize(); // 箭头2大小

            // 线条属性
            if (attr0 != -1) {
                int LineColorID1 = object.getAttrType(); // 线条

                int brr = object.getSharedAttrIndex();
                int type;
                // When data is 1, every attribute group below uses 201326602 as its type code;
                // otherwise each group uses its own code.
                if (data == 1) {
                    type = 201326602;
                } else {
                    type = 268435471;
                }
                
                int rrb = attrTab.applyFrom(LineColorID1, brr, type, attr0);
                object.setSharedAttrIndex(rrb);
            }

            // 恢复线宽、线型及箭头属性
            object.setLineWeight(LineWeight1);
            object.setLineStyle(LineStyleID1);
            object.setLineStart(LineStartID1);
            object.setLineStartSize(LineStartSize1);
            object.setLineEndSize(LineEndSize1);
            
            if (attr1 != -1) {
                int LineColorID2 = object.getBackIndex(); // 线条

               
                int backBrr = object.getAuxType();
                
                int rrb = attrTab.applyFrom(LineColorID2, backBrr, data == 1 ? 201326602 : 268435479, attr1);
                // This runs only when the incoming fill has no fill style and the current one has.
                // The six keys listed are then removed from the merged result, so it does not keep
                // values from the old style.
                if (FillAttrKit.getFillStyleId(attrTab, object.getBackIndex(), attr1) == -1
                        && FillAttrKit.getFillStyleId(attrTab, object.getBackIndex(), object.getAuxType()) != -1) {
                    // 检查 linecolor 和 backStyle 是否有冲突
                    int sac = attrTab.createKeyList(6);
                    attrTab.addKey(sac, -529);
                    attrTab.addKey(sac, 173);
                    attrTab.addKey(sac, -531);
                    attrTab.addKey(sac, -530);
                    attrTab.addKey(sac, 112);
                    attrTab.addKey(sac, 99);
                    rrb = attrTab.removeKeys(sac, data == 1 ? 201326602 : 268435479, rrb);
                }
                
                object.setLineFillIndex(rrb);
                // The cached back paint is invalidated after the attribute changes so the next
                // paint picks up the new value.
                // choice: the back painter read as the shape's second FillPainter (getHandlerSet); getListenerSet is the fill one
                object.getHandlerSet().invalidate();
            }

            if (attr2 != -1) {
                int fontBrr = object.getLineAttrType();
                int rrb = attrTab.applyFrom(fontBrr, object.getLineAttrIndex(), data == 1 ? 201326602 : 268435483, attr2);
                object.setLineIndex(rrb);
                object.getShape().refreshText();
            }

            if (attr3 != -1) {
                int backBrr1 = object.getFillAttr();
                
                int rrb = attrTab.applyFrom(object.getBackIndex(), backBrr1, data == 1 ? 201326602 : 268435479, attr3);
                // This is the same key removal as for the back attribute, applied to the fill
                // attribute before it is stored.
                if (FillAttrKit.getFillStyleId(attrTab, object.getBackIndex(), attr3) == -1
                        && FillAttrKit.getFillStyleId(attrTab, object.getBackIndex(), object.getFillAttr()) != -1) {
                    // 检查 linecolor 和 backStyle 是否有冲突
                    int sac = attrTab.createKeyList(6);
                    attrTab.addKey(sac, -529);
                    attrTab.addKey(sac, 173);
                    attrTab.addKey(sac, -531);
                    attrTab.addKey(sac, -530);
                    attrTab.addKey(sac, 112);
                    attrTab.addKey(sac, 99);
                    rrb = attrTab.removeKeys(sac, data == 1 ? 201326602 : 268435479, rrb);
                }
                object.setFillAttr(rrb);
                // choice: the fill painter read as getListenerSet, which ShapeObject invalidates after setFillIndex
                object.getListenerSet().invalidate();
            } 

            if (attr4 != -1) {
                int type4;
                if (data == 1) {
                    type4 = 201326602;
                } else {
                    type4 = 268435481;
                }
                // When the incoming character attribute is bold and the object's shadow is on, the
                // shadow is turned off first. The shadow branch below does the reverse and clears
                // bold when an enabled shadow arrives.
                // choice: ShadowHelper keys in getEffectAttrType/getEffectAttr (268435480), CharAttrs keys in getShadowAttrType/getShadowAttr (268435481), as SelectionAttrs and ThreeDEffects read them
                if (CharAttrs.isCharBold(attrTab, type4, attr4)
                        && ShadowHelper.isEnabled(attrTab, object.getEffectAttrType(), object.getEffectAttr())) {
                    object.setEffectAttr(ShadowHelper.setEnabled(attrTab, object.getEffectAttrType(), object.getEffectAttr(), false));
                }
                // These values are read from the incoming attribute before the merge. The setters
                // below then write each one onto the object's merged character attribute, one call
                // at a time.
                int font = CharAttrs.getCharFont(attrTab, type4, attr4);
                float charSize1 = CharAttrs.getCharSizeRatio(attrTab, type4, attr4);
                float emph = CharAttrs.getCharEmphasisRatio(attrTab, type4, attr4);
                float widthRatio = CharAttrs.getCharWidthRatio(attrTab, type4, attr4);
                float strokeWidth = CharAttrs.getCharShadowOffset(attrTab, type4, attr4);
                com.android.a.a.g color4 = CharAttrs.getCharBackground(attrTab, type4, attr4);

                // 应用
                object.setShadowAttr(attrTab.applyFrom(object.getShadowAttrType(), object.getShadowAttr(), type4, attr4));
                object.setShadowAttr(CharAttrs.setCharShade(attrTab, object.getShadowAttrType(), object.getShadowAttr(), font));
                object.setShadowAttr(CharAttrs.setCharSizeRatio(attrTab, object.getShadowAttrType(), object.getShadowAttr(), charSize1));
                object.setShadowAttr(CharAttrs.setCharEmphasisRatio(attrTab, object.getShadowAttrType(), object.getShadowAttr(), emph));
                object.setShadowAttr(CharAttrs.setCharWidthRatio(attrTab, object.getShadowAttrType(), object.getShadowAttr(), widthRatio));
                object.setShadowAttr(CharAttrs.setCharScale(attrTab, object.getShadowAttrType(), object.getShadowAttr(), strokeWidth));
                object.setShadowAttr(CharAttrs.setCharColor(attrTab, object.getShadowAttrType(), object.getShadowAttr(), color4));

            }

            if (attr5 != -1) {
                // type4 starts as the shadow code and changes to 201326602 only when data is 1.
                // This matches the code used in the applyFrom call above.
                int type4 = 268435480;
                if (ShadowHelper.isEnabled(attrTab, data == 1 ? 201326602 : 268435480, attr5)
                        && CharAttrs.isCharBold(attrTab, object.getShadowAttrType(), object.getShadowAttr())) {
                    object.setShadowAttr(CharAttrs.setCharFormat(attrTab, object.getShadowAttrType(), object
                            .getShadowAttr(), false));
                }
                
                object.setEffectAttr(attrTab.applyFrom(object.getEffectAttrType(), object.getEffectAttr(), data == 1 ? 201326602 : 268435480, attr5));
                if (data == 1) {
                    type4 = 201326602;
                }
                // 没有样式时补上空的样式
                if (ShadowHelper.getStyle(attrTab, type4, attr5) == null) {
                    object.setEffectAttr(ShadowHelper.applyStyle(attrTab, object.getEffectAttrType(), object.getEffectAttr(), (com.android.a.a.g) null));
                }

            }

            // 应用文本属性
            SolidObjectEditor obje = object.getEditor();

            if (attr6 != -1) {
                object.setParaAttr(attrTab.applyFrom(object.getParaIndex(), object.getParaAttr(),
                        data == 1 ? 201326602 : 268435474, attr6));
                        
                // 加入线性刷新
                if (obje != null && obje instanceof TextEditor) {
                    // Chained text with attached content is laid out with dolayout(false), and its
                    // first editor in the chain is queued once. A full layout of each queued
                    // editor runs after the loop, so a chain touched by several objects is laid
                    // out only once at the end.
                    if (object.getAppType() == 1 && ShapeUtils2.hasAttachedContent(object)) { // choice: app type 1, as GroupShape's first-commit twin (getIndexValue() == 1)
                        // resetLayout is created only on first use and stays null when no chained
                        // text is touched.
                        if (resetLayout == null) {
                            resetLayout = new Vector();
                        }
                        ((TextEditor) obje).dolayout(false);
                        TextEditor topEdit = (TextEditor) TableHelper
                                .getFirstInChain(object).getEditor();
                        if (!resetLayout.contains(topEdit)) {
                            resetLayout.add(topEdit);
                        }
                    } else {
                        ((TextEditor) obje).dolayout();
                    }
                }
           
            }

            if (attr7 != -1 && obje instanceof PictureObject) {
                PictureObject picture = (PictureObject) obje;
                // An attr7 of 0 is stored as 0 directly without going through the attribute table.
                picture.setAttrIndexDirectly(attr7 == 0 ? 0 : attrTab.applyFrom(268435475,
                        picture.getSharedAttrIndex(), 268435475, attr7));
            }

            // ArtText 属性
            ShapeObject shape = object.getShape();
            if (shape instanceof TextArtShape && attr8 != -1) {
                TextArtShape artShape = (TextArtShape) shape;
                // The text type and flip are saved before the new shared attribute index replaces
                // them. The text type is then restored. If the flip changed, it is restored and a
                // flip edit is built for this one object.
                int oChar = artShape.getTextType();
                int oSnap = artShape.getFlip();
                // choice: the table handed on is the object's attribute table (getAttributes), as ShapeObject.setSharedAttrIndex2 passes its attrSet
                artShape.setSharedAttrIndex(object.getAttributes(), attrTab
                        .applyFrom(268435476, artShape.getSharedAttrIndex(),
                                268435476, attr8), object.getSheet().getIndex(), object
                                        .getSheet().getIndex());

                artShape.setTextType(oChar, false);
                if ( oSnap != artShape.getFlip()) {
                    artShape.setFlip(oSnap == 1);
                    ObjectFormatter.buildFlipEdit(controller,
                            new EditableObject[] { object },
                            artShape.getFlip() == 1);
                }

            }

            // All four margins are written together once any one of them is not -1, so a margin
            // left at -1 is also stored as -1.
            if (shape.supportsTextMargin() && (attr9 != -1 || attr10 != -1 || attr11 != -1 || attr12 != -1)) {
                shape.setLeftMargin(attr9);
                shape.setTopMargin(attr10);
                shape.setRightMargin(attr11);
                shape.setBottomMargin(attr12);
            }

            if (attr13 != -1) {
                object.setDepthAttr(attr13);
            }

            // 锁定属性
            if (attr15 != -1) {
                object.setLockAttr(attr15);
            }

            if (attr16 != -1 ) {
                object.setEffectAttr(attr16);
            } 

        }

            // This runs once after all objects are processed and lays out each queued chain head.
            if(resetLayout != null){
                int size = resetLayout.size();
                for( int l = 0; l < size; l++) {
                    ((TextEditor)resetLayout.get(l)).dolayout();
                }
            }

    }

    /**
    * 判断给定的shape类型是否为图形类型。
    *
    * @param type
    *            , 类型
    */
    public static boolean isGraphicType(int type) {
        // This uses chart mode and not the new table mode.
        return isGraphicTypeWithMode(type, true);
    }

    public static boolean isGraphicTypeWithMode(int type, boolean isChart) {
        return isGraphicTypeChecked(type, isChart, false);
    }

    public static boolean isGraphicTypeChecked(int type, boolean isChart, boolean isNewTable) {
        // Types 41–52 and 178–181 are graphic types in every mode.
        if ((type >= 41 && type <= 52)
                || (type >= 178 && type <= 181)) {
            return true;
        } else if (isChart && isNewTable && ((type >= 61 && type <= 63)
                || type == 106 || type == 502 || type == 503)) {
            return true;
        } else if (isChart && !isNewTable && ((type >= 61 && type <= 63) || type == 106)) {
            return true;
        }

        // With isChart false, only 502 and 503 count, and only when isNewTable is true.
        return !isChart && isNewTable && (type == 502 || type == 503);
    }

    /**
     * 判断是否是特殊的Shape对象
     * @param frameObject
     */
    public final static boolean isSpecialFrame(EditableObject frameObject) {
        // getShapeType is called directly, so frameObject must not be null.
        return ShapeUtils2.isSimpleType(frameObject.getShapeType()) ||
                ShapeUtils2.isSpecialType(frameObject.getShapeType(), false);
    }

    public static int[] createDefaultAttrs(AttributeTable attrTable) {
        // The seven entries start from -1 with key -32767, in the order 1, 2, 4, 3, 5, 8, 2. The
        // lines below then adjust entries 0, 1, 5 and 6 in place.
        int[] attrs = {
            attrTable.setInt(201326602, -1, -32767, 1),
            attrTable.setInt(201326602, -1, -32767, 2),
            attrTable.setInt(201326602, -1, -32767, 4),
            attrTable.setInt(201326602, -1, -32767, 3),
            attrTable.setInt(201326602, -1, -32767, 5),
            attrTable.setInt(201326602, -1, -32767, 8),
            attrTable.setInt(201326602, -1, -32767, 2)
        };
        // Each setAttr result replaces the previous index, so later calls build on the earlier
        // ones. Entry 6 gets two keys in sequence.
        attrs[0] = attrTable.setInt(201326602, attrs[0], -233, 0);
        attrs[1] = attrTable.setInt(201326602, attrs[1], -233, 0);
        attrs[5] = attrTable.setInt(201326602, attrs[5], -424, 1);
        attrs[6] = attrTable.setInt(201326602, attrs[6], -104, 1);
        attrs[6] = attrTable.setInt(201326602, attrs[6], -233, 0);
        return attrs;
    }
    
    public static boolean isAutoShape(int sType) {
        // The second argument of isSpecialType is true here, while isSpecialFrame passes false.
        return ShapeUtils2.isSpecialType(sType,true);
    }
    
    /**
     * 说明是否是一般意义上的占位符类型.
     *
     * @param eType
     * @param only 为true 才是保证只去常规类型为 默认 的占位符.
     */
    public static boolean isPlaceholderType(int eType, boolean only) {
       // When only is true, just type 20 matches. When only is false, just type 0 matches.
       if (only) {
           if (eType == 20) {
               return true;
           }
       } else if (eType == 0) {
           return true;
       }
       return false;
   }

    /**
     * 说明是否是文本框
     *
     * @param shape
     */
    public static boolean isTextShape(EditableObject shape) {
        // getObjectType is called directly, so shape must not be null.
        int type = shape.getObjectType();
        return type == 1 || type == 7 || type == 10 || type == 18
                || type == 2 || type == 26;
    }
    
    
    /**
     * 根据属性表创建图形的默认属性。<br>
     *
     * @param attrTable
     *                属性表
     */
    public static int[] createShapeAttrs(AttributeTable attrTable) {
         // The eight entries use type 67108873, in the order 1, 2, 4, 3, 5, 8, 7, 6.
         return new int[] {
                 attrTable.setInt(67108873, -1, -32767, 1),
                 attrTable.setInt(67108873, -1, -32767, 2),
                 attrTable.setInt(67108873, -1, -32767, 4),
                 attrTable.setInt(67108873, -1, -32767, 3),
                 attrTable.setInt(67108873, -1, -32767, 5),
                 attrTable.setInt(67108873, -1, -32767, 8),
                 attrTable.setInt(67108873, -1, -32767, 7),
                 attrTable.setInt(67108873, -1, -32767, 6)
         };
     }
    
    /**
     * 判断某个组是否为组合图形.
     * @param shapeType shape的类型
     */
    public final static boolean isGroupType(int shapeType) {
        return shapeType  == 32 ;
    }
    
    /**
     * 判断给定的物体类型是否为图表对象.
     *
     * @param type
     *            要判断的物体类型
     */
    public static boolean isChartType(int type) {
        // This is an inclusive range: 189 and 200 are both chart types.
        return type >= 189 // 根据每个类型的ID范围判断
                && type <= 200;
    }
    
    /**
     * 判断给定的物体类型是否为特殊类型.
     *
     * @param type
     *            要判断的物体类型
     */
    public static boolean isEmbedType(int type) {
        return type == 502
                || type == 503;
    }
    
    /**
     * 判断给定的物体类型是否受支持
     *
     * @param type
     *            要判断的物体类型
     */
    public static boolean isSupportedType(int type) {
        // This accepts every type except the listed exclusions. Inside excluded ranges some values
        // are kept: 21, 55, 56, 106, 114 and 125.
        return type != 16 && type != 19 && (type <= 20 || type >= 24 || type == 21)
                && (type <= 52 || type >= 58 || type == 55 || type == 56)
                && type != 65 && (type <= 83 || type >= 89) && type != 93 && (type <= 95 || type >= 99)
                && (type <= 101 || type >= 109 || type == 106) && (type <= 111 || type >= 116 || type == 114)
                && (type <= 121 || type >= 127 || type == 125) && (type <= 131 || type >= 134)
                && (type <= 182 || type >= 187);
    }

    /**
     * Line kinds: the straight line (20) and, when connectors count, the connectors (32 to 40).
     */
    public static boolean isLineType(int type, boolean withConnectors) {
        return type == 20 || (withConnectors && ShapeUtils2.isSpecialType(type, false));
    }

    /** The straight line (20) and the straight connector (32). */
    public static boolean isStraightLine(int type) {
        return type == 20 || type == 32;
    }

    /** The connector kinds (32 to 40), which join a start shape to an end shape. */
    public static boolean isSimpleConnector(int kind) {
        return ShapeUtils2.isSpecialType(kind, false);
    }

    /** True when the object is locked against format changes. */
    public static boolean isLocked(EditableObject obj) {
        return obj != null && obj.isLocked();
    }

    /** An undo edit that puts the objects' bounds back as they are now. */
    public static emo.doors.undo.Edit createBoundsEdit(EditableObject[] objs) {
        return app.shape.edit.LayoutHelper.snapshotLayout(objs);
    }

    /** Arrow heads apply to lines, connectors, arcs (19) and the embedded paths. */
    public static boolean supportsArrows(int type) {
        return isLineType(type, true) || type == 19 || isEmbedType(type);
    }

    /** Open outlines (no closed area to fill): lines, connectors, arcs (19) and the embedded paths. */
    public static boolean isOpenShapeType(int type) {
        // choice: the open kinds are the ones that take arrow heads (see supportsArrows)
        return isLineType(type, true) || type == 19 || isEmbedType(type);
    }

    /** Connectors (32 to 40, and 502/503 with includeMov) can run with their top below their bottom. */
    public static boolean isFlippedMode(int type, boolean includeMov) {
        return ShapeUtils2.isSpecialType(type, includeMov);
    }

    /** The plain kinds (0 and the straight line 20) can run with their top below their bottom. */
    public static boolean isMirroredMode(int type) {
        return ShapeUtils2.isSimpleType(type);
    }

    /** Charts and embedded objects have no stroked path of their own. */
    public static boolean shouldDrawPath(int type) {
        return !isChartType(type) && !isEmbedType(type);
    }

    /** Connectors and groups follow other shapes and take no part in the linked lists. */
    public static boolean isLinkable(int type) {
        return !ShapeUtils2.isSpecialType(type, false) && !isGroupType(type);
    }

    /** Connectors keep their flip state, which gives their direction, when they are moved. */
    public static boolean supportsFlip(int type, boolean includeMov) {
        return ShapeUtils2.isSpecialType(type, includeMov);
    }

    /**
     * True when a flip changes the object: it must not be locked against rotation (see
     * LayoutHelper.isRotatable); with hide (app type 2) hidden objects are left out as well.
     */
    public static boolean isAffected(EditableObject obj, boolean hide) {
        // choice: the hide rule of app type 2 skips hidden objects
        return app.shape.edit.LayoutHelper.isRotatable(obj) && !(hide && obj.isHidden());
    }

    /** Copies link to each other (connectors, chains) the way their originals are linked. */
    public static void linkShapes(EditableObject[] originals, EditableObject[] copies) {
        app.shape.edit.LayoutHelper.copyLinks(originals, copies);
    }

    /**
     * A length in pixels as a CSS length in points ("12.5pt"), for a VML style attribute;
     * horizontal tells a left/width from a top/height.
     */
    public static String formatLength(float pixels, boolean horizontal) {
        // choice: both axes share one screen resolution (MeasureUtil.pixelsPerPoint), so the axis flag does not change the value
        return (pixels / emo.commonkit.MeasureUtil.pixelsPerPoint) + "pt";
    }
}
