/*
 * A node of a tree of text segments, each covering a span of a Document2 through three position
 * handles (start, body, end). Parent, first-child and sibling links are stored as int slot indices
 * and resolved through CodeClassifier.getValue on the document's aux sheet or a record's sheet, so
 * linked nodes must already have their own index set. Static helpers and instance methods walk,
 * splice, relocate and read text from these trees using only those links. A single long holds a
 * 32-bit value and three boolean bits. getBytes and clone write and copy a node together with its
 * linked nodes and string attributes.
 */
package emo.simpletext.segment;

import emo.doc.model.Document2;
import emo.doc.model.EditablePositionModel;
import app.doors.AttributeTable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.simpletext.model.CodeClassifier;
import emo.wp.model.AttributeTextBuilder;

import java.util.Vector;

public class TextSegment extends DoorsBaseObject implements Disposable{
	/**
	 * Slot of this node in the sheet; every link setter copies the target's value of this field,
	 * so a node whose index is still -1 links as "none".
	 */
	private int index = -1;// 当前节点在辅助内存的节点索引
	private int parentIndex = -1;// 当前节点在辅助内存的父节点索引
	private int childIndex = -1;// 当前节点在辅助内存的第一个子节点索引
	private int nextIndex = -1;// 当前节点在辅助内存的下一个兄弟节点索引
	private int prevIndex = -1;// 当前节点在辅助内存的前一个兄弟节点索引
	/**
	 * Bit 32 is the aux flag, bit 33 the span flag and bit 34 the mark flag; setLowFlags and
	 * getLowFlags work on bits 0 to 31.
	 */
	private long flags;// 当前节点的标记：低32位为数值，第32、33、34位为标志位
	/**
	 * These three hold handles from Document2.createPosition, not offsets; the get*Offset methods
	 * turn them into offsets on each call.
	 */
	private int startPosition;// 当前节点开始位置的索引
	private int bodyPosition;// 当前节点中间位置的索引
	private int endPosition;// 当前节点结束位置的索引
	/**
	 * Transient and not written by getBytes; relocate fills these three with offsets relative to a
	 * base, not pixel sizes.
	 */
	private transient long layoutHeight;
	private transient long layoutWidth;
	private transient long layoutAscent;
	private transient String label;// 当前节点的标签
	public TextSegment()
	{
	}
	public TextSegment(long startOffset, long bodyOffset, long endOffset, Document2 doc2)
	{

		// The start handle is created with true and the other two with false; keep these arguments
		// when building segments elsewhere.
		this.startPosition = doc2.createPosition(startOffset, true);
		this.bodyPosition = doc2.createPosition(bodyOffset, false);
		this.endPosition = doc2.createPosition(endOffset, false);

	}

	// 备忘：该方法返回seg最后一个子孙节点（逐层取最后一个子节点），无子节点时返回seg本身
	public static TextSegment getLastDescendant(TextSegment seg, Document2 doc)
	{
		if (seg == null)
		{
			return seg;
		}
		TextSegment child = seg.getFirstChild(doc);
		if (child == null)
		{
			return seg;
		}
		while (child.getNext(doc) != null)
		{
			child = child.getNext(doc);
		}
		// Each level jumps to the last sibling of the first child and recurses, so the result is
		// the last node of a pre-order walk of the subtree.
		return getLastDescendant(child, doc);
	}

	// 备忘：该方法把从first到last的兄弟节点从所在的兄弟链中摘除
	public static void unlink(TextSegment first, TextSegment last, Document2 doc)
	{
		// Only the neighbours are rewired: first keeps its prev and parent links and last keeps
		// its next link, so the removed chain still points into the old tree until those are
		// reset.
		TextSegment parent = first.getParent(doc);
		TextSegment prev = first.getPrev(doc);
		TextSegment next = last.getNext(doc);
		if (prev == null)
		{
			if (parent != null)
			{
				parent.setFirstChild(next);
			}
		}
		else
		{
			prev.setNext(next);
		}
		if (next != null)
		{
			next.setPrev(prev);
		}
	}

