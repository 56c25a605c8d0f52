/*
 * Serializes workbook pieces into BIFF records by feeding constants, counts, flags and text to one
 * shared DataStream, with one protected method per record kind. Most methods are fixed sequences
 * of seek, skip, writeInt and setMark calls. Text is written after a flag of 1 with writeString
 * when FileUtil2.containsNonAscii reports non-ASCII characters, otherwise after a flag of 0 with
 * writeUtf. Where a size is known only after the body is written, the code reads a position with
 * available(), jumps back with setFlags, emits the size, then returns with setFlags.
 * writeStringTable, startContinue and writePendingText share recordStart and recordSize to split
 * long string data at 8224.
 */
package emo.fc.biff;

import emo.i.build.DataStream;
import emo.book.model.DocumentStore;
import emo.book.model.ExternDataManager;
import app.doors.Host;

import java.io.File;
import java.util.Vector;

/**
 * BIFF 记录写出（最底层）
 */
public class BiffWriter {

	/**
	 * Used only by writeAxisBlocks, to turn axis title strings into the byte arrays that
	 * writeOptionBlock slices.
	 */
	private StringEncoder encoder;
	private DataStream out;

	// SST 内部状态
	private int recordStart, recordSize;
	/**
	 * Text that writePendingText still has to emit; after a split it holds only the remainder.
	 */
	private String pendingText;
	/**
	 * True when pendingText goes out two bytes per character; writeStringTable sets it for the odd
	 * option values 1, 5, 9 and 13.
	 */
	private boolean pendingWide;

	public BiffWriter(DataStream out, StringEncoder encoder){
		this.out = out;
		this.encoder = encoder;
	}

	/**
	 * Case-insensitive lookup: "Extract" gives 3, "Criteria" gives 5, and "DataBase" or any other
	 * name, including null, gives 13.
	 */
	private int nameCode(String n) {
		if ("Extract".equalsIgnoreCase(n)) return 3;
		if ("DataBase".equalsIgnoreCase(n)) return 13;
		if ("Criteria".equalsIgnoreCase(n)) return 5;
		return 13;
	}

	// 回填当前记录长度，并开始一个 CONTINUE 记录
	private void startContinue() {
		// Unlike the split in writePendingText, no option byte follows the new header, so
		// recordSize restarts at 0 rather than 1.
		int flags = this.out.available();
		this.out.setFlags(this.recordStart);
		this.out.seek(this.recordSize);
		this.out.setFlags(flags);
		this.out.seek(60);
		this.recordStart = this.out.available();
		this.out.seek(0);
		this.recordSize = 0;
	}

	// 写出待写文本，超出记录长度时拆分到 CONTINUE 记录
	private void writePendingText() {
		// Example: with recordSize 8200 and a 30-character wide text, n1 is 60 and 8260 exceeds
		// 8224. The split takes (8224-8200)/2 = 12 characters, and the other 18 go into a
		// continuation record that starts at size 1.
		int n1 = this.pendingWide ? this.pendingText.length()*2 : this.pendingText.length();
		if ( n1 + this.recordSize <= 8224 ) {
			if ( this.pendingWide ) {
				this.out.writeString(this.pendingText);
				this.recordSize += this.pendingText.length()*2;
			} else {
				this.out.writeUtf(this.pendingText);
				this.recordSize += this.pendingText.length();
			}
		} else {
			// Integer division means a wide split with an odd number of bytes left leaves that
			// byte unused. For example, recordSize 8223 gives n = 0, so nothing is written before
			// the new record starts.
			int n = (8224-this.recordSize) / ( this.pendingWide ? 2 : 1);
			String subStr1 = this.pendingText.substring(0, n);
			String subStr2 = this.pendingText.substring(n, this.pendingText.length());
			this.pendingText = subStr2;
			if ( this.pendingWide ) {
				this.out.writeString(subStr1);
				this.recordSize += n*2;
			} else {
				this.out.writeUtf(subStr1);
				this.recordSize += n;
			}
			int pos = this.out.available();
			this.out.setFlags(this.recordStart);
			this.out.seek(this.recordSize);
			this.out.setFlags(pos);
			this.out.seek(60);
			this.recordStart = this.out.available();
			this.out.seek(0);
			// A continuation record opens with the wide/narrow flag, which is why recordSize
			// restarts at 1 and not 0.
			this.out.writeInt( this.pendingWide ? 1 : 0);
			this.recordSize = 1;

			// Recurses on the remainder until a piece fits, so very long text spans several
			// continuation records.
			this.writePendingText();
		}
	}

