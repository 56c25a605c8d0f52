/*
 * Exports a word-processing, spreadsheet or presentation model, or an OFD document already open in
 * the application, as an OFD package. XML parts and media files are written into a temporary
 * folder tree, which is zipped to the target path and then deleted. save picks the route by
 * appType. exportDocument builds Document.xml and either calls writePage for each page itself or
 * hands the Pages element and this exporter to OUtilities.convertPage. Along the way the per-unit
 * writers collect font ids, media files, annotations and goto actions in instance fields, so the
 * resource files, goto targets and Annotations.xml can only be written after the last page. For
 * OFD sources, convertOfdDocument instead extracts the existing archive, rewrites the annotation
 * parts and patches Document.xml; every session ends in dispose.
 */
package emo.fc.ofd;

import com.android.a.a.g;
import com.android.a.a.x;

import emo.style.IntArrayList;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.MeasureUtil;
import emo.commonkit.FileFormatUtil;
import app.doors.DoorsDocument;
import emo.doors.settings.PropertyWriter;
import emo.fc.html.StyleParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.main.SystemConfig;
import emo.ofd.control.OUtilities;
import emo.ofd.control.OWord;
import emo.ofd.convert.OLib;
import emo.ofd.convert.SemanticTree;
import emo.ofd.oobject.Dest;
import emo.ofd.oobject.GotoAction;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.MovieAction;
import emo.ofd.oobject.OAction;
import emo.ofd.oobject.OArea;
import emo.ofd.oobject.OBookmark;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.OClip;
import emo.ofd.oobject.ODocElement;
import emo.ofd.oobject.ODocument;
import emo.ofd.oobject.OFont;
import emo.ofd.oobject.OImage;
import emo.ofd.oobject.OLayer;
import emo.ofd.oobject.OObjectRef;
import emo.ofd.oobject.OPage;
import emo.ofd.oobject.OPath;
import emo.ofd.oobject.OPathMark;
import emo.ofd.oobject.OutlineElem;
import emo.ofd.oobject.PageArea;
import emo.ofd.oobject.SoundAction;
import emo.ofd.oobject.TextObject;
import emo.ofd.oobject.URIAction;
import emo.sheet.WorkBook;
import emo.wp.model.WPDocument;
import emo.pg.model.PresentationModel;
import emo.system.ErrorLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.ESAXReader;
import orge.dom4j.io.EXMLWriter;
import org.dom4j.io.OutputFormat;

/**
 * One instance serves one save call at a time: all collections and paths below are per-session
 * state, created in initSession or initPaths, and released in dispose at the end of save.
 */
public class OfdExporter implements BuildStore {
    /**
     * Namespace given to every element made through addNamedElement; created per session and
     * detached in dispose.
     */
    public Namespace ofdNamespace;
    /**
     * Folder for the single document inside the package (temp folder plus Doc_0); Document.xml,
     * PublicRes.xml, DocumentRes.xml and the Pages tree are written under it.
     */
    public String outDir;
    /**
     * Source of title, author, dates, keywords and custom properties; set by save before export,
     * and read by exportDocument for ValidPeriod and by writeOfdRoot for DocInfo.
     */
    public DoorsDocument docProperties;
    /**
     * Copy buffer shared by the recursive zip walk; zipDirectory must allocate it before
     * zipRecursive runs.
     */
    private byte[] buffer;
    private int bytesRead;
    /**
     * Path of the archive that is written at the end; for OFD sources it is also the archive
     * extracted at the start.
     */
    private String zipPath;
    private String fileName;
    /**
     * Working folder named after the source file under the shared conversion folder; it is the zip
     * root and is deleted recursively in dispose.
     */
    private String tempDir;
    /**
     * Res folder under outDir that receives copied images, movies and sounds; removed again by
     * writeMediaRes when no media was registered.
     */
    private String resDir;
    /**
     * Font ids used by text objects in order of first use, without duplicates; writePublicRes
     * declares exactly these fonts.
     */
    private IntArrayList idTable;
    /**
     * Ids of every embedded media item (images, movies, sounds), kept index-aligned with
     * mediaFiles so entry i of each describes the same resource.
     */
    private Vector<String> mediaIds;
    private Vector<String> mediaFiles;
    /**
     * Subsets of mediaIds that mark an entry as Video or Audio in DocumentRes.xml; any id in
     * neither list is written as Image.
     */
    private Vector<String> videoIds;
    private Vector<String> audioIds;
    /**
     * Page area of page index 0, remembered by writePage and written into CommonData as the
     * document default.
     */
    private PageArea firstPageArea;
    /**
     * Goto actions queued during page writing, index-aligned with the Actions elements in
     * actionElements that must receive them.
     */
    private Vector<GotoAction> gotoActions;
    private Vector<Element> actionElements;
    /**
     * Page documents held back from saving because they contain queued goto actions, index-aligned
     * with their target paths in pageLocs.
     */
    private Vector<Document> pageDocs;
    private Vector<String> pageLocs;
    /**
     * Set while writing one page when any of its units queued a goto action; writePage resets it
     * per page and reads it after the layers.
     */
    private boolean deferredActions;
    /**
     * Annotations.xml being built across pages; created lazily by the first layer with
     * annotations, so it stays null when no page has any.
     */
    private Document annotDoc;
    private Element annotsRoot;
    /**
     * Text "x y w h" of the most recent physical page box; used as the appearance boundary of ink
     * annotations on the page being written.
     */
    private String pageBoundary;
    /**
     * Only ever set to false in the shown code; exportDocument checks it once after the document
     * skeleton exists.
     */
    private boolean cancelled;
    /**
     * Selects the source kind in save: 1 word-processing, 0 spreadsheet, 2 presentation, otherwise
     * OFD apps as judged by OUtilities.isOFDApp.
     */
    private int appType;
    /**
     * In simple mode the OFD.xml root file is not rewritten and image CTM and clip values are
     * treated as already in millimetres.
     */
    private boolean simpleMode;
    /**
     * True when the pages come straight from an ODocument; then goto actions are written in place,
     * symbol-font remapping is skipped and image CTM scale entries are kept.
     */
    private boolean ofdSource;
    /**
     * Passed unchanged to OUtilities.convertPage; dispose drops it.
     */
    private Object[] pageOptions;

    // Scales a length by the display resolution, rounded to two decimals.
    public static float toRoundedMm(float value) {
        // value * 1000 / pixelsPerCm is a hundredth of a millimetre, so after rounding it is
        // divided by 100. If pixelsPerCm were 37.8, a value of 100 gives 2645.5, rounded to 2646,
        // so 26.46.
        return Math.round(value * 1000.0F / MeasureUtil.pixelsPerCm) / 100.0F;
    }

