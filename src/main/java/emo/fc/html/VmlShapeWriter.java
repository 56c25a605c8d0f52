package emo.fc.html;

import emo.fc.util.ExceptionLogger;

import emo.style.FormulaToken;
import emo.style.PictureObject;
import emo.style2.ColorScheme;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.link.FileLink;
import app.doors.AttributeTable;
import app.doors.IntHashtable2;
import emo.book.model.DocumentStore;
import emo.book.model.SheetView;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.pg.model.group.ShapeGroup2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;
import org.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import emo.commonkit.ImageFileHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.DoorsRecord;
import app.doors.ShapeIdTable;
import emo.fc.convert.PictureWriter;
import emo.drawing.shape.GroupShape;
import emo.elbow.ElbowConnector;
import emo.elbow.Formula2; // choice: the handle formula (primary,secondary pair) is emo.elbow.Formula2; emo.graph.shape has no file
import emo.elbow.Connector; // choice: the v:h adjust handle (points 0-4: position, xrange, yrange, polar, radiusrange) is emo.elbow.Connector
import emo.drawing.shape.ShapeObject;
import emo.main.MainControl;
import emo.pg.model.shape.TextAnimation;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.Slide;
import emo.wp.model.AuxSheetUtil;
import emo.commonkit.link.LinkHandler;
import emo.ss.model.layer.edit.ViewContext;
import emo.fc.para.FileUtil2;
import emo.pg.model.group.ShapeGroup2; // was emo.pg.model.group.PageModel (unused here): the page group that slides and masters extend
import emo.pg.model.shape.TextAnimation;
import app.wp.control.TextObject;
import java.text.NumberFormat;
import emo.commonkit.AttrHelper;
import emo.chart.attr.ChartObject;
import emo.drawing.shape.ShapeHelper;
import emo.elbow.GuideFormula;
import emo.graphics.shape.animation.AnimationObject;
import emo.interfacekit.table.TableLookup;
import emo.layout.ColorHelper;
import emo.doors.settings.PropertyWriter;
import emo.style2.ShapeStyle;
import java.util.ArrayList;
import emo.elbow.ElbowConnector;
import emo.shape.TextArtShape;
import emo.commonkit.CellTextUtil;
import emo.elbow.ArcShape;
import orge.dom4j.Attribute;
import org.dom4j.tree.AbstractElement;
import emo.i.build.DataStream;
import emo.fc.convert.PatternTables;
import app.shape.edit.ObjectRotator;
import orge.dom4j.DocumentFactory;
import emo.commonkit.ShadowHelper;
import emo.book.model.SheetViewport;
import emo.elbow.Connector2;
import emo.drawing.model.ShapeModel;
import emo.g.style.CharAttrs;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.media.MediaObject;
import emo.fc.convert.PictureLoader;
import app.shape.edit.ShapeFlags;
import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import emo.commonkit.font.FontNameUtil;
import emo.doors.codec.Delimiters;
import emo.editor.control.SolidObjectEditor;
import emo.g.style.BulletAttrs;
import emo.ole.embed.EmbeddedPicture;
import emo.pg.model.group.SlidePlaceholder;
import emo.fc.d.writer.DocConvertUtil;
import emo.resource.object.format.TextureConstantsObj;
import emo.style.FillPainter;
import orge.dom4j.tree.IFElement;

// Writes VML markup for shapes.
public class VmlShapeWriter
{
  /**
   * Source of the namespaces (vmlNs, officeNs, pptNs, wordNs, excelNs), of the files folder,
   * relative folder and file-name generator, of clipMode and of the embedded object counter. init
   * sets it and release clears it, so every writing method assumes init has run with a non-null
   * context.
   */
  protected HtmlExporter3 context;

  /**
   * Selects the output dialect. Most methods branch on it and treat 1 and 2 apart from all other
   * values. init stores it, with 8 stored as 2, and the container form of writeShape overwrites it
   * with 4, 5 or 7 taken from the page type before any shape of that page is written.
   */
  private int docType;

  /**
   * When set, writeShape(Element, EditableObject, boolean) writes the VML straight into the given
   * element instead of an "[if gte vml 1]" block, and docType 2 then adds no img fallback for the
   * shape.
   */
  protected boolean convertToGif;

  /**
   * Raised by writePosition(EditableObject, ...) when a shape aligned against the margin or
   * against horizontal reference 2 has a negative left and an alignment code outside 0-4; nothing
   * in this class lowers it again.
   */
  protected boolean exportFlag;

  /**
   * Object id to the "_x0000_s" id writeShapeBody generated for it; created on the first
   * writeShape call and emptied and dropped by release.
   */
  protected HashMap<Integer, String> idMap;

  /**
   * Numeric tail of the next generated "_x0000_s" id. writeShapeBody and writeShapeFill
   * post-increment it, reset puts it back to 1026, and the container form of writeShape moves it
   * to the start of the next block of 1024, so each page gets its own id range.
   */
  protected int shapeIdCounter = 1026;

  /**
   * Set by writePicture when it had to render the picture into a new PNG itself.
   * writeShape(Element, Element, int, boolean) clears it before the image data is written;
   * afterwards writeLine turns the stroke off for such shapes and writePicture skips the crop
   * attributes.
   */
  private boolean converted;

  /**
   * Becomes true once addShapeType(Element) has written the shared generic shapetype;
   * writeShape(Element, boolean) then returns before writing it again, so that definition appears
   * at most once until init clears the flag.
   */
  private boolean hasTextFrame;

  /**
   * Holds the shapetype number addShape put into the shape element's "#_x0000_t" type reference;
   * writeShape2 hands it on as the type override of writeShapeBody and as the type of the child
   * writer so both agree with that reference.
   */
  private int baseZIndex;

  /**
   * The object currently written. Almost every helper reads it instead of taking a parameter, and
   * writeGroup replaces it with each child in turn, so a caller that continues with the group
   * itself must set it again afterwards, as writeShape does before the fallback image.
   */
  private EditableObject shape;

  /**
   * Page or slide container given to the container form of writeShape; supplies the colour scheme,
   * the zoom used for placeholder names, the page fill read at getScrollY and the master data for
   * addShapeRanges. It stays null until that method runs.
   */
  private ShapeGroup2 pageModel;

  /**
   * Sheet being exported for docType 1, taken from the holder in writeShapeAt; read for row
   * heights, column widths, the shape order list, the workbook's defined names and the sheet names
   * used in hyperlinks.
   */
  private SheetView context2;

  /**
   * Object id (and shape id) to the id string writeShapeBody gave the shape, or to its function
   * name for types 204-282. Created on first use, emptied by reset, releaseView and release, and
   * read by getShapeId, writeConnector, writeImageAttributes, writeOleObject and addShapeRanges.
   */
  private IntHashtable2 docsView;

  private String prefixName;

  /**
   * Set by init for docType 2 or 8 outside clip mode. addTextBoxStyle writes text-box text through
   * it in text box mode, and writeShape marks it when a written shape floats with layout 4 or 5.
   */
  private AnchorHolder anchorHolder;

  /**
   * Clip-mode counterpart of anchorHolder, set by init for docType 2 or 8 when context.clipMode is
   * on; addTextBoxStyle falls back to it when anchorHolder is null.
   */
  private HtmlExporter groupHolder;

  /**
   * Helper for containers, taken from the third argument of the container form of writeShape. It
   * carries the animation map built by buildShapeMap, the exportsAsImage test, the document whose
   * style tables are written, the margins and the length formatter used for master ranges; most
   * readers test it for null first.
   */
  private ImageFilter exporter;

  /**
   * docType 1 holder set by init when the holder is an HtmlExporter4. It gives the sheet, the file
   * extension of sheet pages, the text writer, and the horizontal and vertical alignment levels of
   * the text it last wrote, which notes and text boxes copy into ClientData.
   */
  private HtmlExporter4 primaryHolder;

  private VmlFileManager fileMgr;

  /**
   * Set by writeShapeAt for each shape. In this mode z-indexes come from a running counter, shapes
   * go into an "[if excel]" block, the fallback image needs no conditional block, and positions
   * start at 0,0.
   */
  private boolean excelMode;

  /**
   * When set, z-indexes found in the sheet order list are offset by imageCounter; writeShapeAt
   * raises it for every excelMode shape and lowers it when the sheet changes.
   */
  private boolean layoutFlag;

  /**
   * Running z-index for excelMode shapes. writeShapeBody turns 0 into 1 and increments any other
   * value, so the first shape of a sheet gets 1 and later ones 2, 3 and so on; writeShapeAt resets
   * it to 0 on a new sheet.
   */
  private int imageCounter = 0;

  /**
   * Number of leading rows whose heights are subtracted from a docType 1 shape's vertical
   * position, both in getPointPosition and in the connector case of writePosition.
   */
  private int boundsX;

  /**
   * Number of leading columns whose widths are subtracted from a docType 1 shape's horizontal
   * position, the column counterpart of boundsX.
   */
  private int boundsY;

  /**
   * Master index to a one-slot array holding a clone of the shape range block built for that
   * master, or null when the master had nothing to write, so addShapeRanges builds each master
   * once and later slides reuse it.
   */
  private IntHashtable2 auxView;

  /**
   * Image path cache with two kinds of keys: exportImage stores the rendered fallback under the
   * metafile name without its extension, and writePicture stores the written file's bare name
   * under the picture's source path. Only release clears it.
   */
  private HashMap<String, String> attrCache;

  /**
   * When set, written file references are prefixed with context.relativeDir instead of being bare
   * file names. init sets it for type 2 and clears it for the others, and writeShape sets it in
   * clip mode until the next init.
   */
  private boolean useRelativePaths;

  /**
   * Unit appended to lengths in style values, wrap distances, callout and shadow offsets,
   * extrusion depth, stroke weight and font sizes.
   */
  private String unitSuffix = "pt";

  /**
   * Creates a writer without a holder object; init then clears every holder field.
   */
  public VmlShapeWriter(int docType, HtmlExporter3 gvml)
  {
    this(docType, gvml, null);
  }

  /**
   * Delegates to init, which also decides which holder field the third argument is stored in.
   */
  public VmlShapeWriter(int docType, HtmlExporter3 gvml, Object obj)
  {
    init(docType, gvml, obj);
  }

  /**
   * Writes the id, adjust, hyperlink, style, fill, alt and from/to attributes of the shape element
   * e2 and returns the type used. e1 is the parent; less is true for group calls and makes
   * writePosition add coordorigin and coordsize; ddd is true for nested shapes, which get unitless
   * coordinates; ad overrides the shape type when it is not negative. writeGroup passes -1 and
   * writeShape2 passes the type addShape chose.
   */
  private int writeShapeBody(Element e1, Element e2, boolean less, boolean ddd, int ad)
  {
    int type = ad >= 0 ? ad : shape.getShapeType();

    String shapeName = null;
    // Types 204 to 282 take their element id from ShapeUtil.getFunctionName when it returns one;
    // the generated id is then written as o:spid below.
    if (type >= 204 && type <= 282)
    {
      shapeName = ShapeUtil.getFunctionName(type); // choice: getFunctionName names shape types 204-281 (ShapeRtfWriter writes it as wzName)
      if (shapeName != null)
        e2.addAttribute("id", shapeName);
    }
    // A watermark gets a fixed id chosen by object type (0 or 2); it replaces any function name id
    // set above, and watermarks of other object types get none.
    String watermarkId = null;
    if (shape.getWatermark() != null)
    {
      int ss = shape.getObjectType();
      if (ss == 0)
        watermarkId = "WordPictureWatermark3";
      else if (ss == 2)
        watermarkId = "PowerPlusWaterMarkObject3";
    }
    if (watermarkId != null)
    {
      e2.addAttribute("id", watermarkId);
    }

    // Ids run from the counter: with shapeIdCounter at 1026 this shape becomes "_x0000_s1026" and
    // the next shape 1027. idMap records the generated id even when the element shows another id.
    String sid = "_x0000_s" + shapeIdCounter++;
    idMap.put(shape.getObjectId(), sid);

    if (docsView == null)
    {
      docsView = new IntHashtable2(10);
    }
    // docsView keeps the function name when one was found, otherwise the generated id, so
    // connector rules, img v:shapes and OLE ShapeID refer to a value the element carries as id or
    // o:spid.
    if (type >= 204 && type <= 282 && shapeName != null)
    {
      docsView.put(shape.getObjectId(), shapeName);
    }
    else
    {
      docsView.put(shape.getObjectId(), sid);
    }
    // For docType 4 outside a group the parent element also receives the generated id.
    if ((!ddd) && (docType == 4))
    {
      e1.addAttribute("id", sid);
    }
    QName name = null;
    // Three id layouts: function-name and watermark shapes keep that id and get the generated one
    // as o:spid; named docType 1 shapes use their own name as id with the generated o:spid; every
    // other shape uses the generated id as id.
    if (((type >= 204) && (type <= 282)) || (watermarkId != null))
    {
      name = new QName("spid", context.officeNs);
      e2.addAttribute(name, sid);
    }
    else if ((docType == 1) && (!shape.isUnnamed()))
    {
      e2.addAttribute("id", shape.getName());
      name = new QName("spid", context.officeNs);
      e2.addAttribute(name, sid);
    }
    else
    {
      e2.addAttribute("id", sid);
    }

    // Only a group call (less) for object type 21 marks the element as editable as a canvas.
    if ((less) && (shape.getObjectType() == 21))
    {
      e2.addAttribute("editas", "canvas");
    }

    // Arcs (type 19) get a 20-slot array that writeAdjustValues fills and writePath later turns
    // into the arc path and coordsize, so the adjust step must run before the path step, as it
    // does here.
    int[] path = null;
    if (type == 19)
    {
      path = new int[20];
    }

    writeAdjustValues(e2, path);

    // Hyperlinks are written only for docTypes 1 and 2; addHyperlink adds nothing when the link's
    // path is empty.
    if ((docType == 1) || (docType == 2))
    {
      if (shape.getHyperlink() != null)
      {
        addHyperlink(e2, (FileLink)shape.getHyperlink());
      }
    }

    DefaultIValue style = new DefaultIValue();
    // Absolute positioning is left off only for a top-level docType 2 shape with layout type 6;
    // text-indent 0 is always written.
    if ((docType != 2) || (ddd) || (shape.getLayoutType() != 6))
    {
      style.addAttribute("position", "absolute");
    }
    style.addAttribute("text-indent", "0");

    // Lines carry their placement as from/to, added at the end by addFromTo, rather than left,
    // top, width and height; a docType 2 line still gets left 0.
    if (!"line".equalsIgnoreCase(e2.getName()))
    {
      writePosition(ddd, style, less, e2);
    }
    else if (docType == 2)
    {
      style.addAttribute("left", "0");
    }

    // Connector types take rotation and flip from the connector; shapes of category 3 or marked
    // frame-only are written without rotation or flip, and that same test later blocks their fill.
    boolean bignum = ShapeUtils2.isSpecialType(type, false);
    int oz = ShapeUtil.getShapeCategory(shape); // choice: category 3 is the kind the twin passages (HtmlExporter, AbstractUofWriter, TableWriter) write unrotated, as getShapeCategory(shape) == 3
    boolean ss = (oz == 3) || (shape.isFrameOnly());
    if (!ss)
    {
      writeRotation(bignum, style);
      writeFlip(bignum, style, type);
    }

    // Top-level docType 2 shapes add z-index, alignment, wrap distances, overlap flags and wrap
    // polygon through writePosition(EditableObject, ...).
    if (docType == 2)
    {
      if (!ddd)
      {
        writePosition(shape, style, e2);
      }
    }
    else if ((docType == 1) && (!ddd))
    {
      // docType 1 z-index. In excelMode the counter gives 1 for the first shape and then 2, 3 and
      // so on. Otherwise the shape's position in the sheet order list decides: at index 2 the
      // value is "3", or imageCounter + 3 when layoutFlag is set; a shape missing from the list,
      // or a missing list, gets "1".
      String et;
      if (excelMode)
      {
        imageCounter = (imageCounter == 0 ? 1 : ++imageCounter);
        et = String.valueOf(imageCounter);
      }
      else
      {
        et = "1";
        int[] zIndex = (int[])context2.getRecord().getAttribute(201, 43); // choice: the shape order list (201,43) is kept on the sheet record, as ShapeUtil, AutoShapeManager and HtmlExporter4 read it
        if (zIndex != null)
        {
          int zz = shape.getObjectId();
          int len = zIndex.length;
          for (int i = 0; i < len; i++)
          {
            if (zIndex[i] == zz)
            {
              et = String.valueOf((layoutFlag ? imageCounter + i : i) + 1);
              break;
            }
          }
        }
      }
      style.addAttribute("z-index", et);
    }

    // Outside docType 2, hidden shapes get visibility hidden; docType 1 object type 10 is visible
    // only when getLeftMargin returns 1 and hidden otherwise.
    if (docType != 2)
    {
      int v = shape.getHiddenFlag();
      if (v == 1)
      {
        style.addAttribute("visibility", "hidden");
      }
      else if ((docType == 1) && (shape.getObjectType() == 10))
      {
        String et = shape.getLeftMargin() == 1 ? "visible" : "hidden";
        style.addAttribute("visibility", et);
      }
    }

    // Freeform and arc paths are written on the element here; lines have none.
    if (!"line".equalsIgnoreCase(e2.getName()))
    {
      writePath(e2, path);
    }

    // The fill is read from the shape's own attribute row: the fill type column and the fill
    // index, the same pair writeShape(Element, boolean) tests.
    AttributeTable attrs = shape.getDocument().getModel().getRecordCache(); // choice: the shape's record, as the first-commit twin in this class (piece 3:188) reads shape.getDocument().getModel().getAttributeTable()
    int ref = shape.getFillAttrType(); // choice: the fill column of FillAttrKit.isFilled, as the first-commit twin HitTester:215 passes with getFillAttrIndex before the same isSpecialType test
    int gnum = shape.getFillAttrIndex();
    // filled t and a fillColor are written only when the fill test passes and the shape is neither
    // category 3, 4 or 5 nor frame-only; connector types that pass get no fill attributes at all.
    if (FillAttrKit.isFilled(attrs, ref, gnum) && (!ss) && (oz != 4) && (oz != 5))
    {
      if (!ShapeUtils2.isSpecialType(shape.getShapeType(), false))
      {
        e2.addAttribute("filled", "t");
        com.android.a.a.g color;
        int cat;
        // For docTypes other than 1 and 2 a solid fill is written as scheme slot 4: getColorString
        // resolves slot 4 from the page and appends " [4]". Otherwise the colour is highlightText
        // for solid fills or the fill colour, with the fill index as slot, which docTypes 1 and 2
        // do not use.
        if ((docType != 1) && (docType != 2) && FillAttrKit.isFillSolid(attrs, ref, gnum))
        {
          color = null;
          cat = 4;
        }
        else
        {
          color = FillAttrKit.isFillSolid(attrs, ref, gnum) ? ThemeColors.highlightText
              : FillAttrKit.getFillColor(attrs, ref, gnum);
          cat = FillAttrKit.getFillIndex(attrs, ref, gnum);
        }
        String fillColor = getColorString(color, cat, "white");
        e2.addAttribute("fillColor", fillColor);
      }
    }
    else
    {
      // Without a fill the element gets filled f, except docType 7 subtypes 11 and 4, which get no
      // filled attribute.
      boolean a = true;
      if (docType == 7)
      {
        int ccc = shape.getSubType();
        a = (ccc != 11) && (ccc != 4);
      }

      if (a)
      {
        e2.addAttribute("filled", "f");
      }
    }
    // The title becomes alt, with the angle brackets written as entities.
    String alt = shape.getTitle();
    if (StyleParser.hasText(alt))
    {
      String alt1 = alt.replaceAll("<", "&lt;");
      String alt2 = alt1.replaceAll(">", "&gt;");
      e2.addAttribute("alt", alt2);
    }
    SolidObjectEditor obj = shape.getContent();
    // Text content (type 7) gets mso-wrap-style square, or none when ChartAttributes.isMode is
    // false for the text attribute row.
    if ((obj != null) && (obj.getContentType() == 7))
    {
      boolean overlap = ChartAttributes.isMode(attrs, shape.getTextAttrType(), shape.getTextAttrIndex());
      String value = "square";
      if (!overlap)
      {
        value = "none";
      }
      style.addAttribute("mso-wrap-style", value);
    }
    // The style value is attached as a single STYLE attribute only when it holds entries.
    int count = style.size();
    if (count > 0)
    {
      e2.add(new CompoundAttribute("STYLE", style));
    }
    // Nested non-group docType 2 shapes of object type 21 get o:preferrelative f.
    if ((docType == 2) && (shape.getObjectType() == 21) && (ddd) && (!less))
    {
      QName name2 = new QName("preferrelative", context.officeNs);
      e2.addAttribute(name2, "f");
    }
    // Lines get from and to last, in nested units when ddd is set.
    if ("line".equalsIgnoreCase(e2.getName()))
    {
      addFromTo(e2, ddd);
    }

    return type;
  }

  /**
   * Returns the picture's own image; the object argument is not read.
   */
  private com.android.a.a.x resolveImage(EditableObject obj, PictureObject picture)
  {
    return picture.getImage();
  }

  /**
   * Formats a fixed-point value for VML: the code maps ±32768 to ±0.5 and ±65536 to ±1, writes 0
   * as an empty field, and writes anything else as Float.toString plus "f", so 16384 gives
   * "16384.0f". Gradient stops and shadow matrices use it.
   */
  private String formatFloat(float val)
  {
    if (val == 32768.0F)
      return "0.5";
    if (val == -32768.0F)
      return "-0.5";
    if (val == 65536.0F)
      return "1";
    if (val == -65536.0F)
      return "-1";
    if (val == 0.0F)
    {
      return "";
    }
    return Float.toString(val) + "f";
  }

  /**
   * Turns a colour into its VML string. For docTypes other than 1 and 2, sysClr 0-7 replaces the
   * colour with ShapeUtil.getColorAt for the page and appends " [sysClr]", and sysClr 8-11 picks
   * that entry of a 12-entry page colour scheme, using com.android.a.a.g.c when the entry is null.
   * def is returned only when no colour is left; -1 skips all lookups.
   */
  private String getColorString(com.android.a.a.g color, int sysClr, String def)
  {
    com.android.a.a.g value = color;
    if ((docType != 1) && (docType != 2))
    {
      if ((sysClr >= 0) && (sysClr <= 7))
      {
        value = ShapeUtil.getColorAt(pageModel, sysClr);
      }
      else if ((sysClr >= 8) && (sysClr <= 11))
      {
        if (pageModel != null)
        {
          ColorScheme colors = pageModel.getColorScheme();
          if (colors != null)
          {
            com.android.a.a.g[] cc = colors.getColors();
            if ((cc != null) && (cc.length == 12))
            {
              value = cc[sysClr];
              if (value == null)
              {
                value = com.android.a.a.g.c;
              }
            }
          }
        }
      }
    }

    String colorValue = value != null ? StyleParser.colorToString(value, "white") : null;
    if (colorValue == null)
    {
      colorValue = def;
    }
    // Example: docType 4 and sysClr 2 give the scheme colour's string followed by " [2]"; slots
    // 8-11 never get the suffix, and docTypes 1 and 2 never do.
    if ((docType != 1) && (docType != 2) && 
      (sysClr >= 0) && (sysClr <= 7))
    {
      colorValue = colorValue + " [" + sysClr + "]";
    }

    return colorValue;
  }

  private String findNamedValue(String name)
  {
    // Finds the sheet page name ("SheetN") behind a defined name. Names are searched from last to
    // first; a match without tokens is passed over, and the first match with tokens decides
    // through the sheet name of its first token. Null without a sheet, without names or without a
    // match.
    if ((name == null) || (context2 == null))
    {
      return null;
    }
    Vector<DocumentStore> namedVector = context2.getOwner().getWorkBook().getNamedVector(); // choice: the book's Workbook holds the defined names (Workbook.getNamedVector)
    if ((namedVector == null) || (namedVector.size() <= 0))
    {
      return null;
    }
    for (int i = namedVector.size() - 1; i >= 0; i--)
    {
      DocumentStore entry = namedVector.elementAt(i);
      if (name.equals(entry.getPath()))
      {
        FormulaToken[] tokens = entry.getItemsFor(context2);
        if ((tokens != null) && (tokens.length > 0))
        {
          String sheetName = getSheetName(tokens[0].sheetName); // choice: FormulaToken.loadFromToken keeps the reference's (first) sheet name in sheetName
          return sheetName;
        }
      }
    }

    return null;
  }

  /**
   * Writes a gzip copy of filePath into the files folder under a fresh name ending in extension
   * and returns that name. A null or missing file is returned unchanged, and any failure while
   * copying is logged and also yields filePath.
   */
  private String compressFile(String filePath, String extension)
    throws IOException
  {
    if ((filePath == null) || (!new File(filePath).exists()))
    {
      return filePath;
    }
    String fullPath = null;

    FileOutputStream out = null;
    FileInputStream in = null;
    GZIPOutputStream gzout = null;
    try
    {
      context.ensureFilesDir();
      fullPath = context.nextFileName(context.filesDir, extension);
      in = new FileInputStream(filePath);
      out = new FileOutputStream(fullPath);
      gzout = new GZIPOutputStream(out);
      byte[] data = new byte[1024];

      // For .wmz output the first block of up to 1024 bytes is inspected; when it starts with the
      // four bytes tested below, a 22-byte header is written ahead of the data.
      if (".wmz".equals(extension))
      {
        int len = in.read(data, 0, 1024);
        if (len > 4)
        {
          // Plain WMF data gets a placeable metafile header first
          if ((data[0] == 1) && (data[1] == 0) && (data[2] == 9) && (data[3] == 0))
          {
            // Header layout as built here: four fixed bytes, zeros, the low 16 bits of the
            // metadata width and height little-endian at offsets 10-13, 96 at offset 14, and at
            // offsets 20-21 the XOR of the first ten 16-bit words. Wider values lose their upper
            // bits.
            byte[] header = new byte[22];
            header[0] = -41;
            header[1] = -51;
            header[2] = -58;
            header[3] = -102;
            IMetedata metedata = PictureUtil.getPictureService().getMetedata(filePath);
            header[10] = ((byte)metedata.getWidth());
            header[11] = ((byte)(metedata.getWidth() >> 8));
            header[12] = ((byte)metedata.getHeight());
            header[13] = ((byte)(metedata.getHeight() >> 8));
            header[14] = 96;
            int h = 0;
            // Words are formed as byte 2i plus byte 2i+1 shifted left 8, so bytes 0x34 and 0x12
            // form 0x1234 before the XOR.
            for (int i = 0; i < 10; i++)
            {
              h ^= ((header[(i * 2 + 1)] & 0xFF) << 8) + (header[(i * 2)] & 0xFF);
            }
            header[20] = ((byte)h);
            header[21] = ((byte)(h >> 8));
            gzout.write(header);
          }
          gzout.write(data, 0, len);
        }
      }
      int length;
      // The rest of the file is copied in 1024-byte blocks after the first block has been handled.
      while ((length = in.read(data, 0, 1024)) > 0)
      {
        gzout.write(data, 0, length);
      }
    }
    catch (Exception e2)
    {
      emo.fc.util.ExceptionLogger.log(e2);
      fullPath = filePath;
    }
    finally
    {
      // The gzip stream is closed first so its trailer reaches the file stream; the streams are
      // closed even after a failure.
      if (gzout != null)
      {
        gzout.close();
      }
      if (out != null)
      {
        out.close();
      }
      if (in != null)
      {
        in.close();
      }
    }

    return fullPath;
  }

  /**
   * Same gzip copy as compressFile, but from an in-memory byte array; filePath serves only for the
   * picture metadata of the header and as the result when writing fails. A null array returns
   * null.
   */
  private String compressBytes(String filePath, byte[] bytes, String extension)
    throws IOException
  {
    if (bytes == null)
    {
      return null;
    }
    String fullPath = null;
    FileOutputStream out = null;
    ByteArrayInputStream in = null;
    GZIPOutputStream gzout = null;
    try
    {
      context.ensureFilesDir();
      fullPath = context.nextFileName(context.filesDir, extension);
      in = new ByteArrayInputStream(bytes);
      out = new FileOutputStream(fullPath);
      gzout = new GZIPOutputStream(out);
      byte[] data = new byte[1024];

      if (".wmz".equals(extension))
      {
        int len = in.read(data, 0, 1024);
        if (len > 4)
        {
          // Plain WMF data gets a placeable metafile header first
          if ((data[0] == 1) && (data[1] == 0) && (data[2] == 9) && (data[3] == 0))
          {
            byte[] header = new byte[22];
            header[0] = -41;
            header[1] = -51;
            header[2] = -58;
            header[3] = -102;
            IMetedata metedata = PictureUtil.getPictureService().getMetedata(filePath);
            header[10] = ((byte)metedata.getWidth());
            header[11] = ((byte)(metedata.getWidth() >> 8));
            header[12] = ((byte)metedata.getHeight());
            header[13] = ((byte)(metedata.getHeight() >> 8));
            header[14] = 96;
            int h = 0;
            for (int i = 0; i < 10; i++)
            {
              h ^= ((header[(i * 2 + 1)] & 0xFF) << 8) + (header[(i * 2)] & 0xFF);
            }
            header[20] = ((byte)h);
            header[21] = ((byte)(h >> 8));
            gzout.write(header);
          }
          gzout.write(data, 0, len);
        }
      }
      int length;
      while ((length = in.read(data, 0, 1024)) > 0)
      {
        gzout.write(data, 0, length);
      }
    }
    catch (Exception e2)
    {
      emo.fc.util.ExceptionLogger.log(e2);
      fullPath = filePath;
    }
    finally
    {
      if (gzout != null)
      {
        gzout.close();
      }
      if (out != null)
      {
        out.close();
      }
      if (in != null)
      {
        in.close();
      }
    }

    return fullPath;
  }
    private SheetView view;
    /**
     * File reference of the image written for the current shape: set by addShape for shapes
     * exported as pictures and by writePicture, cleared by writeShape2 before each shape, and read
     * by writePicture and exportImage.
     */
    private String currentFileName;

