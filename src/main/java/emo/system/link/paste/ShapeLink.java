/*
 * Keeps a list of object ids in a target document whose objects display content linked from a
 * source, and pushes the source's current content into those objects. attach fills the objects
 * when the link is bound, and visit refreshes them when the source changes. getModel and detach
 * turn the objects back into unlinked ones, and addLinkedId and resolveModel change the id list
 * with undo steps. setOwnerId restarts a 20 ms Timer whose task calls run, which selects the
 * object at index iRealSelPos of linkedIds. linkedIds is transient, so adjustBeforeSave copies it
 * into savedIds and adjustAfterOpen rebuilds it from there.
 */
package emo.system.link.paste;

import emo.api.chart.ChartContext;
import emo.api.chart.ChartElement;
import emo.api.control.ContentBox;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.book.model.SheetViewport;
import emo.doc.model.Document2;
import emo.i.view.CellState;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.image.ImageToFile;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainTool;
import emo.render.image.SpentTimeChecker;
import emo.simpletext.control.STWord;
import emo.style.PictureObject;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import emo.simpletext.layout.LayoutSettings;

/**
 * 图形链接：记录目标文档中与源对象相链接的一组对象 id。
 */
public class ShapeLink extends LinkBase implements Runnable {
	/**
	 * Leaves linkedIds null, so getCount returns 0 and attach, visit, detach and getModel return
	 * early until ids arrive through setPendingIds, relink or adjustAfterOpen.
	 */
	public ShapeLink() {
	}

	/**
	 * Copies link type, source app type and options from the record; only when appType is 6 is the
	 * selection type taken and relink called, so for any other type linkedIds stays null. Example:
	 * appType 6 with pageIndex 3 gives linkedIds [3].
	 */
	public ShapeLink(DoorsRecord doorsRecord, int pageIndex, int appType) {
		this.pageIndex = pageIndex;
		setLinkType(appType);
		setSourceAppType(doorsRecord.getOwner().getAppType());
		setLinkOptions(doorsRecord.getLinkOptions());
		if (appType == 6)
		{
			setSelectionType(doorsRecord.getLinkOptions().getSelectionType());
			relink();
		}
	}
	/**
	 * Ids of the linked objects in the target record, in the order added; addLinkedId keeps them
	 * unique, but setPendingIds stores whatever vector it is given.
	 */
	private transient Vector<Integer> linkedIds;	
	/** The timer of the update that setOwnerId scheduled, until it is cancelled. */
	private transient Timer scheduled;
	/** The application the source of the link belongs to (0 for a sheet). */
	private int sourceAppType;
	/** What was selected in the source when the link was made (9 for cells). */
	private int linkDataType;
	/**
	 * Written by adjustBeforeSave only when there is at least one id, so an emptied list leaves
	 * the previous array in place.
	 */
	private int savedIds[] = null;	//仅供保存调用
	/**
	 * An index into linkedIds, not an object id; run reads it on the timer thread.
	 */
	private transient int iRealSelPos;
	/**
	 * The last id handed to addLinkedId; relink re-adds it and run passes it to handler 2 with
	 * code 0.
	 */
	private transient int pageIndex;
	
	/**
	 * Reports a refreshed object with handleLink code 0; with no active editor the call is
	 * skipped.
	 */
	private void notify(EditorController mediator, EditableObject obj)
	{
		if(mediator != null)
			mediator.handleLink(0, obj);
	}
	
	/**
	 * Hands event 4 to the shape handler registered under 2 with code 2; when none is registered
	 * the copy is ignored.
	 */
	private void handleLinkCopy(LinkHandler linkHandler){
		LinkHandler2 handler = PasteLinkUtil.getLinkShapeHandler(2);
    	if(handler != null){
    		handler.handleLinkShape(2, this,linkHandler);
    	}
		
	}
	
