/*
 * Holds the shared state of one OOXML export and writes the package-level parts around the main
 * content. A subclass is built from the binder and target file, then calls initData to create the
 * output and temporary directories, the dom4j namespaces, the content-type registry and the two
 * relationship resolvers, and implements processMain for the body. processMetaData writes
 * docProps/core.xml, app.xml and, when custom property names exist, custom.xml, registering each
 * as an Override content type and a root relationship. writeContentType and writeRelsFile
 * serialise what the registry and resolvers have collected, so they are useful only after the
 * parts are registered; dispose deletes both working directories and drops every reference.
 */
package emo.fc.ooxml;

import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.PropertyWriter;
import emo.doc.attr.common.DefaultAttrs;
import emo.doc.model.Document2;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.loader.GrowableCharBuffer;
import emo.fc.para.FileUtil2;
import emo.resource.object.file.PropertiesConstantsObj;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.count.WordCounter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;
import emo.doors.settings.PropertyWriter;

/**
 * 转换过程上下文信息
 */

public abstract class ExportContext {

    public DoorsRecord mainSheet;

    public DoorsRecord auxSheet;

    /**
     * Read by processMetaData only when appType is 1, to look up the word-count statistics for
     * app.xml.
     */
    public Document2 wpDocument;

    public String fileName;
    /**
     * Passed to ImagePartHelper when it is created; processMetaData adds page and word counts only
     * when it equals 1.
     */
    public int appType;
    public String filePath;

    public String folder; // 导出目标目录
    public String tempFolder; // 存放临时文件的目录
    public String wordFolder; // word 文档临时文件

    /**
     * rootRelShip receives the docProps relationships added by processMetaData; both resolvers are
     * created in initData and emptied by dispose.
     */
    public RelationResolver rootRelShip;
    public RelationResolver mainRelShip;
    public STAttrStyleManager attrManager;

    /**
     * Parent of every part element that getXMLDataEle adds, so it must be assigned before that
     * method is called.
     */
    public Element xmlRoot;

    public HashMap<String, String> pics = new HashMap<String, String>();

    public int currentArea;

    /**
     * Taken from the binder in the constructor and nulled by dispose.
     */
    public AttributeTable sharedAttrLib;

    public boolean isXML;

    /**
     * Built by initData from DefaultAttrs.defaultSet.
     */
    protected SimpleAttributeSet emptyAttr;

    public String langID;

    /**
     * All namespace fields below are created in initData and detached and nulled in dispose, so
     * the add/create helpers must run between those two calls.
     */
    public Namespace officeNameSpace;
    public Namespace relNameSpace;
    public Namespace appNameSpace;
    public Namespace mathNameSpace;
    public Namespace vmlNameSpace;
    public Namespace wordNameSpace;
    public Namespace pptNameSpace;
    public Namespace wpsNameSpace;
    public Namespace wpNameSpace;
    public Namespace picNameSpace;
    public Namespace mcNameSpace;
    public Namespace xdrNameSpace;
    public Namespace wpgNameSpace;
    public Namespace wpcNameSpace;
    public Namespace w10NameSpace;
    public Namespace w14NameSpace;
    public Namespace cdrNameSpace;
    public Namespace a14NameSpace;
    public Namespace p14NameSpace;
    public DoorsDocument iBinder;
    /**
     * Starts at 1 and is post-incremented by getInkNumber.
     */
    private int inkXmlIndex = 1;
    /**
     * Namespace of the part, name, contentType, padding and xmlData names written by
     * getXMLDataEle.
     */
    public Namespace pkgNameSpace;

    public ContentTypeRegistry contentType; // 保存充要文件的类型

    /**
     * Created on first use by getProperty and released by dispose.
     */
    private ImagePartHelper property;

    /**
     * binder and file must be non-null: the binder's shared attributes are read at once and only
     * the file's name is kept. No directories are created here; initData does that.
     */
    public ExportContext(int appType, DoorsDocument binder, File file, String path) {
        this.appType = appType;
        this.iBinder = binder;
        fileName = file.getName();

        filePath = path;
        sharedAttrLib = binder.getSharedAttrs();
    }