    /**
     * Produces a yyyy-MM-dd day string; any failure yields null, so callers that need text test
     * the result with hasText.
     */
    public static String formatDate(long timestamp) {
        try {
            // A new formatter per call, so no formatter state is shared between threads.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            return formatter.format(new Date(timestamp));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Space-separated list for CTM and dash attributes; {1.5, 2.0} becomes "1.5 2.0" and an empty
     * array yields an empty string.
     */
    public static String joinFloats(float[] values) {
        StringBuffer buffer = new StringBuffer();
        // No separator is appended after the last value, so the string has no trailing space.
        int count = values.length;

        for (int index = 0; index < count; ++index) {
            buffer.append(values[index]);
            if (index < count - 1) {
                buffer.append(" ");
            }
        }

        return buffer.toString();
    }

    /**
     * Only the mode flags are set here; paths and collections are created per save by initSession
     * or initPaths.
     */
    public OfdExporter(int appType, boolean simpleMode) {
        this.cancelled = false;
        this.appType = appType;
        this.simpleMode = simpleMode;
    }

    /**
     * Linear membership test before appending, so a font used by many text objects is listed once
     * and keeps its first-use position.
     */
    private void ensureFontId(int fontId) {
        if (!idTable.contains(fontId)) {
            idTable.append(fontId);
        }

    }

    /**
     * Writes PublicRes.xml with a Fonts list built from idTable and the font library; it has to
     * run after all pages, since writeText fills idTable.
     */
    private void writePublicRes(OLib lib) {
        try {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("Res", ofdNamespace));
            root.addAttribute("BaseLoc", "Res");
            Element fonts = addNamedElement(root, "Fonts");
            // A font id with no library entry or an empty font name is dropped, while family name
            // and charset are optional attributes.
            int count = idTable.size();

            for (int index = 0; index < count; ++index) {
                int fontId = idTable.at(index);
                OFont ofont = lib.getFont(fontId);
                if (ofont != null) {
                    String fontName = ofont.getFontName();
                    if (StyleParser.hasText(fontName)) {
                        Element fontElem = addNamedElement(fonts, "Font");
                        fontElem.addAttribute("ID", Integer.toString(fontId));
                        fontElem.addAttribute("FontName", fontName);
                        String familyName = ofont.getFamilyName();
                        if (StyleParser.hasText(familyName)) {
                            fontElem.addAttribute("FamilyName", familyName);
                        }

                        String charset = ofont.getCharSet();
                        if (StyleParser.hasText(charset)) {
                            fontElem.addAttribute("Charset", charset);
                        }
                    }
                }
            }

            // Saved beside Document.xml in outDir, matching the PublicRes reference that
            // exportDocument adds to CommonData.
            saveXml(outDir + File.separator + "PublicRes.xml", document);
        } catch (Exception e) {
            // Any failure is only logged; the export goes on and the package may then lack this
            // part.
            ShapeUtil.logException(e);
        }

    }

    /**
     * Writes one Dest element; the coordinates go through toRoundedMm, while Zoom is written as
     * given.
     */
    private void writeDest(Dest dest, Element parent) {
        Element destElem = addNamedElement(parent, "Dest");
        String type = dest.getType();
        destElem.addAttribute("Type", type);
        destElem.addAttribute("PageID", Integer.toString(dest.getPageID()));
        destElem.addAttribute("Left", Float.toString(toRoundedMm(dest.getLeft())));
        destElem.addAttribute("Top", Float.toString(toRoundedMm(dest.getTop())));
        // For type XYZ only the top-left point is meaningful, so Right and Bottom are left out;
        // all other types get all four edges.
        if (!Dest.XYZ.equals(type)) {
            destElem.addAttribute("Right", Float.toString(toRoundedMm(dest.getRight())));
            destElem.addAttribute("Bottom", Float.toString(toRoundedMm(dest.getBottom())));
        }

        destElem.addAttribute("Zoom", Float.toString(dest.getZoom()));
    }

    /**
     * Only type 1 (goto) actions are written; other types and null are ignored, so a caller may
     * pass any action kind.
     */
    private void writeAction(OAction action, Element parent) {
        if (action != null && action.getType() == 1) {
            String event = action.getEvent();
            Dest dest = ((GotoAction) action).getDest();
            // Both an event name and a destination are required, otherwise nothing is added and
            // the parent Actions element stays empty.
            if (dest != null && StyleParser.hasText(event)) {
                Element actionElem = addNamedElement(parent, "Action");
                actionElem.addAttribute("Event", event);
                Element gotoElem = addNamedElement(actionElem, "Goto");
                this.writeDest(dest, gotoElem);
            }

        }
    }

    /**
     * The bookmark's destination is passed on without a null check, so each bookmark is expected
     * to carry one.
     */
    private void writeBookmark(OBookmark bookmark, Element parent) {
        Element bookmarkElem = addNamedElement(parent, "Bookmark");
        String name = bookmark.getName();
        bookmarkElem.addAttribute("Name", name);
        this.writeDest(bookmark.getDest(), bookmarkElem);
    }

    /**
     * Writes the semantic tag tree as Tag_OfficeDoc.xml in a second namespace with prefix od, then
     * CustomTags.xml pointing at that file under the same namespace URI.
     */
    private void writeTagTree(ODocElement element) {
        try {
            Namespace namespace = new Namespace("od", "http://www.nits.org.cn/eGovDoc/2013");
            Document document = DocumentHelper.createDocument();
            // The root element takes its name from the tag element itself, not a fixed name.
            Element root = document.addElement(new QName(element.getName(), namespace));
            Vector attrs = element.getAttrs();
            int i;
            int dataCount;
            if (attrs != null) {
                dataCount = attrs.size();
                // Attributes are stored as name/value pairs.
                if (dataCount > 0 && dataCount % 2 == 0) {
                    // The loop reads the name with i++ and the value at the advanced i, then the
                    // loop's own ++i moves on to the next pair; {"a","1","b","2"} gives a="1" and
                    // b="2". An odd count skips every attribute.
                    for (i = 0; i < dataCount; ++i) {
                        root.addAttribute((String) attrs.get(i++), (String) attrs.get(i));
                    }
                }
            }

            // Unlike writeTagElement, the root's child list is used without a null check, so the
            // root must have one.
            Vector childs = element.getChilds();
            int childCount = childs.size();

            for (dataCount = 0; dataCount < childCount; ++dataCount) {
                this.writeTagElement((ODocElement) childs.get(dataCount), root, namespace);
            }

            // The tag tree file must exist before CustomTags.xml names it, hence this order inside
            // the same try block.
            this.saveXml(this.outDir + File.separator + "Tag_OfficeDoc.xml", document);
            document = DocumentHelper.createDocument();
            root = document.addElement(new QName("CustomTags", this.ofdNamespace));
            Element customTag = addNamedElement(root, "CustomTag");
            customTag.addAttribute("NameSpace", "http://www.nits.org.cn/eGovDoc/2013");
            Element fileLoc = addNamedElement(customTag, "FileLoc");
            fileLoc.addText("Tag_OfficeDoc.xml");
            this.saveXml(this.outDir + File.separator + "CustomTags.xml", document);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * Recursively mirrors one tag element; an element with children holds only sub-elements, and
     * an element without a child list holds object references.
     */
    private void writeTagElement(ODocElement element, Element parent, Namespace namespace) {
        Element current = parent.addElement(new QName(element.getName(), namespace));
        Vector attrs = element.getAttrs();
        if (attrs != null) {
            int attrCount = attrs.size();
            if (attrCount > 0 && attrCount % 2 == 0) {
                for (int index = 0; index < attrCount; ++index) {
                    current.addAttribute((String) attrs.get(index++), (String) attrs.get(index));
                }
            }
        }

        Vector children = element.getChilds();
        int count;
        int i;
        // A null child list marks a leaf, whose value vector is expected to hold OObjectRef
        // entries.
        if (children != null) {
            count = children.size();

            for (i = 0; i < count; ++i) {
                this.writeTagElement((ODocElement) children.get(i), current, namespace);
            }
        } else {
            // Each reference becomes an ObjectRef with the page id as PageRef attribute and the
            // unit id as text, linking the tag to a drawn object.
            Vector value = element.getValue();
            count = value.size();

            for (i = 0; i < count; ++i) {
                OObjectRef reference = (OObjectRef) value.get(i);
                Element objRef = current.addElement(new QName("ObjectRef", namespace));
                objRef.addAttribute("PageRef", Integer.toString(reference.getPage().getID()));
                objRef.addText(Integer.toString(reference.getObject().getID()));
            }
        }

    }

    /**
     * Layers without an annotation list produce nothing; otherwise only OPathMark units are
     * written as ink annotations and other kinds are skipped.
     */
    private void writeAnnotations(OLayer layer, int pageId, String pageDir) {
        Vector annotations = layer.getAnnots();
        if (annotations != null) {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("PageAnnot", ofdNamespace));
            int count = annotations.size();

            for (int index = 0; index < count; ++index) {
                GraphicUnit unit = (GraphicUnit) annotations.get(index);
                if (unit instanceof OPathMark) {
                    this.writeInkAnnot(root, (OPathMark) unit);
                }
            }

            // The per-page file path depends only on pageDir, so it lands next to that page's
            // Content.xml.
            this.saveXml(this.outDir + File.separator + pageDir + File.separator + "Annotation.xml", document);
            // The shared index document is made on first use; its Page entries accumulate across
            // all pages until exportDocument or convertOfdDocument saves it.
            if (this.annotDoc == null) {
                this.annotDoc = DocumentHelper.createDocument();
                this.annotsRoot = this.annotDoc.addElement(new QName("Annotations", this.ofdNamespace));
            }

            // Each call adds a Page entry pointing at the file just saved, with forward slashes as
            // package paths require.
            Element pageAnnot = addNamedElement(this.annotsRoot, "Page");
            pageAnnot.addAttribute("PageID", Integer.toString(pageId));
            Element fileLoc = addNamedElement(pageAnnot, "FileLoc");
            fileLoc.addText(pageDir + "/Annotation.xml");
        }

    }

    /**
     * Writes one outline entry and recurses into its kids, so the XML nesting follows the outline
     * tree.
     */
    private void writeOutline(OutlineElem outline, Element parent) {
        Element outlineElem = addNamedElement(parent, "OutlineElem");
        String title = outline.getTitle();
        if (StyleParser.hasText(title)) {
            outlineElem.addAttribute("Title", title);
        }

        int count = outline.getCount();
        // A count of zero or less is left out.
        if (count > 0) {
            outlineElem.addAttribute("Count", Integer.toString(count));
        }

        OAction[] actions = outline.getActions();
        int index;
        // An Actions element is added whenever the array exists, even if writeAction then skips
        // every action in it.
        if (actions != null) {
            Element actionsElem = addNamedElement(outlineElem, "Actions");
            int childCount = actions.length;

            for (index = 0; index < childCount; ++index) {
                this.writeAction(actions[index], actionsElem);
            }
        }

        OutlineElem[] kids = outline.getKids();
        if (kids != null) {
            int childCount = kids.length;

            for (index = 0; index < childCount; ++index) {
                this.writeOutline(kids[index], outlineElem);
            }
        }

    }

    /**
     * Sets up a fresh export session: paths, empty collections and the three folders Doc_0 and
     * Doc_0/Res under the temp folder, all created before any page is written.
     */
    private void initSession(File sourceFile, String targetZip) {
        this.zipPath = targetZip;
        this.fileName = sourceFile.getName();
        this.idTable = new IntArrayList();
        this.mediaIds = new Vector();
        this.mediaFiles = new Vector();
        this.videoIds = new Vector();
        this.audioIds = new Vector();
        // The shared conversion folder is resolved once and cached in the static field for later
        // sessions.
        if (FileUtil2.fcDir == null) {
            FileUtil2.fcDir = FileUtil2.getFcDir();
        }

        // The temp folder is named after the source file, so two sessions for files with the same
        // name would share it.
        this.tempDir = FileUtil2.fcDir + this.fileName;
        FileUtil2.ensureDirectory(this.tempDir);
        this.outDir = this.tempDir + File.separator + "Doc_0";
        FileUtil2.ensureDirectory(this.outDir);
        this.resDir = this.outDir + File.separator + "Res";
        FileUtil2.ensureDirectory(this.resDir);
        // Must be set before any addNamedElement call, since every element gets this namespace.
        this.ofdNamespace = new Namespace("ofd", "http://www.ofdspec.org/2016");
    }

    /**
     * Writes a document as UTF-8; a null path or document is ignored and errors are logged, not
     * thrown, so callers never learn of a failed write.
     */
    private void saveXml(String path, Document document) {
        if (path != null && document != null) {
            try {
                FileOutputStream fos = new FileOutputStream(new File(path));
                EXMLWriter writer = new EXMLWriter(fos, "UTF-8");
                OutputFormat format = writer.getOutputFormat();
                // Newlines off and text trimming off keep text content such as TextCode characters
                // and path data exactly as built.
                format.setNewlines(false);
                format.setTrimText(false);
                writer.write(document);
                writer.close();
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }

        }
    }

    /**
     * Writes the attributes shared by text, path, image and annotation objects, plus their fill
     * and stroke colours, action and clip child elements. Resources found through actions are
     * copied into Res here.
     */
    private void writeUnitAttrs(Element element, GraphicUnit unit) {
        element.addAttribute("ID", Integer.toString(unit.getID()));
        OBox bBox = unit.getBound();
        if (bBox != null) {
            // The bounding box is written as "x y w h" with four decimals through toRoundedPt.
            String boundary = toRoundedPt(bBox.getX()) + " " + toRoundedPt(bBox.getY()) + " " + toRoundedPt(bBox.getWidth()) + " " + toRoundedPt(bBox.getHeight());
            element.addAttribute("Boundary", boundary);
        }

        String name = unit.getName();
        if (StyleParser.hasText(name)) {
            element.addAttribute("Name", name);
        }

        // Visible is written only for hidden units, so visible is the default.
        if (!unit.isVisible()) {
            element.addAttribute("Visible", "false");
        }

        // CTM entries 1 and 2 are copied unchanged in every case. For a converted document, an
        // image matrix {a,b,c,d,e,f} has a, d, e and f converted; otherwise only e and f are.
        float[] ctm = unit.getCTM();
        int length;
        if (ctm != null) {
            length = ctm.length;
            float[] ctmMm = new float[length];

            int index;
            // Translation entries are always scaled; image scale entries only for converted documents.
            for (index = 0; index < length; ++index) {
                if (index != 4 && index != 5 && (this.ofdSource || this.simpleMode || index != 0 && index != 3 || !(unit instanceof OImage))) {
                    ctmMm[index] = ctm[index];
                } else {
                    ctmMm[index] = toRoundedMm(ctm[index]);
                }
            }

            element.addAttribute("CTM", joinFloats(ctmMm));
        }

        // Zero or negative width leaves the attribute out.
        float lineWidth = unit.getLineWidth();
        if (lineWidth > 0.0F) {
            element.addAttribute("LineWidth", Float.toString(toRoundedMm(lineWidth)));
        }

        // The local variable is reused for cap and join codes; Integer.MIN_VALUE means unset, 1
        // and 2 pick Round and Square (or Round and Bevel for joins), and any other code falls
        // back to Butt (or Miter).
        length = unit.getCap();
        if (length != Integer.MIN_VALUE) {
            if (length == 1) {
                element.addAttribute("Cap", "Round");
            } else if (length == 2) {
                element.addAttribute("Cap", "Square");
            } else {
                element.addAttribute("Cap", "Butt");
            }
        }

        length = unit.getJoin();
        if (length != Integer.MIN_VALUE) {
            if (length == 1) {
                element.addAttribute("Join", "Round");
            } else if (length == 2) {
                element.addAttribute("Join", "Bevel");
            } else {
                element.addAttribute("Join", "Miter");
            }
        }

        float miterLimit = unit.getMiterLimit();
        if (miterLimit > 0.0F) {
            element.addAttribute("MiterLimit", Float.toString(toRoundedMm(miterLimit)));
        }

        // The phase is compared to a fixed sentinel float; only a different value is written as
        // DashOffset.
        float dashPhase = unit.getDashPhase();
        if (dashPhase != -2.14748365E9F) {
            element.addAttribute("DashOffset", Float.toString(toRoundedMm(dashPhase)));
        }

        float[] dashArray = unit.getDashArray();
        float[] dashMm;
        int index;
        if (dashArray != null) {
            length = dashArray.length;
            dashMm = new float[length];

            for (index = 0; index < length; ++index) {
                dashMm[index] = toRoundedMm(dashArray[index]);
            }

            element.addAttribute("DashPattern", joinFloats(dashMm));
        }

        // Colour channels are written as "r g b" in decimal.
        com.android.a.a.g fillColor = unit.getFillColor();
        if (fillColor != null) {
            Element fillElem = addNamedElement(element, "FillColor");
            fillElem.addAttribute("Value", fillColor.getRed() + " " + fillColor.getGreen() + " " + fillColor.getBlue());
            // Fill and stroke both take the unit's single alpha, and 255 is treated as opaque and
            // left out.
            if (unit.getAlpha() != 255) {
                fillElem.addAttribute("Alpha", Integer.toString(unit.getAlpha()));
            }
        }

        com.android.a.a.g strokeColor = unit.getStrokeColor();
        if (strokeColor != null) {
            Element strokeElem = addNamedElement(element, "StrokeColor");
            strokeElem.addAttribute("Value", strokeColor.getRed() + " " + strokeColor.getGreen() + " " + strokeColor.getBlue());
            if (unit.getAlpha() != 255) {
                strokeElem.addAttribute("Alpha", Integer.toString(unit.getAlpha()));
            }
        }

        // Actions are written only when the action has an event name; each branch adds its own
        // Actions element only if its data is usable.
        OAction action = unit.getAction();
        if (action != null) {
            String event = action.getEvent();
            if (event != null) {
                int type = action.getType();
                Element actionsElem;
                String uri;
                Element uriElem;
                if (type == 1) {
                    // For OFD sources the destinations already refer to final page ids, so the
                    // action is written in place.
                    if (this.ofdSource) {
                        this.writeAction(action, addNamedElement(element, "Actions"));
                    } else {
                        // Goto targets are written after all pages are known.
                        this.deferredActions = true;
                        if (this.gotoActions == null) {
                            this.gotoActions = new Vector();
                            this.actionElements = new Vector();
                        }

                        this.gotoActions.addElement((GotoAction) action);
                        this.actionElements.addElement(addNamedElement(element, "Actions"));
                    }
                } else if (type == 2) {
                    uri = ((URIAction) action).getURI();
                    if (StyleParser.hasText(uri)) {
                        actionsElem = addNamedElement(element, "Actions");
                        Element actionElem = addNamedElement(actionsElem, "Action");
                        actionElem.addAttribute("Event", event);
                        uriElem = addNamedElement(actionElem, "URI");
                        uriElem.addAttribute("URI", uri);
                    }
                } else {
                    Element movieElem;
                    // Movie and sound actions embed their file once per id: the file is copied
                    // into Res under a new name and its id is registered in mediaIds, mediaFiles
                    // and the matching video or audio list.
                    if (type == 4) {
                        MovieAction movie = (MovieAction) action;
                        String resource = movie.getResource();
                        if (StyleParser.hasText(resource) && ShapeUtil.isExistingFile(resource)) {
                            actionsElem = addNamedElement(element, "Actions");
                            movieElem = addNamedElement(actionsElem, "Action");
                            movieElem.addAttribute("Event", event);
                            uriElem = addNamedElement(movieElem, "Movie");
                            String movieId = Integer.toString(movie.getID());
                            if (!this.videoIds.contains(movieId)) {
                                uriElem.addAttribute("ResourceID", movieId);
                                // The random int and the millisecond clock are added as numbers
                                // before the source file's extension is appended, for example 123
                                // + 1000 gives "1123.mp4".
                                String embeddedFileName = (int) (Math.random() * 1.0E9D) + System.currentTimeMillis() + resource.substring(resource.lastIndexOf("."));
                                StyleParser.copyContent(resource, this.resDir + File.separator + embeddedFileName, false);
                                this.mediaIds.addElement(movieId);
                                this.mediaFiles.addElement(embeddedFileName);
                                this.videoIds.addElement(movieId);
                            } else {
                                // For an id already embedded, the file is not copied again and the
                                // id is written onto the unit element itself.
                                element.addAttribute("ResourceID", movieId);
                            }
                        }
                    } else if (type == 3) {
                        SoundAction sound = (SoundAction) action;
                        String resource = sound.getResource();
                        if (StyleParser.hasText(resource) && ShapeUtil.isExistingFile(resource)) {
                            actionsElem = addNamedElement(element, "Actions");
                            movieElem = addNamedElement(actionsElem, "Action");
                            movieElem.addAttribute("Event", event);
                            uriElem = addNamedElement(movieElem, "Sound");
                            String soundId = Integer.toString(sound.getID());
                            if (!this.audioIds.contains(soundId)) {
                                uriElem.addAttribute("ResourceID", soundId);
                                String embeddedFileName = (int) (Math.random() * 1.0E9D) + System.currentTimeMillis() + resource.substring(resource.lastIndexOf("."));
                                StyleParser.copyContent(resource, this.resDir + File.separator + embeddedFileName, false);
                                this.mediaIds.addElement(soundId);
                                this.mediaFiles.addElement(embeddedFileName);
                                this.audioIds.addElement(soundId);
                            } else {
                                element.addAttribute("ResourceID", soundId);
                            }
                        }
                    }
                }
            }
        }

        OClip clip = unit.getClip();
        if (clip != null) {
            OArea area = clip.getArea();
            if (area != null) {
                OPath path = area.getPath();
                if (path != null) {
                    boolean useMm;
                    // The condition reduces to: a converted document, not in simple mode, and an
                    // image unit. Only then are clip path coordinates written without millimetre
                    // conversion.
                    if (!this.ofdSource && !this.simpleMode && (this.ofdSource || this.simpleMode || unit instanceof OImage)) {
                        useMm = false;
                    } else {
                        useMm = true;
                    }

                    // Builds Clips/Clip/Area/Path in one chain and writes the path data into the
                    // innermost element.
                    Element areaElem = addNamedElement(addNamedElement(addNamedElement(addNamedElement(element, "Clips"), "Clip"), "Area"), "Path");
                    this.writePath(areaElem, path, useMm);
                }
            }
        }

    }

    /**
     * ResourceID always equals the image's own id; the pixels are written to Res only on the first
     * sighting of that id, so repeated images share one file.
     */
    private void writeImage(Element parent, OImage image) {
        Element imageElem = addNamedElement(parent, "ImageObject");
        this.writeUnitAttrs(imageElem, image);
        com.android.a.a.x img2 = image.getImage();
        if (img2 != null) {
            String imageId = Integer.toString(image.getID());
            boolean exists = this.mediaIds.contains(imageId);
            imageElem.addAttribute("ResourceID", imageId);
            if (!exists) {
                // PNG keeps transparency for images with alpha, JPEG is used otherwise.
                String ext = image.hasAlpha() ? ".png" : ".jpg";
                String fileName = (int) (Math.random() * 1.0E9D) + System.currentTimeMillis() + ext;
                ImageToFile.imageToFile(img2, this.resDir + File.separator + fileName);
                this.mediaIds.addElement(imageId);
                this.mediaFiles.addElement(fileName);
            }
        }

    }

    /**
     * Every layer is written as a Body layer; units are dispatched by type, and kinds other than
     * text, path and image are skipped.
     */
    private void writeLayer(Element parent, OLayer layer, OLib lib, int pageId, String pageDir) {
        Element layerElem = addNamedElement(parent, "Layer");
        layerElem.addAttribute("ID", Integer.toString(layer.getID()));
        layerElem.addAttribute("Type", "Body");
        GraphicUnit[] units = layer.getUnits();
        int count;
        int index;
        if (units != null) {
            count = units.length;

            // Text, paths and images are written in array order, which is also their painting
            // order in the layer.
            for (index = 0; index < count; ++index) {
                if (units[index] instanceof TextObject) {
                    this.writeText(layerElem, (TextObject) units[index], lib);
                } else if (units[index] instanceof OPath) {
                    Element pathElem = addNamedElement(layerElem, "PathObject");
                    this.writePath(pathElem, (OPath) units[index], true);
                } else if (units[index] instanceof OImage) {
                    this.writeImage(layerElem, (OImage) units[index]);
                }
            }
        }

        // Annotations are written after the units, so the page's pageBoundary is already set.
        this.writeAnnotations(layer, pageId, pageDir);
    }

    /**
     * Writes path attributes into an existing element; callers create PathObject, clip Path or
     * annotation elements and choose whether segment coordinates go through millimetre conversion.
     */
    private void writePath(Element element, OPath path, boolean useMm) {
        this.writeUnitAttrs(element, path);
        element.addAttribute("Stroke", Boolean.toString(path.isStroke()));
        // A path that is not stroked is marked as filled; a stroked path gets no Fill attribute.
        if (!path.isStroke()) {
            element.addAttribute("Fill", Boolean.toString(!path.isStroke()));
        }

        // Rule 0 selects even-odd filling; any other rule writes nothing and so keeps the default.
        if (path.getRule() == 0) {
            element.addAttribute("Rule", "Even-Odd");
        }

        // Segment text comes from the path itself, and an empty result writes no AbbreviatedData
        // element.
        String segText = path.getSegmentText(useMm);
        if (StyleParser.hasText(segText)) {
            Element dataElem = addNamedElement(element, "AbbreviatedData");
            dataElem.addText(segText);
        }

    }

    /**
     * Writes one ink annotation whose appearance is the mark's path; Creator falls back to
     * "Unknown" when empty.
     */
    private void writeInkAnnot(Element parent, OPathMark mark) {
        Element annotElem = addNamedElement(parent, "Annot");
        annotElem.addAttribute("ID", Integer.toString(mark.getID()));
        annotElem.addAttribute("Type", "Path");
        String creator = mark.getCreator();
        annotElem.addAttribute("Creator", StyleParser.hasText(creator) ? creator : "Unknown");
        long modDate = mark.getLastModDate();
        // A missing or non-positive modification time is replaced by the current time, so
        // LastModDate always has a date.
        if (modDate <= 0L) {
            modDate = System.currentTimeMillis();
        }

        annotElem.addAttribute("LastModDate", formatDate(modDate));
        String markId = mark.getMarkID();
        if (StyleParser.hasText(markId)) {
            annotElem.addAttribute("InkMarkID", markId);
        }

        Element appearance = addNamedElement(annotElem, "Appearance");
        // The appearance spans the whole physical page box last stored in pageBoundary; with no
        // box on the current page, the previous page's text is used.
        appearance.addAttribute("Boundary", this.pageBoundary);
        Element pathElem = addNamedElement(appearance, "PathObject");
        this.writePath(pathElem, mark, true);
    }

    /**
     * Writes each of the four page boxes that is present as "x y w h" text; the physical box also
     * updates pageBoundary for later annotations.
     */
    private void writePageArea(Element parent, PageArea pageArea) {
        if (pageArea != null) {
            OBox pBox = pageArea.getPhysicalBox();
            Element elem;
            if (pBox != null) {
                elem = addNamedElement(parent, "PhysicalBox");
                this.pageBoundary = toRoundedPt(pBox.getX()) + " " + toRoundedPt(pBox.getY()) + " " + toRoundedPt(pBox.getWidth()) + " " + toRoundedPt(pBox.getHeight());
                elem.addText(this.pageBoundary);
            }

            OBox aBox = pageArea.getApplicationBox();
            if (aBox != null) {
                elem = addNamedElement(parent, "ApplicationBox");
                elem.addText(toRoundedPt(aBox.getX()) + " " + toRoundedPt(aBox.getY()) + " " + toRoundedPt(aBox.getWidth()) + " " + toRoundedPt(aBox.getHeight()));
            }

            OBox cBox = pageArea.getContextBox();
            if (cBox != null) {
                // The content box comes from getContextBox.
                elem = addNamedElement(parent, "ContentBox");
                elem.addText(toRoundedPt(cBox.getX()) + " " + toRoundedPt(cBox.getY()) + " " + toRoundedPt(cBox.getWidth()) + " " + toRoundedPt(cBox.getHeight()));
            }

            OBox bBox = pageArea.getBleedBox();
            if (bBox != null) {
                elem = addNamedElement(parent, "BleedBox");
                elem.addText(toRoundedPt(bBox.getX()) + " " + toRoundedPt(bBox.getY()) + " " + toRoundedPt(bBox.getWidth()) + " " + toRoundedPt(bBox.getHeight()));
            }

        }
    }

    /**
     * Writes a TextObject with font, size, style and a single TextCode; the font id is recorded in
     * idTable so writePublicRes declares it.
     */
    private void writeText(Element parent, TextObject text, OLib lib) {
        Element textElem = addNamedElement(parent, "TextObject");
        this.writeUnitAttrs(textElem, text);
        int fontId = text.getFont();
        textElem.addAttribute("Font", Integer.toString(fontId));
        this.ensureFontId(fontId);
        // Font size goes through the same millimetre conversion as other lengths.
        textElem.addAttribute("Size", Float.toString(toRoundedMm(text.getSize())));
        OFont ofont = lib.getFont(fontId);
        char[] chars;
        if (ofont != null) {
            // Bold is written as weight 700; non-bold and non-italic fonts get no attribute. A
            // font id missing from the library writes neither.
            if (ofont.isBold()) {
                textElem.addAttribute("Weight", Integer.toString(700));
            }

            if (ofont.isItalic()) {
                textElem.addAttribute("Italic", "true");
            }
        }

        chars = text.getText();
        if (chars != null) {
            Element textCodeElem = addNamedElement(textElem, "TextCode");
            // Zero offsets are left out.
            if (text.getX() != 0.0F) {
                textCodeElem.addAttribute("X", Float.toString(toRoundedMm(text.getX())));
            }

            if (text.getY() != 0.0F) {
                textCodeElem.addAttribute("Y", Float.toString(toRoundedMm(text.getY())));
            }

            float[] dxs = text.getDeltaX();
            float[] mmValues;
            int length;
            int index;
            // Per-glyph offsets are converted to millimetres first and then run-length encoded, so
            // five equal advances become "g 5 value".
            if (dxs != null) {
                length = dxs.length;
                mmValues = new float[length];

                for (index = 0; index < length; ++index) {
                    mmValues[index] = toRoundedMm(dxs[index]);
                }

                textCodeElem.addAttribute("DeltaX", encodeFloatRuns(mmValues));
            }

            dxs = text.getDeltaY();
            if (dxs != null) {
                length = dxs.length;
                mmValues = new float[length];

                for (index = 0; index < length; ++index) {
                    mmValues[index] = toRoundedMm(dxs[index]);
                }

                textCodeElem.addAttribute("DeltaY", encodeFloatRuns(mmValues));
            }

            // Only converted documents are remapped, for the two symbol fonts named in the test.
            if (!this.ofdSource && ofont != null) {
                String fontName = ofont.getFontName();
                // Symbol fonts use the private-use range U+F020..U+F0FF; map it back to single-byte codes.
                if ("Wingdings".equalsIgnoreCase(fontName) || "Symbol".equalsIgnoreCase(fontName)) {
                    length = chars.length;

                    for (index = 0; index < length; ++index) {
                        // Subtracting 0xF000 turns for example U+F041 into 0x41. The change is
                        // written into the array returned by getText, not a copy.
                        if (chars[index] >= '\uf020' && chars[index] <= '\uf0ff') {
                            chars[index] = (char) (chars[index] - '\uf000');
                        }
                    }
                }
            }

            // The whole array is written as one text node.
            textCodeElem.addText(String.valueOf(chars, 0, chars.length));
        }

    }

    /**
     * Re-saves an OFD document by extracting the existing archive at targetZip into the temp
     * folder, writing fresh annotation files for every page and then patching Document.xml. Any
     * missing or unexpected part returns false and stops the zip step.
     */
    private boolean convertOfdDocument(ODocument document, File sourceFile, String targetZip) {
        try {
            this.initPaths(sourceFile, targetZip);
            // initPaths sets the paths but creates no folders or media lists; the extraction fills
            // the folder tree that the later steps read and overwrite.
            FileFormatUtil.extractZipFile(targetZip, this.tempDir + File.separator);
            OPage[] pages = document.getPages();
            int pageCount = pages.length;

            int index;
            int annotIndex;
            // Runs over every page for its annotations even when nothing changed, so
            // Annotation.xml files and the shared index are rebuilt from the model.
            for (annotIndex = 0; annotIndex < pageCount; ++annotIndex) {
                int pageId = pages[annotIndex].getID();
                OBox pBox = pages[annotIndex].getPageArea().getPhysicalBox();
                if (pBox != null) {
                    this.pageBoundary = toRoundedPt(pBox.getX()) + " " + toRoundedPt(pBox.getY()) + " " + toRoundedPt(pBox.getWidth()) + " " + toRoundedPt(pBox.getHeight());
                }

                OLayer[] layers = pages[annotIndex].getLayers();
                // Existing archives may keep pages under Pages/Page_n or directly as Page_n; the
                // first form is used when that folder exists.
                String pageDir = "Pages/Page_" + annotIndex;
                if (!(new File(this.outDir + File.separator + pageDir + File.separator)).exists()) {
                    pageDir = "Page_" + annotIndex;
                }

                for (index = 0; index < layers.length; ++index) {
                    this.writeAnnotations(layers[index], pageId, pageDir);
                }
            }

            // Saved before Document.xml is patched to reference it.
            if (this.annotDoc != null) {
                this.saveXml(this.outDir + File.separator + "Annotations.xml", this.annotDoc);
            }

            // OFD.xml at the archive root names the document part through DocBody/DocRoot.
            Document ofdDoc = new ESAXReader().read(new FileInputStream(this.tempDir + File.separator + "OFD.xml"));
            Element ofdRoot = ofdDoc.getRootElement();
            if (ofdRoot != null && "OFD".equalsIgnoreCase(ofdRoot.getName())) {
                Element docBody = ofdRoot.element("DocBody");
                if (docBody != null) {
                    Element docRootElem = docBody.element("DocRoot");
                    // DocRoot is read without a null check, so a DocBody lacking it ends in the
                    // catch block and returns false.
                    String docRootLoc = docRootElem.getText();
                    if (StyleParser.hasText(docRootLoc)) {
                        String docPath = this.tempDir + File.separator + docRootLoc;
                        if (ShapeUtil.isExistingFile(docPath)) {
                            Document docXml = new ESAXReader().read(new FileInputStream(docPath));
                            Element docRoot = docXml.getRootElement();
                            if (docRoot == null || !"Document".equalsIgnoreCase(docRoot.getName())) {
                                return false;
                            }

                            Element commonData = docRoot.element("CommonData");
                            if (commonData != null) {
                                Element maxUnitId = commonData.element("MaxUnitID");
                                if (maxUnitId != null) {
                                    // MaxUnitID is updated to the model's highest object id so ids
                                    // given to new annotations stay unique.
                                    maxUnitId.setText(Integer.toString(document.getObjectMaxID()));
                                }
                            }

                            Element annotations = docRoot.element("Annotations");
                            if (annotations != null) {
                                docRoot.remove(annotations);
                            }

                            // CustomTags must follow Annotations, so it is moved behind the new entry.
                            Element customTags = docRoot.element("CustomTags");
                            if (customTags != null) {
                                customTags.detach();
                            }

                            // The old Annotations element is replaced by one pointing at the
                            // Annotations.xml just written; it has no namespace.
                            annotations = docRoot.addElement(new QName("Annotations", null));
                            annotations.addText("Annotations.xml");
                            if (customTags != null) {
                                docRoot.add(customTags);
                            }

                            // The patched document is written to Doc_0/Document.xml, whatever path
                            // DocRoot named.
                            String documentPath = this.outDir + File.separator + "Document.xml";
                            this.saveXml(documentPath, docXml);
                            return true;
                        }

                        return false;
                    }

                    return false;
                }

                return false;
            }

            return false;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

    /**
     * Same millimetre scaling as toRoundedMm but kept to four decimals; with pixelsPerCm at 37.8,
     * 100 gives 264550.26, rounded 264550, so 26.455.
     */
    public static float toRoundedPt(float value) {
        // Used for boxes and boundaries, where the extra precision is kept.
        return Math.round(value * 100000.0F / MeasureUtil.pixelsPerCm) / 10000.0F;
    }

    // Writes runs of equal values as "g <count> <value>".
    public static String encodeFloatRuns(float[] values) {
        StringBuffer buffer = new StringBuffer();
        // values[0] is read before the loop, so an empty array is not accepted.
        float current = values[0];
        int count = values.length;
        int runCount = 1;

        // Walking [1,1,1,2]: at index 0 the run length reaches 3, "g 3 1.0" is written and index
        // jumps to 2; the loop then lands on index 3 and writes "2.0", giving "g 3 1.0 2.0".
        for (int index = 0; index < count; ++index) {
            if (index < count - 1) {
                current = values[index];

                // The inner loop only counts: it advances nextIndex and runCount while the next
                // value equals current.
                for (int nextIndex = index + 1; nextIndex < count && current == values[nextIndex]; ++runCount) {
                    ++nextIndex;
                }
            }

            // The last value skips the scan above, so it is written alone unless it was already
            // consumed by a run.
            if (runCount > 1) {
                buffer.append("g");
                buffer.append(" ");
                buffer.append(runCount);
                buffer.append(" ");
                buffer.append(current);
                // Skips the rest of the run; the loop's own ++index then moves past the run's last
                // element. runCount is reset for the next value.
                index += --runCount;
                runCount = 1;
            } else {
                buffer.append(values[index]);
            }

            if (index < count - 1) {
                buffer.append(" ");
            }
        }

        return buffer.toString();
    }

    /**
     * Path setup for the OFD route: same temp and Doc_0 layout as initSession, but no folders are
     * created and no media or font lists are made, since the folders come from the extracted
     * archive.
     */
    private void initPaths(File sourceFile, String targetZip) {
        this.zipPath = targetZip;
        this.fileName = sourceFile.getName();
        if (FileUtil2.fcDir == null) {
            FileUtil2.fcDir = FileUtil2.getFcDir();
        }

        this.tempDir = FileUtil2.fcDir + this.fileName;
        this.outDir = this.tempDir + File.separator + "Doc_0";
        File outDirFile = new File(this.outDir);
        this.ofdNamespace = new Namespace("ofd", "http://www.ofdspec.org/2016");
    }

    /**
     * Builds Document.xml for a converted application document. CommonData and Pages are created
     * first so they lead the element order, and their content is appended later once the pages
     * have filled the shared collections.
     */
    private boolean exportDocument(Object workBookOrDocument, File sourceFile, String targetZip) {
        try {
            // Creates folders and empty collections; every later write depends on this.
            this.initSession(sourceFile, targetZip);
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("Document", this.ofdNamespace));
            Element commonData = addNamedElement(root, "CommonData");
            Element pages = addNamedElement(root, "Pages");
            // Returns before any page is written, so nothing is zipped.
            if (this.isCancelled()) {
                return false;
            }

            OLib lib;
            ODocument ofd;
            if (this.ofdSource) {
                ofd = (ODocument) workBookOrDocument;
                lib = ofd.getLib();
                OPage[] pageList = ofd.getPages();
                int pageCount = pageList.length;

                for (int index = 0; index < pageCount; ++index) {
                    this.writePage(index, pages, pageList[index], lib);
                }
            } else {
                // The converter receives this exporter and the Pages element; the returned
                // ODocument supplies the font library, outline, bookmarks and tags used below.
                ofd = OUtilities.convertPage(workBookOrDocument, this.appType, this, pages, this.pageOptions);
                lib = ofd.getLib();
            }

            this.hasPendingWork();
            int index;
            // The goto targets are written into their reserved Actions elements before the
            // held-back pages are saved. pageDocs is filled only for pages that queued goto
            // actions, so both lists exist together.
            if (this.gotoActions != null) {
                int actionCount = this.gotoActions.size();

                for (index = 0; index < actionCount; ++index) {
                    this.writeAction(this.gotoActions.get(index), this.actionElements.get(index));
                }

                int docCount = this.pageDocs.size();

                for (index = 0; index < docCount; ++index) {
                    this.saveXml(this.pageLocs.get(index), this.pageDocs.get(index));
                }
            }

            // The outline root itself is not written, only its kids, each as a top-level
            // OutlineElem.
            OutlineElem outline = ofd.getRootOutline();
            if (outline != null) {
                OutlineElem[] kids = outline.getKids();
                if (kids != null) {
                    Element outlines = addNamedElement(root, "Outlines");
                    int count = kids.length;

                    for (index = 0; index < count; ++index) {
                        this.writeOutline(kids[index], outlines);
                    }
                }
            }

            // Every permission is granted; Copies -1 is written with Printable true.
            Element permissions = addNamedElement(root, "Permissions");
            Element permElem = addNamedElement(permissions, "Edit");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "Annot");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "Export");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "Signature");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "Watermark");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "PrintScreen");
            permElem.addText("true");
            permElem = addNamedElement(permissions, "Print");
            permElem.addAttribute("Printable", "true");
            permElem.addAttribute("Copies", "-1");
            long modDate;
            // ValidPeriod starts at the creation time from the properties, or at the current time
            // when there are none.
            if (this.docProperties != null) {
                modDate = PropertyWriter.getCreateTime(this.docProperties);
            } else {
                modDate = System.currentTimeMillis();
            }

