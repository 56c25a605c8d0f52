package emo.wp.model;

import com.javax.swing.event.EventListenerList;

import emo.commonkit.pool.IntList;
import app.table.model.TableModel;
import app.ui.widget.PositionCache;
import emo.commonkit.font.FontCache;
import emo.format.font.FontNames;
import app.doors.AttributeTable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.doors.undo.Edit;
import app.layout.SmartArtFacade;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import app.table.model.TableModel;
import app.table.action.DocumentChecker;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.StateFlags;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.EditablePositionModel;
import emo.doc.model.ElementIterator;
import emo.api.text.model.Caret;
import emo.doc.model.IBidiStrategy;
import emo.doc.model.CopyContext;
import emo.doc.model.DocumentListener;
import emo.doc.model.IDocumentListener;
import emo.doc.model.PageModelInterface;
import emo.doc.model.IUndoListener;
import emo.doc.model.Paragraph;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.AreaDirector;
import emo.simpletext.model.BidiRun;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementEvent;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.LevelRunCache;
import emo.simpletext.model.NodeInfo;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextPositionCache;
import emo.simpletext.model.TextRangeElement;
import emo.simpletext.model.TextRunCache;
import emo.simpletext.model.TextSegment;
import emo.doors.undo.AbstractUndoEdit;
import emo.simpletext.model.undo.UndoManager;
import emo.simpletext.section.SectionAttrHelper;
import emo.simpletext.table.zoom.ZoomData2;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListHandler;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.funcs.zoom.ZoomHandler;
import emo.wp.layout.LayoutHelper;
import emo.wp.layout.WatermarkDialogs;
import emo.wp.model.proxy.CursorProxy;
import emo.wp.model.proxy.ProxyRangeOperations;
import emo.wp.model.edit.FrameEdit;
import emo.wp.model.edit.OffsetEdit;
import emo.wp.model.edit.ParaAttrEdit;
import emo.wp.model.edit.ParaRangeEdit;
import emo.wp.model.edit.PooledEdit;
import emo.wp.model.edit.SectionAttrEdit;
import emo.wp.model.edit.SheetAttrEdit;
import emo.wp.model.edit.StringEdit;
import emo.wp.model.edit.StyleEdit;
import emo.wp.model.edit.UpdateEdit;
import emo.wp.pastelink.LinkRangeHandler;
import emo.wp.pastelink.LinkUpdateTask;

import java.util.ArrayList;
import java.util.EventListener;

public class WPDocument implements AttributeSet2, EditablePositionModel, RangeAdjuster, Cloneable{
	public static transient boolean suppressDefaults;
	private static final Object[] EMPTY_CACHE = new Object[0];
	
	private byte editMode;
	private ArrayList<TableModel> tableList;
	private LinkUpdateTask updateTask;
	private WPShapeView shapeView;
	private TextPositionCache[] areaCaches;
	private boolean dataValid;
	private boolean printConstructDoc;
	private boolean paragraphsJoined;
	private transient RangeAdjuster[] rangeAdjusters;
	private ProxyDocument proxyDocument;
	private boolean locked;
	private boolean shapeFlag;
	private boolean hidingFlag;
	private boolean supportTrackChange;
	private boolean supportPageNum;
	private boolean supportFt;
	private ProxyRangeOperations proxyRangeOperations;
	private long stampA;
	private long stampB;
	private boolean rebuildFlag;
	private boolean suspendedFlag;
	private transient boolean noTrackWarning;
	private boolean markFlag;
	/** Set on the scratch document a range copy is built in (DocumentEditHelper.copyDocumentRange). */
	private boolean copyMode;
	
	private boolean structureFlag;
	private boolean dirty;
	private transient EditableObject[] formats;
	
	private int revisionViewMode;
	private WPDocument sourceDocument;
	private boolean hasSysSheetAttrs;
	private ArrayList<WPDocument> synchDocuments;
	private boolean firingEvent;
	private boolean structureUpdateSuspended;
	private DocumentEvent pendingStructureEvent;
	private int readerCount;
	private Thread currentWriter;
	private int writeDepth;
	private int attrsID;
	private Thread accessThread;
	private DocumentHolder[] handlers;
	private int flags;
	private IUndoListener undoListener;
	// The selection stored in the file (start, end) and whether it was read.
	private long savedSelectionStart;
	private long savedSelectionEnd;
	private boolean savedSelectionValid;
	private EventListenerList listenerList;
	private ElementIterator[] iterators;
	private boolean editable;
	private transient Object[] directorCache;
	private transient boolean canEditByZero;
	public transient boolean notifyEnabled;
	private boolean printingFlag;
	private long equPasteOffset;
	private boolean contentChanged;
	private int contentType;
	public transient boolean nullType;
	private DoorsRecord docSheet;
	private DoorsRecord auxSheet;
	AttributeTable sharedAttrs;
	protected AttributeStyleManager attrManager;
	private OffsetTable offsetTable;
	private IBidiStrategy bidiStrategy;
	private CompositeNode compositeNode;
	private RevisionEditor revisionEditor;
	private ExportResources revisionHandler;
	private PositionCache positionCache;
	private transient boolean needsRepair;

	
	public WPDocument() {
		
		this.revisionViewMode = -1;
		this.listenerList = new EventListenerList();
		this.iterators = new ElementIterator[2];
		this.editable = true;
		this.directorCache = EMPTY_CACHE;
		this.canEditByZero = true;
		this.notifyEnabled = true;
		this.printingFlag = false;
		this.equPasteOffset = -1;
		this.contentChanged = true;
	}

	public WPDocument(DoorsRecord sysSheet) {
		this(sysSheet, 0);
	}

	
	public WPDocument(DoorsRecord sysSheet, int type) {
		this(sysSheet, type, null);
	}
	
	
	public WPDocument(DoorsRecord sysSheet, int type, ElementIterator iter) {
		
		this();

		try {
			
			writeLock();

			this.contentType = type == -1 ? 0 : type;
			nullType = type == -1;

			boolean formatFrom = sysSheet.resolveStyleId() == 1;
			
			this.docSheet = formatFrom ? sysSheet.getMainSheet() : sysSheet;
			this.auxSheet = formatFrom ? sysSheet : sysSheet.getAuxSheet();
			
			getSysSheet().setBatching(true);
			this.sharedAttrs = sysSheet.getOwner().getRecordCache();

			WpTextUtils.initDocumentElements(this.contentType, this);
			this.attrManager = new AttributeStyleManager(this, this.contentType);
			
			this.offsetTable = OffsetTable.getInstance(this);
			this.bidiStrategy = LevelRunCache.getCache(this.docSheet);
			this.compositeNode = new CompositeNode(this);
			
			if (type != -1 && !suppressDefaults) {
				WpTextUtils.initIterator(this, type);
			}
			this.initSysSheetFlags(this.contentType);
			this.addDocTracker(TableDefaults.createTracker(this.contentType, (EditablePositionModel) this), (byte) 0);

			initAttrs(sysSheet, this.contentType);
			
			updateSupportFt();
			if (!isSpecialType(this.contentType)){
				this.convertLegacyText();
			}
			this.addParaEndOffsets();
			if (type == 0 || type == 2 || type == 1) {
				this.initPageViewZoom();
			}
			
			if (ContentTypeUtil.isWPType(this.contentType)) {
				this.initFullHalfAngle();
			}
			
			if (type == -1 && this.revisionEditor == null || this.isTrackRevisions() && this.revisionEditor == null) {
				RevisionEditor e = new RevisionEditor(this);
				this.revisionEditor = e;
				this.addDocTracker(e, e.getTrackerType());
			}
			
			this.positionCache = PositionCache.getInstance(this.getSysSheet());
			if (sysSheet.getOwner().isRepairNeeded() || 265537 == sysSheet.getSheetId() || needsRepair){
				ElementTreeUtil.updateSheetIndexes(sysSheet.getMainSheet(), this);
				if (needsRepair){
					setPrintingFlag(true);
					needsRepair = false;
				}
			}
			if (isSupportFt() && SheetTagUtil.count(this.auxSheet, 89) > 0) {
				TableUtils.loadTables(this); 
				ensureSectionBreak(this, this.contentType);
			}
			this.updateSupportFlags(this.contentType);
			if (ContentTypeUtil.isWPType(this.contentType)) {
				this.initAreas(6);
			}
			this.addDocumentListener(SmartArtFacade.getHandler());
		} finally {
			
			this.writeUnlock();
			getSysSheet().setBatching(false);
			
		}
	}
	
	
	private synchronized void acquireAccess() {
		try {
			while (this.accessThread != null) {
				if (Thread.currentThread() == this.accessThread) {
					throw new IllegalStateException("\u5bf9\u4e0d\u8d77\uff0c\u8fdd\u6cd5\u4e86IDocTacker\u4e0d\u5141\u8bb8\u8c03\u7528IMutalbeDocument \u7684API\u7684\u89c4\u5219\u3002");
				}
				wait();
			}
			this.accessThread = Thread.currentThread();
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235018", new Exception("\u8c03\u7528IMutableDocumentAPI\u5931\u8d25"));
		}
	}

	

	private synchronized void releaseAccess() {
		this.accessThread = null;
		notifyAll();
	}

	

	private long hiddenSpan(AttributeSet2 parentA, AttributeSet2 eleA, LayoutContext layoutContext, long length) {
		if (this.attrManager.isHiddenForView(eleA, parentA, layoutContext, true)) {
			return length;
		}
		if (this.attrManager.isFieldHidden(eleA)) {
			return length;
		}
		return 0;
	}

	/**
	 * Finds the offset behind the deepest last paragraph of the element.
	 */
	private long computeEndOffset(Paragraph el) {
		if (el == null) {
			return 0;
		}

		long pstart = el.getEndIndex(this);
		long startIndex = el.getStartIndex(this);
		while (pstart >= startIndex) {
			Paragraph elc = el.getChildOfIndex(this, pstart);
			if (elc == null) {
				pstart = el.getPrevIndex(this, pstart);
			} else {
				if (elc.getType(this) == 3) {
					return ((TextRangeElement) elc).getStartOffset(this)
							+ ElementTreeUtil.rowLength(this, el.getSheet(this), (int) pstart);
				} else {
					return computeEndOffset(elc);
				}
			}
		}
		return 0;
	}

	
	private <T extends Caret> T findCachedDirector(Class<T> cc) {
		Object[] cache = this.directorCache;
		for (int i = cache.length - 2; i >= 0; i -= 2) {
			if (cache[i] == cc) {
				return (T) cache[i + 1];
			}
		}
		return null;
	}

	
	private void removeLeaves(long offset, long length, ChangeEvent ev) {
		ParagraphEditor.INSTANCE.applyEdit(offset, length, ev);
		this.bidiStrategy.removeRange(this, offset, length, true);
	}

	
	private void addLeaves(long offset, long length, Paragraph[] addList, int inf, ChangeEvent ev) {
		ParagraphEditor.INSTANCE.replaceElements(offset, length, addList, inf, ev);
		this.bidiStrategy.insertRange(this, offset, length, true);
	}

	
	private void insertLeaves(long offset, long length, Paragraph[] addList, ChangeEvent ev) {
		this.addLeaves(offset, length, addList, -2, ev);
	}
	
	
	private void ensureLanguageMark(DoorsRecord sysSheet) {
		if (this.attrManager.getDocLanguageType(this) == 1
				&& !Boolean.TRUE.equals(SheetTagUtil.getValue(sysSheet, 1, 5))) {
			SheetTagUtil.setValue(this, sysSheet, 0, 12, Boolean.TRUE);
		}
	}
	
	
	private void initAttrs(DoorsRecord sysSheet, int type) {
		
		if (!(sysSheet.getValue(1, 0) instanceof Integer)) {
			return;
		}
		
		Integer id = this.hasSysSheetAttrs ? (Integer) sysSheet.getValue(1, 0) : null;
		this.attrsID = id != null ? id.intValue() : this.attrManager.addAttrToPool(new short[0], 268435467);
		if (this.hasSysSheetAttrs) {
			AuxSheetUtil.setValue(this, getSysSheet(), 1, 0, new Integer(attrsID));
		}
		this.sharedAttrs.replaceInt(-1, -1, -1, 268435467, this.attrsID, this.getSysSheet().getSheetId());
		this.ensureLanguageMark(sysSheet.getAuxSheet());

	}
	
	
	private void ensureSectionBreak(Document2 doc, int type) {
		if (ContentTypeUtil.isWPType(type)) {

			ComposeElement section = (ComposeElement) doc.getSectionElement(doc.getSectionCount() - 1);
			if (section != null) {
				int row = section.getEndRow();
				if (((Paragraph) section.getSheet().getCell(row, 0)).getType(doc) == 0) {
					Paragraph[] removeList = new Paragraph[0];

					long length = doc.getLength(0L);
					Paragraph[] addList = new Paragraph[] {
							ElementFactory.createElementFromRange(doc, null, length, length + 1L) };
					this.applyRowChange(section, doc, section.getEndRow() + 1, 0, 1, removeList, addList);
					ElementFactory.shiftElementRows(doc, 101, doc.getSectionCount() - 1, 1, false); // choice: updateArea joined to shiftElementRows (same (doc, area row, index, delta, flag) pattern as HeaderFooterBase)
					Paragraph[] lineList = new Paragraph[] {
							ElementFactory.createTextElement(doc, null, new char[] { '\n' }) };

					this.applyRowChange(section, doc, section.getEndRow(), 1, 0, removeList, lineList);
				}
			}

		}
	}
	
	private void adjustParagraphs(Paragraph el, long[] offset) {
		if (el == null) {
			return;
		}

		long pstart = el.getEndIndex(this);
		long startIndex = el.getStartIndex(this);
		for (; pstart >= startIndex; pstart = el.getPrevIndex(this, pstart)) {
			Paragraph elc = el.getChildOfIndex(this, pstart);
			if (elc == null || elc.getType(this) != 3
					|| attrManager.getParaSpecialType(elc.getAttributes()) == 0) {
				if (elc == null || elc.getType(this) != 0
						&& attrManager.getParaSpecialType(elc.getAttributes()) != 0) {
					this.adjustParagraphs(elc, offset);
					continue;
				}
				TableModel model = TableUtils.getTableOfParagraph(elc, this);
				if (model != null) {
					DoorsRecord sheet = el.getSheet(this);
					int paraIndex = (int) pstart;
					if (!(sheet.getCell(paraIndex, 1) instanceof TextLeafElement)) {
						sheet.removeObject(paraIndex, 1);
					}
				}
				// the table tree and the table itself must both exist
				// choice: the table list stands for the table tree, the table's sheet for the table
				if (model != null && TableUtils.getTableList(this) != null
						&& TableUtils.getSheetAt(this, model.getSheetID()) != null) {
					this.adjustParagraphs(elc, offset);
					continue;
				}
				int specialType = PackedTable.lookup(elc.getOtherAttr(), 16048);
				SimpleAttributeSet noAttr = new SimpleAttributeSet();
				this.attrManager.setParaSpecialType(noAttr, Integer.MIN_VALUE);

				elc.setAttrsID(this.attrManager.addAttrToElement(elc, null, noAttr), this);
				this.attrManager.resetAttrMemory();
				if (elc.getOtherAttr() != null) {
					elc.setOtherAttr(null);
					SheetTagUtil.setValue(this, this.getAuxSheet(), 89, specialType, null);
				}
			} else {
				TextRangeElement tp = (TextRangeElement) elc;
				long startOffset = tp.getStartOffset(this);
				if (ElementTreeUtil.rowLength(this, el.getSheet(this), (int) pstart) == offset[0] - startOffset) {
					tp.setEndPos(offset[0]);
					offset[0] = startOffset;
					continue;
				}
			}
			this.needsRepair = true;
		}
	}
	
	private void applyRowChange(ComposeElement ce, Document2 doc, int row, int type, int inf, Paragraph[] removeList,
			Paragraph[] addList) {
		DoorsRecord sheet = ce.getSheet();

		if (inf == 0) {
			SheetTagUtil.setRowElements(doc, sheet, row, type, removeList.length, addList);
		} else if (inf == 1) {
			SheetTagUtil.insertComposeRows(ce, doc, sheet, row, removeList.length, addList);
		}
	}

