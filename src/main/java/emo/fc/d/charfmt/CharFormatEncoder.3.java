package emo.fc.d.charfmt;

import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Paragraph;
import emo.fc.para.CellUtil;
import emo.simpletext.model.AttributeUtils;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import java.util.Arrays;
import java.util.Vector;

public class CharFormatEncoder {
  
	private BinaryWriter writer;
	private BinaryRecordWriter bindingSetup;
	protected PageSetup docModel;
	private AttributeStyleManager attrReader;
	protected String fontName;
	private int bitIndex;
	private byte[] buffer;
	private int bitCount;
	private Vector<Paragraph> items;
	private IntArrayList itemPositions;
	private IntArrayList sentenceMap;
	private IntArrayList endPositions;
	private IntArrayList sizePositions;
	private IntArrayList flagPositions;
	private Vector<Boolean> flagList;
	protected byte[] encodeBuffer;
	protected int lastResult;
	private int byteCount;
	protected int baseOffset;
	private int bufferLimit;
	private byte[] buffer2;
	private Vector<Paragraph> pendingElements;
	private IntArrayList auxTable;
	private IntArrayList cacheC;
	private IntArrayList cacheD;
	protected byte[] outputBuffer;
	protected int currentKind;
	protected boolean finished;

	private int encodeBorder(short[] sectAttrs, short[] borderAttrs, int side, int offset, byte[] buffer, boolean flag3) {
		int off = offset;

		if (borderAttrs != null && borderAttrs.length > 0) {
			float width = attrReader.getBorderWidth(borderAttrs);
			// A negative width means no usable border, so the same empty record is written as when
			// there are no border attributes.
			if (width < 0) {
				// no usable width: write an empty border
				off = putShort(buffer, off, mapDeleteCode(side));
				off = putInt(buffer, off, 0);
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putInt(buffer, off, 255);
				off = putInt(buffer, off, 0);
				return off;
			}
			int lineType = mapBorderStyle(attrReader.getBorderLineType(borderAttrs));

			com.android.a.a.g colorValue = attrReader.getBorderColor(borderAttrs);
			float distance = 0;
			if(side == 0)
				distance = attrReader.getBorderDistanceLeft(sectAttrs, true);
			else if(side == 1)
				distance = attrReader.getBorderDistanceTop(sectAttrs, true);
			else if(side == 2)
				distance = attrReader.getBorderDistanceRight(sectAttrs, true);
			else if(side == 3)
				distance = attrReader.getBorderDistanceBottom(sectAttrs, true);
			// When no distance is set, top and bottom get 1 and left and right get 4.
			if(distance < 0){
				if(side == 1 || side == 3){
					distance = 1;
				}else{
					distance = 4;//pt
				}
			}

			int colorIndex = 0;
			if (colorValue != null) {
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putByte(buffer, off, colorValue.c());
				off = putByte(buffer, off, colorValue.e());
				off = putByte(buffer, off, colorValue.f());
				off = putByte(buffer, off, 0);

				// Width is stored in eighths: 1.5 becomes 12.
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				byte distanceByte = (byte) Math.round(distance);
				if(flag3){
					// Bit 0x20 of the distance byte carries flag3.
					distanceByte |= 0x20;
				}
				off = putByte(buffer, off, distanceByte);
				off = putByte(buffer, off, 0);
				// Colors with no index stop after the color record; the delete-code record and the
				// trailing distance byte are left out.
				if ((colorIndex = CellUtil.getColorIndex(colorValue)) == -1) {
					return off;
				}

				off = putShort(buffer, off, mapDeleteCode(side));
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				off = putByte(buffer, off, colorIndex);
				
			} else {
				off = putShort(buffer, off, mapInsertCode(side));
				off = putByte(buffer, off, 8);
				off = putInt(buffer, off, 255);
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				byte distanceByte = (byte) Math.round(distance);
				if(flag3){
					distanceByte |= 0x20;
				}
				off = putByte(buffer, off, distanceByte);
				off = putByte(buffer, off, 0);
				off = putShort(buffer, off, mapDeleteCode(side));
				off = putByte(buffer, off, (int) (width * 8));
				off = putByte(buffer, off, lineType);
				off = putByte(buffer, off, 0);
				
				
			}
			byte distanceByte = (byte) Math.round(distance);
			if(flag3){
				distanceByte |= 0x20;
			}
			off = putByte(buffer, off, distanceByte);
		} else {
			off = putShort(buffer, off, mapDeleteCode(side));
			off = putInt(buffer, off, 0);
			off = putShort(buffer, off, mapInsertCode(side));
			off = putByte(buffer, off, 8);
			off = putInt(buffer, off, 255);
			off = putInt(buffer, off, 0);
		}
		return off;
	}