	/**
	 * Returns the value of available() taken after seek(90), before count, type and value are
	 * emitted.
	 */
	protected int writeBlockStart(int count, int type, int value) {
		this.out.seek(90);
		int tail = this.out.available();
		this.out.seek(4);
		this.out.writeInt(count);
		this.out.writeInt(type);
		this.out.seek(value);
		return tail;
	}

	protected long writeLabelRecord(int r, Integer options, String s) {
		this.out.seek(133);
		int n = s.length();
		// The width decision is made once. It doubles the character count in the size passed to
		// seek(8+n1) and selects writeString over writeUtf below.
		boolean isWideStr = emo.fc.para.FileUtil2.containsNonAscii(s);
		int n1 = isWideStr ? n*2 : n;
		this.out.seek(8+n1);
		long l1 = this.out.available();
		this.out.skip(0);
		int rr1 = 0;
		if ( options != null ) {
			int abase = (int) (options);
			// Mask 12 is tested before mask 4, so options with both bits set give 2. For example,
			// options 5 has only bit 4 set and gives 1, and null options give 0.
			if ((abase & 12) == 12) {
				rr1 = 2;
			} else if ((abase & 4) == 4) {
				rr1 = 1;
			}
		}
		// r is cast to byte before shifting, so only its low 8 bits, sign-extended, land above
		// rr1. For example, r = 3 and rr1 = 1 give 769.
		int l = (byte) r <<8|rr1 ;
		this.out.seek(l);
		this.out.writeInt(n);
		if ( isWideStr ) {
			this.out.writeInt(1);
			this.out.writeString(s);
		} else {
			this.out.writeInt(0);
			this.out.writeUtf(s);
		}
		return l1;
	}

	/**
	 * Takes no input and touches no writer state; it emits the same ten values on every call.
	 */
	protected void writeBof(){
		out.seek(2057);
		out.seek(16);
		out.seek(1536);
		out.seek(5);
		out.seek(6319);
		out.seek(1997);
		out.seek(16577);
		out.seek(0);
		out.seek(262);
		out.seek(0);
	}

	protected void writeSingleInt(int i) {
		this.out.seek(25);
		this.out.seek(2);
		this.out.seek(i);
	}

	protected void writePair(int i1, int i2) {
		this.out.seek(89);
		this.out.seek(4);
		this.out.seek(i1);
		this.out.seek(i2);
	}

	protected void writeWindowInfo(int options,int nameCode,int refIndex,int rowFirst,int rowLast,int colFirst,int colLast,int sheetIndex){
		this.out.seek(24);
		this.out.seek(27);
		this.out.seek(options);
		this.out.seek(256);
		this.out.seek(11);
		this.out.seek(0);
		this.out.seek(sheetIndex);
		this.out.skip(0);
		this.out.seek(nameCode);
		this.out.writeInt(59);
		this.out.seek(refIndex);
		// Only rowFirst and colLast are clamped, to 65535 and 255; rowLast and colFirst pass
		// through unchanged.
		this.out.seek(rowFirst>65535?65535:rowFirst);
		this.out.seek(rowLast);
		this.out.seek(colFirst);
		this.out.seek(colLast>255?255:colLast);
	}

