/*
 * Manages path marks stored as annotations on layer 0 of each page. follwPath turns a drawn path
 * into an OPathMark: it picks a stroke colour and width, sets a bound padded by half the stroke
 * width, and copies the path's segments and points using a transform built from the negated bound
 * origin. setToPage appends a mark and removePathMark deletes hit marks. Each records an undoable
 * edit, notifies listeners, ends the action and flags the document for saving. addToPage and
 * clearFromPage change the list without that bookkeeping. getPageRec and getRect read the page
 * index stored by setPageIndex.
 */
package emo.ofd.funcs.inkmark;

import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.e_2;
import com.android.a.a.g;

import emo.doors.undo.CompoundEdit;
import emo.ebeans.ThemeColors;
import emo.ofd.control.OWord;
import emo.ofd.funcs.undo.InsertMarkEdit;
import emo.ofd.funcs.undo.RemoveMarkEdit;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.OLayer;
import emo.ofd.oobject.OPage;
import emo.ofd.oobject.OPath;
import emo.ofd.oobject.OPathMark;

import java.util.Vector;

public class PathMarkHandler {

    private OWord oWord;

    private int index;

	private OPathMark pathmark;
	private i shapepath;
    
    private float lastX;
    private float lastY;
    
    private e_2 markStoke;
    private ae pagerec;
    private i shape;

	public PathMarkHandler(OWord oWord){
		this.oWord = oWord;
	}
    
	/**
	 * Divides screen coordinates by the zoom before asking the page root which page holds them; at
	 * zoom 2, the point (400, 600) is looked up as (200, 300).
	 */
	public void setPageIndex(float x_, float y_) {
        float z = oWord.getZoomHandler().getZoom();
        index = oWord.getUI().getPageRoot().getPageIndex(x_ / z, y_/z);
    }
    
    public int getPageIndex() {
        return index;
    }
    
    private void insert(float x_, float y_) {
        lastX = x_;
        lastY = y_;
    }

	/**
	 * Walks layer 0's annotations from last to first, so v.remove(i) never shifts an index still
	 * to be visited. Every annotation there is cast to OPathMark, so any other type throws
	 * ClassCastException.
	 */
	public void removePathMark(int pageIndex, float x_, float y_){
		OPage p = oWord.getDocument().getPages()[pageIndex];
		OLayer[] layers = p.getLayers();
		oWord.initActiveCompoundEdit();
		CompoundEdit edit = new CompoundEdit();
		Vector<GraphicUnit> v = layers[0].getAnnots();
		int count = v == null ? 0 : v.size();
		for (int i = count - 1; i >= 0; --i) {
			OPathMark markPath = (OPathMark) v.get(i);
			// First test: the bound, truncated to ints, must contain the point.
			if (new ae((int)markPath.getBound().getX(), (int)markPath.getBound().getY(),
					(int)markPath.getBound().getWidth(), (int)markPath.getBound().getHeight()).contains(x_, y_)) {
				// The transform starts as the identity and is given the bound's x and y, the
				// counterpart of the negated origin that follwPath uses when storing points.
				a trans = a.getTranslateInstance(0.0, 0.0);
				trans.g(markPath.getBound().getX(), markPath.getBound().getY());
				if (markPath.getPath() != null) {
					// only marks whose stroked outline is hit are removed
					boolean canBeDel = markPath.getStroke().a(markPath.getPath().b(trans))
							.intersects(x_ - 2, y_ - 2, 4, 4);
					if (!canBeDel)
						continue;
					RemoveMarkEdit edit2 = new RemoveMarkEdit(this, markPath, pageIndex, i);
					edit.addEdit(edit2);
				}
				// A mark without a path is removed on the bound test alone, and no RemoveMarkEdit
				// is recorded for it.
				v.remove(i);
			}
		}
		// The list is written back, and the edit, notifications and save flag all happen even when
		// nothing was hit.
		layers[0].setAnnots(v);
		edit.end();
		oWord.getDocument().fireUndoableEditUpdate(edit);
		oWord.fireUndoableEditUpdate("擦除手写签批");
		oWord.getActionManager().actionEnd(oWord, 3);
		oWord.mustSave();
	}
    
    /**
     * count, the list size before the append, is the index the new mark takes, and it is recorded
     * in the InsertMarkEdit; a missing or empty list gives 0. Only edit2 itself is passed to the
     * document's listeners.
     */
    public void setToPage(OPathMark pathmark, int pageIndex) {
    	OPage p = oWord.getDocument().getPages()[pageIndex];
    	OLayer[] layers = p.getLayers();
		Vector<GraphicUnit> v = layers[0].getAnnots();
		int count = v == null ? 0 : v.size();
		oWord.initActiveCompoundEdit();
		CompoundEdit edit = new CompoundEdit();
		InsertMarkEdit edit2 = new InsertMarkEdit(this, pathmark, pageIndex, count);
		edit.addEdit(edit2);
		edit.end();
		if (v == null) v = new Vector<GraphicUnit>();
		v.add(pathmark);
		layers[0].setAnnots(v);
		oWord.getDocument().fireUndoableEditUpdate(edit2);
		oWord.fireUndoableEditUpdate("插入手写签批");
		oWord.getActionManager().actionEnd(oWord, 3);
		oWord.mustSave();
    }
    
    public void clearFromPage(int pageIndex, int index) {
    	OPage p = oWord.getDocument().getPages()[pageIndex];
    	Vector<GraphicUnit> v = p.getLayers()[0].getAnnots();
    	if (v == null) return;
    	// Removes by position without any undo record; an index outside the list throws
    	// ArrayIndexOutOfBoundsException.
    	v.remove(index);
    }
    
