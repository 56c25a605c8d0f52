/*
 * Loads an OOXML package from a zip file, an unpacked folder, a byte array or a cached decrypted
 * copy, then hands it to the reader chosen by the document type. initialize makes a unique
 * temporary folder, keeps the zip open or unpacks into that folder, and reads the content types
 * and the root relationships. buildFile runs initialize when needed, checks the main part with
 * isMainDocument and builds through DocReader, PptImporter or XLSXToSS. Part reads look in the zip
 * entry map first and in the temporary folder second. Helpers are created lazily and released in
 * dispose.
 */
package emo.fc.ooxml;

import com.android.a.a.g;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.i.build.BuildOptions;
import emo.fc.oox.anim.PptImporter;
import emo.commonkit.FileFormatUtil;
import app.doors.DoorsDocument;
import emo.doors.settings.PropertyWriter;
import emo.fileconvert.LoadTask;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.d.charfmt.DocReadUtility.PendingEdit;
import emo.fc.html.LoadState;
import emo.fc.html.StyleParser;
import emo.simpletext.layout.LayoutConfig;
import emo.fc.oox.docx.DocReader;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.fc.para.FileUtil2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.model.AttributeStyleManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.dom4j.Document;
import org.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.io.ESAXReader;

public class OoxmlDocument extends AbstractBuilder implements Builder {

  private LoadState loadState;
  private FileContext fileContext;
  private boolean readOnly;
  private TablePartHelper styleSheetParser;
  /**
   * Set only in buildFile. buildFilePart, getDos and isBuildAll call it without a null check, so
   * they need a buildFile call that found a supported main part.
   */
  private BuildOptions formatBuilder;
  private boolean initialized;
  private ZipFile zipFile;
  /**
   * Names of the non-directory entries that can still be read from the open zip. extractToTemp
   * removes each entry it copies out, so later reads of that part go to the file on disk.
   */
  private HashMap<String, ZipEntry> zipEntries;
  /**
   * Stays null until loadContentTypes reads [Content_Types].xml. The relationship lookups and
   * isMainDocument return null or false while it is null.
   */
  public ContentTypeRegistry contentTypes;
  public RelationResolver rootRelations;
  public String mainPartName;
  public FontNameMapper fontMapper;
  public ShapeUtil shapeUtil;
  public boolean loadFlag;
  public boolean buildFlag;
  public SimpleAttributeSet attributeSet;
  public AttributeStyleManager styleManager;
  public HashMap<Integer, g> colorMap;
  public int currentIndex;
  public String currentName;
  public boolean partLoaded;
  public HashMap<String, Element> elementCache;
  public boolean dirty;
  private File cachedFile;
  /**
   * Ends with a separator, so part names such as "word/document.xml" are appended to it directly
   * to get a file path.
   */
  private String tempDir;
  private DoorsDocument document;
  private ThemeColorParser themeColorParser;
  private ThemeFonts themeFonts;
  private TextBodyParser textBodyParser;
  private File sourceFile;
  public String sourcePath;
  private int docType;
  public LoadTask loadTask;
  private boolean fullLoad;
  /**
   * Set only by the byte-array constructor. When present, initialize unpacks these bytes and does
   * not touch sourceFile.
   */
  private byte[] sourceBytes;

  public OoxmlDocument() {
  }

  public OoxmlDocument(File sourceFile, int docType, LoadTask loadTask) {
    this(sourceFile, docType, loadTask, true);
  }

  /**
   * fullLoad is passed to the reader in buildFile. The two-argument-shorter constructor passes
   * true, while the byte-array constructor leaves it false.
   */
  public OoxmlDocument(File sourceFile, int docType, LoadTask loadTask, boolean fullLoad) {
    this.sourceFile = sourceFile;
    sourcePath = sourceFile.getPath();
    this.docType = docType;
    this.loadTask = loadTask;
    this.fullLoad = fullLoad;
  }

  public OoxmlDocument(byte[] byteSource, String sourcePath, int docType, LoadTask loadTask) {
    this.sourcePath = sourcePath;
    sourceBytes = byteSource;
    this.docType = docType;
    this.loadTask = loadTask;
  }

  /**
   * Returns the name only when the content types know it, its type matches expectedType ignoring
   * case (or expectedType is null), and the part exists in the zip or on disk.
   */
  private String findPartByType(String partName, String expectedType) {
    String detectedType = contentTypes.getContentType(partName);
    if (detectedType != null && (expectedType == null || detectedType.equalsIgnoreCase(expectedType)) && partExists(partName)) {
      return partName;
    }
    return null;
  }

