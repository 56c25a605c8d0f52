/*
 * Decrypts record-structured content with a Sha1Cipher. decryptAll and decryptAllPlain walk
 * records from offset 0. Each record is decrypted in four separate parts: an 8-byte header, a 16-
 * or 32-byte part, a 1- or 34-byte part, and the remainder, and the parts are written at the same
 * offset in output. The two differ only in whether header fields are read before or after the
 * header is decrypted. init reads a start offset from the workbook, follows type-4085 records to
 * fill keyMap and valueMap, and passes them to cipher.transformSegments.
 */
package emo.crypt;

import emo.fc.d.writer.DocConvertUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.style.FormulaException;
import emo.style.IntArrayList;

public class RecordDecryptor {

	private Sha1Cipher cipher;
	private IntArrayList keyMap;
	private IntArrayList valueMap;
	private int nextOffset;
	private int tableOffset;

	public RecordDecryptor(Sha1Cipher cipher) {
		this.cipher = cipher;
	}

	private int readStartOffset(DataStream in) throws FormulaException {

		in.setFlags(2);

		int id = in.readInt();
		in.truncate(4);

		// Any first value other than 4086 throws FormulaException(1), which init turns into false.
		if (id != 4086) {
			throw new FormulaException(1);
		}
		in.truncate(8);
		int offset = in.readUnsignedByte();
		return offset;
	}

	private int decryptChunk(DataStream input, DataStream output, int limit) {
		byte b[] = new byte[8];
		input.readBytes(b, 0, 8);
		int pid = FileUtil2.toShort(b[2], b[3]) & 0xffff;
		// A pid outside 0xF018 to 0xF107 returns limit, which ends the caller's loop.
		if (pid < 0xF018 || pid > 0xF107) {
			return limit;
		}
		int pFlag = 0;
		int len = 1;
		pFlag = FileUtil2.toShort(b[0], b[1]);
		int pLen = FileUtil2.toInt(b[4], b[5], b[6], b[7]);
		// 记录头按加密前的内容解析
		b = cipher.decrypt(b);
		int headLen;
		// Bit 4 of the flags picks the part size. pFlag 0x2160 has that bit clear, so headLen is
		// 16, and its cmd is 0x216 = 534, so len becomes 34.
		if ((pFlag >> 4 & 1) == 1) {
			headLen = 32;
		} else {
			headLen = 16;
		}
		// Returning limit here, and at each bound check below, stops decryption instead of reading
		// past the data.
		if (limit <= input.available() + headLen) {
			return limit;
		}

		byte gp1[] = new byte[headLen];
		input.readBytes(gp1, 0, headLen);
		gp1 = cipher.decrypt(gp1);
		pLen -= headLen;
		int cmd = (pFlag & 0xFFF0) >> 4;
		if (cmd == 534 || pid == 61467 || cmd == 980 || pid == 61466 || cmd == 1346 || pid == 61468) {
			len = 34;
		} else {
			len = 1;
		}

		if (limit <= input.available() + len) {
			return limit;
		}

		byte gp2[] = new byte[len];
		input.readBytes(gp2, 0, len);
		gp2 = cipher.decrypt(gp2);
		pLen -= len;

		// A remaining length that is negative, or larger than what is left before limit, stops
		// decryption.
		if (pLen < 0 || pLen > limit - input.available()) {
			return limit;
		}
		byte gp3[] = new byte[pLen];
		input.readBytes(gp3, 0, pLen);
		gp3 = cipher.decrypt(gp3);
		output.writeBytes(b);
		output.writeBytes(gp1);
		output.writeBytes(gp2);
		output.writeBytes(gp3);
		// The position after the record becomes the caller's next offset.
		return input.available();
	}

	private void readRecords(int pos, DataStream input) {
		int type;
		int header[] = new int[5];
		int offset = pos;
		input.setFlags(offset);
		DocConvertUtil.readHeader(input, header);
		type = header[1];
		// When pos does not hold a type-4085 header, the method tries readVersion() minus 36, then
		// probes backward from readVersion() minus 8. Each later probe starts at input.available()
		// minus 9.
		if (type != 4085) {
			// 未找到时先查流末尾前36字节处，再从末尾向前逐个查找
			offset = input.readVersion() - 36;
			input.setFlags(offset);
			DocConvertUtil.readHeader(input, header);
			if (header[1] != 4085) {
				offset = input.readVersion() - 8;
				while (true) {
					input.setFlags(offset);
					DocConvertUtil.readHeader(input, header);
					if (header[1] == 4085) {
						break;
					}
					offset = input.available() - 9;
				}
			}
		}
		if (header[1] == 4085) {
			while (true) {
				readRecordHeader(input);
				readKeyIndex(input);
				// Records form a chain through nextOffset; 0 ends it, and each next header is read
				// 8 bytes past the stored offset.
				offset = nextOffset;
				if (offset == 0) {
					break;
				}
				offset += 8;
				input.setFlags(offset);
			}
		} else {
			new FormulaException(3);
		}

	}

