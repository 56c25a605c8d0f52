/*
 * Plans the animation steps of a page. The constructor collects the page's TextAnimation effects
 * into items and itemIds, either built for the current selection or filtered through
 * filterVisible, and splits them into steps at stepBounds. buildStepEntries turns one step, plus
 * any carried extra rows, into eight-int rows, then times and prepares each effect through
 * applyAnimation. It then rebuilds entryTable by running applyEntry and applyEntryAt on every row,
 * which merge flags with mergeAnimFlags and write into the shared states table, where each slot's
 * row holds blocks of ten ints. The states, attrs and rect tables must cover every slot a row
 * names, and release drops the references once the plan is done.
 */
package emo.pg.animatic;

import com.android.a.a.g;
import com.android.a.a.ae;
import com.android.a.a.d.p;

import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.editor.control.EditableObject;
import emo.pg.model.shape.TextAnimation;
import emo.pg.model.group.ObjectSetting;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;

import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * AnimaticPlan
 */
public class AnimaticPlan {

    /**
     * doc
     */
    private DoorsRecord doc;
    
    /**
     * 元素集
     */
    Vector<TextAnimation> shapes;
    
    /**
     * Maps each slot seen by applyEntry to itself, so it works as a set; sortKeys turns its keys
     * into sortedKeys, and buildEntryTable recreates it.
     */
    Hashtable<Integer, Integer> indexMap;
    
    /**
     * entries
     */
    private int[][] entries;
    
    /**
     * Per slot, an array with one row per ten-int block of states; each row is [merged flags,
     * count, item index, item index, ...] and is grown by applyEntryAt as indices are appended.
     */
    private Hashtable<Integer, int[][]> entryTable;
    
    /**
     * Ascending slot keys of indexMap, rebuilt by sortKeys; null until that runs.
     */
    private int[] sortedKeys;
    /**
     * model
     */
    private ShapeGroup2 model;
    
    /**
     * context
     */
    private AnimaticController context;
    
    /**
     * attrs
     */
    private int[][] attrs;
    
    /**
     * int[][] states
     */
    private int[][] states;
    
    /**
     * frame
     */
    private com.android.a.a.ae frame;
    
    /**
     * scaleX, scaleY
     */
    private double scaleX, scaleY;
    
    /**
     * Keyed by slot; applyAnimation adds the attrs column 6 and 7 offsets to the a and b members
     * of the slot's value. This is the caller's own table, so release empties it for the caller
     * too.
     */
    private Hashtable<Integer, com.android.a.a.ae> startRects;
    
    /**
     * Keyed by slot like startRects, and also per paragraph with the key ((slot + 1) << 16) +
     * paragraph; for slot 2, paragraph 1 the key is 196609.
     */
    private Hashtable<Integer, com.android.a.a.ae> endRects;
    
    /**
     * Eight-int rows carried across steps, which buildStepEntries places ahead of a step's own
     * rows; column 4 equal to 100 marks a row that plays the shared groupShape.
     */
    private Vector<int[]> extraEntries;
    
    /**
     * Created lazily and shared by every row whose column 4 is 100, so each such row appends this
     * same object to shapes.
     */
    private TextAnimation groupShape;
    
    /**
     * Start positions of the steps in items, followed by items.size(), so step k covers items from
     * stepBounds[k] up to but not including stepBounds[k+1].
     */
    private Vector<Integer> stepBounds;
    
    /**
     * The page's effects in play order; the constructor never leaves it null.
     */
    private Vector<TextAnimation> items;
    
    /**
     * itemIds[i] is the node id of items[i]; buildStepEntries maps it to a slot through
     * context.getStepIndex.
     */
    private int[] itemIds;
    
    /**
     * Prebuilt effects used in place of building them from the selection; the constructor reads
     * this and then always resets it to null, so a value set here serves a single construction.
     */
    private static Vector<TextAnimation> sharedShapes;
    
    private static boolean useSharedShapes;
    