	/**
	 * flag true writes a short fixed record of value and index. flag false with a manager writes
	 * the external path and sheet names. flag false with a null manager writes nothing.
	 */
	protected void writeLinkRecord(int index,int value,boolean flag, ExternDataManager manager) {
		String scn = null;
		if ( !flag ) {
			if ( manager != null ) {
				this.out.seek(430);
				app.doors.DoorsRecord host = manager.getTable(); // choice: the link table (rows: path, file name, ..., sheet names at col 3)
				int n = manager.getRowOfRef(index);
				String path = (String) host.getValue(n, 0);
				String fn = (String) host.getValue(n, 1);
				// A leading separator on the file name is dropped so that joining it to the path
				// does not double the separator.
				String temp = fn.charAt(0)==File.separatorChar || fn.charAt(0) == '/' ? fn.substring(1) : fn;
				scn = path + temp;
				if ( scn == null || scn.length() == 0 || scn.length() > 255) {
					scn = "";
				}
				int type = 1;
				boolean urlLink = ( scn.length() > 6
						&& ( scn.startsWith("http://") || scn.startsWith("ftp://")));
				if ( urlLink ) {
					type = 5;
					scn=scn+"";
				} else {
					// Example: "C:\dir\a.xls" becomes "Cdir\a.xls", and a path starting with the
					// separator has "@" put in place of its first two characters.
					if ( scn.charAt(0) == File.separatorChar) {
						scn = "@"+scn.substring(2);
					} else if ( scn.charAt(1) == ':') {
						scn = scn.substring(0, 1)+scn.substring(3);
					}
				}

				int n1 = scn.length();
				// Header size with a narrow path is 7+n1; a wide path needs 9+n1*2.
				int size1 = 7+n1;
				boolean wideStr = emo.fc.para.FileUtil2.containsNonAscii(scn);
				if ( wideStr) {
					size1 = 9+n1*2;
				}
				String[] fileName = (String[])host.getValue(n, 3);
				int size2 = size1;
				boolean flag1 = false;
				int fileNum = fileName.length;
				int sCon = fileNum;
				int h = 0;
				boolean[] wideFileName = new boolean[fileNum];
				// Each sheet name adds its byte length plus 3. sCon marks the first name that
				// would bring the total to 8224, and size2 counts only the names before it.
				for ( h = 0; h < fileNum; h++) {
					int s2 = fileName[h].length();
					wideFileName[h] = emo.fc.para.FileUtil2.containsNonAscii(fileName[h]);
					if ( wideFileName[h] ) {
						s2 *= 2;
						if ( size2 + s2 + 3 >= 8224 ) {
							flag1 = true; sCon = h;  break;
						}
					} else {
						if (  size2 + s2 + 3 >= 8224 ) {
							flag1 = true; sCon = h; break;
						}
					}
					size2 += s2+3;
				}

				this.out.seek(size2);
				this.out.seek(fileNum);
				this.out.seek(2+n1);
				if ( wideStr) {
					this.out.writeInt(1);
					this.out.seek(1);
					this.out.seek(type);
					this.out.writeString(scn);
				} else {
					this.out.writeInt(0);
					this.out.writeInt(1);
					this.out.writeInt(type);
					this.out.writeUtf(scn);
				}
				for ( int i = 0; i < fileNum; i++) {
					// At the split index the following names are measured again from zero. Their
					// total l is passed after seek(60) to start the next part, and sCon moves on
					// if they overflow again.
					if ( flag1 && i==sCon) {
						int l = 0;
						flag1 = false;
						for ( h = sCon; h < fileNum; h++) {
							int s2 = fileName[h].length();
							wideFileName[h] = emo.fc.para.FileUtil2.containsNonAscii(fileName[h]);
							if ( wideFileName[h] ) {
								s2 *= 2;
								if ( l + s2 + 3 >= 8224 ) {
									flag1 = true; sCon = h;  break;
								}
							} else {
								if ( l + s2 + 3 >= 8224 ) {
									flag1 = true; sCon = h; break;
								}
							}

							l += s2+3;
						}

						this.out.seek(60);
						this.out.seek(l);
					}
					this.out.seek(fileName[i].length());
					if ( wideFileName[i] ) {
						this.out.writeInt(1);
						this.out.writeString(fileName[i]);
					} else {
						this.out.writeInt(0);
						this.out.writeUtf(fileName[i]);
					}
				}
				return;
			}

			return;
		}

		this.out.seek(430);
		this.out.seek(4);
		this.out.seek(value);
		this.out.seek(index);
	}

