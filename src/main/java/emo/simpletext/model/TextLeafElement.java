/*
 * Models a leaf of a paragraph: a run of characters plus an attribute index into a shared table
 * and an optional `others` array of extra attribute entries. Text edits all funnel into
 * `replaceChars`, which rebuilds the array rather than editing it in place. `clone`, `copyRange`,
 * `prepareMove` and `clear` carry the attribute index and the cell or row references held in
 * `others` from one record to another, reading `others` as consecutive triples: a code followed by
 * two shorts packed into one int. `getBytes` brackets serialization between `adjustBeforeSave` and
 * `adjustAfterSave`.
 */
package emo.simpletext.model;

import emo.doc.model.AttributeSet2;
import emo.wp.model.AttrUtil;
import emo.doc.model.Document2;
import emo.doc.model.LeafElement;
import emo.doc.model.Paragraph;
import emo.commonkit.font.FontCache;
import emo.format.tables.AttrTables;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.interfacekit.lookup.PackedTable;
import emo.system.ErrorLog;
import emo.wp.layout.DirectionUtil;

/**
 * 末端的文本元素,持有一组文本,同时持有一段属性索引
 */
public class TextLeafElement extends ParagraphElement implements LeafElement {
	
	/**
	 * The array is held by reference: the constructors and `setChars` store the caller's array, so
	 * later changes to it show through here.
	 */
	private char[] chars; //末端元素的文本

	/**
	 * 默认构造函数
	 */
	public TextLeafElement() {
		super();
	}

	public TextLeafElement(int attrsIndex, String text, Document2 document) {
		this(attrsIndex, text.toCharArray(), null, document);
	}

	public TextLeafElement(int attrsIndex, String text, short[] otherAttr, Document2 document) {
		this(attrsIndex, text.toCharArray(), otherAttr, document.getSysSheet());
	}
	public TextLeafElement(int attrsIndex, char[] chars, DoorsRecord sheet) {
		this(attrsIndex, chars, null, sheet);
	}

	public TextLeafElement(int attrsIndex, char[] chars, Document2 doc) {
		this(attrsIndex, chars, null, doc.getSysSheet());
	}

	public TextLeafElement(int attrsIndex, char[] chars, Document2 doc, boolean saveFont) {
		this(attrsIndex, chars, null, doc.getSysSheet(), saveFont);
	}

	private TextLeafElement(int attrsIndex, char[] chars, short[] otherAttr, DoorsRecord sheet) {
		this(attrsIndex, chars, otherAttr, sheet, true);
	}

	/**
	 * With `saveFont` true the index is registered against the sheet's record cache, using the
	 * sheet index as both references; with false it is stored directly without touching the table.
	 */
	private TextLeafElement(int attrsIndex, char[] chars, short[] otherAttr, DoorsRecord sheet, boolean saveFont) {
		if(saveFont){
			setSharedAttrIndex(sheet.getOwner().getRecordCache(), attrsIndex, sheet.getSheetIndex(), sheet.getSheetIndex());
		} else {
			setAttrIndexDirectly(attrsIndex);
		}
		this.chars = chars;
		this.others = otherAttr;
	}

	public TextLeafElement(int attrsIndex, char[] chars, short[] otherAttr, Document2 doc) {
		this(attrsIndex, chars, otherAttr, doc.getSysSheet());
	}

	/* 
	 * @see emo.api.text.model.LeafElement#charAt(int)
	 */
	@Override
	public char charAt(int pos) {
		// The check only logs; the array access below still throws for a position outside the
		// array.
		if (pos >= chars.length) {
			ErrorLog.logMessage("WP235012", new Exception("位置错误: " + pos + " | " + chars.length));
		}
		return chars[pos];
	}

	@Override
	public int length() {
		return chars.length;
	}

	/**
	 * 获取具体某个viewMode下的attrs field
	 */
	public int getViewAttrIndex(Document2 document) {
		return AttributeUtils.getSharedOrOtherAttr(this, document.getRevisionViewMode());
	}