    /**
     * 构造函数
     */
    public AnimaticPlan(ShapeGroup2 model, AnimaticController context, int[][] attrs, int[][] states,
                        com.android.a.a.ae frame,double scaleX,double scaleY,Hashtable<Integer, com.android.a.a.ae> startRects,
                        Hashtable<Integer, com.android.a.a.ae> endRects,boolean repeat, int pre, int index) {
        this.model = model;
        this.doc = model.getDocument6();
        this.context = context;
        this.attrs = attrs;
        this.states = states;
        this.frame = frame;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.startRects = startRects;
        this.endRects = endRects;
        items = null;
        itemIds = null;
        // Zoom 4 takes effects from the selection when repeat is set, and otherwise from two
        // object caches; any other zoom takes them from the model's cache only and leaves entries
        // null, so getEntryShape then returns null.
        if(model.getZoom() == 4) {
            if(repeat) {
                // Without shared shapes, one effect is built per selected object. Only the first
                // gets direction 0 and the rest get 1, so the step split below keeps them in a
                // single step unless the context's index map names their index.
                if(AnimaticPlan.sharedShapes == null) {
                    items = new Vector<TextAnimation>();
                    EditableObject[] selectObjects = model.getModel2().getSelectionModel().getSelectedObjects();
                    int size = selectObjects.length;
                    DoorsRecord doc = model.getDocument6();
                    int selectEid = -1;
                    for(int i = 0 ; i < size ; i++) {
                        selectEid = selectObjects[i].getIndex();
                        
                        TextAnimation shape = new TextAnimation(doc);
                        shape.setEffect(index, pre);
                        shape.setPosition(3);
                        shape.setWordMode(0);
                        shape.setScaleFrom(1);
                        shape.setDirection(i == 0 ? 0 : 1);
                        
                        // The selected object is the effect's target (nodeId), read back into itemIds below.
                        shape.setNodeId(selectEid);
                        // A pre value of 41 targets paragraph 0 in word mode 2 with anchor mode 1;
                        // every other value targets the whole object as paragraph -1.
                        if(pre == 41) {
                            shape.setParagraphIndex(0);
                            shape.setWordMode(2);
                            shape.setAnchorMode(1);
                        }else {
                            shape.setParagraphIndex(-1);
                            shape.setAnchorMode(0);
                        }
                        items.add(shape);
                    }
                }else {
                    items = AnimaticPlan.sharedShapes;
                }
                // itemIds is read back from the effects, so it holds node ids for shared shapes as
                // well.
                int itemCount = items.size();
                itemIds = new int[itemCount];
                for(int i = 0; i < itemCount; i++) {
                    itemIds[i] = items.get(i).getNodeId();
                }
            }else {
                // Effects from the setting's cache come first and the model's group 0 second;
                // itemIds is extended in the same order, so index i still matches items[i].
                ObjectSetting setting = ((Slide)model).isAutoFitWidth();
                ShapeGroup shapes = setting.getObjectCache().getAllShapes();
                if(shapes != null && shapes.shapeCount() > 0) {
                    items = shapes.filterVisible(context);
                    if(items != null) {
                        int itemCount = items.size();
                        itemIds = new int[itemCount];
                        for(int i = 0; i < itemCount; i++) {
                            itemIds[i] = items.get(i).getNodeId();
                        }
                    }
                }
                shapes = model.getObjectCache().getGroup(0);
                if(shapes != null && shapes.shapeCount() > 0) {
                    Vector<TextAnimation> shapeVector = items;
                    Vector<TextAnimation> shapeItems = shapes.filterVisible(context);
                    if(shapeVector == null) {
                        items = shapeItems;
                        if(items != null) {
                            int itemCount = items.size();
                            itemIds = new int[itemCount];
                            for(int i = 0; i < itemCount; i++) {
                                itemIds[i] = items.get(i).getNodeId();
                            }
                        }
                    }else {
                        if(shapeItems != null) {
                            items.addAll(shapeItems);
                            int itemCount = shapeItems.size();
                            int[] iIds = new int[itemCount];
                            for(int i = 0; i < itemCount; i++) {
                                iIds[i] = shapeItems.get(i).getNodeId();
                            }
                            int[] curItemIds = itemIds;
                            int len = curItemIds.length;
                            itemIds = new int[len + itemCount];
                            System.arraycopy(curItemIds, 0, itemIds, 0, len);
                            System.arraycopy(iIds, 0, itemIds, len, itemCount);
                        }
                    }
                }
                // entries concatenates both id tables in the same order, setting rows first; if
                // both are absent or empty, entries stays null.
                int[][] fitStart = null;
                if(setting != null) {
                    fitStart = setting.getObjectCache().getIdTable();
                }
                int[][] start = model.getObjectCache().getIdTable();
                int count = 0;
                if(fitStart != null) {
                    count += fitStart.length;
                }
                if(start != null) {
                    count += start.length;
                }
                if(count > 0) {
                	entries = new int[count][];
    				if(fitStart != null) {
    					System.arraycopy(fitStart, 0, entries, 0, fitStart.length);
    				}
    				if(start != null) {
    					System.arraycopy(start, 0, entries, fitStart == null ? 0 : fitStart.length, start.length);
    				}
                }
            }
        }else {
            ShapeGroup shapes = model.getObjectCache().getAllShapes();
            if(shapes != null) {
                items = shapes.filterVisible(context);
                if(items != null) {
                    int itemCount = items.size();
                    itemIds = new int[itemCount];
                    for(int i = 0; i < itemCount; i++) {
                        itemIds[i] = items.get(i).getNodeId();
                    }
                }
            }
        }
        this.stepBounds = new Vector<Integer>();
        if(items == null) {
            items = new Vector<TextAnimation>();
        }
        // A new step begins at index 0 and at every later effect with direction 0 or whose index
        // is a key in the context's index map. Example: directions 0,1,0,2 give bounds 0,2,4, that
        // is two steps of two effects each; with no effects the bounds are just [0], and the step
        // count is 0.
        int shapeCount = items.size();
        if(shapeCount > 0) {
            stepBounds.add(0);
        }
        Hashtable<Integer, Integer> idMap = context.getIndexMap();
        for(int i = 1; i < shapeCount; i++) {
            TextAnimation shape = items.get(i);
            if(shape.getDirection() == 0 || (idMap != null && idMap.get(i) != null)) {
                stepBounds.add(i);
            }
        }
        stepBounds.add(items.size());
        AnimaticPlan.sharedShapes = null;
    }
    