	private void reset(int attrId)
	{
		sentenceMap.append(attrId);

		// Payload is filled from the end of the 512-byte block downward, so the start position is
		// 511.
		bitIndex = 512 - 1;
		Arrays.fill(buffer, (byte)0);

		items.clear();
		itemPositions.clear();
		flagList.clear();
		flagPositions.clear();
		endPositions.clear();
		sizePositions.clear();

		// The block starts with the 4-byte attrId; bitCount starts at 5, counting the header.
		writeInt(buffer, 0, attrId);
		bitCount = 5;
	}
	
	private void writeBorders(AttributeSet2 attr) {
		int k = attrReader.getAttribute(attr, 151);
		short[] borderAttr = null;
		if(k >= 0)
			borderAttr = (short[])attrReader.getObject(536870969, k);
		if(borderAttr == null)
			return;

		boolean hasShadow = attrReader.getBorderHasShadow(borderAttr);
		writer.writeParaFlags(attrReader.getBorderIsInFront(borderAttr),
				attrReader.getBorderDistanceFrom(borderAttr),
				attrReader.getBorderApplyToFirstPage(borderAttr),
				attrReader.getBorderApplyToOtherPage(borderAttr));

		// sides: 0 left, 1 top, 2 right, 3 bottom
		writeSectBorder(hasShadow, 0, attr, borderAttr);
		writeSectBorder(hasShadow, 1, attr, borderAttr);
		writeSectBorder(hasShadow, 2, attr, borderAttr);
		writeSectBorder(hasShadow, 3, attr, borderAttr);
	}
	
	private void writeFootnotes(AttributeSet2 attr, int id, int id2) {
		if ((id & 1) == 1) {
			int locType = attrReader.getFootNotePositionType(attr);
			int numType = attrReader.getFootNoteNumberType(attr);
			// Note number types outside 0 to 2 fall back to 0.
			if(numType < 0 || numType > 2)
				numType = 0;
			int numFormat = attrReader.getFootNoteNumberFormat(attr);
			int numStart = attrReader.getFootNoteBeginNumber(attr);
			// The section setup is only set when id2 is 0; the writer always gets the values.
			if(id2 == 0)
				bindingSetup.setDimensions(locType, numType, numFormat, numStart);
			writer.writeBorderColor(locType, numType, numFormat, numStart);
		} 

		if ((id & 2) == 2) {
			int numType = attrReader.getEndNoteNumberType(attr);
			int numFormat = attrReader.getEndNoteNumberFormat(attr);
			int numStart = attrReader.getEndNoteBeginNumber(attr);
			if(id2 == 0)
				bindingSetup.setRange(numType, numFormat, numStart);
			writer.writeRowSpan(numType, numFormat, numStart);
		}
	}
	