	protected void writeDefinedName(int supWorkbook, byte[] expr, int type, String name, int l) {
		out.seek(24);
		out.seek(0);
		int base = out.available();
		// The two special names and Print_Titles replace the caller's type with fixed values;
		// every other name uses type as given.
		if(name.equalsIgnoreCase("_xlfn.BATHTEXT")) {
			out.seek(11);
		}else if(name.equalsIgnoreCase("")) {
			out.seek(907);
		}else if(name.equalsIgnoreCase("Print_Titles")) {
			out.seek(32);
		}else out.seek(type);
		out.writeInt(0);
		// Print_Titles stores a length of 1 and a fixed value in place of its characters. Other
		// names store their character count and their text.
		if(name.equalsIgnoreCase("Print_Titles")) {
			out.writeInt(1);
		}else out.writeInt(name.length());// name length
		// l is subtracted from the expression length that gets stored, while writeBytes below
		// still writes the whole array.
		if(expr!=null)
			out.seek(expr.length-l);
		else if(name.equalsIgnoreCase("_xlfn.BATHTEXT")||name.equalsIgnoreCase(""))out.seek(2);
		else out.seek(0);
		out.seek(0);
		out.seek(supWorkbook);

		out.skip(0);
		if(!name.equalsIgnoreCase("Print_Titles")){
			if(emo.fc.para.FileUtil2.containsNonAscii(name)){
				out.writeInt(1);
				out.writeString(name);
			}else{
				out.writeInt(0);
				out.writeUtf(name);
			}
		}else out.seek(1792);
		if(expr!=null)
			out.writeBytes(expr);
		else if(name.equalsIgnoreCase("_xlfn.BATHTEXT")||name.equalsIgnoreCase(""))out.seek(7452);
		// The size emitted at base-2 is end-base, which counts everything written after base was
		// read.
		int end = out.available();
		out.setFlags(base-2);
		out.seek(end-base);
		out.setFlags(end);
	}

	protected void writeLong(long v){
		out.writeInt(1);
		out.writeLong(v);
	}

	protected void writeObjectRecord(DocumentStore ds) {
		byte [] data = ds.getData();
		String name = ds.getPath();
		this.out.seek(24);
		// The size is 15 plus the data length plus the name length. The name is always written
		// with flag 0 through writeUtf, so it is counted one byte per character.
		this.out.seek(15+data.length+name.length());
		this.out.seek(1);
		this.out.writeInt(0);
		this.out.writeInt(name.length());
		this.out.seek(data.length);
		this.out.seek(0);
		this.out.seek(ds.getCount());
		this.out.skip(0);
		this.out.writeInt(0);
		this.out.writeUtf(name);
		this.out.writeBytes(data);
	}

	protected void writePaddedString(String s){
		out.seek(92);
		out.seek(112);
		int len = s.length();
		out.seek(len);
		if(emo.fc.para.FileUtil2.containsNonAscii(s)){
			out.writeInt(1);
			out.writeString(s);
			len *= 2;
		}else{
			out.writeInt(0);
			out.writeUtf(s);
		}
		// Pads to 109 bytes with writeInt(32). For example, the ASCII string "abc" gets 106 pad
		// calls, and a wide string's length is doubled before the test.
		if(len<109){
			for(int i=0,n=109-len;i<n;i++)
				out.writeInt(32);
		}
	}

