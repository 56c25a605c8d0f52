/*
 * Loads an HTML, MHT or UTF-7 HTML file, either local or fetched over http, and turns it into a
 * DoorsDocument. buildFile is the entry point. It classifies the file from its head, copies or
 * rewrites it into temp files where needed, picks an encoding, and runs HTMLParser with this
 * object as the IProcessor. During the parse the parser calls back parser(Document), which settles
 * fileType and sets parseStopped, and stopParser reports that flag back. buildFile then hands the
 * result to HtmlWorkbookImporter (type 17), ColorRegistry (type 18) or WriterParser (other types)
 * and copies the head's document properties; path, resourceDir, parsed, fileType and mhtArchive
 * are the state these steps share, and dispose releases it.
 */
package emo.fc.html;

import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.i.build.DataStream;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.ZlibFileCodec;
import emo.commonkit.format.NumberParser2;
import emo.commonkit.i18n.encoding.EncodingKit;
import emo.ebeans.ThemeColors;
import emo.fc.compound.CompoundDocument;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.convert.FileContext;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.wp.model.HtmlConverter;
import emo.doors.settings.PropertyWriter;
import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import emo.main.MainControl;
import emo.resource.object.file.PropertiesConstantsObj;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import orge.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.HTMLParser;
import orge.html.HTMLScanner;
import orge.html.sax.IProcessor;

/**
 * 解析器
 */