	private synchronized <T extends Caret> void cacheDirector(Class<T> cc, Caret d) {

		if (d == null) {
			return;
		}

		if (!cc.isInstance(d)) {
			return;
		}
		Object[] cache = this.directorCache;
		if (cache == EMPTY_CACHE) {
			this.directorCache = new Object[] { cc, d };
			return;
		}

		for (int i = cache.length - 2; i >= 0; i -= 2) {
			if (cache[i] == cc) {
				break;
			}
		}

		cache = this.directorCache;
		int len = cache.length;
		Object[] newC = new Object[len + 2];
		System.arraycopy(cache, 0, newC, 0, len);
		newC[len] = cc;
		newC[len + 1] = d;
		this.directorCache = newC;
	}

	
	private boolean containsSynch(Document2 doc) {
		if (this.synchDocuments == null || this.synchDocuments.size() == 0) {
			return false;
		}
		return this.synchDocuments.indexOf(doc) != -1;
	}
	
	
	private void checkJoinParagraphs(long offset, long length, ChangeEvent ev) {
		ElementIterator in = getIterator(offset);
		if (in.isRemoveJoinPre(offset, length, ev, (short) 111)) {
			Paragraph p0 = this.getParagraph(offset);
			
			long endOfPara = this.getAreaEndOffset(offset);
			long endOffset = length + offset;
			
			Paragraph p1 = this.getParagraph(endOfPara > endOffset ? endOffset : endOfPara - 1);
			if (p0 != p1) {
				boolean b0 = p0.getStartOffset(this) == offset;
				boolean b1 = p1.getStartOffset(this) == endOffset;
				boolean b2 = p1.getEndOffset(this) == endOffset;
				boolean bLeft = (b0 && (b1 || b2)) == false;
				if (bLeft && ElementFactory.isSameAttrs(p0, p1) == false) {
					if (this.getUndoFlag()) {
						this.fireUndoableEditUpdate(new ParaAttrEdit(this, p1, offset, 0L));
					}
				}
			}
		}
	}
	
	private void repairRangeStart(DocumentEvent ev) {

		long offset = ev.getOffset();
		long length = ev.getLength();

		if (TableDefaults.getAreaType(offset) == 0) {
			// choice: before a removal the sections it spans are joined (section director 101) and their header/footer slots go (director 102)
			ElementFactory.removeAreaRange(this, offset, length);
			this.getAreaDirector((short) 102).removeRange(offset, length);
		}
	}
	
	private boolean isSpecialType(int type) {
		return type == 15 || type == 16 || type == 17 || type == 18;
	}
	
	private long clampOffset(long offset) {
		if (offset < 0) {
			return 0;
		}
		long endOffset = this.getAreaEndOffset(offset);

		if (offset >= endOffset) {

			long preOffset = endOffset - 1;
			return preOffset > 0 ? preOffset : 0;
		}
		return offset;
	}
	
	private void initSysSheetFlags(int type) {

		this.hasSysSheetAttrs = type != 12
				&& type != 7
				&& type != 19
				&& type != 6
				&& this.getSysSheet().getRootTag() != 0;

		if (this.hasSysSheetAttrs && SheetTagUtil.getValue(this.getSysSheet(), 19, 3) == null) {
			int[] pageSetting = AppSettings.getDefaultFormatArray();
			AuxSheetUtil.setValue(this, this.getSysSheet(), 19, 3, pageSetting);
		}
	}
	
	private TextPositionCache areaFor(long offset) {
		TextPositionCache[] caches = areaCaches;
		if (caches == null) {
			return null;
		}
		int area = (int) (offset >> 60);
		if (area < 0 || area > 5) {
			return null;
		}
		if (caches[area] == null) {
			caches[area] = new TextPositionCache();
		}
		return areaCaches[area];
	}

	private final synchronized void acquireRead(int type) {
		try {
			while (this.currentWriter != null) {
				if (this.currentWriter == Thread.currentThread()) {
					if (type == 2) {
						this.setDataValid(true);
					}
					return;
				}
				wait();
			}
			if (type == 2) {
				this.setDataValid(true);
			}
			this.readerCount++;
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235019", new Exception("\u83b7\u53bbDocument\u8bfb\u8bf7\u6c42\u5931\u8d25\u3002"));
		}
	}

	private final synchronized void releaseRead(int type) {

		if (this.currentWriter == Thread.currentThread()) {
			if (type == 2) {
				this.setDataValid(false);
			}
			return;
		}
		if (this.readerCount <= 0) {
			ErrorLog.logError("WP235020", new Exception("\u8c03\u7528\u8bfb\u9501\u5b9a\u7684\u5199\u6cd5\u4e0d\u914d\u5bf9\u3002"));
		}
		this.readerCount--;

		if (type == 2) {
			this.setDataValid(false);
		}
		notify();
	}
	
	private void initAreas(int type) {
		this.areaCaches = new TextPositionCache[6];
	}
	
	
	private void updateSupportFlags(int type) {
		this.supportTrackChange = type >= 0 && type <= 5;
		this.supportPageNum = type >= 0 && type <= 5;
	}

	private void setDataValid(boolean valid) {

		this.dataValid = valid;
		if (areaCaches != null) {
			for (int i = areaCaches.length - 1; i >= 0; i--) {
				if (areaCaches[i] != null) {
					areaCaches[i].invalidate();
				}
			}
		}
	}