  /**
   * Any failure, such as a file that is not a zip, returns false, and initialize then falls back
   * to unpacking the stream. Directory entries are skipped because only file parts are looked up
   * by name.
   */
  private boolean openZip(String zipPath) {
    try {
      zipFile = new ZipFile(new File(zipPath));
      zipEntries = new HashMap<>();

      Enumeration<? extends ZipEntry> entries = zipFile.entries();
      while (entries.hasMoreElements()) {
        ZipEntry entry = entries.nextElement();
        if (!entry.isDirectory()) {
          zipEntries.put(entry.getName(), entry);
        }
      }
      return true;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * Returns without building a registry when the part is missing or has no children, which leaves
   * contentTypes null.
   */
  private void loadContentTypes() {
    try {
      Element root = readRootElement("[Content_Types].xml");
      List children = root == null ? null : root.elements();
      if (children == null) {
        return;
      }

      contentTypes = new ContentTypeRegistry();
      int count = children.size();
      for (int idx = 0; idx < count; ++idx) {
        Element entry = (Element) children.get(idx);
        if (entry == null) continue;

        String elementName = entry.getName();
        if ("Default".equalsIgnoreCase(elementName)) {
          contentTypes.addType(entry.attributeValue("Extension"), entry.attributeValue("ContentType"));
        } else if ("Override".equalsIgnoreCase(elementName)) {
          String partName = entry.attributeValue("PartName");
          contentTypes.addAlt(partName.substring(1), entry.attributeValue("ContentType"));
        }
      }
    } catch (Exception ex) {
      ShapeUtil.logException(ex);
    }
  }

  /**
   * Splits the name at the last '/' (char 47). For example, "word/document.xml" gives directory
   * "word/" and file "document.xml", which reads "word/_rels/document.xml.rels". A name with no
   * slash, or only a leading one, returns null.
   */
  public RelationResolver loadPartRelationships(String partName) {
    int nameSeparator = partName.lastIndexOf(47);
    if (nameSeparator > 0) {
      String directory = partName.substring(0, nameSeparator + 1);
      String fileName = partName.substring(nameSeparator + 1);
      return loadRelationships(directory, fileName);
    }
    return null;
  }

  /**
   * With relDir and relFile both empty, this reads the package root relationships "_rels" +
   * separator + ".rels". Relationships that lack an Id, a Type or a Target are dropped. Parse
   * failures are logged and give null.
   */
  public RelationResolver loadRelationships(String relDir, String relFile) {
    try {
      Element relsRoot = readRootElement(relDir + "_rels" + File.separator + relFile + ".rels");
      List children = relsRoot == null ? null : relsRoot.elements();
      if (children == null) {
        return null;
      }

      RelationResolver rels = new RelationResolver();
      // The resolver path is the directory without its trailing slash, so "word/" becomes "word".
      // A relDir of length 0 or 1 leaves the path unset.
      if (relDir != null && relDir.length() > 1) {
        rels.setPath(relDir.substring(0, relDir.length() - 1));
      }

      int count = children.size();
      for (int idx = 0; idx < count; ++idx) {
        Element relEl = (Element) children.get(idx);
        if (relEl != null && "Relationship".equalsIgnoreCase(relEl.getName())) {
          String relId = relEl.attributeValue("Id");
          String relType = relEl.attributeValue("Type");
          String relTarget = relEl.attributeValue("Target");
          if (StyleParser.hasText(relId) && StyleParser.hasText(relType) && StyleParser.hasText(relTarget)) {
            rels.addRelationshipWithId(relId, relType, relTarget, relEl.attributeValue("TargetMode"));
          }
        }
      }

      return rels;
    } catch (Exception ex) {
      ShapeUtil.logException(ex);
      return null;
    }
  }

  /**
   * Tries basePath + target first. If that part is unknown, it cuts the target after the last
   * occurrence of basePath and joins the rest again. For example, basePath "word/" with target
   * "../word/media/a.png" first fails as "word/../word/media/a.png", then finds "word/" at index 3
   * and tries "word/media/a.png".
   */
  public String findPartByRelType(RelationResolver source, String relationId, String basePath) {
    if (contentTypes != null && source != null) {
      String target = source.getTargetById(relationId);
      if (target != null) {
        String resolved = findPartByType(basePath + target, null);
        if (resolved != null) {
          return resolved;
        }

        int marker = target.lastIndexOf(basePath);
        if (marker >= 0) {
          return findPartByType(basePath + target.substring(marker + basePath.length()), null);
        }
      }
    }
    return null;
  }

  /**
   * relKind 0 looks the target up by relationship id, and any other value looks it up by
   * relationship type. The result is a path joined to the resolver's base path with '/'
   * separators. It is accepted when relType is null, the content type is unknown, or the two match
   * ignoring case.
   */
  public String resolveTargetPath(RelationResolver resolver, String relSrc, String relType, int relKind) {
    String rawTarget;
    if (relKind == 0) {
      rawTarget = resolver.getTargetById(relSrc);
    } else {
      rawTarget = resolver.findTarget(relSrc);
    }

    if (rawTarget != null) {
      String resolved = resolver.getPath();
      if (resolved.indexOf(File.separatorChar) != -1) {
        resolved = resolved.replace(File.separatorChar, '/');
      }

      String fullPath;
      if (rawTarget.startsWith(File.separator)) {
        fullPath = rawTarget.substring(1);
      } else {
        // Each leading "../" moves one folder up from the base path
        while (rawTarget.startsWith("../")) {
          rawTarget = rawTarget.substring(3);
          // When the base has no '/' left, for example "ppt", it stays as it is. So "../x" against
          // "ppt" gives "ppt/x".
          int slashPos = resolved.lastIndexOf(47);
          if (slashPos != -1) {
            resolved = resolved.substring(0, slashPos);
          }
        }
        fullPath = resolved + "/" + rawTarget;
      }

      // A path that contains the temporary folder has that prefix cut off before the lookup,
      // because the content types are keyed by part name.
      String detectedType = contentTypes.getContentType(fullPath.contains(tempDir) ? fullPath.substring(tempDir.length()) : fullPath);
      if (relType == null || detectedType == null || relType.equalsIgnoreCase(detectedType)) {
        return fullPath;
      }
    }
    return null;
  }

  /**
   * Works like findPartByRelType, but it finds the target by relationship type and also requires
   * the part's content type to equal contentType.
   */
  public String findPartByRelation(RelationResolver resolver, String relationType, String contentType, String basePath) {
    if (contentTypes != null && resolver != null) {
      String target = resolver.findTarget(relationType);
      if (target != null) {
        String resolved = findPartByType(basePath + target, contentType);
        if (resolved != null) {
          return resolved;
        }

        int marker = target.lastIndexOf(basePath);
        if (marker >= 0) {
          return findPartByType(basePath + target.substring(marker + basePath.length()), contentType);
        }
      }
    }
    return null;
  }

  /**
   * Each handlers key is registered on the reader before parsing, so the handlers see the matching
   * elements as they stream past. A missing part, or any exception while reading, gives null.
   */
  public Document readXml(String partName, HashMap<String, ElementHandler> handlers) {
    try {
      InputStream inStream = openPart(partName);
      if (inStream != null) {
        ESAXReader xmlReader = new ESAXReader();
        if (handlers != null) {
          for (String key : handlers.keySet()) {
            xmlReader.addHandler(key, handlers.get(key));
          }
        }
        return xmlReader.read(inStream);
      }
    } catch (Exception exc) {
    }
    return null;
  }

  /**
   * The flag is set before any work. A call that returns early, such as for an encrypted file with
   * no usable cached copy, still counts as done and is not retried. In that case contentTypes,
   * rootRelations and shapeUtil stay null, so isMainDocument returns false.
   */
  public void initialize() {
    if (initialized) {
      return;
    }
    initialized = true;

    // Unique temporary folder that receives the unpacked package parts
    String tempDirBase = FileUtil2.getFcDir();
    // The random tag and the millisecond stamp are joined as decimal text. For example, tag 42 and
    // stamp 99 give the folder name "4299", followed by the source file name.
    int dirTag = (int) (Math.random() * 1.0E9);
    long stamp = System.currentTimeMillis();
    tempDir = tempDirBase + dirTag + stamp + File.separator
            + sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1) + File.separator;

    if (sourceBytes != null) {
      FileFormatUtil.extractZip(new ByteArrayInputStream(sourceBytes), tempDir);
    } else {
      // An encrypted source is not read directly. A decrypted copy is expected at the fc folder
      // under "ooxml" with the same file name, and an empty or missing copy stops the load here.
      if (FileFormatUtil.getEncryptType(sourceFile) > 0) {
        cachedFile = new File(FileUtil2.getFcDir() + "ooxml" + File.separator
                + sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1));
        if (!cachedFile.exists() || !cachedFile.isFile() || cachedFile.length() <= 0) {
          return;
        }
        try {
          FileFormatUtil.extractZip(new FileInputStream(cachedFile.getPath()), tempDir);
        } catch (FileNotFoundException fnf) {
          fnf.printStackTrace();
        }
      } else if (FileFormatUtil.isFolder(sourcePath)) {
        FileFormatUtil.copyFolder(sourcePath, tempDir);
      } else {
        // Parts are read straight from the zip when it opens; otherwise it is unpacked
        if (!openZip(sourcePath)) {
          try {
            FileFormatUtil.extractZip(new FileInputStream(sourcePath), tempDir);
          } catch (FileNotFoundException fnf) {
            fnf.printStackTrace();
          }
        }
      }
    }

    // Both lookups read through openPart, so they must come after the zip is opened or the files
    // are unpacked.
    loadContentTypes();
    rootRelations = loadRelationships("", "");
    shapeUtil = new ShapeUtil();
  }

