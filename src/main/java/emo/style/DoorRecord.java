/*
 * Holds a style reference made of kind, index and group. It looks up that reference's name in a
 * document's cell table and serializes itself as three four-byte ints in the order kind, index,
 * group. The DoorsObject hooks for open, save, clear and move do nothing, and cloning makes a
 * shallow copy.
 */
package emo.style;

import app.doors.Copyable;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class DoorRecord implements Copyable, DoorsObject {
	private int kind;
	private int index;//序号;
	private int group;//sgGoupId

	public DoorRecord() {

	}

	public DoorRecord(int kind, int index) {
		// Neither constructor sets group, so it stays at its default of 0.
		this.kind = kind;
		this.index = index;
	}

	public int getKind() {
		return kind;
	}

	/**
	 * 获取样式名称
	 *
	 * @param doc DoorsDocument
	 * @return 样式名称，未找到时为空字符串
	 */
	public String findName(DoorsDocument doc) {
		// Each row's column 0 must be an int[] whose element 0 is compared with group and element
		// 2 with index; the first match returns column 2. A null table or no match gives an empty
		// string.
		Object[][] table = doc.getCells();
		String name = "";
		if (null == table) {
			return name;
		}
		int id = index;
		int group = this.group;
		int[] sa;
		for (int r = 0; r < table.length; r++) {
			sa = (int[]) table[r][0];
			if (id == sa[2] && group == sa[0]) {
				name = (String) table[r][2];
				break;
			}
		}
		return name;
	}


	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public void adjustAfterOpen(DoorsRecord dd, int itemNo, int index) {

	}

	@Override
	public void adjustAfterSave(DoorsRecord dd, int itemNo, int index) {

	}

	@Override
	public void adjustBeforeSave(DoorsRecord dd, int itemNo, int index) {

	}

	public int getIndex() {
		return index;
	}

	public int getGroup() {
		return group;
	}

	@Override
	public void clear(DoorsRecord dd, int itemNo, int index) {
	}

	@Override
	public DoorsObject clone(DoorsRecord s1, int itemNo1, DoorsRecord s2, int itemNo2, int index) {
		DoorRecord d = (DoorRecord) clone();
		return d;
	}

	@Override
	public Object clone() {
		try {
			// Shallow copy; if Object.clone refuses, the same instance is returned.
			Object o = super.clone();
			return o;
		} catch (CloneNotSupportedException e) {
		}
		return this;
	}

	@Override
	public int getDoorsObjectType() {
		return 0x2f0000;
	}

	@Override
	public int getInternalType() {
		return 0x2f0000;
	}

	@Override
	public void prepareMove(DoorsRecord s1, int itemNo1, DoorsRecord s2, int itemNo2, int index, int para) {
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public byte[] getBytes(DoorsRecord doc, int para) {
		ByteBuf ba = new ByteBuf();
		byte[] in = new byte[4];
		ArrayCodec.writeInt(in, 0, kind);
		ba.writeBytes(in);
		ArrayCodec.writeInt(in, 0, index);
		ba.writeBytes(in);
		ArrayCodec.writeInt(in, 0, group);
		ba.writeBytes(in);
		return ba.toByteArray();
	}
}
