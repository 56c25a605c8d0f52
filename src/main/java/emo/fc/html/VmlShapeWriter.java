package emo.fc.html;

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
import orge.dom4j.Element;
import orge.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

// Writes VML markup for shapes.
public class VmlShapeWriter
{
  protected HtmlExporter3 context;

  private int docType;

  protected boolean convertToGif;

  protected boolean exportFlag;

  protected HashMap<Integer, String> idMap;

  protected int shapeIdCounter = 1026;

  private boolean converted;

  private boolean hasTextFrame;

  private int baseZIndex;

  private EditableObject shape;

  private ShapeGroup2 pageModel;

  private SheetView context2;

  private IntHashtable2 docsView;

  private String prefixName;

  private AnchorHolder anchorHolder;

  private GroupHolder groupHolder;

  private ImageFilter exporter;

  private HtmlExporter4 primaryHolder;

  private VmlFileManager fileMgr;

  private boolean excelMode;

  private boolean layoutFlag;

  private int imageCounter = 0;

  private int boundsX;

  private int boundsY;

  private IntHashtable2 auxView;

  private HashMap<String, String> attrCache;

  private boolean useRelativePaths;

  private String unitSuffix = "pt";

  public VmlShapeWriter(int docType, HtmlExporter3 gvml)
  {
    this(docType, gvml, null);
  }

  public VmlShapeWriter(int docType, HtmlExporter3 gvml, Object obj)
  {
    init(docType, gvml, obj);
  }