	public DoorsObject copyRange(DoorsRecord orgin, int originRow, DoorsRecord target, int targetRow, int targetCol, short[] colArray) {
		// The copy starts as a plain clone, so its shared index and `chars` still point at this
		// element's values until they are replaced below.
		TextLeafElement res = (TextLeafElement) this.clone();
		int attrType = getAttrType();
		if(attrType > 0) {
			AttributeTable orginAttr = orgin.getOwner().getRecordCache();
			AttributeTable targetAttr = target.getOwner().getRecordCache();
			// Merges this element's attribute entry from the origin table into the target table;
			// an index below 1 is treated as no result and falls back to the index of an empty
			// attribute array in the target table.
			int attrsIndex = AttributeTable.mergeShorts(orginAttr, targetAttr, attrType, getSharedAttrIndex(),targetCol, colArray);
			if(attrsIndex < 1)
				attrsIndex = targetAttr.lookupIndex(new short[0], 268435470);
			res.setSharedAttrIndex(orginAttr, targetAttr, attrsIndex, targetCol, targetCol);
		}
		
		if(chars != null) {
			res.chars = chars.clone();
		}
		
		// The copy gets no extra attributes, so references held in `others` are not carried to the
		// target.
		res.others = null;
		
		return res;
	}

	@Override
	public void setCharAt(int index, char c) {
		// Logging does not prevent the write below, which throws if the index is outside the
		// array.
		if (index > length() || index < 0) {
			ErrorLog.logMessage("WP235011", new Exception("位置错误: " + index));
		}
		chars[index] = c;
	}

	@Override
	public void deleteRange(int start, int length) {
		if (start + length > length()) {
			ErrorLog.logMessage("WP235008", new Exception("范围错误: " + start));
		}
		// Deletion is a replacement with zero new characters.
		replaceChars(start, length, AttrTables.EMPTY_CHARS, 0, 0);
	}
	
	@Override
	public void replaceChars(int start, int deleteLen, char[] newStr, int newStart, int newLen) {
		// Builds a new array in three copies: head, inserted slice, tail shifted by `delta`.
		// Example: "hello" with start 1, deleteLen 2, newLen 3 gives delta 1, treminate 3, a
		// 6-char array, chars[0..1) copied, 3 new chars at 1..4, then chars[3..5) copied to 4..6.
		int delta = newLen - deleteLen;
		int treminate = start + deleteLen;
		int oldLen = length();
		char[] newChars = new char[oldLen + delta];
		System.arraycopy(chars,0, newChars,0,start);
		System.arraycopy(newStr, newStart, newChars, start, newLen);
		System.arraycopy(chars, treminate, newChars, treminate + delta, oldLen - treminate);
		chars = newChars;
	}
	
	/**
	 * 设置属性索引、取属性时，默认使用该索引去CellAttrPool中取得属性。
	 *
	 * @param index
	 *            属性索引
	 */
	public void setAttrIndex(int index, DoorsRecord sheet) {
		setSharedAttrIndex(sheet.getOwner().getRecordCache(), index, sheet.getSheetIndex(), sheet.getSheetIndex());
	}

	public void insertChars(int offset, char[] str) {
		if (offset > length() || offset < 0) {
			ErrorLog.logMessage("WP235007", new Exception("位置错误: " + offset));
		}
		// Insertion is a replacement that deletes nothing.
		replaceChars(offset, 0, str, 0, str.length);
	}

	@Override
	public void removeCharAt(Document2 doc, long arg, int pos) {
		if (pos > length() || pos < 0) {
			ErrorLog.logMessage("WP235014", new Exception("位置错误：" + pos));
		}
		// After removing the character, the document's offsets from `arg + pos` onward are shifted
		// back by one so positions stay in step with the text.
		replaceChars(pos, 1, AttrTables.EMPTY_CHARS, 0, 0);
		doc.removeOffset(arg + pos, 1, true);
	}

	@Override
	public void insertCharAt(Document2 doc, long arg, int pos, char c) {
		if (pos > length() || pos < 0) {
			ErrorLog.logMessage("WP235013", new Exception("位置错误：" + pos));
		}
		replaceChars(pos, 0, new char[]{c}, 0, 1);
		// Mirrors `removeCharAt`: the document offsets are shifted forward by one at `arg + pos`.
		doc.insertOffset(arg + pos, 1, true);
	}

