/*
 * Abstract base for presentation masters: a slide master, or a title master when the instance is a
 * TitleSlide. A master and its partner are joined through the transient master field, which
 * setMaster keeps two-way. A title master forwards its description, style base, shown state and
 * document manager to that partner, so the partner has to be set before those calls. Slides belong
 * to a master when isAutoFitWidth() returns it; this test drives scheme updates, the unused check
 * and the child list. The create*Object methods build slide-sized date, footer and number
 * placeholders from ranges of the shared MasterDocManager.
 */
package emo.pg.model.group;

import com.syrotro.office.base.R;

import emo.commonkit.FillAttrKit;
import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.drawing.shape.ShapeHelper;
import emo.editor.control.EditableObject;
import emo.i.view.CellState;
import emo.layout.LayoutUpdater;
import emo.pg.model.SlideHelper;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.MasterDocManager;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.ComposeElement;
import emo.style2.ColorScheme;
import app.wp.control.TextObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * 母版
 */
public abstract class MasterPage extends ObjectSetting implements PageContent {

    // 非持久数据，可调用setMaster修改
    protected transient MasterPage master;
    /**
     * Built lazily by getDocManager on a slide master only, because a title master asks its
     * partner. dispose releases it, and the no-argument clone clears it so that a copy never
     * shares it.
     */
    protected transient MasterDocManager docManager;

    /**
     * When true, the record clone marks every child of the copy detached, unless the operation
     * flag is 3.
     */
    protected transient boolean detached2;

    @Override
    public CellState getRelatedPage() {
        return getMaster();
    }

    @Override
    public void applyScheme() {
        // The page's own scheme is applied first. Then only slides whose isAutoFitWidth() is this
        // page and that report hasNoColorScheme() (they follow the master's scheme) are refreshed.
        super.applyScheme();
        // 更新使用母版的幻灯片
        int cc = model.getSlideCount();
        for(int i=0; i<cc; i++){
            Slide s = model.getSlideByIndex(i);
            if((s.isAutoFitWidth() == this)
                    && s.hasNoColorScheme()){
                s.applyScheme();
            }
        }
    }

    /**
     * The link is made two-way by calling setMaster on the partner. The getMaster() != this test
     * stops the recursion, because the partner's call finds the link already in place. Passing
     * null clears only this side, and the old partner still points here.
     */
    public void setMaster(MasterPage master2){
        master = master2;
        if(master != null && master.getMaster() != this){
            // 建立双向关联
            master.setMaster(this);
        }
    }

    @Override
    public boolean updateColorScheme(ColorScheme pal) {
        // The base result is returned unchanged. After the master's own scheme is updated, each
        // slide tied to this master that has no scheme of its own is passed a null scheme.
        boolean o = super.updateColorScheme(pal);

        // 更新使用母版的幻灯片
        int cc = model.getSlideCount();
        for(int i=0; i<cc; i++){
            Slide s = model.getSlideByIndex(i);
            if((s.isAutoFitWidth() == this)
                    && s.hasNoColorScheme()){
                s.changeColorScheme((ColorScheme) null);
            }
        }

        return o;
    }


    /**
     * Only a slide master stores the flag, under key 16071 of others, which setShown writes as 1
     * or 0. No entry, or 0, means not shown. A title master reports its partner's flag.
     */
    public boolean isShown(){
        if(isSlideMaster()){
            int index = CellRangeUtils.lookupRef(others, 16071);
            return CellRangeUtils.isValid(index) && index != 0;
        } else {
            return getMaster().isShown();
        }
    }

    /**
     * Returns true when there is no model. Otherwise the first slide tied to this page or to its
     * partner ends the scan with false, and only a full scan with no match gives true.
     */
    public boolean isUnused(){
        if(model == null){
            return true;
        }
        int cc = model.getSlideCount();
        for(int i=0; i<cc; i++){
            Slide s = model.getSlideByIndex(i);
            if(s.isAutoFitWidth() == this){
                return false;
            }else if(getMaster() != null && s.isAutoFitWidth() == getMaster()){
                return false;
            }
        }
        return true;
    }

    /**
     * 获取编辑对象管理对象
     * 非母版页时使用关联母版页的管理对象
     */
    public MasterDocManager getDocManager() {
        if(isSlideMaster()){
            // master page
            if (null == docManager) {
                docManager = new MasterDocManager(model, this);
            }
            return docManager;
        } else {
            return getMaster().getDocManager();
        }
    }