  @Override
  public void buildFile(int startLine) {
    if (!initialized) {
      initialize();
    }

    // Type 28 is built by DocReader, 29 by PptImporter (initDocument, then importDocument), and 27
    // by XLSXToSS. Any other type, or a failed main-part check, leaves formatBuilder and document
    // null.
    if (isMainDocument()) {
      if (docType == 28) {
        DocReader docReader = new DocReader(this, sourcePath, fullLoad);
        formatBuilder = docReader;
        document = docReader.read(startLine);
      } else if (docType == 29) {
        PptImporter pptReader = new PptImporter(this, sourcePath, fullLoad);
        formatBuilder = pptReader;
        document = pptReader.initDocument(startLine);
        pptReader.importDocument(startLine);
      } else if (docType == 27) {
        XLSXToSS xlsReader = new XLSXToSS(this, sourcePath, fullLoad);
        formatBuilder = xlsReader;
        document = xlsReader.processMain(startLine);
      }
    }
  }

  /**
   * Looks the thumbnail up in the root relationships and checks for it on disk under the temporary
   * folder. It marks the given document as having a thumbnail only when that file exists.
   */
  public void applyThumbnail(DoorsDocument thumbnailSource) {
    if (rootRelations == null) {
      return;
    }
    String thumbnailRelId = "http://schemas.openxmlformats.org/package/2006/relationships/metadata/thumbnail";
    String thumbnailTarget = rootRelations.findTarget(thumbnailRelId);
    if (thumbnailTarget != null) {
      String path = tempDir + thumbnailTarget;
      if (ShapeUtil.isExistingFile(path)) {
        PropertyWriter.setHasThumbnail(thumbnailSource, true);
      }
    }
  }