	@Override
	public void changeCase2(Document2 doc, long arg, int theCaseIn, int theCaseLen, int theCaseType) {
		doc.getAttributeStyleManager().changeCase(doc, this, arg, theCaseIn, theCaseLen, theCaseType);
	}

	public void setChars(char[] ch) {
			this.chars = ch;
	}

	@Override
	public char[] getChars() {
		// Returns a copy, so callers cannot change this element's text through it; `getCharsRaw`
		// returns the live array instead.
		return chars != null? chars.clone(): null;
	}

	@Override
	public char[] getCharsRange(int start, int length) {
		if (start + length > length()) {
			ErrorLog.logMessage("WP235009", new Exception("范围错误：" + start));
		}
		// The log does not stop the copy; a range past the end makes `System.arraycopy` throw.
		char[] temp = new char[length];
		System.arraycopy(chars, start, temp, 0, length);
		return temp;
	}
	
	/**
	 * 获取替换空格的字符
	 *
	 * @return 被替换的字符
	 */
	public char[] getFilledChars(Document2 document) {
		String ch = null;
		// `trim` strips every character up to the space, so text made only of spaces or control
		// characters, including an empty array, counts as blank.
		if(chars != null){
			ch = String.valueOf(chars).trim();
		}
		if (ch != null && ch.length() == 0) {
			// For blank text, the direction and font index are read from the element's attributes;
			// a negative font index means no font name is passed to `DirectionUtil.getFillText`.
			short[] attrs = getAttributes(document);
			int dir = AttributeUtils.getAttrValue(attrs, -619);
			int fontIndex = AttributeUtils.getAttrValue(attrs, 187);
			String fontName = fontIndex >= 0 ? (String) document.getAttributeStyleManager().getObject(536870966, fontIndex)
					: null;
			String val = DirectionUtil.getFillText(dir, fontName);
			if (val != null) {
				return val.toCharArray();
			}
		}
		// Non-blank text, null text, or no fill text returns the stored array itself.
		return chars;
	}

	@Override
	@Deprecated
	public char[] getCharsRaw() {
		return this.chars;
	}


	@Override
	public void clear(DoorsRecord sheet, int orginId, int newRef) {
		// The shared index is reset to 0 under `newRef` only when this element has an attribute
		// type and the sheet has an owner.
		if(getAttrType() > 0 && sheet != null && sheet.getOwner() != null) {
			setSharedAttrIndex(sheet.getOwner().getRecordCache(), 0, newRef, newRef);
		}

		if(others == null)
			return;
		
		int i, attr_type, len;
		for (i = 0, len = others.length; i < len; i += 3) {
			if(others[i] == 32685)
				continue;
			
			// A triple whose code is special names a row; its packed reference is cleared unless
			// it equals `Integer.MAX_VALUE`, which marks no reference.
			if(CellRangeUtils.isSpecialCode(others[i])) {
				int cellId = CellRangeUtils.packRef(others[i + 1], others[i + 2]);
				if(cellId != Integer.MAX_VALUE) {
					CellRangeUtils.clearRow(sheet, cellId, newRef);
				}
			}
			
			// A triple whose code yields a positive reference type names a cell, cleared the same
			// way.
			attr_type = CellRangeUtils.getRefType(others[i]);
			if(attr_type <= 0)
				continue;
			
			int cellId = CellRangeUtils.packRef(others[i + 1], others[i + 2]);
			if(cellId != Integer.MAX_VALUE) {
				CellRangeUtils.clearCell(sheet, attr_type, cellId, newRef);
			}
		}
	}

