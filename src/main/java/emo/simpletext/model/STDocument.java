/*
 * Implements a text document model whose paragraph and leaf elements live in a pair of DoorsRecord
 * sheets, with a main record and an auxiliary record, and whose document-level attributes are an
 * id in a shared AttributeTable. Public edit methods take the exclusive access lock and then call
 * the matching m-prefixed method. That method takes the reentrant write lock, builds a
 * ChangeEvent, records an undo Edit when getUndoFlag allows, changes the element tree through
 * ParagraphEditor or the attribute pool, updates the bidi strategy and fires listener events. The
 * h-prefixed methods call the same m-methods without the access lock. Read methods go through an
 * optional per-area TextPositionCache or else through ElementTreeUtil, and the ElementIterator
 * chosen by the high range of an offset supplies roots, sections and area bounds. Header, footer
 * and note lookups go through lazily created area directors, and handlers are created on first
 * request.
 */
package emo.simpletext.model;

import android.util.Log;

import com.javax.swing.event.EventListenerList;

import emo.api.content.ContentHolder;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.StateFlags;
import emo.doc.model.AttributeSet2;
import emo.api.text.model.Caret;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.DocumentListener;
import emo.doc.model.ElementIterator;
import emo.doc.model.IBidiStrategy;
import emo.doc.model.IDocumentListener;
import emo.doc.model.IUndoListener;
import emo.doc.model.PageModelInterface;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import app.table.model.TableModel;
import emo.style.TableDefaults;
import app.ui.widget.PositionCache;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil2;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.undo.LeafAttrEdit;
import emo.simpletext.model.undo.RemoveTextEdit;
import emo.simpletext.model.undo.ParagraphAttrEdit;
import emo.simpletext.model.undo.RemoveEdit;
import emo.simpletext.model.undo.ReplaceTextEdit;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.wp.model.OffsetTable;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * The document also acts as its own AttributeSet2: its attributes are the short array stored in
 * attrLib under key 268435467 at index attrIndex, which getAttributes reads and setAttrsID
 * re-registers.
 */
public class STDocument implements AttributeSet2, Document2, Cloneable {

	/**
	 * Shared zero-length array so areaDires starts empty without allocating; addAreaDirectorImp
	 * treats length 0 as the first insertion.
	 */
	private static final Object[] NULL_ARRAY = new Object[0];

	/**
	 * Holds both IDocumentListener and IUndoListener entries as class/instance pairs; dispose
	 * nulls it, and getEventListenerList recreates an empty one on the next request.
	 */
	private EventListenerList listenerList = new EventListenerList();

	/**
	 * Chosen from the record type in the constructor and changeSheet: for type 1 the given record
	 * is the auxiliary sheet and its main record is looked up, otherwise the given record is the
	 * main sheet.
	 */
	private DoorsRecord mainSheet,
			auxSheet;

	/**
	 * Two iterator slots; getIterator and setIterator use slot 1 for offsets at or above
	 * 5764607523034234880L and slot 0 for everything below, so every offset maps to exactly one
	 * slot.
	 */
	private ElementIterator[] iterators = new ElementIterator[2];

	protected STAttrStyleManager attributePool;
	private AttributeTable attrLib;
	private IBidiStrategy bidiStrategy;

	/**
	 * Id of the document attributes in attrLib; setAttrsID moves the table registration from the
	 * old id to the new one before replacing this value.
	 */
	private int attrIndex;
	/**
	 * Created lazily by getPM and rebound to this document on every call; holds the positions
	 * handed out by createPosition.
	 */
	private OffsetTable pms;

	/**
	 * Flat pair list: each even slot holds a Class key and the following odd slot its instance.
	 * addAreaDirectorImp replaces the array instead of growing it in place, so a reader holding
	 * the old array never sees a half-written pair.
	 */
	private transient Object[] areaDires = NULL_ARRAY; // 2x长度，(类型,内容)
	private boolean isDocAttrIO;

	/**
	 * Set by interatorRoot when a special paragraph's row length disagrees with the running end
	 * offset; it stops initParaStructure early, makes the constructor rebuild sheet indexes, and
	 * is then cleared there.
	 */
	private transient boolean errorDoc;
	private IUndoListener undoListener;

	private ProxyDocument pd;
	/**
	 * Bit set maintained by setFlag; any set bit makes getUndoFlag return false, so no undo edits
	 * are recorded while a bit is on.
	 */
	private int undoflags;

	/**
	 * True while listeners are being called; writeLock logs an error when the writing thread
	 * re-enters the lock during that time.
	 */
	private boolean notifyingListeners;
	/**
	 * While stopStructEvent is true, fireStructureUpdate merges incoming events into structEvent
	 * instead of delivering them; resumeFireStructureUpdate delivers the merged event once.
	 */
	private boolean stopStructEvent;
	private DocumentEvent structEvent;
	/**
	 * Reader count, nested write depth and writing thread; all are read and changed only inside
	 * synchronized methods on this document.
	 */
	private int numReaders;
	private int numWriters;
	private Thread currWriter;
	/**
	 * Toggled by readLock0 and readUnlock0 when called with structFlag 2; isDataValid also reports
	 * false while any thread holds the access lock.
	 */
	private boolean isDataValid;

	/**
	 * Thread currently inside accessLock/accessUnlock, or null; accessLock waits while another
	 * thread holds it.
	 */
	private Thread accessChecker;

	/**
	 * Up to six caches indexed by offset >> 60; while the array is null every read falls back to
	 * ElementTreeUtil.
	 */
	private TextPositionCache[] accessCache;
	private byte docType;
	private DoorsRecord printAuxSheet;
	/**
	 * mremove only ever sets this to true when the removed range starts and ends in different
	 * paragraphs; clearing it is left to setRemoveCrossPara.
	 */
	private boolean isRemoveCrossPara;
	private boolean isPrintConstructDoc;
	private PositionCache pm2;
	/**
	 * Twenty-six slots indexed by handler type, allocated on first use by addHandler or
	 * getHandler.
	 */
	private DocumentHolder[] handlers;
	private int contentType;

	public STDocument() {
	}

	public STDocument(DoorsRecord t) {
		this(t, 0);
	}

	public STDocument(DoorsRecord t, int contentType) {
		this(t, contentType, null);
	}

	/**
	 * Builds the element structure from an existing record while the record is batching and the
	 * write lock is held. Order matters: iterators must be registered before the attribute pool
	 * and getIterator are used, and initDocAttr needs attrLib and attributePool. A contentType of
	 * -1 is stored as 0.
	 */
	public STDocument(DoorsRecord t, int contentType, ElementIterator it) {
		t.setBatching(true);
		try {
			writeLock();
			this.contentType = (contentType == -1 ? 0 : contentType);
			boolean isMain = t.getRecordType() == 1;
			mainSheet = isMain ? t.getMainRecord() : t; // t是auxile
			auxSheet = isMain ? t : t.getAuxRecord(); // t是auxile
			attrLib = t.getOwner().getRecordCache();

			ElementFactory.setIteratorForType(this.contentType, this);
			attributePool = new STAttrStyleManager(this, this.contentType);
			bidiStrategy = LevelRunCache.getCache(mainSheet);
			
			// Content type 7 initialises the iterator of the upper slot, any other type the lower
			// slot; the test uses the raw argument, which differs from this.contentType only for
			// -1.
			getIterator(contentType == 7
					? 5764607523034234880L
					: 0L).initDocument();
			initDocAttr(t, this.contentType);
			initParaStructure();
			// Sheet indexes are rebuilt only when the owner asks for repair, the sheet index is
			// 265537, or structure setup flagged errorDoc; returning here still runs the finally
			// block, so the lock and batching are always released.
			if (!(t.getOwner().isRepairNeeded() || 265537 == t.getSheetIndex())
					&& !errorDoc) {
				return;
			}
			ElementTreeUtil.updateSheetIndexes(t.getMainRecord(), this);
			if (errorDoc) {
				errorDoc = false;
			}
		} finally {
			writeUnlock();
			t.setBatching(false);
		}
	}

	
	/**
	 * Non-reentrant exclusive lock on the document monitor: a second call from the owning thread
	 * throws IllegalStateException, other threads wait until accessUnlock clears the owner. An
	 * interrupt is logged and the method returns.
	 */
	private synchronized void accessLock() {
		try {
			while (accessChecker != null) {
				if (Thread.currentThread() == accessChecker) {
					throw new IllegalStateException("对不起，违法了IDocTacker不允许调用IMutalbeDocument 的API的规则。");
				}
				wait();
			}
			accessChecker = Thread.currentThread();
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235018", new Exception("调用IMutableDocumentAPI失败"));
		}
	}
	
	/**
	 * Clears the owner whatever thread calls it and wakes every waiter on the monitor; readers and
	 * writers waiting in the lock methods share that monitor and simply re-check their own
	 * conditions.
	 */
	private synchronized void accessUnlock(){
		accessChecker = null;
		notifyAll();
	}
	
	
	/**
	 * 添加AreaDirector及其实现类设置的方法
	 * type-类型，imp-实例
	 */
	private synchronized <T extends Caret> void addAreaDirectorImp(Class<T> type, Caret imp){
		if (imp == null) {
		    return;
		}
		if (type.isInstance(imp)) {
		    int size = areaDires.length;
		    if (size == 0) {
			areaDires = new Object[2];
			areaDires[0] = type;
			areaDires[1] = imp;
		    }
		    else {
			for(int i = size - 2; i >= 0; i-=2) {
			    if (areaDires[i] == type) {
				throw new IllegalArgumentException("AreaDirectorImp " + imp + " already has ");
			    }
			}
			Object[] adps = new Object[size + 2];
			System.arraycopy(areaDires, 0, adps, 0, size);
			adps[size] = type;
			adps[size+1] = imp;
			areaDires = adps;
		    }
		}
		else {
		    throw new IllegalArgumentException("AreaDirectorImp " + imp + " is not of type " + type);
		}
	}
	/**
	 * 删除段落时与上一段进行join操作
	 * @param start 段落起始位置
	 * @param len 长度
	 * @param event 事件
	 */
	private void backJoinParaEdit(
			long start,
			long len,
			ChangeEvent event) {
		// Runs only when the iterator reports that this removal joins into the previous paragraph.
		// The second paragraph is taken at start+len, or at areaEnd-1 when the range reaches the
		// area end. An undo edit for its attributes is recorded only when the removal is not
		// paragraph-aligned and the two paragraphs differ in attributes. Example: first paragraph
		// starts at 10, the second at 20, remove(10,10) gives b1 and b2 true, so no edit.
		if (getIterator(start).isRemoveJoinPre(start, len, event, (short) 111)) {
			Paragraph firPara = getParagraph(start);
			long areaEnd = getAreaEndOffset(start);
			Paragraph secPara = getParagraph(areaEnd > (start + len) ? (start + len)
					: areaEnd - 1);
			if (firPara != secPara) {
				boolean b1 = (firPara.getStartOffset(this) == start);
				boolean b2 = (secPara.getStartOffset(this) == (start + len));
				boolean b3 = (secPara.getEndOffset(this) == (start + len));
				boolean b4 = !(b1 && (b2 || b3));
				if (b4 && !ElementFactory.isSameAttrs(firPara, secPara)) {
					if (getUndoFlag()) {
						fireUndoableEditUpdate(new ParagraphAttrEdit(this, secPara, start, 0L));
					}
				}
			}
		}
	}


