/*
 * Lays out and paints a shape that sits inline in a paragraph as a single run. layoutText resolves
 * the run's font, character style and text effects, looks the shape up in the document's aux
 * sheet, and allocates the bounds rectangle that the other methods fill through
 * WPShapeUtil.getRealRect; it has to run before measuring or painting. The measuring and
 * line-fitting methods size the run from that rectangle, using width or height depending on the
 * direction. paint shifts by the border extents and calls paintContent, which moves the graphics
 * to the shape's origin, clips, and paints the shape, border, shadow and selection before relaying
 * it out; paint then draws the underline decoration with any text-effect fill. Offsets are derived
 * from the nearest block ancestor's start, and instances are pooled: dispose clears the state and
 * recycle returns the view to the pool.
 */
package emo.wp.layout;

import android.graphics.Canvas;

import app.table.action.EditController;
import emo.commonkit.FillAttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFamilyGroup;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.pool.MemBlock;
import emo.commonkit.pool.PooledItem;
import emo.gradient.ExtendedGradientSpec;
import emo.interfacekit.lookup.PackedTable;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.ofd.control.OUtilities;
import app.shape.edit.LayoutHelper;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.TextObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

import java.util.List;

/**
 * Pooled view for one inline shape run; most StyledView setters only store a value for the line
 * layout to read back.
 */
public class AutoShapeView extends BaseElement implements PooledItem, StyledView {
    /**
     * Offset of this run from the start of the nearest block ancestor; getStartOffset adds it to
     * findBlockStart, and setLength subtracts it.
     */
    protected int elemOffset;
    /**
     * Starts true; recycle releases to the pool only while this is false and then sets it true, so
     * a second recycle does not release the view again.
     */
    private boolean freeFlag = true;
    private byte wrapMode;
    private byte position;
    private byte alignMode;
    /**
     * Shrink factor that layoutText sets when shrink-to-fit is on and the available width is
     * smaller than the shape; it is 1 otherwise. The measuring methods multiply by it, and
     * paintContent resets it to 1 when the layout kind is not 9.
     */
    private float scale;
    /**
     * True only while that shrink applies; paintContent then scales the drawing itself on
     * fit-screen views.
     */
    private boolean fitScreen;
    private float fitWidth;
    private boolean visible;
    /**
     * Pool bookkeeping that the PooledItem setters store and the getters hand back.
     */
    private MemBlock memBlock;
    private int indexInBlock;
    private boolean farEast;
    /**
     * Bit 0x20 is set by layoutText from the view mode; paint reads it to pick an underline offset
     * of 1.5 instead of 0.5.
     */
    private byte flags;
    /**
     * Column widths from the paragraph style; paintContent walks them to find the clip width of
     * the column that holds the shape.
     */
    private float[] spacings;
    private float[] offsets;
    /**
     * Passed unchanged to ViewUtil.drawTextDecoration when the underline is painted.
     */
    public float indentX;
    public float indentY;
    /**
     * Scratch rectangle that WPShapeUtil.getRealRect fills: a and b are used as the origin, c as
     * the width and d as the height. layoutText allocates it, and recycle sets it to null.
     */
    private com.android.a.a.d.p.b bounds;
    /**
     * Leaves element unset; setAttributes has to supply the paragraph before layoutText reads
     * element.
     */
    public AutoShapeView() {

    }

    /**
     * getCopy uses this form so the copy shares the same paragraph element.
     */
    public AutoShapeView(Paragraph paragraph) {
        setAttributes(paragraph);
    }

    /**
     * Shape resolved from the aux sheet by layoutText. When null, isHidden is true and paint
     * returns at once; getPositionAt can also set it to null.
     */
    private EditableObject shape;
    /**
     * Set only for shapes outside the body when the content kind is 10 and the editor's content
     * type is 17; it lets getPositionAt report fit type 2.
     */
    private boolean isTextBox;
    /**
     * True when the run's area mask equals a fixed mask; it selects the body-offset path in
     * paintContent and enables border, shadow and selection painting.
     */
    private boolean inBody;
    /**
     * Number of positions the run covers; getPositionAt sets it to 0 when the shape cannot fit and
     * cannot break.
     */
    protected int length;
    protected CompositeFont font;
    protected CharStyle charStyle;
    /**
     * When set, paintContent still positions the shape and relays it out, but paints none of it.
     */
    private boolean skipPaint;
    private ElementDecoration textEffects;
    /**
     * Gradient paint kept across repaints and only re-bounded; layoutText and dispose clear it so
     * that changed attributes build a new one.
     */
    private ExtendedGradientSpec shapeCache;

