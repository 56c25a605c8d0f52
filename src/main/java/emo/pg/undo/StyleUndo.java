/*
 * Undo entry for applying a layout to a slide. Redo sets the slide's layout index to savedIndex,
 * and undo sets it to index. Shapes are then restyled either by reapplying the master page
 * captured at construction (relayout) or by reapplying layout format to unlocked placeholders.
 * Undo changes the slide only when conditional is set, and redo only when it is not. Clear
 * releases cell data on the slide's sheet only for conditional entries. After a change, the slide
 * document is adjusted and event 119 is fired in Select mode.
 */
package emo.pg.undo;

import app.doors.CellRangeUtils;
import emo.doors.undo.PasteResult;
import emo.editor.control.EditableObject;
import emo.i.view.ActionMode2;
import emo.i.view.event.SelectionEvent;
import emo.layout.ColorHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.Slide;
import emo.pg.ptext.PModelUtil;
import app.wp.control.TextObject;

/**
 * 版式应用的的 undo 动作
 * 
 */
public final class StyleUndo extends PasteResult {

    //版式应用的 slide
    private Slide target;
    //presentation model 对象
    private PresentationModel model;
    //undo 时应用的版式索引
    private int index;

    //redo 时应用的版式索引
    private int savedIndex = -100;
    
    //是否为 redo 操作
    private boolean isRedo = true;
    
    //保存的底板
    private MasterPage savedState; 
    
    //是否为带条件的动作
    private boolean conditional;
    
    //是否调用重新布局的接口
    private boolean relayout;

    /**
     * 构造器
     */
    public StyleUndo(Slide slide, int index, int savedIndex, boolean conditional) {
        this.target = slide;
        this.model = slide.getModel2();
        this.index = index;
        this.savedIndex = savedIndex;
        // Keeps the MasterPage returned by isAutoFitWidth at construction; relayout reapplies it
        // in both directions.
        this.savedState = slide.isAutoFitWidth(); 
        this.conditional = conditional;
    }
    
    /**
     * 是否要重新布局
     */
    public void setRelayout(boolean relayout) {
    	this.relayout = relayout;
    }

    @Override
    public void clear() {
        super.clear();
        // The index released follows the last direction: the undo index after redo, the saved
        // index after undo.
        if (this.conditional) {
            if (this.isRedo) {
                CellRangeUtils.clearCell(this.target.getSheetHolder().getSheet(),
                        37, this.index,
                        this.target.getSheetHolder().getSheet().getSheetIndex());
            } else {
                CellRangeUtils.clearCell(this.target.getSheetHolder().getSheet(),
                        37, this.savedIndex,
                        this.target.getSheetHolder().getSheet().getSheetIndex());
            }
        }
        this.target = null;
        this.model = null;
        this.savedState = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        this.isRedo = true;
        // Conditional entries only record the direction on redo.
        if (this.conditional) {
            return true;
        }

        // Any edit in progress is stopped and the selection cleared before the layout index and
        // the shapes change.
        if (this.model.getSpanX().getView() != null
                && this.model.getSpanX().getView().isEditing()) {
            this.model.getSpanX().getView().stopEdit();
        }
        this.model.getSpanX().deSelectAll();
        this.target.setIndex(this.savedIndex);
        // With relayout, the master page saved at construction is applied again, then placeholder
        // shapes take the layout's font style. Text placeholders get default text type 1 when
        // placeholder type is 16 (subtitle), else 2, as Slide.changeLayout sets them.
        if(relayout){
        	this.target.setLayoutAndApply(savedState, true);
        	//支持版式应用后按占位符类型设置原占位符的字体属性
			for( int i = 0, size = target.getShapeCount(); i < size; i++){
				EditableObject eo = target.getShape(i);
				if(eo.getPlaceholderIndex() > -1){
					PModelUtil.changeStyleForLayout(eo, target);
				}
				int st = eo.getPlaceholderType();
				if(ColorHelper.isTextPlaceholder(st)){
					TextObject to = (TextObject)eo.getContent();
					to.setDefaultTextType((byte)(st == 16 ? 1 : 2));
				}
			}
        }else{
        	for( int i = 0; i < this.target.getShapeCount(); i++){
        		EditableObject eo = this.target.getShape(i);
        		// Skips shapes with no placeholder index (-1) and locked shapes.
        		if(eo.getPlaceholderIndex() == -1 || eo.isLocked()) continue;
        		SlideHelper.applyLayoutFormat(this.target.getModel2(), this.target, this.target.getShape(i));
        	}
        }

        // Adjusts the slide's document at the slide's current position in the model.
        PModelUtil.adjustSlideDoc(this.target.getModel2().indexOf(this.target), this.target.getModel2());
        SelectionEvent ce = new SelectionEvent(this.target.getModel2(), 119);
        ce.setMode(ActionMode2.Select);
        this.target.getModel2().fireEvent(ce);
        return true;
    }

    @Override
    public boolean undo() {


        if (!super.undo()) {
            return false;
        }
        this.isRedo = false;
        // This mirrors redo's early return: only conditional entries change the slide on undo.
        if (!this.conditional) {
            return true;
        }
        // -100 means no redo index was supplied. The slide's current fill index is saved before
        // setIndex replaces it, so a later redo can put it back.
        if(this.savedIndex == -100) this.savedIndex = this.target.getFillIndex(); 
        this.target.setIndex(this.index);
        // Unlike redo, undo does not stop editing or deselect first. With relayout it restyles
        // only shapes whose placeholder type passes isTextFrameType, and text placeholders among
        // them get default text type 1 for type 16, else 2.
        if(relayout){
        	this.target.setLayoutAndApply(savedState, true);
        	//支持版式应用后按占位符类型设置原占位符的字体属性
			for( int i = 0, size = target.getShapeCount(); i < size; i++){
				EditableObject eo = target.getShape(i);
				int st = eo.getPlaceholderType();
				if(SlideHelper.isTextFrameType(st)){
					PModelUtil.changeStyleForLayout(eo, target);
					if(ColorHelper.isTextPlaceholder(st)){
						TextObject to = (TextObject)eo.getContent();
						to.setDefaultTextType((byte)(st == 16 ? 1 : 2));
					}
				}
			}
        }else{
        	for( int i = 0; i < this.target.getShapeCount(); i++){
        		EditableObject eo = this.target.getShape(i);
        		if(eo.getPlaceholderIndex() == -1 || eo.isLocked()) continue;
        		SlideHelper.applyLayoutFormat(this.target.getModel2(), this.target, this.target.getShape(i));
        	}
        }
        
        PModelUtil.adjustSlideDoc(this.target.getModel2().indexOf(this.target), this.target.getModel2());
        SelectionEvent ce = new SelectionEvent(this.target.getModel2(), 119);
        ce.setMode(ActionMode2.Select);
        this.target.getModel2().fireEvent(ce);
        return true;
    }
}