	@Override
	public DoorsObject clone(DoorsRecord orgin, int originRef, DoorsRecord target, int targetRef, int ref) {
		int orgin_attr_index = getSharedAttrIndex();
		short[] orgin_others = null;

		if (others != null) {
			// This reassigns this element's own `others`, so the entry removed here is gone from
			// the source as well as the copy.
			others = AttributeUtils.removeAttr(others, 16610);
			orgin_others = others.clone();
			for (int index = 0; index < others.length; index += 3) {
				// When this entry is present, the copy keeps the current shared index under
				// another code and the entry's packed value becomes the index merged into the
				// target below.
				if (others[index] == 16363) {
					orgin_others = AttrUtil.setAttr(orgin_others, 16362, orgin_attr_index);
					orgin_attr_index = AttributeUtils.packToInt(others[index + 1], others[index + 2]);
					orgin_others = AttributeUtils.removeAttr(orgin_others, 16363);
					break;
				}
			}
		}

		TextLeafElement res = (TextLeafElement) this.clone();
		int attrstype = getAttrType();
		AttributeTable oAttrPool = orgin.getOwner().getRecordCache();
		AttributeTable sAttrPool = target.getOwner().getRecordCache();
		if(attrstype > 0) {
			// Attributes are merged from the origin table into the target table at `ref`, and the
			// copy's shared index is set to the result.
			int attrsIndex = AttributeTable.mergeAtWithDefault(oAttrPool, sAttrPool, attrstype, orgin_attr_index, ref);
			res.setSharedAttrIndex(oAttrPool, sAttrPool, attrsIndex, ref, ref);
		}

		if(chars != null) {
			res.chars = chars.clone();
		}

		if(others == null)
			return res;

		int i = 0;
		int len = orgin_others.length;
    	DoorsRecord originalSheet = getOtherSheet(orgin);
    	DoorsRecord targetSheet = getOtherSheet(target);
    	for (i = 0; i < len; i += 3) {

    		if(orgin_others[i] == 32685)
				continue;
    		
    		// For this code the triple indexes an int array in the origin table; a copy of that
    		// array is stored in the target table and the new index is written back into the
    		// triple.
    		if(orgin_others[i] == 16042){
    			int[] attrs = (int[]) oAttrPool.getObjectAt(536870967, PackedTable.pack(orgin_others[i + 1], orgin_others[i + 2]));
    			if(attrs != null){
    				int[] value = new int[attrs.length];
    				System.arraycopy(attrs, 0, value, 0, attrs.length);
    				CellRangeUtils.setInt(orgin_others, i + 1, sAttrPool.setValue(value, 536870967));
    				continue;
    			}
    		}

    		// Row references are copied into the target sheet and the triple is overwritten with
    		// the new packed id.
    		if(CellRangeUtils.isSpecialCode(orgin_others[i])) {
	    		CellRangeUtils.setInt(orgin_others, i + 1,
	    				CellRangeUtils.copyRow(originalSheet,
	    												CellRangeUtils.packRef(others[i + 1], others[i + 2]),
	    												targetSheet,
	    												-1,
	    												ref));
    		}
    		
    		if(CellRangeUtils.getRefType(orgin_others[i]) <= 0)
    			continue;

    		int attrType = CellRangeUtils.getRefType(orgin_others[i]);
    		int originRef_ = CellRangeUtils.packRef(others[i + 1], others[i + 2]);
    		// Cell references of these two types are left as they are; other typed references are
    		// moved to the target sheet.
    		if(attrType == 49 || attrType == 30){
    			continue;
    		}
    		
    		CellRangeUtils.setInt(orgin_others, i + 1,
    				CellRangeUtils.moveCellRef(originalSheet, 
    											attrType,
    											originRef_,
    											targetSheet,
    											attrType,
    											-1,
    											ref));
    	}
    	res.others = orgin_others;
		return res;
	}

    public void clearContent() {
    	chars = null;
    	others = null;
    }
    
    @Override
    public int getAddress(Document2 doc) {
    	// Only logs and returns 0; a leaf cannot resolve its own address in the sheet.
    	ErrorLog.logMessage("WP235010", new Exception("通过LeafElement 不能直接取得其在Sheet表中的位置"));
        return 0;
    }

	@Override
	public int getAttrType() {
		return 268435470;
	}

	@Override
	public AttributeSet2 getAttributes() {
		return this;
	}

	@Override
	public short[] getAttributes(Document2 doc) {
		AttributeTable attrLibrary = doc.getSharedAttrLib();
		short[] shorts = attrLibrary.getShorts(268435470, AttributeUtils.getSharedOrOtherAttr(this, doc.getRevisionViewMode()));
		// Looks up attributes for the current revision view mode first and falls back to the
		// shared index when that lookup returns null.
		return shorts ==null? attrLibrary.getShorts(268435470, getSharedAttrIndex()): shorts;
	}