	protected void writeKeyedString(String key,int v){
		out.seek(1054);
		if(emo.fc.para.FileUtil2.containsNonAscii(key)){
			// The size is 5 plus the key's byte length: the count, the value v and the flag take
			// the 5.
			int tl = 5+key.length()*2;
			out.seek(tl);
			out.seek(v);
			out.seek(key.length());
			out.writeInt(1);
			out.writeString(key);
		}else{
			int tl = 5+key.length();
			out.seek(tl);
			out.seek(v);
			out.seek(key.length());
			out.writeInt(0);
			out.writeUtf(key);
		}
	}

	protected void writeNameFormula(String name,int count,byte[] formula) {
		out.seek(24);
		out.seek(16+formula.length);
		out.seek(33);
		out.seek(256);
		out.seek(formula.length);
		out.seek(0);
		out.seek(count);
		out.skip(0);
		out.writeInt(0);
		// The name itself is not written; only its numeric code from nameCode precedes the formula
		// bytes.
		out.writeInt(nameCode(name));
		out.writeBytes(formula);
	}

	protected void writeCheckedText(String text, String userName, boolean flag) {
		int v = 0;
		if(text != null && text.length()>0){
			// 密码散列：每个字符按位置循环左移后异或
			char[] chars = text.toCharArray();
			int s = chars.length;
			v = 0;
			int shift = 0;
			// shift starts at 1 for the first character. Each shifted value is folded into 15 bits
			// by OR-ing the bits above bit 14 back in at the bottom.
			for(int i : chars){
				shift++;
				int rotated = i << shift;
				v ^= rotated >>> 15 | rotated & 0x7FFF;
			}
			// Example: text "a" (97) gives rotated 194, so v = 194, and the final step yields 194
			// ^ (1 ^ 0xCE4B) = 0xCE88. Null or empty text leaves v at 0.
			v ^= s ^ 0xCE4B;
		}
		out.seek(91);
		int curlen = userName!=null ?userName.length() : 0;
		boolean wide = emo.fc.para.FileUtil2.containsNonAscii(userName);
		// The size is the user name's byte length plus 7, or 6 when userName is null because no
		// flag byte follows.
		out.seek( (wide? curlen*2 : curlen)+(userName == null?6:7));
		out.seek(flag?1:0);
		out.seek(v);
		out.seek(curlen);
		if( userName!=null ){
			out.writeInt(wide?1:0);
			if( wide ){
				out.writeString(userName);
			}else{
				out.writeUtf(userName);
			}
		}
	}

	protected void writeRowEntries(Vector rowInfo) {
		int rows = rowInfo.size();
		out.seek(23);
		// Each row contributes three values, so the size is 2+rows*6. Every element of rowInfo
		// must be an int[] with at least three entries.
		out.seek(2+rows*6);
		out.seek(rows);
		for(int i=0;i<rows;i++){
			int[] row = (int[])rowInfo.elementAt(i);
			out.seek(row[0]);
			out.seek(row[1]);
			out.seek(row[2]);
		}
	}

