/*
 * Classifies documents by their leading bytes and, where needed, by the entry names inside a ZIP
 * package or a compound file, returning small integer type codes; it also manages temp folders,
 * ZIP extraction and a few file helpers. detectFileType first calls detectFormat, which compares
 * header values and falls back to detectOoxmlFormat, detectZipType and detectWpsDetection for ZIP
 * data; only a 0 result sends it on to the UOF, record, HTML and loader checks. Negative results
 * mark failure: -1 for unknown or too-short input and -2 for an IOException. The folder getters
 * share lazily set static paths, each built under getTempDir, and fileInfoCache holds formats
 * keyed by canonical path for getCachedFormat, stub and restoreCachedFormat.
 */
package emo.commonkit;

import emo.api.CompatibilityInfo;
import emo.i.build.DataStream;
import emo.autosave.DocumentSaver;
import emo.autosave.RecordStream;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.fc.compound.CompoundDocument;
import emo.fc.biff.TextFormatLoader;
import emo.fc.field.DocumentLoader;
import emo.fc.ooxml.OoxmlEntry;
import emo.fc.ooxml.OoxmlPackage;
import emo.fc.para.FileUtil2;
import emo.main.MainApp;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;
import emo.system.MessageDialog;
import emo.system.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import orge.html.HTMLParser;

public class FileFormatUtil {

	/**
	 * Working folder under the temp folder, ending in a separator; getFcDir or ensureDirectories
	 * sets it on first use and reuses it afterwards.
	 */
	public static String fcDir;

	/**
	 * tempDir plus "ole" and a separator, set once by getOleDir or ensureDirectories.
	 */
	private static String oleDir;

	/**
	 * Cached temp folder ending in "Temp" and a separator; every other folder field is built from
	 * it, so it is resolved before them.
	 */
	private static String tempDir;
	
	/**
	 * tempDir plus "angis" and a separator, set once by getAngisDir or ensureDirectories.
	 */
	private static String angisDir;
	
	/**
	 * Formats keyed by canonical path, each value an array whose first element is an Integer
	 * format; it stays null until the first restoreCachedFormat call, and until then
	 * getCachedFormat returns -1.
	 */
	private static Hashtable<String, Object[]> fileInfoCache = null;
	
    /**
     * Checks the first bytes against fixed header values in order, so an earlier match wins. A
     * file long enough to test but matching nothing gives 0, which detectFileType takes as a cue
     * to run further checks.
     */
    public static int detectFormat(File file) {
        if (file == null) {
            return -1;
        }
        long fileLen = file.length();
        // Files of six bytes or less are judged by name only: an empty file named .docx, .pptx or
        // .xlsx gets 28, 29 or 27, the codes detectOoxmlFormat gives for word, ppt and xl
        // packages, and any short .csv gets 12.
        if (fileLen <= 6) {
            String path = file.getAbsolutePath();
            if (fileLen == 0 && path != null && path.toLowerCase().endsWith(".docx")) {
                return 28;
            } else if (fileLen == 0 && path != null && path.toLowerCase().endsWith(".pptx")) {
                return 29;
            } else if (fileLen == 0 && path != null && path.toLowerCase().endsWith(".xlsx")) {
                return 27;
            } else if (path != null && path.toLowerCase().endsWith(".csv")) {
                return 12;
            }
            return -1;
        }
        
        FileBuffer in = null;
        try {
            in = new FileBuffer(file, "r");
            // Three getPosition() results are packed into b8 at shifts 32, 16 and 0, giving 48
            // bits; later checks shift b8 to compare prefixes of different lengths.
            long b8 = ((long) in.getPosition()) << 32;
            b8 += ((long) in.getPosition()) << 16;
            b8 += in.getPosition();

            // "{\rtf" header
            if (b8 >>> 8 == 529831982182L) {
                return 7;
            }
            // A file of seven or eight bytes can match nothing past the RTF check, so only a .csv
            // name still gives 12.
            if (fileLen <= 8) {
                String path = file.getAbsolutePath();
                if (path != null && path.toLowerCase().endsWith(".csv")) {
                    return 12;
                }
                return -1;
            }
            // A fourth value fills the low 16 bits, so b8 holds a full 64-bit prefix for the next
            // three comparisons.
            b8 <<= 16;
            b8 += in.getPosition();

            String company = null;
            // The company string is read only from files longer than 80 bytes, continuing from the
            // current position. Only the code-2 match needs it, and that match requires both the
            // prefix and a fixed company name.
            if (fileLen > 80) {
                company = readNullTerminatedString(30, in);
            }
            if (b8 == 17592186044415L && company != null && company.equals("EVERMORE SOFTWARE INC.")) {
                return 2;
            } else if (b8 == 51962L) {
                return 3;
            } else if (b8 == -3400479537158350111L) {
                return 1;
            }
            // Dropping the low 16 bits leaves the first 48 bits for the HTML comparison; a further
            // 16-bit shift leaves the first 32 bits for the ZIP signature.
            b8 = b8 >>> 16;
            // "<html>" header
            if (b8 == 66419327593534L) {
                return 8;
            }
            // zip local file header "PK\3\4"
            if (b8 >> 16 == 1347093252L) {
                // Only three values of the two bytes after the signature lead to the OOXML and UOF
                // entry checks. Any other ZIP still gets the detectWpsDetection check, and a ZIP
                // matching none of these returns 0.
                if (b8 == 88283103368192L || b8 == 88283103365632L || b8 == 88283103374592L) {
                    int type = detectOoxmlFormat(file);
                    if (type != -1) {
                        return type;
                    }
                    type = detectZipType(file);
                    if (type != -1) {
                        return type;
                    }
                }
                int ofdType = detectWpsDetection(file);
                if (ofdType != -1) {
                    return ofdType;
                }
                return 0;
            }
            // With no known header, look for a ZIP signature a few bytes into the file. A result
            // of -1 (none found, or a file under 256 bytes) or 0 (already handled above) returns
            // 0, as does a path with no separator past its first character.
            int offset = findZipHeaderOffset(file);
            String filePath = file.getPath();
            if (offset <= 0 || filePath.lastIndexOf(File.separator) <= 0) {
                return 0;
            }
            // The bytes from the found offset onward are copied to a file of the same name in the
            // ooxml folder under the fc folder, replacing any earlier copy, so the package can be
            // opened as a plain ZIP.
            String xdir = FileUtil2.getFcDir() + "ooxml";
            FileUtil2.ensureDirectory(xdir);
            String path = xdir + File.separator + filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            File zip = new File(path);
            if (zip.exists()) {
                zip.delete();
            }
            zip.createNewFile();
            // A failed or empty copy is left for deletion at exit, and the file counts as unknown.
            if (!FileUtil2.copyFileFrom(file, zip, offset) || zip.length() <= 0) {
                zip.deleteOnExit();
                return 0;
            }
            // Only the OOXML entry check runs on the copy; a copied package of any other kind
            // gives 0.
            int t = detectOoxmlFormat(zip);
            if (t == -1) {
                return 0;
            }
            return t;
        } catch (IOException e) {
            return -2;
        } finally {
            // mark() runs on every exit path once the buffer was opened, including the -2 path.
            if (in != null) {
                in.mark();
            }
        }
    }