    /**
     * 对应占位符类型 7-页码
     * @return 编辑对象
     */
    @Override
    protected EditableObject createNumberObject() {
        // Differs from the ObjectSetting version in three ways: the size comes from the slide
        // size, the shape comes from the shape manager's getSolidObject, and the box is relaid out
        // at the very end. The relayout runs after the type, bounds, auto-fit, angle, owner, fill,
        // line fill and style type 2 are all set.
        int height = model.getSlideSize().b;
        int width = model.getSlideSize().a;

        DoorsRecord doorsRecord = context.self();
        // 预先获取文本编辑器的文档
        ContentTypeUtil.getManager().getTextEditor(doorsRecord, 14).getDocument();

        MasterDocManager docManager = getDocManager();
        // 默认范围
        ComposeElement range = docManager.getSlideNumberRange();

        // For a 960 by 540 slide: x ≈ 698.1, y ≈ 491.8, w ≈ 227.3 - 15 = 212.3 and h ≈ 37.4. This
        // places the box in the bottom band at the right.
        float x = width * 0.72723633f;
        float y = height * 0.91076124f;
        float w = width * 0.23682107f - 15.0f;
        float h = height * 0.069291346f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject number = model.getShapeManager().getSolidObject(textObject);

        number.setContainer(null, model.getShapeManager());

        number.setPlaceholderType(7);
        number.setUpdateEnabled(false);

        number.setBounds(x, y, w, h, model.getShapeManager());
        number.setUpdateEnabled(true);

        // 文本自动调整 无自动调整
        number.setNoAutoFit();

        // 旋转角度
        number.setAngle(0.0f);


        number.setOwner(this);

        //设置阴影
        int atttr=number.getFillAttr();
        // The fill flag is turned off on both the fill row and the line-colour row of the fill
        // column of the new placeholder.
        number.setFillAttr(FillAttrKit.setFillFlag(document4, number.getTypeCodeB(), atttr, false));
        //设置样式
        int atttr2 = number.getAuxType();
        number.setLineFillIndex(FillAttrKit.setFillFlag(document4, number.getTypeCodeB(),atttr2, false));
        number.setStyleType(2);
        //重新排版
        LayoutUpdater.relayoutEditObject(number, null);

        return number;
    }

    /**
     * 对应占位符类型 6-日期时间
     * @return 编辑对象
     */
    @Override
    protected EditableObject createDateObject() {
        int height = model.getSlideSize().b;
        int width = model.getSlideSize().a;

        DoorsRecord doorsRecord = context.self();
        // 预先获取文本编辑器的文档
        ContentTypeUtil.getManager().getTextEditor(doorsRecord, 14).getDocument();

        MasterDocManager docManager = getDocManager();
        // 默认范围
        ComposeElement range = docManager.getSlideDateRange();

        // Date, footer and number share y and h, forming one bottom band. On a 960 by 540 slide
        // the date runs from x ≈ 48.7 to 276.0, the footer from 332.8 to 641.4, and the number
        // from 698.1 onward, so the three do not overlap.
        float x = width * 0.050718848f;
        float y = height * 0.91076124f;
        float w = width * 0.23682107f;
        float h = height * 0.069291346f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject date = model.getShapeManager().getSolidObject(textObject);

        date.setPlaceholderType(6);

        date.setUpdateEnabled(false);

        date.setBounds(x, y, w, h, model.getShapeManager());
        date.setUpdateEnabled(true);

        // 文本自动调整 无自动调整
        date.setNoAutoFit();

        // 旋转角度
        date.setAngle(0.0f);

        date.setOwner(this);
        //设置阴影
        int atttr=date.getFillAttr();
        date.setFillAttr(FillAttrKit.setFillFlag(document4, date.getTypeCodeB(), atttr, false));
        //设置样式
        int atttr2 = date.getAuxType();
        date.setLineFillIndex(FillAttrKit.setFillFlag(document4, date.getTypeCodeB(),atttr2, false));
        date.setStyleType(2);
        //重新排版
        LayoutUpdater.relayoutEditObject(date, null);

        return date;
    }

