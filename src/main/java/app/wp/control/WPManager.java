/*
 * Keeps a registry of open word-processing views that share documents and fans editing events out
 * to each of them. One WPManager, held as a MainApp service, owns three parallel arrays in which
 * slot i pairs a document, the STWord editing it and that word's root view; a slot is free when
 * its document entry is null. Callers register views with register or updateRegisterView,
 * broadcast repaints, ruler, status-bar, layout and structure events to every word whose document
 * isSynch with the caller's, and unregister when a view goes away. A second table maps sheets
 * (normalised to their parent sheet) to documents so getDocument can reuse one before scanning
 * slots or creating a new WPDocument.
 */
package app.wp.control;

import emo.wp.model.FloatView;
import android.view.View;

import com.android.a.a.ae;
import com.android.a.a.j;
import app.doors.DoorsRecord;
import app.table.action.ToolbarState;
import app.table.action.WordViewRegistry;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.ContainerView2;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.Hashtable;
import java.util.Iterator;

public class WPManager implements WordViewRegistry{

	/**
	 * Static, so the instance setter below changes it for every manager.
	 */
	public static boolean istest = false;
	
	/**
	 * docArray, wordArray and viewArray always have the same length and are indexed together;
	 * register grows all three by 5 at once.
	 */
	private Object[] docArray = new Object[5];
	private Object[] wordArray = new Object[5];
	private Object[] viewArray = new Object[5];
	
	 /**
	  * Created lazily by registerdocSheetForWP or unregisterdocSheetForWP; keys are parent sheets
	  * when one exists, and only the first document registered for a sheet is kept.
	  */
	 private Hashtable<DoorsRecord, Document2> sheetDocTable;
    
    
    /**
     * Static twin of getIRoot. The first slot holding doc that has a null view ends the search
     * with null, so a later slot for the same document and type is not reached.
     */
    public static RootView getIRoot2(Document2 doc, int type){
    	if(doc == null){
    		return null;
    	}
    	
    	WPManager manager = (WPManager)getManager3();
    	int length = manager.docArray.length;
    	int index = -1;
    	for(int i = 0; i < length; i++){
    		if(doc.equals(manager.docArray[i])){
    			 if(manager.viewArray[i] == null){
					 return null;
    			 }
    			if(((RootView)manager.viewArray[i]).getType() == type){
    				index = i;
        			break;
    			}
    		}
    	}
    	
    	if(index >= 0 && index < length){
    		return (RootView)manager.viewArray[index];
    	}
    	
    	return null;
    }
    
    
    public void print(int pageNum){
    	
    }
    
    /**
     * Returns the registered service or creates and registers one, so every caller shares the same
     * arrays; the instance methods work on this shared object rather than on this.
     */
    public static WordViewRegistry getManager3(){
    	WordViewRegistry manager = (WPManager)MainApp.getInstance().getService(WPManager.class);
    	
    	if(manager == null){
    		manager = new WPManager();
    		MainApp.getInstance().registerService(WPManager.class, manager);
    	}
    	
		return manager;
	}
    
    public void disposeDocTable(){
    	// Works on the manager that registerService returns for a null registration, then disposes
    	// every document in its sheet table before clearing it.
    	WPManager manager = (WPManager)MainApp.getInstance().registerService(WPManager.class, null);
    	if(manager != null){
    		if (manager.sheetDocTable == null || manager.sheetDocTable.isEmpty()) {
    			return;
    		}
    		Iterator<DoorsRecord> iterator = manager.sheetDocTable.keySet().iterator();
    		while (iterator.hasNext()) {
    			Document2 document = manager.sheetDocTable.get(iterator.next());
    			if (document != null) {
    				document.dispose();
    			}
    		}
    		manager.sheetDocTable.clear();
    	}
    }
    
	
	public boolean isIstest() {
		return istest;
	}


	public void setIstest(boolean istest) {
		WPManager.istest = istest;
	}


	public WordViewRegistry getManager(){
    	WordViewRegistry manager = (WPManager)MainApp.getInstance().getService(WPManager.class);
    	
    	if(manager == null){
    		manager = new WPManager();
    		MainApp.getInstance().registerService(WPManager.class, manager);
    	}
    	
		return manager;
	}
	
	/**
	 * Unlike getManager, never creates a manager and returns whatever the service registry holds,
	 * possibly null.
	 */
	public WordViewRegistry getManager2(){
    	return (WordViewRegistry)MainApp.getInstance().getService(WPManager.class);
	}