    /**
     * Works in shape coordinates: the translation below moves the shape's real rectangle so its
     * top-left lands at this view's position, and every step that follows depends on that offset.
     */
    private void paintContent(FontGraphics g, float x, float y, float scale) {
        STWord word = (STWord) this.getContainer();


        // Outside layout kind 9 the shrink is undone here. Since scale and fitScreen are fields,
        // the measuring methods also see scale 1 afterwards.
        if(word.getUI().getLayout().getKind() != 9){
            this.scale = 1;
            fitScreen = false;
        }
        EditableObject eo = shape;
        double dx, dy;
        // Body shapes have their offsets cleared before the rectangle is read, and the body offset
        // is added back in the translation instead.
        if (inBody) {
            // Reads the two coordinates of the cloned outline; when either is nonzero, both are
            // zeroed and the clone is passed to setOffset.
            com.android.a.a.d.n result = eo.cloneOutline();
            if(eo.getOffsetX() != 0.0f || eo.getOffsetY() != 0.0f){ // choice: the shift is the offset pair: the first-commit twin FloatLayout (offset passage) clears getOffsetX(true)/getOffsetY(true) with setOffset(0, 0, true) the same way
                eo.setOffset(0.0f,0.0f,true);
            }
            if(result != null && (result.a() != 0.0 || result.b() != 0.0)){
                result.a(0.0,0.0);
                eo.setOffset(result);
            }
            WPShapeUtil.getRealRect(eo, bounds);
            // Example: x 0, this.x 100, body offset 5, bounds.a 80 and scale 2 give dx = (0 + 100
            // + 5 - 80) * 2 = 50.
            dx = (x + this.x + eo.getBodyOffsetX() - bounds.a) * scale;
            dy = (y + this.y + eo.getBodyOffsetY() - bounds.b) * scale;
        } else {
            WPShapeUtil.getRealRect(eo, bounds);
            dx = (x + this.x - bounds.a) * scale;
            dy = (y + this.y - bounds.b) * scale;
        }
        com.android.a.a.d.a old = null;
        // Fixed shapes and zero shifts skip the translation, and then old stays null, so the
        // restore after painting is also skipped.
        if ((dx != 0 || dy != 0) && eo.isFixed() == false) {
            old = g.getTransform();
            g.translate(dx, dy);
        }
        ViewController vc = ((WPShapeMediator)word.getMediator()).getView();
        if (!skipPaint) {

            // editMode stays 0 unless the root is of type 18; there it is the root's legacy mode,
            // and mode 2 becomes EditController.EDIT while the shape or its text is being edited.
            RootView type = this.getRoot();
            int editMode = 0;
            if (type != null && type.getType() == 18) {
                editMode = ((FlowRootView)type).getLegacyMode();
                if ((eo.isEditing() || eo.isTextEditing())
                        && (editMode == 2)) {
                    editMode = EditController.EDIT;
                }
            }

            SolidObjectEditor controller = eo.getEditor();
            Object o = com.android.a.a.d_2.a(g);
            // Only editors of content type 0 or 17 get a clip; other shapes paint unclipped.
            if (controller != null && (controller.getContentType() == 0 ||
                    controller.getContentType() == 17)) {
                // The clip height is the shape's height, limited by the page's height without its
                // top and bottom margins when the root's child is a page view.
                float maxHeight = bounds.d;
                if (type != null && type.getType() == 10) {
                    LayoutView subView = ((DocumentView)type).getChildView();
                    if(subView.getType() == 8) {
                        PageView page = (PageView)subView;
                        //边框占用的空间不算
                       maxHeight = Math.min(maxHeight, page.getHeight() - page.topMargin - page.bottomMargin);
                    }
                }
                com.android.a.a.ae r = new com.android.a.a.ae();
                // Walks the cumulative column widths to the first one past the shape's left edge.
                // With widths {100, 200, 100} and bounds.a 50, the loop breaks with j = 1, so the
                // clip width is 100. With widths {100, 200} and bounds.a 150, j becomes 2, which
                // equals the column count, so the shape's own width is used.
                if (spacings != null && spacings.length > 0) {
                    int column = spacings.length;
                    float tempWidth = 0;
                    int j = 0;
                    for (; j < spacings.length; j++) {
                        tempWidth += spacings[j];
                        if (bounds.a < tempWidth) {
                            // j points past the column that contains the shape
                            j++;
                            break;
                        }
                    }
                    if (j < column) {
                        if ((j - 1) >= 0) {
                            r.b((bounds.a * scale), bounds.b * scale,
                                    spacings[j - 1] * scale, maxHeight * scale);
                        }
                    } else {
                        r.b(bounds.a * scale, bounds.b * scale,
                                bounds.c * scale, maxHeight * scale);
                    }
                } else {
                    r.b(bounds.a * scale, bounds.b * scale,
                            bounds.c * scale, maxHeight * scale);
                }
                // The clip always starts at the shape's left edge; only its width comes from the
                // column.
                g.clip(r);
            }

            // Fit-screen drawing shifts by values read from the current transform and by the
            // scaled left edge, adds a 25-unit margin scaled by scale, then scales by the shrink
            // factor; the saved transform is put back after painting.
            if(word.isFitScreenView() && fitScreen){
                com.android.a.a.d.a tran = g.getTransform();
                // Example for the vertical shift: y 100 and shrink 0.5 give (int) 50, which is
                // then multiplied by scale.
                g.translate(-tran.f(), (int)(y - this.scale * y) * scale);
                g.translate(-bounds.a * scale * this.scale,0);
                g.translate(25f * scale,0);
                float fitScale = this.scale;
                g.scale(fitScale,fitScale);
                WPShapeUtil.paintAutoShape(vc,g, eo, scale, LayoutHelper.getPaintMode(g) == 1, editMode); // choice: the print flag paintAutoShape takes is paint mode 1 (print device)
                g.setTransform(tran);
            }else {
                WPShapeUtil.paintAutoShape(vc,g, eo, scale, LayoutHelper.getPaintMode(g) == 1, editMode);
            }

            com.android.a.a.d_2.a(g, o);
            // Border, shadow and selection are painted only for body shapes that have a border,
            // and on print devices only when hideOnPrint is false.
            if (eo.hasBorder() && inBody && (g.isPrintDevice() == false || ContentTypeUtil.hideOnPrint() == false)) {
                // paint border
                if (ControlUtil.isEditableComponent(word.getComponentType()) /* choice: the editable-component test the ActionManager twin passages make on the word */
                        && !(vc.getMediator().isMarkHide() && LayoutHelper.isMarkObject(eo))) {
                    WPShapeUtil.paintBorder(vc,g, eo, scale, scale, null);
                }


                // paint shadow
                if (ControlUtil.isEditableComponent(word.getComponentType())) {
                    if (LayoutHelper.hasShadow(eo)) {
                        LayoutHelper.paintShadow(g, eo, scale, scale, null);
                    }
                }
                // Selection is painted whether or not the component is editable.
                LayoutHelper.paintSelection(vc,g, eo, scale, scale, null);
            }
        }
        // Restores the transform saved before the translation, so later runs paint in the caller's
        // coordinates.
        if (old != null) {
            g.setTransform(old);
        }

        // Non-fixed shapes are relaid out after painting. On fit-screen EWord views, a change in
        // the rounded origin (for example bounds.a going from 10.4 to 10.6, which rounds from 10
        // to 11) triggers a refresh.
        if (eo.isFixed() == false) {
            int x1 = Math.round(bounds.a);
            int y1 = Math.round(bounds.b);
            FloatLayout.relayoutShape(this, eo, bounds, true);
            if(word instanceof EWord && word.isFitScreenView()) {
                WPShapeUtil.getRealRect(eo, bounds);
                int x2 = Math.round(bounds.a);
                int y2 = Math.round(bounds.b);
                if(x1 != x2 || y1 != y2) {
                    ((EWord)word).refresh();
                }
            }
        }
    }