	protected void writeStringTable(Vector str,Vector arrUrl){
		out.seek(252);
		// This value is handed back to setFlags at each split and at the end, so the record's size
		// can be emitted there.
		this.recordStart = out.available();
		out.seek(0);
		int l = str.size();
		out.skip(l);
		// The two skip(l) calls occupy 4 bytes each in the size count; recordSize is added to
		// here, not reset.
		recordSize +=4 ;
		out.skip(l);
		recordSize+=4;
		byte[] bs = new byte[]{};
		for(int i=0; i<l; i++){
			pendingText = (String)str.elementAt(i);
			// Every carriage return becomes a line feed before the string's length is taken.
			if(pendingText.indexOf("\r")>-1){
				pendingText = pendingText.replaceAll("\r","\n");
			}
			int[][] info = (int[][])arrUrl.elementAt(i);
			int len = pendingText.length();
			int opt = info[0][0];
			// info[0][0] is the option value; the remaining info rows are (value, value) pairs, so
			// tag counts them.
			int tag = info.length-1;
			// Header bytes by option pair: 3 for 0/1, 7 for 4/5 (4-byte skip), 5 for 8/9 (pair
			// count), 9 for 12/13 (both). Each size check runs before its header, so a header is
			// never split. Any other option writes no header.
			if (opt == 1 || opt == 0 ){
				if(recordSize+3 > 8224) startContinue();
				out.seek(len);
				recordSize+=2;
				out.writeInt(opt);
				recordSize+=1;
			} else if ( opt == 4 || opt == 5 ) {
				if(recordSize+7 > 8224) startContinue();
				out.seek(len);
				recordSize+=2;
				out.writeInt(opt);
				recordSize+=1;
				out.skip(16);
				recordSize+=4;
			} else if ( opt == 8 || opt == 9 ) {
				if(recordSize+5 > 8224) startContinue();
				out.seek(len);
				recordSize+=2;
				out.writeInt(opt);
				recordSize+=1;
				out.seek(tag);
				recordSize+=2;
			} else if ( opt == 12 || opt == 13 ) {
				if(recordSize+9 > 8224) startContinue();
				out.seek(len);
				recordSize+=2;
				out.writeInt(opt);
				recordSize+=1;
				out.seek(tag);
				recordSize+=2;
				out.skip(16);
				recordSize+=4;
			}

			pendingWide = !(opt == 0 || opt == 4 || opt == 8 || opt == 12 );
			writePendingText();
            // The pairs follow the text; each pair checks for 4 free bytes first, so a pair never
            // straddles two records.
            if(opt == 8 || opt == 9 || opt == 12 || opt == 13 ){
				for(int j=1; j<= tag; j++){
					if ( recordSize+4 > 8224 ) startContinue();
					out.seek(info[j][0]);
					out.seek(info[j][1]);
					recordSize+=4;
				}
			}
            // Options 4, 5, 12 and 13 reserve a 16-byte trailer in recordSize after the pairs.
            if(opt == 4 || opt == 5 || opt == 12 || opt == 13 ){
				if ( recordSize+16 > 8224 ) startContinue();
				out.writeBytes(bs);
				recordSize+=16;
			}
		}
		// Emits the final record's size; records closed earlier had theirs emitted by
		// startContinue or writePendingText.
		int pos = out.available();
		out.setFlags(recordStart);
		out.seek(recordSize);
		out.setFlags(pos);
	}

	protected void writeFlag(boolean flag) {
		this.out.seek(34);
		this.out.seek(2);
		this.out.seek(flag?1:0);
	}

	protected void writeRawBytes(byte[] raw) {
		this.out.seek(442);
		// The first two bytes of raw are not written, so raw needs at least two bytes.
		this.out.writeBytesRange(raw, 2, raw.length-2);
	}

	protected void writeSeries(int[] serie) {
		int ns = serie.length;
		this.out.seek(317);
		this.out.seek(ns*2);
		for (int i = 1; i <= ns; i++) {
			this.out.seek(i);
		}
	}

	protected void writeOptionBlock(int[] option, byte[] endStr) {
		this.out.seek(49);
		// endStr must hold at least 11 bytes. The size emitted equals endStr.length, and only the
		// bytes from index 11 on are copied after the six option values.
		int n = endStr.length-11;
		this.out.seek(11+n);
		this.out.seek(option[0]);
		this.out.seek(option[1]);
		this.out.seek(option[2]);
		this.out.seek(option[3]);
		this.out.seek(option[4]);
		this.out.writeInt(option[5]);
		this.out.writeBytesRange(endStr, 11, n);
	}

	protected void writeChartData(int[] x, int[] y) {
		if(x == null) {
			this.out.writeBytes(new byte[]{});
		}else {
			// x needs at least nine entries because writeHeaderIndexes reads indexes 0 to 8.
			this.writeHeaderIndexes(x);
		}
		this.out.writeBytes(new byte[]{});
		this.out.writeBytes(new byte[]{});
		this.out.writeBytes(new byte[]{});
		this.out.writeBytes(new byte[]{});
		// Runs ten times, for i = 5 through 14.
		for (int i = 5; i < 15; i++) {
			this.out.writeBytes(new byte[]{});
		}
		if(y == null) {
			this.out.writeBytes(new byte[]{});
		}else {
			this.writeHeaderIndexes(y);
		}
		this.out.writeBytes(new byte[]{});
	}