	@Override
	public void unregister(STWord word){
		if(word == null){
			return;
		}
		
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length; i++){
			if(word.equals(manager.wordArray[i])){
				manager.docArray[i] = null;
				manager.wordArray[i] = null;
				manager.viewArray[i] = null;				
			}
		}
	}
	

	@Override
	public void register(STWord word, Document2 doc, ContainerView2 view) {
		word.setNeedManager(true);
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length;i++){
			if(manager.docArray[i] != null && manager.docArray[i].equals(doc) 
					&& manager.wordArray[i].equals(word)){
				RootView rootView = (RootView)manager.viewArray[i];
				if(rootView != null && rootView.equals(view.getRoot())){
					return;
				}
			}
		}
		
		int index = -1;
		for(int i = 0; i < length;i++){
			if(manager.docArray[i] == null){
				index = i;
				break;
			}
		}
		
		// No free slot: each array grows by 5, and length still holds the old size, which is the
		// first new slot. Example: 5 full slots grow to 10 and the entry goes at index 5.
		if(index < 0){
			Object[] tempArray = new Object[manager.docArray.length + 5];
			System.arraycopy(manager.docArray, 0, tempArray, 0, manager.docArray.length);
			manager.docArray = tempArray;
			
			tempArray = new Object[manager.wordArray.length + 5];
			System.arraycopy(manager.wordArray, 0, tempArray, 0, manager.wordArray.length);
			manager.wordArray = tempArray;
			
			tempArray = new Object[manager.viewArray.length + 5];
			System.arraycopy(manager.viewArray, 0, tempArray, 0, manager.viewArray.length);
			manager.viewArray = tempArray;
		}else{
			length = index;
		}
		manager.docArray[length] = doc;
		manager.wordArray[length] = word;
		manager.viewArray[length] = view.getRoot();
		
	}
    
    @Override
    public boolean isExistView(ContainerView2 view){
    	WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length;i++){
			if(manager.viewArray[i] != null && view.getRoot().equals(manager.viewArray[i])){
				return true;
			}
		}
		
		return false;
    }
	

	/**
	 * False for empty slots, because null fails the instanceof test, so the broadcast loops below
	 * skip them without a separate null check.
	 */
	public boolean isSynch(Document2 doc, Object compareDoc){
		if(compareDoc instanceof Document2){
			if(doc != null){
				return doc.isSynch((Document2)compareDoc);
			}
		}
		return false;
	}

	
	public void repaint(STWord word){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				word2.repaint();
			}
		}
	}
	
	/**
	 * Only the caller's own word gets the partial repaint of the rectangle; every other synced
	 * word repaints fully, since the coordinates belong to the caller's view.
	 */
	public void repaint(STWord word, int x, int y, int w, int h){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				if(word.equals(manager.wordArray[i])){
					STWord word2 = (STWord)manager.wordArray[i];
					word2.repaint(x, y, w, h);
				}else{
					STWord word2 = (STWord)manager.wordArray[i];
					word2.repaint();
				}
			}
		}
	}
	
	public void repaint(STWord word, ae rect){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				word2.repaint(rect);
			}
		}
	}
	
	@Override
	public void resetWordSize(STWord word, float width, float height){
		if(word.isAutofit()){
			j d = word.getUI().measure((View)word);			
            if (word.getParent() != null) {
                word.setSize(d.a, d.b);
            }
		}else{
			View component = (View)word.getParent();

		}
	}
	
	/**
	 * Resizes the word of every slot registered under root.
	 */
	public void resetWordSize(RootView root, float resizeRatioX, float resizeRatioY){
    	WPManager manager = (WPManager)getManager();
    	int length = manager.viewArray.length;
    	for(int i = 0; i < length; i++){
    		if(root.equals(manager.viewArray[i])){
    			resetWordSize((EWord)manager.wordArray[i], resizeRatioX, resizeRatioY);
    		}
    	}
    }
	

	/**
	 * Only synced words that have a ruler/status manager get the event.
	 */
	public void fireStatusBarEvent(STWord word, boolean force){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				ToolbarState ruler = word2.getRSManager();
				if(ruler != null){
					word2.fireStatusBarEvent(force); // choice: the status-bar event is the word's own (STWord.fireStatusBarEvent(boolean)); the ruler manager holds none
				}				
			}
		}
	} 
	
	public void fireStatusBarEventImmediately(STWord word, boolean force){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				ToolbarState ruler = word2.getRSManager();
				if(ruler != null){
					word2.fireStatusBarEvent(force); // choice: as in fireStatusBarEvent above, the status-bar event is the word's own; STWord.fireStatusBarEvent refreshes the status control at once (statusControl.refresh), the ruler manager holds none
				}				
			}
		}
	} 
	
	@Override
	public void fireViewChangedUpdate(STWord word, Document2 doc,
			DocumentEvent event){
		if(word != null && word.getUI() != null){
			WPManager manager = (WPManager)getManager();
			int length = manager.docArray.length;
			
			word.getUI().getLayout().changedUpdate(event);
			
			for(int i = 0; i < length; i++){
				if(isSynch(doc, manager.docArray[i])){	
					if((manager.wordArray[i] == word)&&(((RootView)manager.viewArray[i]) == null
							|| ((RootView)manager.viewArray[i]).equals(word.getUI().getLayout().getRoot()))){
						continue;
					}
					if(((RootView)manager.viewArray[i]) != null 
							&& !((RootView)manager.viewArray[i]).equals(((STWord) manager.wordArray[i]).getUI().getLayout().getRoot())){
						((RootView)manager.viewArray[i]).changedUpdate(event);
					} else {
						((STWord) manager.wordArray[i]).getUI().getLayout().changedUpdate(event);
					}
				}				
			}
		}
		
	}

	public void fireViewChangedUpdate(Document2 doc, DocumentEvent event){
		fireViewChangedUpdate(null, doc, event);
	}

	@Override
	public void startViewEvent(STWord word){
		word.startSingleViewEvent();
		
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				if(word == word2){
					continue;
				}
				
				if(word2 != null){
					word2.startSingleViewEvent();
				}
			}
		}
	}

	public void deSelectAllLR(STWord word){
		LinkRangeUtil.deSelectAllLR(word);
	}

	@Override
	public void stopViewEvent(STWord word){
		word.stopSingleViewEvent();
		
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i]) ){
				STWord word2 = (STWord)manager.wordArray[i];
				if(word == word2){
					continue;
				}
				if(word2 != null){
					word2.stopSingleViewEvent();
				}				
			}
		}
	}
	
	@Override
	public void fireRulerEvent(STWord word){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];

				ToolbarState ts = word2.getRSManager();
				if (ts != null) {
					ts.fireRulerEvent();
				}
			}
		}		
	}
	
	public void fireRulerEventImmediately(STWord word){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];

				ToolbarState ts = word2.getRSManager();
				if (ts != null) {
					ts.fireRulerEventImmediately();
				}
			}
		}		
	}

	@Override
	public void checkOtherWordOffset(STWord _word) {
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		Document2 doc = _word.getDocument();
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				STWord word2 = (STWord)manager.wordArray[i];
				if(!_word.equals(word2) && !word2.isActive()){
					// Each word has its own try block, so an exception while adjusting one word is
					// logged and the loop goes on to the next.
					try {					
						long offset[] = word2.getSelectionArray2();
						long start = offset[0];
						long offsetStart = offset[2];
						long offsetEnd = offset[( int ) ( 2 * start + 1 )];
						Document2 otherdoc = (Document2)word2.getDocument();
						long type = WpTextUtils.getAreaMask(offsetStart);
						// reset the offset when the object it points into no longer exists
						if(type == 5764607523034234880L){
							Object obj = TextUtils2.findTextObject(otherdoc.getAuxSheet(), offsetStart);
							if(obj == null){
								offsetStart = 0;
							}
						} else if(type == 3458764513820540928L) {
							if(otherdoc.getFootNoteCount() == 0){
								offsetStart = 0;
							}
						} else if(type == 4611686018427387904L){
							if(otherdoc.getEndNoteCount() == 0){
								offsetStart = 0;
							}
						}

						offsetStart = FloatView.getValidOffset(otherdoc, offsetStart);
						if(offsetStart <= offsetEnd){						
							((WPCaretControl)word2.getCaret()).setMark(offsetStart - 1);
							((WPCaretControl)word2.getCaret()).setDot(offsetStart - 1);
							((WPCaretControl)word2.getCaret()).reset();
						}
					} catch (Exception e) {
						FloatView.logError(e);
					}
				}
			}
		}
	}

	/**
	 * Clears only the first slot matching word, doc and view together, unlike unregister(STWord),
	 * which clears every slot of the word.
	 */
	public void unregister(STWord word, Document2 doc, ContainerView2 view) {
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length; i++){
			if(word.equals(manager.wordArray[i]) && doc.equals(manager.docArray[i]) && view.equals(manager.viewArray[i])){
				manager.docArray[i] = null;
				manager.wordArray[i] = null;
				manager.viewArray[i] = null;	
				break;
			}
		}
	}

	public void unregister(STWord word, RootView root) {
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length; i++){
			if(word.equals(manager.wordArray[i]) && root.equals(manager.viewArray[i])){
				manager.docArray[i] = null;
				manager.wordArray[i] = null;
				manager.viewArray[i] = null;	
				break;
			}
		}
	}

	@Override
	public void disposeSameWordView(STWord word, ContainerView2 view) {
		if(word != null && view != null){
			WPManager manager = (WPManager)getManager();
			int length = manager.docArray.length;
			for(int i = 0; i < length; i++){
				if(word.equals(manager.wordArray[i])){
					if(manager.viewArray[i] != null 
							&& !view.getRoot().equals((RootView)manager.viewArray[i])){
						((RootView)manager.viewArray[i]).close();
					}			
				}
			}
		}
	}

	@Override
	public void updateStructure(STWord word, DocumentEvent event) {
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		Document2 doc = word.getDocument();
		RootView rootView;
		for(int i = 0; i < length; i++){
			if(isSynch(doc, manager.docArray[i])){
				//将structure事件抛给iroot
				rootView = (RootView)manager.viewArray[i];
				if(rootView != null && !rootView.equals(((STWord)manager.wordArray[i]).getUI().getLayout().getRoot())){
					rootView.handleEdit(event);
				}else{
					((STWord)manager.wordArray[i]).getUI().getLayout().updateViews(event);
				}
			}
		}
	}

	@Override
	public void setActiveWord(STWord word) {
		WordProcessor wp = (WordProcessor)ContentTypeUtil.getProcessor(word);
		if (wp != null) {
			wp.setActiveWord(word);
			word.fireStatusBarEvent(false);
		}
	}

	@Override
	public Document2 getDocument(DoorsRecord sheet) {
		if(sheet == null){
			throw new Error("sheet为null,请检查为何为null?");
		}
		
		if((sheet.getAppType() == 0) || (sheet.getAppType() == 2)){
			throw new Error("sheet.getAppType()="+sheet.getAppType()+" 所以外部传入的sheet是错误,请检查为何错误?");
		}
		
		return getDocument(sheet, 0);
	}
	
	@Override
	public Document2 getDocument(DoorsRecord sheet, int docType){
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		
		if(sheet.getAppType() == 1 || sheet.getAppType()==3){
			Document2 doc2 = getDocFowWP(sheet);
			if(doc2!=null){
				return doc2;
			}
		}
		
		

		for(int i = 0; i < length; i++){
			if(manager.docArray[i] != null){
				Document2 doc = (Document2)manager.docArray[i];
				if(sheet.equals(doc.getSysSheet())){
					return doc;
				}
			}	
		}
		
		if(sheet.getAppType() == 1 || sheet.getAppType()==3){
			return new WPDocument(sheet, docType);
		} else {
			return new WPDocument(sheet, docType);
		}
	}



	@Override
	public RootView getIRoot(Document2 doc, int type) {
		if(doc == null){
    		return null;
    	}
		
		WPManager manager = (WPManager)getManager();
    	int length = manager.docArray.length;
    	int index = -1;
    	for(int i = 0; i < length; i++){
    		if(doc.equals(manager.docArray[i])){
    			 if(manager.viewArray[i] == null){
					 return null;
    			 }
    			if(((RootView)manager.viewArray[i]).getType() == type){
    				index = i;
        			break;
    			}
    		}
    	}
    	
    	if(index >= 0 && index < length){
    		return (RootView)manager.viewArray[index];
    	}
    	
		return null;
	}

	
	@Override
	public STWord getEWord(Document2 doc) {
		if(doc != null && doc.getSysSheet() != null && doc.getSysSheet().getOwner() != null){
			WPManager manager = (WPManager)getManager();
	    	int length = manager.docArray.length;
	    	for(int i = 0; i < length; i++){
	        	if(manager.docArray[i] != null){
	        		if(doc != null&&doc.equals(manager.docArray[i])){
	        			return (STWord)manager.wordArray[i]; 
	        		}
	        	}    		
	    	}
		}
    	
		return null;
	}
	
	@Override
	public STWord[] getEWordArray(Document2 doc) {
		WPManager manager = (WPManager)getManager();
    	int length = manager.docArray.length;
    	int length2 = -1;
    	STWord[] eArray = null;
    	for(int i = 0; i < length; i++){
        	if(manager.docArray[i] != null){
        		if(doc != null&&doc.equals(manager.docArray[i])){
        			if(eArray == null){
                		eArray = new STWord[length];
                	}
                	eArray[++length2] = (STWord)manager.wordArray[i];    			
        		}
        	}
    	}
    	if(eArray != null){
    		STWord[] eArray2 = new STWord[length2 + 1];
    		System.arraycopy(eArray, 0, eArray2, 0, length2 + 1);
            return eArray2;
    	}
    	
		return null;
	}


	@Override
	public void registerdocSheetForWP(Document2 doc, DoorsRecord sheet) {
		WPManager manager = (WPManager)getManager();
		
		if (manager.sheetDocTable == null) {
			manager.sheetDocTable = new Hashtable<DoorsRecord, Document2>();
		}
		
		if(sheet.getParentSheet()!= null){
			sheet = (DoorsRecord)sheet.getParentSheet();
		}
		if (manager.sheetDocTable.get(sheet) == null) {
			manager.sheetDocTable.put(sheet, doc);
		}
	}
	
	
	/**
	 * Ignores a null sheet or one with no owner; otherwise it drops the sheet's table entry and
	 * clears every slot whose document belongs to that sheet.
	 */
	public void unregisterdocSheetForSSPrint(DoorsRecord sheet) {
		
		if(sheet== null){
			return;
		}else if(sheet.getOwner() == null){
			return;
		}
		
		WPManager manager = (WPManager)getManager();
		
		
		
		if(sheet != null){
			if (manager.sheetDocTable != null) {
				manager.sheetDocTable.remove(sheet);
			}
			
			int length = manager.docArray.length;
			
			 for(int i = 0; i < length; i++){
				 if (manager.docArray[i] != null) {
					 Document2 doc = (Document2)manager.docArray[i];
					 if ((manager.docArray[i] != null) && sheet.equals(doc.getSysSheet())) {
						manager.docArray[i] = null;
						manager.wordArray[i] = null;
						manager.viewArray[i] = null;				
					}
				 }
	    	}
		}
	}

	@Override
	public void unregisterdocSheetForWP(DoorsRecord sheet) {
		if(sheet== null){
			return;
		}else if(sheet.getOwner() == null){
			return;
		}
		
		WPManager manager = (WPManager)getManager();
		
		
		if (manager.sheetDocTable == null) {
			manager.sheetDocTable = new Hashtable<DoorsRecord, Document2>();
		}
		
		if(sheet != null){
			manager.sheetDocTable.remove(sheet);
		}
	}

	@Override
	public Document2 getDocFowWP(DoorsRecord sheet) {
		Document2 document = null;
		
		WPManager manager = (WPManager)getManager();
		
		if (manager.sheetDocTable != null) {
			if (sheet.getParentSheet() != null) {
				sheet = (DoorsRecord)sheet.getParentSheet();
			}
			document = (Document2)manager.sheetDocTable.get(sheet);
		}
		
		return document;
	}

	@Override
	public void updateRegisterView(STWord word, Document2 doc,
			ContainerView2 view) {
		word.setNeedManager(true);
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length;i++){
			if(manager.docArray[i] != null && manager.docArray[i].equals(doc) 
					&& manager.wordArray[i].equals(word)){
				manager.viewArray[i] = view.getRoot();
				return;				
			}
		}
		register(word, doc, view);
	}

	/**
	 * For each slot of the old word's document whose root view is contained in oldWord, a
	 * LayoutView root is reparented to newWord's layout. Slots with no view, or whose container is
	 * another word, are left alone.
	 */
	public void adjustRegisterView(STWord oldWord, STWord newWord) {
		if((oldWord == null) || (newWord == null)){
			return;
		}
		Document2 doc = oldWord.getDocument();
		if(doc == null){
			return;
		}
		
		WPManager manager = (WPManager)getManager();
		int length = manager.docArray.length;
		for(int i = 0; i < length;i++){
			if(doc.equals(manager.docArray[i])){
				RootView rootView = (RootView)manager.viewArray[i];
				if( rootView== null){
					continue;
				}
				ContainerView2 view = (ContainerView2)rootView.getRootView();
				if((view == null) || (oldWord != view.getContainer())){
					continue;
				}
				if(rootView instanceof LayoutView){
					((LayoutView)rootView).setParent(newWord.getUI().getLayout());
				}
			}
		}
	}
	
	
}
