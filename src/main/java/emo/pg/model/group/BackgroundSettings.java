/*
 * Holds a page of six placeholders: a slide image (type 4), a notes text box (type 5), and the
 * header, date, footer and number boxes from ObjectSetting. initDefaults sets the scheme and
 * background fill, stores the shape and text attribute arrays, and then appends the six children,
 * building 4 and 5 through findChildAt. Each findChildAt call builds those two fresh from the
 * saved arrays, the model's first slide and master 0's notes range. That is why clone re-reads the
 * arrays from the copy's own placeholders.
 */
package emo.pg.model.group;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ConstantPool;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeHelper;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.ShapeView;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.shape.SlideObject;
import emo.pg.ptext.MasterDocManager;
import emo.simpletext.model.ComposeElement;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;
import emo.pg.model.group.SlidePlaceholder;

/**
 * 默认设置
 */
public final class BackgroundSettings extends ObjectSetting implements HeaderFooterSettings {

    /**
     * The base scheme is applied first. Then each non-null slide in the model is checked, and only
     * a slide placeholder that reports isRefInvalid() gets its scheme applied again; placeholders
     * with a valid reference are left as they are.
     */
    @Override
    public void applyScheme() {
        super.applyScheme();
        // 更新幻灯片
        for(int i=0; i<model.getSlideCount(); i++){
            Slide s = model.getSlideByIndex(i);
            if(s != null){
                SlidePlaceholder bgHidden = s.getPlaceholder();
                if((bgHidden != null) && bgHidden.isRefInvalid()){
                    bgHidden.applyScheme();
                }
            }
        }
    }

    /**
     * 设置幻灯片视图偏移量
     * @param offsetX 横向偏移
     * @param offsetY 纵向偏移
     */
    public void setViewOffset(float offsetX, float offsetY){
        // Does nothing unless placeholder 4 exists and its content is a ShapeView. After the view
        // area's offset changes, applyAttributes copies this page's attributes onto the
        // placeholder again.
        EditableObject bg = getSlide(4);
        if(bg != null){
            SolidObjectEditor p = bg.getContentObject();
            if(p != null && p instanceof ShapeView){
                ((SlideObject) (ShapeView) p).getViewArea().setOffset(offsetX, offsetY);
                SlideHelper.applyAttributes(bg, this);
            }
        }
    }

    /**
     * 添加到模型
     */
    @Override
    public void attachToModel(PresentationModel model){
        // After the base attach, the existing slide-image view is pointed at slide 0 of the new
        // model, the same slide that findChildAt(4) uses. Its content object is expected to be a
        // ShapeView.
        super.attachToModel(model);
        // 设置关联幻灯片
        EditableObject bg = getSlide(4);
        if(bg != null){
            ((ShapeView)bg.getContentObject()).setSlide(model.getSlideByIndex(0));
        }
    }

    /**
     * Order matters here: the saved shape and text arrays are stored before findChildAt(4) and
     * findChildAt(5) run, because those calls read getShapeIds() and getTextIds(). The children
     * end up in the order slide image, notes text, header, date, footer, number.
     */
    public void initDefaults(){
        ColorScheme m = ColorScheme.createScheme(0);
        setColorScheme(m);
        // 默认背景填充
        int attr = FillAttrKit.buildFillWithMode(document4, 268435479, -1, false, 0, null, 0);
        setSharedAttrIndex(document4.setInt(attrType, getSharedAttrIndex(), (short) 19, attr));

        // 默认形状属性
        int[] attrs = ShapeHelper.createDefaultAttrs(document4);
        // Only the slide-image array changes entry 6, turning its fill on and setting the fill
        // colour to palette black. The notes text box keeps the plain defaults.
        attrs[6] = FillAttrKit.setFillFlag(document4, 201326602, attrs[6], true);
        attrs[6] = FillAttrKit.setFillColor(document4, 201326602, attrs[6], ConstantPool.paletteBlack);
        setShapeIds(attrs);
        setTextIds(ShapeHelper.createDefaultAttrs(document4));

        // 添加占位符
        addChildToEnd(findChildAt(4));
        addChildToEnd(findChildAt(5));
        addChildToEnd(createHeaderObject());
        addChildToEnd(createDateObject());
        EditableObject ft = createFooterObject();
        // Footer and number get extended-attribute kind 2 before they are added; header and date
        // keep the kind they were built with.
        ft.setExtAttr(ChartAttributes.setKind(getDocument7(), ft.getExtAttrKind(), ft.getExtAttr(), 2));
        addChildToEnd(ft);
        EditableObject no = createNumberObject();
        no.setExtAttr(ChartAttributes.setKind(getDocument7(), no.getExtAttrKind(), no.getExtAttr(), 2));
        addChildToEnd(no);
        // The saver hook runs only after all six children are added.
        updateLinkRange(context.getOwner().getDocumentSaver(), context, 103, 0, false, 103); // choice: getParent() read as the owner, as the twin SlidePlaceholder.bind passes context.getOwner()
    }