            if (modDate > 0L) {
                String dateStr = formatDate(modDate);
                if (StyleParser.hasText(dateStr)) {
                    permElem = addNamedElement(permissions, "ValidPeriod");
                    permElem.addAttribute("StartDate", dateStr);
                }
            }

            OBookmark[] bookmarks = ofd.getBookmarks();
            if (bookmarks != null) {
                Element bookmarksElem = addNamedElement(root, "Bookmarks");
                int bookmarkCount = bookmarks.length;

                for (index = 0; index < bookmarkCount; ++index) {
                    this.writeBookmark(bookmarks[index], bookmarksElem);
                }
            }

            // The annotation index gathered over all pages is saved and referenced from the
            // document root.
            if (this.annotDoc != null) {
                this.saveXml(this.outDir + File.separator + "Annotations.xml", this.annotDoc);
                Element annotationsElem = addNamedElement(root, "Annotations");
                annotationsElem.addText("Annotations.xml");
            }

            // Both resource files depend on collections filled while pages were written, so they
            // come after all page output.
            this.writePublicRes(lib);
            boolean hasMediaRes = this.writeMediaRes();
            // These elements go into the CommonData element made at the start, so they appear
            // there despite being added late.
            Element dataElem = addNamedElement(commonData, "MaxUnitID");
            dataElem.addText(Integer.toString(ofd.getObjectMaxID()));
            dataElem = addNamedElement(commonData, "PageArea");
            // Uses the area of page index 0; stays empty if that page had no area.
            this.writePageArea(dataElem, this.firstPageArea);
            dataElem = addNamedElement(commonData, "PublicRes");
            dataElem.addText("PublicRes.xml");
            if (hasMediaRes) {
                dataElem = addNamedElement(commonData, "DocumentRes");
                dataElem.addText("DocumentRes.xml");
            }

