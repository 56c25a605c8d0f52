/*
 * Writes a presentation as a PresentationML package under the export folder. processMain writes
 * one theme, one slide master and one blank layout, then each non-null slide with its shape tree
 * and animation timing, and finally presentation.xml with its relationships and content types.
 * Shape properties come from a ShapeWriter bound to the slide being written, and timing comes from
 * an AnimationWriter. That writer reads back, through idTable and mediaWriter, the spids and the
 * sound parts this context assigns while the slide is written. The colour scheme, the shape-id
 * table, the slide relationship table and the next spid are shared per-slide state, so the order
 * of steps in writeSlide matters.
 */
package emo.fc.oox.anim;

import app.doors.Host;
import emo.commonkit.MeasureUtil;
import emo.commonkit.media.sound.SoundPlayer;
import emo.editor.control.EditableObject;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.ExportContext;
import emo.fc.ooxml.RelationResolver;
import emo.fc.oox.drawing.ShapeWriter;
import emo.fc.oox.drawing.ShapeWriter2;
import emo.fc.para.FileUtil2;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.Slide;
import emo.style2.ColorScheme;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;

/**
 * 演示文稿 PPTX 导出上下文：与 SSToXLSX（表格）对应的演示导出主体。processMain 写出 ppt 目录下的
 * presentation、母版、版式、主题和每张幻灯片（形状的 spPr 由 ShapeWriter 写出，动画 timing 由
 * AnimationWriter 写出），并保存动画导出用到的形状 id 表、声音媒体和配色方案。
 */
public class AnimationContext extends ExportContext {

    /** 幻灯片类型的配色方案索引名，与 ThemeColorParser 在 29 类型下读入的索引一一对应 */
    private static final String[] SCHEME_NAMES = { "bg1", "tx1", "bg2", "tx2", "accent1", "accent2",
            "hlink", "folHlink", "accent3", "accent4", "accent5", "accent6" };

    /** 主题 clrScheme 的槽位名与写出顺序，以及每个槽位取用的配色方案索引 */
    private static final String[] THEME_SLOTS = { "dk1", "lt1", "dk2", "lt2", "accent1", "accent2",
            "accent3", "accent4", "accent5", "accent6", "hlink", "folHlink" };
    /**
     * Runs parallel to THEME_SLOTS: slot i takes the scheme colour at THEME_SLOT_INDEX[i], whose
     * name is SCHEME_NAMES at that index. So dk1 takes 1 (tx1), lt1 takes 0 (bg1), hlink takes 6
     * and folHlink takes 7. The two arrays must keep the same length and order.
     */
    private static final int[] THEME_SLOT_INDEX = { 1, 0, 3, 2, 4, 5, 8, 9, 10, 11, 6, 7 };

    /** 演示文稿数据模型；getNames 列出其保存的自定义声音（110 表）的原始路径 */
    public PresentationModel soundSource;

    /** 当前幻灯片的配色方案，写每张幻灯片前更新 */
    public ColorScheme colorScheme;

    /** 当前幻灯片中已写出形状的 id 表（形状属性值 -> spid） */
    public ShapeIds idTable = new ShapeIds();

    /** 动画声音与媒体对象的写出器 */
    public MediaWriter mediaWriter = new MediaWriter();

    /**
     * The package's ppt directory, set in initData. Every part path and the media folder are built
     * under it.
     */
    private String pptFolder;

    /** 当前正在写出的幻灯片的关系表 */
    private RelationResolver slideRels;

    /**
     * Numbers the sound files copied into media across the whole export, so the soundN names never
     * repeat between slides. MediaWriter.clear resets it.
     */
    private int soundCounter;

    /** 当前幻灯片中下一个形状的 spid（1 为形状树本身） */
    private int nextShapeId;

    /**
     * Delegates with temp index 0, which nothing in this class reads.
     */
    public AnimationContext(int appType, PresentationModel model, File file, String path) {
        this(appType, model, file, path, 0);
    }