	private void addRecord(int kind, Paragraph e, boolean toApp,
			int addedBytes, int pos, int prevRelCP, int level, int excIdx)
	{
		// The size check below must see this record's bytes before anything is written, so the
		// running total grows first.
		byteCount += addedBytes;
		boolean fixLimit = false;
		
		if(toApp){
			// Moves the write position down by the payload size; data grows from the end of
			// buffer2 toward the front.
			bufferLimit -= (baseOffset + 3);
			// Keeps the position even so that the position halved below is exact; the skipped byte
			// is charged to byteCount.
			if ((bufferLimit % 2) != 0) {
				bufferLimit--;
				byteCount++;
				fixLimit = true;
			}
		}

		// Past 512 bytes the current block is written out and cleared, and the same record is
		// tried again in the new block.
		if (byteCount > 512) {
			// Serialize accumulated data
			writeRecords();
			reset2(pos);
			if(toApp) {
				addRecord(kind, e, toApp, addedBytes, pos, prevRelCP, level, excIdx);
			} else {
				writeListItem(e, kind, pos, prevRelCP, level);
			}
			
			return;
		}

		if(toApp){
			int p = bufferLimit;
			if(fixLimit)
				p = putByte(buffer2, p + 1, (baseOffset + 2) / 2);
			else
				p = putByte(buffer2, p, (baseOffset + 3) / 2);
			p = putShort(buffer2, p, kind);
			writeBytes(buffer2, p, outputBuffer, baseOffset);
			int rel = bufferLimit / 2; // relative cp
			// Levels 11 and 14 get a position in cacheD but are not kept for later reuse through
			// excIdx.
			if(level != 11 && level != 14){
				pendingElements.addElement(e);
				auxTable.append(rel);
			}
			cacheD.append(rel);
		}else{
			// Records that are not appended reuse the position of an earlier kept record, looked
			// up by excIdx.
			cacheD.append(auxTable.at(excIdx));
		}
		cacheC.append(prevRelCP);
	}
	
