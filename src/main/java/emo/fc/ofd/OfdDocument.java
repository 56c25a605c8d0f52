/*
 * Reads an OFD package into an ODocument. buildFile unpacks the archive, from a file path or from
 * bytes, into a fresh temporary directory. loadDocument then walks OFD.xml to the document root
 * and the signatures, and loadDocumentXml reads common data, pages, outlines, bookmarks,
 * annotations and custom tags. Each nested location is joined onto a directory and checked for
 * existence and by isInsideBaseDir before it is parsed. Tables filled early (library fonts and
 * draw params, mediaPaths, templates, pages, unitsById) are read by later steps, so Document.xml
 * child order matters; destination pages are bound once every page is loaded.
 */
package emo.fc.ofd;

import emo.commonkit.ConstantPool;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.format.NumberParser2;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.html.StyleParser;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.ColorUtil;
import emo.fc.para.FileUtil2;
import emo.ofd.oobject.Dest;
import emo.ofd.oobject.GotoAction;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.MovieAction;
import emo.ofd.oobject.OAction;
import emo.ofd.oobject.OArea;
import emo.ofd.oobject.OAxialShd;
import emo.ofd.oobject.OBookmark;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.OClip;
import emo.ofd.oobject.OColor;
import emo.ofd.oobject.OCommonData;
import emo.ofd.oobject.ODocElement;
import emo.ofd.oobject.ODocInfo;
import emo.ofd.oobject.ODocument;
import emo.ofd.oobject.ODrawParam;
import emo.ofd.oobject.OFont;
import emo.ofd.oobject.OImage;
import emo.ofd.oobject.OLayer;
import emo.ofd.oobject.OObjectRef;
import emo.ofd.oobject.OPage;
import emo.ofd.oobject.OPath;
import emo.ofd.oobject.OPathMark;
import emo.ofd.oobject.ORadialShd;
import emo.ofd.oobject.OTemplate;
import emo.ofd.oobject.OutlineElem;
import emo.ofd.oobject.PageArea;
import emo.ofd.oobject.SoundAction;
import emo.ofd.oobject.TextCode;
import emo.ofd.oobject.TextObject;
import emo.ofd.oobject.URIAction;

import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.Attribute;
import org.dom4j.Element;
import orge.dom4j.io.ESAXReader;

/**
 * Builder for one OFD source; the lookup tables and baseDir are instance state filled during a
 * single buildFile run, so one instance serves one package.
 */
public class OfdDocument extends AbstractBuilder implements Builder {
	/**
	 * Source path; buildFile reads the archive from it when no bytes were given and names the
	 * extraction subdirectory after its last segment, and getDocument opens the registry record
	 * with it.
	 */
	public String filePath;
	/**
	 * Raw archive bytes from the second constructor; when non-null, buildFile unpacks these
	 * instead of reading filePath.
	 */
	private byte[] data;
	/**
	 * Stays -1 unless loadDocument reaches the point where it accepts the OFD root; getFileType
	 * reports this value.
	 */
	private int version = -1;
	
	/**
	 * Scales a length by MeasureUtil.pixelsPerCm / 10, the factor per millimetre, so OFD
	 * millimetre values land in the unit used by the model; with a factor of 40 per cm, 5 becomes
	 * 20. Most lengths read below pass through here, but the draw-param widths in readDrawParams
	 * do not.
	 */
	public static float toPoints(float d) {
		return (float)(d * MeasureUtil.pixelsPerCm / 10.0);
	}
	
	/**
	 * Keeps only the path; because data stays null, buildFile later extracts the archive from this
	 * file.
	 */
	public OfdDocument(File f) {
		this.filePath = f.getPath();
	}
	
	/**
	 * The bytes are unpacked by buildFile, while path still names the extraction subdirectory and
	 * the registry record.
	 */
	public OfdDocument(byte[] data, String path) {
		this.data = data;
		this.filePath = path;
	}
	
	/**
	 * Parses one XML file and returns its root element, or null when the file is missing or cannot
	 * be read or parsed, since every exception is swallowed here; most callers test the root for
	 * null before use.
	 */
	public Element parseXml(String path) {
		try {
			ESAXReader sr = new ESAXReader();
			InputStream in = new FileInputStream(path);
			return sr.read(in).getRootElement();
		} catch (Exception e) {			
		}
		return null;
	}
	
