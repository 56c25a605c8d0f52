/*
 * Reads a PresentationML package into the presentation model, the document record and the text
 * document that initDocument creates, so initDocument must run before importDocument.
 * importDocument reads view properties, table styles and comment authors, then presentation.xml
 * (default text styles, masters, the notes and handout masters, slides, custom shows), then
 * presentation and document properties. loadPart loads parts recursively: it creates the model
 * element and resolves the theme, and for a slide it also builds the referenced layout on first
 * use. parsePart then reads colour maps, the shape tree, text styles, transitions and timing, and
 * binds each shape's text through bindShape. The maps keyed by part or path are shared across
 * these calls, and release empties them.
 */
package emo.fc.oox.anim;

import com.android.a.a.g;

import emo.i.build.BuildOptions;
import emo.editor.control.EditableObject;
import emo.commonkit.AttrKit;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShadowHelper;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.link.FileLink;
import emo.doc.attr.common.DefaultAttrs;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.commonkit.FillAttrKit;
import emo.drawing.geom.ShapeGeometry;
import app.layout.AutoFit;
import app.layout.SmartArtFacade;
import emo.drawing.shape.GroupShape;
import emo.drawing.shape.NoteEntry;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.fileconvert.ConvertProgress;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.d.writer.DocConvertUtil;
import emo.fc.common.XmlUtil;
import emo.fc.ooxml.FontNameMapper;
import emo.fc.ooxml.OoxConstants;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.TextBodyParser;
import emo.fc.oox.docprops.CorePropsReader;
import emo.fc.oox.docprops.CustomPropsReader;
import emo.fc.oox.docprops.ExtendedPropsReader;
import emo.fc.oox.drawing.DrawingBinder;
import emo.fc.oox.drawing.DiagramLoader;
import emo.fc.oox.drawing.ShapeAttrCopier;
import emo.fc.oox.drawing.ShapeFixer;
import emo.fc.text.DocumentFinisher;
import emo.fc.para.FileUtil2;
import emo.fc.util.ConvertHelper;
import emo.fc.util.ExceptionLogger;
import emo.fc.util.ValueUtil;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.MasterSlide;
import emo.pg.model.group.NotesPage;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.style2.ColorScheme;
import emo.style2.ShapeStyle;
import emo.style2.LayoutInfo;
import emo.style2.NamedIndexList;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.Node;
import emo.fc.para.Layout2;

public class PptImporter implements BuildOptions {
    /**
     * Each master or layout part built with a parent master, mapped to that master. parsePart
     * fills it and getOtherTextStyles reads through it.
     */
    private HashMap<MasterPage, MasterSlide> shapeLayouts;
    /**
     * Text styles that parseTextBody returned for placeholder shapes (type above 0) of masters,
     * layouts and the notes master, keyed by shape. bindShape merges them into the matching
     * placeholders of slides and notes pages.
     */
    private HashMap<EditableObject, Vector<SimpleAttributeSet>> shapeStyleCache;
    /**
     * List styles from each master's otherStyle element, keyed by the part whose txStyles held
     * them.
     */
    private HashMap<ShapeGroup2, Vector<SimpleAttributeSet>> otherTextStyles;
    /**
     * Nine slots, one per paragraph level, holding the element that parseParagraphProperties
     * returned for each level of the presentation's defaultTextStyle. Levels that are absent stay
     * null, and buildDefaultFonts turns the slots into attribute sets.
     */
    private Vector<Element> levelStyleElements;
    /**
     * Default font attribute sets built from levelStyleElements, once per theme mapper; a null
     * theme is also used as a key.
     */
    private HashMap<FontNameMapper, Vector<SimpleAttributeSet>> themeStyleCache;
    /**
     * Index given to the next slide in sldIdLst order. It also tags comments with their slide.
     * Once all slides are listed, it equals the slide count, and parseShowProperties clamps the
     * show range with it.
     */
    private int slideIndex;
    /**
     * TableStyleReader objects made on demand by getTableStyle, keyed by table style id.
     */
    private HashMap<String, TableStyleReader> layoutCache;
    /**
     * tblStyle elements of tableStyles.xml by styleId; a later element with the same id replaces
     * the earlier one.
     */
    private HashMap<String, Element> tableStyleElements;
    /**
     * True only while loadPart builds a layout for a slide. checkDatePlaceholder inspects the
     * layout's shape tree only then and clears the flag when it finds a dt placeholder.
     */
    private boolean scanningLayout;
    /**
     * Slide paths queued in presentation order when buildAll is false. The list never shrinks, so
     * a path's position is also its slide index.
     */
    private ArrayList<String> slidePaths;
    /**
     * Queue position of the next slide buildFilePart will build.
     */
    private int nextSlideToBuild;
    private boolean buildAll;
    /**
     * Comment authors by numeric id. They are read from commentAuthors.xml before any slide's
     * comments, which copy name and initials from them.
     */
    private HashMap<Integer, NoteEntry> commentAuthors;
    protected PresentationModel presentation;
    protected DoorsRecord document;
    protected DoorsRecord documentData;
    public ComposeBuilder slideSink;
    /**
     * Embedded sound paths. A transition stores its sound as the position addEmbeddedSound returns
     * in this list, and finishSlides hands the list to the presentation.
     */
    public Vector<String> embedPaths;
    /**
     * Paths of slides marked collapsed in the outline view. parsePart switches paragraph collapse
     * on while it binds the text of such a slide.
     */
    protected Vector<String> collapsedSlidePaths;
    /**
     * Count of slides passed through updateProgress; release resets it.
     */
    public int progressCounter;
    /**
     * Set by parsePart to the relationships of the part it is reading, before that part's children
     * are parsed.
     */
    public RelationResolver slidePart;
    /**
     * Next free index in record row 101. Masters take indices in the order parseMasterIds reads
     * them, and layouts built later on first use continue from there.
     */
    private int layoutCounter;
    private DoorsDocument docView;
    private STAttrStyleManager attrStyleManager;
    private WPDocument wpDocument;
    /**
     * Relationships of presentation.xml, used to resolve master, notes master, handout master and
     * slide ids.
     */
    private RelationResolver masterPart;
    /**
     * Layout path to the row 101 index of the master that lists it in sldLayoutIdLst, filled by
     * parseLayoutIds while masters load.
     */
    private HashMap<String, Integer> layoutIndexByPath;
    /**
     * Layout path to the row 101 index of the layout once it is built, so later slides that use
     * the same layout reuse it.
     */
    private HashMap<String, Integer> masterIndexByPath;
    /**
     * Builds shapes from shape trees and keeps the per-shape XML (shape elements, style elements,
     * flag map) that bindShape consumes.
     */
    private DrawingBinder shapeStyleReader;
    /**
     * Slide relationship id to slide index, used to resolve the slides of custom shows.
     */
    private HashMap<String, Integer> slideIndexByRid;
    /**
     * Slide part path to slide index, used by finishSlides to resolve actions that jump to a
     * slide.
     */
    private HashMap<String, Integer> slideIndexByPath;
    /**
     * Custom show id to its index in record row 81, used by showPr and by actions that start a
     * custom show.
     */
    private HashMap<String, Integer> customShowIndex;
    private NamedIndexList currentCustomShow;
    /**
     * Row 81 index the next custom show receives.
     */
    private int customShowCounter;
    /**
     * Slide indices collected for the custom show being read.
     */
    private Vector<Integer> customShowSlides;
    /**
     * Theme mapper of every part loadPart has built, possibly null. Parts without a theme relation
     * take the entry of their owner.
     */
    private HashMap<ShapeGroup2, FontNameMapper> themeByPart;
    /**
     * Colour map attributes (role to mapped name) per part, so slides, notes pages and layouts
     * without an override can reuse their parent's map.
     */
    private HashMap<ShapeGroup2, HashMap<String, String>> colorMapByPart;
    /**
     * Per-index counters handed to the presentation with setTitleCounts. Masters reserve an entry,
     * and a title layout stores its master's value plus one.
     */
    private IntArrayList numberingState = new IntArrayList();
    /**
     * Package reader shared by all steps. It also carries per-part state such as the font mapper,
     * the dirty flag and the cached bodyPr elements.
     */
    protected OoxmlDocument context;
    /**
     * Path handed to DocumentRegistry when initDocument opens the record; release drops it.
     */
    private String filePath;

    /**
     * When buildAll is set, parseSlideIds builds each slide as it is listed. Otherwise slides are
     * queued and built in batches by buildFilePart.
     */
    public PptImporter(OoxmlDocument context, String filePath, boolean buildAll) {
        this.context = context;
        this.filePath = filePath;
        this.buildAll = buildAll;
    }

    /**
     * Resolves each colour-map role through the theme into a fixed scheme slot: bg1 0, tx1 1, bg2
     * 2, tx2 3, accent1 4, accent2 5, hlink 6, folHlink 7, and accent3 to accent6 at 8 to 11. A
     * role the theme cannot resolve gets the DEFAULT colour. A null mapper yields a scheme in
     * which no slot is set. Slots 6 and 7 are the ones parseLevelStyles assigns to hyperlink and
     * followed-hyperlink text.
     */
    private ColorScheme buildColorScheme(HashMap<String, String> map, FontNameMapper mapper) {
        ColorScheme scheme = new ColorScheme();
        if (mapper != null) {
            com.android.a.a.g background1 = mapper.getColor(map.get("bg1"));
            scheme.setColor(0, background1 == null ? com.android.a.a.g.DEFAULT : background1);
            com.android.a.a.g text1 = mapper.getColor(map.get("tx1"));
            scheme.setColor(1, text1 == null ? com.android.a.a.g.DEFAULT : text1);
            com.android.a.a.g background2 = mapper.getColor(map.get("bg2"));
            scheme.setColor(2, background2 == null ? com.android.a.a.g.DEFAULT : background2);
            com.android.a.a.g text2 = mapper.getColor(map.get("tx2"));
            scheme.setColor(3, text2 == null ? com.android.a.a.g.DEFAULT : text2);
            com.android.a.a.g accent1 = mapper.getColor(map.get("accent1"));
            scheme.setColor(4, accent1 == null ? com.android.a.a.g.DEFAULT : accent1);
            com.android.a.a.g accent2 = mapper.getColor(map.get("accent2"));
            scheme.setColor(5, accent2 == null ? com.android.a.a.g.DEFAULT : accent2);
            com.android.a.a.g accent3 = mapper.getColor(map.get("accent3"));
            scheme.setColor(8, accent3 == null ? com.android.a.a.g.DEFAULT : accent3);
            com.android.a.a.g accent4 = mapper.getColor(map.get("accent4"));
            scheme.setColor(9, accent4 == null ? com.android.a.a.g.DEFAULT : accent4);
            com.android.a.a.g accent5 = mapper.getColor(map.get("accent5"));
            scheme.setColor(10, accent5 == null ? com.android.a.a.g.DEFAULT : accent5);
            com.android.a.a.g accent6 = mapper.getColor(map.get("accent6"));
            scheme.setColor(11, accent6 == null ? com.android.a.a.g.DEFAULT : accent6);
            com.android.a.a.g hyperlink = mapper.getColor(map.get("hlink"));
            scheme.setColor(6, hyperlink == null ? com.android.a.a.g.DEFAULT : hyperlink);
            com.android.a.a.g followedHyperlink = mapper.getColor(map.get("folHlink"));
            scheme.setColor(7, followedHyperlink == null ? com.android.a.a.g.DEFAULT : followedHyperlink);
        }
        return scheme;
    }

