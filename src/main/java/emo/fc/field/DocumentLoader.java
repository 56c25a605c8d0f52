/*
 * Detects and loads XML spreadsheet and word-processing files into a DoorsDocument. Callers
 * typically use the static detectFileType to sniff a file's header for type 30 (spreadsheet) or 35
 * (text document), then build a loader with that type. buildFile first runs prepareXmlFile, which
 * may write a repaired copy to a temp directory and point path at it. It then parses path with a
 * SAX-based dom4j reader and hands the root element to a reader chosen by type and root name. When
 * a copy was used, the document is re-pointed at the original path; dispose deletes the copy.
 * getColor and getBorderColor turn color names into colors using constant tables.
 */
package emo.fc.field;

import app.doors.DoorsDocument;
import com.android.a.a.g;
import emo.commonkit.FileFormatUtil;
import emo.fc.export.ColorUtil;
import emo.fc.html.StyleParser;
import emo.fc.ooxml.OoxConstants;
import emo.fc.para.FileUtil2;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.main.MainApp;
import emo.system.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import org.dom4j.DocumentException;
import orge.dom4j.io.ESAXReader;

public class DocumentLoader extends AbstractBuilder implements Builder {
	/**
	 * Set only by buildFile. Stays null if parsing fails, the type is unsupported or the root name
	 * is not recognized, and is cleared again by dispose.
	 */
	private DoorsDocument document;
	/**
	 * The copy written by prepareXmlFile, kept so that dispose can delete it.
	 */
	private File tempFile;
	/**
	 * Starts as the source location. prepareXmlFile replaces it with the temp copy's path when it
	 * rewrites the file, and buildFile parses whatever it holds at that point.
	 */
	private String path;
	private int fileType;
	/**
	 * Set only by the byte-array constructor and cleared by dispose.
	 */
	private byte[] data;

	/**
	 * Keeps only the path; the file is not opened until buildFile.
	 */
	public DocumentLoader(File srcFile, int fileType) {
		this.path = srcFile.getPath();
		this.fileType = fileType;
	}

	/**
	 * fontPath becomes path, which prepareXmlFile and buildFile open as a file.
	 */
	public DocumentLoader(byte[] data, String fontPath, int fileType) {
		this.path = fontPath;
		this.data = data;
		this.fileType = fileType;
	}