    static public int detectFormatLegacy(File file, int isCrypted) {
        return -1;
    }
	
	/**
	 * Opens the file as a CompoundDocument, passing b through to openFile, and returns its
	 * detectType result. Any exception gives -1; when showMsg is set, the w11294 message is first
	 * shown through MessageDialog.showOnUiThread.
	 */
	public static int detectWithParser(File file, boolean b, boolean showMsg) {
		CompoundDocument cd = new CompoundDocument();
		try {
			cd.openFile(file, b);
			int type = cd.detectType();
			cd.close();
			return type;
		} catch (Exception e) {
			if(showMsg){
				MessageDialog.showOnUiThread("w11294");
			}
			return -1;
		}
	}

	/**
	 * Same header ladder as detectFormat(File), run over an array through a FileBackedBuffer, with
	 * these differences: no name-based checks, -2 for seven or eight bytes instead of a .csv
	 * check, only two of the three values after the ZIP signature accepted, no detectWpsDetection
	 * step and no search for an embedded ZIP.
	 */
	static public int detectFormat(byte[] bytes) {
		if (bytes == null || bytes.length <= 6){
			return -1;
		}
		String company = null;
		FileBackedBuffer in = null;
		try {
			in = new FileBackedBuffer(bytes, "r", 512);
			long b8 = ((long) in.getPosition()) << 32;
			b8 += ((long) in.getPosition()) << 16;
			b8 += in.getPosition();

			if (b8 >>> 8 == 529831982182L) {
				return 7;
			}
			if (bytes.length <= 8) {
				return -2;
			}
			b8 <<= 16;
			b8 += in.getPosition();

			if (bytes.length > 80) {
				company = readNullTerminatedString(30, in);
			}
			if (b8 == 17592186044415L && (company != null && company.equals("EVERMORE SOFTWARE INC."))) {
				return 2;
			} else if (b8 == 51962L) {
				return 3;
			} else if (b8 == -3400479537158350111L) {
				return 1;
			}
			b8 = b8 >>> 16;
			if (b8 == 66419327593534L) {
				return 8;
			}
			// Anything that is not one of the two accepted ZIP prefixes is 0. ZIP data tries the
			// OOXML entry names, then the UOF pair, and gives 0 if neither fits.
			if (b8 != 88283103368192L && b8 != 88283103365632L) {
				return 0;
			}
			int type = detectOoxmlType(bytes);
			if(type != -1){
				return type;
			}
			type = detectZipType(bytes);
			if (type == -1) {
				return 0;
			}
			return type;
		} catch (IOException e) {
			return -2;
		} finally {
			if (in != null) {
				in.mark();
			}
		}
	}
	
	/**
	 * Wraps a File or a byte array in a RecordStream for reading; any other object, including
	 * null, gives null.
	 */
	public static RecordStream openReader(Object file) throws FileNotFoundException {
		RecordStream recordStream = null;
		if (file instanceof File) {
			recordStream = new RecordStream((File) file, "r");
		} else if (file instanceof byte[]) {
			recordStream = new RecordStream((byte[]) file);
		}
		return recordStream;
	}

	
	/**
	 * The first readByte() is only a flag: 0 means no string and gives null, and that byte is
	 * consumed either way. Up to len1 readUnsignedShort values are then read as chars, stopping
	 * early at a 0 value, so with len1 30 the result has at most 30 characters.
	 */
	public static String readNullTerminatedString(int len1, DataStream in){
		if (in.readByte() == 0) {
			return null;
		}
		StringBuffer bu = new StringBuffer(len1);
		boolean isRead = true;
		int count = 0;
		while(isRead && count < len1){
			short aa =  in.readUnsignedShort();
			count ++;
			if(aa == 0){
				isRead = false;
				break;
			}
			bu.append(((char)aa));
		}

		return bu.toString();
	}
	
	/**
	 * Resolves tempDir first, because fcDir, oleDir and angisDir are all built under it, then
	 * creates each of those three folders if it is missing. Fields that are already set are reused
	 * as they are.
	 */
	public static void ensureDirectories(){
		if(tempDir == null){
			tempDir = getTempDir();
		}
		if(fcDir == null){
			fcDir = getFcDir();
		}
		File f = new File(fcDir);
		if(!f.exists()){
			f.mkdirs();
		}
		if(oleDir == null){
			oleDir = getOleDir();
		}
		File ff = new File(oleDir);
		if (!ff.exists()){
			ff.mkdirs();
		}
        if(angisDir == null){
            angisDir = getAngisDir();
        }
        File fff = new File(angisDir);
        if (!fff.exists()){
        	fff.mkdirs();
        }
	}
	
	/**
	 * Copies at most count units from bb via copyFrom, capped at fileBuffer.readVersion() minus
	 * fileBuffer.available(). For example, 100 and 40 give a cap of 60, so a request for 80 copies
	 * 60.
	 */
	public static void transferBytes(DataStream fileBuffer, DataStream bb, int count) {
		long total = fileBuffer.readVersion();
		long len = total - fileBuffer.available();
		if (len < count) {
			count = (int) len;
		}
		fileBuffer.copyFrom(bb, count);
	}
	
	/**
	 * Unpacks a ZIP stream into path, creating the folder first. Any exception ends the extraction
	 * with no result reported to the caller.
	 */
	public static void extractZip(InputStream is, String path) {
		FileOutputStream fos = null;
		ZipInputStream zin = null;
		ZipEntry entry = null;
		try {
			zin = new ZipInputStream(is);
			File targetFile = new File(path);
			if (!targetFile.exists()) {
				targetFile.mkdirs();
			}
			byte[] data = new byte[10240];
			int count = 0;
			String str = "";
			while ((entry = zin.getNextEntry()) != null) {
				String name = entry.getName();
				// An entry whose canonical target falls outside path is skipped, for example a
				// name starting with ../ that resolves next to path.
				if (!isInsideDirectory(path, new File(path + File.separator + name))) {
					zin.closeEntry();
					continue;
				}
				// Parent folders come from the part of the name before its last '/'. A name ending
				// in '/' is a folder entry and only creates folders, and a name without a '/' past
				// index 0 is written straight into path.
				int loc = name.lastIndexOf("/");
				if (loc > 0) {
					str = name.substring(0, loc);
					File f = new File(path + File.separator + str);
					f.mkdirs();
					if (loc == name.length() - 1) {
						zin.closeEntry();
						continue;
					} 
				}
				File aim = new File(path + File.separator + name);
				fos = new FileOutputStream(aim);
				try {
					while ((count = zin.read(data)) != -1) {
						fos.write(data, 0, count);
					}
				} catch (Exception e2) {
					continue;
				}
				fos.close();
				zin.closeEntry();
			}
			zin.close();
		} catch (Exception e) {
		}
	}
	
	public static boolean isSupportedType(int type){
		return true;
	}
	
