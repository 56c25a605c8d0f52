/*
 * Detects whether a file or byte block holds HTML or a MIME web archive (.mht/.eml), classifies a
 * parsed Document by its Office markers, and parses local files, http URLs or readers into
 * Document objects through DOMFragmentParser. isHTMLFile(File) records the file it examined and
 * sets the MHT, UTF-7 and Excel-MHT flags; isMHTFile and isUTF7HTMLFILE report those flags only
 * for that same file, so they are meaningful only after it. The parse overloads funnel into two
 * worker methods that create the document, wire the parser's dispatch handler and style sheet into
 * it, run the parse and store the detected encoding in charset. reset clears all of this state.
 */
package orge.html;

import emo.fc.html.DocumentLoader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;
import orge.html.parsers.DOMFragmentParser;
import orge.html.sax.IProcessor;

public class HTMLParser {
	public static final boolean DEBUG_HTML_FIEL = false;
	public static final boolean DEBUG_HTML_PRODUCT = false;
	public static final boolean DEBUG_HTML_STYLE = false;

	/**
	 * Set by either isHTMLFile overload when mail-style headers or a MIME-Version line are found;
	 * read back through isMHTFile.
	 */
	private boolean is_MS_MHT_File; // 是微软..mht文档 吧
	/**
	 * Set only in the first sniffing round, when the bytes are read as 8859_1, one char per byte.
	 */
	private boolean is_UTF_7_HTML_FILE; // UTF-7 格式的 html文件
	/**
	 * Set when the Excel XP marker text is found in the sniffed chars; isMHTEXCELFile returns it
	 * without checking which file it came from.
	 */
	private boolean is_MS_MHT_EXCEL_File; // 是微软excel mht文件 。。。
	/**
	 * The file last passed to isHTMLFile(File), even when that call returned false; it keys the
	 * flag getters.
	 */
	private File currentFile; // 当前文件 ，，， 解析是否 html

	/**
	 * Encoding reported by the parser after the last parse call; null before any parse and after
	 * reset.
	 */
	private String charset;

    /** 检测 html文档对象 （确定什么类型 word excel ppt） */
	public static int analyzeHTMLType(Document htmlDocument) {
		// Checks run in a fixed order (head children, then body tables, then root attributes) and
		// the first hit wins, so a Word META tag beats a table with col children. Only direct
		// children are examined, not deeper descendants.
		Element head = htmlDocument.getHead();
		Node n;
		String headEleName; // xml元素名称
		if (head != null) {
			for (int i = 0, len = head.nodeCount(); i < len; i++) {
				n = head.node(i);
				// Type 1 is the element node type; only those nodes are later cast to Element, so
				// text and comments are skipped.
				if (n.getNodeType() != 1) {
					continue;
				}
				headEleName = n.getName();
				if ("META".equals(headEleName)) {
					String attValue = ((Element) n).attributeValue("content");

					if ("Word.Document".equals(attValue)) {
						return 16; // word
					}
					if ("Excel.Sheet".equals(attValue)) {
						return 17; // excel
					}
					if ("PowerPoint.Slide".equals(attValue)) {
						return 18; // ppt
					}

				} else if ("XML".equals(headEleName)) {
					// An XML block in the head counts as Excel when any of its direct children is
					// named ExcelWorkbook, compared without case.
					Element xmlEl = (Element) n;
					for (int j = 0, xLen = xmlEl.nodeCount(); j < xLen; j++) {
						if ("ExcelWorkbook".equalsIgnoreCase(xmlEl.node(j)
								.getName())) {
							return 17;
						}
					}

				}

			}
		}

		Element bodyEl = htmlDocument.getBody();

		if (bodyEl != null) {
			for (int i = 0, len = bodyEl.nodeCount(); i < len; i++) {
				n = bodyEl.node(i);
				// The name test runs first, so getName is called on every child before the node
				// type is checked.
				if (!"table".equalsIgnoreCase(n.getName())
						|| n.getNodeType() != 1) {
					continue;
				}

				Element tableEl = (Element) n;
				for (int j = 0, tLen = tableEl.nodeCount(); j < tLen; j++) {
					Node cn = tableEl.node(j);
					// A table whose direct children include a col element marks the document as
					// Excel; the loop returns at the first such table.
					if ("col".equalsIgnoreCase(cn.getName())) {
						return 17;
					}
				}

			}
		}

		Element rootEl = htmlDocument.getRootElement();

		if (rootEl != null) {
			for (int i = 0, len = rootEl.attributeCount(); i < len; i++) {
				String attValue = rootEl.attribute(i).getValue();
				// Values of 20 chars or fewer are skipped; each urn string compared below is
				// longer than that, so no match is lost.
				if (attValue == null || attValue.length() <= 20) {
					continue;
				}

				char nameFC = attValue.charAt(0); // name first Char

				if (nameFC == 'u' || nameFC == 'U') {
					// Lowercasing happens only after the first char is u or U, so the three equals
					// tests match the urn names in any case.
					attValue = attValue.toLowerCase();
					if ("urn:schemas-microsoft-com:office:excel"
							.equals(attValue)) {
						return 17;
					}

					if ("urn:schemas-microsoft-com:office:word"
							.equals(attValue)) {
						return 16;
					}

					if ("urn:schemas-microsoft-com:office:powerpoint"
							.equals(attValue)) {
						return 18;
					}

				}

			}

		}

		// 15 is returned when no Word, Excel or PowerPoint marker was found.
		return 15;
	}