	private byte[] encodeTabStops(short[] docDefaultTabs, float[] defaultTabStops, short[] tabs) {
		int numInt = defaultTabStops != null && defaultTabStops.length > 0 ? defaultTabStops.length : 0;
		int numTabs = docDefaultTabs != null ? AttributeUtils.countAttrs(docDefaultTabs) : 0;
		float[] tabStops1 = null;
		int numTabs2 = 0;
		if(docDefaultTabs != null && tabs != null){
			numTabs2 = AttributeUtils.countAttrs(tabs);
			float[] noDupTabs = new float[numTabs2];
			int count = 0;
			boolean b = false;
			// Keeps only tab positions that are not already a document tab; a match on any
			// document tab drops the position.
			for(int i = 0; i < numTabs2; i++){
				float tabPos = AttributeUtils.getFloatAttr(tabs, i);
				for(int ii = 0; ii < numTabs; ii++){
					if(tabPos == AttributeUtils.getFloatAttr(docDefaultTabs, ii))
						b = true;
				}
				if(b)
					b = false;
				else
					noDupTabs[count++] = tabPos;
			}
			if(count > 0){
				tabStops1 = new float[count];
				System.arraycopy(noDupTabs, 0, tabStops1, 0, count);
			}
			// With an empty docDefaultTabs array every tab is taken and the de-duplicated list is
			// dropped, so numTabs2 stays at the full count.
			if(docDefaultTabs.length == 0){
				tabStops1 = new float[numTabs2];
				for(int i = 0; i < numTabs2; i++){
					float value = AttributeUtils.getFloatAttr(tabs, i);
					tabStops1[i] = value;
				}
			}else{
				numTabs2 = count;
			}
		}
		if(numInt == 0 && numTabs == 0 && numTabs2 == 0)
			return null;
		// Sizes the buffer for the worst case: 3 header bytes, one count byte per table, 2 bytes
		// per position and 1 extra per document tab for its leader and alignment byte; the result
		// is trimmed to k at the end.
		int size = 3 + 2 + (numInt + numTabs2) * 2 + numTabs * 3;
		byte[] buffer = new byte[size];
		int k = 0;
		buffer[k++] = 0x0D;
		buffer[k++] = (byte)0xC6;
		buffer[k++] = (byte)0;
		float defaultWidth = 0, width = 0; // twips
		int index = 0;
		// Reserves byte 3 for the count of positions written, filled in once duplicates have been
		// skipped.
		k++;
		if(numInt > 0 || numTabs2 > 0){
			for(int i = 0; i < numInt; i++) {
				// Repeated neighbouring stops are skipped and not counted, so index can end below
				// numInt + numTabs2.
				if(i > 0 && defaultTabStops[i] == defaultTabStops[i-1])
					continue;
				// Points to twips: 36pt becomes 720, stored low byte first as 0xD0, 0x02.
				defaultWidth = 20 * defaultTabStops[i];
				buffer[k++]  = (byte) ((int)defaultWidth);
				buffer[k++]  = (byte) ((int)defaultWidth >> 8);
				index++;
			}
			for(int i = 0; i < numTabs2; i++) {
				if(i > 0 && tabStops1[i] == tabStops1[i-1])
					continue;
				width = 20 * tabStops1[i];
				buffer[k++]  = (byte) ((int)width);
				buffer[k++]  = (byte) ((int)width >> 8);
				index++;
			}
			buffer[3] = (byte)index;
			if(numTabs > 0) {
				IntArrayList no_dup_index = null;
				no_dup_index = new IntArrayList();
				// Reserves a count byte for the document tab positions, filled in after the loop.
				int p = k++;
				int index2 = 0;
				float defaultWidth2 = 0;
				for(int i = 0; i < numTabs; i++) {
					if(i > 0)
						defaultWidth2 = width;
					width = AttributeUtils.getFloatAttr(docDefaultTabs, i) * 20;
					// Writes the first stop always, and later ones only when they differ from the
					// one just before, so only adjacent repeats collapse.
					if(width != defaultWidth2 || i <= 0){
						buffer[k++]  = (byte) ((int)width);
						buffer[k++]  = (byte) ((int)width >> 8);
						no_dup_index.add(i);
					}
				}
				int no_dup_count = no_dup_index.size();
				buffer[p] = (byte)no_dup_count;
				for(int j = 0; j < no_dup_count; j++) {
					index2 = no_dup_index.at(j);
					int type = AttributeTextBuilder.getTabLeader(docDefaultTabs, index2);
					int mode = AttributeTextBuilder.getTabAlign(docDefaultTabs, index2);
					// Leader type 4 is stored as 5; other leader types are stored as they are.
					if(type == 4)
						type++;
					// Packs alignment into the low 3 bits and the leader above them.
					buffer[k++] =(byte)(mode | (type << 3));
				}
			} else {
				buffer[k++] = (byte)0;
			}
		} else {
			buffer[3] = (byte)0;
			if(numTabs > 0) {
				IntArrayList no_dup_index = null;
				no_dup_index = new IntArrayList();
				int p = k++;
				int index2 = 0;
				float defaultWidth2 = 0; // twips
				for(int i = 0; i < numTabs; i++) {
					if(i > 0){
						defaultWidth2 = width;
					}
					width = AttributeUtils.getFloatAttr(docDefaultTabs, i) * 20;
					if(width != defaultWidth2 || i <= 0){
						buffer[k++]  = (byte) ((int)width);
						buffer[k++]  = (byte) ((int)width >> 8);
						no_dup_index.add(i);
					}
				}
				int no_dup_count = no_dup_index.size();
				buffer[p] = (byte)no_dup_count;
				for(int j = 0; j < no_dup_count; j++) {
					index2 = no_dup_index.at(j);
					int type = AttributeTextBuilder.getTabLeader(docDefaultTabs, index2);
					int mode = AttributeTextBuilder.getTabAlign(docDefaultTabs, index2);
					if(type == 4)
						type++;
					buffer[k++] =(byte)(mode | (type << 3));
				}
			} else {
				buffer[k++] = (byte)0;
			}
		}
		// Crop unused data
		buffer[2] = (byte)(k - 3);
		byte[] buffer2 = new byte[k];
		System.arraycopy(buffer, 0, buffer2, 0, k);
		return buffer2;
	}
	