	@Override
	public short[] getAttributesForFC(Document2 doc) {
		AttributeTable attrLibrary = doc.getSharedAttrLib();
		int attrPtr = getSharedAttrIndex();
		short[] shorts = attrLibrary.getShorts(268435470, attrPtr);
		if(others != null && others.length > 0){
			// Entries in `others` are merged onto the shared attributes so the result reflects
			// both.
			shorts = AttributeUtils.mergeAttrArray(shorts, others);
		}
		return shorts;
	}

	@Override
	public int getAttrsID() {
		return getSharedAttrIndex();
	}

	@Override
	public byte getBidiDirection(Document2 doc) {
		return -128;
	}

	@Override
	public byte[] getBytes(DoorsRecord doorsRecord, int otherByteLen) {
		// The before and after save hooks bracket serialization; the bytes are the superclass's
		// bytes, when present, followed by the encoded characters.
		adjustBeforeSave(doorsRecord, -1, -1);
		ByteBuf buf = new ByteBuf();
		byte[] b = super.getBytes(doorsRecord, otherByteLen);
		if (b != null) {
		    buf.writeBytes(b);
        }
		buf.writeBytes(ArrayCodec.encodeChars(chars));
		adjustAfterSave(doorsRecord, -1, -1);
		return buf.toByteArray();
	}