  public void setManager(TextBodyParser textBodyParser) {
    this.textBodyParser = textBodyParser;
  }

  /**
   * Getting the two helpers creates them on first use, so calling this also creates the
   * ThemeColorParser and the ThemeFonts objects.
   */
  public void setFontMapper(FontNameMapper fontMapper) {
    this.fontMapper = fontMapper;
    getRelationshipHelper().setScheme(fontMapper);
    getAuxHelper().setFontMapper(fontMapper);
  }

  public void setReadOnly(boolean enabled) {
    readOnly = enabled;
  }

  /**
   * Unlike findPartByRelation, a null or unknown content type is rejected here, and basePath may
   * be null.
   */
  public String findPartByRelTypeTarget(RelationResolver relSource, String relationType, String contentType, String basePath) {
    if (contentTypes != null && relSource != null) {
      String target = relSource.findTarget(relationType);
      if (target != null) {
        // A target starting with "/" is package-absolute, as in isMainDocument; only a relative
        // target is joined to the base path.
        if (target.startsWith("/")) {
          target = target.substring(1);
        } else if (basePath != null) {
          target = basePath + target;
        }
        String detectedType = contentTypes.getContentType(target);
        if (detectedType != null && detectedType.equalsIgnoreCase(contentType) && partExists(target)) {
          return target;
        }
      }
    }
    return null;
  }

