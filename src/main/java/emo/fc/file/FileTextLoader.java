package emo.fc.file;

import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fc.para.FileUtil2;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.doc.model.Document2;
import emo.main.SystemConfig;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.ErrorLog;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * 打开一个非office文档时用WP编辑时使用
 * 
 */
public class FileTextLoader extends AbstractBuilder implements Builder {
	private File file;
	
	private String[] encodings = new String[] { "Cp1257", // 波罗的海编码
			"Cp775", // 波罗的海编码
			"MacCentralEurope", // Mac OS中欧编码
			"KOI8_R", // 俄文KOI8-R编码
			"Cp1251", // 西里尔文编码
			"ISO8859_2", // 拉丁文编码
			"Cp1250", // 中欧编码
			"Cp1253", // 希腊文编码
			"Cp875", // 希腊文编码
			"Cp1255", // 希伯来文编码
			"ISO8859_15",
			"GB18030", // 中文常用编码(简体中文)
			"GBK", // 中文常用编码(简体中文)
			"EUC_CN", // 中文常用编码(简体中文)
			"MS936", // 中文常用编码(简体中文)
			"Big5", // 中文常用编码(繁体中文)
			"EUC_TW", // 中文常用编码(繁体中文)
			"MS950", // 中文常用编码(繁体中文)
			"Cp950", // 中文常用编码(繁体中文)
			"SJIS", // 日文编码
			"ISO2022JP", // 日文编码
			"EUC_JP", // 日文编码
			"JISAutoDetect", // 日文编码
			"EUC_KR", // 韩文编码
			"ISO2022KR", // 韩文编码
			"MS949", // 韩文编码
			"x-Johab", // 韩文编码
			"KOI8_R", // 西里尔字母编码
			"Cp866", // 东欧的西里尔字母(俄罗斯)
			"MS874", // 泰文编码
			"Cp874", // 泰文编码
			"MacThai", // 泰文编码
			"UTF-16LE",
			"UTF-16BE",
			"UTF-8",
			"UTF-16",
			"CP1258",
			"ISO8859_1", // 拉丁文编码
			"Cp1252", // 拉丁文编码
			"Cp850", // 拉丁文编码
			"ISO8859_6", // 阿拉伯文编码
			"Cp420", // 阿拉伯文编码
			"MacArabic", // 阿拉伯文编码
			SystemConfig.DEFAULTENCODE };

	private DoorsDocument target;

	public FileTextLoader(File file) {
		this.file = file;
	}

	/**
	 * True only for table indices 11 to 26, GB18030 through x-Johab; an unmatched name maps to
	 * index 0 and so counts as not Asian.
	 */
	private boolean isAsianEncoding(String encoding) {
		int index = findEncodingIndex(encoding);
		return index > 10 && index < 27;
	}

