package emo.pg.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import emo.commonkit.NumberUtil;
import emo.commonkit.link.FileLink;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.event.ShapeContainer;
import emo.style2.LayoutInfo;
import emo.i.view.CellState;
import emo.pg.model.group.BackgroundSettings;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.shape.SlideObject;
import emo.pg.undo.ShapeBoundsUndo;
import emo.presentation.view.PresentationView;
import emo.resource.object.insert.FieldConstantsObj;
import emo.simpletext.table.TableHelper;
import emo.style.ItemList;

/**
 * Helpers of the presentation model: placeholder type rules, the watermark sample drawn over
 * slides, slide rendering into bitmaps and images, and the small edits that slide layouts make on
 * their placeholders.
 */
public final class SlideHelper {

    /** Master placeholder types: title, title-master title, notes body, then the header/footer group. */
    public static final int TITLE = 1;
    public static final int CENTER_TITLE = 3;
    public static final int NOTES = 5;
    public static final int DATE = 6;
    public static final int SLIDE_NUMBER = 7;
    public static final int FOOTER = 8;
    public static final int HEADER = 9;

    /** Highest text size style index a slide group may name. */
    private static final int MAX_STYLE_INDEX = 8;

    /** Watermark sample drawn over every slide while sampleReady is set. */
    public static volatile boolean sampleReady;
    public static volatile boolean sampleBold;
    public static String sampleText = "";
    public static com.android.a.a.g sampleColor = new com.android.a.a.g(192, 192, 192);
    private static int sampleSize = 36;
    private static Bitmap sampleBitmap;

    private static boolean thumbnailMode;
    private static boolean showFlag = true;
    private static boolean selectionState;
    private static Thread loadThread;
    private static SlideObject sharedSlideObject;

    private SlideHelper() {
    }

    // ---------------------------------------------------------------- placeholder type rules