    /**
     * 
     * mergeAnimFlags
     */
    private int mergeAnimFlags(int current, int mask, int repeat, int type, int result, boolean rev) {
        // Computes the merged flag word for one block. mask -1 means states has no usable value
        // for the block, and current -1 means no earlier flags; repeat is the after-animation
        // value, type the effect type and rev the reverse-order flag. When no branch matches, for
        // instance repeat above 4, the incoming result is returned unchanged. Example: mask -1,
        // current -1, repeat 0, type 0, rev false gives 0x0e.
        if(mask==-1){
            if(current==-1){
                if(repeat<3){
                    if(type==0){
                        result=(rev?0x02:0x0e);
                    }else if(type==2){
                        result=(rev?0x0f:0x03);
                    }
                }else if(repeat==3){
                    result=(type==0?0x02:0x03);
                }else if(repeat==4){
                    if(type==0){
                        result=(rev?0x02:0x06);
                    }else{
                        result=0x07;
                    }
                }
            }else{
                if(repeat<3){
                    if(type==2){
                        result=(current&(rev?0x0f:0x03));
                    }else if(type==0){
                        result=(current|(rev?0x02:0x0e));
                    }
                }else if(repeat==3){
                    result=(current&0x03);
                }else if(repeat==4){
                    if(type==2){
                        result=(current&0x03);
                    }else{
                        result=(current&0x07);
                    }
                }
            }
        }else{//状态表mask有值的情况
            // With a mask and no earlier flags, bit 0x08 of the mask chooses between the empty
            // result 0x00 and a fuller one. Example: repeat 0, type 2 gives 0x00 for mask 0x04,
            // and 0x03 for mask 0x0c (0x0f when rev).
            if(current==-1){
                if(repeat<3){
                    if(type==0){
                        if(rev&&(mask&0x08)==0){
                            result=0x02;
                        }else{
                            result=0x0e;
                        }
                    }else if(type==2){
                        if((mask&0x08)==0){
                            result=0x00;
                        }else if(!rev){
                            result=0x03;
                        }else{
                            result=0x0f;
                        }
                    }else{
                        if((mask&0x08)==0){
                            result=0x00;
                        }else{
                            result=0x0f;
                        }
                    }
                }else if(repeat==3){
                    if(type==0){
                        result=0x02;
                    }else if((mask&0x08)==0){
                        result=0x00;
                    }else{
                        result=0x03;
                    }
                }else if(repeat==4){
                    if(type==0){
                        if(rev&&(mask&0x08)==0){
                            result=0x02;
                        }else{
                            result=0x06;
                        }
                    }else if(type==2){
                        if((mask&0x08)==0){
                            result=0x00;
                        }else{
                            result=0x03;
                        }
                    }else{
                        if((mask&0x08)==0){
                            result=0x00;
                        }else{
                            result=0x07;
                        }
                    }
                }
            }else{
                // Once flags exist, the mask is not read, and bit 0x08 of current chooses the
                // reversed result. Example: current 0x05, repeat 1, type 0, rev false gives 0x05 |
                // 0x0e = 0x0f.
                if(repeat<3){
                    if(type==2){
                        if(!rev){
                            result=current&0x03;
                        }else if((current&0x08)==0){
                            result=0x00;
                        }else{
                            result=0x0f;
                        }
                    }else if(type==0){
                        if(!rev){
                            result=current|0x0e;
                        }else if((current&0x08)!=0){
                            result=0x0f;
                        }else{
                            result=0x02;
                        }
                    }
                }else if(repeat==3){
                    result=current&0x03;
                }else if(repeat==4){
                    if(type==2){
                        result=current&0x03;
                    }else if(!rev){
                        result=current&0x07;
                    }else if((current&0x08)==0){
                        result=0x02;
                    }else{
                        result=0x07;
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Only stores the static flag, which is shared by every plan.
     */
    public static void setUseSharedShapes(boolean use) {
        AnimaticPlan.useSharedShapes = use;
    }

    /**
     * 
     * applyStateValues
     */
    private void applyStateValues(TextAnimation shape, int slot, int off) {
        // Writes columns 3, 4 and 5 of the ten-int block that starts at off in the slot's states
        // row. Column 3 takes the after-animation value, and column 5 takes a colour for values 0
        // and 1. Value 2 only lowers an unset (-1) or larger column 3 to 2 and copies column 5
        // into column 4.
        int repeat = shape.getAfterAnimation();
        if(repeat==2){
            if(states[slot][3+off]==-1||states[slot][3+off]>2){
                states[slot][3+off]=2;
                states[slot][4+off]=states[slot][5+off];
            }
            return;
        }
        states[slot][3+off]=repeat;

        // Value 0 takes getDimColor(model) and value 1 getDimColorValue; any other value stores
        // column 3 only.
        int clr = 0;
        boolean update = false;

        if(repeat==0){
            clr = shape.getDimColor(model);
            update = true;
        }else if(repeat==1){
            clr = shape.getDimColorValue();
            update = true;
        }
        if(update){
            EditableObject t_obj = context.getShapes()[slot];
            // With no editable object at the slot, nothing beyond column 3 is written.
            if(t_obj != null) {
                AttributeTable t_attrs = t_obj.getAttributeTable();
                int t_ox = t_obj.getSlotX();
                int t_oy = t_obj.getSlotY();
                boolean isfill = true;
                // A fill effect index other than -1 skips the alpha read, which leaves alpha at 0
                // and the colour unchanged.
                if(FillAttrKit.getFillEffectIndex(t_attrs, t_ox, t_oy) != -1) {
                    isfill = false;
                }
                int alpha = 0;
                if(isfill) {
                    alpha = FillAttrKit.getFillAlphaValue(t_attrs, t_ox, t_oy);
                }
                // The fill alpha replaces the colour's alpha with (100 - alpha) / 100 of 255;
                // alpha 40 gives 0.6 * 255 = 153.
                if(alpha != 0) {
                    com.android.a.a.g color = new com.android.a.a.g(clr);
                    color = new com.android.a.a.g(color.getRed(), color.getGreen(), color.getBlue(),
                            (int)((100 - alpha) / 100f * 255));
                    clr = color.getArgb();
                }
                // For the block at offset 10, when attrs columns 1 and 3 are both -1, column 5
                // gets 721 instead of the colour.
                if(off == 10) {
                    if(attrs[slot][1] == -1 && attrs[slot][3] == -1) {
                        states[slot][5+off] = 721;
                        return;
                    }
                }
                states[slot][5+off]=clr;
            }
        }

    }

    /**
     * 
     * getEntryShape
     */
    public TextAnimation getEntryShape(int slot, int shapeIndex) {
        // Reads an effect record through the slot's entries row. Column 0 holds the id that
        // getGroupPosition matches against the child ids, and the record ids start at column 1, so
        // shapeIndex 0 reads column 1. A null table or a slot past its end gives null; shapeIndex
        // is not range-checked.
        if(entries == null) {
			return null;
		}
        if(slot<entries.length){
        	TextAnimation t= (TextAnimation)doc.getRecord(76, entries[slot][shapeIndex + 1]);
        	return t;
	    }else{
	    	return null;
	    }
    }

    /**
     * 
     * getEntryTable
     */
    public Hashtable<Integer, int[][]> getEntryTable(){
    	return entryTable;
    }
    
    /**
     * 
     * buildEntryTable
     */
    public Hashtable<Integer, int[][]> buildEntryTable(int[][] cachedData){
    	// Rebuilds entryTable and indexMap from scratch, pairing shapes[i] with the slot in column
    	// 1 of cachedData[i]. cachedData needs at least shapes.size() rows, which buildStepEntries
    	// ensures by adding exactly one shape per row. The loop order matters because applyEntryAt
    	// appends i as the item index.
    	int len = shapes.size();
        entryTable=new Hashtable<Integer, int[][]>();
        indexMap = new Hashtable<Integer, Integer>();
        for(int i=0;i<len;i++){
        	int slotid = cachedData[i][1];
        	TextAnimation shape=shapes.get(i);
        	applyEntry(shape,slotid,i);
        }
        // sortedKeys is derived from indexMap, so it must be refreshed after the table is rebuilt.
        sortKeys();
        return entryTable;
    }

    /**
     * 
     * applyEntry
     */
    public void applyEntry(TextAnimation shape, int slot, int index) {
	    // Lazy creation lets applyEntry be called on its own; applyEntryAt expects entryTable to
	    // exist already.
	    if(entryTable==null){
	        entryTable=new Hashtable<Integer, int[][]>();
	    }
	    if(indexMap == null) {
	        indexMap = new Hashtable<Integer, Integer>();
        }
	    // The type picks the block: 0 uses block 0 for the merged row, 1 uses block 1, and 2 uses
	    // block para + 2.
	    int type=shape.computeTextColorMode();
        if(indexMap.get(slot) == null) {
        	indexMap.put(slot, slot);
        }
        int para=shape.getParagraphIndex();
        // A states row holds max blocks of ten ints, and paragraphs start at block 2, so only
        // paragraphs below max - 2 have a block; the others are paused and get no entry. Example:
        // a 50-int row has 5 blocks, which covers paragraphs 0 to 2.
        int max=states[slot].length/10;
        if(para>=max-2){
            shape.setPaused(true);
            return;
        }
        // dir is the offset in states of the block used as the mask: paragraph -1 with type 1
        // gives 10, and paragraph 1 gives 30.
        int dir=((para==-1)?(10*type):((para+2)*10));
	    int off=0;
	    if(type==1) {
			off=1;
		} else if(type==2) {
			off=para+2;
		}
	    max=states[slot].length/10;

        // For a non-zero type, a block-0 value that is not -1, 61440 or 65280 and lacks bit 0x08
        // is copied into the first column of every later block still at -1. Block 0 is then
        // cleared in both states and the table, so it no longer applies to the object as a whole.
        if(type != 0) {
        	int wd=states[slot][0];
    		if(!(wd==-1
					||wd==61440||wd==65280||(wd&0x08)!=0)){
    			for(int i=1;i<max;i++){
    			    int sp = i*10;
    				if(states[slot][sp]==-1){
    					states[slot][sp]=wd;
    				}
    			}

    			int[][] data=entryTable.get(slot);
		    	if(data!=null&&data[0]!=null){
		    		data[0][0]=-1;
		    	}
	   			states[slot][0]=-1;
            }
            applyEntryAt(shape,index,slot,off,dir);
        }else {
            // Auto-reverse with a word mode or text mode 2 lists the effect in block 0, in block 1
            // and in every paragraph block.
            if(shape.isAutoReverse()) {
                if(shape.getWordMode() > 0 || shape.getTextMode() == 2) {
                    applyEntryAt(shape,index,slot,off,dir);
                    applyEntryAt(shape,index,slot,1,10);
                    for(int i=2;i<max;i++){
                        applyEntryAt(shape,index,slot,i,(i-2)*10+20);
                    }
                    // The first call, with off 0, counted one index in row 0; this decrement
                    // cancels that count, so the next append to row 0 reuses the position.
                    int[][] data=entryTable.get(slot);
                    if(data!=null&&data[0]!=null){
                        data[0][1]--;
                        if(!shape.isAutoReverse()){
                        	if(data[1]!=null){
                        		data[1][1] -= 1;
                 			}
                	   }
                    }
                }else {
                    // In word mode 0, only block 0 lists the effect; the later blocks get their
                    // colour state through applyStateValues without being listed.
                    if(shape.getWordMode() == 0) {
                        applyEntryAt(shape,index,slot,off,dir);
                        applyStateValues(shape, slot, 10);
                        for(int i=2;i<max;i++){
                            applyStateValues(shape, slot, (i-2)*10+20);
                        }
                    }
                }
            }else {
                // Without auto-reverse, a type-0 effect is listed only in the paragraph blocks,
                // not in blocks 0 or 1.
                for(int i=2;i<max;i++){
                    applyEntryAt(shape,index,slot,i,(i-2)*10+20);
	            }
            }
	    }
    }

    /**
     * 
     * applyEntryAt
     */
    public void applyEntryAt(TextAnimation shape,int index, int slot, int off, int dir) {
        // Appends index to row off of the slot's entry array and merges its flags. The earlier
        // flags come from row off, or from row 0 when row off is empty, and default to 0x0f; the
        // mask comes from states at dir. entryTable must already exist.
        int type=shape.computeTextColorMode();
        int wd=-1;
        int ret=0x0f;
        int[][] data=entryTable.get(slot);
        if(data!=null){
    	    if(data[off]!=null){
    		    wd=data[off][0];
    		    ret=wd;
    	    }else{
    	        if(data[0]!=null){
	    		   wd=data[0][0];
	    		   ret=wd;
	    		}
    	    }
        }
        if(dir < 0) return;
        int src = states[slot][dir];
        // Any bit in 0xFF00 marks the states value as unusable as a mask, so -1 is passed instead.
        if((src & 0xFF00) != 0) src = -1;
        int effectType = shape.getEffectType();
        ret=mergeAnimFlags(wd,src
        		,shape.getAfterAnimation()
        		,effectType
        		,ret,shape.isReverseOrder());
        // The colour state is written at dir, not at off; for type 2 and for the loops in
        // applyEntry, dir equals off * 10.
        applyStateValues(shape, slot, dir);
	    int max=states[slot].length/10;
	    if(data==null){
	    	 data=new int[max][];
	    }
	    // A new row has seven ints: the flags, a count, and room for five indices at positions 2
	    // to 6.
	    if(data[off] ==null){
		    data[off]=new int[7];
	    }
        int len = data[off].length;
        // Grows the row by four before it fills up: with length 7 and count 5, the next index
        // would go to position 7, so the row becomes length 11 first.
        if(data[off][1] >= len-2) {//index
            int[] nd = new int[len+4];
            System.arraycopy(data[off], 0,nd,0,len);
            data[off] = nd;
        }
	    data[off][0]=ret;

	    data[off][1] +=1;//index
	    data[off][data[off][1]+1]=index;
	    // A type-0 effect with word mode 0 and text mode below 2 ANDs its flags into every other
	    // existing row, so its flags also limit the paragraph rows.
	    if(type==0){
		    if(shape.getWordMode()==0&&shape.getTextMode()<2){
			    for(int i=1;i<max;i++){
				    if(data[i]!=null){
			   		   data[i][0]&=ret;
				    }
			    }
		    }
            // If block 0's column 3 is 0 or 1, its columns 3 to 5 are copied to each later block
            // whose column 3 is unset (-1) or 2.
            int[] st = states[slot];
            int sz = st.length;
        	if(!(st[3]>=2||st[3]==-1)){
        	    for(int i=10;i<sz;i+=10){
        	        if(st[3+i]==-1||st[3+i]==2){
        	            st[3+i]=st[3];
        	            st[4+i]=st[4];
        	            st[5+i]=st[5];
                    }
                }
            }
        }
        // The put is needed when the row array was created above; an existing array is already the
        // stored object.
        entryTable.put(slot,data);
    }
    
    /**
     * 
     * applyAnimation
     */
    public void applyAnimation(TextAnimation shape, int slot, EditableObject obj,boolean repeat) {
        // Prepares shape for slot. It offsets the slot's start and end values by attrs columns 6
        // and 7 and sets the started flag. For paragraph, word or letter splitting it collects
        // WordInfo values, shifts them by per-paragraph offsets from states and derives a parent
        // value before calling prepare. Both rect tables need an entry for the slot.
        int textMode = shape.getTextMode();
        shape.releaseResources();
        com.android.a.a.ae start = (com.android.a.a.ae)startRects.get(slot);
        com.android.a.a.ae end = (com.android.a.a.ae)endRects.get(slot);
        int xoff=attrs[slot][6];
        int yoff=attrs[slot][7];
        com.android.a.a.ae startRect=new com.android.a.a.ae(start.a+xoff,start.b+yoff, start.c, start.d);
        com.android.a.a.ae endRect=new com.android.a.a.ae(end.a+xoff, end.b+yoff, end.c, end.d);
        int para = shape.getParagraphIndex();

        int max=states[slot].length/10;
        // Uses the same paragraph limit as applyEntry, so a paragraph with no states block is
        // paused here too.
        if(para >= max-2){
            shape.setPaused(true);
            return;
        }

        //判断 shape上的效果，是不是 初始状态的。
        shape.setStarted(attrs[slot][15] == 1&&attrs[slot][1]==-1&&attrs[slot][3]==-1);

        int pageInfo = shape.getWordMode();
        int subindex = shape.getStartIndex();
        //不需要按字拆分，直接依照原整段文字计算rect
        if(para == -1 && subindex == -1) {
            shape.prepare(startRect, endRect, frame, scaleX, scaleY, model, obj, null, null, null,repeat);
        }else {
	        com.android.a.a.ae parentRect=null;

	        int cppCount = 0;
	        if(para == -1 && subindex == 0) {//文字段
	        	// With start index 0 the effect runs over every paragraph; a fixed-size object
	        	// sets the count to -1, so nothing is split and the parent stays null.
	        	int atomic = TextAnimUtilities.getParaCount(obj);
	        	if(obj.isFixedSize()) {
	        		atomic = -1;
	        	}
	            WordInfo[] t_atoms = null;
	            if(atomic > 0) {
	            	Vector<WordInfo[]> wordInfosVector = new Vector<WordInfo[]>();
	            	com.android.a.a.ae[] paraEntries = null;
	            	paraEntries = new com.android.a.a.ae[atomic];
                    if(pageInfo == 0) {//按段
                        if(textMode != 2) {
                            if(shape.isAutoReverse()) {
                                parentRect = startRect;
                            }else {
	                        	// The parent spans all paragraph values in endRects: a is the
	                        	// least a, c reaches the greatest a + c, b comes from the first
	                        	// paragraph and d reaches the last one's b + d. Example:
	                        	// paragraphs at a 10 with c 50 and at a 5 with c 40 give a 5 and c
	                        	// 55.
	                        	int minX = Integer.MAX_VALUE;
	                        	int maxX = 0;
	                            for(int i = 0; i < atomic; i++){
	                                paraEntries[i] = endRects.get(((slot + 1) << 16) + i);
	                                if(paraEntries[i].a + paraEntries[i].c > maxX) {
	                                    maxX = paraEntries[i].c + paraEntries[i].a;
	                                }
	                                if(paraEntries[i].a < minX) {
	                                    minX = paraEntries[i].a;
	                                }
	                            }
	                            parentRect = new com.android.a.a.ae(minX, paraEntries[0].b,maxX - minX, paraEntries[atomic - 1].b + paraEntries[atomic - 1].d - paraEntries[0].b);
                            }
                        }else {//按字母
                            for(int i = 0; i < atomic; i++){
                            	WordInfo[] wordInfos_i=TextAnimUtilities.getcharinfo(obj,i,context.isRepeat());
                            	if( wordInfos_i!=null){
                            		cppCount += wordInfos_i.length;
                            	}
                            	wordInfosVector.add(wordInfos_i);
                            }
                        }
                    }else if(pageInfo == 1) { //按词
                    	for(int i = 0; i < atomic; i++){
                    		WordInfo[] wordInfos_i=TextAnimUtilities.getWordInfoInPara(obj,i,repeat);
                        	if( wordInfos_i!=null){
                        		cppCount += wordInfos_i.length;
                        	}
                        	wordInfosVector.add(wordInfos_i);
                        }
                    	
                    }else if(pageInfo == 2){ //按字母
                        for(int i = 0; i < atomic; i++){
                        	WordInfo[] wordInfos_i=TextAnimUtilities.getcharinfo(obj,i,context.isRepeat());
                        	if( wordInfos_i!=null){
                        		cppCount += wordInfos_i.length;
                        	}
                        	wordInfosVector.add(wordInfos_i);
                        }
                    }
	            	double max_h = 0, max_w = 0;
	            	// The paragraphs' WordInfo arrays are flattened into one array, and framecache
	            	// maps paragraph i to its start and end in it; paragraphs of 3 and 4 items
	            	// give 0 to 3 and 3 to 7.
	            	if(cppCount>0){//获取 shape objs 数组。 
	            		t_atoms = new WordInfo[cppCount];
	            		int size = wordInfosVector.size();
	            		Hashtable<Integer, int[]> framecache = new Hashtable<Integer, int[]>();
	            		int baseCount = 0;
	            		for(int i=0;i<size;i++) {
                            WordInfo[] t_atoms_tmp = wordInfosVector.get(i);
                            if(t_atoms_tmp != null) {
                                int atomLen = t_atoms_tmp.length;
                                if(atomLen > 0) {
                                    framecache.put(i, new int[] { baseCount, baseCount + atomLen });
                                    for(int h = 0; h < atomLen; h++) {
                                    	// Each item's shift comes from columns 8 and 9 of block
                                    	// paragraph + 2 in states, so paragraph 1 reads offsets 38
                                    	// and 39. Only the first item of each paragraph is marked
                                    	// and given the base position.
                                    	int paraIndex = t_atoms_tmp[h].getParaindex() * 10;
                                    	float p_use1 = states[slot][paraIndex + 28];
                        	            float p_use2 = states[slot][paraIndex + 29];
                                		if(h == 0) {
                                			t_atoms_tmp[0].setParaFirstPos(true);
                                			t_atoms_tmp[0].setBNPos(p_use1, p_use2);
                                		}
                                		t_atoms_tmp[h].setX2(t_atoms_tmp[h].getX()+p_use1);
                                		t_atoms_tmp[h].setY2(t_atoms_tmp[h].getY()+p_use2);
                                		
                                		com.android.a.a.d.p wordrect2 = t_atoms_tmp[h].getWordrect2();
                                		wordrect2.setBounds(wordrect2.getX()+p_use1, wordrect2.getY()+p_use2, wordrect2.getWidth(), wordrect2.getHeight());
                                    }
                                    
                                    System.arraycopy(t_atoms_tmp, 0, t_atoms, baseCount, t_atoms_tmp.length);
                                    baseCount += t_atoms_tmp.length;
                                }
                            }
                        }
	            		
	            		// The parent has origin 0, 0 and the largest item width and height, scaled
	            		// by scaleX and scaleY.
	            		for(int i=0;i<cppCount;i++) {
	            			double w = t_atoms[i].getWordrect2().getWidth(), h = t_atoms[i].getWordrect2().getHeight();
	            			if(w > max_w) {
	            				max_w = w;
	            			}
	            			if(h > max_h) {
	            				max_h = h;
	            			}
	            		}
	            		shape.setWordInfos(t_atoms);
	            		shape.setFrameCache(framecache);
	            		parentRect = new com.android.a.a.ae(0, 0, (int)(max_w * scaleX), (int)(max_h * scaleY));
	            	}
	            }
	            shape.prepare(startRect, endRect, frame, scaleX, scaleY, model, obj, parentRect, states[slot], null, context.isRepeat());
	        	
            }else if(para > -1){//在一段文字运行
            	WordInfo[] objWordInfos;
                // The paragraph's value from endRects, offset by attrs columns 6 and 7, becomes
                // the source passed to prepare.
                com.android.a.a.ae sourceRect = endRects.get(((slot + 1) << 16) + para);
                if(pageInfo == 0) { //按段
                    // In paragraph mode, text mode below 2 animates the paragraph as one piece
                    // with its own value as the parent; text mode 2 splits it into letters.
                    if(textMode < 2) {
                        parentRect = sourceRect;
                        objWordInfos = null;
                    }else {
                        if(textMode == 2){
                            objWordInfos = TextAnimUtilities.getcharinfo(obj,para,context.isRepeat());
                        }else{
                            objWordInfos = null;
                        }
                    }
                }else {
                    if(pageInfo == 1) { //按词
                        objWordInfos = TextAnimUtilities.getWordInfoInPara(obj,para,repeat);
                    }else { //按字母
                        objWordInfos = TextAnimUtilities.getcharinfo(obj,para,context.isRepeat());
                    }
                }
                double max_h = 0, max_w = 0;
                if(objWordInfos!=null&&objWordInfos.length>0){
            		double w,h;
                    int len = objWordInfos.length;
                    int paraIndex=para*10;
                    // The items of one paragraph are shifted by columns 8 and 9 of its states
                    // block, for instance offsets 28 and 29 for paragraph 0.
                    float p_use1 = states[slot][paraIndex + 28];
		            float p_use2 = states[slot][paraIndex + 29];
		            	
		            objWordInfos[0].setParaFirstPos(true);
		        	objWordInfos[0].setBNPos(p_use1, p_use2);
                    for(int i=0;i<len;i++){
                   	 objWordInfos[i].setX2(objWordInfos[i].getX()+p_use1);
                   	 objWordInfos[i].setY2(objWordInfos[i].getY()+p_use2);
                   	 com.android.a.a.d.p wordrect2 = objWordInfos[i].getWordrect2();
                   	 w = wordrect2.getWidth();
                   	 h = wordrect2.getHeight();
                	 wordrect2.setBounds(wordrect2.getX()+p_use1, p_use2, w, h);
	                 if(w > max_w) {
	           			max_w = w;
                     }
                   	if(h > max_h) {
              			max_h = h;
                   	}
                   	
                    }
                    shape.setWordInfos(objWordInfos);
                }
                // When no paragraph value was chosen, the parent is built from the largest scaled
                // item size; with no items it is 0 by 0.
                if(parentRect == null) {
                	parentRect = new com.android.a.a.ae(0, 0, (int)(max_w * scaleX), (int)(max_h * scaleY));
                }
                com.android.a.a.ae fromRect = new com.android.a.a.ae(sourceRect.a + xoff, sourceRect.b + yoff, sourceRect.c, sourceRect.d);
                shape.prepare(startRect, endRect, frame, scaleX, scaleY, model, obj, parentRect,states[slot], fromRect,context.isRepeat());
            
            }
        }
        // Runs after every prepare; the paused paths return before reaching it.
        shape.shuffleOrder();
    }

    
    /**
     * Adds one carried row per id: column 0 is -1, column 1 is the id, used as the states slot,
     * and column 4 is 100, so buildStepEntries plays the row through groupShape. Duplicate ids are
     * not filtered.
     */
    public void addExtraIds(Vector<Integer> ids) {
        if(ids != null) {
            int size = ids.size();
            if(extraEntries == null) {
                extraEntries = new Vector<int[]>();
            }
            for(int i = 0; i < size; i++) {
                extraEntries.add(new int[] { -1, ids.get(i), -1, -1, 100, 0, -1, -1 });
            }
        }
    }
    
    /**
     * Skips an item whose columns 0 and 2 match a stored row; while the list has not been created
     * yet, the item is added without that check.
     */
    public void addExtraEntry(int[] item) {
        if(extraEntries == null) {
            extraEntries = new Vector<int[]>();
        }else {
            int size = extraEntries.size();
            for(int i = 0; i < size; i++) {
                if(extraEntries.get(i)[0] == item[0] && extraEntries.get(i)[2] == item[2]) {
                    return;
                }
            }
        }
        extraEntries.add(item);
    }
    
    /**
     * Builds the rows for step anchor: carried extra rows first, then one row per effect of the
     * step, as [step, slot, index in step, paragraph, 0, 0, word mode, start index]. It then
     * refills shapes with one effect per row, times and prepares each effect, and rebuilds
     * entryTable from the rows. It returns null when the context has no shapes or the step is
     * empty, and anchor must be below getStepCount.
     */
    public int[][] buildStepEntries(int anchor) {
    	int s1 = stepBounds.get(anchor);
        int s1_1 = stepBounds.get(anchor+1);
        
        int count = s1_1 - s1;
        
        EditableObject[] objs = context.getShapes();
        if(objs == null || count < 1) {
            return null;
        }
        
        int extraSize = extraEntries == null ? 0 : extraEntries.size();
        
        int[][] data = new int[count + extraSize][];
        
        Hashtable<Integer,Integer> groupkeys = new Hashtable<Integer,Integer>();
        int offset = 0;
        if(extraEntries != null) {
            for(int i = 0; i < extraSize; i++) {
                int[] item = extraEntries.get(i);
                int[] state = states[item[1]];
                // A groupShape row is kept only when block 1 of its slot starts with -1 or 61440,
                // with a value that has bit 0x01 set and 0x20 clear, or with both 0x28 bits set.
                // Otherwise its place stays null and is counted for removal. Every kept row
                // records its column 0 in groupkeys.
                if(state != null && item[4] == 100) {
                    int instate = state[10];
                    if(instate == -1||instate==61440||(instate&0x21)==0x01||(instate&0x28)==0x28) {
                        data[i] = extraEntries.get(i);
                        groupkeys.put(item[0],item[0]);
                    }else {
                        offset++;
                    }
                }else {
                    data[i] = extraEntries.get(i);
                    groupkeys.put(item[0],item[0]);
                }
            }
        }
        
        for(int i = 0; i < count; i++) {
            Integer ind = null;
            int[] ids = itemIds;
            // Without a step index the slot stays -1, so the row stays null and the effect is
            // dropped.
            ind = context.getStepIndex(ids[i + s1]);
            int slot = -1;
            if(ind != null) {
                slot = (int)ind;
            }

            if(slot != -1) {
                TextAnimation shape = items.get(i + s1);
                int twdir = shape.getParagraphIndex();               
                int[][] lv2 = (int[][])states;
                // This paragraph test matches the pause rule of applyEntry and applyAnimation, so
                // a row is made only for an effect that has a block.
                if(twdir <= -1||lv2[slot]==null||twdir < lv2[slot].length/10-2) {
                    data[i + extraSize] = new int[] { (anchor), slot, i,twdir,0,0,shape.getWordMode(),shape.getStartIndex() };
                    // Shapes with speed factor 7 or speed 6 are also stored as extra
                    // rows, so they are carried into later steps.
                    if(shape.getSpeedFactor() == 7 || shape.getSpeed()==6) {
                        if(extraEntries == null) {
                            extraEntries = new Vector<int[]>();
                        }
                        addExtraEntry(new int[]{ anchor, slot, i, twdir,0,0,shape.getWordMode(),shape.getStartIndex() });
                    }
                }
            }
            // Each null row, extra or not, increments offset so the compaction below can size the
            // new array.
            if(data[i + extraSize] == null) {
                offset++;
            }
        }
        
        // Removes the null rows while keeping the order of the rest.
        if(offset > 0) {
            int[][] dt = new int[data.length - offset][];
            int s = 0;
            for(int i = 0, len = data.length; i < len; i++) {
                if(data[i] != null) {
                    dt[s] = data[i];
                    s++;
                }
            }
            data = dt;
        }
        
        if(this.shapes == null) {
            this.shapes = new Vector<TextAnimation>();
        }else {
            shapes.clear();
        }
        
        int len = data.length;
        
        int ts = context.getStartOffset();
        
        float max0 = 0f;
        float max1 = 0f;
        
        // Each row adds exactly one effect to shapes, which keeps shapes[i] paired with data[i]
        // for buildEntryTable.
        for(int i = 0; i < len; i++) {
            TextAnimation a;
            if(data[i][4] == 100) {
                if(groupShape == null) {
                    groupShape = new TextAnimation((DoorsRecord)model.getDocument6());;
                    groupShape.setSpeedIndex(0);
                    groupShape.setSpeedLevel(7);
                }
                groupShape.setTimeRange(ts, false, context.isLooping() ? context.getLoopValue() : 0);
                a = groupShape;
                shapes.add(a);
            }else {
                // A non-negative column 0 is a step number, and the effect is
                // items[stepBounds[step] + column 2].
                if(data[i][0] >= 0) {
                    if(data[i][0] == anchor) {
                        a = items.get(data[i][2] + s1);
                    }else {
                        a = items.get(data[i][2] + stepBounds.get(data[i][0]));
                    }
                    a.reset();
                    int sid = data[i][1];
                    // An effect whose step is in groupkeys is timed with its skip flag set during
                    // setTimeRange and is then prepared; it takes no part in the chaining below.
                    if(groupkeys.get(data[i][0])!=null){
                    	a.setSkipped(true);
                    	a.setTimeRange(ts, context.isPreview(), context.getLoopValue());
                    	a.setSkipped(false);
                    	shapes.add(a);
                    	applyAnimation(a, sid, objs[sid],context.isRepeat());
                    	continue;
                    }else if(a.getDirection() == 2){
                        a.setTimeOffset(max1);
                        a.setTimeRange(ts, context.isPreview(), context.getLoopValue());
                        applyAnimation(a, sid, objs[sid],context.isRepeat());
                        float use_d = a.computeProgress();
                        max0 = max1;
                        max1 = use_d;
                    }else {
                        a.setTimeOffset(max0);
                        a.setTimeRange(ts, context.isPreview(), context.getLoopValue());
                        applyAnimation(a, sid, objs[sid],context.isRepeat());
                        float use_d = a.computeProgress();
                        if(use_d > max1) {
                            max1 = use_d;
                        }
                    }
                }else {
                    // A negative column 0 encodes an entries row: -1 reads row 0 and -3 reads row
                    // 2, with the negated column 2 as the shape index.
                    a = getEntryShape((-(data[i][0] + 1)),-data[i][2]);
                    int sid = data[i][1];
                    applyAnimation(a, sid, objs[sid],context.isRepeat());
                }
                shapes.add(a);
            }
        }

        entryTable =buildEntryTable(data);
        return data;
    }
    
    /**
     * Number of record ids in the slot's entries row, not counting column 0; 0 when entries is
     * null or the slot is past its end.
     */
    public int getEntryLength(int slot) {
        if(entries != null && (slot<entries.length)){
            return (entries[slot].length-1);
        }else{
	    	return 0;
	    }

    }

    public void setAttrs(int[][] attrs) {
        this.attrs = attrs;
    }

    public int[] getSortedKeys() {
	    return sortedKeys;
    }
    
    /**
     * Copies indexMap's keys into a new array sorted ascending; when indexMap is null, sortedKeys
     * keeps its old value.
     */
    public void sortKeys() {
    	if(indexMap != null) {
    		int len = indexMap.size();;
        	Enumeration<Integer> keys = indexMap.keys();
            sortedKeys = new int[len];
            for(int i = 0; i < len; i++) {
            	sortedKeys[i] = keys.nextElement();
            }
            Arrays.sort(sortedKeys);
    	}
    }

    public void setStates(int[][] states) {
        this.states = states;
    }

    public int getStepCount() {
        if(stepBounds != null) {//N-1个
            return stepBounds.size() - 1;
        }
        return 0;
    }

    public Vector<TextAnimation> getShapes() {
        return shapes;
    }

    public int[][] getEntries() {
        return entries;
    }

    public int getEntryCount() {
        if(entries !=null){
            return  entries.length;
        }else{
            return 0;
        }
    }

    public void onIdle() {
    }

    /**
     * Keeps the carried rows whose slot passes the same block-1 test as in buildStepEntries,
     * without the column 4 check. It refills shapes with groupShape once per kept row, so shapes
     * and the returned rows stay paired. With no carried rows the result is empty and shapes is
     * left as it was.
     */
    public int[][] filterExtraEntries() {
        int extraSize = extraEntries == null ? 0 : extraEntries.size();
        Vector<int[]> vec = new Vector<int[]>();
        
        for(int i = 0; i < extraSize; i++) {
            int[] item = extraEntries.get(i);
            int[] state = states[item[1]];
            if(state != null) {
                int instate = state[10];
                if(instate == -1||instate==61440||(instate&0x21)==0x01||(instate&0x28)==0x28) {
                    vec.add(item);
                }
            }else {
                vec.add(item);
            }
        }
        
        int max = vec.size();
        int[][] ret = new int[max][];
        if(extraEntries != null) {
            if(this.shapes == null) {
                this.shapes = new Vector<TextAnimation>();
            }else {
                shapes.clear();
            }
            if(groupShape == null) {
                groupShape = new TextAnimation((DoorsRecord)model.getDocument6());;
                groupShape.setSpeedIndex(0);
                groupShape.setSpeedLevel(7);
            }
            for(int i = 0; i < max; i++) {
                ret[i] = vec.get(i);
                groupShape.setTimeRange(context.getStartOffset(), false, context.isLooping() ? context.getLoopValue() : 0);
                shapes.add(groupShape);
            }
        }
        return ret;
    }

    public Vector<TextAnimation> getItems() {
        return items;
    }

    public int[] getItemIds() {
        return itemIds;
    }

    /** The page's effects in play order (the items), or null when the page has none. */
    public Vector<TextAnimation> getEffects() {
        return items;
    }

    /** The number of effects on the page. */
    public int getAnimationCount() {
        return items == null ? 0 : items.size();
    }
    
    /**
     * Drops the plan's references; entryTable is only emptied, not released. startRects, and items
     * when it came from the shared vector, belong to the caller, so clearing them empties them for
     * the caller too.
     */
    public void release() {
        doc = null;
        entries = null;
        model = null;
        groupShape = null;
        context = null;
        attrs = null;
        states = null;
        frame = null;
        itemIds = null;
        if(extraEntries != null) {
            extraEntries.clear();
            extraEntries = null;
        }
        if(stepBounds != null) {
            stepBounds.clear();
            stepBounds = null;
        }
        if(items != null) {
            items.clear();
            items = null;
        }
        if(startRects != null) {
            startRects.clear();
            startRects = null;
        }
        if(entryTable != null) {
            entryTable.clear();;
        }
        sortedKeys = null;
        if(indexMap != null) {
            indexMap.clear();
            indexMap = null;
        }
    }

    /**
     * The stacking position on the page of the shape that group slot animates (column 0 of its
     * entry row): its index among the page's child ids, -1 when it is not on the page.
     */
    public int getGroupPosition(int slot) {
        if (entries == null || slot >= entries.length || model == null) {
            return -1;
        }
        int[] ids = model.getChildIds();
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] == entries[slot][0]) {
                    return i;
                }
            }
        }
        return -1;
    }
}