	public static void debug(String _v) {
		System.out.println(_v);
	}

	/** 是微软excel或wps */
	public static boolean isMSExcelHTML(Document document) {
		// Each of these three helpers reruns the full scan of analyzeHTMLType; callers needing
		// more than one answer can call it once and compare the code.
		return analyzeHTMLType(document) == 17;
	}

	/** 是微软ppt或wps */
	public static boolean isMSPowerPointHTML(Document document) {
		return analyzeHTMLType(document) == 18;
	}

	/** 是微软word或wps */
	public static boolean isMSWordHTML(Document document) {
		return analyzeHTMLType(document) == 16;
	}

    /** 解析路径 */
	private static String parseIllegalFileName(String fileName) {
		if (fileName.toLowerCase().startsWith("file:/")) {
			fileName = fileName.substring(6);
		}
		return fileName;
	}

    /** 解析文件路径 */
	public static String parserFilePath(String htmlFile, String OriginalFile) {
		// A null htmlFile yields OriginalFile or ""; a null OriginalFile with a non-null htmlFile
		// yields "".
		if (htmlFile == null) {
			return OriginalFile == null ? "" : OriginalFile;
		} else if (OriginalFile == null) {
			return "";
		}

		boolean isHttp = false;
		if (htmlFile.toLowerCase().startsWith("http:")) {
			isHttp = true;
		}

		File file = new File(htmlFile);

		// The html file's name without its last extension is searched for in OriginalFile, and the
		// part from that match on is resolved next to the html file.
		String mainName = file.getName();
		int lastPointIndex = mainName.lastIndexOf('.');

		if (lastPointIndex != -1) {
			mainName = mainName.substring(0, lastPointIndex);
		}

		// Example: htmlFile "/d/page.htm" gives mainName "page"; in "files/page_files/img.png" it
		// is found at index 6, so OriginalFile becomes "page_files/img.png" and the result is
		// "/d/page_files/img.png".
		int index = OriginalFile.toLowerCase().indexOf(mainName.toLowerCase());

		if (index != -1) {
			OriginalFile = OriginalFile.substring(index);
		}

		String originalFileName = new File(file.getParent()
				+ File.separatorChar + OriginalFile).getPath();

		// Only http: inputs are passed through HTMLScanner.fixURI; file paths keep the platform
		// separator inserted above.
		return isHttp ? HTMLScanner.fixURI(originalFileName) : originalFileName;
	}

	public String getCharset() {
		return charset;
	}

