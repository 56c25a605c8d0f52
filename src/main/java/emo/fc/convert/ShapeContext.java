package emo.fc.convert;

import java.io.IOException;
import java.util.Hashtable;

import emo.book.model.SheetView;
import emo.commonkit.ShapeUtils2;
import emo.doc.attr.constants.ClassIdConstants;
import emo.editor.control.SolidObjectEditor;
import emo.elbow.ElbowConnector;
import emo.shape.TextArtShape;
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

	/**
	 * Writes the body of one OfficeArtSpContainer (MS-ODRAW 2.2.14) into out; the caller writes
	 * the container's own record header and its length. mode is the device (1 XLS, 2 DOC,
	 * 3 PPT, 102 a DOC inline container); writeType is what the record stands for (0 the
	 * patriarch, 1 the background shape, 2 a shape, 3 a group, 4 and 5 an inline shape of
	 * DrawingWriter). records collects the pictures of the pass (MetafileWriter.addRecord) and,
	 * for a document, the shape anchors and text boxes.
	 * Not written here: the client anchor and client data of a sheet or slide shape (MS-XLS
	 * OfficeArtClientAnchorSheet, MS-PPT placeholder data) and the slide text of a text box.
	 */
	public void writeShape(byte mode, byte writeType, DocumentStreams records) throws IOException {
		boolean group = writeType == 0 || writeType == 3;
		// a type-21 group's own look is written as a child record after its group record (StreamWriter.writeShapeTree)
		boolean child = shape != null && (shape.isInGroup() || writeType == 2 && shape.getType() == 21);
		if (group) {
			// OfficeArtFSPGR (MS-ODRAW 2.2.38): the child coordinate space; all zero for the patriarch
			ShapeUtil.writeRecord(0xF009, 0x01, 16, out);
			if (writeType == 0 || shape == null) {
				out.setMark(16);
			} else {
				// in the units of the children's anchors below, as StreamWriter.begin writes a group head
				out.skip((int) (shape.getX() * ClassIdConstants.pointScale));
				out.skip((int) (shape.getY() * ClassIdConstants.pointScale));
				out.skip((int) (shape.getEndX() * ClassIdConstants.pointScale));
				out.skip((int) (shape.getEndY() * ClassIdConstants.pointScale));
			}
		}
		// OfficeArtFSP (MS-ODRAW 2.2.40): shape type in the instance, then spid and the flags
		int flags;
		int spt;
		if (writeType == 0) {
			spt = 0;
			flags = 0x0005; // fGroup | fPatriarch
		} else if (writeType == 1 || shape == null) {
			spt = 1; // msosptRectangle
			flags = 0x0C00; // fBackground | fHaveSpt
		} else {
			spt = group ? 0 : getShapeTypeId(shape);
			flags = 0x0200; // fHaveAnchor
			if (group) {
				flags |= 0x0001;
			} else {
				flags |= 0x0800;
			}
			if (child) {
				flags |= 0x0002;
			}
			if (!group && ShapeUtils2.isSpecialType(shape.getShapeType(), false)) { // choice: the connector test of the geometry, as the first-commit twin ShapeRtfWriter:1873 isConnector(getShapeType())
				flags |= 0x0100; // fConnector
			}
			if (shape.isHorizontalFlip()) {
				flags |= 0x0040;
			}
			if (shape.isVerticalFlip()) {
				flags |= 0x0080;
			}
		}
		ShapeUtil.writeRecord(0xF00A, (spt << 4) | 0x02, 8, out);
		out.skip(shapeId);
		out.skip(flags);
		if (shape == null || writeType == 0) {
			return;
		}

		// OfficeArtFOPT (MS-ODRAW 2.2.9): the properties MetafileWriter writes; the instance is the
		// property count, the 6-byte entries being what is left after the complex data
		int start = out.available();
		ShapeUtil.writeRecord(0xF00B, 0x03, 0, out);
		MetafileWriter properties = new MetafileWriter(mode);
		properties.reset(mode);
		properties.setup(shape, records, out, writeType, false, state);
		if (mode == 3) {
			properties.setModelAndContext(pageModel, textContext);
		} else if (mode == 1) {
			properties.setFlagAndIndex(indexed, currentIndex, styleTable);
		}
		properties.write();
		int length = out.available() - start - 8;
		int count = (length - properties.getByteCount()) / 6;
		out.setShort(start, (count << 4) | 0x03);
		out.writeShortAt(start + 4, length); // the 4-byte length, as DrawingWriter patches its records

		if (writeType == 4 || writeType == 5) {
			// MS-DOC OfficeArtClientAnchor (2.9.168) of an inline shape, which has no PlcfSpa entry: the high
			// bit plus the writer's shape number, as DrawingWriter.writeBlipFrame ends its inline container
			// (the FSP above sets fHaveAnchor); DrawingWriter writes the shape record around the container
			ShapeUtil.writeRecord(0xF010, 0x00, 4, out);
			out.skip(0x80000000 + drawingWriter.shapeCount - 1);
			return;
		}
		if (child) {
			// OfficeArtChildAnchor (MS-ODRAW 2.2.39), as StreamWriter.writeBorder anchors a child of its group
			ShapeUtil.writeRecord(0xF00F, 0x00, 16, out);
			out.skip((int) (shape.getX() * ClassIdConstants.pointScale));
			out.skip((int) (shape.getY() * ClassIdConstants.pointScale));
			out.skip((int) (shape.getEndX() * ClassIdConstants.pointScale));
			out.skip((int) (shape.getEndY() * ClassIdConstants.pointScale));
		} else if (mode == 2) {
			// MS-DOC: the client anchor of a document shape is 0 and its position is the SPA
			// (2.9.253) of the PlcfSpa that TableWriter writes from the pass's anchors
			ShapeUtil.writeRecord(0xF010, 0x00, 4, out);
			out.skip(0);
			if (records != null) {
				records.putAnchor(shape.getId(), getAnchorData(shape));
			}
		} else if (mode == 3) {
			// MS-PPT SmallRectStruct, as StreamWriter.begin anchors a slide group (top, left, right, bottom)
			ShapeUtil.writeRecord(0xF010, 0x00, 8, out);
			out.seek((int) (shape.getY() * ClassIdConstants.pointScale));
			out.seek((int) (shape.getX() * ClassIdConstants.pointScale));
			out.seek((int) (shape.getEndX() * ClassIdConstants.pointScale));
			out.seek((int) (shape.getEndY() * ClassIdConstants.pointScale));
		}
		if (mode == 2) {
			// MS-DOC OfficeArtClientData: 1
			ShapeUtil.writeRecord(0xF011, 0x00, 4, out);
			out.skip(1);
			SolidObjectEditor content = shape.getContent();
			if (content != null && content.getContentType() == 7 && shape.getAttributeIndex() > 0) {
				// MS-DOC OfficeArtClientTextbox: the lTxid MetafileWriter.writeTextFrame took
				// (1-based FTXBXS index in the high word); TableWriter writes the stories of the
				// shapes listed here in this order
				ShapeUtil.writeRecord(0xF00D, 0x00, 4, out);
				out.skip(state.getHeaderSize());
				if (records != null) {
					records.shapes.add(shape);
				}
			}
		} else if (mode == 1) {
			// MS-XLS: an empty OfficeArtClientData ends the shape; its Obj record follows in the sheet stream
			ShapeUtil.writeRecord(0xF011, 0x00, 0, out);
		}
	}

	/**
	 * The MSOSPT of the shape, as ShapeRtfWriter.writeShapeContent derives its shapeType
	 * property: text art presets mapped into 136-175, picture objects as picture frames (75),
	 * polygons 204-282 as 100, connectors by their own type.
	 */
	private static int getShapeTypeId(EditableObject shape) {
		int objectType = shape.getObjectType();
		int spt = shape.getShapeType();
		if (objectType == 2 && shape.getShape() instanceof TextArtShape) {
			spt = ((TextArtShape) shape.getShape()).halfWidth();
			if (spt == 39) {
				spt = 154;
			} else if (spt == 40) {
				spt = 155;
			} else if (spt == 19) {
				spt = 174;
			} else if (spt == 20) {
				spt = 175;
			} else {
				spt += 135;
			}
		}
		if (objectType == 0 || objectType == 17 || objectType == 5 || objectType == 6 || objectType == 14
				|| objectType == 12 || objectType == 13 || objectType == 16 || objectType == 11
				|| objectType == 8 || objectType == 9 || objectType == 24 || ShapeUtil.getShapeCategory(shape) != -1) {
			spt = 75;
		}
		if (spt >= 204 && spt <= 282) {
			spt = 100;
		}
		if (ShapeUtils2.isSpecialType(shape.getShapeType(), false) && shape.getShape() instanceof ElbowConnector) { // choice: as above (ShapeRtfWriter:1873)
			spt = ((ElbowConnector) shape.getShape()).getType();
		}
		return spt;
	}

	/**
	 * The 26-byte SPA of a document shape (MS-DOC 2.9.253): spid, the rectangle in twips (turned
	 * a quarter when the shape is), the flags (bx, by, wr, wrk, fBelowText, fAnchorLock) as
	 * ShapeRtfWriter writes the same values as shpbx/shpby/shpwr/shpwrk/shpfblwtxt/shplockanchor,
	 * and cTxbx 0.
	 */
	private byte[] getAnchorData(EditableObject shape) {
		float left = shape.getLeft(true) * ClassIdConstants.twipScale;
		float top = shape.getTop(true) * ClassIdConstants.twipScale;
		float right = shape.getWidth() * ClassIdConstants.twipScale + left;
		float bottom = shape.getHeight() * ClassIdConstants.twipScale + top;
		float angle = shape.getRotation();
		if ((angle >= 45 & angle < 135) || (angle >= 225 & angle < 315)) {
			float[] bounds = ShapeUtil.computeBounds(left, top, right, bottom);
			left = bounds[0];
			top = bounds[1];
			right = bounds[2];
			bottom = bounds[3];
		}
		int bx = shape.getHorAlignTo() == 0 ? 0 : shape.getHorAlignTo() == 1 ? 1 : 2;
		int by = shape.getVerAlignTo() == 0 ? 0 : shape.getVerAlignTo() == 1 ? 1 : 2;
		int wr;
		boolean belowText = false;
		switch (shape.getLayoutType()) {
		case 1:
			wr = 4;
			break;
		case 2:
			wr = 5;
			break;
		case 3:
			wr = 1;
			break;
		case 4:
			wr = 3;
			belowText = true;
			break;
		case 5:
		case 6:
			wr = 3;
			break;
		default:
			wr = 2;
			break;
		}
		int spaFlags = (bx << 1) | (by << 3) | (wr << 5) | ((shape.getWrapTextType() & 0x0F) << 9);
		if (belowText) {
			spaFlags |= 0x4000;
		}
		if (shape.isAnchorLock() || shape.getLayoutType() == 6) {
			spaFlags |= 0x8000;
		}
		byte[] data = new byte[26];
		System.arraycopy(ShapeUtil.getBytes(shapeId), 0, data, 0, 4);
		System.arraycopy(ShapeUtil.getBytes((int) left), 0, data, 4, 4);
		System.arraycopy(ShapeUtil.getBytes((int) top), 0, data, 8, 4);
		System.arraycopy(ShapeUtil.getBytes((int) right), 0, data, 12, 4);
		System.arraycopy(ShapeUtil.getBytes((int) bottom), 0, data, 16, 4);
		System.arraycopy(ShapeUtil.shortToBytes(spaFlags), 0, data, 20, 2);
		return data;
	}
}
