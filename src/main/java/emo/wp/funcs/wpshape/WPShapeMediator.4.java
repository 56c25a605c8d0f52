package emo.wp.funcs.wpshape;

import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import emo.doors.undo.CompoundEdit;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeLayoutAction;
import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.interfacekit.table.TableUtils;
import emo.pg.undo.LayoutEdit;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.table.TableHelper;
import emo.system.MessageDialog;
import app.wp.control.SelectionUtils;
import java.util.Comparator;

public class WPShapeMediator extends CellChange implements	ObjectHandler, Comparator{

	private boolean isBatChCopyPaste;

	private EditableObject [] objs;
	private EditableObject [] clonedObjs;

	protected CompoundEdit autoFit( EditableObject obj, TextEditor tEditor, float x, float y, boolean isContainerChanged) {

		EditableObject top = tEditor.getSolidObject();

		LayoutEdit undoable = new LayoutEdit( null, top);

		boolean isMode = ChartAttributes.isMode( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn());
		boolean isVisible = ChartAttributes.isVisible( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn());

		float mr =1;

		if( isMode && tEditor.getRange().getLength( tEditor.getEWord().getDocument()) == 1){


			float arg1 = top.getWidth();

			if( isContainerChanged  ){

				if( x > arg1 ){
					float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					arg1 = top.getWidth() - inset1 - inset2;

					// Width and height share one ratio, so the shape keeps its proportions. For
					// width 100, insets 5 and 5, and x 180, mr is 0.5 and the size becomes 90 by
					// half of y.
					mr = arg1 / x;
					x *= mr;
					y *= mr;
				}

				ShapeLayoutAction action = new ShapeLayoutAction( this, new EditableObject[]{ top }, 7, false, false, true);
				// The current width is pinned before the mode flag changes.
				top.setFixedWidth( top.getWidth());

				int mode;
				if( top.getContainerType() == 0){
					EditableObject ancestor = ShapeUtils.getTopAncestor( top);
					if (obj.getObjectType() != 2 || ancestor == null ){
						mode = ChartAttributes.setMode( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), false);
					}
					else{
						mode = ChartAttributes.setMode( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), true);
					}
				}
				else {
					mode = ChartAttributes.setMode( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), true);
				}
				// The returned value replaces the attribute row, so the visible lookups below read
				// the row that the mode change produced. Keep this step before them.
				top.setAttributeRow( mode);


				// The height is pinned only while the shape is not yet in the visible state.
				if( !isVisible ){
					top.setFixedHeight( top.getHeight());
				}

				int visible;
				if( top.getContainerType() == 0){
					EditableObject ancestor = ShapeUtils.getTopAncestor( top);
					if (obj.getObjectType() != 2 || ancestor == null ){
						visible = ChartAttributes.setVisible( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), true);
					}
					else{
						visible = ChartAttributes.setVisible( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), false);
					}
				}
				else {
					visible = ChartAttributes.setVisible( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn(), false);
				}
				top.setAttributeRow( visible);

				if (tEditor.getEWord().getComponentType()==12) {
					int size;
					size = 1;
					top.setFitMode( size);
				}

				// Only this branch puts a layout action into the returned edit. The other paths
				// return it empty but still resize obj.
				undoable.addEdit( action);

				if( top.getObjectType() != 23)
					tEditor.dolayout();


			}

			else if( arg1 > 0){

				float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
				float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
				arg1 = top.getWidth() - inset1 - inset2;

				mr = arg1 / x;


				// This only shrinks: an mr of 1 or more leaves x and y as passed. An x of 0 gives
				// an infinite mr, so nothing changes.
				if( mr < 1){
					x *= mr;
					y = mr * y;
				}

			}
		}
		else if( isMode || !isVisible){

			if( isMode){
				if( x > top.getWidth()){
					float inset1 = FontSizeUtil.scaleUp( ChartAttributes.getOffset( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					float inset2 = FontSizeUtil.scaleUp( ChartAttributes.getSpacing( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					mr = (top.getWidth() - inset1 - inset2) / x;
					// Here the width ends 2 below the scaled value, unlike in the other branches.
					x = x * mr - 2.0f;
					y = mr * y;
				}
			}
			else {
				float arg9 = top.getHeight();
				if( y > arg9){
					float inset3 = FontSizeUtil.scaleUp( ChartAttributes.getGap( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					float inset4 = FontSizeUtil.scaleUp( ChartAttributes.getSize( top.getAttributeSheet(), top.getAttributeRow(), top.getAttributeColumn()));
					arg9 = top.getHeight() - inset3 - inset4;
					mr = arg9 / y;
					x *= mr;
					y = mr * y;


				}
			}
		}
		else{
			// With neither flag set, only the editor's maximum width caps the size, again keeping
			// the ratio.
			float maxWidth = tEditor.getMaxWidth();
			if( x > maxWidth ){
				mr = maxWidth / x;
				x *= mr;
				y = mr * y;
			}
		}
		obj.setSize( x, y);
		return undoable;
	}

	/**
	 * Ends a batch begun by batchCopyPasteStart. The source and cloned arrays are linked, then
	 * cleared along with the flag.
	 */
	public void batchCopyPasteEnd( boolean isChain) {
		LayoutHelper.updateClonedObjects( objs, clonedObjs);

		if( isChain)
			TableHelper.linkObjectChains( objs, clonedObjs);
		else
			SelectionUtils.relinkFrames(  objs, clonedObjs);

		isBatChCopyPaste = false;
		objs = null;
		clonedObjs = null;

	}

	public void batchCopyPasteStart() {
		isBatChCopyPaste = true;
		objs = null;
		clonedObjs = null;
	}
	public boolean canDragForFT( Document2 doc, long pos, long len)
	{
		return this.canDragForFT( ((WPShapeModel)model).getRangeObjects(pos, len));
	}

	protected boolean canDragForFT( EditableObject[] objs) {
		// A null or empty array allows the drag. One object whose layout type is not 6, or that is
		// not treated as a picture, refuses it.
		for (int i = 0; objs != null && i < objs.length; i++)
			if ((objs[i].getLayoutType() != 6 || !WPShapeUtil.canConsiderAsPic( objs[i])))
				return false;
		return true;
	}

	public boolean canText2Box( Document2 doc, long pos, long len) {
		final Document2 tDoc = doc;
		if( !canDragForFT( tDoc, pos, len))
			return false;
		long end = len + pos;
		TableUtils.isRangeInTable( tDoc, pos, end);

		// A range whose start and end lie in different sections is refused with a message.
		if( tDoc.getSectionIndex( pos) != tDoc.getSectionIndex( end)){
			MessageDialog.showOnUiThread( "w10161");

			return false;
		}

		return true;
	}

}