    /**
     * 对应占位符类型 8-页脚
     * @return 编辑对象
     */
    @Override
    protected EditableObject createFooterObject() {
        int height = model.getSlideSize().b;
        int width = model.getSlideSize().a;

        DoorsRecord doorsRecord = context.self();
        // 预先获取文本编辑器的文档
        ContentTypeUtil.getManager().getTextEditor(doorsRecord, 14).getDocument();

        MasterDocManager docManager = getDocManager();
        // 默认范围
        ComposeElement range = docManager.getSlideFooterRange();

        float x = width * 0.34664536f;
        float y = height * 0.91076124f;
        float w = width * 0.3214856f;
        float h = height * 0.069291346f;

        TextObject textObject = new TextObject(range, null, doorsRecord.getParent().getStyles(), doorsRecord, 14);
        EditableObject footer = model.getShapeManager().getSolidObject(textObject);

        footer.setPlaceholderType(8);

        footer.setUpdateEnabled(false);

        footer.setBounds(x, y, w, h, model.getShapeManager());
        footer.setUpdateEnabled(true);

        // 文本自动调整 无自动调整
        footer.setNoAutoFit();

        // 旋转角度
        footer.setAngle(0.0f);

        footer.setOwner(this);
        //设置阴影属性
        int atttr=footer.getFillAttr();
        footer.setFillAttr(FillAttrKit.setFillFlag(document4, footer.getTypeCodeB(), atttr, false));
        //设置样式属性
        int atttr2 = footer.getAuxType();
        footer.setLineFillIndex(FillAttrKit.setFillFlag(document4, footer.getTypeCodeB(),atttr2, false));
        footer.setStyleType(2);
        //重新排版
        LayoutUpdater.relayoutEditObject(footer, null);

        return footer;

    }

    /**
     * 获取内部使用的占位符控件
     * @return 主要内容的占位符控件
     */
    public EditableObject getPrimaryObject(){
        // Placeholder type 1 on a slide master and 3 on a title master; clone reads it into the
        // saved shape array.
        return getSlide(isSlideMaster()?1:3);
    }

    /**
     * 获取内部使用的占位符控件
     * @return 辅助文本的占位符控件
     */
    public EditableObject getSecondaryObject(){
        // Placeholder type 2 on a slide master and 10 on a title master; clone reads it into the
        // saved text array.
        return getSlide(isSlideMaster()?2:10);
    }

    public MasterPage getMaster(){
        return master;
    }

    /**
     * 获取当前占位符索引
     * @return 未设置时返回-1；非母版页时取关联母版页的值
     */
    public int getPlaceholderIndex(){
        // Only the slide master stores the base, under key 32766. An invalid reference gives -1,
        // which getTitleStyle, getBodyStyle and hasOwnStyles treat as no base. A title master
        // forwards to its partner.
        if(isSlideMaster()){
            int lastIndex = CellRangeUtils.lookupRef(others, 32766);
            return !CellRangeUtils.isValid(lastIndex) ? -1 : lastIndex;
        } else {
            return getMaster().getPlaceholderIndex();
        }
    }

    /**
     * True when this master keeps its own block of 18 styles in style table 50: a slide master with
     * a style base set; a title master reads its base from its slide master (getPlaceholderIndex).
     */
    public boolean hasOwnStyles() {
        // A title master always gets false here, even though its getPlaceholderIndex returns its
        // partner's base.
        return isSlideMaster() && getPlaceholderIndex() >= 0; // choice: own styles = slide master with a set base
    }

    /**
     * 获取当前描述（用于对话框显示用）
     * @return 未设置时，返回默认
     */
    public String getDescription(){
        // The default description string resource is used in two cases: key 32741 has no entry, or
        // pool 24 holds null at the stored index. A title master forwards to its partner.
        if(isSlideMaster()){
            int startIndex = CellRangeUtils.lookupRef(others, 32741);
            if(!CellRangeUtils.isValid(startIndex)){
                return model.getControl().getContext().getString(R.string.a0000_slide_view_default_des_temp);
            }
            String key = (String) context.getObject(24, startIndex);
            return (key == null) ? model.getControl().getContext().getString(R.string.a0000_slide_view_default_des_temp) : key;
        } else {
            return getMaster().getDescription();
        }

    }

    /**
     * 获取名称
     * @return 未设置时返回null
     */
    public String getName(){
        // Unlike the description, the name is read from this page even on a title master, through
        // key 32697 into pool 24.
        int startIndex = CellRangeUtils.lookupRef(others, 32697);
        if(!CellRangeUtils.isValid(startIndex)){
            return null;
        }
        return (String) context.getObject(24, startIndex);
    }