	/**
	 * 检测文件是否为标准 的html文件 （判文件头 <html ............> 以及 <HEAD
	 * ........>.........［<BODY> <HTML> ...］的模型） 多种检测方式
	 */
	public boolean isHTMLFile(File _file) {
		// currentFile is recorded before any check, so the flag getters are keyed to this file
		// even when it is rejected.
		currentFile = _file;

		if (!_file.exists() || _file.isDirectory()) {
			return false;
		}

		String fileName = _file.getName().toLowerCase();
		// 如果是.txt文件 不会是 html 文件
		if (fileName.endsWith(".txt")) {
			return false;
		}

		BufferedReader reader = null;
		try {
			// .eml and names ending in mht are first tested as mail: of the first 10 lines, those
			// with a ':' that contain any header key are counted, and 3 or more mark an MHT file.
			// The test is case-sensitive.
			if (fileName.endsWith(".eml") || fileName.endsWith("mht")) {

				String[] mailHeaderArray = { "Return-Path", "Delivered-To",
						"Received", "From", "To", "Cc", "MIME-Version",
						"Subject", "Content-Typ" }; // 邮件 头部关键
				String str = null;

				reader = new BufferedReader(new FileReader(_file));

				int p = 10;
				int c = 0;
				// p limits the scan to 10 lines read, counting lines with no ':' too; c counts at
				// most one hit per line because of the break.
				while (p > 0 && (str = reader.readLine()) != null) {
					p--;
					if (str.indexOf(':') == -1) {
						continue;
					}

					for (int j = 0, len = mailHeaderArray.length; j < len; j++) {
						if (str.indexOf(mailHeaderArray[j]) != -1) {
							c++;
							break;
						}

					}

				}

				if (c >= 3) {
					is_MS_MHT_File = true;
					currentFile = _file;
					reader.close();
					return true;
				}

			} else if (fileName.endsWith(".doc")) {
				// 判word 文档是否 转成的 html 文件
				String[] mailHeaderArray = { "from", "mime-version",
						"subject", "content-type" }; // 邮件 头部关键
				String str = null;

				// A .doc saved as a web archive is tested with lowercased lines: 2 or more of the
				// first 5 lines holding a key mark it as MHT.
				reader = new BufferedReader(new FileReader(_file));

				int p = 5;
				int c = 0;
				while (p > 0 && (str = reader.readLine()) != null) {
					p--;
					if (str.indexOf(':') == -1) {
						continue;
					}

					str = str.toLowerCase();
					for (int j = 0, len = mailHeaderArray.length; j < len; j++) {
						if (str.indexOf(mailHeaderArray[j]) != -1) {
							c++;
							break;
						}
					}

				}

				if (c >= 2) {
					is_MS_MHT_File = true;
					currentFile = _file;
					reader.close();
					return true;
				}
			}

		} catch (Exception ex) {

		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
				}
			}
		}

		// At most the first 2048 bytes are read; the array always has that length, so for shorter
		// files the byte test also sees the zero bytes after the end.
		byte[] bytes = new byte[2048];
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(_file);
			fin.read(bytes);
		} catch (IOException ex) {
			return false;
		} finally {
			try {
				if (fin != null) {
					fin.close();
				}
			} catch (IOException ex2) {
			}
		}

		return isHTMLFile(bytes);
	}

    /** 检测 文件流 */
	public boolean isHTMLFile(byte[] bytes) {
		// All three flags are cleared on entry, so a true result from the header checks above is
		// never combined with flags from an older call.
		is_MS_MHT_File = false;
		is_UTF_7_HTML_FILE = false;
		is_MS_MHT_EXCEL_File = false;
		InputStreamReader reader = null;
		ByteArrayInputStream in = null;
		boolean rst = false;

		// Candidate encodings are tried in this order; names the runtime does not support are
		// skipped, and the last entry, the platform default, is also used by the final check.
		String[] ns = { "8859_1", "UTF-16", "UTF-8", "GB2312", "GBK", "Big5",
				Charset.defaultCharset().name() };
		Charset charset1;
		try {

			try {
				in = new ByteArrayInputStream(bytes);
				int available = in.available();

				int MAX = 2048; // 默认 读取字符数量
				// Inputs shorter than 13 bytes are rejected at once; a buffer of at least 2048
				// bytes keeps MAX at 2048.
				if (available < MAX) { // 如果 可用输入流 小于 MAX
					if (available >= 13) {
						MAX = available;
					} else {
						in = null;
						reader = null;
						return rst;
					}
				}

				// 求最接近这个值的 偶数
				while (MAX % 2 != 0) {
					MAX /= 2;
				}

				if (MAX <= 0) {
					MAX = 2;
				}

				if (MAX < 2048) {
					while (MAX * 2 < available) {
						MAX *= 2;
					}
				}

				// patterns[0] wants an html tag directly followed by another tag; patterns[1]
				// looks for a head or body tag directly followed by another tag.
				Pattern[] patterns = {
						Pattern.compile("<\\s*html\\s*([^>]*)>\\s*<\\w",
								Pattern.CASE_INSENSITIVE),

				Pattern.compile(
						"(<\\s*head\\s*([^>]*)>\\s*<\\w)|(<\\s*body\\s*([^>]*)>\\s*<\\w)|",
						Pattern.CASE_INSENSITIVE) };

				// Matches a MIME-Version header, used both as the later rounds' first pattern and
				// as the MHT test.
				Pattern p_mht_mark = Pattern
						.compile("\\s*MIME-Version:\\s<*"); // mime-verion 邮件头
															// 关键字

				// 首轮检测用 patterns[0]，其后的轮次换成上一轮最后用到的模式
				Pattern htmlPattern = patterns[0];

				// The same char buffer is refilled in each round, so every encoding sees at most
				// MAX chars from the start of the bytes.
				char[] buf = new char[MAX]; // MAX 读取字符数量
				int read_len; // 已读取字符数量

				for (int i = 0; i < ns.length; i++) {

					try {
						charset1 = Charset.forName(ns[i]);
					} catch (Exception ex) {
						continue;
					}

					// Each round closes the previous reader and stream and decodes the bytes again
					// from the start with the next charset.
					if (reader != null) {
						try {
							reader.close();
						} catch (Exception ex1) {
						}
					}
					try {
						in.close();
					} catch (Exception ex2) {
					}

					in = new ByteArrayInputStream(bytes);

					reader = new InputStreamReader(in, charset1);

					if ((read_len = reader.read(buf)) > 0) {
						boolean isHTML = false;
						// The wrapped view covers only the chars just read; each clear below
						// resets its position to 0 before a new scan.
						CharBuffer buff = CharBuffer.wrap(buf, 0, read_len);
						isHTML = htmlPattern.matcher(buff).find();

						buff.clear();
						// excel xp 保存的 .mht 文件
						if (Pattern.compile(
								"\\s*For Excel XP or later versions only.\\s<*")
								.matcher(buff).find()) {
							is_MS_MHT_EXCEL_File = true;
							isHTML = true;
						}

						if (isHTML) {
							buff.clear();

							// <head> <body> 标识符
							if (patterns[1].matcher(buff).find()) {
								buff.clear();

								// 首个非空白字符是否为 '<'
								isHTML = false;
								char t1;
								while (buff.remaining() > 0) {
									t1 = buff.get();
									if (t1 == '\n' || t1 == '\t'
											|| t1 == '\r' || t1 == ' ') {
										continue;
									}
									isHTML = t1 == '<';
									break;
								}

								// 其后的若干字符中是否含 '<'
								int charCount = 10;
								while (buff.remaining() > 0) {
									// charCount counts down from 10 and the loop stops once it
									// goes below 0, so at most 11 more chars are examined.
									if (charCount-- < 0) {
										break;
									}
									if (buff.get() == '<') {
										isHTML = true;
									}
								}

								buff.clear();
								// A MIME-Version header found here makes the result true and marks
								// the input as MHT, whatever the '<' tests decided.
								if (p_mht_mark.matcher(buff).find()) {
									is_MS_MHT_File = true;
									return true;
								}
								// The next round searches for the MIME header instead; a match
								// there leads into the head and body tests again.
								htmlPattern = p_mht_mark;
								if (isHTML) {
									return true;
								}
							} else {
								// With no head or body, the next encoding is tried with
								// patterns[1] as its first test.
								htmlPattern = patterns[1];
								isHTML = false;
							}
						} else {
							// Without a pattern match, fixed prefixes are tried one after another;
							// each test rewinds, compares chars uppercased and leaves isHTML true
							// on a match, so later tests run only while it is still false.
							buff.clear();

							// <html> 打头（跳过前面的空白）
							char[] html_s0 = { '<', 'H', 'T', 'M', 'L', '>' };
							int h_index = 0;
							char t0;
							while (buff.remaining() > 0) {
								t0 = buff.get();
								if (t0 == '\n' || t0 == '\t' || t0 == '\r'
										|| t0 == ' ') {
									continue;
								}
								// After leading whitespace, a '<' moves the index to 1, so the
								// following chars are compared with HTML>; any other first char is
								// itself compared with '<'.
								if (t0 == '<') {
									h_index = 1;
								}
								break;
							}

							isHTML = true;
							while (buff.remaining() > 0) {
								if (h_index < html_s0.length) {
									if (Character.toUpperCase((char) buff
											.get()) != html_s0[h_index]) {
										isHTML = false;
										break;
									}
								} else {
									break;
								}
								h_index++;
							}

							if (!isHTML) { // <html 打头
								char[] html_s = { '<', 'H', 'T', 'M', 'L' };
								buff.rewind();
								isHTML = true;
								int i_1 = 0;
								while (buff.remaining() > 0) {
									if (i_1 < html_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != html_s[i_1]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									i_1++;
								}
							}

							if (!isHTML) { // <!DOCTYPE 打头
								char[] doc_type_s = { '<', '!', 'D', 'O', 'C',
										'T', 'Y', 'P', 'E' };
								buff.rewind();
								isHTML = true;
								int dt_index = 0;
								while (buff.remaining() > 0) {
									if (dt_index < doc_type_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != doc_type_s[dt_index]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									dt_index++;
								}
							}

							if (!isHTML) { // <table 打头
								char[] table_s = { '<', 'T', 'A', 'B', 'L', 'E' };
								buff.rewind();
								int c = -1;
								int t_c = 0;
								// 跳过空白及 utf-8 bom 字符
								while (buff.remaining() > 0) {
									c = buff.get();
									t_c = Character.toUpperCase(c);
									if (t_c == ' ' || t_c == '\r'
											|| t_c == '\n' || c == 0xef
											|| c == 0xbb || c == 0xbf) {
										continue;
									}
									break;
								}

								// The rest of TABLE is compared only when the first kept char is
								// '<' and chars remain after it; otherwise isHTML stays false.
								if ((t_c == table_s[0])
										&& (buff.position() < buff.limit())) {
									isHTML = true;
									int i2 = 1;
									while (buff.remaining() > 0) {
										if (i2 < table_s.length) {
											if (Character.toUpperCase((char) buff
													.get()) != table_s[i2]) {
												isHTML = false;
												break;
											}
										} else {
											break;
										}
										i2++;
									}
								}
							}

							if (!isHTML) { // <!-- 打头
								char[] me_s = { '<', '!', '-', '-', 'P' };
								buff.rewind();
								isHTML = true;
								int me_index = 0;
								while (buff.remaining() > 0) {
									if (me_index < me_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != me_s[me_index]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									me_index++;
								}
							}

							if (!isHTML) { // <STYLE 打头
								char[] style_s = { '<', 'S', 'T', 'Y', 'L', 'E' };
								buff.rewind();
								isHTML = true;
								int s_index = 0;
								while (buff.remaining() > 0) {
									if (s_index < style_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != style_s[s_index]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									s_index++;
								}
							}

							if (!isHTML) { // <META（跳过 utf-8 bom 字符）
								char[] m_s = { '<', 'M', 'E', 'T', 'A' };
								buff.rewind();
								isHTML = true;
								int m_s_1 = 0;
								while (buff.remaining() > 0) {
									char c1 = buff.get();

									// Here the three bom chars are skipped anywhere in the prefix,
									// not only at the start, without advancing the index into m_s.
									if (c1 == 0xef || c1 == 0xbb || c1 == 0xbf) {
										continue;
									}
									if (m_s_1 < m_s.length) {
										if (Character.toUpperCase(c1) != m_s[m_s_1]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									m_s_1++;
								}
							}

							if (!isHTML) {
								char[] head_s = { '<', 'H', 'E', 'A', 'D' };

								buff.rewind();
								isHTML = true;
								int head_s_1 = 0;
								while (buff.remaining() > 0) {

									if (head_s_1 < head_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != head_s[head_s_1]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									head_s_1++;
								}
							}

							if (!isHTML) {
								char[] body_s = { '<', 'B', 'O', 'D', 'Y' };

								buff.rewind();
								isHTML = true;
								int body_index = 0;
								while (buff.remaining() > 0) {
									if (body_index < body_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != body_s[body_index]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									body_index++;
								}
							}

							if (!isHTML) {
								// The buffer start is compared char by char with this fixed table;
								// a match accepts the input.
								char[] head = { 0x0d0a, 0x0d0a, 0x0d0a,
										0x0d0a, 0x0d0a, 0x0d0a, 0x0d0a,
										0x0d0a, 0x0d0a, 0x0d0a, 0x0d0a,
										0x0d0a, 0x200d, 0x0a3c, 0x6d65,
										0x7461, 0x2068, 0x7474, 0x702d,
										0x6571, 0x7569, 0x763d, 0x2243,
										0x6f6e, 0x7465, 0x6e74, 0x2d54,
										0x7970, 0x6522 };
								buff.rewind();
								isHTML = true;
								int i4 = 0;
								while (buff.remaining() > 0) {

									if (i4 < head.length) {

										if (Character.toUpperCase((char) buff
												.get()) != head[i4]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}

									i4++;
								}

							}

							if (!isHTML) { // <div 打头
								char[] tagr = { '<', 'D', 'I', 'V' };
								buff.rewind();
								isHTML = true;
								int i5 = 0;

								char t;
								while (buff.remaining() > 0) {

									// Whitespace and the bom chars skip the increment of i5, so
									// they may appear anywhere before or inside the DIV prefix.
									if (i5 < tagr.length) {
										t = buff.get();
										if (t == '\n' || t == '\t'
												|| t == '\r' || t == ' '
												|| t == 0xef || t == 0xbb
												|| t == 0xbf) {
											continue;
										}

										if (Character.toUpperCase(t) != tagr[i5]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}

									i5++;
								}

							}

							if (!isHTML) { // <body 打头（跳过空白）
								char[] body_s = { '<', 'B', 'O', 'D', 'Y' };
								char t3;
								buff.rewind();
								isHTML = true;
								int bn = 0;
								while (buff.remaining() > 0) {
									if (bn < body_s.length) {
										t3 = buff.get();
										if (t3 == '\n' || t3 == '\t'
												|| t3 == '\r' || t3 == ' ') {
											continue;
										} else if (Character.toUpperCase(t3) != body_s[bn]) {

											isHTML = false;
											break;
										}

									} else {
										break;
									}

									bn++;
								}

							}

							if (!isHTML) { // 带 utf-16le bom 的 <html ... <head
								buff.rewind();

								// Each char is cut back to one byte to rebuild the raw bytes; in
								// the 8859_1 round this gives the original bytes, which are then
								// decoded as UTF-16LE.
								byte[] by_ts = new byte[512];
								int i5 = 0;
								while (buff.remaining() > 0) {

									by_ts[i5++] = (byte) buff.get();
									if (i5 >= by_ts.length) {
										break;
									}

								}

								String str6 = new String(by_ts, "utf-16le")
										.toLowerCase();
								// FF FE is the UTF-16 little-endian byte order mark; both tags
								// must also occur after index 0 of the decoded text.
								if (by_ts[0] == (byte) 0xff
										&& by_ts[1] == (byte) 0xfe
										&& str6.indexOf("<html") > 0
										&& str6.indexOf("<head") > 0) {
									isHTML = true;

								}

							}

							if (!isHTML) { // <SCRIPT 打头
								char[] script_s = { '<', 'S', 'C', 'R', 'I',
										'P', 'T' };
								buff.rewind();
								isHTML = true;
								int script_index = 0;
								while (buff.remaining() > 0) {
									if (script_index < script_s.length) {
										if (Character.toUpperCase((char) buff
												.get()) != script_s[script_index]) {
											isHTML = false;
											break;
										}
									} else {
										break;
									}

									script_index++;
								}

							}

							if (!isHTML) {
								// 查是否为 仅 <title> 打头的文件
								char[] title_s = { '<', 'T', 'I', 'T', 'L', 'E' };
								char t2;
								buff.rewind();
								isHTML = true;
								int title_s_1 = 0;
								while (buff.remaining() > 0) {
									if (title_s_1 < title_s.length) {
										t2 = buff.get();

										if (t2 == '\n' || t2 == '\t'
												|| t2 == '\r' || t2 == ' ')
											continue;

										if (Character.toUpperCase(t2) != title_s[title_s_1]) {
											isHTML = false;
											break;
										}
									} else {
										// Reaching the end of TITLE confirms the match; whitespace
										// before any char of the prefix is skipped.
										isHTML = true;
										break;
									}
									title_s_1++;
								}

							}

							if (isHTML) {
								// Every prefix match clears the MHT flag, since a plain tag start
								// is read as ordinary HTML.
								is_MS_MHT_File = false;
								return true;
							}

							// mime-version 邮件头（mht 文件）
							buff.clear();
							if (p_mht_mark.matcher(buff).find()) {
								buff.clear();

								// The whitespace loop consumes the first non-space char as well,
								// so the match continues from the next char: for "MIME-Version:
								// 1.0" the M is consumed and "IME-Version:" is compared
								// case-sensitively.
								while (buff.remaining() > 0) {
									char t = buff.get();

									if (t == '\n' || t == '\t' || t == '\r'
											|| t == ' ') {
										continue;
									}

									break;
								}

								char[] mime_s1 = { 'I', 'M', 'E', '-', 'V',
										'e', 'r', 's', 'i', 'o', 'n', ':' };

								is_MS_MHT_File = true;
								int k = 0;

								while (buff.remaining() > 0) {
									if (k < mime_s1.length) {
										if ((char) buff.get() != mime_s1[k++]) {
											is_MS_MHT_File = false;
											break;
										}
									} else {
										break;
									}
								}

								if (is_MS_MHT_File) {
									return true;
								}
							}
							// The following rounds start with the MIME pattern, which also routes
							// an archive into the head and body tests.
							htmlPattern = p_mht_mark;
						}

						// 以 8859_1 读入时 检查 utf-7 编码的 html 文件
						if (i == 0) {
							char[] html_utf7_s = { '+', 'a', 'd', 'w', '-',
									'h', 't', 'm', 'l' };
							buff.clear();
							isHTML = true;
							is_UTF_7_HTML_FILE = true;
							int u_index = 0;
							while (buff.remaining() > 0) {
								if (u_index < html_utf7_s.length) {
									// A mismatch clears the UTF-7 and MHT flags together, so an
									// MHT flag set earlier in this round is dropped as well.
									if (Character.toLowerCase(buff.get()) != html_utf7_s[u_index]) {
										is_UTF_7_HTML_FILE = false;
										is_MS_MHT_File = false;
										isHTML = false;
										break;
									}
								} else {
									break;
								}
								u_index++;
							}

							if (!isHTML) {
								char[] table_utf7_s = { '+', 'a', 'd', 'w',
										'-', 't', 'a', 'b', 'l', 'e' };
								buff.clear();
								isHTML = true;
								is_UTF_7_HTML_FILE = true;
								int t_index = 0;
								while (buff.remaining() > 0) {
									if (t_index < table_utf7_s.length) {
										if (Character.toLowerCase(buff.get()) != table_utf7_s[t_index]) {
											is_UTF_7_HTML_FILE = false;
											is_MS_MHT_File = false;
											isHTML = false;
											break;
										}
									} else {
										break;
									}
									t_index++;
								}
							}

							if (isHTML) {
								return true;
							}
						}
					}
				}

				// 以默认编码 检查 <!DOCTYPE 或 <HTML> 打头
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex4) {
					}
				}

				try {
					in.close();
				} catch (Exception ex5) {
				}
				in = new ByteArrayInputStream(bytes);

				reader = new InputStreamReader(in, ns[6]);

				char[] tmp_buf = new char[60];
				if ((read_len = reader.read(tmp_buf)) > 0) {

					String unicode = String.valueOf(tmp_buf, 0, read_len)
							.trim().toUpperCase();

					rst = unicode.startsWith("<!DOCTYPE")
							|| unicode.startsWith("<HTML>");

				}
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (Exception ex) {
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (Exception ex) {
					}
				}
			}
		} catch (Exception ex7) {

			if (reader != null) {
				try {
					reader.close();
				} catch (Exception ex) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception ex) {
				}
			}

			InputStreamReader reader1 = null;
			try {
				in = new ByteArrayInputStream(bytes);

				reader1 = new InputStreamReader(in, ns[6]);

				char[] tmp_buf = new char[60];
				int read_len;
				if ((read_len = reader1.read(tmp_buf)) > 0) {

					String unicode = String.valueOf(tmp_buf, 0, read_len)
							.trim().toUpperCase();
					rst = unicode.startsWith("<!DOCTYPE")
							|| unicode.startsWith("<HTML>");

				}

			} catch (Exception ex1) {

			} finally {
				if (reader1 != null) {
					try {
						in.close();
						reader1.close();
					} catch (Exception ex) {
					}
				}
			}

		}

		return rst;
	}

	public boolean isMHTEXCELFile() {
		return is_MS_MHT_EXCEL_File;
	}

	public boolean isMHTFile(File file) {
		// Flags apply only to the file last given to isHTMLFile(File); any other file, or none
		// yet, gives false.
		if (currentFile != null && currentFile.equals(file)) {
			return is_MS_MHT_File;
		}
		return false;
	}

	public boolean isUTF7HTMLFILE(File file) {
		if (currentFile != null && currentFile.equals(file)) {
			return is_UTF_7_HTML_FILE;
		}
		return false;
	}

	public Document parse(String filePath) throws IOException,
			CloneNotSupportedException, SAXParseException {
		// Like the other single-path overloads, this ends in the six-argument parse with fileType
		// 16 and no user encoding.
		return parse(filePath, true, null);
	}

	public Document parse(String filePath, int fileType) throws IOException,
			CloneNotSupportedException, SAXParseException {
		return parse(filePath, true, null, fileType);
	}

	public Document parse(String systemId, Reader encodingReader,
			IProcessor htmlProcessor) throws IOException,
			CloneNotSupportedException, SAXParseException {
		return parse(systemId, encodingReader, htmlProcessor, 16);
	}

	public Document parse(String systemId, Reader encodingReader,
			IProcessor htmlProcessor, int fileType) throws IOException,
			CloneNotSupportedException, SAXParseException {
		// The reader supplies already decoded chars; the system id serves as the document's file
		// name.
		InputSource source = new InputSource(encodingReader);
		source.setSystemId(systemId);
		DOMFragmentParser parser = new DOMFragmentParser(htmlProcessor);
		// The file type is passed to the parser only when no processor is given.
		if (htmlProcessor == null) {
			parser.setFileType(fileType);
		}
		Document document = DocumentHelper.createDocument();
		document.setFileName(systemId);
		// The dispatch handler and style sheet are wired between parser and document before parse
		// runs.
		document.setDispatchHandler(parser.getDispatchHandler());
		parser.setWStyleSheet(document.getWStyleSheet());
		parser.parse(source, document, htmlProcessor);
		// The encoding is read before dispose; this reader variant always calls
		// HTMLScanner.dispose, while the path variant does so only for large inputs.
		charset = parser.getHTMLEncoding();
		parser.dispose();
		HTMLScanner.dispose();
		return document;
	}

	public Document parse(String href, String characterEncoding)
			throws IOException, CloneNotSupportedException, SAXParseException {
		return parse(href, (String) null, true, null, 16, characterEncoding);
	}

	public Document parse(String path, String userCharset, boolean isDestroyed)
			throws IOException, CloneNotSupportedException, SAXParseException {
		return parse(path, userCharset, isDestroyed, null);
	}

	public Document parse(String path, String userSetCharacterEncoding,
			boolean isDestroyed, IProcessor htmlProcessor) throws IOException,
			CloneNotSupportedException, SAXParseException {
		return parse(path, userSetCharacterEncoding, isDestroyed, htmlProcessor,
				16, null);
	}

    /**
     * 解析html文件 获取文档对象
     */
	public Document parse(String path, String userSetCharacterEncoding,
			boolean isDestroyed, IProcessor htmlProcessor, int fileType,
			String mainFileCharset) throws IOException,
			CloneNotSupportedException, SAXParseException {

		// Strips a leading file:/ prefix before the scheme test.
		path = parseIllegalFileName(path); // 非法文件名处理
		InputSource inputSource = null; // save::数据源
		int fileSize;
		String lowerPath = path.toLowerCase();
		InputStream in = null;

		// Only paths starting with http: followed by a slash or backslash are opened as URLs;
		// anything else is opened with FileInputStream.
		if (lowerPath.startsWith("http:/") || lowerPath.startsWith("http:\\")) {
			// The URI is normalized and its non-ASCII chars encoded before new URL, which would
			// reject some raw forms.
			path = HTMLScanner.fixURI(path); // 获取 URI
			path = DocumentLoader.encodeNonAscii(path);
			URL url = new URL(path);
			in = url.openStream();
			inputSource = new InputSource(in);
			// available() counts bytes readable without blocking, so fileSize is taken from the
			// stream state at open time.
			fileSize = in.available();
		} else {

			in = new FileInputStream(path);
			inputSource = new InputSource(in);
			fileSize = in.available();
		}
		inputSource.setSystemId(path);

		// An encoding name the runtime does not support is ignored and the parser picks the
		// encoding itself.
		if ((userSetCharacterEncoding != null)
				&& (Charset.isSupported(userSetCharacterEncoding))) {
			String charsetName = userSetCharacterEncoding;
			// GB2312 is read as GBK and BIG5 as MS950, the wider encodings that contain them.
			if ("GB2312".equalsIgnoreCase(charsetName)) { // 默认读取使用扩展编码
				charsetName = "GBK";
			} else if ("BIG5".equalsIgnoreCase(charsetName)) {
				charsetName = "MS950";
			}
			inputSource.setEncoding(charsetName);
		}

		DOMFragmentParser parser = new DOMFragmentParser(htmlProcessor);
		if (htmlProcessor == null) {
			parser.setFileType(fileType);
		}

		Document htmlDocument = DocumentHelper.createDocument();
		htmlDocument.setFileName(path);
		htmlDocument.setDispatchHandler(parser.getDispatchHandler());
		parser.setWStyleSheet(htmlDocument.getWStyleSheet());
		parser.setMainFileCharset(mainFileCharset);
		boolean isXML = path.toLowerCase().endsWith(".xml");
		// A .xml path is parsed as a fragment and always read as UTF-8; this runs after the user
		// setting and replaces it.
		if (isXML) {
			parser.setFragment(true);
			inputSource.setEncoding("UTF-8");
		}

		parser.parse(inputSource, htmlDocument, htmlProcessor);
		// The detected encoding is kept in charset for getCharset before the parser is disposed.
		charset = parser.getHTMLEncoding();
		if (in != null) {
			in.close();
		}

		parser.dispose();
		// The scanner is disposed only when fileSize exceeds 2,048,000 bytes.
		if (fileSize > 2000 * 1024) { // 大于2M
			HTMLScanner.dispose();
		}

		return htmlDocument;
	}

	public Document parse(String path, IProcessor htmlProcessor)
			throws IOException, CloneNotSupportedException, SAXParseException {
		return parse(path, true, htmlProcessor);
	}

	public Document parse(String href, boolean isCreateStyleAtt)
			throws IOException, CloneNotSupportedException, SAXParseException {
		return parse(href, (String) null, isCreateStyleAtt, null);
	}

	public Document parse(String path, boolean isCreateStyleAtt,
			IProcessor htmlProcessor) throws IOException,
			CloneNotSupportedException, SAXParseException {
		return parse(path, (String) null, isCreateStyleAtt, htmlProcessor);
	}

	public Document parse(String path, boolean isCreateStyleAtt,
			IProcessor htmlProcessor, int fileType) throws IOException,
			CloneNotSupportedException, SAXParseException {
		return parse(path, (String) null, isCreateStyleAtt, htmlProcessor,
				fileType, null);
	}

	public void reset() {
		// Clears the detection flags, the tracked file and the last encoding.
		is_MS_MHT_File = false;
		currentFile = null;
		is_UTF_7_HTML_FILE = false;
		is_MS_MHT_EXCEL_File = false;
		charset = null;
	}

}
