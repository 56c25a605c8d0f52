package emo.fc.convert;

import java.util.Hashtable;

import emo.book.model.SheetView;
import emo.editor.control.EditableObject;
import emo.fc.biff.StringEncoder;
import emo.fc.compound.DirEntry;
import emo.fc.d.writer.DocumentWriter;
import emo.i.build.DataStream;
import emo.pg.model.group.ShapeGroup2;
import emo.style.DoorRecord;

/**
 * Holds what one shape record needs while it is written: the shape and its id, the record stream,
 * the shared picture context, and the page, sheet or drawing context of the writer (StreamWriter
 * sets one of the three by its mode; DrawingWriter sets itself through setWriter).
 */
public class ShapeContext {

	EditableObject shape;
	int shapeId;
	DataStream out;
	// true for the first shape of a group
	boolean isFirst;
	SoundExContext state;

	/** Set by DrawingWriter while an object is being inserted. */
	public boolean insertMode;
	/** Copied from StreamWriter.defaultType (-1 there by default). */
	public byte defaultType = -1;
	public float offsetX;
	public float offsetY;

	// page context (mode 3)
	ShapeGroup2 pageModel;
	DocumentWriter textContext;

	// sheet context (mode 1)
	SheetView sheet;
	DirEntry dirEntry;
	Hashtable<EditableObject, DoorRecord> styleMap;
	boolean indexed;
	int currentIndex;
	StringEncoder styleTable;

	// drawing context (mode 2)
	DrawingWriter drawingWriter;

	/** A group record, which has no shape of its own. */
	public ShapeContext(int shapeId, DataStream out, SoundExContext state) {
		this(null, shapeId, out, false, state);
	}

	public ShapeContext(EditableObject shape, int shapeId, DataStream out, boolean isFirst, SoundExContext state) {
		this.shape = shape;
		this.shapeId = shapeId;
		this.out = out;
		this.isFirst = isFirst;
		this.state = state;
	}

	public void setPageContext(ShapeGroup2 pageModel, DocumentWriter textContext) {
		this.pageModel = pageModel;
		this.textContext = textContext;
	}

	public void setSheetContext(SheetView sheet, DirEntry context, Hashtable<EditableObject, DoorRecord> styleMap,
			boolean indexed, int currentIndex, StringEncoder styleTable) {
		this.sheet = sheet;
		this.dirEntry = context;
		this.styleMap = styleMap;
		this.indexed = indexed;
		this.currentIndex = currentIndex;
		this.styleTable = styleTable;
	}

	public void setDrawingWriter(DrawingWriter writer) {
		this.drawingWriter = writer;
	}

	public void setWriter(DrawingWriter writer) {
		this.drawingWriter = writer;
	}
}