	@Override
	public Paragraph getChild(Document2 doc, long arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getChildIndex(Document2 doc, long arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Paragraph getChildOfIndex(Document2 doc, long arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getDoorsObjectSize(int atype) {
		// Eight bytes plus two per short in `others`; for example, two triples (six shorts) give
		// 20.
		int size = 8;
		if(others != null && others.length > 0){
			size += others.length * 2;
		}
		return size;
	}

	@Override
	public int getDoorsObjectType() {
		return 4325376;
	}

	@Override
	public short getElementType() {
		return 1;
	}

	@Override
	public long getEndIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getEndOffset(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int getInternalType() {
		return 4325376;
	}

	@Override
	public long getLength(Document2 doc) {
		return chars.length;
	}

	@Override
	public byte getLevel(Document2 doc) {
		return -128;
	}

	@Override
	public long getNextIndex(Document2 doc, long arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public short[] getOtherAttr() {
		return others;
	}

	@Override
	protected DoorsRecord getOtherSheet(DoorsRecord sheet) {
		// Sheet indices in [165537, 199999) resolve through the main record's sheet id in the
		// owner; the result may be null, which is logged and returned as is. Any other sheet
		// returns its owner sheet.
		if (sheet.getSheetIndex() >= 165537 && sheet.getSheetIndex() < 199999) {
			int axId = sheet.getMainRecord().getSheetId();
			DoorsRecord rec = sheet.getOwner().getSheet(axId);
			if(rec == null){
				ErrorLog.logException(new Exception("从ft的Auxsheet得不到FTModel所在的sheet，请与FT联系"));
			}
			return rec;
		} else {
			return sheet.getOwnerSheet();
		}
	}

	@Override
	public long getPrevIndex(Document2 doc, long arg1) {
		throw new UnsupportedOperationException();
	}

	@Override
	public DoorsRecord getSheet(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getSize(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartIndex(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public long getStartOffset(Document2 doc) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getText() {
		return String.valueOf(chars);
	}

	@Override
	public byte getType(Document2 doc) {
		return 4;
	}

	@Override
	public void prepareMove(DoorsRecord originSource, int originRow, DoorsRecord target, int targetRow, int ref, int ref_) {
		int attrsType = getAttrType();
		if(attrsType > 0) {
			AttributeTable orginAttr = originSource.getOwner().getRecordCache();
			AttributeTable targetAttr = target.getOwner().getRecordCache();
			// Unlike `clone`, this updates this element in place: the attribute index is merged
			// into the target table over the range `ref`..`ref_`.
			int attrIndex = AttributeTable.mergeAtRange(orginAttr, targetAttr, attrsType, getSharedAttrIndex(), ref, ref_);
			setSharedAttrIndex(orginAttr, targetAttr, attrIndex, ref, ref_);
		}

		if(others == null)
    		return;

		int i, len = others.length, attr_type = 0;
		for(i = 0; i < len; i += 3) {
    		if(others[i] == 32685)
				continue;
    		
    		if(CellRangeUtils.isSpecialCode(others[i])){
    			int orginId = CellRangeUtils.packRef(this.others[i+1], this.others[i + 2]);
    			if(orginId != Integer.MAX_VALUE) {
    				// Row and cell references are moved to the target and their new packed ids are
    				// written back into the same triple; `Integer.MAX_VALUE` marks no reference
    				// and is skipped.
    				int newId = CellRangeUtils.moveRow(originSource, orginId, target, -1, ref, ref_);
    				CellRangeUtils.setInt(others, i + 1, newId);
    			}
    		}

    		attr_type = CellRangeUtils.getRefType(others[i]);
    		if(attr_type <= 0)
    			continue;

			int orginId = CellRangeUtils.packRef(this.others[i+1], this.others[i+2]);
    		if(orginId == Integer.MAX_VALUE) continue;
    			int newId = CellRangeUtils.moveCell(originSource, attr_type, orginId, target, attr_type, -1, ref, ref_);
    			CellRangeUtils.setInt(others, i + 1, newId);
    	}
    	this.others = others;
	}

	@Override
	public void setAttrsID(int arg, Document2 doc) {
		// Setting the same index is a no-op; any change clears the Latin font cache before the
		// index is re-registered against the system sheet.
		if(arg == getSharedAttrIndex()) return;
		FontCache.resetLatinCache((STAttrStyleManager) null);
		DoorsRecord sysSheet = doc.getSysSheet();
		setSharedAttrIndex(sysSheet.getOwner().getRecordCache(), arg, sysSheet.getSheetIndex(), sysSheet.getSheetIndex());
	}

	@Override
	public void setOtherAttr(short[] attr) {
		setOthers(attr);
	}

	@Override
	public String toString(){
		String chars = "";
		// Reads `this.chars` directly, so the element must have text. For example, index 7 with
		// text "ab\n" and no `others` prints "{L：7，ab*}".
		int charLen = this.chars.length;
		if(charLen > 0){
			chars = new String(this.chars);
		}
		// 末尾的换行符显示为 *
		if(charLen > 0
				&& (this.chars[charLen-1] == '\n' || this.chars[charLen-1] == '\r')){
			chars = chars.substring(0, charLen-1) + "*";
		}
		String others = null;
		if(this.others != null){
			// `others` is printed as a bracketed list placed before the text.
			others = "[" + this.others[0];
			for(int i = 1; i < this.others.length; i++){
				others += ", " + this.others[i];
			}
			others += "]";
		}
		return others == null? "{L：" + getSharedAttrIndex() + "，" + chars + "}":
							   "{L：" + getSharedAttrIndex() + "，" + others + chars + "}" ;
	}
	

	// ---- LeafElement under its own names, each the operation of the same form above.

	@Override
	public void getChars(int offset, int length, char[] chars, int fSp, int lSp) {
		// Performs `replaceChars` with the same arguments, despite reading nothing back.
		replaceChars(offset, length, chars, fSp, lSp);
	}

	@Override
	public void setLength(int index, int sub) {
		// Deletes `sub` characters starting at `index`.
		deleteRange(index, sub);
	}

	@Override
	public void insertText(Document2 doc, long offset, int length) {
		// Removes one character at position `length` and shifts the document offsets, exactly as
		// `removeCharAt`.
		removeCharAt(doc, offset, length);
	}

	@Override
	public void insertRange(Document2 doc, long offset, int addLen, int fStart, int lStart) {
		// Passes through to `changeCase2`, so the arguments are a start, a length and a case type.
		changeCase2(doc, offset, addLen, fStart, lStart);
	}

	@Override
	public void insertChar(Document2 doc, long offset, int length, char ch) {
		insertCharAt(doc, offset, length, ch);
	}

	@Override
	public char[] getBuffer() {
		// Returns the live array, so writes through it change this element.
		return getCharsRaw();
	}

	@Override
	public char[] toChars() {
		return getChars();
	}

	@Override
	public char[] subChars(int offset, int length) {
		return getCharsRange(offset, length);
	}
}