	/**
	 * 增加一个链接对象 id
	 * 
	 * @param doorsRec
	 * @param linkOptionsId
	 * @return 返回undoAction
	 */
	protected Edit addLinkedId(DoorsRecord doorsRec, int linkOptionsId) {
	    // The suppressed flag is set before any check, so it is set even when the id is a
	    // duplicate and nothing changes.
	    PasteLinkUtil.setSuppressed(true);

		pageIndex = linkOptionsId;
		// First id: the undo command gets null as old state and a separate copy as new state, so
		// later changes to linkedIds do not alter the recorded step.
		if (linkedIds == null) {
			linkedIds = new Vector<Integer>(1);
			linkedIds.add(linkOptionsId);
			Vector<Integer> newLinkedIds = new Vector<Integer>(linkedIds.size());
			for (int i = 0; i < linkedIds.size(); i++)
				newLinkedIds.add(linkedIds.get(i));
			if (doorsRec != null) {
				return new LinkUndoCommand(doorsRec, this, null, newLinkedIds);
			}
		} else {
			// 不允许重复
			if (!linkedIds.contains((Object) (int) linkOptionsId)) {
				// Snapshots before and after the add; adding 9 to [4] records old [4] and new [9
				// appended] as [4, 9].
				Vector<Integer> oldLinkedIds = new Vector<Integer>(linkedIds.size());
				for (int i = 0; i < linkedIds.size(); i++)
					oldLinkedIds.add(linkedIds.get(i));
				linkedIds.add(linkOptionsId);
				Vector<Integer> newLinkedIds = new Vector<Integer>(linkedIds.size());
				for (int i = 0; i < linkedIds.size(); i++)
					newLinkedIds.add(linkedIds.get(i));
				if (doorsRec != null) {
					return new LinkUndoCommand(doorsRec, this, oldLinkedIds, newLinkedIds);
				}
			}
		}
		
		// Also reached when doorsRec is null, as relink passes, so an id added that way leaves no
		// undo step.
		return null;
	}
	
	@Override
	public Edit resolveModel(Object id){
	    // Nothing is removed unless the target document is registered; then the result is null.
	    DoorsDocument doors = DocumentRegistry.findBinder(getTargetName());
		if (doors != null) {
			// Copy of the ids before removal, kept as the undo command's old state.
			Vector<Integer> oldids = new Vector<Integer>(linkedIds.size());
			for (int i = 0; i < linkedIds.size(); i++)
				oldids.add(linkedIds.get(i));
			
			// Accepts one Integer or an int[]; ids not in the list are skipped, and the Integer
			// casts make Vector remove by value rather than by index.
			if(id instanceof Integer){
				if (linkedIds != null && linkedIds.contains((Object) (Integer)id))
					linkedIds.remove((Integer)id);
			}else if(id instanceof int[]){
				int[] ids = (int[]) id;
				for(int i = 0; i < ids.length; i++){
					if (linkedIds != null && linkedIds.contains(Integer.valueOf(ids[i])))
						linkedIds.remove(Integer.valueOf(ids[i]));
				}
			}
			CompoundEdit record = new CompoundEdit();
			DoorsRecord doorsRec = doors.getRecord(getRecordIndex());
			Vector<Integer> newids = new Vector<Integer>(linkedIds.size());
			for (int i = 0; i < linkedIds.size(); i++)
				newids.add(linkedIds.get(i));
			
			record.addEdit(new LinkUndoCommand(doorsRec, this, oldids, newids));
			
			// Once the last id is gone the link entry in table 79 is cleared with its own undo
			// step, and the source document's link manager adds the edit from attachRef; if the
			// source is not registered the suppressed flag follows hasOtherLinkedDoor instead.
			if(linkedIds.size() == 0){
				doorsRec.setAttribute(79, getLinkId(),
						null);
				record.addEdit(new LinkUndoCommand(doorsRec, false, 79, getLinkId(), this, null));
				
				DoorsDocument doors2 = DocumentRegistry.findBinder(getSourceDoc());
                if (doors2 != null) {

                    SheetLinkEditor docData = doors2.getLinkManager();

                    record.addEdit(docData.attachRef(this));

                } else {
                    PasteLinkUtil.setSuppressed(PasteLinkUtil
                            .hasOtherLinkedDoor());
                }
			}
			// Closes the compound edit so the id change and any entry removal undo together.
			record.end();
			return record;
		
		}
		return null;
	}

	/**
	 * Re-adds pageIndex without an undo step, since the record passed is null.
	 */
	public void relink()
	{
		addLinkedId(null, pageIndex);
	}
		
	@Override
	public void setOwnerId(int selIndex) {

		// Cancels a pending update so that rapid calls lead to a single run, 20 ms after the last
		// call.
		if (getScheduled() != null)
			cancelScheduled();
		
		// Stored before scheduling because run reads this index when the timer fires.
		iRealSelPos = selIndex;
		(scheduled = new Timer()).schedule(new TimerTask() {
			public void run() {
				ShapeLink.this.run();
			}
		}, 20);
	}

	
	@Override
	public void handleEvent(int id, Object... params) {
		// Event 3 reschedules run with the current index, event 4 expects a LinkHandler in
		// params[0]; other ids are ignored.
		switch (id) {
		case 3:
			handleSelectionChange();
			break;
		case 4:
			handleLinkCopy((LinkHandler) params[0]);
			break;

		}
	}

