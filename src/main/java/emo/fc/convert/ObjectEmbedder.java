/*
 * Builds compound-file directory entries for embedded objects and can write them out as temporary
 * files. It saves word-processor or presentation documents to temp files, encodes charts and other
 * objects into entry trees, writes media description streams, and wraps media files as OLE-style
 * storages with CompObj, ObjInfo and Ole10Native streams. Two fields are shared by every call on
 * an instance. nameCounter feeds generateName, so each generated name is unique within the
 * instance. outputPath receives the file a method produced, and callers read it through
 * getOutputPath straight after that method returns.
 */
package emo.fc.convert;

import emo.i.build.BuildStore;
import emo.i.build.DataStream;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.commonkit.ZlibFileCodec;
import emo.doc.attr.constants.ClassIdConstants;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.fileconvert.DocumentLoader;
import emo.fc.compound.CompoundFileWriter;
import emo.fc.compound.DirEntry;
import emo.fc.compound.DirectoryEntry;
import emo.fc.biff.StringEncoder;
import emo.fc.para.FileUtil2;
import emo.layout.ColorHelper;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.style.DoorRecord;
import emo.system.SheetObjectUtils;
import app.wp.control.WordProcessor;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * One instance should serve a whole conversion: a new instance restarts the counter, so its names
 * can repeat those of another instance.
 */
public class ObjectEmbedder {

	

	/**
	 * Set by convertObject when isGetPath is true and by exportStorage and writeOleStorage in
	 * modes 3 and 4. Those two exporters, writeMediaHeader and embedFile clear it at entry, and an
	 * exception leaves it null.
	 */
	private String outputPath;
	
	/**
	 * generateName pre-increments, so the first hex number is 10000001 and the first decimal
	 * number is 268435457.
	 */
	private int nameCounter = 0x10000000;
	
	
	/**
	 * Returns the last number generateName handed out, or the start value if it has issued none.
	 */
	public int getNameCounter() {
		return nameCounter;
	}
	
	/**
	 * 创建指定名称、类型的目录项；
	 * 
	 * @param name		目录项名称
	 * @param type		目录项类型，为2时设置流数据
	 * @param s			目录项的流数据
	 * @param startSector	流数据在结构文件中的起始sector
	 * @param data		目录项存储的原始二进制数据
	 * @return			一个转换结果对象
	 */
	private DirEntry buildEntry(String name, int type, DataStream s, int startSector, byte[] data) {
		// data is stored whenever it is non-null. The stream and start sector are kept only for
		// type 2 stream entries, so storage entries ignore s and startSector.
		DirectoryEntry entry = new DirectoryEntry();
		entry.setName(name);
		entry.setType(type);
		if (data != null) {
			entry.setData(data);
		}
		if (type == 2) {
			entry.setStream(s);
			entry.setStartSector(startSector);
		}
		return new DirEntry(entry);
	}
	
	/**
	 * 创建指定类型、指定内容类型的媒体文件对应的目录项；
	 * @param tag  内容的名称；
	 * @param flag 名称类型，传给generateName；
	 */
	private DirEntry createMediaEntry(String tag, int flag, boolean inserted) {
		// generateName returns null for a flag other than 1 or 2, and then no entry is built.
		String name = generateName(flag, inserted);
		if(name == null)
			return null;
		
		DirEntry result = null;
		// The first extension test that matches picks the class id stored as the entry's data. A
		// tag with no listed extension gives null.
		if (tag.endsWith(".avi") || tag.endsWith("") || tag.endsWith("") || tag.endsWith(".mpeg")  || tag.endsWith("")  || tag.endsWith("") 
				|| tag.endsWith("") || tag.endsWith("")|| tag.endsWith(".avi")|| tag.endsWith("")) {
			// Media storages are type 1 entries with no stream and start sector -1.
			result = buildEntry(name, 1, null, -1, ClassIdConstants.AVI_CLASS_ID);
		} else if (tag.endsWith(".wav") || tag.endsWith("") || tag.endsWith("") || tag.endsWith("") || tag.endsWith(".aiff") || tag.endsWith("")) {
			result = buildEntry(name, 1, null, -1, ClassIdConstants.WAV_CLASS_ID);
		} else if (tag.endsWith(".mid") || tag.endsWith(".midi") || tag.endsWith("")) {
			result = buildEntry(name, 1, null, -1, ClassIdConstants.MIDI_CLASS_ID);
		}
		return result;
	}
	
