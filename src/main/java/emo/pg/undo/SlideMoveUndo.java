/*
 * Undo entry for moving slides. The slide order array is copied at construction, and both undo and
 * redo swap it with the model's current order, so consecutive calls toggle between the two orders.
 * Redo selects the moved block at position. Undo selects the original indexes and may re-adjust
 * the slide documents around them. Both dispatch event 106 at the end.
 */
package emo.pg.undo;

import emo.doors.undo.PasteResult;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PModelUtil;

/**
 * 幻灯片移动undo动作
 * 
 */
public final class SlideMoveUndo extends PasteResult {

    private PresentationModel model;

    /**
     * The order the next swap will install; after each call it holds the other of the two orders.
     */
    private int savedOrder[];

    private int indexes[];
    private int position;
    private boolean adjustSlides = true;

    public SlideMoveUndo(PresentationModel model, int[] indexes, int pos) {
        this.model = model;
        this.position = pos;
        this.indexes = indexes;
        this.savedOrder = (int[]) model.getSlideOrderArray().clone();
    }

    /**
     * The saved array is installed, and the replaced one is kept for the next call.
     */
    private void swapOrder() {
        int order[] = this.model.getSlideOrderArray();
        this.model.setSlideOrder(this.savedOrder);
        this.savedOrder = order;
    }

    private void recordUndoMark() {
        SelectionEvent ce = new SelectionEvent(this.model,
                106);
        this.model.dispatchModelEvent(ce);
    }
    
    /**
     * 是否调整幻灯片
     */
    public void setAdjustSlides(boolean adjust){
    	// When false, undo skips every adjustSlideDoc call.
    	this.adjustSlides = adjust;
    }

    @Override
    public void clear() {
        super.clear();
        this.model = null;
        this.indexes = null;
    }

    /**
     * redo
     */
    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        // The moved slides sit contiguously from position: indexes {1, 4} with position 6 select 6
        // and 7.
        int array[] = new int[this.indexes.length];
        for (int i = 0; i < this.indexes.length; i++) {
            array[i] = this.position + i;
        }
        swapOrder();
        this.model.setCurrentIndex(this.position);
        this.model.setSelectedIndexes(array);
        recordUndoMark();
        return true;
    }

    /**
     * undo
     */
    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        swapOrder();
        this.model.setCurrentIndex(this.indexes[0]);
        this.model.setSelectedIndexes(this.indexes);

        // Each moved slide is adjusted along with some neighbours. The first one adds the next
        // slide if it sits at 0, otherwise the previous one. The last one adds the previous slide
        // if it is the final slide, otherwise the next one. The others add the next slide. For
        // indexes {0, 3} among 5 slides this adjusts 0, 1, 1, 3 and 4.
        if (adjustSlides) {
            for (int i = 0; i < indexes.length; ++i) {
                PModelUtil.adjustSlideDoc(indexes[i], this.model);
                if (i == 0) {
                    PModelUtil.adjustSlideDoc(
                            indexes[0] == 0 ? indexes[0] + 1
                                    : indexes[0] - 1, this.model);
                }
                if (i == indexes.length - 1) {
                    if (indexes[i] == this.model.getSlideCount() - 1) {
                        PModelUtil.adjustSlideDoc(indexes[i] - 1,
                                this.model);
                    } else {
                        PModelUtil.adjustSlideDoc(indexes[i] + 1,
                                this.model);
                    }

                } else {
                    PModelUtil.adjustSlideDoc(indexes[i] + 1,
                            this.model);

                }

            }
        }

        recordUndoMark();
        return true;
    }

}