	/**
	 * Decides whether path resolves, after canonicalisation of dot segments and links, to baseDir
	 * itself or to somewhere beneath it. The separator is appended to the base before the prefix
	 * test, so with base /tmp/x the target /tmp/x/a.xml passes but /tmp/xy/a.xml does not. A null
	 * baseDir accepts every path, and a failure to canonicalise rejects it.
	 */
	private boolean isInsideBaseDir(String path) {
		if (baseDir == null) {
			return true;
		}
		try {
			String base = new File(baseDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Multimedia resource ID to full file path, filled from the resource files named in CommonData
	 * and in pages, and read when images, movies and sounds are resolved.
	 */
	private Hashtable<String,String> mediaPaths;
	/**
	 * Page ID string, from the ID attribute of a Pages/Page entry, to the loaded page;
	 * readAnnotations, readTagElement and the destination pass look pages up here.
	 */
	private Hashtable<String,OPage> pages;
	/**
	 * Graphic unit ID string to the unit that declared it in readCommonAttrs; a later unit with
	 * the same ID replaces the earlier entry, and ObjectRef tags in custom tags resolve through
	 * this table.
	 */
	private Hashtable<String,GraphicUnit> unitsById;
	/**
	 * PageID values of destinations, kept index-aligned with pageRefDests so entry i of one
	 * belongs to entry i of the other; readDest creates both vectors together.
	 */
	private Vector<String> pageRefIds;
	private Vector<Dest> pageRefDests;
	/**
	 * Extraction directory ending in a separator, set by buildFile; package-relative locations are
	 * built by plain concatenation onto it.
	 */
	public String baseDir;
	/**
	 * Result model, created in loadDocument before any reader runs; the readers below dereference
	 * it without checking.
	 */
	private ODocument document;
	/**
	 * Entry point after extraction: reads OFD.xml from baseDir and dispatches each DocBody child
	 * in XML order. DocInfo is read in place, DocRoot names Document.xml relative to the package
	 * root, and Signatures names the signature list. Exceptions are logged instead of thrown,
	 * leaving document as far as it was built.
	 */
	private void loadDocument() {
		try {
			Element root = parseXml(baseDir + "OFD.xml");
			if (root != null && "OFD".equalsIgnoreCase(root.getName())) {
				String ver = root.attributeValue("Version");
				String type = root.attributeValue("DocType");
				if (!ver.startsWith("1.") && "OFD".equalsIgnoreCase(type)) { // 检查版本号和文档类型
					return;
				}
				// From here on getFileType no longer returns -1, even if the DocBody below turns
				// out to be absent.
				version = 0x26;
				document = new ODocument();
				Element docBodyElement = root.element("DocBody");
				if (docBodyElement == null) return;
				List<Element> bodyElems = docBodyElement.elements();
				int count = bodyElems.size();
				for (int k = 0; k < count; k++) {
					Element elem = bodyElems.get(k);
					String tag = elem.getName();
					if("DocInfo".equals(tag)) {
						readDocInfo(elem);
					} else if ("DocRoot".equals(tag)) {
						// The text is a location relative to the package root, so
						// Doc_0/Document.xml becomes baseDir + Doc_0/Document.xml.
						String docRootFileName = elem.getText();
						if (StyleParser.hasText(docRootFileName)) {
							String docFilePath = baseDir + docRootFileName;
							if (ShapeUtil.isExistingFile(docFilePath) && isInsideBaseDir(docFilePath)) {
								loadDocumentXml(docFilePath);
							}
						}
					} else if ("Signatures".equals(tag)) {
						String sigFileName = elem.getText();
						if (StyleParser.hasText(sigFileName)) {
							String sigFilePath = baseDir + sigFileName;
							if (ShapeUtil.isExistingFile(sigFilePath) && isInsideBaseDir(sigFilePath)) {
								loadSignatures(sigFilePath);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Walks Signatures.xml; each Signature's BaseLoc is joined to the package root (baseDir), not
	 * to the directory of this file, and passed to loadSignature after the existence and
	 * base-directory checks. MaxSignId entries are matched but not read.
	 */
	private void loadSignatures(String sigFilePath) {
		try {
			Element root = parseXml(sigFilePath);
			if (root != null && "Signatures".equalsIgnoreCase(root.getName())) {
				int dPos = sigFilePath.lastIndexOf("/");
				sigFilePath.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					Element child = children.get(i);
					String tagName = child.getName();
					if ("MaxSignId".equals(tagName)) {
					} else if ("Signature".equals(tagName)) {
						String temp = child.attributeValue("BaseLoc");
						if (StyleParser.hasText(temp)) {
							String fileName = baseDir + temp;
							if (ShapeUtil.isExistingFile(fileName) && isInsideBaseDir(fileName)) {
								loadSignature(fileName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Reads one signature file and follows each SignedValue child, whose text is again a location
	 * relative to baseDir, into loadSignedValue.
	 */
	private void loadSignature(String sigFilePath) {
		try {
			Element root = parseXml(sigFilePath);
			if (root != null && "Signature".equalsIgnoreCase(root.getName())) {
				int dPos = sigFilePath.lastIndexOf("/");
				sigFilePath.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					Element child = children.get(i);
					String tagName = child.getName();
					if ("SignatureMethod".equals(tagName)) {
					} else if ("SignedValue".equals(tagName)) {
						String Ref = child.getText();
						if (StyleParser.hasText(Ref)) {
							String fileName = baseDir + Ref;
							if (ShapeUtil.isExistingFile(fileName) && isInsideBaseDir(fileName)) {
								loadSignedValue(fileName);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Parses a SignedValue file as XML; a nested SignedValue child whose text names another
	 * existing file inside baseDir is followed recursively, one call per level.
	 */
	private void loadSignedValue(String fileName) {
		try {
			Element root = parseXml(fileName);
			if (root != null && "SignedValue".equalsIgnoreCase(root.getName())) {
				int dPos = fileName.lastIndexOf("/");
				fileName.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					Element child = children.get(i);
					String tagName = child.getName();
					if ("SignatureMethod".equals(tagName)) {
					} else if ("SignedValue".equals(tagName)) {
						String Ref = child.getText();
						if (StyleParser.hasText(Ref)) {
							String filePath = baseDir + Ref;
							if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
								loadSignedValue(filePath);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Reads Document.xml. dirPath is everything up to and including the last '/', so baseDir +
	 * Doc_0/Document.xml gives baseDir + Doc_0/, and relative locations in this file are joined to
	 * it. Children are handled strictly in document order, which matters: pages use the fonts,
	 * resources and templates registered by CommonData, while annotations and custom tags look up
	 * pages and units already loaded.
	 */
	private void loadDocumentXml(String docFilePath) {
		try {
			Element root = parseXml(docFilePath);
			if (root != null && "Document".equalsIgnoreCase(root.getName())) {
				int dPos = docFilePath.lastIndexOf("/");
				String dirPath = docFilePath.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int i = 0; i < count; i++) {
					Element child = children.get(i);
					String tagName = child.getName();
					if ("CommonData".equals(tagName)) {
						readCommonData(child, dirPath);
					} else if ("Pages".equals(tagName)) {
						// Array positions follow the Page entries; a page whose BaseLoc is empty,
						// missing on disk or outside baseDir leaves null in its slot and gets no
						// table entry.
						List<Element> pageList = child.elements("Page");
						int pageCount = pageList.size();
						// This local array shadows the pages field only inside this branch; the
						// table updates below and the resolution pass after the loop use the
						// field.
						OPage[] pages = new OPage[pageCount];
						for (int j = 0; j < pageCount; j++) {
							Element pn = pageList.get(j);
							String str_id = pn.attributeValue("ID");
							String pagePath = pn.attributeValue("BaseLoc");
							if (StyleParser.hasText(pagePath)) {
								String pageFile = dirPath + pagePath;
								if (ShapeUtil.isExistingFile(pageFile) && isInsideBaseDir(pageFile)) {
									OPage pg = loadPage(pageFile, str_id);
									pages[j] = pg;
									if (this.pages == null) {
										this.pages = new Hashtable<>();
									}
									this.pages.put(str_id, pg);
								}
							}
						}
						document.setPages(pages);
					} else if ("Outlines".equals(tagName)) {
						readOutlines(child);
					} else if ("Permissions".equals(tagName)) {
						readPermissions(child);
					} else if ("Actions".equals(tagName)) {
					} else if ("VPreferences".equals(tagName)) {
						readViewPrefs(child);
					} else if ("Bookmarks".equals(tagName)) {
						readBookmarks(child);
					} else if ("Annotations".equals(tagName)) {
						// The Annotations text is relative to dirPath; readAnnotations looks pages
						// up in this.pages, so it finds only pages declared before this element.
						String filePath = child.getText();
						if (StyleParser.hasText(filePath)) {
							filePath = dirPath + filePath;
							if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
								readAnnotations(filePath, dirPath);
							}
						}
					} else if ("CustomTags".equals(tagName)) {
						// The CustomTags index file is also relative to dirPath, and ObjectRef
						// entries in the tag tree resolve only against pages and units read before
						// this point.
						String FilePath = child.getText();
						if (StyleParser.hasText(FilePath)) {
							FilePath = dirPath + FilePath;
							if (ShapeUtil.isExistingFile(FilePath) && isInsideBaseDir(FilePath)) {
								loadCustomTags(FilePath, dirPath);
							}
						}
					} else if ("Attachments".equals(tagName)) {
					} else if ("Extensions".equals(tagName)) {
					}
				}
				// Second pass: each Dest queued by readDest so far (from outlines, bookmarks, and
				// page or annotation actions) gets its OPage now that the pages are loaded; a
				// PageID without a matching page leaves that Dest without a page.
				if (pageRefIds != null && pages != null) {
					int count2 = pageRefIds.size();
					for (int i = 0; i < count2; i++) {
						String key = pageRefIds.get(i);
						Dest d = pageRefDests.get(i);
						OPage pg = pages.get(key);
						if (pg != null) {
							d.setPage(pg);
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Follows only the first CustomTag and its first FileLoc; the tag tree file is relative to
	 * dirPath and goes to loadTagTree.
	 */
	private void loadCustomTags(String tagsFilePath, String dirPath) {
		try {
			Element root = parseXml(tagsFilePath);
			if (root != null && "CustomTags".equalsIgnoreCase(root.getName())) {
				Element child = root.element("CustomTag");
				if (child != null) {
					Element nc = child.element("FileLoc");
					if (nc != null) {
						String filePath = nc.getText();
						if (StyleParser.hasText(filePath)) {
							filePath = dirPath + filePath;
							if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
								loadTagTree(filePath);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * 读取标记元素，<ObjectRef> 解析为对象引用
	 * 
	 * @param tag
	 * @param et
	 */
	private void readTagElement(Element tag, ODocElement et) {
		String tagName = tag.getName();
		// Each XML element becomes an ODocElement with all its attributes copied, and it is
		// appended to et before its children are read, so the tree keeps document order.
		ODocElement elem = new ODocElement();
		elem.setName(tagName);
		int count = tag.attributeCount();
		for (int m = 0; m < count; m++) {
			Attribute attr = tag.attribute(m);
			elem.addAttrs(attr.getName(), attr.getValue());
		}
		et.addChild(elem);
		List children = tag.elements();
		int count2 = children.size();
		for (int i = 0; i < count2; i++) {
			Element xj = (Element) children.get(i);
			// An ObjectRef is not descended into: PageRef selects the page from the pages table
			// and the element text selects the unit from unitsById. Either link stays unset when
			// its lookup fails, but the OObjectRef is still added as a value of the current
			// element.
			if ("ObjectRef".equals(xj.getName())) {
				OObjectRef objRef = new OObjectRef();
				String pageRef = xj.attributeValue("PageRef");
				if (pages != null && StyleParser.hasText(pageRef)) {
					OPage pg = pages.get(pageRef);
					if (pg != null) {
						objRef.setPage(pg);
					}
				}
				String objRefId = xj.getText();
				if (unitsById != null && StyleParser.hasText(objRefId)) {
					GraphicUnit obj = unitsById.get(objRefId);
					if (obj != null) {
						objRef.setObject(obj);
					}
				}
				elem.addValue(objRef);
			} else {
				// Any other child recurses with the new element as parent, so recursion depth
				// equals the XML nesting depth.
				readTagElement(xj, elem);
			}
		}
	}

	/**
	 * 读取文档信息 <DocInfo>
	 * 
	 * @param docInfo
	 */
	private void readDocInfo(Element docInfo) {
		// Relies on document already existing, which loadDocument ensures before dispatching
		// DocBody children.
		try {
			ODocInfo info = new ODocInfo();
			List<Element> tags = docInfo.elements();
			int count = tags.size();
			for (int i = 0; i < count; i++) {
				Element tag = tags.get(i);
				String tagName = tag.getName();
				if ("Title".equals(tagName)) {
				} else if ("Author".equals(tagName)) {
				} else if ("Subject".equals(tagName)) {
				} else if ("Abstract".equals(tagName)) {
				} else if ("CreationDate".equals(tagName)) {
				} else if ("ModDate".equals(tagName)) {
				} else if ("DocUsage".equals(tagName)) {
				} else if ("Keywords".equals(tagName)) {
				} else if ("CreationDate".equals(tagName)) {
				}				
			}
			document.setDocInfo(info);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * 读取一个书签
	 * 
	 * @param bookmarkElement
	 */
	private OBookmark readBookmark(Element bookmarkElement) {
		// Name is null when the attribute is absent; readDest also queues the destination's PageID
		// for binding after the pages are loaded.
		String bookmarkName = bookmarkElement.attributeValue("Name");
		Element destElement = bookmarkElement.element("Dest");
		Dest dest = readDest(destElement);
		return new OBookmark(bookmarkName, dest);
	}
	
	/**
	 * 读取书签列表 <Bookmarks>
	 * 
	 * @param bookmarks
	 */
	private void readBookmarks(Element bookmarks) {
		// Array order follows the Bookmark elements in the file, one slot per Bookmark.
		List<Element> marks = bookmarks.elements("Bookmark");
		int count = marks.size();
		OBookmark[] bks = new OBookmark[count];
		for (int k = 0; k < count; k++) {
			OBookmark bookmark = readBookmark(marks.get(k));
			bks[k] = bookmark;
		}
		document.setBookmarks(bks);
	}
	
	/**
	 * 读取文档权限 <Permissions>
	 * 
	 * @param permissions
	 */
	private void readPermissions(Element permissions) {
		List<Element> rights = permissions.elements();
		int count = rights.size();
		for (int k = 0; k < count; k++) {
			Element unit = rights.get(k);
			String tagName = unit.getName();
			if ("Edit".equals(tagName)) {
			} else if ("Annot".equals(tagName)) {
			} else if ("Export".equals(tagName)) {
			} else if ("Signature".equals(tagName)) {
			} else if ("Watermark".equals(tagName)) {
			} else if ("PrintScreen".equals(tagName)) {
			} else if ("Print".equals(tagName)) {
				unit.attributeValue("Printable");
				unit.attributeValue("Copies");
			} else if ("ValidPeriod".equals(tagName)) {
				unit.attributeValue("StartDate");
				unit.attributeValue("EndDate");
			}
		}
	}
	
	/**
	 * 读取阅读方式 <VPreferences>
	 * 
	 * @param vpsElement
	 */
	private void readViewPrefs(Element vpsElement) {
		List<Element> vps = vpsElement.elements();
		int count = vps.size();
		for (int k = 0; k < count; k++) {
			Element node = vps.get(k);
			String tagName = node.getName();
			if ("PageMode".equals(tagName)) {
			} else if ("PageLayout".equals(tagName)) {
			} else if ("TabDisplay".equals(tagName)) {
			} else if ("HideToolbar".equals(tagName)) {
			} else if ("HideMenubar".equals(tagName)) {
			} else if ("HideWindowUI".equals(tagName)) {
			} else if ("ZoomMode".equals(tagName)) {
			} else if ("Zoom".equals(tagName)) {
			}
		}
	}
	
	/**
	 * 读取一个目录节点 <OutlineElem>
	 * 
	 * @param outlineElem
	 * @param parent
	 */
	private OutlineElem readOutline(Element outlineElem, OutlineElem parent) {
		// A missing Title becomes an empty string. The node is created with its parent first, then
		// its actions, then its children recursively, so each child is built with a reference to
		// an existing parent. setKids is called only when OutlineElem children exist, so leaf
		// nodes get no kids array.
		String title = outlineElem.attributeValue("Title");
		if (title == null) {
			title = "";
		}
		OutlineElem node = new OutlineElem(parent, title);
		Element actions = outlineElem.element("Actions");
		if (actions != null) {
			node.setActions(getActionList(actions));
		}
		List<Element> kids = outlineElem.elements("OutlineElem");
		int count = kids.size();
		if (count > 0) {
			OutlineElem[] elems = new OutlineElem[count];
			for (int k = 0; k < count; k++) {
				OutlineElem childElem = readOutline(kids.get(k), node);
				elems[k] = childElem;
			}
			node.setKids(elems);
		}
		return node;
	}
	
	/**
	 * <Outlines> ~ readOutline() 读取目录
	 * 
	 * @param outlines
	 */
	private void readOutlines(Element outlines) {
		// A synthetic root with no parent and an empty title holds the top-level OutlineElem
		// nodes; unlike inner nodes it always gets a kids array, even one of length zero.
		List<Element> oes = outlines.elements("OutlineElem");
		int count = oes.size();
		OutlineElem root = new OutlineElem(null, "");
		OutlineElem[] kids = new OutlineElem[count];
		for (int i = 0; i < count; i++) {
			kids[i] = readOutline(oes.get(i), root);
		}
		root.setKids(kids);
		document.setRootOutline(root);
	}

	/**
	 * 获取动作列表 <Actions>
	 * 
	 * @param actions
	 */
	private OAction[] getActionList(Element actions) {
		// One slot per Action element, in order; a slot is null when readAction finds no child
		// that yields an action.
		List<Element> acts = actions.elements("Action");
		int count = acts.size();
		OAction[] actionList = new OAction[count];
		for (int m = 0; m < count; m++) {
			Element elem = acts.get(m);
			OAction act = readAction(elem);
			actionList[m] = act;
		}
		return actionList;
	}
	
	/**
	 * 读取一个动作
	 * 
	 * @param elem - 动作标签
	 */
	private OAction readAction(Element elem) {
		// The result comes from the last child that yields an action: for a Goto followed by a
		// URI, the URIAction is returned. Region and GotoA children produce nothing, so an Action
		// holding only those returns null. Movie and Sound need the ResourceID already in
		// mediaPaths and the file present inside baseDir; the ID is also passed as an int,
		// defaulting to 0.
		OAction action = null;
		String eventName = elem.attributeValue("Event");
		List<Element> children = elem.elements();
		int childCount = children.size();
		for (int i = 0; i < childCount; i++) {
			Element child = children.get(i);
			String tagName = child.getName();
			if ("Region".equals(tagName)) {
			} else if ("Goto".equals(tagName)) {
				Element destElem = child.element("Dest");
				if (destElem != null) {
					Dest dest = readDest(destElem);
					action = new GotoAction(eventName, dest);
				}
			} else if ("URI".equals(tagName)) {
				String url = child.attributeValue("URI");
				if (StyleParser.hasText(url)) {
					action = new URIAction(eventName, url);
				}
			} else if ("GotoA".equals(tagName)) {
			} else if ("Movie".equals(tagName)) {
				String resId = child.attributeValue("ResourceID");
				if (mediaPaths != null && StyleParser.hasText(resId)) {
					String filePath = mediaPaths.get(resId);
					if (StyleParser.hasText(filePath)) {
						if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
							action = new MovieAction(eventName, filePath, NumberParser2.parseInt(resId, 0));
						}
					}
				}
			} else if ("Sound".equals(tagName)) {
				String resId = child.attributeValue("ResourceID");
				if (mediaPaths != null && StyleParser.hasText(resId)) {
					String filePath = mediaPaths.get(resId);
					if (StyleParser.hasText(filePath)) {
						if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
							action = new SoundAction(eventName, filePath, NumberParser2.parseInt(resId, 0));
						}
					}
				}
			}
		}
		return action;
	}
	
	/**
	 * 读取目标位置
	 * 
	 * @param destElement
	 */
	private Dest readDest(Element destElement) {
		// Left, Top, Right and Bottom default to 0 and are converted with toPoints, while Zoom
		// defaults to 1 and is left unscaled; the Dest constructor takes them as left, right, top,
		// bottom.
		String str_Left = destElement.attributeValue("Left");
		String str_Top = destElement.attributeValue("Top");
		String str_Right = destElement.attributeValue("Right");
		String str_Bottom = destElement.attributeValue("Bottom");
		String str_Zoom = destElement.attributeValue("Zoom");
		float left = toPoints(NumberParser2.parseFloat(str_Left, 0));
		float top = toPoints(NumberParser2.parseFloat(str_Top, 0));
		float right = toPoints(NumberParser2.parseFloat(str_Right, 0));
		float bottom = toPoints(NumberParser2.parseFloat(str_Bottom, 0));
		float zoom = (float) NumberParser2.parseFloat(str_Zoom, 1);
		Dest dest = new Dest(left, right, top, bottom, zoom);
		String destType = destElement.attributeValue("Type");
		dest.setType(destType);
		// The page is not looked up here because pages may not be loaded yet; the ID and the Dest
		// are queued together and bound in the second pass of loadDocumentXml.
		String pid = destElement.attributeValue("PageID");
		if (StyleParser.hasText(pid)) {
			if (pageRefIds == null) {
				pageRefIds = new Vector<>();
				pageRefDests = new Vector<>();
			}
			pageRefIds.addElement(pid);
			pageRefDests.addElement(dest);
		}
		return dest;
	}
	
	/**
	 * Builds a text object from common attributes, font, size, weight, italic flag and TextCode
	 * children. The font is fetched from the document library by ID, so PublicRes fonts must
	 * already be registered; a missing or unparsable Font attribute yields ID 0.
	 */
	private TextObject readTextObject(Element textObjectElement) {
		TextObject textObj = new TextObject(document);
		readCommonAttrs(textObjectElement, textObj);
		String sf = textObjectElement.attributeValue("Font"); // 取得字体ID
		int fontId = NumberParser2.parseInt(sf, 0);
		textObj.setFont(fontId);
		OFont font = document.getLib().getFont(fontId);
		String sizeText = textObjectElement.attributeValue("Size"); // 取得字体大小
		if (StyleParser.hasText(sizeText)) {
			float size = NumberParser2.parseFloat(sizeText, 0);
			textObj.setSize(toPoints(size));
		}
		String boltText = textObjectElement.attributeValue("Weight"); // 取得加粗属性
		if (StyleParser.hasText(boltText)) {
			// Weight above 400 counts as bold: 700 sets bold, 400 does not, and an unparsable
			// value falls back to 400 and so is not bold.
			int w = NumberParser2.parseInt(boltText, 400);
			textObj.setBold(w > 400);
		}
		String italicText = textObjectElement.attributeValue("Italic"); // 取得倾斜属性
		if (StyleParser.hasText(italicText)) {
			boolean italic = ColorUtil.isTrue(italicText);
			textObj.setItalic(italic);
		}
		List<Element> codeElements = textObjectElement.elements();
		int count = codeElements.size();
		for (int k = 0; k < count; k++) {
			Element cd = codeElements.get(k);
			String nm = cd.getName();
			// Only TextCode children are read; X and Y are converted with toPoints, and DeltaX and
			// DeltaY may use the compressed g form expanded by parseFloatArray.
			if ("TextCode".equals(nm)) {
				TextCode tc = new TextCode();
				String xText = cd.attributeValue("X");
				if (StyleParser.hasText(xText)) {
					float x = NumberParser2.parseFloat(xText, 0);
					tc.setX(toPoints(x));
				}
				String yText = cd.attributeValue("Y");
				if (StyleParser.hasText(yText)) {
					float y = NumberParser2.parseFloat(yText, 0);
					tc.setY(toPoints(y));
				}
				String deltaXText = cd.attributeValue("DeltaX");
				if (StyleParser.hasText(deltaXText)) {
					String[] a = ColorUtil.splitList(deltaXText);
					float[] diffX = parseFloatArray(a);
					tc.setDeltaX(diffX);
				}
				String deltaYText = cd.attributeValue("DeltaY");
				if (StyleParser.hasText(deltaYText)) {
					String[] a = ColorUtil.splitList(deltaYText);
					float[] diffY = parseFloatArray(a);
					tc.setDeltaY(diffY);
				}
				String text = cd.getText();
				if (StyleParser.hasText(text)) {
					char[] chars = text.toCharArray();
					if (font != null) {
						String fontName = font.getFontName();
						// For Wingdings and Symbol, characters 0x20 to 0xFF are moved into the
						// 0xF000 private-use block, where those symbol fonts place their glyphs;
						// 'A' (0x41) becomes 0xF041, and characters outside that range stay
						// unchanged.
						if ("Wingdings".equalsIgnoreCase(fontName) || "Symbol".equalsIgnoreCase(fontName)) {
							int charCount = chars.length;
							for (int i = 0; i < charCount; i++) {
								char c = chars[i];
								if (c >= 0x20 && c <= 0xff) {
									c += 0xf000;
									chars[i] = c;
								}
							}
						}
					}
					tc.setText(chars);
				}
				textObj.appendTextCode(tc);
			}
		}
		return textObj;
	}
	
	/**
	 * Expands an OFD delta list into converted floats. Each plain token adds one value. The token
	 * g (any case) starts a group whose next token is a repeat count and whose following token is
	 * added that many times. For 1 g 3 2 5 the result is toPoints of 1, 2, 2, 2, 5. A count that
	 * is not an integer makes Integer.parseInt throw NumberFormatException to the caller, and a
	 * count of 0 or less drops the value.
	 */
	public static float[] parseFloatArray(String[] a) {
		Vector v = new Vector();
		int state = 0;
		int g = 0;
		for (String text : a) {
			if ("g".equalsIgnoreCase(text)) {
				state++;
				continue;
			}
			switch (state) {
			case 1:
				g = Integer.parseInt(text);
				state++;
				break;
			case 2:
				if (g > 0) {
					for (int i = 0; i < g; i++) {
						float f = toPoints(NumberParser2.parseFloat(text, 0));
						v.add(f);
					}
					g = 0;
				}
				state = 0;
				break;
			default:
				float f = toPoints(NumberParser2.parseFloat(text, 0));
				v.add(f);
				break;
			}
		}
		float[] diffX = new float[v.size()];
		for (int i = 0; i < v.size(); i++) {
			diffX[i] = (Float) v.get(i);
		}
		v.clear();
		return diffX;
	}
	
	/**
	 * 读取颜色节点 ~ 解析颜色 <FillColor>, <StrokeColor>
	 * 
	 * @param participant - 参与者
	 * @param color - 颜色节点，<FillColor> 或 <StrokeColor>
	 * @param isFill - 是否填充颜色
	 */
	private void readColor(GraphicUnit participant, Element color, boolean isFill) {
		// Value needs at least three components; the first three become the RGB, and further ones
		// are parsed but not used for the colour. Alpha defaults to 0xff, and the participant's
		// alpha is set only for non-opaque colours: Value 255 0 0 with Alpha 128 gives
		// half-transparent red and setAlpha(128).
		String colorValue = color.attributeValue("Value");
		OColor backColor = new OColor();
		if (StyleParser.hasText(colorValue)) {
			String[] a = ColorUtil.splitList(colorValue);
			int count = a.length;
			if (count >= 3) {
				short[] rgb = new short[count];
				for (int i = 0; i < count; i++) {
					int v = NumberParser2.parseInt(a[i], 0);
					rgb[i] = (short) v;
				}
				String transparent = color.attributeValue("Alpha");
				int alpha = NumberParser2.parseInt(transparent, 0xff);
				if (isFill) {
					participant.setFillColor(ConstantPool.colorFromArgb(rgb[0], rgb[1], rgb[2], alpha));
				} else {
					participant.setStrokeColor(ConstantPool.colorFromArgb(rgb[0], rgb[1], rgb[2], alpha));
				}
				if (alpha != 255) {
					participant.setAlpha(alpha);
				}
				backColor.setValue(new short[] {rgb[0], rgb[1], rgb[2]});
				backColor.setAlpha(alpha);
			}
		}
		// Shadings are attached to the same OColor even when Value is absent; in that case the
		// OColor carries only the shading.
		Element axialShd = color.element("AxialShd");
		if (axialShd != null) {
			backColor.setAxialShd(new OAxialShd(axialShd));
		}
		Element radialShd = color.element("RadialShd");
		if (radialShd != null) {
			backColor.setRadialShd(new ORadialShd(radialShd));
		}
		// The OColor, with or without RGB and shadings, is handed to the participant at the end,
		// after any ARGB colour set above.
		if (isFill) {
			participant.setFillColor(backColor);
		} else {
			participant.setStrokeColor(backColor);
		}
	}
	
	/**
	 * The image path is set only when ResourceID is registered in mediaPaths, so resource files
	 * must be read first, and the file must exist inside baseDir. A .png extension in any case
	 * marks the image as having alpha.
	 */
	private OImage readImageObject(Element elem) {
		OImage image = new OImage(document);
		readCommonAttrs(elem, image);
		String resId = elem.attributeValue("ResourceID");
		if (mediaPaths != null && StyleParser.hasText(resId)) {
			String imagePath = mediaPaths.get(resId);
			if (StyleParser.hasText(imagePath)) {
				if (ShapeUtil.isExistingFile(imagePath) && isInsideBaseDir(imagePath)) {
					image.setImagePath(imagePath);
					if (imagePath.toLowerCase().endsWith(".png")) {
						image.setAlpha(true);
					}
				}
			}
		}
		return image;
	}
	
	/**
	 * Fills the supplied OPath, or a subclass such as OPathMark, and returns the same object.
	 * Stroke defaults to true; Rule is 0 only for the exact string Even-Odd and 1 for anything
	 * else, absent included. The AbbreviatedData text is stored unparsed.
	 */
	private OPath readPath(Element pathObjectElement, OPath path) {
		readCommonAttrs(pathObjectElement, path);
		path.setStroke(ColorUtil.parseBoolOr(pathObjectElement.attributeValue("Stroke"), true));
		String rule = pathObjectElement.attributeValue("Rule");
		if (!"Even-Odd".equals(rule)) {
			path.setRule((byte) 1);
		} else {
			path.setRule((byte) 0);
		}
		Element abbrData = pathObjectElement.element("AbbreviatedData");
		if (abbrData != null) {
			path.setAbbreviatedData(abbrData.getText());
		}
		return path;
	}
	
	/**
	 * 读取一个笔迹批注 <Annot>
	 */
	private void readInkAnnots(Element annotElem, Vector<GraphicUnit> units) {
		// Only Type Path annotations are read. Each PathObject in Appearance becomes its own
		// OPathMark carrying the annotation's creator, last modification time and ink mark ID, and
		// is appended to units in order.
		String type = annotElem.attributeValue("Type");
		if ("Path".equals(type)) {
			String creator = annotElem.attributeValue("Creator");
			String modDate = annotElem.attributeValue("LastModDate");
			String markId = annotElem.attributeValue("InkMarkID");
			Element appearance = annotElem.element("Appearance");
			if (appearance != null) {
				List<Element> paths = appearance.elements("PathObject");
				int count = paths.size();
				for (int k = 0; k < count; k++) {
					OPathMark mark = new OPathMark(0);
					if (StyleParser.hasText(creator)) {
						mark.setCreator(creator);
					}
					if (StyleParser.hasText(modDate)) {
						long date = parseDate(modDate);
						mark.setLastModDate(date);
					}
					if (StyleParser.hasText(markId)) {
						mark.setMarkID(markId);
					}
					OPath path = readPath(paths.get(k), mark);
					units.addElement(path);
				}
			}
		}
	}
	
	/**
	 * Parses a yyyy-MM-dd date in the default time zone and returns epoch milliseconds, or 0 on
	 * any failure; DateFormat.parse may stop before the end of the text, so anything after the
	 * date part is ignored.
	 */
	public static long parseDate(String xs) {
		try {
			SimpleDateFormat sdf = null;
			sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date date = sdf.parse(xs);
			return date.getTime();
		} catch(Exception e) {
			return 0;
		}
	}

	/**
	 * 读取零件通用属性
	 */
	private void readCommonAttrs(Element objNode, GraphicUnit participant) {
		// A unit with an ID is registered under the ID string, and its numeric ID falls back to 0
		// when the string is not a number; this registration lets custom-tag ObjectRef entries
		// find the unit later.
		String sid = objNode.attributeValue("ID");
		if (StyleParser.hasText(sid)) {
			int id = NumberParser2.parseInt(sid, 0);
			participant.setID(id);
			if (unitsById == null) {
				unitsById = new Hashtable<>();
			}
			unitsById.put(sid, participant);
		}
		// Boundary is x y width height; any other count leaves the bound unset. 10 20 100 50
		// becomes a box at toPoints(10), toPoints(20) sized toPoints(100) by toPoints(50).
		String boundary = objNode.attributeValue("Boundary"); // 读取对象的边界
		if (StyleParser.hasText(boundary)) {
			String[] arr = ColorUtil.splitList(boundary);
			if (arr.length == 4) {
				OBox boundBox = new OBox();
				float x = NumberParser2.parseFloat(arr[0], 0);
				boundBox.setX(toPoints(x));
				float y = NumberParser2.parseFloat(arr[1], 0);
				boundBox.setY(toPoints(y));
				float width = NumberParser2.parseFloat(arr[2], 0);
				boundBox.setWidth(toPoints(width));
				float height = NumberParser2.parseFloat(arr[3], 0);
				boundBox.setHeight(toPoints(height));
				participant.setBound(boundBox);
			}
		}
		String name = objNode.attributeValue("Name");
		if (StyleParser.hasText(name)) {
			participant.setName(name);
		}
		String visible = objNode.attributeValue("Visible");
		if (StyleParser.hasText(visible)) {
			boolean b = ColorUtil.isTrue(visible);
			participant.setVisible(b);
		}
		// CTM keeps its value count; the first four entries, the linear part, stay unscaled, while
		// entries 4 and 5, the translation, are converted like other lengths.
		String matrixText = objNode.attributeValue("CTM");
		if (StyleParser.hasText(matrixText)) {
			String[] a = ColorUtil.splitList(matrixText);
			int count = a.length;
			float[] m = new float[count];
			for (int k = 0; k < count; k++) {
				float v = NumberParser2.parseFloat(a[k], 0);
				if (k > 3) {
					v = toPoints(v);
				}
				m[k] = v;
			}
			participant.setCTM(m);
		}
		// A positive line width is converted; an absent, zero or negative value gives 1 without
		// conversion.
		String lineWidth = objNode.attributeValue("LineWidth");
		float lineWidthPoints = NumberParser2.parseFloat(lineWidth, 0);
		if (lineWidthPoints > 0) {
			lineWidthPoints = toPoints(lineWidthPoints);
		} else {
			lineWidthPoints = 1f;
		}
		// Cap and Join map to 0, 1, 2 for Butt, Round, Square and for Miter, Round, Bevel; unknown
		// or missing values give 0.
		String cap = objNode.attributeValue("Cap");
		int capFlag = 0;
		if ("Round".equals(cap)) {
			capFlag = 1;
		} else if ("Square".equals(cap)) {
			capFlag = 2;
		}
		String join_text = objNode.attributeValue("Join");
		int join = 0;
		if ("Round".equals(join_text)) {
			join = 1;
		} else if ("Bevel".equals(join_text)) {
			join = 2;
		}
		// MiterLimit follows the same rule as LineWidth, with 10 as the unconverted default.
		String miterLimit = objNode.attributeValue("MiterLimit");
		float miterPoints = NumberParser2.parseFloat(miterLimit, 0);
		if (miterPoints > 0) {
			miterPoints = toPoints(miterPoints);
		} else {
			miterPoints = 10f;
		}
		// DashOffset defaults to 0. Each DashPattern entry is converted, and without DashPattern
		// null is passed on.
		String dashOffset = objNode.attributeValue("DashOffset");
		float dashOffsetPoints = toPoints(NumberParser2.parseFloat(dashOffset, 0));
		float[] dashPattern = null;
		String sp = objNode.attributeValue("DashPattern");
		if (StyleParser.hasText(sp)) {
			String[] a = ColorUtil.splitList(sp);
			int count2 = a.length;
			dashPattern = new float[count2];
			for (int i = 0; i < count2; i++) {
				float f = NumberParser2.parseFloat(a[i], 0);
				f = toPoints(f);
				dashPattern[i] = f;
			}
		}
		// Drawing parameters are set on every unit, using the defaults above where attributes are
		// missing.
		participant.setDrawParam(lineWidthPoints, capFlag, join, miterPoints, dashPattern, dashOffsetPoints);
		List<Element> children = objNode.elements();
		int count = children.size();
		for (int k = 0; k < count; k++) {
			Element ee = children.get(k);
			String tagName = ee.getName();
			if ("FillColor".equals(tagName)) {
				readColor(participant, ee, true);
			} else if ("StrokeColor".equals(tagName)) {
				readColor(participant, ee, false);
			} else if ("Clips".equals(tagName)) {
				Element clip = ee.element("Clip");
				if (clip != null) {
					Element area = clip.element("Area");
					if (area != null) {
						Element pathElement = area.element("Path");
						if (pathElement != null) {
							OPath path = readPath(pathElement, new OPath(0));
							OArea ar = new OArea(path);
							OClip oclip = new OClip(ar);
							participant.setClip(oclip);
						}
					}
				}
			} else if ("Actions".equals(tagName)) {
				Element action = ee.element("Action");
				if (action != null) {
					OAction act = readAction(action);
					participant.setAction(act);
				}
			}
		}
	}
	
	/**
	 * 读取批注索引文件 <Annotations>，将各页批注加入内容层
	 * 
	 * @param annotsFilePath
	 * @param dirPath
	 */
	private void readAnnotations(String annotsFilePath, String dirPath) {
		// Annotations is an index of Page entries. Each page ID is looked up among the loaded
		// pages, and that page's annotation file, relative to dirPath, is read into the page's
		// content layer. Entries whose page, content layer or file cannot be found are skipped,
		// and a null root returns without effect.
		Element root = parseXml(annotsFilePath);
		if (root != null && "Annotations".equalsIgnoreCase(root.getName())) {
			List<Element> pageList = root.elements("Page");
			int count = pageList.size();
			for (int k = 0; k < count; k++) {
				Element pageNode = pageList.get(k);
				String pageId = pageNode.attributeValue("PageID");
				if (pages != null && StyleParser.hasText(pageId)) {
					OPage page = pages.get(pageId);
					if (page != null) {
						OLayer layer = page.getLayer(OLayer.LAYERTYPE_CONTENT);
						if (layer != null) {
							Element fileLoc = pageNode.element("FileLoc");
							if (fileLoc != null) {
								String fileName = fileLoc.getText();
								if (StyleParser.hasText(fileName)) {
									String filePath = dirPath + fileName;
									if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
										readAnnots(filePath, layer);
									}
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 读取一页的批注文件 <PageAnnot>
	 * 
	 * @param filePath
	 * @param layer
	 */
	private void readAnnots(String filePath, OLayer layer) {
		// Collects units from every Annot in order; the layer's annotation list is set only when
		// at least one path was produced.
		Element root = parseXml(filePath);
		if (root != null && "PageAnnot".equalsIgnoreCase(root.getName())) {
			List<Element> annots = root.elements("Annot");
			Vector<GraphicUnit> units = new Vector<GraphicUnit>();
			int count = annots.size();
			for (int k = 0; k < count; k++) {
				Element annot = annots.get(k);
				readInkAnnots(annot, units);
			}
			if (units.size() > 0) {
				layer.setAnnots(units);
			}
		}
	}
	
	/**
	 * 读取复合图元内容中的对象，以复合图元 ID 为键保存
	 * 
	 * @param containerType
	 * @param container
	 */
	private void readBlockObjects(String containerType, Element container) {
		// units holds one graphic unit per composite ID: each object put under the same
		// containerType replaces the previous one, so for a block with three objects the last one
		// read remains.
		if (units == null) {
			units = new Hashtable<>();
		}
		List<Element> objects = container.elements();
		int count = objects.size();
		for (int k = 0; k < count; k++) {
			Element objNode = objects.get(k);
			String objName = objNode.getName();
			if ("TextObject".equals(objName)) {
				TextObject textObj = readTextObject(objNode);
				units.put(containerType, textObj);
			} else if ("PathObject".equals(objName)) {
				OPath path = readPath(objNode, new OPath(0));
				units.put(containerType, path);
			} else if ("ImageObject".equals(objName)) {
				OImage img = readImageObject(objNode);
				units.put(containerType, img);
			} else if ("PageBlock".equals(objName)) {
				// PageBlock contents are stored under the same key; readObjectList needs units to
				// exist, which the check at the top of this method ensures.
				readObjectList(containerType, objNode);
			}
		}
	}
	
	/**
	 * Composite graphic unit ID to unit, filled by readBlockObjects and readObjectList.
	 */
	private Hashtable<String,GraphicUnit> units;
	/**
	 * Reads the objects of a PageBlock under the block's composite ID and must only run after
	 * units is created; a PageBlock nested inside it is not descended into.
	 */
	private void readObjectList(String containerType, Element blockNode) {
		List<Element> objects = blockNode.elements();
		int count = objects.size();
		for (int k = 0; k < count; k++) {
			Element objNode = objects.get(k);
			String objName = objNode.getName();
			if ("TextObject".equals(objName)) {
				TextObject textObj = readTextObject(objNode);
				units.put(containerType, textObj);
			} else if ("PathObject".equals(objName)) {
				OPath path = readPath(objNode, new OPath(0));
				units.put(containerType, path);
			} else if ("ImageObject".equals(objName)) {
				OImage img = readImageObject(objNode);
				units.put(containerType, img);
			}
		}
	}

	/**
	 * 读取层节点
	 * 
	 * @param pageNode - 层节点
	 */
	private OLayer readLayer(Element pageNode) {
		// ID defaults to 0, and any Type other than Foreground or Background (case ignored) makes
		// a content layer. Text, path and image objects are kept in document order, and other
		// elements are skipped.
		String s_id = pageNode.attributeValue("ID");
		int id = NumberParser2.parseInt(s_id, 0);
		OLayer layer = new OLayer(id);
		String type = pageNode.attributeValue("Type");
		if ("Foreground".equalsIgnoreCase(type)) {
			layer.setType(OLayer.LAYERTYPE_FORE);
		} else if ("Background".equalsIgnoreCase(type)) {
			layer.setType(OLayer.LAYERTYPE_BACK);
		} else {
			layer.setType(OLayer.LAYERTYPE_CONTENT);
		}
		List<Element> objectContainer = pageNode.elements();
		Vector<GraphicUnit> container = new Vector<GraphicUnit>();
		int count = objectContainer.size();
		for (int k = 0; k < count; k++) {
			Element objNode = objectContainer.get(k);
			String objName = objNode.getName();
			if ("TextObject".equals(objName)) {
				TextObject textObj = readTextObject(objNode);
				container.addElement(textObj);
			} else if ("PathObject".equals(objName)) {
				OPath path = readPath(objNode, new OPath(0));
				container.addElement(path);
			} else if ("ImageObject".equals(objName)) {
				OImage img = readImageObject(objNode);
				container.addElement(img);
			}
		}
		GraphicUnit[] units = container.toArray(new GraphicUnit[container.size()]);
		layer.setUnits(units);
		return layer;
	}

	/**
	 * 读取页
	 * 
	 * @param pagePath - 页文件路径
	 * @param pageId - 页 ID
	 */
	private OPage loadPage(String pagePath, String pageId) {
		// Returns the page, or null when the root is missing or not Page or an exception occurs.
		// Locations inside the page are relative to pageDir, the page file's directory. PageRes is
		// loaded when the loop reaches it, so a PageRes listed after Content is not yet registered
		// while that page's objects are read.
		try {
			Element root = parseXml(pagePath);
			if (root != null && "Page".equalsIgnoreCase(root.getName())) {
				OPage page = new OPage(document);
				// The page ID comes from the Pages entry's ID attribute, with 0 when it is not
				// numeric.
				page.setID(NumberParser2.parseInt(pageId, 0));
				int dPos = pagePath.lastIndexOf("/");
				String pageDir = pagePath.substring(0, dPos + 1);
				List<Element> pageElements = root.elements();
				int count = pageElements.size();
				for (int k = 0; k < count; k++) {
					Element pageNode = pageElements.get(k);
					String tagName = pageNode.getName();
					if ("Area".equals(tagName)) {
						PageArea pageArea = readPageArea(pageNode);
						page.setPageArea(pageArea);
					} else if ("Content".equals(tagName)) {
						List<Element> layers = pageNode.elements("Layer");
						int count2 = layers.size();
						OLayer[] sublayers = new OLayer[count2];
						for (int i = 0; i < count2; i++) {
							Element layer = layers.get(i);
							OLayer l = readLayer(layer);
							sublayers[i] = l;
						}
						page.setLayers(sublayers);
					} else if ("Actions".equals(tagName)) {
					} else if ("PageRes".equals(tagName)) {
						String fileName = pageNode.getText();
						if (StyleParser.hasText(fileName)) {
							String filePath = pageDir + fileName;
							loadResources(filePath);
						}
					} else if ("Template".equals(tagName)) {
						// Templates come from CommonData; an unknown TemplateID leaves the page
						// without one. The same OTemplate object is shared by every page that uses
						// it, so setZOrder changes it for all of them.
						String tid = pageNode.attributeValue("TemplateID");
						String zorder = pageNode.attributeValue("ZOrder");
						OTemplate template = null;
						if (templates != null) {
							template = templates.get(tid);
						}
						if (template != null) {
							template.setZOrder(zorder);
							page.setTemplate(template);
						}
					}
				}
				return page;
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
		return null;
	}
	
	/**
	 * TemplateID to template, filled by loadTemplate while CommonData is read.
	 */
	private Hashtable<String,OTemplate> templates;
	/**
	 * Reads a template page the same way loadPage reads a page, without template references, and
	 * registers it under tid; nothing is registered when the root is missing or not Page.
	 */
	private void loadTemplate(String tid, String path) {
		try {
			Element root = parseXml(path);
			if (root != null && "Page".equalsIgnoreCase(root.getName())) {
				OTemplate template = new OTemplate(document);
				template.setID(NumberParser2.parseInt(tid, 0));
				int dPos = path.lastIndexOf("/");
				String pageDir = path.substring(0, dPos + 1);
				List<Element> pageElements = root.elements();
				int count = pageElements.size();
				for (int k = 0; k < count; k++) {
					Element pageNode = pageElements.get(k);
					String tagName = pageNode.getName();
					if ("Area".equals(tagName)) {
						PageArea pageArea = readPageArea(pageNode);
						template.setPageArea(pageArea);
					} else if ("Content".equals(tagName)) {
						List<Element> layers = pageNode.elements("Layer");
						int count2 = layers.size();
						OLayer[] sublayers = new OLayer[count2];
						for (int i = 0; i < count2; i++) {
							Element layer = layers.get(i);
							OLayer l = readLayer(layer);
							sublayers[i] = l;
						}
						template.setLayers(sublayers);
					} else if ("Actions".equals(tagName)) {
					} else if ("PageRes".equals(tagName)) {
						String fileName = pageNode.getText();
						if (StyleParser.hasText(fileName)) {
							String filePath = pageDir + fileName;
							loadResources(filePath);
						}
					}
				}
				if (templates == null) {
					templates = new Hashtable<>();
				}
				templates.put(tid, template);
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * The existence check is left to parseXml, which returns null for a missing file, so only the
	 * base-directory check is made here. DrawParams, MultiMedias and CompositeGraphicUnits are
	 * registered in their tables for later lookups.
	 */
	private void loadResources(String resFilePath) {
		try {
			if (!isInsideBaseDir(resFilePath)) {
				return;
			}
			Element root = parseXml(resFilePath);
			if (root != null && "Res".equalsIgnoreCase(root.getName())) {
				List<Element> children = root.elements();
				int count = children.size();
				for (int k = 0; k < count; k++) {
					Element res = children.get(k);
					String tagName = res.getName();
					if ("DrawParams".equals(tagName)) {
						readDrawParams(res);
					} else if ("MultiMedias".equals(tagName)) {
						readMultiMedia(resFilePath, res);
					} else if ("CompositeGraphicUnits".equals(tagName)) {
						readCompositeUnits(res);
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Each CompositeGraphicUnit child (case ignored) is read through readContents; other children
	 * are skipped.
	 */
	private void readCompositeUnits(Element compositeGraphicUnits) {
		if (compositeGraphicUnits == null) return;
		List<Element> cgb = compositeGraphicUnits.elements();
		int count = cgb.size();
		for (int k = 0; k < count; k++) {
			Element cgbNode = cgb.get(k);
			String tagName = cgbNode.getName();
			if ("CompositeGraphicUnit".equalsIgnoreCase(tagName)) {
				readContents(cgbNode);
			}
		}
	}
	
	/**
	 * The block's ID becomes the key under which its Content objects are stored in units.
	 */
	private void readContents(Element pageBlock) {
		if (pageBlock == null) return;
		List<Element> layers = pageBlock.elements();
		String blockId = pageBlock.attributeValue("ID");
		int count = layers == null ? 0 : layers.size();
		for (int k = 0; k < count; k++) {
			Element layerNode = layers.get(k);
			String tagName = layerNode.getName();
			if ("Content".equalsIgnoreCase(tagName)) {
				readBlockObjects(blockId, layerNode);
			}
		}
	}
	
	/**
	 * Each DrawParam is registered in the document library under its numeric ID, 0 if unparsable.
	 * Unlike readCommonAttrs, LineWidth and MiterLimit are stored as given, without toPoints, and
	 * only when numeric; colours keep every parsed component, not just three.
	 */
	private void readDrawParams(Element drawParams) {
		if (drawParams == null) return;
		List<Element> params = drawParams.elements();
		int count = params.size();
		for (int k = 0; k < count; k++) {
			Element paramNode = params.get(k);
			String tagName = paramNode.getName();
			if ("DrawParam".equalsIgnoreCase(tagName)) {
				ODrawParam param = new ODrawParam();
				String pid = paramNode.attributeValue("ID");
				int id = NumberParser2.parseInt(pid, 0);
				param.setID(id);
				String l = paramNode.attributeValue("LineWidth");
				if (StyleParser.isNumeric(l)) {
					double lineWidth = NumberParser2.parseDouble(l, 0);
					param.setLineWidth(lineWidth);
				}
				String m = paramNode.attributeValue("MiterLimit");
				if (StyleParser.isNumeric(m)) {
					double miterLimit = NumberParser2.parseDouble(m, 0);
					param.setMiterLimit(miterLimit);
				}
				List<Element> children = paramNode.elements();
				int count2 = children.size();
				for (int i = 0; i < count2; i++) {
					Element node = children.get(i);
					tagName = node.getName();
					if ("FillColor".equalsIgnoreCase(tagName)) {
						String colorValue = node.attributeValue("Value");
						if (StyleParser.hasText(colorValue)) {
							String[] a = ColorUtil.splitList(colorValue);
							int count5 = a.length;
							if (count5 >= 3) {
								short[] rgb = new short[count5];
								for (int j = 0; j < count5; j++) {
									int v = NumberParser2.parseInt(a[j], 0);
									rgb[j] = (short) v;
								}
								String transparent = node.attributeValue("Alpha");
								int alpha = NumberParser2.parseInt(transparent, 0xff);
								OColor backColor = new OColor();
								backColor.setAlpha(alpha);
								backColor.setValue(rgb);
								param.setFillColor(backColor);
							}
						}
					}
					if ("StrokeColor".equalsIgnoreCase(tagName)) {
						String colorValue = node.attributeValue("Value");
						if (StyleParser.hasText(colorValue)) {
							String[] a = ColorUtil.splitList(colorValue);
							int count6 = a.length;
							if (count6 >= 3) {
								short[] rgb = new short[count6];
								for (int j = 0; j < count6; j++) {
									int v = NumberParser2.parseInt(a[j], 0);
									rgb[j] = (short) v;
								}
								String transparent = node.attributeValue("Alpha");
								int alpha = NumberParser2.parseInt(transparent, 0xff);
								OColor backColor = new OColor();
								backColor.setAlpha(alpha);
								backColor.setValue(rgb);
								param.setStrokeColor(backColor);
							}
						}
					}
				}
				document.getLib().setDrawParam(param.getID(), param);
			}
		}
	}
	
	/**
	 * Parses the resource file again to read its root BaseLoc, then builds each media path from
	 * the resource file's directory: for .../Page_0/PageRes.xml with BaseLoc Res and MediaFile
	 * a.png the path is .../Page_0/Res/a.png. An entry needs MediaFile text, ID and Type, and a
	 * repeated ID replaces the earlier path.
	 */
	private void readMultiMedia(String filePath, Element resources) {
		Element root = parseXml(filePath);
		String baseLoc = root.attributeValue("BaseLoc");
		int dPos = filePath.lastIndexOf("/");
		String pathX = filePath.substring(0, dPos + 1);
		List<Element> medias = resources.elements("MultiMedia");
		int count = medias.size();
		for (int k = 0; k < count; k++) {
			Element media = medias.get(k);
			Element fileLoc = media.element("MediaFile");
			if (fileLoc != null) {
				String path = fileLoc.getText();
				String id = media.attributeValue("ID");
				String type = media.attributeValue("Type");
				if (StyleParser.hasText(path) && StyleParser.hasText(id) && StyleParser.hasText(type)) {
					String mediaPath;
					if (StyleParser.hasText(baseLoc)) {
						mediaPath = pathX + baseLoc + "/" + path;
					} else {
						mediaPath = pathX + path;
					}
					if (mediaPaths == null) {
						mediaPaths = new Hashtable<>();
					}
					mediaPaths.put(id, mediaPath);
				}
			}
		}
	}
	
	/**
	 * 读取公共数据 <CommonData>
	 */
	private void readCommonData(Element commonElement, String pathX) {
		// Handles CommonData children in order: MaxUnitID goes to the document, PublicRes is read
		// for fonts and media, DocumentRes for media, and TemplatePage files are loaded as
		// templates, each relative to pathX. An exception inside the loop skips setCommonData.
		try {
			OCommonData commonData = new OCommonData();
			List<Element> childNodes = commonElement.elements();
			int count = childNodes.size();
			for (int k = 0; k < count; k++) {
				Element child = childNodes.get(k);
				String tagName = child.getName();
				if ("MaxUnitID".equals(tagName)) {
					String s_maxID = child.getText();
					int maxID = NumberParser2.parseInt(s_maxID, 0);
					document.setObjectMaxID(maxID);
				} else if ("PageArea".equals(tagName)) {
					PageArea pageArea = readPageArea(child);
					commonData.setPageArea(pageArea);
				} else if ("PublicRes".equals(tagName)) {
					String fileName = child.getText();
					if (StyleParser.hasText(fileName)) {
						String filePath = pathX + fileName;
						if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
							loadFontRes(filePath);
						}
					}
				} else if ("DocumentRes".equals(tagName)) {
					String fileName = child.getText();
					if (StyleParser.hasText(fileName)) {
						String filePath = pathX + fileName;
						if (ShapeUtil.isExistingFile(filePath) && isInsideBaseDir(filePath)) {
							loadMediaRes(filePath);
						}
					}
				} else if ("TemplatePage".equals(tagName)) {
					String filePath = child.attributeValue("BaseLoc");
					String tid = child.attributeValue("ID");
					if (StyleParser.hasText(filePath)) {
						String tempFilePath = pathX + filePath;
						if (ShapeUtil.isExistingFile(tempFilePath) && isInsideBaseDir(tempFilePath)) {
							loadTemplate(tid, tempFilePath);
						}
					}
				} else if ("DefaultCS".equals(tagName)) {
				}

			}
			document.setCommonData(commonData);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * 读取目标页面区域 <PageArea>
	 */
	private PageArea readPageArea(Element pageArea) {
		// Each box kind is read from four space-separated values converted with toPoints; a box
		// with any other count is ignored.
		PageArea areas = new PageArea();
		List<Element> boxes = pageArea.elements();
		int count = boxes.size();
		for (int k = 0; k < count; k++) {
			Element boxNode = boxes.get(k);
			String tagName = boxNode.getName();
			if ("PhysicalBox".equals(tagName)) {
				String text = boxNode.getText();
				String[] ary = ColorUtil.splitList(text);
				if (ary.length == 4) {
					OBox boundBox = new OBox();
					float x = NumberParser2.parseFloat(ary[0], 0);
					boundBox.setX(toPoints(x));
					float y = NumberParser2.parseFloat(ary[1], 0);
					boundBox.setY(toPoints(y));
					float width = NumberParser2.parseFloat(ary[2], 0);
					boundBox.setWidth(toPoints(width));
					float height = NumberParser2.parseFloat(ary[3], 0);
					boundBox.setHeight(toPoints(height));
					areas.setPhysicalBox(boundBox);
				}
			} else if ("ApplicationBox".equals(tagName)) {
				String text = boxNode.getText();
				String[] ary = ColorUtil.splitList(text);
				if (ary.length == 4) {
					OBox boundBox = new OBox();
					float x = NumberParser2.parseFloat(ary[0], 0);
					boundBox.setX(toPoints(x));
					float y = NumberParser2.parseFloat(ary[1], 0);
					boundBox.setY(toPoints(y));
					float width = NumberParser2.parseFloat(ary[2], 0);
					boundBox.setWidth(toPoints(width));
					float height = NumberParser2.parseFloat(ary[3], 0);
					boundBox.setHeight(toPoints(height));
					areas.setApplicationBox(boundBox);
				}
			} else if ("ContentBox".equals(tagName)) {
				String text = boxNode.getText();
				String[] ary = ColorUtil.splitList(text);
				if (ary.length == 4) {
					OBox boundBox = new OBox();
					float x = NumberParser2.parseFloat(ary[0], 0);
					boundBox.setX(toPoints(x));
					float y = NumberParser2.parseFloat(ary[1], 0);
					boundBox.setY(toPoints(y));
					float width = NumberParser2.parseFloat(ary[2], 0);
					boundBox.setWidth(toPoints(width));
					float height = NumberParser2.parseFloat(ary[3], 0);
					boundBox.setHeight(toPoints(height));
					areas.setContentBox(boundBox);
				}
			} else if ("BleedBox".equals(tagName)) {
				String text = boxNode.getText();
				String[] ary = ColorUtil.splitList(text);
				if (ary.length == 4) {
					OBox boundBox = new OBox();
					float x = NumberParser2.parseFloat(ary[0], 0);
					boundBox.setX(toPoints(x));
					float y = NumberParser2.parseFloat(ary[1], 0);
					boundBox.setY(toPoints(y));
					float width = NumberParser2.parseFloat(ary[2], 0);
					boundBox.setWidth(toPoints(width));
					float height = NumberParser2.parseFloat(ary[3], 0);
					boundBox.setHeight(toPoints(height));
					areas.setBleedBox(boundBox);
				}
			}
		}
		return areas;
	}
	
	/**
	 * Reads fonts and media from a PublicRes file. A Font needs both ID and FontName; family name
	 * and charset are copied as given, and italic and bold only when present. Media paths are
	 * built as in readMultiMedia, and ColorSpaces is matched but not read.
	 */
	private void loadFontRes(String fontResourcePath) {
		try {
			Element root = parseXml(fontResourcePath);
			if (root != null && "Res".equalsIgnoreCase(root.getName())) {
				String baseLoc = root.attributeValue("BaseLoc");
				int dPos = fontResourcePath.lastIndexOf("/");
				String pathX = fontResourcePath.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int k = 0; k < count; k++) {
					Element res = children.get(k);
					String tagName = res.getName();
					if ("ColorSpaces".equals(tagName)) {
						
					} else if ("Fonts".equals(tagName)) {
						List<Element> fonts = res.elements("Font");
						int count2 = fonts.size();
						for (int i = 0; i < count2; i++) {
							Element fontNode = fonts.get(i);
							String id = fontNode.attributeValue("ID");
							String fontName = fontNode.attributeValue("FontName");
							if (StyleParser.hasText(id) && StyleParser.hasText(fontName)) {
								int fontID = NumberParser2.parseInt(id, 0);
								OFont font = new OFont(fontID);
								font.setFontName(fontName);
								font.setFamilyName(fontNode.attributeValue("FamilyName"));
								font.setCharSet(fontNode.attributeValue("Charset"));
								String italic = fontNode.attributeValue("Italic");
								if (StyleParser.hasText(italic)) {
									font.setItalic(ColorUtil.isTrue(italic));
								}
								String bold = fontNode.attributeValue("Bold");
								if (StyleParser.hasText(bold)) {
									font.setBold(ColorUtil.isTrue(bold));
								}
								document.getLib().setFont(fontID, font);
							}
						}
					} else if ("MultiMedias".equals(tagName)) {
						List<Element> medias = res.elements("MultiMedia");
						int count2 = medias.size();
						for (int i = 0; i < count2; i++) {
							Element media = medias.get(i);
							Element fileLoc = media.element("MediaFile");
							if (fileLoc != null) {
								String path = fileLoc.getText();
								String id = media.attributeValue("ID");
								String type = media.attributeValue("Type");
								if (StyleParser.hasText(path) && StyleParser.hasText(id) && StyleParser.hasText(type)) {
									String mediaPath;
									if (StyleParser.hasText(baseLoc)) {
										mediaPath = pathX + baseLoc + "/" + path;
									} else {
										mediaPath = pathX + path;
									}
									if (mediaPaths == null) {
										mediaPaths = new Hashtable<>();
									}
									mediaPaths.put(id, mediaPath);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * Same media handling as loadFontRes, applied to a DocumentRes file; other resource kinds in
	 * it are skipped.
	 */
	private void loadMediaRes(String resourcePath) {
		try {
			Element root = parseXml(resourcePath);
			if (root != null && "Res".equalsIgnoreCase(root.getName())) {
				String baseLoc = root.attributeValue("BaseLoc");
				int dPos = resourcePath.lastIndexOf("/");
				String pathX = resourcePath.substring(0, dPos + 1);
				List<Element> children = root.elements();
				int count = children.size();
				for (int k = 0; k < count; k++) {
					Element res = children.get(k);
					String tagName = res.getName();
					if ("MultiMedias".equals(tagName)) {
						List<Element> medias = res.elements("MultiMedia");
						int count2 = medias.size();
						for (int i = 0; i < count2; i++) {
							Element media = medias.get(i);
							Element fileLoc = media.element("MediaFile");
							if (fileLoc != null) {
								String path = fileLoc.getText();
								String id = media.attributeValue("ID");
								String type = media.attributeValue("Type");
								if (StyleParser.hasText(path) && StyleParser.hasText(id) && StyleParser.hasText(type)) {
									String mediaPath;
									if (StyleParser.hasText(baseLoc)) {
										mediaPath = pathX + baseLoc + "/" + path;
									} else {
										mediaPath = pathX + path;
									}
									if (mediaPaths == null) {
										mediaPaths = new Hashtable<>();
									}
									mediaPaths.put(id, mediaPath);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}
	
	/**
	 * 读取指定目录下的标记文件
	 */
	private void loadTagTree(String tagsFilePath) {
		// Only a root named 电子公文 is accepted; its 版本号 attribute is copied onto the tree root, and
		// the 公文体 element, if present, is read recursively into it. The tree is set on the
		// document even without a body.
		try {
			Element root = parseXml(tagsFilePath);
			if (root != null) {
				String name = root.getName();
				String version = root.attributeValue("版本号");
				if ("电子公文".equals(name)) {
					ODocElement tree = new ODocElement();
					tree.setName(name);
					tree.addAttrs("版本号", version);
					Element bodyElement = root.element("公文体");
					if (bodyElement != null) {
						readTagElement(bodyElement, tree);
					}
					document.setTagTree(tree);
				}
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	/**
	 * Null before buildFile has loaded a package and after dispose.
	 */
	public ODocument getOfdDocument() {
		return document;
	}
	
	@Override
	public int getFileType() {
		// Returns -1 until an OFD root has been accepted.
		return version;
	}

	@Override
	public void cancel() {}
	
	@Override
	public void finish() {}
	
	private DoorsDocument model;
	@Override
	public DoorsDocument getDocument() {
		// The record is opened once and the model cached, so repeated calls return the same model;
		// document must be loaded before the first call, because it is stored in the record at
		// that moment.
		if (model == null) {
			DoorsRecord record = DocumentRegistry.openSheetOfType(filePath); // choice: the OFD record, type 38 as the OFD file type of DocumentLoader
			record.putRaw(1, 0, document); // choice: OFDApp reads the OFD document back as (ODocument) sheet.getRaw(1, 0) of the model's first sheet
			model = record.getModel();
		}
		return model;
	}
	
	/**
	 * Releases all resources of this <code>OfdDocument</code>.
	 */
	@Override
	public void dispose() {
		// Drops the references and clears the lookup tables, so getOfdDocument returns null
		// afterwards.
		data = null;
		filePath = null;
		baseDir = null;
		document = null;
		if (mediaPaths != null) {
			mediaPaths.clear();
			mediaPaths = null;
		}
		if (pages != null) {
			pages.clear();
			pages = null;
		}
		if (unitsById != null) {
			unitsById.clear();
			unitsById = null;
		}
		if (pageRefIds != null) {
			pageRefIds.clear();
			pageRefIds = null;
		}
		if (pageRefDests != null) {
			pageRefDests.clear();
			pageRefDests = null;
		}
	}

	@Override
	public void buildFile(int type) throws FileNotFoundException {
		// The extraction directory is the temp directory followed directly by a random number and
		// the current time, then a separator, the source file name and a final separator; a.ofd
		// gives tempDir + n + t + /a.ofd/. The trailing separator matters because loadDocument
		// appends OFD.xml directly.
		String tempDir = FileUtil2.getFcDir();
		int n = (int)(Math.random() * 1000000000);
		long t = System.currentTimeMillis();
		baseDir = tempDir + n + t + File.separator + filePath.substring(filePath.lastIndexOf(File.separator) + 1) + File.separator;
		// Without bytes the archive is read from filePath; otherwise the stored bytes are
		// unpacked.
		if (data == null) {
			FileFormatUtil.extractZipFile(filePath, baseDir);
		} else {
			InputStream is = (data == null) ? new FileInputStream(filePath) : new ByteArrayInputStream(data);
			FileFormatUtil.extractZip(is, baseDir);
		}
		// Loading starts only after extraction has finished, because every reader resolves its
		// locations under baseDir.
		loadDocument();
	}
}