	/**
	 * Header test used by isBinaryRecordFile; every return path calls mark() on the buffer first.
	 * The value readVersion() returns serves as the total length, and a total of 2048 or less
	 * fails at once.
	 */
	private static boolean isDbFile(DataStream data) {
		long total = data.readVersion();
		if (total <= 2048) {
			data.mark();
			return false;
		}
		short unitSize = data.readShort();
		short blockSize = data.readShort();
		// blockSize must be positive, no larger than total and divide it exactly: a total of 8192
		// with blockSize 1024 passes and gives 8 blocks, while blockSize 1000 fails.
		if (total < blockSize || blockSize <= 0 || total % blockSize != 0) {
			data.mark();
			return false;
		}
		long blocks = total / blockSize;
		// fatSize is the short read after truncate(2) multiplied by unitSize, and it must stay
		// below the total.
		data.truncate(2);
		int fatSize = data.readShort() * unitSize;
		if (fatSize >= total) {
			data.mark();
			return false;
		}
		int index = 0;
		data.truncate(6);
		int rootStartSector = data.readShort();
		// Both start values must be nonzero and no larger than the block count, and the second may
		// not be below the first.
		if (rootStartSector == 0 || rootStartSector > blocks) {
			data.mark();
			return false;
		} else {
			int rootStartBlock = data.readShort();
			if (rootStartBlock == 0 || rootStartBlock > blocks || rootStartBlock < rootStartSector) {
				data.mark();
				return false;
			}
			data.setFlags(120);
			// Counts nonzero bytes from setFlags(120), up to 512, then returns to that point to
			// read them as the title; a trimmed title shorter than three characters fails.
			while(data.readByte() != 0 && index < 512){
				index ++;
			}
			data.setFlags(120);
			String str = "";
			if(index > 0){
				byte[] title = new byte[index];
				data.readBytes(title, 0, index);
				str = new String(title).trim();
			}
			index = str.length();
			if(index < 3){
				data.mark();
				return false;
			}
			// A title ending in .db (any case) passes only if the whole blocks in fatSize number
			// no more than the second start minus the first plus one. With fatSize 2048 and
			// blockSize 1024 that count is 2, so starts 3 and 4 pass, while starts 3 and 3 fail.
			if (".db".equalsIgnoreCase(str.substring(index - 3, index))){
				int blockCount = fatSize / blockSize;
				if (blockCount <= rootStartBlock - rootStartSector + 1) {
					data.mark();
					return true;
				}
			}
		}
		data.mark();
		return false;
	}

	/**
	 * Allows everything when getAppType() is negative or above 2. Otherwise the type is detected,
	 * a 1 is refined through detectWithParser, and the codes the current app type may not open are
	 * rejected: type 0 rejects 29, 6, 23, 28, 4, 22 and 7; type 1 rejects 29, 6, 23, 27, 5, 21 and
	 * 24; type 2 rejects 27, 5, 21, 24, 28, 4, 22 and 7. Each rejection shows the w10418 message
	 * when showMsg is set.
	 */
	public static boolean isAllowedForApp(File file, boolean showMsg) {
		if (MainApp.getInstance().getAppType() >= 0) {
			int type = detectFormat(file);
			if (type == 1) {
				type = detectWithParser(file, false, false);
			}
			if (MainApp.getInstance().getAppType() == 0
					&& (type == 29 || type == 6 || type == 23
							|| type == 28 || type == 4
							|| type == 22 || type == 7)) {
				if(showMsg){
					MessageDialog.showOnUiThread("w10418");
				}
				return false;
			}else if(MainApp.getInstance().getAppType() == 1 && 
					(type == 29 || type == 6 || type == 23
					|| type == 27 || type == 5 
					|| type == 21 || type == 24)){
				if(showMsg){
					MessageDialog.showOnUiThread("w10418");
				}
				return false;
			}else if(MainApp.getInstance().getAppType() == 2 && 
					(type == 27 || type == 5 
					|| type == 21 || type == 24
					|| type == 28 || type == 4 
					|| type == 22 || type == 7 
					)){
				if(showMsg){
					MessageDialog.showOnUiThread("w10418");
				}
				return false;
			}
		}
		return true;
	}
    
	/**
	 * Case-insensitive match against five fixed symbol font names; null gives false.
	 */
	public static boolean isSymbolFont(String fn) {
		return "Symbol".equalsIgnoreCase(fn)|| "Wingdings".equalsIgnoreCase(fn) || "Wingdings 2".equalsIgnoreCase(fn) || "Wingdings 3".equalsIgnoreCase(fn) || "Webdings".equalsIgnoreCase(fn);
    }
	
	/**
	 * Unpacks the ZIP at zipPath through its entry list. Entry names are appended to dest with no
	 * separator added, so dest is expected to end with one. Entries that resolve outside dest are
	 * skipped, and a copy error moves on to the next entry; false comes only from an exception
	 * outside the per-entry copy, such as an unreadable archive.
	 */
	static public boolean extractZipFile(String zipPath, String dest) { 
		byte[] data = new byte[1024]; 

        try { 
			ZipFile zipFile = new ZipFile(new File(zipPath)); 
			Enumeration<? extends ZipEntry> enumeration = zipFile.entries(); 

			while (enumeration.hasMoreElements()) { 
				ZipEntry entry = enumeration.nextElement(); 
				File targetFile = new File(dest + entry.getName()); 
				if (!isInsideDirectory(dest, targetFile)) {
					continue;
				}
				if (entry.isDirectory()) {
					targetFile.mkdirs(); 
				} else {
	                if (!targetFile.getParentFile().exists()) { 
	                    targetFile.getParentFile().mkdirs(); 
	                } 
	                OutputStream fos = new FileOutputStream(targetFile); 
	                InputStream is = zipFile.getInputStream(entry); 
	                int count = 0; 
	
	                try { 
	                    while ((count = is.read(data)) > 0) { 
	                        fos.write(data, 0, count); 
	                    } 
	                } catch (Exception e) { 
	                    continue; 
	                } 
	
	                is.close(); 
	                fos.close(); 
				}
			} 
        } catch (Exception e) { 
            return false; 
        } 

		return true; 
	} 
	
	/**
	 * Builds the path from tempDir when it is set, otherwise from getTempDir(). Unlike getFcDir,
	 * this does not create the folder; ensureDirectories does that.
	 */
	public static String getOleDir(){
		if(oleDir == null){
			oleDir = new StringBuilder().append((tempDir == null ? getTempDir() : tempDir)).append("ole").append(File.separator).toString();
		}
		return oleDir;
	}
	
	/**
	 * The name under the fc folder is a random integer below 1000000000 followed directly by the
	 * current millis and then the extension, with no separator between the two numbers.
	 */
	public static String newTempPath(String extension){
		return getFcDir() + (int)(Math.random() * 1000000000) + System.currentTimeMillis() + extension;
	}