	/**
	 * 将文件内容以文本流方式读入,使用FileUtil2.detectFileEncoding(f)检测文件编码,
	 * 不支持该编码时使用系统默认编码
	 * 
	 * @param fileName
	 * @param doc
	 * @return
	 */
	private boolean loadText(String fileName, Document2 doc) {
		InputStreamReader reader = null;
		String encoding = SystemConfig.DEFAULTENCODE; // 编码
		long size;
		try {
			File f = new File(fileName);
			// If the file cannot be opened, the method returns false before anything is inserted;
			// an unsupported detected charset falls back to the platform default reader on the
			// same stream.
			encoding = FileUtil2.detectFileEncoding(f);
			FileInputStream fis = new FileInputStream(f);
			size = f.length();
			try {
				reader = new InputStreamReader(fis, encoding);
				// The name compared later is the one the reader reports, which can differ in form
				// from the detected one.
				encoding = reader.getEncoding();
			} catch (UnsupportedEncodingException ex) {
				reader = new InputStreamReader(fis);
				encoding = reader.getEncoding();
			}
		} catch (Exception pex) {
			pex.printStackTrace();
			ErrorLog.logError("WP235033", pex); // 记录错误日志
			return false;
		}
		BufferedReader br = new BufferedReader(reader);
		long pos = 0;
		StringBuffer sb;
		// The file length in bytes only picks the buffer's starting capacity.
		if (size > 10000) {
			sb = new StringBuffer(10000);
		} else {
			sb = new StringBuffer(1000);
		}
		try {
			// 写锁定
			doc.writeLock();
			int count = 0;
			int stop = 1000;
			String line = br.readLine();
			// 65279 is the byte-order mark; the detected charset (UTF-8, UTF-16LE/BE) keeps it
			// as a character, so it is dropped from the first line.
			if (line != null && line.length() > 0 && line.charAt(0) == 65279)
				line = line.substring(1);
			while (line != null) {
				if (++count % stop == 0) {
					int len = sb.length();
					char[] chs = new char[len];
					sb.getChars(0, len, chs, 0);
					chs = translateControlChars(chs);
					WpTextUtils.insertCharsAt(doc, pos, chs, null);
					pos += len;
					sb.setLength(0);
				}
				sb.append(line);
				line = br.readLine();
				if (line != null) {
					sb.append('\n');
				}
			}
			br.close();
		} catch (Exception ex) {
			// 读取中断时仍插入已读入的内容
		}
		// The last batch is inserted even after a read error, so a partial file still yields the
		// text read so far.
		int len = sb.length();
		char[] chs = new char[len];
		sb.getChars(0, len, chs, 0);
		chs = translateControlChars(chs);
		WpTextUtils.insertCharsAt(doc, pos, chs, null);
		WeakReference<StringBuffer> ref = new WeakReference<StringBuffer>(sb);
		// The Asian font name of the first leaf becomes the Latin font for the range from 0 to the
		// document length.
		if (isAsianEncoding(encoding)) {
			AttributeStyleManager sm = (AttributeStyleManager) doc.getAttributeStyleManager();
			String lname = sm.getAsiaName(doc.getLeaf(0));
			if (lname != null) {
				SimpleAttributeSet attrSet = new SimpleAttributeSet();
				sm.setLatinName(attrSet, lname);
				doc.setLeafAttributes(0, doc.getLength(0), attrSet);
			}
		}
		return true;
	}

	/**
	 * Works in place on the given array. Each slot is visited once, so a 12 turns into 15 and is
	 * not then turned into a space.
	 */
	private char[] translateControlChars(char[] chs) {
		for (int i = 0; i < chs.length; i++) {
			switch (chs[i]) {
			case 5: {
				chs[i] = (char) 7;
				break;
			}
			case 15: {
				chs[i] = ' ';
				break;
			}
			case 12: {
				chs[i] = (char) 15;
				break;
			}
			}
		}
		return chs;
	}

	/**
	 * Matches by suffix and returns the first hit, for example "GBK" gives 12; no match gives 0.
	 */
	private int findEncodingIndex(String encodingName) {
		for (int i = 0; i < encodings.length; i++) {
			if (encodingName.endsWith(encodings[i])) {
				return i;
			}
		}
			return 0;
		
	}

	@Override
	public void buildFile(int mode) {
		String path = file.getAbsolutePath();
		DoorsRecord docRecord = DocumentRegistry.open(path);
		// On a failed load target stays null, so getDocument returns null and nothing is
		// registered.
		if (!loadText(path, new WPDocument(docRecord))) {
			return;
		}
		target = docRecord.getDocument();
		DocumentRegistry.register(target, -1, null, false, 3);
	}

	@Override
	public void prepare() {
	}

	@Override
	public void finish() {
	}

	@Override
	public DoorsDocument getDocument() {
		return target;
	}

	@Override
	public void dispose() {
		// The encodings table is dropped, so the loader cannot build again after dispose.
		encodings = null;
		file = null;
		target = null;
	}

	@Override
	public int getFileType() {
		return 0;
	}
}