	/**
	 * Only for documents whose language type is 1: when the value at row 1, column 5 of the record
	 * is not TRUE, TRUE is written through setRangeValue with arguments 0 and 12.
	 */
	private void checkBidiAttribute(DoorsRecord t) {
		boolean isBidi = attributePool.getDocLanguageType(this) == 1;
		if (isBidi) {
			Object v = CodeClassifier.getValue(t, 1, 5);
			if (!Boolean.TRUE.equals(v)) {
				CodeClassifier.setRangeValue(this, t, 0, 12, Boolean.TRUE);
			}
		}
	}
	/**
	 * Clamps an offset for the read methods: negative values become 0, values at or past the area
	 * end become end-1, or 0 when that is not positive. Example: area end 100, offset 150 gives
	 * 99; area end 1, offset 5 gives 0. Offsets inside the area are returned unchanged.
	 */
	private long checkOffset(long off) {
		long startOffs = 0;
		if (off < startOffs) {
			return startOffs;
		}
		long endOffs = getAreaEndOffset(off);
		if (off >= endOffs) {
			off = endOffs - 1;
			if (off > startOffs) {
				return off;
			}
			return startOffs;
		}
		return off;
	}
	
	/**
	 * Debug dump to standard output: nested elements recurse with two more levels of indent, and
	 * for each type-3 child it prints the element and the row's values from column 1 up to the row
	 * length minus one.
	 */
	private void dump(Paragraph para, int level){
		long e = para.getEndIndex(this);
		for(long i = para.getStartIndex(this); i <= e; i = para.getNextIndex(this, i)){
			Paragraph ele = para.getChildOfIndex(this, i);
			if(ele.getType(this) == 3){
				indent(level);
				System.out.print("para1" + ele);
				DoorsRecord sheet = para.getSheet(this);
				int index = (int)i;
				int runCount = CodeClassifier.getSuperRowAt(sheet, index);
				for(int j = 1; j < runCount; j++){
					System.out.print("][Run:" + CodeClassifier.getValue(sheet, index, j));
				}
				System.out.println();
			}
			else{
				dump(ele, level+2);
			}
		}
	}
	
	/**
	 * The slot is the top bits of the offset (offset >> 60); only slots 0 to 5 are served, so
	 * negative offsets and higher ranges return null and the caller falls back to ElementTreeUtil.
	 * A slot's cache is created on first use.
	 */
	private TextPositionCache getAccessCache(long offset) {
		int index = 0;
		if (accessCache != null 
				&& ((index = (int)(offset >> 60)) < 6 && index >= 0)) {
			if (accessCache[index] == null) {
				accessCache[index] = new TextPositionCache();
			}
			return accessCache[index];
		}
		return null;
	}
	
	/**
	 * 返回AreaDirector及其实现类设置的方法
	 * @type        类型
	 * @return      实例
	 */
	private <T extends Caret> T getAreaDirectorImp(Class<T> type){
		Object[] adps = areaDires;
		for(int i = adps.length - 2; i >= 0; i-=2) {
		    if (adps[i] == (Object)type) {
			return (T)adps[i+1];
		    }
		}
		return null;
	}

	/**
	 * 求根元素中最后一个段落的结束偏移
	 */
	private long getRootEndOffs(Paragraph root) {
		long endOffs = 0L;
		if (root == null) {
			return 0L;
		}
		long e = root.getEndIndex(this);
		long s = root.getStartIndex(this);
		while (e >= s) {
			Paragraph ele = root.getChildOfIndex(this, e);
			if (ele == null) {
				e = root.getPrevIndex(this, e);
				continue;
			}
			if (ele.getType(this) == 3) {
				return ((TextRangeElement) ele).getStartOffset(this)
						+ ElementTreeUtil.rowLength(this, root.getSheet(this), (int) e);
			}
			endOffs = getRootEndOffs(ele);
			break;
		}
		return endOffs;
	}
	
	/**
	 * 设置Sheet
	 */
	@Override
	public void changeSheet(DoorsRecord t) {
		boolean mainSheet = t.getRecordType() == 1;
		this.mainSheet = mainSheet ? t.getMainRecord() : t; // t是auxile
		auxSheet = mainSheet ? t : t.getAuxRecord(); // t是auxile
		attrLib = t.getOwner().getRecordCache();
		ElementFactory.setIteratorForType(contentType, this);
	}
	/**
	 * Prints two spaces per level, so dump's level+2 indents a nested element by four extra
	 * spaces.
	 */
	private final void indent(int level) {
        for (int i=0; i < level; i++) {
            System.out.print("  ");
        }
    }
	/**
	 * Runs only when row 1, column 0 holds an Integer. With isDocAttrIO that stored index is
	 * reused; otherwise an empty attribute array is pooled to get a fresh id. The id is then
	 * registered in attrLib for the system sheet, and the bidi flag of the auxiliary record is
	 * checked.
	 */
	private void initDocAttr(DoorsRecord t, int contentType) {
		if(t.getValue(1, 0) instanceof Integer) {
			Integer value = isDocAttrIO ? (Integer) t.getValue(
					1,
					0) : null;
			attrIndex = (value != null) ? value : attributePool
					.addAttrToPool(new short[0], 268435467);
			attrLib.replaceInt(-1, -1, -1, 268435467,
					attrIndex, getSysSheet().getSheetIndex());
			checkBidiAttribute( t
					.getAuxRecord());
		}

	}
	/**
	 * Fixes paragraph end offsets for the five roots at t * 1152921504606846976L (t from 0 to 4)
	 * and then for every paragraph stored in row 23 of the auxiliary sheet. The errorDoc check
	 * runs before each element, so the element that raises it is still processed, but none after
	 * it.
	 */
	private void initParaStructure() {
		for(int t = 0; t < 5; t++){
			long instance = t * 1152921504606846976L;
			Paragraph root = getRoot(instance);
			if(root != null){
				if(errorDoc){
					break;
				}
				addParaEndOffset(this, root);
			}
		}
		int len = CodeClassifier.getSuperRowAt(auxSheet, 23);
		for(int t = 0; t < len; t++){
			Paragraph shp = (Paragraph) CodeClassifier.getValue(auxSheet, 23, t);
			if(shp != null){
				if(errorDoc){
					break;
				}
				addParaEndOffset(this, shp);
			}
		}
	}
	private void initTkCh(int contentType){
	}
	/**
	 * 插入更新
	 * @param start 起始位置
	 * @param len 长度
	 * @param paras 段落集合
	 * @param mode 模式
	 * @param event 编辑事件
	 */
	private void insertUpdate(long start, long len, Paragraph[] paras, int mode, ChangeEvent event) {
		ParagraphEditor.INSTANCE.replaceElements(start, len, paras, mode,event);
		bidiStrategy.onInsert(this, start, len, true);
	}
	/**
	 * 从后往前为特殊段落设置结束偏移
	 * @param paragraph 父块
	 * @param offsets 当前的结束偏移
	 */
	private void interatorRoot(Paragraph paragraph, long[] offsets) {
		if(paragraph == null) return;
		long e = paragraph.getEndIndex(this);
		long s = paragraph.getStartIndex(this);
		while(e >= s){
			Paragraph ele = paragraph.getChildOfIndex(this, e);
			if(ele != null && ele.getType(this) == 3 && attributePool.getParaSpecialType(ele.getAttributes()) != 0) {
				TextRangeElement grandFather = (TextRangeElement)ele;
				long endOffset = grandFather.getStartOffset(this);
				if (ElementTreeUtil.rowLength(this, paragraph.getSheet(this), (int) e)
						!= offsets[0] - endOffset) {
					errorDoc = true;
				} else {
					grandFather.setEndPos(offsets[0]);
					offsets[0] = endOffset;
				}
			}

			e = paragraph.getPrevIndex(this, e);
		}
	}
	