	private void convertLegacyText() {
		if (this.auxSheet != null && SheetTagUtil.getValue(this.auxSheet, 1, 6) != null) {
			try {
				Class<?> cls = Class.forName("emo.wp.cf.TextP132to131");
				Class[] paraType = { DoorsRecord.class, Document2.class };
				Object[] args = { docSheet, this };
				cls.getConstructor(paraType).newInstance(args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void addParaEndOffsets() {
		
		if (this.docSheet.getRootTag() != 0) {
			for (int i = 0; i < 5; i++) {
				Paragraph root = this.getRoot(i * 1152921504606846976L);
				if (root != null) {
					if (needsRepair){
						break;
					}
					addParaEndOffset(this, root);
				}
				
			}
		}

		int count = SheetTagUtil.count(this.auxSheet, 23);
		for (int i = 0; i < count; i++) {
			Paragraph root = SheetTagUtil.getElement(this.auxSheet, 23, i);
			if (root != null){
				if (needsRepair){
					return;
				}
				addParaEndOffset(this, root);
			}
		}
	}

	private void initPageViewZoom() {

		ZoomData2 zoom = this.defaultZoom();
		if (zoom != null) {
			SimpleAttributeSet attr = new SimpleAttributeSet();
			this.attrManager.setPageViewZoom(attr, zoom);
			short[] newAttr = attrManager.addAttrToShortArray(getAttributes(this), attr);
			
			setAttrsID(this.attrManager.addAttrToPool(newAttr, 268435467));
		}
	}

	private void initFullHalfAngle() {
		if (PackedTable.lookup(this.getAttributes(this), -372) == Integer.MIN_VALUE) {
			SimpleAttributeSet attr = new SimpleAttributeSet();
			this.attrManager.setDocFullAngleHalfAngle(attr, WPAttrUtil.getDefault(-372, this.contentType) == 1);
			short[] newAttr = attrManager.addAttrToShortArray(getAttributes(this), attr);

			setAttrsID(this.attrManager.addAttrToPool(newAttr, 268435467));
		}
	}

	protected ZoomData2 defaultZoom() {

		if (!this.attrManager.getPageViewZoom(this).equals(ZoomHandler.DEFAULT_ZOOM)) {
			return null;
		}
		
		ZoomData2 data = AppSettings.getStoredObject(0);
		return data == null ? new ZoomData2((short) 100, (byte) -1,
				(byte) -1, (byte) -1, 0) : data;
	}

	public void setEditMode(byte mode) {
		this.editMode = mode;
	}

	/** Sets the edit mode a new document starts in. choice: the default mode is the edit mode of setEditMode. */
	public void setDefaultMode(int mode) {
		setEditMode((byte) mode);
	}
	
	public void clearHandler(int type) {
		DocumentHolder[] holders = this.handlers;
		if (holders[type] != null) {
			holders[type] = null;
		}
	}

	public synchronized void movePosition(int positionid, long offset) {
		getPM().setPosition(positionid, offset);
	}
	
	public void markChanged(long offset) {
		this.markRangeChanged(offset, 1L);
	}


	@Deprecated
	public void applyParagraphAttributesLegacy(long offset, int startIndex,
			int startOffset, AttributeSet2 attr) {
		this.compositeNode.applyParagraphAttributes(offset, startIndex, startOffset, attr);
	}

	@Override
	public void removeRange(long offset, long length) {
		this.compositeNode.applyRemove(offset, length);
	}
	

	public void applyLeafStyle(long offset, long length, int styleID) {
		this.compositeNode.applyLeafStyle(offset, length, styleID);
	}
	
	@Override
	public void applyLeafAttributes(long offset, long length, AttributeSet2 attr) {
		this.compositeNode.applyLeafAttributes(offset, length, attr);
	}

	public void applyLeafStyleWithAttr(long offset, long length, int styleID, AttributeSet2 attr) {
		try {
			this.writeLock();

			if (length == 0) {
				return;
			}

			this.attrManager.setShareCountSave(false);

			ChangeEvent delta = new ChangeEvent(this, offset, length, 4, 65536);
			ParagraphEditor.INSTANCE.deleteRange(offset, length, delta);
			
			if (this.getUndoFlag()) {
				ParaRangeEdit rEdit = ParaRangeEdit.obtain(this, offset, length, styleID);
				rEdit.setNewAttrs(attr);
				this.fireUndoableEditUpdate(rEdit);
			}

			long endOffset = offset + length;

			ElementCursor director = this.getLeafPath(offset);
			ElementCursor last = director;

			while (director != null && director.getStartOffset() < endOffset) {
				Paragraph e = director.getElement();
				e.setAttrsID(this.attrManager.addStyleToElement(e, styleID, attr), this);

				director = director.next();
				if (director != null) {
					last = director;
				}
			}
			ElementCursor.recycle(last);
			
			delta.finish();
			this.fireChangedUpdate(delta);
			
			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			adjustRange(offset, length);

		} finally {
			this.writeUnlock();
		}
	}

	public void applyLeafAttributesWithId(long offset, long length, AttributeSet2 attr, int attrsId) {
		try {
			this.writeLock();

			if (length == 0) {
				return;
			}

			this.attrManager.setShareCountSave(false);

			ChangeEvent delta = new ChangeEvent(this, offset, length, 4, 65536);
			ParagraphEditor.INSTANCE.applyEditWithLayout(offset, length, delta, attr);

			if (this.getUndoFlag()) {
				ParaRangeEdit rEdit = ParaRangeEdit.obtainWithAttrs(this, offset, length, attr);
				if (attrsId != -1) {
					rEdit.setAttrIndex(attrsId);
				}
				this.fireUndoableEditUpdate(rEdit);
			}

			long endOffset = offset + length;

			ElementCursor director = this.getLeafPath(offset);
			ElementCursor last = director;
			int prevStyle = -1;

			while (director != null && director.getStartOffset() < endOffset) {
				Paragraph parent = director.getParent();
				Paragraph e = director.getElement();
				int oldID = e.getAttrsID();
				int basedStyle = parent != null ? this.attrManager.getBasedStyle(parent) : -1;
				// the attribute memory is only valid for leaves sharing the same based style
				if (prevStyle != basedStyle) {
					this.attrManager.resetAttrMemory();
				}
				int nID = this.attrManager.addAttrToElement(e, parent, attr);
				if (attrsId != -1) {
					nID = attrsId;
				}
				e.setAttrsID(nID, this);
				if (nID == oldID) {
					this.attrManager.resetAttrMemory();
				}

				director = director.next();
				if (director != null) {
					last = director;
				}
				prevStyle = basedStyle;
			}
			ElementCursor.recycle(last);
			ParagraphEditor.INSTANCE.splitByLeaves(this, offset, length);

			delta.finish();
			this.fireChangedUpdate(delta);

			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			short[] otherAttr = attr.getOtherAttr();
			if (otherAttr == null || !WPAttrUtil.containsTag(otherAttr, 16369)) {
				adjustRange(offset, length);
			}
			if (getWord() != null) {
				DocumentChecker checker = getWord().getChecker();
				if (checker != null && checker instanceof EngSpGmChecker) {
					SectionAttrHelper.insertAuxRange(this, offset, length, -1, 1, true);
					checker.setCheckerFinshed(false);
					checker.resumeCheck(offset, 1L);
				}
			}
		} finally {
			this.writeUnlock();
		}
	}
	
	
	public void applyInsertShapeLeaf(long offset, AttributeSet2 attr) {
		this.compositeNode.applyInsertShapeLeaf(offset, attr);
	}
	
	
	public void applyRangeAttributesFlag(long startOffset, long length, AttributeSet2 attr, boolean checkhide) {
		this.applyRangeAttributesCore(startOffset, length, attr, checkhide, -1);
	}
	
	@SuppressWarnings("unchecked")
	public void applyRangeAttributesCore(long startOffset, long length,
			AttributeSet2 attr, boolean checkhide, int arrtID) {

		long sectionstart = getIterator(startOffset).getAreaStartOffset(this, startOffset);
		long aesectionend = getIterator(startOffset).getAreaEndOffset(this, startOffset);

		if (startOffset < sectionstart || length <= 0) {
			return;
		}

		long endOffset = startOffset + length;
		if (endOffset > aesectionend) {
			return;
		}

		try {
			this.writeLock();

			this.attrManager.setShareCountSave(false);
			int kind = WPAttrUtil.isVertical(attr.getAttributes(this)) ? 1024 : 4;
			ChangeEvent delta = new ChangeEvent(this, startOffset, length, kind, 131072);
			
			delta.setAttribute(0,
					FUtilities.saveListIndexChangeParaAttr(this, delta.getOffset(), delta.getLength()));
			
			delta.setAttribute(2, Boolean.valueOf(BNUtility.hasChangeList(attr, this)));
			int sheetId = this.getSysSheet().getSheetId();

			ArrayList<Integer> idList;
			ArrayList offList;
			if (this.getUndoFlag()) {
				idList = new ArrayList<>();
				offList = new ArrayList<>();
				ParaAttrEdit pEdit = new ParaAttrEdit(this,
						startOffset, length, attr, idList, offList);
				if (arrtID != -1) {
					pEdit.setAttrsId(arrtID);
				}
				this.fireUndoableEditUpdate(pEdit);
			} else {
				idList = null;
				offList = null;
			}

			long lastOffset = startOffset + (length > 0 ? length - 1 : 0);

			boolean isSpecial = false;
			int specialType = this.attrManager.getParaSpecialType(attr);
			for (long offset = startOffset; offset <= lastOffset;) {

				Paragraph tmpEle = this.getParagraph(offset);
				offset = tmpEle.getEndOffset(this);

				if (this.getUndoFlag()) {
					int oldA = tmpEle.getAttrsID();
					sharedAttrs.replaceInt(-1, -1, -1, 268435469, oldA, sheetId);
					idList.add(Integer.valueOf(oldA));

					short[] otherAttr = tmpEle.getOtherAttr();
					if (otherAttr == null) {
						offList.add(null);
					} else {
						offList.add((short[]) otherAttr.clone());
					}
				}
				int nID = this.attrManager.addAttrToElement(tmpEle, null, attr);

				if (arrtID != -1) {
					nID = arrtID;
				}

				if (!isSpecial
						&& this.attrManager.getParaSpecialType(tmpEle) != specialType) {
					isSpecial = true;
				}
				tmpEle.setAttrsID(nID, this);
			}

			// the paragraph direction changes the whole paragraph range
			if (this.attrManager.getAttr(attr.getAttributes(this), -8) != Integer.MIN_VALUE) {
				long startOff = getParagraph(startOffset).getStartOffset(this);
				long aeendOff = this.getAreaEndOffset(startOffset);
				long endOff = endOffset < aeendOff ? this.getParagraph(endOffset).getEndOffset(this) : aeendOff;
				delta.setOffset(startOff);
				delta.setLength(endOff - startOff);
				if (this.attrManager.getDirection(attr) == 1) {
					this.setDocLanguageFarEast(true);
				}
			}

			if (checkhide 
					&& isSpecial
					&& !TableUtils.isTableInRange(this, startOffset, lastOffset)) {

				ArrayList addList = new ArrayList<>();
				for (long offset = startOffset; offset <= lastOffset;) {
					Paragraph tmpEle = this.getParagraph(offset);
					offset = tmpEle.getEndOffset(this);
					addList.add(tmpEle);
				}

				ChangeEvent alterEvent = new ChangeEvent(this, startOffset, length, 1, 0);

				Paragraph[] added = (Paragraph[]) addList.toArray(new Paragraph[0]);

				boolean atAreaEnd = getAreaEndOffset(startOffset) == startOffset;

				ComposeElement so = (ComposeElement) getRange(atAreaEnd ? startOffset - 1 : startOffset);
				int soIndex = (int) so.getChildIndex(this, atAreaEnd ? startOffset - 1 : startOffset);

				ElementCursor[] path = alterEvent.getPaths();
				Paragraph[] replacedPara = { path[path.length - 1].node };

				int removeIdx = soIndex - ElementTreeUtil.paragraphRowOf(this, startOffset, replacedPara[0]);

				NodeInfo alterRoot = new NodeInfo(this, so, soIndex, removeIdx, added, added);

				alterEvent.setChildren(replacedPara);
				alterEvent.addNodeInfo(alterRoot);
				alterEvent.setFlagged(false); // choice: twin STDocument:1971 (same ChangeEvent(...,1,0)/NodeInfo/setNodeInfo/fireStructureUpdate sequence) calls setMarked(false)
				fireStructureUpdate(alterEvent);
			}
			
			bidiStrategy.updateRange(this, startOffset, length, true);
			
			this.fireChangedUpdate(delta);

			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			adjustRange(startOffset, length);

		} finally {
			this.writeUnlock();
		}

	}

    public void checkEditForSpGm(long offset, long length, String text, ClipItem clip) {
        if (getWord() != null) {
            DocumentChecker checker = getWord().getChecker();
            if (checker != null && checker instanceof EngSpGmChecker) {
                if (!AppSettings.isCheckMode() && !AppSettings.isCheckOverride()
                        && ((EngSpGmChecker) checker).isOpenSpGmFlag()) {
                    return;
                }
                ((EngSpGmChecker) checker).checkEditForSpGmFlag(offset, length, text, clip);
            }
        }
    }
    
	public void insertRangeFlags(long offset, long length, boolean isBug,
			boolean isPostion) {
		this.insertRange(offset, length, isBug, isPostion, true);
	}

	public void insertRange(long offset, long length, boolean isBug,
			boolean isPostion, boolean isNotify) {

		if (isPostion) {
			getPM().shiftRange(offset, length);
		}

		ElementTreeUtil.updateOffsetsForward(this, getRoot(offset), offset, length, isBug);
		if (isNotify) {
			getPM().invalidate(offset, length);
		}
	}

	public void fireCompositeUpdate(long startOffset, long endOffset, EditableObject[] oldList, int kind) {

		boolean reverse = startOffset > endOffset;
		long tempStart = reverse ? endOffset : startOffset;
		long tempend = reverse ? startOffset : endOffset;
		long startoff = this.getParagraph(tempStart).getStartOffset(this);
		Paragraph e;
		while ((e = this.getParagraph(tempend)) == null) {
			tempend--;
		}
		long len = e.getEndOffset(this) - startoff;
		ChangeEvent ev;
		if (kind == 10) {
			ev = new ChangeEvent(this, startoff, len, 8192, 0, oldList);
			ev.setFormats(this.getFormats());
			fireChangedUpdate(ev);
		} else if (kind == 11) {
			ev = new ChangeEvent(this, startoff, len, 16384, 0, oldList);
			ev.setFormats(this.getFormats());
			fireChangedUpdate(ev);
		} else if (kind == 1) {
			ev = new ChangeEvent(this, startoff, len, 128, 0);
			ev.setFormats(this.getFormats());
			fireInsertUpdate(ev);
			this.getUpdatemanager().checkRange(startOffset, endOffset, 0);
		} else if (kind == 2) {
			ev = new ChangeEvent(this, startoff, len, 256, 0, oldList);
			ev.setFormats(this.getFormats());
			this.fireRemoveUpdate(ev);
			if (startOffset == startoff) {
				this.getUpdatemanager().checkRange(startoff, startoff + len, 2);
				return;
			}
			this.getUpdatemanager().checkRange(startOffset, endOffset, 2);
		} else {
			ev = new ChangeEvent(this, startoff, len, 512, 0, oldList);
			ev.setFormats(this.getFormats());
			fireChangedUpdate(ev);
			if (startOffset == endOffset) {
				endOffset++;
			}
			this.getUpdatemanager().checkRange(startOffset, endOffset, 2);
		}
	}

	public void insertBreakAt(long offset, AttributeSet2 attr, int ctrlCode, int flag) {
		this.compositeNode.applyInsertBreak(offset, attr, ctrlCode, flag);
	}

	public void insertNoteAt(long offset, AttributeSet2 attr, int type, String str, int jumpFlag) {
		this.compositeNode.applyInsertNote(offset, attr, type, str, jumpFlag);
	}

	protected void setIteratorFor(long offset, ElementIterator iter) {
		if (offset >= 5764607523034234880L) {
			iterators[1] = iter;
		} else {
			iterators[0] = iter;
		}
	}

	public void pasteLink(long offset, ClipItem clip) {
		if (!(clip.getOwner() instanceof SheetNode)) {
			return;
		}
		paste(offset, clip);
		SheetNode sn = (SheetNode) clip.getOwner();
		int rcsize = sn.childCount();
		sn.getLength();
		// every pasted paragraph group has to end with a paragraph separator
		if (rcsize > 1) {
			for (int i = 0; i < rcsize; i++) {
				offset += ((SheetNode) sn.getChild(i)).getLength();
				char ch = getChar(offset - 1);
				if (ch != '\n' && ch != '\u000b') {
					insertString(offset, this.getContentType() != 10 && this.getContentType() != 8
							? String.valueOf('\n') : String.valueOf('\u000b'), null);
					offset += 1;
				}
			}
		}
	}


	@Override
	public void insertText(long offset, String text, AttributeSet2 attr) {
		this.compositeNode.applyInsertString(offset, text, attr);
	}

	public void applyInsertStringAttributes(long offset, String insertStr, AttributeSet2 upStrAttr, AttributeSet2 specialAttr, int ctrlCode) {
		this.compositeNode.applyInsertStringAttributes(offset, insertStr, upStrAttr, specialAttr, ctrlCode);
	}

	public void pasteIntoParagraph(long toOffset, boolean needEnter,
			ContentHolder iClipboard, Paragraph refPara) {

		try {
			SheetNode nClipboard = (SheetNode) iClipboard;
			FontCache.setStyleManager((STAttrStyleManager) null);
			this.writeLock();
			long size = nClipboard.getSize();

			Paragraph currentTmp = TableDefaults.getOwnerElement(this, toOffset);
			long refStart = needEnter ? currentTmp.getEndOffset(this) : toOffset;

			WpTextUtils.insertComposeElement(this, toOffset, needEnter, size,
					nClipboard.resolveCells(this, nClipboard.getCellRanges()), (ComposeElement) refPara);

			FUtilities.paste(this, refStart, size, nClipboard);
			
			TableUtils.rebuildTableList(this);
			this.attrManager.resetAttrMemory();
		} finally {
			this.writeUnlock();
		}
	}
	
	public void insertStringsAt(long offset, String[] strText, String mainStr, AttributeSet2[] attr) {
		if (strText == null || strText.length == 0 || getAreaEndOffset(offset) < offset) {
			return;
		}

		if (strText.length != attr.length) {
			throw new IllegalArgumentException(
					"texts.length != textsAttr.length");
		}

		long len = mainStr.length();
		try {
			this.checkEditForSpGm(offset, len, mainStr, null);
			this.writeLock();

			ChangeEvent ev = new ChangeEvent(this, offset, len, 1, 0);

			PooledEdit pe = null;
			if (this.getUndoFlag()) {
				pe = PooledEdit.create(this, offset, mainStr, null, -2);
				this.fireUndoableEditUpdate(pe);
			}

			Paragraph[] paras = ElementFactory.createElementsFromStrings(this, offset, strText, attr);
			addLeaves(offset, len, paras, -2, ev);

			this.bidiStrategy.updateRange(this, offset, 1L, true);
			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			this.fireInsertUpdate(ev);

			if (pe != null) {
				pe.setFlag(ev.isFlagged()); // joined: the insertion's flagged mark goes to the edit after fireInsertUpdate, as the first-commit twin STDocument.minsertString does with RemoveTextEdit.create/setFlagged(event.isFlagged()); PooledEdit's flag decides uniteEdit
				pe.end();
			}

			adjustEnd(offset, len);
		} finally {
			this.writeUnlock();
		}
	}

	public void clearRange(DocumentEvent ev) {
		long offset = ev.getOffset();
		long length = ev.getLength();
		
		if (TableDefaults.getAreaType(offset) == 0) {
			WpTextUtils.clearSectionRange(this, offset, length);
			WpTextUtils.clearHeaderRange(this, offset, length);
			WpTextUtils.clearNoteRanges(this, offset, length);
		}
	}

	public void applyDocAttributes(AttributeSet2 attr) {
		this.compositeNode.applyDocAttributes(attr);
	}

	public void applyDocAttributesFlag(AttributeSet2 attr, boolean checkhide) {

		try {
			this.writeLock();

			if (this.getUndoFlag()) {
				this.fireUndoableEditUpdate(new SheetAttrEdit(this, attr, checkhide));
			}

			short[] newAttr = attrManager.addAttrToShortArray(getAttributes(this), attr);
			setAttrsID(this.attrManager.addAttrToPool(newAttr, 268435467));

			if (!checkhide) {
				return;
			}
			long startOffset = this.iterators[0] == null ? 5764607523034234880L
					: this.getAreaStartOffset(0L);
			if (getSection(startOffset) == null) {
				newAttr = attrManager.addAttrToShortArray(getAttributes(this), attr);
				setAttrsID(this.attrManager.addAttrToPool(newAttr, 268435467));
				return;
			}

			long endOffset = this.iterators[0] == null ? 5764607523034234881L
					: this.getAreaEndOffset(0L);
			ChangeEvent delta = new ChangeEvent(this, startOffset, endOffset - startOffset, 4, 1048576);
			delta.setAttribute(2, Boolean.valueOf(BNUtility.hasChangeList(attr, this)));
			this.fireChangedUpdate(delta);
			
			this.attrManager.resetAttrMemory();

			if (hasSysSheetAttrs) {
				AuxSheetUtil.setValue(this, getSysSheet(), 1, 0, new Integer(attrsID));
			}

		} finally {
			this.writeUnlock();

		}
	}

	/**
	 * Puts attr in place of the document's (sheet) attributes without an undo edit, as
	 * SheetAttrEdit redoes a change; the caller fires the change event unless silent.
	 */
	public void setSheetAttr(SimpleAttributeSet attr, boolean silent) {
		try {
			this.writeLock();
			setAttrsID(this.attrManager.addAttrToPool(attr.getAttributes(this), 268435467));
			// choice: a visible change drops the cached attributes, as applyDocAttributesFlag does
			// before its event
			if (!silent) {
				this.attrManager.resetAttrMemory();
			}
		} finally {
			this.writeUnlock();
		}
	}

	public void removeTracker(DocumentListener tracker, byte type) {
		this.compositeNode.removeChild(tracker, type);
	}

	public void removeRow(ComposeElement oele) {
		if (oele.getRowCount() < 2) {
			return;
		}
		try {
			this.writeLock();
			if (this.getUndoFlag()) {
				// restores or removes again the last row of the compose element
				class ComposeRowEdit extends AbstractUndoEdit {
					private Paragraph rowHead;
					private long rowLength;
					private Paragraph[] rowCells;
					private ComposeElement composite;

					ComposeRowEdit(ComposeElement element, Document2 doc) {
						int endRow = element.getEndRow();
						DoorsRecord sheet = element.getSheet();
						int count = SheetTagUtil.count(sheet, endRow);
						rowLength = (rowHead = (Paragraph) sheet.getCell(endRow, 0)).getLength(WPDocument.this);
						rowCells = new Paragraph[count - 1];
						for (int i = 1; i < count; i++) {
							rowCells[i - 1] = (Paragraph) sheet.getCell(endRow, i);
						}
						composite = element;
					}

					@Override
					public boolean redo() {
						try {
							WPDocument.this.writeLock();
							WPDocument.this.getPM().setEnabled(false);
							int endRow = composite.getEndRow();
							int len = composite.getEndRow() - composite.getStartRow();
							DoorsRecord sheet = composite.getSheet();
							int count = SheetTagUtil.count(sheet, endRow);
							rowHead = (Paragraph) sheet.getCell(endRow, 0);
							rowCells = new Paragraph[count - 1];
							for (int i = 1; i < count; i++) {
								rowCells[i - 1] = (Paragraph) sheet.getCell(endRow, i);
							}
							Paragraph sPara = SheetTagUtil.getElement(composite.getSheet(), endRow, 0);
							long sOffset = sPara.getStartOffset(WPDocument.this);
							long slen = sPara.getLength(WPDocument.this);
							long evOffset = sOffset - 1L;
							ChangeEvent ev = new ChangeEvent(WPDocument.this, evOffset, slen, 2, 0);
							WPDocument.this.removeOffset(sOffset, slen, true);
							Paragraph[] removeEles = { sPara };
							Paragraph[] removeNodes = new Paragraph[0];
							ElementTreeUtil.applyRowChange(composite, WPDocument.this, endRow, 0, 1, removeEles, removeNodes);
							ev.addNodeInfo(new NodeInfo(WPDocument.this, composite, endRow, len, removeEles, removeNodes));
							ev.setChildren(new Paragraph[] { composite });
							WPDocument.this.bidiStrategy.removeRange(WPDocument.this, sOffset, slen, true);
							ev.setOffset(evOffset);
							WPDocument.this.fireRemoveUpdate(ev);
							WPDocument.this.needsRelayout();
						} finally {
							WPDocument.this.getPM().setEnabled(true);
							WPDocument.this.writeUnlock();
						}
						return true;
					}

					@Override
					public boolean undo() {
						try {
							WPDocument.this.writeLock();
							WPDocument.this.getPM().setEnabled(false);
							int endRow = composite.getEndRow();
							long endOffset = SheetTagUtil.getElement(composite.getSheet(), endRow, 0)
									.getEndOffset(WPDocument.this);
							ChangeEvent ev = new ChangeEvent(WPDocument.this, endOffset - 1L, rowLength, 1, 0);
							ev.setOffset(endOffset);
							Paragraph[] removeList = new Paragraph[0];
							Paragraph[] addList = { rowHead };
							WPDocument.this.insertOffset(endOffset, rowLength, true);
							ElementTreeUtil.applyRowChange(composite, WPDocument.this, composite.getEndRow() + 1, 0, 1,
									removeList, addList);
							ElementTreeUtil.applyRowChange(composite, WPDocument.this, composite.getEndRow(), 1, 0,
									removeList, rowCells);
							int len = composite.getEndRow() - composite.getStartRow();
							ev.addNodeInfo(new NodeInfo(WPDocument.this, composite, endRow, len, removeList, addList));
							ev.setChildren(new Paragraph[] { composite });
							WPDocument.this.bidiStrategy.insertRange(WPDocument.this, endOffset, rowLength, true);
							WPDocument.this.fireInsertUpdate(ev);
							WPDocument.this.needsRelayout();
						} finally {
							WPDocument.this.getPM().setEnabled(true);
							WPDocument.this.writeUnlock();
						}
						return true;
					}
				}
				fireUndoableEditUpdate(new ComposeRowEdit(oele, this));
			}

			int row = oele.getEndRow();
			int len = oele.getEndRow() - oele.getStartRow();

			Paragraph sPara = SheetTagUtil.getElement(oele.getSheet(), row, 0);

			long sOffset = sPara.getStartOffset(this);
			long slen = sPara.getLength(this);

			ChangeEvent ev = new ChangeEvent(this, sOffset, slen, 2, 0);
			Paragraph[] removeEles = new Paragraph[] { sPara };
			Paragraph[] removeNodes = new Paragraph[0];

			this.removeOffset(sOffset, slen, true);
			ElementTreeUtil.applyRowChange(oele, this, row, 0, 1, removeEles, removeNodes);
			NodeInfo alterRoot = new NodeInfo(this, oele, row, len, removeEles, removeNodes);

			ev.setChildren(new Paragraph[] { oele });
			ev.addNodeInfo(alterRoot);
			ev.setOffset(sOffset - 1);
			this.fireRemoveUpdate(ev);
			this.bidiStrategy.removeRange(this, sOffset, slen, true);

			needsRelayout();

		} finally {
			this.writeUnlock();
		}
	}

	
	protected void fireUndoableEdit(ElementEvent ev) {
		Object[] listeners = this.listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == IUndoListener.class) {
				((IUndoListener) listeners[i + 1]).addUndoableEdit(ev);
			}
		}
	}

	public void setShapeView(WPShapeView shapView) {
		this.shapeView = shapView;
	}

	void setAttrManager(AttributeStyleManager attrManager) {
		this.attrManager = attrManager;
	}

	public void addRangeAdjuster(RangeAdjuster rangeAdj) {
		if (this.rangeAdjusters == null) {
			this.rangeAdjusters = new RangeAdjuster[] { rangeAdj };
			return;
		}
		for (int i = this.rangeAdjusters.length - 1; i >= 0; i--) {
			if (this.rangeAdjusters[i] == rangeAdj) {
				return;
			}
		}
		int len = this.rangeAdjusters.length;
		RangeAdjuster[] addRangeAdj = new RangeAdjuster[len + 1];
		System.arraycopy(this.rangeAdjusters, 0, addRangeAdj, 0, len);
		addRangeAdj[len] = rangeAdj;
		this.rangeAdjusters = addRangeAdj;
	}

	/**
	 * The helper that adds, counts and accepts the document's tracked revisions; made on first use.
	 */
	public ExportResources getRevisionHandler() {
		// choice: ExportResources (addRevision, acceptRevisions, made only from a WPDocument) is the revision handler
		if (this.revisionHandler == null) {
			this.revisionHandler = new ExportResources(this);
		}
		return this.revisionHandler;
	}

	public void setRevisionEditor(RevisionEditor revEditor) {
		this.removeTracker(this.revisionEditor, this.revisionEditor.getTrackerType());
		this.revisionEditor = revEditor;
		if (revEditor != null) {
			this.addDocTracker(revEditor, revEditor.getTrackerType());
		}
	}

	public void setStructureFlag(boolean flag) {
		this.structureFlag = flag;
	}
	
	public void applyCopy(long[] startEndOffset, ClipItem clip) {
		this.compositeNode.applyCopy(startEndOffset, clip);
	}
	
	public boolean replaceInPlace(long startOffset, long length, String replaceStr, boolean inPlace) {

		if (replaceStr == null || replaceStr.length() == 0
				|| replaceStr.indexOf('\n') != -1
				|| replaceStr.indexOf('\r') != -1) {
			return false;
		}

		ElementCursor directior = this.getLeafPath(startOffset);
		Paragraph ele = directior.getElement();

		long curEnd = startOffset + length;
		if (curEnd > directior.getEndOffset()) {
			ElementCursor.recycle(directior);
			return false;
		} else if (curEnd == directior.getEndOffset()) {
			char[] lastCh = ((TextLeafElement) ele).getChars();
			char c = lastCh[lastCh.length - 1];
			if (c == '\n' || c == '\r' || c == '\f') {
				c = replaceStr.charAt(replaceStr.length() - 1);
				if (c != '\n' || c != '\r' || c != '\f') {
					ElementCursor.recycle(directior);
					return false;
				}
			}
		}

		try {
			this.writeLock();

			ChangeEvent ev = new ChangeEvent(this, startOffset, length, 4, 0);

			long rangeStart = directior.getStartOffset();
			long adjust = replaceStr.length() - length;
			boolean isStart = startOffset == directior.getParent().getStartOffset(this);
			this.getPM().shiftRange(startOffset, -length);
			if (adjust > 0) {
				this.insertRange(startOffset, adjust, !isStart, false, inPlace);
			} else if (adjust < 0) {
				this.removeRange(startOffset, -adjust, true, false, inPlace);
			}

			this.getPM().shiftRange(startOffset, replaceStr.length());
			int start = (int) (startOffset - rangeStart);
			int end = (int) length;
			String orgStr = new String(((TextLeafElement) ele).getChars(), start, end);
			
			((TextLeafElement) ele).replaceChars(start, end,
					replaceStr.toCharArray(), 0, replaceStr.length());

			this.fireUndoableEditUpdate(new StringEdit(this,
					startOffset, length, orgStr, replaceStr));
			fireChangedUpdate(ev);

			this.adjustEnd(startOffset, length);

		} finally {
			ElementCursor.recycle(directior);
			this.writeUnlock();
		}
		return true;
	}

	@Override
	public void addDocTracker(DocumentListener l, byte type) {
		if (l == null) {
			return;
		}
		this.compositeNode.addChild(l, type);
	}

	@Override
	public void addDocumentListener(IDocumentListener listener) {
		this.getListeners().add(IDocumentListener.class, listener);
	}

	@Override
	public void addHandler(int type, DocumentHolder holder) {
		if (this.handlers == null) {
			this.handlers = new DocumentHolder[26];
		}
		this.handlers[type] = holder;
	}

	@Override
	public void addParaEndOffset(Document2 doc, Paragraph para) {

		if (para == null) {
			return;
		}

		long[] offset = new long[1];
		WPDocument document = (WPDocument) doc;
		offset[0] = document.computeEndOffset(para);

		document.adjustParagraphs(para, offset);

	}

	@Override
	public int addStyle(SimpleAttributeSet attr, String styleName, int flag) {

		short[] data = attr.getAttributes(this);
		int newID = this.attrManager.addStyle(data, styleName, flag);

		if (this.getUndoFlag()) {
			fireUndoableEditUpdate(new StyleEdit(this,
					3, null, styleName, -1, flag, null,
					data, null, null));
		}
		return newID;
	}

	@Override
	public void addUndoListener(IUndoListener listener) {

		if (listener == null) {
			return;
		}

		EventListener[] list = this.listenerList.getListeners(IUndoListener.class);
		for (int i = 0; i < list.length; i++) {
			if (list[i].equals(listener)) {
				return;
			}
		}
		for (int i = 0; i < list.length; i++) {
			this.removeUndoListener((IUndoListener) list[i]);
		}
		this.getListeners().add(IUndoListener.class, listener);
		this.undoListener = listener;
	}

	public void setDocOption(int value) {
		this.docSheet.setBatching(true);
		try {
			this.writeLock();
			this.setAttrsID(this.getAttrsID());

			short[] newAttrs = WPAttrUtil.setAttr(this.getAttributes(this), -387, value);
			
			this.setAttrsID(this.attrManager.addAttrToPool(newAttrs, 268435467));		
		} finally{
			this.writeUnlock();
			this.docSheet.setBatching(false);
		}
	}

	public void setStampA(long stampTime) {
		this.stampA = stampTime;
	}

	
	@Deprecated
	protected void applyParagraphRangeByIndex(long parentOffset, int startIndex,
			int endIndex, AttributeSet2 attr) {
		try {
			this.writeLock();
			if (startIndex > endIndex) {
				return;
			}
			this.attrManager.setShareCountSave(false);
			long startOffset = this.getParagraph0(parentOffset, startIndex).getStartOffset(this);
			long endOffset = this.getParagraph0(parentOffset, endIndex).getEndOffset(this);
			long len = endOffset - startOffset;

			ChangeEvent delta = new ChangeEvent(this, startOffset, len, 4, 131072);
			delta.setAttribute(0,
					FUtilities.saveListIndexChangeParaAttr(this, delta.getOffset(), delta.getLength()));
			delta.setAttribute(2, Boolean.valueOf(BNUtility.hasChangeList(attr, this)));

			if (this.getUndoFlag()) {
				this.fireUndoableEditUpdate(new ParaAttrEdit(this, startOffset, len, attr, true));
			}

			for (; startIndex <= endIndex; startIndex++) {
				Paragraph tmpEle = this.getParagraph0(parentOffset, startIndex);
				tmpEle.setAttrsID(this.attrManager.addAttrToElement(tmpEle, null, attr), this);
			}

			if (this.attrManager.getDirection(attr) == 1) {
				this.setDocLanguageFarEast(true);
			}

			this.bidiStrategy.updateRange(this, startOffset, len, true);
			delta.finish();
			this.fireChangedUpdate(delta);

			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			adjustRange(startOffset, len);
		} finally {
			this.writeUnlock();
		}
	}

	@Override
	public void adjustStart(long offset, long adjust) {
		if (this.rangeAdjusters == null) {
			return;
		}

		for (int i = 0; i < this.rangeAdjusters.length; i++) {
			this.rangeAdjusters[i].adjustStart(offset, adjust);
		}
	}
	
	public void applyStyleRange(long offset, long length, int styleID) {
		try {
			this.writeLock();

			if (length == 0) {
				return;
			}
			this.attrManager.setShareCountSave(false);
			ChangeEvent ev = new ChangeEvent(this, offset, length, 4, 65536);
			ParagraphEditor.INSTANCE.deleteRange(offset, length, ev);
			if (this.getUndoFlag()) {
				this.fireUndoableEditUpdate(ParaRangeEdit.obtain(this,
						offset, length, styleID));
			}

			long endOffset = offset + length;

			ElementCursor director = this.getLeafPath(offset);
			ElementCursor last = director;

			while (director != null && director.getStartOffset() < endOffset) {
				Paragraph pEle = director.getElement();
				pEle.setAttrsID(this.attrManager.addStyleToElement(pEle, styleID, null), this);

				director = director.next();
				if (director != null) {
					last = director;
				}
			}

			ElementCursor.recycle(last);
			
			ev.finish();
			this.fireChangedUpdate(ev);
			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();
			adjustRange(offset, length);
		} finally {
			this.writeUnlock();
		}
	}

	public void applyParagraphStyleRange(long offset, long length, int styleID,
			AttributeSet2 attr) {
		try {
			this.writeLock();

			this.attrManager.setShareCountSave(false);
			long endOffset = offset + (length > 0 ? length - 1 : 0);

			long startOffset = this.getParagraph(offset).getStartOffset(this);
			long endOffset2 = this.getParagraph(endOffset).getEndOffset(this);

			long len = endOffset2 - startOffset;
			ChangeEvent delta = new ChangeEvent(this, startOffset, len, 4, 131072);

			int[] listIndexAndstartChaIndex = FUtilities
					.saveListIndexChangeParaAttr(this, delta.getOffset(), delta.getLength());
			delta.setAttribute(0, listIndexAndstartChaIndex);

			boolean hasOldNumber = listIndexAndstartChaIndex != null
					&& listIndexAndstartChaIndex.length > 0;
			hasOldNumber = hasOldNumber || BNUtility.hasListInStyle(this, styleID);
			delta.setAttribute(2, Boolean.valueOf(hasOldNumber));

			if (this.getUndoFlag()) {
				ParaAttrEdit pEdit = new ParaAttrEdit(this,
						startOffset, len, styleID);
				pEdit.setNewAttrs(attr);
				this.fireUndoableEditUpdate(pEdit);
			}

			while (offset <= endOffset) {
				Paragraph tmpEle = this.getParagraph(offset);
				offset = tmpEle.getEndOffset(this);
				tmpEle.setAttrsID(this.attrManager.addStyleToElement(tmpEle,
						styleID, attr), this);
			}
			
			bidiStrategy.updateRange(this, startOffset, len, true);
			
			delta.finish();
			this.fireChangedUpdate(delta);

			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			adjustRange(startOffset, len);
		} finally {
			this.writeUnlock();
		}

	}

	@Override
	public void applyParagraphAttributesRange(long startOffset, long length,
			AttributeSet2 attr) {
		this.compositeNode.applyParagraphAttributesRange(startOffset, length, attr);
	}

	public synchronized void applySectionAttributesRange(long startOffset,
			long length, AttributeSet2 attr, int arrtID) {

		try {
			this.writeLock();

			int startSec = this.getSectionCount(startOffset);
			if (startSec < 0) {
				return;
			}

			ChangeEvent ev = new ChangeEvent(this, startOffset, length, 4, 262144);

			if (this.getUndoFlag()) {
				SectionAttrEdit sEdit = SectionAttrEdit.obtain(this,
						startOffset, length, attr);
				if (arrtID != -1) {
					sEdit.setInsertIndex(arrtID);
				}
				this.fireUndoableEditUpdate(sEdit);
			}

			long lastOffset = length > 0 ? length - 1 : 0;
			lastOffset += startOffset;

			int count = this.getSectionIndex(startOffset);
			int eCount = this.getSectionIndex(lastOffset);

			for (; count <= eCount; count++) {
				Paragraph section = this.getSectionElement(startOffset, count);

				int oldAttrsID = section.getAttrsID();
				int nAttrsID = this.attrManager.addAttrToElement(section, null, attr);

				if (arrtID != -1) {
					nAttrsID = arrtID;
				}

				if (oldAttrsID != nAttrsID) {
					section.setAttrsID(nAttrsID, this);
				}
			}

			ev.finish();
			this.fireChangedUpdate(ev);

			this.attrManager.resetAttrMemory();
		} finally {
			this.writeUnlock();
		}
	}

	public void removeRangeFlags(long offset, long length, boolean packPosition, boolean unlock) {
		this.removeRange(offset, length, packPosition, unlock, true);
	}

	
	public void removeRange(long offset, long length, boolean packPosition, boolean unlock, boolean notify) {

		if (unlock) {
			getPM().shiftRange(offset, -length);
		}

		ElementTreeUtil.updateOffsetsBackward(this, getRoot(offset), offset + length, length, packPosition);

		if (notify) {
			getPM().invalidate(offset, -length);
		}

	}

	public void insertSpecialChar(long offset, AttributeSet2 attr) {

		if (getAreaEndOffset(offset) <= offset) {
			return;
		}

		String str = String.valueOf('\b');
		try {
			this.writeLock();

			ChangeEvent event = new ChangeEvent(this, offset, 1L, 128, 0);

			Paragraph[] paras = ElementFactory.createElementsFromString(event, str, attr);
			ParagraphEditor.INSTANCE.replaceElements(offset, 1L, paras, -2, event);
		} finally {
			this.writeUnlock();
		}
	}

	public void insertPlaceholderChar(long offset, AttributeSet2 attr,
			int type, int inf) {

		try {
			boolean undo = this.getUndoFlag();
			PooledEdit pe = null;
			UpdateEdit updateEdit;
			if (undo) {
				updateEdit = new UpdateEdit();
				this.fireUndoableEditUpdate(updateEdit);
			} else {
				updateEdit = null;
			}
			this.writeLock();

			char ch = WpTextUtils.getCircleMarkChar(type);

			ChangeEvent ev = new ChangeEvent(this, offset, 1L, 1, 0);

			Paragraph[] paras = ElementFactory.createElementsFromString(ev, String.valueOf(ch), attr);

			int flag;
			if (type == 3) {
				flag = 1;
			} else {
				flag = -2;
			}

			if (this.getUndoFlag()) {
				pe = PooledEdit.create(this, offset, String.valueOf(ch), attr, flag);
				this.fireUndoableEditUpdate(pe);
			}

			addLeaves(offset, 1L, paras, flag, ev);
			if (pe != null) {
				pe.setFlag(ev.isFlagged()); // joined: as in insertStringsAt above
				pe.end();
			}

			if (type == 3) {
				// choice: a section break char splits its section there (AreaDirector.insertSection, which has no other caller)
				((AreaDirector) this.getAreaDirector((short) 101)).insertSection(this, offset);
			}

			this.fireInsertUpdate(ev);

			if (updateEdit != null) {
				updateEdit.capture(ev);
				updateEdit.end();
			}

			if (type == 3) {
				SimpleAttributeSet sectionType = new SimpleAttributeSet();
				this.attrManager.setSectionType(sectionType, inf);
				this.setRangeAttributes(offset + 1L, 1L, sectionType);
			}

			adjustEnd(offset, 1L);
		} finally {
			this.writeUnlock();
		}
	}

	public void insertNoteContent(long offset, AttributeSet2 attr, int type, String text, int jumpFlag) {
		
		try {
			this.writeLock();

			UpdateEdit updateEdit;
			if (this.getUndoFlag()) {
				updateEdit = new UpdateEdit();
				this.fireUndoableEditUpdate(updateEdit);
			} else {
				updateEdit = null;
			}

			long len = text.length();

			ChangeEvent ev = new ChangeEvent(this, offset, len, 1, 0);

			this.attrManager.setNoteType((SimpleAttributeSet) attr, type == 1 ? 1 : 2);
			this.attrManager.setScriptType((SimpleAttributeSet) attr, 1);

			int baseindex = type == 1 ? this.attrManager.getStyleIndexByID(42)
					: this.attrManager.getStyleIndexByID(38);
			this.attrManager.setBasedStyle((SimpleAttributeSet) attr, baseindex);
			this.attrManager.addStyleInUse(baseindex);
			this.attrManager.addStyleValid(baseindex);

			this.attrManager.getNoteTextType(attr);
			int flag;
			if (!text.equals(String.valueOf('\u0002')) && !text.equals(String.valueOf('\u0002'))) {
				flag = 2;
			} else {
				flag = 1;
			}

			this.attrManager.setNoteTextType((SimpleAttributeSet) attr, flag);

			Paragraph[] paras = ElementFactory.createElementsFromString(ev, text, attr);

			PooledEdit pe;
			if (this.getUndoFlag()) {
				pe = PooledEdit.create(this, offset, text, attr, -2);
				this.fireUndoableEditUpdate(pe);
			} else {
				pe = null;
			}

			insertLeaves(offset, len, paras, ev);

			if (pe != null) {
				pe.setFlag(ev.isFlagged()); // joined: as in insertStringsAt above
				pe.end();
			}

			long areaOffset = type == 0 ? 3458764513820540928L : 4611686018427387904L;

			// the note leaf takes the revision, font and style settings of the reference
			SimpleAttributeSet newAttr = new SimpleAttributeSet();
			int[] revList = attrManager.getRevision(attr);
			if (revList != null) {
				this.attrManager.setRevision(newAttr, revList);
			}

			this.attrManager.setScriptType(newAttr, 1);

			String value = attrManager.getReplaceFontName(attr);
			if (FontNames.isValid(value)) {
				attrManager.setReplaceFontName(newAttr, value);
			}
			this.attrManager.setBasedStyle(newAttr, baseindex);
			this.attrManager.setNoteType(newAttr, type == 1 ? 1 : 2);
			this.attrManager.setNoteTextType(newAttr, flag);

			WpTextUtils.insertNoteText(this, offset, areaOffset, text, newAttr, createPosition(offset, true));

			this.fireInsertUpdate(ev);

			if (updateEdit != null) {
				updateEdit.capture(ev);
				updateEdit.end();
			}
			
			adjustEnd(offset, len);
		} finally {
			this.writeUnlock();
		}
	}

	public void pasteLinkAt(long offset, ClipItem clip) {
		this.compositeNode.applyPaste(offset, clip);
	}

	public void insertTextPlain(long offset, String text,
			AttributeSet2 attr) {
		this.insertTextWithAttrs(offset, text, attr, null, -1);
	}


	public void insertTextWithAttrs(long offset, String text, AttributeSet2 molecule, 
			   AttributeSet2 specAttr, int inserttype) {

		if (text == null || text.length() == 0 || getAreaEndOffset(offset) < offset) {
			return;
		}

		if (!FUtilities.canInsert(offset, molecule, this)) {
			return;
		}

		ListHandler listHolder;
		if (specAttr != null && WPAttrUtil.hasAttr(specAttr, -311, this)) {
			listHolder = FUtilities.existHandler(5, this) ? (ListHandler) this.getHandler(5) : null;
			if (listHolder != null) {
				BNUtility.addListUpdateEdit(this, listHolder, true);
				listHolder.updateLock();
			}
		} else {
			listHolder = null;
		}

		long len = text.length();
		// a single separator character restarts the spelling check at the offset
		if (len == 1
				&& (text.charAt(0) == ' '
						|| text.charAt(0) == '\n'
						|| text.charAt(0) == '\t')
				&& this.getWord() != null) {

			DocumentChecker checker = getWord().getChecker();
			if (checker != null) {
				checker.setCheckerFinshed(false);
				checker.resumeCheck(offset, 1L);
			}
		}
		
		try {
			this.checkEditForSpGm(offset, text.length(), text, null);
			this.writeLock();

			ChangeEvent ev = new ChangeEvent(this, offset, len, 1, 0);
			if (inserttype >= -1 && (text.length() != 1 || text.charAt(0) != '\n')) {
				inserttype = -2;
			}

			PooledEdit pe;
			if (this.getUndoFlag()) {
				pe = PooledEdit.create(this, offset, text, molecule, inserttype);
				this.fireUndoableEditUpdate(pe);
			} else {
				pe = null;
			}

			addLeaves(offset, len, ElementFactory.createElementsFromString(ev, text, molecule), inserttype, ev);

			this.fireInsertUpdate(ev);

			if (pe != null) {
				pe.setFlag(ev.isFlagged()); // joined: as in insertStringsAt above
				pe.end();
			}

			this.adjustEnd(offset, len);
		} finally {
			this.writeUnlock();

			if (listHolder != null) {
				listHolder.updateUnlock();
			}
		}
		// runs after unlocking because setting the attributes waits for the lock itself
		if (specAttr != null) {
			this.applyRangeAttributesFlag(offset, 1L, specAttr, WPAttrUtil.hasAttr(specAttr, -311, this));
		}

		if (listHolder != null) {
			BNUtility.addListUpdateEdit(this, listHolder, false);
		}
	}

	public void insertStringsLinked(long offset, String[] strText, String mainStr, 
			AttributeSet2[] attr) {
		this.compositeNode.applyInsertStrings(offset, strText, mainStr, attr);
	}
	
	public void fireRemoveUpdate(DocumentEvent ev) {
		this.fireStructureUpdate(ev);

		this.firingEvent = true;
		this.contentChanged = true;
		try {
			Object[] listeners = this.getListeners().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).removeUpdate(ev);
				}
			}
		} finally {
			this.firingEvent = false;
		}
	}

	public void applyDocAttributesChecked(AttributeSet2 attr) {
		this.applyDocAttributesFlag(attr, true);
	}

	
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	protected void buildClipboard(long[] startEndOff, ClipItem clip) {

		DoorsDocument conf = clip.getDocument();

		int opNo = startEndOff.length / 2;
		int[][][] opsAttr = new int[opNo][][];
		
		SheetNode nClipboard;
		if (clip.getOwner() == null) {
			nClipboard = new SheetNode();
			clip.setOwner(nClipboard);
		} else {
			nClipboard = (SheetNode) clip.getOwner();
		}
		nClipboard.setEndsWithParagraph(this.getParagraph(startEndOff[startEndOff.length - 1])
				.getEndOffset(this) == startEndOff[startEndOff.length - 1]);
		nClipboard.setOffsets(startEndOff);

		for (int i = 0; i < opNo; i++) {
			int index = i * 2;

			long startOff = startEndOff[index];
			long len = startEndOff[index + 1] - startEndOff[index];
			if (len > 0) {

				SheetNode ele = DocumentEditHelper.createElement(this, (short) 111, new int[0])
						.copy(this, startOff, len, conf);
				nClipboard.addChild((CopyContext) ele);
				
				long areaType = TableDefaults.getAreaType(startOff);
				if (areaType == 0L && TableDefaults.isSectionStart(this, startOff)) {
					ele.addChild((CopyContext) DocumentEditHelper.createElement(this, (short) 104, new int[0])
							.copy(this, startOff, len, conf));
					ele.addChild((CopyContext) DocumentEditHelper.createElement(this, (short) 105, new int[0])
							.copy(this, startOff, len, conf));
					ele.addChild((CopyContext) DocumentEditHelper.createElement(this, (short) 102, new int[0])
							.copy(this, startOff, len, conf));
					ele.addChild((CopyContext) DocumentEditHelper.createElement(this, (short) 103, new int[0])
							.copy(this, startOff, len, conf));
				}
				
				opsAttr[i] = ele.collectRanges(); // choice: the kind-111 copy's seven-value rows for the clip's table data, as WPShapeMediator's shape copy (dra.collectRanges()) and PModelUtil2 pass them to setTableData
			}
		}

		// choice: the style collection of the copy is the font copy with the same arguments
		DocumentEditHelper.copyFontsIfNeeded(this.getSysSheet().getOwner(), conf, nClipboard);

		clip.setTableData(opsAttr);

		clip.setStyleIds(nClipboard.getStyleIndexes()); // choice: the copy's style ids are its style indexes (setStyleE/getStyleIndexes; DocumentEditHelper reads them as styleId)

		clip.setContentType(1);
		clip.setBookId(docSheet.getOwner().getBookId());
		clip.setSelection(docSheet.getSheetId());

		if (startEndOff.length == 2) {
			nClipboard.setPositionIds(new int[] { this.getPM2().storeValue(startEndOff[0], true),
					this.getPM2().storeValue(startEndOff[1], false) });
		}
		
	}


	public boolean isStructureFlag() {
		return this.structureFlag;
	}

	public void setStampB(long stampTime) {
		this.stampB = stampTime;
	}

	@Override
	public void adjustEnd(long offset, long adjust) {
		if (this.rangeAdjusters == null) {
			return;
		}
		for (int i = 0; i < this.rangeAdjusters.length; i++) {
			this.rangeAdjusters[i].adjustEnd(offset, adjust);
		}
	}

	public void applyParagraphStyle(long offset, long length, int styleID) {
		this.compositeNode.applyParagraphStyle(offset, length, styleID);
	}

	public void applyRangeAttributesAuto(long startOffset, long length,
			AttributeSet2 attr) {
		this.applyLeafAttributesWithId(startOffset, length, attr, -1);
	}

	public void pasteLinkContent(long offset, ClipItem item) {
		try {
			long sectionstart = getIterator(offset).getAreaStartOffset(this, offset);
			long aesectionend = getIterator(offset).getAreaEndOffset(this, offset);

			if (offset >= sectionstart && offset <= aesectionend) {
				this.checkEditForSpGm(offset, 1L, null, item);
				this.writeLock();

				boolean isSectionStart = TableDefaults.isSectionStart(this, offset);

				boolean beforeEmpty = this.getParagraphCount0(offset) == 1
						&& this.getParagraph(offset).getType(this) != 0;
				SheetNode nClipboard = (SheetNode) item.getOwner();

				int rcsize = nClipboard.childCount();
				if (rcsize == 0) {
					return;
				}

				// choice: the style merge of the paste is the font copy with the same arguments
				DocumentEditHelper.copyFonts(item.getDocument(), this.getSysSheet().getOwner(),
						(SheetNode) nClipboard.getChild(0), this);

				UpdateEdit bigEdit = null;

				FontCache.setStyleManager((STAttrStyleManager) null);

				if (this.getUndoFlag()) {
					bigEdit = new UpdateEdit();
					this.fireUndoableEditUpdate(bigEdit);
				}
				ContentTypeUtil.getManager().getEWord(this);

				long startoffset = offset;

				long paste_len = 0;

				for (int ifor = 0; ifor < rcsize; ifor++) {
					boolean isActuallyInSA = TableDefaults.isInSmartArt(this, startoffset);

					boolean isSectionTail = this.getSectionIndex(startoffset) == this.getSectionCount(offset) - 1;

					SheetNode currentNode = (SheetNode) nClipboard.getChild(ifor);

					currentNode.setPasteContext(beforeEmpty, isActuallyInSA, isSectionStart, isSectionTail);

					emo.wp.model.proxy.ProxyDocument pe = DocumentEditHelper.createElement(this, (short) 111, new int[0]);
					if (pe instanceof ParagraphLayout) {
						((ParagraphLayout) pe).deferSave = true;
					}
					
					pe.paste(this, startoffset, currentNode);

					// headers, footers and notes belong to the body of a section start
					if (TableDefaults.getAreaType(startoffset) == 0L && isSectionStart) {
						SheetNode areaNode = (SheetNode) currentNode.getAreaNode((short) 104);
						if (areaNode != null) {
							areaNode.setPasteContext(beforeEmpty, isActuallyInSA, isSectionStart, isSectionTail);
							DocumentEditHelper.createElement(this, (short) 104, new int[0]).paste(this, startoffset, areaNode);
						}
						areaNode = (SheetNode) currentNode.getAreaNode((short) 105);
						if (areaNode != null) {
							areaNode.setPasteContext(beforeEmpty, isActuallyInSA, isSectionStart, isSectionTail);
							DocumentEditHelper.createElement(this, (short) 105, new int[0]).paste(this, startoffset, areaNode);
						}
						areaNode = (SheetNode) currentNode.getAreaNode((short) 102);
						if (areaNode != null) {
							areaNode.setPasteContext(beforeEmpty, isActuallyInSA, isSectionStart, isSectionTail);
							DocumentEditHelper.createElement(this, (short) 102, new int[0]).paste(this, startoffset, areaNode);
						}
						areaNode = (SheetNode) currentNode.getAreaNode((short) 103);
						if (areaNode != null) {
							areaNode.setPasteContext(beforeEmpty, isActuallyInSA, isSectionStart, isSectionTail);
							DocumentEditHelper.createElement(this, (short) 103, new int[0]).paste(this, startoffset, areaNode);
						}
					}

					if (pe instanceof ParagraphLayout && ((ParagraphLayout) pe).deferSave) {
						((ParagraphLayout) pe).applyDeferred(currentNode);
					}

					paste_len += currentNode.getLength();
					startoffset += currentNode.getLength();
				}

				ChangeEvent ev = new ChangeEvent(this, offset, paste_len, 1, 0);

				this.fireInsertUpdate(ev);

				if (bigEdit != null) {
					bigEdit.capture(ev);
					bigEdit.end();
				}

				adjustEnd(offset, paste_len);

				this.attrManager.resetAttrMemory();
				return;
			}
			ErrorLog.logError("WP235018", new Exception("paste\u7684offset\u6709\u95ee\u9898"));
		} finally {
			this.writeUnlock();
		}

	}

	public void setDocLanguageFarEast(boolean bReverse) {
		if (bReverse && bReverse != (this.attrManager.getDocLanguageType(this) == 1)) {
			SimpleAttributeSet attrSet = new SimpleAttributeSet();
			this.attrManager.setDocLanguageType(attrSet, 1);
			this.applyDocAttributesFlag(attrSet, false);
		}
		if (bReverse && !Boolean.TRUE.equals(SheetTagUtil.getValue(this.auxSheet, 1, 5))) {
			SheetTagUtil.setValue(this, this.auxSheet, 1, 5, Boolean.TRUE);
		}
	}

	public void cutLinkRanges(long[] offsets, ClipItem clip) {
		this.setStructureFlag(true);
		this.copy(offsets, clip);

		for (int i = offsets.length - 1; i - 1 >= 0; i -= 2) {

			long offset = offsets[i - 1];
			long len = offsets[i] - offsets[i - 1];

			long sectionstart = getIterator(offset).getAreaStartOffset(this, offset);
			long aesectionend = getIterator(offset).getAreaEndOffset(this, offset);

			if (len <= 0 || len >= aesectionend - sectionstart) {
				len -= 1;
			}
			this.remove(offset, len);
		}
		this.setStructureFlag(false);

		clip.setCut(true);

	}
	
	public boolean isDirty() {
		return this.dirty;
	}

	@Override
	public void changeCase(long begin, long count, int type) {
		try {
			this.acquireAccess();
			this.compositeNode.changeCase(begin, count, type);
		} finally {
			this.releaseAccess();
		}

	}

	@Override
	public void changeSheet(DoorsRecord sheet) {

		boolean flag = sheet.resolveStyleId() == 1;
		this.docSheet = flag ? sheet.getMainSheet() : sheet;
		this.auxSheet = flag ? sheet : sheet.getAuxSheet();

		this.sharedAttrs = sheet.getOwner().getRecordCache();

		WpTextUtils.initDocumentElements(this.contentType, this);
		WPShapeMediator mediator = (WPShapeMediator) getHandler(2);

		mediator.setCustomAttr();
	}

	@Override
	public ContentHolder copy(long offset, long size, DoorsDocument retDoc) {
		return DocumentEditHelper.createElement(this, (short) 111, new int[0]).copy(this, offset, size, retDoc);
	}

	@Override
	public ContentHolder copy(DoorsDocument doc, ComposeElement cele) {
		return DocumentEditHelper.createElement(this, (short) 111, 3).copy(this, cele.getStartOffset(this),
				cele.getLength(this), doc);
	}

	@Override
	public void copy(long offset, long len, ClipItem clip) {
		long[] pairedOffsets = new long[] { offset, offset + len };
		this.copy(pairedOffsets, clip);
	}

	@Override
	public void copy(long[] offsets, ClipItem clip) {
		try {
			this.acquireAccess();
			this.compositeNode.copy(offsets, clip);
		} finally {
			this.releaseAccess();
		}

	}

	@Override
	public synchronized int createPosition(long offset, boolean forwardBias) {
		return getPM().createPosition(offset, forwardBias);
	}

	@Override
	public ChangeEvent createSpecialEvent(Document2 element, long startOffset, long offset, int change, int type) {
		return new ChangeEvent(element, startOffset, offset, change, type);
	}

	@Override
	public void cut(long offset, long len, ClipItem clip) {
		long[] pair = new long[] { offset, offset + len };
		this.cutLinkRanges(pair, clip);
	}

	@Override
	public void adjustRange(long offset, long adjustment) {

		if (this.rangeAdjusters == null) {
			return;
		}

		for (int i = 0; i < this.rangeAdjusters.length; i++) {
			this.rangeAdjusters[i].adjustRange(offset, adjustment);
		}
	}
	
	public void applyParagraphStyles(long offset, long length, int styleID) {
		try {
			this.writeLock();

			this.attrManager.setShareCountSave(false);
			long endOffset = offset + (length > 0 ? length - 1 : 0);

			long startOffset = this.getParagraph(offset).getStartOffset(this);
			long endOffset2 = this.getParagraph(endOffset).getEndOffset(this);

			long len = endOffset2 - startOffset;
			ChangeEvent delta = new ChangeEvent(this, startOffset, len, 4, 131072);

			int[] listIndexAndstartChaIndex = FUtilities
					.saveListIndexChangeParaAttr(this, delta.getOffset(), delta.getLength());
			delta.setAttribute(0, listIndexAndstartChaIndex);

			boolean hasOldNumber = listIndexAndstartChaIndex != null
					&& listIndexAndstartChaIndex.length > 0;
			hasOldNumber = hasOldNumber || BNUtility.hasListInStyle(this, styleID);
			delta.setAttribute(2, Boolean.valueOf(hasOldNumber));

			if (this.getUndoFlag()) {
				this.fireUndoableEditUpdate(
					new ParaAttrEdit(this, startOffset, len, styleID));
			}

			while (offset <= endOffset) {
				Paragraph tmpEle = this.getParagraph(offset);
				offset = tmpEle.getEndOffset(this);
				tmpEle.setAttrsID(this.attrManager.addStyleToElement(tmpEle,
						styleID, null), this);

			}

			this.bidiStrategy.updateRange(this, startOffset, len, true);
			delta.finish();
			this.fireChangedUpdate(delta);

			this.attrManager.setShareCountSave(true);
			this.attrManager.resetAttrMemory();

			adjustRange(startOffset, len);
		} finally {
			this.writeUnlock();
		}

	}

	public void applyParagraphAttributesAuto(long startOffset, long length,
			AttributeSet2 attr) {
		this.applyRangeAttributesFlag(startOffset, length, attr, WPAttrUtil.hasAttr(attr, -311, this));
	}

	public void onFlagChanged(boolean setter) {
		
	}

	public EditableObject[] getFormats() {

		return this.formats;
	}
	
	@Override
	public void dispose() {

		SmartArtFacade.resetIfDocument(this);

		if (this.synchDocuments != null) {
			this.synchDocuments.clear();
			this.synchDocuments = null;
		}
		if (this.listenerList != null) {
			Object[] listners = this.listenerList.getListenerList();
			for (int i = listners.length - 2; i >= 0; i -= 2) {
				listners[i] = null;
				listners[i + 1] = null;
			}
			this.listenerList = null;
		}

		this.currentWriter = null;
		this.accessThread = null;
		if (this.iterators != null) {
			for (int i = 0; i < this.iterators.length; i++) {
				if (this.iterators[i] != null) {
					this.iterators[i].dispose();
				}
				this.iterators[i] = null;
			}
			this.iterators = null;
		}

		if (this.bidiStrategy != null) {
			LevelRunCache.releaseCache(this.docSheet, (LevelRunCache) this.bidiStrategy);
			BidiRun.release();
		}

		this.bidiStrategy = null;

		if (this.attrManager != null) {
			this.attrManager.dispose();
		}
		this.attrManager = null;

		if (this.offsetTable != null) {
			this.offsetTable.clear();
		}
		this.offsetTable = null;

		if (this.revisionEditor != null) {
			this.revisionEditor.release();
			this.revisionEditor = null;
		}

		if (this.compositeNode != null) {
			this.compositeNode.dispose();
			this.compositeNode = null;
		}

		if (this.handlers != null && this.handlers.length > 0) {

			for (int i = 0; i < this.handlers.length; i++) {
				if (this.handlers[i] != null) {
					this.handlers[i].dispose();
					this.handlers[i] = null;
				}
			}

			this.handlers = null;
		}

		this.positionCache = null;
		this.docSheet = null;
		this.auxSheet = null;

		if (this.undoListener != null
				&& (this.undoListener instanceof UndoManager)) {
			((UndoManager) this.undoListener).unregister();

		}

		this.undoListener = null;

		if (this.tableList != null) {
			this.tableList.clear();
			this.tableList = null;
		}

		if (this.updateTask != null) {
			this.updateTask.releaseResources();
			this.updateTask = null;
		}
		this.shapeView = null;
		this.directorCache = null;
		this.sourceDocument = null;

		if (this.areaCaches != null) {
			for (int i = this.areaCaches.length - 1; i >= 0; i--) {
				if (this.areaCaches[i] != null) {
					this.areaCaches[i].release();
				}
			}
			this.areaCaches = null;
		}

		this.proxyDocument = null;

		this.proxyRangeOperations = null;

		this.rangeAdjusters = null;

	}

	public int getRevisionState() {

		if (this.revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		return this.revisionEditor.getRevisionState();
	}
	
	
	public void removeUnchecked(long offset, long length) {
		long curLength = ElementTreeUtil.adjustRangeLength(this, offset, length);
		boolean vector = ElementTreeUtil.needsPostRemove(this, offset, curLength);

		if (curLength == 0) {
			return;
		}

		try {
			this.applyRemove(offset, curLength);
		} finally {
			structureFlag = false;
		}

		if (vector) {
			this.getIterator(offset).postRemove(offset, curLength);
		}
	}

	public void setRangeType(long startOffset, long length, int type) {
		this.compositeNode.applyChangeCase(startOffset, length, type);
	}

	public void setRangeAttributes(long startOffset, long length,
			AttributeSet2 attr) {
		this.compositeNode.applySectionAttributes(startOffset, length, attr);
	}

	public void setEditable(boolean b) {
		this.editable = b;
	}

	@Override
	public boolean existHandler(int type) {
		return handlers != null && handlers[type] != null;
	}

	public RevisionEditor getRevisionEditor() {
		if (this.revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		return revisionEditor;
	}
	
	
	public Object cloneDocument(boolean isEqu) {
		try {
			WPDocument doc = (WPDocument) super.clone();
			
			doc.handlers = new DocumentHolder[26];
			doc.handlers[2] = handlers != null ? handlers[2] : null;
			
			doc.currentWriter = null;
			doc.accessThread = null;
			doc.readerCount = 0;
			doc.currentWriter = null;
			doc.writeDepth = 0;
			doc.attrManager = new AttributeStyleManager(doc, this.getContentType());
			doc.compositeNode = new CompositeNode(doc);
			doc.revisionViewMode = -1;
			doc.revisionHandler = null;

			RevisionEditor e = new RevisionEditor(doc);
			doc.revisionEditor = e;
			doc.addDocTracker(e, e.getTrackerType());
			doc.setEditMode(!isEqu ? (byte) 1 : (byte) 2);
			doc.sourceDocument = this;
			return doc;
		} catch (CloneNotSupportedException ce) {
			return null;
		}
	}

	
	public void deleteRange(long offset, long length) {
		
		long sectionstart = getIterator(offset).getAreaStartOffset(this, offset);
		long aesectionend = getIterator(offset).getAreaEndOffset(this, offset);

		if (offset < sectionstart || length <= 0 || (offset + length > aesectionend)) {
			return;
		}
		if (length != ElementTreeUtil.adjustRangeLength(this, offset, length)) {
			return;
		}
		if (length == aesectionend - sectionstart) {
			length -= 1;
		}
		if (!WPDocumentTextUtil.isRangeEditable(this, offset, length)) {
			return;
		}
		
		if (!FUtilities.canRemove(offset, length, this)) {
			return;
		}
		
		long endOffset = offset + length;
		if (!FUtilities.canRemoveSeal(this, offset, endOffset)) {
			return; 
		}
		try {
			adjustStart(offset, length);
			checkEditForSpGm(offset, 1L, null, null);
			
			UpdateEdit updateEdit;
			if (this.getUndoFlag()) {
				updateEdit = new UpdateEdit();
				this.fireUndoableEditUpdate(updateEdit);
			} else {
				updateEdit = null;
			}

			this.writeLock();
			
			ChangeEvent ev = new ChangeEvent(this, offset, length, 2, 0);

			repairRangeStart(ev);
			if (this.getParagraph(offset) != this.getParagraph(endOffset)) {
				paragraphsJoined = true;
			}
			FUtilities.remove(offset, length, this);
			this.getIterator(offset).removeSection(offset, length);
			
			clearRange(ev);

			FrameEdit pe;
			if (this.getUndoFlag()) {
				pe = new FrameEdit(this, offset, length);
				this.fireUndoableEditUpdate(pe);
			} else {
				pe = null;
			}

			checkJoinParagraphs(offset, length, ev);
			removeLeaves(offset, length, ev);

			if (pe != null) {
				pe.setRemoved(ev.getRemovedElements());
			}

			fireRemoveUpdate(ev);

			if (updateEdit != null) {
				updateEdit.capture(ev);
				updateEdit.end();
			}

			attrManager.setShareCountSave(true);
			attrManager.resetAttrMemory();
		} finally {
			this.writeUnlock();
		}
	}
	
	
	protected void applyKindRange(long startOffset, long length, int kind) {
		try {
			this.writeLock();

			if (length == 0) {
				return;
			}

			ChangeEvent ev = new ChangeEvent(this, startOffset, length, 4, 0);
			if (kind != 20 && kind != 21) {
				WpTextUtils.applyCaseTransform(this, startOffset, length, kind);
			} else {
				WpTextUtils.applyCharTransform(this, startOffset, length, kind);
			}

			this.fireChangedUpdate(ev);
		} finally {
			this.writeUnlock();
		}
	}

	public void setRangeAttrsDefault(long startOffset, long length, AttributeSet2 attr) {
		this.applySectionAttributesRange(startOffset, length, attr, -1);
	}
	
	@Override
	public void fireChangedUpdate(DocumentEvent ev) {

		if ((flags & 0x400) != 0) {
			return;
		}
		this.fireStructureUpdate(ev);

		this.firingEvent = true;
		try {
			Object[] listeners = this.getListeners().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).changedUpdate(ev);
				}
			}
		} finally {
			this.firingEvent = false;
		}

	}

	@Override
	public void fireInsertUpdate(DocumentEvent ev) {
		this.fireStructureUpdate(ev);

		this.firingEvent = true;
		this.contentChanged = true;
		try {
			Object[] listeners = this.getListeners().getListenerList();
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).insertUpdate(ev);
				}
			}
		} finally {
			this.firingEvent = false;
		}
	}

	@Override
	public void fireStructureUpdate(DocumentEvent ev) {
		// while suspended, only the union of all pending ranges is kept
		if (this.structureUpdateSuspended) {

			if (this.pendingStructureEvent == null || this.pendingStructureEvent.getOffset() > ev.getOffset()) {
				this.pendingStructureEvent = ev;
			}

			if (this.pendingStructureEvent != null && this.pendingStructureEvent != ev) {

				long totalspan = Math.max(ev.getOffset() + ev.getLength(),
						this.pendingStructureEvent.getOffset() + this.pendingStructureEvent.getLength());
				this.pendingStructureEvent.setLength(totalspan - this.pendingStructureEvent.getOffset());
			}
			return;

		}

		this.firingEvent = true;
		try {
			Object[] listeners = this.getListeners().getListenerList();

			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == IDocumentListener.class) {
					((IDocumentListener) listeners[i + 1]).updateStructure(ev);
				}
			}
		} finally {
			this.firingEvent = false;
		}

	}

	@Override
	public void fireUndoableEditUpdate(Edit anEdit) {
		if (anEdit != null) {
			this.fireUndoableEdit(new ElementEvent(this, anEdit));
		}

	}

	public STWord getWord() {
		return ContentTypeUtil.getManager().getEWord(this);
	}
	
	
	public void markRangeChanged(long startOffset, long length) {
		this.compositeNode.markRangeChanged(startOffset, length);
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	@Override
	public final synchronized Thread getAccessThread() {
		return accessThread;
	}

	@Override
	public Caret getAreaDirector(short areaID) {
		Caret director;
		Class<? extends Caret> cc;

		if (areaID == 105) {
			cc = NoteModel.NoteTypeTwoModel.class;
			director = findCachedDirector(cc);
			if (director != null) {
				return director;
			} else {
				director = new NoteModel.NoteTypeTwoModel(this);
			}

		} else if (areaID == 104) {
			cc = NoteModel.NoteTypeOneModel.class;

			director = findCachedDirector(cc);

			if (director != null) {
				return director;
			} else {
				director = new NoteModel.NoteTypeOneModel(this);
			}

		} else if (areaID == 102) {
			cc = HeaderFooterBase.Header2.class;

			director = findCachedDirector(cc);

			if (director != null) {
				return director;
			} else {
				director = new HeaderFooterBase.Header2(this);
			}

		} else if (areaID == 103) {
			cc = HeaderFooterBase.Footer.class;

			director = findCachedDirector(cc);

			if (director != null) {
				return director;
			} else {
				director = new HeaderFooterBase.Footer(this);
			}

		} else if (areaID == 101) {
			cc = AreaDirector.class;

			director = findCachedDirector(cc);

			if (director != null) {
				return director;
			} else {
				director = new AreaDirector(this);
			}

		} else {
			return null;
		}

		this.cacheDirector(cc, director);

		return director;
	}
	
	@Override
	public long getAreaEndOffset(long offset) {
		
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getAreaEndOffset(this, offset) : ElementTreeUtil.areaEndOffset(this, offset);
	}

	@Override
	public long getAreaStartOffset(long offset) {
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getAreaStartOffset(this, offset)
				: ElementTreeUtil.areaStartOffset(this, offset);
	}

	@Override
	public STAttrStyleManager getAttributeStyleManager() {
		return attrManager;
	}

	@Override
	public short[] getAttributes(Document2 doc) {
		return this.sharedAttrs.getShorts(268435467, this.getAttrsID());
	}

	@Override
	public int getAttrsID() {
		if (!this.hasSysSheetAttrs) {
			return this.attrsID;
		}

		Object oID = SheetTagUtil.getValue(getSysSheet(), 1, 0);
		if (oID != null && oID instanceof Integer) {
			int id = ((Integer) oID).intValue();
			if (id != this.attrsID) {
				this.sharedAttrs.replaceInt(-1, -1, -1, 268435467,
						this.attrsID, this.getSysSheet().getSheetId());
				this.setAttrsID(id);
			}
		}

		return this.attrsID;
	}

	@Override
	public DoorsRecord getAuxSheet() {
		return this.auxSheet;
	}

	@Override
	public Paragraph getBidiRun(long startOffset) {
		return this.bidiStrategy.getRun(this, startOffset);
	}
	
	@Override
	public IBidiStrategy getBidiStrategy() {
		return this.bidiStrategy;
	}

	@Override
	public char getChar(long offset) {
		offset = this.clampOffset(offset);
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getChar(this, offset)
				: ElementTreeUtil.charAt(this, offset);
	}

	@Override
	public int getComplexTextNumber() {
		return AppSettings.getComplexTextCount() + 1;
	}
	
	@Override
	public int getContentType() {
		return this.contentType;
	}
	
	@Override
	public final synchronized Thread getCurrentWriter() {
		return currentWriter;
	}
	
	@Override
	@Deprecated
	public Paragraph getElement(int eleID, int pos) {
		return (Paragraph) this.docSheet.getCell(eleID, pos);
	}
	
	@Override
	public Paragraph getElement(long refParaOffset, int eleID, int pos) {
		return (Paragraph) getSheet(refParaOffset).getCell(eleID, pos);
	}

	@Override
	public Paragraph getEndNote(long offset) {
		return getAreaDirector((short) 105).elementAt(offset);
	}

	@Override
	public int getEndNoteCount() {
		return getAreaDirector((short) 105).count();
	}

	@Override
	public Paragraph getEndNoteElement(int elementIndex) {
		return getAreaDirector((short) 105).elementByIndex(elementIndex);
	}

	@Override
	public int getEndNoteIndex(long offset) {
		return getAreaDirector((short) 105).indexOf(offset);
	}
	
	@Override
	public Paragraph[] getEndNotes(long startOffset, long offset) {
		return getAreaDirector((short) 105).elementsIn(startOffset, offset);
	}

	@Override
	public Paragraph getFootNote(long offset) {
		return getAreaDirector((short) 104).elementAt(offset);
	}

	@Override
	public int getFootNoteCount() {
		return getAreaDirector((short) 104).count();
	}

	@Override
	public Paragraph getFootNoteElement(int elementIndex) {
		return getAreaDirector((short) 104).elementByIndex(elementIndex);
	}

	@Override
	public int getFootNoteIndex(long offset) {
		return getAreaDirector((short) 104).indexOf(offset);
	}
	
	@Override
	public Paragraph[] getFootNotes(long startOffset, long offset) {
		return getAreaDirector((short) 104).elementsIn(startOffset, offset);
	}

	@Override
	public Paragraph getFooter(long offset) {
		return getAreaDirector((short) 103).elementAt(offset);
	}

	@Override
	public int getFooterCount() {
		return getAreaDirector((short) 103).count();
	}

	@Override
	public Paragraph getFooterElement(int elementIndex) {
		return getAreaDirector((short) 103).elementByIndex(elementIndex);
	}
	
	@Override
	public TextRunCache getFormattedText(long offset, long length,
			LayoutContext layoutContext, TextRunCache cache) {

		Paragraph ele = this.getLeaf(offset);
		long lStart = this.getLeafStartOffset(offset);
		long lLength = ele.getLength(this);
		int leafStart = (int) (offset - lStart);
		int textLen = 0;

		// the whole range lies inside a single leaf
		if (offset >= lStart && leafStart + length <= lLength) {
			char[] chs = ((TextLeafElement) ele).getChars();
			TextSegment seg = TextSegment.obtain().init(chs, offset, leafStart, (int) length);

			AttributeSet2[] leaf_eles = new AttributeSet2[1];
			AttributeSet2[] leaf_attrs = new AttributeSet2[1];
			int[] leaf_offsets = new int[1];
			int[] leaf_hidden_attrs = new int[1];
			int[] leaf_break_attrs = new int[1];
			int[] leaf_cjk_nums = new int[1];
			boolean[] leaf_is_complexscript = new boolean[1];

			leaf_eles[0] = ele.getAttributes();
			leaf_attrs[0] = this.getParagraph(offset).getAttributes();

			leaf_offsets[0] = 0;
			leaf_break_attrs[0] = 0;
			leaf_hidden_attrs[0] = (int) hiddenSpan(leaf_attrs[0],
					leaf_eles[0], layoutContext, length);

			leaf_cjk_nums[0] = this.attrManager.getLanguageMark(leaf_eles[0], leaf_attrs[0]);
			leaf_is_complexscript[0] = this.attrManager.isFarEastScript(leaf_eles[0], leaf_attrs[0]);

			cache.setup(seg, leaf_eles, leaf_attrs, leaf_offsets,
					leaf_hidden_attrs, leaf_break_attrs, leaf_cjk_nums,
					leaf_is_complexscript);
			return cache;

		}

		long endOffset = offset + (length > 0 ? length - 1 : 0);

		ArrayList lineList = new ArrayList<>();
		// four values per leaf: paragraph offset, hidden length, language mark, far east flag
		IntList breakList = new IntList(50);
		IntList textBreaksList = new IntList(50);
		ArrayList paraAttrsList = new ArrayList<>();

		long pos = offset;
		int paraNo = 0;

		while (pos <= endOffset) {

			paraNo++;
			Paragraph para = this.getParagraph(pos);

			long pStart = para.getStartOffset(this);
			textBreaksList.add((int) (pStart - lStart));

			AttributeSet2 attr = para.getAttributes();
			paraAttrsList.add(attr);

			pos = para.getEndOffset(this);
			long pEndOffset = pos - 1;

			ElementCursor leafPath = this.getLeafPath(pStart);

			long leafEnd = leafPath != null ? leafPath.getStartOffset() : 0L;

			ElementCursor last = leafPath;

			while (leafPath != null && leafEnd <= pEndOffset
					&& leafEnd < offset + length) {

				Paragraph leaf = leafPath.getElement();

				textLen++;

				lineList.add(leaf);

				breakList.add((int) (pStart - lStart));
				breakList.add((int) this.hiddenSpan(attr, leaf, layoutContext, leaf.getLength(this)));
				breakList.add(this.attrManager.getLanguageMark(leaf, attr));
				breakList.add(this.attrManager.isFarEastScript(leaf, attr) ? 1 : 0);

				pStart += leaf.getLength(this);

				leafPath = leafPath.next();
				if (leafPath != null) {
					last = leafPath;
				}
				if (leafPath != null) {
					leafEnd = leafPath.getStartOffset();
				}
			}

			ElementCursor.recycle(last);
		}

		int[] paraOffsets = new int[paraNo];
		AttributeSet2[] textParasAttrsList = new AttributeSet2[paraNo];

		for (int i = 0; i < paraNo; i++) {
			paraOffsets[i] = textBreaksList.get(i);
			textParasAttrsList[i] = (AttributeSet2) paraAttrsList.get(i);
		}

		char[][] leavesText = new char[textLen][];
		AttributeSet2[] segAttrs = new AttributeSet2[textLen];
		int[] segAttrsBreaks = new int[textLen];
		int[] segAttrsHidden = new int[textLen];
		int[] segAttrsCJK = new int[textLen];
		boolean[] segAttrsComplex = new boolean[textLen];
		int totalLen = 0;

		for (int i = 0; i < textLen; i++) {

			Paragraph mele = (Paragraph) lineList.get(i);
			leavesText[i] = ((TextLeafElement) mele).getText().toCharArray();
			totalLen += leavesText[i].length;
			segAttrs[i] = mele.getAttributes();

			int index = i * 4;
			segAttrsBreaks[i] = breakList.get(index);
			segAttrsHidden[i] = breakList.get(index + 1);
			segAttrsCJK[i] = breakList.get(index + 2);
			segAttrsComplex[i] = breakList.get(index + 3) == 1;
		}

		cache.setup(TextSegment.obtain().initChunks(leavesText, offset, leafStart, totalLen), segAttrs,
				textParasAttrsList, segAttrsBreaks, segAttrsHidden, paraOffsets, segAttrsCJK,
				segAttrsComplex);
		return cache;
	}

	@Override
	public DocumentHolder getHandler(int type) {
		if (handlers == null) {
			handlers = new DocumentHolder[26];
		}
		if (handlers[type] == null) {
			handlers[type] = FUtilities.createHandler(type, this);
		}
		return handlers[type];
	}

	@Override
	public Paragraph getHeader(long offset) {
		return getAreaDirector((short) 102).elementAt(offset);
	}

	@Override
	public int getHeaderCount() {
		return getAreaDirector((short) 102).count();
	}
	
	@Override
	public Paragraph getHeaderElement(int elementIndex) {
		return getAreaDirector((short) 102).elementByIndex(elementIndex);
	}
	
	@Override
	public ElementIterator getIterator(long offset) {
		return offset >= 5764607523034234880L ? iterators[1] : iterators[0];
	}
	
	@Override
	public Paragraph getLeaf(long offset) {
		offset = this.clampOffset(offset);
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getLeaf(this, offset)
				: ElementTreeUtil.elementAt(this, offset);
	}

	@Override
	public int getLeafCount0(Paragraph ele) {
		return ElementFactory.getLeafCount(this, ele);
	}

	@Override
	public long getLeafEndOffset(long offset) {
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getLeafEndOffset(this, offset)
				: ElementTreeUtil.elementEndOffset(this, offset);
	}

	@Override
	public ElementCursor getLeafPath(long offset) {
		return ElementCursor.locateCell(this, offset);
	}

	@Override
	public long getLeafStartOffset(long offset) {
		offset = this.clampOffset(offset);
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getLeafStartOffset(this, offset)
				: ElementTreeUtil.getLeafStartOffset(this, offset);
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

		if (offsetTable == null) {
			this.offsetTable = OffsetTable.getInstance(this);
		}
		this.offsetTable.setHost(this);

		return offsetTable;
	}

	@Override
	public PositionCache getPM2() {
		return this.positionCache;
	}

	@Override
	public Paragraph getParagraph(long offset) {
		offset = this.clampOffset(offset);
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getParagraph(this, offset)
				: ElementTreeUtil.paragraphElementAt(this, offset);
	}

	@Override
	public Paragraph getParagraph0(long offset) {
		return ElementFactory.getParagraph(this, offset);
	}

	@Override
	public Paragraph getParagraph0(long offset, int no) {
		return getElement(offset, ElementFactory.getStartParagraphRow2(this, offset) + no, 0);
	}

	@Override
	public int getParagraphCount0(long offset) {
		return this.getIterator(offset).getParagraphCount(offset);
	}

	@Override
	public int getParagraphIndex0(long offset) {
		return ElementFactory.getParaRowOffset(this, offset);
	}

	@Override
	public ElementCursor getParagraphPath(long offset) {
		return ElementCursor.locate(this, offset);
	}

	@Override
	public Paragraph[] getParagraphs0(Paragraph pele) {

		if (!(pele instanceof ComposeElement)) {
			ErrorLog.logError("WP235023", new Exception("\u83b7\u53d6\u6bb5\u843dElement\u65f6\u53d1\u751f\u5f02\u5e38"));
			return null;
		}
		return ElementFactory.getParagraphElements(this, (ComposeElement) pele);
	}

	@Override
	public synchronized long getPosition(int positionid) {
		return getPM().getPosition(positionid);
	}

	@Override
	public ProxyDocument getProxyDocument() {
		if (proxyDocument == null) {
			proxyDocument = new ProxyDocument(this);
		}
		return proxyDocument;
	}

	@Override
	public Paragraph getRange(long offset) {
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getRange(this, offset)
				: ElementTreeUtil.leafElementAt(this, offset);
	}

	@Override
	public final int getRevisionViewMode() {
		if (revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		if (revisionViewMode == -1) {
			revisionViewMode = this.revisionEditor.getViewMode();
		}
		return revisionViewMode;

	}

	@Override
	public Paragraph getRoot(long offset) {
		ElementIterator orde = getIterator(offset);
		return orde != null ? orde.getRootElement(offset) : null;
	}

	@Override
	public Paragraph getSection(long offset) {
		
		offset = this.clampOffset(offset);
		if (TableDefaults.getAreaType(offset) == 0) {
			ElementIterator orde = getIterator(offset);
			return orde != null ? orde.getRange(offset, orde.getRangeIndex(offset)) : null;
		}
		else {
			return ElementFactory.getRangeElement(this, offset);
		}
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
	public Paragraph getSectionElement(int elementIndex) {
		return getIterator(0L).getRange(0L, elementIndex);
	}

	@Override
	public Paragraph getSectionElement(long offset, int elementIndex) {
		return getIterator(offset).getRange(offset, elementIndex);
	}

	@Override
	public int getSectionIndex(long offset) {
		
		offset = this.clampOffset(offset);

		long sectype = TableDefaults.getAreaType(offset);
		if (sectype == 0L) {
			return getIterator(offset).getRangeIndex(offset);
		} else if (sectype == 1152921504606846976L || sectype == 2305843009213693952L) {
			return TableDefaults.getAreaIndex(this, offset) / 3;
		} else if (sectype == 3458764513820540928L || sectype == 4611686018427387904L) {
			// notes take the section of the position they are referenced from
			int relid = ((ComposeElement) TableDefaults.getOwnerElement(this, offset)).getPositionID();
			return TableDefaults.getAreaIndex(this, getPM().getPosition(relid));
		}

		return getIterator(offset).getRangeIndex(offset);
	}

	@Override
	public AttributeTable getSharedAttrLib() {
		return this.sharedAttrs;
	}

	@Override
	public DoorsRecord getSheet(long offset) {
		return getIterator(offset).getParagraphSheet(offset);
	}

	@Override
	public DoorsRecord getSysSheet() {
		return this.docSheet != null ? this.docSheet : this.auxSheet;
	}

	@Override
	public ArrayList<TableModel> getTableList() {
		if (this.tableList == null) {
			this.tableList = new ArrayList<TableModel>();
		}
		return this.tableList;
	}

	@Override
	public TextSegment getText(long offset, long length) {
		TextPositionCache area = areaFor(offset);
		return area != null ? area.getText(this, offset, length)
				: ElementTreeUtil.getTextRange(this, offset, length);
	}

	@Override
	public Paragraph getTextRange(long offset) {
		return getIterator(offset).getRootElement(offset);
	}

	@Override
	public String getTextString(long offset, long length) {

		if ((int) offset < 0 || length < 0
				|| offset + length > this.getAreaEndOffset(offset)) {
			return null;
		}
		TextSegment text = this.getText(offset, length);
		if (text == null) {
			return null;
		}

		int len = (int) length;
		char[] str = new char[len];
		text.getChars(0, len, str);
		TextSegment.recycle(text);
		return new String(str);

	}

	@Override
	public ArrayList getTrackerState() {
		return this.compositeNode.getPending();
	}

	@Override
	public int getUnCompatibleAttributeWithMSOffice() {
		int result = 0;

		if (AppSettings.hasFormatFor(this.docSheet.getOwner(), this.docSheet.getSheetId())) {
			result = 2;
		}
		if(FUtilities.hasBarcodeShape(this)){
			result |=1;
		}
		if(FUtilities.hasFunc_graphShape(this)){
			result |=0x0010;
		}
		if(FUtilities.hasGridLetter(this)){
			result |=0x0004;
		}
		return result;
	}
	
	@Override
	public boolean getUndoFlag() {
		if (this.flags == 0) {
			IUndoListener listener = this.undoListener;
			if (listener != null && !listener.getFlag(1)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IUndoListener getUndoListener() {
		return this.undoListener;
	}
	
	@Override
	public StateFlags getUpdatemanager() {

		if (this.updateTask == null) {
			this.updateTask = new LinkUpdateTask(this);

			LinkRangeHandler e = (LinkRangeHandler) this.getHandler(1);

			if (e != null) {
				this.addRangeAdjuster((RangeAdjuster) e);
			}
		}

		return updateTask;
	}

	
	public EventListenerList getListeners() {
		if (this.listenerList == null) {
			this.listenerList = new EventListenerList();
		}
		return this.listenerList;
	}

	
	public void removeShapeRange(long offset, long len) {
		if(!FUtilities.canRemoveSeal(this, offset, offset + len)){
			return;
		}
		int count = (int) len;
		int[] autoShapes = new int[count];
		long cur = offset;
		for (int i = 0; i < len; i++) {
			TextLeafElement ele = (TextLeafElement) getLeaf(cur);
			autoShapes[i] = attrManager.getAutoshape(ele);
			cur++;
		}
		try {
			this.writeLock();

			((LinkRangeHandler) getHandler(1)).remove(offset, len);

			removeLeaves(offset, len, new ChangeEvent(this, offset, len, 256, 0));

			for (int i = 0; i < count; i++) {
				SectionAttrHelper.clearAuxEntry(this, autoShapes[i], 1);
			}

		} finally {
			this.writeUnlock();
		}

	}

	public void setShapeFlag(boolean shape) {
		this.shapeFlag = shape;
	}

	public WPShapeView getShapeView() {
		return shapeView;
	}

	public void applyMoveShapeLeaf(long startOffset, long endOffset) {
		this.compositeNode.applyMoveShapeLeaf(startOffset, endOffset);
	}

	public void setHidingFlag(boolean hasHiding) {
        this.hidingFlag = hasHiding;
    }
	
	@Override
	public void insertBreak(long offset, AttributeSet2 attr, int ctrlCode, int jumpFlag) {
		try {
			WPDocumentTextUtil.notifyBreakHandler(this, offset, ctrlCode, attr);
			LayoutHelper.getInstance().prepare(attr, this);
			acquireAccess();
			this.compositeNode.insertBreak(offset, attr, ctrlCode, jumpFlag);

		} finally {
			releaseAccess();

		}

	}

	@Override
	public TableModel insertFreeTable(long offset, AttributeSet2 attr, emo.style.TableDefaults tableModelFactory,
			ViewBounds bounds, float span, boolean retWrap) {
		return null;
	}

	@Override
	public void insertNote(long offset, AttributeSet2 attr, int type, String text, int continueOffset) {
		try {
			acquireAccess();
			this.compositeNode.insertNote(offset, attr, type, text, continueOffset);
			
		} finally {
			releaseAccess();

		}
	}

	@Override
	public void insertOffset(long offset, long length, boolean inside) {
		this.insertRangeFlags(offset, length, inside, true);

	}

	@Override
	public void insertShapeLeaf(long offset, AttributeSet2 attr) {
		try {
			acquireAccess();
			this.compositeNode.insertShapeLeaf(offset, attr);
		} finally {
			releaseAccess();
		}
	}

	@Override
	public long insertString(long offset, String text, AttributeSet2 attr) {

		String newText = this.getIterator(offset).preInsertString(offset, text, attr);

		try {
			this.acquireAccess();
			
			if(newText == null || !newText.endsWith("\n")){
				offset = WPShapeUtil.adjustOffset(this, offset, false, false);
			}
			
			// text is never inserted into hidden comment leaves
			Paragraph leaf = getLeaf(offset);
			while (leaf != null && attrManager.isCommentHidden(leaf)) {
				offset += 1;
				leaf = getLeaf(offset);
			}
			
			WatermarkDialogs.fixFontForText(this, attr, newText);
			this.compositeNode.insertString(offset, newText, attr);

		} finally {
			releaseAccess();
		}
		
		return offset;
	}


	@Override
	public void insertString(long offset, String newText, AttributeSet2 attr, 
			  AttributeSet2 specAttr, int inserttype) {

		String text = this.getIterator(offset).preInsertString(offset, newText, attr);
		try {
			acquireAccess();
			this.compositeNode.insertString(offset, text, attr, specAttr, inserttype);

		} finally {
			releaseAccess();
		}
	}

	@Override
	public void insertString(long offset, String newText, AttributeSet2 attr, boolean bAddParagraph) {
		this.insertString(offset, newText, attr, null, bAddParagraph ? -1 : -2);
	}


	@Override
	public void insertString(long offset, String[] strText, 
			   String mainStr, AttributeSet2[] attr) {

		try {
			acquireAccess();
			this.compositeNode.insertString(offset, strText, mainStr, attr);
		} finally {
			releaseAccess();
		}

	}

	@Override
	public void insertWorkTable(long offset, String textOE, AttributeSet2 charAttributeElement) {
		this.insertString(offset, textOE, new SimpleAttributeSet(), charAttributeElement, -2);
	}


	@Override
	public boolean isCanEditByZeroFlag() {
		return this.canEditByZero;
	}

	@Override
	public boolean isDataValid() {
		return this.dataValid && this.accessThread == null;
	}

	@Override
	public boolean isSupportFt() {
		return this.supportFt;
	}

	@Override
	public boolean isSupportPageNum() {
		return this.supportPageNum;
	}

	@Override
	public boolean isSupportTrackChange() {
		return this.supportTrackChange;
	}

	@Override
	public boolean isSynch(Document2 doc) {
		if (this == doc) {
			return true;
		}
		return this.containsSynch(doc);
	}

	@Override
	public boolean isTrackRevisions() {
		if (this.revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		return this.revisionEditor.isTrackRevisions();
	}

	public void updateAutoshapeLeaf(long offset, long srcOffset) {
		try {
			this.writeLock();
			TextLeafElement ele = (TextLeafElement) getLeaf(offset);
			int autoShapeID = attrManager.getAutoshape(ele);
			EditableObject obj = (EditableObject) SheetTagUtil.getValue(getAuxSheet(), 49, autoShapeID);

			if (offset != srcOffset && obj != null && ele.getLength(this) <= 1L) {
				long len = ele.getLength(this);
				if (len > 1L) {
					return;
				}
				boolean inTable = TableDefaults.getAreaType(offset) == TableDefaults.getAreaType(srcOffset)
						&& srcOffset > offset;
				long targetOffset = srcOffset - (inTable ? len : 0L);

				ChangeEvent ev2 = new ChangeEvent(this, offset, 1L, 2, 0);
				removeLeaves(offset, 1L, ev2);
				fireRemoveUpdate(ev2);

				ChangeEvent ev3 = new ChangeEvent(this, targetOffset, 1L, 1, 0);
				insertLeaves(targetOffset, 1L, new Paragraph[] { ele }, ev3);

				fireInsertUpdate(ev3);
				if (getUndoFlag()) {
					fireUndoableEditUpdate(new OffsetEdit(this, offset, srcOffset, len));
				}

				if (obj != null) {
					setPosition(obj.getPositionID(), inTable ? srcOffset - 1L : srcOffset);
					obj.setOldOffset(offset);
				}
				return;
			}
			if (obj != null) {
				obj.setOldOffset(offset);
			}
		} catch (Exception e) {
			return;
		} finally {
			this.writeUnlock();
		}
	}

	
	public void setPrintingFlag(boolean flag) {
		this.printingFlag = flag;
	}

	public boolean isPrintConstructDoc() {
		return printConstructDoc;
	}

	
	public void clearBidiRange(long offset, long length) {
		try {
			this.writeLock();
			UpdateEdit bigEdit = null;
			if (this.getUndoFlag()) {
				bigEdit = new UpdateEdit();
				this.fireUndoableEditUpdate(bigEdit);
			}
			ChangeEvent ev = new ChangeEvent(this, offset, length, 2, 0);
			if (this.getUndoFlag()) {
				this.fireUndoableEditUpdate(new FrameEdit(this, offset, length));
			}
			ParagraphEditor.INSTANCE.applyEdit(offset, length, ev);
			this.getBidiStrategy().removeRange(this, offset, length, true);
			if (bigEdit != null) {
				bigEdit.capture(ev);
				bigEdit.end();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			this.writeUnlock();
		}
	}

	
	public void setRebuildFlag(boolean rebuild) {
		this.rebuildFlag = rebuild;
	}

	
	public boolean needsRelayout() {
		return false;
	}

	public void setSuspendedFlag(boolean suspended) {
		this.suspendedFlag = suspended;
	}

	/** Set while a table operation rewrites cells (TableModelOps' cell merge); layout reads it. */
	private transient boolean busy;

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public boolean isBusy() {
		return this.busy;
	}

	public boolean isEditable() {
		return this.editable;
	}

	@Override
	public void loginSynch(Document2 doc) {
		if (!(doc instanceof WPDocument)) {
			throw new IllegalArgumentException("\u975e\u540c\u7c7b\u578b\u7684Document\u4e0d\u652f\u6301\uff0c\u76ee\u524d\u662fWPDocument\u3002");
		}
		if (this.synchDocuments == null) {
			this.synchDocuments = new ArrayList<WPDocument>();
		}
		if (this.synchDocuments.indexOf(doc) == -1) {
			this.synchDocuments.add((WPDocument) doc);
		}
	}

	@Override
	public void logoutSynch(Document2 doc) {
		if (this.synchDocuments == null || this.synchDocuments.size() == 0) {
			return;
		}
		if (this.synchDocuments.indexOf(doc) != -1) {
			this.synchDocuments.remove(doc);
		}
	}

	public byte getEditMode() {
		return this.editMode;
	}

	@Override
	public void moveShapeLeaf(long startOffset, long endOffset) {
		try {
			acquireAccess();
			this.compositeNode.moveShapeLeaf(startOffset, endOffset);
		} finally {
			releaseAccess();
		}

	}

	public void flush() {

	}
	
	public boolean isLocked() {
		return this.locked;
	}

	public boolean isShapeFlag() {
		return this.shapeFlag;
	}

	@Override
	public void paste(long offset, ContentHolder iClipboard) {
		FontCache.setStyleManager((STAttrStyleManager) null);
		DocumentEditHelper.createElement(this, (short) 111, new int[0]).paste(this, offset, (SheetNode) iClipboard);
		ComposeElement range = (ComposeElement) this.getRange(offset);
	}

	@Override
	public void paste(long offset, ClipItem clip) {
		getIterator(offset).prevPaste(offset, clip);
		this.compositeNode.paste(offset, clip);
		getIterator(offset).postPaste(offset, clip);
	}

	@Override
	public void paste(ContentHolder iClipboard, ComposeElement cele) {
		FontCache.setStyleManager((STAttrStyleManager) null);
		WpTextUtils.resetComposeElement(this, cele);
		DocumentEditHelper.createElement(this, (short) 111, 3).paste(this, cele.getStartOffset(this), (SheetNode) iClipboard);
		
		if (getWord() != null) {
            DocumentChecker checker = getWord().getChecker();
            if (checker != null && checker instanceof EngSpGmChecker) {
            	checker.setCheckerFinshed(false);
                checker.resumeCheck(cele.getStartOffset(this), 1L);
            }
		}
	}

	public boolean isHidingFlag() {
		return this.hidingFlag;
	}

	public void updateSupportFt() {
		int type = this.contentType;
		this.supportFt = type != 10
				&& type != 11
				&& type != 8
				&& type != 9
				&& type != 15
				&& type != 16
				&& type != 17
				&& type != 18
				&& type != 19
				&& type != 24
				&& type != 7;
	}

	@Override
	public final synchronized void readLock() {
		this.readLock(0);
	}

	@Override
	public final synchronized void readLock(int mode) {
		this.acquireRead(mode);
		if (this.sourceDocument != null) {
			this.sourceDocument.acquireRead(mode);
		}
	}

	@Override
	public final synchronized void readUnlock() {
		this.readUnlock(0);
	}

	@Override
	public final synchronized void readUnlock(int mode) {
		this.releaseRead(mode);
		if (this.sourceDocument != null) {
			this.sourceDocument.releaseRead(mode);
		}
	}

	@Override
	public void remove(long offset, long length) {

		long curLength = ElementTreeUtil.adjustRangeLength(this, offset, length);
		boolean vector = ElementTreeUtil.needsPostRemove(this, offset, curLength);

		if (curLength == 0) {
			return;
		}

		try {
			this.acquireAccess();
			this.compositeNode.remove(offset, curLength);
		} finally {
			releaseAccess();
			structureFlag = false;
		}

		if (vector) {
			this.getIterator(offset).postRemove(offset, curLength);
		}
	}
	
	@Override
	public void removeDocumentListener(IDocumentListener listener) {
		this.getListeners().remove(IDocumentListener.class, listener);

	}

	@Override
	public void removeOffset(long offset, long length, boolean recurse) {
		removeRangeFlags(offset, length, recurse, true);
	}

	@Override
	public void removeShapeLeaf(long offset) {
		this.removeShapeLeaf(offset, 1L);
	}

	@Override
	public void removeShapeLeaf(long startOffset, long length) {
		try {
			acquireAccess();
			this.compositeNode.removeShapeLeaf(startOffset, length);
		} finally {
			releaseAccess();
		}
	}

	@Override
	public void removeUndoListener(IUndoListener listener) {

		this.getListeners().remove(IUndoListener.class, listener);

		if (listener == this.undoListener) {
			this.undoListener = null;
		}
	}
	
	@Override
	public void replace(long offset, long length, String value, AttributeSet2 attrs) {
		this.getIterator(offset).replace(offset, length, value, attrs);
	}

	@Override
	public boolean replaceText(long offset, long length, String text) {
		return this.replaceInPlace(offset, length, text, true);
	}

	@Override
	public void resetNoTrackWarning() {
		this.noTrackWarning = false;
	}

	@Override
	public void resumeFireStructureUpdate() {
		this.structureUpdateSuspended = false;
		if (this.pendingStructureEvent != null) {
			this.fireStructureUpdate(this.pendingStructureEvent);
		}
		this.pendingStructureEvent = null;
	}

	
	public boolean isPrintingFlag() {
		return this.printingFlag;
	}
	
	@Override
	public void setAttrsID(int id) {
		this.sharedAttrs.replaceInt(268435467, this.attrsID, this.getSysSheet().getSheetId(),
				268435467, id, this.getSysSheet().getSheetId());

		this.attrsID = id;
		if (hasSysSheetAttrs) {
			AuxSheetUtil.setValue(this, getSysSheet(), 1, 0, new Integer(id));
		}

	}

	@Override
	public void setContentType(int editorType) {
		this.contentType = editorType;
		this.attrManager.setEditorType(editorType);
		if (this.revisionEditor != null) {
			this.revisionEditor.refresh();
		}
		
		updateSupportFt();

		updateSupportFlags(editorType);
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr) {
		try {
			acquireAccess();
			this.compositeNode.setDocAttributes(attr);
		} finally {
			releaseAccess();
		}
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr, boolean checkHiding) {
		this.applyDocAttributesFlag(attr, checkHiding);
	}

	@Override
	public void setFlag(int flagbit, boolean value) {
		flags = value ? flags | (1 << flagbit) : flags & ~(1 << flagbit);
	}

	@Override
	public void setInEquPaste(long beginOffset) {
		this.equPasteOffset = -1L;
	}

	@Override
	public void setLeafAttributes(long startOffset, long length, AttributeSet2 attr) {

		if (startOffset < 0 || length <= 0) {
			return;
		}

		try {
			acquireAccess();
			this.compositeNode.setLeafAttributes(startOffset, length, attr);
		} finally {
			releaseAccess();
		}

	}

	@Override
	public void setLeafStyle(long startOffset, long length, int styleID) {
		if (startOffset < 0 || length <= 0) {
			return;
		}

		try {
			acquireAccess();
			this.compositeNode.setLeafStyle(startOffset, length, styleID);
			
		} finally {
			releaseAccess();
		}
	}

	@Override
	public void setNoTrackWarning() {
		this.noTrackWarning = true;
	}

	@Override
	@Deprecated
	public void setParagraphAttributes(long src, int startRow, int column, AttributeSet2 attr) {

		if (src < 0) {
			return;
		}

		try {
			acquireAccess();
			this.compositeNode.setParagraphAttributes(src, startRow, column, attr);
		} finally {
			releaseAccess();
		}
	}

	@Override
	public void setParagraphAttributes(long startoffset, long length, AttributeSet2 attr) {

		if (startoffset < 0 || length <= 0) {
			return;
		}

		try {
			acquireAccess();
			this.compositeNode.setParagraphAttributes(startoffset, length, attr);
		} finally {
			releaseAccess();
		}

	}

	@Override
	public void setParagraphStyle(long startOffset, long length, int styleID) {

		if ((startOffset < 0) || (length <= 0)) {
			return;
		}

		try {
			acquireAccess();

			this.compositeNode.setParagraphStyle(startOffset, length, styleID);
		} finally {
			releaseAccess();
		}

	}

	@Override
	public synchronized void setPosition(int positionid, long offset) {
		getPM().setPosition(positionid, offset);
	}

	@Override
	public void setPrintConstructDoc(boolean flag) {
		this.printConstructDoc = flag;
	}

	@Override
	public final void setRevisionViewMode(int mode) {
		if (this.revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		this.revisionViewMode = mode;
		this.revisionEditor.setViewMode(mode);
	}
	
	@Override
	public void setSectionAttributes(long startOffset, long length, AttributeSet2 attr) {

		try {
			acquireAccess();
			this.compositeNode.setSectionAttributes(startOffset, length, attr);
		} finally {
			releaseAccess();
		}
	}
	
	@Override
	public void setTBAttribute(long start, long length, AttributeSet2 attr) {

		int startSec = this.getSectionCount(start);
		if (startSec < 0) {
			return;
		}
		ChangeEvent ev = new ChangeEvent(this, start, length, 4, 262144);

		long lastOffset = length > 0 ? length - 1 : 0;
		lastOffset += start;
		int count = this.getSectionIndex(start);
		int eCount = this.getSectionIndex(lastOffset);
		for (; count <= eCount; count++) {
			Paragraph section = this.getSectionElement(start, count);
			int oldAttrsID = section.getAttrsID();
			int nAttrsID = this.attrManager.addAttrToElement(section, null, attr);
			if (oldAttrsID != nAttrsID) {
				section.setAttrsID(nAttrsID, this);
			}
		}
		ev.finish();
		this.fireChangedUpdate(ev);
		this.attrManager.resetAttrMemory();

		getSysSheet().setModified(true);
	}

	@Override
	public void setTBDocAttribute(long start, long length, AttributeSet2 attr) {
		
		Paragraph singleTB = getTextRange(start);

		if (singleTB == null) {
			return;
		}

		long startoffset = singleTB.getStartOffset(this);
		long tbLength = singleTB.getLength(this);
		ChangeEvent ev = new ChangeEvent(this, startoffset, tbLength, 4, 1048576);

		this.getUndoFlag();

		short[] newAttr = attrManager.addAttrToShortArray(getAttributes(this), attr);
		setAttrsID(this.attrManager.addAttrToPool(newAttr, 268435467));

		ev.finish();
		this.fireChangedUpdate(ev);
		this.attrManager.resetAttrMemory();

		if (hasSysSheetAttrs) {
			AuxSheetUtil.setValue(this, getSysSheet(), 1, 0, new Integer(attrsID));
		}
	}

	@Override
	public void setTableList(ArrayList<TableModel> tableList) {
		this.tableList = tableList;
	}

	@Override
	public void setTrackRevisions(boolean trackChange) {
		if (this.revisionEditor == null) {
			RevisionEditor e = new RevisionEditor(this);
			this.revisionEditor = e;
			this.addDocTracker(e, e.getTrackerType());
		}
		this.revisionEditor.setTrackRevisions(trackChange);
	}

	@Override
	@Deprecated
	public void styleChanged(long startOffset, long length) {

		try {
			this.writeLock();

			ChangeEvent ev = new ChangeEvent(this, startOffset, length, 4, 1048576);

			this.fireChangedUpdate(ev);
		} finally {
			this.writeUnlock();
		}
	}

	@Override
	public void suspendFireStructureUpdate() {
		this.structureUpdateSuspended = true;
		this.pendingStructureEvent = null;
	}

	
	public ProxyRangeOperations getProxyRangeOperations() {
		return proxyRangeOperations;
	}
	
	@Override
	public String toString(){
		StringBuffer sb = new StringBuffer();
		
		sb.append("Type:" + this.getContentType());
		
		sb.append("Doc: " + docSheet.getSheetId());
		sb.append("Aux:" + auxSheet.getSheetId());
		sb.append("Editing Range: ");
		
		return sb.toString();
	}

	public boolean isMarkFlag() {
		return this.markFlag;
	}

	public boolean isSuspendedFlag() {
		return this.suspendedFlag;
	}

	@Override
	public final synchronized void writeLock() {
		try {

			while (this.readerCount > 0 || this.currentWriter != null) {
				if (Thread.currentThread() == this.currentWriter) {
					if (this.firingEvent) {
						ErrorLog.logError("WP235018", new Exception("\u76d1\u542c\u8fc7\u7a0b\u8bd5\u56fe\u4fee\u6539Document"));
					}
					this.writeDepth++;
					return;
				}
				wait();
			}
			this.currentWriter = Thread.currentThread();
			this.writeDepth = 1;
		} catch (InterruptedException e) {
			ErrorLog.logError("WP235018", new Exception("\u83b7\u53bbDocument\u5199\u8bf7\u6c42\u5931\u8d25"));
		}
		
	}

	@Override
	public final synchronized void writeUnlock() {
		if (--this.writeDepth <= 0) {
			this.writeDepth = 0;
			this.currentWriter = null;
			this.notifyAll();
			if (getWord() != null) {
	            DocumentChecker checker = getWord().getChecker();
	            if (checker != null && checker instanceof EngSpGmChecker) {
	                if (!AppSettings.isCheckMode() && !AppSettings.isCheckOverride()
	                        && ((EngSpGmChecker) checker).isOpenSpGmFlag()) {
	                    return;
	                }
	                ((EngSpGmChecker) checker).resetChecker();
	            }
			}
		}

		docSheet.setModified(true);
	}

    /** Same as {@link #removeRange}, under the name this class's callers use. */
    public void applyRemove(long offset, long length) {
        removeRange(offset, length);
    }

    /** Same as {@link #insertText}, under the name this class's callers use. */
    public void applyInsertString(long offset, String text, AttributeSet2 attr) {
        insertText(offset, text, attr);
    }

	/** Set by the first request for the document's ink marks, which is answered with none. */
	public boolean inkMarksReady;

	/** Removes the object (shape) leaf at offset. */
	public void removeObjectLeaf(long offset) {
		removeShapeLeaf(offset, 1L);
	}

	/** Starts (true) or ends (false) a batch of changes on the document's sheet. */
	public void setBatchMode(boolean batch) {
		getSysSheet().setBatching(batch);
	}


	/** Sets the start offset of the selection the file was saved with (see setSelectionValid). */
	public void setSelectionStart(long start) {
		savedSelectionStart = start;
	}

	/** Sets the end offset of the selection the file was saved with (see setSelectionValid). */
	public void setSelectionEnd(long end) {
		savedSelectionEnd = end;
	}

	/** Marks whether the saved selection offsets were read from the file and may be used. */
	public void setSelectionValid(boolean valid) {
		savedSelectionValid = valid;
	}

	/** Marks the document as a scratch copy built only to copy a range out of its sheets. */
	public void setCopyMode(boolean copy) {
		this.copyMode = copy;
	}
}