    /**
     * 写到预设临时路径时由 OoxExporter 使用；tempIndex 为该临时导出的序号，包的写出不依赖它。
     */
    public AnimationContext(int appType, PresentationModel model, File file, String path, int tempIndex) {
        // The superclass gets the model's document. initData is called last, once mainSheet and
        // auxSheet are set.
        super(appType, model.getModel().getDocument(), file, path);
        this.soundSource = model;
        Host record = model.getModel();
        this.mainSheet = record;
        // The shared host holds the animations (table 76) and the stored sounds (table 110), as
        // PresentationModel reads them.
        this.auxSheet = model.getDocumentData();
        initData();
    }

    @Override
    protected void initData() {
        super.initData();
        // pptFolder is built from this.folder only after the superclass's initData has run.
        this.pptFolder = this.folder + File.separator + "ppt";
        FileUtil2.ensureDirectory(this.pptFolder);
    }

    /** ppt 目录，媒体文件放在其下的 media 中 */
    public String getPptFolder() {
        return this.pptFolder;
    }

    public ColorScheme getColorScheme() {
        return this.colorScheme;
    }

    /**
     * 配色方案索引对应的 schemeClr 名称，索引越界时返回 null。
     */
    public String getSchemeColorName(int index) {
        // Negative and too-large indexes give null rather than throwing, so callers must handle a
        // missing name.
        if (index < 0 || index >= SCHEME_NAMES.length) {
            return null;
        }
        return SCHEME_NAMES[index];
    }

    @Override
    public boolean processMain() {
        try {
            PresentationModel model = this.soundSource;
            Slide[] slides = model.getSlideArray();
            int count = slides == null ? 0 : slides.length;

            // The theme is written once, from the first slide's scheme. Scheme 0 is used when
            // there are no slides or the first slide has no scheme. writeTheme dereferences
            // colorScheme, so this fallback must come before it.
            this.colorScheme = count > 0 && slides[0] != null ? slides[0].getColorScheme() : null;
            if (this.colorScheme == null) {
                this.colorScheme = ColorScheme.createScheme(0);
            }

            // 1. 主题、母版和版式
            writeTheme();
            // The master and the layout are single fixed parts. Every slide relationship and the
            // presentation's master list point at slideMaster1 and slideLayout1.
            writeSlideMaster();
            writeSlideLayout();

            // 2. 幻灯片
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement(new QName("presentation", this.pptNameSpace));
            root.add(this.appNameSpace);
            root.add(this.relNameSpace);
            Element masterList = addPElement(root, "sldMasterIdLst");
            Element masterId = addPElement(masterList, "sldMasterId");
            // PresentationML master and layout ids start at 2147483648 and slide ids start at 256.
            // The single master takes the first value and the layout written by writeSlideMaster
            // takes the next one.
            masterId.addAttribute("id", "2147483648");
            addRAttribute(masterId, "id", this.mainRelShip.addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster",
                    "slideMasters/slideMaster1.xml", null));
            Element slideList = addPElement(root, "sldIdLst");

            String slidesFolder = this.pptFolder + File.separator + "slides";
            FileUtil2.ensureDirectory(slidesFolder);
            AnimationWriter animationWriter = new AnimationWriter(this);
            // Parts are named by array position, so a null slide leaves its part number and its id
            // unused. Each written slide adds one relationship to mainRelShip and one content-type
            // override.
            for (int i = 0; i < count; i++) {
                Slide slide = slides[i];
                if (slide == null) {
                    continue;
                }
                String partName = "slide" + (i + 1) + ".xml";
                writeSlide(slide, slidesFolder, partName, animationWriter);
                Element sldId = addPElement(slideList, "sldId");
                // 256 + i keeps every slide id unique and at or above the PresentationML minimum,
                // because i is unique.
                sldId.addAttribute("id", Integer.toString(256 + i));
                addRAttribute(sldId, "id", this.mainRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slide",
                        "slides/" + partName, null));
                this.contentType.addAlt("/ppt/slides/" + partName,
                        "application/vnd.openxmlformats-officedocument.presentationml.slide+xml");
            }
            // The writer's per-slide state is cleared by writeSlideTiming itself; reset releases
            // what it took from this context (its body nulls the build lists), so it comes once,
            // after the last slide, as writeSlide releases its ShapeWriter after the shape loop.
            animationWriter.reset();
            // A presentation with no written slides carries no sldIdLst element at all.
            if (slideList.elements().isEmpty()) {
                slideList.detach();
            }