  // Copies a zip entry into the temporary folder, optionally prefixed with the given text
  public String extractToTemp(String prefix, String entryName) {
    // When the entry is not in the map, because it was already copied or the package was unpacked,
    // nothing is written and only the path is returned.
    if (zipEntries != null && zipEntries.containsKey(entryName)) {
      FileOutputStream diskOut = null;
      try {
        File target = new File(tempDir + entryName);
        // If the canonical target falls outside the temporary folder, nothing is written and the
        // plain path is returned.
        if (!isInsideTempDir(target)) {
          return tempDir + entryName;
        }

        int slashIdx = entryName.lastIndexOf("/");
        if (slashIdx > 0) {
          new File(tempDir + entryName.substring(0, slashIdx)).mkdirs();
          // A name that ends with '/' only creates the folder.
          if (slashIdx == entryName.length() - 1) {
            return tempDir + entryName;
          }
        }

        // An existing file is kept as it is and not overwritten, so repeated calls are cheap.
        if (target.exists()) {
          return tempDir + entryName;
        }

        diskOut = new FileOutputStream(target);
        if (prefix != null && prefix.length() > 0) {
          diskOut.write(prefix.getBytes());
        }

        // Removing the entry here means that openPart and partExists read this part from the new
        // file from now on.
        InputStream entryData = zipFile.getInputStream(zipEntries.remove(entryName));
        byte[] block = new byte[10240];
        while (true) {
          int readCount = entryData.read(block);
          if (readCount == -1) {
            break;
          }
          diskOut.write(block, 0, readCount);
        }
        entryData.close();
        diskOut.close();
      } catch (IOException ioe) {
        ioe.printStackTrace();
      } finally {
        if (diskOut != null) {
          try {
            diskOut.close();
          } catch (IOException closeEx) {
            closeEx.printStackTrace();
          }
        }
      }
    }
    return tempDir + entryName;
  }

  /**
   * Canonical paths resolve ".." and links. The added separator stops a sibling folder whose name
   * only begins with the same text from counting as inside.
   */
  private boolean isInsideTempDir(File file) throws IOException {
    String base = new File(tempDir).getCanonicalPath() + File.separator;
    return file.getCanonicalPath().startsWith(base);
  }

  /**
   * The font mapper is built from the given package file name and then passed on to both theme
   * helpers through setFontMapper.
   */
  public void startWithName(String pkgFileName) {
    setFontMapper(new FontNameMapper(this, pkgFileName));
  }

  /**
   * Reads the officeDocument relationship from the root relationships and strips a leading '/'. It
   * accepts the target when its content type is one of the listed main types, or for types 28 and
   * 27 when the name ends in "document.xml" or "workbook.xml". mainPartName is recorded before the
   * existence check, so it is set even when false is returned.
   */
  public boolean isMainDocument() {
    if (contentTypes != null && rootRelations != null) {
      String mainRel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument";
      String mainTarget = rootRelations.findTarget(mainRel);
      if (mainTarget != null) {
        if (mainTarget.startsWith("/")) {
          mainTarget = mainTarget.substring(1);
        }

        String mainType = contentTypes.getContentType(mainTarget);
        if (mainType != null && (
                        mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-word.document.macroEnabled.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-word.template.macroEnabledTemplate.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.template.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-excel.sheet.macroEnabled.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-excel.template.macroEnabled.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.template.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-powerpoint.presentation.macroEnabled.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-powerpoint.template.macroEnabled.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.slideshow.main+xml")
                                || mainType.equalsIgnoreCase("application/vnd.ms-powerpoint.slideshow.macroEnabled.main+xml"))

                || (docType == 28 && mainTarget.endsWith("document.xml"))
                || (docType == 27 && mainTarget.endsWith("workbook.xml"))) {
          mainPartName = mainTarget;
          return partExists(mainTarget);
        }
      }
    }
    return false;
  }


  @Override
  public void buildDispos() {
    if (formatBuilder != null) {
      formatBuilder.buildDispos();
    }
  }

  @Override
  public boolean buildFilePart(int partIdx) {
    return formatBuilder.buildFilePart(partIdx);
  }

  @Override
  public int getFileType() {
    return docType;
  }

  /**
   * Gives null when the part is missing or cannot be parsed.
   */
  public Element readRootElement(String pathWithinArchive) {
    Document doc = readXml(pathWithinArchive, (HashMap) null);
    return doc != null ? doc.getRootElement() : null;
  }

  @Override
  public void prepare() {
  }

  /**
   * Checks the open zip's remaining entries first, then the unpacked file under the temporary
   * folder.
   */
  public boolean partExists(String relPath) {
    if (zipEntries != null && zipEntries.containsKey(relPath)) {
      return true;
    }
    return ShapeUtil.isExistingFile(tempDir + relPath);
  }