	// Returns 30 for a spreadsheet, 35 for a text document, -1 if not recognized.
	public static int detectFileType(File srcFile) {
		// Checks run in order: a UTF-16LE byte order mark, then a UTF-8 mark or a leading CRLF,
		// then a four-byte raw start, then an XML declaration. Any read error, including reaching
		// the end before 128 bytes are read, ends in the catch with -1.
		int fileType = -1;

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(srcFile, "r");
			int mark = -1;
			mark = raf.read();
			if (mark == 0xFF) {
				mark = raf.read();
				if (mark == 0xFE) {
					// UTF-16LE: keep the low byte of each character
					byte[] b = new byte[128];
					for (int i = 0; i < 128; i++) {
						b[i] = raf.readByte();
						raf.readByte();
					}
					String txt = new String(b);
					if (txt.indexOf("<?xml") >= 0) {
						if (txt.indexOf("Excel.Sheet") > 0) {
							return 30;
						}
						if (txt.indexOf("Word.Document") > 0) {
							return 35;
						}
					}

					return -1;
				}
			}

			raf.seek(0);
			boolean utf8Header = false;
			mark = raf.read();
			// If the first byte matches but a later one does not, the flag stays false and the
			// CRLF test starts again from byte 0.
			if (mark == 0xEF && raf.read() == 0xBB && raf.read() == 0xBF) {
				utf8Header = true;
			}
			if (!utf8Header) {
				raf.seek(0);
				if (raf.read() == '\r' && raf.read() == '\n') {
					utf8Header = true;
				}
			}

			// A loop that runs once, so that each break jumps straight to the finally with
			// fileType already set.
			do {
				if (utf8Header) {
					byte[] b = new byte[128];
					for (int i = 0; i < 128; i++) {
						b[i] = raf.readByte();
					}
					String txt = new String(b);
					if (txt.indexOf("<?xml") >= 0) {
						if (txt.indexOf("Excel.Sheet") > 0) {
							fileType = 30;
							break;
						}
						if (txt.indexOf("<ss:Workbook") > 0) {
							fileType = 30;
							break;
						}
						if (txt.indexOf("<Workbook") > 0) {
							fileType = 30;
							break;
						}

						if (txt.indexOf("Word.Document") > 0) {
							fileType = 35;
							break;
						}
					}
					// For a file with a mark this always leaves after the single 128-byte test, so
					// the declaration test below runs only for files without a mark.
					break;
				} else {
					raf.seek(0);
					mark = raf.read();
					// The same four-byte test prepareXmlFile uses to decide on a rewrite. A
					// mismatch in the fourth byte exits with -1, while a mismatch earlier falls
					// through to the declaration test.
					if (mark == 0x3c) {
						if (raf.read() == 0x78) {
							if (raf.read() == 0x6d) {
								if (raf.read() != 0x6c) {
									break;
								} else {
									byte[] b = new byte[128];
									for (int i = 0; i < 128; i++) {
										b[i] = raf.readByte();
									}
									String txt = new String(b);
									if (txt.indexOf("<ss:Workbook") > 0) {
										fileType = 30;
										break;
									}
								}
							}
						}
					}
				}

				raf.seek(0);
				// Packs the first five bytes into one long, first byte highest. A short file adds
				// -1 terms that cannot produce the compared value.
				long flag = ((long) raf.read() << 32) + (raf.read() << 24) + (raf.read() << 16) + (raf.read() << 8) + raf
						.read();
				// the file starts with "<?xml"
				if (flag == 258762894700L) {
					StringBuffer tmp = new StringBuffer(33);
					// Consumes bytes up to and including the next '<', which starts the following
					// tag.
					while (true) {
						flag = raf.read();
						if (flag == 60) {
							break;
						} else if (flag == -1) {
							break;
						}
					}
					// Reads the 8 bytes after that '<' big-endian. Only the top 4 bytes are
					// compared in the first test; the whole value is compared in the second.
					flag = raf.readLong();
					// next processing instruction is "<?mso"
					if (flag >> 32 == 1064137583) {
						// Collects the next 33 bytes as characters, enough to hold the attribute
						// naming the producing application.
						long endLoc = raf.getFilePointer() + 33;
						while (raf.getFilePointer() < endLoc) {
							tmp.append((char) raf.read());
						}
						if (tmp.toString().indexOf("Excel.Sheet") > 0) {
							fileType = 30;
							break;
						}
						if (tmp.toString().indexOf("Word.Document") > 0) {
							fileType = 35;
							break;
						}
					} else if (flag == 6300380209253150571l) {
						byte[] data = new byte[128];
						raf.read(data);
						if (new String(data).indexOf("office:spreadsheet") > 0) {
							fileType = 30;
							break;
						}
					}
				}

			} while (false);
		} catch (Exception e) {
			// Any exception overrides a type found earlier.
			fileType = -1;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					;
				}
				raf = null;
			}
		}

		return fileType;
	}

	/**
	 * Returns true when path now points at a rewritten temp copy. This is done only for
	 * spreadsheets. The first pass handles files whose first four bytes match the raw start. The
	 * second handles "Excel.Sheet" files whose declaration is not at byte 0; it always reads from
	 * the original file through raf.
	 */
	private boolean prepareXmlFile() {
		if (fileType != 30) {
			return false;
		}

		boolean renewed = false;

		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(path, "r");
			if (raf.read() == 0x3c && raf.read() == 0x78 && raf.read() == 0x6d && raf.read() == 0x6c) {
				String tmpPath = FileUtil2.getFcDir() + "xml";
				FileUtil2.ensureDirectory(tmpPath);
				// With no separator in path, lastIndexOf gives -1, so the whole path is used as
				// the file name.
				tmpPath = tmpPath + File.separator + path.substring(path.lastIndexOf(File.separator) + 1);
				tempFile = new File(tmpPath);
				if (tempFile.exists()) {
					tempFile.delete();
				}
				tempFile.createNewFile();

				// Set when the file is over 64 bytes, its last 64 bytes contain both "</body>" and
				// "</html>" (case-insensitive, at index > 0), and its first 64 bytes contain
				// "<ss:Workbook".
				boolean appendix = false;
				long fileLength = raf.length();
				long offset = raf.getFilePointer();
				if (fileLength > 64) {
					byte[] b = new byte[64];
					raf.seek(fileLength - 64);
					raf.read(b);
					String txt = new String(b, "UTF-8");
					if (txt.toLowerCase().indexOf("</body>") > 0) {
						if (txt.toLowerCase().indexOf("</html>") > 0) {
							raf.seek(0);
							raf.read(b);
							txt = new String(b, "UTF-8");
							if (txt.indexOf("<ss:Workbook") > 0) {
								appendix = true;
							}
						}
					}
				}

				// Returns to offset 4, just after the four bytes already checked, so the "<?xml"
				// written next takes their place.
				raf.seek(offset);
				RandomAccessFile writer = new RandomAccessFile(tempFile, "rw");
				// the file starts with "<xml": write a proper declaration instead
				writer.writeBytes("<?xml");
				byte cb;
				boolean questionWritten = false;
				offset = raf.getFilePointer();
				// Copies up to the first '>', adding '?' before it if none was seen. Per the
				// comment above, "<xml version="1.0">" becomes "<?xml version="1.0"?>".
				while (offset < fileLength) {
					cb = raf.readByte();
					if (cb == '?') {
						questionWritten = true;
						writer.writeByte(cb);
					} else if (cb == '>') {
						if (!questionWritten) {
							writer.writeByte('?');
						}
						writer.writeByte(cb);
						break;
					} else {
						writer.writeByte(cb);
					}
					offset = raf.getFilePointer();
				}
				
				if(appendix) {
					// keep everything up to the closing workbook tag and drop what follows
					byte[] h = new byte[13];
					byte[] b = new byte[4096];
					boolean stop = false;
					while(true) {
						int count = raf.read(b);
						if(count == -1) {
							break;
						}
						for(int i = 0; i < count; i++) {
							if(b[i] == '/') {
								int end = i + 13;
								if(end > count) {
									continue;
								}
								System.arraycopy(b, i, h, 0, 13);
								if("/ss:Workbook>".equalsIgnoreCase(new String(h, "UTF-8"))) {
									writer.write(b, 0, end);
									stop = true;
									break;
								}
							}
						}
						if(stop) {
							break;
						}
						writer.write(b, 0, count);
					}
				}
				else {
					// Otherwise the rest of the file is copied with every '&' turned into a space,
					// so the parser sees no entity or character references.
					byte[] b = new byte[4096];
					while(true) {
						int count = raf.read(b);
						if(count == -1) {
							break;
						}
						
						for(int i = 0; i < count; i++) {
							cb = b[i];
							if (cb == '&') {
								b[i] = ' ';
							}
						}
						writer.write(b, 0, count);
					}
				}
				
				writer.close();
				writer = null;

				// The second pass still reads raf, the original file.
				path = tmpPath;
				renewed = true;
			}

			// A file shorter than 128 bytes throws here, so the method returns whatever the first
			// pass set.
			raf.seek(0);
			byte[] b = new byte[128];
			for(int i = 0; i < 128; i++) {
				b[i] = raf.readByte();
			}
			String txt = new String(b);
			int startPos = 0;
			if (txt.indexOf("<?xml") >= 0) {
				if (txt.indexOf("Excel.Sheet") > 0) {
					// Keeps the last "<?x" position in the first 128 bytes. A startPos of 0 means
					// the declaration is already first, or absent, and no copy is made.
					for(int i = 0; i < 128; i++) {
						if(b[i] == '<') {
							if((i + 2) < 128) {
								if(b[i + 1] != '?') {
									continue;
								}
								if(b[i + 2] != 'x') {
									continue;
								}
								startPos = i;
							}
						}
					}

					if(startPos > 0) {
						String tmpPath = FileUtil2.getFcDir() + "xml";
						FileUtil2.ensureDirectory(tmpPath);
						tmpPath = tmpPath + File.separator + path.substring(path.lastIndexOf(File.separator) + 1);
						tempFile = new File(tmpPath);
						if (tempFile.exists()) {
							tempFile.delete();
						}
						tempFile.createNewFile();
						
						RandomAccessFile writer = new RandomAccessFile(tempFile, "rw");
						b = new byte[4096];
						// Starting at startPos drops every byte before the declaration.
						raf.seek(startPos);
						while(true) {
							int count = raf.read(b);
							if(count == -1) {
								break;
							}
							// The output can never be longer than the chunk, because each
							// replacement writes at most one byte.
							byte[] b2 = new byte[count];
							
							int destPos = 0;
							for(int i = 0; i < count; i++) {
								if(b[i] == '&') {
									// Each entity test needs all of its bytes in the current chunk
									// (end < count). One split at a chunk edge falls through to
									// the plain-space case.
									int end = i + 5;
									// "&#160;" becomes a space
									if(end < count && b[i + 1] == '#' && b[i + 2] == '1' && b[i + 3] == '6'
											&& b[i + 4] == '0' && b[end] == ';') {
										b2[destPos] = ' ';
										destPos++;
										i = end;
										continue;
									}
									// "&nbsp;" becomes a space
									if(end < count && b[i + 1] == 'n' && b[i + 2] == 'b' && b[i + 3] == 's'
											&& b[i + 4] == 'p' && b[end] == ';') {
										b2[destPos] = ' ';
										destPos++;
										i = end;
										continue;
									}
									int shortEnd = i + 4;
									// "&#10;" becomes a line feed
									if(shortEnd < count && b[i + 1] == '#' && b[i + 2] == '1' && b[i + 3] == '0'
											&& b[shortEnd] == ';') {
										b2[destPos] = '\n';
										destPos++;
										i = shortEnd;
										continue;
									}
									// "&quot;" is dropped
									if(end < count && b[i + 1] == 'q' && b[i + 2] == 'u' && b[i + 3] == 'o'
											&& b[shortEnd] == 't' && b[end] == ';') {
										i = end;
										continue;
									}
									// Any other '&' becomes a space and the characters after it
									// are kept, so "&amp;" becomes " amp;".
									b2[destPos] = ' ';
								} else {
									b2[destPos] = b[i];
								}
								destPos++;
							}
							
							writer.write(b2, 0, destPos);
						}
						writer.close();
						writer = null;
						
						path = tmpPath;
						renewed = true;
					}
				}
			}

			raf.close();
			raf = null;
		} catch (Exception e) {
			;
		} finally {
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					;
				}
				raf = null;
			}
		}

		return renewed;
	}
	
	/**
	 * Returns null for null, empty or "auto". Otherwise it keeps the text before the first space
	 * (only if that space is not at index 0) and lower-cases it. A known name is swapped for its
	 * hex code from Constants2; any other text is given to StyleParser.parseColor as it is. For
	 * example, "Dark-Blue x" becomes "dark-blue", index 12, then "000080".
	 */
	public com.android.a.a.g getColor(String colorName) {
		if (colorName == null || colorName.length() == 0 || "auto".equalsIgnoreCase(colorName)) {
			return null;
		}

		int pos = colorName.indexOf(' ');
		if (pos < colorName.length() && pos > 0) {
			colorName = colorName.substring(0, pos);
		}

		colorName = colorName.toLowerCase();
		
		pos = ColorUtil.indexOf(Constants2.colorNames, colorName);
		if (pos == -1) {
			return StyleParser.parseColor(colorName);
		}
		
		colorName = Constants2.colorHexCodes[pos];
		
		return StyleParser.parseColor(colorName);
	}
	
	@Override
	public void buildFile(int mode) throws FileNotFoundException, DocumentException {

	       String oldPath = path;
	        
	        // Must run before the parse: it may change path, so oldPath keeps the location that
	        // was opened.
	        boolean delPath = prepareXmlFile();			

			ESAXReader reader = new ESAXReader();
			// Every external entity or DTD reference resolves to empty input, so it is never read.
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			org.dom4j.Document dom4jDoc = reader.read(new FileInputStream(path));
			
			org.dom4j.Element rootElement = dom4jDoc.getRootElement();
			if (rootElement == null) {
				return;
			}
			
			
			if (fileType == 30) {
				// For an unsupported type, shows message "w10418" and returns with document still
				// null. The text-document branch does the same.
				if (!FileFormatUtil.isSupportedType(0)) {
					MessageDialog.showOnUiThread("w10418");
					return;
				}
				document = new XmlWorkbookReader(this, path).importWorkbook(mode, rootElement);
	        } else if(fileType == 35){
	        	String root = rootElement.getName();
				if(!FileFormatUtil.isSupportedType(1)){
					MessageDialog.showOnUiThread("w10418");
					return;
				}
	            // Root "wordDocument" and root "package" go to different readers; any other root
	            // leaves document null.
	            if ("wordDocument".equals(root)) {
	            	document = new DocxTableReader(this, path).readDocument(mode, rootElement);
	            } else if ("package".equals(root)) {
	            	document  = new FieldCodeConverter(this, path).parseDocument(mode, rootElement);
	            }
	        }
			
			if(document != null) {
				// Runs only when a read succeeded from a rewritten copy.
				if(delPath) {
					MainApp.getInstance().getMainControl().getNavigation().openAs(document, oldPath); // choice: openAs is the navigation member that sets a document's file path (doc.setFilePath), the job of tying the document back to the opened path
				}
			}
	}

	/**
	 * Same trimming and lower-casing as getColor, but the names and values come from OoxConstants.
	 */
	public com.android.a.a.g getBorderColor(String colorName) {
		if (colorName == null || colorName.length() == 0 || "auto".equalsIgnoreCase(colorName)) {
			return null;
		}

		int pos = colorName.indexOf(' ');
		if (pos < colorName.length() && pos > 0) {
			colorName = colorName.substring(0, pos);
		}

		colorName = colorName.toLowerCase();
		
		pos = ColorUtil.indexOf(OoxConstants.colorNames, colorName);
		if (pos == -1) {
			return StyleParser.parseColor(colorName);
		}
		
		colorName = OoxConstants.colorValues[pos];
		
		return StyleParser.parseColor(colorName);
	}

	@Override
	public void prepare() {
	}

	@Override
	public void finish() {
	}

	@Override
	public DoorsDocument getDocument() {
		return document;
	}

	@Override
	public void dispose() {
		path = null;
		data = null;
		document = null;
		if (tempFile != null && tempFile.exists()) {
			tempFile.delete();
			tempFile = null;
		}
	}

	@Override
	public int getFileType() {
		// The value given to the constructor, matching the codes from detectFileType.
		return fileType;
	}
}