            // 幻灯片尺寸以千分之一磅保存，1 磅 = 12700 EMU
            Element sldSz = addPElement(root, "sldSz");
            // For example, 720000 thousandths of a point becomes 720000 * 127 / 10 = 9144000 EMU.
            // The long arithmetic keeps the product from overflowing an int.
            sldSz.addAttribute("cx", Long.toString(model.getSlideWidth() * 127L / 10L));
            sldSz.addAttribute("cy", Long.toString(model.getSlideHeight() * 127L / 10L));
            Element notesSz = addPElement(root, "notesSz");
            // 备注页 720000 x 540000（横向）或 540000 x 720000 千分之一磅，同上换算为 EMU
            notesSz.addAttribute("cx", model.isLandscape() ? "9144000" : "6858000");
            notesSz.addAttribute("cy", model.isLandscape() ? "6858000" : "9144000");

            // The theme relationship is added after all slides, so its rId follows theirs in
            // presentation.xml.rels.
            this.mainRelShip.addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                    "theme/theme1.xml", null);
            createXmlFile(this.pptFolder + File.separator + "presentation.xml", doc);
            writeRelsFile(this.pptFolder, "presentation.xml", this.mainRelShip);
            this.contentType.addAlt("/ppt/presentation.xml",
                    "application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml");
            this.rootRelShip.addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument",
                    "ppt/presentation.xml", null);
        } catch (Exception e) {
            // Any exception stops the package at that point and returns false. Parts already
            // written to disk are left as they are.
            ShapeUtil.logException(e);
            return false;
        }
        return true;
    }

    /**
     * 写出一张幻灯片：形状树中每个形状的 id 登记到 idTable，随后写出该页的动画 timing。
     */
    private void writeSlide(Slide slide, String slidesFolder, String partName, AnimationWriter animationWriter) {
        // idTable is emptied so the timing of this slide resolves only this slide's shapes. A
        // slide without its own scheme keeps the scheme of the previous slide.
        this.idTable.clear();
        ColorScheme scheme = slide.getColorScheme();
        if (scheme != null) {
            this.colorScheme = scheme;
        }
        // This table receives the images added by SlideShapeWriter and the sounds added by
        // MediaWriter.writeSound. Its first entry is the single layout.
        this.slideRels = new RelationResolver();
        this.slideRels.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout",
                "../slideLayouts/slideLayout1.xml", null);

        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("sld", this.pptNameSpace));
        root.add(this.appNameSpace);
        root.add(this.relNameSpace);
        Element spTree = addShapeTree(root);

        ShapeWriter shapeWriter = new SlideShapeWriter(this, this.slideRels);
        EditableObject[] objects = slide.getObjects();
        // spid 1 belongs to the shape tree that addShapeTree writes, so the shapes start at 2.
        this.nextShapeId = 2;
        if (objects != null) {
            for (EditableObject object : objects) {
                writeShape(spTree, object, shapeWriter);
            }
        }
        // The writer is released after the shape loop and before the timing, which works only from
        // idTable.
        shapeWriter.release();

        Element clrMapOvr = addPElement(root, "clrMapOvr");
        addAElement(clrMapOvr, "masterClrMapping");
        // The timing must follow the shape loop, because its targets are looked up in the finished
        // idTable. It is placed after clrMapOvr in the slide element.
        animationWriter.writeSlideTiming(root, slide.getObjectCache());

        createXmlFile(slidesFolder + File.separator + partName, doc);
        writeRelsFile(slidesFolder, partName, this.slideRels);
        // Clearing slideRels makes writeSound return null for any call made outside a slide's
        // write.
        this.slideRels = null;
    }

    /**
     * 写出一个形状：组合（类型 22）写为 p:grpSp 并递归写出其子形状，图片（类型 0）写为 p:pic，其余写为 p:sp。spid 按写出顺序
     * 分配并登记到 idTable。(grp)spPr 的内容（xfrm、几何、填充、线条、阴影）由 ShapeWriter 写出后移入。
     */
    private void writeShape(Element parent, EditableObject object, ShapeWriter shapeWriter) {
        if (object == null) {
            return;
        }
        // spids are handed out in pre-order. A group at 2 with two children gives them 3 and 4,
        // and the next top-level shape gets 5. A repeated attribute value in idTable keeps the
        // later spid.
        String spid = Integer.toString(this.nextShapeId++);
        this.idTable.put(object.getAttrValue(), spid, object);
        boolean group = object.getObjectType() == 22;
        // A picture (type 0, as DrawingBinder.readPicture builds it) takes the image part addImage adds
        // to this slide's relationships, as ShapeWriter2.writeObject; without an image it stays a p:sp.
        String rId = object.getObjectType() == 0 ? shapeWriter.addImage(object, null, this.slideRels) : null;
        // A picture without an image part is written as an ordinary p:sp.
        boolean picture = rId != null;

        // The element names follow the kind chosen above: grpSp, pic or sp, with the matching
        // non-visual property elements.
        Element shape = addPElement(parent, group ? "grpSp" : picture ? "pic" : "sp");
        Element nvPr = addPElement(shape, group ? "nvGrpSpPr" : picture ? "nvPicPr" : "nvSpPr");
        Element cNvPr = addPElement(nvPr, "cNvPr");
        cNvPr.addAttribute("id", spid);
        String name = object.getName();
        // A shape without a name gets "Shape " plus its spid, for example "Shape 3".
        cNvPr.addAttribute("name", StyleParser.hasText(name) ? name : "Shape " + spid);
        addPElement(nvPr, group ? "cNvGrpSpPr" : picture ? "cNvPicPr" : "cNvSpPr");
        addPElement(nvPr, "nvPr");
        if (picture) {
            Element blipFill = addPElement(shape, "blipFill");
            addRAttribute(addAElement(blipFill, "blip"), "embed", rId);
            addAElement(addAElement(blipFill, "stretch"), "fillRect");
        }
        Element properties = addPElement(shape, group ? "grpSpPr" : "spPr");

        // ShapeWriter writes a whole spPr element into the detached holder. Only that element's
        // children are moved into the p:spPr or p:grpSpPr built here. The child list is copied
        // first because detaching changes the live list being walked.
        Element holder = DocumentHelper.createElement("holder");
        shapeWriter.writeShapeProperties(holder, object, false);
        List<?> written = holder.elements();
        if (!written.isEmpty()) {
            Element source = (Element) written.get(0);
            for (Object child : new ArrayList<Object>(source.elements())) {
                Element e = (Element) child;
                e.detach();
                properties.add(e);
            }
        }
        // ShapeWriter writes a top-level xfrm off as 0,0 (a DOCX/XLSX anchor holds the place); on a
        // slide off is the place itself, in EMU as DrawingBinder reads it back.
        Element off = properties.element("xfrm") == null ? null : properties.element("xfrm").element("off");
        // Only top-level shapes are repositioned; shapes inside a group keep the offsets
        // ShapeWriter wrote. Pixels become points through MeasureUtil.pixelsPerPoint and then EMU
        // at 12700 per point. For example, with a ratio of 4/3, an x of 96 px is 72 pt, or 914400
        // EMU.
        if (off != null && object.getParent() == null) {
            off.addAttribute("x", Integer.toString((int) ((object.getX() * 12700.0f) / MeasureUtil.pixelsPerPoint)));
            off.addAttribute("y", Integer.toString((int) ((object.getY() * 12700.0f) / MeasureUtil.pixelsPerPoint)));
        }

        // Children are written into the group element with the same ShapeWriter and the same spid
        // counter.
        if (group) {
            EditableObject[] children = object.getChildren();
            if (children != null) {
                for (EditableObject child : children) {
                    writeShape(shape, child, shapeWriter);
                }
            }
        } else if (!picture) {
            // p:sp holds nvSpPr, spPr, style, then txBody (ECMA-376 19.3.1.43); no style is written.
            ShapeWriter2.writeTextBody(shapeWriter, shape, object);
        }
    }

    /** cSld/spTree 及其组属性，返回 spTree */
    private Element addShapeTree(Element root) {
        // Shared by slide, master and layout. The group itself takes id 1 and an empty name.
        Element cSld = addPElement(root, "cSld");
        Element spTree = addPElement(cSld, "spTree");
        Element nvGrpSpPr = addPElement(spTree, "nvGrpSpPr");
        Element cNvPr = addPElement(nvGrpSpPr, "cNvPr");
        cNvPr.addAttribute("id", "1");
        cNvPr.addAttribute("name", "");
        addPElement(nvGrpSpPr, "cNvGrpSpPr");
        addPElement(nvGrpSpPr, "nvPr");
        addPElement(spTree, "grpSpPr");
        return spTree;
    }

    /**
     * The clrMap maps bg1, tx1, bg2 and tx2 onto the light and dark theme slots, and each accent
     * and hyperlink name onto itself. The master links the one layout and the theme.
     */
    private void writeSlideMaster() {
        String dir = this.pptFolder + File.separator + "slideMasters";
        FileUtil2.ensureDirectory(dir);
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("sldMaster", this.pptNameSpace));
        root.add(this.appNameSpace);
        root.add(this.relNameSpace);
        addShapeTree(root);
        Element clrMap = addPElement(root, "clrMap");
        clrMap.addAttribute("bg1", "lt1");
        clrMap.addAttribute("tx1", "dk1");
        clrMap.addAttribute("bg2", "lt2");
        clrMap.addAttribute("tx2", "dk2");
        for (int i = 1; i <= 6; i++) {
            clrMap.addAttribute("accent" + i, "accent" + i);
        }
        clrMap.addAttribute("hlink", "hlink");
        clrMap.addAttribute("folHlink", "folHlink");
        RelationResolver rels = new RelationResolver();
        Element layoutList = addPElement(root, "sldLayoutIdLst");
        Element layoutId = addPElement(layoutList, "sldLayoutId");
        layoutId.addAttribute("id", "2147483649");
        addRAttribute(layoutId, "id", rels.addRelationship(
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout",
                "../slideLayouts/slideLayout1.xml", null));
        rels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                "../theme/theme1.xml", null);
        createXmlFile(dir + File.separator + "slideMaster1.xml", doc);
        writeRelsFile(dir, "slideMaster1.xml", rels);
        this.contentType.addAlt("/ppt/slideMasters/slideMaster1.xml",
                "application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml");
    }

    /**
     * A blank layout with an empty shape tree, linked to the one master. Every slide points at it.
     */
    private void writeSlideLayout() {
        String dir = this.pptFolder + File.separator + "slideLayouts";
        FileUtil2.ensureDirectory(dir);
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("sldLayout", this.pptNameSpace));
        root.add(this.appNameSpace);
        root.add(this.relNameSpace);
        root.addAttribute("type", "blank");
        addShapeTree(root);
        RelationResolver rels = new RelationResolver();
        rels.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideMaster",
                "../slideMasters/slideMaster1.xml", null);
        createXmlFile(dir + File.separator + "slideLayout1.xml", doc);
        writeRelsFile(dir, "slideLayout1.xml", rels);
        this.contentType.addAlt("/ppt/slideLayouts/slideLayout1.xml",
                "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml");
    }

    /**
     * 主题：clrScheme 取自配色方案（索引顺序同 ThemeColorParser），字体与格式方案写出 DrawingML 要求的最小内容。
     */
    private void writeTheme() {
        String dir = this.pptFolder + File.separator + "theme";
        FileUtil2.ensureDirectory(dir);
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement(new QName("theme", this.appNameSpace));
        root.addAttribute("name", "Office Theme");
        Element elements = addAElement(root, "themeElements");
        Element clrScheme = addAElement(elements, "clrScheme");
        clrScheme.addAttribute("name", "Office");
        // Each slot takes its colour from the current scheme by THEME_SLOT_INDEX, in the order of
        // THEME_SLOTS.
        for (int i = 0; i < THEME_SLOTS.length; i++) {
            com.android.a.a.g color = this.colorScheme.getColor(THEME_SLOT_INDEX[i]);
            String hex = color == null ? null : ColorUtil.colorToHex(color);
            // A missing colour, or one ColorUtil renders as auto, falls back by slot position.
            // Even slots (dk1, dk2, accent1, accent3, accent5, hlink) become 000000 and odd slots
            // become FFFFFF.
            if (hex == null || hex.equalsIgnoreCase("auto")) {
                hex = i % 2 == 0 ? "000000" : "FFFFFF";
            }
            addAElement(addAElement(clrScheme, THEME_SLOTS[i]), "srgbClr").addAttribute("val", hex);
        }
        Element fontScheme = addAElement(elements, "fontScheme");
        fontScheme.addAttribute("name", "Office");
        String[] fontKinds = { "majorFont", "minorFont" };
        for (String kind : fontKinds) {
            Element font = addAElement(fontScheme, kind);
            addAElement(font, "latin").addAttribute("typeface", "Calibri");
            addAElement(font, "ea").addAttribute("typeface", "");
            addAElement(font, "cs").addAttribute("typeface", "");
        }
        Element fmtScheme = addAElement(elements, "fmtScheme");
        fmtScheme.addAttribute("name", "Office");
        Element fillList = addAElement(fmtScheme, "fillStyleLst");
        Element lineList = addAElement(fmtScheme, "lnStyleLst");
        Element effectList = addAElement(fmtScheme, "effectStyleLst");
        Element bgFillList = addAElement(fmtScheme, "bgFillStyleLst");
        // Each style list gets three entries. The line widths are 9525, 19050 and 28575 EMU, that
        // is 0.75, 1.5 and 2.25 pt.
        for (int i = 0; i < 3; i++) {
            addAElement(addAElement(fillList, "solidFill"), "schemeClr").addAttribute("val", "phClr");
            Element ln = addAElement(lineList, "ln");
            ln.addAttribute("w", Integer.toString(9525 * (i + 1)));
            addAElement(addAElement(ln, "solidFill"), "schemeClr").addAttribute("val", "phClr");
            addAElement(addAElement(effectList, "effectStyle"), "effectLst");
            addAElement(addAElement(bgFillList, "solidFill"), "schemeClr").addAttribute("val", "phClr");
        }
        createXmlFile(dir + File.separator + "theme1.xml", doc);
        this.contentType.addAlt("/ppt/theme/theme1.xml", "application/vnd.openxmlformats-officedocument.theme+xml");
    }

    @Override
    public void dispose() {
        // Drops the model and per-slide references. mediaWriter.clear also resets the sound
        // numbering.
        super.dispose();
        this.soundSource = null;
        this.colorScheme = null;
        this.idTable.clear();
        this.mediaWriter.clear();
        this.pptFolder = null;
        this.slideRels = null;
    }

    /**
     * 幻灯片（29 类型）的形状写出器，图片等关系登记在该幻灯片的关系表中。
     */
    private static class SlideShapeWriter extends ShapeWriter {
        SlideShapeWriter(ExportContext context, RelationResolver slideRels) {
            super(context, 29);
            // Routes the writer's relationships to this slide's table, so the images it adds land
            // in the slide's rels file.
            setSlideRels(slideRels);
        }
    }

    /**
     * 当前幻灯片已写出形状的 id 表：形状属性值 -> spid，并可由 spid 找回形状对象。
     */
    public static class ShapeIds {
        /**
         * Two tables kept in step by put and clear. One maps attribute value to spid for
         * resolveId; the other maps spid to object for contains and getObject.
         */
        private Hashtable<Integer, String> ids = new Hashtable<Integer, String>();
        private Hashtable<String, EditableObject> objects = new Hashtable<String, EditableObject>();

        void put(int attrValue, String spid, EditableObject object) {
            this.ids.put(Integer.valueOf(attrValue), spid);
            this.objects.put(spid, object);
        }

        /** 形状属性值对应的 spid，形状未写出时为 null */
        public String resolveId(int attrValue) {
            return this.ids.get(Integer.valueOf(attrValue));
        }

        /** spid 是否属于本页已写出的形状 */
        public boolean contains(String spid) {
            // The null test matters because Hashtable throws on a null key.
            return spid != null && this.objects.containsKey(spid);
        }

        EditableObject getObject(String spid) {
            return spid == null ? null : this.objects.get(spid);
        }

        void clear() {
            this.ids.clear();
            this.objects.clear();
        }
    }

    /**
     * 动画的媒体写出：按 spid 找回媒体形状，并把动画声音复制到 ppt/media、登记到当前幻灯片的关系表。
     */
    public class MediaWriter {

        /** spid 对应的已写出形状 */
        public EditableObject getObject(String spid) {
            // Resolves only shapes of the slide being written, since writeSlide clears idTable
            // first.
            return idTable.getObject(spid);
        }

        /**
         * 写出一个动画声音：mediaIndex 小于内置声音数时取内置资源，否则 name 为自定义声音的原始路径。
         * 声音复制为 media/soundN 后在 sndTgt 上写出 r:embed，返回声音名（文件名）；无法写出时返回 null。
         */
        public String writeSound(Element audio, Element sndTgt, int mediaIndex, String name) {
            InputStream in = null;
            OutputStream out = null;
            try {
                String source;
                // An index inside SoundPlayer.sources picks a built-in sound under
                // SoundPlayer.basePath. Any other index, negative ones included, takes name as the
                // path.
                boolean builtIn = mediaIndex >= 0 && mediaIndex < SoundPlayer.sources.length;
                if (builtIn) {
                    source = SoundPlayer.basePath + SoundPlayer.sources[mediaIndex];
                } else {
                    source = name;
                }
                // slideRels is non-null only inside writeSlide, so a sound can be written only
                // while its slide is being written.
                if (!StyleParser.hasText(source) || slideRels == null) {
                    return null;
                }
                // The dot counts only when it lies after the last separator. For example,
                // "C:\snd\ding.WAV" gives "wav", while a path like "dir.v1/ding" falls back to
                // "wav".
                int dot = source.lastIndexOf('.');
                int sep = Math.max(source.lastIndexOf('/'), source.lastIndexOf(File.separatorChar));
                String ext = dot > sep ? source.substring(dot + 1).toLowerCase() : "wav";

                String mediaFolder = pptFolder + File.separator + "media";
                FileUtil2.ensureDirectory(mediaFolder);
                // Produces sound1.wav, sound2.mp3 and so on, continuing across slides.
                String target = "sound" + (++soundCounter) + "." + ext;
                String targetPath = mediaFolder + File.separator + target;
                // An existing custom file is copied from disk. A built-in sound, or a name that is
                // not an existing file, is read as a class-path resource.
                if (!builtIn && new File(source).exists()) {
                    StyleParser.copyContent(source, targetPath, false);
                } else {
                    in = AnimationContext.class.getResourceAsStream(source);
                    // A missing resource yields null before any media file is created.
                    if (in == null) {
                        return null;
                    }
                    out = new FileOutputStream(targetPath);
                    byte[] buffer = new byte[4096];
                    int read;
                    // Copies in 4096-byte chunks until read returns no more bytes.
                    while ((read = in.read(buffer)) > 0) {
                        out.write(buffer, 0, read);
                    }
                }
                // Each extension's default content type is registered once for the whole package.
                if (!contentType.getTypeKeys().contains(ext)) {
                    contentType.addType(ext, "audio/" + ("wav".equals(ext) ? "wav" : ext));
                }
                String rId = slideRels.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/audio",
                        "../media/" + target, null);
                addRAttribute(sndTgt, "embed", rId);
                // Returns only the file-name part, for example "ding.WAV" from "C:\snd\ding.WAV".
                return sep >= 0 ? source.substring(sep + 1) : source;
            } catch (Exception e) {
                ShapeUtil.logException(e);
                return null;
            } finally {
                // Both streams are closed whichever branch ran. A close failure is logged and does
                // not change the returned name.
                try {
                    if (in != null) in.close();
                    if (out != null) out.close();
                } catch (Exception e) {
                    ShapeUtil.logException(e);
                }
            }
        }

        /**
         * Only the numbering is reset; media files already written stay in place.
         */
        void clear() {
            soundCounter = 0;
        }
    }
}