	protected void writeAxisBlocks(int[] la, int[] ra, Vector strs) {
		if(la == null) {
			// Counting i from 4 down to 0 writes the left-axis block five times.
			for (int i = 4; i >= 0; i--) {
				this.out.writeBytes(new byte[]{});//左坐标
			}
		}else {
			// Index 6 of each axis array selects its title from strs; indexes 0 to 5 feed
			// writeOptionBlock.
			byte[] txt = encoder.encode((String) strs.elementAt(la[6]));
			for (int i = 4; i >= 0; i--) {
				this.writeOptionBlock(la, txt);//左坐标
			}
		}
		if(ra == null) {
			this.out.writeBytes(new byte[]{});
		}else {
			byte[] txt1 = encoder.encode((String) strs.elementAt(ra[6]));
			this.writeOptionBlock(ra, txt1);//右坐标
		}
	}

	protected void writeMatrix(int[][] matrix){
		out.seek(146);
		int rows = matrix.length;
		// Four values per row give 2+rows*4, and writeInt takes only the first four entries of
		// each row.
		out.seek(2+rows*4);
		out.seek(rows);
		for(int i=0;i<rows;i++){
			for(int j=0;j<4;j++)
				out.writeInt(matrix[i][j]);
		}
	}

	protected void writeCodePageUtf() {
		this.out.seek(225);
		this.out.seek(2);
		this.out.seek(1200);
	}

	protected void writeIntRecord(int v){
		this.out.seek(18);
		this.out.seek(2);
		this.out.seek(v);
	}

	protected void writeCellRef(int r, int c) {
		this.out.writeInt(r);
		this.out.seek(c);
		this.out.skip(0);
		this.out.seek(0);
	}

	protected void writeCountedString(String s) {
		// The count written is the character count; a wide string then takes twice as many bytes.
		this.out.writeInt(2);
		this.out.seek(s.length());
		if(emo.fc.para.FileUtil2.containsNonAscii(s)){
			this.out.writeInt(1);
			this.out.writeString(s);
		}else{
			this.out.writeInt(0);
			this.out.writeUtf(s);
		}
	}

	protected void writeInverseFlag(boolean flag) {
		this.out.seek(14);
		this.out.seek(2);
		this.out.seek(flag?0:1);
	}

	protected void writeBinaryBlock(byte[] data){
		this.out.seek(49);
		int size = data.length;
		this.out.seek(size);
		this.out.writeBytes(data);
	}

	protected void writeStyleInfo(int[] style) {
		this.out.seek(222);
		this.out.seek(8);
		this.out.seek(112);
		this.out.seek(style[0]);
		this.out.seek(style[1]);
		this.out.writeInt(style[2]);
		this.out.writeInt(style[3]);
	}