    /**
     * 将源模板的形状复制到此模板中，并同步形状id映射数据
     * @param source      源模板
     */
    public void copyShapesFrom(MasterPage source) {
        // Works in three steps. First, each source child that is neither a background shape nor a
        // numbered placeholder type is copied in, with colorRefs mapping source object id to copy
        // id. Second, source group entries whose position maps are appended to this page's group.
        // Third, source id-table rows whose owner maps are added to this page's table. When no
        // child was copied, only the first step runs.
        Hashtable colorRefs = new Hashtable();
        for(int i = 0; i < source.getChildCount(); i++) {
            EditableObject e1 = source.getSlideAt(i);
            if(!e1.isBackgroundShape()) {
                if(SlideHelper.isNumberedType(e1.getPlaceholderType())) {
                    continue;
                }
                int srcFontAttr = e1.getRecordIndex();
                // moveCellRef copies the child's record from the source's table 49 into this
                // page's table 49 and returns the new index. That index is appended as a child and
                // then read back to get the copy's object id.
                srcFontAttr = CellRangeUtils.moveCellRef(source.getDocument6().self(), 49, srcFontAttr, getDocument6().self(), 49, -1, 0);
                appendChildId(srcFontAttr);
                // 获取复制后的对象
                EditableObject e2 = (EditableObject) context.getObject(49, srcFontAttr);
                // A copy that cannot be read back is left out of colorRefs, so the group and
                // id-table steps below skip anything that refers to it.
                if(e2 != null) {
                    colorRefs.put(e1.getObjectId(), e2.getObjectId());
                }
            }
        }
        if(colorRefs.size() > 0) {
            GroupEditor sourceObject = source.getObjectCache();
            GroupEditor desObject = this.getObjectCache();
            if(sourceObject != null) {
                ShapeGroup ssg = sourceObject.getOrCreateGroup();
                int sc = ssg.shapeCount();
                if(ssg != null && sc > 0) {
                    Vector oa = new Vector();
                    Vector os = new Vector();

                    ShapeGroup dsg = desObject.getOrCreateGroup();
                    int[] sids = ssg.getShapeIds();
                    int[] sxmls = ssg.getPositions();
                    Integer xmlid;
                    // Example: source shape ids {11, 12} at positions {5, 7}, with only 5 mapped
                    // to 40, give xmls {40} and ids {11}. The shape id is kept and only the
                    // position is mapped.
                    for(int i = 0; i < sc; i++) {
                        xmlid = (Integer) colorRefs.get(sxmls[i]);
                        if(xmlid != null) {
                            oa.add(xmlid);
                            os.add(sids[i]);
                        }
                    }
                    int index = oa.size();
                    if(index > 0) {
                        int[] xmls = new int[index];
                        int[] ids = new int[index];
                        for(int i = 0; i < index; i++) {
                            xmls[i] = (Integer) oa.get(i);
                            ids[i] = (Integer) os.get(i);
                        }
                        dsg.appendAll(xmls, ids);
                    }
                }
                // Each id-table row is an owner id followed by entry ids, and entry j pairs with
                // getShapeAt(i, j-1). A row is copied only when its owner id maps and at least one
                // entry's end offset maps. The copied row is the mapped owner id followed by the
                // kept entry ids, which are not remapped.
                int[][] sta = sourceObject.getIdTable();
                if(sta != null) {
                    Vector idsList = new Vector();
                    int staLen = sta.length;
                    Integer mappedid;
                    for(int i = 0; i < staLen; i++) {
                        mappedid = (Integer) colorRefs.get(sta[i][0]);
                        //判断母版id是否存在
                        if(mappedid != null) {
                            int taLen = sta[i].length;
                            Vector taids = null;
                            for(int j = 1; j < taLen; j++ ){
                                TextAnimation ta = sourceObject.getShapeAt(i, j-1);
                                if(ta != null) {
                                    // ta is the object returned by the source cache, so
                                    // setSourceId rewrites it there with the copy's id.
                                    Integer taMappedId = (Integer) colorRefs.get(ta.getEndOffset());
                                    if(taMappedId != null) {
                                        if(taids == null) {
                                            taids = new Vector();
                                        }
                                        taids.add(sta[i][j]);
                                        //更新ta 位置
                                        ta.setSourceId(taMappedId.intValue());
                                    }
                                }
                            }
                            if(taids != null) {
                                int len = taids.size();
                                int[] ids = new int[len + 1];
                                ids[0] = mappedid;
                                for(int j = 1; j < len+1; j++) {
                                    ids[j] = (Integer) taids.get(j-1);
                                }
                                idsList.add(ids);
                            }
                        }
                    }
                    // New rows go after the destination's existing rows. With 2 rows already there
                    // and 1 new one, the table becomes 3 rows, with the new row at index 2.
                    int idlLen = idsList.size();
                    if(idlLen > 0) {
                        int[][] ids=null;
                        ids = desObject.getIdTable();
                        if(ids == null) {
                            ids = new int[idlLen][];
                            for(int i = 0; i < idlLen; i++) {
                                ids[i] = (int[]) idsList.get(i);
                            }
                        }else {
                            int index = ids.length;
                            int[][] tmpids = new int[idlLen + index][];
                            for(int i = 0; i < index; i++) {
                                tmpids[i] = ids[i];
                            }
                            for(int i = index; i < (idlLen+index); i++) {
                                tmpids[i] = (int[]) idsList.get(i - index);
                            }
                            ids = tmpids;
                        }
                        desObject.setIds(ids);
                    }
                }
            }
        }
    }