	private int decryptChunkPlain(DataStream input, DataStream output, int limit) {
		byte b[] = new byte[8];
		input.readBytes(b, 0, 8);

		// Unlike decryptChunk, the header is decrypted before pid, flags and length are read from
		// it.
		b = cipher.decrypt(b);
		int pid = FileUtil2.toShort(b[2], b[3]) & 0xffff;
		if (pid < 0xF018 || pid > 0xF107) {
			return limit;
		}

		int pFlag = 0;
		int len = 1;
		pFlag = FileUtil2.toShort(b[0], b[1]);
		int pLen = FileUtil2.toInt(b[4], b[5], b[6], b[7]);
		int headLen;
		if ((pFlag >> 4 & 1) == 1) {
			headLen = 32;
		} else {
			headLen = 16;
		}
		if (limit <= input.available() + headLen) {
			return limit;
		}

		byte gp1[] = new byte[headLen];
		input.readBytes(gp1, 0, headLen);
		gp1 = cipher.decrypt(gp1);
		pLen -= headLen;
		int cmd = (pFlag & 0xFFF0) >> 4;
		if (cmd == 534 || pid == 61467 || cmd == 980 || pid == 61466 || cmd == 1346 || pid == 61468) {
			len = 34;
		} else {
			len = 1;
		}

		if (limit <= input.available() + len) {
			return limit;
		}

		byte gp2[] = new byte[len];
		input.readBytes(gp2, 0, gp2.length);
		gp2 = cipher.decrypt(gp2);
		pLen -= len;

		if (pLen < 0 || pLen > limit - input.available()) {
			return limit;
		}
		byte gp3[] = new byte[pLen];
		input.readBytes(gp3, 0, gp3.length);
		gp3 = cipher.decrypt(gp3);
		output.writeBytes(b);
		output.writeBytes(gp1);
		output.writeBytes(gp2);
		output.writeBytes(gp3);
		return input.available();
	}

	public void close() {
		// After close, the cipher reference is gone, so this instance cannot decrypt again.
		cipher = null;
		if (keyMap != null) {
			keyMap.clear();
			keyMap = null;
		}
		if (valueMap != null) {
			valueMap.clear();
			valueMap = null;
		}
	}

	// 没有记录头的解密
	public boolean decryptAll(DataStream input, DataStream output) {
		try {
			int offset = 0;
			int limit = input.readVersion();
			offset = 0;
			// Input and output are set to the same offset, so the output keeps the input's layout.
			// Any exception returns false.
			while (offset + 8 < limit) {
				input.setFlags(offset);
				output.setFlags(offset);
				offset = decryptChunk(input, output, limit);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	// 有记录头的解密
	public boolean init(DataStream input /* 整体加密内容 */, DataStream out /* 整体解密内容 */,
			DataStream workbook /* Workbook */, int salt) {
		try {
			if (workbook == null) {
				return false;
			}
			// The maps are rebuilt on every call, so nothing from an earlier init carries over.
			keyMap = new IntArrayList();
			valueMap = new IntArrayList();

			int offset = readStartOffset(workbook);

			readRecords(offset, input);
			return cipher.transformSegments(input, out, keyMap, valueMap, salt);
		} catch (Exception e) {
			return false;
		}
	}

	// 记录头先解密后再解析
	public boolean decryptAllPlain(DataStream input, DataStream output) {
		try {
			int offset = 0;
			int limit = input.readVersion();
			offset = 0;
			while (offset + 8 < limit) {
				input.setFlags(offset);
				output.setFlags(offset);
				offset = decryptChunkPlain(input, output, limit);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	private void readRecordHeader(DataStream in) {
		in.readUnsignedByte();
		in.truncate(4);
		// The value read before truncate(4) is discarded; the next two values become the chain
		// link and the key-table position.
		nextOffset = in.readUnsignedByte();
		tableOffset = in.readUnsignedByte();
	}

	private void readKeyIndex(DataStream in) {
		in.setFlags(tableOffset);
		long tblBeginOffset = in.available();
		in.truncate(4);
		long len = in.readUnsignedByte();
		// The table ends len + 8 bytes after where it begins, and entries are read until the
		// stream reaches that point.
		long tblEndOffset = tblBeginOffset + len + 8;
		while (in.available() < tblEndOffset) {
			int key = in.readShort();
			int num = in.readInt();
			// The count is the stored int shifted right by 4. A count field of 0x30 from key 10
			// reads three values, for keys 10, 11 and 12.
			num = num >> 4;
			while (num > 0) {
				int value = in.readUnsignedByte();
				// If a key is already present, its first value stays and the later value is
				// dropped.
				if (!keyMap.contains(key)) {
					keyMap.add(key);
					valueMap.add(value);
				}
				key++;
				num--;
			}
		}
	}

}