	@Override
	public void attach(DoorsDocument doors, boolean bToDoors) {
		// A link without ids has nothing to fill.
		if(linkedIds == null)
			return;
		
		DoorsDocument srcDoc = DocumentRegistry.findBinder(getSourceDoc());
        if (srcDoc == null)
            return;
        SheetLinkEditor docData = srcDoc.getLinkManager();

        // Without a handler for this link in the source's link manager, every found object loses
        // its link content, and also its own content unless it is of type 7 or holds a picture,
        // which keeps showing its last image.
        LinkHandler linkHandler = docData.findRangeLink(this, false);

		if (linkHandler == null){
			EditableObject curObj = null;
			for (int i = 0; i < linkedIds.size(); i++) {
				curObj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(),
						linkedIds.get(i));
				if (curObj != null){
					curObj.setLinkContent((ContentBox) null);
					if(curObj.getObjectType() != 7 && !(curObj.getContent() instanceof PictureObject))
						curObj.setContent((ContentBox) null);
				}
			}
			return;
		}

		// The selection type is passed to the handler before its value is read, so getValue sees
		// the right kind of data.
		linkHandler.setDataType(getLinkDataType());
		
		// When true, only objects whose content is still a picture or empty are filled; the other
		// branch overwrites regardless of current content.
		if (bToDoors) {
			Object value = linkHandler.getValue();
			Object propertyValue;
			for (int i = 0; i < linkedIds.size(); i++) {
				EditableObject obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(),
						linkedIds.get(i));
				if (obj != null){
					// Objects in link state 1 are skipped in every branch.
					if (obj.getLinkState() == 1) continue;
					propertyValue = obj.getContent();
					if(propertyValue instanceof PictureObject || propertyValue == null){
						// A CellState is converted by handler 2 with code 3; a CellRange becomes a
						// RangeObject created by reflection over the range's start and end rows
						// and columns and bound to the handler; other kinds are handled below or
						// skipped.
						if(value instanceof CellState){
							LinkHandler2 handler = PasteLinkUtil.getLinkShapeHandler(2);
							if(handler == null)
								continue;
							propertyValue = handler.handleLinkShape(3, value);			
						}else if (value instanceof CellRange) {
							propertyValue = (SheetViewport) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", new Object[]{linkHandler.getSourceDoc(), linkHandler.getRecordIndex(),
									((CellRange) value).getStartRow(), ((CellRange) value).getStartColumn(),
									((CellRange) value).getEndRow(), ((CellRange) value).getEndColumn()});
							((SheetViewport) propertyValue).setLinkHandler(linkHandler);
						}else if (value instanceof ChartElement){
							// The parent chart is bound to this object and shares its view with
							// the value, with update state 14. For link type -1 it becomes the
							// object's own content, or attribute 48 of its record at the part
							// index when that index is above -1; otherwise it becomes link
							// content. The continue skips the setLinkContent below because the
							// chart is already stored.
							ChartElement chart = ((ChartElement) value).getParentChart();
							chart.setSolidObject(obj);
							ChartContext context = chart.getView();
							chart.bindView(context);
							((ChartElement) value).setView(context);
							
							obj.setUpdateState(14);
							if (this.getLinkType() == -1){
								int partIndex = obj.getPartIndex();
								if (partIndex > -1)
									obj.getRecord().setAttribute(48, partIndex, chart);
								else							
									obj.setContent((ContentBox) chart);
							}else
								obj.setLinkContent((ContentBox) chart);
							continue;
						}else if (value instanceof EditableObject){
							Object v = ((EditableObject) value).getContent();
							if (v instanceof ChartElement){
								ChartElement chart = ((ChartElement) v).getParentChart();
								chart.setSolidObject(obj);
								ChartContext context = chart.getView();
								chart.bindView(context);
								((ChartElement) v).setView(context);
								
								obj.setUpdateState(14);
								if (this.getLinkType() == -1){
									int partIndex = obj.getPartIndex();
									if (partIndex > -1)
										obj.getRecord().setAttribute(48, partIndex, chart);
									else							
										obj.setContent((ContentBox) chart);
								}else
									obj.setLinkContent((ContentBox) chart);
								continue;
							}
							else
								continue;
						}else
							continue;
						
						// Reached only from the CellState and CellRange cases.
						obj.setLinkContent((ContentBox) propertyValue);
					}
				}
			}
		} else {
			// One value converted from a CellState is shared by all objects; with no handler
			// registered cachedValue stays null and null is stored.
			Object initValue = linkHandler.getValue();
			Object cachedValue = null;
			if(initValue instanceof CellState){
				LinkHandler2 handler = PasteLinkUtil.getLinkShapeHandler(2);
				if(handler != null)
					cachedValue = (ContentBox) handler.handleLinkShape(3, initValue);				
				for (int i = 0; i < linkedIds.size(); i++) {
					EditableObject obj = PasteLinkUtil.findObjectInDoor(
							getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj != null){
						if (obj.getLinkState() == 1)
							continue;
		        		if (this.getLinkType() == -1){
		        			int partIndex = obj.getPartIndex();
							if (partIndex > -1)
								obj.getRecord().setAttribute(48, partIndex, cachedValue);
							else							
								obj.setContent((ContentBox) cachedValue);
		        		} else								
		        			obj.setLinkContent((ContentBox) cachedValue);
					}
				}
			}else if(initValue instanceof ChartElement){
				ChartElement originChart = (ChartElement) initValue;
				for (int i = 0; i < linkedIds.size(); i++) {
					EditableObject obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj != null){
						if (obj.getLinkState() == 1)
							continue;
						ChartElement chartElement = originChart.getParentChart();
						chartElement.setSolidObject(obj);
						ChartContext drawView = chartElement.getView();
						chartElement.bindView(drawView);
						chartElement.getDrawView();
						originChart.setView(drawView);
						obj.setUpdateState(14);
						
						if (this.getLinkType() == -1){
							int partIndex = obj.getPartIndex();
							if (partIndex > -1)
								obj.getRecord().setAttribute(48, partIndex, chartElement);
							else							
								obj.setContent((ContentBox) chartElement);
		        		}else
		        			obj.setLinkContent((ContentBox) chartElement);
					}
				}

			}else if (initValue instanceof CellRange) {
				// Objects already showing a SheetViewport keep it and only rebind the handler;
				// others get a new RangeObject as link content.
				for (int i = 0; i < linkedIds.size(); i++) {
					EditableObject obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj != null){
						if (obj.getLinkState() == 1) continue;
						Object ctObj = obj.getContent();
						if(ctObj instanceof SheetViewport){
							((SheetViewport) ctObj).setLinkHandler(linkHandler);
						}else{
							cachedValue = (SheetViewport) ReflectionHelper.createInstanceWithArgs("emo.ss.model.data.RangeObject", new Object[]{linkHandler.getSourceDoc(), linkHandler.getRecordIndex(),
									((CellRange) initValue).getStartRow(), ((CellRange) initValue).getStartColumn(),
									((CellRange) initValue).getEndRow(), ((CellRange) initValue).getEndColumn()});
							((SheetViewport) cachedValue).setLinkHandler(linkHandler);
							obj.setLinkContent((ContentBox) cachedValue);
						}
					}
				}
			}else if (initValue instanceof EditableObject){
				ContentBox value = ((EditableObject)initValue).getContent();
				if (value instanceof ChartElement) {
					ChartElement originChart = (ChartElement) value;
					for (int i = 0; i < linkedIds.size(); i++) {
						EditableObject obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
						if (obj != null) {
							if (obj.getLinkState() == 1)
								continue;

							ChartElement chartElement = originChart.getParentChart();
							// A chart without a sheet ends attach at once, leaving the remaining
							// objects untouched.
							if (chartElement.getSheet() == null)
								return;
							
							chartElement.setSolidObject(obj);
							ChartContext drawView = chartElement.getView();
							chartElement.bindView(drawView);
							originChart.setView(drawView);
							obj.setUpdateState(14);
							if (this.getLinkType() == -1) {
								int partIndex = obj.getPartIndex();
								if (partIndex > -1)
									obj.getRecord().setAttribute(48, partIndex, chartElement);
								else
									obj.setContent((ContentBox) chartElement);
							} else
								obj.setLinkContent((ContentBox) chartElement);
						}
					}
				} else if (value.getContentType() == 7) {
					// Type 7 content needs the source record to pass checkSheetLink before any
					// image is rendered.
					DoorsRecord src = srcDoc.findRecord(linkHandler.getRecordIndex());
					if(!PasteLinkUtil.checkSheetLink(src)){
						return;
					}
					float lastX = 0;
                    float lastY = 0;
                    String path = "";
                    com.android.a.a.e.e image = null;
					for (int i = 0; i < linkedIds.size(); i++) {
						EditableObject obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
						if(obj != null){
							// An object with the same width and height as the previously rendered
							// one and picture content reuses that image and path. Example: sizes
							// 100x50, 100x50, 80x40 render twice.
							if(obj.getWidth() == lastX && obj.getHeight() == lastY && obj.getContent() instanceof PictureObject){
                                ((PictureObject) obj.getContent()).setImage(image, false);
                                ((PictureObject) obj.getContent()).setImagePath(path);
                            } else {
                                lastX = obj.getWidth();
                                lastY = obj.getHeight();
                                // The view level is switched to the source's with update state 1
                                // while rendering, then restored with state 0.
                                int llv = obj.getViewLevel();
                                int vlv = ((EditableObject) initValue).getViewLevel();
                                if(llv != vlv){
                                    obj.setUpdateState(1);
                                    obj.setViewLevel(vlv, true);
                                }
                                image = PasteLinkUtil.renderToImage(MainTool.getCanvas(), obj, ((EditableObject) initValue).getContent(), true);
                                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), obj, image, false);
                                // Read after applyLinkImage so later objects of the same size
                                // reuse the path it left in the picture.
                                path = ((PictureObject)obj.getContent()).getImagePath();
                                if(llv != vlv){
                                    obj.setViewLevel(llv, true);
                                    obj.setUpdateState(0);
                                }
                            }
						}
					}
				}
			}
		}
	}

	@Override
	public boolean visit(LinkHandler linkHandler) {
		// Returns false without a handler or ids, or when a type 1 source has no word; otherwise
		// true.
		if ((linkHandler == null)||(linkedIds == null))
			return false;
		 EditableObject obj = null;
		 EditorController mediator;
		 Object objValue;
		// Data type 1: the handler first gets event 3 with this link and the ids, then each object
		// gets an image of the word sized to its width and height cut to int.
		if(linkHandler.getDataType() == 1){
			linkHandler.handleEvent(3, this, linkedIds);
			STWord stWord = PasteLinkUtil.getWord(linkHandler.getSourceDoc(), linkHandler.getRecordIndex());
			if(stWord == null)
				return false;
			com.android.a.a.e.e wordImg = null;
			mediator = PasteLinkUtil.getActiveMediator2(getTargetName(), getRecordIndex());
            for (int i = 0; i < linkedIds.size(); i++) {
                
                obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
				if(obj == null || obj.getLinkState() == 1)
					continue;

                wordImg = SpentTimeChecker.createImage(stWord, 0, (int) obj.getWidth(), (int) obj.getHeight());
                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), obj, wordImg, false);
                notify(mediator, obj);
            }
		}else{
			mediator = PasteLinkUtil.getActiveMediator2(getTargetName(), getRecordIndex());
			objValue = linkHandler.getValue();
			EditableObject eObj;
			int vlv, llv;
			if(objValue instanceof EditableObject){
				eObj = (EditableObject) objValue;
				ContentBox box = eObj.getContent();
				// Type 7 content is rendered again for every object; unlike attach there is no
				// reuse by size.
				if(box.getContentType() == 7){
                    // 渲染对象图片
					for (int i = 0; i < linkedIds.size(); i++) {
						obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
						if (obj == null)
							continue;
						obj.getWidth();
						obj.getHeight();

                        llv = obj.getViewLevel();
                        vlv = eObj.getViewLevel();
                        if (llv != vlv) {
                            obj.setUpdateState(1);
                            obj.setViewLevel(vlv, true);
                        }
	                    com.android.a.a.e.e renderedImage = PasteLinkUtil.renderToImage(MainTool.getCanvas(), obj, eObj.getContent(), true);
	                    PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), obj, renderedImage, false);
	                    if(llv != vlv){ 
	                      obj.setViewLevel(llv, true);
	                      obj.setUpdateState(0);
	                    }
	                    notify(mediator, obj);// 刷新链接
					}
				}else if (box instanceof ChartElement) {
					ChartElement originChart = (ChartElement) box;
					for (int i = 0; i < linkedIds.size(); i++) {
						obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
						if (obj == null)
							continue;
						
						box = obj.getContent();
						if (box instanceof ChartElement){
							if (((ChartElement)box).getSheet() != originChart.getSheet() ||
							   ((ChartElement)box).getState() != originChart.getState()){
								obj.setUpdateState(14);	
								((ChartElement)box).setState(originChart.getState());
								((ChartElement)box).attachSheet(originChart.getSheet());
								((ChartElement)box).getDrawView().setChartIndex(((ChartElement)box).getSheet(), ((ChartElement)box).getState());
								((ChartElement)box).getDrawView().setIsLinkChart(true);
								originChart.setView(((ChartElement)box).getDrawView());
							}
						}else if (obj.getPartIndex() != -1)
							;
						else{
							ChartElement chartElement = originChart.getParentChart();
							chartElement.setSolidObject(obj);
							ChartContext drawView = chartElement.getView();
							chartElement.bindView(drawView);
							originChart.setView(drawView);
							obj.setUpdateState(14);
							obj.setContent((ContentBox) chartElement);
						}
						notify(mediator, obj);
						
					}
				}
			}else if (objValue instanceof ChartElement) {
				// A chart value only resyncs objects that already hold a chart; others are just
				// notified.
				ChartElement originChart = (ChartElement) objValue;
				for (int i = 0; i < linkedIds.size(); i++) {
					obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj == null)
						continue;
					
					Object value = obj.getContent();
					if (value instanceof ChartElement){
						if (((ChartElement)value).getSheet() != originChart.getSheet() ||
						   ((ChartElement)value).getState() != originChart.getState()){
							((ChartElement)value).setState(originChart.getState());
							((ChartElement)value).attachSheet(originChart.getSheet());
							((ChartElement)value).getDrawView().setChartIndex(((ChartElement)value).getSheet(), ((ChartElement)value).getState());
							((ChartElement)value).getDrawView().setIsLinkChart(true);
							originChart.setView(((ChartElement)value).getDrawView());
						}
					}
					notify(mediator, obj);
				}
			}else if (objValue instanceof CellRange) {
				// startIdx follows the sheet index of the latest viewport whose index is not
				// Integer.MAX_VALUE, and a viewport whose index differs from it takes it. Example:
				// indexes 2 then MAX_VALUE make the second 2; MAX_VALUE first keeps MAX_VALUE
				// since startIdx is still -1.
				int startIdx = -1;
				for (int i = 0; i < linkedIds.size(); i++) {
					obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj != null){
						ContentBox valObj = obj.getContent();
						if (valObj instanceof SheetViewport){
							SheetViewport viewport = (SheetViewport) valObj;
							if(viewport.getSheetIndex() != Integer.MAX_VALUE)
								startIdx = viewport.getSheetIndex();
							if(startIdx == -1 || viewport.getSheetIndex() == startIdx){
								obj.getRecord();
							}
							else{
								viewport.setSheetIndex(startIdx);
							}
							
							// The viewport is reset to the new range and source and rebound to the
							// handler.
							viewport.setStartRow(((CellRange)objValue).getStartRow());
							viewport.setStartColumn(((CellRange)objValue).getStartColumn());
							viewport.setEndRow(((CellRange)objValue).getEndRow());
							viewport.setEndColumn(((CellRange)objValue).getEndColumn());
							viewport.setSource(linkHandler.getSourceDoc());
							viewport.setLinkHandler(linkHandler);
							
						}
					}
					notify(mediator, obj);
				}
			}else if (objValue instanceof CellState) {
				// A CellState value changes no content here; objects are only notified.
				for (int i = 0; i < linkedIds.size(); i++) {
					obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
					if (obj == null)
						continue;

					notify(mediator, obj); // 刷新链接
				}
			}	
		}
		return true;
	}

	/**
	 * True only when the record index equals selectedIndex and the source document (compared by
	 * reference) and source app type match the handler's.
	 */
	public boolean matchesLink(LinkHandler linkHandler, int selectedIndex) {
		return linkHandler != null && getRecordIndex() == selectedIndex
			   && linkHandler.getSourceDoc() == getSourceDoc()
			   && linkHandler.getSourceAppType() == getSourceAppType();

	}

	@Override
	public void adjustAfterOpen(DoorsRecord doorsRec, int newDocIdx, int deltaId) {
		super.adjustAfterOpen(doorsRec, newDocIdx, deltaId);
		if (savedIds != null && savedIds.length > 0) {
			linkedIds = new Vector<Integer>();
			for (int i = 0; i < savedIds.length; ++i) {
				linkedIds.add(savedIds[i]);
			}
		}
		
	}
	
	
	@Override
	public void adjustBeforeSave(DoorsRecord doorsRec, int addNewDoc, int delPageIndex) {
		super.adjustBeforeSave(doorsRec, addNewDoc, delPageIndex);
		if (linkedIds != null){
			int sz = linkedIds.size();
			if (sz > 0){
				savedIds = new int[sz];
				for (int i = 0; i < sz; ++i) {
					savedIds[i] = linkedIds.get(i);
				}
			}
		}
	}
	
	@Override
	public int getCount(){
		return linkedIds == null ? 0 : linkedIds.size();
	}

	@Override
	public void detach(DoorsDocument doors, boolean removeLink) {
	        if(linkedIds == null)
	            return;
	        // Only link types other than -1 that pass isLinkMarker are unlinked, walking the ids
	        // from the end.
	        if(getLinkType() != -1){
                if(PasteLinkUtil.isLinkMarker(this)){
    				for (int i = linkedIds.size()-1; i >=0; i--) {
    					EditableObject eobj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkedIds.get(i));
    					if(eobj.getLinkContent() != null || eobj.getContent() instanceof SheetViewport){
    						// Type read before applyLinkImage; when both link data type and object
    						// type are 9 the cell row and column are reset to -1.
    						int vlv = eobj.getObjectType();
                            PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), eobj, (com.android.a.a.e.e) null, true);
                            if(getLinkDataType() == 9 && vlv == 9){
                            	eobj.setCellColumn(-1);
                            	eobj.setCellRow(-1);
                            }
    					}
                        eobj.setLinkContent((ContentBox) null);
    				}
                }	
	        }
	}

	@Override
	public void setPendingIds(Vector<Integer> newIds) {
		// Stores a copy so later changes to the caller's vector do not reach this link; null
		// clears the ids.
		linkedIds = newIds != null ? (Vector<Integer>) newIds.clone() : null;
	}


	@Override
	public Edit getModel(){
		// Needs at least one id and an active editor; otherwise null.
		if((linkedIds == null) || (linkedIds.size() <= 0))
			return null;
		EditorController mediator = PasteLinkUtil.getActiveMediator2(getTargetName(), getRecordIndex());
		if(mediator == null)
			return null;
		EditableObject obj = null;
		ContentBox propValue;
		ContentBox linkValue;
		int vlv;
		CompoundEdit undoCmd = new CompoundEdit();
		// Iterates over an array copy because resolveModel inside the loop removes ids from
		// linkedIds.
		Integer[] linkIds = linkedIds.toArray(new Integer[0]);
		int len = linkedIds.size();
		boolean removeLinkOption = false;
		for (int i = 0; i < len; i++) {
			obj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(), linkIds[i]);
			if(obj == null)
				continue;
			propValue = obj.getContent();
			// Marked links are unlinked object by object, and each step is recorded with the
			// content and type before and after; otherwise a picture's image is written to its
			// existing file, or to a new temporary file whose path the picture takes.
			if (PasteLinkUtil.isLinkMarker(this)) {
				// Read before applyLinkImage so the undo command can compare it with the type
				// afterwards.
				vlv = obj.getObjectType();
				linkValue = obj.getLinkContent();
                PasteLinkUtil.applyLinkImage(MainTool.getCanvas(), obj, (com.android.a.a.e.e) null, true);// 去消链
                if(getLinkDataType() == 9 && vlv == 9){
                	obj.setCellColumn(-1);
                	obj.setCellRow(-1);
                	undoCmd.addEdit(resolveModel(Integer.valueOf(obj.getId())));
                	removeLinkOption = true;
                }
                obj.setLinkContent((ContentBox) null);
				if(mediator.getView() != null)
					mediator.fireChangeEvent(obj);
				undoCmd.addEdit(new LinkUndoCommand(obj, propValue, obj.getContent(), vlv, obj.getObjectType(), linkValue != null));
			} else if (propValue instanceof PictureObject) {
				PictureObject picObj = (PictureObject) propValue;
				String imgPath = picObj.getImagePath();
				if (imgPath != null && new File(imgPath).exists())
					ImageToFile.imageToFile(picObj.getImage(),
							picObj.getImagePath());
				else
					picObj.setImagePath(ImageToFile.saveTempImage(picObj.getImage()));
			}
		}
		
		undoCmd.end();
		// If any cell object was unlinked, handleLink code 1 is sent and the gathered edits are
		// cleared, so null is returned and no undo step remains.
		if(removeLinkOption){
			mediator.handleLink(1);
			undoCmd.clear();
			return null;
		}
		return undoCmd;
	}
	
	@Override
	public Object clone() {
		// When linking is not allowed the same instance is returned; otherwise the copy gets its
		// own copy of the ids through setPendingIds.
		if (LinkOptions.isLinkAllowed()) {
			ShapeLink objClone = (ShapeLink) super.clone();
			objClone.setPendingIds((Vector<Integer>) linkedIds.clone());
			return objClone;
		}
		return this;
	}

	public int getPageIndex(){
		return pageIndex;
	}
	
	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public int getDoorsObjectType() {
		return 2097152;
	}

	@Override
	public Vector<Integer> getPendingIds() {
		return linkedIds;
	}

	/*
	 * 定位并选中 iRealSelPos 处的链接对象
	 */
	@Override
	public void run() {
		// Without ids the table 79 entry for this link is cleared and nothing is selected.
		if(linkedIds == null){
			DoorsDocument doors = DocumentRegistry.findBinder(getTargetName());
	        if (doors != null) {
	            DoorsRecord doorsRec = doors.findRecord(getRecordIndex());
	            if (doorsRec != null)
	            	doorsRec.setAttribute(79, getLinkId(), null);
	        }
			return;
		}
		
		// For a source app type of 0, handler 2 with code 0 gets the record and pageIndex, and a
		// true answer ends run.
		if(getSourceAppType() == 0){
			DoorsDocument dd = DocumentRegistry.findBinder(getTargetName());
	        if (dd != null) {
                DoorsRecord rec = dd.findRecord(getRecordIndex());
                if(rec != null){

                    LinkHandler2 handler = PasteLinkUtil
                            .getLinkShapeHandler(2);
                    if (handler != null) {
                        if ((Boolean) handler.handleLinkShape(
                                0,rec, getPageIndex()))
                            return;
                    }
                }
	        }
		}
			
		
		// iRealSelPos must be a valid index into linkedIds here; Vector.get throws otherwise.
		EditableObject tobj = PasteLinkUtil.findObjectInDoor(getTargetName(), getRecordIndex(),
				linkedIds.get(iRealSelPos));

		if (tobj != null) {
			// Category 2 is left wholly to handler 2 with code 1.
			int type = CellRangeUtils.findCategory(getRecordIndex());
			if (type == 2) {
				LinkHandler2 handler = PasteLinkUtil
						.getLinkShapeHandler(2);
				if (handler != null)
					handler.handleLinkShape(1, tobj);
				return;
			}
			EditorController mediator = PasteLinkUtil.getActiveMediator2(getTargetName(), getRecordIndex());
			if (mediator != null && mediator.getView() != null) {
				if (linkedIds != null) {
					// Category 1: the caret moves to the shape's offset when that leaf has a
					// revision, then handler 1 gets code 4; control still goes on to the app type
					// check below.
					if(type == 1){
						Document2 document = ((WPShapeMediator)mediator).getDocument();
						long pos = WPShapeUtil.getShapeOffset(document, tobj);
						if (document.getAttributeStyleManager().getRevision(document.getLeaf(pos)) != null)
							mediator.getWord().getCaret().moveTo(pos);
						
						LinkHandler2 handler = PasteLinkUtil
								.getLinkShapeHandler(1);
						if (handler != null)
							handler.handleLinkShape(4, mediator, tobj);
					
					}
                    // An editor of app type 0 selects through handler 0 with code 4; any other
                    // calls select on the object.
                    if(mediator.getAppType() == 0){
                        LinkHandler2 handler = PasteLinkUtil.getLinkShapeHandler(0);
                        if (handler != null) {
                            handler.handleLinkShape(4, mediator, tobj);
                        }
                    }
                    else {
						mediator.select(tobj, true, false, true);
					}
				}
			}
		}
	}

	public Vector<Integer> getIdVector() {
		return linkedIds;
	}

	

	public int getSourceAppType() {
		return sourceAppType;
	}

	public void setSourceAppType(int type) {
		sourceAppType = type;
	}

	/** What was selected in the source when the link was made. */
	public int getLinkDataType() {
		return linkDataType;
	}

	public void setSelectionType(int type) {
		linkDataType = type;
	}

	/** The table of the link record the link is kept in (see DocLink.getEntryType). */
	// choice: starts at DocLink.getId's table 79; a link made in place of another takes its table.
	private int entryType = 79;

	/**
	 * Read by the link record code to find which table holds this link.
	 */
	public int getEntryType() {
		return entryType;
	}

	public void setEntryType(int type) {
		entryType = type;
	}

	/** The timer of the pending update, or null. */
	private Timer getScheduled() {
		return scheduled;
	}

	/** Drops the pending update. */
	private void cancelScheduled() {
		if (scheduled != null) {
			scheduled.cancel();
			scheduled = null;
		}
	}

	/** The selection in the source changed: the link is brought up to date shortly. */
	private void handleSelectionChange() {
		setOwnerId(iRealSelPos);
	}

	/** The document the link is bound to (see setDocument, which binds the target); null for a link copied without one. */
	public DoorsDocument getDocument() {
		return getTarget();
	}
}