    /**
     * Start offset of the nearest ancestor of type 3 or 4, or 0 when there is none, in which case
     * getStartOffset returns elemOffset alone.
     */
    private long findBlockStart() {
        for (LayoutView parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                return parent.getElemStart(parent.getDocument());
            }
        }
        return 0;
    }

    @Override
    public float getAdjustedSpan(byte type, float spaceToFill) {
        CompositeFont f = this.font;
        float dim = f.measureReservedChar('\u0640', charStyle, farEast, 0);
        float rest = spaceToFill - dim;
        if (rest > 0) {
            if (type == 0) {
                this.width += dim;
            } else {
                this.height += dim;
            }
        } else {
            dim = 0f;
        }
        return dim;
    }

    @Override
    public float getLeadingSpace(Document2 doc) {
        float space = 0.0f;
        if (this.direction == 0 || this.direction == 1) {
            if (this.shape != null) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.d;
                space *= scale;
            }
        } else {
            if (this.shape != null ) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.c;
                space *= scale;
            }
        }
        return space;
    }

    @Override
    public float measureRange(Document2 doc, LayoutContext lo, CharAttributes chatt) {
        float space = 0.0f;
        if (this.direction == 0 || this.direction == 1) {
            if (this.shape != null) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.c;
                space *= scale;
            }
        } else {
            if (this.shape != null) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.d;
                space *= scale;
            }
        }
        return space;
    }

    @Override
    public float measureSpan(Document2 doc, LayoutContext lo, CharAttributes chatt,
                              long start, long end, boolean baseline) {
        float space = 0.0f;
        if (this.direction == 0 || this.direction == 1) {
            if (this.shape != null) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.c;
            }
            if (baseline) {
                if (this.getBorder() != null) {
                    space += ((ManagedBorderBox) this.getBorder()).getLeftExtent();
                }
            }
        } else {
            if (this.shape != null ) {
                com.android.a.a.d.p.b rect
                        = WPShapeUtil.getRealRect(shape, bounds);
                space = rect.d;
            }
            if (baseline) {
                if (this.direction == 3) {
                    if (this.getBorder() != null) {
                        space += ((ManagedBorderBox) this.getBorder()).getBottomExtent();
                    }
                } else {
                    if (this.getBorder() != null) {
                        space += ((ManagedBorderBox) this.getBorder()).getTopExtent();
                    }
                }
            }
        }

        space *= scale;
        return space;
    }


    @Override
    public int getRelativeStart() {
        return elemOffset;
    }


    @Override
    public int getPositionAt(Document2 doc, LayoutContext lo, ParagraphAttributes pat, CharAttributes chatt,
                          float remainWidth, int wpos, Paragraph lineSeperator) {

        boolean breakable;
        int fitType = 0;
        if (this.direction != 0 && this.direction != 1) {
            breakable = TextLayoutUtil.isBitSet(wpos, 4);
            setHeight(this.shape != null
                    ? WPShapeUtil.getRealRect(shape, bounds).d : 0);
            if (this.height > remainWidth) {
                if (breakable == false) {
                    this.length = 0;
                    fitType = 1;
                } else {
                    // Example: height 100.3 against 100 overflows by 0.3, which is under 0.5, so a
                    // breakable text box still gets 0.
                    fitType = isTextBox && this.height - remainWidth >= 0.5f ? 2 : 0;
                }
            }

        } else {
            breakable = TextLayoutUtil.isBitSet(wpos, 4);
            if(!breakable && pat.breakMode == 2) {
                // Under break mode 2, a hidden comment in the leaf just before the run's start
                // makes an unbreakable run breakable.
                Paragraph nextPara = doc.getLeaf(this.getStartOffset(doc) - 1);
                if(nextPara != null && doc.getAttributeStyleManager().isCommentHidden(nextPara)) {
                    breakable = true;
                }
            }
            // Shapes whose layout type is not 6 are dropped unless bit 29 of wpos is set; the
            // width then becomes 0 and isHidden turns true until the next layoutText.
            if(this.shape != null && this.shape.getLayoutType() != 6
                    && !TextLayoutUtil.isBitSet(wpos, 29)){
                this.shape = null;
            }
            setWidth(this.shape != null
                    ? WPShapeUtil.getRealRect(shape, bounds).c : 0);
            if (this.width > remainWidth) {
                if (breakable == false) {
                    this.length = 0;
                    fitType = 1;
                } else {
                    fitType = isTextBox && this.width - remainWidth >= 0.5f ? 2 : 0;
                }
            }
        }

        RootView type = this.getRoot();
        // Under a root of type 18, the shape is relaid out right after it is sized.
        if (type != null && type.getType() == 18) {
            FloatLayout.relayoutShape(this, this.shape, bounds, true);
        }

        return fitType;
    }

    @Override
    public boolean isInPaintArea(float baseX, float baseY, float width, float height) {
        float localBaseX = this.x - leftInset; // choice: the extras read as the insets BaseElement keeps (PageNumberView's twin uses them)
        float localBaseY = this.y - topInset;
        float localWidth = this.width;
        float localHeight = this.height;

        if (width <= 0 || height <= 0 || localWidth <= 0 || localHeight <= 0) {
            return false;
        }
        // From here localWidth and localHeight hold right and bottom edges, not sizes.
        localWidth += this.x + rightInset;
        localHeight += this.y + bottomInset;
        if ((direction == 0 || direction == 1)
                && localBaseX < (baseX + width)
                && baseX < localWidth) {
            return true;
        }

        if ((direction == 2 || direction == 3)
                && localBaseY < (baseY + height)
                && baseY < localHeight) {
            return true;
        }

        return false;
    }

    @Override
    public float getPaddingBottom() {
        return 0;
    }

    @Override
    public float getLineHeight() {
        return 0;
    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public boolean isFarEast() {
        return farEast;
    }

    @Override
    public byte getRunType() {
        return 0;
    }

    @Override
    public LayoutView createView(Document2 doc, long pos, long type) {
        return null;
    }


    @Override
    public synchronized ViewBounds modelToView(long pos, boolean realPos, ViewBounds rect) {
        Document2 doc = getDocument();
        rect = getViewBounds(rect);
        long start = getStartOffset(doc);

        float x, y, h;
        if (direction == 0) {
            if (pos <= start) {
                x = rect.x - 0;
                y = rect.y;
                h = font.measureHeight(charStyle);
            } else {
                x = rect.x + rect.width + 0;
                y = rect.y;
                h = font.measureHeight(charStyle);
            }

        } else if (direction == 1) {
            if (pos <= start) {
                x = rect.x + rect.width + 0;
                y = rect.y;
                h = font.measureHeight(charStyle);
            } else {
                x = rect.x - 0;
                y = rect.y;
                h = font.measureHeight(charStyle);
            }
        } else if (direction == 2) {
            if (pos <= start) {
                x = rect.x;
                y = rect.y - 0;
                h = font.measureHeight(charStyle);
            } else {
                x = rect.x;
                y = rect.y + rect.height + 0;
                h = font.measureHeight(charStyle);
            }
        } else {
            // Direction 3 runs bottom to top: the start sits at the bottom edge, and later
            // positions sit at the top edge raised by the top inset.
            if (pos <= start) {
                x = rect.x;
                y = rect.y + rect.height + 0;
                h = font.measureHeight(charStyle);
            } else {
                x = rect.x;
                y = rect.y - 0 - topInset;
                h = font.measureHeight(charStyle);
            }
        }

        rect.setBounds(x, y, 0, h);

        return rect;
    }

    @Override
    public void setFreeFlag(boolean isFree) {
        freeFlag = isFree;
    }

    @Override
    public void setIndexInBlock(int index) {
        indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock memBlock) {
        this.memBlock = memBlock;
    }

    @Override
    public void setPosition(byte position) {
        this.position = position;
    }

    @Override
    public byte getPosition() {
        return position;
    }

    @Override
    public void setIndentX(float indentX) {
        this.indentX = indentX;
    }

    @Override
    public void setRelativeStart(int elemOffset) {
        this.elemOffset = elemOffset;
    }

    @Override
    public void setLength(int size) {
        this.length = size - elemOffset;
    }

    @Override
    public void setOffset(long e) {
        this.textIndex = (int) e;
    }

    // the run's cached index into its paragraph's chars, as setOffset keeps it
    private int textIndex = -1;

    @Override
    public int getTextIndex() {
        return textIndex;
    }

    @Override
    public void layoutText(Document2 doc, Paragraph prevParagraph, LayoutContext lo,
                                CharAttributes chatt, ParagraphAttributes pstyle) {
        AttributeSet2 attr = element.getAttributes();
        AttributeSet2 prevAttrs = null;
        if (prevParagraph == null) {
            prevAttrs = null;
        } else {
            prevAttrs = prevParagraph.getAttributes();
        }
        AttributeStyleManager asm = (AttributeStyleManager) doc.getAttributeStyleManager();

        if (lo.textModel.bodyText == false) { // choice: options.styled/viewType/noBorder read as textModel.bodyText/contentKind/skipBorder, as the twin runs (TextRunView2/3) branch
            FontFamilyGroup values = FontCache.getFontSetForStyleId(asm, attr, prevAttrs, 0);
            font = FontCache.getFontInfo(values);
            SimpleAttributeSet style = new SimpleAttributeSet(asm.getStyleByID(0));
            this.charStyle = asm.getCharFontAttrsForView(style, style, element.getOtherAttr());
            this.textEffects = asm.getTextEffectAttrsForView(style, style, element.getOtherAttr());
        } else {
            FontFamilyGroup f = FontCache.getFontSetForAttrCached(attr, prevAttrs, asm, false);
            // For content kind 23 the font set is rescaled so its size matches style 30's font
            // size in pixels.
            if (lo.textModel.contentKind == 23) {
                SimpleAttributeSet style = new SimpleAttributeSet(asm.getStyleByID(30));
                f = FontCache.scaleFontSet(f, asm.getFontSize(style, style) * MeasureUtil.pixelsPerPoint / f.getSize());
            }
            font = FontCache.getFontInfo(f);
            this.charStyle = asm.getCharFontAttrsForView(lo.textModel, attr, prevAttrs, element.getOtherAttr()); // choice: the context's TextModel filter, as TextRun.layoutText passes lc.textModel
            this.textEffects = asm.getTextEffectAttrsForView(lo.textModel, attr, prevAttrs, element.getOtherAttr());
        }
        farEast = asm.isFarEastScript(attr, prevAttrs);

        // The shape is looked up by the id held in the attributes; a missing entry leaves shape
        // null, and the view is then hidden.
        int shapeId = asm.getAutoshape(attr);
        shape = (EditableObject) AuxSheetUtil.getObject(doc.getAuxSheet(), 49, shapeId);
        if (this.shape != null) {
            // In view type 16, layout type 6 shapes are always painted. Otherwise shapes the view
            // type leaves out (shouldSkipShape) are skipped unless the document attribute lookup gives 2.
            this.skipPaint = shape.getLayoutType() == 6 && lo.textModel.contentKind == 16 ?
                    false : ViewUtil.shouldSkipShape(shape, lo.textModel.contentKind); // choice: the shape skip test by view type, as PageController calls it with its viewType
            if(doc != null && PackedTable.lookup(doc.getSharedAttrLib().getAttrs(268435467, doc.getAttrsID()),
                    -387) == 2) {
                skipPaint = false;
            }
            // Allocated once and kept across layouts until recycle sets it to null.
            if(this.shape != null && this.bounds == null) {
                this.bounds = new com.android.a.a.d.p.b();
            }
            this.inBody = (WpTextUtils.getAreaMask(this.getStartOffset(doc))
                    == 5764607523034234880L);
            // isTextBox is only recomputed here; in other cases it keeps its earlier value until
            // dispose clears it.
            if (this.shape != null && !this.inBody) {
                if (lo.textModel.contentKind == 10) {
                    SolidObjectEditor controller = this.shape.getEditor();
                    this.isTextBox = controller != null && controller.getContentType() == 17;
                }
            }
        }

        flags = (byte) (lo.viewMode == 1 // choice: bit 0x20 is set from viewMode 1, as the twin layoutText of simpletext TextRun (and TextRunView3's SOMETHING bit) sets it
                ? (flags | 0x20) : (flags & 0xdf));

        if (charStyle.hidden && lo.viewMode == 0) { // choice: hidden text shown with underline 18, as the twin wp TextRun (charAttrs.hidden && status.viewMode == 0)
            charStyle.underline = 18;
        }

        // The border set here is read later by measureSpan, getScale and paint; outside this
        // branch the border set earlier stays in place.
        if (lo.textModel.bodyText == true && !lo.textModel.skipBorder) {
            super.border = ViewUtil.createCharBorder(doc, prevParagraph, this);
            super.shading = ViewUtil.getCharShadingColor(doc, prevParagraph, this); // choice: the second of the border/shading pair read as the char shading BaseElement keeps (ViewUtil.getCharShadingColor(doc, para, view))
        }

        // Walks up to the nearest ancestor of type 3 and raises its maximum font size to 150; with
        // no such ancestor, nothing changes.
        LayoutView owner = this.getParent();
        while (owner != null) {
            if (owner.getType() == 3) {
                break;
            }
            owner = owner.getParent();
        }
        if (owner != null) {
            ((ParaView) owner).setMaxFontSize(150.0f);
        }
        offsets = pstyle.columnSpacings; // choice: the gaps that pair with columnWidths (fillPageAttrForView case 101), as BasePageLayouter reads columnWidths[i] with columnSpacings[i]
        spacings = pstyle.columnWidths;

        // Cleared so that the next paint builds a gradient from the current fill.
        shapeCache = null;


        // The shape's along-axis extent, unscaled, is compared with the available width. Example:
        // curWidth 200 against width 400 gives scale 0.5. The early return keeps that scale; every
        // other path ends with scale 1.
        if(shape!=null && chatt.shrinkToFit){
            float width = 0;
            if (this.direction == 0 || this.direction == 1) {
                if (this.shape != null) {
                    com.android.a.a.d.p.b rect
                            = WPShapeUtil.getRealRect(shape, bounds);
                    width = rect.c;
                }
            } else {
                if (this.shape != null ) {
                    com.android.a.a.d.p.b rect
                            = WPShapeUtil.getRealRect(shape, bounds);
                    width = rect.d;
                }
            }
            if(chatt.curWidth < width) { // choice: the width cap CharWidthCalc.measureCharInRun applies to the same autoshape width (Math.min(w, ca.curWidth))
                scale= chatt.curWidth/width;
                fitWidth = chatt.curWidth;
                fitScreen = true;
                return;
            }
        }
        scale = 1;
        fitScreen = false;
    }

    /**
     * Only stores the element; the styles are read from it in layoutText.
     */
    public void setAttributes(Paragraph node) {
        this.element = node;
    }

    /**
     * Requires a shape, since its editor is read without a null check; only a TextObject editor
     * with a root view receives the list.
     */
    public void setChildNodes(List<? extends LayoutView> nodes) {
        // only insert paras to textbox
        SolidObjectEditor controller = this.shape.getEditor();
        if (controller instanceof TextObject) {
            TextObject textBoxController = (TextObject) controller;
            if (textBoxController != null) {
                FlowRootView root = textBoxController.getView();
                if (root != null) {
                    root.setExcludedViews(nodes); // choice: the list RevisionLayoutHelper passes (style.balloons) is the text box root's excluded views, which its twin loop takes out with removeExcluded
                }
            }
        }

    }

    @Override
    public void setAlignment(byte mode) {
        this.alignMode = mode;
    }

    /**
     * Returns the same field that setAlignment and setMode write and getPaintMode and
     * getAlignmentFlag read.
     */
    @Override
    public byte getAlignFlags() { // choice: the align setAlignment keeps, under StyledView's name (as in TextRun)
        return alignMode;
    }

    @Override
    public void setWrapMode(byte mode) {
        this.wrapMode = mode;
    }

    @Override
    public void setIndentY(float indentY) {
        this.indentY = indentY;
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Override
    public void onLayoutChanged(boolean layouted) {

    }

    @Override
    public float getTotalWidth(Document2 doc) {
        return getLeadingSpace(doc) + getPaddingBottom();
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public byte getPaintMode() {
        // Returns alignMode, the value setAlignment and setMode store.
        return alignMode;
    }


    @Override
    public byte getWrapMode() {
        return wrapMode;
    }


    @Override
    public boolean isHidden() {
        // True whenever no shape is attached, including after getPositionAt drops it.
        return shape == null;
    }

    @Override
    public boolean isBreakable() {
        return false;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        this.font = null;
        this.charStyle = null;
        this.shape = null;
        this.isTextBox = false;
        this.inBody = false;
        this.offsets = null;
        this.spacings = null;
        this.kind = this.state = this.bidiLevel = this.layoutFlags = this.spaceState = 0;
        this.level = this.depth = 0;
        this.spacing = this.topMargin = 0;
        this.selected = this.split = this.dirty = this.lineWrapping = false;

        if (this.textEffects != null) {
            this.textEffects.release();
            this.textEffects = null;
        }
        this.shapeCache = null;

        this.recycle();
    }

    @Override
    public boolean isVisible() {
        return visible;
    }

    @Override
    public CharStyle getParagraph() {
        return charStyle;
    }

    @Override
    public CompositeFont getFont() {
        return font;
    }

    @Override
    public float getAdjustPosition() {
        return charStyle.charPosition;
    }

    @Override
    public float getAlignment(int lineHeight) {
        if (shape != null) {
            shape.getEditor();
        }
        return 1.0f;
    }

    @Override
    public float getScale(boolean baseline) {
        if (this.border != null) {
            if (direction != 0 && direction != 1) {
                return ((ManagedBorderBox) this.border).getRightExtent();
            }
            return ((ManagedBorderBox) this.border).getBottomExtent();
        }
        return 0.0f;
    }

    @Override
    public Object getCopy() {
        AutoShapeView copy = new AutoShapeView(element);
        copy.elemOffset = elemOffset;
        copy.length = length;
        copy.font = font;
        return copy;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getStartOffset(doc) + length;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public long getPosStepCoord(long curPos, boolean forward, boolean bidiMode, boolean[] assoc, boolean strict) {
        long newPos = -1;
        Document2 doc = getDocument();
        if (curPos < 0) {
            boolean checkEnd;
            if (curPos == -1) {
                checkEnd = (direction == 1 || direction == 3);
            } else {
                checkEnd = (direction == 0 || direction == 2);
            }
            if (checkEnd) { //跨区定位
                assoc[0] = true;
                newPos = getEndOffset(doc);
            } else {
                assoc[0] = false;
                newPos = getStartOffset(doc);
            }
        } else {
            if (direction == 1 || direction == 3) {
                forward = !forward;
            }
            newPos = getPosStepOffset(curPos, forward, bidiMode, assoc, strict);
        }
        return newPos;
    }

    @Override
    public long getPosStepOffset(long curPos, boolean forward, boolean bidiMode, boolean[] assoc, boolean strict) {
        Document2 doc = getDocument();
        long newPos = 0;
        if (curPos == -1) {
            assoc[0] = false;
            newPos = getStartOffset(doc);
        } else if (curPos == -2) {
            assoc[0] = true;
            newPos = getEndOffset(doc);
        } else if (forward) {
            newPos = getEndOffset(doc);
            if (curPos + 1 <= newPos) {
                assoc[0] = true;
            } else {
                newPos = -2;
            }
        } else {
            newPos = getStartOffset(doc);
            if (curPos - 1 >= newPos) {
                assoc[0] = false;
            } else {
                newPos = -1;
            }
        }
        return newPos;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return findBlockStart() + elemOffset;
    }

    @Override
    public int getType() {
        return 22;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public byte getKind() {
        return 4;
    }

    @Override
    public void onFlagChanged(boolean isBreak) {

    }

    @Override
    public void setDecorType(byte breakType) { // choice: the empty byte setter TextRunView2 and PageNumberView name setDecorType

    }

    @Override
    public void onSizeChanged(float size) {

    }

    @Override
    public void setIndex(int index) {

    }

    @Override
    public com.android.a.a.g getAttributes() {
        return null;
    }

    @Override
    public synchronized void paint(Canvas android, FontGraphics g, PaintContext p,
                                   float x, float y, float scale) {
        if (shape == null) {
            return;
        }
        OUtilities.setView(g, this);

        float baseX = x + this.x;
        float baseY = y + this.y;

        float ascent = 0;
        float extent = 0;
        if (direction != 0 && direction != 1) {
            extent = this.border == null ? 0
                    : ((ManagedBorderBox) this.border).getTopExtent();

            baseX += font.measureAscent(charStyle) * 0.8f;
        } else {
            ascent = this.border == null ? 0
                    : ((ManagedBorderBox) this.border).getLeftExtent();

            baseY += this.height;
        }

        // this.x and this.y are shifted by the border extent only while paintContent runs, because
        // paintContent reads them. They must be restored right after, or the view would drift on
        // each repaint.
        this.x += ascent;
        this.y += extent;
        paintContent(g, x, y, scale);
        this.x -= ascent;
        this.y -= extent;
        com.android.a.a.aa paint = null;
        // Text-effect fills apply only when the show type is 0.
        int showType = g.getShowType();
        if (textEffects != null && showType == 0) {
            float r = 0;
            // The gradient angle is rotated for the direction only while the paint is built, then
            // set back to r, so repeated paints do not rotate it again.
            if (textEffects.fill != null
                    && textEffects.fill.type == 2
                    && textEffects.fill.gradient != null) {
                r = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = ViewUtil.rotateAngle(direction, r);
            }
            if(this.textEffects.outline != null && this.textEffects.outline.gradient != null){
                float temp = this.textEffects.outline.gradient.angle;
                this.textEffects.outline.gradient.angle = ViewUtil.rotateAngle(direction, temp);
                this.textEffects.outline.gradient.angle = temp;
            }
            if (textEffects.fill != null && textEffects.fill.type > 0) {
                if (textEffects.fill.type == 1) {
                    if (textEffects.fill.solid.color != null) {
                        paint = textEffects.fill.solid.color; // kind 1 is the solid fill colour (as TextRunView paints it)
                    }
                } else if (textEffects.fill.type == 2) {

                    // The gradient is bounded to the scaled shape rectangle; later paints reuse
                    // the cached paint and only move its bounds.
                    com.android.a.a.ae rect = FontCache.getRectShape(bounds.a, bounds.b,
                            bounds.c, bounds.d, scale);
                    if (shapeCache == null) {
                        shapeCache = FillAttrKit.createGradientPaint(textEffects.fill.gradient, rect);
                    } else {
                        shapeCache.setBounds(rect);
                    }
                    paint = shapeCache;
                    if (textEffects.fill.gradient != null) {
                        textEffects.fill.gradient.angle = r;
                    }
                } else if (textEffects.fill.type == 3) {
                    // Texture fills use the view's own rectangle rather than the shape's.
                    com.android.a.a.ae rect = FontCache.getRectShape(this.x, this.y, width, height, scale);
                    paint = FillAttrKit.createTexturePaint(textEffects.fill.picture, rect);
                } else if (textEffects.fill.type == 4) {
                    paint = FillAttrKit.createPatternPaint(textEffects.fill.pattern); // kind 4 is the pattern fill (as TextRunView paints it)
                }
            }
        }
        // changeType is held at 0 while the decoration is drawn and then restored.
        byte curt = charStyle.changeType;
        charStyle.changeType = 0;
        // Decorations are drawn only for underline values above 1. Example: with flag 0x20 set and
        // scale 2, the offset is 1.5 / 2 = 0.75; vertical runs move it onto x.
        if (charStyle.underline > 1) {
            float offsetX = 0;
            float offsetY = ((flags & 0x20)
                    == 0x20 ? 1.5f : 0.5f) / scale;

            if (direction != 0 && direction != 1) {
                offsetX = offsetY;
                offsetY = 0.f;
            }
            // The effect fill becomes the shading only for visible styles.
            if (charStyle.visible && paint != null) {
                charStyle.shading = paint;
            }
            ViewUtil.drawTextDecoration(this, charStyle, g, font, baseX - offsetX, baseY - offsetY, x, y,
                    width, height, indentX, indentY, direction, position, 0, scale);
        }
        charStyle.changeType = curt;
    }

    @Override
    public ElementDecoration getTextInfo() {
        return textEffects;
    }


    /**
     * Releases to the pool at most once per acquisition; bounds is always cleared, so the next
     * layoutText allocates a new one.
     */
    public void recycle() {
        if (!freeFlag) {
            NodeFactory.yPool.release(this);
            freeFlag = true;
        }
        bounds = null;
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] assoc, boolean bidiMode) {
        Document2 doc = getDocument();
        long pos = 0;

        boolean checkEnd;
        if (direction == 0) {
            // A hit past the midpoint along the reading direction maps to the end offset. For
            // example, with this.x 10 and width 40, x = 31 gives the end and x = 30 gives the start.
            checkEnd = (x > this.x + width / 2);
        } else if (direction == 1) {
            // Direction 1 is mirrored: a hit left of the midpoint maps to the end.
            checkEnd = (x < this.x + width / 2);
        } else if (direction == 2) {
            checkEnd = (y > this.y + height / 2);
        } else {
            checkEnd = (y < this.y + height / 2);
        }

        if (checkEnd) { //跨区定位
            assoc[0] = true;
            pos = getEndOffset(doc);
        } else {
            assoc[0] = false;
            pos = getStartOffset(doc);
        }
        return pos;
    }


    /** Same as {@link #measureSpan}, under the name this class's callers use. */
    public float getSpanWidth(Document2 doc, LayoutContext lo, CharAttributes chatt, long start, long end, boolean baseline) {
        return measureSpan(doc, lo, chatt, start, end, baseline);
    }

    /** Same as {@link #getPositionAt}, under the name this class's callers use. */
    public int layoutLine(Document2 doc, LayoutContext lo, ParagraphAttributes pat, CharAttributes chatt, float remainWidth, int wpos, Paragraph lineSeperator) {
        return getPositionAt(doc, lo, pat, chatt, remainWidth, wpos, lineSeperator);
    }

    /** Same as {@link #createView}, under the name this class's callers use. */
    public LayoutView findChild(Document2 doc, long pos, long type) {
        return createView(doc, pos, type);
    }

    /** Same as {@link #layoutText}, under the name this class's callers use. */
    public void applyAttributes(Document2 doc, Paragraph prevParagraph, LayoutContext lo, CharAttributes chatt, ParagraphAttributes pstyle) {
        layoutText(doc, prevParagraph, lo, chatt, pstyle);
    }

    /** Same as {@link #getParagraph}, under the name this class's callers use. */
    public CharStyle getCharStyle() {
        return getParagraph();
    }

    /** Same as {@link #getScale}, under the name this class's callers use. */
    public float getBorderOffset(boolean baseline) {
        return getScale(baseline);
    }

    /** Same as {@link #getAttributes}, under the name this class's callers use. */
    public com.android.a.a.g getOverlay() {
        return getAttributes();
    }

    /** A shape run has no font, so it keeps no leading above it. */
    @Override
    public float getLeading() { // choice: joined with StyledView.getLeading (the line layout's extra height)
        return 0;
    }

    /** Same as {@link #getPaintMode}, under the name this class's callers use. */
    public byte getAlignMode() {
        return getPaintMode();
    }

    /** The extra space after the run's text (TextLayoutUtil sets a line end mark's width). */
    private float extraSpace;

    @Override
    public float getExtraSpace() {
        return extraSpace;
    }

    @Override
    public void setExtraSpace(float extraSpace) {
        this.extraSpace = extraSpace;
    }

    // StyledView members the line layout sets and reads on a run (state of their own where the view
    // kept none).
    private byte kind;
    private byte state;
    private int level;
    private int depth;
    private byte bidiLevel;
    /** The layout bits setLayoutFlags keeps. */
    private byte layoutFlags;
    /** The script class setSpaceState keeps and getTextDirection reads (as in TextRun2). */
    private byte spaceState;
    /** The word spacing setSpacing keeps. */
    private float spacing;
    private boolean selected;
    private boolean split;
    private boolean dirty;
    private boolean lineWrapping;
    /** The room above the view setMargin keeps. */
    private float topMargin;
    /** The value setScale keeps. */
    private float scaleX;

    @Override
    public byte getAlignmentFlag() {
        return alignMode; // choice: the align setAlignment keeps (getAlignFlags reads the same field)
    }

    /** The paint mode getPaintMode reads (alignMode in the first commit). */
    @Override
    public void setMode(byte mode) {
        this.alignMode = mode; // choice: the field the first-commit getPaintMode returns
    }

    /** The first-commit override of this member is getLeadingSpace(doc) (its pair getTotalWidth is the full height). */
    @Override
    public float getLineHeight(Document2 doc) {
        // Example: a horizontal shape 40 high at scale 0.5 gives 20.
        return getLeadingSpace(doc);
    }

    @Override
    public float getFullHeight(Document2 doc) {
        // Same value as getLineHeight, since getTotalWidth adds a zero padding.
        return getTotalWidth(doc);
    }

    /** The part of the shape above the baseline: the line height times the ascent ratio getAlignment(1) gives (as LineView places it). */
    @Override
    public float getAscent(Document2 doc) {
        // Because getAlignment returns 1, the ascent is the whole line height.
        return getLineHeight(doc) * getAlignment(1);
    }

    /** The part of the shape below the baseline (see getAscent). */
    @Override
    public float getDescent(Document2 doc) {
        return getLineHeight(doc) * (1.0f - getAlignment(1));
    }

    /** The baseline's distance from the view's top: its ascent. */
    @Override
    public float getBaseline() {
        // Refills bounds through getLeadingSpace each time it is called.
        return getAscent(getDocument());
    }

    /** No colour of its own: the first commit's getAttributes, which returns null. */
    @Override
    public com.android.a.a.g getFontColor() {
        return getAttributes();
    }

    @Override
    public void setBidiLevel(byte level) {
        this.bidiLevel = level;
    }

    @Override
    public byte getBidiLevel() {
        return bidiLevel;
    }

    /** The view's width together with its height, as the twin TextRunView gives it. */
    @Override
    public float getElementSpan(Document2 doc) {
        // Example: width 30 and height 20 give 50.
        return getWidth() + getHeight();
    }

    @Override
    public void setFlags(byte flags) {
        this.flags = flags;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public void setKind(byte kind) {
        this.kind = kind;
    }

    @Override
    public void setLayoutFlags(byte flags) {
        this.layoutFlags = flags;
    }

    @Override
    public byte getLayoutFlags() {
        return layoutFlags;
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setSpaceState(byte state) {
        this.spaceState = state;
    }

    @Override
    public byte getTextDirection() {
        // Returns whatever setSpaceState stored.
        return spaceState;
    }

    @Override
    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    @Override
    public float getSpacing() {
        return spacing;
    }

    @Override
    public void setState(byte state) {
        this.state = state;
    }

    @Override
    public byte getState() {
        return state;
    }

    @Override
    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public boolean isDirty() {
        return dirty;
    }

    @Override
    public void setLineWrapping(boolean wrapping) {
        this.lineWrapping = wrapping;
    }

    @Override
    public boolean isLineWrapping() {
        return lineWrapping;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSplit(boolean split) {
        this.split = split;
    }

    @Override
    public boolean isSplit() {
        return split;
    }

    /** A shape is laid out whole (as isBreakable says). */
    @Override
    public boolean isSplittable() {
        return false;
    }

    @Override
    public void setDepth(int depth) {
        this.depth = depth;
    }

    @Override
    public void setMargin(float top) {
        this.topMargin = top;
    }

    /** The value the line fitting passes (ViewUtil sets a width there); kept apart from the shape's display scale. */
    @Override
    public void setScale(float scaleX) {
        this.scaleX = scaleX;
    }

    /** Whether the view lies in a vertical direction (2 or 3, as getLeadingSpace tests them). */
    @Override
    public boolean isVertical() {
        // Any direction other than 0 and 1 counts as vertical.
        return direction != 0 && direction != 1;
    }

    /** Turns the view's direction vertical (2, 3) or horizontal (0, 1), keeping its reversed bit. */
    @Override
    public void setVertical(boolean vertical) {
        // Keeps bit 0 and sets or clears bit 1: direction 1 made vertical becomes 3, direction 3
        // made horizontal becomes 1, direction 2 made horizontal becomes 0.
        direction = (short) ((direction & 1) | (vertical ? 2 : 0));
    }
}