            // The document's own tag tree is preferred; the ODocument tag tree is used only when
            // it is missing.
            SemanticTree tree = ofd.getSemanticTree();
            if (tree != null) {
                ODocElement tagRoot = tree.getDocTree();
                if (tagRoot == null) {
                    tagRoot = ofd.getTagTree();
                }

                if (tagRoot != null) {
                    this.writeTagTree(tagRoot);
                    Element customTagsElem = addNamedElement(root, "CustomTags");
                    customTagsElem.addText("CustomTags.xml");
                }
            }

            // Written last, after all the files it references exist.
            this.saveXml(this.outDir + File.separator + "Document.xml", document);
            return true;
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

    /**
     * Writes DocumentRes.xml listing every embedded media file and reports whether it did, so
     * exportDocument can add the DocumentRes reference only when needed.
     */
    private boolean writeMediaRes() {
        try {
            int mediaCount = this.mediaIds.size();
            // With no media the Res folder gets no files from this class and is removed;
            // File.delete only succeeds on an empty folder.
            if (mediaCount <= 0) {
                (new File(this.resDir)).delete();
                return false;
            } else {
                Document document = DocumentHelper.createDocument();
                Element root = document.addElement(new QName("Res", this.ofdNamespace));
                root.addAttribute("BaseLoc", "Res");
                Element multiMedias = addNamedElement(root, "MultiMedias");
                String mediaId = null;

                for (int index = 0; index < mediaCount; ++index) {
                    mediaId = this.mediaIds.get(index);
                    Element mediaElem = addNamedElement(multiMedias, "MultiMedia");
                    mediaElem.addAttribute("ID", mediaId);
                    // The type comes from membership in the movie or sound lists, and everything
                    // else is an image.
                    String type = this.videoIds.contains(mediaId) ? "Video" : (this.audioIds.contains(mediaId) ? "Audio" : "Image");
                    mediaElem.addAttribute("Type", type);
                    Element mediaFile = addNamedElement(mediaElem, "MediaFile");
                    mediaFile.addText(this.mediaFiles.get(index));
                }

                this.saveXml(this.outDir + File.separator + "DocumentRes.xml", document);
                return true;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
            return false;
        }
    }

    /**
     * Writes the package entry file OFD.xml at the temp folder root with document metadata and the
     * DocRoot path; only the non-simple save route calls it.
     */
    private void writeOfdRoot() {
        try {
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("OFD", this.ofdNamespace));
            root.addAttribute("Version", "1.0");
            root.addAttribute("DocType", "OFD");
            Element docBody = addNamedElement(root, "DocBody");
            Element docInfo = addNamedElement(docBody, "DocInfo");
            Element docId = addNamedElement(docInfo, "DocID");
            // A random UUID with its hyphens removed gives a 32-character DocID, new on every
            // save.
            String uuid = UUID.randomUUID().toString();
            uuid = uuid.replaceAll("-", "");
            docId.addText(uuid);
            Element title;
            String value;
            long millis;
            if (this.docProperties != null) {
                value = PropertyWriter.getTitle(this.docProperties);
                if (StyleParser.hasText(value)) {
                    title = addNamedElement(docInfo, "Title");
                    title.addText(value);
                }

                value = PropertyWriter.getAuthor(this.docProperties);
                if (StyleParser.hasText(value)) {
                    title = addNamedElement(docInfo, "Author");
                    title.addText(value);
                }

                value = PropertyWriter.getSubject(this.docProperties);
                if (StyleParser.hasText(value)) {
                    title = addNamedElement(docInfo, "Subject");
                    title.addText(value);
                }

                value = PropertyWriter.getDescription(this.docProperties);
                if (StyleParser.hasText(value)) {
                    title = addNamedElement(docInfo, "Abstract");
                    title.addText(value);
                }

                millis = PropertyWriter.getCreateTime(this.docProperties);
                if (millis > 0L) {
                    value = formatDate(millis);
                    if (StyleParser.hasText(value)) {
                        title = addNamedElement(docInfo, "CreationDate");
                        title.addText(value);
                    }
                }

                millis = PropertyWriter.getModifyDate(this.docProperties);
                if (millis > 0L) {
                    value = formatDate(millis);
                    if (StyleParser.hasText(value)) {
                        title = addNamedElement(docInfo, "ModDate");
                        title.addText(value);
                    }
                }
            }

            // DocUsage is always Normal and sits between the dated fields and Keywords.
            title = addNamedElement(docInfo, "DocUsage");
            title.addText("Normal");
            if (this.docProperties != null) {
                value = PropertyWriter.getKeywords(this.docProperties);
                if (StyleParser.hasText(value)) {
                    title = addNamedElement(docInfo, "Keywords");
                    Element keyword = addNamedElement(title, "Keyword");
                    keyword.addText(value);
                }
            }

            title = addNamedElement(docInfo, "Creator");
            title.addText("Sample_Suite");
            title = addNamedElement(docInfo, "CreatorVersion");
            title.addText(SystemConfig.getVersion());
            if (this.docProperties != null) {
                // Each custom property is read from the property store under its name plus
                // ".value"; empty values are skipped and others are trimmed.
                String[] propertyNames = this.docProperties.getCustomPropNames();
                if (propertyNames != null && propertyNames.length > 0) {
                    Element customDatas = addNamedElement(docInfo, "CustomDatas");
                    int count = propertyNames.length;

                    for (int index = 0; index < count; ++index) {
                        value = (String) this.docProperties.getProperty(propertyNames[index].concat(".value"));
                        if (StyleParser.hasText(value)) {
                            Element customData = addNamedElement(customDatas, "CustomData");
                            customData.addAttribute("Name", propertyNames[index]);
                            customData.addText(value.trim());
                        }
                    }
                }
            }

            // Points at Doc_0/Document.xml, matching the outDir layout that initSession creates.
            title = addNamedElement(docBody, "DocRoot");
            title.addText("Doc_0/Document.xml");
            value = this.tempDir + File.separator + "OFD.xml";
            this.saveXml(value, document);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * Adds a child in the session namespace; it must not be called before initSession or initPaths
     * has set ofdNamespace.
     */
    public Element addNamedElement(Element parent, String name) {
        return parent.addElement(new QName(name, this.ofdNamespace));
    }

    /**
     * Part of the BuildStore contract; nothing needs opening, since all setup happens in save.
     */
    @Override
    public void open() {
    }

    /**
     * Writes one page's entry in Document.xml and its Content.xml under Pages/Page_<index>. Public
     * so the page converter can call it with the Pages element from exportDocument.
     */
    public void writePage(int pageIndex, Element parent, OPage page, OLib lib) {
        try {
            Element pageElem = addNamedElement(parent, "Page");
            int pageId = page.getID();
            pageElem.addAttribute("ID", Integer.toString(pageId));
            // The folder name uses the page index, while the ID attribute uses the page's own id;
            // the two may differ.
            String pageDir = "Pages/Page_" + pageIndex;
            pageElem.addAttribute("BaseLoc", pageDir + "/Content.xml");
            String pageOutDir = this.outDir + File.separator + pageDir;
            FileUtil2.ensureDirectory(pageOutDir);
            Document document = DocumentHelper.createDocument();
            Element root = document.addElement(new QName("Page", this.ofdNamespace));
            Element areaElem = addNamedElement(root, "Area");
            PageArea pageArea = page.getPageArea();
            this.writePageArea(areaElem, pageArea);
            // Only index 0 sets the document default area.
            if (pageIndex == 0) {
                this.firstPageArea = pageArea;
            }

            // Reset before the layers so the flag reflects only this page's goto actions.
            this.deferredActions = false;
            Element contentElem = addNamedElement(root, "Content");
            OLayer[] layers = page.getLayers();
            int count = layers.length;

            for (int index = 0; index < count; ++index) {
                this.writeLayer(contentElem, layers[index], lib, pageId, pageDir);
            }

            // Pages with goto actions are saved once the action targets have been written.
            if (this.deferredActions) {
                if (this.pageDocs == null) {
                    this.pageDocs = new Vector();
                    this.pageLocs = new Vector();
                }

                this.pageDocs.addElement(document);
                this.pageLocs.addElement(pageOutDir + File.separator + "Content.xml");
            } else {
                String contentPath = pageOutDir + File.separator + "Content.xml";
                this.saveXml(contentPath, document);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * Adds a file or folder tree to the zip with entry names relative to basePath; base /t/x and
     * file /t/x/Doc_0/Document.xml give "Doc_0/Document.xml".
     */
    public void zipRecursive(File source, String basePath, ZipOutputStream zipOut) throws IOException {
        String name = source.toString();
        // Dropping basePath leaves a leading separator, which the next substring removes;
        // separators are then turned into forward slashes, as zip entry names require.
        if (name.startsWith(basePath)) {
            name = name.substring(basePath.length());
            if (name.length() > 0) {
                name = name.substring(1);
                name = name.replace(File.separator, "/");
                name = name.replace("\\", "/");
            }
        }

        File[] files;
        int count;
        int index;
        // The root folder maps to an empty name and gets no entry of its own; other folders get an
        // entry ending in "/".
        if (source.isDirectory()) {
            if (name.length() > 0) {
                zipOut.putNextEntry(new ZipEntry(name + "/"));
                zipOut.closeEntry();
            }

            // listFiles can return null for an unreadable folder, in which case its contents are
            // skipped.
            files = source.listFiles();
            if (files != null) {
                count = files.length;

                for (index = 0; index < count; ++index) {
                    if (files[index] != null) {
                        this.zipRecursive(files[index], basePath, zipOut);
                    }
                }
            }
        } else {
            // Files are streamed through the shared buffer; the input is closed only after the
            // entry is closed.
            if (source.isFile()) {
                FileInputStream inputStream = new FileInputStream(source);
                ZipEntry entry = new ZipEntry(name);
                zipOut.putNextEntry(entry);

                while ((this.bytesRead = inputStream.read(this.buffer)) > 0) {
                    zipOut.write(this.buffer, 0, this.bytesRead);
                }

                zipOut.closeEntry();
                inputStream.close();
            }
        }

    }

    /**
     * Zips the whole temp folder tree into one archive, so OFD.xml lands at the archive root.
     * Errors are printed rather than returned, so save still reports success.
     */
    public void zipDirectory(String outDir, String outZip) {
        try {
            // The buffer is set here because zipRecursive reads through it.
            this.buffer = new byte[512];
            File source = new File(outDir);
            ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(outZip));
            this.zipRecursive(source, outDir, zipOut);
            zipOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Entry point: validates the arguments, exports by appType, zips the temp folder to filePath
     * on success and always ends with dispose, which deletes the temp folder.
     */
    @Override
    public boolean save(Object sourceObject, File sourceFile, String filePath) {
        // Null arguments skip all work, but the session is still disposed.
        if (sourceObject != null && sourceFile != null && filePath != null) {
            try {
                Object source;
                boolean exported;
                WorkBook book;
                WPDocument wordDocument;
                // Each application route sets docProperties before exporting so writeOfdRoot and
                // ValidPeriod can read metadata.
                if (this.appType == 1) {
                    wordDocument = (WPDocument) sourceObject;
                    source = wordDocument;
                    if (source == null || wordDocument.getSysSheet() == null || wordDocument.getAuxSheet() == null) {
                        return false;
                    }

                    // A word-processing document without both of its sheets is rejected before any
                    // folder is created.
                    this.docProperties = wordDocument.getAuxSheet().getOwner();
                    exported = this.exportDocument(source, sourceFile, filePath);
                } else if (this.appType == 0) {
                    book = (WorkBook) sourceObject;
                    source = book;
                    if (source == null) {
                        return false;
                    }

                    this.docProperties = book.getParent();
                    exported = this.exportDocument(source, sourceFile, filePath);
                } else if (this.appType == 2) {
                    PresentationModel presentationModel = (PresentationModel) sourceObject;
                    source = presentationModel;
                    if (source == null) {
                        return false;
                    }

                    this.docProperties = presentationModel.getDocument6().getOwner();
                    exported = this.exportDocument(source, sourceFile, filePath);
                } else if (OUtilities.isOFDApp(this.appType)) {
                    ODocument document;
                    if (this.simpleMode) {
                        document = ((OWord) sourceObject).getDocument();
                    } else {
                        this.ofdSource = true;
                        document = ((OWord) sourceObject).getDocument();
                    }

                    exported = this.convertOfdDocument(document, sourceFile, filePath);
                } else {
                    exported = false;
                }

                // Zipping needs the temp path and zip target set by a successful session.
                if (exported && this.tempDir != null && this.zipPath != null) {
                    // Simple mode keeps the OFD.xml already in the folder; otherwise it is
                    // rewritten with current metadata.
                    if (!this.simpleMode) {
                        this.writeOfdRoot();
                    }

                    // Must run before the finally block, since dispose deletes the temp folder.
                    this.zipDirectory(this.tempDir, this.zipPath);
                    return true;
                }

                return false;
            } catch (Exception e) {
                ShapeUtil.logException(e);
                ErrorLog.logException(e);
                return false;
            } finally {
                // dispose runs on success, failure and exception alike, so no session state or
                // temp files survive a call.
                this.hasPendingWork();
                this.dispose();
            }
        } else {
            this.hasPendingWork();
            this.dispose();
            return false;
        }
    }

    @Override
    public void release() {
    }

    /**
     * Returns null; the result of this exporter exists only as the archive on disk.
     */
    @Override
    public byte[] toBytes() {
        return null;
    }

    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Always reports false; the calls in this class ignore its result.
     */
    public boolean hasPendingWork() {
        return false;
    }

    /**
     * Resets per-session state and deletes the temp folder; appType, simpleMode and ofdSource are
     * not reset here.
     */
    @Override
    public void dispose() {
        this.buffer = null;
        this.zipPath = null;
        this.fileName = null;
        this.pageBoundary = null;
        this.cancelled = false;
        if (this.tempDir != null) {
            // Removes the whole working tree, including the extracted or generated parts, after
            // zipping.
            FileUtil2.deleteRecursively(new File(this.tempDir));
        }

        this.tempDir = null;
        this.outDir = null;
        this.resDir = null;
        this.docProperties = null;
        this.firstPageArea = null;
        // The namespace is detached before being dropped, since it is recreated at the start of
        // every session.
        if (this.ofdNamespace != null) {
            this.ofdNamespace.detach();
            this.ofdNamespace = null;
        }

        if (this.idTable != null) {
            this.idTable.dispose();
            this.idTable = null;
        }

        if (this.mediaIds != null) {
            this.mediaIds.clear();
            this.mediaIds = null;
        }

        if (this.mediaFiles != null) {
            this.mediaFiles.clear();
            this.mediaFiles = null;
        }

        if (this.videoIds != null) {
            this.videoIds.clear();
            this.videoIds = null;
        }

        if (this.audioIds != null) {
            this.audioIds.clear();
            this.audioIds = null;
        }

        if (this.gotoActions != null) {
            this.gotoActions.clear();
            this.gotoActions = null;
        }

        if (this.actionElements != null) {
            this.actionElements.clear();
            this.actionElements = null;
        }

        if (this.pageDocs != null) {
            this.pageDocs.clear();
            this.pageDocs = null;
        }

        if (this.pageLocs != null) {
            this.pageLocs.clear();
            this.pageLocs = null;
        }

        if (this.annotDoc != null) {
            this.annotDoc.clearContent();
            this.annotDoc = null;
        }

        if (this.annotsRoot != null) {
            this.annotsRoot.clearContent();
            this.annotsRoot = null;
        }

        if (this.pageOptions != null) {
            this.pageOptions = null;
        }

    }
}