    /**
     * 获取使用此母版页（或可选关联母版页）的幻灯片
     * @param includeRelative  是否包含关联
     * @return 幻灯片，无时返回null
     */
    @Override
    public CellState[] getSubItems(boolean includeRelative) {
        return getChildren(includeRelative);
    }

    /**
     * Returns null rather than an empty array when nothing matches. A slide tied to this page is
     * always taken; a slide tied to the partner is taken only when includeRelative is true. The
     * else-if keeps a slide from being added twice.
     */
    public Slide[] getChildren(boolean includeRelative) {
        Vector v = null;
        int cc = 0;
        int count = model.getSlideCount();
        for(int i=0; i<count; i++) {
            Slide s = model.getSlideByIndex(i);
            if((s.isAutoFitWidth() == this)) {
                if (cc == 0) {
                    v = new Vector();
                }
                v.add(s);
                cc++;
            } else if(includeRelative && s.isAutoFitWidth() == getMaster()){
                if (cc == 0) {
                    v = new Vector();
                }
                v.add(s);
                cc++;
            }
        }
        if(cc == 0){
            return null;
        }else{
            Slide[] out = new Slide[cc];
            return (Slide[]) (v.toArray(out));
        }
    }
    @Override
    public void clear(DoorsRecord doorsRecord, int mapmode, int zoom) {
        // Type and index are read before super.clear runs, and the master's shared attribute is
        // released and its slot cleared before the base clear.
        int oldType = getAttrType();
        int oldIndex = getSharedAttrIndex();
        // 释放母版属性
        document4.releaseAttr(oldType, oldIndex, true);
        document4.clearShortAt(oldType, oldIndex);

        super.clear(doorsRecord, mapmode, zoom);
    }

    /**
     * 复制对象
     * @param doorsRecord   源文档对象
     * @param i       源索引
     * @param doorsRecord1  目标文档对象
     * @param i1      目标索引
     * @param i2      操作标志
     * @return 新对象
     */
    @Override
    public DoorsObject clone(DoorsRecord doorsRecord, int i, DoorsRecord doorsRecord1, int i1, int i2) {
        // The copy is first rebound to the target record. Its saved shape and text arrays are then
        // rebuilt from its own primary and secondary placeholders, falling back to defaults from
        // the copy's document7. A flag of 3 stops here; otherwise, when this page is detached,
        // every child of the copy is marked detached.
        MasterPage p = (MasterPage) super.clone(doorsRecord, i, doorsRecord1, i1, i2);
        p.setDocument(doorsRecord1);
        EditableObject sourceObject1 = p.getPrimaryObject();
        p.setShapeIds(sourceObject1 != null ? SlideHelper.getShapeAttributes(sourceObject1) : ShapeHelper.createDefaultAttrs(p.getDocument7()));
        EditableObject sourceObject2 = p.getSecondaryObject();
        p.setTextIds(sourceObject2 != null ? SlideHelper.getShapeAttributes(sourceObject2) : ShapeHelper.createDefaultAttrs(p.getDocument7()));

        if(getFlag(i2) == 3) {
            return p;
        }
        if(isDetached2()) {
            int count = p.getChildCount();
            for(int index=0; index<count; index++) {
                p.getSlideAt(index).setDetached(true);
            }
        }
        return p;
    }

    @Override
    public Object clone() {
        // The shallow copy must not share the partner link or the document manager, so both are
        // cleared. The copy builds its own manager on its first getDocManager call and stays
        // unlinked until setMaster or setLinked is called.
        MasterPage p = (MasterPage) super.clone();
        p.master = null;
        p.docManager = null;

        return p;
    }