	/**
	 * 创建一个具有特定名称的目录项；
	 * @param type		名称类型，1为十六进制编号，2为十进制编号
	 * @param name		名称前缀，非空时加在生成的名称前
	 */
	public DirEntry createNamedEntry(int type, String name) {
		// The counter advances before the prefix check, so it advances whether or not a prefix is
		// given.
		String entryName = generateName(type, false);
		DirectoryEntry e = new DirectoryEntry();
		// A non-empty prefix makes a type 6 entry named prefix + "." + generated name.
		// convertObject passes its temp file path as that prefix. Without a prefix the entry is a
		// plain type 1.
		if (name != null && name.length() > 0) {
			e.setType(6);
			entryName = name.concat(".").concat(entryName);
		} else {
			e.setType(1);
		}
		e.setName(entryName);
		e.setStartSector(-1);
		return new DirEntry(e);
	}
	
	/**
	 * 将文档存为文件；
	 * @param doc            文档记录的来源
	 * @param record		  提供内容类型与索引的记录
	 * @param isGetPath      为true时只记录文件路径
	 * @return 转换结果对象
	 */
	public DirEntry convertObject(DoorsDocument doc, DoorRecord record, boolean isGetPath) {
		 // kind 1 saves a word-processor document and kind 2 a presentation. For any other kind d
		 // stays null, nothing is saved and null is returned. kind is read before the try block so
		 // the finally block can use it.
		 int kind = record.getKind();
		 DirEntry result = null;
		 Object d = null;
		 BuildStore builder = null;
		 // True only for documents this method obtained itself, so that finally disposes them. A
		 // document taken from the running application pane is left alone.
		 boolean shouldDispose = false;
		try {
			int index = record.getIndex();
			String path = null;
			if (kind == 1) {	
				path = FileUtil2.createTempPath(".doc");
				ApplicationPane app =  null;
				// When the running application is the word processor, its editor's document is
				// used and the record is not consulted.
				if (MainApp.getInstance().getAppType() == 1) {
					app = MainApp.getInstance().getApplicationPane();
				}
				
				if (app != null) {
					WordProcessor wp = (WordProcessor) app;
					d = ContentTypeUtil.getMainWord(wp.getEditor()).getDocument();
				} else {
					// If the index has no record in doc, SheetObjectUtils looks it up instead. The
					// result of getNavigation is not used.
					DoorsRecord r = doc.getRecord(index);
					if (r == null) {
						MainControl control = MainApp.getInstance().getMainControl();
						control.getNavigation();
						r = SheetObjectUtils.getItemByIndex(doc, index);
					}
					// getDocFowWP is tried first. Only a document created by getDocument is marked
					// for disposal.
					d = ContentTypeUtil.getManager().getDocFowWP(r);
					if (d == null) {
						d = ContentTypeUtil.getManager().getDocument(r);
						shouldDispose = true;
					}
				}
			} else if (kind == 2) {
				path = FileUtil2.createTempPath("");
				ApplicationPane app = null;
				if (MainApp.getInstance().getAppType() == 2) {
					app = MainApp.getInstance().getApplicationPane();
				}
				if (app != null) {
					PresentationView view = (PresentationView) app;
					d = view.getPresentation();
				} else {
					DoorsRecord r = doc.getRecord(index);
					if (r == null) {
						MainControl control = MainApp.getInstance().getMainControl();
						control.getNavigation();
						r = SheetObjectUtils.getItemByIndex(doc, index);
						// In this branch disposal follows the fallback record lookup, not how the
						// presentation itself was obtained.
						shouldDispose = true;
					}
					d = ColorHelper.getPresentationOf(r);
					((PresentationModel)d).attachRecord(r);
				}
			}
			
			// The reader goes through create, open, save and release in that order. dispose runs
			// in finally even when save throws.
			if (d != null) {
				builder = DocumentLoader.createReader(kind, path);
				builder.open();
				File file = new File(path);
				builder.save(d, file, path);
				builder.release();
				// With isGetPath the path is stored and null is returned. Otherwise the caller
				// gets a type 6 entry whose name starts with the temp path.
				if (isGetPath) {
					outputPath = path;
				} else {
					result = createNamedEntry(1, path);
				}
			}

		} catch (Exception e) {
			// Errors are only logged, so the caller sees a null result.
			ShapeUtil.logException(e);
		} finally {
			if (builder != null) {
				builder.dispose();
			}
			// A presentation is not disposed while MainControl.forEIOConvert is set.
			if (shouldDispose && d != null) {
				if (kind == 1) {
					((WPDocument) d).dispose();
				} else {
					if (!MainControl.forEIOConvert) {
						((PresentationModel) d).dispose();
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * 为某一内容产生所在目录项的名称，具有唯一性；
	 * @param type     类型，1为十六进制编号，2为十进制编号，其他返回null
	 * @param uncompressed 选择类型1时使用的前缀
	 */
	public String generateName(int type, boolean uncompressed) {
		// Type 1 gives the counter in hex, type 2 in decimal, and each is joined behind a prefix
		// literal. uncompressed chooses between two prefixes for type 1. Other types return null
		// and leave the counter unchanged.
		String name = null;
		String suffix = null;
		if (type == 1) {
			name = Integer.toHexString(++nameCounter);
			// Because the counter starts at 0x10000000, a positive counter already gives 8 hex
			// digits, so the loop body is not reached.
			while (name.length() < 8) {
				name = "".concat(name);
			}
			suffix = (uncompressed ? "" : "");
		} else if (type == 2) {
			name = Integer.toString(++nameCounter);
			suffix = "";
		} else {
			return null;
		}
		return suffix.concat(name);
	}
	
	/**
	 * 根据对象、输出方式导出存储；
	 * @param obj        要导出的对象
	 * @param app        传给编码器的对象
	 * @param res        转换结果
	 * @param mode       输出方式  2 加入到res中
	 *                            3 写入临时文件并压缩
	 *                            4 写入临时文件
	 */
	public void exportStorage(ChartElement obj, EditableObject app,
			DirEntry res, int mode) {
		// Cleared first, so a null obj or a failure leaves no stale path from an earlier call.
		outputPath = null;
		if (obj == null) {
			return;
		}
		try {
			// The encoder is released before its result is used.
			StringEncoder encoder = new StringEncoder();
			DirEntry result = encoder.encode(obj, app);
			encoder.release();
			// Mode 2 grafts the tree into res under a fresh decimal name as a type 1 storage. The
			// root's own start sector is not changed, but every entry chained after it through
			// getNext has its start sector set to -1.
			if (mode == 2) {
				String name = generateName(mode, false);
				DirectoryEntry e = (DirectoryEntry) (result.getEntry());
				e.setName(name);
				e.setType(1);
				DirEntry next = result.getNext();
				while (next != null) {
					((DirectoryEntry) next.getEntry()).setStartSector(-1);
					next = next.getNext();
				}
				res.addChild(result);
			} else if (mode == 3) {
				// Mode 3 saves a compound file to a temp .eof path and compresses it. outputPath
				// gets the path compressToEzf returns.
				CompoundFileWriter cfw = new CompoundFileWriter();
				String name = FileUtil2.createTempPath(".eof");
				File file = new File(name);
				cfw.save(result, file, MainControl.isWeb);
				name = ZlibFileCodec.compressToEzf(name);
				outputPath = name;
			} else if (mode == 4) {
				String name = FileUtil2.createTempPath(".eof");
				CompoundFileWriter cfw = new CompoundFileWriter();
				File file = new File(name);
				cfw.save(result, file, MainControl.isWeb);
				outputPath = name;
			}
		} catch (Exception e) {
			outputPath = null;
			ShapeUtil.logException(e);
		}
	}

	/**
	 * 根据对象、输出方式导出OLE存储；
	 * @param doc        要导出的对象
	 * @param res        转换结果
	 * @param mode       输出方式  2 加入到res中
	 *                            3 写入临时文件并压缩
	 *                            4 写入临时文件
	 */
	public void writeOleStorage(Object doc, DirEntry res, int mode) {
		outputPath = null;
		if (doc == null) {
			return;
		}
		String name = null;
		StringEncoder encoder = null;
		try {
			encoder = new StringEncoder();
			// Set before encode is called, so the encoder sees it when it fills the root built
			// here.
			encoder.preserveRoot = true;
			CompoundFileWriter compoundWriter = new CompoundFileWriter();
			DirEntry result = null;
			// Mode 2 uses a type 1 storage with a decimal generated name. Modes 3 and 4 use a type
			// 5 entry named Root Entry. Other modes return before any stream is created.
			if (mode == 2) {
				name = generateName(mode, false);
				result = compoundWriter.newEntry(name, 1, null, -1, 1);
			} else if (mode == 3
					|| mode == 4) {
				name = "Root Entry";
				result = compoundWriter.newEntry(name, 5, null, -1, 1);
			} else {
				return;
			}
			
			// Each fixed stream is backed by its own temp file sized to its header array, filled
			// with that array and added as a type 2 child. The header stream goes in first and
			// CompObj second.
			DataStream oleHeader = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(""), "", ClassIdConstants.OLE_HEADER.length, false);
			oleHeader.writeBytes(ClassIdConstants.OLE_HEADER);
			DirEntry headerEntry = compoundWriter.newEntry("", 2, oleHeader, -1, 0);
			result.addChild(headerEntry);
			
			DataStream compObj = FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".compobj"), "", ClassIdConstants.COMPOBJ_HEADER.length, false);
			compObj.writeBytes(ClassIdConstants.COMPOBJ_HEADER);
			DirEntry compEntry = compoundWriter.newEntry("", 2, compObj, -1, 0);
			result.addChild(compEntry);
			
			// A null child ends the call with no output.
			DirEntry child = encoder.encode(doc, result, compoundWriter);
			if (child == null) {
				return;
			}
			
			// When the encoder has added children of its own, the child goes to index 2, directly
			// after the two fixed streams and ahead of the encoder's entries.
			if (result.getCount() >= 3) {
				result.addChild(child, 2);
			} else {
				result.addChild(child);
			}
			
			if (mode == 2) {
				res.addChild(result);
			} else if (mode == 3) {
				String file = FileUtil2.createTempPath(".eof");
				compoundWriter.save(result, new File(file), MainControl.isWeb);
				file = ZlibFileCodec.compressToEzf(file);
				outputPath = file;
			} else if (mode == 4) {
				String file = FileUtil2.createTempPath(".eof");
				compoundWriter.save(result, new File(file), MainControl.isWeb);
				outputPath = file;
			}
		} catch (Exception e) {
			outputPath = null;
			ShapeUtil.logException(e);
		}
		encoder.release();
	}

	/**
	 * 将媒体文件的信息写入临时流；
	 * @param file    媒体文件路径
	 */
	public void writeMediaHeader(String file) {
		// Only the temp stream is written. outputPath is never set to a path here, so it stays
		// null.
		this.outputPath = null;
		try {
			if (!new File(file).exists()) {
				return;
			}
			File tempFile = new File(FileUtil2.createTempPathInFcDir(".rtfmedia"));
			DataStream s = FileUtil2.openStorage(tempFile, "", false);
			// A .wav file is copied whole. Its length, cast to int, sizes the buffer, and the file
			// content follows a leading byte block.
			if (file.endsWith(".wav")) {
				byte[] mag = new byte[] {};
				RandomAccessFile raf = new RandomAccessFile(file, "");
				int len = (int) raf.length();
				s.writeBytes(mag);
				s.skip(len);
				byte[] buffer = new byte[len];
				raf.read(buffer);
				s.writeBytes(buffer);
				s.mark();
				raf.close();
				return;
			}
			if (file.endsWith("") || file.endsWith("") || file.endsWith("") || file.endsWith(".aiff")
					|| file.endsWith("") || file.endsWith("") || file.endsWith(".mid")
					|| file.endsWith(".midi")) {

				s.writeBytes(new byte[] {});
				// firstoff and lastoff are available() readings taken before and after the
				// descriptive block. Their difference, for example 60 if the readings are 40 and
				// 100, is passed to skip between the two setFlags calls.
				int firstoff = s.available();
				
				s.writeBytes("1234".getBytes());
				s.writeBytes("Mplayer".getBytes());
				s.writeInt(0);
				s.writeBytes(file.getBytes());
				s.writeInt(0);
				

				// The first extension group that matches picks the class text. Names matching none
				// of them get "avivideo".
				if (file.endsWith("") || file.endsWith(".aiff") || file.endsWith("")
						|| file.endsWith("") || file.endsWith("")) {
					s.writeBytes("".getBytes());
				} else if (file.endsWith(".mpeg") || file.endsWith("") || file.endsWith("")
						|| file.endsWith(".avi") || file.endsWith("")) {
					s.writeBytes("".getBytes());
				} else if (file.endsWith(".mid") || file.endsWith(".midi") || file.endsWith("")) {
					s.writeBytes("Sequencer".getBytes());
				} else {
					s.writeBytes("avivideo".getBytes());
				}
				s.writeInt(44);
				s.writeInt(44);
				// Takes the name after the last '/', so "/m/a.mid" gives "a.mid". embedFile splits
				// on File.separator instead.
				String name = file.substring(file.lastIndexOf("/") + 1, file.length());
				s.writeBytes(name.getBytes());
				int lastoff = s.available();
				s.setFlags(firstoff);
				s.skip(lastoff - firstoff);
				s.setFlags(lastoff);

			} else if (file.endsWith("") || file.endsWith("") || file.endsWith(".mpeg")
					|| file.endsWith("") || file.endsWith("") || file.endsWith("")
					|| file.endsWith(".avi")) {

				s.writeBytes(new byte[] {});
				int firstoff = s.available();
				
				s.writeBytes("0000".getBytes());
				s.writeBytes("Mplayer".getBytes());
				s.writeInt(0);
				s.writeBytes(file.getBytes());
				s.writeInt(0);
				

				if (file.endsWith("") || file.endsWith("aiff") || file.endsWith("")
						|| file.endsWith("") || file.endsWith("")) {
					s.writeBytes("".getBytes());
				} else if (file.endsWith("mpeg") || file.endsWith("") || file.endsWith("")
						|| file.endsWith("avi") || file.endsWith("")) {
					s.writeBytes("".getBytes());
				} else if (file.endsWith("wav")) {
					s.writeBytes("WaveAudio".getBytes());
				} else if (file.endsWith("mid") || file.endsWith("midi") || file.endsWith("")) {
					s.writeBytes("Sequencer".getBytes());
				} else {
					s.writeBytes("avivideo".getBytes());
				}
				s.writeBytes(new byte[] {});
				String name = file.substring(file.lastIndexOf("/") + 1, file.length());
				s.writeBytes(name.getBytes());
				int lastoff = s.available();
				s.setFlags(firstoff);
				s.skip(lastoff - firstoff);
				s.setFlags(lastoff);

			} else {
				// Unlisted extensions return without calling mark.
				return;
			}
			// Reached only by the two media-block branches.
			s.mark();

		} catch (IOException e) {
			this.outputPath = null;
			ShapeUtil.logException(e);
		}
	}
		
	/**
	 * 将媒体文件作为OLE对象的目录项加入到转换结果中；
	 * @param res       转换结果
	 * @param filePath  文件路径
	 * @param shapeKind 名称类型，传给generateName；不为1时写入ObjInfo
	 * @return		    写入是否成功
	 * @throws IOException
	 */
	public boolean embedFile(DirEntry res, String filePath, int shapeKind, boolean first) throws IOException {
		// memberName is the text after the last File.separator and drives every extension test
		// below.
		outputPath = null;
		String memberName = filePath.substring(filePath.lastIndexOf(File.separator) + 1,
				filePath.length());
		DataStream compObj = null;
		try {
			if (filePath.endsWith("")) {
				return false;
			}
			// Names matching the listed media extensions take the final branch with a 0x51-byte
			// CompObj. The other branches size it at 0x53 or 0x51 by extension, or reject the
			// file.
			if (!memberName.endsWith("") && !memberName.endsWith(".midi")
					&& !memberName.endsWith(".wav") && !memberName.endsWith("")
					&& !memberName.endsWith(".mid") && !memberName.endsWith("")
					&& !memberName.endsWith("") && !memberName.endsWith(".aiff")
					&& !memberName.endsWith("") && !memberName.endsWith("")) {
				if (memberName.endsWith(".mid") || memberName.endsWith("")) {
					byte[] magicBytes = new byte[] {};
					String tempFileName = FileUtil2.createTempFile(FileUtil2.getFcDir(), "CompObj").getPath();
					compObj = FileUtil2.openStorage(tempFileName, "", 0x53, false);
					compObj.writeBytes(magicBytes);
				} else if (memberName.endsWith("") || memberName.endsWith(".mpeg")
						|| memberName.endsWith("") || memberName.endsWith("")
						|| memberName.endsWith("") || memberName.endsWith("")
						|| memberName.endsWith(".avi") || memberName.endsWith("")) {

					byte[] magicBytes = new byte[] {};
					String tempFileName = FileUtil2.createTempFile(FileUtil2.getFcDir(), "CompObj").getPath();
					compObj = FileUtil2.openStorage(tempFileName, "", 0x51, false);
					compObj.writeBytes(magicBytes);
				} else {
					return false;
				}
			} else {

				byte[] magicBytes = new byte[] {};
				String tempFileName = FileUtil2.createTempFile(FileUtil2.getFcDir(), "CompObj").getPath();
				compObj = FileUtil2.openStorage(tempFileName, "", 0x51, false);
				compObj.writeBytes(magicBytes);
			}
		} catch (Exception e) {
			compObj = null;
		}

		if (compObj != null) {
			// Same extension-to-class mapping as the first media branch of writeMediaHeader, with
			// "avivideo" as the fallback.
			String className = "";
			if (memberName.endsWith("")
					|| memberName.endsWith(".aiff")
					|| memberName.endsWith("")
					|| memberName.endsWith("")
					|| memberName.endsWith("")
					|| memberName.endsWith(".mpeg") || memberName.endsWith("")
					|| memberName.endsWith("") || memberName.endsWith(".avi")
					|| memberName.endsWith("") || memberName.endsWith("")) {

				className = "";
			} else if (memberName.endsWith(".wav")) {
				className = "WaveAudio";
			} else if (memberName.endsWith(".mid") || memberName.endsWith(".midi")
					|| memberName.endsWith("") ) {
				className = "Sequencer";
			} else {
				className = "avivideo";
			}
			byte[] filePathBytes = filePath.getBytes();
			byte[] className2Bytes = className.getBytes();
			byte[] memberNameBytes = memberName.getBytes();

			
			
			String tempName = FileUtil2.createTempPathInFcDir(".ole10Native");

			DataStream ole10Native = FileUtil2.openStorage(tempName, "", false);
			// After the path, class name and member name are written, setMark(28) runs and
			// readVersion() minus 4 is stored as a short at offset 0. A reading of 100, for
			// example, stores 96.
			ole10Native.setFlags(4);
			ole10Native.writeUtf("");
			ole10Native.writeBytes(filePathBytes);
			ole10Native.writeInt(0);
			ole10Native.writeBytes(className2Bytes);
			ole10Native.writeBytes(new byte[] {});
			ole10Native.writeBytes(memberNameBytes);
			ole10Native.setMark(7 + 7 + 14);
			int flag = ole10Native.readVersion() - 4;
			ole10Native.writeShortAt(0, flag);

			if (null != ole10Native) {
				// The storage is named through generateName(shapeKind) and carries the class id
				// chosen by memberName's extension.
				DirEntry objectEntries = createMediaEntry(memberName, shapeKind, false);
				String fcDir = FileUtil2.getFcDir();
				String tempName1 = FileUtil2.createTempFile(fcDir, "").getPath();
				// A 20-byte stream is filled through seeks, an int 8 and setMark(15), then added
				// as the storage's first stream child, with CompObj after it.
				DataStream ole = FileUtil2.openStorage(tempName1, "", 20, false);
				ole.seek(1);
				ole.seek(0x200);
				ole.writeInt(8);
				ole.setMark(15);
				DirEntry streamEntry = buildEntry("", 2, ole, -1, null);
				objectEntries.addChild(streamEntry);
				DirEntry compObjEntry = buildEntry("", 2, compObj, -1, null);
				objectEntries.addChild(compObjEntry);

				// ObjInfo is added only when shapeKind is not 1. Ole10Native always goes last, and
				// the finished storage is added to res.
				if (shapeKind != 1) {
					tempName1 = FileUtil2.createTempFile(FileUtil2.getFcDir(), "ObjInfo").getPath();
					DataStream s3 = FileUtil2.openStorage(tempName1, "", 6, false);
					s3.seek(0);
					s3.seek(3);
					s3.seek(0x4);
					DirEntry objInfoEntry = buildEntry("", 2, s3, -1, null);
					objectEntries.addChild(objInfoEntry);
				}
				DirEntry ole10NativeEntry = buildEntry("", 2, ole10Native, -1, null);
				objectEntries.addChild(ole10NativeEntry);

				res.addChild(objectEntries);
			}

		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 产生结果的路径；
	 */
	public String getOutputPath() {
		// Valid straight after one of the exporters returns. The next exporter call that clears it
		// replaces it.
		return outputPath;
	}
}