    /**
     * Builds one part and returns its model element, or null when the path is null. As the callers
     * pass it, kind 0 is a master or layout, 2 the handout master, 3 the notes master, 4 a slide
     * and 5 a notes page. Kind 1 is a title layout, set below. index is the element's position.
     * master is the parent master when a layout is built, and null otherwise. Any exception is
     * logged, and the element created so far, possibly null, is returned.
     */
    private ShapeGroup2 loadPart(String path, int index, int kind, MasterSlide master) {
        ShapeGroup2 part = null;
        if (path != null) {
            try {
                Element root = this.context.readRootElement(path);
                // A layout is switched to kind 1 when it is built under a master that has no
                // master of its own and its root has type title. It then gets a counter one above
                // its master's: a master entry of 2 gives the layout 3. Because its kind is now 1,
                // it skips the style-column setup below.
                if (master != null && master.getMaster() == null && root != null
                        && "title".equals(root.attributeValue("type"))) {
                    IntArrayList counts = numberingState;
                    counts.set(index, counts.get(master.getIndex()) + 1);
                    kind = 1;
                }
                part = DocConvertUtil.createModelElement(document, presentation, index, kind, true, master);
                RelationResolver relations = this.context.loadPartRelationships(path);
                int offset = 0;
                // Slides start unloaded; the caller sets loaded after this call returns.
                if (kind == 4) {
                    ((Slide) part).loaded = false;
                    // Only the first slideLayout relation of the slide is used.
                    String layoutPath = this.context.resolveTargetPath(relations,
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/slideLayout",
                            "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 1);
                    Slide slide;
                    MasterSlide defaultMaster;
                    // The layout is resolved in three steps. First, reuse a layout already built
                    // for this path. Otherwise build it now under the master that listed it. If
                    // neither works, fall back to the entry at index 0 of row 101. Layouts are
                    // built only here, so a layout that no slide references is never built.
                    if (layoutIndexByPath != null && layoutPath != null) {
                        HashMap<String, Integer> builtLayouts = masterIndexByPath;
                        Integer builtIndex;
                        MasterPage layout;
                        if (builtLayouts != null && (builtIndex = builtLayouts.get(layoutPath)) != null) {
                            layout = (MasterPage) document.getRaw(101, builtIndex.intValue());
                        } else {
                            layout = null;
                        }
                        if (layout == null) {
                            Integer masterIndex = layoutIndexByPath.get(layoutPath);
                            if (masterIndex != null) {
                                MasterSlide layoutMaster = (MasterSlide) document.getRaw(101, masterIndex.intValue());
                                if (layoutMaster != null) {
                                    OoxmlDocument ctx = this.context;
                                    if (ctx != null && ctx.elementCache != null) {
                                        // The dt, ftr and sldNum bodyPr elements saved from a
                                        // master are offered, through dirty, to the layout
                                        // built next. Both the flag and the map are cleared right
                                        // after that layout, so only that one layout sees them.
                                        this.context.dirty = true;
                                    }
                                    // Raised only around the nested build, so that
                                    // checkDatePlaceholder, called from parsePart, inspects this
                                    // layout's shape tree and no other.
                                    scanningLayout = true;
                                    // The layout takes the next shared index. The recursive call
                                    // runs the full master path, including the copy of
                                    // layoutMaster's style column, unless it turns the layout into
                                    // kind 1 as above.
                                    layout = (MasterPage) loadPart(layoutPath, layoutCounter, 0, layoutMaster);
                                    scanningLayout = false;
                                    // A layout without its own fill attribute takes the master's.
                                    if (!AttrKit.hasAttr(layout.getDocument7(), 268435479, layout.getScrollY())) { // choice: first-commit RecordParser.3:745 pair (getScrollY/setShapeType hold the fill attribute key 19 of kind 268435479, getDocument7 the table)
                                        layout.setShapeType(layoutMaster.getScrollY());
                                    }
                                    // An empty layout receives clones of the master's
                                    // non-placeholder shapes. Walking backwards and inserting each
                                    // clone at 0 keeps the master's order: for shapes A, p, C,
                                    // where p is a placeholder, C is inserted first and then A,
                                    // giving A, C.
                                    if (layout.isEmpty()) { // choice: ShapeGroup2.isEmpty is true when the layout holds no children (shapes) of its own
                                        for (int i = layoutMaster.getShapeCount() - 1; i >= 0; i--) {
                                            EditableObject shape = layoutMaster.getShape(i);
                                            if (shape.getPlaceholderType() == 0) {
                                                ShapeObject shapeObject = (ShapeObject) shape;
                                                DoorsRecord source;
                                                DoorsRecord target = source = this.documentData;
                                                layout.addChild(0, // choice: ShapeGroup2.addChild(index, object) inserts the object into the page at index (mode 0, new record entry)
                                                        (ShapeObject) shapeObject.clone(source, 49, target, 49, -1));
                                            }
                                        }
                                    }
                                    this.context.dirty = false;
                                    if (this.context.elementCache != null) {
                                        this.context.elementCache.clear();
                                        this.context.elementCache = null;
                                    }
                                    // Recorded after the build so the next slide with this layout
                                    // path finds the layout. The shared counter then moves past
                                    // the layout's index.
                                    if (masterIndexByPath == null) {
                                        masterIndexByPath = new HashMap<>();
                                    }
                                    masterIndexByPath.put(layoutPath, layoutCounter);
                                    layoutCounter++;
                                }
                            }
                        }
                        if (layout != null) {
                            ((Slide) part).setLayout(layout);
                        } else {
                            slide = (Slide) part;
                            defaultMaster = (MasterSlide) document.getRaw(101, 0);
                            slide.setLayout(defaultMaster);
                        }
                    } else {
                        slide = (Slide) part;
                        defaultMaster = (MasterSlide) document.getRaw(101, 0);
                        slide.setLayout(defaultMaster);
                    }
                } else if (kind == 0) {
                    numberingState.reserve(index);
                    MasterSlide masterSlide = (MasterSlide) part;
                    int styleBase = (index + 1) * 18;
                    masterSlide.setStyleColumn(styleBase);
                    if (master != null) {
                        // copy the 18 paragraph styles of the parent master
                        for (; offset < 18; offset++) {
                            // Source slots start at master.getPlaceholderIndex(). Each short array
                            // is cloned, so later writes to the layout's slots leave the master's
                            // untouched. Empty source slots are skipped.
                            Object style = this.documentData.getData(50, master.getPlaceholderIndex() + offset);
                            if (style != null) {
                                this.documentData.setValue(50, styleBase + offset, ((short[]) style).clone());
                            }
                        }
                    }
                }
                // A part's own theme relation wins. Otherwise the part inherits its owner's
                // mapper: the parent master for a layout, what getMaster returns for a slide, the
                // notes master for a notes page. A themeOverride, if present, is layered over that
                // mapper. Either result, even null, is registered in themeByPart so parts built
                // under this one can inherit it.
                String themePath = this.context.resolveTargetPath(relations,
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/theme",
                        "application/vnd.openxmlformats-officedocument.theme+xml", 1);
                FontNameMapper theme;
                if (themePath != null) {
                    theme = new FontNameMapper(this.context, themePath);
                    if (themeByPart == null) {
                        themeByPart = new HashMap<>();
                    }
                    themeByPart.put(part, theme);
                } else {
                    if (themeByPart != null && (kind == 4 || kind == 5 || master != null)) {
                        ObjectSetting owner = master != null ? master
                                : kind == 4 ? ((Slide) part).getMaster() : ((NotesPage) part).getNotesMaster();
                        theme = themeByPart.get(owner);
                    } else {
                        theme = null;
                    }
                    String overridePath = this.context.resolveTargetPath(relations,
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/themeOverride",
                            "application/vnd.openxmlformats-officedocument.themeOverride+xml", 1);
                    if (overridePath != null) {
                        if (theme != null) {
                            theme = new FontNameMapper(this.context, overridePath, theme);
                        } else {
                            theme = new FontNameMapper(this.context, overridePath);
                        }
                    }
                    if (themeByPart == null) {
                        themeByPart = new HashMap<>();
                    }
                    themeByPart.put(part, theme);
                }
                // Set before parsePart, so text and colour parsing of this part resolve theme
                // fonts and colours through this mapper.
                this.context.setFontMapper(theme);
                if (root != null) {
                    parsePart(root, index, relations, path, theme, master, part);
                }
                // The notes page shares the slide's index. It is loaded only after the slide is
                // fully parsed, as kind 5 with no parent master.
                if (kind == 4) {
                    String notesPath = this.context.resolveTargetPath(relations,
                            "http://schemas.openxmlformats.org/officeDocument/2006/relationships/notesSlide",
                            "application/vnd.openxmlformats-officedocument.presentationml.notesSlide+xml", 1);
                    if (notesPath != null) {
                        ((Slide) part).setHasNotes(true);
                        loadPart(notesPath, index, 5, null);
                    }
                }
            } catch (Exception e) {
                ExceptionLogger.log(e);
            }
        }
        return part;
    }

    /**
     * Copies attributes from the master's placeholder to a layout shape. Placeholder types 1, 2,
     * 5, 6, 7, 8 and 9 look up the same type, 10 looks up 2, and 3 looks up 1; any other type
     * copies nothing. After ShapeAttrCopier.copy, fill, line, shadow and line ends are each taken
     * from the placeholder only when the shape has no attribute of its own. The shared attribute
     * index is always taken.
     */
    private void inheritPlaceholder(EditableObject shape, int type, MasterSlide master) {
        if (type != 2 && type != 6 && type != 8 && type != 9 && type != 7 && type != 1 && type != 5) {
            if (type == 10) {
                type = 2;
            } else if (type == 3) {
                type = 1;
            } else {
                type = -1;
            }
        }
        if (type != -1) {
            EditableObject placeholder = master.getPlaceholder(type);
            if (placeholder != null) {
                ShapeAttrCopier.copy(placeholder, shape);
                if (!AttrKit.hasAttr(shape.getAttributeTable(), shape.getFillKey(), shape.getFillAttrIndex())) {
                    shape.setFillAttr(placeholder.getFillAttrIndex());
                }
                if (!AttrKit.hasAttr(shape.getAttributeTable(), shape.getLineAttrType(), shape.getLineIndex())) {
                    shape.setLineIndex(placeholder.getLineIndex());
                }
                if (!AttrKit.hasAttr(shape.getAttributeTable(), shape.getShadowTableId(), shape.getShadowIndex())) {
                    shape.setShadowIndex(placeholder.getShadowIndex());
                }
                if (!AttrKit.hasAttr(shape.getAttributeTable(), shape.getLineAttrType(), shape.getLineEndIndex())) {
                    // Line start is taken together with line end, guarded only by the line-end
                    // check.
                    shape.setLineEndIndex(placeholder.getLineEndIndex());
                    shape.setLineStartIndex(placeholder.getLineStartIndex());
                }
                shape.setSharedAttrIndex(((ShapeObject) placeholder).getSharedAttrIndex());
            }
        }
    }

    /**
     * Clamps a zoom percent to the range of its view and stores it. View 0 (outline) allows 20 to
     * 100, 1 (slide) 10 to 200, 2 (notes text) 20 to 200, 3 (sorter) 30 to 100, and 4 (notes page)
     * 10 to 200. Other view codes are ignored. For example, 250 on view 1 is stored as 200, and 15
     * on view 3 as 30.
     */
    private void setViewScale(PresentationModel model, int view, int percent) {
        if (view != 0) {
            if (view != 1) {
                if (view != 2) {
                    if (view != 3) {
                        if (view == 4) {
                            if (percent < 10) {
                                percent = 10;
                            } else if (percent > 200) {
                                percent = 200;
                            }
                            model.setMasterZoom(percent); // choice: notesViewPr is the notes page view; views 7-9 zoom by masterZoom (PresentationView), as RecordReader's second SlideViewInfo and ColorRegistry's notes view
                        }
                    } else {
                        if (percent < 30) {
                            percent = 30;
                        } else if (percent > 100) {
                            percent = 100;
                        }
                        model.setSorterZoom(percent); // choice: setSorterZoom stores the slide sorter zoom percent
                    }
                } else {
                    if (percent < 20) {
                        percent = 20;
                    } else if (percent > 200) {
                        percent = 200;
                    }
                    model.setNotesZoom(percent); // choice: twin ColorRegistry:1692-1700 stores the notes text scale (same 20-200 clamp) with setNotesZoom
                }
            } else {
                if (percent < 10) {
                    percent = 10;
                } else if (percent > 200) {
                    percent = 200;
                }
                model.setSlideZoom(percent); // choice: the slide view zoom (clamp 10-200 as ColorRegistry's scale); setSlideScale is the grid spacing (gridSpacing below)
            }
        } else {
            if (percent < 20) {
                percent = 20;
            } else if (percent > 100) {
                percent = 100;
            }
            model.setCharSpacing(percent); // choice: setCharSpacing sets outlineZoom, "the zoom percent of the outline view"
        }
    }

    /**
     * Reads the comments part related to a slide and saves one NoteEntry per cm element, tagged
     * with slideIndex, which parseSlideIds advances only after this returns. Names and initials
     * come from commentAuthors, so loadCommentAuthors must have run first. A reply is linked to
     * its parent through the parent entry's record id. Only entries without a parent are
     * registered as parents.
     */
    private void loadComments(String slidePath) {
        RelationResolver relations = context.loadPartRelationships(slidePath);
        String commentsPath = context.resolveTargetPath(relations,
                "http://schemas.openxmlformats.org/officeDocument/2006/relationships/comments",
                "application/vnd.openxmlformats-officedocument.presentationml.comments+xml", 1);
        if (commentsPath == null) {
            return;
        }
        Element root = context.readRootElement(commentsPath);
        if (root == null) {
            return;
        }
        // author id -> (comment index -> comment id)
        HashMap map = new HashMap<>();
        List list = root.elements();
        int size = list.size();
        int order = 0;
        for (int i = 0; i < size; i++) {
            Element comment = (Element) list.get(i);
            if ("cm".equalsIgnoreCase(comment.getName())) {
                int authorId = NumberParser2.parseInt(comment.attributeValue("authorId"), 1);
                NoteEntry author = commentAuthors.get(authorId);
                NoteEntry entry = new NoteEntry();
                entry.setDocument(document);
                entry.setName(author.getName());
                entry.setInitials(author.getInitials());
                String date = comment.attributeValue("dt");
                if (XmlUtil.isNotEmpty(date)) {
                    entry.setTime(parseDate(date));
                }
                String commentIndex = comment.attributeValue("idx");
                if (XmlUtil.isNotEmpty(commentIndex)) {
                    // idx is 1-based in the file and stored 0-based: idx 3 gives order 2. Below, a
                    // reply's parentCm idx is converted the same way and then matched against this
                    // order.
                    entry.setOrder(NumberParser2.parseInt(commentIndex, 1) - 1);
                }
                List children = comment.elements();
                int childCount = children.size();
                int hasParent = 0;
                for (int j = 0; j < childCount; j++) {
                    Element child = (Element) children.get(j);
                    String name = child.getName();
                    if ("pos".equalsIgnoreCase(name)) {
                        int x = NumberParser2.parseInt(child.attributeValue("x"), 0);
                        int y = NumberParser2.parseInt(child.attributeValue("y"), 0);
                        // Positions are scaled by SCREEN_RESOLUTION / 576: x 576 becomes
                        // SCREEN_RESOLUTION itself, and x 288 half of it.
                        entry.setPosition(x / 576.0F * MeasureUtil.SCREEN_RESOLUTION,
                                y / 576.0F * MeasureUtil.SCREEN_RESOLUTION);
                    } else if ("text".equalsIgnoreCase(name)) {
                        entry.setNote(child.getText());
                    } else if ("extLst".equalsIgnoreCase(name)) {
                        Element ext = (Element) XmlUtil.getChild(child, "ext");
                        if (ext != null) {
                            Element threadingInfo = (Element) XmlUtil.getChild(ext, "threadingInfo");
                            if (threadingInfo != null) {
                                Element parentComment = (Element) XmlUtil.getChild(threadingInfo, "parentCm");
                                if (parentComment != null) {
                                    int parentAuthorId = NumberParser2.parseInt(parentComment.attributeValue("authorId"), 1);
                                    // Both the parent's author and its 0-based index must already
                                    // be registered, so a parent is found only when it comes
                                    // before its reply in the file.
                                    int parentIndex = NumberParser2.parseInt(parentComment.attributeValue("idx"), 0) - 1;
                                    if (map.get(parentAuthorId) != null
                                            && ((HashMap) map.get(parentAuthorId)).get(parentIndex) != null) {
                                        entry.setState(((Integer) ((HashMap) map.get(Integer.valueOf(parentAuthorId)))
                                                .get(Integer.valueOf(parentIndex))).intValue());
                                        hasParent = 1;
                                    }
                                }
                            }
                        }
                    }
                }
                entry.setCategory(slideIndex);
                // order counts cm elements within this part, starting at 0, and is the entry's level on the slide.
                int nextOrder = order + 1;
                // order counts every cm element of this part, so levels run 0, 1, 2 in document
                // order whatever idx says.
                entry.setLevel(order);
                entry.saveRecord();
                if (hasParent == 0) {
                    if (map.get(authorId) == null) {
                        map.put(authorId, new HashMap<>());
                    }
                    ((HashMap) map.get(authorId)).put(entry.getOrder(), entry.getRecordId());
                }
                order = nextOrder;
            }
        }
    }

    /**
     * Appends one attribute set per levelStyleElements slot, and an empty set for a null slot, so
     * the result lines up level by level with the styles bindShape merges over it. For each
     * element, the latin, ea, cs and sym children set the Latin, East Asian, complex-script and
     * symbol-replacement names from the typeface that readTypeface returns.
     */
    private void buildDefaultFonts(Vector<SimpleAttributeSet> target) {
        int size = levelStyleElements.size();
        for (int i = 0; i < size; i++) {
            Element element = levelStyleElements.get(i);
            SimpleAttributeSet attrs = new SimpleAttributeSet();
            if (element != null) {
                List list = element.content();
                if (list != null) {
                    String lang = element.attributeValue("lang");
                    int languagePushed;
                    // A lang attribute switches the aux helper's languages for the typeface
                    // lookups below, bracketed by saveFonts and restoreFonts. A locale with a
                    // non-negative LCID also sets the language mark.
                    if (XmlUtil.isNotEmpty(lang)) {
                        context.getAuxHelper().saveFonts();
                        context.getAuxHelper().setLanguages(lang, element.attributeValue("altLang"));
                        int languageId = FileUtil2.localeToLcid(lang);
                        if (languageId > -1) {
                            attrStyleManager.setLanguageMark(attrs, languageId);
                        }
                        languagePushed = 1;
                    } else {
                        languagePushed = 0;
                    }
                    int childCount = list.size();
                    for (int j = 0; j < childCount; j++) {
                        Node node = (Node) list.get(j);
                        // Node type 1 is an element; text and other nodes are skipped.
                        if (node.getNodeType() == 1) {
                            String name = node.getName();
                            Element child = (Element) node;
                            if ("latin".equalsIgnoreCase(name)) {
                                String fontName = context.getManager().readTypeface(child);
                                if (XmlUtil.isNotEmpty(fontName)) {
                                    attrStyleManager.setLatinName(attrs, fontName);
                                }
                            } else if ("ea".equalsIgnoreCase(name)) {
                                String fontName = context.getManager().readTypeface(child);
                                if (XmlUtil.isNotEmpty(fontName)) {
                                    attrStyleManager.setAsiaName(attrs, fontName);
                                }
                            } else if ("cs".equalsIgnoreCase(name)) {
                                String fontName = context.getManager().readTypeface(child);
                                if (XmlUtil.isNotEmpty(fontName)) {
                                    attrStyleManager.setComplexTextName(attrs, fontName);
                                }
                            } else if ("sym".equalsIgnoreCase(name)) {
                                String fontName = context.getManager().readTypeface(child);
                                if (XmlUtil.isNotEmpty(fontName)) {
                                    attrStyleManager.setReplaceFontName(attrs, fontName);
                                }
                            }
                        }
                    }
                    if (languagePushed != 0) {
                        context.getAuxHelper().restoreFonts();
                    }
                }
            }
            target.add(attrs);
        }
    }

    /**
     * Copies showPr into presentation flags. The four attribute checks test only whether the
     * attribute is present, never its value. parsePresentation has already set the pen colour
     * defaults, so a penClr child only replaces them.
     */
    private void parseShowProperties(Element element) {
        if (XmlUtil.isNotEmpty(element.attributeValue("loop"))) {
            this.presentation.setAutoFitWidth(true); // choice: DocumentWriter.writeFlags writes 16095-16098 as the slide-show loop, narration, animation and manual-advance bits
        }
        if (!XmlUtil.isNotEmpty(element.attributeValue("showNarration"))) {
            this.presentation.setAutoFitHeight(false);
        }
        if (XmlUtil.isNotEmpty(element.attributeValue("showAnimation"))) {
            this.presentation.setLockedFlag(false);
        }
        if (XmlUtil.isNotEmpty(element.attributeValue("useTimings"))) {
            this.presentation.setHidden3(false); // choice: using the timings is automatic advance, which DocumentWriter.writeFlags writes as bit 1 (fAutoAdvance) from !isHidden3 (16098, manual advance)
        }
        List list = element.content();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    Element child = (Element) node;
                    String name = child.getName();
                    if ("browse".equalsIgnoreCase(name)) {
                        this.presentation.setKioskMode(false); // choice: p:showPr browse/kiosk is the show type, the first commit's setShowType apart from setShowRange (sldRg, key 16054); kiosk is fKioskMode as RecordReader/DocumentWriter keep it
                    } else if ("kiosk".equalsIgnoreCase(name)) {
                        this.presentation.setKioskMode(true);
                    } else if ("custShow".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("id");
                        if (XmlUtil.isNotEmpty(id) && customShowIndex != null) {
                            this.presentation.setShowType(2);
                            Integer showIndex = customShowIndex.get(id);
                            if (showIndex != null) {
                                this.presentation.setOthersE(showIndex.intValue());
                            } else {
                                this.presentation.setOthersE(0);
                            }
                        }
                    } else if ("sldRg".equalsIgnoreCase(name)) {
                        this.presentation.setShowType(1);
                        DocConvertUtil.clampRange(this.presentation, slideIndex,
                                NumberParser2.parseInt(child.attributeValue("st"), 1),
                                NumberParser2.parseInt(child.attributeValue("end"), 1));
                    } else if ("penClr".equalsIgnoreCase(name)) {
                        // A scheme colour stores its scheme index. An explicit colour stores the
                        // colour and resets the index to -1. A penClr that yields neither leaves
                        // both unchanged.
                        context.getRelationshipHelper().parseColorWithMap(child, null, null);
                        int schemeColor = context.getRelationshipHelper().getSchemeIndex();
                        int schemeIndex = -1;
                        PresentationModel model;
                        if (schemeColor != -1) {
                            model = this.presentation;
                            schemeIndex = context.getRelationshipHelper().getSchemeIndex();
                        } else {
                            if (context.getRelationshipHelper().getColor() == null) {
                                continue;
                            }
                            this.presentation.setPenColor(context.getRelationshipHelper().getColor());
                            model = this.presentation;
                        }
                        model.setOthersD(schemeIndex);
                    }
                }
            }
        }
    }

    /**
     * Writes one paragraph style per level element into documentData at styleBase + level. lvl1pPr
     * to lvl8pPr give levels 0 to 7, and lvl9pPr is not read. The bases in use are 1 for
     * defaultTextStyle, 10 for notesStyle, and (index + 1) * 18 + 9 or + 10 for a master's title
     * and body styles. defPPr, when present, is parsed once and cloned as the start of every
     * level; otherwise each level starts from DefaultAttrs.DEFAULT.
     */
    private void parseLevelStyles(Element element, int styleBase, RelationResolver relations)
            throws CloneNotSupportedException {
        List list = element.content();
        if (list != null) {
            context.getManager().setRelations(relations);
            Node defaultNode = XmlUtil.getChild(element, "defPPr");
            SimpleAttributeSet defaults;
            if (defaultNode != null && defaultNode.getNodeType() == 1) {
                TextBodyParser parser = context.getManager();
                Element defaultElement = (Element) defaultNode;
                defaults = new SimpleAttributeSet();
                parser.parseParagraphProperties(defaultElement, defaults, true);
                // Only defaultTextStyle (base 1) hands the lang of its defRPr to the aux helper; a
                // defRPr without lang changes nothing.
                if (styleBase == 1) {
                    Node runNode = XmlUtil.getChild(defaultNode, "defRPr");
                    if (runNode != null && runNode.getNodeType() == 1) {
                        String lang = ((Element) runNode).attributeValue("lang");
                        if (lang != null) {
                            context.getAuxHelper().setLanguages(lang, null);
                        }
                    }
                }
            } else {
                defaults = null;
            }
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    Element child = (Element) node;
                    String name = child.getName();
                    int level;
                    if ("lvl1pPr".equalsIgnoreCase(name)) {
                        level = 0;
                    } else if ("lvl2pPr".equalsIgnoreCase(name)) {
                        level = 1;
                    } else if ("lvl3pPr".equalsIgnoreCase(name)) {
                        level = 2;
                    } else if ("lvl4pPr".equalsIgnoreCase(name)) {
                        level = 3;
                    } else if ("lvl5pPr".equalsIgnoreCase(name)) {
                        level = 4;
                    } else if ("lvl6pPr".equalsIgnoreCase(name)) {
                        level = 5;
                    } else if ("lvl7pPr".equalsIgnoreCase(name)) {
                        level = 6;
                    } else if ("lvl8pPr".equalsIgnoreCase(name)) {
                        level = 7;
                    } else {
                        level = -1;
                    }
                    // For a base divisible by 18 only level 0 is written; every other base takes
                    // all eight levels.
                    if (level != -1 && (styleBase % 18 != 0 || level <= 0)) {
                        SimpleAttributeSet attrs;
                        if (defaults == null) {
                            attrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                        } else {
                            attrs = (SimpleAttributeSet) defaults.clone();
                        }
                        // Bases divisible by 9, such as title bases 27 and 45, use the level as
                        // is; other bases add one. Body base 28 with lvl2pPr is stored at slot 29
                        // with paragraph level 2. Title base 27 with lvl1pPr is stored at slot 27
                        // with level 0.
                        attrStyleManager.setParaLevel(attrs, styleBase % 9 == 0 ? level : level + 1);
                        // Hyperlink colours point at scheme slots 6 and 7, and both font sizes
                        // start at 18. All are set before the element is parsed, so the element's
                        // own values replace them.
                        attrStyleManager.setHyperlinkFontColorScheme(attrs, 6);
                        attrStyleManager.setTouchedHyperlinkFontColorScheme(attrs, 7);
                        attrStyleManager.setFontSize(attrs, 18.0F);
                        attrStyleManager.setFontSizeComplexText(attrs, 18.0F);
                        attrStyleManager.setChineseAlignType(attrs, 4);
                        // For base 1 the element parseParagraphProperties returns is kept in
                        // levelStyleElements below; for other bases it is unused.
                        Element fontElement = context.getManager().parseParagraphProperties(child, attrs, true);
                        DoorsRecord data = this.documentData;
                        int styleIndex = styleBase + level;
                        DocConvertUtil.saveAttributes(data, styleIndex, attrs);
                        // Master bases also get a copy 9 slots lower, based on its own level's slot (TITLEi on SLIDEi, as PStyle.addDefaultStyles/resetTitleStyle and StyleLoader.applyBulletedStyles base them) and with
                        // bullets hidden. Title base 27 level 0 goes to slot 27 with its copy at
                        // 18; body base 28 level 2 goes to slot 30 with its copy at 21.
                        if (styleBase > 18) {
                            SimpleAttributeSet derived = attrs.copy();
                            attrStyleManager.setBasedStyle(derived, styleIndex);
                            attrStyleManager.setHideBulletNumber(derived, true);
                            DoorsRecord derivedData = this.documentData;
                            styleIndex -= 9;
                            DocConvertUtil.saveAttributes(derivedData, styleIndex, derived);
                        }
                        if (styleBase == 1 && fontElement != null) {
                            // The nine slots are created with nulls on first use. Removing and
                            // re-adding at the same position replaces the slot, so a later element
                            // for the same level wins.
                            if (levelStyleElements == null) {
                                levelStyleElements = new Vector<>(9);
                                for (int j = 0; j <= 8; j++) {
                                    levelStyleElements.add(null);
                                }
                            }
                            if (level < levelStyleElements.size()) {
                                levelStyleElements.remove(level);
                                levelStyleElements.add(level, fontElement);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes a master's txStyles children. titleStyle goes to base (index + 1) * 18 + 9 and
     * bodyStyle to + 10, so master index 0 writes titles from 27 and body from 28, and index 1
     * from 45 and 46. otherStyle is parsed into list styles stored per part in otherTextStyles,
     * after the sink's base style is set to 9. Any other child is skipped.
     */
    private void parseTextStyles(Element element, int index, RelationResolver relations, ShapeGroup2 part)
            throws CloneNotSupportedException {
        List list = element.content();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element styleElement;
                    int styleBase;
                    if ("titleStyle".equalsIgnoreCase(name)) {
                        styleElement = (Element) node;
                        styleBase = (index + 1) * 18 + 9;
                    } else {
                        if (!"bodyStyle".equalsIgnoreCase(name)) {
                            if ("otherStyle".equalsIgnoreCase(name)) {
                                slideSink.setBaseStyle(9); // choice: the style mode is ComposeBuilder.baseStyle (9 as setSectionMode sets it)
                                Vector<SimpleAttributeSet> styles =
                                        context.getManager().parseListStyles((Element) node, (Vector) null);
                                if (otherTextStyles == null) {
                                    otherTextStyles = new HashMap<>();
                                }
                                otherTextStyles.put(part, styles);
                            }
                            continue;
                        }
                        styleElement = (Element) node;
                        styleBase = (index + 1) * 18 + 10;
                    }
                    parseLevelStyles(styleElement, styleBase, relations);
                }
            }
        }
    }

    /**
     * Fills a freshly created part from its root element. The steps run in order: part flags by
     * kind, colour map and scheme, per-part context for the shape reader, sink and text manager,
     * the child elements, background and shape text binding, diagram layout, timing, and for
     * top-level masters the layout list. Shapes must exist before their text is bound, and the
     * colour map must be current on the relationship helper before any colour of the part is
     * parsed. Exceptions are logged and end the parse.
     */
    private void parsePart(Element root, int index, RelationResolver relations, String path, FontNameMapper theme,
            MasterSlide master, ShapeGroup2 part) {
        try {
            MasterSlide owner = master;
            int kind = part.getType();
            if (kind == 4) {
                part.setShapeType(-1); // choice: the ShapeGroup2 member that line 250 calls under the same name (fill attribute key 19; -1 removes it)
                LayoutInfo layoutInfo = new LayoutInfo();
                layoutInfo.setLayoutType(16);
                part.setFillStyle(layoutInfo);
                // Only an off value ("0"/"false") hides master shapes or the slide; an absent attribute keeps
                // the defaults.
                if (XmlUtil.isNotEmpty(root.attributeValue("showMasterSp")) && !ValueUtil.isFalseValue(root.attributeValue("showMasterSp"))) {
                    part.setPrintable(true);
                }
                if (XmlUtil.isNotEmpty(root.attributeValue("show")) && !ValueUtil.isFalseValue(root.attributeValue("show"))) {
                    part.setHidden(true);
                }
            } else if (kind == 5) {
                part.setShapeType(-1); // choice: the ShapeGroup2 member that line 250 calls under the same name (fill attribute key 19; -1 removes it)
                if (XmlUtil.isNotEmpty(root.attributeValue("showMasterSp")) && !ValueUtil.isFalseValue(root.attributeValue("showMasterSp"))) {
                    part.setPrintable(true);
                }
            } else if (kind == 0 || kind == 1) {
                // Masters and layouts record their theme's index, and a layout built under a
                // parent is remembered in shapeLayouts.
                if (theme != null) {
                    ((MasterPage) part).setThemeIndex(theme.getThemeIndex());
                }
                if (master != null) {
                    if (shapeLayouts == null) {
                        shapeLayouts = new HashMap<>();
                    }
                    shapeLayouts.put((MasterPage) part, master);
                }
                // For masters and layouts the flag is set both ways: only an off value ("0"/"false") hides, and anything
                // else shows.
                part.setPrintable(XmlUtil.isNotEmpty(root.attributeValue("showMasterSp")) && !ValueUtil.isFalseValue(root.attributeValue("showMasterSp")));
            }
            List list = root.content();
            if (list != null) {
                ColorScheme scheme;
                // Top-level parts (masters, the notes master and the handout master) read clrMap.
                // They build their own scheme and make the map current for colour parsing. Without
                // clrMap, the helper's map is cleared and no scheme is set.
                if (kind != 4 && kind != 5 && master == null) {
                    Node node = XmlUtil.getChild(root, "clrMap");
                    if (node != null && node.getNodeType() == 1) {
                        HashMap<String, String> map = readColorMap((Element) node);
                        scheme = buildColorScheme(map, theme);
                        part.setColorScheme(scheme);
                        if (this.colorMapByPart == null) {
                            this.colorMapByPart = new HashMap<>();
                        }
                        this.colorMapByPart.put(part, map);
                        context.getRelationshipHelper().setColorMap(map);
                    } else {
                        context.getRelationshipHelper().setColorMap((HashMap) null);
                        scheme = null;
                    }
                } else {
                    // Slides, notes pages and layouts read clrMapOvr. overrideClrMapping gives the
                    // part its own scheme. For a slide, that scheme is also appended to the scheme
                    // array of its master, one level up when that master has a base master, and to
                    // that part's linked master. For a title layout it is appended to its master's
                    // array. For example, a master holding [S0] holds [S0, S1] after one
                    // overriding slide.
                    Node node = XmlUtil.getChild(root, "clrMapOvr");
                    if (node != null) {
                        Node override = XmlUtil.getChild(node, "overrideClrMapping");
                        if (override != null && override.getNodeType() == 1) {
                            HashMap<String, String> map = readColorMap((Element) override);
                            scheme = buildColorScheme(map, theme);
                            part.setColorScheme(scheme);
                            if (kind == 4) {
                                MasterPage layout = (MasterPage) part.getMaster();
                                if (layout.hasBaseMaster()) {
                                    layout = layout.getMaster();
                                }
                                ColorScheme[] schemes = layout.getBorderStyles();
                                ColorScheme[] extended = new ColorScheme[schemes.length + 1];
                                System.arraycopy(schemes, 0, extended, 0, schemes.length);
                                extended[schemes.length] = scheme;
                                layout.setBorderStyles(extended);
                                MasterSlide linked = (MasterSlide) layout.getLinked();
                                if (linked != null) {
                                    ColorScheme[] linkedSchemes = linked.getBorderStyles();
                                    ColorScheme[] linkedExtended = new ColorScheme[linkedSchemes.length + 1];
                                    System.arraycopy(linkedSchemes, 0, linkedExtended, 0, linkedSchemes.length);
                                    linkedExtended[linkedSchemes.length] = scheme;
                                    linked.setBorderStyles(linkedExtended);
                                }
                            } else if (kind == 1 && master != null) {
                                ColorScheme[] schemes = master.getBorderStyles();
                                ColorScheme[] extended = new ColorScheme[schemes.length + 1];
                                System.arraycopy(schemes, 0, extended, 0, schemes.length);
                                extended[schemes.length] = scheme;
                                master.setBorderStyles(extended);
                            }
                            if (this.colorMapByPart == null) {
                                this.colorMapByPart = new HashMap<>();
                            }
                            this.colorMapByPart.put(part, map);
                            context.getRelationshipHelper().setColorMap(map);
                        } else {
                            // masterClrMapping, or a clrMapOvr without overrideClrMapping,
                            // inherits the parent's map. A slide or notes page whose theme is the
                            // parent's own gets no scheme of its own; otherwise a scheme is built
                            // from the parent's map with this part's theme. Layouts also store the
                            // inherited map, so slides built on them can inherit it. With
                            // masterClrMapping, a layout shares the master's scheme object.
                            ObjectSetting parent;
                            if (master != null) {
                                parent = owner;
                            } else if (kind == 4) {
                                parent = ((Slide) part).getMaster();
                            } else {
                                parent = ((NotesPage) part).getNotesMaster();
                            }
                            HashMap<ShapeGroup2, HashMap<String, String>> colorMaps = this.colorMapByPart;
                            HashMap<String, String> map;
                            if (colorMaps != null) {
                                map = colorMaps.get(parent);
                            } else {
                                map = null;
                            }
                            if (master == null && theme == themeByPart.get(parent)) {
                                scheme = null;
                            } else {
                                scheme = buildColorScheme(map, theme);
                                part.setColorScheme(scheme);
                            }
                            context.getRelationshipHelper().setColorMap(map);
                            if (master != null) {
                                if (this.colorMapByPart == null) {
                                    this.colorMapByPart = new HashMap<>();
                                }
                                this.colorMapByPart.put(part, map);
                                if (XmlUtil.getChild(node, "masterClrMapping") != null) {
                                    part.setColorScheme(master.getColorScheme());
                                }
                            }
                        }
                    } else {
                        // With no clrMapOvr at all, inheritance works as above, except that
                        // layouts neither store the map nor take the master's scheme.
                        ObjectSetting parent;
                        if (master != null) {
                            parent = owner;
                        } else if (kind == 4) {
                            parent = ((Slide) part).getMaster();
                        } else {
                            parent = ((NotesPage) part).getNotesMaster();
                        }
                        HashMap<ShapeGroup2, HashMap<String, String>> colorMaps = this.colorMapByPart;
                        HashMap<String, String> map;
                        if (colorMaps != null) {
                            map = colorMaps.get(parent);
                        } else {
                            map = null;
                        }
                        if (master == null && theme == themeByPart.get(parent)) {
                            scheme = null;
                        } else {
                            scheme = buildColorScheme(map, theme);
                            part.setColorScheme(scheme);
                        }
                        context.getRelationshipHelper().setColorMap(map);
                    }
                }
                // A master or layout with a scheme starts its scheme array with just that scheme;
                // overriding slides append to it later.
                if (kind == 0 && scheme != null) {
                    part.setBorderStyles(new ColorScheme[]{scheme});
                }
                // Per-part context is set before the children are parsed: the resource table, the
                // part's relationships for the shape reader and the text manager, and the sink's
                // target model.
                context.getResourceBinder().setResourceTable(documentData.getDocView().getResourceTable());
                this.slidePart = relations;
                shapeStyleReader.setPart(relations, part);
                this.slideSink.setModel(part);
                context.getManager().setRelations(relations);
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) list.get(i);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String name = child.getName();
                        // The shape tree is parsed with unit scales. On a notes page, each of the
                        // notes master's slide number, header, footer and date flags is switched
                        // off when the reader's InMaster flag for it is set and the matching Seen
                        // flag is not. The Seen flags are then cleared for the next notes page.
                        if ("cSld".equalsIgnoreCase(name)) {
                            float[] scales = {1.0F, 1.0F, 1.0F, 1.0F};
                            shapeStyleReader.parseShapeTree(child, 0, null, scales);
                            ObjectSetting shownMaster = (ObjectSetting) part.getMaster();
                            if (shownMaster != null && kind == 5) {
                                DrawingBinder binder = shapeStyleReader;
                                if (binder != null) {
                                    binder.scanPlaceholders(child);
                                    if (!shapeStyleReader.slideNumberSeen && shapeStyleReader.slideNumberInMaster) {
                                        shownMaster.setRenderable(false);
                                    }
                                    if (!shapeStyleReader.headerSeen && shapeStyleReader.headerInMaster) {
                                        shownMaster.setHeaderVisible(false);
                                    }
                                    if (!shapeStyleReader.footerSeen && shapeStyleReader.footerInMaster) {
                                        shownMaster.setClosed(false);
                                    }
                                    if (!shapeStyleReader.dateSeen && shapeStyleReader.dateInMaster) {
                                        shownMaster.setEnabled(false);
                                    }
                                    shapeStyleReader.slideNumberSeen = false;
                                    shapeStyleReader.headerSeen = false;
                                    shapeStyleReader.footerSeen = false;
                                    shapeStyleReader.dateSeen = false;
                                }
                            }
                            shapeStyleReader.reset();
                        } else if ("txStyles".equalsIgnoreCase(name)) {
                            parseTextStyles(child, index, relations, part);
                        } else if ("notesStyle".equalsIgnoreCase(name)) {
                            // A notes master's notesStyle writes at base 10, slots 10 to 17, with
                            // no derived copies.
                            parseLevelStyles(child, 10, relations);
                        } else if ("transition".equalsIgnoreCase(name)) {
                            parseTransition(child, relations, part);
                        } else if ("AlternateContent".equalsIgnoreCase(name)) {
                            parseAlternateTransition(child, relations, part);
                        } else if ("hf".equalsIgnoreCase(name) && (kind == 3 || kind == 2)) {
                            // hf is applied only for kinds 2 and 3. Each flag is on unless its
                            // attribute is off ("0"/"false").
                            part.setRenderable(!XmlUtil.isNotEmpty(child.attributeValue("sldNum")) || ValueUtil.isFalseValue(child.attributeValue("sldNum")));
                            part.setHeaderVisible(!XmlUtil.isNotEmpty(child.attributeValue("hdr")) || ValueUtil.isFalseValue(child.attributeValue("hdr")));
                            part.setClosed(!XmlUtil.isNotEmpty(child.attributeValue("ftr")) || ValueUtil.isFalseValue(child.attributeValue("ftr")));
                            part.setEnabled(!XmlUtil.isNotEmpty(child.attributeValue("dt")) || ValueUtil.isFalseValue(child.attributeValue("dt")));
                        }
                    }
                }
            }
            // Paragraph collapse is switched on for a collapsed slide before its shapes' text is
            // bound, and switched off again after timing is read.
            Vector<String> collapsed = this.collapsedSlidePaths;
            if (collapsed != null && collapsed.contains(path)) {
                this.slideSink.setParaCollapse(true);
            }
            EditableObject background;
            // Only slides carry a background. It is bound first and skipped by identity in the
            // loop below. A slide without a background tells the sink to use the default
            // background.
            if (part.getType() == 4) {
                background = ((Slide) part).getBackground();
                if (background != null) {
                    bindShape(background, null, relations, master, theme, part);
                } else {
                    this.slideSink.useDefaultBackground();
                }
            } else {
                background = null;
            }
            // Recomputed for every part. It is true only for a layout that loadPart builds for a
            // slide and whose tree has a dt placeholder.
            context.hasDatePlaceholder = checkDatePlaceholder(root, kind);
            // Top-level shapes are visited in order. A group is not bound itself; only its members
            // are, through bindMembers.
            for (int i = 0; i < part.getShapeCount(); i++) {
                EditableObject shape = part.getShape(i);
                if (shape.isGroup()) {
                    bindMembers(shape, relations, master, theme, part);
                } else if (shape != background) {
                    // The background was bound separately above, so it is skipped here. Group
                    // members (in nested groups too) are bound one by one, but the group itself is not.
                    bindShape(shape, null, relations, master, theme, part);
                }
                // Diagram shapes are processed after binding. Each geometry of shape type 55 among
                // the container's objects gets a fixed guide formula. Then the node, connector,
                // diagram, child layout, style and auto-fit steps run in that order.
                if (shape.isSmartArt()) {
                    if (shape instanceof ObjectContainer) {
                        EditableObject[] diagramShapes = ((ObjectContainer) shape).getObjects(); // choice: the diagram's shapes are the container's objects (getChildren)
                        if (diagramShapes != null) {
                            for (EditableObject item : diagramShapes) {
                                if (item != null) {
                                    emo.elbow.ShapeObject geometry = item.getShape(); // choice: the geometry with the guide formulas is the elbow ShapeObject (getShape), as EmbeddedObjectLoader and ElementAttributes read the first-commit ShapeGeometry
                                    if (geometry != null && geometry.getShapeType() == 55) {
                                        geometry.setFormula(3, "@1,0,@0,21600");
                                    }
                                }
                            }
                        }
                    }
                    ShapeFixer.applyNodeLayout(shape);
                    ShapeFixer.applyConnectorLayout(shape);
                    SmartArtFacade.layout(shape);
                    DiagramLoader.applyChildLayout(shape); // choice: DiagramLoader's uncalled first-commit pass that aligns each diagram shape's paragraphs and anchor by the layout kind (its Javadoc: align paragraphs per layout), the text layout step after SmartArtFacade.layout
                    ShapeFixer.applyStyle(shape);
                    AutoFit.fitChildren(shape); // choice: fits the font size of each child of the diagram group
                }
            }
            // Timing comes from a direct timing child or from the Choice branch of the first
            // AlternateContent holding one, and is read after every shape of the part exists.
            Element timing = findTiming(root);
            if (timing != null) {
                shapeStyleReader.parseTiming(timing, this.slideSink.getTimingRoot());
            }
            ComposeBuilder sink = this.slideSink;
            int i = 0;
            sink.setParaCollapse(false);
            // For a top-level master that lists layouts, the bodyPr of each dt, ftr and sldNum
            // placeholder is cached in context.elementCache by type. Every listed layout path is
            // then mapped to this master's index, so loadPart can build the layout under it.
            if ((kind == 0 || kind == 1) && master == null) {
                Node layoutIds = XmlUtil.getChild(root, "sldLayoutIdLst");
                if (layoutIds != null) {
                    Element commonSlide = (Element) XmlUtil.getChild(root, "cSld");
                    if (commonSlide != null) {
                        Element shapeTree = (Element) XmlUtil.getChild(commonSlide, "spTree");
                        if (shapeTree != null) {
                            List shapes = shapeTree.elements();
                            if (shapes != null) {
                                int size = shapes.size();
                                // remember the body properties of the master's date, footer and number placeholders
                                for (; i < size; i++) {
                                    Element shapeElement = (Element) shapes.get(i);
                                    if (shapeElement != null && shapeElement.getName().equals("sp")) {
                                        Element nonVisualShape = (Element) XmlUtil.getChild(shapeElement, "nvSpPr");
                                        Element nonVisualProps;
                                        Element placeholder;
                                        String type;
                                        if (nonVisualShape != null
                                                && (nonVisualProps = (Element) XmlUtil.getChild(nonVisualShape, "nvPr")) != null
                                                && (placeholder = (Element) XmlUtil.getChild(nonVisualProps, "ph")) != null) {
                                            type = placeholder.attributeValue("type");
                                        } else {
                                            type = null;
                                        }
                                        if (XmlUtil.isNotEmpty(type)
                                                && (type.equals("dt") || type.equals("ftr") || type.equals("sldNum"))) {
                                            Element textBody = (Element) XmlUtil.getChild(shapeElement, "txBody");
                                            if (textBody != null) {
                                                Element bodyProperties = (Element) XmlUtil.getChild(textBody, "bodyPr");
                                                if (bodyProperties != null) {
                                                    if (context.elementCache == null) {
                                                        context.elementCache = new HashMap<>();
                                                    }
                                                    // A later placeholder of the same type replaces the
                                                    // earlier entry.
                                                    context.elementCache.put(type, bodyProperties);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    parseLayoutIds((Element) layoutIds, relations, index);
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Resolves each sldLayoutId relationship against the master's relationships and maps the
     * layout path to masterIndex. A path listed by two masters keeps the last one, and ids that
     * resolve to no path are skipped.
     */
    private void parseLayoutIds(Element element, RelationResolver relations, int masterIndex) {
        List list = element.elements("sldLayoutId");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element item = (Element) list.get(i);
            String layoutPath = context.resolveTargetPath(relations, getAttributeByQName(item, "r:id"),
                    "application/vnd.openxmlformats-officedocument.presentationml.slideLayout+xml", 0);
            if (layoutPath != null) {
                if (layoutIndexByPath == null) {
                    layoutIndexByPath = new HashMap<>();
                }
                layoutIndexByPath.put(layoutPath, masterIndex);
            }
        }
    }

    /**
     * Only the Choice branch is used; any Fallback branch is ignored.
     */
    private void parseAlternateTransition(Element element, RelationResolver relations, ShapeGroup2 part) {
        Element choice = element.element("Choice");
        if (choice != null) {
            Element transition = choice.element("transition");
            if (transition != null) {
                parseTransition(transition, relations, part);
            }
        }
    }

    /**
     * Returns true when a layout being built for a slide has an sp whose placeholder type is dt,
     * and then clears scanningLayout. Such a layout has scanningLayout set, kind 0 or 1 and root
     * sldLayout. Every other part, including every master and slide, yields false.
     */
    private boolean checkDatePlaceholder(Element element, int kind) {
        if (element == null) {
            return false;
        }
        String name = element.getName();
        if (!XmlUtil.isNotEmpty(name)) {
            return false;
        }
        if (scanningLayout && (kind == 0 || kind == 1) && name.equals("sldLayout")) {
            Element commonSlide = (Element) XmlUtil.getChild(element, "cSld");
            if (commonSlide != null) {
                Element shapeTree = (Element) XmlUtil.getChild(commonSlide, "spTree");
                if (shapeTree != null) {
                    List list = shapeTree.elements();
                    if (list != null) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            Element shapeElement = (Element) list.get(i);
                            if (shapeElement != null && shapeElement.getName().equals("sp")) {
                                Element nonVisualShape = (Element) XmlUtil.getChild(shapeElement, "nvSpPr");
                                if (nonVisualShape != null) {
                                    Element nonVisualProps = (Element) XmlUtil.getChild(nonVisualShape, "nvPr");
                                    if (nonVisualProps != null) {
                                        Element placeholder = (Element) XmlUtil.getChild(nonVisualProps, "ph");
                                        if (placeholder != null) {
                                            String type = placeholder.attributeValue("type");
                                            if (XmlUtil.isNotEmpty(type) && type.equals("dt")) {
                                                scanningLayout = false;
                                                return true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Parses a timestamp with milliseconds, in the pattern below, using the JVM's default time
     * zone, and returns epoch milliseconds. Empty text gives 0. Text the pattern cannot parse also
     * gives 0, for example a value without the fractional seconds.
     */
    private long parseDate(String text) {
        long time = 0L;
        try {
            if (!XmlUtil.isNotEmpty(text)) {
                return 0L;
            }
            time = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").parse(text).getTime();
        } catch (ParseException e) {}
        return time;
    }

    /**
     * Walks custShowLst recursively. Each named custShow gets a NamedIndexList and recurses into
     * its children to collect slide indices. It is then mapped from its id to the current counter
     * and stored in row 81 at that counter. sld ids are looked up in slideIndexByRid, so
     * parsePresentation calls this only after the slide list; ids with no slide are dropped.
     */
    private void parseCustomShows(Element element) {
        List list = element.content();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    Element child = (Element) node;
                    String name = child.getName();
                    if ("custShow".equalsIgnoreCase(name)) {
                        String showName = child.attributeValue("name");
                        if (!XmlUtil.isNotEmpty(showName)) {
                            return;
                        }
                        (currentCustomShow = new NamedIndexList()).setName(showName);
                        Vector<Integer> slides = this.customShowSlides;
                        if (slides == null) {
                            this.customShowSlides = new Vector<>();
                        } else {
                            slides.setSize(0);
                        }
                        parseCustomShows(child);
                        currentCustomShow.setIndices(this.customShowSlides);
                        String id = child.attributeValue("id");
                        if (XmlUtil.isNotEmpty(id)) {
                            if (customShowIndex == null) {
                                customShowIndex = new HashMap<>();
                            }
                            customShowIndex.put(id, customShowCounter);
                        }
                        // The counter advances for every named show, with or without an id, so row
                        // 81 positions follow document order.
                        documentData.setValue(81, customShowCounter++, currentCustomShow);
                    } else if ("sldLst".equalsIgnoreCase(name)) {
                        parseCustomShows(child);
                    } else if ("sld".equalsIgnoreCase(name)) {
                        String id = child.attributeValue("id");
                        if (this.slideIndexByRid.get(id) != null) {
                            this.customShowSlides.addElement(this.slideIndexByRid.get(id).intValue());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads cSldViewPr for view 1 (slide) or view 4 (notes page): the snap flags, then that view's
     * common properties and guides.
     */
    private void parseCommonSlideView(Element element, int view) {
        String snapToGrid = element.attributeValue("snapToGrid");
        // Snap to grid is on unless the attribute is off ("0"/"false"); snap to objects is on only when it is
        // on ("1"/"true").
        presentation.setConstrainGrid(!XmlUtil.isNotEmpty(snapToGrid) || ValueUtil.isFalseValue(snapToGrid));
        String snapToObjects = element.attributeValue("snapToObjects");
        presentation.setShowGridFlag(ValueUtil.isFalseValue(snapToObjects)); // choice: snap to objects is the snap-to-shape flag (16051), which the VML reader (ColorRegistry, first-commit setSnapToShape) and the PPT reader (record 1022) set beside setConstrainGrid
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cViewPr".equalsIgnoreCase(name)) {
                    parseCommonView(child, view);
                } else if ("guideLst".equalsIgnoreCase(name)) {
                    parseGuides(child, view);
                }
            }
        }
    }

    /**
     * Maps p:transition onto the part. Speed med gives step 1, slow gives 0, and an absent spd
     * gives 2; any other value leaves the step unchanged. advTm switches timed advance on and,
     * when non-zero, stores the time in milliseconds. The effect child chooses the fill mode, and
     * the last recognised one wins. Most effects are refined by dir, orient, spokes or thruBlk. An
     * unrecognised child leaves the mode as it was.
     */
    private void parseTransition(Element transition, RelationResolver relations, ShapeGroup2 part) {
        String speed = transition.attributeValue("spd");
        if (XmlUtil.isNotEmpty(speed)) {
            if ("med".equalsIgnoreCase(speed)) {
                part.setRotationStep(1);
            } else if ("slow".equalsIgnoreCase(speed)) {
                part.setRotationStep(0);
            }
        } else {
            part.setRotationStep(2);
        }
        // The visible flag is cleared only when advClick is present and isFalseValue rejects it;
        // otherwise it is set.
        if (XmlUtil.isNotEmpty(transition.attributeValue("advClick")) && !ValueUtil.isFalseValue(transition.attributeValue("advClick"))) {
            part.setVisibleFlag(false);
        } else {
            part.setVisibleFlag(true);
        }
        String advanceTime = transition.attributeValue("advTm");
        if (XmlUtil.isNotEmpty(advanceTime)) {
            part.setShadowed(true);
            // The first parse, with default 0, screens out values that parse to 0. Only a non-zero
            // time is parsed again and stored.
            if (NumberParser2.parseInt(advanceTime, 0) != 0) {
                part.setLineMode(NumberParser2.parseInt(advanceTime, 1000));
            }
        } else {
            part.setShadowed(false);
        }
        // The sound offset and fill mode are reset before the children, so a transition without a
        // sound or effect child leaves both at 0.
        part.setShadowOffset(0);
        part.setFillMode(0);
        List list = transition.content();
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    Element child = (Element) node;
                    String name = child.getName();
                    if ("sndAc".equalsIgnoreCase(name)) {
                        // endSnd sets the offset to 1. Otherwise stSnd's embedded snd is
                        // registered through addEmbeddedSound and its index stored, and the loop
                        // flag is set from stSnd's loop attribute.
                        if (XmlUtil.getChild(child, "endSnd") != null) {
                            part.setShadowOffset(1);
                        } else {
                            Node startSound = XmlUtil.getChild(child, "stSnd");
                            if (startSound != null) {
                                Node sound = XmlUtil.getChild(startSound, "snd");
                                if (sound != null) {
                                    int soundIndex = addEmbeddedSound((Element) sound, relations);
                                    if (soundIndex != -1) {
                                        part.setShadowPreset(soundIndex);
                                    }
                                }
                                if (startSound.getNodeType() == 1
                                        && ValueUtil.isFalseValue(((Element) startSound).attributeValue("loop"))) {
                                    part.setLoopSound(true);
                                }
                            }
                        }
                    } else {
                        int effect;
                        effectFound: {
                            // Effect codes by TRANSITION_NAMES position: 0 gives 20 or 21 by
                            // thruBlk, 1 gives 18 or 17 by thruBlk, 2 gives 19, 3 gives 54 to 57
                            // by dir, 4 gives 48, 5 gives 40 to 47 by dir, 6 gives 3 or 4 by dir,
                            // 7 gives 49 to 53 by spokes, and 8 gives 32 to 35 by dir and orient.
                            if (!OoxConstants.TRANSITION_NAMES[0].equalsIgnoreCase(name)) {
                                boolean secondName = OoxConstants.TRANSITION_NAMES[1].equalsIgnoreCase(name);
                                int fallback = 18;
                                int code = 17;
                                if (secondName) {
                                    if (ValueUtil.isFalseValue(child.attributeValue("thruBlk"))) {
                                        part.setFillMode(fallback);
                                        continue;
                                    }
                                } else {
                                    if (OoxConstants.TRANSITION_NAMES[2].equalsIgnoreCase(name)) {
                                        part.setFillMode(19);
                                        continue;
                                    }
                                    if (OoxConstants.TRANSITION_NAMES[3].equalsIgnoreCase(name)) {
                                        String direction = child.attributeValue("dir");
                                        code = OoxConstants.TRANSITION_DIRECTIONS[0].equals(direction) ? 54
                                                : OoxConstants.TRANSITION_DIRECTIONS[2].equals(direction) ? 56
                                                : OoxConstants.TRANSITION_DIRECTIONS[3].equals(direction) ? 57 : 55;
                                    } else {
                                        String[] nameTable = OoxConstants.TRANSITION_NAMES;
                                        fallback = 4;
                                        if (nameTable[4].equalsIgnoreCase(name)) {
                                            code = 48;
                                        } else if (OoxConstants.TRANSITION_NAMES[5].equalsIgnoreCase(name)) {
                                            String direction = child.attributeValue("dir");
                                            code = OoxConstants.TRANSITION_DIRECTIONS[0].equals(direction) ? 40
                                                    : OoxConstants.TRANSITION_DIRECTIONS[2].equals(direction) ? 42
                                                    : OoxConstants.TRANSITION_DIRECTIONS[3].equals(direction) ? 43
                                                    : OoxConstants.TRANSITION_DIRECTIONS[4].equals(direction) ? 44
                                                    : OoxConstants.TRANSITION_DIRECTIONS[5].equals(direction) ? 45
                                                    : OoxConstants.TRANSITION_DIRECTIONS[6].equals(direction) ? 46
                                                    : OoxConstants.TRANSITION_DIRECTIONS[7].equals(direction) ? 47 : 41;
                                        } else {
                                            if (OoxConstants.TRANSITION_NAMES[6].equalsIgnoreCase(name)) {
                                                String direction = child.attributeValue("dir");
                                                if (OoxConstants.TRANSITION_DIRECTIONS[8].equals(direction)) {
                                                    part.setFillMode(3);
                                                    continue;
                                                }
                                                part.setFillMode(fallback);
                                                continue;
                                            }
                                            if (OoxConstants.TRANSITION_NAMES[7].equalsIgnoreCase(name)) {
                                                // spokes 1, 2, 3 and 8 give 49, 50, 51 and 53; any
                                                // other value, or an absent attribute (-1), gives
                                                // 52.
                                                int spokes = NumberParser2.parseInt(child.attributeValue("spokes"), -1);
                                                code = spokes == 1 ? 49 : spokes == 2 ? 50 : spokes == 3 ? 51
                                                        : spokes == 8 ? 53 : 52;
                                            } else if (OoxConstants.TRANSITION_NAMES[8].equalsIgnoreCase(name)) {
                                                String direction = child.attributeValue("dir");
                                                String orient = child.attributeValue("orient");
                                                // A dir equal to TRANSITION_DIRECTIONS[8] gives 32,
                                                // or 34 with orient vert. Any other dir gives 33, or
                                                // 35 with vert.
                                                code = OoxConstants.TRANSITION_DIRECTIONS[8].equalsIgnoreCase(direction)
                                                        ? "vert".equalsIgnoreCase(orient) ? 34 : 32
                                                        : "vert".equalsIgnoreCase(orient) ? 35 : 33;
                                            } else {
                                                // Positions 9 to 20: 9 gives 36 to 39 by dir, 10
                                                // gives 29, 11 gives 30, 12 gives 31, 13 gives 22,
                                                // 14 gives 23 to 26 by dir, 15 gives 9 to 16 by dir,
                                                // 16 gives 1 or 2, 17 gives 5 or 6, 18 gives 7 or 8,
                                                // 19 gives 27 or 28, and 20 gives 58.
                                                String[] effectNames = OoxConstants.TRANSITION_NAMES;
                                                code = 9;
                                                if (effectNames[9].equalsIgnoreCase(name)) {
                                                    String direction = child.attributeValue("dir");
                                                    code = OoxConstants.TRANSITION_DIRECTIONS[4].equals(direction) ? 36
                                                            : OoxConstants.TRANSITION_DIRECTIONS[6].equals(direction) ? 38
                                                            : OoxConstants.TRANSITION_DIRECTIONS[7].equals(direction) ? 39
                                                            : 37;
                                                } else if (OoxConstants.TRANSITION_NAMES[10].equalsIgnoreCase(name)) {
                                                    code = 29;
                                                } else if (OoxConstants.TRANSITION_NAMES[11].equalsIgnoreCase(name)) {
                                                    code = 30;
                                                } else {
                                                    String[] transitionNames = OoxConstants.TRANSITION_NAMES;
                                                    fallback = 12;
                                                    if (transitionNames[12].equalsIgnoreCase(name)) {
                                                        code = 31;
                                                    } else if (OoxConstants.TRANSITION_NAMES[13].equalsIgnoreCase(name)) {
                                                        code = 22;
                                                    } else if (OoxConstants.TRANSITION_NAMES[14].equalsIgnoreCase(name)) {
                                                        String direction = child.attributeValue("dir");
                                                        code = OoxConstants.TRANSITION_DIRECTIONS[0].equals(direction) ? 23
                                                                : OoxConstants.TRANSITION_DIRECTIONS[2].equals(direction) ? 25
                                                                : OoxConstants.TRANSITION_DIRECTIONS[3].equals(direction) ? 26
                                                                : 24;
                                                    } else {
                                                        if (!OoxConstants.TRANSITION_NAMES[15].equalsIgnoreCase(name)) {
                                                            if (OoxConstants.TRANSITION_NAMES[16].equalsIgnoreCase(name)) {
                                                                if ("vert"
                                                                        .equalsIgnoreCase(child.attributeValue("dir"))) {
                                                                    part.setFillMode(2);
                                                                    continue;
                                                                }
                                                                part.setFillMode(1);
                                                                continue;
                                                            }
                                                            if (OoxConstants.TRANSITION_NAMES[17].equalsIgnoreCase(name)) {
                                                                effect = "vert"
                                                                        .equalsIgnoreCase(child.attributeValue("dir"))
                                                                        ? 6 : 5;
                                                                break effectFound;
                                                            }
                                                            if (OoxConstants.TRANSITION_NAMES[18].equalsIgnoreCase(name)) {
                                                                effect = "vert"
                                                                        .equalsIgnoreCase(child.attributeValue("dir"))
                                                                        ? 8 : 7;
                                                                break effectFound;
                                                            }
                                                            if (OoxConstants.TRANSITION_NAMES[19].equalsIgnoreCase(name)) {
                                                                effect = "vert"
                                                                        .equalsIgnoreCase(child.attributeValue("dir"))
                                                                        ? 28 : 27;
                                                                break effectFound;
                                                            }
                                                            if (OoxConstants.TRANSITION_NAMES[20].equalsIgnoreCase(name)) {
                                                                effect = 58;
                                                                break effectFound;
                                                            }
                                                            continue;
                                                        }
                                                        // For position 15, dir TRANSITION_DIRECTIONS[0]
                                                        // keeps code 9, [2] gives 11, [3] gives 12, [4] to
                                                        // [7] give 13 to 16, and anything else gives 10.
                                                        String direction = child.attributeValue("dir");
                                                        if (!OoxConstants.TRANSITION_DIRECTIONS[0].equals(direction)) {
                                                            if (OoxConstants.TRANSITION_DIRECTIONS[2].equals(direction)) {
                                                                part.setFillMode(11);
                                                                continue;
                                                            }
                                                            if (OoxConstants.TRANSITION_DIRECTIONS[3].equals(direction)) {
                                                                part.setFillMode(fallback);
                                                                continue;
                                                            }
                                                            code = OoxConstants.TRANSITION_DIRECTIONS[4].equals(direction) ? 13
                                                                    : OoxConstants.TRANSITION_DIRECTIONS[5].equals(direction) ? 14
                                                                    : OoxConstants.TRANSITION_DIRECTIONS[6].equals(direction) ? 15
                                                                    : OoxConstants.TRANSITION_DIRECTIONS[7].equals(direction) ? 16
                                                                    : 10;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                part.setFillMode(code);
                                continue;
                            }
                            if (!ValueUtil.isFalseValue(child.attributeValue("thruBlk"))) {
                                part.setFillMode(20);
                                continue;
                            }
                            effect = 21;
                        }
                        part.setFillMode(effect);
                    }
                }
            }
        }
    }

    /**
     * Reads outlineViewPr. cViewPr is parsed as view 0, and the slide list records the collapsed
     * slides.
     */
    private void parseOutlineView(Element element, String partPath) {
        List list = element.content();
        if (list == null) {
            return;
        }
        RelationResolver relations = null;
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cViewPr".equalsIgnoreCase(name)) {
                    parseCommonView(child, 0);
                } else if ("sldLst".equalsIgnoreCase(name)) {
                    List slides = child.content();
                    if (slides == null) {
                        return;
                    }
                    int slideCount = slides.size();
                    for (int j = 0; j < slideCount; j++) {
                        Node slideNode = (Node) slides.get(j);
                        if (slideNode.getNodeType() == 1) {
                            String slideName = slideNode.getName();
                            Element slideElement = (Element) slideNode;
                            // Only slides marked collapse on ("1"/"true") are recorded. Their r:id resolves
                            // against the relations of viewProps.xml, fetched once when first
                            // needed. parsePart later compares each part path with this list.
                            if ("sld".equalsIgnoreCase(slideName) && ValueUtil.isFalseValue(slideElement.attributeValue("collapse"))) {
                                String rid = getAttributeByQName(slideElement, "r:id");
                                if (XmlUtil.isNotEmpty(rid)) {
                                    if (relations == null) {
                                        relations = context.loadPartRelationships(partPath);
                                    }
                                    String slidePath = context.resolveTargetPath(relations, rid,
                                            "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
                                    if (collapsedSlidePaths == null) {
                                        collapsedSlidePaths = new Vector<>();
                                    }
                                    collapsedSlidePaths.add(slidePath);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads commentAuthors.xml once, before any slide. An author without an id is built but never
     * registered, so no comment can refer to it. lastIdx is stored as the author's order.
     */
    private void loadCommentAuthors() {
        Element root = context.readRootElement("ppt/commentAuthors.xml");
        if (root == null) {
            return;
        }
        List list = root.elements();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element item = (Element) list.get(i);
            if ("cmAuthor".equalsIgnoreCase(item.getName())) {
                NoteEntry author = new NoteEntry();
                String id = item.attributeValue("id");
                if (XmlUtil.isNotEmpty(id)) {
                    if (commentAuthors == null) {
                        commentAuthors = new HashMap<>();
                    }
                    commentAuthors.put(NumberParser2.parseInt(id, 1), author);
                }
                String name = item.attributeValue("name");
                if (XmlUtil.isNotEmpty(name)) {
                    author.setName(name);
                }
                String initials = item.attributeValue("initials");
                if (XmlUtil.isNotEmpty(initials)) {
                    author.setInitials(initials);
                }
                String lastIndex = item.attributeValue("lastIdx");
                if (XmlUtil.isNotEmpty(lastIndex)) {
                    author.setOrder(NumberParser2.parseInt(lastIndex, 0));
                }
            }
        }
    }

    private void updateProgress(int total) {
        int percent = ++progressCounter * 90 / total;
    }

    /**
     * Loads every slide master in list order as kind 0 with no parent, each taking the next shared
     * index. While each master loads, parsePart records its layouts under that index.
     */
    private void parseMasterIds(Element element) {
        List list = element.elements("sldMasterId");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element item = (Element) list.get(i);
            loadPart(context.resolveTargetPath(masterPart, getAttributeByQName(item, "r:id"),
                    "application/vnd.openxmlformats-officedocument.presentationml.slideMaster+xml", 0), layoutCounter++, 0, null);
        }
    }

    /**
     * varScale sets the fit-to-window flag of view 1 or 4 only, while the scale child applies to
     * any view.
     */
    private void parseCommonView(Element element, int view) {
        String varScale = element.attributeValue("varScale");
        if (view != 1) {
            if (view == 4) {
                presentation.setMasterFitWindow(ValueUtil.isFalseValue(varScale)); // choice: the notes page view's fit flag (views 7-9, isMasterFitWindow), as the slide view's goes to setSlideFitWindow
            }
        } else {
            presentation.setSlideFitWindow(ValueUtil.isFalseValue(varScale)); // choice: cViewPr varScale is "scale the view to fit the window", the flag slideFitWindow holds (PresentationView shows the slide view at fit size while it is set)
        }
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("scale".equalsIgnoreCase(name)) {
                    parseScale(child, view);
                }
            }
        }
    }

    /**
     * Stores what building gathered: embedded sound paths, the counters and field entries. It then
     * resolves the actions in row 29 and completes the record. It runs after each buildFilePart
     * batch as well as at the end of a full build.
     */
    private void finishSlides() {
        DocConvertUtil.setStringArray(presentation, embedPaths); // choice: the embedded sound paths by index, stored as setStringArray stores the sound file names (its only form, uncalled before)
        if (numberingState.size() > 0) {
            presentation.setTitleCounts(numberingState.toArray());
        }
        DocumentFinisher.finish(slideSink.getFieldEntries(), wpDocument); // choice: the document-wide field segments ComposeBuilder collects (fieldList is per paragraph), as the first-commit twin SlideXmlLoader finishes its fieldNodes with wpDocument
        int count = documentData.rowLength(29);
        // resolve hyperlink targets that point at custom shows or slides
        for (int i = 0; i < count; i++) {
            ShapeStyle action = (ShapeStyle) documentData.getData(29, i);
            if (action != null) {
                String target;
                FileLink link;
                // A state 6 action names a custom show id. The name becomes the show's name, and
                // the link's anchor points at it. Actions whose id, show or link cannot be found
                // are left as they are.
                if (action.getState() == 6) {
                    HashMap<String, Integer> shows = this.customShowIndex;
                    if (shows == null) {
                        continue;
                    }
                    Integer showIndex = shows.get(action.getName());
                    if (showIndex == null) {
                        continue;
                    }
                    NamedIndexList show = (NamedIndexList) documentData.getData(81, showIndex.intValue());
                    if (show == null) {
                        continue;
                    }
                    target = show.getName();
                    action.setName(target);
                    link = action.getPaint();
                    if (link == null) {
                        continue;
                    }
                    link.setAnchor(target); // choice: the custom show name, as the twin custom-show passage ColorRegistry:3048-3051 (setName, setAnchor, setTypeAndPath(1, name))
                } else {
                    // A state 7 action names a slide part path. The path becomes the slide index,
                    // stored as layer, as link count and as the decimal name. The third slide's
                    // path becomes 2 and the name "2". Later passes find no path key "2", so a
                    // resolved action is not changed again.
                    if (action.getState() != 7) {
                        continue;
                    }
                    Integer index = slideIndexByPath.get(action.getName());
                    if (index == null) {
                        continue;
                    }
                    action.setLayer(index.intValue());
                    action.setName(index.toString());
                    link = action.getPaint();
                    if (link == null) {
                        continue;
                    }
                    link.setCount(index.intValue());
                    target = index.toString();
                }
                link.setTypeAndPath(1, target);
            }
        }
        ConvertHelper.completeRecord(documentData);
    }

    /**
     * Walks sldIdLst in order. Each slide is built at once or queued. Its comments are read in
     * either case, and its id and path are mapped to the index before slideIndex advances. With
     * loadMode 0 in view mode 1, the slide count is announced up front.
     */
    private void parseSlideIds(Element element) {
        List list = element.elements("sldId");
        int size = list.size();
        int loadMode = presentation.getLoadMode();
        if (loadMode == 0 && presentation.getViewMode() == 1) {
            presentation.setSlideCount(size);
        }
        for (int i = 0; i < size; i++) {
            Element item = (Element) list.get(i);
            updateProgress(size);
            String rid = getAttributeByQName(item, "r:id");
            String slidePath = context.resolveTargetPath(masterPart, rid,
                    "application/vnd.openxmlformats-officedocument.presentationml.slide+xml", 0);
            if (buildAll) {
                ((Slide) loadPart(slidePath, slideIndex, 4, null)).loaded = true;
            } else {
                if (slidePaths == null) {
                    slidePaths = new ArrayList<>();
                }
                slidePaths.add(slidePath);
            }
            loadComments(slidePath);
            if (this.slideIndexByRid == null) {
                this.slideIndexByRid = new HashMap<>();
            }
            this.slideIndexByRid.put(rid, slideIndex);
            if (slideIndexByPath == null) {
                slideIndexByPath = new HashMap<>();
            }
            slideIndexByPath.put(slidePath, slideIndex++);
            // Each time the load task is found in state 0, and loadMode is not 9, the counters are
            // published and the task is begun, at the earliest after the first slide.
            if (loadMode != 9 && context.loadTask != null && context.loadTask.state == 0) {
                if (numberingState.size() > 0) {
                    presentation.setTitleCounts(numberingState.toArray());
                }
                context.loadTask.begin();
            }
            // A class-wide counter, advanced once for every listed slide whether it is built or
            // queued.
            ConvertProgress.slideCount++;
        }
    }

    /**
     * sx and sy are each turned into an integer percent, n * 100 / d, and passed to setViewScale,
     * so when both are present the later one wins. n 3 with d 4 gives 75; n 2 with d 3 gives 66. A
     * zero denominator skips that child.
     */
    private void parseScale(Element element, int view) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                int numerator;
                int denominator;
                if ("sx".equalsIgnoreCase(name)) {
                    numerator = NumberParser2.parseInt(child.attributeValue("n"), 0);
                    denominator = NumberParser2.parseInt(child.attributeValue("d"), 0);
                    if (denominator == 0) {
                        continue;
                    }
                } else {
                    if (!"sy".equalsIgnoreCase(name)) {
                        continue;
                    }
                    numerator = NumberParser2.parseInt(child.attributeValue("n"), 0);
                    denominator = NumberParser2.parseInt(child.attributeValue("d"), 0);
                    if (denominator == 0) {
                        continue;
                    }
                }
                setViewScale(presentation, view, numerator * 100 / denominator);
            }
        }
    }

    private Element findTiming(Element element) {
        Element timing = element.element("timing");
        if (timing != null) {
            return timing;
        }
        List list = element.elements("AlternateContent");
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Element alternate = (Element) list.get(i);
            if (alternate != null) {
                Element choice = alternate.element("Choice");
                if (choice != null) {
                    Element choiceTiming = choice.element("timing");
                    if (choiceTiming != null) {
                        return choiceTiming;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reads presentation.xml in a fixed order. defaultTextStyle comes first, filling
     * levelStyleElements and the slots from 1. Then come slot 9, the masters, the notes master at
     * index 0 as kind 3 and the handout master at index 1 as kind 2, so every layout source exists
     * before slides are listed. Slides come from the content loop. Custom shows follow because
     * they need slide ids. Pen defaults are set last, and parsePresProps may replace them.
     */
    private void parsePresentation() {
        try {
            OoxmlDocument ctx = this.context;
            Element root = ctx.readRootElement(ctx.mainPartName);
            if (root == null) {
                return;
            }
            Node defaultTextStyle = XmlUtil.getChild(root, "defaultTextStyle");
            if (defaultTextStyle != null) {
                parseLevelStyles((Element) defaultTextStyle, 1, masterPart);
            }
            SimpleAttributeSet attrs = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
            attrStyleManager.setParaLevel(attrs, 1);
            attrStyleManager.setFontSize(attrs, 18.0F);
            DocConvertUtil.saveAttributes(documentData, 9, attrs);
            Node masterIds = XmlUtil.getChild(root, "sldMasterIdLst");
            if (masterIds != null) {
                parseMasterIds((Element) masterIds);
            }
            Node notesMasterIds = XmlUtil.getChild(root, "notesMasterIdLst");
            int i = 0;
            if (notesMasterIds != null) {
                Node notesMasterId = XmlUtil.getChild(notesMasterIds, "notesMasterId");
                if (notesMasterId != null) {
                    loadPart(this.context.resolveTargetPath(masterPart, getAttributeByQName((Element) notesMasterId, "r:id"),
                            "application/vnd.openxmlformats-officedocument.presentationml.notesMaster+xml", 0), 0, 3,
                            null);
                }
            }
            Node handoutMasterIds = XmlUtil.getChild(root, "handoutMasterIdLst");
            if (handoutMasterIds != null) {
                Node handoutMasterId = XmlUtil.getChild(handoutMasterIds, "handoutMasterId");
                if (handoutMasterId != null) {
                    loadPart(this.context.resolveTargetPath(masterPart, getAttributeByQName((Element) handoutMasterId, "r:id"),
                            "application/vnd.openxmlformats-officedocument.presentationml.handoutMaster+xml", 0), 1, 2,
                            null);
                }
            }
            String firstSlideNumber = root.attributeValue("firstSlideNum");
            if (XmlUtil.isNotEmpty(firstSlideNumber)) {
                // firstSlideNum is clamped to 0 to 9999.
                int number = NumberParser2.parseInt(firstSlideNumber, 1);
                if (number > 9999) {
                    number = 9999;
                } else if (number < 0) {
                    number = 0;
                }
                presentation.setFirstIndex(number);
            }
            presentation.setShowOnTitleSlide(!XmlUtil.isNotEmpty(root.attributeValue("showSpecialPlsOnTitleSld")) || ValueUtil.isFalseValue(root.attributeValue("showSpecialPlsOnTitleSld"))); // choice: showOnTitleSlide hides date/footer/number fields on title slides (PUtilities:2042)
            Element slideSize = root.element("sldSz");
            if (slideSize != null) {
                // Sizes are in EMU, divided by 12700 to get points and stored in thousandths. The
                // defaults 9144000 by 6858000 give 720 by 540 points, stored as 720000 by 540000.
                float width = NumberParser2.parseFloat(slideSize.attributeValue("cx"), 9.144E06F) / 12700.0F;
                presentation.setSlideWidth((int) (width * 1000.0F));
                float height = NumberParser2.parseFloat(slideSize.attributeValue("cy"), 6.858E06F) / 12700.0F;
                presentation.setSlideHeight((int) (height * 1000.0F));
            }
            List list = root.content();
            if (list != null) {
                int size = list.size();
                for (; i < size; i++) {
                    Node node = (Node) list.get(i);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        String name = child.getName();
                        if ("sldIdLst".equalsIgnoreCase(name)) {
                            parseSlideIds(child);
                        } else if ("notesSz".equalsIgnoreCase(name)) {
                            // Landscape is set when the notes width exceeds the height. The
                            // defaults, 6858000 wide and 9144000 high, leave it unset.
                            if (NumberParser2.parseInt(child.attributeValue("cx"), 6858000)
                                    > NumberParser2.parseInt(child.attributeValue("cy"), 9144000)) {
                                presentation.setLandscape(true); // choice: the first-commit PPT reader (RecordReader.readPageSize) sets setLandscape(true) when the notes width exceeds the notes height
                            }
                        } else if ("kinsoku".equalsIgnoreCase(name)) {
                            parseKinsoku(child);
                        }
                    }
                }
            }
            Node customShows = XmlUtil.getChild(root, "custShowLst");
            if (customShows != null) {
                parseCustomShows((Element) customShows);
            }
            presentation.setPenColor(com.android.a.a.g.PEN_DEFAULT);
            presentation.setOthersD(-1);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Collects guide positions, putting horz guides in one list and every other orientation in the
     * other, and skips guides without a position (-1). View 1 stores them as set 0 and view 4 as
     * set 1; other views discard them. A list stays null when no guide has that orientation.
     */
    private void parseGuides(Element element, int view) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        IntArrayList horizontal = null;
        IntArrayList vertical = null;
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("guide".equalsIgnoreCase(name)) {
                    int position = NumberParser2.parseInt(child.attributeValue("pos"), -1);
                    if (position != -1) {
                        if ("horz".equalsIgnoreCase(child.attributeValue("orient"))) {
                            if (horizontal == null) {
                                horizontal = new IntArrayList();
                            }
                            horizontal.add(position);
                        } else {
                            if (vertical == null) {
                                vertical = new IntArrayList();
                            }
                            vertical.add(position);
                        }
                    }
                }
            }
        }
        if (view == 1) {
            DocConvertUtil.applyTabStops(presentation, 0, horizontal, vertical);
        } else if (view == 4) {
            DocConvertUtil.applyTabStops(presentation, 1, horizontal, vertical);
        }
    }

    /**
     * Copies every attribute name and value, such as bg1 to lt1, so buildColorScheme can look
     * roles up by name.
     */
    private HashMap<String, String> readColorMap(Element element) {
        HashMap<String, String> map = new HashMap<>();
        int attributeCount = element.attributeCount();
        for (int i = 0; i < attributeCount; i++) {
            map.put(element.attribute(i).getName(), element.attribute(i).getValue());
        }
        return map;
    }

    /**
     * Reads print and show settings from presProps.xml. It must follow parsePresentation, because
     * showPr uses the custom show ids and the slide count.
     */
    private void parsePresProps() {
        try {
            Element root = context.readRootElement("ppt/presProps.xml");
            if (root == null) {
                return;
            }
            Element printProps = root.element("prnPr");
            if (printProps != null) {
                presentation.setHasPrintSettings(true);
                String printWhat = printProps.attributeValue("prnWhat");
                // prnWhat handouts2 gives 1, handouts3 2, handouts6 3, notes 4 and outline 5; any
                // other value leaves the default.
                if (XmlUtil.isNotEmpty(printWhat)) {
                    if ("handouts2".equalsIgnoreCase(printWhat)) {
                        presentation.setPrintWhat(1);
                    } else if ("handouts3".equalsIgnoreCase(printWhat)) {
                        presentation.setPrintWhat(2);
                    } else if ("handouts6".equalsIgnoreCase(printWhat)) {
                        presentation.setPrintWhat(3);
                    } else if ("notes".equalsIgnoreCase(printWhat)) {
                        presentation.setPrintWhat(4);
                    } else if ("outline".equalsIgnoreCase(printWhat)) {
                        presentation.setPrintWhat(5);
                    }
                }
                String colorMode = printProps.attributeValue("clrMode");
                if (XmlUtil.isNotEmpty(colorMode)) {
                    if ("gray".equalsIgnoreCase(colorMode)) {
                        presentation.setPrintColorMode(1);
                    } else if ("bw".equalsIgnoreCase(colorMode)) {
                        presentation.setPrintColorMode(2);
                    }
                }
                String hiddenSlides = printProps.attributeValue("hiddenSlides");
                // These print flags are set only for an on value ("1"/"true").
                if (XmlUtil.isNotEmpty(hiddenSlides) && ValueUtil.isFalseValue(hiddenSlides)) {
                    presentation.setPrintHidden(true);
                }
                String scaleToFit = printProps.attributeValue("scaleToFitPaper");
                if (XmlUtil.isNotEmpty(scaleToFit) && ValueUtil.isFalseValue(scaleToFit)) {
                    presentation.setScaleToFitPaper(true);
                }
                String frameSlides = printProps.attributeValue("frameSlides");
                if (XmlUtil.isNotEmpty(frameSlides) && ValueUtil.isFalseValue(frameSlides)) {
                    presentation.setFrameSlides(true);
                }
            }
            Node showProps = XmlUtil.getChild(root, "showPr");
            if (showProps != null) {
                parseShowProperties((Element) showProps);
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Only indexes tblStyle elements by styleId, and getTableStyle builds readers from them on
     * demand. It runs before any slide, so tables can find their styles.
     */
    private void parseTableStyles() {
        try {
            Element root = context.readRootElement("ppt/tableStyles.xml");
            if (root == null) {
                return;
            }
            List list = root.content();
            if (list != null) {
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) list.get(i);
                    if (node.getNodeType() == 1) {
                        Element child = (Element) node;
                        if ("tblStyle".equalsIgnoreCase(child.getName())) {
                            String styleId = child.attributeValue("styleId");
                            if (XmlUtil.isNotEmpty(styleId)) {
                                if (tableStyleElements == null) {
                                    tableStyleElements = new HashMap<>();
                                }
                                tableStyleElements.put(styleId, child);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Applies the presentation's kinsoku settings to the text document's attributes when any of
     * lang, invalStChars or invalEndChars is present. An absent character list is stored as the
     * empty string. lang is tested but not stored.
     */
    private void parseKinsoku(Element element) {
        try {
            String lang = element.attributeValue("lang");
            String invalidStartChars = element.attributeValue("invalStChars");
            String invalidEndChars = element.attributeValue("invalEndChars");
            if (lang == null && invalidStartChars == null && invalidEndChars == null) {
                return;
            }
            SimpleAttributeSet attrs = new SimpleAttributeSet(wpDocument.getAttributes(null));
            attrStyleManager.setFirstCharCustom(attrs, true);
            if (invalidStartChars != null) {
                attrStyleManager.setEndPunctuation(attrs, invalidStartChars);
            } else {
                attrStyleManager.setEndPunctuation(attrs, "");
            }
            if (invalidEndChars != null) {
                attrStyleManager.setStartPunctuation(attrs, invalidEndChars);
            } else {
                attrStyleManager.setStartPunctuation(attrs, "");
            }
            wpDocument.setDocAttributes(attrs);
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * Runs before the other importDocument steps. The saved view code is used later by
     * parseSlideIds, and the collapsed slide list by parsePart. VIEW_NAMES positions 0 to 4 give
     * codes 3, 5, 7, 8 and 9, and anything else gives 0. Each view element is parsed with its own
     * code: outline 0, slide 1, notes text 2, sorter 3, notes page 4.
     */
    private void parseViewProps() {
        try {
            Element root = context.readRootElement("ppt/viewProps.xml");
            if (root == null || !"viewPr".equalsIgnoreCase(root.getName())) {
                return;
            }
            String lastView = root.attributeValue("lastView");
            String[] viewNames = OoxConstants.VIEW_NAMES;
            int i = 0;
            int viewType = !viewNames[0].equals(lastView)
                    ? OoxConstants.VIEW_NAMES[1].equals(lastView) ? 5
                    : OoxConstants.VIEW_NAMES[2].equals(lastView) ? 7
                    : OoxConstants.VIEW_NAMES[3].equals(lastView) ? 8
                    : OoxConstants.VIEW_NAMES[4].equals(lastView) ? 9 : 0 : 3;
            this.presentation.setViewMode(viewType); // choice: the view the file was saved in; the HTML reader (ColorRegistry view type) stores the same codes 0/3/5/8/9 with setViewMode
            List list = root.content();
            if (list == null) {
                return;
            }
            int size = list.size();
            for (; i < size; i++) {
                Node node = (Node) list.get(i);
                if (node.getNodeType() == 1) {
                    String name = node.getName();
                    Element child = (Element) node;
                    if ("normalViewPr".equalsIgnoreCase(name)) {
                        parseNormalView(child);
                    } else if ("slideViewPr".equalsIgnoreCase(name)) {
                        parseSlideView(child);
                    } else if ("outlineViewPr".equalsIgnoreCase(name)) {
                        parseOutlineView(child, "ppt/viewProps.xml");
                    } else if ("notesTextViewPr".equalsIgnoreCase(name)) {
                        parseNotesTextView(child);
                    } else if ("sorterViewPr".equalsIgnoreCase(name)) {
                        parseSorterView(child);
                    } else if ("notesViewPr".equalsIgnoreCase(name)) {
                        parseNotesView(child);
                    } else if ("gridSpacing".equalsIgnoreCase(name)) {
                        // gridSpacing uses cx when present and cy otherwise. The EMU value is
                        // divided by 12700 to get points and then by 29030.
                        String width = child.attributeValue("cx");
                        int spacing;
                        PresentationModel model;
                        if (width != null) {
                            spacing = NumberParser2.parseInt(width, 73736200);
                            model = this.presentation;
                        } else {
                            spacing = NumberParser2.parseInt(child.attributeValue("cy"), 73736200);
                            model = this.presentation;
                        }
                        model.setSlideScale(spacing / 12700.0F / 29030.0F);
                    }
                }
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        }
    }

    /**
     * The pane ratios from restoredLeft and restoredTop are thousandths of a percent: sz 20000
     * gives 0.2. The bar states are applied after them and replace them. A minimized vertical bar
     * gives 0 or 0.0573 depending on snapVertSplitter, and a maximized one 0.26836. The horizontal
     * bar gives 0.334459 when minimized and 0.995 when maximized.
     */
    private void parseNormalView(Element element) {
        this.presentation.setOrientation(1); // choice: the normal-view layout (getViewLayout) set before the pane ratios, as RecordReader.readFillStyle (1045) and ColorRegistry's view element
        List list = element.content();
        int count = list == null ? 0 : list.size();
        for (int i = 0; i < count; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("restoredLeft".equalsIgnoreCase(name)) {
                    String size = child.attributeValue("sz");
                    if (size != null) {
                        this.presentation.setLeftPaneRatio(NumberParser2.parseInt(size, 0) / 100000.0F);
                    }
                } else if ("restoredTop".equalsIgnoreCase(name)) {
                    String size = child.attributeValue("sz");
                    if (size != null) {
                        this.presentation.setTopPaneRatio(NumberParser2.parseInt(size, 0) / 100000.0F);
                    }
                }
            }
        }
        String vertBarState = element.attributeValue("vertBarState");
        if (vertBarState != null) {
            PresentationModel model;
            float ratio;
            if ("minimized".equalsIgnoreCase(vertBarState)) {
                if (ValueUtil.isFalseValue(element.attributeValue("snapVertSplitter"))) {
                    model = this.presentation;
                    ratio = 0.0F;
                } else {
                    model = this.presentation;
                    ratio = 0.0573F;
                }
                model.setLeftPaneRatio(ratio);
            } else if ("maximized".equalsIgnoreCase(vertBarState)) {
                model = this.presentation;
                ratio = 0.26836F;
                model.setLeftPaneRatio(ratio);
            }
        }
        String horzBarState = element.attributeValue("horzBarState");
        if (horzBarState != null) {
            PresentationModel model;
            float ratio;
            if ("minimized".equalsIgnoreCase(horzBarState)) {
                model = this.presentation;
                ratio = 0.334459F;
                model.setTopPaneRatio(ratio);
            } else if ("maximized".equalsIgnoreCase(horzBarState)) {
                model = this.presentation;
                ratio = 0.995F;
                model.setTopPaneRatio(ratio);
            }
        }
        if (ValueUtil.isFalseValue(element.attributeValue("preferSingleView"))) {
            this.presentation.setPreferSingleView(true);
        }
    }

    /**
     * Drops every cache and map after the import. importDocument calls it only for a full build,
     * because buildFilePart still needs this state while slides are queued; buildDispos calls it
     * afterwards. A zero progress counter first passes through updateProgress(1), and a non-zero
     * one is reset to 0. slidePaths survives, so isBuildAll keeps answering until buildDispos
     * clears it.
     */
    private void release() {
        if (progressCounter == 0) {
            updateProgress(1);
        } else {
            progressCounter = 0;
        }
        STAttrStyleManager styleManager = attrStyleManager;
        if (styleManager != null) {
            styleManager.isFc = false;
        }
        attrStyleManager = null;
        filePath = null;
        scanningLayout = false;
        masterPart = null;
        HashMap<String, TableStyleReader> layouts = layoutCache;
        if (layouts != null) {
            layouts.clear();
            layoutCache = null;
        }
        HashMap<String, Element> tableStyles = tableStyleElements;
        if (tableStyles != null) {
            tableStyles.clear();
            tableStyleElements = null;
        }
        HashMap<String, Integer> layoutIndexByPath = this.layoutIndexByPath;
        if (layoutIndexByPath != null) {
            layoutIndexByPath.clear();
            this.layoutIndexByPath = null;
        }
        HashMap<String, Integer> builtLayouts = masterIndexByPath;
        if (builtLayouts != null) {
            builtLayouts.clear();
            masterIndexByPath = null;
        }
        HashMap<String, Integer> slideIndexByRid = this.slideIndexByRid;
        if (slideIndexByRid != null) {
            slideIndexByRid.clear();
            this.slideIndexByRid = null;
        }
        HashMap<String, Integer> slidesByPath = slideIndexByPath;
        if (slidesByPath != null) {
            slidesByPath.clear();
            slideIndexByPath = null;
        }
        slideSink = null;
        DrawingBinder binder = shapeStyleReader;
        if (binder != null) {
            binder.dispose();
            shapeStyleReader = null;
        }
        currentCustomShow = null;
        Vector<Integer> customShowSlides = this.customShowSlides;
        if (customShowSlides != null) {
            customShowSlides.clear();
            this.customShowSlides = null;
        }
        Vector<String> embedPaths = this.embedPaths;
        if (embedPaths != null) {
            embedPaths.clear();
            this.embedPaths = null;
        }
        HashMap<ShapeGroup2, FontNameMapper> themeByPart = this.themeByPart;
        if (themeByPart != null) {
            themeByPart.clear();
            this.themeByPart = null;
        }
        HashMap<ShapeGroup2, HashMap<String, String>> colorMapByPart = this.colorMapByPart;
        if (colorMapByPart != null) {
            colorMapByPart.clear();
            this.colorMapByPart = null;
        }
        HashMap<MasterPage, MasterSlide> layoutsToMasters = shapeLayouts;
        if (layoutsToMasters != null) {
            layoutsToMasters.clear();
            shapeLayouts = null;
        }
        HashMap<EditableObject, Vector<SimpleAttributeSet>> shapeStyles = shapeStyleCache;
        if (shapeStyles != null) {
            shapeStyles.clear();
            shapeStyleCache = null;
        }
        Vector<String> collapsedSlidePaths = this.collapsedSlidePaths;
        if (collapsedSlidePaths != null) {
            collapsedSlidePaths.clear();
            this.collapsedSlidePaths = null;
        }
        Vector<Element> levelElements = levelStyleElements;
        if (levelElements != null) {
            levelElements.clear();
            levelStyleElements = null;
        }
        HashMap<FontNameMapper, Vector<SimpleAttributeSet>> themeStyles = themeStyleCache;
        if (themeStyles != null) {
            themeStyles.clear();
            themeStyleCache = null;
        }
        HashMap<ShapeGroup2, Vector<SimpleAttributeSet>> otherStyles = otherTextStyles;
        if (otherStyles != null) {
            otherStyles.clear();
            otherTextStyles = null;
        }
        IntArrayList counts = numberingState;
        if (counts != null) {
            counts.clear();
            numberingState = null;
        }
        HashMap<Integer, NoteEntry> authors = commentAuthors;
        if (authors != null) {
            authors.clear();
            commentAuthors = null;
        }
    }

    /**
     * Only cSldViewPr is read, as view 1.
     */
    private void parseSlideView(Element element) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cSldViewPr".equalsIgnoreCase(name)) {
                    parseCommonSlideView(child, 1);
                }
            }
        }
    }

    /**
     * Only cViewPr is read, as view 2.
     */
    private void parseNotesTextView(Element element) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cViewPr".equalsIgnoreCase(name)) {
                    parseCommonView(child, 2);
                }
            }
        }
    }

    /**
     * Only cViewPr is read, as view 3.
     */
    private void parseSorterView(Element element) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cViewPr".equalsIgnoreCase(name)) {
                    parseCommonView(child, 3);
                }
            }
        }
    }

    /**
     * Only cSldViewPr is read, as view 4.
     */
    private void parseNotesView(Element element) {
        List list = element.content();
        if (list == null) {
            return;
        }
        int size = list.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) list.get(i);
            if (node.getNodeType() == 1) {
                String name = node.getName();
                Element child = (Element) node;
                if ("cSldViewPr".equalsIgnoreCase(name)) {
                    parseCommonSlideView(child, 4);
                }
            }
        }
    }

    /**
     * Resolves the embed relationship, turns forward slashes into backslashes and returns the
     * path's position in embedPaths, adding the path when it is new. The first distinct sound
     * gives 0, a second gives 1, and the first again gives 0. Returns -1 when there is no embed
     * id.
     */
    public int addEmbeddedSound(Element element, RelationResolver relations) {
        String embedId = element.attributeValue("embed");
        if (XmlUtil.isNotEmpty(embedId)) {
            if (embedPaths == null) {
                embedPaths = new Vector<>();
            }
            String embedPath = context.getManager().resolveTarget(relations, embedId).replace('/', '\\');
            int indexOf = embedPaths.indexOf(embedPath);
            if (indexOf == -1) {
                embedPaths.add(embedPath);
                indexOf = embedPaths.size() - 1;
            }
            return indexOf;
        }
        return -1;
    }

    /**
     * A cached reader is reloaded with the caller's flags and returned. Otherwise one is built
     * from the stored tblStyle element with those flags and cached. An unknown id returns null.
     */
    public TableStyleReader getTableStyle(String styleId, boolean[] flags) { // choice: the table style cache holds TableStyleReader (its constructor takes the tblStyle element, document, context and flags)
        HashMap<String, TableStyleReader> layouts = layoutCache;
        if (layouts != null) {
            TableStyleReader cached = layouts.get(styleId);
            if (cached != null) {
                cached.load(flags);
                return cached;
            }
        }
        HashMap<String, Element> tableStyles = tableStyleElements;
        if (tableStyles != null) {
            Element element = tableStyles.get(styleId);
            if (element != null) {
                TableStyleReader created = new TableStyleReader(element, wpDocument, context, flags);
                if (layoutCache == null) {
                    layoutCache = new HashMap<>();
                }
                layoutCache.put(styleId, created);
                return created;
            }
        }
        return null;
    }

    /**
     * Finds an attribute by its qualified name exactly as written, prefix included, so "r:id"
     * matches only attributes written with the r prefix. Returns null when there is none.
     */
    public String getAttributeByQName(Element element, String qualifiedName) {
        int attributeCount = element.attributeCount();
        if (attributeCount == 0) {
            return null;
        }
        int i = 0;
        Attribute attribute;
        while (true) {
            if (i >= attributeCount) {
                attribute = null;
                break;
            }
            attribute = element.attribute(i);
            if (qualifiedName.equals(attribute.getQualifiedName())) {
                break;
            }
            i++;
        }
        if (attribute == null) {
            return null;
        }
        return attribute.getValue();
    }

    public HashMap<MasterPage, MasterSlide> getShapeLayouts() {
        return shapeLayouts;
    }

    /**
     * A slide is first replaced by what getMaster returns. A master or layout is used as is, and
     * other kinds get null. The part is then looked up in shapeLayouts, and the otherStyle list of
     * the parent it maps to is returned, so a part with no parent entry gets null.
     */
    public Vector<SimpleAttributeSet> getOtherTextStyles(ShapeGroup2 part) {
        if (otherTextStyles != null) {
            int kind = part.getType();
            if (kind == 4) {
                part = ((Slide) part).getMaster();
            } else if (kind != 0 && kind != 1) {
                return null;
            }
            ShapeGroup2 master = shapeLayouts.get(part);
            return otherTextStyles.get(master);
        }
        return null;
    }

    /**
     * If either side is null the other is returned unchanged. Otherwise each base level is cloned,
     * the override's attributes are merged into the clone, and a copy of the overrides vector is
     * filled and returned (the cached master vector stays as it was).
     */
    public Vector<SimpleAttributeSet> mergeStyles(Vector<SimpleAttributeSet> base, Vector<SimpleAttributeSet> overrides) {
        if (base == null) {
            return overrides;
        }
        if (overrides == null) {
            return base;
        }
        overrides = (Vector<SimpleAttributeSet>) overrides.clone();
        int size = base.size();
        for (int i = 0; i < size; i++) {
            SimpleAttributeSet baseAttrs = base.get(i);
            if (baseAttrs != null) {
                SimpleAttributeSet merged = (SimpleAttributeSet) baseAttrs.clone();
                SimpleAttributeSet override = overrides.get(i);
                if (override != null) {
                    AttributeTextBuilder.mergeAttributes(merged, override);
                }
                overrides.set(i, merged);
            }
        }
        return overrides;
    }

    /**
     * Entry point after initDocument; mode 1 first applies the package's protection. View
     * properties come first, since later steps use the collapsed slides and the view mode. Table
     * styles and comment authors follow, because slides use them as they build. Then come
     * presentation.xml and presentation properties, which need the custom show ids, then core,
     * extended and custom properties and the thumbnail. A queued import builds its first three
     * slides now; release runs here only for a full build, even when a step throws.
     */
    public void importDocument(int mode) {
        try {
            if (mode == 1) {
                if (this.context.protectionMode == 1 && this.context.protectionKey != null) {
                    docView.applyProtection(this.context.protectionKey);
                } else if (this.context.protectionMode == 2) {
                    docView.setProtected(true);
                }
            }
            OoxmlDocument ctx = this.context;
            masterPart = ctx.loadPartRelationships(ctx.mainPartName);
            parseViewProps();
            parseTableStyles();
            loadCommentAuthors();
            parsePresentation();
            parsePresProps();
            new CorePropsReader().readProperties(this.context, docView);
            new ExtendedPropsReader().readProperties(this.context, docView);
            new CustomPropsReader().readProperties(this.context, docView);
            this.context.applyThumbnail(docView);
            if (!buildAll) {
                int pending = getPendingSlideCount();
                presentation.setPendingSlideCount(pending);
                if (pending > 0) {
                    buildFilePart(3);
                } else {
                    finishSlides();
                }
            } else {
                finishSlides();
            }
        } catch (Exception e) {
            ExceptionLogger.log(e);
        } finally {
            if (buildAll) {
                release();
            }
        }
    }

    /** Binds a group's members one by one, descending into nested groups as DrawingBinder.readGroup builds them. */
    private void bindMembers(EditableObject group, RelationResolver relations, MasterSlide master, FontNameMapper theme,
            ShapeGroup2 part) throws CloneNotSupportedException {
        EditableObject[] children = ((GroupShape) group).getChildren();
        for (int j = 0; j < children.length; j++) {
            if (children[j].isGroup()) {
                bindMembers(children[j], relations, master, theme, part);
            } else {
                bindShape(children[j], null, relations, master, theme, part);
            }
        }
    }

    /**
     * Parses the text of one shape, with inherited styles layered below its own. Lowest first, the
     * layers are the theme default fonts for placeholder types 0 and 6 to 9, the fontRef of the
     * shape's style, and the cached styles of the matching master placeholder. The result of
     * parseTextBody is cached for placeholders of masters, layouts and the notes master, which
     * slides and notes pages later merge. A shape with no stored XML is handed to the sink
     * instead.
     */
    protected void bindShape(EditableObject shape, DoorsRecord record, RelationResolver relations, MasterSlide master,
            FontNameMapper theme, ShapeGroup2 part) throws CloneNotSupportedException {
        ObjectSetting owner = master;
        int placeholderType = shape.getPlaceholderType();
        int kind = part.getType();
        // Layouts, which are built with a master, first take attributes from the master's
        // placeholder of the same type.
        if (master != null) {
            inheritPlaceholder(shape, placeholderType, master);
        }
        Element shapeElement = (Element) shapeStyleReader.getShapeElements().get(shape.getObjectId());
        if (shapeElement != null) {
            Element styleElement = (Element) shapeStyleReader.getStyleElements().get(shape.getObjectId());
            Vector<SimpleAttributeSet> styles;
            if (styleElement != null) {
                Node node = XmlUtil.getChild(styleElement, "fontRef");
                if (node != null) {
                    Element fontRef = (Element) node;
                    String fontIndex = fontRef.attributeValue("idx");
                    SimpleAttributeSet attrs;
                    // idx major or minor reads the theme's +mj- or +mn- fonts for complex, East
                    // Asian and Latin text; any other non-empty idx gives an empty set.
                    if (XmlUtil.isNotEmpty(fontIndex)) {
                        attrs = new SimpleAttributeSet();
                        String latinFont;
                        if ("major".equalsIgnoreCase(fontIndex)) {
                            String complexFont = context.getAuxHelper().getThemeFont("+mj-cs");
                            if (XmlUtil.isNotEmpty(complexFont)) {
                                attrStyleManager.setComplexTextName(attrs, complexFont);
                            }
                            String asianFont = context.getAuxHelper().getThemeFont("+mj-ea");
                            if (XmlUtil.isNotEmpty(asianFont)) {
                                attrStyleManager.setAsiaName(attrs, asianFont);
                            }
                            latinFont = context.getAuxHelper().getThemeFont("+mj-lt");
                            if (XmlUtil.isNotEmpty(latinFont)) {
                                attrStyleManager.setLatinName(attrs, latinFont);
                            }
                        } else if ("minor".equalsIgnoreCase(fontIndex)) {
                            String complexFont = context.getAuxHelper().getThemeFont("+mn-cs");
                            if (XmlUtil.isNotEmpty(complexFont)) {
                                attrStyleManager.setComplexTextName(attrs, complexFont);
                            }
                            String asianFont = context.getAuxHelper().getThemeFont("+mn-ea");
                            if (XmlUtil.isNotEmpty(asianFont)) {
                                attrStyleManager.setAsiaName(attrs, asianFont);
                            }
                            latinFont = context.getAuxHelper().getThemeFont("+mn-lt");
                            if (XmlUtil.isNotEmpty(latinFont)) {
                                attrStyleManager.setLatinName(attrs, latinFont);
                            }
                        }
                    } else {
                        attrs = null;
                    }
                    if (fontRef.content() != null) {
                        if (attrs == null) {
                            attrs = new SimpleAttributeSet();
                        }
                        // A colour inside fontRef gives either a scheme colour, with the explicit
                        // colour attribute removed, or an explicit colour with the scheme set to
                        // -1.
                        context.getRelationshipHelper().parseColor(fontRef, null, -1);
                        if (context.getRelationshipHelper().getSchemeIndex() != -1) {
                            attrStyleManager.setFontColorScheme(attrs, context.getRelationshipHelper().getSchemeIndex());
                            attrs.removeAttribute(-303);
                        } else {
                            attrStyleManager.setFontColor(attrs, context.getRelationshipHelper().getColor());
                            attrStyleManager.setFontColorScheme(attrs, -1);
                        }
                    }
                    if (attrs != null) {
                        // The same set object fills all nine levels.
                        styles = new Vector<>(9);
                        for (int i = 0; i < 9; i++) {
                            styles.add(i, attrs);
                        }
                    } else {
                        styles = null;
                    }
                } else {
                    styles = null;
                }
            } else {
                styles = null;
            }
            if (shape != null && shapeStyleCache != null) {
                Vector<SimpleAttributeSet> masterStyles;
                int merged;
                // For slide and notes placeholders, the reader's masterShapes links the shape to
                // its master counterpart, whose cached styles are merged over the fontRef styles.
                // Only when that lookup fails do types 6 to 9 fall back to the owner's placeholder
                // of the same type.
                if ((kind == 4 || kind == 5) && placeholderType > 0 && shapeStyleReader.masterShapes != null
                        && (masterStyles = shapeStyleCache.get(shapeStyleReader.masterShapes.get(shape))) != null) {
                    styles = mergeStyles(styles, masterStyles);
                    merged = 1;
                } else {
                    merged = 0;
                }
                if (merged == 0 && (placeholderType == 6 || placeholderType == 7 || placeholderType == 8
                        || placeholderType == 9)) {
                    if (master == null) {
                        if (kind == 4) {
                            owner = ((Slide) part).getMaster();
                        } else if (kind == 5) {
                            owner = ((NotesPage) part).getNotesMaster();
                        } else {
                            owner = null;
                        }
                    }
                    if (owner != null) {
                        styles = mergeStyles(styles, shapeStyleCache.get(owner.getPlaceholder(placeholderType)));
                    }
                }
            }
            if (placeholderType == 0 || placeholderType == 6 || placeholderType == 7 || placeholderType == 8
                    || placeholderType == 9) {
                Vector<Element> levelElements = levelStyleElements;
                if (levelElements != null && levelElements.size() > 0) {
                    if (themeStyleCache == null) {
                        themeStyleCache = new HashMap<>();
                    }
                    // Default fonts are built once per theme and reused for every later shape
                    // under the same theme.
                    Vector<SimpleAttributeSet> defaultFonts = themeStyleCache.get(theme);
                    if (defaultFonts == null) {
                        defaultFonts = new Vector<>(9);
                        buildDefaultFonts(defaultFonts);
                        themeStyleCache.put(theme, defaultFonts);
                    }
                    styles = mergeStyles(defaultFonts, styles);
                }
            }
            // The flag comes from the reader's flag map by object id, and is false when there is
            // no map.
            boolean flag = shapeStyleReader.getFlagMap() != null
                    ? ((Boolean) shapeStyleReader.getFlagMap().get(Integer.valueOf(shape.getObjectId()))).booleanValue()
                    : false;
            Vector<SimpleAttributeSet> textStyles = context.getManager().parseTextBody(shape, shapeElement, record,
                    relations, false, styles, flag, kind);
            if (shape != null && textStyles != null && (kind == 0 || kind == 1 || kind == 3)
                    && shape.getPlaceholderType() > 0) {
                if (shapeStyleCache == null) {
                    shapeStyleCache = new HashMap<>();
                }
                shapeStyleCache.put(shape, textStyles);
            }
            // The shape's element is removed from the reader's map once its text is parsed.
            shapeStyleReader.getShapeElements().remove(Integer.valueOf(shape.getObjectId()));
        } else {
            slideSink.dispatchElement(shape);
        }
    }

    /**
     * Number of queued slide paths, built or not; 0 for a full build.
     */
    public int getPendingSlideCount() {
        ArrayList<String> list = slidePaths;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    /**
     * Must run before importDocument. Mode 1 opens the record through openTableSheet, and any
     * other mode opens it as a preview sheet. It creates the presentation model with date, footer,
     * header and page number display off, then the text document, the sink and the shape reader.
     * It sets the default fonts per script (EN-US, ZH-CN, ar-SA) before the text manager is
     * attached.
     */
    public DoorsDocument initDocument(int mode) {
        DoorsRecord record;
        if (mode == 1) {
            record = DocumentRegistry.openTableSheet(filePath);
        } else {
            record = DocumentRegistry.createPreviewSheet(filePath);
        }
        document = record;
        documentData = record.getSharedRecord();
        docView = document.getDocument(); // choice: twin SlideshowParser.finishLayout takes the DoorsDocument of the freshly opened sheet record with getDocument()
        (presentation = DocConvertUtil.createDefaultModel(document)).setShowDate(false);
        presentation.setShowFooter(false);
        presentation.setHeaderVisible(false);
        presentation.setShowPageNumbers(false);
        wpDocument = DocConvertUtil.createDocument(document, presentation);
        if (MainControl.forEIOConvert) {
            presentation.prepareForConvert();
        }
        attrStyleManager = wpDocument.getAttributeStyleManager();
        ComposeBuilder builder = slideSink = new ComposeBuilder(wpDocument, document, 29);
        shapeStyleReader = new DrawingBinder(documentData, wpDocument, context, this, builder);
        context.getAuxHelper().setAsciiFont("EN-US");
        context.getAuxHelper().setEastAsiaFont("ZH-CN");
        context.getAuxHelper().setBidiFont("ar-SA");
        context.getManager().attach(document, wpDocument, slideSink);
        return docView;
    }

    @Override
    public void buildDispos() {
        // Releases everything, including the slide queue, once queued building is over.
        release();
        ArrayList<String> list = slidePaths;
        if (list != null) {
            list.clear();
            slidePaths = null;
        }
    }

    /**
     * Builds up to count further queued slides, each at its queue position, which is also its
     * slide index. finishSlides then runs even when nothing was left. With ten queued slides, a
     * call with 3 builds 0 to 2 and leaves nextSlideToBuild at 3. A count below 1 does nothing and
     * returns false.
     */
    @Override
    public boolean buildFilePart(int count) {
        int i = 0;
        if (count < 1) {
            return false;
        }
        if (slidePaths != null) {
            for (; i < count; i++) {
                if (nextSlideToBuild < slidePaths.size()) {
                    ((Slide) loadPart(slidePaths.get(nextSlideToBuild), nextSlideToBuild, 4, null)).loaded = true;
                    nextSlideToBuild++;
                }
            }
            finishSlides();
        }
        return true;
    }

    @Override
    public PendingEdit getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isBuildAll() {
        // True for a full build, or once every queued slide is built.
        ArrayList<String> list = slidePaths;
        return list == null || nextSlideToBuild == list.size();
    }
}