    /**
     * Each call adds a new string to pool 24 and repoints key 32741 at it. A title master writes
     * through to its partner instead.
     */
    public void setDescription2(String description){
        if(isSlideMaster()){
            int startIndex = context.addObject(24, description);
            others = CellRangeUtils.setIntKeep(others, 32741, startIndex, false);
        } else {
            getMaster().setDescription2(description);
        }

    }

    @Override
    public void dispose() {
        // The document manager is non-null only once getDocManager has built it on this page, so
        // it is disposed only then. The partner link is cleared on this side only.
        super.dispose();
        if (docManager != null) {
            docManager.dispose();
            docManager = null;
        }
        master = null;
    }

    public void setName(String name){
        int startIndex = context.addObject(24, name);
        others = CellRangeUtils.setIntKeep(others, 32697, startIndex, false);
    }

    /**
     * A title master ignores the call, because isShown always reads the slide master's flag for
     * it.
     */
    public void setShown(boolean shown){
        if(isSlideMaster()) {
            others = CellRangeUtils.setIntKeep(others, 16071, shown ? 1 : 0, false);
        }
    }

    public boolean isDetached2() {
        return detached2;
    }

    public void setDetached2(boolean detached2) {
        this.detached2 = detached2;
    }

    /**
     * Set by the reader when the master's record 12010 has bit 0 set; the writer writes the flag
     * record back for such a master.
     */
    private transient boolean preserved;

    public boolean isPreserved() {
        return preserved;
    }

    public void setPreserved(boolean preserved) {
        this.preserved = preserved;
    }

    /**
     * Unlike setMaster, this sets only this side of the link and leaves the partner unchanged.
     */
    public void setLinked(MasterPage page) {
        this.master = page;
    }

    public MasterPage getLinked() {
        return master;
    }

    /** Title masters are paired with the slide master before them. */
    public boolean isLinked() {
        // A TitleSlide counts as linked even before its partner is set.
        return master != null || this instanceof TitleSlide;
    }

    /** True when this master stands before its linked one: the slide master precedes its title master. */
    public boolean isLinkedBefore() {
        return isSlideMaster();
    }

    /** 0 for a slide master, 1 for a title master (see isSlideMaster). */
    public int getMasterType() {
        return isSlideMaster() ? 0 : 1;
    }

    /** True for a slide master, false for a title master. */
    public boolean isSlideMaster() {
        return !(this instanceof TitleSlide);
    }

    /** The first paragraph style of this master. */
    public int getStyleIndex() {
        // Returns the same value as getPlaceholderIndex: a title master gets its partner's base,
        // and -1 means none is set.
        return getPlaceholderIndex();
    }

    public boolean hasBaseMaster() {
        MasterPage base = getMaster();
        // False when there is no link, and also when the link points back at this page itself.
        return base != null && base != this;
    }

    /** The master linked to this one (title master and slide master pair). */
    public MasterPage getPairedPage() {
        return getLinked();
    }

    public MasterPage getLayoutSource() {
        return getLinked();
    }

    /** A layout can switch to its linked layout only when it has one (see Slide.switchLayout). */
    public boolean canSwitchLayout() {
        return getLinked() != null; // choice: allowed exactly when a linked layout is present
    }

    /** True for a master that the master view does not show. */
    public boolean isHiddenMaster() {
        return !isShown();
    }

    /** The id the presentation keeps this master under, as getId. */
    public int getMasterId() {
        return getId();
    }

    /**
     * The title text style of this master: TITLE0, the first of its 9 TITLE styles in style table 50
     * (PStyle numbering: TITLEi = style base + i); null while no style base is set (-1).
     */
    public emo.book.attr.style.StyleData getTitleStyle() {
        // With a style base of 36, this returns style 36 and getBodyStyle returns style 45. With
        // base -1, both return null.
        int base = getPlaceholderIndex();
        return base < 0 ? null : new emo.book.attr.style.StyleData(base);
    }

    /**
     * The body text style of this master: SLIDE0, the first of its 9 SLIDE styles (PStyle
     * numbering: SLIDEi = style base + 9 + i; POutlineSecede bases body paragraphs on SLIDE0); null
     * while no style base is set (-1).
     */
    public emo.book.attr.style.StyleData getBodyStyle() {
        int base = getPlaceholderIndex();
        return base < 0 ? null : new emo.book.attr.style.StyleData(base + 9);
    }
}
