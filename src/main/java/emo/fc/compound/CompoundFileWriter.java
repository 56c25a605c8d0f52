/*
 * Serializes a tree of DirEntry nodes, each wrapping a DirectoryEntry, into a compound file of
 * 512-byte sectors. Streams of 1 to 4095 bytes go into a mini stream of 64-byte sectors, and
 * larger ones get their own sector chains. buildTree and buildObjectPool prepare the tree by
 * copying a source document's storages into temporary streams and by expanding link and embed
 * entries. save then numbers entries, builds balanced sibling trees, counts sectors and writes the
 * header, stream data, directory, DIFAT, FAT and MiniFAT in that order. Counters such as
 * sectorCursor, smallCount and bigSectors are instance state filled during layout and read by the
 * writers, so layout has to finish before writing starts.
 */
package emo.fc.compound;

import emo.commonkit.FileFormatUtil;
import emo.commonkit.ImageFileHelper;
import emo.doc.attr.constants.ClassIdConstants;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.main.MainControl;
import emo.system.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

/**
 * save sets entries, smallEntries and headerTemplate to null when it finishes, so an instance
 * serves a single save.
 */
public class CompoundFileWriter {

	/**
	 * 比较文件名称，先比较长度，长度相同时字母不区分大小写逐字比较.
	 * 
	 * @param str1
	 *            名称1
	 * @param str2
	 *            名称2
	 * @return 1：大于，0： 等于，-1： 小于.
	 **/
	private int compareName(String str1, String str2) {
		// Shorter names sort first whatever their content, so "Z" < "ab". For equal lengths,
		// letters are upper-cased by subtracting 32 before comparing, so "Ab" vs "aC" gives -1 at
		// the second character.
		int nLen1 = str1.length();
		int nLen2 = str2.length();

		if (nLen1 > nLen2) {
			return 1;
		} else if (nLen1 == nLen2) {
			for (int i = 0; i < nLen1; i++) {
				int cha1 = str1.charAt(i);
				int cha2 = str2.charAt(i);

				// Folding happens only when both characters are ASCII letters. A letter against a
				// non-letter compares raw code values, so 'A' (65) sorts before '_' (95) but 'a'
				// (97) sorts after it.
				if (((cha1 >= 'A' && cha1 <= 'Z') || (cha1 >= 'a' && cha1 <= 'z'))
						&& ((cha2 >= 'A' && cha2 <= 'Z') || (cha2 >= 'a' && cha2 <= 'z'))) {
					if (cha1 >= 'a' && cha1 <= 'z')
						cha1 -= 32;
					if (cha2 >= 'a' && cha2 <= 'z')
						cha2 -= 32;
				}

				if (cha1 > cha2) {
					return 1;
				} else if (cha1 < cha2) {
					return -1;
				}
			}

			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Grows in computeSectorLayout and calcFatSectors as each region is added, so FAT sizing
	 * counts the FAT and DIFAT sectors themselves.
	 */
	private int sectorCursor; // 扇区总数
	private DirectoryEntry[] smallEntries; // 放入MiniStream的对象
	private DirectoryEntry[] bigEntries; // 放入MiniStream之外的对象
	private int smallCount; // Mini数据对象个数
	private int bigCount; // Sector数据对象个数
	private int dirSectors; // 目录扇区数量
	private int bigSectors; // 普通扇区数量
	private int smallSectors; // 短扇区数量
	private int miniFatSectors; // MiniStream占用的扇区数量
	private int fatSectors; // Fat扇区数量
	private int miniStreamSectors; // MiniFat扇区数量
	private int difatSectors; // Difat扇区数量
	private DataStream output; // 文件数据流 (header fields and FAT, DIFAT and MiniFAT ids are 4-byte LE: skip, whose first-commit body writes them, as DirectoryEntry.writeTo does for its ids; writeInt writes 1 byte)
	/**
	 * Set by buildTree when it copies an ObjInfo stream; read through getObjInfoFlag.
	 */
	private int objInfoFlag;
	private DocumentWriter extraWriter; // 扩展写
	/**
	 * Filled by save from output.toByteArray() after writing, for both file and in-memory output.
	 */
	private byte[] resultBytes;
	/**
	 * save adds the root entry first, collectEntry appends the children, and reorderEntries moves
	 * entries to their getId position. writeDirectory writes the first entryCount entries in list
	 * order.
	 */
	private Vector<DirectoryEntry> entries = new Vector<DirectoryEntry>();
	/**
	 * Starts at 1 to count the root. layoutTree adds one per collected child, and
	 * computeSectorLayout and writeDirectory size the directory from this count.
	 */
	private int entryCount = 1;
	/**
	 * Copied unchanged as the first 44 bytes of the header. writeHeader then appends eight 4-byte
	 * fields and 109 DIFAT slots, giving 44 + 32 + 436 = 512 bytes.
	 */
	private byte[] headerTemplate = new byte[] { -48, -49, 17, -32, -95, -79, 26, -31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 62, 0, 3, 0, -2, -1, 9, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Highest regular-sector stream start seen so far. newEntry raises it, and assignIds hands out
	 * values above it for streams of 4096 bytes or more.
	 */
	private int lastId = -1;
	
	/**
	 * 构建目录树，子结点按名称排序
	 * 
	 * @param node
	 *            目录结点
	 * @param document
	 *            源复合文档
	 * @param copyStream
	 *            是否单独处理ObjInfo流
	 **/
	public DirEntry buildTree(DirEntry node, CompoundDocument document, boolean copyStream) {
		return buildTree(node, document, copyStream, false);
	}

	/**
	 * 构建目录树，子结点按名称排序
	 * 
	 * @param node
	 *            目录结点
	 * @param document
	 *            源复合文档
	 * @param copyStream
	 *            是否单独处理ObjInfo流
	 * @param pptType
	 *            未使用
	 **/
	public DirEntry buildTree(DirEntry node, CompoundDocument document, boolean copyStream, boolean pptType) {
		// Copies the node's storage into a fresh type-1 entry with the same class id and name and
		// no stream start. Children are copied below, then inserted in sorted order.
		DirectoryEntry dir = (DirectoryEntry) node.getData();
		DirectoryEntry dir2 = new DirectoryEntry();

		dir2.setType(1);
		dir2.setClassId(dir.getClassId());
		dir2.setStreamStart(-1);
		dir2.setName(dir.name);

		DirEntry newChild = new DirEntry(dir2);
		int count = node.childCount();

		// A storage with no children comes back as an empty copy.
		if (count <= 0) {
			return newChild;
		}

		int i = 0, j = 0;
		DirEntry[] child = new DirEntry[count];
		String[] name = new String[count];

		// The first pass copies all children in source order. Names go into a parallel array so
		// the second pass can sort the copies.
		for (i = 0; i < count; i++) {
			DirEntry child1 = node.getChild(i);

			dir = (DirectoryEntry) child1.getData();
			name[i] = dir.name;

			if (dir.getType() == 1) { // 存储
				// Nested storages recurse with copyStream false, so only ObjInfo streams that are
				// direct children of the top node get the special handling.
				child[i] = buildTree(child1, document, false);
			} else {
				// ObjInfo streams are copied into a temporary .ole storage and their first byte is
				// inspected; other streams take the generic path below.
				if (copyStream && dir.name.endsWith("ObjInfo")) { // 保留原有信息
					int length;
					DataStream load = null;
					// A negative start sector or a non-positive size means there is nothing to
					// page in. load stays null, and the result is an empty stream.
					if (dir.startSector < 0 || dir.size <= 0) {
					} else {
						try {
							load = new PagedStream(dir.startSector, dir.size, document);
						} catch (Exception e) {
							ShapeUtil.logException(e);
						}
					}
					if (load != null) { // 保留原有信息
						load.setFlags(0);
						// Copies at most the entry's recorded size, even if the paged stream
						// reports more.
						length = Math.min(load.readVersion(), dir.getSize());
						String tempPath = FileUtil2.createTempPathInFcDir(".ole");
						// The size argument is capped at 4096: a 10000-byte copy opens with 4096,
						// a 300-byte one with 300.
						DataStream output = FileUtil2.openStorage(tempPath, "rw", length > 4096 ? 4096 : length, MainControl.isWeb);
						FileFormatUtil.transferBytes(load, output, length);
						if (copyStream && dir.name.endsWith("ObjInfo")) { // 记录ObjInfo首字节是否为0x40
							// Rewinds with setFlags(0) after the transfer, so the flag reflects
							// the stream's first byte.
							load.setFlags(0);
							objInfoFlag = load.readByte() == 0x40 ? 1 : 0;
						}
						// A stream start of -1 and class 0 leave placement to assignIds and leave
						// the class id unset.
						child[i] = newEntry(dir.name, 2, output, -1, 0);
						load.reset();
					} else { // 无法读取时使用空流
						child[i] = newEntry(dir.name, 2, FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ole"), "rw", 0, MainControl.isWeb), -1, 0);
					}
				} else {
					DirectoryEntry dir3 = new DirectoryEntry();
					dir3.setName(dir.name);
					dir3.setType(2);
					dir3.setStreamStart(-1);

					try {
						if (dir.size > 0) {
							// loadFrom is tried first. Only when it returns false is the data read
							// through openEntryCached and copied into a temp storage.
							if (!dir3.loadFrom(document, dir.startSector, dir.size, false)) {
								DataStream stream = document.openEntryCached(dir, false);
								String tempPath = FileUtil2.createTempPathInFcDir(".ole");
								DataStream output = FileUtil2.openStorage(tempPath, "rw", dir.size > 4096 ? 4096 : dir.size, MainControl.isWeb);
								FileFormatUtil.transferBytes(stream, output, dir.size);
								stream.reset();
								dir3.setStream(output);
							}
						} else {
							// 将此流设为空流
							dir3.setStream(FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ole"), "rw", 0, MainControl.isWeb));
						}
					} catch (Exception e) {
						// Any failure while copying gives the entry an empty temp stream instead
						// of aborting the whole tree copy.
						dir3.setStream(FileUtil2.openStorage(FileUtil2.createTempPathInFcDir(".ole"), "rw", 0, MainControl.isWeb));
					}

					child[i] = new DirEntry(dir3);
				}
			}
		}

		// insert data

		Vector<String> v = new Vector<String>(count);

		// The second pass is an insertion sort. Each name goes before the first kept name that
		// compareName ranks greater, so children end up in the order assignChildIds expects.
		// newChild starts empty and gains children only here, so its child indices match positions
		// in v.
		for (i = 0; i < count; i++) {
			if (name[i] != null) {
				int len = v.size();
				boolean inserted = true;

				for (j = 0; j < len && inserted; j++) {
					String str2 = (String) v.elementAt(j);
					int eq = compareName(name[i], str2);

					if (eq == -1) { // str1 < str2
						newChild.insertChild(child[i], j);
						v.insertElementAt(name[i], j);
						name[i] = null;
						inserted = false;
					} else if (eq == 0) {
						// An equal name replaces the child already at that position, so among
						// duplicates the later source child wins and v keeps one copy.
						newChild.removeChild(j);
						newChild.insertChild(child[i], j);
						name[i] = null;
						inserted = false;
					}
				}

				// A name ranked at or after every kept name is appended.
				if (inserted) {
					newChild.addChild(child[i]);
					v.addElement(name[i]);
					name[i] = null;
				}
			}
		}

		return newChild;
	}

	/**
	 * 添加子结点.
	 * 
	 * @param name
	 *            名称
	 * @param type
	 *            类型(1为存储，2为流)
	 * @param stream
	 *            数据流
	 * @param streamStart
	 *            流开始扇区索引
	 * @param classID
	 *            嵌入对象的ClassID类型
	 * @return 新目录结点
	 **/
	public DirEntry newEntry(String name, int type, DataStream stream, int streamStart, int classID) {
		// Storages and negative starts get -1. A non-negative stream start raises lastId, so later
		// values from assignIds stay above it; starts 5 then 3 leave lastId at 5.
		if (type != 2 || streamStart < 0) {
			streamStart = -1;
		} else {
			lastId = streamStart > lastId ? streamStart : lastId;
		}

		DirectoryEntry dir = new DirectoryEntry();

		dir.setName(name);
		dir.setType(type);

		if (type == 2) {
			dir.setStream(stream);
			dir.setStreamStart(streamStart);
		}

		// 嵌入对象的ClassID表
		switch (classID) {
		// Class codes 1 to 4 pick a fixed class id. 0 and any other value leave the entry's class
		// id unset.
		case 1: {
			dir.setClassId(ClassIdConstants.SWF_CLSID);
			break;
		}
		case 2: {
			dir.setClassId(ClassIdConstants.VIDEO_CLSID);
			break;
		}
		case 3: {
			dir.setClassId(ClassIdConstants.GIF_CLSID);
			break;
		}
		case 4: {
			dir.setClassId(ClassIdConstants.JPG_CLSID);
			break;
		}
		default: {
			break;
		}
		}

		return new DirEntry(dir);
	}

	/**
	 * 设置最大的流开始索引.
	 * 
	 * @param lastId
	 *            索引
	 **/
	public void setLastId(int lastId) {
		this.lastId = lastId;
	}

	/**
	 * 展开链接.
	 * 
	 * @param node
	 *            目录结点
	 **/
	public void buildObjectPool(DirEntry node) {
		// Walks the direct children of node and turns link (type 6) and embedded (type 7) entries
		// into storages. In both cases the entry name holds a file path, followed after its last
		// '.' by the name to use.
		int count = node.childCount();

		if (count == 0) {
			return;
		}

		for (int i = 0; i < count; i++) {
			DirEntry child = node.getChild(i);
			DirectoryEntry dir = (DirectoryEntry) child.getData();
			int type = dir.getType();

			if (type == 6) { // 链接
				try {
					String path = dir.name;
					int pos = path.lastIndexOf(".");
					// A name without '.' makes substring(0, -1) throw. The catch then keeps the
					// whole string as the name, because lastIndexOf + 1 is 0.
					File file = new File(path.substring(0, pos));
					String name = path.substring(pos + 1);

					if (file.exists()) {
						CompoundDocument doc = new CompoundDocument();

						doc.openFile(file, false);

						DirEntry root = doc.directory;

						// Replaces the link entry at the same index with a copy of the linked
						// file's root tree, renamed and given the root's class id, so count and i
						// stay aligned.
						if (root != null) { // 存储件
							node.removeChild(i);
							DirEntry child2 = buildTree(root, doc, false);

							DirectoryEntry dir2 = (DirectoryEntry) child2.getData();

							dir2.setName(name);
							dir2.setType(1);
							dir2.setClassId(((DirectoryEntry) root.getData()).getClassId());

							node.insertChild(child2, i);
						}

						// The linked document is closed once buildTree has returned.
						doc.close();
					} else {
						// A missing file keeps the entry but drops the path part of its name.
						dir.setName(name);
					}
				} catch (Exception e) {
					String path = dir.name;

					dir.setName(path.substring(path.lastIndexOf(".") + 1));
					ShapeUtil.logException(e);
				}

				// Link entries become storages whether the file was found, missing or failed to
				// copy.
				dir.setType(1);
			} else if (type == 7) { // 嵌入对象
				try {
					String path = dir.name;
					int pos = path.lastIndexOf(".");
					File file = new File(path.substring(0, pos));
					String name = path.substring(pos + 1);

					// The embedded file is opened read-only and attached as a single child stream
					// named emb. A missing file leaves the entry as type 7, unchanged.
					if (file.exists()) {
						DirEntry child2 = newEntry(
								"emb",
								2,
								FileUtil2.openStorage(file, "r", MainControl.isWeb),
								-1, 0);

						dir.setType(1);
						dir.setName(name);
						dir.setStreamStart(-1);
						child.addChild(child2);
					}
				} catch (Exception e) {
					ShapeUtil.logException(e);
				}
			}
		}
	}

	/**
	 * 设置扩展写.
	 * 
	 * @param writer
	 *            扩展写
	 **/
	public void setStore(DocumentWriter writer) {
		extraWriter = writer;
	}

	/**
	 * 保存目录树到文件.
	 * 
	 * @param node
	 *            目录结点
	 * @param file
	 *            生成的文件
	 * @param appendMode
	 *            是否追加
	 * @return 是否成功
	 ** @throws IOException */
	public boolean save(DirEntry node, File file, boolean appendMode) throws IOException {
		return save(node, file, appendMode, false);
	}

	/**
	 * 保存目录树到文件.
	 * 
	 * @param node
	 *            目录结点
	 * @param file
	 *            生成的文件
	 * @param appendMode
	 *            是否追加
	 * @param memory
	 *            是否使用内存缓存
	 * @return 是否成功
	 ** @throws IOException */
	public boolean save(DirEntry node, File file, boolean appendMode, boolean memory) throws IOException {
		// The root entry takes list slot 0. Numbering and layout run only when the root has
		// children; otherwise the layout counters keep their initial values.
		DirectoryEntry dir = (DirectoryEntry) node.getData();

		entries.add(dir);

		if (node.childCount() > 0) {
			assignIds(node);
			layoutTree(node);
		}

		String path = file == null ? "" : file.getAbsolutePath();

		try {
			// Memory mode writes into an empty in-memory storage instead of the file. In both
			// modes the bytes are captured afterwards through toByteArray.
			output = memory ? FileUtil2.createEmptyStorage() : FileUtil2.openStorage(file, "rw", appendMode);
		} catch (FileNotFoundException e) {
			MessageDialog.showOnUiThread("w10851", path, "");
			return false;
		}

		try {
			// When the opened storage already reports content, writeLongAt(0L) is called before
			// writing. An IOException there is reported with the same message as an open failure,
			// and save returns false.
			if (output.readVersion() > 0) {
				output.writeLongAt(0L);
			}
		} catch (IOException e) { // 写入0出错
			output.mark();
			MessageDialog.showOnUiThread("w10851", path, "");
			return false;
		}

		try {
			String name = path.toLowerCase();
			// Presentation extensions, including the ~$ variants and .eip, plus .dps turn on the
			// Pictures and PowerPoint Document handling in writeStreams.
			boolean pptType = name.endsWith(".ppt") | name.endsWith(".pot") | name.endsWith(".pps") | name.endsWith(".ppt~$") | name.endsWith(".pot~$") | name.endsWith(".pps~$") | name.endsWith(".eip");

			writeContent(name.endsWith(".dps") | pptType, memory);
			resultBytes = output.toByteArray();
		} catch (IOException e) {
			// output.mark() runs before the rethrow here, as it does on the success path below.
			output.mark();
			throw e;
		}

		output.mark();

		// After the bytes are captured, entry streams are released and the lists are dropped.
		releaseEntries(node);
		entries = null;
		smallEntries = null;
		headerTemplate = null;

		return true;
	}

	/**
	 * 写出内存文件时获取数据.
	 * 
	 * @return 写入的数据
	 **/
	public byte[] getResultBytes() {
		return resultBytes;
	}

	/**
	 * 获取ObjInfo信息类型.
	 * 
	 * @return ObjInfo首字节为0x40时为1，否则为0。
	 **/
	public int getObjInfoFlag() {
		return objInfoFlag;
	}

	/**
	 * 计算Difat与Fat扇区数.
	 * 
	 * @param fatSectors
	 *            上次FAT扇数总量（第一次循环必须为0）
	 * @param difatSectors
	 *            上次Difat扇数总量（第一次循环必须为0）
	 **/
	private void calcFatSectors(int fatSectors, int difatSectors) {
		// Each FAT sector holds 128 indices, so fatSectors = ceil(sectorCursor / 128), and only
		// the growth over the previous pass is added to sectorCursor. For 300 sectors this gives 3
		// FAT sectors and a cursor of 303; the recursive call with (3, 0) finds ceil(303 / 128) =
		// 3 again and stops.
		int fatSectors2 = sectorCursor / 128;

		this.fatSectors = fatSectors2;

		if ((sectorCursor % 128) != 0) {
			fatSectors2++;
			this.fatSectors = fatSectors2;
		}

		fatSectors2 = this.fatSectors;
		sectorCursor += fatSectors2 - fatSectors;

		// Beyond the 109 FAT indices the header holds, each DIFAT sector lists 127 more, so
		// difatSectors = ceil((fat - 109) / 127). Its growth is added to both sectorCursor and
		// this.fatSectors.
		int count = fatSectors2 - 109;

		if (count > 0) {
			fatSectors2 = count / 127;
			this.difatSectors = fatSectors2;

			if ((count % 127) != 0) {
				fatSectors2++;
				this.difatSectors = fatSectors2;
			}

			fatSectors2 = this.difatSectors;
			sectorCursor += fatSectors2 - difatSectors;
			this.fatSectors += fatSectors2 - difatSectors;
		}

		// Repeats until neither count changes, because added FAT and DIFAT sectors enlarge the
		// total they must describe.
		if (this.fatSectors != fatSectors || this.difatSectors != difatSectors) { // 重要
			calcFatSectors(this.fatSectors, this.difatSectors);
		}
	}

	/**
	 * 分配兄弟索引.
	 * 
	 * @param parent
	 *            父目录结点
	 * @param child
	 *            要设置兄弟索引的目录项
	 * @param start
	 *            开始索引
	 * @param end
	 *            结束索引
	 * @param type
	 *            0为左，1为右
	 **/
	private void assignSiblings(DirEntry parent, DirectoryEntry child, int start, int end, int type) {
		// Picks the middle of [start, end], rounded up, and links it as the left or right child of
		// the given entry. It then recurses on both halves, building a balanced tree over the
		// name-sorted children: start 0 and end 3 give index 2, then 0..1 on the left and 3..3 on
		// the right.
		int count = end - start;
		int index = count / 2 + count % 2 + start; // 取中间索引
		DirectoryEntry middle = (DirectoryEntry) parent.getChild(index).getData();

		int child2 = middle.getId();

		if (type == 0) {
			child.setLeftChild(child2);
		} else {
			child.setRightChild(child2);
		}

		if (index - start >= 1) {
			assignSiblings(parent, middle, start, index - 1, 0);
		}

		if (end - index >= 1) {
			assignSiblings(parent, middle, index + 1, end, 1);
		}
	}

	/**
	 * 写入全部内容.
	 * 
	 * @param pptType
	 *            文件是否为PPT格式
	 * @param writeStreamFirst
	 *            是否使用内存缓存
	 ** @throws IOException */
	private void writeContent(boolean pptType, boolean writeStreamFirst) throws IOException {
		// write header
		int nDif = writeHeader();

		// write streams
		writeStreams(pptType, writeStreamFirst);

		// write dir
		writeDirectory();

		// write Difat's data
		if (nDif >= 0) {
			// DIFAT sectors are written only when writeHeader reports that the header's 109 slots
			// were not enough. The sections follow the sector order that writeHeader's offsets
			// assume: streams, directory, DIFAT, FAT, MiniFAT.
			writeFatTable(nDif);
		}

		// write FatSector stream data
		writeFatSectors();

		// write ShortSectorFat
		writeMiniFat();
	}

	/**
	 * 分配偏移量.
	 * 
	 * @param children
	 *            目录结点数组
	 * @return 目录结点数组
	 **/
	private DirectoryEntry[] assignOffsets(DirectoryEntry[] children) {
		// Start sectors are a running sum of sector counts in array order: counts 2, 10 and 1 give
		// starts 0, 2 and 12. writeStreams writes data and the FAT writers link chains in this
		// same order.
		int offset = 0;

		for (int i = 0; i < children.length; i++) {
			children[i].setStartSector(offset);
			offset += children[i].getSectorCount();
		}

		return children;
	}

	/**
	 * 写入Difat扇区.
	 * 
	 * @param diff
	 *            头部最后写入的Fat扇区索引
	 **/
	private void writeFatTable(int diff) {
		// DIFAT sectors follow big-stream, mini-stream and directory sectors, so the sector after
		// DIFAT sector i is this offset plus i.
		int fatOffset = bigSectors + miniFatSectors + dirSectors + 1;
		int position = 0;
		// totalCount starts at 109 because the header has already listed that many FAT sectors.
		// diff continues from the last one listed there.
		int totalCount = 109; // 统计Fat索引总数

		// Every DIFAT sector but the last is full: 127 FAT sector indices, then the link to the
		// next DIFAT sector.
		for (int i = 0; i < difatSectors - 1; i++) {
			for (int j = 0; j < 127; j++) {
				totalCount++;
				diff++;
				output.skip(diff);
			}

			// 下一个Difat扇区索引
			output.skip(fatOffset + i);
		}

		// The last DIFAT sector takes the remaining FAT indices, counted in position.
		while (totalCount < fatSectors) {
			diff++;
			output.skip(diff);
			totalCount++; // 统计Fat索引总数
			position++;
		}

		// fill others.
		int count = position % 128;

		// Unused slots after the last FAT index are filled with -1 before the closing link. 5
		// indices leave 122 fillers, for 128 entries in all.
		if (count != 0) {
			for (; count < 127; count++) {
				output.skip(-1);
			}
			// The last DIFAT sector's next-sector link is ENDOFCHAIN (MS-CFB 2.5).
			output.skip(-2);
		}

	}

	/**
	 * 分配索引.
	 * 
	 * @param node
	 *            目录结点
	 **/
	private void assignIds(DirEntry node) {
		// Visits the root's children through getChild(0) and nextSibling and numbers them from 1
		// with setIndex.
		int id = 0;
		int index = 0;
		int smallIndex = -1;
		DirEntry child = node.getChild(0); // skip root

		while (child != null) {
			DirectoryEntry dir = (DirectoryEntry) child.getData();

			dir.setIndex(++id);

			// A stream's size comes from its embedded size or from its stream's readCount, and is
			// stored back for collectEntry and buildEntryArrays.
			if (dir.getType() == 2) {
				if (dir.isEmbedded()) {
					index = dir.getSize();
				} else {
					index = dir.getStream().readCount();
					dir.setSize(index);
				}

				if (dir.getIndex() == -1) {
					if (index > 0 && index < 4096) {
						smallIndex++;
						dir.setStreamStart(smallIndex);
					} else if (index >= 4096) {
						dir.setStreamStart(++lastId);
					}
				}
			}

			child = child.nextSibling();
		}
	}

	/**
	 * 写入数据流.
	 * 
	 * @param pptType
	 *            文件是否为PPT格式
	 * @param writeStreamFirst
	 *            是否使用内存缓存
	 ** @throws IOException */
	private void writeStreams(boolean pptType, boolean writeStreamFirst) throws IOException {
		// Big streams are written first, each padded to whole 512-byte sectors, then small streams
		// padded to 64 bytes. This matches the starts from assignOffsets and the root's mini
		// stream start at bigSectors.
		int mark = 0;
		Integer zero = 0;

		for (int i = 0; i < bigCount; i++) {
			if (bigEntries[i].isEmbedded()) {
				bigEntries[i].writeEmbedded(output, writeStreamFirst);
			} else {
				DataStream stream = bigEntries[i].getStream();
				int length = stream.readCount();

				// For presentation files, the Pictures stream is rebuilt from the extra writer's
				// object list. Each item writes its byte header obj[0]; when obj[1] is set, its
				// data follows from a temp file (obj[2] == 0) or through ImageFileHelper with mode
				// 0 or 3 (obj[2] == 1 or 2). An empty list copies the original stream.
				if (pptType && "Pictures".equalsIgnoreCase(bigEntries[i].name)) {
					int off = output.available(); // 记忆Stream初始位置用于拷贝图片数据
					Vector picData = extraWriter.getObjectList();

					if (picData != null && picData.size() > 0) {
						Object[] obj = null;
						int count = picData.size();

						for (int m = 0; m < count; m++) {
							obj = (Object[]) picData.get(m);
							output.writeBytes((byte[]) obj[0]);

							if (obj[1] != null) {
								DataStream picTemp = null;

								if (obj[2].equals(zero)) {
									picTemp = FileUtil2.openStorage((String) obj[1], "r", 2048, writeStreamFirst);
									picTemp.setFlags(0);
									output.setFlags(output.readVersion()); // 移到输出流末尾
									FileFormatUtil.transferBytes(picTemp, output, picTemp.readCount());
									picTemp.mark();
								} else if (obj[2].equals(1)) {
									output.setFlags(output.readVersion()); // 移到输出流末尾
									ImageFileHelper.readImageData(obj[1], output, 0);
								} else if (obj[2].equals(2)) {
									output.setFlags(output.readVersion()); // 移到输出流末尾
									ImageFileHelper.readImageData(obj[1], output, 3);
								}
							}
						}

						// The list is cleared once written. With the extra writer enabled,
						// copyPictureData receives the written range, and the position is set back
						// to its end.
						picData.clear();

						if (extraWriter.enabled) {
							mark = output.available();
							extraWriter.copyPictureData(output, off, mark);
							output.setFlags(mark);
						}
					} else {
						stream.setFlags(0);
						FileFormatUtil.transferBytes(stream, output, stream.readVersion());
					}

					// 写入的长度必须与原流长度在同一扇区数内
					int plus = output.available() - off;

					// Layout was sized from the original length. A shorter result is padded by the
					// difference; a longer one passes only with the same 512-byte sector count.
					// For an original 5000 bytes (10 sectors), 5100 passes and 5200 (11 sectors)
					// throws.
					mark = length - plus;

					if (mark > 0) { // 写入少于原长度，补齐
						output.setMark(mark);
					} else if (mark < 0) { // 写入多于原长度，扇区数必须一致
						if ((plus + 511) / 512 != (length + 511) / 512) {
							throw new IOException();
						}
					}
				} else {
					// A PowerPoint Document stream with a dirty, non-empty attribute table is
					// copied first, then the extra writer appends its records. length is re-read
					// from the source stream before the padding step below.
					if (pptType && "PowerPoint Document".equalsIgnoreCase(bigEntries[i].name) && extraWriter.attributeTable != null && extraWriter.attributeTable.size() != 0 && extraWriter.dirty) {
						int off = output.available(); // 记忆Stream初始位置用于拷贝PowerPoint Document数据

						stream.setFlags(0);
						FileFormatUtil.transferBytes(stream, output, stream.readVersion());

						extraWriter.writePictureStreams(output); // choice: the first commit's containsTableObject(output) comes before the crypt header and the persist directory (writeSlideIdTable, below); the names branch of DocumentWriter's save reserves exactly there one record per name (addTextOffsets: length + 12) before the crypt header and the directory, and writePictureStreams writes those records (12-byte header and data per name)

						if (extraWriter.enabled) {
							extraWriter.setFrame(output);
						}

						extraWriter.writeSlideIdTable(output);

						extraWriter.writeDocumentHeader(output); // choice: the user-edit record after the persist directory, as DocumentWriter writes it

						length = stream.readCount();

						if (extraWriter.enabled) {
							mark = output.available();
							extraWriter.copyStreamRange(output, off, mark);
							output.setFlags(mark);
						}
					} else {
						stream.setFlags(0);
						FileFormatUtil.transferBytes(stream, output, stream.readVersion());
					}
				}

				// Pads to a 512-byte boundary from length: 5000 bytes leave 392 in the last
				// sector, so 120 bytes are added.
				mark = length % 512;

				if (mark != 0) {
					output.setMark(512 - mark);
				}

				// The source stream is reset after each copy; releaseEntries frees it later.
				bigEntries[i].getStream().reset();
			}

		}

		for (int i = 0; i < smallCount; i++) {
			if (smallEntries[i].isEmbedded()) {
				smallEntries[i].writeEmbedded(output, writeStreamFirst);
			} else {
				DataStream stream = smallEntries[i].getStream();
				int length = stream.readCount();

				// Small Pictures streams are rebuilt the same way, but without the length check,
				// only 64-byte padding.
				if (pptType && "Pictures".equalsIgnoreCase(smallEntries[i].name)) {
					int off = output.available(); // 记忆Stream初始位置用于拷贝图片数据
					Vector picData = extraWriter.getObjectList();

					if (picData != null && picData.size() > 0) {
						Object[] obj = null;
						int count = picData.size();

						for (int m = 0; m < count; m++) {
							obj = (Object[]) picData.get(m);
							output.writeBytes((byte[]) obj[0]);

							if (obj[1] != null) {
								DataStream picTemp = null;

								if (obj[2].equals(zero)) {
									picTemp = FileUtil2.openStorage((String) obj[1], "r", 2048, writeStreamFirst);
									picTemp.setFlags(0);
									output.setFlags(output.readVersion()); // 移到输出流末尾
									FileFormatUtil.transferBytes(picTemp, output, picTemp.readCount());
									picTemp.mark();
								} else if (obj[2].equals(1)) {
									output.setFlags(output.readVersion()); // 移到输出流末尾
									ImageFileHelper.readImageData(obj[1], output, 0);
								} else if (obj[2].equals(2)) {
									output.setFlags(output.readVersion()); // 移到输出流末尾
									ImageFileHelper.readImageData(obj[1], output, 3);
								}
							}
						}

						picData.clear();

						if (extraWriter.enabled) {
							mark = output.available();
							extraWriter.copyPictureData(output, off, mark);
							output.setFlags(mark);
						}
					} else {
						stream.setFlags(0);
						FileFormatUtil.transferBytes(stream, output, stream.readVersion());
					}
				} else {
					stream.setFlags(0);
					FileFormatUtil.transferBytes(stream, output, stream.readVersion());
				}

				// A 100-byte stream gets 28 bytes of padding to fill two 64-byte mini sectors.
				mark = length % 64;

				if (mark != 0) {
					output.setMark(64 - mark);
				}

				smallEntries[i].getStream().reset();
			}
		}

		// The final pad ends the mini stream on a 512-byte boundary so the directory starts on a
		// sector. 3 mini sectors (192 bytes) add 320.
		mark = output.available() % 512;

		if (mark != 0) {
			output.setMark(512 - mark);
		}
	}

	/**
	 * 重组目录中的entry, 按index值插入到目录.
	 * 
	 * @param directories
	 *            目录数组
	 **/
	private void reorderEntries(DirectoryEntry[] directories) {
		// Puts each entry at list position getId by removing what is there and inserting the entry
		// in its place, so writeDirectory's order follows ids.
		for (int i = 0; i < directories.length; i++) {
			int id = directories[i].getId();

			entries.remove(id);
			entries.add(id, directories[i]);
		}
	}

	/**
	 * 构建目录数组.
	 **/
	private void buildEntryArrays() {
		// Arrays are sized from the counts collectEntry gathered. Each entry lands in the slot its
		// getIndex names, split by the same 4096-byte threshold; zero-size streams and storages go
		// into neither array.
		smallEntries = new DirectoryEntry[smallCount];
		bigEntries = new DirectoryEntry[bigCount];

		for (int i = 0; i < entries.size(); i++) {
			DirectoryEntry dir = entries.get(i);
			int size = dir.getSize();
			int index = dir.getIndex();

			if (size > 0 && size < 4096) {
				smallEntries[index] = dir;
			} else if (size >= 4096) {
				bigEntries[index] = dir;
			}
		}

		// Offsets are assigned before reordering, so start sectors follow array order.
		smallEntries = assignOffsets(smallEntries);
		bigEntries = assignOffsets(bigEntries);

		reorderEntries(smallEntries);
		reorderEntries(bigEntries);
	}

	/**
	 * 布局树.
	 * 
	 * @param node
	 *            目录结点
	 **/
	private void layoutTree(DirEntry node) {
		// Order matters: sibling links use ids before entries are counted, and array building and
		// sector counting need the totals from collectEntry.
		assignChildIds(node); // 1.递归调用

		DirEntry child = node.getChild(0); // skip root

		// Walks from the root's first child through nextSibling, counting each visited entry after
		// the root.
		while (child != null) {
			entryCount++;
			collectEntry(child);
			child = child.nextSibling();
		}

		buildEntryArrays();
		computeSectorLayout();
		// Runs last, so the root can record where the mini stream starts.
		setRootEntry(node);
	}

	/**
	 * 计算扇区结构.
	 **/
	private void computeSectorLayout() {
		// dir sectors

		int value = entryCount / 4;
		// Four directory entries fit in a sector, rounded up: 5 entries need 2 sectors, and
		// writeDirectory pads the rest with 3 empty entries.
		this.dirSectors = value;

		if ((entryCount % 4) != 0) {
			this.dirSectors++;
			value = this.dirSectors;
		}

		// Directory and big-stream sectors join the running total; FAT sizing at the end depends
		// on everything added here.
		sectorCursor += value + bigSectors;

		// 短扇区流占用的扇区

		value = smallSectors / 8;
		// Eight 64-byte mini sectors fit in one 512-byte sector, so this field gets
		// ceil(smallSectors / 8): 10 mini sectors need 2.
		this.miniFatSectors = value;

		if ((smallSectors % 8) != 0) {
			this.miniFatSectors++;
			value = this.miniFatSectors;
		}

		sectorCursor += value;

		// MiniFat扇区

		value = smallSectors / 128;
		// Each MiniFAT sector holds 128 indices, so this field gets ceil(smallSectors / 128): 10
		// mini sectors need 1, and 0 need 0.
		this.miniStreamSectors = value;

		if ((smallSectors % 128) != 0) {
			this.miniStreamSectors++;
			value = this.miniStreamSectors;
		}

		sectorCursor += value;

		// fat sectors

		calcFatSectors(0, 0);
	}

	/**
	 * 分配儿子索引.
	 * 
	 * @param parent
	 *            父目录
	 **/
	private void assignChildIds(DirEntry parent) {
		// The parent's child link goes to the middle child, rounded up for an even count: 4
		// children pick index 2, 3 pick 1, 2 pick 1. The halves hang off it through
		// assignSiblings; the count > 2 test skips the right half when the middle is the last
		// child, as with 2 children.
		DirectoryEntry child = (DirectoryEntry) parent.getData();
		int count = parent.childCount();

		if (count == 0) {
			return;
		}

		// 取中间结点和分配索引

		int index = (count - 1) / 2 + (count - 1) % 2; // 取中间索引
		DirectoryEntry child2 = (DirectoryEntry) parent.getChild(index).getData();
		int id = child2.getId();

		child.setChild(id);

		if (index > 0) {
			assignSiblings(parent, child2, 0, index - 1, 0);
		}

		if (count > 2) {
			assignSiblings(parent, child2, index + 1, count - 1, 1);
		}

		// 递归

		for (int i = 0; i < count; i++) {
			// Each sub-storage gets its own balanced tree.
			DirEntry child3 = parent.getChild(i);

			if (child3.childCount() > 0) {
				assignChildIds(child3);
			}
		}
	}

	/**
	 * 写入头.
	 * 
	 * @return 头部最后写入的Fat扇区索引，无Difat扇区时为-1
	 **/
	private int writeHeader() {
		// Estimates the FAT size as 4 bytes per sector of each region. If that needs more 512-byte
		// sectors than calcFatSectors found, fatSectors is raised before the region offsets are
		// derived.
		int index = 0;
		// Fat表项所占字节数
		int bigOffset = 0;

		// 计算大流目录的大小
		for (int i = 0; i < bigCount; i++) {
			// (n - 1) * 4 + 4 is 4 bytes per sector: 10 sectors add 40.
			bigOffset += (bigEntries[i].getSectorCount() - 1) * 4 + 4;
		}

		bigOffset += (miniFatSectors - 1) * 4;

		if (miniFatSectors > 0) {
			bigOffset += 4;
		}

		int oldFatSectors = fatSectors;

		bigOffset += (dirSectors + difatSectors + oldFatSectors + miniStreamSectors) * 4;

		// 计算Fat将占用的扇区
		int fatCount = bigOffset / 512;

		if ((bigOffset % 512) != 0) {
			fatCount++;
		}

		if (fatCount > oldFatSectors) {
			fatSectors = fatCount;
		}

		// 计算各区域的开始扇区索引
		int directoryOffset = bigSectors + miniFatSectors;
		// Regions follow each other in file order: big streams from sector 0, mini stream data,
		// directory, DIFAT, FAT, then MiniFAT. With 10 big, 2 mini data, 2 directory, no DIFAT and
		// 1 FAT sector, the directory starts at 12, the FAT at 14 and the MiniFAT at 15.
		int difatOffset = dirSectors + directoryOffset;
		int fatOffset = difatSectors + difatOffset;
		int miniStreamOffset = fatSectors + fatOffset;

		// 写头
		output.writeBytes(headerTemplate);
		output.skip(fatSectors); // 0x2C FAT 扇区数量
		output.skip(directoryOffset); // 0x30 目录开始扇区
		output.skip(0); // 0x34 0
		output.skip(4096); // 0x38 4096
		// A zero count writes -2 instead of a start sector; the DIFAT start field below does the
		// same.
		if (miniStreamSectors > 0) { // 0x3C MiniFat开始扇区
			output.skip(miniStreamOffset); // 0x3C
		} else {
			output.skip(-2); // 0x3C
		}
		output.skip(miniStreamSectors); // 0x40 MiniFat扇区数量
		if (difatSectors > 0) { // 0x44 Difat偏移
			output.skip(difatOffset);
		} else {
			output.skip(-2);
		}
		output.skip(difatSectors); // 0x48

		// Without DIFAT sectors, all FAT sector indices fit in the header's 109 slots. The rest
		// are -1, and -1 is returned so writeContent skips writeFatTable.
		if (difatSectors == 0) { // 写Fat扇区索引 (索引[fatOffset]开始)
			for (; index < fatSectors; index++) {
				output.skip(fatOffset + index);
			}

			// 写剩余索引
			for (int i = fatSectors; i < 109; i++) {
				output.skip(-1);
			}

			return -1;
		}

		// 写109个Fat (索引[fatOffset]开始)
		int last = 0;

		// With DIFAT sectors, the header lists the first 109 FAT sectors and returns the last
		// index, from which writeFatTable continues.
		for (; index < 109; index++) {
			last = fatOffset + index;

			output.skip(last);
		}

		return last;
	}

	/**
	 * 收集目录结点.
	 * 
	 * @param node
	 *            目录结点
	 **/
	private void collectEntry(DirEntry node) {
		DirectoryEntry dir = (DirectoryEntry) node.getData();
		int type = dir.getType();

		// direntry
		int len = 0, sectorCount = 0;

		// Only streams are sized. 1 to 4095 bytes count in 64-byte mini sectors (100 bytes need
		// 2), and 4096 or more in 512-byte sectors (5000 bytes need 10). Storages and empty
		// streams add no sectors but are still appended to entries.
		if (type == 2) {
			len = dir.getSize();

			dir.setSize(len);

			if (len > 0 && len < 4096) {
				sectorCount = len / 64;

				if ((len % 64) != 0) {
					sectorCount++;
				}

				dir.setSectorCount(sectorCount);

				smallCount++;
				smallSectors += sectorCount;
			} else if (len >= 4096) {
				sectorCount = len / 512;

				if ((len % 512) != 0) {
					sectorCount++;
				}

				dir.setSectorCount(sectorCount);

				bigCount++;
				bigSectors += sectorCount;
			}
		}

		// add entry

		entries.add(dir);
	}

	/**
	 * 写入目录.
	 **/
	private void writeDirectory() {
		// Writes the first entryCount list entries, so layout must have counted the same entries
		// that the list holds.
		for (int i = 0; i < entryCount; i++) {
			entries.get(i).writeTo(output);
		}

		int nFill = entryCount % 4;

		if (nFill != 0) {
			DirectoryEntry dir = new DirectoryEntry();

			for (int k = nFill; k < 4; k++) {
				dir.writeEmptyTo(output);
			}
		}

	}

	/**
	 * 设置根目录结点.
	 * 
	 * @param node
	 *            节点根目录
	 **/
	private void setRootEntry(DirEntry node) {
		DirectoryEntry dir = (DirectoryEntry) node.getData();

		// The root's start and size describe the mini stream: it begins right after the big-stream
		// sectors and spans smallSectors * 64 bytes, so 3 mini sectors give 192.
		if (smallCount >= 0) {
			dir.setStartSector(bigSectors);
			dir.setSize(smallSectors * 64);
		}
	}

	/**
	 * 写入FAT扇区.
	 **/
	private void writeFatSectors() {
		// clr is the sector whose FAT entry comes next. A chained sector's entry holds the
		// following sector, written as ++clr. Regions are visited in the order of writeHeader's
		// offsets.
		int r = 0;
		int clr = 0;

		// 大流的扇区链
		for (int i = 0; i < bigCount; i++) {
			// A first big stream of 3 sectors writes 1, 2, -2 and leaves clr at 3.
			int index = bigEntries[i].getSectorCount() - 1; // 最后一个扇区取负2(0xFFFFFFFE)

			for (int j = 0; j < index; j++) {
				r = ++clr;

				output.skip(r);
			}

			output.skip(-2); // 最后一个扇区索引为负2:end of chain

			clr++;
		}

		int index = miniFatSectors;

		// The mini stream data sectors form one chain.
		for (int i = 0; i < index - 1; i++) {
			r = ++clr;

			output.skip(r);
		}

		if (miniFatSectors > 0) { // 最后一个扇区索引为负2
			output.skip(-2);

			clr++;
		}

		index = dirSectors;

		for (int i = 0; i < index - 1; i++) { // 目录扇区链
			r = ++clr;

			output.skip(r);
		}


		output.skip(-2); // 最后一个扇区索引为负2

		clr++;

		// DIFAT and FAT sectors are marked with -4 and -3 instead of being chained.
		int count = difatSectors; // Difat扇区标记

		for (int i = 0; i < count; i++) {
			output.skip(-4);

			clr++;
		}

		count = fatSectors; // Fat扇区标记

		for (int i = 0; i < count; i++) {
			output.skip(-3);

			clr++;
		}

		// The MiniFAT sectors form the last chain.
		index = miniStreamSectors;

		for (int i = 0; i < index - 1; i++) {
			r = ++clr;

			output.skip(r);
		}


		output.skip(-2); // 最后一个扇区索引为负2

		clr++;

		// Entries up to the next multiple of 128 are filled with -1: 300 entries get 84 fillers,
		// filling 3 FAT sectors.
		index = clr % 128; // 填充索引（Fat索引）

		if (index != 0) {
			for (int i = index; i < 128; i++) {
				output.skip(-1);
			}
		}
	}

	/**
	 * 递归释放节点.
	 * 
	 * @param node
	 *            目录结点
	 **/
	private void releaseEntries(DirEntry node) {
		// Releases children from last to first, descending into storages before releasing them;
		// node's own entry is not released here.
		if (node == null) {
			return;
		}

		DirEntry dir;
		DirectoryEntry dir2;

		for (int i = node.childCount() - 1; i >= 0; i--) {
			dir = node.getChild(i);
			dir2 = (DirectoryEntry) dir.getData();

			if (dir2.getType() == 1) {
				releaseEntries(dir);
			}

			dir2.release();
		}
	}

	/**
	 * 写入小流Fat（MiniFat）扇区.
	 **/
	private void writeMiniFat() {
		// Mirrors writeFatSectors for small streams in 64-byte units. A 100-byte stream (2 mini
		// sectors) writes 1, -2, and the table is padded to a multiple of 128 entries.
		int r = 0;
		int clr = 0;

		for (int i = 0; i < smallCount; i++) {
			int index = smallEntries[i].getSectorCount() - 1;

			for (int j = 0; j < index; j++) {
				r = ++clr;
				output.skip(r);
			}

			output.skip(-2);
			clr++;
		}

		int index = clr % 128; // 填充索引（MiniFat索引）

		if (index != 0) {
			for (int i = index; i < 128; i++) {
				output.skip(-1);
			}
		}
	}
}