	private void preRemoveFucUpdate(DocumentEvent event){}
	/**
	 * 读锁定
	 */
	private final synchronized void readLock0(int structFlag) {
		try {
			while (currWriter != null) {
				if (currWriter == Thread.currentThread()) {
					if (structFlag == 2) {
						setDataValid(true);
					}
					return;
				}
				wait();
			}
			if (structFlag == 2) {
				setDataValid(true);
			}
			numReaders += 1;
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235019",
					new Exception("获去Document读请求失败。"));
		}
	}
	
	/**
	 * Mirrors readLock0: the writing thread returns without touching the count, and an unlock with
	 * no reader registered is logged and the count is pinned at 0. notify wakes one waiter, which
	 * is enough for a writer waiting for numReaders to reach 0.
	 */
	private final synchronized void readUnlock0(int structFlag) {
		if (currWriter == Thread.currentThread()) {
			if (structFlag == 2) {
				setDataValid(false);
			}
			return;
		}
		if (numReaders <= 0) {
			Log.e("STDocument", "调用读锁定的写法不配对。");
			numReaders = 0;
			return;
		}
		numReaders -= 1;
		if (structFlag == 2) {
			setDataValid(false);
		}
		notify();
	}
	
	/**
	 * 删除更新
	 * @param start 起始位置
	 * @param len 长度
	 * @param event 事件
	 */
	private void removeUpdate(long start, long len, ChangeEvent event){
		ParagraphEditor.INSTANCE.applyEdit(start, len, event);
		bidiStrategy.onRemove(this, start, len, true);
	}
	/**
	 * Every non-null access cache is invalidated whichever way the flag changes, so values cached
	 * under the previous lock state are never reused.
	 */
	private void setDataValid(boolean b){
		isDataValid = b;
		if(accessCache != null){
			int t = accessCache.length -1;
			for(; t >= 0; t--){
				if(accessCache[t] != null)
					accessCache[t].invalidate();
			}
		}
	}

	public void acceptRevisions(Paragraph paragraph,
			long startOffset, long endOffset, int undoFlag) {
	}
	
	@Override
	public void addDocTracker(DocumentListener listener, byte flag) {
	}
	
	@Override
	public void addDocumentListener(IDocumentListener listener) {
		getEventListenerList().add(IDocumentListener.class, listener);
	}
	
	@Override
	public void addHandler(int type, DocumentHolder holder){
		if(handlers == null)
			handlers = new DocumentHolder[26];
		handlers[type] = holder;
	}
	
	@Override
	public void addParaEndOffset(Document2 doc, Paragraph ele) {
		if(ele == null) return;
		long[] offsses = new long[1];
		offsses[0] = getRootEndOffs(ele);
		interatorRoot(ele, offsses);
	}
	
	@Override
	public int addStyle(SimpleAttributeSet style, String type, int styleId) {
		return Integer.MIN_VALUE;
	}
	@Override
	public void addUndoListener(IUndoListener l) {
		if(l == null) return;
		EventListener[] ls = listenerList.getListeners(IUndoListener.class);
		for(int i = 0; i < ls.length; i++){
			if(ls[i].equals(l)){
				return;
			}
		}
		for (int i = 0; i < ls.length; i++) {
			removeUndoListener((IUndoListener) ls[i]);
		}
		getEventListenerList().add(IUndoListener.class, l);
		this.undoListener = l;
	}
	@Override
	public void changeCase(long off, long len, int type) {
		try {
			accessLock();
			mchangeCase(off, len, type);
		} finally{accessUnlock();}
	}

	public void checkEditForSpGmFlag(long off, long len, String text,
			ClipItem item) {
	}
	public Object cloneForPrint(boolean isAfterCalcLayout) {
		return null;
	}
	/**
	 * Releases the attribute pool's print resources and drops the pool reference and both lock
	 * owners; methods that use attributePool cannot run on this document afterwards.
	 */
	public void closeForPrint() {
		if (attributePool != null)
			attributePool.closeForPrint();
		currWriter = null;
		accessChecker = null;
		attributePool = null;
	}
	@Override
	public ContentHolder copy(long start, long len, DoorsDocument clone) {
		return new ElementBuilder((short) 111).build(
				this, start, len, clone);
	}
	@Override
	public ContentHolder copy(DoorsDocument revision, ComposeElement ele) {
		return null;
	}
	@Override
	public void copy(long start, long end, ClipItem item) {
		copy(new long[] { start, start + end }, item);
	}
	@Override
	public void copy(long[] mpss, ClipItem item) {
		try {
			accessLock();
			mcopy(mpss, item);
		} finally{accessUnlock();}
	}
	@Override
	public synchronized int createPosition(long offset, boolean before) {
		return getPM().createPosition(offset, before);
	}
	@Override
	public ChangeEvent createSpecialEvent(Document2 doc,
			long offset, long length, int type,
			int flag) {
		return new ChangeEvent(doc, offset, length, type, flag);
	}
	@Override
	public void cut(long start, long len, ClipItem item) {
		cut(new long[] { start, start + len }, item);
	}
	
	/**
	 * Copies all ranges first, then removes the pairs from last to first so removing a later range
	 * never shifts the offsets of an earlier one. A length equal to the whole area, or not
	 * positive, is reduced by one: area 0..100 with length 100 removes 99, and length 0 becomes
	 * -1, which mremove ignores. The item is flagged as a cut afterwards.
	 */
	public void cut(long[] mpss, ClipItem item) {
		copy(mpss, item);
		int i = mpss.length - 1;
		while (i - 1 >= 0) {
			long start = mpss[i - 1];
			long len = mpss[i] - mpss[i - 1];
			long startOffset = getIterator(start).getAreaStartOffset(this, start);
			long endOffset = getIterator(start).getAreaEndOffset(this, start);

			len = (len > 0 && len < endOffset - startOffset) ? len : len - 1;
			remove(start, len);
			i -= 2;
		}
		item.setCut(true);
	}
	@Override
	public void dispose() {
		if (listenerList != null) {
			Object[] listeners = listenerList.getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				listeners[i] = null;
				listeners[i + 1] = null;
			}
			listenerList = null;
		}

		currWriter = null;
		accessChecker = null;

		if (iterators != null) {
			for (int i = 0; i < iterators.length; i++) {
				if (iterators[i] != null)
					iterators[i].dispose();
				iterators[i] = null;
			}
			iterators = null;
		}

		if (bidiStrategy != null) {
			LevelRunCache.releaseCache(mainSheet,
					(LevelRunCache) bidiStrategy);
			BidiRun.release();
		}
		bidiStrategy = null;

		if (attributePool != null)
			attributePool.dispose();
		attributePool = null;

		mainSheet = null;
		auxSheet = null;

		undoListener = null;
		if (accessCache != null) {
				for (int i = accessCache.length - 1; i >= 0; i--) {
					if (accessCache[i] != null)
					accessCache[i].release();
				}
			accessCache = null;
		}

		attrLib = null;

		listenerList = null;
	}
	
	/**
	 * Entry point for the recursive debug dump, starting with no indent.
	 */
	public void dump(Paragraph paragraph) {
		dump(paragraph, 0);
	}
	
	@Override
	public boolean existHandler(int type) {
		// Reports only handlers already stored; unlike getHandler it never creates the array or a
		// handler.
		return handlers != null && handlers[type] != null;
	}
	
	/**
	 * 触动事件
	 */
	@Override
	public void fireChangedUpdate(DocumentEvent changeEvent) {
		fireStructureUpdate(changeEvent);
		notifyingListeners = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).changedUpdate(changeEvent);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}

	@Override
	public void fireInsertUpdate(DocumentEvent changeEvent){
		// Same delivery order as fireChangedUpdate: the structure update first, then insertUpdate
		// to each listener from last added to first.
		fireStructureUpdate(changeEvent);
		notifyingListeners = true; //标志是否处于通知监听器
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1])
							.insertUpdate(changeEvent);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}
	
	public void fireRemoveUpdate(DocumentEvent changeEvent) {
		// Same delivery order as fireChangedUpdate, ending with removeUpdate.
		fireStructureUpdate(changeEvent);
		notifyingListeners = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1])
							.removeUpdate(changeEvent);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}
	
	@Override
	public void fireStructureUpdate(DocumentEvent changeEvent){
		if (stopStructEvent) {
			if (structEvent == null
					|| structEvent.getOffset() > changeEvent
							.getOffset()) {
				structEvent = changeEvent;
			}
			if (structEvent != null && structEvent != changeEvent) {
				long changeEnd = changeEvent.getOffset()
						+ changeEvent.getLength();
				long structEnd = structEvent.getOffset()
						+ structEvent.getLength();
				structEvent.setLength(Math.max(changeEnd, structEnd) - structEvent.getOffset());
			}
			return;// 暂停触发结构变化事件
		}
		notifyingListeners = true;
		try {
			Object[] listeners = getEventListenerList().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).updateStructure(changeEvent);
				}
			}
		} finally {
			notifyingListeners = false;
		}
	}
	
	@Override
	public void fireUndoableEditUpdate(Edit Edit) {
		if (Edit == null)
			return;
		ElementEvent evt = new ElementEvent(this, Edit);
		fireUndoableEditUpdate(evt);
	}
	
	/**
	 * Delivers the event through addUndoableEdit to each IUndoListener, from the most recently
	 * added to the first.
	 */
	protected void fireUndoableEditUpdate(
			ElementEvent changeEvent) {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IUndoListener.class) {
				((IUndoListener) listeners[i + 1]).addUndoableEdit(changeEvent);
			}
		}
	}
	
	@Override
	public final synchronized Thread getAccessThread(){
		return accessChecker;
	}
	
	@Override
	public Caret getAreaDirector(short type) {
		Caret adi;
		if (type == 101) {
		    adi = getAreaDirectorImp(AreaDirector.class);
		    if (adi == null) {
			adi = new AreaDirector(this);
			addAreaDirectorImp(AreaDirector.class, adi);
		    }
		}
		else {
		    adi = null;
		}
		return adi;
	}

	@Override
	public long getAreaEndOffset(long start) {
		TextPositionCache cache = getAccessCache(start);
		if (cache != null)
			return cache.getAreaEndOffset(this, start);
		return ElementTreeUtil.areaEndOffset(this,
				start);
	}

	@Override
	public long getAreaStartOffset(long start) {
		TextPositionCache cache = getAccessCache(start);
		if (cache != null)
			return cache.getAreaStartOffset(this, start);
		return ElementTreeUtil.areaStartOffset(this,
				start);
	}

	@Override
	public STAttrStyleManager getAttributeStyleManager() {
		return attributePool;
	}
	
	@Override
	public short[] getAttributes(Document2 doc) {
		return attrLib.getShorts(268435467, getAttrsID());
	}

	@Override
	public int getAttrsID() {
		if (!isDocAttrIO)
			return attrIndex;
		Object value = CodeClassifier.getValue(getSysSheet(), 1,
				0);
		int dex = (value == null) ? attrIndex : (Integer) value;
		if (dex != attrIndex) {
			attrLib.replaceInt(-1, -1, -1, 268435467,
					attrIndex, getSysSheet().getSheetIndex());
			setAttrsID(dex);
		}
		return attrIndex;
	}

	@Override
	public DoorsRecord getAuxSheet() {
		return auxSheet;
	}
	
	public DoorsRecord getAuxSheet(int paramInt) {
		// The print auxiliary sheet is returned only for a nonzero document type together with
		// argument 2; every other combination returns the normal auxiliary sheet.
		if ((this.docType != 0) && (paramInt == 2))
			return this.printAuxSheet;
		return this.auxSheet;
	}
	
	@Override
	public Paragraph getBidiRun(long paramInt) {
		return bidiStrategy.getRun(this, paramInt);
	}
	
	@Override
	public IBidiStrategy getBidiStrategy() {
		return bidiStrategy;
	}

	@Override
	public char getChar(long offset) {
		offset = checkOffset(offset);
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getChar(this, offset);
		return ElementTreeUtil.charAt(this,
				offset);
	}

	public int getComplexTextMonth() {
		return 0;
	}

	@Override
	public int getComplexTextNumber() {
		return 0;
	}
	
	@Override
	public int getContentType() {
		return contentType;
	}
	
	@Override
	public final synchronized Thread getCurrentWriter(){
		return currWriter;
	}
	
	public byte getDocType() {
		return this.docType;
	}

	public IDocumentListener[] getDocumentListeners() {
		return listenerList
				.getListeners(IDocumentListener.class);
	}

	@Override
	@Deprecated
	public Paragraph getElement(int index, int parIndex) {
		return (Paragraph) mainSheet.getRaw(index, parIndex);
	}

	@Override
	public Paragraph getElement(long offset, int index, int parIndex) {
		return (Paragraph) getSheet(offset).getRaw(index,
				parIndex);
	}

	@Override
	public Paragraph getEndNote(long offset) {
		return getAreaDirector((short) 105)
				.getElement(offset);
	}

	@Override
	public int getEndNoteCount() {
		return getAreaDirector((short) 105).getCount();
	}

	@Override
	public Paragraph getEndNoteElement(int index) {
		return getAreaDirector((short) 105)
				.getElementAt(index);
	}

	@Override
	public int getEndNoteIndex(long index) {
		return getAreaDirector((short) 105)
				.getIndex(index);
	}

	@Override
	public Paragraph[] getEndNotes(long index, long len) {
		return getAreaDirector((short) 105)
				.getElements(index, len);
	}

	/**
	 * Recreates the list after dispose so registration and firing do not need a null check.
	 */
	public EventListenerList getEventListenerList() {
		if (listenerList == null)
			listenerList = new EventListenerList();
		return listenerList;
	}

	@Override
	public Paragraph getFootNote(long offset) {
		return getAreaDirector((short) 104)
				.getElement(offset);
	}

	@Override
	public int getFootNoteCount() {
		return getAreaDirector((short) 104)
				.getCount();
	}

	@Override
	public Paragraph getFootNoteElement(int index) {
		return getAreaDirector((short) 104)
				.getElementAt(index);
	}

	@Override
	public int getFootNoteIndex(long index) {
		return getAreaDirector((short) 104)
				.getIndex(index);
	}

	@Override
	public Paragraph[] getFootNotes(long index, long len) {
		return getAreaDirector((short) 104)
				.getElements(index, len);
	}

	@Override
	public Paragraph getFooter(long offset) {
		return getAreaDirector((short) 103)
				.getElement(offset);
	}

	@Override
	public int getFooterCount() {
		return getAreaDirector((short) 103).getCount();
	}

	@Override
	public Paragraph getFooterElement(int index) {
		return (Paragraph) getAreaDirector((short) 103)
				.getElementAt(index);
	}

	public int getFooterIndex(long offset) {
		return getAreaDirector((short) 103)
				.getIndex(offset);
	}

	/**
	 * 给定开始和结束的位置，获取格式化的文本
	 * 
	 * @param cache
	 *            格式化的文本缓冲区
	 */
	@Override
	public TextRunCache getFormattedText(long paramLong, long paramInt,
			LayoutContext paramLayoutContext, TextRunCache cache) {
		return cache;
	}
	
	@Override
	public DocumentHolder getHandler(int i) {
		if(handlers == null)
			handlers = new DocumentHolder[26];
		if(handlers[i] == null){
			handlers[i] = ContentTypeUtil.getManager().createHandler(i, this);
		}
		return handlers[i];
	}
	
	@Override
	public Paragraph getHeader(long offset) {
		return getAreaDirector((short) 102)
				.getElement(offset);
	}

	@Override
	public int getHeaderCount() {
		return getAreaDirector((short) 102)
				.getCount();
	}

	@Override
	public Paragraph getHeaderElement(int index) {
		return getAreaDirector((short) 102).getElementAt(index);
	}

	public int getHeaderIndex(long offset) {
		return getAreaDirector((short) 102).getIndex(offset);
	}
	
	@Override
	public ElementIterator getIterator(long offset) {
		return iterators[offset >= 5764607523034234880L ? 1 : 0];
	}
	
	@Override
	public Paragraph getLeaf(long offset) {
		offset = checkOffset(offset);
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getLeaf(this, offset);
		return ElementTreeUtil.elementAt(this, offset);
	}
	/**
	 * Row is the starting paragraph row of the offset plus span; the column is sheetId+1.
	 * getParagraph0(offset, span) reads the same row at column 0.
	 */
	public Paragraph getLeaf0(long offset, int span, int sheetId) {
		return getElement(offset, ElementFactory.getStartParagraphRow2(this, offset) + span,
				sheetId + 1);
	}

	@Override
	public int getLeafCount0(Paragraph ele) {
		return ElementFactory.getLeafCount(this, ele);
	}

	@Override
	public long getLeafEndOffset(long offset) {
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getLeafEndOffset(this, offset);
		return ElementTreeUtil.elementEndOffset(this,
				offset);
	}

	public int getLeafIndex0(long off) {
		// Index of the character within its paragraph, as computed by ElementFactory.
		return ElementFactory.getCharIndexInParagraph(this, off);
	}

	/**
	 * 获取路径
	 */
	@Override
	public ElementCursor getLeafPath(long offset) {
		// Returns a cursor pooled by ElementCursor; callers release it with ElementCursor.recycle,
		// as replaceText and the leaf style loops do.
		return ElementCursor.locateCell(this, offset);
	}
	
	@Override
	public long getLeafStartOffset(long offset) {
		// Clamped like getLeaf; without a cache it looks up the leaf and asks it for its start.
		offset = checkOffset(offset);
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getLeafStartOffset(this, offset);
		return ElementTreeUtil.elementAt(this,
				offset).getStartOffset(this);
	}

	@Override
	public long getLength(long offset) {
		return getAreaEndOffset(offset) - getAreaStartOffset(offset);
	}

	@Override
	public short[] getOtherAttr() {
		return null;
	}

	@Override
	public PageModelInterface getPM() {
		if (pms == null) {
		    pms = OffsetTable.getInstance(this);
		}
		pms.setHost(this);
		return pms;
	}

	@Override
	public PositionCache getPM2() {
		if (pm2 != null)
			return pm2;
		else
			return (pm2 = PositionCache
					.getInstance(getSysSheet()));
	}
	
	@Override
	public Paragraph getParagraph(long offset) {
		// Clamped like getLeaf so any offset yields a paragraph.
		offset = checkOffset(offset);
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getParagraph(this, offset);
		return ElementTreeUtil.paragraphElementAt(this,
				offset);
	}

	@Override
	public Paragraph getParagraph0(long paramLong) {
		return ElementFactory.getParagraph(this, paramLong);
	}

	@Override
	public Paragraph getParagraph0(long offset, int span) {
		return getElement(offset, ElementFactory.getStartParagraphRow2(this, offset) + span,
				0);
	}

	@Override
	public int getParagraphCount0(long paramLong) {
		// The count comes from the iterator owning the offset's range.
		return getIterator(paramLong).getParagraphCount(paramLong);
	}
	
	@Override
	public int getParagraphIndex0(long off) {
		// Row offset of the paragraph containing off, as computed by ElementFactory.
		return ElementFactory.getParaRowOffset(this, off);
	}

	/**
	 * 获取段落路径
	 */
	@Override
	public ElementCursor getParagraphPath(long offset) {
		// Like getLeafPath, but the cursor is positioned at paragraph level through
		// ElementCursor.locate.
		return ElementCursor.locate(this, offset);
	}

	@Override
	public Paragraph[] getParagraphs0(Paragraph ele) {
		if(ele instanceof ComposeElement){
			return ElementFactory.getParagraphElements(this, (ComposeElement)ele);
		}
		else{
			ErrorLog.logError("WP235023", new Exception("获取段落Element时发生异常"));
			return null;
		}
	}
	
	/**
	 * 获取给定位置。
	 * 
	 * @param id
	 *            位置索引
	 * @return 获取的位置
	 */
	@Override
	public synchronized long getPosition(int id) {
		return getPM().getPosition(id);
	}
	
	@Override
	public ProxyDocument getProxyDocument() {
		if (pd == null)
			pd = new ProxyDocument(this);
		return pd;
	}

	@Override
	public Paragraph getRange(long offset) {
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getRange(this, offset);
		return ElementTreeUtil.leafElementAt(this,
				offset);
	}
	
	@Override
	public final int getRevisionViewMode() {
		return attributePool.getRevisionViewMode(this);
	}

	@Override
	public Paragraph getRoot(long offset) {
		ElementIterator it = getIterator(offset);
		return (it != null) ? it.getRootElement(offset) : null;
	}

	/**
	 * 返回offset所在的节，offset会先调整到区域范围内
	 */
	@Override
	public Paragraph getSection(long offset) {
		offset = checkOffset(offset);
		if (ElementFactory.getOffsetType(offset) == 0L) {
			int index = getIterator(offset).getRangeIndex(offset);
			return getIterator(offset).getRange(offset, index);
		}
		return ElementFactory.getRangeElement(this, offset);
	}
	
	@Override
	public int getSectionCount() {
		return getIterator(0L).getRangeCount(0L);
	}

	@Override
	public int getSectionCount(long offset) {
		return getIterator(offset).getRangeCount(offset);
	}
	
	@Override
	public Paragraph getSectionElement(int index) {
		return getIterator(0L).getRange(0L, index);
	}
	
	@Override
	public Paragraph getSectionElement(long offset, int index) {
		return getIterator(offset).getRange(offset, index);
	}
	
	/**
	 * 偏移转换成节索引
	 */
	@Override
	public int getSectionIndex(long offset) {
		offset = checkOffset(offset);
		long instance = ElementFactory.getOffsetType(offset);
		if (instance == 0L) {
			return getIterator(offset).getRangeIndex(offset);
		}
		if ((instance == 3458764513820540928L)
				|| (instance == 4611686018427387904L)) {
			int id = ((ComposeElement) ElementFactory.getAreaElement(this, offset))
					.getPositionID();
			return ElementFactory.getAreaIndex(this, getPM().getPosition(id));
		}
		if ((instance == 1152921504606846976L)
				|| (instance == 2305843009213693952L))
			return ElementFactory.getAreaIndex(this, offset) / 3;
		return getIterator(offset).getRangeIndex(offset);
	}

	@Override
	public AttributeTable getSharedAttrLib() {
		return attrLib;
	}
	@Override
	public DoorsRecord getSheet(long offset) {
		return getIterator(offset).getParagraphSheet(offset);
	}
	public String getStringForSaveTxt(long offset, long len) {
		return "";
	}
	@Override
	public DoorsRecord getSysSheet() {
		return mainSheet == null ? auxSheet : mainSheet;
	}

	@Override
	public ArrayList<TableModel> getTableList() {
		return null;
	}

	@Override
	public TextSegment getText(long offset, long len) {
		TextPositionCache cache = getAccessCache(offset);
		if (cache != null)
			return cache.getText(this, offset, len);
		return ElementTreeUtil.getTextRange(this,
				offset, len);
	}

	@Override
	public Paragraph getTextRange(long offset) {
		return getIterator(offset).getRootElement(offset);
	}

	@Override
	public String getTextString(long offset, long len) {
		if(((int)offset) < 0 || len < 0 || offset + len > getAreaEndOffset(offset)){
			return null;
		}
		TextSegment seg = getText(offset, len);
		if(seg == null) return null;
		char[] buffer = new char[(int)len];
		seg.getChars(0, buffer.length, buffer);
		TextSegment.recycle(seg);
		return new String(buffer);
	}
	
	@Override
	public ArrayList getTrackerState() {
		return null;
	}

	@Override
	public int getUnCompatibleAttributeWithMSOffice() {
		return 0;
	}

	@Override
	public boolean getUndoFlag() {
		return (undoflags == 0) && (undoListener != null && !undoListener.getFlag(1));
	}

	@Override
	public IUndoListener getUndoListener() {
		return undoListener;
	}

	@Override
	public StateFlags getUpdatemanager() {
		return null;
	}
	/**
	 * The h-methods call the m-methods without accessLock, so a thread that already owns the
	 * access lock can use them without the IllegalStateException accessLock throws on re-entry.
	 */
	public void hchangeCase(long offset, long len, int type) {
		mchangeCase(offset, len, type);
	}
	public void hcopy(long[] mpss, ClipItem item) {
		mcopy(mpss, item);
	}
	public void hinsertBreak(long offset, AttributeSet2 attrset, int style, int mode) {	
	}
	public void hinsertNote(long offset, AttributeSet2 attrset, int style, String value, int Flag) {	
	}
	public void hinsertString(long offset, String char_data, AttributeSet2 attrset) {
		minsertString(offset, char_data, attrset);
	}
	public void hinsertString(long offset, String text,
			AttributeSet2 attrSet, AttributeSet2 paraAttrSet, int flag) {
		minsertString(offset, text, attrSet, paraAttrSet, flag);
	}
	public void hinsertString(long offset, String[] text,
			String dictName, AttributeSet2[] textsAttr) {
		minsertString(offset, text, dictName, textsAttr);
	}
	public void hpaste(long offset, ClipItem item) {
		mpaste(offset, item);
	}
	public void hremove(long offset, long arg1) {
		mremove(offset, arg1);
	}
	public void hsetDocAttributes(AttributeSet2 aset) {
		msetDocAttributes(aset);
	}
	public void hsetLeafAttributes(long offset, long arg1, AttributeSet2 aset) {
		msetLeafAttributes(offset, arg1, aset);
	}
	public void hsetLeafStyle(long offset, long styleIndex, int arg1) {
		msetLeafStyle(offset, styleIndex, arg1);
	}
	public void hsetParagraphAttributes(long offset, long l, AttributeSet2 aset) {
		msetParagraphAttributes(offset, l, aset);
	}

	public void hsetParagraphStyle(long offset, long styleIndex, int arg1) {
		msetParagraphStyle(offset, styleIndex, arg1);
	}
	public void hsetSectionAttributes(long offset, long arg1, AttributeSet2 attrSet) {
		msetSectionAttributes(offset, arg1, attrSet);
	}

	@Override
	public void insertBreak(long offset, AttributeSet2 attrs, int leftPart, int breakType) {
	}
	@Override
	public TableModel insertFreeTable(long offset, AttributeSet2 attrByMouse,
			TableDefaults stTableDefaults, ViewBounds vb, float removeContent, boolean direct) {
		return null;
	}
	@Override
	public void insertNote(long offset, AttributeSet2 attrs, int leftPart, String dictName,
			int whoseAttr) {
		try {
			accessLock();
		} finally{accessUnlock();}
	}
	@Override
	public void insertOffset(long onset, long offset,
			boolean isFrontInsert) {
		ElementTreeUtil.updateOffsetsForward(this,
				getRoot(onset), onset, offset,
				isFrontInsert);
	}

	@Override
	public void insertShapeLeaf(long paramLong, AttributeSet2 paramAttributeSet2) {
	}
	@Override
	public long insertString(long offset, String char_data, AttributeSet2 attrSet) {
		String writeStr = getIterator(offset).preInsertString(offset, char_data, attrSet);
		try {
			accessLock();
			FontNameUtil2.applyFontFallback(this, attrSet, writeStr);
			minsertString(offset, writeStr, attrSet);
		} finally{accessUnlock();}
		return offset;
	}
	@Override
	public void insertString(long offset, String text, AttributeSet2 attrSet,
			AttributeSet2 paraAttrSet, int flag) {
		String writeStr = getIterator(offset).preInsertString(offset, text, attrSet);
		try {
			accessLock();
			minsertString(offset, writeStr, attrSet, paraAttrSet, flag);
		} finally{
			accessUnlock();
		}
	}
	@Override
	public void insertString(long offset, String char_data, AttributeSet2 attrset,
			boolean isUndoAble) {
		insertString(offset, char_data, attrset, null, isUndoAble ? -1 : -2);
	}
	@Override
	public void insertString(long offset, String[] text, String dictName,
			AttributeSet2[] textsAttr) {
		try {
			accessLock();
			minsertString(offset, text, dictName, textsAttr);
		} finally{
			accessUnlock();
		}
	}
	@Override
	public void insertWorkTable(long offset, String paraText, AttributeSet2 paraAttrs) {
	}
	@Override
	public boolean isCanEditByZeroFlag() {
		return false;
	}
	public boolean isCutRemove() {
		return false;
	}
	@Override
	public boolean isDataValid(){
		return isDataValid && accessChecker == null;
	}
	public boolean isHideInkMark() {
		return false;
	}
	public boolean isInEquPaste(long paramLong) {
		return false;
	}
	public boolean isInstantSave() {
		return false;
	}
	public boolean isNoTrackWarning() {
		return false;
	}
	
	public boolean isPrintConstructDoc() {
		return this.isPrintConstructDoc;
	}
	
	public boolean isRemoveCrossPara() {
		return this.isRemoveCrossPara;
	}
	@Override
	public boolean isSupportFt() {
		return false;
	}
	@Override
	public boolean isSupportPageNum() {
		return false;
	}
	@Override
	public boolean isSupportTrackChange() {
		return false;
	}
	@Override
	public boolean isSynch(Document2 d) {
		return false;
	}
	
	@Override
	public boolean isTrackRevisions() {
		return attributePool.isTrackRevisions(this);
	}
	@Override
	public void loginSynch(Document2 d) {
	}
	@Override
	public void logoutSynch(Document2 d) {
	}
	protected void mchangeCase(long offset, long len, int type) {
	}
	protected void mcopy(long[] mpss, ClipItem item) {
	}
	public void mcut(long start, long len, ClipItem item) {
		mcut(new long[] { start, start + len }, item);
	}
	/**
	 * Same range handling as cut, but removes through mremove; the copy still goes through copy
	 * and its access lock.
	 */
	public void mcut(long[] mpss, ClipItem item) {
		copy(mpss, item);
		int i = mpss.length - 1;
		while (i - 1 >= 0) {
			long start = mpss[i - 1];
			long len = mpss[i] - mpss[i - 1];
			long startOffset = getIterator(start).getAreaStartOffset(this, start);
			long endOffset = getIterator(start).getAreaEndOffset(this, start);

			len = (len > 0 && len < endOffset - startOffset) ? len : len - 1;
			mremove(start, len);
			i -= 2;
		}
		item.setCut(true);
	}
	public void minsertBreak(long offset, AttributeSet2 attrs, int leftPart, int breakType) {
	}
	public void minsertNote(long offset, AttributeSet2 attrs, int leftPart, String dictName, int whoseAttr) {
	}
	public void minsertString(long offset, String text, AttributeSet2 attrSet) {
		minsertString(offset, text, attrSet, (AttributeSet2) null, -1);
	}
	/**
	 * Null or empty text, or an offset past the area end, does nothing. Flags below -1 are kept, a
	 * single "\n" keeps its flag, anything else becomes -2. The undo edit is created before the
	 * tree changes, and its flagged state is copied from the event after listeners ran. Paragraph
	 * attributes are applied afterwards, outside this write lock, to the one character at offset.
	 */
	public void minsertString(long offset, String text, AttributeSet2 attrSet,
			AttributeSet2 paraAttrSet, int flag) {
		if(text == null || text.length() == 0 || getAreaEndOffset(offset) < offset)
			return;
		long len = text.length();
		try {
			writeLock();
			ChangeEvent event = new ChangeEvent(this, offset, len, 1, 0);
			flag = flag < -1
					|| (text.length() == 1 && text.charAt(0) == '\n') ? flag
					: -2;
			RemoveTextEdit edit = null;
			if(getUndoFlag()){
				edit = RemoveTextEdit.create(this, offset, text, attrSet, flag);
				fireUndoableEditUpdate(edit);
			}
			insertUpdate(offset, len, ElementFactory.createElementsFromString(event, text, attrSet), flag, event);
			fireInsertUpdate(event);
			if (edit instanceof RemoveTextEdit) {
				RemoveTextEdit ptredit = (RemoveTextEdit) edit;
				edit.setFlagged(event.isFlagged());
			}
		} finally{writeUnlock();}
		if(paraAttrSet != null){
			msetParagraphAttributes(offset, 1, paraAttrSet,
					AttributeUtils.hasAttribute(paraAttrSet, -311,
							this));
		}
	}
	public void minsertString(long arg0, char[] arg1, AttributeSet2 arg2) {
	}
	/**
	 * The two arrays must have equal lengths. The inserted length and the text recorded for undo
	 * both come from dictName, the mode is fixed at -2, and the bidi strategy is told about a
	 * change of length 1 at offset after the elements are inserted.
	 */
	public void minsertString(long offset, String[] text, String dictName,
			AttributeSet2[] textsAttr) {
		if(text == null || text.length == 0 || getAreaEndOffset(offset) < offset)
			return;
		if(text.length != textsAttr.length)
			throw new IllegalArgumentException("texts.length != textsAttr.length");
		int mode = -2;
		long len = dictName.length();
		try {
			writeLock();
			ChangeEvent event = new ChangeEvent(this, offset, len, 1, 0);
			RemoveTextEdit edit = null;
			if(getUndoFlag()){
				edit = RemoveTextEdit.create(this, offset, dictName, null, mode);
				fireUndoableEditUpdate(edit);
			}
			insertUpdate(offset, len, ElementFactory.createElementsFromStrings(this, offset, text, textsAttr), mode, event);
			bidiStrategy.onChange(this, offset, 1, true);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			fireInsertUpdate(event);
			if (edit != null) {
				edit.setFlagged(event.isFlagged());
			}
		} finally{writeUnlock();}
	}
	@Override
	public void moveShapeLeaf(long paramLong1, long paramLong2) {
	}
	public void mpaste(long offset, ClipItem item) {
	}
	/**
	 * Ignores ranges outside the area or with a length of 0 or less, and aborts when
	 * adjustRangeLength would change the length. A whole-area removal keeps the last character:
	 * area 0..50 with remove(0,50) removes 49. The undo edit is created before the tree changes
	 * and gets the removed elements afterwards; backJoinParaEdit runs before removeUpdate so the
	 * attributes are read before paragraphs join.
	 */
	public void mremove(long offset, long len) {
		long startOffset = getIterator(offset).getAreaStartOffset(this, offset);
		long endOffset = getIterator(offset).getAreaEndOffset(this, offset);
		if (offset < startOffset || len <= 0 || offset + len > endOffset) {
			return;
		}
		if(len != ElementTreeUtil.adjustRangeLength(this, offset, len)){
			return;
		}
		len = (len == (endOffset - startOffset)) ? len - 1 : len;
		try {
			checkEditForSpGmFlag(offset, 1, null, null);
			writeLock();
			ChangeEvent event = new ChangeEvent(this, offset, len, 2, 0);
			
			preRemoveFucUpdate(event);
			long beginOffs = offset;
			long endOffs = offset + len;
			if(getParagraph(beginOffs) != getParagraph(endOffs)){
				isRemoveCrossPara = true;
			}
			getIterator(offset).removeSection(offset, len);
			preRemoveUpdate(event);
			RemoveEdit edit = null;
			if(getUndoFlag()){
				edit = new RemoveEdit(this, offset, len, null, null);
				fireUndoableEditUpdate(edit);
			}
			backJoinParaEdit(offset, len, event);
			removeUpdate(offset, len, event);
			if (edit != null) {
				edit.setRemovedElements(event.getRemovedElements());
			}
			fireRemoveUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}
	public void msetDocAttributes(AttributeSet2 attrSet) {
		msetDocAttributes(attrSet, true);
	}
	/**
	 * Merges attrSet into the current document attributes and stores the new id. With updated
	 * false it stops there, without an event. When the first area has no section at its start, the
	 * merge is applied once more and no event is fired; otherwise a change event covering the
	 * whole area is fired with flag 1048576 and attribute 2 set to FALSE.
	 */
	public void msetDocAttributes(AttributeSet2 attrSet, boolean updated) {
		try {
			writeLock();
			short[] src = attributePool.addAttrToShortArray(getAttributes(this),
					attrSet);
			setAttrsID(attributePool.addAttrToPool(src, 268435467));
			if (!updated)
				return;
			long areaStart = iterators[0] == null ? 5764607523034234880L
					: getAreaStartOffset(0);
			boolean isNull = getSection(areaStart) == null;
			if (isNull) {
				short[] src2 = attributePool.addAttrToShortArray(getAttributes(this),
						attrSet);
				setAttrsID(attributePool.addAttrToPool(src2, 268435467));
				return;
			}
			long areaEnd = iterators[0] == null ? 5764607523034234881L
					: getAreaEndOffset(0);
			ChangeEvent event = new ChangeEvent(this, areaStart, areaEnd - areaStart, 4, 1048576);
			event.setAttribute(2, Boolean.FALSE);
			fireChangedUpdate(event);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
			resetBalloonShow();
		}
	}
	/**
	 * A length of 0 returns after taking the lock, and finally still releases it. Each leaf from
	 * offset up to offset+len is merged with attrSet in the context of its parent; the attribute
	 * memory is reset when a leaf's id is unchanged or its parent's style differs from the
	 * previous parent's. Leaves are then split at the range bounds. Afterwards attribute 16369 is
	 * removed from a SimpleAttributeSet argument that carries other attributes, so the caller's
	 * set changes.
	 */
	public void msetLeafAttributes(long offset, long len, AttributeSet2 attrSet) {
		try {
			writeLock();
			if (len == 0)
				return;
			attributePool.setShareCountSave(false);
			ChangeEvent event = new ChangeEvent(this, offset, len, 4, 65536);
			ParagraphEditor.INSTANCE.applyEditWithLayout(offset, len, event, attrSet);
			if(getUndoFlag())
				fireUndoableEditUpdate(LeafAttrEdit.ofAttributes(this, offset, len,attrSet));
			long e = offset + len;
			ElementCursor it = getLeafPath(offset);
			ElementCursor lastCursor = it;
			int style = -1;
			while (it != null && it.getStartOffset() < e) {
				Paragraph parent = it.getParent();
				Paragraph ele = it.getElement();
				int oldAttr = ele.getAttrsID();
				int curAttr = attributePool.addAttrToElement(ele, parent, attrSet);
				ele.setAttrsID(curAttr, this);
				int parentStyle = parent != null ? attributePool
						.getBasedStyle(parent) : -1;
				if (curAttr == oldAttr || style != parentStyle)
					attributePool.resetAttrMemory();
				style = parentStyle;
				it = it.next();
				if (it != null)
					lastCursor = it;
			}
			ElementCursor.recycle(lastCursor);
			ParagraphEditor.INSTANCE.splitByLeaves(this, offset, len);
			event.markChanged();
			fireChangedUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
			
			short[] attrs = attrSet.getOtherAttr();
			if(attrs != null){
				if (attrSet instanceof SimpleAttributeSet) ((SimpleAttributeSet) attrSet).removeAttr(16369);
			}
		} finally {
			writeUnlock();
		}
	}
	/**
	 * Same leaf walk as msetLeafAttributes, but applies the style id arg2 to each leaf, and the
	 * range goes through deleteRange first instead of applyEditWithLayout.
	 */
	public void msetLeafStyle(long offset, long len, int arg2) {
		try {
			writeLock();
			if (len == 0)
				return;
			attributePool.setShareCountSave(false);
			ChangeEvent event = new ChangeEvent(this, offset, len, 4, 65536);
			ParagraphEditor.INSTANCE.deleteRange(offset, len, event);
			if (getUndoFlag())
				fireUndoableEditUpdate(LeafAttrEdit.ofStyleId(this, offset, len, arg2));
			long e = offset + len;
			ElementCursor it = getLeafPath(offset);
			ElementCursor lastCursor = it;
			while (it != null && it.getStartOffset() < e) {
				Paragraph ele = it.getElement();
				int curAttr = attributePool.addStyleToElement(ele, arg2, null);
				ele.setAttrsID(curAttr, this);
				it = it.next();
				if (it != null) {
					lastCursor = it;
				}
			}
			ElementCursor.recycle(lastCursor);
			event.markChanged();
			fireChangedUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
			resetBalloonShow();
		}
	}
	/**
	 * Identical to msetLeafStyle except that the undo edit also receives changeFlag through
	 * setStyleIds.
	 */
	public void msetLeafStyle(long offset, long len, int arg2, int[] changeFlag) {
		try {
			writeLock();
			if (len == 0)
				return;
			attributePool.setShareCountSave(false);
			ChangeEvent event = new ChangeEvent(this, offset, len, 4, 65536);
			ParagraphEditor.INSTANCE.deleteRange(offset, len, event);
			if (getUndoFlag()) {
				LeafAttrEdit ptr = LeafAttrEdit.ofStyleId(this, offset, len, arg2);
				ptr.setStyleIds(changeFlag);
				fireUndoableEditUpdate(ptr);
			}
			long e = offset + len;
			ElementCursor it = getLeafPath(offset);
			ElementCursor lastCursor = it;
			while (it != null && it.getStartOffset() < e) {
				Paragraph ele = it.getElement();
				int curAttr = attributePool.addStyleToElement(ele, arg2, null);
				ele.setAttrsID(curAttr, this);
				it = it.next();
				if (it != null) {
					lastCursor = it;
				}
			}
			ElementCursor.recycle(lastCursor);
			event.markChanged();
			fireChangedUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
			resetBalloonShow();
		}
	}
	public void msetParagraphAttributes(long offset, long len,
			AttributeSet2 attrSet) {
		msetParagraphAttributes(offset, len, attrSet,
				AttributeUtils.hasAttribute(attrSet, -311, this));
	}
	/**
	 * Each paragraph touching offset..offset+len-1 gets its attributes merged with attrSet; with
	 * undo on, its old id and a clone of its other attributes are collected first. The special
	 * type is compared before the new id is set, so a paragraph whose type changes triggers a
	 * structure event. Example: offset 10, len 25 over paragraphs [0,20) and [20,40) gives e=34,
	 * visits both and stops at s=40. When attribute -8 is set the event grows to whole paragraphs,
	 * and direction 1 enables bidi.
	 */
	public void msetParagraphAttributes(long offset, long len,
			AttributeSet2 attrSet, boolean changeStruct) {
		long startOffset = getIterator(offset).getAreaStartOffset(this, offset);
		long endOffset = getIterator(offset).getAreaEndOffset(this, offset);
		if (offset < startOffset || len <= 0 || offset + len > endOffset) {
			return;
		}
		long end = offset + len;
		try {
			writeLock();
			attributePool.setShareCountSave(false);
			boolean hasExSpec = AttributeUtils.hasExtendedSpec(attrSet.getAttributes(this));
			
			ChangeEvent event = new ChangeEvent(this,
					offset, len, hasExSpec ? 1024 : 4,
							131072);
			event.setAttribute(2, Boolean.FALSE);
			int sheetId = getSysSheet().getSheetIndex();
			ArrayList<Integer> oldAttrs = null;
			ArrayList<short[]> otherAttr = null;
			if (getUndoFlag()) {
				oldAttrs = new ArrayList<Integer>();
				otherAttr = new ArrayList<short[]>();
				fireUndoableEditUpdate(new ParagraphAttrEdit(this, offset, len,
						attrSet, oldAttrs, otherAttr));
			}
			long e = offset + (len > 0 ? len - 1 : 0);
			int parType = attributePool.getParaSpecialType(attrSet);
			boolean isSpecTypeChanged = false;
			long s = offset;
			while (s <= e) {
				Paragraph ele = getParagraph(s);
				s = ele.getEndOffset(this);
				if (getUndoFlag()) {
					int attrsId = ele.getAttrsID();
					attrLib.replaceInt(-1, -1, -1, 268435469, attrsId, sheetId);
					oldAttrs.add(attrsId);
					short[] attrs = ele.getOtherAttr();
					if (attrs == null)
						otherAttr.add(null);
					else
						otherAttr.add((short[]) attrs.clone());
				}
				int curAttr = attributePool.addAttrToElement(ele, null, attrSet);
				if (!isSpecTypeChanged
						&& attributePool.getParaSpecialType(ele) != parType)
					isSpecTypeChanged = true;
				ele.setAttrsID(curAttr, this);
			}
			if (attributePool.getAttr(attrSet.getAttributes(this), -8)
            		!= Integer.MIN_VALUE) {
				long paraStart = getParagraph(offset).getStartOffset(this);
				long areaEnd = getAreaEndOffset(offset);
				long paraEnd = end < areaEnd ? getParagraph(end).getEndOffset(this)
						: areaEnd;
				event.setOffset(paraStart);
				event.setLength(paraEnd - paraStart);
				if(attributePool.getDirection(attrSet) == 1)
					setRequiresBidi(true);
			}
			boolean structChanged = changeStruct
					&& isSpecTypeChanged
					&& !TableUtils.isTableInRange(this,
							offset, e);
			// The affected paragraphs are reported as both removed and inserted nodes of their
			// composite parent, so structure listeners rebuild them. At the area end the lookup
			// steps back one character, since no element starts there.
			if (structChanged) {
				ArrayList<Paragraph> dels = new ArrayList<Paragraph>();
				long pos = offset;
				while (pos <= e) {
					Paragraph para = getParagraph(pos);
					pos = para.getEndOffset(this);
					dels.add(para);
				}
				ChangeEvent evt2 = new ChangeEvent(this,
						offset, len, 1, 0);
				Paragraph[] deleted = dels.toArray(new Paragraph[0]);
				boolean atAreaEnd = getAreaEndOffset(offset) == offset;
				ComposeElement comp = (ComposeElement) getRange(atAreaEnd ? offset - 1
						: offset);
				int childIndex = (int) comp.getChildIndex(this, atAreaEnd ? offset - 1
						: offset);
				ElementCursor[] curs = evt2.getPaths();
				Paragraph[] parents = {curs[curs.length - 1].element};
				int startIndex = childIndex - ElementTreeUtil.paragraphRowOf(this, offset,
						parents[0]);
				NodeInfo info = new NodeInfo(this, comp,
						childIndex, startIndex, deleted, deleted);
				evt2.setParagraphs(parents);
				evt2.addNodeInfo(info);
				evt2.setFlagged(false);
				fireStructureUpdate(evt2);
			}
			bidiStrategy.onChange(this, offset, len, true);
			fireChangedUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
		}
	}

	/**
	 * The event and undo edit cover whole paragraphs, from the start of offset's paragraph to the
	 * end of the paragraph holding offset+len-1; a length of 0 or less touches only offset's
	 * paragraph.
	 */
	public void msetParagraphStyle(long offset, long len, int arg2) {
		try {
			writeLock();
			attributePool.setShareCountSave(false);
			long e = offset + (len > 0 ? len - 1 : 0);
			long startOffset = getParagraph(offset).getStartOffset(this);
			long endOffset = getParagraph(e).getEndOffset(this);
			ChangeEvent event = new ChangeEvent(this, startOffset, endOffset
					- startOffset, 4, 131072);
			if (getUndoFlag()) {
				fireUndoableEditUpdate(new ParagraphAttrEdit(this, startOffset,
						endOffset - startOffset, arg2));
			}
			long s = offset;
			e = offset + (len > 0 ? len - 1 : 0);
			while (s <= e) {
				Paragraph ele = getParagraph(s);
				s = ele.getEndOffset(this);
				int curAttr = attributePool.addStyleToElement(ele, arg2, null);
				ele.setAttrsID(curAttr, this);
			}
			bidiStrategy.onChange(this, startOffset,
					endOffset - startOffset, true);
			event.markChanged();
			fireChangedUpdate(event);
			attributePool.setShareCountSave(true);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
			resetBalloonShow();
		}
	}
	/**
	 * Applies attrSet to every section from the one holding offset to the one holding
	 * offset+len-1; a section's id is rewritten only when the merge produced a different id.
	 */
	public void msetSectionAttributes(long offset, long len, AttributeSet2 attrSet) {
		try {
			writeLock();
			int count = getSectionCount(offset);
			if (count < 0)
				return;
			ChangeEvent event = new ChangeEvent(this, offset, len,
					4, 262144);
			long e = offset + (len > 0 ? len - 1 : 0);
			int startIndex = getSectionIndex(offset);
			int endIndex = getSectionIndex(e);
			for (int i = startIndex; i <= endIndex; i++) {
				Paragraph sec = getSectionElement(offset, i);
				int oldAttr = sec.getAttrsID();
				int curAttr = attributePool.addAttrToElement(sec, null,
						attrSet);
				if (oldAttr != curAttr) {
					sec.setAttrsID(curAttr, this);
				}
			}
			event.markChanged();
			fireChangedUpdate(event);
			attributePool.resetAttrMemory();
		} finally {
			writeUnlock();
			resetBalloonShow();
		}

	}
	public long[] nextRevision(long paramLong1, long paramLong2,
			boolean paramBoolean, long[] paramArrayOfLong) {
		return paramArrayOfLong;
	}
	@Override
	public void paste(long offset, ContentHolder content) {
		FontCache.resetLatinCache((STAttrStyleManager) null);
		ElementBuilder builder = new ElementBuilder((short) 111);
		builder.commit(this, offset, (SheetSnapshot) content);
	}

	@Override
	public void paste(long offset, ClipItem item) {
		getIterator(offset).prevPaste(offset, item);
		mpaste(offset, item);
		getIterator(offset).postPaste(offset, item);
	}

	@Override
	public void paste(ContentHolder content, ComposeElement parent) {
	}
	public void pasteInPGTextOjbect(long offset, ClipItem item) {
	}
	public void pastePH(long paramInt, boolean paramBoolean, CopyContext paramCopyContext,
			Paragraph paramParagraph) {
	}
	public void preRemoveUpdate(DocumentEvent changeEvent) {
	}

	public long[] previousRevision(long paramLong1, long paramLong2,
			boolean paramBoolean, long[] paramArrayOfLong) {
		return paramArrayOfLong;
	}

	@Override
	public final synchronized void readLock() {
		readLock(0);
	}

	@Override
	public final synchronized void readLock(int structFlag) {
		readLock0(structFlag);
	}

	@Override
	public final synchronized void readUnlock() {
		readUnlock(0);
	}

	@Override
	public final synchronized void readUnlock(int structFlag) {
		readUnlock0(structFlag);
	}

	public void rejectRevisions(Paragraph paramsp, long paramLong1,
			long paramLong2, int paramInt) {
	}
	@Override
	public void remove(long offset, long len) {
		mremove(offset, len);
	}

	public void removeDocTracker(DocumentListener paramDocumentListener,
			byte paramByte) {
	}
	@Override
	public void removeDocumentListener(IDocumentListener listener) {
		getEventListenerList().remove(IDocumentListener.class, listener);
	}

	/**
	 * Removes only document listeners; undo listeners stay registered.
	 */
	public void removeDocumentListeners() {
		EventListenerList listenerList = getEventListenerList();
		if (listenerList != null
				&& listenerList.getListenerCount(IDocumentListener.class) > 0) {
			IDocumentListener[] listeners = listenerList
					.getListeners(IDocumentListener.class);
			for (int i = 0; i < listeners.length; i++)
				listenerList.remove(IDocumentListener.class, listeners[i]);
		}
	}
	public void removeForFtRevision(long off, long len) {
	}
	public void removeLastPara(ComposeElement ele) {}
	@Override
	public void removeOffset(long onset, long offset,
			boolean isFrontRemove) {
		ElementTreeUtil.updateOffsetsBackward(this,
				getRoot(onset), onset + offset, offset,
				isFrontRemove);
	}

	public void removePH(long paramLong) {
	}
	/**
	 * 根据ID移去给定位置。
	 * @param id 位置索引
	 */
	public synchronized void removePosition(int id, long hint) {
		getPM().removePosition(id, hint);
	}
	@Override
	public void removeShapeLeaf(long paramLong) {
	}
	@Override
	public void removeShapeLeaf(long paramLong1, long paramLong2) {
	}
	public void removeStyle(String arg0) {
	}
	@Override
	public void removeUndoListener(IUndoListener l) {
		getEventListenerList().remove(IUndoListener.class, l);
		if (l == this.undoListener) {
			this.undoListener = null;
		}
	}
	@Override
	public void replace(long offset, long len, String replace, AttributeSet2 attrSet) {
		getIterator(offset).replace(offset, len, replace, attrSet);
	}
	@Override
	public boolean replaceText(long start, long len, String type) {
		if (type == null || type.length() == 0
				|| type.indexOf('\n') != -1 || type.indexOf('\r') != -1) {
			return false;
		}
		ElementCursor path = getLeafPath(start);
		Paragraph ele = path.getElement();
		long endOffs = start + len;
		if(endOffs > path.getEndOffset()){
			ElementCursor.recycle(path);
			return false;
		}
		if(endOffs == path.getEndOffset()){
			char[] cs = ((TextLeafElement) ele).getChars();
			char c = cs[cs.length - 1];
			if((c == '\n' || c == '\r' || c == '\f') 
					&& (type.charAt(type.length() - 1) != '\n' || type.charAt(type.length() - 1) != '\r'
							|| type.charAt(type.length() - 1) != '\f')){
				ElementCursor.recycle(path);
				return false;
			}
		}

		try {
			writeLock();
			ChangeEvent event = new ChangeEvent(this, start, len, 4, 0);

			long offs = path.getStartOffset();
			long dt = type.length() - len;
			boolean frontExpend = start == path.getParent().getStartOffset(this);
			if (dt > 0) {
				insertOffset(start, dt, !frontExpend);
			} else if (dt < 0) {
				removeOffset(start, -dt, true);
			}
			String oldCont = new String(((TextLeafElement) ele).getChars(),
					(int) (start - offs), (int) len);
			((TextLeafElement) ele).replaceChars(
					(int) (start - offs), (int) len, type.toCharArray(),
					0, type.length());
			fireUndoableEditUpdate(new ReplaceTextEdit(this, start, len, oldCont, type));
			fireChangedUpdate(event);
		} finally {
			ElementCursor.recycle(path);
			writeUnlock();
		}

		return true;
	}

	/**
	 * Reports true when the auxiliary sheet's flag at row 1, column 5 is TRUE or the document
	 * language type is 1.
	 */
	public boolean requiresBidi() {
		boolean bre = false;
		if(Boolean.TRUE.equals(CodeClassifier.getValue(auxSheet, 1, 5))){
			return true;
		}
		if(attributePool.getDocLanguageType(this) == 1){
			bre = true;
		}
		return bre;
	}
	public void resetBalloonShow() {
	}
	@Override
	public void resetNoTrackWarning() {
	}
	@Override
	public void resumeFireStructureUpdate() {
		stopStructEvent = false;
		if (structEvent != null) {
			fireStructureUpdate(structEvent);
		}
		structEvent = null;
	}
	@Override
	public void setAttrsID(int attrsID) {
		attrLib.replaceInt(268435467, attrIndex, getSysSheet().getSheetIndex(), 268435467, attrsID, getSysSheet().getSheetIndex());
		attrIndex = attrsID;
	}
	public void setCanEditByZeroFlag(boolean canEdit) {
	}

	
	@Override
	public void setContentType(int contentType) {
		this.contentType = contentType;
		this.attributePool.setEditorType(contentType);
	}

	@Override
	public void setDocAttributes(AttributeSet2 attrSet) {
		try {
			accessLock();
			msetDocAttributes(attrSet);
		} finally{accessUnlock();}
	}

	@Override
	public void setDocAttributes(AttributeSet2 attrSet, boolean updated) {
		msetDocAttributes(attrSet, updated);
	}

	public void setDocType(byte type) {
		this.docType = type;
	}

	@Override
	public void setFlag(int id, boolean flag) {
		undoflags = (flag ? undoflags | (1 << id) : undoflags & ~(1 << id));
	}
	public void setHideInkMark(boolean hideInkMark) {
	}
	@Override
	public void setInEquPaste(long paramLong) {
	}
	protected void setIterator(long off, ElementIterator it) {
		// Uses the same threshold as getIterator, so an iterator set for an offset is the one
		// later returned for every offset in its range.
		iterators[off >= 5764607523034234880L ? 1 : 0] = it;
	}

	@Override
	public void setLeafAttributes(long offset, long len, AttributeSet2 attrSet) {
		if (offset < 0 || len <= 0) {
			return;
		}
		try {
			accessLock();
			msetLeafAttributes(offset, len, attrSet);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setLeafStyle(long offset, long len, int arg2) {
		if (offset < 0 || len <= 0) {
			return;
		}
		try {
			accessLock();
			msetLeafStyle(offset, len, arg2);
		} finally {
			accessUnlock();
		}
	}
	@Override
	public void setNoTrackWarning() {
	}
	@Override
	@Deprecated
	public void setParagraphAttributes(long start, int len, int arg2,
			AttributeSet2 attrSet) {
		if(start < 0 ){
			return;
		}
		try {
			accessLock();
		} finally{
			accessUnlock();
		}
	}
	/**
	 * 段落修改
	 */
	@Override
	public void setParagraphAttributes(long offset, long len,
			AttributeSet2 attrSet) {
		if (offset < 0 || len <= 0)
			return;
		try {
			accessLock();
			msetParagraphAttributes(offset, len, attrSet);
		} finally {
			accessUnlock();
		}

	}

	@Override
	public void setParagraphStyle(long offset, long len, int arg2) {
		if (offset < 0 || len <= 0) {
			return;
		}
		try {
			accessLock();
			msetParagraphStyle(offset, len, arg2);
		} finally {
			accessUnlock();
		}
	}

	/**
	 * 根据ID设置给定位置。
	 * @param id
	 *            位置索引
	 * @param hint
	 *            位置信息
	 */
	@Override
	public synchronized void setPosition(int id, long hint) {
		getPM().setPosition(id, hint);
	}
	public void setPrintAuxSheet(DoorsRecord record) {
		printAuxSheet = record;
	}
	@Override
	public void setPrintConstructDoc(boolean isPrintConstructDoc) {
		this.isPrintConstructDoc = isPrintConstructDoc;
	}
	public void setRemoveCrossPara(boolean isRemoveCrossPara) {
		this.isRemoveCrossPara = isRemoveCrossPara;
	}
	/**
	 * A false flag does nothing. A true flag sets the document language type to 1 when it is not
	 * already 1, through msetDocAttributes without a change event, and sets the auxiliary sheet's
	 * flag at row 1, column 5 to TRUE when it is not already.
	 */
	public void setRequiresBidi(boolean flag) {
		boolean val = flag
				&& flag != (attributePool.getDocLanguageType(this) == 1);
		if (val) {
			SimpleAttributeSet attrSet = new SimpleAttributeSet();
			attributePool.setDocLanguageType(attrSet,
					1);
			msetDocAttributes(attrSet, false);
		}
		if (flag && 
				!Boolean.TRUE.equals(CodeClassifier.getValue(auxSheet, 1, 5))) {
			CodeClassifier.setRangeValue(this, auxSheet, 1,
					5, Boolean.TRUE);
		}
	}
	@Override
	public final void setRevisionViewMode(int newValue) {
	}
	
	public final void setRevisionViewType(int newValue) {
	}
	@Override
	public void setSectionAttributes(long offset, long len, AttributeSet2 attrSet) {
		try {
			accessLock();
			msetSectionAttributes(offset, len, attrSet);
		} finally {
			accessUnlock();
		}
	}

	@Override
	public void setTBAttribute(long offset, long len, AttributeSet2 attrSet) {
		int count = getSectionCount(offset);
		if (count < 0)
			return;
		ChangeEvent event = new ChangeEvent(this, offset, len, 4,
				262144);
		long e = offset + (len > 0 ? len - 1 : 0);
		int startIndex = getSectionIndex(offset);
		int endIndex = getSectionIndex(e);
		for (int i = startIndex; i <= endIndex; i++) {
			Paragraph sec = getSectionElement(offset, i);
			int oldAttr = sec.getAttrsID();
			int curAttr = attributePool.addAttrToElement(sec, null, attrSet);
			if (oldAttr != curAttr) {
				sec.setAttrsID(curAttr, this);
			}
		}
		event.markChanged();
		fireChangedUpdate(event);
		attributePool.resetAttrMemory();

		getSysSheet().setModified(true);
	}


	@Override
	public void setTBDocAttribute(long offset, long len, AttributeSet2 attrSet) {
		Paragraph textRange = getTextRange(offset);
		if(textRange == null)
			return;
		long rootOffset = textRange.getStartOffset(this);
		long newLen = textRange.getLength(this);
		ChangeEvent event = new ChangeEvent(this, rootOffset, newLen, 4,
				1048576);
		boolean hasEditRight = getUndoFlag();
		short[] src = attributePool.addAttrToShortArray(getAttributes(this),
				attrSet);
		setAttrsID(attributePool.addAttrToPool(src, 268435467));
		event.markChanged();
		fireChangedUpdate(event);
		attributePool.resetAttrMemory();
	}


	@Override
	public void setTableList(ArrayList<TableModel> list) {
	}
	@Override
	public void setTrackRevisions(boolean enableFt) {
	}
	public void setViewType(int viewType) {
	}
    /**
     * 重新刷新界面
     */
    @Override
    @Deprecated
	public void styleChanged(long offset, long len) {
		try {
			writeLock();
			fireChangedUpdate(new ChangeEvent(this, offset, len, 4,
					1048576));
		} finally {
			writeUnlock();
		}

	}
	/**
	 * 暂停触发结构变化事件
	 */
	@Override
	public void suspendFireStructureUpdate() {
		stopStructEvent = true;
		structEvent = null;
	}
	@Override
	public String toString() {
	    StringBuilder buf = new StringBuilder();
	    buf.append("Type:").append(getContentType());
	    buf.append("Doc: ").append(mainSheet.getSheetIndex());
	    buf.append("Aux:").append(auxSheet.getSheetIndex());
	    buf.append("Editing Range: ");
	    return buf.toString();
	}

	@Override
	public final synchronized void writeLock() {
		try {
			while ((numReaders > 0) || (currWriter != null)) {
				if (Thread.currentThread() == currWriter) {
					if (notifyingListeners) {
						ErrorLog.logError("WP235018", new Exception("监听过程试图修改Document"));
					}
					numWriters += 1;
					return;
				}
				wait();
			}
			currWriter = Thread.currentThread();
			numWriters = 1;
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235018", new Exception("获去Document写请求失败"));
		}
	}
	
	@Override
	public final synchronized void writeUnlock() {
		if (--numWriters <= 0) {
			numWriters = 0;
			currWriter = null;
			notifyAll();
		}
		mainSheet.setModified(true);
	}
}