	protected void writeSpacer() {
		this.out.seek(193);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeIndexCount(int idx) {
		this.out.seek(141);
		this.out.seek(2);
		this.out.seek(idx);
	}

	protected void writeSheetName(String sName){
		this.out.seek(35);
		int len = sName.length();
		boolean wide = emo.fc.para.FileUtil2.containsNonAscii(sName);
		// The size is 12 plus the name's byte length, for example 17 for the ASCII name "Sheet".
		int tl = wide? len*2+12 : 12+len;
		this.out.seek(tl);
		this.out.seek(0);
		this.out.skip(0);
		this.out.writeInt(len);

		if(wide){
			this.out.writeInt(1);
			this.out.writeString(sName);
		}else{
			this.out.writeInt(0);
			this.out.writeUtf(sName);
		}
		this.out.seek(2);
		this.out.seek(5916);
	}

	protected void writeDisplayFlags(boolean flag) {
		this.out.seek(2147);
		this.out.seek(21);
		this.out.seek(2147);
		this.out.setMark(10);
		this.out.seek(21);
		this.out.setMark(2);
		// flag selects setMark(2) or seek(2) for this one slot; the calls around it are the same
		// either way.
		if(flag) {
			this.out.setMark(2);
		} else {
			this.out.seek(2);
		}
		this.out.setMark(2);
		this.out.writeInt(138);
	}

	protected void writeLayoutBlock(int[] list) {
		this.out.seek(61);
		this.out.seek(18);
		this.out.seek(list[0]);
		this.out.seek(list[1]);
		this.out.seek(list[2]);
		this.out.seek(list[3]);
		// Bits: list[4] is bit 0, list[5] bit 1, list[6] bit 3, list[7] bit 4 and list[8] bit 5.
		// Setting all five to 1 gives 59. Values above 1 spill into neighbouring bits.
		int opts1 = list[4]|list[5]<<1|list[6]<<3;
		int opts2 = opts1|list[7]<<4|list[8]<<5;
		this.out.seek(opts2);
		this.out.seek(list[9]);
		this.out.seek(list[10]);
		this.out.seek(list[11]);
		this.out.seek(list[12]);
	}

	protected void writeHiddenFlag() {
		this.out.seek(226);
		this.out.seek(0);
	}

	protected void patchLength(int start) {
		int pos = this.out.available();
		this.out.setFlags(start);
		// Excludes the two units at start itself. For example, start 100 and pos 130 emit 28,
		// after which writing resumes at 130.
		this.out.seek(pos - start - 2);
		this.out.setFlags(pos);
	}

	protected void writeHeaderIndexes(int[] headers) {
		this.out.seek(224);
		this.out.seek(20);
		for (byte i = 0; i < 7; i++) {
			this.out.seek(headers[i]);
		}
		// headers needs nine entries: 0 to 6 and 8 go through seek, and 7 goes through skip.
		this.out.skip(headers[7]);
		this.out.seek(headers[8]);
	}

	protected void writeBiffCodePage() {
		out.seek(66);
		out.seek(2);
		out.seek(1200);
	}

	protected void clear() {
		this.out.seek(353);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeDefaultFlags() {
		this.out.seek(448);
		this.out.seek(0);
	}

	/**
	 * Like the other argument-free writers from here down, it emits constants only and leaves
	 * recordStart and recordSize untouched.
	 */
	protected void writeSaveFlag() {
		this.out.seek(211);
		this.out.setMark(2);
	}

	protected void writeNoteFlag() {
		this.out.seek(445);
		this.out.setMark(2);
	}

	protected void writeGridOptions() {
		this.out.seek(156);
		this.out.seek(2);
		this.out.seek(17);
	}

	protected void writeSelectionStub() {
		this.out.seek(19);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeBackupFlag() {
		this.out.seek(431);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeRecalcFlag() {
		this.out.seek(444);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeAlignmentFlag() {
		this.out.seek(64);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeCompressFlag() {
		this.out.seek(439);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeObjectProtect() {
		this.out.seek(218);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeEmptyTail() {
		this.out.writeBytes(new byte[]{});
	}

	protected void writeEmptyBytes() {
		this.out.writeBytes(new byte[]{});
	}

	protected void writeLocalFlag() {
		this.out.seek(352);
		this.out.seek(2);
		this.out.seek(0);
	}

	protected void writeSizeHints() {
		this.out.seek(140);
		this.out.seek(4);
		this.out.seek(86);
		this.out.seek(86);
	}

	/**
	 * The constant 449 is emitted twice, first as the leading value and again as the first value
	 * of the body.
	 */
	protected void writeCompatFlags(){
		out.seek(449);
		out.seek(8);
		out.seek(449);
		out.seek(0);
		out.seek(48674);
		out.seek(1);
	}

	/**
	 * Takes no input; the same two values go out on every call.
	 */
	protected void writeEndStub() {
		this.out.seek(10);
		this.out.seek(0);
	}

}