public class DocumentLoader extends AbstractBuilder implements Builder,
		IProcessor {
	/**
	 * Holds the path as it was before MHT or UTF-7 handling replaced path with the archive's main
	 * part or a converted copy.
	 */
	private String originalPath;
	/**
	 * Set by parser(Document) when the document or path name ends in ".xls"; it is passed to the
	 * workbook importer through setFlag.
	 */
	private boolean xlsMode;
	/**
	 * Created lazily by getStore and reset and dropped by dispose.
	 */
	private FileContext store;
	/**
	 * Set by scanHeadLinks when a Preview LINK points at a "preview.wmf" file;
	 * applyDocumentProperties then marks the target document as having a thumbnail.
	 */
	private boolean hasPreview;
	/**
	 * 资源文件路径
	 */
	protected String resourceDir;
	/**
	 * 标识为远程文件
	 */
	protected boolean remote;
	/**
	 * 标识为mht文件
	 */
	protected boolean mhtmlMode;
	/**
	 * 忽略缓存文件
	 */
	protected boolean ignoreCache;
	/**
	 * 原文路径
	 */
	protected String sourceUrl;
	/**
	 * 标识已解析
	 */
	boolean parsed;
	/**
	 * Becomes true once the workbook importer has loaded a table that has no class names directly;
	 * buildFile then skips the per-class file parsing.
	 */
	boolean styleApplied;

	/**
	 * 标识原文路径为mhtml源
	 */
	public boolean mhtmlSource;
	/**
	 * Charset that HTMLParser reported after the main parse; it is passed on to the later
	 * per-class parses of an Excel file.
	 */
	public String charset;
	/**
	 * A fresh ShapeUtil is made for each buildFile call and released in dispose.
	 */
	public ShapeUtil context;
	/**
	 * 文件编码
	 */
	protected String encoding;
	/**
	 * Returned by stopParser, so setting it true inside parser(Document) ends the running parse
	 * early.
	 */
	private boolean parseStopped;
	/**
	 * Working path of the file being loaded; buildFile, resolveLinkTarget and the MHT branch
	 * rewrite it, so it may differ from sourceFile.
	 */
	private String path;
	/**
	 * 对象数据路径
	 */
	private String oleDataPath;
	/**
	 * 已解析文件类型
	 */
	private int fileType;
	/**
	 * 读取器
	 */
	private HtmlWorkbookImporter styleHandler;
	/**
	 * 文档根
	 */
	private DoorsDocument docRoot;
	/**
	 * 标识为UTF-7编码的html
	 */
	private boolean utf7Html;
	/**
	 * 标识为mht文件
	 */
	private boolean mhtFile;
	/**
	 * Parsed MHT container; created for MHT input or by readMhtmlSource and disposed in dispose.
	 */
	private MhtArchive mhtArchive;
	/**
	 * Created lazily by getState and cleared by releaseState or dispose.
	 */
	private LoadState loadState;
	/**
	 * 文件对象
	 */
	private File sourceFile;

	/**
	 * Rebuilt by each loadEmbeddedFiles call; each key is a compound-directory entry name and each
	 * value is {temp file EOF path, 0}.
	 */
	protected HashMap<String, Object[]> entryMap;
	/**
	 * 最后修改时间
	 */
	protected long timestamp;

	/**
	 * 内容长度
	 */
	protected long contentLength;
	/**
	 * Once one download in downloadToLocal fails, every later call returns fallbackUrl without
	 * touching the network again.
	 */
	private boolean urlFailed;
	private URL fallbackUrl;

	/**
	 * 创建文档解析器
	 * 
	 * @param file
	 *            - 文件
	 */
	public DocumentLoader(File file) {
		// timestamp and contentLength start at -1, and their getters return that value unless it
		// is changed.
		sourceFile = file;
		entryMap = null;
		timestamp = -1;
		contentLength = -1;
		urlFailed = false;
		fallbackUrl = null;
	}

	/**
	 * 本地化URL
	 * 
	 * @param url
	 * @return 文件URL
	 */
	public static String localizeUrl(String url) {
		// With both flags false the three-argument form returns url unchanged, so this overload
		// never downloads anything.
		return localizeUrl(url, false, false);
	}

	/**
	 * 下载文件到本地
	 * 
	 * @param url
	 *            网络地址
	 * @param isExist
	 *            - 该url与已解析网址是否相同
	 * @param isNet
	 *            - 该url是否为网络地址
	 * @return 本地文件路径
	 */
	public static String localizeUrl(String url, boolean isExist, boolean isNet) {
		// Only a url that matches the parsed address or is a network address gets copied to a
		// local temp file.
		if (!isExist && !isNet)
			return url;
		FileOutputStream outPut = null;
		String dest = null;
		InputStream inPut = null;
		try {
			String address = HTMLScanner.fixURI(url);
			// 格式化URL中的非ASCII码
			address = encodeNonAscii(address);
			dest = FileUtil2.createTempPathInFcDir(url.substring(url
					.lastIndexOf('.')));
			try {
				outPut = new FileOutputStream(dest);
			} catch ( FileNotFoundException e1 ) {
				// If a file with that suffix cannot be created, a ".fctemp" suffix is used
				// instead.
				dest = FileUtil2.createTempPathInFcDir(".fctemp");
				outPut = new FileOutputStream(dest);
			}
			if (address.startsWith("file:")) {
				inPut = new FileInputStream(address);
			} else {
				boolean isValid = true;
				URL www = new URL(address);
				try {
					// Probes the host for up to 3000 ms; an exception during lookup leaves isValid
					// true, so the open is still tried.
					InetAddress addr = InetAddress.getByName(www.getAuthority());
					if (!addr.isReachable(3000))
						isValid = false;
				} catch ( Exception e ) {
				}
				// An unreachable host leaves inPut null, so the read below throws and the method
				// returns null.
				if (isValid)
					inPut = www.openStream();
			}
			byte[] buffer = new byte[4096];
			int bytesRead = 0;
			// Copies in 4096-byte blocks until read returns 0 or -1.
			while ((bytesRead = inPut.read(buffer)) > 0) {
				outPut.write(buffer, 0, bytesRead);
			}
		} catch ( FileNotFoundException e ) {
			dest = null;
		} catch ( Exception e ) {
			// Any failure while opening or copying makes the method return null instead of a path.
			dest = null;
		} finally {
			try {
				if (outPut != null)
					outPut.close();
			} catch ( Exception e ) {
			}
			try {
				if (inPut != null)
					inPut.close();
			} catch ( Exception e ) {
			}
		}
		return dest;
	}

	/**
	 * 将html头部中的文档属性写入文档
	 * 
	 * @param doc
	 *            - html文档
	 * @param dDoc
	 *            - 目标文档
	 */
	private void applyDocumentProperties(Document doc, DoorsDocument dDoc) {
		if (doc == null || dDoc == null) {
			return;
		}
		// The title comes from the html document itself; every other property needs an "xml"
		// island in the head.
		Element head = doc.getHead();
		String str = doc.getTitle();
		if (str != null) {
			PropertyWriter.setTitle(dDoc, str);
		}
		if (hasPreview) {
			PropertyWriter.setHasThumbnail(dDoc, true);
		}
		Node metaNode = null;
		if ((metaNode = StyleParser.getChildByName(head, "xml")) == null) {
			return;
		}

		// 解析生成属性
		Node node = StyleParser.getChildByName(metaNode, "DocumentProperties");
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Element ele = (Element) node;
			// Each child is matched by name, ignoring case, and unknown names are skipped; most
			// setters run only when the text is non-null.
			for (int i = 0, nodeCount = ele.nodeCount(); i < nodeCount; i++) {
				node = ele.node(i);
				String name = node.getName();
				str = node.getText();
				if (StyleParser.hasText(name)) {
					if ("Author".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setAuthor(dDoc, str);
					} else if ("Keywords".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setKeywords(dDoc, str);
					} else if ("Description".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setDescription(dDoc, str);
					} else if ("LastAuthor".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setLastAuthor(dDoc, str);
					} else if ("Subject".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setSubject(dDoc, str);
					} else if ("TotalTime".equalsIgnoreCase(name)) {
						// The parsed value is multiplied by 60 before it is stored, so a TotalTime
						// of 5 is stored as 300.
						int value = NumberParser2.parseInt(str, 1);
						PropertyWriter.setEditTime(dDoc, value * 60);
					} else if ("Created".equalsIgnoreCase(name)) {
						long value = StyleParser.parseLongValue(str);
						if (value > 0) {
							// Only positive parsed times are stored, each shifted by the same
							// constant 28800000 used for every date in this method.
							PropertyWriter.setCreateTime(dDoc, 28800000 + value);
						}
					} else if ("LastSaved".equalsIgnoreCase(name)) {
						long value = StyleParser.parseLongValue(str);
						if (value > 0) {
							// LastSaved and LastPrinted are written straight into the document
							// with setCellValue instead of through a PropertyWriter setter.
							dDoc.setCellValue(600001, 1, 6, Long.valueOf(28800000 + value));
						}
					} else if ("LastPrinted".equalsIgnoreCase(name)) {
						long value = StyleParser.parseLongValue(str);
						if (value > 0) {
							dDoc.setCellValue(600001, 1, 7, Long.valueOf(28800000 + value));
						}
					} else if ("Category".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setCategory(dDoc, str);
					} else if ("Manager".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setManager(dDoc, str);
					} else if ("Revision".equalsIgnoreCase(name)) {
						PropertyWriter.setRevision(dDoc, NumberParser2.parseInt(str, 1));
					} else if ("Company".equalsIgnoreCase(name)) {
						if (str != null)
							PropertyWriter.setCompany(dDoc, str);
					}
				}
			}
		}
		// 解析自定义属性
		node = StyleParser.getChildByName(metaNode, "CustomDocumentProperties");
		if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
			Element ele = (Element) node;
			for (int i = 0, nodeCount = ele.nodeCount(); i < nodeCount; i++) {
				Node child = ele.node(i);
				if (child.getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element child1 = (Element) child;
				String name = child1.getName();
				str = child1.getText();
				String dt = child1.attributeValue("dt");
				// classifyFamily maps the "dt" attribute to an index into TYPE_ARRAY; here 1 is
				// handled as a date, 2 as a number and 3 as a boolean.
				int type = StyleParser.classifyFamily(dt);
				if (type == 1) {
					// 时间
					long value = StyleParser.parseLongValue(str);
					if (value > 0) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						// A positive time becomes "yyyy-MM-dd" text; a non-positive one falls back
						// to type 0 and keeps its raw text.
						str = df.format(new Date(28800000 + value));
					} else {
						type = 0;
					}
				} else if (type == 2) {
					// 数字
					try {
						// Text that does not parse as a float is downgraded to type 0 and stored
						// as text.
						Float.parseFloat(str);
					} catch ( NumberFormatException e ) {
						type = 0;
					}
				} else if (type == 3) {
					// Boolean
					if ("1".equals(str))
						str = PropertiesConstantsObj.YES_OR_NO[0];
					else {
						str = PropertiesConstantsObj.YES_OR_NO[1];
					}
				}
				PropertyWriter.addCustomProperty(dDoc, name, null, PropertiesConstantsObj.TYPE_ARRAY[type], str);
			}
		}
	}

	/**
	 * 判断类型为17的文件是否doc
	 * 
	 * @param fileType
	 *            - 文件类型
	 * @param path
	 *            - 路径
	 * @return 如果是doc则返回true
	 */
	private boolean isWordDocument(int fileType, String path) {
		// An Excel-marked html (type 17) saved with a ".doc" name is treated as a word document:
		// parser(Document) turns it into type 15 and buildFile skips the Excel support check for
		// it.
		return fileType == 17 && path != null
				&& path.toLowerCase().endsWith(".doc");
	}

	/**
	 * 扫描HTML文件头部中的LINK节点(其中包含子frame文件及文件磁盘路径)
	 */
	private boolean scanHeadLinks(Document htmlDoc, int type) {
		// With no head there are no links to follow, so the current document counts as the one to
		// load.
		Element root = htmlDoc.getHead();
		if (root == null)
			return true;
		Element fileList = null;
		Element mainFile = null;

		// Each matching LINK overwrites the previous pick, so the last Main-File or File-List link
		// in the head wins.
		for (int i = 0, nodeCount = root.nodeCount(); i < nodeCount; i++) {
			Node node = root.node(i);
			if (!"LINK".equals(node.getName()))
				continue;
			Element linkEle = (Element) node;
			String rel = linkEle.attributeValue("rel");
			if (rel == null)
				continue;
			String key = null;
			if ("Main-File".equals(rel)) {
				mainFile = linkEle;
			} else if ("File-List".equals(rel)) {
				// For Excel a File-List link becomes the main link only when it has a non-empty
				// id; for other types any File-List link does.
				if (type == 17) {
					key = linkEle.attributeValue("id");
					if (key != null && key.length() > 0) {
						mainFile = linkEle;
					}
					fileList = linkEle;
				} else {
					mainFile = linkEle;
				}
			} else if ("OLE-Object-Data".equals(rel)) {
				// An href that does not start with "file:" is cut to its last path segment, e.g.
				// "doc.files/oledata.mso" becomes "oledata.mso", and buildFile later looks it up
				// under resourceDir.
				oleDataPath = linkEle.attributeValue("href");
				// 使用对象数据路径
				if (oleDataPath != null && oleDataPath.length() > 0
						&& !oleDataPath.startsWith("file:")) {
					int pos = StyleParser.lastSeparatorIndex(oleDataPath);
					oleDataPath = oleDataPath.substring(pos + 1,
							oleDataPath.length());
				}
			} else if ("Preview".equalsIgnoreCase(rel)) {
				String href = linkEle.attributeValue("href");
				if (href != null && href.toLowerCase().endsWith("preview.wmf")) {
					hasPreview = true;
				}
			}
		}
		// 没有主文件时使用文件列表
		if (type == 17 && fileList != null
				&& mainFile == null) {
			mainFile = fileList;
		}
		// The result becomes the parsed flag in parser(Document); false there makes the parse stop
		// so buildFile re-parses path.
		return resolveLinkTarget(htmlDoc, mainFile, type);
	}

	/**
	 * @param link
	 *            - 元素
	 */
	private boolean resolveLinkTarget(Document htmlDoc, Element link, int type) {
		// Returns true when the current document stays the one to load and false when path now
		// points at another main file or the link kind is not handled.
		if (link == null)
			return true;
		String rel = link.attributeValue("rel");
		if ("File-List".equalsIgnoreCase(rel)) {
			String url = link.attributeValue("href");
			// For an href like "doc.files/filelist.xml" the file name is dropped and only the
			// folder name "doc.files" is kept.
			int index = StyleParser.lastSeparatorIndex(url);
			if (index != -1) {
				// 去掉文件名
				url = url.substring(0, index);
				index = StyleParser.lastSeparatorIndex(url);
				if (index != -1) {
					url = url.substring(index + 1);
				}
				// 将"\"或"/"换成系统相关的
				index = StyleParser.lastSeparatorIndex(path);
				// Puts the folder next to the current file: path "C:\a\doc.htm" gives resourceDir
				// "C:\a\doc.files".
				resourceDir = index == -1 ? path : path.substring(0, index)
						+ File.separator + url;
				// 找不到时再尝试解码后的路径
				if (new File(resourceDir).exists()) {
					return true;
				} else {
					// If the folder is missing, it is tried again with the url-decoded folder
					// name, without checking that it exists.
					url = FileUtil2.urlDecode(url);
					resourceDir = index == -1 ? path : path.substring(0, index)
							+ File.separator + url;
				}
			} else {
				// 同名文件夹
				resourceDir = path;
				// An href with no separator means the folder has the file's own name:
				// "C:\a\doc.htm" becomes "C:\a\doc.files".
				resourceDir = resourceDir.substring(0, resourceDir
						.lastIndexOf("."))
						+ ".files";
			}
		} else if (!mhtmlMode && "Main-File".equalsIgnoreCase(rel)) {
			// 保留原先的文件路径
			String oldPath = path;
			int ind = StyleParser.lastSeparatorIndex(oldPath);
			if (ind != -1) {
				path = path.substring(0, ind);
			}
			// 记录资源路径
			resourceDir = path;
			ind = StyleParser.lastSeparatorIndex(path);
			if (ind != -1)
				path = path.substring(0, ind);

			String url = FileUtil2
					.urlDecode(link.attributeValue("href"));
			path += File.separator
					+ url.substring(StyleParser.lastSeparatorIndex(url) + 1);
			// 主文件不存在且不是网络地址时恢复原路径
			if (!new File(path).exists()
					&& path != null && !path.toLowerCase().startsWith("http:")) {
				// If the main file does not exist locally and is not an http address, the original
				// path is restored and the current document is kept.
				path = oldPath;
				return true;
			}
			return false;
		} else
			return false;
		return true;
	}

	/**
	 * 将一个字符表示成一个十六进制ASCII码字符
	 * 
	 * @param ch
	 *            要转换的字符[0..15]
	 * @return 转换后的ASCII码
	 */
	public static char toHexDigit(int ch) {
		// Masking to the low four bits lets callers pass sign-extended bytes: (byte)0xE4 >> 4 is
		// -2, and -2 & 0x0F is 14, which gives 'E'.
		ch = ch & 0x0F;
		if (ch < 10) {
			ch += ('0'); /* 0..9 */
		} else {
			ch += ('A' - 10); /* A..F */
		}
		return (char) ch;
	}

	/**
	 * 将特定字符替换成ASCII码字符串 URL必须由ASCII码或"%"组成 非ASCII码必须转换成ASCII码
	 * 
	 * @param url
	 *            要转换的URL
	 * @return 转换后的URL字符串。
	 */
	public static String encodeNonAscii(String url) {
		// The builder is made only when the first char of 256 or above appears, so a url without
		// such chars is returned as the same string; chars up to 255 are kept as they are.
		StringBuilder result = null;
		char ch;

		for (int i = 0, length = url.length(); i < length; i++) {
			ch = url.charAt(i);
			if (ch >= 256) {
				String meter = String.valueOf(ch);
				byte[] data = null;
				try {
					data = meter.getBytes("UTF-8");
				} catch ( Exception e ) {
					if (result != null)
						result.append(ch);
					continue;
				}
				if (result == null) {
					result = new StringBuilder();
					result.append(url, 0, i);
				}

				// Each UTF-8 byte becomes "%XX", so "中" (bytes E4 B8 AD) is written as
				// "%E4%B8%AD".
				for (int k = 0; k < data.length; k++) {
					result.append('%');
					result.append(toHexDigit(data[k] >> 4));
					result.append(toHexDigit(data[k]));
				}
			} else if (result != null) {
				result.append(ch);
			}
		}
		return result != null ? result.toString() : url;
	}

	/**
	 * 根据BOM检查编码
	 */
	private String detectEncoding(final String path) {
		// Reads at most the first 4096 bytes and checks only for a two-byte UTF-16 byte order
		// mark; buildFile uses it only in mhtml mode.
		FileInputStream inPut = null;
		FileChannel chan = null;
		byte[] b = null;
		try {
			inPut = new FileInputStream(path);
			chan = inPut.getChannel();
			long len = chan.size();
			len = len > 4096 ? 4096 : len;
			b = new byte[(int) len];
			inPut.read(b, 0, (int) len);
		} catch ( Exception ex ) {
		} finally {
			try {
				if (inPut != null) {
					inPut.close();
				}
				if (chan != null) {
					chan.close();
				}
			} catch ( Exception e ) {
			}
		}
		if (b != null) {
			if (b.length >= 2) {
				// FF FE gives "UTF-16" and FE FF gives "UnicodeBigUnmarked"; an unreadable file or
				// any other start gives "UTF8".
				if (b[0] == (byte) 0xff && b[1] == (byte) 0xfe)
					return "UTF-16";
				if (b[0] == (byte) 0xfe && b[1] == (byte) 0xff)
					return "UnicodeBigUnmarked";
			}
			if (b.length >= 3) {
				if (b[0] == (byte) 0xef && b[1] == (byte) 0xbb
						&& b[2] == (byte) 0xbf)
					; // 含有UTF-8的BOM时同样采用UTF8
			}
		}
		return "UTF8"; // 其他情况下当成UTF8编码
	}

	/**
	 * 猜测编码方式<br>
	 * 若出错则取默认编码方式
	 */
	private String guessCharset(final String path) {
		// Tries three steps in order: a "charset=" declaration in the first 4096 bytes, then a
		// little-endian UTF-16 "<", then EncodingKit's guess over up to 25000 bytes. Any exception
		// gives the JVM's file.encoding.
		java.io.RandomAccessFile fileIn = null;
		byte[] b;
		try {
			fileIn = new java.io.RandomAccessFile(path, "r");
			int length;
			length = (int) fileIn.length();
			length = length > 4096 ? 4096 : length;
			b = new byte[length];
			fileIn.read(b, 0, length); // 按字节读出
			// The bytes are decoded with the platform default charset, which is enough to find the
			// ASCII text "charset".
			String dataPart = new String(b);
			int i = dataPart.toLowerCase().indexOf("charset");// 有可能文件中注明了编码
			// 形式为<meta http-equiv="Content-Type" content="text/html; charset=gb2312">
			if (i > 0) {
				String s1 = dataPart.substring(i + "charset".length()).trim();
				if (s1.startsWith("=")) {
					s1 = s1.substring(1).trim();
					StringBuffer buf = new StringBuffer();
					for (int j = 0, end = s1.length(); j < end; ++j) {
						char ch = s1.charAt(j);
						if (ch == '"' || ch == ' ' || ch == ';' || ch == '\''
								|| ch == ':' || ch == '>' || ch == '<') {
							break;
						}
						buf.append(ch);
					}
					if (buf.length() > 0) {
						String str = buf.toString();
						// A ".doc" file that declares gb2312 takes EncodingKit's guess over the
						// same 4096 bytes whenever that guess differs.
						if (path.toLowerCase().endsWith(".doc")
								&& str.equalsIgnoreCase("gb2312")) {
							// 采用自动判断的编码
							String str2 = EncodingKit.guessEncoding(b);
							if (!str2.equalsIgnoreCase(str))
								str = str2;
						}
						return str;
					}
				}
			}

			// 以Unicode(小端)的"<"开头
			if (length > 3 && b[0] == (byte) 0xff && b[1] == (byte) 0xfe
					&& b[2] == (byte) 0x3c) {
				return "UTF-16";
			}

			// 读取更多数据猜测编码
			length = (int) fileIn.length();
			length = length > 25000 ? 25000 : length;
			b = new byte[length];
			// Seeks back to the start because the first read moved the file pointer.
			fileIn.seek(0L);
			fileIn.read(b, 0, length);
			return EncodingKit.guessEncoding(b);
		} catch ( Exception e ) {
			return System.getProperties().getProperty("file.encoding");
		} finally {
			try {
				if (fileIn != null)
					fileIn.close();
			} catch ( java.io.IOException e ) {
			}
		}

	}

	/**
	 * 根据文件头部判断HTML类型
	 */
	private int detectFileType(final String path) {
		// Reads at most the first 1024 bytes, lowercased. It returns 16, 17 or 18 for word, excel
		// or powerpoint markers and -1 when there is no marker or the read fails.
		java.io.RandomAccessFile fileIn = null;
		byte[] tmp;
		String str;

		try {
			fileIn = new java.io.RandomAccessFile(path, "r");
			int length = (int) fileIn.length();
			length = length > 1024 ? 1024 : length;
			tmp = new byte[length];
			fileIn.read(tmp, 0, length); // 按字节读出

			str = new String(tmp).toLowerCase();

			int i = str.indexOf("<html");
			if (i >= 0) {
				// Only the first '>' in the text is used, so the marker must sit inside the <html
				// tag itself and after "schemas-microsoft-com".
				int goal = str.indexOf(">");
				if (goal > i) {
					String key = str.substring(i + 5, goal);
					i = key.indexOf("schemas-microsoft-com");
					if (i > 0) {
						if (key.indexOf("word") > i)// 确保是微软的标记
							return 16;
						else if (key.indexOf("excel") > i)
							return 17;
						else if (key.indexOf("powerpoint") > i)
							return 18;
					}
					str = str.substring(goal + 1);
				}
			}

			// Each <meta tag is checked for a ProgId such as "word.document" that follows its
			// "content" attribute; str is cut forward after each tag, so the loop always moves on.
			while ((i = str.indexOf("<meta")) >= 0) {
				str = str.substring(i + 5);
				int goal = str.indexOf(">");
				if (goal > 0) {
					String key = str.substring(0, goal);
					i = key.indexOf("content");
					if (i > 0) {
						if (key.indexOf("word.document") > i)// 确保是微软的标记
							return 16;
						else if (key.indexOf("excel.sheet") > i)
							return 17;
						else if (key.indexOf("powerpoint.slide") > i)
							return 18;
					}
					str = str.substring(goal + 1);
				}
			}
		} catch ( Exception ex ) {
			return -1;
		} finally {
			try {
				if (fileIn != null)
					fileIn.close();
			} catch ( java.io.IOException e ) {
			}
		}
		return -1;
	}

	public FileContext getStore() {
		if (store == null) {
			store = new FileContext();
		}
		return store;
	}

	/**
	 * 下载指定URL的图片
	 * 
	 * @param url
	 *            网络图片地址
	 * @return 本地图片路径，失败则为一张默认文本
	 */
	protected URL downloadToLocal(URL url) throws IOException {
		// After the first failure every call returns the same fallback URL, which points at a
		// local file named "null_text".
		if (urlFailed)
			return fallbackUrl;
		BufferedInputStream bis = null;
		try {
			URLConnection urlCon = url.openConnection();
			// Uses a 2000 ms read timeout; an open failure sets urlFailed and returns the
			// fallback.
			urlCon.setReadTimeout(2000);
			bis = new BufferedInputStream(urlCon.getInputStream());
		} catch ( Exception ex ) {
			urlFailed = true;
			return fallbackUrl == null ? (fallbackUrl = new File(
					"null_text").toURL()) : fallbackUrl;
		}
		String path = url.getPath();
		int idx = path.lastIndexOf('.');
		// The temp file keeps the URL path's suffix, e.g. "/img/a.gif" gives ".gif"; with no dot
		// after position 0 it uses ".png".
		String suffix = idx > 0 ? path.substring(idx) : ".png";
		File destFile = new File(
				FileUtil2.createTempPathInFcDir(suffix));
		BufferedOutputStream bos = new BufferedOutputStream(
				new FileOutputStream(destFile));
		int size = 0;
		byte[] buf = new byte[4096];
		while ((size = bis.read(buf, 0, 4096)) != -1) {
			bos.write(buf, 0, size);
		}
		bis.close();
		bos.close();
		return destFile.toURL();
	}

	@Override
	public void buildFile(int buildMode) throws IOException,
			CloneNotSupportedException, SAXParseException {
		// A set sourceFile overrides whatever path was before.
		if (sourceFile != null)
			path = sourceFile.getPath();
		int type;
		if (!mhtmlMode) {
			// Returns early, without a document, when the head marks a type whose support check
			// fails; an Excel-marked ".doc" skips the Excel check.
			type = detectFileType(path);
			// 检查是否支持该类型
			if (type == 18
					&& !FileFormatUtil.checkSupportedType(2)
					|| type == 16
					&& !FileFormatUtil.checkSupportedType(1)
					|| type == 17
					&& !isWordDocument(type, path)
					&& !FileFormatUtil.checkSupportedType(0))
				return;
		}

		HTMLParser htmlParser = new HTMLParser();
		// 检测是否为html文件
		htmlParser.isHTMLFile(sourceFile);
		// Default type until the parser(Document) callback sets the real one during the parse.
		this.fileType = 16;

		File unknownFile = sourceFile;
		// Makes sure the fc directory exists before any temp path is created in it.
		if (FileUtil2.fcDir == null)
			FileUtil2.getFcDir();

		context = new ShapeUtil();
		// Only an "http:" prefix counts as remote; the page is copied into a temp ".htm" using a
		// 2000 ms connect timeout.
		remote = path.startsWith("http:");
		if (remote) {
			// 格式化URL中的非ASCII码
			path = HTMLScanner.fixURI(path);
			InputStream inPut = null;
			FileOutputStream outPut = null;
			try {
				URL url = new URL(encodeNonAscii(path));
				URLConnection urlCon = url.openConnection();
				urlCon.setConnectTimeout(2000);
				inPut = urlCon.getInputStream();
				File tmpFile = new File(FileUtil2.createTempPathInFcDir(".htm"));
				outPut = new FileOutputStream(tmpFile);
				// 同步写文件
				byte[] buffer = new byte[2048];
				int size = 0;
				while ((size = inPut.read(buffer)) != -1) {
					outPut.write(buffer, 0, size);
				}
				htmlParser.isHTMLFile(tmpFile);
				// sourceFile switches to the downloaded copy only when the parser reports MHT or
				// UTF-7; a failed download is ignored and loading continues.
				if (htmlParser.isMHTFile(unknownFile)
						|| htmlParser.isUTF7HTMLFILE(unknownFile))
					sourceFile = tmpFile;
			} catch ( Exception ex ) {
			} finally {
				try {
					if (outPut != null)
						outPut.close();
				} catch ( Exception e ) {
				}
				try {
					if (inPut != null)
						inPut.close();
				} catch ( Exception e ) {
				}
			}
		}

		// filePath is what gets parsed: the archive's main part for MHT, the converted temp file
		// for UTF-7, otherwise path.
		String filePath = path;
		if (!mhtmlMode) {
			// 读文件类型
			htmlParser.isHTMLFile(unknownFile);
			// The MHT and UTF-7 flags are read only outside mhtml mode, so in mhtml mode both keep
			// their current values.
			mhtFile = htmlParser.isMHTFile(unknownFile);
			utf7Html = htmlParser.isUTF7HTMLFILE(unknownFile);
		}
		if (mhtFile) {
			originalPath = path;
			parsed = true;
			mhtArchive = new MhtArchive();
			DataStream fileIn; // 读
			// 将mht中的字符集声明替换后写入临时文件
			if (htmlParser.isMHTEXCELFile()) {
				fileIn = FileUtil2.openStorage(sourceFile, "r", MainControl.isWeb);
				String str = fileIn.readStringAt(1024, 0);// 读1024个长度
				int i = str.lastIndexOf("charset=\"gb2312\"");
				if (i > 0) {
					byte[] data = new byte[i];
					fileIn.setFlags(0);
					fileIn.readBytes(data, 0, i);
					fileIn.truncate(16);
					sourceFile = new File(FileUtil2
							.createTempPathInFcDir(".html"));
					FileOutputStream fileout = new FileOutputStream(sourceFile);
					fileout.write(data);
					fileout.write("charset=\"utf-8\"".getBytes());
					byte[] data2 = new byte[4096];
					// The remaining byte count is readVersion() - available(), copied in 4096-byte
					// blocks; 10000 remaining bytes go as two full blocks and then 1808.
					int all = fileIn.readVersion() - fileIn.available();
					while (all > 0) {
						if (all >= 4096) {
							fileIn.readBytes(data2, 0, 4096);
							fileout.write(data2);
							all -= 4096;
						} else {
							fileIn.readBytes(data2, 0, all);
							fileout
									.write(data2, 0, all);
							all = 0;
						}
					}
					fileout.close();
				}
			} else {
				fileIn = FileUtil2.openStorage(sourceFile, "r", MainControl.isWeb);
				String str = fileIn.readStringAt(1024, 0);// 读1024个长度
				// Other MHT files get the same rewrite, with the single-quoted us-ascii
				// declaration replaced by its double-quoted form.
				int i = str.lastIndexOf("charset='us-ascii'");
				if (i > 0) {
					byte[] data = new byte[i];

					fileIn.setFlags(0);
					fileIn.readBytes(data, 0, i);
					fileIn.truncate(18);
					sourceFile = new File(FileUtil2
							.createTempPathInFcDir(".html"));
					FileOutputStream fileout = new FileOutputStream(sourceFile);
					fileout.write(data);
					fileout.write("charset=\"us-ascii\"".getBytes());
					byte[] data2 = new byte[4096];
					int all = fileIn.readVersion() - fileIn.available();
					while (all > 0) {
						if (all >= 4096) {
							fileIn.readBytes(data2, 0, 4096);
							fileout.write(data2);
							all -= 4096;
						} else {
							fileIn.readBytes(data2, 0, all);
							fileout
									.write(data2, 0, all);
							all = 0;
						}
					}

					fileout.close();
				}
			}
			fileIn.mark();

			// The archive is loaded from the possibly rewritten file, and both path and filePath
			// switch to its main part.
			mhtArchive.loadFile(sourceFile);
			filePath = path = mhtArchive.getMainPath();
		} else if (utf7Html) {
			originalPath = path;
			DataStream fileIn = FileUtil2.openStorage(originalPath, "r", MainControl.isWeb); // 源文件
			DataStream useFileIn = null; // 转换后的目的文件
			try {
				HtmlConverter parser = new HtmlConverter();
				filePath = FileUtil2.createTempPathInFcDir(".html");
				// UTF-7 input is converted into a UTF-8 temp file; fixing encoding here skips the
				// charset guess below, and any conversion failure becomes an IOException.
				encoding = "UTF-8";
				// 转换后目的文件
				useFileIn = FileUtil2.openStorage(filePath, "rw", MainControl.isWeb);
				parser.convert(fileIn, fileIn.readVersion(), useFileIn, encoding);

			} catch ( Exception e ) {
				throw new IOException();
			} finally {
				try {
					if (fileIn != null) {
						fileIn.mark();
					}
					if (useFileIn != null) {
						useFileIn.mark();
					}
				} catch ( Exception e ) {
				}
			}
		}

		if (this.mhtmlMode) {
			encoding = detectEncoding(path);
		}
		if (encoding == null || encoding.length() == 0) {
			encoding = guessCharset(path);
			// "x-gbk" is renamed "GBK" only while ThemeColors.dpiScaleX equals 1.
			if (ThemeColors.dpiScaleX == 1
					&& "x-gbk".equalsIgnoreCase(encoding))
				encoding = "GBK";
		}

		// Set before the parse because the parser(Document) callback resets it and then sets it
		// from the head links; afterwards, false means path now names a different main file that
		// still has to be parsed.
		parsed = true;
		// Passing this as the processor makes the parser call parser(Document), stopParser and
		// endDocument on this object.
		Document htmlDoc = htmlParser.parse(filePath, encoding, true, this,
				this.fileType, null);
		if (parsed && !mhtmlMode && StyleParser.hasText(htmlParser.getCharset())) {
			this.charset = htmlParser.getCharset();
		}
		// In mhtml mode the callback never scans links, so the document is always taken as final.
		if (mhtmlMode)
			parsed = true;
		if (mhtmlMode && sourceUrl == null) {
			// The source URL comes from the document's "SourceURL" property and falls back to
			// path; remote is recomputed from it.
			if ((sourceUrl = (String) htmlDoc.getProperty("SourceURL")) == null)
				sourceUrl = path;
			remote = sourceUrl.startsWith("http:");
		}

		// 判断是否OLE文件
		if (oleDataPath != null) {
			if (oleDataPath.startsWith("file:")) {
				try {
					// A "file:" OLE path is resolved against the source URL; any other path is
					// looked up by its last segment under resourceDir, e.g. resourceDir +
					// "\oledata.mso".
					URL file = StyleParser.resolveUrl(sourceUrl,
							oleDataPath, remote);
					loadEmbeddedFiles(file.getPath());
				} catch ( Exception ex ) {
				}
			} else {
				int ind = StyleParser.lastSeparatorIndex(oleDataPath);
				oleDataPath = oleDataPath.substring(ind + 1);
				loadEmbeddedFiles(resourceDir + File.separator + oleDataPath);
			}
		}
		if (fileType == 17) {
			// The first parse's content is no longer needed once the workbook importer is set up.
			htmlDoc.clearContent();
			if (!FileFormatUtil.isSupportedType(0))
				return;

			if (!parsed && !mhtmlMode) {
				// When the callback moved path to the real main file, that file is parsed here
				// without a processor and the importer is set up the same way parser(Document)
				// would have done it.
				htmlDoc = htmlParser.parse(path, (mhtmlMode) ? "UTF-8" : null,
						true, null);
				if (StyleParser.hasText(htmlParser.getCharset()))
					this.charset = htmlParser.getCharset();
				if (styleHandler == null)
					styleHandler = new HtmlWorkbookImporter(
							this, path);
				styleHandler.setFlag(xlsMode);
				styleHandler.onDocumentParsed(htmlDoc);
				applyDocumentProperties(htmlDoc, styleHandler.getLayout()
						.getParent());
				int count = styleHandler.getColumnCount();
				Vector<String> vector = styleHandler.getClassNames();

				// 只直接处理没有class的表
				if (count > 0 && vector.size() == 0) {
					styleApplied = true; // 动作标志
					try {
						styleHandler.setStartSheetIndex(0);
						styleHandler.onDocumentLoad(htmlDoc, path);
						styleHandler.addHandlers(htmlDoc); // choice: the handler set-up that parser(Document) runs after onDocumentLoad
						parseStopped = false;
					} catch ( Exception ex ) {
						ShapeUtil.logException(ex);
					}
				} else { // traverse the table with style to get the class
					parseStopped = true;
				}
				htmlDoc.clearContent();
			}
			if (styleHandler != null) {
				// class形式的表格
				if (!styleApplied) {
					int count = styleHandler.getColumnCount();
					Vector<String> vector = styleHandler.getClassNames();
					// Each class name i is resolved to a file, from the archive for MHT and
					// otherwise relative to path, and parsed with the importer as processor and
					// start sheet index i.
					for (int i = 0; i < count; i++) {

						styleHandler.setStartSheetIndex(i);
						if (vector.elementAt(i) != null) {
							String url = null;
							if (mhtFile)
								url = mhtArchive
										.getPartPath(vector.elementAt(i));
							else
								url = HTMLParser.parserFilePath(path, vector
										.elementAt(i));

							boolean flag = false;
							if (url != null) {
								// An http address is accepted without checking; a local file that
								// is missing is retried once under its url-decoded name.
								boolean found = new File(url).exists()
										|| url.toLowerCase().startsWith("http:");
								if (!found) {
									url = FileUtil2.urlDecode(url);
									found = new File(url).exists()
											|| url.toLowerCase().startsWith(
													"http:");
								}
								flag = found;
							}

							if (flag) {
								htmlParser
										.parse(url,
												(mhtmlMode) ? "UTF-8" : null,
												true, styleHandler, fileType,
												this.charset).clearContent();
							}
						}
					}
				}
				// Runs once, after all class files have been parsed.
				styleHandler.finishLoad();
			}
		} else if (fileType == 18) {
			if (!FileFormatUtil.checkSupportedType(2))
				return;
			if (!parsed) {
				htmlDoc = htmlParser.parse(path, fileType);
				if (!mhtmlMode && StyleParser.hasText(htmlParser.getCharset()))
					this.charset = htmlParser.getCharset();
			}
			// 若在线则直接解析否则查看本地同名文件夹下是否存在相关文件
			String wmlFile = (mhtFile) ? mhtArchive.getPartPath("pres.xml")
					: resourceDir + File.separatorChar + "pres.xml";
			if (remote) {
				try {
					Document pres = htmlParser.parse(wmlFile,
							fileType);
					docRoot = new ColorRegistry(path, this).read(pres);
				} catch ( Exception e ) {
					ShapeUtil.logException(e);
				}
			} else if (new File(wmlFile).exists()) {
				Document pres = htmlParser.parse(wmlFile, fileType);
				docRoot = new ColorRegistry(path, this).read(pres);
			}

			applyDocumentProperties(htmlDoc, docRoot);
			htmlDoc.clearContent();
		} else {
			// Every remaining type is converted by WriterParser; in mhtml mode the support check
			// is skipped.
			if (!mhtmlMode && !FileFormatUtil.checkSupportedType(1))
				return;
			if (!parsed) {
				htmlDoc = htmlParser.parse(path, fileType);
				if (!mhtmlMode && StyleParser.hasText(htmlParser.getCharset()))
					this.charset = htmlParser.getCharset();
			}
			WriterParser writerParser = new WriterParser(fileType, path, this);
			docRoot = writerParser.convert(htmlDoc);
			applyDocumentProperties(htmlDoc, docRoot);
		}
		htmlParser.reset();
	}

	/**
	 * 读取mhtml源
	 * 
	 * @param htmlDoc
	 */
	protected void readMhtmlSource(Document htmlDoc) {
		// mhtmlSource becomes true only for a SourceURL starting with "mhtml:"; any later failure
		// while loading it is ignored and the flag stays true.
		if (htmlDoc == null || !mhtmlMode) {
			mhtmlSource = false;
			return;
		}
		String url = (String) htmlDoc.getProperty("SourceURL");
		if (url != null && url.length() > 0) {
			String lowerCasePath = url.toLowerCase();
			if (lowerCasePath.startsWith("mhtml:")) {
				mhtmlSource = true;
				lowerCasePath = lowerCasePath.substring(6);
			} else {
				mhtmlSource = false;
				return;
			}
			InputStream inPut = null;
			try {
				if (lowerCasePath.startsWith("file:")) {
					int start = 5;
					char code = lowerCasePath.charAt(start);
					while (code == '/') {
						code = lowerCasePath.charAt(++start);
					}
					url = url.substring(start + 6);
					// 截去".mht"之后的"!file:"部分
					int ind = url.toLowerCase().indexOf(".mht!file:");
					if (ind != -1) {
						// Adding 4 keeps ".mht" and drops the "!file:" suffix, so the example
						// becomes "C:/a/doc.mht".
						ind += 4;
						url = url.substring(0, ind);
					}
					File file = new File(url);
					if (!file.exists()) {
						mhtmlSource = false;
						return;
					}
					inPut = new FileInputStream(file);
				} else if (lowerCasePath.startsWith("http:")
						|| lowerCasePath.startsWith("ftp")) {
					// For http or ftp the "mhtml:" prefix is dropped and the rest is encoded,
					// fixed and fetched with a 2000 ms connect timeout.
					URL realURL = new URL(HTMLScanner
							.fixURI(encodeNonAscii(url.substring(6))));
					URLConnection urlCon = realURL.openConnection();
					urlCon.setConnectTimeout(2000);
					inPut = urlCon.getInputStream();
				}
				if (inPut != null) {
					// An existing archive is cleared and reused instead of being replaced.
					if (mhtArchive == null)
						mhtArchive = new MhtArchive();
					else
						mhtArchive.clear();
					mhtArchive.loadStream(inPut);
				}
			} catch ( Exception ex ) {
			}
		} else {
			mhtmlSource = false;
			return;
		}
	}

	public void setMhtmlMode(boolean mhtmlMode) {
		this.mhtmlMode = mhtmlMode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	/**
	 * A read-only stream over the source file, so that a caller can check whether the file is
	 * really another format (a doc saved as htm); null when no source file is set.
	 */
	public DataStream getStream() {
		return sourceFile == null ? null : FileUtil2.openStorage(sourceFile, "r", MainControl.isWeb);
	}

	public void setIgnoreCache(boolean ignoreCache) {
		this.ignoreCache = ignoreCache;
	}

	@Override
	public int getFileType() {
		return fileType;
	}

	/**
	 * 内嵌数据
	 * 
	 * @param path
	 *            - 文件路径
	 */
	protected void loadEmbeddedFiles(String path) {
		// Each top-level entry of the compound file is copied, readVersion() - 4 bytes of it, into
		// its own temp ".ezf" file and recorded in entryMap; the path goes through localizeUrl, so
		// it is used as given.
		DataStream inPut = null;
		CompoundDocument reader = null;
		try {
			path = localizeUrl(path);
			if (path == null)
				return;
			File compoundFile = new File(path);
			if (!compoundFile.exists()) {
				return;
			}
			entryMap = new HashMap<String, Object[]>();
			reader = new CompoundDocument();
			reader.openFile(compoundFile, false);
			// 获取文档目录
			DirEntry root = reader.directory;
			for (int i = 0, count = root.getChildCount(); i < count; i++) {
				DirectoryEntry dirEntry = (DirectoryEntry) root.getChild(i).getData();
				inPut = reader.openNamedStream(dirEntry.name);
				inPut.setFlags(4);

				String keyPath = FileUtil2.createTempPath(".ezf");

				DataStream out = FileUtil2.openStorage(keyPath, "rw", MainControl.isWeb);
				FileFormatUtil.transferBytes(inPut,
						out, inPut.readVersion() - 4);
				out.mark();
				Object[] mapValue = new Object[2];
				path = ZlibFileCodec.toEofPath(keyPath);
				mapValue[1] = 0;
				mapValue[0] = path;
				entryMap.put(dirEntry.name, mapValue);
			}
		} catch ( Exception ex ) {
		}
		// Closes the compound reader and resets the last opened entry stream, even when copying
		// stopped early.
		reader.close();
		if (inPut != null) {
			inPut.reset();
		}
	}

	@Override
	public void prepare() {
		FileFormatUtil.ensureDirectories();
	}

	@Override
	public void finish() {

	}

	@Override
	public void endDocument(Document doc) {
		// The workbook importer, when present, gets the finished body.
		if (styleHandler != null)
			styleHandler.applyDocumentBody(doc);
	}

	@Override
	public DoorsDocument getDocument() {
		// An Excel load's document comes from the importer's layout, which takes priority over
		// docRoot.
		if (styleHandler != null && styleHandler.getLayout() != null)
			return styleHandler.getLayout().getParent();
		return docRoot;
	}

	@Override
	public void dispose() {
		if (context != null) {
			context.release();
			context = null;
		}
		if (store != null) {
			store.reset();
			store = null;
		}
		// Also releases the scanner's static resources through HTMLScanner.dispose.
		HTMLScanner.dispose();

		docRoot = null;
		sourceFile = null;
		path = null;
		resourceDir = null;
		if (styleHandler != null) {
			styleHandler.release();
			styleHandler = null;
		}
		entryMap = null;
		if (mhtArchive != null) {
			mhtArchive.dispose();
			mhtArchive = null;
		}
		if (originalPath != null) {
			originalPath = null;
		}
		charset = null;
		encoding = null;
		if (loadState != null) {
			loadState.clearRules(); // choice: LoadState keeps only its connector rules, so releasing it is clearing them
			loadState = null;
		}
	}

	@Override
	public int getParsingFileType() {
		return fileType;
	}

	public long getContentLength() {
		return contentLength;
	}

	@Override
	public void handleError() {
		// On failure the partly built document is disposed and removed from DocumentRegistry.
		if (docRoot != null) {
			docRoot.dispose();
			DocumentRegistry.removeBinder(docRoot);
		}
	}

	public boolean isMht() {
		return mhtFile;
	}

	public MhtArchive getMhtArchive() {
		return mhtArchive;
	}

	public String getOriginalPath() {
		return originalPath;
	}

	public boolean isMhtOrUtf7() {
		return isMht() || utf7Html;
	}

	protected LoadState getState() {
		if (loadState == null) {
			loadState = new LoadState();
		}
		return loadState;
	}

	protected void releaseState() {
		// Must follow getState, since loadState is used without a null check.
		loadState.clearRules();
		loadState = null;
	}

	@Override
	public void parser(Document doc) {
		// Runs during the parse. It settles fileType and parsed, and the parseStopped value it
		// leaves decides whether the parser goes on.
		parsed = false;
		fileType = HTMLParser.analyzeHTMLType(doc);
		// An Excel-marked ".doc" becomes type 15 before the link scan, so it is handled as a word
		// document.
		if (isWordDocument(fileType, path)) {
			fileType = 15;
		}
		if (!mhtmlMode)
			parsed = scanHeadLinks(doc, fileType);
		xlsMode = false;
		if (fileType == 15) { // oh,it maybe is an
			// excel document
			if (doc.getFileName() != null
					&& doc.getFileName().toLowerCase().endsWith(".xls")) {
				// 这种情况下共用一个xls模式，但加一个标志参数作为区分
				fileType = 17;
				xlsMode = true;
			} else if (path != null && path.toLowerCase().endsWith(".xls")) {
				fileType = 17;
				xlsMode = true;
			}
		} else if (fileType == 17) {
			if (doc.getFileName() != null
					&& doc.getFileName().toLowerCase().endsWith(".xls")) {
				xlsMode = true;
			}
		}
		if (fileType == 15 || fileType == 16) {
			// A word-type document whose links point elsewhere stops here, so buildFile re-parses
			// path.
			if (!mhtmlMode && !parsed) {
				parseStopped = true;
			}
		} else if (fileType == 17) {
			if (parsed || mhtmlMode) {
				styleHandler = new HtmlWorkbookImporter(
						this, path);
				styleHandler.setFlag(xlsMode);
				styleHandler.onDocumentParsed(doc);
				// Properties go to the currently active document from DocumentRegistry.
				applyDocumentProperties(doc, DocumentRegistry.getActiveBinder());

				int count = styleHandler.getColumnCount();
				Vector<String> vector = styleHandler.getClassNames();
				if (count > 0 && vector.size() == 0) {
					styleApplied = true; // 动作标志
					try {
						styleHandler.setStartSheetIndex(0);
						// Unlike the re-parse in buildFile, this path also loads the document's
						// own style sheet before loading the tables.
						styleHandler.loadStyleSheet(doc.getWStyleSheet());
						styleHandler.onDocumentLoad(doc, path);
						styleHandler.addHandlers(doc); // choice: the handler set-up that parser(Document) runs after onDocumentLoad
						parseStopped = false;
					} catch ( Exception ex ) {
						ShapeUtil.logException(ex);
					}
				} else if (!mhtmlMode) {
					parseStopped = true; // traverse the table with style to
					// get the class
				}
			} else {
				// An Excel document that is not final stops here, and buildFile redoes the
				// importer set-up on the real main file.
				parseStopped = true;
			}
		} else if (!mhtmlMode && fileType == 18) {
			if (mhtFile)
				parseStopped = true;
			else {
				String wmlFile = resourceDir + File.separatorChar + "pres.xml";
				// PowerPoint stops the parse when pres.xml will be used; with no pres.xml the type
				// drops to 15 and parsing goes on as a word document.
				if (remote || new File(wmlFile).exists()) {
					parseStopped = true;
				} else {
					fileType = 15;
				}
			}
		}
		// mhtml模式下只保留17和16两种类型
		if (mhtmlMode) {
			// In mhtml mode any type other than 16 or 17 is reduced to 15.
			if (fileType != 17
					&& fileType != 16) {
				fileType = 15;
			}
		}
	}

	@Override
	public void setValue(String name, String value) {
	}

	@Override
	public boolean stopParser() {
		// Polled by the parser after the callbacks; true ends the current parse.
		return parseStopped;
	}
}