  /**
   * Returns a file-system path. A part still held in the zip is copied to disk first, so the
   * returned file can be opened directly.
   */
  public String getPartPath(String partName) {
    return extractToTemp(null, partName);
  }

  @Override
  public void finish() {
  }

  @Override
  public DoorsDocument getDocument() {
    return document;
  }

  /**
   * The caller owns and must close the returned stream. A failed zip read falls through to the
   * disk copy, and null is returned when neither source has the part.
   */
  public InputStream openPart(String relPath) {
    if (zipEntries != null && zipEntries.containsKey(relPath)) {
      try {
        return zipFile.getInputStream(zipEntries.get(relPath));
      } catch (IOException ioe) {
        ioe.printStackTrace();
      }
    }

    FileInputStream result = null;
    if (ShapeUtil.isExistingFile(tempDir + relPath)) {
      try {
        result = new FileInputStream(tempDir + relPath);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
    return result;
  }

  /**
   * Deletes the cached decrypted copy, releases each lazily created helper, and clears the path
   * fields. Path-based methods cannot be used after this call.
   */
  @Override
  public void dispose() {
    sourceFile = null;
    if (cachedFile != null && cachedFile.exists()) {
      cachedFile.delete();
      cachedFile = null;
    }

    document = null;
    sourcePath = null;
    sourceBytes = null;
    tempDir = null;
    mainPartName = null;
    if (fontMapper != null) {
      fontMapper.release();
      fontMapper = null;
    }
    if (contentTypes != null) {
      contentTypes.release();
      contentTypes = null;
    }
    if (rootRelations != null) {
      rootRelations.clear();
      rootRelations = null;
    }
    if (themeColorParser != null) {
      themeColorParser.reset();
      themeColorParser = null;
    }
    if (themeFonts != null) {
      themeFonts.reset();
      themeFonts = null;
    }
    if (textBodyParser != null) {
      textBodyParser.reset();
      textBodyParser = null;
    }
    if (loadState != null) {
      loadState.clearRules();
      loadState = null;
    }
    if (fileContext != null) {
      fileContext.reset();
      fileContext = null;
    }
    if (shapeUtil != null) {
      shapeUtil.release();
      shapeUtil = null;
    }
    if (colorMap != null) {
      colorMap.clear();
      colorMap = null;
    }
    if (styleSheetParser != null) {
      styleSheetParser.release();
      styleSheetParser = null;
    }
    attributeSet = null;
    styleManager = null;
    currentName = null;
  }

  @Override
  public PendingEdit getDos() {
    return formatBuilder.getDos();
  }

  @Override
  public int getType() {
    return docType;
  }

  /**
   * Created on first call with the file type and this document, and then reused until dispose.
   */
  public ThemeColorParser getRelationshipHelper() {
    if (themeColorParser == null) {
      themeColorParser = new ThemeColorParser(getFileType(), this);
    }
    return themeColorParser;
  }

  public ThemeFonts getAuxHelper() {
    if (themeFonts == null) {
      themeFonts = new ThemeFonts();
    }
    return themeFonts;
  }

  @Override
  public boolean isBuildAll() {
    return formatBuilder.isBuildAll();
  }

  /**
   * Lazily created like the other helpers. setManager replaces this instance with the given one.
   */
  public TextBodyParser getManager() {
    if (textBodyParser == null) {
      textBodyParser = new TextBodyParser(getFileType(), this);
    }
    return textBodyParser;
  }

  public TablePartHelper getStyleParser() {
    if (styleSheetParser == null) {
      styleSheetParser = new TablePartHelper(getFileType(), this);
    }
    return styleSheetParser;
  }

  public LoadState getLoadState() {
    if (loadState == null) {
      loadState = new LoadState();
    }
    return loadState;
  }

  public FileContext getContext() {
    if (fileContext == null) {
      fileContext = new FileContext();
    }
    return fileContext;
  }

  /** Set while a text body is read whose paragraphs are all centred; every alignment then reads as centre. */
  public boolean changed;
  /** Set while a part is read whose colours must not keep their scheme index (they are fixed colours there). */
  public boolean hidden;
  /**
   * Whether the slide part being imported holds a date placeholder (PptImporter sets it per part);
   * TextBodyParser makes the part's first datetimeFigureOut field its date field and clears it.
   */
  public boolean hasDatePlaceholder;

}