  private int writeShapeBody(Element e1, Element e2, boolean less, boolean ddd, int ad)
  {
    // A non-negative ad overrides the shape's own type.
    int type = ad >= 0 ? ad : shape.getShapeType();

    String shapeName = null;
    if (type >= 204 && type <= 282)
    {
      shapeName = ShapeUtil.getShapeName(type);
      if (shapeName != null)
        e2.addAttribute("id", shapeName);
    }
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

    // Each call consumes one id from the counter. The first shape gets "_x0000_s1026", the next
    // "_x0000_s1027".
    String sid = "_x0000_s" + shapeIdCounter++;
    idMap.put(shape.getObjectId(), sid);

    if (docsView == null)
    {
      docsView = new IntHashtable2(10);
    }
    // docsView maps the object id to the shape name for named types, and otherwise to the
    // generated sid.
    if (type >= 204 && type <= 282 && shapeName != null)
    {
      docsView.put(shape.getObjectId(), shapeName);
    }
    else
    {
      docsView.put(shape.getObjectId(), sid);
    }
    if ((!ddd) && (docType == 4))
    {
      e1.addAttribute("id", sid);
    }
    QName name = null;
    // When id carries a name rather than the sid, the sid still goes out in office:spid.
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

    if ((less) && (shape.getObjectType() == 21))
    {
      e2.addAttribute("editas", "canvas");
    }

    int[] path = null;
    if (type == 19)
    {
      path = new int[20];
    }

    writeAdjustValues(e2, path);

    if ((docType == 1) || (docType == 2))
    {
      if (shape.getLink() != null)
      {
        addAnimation(e2, (FileLink)shape.getLink());
      }
    }

    DefaultIValue style = new DefaultIValue();
    if ((docType != 2) || (ddd) || (shape.getLayoutType() != 6))
    {
      style.addAttribute("position", "absolute");
    }
    style.addAttribute("text-indent", "0");

    // Lines skip the position style here and get their endpoints from addFromTo at the end.
    if (!"line".equalsIgnoreCase(e2.getName()))
    {
      writePosition(ddd, style, less, e2);
    }
    else if (docType == 2)
    {
      style.addAttribute("left", "0");
    }

    boolean bignum = ShapeUtils2.isSpecialType(type, false);
    int oz = ShapeUtil.getShapeKind(shape);
    // Kind 3 and frame-only shapes get no rotation or flip.
    boolean ss = (oz == 3) || (shape.isFrameOnly());
    if (!ss)
    {
      writeRotation(bignum, style);
      writeFlip(bignum, style, type);
    }

    if (docType == 2)
    {
      if (!ddd)
      {
        writeAnchor(shape, style, e2);
      }
    }
    else if ((docType == 1) && (!ddd))
    {
      String et;
      if (excelMode)
      {
        // The first call sets the counter to 1, and each later call increments it. In excelMode,
        // each shape therefore gets the next z-index: 1, 2, 3 and so on.
        imageCounter = (imageCounter == 0 ? 1 : ++imageCounter);
        et = String.valueOf(imageCounter);
      }
      else
      {
        // "1" is used when the order list is missing or does not contain this shape.
        et = "1";
        int[] zIndex = (int[])context2.getDocument().getAttribute(201, 43);
        if (zIndex != null)
        {
          int zz = shape.getObjectId();
          int len = zIndex.length;
          for (int i = 0; i < len; i++)
          {
            if (zIndex[i] == zz)
            {
              // The z-index is the 1-based position of the shape in the stored order, shifted by
              // imageCounter when layoutFlag is set. For example, index 2 with imageCounter 5
              // gives "8".
              et = String.valueOf((layoutFlag ? imageCounter + i : i) + 1);
              break;
            }
          }
        }
      }
      style.addAttribute("z-index", et);
    }

    if (docType != 2)
    {
      int v = shape.getHideMode();
      if (v == 1)
      {
        style.addAttribute("visibility", "hidden");
      }
      else if ((docType == 1) && (shape.getObjectType() == 10))
      {
        String et = shape.getShowMode() == 1 ? "visible" : "hidden";
        style.addAttribute("visibility", et);
      }
    }

    if (!"line".equalsIgnoreCase(e2.getName()))
    {
      writePath(e2, path);
    }

    AttributeTable attrs = shape.getParent().getModel().getAttributeTable();
    int ref = shape.getAttrRef();
    int gnum = shape.getAttrIndex();
    if (FillAttrKit.isFilled(attrs, ref, gnum) && (!ss) && (oz != 4) && (oz != 5))
    {
      if (!ShapeUtils2.isSpecialType(shape.getShapeType(), false))
      {
        e2.addAttribute("filled", "t");
        com.android.a.a.g color;
        int cat;
        // For document types other than 1 and 2, a solid fill uses category 4 with no explicit
        // color, so getColorString resolves it from the scheme.
        if ((docType != 1) && (docType != 2) && FillAttrKit.isFillSolid(attrs, ref, gnum))
        {
          color = null;
          cat = 4;
        }
        else
        {
          color = FillAttrKit.isFillSolid(attrs, ref, gnum) ? ThemeColors.highlightText
              : FillAttrKit.getFillColor(attrs, ref, gnum);
          cat = FillAttrKit.getFillColorIndex(attrs, ref, gnum);
        }
        String fillColor = getColorString(color, cat, "white");
        e2.addAttribute("fillColor", fillColor);
      }
    }
    else
    {
      // Document type 7 leaves filled unset for subtypes 11 and 4. Every other unfilled case
      // writes "f".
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
    String alt = shape.getAltText();
    if (StyleParser.hasText(alt))
    {
      // Only angle brackets are escaped. Other characters pass through unchanged.
      String alt1 = alt.replaceAll("<", "&lt;");
      String alt2 = alt1.replaceAll(">", "&gt;");
      e2.addAttribute("alt", alt2);
    }
    SolidObjectEditor obj = shape.getContent();
    if ((obj != null) && (obj.getContentType() == 7))
    {
      // Chart content wraps "square" when the mode is set, and "none" otherwise.
      boolean overlap = ChartAttributes.isMode(attrs, shape.getTextAttrRef(), shape.getTextAttrIndex());
      String value = "square";
      if (!overlap)
      {
        value = "none";
      }
      style.addAttribute("mso-wrap-style", value);
    }
    // The STYLE attribute is added only once all properties are collected, so later style
    // additions would not appear.
    int count = style.size();
    if (count > 0)
    {
      e2.add(new CompoundAttribute("STYLE", style));
    }
    if ((docType == 2) && (shape.getObjectType() == 21) && (ddd) && (!less))
    {
      QName name2 = new QName("preferrelative", context.officeNs);
      e2.addAttribute(name2, "f");
    }
    if ("line".equalsIgnoreCase(e2.getName()))
    {
      addFromTo(e2, ddd);
    }

    return type;
  }

  private com.android.a.a.x resolveImage(EditableObject obj, PictureObject picture)
  {
    return picture.getImage();
  }

  private String formatFloat(float val)
  {
    // Values in units of 65536 map to the short fractions 0.5, -0.5, 1 and -1. Zero gives an empty
    // string. Anything else is printed with an "f" suffix, for example 1.5F gives "1.5f".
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
   * For document types other than 1 and 2, indices 0 to 7 come from the page scheme and 8 to 11
   * come from the 12-entry scheme array. Other indices keep the given color. If there is no color
   * string, def is used.
   */
  private String getColorString(com.android.a.a.g color, int sysClr, String def)
  {
    com.android.a.a.g value = color;
    if ((docType != 1) && (docType != 2))
    {
      if ((sysClr >= 0) && (sysClr <= 7))
      {
        value = ShapeUtil.getSchemeColor(pageModel, sysClr);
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
              // A null scheme entry falls back to a fixed default color instead of def.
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
    if ((docType != 1) && (docType != 2) && 
      (sysClr >= 0) && (sysClr <= 7))
    {
      // Scheme indices 0 to 7 are appended in brackets after the color, for example " [3]".
      colorValue = colorValue + " [" + sysClr + "]";
    }

    return colorValue;
  }

  private String findNamedValue(String name)
  {
    // Null is returned when there is no name, no view, or no matching entry with tokens.
    if ((name == null) || (context2 == null))
    {
      return null;
    }
    Vector<DocumentStore> namedVector = context2.getBook().getNamedVector();
    if ((namedVector == null) || (namedVector.size() <= 0))
    {
      return null;
    }
    // The search runs from last to first, so a later entry with the same path takes precedence.
    for (int i = namedVector.size() - 1; i >= 0; i--)
    {
      DocumentStore entry = namedVector.elementAt(i);
      if (name.equals(entry.getPath()))
      {
        FormulaToken[] tokens = entry.getItemsFor(context2);
        if ((tokens != null) && (tokens.length > 0))
        {
          // Only the sheet of the first token is used.
          String sheetName = getSheetName(tokens[0].sheet);
          return sheetName;
        }
      }
    }

    return null;
  }

  private String compressFile(String filePath, String extension)
    throws IOException
  {
    // A null or nonexistent path is returned unchanged, and nothing is written.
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
            // Width and height are written as little-endian 16-bit values, and only the low 16
            // bits are kept. For example, a width of 300 gives bytes 0x2C, 0x01.
            header[10] = ((byte)metedata.getWidth());
            header[11] = ((byte)(metedata.getWidth() >> 8));
            header[12] = ((byte)metedata.getHeight());
            header[13] = ((byte)(metedata.getHeight() >> 8));
            header[14] = 96;
            int h = 0;
            for (int i = 0; i < 10; i++)
            {
              // Checksum: XOR of the first ten little-endian 16-bit words of the header (bytes 0
              // to 19), stored little-endian in bytes 20 and 21. It must run after width, height
              // and byte 14 are set, or the stored value no longer matches them.
              h ^= ((header[(i * 2 + 1)] & 0xFF) << 8) + (header[(i * 2)] & 0xFF);
            }
            header[20] = ((byte)h);
            header[21] = ((byte)(h >> 8));
            gzout.write(header);
          }
          // The first chunk has already been consumed from the stream, so it is written here after
          // the header. The loop below then continues from byte len without rewinding.
          gzout.write(data, 0, len);
        }
      }
      int length;
      // Copies the rest in 1024-byte chunks. For input that is not .wmz, this loop copies
      // everything.
      while ((length = in.read(data, 0, 1024)) > 0)
      {
        gzout.write(data, 0, length);
      }
    }
    catch (Exception e2)
    {
      emo.fc.convert.ShapeUtil.handleException(e2);
      // On any failure, the source path is returned so the caller still gets a usable reference.
      fullPath = filePath;
    }
    finally
    {
      // gzout is closed before out so the gzip trailer is flushed into the file before the
      // underlying stream is closed.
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

  private String compressBytes(String filePath, byte[] bytes, String extension)
    throws IOException
  {
    // Null input yields null, and no file is created.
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
            // Metadata is read from filePath, not from bytes, so filePath must point to the same
            // picture.
            IMetedata metedata = PictureUtil.getPictureService().getMetedata(filePath);
            header[10] = ((byte)metedata.getWidth());
            header[11] = ((byte)(metedata.getWidth() >> 8));
            header[12] = ((byte)metedata.getHeight());
            header[13] = ((byte)(metedata.getHeight() >> 8));
            header[14] = 96;
            int h = 0;
            for (int i = 0; i < 10; i++)
            {
              // Same header checksum as in compressFile: XOR of the ten 16-bit words before bytes
              // 20 and 21.
              h ^= ((header[(i * 2 + 1)] & 0xFF) << 8) + (header[(i * 2)] & 0xFF);
            }
            header[20] = ((byte)h);
            header[21] = ((byte)(h >> 8));
            gzout.write(header);
          }
          // The first chunk is written after the header, and the loop below continues from where
          // this read stopped.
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
      emo.fc.convert.ShapeUtil.handleException(e2);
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

}