	// 备忘：该方法返回从first开始到last（含）为止的兄弟节点
	public static TextSegment[] getSiblingRange(TextSegment first, TextSegment last, Document2 doc)
	{
		Vector<TextSegment> vector = new Vector<>();
		// Follows next links from first; if last is never reached, every sibling up to the end of
		// the chain is returned.
		for (; first != null; first = first.getNext(doc))
		{
			vector.add(first);
			if (first == last)
			{
				break;
			}
		}
		return vector.toArray(new TextSegment[0]);
	}

	// 备忘：该方法返回segment在辅助内存中的节点索引
	public int getIndex()
	{
		return this.index;
	}

	// 备忘：该方法获得segment的下一个兄弟节点
	public TextSegment getNext(DoorsRecord record)
	{
		// -1 means no sibling; otherwise the slot is read from the record's sheet, while the
		// Document2 overload reads the document's aux sheet.
		return this.nextIndex == -1 ? null
				: ((TextSegment) CodeClassifier.getValue(record.getSheet(), 64, this.nextIndex));
	}

	// 备忘：该方法获得segment的下一个兄弟节点
	public TextSegment getNext(Document2 doc2)
	{
		return this.nextIndex == -1 ? null
				: ((TextSegment) CodeClassifier.getValue(doc2.getAuxSheet(), 64, this.nextIndex));
	}

	// 备忘：该方法返回Seg起始位置之后、中间位置之前的文本（去除首尾空白）
	public String getInnerText(Document2 doc2, TextSegment Seg)
	{
		if (Seg != null)
		{
			long start = Seg.getStartOffset(doc2);
			long end = Seg.getBodyOffset(doc2);
			// Skips one character after the start and one before the body: with start 10 and body
			// 20, pos is 11 and len is 8, covering offsets 11 to 18. The Seg argument is read, not
			// this.
			long pos = start + 1;
			long len = end - 2 - start;
			if (pos >= 0)
			{
				if (len < 1)
				{
					return "";
				}
				String pStr = doc2.getTextString(pos, len);
				if (pStr == null)
				{
					return "";
				}
				return pStr.trim();
			}
		}
		return "";
	}

	/** 备忘：该方法递归获得segment的所有子孙节点，并加入到传递进来的ves中
	 * 
	 * @param ves 接收子孙节点的缓冲区
	 * @param doc 所在文档
	 * @return 含子孙节点的缓冲区 */
	public Vector collectDescendants(Vector ves, Document2 doc)
	{
		TextSegment child = this.getFirstChild(doc);
		while (child != null)
		{
			// Pre-order: each child is added before its own descendants, so ves holds the subtree
			// in document-tree order, without this node.
			ves.add(child);
			if (child.getFirstChild(doc) != null)
			{
				child.collectDescendants(ves, doc);
			}
			child = child.getNext(doc);
		}
		return ves;
	}

	public void setIndex(int n)
	{
		this.index = n;
	}

	public void setLayoutHeight(long pInfo)
	{
		this.layoutHeight = pInfo;
	}

	/** 备忘：该方法以offset为基准更新seg的layoutHeight，layoutWidth，layoutAscent，并对seg的每一个后代做同样处理
	 * 
	 * @param offset 基准偏移量
	 * @param doc 所在文档 */
	public void relocate(long offset, Document2 doc)
	{
		// With base 100 and offsets start 120, body 130, end 150, the node stores height 20, width
		// 30 and ascent 50; width is -1 when the body handle is 0.
		long temp = this.getStartOffset(doc) - offset;
		this.setLayoutHeight(temp);
		long ww = this.bodyPosition == 0 ? -0x1L : (this.getBodyOffset(doc) - this
				.getStartOffset(doc)) + temp;
		this.setLayoutWidth(ww);
		this.setLayoutAscent(this.getEndOffset(doc) - this.getStartOffset(doc) + temp);
		TextSegment child = this.getFirstChild(doc);
		while (child != null)
		{
			child.relocate(offset, doc);
			child = child.getNext(doc);
		}
	}