    /**
     * Produces the src of the img fallback for the current shape as a relative or bare file name.
     * Depending on currentFileName and the picture settings it reuses the written file, writes a
     * flipped or adjusted copy, reuses a cached metafile rendering, or renders the shape to a GIF,
     * using PNG when that fails. useSnapshot lets docType 5 take the shape's snapshot, and
     * applyShapeEffects skips the GIF attempt.
     */
    private String exportImage(boolean useSnapshot, boolean applyShapeEffects) {
        String fileName = this.currentFileName;
        // Version argument for the GIF writer: 0 in the conversion mode flagged by
        // MainControl.forEIOConvert, 2 otherwise.
        int version = MainControl.forEIOConvert ? 0 : 2;
        // First path: a raster file already exists for a shape that is not drawn (or is object
        // type 8); metafile names (.wmz, .emz) are handled further down.
        if (fileName != null && !fileName.endsWith(".emz") && !this.currentFileName.endsWith(".wmz") && (!ShapeUtil.isDrawnShape(this.shape) || this.shape.getType() == 8)) { // choice: EditableObject holds no isDrawnShape; first-commit PictureWriter asks ShapeUtil.isDrawnShape(obj) (text box or autoshape)
            EditableObject editableObject = this.shape;
            if (editableObject != null) {
                SolidObjectEditor solidObjectEditor = editableObject.getContent();
                if (solidObjectEditor instanceof PictureObject) {
                    String flipedImageUrl;
                    String fileName2;
                    String targetFileName;
                    PictureObject _gPictureInfo = (PictureObject) solidObjectEditor;
                    boolean _bSaveFill = this.shape.isFlipV();
                    boolean bSaveOutline = this.shape.isFlipH();
                    // flipped pictures are exported from a flipped copy of the source image
                    if (_bSaveFill || bSaveOutline) {
                        // getFlipSrcImage returns null when no flipped copy is made; the code then
                        // falls through to the unflipped checks.
                        if ((flipedImageUrl = ImageKit.getFlipSrcImage(ImageFileHelper.getImagePath(_gPictureInfo, 0), _gPictureInfo.getImage(), bSaveOutline, _bSaveFill)) != null) { // choice: the source image, as the twin PictureWriter:214 passes pic.getImage() to getFlipSrcImage
                            // The flipped copy is copied into the output folders and registered as
                            // a file link; its bare name, under relativeDir when relative paths
                            // are on, is returned.
                            String imageFileName = this.context.copyResource(flipedImageUrl, this.useRelativePaths);
                            if (this.useRelativePaths) {
                                if (this.context.relativeDir == null) {
                                    this.context.ensureRelativeDir();
                                }
                                fileName2 = this.context.relativeDir.concat(imageFileName.substring(imageFileName.lastIndexOf(File.separator) + 1));
                            } else {
                                fileName2 = imageFileName.substring(imageFileName.lastIndexOf(File.separator) + 1);
                            }
                            targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                            this.context.addFileLink(targetFileName);
                            return fileName2;
                        }
                    }
                    // An unmodified picture (no colour change, brightness and contrast at 50,
                    // colour mode not 1 or 2, no crop, no effect) keeps its file, except that in
                    // excelMode a PNG gets a GIF copy written from the picture's image.
                    if (_gPictureInfo.getColorChange() == null && _gPictureInfo.getBrightness() == 50.0F && _gPictureInfo.getContrast() == 50.0F && _gPictureInfo.getColorMode() != 1 && _gPictureInfo.getColorMode() != 2 && _gPictureInfo.getCropLeft() == 0.0F && _gPictureInfo.getCropTop() == 0.0F && _gPictureInfo.getCropRight() == 0.0F && _gPictureInfo.getCropBottom() == 0.0F && this.shape.getEffectSize() <= 0.0F) {
                        if (this.excelMode && this.currentFileName.endsWith(".png")) {
                            com.android.a.a.x renderedImage = this.resolveImage(this.shape, _gPictureInfo);
                            fileName2 = this.context.nextFileName(this.context.filesDir, ".gif");
                            // When the GIF cannot be written the existing PNG name is used
                            // instead.
                            if (!ImageToFile.imageToFile(renderedImage, fileName2)) {
                                fileName2 = this.currentFileName;
                            }
                            if (this.useRelativePaths) {
                                if (this.context.relativeDir == null) {
                                    this.context.ensureRelativeDir();
                                }
                                targetFileName = this.context.relativeDir.concat(fileName2.substring(fileName2.lastIndexOf(File.separator) + 1));
                            } else {
                                targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                            }
                            String imageName = targetFileName.substring(targetFileName.lastIndexOf(File.separator) + 1);
                            this.context.addFileLink(imageName);
                            return targetFileName;
                        }
                    } else {
                        // A modified picture is re-rendered into a new PNG:
                        // PictureWriter.renderImage is used when an effect size is set, otherwise
                        // the picture's own image.
                        com.android.a.a.x renderedImage = this.shape.getEffectSize() > 0.0F ? PictureWriter.renderImage(this.shape) : this.resolveImage(this.shape, _gPictureInfo);
                        fileName2 = this.context.nextFileName(this.context.filesDir, ".png");
                        ImageToFile.imageToFile(renderedImage, fileName2, 3);
                        if (this.useRelativePaths) {
                            if (this.context.relativeDir == null) {
                                this.context.ensureRelativeDir();
                            }
                            targetFileName = this.context.relativeDir.concat(fileName2.substring(fileName2.lastIndexOf(File.separator) + 1));
                        } else {
                            targetFileName = fileName2.substring(fileName2.lastIndexOf(File.separator) + 1);
                        }
                        String imageName = targetFileName.substring(targetFileName.lastIndexOf(File.separator) + 1);
                        this.context.addFileLink(imageName);
                        return targetFileName;
                    }
                }
            }
            return this.currentFileName;
        }
        // Without a current shape a single space is returned as src.
        if (this.shape == null) {
            return " ";
        }
        // images rendered for .wmz/.emz files are cached by the file's base name
        if (this.attrCache != null && this.currentFileName != null && !ShapeUtil.isDrawnShape(this.shape) && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz"))) { // choice: EditableObject holds no isDrawnShape; first-commit PictureWriter asks ShapeUtil.isDrawnShape(obj) (text box or autoshape)
            // The cache key is currentFileName without its extension, the same key stored at the
            // end of this method, so each metafile is rendered only once.
            String imgUrl = this.attrCache.get(this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)));
            if (imgUrl != null) {
                if (this.useRelativePaths) {
                    if (this.context.relativeDir == null) {
                        this.context.ensureRelativeDir();
                    }
                    imgUrl = this.context.relativeDir.concat(imgUrl);
                }
                return imgUrl;
            }
        }
        this.context.ensureFilesDir();
        String fileDir = this.context.filesDir;
        com.android.a.a.x renderedImage = null;
        boolean usePlaceholder = false;
        String fullImageName = null;
        // Metafile pictures are rendered from their image into a GIF named after the metafile; all
        // other shapes get a new GIF name and are rendered with the shape's transform.
        if (this.currentFileName != null && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz")) && this.shape.getContent() instanceof PictureObject) {
            renderedImage = this.resolveImage(this.shape, (PictureObject) this.shape.getContent());
            // Example: with relative paths "image3.wmz" gives filesDir + separator + "image3.gif";
            // without them the whole name before the dot is kept.
            fullImageName = this.useRelativePaths ? fileDir + File.separator + this.currentFileName.substring(this.currentFileName.lastIndexOf(File.separator) + 1, this.currentFileName.lastIndexOf(46)) + ".gif" : fileDir + File.separator + this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)) + ".gif";
        } else {
            fullImageName = this.context.nextFileName(fileDir, ".gif");
            // apply rotation and flipping of the shape while it is rendered
            if (this.shape.needsTransform()) {
                this.shape.setApplyTransform(true);
            }
            // writeShape turned the shape's flags on for the whole write; they are switched off
            // while rendering and back on afterwards, and the transform flag is cleared again
            // whatever it was.
            ShapeUtil.applyFlags(this.shape, false);
            // docType 5 with useSnapshot takes the shape's snapshot and marks it as a placeholder,
            // which skips the GIF attempt below.
            if (useSnapshot && this.docType == 5) {
                renderedImage = this.shape.getSnapshot();
                usePlaceholder = true;
            } else {
                renderedImage = PictureWriter.renderImage(this.shape);
            }
            this.shape.setApplyTransform(false);
            ShapeUtil.applyFlags(this.shape, true);
        }
        boolean imageSaved = false;
        // A GIF is tried unless effects or a placeholder are involved; when no GIF was written,
        // including a skipped attempt, the file is deleted and the same image is saved as PNG
        // under the same base name.
        if (!(applyShapeEffects || usePlaceholder)) {
            imageSaved = ImageToFile.imageToFile(renderedImage, fullImageName, version);
            this.context.addFileLink(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        }
        if (!imageSaved) {
            new File(fullImageName).delete();
            fullImageName = fullImageName.substring(0, fullImageName.lastIndexOf(46)) + ".png";
            ImageToFile.imageToFile(renderedImage, fullImageName);
            this.context.addFileLink(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        }
        String imagePath;
        if (this.useRelativePaths) {
            if (this.context.relativeDir == null) {
                this.context.ensureRelativeDir();
            }
            imagePath = this.context.relativeDir.concat(fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1));
        } else {
            imagePath = fullImageName.substring(fullImageName.lastIndexOf(File.separator) + 1);
        }
        // Metafile renderings are cached so later calls for the same file return from the lookup
        // near the top.
        if (this.currentFileName != null && (this.currentFileName.endsWith(".wmz") || this.currentFileName.endsWith(".emz"))) {
            if (this.attrCache == null) {
                this.attrCache = new HashMap<>();
            }
            this.attrCache.put(this.currentFileName.substring(0, this.currentFileName.lastIndexOf(46)), imagePath);
        }
        return imagePath;
    }

    /**
     * Builds a gradient colors list where positions holds the gaps between stops, one fewer than
     * the colours, and each stop sits at the running sum. Colours A, B, C with positions 0.5 and
     * 0.5 give "0 A;0.5 B;1 C", since 32768 and 65536 are formatted by formatFloat.
     */
    private String buildGradientStops(com.android.a.a.g[] colors, float[] positions) {
        int count = colors.length;
        String result = null;
        float threshold = 0.0F;
        for (int index = 0; index < count; ++index) {
            if (index == 0) {
                result = "0 " + this.getColorString(colors[index], -1, "");
                continue;
            }
            result = result + ";" + this.formatFloat(65536.0F * (positions[index - 1] + threshold)) + " " + this.getColorString(colors[index], -1, "");
            threshold += positions[index - 1];
        }
        return result;
    }

    /**
     * Writes a v:group for the child and then each of its children: nested groups recurse, other
     * children get a shapetype and a shape element. Returns the group element. The shape field is
     * left on the last child written.
     */
    private Element writeGroup(Element parent, EditableObject child, boolean nested, boolean skipTextShapes) {
        Element element = parent.addElement(new QName("GROUP", this.context.vmlNs));
        this.shape = child;
        // The group's own attributes come first; less=true makes writePosition add coordorigin and
        // coordsize for the children's coordinates.
        this.writeShapeBody(parent, element, true, nested, -1);
        // Object type 21 groups also get a shapetype and a shape element of their own inside the
        // group.
        if (child.getType() == 21) {
            this.writeShape(element, false);
            this.writeShape2(element, true); // choice: writeShape2 adds the shape element and writes its content (nested)
        }
        // An animation recorded for the group's shape id by buildShapeMap is written as
        // p:animation on the group.
        if (this.exporter != null && this.exporter.animations != null && this.exporter.animations.get(child.getShapeId()) != null) {
            this.addAnimation(element, this.exporter.animations.get(child.getShapeId()));
        }
        // The child is cast to GroupShape, so only group objects may be passed.
        EditableObject[] children = ((GroupShape) child).getChildren();
        if (children != null) {
            int count = children.length;
            for (int index = 0; index < count; ++index) {
                int childType = children[index].getType();
                if (childType == 22 || childType == 21) {
                    this.writeGroup(element, children[index], true, skipTextShapes);
                    continue;
                }
                this.shape = children[index];
                boolean bullet = false;
                this.writeShape(element, bullet);
                this.writeShape2(element, true); // choice: writeShape2 adds the shape element and writes its content (nested)
                // A fallback img is added to the outer parent for children with renderable text in
                // docTypes 5, 2 and 1 unless skipTextShapes is set, and, since && binds before ||,
                // for every docType 1 child of type 3 regardless.
                if (!skipTextShapes && (this.docType == 5 || this.docType == 2 || this.docType == 1) && this.hasRenderableText(this.shape) || this.docType == 1 && childType == 3) {
                    this.writeShapeElement(parent, true, true);
                }
            }
        }
        return element;
    }

    /**
     * Maps the line dash code to dashstyle: 1 and 2 both give "1 1", with 1 also adding a round
     * end cap, 3-7 give the named dashes, and 0 or unknown codes write nothing.
     */
    private void setDashStyle(int dashType, Element element) {
        String value = null;
        switch (dashType) {
            case 0: {
                value = null;
                break;
            }
            case 1: {
                value = "1 1";
                element.addAttribute("endcap", "round");
                break;
            }
            case 2: {
                value = "1 1";
                break;
            }
            case 3: {
                value = "dash";
                break;
            }
            case 4: {
                value = "dashDot";
                break;
            }
            case 5: {
                value = "longDash";
                break;
            }
            case 6: {
                value = "longDashDot";
                break;
            }
            case 7: {
                value = "longDashDotDot";
            }
        }
        if (value != null) {
            element.addAttribute("dashstyle", value);
        }
    }

    /**
     * Maps arrow size 0-8 as a 3x3 grid: size / 3 chooses narrow, middle or wide, size % 3 chooses
     * short, middle or long, and the middle entries write no attribute. Size 5 writes only a long
     * length, size 4 nothing, size 6 wide and short.
     */
    private void setArrowSize(int arrowSize, Element element, boolean isStart) {
        String width = null;
        String len = null;
        switch (arrowSize) {
            case 0: {
                width = "narrow";
                len = "short";
                break;
            }
            case 1: {
                width = "narrow";
                break;
            }
            case 2: {
                width = "narrow";
                len = "long";
                break;
            }
            case 3: {
                len = "short";
                break;
            }
            case 4: {
                break;
            }
            case 5: {
                len = "long";
                break;
            }
            case 6: {
                width = "wide";
                len = "short";
                break;
            }
            case 7: {
                width = "wide";
                break;
            }
            case 8: {
                width = "wide";
                len = "long";
                break;
            }
        }
        if (width != null) {
            element.addAttribute(isStart ? "startarrowwidth" : "endarrowwidth", width);
        }
        if (len != null) {
            element.addAttribute(isStart ? "startarrowlength" : "endarrowlength", len);
        }
    }

    /**
     * Maps arrow kinds 1-5 to block, open, classic, diamond and oval; 0 and other codes write no
     * arrow attribute.
     */
    private void setArrowType(int arrowType, boolean isStart, Element element) {
        String t = null;
        switch (arrowType) {
            case 0: {
                t = null;
                break;
            }
            case 1: {
                t = "block";
                break;
            }
            case 2: {
                t = "open";
                break;
            }
            case 3: {
                t = "classic";
                break;
            }
            case 4: {
                t = "diamond";
                break;
            }
            case 5: {
                t = "oval";
            }
        }
        if (t != null) {
            element.addAttribute(isStart ? "startarrow" : "endarrow", t);
        }
    }

    /**
     * Writes a v:handles element with one v:h per adjust handle; points 0-4 fill position, xrange,
     * yrange, polar and radiusrange as "primary,secondary", and a missing point leaves its
     * attribute out. An empty array still yields an empty v:handles.
     */
    private void writeHandles(emo.elbow.ShapeObject shapeObject, Element element) {
        Connector[] handles = shapeObject.getPathSegments(); // choice: the path data holds the adjust handles (ShapeLibrary setPathSegments), as MetafileWriter/ShapeRtfWriter read them
        if (handles != null) {
            Element handle;
            int i;
            int len = handles.length;
            Element handlesElement = element.addElement(new QName("handles", this.context.vmlNs));
            for (i = 0; i < len; ++i) {
                Connector shapeHandle = handles[i];
                Formula2 _handles = shapeHandle.getPoint(0);
                handle = handlesElement.addElement(new QName("h", this.context.vmlNs));
                if (_handles != null) {
                    handle.addAttribute("position", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(1);
                if (_handles != null) {
                    handle.addAttribute("xrange", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(2);
                if (_handles != null) {
                    handle.addAttribute("yrange", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(3);
                if (_handles != null) {
                    handle.addAttribute("polar", _handles.getPrimary() + "," + _handles.getSecondary());
                }
                _handles = shapeHandle.getPoint(4);
                if (_handles == null) continue;
                handle.addAttribute("radiusrange", _handles.getPrimary() + "," + _handles.getSecondary());
            }
        }
    }

    /**
     * Writes one o:r connector rule with id "V:Rule" plus ruleIndex. The idref values are read
     * from docsView, so the connector and both connected shapes must already have been written,
     * and a shape not found there gives a null idref. Each connected end gets an o:proxy with its
     * connection site index.
     */
    private void writeConnector(EditableObject object, Element parent, int ruleIndex) {
        Element connRule = parent.addElement(new QName("R", this.context.officeNs));
        connRule.addAttribute("type", "connector");
        connRule.addAttribute("id", "V:Rule" + ruleIndex);
        connRule.addAttribute("idref", (String) this.docsView.get(object.getObjectId()));
        ElbowConnector connector = (ElbowConnector) object.getConnector();
        EditableObject startShape = connector.getRenderer();
        if (startShape != null) {
            Element elbowPt = connRule.addElement(new QName("PROXY", this.context.officeNs));
            elbowPt.addAttribute("start", "");
            elbowPt.addAttribute("connectloc", String.valueOf(connector.getStartSite()));
            elbowPt.addAttribute("idref", (String) this.docsView.get(startShape.getObjectId()));
        }
        EditableObject endShape = connector.getEditorRenderer();
        if (endShape != null) {
            Element endProxy = connRule.addElement(new QName("PROXY", this.context.officeNs));
            endProxy.addAttribute("end", "");
            endProxy.addAttribute("connectloc", String.valueOf(connector.getEndSite()));
            endProxy.addAttribute("idref", (String) this.docsView.get(endShape.getObjectId()));
        }
    }

    /**
     * Adds Word-style placement to style and element: z-index, horizontal and vertical alignment
     * and reference, wrap distances, overlap and table flags, and wrap coordinates. Layout type 6
     * writes none of it.
     */
    private void writePosition(EditableObject object, DefaultIValue style, Element element) {
        String val3 = null;
        byte type = object.getLayoutType();
        if (type == 6) {
            return;
        }
        // Layout 5 defaults to z-index 1 and layout 4 to -1; the order list below replaces both
        // when it lists the object.
        if (type == 5) {
            val3 = "1";
        } else if (type == 4) {
            val3 = "-1";
        }
        DoorsRecord record = object.getSheet();
        if (record != null) {
            // The sheet record holds the order (attribute 77) and its length (78). Position i
            // gives i+1, while layout 4 gives -count-2+i, so with 3 entries the first is -5 and
            // the last -3.
            int[] order = (int[]) AuxSheetUtil.getAttribute(record, 77, 1);
            Integer countValue = (Integer) AuxSheetUtil.getAttribute(record, 78, 1);
            int count = countValue != null ? countValue.intValue() : 0;
            if (order != null) {
                int objectId = object.getObjectId();
                for (int i = 0; i < count; ++i) {
                    if (order[i] != objectId) continue;
                    int zIndex = i + 1;
                    if (type == 4) {
                        zIndex = -count - 2 + i;
                    }
                    val3 = String.valueOf(zIndex);
                    break;
                }
            }
        }
        if (val3 != null) {
            style.addAttribute("z-index", val3);
        }
        byte horAlignType = object.getHorAlignType();
        String val4 = null;
        // Alignment codes 0-4 map to left, center, right, inside and outside; other codes write no
        // attribute.
        switch (horAlignType) {
            case 0: {
                val4 = "left";
                break;
            }
            case 1: {
                val4 = "center";
                break;
            }
            case 2: {
                val4 = "right";
                break;
            }
            case 3: {
                val4 = "inside";
                break;
            }
            case 4: {
                val4 = "outside";
            }
        }
        if (val4 != null) {
            style.addAttribute("mso-position-horizontal", val4);
        }
        byte horAlignTo = object.getHorAlignTo();
        val4 = null;
        // Reference 0 is the margin, 1 the page and 3 the character; reference 2 writes no
        // attribute.
        if (horAlignTo == 0) {
            val4 = "margin";
            if (object.getLeft(true) < 0.0f && (horAlignType < 0 || horAlignType > 4)) { // choice: the object's horizontal position as FloatLayout.alignOffset reads it (getHorPosition(true) -> getLeft(true)) for the same unaligned case
                this.exportFlag = true;
            }
        } else if (horAlignTo == 1) {
            val4 = "page";
        } else if (horAlignTo == 3) {
            val4 = "char";
        } else if (horAlignTo == 2 && object.getLeft(true) < 0.0f && (horAlignType < 0 || horAlignType > 4)) {
            this.exportFlag = true;
        }
        if (val4 != null) {
            style.addAttribute("mso-position-horizontal-relative", val4);
        }
        byte verAlignType = object.getVerAlignType();
        String val5 = null;
        switch (verAlignType) {
            case 0: {
                val5 = "top";
                break;
            }
            case 1: {
                val5 = "center";
                break;
            }
            case 2: {
                val5 = "bottom";
                break;
            }
            case 3: {
                val5 = "inside";
                break;
            }
            case 4: {
                val5 = "outside";
            }
        }
        if (val5 != null) {
            style.addAttribute("mso-position-vertical", val5);
        }
        byte verAlignTo = object.getVerAlignTo();
        val5 = null;
        // Vertical reference 0 is the margin, 1 the page and 3 the line; other codes write
        // nothing.
        if (verAlignTo == 0) {
            val5 = "margin";
        } else if (verAlignTo == 1) {
            val5 = "page";
        } else if (verAlignTo == 3) {
            val5 = "line";
        }
        if (val5 != null) {
            style.addAttribute("mso-position-vertical-relative", val5);
        }
        // Wrap distances are stored in pixels and written in points; top and bottom are skipped
        // when 0, left and right when 9.
        float distance = object.getLevelUp(false) / MeasureUtil.pixelsPerPoint;
        if (distance != 0.0f) {
            style.addAttribute("mso-wrap-distance-top", distance + this.unitSuffix);
        }
        if ((distance = object.getLevelLeft(false) / MeasureUtil.pixelsPerPoint) != 9.0f) {
            style.addAttribute("mso-wrap-distance-left", distance + this.unitSuffix);
        }
        if ((distance = object.getLevelDown(false) / MeasureUtil.pixelsPerPoint) != 0.0f) {
            style.addAttribute("mso-wrap-distance-bottom", distance + this.unitSuffix);
        }
        if ((distance = object.getLevelRight(false) / MeasureUtil.pixelsPerPoint) != 9.0f) {
            style.addAttribute("mso-wrap-distance-right", distance + this.unitSuffix);
        }
        // Only the non-default case of each flag is written, as f.
        if (!object.isAllowOverlap()) {
            element.addAttribute(new QName("allowoverlap", this.context.officeNs), "f");
        }
        if (!object.isTableLayout()) {
            element.addAttribute(new QName("allowincell", this.context.officeNs), "f");
        }
        // A float[] wrap polygon becomes space-separated ints scaled by 216, so 0.5 and 1.0 give
        // "108 216"; fewer than two numbers write nothing.
        Object polygon = object.getWrapPolygon();
        if (polygon != null && polygon instanceof float[]) {
            float[] coords = (float[]) polygon;
            int last = coords.length - 1;
            if (last > 0) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < last; ++i) {
                    buffer.append((int) (coords[i] * 216.0f));
                    buffer.append(" ");
                }
                buffer.append((int) (coords[last] * 216.0f));
                element.addAttribute("wrapcoords", buffer.toString());
            }
        }
    }

    /**
     * Rebuilds the animation map for a slide. The segment starts list ends with a closing bound,
     * so entries j with starts[i] <= j < starts[i+1] form segment i; the first animation of effect
     * type 0 in each segment is stored under its shape id with start offset i. Starts 0, 3, 5 give
     * two segments, 0-2 and 3-4.
     */
    private void buildShapeMap(Slide group) {
        GroupEditor cache = group.getObjectCache();
        if (cache != null) {
            this.exporter.animations = new HashMap<>();
            ShapeGroup holder = cache.getOrCreateGroup();
            if (holder != null) {
                Vector<Integer> indexes = holder.getSegmentStarts();
                int size = indexes.size() - 1;
                for (int i = 0; i < size; ++i) {
                    int j = indexes.get(i);
                    // only the first matching effect of each segment is recorded
                    while (j < indexes.get(i + 1)) {
                        TextAnimation animShape = holder.getShape(j);
                        int shapeId = holder.positionAt(j);
                        if (animShape != null && animShape.getEffectType() == 0) {
                            animShape.setStartOffset(i);
                            this.exporter.animations.put(shapeId, animShape);
                            break;
                        }
                        ++j;
                    }
                }
            }
        }
    }

    /**
     * Prepares a container before its shapes are written: the animation map is dropped, and a
     * slide builds its own, so no animation of an earlier slide is written for this one.
     */
    private void setupModel(ShapeGroup2 model) {
        // Without a helper there is no map to reset.
        if (this.exporter == null) {
            return;
        }
        this.exporter.animations = null;
        if (model instanceof Slide) {
            buildShapeMap((Slide) model);
        }
    }

    /**
     * Appends the node code for path node types 1, 2 and 3 ("hh", "hf", "hd"); other types add
     * nothing.
     */
    private void appendArrowCode(StringBuffer buffer, byte type) {
        String code = null;
        switch (type) {
            case 1: {
                code = "hh";
                break;
            }
            case 2: {
                code = "hf";
                break;
            }
            case 3: {
                code = "hd";
            }
        }
        if (code != null) {
            buffer.append(code);
        }
    }

    /**
     * Appends a coordinate scaled by ClassIdConstants.scale and truncated; 0 writes nothing,
     * leaving an empty field as in the fixed paths such as "m,l21600,21600e" of this class.
     */
    private void appendScaledValue(StringBuffer buffer, double value) {
        if (value != 0.0) {
            buffer.append((int) (value * ClassIdConstants.scale));
        }
    }

    /**
     * Writes the page's picture fill as a full-page absolute img in an "[if !vml]" block. Only a
     * picture fill (effect 3) that passes isFillTransparent and is not a .wmz or .emz file is
     * written; a page index of -1 writes nothing.
     */
    private void writeFallbackImage(Element element) {
        Element image;
        int index = this.pageModel.getScrollY();
        if (index == -1) {
            return;
        }
        AttributeTable table = this.pageModel.getDocument7();
        if (FillAttrKit.isFillTransparent(table, 268435479, index) && FillAttrKit.getFillEffectIndex(table, 268435479, index) == 3) {
            String imageData = ImageFileHelper.getImagePath(FillAttrKit.getFillImageRef(table, 268435479, index), 3);
            if (imageData != null && imageData.length() != 0 && !imageData.endsWith(".wmz") && !imageData.endsWith(".emz")) {
                imageData = this.context.copyResource(imageData, this.useRelativePaths);
                String baseName = imageData.substring(imageData.lastIndexOf(File.separator) + 1);
                this.context.addFileLink(baseName);
                // The copied file is registered by its bare name before the img refers to it.
                image = IFElement.addIFElement(element, "[if !vml]", (short) 15).addElement("img");
                image.addAttribute("src", imageData);
                image.addAttribute(new QName("shapes", this.context.vmlNs), "null");
                DefaultIValue position = new DefaultIValue();
                position.addAttribute("position", "absolute");
                position.addAttribute("top", "0%");
                position.addAttribute("left", "0%");
                position.addAttribute("width", "100.0%");
                position.addAttribute("height", "100.0%");
                image.add(new CompoundAttribute("STYLE", position));
            }
        }
    }
    /**
     * docType 1 holder used when no HtmlExporter4 was given; supplies the file suffix of sheet
     * pages, the sheet view, a text writer and default alignments, and its presence makes image
     * sources carry the files folder name.
     */
    private HtmlExporter5 defaultTextAlign;
    private int currentIndex;

    /**
     * Writes the p:placeholder type and position for placeholder type type of tbo. The page zoom
     * value, 4 without a page, remaps some types before the name is looked up, for example zoom 1
     * turns 10 into 16 and zoom 3 turns 5 into 14; a failed lookup is logged and leaves the type
     * out.
     */
    private void addShapeType(Element shapeEl, int type, EditableObject tbo) {
        String typeName = null;
        try {
            int zoom = pageModel != null ? pageModel.getZoom() : 4;

            // 处理文本框式样
            if (zoom == 1) {
                if (type == 10) {
                    type = 16;
                } else if (type == 3) {
                    type = 15;
                }
            } else if (zoom == 0) {
                if (type == 1) {
                    type = 13;
                } else if (type == 2) {
                    type = 14;
                }
            } else if (zoom == 3) {
                if (type == 4) {
                    type = 11;
                } else if (type == 5) {
                    type = 14;
                }
            } else if (zoom == 5) {
                if (type == 12) {
                    type = 14;
                }
            }

            typeName = PresetTables.placeholderTypes[type];
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        if (typeName != null) {
            // 文本预设
            SolidObjectEditor solidObject = tbo.getSolidObject();
            // A placeholder whose name equals entry 22 and which holds a picture with an image is
            // removed from its parent instead, and no position is written for it.
            if (PresetTables.placeholderTypes[22].equals( typeName) && solidObject != null
                    && solidObject instanceof PictureObject
                    && (((PictureObject) solidObject).getImage() != null)) {
                // 跳过图片类预设文本
                shapeEl.getParent().remove(shapeEl);
                return;
            } else
                shapeEl.addAttribute("type", typeName);
        }
        // 处理预设的层位置
        int predefinedPos = shape.getPlaceholderIndex(); // choice: the placeholder's (preset's) slot on the slide layout, which Slide sets to the slot number when it builds the layout's placeholders and to -1 when it clears one (the negative "none" tested below)
        // A negative placeholder index writes no position.
        if (predefinedPos >= 0)
            shapeEl.addAttribute("position", String.valueOf(predefinedPos));
    }

    /*
     *  添加文本环绕
     */
    private void addWrap(Element shapeEl, EditableObject tbo) {
        // Writes w:wrap: layouts 0 and 2 give square, 1 tight, 3 topAndBottom, 6 none, other
        // layouts no element. The side (1 left, 2 right, 3 largest) is added only when the element
        // exists; failures are logged.
        try {
            String k2 = "type";
            String v2 = null;
            String k3 = "side";
            String v3 = null;
            // layout type
            byte mode = tbo.getLayoutType();
            switch (mode) {
                case 0:
                    v2 = "square";
                    break;
                case 1:
                    v2 = "tight";
                    break;
                case 2:
                    v2 = "square";
                    break;
                case 3:
                    v2 = "topAndBottom";
                    break;
                case 6:
                    v2 = "none";
                    break;
            }
            // 再判断文本可以环绕的边
            byte splitMode = tbo.getWrapTextType();
            switch (splitMode) {
                case 1:
                    v3 = "left";
                    break;
                case 2:
                    v3 = "right";
                    break;
                case 3:
                    v3 = "largest";
                    break;
            }
            Element subEl = null;
            if (v2 != null) {
                subEl = shapeEl.addElement( new QName( "wrap", context.wordNs));
                subEl.addAttribute(k2, v2);
            }
            if (v3 != null && subEl != null)
                subEl.addAttribute(k3, v3);
        } catch (Exception e) {

            ShapeUtil.logException(e);
        }
    }

    /**
     * Writes p:animation for one effect with fixed number, delay, type and flag values; effect
     * name and direction come from getTypeAndDirection for the effect id and option.
     */
    private void addAnimation(Element shapeEl, TextAnimation animation) {
        Element effEl = shapeEl.addElement(new QName( "ANIMATION", context.pptNs));
        String[] propnames = getTypeAndDirection(animation.getAnimType(), // choice: the effect id setEffect stores in animType, with its option (effectParam)
                animation.getEffectOption()); // choice: getTypeAndDirection's body maps (effect, option) to {effect name ("fly", "blinds"...), direction}, the two entries read here
        String valEffect = propnames[0];
        String valDirect = propnames[1];

        effEl.addAttribute("number", "2");
        effEl.addAttribute("delay", String.valueOf(0.0F));
        effEl.addAttribute("type", "object");
        effEl.addAttribute("effect", valEffect);
        effEl.addAttribute("direction", valDirect);
        effEl.addAttribute("flag", "17408");
    }

    /**
     * 添加文本框式样。
     * 将 rotation 转换为 "mso-rotate" 属性。
     * 添加自动调整文本大小的属性值。
     */
    private void addTextBoxStyle(Element shapeEl, Element wtextEl) {

        // Writes the v:textbox of a text shape: insets, text anchoring, text flow, fit-to-text and
        // text rotation, followed by the text itself in a DIV for docTypes 1 and 2. Shapes whose
        // content is not text (type 7) lose the textbox element instead.
        Element ifEl = wtextEl;
        SolidObjectEditor solidObject = shape.getSolidObject();
        if (solidObject != null && solidObject.getContentType() == 7) {
            AttributeTable table = shape.getDocument().getModel().getRecordCache();
            // The text attribute key and row address all the text box values read below.
            int nid = shape.getTextLayout(); // choice: the key of the text inset attributes, as TextObject reads the same four insets with ChartAttributes.getOffset(getTextFormat(), getTextLayout(), getTextMargins())
            int index = shape.getAttributeIndex();
            // The textbox id is the shape id plus 848.
            wtextEl.addAttribute("id", String.valueOf(shape.getShapeId() + 848));
            // 浮点数转化为毫米
            float leftMargin = ChartAttributes.getOffset(table, nid, index);
            float topMargin = ChartAttributes.getGap(table, nid, index);
            float rightMargin = ChartAttributes.getSpacing(table, nid, index);
            float botMargin = ChartAttributes.getSize(table, nid, index);
            // Each inset is converted from points to millimetres (times 25.4 / 72, so 7.2 becomes
            // 2.54mm) through the default-locale NumberFormat; a negative inset leaves its slot
            // empty.
            String insetToken = "";
            boolean is_0_token = true;
            NumberFormat format = NumberFormat.getInstance();
            if (leftMargin >= 0) {
                insetToken += format.format(leftMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (topMargin >= 0) {
                insetToken += format.format(topMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (rightMargin >= 0) {
                insetToken += format.format(rightMargin * 25.4d / 72f) + "mm,";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            if (botMargin >= 0) {
                insetToken += format.format(botMargin * 25.4d / 72f) + "mm";
                is_0_token = false;
            } else {
                insetToken += ",";
            }
            // When all four insets are negative the inset is written as 0,0,0,0; either way
            // o:insetmode is custom.
            if (is_0_token) {
                wtextEl.addAttribute("inset", "0,0,0,0");
                wtextEl.addAttribute(new QName( "insetmode", context.officeNs), "custom");
            } else {
                wtextEl.addAttribute("inset", insetToken);
                wtextEl.addAttribute(new QName( "insetmode", context.officeNs), "custom");
            }
            // 使用显式地锚定方向
            int valign = ChartAttributes.getKind(table, nid, index);
            String anchor = null;
            // Anchor codes 0-5 map to top, middle, bottom and their -center forms; -1 and other
            // codes write none.
            if (valign != -1) {
                switch (valign) {
                    case 0:
                        anchor = "top";
                        break;
                    case 1:
                        anchor = "middle";
                        break;
                    case 2:
                        anchor = "bottom";
                        break;
                    case 3:
                        anchor = "top-center";
                        break;
                    case 4:
                        anchor = "middle-center";
                        break;
                    case 5:
                        anchor = "bottom-center";
                        break;
                }
            }

            // 在此进行主轴方向的处理
            int halign = ChartAttributes.getLayout(table, nid, index);
            String pfv = "vertical";
            String pfa = null;
            if (halign != -1) {
                switch (halign) {
                    case 0:
                        pfv = "horizontal";
                        break;
                    case 1:
                        pfv = "vertical-ideographic";
                        break;
                    case 4:
                        pfv = "horizontal-ideographic";
                        break;
                    case 3:
                        break;
                    case 5:
                        pfa = "top-to-bottom";
                        break;
                    case 2:
                        pfa = "bottom-to-top";
                        break;
                    default:
                        pfv = null;
                        break;
                }
            } else {
                pfv = null;
            }
            DefaultIValue iva = new DefaultIValue();
            iva.setQuoteStrategy(1);

            if (pfv != null)
                iva.addAttribute("layout-flow", pfv);
            if (pfa != null)
                iva.addAttribute("mso-layout-flow-alt", pfa);
            if (anchor != null)
                iva.addAttribute("v-text-anchor", anchor);

            // 设置自适应大小
            if (ChartAttributes.isVisible(table, nid, index))
                iva.addAttribute("mso-fit-shape-to-text", "t");
            // 预览和布局模式下旋转角取自属性表,否则取形状的旋转角度
            {
                // docTypes 1 and 2, or rows where ChartAttributes.isEnabled holds, take mso-rotate
                // from the style value: 1, 2 and 3 give 90, 180 and 270, 0 writes nothing. Other
                // shapes derive it from the rotation angle.
                int nui = ChartAttributes.getStyle(table, nid, index);
                String rotstr = null;
                if (docType == 1 ||
                        (docType == 2) ||
                        ChartAttributes.isEnabled(table, nid, index)
                ) {
                    if (nui > 0) {
                        int rotd = 0;
                        if (nui == 1)
                            rotd = 90;
                        else if (nui == 2)
                            rotd = 180;
                        else if (nui == 3)
                            rotd = 270;
                        rotstr = rotd + "";
                        iva.addAttribute("mso-rotate", rotstr);
                    }
                } else {
                    // Angle sectors: [45,135) gives 270, [135,225) 180, [225,315) 90, anything
                    // else 0; a horizontal flip adds 180 modulo 360, so 100 degrees flipped gives
                    // 90.
                    float angle = shape.getRotationAngle();
                    int rotd = 0;
                    if (angle >= 45f && angle < 135f)
                        rotd = 270;
                    else if (angle >= 135f && angle < 225f)
                        rotd = 180;
                    else if (angle >= 225f && angle < 315f)
                        rotd = 90;
                    // 如果水平翻转 那么原始角度加180度
                    boolean b = shape.isFlippedHorizontally();
                    if (b) {
                        rotd += 180;
                        rotd %= 360;
                    }
                    rotstr = rotd + "";
                    iva.addAttribute("mso-rotate", rotstr);
                }
            }

            if (iva.size() > 0)
                wtextEl.add(new CompoundAttribute("style", iva));
            // docTypes 1 and 2 put the text inside an "[if RotText]" block when hasRenderableText
            // holds; writeShapeElement adds the matching "[if !RotText]" fallback when the text is
            // also not horizontal.
            if (((docType == 1) ||
                    (docType == 2))
                    && hasRenderableText(shape)) {
                ifEl = IFElement.addIFElement(wtextEl, "[if RotText]",
                        (short) 15);
            }

            Element eqnDivEl;
            // docType 1: a DIV whose text-align comes from the text attribute row, or center in
            // clip mode or without a TextObject, plus a padding-top of the first line's offset.
            if (docType == 1) {
                eqnDivEl = ifEl.addElement("DIV");
                DefaultIValue div = new DefaultIValue();
                String talign;
                TextObject tbo = null;
                SolidObjectEditor so = shape.getSolidObject();
                if (!context.clipMode && so instanceof TextObject) {
                    tbo = (TextObject) so;
                    int alignIndex = ChartAttributes.getTint(shape.getAttributes(), shape.getTextLayout(), shape.getAttributeIndex()); // choice: the text attribute key, as for the text box insets above (getTextLayout)
                    talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, alignIndex);
                } else {
                    talign = "center";
                }
                div.addAttribute("text-align", talign);

                // 支持顶部对齐
                if (tbo != null) {
                    if (!"top".equals(talign)) {
                        // 确保视图已创建,以便取得首行位置
                        if (tbo.getSimpleRoot() == null) {
                            tbo.getView();
                        }
                    }
                    // The first line offset is in pixels and written in points; 0 or less writes
                    // nothing.
                    float topInsetValue = tbo.getYLineLocationInCom();
                    if (topInsetValue > 0) {
                        div.addAttribute("padding-top", String.valueOf(topInsetValue / MeasureUtil
                                .pixelsPerPoint) + "pt");
                    }
                }

                if (div.size() > 0)
                    eqnDivEl.add(new CompoundAttribute("STYLE", div));
                // 使用段落设置的对齐方式覆盖默认对齐
                if (shape.getType() != 10) {
                    HtmlExporter4 holder1 = primaryHolder;
                    // 此处判断注意顺序
                    if (holder1 != null && !holder1.writeShapeText(eqnDivEl, shape, context2)) { // choice: writeShapeText writes the text and keeps its alignments: getCurrentLevel horizontal, getIndentLevel vertical
                        ifEl.remove(eqnDivEl);
                    } else if (defaultTextAlign != null && !defaultTextAlign.writeTextAlign(eqnDivEl, shape, context2)) {
                        ifEl.remove(eqnDivEl);
                    }
                    if (holder1 != null && holder1.getCurrentLevel() != 0)
                        talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, holder1.getCurrentLevel());
                    else if (defaultTextAlign != null && defaultTextAlign.getTextAlign() != 0)
                        talign = FileUtil2.getStringAt(PresetTables.horizontalAlignments, defaultTextAlign.getTextAlign());
                    else // 默认属性 直接返回不进行合并
                        return;
                    div.replaceAttribute("text-align", talign);
                }
            } else if (docType == 2) {
                // docType 2: the DIV repeats the text flow, and the text goes through anchorHolder
                // in text box mode, switched back off afterwards, or in clip mode through
                // groupHolder.
                eqnDivEl = ifEl.addElement("DIV");

                DefaultIValue ivl = new DefaultIValue();
                if (pfv != null)
                    ivl.addAttribute("layout-flow", pfv);
                if (pfa != null)
                    ivl.addAttribute("mso-layout-flow-alt", pfa);
                if (ivl.size() > 0)
                    eqnDivEl.add(new CompoundAttribute("style", ivl));
                if (this.anchorHolder != null) {
                    anchorHolder.setTextBoxMode(true);
                    anchorHolder.writeAnchor(shape, eqnDivEl, 5);
                    anchorHolder.setTextBoxMode(false);
                } else if (groupHolder != null) // 组
                    groupHolder.writeTextObject(shape, eqnDivEl, // choice: the clip-mode twin of AnchorHolder.writeAnchor, which writes text box text through writeTextObject
                            shape.getType() == 10);
            }
            return;
        }
        // 其他内容不输出文本框元素
        shapeEl.remove(wtextEl);
    }

    /**
     * Writes href and title for the shape's hyperlink. An empty path writes nothing, as does a
     * target that comes out null or empty.
     */
    private void addHyperlink(Element shapeEl, FileLink link) {
        String baseHref = link.getPath();
        if (baseHref == null || baseHref.trim().length() == 0)
            return;

        int type = link.getLinkType();
        int aim = link.getMode();
        // Links of type 1 point inside the document and are written only for docTypes 1 and 2.
        if (type == 1) {
            if (docType == 1 || docType == 2) {
                if (aim == 0 && docType == 1) {
                    // A "Sheet!Cell" target in docType 1 becomes the sheet page plus a RANGE
                    // fragment: "Data!B2" with Data at index 1 becomes "Sheet2" + extension +
                    // "#RANGE!B2". The extension comes from primaryHolder, else from
                    // defaultTextAlign.
                    int dexpt = baseHref.indexOf("!");
                    if (dexpt != -1) {
                        String sheetName = baseHref.substring(0, dexpt);
                        sheetName = LinkHandler.unquote(sheetName) ; // 处理引号包围的工作表
                        int nui = context2.getWorkbook().getSheetIndex(sheetName);
                        sheetName = "Sheet" + (nui + 1);
                        if (primaryHolder != null) {
                            baseHref = sheetName
                                    + primaryHolder.fileExtension
                                    + "#" + "RANGE" + baseHref.substring(dexpt);
                        } else {
                            baseHref = sheetName
                                    + defaultTextAlign.fileSuffix
                                    + "#" + "RANGE" + baseHref.substring(dexpt);
                        }
                    } else {
                        // 内部文件导航
                        String path = findNamedValue(baseHref); // choice: the sheet file ("SheetN") of the defined name the address names
                        // Without "!" the target is a defined name and becomes "#name", prefixed
                        // with its sheet page and extension when findNamedValue finds one.
                        baseHref = "#" + baseHref;
                        if (path != null) {
                            if (primaryHolder != null && primaryHolder.fileExtension != null) {
                                baseHref = path + primaryHolder.fileExtension + baseHref;
                            } else if (defaultTextAlign != null && defaultTextAlign.fileSuffix != null) {
                                baseHref = path + defaultTextAlign.fileSuffix + baseHref;
                            } else {
                                baseHref = path + baseHref;
                            }
                        }
                    }
                } else if (aim == 1) {
                    // Mode 1 uses the tooltip as the fragment, "_Top" when there is no tooltip and
                    // the width is 0, and no link when the result is empty; other modes prefix the
                    // path with "#".
                    baseHref = link.getTooltip();
                    if (baseHref == null && link.getWidth() == 0)
                        baseHref = "_Top";
                    if (baseHref == null || baseHref.length() == 0)
                        baseHref = null;
                    else
                        baseHref = "#" + baseHref;
                } else
                    baseHref = "#" + baseHref;
            } else {
                baseHref = null;
            }
        } else if (type == 2) {
            // 盘符路径或上级目录的相对路径
            if (baseHref.indexOf(':') == 1 ||
                    baseHref.startsWith(".."))
                baseHref = "file:" + baseHref;
        } else if (type == 3) {
            // Mail links get "mailto:" unless they already start with it.
            if (!baseHref.startsWith("mailto:"))
                baseHref = "mailto:" + baseHref;
        } else {
            // Any other link type uses the resolved path unchanged.
            baseHref = link.getResolvedPath();
        }
        if (baseHref == null || baseHref.length() == 0)
            return;
        shapeEl.addAttribute("href", baseHref);
        // The tooltip is also written as title, so a mode 1 link carries it as both fragment and
        // title.
        String tool = link.getTooltip();
        if (tool != null && tool.length() != 0)
            shapeEl.addAttribute("title", tool);
    }

    private boolean groupFlag;

    // 写形状的元素
    // 形状是附加到该元素上
    private void writeShape(Element el, Element shapeEl, int shapeType, boolean focus) {
	Element e;
	Element shadowEl;
	int shapeQ = this.shape.getObjectType();
	  // Callout shapes get o:callout, removed again if writing it throws.
	  if (ShapeHelper.isGraphicTypeChecked(this.shape.getShapeType(), false, false)) {
	        e = shapeEl.addElement(new QName("CALLOUT", this.context.officeNs));
	        try {
	            addShadow(e); // choice: addShadow writes the o:callout attributes (accentbar, angle, drop, gap, minusx, textborder)
	        } catch (Exception ex) {
	            shapeEl.remove(e);
	            ShapeUtil.logException(ex);
	        }
	    }
	  // Object types 1, 7, 18, 2 and 10 get o:extrusion, kept only when addThreeD finds 3D
	  // enabled.
	  if((shapeQ == 1) || (shapeQ == 7) || (shapeQ == 18) || (shapeQ == 2) || shapeQ == 10){
		  Element threeDEl = shapeEl.addElement(new QName("EXTRUSION", this.context.officeNs));
		  try {
			  if (addThreeD(threeDEl) == false){
				  shapeEl.remove(threeDEl);
			  }
		  } catch (Exception ex) {
			  ShapeUtil.logException(ex);
		  }
	  }
	  Element fill = shapeEl.addElement(new QName("FILL", this.context.vmlNs));
	  Element imageDataEl;
	  Element lineEl;
	  QName encoding;
	  try {	      
		// The fill element stays for pictures or when writeFill wrote something. Otherwise
		// docTypes 1 and 2 keep it only for docType 2 object 21, other docTypes only for
		// placeholder types 19-24, in both cases marked detectmouseclick.
		if ((this.shape.isPicture() || writeFill(fill, shape.getDocument().getModel().getRecordCache(), shape.getBackIndex(), shape.getOpacity()))){ // choice: the shape record's attribute table (writeFill's table), reached as this class's first-commit passages reach it (piece 3:188 getDocument().getModel().getAttributeTable(), the others through three-call chains of other names)
			
		} else {
			if ((this.docType == 1) || (this.docType == 2)){
				if ((this.docType == 2) && (this.shape.getObjectType() == 21)){
					QName ENCODING = new QName("detectmouseclick", this.context.officeNs);
					 fill.addAttribute(ENCODING, "t");
				}else {
					shapeEl.remove(fill);
				}
			}else {
				int type = this.shape.getPlaceholderType();
				if ((type == 19) || (type == 20) || (type == 22) || (type == 21) || (type == 24)
						|| (type == 23)) {
					QName ENCODING = new QName("detectmouseclick", this.context.officeNs);
					fill.addAttribute(ENCODING, "t");
			    } else {
					shapeEl.remove(fill);
				}
			}
		}
	} catch (Exception ex) {
		shapeEl.remove(fill);
	    ShapeUtil.logException(ex);
	}
      // converted is cleared so that writePicture reports only this shape's rendering to
      // writeLine.
      this.converted = false;
	  // Image data is written for the object types exported as pictures, for shapes the helper
	  // exports as images, for special categories and pictures, and for docType 1 charts in clip
	  // mode; object types 13 and 14 only with shapetype 75.
	  if(((shapeQ == 0) || (shapeQ == 17) || (shapeQ == 5) || (shapeQ == 6)
			  || (shapeQ == 12) || (shapeQ == 16) || ((shapeQ == 11) && (shapeType == 75)) || (shapeQ == 8))
			  || ((this.exporter != null) && (this.exporter.exportsAsImage(this.shape)))
			  || ((shapeQ == 31) || (shapeQ == 32) || (shapeQ == 9) || (shapeQ == 24)
					  || (ShapeUtil.getShapeCategory(this.shape) != -1) || (this.shape.isPicture()) // choice: twin at the shapetype test (line ~2366): getShapeCategory(shape) == -1 && !hasPictureImage(shape), the same "special category or picture" pair
					  || ((this.docType == 1) && (shapeQ == 3) && (this.context.clipMode)))){
		  imageDataEl = shapeEl.addElement(new QName("IMAGEDATA", this.context.vmlNs));
		  try {
			  writePicture(imageDataEl);
		  } catch (Exception ex) {
			  shapeEl.remove(imageDataEl);
			  ShapeUtil.logException(ex);
		  }
	  }else if(((shapeQ == 13) || (shapeQ == 14)) && (shapeType == 75)){
		  imageDataEl = shapeEl.addElement(new QName("IMAGEDATA", this.context.vmlNs));
		  try {
			  writePicture(imageDataEl);
		  } catch (Exception ex) {
			  shapeEl.remove(imageDataEl);
			  ShapeUtil.logException(ex);
		  }
	  }
      // A locked aspect ratio is written as o:lock aspectratio.
      if (this.shape.getLockAspectRatio() == 1) {
	    	  lineEl = shapeEl.addElement(new QName("LOCK", this.context.officeNs));
	    	  try {
    	        lineEl.addAttribute("aspectratio", "t");
    	    } catch (Exception ex) {
    	        shapeEl.remove(lineEl);
    	        ShapeUtil.logException(ex);
    	    }
    	}
          // Freeform lines (object 1, shape type 0) get a v:path with arrowok unless the
          // geometry's shape mode is 3, plus o:ink for ink annotations.
          if ((shapeQ == 1) && (this.shape.getShapeType() == 0)) {
        	  if(((AnimationObject) this.shape.getGeometry()).getShapeMode() != 3){
        		  Element pathEl = shapeEl.addElement(new QName("PATH", this.context.vmlNs));
        	      try {
        	          writeArrow(pathEl);
        	      } catch (Exception ex) {
        	          shapeEl.remove(pathEl);
        	          ShapeUtil.logException(ex);
        	      }
        	      if(this.shape.isInkAnnotation()){ // choice: the ink annotation flag is kept on the object (setInkAnnotation), as ShapeExporter reads it
        	      Element inkEl = shapeEl.addElement(new QName("INK", this.context.officeNs));
        	      inkEl.addAttribute("annotation", "t");              
        	      }
        	  }
          } else if((shapeQ == 1) && (this.shape.getShapeType() == 100)){
        	  // Custom shapes (type 100) carry coordsize, coordorigin and path from their own
        	  // geometry on the element.
        	  emo.elbow.ShapeObject curve = this.shape.getShape(); // choice: this piece imported emo.elbow.ShapeObject; read through getShape as the type-100 twin further down
        	  StringBuffer coordSize =  new StringBuffer();
        	  coordSize.append(curve.getFrameWidth());
        	  coordSize.append(",");
        	  coordSize.append(curve.getFrameHeight()); // choice: the frame size pair (setFrameSize writes frameWidth/frameHeight)
        	  shapeEl.addAttribute("coordsize", coordSize.toString());
        	  coordSize.setLength(0);
        	  coordSize.append(curve.getTextLeft()); // choice: ShapeLibrary reads coordorigin into textLeft/textTop (setTextInsets)
        	  coordSize.append(",");
        	  coordSize.append(curve.getTextTop());
        	  shapeEl.addAttribute("coordorigin", coordSize.toString());
        	  String value = curve.getLabel(); // choice: ShapeLibrary reads the VML path attribute into label (setLabel)
        	  if(value != null)
        		  shapeEl.addAttribute("path", value);
          }
          else if((this.docType == 7) && ((this.shape != null) && (this.shape.getPlaceholderType() == 4))){
        	  // docType 7 placeholder type 4 gets a fixed v:path.
        	  Element pathEl = shapeEl.addElement(new QName("PATH", this.context.vmlNs));
	      	  pathEl.addAttribute("gradientshapeok", "t");
	      	  pathEl.addAttribute("fillok", "f");
	      	  pathEl.addAttribute(new QName("connecttype", this.context.officeNs), "rect");
          }
          
          shadowEl = shapeEl.addElement(new QName("SHADOW", this.context.vmlNs));
          try {
	          // The shadow element stays only when writeEffects wrote attributes.
	          if (writeEffects(shadowEl) == false)
	        	  shapeEl.remove(shadowEl);
          } catch (Exception ex) {
	          shapeEl.remove(shadowEl);
        	  ShapeUtil.logException(ex);
          }
          lineEl = shapeEl.addElement(new QName("STROKE", this.context.vmlNs));
          // Shapes without a line, special categories and pictures get a stroke that is off; all
          // others are written by writeLine.
          if((this.shape.isNoLine()) || (ShapeUtil.getShapeCategory(this.shape) != -1) // choice: as the image-data test above (category or picture); no stroke = the shape's no-outline flag, as the first-commit twin MetafileWriter:3436 gates writeLineProperties on !shape.isNoLine()
        		  || (this.shape.isPicture())){
        	  lineEl.addAttribute("on", "f");
          } else {
          try {
        	  writeLine(lineEl);
          } catch (Exception ex) {
        	  shapeEl.remove(lineEl);
        	  ShapeUtil.logException(ex);
        	    }
    	  }
          
          // A textbox is added for text content that has text and is not a picture.
          if((this.shape.getDataObject() != null) && (this.shape.getDataObject().getContentType() == 7)
        		  && (this.shape.getTextLength() > 0) && (!this.shape.isPicture())){
          Element textBoxEl = shapeEl.addElement(new QName("TEXTBOX", this.context.vmlNs));
            try {
            	addTextBoxStyle(shapeEl, textBoxEl);
            } catch (Exception ex) {
            	shapeEl.remove(textBoxEl);
                ShapeUtil.logException(ex);
            }
          }
          
          // Custom shapes (type 100) also get their handles, their formulas and, when hasLimo
          // holds, a limo of 500,500.
          if (shapeQ == 1 && this.shape.getShapeType() == 100){
        	  emo.elbow.ShapeObject curve = this.shape.getShape();
        	  this.writeHandles(curve, shapeEl);
        	  ArrayList<GuideFormula> formulas = curve.getSegments();
        	  if(formulas != null){
        		  int len = formulas.size();
        		  if(len > 0){
        			  Element pointsEl = shapeEl.addElement(new QName("FORMULAS", this.context.vmlNs));
        			  for(int i = 0; i < len;i++){
        				  String value = formulas.get(i).getText();
        				  if(value != null){
        					  pointsEl.addElement(new QName("F", this.context.vmlNs)).addAttribute("eqn", value);
        				  }
        			  }
        		  }
        	  }
        	  if(curve.hasLimo()){
        		  shapeEl.addElement(new QName("PATH", this.context.vmlNs)).addAttribute("limo", "500,500");
        	  }
          }
	       if (shapeQ == 2) {
	            // Text art (object type 2) gets v:textpath, removed when the geometry is no
	            // TextArtShape.
	            Element textPathEl = shapeEl.addElement(new QName("TEXTPATH", this.context.vmlNs));
	                try {
	                    if (writeTextStyle(textPathEl) == false)
	                    	shapeEl.remove(textPathEl);
	                } catch (Exception ex) {
	                    shapeEl.remove(textPathEl);
	                    ShapeUtil.logException(ex);
	                }
	       }
	       // OLE objects (17) add o:OLEObject next to the shape in el, inside an "[if gte mso 9]"
	       // block for docTypes 1 and 2.
	       if (shapeQ == 17) {
	    	   Element ifEl = el;
	    	   if ((this.docType == 2) || (this.docType == 1))
	    		   ifEl = IFElement.addIFElement(el, "[if gte mso 9]", (short) 15);
	           Element olePara = ifEl.addElement(new QName("OLEObject", this.context.officeNs));
	           try {
	                writeOleObject(olePara);
	           } catch (Exception ex) {
	        	   ifEl.remove(olePara);
	                ShapeUtil.logException(ex);
	           }
	    	}
        // For docTypes other than 1 and 2, placeholder types 1-29 get an o:lock with v:ext edit
        // and text f, and a p:placeholder.
        if((this.docType != 1) && (this.docType != 2)){
        	int type = this.shape.getPlaceholderType();
        	if ((type > 0) && (type < 30)){
        		Element lockEl = shapeEl.addElement(new QName("LOCK", this.context.officeNs));
        		try {
        			encoding = new QName("ext", this.context.vmlNs);
                    lockEl.addAttribute(encoding, "edit");
                    lockEl.addAttribute("text", "f");
                } catch (Exception ex) {
                    shapeEl.remove(lockEl);
                    ShapeUtil.logException(ex);
                }
        		Element phEl = shapeEl.addElement(new QName("PLACEHOLDER", this.context.pptNs));
            	try {
            	    addShapeType(phEl, type, this.shape); // choice: the uncalled (Element, int, EditableObject) writer of the placeholder type name and preset position
                } catch (Exception ex) {
                	shapeEl.remove(phEl);
                    ShapeUtil.logException(ex);
                }
            }
        	
        	// Style references: a fill style index in range writes style table 29 with mode 0;
        	// otherwise a line style index writes table 30 through a hyperlink action.
        	// Integer.MAX_VALUE or a negative index means none.
        	int refer = this.shape.getFillStyleIndex();
        	ShapeStyle style = null;
        	if( (refer != Integer.MAX_VALUE) && (refer >= 0)){
        		try {
        			style = (ShapeStyle) this.exporter.document.getStyleObject(29, refer);
        			if (style != null)
        				this.exporter.writeStyle(shapeEl, shapeEl, 0, style, style.getPaint());
                } catch (Exception ex) {
        			ShapeUtil.logException(ex);
                }
        	}else {
        		refer = this.shape.getLineStyleIndex();
        		if ((refer != Integer.MAX_VALUE)
        				&& (refer >= 0)) {
        			try {
        				FileLink line = (FileLink) this.exporter.document.getStyleObject(30, refer);
        				if (line != null)
        					this.exporter.writeStyle(shapeEl, shapeEl, 0,
        							ColorHelper.createHyperlinkAction(this.exporter.document.getModel().getSharedHost(), line), line); // choice: the link's action as the twin DocFormatWriter:908-909 makes it (table 30 link -> createHyperlinkAction), on the record getStyleObject read it from
        			} catch (Exception ex) {
        				ShapeUtil.logException(ex);
        			}
        		}
           	}
        	
        	// The effect index writes table 29 again, with mode 1.
        	refer = this.shape.getEffectIndex(); // choice: the effect attribute row, as the fill and line refs above read getFillIndex/getLineAttrIndex (ShapeObject getFillStyleIndex/getLineStyleIndex)
        	if ((refer != Integer.MAX_VALUE) && (refer >= 0)) {
        		try {
        			style = (ShapeStyle) this.exporter.document.getStyleObject(29, refer);
        			if (style != null){
        				this.exporter.writeStyle(shapeEl, shapeEl, 1, style, style.getPaint());
        			}
        		} catch (Exception ex) {
        			ShapeUtil.logException(ex);
        		}
        	}
			
			 if ((this.exporter != null) && (this.exporter.animations != null) && (this.exporter.animations.get(this.shape.getShapeId()) != null)) { // choice: the exporter's by-shape-id map and its writer as the first-commit twin in writeGroup (piece 2:263) names them for a group: the slide's animations, written as the shape's ANIMATION element
				 addAnimation(shapeEl, this.exporter.animations.get(Integer.valueOf(this.shape.getShapeId())));
			 }
			
			// Media object types 5, 6 and 12 get p:media.
			if ((shapeQ == 5) || (shapeQ == 6) || (shapeQ == 12)) {
				 Element medaiEl = shapeEl.addElement(new QName("MEDIA", this.context.pptNs));
				 try {
					 writeMedia(medaiEl);
				 } catch (Exception ex) {
					 shapeEl.remove(medaiEl);
					 ShapeUtil.logException(ex);
					}
			}
        }else if ((this.docType == 2) && (!focus)){
        	// docType 2 shapes outside focus get w:wrap, plus w:anchorlock when anchor-locked or
        	// when an inline (layout 6) object of type 0 or 1 is rotated.
        	addWrap(shapeEl, this.shape);
        	if ((this.shape.isAnchorLock())
        			|| ((this.shape.getLayoutType() == 6)
        					&& ((shapeQ == 0) || (shapeQ == 1)) && (this.shape.getRotation() != 0.0F))){
	        		encoding = new QName("anchorlock", this.context.wordNs);
            		shapeEl.addElement(encoding);
        	}
        }else if (this.docType == 1){
        	// docType 1 writes x:ClientData. Anchor type 1 adds SizeWithCells, type 2
        	// MoveWithCells and SizeWithCells.
        	Element clientEl = shapeEl.addElement(new QName("ClientData", this.context.excelNs));
        	int layoutType = this.shape.getAnchorType();
        	QName positionEl;
        	if (shapeQ == 10){
        		// Notes (object 10) add AutoFill False, the alignments of the text last written by
        		// the holder (0 writes none), Row, Column, the document author and Visible when
        		// getLeftMargin is 1.
        		clientEl.addAttribute("ObjectType", "Note");
        		if (layoutType == 1){
        			positionEl = new QName("SizeWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        		} else if(layoutType == 2){
        			positionEl = new QName("MoveWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        			positionEl = new QName("SizeWithCells", this.context.excelNs);
        			clientEl.addElement(positionEl);
        		}
        		clientEl.addElement(new QName("AutoFill", this.context.excelNs)).addText("False");
        		int hAlign;
        		int vAlign;
        		if(this.primaryHolder != null){
        			hAlign = this.primaryHolder.getCurrentLevel();
        		}else{
        			hAlign = this.defaultTextAlign.getHorizontalAlign();
        		}
        		if(this.primaryHolder != null){
        			vAlign = this.primaryHolder.getIndentLevel();
        		}else{
        			vAlign = this.defaultTextAlign.getVerticalAlign();
        		}
        		if (hAlign != 0){
        			clientEl.addElement(new QName("TextHAlign", this.context.excelNs)).addText(TableLookup.valueAt(PresetTables.horizontalAlignments, hAlign));
        		}
        		if (vAlign != 0){
        			clientEl.addElement(new QName("TextVAlign", this.context.excelNs)).addText(TableLookup.valueAt(PresetTables.verticalAlignments, vAlign));
        		}
        		clientEl.addElement(new QName("Row", this.context.excelNs)).addText(Integer.toString(this.shape.getFirstRow()));
        		clientEl.addElement(new QName("Column", this.context.excelNs)).addText(Integer.toString(this.shape.getFirstColumn()));
        		String content = PropertyWriter.getAuthor(context2.getDocument());
        		if((content != null) && (content.length() != 0))
        			clientEl.addElement(new QName("Author", this.context.excelNs)).addText(content);
        		if (this.shape.getLeftMargin() == 1){
        			encoding = new QName("Visible", this.context.excelNs);
        			clientEl.addElement(encoding);
        		}
	        }
            else if((this.shape.getDataObject() instanceof TextObject)){
	        		// Text objects are "Text" for shape type 202, otherwise "Shape", and always
	        		// write both alignments, falling back to entry 0 of the tables.
	        		clientEl.addAttribute("ObjectType", this.shape.getShapeType() == 202 ? "Text" : "Shape");
	              
	        		if(layoutType == 1){
	        			positionEl = new QName("SizeWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        		}else if (layoutType == 2){
	        			positionEl = new QName("MoveWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        			positionEl = new QName("SizeWithCells", this.context.excelNs);
	        			clientEl.addElement(positionEl);
	        		}
		        	String hName = TableLookup.valueAt(PresetTables.horizontalAlignments,
		        			this.primaryHolder != null ? this.primaryHolder.getCurrentLevel() : this.defaultTextAlign.getHorizontalAlign());
		        	String vName = TableLookup.valueAt(PresetTables.verticalAlignments,
		        			this.primaryHolder != null ? this.primaryHolder.getIndentLevel() : this.defaultTextAlign.getVerticalAlign());
	        		clientEl.addElement(new QName("TextHAlign", this.context.excelNs))
	        		        .addText((hName == null) ? PresetTables.horizontalAlignments[0] : hName);
	        		clientEl.addElement(new QName("TextVAlign", this.context.excelNs))
	        		        .addText((vName == null) ? PresetTables.verticalAlignments[0] : vName);
            }
            else if((shapeQ == 3) && (!this.context.clipMode) && (this.primaryHolder != null)){
            		// Charts outside clip mode get an x:WebChart from FloatView, scaled by the
            		// smaller of shape width over chart width and shape height over chart height
            		// in points; ratios 0.5 and 0.8 give 0.5. A missing or invalid chart size
            		// keeps 1.
            		clientEl.addAttribute("ObjectType", "Chart");
            		DoorsRecord doc = this.context2.getRecord();
            		int record = ((ChartObject) this.shape.getDataObject()).getChartIndex();
            		FloatView view = new FloatView(doc, record, this, this.primaryHolder);
            		float factor = 1.0F, pw = this.shape.getWidth(), pv = this.shape.getHeight();
            		int w = AttrHelper.getIntAttrNoDefault(doc, record,
            				196608, 16197);
            		int v = AttrHelper.getIntAttrNoDefault(doc, record,
            				196608, 16198);
            		if ((w > 0) && (v > 0) && (w != Integer.MAX_VALUE) && (v != Integer.MAX_VALUE)
            				&& (pw > 0.0F) && (pv > 0.0F)){
            			float fw = pw / MeasureUtil.pixelsPerPoint / w;
	                	float fh = pv / MeasureUtil.pixelsPerPoint / v;
	                	factor = fw < fh ? fw : fh;
            		}
            		view.writeChart(clientEl.addElement(new QName("WebChart", this.context.excelNs)), 0, factor); // choice: the same job as HtmlExporter4 chart-sheet ch.writeChart (a WebChart element, mode, font scale); one member under the fuller name
            }else{
            	  // Other objects are "Pict" for OLE (17) and "Shape" otherwise.
            	  clientEl.addAttribute("ObjectType", shapeQ == 17 ? "Pict" : "Shape");
                  if(layoutType == 1){
                	  positionEl = new QName("SizeWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                  }else if (layoutType == 2){
                	  positionEl = new QName("MoveWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                	  positionEl = new QName("SizeWithCells", this.context.excelNs);
                	  clientEl.addElement(positionEl);
                  }
            }
        	
        	// Anchor mode 2 adds the cell anchor as start column, x offset, start row, y offset,
        	// then the same for the end, offsets rounded, for example " 1, 15, 2, 3, 4, 0, 8, 10".
        	if(this.shape.getAnchorMode() == 2){
        		String inner_string = " " + this.shape.getStartColumn() + ", " ;
        		inner_string += Math.round(this.shape.getStartXOffset()) + ", ";
        		inner_string += this.shape.getStartRow() + ", ";
        		inner_string += Math.round(this.shape.getStartYOffset()) + ", ";
        		inner_string += this.shape.getEndColumn() + ", ";
        		inner_string += Math.round(this.shape.getEndXOffset()) + ", ";
        		inner_string += this.shape.getEndRow() + ", ";
        		inner_string += Math.round(this.shape.getEndYOffset());
        		clientEl.addElement(new QName("Anchor", this.context.excelNs)).addText(inner_string);
        	}
        	// A ClientData with attributes but no child elements is removed.
        	if (clientEl.elements().size() == 0){
        		shapeEl.remove(clientEl);
        	}
        }
    }

	/**
	 * Writes the v:shapetype definition the shape element refers to, or nothing when the shape
	 * needs none. Pictures and most objects share one generic definition from
	 * addShapeType(Element) and addFormulas; auto shapes, text art and connectors get a definition
	 * named after their type, which must equal the number addShape puts into "#_x0000_t".
	 */
	private void writeShape(Element parent, boolean isObj) {
		int type0 = shape.getObjectType();

		int type = shape.getShapeType();

		// OLE objects use shapetype 75.
		if (type0 == 17) {
			type = 75;
		}
		// The first branch covers objects sharing the generic definition; auto shapes (1), groups
		// (21) not of type 75, objects 7 and 28, text art (2), OLE outside isObj and docType 1
		// rectangle notes take the named-definition branch.
		if (type0 != 1 && (type0 != 21 || type == 75) && type0 != 7 && type0 != 28 && type0 != 2
				&& (type0 != 17 || isObj) && (docType != 1 || type0 != 10 || type != 1)) {
			// Non-picture objects, and any isObj call, return unless they are type 21 groups while
			// no generic definition exists yet.
			if (type0 != 0 && ShapeUtil.getShapeCategory(shape) == -1 && !hasPictureImage(shape) || isObj) {
				if (type0 != 21 || hasTextFrame) {
					return;
				}
			}
			else {
				// Picture-like objects are written only as a rectangle: always for docTypes 1 and
				// 2, otherwise when the auto shape type is outside 1-29 or is 22; once the generic
				// definition exists nothing more is written.
				int autoType;
				boolean isRect = docType == 1
						|| docType == 2
						|| (autoType = shape.getAutoShapeType()) <= 0 || autoType >= 30
						|| autoType == 22;

				if (!isRect || hasTextFrame) {
					return;
				}
				AttributeTable attr = shape.getAttributes();
				int version = shape.getFillAttrType(); // choice: the fill column, as the fill test of writeShapeBody reads it

				// A shapetype is written only when the fill row or the line fill row is reported
				// as shown by isFillTransparent. Otherwise the method returns.
				if (!FillAttrKit.isFillTransparent(attr, version, shape.getFillAttrIndex())
						&& !FillAttrKit.isFillTransparent(attr, version, shape.getLineFillIndex())) {
					return;
				}
			}
			// addShapeType(Element) sets hasTextFrame, so this point is reached at most once per
			// init.
			Element shapeTypeElem = addShapeType(parent);
			addFormulas(shapeTypeElem);
		}
		else {
			// Text art numbers map onto the text shapetype range: 39, 40, 19 and 20 become 154,
			// 155, 174 and 175, others add 135, so 1 becomes 136; addShape applies the same
			// mapping.
			if (type0 == 2) {
				emo.elbow.ShapeObject emoShape = shape.getShape();
				if (emoShape instanceof TextArtShape) {
					type = ((TextArtShape) emoShape).halfWidth();

					if (type == 39) {
						type = 154;
					}
					else if (type == 40) {
						type = 155;
					}
					else if (type == 19) {
						type = 174;
					}
					else if (type == 20) {
						type = 175;
					}
					else {
						type += 135;
					}
				}
			}
			// Rectangles, ovals (3), lines (20), arcs (19) and freeforms (0) need no definition:
			// addShape writes them as their own element, or writePath puts the path on the shape.
			if (isRectangleShape(shape) || type == 3
					|| type == 19
					|| type == 0
					|| type == 20) {
				return;
			}
			Element shapeTypeElem = parent.addElement(new QName(
					"SHAPETYPE", context.vmlNs));

			// docType 1 rectangle notes use type 202, as in addShape.
			if (docType == 1 && type0 == 10 && type == 1) {
				type = 202;
			}
			emo.elbow.ShapeObject emoShape = shape.getShape();
			// Connectors are named after the connector's own type.
			if (ShapeUtils2.isSpecialType(type, false)) {
				type = ((ElbowConnector) emoShape).getType();
			}
			shapeTypeElem.addAttribute("id", "_x0000_t" + type);
			// Type 100 takes coordsize and coordorigin from its frame and text values, every other
			// type the 21600 square.
			if (type == 100) {
				emo.elbow.ShapeObject frameShape = shape.getShape(); // the piece's getShapeObject returned the emo.elbow path shape
				StringBuffer coordSize = new StringBuffer();
				coordSize.append(frameShape.getFrameWidth());
				coordSize.append(",");
				coordSize.append(frameShape.getFrameHeight());
				shapeTypeElem.addAttribute("coordsize", coordSize.toString());
				coordSize.setLength(0);
				coordSize.append(frameShape.getTextLeft()).append(",").append(frameShape.getTextTop());
				shapeTypeElem.addAttribute("coordorigin", coordSize.toString());
			} else {
				shapeTypeElem.addAttribute("coordsize", "21600,21600");
			}
			// o:spt is written only for the listed types, for text art, for the connector range
			// 32-40 and for the range 189-200.
			if (type0 == 2
					|| type == 202
					|| type == 67
					|| type == 96
					|| type == 16
					|| type == 84
					|| type == 65
					|| type == 102
					|| type == 103
					|| type == 104
					|| type == 105
					|| type == 54
					|| type == 53
					|| type == 108 || type == 107
					|| type == 97 || type == 98
					|| ShapeHelper.isGraphicTypeWithMode(type, false)
					|| type >= 189 && type <= 200
					|| type >= 32 && type <= 40) {
				shapeTypeElem.addAttribute(new QName("spt", context.officeNs), String.valueOf(type));
			}

			// Types 16 and 67 and text art write default adjust values: fixed strings for 163, 136
			// and 67, otherwise the geometry's adjustments joined by commas, none when it has
			// none.
			if (type == 16 || type0 == 2 || type == 67) {
				String adjuest1;
				if (type == 163) {
					adjuest1 = "11475";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else if (type == 136) {
					adjuest1 = "10800";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else if (type == 67) {
					adjuest1 = "16200, 5400";
					shapeTypeElem.addAttribute("adj", adjuest1);
				}
				else {
					int[] adjust = emoShape.getAdjustments();
					if (adjust != null) {
						StringBuffer adjustStr = new StringBuffer();
						int asize = adjust.length;
						for (int i = 0; i < asize; i++) {
							adjustStr.append(adjust[i]);
							if (i + 1 != asize) {
								adjustStr.append(',');
							}
						}
						shapeTypeElem.addAttribute("adj", adjustStr.toString());
					}
				}
			}

			// 连接线类型
			if (ShapeUtils2.isSpecialType(type, false)) {
				// Connectors are one-dimensional and unfilled; types 32-40 get a fixed path, and
				// the bent forms also fixed handles and formulas reading the #0-#2 values
				// writeAdjustValues puts into adj.
				shapeTypeElem.addAttribute(new QName(
						"oned", context.officeNs), "t");
				String path = null;
				switch (type) {
				case 32:
					path = "m,l21600,21600e";
					break;
				case 33:
					path = "m,l21600,r,21600e";
					break;
				case 34:
					path = "m,l@0,0@0,21600,21600,21600e";
					Element handles = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h = handles.addElement(new QName("h", context.vmlNs));
					h.addAttribute("position", "#0,center");
					Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f = formulas.addElement(new QName("F", context.vmlNs));
					f.addAttribute("eqn", "val #0");
					break;
				case 35:
					path = "m,l@0,0@0@1,21600@1,21600,21600e";
					Element handles2 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h2 = handles2.addElement(new QName("h", context.vmlNs));
					h2.addAttribute("position", "#0,@3");
					h2 = handles2.addElement(new QName("h", context.vmlNs));
					h2.addAttribute("position", "@2,#1");
					Element formulas2 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "val #0");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "val #1");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "mid #0 width");
					f2 = formulas2.addElement(new QName("F", context.vmlNs));
					f2.addAttribute("eqn", "prod #1 1 2");
					break;
				case 36:
					path = "m,l@0,0@0@1@2@1@2,21600,21600,21600e";
					Element handles3 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "#0,@3");
					h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "@4,#1");
					h3 = handles3.addElement(new QName("h", context.vmlNs));
					h3.addAttribute("position", "#2,@5");
					Element formulas3 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #0");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #1");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "val #2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "prod #1 1 2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "mid #0 #2");
					f3 = formulas3.addElement(new QName("F", context.vmlNs));
					f3.addAttribute("eqn", "mid #1 height");
					break;
				case 37:
					path = "m,c10800,,21600,10800,21600,21600e";
					break;
				case 38:
					path = "m,c@0,0@1,5400@1,10800@1,16200@2,21600,21600,21600e";
					Element handles4 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h4 = handles4.addElement(new QName("h", context.vmlNs));
					h4.addAttribute("position", "#0,center");
					Element formulas4 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "mid #0 0");
					f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "val #0");
					f4 = formulas4.addElement(new QName("F", context.vmlNs));
					f4.addAttribute("eqn", "mid #0 21600");
					break;
				case 39:
					path = "m,c@0,0@1@6@1@5@1@7@3@8@2@8@4@8,21600@9,21600,21600e";
					Element handles5 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h5 = handles5.addElement(new QName("h", context.vmlNs));
					h5.addAttribute("position", "#0,@5");
					h5 = handles5.addElement(new QName("h", context.vmlNs));
					h5.addAttribute("position", "@2,#1");
					Element formulas5 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "val #0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 21600");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #0 @2");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid @2 21600");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid @5 0");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 @5");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "val #1");
					f5 = formulas5.addElement(new QName("F", context.vmlNs));
					f5.addAttribute("eqn", "mid #1 21600");
					break;
				case 40:
					path = "m,c@1,0@2@8@2@7@2@9@3@10@0@10@4@10@5@12@5@11@5@13@6,21600,21600,21600e";
					Element handles6 = shapeTypeElem.addElement(new QName(
							"handles", context.vmlNs));
					Element h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "#0,@7");
					h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "@0,#1");
					h6 = handles6.addElement(new QName("h", context.vmlNs));
					h6.addAttribute("position", "#2,@11");
					Element formulas6 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
					Element f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 #2");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #0 @0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #2 @0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #2");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #2 21600");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #1 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @7 0");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @7 #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "val #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid #1 21600");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @11 #1");
					f6 = formulas6.addElement(new QName("F", context.vmlNs));
					f6.addAttribute("eqn", "mid @11 21600");
					break;
				}

				if (path != null) {
					shapeTypeElem.addAttribute("path", path);
				}
				shapeTypeElem.addAttribute("filled", "f");
			}
			else {
				// Callout types 41-52 and 178-181 get a fixed path, formulas val #0 upward and one
				// handle per value pair: two handles for 41, 44, 47, 50 and 178-181, three for 42,
				// 45, 48, 51, four for 43, 46, 49, 52. Any other callout type returns here without
				// a v:path.
				if (ShapeHelper.isGraphicTypeWithMode(type, false)) {
					String path = null;
					switch (type) {
					case 41:
					case 178:
					case 179:
						path = "m@0@1l@2@3nfem,l21600,r,21600l,21600nsxe";
						break;
					case 42:
						path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600nsxe";
						break;
					case 43:
						path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600nsxe";
						break;
					case 44:
						path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 45:
						path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 46:
						path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600nsxe";
						break;
					case 47:
					case 180:
					case 181:
						path = "m@0@1l@2@3nfem,l21600,r,21600l,21600xe";
						break;
					case 48:
						path = "m@0@1l@2@3@4@5nfem,l21600,r,21600l,21600xe";
						break;
					case 49:
						path = "m@0@1l@2@3@4@5@6@7nfem,l21600,r,21600l,21600xe";
						break;
					case 50:
						path = "m@0@1l@2@3nfem@2,l@2,21600nfem,l21600,r,21600l,21600xe";
						break;
					case 51:
						path = "m@0@1l@2@3@4@5nfem@4,l@4,21600nfem,l21600,r,21600l,21600xe";
						break;
					case 52:
						path = "m@0@1l@2@3@4@5@6@7nfem@6,l@6,21600nfem,l21600,r,21600l,21600xe";
						break;
					default:
						break;
					}
					if (path != null) {
						shapeTypeElem.addAttribute("path", path);
					}
					switch (type) {
					case 41:
					case 44:
					case 47:
					case 50:
					case 178:
					case 179:
					case 180:
					case 181: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						break;
					}
					case 42:
					case 45:
					case 48:
					case 51: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #4");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #5");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#4 #5");
						break;
					}
					case 43:
					case 46:
					case 49:
					case 52: {
						Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #0");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #1");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #2");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #3");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #4");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #5");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #6");
						f = formulas.addElement(new QName("F", context.vmlNs));
						f.addAttribute("eqn", "val #7");
						Element handles = shapeTypeElem.addElement(new QName("handles", context.vmlNs));
						Element h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#0 #1");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#2 #3");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#4 #5");
						h = handles.addElement(new QName("h", context.vmlNs));
						h.addAttribute("position", "#6 #7");
						break;
					}
					default:
						return;
					}
				}
				else {
					// Other types: fixed paths for 16, 84, 96, 150 and 202, otherwise the
					// geometry's label as path when it has one.
					String path;
					switch (type) {
					case 16:
						path = "m@0,l0@0,,21600@1,21600,21600@2,21600,xem0@0nfl@1@0,21600,em@1@0nfl@1,21600e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 84:
						path = "m,l,21600r21600,l21600,xem@0@0nfl@0@2@1@2@1@0xem,nfl@0@0em,21600nfl@0@2em21600,21600nfl@1@2em21600,nfl@1@0e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 96:
						path = "m10800,qx,10800,10800,21600,21600,10800,10800,xem7340,6445qx6215,7570,7340,8695,8465,7570,7340,6445xnfem14260,6445qx13135,7570,14260,8695,15385,7570,14260,6445xnfem4960@0c8853@3,12747@3,16640@0nfe";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 150:
						path = "al10800,10800,10800,10800@2@5al10800,10800@0@0@2@5e";
						shapeTypeElem.addAttribute("path", path);
						break;
					case 202:
						path = "m,l,21600r21600,l21600,xe";
						shapeTypeElem.addAttribute("path", path);
						break;
					default:
						path = emoShape.getLabel();
						if (path != null) {
							shapeTypeElem.addAttribute("path", path);
						}
						break;
					}

					// Formulas: fixed lists for 84 and 16, otherwise the geometry's own formulas,
					// skipping null texts.
					if (type == 84) {
						Element formulas6 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "val #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum width 0 #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum height 0 #0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod width 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod height 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod #0 1 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "prod #0 3 2");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum @1 @5 0");
						f6 = formulas6.addElement(new QName("F", context.vmlNs));
						f6.addAttribute("eqn", "sum @2 @5 0");
					}
					else if (type != 16) {
						ArrayList<GuideFormula> v = emoShape.getSegments();
						if (v != null && v.size() > 0) {
							Element formulas = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
							int vSize = v.size();
							for (int i = 0; i < vSize; i++) {
								GuideFormula f = v.get(i);
								String formula = f.getText();
								if (formula != null) {
									Element f1 = formulas.addElement(new QName("F", context.vmlNs));
									f1.addAttribute("eqn", formula);
								}
							}
						}
					}
					else {
						Element formulas5 = shapeTypeElem.addElement(new QName("FORMULAS", context.vmlNs));
						Element f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "val #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "sum width 0 #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "sum height 0 #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "mid height #0");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "prod @1 1 2");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "prod @2 1 2");
						f5 = formulas5.addElement(new QName("F", context.vmlNs));
						f5.addAttribute("eqn", "mid width #0");
					}
					// Handles come from the geometry for every type except 176.
					if (type != 176) {
						writeHandles(emoShape, shapeTypeElem);
					}

					Element stroke;
					// Types 202 and 67 get a mitred stroke.
					if (type == 202 || type == 67) {
						stroke = shapeTypeElem.addElement(new QName("STROKE", context.vmlNs));
						stroke.addAttribute("joinstyle", "miter");
					}
					// The definition's v:path: textpathok for text art, a 10800,10800 limo for the
					// listed types, gradientshapeok when the geometry is printable, and connection
					// sites from the primary and secondary texts, with fixed values for type 136.
					Element pathElem = shapeTypeElem.addElement(new QName("PATH", context.vmlNs));
					if (type0 == 2) {
						pathElem.addAttribute("textpathok", "t");
					}

					if (type == 2
							|| type == 10
							|| type == 11
							|| type == 84
							|| type == 185
							|| type == 186
							|| type == 21
							|| type == 97
							|| type == 98
							|| type == 16
							|| type == 176) {
						pathElem.addAttribute("limo", "10800,10800");
					}
					if (emoShape.isPrintable()) {
						pathElem.addAttribute("gradientshapeok", "t");
					}
					String primaryText = emoShape.getPrimaryText();
					if (primaryText != null) {
						pathElem.addAttribute(new QName(
								"connecttype", context.officeNs), "custom");
						if (type == 136) {
							primaryText = "@9,0;@10,10800;@11,21600;@12,10800";
						}
						pathElem.addAttribute(new QName("connectlocs", context.officeNs),
								primaryText);
					}
					String secondText = emoShape.getSecondaryText();
					if (secondText != null) {
						if (type == 136) {
							secondText = "270,180,90,0";
						}
						pathElem.addAttribute(new QName("connectangles", context.officeNs),
								secondText);
					}

					// textboxrect is fixed for 16, absent for 202, which gets gradientshapeok and
					// a rect connection instead, and otherwise the geometry's title text.
					if (type == 16) {
						pathElem.addAttribute("textboxrect", "0,@0,@1,21600");
					}
					else if (type == 202) {
						pathElem.addAttribute("gradientshapeok", "t");
						pathElem.addAttribute(new QName("connecttype", context.officeNs), "rect");
					}
					else {
						String textRect = emoShape.getTitleText();
						if (textRect != null) {
							pathElem.addAttribute("textboxrect", textRect);
						}
					}

					// Text art definitions end with a textpath that fits the shape, xscale for
					// 163, and an o:lock on text and shape type.
					if (type0 == 2) {
						Element textPath = shapeTypeElem.addElement(new QName("TEXTPATH", context.vmlNs));
						textPath.addAttribute("on", "t");
						textPath.addAttribute("fitshape", "t");
						if (type == 163) {
							textPath.addAttribute("xscale", "t");
						}
						Element lock = shapeTypeElem.addElement(new QName("LOCK", context.officeNs));
						lock.addAttribute("text", "t");
						lock.addAttribute("SHAPETYPE", "t");
					}
				}
			}
		}
	}
    private boolean enabled;

    private app.doors.IntHashtable2 idTable;

    private SheetView sheet;

    /**
     * Length formatter used for the docType 5 img position in writeImageAttributes.
     */
    private ShapeHelper shapeHelper;

    /**
     * Writes the HTML img fallback for the current shape next to its VML. Clip mode writes
     * nothing. checkDrawing puts docType 5 fallbacks in an "[if !ppt]" block, and isGif is passed
     * on to exportImage.
     */
    private void writeShapeElement(Element root, boolean checkDrawing, boolean isGif) {
        if (context.clipMode) {
            return;
        }
        String rt = null;
        Element e = root;
        rt = e.getName();
        // 跳过外层的 GROUP 元素
        while (rt.equalsIgnoreCase("GROUP")) {
            Element parent = e.getParent();
            if (parent == null) {
                break;
            }
            e = parent;
            rt = e.getName();
        }
        // After climbing out of groups, the fallback also moves out of an "[if gte vml 1]" block
        // so it sits beside that block.
        if (rt.equalsIgnoreCase("[if gte vml 1]")) {
            Element parent = e.getParent();
            if (parent != null) {
                e = parent;
            }
        }
        boolean rotText = false;
        if (docType == 5 && checkDrawing) {
            e = IFElement.addIFElement(e, "[if !ppt]", (short) 15);
        } else if (!this.excelMode) {

            // Outside excelMode the fallback goes in a conditional block; renderable text that is
            // not horizontal in docTypes 1 and 2 uses the RotText condition, matching
            // addTextBoxStyle, otherwise "[if !vml]".
            if ((docType == 2 || docType == 1) && hasRenderableText(this.shape) && !this.shape.isTextHorizontal()) {

                rotText = true;
            }

            if (rotText) {
                e = IFElement.addIFElement(e, "[if !RotText]", (short) 15);
            } else {
                e = IFElement.addIFElement(e, "[if !vml]", (short) 15);
            }
        }

        float dw = this.shape.getLeft(true);

        float dh = this.shape.getTop(true);
        boolean excel = false;
        Element el;
        // docType 2 shapes with a non-zero position are wrapped according to layout; shapes at 0,0
        // get a plain img.
        if (docType == 2 && (dw != 0 || dh != 0)) {

            Element spanElement;
            DefaultIValue style;

            byte layoutType = this.shape.getLayoutType();

            // Layouts 6 and 0 use a plain img; the others a SPAN with mso-ignore vglayout.
            if ((layoutType == 6) || (layoutType == 0)) {
                el = e.addElement("img");
            } else {

                spanElement = e.addElement("SPAN");
                style = new DefaultIValue();

                style.addAttribute("mso-ignore", "vglayout");

                // Layout 3 puts the img in the second cell of the second table row, after a first
                // row whose only cell is sized to the shape's left and top.
                if (layoutType == 3) {
                    Element table = spanElement.addElement("table");
                    Element tr = table.addElement("tr");
                    Element td = tr.addElement("td");
                    td.addAttribute("width", dw+"");
                    td.addAttribute("height", dh+"");

                    tr = table.addElement("tr");
                    tr.addElement("td");
                    td = tr.addElement("td");

                    el = td.addElement("img");
                } else {

                    el = spanElement.addElement("img");

                    // Layouts 0-2 float the img left; the rest are absolutely positioned, layout 4
                    // behind with z-index -1, and placed by writePosition without a link element.
                    if (layoutType == 0 || layoutType == 1 || layoutType == 2) {
                        el.addAttribute("align", "left"); // 图片左对齐
                    } else {
                        style.addAttribute("position", "absolute");
                        if (layoutType == 4) {
                            style.addAttribute("z-index", "-1");
                        }
                    }

                    writePosition(false, style, false, null);
                }

                spanElement.add(new CompoundAttribute("STYLE", style));
            }

        } else if (docType == 1 && !excelMode) {
            // docType 1 outside excelMode wraps the img in an absolute SPAN; charts outside clip
            // mode get the img inside "[if !excel]" between two extra conditional markers and are
            // flagged so the img gets the shape class.
            Element spanElement;
            DefaultIValue style;

            spanElement = e.addElement("SPAN");
            style = new DefaultIValue();
            style.addAttribute("mso-ignore", "vglayout");
            style.addAttribute("position", "absolute");

            writePosition(false, style, false, null);
            spanElement.add(new CompoundAttribute("STYLE", style));

            if (this.shape.getObjectType() == 3 && !this.context.clipMode) {

                IFElement.addIFElement(spanElement, "", (short) 19);

                el = IFElement.addIFElement(spanElement, "[if !excel]", (short) 15);
                el = el.addElement("img");

                IFElement.addIFElement(spanElement, "[if !vml]", (short) 18);
                excel = true;
            } else {
                el = spanElement.addElement("img");
            }

        } else {
            el = e.addElement("img");
        }

        writeImageAttributes(el, true, isGif, excel, rotText);
    }

    /**
     * Writes src, v:shapes, size and class of a fallback img. buffer1 adds v:shapes, isClip makes
     * docType 5 use the rotated bounds, and excel or html adds class shape and v:dpi 96.
     */
    private void writeImageAttributes(Element el, boolean buffer1, boolean isClip, boolean excel, boolean html) {
        String fileName = exportImage(isClip, excel);

        if (context.clipMode) {
            fileName = "file:///" + fileName;
        }

        // When defaultTextAlign is set and the files directory contains a separator, the source becomes
        // the last folder name joined to the file name.
        fileName = defaultTextAlign == null || context.filesDir == null ||context.filesDir.lastIndexOf(File.separator) == -1 ?  fileName : context.filesDir.substring(context.filesDir.lastIndexOf(File.separator)+1) + File.separator + fileName;
        el.addAttribute("src", fileName); // src

        if (buffer1) {
            // Standalone shapes and docTypes other than 1 refer to the id docsView holds; other
            // docType 1 shapes write the shape's own shapes XML without escaping.
            if (this.shape.isStandalone() || docType != 1) {
                el.addAttribute(new QName("shapes", context.vmlNs), (String)docsView.get(this.shape.getId())); // choice: docsView maps the object id to the generated shape id (writeShapeAt), as the twin ShapeID read "(String)this.docsView.get(this.shape.getId())" does; this piece's IntHashtable2 idTable is that table
            } else {
                String str = this.shape.getShapesXml();
                Attribute shapesAttr = DocumentFactory.getInstance().createAttribute(el, new QName("shapes", context.vmlNs),str); // choice: the exporters' factory, whose attributes carry the escape flag (an element's own factory is protected in dom4j)
                shapesAttr.setEscapeText(false);
                el.add(shapesAttr);
            }
        } 
        // docType 5 gives the img an absolute STYLE in the helper's units, from the rotated bounds
        // or from the shape rectangle; other docTypes write width and height attributes read from
        // the rotated bounds, each raised to at least 1.
        if (docType == 5) {
            DefaultIValue style = new DefaultIValue();
            style.addAttribute("position", "absolute");
            String heightValue;
            if (isClip) {
                com.android.a.a.d.p.b ct = this.shape.getRotatedBounds();
                style.addAttribute("left", this.shapeHelper.formatLength((float)ct.a(), true));
                style.addAttribute("top", this.shapeHelper.formatLength((float)ct.b(), false));
                style.addAttribute("width", this.shapeHelper.formatLength((float)ct.d(), true));
                heightValue = this.shapeHelper.formatLength((float)ct.c(), false);
            } else {
                style.addAttribute("left", this.shapeHelper.formatLength(this.shape.getLeft(), true));
                style.addAttribute("top", this.shapeHelper.formatLength(this.shape.getTop(), false));
                style.addAttribute("width", this.shapeHelper.formatLength(this.shape.getWidth(), true));
                heightValue = this.shapeHelper.formatLength(this.shape.getHeight(), false);
            }

            style.addAttribute("height", heightValue);
            CompoundAttribute style1 = new CompoundAttribute("STYLE", style);
            el.add(style1);
        } else {
            double filename = 0;
            double style2 = 0;
            filename = this.shape.getRotatedBounds().d();
            style2 = this.shape.getRotatedBounds().c();
            if (style2 < 1) {
                style2 = 1;
            }
            if (filename < 1) {
                filename = 1;
            }

            el.addAttribute("width", String.valueOf(filename));
            el.addAttribute("height", String.valueOf(style2));
        }
        if (excel || html) {
            el.addAttribute("class", "shape");
            el.addAttribute(new QName("dpi", context.vmlNs), "96");
        }
        // An img inside a link gets border 0.
        if(el.getParent() != null && "a".equalsIgnoreCase(el.getParent().getName())){
            el.addAttribute("border", "0");
        }
    }

    /**
     * Writes the adj attribute. Connectors store bend positions scaled so the connector's span is
     * 21600, arcs fill adps for writePath and write angles and centre, and other shapes write
     * their stored adjust values.
     */
    private void writeAdjustValues(Element el, int[] adps) {

        int kind = this.shape.getShapeType();

        if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) { // 转换调节值

            StringBuffer values = new StringBuffer();

            ElbowConnector jd = (ElbowConnector)this.shape.getShape();
            int type = jd.getType();

            com.android.a.a.d.n.b[] pts = jd.getRotatedPoints();

            // Example: a span of 200 with the bend 50 past its start gives 50 * 21600 / 200 =
            // 5400.
            if (pts != null && pts.length > 0) {

                float actualWidth, actualHeight;

                com.android.a.a.d.n.b p1 = jd.getStartBounds(), p2 = jd.getEndBounds();

                float bodySize = 1; // 最小尺寸

                if (this.docType == 2) {
                    bodySize = 0.05f * MeasureUtil.pixelsPerPoint;
                }

                if (p2.a - p1.a < bodySize) { // 防高宽为0, 这里以最小尺寸为标准
                    p2.a(p1.a + bodySize, p2.b);
                }

                if (p2.b - p1.b < bodySize) {
                    p2.a(p2.a, p1.b + bodySize);
                }

                actualWidth = p2.a - p1.a;
                actualHeight = p2.b - p1.b;

                // Types 34 and 38 write one value, 35 and 39 two, 36 and 40 three, matching the
                // #0-#2 references of the fixed connector formulas in writeShape(Element,
                // boolean).
                switch (type) {
                case 34:
                case 38:
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    break;
                case 35:
                case 39:
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    values.append(',');
                    values.append((int)((pts[1].b - p1.b) * 21600.0f / actualHeight));
                    break;
                case 36:
                case 40:
                    values.append((int)((pts[0].a - p1.a) * 21600.0f / actualWidth));
                    values.append(',');
                    values.append((int)((pts[1].b - p1.b) * 21600.0f / actualHeight));
                    values.append(',');
                    values.append((int)((pts[2].a - p1.a) * 21600.0f / actualWidth));
                    break;
                }
            }

            if (values.length() > 0) {
                el.addAttribute("adj", values.toString());
            }
        } else if (kind == 19) { // 圆弧张角及圆弧弯度
        	// The geometry is cast to ArcShape; only arc geometries reach here.
        	ArcShape arcShape = (ArcShape)(this.shape.getShape());
            
            if(this.shape.getCachedPath() == null) { // choice: the same arc passage as the first-commit ShapeRtfWriter.writeArc (getCachedPath() == null before the flip)
                arcShape.flip(shape.isFlipHorizontal(), shape.isFlipVertical()); // choice: applyFlip read as the arc's flip(h, v)
            }

            float x = this.shape.getLeft();
            float y = this.shape.getTop();
            float rx = arcShape.getArcWidth()/2.0F;// 半径 
            float ry = arcShape.getArcHeight()/2.0F;
            float cx = arcShape.getCenterX();
            float cy = arcShape.getCenterY();
            float lurx = cx - rx;
            float lury = cy - ry;
            float rdrx = cx + rx;
            float rdry = cy + ry;
            
            // One radius maps to 21600: with a horizontal radius of 100, f is 216, and a centre
            // 100 right of the shape's left becomes 21600.
            float f = 21600.0F/rx;
            float f1 = 21600.0F/ry;
            
            int x3, x4, y3, y4, left, top, right, bottom;

            float px0 = 0;
            float py0 = 0;
            float px1 = 0;
            float py1 = 0;
            
            // 计算(0-21600)之间的相对值
            
            com.android.a.a.d.n[] dpts = arcShape.getHandlePoints(); // choice: ArcShape.getHandlePoints holds the two arc end handles at the start and end angles
            px0 = (float)dpts[0].a();
            py0 = (float)dpts[0].b();
            px1 = (float)dpts[1].a();
            py1 = (float)dpts[1].b();


            x3 = (int)((cx - x) * f); // 计算调节值
            y3 = (int)((cy - y) * f1); 
            
            left = (int)((lurx - x) * f);
            top = (int)((lury - y) * f1);
            right = (int)((rdrx - x) * f);
            bottom = (int)((rdry - y) * f1);
            
            
            x4 = (int)((px0 - x) * f);
            y4 = (int)((py0 - y) * f1);
            
            
            
			int x5 = (int)((px1 - x) * f);
			int y5 = (int)((py1 - y) * f1);
            
            
            
            // Slots 0-7 and 8-15 hold the same box and end points, 16-17 the centre and 18-19 the
            // shape size, which writePath uses as coordsize.
            adps[0] = left; // 起始尺寸
            adps[1] = top;
            adps[2] = right;
            adps[3] = bottom;
            adps[4] = x4; // 起始点
            adps[5] = y4;
            adps[6] = x5; // 终止点
            adps[7] = y5;
        
            adps[8] = left;
            adps[9] = top;
            adps[10] = right;
            adps[11] = bottom;
            adps[12] = x4;
            adps[13] = y4;
            adps[14] = x5;
            adps[15] = y5;
            
            adps[16] = x3; // 圆心
            adps[17] = y3;

            adps[18] = (int)(f*shape.getWidth());
            adps[19] = (int)(f1*shape.getHeight());
            
            double startAngle = 0;
            double swingAngle = 0;
            
            if(this.shape.getCachedPath() == null) { // choice: as above
                arcShape.flip(shape.isFlipHorizontal(), shape.isFlipVertical()); // choice: applyFlip read as the arc's flip(h, v)
            }

            startAngle = arcShape.getStartAngle(); // 角度
            swingAngle = arcShape.getEndAngle(); // choice: the end angle, as the twin arc writers (MetafileWriter, ShapeWriter, ShapeRtfWriter) write it

            // Angles are reduced to 0-360 and made positive, then truncated and multiplied by
            // 65536: 90 gives -270, then 270, then 17694720.
            startAngle = startAngle - 360;
            while(startAngle > 360)
                startAngle = startAngle - 360;
            if (startAngle < 0)
                startAngle = -startAngle;

            swingAngle = swingAngle - 360;

            while(swingAngle > 360)
                swingAngle = swingAngle - 360;
            if (swingAngle < 0)
                swingAngle = -swingAngle;

            int agl0 = (int)startAngle * 65536; // 调整角度
            int agl1 = (int)swingAngle * 65536;

            StringBuffer values = new StringBuffer();
            values.append(agl0);
            values.append(',');
            values.append(agl1);
            values.append(',');
            values.append(x3);
            values.append(',');
            values.append(y3);
            el.addAttribute("adj", values.toString());

        } else {

            // Any other shape writes its stored adjust values comma-separated, or nothing when it
            // has none.
            int[] res = this.shape.getShapeObject().getAdjustValues();
            if (res == null) {
                return;
            }
            StringBuffer buffer = new StringBuffer();
            for(int i = 0; i < res.length; i++){
                buffer.append(res[i]);
                if (i + 1 != res.length){
                    buffer.append(',');
                }
            }
            el.addAttribute("adj", buffer.toString());
        }
    }

    

    /**
     * Writes rotation in degrees, truncated toward zero to three decimals (12.34567 becomes
     * 12.345); connectors use the connector's rotation, and 0 writes nothing.
     */
    private void writeRotation(boolean isLine, DefaultIValue style) {
        float ft = 0F;

        emo.elbow.ShapeObject sobj = this.shape.getShape();

        if (isLine) {
            ft = ((emo.elbow.ElbowConnector) sobj).getRotation();
        } else {
            ft = this.shape.getRotation();
        }

        String ret = null;

        if (ft != 0) {
        	// 保留三位小数
        	ft = (int)(ft * 1000) / 1000f;
            ret = String.valueOf(ft);
        }

        if (ret != null) {
            style.addAttribute("rotation", ret);
        }
    }

    /**
     * Writes flip as "x y", "x" or "y". Connectors use their own flags. Shapetype 75 keeps the
     * flags only for picture object types whose image size is above 0; other type 75 objects are
     * written unflipped.
     */
    private void writeFlip(boolean isLin, DefaultIValue style, int kind) {

        String ret = null;
        boolean x = false;
        boolean y = false;

        if (isLin) {

            ElbowConnector link = (ElbowConnector) this.shape.getShape();
            x = link.isFlipX();
            y = link.isFlipY();
        } else {
            x = this.shape.isFlipHorizontal();
            y = this.shape.isFlipVertical();

            if (kind == 75) {

                int type = this.shape.getObjectType();

                if (type == 0 || type == 17 || type == 5 || type == 6 || type == 12) {

                    long size = ImageFileHelper.getImageSize(this.shape.getContent(), 0); // choice: the picture content, as the first-commit twin ShapeRtfWriter:1902 (the same flip rule for picture frames) passes gobj.getContent()

                    if (size <= 0) {
                        x = false;
                        y = false;
                    }
                } else {
                    x = false;
                    y = false;
                }
            }
        }

        if (x && y) {
            ret = "x y";
        } else if (x) {
            ret = "x";
        } else if (y) {
            ret = "y";
        }

        if (ret != null) {
            style.addAttribute("flip", ret);
        }
             
    }

    /**
     * Writes position and size into style and, when newBounds is set, coordorigin and coordsize
     * onto link. clip (nested shapes) writes unitless integers in scaled units; otherwise values
     * are points with unitSuffix, using margin-left and margin-top for docTypes 1 and 2.
     */
    private void writePosition(boolean clip, DefaultIValue style, boolean newBounds, Element link) {
        float left = 0;
        float top = 0;
        float width = 0;
        float height = 0;

        String coordorigin = null;
        String coordsize = null;

        int kind = 0;
        String position = "top";
        String positionLeft = "left";
        
        if (!clip) {

            kind = this.shape.getShapeType();

            // In the MainControl.forEIOConvert mode docType 2 starts with left 0.
            if (MainControl.forEIOConvert && this.docType == 2) {
                style.addAttribute("left", "0");
            }

            // Connectors use computeScaledBounds; docType 1 subtracts the leading rows and columns
            // and then converts to points, and docType 2 already receives points.
            if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) {

                float[] fts = computeScaledBounds(false);

                left = fts[0];
                top = fts[1];
                width = fts[2] - left;
                height = fts[3] - top;

                if (this.docType == 1) {

                    // boundsX counts rows and boundsY columns here, as in getPointPosition.
                    for (int i = 0; i < boundsX; i++) {
                        top -= (float) context2.getRowHeight(i); // choice: the SheetView after shape in every piece's field list is context2, which init sets to the sheet being exported; this piece's "sheet" is that slot
                    }

                    for (int i = 0; i < boundsY; i++) {
                        left -= (float) context2.getColumnWidth(i, true); // choice: as the row heights above
                    }
                    left = left/MeasureUtil.pixelsPerPoint;
                    top = top/MeasureUtil.pixelsPerPoint;
                    width = width/MeasureUtil.pixelsPerPoint;
                    height = height/MeasureUtil.pixelsPerPoint;
                } else if (this.docType == 2) {
                    // 不作单位换算
                } else {

                    left = left/MeasureUtil.pixelsPerPoint;
                    top = top/MeasureUtil.pixelsPerPoint;
                    width = width/MeasureUtil.pixelsPerPoint;
                    height = height/MeasureUtil.pixelsPerPoint;
                }
            } else {
                
                // Other shapes use the rotated bounding box for category 3, for other categories
                // when rotated, and for picture fills.
                int temp = emo.fc.convert.ShapeUtil.getShapeCategory(this.shape);
                boolean graphROtate = false;
                
                if (temp == 3) {
                    graphROtate = true;
                }
                else if (temp != -1 && this.shape.getRotation() != 0) {
                    graphROtate = true;
                }
                else if (this.shape.hasPictureFill()) graphROtate = true; // 图形有填充图象时
                
         
                com.android.a.a.ae graphBounds = null;
                if (graphROtate) {
                    graphBounds = this.shape.getRotatedBounds().getBounds();
                }
                // docType 2 measures from getLeft(true) and getTop(true), with the rotated box
                // taken relative to the shape's outline origin.
                if (this.docType == 2) {

                    left = this.shape.getLeft(true) /MeasureUtil.pixelsPerPoint;
                    top = this.shape.getTop(true) /MeasureUtil.pixelsPerPoint;

                    if (graphROtate) {
                        com.android.a.a.d.n dp = this.shape.cloneOutline();
                        float fx = (dp==null?0:(float)dp.a());
                        float fy = (dp==null?0:(float)dp.b());
                        left = (graphBounds.a-fx) /MeasureUtil.pixelsPerPoint;
                        top = (graphBounds.b-fy) /MeasureUtil.pixelsPerPoint;
                    }

                } else if (this.docType == 1) {

                    // docType 1 uses sheet-relative points, or 0,0 in excelMode.
                    if (!this.excelMode) {

                        float[] fts = getPointPosition(this.shape);

                        left = fts[0];
                        top = fts[1];
                    } else {
                        top = 0;
                        left = 0;
                    }
                } else {
                        
                    left = this.shape.getLeft() /MeasureUtil.pixelsPerPoint;
                    top = this.shape.getTop() / MeasureUtil.pixelsPerPoint;

                    if (graphROtate) {
                        left = graphBounds.a/ MeasureUtil.pixelsPerPoint;
                        top = graphBounds.b/ MeasureUtil.pixelsPerPoint;
                    }

                }

                // Width and height come from the shape, or from the rotated box when it is used
                // and the shape is uncategorized or unrotated.
                width = this.shape.getWidth()/ MeasureUtil.pixelsPerPoint;
                height = this.shape.getHeight()/ MeasureUtil.pixelsPerPoint;

                if (graphROtate &&(temp == -1||this.shape.getRotation() == 0)) {

                        width = (float)(graphBounds.d()/MeasureUtil.pixelsPerPoint);
                        height= (float)(graphBounds.c()/MeasureUtil.pixelsPerPoint);
                }
                
                // excelMode fills a zero width or height from the spans of the shape's start and
                // end cells through CellTextUtil.
                if (this.docType == 1 && this.excelMode) {

                    if (width == 0) {
                        width = CellTextUtil.getRowsHeightScaled(context2, shape.getStartColumn(), shape.getEndColumn() -1, 1.0F) /MeasureUtil.pixelsPerPoint; // choice: as the row heights above
                    }

                    if (height == 0) {
                        height = CellTextUtil.getColumnRangeWidthScaled(context2, shape.getStartRow(), shape.getEndRow()-1, 1.0F) /MeasureUtil.pixelsPerPoint; // choice: as the row heights above
                    }
                } else if (MainControl.forEIOConvert && this.docType == 2 && this.shape.getObjectType() == 7 && width == 0 && height == 0) {

                    com.android.a.a.ae gbounds = this.shape.getRotatedBounds().getBounds();

                    width = (float)(gbounds.d()/MeasureUtil.pixelsPerPoint);
                    height= (float)(gbounds.c()/MeasureUtil.pixelsPerPoint);
                }
            }
            // docType 2 layout 6 writes no left or top.
            if (this.docType == 2 && this.shape.getLayoutType() == 6) {// 此布局下不写位置
            } else {
                // docType 2 shapes outside table layout get left 0 next to margin-left, except in
                // the conversion mode.
                if (this.docType == 2 && !this.shape.isTableLayout() && !MainControl.forEIOConvert) {
                    style.addAttribute("left", "0");
                }
                if(position.length()>0){
                    if (this.docType == 1 || this.docType == 2){
                        position = "margin-top";
                    }
                    
                }
                if(positionLeft.length()>0){
                    if (this.docType == 1 || this.docType == 2){
                        positionLeft = "margin-left";
                    }
                    
                }
                style.addAttribute(positionLeft, left + unitSuffix);
                style.addAttribute(position, top + unitSuffix);
            }

            style.addAttribute("width", width + unitSuffix);
            style.addAttribute("height", height + unitSuffix);

            // Group coordinate space: docType 2 uses wordScale for the origin and 20 per point for
            // the size, so 72 points give 1440; docType 1 uses pixels; others defaultScale and 8
            // per point.
            if (newBounds) { // for vml

                float shapeLeft = this.shape.getLeft();
                float shapeTop = this.shape.getTop();

                int originX;
                int originY;
                float scale;
                int sizeX;

                if (this.docType == 2) {

                    originX = (int) (shapeLeft * emo.doc.attr.constants.ClassIdConstants.wordScale);
                    originY = (int) (shapeTop * emo.doc.attr.constants.ClassIdConstants.wordScale);
                    scale = 20.0F;
                    sizeX = (int) (width * scale);

                } else if (this.docType == 1) {

                    originX = (int) shapeLeft;
                    originY = (int) shapeTop;
                    sizeX = (int) (width * MeasureUtil.pixelsPerPoint);
                    scale = MeasureUtil.pixelsPerPoint;

                } else {
                    originX = (int) (shapeLeft * emo.doc.attr.constants.ClassIdConstants.defaultScale);
                    originY = (int) (shapeTop * emo.doc.attr.constants.ClassIdConstants.defaultScale);
                    scale = 8.0F;
                    sizeX = (int) (width * scale);
                }

                int sizeY = (int) (height * scale);

                coordorigin = originX + "," + originY;
                coordsize = sizeX + "," + sizeY;
            }
        } else {

            // Nested shapes: connectors use computeScaledBounds(true); category 4 and 5 lines grow
            // by half their line width (4 on top and right, 5 on left, top and right), then
            // docType 2 scales by wordScale, other docTypes by defaultScale, and docType 1 stays
            // unscaled.
            kind = this.shape.getShapeType();

            if (emo.commonkit.ShapeUtils2.isSpecialType(kind, false)) {

                float[] fts = computeScaledBounds(true);

                left = fts[0];
                top = fts[1];

                float right = fts[2];
                float bottom = fts[3];

                width = right - left;
                height = bottom - top;
            } else {
                left = this.shape.getLeft();
                top = this.shape.getTop();

                float right = this.shape.getRight();
                float bottom = this.shape.getBottom();

                width = this.shape.getWidth();
                height = this.shape.getHeight();

                int temp = emo.fc.convert.ShapeUtil.getShapeCategory(this.shape);

                if (temp == 4 || temp == 5) {

                    // 按线宽的一半扩展边界
                    float tiem = ((emo.elbow.LineShape) this.shape.getShapeObject()).getLineWidth() / 2.0F;

                    if (temp == 4) {
                        top -= tiem;
                        right += tiem;
                    } else if (temp == 5) {
                        left -= tiem;
                        top -= tiem;
                        right += tiem;
                    }

                }

                width = right - left;
                height = bottom - top;

                if (this.docType == 2) {
                    left = (left * emo.doc.attr.constants.ClassIdConstants.wordScale);
                    top = (top * emo.doc.attr.constants.ClassIdConstants.wordScale);

                    width = (width * emo.doc.attr.constants.ClassIdConstants.wordScale);
                    height = (height * emo.doc.attr.constants.ClassIdConstants.wordScale);

                } else if (this.docType == 1) {

                } else {
                    left = (left * emo.doc.attr.constants.ClassIdConstants.defaultScale);
                    top = (top * emo.doc.attr.constants.ClassIdConstants.defaultScale);

                    width = (width * emo.doc.attr.constants.ClassIdConstants.defaultScale);
                    height = (height * emo.doc.attr.constants.ClassIdConstants.defaultScale);
                }
            }

            // Values are truncated to ints and written without unit.
            int x = (int) left;
            int y = (int) top;
            int w = (int) width;
            int h = (int) height;

            style.addAttribute("left", String.valueOf(x));
            style.addAttribute("top", String.valueOf(y));
            style.addAttribute("width", String.valueOf(w));
            style.addAttribute("height", String.valueOf(h));

            coordorigin = x + "," + y;
            coordsize = w + "," + h;
        }

        if (newBounds && coordorigin != null && coordsize != null) {

            link.addAttribute("coordorigin", coordorigin);
            link.addAttribute("coordsize", coordsize);
        }
    }

    /**
     * Returns a connector's start and end values as {start a, start b, end a, end b}. docType 2
     * scales them by unitScale for nested output, or shifts them by the shape origin and divides
     * by pixelsPerPoint; other docTypes except 1 scale nested output by unitScaleAlt; otherwise
     * they come back as read.
     */
    private float[] computeScaledBounds(boolean isPixelExport) {
        float offsetY;
        float offsetX;
        ElbowConnector connector = (ElbowConnector) this.shape.getObject();
        com.android.a.a.d.n.b boundsPixels = connector.getStartBounds();
        com.android.a.a.d.n.b boundsPoints = connector.getEndBounds();
        float[] result = new float[]{boundsPixels.a, boundsPixels.b, boundsPoints.a, boundsPoints.b};
        if (this.docType == 2) {
            if (isPixelExport) {
                result[0] = (int) (boundsPixels.a * ClassIdConstants.unitScale);
                result[1] = (int) (boundsPixels.b * ClassIdConstants.unitScale);
                result[2] = (int) (boundsPoints.a * ClassIdConstants.unitScale);
                result[3] = (int) (boundsPoints.b * ClassIdConstants.unitScale);
            } else {
                com.android.a.a.d.n origin = this.shape.getOrigin();
                if (origin == null) {
                    offsetX = 0;
                } else {
                    offsetX = (float) origin.a();
                }
                if (origin == null) {
                    offsetY = 0;
                } else {
                    offsetY = (float) origin.b();
                }
                result[0] = (boundsPixels.a - offsetX) / MeasureUtil.pixelsPerPoint;
                result[1] = (boundsPixels.b - offsetY) / MeasureUtil.pixelsPerPoint;
                result[2] = (boundsPoints.a - offsetX) / MeasureUtil.pixelsPerPoint;
                result[3] = (boundsPoints.b - offsetY) / MeasureUtil.pixelsPerPoint;
            }
        } else if (this.docType != 1 && isPixelExport) {
            result[0] = result[0] * ClassIdConstants.unitScaleAlt;
            result[1] = result[1] * ClassIdConstants.unitScaleAlt;
            result[2] = result[2] * ClassIdConstants.unitScaleAlt;
            result[3] = result[3] * ClassIdConstants.unitScaleAlt;
        }
        return result;
    }

    /**
     * Maps an effect id and its option to {name from PresetTables.advanceTransitions, direction}.
     * Effect 3 with option 5 gives entry 1 and "rightDown"; options outside an effect's list,
     * effects without directions and unknown effects leave null entries.
     */
    private String[] getTypeAndDirection(int type, int position) {
        String[] result = new String[2];
        switch (type) {
            case 0: {
                result[0] = PresetTables.advanceTransitions[2];
                if (position == 0) {
                    result[1] = "vertical";
                    break;
                }
                result[1] = "horizontal";
                break;
            }
            case 1: {
                result[0] = PresetTables.advanceTransitions[16];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 2: {
                result[0] = PresetTables.advanceTransitions[0];
                break;
            }
            case 3: {
                result[0] = PresetTables.advanceTransitions[1];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                        break;
                    }
                    case 4: {
                        result[1] = "leftDown";
                        break;
                    }
                    case 5: {
                        result[1] = "rightDown";
                        break;
                    }
                    case 6: {
                        result[1] = "leftUp";
                        break;
                    }
                    case 7: {
                        result[1] = "rightUp";
                    }
                }
                break;
            }
            case 4: {
                result[0] = PresetTables.advanceTransitions[3];
                if (position == 0) {
                    result[1] = "out";
                    break;
                }
                result[1] = "in";
                break;
            }
            case 5: {
                result[0] = PresetTables.advanceTransitions[5];
                switch (position) {
                    case 0: {
                        result[1] = "down";
                        break;
                    }
                    case 1: {
                        result[1] = "left";
                        break;
                    }
                    case 2: {
                        result[1] = "right";
                        break;
                    }
                    case 3: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 6: {
                result[0] = PresetTables.advanceTransitions[14];
                switch (position) {
                    case 0: {
                        result[1] = "leftDown";
                        break;
                    }
                    case 1: {
                        result[1] = "leftUp";
                        break;
                    }
                    case 2: {
                        result[1] = "rightDown";
                        break;
                    }
                    case 3: {
                        result[1] = "rightUp";
                    }
                }
                break;
            }
            case 10: {
                result[0] = PresetTables.advanceTransitions[4];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 11: {
                result[0] = PresetTables.advanceTransitions[8];
                switch (position) {
                    case 0: {
                        result[1] = "up";
                        break;
                    }
                    case 1: {
                        result[1] = "right";
                        break;
                    }
                    case 2: {
                        result[1] = "left";
                        break;
                    }
                    case 3: {
                        result[1] = "down";
                    }
                }
                break;
            }
            case 12: {
                result[0] = PresetTables.advanceTransitions[7];
                break;
            }
            case 15: {
                result[0] = PresetTables.advanceTransitions[9];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 16: {
                result[0] = PresetTables.advanceTransitions[18];
                break;
            }
            case 17: {
                result[0] = PresetTables.advanceTransitions[6];
                break;
            }
            case 24: {
                result[0] = PresetTables.advanceTransitions[15];
                break;
            }
            case 27: {
                result[0] = PresetTables.advanceTransitions[13];
                switch (position) {
                    case 0: {
                        result[1] = "across";
                        break;
                    }
                    case 1: {
                        result[1] = "down";
                        break;
                    }
                    case 2: {
                        result[1] = "left";
                        break;
                    }
                    case 3: {
                        result[1] = "right";
                        break;
                    }
                    case 4: {
                        result[1] = "up";
                    }
                }
                break;
            }
            case 29: {
                result[0] = PresetTables.advanceTransitions[17];
                switch (position) {
                    case 0: {
                        result[1] = "in";
                        break;
                    }
                    case 1: {
                        result[1] = "center";
                        break;
                    }
                    case 2: {
                        result[1] = "inSlightly";
                        break;
                    }
                    case 3: {
                        result[1] = "out";
                        break;
                    }
                    case 4: {
                        result[1] = "bottom";
                        break;
                    }
                    case 5: {
                        result[1] = "outSlightly";
                    }
                }
                break;
            }
            case 31: {
                result[0] = PresetTables.advanceTransitions[11];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 33: {
                result[0] = PresetTables.advanceTransitions[12];
                if (position == 0) {
                    result[1] = "horizontal";
                    break;
                }
                result[1] = "vertical";
                break;
            }
            case 44: {
                result[0] = PresetTables.advanceTransitions[10];
            }
        }
        return result;
    }

    private String writeFillPattern(int colorIndex) {
        String imagePath = this.context.nextFileName(this.context.filesDir, ".gif");
        this.context.ensureFilesDir();
        try {
            DataStream out;
            out = FileUtil2.openStorage(imagePath, "rw", MainControl.isWeb);
            out.writeBytes(PatternTables.gifTemplate);
            for (int color : PatternTables.codeTable[colorIndex]) {
                out.writeInt(color);
            }
            out.setPosition(59);
            out.mark();
        } catch (Exception e) {
        }
        String result;
        if (useRelativePaths) {
            if (context.relativeDir == null) {
                context.ensureRelativeDir();
            }
            result = context.relativeDir.concat(imagePath.substring(imagePath.lastIndexOf(File.separator) + 1));
        } else {
            result = imagePath.substring(imagePath.lastIndexOf(File.separator) + 1);
        }
        this.context.addFileLink(result.substring(result.lastIndexOf(File.separator) + 1));
        if (this.context.clipMode) {
            result = "file:///" + result;
        }
        return result;
    }

    /**
     * Returns "SheetN" for the last sheet named targetName, N counted from 1, so the third sheet
     * gives "Sheet3"; null when none matches.
     */
    private String getSheetName(String targetName) {
        Vector<SheetView> sheets = this.context2.getOwner().getSheetVector();
        if (sheets != null && sheets.size() > 0) {
            for (int i = sheets.size() - 1; i >= 0; i--) {
                if (targetName.equals(sheets.elementAt(i).getName())) {
                    return "Sheet" + (i + 1);
                }
            }
        }
        return null;
    }

    /**
     * Builds a gradient colors list from absolute stop positions, one per colour; the first colour
     * is always at 0 and offsets[0] is not read. Offsets 0, 0.5, 1 give "0 A;0.5 B;1 C".
     */
    private String buildColorStops(com.android.a.a.g[] colors, float[] offsets) {
        String result = null;
        int i = 0;
        for (int len = colors.length; i < len; i++) {
            if (i == 0) {
                result = "0 " + getColorString(colors[i], -1, "");
            } else {
                result = result + ";" + formatFloat(offsets[i] * 65536) + " "
                        + getColorString(colors[i], -1, "");
            }
        }
        return result;
    }

    /**
     * Writes the master's top-level, non-placeholder shapes as p:shaperange references with
     * fallback images or text and appends the block to mainElement. The block is built once per
     * index (the id of the page from isAutoFitWidth, plus 3), cached as a clone in auxView and
     * cloned again on later calls; a master with nothing to write is cached as null and returns
     * null.
     */
    private Element addShapeRanges(Element mainElement) throws CloneNotSupportedException {
        Slide slide = (Slide) this.pageModel;
        int sheetIdx = slide.isAutoFitWidth().getId(); // choice: the slide's master id, as the same first-commit call (getFirstSlideIndex on a Slide) is settled in DocumentWriter:1768; the master's shapes are read below
        int shapeIndex = sheetIdx + 3;
        // Each range links to "master<N>.xml#" plus the id docsView holds for the master shape.
        String linkPrefix = "master" + shapeIndex + ".xml#";
        if (this.auxView == null) {
            this.auxView = new IntHashtable2();
        }
        Element ranges = null;
        if (this.auxView.containsKey(shapeIndex)) {
            Object[] prev = (Object[]) this.auxView.get(shapeIndex);
            if (prev.length > 0 && prev[0] != null) {
                ranges = (Element) ((Element) prev[0]).clone();
            }
        } else {
            EditableObject[] objs = slide.isAutoFitWidth().getObjects(); // choice: the master page's shapes (PageContent.getObjects, "the shapes of the page"), as SlideObject:394 reads a master's shapes
            if (objs != null) {
                ranges = new IFElement("[if !ppt]", (short) 15); // choice: the port's conditional block is made by the IFElement constructor (condition, block type)
                int objCount = objs.length;
                String[] textExportProps = null;
                for (int i = 0; i < objCount; i++) {
                    EditableObject obj = objs[i];
                    int type = obj.getPlaceholderType();
                    if (obj.getGroup() == null && (type == -1 || type == 0)) {
                        type = obj.getType();
                        // holds the link target first, then the image path when one is written
                        String srcID = linkPrefix + this.docsView.get(obj.getShapeId());
                        Element range = ranges.addElement(new QName("SHAPERANGE", this.context.pptNs));
                        range.addAttribute("href", srcID);
                        DefaultIValue style = new DefaultIValue();
                        // z-index i - count puts the master shapes below the slide's: three shapes
                        // get -3, -2 and -1.
                        int zIndex = i - objCount;
                        style.addAttribute("z-index", Integer.toString(zIndex));
                        range.add(new CompoundAttribute("STYLE", style));
                        boolean useVml = true;
                        boolean useImg = false;
                        boolean isGif = true;
                        boolean writeAsText = false;
                        com.android.a.a.x img = null;
                        // Non-picture objects: text shapes with renderable text are rendered to an
                        // image, other text shapes are written as text, picture shapes with
                        // positive bounds use a preview inside "[if !vml]", and anything else gets
                        // no image.
                        if (type != 0 && type != 17 && type != 5 && type != 12 && type != 6) {
                            if (obj.getContent() instanceof TextObject) {
                                writeAsText = !hasRenderableText(obj);
                                if (!writeAsText) {
                                    img = PictureWriter.renderImage(obj); // choice: renders the shape to an image, as createImage does at renderImage(shape) below
                                } else {
                                    useVml = false;
                                }
                            } else if (obj.isPictureShape()) {
                                com.android.a.a.d.p bounds = obj.getBounds();
                                int w = (int) bounds.getWidth();
                                int h = (int) bounds.getHeight();
                                if (w > 0 && h > 0) {
                                    img = obj.renderPreview(true, true);
                                }
                                useImg = true;
                            } else {
                                useVml = false;
                            }
                        } else {
                            // Picture objects: metafiles are rendered to PNG, other files are
                            // copied and linked, and pictures without a path are skipped.
                            PictureObject po = (PictureObject) obj.getContent();
                            int imgType = 0;
                            srcID = ImageFileHelper.getImagePath(po, imgType);
                            if (srcID != null
                                    && (srcID.endsWith(".emf") || srcID.endsWith(".wmf") || srcID.endsWith(".pict"))) {
                                isGif = false;
                                useImg = true;
                                img = resolveImage(obj, po);
                            } else if (srcID != null) {
                                isGif = false;
                                useImg = true;
                                srcID = this.context.copyResource(srcID, this.useRelativePaths);
                                this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                            } else {
                                isGif = false;
                                useVml = false;
                            }
                        }
                        // Rendered images are saved as GIF while isGif is still set, otherwise or
                        // on failure as PNG, and referred to by bare name.
                        if (useVml) {
                            if (img != null) {
                                boolean flag = false;
                                if (isGif) {
                                    srcID = this.context.nextFileName(this.context.filesDir, ".gif");
                                    flag = ImageToFile.imageToFile(img, srcID);
                                    this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                                }
                                if (!flag) {
                                    if (isGif) {
                                        (new File(srcID)).delete();
                                    }
                                    srcID = this.context.nextFileName(this.context.filesDir, ".png");
                                    ImageToFile.imageToFile(img, srcID);
                                    this.context.addFileLink(srcID.substring(srcID.lastIndexOf(File.separator) + 1));
                                }
                                srcID = srcID.substring(srcID.lastIndexOf(File.separator) + 1);
                            }
                            Element element;
                            if (useImg) {
                                Element child = IFElement.addIFElement(ranges, "[if !vml]", (short) 15);
                                element = child.addElement("img");
                            } else {
                                element = ranges.addElement("img");
                            }
                            if (this.context.clipMode) {
                                srcID = "file:///" + srcID;
                            }
                            element.addAttribute("src", srcID);
                            DefaultIValue val = new DefaultIValue();
                            val.addAttribute("position", "absolute");
                            if (!useImg) {
                                val.addAttribute("z-index", Integer.toString(zIndex));
                            }
                            // GIF images are placed by the object's bounds, copied or metafile
                            // pictures by its rectangle.
                            if (isGif) {
                                com.android.a.a.d.p bounds = obj.getBounds();
                                val.addAttribute("left", this.exporter.toLengthString((float) bounds.a(), true));
                                val.addAttribute("top", this.exporter.toLengthString((float) bounds.b(), false));
                                val.addAttribute("width", this.exporter.toLengthString((float) bounds.d(), true));
                                val.addAttribute("height", this.exporter.toLengthString((float) bounds.c(), false));
                            } else {
                                val.addAttribute("left", this.exporter.toLengthString(obj.getLeft(), true));
                                val.addAttribute("top", this.exporter.toLengthString(obj.getTop(), false));
                                val.addAttribute("width", this.exporter.toLengthString(obj.getWidth(), true));
                                val.addAttribute("height", this.exporter.toLengthString(obj.getHeight(), false));
                            }
                            element.add(new CompoundAttribute("STYLE", val));
                            continue;
                        }
                        // Text is written through the helper with page settings built once and the
                        // same negative z-index.
                        if (writeAsText) {
                            if (textExportProps == null) {
                                textExportProps = new String[] {
                                        this.pageModel.getSelectionEnd(),
                                        this.pageModel.getTool(),
                                        String.valueOf(this.exporter.margins
                                                .getOffset(this.pageModel) + this.exporter.margins.getMargin()),
                                        "" };
                            }
                            this.exporter.writeShapeText(obj, ranges, textExportProps,
                                    i - objCount);
                        }
                    }
                }
                if (ranges.nodeCount() > 0) {
                    Object[] aux = new Object[] { ranges.clone() };
                    this.auxView.put(shapeIndex, aux);
                } else {
                    Object[] aux = new Object[] { null };
                    this.auxView.put(shapeIndex, aux);
                    ranges = null;
                }
            } else {
                Object[] aux = new Object[] { null };
                this.auxView.put(shapeIndex, aux);
                ranges = null;
            }
        }
        if (ranges != null) {
            if (ranges.getParent() != null) {
                ranges.setParent(null);
            }
            mainElement.add(ranges);
        }
        return ranges;
    }

    /** Resets the current file name, adds the shape element and writes its content. */
    private void writeShape2(Element parent, boolean shallow) {
        this.currentFileName = null;
        Element shapeElement = addShape(parent);
        // addShape has just put its chosen type into baseZIndex, so writeShapeBody and the child
        // writer use the same type as the element's type reference.
        writeShapeBody(parent, shapeElement, false, shallow, this.baseZIndex);
        writeShape(parent, shapeElement, this.baseZIndex, shallow);
    }

    /**
     * Writes path and coordsize for freeforms (type 1, subtype 0) from the geometry's nodes, and
     * for arcs (subtype 19) from the array writeAdjustValues filled.
     */
    private void writePath(Element parent, int[] pathcode) {
        if (this.shape.getType() == 1 && this.shape.getSubType() == 0) {
            AnimationObject arrow = (AnimationObject) this.shape.getObject();
            // Path type 3 geometries write no path.
            if (arrow.getPathType() == 3) {
                return;
            }
            boolean fh = this.shape.isFlippedHorizontal();
            boolean fv = this.shape.isFlippedVertical();
            boolean needRestore = false;
            // Ungrouped flipped freeforms are mirrored before the nodes are read and mirrored back
            // with the same flags at the end.
            if (this.shape.getGroup() == null && (fh || fv)) {
                ObjectRotator.mirrorAcrossCenter(this.shape, fh, fv);
                needRestore = true;
            }
            StringBuffer sb = new StringBuffer();
            arrow.apply(); // choice: apply() is the AnimationObject step that takes in node changes and rebuilds the cached path before the nodes are read (lead-approved join)
            // Coordinates are relative to the smaller horizontal bound and the top, scaled by
            // appendScaledValue.
            float xmin = arrow.getLeft();
            float xmax = arrow.getRight();
            float minX = xmin <= xmax ? xmin : xmax;
            float minY = arrow.getTop();
            int[] types = arrow.getNodeFlags();
            float[] points = arrow.getPathPoints();
            int pointCount = points.length;
            int typeCount = types.length;
            // segment type of the previous entry
            byte prevType = 0;
            int n = 0;
            // set once a further subpath has been started
            boolean end = false;
            for (int i = 0; i < typeCount; i++) {
                byte t = (byte) ShapeUtils2.extractLowBits(types[i]);
                byte tt = (byte) ShapeUtils2.getShapeFlagBits(types[i]);
                if (n >= pointCount) {
                    break;
                }
                if (i == 0) {
                    sb.append('m');
                    this.appendScaledValue(sb, points[n++] - minX);
                    sb.append(',');
                    this.appendScaledValue(sb, points[n++] - minY);
                    this.appendArrowCode(sb, t);
                    if (tt == 1) {
                        sb.append('l');
                    } else if (tt == 0) {
                        sb.append('c');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                } else if (i + 1 == typeCount) {
                    if (prevType == 0 || prevType == 2) {
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                        sb.append(',');
                    }
                    if (n < pointCount) {
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                    if (arrow.isClosed() && typeCount > 1 && !end) {
                        if (tt == 0) {
                            sb.append('c');
                            this.appendScaledValue(sb, points[n++] - minX);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minY);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minX);
                            sb.append(',');
                            this.appendScaledValue(sb, points[n++] - minY);
                            sb.append(',');
                        } else {
                            sb.append('l');
                        }
                        this.appendScaledValue(sb, points[0] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[1] - minY);
                        sb.append('x');
                    } else {
                        this.appendArrowCode(sb, t);
                    }
                    sb.append('e');
                } else {
                    if (prevType == 0) {
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                        sb.append(',');
                    } else if (prevType == 2) {
                        sb.append('m');
                        end = true;
                    }
                    this.appendScaledValue(sb, points[n++] - minX);
                    sb.append(',');
                    this.appendScaledValue(sb, points[n++] - minY);
                    this.appendArrowCode(sb, t);
                    if (tt == 1) {
                        sb.append('l');
                    } else if (tt == 0) {
                        sb.append('c');
                        this.appendScaledValue(sb, points[n++] - minX);
                        sb.append(',');
                        this.appendScaledValue(sb, points[n++] - minY);
                    }
                }
                prevType = tt;
            }
            if (sb.length() > 0) {
                parent.addAttribute("coordsize", new StringBuffer()
                        .append((int) (this.shape.getWidth() * ClassIdConstants.unitScale)).append(',')
                        .append((int) (this.shape.getHeight() * ClassIdConstants.unitScale)).toString());
                parent.addAttribute("path", sb.toString());
            }
            if (needRestore) {
                ObjectRotator.mirrorAcrossCenter(this.shape, fh, fv);
            }
            return;
        }
        if (this.shape.getType() == 1 && this.shape.getSubType() == 19 && pathcode != null
                && pathcode.length > 0) {
            StringBuffer sb = new StringBuffer();
            int w = pathcode[18];
            int h = pathcode[19];
            parent.addAttribute("coordsize", new StringBuffer().append(w).append(',').append(h).toString());
            sb.append("wr").append(pathcode[0]).append(',').append(pathcode[1]);
            sb.append(',').append(pathcode[2]).append(',').append(pathcode[3]);
            sb.append(',').append(pathcode[4]).append(',').append(pathcode[5]);
            sb.append(',').append(pathcode[6]).append(',').append(pathcode[7]);
            sb.append("nfewr").append(pathcode[0]).append(',').append(pathcode[1]);
            sb.append(',').append(pathcode[2]).append(',').append(pathcode[3]);
            sb.append(',').append(pathcode[4]).append(',').append(pathcode[5]);
            sb.append(',').append(pathcode[6]).append(',').append(pathcode[7]);
            sb.append('l').append(pathcode[16]).append(',').append(pathcode[17]);
            sb.append("nsxe");
            parent.addAttribute("path", sb.toString());
        }
    }

    protected boolean gifOutput;

    private boolean isRectangleShape(EditableObject shape) {
        int t = shape.getObjectType();
        if (t == 1 && shape.getShapeType() == 1) return true;
        if (docType == 1 || docType == 2) return false;
        if (t == 7 && shape.getShapeType() == 202) {
            int s = shape.getStyleIndex();
            if (s > 0 && s < 30) return true;
        }
        return false;
    }

    private java.lang.String getFileBaseName(java.lang.String fullName) {
        if (fullName != null) {
            int i = fullName.lastIndexOf('.');
            int k = fullName.lastIndexOf(java.io.File.separator);
            if (++k > 0 && k < i) return fullName.substring(k, i);
        }
        return null;
    }

    private Element addShapeType(Element parent) {
        int typeId = 75;
        if (shape.getObjectType() == 21) {
            AttributeTable res = shape.getDocument().getModel().getRecordCache(); // choice: the shape's record, as the first-commit twin in this class (piece 3:188) reads shape.getDocument().getModel().getAttributeTable()
            int state = shape.getBottomIndex(); // choice: the row that CharAttrs.isCharBold reads, as the first-commit twins SelectionAttrs:238 and ThreeDEffects:252 pass (getTypeCodeE(), getBottomIndex())
            if (CharAttrs.isCharBold(res, shape.getTypeCodeE(), state)) {
                typeId = 1;
            } else {
                typeId = 75;
            }
        }
        Element e_shapetype = parent.addElement(new QName("SHAPETYPE", context.vmlNs));
        e_shapetype.addAttribute("id", "_x0000_t" + typeId);
        e_shapetype.addAttribute("coordsize", "21600,21600");
        if (typeId == 75) {
            e_shapetype.addAttribute(new QName("spt", context.officeNs), "75");
        }
        this.hasTextFrame = true;
        return e_shapetype;
    }

    private void addFromTo(Element e_shape, boolean nearPixel) {
        String fromString, toString;
        float x2, y2;
        if (nearPixel) {
            float x = shape.getX();
            float y = shape.getY();
            float w = shape.getWidth();
            float h = shape.getHeight();
            if (docType == 2) {
                x *= ClassIdConstants.presentationScale;
                y *= ClassIdConstants.presentationScale;
                w *= ClassIdConstants.presentationScale;
                h *= ClassIdConstants.presentationScale;
            } else {
                if (docType != 1) {
                    x *= ClassIdConstants.defaultScale;
                    y *= ClassIdConstants.defaultScale;
                    w *= ClassIdConstants.defaultScale;
                    h *= ClassIdConstants.defaultScale;
                }
            }
            x2 = x + w;
            y2 = y + h;
            fromString = new StringBuffer().append(x).append(",").append(y).toString();
            toString = new StringBuffer().append(x2).append(",").append(y2).toString();
        } else {
            float x, y;
            if (docType == 1) {
                float[] xy = getPointPosition(shape);
                x = xy[0];
                y = xy[1];
            } else if (docType == 2) {
                x = (shape.getLeft(true)) / MeasureUtil.pixelsPerPoint;
                y = (shape.getTop(true)) / MeasureUtil.pixelsPerPoint;
            } else {
                x = (shape.getX()) / MeasureUtil.pixelsPerPoint;
                y = shape.getY() / MeasureUtil.pixelsPerPoint;
            }
            x2 = x + shape.getWidth() / MeasureUtil.pixelsPerPoint;
            y2 = y + shape.getHeight() / MeasureUtil.pixelsPerPoint;
            String unit = unitSuffix;
            fromString = new StringBuffer().append(x).append(unit).append(",").append(y).append(unit).toString();
            toString = new StringBuffer().append(x2).append(unit).append(",").append(y2).append(unit).toString();
        }
        e_shape.addAttribute("from", fromString);
        e_shape.addAttribute("to", toString);
    }

    private float[] getPointPosition(EditableObject eo) {
        float x = eo.getX();
        float y = eo.getY();
        SheetView context1 = context2;
        for (int i = 0; i < boundsX; i++) {
            y -= (float) context1.getRowHeight(i, false);
        }
        for (int i = 0; i < boundsY; i++) {
            x -= (float) context1.getColumnWidth(i, false);
        }
        return new float[]{x / MeasureUtil.pixelsPerPoint, y / MeasureUtil.pixelsPerPoint};
    }

    private void addFormulas(Element e_shape) {
        e_shape.addAttribute("path", "m@4@5l@4@11@9@11@9@5xe");
        Element e_form = e_shape.addElement(new QName("FORMULAS", context.vmlNs));
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "if lineDrawn pixelLineWidth 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @0 1 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum 0 0 @1");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @2 1 2");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @3 21600 pixelWidth");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @3 21600 pixelHeight");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @0 0 1");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @6 1 2");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @7 21600 pixelWidth");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @8 21600 0");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "prod @7 21600 pixelHeight");
        e_form.addElement(new QName("F", context.vmlNs)).addAttribute("eqn", "sum @10 21600 0");
    }

    private boolean hasPictureImage(EditableObject shape) {
        int objType = shape.getObjectType();
        if (objType == 5 || objType == 12 || objType == 6) {
            SolidObjectEditor obj = shape.getContent();
            if (obj != null && obj instanceof PictureObject) {
                if (ImageFileHelper.getImagePath(obj, 0) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private Element addShape(Element parent) {
        Element e_shape = null;
        int type = shape.getShapeType();
        if (type == 20) e_shape =
            parent.addElement(new QName("LINE", context.vmlNs)); else if (isRectangleShape(shape)) e_shape =
            parent.addElement(new QName("RECT", context.vmlNs)); else if (type == 3) e_shape =
            parent.addElement(new QName("OVAL", context.vmlNs)); else {
            e_shape = parent.addElement(new QName("SHAPE", context.vmlNs));
            if (ShapeUtils2.isSpecialType(type, false)) {
                ElbowConnector elbow = (ElbowConnector) shape.getShape();
                elbow.prepareRender(shape); // choice: binds the connector ends to this shape, as ShapeUtils2:552 does for the same special-type connector
                type = elbow.getType();
            }
        }
        int objType = shape.getObjectType();
        if (docType == 1 && objType == 10 && type == 1) type = 202; else if (objType == 2) {
            ShapeModel model = shape.getGeometry();
            if (model instanceof TextArtShape) {
                TextArtShape art = (TextArtShape) model;
                type =
                    art.halfWidth();
                switch (type) {
                    case 39:
                        type = 154;
                        break;
                    case 40:
                        type = 155;
                        break;
                    case 19:
                        type = 174;
                        break;
                    case 20:
                        type = 175;
                        break;
                    default:
                        type = type + 135;
                        break;
                }
            }
        } else {
            String suffix = ".png";
            // objects that are always written out as a picture file
            if (objType == 13 || objType == 16 || objType == 11 || objType == 8
                || (exporter != null && exporter.exportsAsImage(shape))
                || objType == 9 || objType == 24 || objType == 14 || objType == 31 || objType == 32
                || ShapeUtil.getShapeCategory(shape) != -1 || shape.isPicture() /* choice: twin of the picture test at line 1978 (ShapeUtil index != -1 || isPicture), getShapeCategory as at the shapetype test */
                || (docType == 1 && objType == 3 && context.clipMode)) {
                int style;
                if ((objType == 13 || objType == 14 || objType == 11) && !(docType == 1 || docType == 2)
                    && (style = shape.getStyleIndex()) > 0 && style < 30
                    && (shape.getContent() == null || objType == 11)) type = 1; else type = 75;
                if (type == 75) {
                    boolean picresult = false;
                    SolidObjectEditor fill;
                    com.android.a.a.x image = null;
                    context.ensureFilesDir();
                    if (objType == 9 || objType == 15) picresult =
                        true;
                    currentFileName = context.nextFileName(context.filesDir, picresult ? ".png" : ".gif");
                    boolean ok = true;
                    fill = shape.getContent();
                    if (objType == 9 && fill != null && fill instanceof SheetViewport) {
                        ok = false;
                        image =
                            LinkRangeUtil.converLR2Image((SheetViewport)
                                fill);
                    }
                    if (ok) image = PictureWriter.renderImage(shape);
                    {
                        boolean diff = false;
                        if ((docType == 5 || docType == 2) && objType == 24) diff = true;
                        if (diff || !ImageToFile.imageToFile(image, currentFileName)) {
                            new File(currentFileName).delete();
                            currentFileName = context.nextFileName(context.filesDir, picresult ? ".gif" : suffix);
                            ImageToFile.imageToFile(image, currentFileName);
                        }
                    }
                    if (!useRelativePaths) currentFileName =
                        currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1); else {
                        if (context.relativeDir == null) {
                            context.ensureRelativeDir();
                        }
                        currentFileName = context.relativeDir.concat(currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1));
                    }
                }
            } else if (objType == 0 || objType == 17 || objType == 5 || objType == 6 || objType == 12) {
                int style;
                if (!(docType == 1 || docType == 2) && (style = shape.getStyleIndex()) > 0 && style < 30) {
                    SolidObjectEditor content = shape.getContent();
                    if (content == null || objType != 5 && ((PictureObject) content).getImage() == null)
                        type = 1;
                    else
                        type = 75;
                } else
                    type = 75;
                if (exporter != null && exporter.exportsAsImage(shape)) { // choice: the exporter's test of the same name, as the twin passages at writeShapeAt call it (this.exporter != null && this.exporter.exportsAsImage(obj))
                    currentFileName = context.nextFileName(context.filesDir, ".gif");
                    if (!context.clipMode) {
                        com.android.a.a.x image = PictureWriter.renderImage(shape);
                        context.ensureFilesDir();
                        if (!ImageToFile.imageToFile(image, currentFileName)) {
                            new File(currentFileName).delete();
                            currentFileName = context.nextFileName(context.filesDir, ".png");
                            ImageToFile.imageToFile(image, currentFileName);
                        }
                    }
                    if (useRelativePaths) {
                        if (context.relativeDir == null) {
                            context.ensureRelativeDir();
                        }
                        currentFileName = context.relativeDir.concat(currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1));
                    } else currentFileName =
                        currentFileName.substring(currentFileName.lastIndexOf(File.separator) + 1);
                }
            }
        }
        e_shape.addAttribute("type", "#_x0000_t" + type);
        baseZIndex = type;
        return e_shape;
    }

    private void addShadow(Element e_shadow) {
        Connector2 c2 = (Connector2) shape.getShape();
        e_shadow.addAttribute("on", "t");
        if (c2.halfWidth()) e_shadow.addAttribute("accentbar", "t");
        int type = c2.snapAngle();
        String sa = null;
        switch (type) {
            case 1:
                sa = "30";
                break;
            case 2:
                sa = "45";
                break;
            case 3:
                sa = "60";
                break;
            case 4:
                sa = "90";
                break;
            default:
                sa = "auto";
                break;
        }
        e_shadow.addAttribute("angle", sa);
        float distance = c2.getPadding();
        if (distance > 0.0f) e_shadow.addAttribute("distance", String.valueOf(distance) + unitSuffix); else {
            int border = c2.getMode();
            String str = null;
            if (border == 0) str = "top"; else if (border == 1) str = "center"; else if (border == 2) str = "bottom";
            if (str != null) e_shadow.addAttribute("drop", str);
        }
        if (c2.halfHeight()) e_shadow.addAttribute("dropauto", "t");
        float gap = c2.getSpacing();
        if (gap > 0.0f) e_shadow.addAttribute("gap", String.valueOf(gap) + unitSuffix);
        float length = c2.getArrowSize();
        if (length > 0.0f) {
            e_shadow.addAttribute("length", String.valueOf(length) + unitSuffix);
            e_shadow.addAttribute("lengthspecified", "t");
        } else if (c2.halfHeight()) e_shadow.addAttribute("lengthspecified", "t");
        if (c2.isFlipX2()) e_shadow.addAttribute("minusx", "t"); else e_shadow.addAttribute("minusx", "f");
        if (c2.isFlipY2()) e_shadow.addAttribute("minusy", "t"); else e_shadow.addAttribute("minusy", "f");
        if (c2.isVisible2()) e_shadow.addAttribute("textborder", "t"); else e_shadow.addAttribute("textborder", "f");
    }

    private boolean addThreeD(Element e_shape) {
        AttributeTable res = shape.getDocument().getModel().getRecordCache(); // choice: the shape's record, as the first-commit twin in this class (piece 3:188) reads shape.getDocument().getModel().getAttributeTable()
        int type = shape.getTopIndex();
        int mode = shape.getTypeCodeD();
        if (!ShadowHelper.isEnabled(res, mode, type)) return false;
        e_shape.addAttribute("on", "t");
        float angle = ShadowHelper.getAngle(res, mode, type);
        if (angle != -135) {
            StringBuffer origin = new StringBuffer();
            StringBuffer viewpoint = new StringBuffer();
            switch ((int) angle) {
                case -90:
                    viewpoint.append(0);
                    origin.append(0);
                    break;
                case 0:
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(0);
                    origin.append(',');
                    origin.append(0);
                    break;
                case 90:
                    viewpoint.append(0);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(0);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case 180:
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(',');
                    origin.append(0);
                    break;
                case 45:
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(-0.5);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case 135:
                    viewpoint.append(',');
                    viewpoint.append(1250000);
                    origin.append(',');
                    origin.append(0.5);
                    break;
                case -45:
                    viewpoint.append(-1250000);
                    origin.append(-0.5);
                    break;
                case -360:
                    viewpoint.append(-1250000);
                    viewpoint.append(',');
                    viewpoint.append(0);
                    origin.append(-0.5);
                    origin.append(',');
                    origin.append(0);
                    break;
            }
            if (viewpoint.length() > 0) e_shape.addAttribute("viewpoint", viewpoint.toString());
            if (origin.length() > 0) e_shape.addAttribute("viewpointorigin", origin.toString());
            e_shape.addAttribute("skewangle", String.valueOf((float) (angle)));
        }
        float offsetX = ShadowHelper.getOffsetX(res, mode, type);
        float offsetY = ShadowHelper.getOffsetY(res, mode, type);
        if (offsetX != 0.0f || offsetY != 0.0f) e_shape.addAttribute("rotationangle", new StringBuffer().append(-offsetX).append(',').append(offsetY).toString());
        float depth = ShadowHelper.getBlur(res, mode, type);
        String depthString = null;
        String unit = unitSuffix;
        String depthName;
        if (depth >= 0) {
            depthString = depth + unit;
            depthName = "backdepth";
        } else {
            depthString = (-depth) + unit;
            depthName = "foredepth";
        }
        e_shape.addAttribute(depthName, depthString);
        if (ShadowHelper.isRotatesWithShape(res, mode, type)) e_shape.addAttribute("type", "perspective");
        switch (ShadowHelper.getType(res, mode, type)) {
            case 0:
                e_shape.addAttribute("render", "wireFrame");
                break;
            case 2:
                e_shape.addAttribute("specularity", "80000f");
                break;
            case 3:
                e_shape.addAttribute("specularity", "80000f");
                e_shape.addAttribute("diffusity", "43712f");
                e_shape.addAttribute("metal", "t");
                break;
        }
        float t = ShadowHelper.getTransparency(res, mode, type);
        if (t == 0.7f) {
            e_shape.addAttribute("brightness", "10000f");
            e_shape.addAttribute("lightlevel", "44000f");
            e_shape.addAttribute("lightlevel2", "24000f");
        } else if (t == 0.4f) {
            e_shape.addAttribute("brightness", "4000f");
            e_shape.addAttribute("lightlevel", "52000f");
            e_shape.addAttribute("lightlevel2", "14000f");
        }
        String c = StyleParser.colorToString(ShadowHelper.getStyle(res, mode, type), null); // choice: the "#rrggbb" writer with a fallback (none here), as the other VML colours use it
        if (c != null) e_shape.addAttribute("color", c);
        StringBuffer lightposition = new StringBuffer();
        StringBuffer lightpositionorigin = new StringBuffer();
        float lp[] = ShadowHelper.getColor(res, mode, type);
        int n = (int) lp[0];
        if (n != 50000) lightposition.append(n);
        n = (int) lp[1];
        if (n != 0) {
            lightposition.append(',');
            lightposition.append(n);
        }
        lp = ShadowHelper.getGradientColor(res, mode, type);
        n = (int) lp[0];
        if (n != -50000) lightpositionorigin.append(n);
        n = (int) lp[1];
        if (n != 0) {
            lightpositionorigin.append(',');
            lightpositionorigin.append(n);
        }
        if (lightposition.length() > 0) e_shape.addAttribute("lightposition", lightposition.toString());
        if (lightpositionorigin.length() > 0) e_shape.addAttribute("lightposition2", lightpositionorigin.toString());
        return true;
    }
    private ExportOptions options;
    private SheetView sheetView;
    private int shapeIndex;

	/**
	 * 图片
	 */
	private void writePicture(Element imageEl) {

		if (currentFileName != null) {
			imageEl.addAttribute("src", currentFileName);

			if (context.clipMode) {
				imageEl.addAttribute(new QName("title", context.officeNs),
						"clip_pic");
			}

			return;
		}

		PictureObject pic = (PictureObject) shape.getContent();
		if (pic == null) { // 非图片类型
			Element mediaObject = imageEl.getParent();
			mediaObject.remove(imageEl);
			return;
		}

		String path = ImageFileHelper.getImagePath(pic, 0);

		if (path == null) {
			int shapeType = shape.getType();
			boolean isExport;

			// 版式有效导出图元
			if (shapeType == 5 || shapeType == 12 || shapeType == 6) {
				isExport = docType == 1
						|| docType == 2
						|| ((MediaObject) shape.getContent()).getSource() != null;
				if (isExport) {
					path = context.nextFileName(context.filesDir, ".png");

					context.ensureFilesDir(); // ensure filesDir exists

					ImageToFile.imageToFile(PictureWriter.renderImage(shape), path); // choice: renders the shape to an image, as createImage does
					converted = true;
				}
			} else {
				isExport = true;
			}

			if (docType != 1 && docType != 2) {
				int type = shape.getSubType();

				if (type > 0 && type < 30 && !isExport) {
					Element mediaObject = imageEl.getParent();
					mediaObject.remove(imageEl);
					return;
				}
			}
		}

		if (path != null && path.length() > 0) {
			String title = getFileBaseName(path);
			if (title != null)
				imageEl.addAttribute(
						new QName("title", context.officeNs), title);
			else if (context.clipMode)
				imageEl.addAttribute(
						new QName("title", context.officeNs), "clip_pic");

			String cached = attrCache != null ? attrCache.get(path) : null;

			if (cached == null) {
				if (!path.endsWith(".emf") && !path.endsWith(".emz")) {

					if (path.endsWith(".wmf") || path.endsWith(".wmz")) {
						if (path.endsWith(".wmz")) {
							try {
								String tempwmz = ImageFileHelper.getTempPath(path);
								boolean wmz = ZlibFileCodec.extractEofFile(path, tempwmz);
								if (wmz) {
									path = tempwmz;
								}
							} catch (Exception e) {
							}
						}
						try {
							path = compressFile(path, ".wmz");

							if (useRelativePaths) {
								if (context.relativeDir == null)
									context.ensureRelativeDir();

								path = context.relativeDir.concat(path
										.substring(path.lastIndexOf(File.separator) + 1));
							} else {
								path = path
										.substring(path.lastIndexOf(File.separator) + 1);
							}
						} catch (Exception ex) {
							ShapeUtil.logException(ex);
						}
					} else {
						// pictures without data are written as a blank image
						if (path.equals("null_text") || path.equals("nopic.txt")) {
							com.android.a.a.e.e image = pic.getImage();
							if (image == null) {
								int width = (int) shape.getWidth();
								int height = (int) shape.getHeight();
								image = new com.android.a.a.e.e(width <= 0 ? 1 : width,
										height <= 0 ? 1 : height, 2);
							}
							path = FileUtil2.createTempPathInFcDir(".gif");
							if (!ImageToFile.imageToFile(image, path)) {
								ImageToFile.imageToFile(image, path, 3);
							}
						}
						IMetedata metedata = PictureUtil.getPictureService().getMetedata(path);
						String suffixName = null;
						if (metedata != null) {
							String[] suffix = metedata.getSuffix();
							if (path.lastIndexOf('.') != -1 && suffix != null) {
								String ext = path.substring(path.lastIndexOf('.') + 1);
								int length = suffix.length;
								// use the first known suffix when the extension does not match any
								for (int i = 0; i < length && !ext.equalsIgnoreCase(suffix[i]); i++) {
									if (i == length - 1) {
										suffixName = suffix[0];
									}
								}
							}
						}
						String copied = context.copyResource(path, useRelativePaths);
						path = context.renameFile(copied, suffixName, useRelativePaths);
					}
				} else {
					if (path.endsWith(".emz")) {
						try {
							String tempemz = ImageFileHelper.getTempPath(path);
							boolean emz = ZlibFileCodec.extractEofFile(path, tempemz);
							if (emz) {
								path = tempemz;
							}
						} catch (Exception e) {
						}
					}
					try {
						if (MainControl.forEIOConvert) {
							if (PictureLoader.cache.get(path) != null) {
								path = compressBytes(path, PictureLoader.cache.get(path), ".emz");
							} else {
								path = compressFile(path, ".emz");
							}
						} else {
							path = compressFile(path, ".emz");
						}

						if (useRelativePaths) {
							if (context.relativeDir == null)
								context.ensureRelativeDir();

							path = context.relativeDir.concat(path
									.substring(path.lastIndexOf(File.separator) + 1));
						} else {
							path = path
									.substring(path.lastIndexOf(File.separator) + 1);
						}
					} catch (Exception ex) {
						ShapeUtil.logException(ex);
					}
				}

				if (path != null && path.length() > 0) {
					if (attrCache == null) {
						attrCache = new HashMap<String, String>();
					}

					context.addFileLink(path.substring(path
							.lastIndexOf(File.separator) + 1));
					attrCache.put(ImageFileHelper.getImagePath(pic, 0),
							path.substring(path.lastIndexOf(File.separator) + 1));
				}
			} else {
				if (useRelativePaths) {
					if (context.relativeDir == null)
						context.ensureRelativeDir();

					cached = context.relativeDir.concat(cached);
				}
				path = cached;
			}

			currentFileName = path;

			if (context.clipMode)
				path = "file:///" + path;

			if (docType == 2) {
				if (!path.endsWith(".txt")) {
					imageEl.addAttribute("src", path);
				}
			} else {
				if (docType == 1 && path.endsWith(".txt")) {

					Element mediaObject = imageEl.getParent();
					mediaObject.remove(imageEl);

					return;
				}

				if (defaultTextAlign != null) {
					if (context.filesDir != null
							&& context.filesDir.lastIndexOf(File.separator) != -1) {
						path = context.filesDir.substring(context.filesDir
								.lastIndexOf(File.separator) + 1)
								+ File.separator + path;
					}
				}
				imageEl.addAttribute("src", path);
			}
		}

		if (pic.getImage() == null) { // choice: twin MetafileWriter:1456 writes the same crop, contrast/brightness (50 neutral) and colour mode only when picture.getImage() != null
			return;
		}
		int colorType = pic.getColorMode();
		if (colorType == 1) {
			imageEl.addAttribute("grayscale", "t");
		} else if (colorType == 2) {
			imageEl.addAttribute("grayscale", "t");
			imageEl.addAttribute("bilevel", "t");
		}
		int brightness = (int) pic.getBrightness();
		if (brightness != 50) {
			imageEl.addAttribute("blacklevel",
					String.valueOf(ShapeUtil.toScaleValue(brightness)) + "f");
		}
		int contrast = (int) pic.getContrast();
		if (contrast != 50) {
			imageEl.addAttribute("gain",
					String.valueOf(ShapeUtil.scaleRatio(contrast)) + "f");
		}
		com.android.a.a.g transcolor = pic.getTransparentColor();
		if (transcolor != null) {
			imageEl.addAttribute("chromakey", StyleParser.colorToString(
					transcolor, null));
		}
		if (!converted) {
			double cropping = pic.getCropTop();
			if (cropping != 0) {
				imageEl.addAttribute("croptop",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
			cropping = pic.getCropBottom();
			if (cropping != 0) {
				imageEl.addAttribute("cropbottom",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}

			cropping = pic.getCropLeft();
			if (cropping != 0) {
				imageEl.addAttribute("cropleft",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
			cropping = pic.getCropRight();
			if (cropping != 0) {
				imageEl.addAttribute("cropright",
						String.valueOf((int) (cropping * 655.2636108398438)) + "f");
			}
		}
	}

	/**
	 * 箭头
	 */
	private void writeArrow(Element imageEl) {// 画箭头
		imageEl.addAttribute("arrowok", "t");
	}

	private boolean writeEffects(Element shapeEl) {
		AttributeTable attrs = shape.getDocument().getOwner().getRecordCache();
		int endIndex = shape.getBottomIndex(); // choice: the shadow column and row (getTypeCodeE, getBottomIndex), as SelectionAttrs and ThreeDEffects read them
		int startIndex = shape.getTypeCodeE();

		if (shape.getType() != 8) {
			if ((exporter == null || !exporter.exportsAsImage(shape))
					&& shape.getType() != 31 && shape.getType() != 32) {

				String on = CharAttrs.isCharBold(attrs, startIndex, endIndex) ? "t" : null;
				String obscured = CharAttrs.isCharItalic(attrs, startIndex, endIndex) ? "t" : null;
				String opacity = CharAttrs.getCharFont(attrs, startIndex, endIndex) == 128 ? ".5" : null;

				int font1 = CharAttrs.getCharStyle(attrs, startIndex, endIndex);

				com.android.a.a.g clr = CharAttrs.getCharBackground(attrs, startIndex, endIndex);
				if (clr == null) {
					clr = ShapeFlags.resolveColor(attrs, shape, null, CharAttrs.getCharFont(attrs, startIndex,
							endIndex), font1, 0, ShapeFlags.getBaseColor(attrs, shape, font1, 0));
				}

				String color = getColorString(
						clr, CharAttrs.getCharShade(attrs, startIndex, endIndex), null);

				int decoration = CharAttrs.getCharLanguage(attrs, startIndex, endIndex);
				String type = "perspective";
				String color2 = "shadow add(102)";
				String matrix = "";
				String offset;
				String origin;
				String offset2;

				if (decoration == Integer.MAX_VALUE) {
					if (docType == 7) {
						EditableObject current = shape;
						if (current != null && current.getSubType() == 4) {
							shapeEl.addAttribute("obscured", "t");
							return true;
						}
					}
					if (font1 == 20) {
						return false;
					}
					int shadowX = CharAttrs.getShadowOffsetX(attrs, startIndex, endIndex);
					int shadowY = CharAttrs.getShadowOffsetY(attrs, startIndex, endIndex);
					if (font1 == 13 && on == null && shadowX == 0 && shadowY == 0
							&& "#808080".equalsIgnoreCase(color)) {
						return false;
					}
					int[] params = ShapeUtil.getMarkerParams(font1, shadowX, shadowY); // choice: getMarkerParams is the shadow preset table (kind, offsets, origin at 11/12 for presets 10, 11, 14, 15, 18), as ShapeRtfWriter:1093 reads it
					int kind = params[0];
					String kindType;
					String kindColor2;
					if (kind == 1) {
						kindType = "double";
						kindColor2 = "shadow add(102)";
					} else {
						kindColor2 = null;
						kindType = null;
					}
					if (kind == 2) {
						color2 = kindColor2;
					} else if (kind == 5) {
						if (color == null)
							color = "lineOr darken(153)";
						type = "emboss";
					} else {
						color2 = kindColor2;
						type = kindType;
					}
					int dis1 = params[1];
					int dis2 = params[2];
					int dis3 = params[3] * 2;
					int dis4 = params[4] * 2;
					offset = new StringBuffer().append(dis1).append(unitSuffix).append(",")
							.append(dis2).append(unitSuffix).toString();
					if (dis3 == 0 && dis4 == 0) {
						offset2 = null;
					} else {
						offset2 = new StringBuffer().append(dis3).append(unitSuffix).append(",")
								.append(dis4).append(unitSuffix).toString();
					}
					String originX;
					String originY = "-.5";
					if (font1 != 10 && font1 != 11 && font1 != 14 && font1 != 15 && font1 != 18) {
						float originXValue = CharAttrs.getCharOffset(attrs, startIndex, endIndex); // choice: the twins MetafileWriter:964 and ShapeRtfWriter:1095 read this pair (offset, kerning) into params 11/12
						float x = font1 == 8 ? originXValue * -1.0F : originXValue;
						float y = font1 == 8 ? CharAttrs.getCharKerning(attrs, startIndex, endIndex) * -1.0F
								: CharAttrs.getCharKerning(attrs, startIndex, endIndex);
						if (x == 0.5F) {
							originX = ".5";
						} else if (x == -0.5F) {
							originX = "-.5";
						} else if (x == 0.0F) {
							originX = "";
						} else {
							originX = Float.toString(x);
						}
						if (y == 0.5F) {
							originY = ".5";
						} else if (y == -0.5F) {
							originY = "-.5";
						} else if (y == 0.0F) {
							originY = "";
						} else {
							originY = Float.toString(y);
						}
					} else {
						if (params[11] == 32768) {
							originX = ".5";
						} else if (params[11] == -32768) {
							originX = "-.5";
						} else {
							originX = "";
						}
						if (params[12] == 32768) {
							originY = ".5";
						} else if (params[12] != -32768) {
							originY = "";
						}
					}
					origin = originX.length() == 0 && originY.length() == 0 ? null : originX + "," + originY;

					if (font1 == 2) {
						matrix = ",56756f,,.5";
					} else if (font1 == 3) {
						matrix = ",-56756f,,.5";
					} else if (font1 == 6) {
						matrix = ",56756f,,-.5";
					} else if (font1 == 7) {
						matrix = ",-56756f,,-.5";
					} else if (font1 == 8) {
						matrix = ".75,,,.75";
					} else if (font1 == 9) {
						matrix = "1.25,,,1.25";
					} else if (font1 == 10) {
						if (shape.getType() == 2
								&& CharAttrs.getCharScale(attrs, startIndex, endIndex) == 0.5) {
							matrix = ",46340f,,.5,,-4768371582e-16";
						} else {
							matrix = ",92680f,,,,-95367431641e-17";
						}
					} else if (font1 == 11) {
						matrix = ",-92680f,,,,-95367431641e-17";
					} else if (font1 == 14) {
						matrix = ",92680f,,-1,,-95367431641e-17";
					} else if (font1 == 15) {
						matrix = ",-92680f,,-1,,-95367431641e-17";
					} else if (font1 == 18) {
						matrix = ",,,.5,,-4768371582e-16";
					} else if (font1 == 19) {
						matrix = ",,,-1";
					}
				} else {
					offset = new StringBuffer()
							.append((int) CharAttrs.getCharBaseline(attrs, startIndex, endIndex))
							.append(unitSuffix).append(",")
							.append((int) CharAttrs.getCharAscent(attrs, startIndex, endIndex))
							.append(unitSuffix).toString();
					int dis1 = (int) CharAttrs.getCharDescent(attrs,
							startIndex, endIndex);
					int dis2 = (int) CharAttrs.getCharLeading(attrs,
							startIndex, endIndex);
					if (dis1 == 0 && dis2 == 0) {
						offset2 = null;
					} else {
						offset2 = new StringBuffer().append(dis1).append(unitSuffix).append(",")
								.append(dis2).append(unitSuffix).toString();
					}
					if (decoration == 2) {
						float distance = CharAttrs.getCharAdvance(attrs,
								startIndex, endIndex);
						float distance2 = CharAttrs.getCharTrack(attrs,
								startIndex, endIndex);
						origin = (distance != 0.0F ? "" + distance : "") + ",";
						if (distance2 != 0.0F) {
							origin = origin + distance2;
						}
						float[] arr = CharAttrs.getCharPoints(attrs,
								startIndex, endIndex);
						if (arr.length == 4) {
							matrix = "";
							for (int i = 0; i < 4; i++) {
								String item;
								if (arr[i] == 0.5 || arr[i] == -0.5
										|| arr[i] == 0.75 || arr[i] == -1.25
										|| arr[i] == 1.25 || arr[i] == -1) {
									item = String.valueOf(arr[i]);
								} else {
									item = arr[i] != 0 ? formatFloat(arr[i]) : "";
								}
								matrix = matrix + (i != 3 ? item.concat(",") : item);
							}
						} else {
							matrix = "";
							for (int i = 0; i < 6; i++) {
								String item;
								if (arr[i] == -16) {
									item = "-95367431641e-17";
								} else if (arr[i] == -8) {
									item = "-4768371582e-16";
								} else if (arr[i] == 0.5 || arr[i] == -0.5
										|| arr[i] == 0.75 || arr[i] == -1.25
										|| arr[i] == 1.25 || arr[i] == -1) {
									item = String.valueOf(arr[i]);
								} else {
									item = arr[i] != 0 ? formatFloat(arr[i]) : "";
								}
								matrix = matrix + (i != 5 ? item.concat(",") : item);
							}
						}
						color2 = null;
						type = "perspective";
					} else if (decoration == 1) {
						matrix = "";
						color2 = "shadow add(102)";
						type = "double";
						origin = null;
					} else if (decoration == 5) {
						if (color == null)
							color = "lineOr darken(153)";
						matrix = "";
						origin = null;
						type = "emboss";
						color2 = "shadow add(102)";
					} else {
						matrix = "";
						color2 = null;
						origin = null;
						type = null;
					}
				}

				if (on != null) {
					shapeEl.addAttribute("on", "t");
				}
				if (type != null) {
					shapeEl.addAttribute("type", type);
				}
				if (color != null) {
					shapeEl.addAttribute("color", color);
				} else {
					if (docType != 1 && docType != 2) {
						shapeEl.addAttribute("color", "gray");
					}
				}
				if (obscured != null) {
					shapeEl.addAttribute("obscured", "t");
				}
				if (opacity != null) {
					shapeEl.addAttribute("opacity", opacity);
				}
				if (color2 != null) {
					shapeEl.addAttribute("color2", color2);
				}
				if (origin != null) {
					shapeEl.addAttribute("origin", origin);
				}
				if (offset != null) {
					shapeEl.addAttribute("offset", offset);
				}
				if (offset2 != null) {
					shapeEl.addAttribute("offset2", offset2);
				}

				if (matrix != null && matrix.length() != 0) {
					shapeEl.addAttribute("matrix", matrix);
				}
				return true;
			}

		}
		return false;

	}

    private void writeLine(Element element) {
        AttributeTable table = this.shape.getDocument().getModel().getRecordCache(); // choice: the shape record's attribute table, as the fill test at line 350 of this class reads it (FillAttrKit.isFilled on the same fill key)
        int lineIndex = this.shape.getLineAttrIndex();
        int lineType = this.shape.getLineAttrType();
        int fillIndex = this.shape.getLineFillIndex(); // choice: the line fill row, where the VML reader ShapeImporter.applyStroke stores on/color
        int fillType = this.shape.getFillAttrType();
        if (FillAttrKit.isFillTransparent(table, fillType, fillIndex)) {
            if (this.converted) {
                element.addAttribute("on", "f");
            } else {
                element.addAttribute("on", "t");
            }
        } else {
            element.addAttribute("on", "f");
            boolean otherDocType;
            if (this.docType != 1 && this.docType != 2) {
                otherDocType = true;
            } else {
                otherDocType = false;
            }

            if (otherDocType) {
                int placeholderType = this.shape.getPlaceholderType();
                SolidObjectEditor content = this.shape.getContent();
                QName forceDash;
                if ((content == null || !content.hasContent()) && placeholderType > 0 && placeholderType < 30) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }

                if (placeholderType == 6 || placeholderType == 8 || placeholderType == 9 || placeholderType == 7 || placeholderType == 5 || placeholderType == 1 || placeholderType == 2 || placeholderType == 10 || placeholderType == 3 || placeholderType == 11 || placeholderType == 4) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }

                if (placeholderType == 12 && this.pageModel.getNextSlide() && ((SlidePlaceholder)this.pageModel).getLayout().isVisible()) {
                    forceDash = new QName("forcedash", this.context.officeNs);
                    element.addAttribute(forceDash, "t");
                    return;
                }
            }
        }

        int dashStyle = BulletAttrs.getBulletType(table, lineType, lineIndex);
        this.setDashStyle(dashStyle, element);
        int lineStyle = BulletAttrs.getBulletLevel(table, lineType, lineIndex);
        String lineStyleName = null;
        switch(lineStyle) {
            case 1:
                lineStyleName = "thinThin";
                break;
            case 2:
                lineStyleName = "thickThin";
                break;
            case 3:
                lineStyleName = "thinThick";
                break;
            case 4:
                lineStyleName = "thickBetweenThin";
        }

        if (lineStyleName != null) {
            element.addAttribute("linestyle", lineStyleName);
        }

        float weight = BulletAttrs.getBulletSize(table, lineType, lineIndex);
        if ((double)weight != 0.75D) {
            element.addAttribute("weight", weight + this.unitSuffix);
        }

        int cap = BulletAttrs.getCapType(table, lineType, lineIndex);
        if (cap == 2 && this.shape.getShapeType() == 20) {
            element.addAttribute("endcap", "square");
        }

        int effect = FillAttrKit.getFillEffectIndex(table, fillType, fillIndex);
        if (effect == -1) {
            com.android.a.a.g color = FillAttrKit.getFillColorByRef(table, fillType, fillIndex);
            int count = FillAttrKit.getFillCount(table, fillType, fillIndex);
            if (FillAttrKit.isFillSolid(table, fillType, fillIndex)) {
                if (this.docType != 1 && this.docType != 2) {
                    count = 1;
                } else {
                    color = com.android.a.a.g.autoColor;
                }
            }

            String colorText = this.getColorString(color, count, "black");
            if (colorText != null) {
                element.addAttribute("color", colorText);
            }

            int alpha = FillAttrKit.getFillAlphaValue(table, fillType, fillIndex);
            if (alpha == 50) {
                element.addAttribute("opacity", "32768f");
            }
        } else if (effect == 2) {
            // pattern fill
            int patternIndex = FillAttrKit.getFillTypeIndex(table, fillType, fillIndex);
            element.addAttribute(new QName("title", this.context.officeNs), "");
            com.android.a.a.g foreColor = FillAttrKit.getFillColor(table, fillType, fillIndex);
            int foreIndex = FillAttrKit.getFillIndex(table, fillType, fillIndex);
            String colorText = this.getColorString(foreColor, foreIndex, "black");
            if (colorText != null) {
                element.addAttribute("color", colorText);
            }

            com.android.a.a.g backColor = FillAttrKit.getFillColor2(table, fillType, fillIndex);
            int backIndex = FillAttrKit.getFillIndex2(table, fillType, fillIndex);
            colorText = this.getColorString(backColor, backIndex, "white");
            if (colorText != null) {
                element.addAttribute("color2", colorText);
            }

            element.addAttribute("filltype", "pattern");
            element.addAttribute("src", this.writeFillPattern(patternIndex));
        }

        int objectType = this.shape.getObjectType();
        if (objectType != 1) {
            return;
        }

        ShapeObject shapeObject = this.shape.getShapeObject();
        if ((shapeObject.hasArrows())) {
            int startArrow = shapeObject.getArrowStart();
            int endArrow = shapeObject.getArrowEnd();
            int startSize = shapeObject.getHeadArrowSize();
            int endSize = shapeObject.getTailArrowSize();
            if (startArrow != 0) {
                this.setArrowType(startArrow, true, element);
                this.setArrowSize(startSize, element, true);
            }

            if (endArrow != 0) {
                this.setArrowType(endArrow, false, element);
                this.setArrowSize(endSize, element, false);
            }
        }

    }

    private boolean writeTextStyle(Element element) {
        emo.elbow.ShapeObject shapeObject = this.shape.getShape();
        if (shapeObject instanceof TextArtShape) {
            TextArtShape textArt = (TextArtShape)shapeObject;
            String text = textArt.getAltText();
            DefaultIValue style = new DefaultIValue();
            String fontName = textArt.getTextStyle().getName();
            if (fontName == null || fontName.length() == 0) {
                fontName = ThemeColors.fontFamilyFallback;
            }

            boolean symbolFont = FontNameUtil.isSymbolFont(fontName);
            if (symbolFont) {
                // symbol fonts map their glyphs into the private use area
                StringBuffer buffer = new StringBuffer();
                int length = text.length();

                for(int index = 0; index < length; ++index) {
                    char ch = text.charAt(index);
                    if (ch > 32 && ch < 255) {
                        ch = (char)('\uf000' + ch);
                    }

                    buffer.append(ch);
                }

                text = buffer.toString();
            }

            float size = textArt.getTextSize(); // choice: the font size key (-304) getTextStyle paints with (36 when unset); getFontSize (-432) is the spacing
            if (size - 110.0F == 0.0F && this.docType == 2 && this.shape.getWatermark() != null) { // choice: twin ShapeRtfWriter:2376 writes a 110 text-art size as 1 for a watermark (getWatermark() != null)
                size = 1.0F;
            }

            String fontSize = null;
            if (size != 36.0F) {
                fontSize = String.valueOf(Math.round(size)).concat(this.unitSuffix);
            }

            String fontWeight;
            if (textArt.isWrapText()) {
                fontWeight = "bold";
            } else {
                fontWeight = null;
            }

            String fontStyle;
            if (textArt.isVerticalText()) {
                fontStyle = "italic";
            } else {
                fontStyle = null;
            }

            String family = textArt.getTextStyle().getFamily();
            style.setEscapeText(false);
            style.addAttribute("font-family", DefaultIValue.isOneWord(family) ? "\"" + family + "\"" : family);
            if (fontSize != null) {
                style.addAttribute("font-size", fontSize);
            }

            if (fontWeight != null) {
                style.addAttribute("font-weight", fontWeight);
            }

            if (fontStyle != null) {
                style.addAttribute("font-style", fontStyle);
            }

            int alignment = ShapeUtil.mapAlignment(textArt.halfHeight());
            String textAlign;
            if (alignment >= 0 && alignment <= 5 && alignment != 1) {
                textAlign = PresetTables.textAlignments[alignment];
            } else {
                textAlign = null;
            }

            if (textAlign != null) {
                style.addAttribute("v-text-align", textAlign);
            }

            float spacing = ShapeUtil.toFixedPoint(textArt.getFontSize()); // choice: the spacing key (-432) TextPathLayout paints with and MetafileWriter writes as gtextSpacing
            if (spacing != 0.0F) {
                style.addAttribute("v-text-spacing", Integer.toString((int)spacing).concat("f"));
            }

            String rotateLetters;
            if (textArt.isInsetEnabled()) { // choice: key -362 holds the UOF 是否竖排文字 flag (first-commit ElementLoader setInsetEnabled(verticalText)); MetafileWriter writes it as gtextFVertical (rotated letters)
                rotateLetters = "t";
            } else {
                rotateLetters = null;
            }

            if (rotateLetters != null) {
                style.addAttribute("v-rotate-letters", rotateLetters);
            }

            String kern;
            if (textArt.isBold()) { // choice: key -431 is the text-art kerning flag (first-commit MetafileWriter writes gtextFKern from isBold)
                kern = "t";
            } else {
                kern = null;
            }

            if (kern != null) {
                style.addAttribute("v-text-kern", kern);
            }

            String sameHeights;
            if (textArt.isOutlineEnabled()) { // choice: key -433 holds the UOF 是否文字高度相同 flag (first-commit ElementLoader setOutlineEnabled(equalHeight)); MetafileWriter writes it as gtextFNormalize (0x80)
                sameHeights = "t";
            } else {
                sameHeights = null;
            }

            if (sameHeights != null) {
                style.addAttribute("v-same-letter-heights", sameHeights);
            }

            if (style.size() > 0) {
                element.add(new CompoundAttribute("STYLE", style));
            }

            element.addAttribute("trim", "t");
            element.addAttribute("fitpath", "t");
            element.addAttribute("string", text);
            return true;
        } else {
            return false;
        }
    }

    private void writeOleObject(Element element) {
        if (MainControl.forEIOConvert) {
            return;
        }

        SolidObjectEditor content = this.shape.getContent();
        if (content instanceof EmbeddedPicture) {
            EmbeddedPicture picture = (EmbeddedPicture)content;
            String className = picture.getClassName();
            String objectId;
            if (className != null && className.endsWith(".ezf") && className.indexOf(Delimiters.SEPARATOR) != -1) {
                className = className.substring(0, className.lastIndexOf("."));
            }

            element.addAttribute("Type", "Embed");
            element.addAttribute("ProgID", ShapeUtil.valueOrDefault(className, ""));
            element.addAttribute("ShapeID", (String)this.docsView.get(this.shape.getId()));
            element.addAttribute("DrawAspect", picture.getMode() == 1 ? "Icon" : "Content"); // choice: the mode bit is the draw aspect: the PPT reader (RecordReader record 4035, ExOleObjAtom) stores drawAspect != 1 (shown as icon) as 1 and RecordParser hands it to setMode
            if (this.docType == 1) {
                String hex = Integer.toHexString(this.context.objectCounter++ + 16777216);

                while(hex.length() < 8) {
                    hex = "0".concat(hex);
                }

                objectId = "MBD".concat(hex);
            } else if (this.docType == 2) {
                objectId = "_" + (this.context.objectCounter++ + 16777216);
            } else {
                objectId = String.valueOf(this.context.objectCounter++ + 256);
            }

            element.addAttribute("ObjectID", objectId);
            if (this.context.embeddedObjects == null) {
                this.context.embeddedObjects = new Vector();
            }

            String[] entry = new String[]{objectId, className};
            this.context.embeddedObjects.add(entry);
        }

    }

    private void writeMedia(Element element) {
        MediaObject media = (MediaObject)this.shape.getContent();
        if (media != null) {
            String path = media.getFilePath();
            String mediaType;
            if (path != null && path.length() > 0) {
                File file = new File(path);
                long length = file.length();
                if (length > 0L) {
                    element.addAttribute("length", String.valueOf(length));
                }

                String href = this.context.copyResource(path, this.useRelativePaths);
                this.context.addFileLink(href.substring(href.lastIndexOf(File.separator) + 1));
                element.addAttribute("href", href);
            } else {
                int placeholderType = this.shape.getPlaceholderType();
                if (placeholderType > 0 && placeholderType < 30) {
                    element.getParent().remove(element);
                    return;
                }
            }

            int contentType = media.getContentType();
            mediaType = "embeddedWAV";
            if (contentType == 12) {
                element.addAttribute("starttrack", String.valueOf(ShapeUtil.encodeTrackTime(1, 0, 0)));
                element.addAttribute("endtrack", String.valueOf(ShapeUtil.encodeTrackTime(16, 6, 6)));
                mediaType = "cdAudio";
            } else if (contentType == 5) {
                mediaType = "midi";
            } else if (contentType == 6) {
                mediaType = "mci";
            }

            element.addAttribute("type", mediaType);
            if (media.isNarration()) {
                element.addAttribute("isNarration", "t");
            }

            if (media.isLooping()) {
                element.addAttribute("loops", "t");
            }

            if (media.isRewind()) {
                element.addAttribute("rewinds", "t");
            }

        } else {
            element.getParent().remove(element);
        }
    }

    protected String getShapeId(int id) {
        if (this.docsView != null) {
            Object value = this.docsView.get(id);
            if (value != null) {
                return (String)value;
            }
        }

        return null;
    }

    public String writeShapeFill(Element parent, AttributeTable fb, int type, int index) {
        if (!(this.docType == 1 || index < 0)) {
            Element background;
            String backgroundId;
            if (this.docType == 2) {
                Element comment = IFElement.addIFComment(parent, "[if gte mso 9]");
                background = comment.addElement(new QName("BACKGROUND", this.context.vmlNs));
                backgroundId = "_x0000_s1025";
            } else {
                if (this.docType != 3 && this.docType != 4 && this.docType != 5 && this.docType != 6 && this.docType != 7) {
                    return null;
                }

                background = parent.addElement(new QName("BACKGROUND", this.context.vmlNs));
                backgroundId = "_x0000_s" + this.shapeIdCounter++;
            }

            background.addAttribute("id", backgroundId);
            if (FillAttrKit.isFillTransparent(fb, type, index)) {
                int effect = FillAttrKit.getFillEffectIndex(fb, type, index);
                if (effect == -1) {
                    com.android.a.a.g white = ConstantPool.paletteWhite;
                    com.android.a.a.g color;
                    if (FillAttrKit.isFillSolid(fb, type, index)) {
                        color = ThemeColors.highlightText;
                    } else {
                        color = FillAttrKit.getFillColorByRef(fb, type, index);
                    }

                    int count = FillAttrKit.getFillCount(fb, type, index);
                    String colorText = this.getColorString(color, count, "white");
                    background.addAttribute("fillColor", colorText);
                }
            }

            Element fill = background.addElement(new QName("FILL", this.context.vmlNs));

            try {
                boolean written = this.writeFill(fill, fb, type, index);
                if (!written) {
                    background.remove(fill);
                }
            } catch (Exception e) {
                background.remove(fill);
                ShapeUtil.logException(e);
            }

            String src = fill.attributeValue("src");
            return src;
        } else {
            return null;
        }
    }

    public void reset() {
        this.shapeIdCounter = 1026;
        if (this.docsView != null) {
            this.docsView.clear();
        }

    }

    /**
     * Resets per-document state. The holder is kept only for the doc types that use it: type 1
     * stores an ElementAttributes or else a LongMap, types 2 and 8 store a HtmlExporter in clip
     * mode or an AnchorHolder (the document file save) otherwise, and any other type ignores it.
     */
    public void init(int type, HtmlExporter3 context, Object holder) {
        this.docType = type;
        this.context = context;
        this.hasTextFrame = false;
        if (holder == null) {
            this.anchorHolder = null;
            this.primaryHolder = null;
            this.defaultTextAlign = null;
            this.groupHolder = null;
        } else if (type != 2 && type != 8) {
            if (type == 1) {
                if (holder instanceof HtmlExporter4) { // choice: the pieces typed primaryHolder ElementAttributes where the main file declares it HtmlExporter4; the type is HtmlExporter4
                    this.primaryHolder = (HtmlExporter4)holder;
                } else {
                    this.defaultTextAlign = (LongMap)holder;
                }
            }
        } else if (context.clipMode) {
            this.groupHolder = (HtmlExporter)holder;
        } else {
            this.anchorHolder = (AnchorHolder)holder;
        }

        this.shape = null;
        this.useRelativePaths = false;
        if (type == 2) {
            this.useRelativePaths = true;
        } else if (type == 8) {
            this.docType = 2;
        }

    }

    public void writeShapeLayout(Element parent, DoorsRecord record) {
        if (parent == null) {
            return;
        }

        int count = record.rowLength(49);
        if (count < 1) {
            return;
        }

        Element rules = IFElement.addIFComment(parent, "[if gte mso 9]");
        rules = rules.addElement("xml");
        rules = rules.addElement(new QName("SHAPELAYOUT", this.context.officeNs));
        rules = rules.addElement(new QName("RULES", this.context.officeNs));

        for(int index = 0; index < count; ++index) {
            EditableObject connector = (EditableObject)record.getObject(49, index);
            if (connector != null && !connector.isDeleted() && ShapeUtils2.isSpecialType(connector.getShapeType(), false)) {
                this.writeConnector(connector, rules, index);
            }
        }

    }

    public void writeShape(Element element, EditableObject obj, boolean inGroup) {
        if (obj == null || obj.getShapeObject() == null) {
            return;
        }

        if (this.context.clipMode) {
            this.useRelativePaths = true;
        }

        this.shape = obj;
        if (this.idMap == null) {
            this.idMap = new HashMap();
        }

        Element target;
        ShapeUtil.applyFlags(obj, true);

        try {
            int objectType = obj.getObjectType();
            if (this.docType == 4) {
                if (objectType != 8 && objectType != 31 && (this.exporter == null || !this.exporter.exportsAsImage(obj)) && objectType != 32) {
                    target = element.addElement(new QName("SHAPERANGE", this.context.pptNs));
                } else {
                    target = IFElement.addIFComment(element, "[if !vml]");
                    target = target.addElement(new QName("SHAPERANGE", this.context.pptNs));
                }
            } else if (this.docType != 5 && this.docType != 6) {
                if (this.docType != 3 && this.docType != 7) {
                    if (this.docType == 1 && objectType == 10) {
                        target = IFElement.addIFComment(element, "[if gte mso 9]").addElement("xml");
                    } else if (this.excelMode) {
                        target = IFElement.addIFComment(element, "[if excel]");
                    } else if (this.convertToGif) {
                        target = element;
                    } else {
                        target = IFElement.addIFComment(element, "[if gte vml 1]");
                    }
                } else if (objectType == 8 || objectType == 31 || this.exporter != null && this.exporter.exportsAsImage(obj) || objectType == 32) {
                    target = IFElement.addIFComment(element, "[if !vml]");
                } else {
                    target = element;
                }
            } else {
                target = element;
            }

            if (this.docType == 2 && obj.getLayoutType() == 3) {
                target = target.addElement(new QName("wrapblock", this.context.officeNs));
            }

            boolean embedText;
            if (objectType != 22 && objectType != 21) {
                if (objectType != 8 && objectType != 31 && (objectType != 1 || obj.getShapeType() != 100) && (this.exporter == null || !this.exporter.exportsAsImage(obj)) && objectType != 32) {
                    this.writeShape(target, inGroup); // choice: the twin in writeGroup writes writeShape(element, false) (the shapetype, skipped here for pictures) and then writeShape2 (the shape element and its content)
                }

                this.writeShape2(target, false); // choice: as the twin in writeGroup, the shape element and its content follow the shapetype (writeShapeContent in the first commit, written as writeShape2)
                embedText = false;
            } else {
                if (this.docType == 5 && this.hasRenderableText(obj)) {
                    embedText = true;
                } else {
                    embedText = false;
                }

                Element group = this.writeGroup(target, obj, false, embedText);
                if (this.docType == 2) {
                    this.addWrap(group, obj); // choice: addWrap is the writer of the text wrap (添加文本环绕)
                    if (obj.isAnchorLock()) {
                        group.addElement(new QName("anchorlock", this.context.wordNs));
                    }
                } else if (this.docType == 1 && obj.getAnchorType() == 2) {
                    Element clientData = group.addElement(new QName("ClientData", this.context.excelNs));
                    clientData.addAttribute("ObjectType", "Group");
                    String anchor = " " + obj.getStartColumn() + ", ";
                    anchor = anchor + Math.round(obj.getStartXOffset()) + ", ";
                    anchor = anchor + obj.getStartRow() + ", ";
                    anchor = anchor + Math.round(obj.getStartYOffset()) + ", ";
                    anchor = anchor + obj.getEndColumn() + ", ";
                    anchor = anchor + Math.round(obj.getEndXOffset()) + ", ";
                    anchor = anchor + obj.getEndRow() + ", ";
                    anchor = anchor + Math.round(obj.getEndYOffset());
                    Element anchorElement = clientData.addElement(new QName("Anchor", this.context.excelNs));
                    anchorElement.addText(anchor);
                }
            }

            if (this.docType == 1 && objectType != 10 || this.docType == 2 && !this.convertToGif || embedText) {
                this.shape = obj;
                this.writeShapeElement(embedText ? target : element, true, true);
            }

            byte layoutType = obj.getLayoutType();
            if (this.anchorHolder != null && (layoutType == 4 || layoutType == 5)) {
                this.anchorHolder.hasFloatingShape = true;
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            ShapeUtil.applyFlags(obj, false);
        }

    }

    protected void writeShapeAt(Element element, EditableObject shape, boolean excelMode, int boundsX, int boundsY) {
        int previousSheet = -1;
        if (this.context2 != null) {
            previousSheet = this.context2.getSheetIndex();
        }

        this.context2 = this.primaryHolder != null ? this.primaryHolder.sheet : this.defaultTextAlign.view; // choice: the holder's sheet being exported
        if (this.primaryHolder != null && this.primaryHolder.sheet.getSheetIndex() != previousSheet || this.defaultTextAlign != null && this.defaultTextAlign.view.getSheetIndex() != previousSheet) {
            this.layoutFlag = false;
            this.imageCounter = 0;
        }

        this.excelMode = excelMode;
        if (excelMode) {
            this.layoutFlag = true;
        }

        this.boundsX = boundsX;
        this.boundsY = boundsY;
        this.writeShape(element, shape, false);
    }

    /**
     * 写出容器模型的背景和其中的全部图形。
     *
     * @param c   父 VML 节点
     * @param pms 需要写出的形状容器模型
     * @param hp  形状辅助写出器
     */
    protected void writeShape(Element c, ShapeGroup2 pms, emo.fc.html.ShapeHelper hp) throws CloneNotSupportedException {
        this.pageModel = pms;
        this.exporter = hp;
        setupModel(pms);
        int type = pageModel.getType(); // choice: the page kind 0-5 (4 the slide, whose master ranges are written below); getSlideKind gives the store rows 100-105
        switch (type) {
            case 0:
            case 1:
            case 2:
                docType = 4;
                break;
            case 3:
            case 5:
                docType = 7;
                break;
            case 4:
                docType = 5;
                break;
            default:
                break;

        }
        shapeIdCounter = 1024 * (shapeIdCounter / 1024) + 1025;
        if (docType == 5 && pageModel.hasBackgroundPicture()) {
            writeFallbackImage(c);
        } else {
            writeShapeFill(c, pageModel.getDocument7(), 268435479, pageModel.getScrollY()); // choice: first-commit RecordParser.3:745 pair; writeFallbackImage reads the page fill index by getScrollY
        }
        if (type == 4 && !pageModel.isSkipMaster()) { // choice: addShapeRanges writes the master's shapes ("master<N>.xml#" ranges); the slide flag that leaves them off is skipMaster (SlideObject:306, the UOF/PPT exporters' show-background-objects = !isSkipMaster)
            hp.writeGroup(c, addShapeRanges(c), pageModel);
        }
        EditableObject[] ds = pageModel.getObjects();
        if (ds != null) {
            for (EditableObject d : ds) {
                if (d.getContainer() == null) {
                    writeShape(c, d, false);
                    if (docType == 5) {
                        int dc = d.getShapeType();
                        boolean deal;
                        boolean removed;
                        boolean stroked;
                        if (dc != 0 && dc != 17 && dc != 6 && dc != 5 && dc != 12 && !d.isSpecialShape()) {
                            if (d.isGroup()) {
                                deal = true;
                                stroked = false;
                                removed = false;
                            } else {
                                deal = hasRenderableText(d);
                                if (deal) {
                                    stroked = d != null && d.getContent() instanceof TextObject;
                                    removed = true;
                                } else {
                                    stroked = false;
                                    removed = false;
                                }
                            }
                        } else {
                            deal = true;
                            stroked = true;
                            removed = false;
                        }
                        if (d.isDetached()) {
                            d.attach(hp.document.getSlideSheet()); // choice: the presentation's record (attach keeps it and reads its model's attribute table); ShapeHelper.writeText reads the same record (getDocument6 = getSlideSheet)
                        }
                        if (stroked) {
                            writeShapeElement(c, removed, deal);
                        }
                        if (d != null && d.isObjectShape()) {
                            hp.writeObject(d, c);
                        } else if (d.getContent() instanceof TextObject) {
                            hp.writeText(c, d, null, deal);
                        }
                    }
                }

            }

        }
    }

    protected boolean hasRenderableText(EditableObject d) {
        if (d == null) {
            return false;
        }
        if (d.isGroup()) {
            EditableObject[] children = d.getChildren();
            if (children == null) {
                return false;
            }
            for (EditableObject child : children) {
                if (hasRenderableText(child)) {
                    return true;
                }
            }
            return false;
        }
        if (!(d.getContent() instanceof TextObject)) {
            return false;
        }
        int cr = d.getTextAttrKind();
        int cc = d.getTextAttrIndex();
        final AttributeTable attr = d.getAttributes();
        int align = ChartAttributes.getLayout(attr, cr, cc);
        if (DocConvertUtil.isLineBreak((TextObject) d.getContent())) {
            return false;
        }
        return (align != 0 && align != -1) || (ChartAttributes.isEnabled(attr, cr, cc) && d.getSpacing() != 0);
    }

    /**
     * 清空文档视图属性表。
     */
    public void releaseView() {
        if (docsView != null) {
            docsView.clear();
        }
    }

    /**
     * 将图形的填充属性写为 VML fill 元素的属性。
     * 根据属性表中的填充类型（渐变、纹理、图案、图片）输出相应的填充属性。
     *
     * @param c         VML fill 节点
     * @param attr      属性表
     * @param fs        属性类型
     * @param byteCount 属性索引
     * @return 是否写出了填充
     */
    protected boolean writeFill(Element c, AttributeTable attr, int fs, int byteCount) {

        if (FillAttrKit.isFillDisabled(attr, fs, byteCount)) { // choice: twin MetafileWriter:407 writes this case as the escher background fill (fillType 9) coloured from the page fill 268435479 at getScrollY, as below
            c.addAttribute("type", "solid");
            Element fill = c.addElement(new QName("FILL", context.officeNs));
            fill.addAttribute("type", "background");

            int stateData = pageModel.getScrollY(); // choice: first-commit RecordParser.3:745 pair (page fill index)
            String color = null;
            AttributeTable parentAttr = pageModel.getDocument7();
            if (FillAttrKit.hasFill(parentAttr, 268435479, stateData)) {
                com.android.a.a.g colorValue = null;
                colorValue = ConstantPool.paletteWhite;
                if (FillAttrKit.isFillSolid(parentAttr, 268435479, stateData)) {
                    colorValue = ThemeColors.highlightText;
                } else if (FillAttrKit.getFillEffectIndex(parentAttr, 268435479, stateData) == 0 && FillAttrKit.getFillAlignment(parentAttr, 268435479, stateData) != 2) {
                    colorValue = FillAttrKit.getFillColorEx(parentAttr, 268435479, stateData);
                } else {
                    colorValue = FillAttrKit.getFillColor(parentAttr, 268435479, stateData);
                }
                color = getColorString(colorValue,
                        FillAttrKit.getFillIndex(parentAttr, 268435479, stateData), "white");
            }
            if (color != null) {
                c.addAttribute("color", color);
            }
            c.addAttribute("color2", "white [0]");
            return true;
        }

        if (ShapeUtil.isFillSuppressed(shape)) {
            return false;
        }
        boolean deal;
        if (deal = FillAttrKit.hasFill(attr, fs, byteCount)) {
            Element fill = null;
            com.android.a.a.g colorValue = null;
            String opacity = null;
            String opacity2 = null;
            String color = null;
            String color2 = null;
            String src = null;
            String title = null;
            String size = null;
            String aspect = null;
            String origin = null;
            String position = null;
            String rotate = null;
            String colors = null;
            String method = null;
            String focus = null;
            String angle = null;
            String focusPosition = null;
            boolean flag = FillAttrKit.isFillTiled(attr, fs, byteCount);
            if (flag) {
                rotate = "t";
            }
            int type = FillAttrKit.getFillEffectIndex(attr, fs, byteCount);
            int i = FillAttrKit.getFillAlphaValue(attr, fs, byteCount);
            if (i != 0) {
                opacity = Integer.toString((int) (65536.0 - i * 655.36)) + "f";
            }
            i = FillAttrKit.getFillMarginX(attr, fs, byteCount);
            if (i != 0) {
                opacity2 = Integer.toString((int) (65536.0 - i * 655.36)) + "f";
            }
            if (type == 2) {
                opacity2 = opacity;
            }
            if (opacity != null) {
                c.addAttribute("opacity", opacity);
            }
            if (opacity2 != null) {
                c.addAttribute("opacity2", opacity2);
            }
            switch (type) {
                case -1: // only the opacity is written
                    deal = opacity != null;
                    break;
                case 0: // gradient fill
                    int shadeState = FillAttrKit.getFillAlignment(attr, fs, byteCount);
                    if (shadeState == 2) {
                        com.android.a.a.g[] colorsVal = FillAttrKit.getFillColorsFromLib(attr, fs, byteCount);
                        float[] ratios = FillAttrKit.getGradientPositions(attr, fs, byteCount);

                        if (colorsVal != null && ratios != null
                                && colorsVal.length == ratios.length + 1) {
                            colors = buildGradientStops(colorsVal, ratios);
                        } else if (colorsVal != null && ratios != null
                                && colorsVal.length == ratios.length) {
                            colors = buildColorStops(colorsVal, ratios);
                        } else {
                            colors = null;
                        }
                        if (colors == null || colors.length() == 0) {
                            deal = false;
                            break;
                        }

                        color = getColorString(colorsVal[0], -1, null);
                        color2 = getColorString(colorsVal[colorsVal.length - 1], -1, null);
                        method = "none";
                    } else {
                        if (shadeState == 0) {
                            method = "linear sigma";
                        }
                        color = getColorString(FillAttrKit.getFillColorEx(attr, fs, byteCount),
                                FillAttrKit.getFillPosition(attr, fs, byteCount), "white");
                        if (shadeState != 0) {
                            color2 = getColorString(FillAttrKit.getFillColorSecondary(attr, fs, byteCount),
                                    FillAttrKit.getFillPositionX(attr, fs, byteCount), "black");
                        } else {
                            int shade = FillAttrKit.getFillColorIndex3(attr, fs, byteCount);
                            if (shade == -1 || shade > 510) {
                                shade = 118;
                            }
                            if (shade > 0xFF) {
                                shade = 510 - shade;
                                color2 = "fill lighten(" + shade + ")";
                            } else {
                                color2 = "fill darken(" + shade + ")";
                            }
                        }
                    }

                    type = FillAttrKit.getFillMarginY(attr, fs, byteCount);
                    int variant = FillAttrKit.getFillMarginZ(attr, fs, byteCount);
                    String gradientType;

                    if (type == 4 || type == 5) {
                        if (type == 4) {
                            fill = c.addElement(new QName("FILL", context.officeNs));
                            fill.addAttribute(new QName("ext", context.vmlNs),
                                    "view");
                            fill.addAttribute("type", "gradientCenter");
                            focusPosition =
                                    variant == 1 ? "1"
                                            : variant == 2 ? ",1"
                                            : variant == 3 ? "1,1"
                                            : null;
                        } else {
                            focusPosition = ".5,.5";
                        }
                        gradientType = "gradientRadial";
                        focus = type == 5 && variant == 1 ? null : "100%";
                    } else {
                        gradientType = "gradient";
                        if (type == 1) {
                            angle = "-90";
                        }
                        if (type == 2) {
                            angle = "-135";
                        }
                        if (type == 3) {
                            angle = "-45";
                        }
                        if (variant == 3) {
                            focus = type == 0 ? "-50%" : "50%";
                        } else if (variant == 2) {
                            focus = type != 0 ? "-50%" : "50%";
                        } else {
                            focus = (variant == 1 ? type == 3 : type != 3) ? "100%" : null;
                        }
                    }

                    if (color != null) {
                        c.addAttribute("color", color);
                    }
                    if (color2 != null) {
                        c.addAttribute("color2", color2);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    if (focusPosition != null) {
                        c.addAttribute("focusposition", focusPosition);
                    }
                    if (angle != null) {
                        c.addAttribute("angle", angle);
                    }
                    if (colors != null) {
                        c.addAttribute("colors", colors);
                    } else if (shadeState == 2) {
                        // no available colors
                        deal = false;
                        break;
                    }
                    if (method != null) {
                        c.addAttribute("method", method);
                    }
                    if (focus != null) {
                        c.addAttribute("focus", focus);
                    }
                    c.addAttribute("type", gradientType);
                    break;
                case 1: // tiled texture fill
                    int textureIndex = FillAttrKit.getFillStyleId(attr, fs, byteCount);
                    title = FillAttrKit.getFillTextValue(attr, fs, byteCount);
                    if (textureIndex < 32) { // defined pattern
                        context.ensureFilesDir();
                        if (useRelativePaths) {
                            if (context.relativeDir == null) {
                                context.ensureRelativeDir();
                            }
                            src = context.relativeDir.concat(((String) null).substring(
                                    ((String) null).lastIndexOf(File.separator) + 1));
                        } else {
                            src = ((String) null).substring(
                                    ((String) null).lastIndexOf(File.separator) + 1);
                        }
                    } else {
                        String texturePath = ImageFileHelper.getImagePath(
                                FillAttrKit.getFillImageRef2(attr, fs, byteCount), 3);
                        if (texturePath == null || texturePath.length() == 0) {
                            deal = false;
                            break;
                        }
                        if (texturePath.endsWith(".wmz") || texturePath.endsWith(".emz")) {
                            try {
                                String tempPath = ImageFileHelper.getTempPath(texturePath);
                                if (ZlibFileCodec.extractEofFile(texturePath, tempPath)) {
                                    texturePath = tempPath;
                                }
                            } catch (Exception e) {
                            }
                        }
                        src = context.copyResource(texturePath, useRelativePaths);
                    }
                    if (src == null || src.length() == 0) {
                        deal = false;
                        break;
                    }
                    context.addFileLink(src.substring(
                            src.lastIndexOf(File.separator) + 1));
                    colorValue = ConstantPool.paletteWhite;
                    if (FillAttrKit.isFillSolid(attr, fs, byteCount)) {
                        colorValue = ThemeColors.highlightText;
                    } else {
                        colorValue = FillAttrKit.getFillColor(attr, fs, byteCount);
                    }
                    int colorIndex = FillAttrKit.getFillIndex(attr, fs, byteCount);
                    if (shape != null && shape.getFillPainter() != null
                            && (colorIndex <= 0 || colorIndex >= 7)) {
                        FillPainter painter = shape.getFillPainter();
                        colorValue = painter.resolveColor(attr, fs, byteCount,
                                pageModel == null ? null : pageModel.getColorScheme(), 0, 1);
                    }
                    color = getColorString(colorValue, colorIndex, null);
                    c.addAttribute("color", color);
                    if (context.clipMode) {
                        src = "file:///" + src;
                    }
                    c.addAttribute("src", src);
                    c.addAttribute(new QName("title", context.officeNs), title == null ? "" : title);
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "tile");
                    break;
                case 2: // pattern fill
                    int index = FillAttrKit.getFillTypeIndex(attr, fs, byteCount);
                    color = getColorString(FillAttrKit.getFillColor(attr, fs, byteCount),
                            FillAttrKit.getFillIndex(attr, fs, byteCount), "black");
                    color2 = getColorString(FillAttrKit.getFillColor2(attr, fs, byteCount),
                            FillAttrKit.getFillIndex2(attr, fs, byteCount), "white");
                    if (color != null) {
                        c.addAttribute("color", color);
                    }
                    src = writeFillPattern(index);
                    c.addAttribute("src", src);
                    title = FileUtil2.getStringAt(TextureConstantsObj.key1, index);
                    c.addAttribute(new QName("title", context.officeNs), title == null ? "" : title);
                    if (color2 != null) {
                        c.addAttribute("color2", color2);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "pattern");
                    break;
                case 3: // picture fill
                    String path = ImageFileHelper.getImagePath(
                            FillAttrKit.getFillImageRef(attr, fs, byteCount), 3);
                    if (path == null || path.length() == 0) {
                        deal = false;
                        break;
                    }
                    if (path != null && (path.endsWith(".wmz") || path.endsWith(".emz"))) {
                        try {
                            String tempPath = ImageFileHelper.getTempPath(path);
                            if (ZlibFileCodec.extractEofFile(path, tempPath)) {
                                path = tempPath;
                            }
                        } catch (Exception e) {
                        }
                    }
                    String description = getFileBaseName(path);
                    if (FillAttrKit.getFillType(attr, fs, byteCount) == 2) {
                        size = "0, 0";
                        aspect = "atLeast";
                        origin = "-32767f,-32767f";
                        position = "-32767f,-32767f";
                    }
                    src = context.copyResource(path, useRelativePaths);
                    context.addFileLink(src.substring(src.lastIndexOf(File.separator) + 1));
                    colorValue = ConstantPool.paletteWhite;
                    if (FillAttrKit.isFillSolid(attr, fs, byteCount)) {
                        colorValue = ThemeColors.highlightText;
                    } else {
                        colorValue = FillAttrKit.getFillColor(attr, fs, byteCount);
                    }
                    int pictureColorIndex = FillAttrKit.getFillIndex(attr, fs, byteCount);
                    if (colorValue == null && (pictureColorIndex <= 0 || pictureColorIndex >= 7)
                            && colorValue != null && shape.getFillPainter() != null) {
                        FillPainter painter = shape.getFillPainter();
                        colorValue = painter.resolveColor(attr, fs, byteCount,
                                pageModel == null ? null : pageModel.getColorScheme(), 0, 1);
                    }
                    color = getColorString(colorValue, pictureColorIndex, null);
                    c.addAttribute("color", color);
                    if (context.clipMode) {
                        src = "file:///" + src;
                    }
                    c.addAttribute("src", src);
                    c.addAttribute(new QName("title", context.officeNs), description == null ? "" : description);
                    if (size != null) {
                        c.addAttribute("size", size);
                        c.addAttribute("aspect", aspect);
                        c.addAttribute("origin", origin);
                        c.addAttribute("position", position);
                    }
                    if (rotate != null) {
                        c.addAttribute("rotate", rotate);
                    }
                    c.addAttribute("type", "frame");
                    break;

                default: // unknown
                    deal = false;
                    break;
            }
        } else if (docType == 7 && shape != null) {
            int objectType = shape.getObjectType();
            if (objectType == 11 || objectType == 4) {
                c.addAttribute(new QName("detectmouseclick", context.officeNs), "t");
                deal = true;
            }
        }
        return deal;
    }

    /**
     * 释放写出器所持有的资源引用，并清空各缓存表。
     */
    public void release() {
        unitSuffix = null;
        anchorHolder = null;
        groupHolder = null;
        shape = null;
        pageModel = null;
        context2 = null;
        currentFileName = null;
        context = null;
        exporter = null;
        primaryHolder = null;
        defaultTextAlign = null;
        if (docsView != null) {
            docsView.clear();
            docsView = null;
        }
        if (auxView != null) {
            auxView.clear();
            auxView = null;
        }
        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }
        if (idMap != null) {
            idMap.clear();
            idMap = null;
        }
    }

  /** True for a writer HtmlExporter makes for one shape alone (mode 5 without fixed layout). */
  boolean standalone;
}