    /**
     * 获取幻灯片占位符控件
     * @return 幻灯片控件
     */
    public EditableObject getSlideObject(){
        return getSlide(4);
    }

    /**
     * 获取备注占位符控件
     * @return 文字控件
     */
    public EditableObject getNotesObject(){
        return getSlide(5);
    }



    /**
     * 复制对象
     * @param doorsRecord    源文档对象
     * @param i        源索引
     * @param doorsRecord1   目标文档对象
     * @param i1       目标索引
     * @param i2       操作标志
     * @return 复制的对象
     */
    @Override
    public DoorsObject clone(DoorsRecord doorsRecord, int i, DoorsRecord doorsRecord1, int i1, int i2) {
        // The copy's saved arrays are refreshed from its own placeholders 4 and 5 when they exist,
        // so a later findChildAt on the copy rebuilds them with the copied attributes. A missing
        // placeholder resets its array to defaults from document4.
        BackgroundSettings source = (BackgroundSettings) super.clone(doorsRecord, i, doorsRecord1, i1, i2);
        EditableObject sourceObject1 = source.getSlide(4);
        if(sourceObject1 != null){
            source.setShapeIds(SlideHelper.getShapeAttributes(sourceObject1));
        }else{
            source.setShapeIds(ShapeHelper.createDefaultAttrs(document4));
        }
        EditableObject sourceObject2 = source.getSlide(5);
        if(sourceObject2 != null){
            source.setTextIds(SlideHelper.getShapeAttributes(sourceObject2));
        }else{
            source.setTextIds(ShapeHelper.createDefaultAttrs(document4));
        }
        return source;
    }

    @Override
    public void dispose() {
        super.dispose();
    }

    @Override
    public int getDoorsObjectType() {
        return 3350528;
    }

    @Override
    public int getInternalType() {
        return 3350528;
    }

    @Override
    public int getZoom() {
        return 3;
    }

    /**
     * 查找指定的占位符控件（编辑控件）
     *
     * @param typeOrIndex 占位符类型
     * @return 占位符控件（编辑控件）
     */
    @Override
    public EditableObject findChildAt(int typeOrIndex){
        // For types 4 and 5 the base result is replaced, so each call returns a new ShapeObject
        // instead of a stored child. ObjectSetting likewise builds types 6 to 9 fresh, and any
        // other type returns the base lookup.
        EditableObject o = super.findChildAt(typeOrIndex);
        if(typeOrIndex == 4){
            // 关联幻灯片
            DoorsRecord doorsRecord = context.self();
            SlideObject slideObject = new SlideObject(model.getSlideByIndex(0));
            o = new ShapeObject(doorsRecord, slideObject, true, model.getShapeManager());
            o.setShapeAttributes(getShapeIds());
            o.setPlaceholderType(typeOrIndex);
            SlideHelper.applyAttributes(o, this);
        } else if(typeOrIndex == 5) {
            // 关联备注文本
            DoorsRecord doorsRecord = context.self();
            int width = model.getWidth2();
            int height = model.getHeight2();

            MasterDocManager docManager = model.getMasterAt(0).getDocManager();
            // 默认范围
            ComposeElement range = docManager.getNotesRange(this);
            TextObject textObject = new TextObject(range, null, context.getParent().getStyles(), doorsRecord, 14);
            o = new ShapeObject(doorsRecord, textObject, true, model.getShapeManager());
            textObject.setSolidObject(o);
            o.setShapeAttributes(getTextIds());
            o.setPlaceholderType(typeOrIndex);

            // The frame is a fixed share of the page. For a 600 by 800 page, x = 80, y = 380, w =
            // 440 and h = 360, so the box reaches 520 across and 740 down.
            float x = 0.13333334f * width;
            float y = 0.475f * height;
            float w = width * 0.73333335f;
            float h = height * 0.45f;

            o.setFrame(x, y, w, h);
        }
        return o;
    }

    /** Whether the notes pages show the slide image, as the UOF 1.0 reader gives it. */
    private boolean showSlideImage;

    public void setShowSlideImage(boolean show) {
        this.showSlideImage = show;
    }

}