	/** 备忘：该方法按层级遍历seg的所有子孙节点
	 * 
	 * @param doc 所在文档
	 * @param ps 当前层级 */
	public void setDepth(Document2 doc, int ps)
	{
		// Only walks the subtree passing the level down; no field is changed.
		TextSegment child = this.getFirstChild(doc);
		while (child != null)
		{
			for (int i = 0; i < ps; i++)
			{
			}
			child.setDepth(doc, ps + 1);
			child = child.getNext(doc);
		}
	}

	// 备忘：该方法设置segment的后继结点索引值
	public void setNext(TextSegment textSeg)
	{
		// Stores the target's current index, so a later setIndex on the target leaves this link
		// stale.
		this.nextIndex = textSeg == null ? -0x1 : textSeg.getIndex();
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public void setSpanFlag(boolean span)
	{
		long pInfo=this.flags;
		// Sets or clears only bit 33, leaving the low value and the other flag bits as they were.
		this.flags=span?pInfo|0x200000000L:pInfo&~0x200000000L;
	}

	// 备忘：该方法设置seg及其所有子孙节点的辅助标记
	public void setAuxFlagRecursively(boolean isAux, Document2 doc)
	{
		this.setAuxFlag(isAux);
		TextSegment child = this.getFirstChild(doc);
		while (child != null)
		{
			// Pre-order: this node is flagged before each of its descendants.
			child.setAuxFlagRecursively(isAux, doc);
			child = child.getNext(doc);
		}
	}

	/** 备忘：该方法按起始位置把一组相邻的兄弟节点插入到this的子节点中（必要时插入到更深层的子节点中）
	 * 
	 * @param segs 要插入的节点
	 * @param doc 所在文档 */
	public void insertChildren(TextSegment[] segs, Document2 doc)
	{
		// Expects segs to be adjacent siblings in order; only first and last are used for
		// placement, and the inner links between them are left as they are.
		if (segs != null && segs.length > 0)
		{
			int length = segs.length;
			int i = 0;
			TextSegment first = segs[0];
			TextSegment last = segs[segs.length - 1];
			if (this.getFirstChild(doc) != null)
			{
				for (TextSegment child = this.getFirstChild(doc); child != null; child = child.getNext(doc))
				{
					// The first child that starts at or after the group's start gets the group
					// spliced in before it.
					if (child.getStartOffset(doc) >= first.getStartOffset(doc))
					{
						if (child.getPrev(doc) == null)
						{
							this.setFirstChild(first);
						}
						else
						{
							first.setPrev(child.getPrev(doc));
							child.getPrev(doc).setNext(first);
						}
						child.setPrev(last);
						last.setNext(child);
						for (; i < length; i++)
						{
							segs[i].setParent(this);
						}
						return;
					}
					// A child ending past the group's end is taken to contain it, so placement
					// continues one level down in that child.
					if (child.getEndOffset(doc) > last.getEndOffset(doc))
					{
						child.insertChildren(segs, doc);
						return;
					}
					// Reaching the last child without a match appends the group after it.
					if (child.getNext(doc) == null)
					{
						child.setNext(first);
						first.setPrev(child);
						for (; i < length; i++)
						{
							segs[i].setParent(this);
						}
						return;
					}
				}
				return;
			}
			// With no children the group becomes this node's child list directly.
			this.setFirstChild(first);
			for (; i < length; i++)
			{
				segs[i].setParent(this);
			}
		}
	}

	// 备忘：该方法获得segment的父节点在辅助内存中的索引
	public int getParentIndex()
	{
		return this.parentIndex;
	}

	public TextSegment getFirstChild(DoorsRecord record)
	{
		return this.childIndex == -1 ? null
				: (TextSegment) CodeClassifier.getValue(record.getSheet(), 64, this.childIndex);
	}

	// 备忘：该方法获得segment的前一个兄弟节点
	public TextSegment getPrev(Document2 doc2)
	{
		return this.prevIndex == -1 ? null
				: (TextSegment) CodeClassifier.getValue(doc2.getAuxSheet(), 64, this.prevIndex);
	}

	public void setStartPosition(int pInfo)
	{
		this.startPosition = pInfo;
	}

	public void setLayoutWidth(long pInfo)
	{
		this.layoutWidth = pInfo;
	}

	// 备忘：该方法设置segment的前置结点索引值
	public void setPrev(TextSegment textSeg)
	{
		this.prevIndex = textSeg == null ? -0x1 : textSeg.getIndex();
	}

	public void setAuxFlag(boolean isAux)
	{
		long pInfo=this.flags;
		this.flags=isAux?pInfo|0x100000000L:pInfo&~0x100000000L;
	}

	// 备忘：该方法获得segment的第一个子节点在辅助内存中的索引
	public int getChildIndex()
	{
		return this.childIndex;
	}

	public TextSegment getParent(DoorsRecord record)
	{
		return this.parentIndex == -1 ? null
				: (TextSegment) CodeClassifier.getValue(record.getSheet(), 64, this.parentIndex);
	}

	public TextSegment getFirstChild(Document2 doc2)
	{
		return this.childIndex == -1 ? null
				: (TextSegment) CodeClassifier.getValue(doc2.getAuxSheet(), 64, this.childIndex);
	}
	public void setBodyPosition(int pInfo)
	{
		this.bodyPosition = pInfo;
	}
	public void setLayoutAscent(long pInfo)
	{
		this.layoutAscent = pInfo;
	}
	/** 备忘：该方法设置第一个子节点
	 * 
	 * @param textSeg 子节点 */
	public void setFirstChild(TextSegment textSeg)
	{
		this.childIndex = textSeg == null ? -0x1 : textSeg.getIndex();
	}
	public void setMarkFlag(boolean mark)
	{

		// Sets or clears only bit 34.
		long _flags = this.flags;
		long flags = mark ? _flags |0x400000000l : _flags & ~0x400000000l;

		this.flags = flags;
	}

	@Override
	public void clear(DoorsRecord ownerContainer, int markType, int flag) {
	}

	@Override
	public DoorsObject clone(DoorsRecord srcRecord, int srcIndex,
			DoorsRecord destRecord, int destIndex, int count) {
		TextSegment segment = (TextSegment) super.clone(srcRecord, srcIndex,
				destRecord, destIndex, count);
		
		// With flag value 3 the copy is returned as made by the superclass, skipping string
		// remapping and link reset.
		if (getFlag(count) == 3) {
			return segment;
		}
		
		if (this.others != null) {
			// String attributes hold indices into a per-model string table, so each value is
			// looked up in the source table and added to the destination table, and the attribute
			// is rewritten with the new index.
			AttributeTable sao = srcRecord.getModel().getStrings();
			AttributeTable dao = destRecord.getModel().getStrings();
			int v;
			
			int index = AttributeTextBuilder.getAttrValue(this.others, 16613);
			if (index >= 0) {
				v = dao.setValue((String) sao.getObjectAt(536870966, index),
						536870966);
				segment.setOthers(AttributeTextBuilder.setAttribute(segment.getOthers(),
						16613, v));
			}
			
			index = AttributeTextBuilder.getAttrValue(this.others, 16616);
			if (index >= 0) {
				v = dao.setValue((String) sao.getObjectAt(536870966, index),
						536870966);
				segment.setOthers(AttributeTextBuilder.setAttribute(segment.getOthers(),
						16616, v));
			}
			
			index = AttributeTextBuilder.getAttrValue(this.others, 16619);
			if (index >= 0) {
				v = dao.setValue((String) sao.getObjectAt(536870966, index),
						536870966);
				segment.setOthers(AttributeTextBuilder.setAttribute(segment.getOthers(),
						16619, v));
			}
			
			index = AttributeTextBuilder.getAttrValue(this.others, 16624);
			if (index >= 0) {
				v = dao.setValue((String) sao.getObjectAt(536870966, index),
						536870966);
				segment.setOthers(AttributeTextBuilder.setAttribute(segment.getOthers(),
						16624, v));
			}
			
			index = AttributeTextBuilder.getAttrValue(this.others, 16623);
			// This attribute holds an array of string indices; each entry is remapped one by one,
			// then the new array is itself stored in the destination table.
			int[] ids = index < 0 ? null : (int[]) sao.getObjectAt(
					536870967, index);
			if (ids != null && ids.length > 0) {
				int i, len = ids.length;
				int[] ia = new int[len];
				for (i = 0; i < len; i++) {
					ia[i] = dao.setValue(
							(String) sao.getObjectAt(536870966, ids[i]),
							536870966);
				}
				
				v = dao.setValue(ia, 536870967);
				segment.setOthers(AttributeTextBuilder.setAttribute(segment
						.getOthers(), 16623, v));
			}
				
		}
		
		// The copy is detached: it has no slot and no tree links until the caller assigns an index
		// and links it.
		segment.parentIndex = -1;
		segment.childIndex = -1;
		segment.nextIndex = -1;
		segment.prevIndex = -1;
		segment.index = -1;
		
		return segment;
	}

	// 备忘：该方法获得segment的下一个兄弟节点在辅助内存中的索引
	public int getNextIndex()
	{
		return this.nextIndex;
	}

	public void setEndPosition(int pInfo)
	{
		this.endPosition= pInfo;
	
	}
	public void setFlags(long pInfo)
	{
		this.flags=pInfo;
	}
	/** 备忘：该方法先刷新所有子节点，再对this的起始标记区域和结束标记字符进行刷新
	 * 
	 * @param doc 所在文档 */
	public void refresh(Document2 doc)
	{
		// Children are refreshed before this node, so descendants are marked first.
		TextSegment child = this.getFirstChild(doc);
		while (child != null)
		{
			child.refresh(doc);
			child = child.getNext(doc);
		}
		if (doc instanceof EditablePositionModel)
		{
			EditablePositionModel edit = (EditablePositionModel) doc;
			long offset = this.getStartOffset(doc);
			// Marks the opening region from start up to the body, then the single character just
			// before end.
			edit.markRangeChanged(offset, this.getBodyOffset(doc) - offset);
			offset = this.getEndOffset(doc) - 1;
			edit.markRangeChanged(offset, 1);
		}
	}

	// 备忘：该方法设置segment的父节点索引值
	public void setParent(TextSegment pTextSeg)
	{
		// As with the other link setters, the parent must already have its index assigned.
		this.parentIndex = pTextSeg == null ? -0x1 : pTextSeg.getIndex();
	}

	@Override
	public void dispose() {
		// Only the four tree links are cleared; index, positions and flags stay.
		parentIndex = -1;
		childIndex = -1;
		prevIndex = -1;
		nextIndex = -1;
	}
	public int getStartPosition()
	{
		return this.startPosition;
	}

	// 备忘：该方法返回segment的父节点
	public TextSegment getParent(Document2 doc2)
	{
		return this.parentIndex == -1 ? null
				: (TextSegment) CodeClassifier.getValue(doc2.getAuxSheet(), 64, this.parentIndex);
	}

	public void setLowFlags(int pInfo)
	{
		// Adds the value to the flags with the low 32 bits cleared, keeping bits 32 and up.
		this.flags = pInfo + (this.flags & ~0XFFFFFFFFL);
	}
	/** 备忘：该方法返回中间位置的索引
	 * 
	 * @return 中间位置的索引 */
	public int getBodyPosition()
	{
		return this.bodyPosition;
	}

	public String collectText(Document2 doc2)
	{
		StringBuilder strb0 = new StringBuilder();
		TextSegment child = this.getFirstChild(doc2);
		long offset = this.getBodyOffset(doc2);
		if (child != null)
		{
			while (child != null)
			{
				// A child starting before the current offset is skipped, so overlapping children
				// are not read twice.
				if (child.getStartOffset(doc2) >= offset)
				{
					// Appends the text from the current offset to the child's start, then the
					// child's own text, and moves the offset to the child's end. With body 10, a
					// child spanning 15 to 25 and end 40, the result is text 10 to 14, the child's
					// text, then text 25 to 38.
					strb0.append(doc2.getTextString(offset, child.getStartOffset(doc2) - offset));
					strb0.append(child.collectText(doc2));
					offset = child.getEndOffset(doc2);
				}
				child = child.getNext(doc2);
			}
			// The length is reduced by one, so the last character of the segment, at end minus 1,
			// is left out.
			strb0.append(doc2.getTextString(offset, this.getEndOffset(doc2) - offset - 1));
		}
		else
		{
			strb0.append(doc2.getTextString(offset, this.getEndOffset(doc2) - offset - 1));
		}
		return strb0.toString();
	}
	/** 备忘：该方法返回结束位置的索引
	 * 
	 * @return 结束位置的索引 */
	public int getEndPosition()
	{
		return this.endPosition;
	}
	public long getStartOffset(Document2 doc2)
	{
		return doc2.getPosition(this.startPosition);
	}
	@Override
	public int getAttrType() {
		return -1;
	}
	@Override
	public byte[] getBytes(DoorsRecord store, int type) {
		// adjustBeforeSave runs before serialising and adjustAfterOpen before returning, so fields
		// are only in their saved form while bytes are being built.
		adjustBeforeSave(store, -1, -1);
		
	ByteBuf buf = new ByteBuf();
	byte[] data = super.getBytes(store, type);
	if (data != null)
		buf.writeBytes(data);
	// Linked parent, first child, next sibling and parent again are each serialised through their
	// own getBytes and written before this node's own fields.
	TextSegment parent = this.getParent(store);
	if (parent != null)
		buf.writeBytes(parent.getBytes(store, type));
	TextSegment child = this.getFirstChild(store);
	if (child != null)
		buf.writeBytes(child.getBytes(store, type));
	TextSegment next = this.getNext(store);
	if (next != null)
		buf.writeBytes(next.getBytes(store, type));
	TextSegment parentAgain = this.getParent(store);
	if (parentAgain != null)
		buf.writeBytes(parentAgain.getBytes(store, type));
	// The last 20 bytes are start, body and end handles as 4-byte ints, then flags as an 8-byte
	// long, each written after growing the buffer to fit it.
	buf.reserve(4);
	ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.startPosition);
	buf.reserve(4);
	ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.bodyPosition);
	buf.reserve(4);
	ArrayCodec.writeInt(buf.buffer, buf.size - 4, this.endPosition);
	buf.reserve(8);
	ArrayCodec.writeLong(buf.buffer, buf.size - 8, this.flags);
	adjustAfterOpen(store, -1, -1);
	return buf.toByteArray();
	
	}

	/**
	 * 返回对象的存储大小
	 */
	
	@Override
	public long getDoorsObjectSize(int type) {
		// Returns 40 for every type argument.
		return 40;
	}

	/**
	 * 获取本对象代表的DOORS系统的类型
	 */
	
	@Override
	public int getDoorsObjectType() {
		return 0x3A0000;
	}

	@Override
	public int getInternalType() {
		return 0x3A0000;
	}

	public long getLayoutHeight()
	{
		return this.layoutHeight;
	}
	public long getBodyOffset(Document2 doc2)
	{
		return doc2.getPosition(this.bodyPosition);
	}
	public long getLayoutWidth()
	{
		return this.layoutWidth;
	}
	public long getEndOffset(Document2 doc2)
	{
		return doc2.getPosition(this.endPosition);
	}
	public long getLayoutAscent()
	{
		return this.layoutAscent;
	}
	public int getLowFlags()
	{
		// The mask keeps the whole long; the int cast is what keeps only bits 0 to 31.
		return (int) (this.flags & -1);
	}
	public long getFlags()
	{
		return this.flags;
	}
	
	public boolean isSpanFlag()
	{
		// True only when bit 33 is set, whatever the other bits hold.
		return (this.flags & 0x200000000L)==0x200000000L;
	}
	public boolean isAuxFlag()
	{
		return (this.flags & 0x100000000L)==0x100000000L;// 备忘：判断flags的第32位是否为1
	}
	/** 备忘：该方法获得seg的label值
	 * 
	 * @return seg的label值 */
	public String getLabel()
	{
		return this.label;
	}
	@Override
	public void prepareMove(DoorsRecord srcRecord, int srcIndex, DoorsRecord destRecord, int destIndex, int count, int markType) {
		
	}
}