    public void addToPage(GraphicUnit markPath, int pageIndex, int index) {
    	OPage p = oWord.getDocument().getPages()[pageIndex];
		OLayer[] layers = p.getLayers();
		Vector<GraphicUnit> v = layers[0].getAnnots();
		if (v == null) v = new Vector<GraphicUnit>();
		// -1 appends. Any other index inserts there and shifts later marks, so it must lie in
		// 0..size or insertElementAt throws.
		if (index == -1) {
			v.add(markPath);
		} else {
			v.insertElementAt(markPath, index);
		}
		layers[0].setAnnots(v);
    }
    
    public void follwPath(ag path, OPathMark pathmark){
    	Object t = oWord.getMarkTexture();
		g color = null;
		// Boolean.TRUE from getMarkTexture selects ThemeColors.mutedText, a g instance is used as
		// the colour, and any other value leaves the colour null.
		if (t == Boolean.TRUE) {
			color = ThemeColors.mutedText;
		} else if (t instanceof g) {
			color = (g) t;
		}
		pathmark.setStroke(true);
        pathmark.setStrokeColor(color);
        // The width is getMarkLineWidth times 4/3, so 3 becomes 4.0. A new e_2 is built only when
        // none exists or markStoke.a() differs from that width.
        float lineWidth = (float) (oWord.getMarkLineWidth() *4/3d);
        if (markStoke == null || markStoke.a() != lineWidth) {
        	markStoke = new e_2(lineWidth, 1, 1);
        }
        pathmark.setStroke(markStoke);
        
        ae rect = path.getBounds();
		float sw = markStoke != null ? markStoke.a() : 0;
        OBox box = new OBox();
        // The bound grows by half the stroke width on each side: with rect.a() 10, rect.d() 20 and
        // sw 4, the box x is 8 and its width 24.
        box.setX((float)rect.a() - sw * 1f / 2);
        box.setY((float)rect.b() - sw * 1f / 2);
        float width = (float) (rect.d() + sw);
        float height = (float) (rect.c() + sw);
        // A width or height that is zero or negative is forced to 1.
        box.setWidth(width > 0 ? width : 1);
        box.setHeight(height > 0 ? height : 1);
        
        pathmark.setBound(box);
        float[] values = new float[6];
        a trans;
		// The path is walked twice: this pass only counts segments and floats, so both arrays are
		// sized exactly before the second pass fills them.
		m it = path.getPathIterator(null);
		
		// segment types: 0 move, 1 line, 2 quad, 3 cubic, 4 close
		int segments = 0;
		int points = 0;
        while (!it.isDone()) {
            int type = it.currentSegment(values);
            switch (type) {
            case 3:
                points += 6;
                ++segments;
                break;
            case 1:
            case 0:
                points += 2;
                ++segments;
                break;
            case 2:
                points += 4;
                ++segments;
                break;
            case 4:
                ++segments;
                break;
            }
            it.next();
        }
        byte[] segs = new byte[segments];
        float[] pts = new float[points];
        
        trans = a.getTranslateInstance(0.0, 0.0);
        trans.g(-box.getX(), -box.getY());
        
        // The second pass uses the transform from the negated box origin, so the stored points are
        // offset from the mark's bound and not from the page.
        it = path.getPathIterator(trans);
        segments = 0;
        points = 0;
        while (!it.isDone()) {
            int type = it.currentSegment(values);
            switch (type) {
            case 3:
                segs[segments++] = (byte) type;
                pts[points++] = values[0];
                pts[points++] = values[1];
                pts[points++] = values[2];
                pts[points++] = values[3];
                pts[points++] = values[4];
                pts[points++] = values[5];
                break;
            case 1:
            case 0:
                segs[segments++] = (byte) type;
                pts[points++] = values[0];
                pts[points++] = values[1];
                break;
            case 2:
                segs[segments++] = (byte) type;
                pts[points++] = values[0];
                pts[points++] = values[1];
                pts[points++] = values[2];
                pts[points++] = values[3];
                break;
            case 4:
                segs[segments++] = (byte) type;
                break;
            }
            it.next();
        }
        pathmark.setSegments(segs);
        pathmark.setPoints(pts);
        // The winding rule is read from the second iterator after iteration ends and is narrowed
        // to a byte.
        pathmark.setRule((byte) it.getWindingRule());

        String segstr = OPath.getSegmentText(segs, pts, true);
        pathmark.setAbbreviatedData(segstr);
    }
    
    public void paintInkMark(ag path) {
    	
    }
    
	/**
	 * The same ae is reused and overwritten on each call, so an earlier result held by a caller
	 * changes too. Its a, b, c and d receive the page's x, y, width and height times the zoom,
	 * truncated to int.
	 */
	public ae getPageRec() {
		if (pagerec == null) {
			pagerec = new ae();
		}
		OPage [] pages = oWord.getDocument().getPages();
		pagerec.a = (int)(pages[index].getX() * oWord.getZoom());
		pagerec.b = (int)(pages[index].getY() * oWord.getZoom());
		pagerec.c = (int)(pages[index].getWidth() * oWord.getZoom());
		pagerec.d = (int)(pages[index].getHeight() * oWord.getZoom());
		return pagerec;
	}
	
	public ae getVisibleRect() {
	      ae val = oWord.getVisibleRect();
	      return val != null? val: null;
	   }
	
	/**
	 * visible.d(rect2) is taken, then its b is raised by 2 and its d lowered by 2. A null from
	 * getVisibleRect makes this throw NullPointerException.
	 */
	public ae getRect() {
		ae rect2 = getPageRec();
		ae visible = getVisibleRect();
		ae Int = visible.d(rect2);
		Int.b += 2;
		Int.d -= 2;
		return Int;
	}
	
	/**
	 * After dispose, any method that reaches oWord throws NullPointerException.
	 */
	public void dispose(){
		oWord = null;
	}

}