	/**
	 * Follows the same traversal rules as extractZipFile, reading through OoxmlPackage and
	 * openEntryStream. targetDir is joined to entry names directly, entries outside it are
	 * skipped, and any exception ends the run with no result reported.
	 */
	static public void extractOoxmlPackage(String osp,String targetDir) {
		byte[] data = new byte[1024];
		try {
			OoxmlPackage zipfile = new OoxmlPackage(new File(osp));
			Enumeration<OoxmlEntry> enm = zipfile.entries();
			while( enm.hasMoreElements() ){
				OoxmlEntry entry = enm.nextElement();
				File aim = new File(targetDir + entry.getName());
				if (!isInsideDirectory(targetDir, aim)) {
					continue;
				}
				if( entry.isDirectory() ){
					aim.mkdirs();
				}else{
					if( ! aim.getParentFile().exists() ){
						aim.getParentFile().mkdirs();
					}
				  
					OutputStream fos = new FileOutputStream(aim);
					InputStream is = zipfile.openEntryStream(entry);
					int count = 0;
					while((count = is.read(data)) > 0){
						fos.write(data, 0, count);
					}
					is.close();
					fos.close();
				}
			}
			zipfile.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Compares canonical paths, so '..' parts are resolved first, and a null or empty base means
	 * the current folder. The separator is appended before startsWith so that a sibling such as
	 * /out2 is not taken as inside /out.
	 */
	private static boolean isInsideDirectory(String baseDir, File target) throws IOException {
		String base = new File(baseDir == null || baseDir.length() == 0 ? "." : baseDir).getCanonicalPath();
		String path = target.getCanonicalPath();
		return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}
	
	public static boolean checkSupportedType(int type){
		if(!FileFormatUtil.isSupportedType(type)){
			MessageDialog.showOnUiThread("w10418");
			return false;
		}
		return true;
	}
	
	/**
	 * Record header test used by isRecordFile; every return path calls mark() first. After
	 * truncate(4) it reads an unsigned byte count and a short offset, fails when offset minus 10
	 * reaches the total, then passes only if offset plus count times the next short equals the
	 * total or is up to 2 below it: a total of 1000, offset 200, count 4 and size 200 gives 1000
	 * and passes.
	 */
	private static boolean isValidHeader(DataStream data){
		long total = data.readVersion();
		data.truncate(4);
		int count = data.readUnsignedByte();
		short offset = data.readShort();
		if(offset - 10 >= total){
			data.mark();
			return false;
		}
		long blockStart = offset + count * data.readShort();
		if(blockStart <= total && blockStart >= total - 2){
			data.mark();
			return true;
		}
		data.mark();
		return false;
	}
	
	/**
	 * Runs isDbFile over a FileBuffer of the whole file; any exception, including a failure to
	 * open, gives false.
	 */
	public static boolean isBinaryRecordFile(File file) {
		boolean isRecordFile = false;
		try {
			FileBuffer fb = new FileBuffer(file, "r");
			isRecordFile = isDbFile(fb);
			fb.mark();
		} catch (Exception e) {
		}
		return isRecordFile;
	}
	
	/**
	 * Same as the File form, over a FileBackedBuffer of the array.
	 */
	public static boolean isBinaryRecordFile(byte[] bytes) {
		boolean isRecordFile = false;
		try {
			FileBackedBuffer fb = new FileBackedBuffer(bytes, "r", 512);
			isRecordFile = isDbFile(fb);
			fb.mark();
		} catch (Exception e) {
		}
		return isRecordFile;
	}
	
	/**
	 * Lazily set to the temp folder plus "fc" and a separator; the folder is created on each call
	 * if it is missing.
	 */
	public static String getFcDir() {
		if (fcDir == null) {
			fcDir = getTempDir() + "fc" + File.separator;
		}
		File f = new File(fcDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return fcDir;
	}
	
	/**
	 * Turns backslashes into slashes when ThemeColors.dpiScaleX is 1 or 2, and slashes into
	 * backslashes for any other value; null and empty paths come back unchanged.
	 */
	public static String normalizeSeparators(String path) {
		if (path != null && path.length() != 0) {
			if (ThemeColors.dpiScaleX == 1 || ThemeColors.dpiScaleX == 2) {
				if (path.indexOf('\\') != -1) {
					path = path.replace('\\', '/');
				}
			} else {
				if (path.indexOf('/') != -1) {
					path = path.replace('/', '\\');
				}
			}
		}
		return path;
	}
	
	/**
	 * Looks at no more than the first 4096 bytes: the length is capped before it is passed as the
	 * FileBuffer's third argument. Any exception gives false.
	 */
	public static boolean isRecordFile(File file){
		try {
			int len = (int) file.length();
			if (len > 4096) {
				len = 4096;
			}
			return isValidHeader(new FileBuffer(file, "r", len));
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * Byte form of isRecordFile, with mark() called in finally once the buffer exists.
	 */
	public static boolean isRecordFile(byte[] bytes){
		FileBackedBuffer fb = null;
		try {
			fb = new FileBackedBuffer(bytes, "r", 512);
			return isValidHeader(fb);
		} catch (Exception e) {
			return false;
		} finally {
			if (fb != null) {
				fb.mark();
			}
		}
	}
	
	/**
	 * Built once from StoragePaths.getPath(6), adding a separator if the path lacks one and then
	 * "Temp" and a separator, so /data gives /data/Temp/. The folder is created on every call if
	 * it is missing.
	 */
	public static String getTempDir(){
		if (tempDir == null) {
			tempDir = StoragePaths.getPath(6);
			if(!tempDir.endsWith(File.separator)) {
				tempDir = tempDir.concat(File.separator);
			}
			tempDir = tempDir + "Temp" + File.separator;
		}
		File f = new File(tempDir);
		if (!f.exists()) {
			f.mkdirs();
		}
		return tempDir;
	}
	
	/**
	 * Reads five bytes into one long, the first shifted by 32, and compares it with a fixed
	 * five-byte value; on a match, the next 512 bytes are scanned for the text <uof:. The i + 4 <
	 * 512 test keeps the five-character window inside the array, and any exception gives false.
	 */
	public static boolean containsUofTag(File file) {
		try {
			FileInputStream fis = new FileInputStream(file);
			long b5 = ((long) (fis.read())) << 32;
			b5 += (fis.read() << 24) + (fis.read() << 16) + (fis.read() << 8) + fis.read();
			if (b5 == 0x3c3f786d6cL) {
				byte[] bytes = new byte[512];
				fis.read(bytes);
				for (int i = 0; i < 512; i++) {
					if ((i + 4 < 512) && (bytes[i] == '<') && (bytes[i + 1] == 'u') && bytes[i + 2] == 'o' && bytes[i + 3] == 'f'
							&& bytes[i + 4] == ':') {
						return true;
					}
				}
			}
			fis.close();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * True only for an existing regular file; folders, null and empty paths give false.
	 */
	public static boolean isExistingFile(String path) {
		boolean isExist = false;
		if (path != null && path.length() > 0) {
			File f = new File(path);
			isExist = (f.exists() && f.isFile());
		}
		return isExist;
	}
	
	/**
	 * Same test as the File form, over the array.
	 */
	public static boolean containsUofTag(byte[] file) {
		try {
			ByteArrayInputStream fis = new ByteArrayInputStream(file);
			long b5 = ((long) (fis.read())) << 32;
			b5 += (fis.read() << 24) + (fis.read() << 16) + (fis.read() << 8) + fis.read();
			if (b5 == 0x3c3f786d6cL) {
				byte[] bytes = new byte[512];
				fis.read(bytes);
				for (int i = 0; i < 512; i++) {
					if ((i + 4 < 512) && (bytes[i] == '<') && (bytes[i + 1] == 'u') && bytes[i + 2] == 'o' && bytes[i + 3] == 'f'
							&& bytes[i + 4] == ':') {
						return true;
					}
				}
			}
			fis.close();
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Checks the ZIP signature in the first four bytes, read little-endian, then lists entry names
	 * from the central directory. The result is 31 only when both uof.xml and content.xml appear
	 * as exact names, in any letter case and any order; otherwise it is -1.
	 */
	public static int detectZipType(File file1) {
		try {
			FileInputStream fis = new FileInputStream(file1);
			boolean isFirstFileUOF = false;
			boolean isSecendFileContext = false;
			int headInt = fis.read() + (fis.read() << 8) + (fis.read() << 16) + (fis.read() << 24);
			if (headInt == 0x04034b50) {
				@SuppressWarnings("resource")
				ZipFile zipFile = new ZipFile(file1);
				@SuppressWarnings("unchecked")
				Enumeration<ZipEntry> fileNames = (Enumeration<ZipEntry>) zipFile.entries();
				while (fileNames.hasMoreElements()) {
					String entryName = fileNames.nextElement().getName();
					if ("uof.xml".equalsIgnoreCase(entryName)) {
						isFirstFileUOF = true;
					} else if ("content.xml".equalsIgnoreCase(entryName)) {
						isSecendFileContext = true;
					} 
				}
				zipFile.close();
			}
			fis.close();
			if (isFirstFileUOF && isSecendFileContext) {
				return 31;
			}
		} catch (Exception e) {
		}
		return -1;
	}
	
	/**
	 * Array form: the signature read consumes four bytes, so a fresh stream from offset 0 feeds
	 * the ZipInputStream that scans local entry headers.
	 */
	public static int detectZipType(byte[] bytes) {
		try {
			ByteArrayInputStream fis = new ByteArrayInputStream(bytes);
			boolean isFirstFileUOF = false;
			boolean isSecendFileContext = false;
			int headInt = fis.read() + (fis.read() << 8) + (fis.read() << 16) + (fis.read() << 24);
			if (headInt == 0x04034b50) {
				fis.close();
				fis = new ByteArrayInputStream(bytes);
				@SuppressWarnings("resource")
				ZipInputStream zipInput = new ZipInputStream(fis);
				ZipEntry zipEntry;
				String entryName;
				while ((zipEntry = zipInput.getNextEntry()) != null) {
					entryName = zipEntry.getName();
					if ("uof.xml".equalsIgnoreCase(entryName)) {
						isFirstFileUOF = true;
					} else if ("content.xml".equalsIgnoreCase(entryName)) {
						isSecendFileContext = true;
					} 
					zipInput.closeEntry();
				}
				zipInput.close();
			}
			fis.close();
			if (isFirstFileUOF && isSecendFileContext) {
				return 31;
			}
		} catch (Exception e) {
		}
		
		return -1;
	}
	
    
    /**
     * Falls back to the plain File when canonical resolution throws.
     */
    public static File getCanonicalFileOrSelf(String path) {
        File file;
        try {
            file = new File(path).getCanonicalFile();
        } catch (IOException e) {
            file = new File(path);
        }
        return file;
    }
    
    /**
     * Lazily set to the temp folder plus "angis" and a separator, and created if it is missing.
     */
    public static String getAngisDir(){
        if (angisDir == null) {
            angisDir = getTempDir() + "angis" + File.separator;
        }
        File f = new File(angisDir);
        if (!f.exists()) {
            f.mkdirs();
        }
        return angisDir;
    }
    
    /**
     * Only a 0 from detectFormat, meaning long enough but unmatched, goes further; any other
     * result, negatives included, is returned as is. The later checks run in a fixed order: UOF
     * tag 13, binary record 10, record 11, a record walk for 24, HTML 8, DocumentLoader,
     * TextFormatLoader 36, then name fallbacks.
     */
    public static int detectFileType(File file) {
        FileBuffer data = null;
        int fileType = detectFormat(file);
        if (fileType != 0) {
            return fileType;
        }
        
        try {
            
            if (containsUofTag(file)) {
                return 13;
            } else if (isBinaryRecordFile(file)) {
                return 10;
            } else if (isRecordFile(file)) {
                return 11;
            }
            data = new FileBuffer(file, "r");
            int len = data.readVersion();
            // The walk runs only for data longer than 18 whose first byte after setFlags(0) is 9
            // and whose second byte is not 9.
            if (len > 18) {
                data.setFlags(0);
                int rowKey = data.readByte();
                if (rowKey == 9 && data.readByte() != 9) {
                    try {
                        // Each record is an int identifier followed by an int length. While the
                        // identifier is not 10 and the length is below readVersion(),
                        // truncate(bufLength) moves on to the next pair; identifier 10 with length
                        // 0 gives 24, anything else ends the walk, and exceptions are ignored.
                        data.setFlags(0);
                        int identifier = data.readInt();
                        int bufLength = data.readInt();
                        // walk the records until the end marker or the end of data
                        while (true) {
                            data.available();
                            if (identifier != 10 && bufLength < data.readVersion()) {
                                data.truncate(bufLength);
                                identifier = data.readInt();
                                bufLength = data.readInt();
                                continue;
                            }
                            if (identifier == 10 && bufLength == 0) {
                                return 24;
                            }
                            break;
                        }
                    } catch (Exception ex) {
                        
                    }
                }
            }
            if (new HTMLParser().isHTMLFile(file)) {
                return 8;
            }
            fileType = DocumentLoader.detectFileType(file);
            if (fileType != -1) {
                return fileType;
            }
            if( TextFormatLoader.isIdFile(file) ){
                return 36;
            }
            // Name fallbacks: spreadsheet names and .csv give 12, while .txt and .doc give 40.
            String path = file.getPath().toLowerCase();
            if (path.endsWith(".xls") || path.endsWith(".xlt") || path.endsWith(".xlsx") || path.endsWith(".xltx") || path.endsWith(".csv")) {
                return 12;
            } else if(path.endsWith(".txt") || path.endsWith(".doc")){
                return 40;
            }
            return -1;
        } catch (IOException e) {
            return -2;
        } finally {
            if (data != null) {
                data.mark();
            }
        }
    }
    /**
     * Byte form. Like the File form, it returns any nonzero detectFormat result, then tries the
     * UOF tag, the two record checks and HTML. Its record test reads three ints after setFlags(len
     * - 6) when the first byte is 9, and gives 24 for the triples (any, 10, 0) or (10, 0, 0). Past
     * HTML, only a detectOfdZip result of 38 is kept; everything else gives -1.
     */
    public static int detectFileType(byte[] b) {
        FileBackedBuffer data = null;
        int fileType = detectFormat(b);
        if (fileType != 0) {
            return fileType;
        }
        
        try {
			data = new FileBackedBuffer(b, "r", 512);
            
            if (containsUofTag(b)) {
                return 13;
            } else if (isBinaryRecordFile(b)) {
                return 10;
            } else if (isRecordFile(b)) {
                return 11;
            }
            
            int len = data.readVersion();
            if (len > 18) {
                data.setFlags(0);
                int rowKey = data.readByte();
                
                if (rowKey == 9) {
                	len -= 6;
                    data.setFlags(len);
                    int b1 = data.readInt();
                    int identifier = data.readInt();
                    int bufLength = data.readInt();
                    if (identifier == 10 && bufLength == 0) {
                        return 24;
                    } else if (identifier == 0 && bufLength == 0 && b1 == 10) {
                        return 24;
                    }
                }
            }
            if (new HTMLParser().isHTMLFile(b)) {
                return 8;
            }
            fileType = detectOfdZip(b);
        } catch (IOException e) {
            return -2;
        } finally {
            if (data != null) {
                data.mark();
            }
        }
        
        if (fileType == 38) {
            return 38;
        }
        return -1;
    }
    
    /**
     * Creates the folder, with parents, when it is missing or is not a folder, and returns path
     * unchanged.
     */
    public static String ensureDirectory(String path){
        File f = new File(path);
        if (!f.exists() || !f.isDirectory()){
            f.mkdirs();
        }
        return path;
    }
    
    
    public static void placeholder() {
    }
    
    public static void releaseFile(File file) {
        // The hold that the loader put on the file (FileUtil.setAttributes with HELD) is let go, so
        // the file can be written over.
        emo.fc.util.FileUtil.stub(file);
    }

    /** FileUtil.HELD while the application holds the file (see releaseFile), -1 otherwise. */
    public static int getHandleState(File file) {
        int attributes = emo.fc.util.FileUtil.getAttributes(file);
        // A -1 from getAttributes counts as not held; otherwise only the HELD bit decides.
        return attributes != -1 && (attributes & emo.fc.util.FileUtil.HELD) != 0 ? emo.fc.util.FileUtil.HELD : -1;
    }
    
    /**
     * A .ofd name passes at once. Otherwise the incompatibility bits come from application info
     * 46: bit 2 is checked for every name, and bits 1, 4, 8 and 0x10 only for names
     * isOfficeExtension accepts. Each set bit shows its own dialog, and any nonzero answer ends
     * with false; for example, bits 1 and 8 on a .docx show two dialogs when the first answer is
     * 0.
     */
    public static boolean checkCompatibility(String file) {
        if (file.toLowerCase().endsWith(".ofd")) {
        	return true;
        }
        int incompatibilitiesType = ((CompatibilityInfo) MainApp.getInstance().getApplicationPane().getApplicationInfo(46, null)).getUnCompatibleAttributeWithMSOffice();
        if ((incompatibilitiesType & 2) != 0 ) {
            int nResult = MessageDialog.showOnUiThread("c51620");
            if (nResult != 0) {
                return false;
            }
        }
        
        if (isOfficeExtension(file)) {
            if((incompatibilitiesType & 1) != 0 ){
				int nResult = MessageDialog.showOnUiThread("c51619");
				if (nResult != 0) {
					return false;
				}
			}
			if((incompatibilitiesType & 4) != 0 ){
				int nResult = MessageDialog.showOnUiThread("c51621");
				if (nResult != 0) {
					return false;
				}
			}
			if((incompatibilitiesType & 8) != 0 ){
				int nResult = MessageDialog.showOnUiThread("c51622");
				if (nResult != 0) {
					return false;
				}
			}
            if((incompatibilitiesType & 0x10) != 0 ){
                int nResult = MessageDialog.showOnUiThread("c51853");
                if (nResult != 0) {
                    return false;
                }
            }
        } 
        
        return true;
    }
    
	/**
	 * Checks the signature, then runs a ZipInputStream on a fresh array stream. The first of
	 * word/document.xml, xl/workbook.xml or ppt/presentation.xml met in stream order decides 28,
	 * 27 or 29; any exception keeps the type found so far, -1 if none.
	 */
	public static int detectOoxmlType(byte[] bytes) {
		ByteArrayInputStream input = null;
		ZipInputStream zin = null;
		int type = -1;
		try {
			input = new ByteArrayInputStream(bytes);
			int headInt = input.read() + (input.read() << 8) + (input.read() << 16) + (input.read() << 24);
			if (headInt == 0x04034b50) {
				input.close();
				input = new ByteArrayInputStream(bytes);
				zin = new ZipInputStream(input);
				ZipEntry zipEntry;
				String entryName;
				while ((zipEntry = zin.getNextEntry()) != null) {
					entryName = zipEntry.getName();
					if ("word/document.xml".equalsIgnoreCase(entryName)) {
						type = 28;
						break;
					} else if ("xl/workbook.xml".equalsIgnoreCase(entryName)) {
						type = 27;
						break;
					} else if ("ppt/presentation.xml".equalsIgnoreCase(entryName)) {
						type = 29;
						break;
					} else {
						zin.closeEntry();
					}
				}
				zin.close();
			}
			input.close();
		} catch (Exception e) {
		}

		return type;
	}
	
	/**
	 * Returns the canonical path, or an empty string when resolution throws; the result is the key
	 * used for fileInfoCache.
	 */
	public static String getCanonicalPathOrEmpty(File file) {
	    String canonicalPath = "";
	    try {
	        canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
        }
	    return canonicalPath;
	}
	
	/**
	 * Case-insensitive suffix test; the list also holds the eis, eid and eip endings.
	 */
	public static boolean isOfficeExtension(String file) {
        file = file.toLowerCase();
        return (file.endsWith(".doc") || file.endsWith(".dot") || file.endsWith(".docx") || file.endsWith(".dotx")
                || file.endsWith(".xls") || file.endsWith(".xlt") || file.endsWith(".xlsx") || file.endsWith(".xltx")
                || file.endsWith(".ppt") || file.endsWith(".pot") || file.endsWith(".pptx") || file.endsWith(".potx")
                || file.endsWith(".eis") || file.endsWith(".eid") || file.endsWith(".eip")
				);
	}

    /**
     * The result is 38 only when both OFD.xml and Doc_0/Document.xml appear as entry names in the
     * central directory, matched ignoring case. A non-ZIP start or any exception gives -1.
     */
    public static int detectWpsDetection(File file) {
        try {
            FileInputStream fis = new FileInputStream(file);
            boolean ofdTag = false;
            boolean documentTag = false;
            int headInt = fis.read() + (fis.read() << 8) + (fis.read() << 16) + (fis.read() << 24);
            if (headInt == 0x04034b50) {
                @SuppressWarnings("resource")
                ZipFile zipFile = new ZipFile(file);
                Enumeration<? extends ZipEntry> fileNames = zipFile.entries();
                while (fileNames.hasMoreElements()) {
                    String entryName = fileNames.nextElement().getName();
                    if ("OFD.xml".equalsIgnoreCase(entryName)) {
                        ofdTag = true;
                    } else if ("Doc_0/Document.xml".equalsIgnoreCase(entryName)) {
                        documentTag = true;
                    }
                }
                zipFile.close();
            }
            fis.close();
            if (ofdTag && documentTag) {
                return 38;
            }
        } catch (Exception e) {
        }
        return -1;
    }
    
    public static int detectFormatQuick(File file)
    {
        return detectFormatLegacy(file, 1);
    }
    
    /**
     * Array form of the same test, scanning local headers with a ZipInputStream started again at
     * offset 0.
     */
    public static int detectOfdZip(byte[] bytes) {
        ByteArrayInputStream input = null;
        ZipInputStream zin = null;
        try {
            input = new ByteArrayInputStream(bytes);
            int headInt = input.read() + (input.read() << 8) + (input.read() << 16) + (input.read() << 24);
            boolean ofdTag = false, documentTag = false;
            if (headInt == 0x04034b50) {
                input.close();
                input = new ByteArrayInputStream(bytes);
                zin = new ZipInputStream(input);
                ZipEntry zipEntry;
                String entryName;
                while ((zipEntry = zin.getNextEntry()) != null) {
                    entryName = zipEntry.getName();
                    if ("OFD.xml".equalsIgnoreCase(entryName)) {
                        ofdTag = true;
                    } else if ("Doc_0/Document.xml".equalsIgnoreCase(entryName)) {
                        documentTag = true;
                    }
                    zin.closeEntry();
                }
                
                zin.close();
            }
            input.close();
            if(ofdTag && documentTag)
            {
                return 38;
            }
        } catch (Exception e) {
        }
        
        return -1;
    }
    
    /**
     * True when any entry reports both its size and compressed size as 0xffffffff and has an extra
     * field; no matching entry, or any exception, gives false.
     */
    public static boolean hasZip64Entries(String filePath) {  
        try {
            ZipFile zipFile = new ZipFile(new File(filePath));  
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {  
                ZipEntry entry = entries.nextElement();                   
                if (entry.getSize() == 0xffffffffL
                        && entry.getCompressedSize() == 0xffffffffL
                        && entry.getExtra() != null) {
                    zipFile.close();
                    return true;
                }
            }
            zipFile.close();
        } catch (Exception e) {
        }
        return false;
    }
    
    /**
     * Looks up fileInfoCache by canonical path and returns the first element of the stored array;
     * the result is -1 when the cache has not been created or has no entry for the path.
     */
    public static int getCachedFormat(File file) {
        if (fileInfoCache != null) {
            String canonical = getCanonicalPathOrEmpty(file);
            Object[] info = fileInfoCache.get(canonical);
            if (info != null) {
                return ((Integer) info[0]).intValue();
            }
        }
        return -1;
    }
    
    /**
     * Missing or null targets count as writable. For a folder, a probe named $test (then $test2,
     * $test3 and so on) is opened read-write, closed and deleted; for a file, opening it
     * read-write is the test. Any IOException gives false, and finally closes the stream.
     */
    public static boolean isWritableTarget(File fp) {
        if (fp == null || !fp.exists()) {
            return true;
        }
        RecordStream raf = null;
        try {
            if (fp.isDirectory()) {
                String testFp = fp.getPath() + File.separatorChar + "$test";
                File testLockFp = getCanonicalFileOrSelf(testFp);
                int cnt = 2;
                while (testLockFp.exists()) {
                    testLockFp = getCanonicalFileOrSelf(testFp + cnt);
                    cnt++;
                }
                raf = new RecordStream(testLockFp, "rw");
                raf.close();
                testLockFp.delete();
            } else {
                raf = new RecordStream(fp, "rw");
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (raf != null) {
                try { raf.close(); } catch (IOException e) { }
            }
        }
    }

	/**
	 * Reads the file into an array sized by file.length() with a single read call; the result is
	 * null for a null or missing file, or on an IOException.
	 */
	public static byte[] readAllBytes(File file) {
		if (file == null || !file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			byte[] contentData = new byte[(int) file.length()];
			in.read(contentData);
			return contentData;
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					
				}
			}
		}
	}
	
	/**
	 * Finds the hidden file through DocumentSaver, reads its metadata and returns entry 0. With no
	 * hidden file or no metadata, a fixed default name is returned.
	 */
	public static String getAuthorName(File file) {
		file = DocumentSaver.hiddenFileOf(file);
		if (file != null) {
			Hashtable<Integer, Object> ht = readMetadata(file);
			if (ht != null) {
				return String.valueOf(ht.get(Integer.valueOf(0)));
			}
		}
		return "其他用户";
	}
	
	/**
	 * Writes, in order: the head marker long, the char 1, an offset equal to the stream length at
	 * that point plus 8, the name length as a char, the UTF-8 name bytes and a tail marker long.
	 * hasMarker looks for the head value at the start and the tail value in the last 8 bytes; an
	 * IOException ends the method quietly.
	 */
	public static void writeMarker(File file) {
		String userName = AppSettings.getUserName();
		byte[] userNameInBytes = null;
		RecordStream rst = null;
		try {
			rst = new RecordStream(file, "rw");
			rst.writeLong(17592186044415L);
			rst.writeChar(1);
			long offset = rst.getLength() + 8L;
			rst.writeLong(offset);
			userNameInBytes = userName.getBytes("utf-8");
			rst.writeChar(userNameInBytes.length);
			rst.writeBytes(userNameInBytes, 0, userNameInBytes.length);
			rst.writeLong(-72057594054705409L);
		} catch (IOException e) {
			return;
		} finally {
			if (rst != null) {
				try {
					rst.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Skips the first long, reads an int count and that many offset longs, then moves with
	 * truncate to the first offset. There it reads an int length and that many UTF-8 bytes as the
	 * name stored under key 0. A count of 0 or less gives null, as does an IOException.
	 */
	public static Hashtable<Integer, Object> readMetadata(File file) {
		RecordStream rst = null;
		Hashtable<Integer, Object> result = null;
		try {
			rst = new RecordStream(file, "r");
			rst.readLong();
			int offsetLen = rst.readInt();
			if (offsetLen > 0) {
				long[] offset = new long[offsetLen];
				for (int i = 0; i < offsetLen; i++) {
					offset[i] = rst.readLong();
				}
				rst.truncate(offset[0]);
				int userNameLen = rst.readInt();
				byte[] userNameBytes = new byte[userNameLen];
				rst.read(userNameBytes, 0, userNameLen);
				result = new Hashtable<Integer, Object>();
				String userName = new String(userNameBytes, "utf-8");
				result.put(0, userName);
			}
		} catch (IOException e) {
			return null;
		} finally {
			if (rst != null) {
				try {
					rst.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * True only when the first long equals the head marker and the last 8 bytes equal the tail
	 * marker that writeMarker writes; any IOException gives false.
	 */
	public static boolean hasMarker(File file) {
		RecordStream rst = null;
		long mark = 0;
		boolean needRecovery =  false;
		try {
			rst = new RecordStream(file, "r");
			mark = rst.readLong();
			if (mark == 17592186044415L) {
				rst.seek(rst.getFileLength() - 8L);
				mark = rst.readLong();
				if (mark == -72057594054705409L) {
					needRecovery = true;
				}
			}
		} catch (IOException e) {
		} finally {
			if (rst != null) {
				try {
					rst.close();
				} catch (IOException e) {
				}
			}
		}
		return needRecovery;
	}

	/**
	 * Probes with $eio_test.tst, then $eio_test1.tst, $eio_test2.tst and so on until a name is
	 * free, creating and then deleting it. An IOException tries to delete the probe and gives
	 * false.
	 */
	public static boolean canWriteDirectory(File dir) {
		if (dir == null) {
			return false;
		}
		File tmp = null;
		try {
			String name = "$eio_test".concat(".tst");
			tmp = new File(dir, name);
			int n = 0;
			while (tmp.exists()) {
				n++;
				tmp = new File(dir, "$eio_test" + n + ".tst");
			}
			tmp.createNewFile();
			tmp.delete();
			return true;
		} catch (IOException e) {
			if (tmp != null) {
				tmp.delete();
			}
			return false;
		}
	}
	
	/**
	 * Same as isAllowedForApp with messages shown.
	 */
	public static boolean canWrite(File file) {
		return isAllowedForApp(file, true);
	}
	
	/**
	 * Reads the first 16 bytes of a file of at least 256 bytes and returns the first index from 0
	 * to 10 where the ZIP local header signature is followed by the bytes 0x14 and 0x00; the bound
	 * of 11 keeps i + 5 within the 16 bytes. A signature at byte 3 gives 3, while no match, a
	 * short file or an error gives -1.
	 */
	public static int findZipHeaderOffset(File file){
		RandomAccessFile raf = null;
	    try {
	        raf = new RandomAccessFile(file, "r");
	        if (raf.length() < 256) {
	            return -1;
	        }
	        byte[] b = new byte[16];
	        raf.read(b);
	        int offset = -1;
	        for (int i = 0; i < 11; i++) {
	            if (b[i] == 0x50 && b[i + 1] == 0x4B && b[i + 2] == 0x03 && b[i + 3] == 0x04 && b[i + 4] == 0x14 && b[i + 5] == 0x00) {
	                offset = i;
	                break;
	            }
	        }
	        return offset;
	    } catch (Exception e) {
	        return -1;
	    } finally {
	    	if(raf != null){
	    		try {
					raf.close();
				} catch (IOException e) {
					
				}
	    	}
    	}
	}

	/**
	 * After checking the signature, reopens the file and scans local headers, counting entries
	 * under word/, names starting with xl, and entries under ppt/. A main part name decides at
	 * once (28, 27 or 29), and so does a sixth entry under one prefix, so six word/ entries with
	 * no document part still give 28. Any exception falls back to detectOoxmlByEntries.
	 */
	public static int detectOoxmlFormat(File file) {
		int type = -1;
		try {
			FileInputStream fin = new FileInputStream(file);
			int magic = fin.read() + (fin.read() << 8) + (fin.read() << 16) + (fin.read() << 24);
			if (magic != 0x04034b50) {
				fin.close();
				return -1;
			}
			fin.close();

			fin = new FileInputStream(file);
			ZipInputStream zipStream = new ZipInputStream(fin);
			ZipEntry entry;
			int wordCount = 0, excelCount = 0, pptCount = 0;
			while ((entry = zipStream.getNextEntry()) != null) {
				String name = entry.getName().toLowerCase();
				if (name.startsWith("word/")) {
					wordCount++;
					if ("word/document.xml".equalsIgnoreCase(name) || (name.startsWith("word/document") && name.endsWith(".xml")) || wordCount > 5) {
						type = 28;
						break;
					}
				} else if (name.startsWith("xl")) {
					excelCount++;
					if ("xl/workbook.xml".equalsIgnoreCase(name) ||"xl\\workbook.xml".equalsIgnoreCase(name)||excelCount > 5) {
						type = 27;
						break;
					}
				} else if (name.startsWith("ppt/")) {
					pptCount++;
					if ("ppt/presentation.xml".equalsIgnoreCase(name) || pptCount > 5) {
						type = 29;
						break;
					}
				}
				zipStream.closeEntry();
			}
			zipStream.close();
			fin.close();
		} catch (Exception e) {
			return detectOoxmlByEntries(file);
		}
		return type;
	}

	/**
	 * Central-directory form of the same counting, skipping folder entries; any exception keeps
	 * the type found so far, -1 if none.
	 */
	private static int detectOoxmlByEntries(File file) {
		int type = -1;
		try {
			ZipFile zipFile = new ZipFile(file);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			int wordCount = 0, excelCount = 0, pptCount = 0;
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				String name = entry.getName();
				if (entry.isDirectory()) continue;
				name = name.toLowerCase();
				if (name.startsWith("word/")) {
					wordCount++;
					if ("word/document.xml".equalsIgnoreCase(name) || (name.startsWith("word/document") && name.endsWith(".xml")) || wordCount > 5) {
		                type = 28;
						break;
					}
				} else if (name.startsWith("xl")) {
					excelCount++;
					if ("xl/workbook.xml".equalsIgnoreCase(name) ||"xl\\workbook.xml".equalsIgnoreCase(name)||excelCount > 5) {
		                type = 27;
						break;
					}
				} else if (name.startsWith("ppt/")) {
					pptCount++;
					if ("ppt/presentation.xml".equalsIgnoreCase(name) || pptCount > 5) {
		                type = 29;
						break;
					}
				}
			}
			zipFile.close();
		} catch (Exception e) {
		}
		return type;
	}

    /**
     * Forgets the cached format of a file that is about to be rewritten, so the next look-up
     * reads the file again; restoreCachedFormat puts a known format back.
     */
    public static void stub(File file) {
        if (fileInfoCache != null && file != null) {
            fileInfoCache.remove(getCanonicalPathOrEmpty(file));
        }
    }

    /** Caches the format of the file again (a negative format caches nothing). */
    public static void restoreCachedFormat(File file, int format) {
        if (file == null || format < 0) {
            return;
        }
        // Stores a one-element array under the canonical path, creating the cache on first use; a
        // later call for the same path replaces the earlier value.
        if (fileInfoCache == null) {
            fileInfoCache = new Hashtable<String, Object[]>();
        }
        fileInfoCache.put(getCanonicalPathOrEmpty(file), new Object[] { Integer.valueOf(format) });
    }

    // Forms that the callers use, joined to the members above.

    public static boolean isFolder(String path) {
        // True only for a non-empty path naming an existing folder.
        return path != null && path.length() > 0 && new File(path).isDirectory();
    }

    /** The name of the file, without its folder. */
    public static String getFileName(String path) {
        return path == null ? null : new File(path).getName();
    }

    public static String getFileName(File file) {
        return file == null ? null : file.getName();
    }

    /** Copies the folder and everything in it into the target folder. */
    public static void copyFolder(String source, String target) {
        // Copies recursively. A source that is not a folder, or one that cannot be listed, ends
        // the call quietly; a failed file copy prints its stack trace and moves on to the next
        // child, and existing target files are overwritten.
        File from = new File(source);
        File to = new File(target);
        if (!from.isDirectory()) {
            return;
        }
        to.mkdirs();
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            File dest = new File(to, child.getName());
            if (child.isDirectory()) {
                copyFolder(child.getPath(), dest.getPath());
            } else {
                try (FileInputStream in = new FileInputStream(child); FileOutputStream out = new FileOutputStream(dest)) {
                    byte[] buf = new byte[8192];
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Same as hasZip64Entries(String), for a file. */
    public static boolean hasZip64Entries(File file) {
        return file != null && hasZip64Entries(file.getPath());
    }

    /**
     * 1 when the file is an encrypted OOXML package (a compound file holding an "EncryptionInfo"
     * stream, document type 37 of CompoundDocument.detectType), 0 otherwise.
     */
    public static int getEncryptType(File file) {
        // detectWithParser runs only on files whose detectFormat result is 1.
        if (file == null || !file.exists() || detectFormat(file) != 1) {
            return 0;
        }
        return detectWithParser(file, false, false) == 37 ? 1 : 0;
    }
}
