/*
 * Keeps the results of a find-all search in static state and paints a highlight rectangle for each
 * match inside a layout view. getFindAllCount runs the search through the document's find handler,
 * stores the editor and a copy of the flat list of begin/end offset pairs, and repaints.
 * paintFindAll then picks, for each view being drawn, the pairs that overlap the view's offset
 * range, by binary search when the list is large. The clearUp methods drop all results or one
 * pair, but only for the stored editor's document.
 */
package emo.wp.funcs.find;

import com.android.a.a.g;
import com.android.a.a.p;

import app.ui.widget.PositionCache;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.EWord;
import emo.wp.layout.NodeFactory;
import emo.wp.model.WPDocument;

import java.util.Vector;

/**
 * 突出显示所有查找结果
 */
public class FindAllHighlighter {

	public static com.android.a.a.g col = new com.android.a.a.g(255, 255, 0, 60);
	/**
	 * Editor the current results belong to; every other method compares documents against its
	 * document before acting.
	 */
	private static EWord word;

	/**
	 * Flat list of pairs: index 2i holds a match's begin offset, 2i+1 its end offset; a pair set
	 * to null is skipped when painting.
	 */
	private static Vector resultID;

	/**
	 * Drops every stored result, so paintFindAll returns at once until the next search.
	 */
	public static void clearUp(Document2 doc) {
		if (doc == null || word == null || !doc.equals(word.getDocument())) {
			return;
		}
		if (resultID != null) {
			resultID.clear();
			resultID = null;
		}
	}

	public static void clearUp(Document2 doc, long offset){
		if (doc == null || word == null || !doc.equals(word.getDocument())) {
			return;
		}
		if (resultID != null) {
			int size = resultID.size()/2;
			PositionCache pc = ((WPDocument)doc).getPM2();
			// Looks up each pair's first element in the document's position cache; the first pair
			// that maps to offset has both keys removed and is nulled rather than deleted, so
			// later pair indexes stay valid.
			for (int i=0; i<size; i++) {
				if(resultID.get(i*2) != null){
					long value = pc.getValue((Integer) resultID.get(i*2));
					System.out.println("sssss: " + value);
					if(value == offset){
						pc.removeValue((Integer) resultID.get(i*2));
						pc.removeValue((Integer) resultID.get(i*2+1));
						resultID.set(i*2, null);
						resultID.set(i*2+1, null);
						break;
					}
				}
			}
		}
	}

	// 二分查找结束位置
	private static int getEndPosition(int size, long begin, long end){
		// Finds the last pair whose begin and end are both at most end. With pairs
		// (0,2),(5,7),(12,14) and end 10: now=1 fits, the next pair's end 14 is past 10, so it
		// returns 1.
		int   start = 0;
		int   now = 0;
		int   last = size;

		while(start<=last){
			now = (start + last)/2;
			if(now >= size){
				break;
			}
			long retab = (Long) resultID.get(now*2);
			long tab = (Long) resultID.get(now*2+1);
			if(retab > end || tab > end ){
				last = now - 1;
			}else{
				// When the last pair fits, size is returned; paintFindAll clamps it to size-1.
				if(now>=size-1){
					return size;
				}
				start = now + 1;
				retab = (Long) resultID.get(start*2+1);
				if(retab>=end){
					if(retab==end){
						return start;
					}
					return now;
				}
			}
		}
		return last;
	}

	/**
	 * 全部查找
	 * @param word1
	 * @param obj
	 */
	public static Vector getFindAllCount(EWord word1, Object[] obj){
		if (word1 == null) {
			return null;
		}
		Document2 doc = word1.getDocument();

		// Previous results are dropped before word is replaced, since clearUp checks against the
		// old editor's document.
		clearUp(doc);
		word = word1;

		FindHandler fh = (FindHandler) word1.getDocument().getHandler(24);
		fh.setWrap(true);
		// obj[0] adds flag bit 1, obj[1] adds bit 4, and obj[2] is the search text.
		Vector vec = fh.findNextAll(42074624 | ((Boolean) obj[0] ? 1 : 0) | ((Boolean) obj[1] ? 4 : 0), (String) obj[2], new SimpleAttributeSet(),
				new SimpleAttributeSet(), true);
		if (vec != null && doc instanceof WPDocument) { //存放查询结果的位置对象
			if(resultID != null){
				resultID.clear();
			}

			resultID = (Vector) vec.clone();
		}
		if(word != null)
		word.repaint();
		fh.setFindTextChanged(true);
		return vec;
	}