    public static boolean isTextBoxType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4 || type == 5;
    }

    public static boolean isPlaceholderType(int type) {
        return type >= TITLE && type <= HEADER;
    }

    /** Title, body, centred title and subtitle as the slide placeholder types 13 to 16 (see defaultBounds). */
    public static boolean isTextFrameType(int type) {
        return type == 13 || type == 14 || type == 15 || type == 16;
    }

    /** Title and notes text are searched through their own editors, not as plain shapes. */
    public static boolean isTextOrNoteType(int type) {
        return type == TITLE || type == CENTER_TITLE || type == NOTES;
    }

    /** Header and footer shapes are shown by the master, not edited on the slide. */
    public static boolean isVisibleType(int type) {
        return type >= DATE && type <= HEADER;
    }

    /** Date, number, footer and header placeholders carry numbered or running text. */
    public static boolean isNumberedType(int type) {
        return type >= DATE && type <= HEADER;
    }

    /**
     * The vertical title and body (17, 18), whose text flow (-362) a layout sets to 1 (eaVert), as
     * the edit kind 1 that Slide records for it undoes through ChartAttributes.setLayout.
     */
    public static boolean hasFlag(int type) {
        return type == 17 || type == 18;
    }

    public static int getMaxStyleIndex() {
        return MAX_STYLE_INDEX;
    }

    public static boolean hasTextBorder(EditableObject eo) {
        return eo != null && eo.isPlaceholder() && isPlaceholderType(eo.getPlaceholderType());
    }

    /** A header/footer placeholder is empty when the text that would replace it is empty. */
    public static boolean isEmptyPlaceholder(EditableObject obj, String[] headers) {
        if (obj == null) {
            return true;
        }
        int type = obj.getPlaceholderType();
        if (headers == null || !isNumberedType(type)) {
            return false;
        }
        // headers is footer, date, number, header (AbstractSlideView.paintHeaderFooter builds it so)
        int slot = type == FOOTER ? 0 : type == HEADER ? 3 : type - DATE + 1;
        return slot >= headers.length || headers[slot] == null || headers[slot].length() == 0;
    }

    public static boolean hasAnimatedShapes(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && o.getAnimation() != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True for a text placeholder (kind 5) whose content is still the prompt text. */
    public static boolean d(EditableObject s) {
        return s != null && s.isPlaceholder() && isTextBoxType(s.getPlaceholderType());
    }

    /** True when one of the objects is a placeholder, so that the holders must be updated. */
    public static boolean b(EditableObject[] objs) {
        if (objs != null) {
            for (EditableObject o : objs) {
                if (o != null && o.isPlaceholder()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Clears the content of a placeholder, recording the change. */
    public static Edit b(EditableObject f) {
        if (f == null) {
            return null;
        }
        CompoundEdit edit = new CompoundEdit();
        if (f.getContent() instanceof app.wp.control.TextObject) {
            ((app.wp.control.TextObject) f.getContent()).clearContent();
        } else if (f.getContent() instanceof SlideObject) {
            ((SlideObject) f.getContent()).clearContent();
        }
        edit.end();
        return edit;
    }

    /** Remembers whether the last selection held a placeholder. */
    public static void b(boolean state) {
        selectionState = state;
    }

    /** Newly inserted objects lose their placeholder role and are refreshed. */
    public static void a(EditableObject[] objs) {
        if (objs == null) {
            return;
        }
        for (EditableObject o : objs) {
            if (o != null) {
                o.refresh();
            }
        }
    }

    // ---------------------------------------------------------------- model edits

    /**
     * The seven attribute rows of a placeholder, in the order of ShapeHelper.createDefaultAttrs;
     * ObjectReader.applyColorIndices builds the same array for setShapeIds/setTextIds.
     */
    public static int[] getShapeAttributes(EditableObject obj) {
        return obj == null ? null : new int[]{
                obj.getLevelValue(),
                obj.getDepthValue(),
                obj.getBottomIndex(),
                obj.getTopIndex(),
                obj.getSharedAttrIndex(),
                obj.getCheckedState(),
                obj.getAuxType()};
    }

    public static void applyAttributes(EditableObject obj, BackgroundSettings settings) {
        if (obj == null || settings == null) {
            return;
        }
        int[] ids = obj.getPlaceholderType() == 5 ? settings.getTextIds() : settings.getShapeIds();
        if (ids != null) {
            obj.setShapeAttributes(ids);
        }
        obj.refresh();
    }

    public static void applyEffect(EditableObject obj, CellState page) {
        if (obj != null && page != null) {
            obj.setCellState(page);
        }
    }

    /** Places a placeholder at the bounds its slide layout gives for its type. */
    public static Edit applyLayoutFormat(PresentationModel model, Slide slide, EditableObject obj) {
        if (model == null || slide == null || obj == null) {
            return null;
        }
        float[] r = defaultBounds(obj.getPlaceholderType(), model.getWidthPx(), model.getHeightPx());
        if (r == null || (r[0] == obj.getX() && r[1] == obj.getY() && r[2] == obj.getWidth() && r[3] == obj.getHeight())) {
            return null;
        }
        Edit edit = new ShapeBoundsUndo(obj, new com.android.a.a.d.p.a(obj.getX(), obj.getY(), obj.getWidth(), obj.getHeight()), false, false);
        obj.setFrame(r[0], r[1], r[2], r[3]);
        return edit;
    }

    /**
     * Default bounds of a placeholder type on a page of the given size, as fractions of the page:
     * on a 960 x 540 page a title sits at 48, 21.6 over 864 x 90. The title, body, centred title
     * and subtitle are keyed by the slide placeholder types 13 to 16 that the layout slots hold,
     * as Slide.createBodyObject/addTextObject place the same types at these fractions.
     */
    static float[] defaultBounds(int type, int width, int height) {
        switch (type) {
            case 13:
                return new float[]{width * 0.05f, height * 0.04f, width * 0.9f, height * 0.1667f};
            case 14:
                return new float[]{width * 0.05f, height * 0.2333f, width * 0.9f, height * 0.6633f};
            case 15:
                return new float[]{width * 0.075f, height * 0.3106f, width * 0.85f, height * 0.2144f};
            case 16:
                return new float[]{width * 0.15f, height * 0.5667f, width * 0.7f, height * 0.2556f};
            case NOTES:
                return new float[]{width * 0.1333f, height * 0.475f, width * 0.7333f, height * 0.45f};
            case DATE:
                return new float[]{width * 0.05f, height * 0.9267f, width * 0.2333f, height * 0.0533f};
            case SLIDE_NUMBER:
                return new float[]{width * 0.7167f, height * 0.9267f, width * 0.2333f, height * 0.0533f};
            case FOOTER:
                return new float[]{width * 0.3417f, height * 0.9267f, width * 0.3167f, height * 0.0533f};
            case HEADER:
                return new float[]{width * 0.05f, height * 0.01f, width * 0.4333f, height * 0.0533f};
            default:
                return null;
        }
    }

    /** Builds a placeholder of the given type for a slide, at its default bounds. */
    public static EditableObject createShape(Slide slide, int type, boolean editable) {
        PresentationModel model = slide.getModel2();
        ShapeObject o = new ShapeObject(slide.getDocument6(), new SlideObject(slide), editable, model.getShapeManager());
        o.setPlaceholderType(type);
        float[] r = defaultBounds(type, model.getWidthPx(), model.getHeightPx());
        if (r != null) {
            o.setFrame(r[0], r[1], r[2], r[3]);
        }
        return o;
    }

    /**
     * A slide layout of the given layout type. Its placeholder slots start empty: no table of the
     * built-in layouts' placeholder types is kept here.
     */
    public static LayoutInfo buildSlideLayout(int layoutIndex) {
        LayoutInfo info = new LayoutInfo();
        info.setLayoutType(layoutIndex);
        return info;
    }

    public static Edit buildUndoForEdits(ItemList styles, ShapeGroup2 group) {
        if (styles == null || group == null) {
            return null;
        }
        CompoundEdit edit = new CompoundEdit();
        for (EditableObject eo : group.getPage() == null ? new EditableObject[0] : group.getPage()) {
            if (eo != null && eo.isPlaceholder()) {
                Edit e = applyLayoutFormat(group.getModel2(), group instanceof Slide ? (Slide) group : null, eo);
                if (e != null) {
                    edit.addEdit(e);
                }
            }
        }
        edit.end();
        return edit;
    }

    /** Lays a notes-page slide image out when its layout has none: centred in the upper half. */
    public static void layoutTextShape(EditableObject object, SlidePlaceholder page) {
        PresentationModel model = page.getModel2();
        int width = model.getWidth2();
        int height = model.getHeight2();
        float w = width * 0.75f;
        float h = height * 0.375f;
        object.setFrame((width - w) / 2f, height * 0.075f, w, h);
    }

    /** Lays the text of a shape out again against the page it is shown on. */
    public static void layoutTextShape(EditableObject object, CellState page) {
        if (object != null) {
            applyEffect(object, page);
            object.refresh();
        }
    }

    public static void restoreState(EditableObject object, CellState page) {
        layoutTextShape(object, page);
    }

    public static void onPresentationOpened(ShapeGroup2 page) {
        if (page == null) {
            return;
        }
        for (EditableObject eo : page.getPage() == null ? new EditableObject[0] : page.getPage()) {
            if (eo != null) {
                eo.refresh();
            }
        }
    }

    public static void refreshShapes(PresentationModel model) {
        for (int i = 0; i < model.getSlideCount(); i++) {
            onPresentationOpened(model.getSlideByIndex(i));
        }
    }

    public static void scaleObject(EditableObject obj, float scaleX, float scaleY, Object mediator) {
        if (obj != null) {
            obj.setFrame(obj.getX() * scaleX, obj.getY() * scaleY, obj.getWidth() * scaleX, obj.getHeight() * scaleY);
        }
    }

    /**
     * Today's date written in the slide date format: the language (key 16067) picks the table,
     * 1 the English one and any other the Chinese one, and the format index (key 16063) the
     * pattern in it, as SlideXmlLoader reads them back from the format names.
     */
    public static String formatLabel(int language, int formatIndex) {
        String[] formats = language == 1 ? FieldConstantsObj.ENGLISH_DATE_TIME_FORMAT
                : FieldConstantsObj.CHINESE_DATE_TIME_FORMAT;
        if (formatIndex < 0 || formatIndex >= formats.length) {
            formatIndex = 0;
        }
        return TableHelper.formatNumber(NumberUtil.getCurrentDateObject(false).doubleValue(), formats[formatIndex]);
    }

    // ---------------------------------------------------------------- state

    public static void setThumbnailMode(boolean on) {
        thumbnailMode = on;
    }

    public static boolean isThumbnailMode() {
        return thumbnailMode;
    }

    public static void setShowFlag(boolean on) {
        showFlag = on;
    }

    public static boolean getShowFlag() {
        return showFlag;
    }

    /** The thread that loads images in the background; fallbacks are kept while on it. */
    public static void setLoadThread(Thread t) {
        loadThread = t;
    }

    public static boolean isLoadThread(Thread t) {
        return t != null && t == loadThread;
    }

    public static SlideObject getSharedSlideObject() {
        if (sharedSlideObject == null) {
            sharedSlideObject = new SlideObject();
        }
        return sharedSlideObject;
    }

    public static void releaseView(PresentationView view) {
        if (sharedSlideObject != null) {
            sharedSlideObject.dispose();
            sharedSlideObject = null;
        }
    }

    /** Jumps the presentation being edited to the slide a link's anchor names (1-based). */
    public static void handleSlideNavigation(FileLink link) {
        if (link == null || link.getAnchor() == null) {
            return;
        }
        int target;
        try {
            target = Integer.parseInt(link.getAnchor().replaceAll("[^0-9]", "")) - 1;
        } catch (NumberFormatException e) {
            return;
        }
        goToSlide(target);
    }

    public static void openLink(Object link) {
        if (link instanceof FileLink) {
            handleSlideNavigation((FileLink) link);
        }
    }

    private static void goToSlide(int target) {
        emo.editor.control.EditorController mediator = emo.main.MainApp.getInstance().getActiveMediator();
        if (mediator == null || !(mediator.getModel() instanceof PresentationModel)) {
            return;
        }
        PresentationModel model = (PresentationModel) mediator.getModel();
        if (target >= 0 && target < model.getSlideCount()) {
            emo.pg.ptext.PUtilities.changeSlideNo(model, target);
        }
    }

    public static String describeBackground(int style) {
        switch (style) {
            case 0:
                return "none";
            case 1:
                return "solid";
            case 2:
                return "gradient";
            case 3:
                return "picture";
            default:
                return "pattern";
        }
    }

    // ---------------------------------------------------------------- watermark sample

    public static void setSampleText(String text, com.android.a.a.g color, int size, boolean bold) {
        sampleText = text == null ? "" : text;
        sampleColor = color == null ? sampleColor : color;
        sampleSize = size > 0 ? size : sampleSize;
        sampleBold = bold;
        sampleBitmap = null;
        sampleReady = sampleText.length() > 0;
    }

    /** The tile of the watermark: the sample text once, drawn in its colour on a clear bitmap. */
    public static com.android.a.a.e.e createSampleBitmap() {
        if (sampleBitmap == null) {
            android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(sampleSize);
            paint.setFakeBoldText(sampleBold);
            paint.setColor(sampleColor.getRGB());
            int w = Math.max(1, (int) Math.ceil(paint.measureText(sampleText)) + sampleSize);
            int h = Math.max(1, sampleSize * 3);
            Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            new android.graphics.Canvas(bm).drawText(sampleText, sampleSize / 2f, h / 2f, paint);
            sampleBitmap = bm;
        }
        return new com.android.a.a.e.e(sampleBitmap);
    }

    // ---------------------------------------------------------------- rendering

    private static Slide slideAt(PresentationModel model, int index) {
        if (model == null || index < 0 || index >= model.getSlideCount()) {
            return null;
        }
        return model.getSlideByIndex(index);
    }

    /** Paints a slide scaled to fill the bitmap. */
    public static void paintSlideToBitmap(Bitmap bitmap, PresentationModel model, int index) {
        Slide slide = slideAt(model, index);
        if (slide == null || bitmap == null) {
            return;
        }
        bitmap.eraseColor(Color.WHITE);
        com.android.a.a.e.e img = new com.android.a.a.e.e(bitmap);
        com.android.a.a.q g = img.createGraphics();
        float ws = bitmap.getWidth() / (float) model.getSlideWidth();
        float hs = bitmap.getHeight() / (float) model.getSlideHeight();
        new SlideObject(slide).paint(g, 0, 0, model.getSlideWidth(), model.getSlideHeight(), 0, 0, ws, hs, false, 100, true);
    }

    public static void drawInkEdit(PresentationModel model, int index, Bitmap bitmap) {
        Slide slide = slideAt(model, index);
        if (slide == null || bitmap == null) {
            return;
        }
        bitmap.eraseColor(Color.WHITE);
        com.android.a.a.q g = new com.android.a.a.e.e(bitmap).createGraphics();
        float ws = bitmap.getWidth() / (float) model.getSlideWidth();
        float hs = bitmap.getHeight() / (float) model.getSlideHeight();
        new SlideObject(slide).paintForInkEdit(g, 0, 0, model.getSlideWidth(), model.getSlideHeight(), 0, 0, ws, hs, false, 100, true);
    }

    /**
     * Paints the part of a slide shown at sizeX x sizeY that starts at (tempX, tempY) and is
     * cutWidth x cutHeight large, into the bitmap.
     */
    public static void drawSlideCropped(PresentationModel model, int index, Bitmap bitmap, int sizeX, int sizeY,
                                        int tempX, int tempY, int cutWidth, int cutHeight) {
        Slide slide = slideAt(model, index);
        if (slide == null || bitmap == null || sizeX <= 0 || sizeY <= 0) {
            return;
        }
        bitmap.eraseColor(Color.WHITE);
        com.android.a.a.q g = new com.android.a.a.e.e(bitmap).createGraphics();
        float sx = bitmap.getWidth() / (float) Math.max(1, cutWidth);
        float sy = bitmap.getHeight() / (float) Math.max(1, cutHeight);
        g.scale(sx, sy);
        g.translate(-tempX, -tempY);
        float ws = sizeX / (float) model.getSlideWidth();
        float hs = sizeY / (float) model.getSlideHeight();
        new SlideObject(slide).paint(g, 0, 0, model.getSlideWidth(), model.getSlideHeight(), 0, 0, ws, hs, false, 100, true);
    }

    /** Paints the slide with the shapes that stand outside the page, fitted into rect. */
    public static void paintSlideOutside(com.android.a.a.q g, PresentationModel model, int index, PointF pageSize, RectF rect) {
        Slide slide = slideAt(model, index);
        if (slide == null) {
            return;
        }
        new SlideObject(slide).paintWithOutside(g, rect.left, rect.top, rect.width(), rect.height());
    }

    public static void getSlideBounds(PresentationModel model, int index, PointF max, RectF r) {
        Slide slide = slideAt(model, index);
        if (slide != null) {
            SlideObject.getSlideObjectBounds(slide, max, r);
        }
    }

    /** A thumbnail of at most 240 px wide, keeping the slide ratio. */
    public static Bitmap renderSlideThumbnail(PresentationModel model, int index) {
        if (slideAt(model, index) == null) {
            return null;
        }
        float scale = 240f / model.getSlideWidth();
        int w = Math.max(1, Math.round(model.getSlideWidth() * scale));
        int h = Math.max(1, Math.round(model.getSlideHeight() * scale));
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        paintSlideToBitmap(bm, model, index);
        return bm;
    }

    /** Paints a slide into the reused image and writes it to the path as PNG or JPEG. */
    public static void saveSlideImage(Slide slide, int width, int height, com.android.a.a.e.e image, String path) throws java.io.IOException {
        Bitmap bm = image.getBitmap();
        bm.eraseColor(Color.WHITE);
        PresentationModel model = slide.getModel2();
        com.android.a.a.q g = image.createGraphics();
        new SlideObject(slide).paint(g, 0, 0, model.getSlideWidth(), model.getSlideHeight(), 0, 0,
                width / (float) model.getSlideWidth(), height / (float) model.getSlideHeight(), false, 100, true);
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        File file = new File(path);
        try (OutputStream out = new FileOutputStream(file)) {
            bm.compress(format, 100, out);
        }
    }
}