	private void addAttrRecord(Paragraph e, boolean fromApp,
			int addedBytes, int pos, int prevRelCP, int level, int excIdx)
	{
		bitCount += addedBytes;

		if(fromApp){
			// Same layout as addRecord: the payload and its length byte are placed from the end of
			// the block toward the front.
			bitIndex -= (lastResult + 1);
			// Keeps the position even, so bitIndex / 2 is a whole relative position.
			if ((bitIndex % 2) != 0) {
				bitIndex--;
				bitCount++;
			}
		}

		// An overflowing record starts a new block; after the reset it is written again.
		if (bitCount > 512) {
			// Serialize accumulated data
			writeHeader();
			reset(pos);
			if(fromApp) {
				addAttrRecord(e, fromApp, addedBytes, pos, prevRelCP, level, excIdx);
			} else {
				writeParagraphRecord(e, pos, prevRelCP, level);
			}

			return;
		}

		int rel;

		if(fromApp){
			int p = bitIndex;
			p =putByte(buffer, p, lastResult);
			writeBytes(buffer, p, encodeBuffer, lastResult);
			rel = bitIndex / 2; // relative cp

			// Only level 0 records are kept for reuse, together with their kind and finished flag.
			if(level == 0){
				items.addElement(e);
				itemPositions.append(rel);
				flagPositions.append( currentKind );
				flagList.addElement( finished );

				rel = bitIndex / 2;
			}

			sizePositions.append(rel);
		} else{
			if(level == 0){
				// Level 0 records that are not appended point back at a stored entry; other levels
				// use the current position.
				rel = itemPositions.at(excIdx);
			} else {
				rel = bitIndex / 2;
			}
			sizePositions.append(rel);
		}
		endPositions.append(prevRelCP);
	}
	
	private void writeSectBorder(boolean vertical, int ord, AttributeSet2 attr, short[] attr2){
		short[] borderAttr = null;
		float dist = 0;

		switch(ord) {
		case 0:
			borderAttr = attrReader.getSectLeftBorder(attr);
			dist = attrReader.getBorderDistanceLeft(attr2, false);
			break;
		case 2:
			borderAttr = attrReader.getSectRightBorder(attr);
			dist = attrReader.getBorderDistanceRight(attr2, false);
			break;
		case 1:
			borderAttr = attrReader.getSectAboveBorder(attr);
			dist = attrReader.getBorderDistanceTop(attr2, false);
			break;
		case 3:
			borderAttr = attrReader.getSectBelowBorder(attr);
			dist = attrReader.getBorderDistanceBottom(attr2, false);
			break;
		}

		if(borderAttr == null)
			return;
		int lineType = attrReader.getBorderLineType(borderAttr);
		com.android.a.a.g colorValue = attrReader.getBorderColor(borderAttr);
		float width = attrReader.getBorderWidth(borderAttr);
		if(width < 0)
			return;
		int borderType;
		// Line types 64 to 227 are looked up in a table starting at 64; their width is passed
		// unscaled, while other types are mapped and scaled by 8.
		if(lineType >= 64 && lineType <= 227){
			// line types 64..227 are looked up in a table; their width is passed unscaled
			borderType = FloatView.lineTypeCodes[lineType - 64];
		}else{
			borderType = mapBorderStyle(lineType);
			width *= 8;
		}
		
		writer.writeCellFormat(ord, vertical, borderType, (int) width, dist, colorValue);
	}

	private boolean isSameAttrs(Paragraph e1, Paragraph e2) {
		if(e1 == null && e2 == null) {
			return true;
		}

		// Exactly one null means the attributes differ; two nulls count as the same.
		if((e1 == null && e2 != null) || (e1 != null && e2 == null)){
			return false;
		}

		int v1 = e1.getAttrsID();
		int v2 = e2.getAttrsID();

		// Equal attribute IDs alone are not enough; the other attributes must also match.
		return (v1 == v2) && AttributeTextBuilder.isSameOtherAttr(e1.getOtherAttr(), e2.getOtherAttr());
	}
	
}