	public static void paintFindAll(com.android.a.a.p g, LayoutView layout, float bx, float by, float zoomX) {
		if (resultID == null || resultID.size()<1){
			return;
		}

		Document2 doc = layout.getDocument();
		// Results belong to one document, so views of any other document get no highlight.
		if(!doc.equals(word.getDocument())){
			return;
		}
		((WPDocument)doc).getPM2();

		long offset = layout.getStartOffset(doc);
		if(offset > 1152921504606846976L && offset < 5764607523034234880L){
			return;
		}
		com.android.a.a.g ow = g.getColor();
		g.setColor(com.android.a.a.g.HIGHLIGHT);

		short dir = layout.getDirection();
		int size = resultID.size()/2;
		LayoutView parent = layout.getParent();
		long poff = 0;
		long doffset = 0;
		// Walks up to the nearest ancestor of type 3, falling back to the direct parent; its start
		// offset, compared with doffset, decides whether that ancestor's inset is applied.
		for(;parent!=null;){
			int type = parent.getType();
			if(type == 3){
				break;
			}
			parent = parent.getParent();
		}
		if(parent == null){
			parent = layout.getParent();
		}
		poff = parent.getStartOffset(word.getDocument());
		if(layout.getParent().getType() == 3){
			doffset = layout.getStartOffset(word.getDocument());
		} else if(layout.getParent().getType() == 40) {
			doffset = layout.getParent().getStartOffset(word.getDocument());
		}
		long begin = layout.getStartOffset(doc);
		long end = layout.getEndOffset(doc);

		int loops ; // 结束位置
		int start; // 起始位置
		// Above 200 pairs, only the index range found by binary search is scanned; smaller lists
		// are scanned in full.
		if(resultID.size() > 400){// 查询量超过200的情况下才会分段查找
			start = getStartPosition(size, begin, end);
			loops = getEndPosition(size, begin, end);
		} else {
			loops = size;
			start = 0;
		}

		if(loops >= size) {
			loops = size - 1;
		}
		float inset = 0;
		for(int i=start; i<=loops; i++) {
			if(resultID.get(i*2) == null){
				continue;
			}
			long are = (Long) resultID.get(i*2);
			long at = (Long) resultID.get(i*2+1);

			// The match that is the current selection is skipped, so it is not drawn over.
			if(word.getIsFindSearch()){
				long x = word.getSelectionStart();
				long y = word.getSelectionEnd();
				if(x == are && y == at){
					continue;
				}
			}
			long re, t;
			// Clips the match to the view's range [begin, end). With begin 10, end 20 and a match
			// 5..15 the drawn part is 10..15; a match starting at 25 is skipped.
			if(are < begin) {
				if(at > begin) {
					re = begin;
					t = Math.min(at, end);
				} else {
					continue;
				}
			} else if(are < end) {
				re = are;
				t = Math.min(at, end);
			} else {
				continue;
			}

			if(re >= t ){
				continue;
			}

			layout.getLayoutLocation((byte)0);
			float ly = layout.getLayoutLocation((byte)1);
			ViewBounds p1 = layout.modelToView(re, false, NodeFactory.getInstance());
			ViewBounds p2 = layout.modelToView(t, true, NodeFactory.getInstance());
			float x, y;
			float w, h;
			// Directions 0 and 1 lay text horizontally, so width comes from the x distance and
			// height from the line; otherwise the roles swap.
			if(dir == 0 || dir == 1) {
				x = bx+p1.x;
				y = ly + by;
				if(doffset == poff){
					inset = parent.getTopInset();
					y -= inset;
				}
				w = Math.abs(p1.x - p2.x);
				h = layout.getLayoutSpan((byte)1) - layout.getBottomInset() + inset;
			} else {
				x = bx + p1.x;
				if(dir == 2){
					y = ly + (by + p1.y);
					h = Math.abs(p1.y - p2.y);
					if(doffset == poff){
						inset = parent.getRightInset();
					}
				} else {
					h = Math.abs(p1.y - p2.y);
					y = ly + (by + p1.y - h);
					if(doffset == poff){
						inset = parent.getLeftInset();
					}
					x -= inset + layout.getRightInset();
				}
				w = layout.getLayoutSpan((byte)0) - layout.getLeftInset() + inset;
			}
			// The bounds are returned for reuse, so they must not be read after this.
			p1.recycle();
			p2.recycle();
			// Both corners are truncated after zooming so neighbouring rectangles meet: zx 10.6
			// with zoomed width 5.6 gives x 10 and width 6.
			float zx = x*zoomX, zy = y*zoomX;
			int nx = (int)zx, ny = (int)zy;
			g.fillRect(nx, ny, (int)(zx + w*zoomX)-nx, (int)(zy + h*zoomX)-ny);
		}
		g.setColor(ow);
	}

	// 二分查找起始位置
	private static int getStartPosition(int size, long begin, long end){
		// Finds the first pair whose begin lies in [begin, end]; with no such pair it returns
		// where one would go. With pairs (0,2),(5,7),(12,14), begin 4 and end 10: now=1 hits, the
		// previous begin 0 is below 4, so it returns 1.
		int start = 0;
		int now = 0;
		int last = size;
		while (start <= last) {
			now = (start + last) / 2;
			if(now >= size){
				break;
			}
			long tab = (Long) resultID.get(now*2);
			if(tab > end){
				last = now - 1;
			}else if (tab < begin){
				start = now + 1;
			}else{
				if(now<1){
					return 0;
				}
				last = now - 1;
				long tab1 = (Long) resultID.get(last*2);
				// A previous begin still above begin means earlier hits may exist, so the search
				// goes on to the left.
				if(tab1>begin){
					continue;
				}
				if(tab1==begin){
					return last;
				}
				return now;
			}
		}
		return start;
	}

	public static void setColor(com.android.a.a.g color){
	}
}