    /**
     * Builds a copy without any character below 0x20, so tabs, CR and LF are dropped too, e.g.
     * "A\tB\n" becomes "AB". Only the title passes through it in processMetaData.
     */
    private String checkMetaString(String str) {
        GrowableCharBuffer buf = new GrowableCharBuffer();
        int l = str.length();
        for (int i = 0; i < l; i++) {
            char c = str.charAt(i);
            if (c < 0x20) continue; // 把小于0x20的字符去掉
            buf.append(c);
        }
        return buf.toString();
    }


    /**
     * 以 UTF-8 写出 OOXML 格式的 xml 文件
     */
    public static void createXmlFile(String filePath, Document document) {
        // A null path or document returns without writing anything or reporting it.
        if (filePath == null || document == null) return;
        EXMLWriter exmlWriter = null;
        try {
            // FileOutputStream replaces any existing file at filePath.
            exmlWriter = new EXMLWriter(new FileOutputStream(new File(filePath)),
                    "UTF-8");
            OutputFormat of = exmlWriter.getOutputFormat();
            // Newlines are off and text is not trimmed, so whitespace inside text nodes reaches
            // the output unchanged.
            of.setNewlines(false);
            of.setTrimText(false);
            of.setOOXML(true);
            exmlWriter.write(document);
            exmlWriter.close();
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

    }

    /**
     * These helpers qualify names with the current namespace fields: a for appNameSpace, p for
     * pptNameSpace, r for relNameSpace and w for wordNameSpace.
     */
    public Element addAElement(Element parent, String name) {
        return parent.addElement(new QName(name, appNameSpace));
    }

    public Element addPElement(Element parent, String name) {
        return parent.addElement(new QName(name, pptNameSpace));
    }

    public void addRAttribute(Element ele, String name, String value) {
        ele.addAttribute(new QName(name, relNameSpace), value);
    }

    public void addWAttribute(Element ele, String name, String value) {
        ele.addAttribute(new QName(name, wordNameSpace), value);
    }

    public Element addWElement(Element parent, String name) {
        return parent.addElement(new QName(name, wordNameSpace));
    }

    /**
     * Unlike addWElement, the element returned here has no parent; the caller must attach it.
     */
    public Element createWElement(String name) {
        return DocumentHelper.createElement(new QName(name, wordNameSpace));
    }

    /**
     * Deletes folder, which holds the exported package, so its contents must be consumed before
     * this call. tempFolder does not depend on fileName, so every context points at the same
     * directory.
     */
    public void dispose() {
        if (folder != null) FileUtil2.deleteRecursively(new File(folder));
        if (tempFolder != null) FileUtil2.deleteRecursively(new File(tempFolder));

        filePath = null;
        fileName = null;
        folder = null;
        tempFolder = null;
        wordFolder = null;

        iBinder = null;
        mainSheet = null;
        auxSheet = null;
        wpDocument = null;

        attrManager = null;
        sharedAttrLib = null;
        emptyAttr = null;
        langID = null;

        // Registry and resolvers are released or cleared before the reference is dropped.
        if (contentType != null) {
            contentType.release();
            contentType = null;
        }

        if (rootRelShip != null) {
            rootRelShip.clear();
            rootRelShip = null;
        }

        if (mainRelShip != null) {
            mainRelShip.clear();
            mainRelShip = null;
        }

        // Each namespace is detached before its field is nulled.
        if (officeNameSpace != null) {
            officeNameSpace.detach();
            officeNameSpace = null;
        }

        if (relNameSpace != null) {
            relNameSpace.detach();
            relNameSpace = null;
        }

        if (appNameSpace != null) {
            appNameSpace.detach();
            appNameSpace = null;
        }

        if (mathNameSpace != null) {
            mathNameSpace.detach();
            mathNameSpace = null;
        }

        if (vmlNameSpace != null) {
            vmlNameSpace.detach();
            vmlNameSpace = null;
        }

        if (wordNameSpace != null) {
            wordNameSpace.detach();
            wordNameSpace = null;
        }

        if (pptNameSpace != null) {
            pptNameSpace.detach();
            pptNameSpace = null;
        }

        if (wpsNameSpace != null) {
            wpsNameSpace.detach();
            wpsNameSpace = null;
        }

        if (wpNameSpace != null) {
            wpNameSpace.detach();
            wpNameSpace = null;
        }

        if (picNameSpace != null) {
            picNameSpace.detach();
            picNameSpace = null;
        }

        if (mcNameSpace != null) {
            mcNameSpace.detach();
            mcNameSpace = null;
        }

        if (xdrNameSpace != null) {
            xdrNameSpace.detach();
            xdrNameSpace = null;
        }

        if (wpgNameSpace != null) {
            wpgNameSpace.detach();
            wpgNameSpace = null;
        }

        if (wpcNameSpace != null) {
            wpcNameSpace.detach();
            wpcNameSpace = null;
        }

        if (w10NameSpace != null) {
            w10NameSpace.detach();
            w10NameSpace = null;
        }

        if (w14NameSpace != null) {
            w14NameSpace.detach();
            w14NameSpace = null;
        }

        if (cdrNameSpace != null) {
            cdrNameSpace.detach();
            cdrNameSpace = null;
        }

        if (a14NameSpace != null) {
            a14NameSpace.detach();
            a14NameSpace = null;
        }

        if (p14NameSpace != null) {
            p14NameSpace.detach();
            p14NameSpace = null;
        }

        if (property != null) {
            property.release();
            property = null;
        }
    }

    /**
     * Returns 1 on the first call, then 2, 3 and so on.
     */
    public int getInkNumber() {
        int ii = inkXmlIndex++;
        return ii;
    }

    /**
     * Lazily creates one ImagePartHelper per context, passing appType and this context.
     */
    public ImagePartHelper getProperty() {
        if (property == null) {
            property = new ImagePartHelper(appType, this);
        }
        return property;
    }

    public Element getXMLDataEle(String partName, String contentType) {
        // Passing null means no padding attribute is written.
        return getXMLDataEle(partName, contentType, null);
    }

    /**
     * Appends a package part element carrying name and contentType, and padding only when it has
     * text, then returns its new xmlData child so the caller writes the part's content inside it.
     */
    public Element getXMLDataEle(String partName, String contentType, String padding) {
        Element ele = xmlRoot.addElement(new QName("part", pkgNameSpace));
        ele.addAttribute(new QName("name", pkgNameSpace), partName);
        ele.addAttribute(new QName("contentType", pkgNameSpace), contentType);
        if (StyleParser.hasText(padding))
            ele.addAttribute(new QName("padding", pkgNameSpace), padding);
        ele = ele.addElement(new QName("xmlData", pkgNameSpace));
        return ele;
    }

    /**
     * Every exception is logged and swallowed; a failure part-way leaves the later fields null.
     */
    protected void initData() {
        try {
            // 0.准备需要的空间
            if (FileUtil2.fcDir == null) FileUtil2.fcDir = FileUtil2.getFcDir();

            // fcDir is joined to "write" with no separator, so fcDir must already end with one.
            // folder has no trailing separator, which is why processMetaData and writeContentType
            // add one.
            folder = FileUtil2.fcDir + "write" + File.separator + fileName;
            FileUtil2.ensureDirectory(folder);

            tempFolder = FileUtil2.fcDir + "write" + File.separator + "ooxml";
            FileUtil2.ensureDirectory(tempFolder);
            // The separator is appended only after the directory exists, so callers can append
            // file names to tempFolder directly.
            tempFolder = tempFolder.concat(File.separator);

            // 1.准备需要使用的名字空间

            officeNameSpace = new Namespace("o", "urn:schemas-microsoft-com:office:office");
            relNameSpace = new Namespace("r", "http://schemas.openxmlformats.org/officeDocument/2006/relationships");
            appNameSpace = new Namespace("a", "http://schemas.openxmlformats.org/drawingml/2006/main");
            mathNameSpace = new Namespace("m", "http://schemas.openxmlformats.org/officeDocument/2006/math");
            vmlNameSpace = new Namespace("v", "urn:schemas-microsoft-com:vml");
            wordNameSpace = new Namespace("w", "http://schemas.openxmlformats.org/wordprocessingml/2006/main");
            pptNameSpace = new Namespace("p", "http://schemas.openxmlformats.org/presentationml/2006/main");
            wpsNameSpace = new Namespace("wps", "http://schemas.microsoft.com/office/word/2010/wordprocessingShape");
            wpNameSpace = new Namespace("wp", "http://schemas.openxmlformats.org/drawingml/2006/wordprocessingDrawing");
            picNameSpace = new Namespace("pic", "http://schemas.openxmlformats.org/drawingml/2006/picture");
            mcNameSpace = new Namespace("mc", "http://schemas.openxmlformats.org/markup-compatibility/2006");
            xdrNameSpace = new Namespace("xdr", "http://schemas.openxmlformats.org/drawingml/2006/spreadsheetDrawing");
            wpgNameSpace = new Namespace("wpg", "http://schemas.microsoft.com/office/word/2010/wordprocessingGroup");
            wpcNameSpace = new Namespace("wpc", "http://schemas.microsoft.com/office/word/2010/wordprocessingCanvas");
            w10NameSpace = new Namespace("w10", "urn:schemas-microsoft-com:office:word");
            w14NameSpace = new Namespace("w14", "http://schemas.microsoft.com/office/word/2010/wordml");
            cdrNameSpace = new Namespace("cdr", "http://schemas.openxmlformats.org/drawingml/2006/chartDrawing");
            a14NameSpace = new Namespace("a14", "http://schemas.microsoft.com/office/drawing/2010/main");
            p14NameSpace = new Namespace("p14", "http://schemas.microsoft.com/office/powerpoint/2010/main");

            // 2.加载默认需要的 Contenttype 信息
            contentType = new ContentTypeRegistry();
            // These two extension defaults are always present and become Default entries in
            // writeContentType.
            contentType.addType("rels", "application/vnd.openxmlformats-package.relationships+xml");
            contentType.addType("xml", "application/xml");

            rootRelShip = new RelationResolver();
            mainRelShip = new RelationResolver();

            emptyAttr = new SimpleAttributeSet(DefaultAttrs.defaultSet);
            langID = "zh-CN";// 缺省采用中文
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * Implemented by each export kind to produce the main content.
     */
    public abstract boolean processMain();

    /**
     * Needs initData to have run first, since it uses folder, contentType and rootRelShip.
     */
    public void processMetaData() {
        try {
            // 0.先将数据转存一下.
            DocumentRegistry.initBinderMeta(iBinder);

            // 1.创建信息文件所在的目录
            String folderPath = folder + File.separator + "docProps";
            FileUtil2.ensureDirectory(folderPath);

            Document doc = DocumentHelper.createDocument();
            Element rootElement;
            // These namespaces exist only inside core.xml, so they are local and not stored in
            // fields.
            Namespace cpNameSpace = new Namespace("cp",
                    "http://schemas.openxmlformats.org/package/2006/metadata/core-properties");
            Namespace dcNameSpace = new Namespace("dc", "http://purl.org/dc/elements/1.1/");
            Namespace dctermsNameSpace = new Namespace("dcterms", "http://purl.org/dc/terms/");
            Namespace xsiNameSpace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");

            // 2.创建文档摘要属性文件 core.xml
            rootElement = doc.addElement(new QName("coreProperties", cpNameSpace));
            rootElement.add(dcNameSpace);
            rootElement.add(dctermsNameSpace);
            rootElement.add(xsiNameSpace);

            String title = PropertyWriter.getTitle(iBinder);

            if (StyleParser.hasText(title)) {

                // Stripping can leave nothing, e.g. a title of "\n", so the text is checked again
                // before the element is added.
                title = checkMetaString(title);
                if (StyleParser.hasText(title)) {
                    rootElement.addElement(new QName("title", dcNameSpace)).addText(title);
                }
            }

            String subject = PropertyWriter.getSubject(iBinder);

            if (StyleParser.hasText(subject))
                rootElement.addElement(new QName("subject", dcNameSpace)).addText(subject);

            String author = PropertyWriter.getAuthor(iBinder);

            if (StyleParser.hasText(author))
                rootElement.addElement(new QName("creator", dcNameSpace)).addText(author);

            String keyword = PropertyWriter.getKeywords(iBinder);

            if (StyleParser.hasText(keyword))
                rootElement.addElement(new QName("keywords", cpNameSpace)).addText(keyword);

            String desc = PropertyWriter.getDescription(iBinder);

            if (StyleParser.hasText(desc))
                rootElement.addElement(new QName("description", dcNameSpace)).addText(desc);

            String by = PropertyWriter.getLastAuthor();

            if (StyleParser.hasText(by))
                rootElement.addElement(new QName("lastModifiedBy", cpNameSpace)).addText(by);

            int ver = PropertyWriter.getRevision(iBinder);

            // revision is written even when it is 0, unlike the optional text properties.
            rootElement.addElement(new QName("revision", cpNameSpace)).addText(Integer.toString(ver));

            // The importers keep the print time as a Long at 600001/1/7 of the document.
            Object printed = iBinder.getCellValue(600001, 1, 7);
            // A missing or non-Long value becomes 0 and lastPrinted is left out.
            long date = printed instanceof Long ? ((Long) printed).longValue() : 0;

            if (date > 0) {
                // The timestamp is moved back eight hours (8 * 3600 * 1000 = 28,800,000 ms) before
                // formatting; the same shift is used for created, modified and date custom
                // properties.
                keyword = StyleParser.formatLong(date - 8 * 3600 * 1000L);
                if (StyleParser.hasText(keyword))
                    rootElement.addElement(new QName("lastPrinted", cpNameSpace)).addText(keyword);
            }

            date = PropertyWriter.getCreateTime(iBinder);

            if (date > 0) {
                keyword = StyleParser.formatLong(date - 8 * 3600 * 1000L);
                if (StyleParser.hasText(keyword)) {
                    Element e = rootElement.addElement(new QName("created", dctermsNameSpace));
                    // Only created and modified carry xsi:type; lastPrinted does not.
                    e.addAttribute(new QName("type", xsiNameSpace), "dcterms:W3CDTF");
                    e.addText(keyword);
                }
            }

            date = PropertyWriter.getModifyDate(iBinder);

            if (date > 0) {
                keyword = StyleParser.formatLong(date - 8 * 3600 * 1000L);
                if (StyleParser.hasText(keyword)) {
                    Element e = rootElement.addElement(new QName("modified", dctermsNameSpace));
                    e.addAttribute(new QName("type", xsiNameSpace), "dcterms:W3CDTF");
                    e.addText(keyword);
                }
            }

            // 类别
            String category = PropertyWriter.getCategory(iBinder);
            if (StyleParser.hasText(category))
                rootElement.addElement(new QName("category", cpNameSpace)).addText(category);

            // 对应的目标文件
            String targetPath = folderPath + File.separator + "core.xml";
            createXmlFile(targetPath, doc);// 保存文档属性
            // The override part name starts with a slash, while the relationship target is
            // relative to the package root.
            contentType.addAlt("/docProps/core.xml", "application/vnd.openxmlformats-package.core-properties+xml");
            rootRelShip.addRelationship(
                    "http://schemas.openxmlformats.org/package/2006/relationships/metadata/core-properties",
                    "docProps/core.xml", null);
            // 3.创建文档扩展属性 app.xml
            doc = DocumentHelper.createDocument();
            // The default namespace is set as a plain xmlns attribute, so child elements stay
            // unqualified.
            rootElement = doc.addElement("Properties");
            rootElement.addAttribute("xmlns",
                    "http://schemas.openxmlformats.org/officeDocument/2006/extended-properties");

            rootElement.addElement("Template").addText("Normal.eit");

            date = PropertyWriter.getEditTime(iBinder);

            // A negative edit time is clamped to 0.
            if (date < 0) date = 0;

            // Integer division truncates, e.g. 3599 gives 59.
            rootElement.addElement("TotalTime").addText(Integer.toString((int) (date / 60)));
            String appName = "Demo_Suite";
            rootElement.addElement("Application").addText(appName);

            if (appType == 1) {
                STWord sw = ContentTypeUtil.getManager().getEWord(wpDocument);
                List wordCounter;
                // The list must hold more than nine entries although only indices 1 to 6 are read:
                // 1 Pages, 2 Words, 3 Characters, 6 Lines, 5 Paragraphs, 4 CharactersWithSpaces.
                if (sw != null && (wordCounter = WordCounter.collectDefaultStats(sw)) != null
                        && wordCounter.size() > 9) {
                    String s = wordCounter.get(1).toString();
                    if (StyleParser.hasText(s)) rootElement.addElement("Pages").addText(s);
                    s = wordCounter.get(2).toString();
                    if (StyleParser.hasText(s)) rootElement.addElement("Words").addText(s);
                    s = wordCounter.get(3).toString();
                    if (StyleParser.hasText(s)) rootElement.addElement("Characters").addText(s);
                    s = wordCounter.get(6).toString();
                    if (StyleParser.hasText(s))
                        rootElement.addElement("Lines").addText(s);

                    s = wordCounter.get(5).toString();
                    if (StyleParser.hasText(s))
                        rootElement.addElement("Paragraphs").addText(s);

                    s = wordCounter.get(4).toString();
                    if (StyleParser.hasText(s))
                        rootElement.addElement("CharactersWithSpaces").addText(s);
                }
            }

            String mgr = PropertyWriter.getManager(iBinder);

            if (StyleParser.hasText(mgr))
                rootElement.addElement("Manager").addText(mgr);

            String companyName = PropertyWriter.getCompany(iBinder);

            if (StyleParser.hasText(companyName))
                rootElement.addElement("Company").addText(companyName);

            // 对应的目标文件
            targetPath = folderPath + File.separator + "app.xml";
            createXmlFile(targetPath, doc);// 保存文档属性
            contentType.addAlt("/docProps/app.xml", "application/vnd.openxmlformats-officedocument.extended-properties+xml");
            rootRelShip.addRelationship(
                    "http://schemas.openxmlformats.org/officeDocument/2006/relationships/extended-properties",
                    "docProps/app.xml", null);
            // 4.创建自定义属性 custom.xml
            String[] keys = iBinder.getCustomPropNames();
            String value;
            int i, l;

            // custom.xml is written whenever names exist, even if every value is blank and the
            // root stays empty.
            if (keys != null && keys.length > 0) {
                doc = DocumentHelper.createDocument();
                rootElement = doc.addElement("Properties");
                Namespace customNameSpace = new Namespace("vt",
                        "http://schemas.openxmlformats.org/officeDocument/2006/docPropsVTypes");
                rootElement.addAttribute("xmlns",
                        "http://schemas.openxmlformats.org/officeDocument/2006/custom-properties");
                rootElement.add(customNameSpace);
                l = keys.length;
                // The date parser is created once, on the first date property.
                SimpleDateFormat f = null;

                for (i = 0; i < l; i++) {
                    String type = (String) iBinder.getCustomProp(keys[i].concat(".type"));

                    value = (String) iBinder.getCustomProp(keys[i].concat(".value"));
                    value = value.trim();

                    String link = (String) iBinder.getCustomProp(keys[i].concat(".link"));
                    // Blank values are skipped, but pid still comes from the loop index plus 2, so
                    // pids can have gaps, e.g. with index 1 skipped the pids are 2 and 4.
                    if (StyleParser.hasText(value)) {
                        Element e = rootElement.addElement("property");
                        e.addAttribute("fmtid", "{D5CDD505-2E9C-101B-9397-08002B2CF9AE}");
                        e.addAttribute("pid", Integer.toString(i + 2));
                        e.addAttribute("name", keys[i]);

                        String tags = OoxConstants.defaultTypeNames[1];
                        // The type's position in TYPE_ARRAY selects the value element; any other
                        // position keeps the default tag and writes the value as is.
                        int iType = ColorUtil.indexOf(PropertiesConstantsObj.TYPE_ARRAY, type);
                        if (iType == 1) {
                            if (f == null)
                                f = new SimpleDateFormat("yyyy-MM-dd");
                            // A value that does not parse as yyyy-MM-dd throws; the outer catch
                            // then ends the method, so custom.xml is not written.
                            value = StyleParser.formatLong(f.parse(value).getTime() - 8 * 3600 * 1000L);
                            tags = OoxConstants.dateTypeNames[1];

                        } else if (iType == 2)
                            tags = value.indexOf(".") >= 0 ? OoxConstants.typeNames[11] : OoxConstants.typeNames[2];
                        else if (iType == 3) {
                            // The value becomes "true" only when it equals YES_OR_NO[0]; anything
                            // else becomes "false".
                            value = Boolean.toString(value.equals(PropertiesConstantsObj.YES_OR_NO[0]));
                            tags = "bool";
                        }
                        // lpwstr bool int date
                        e.addElement(new QName(tags, customNameSpace)).addText(value);
                        if (StyleParser.hasText(link)) {
                            e.addAttribute("linkTarget", link);
                        }
                    }
                }

                // 对应的目标文件
                targetPath = folderPath + File.separator + "custom.xml";
                createXmlFile(targetPath, doc);// 保存文档属性
                contentType.addAlt("/docProps/custom.xml",
                        "application/vnd.openxmlformats-officedocument.custom-properties+xml");
                rootRelShip.addRelationship(
                        "http://schemas.openxmlformats.org/officeDocument/2006/relationships/custom-properties",
                        "docProps/custom.xml", null);
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    /**
     * 书写文档内容类型 [Content_Types].xml 文件
     */
    public void writeContentType() {
        try {
            Document doc = DocumentHelper.createDocument();
            Element rootElement = doc.addElement("Types");
            rootElement.addAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/content-types");
            // Extensions and content types are paired by index, so the registry's key and value
            // vectors must be the same length and order; the loop length comes from the values.
            Vector<String> types = contentType.getTypeValues();
            Vector<String> exts = contentType.getTypeKeys();
            int i, l = types.size();
            Element e;
            for (i = 0; i < l; i++) {
                e = rootElement.addElement("Default");
                e.addAttribute("Extension", exts.get(i));
                e.addAttribute("ContentType", types.get(i));
            }

            types = contentType.getAltValues();
            exts = contentType.getAltKeys();
            l = types.size();
            for (i = 0; i < l; i++) {
                e = rootElement.addElement("Override");
                e.addAttribute("PartName", exts.get(i));
                e.addAttribute("ContentType", types.get(i));
            }

            // [Content_Types].xml sits at the package root, folder.
            String targetPath = folder + File.separator + "[Content_Types].xml";
            createXmlFile(targetPath, doc);
        } catch (Exception e) {

            ShapeUtil.logException(e);
        }
    }

    // 写关系文件
    public void writeRelsFile(String folder, String fileName, RelationResolver resolver) {
        // Writes one Relationship per entry of the resolver, in its stored order, to
        // folder/_rels/fileName.rels.
        try {
            Document doc = DocumentHelper.createDocument();
            Element rootElement = doc.addElement("Relationships");
            rootElement.addAttribute("xmlns", "http://schemas.openxmlformats.org/package/2006/relationships");

            Element e;
            Vector<Relation> vals = resolver.getRelationships();
            int i, l = vals.size();
            for (i = 0; i < l; i++) {
                Relation r = vals.get(i);
                e = rootElement.addElement("Relationship");
                e.addAttribute("Id", r.getId());
                e.addAttribute("Type", r.getType());
                e.addAttribute("Target", r.getTarget());
                // TargetMode is written only when the relation has one.
                if (StyleParser.hasText(r.getTargetMode())) e.addAttribute("TargetMode", r.getTargetMode());
            }

            // The parameter folder hides the field; e.g. fileName "document.xml" gives
            // _rels/document.xml.rels under it, and the _rels directory is created if needed.
            folder = folder + File.separator + "_rels";
            FileUtil2.ensureDirectory(folder);

            String targetPath = folder + File.separator + fileName + ".rels";
            createXmlFile(targetPath, doc);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }
}
