/*
 * Zoom setting stored as a Doors record object. It holds a percentage (default 100), a style byte,
 * lead and trail bytes (default -1) and a level byte. getBytes serialises them, equals compares
 * the five fields, and both clone forms return copy, which builds a new instance from them. The
 * Doors lifecycle hooks are empty. A second set of accessors reaches the same fields under
 * zoom-handler names.
 */
package emo.simpletext.table.zoom;

import app.doors.CellRangeUtils;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;

public class ZoomData2 implements DoorsObject{

	/**
	 * 缩放值
	 */
	private short value = 100;
	
	private byte style;
	
	private byte lead = -1;
	
	private byte trail = -1;
		
	private byte level;

	/**
	 * When CellRangeUtils returns bytes for it, they come before the zoom fields in getBytes;
	 * equals and copy do not use it.
	 */
	private short[] extraData;
	
	
	public ZoomData2(){
	}
	
	/**
	 * level arrives as an int and is narrowed to a byte, so 128 is stored as -128; setLevel
	 * narrows the same way.
	 */
	public ZoomData2(short value, byte style, byte lead, byte trail, int level){
		this.value = value;
		this.style = style;
		this.lead = lead;
		this.trail = trail;
		this.level = (byte)level;
	}
	
	public short getValue(){
		return value;
	}
	
	public void setStyle(byte style){
		this.style = style;
	}
	
	public void setLeadTrail(byte lead, byte trail){
		this.lead = lead;
		this.trail = trail;
	}
	
	public void setLevel(int level){
		this.level = (byte)level;
	}
	
	public void setValue(short value){
		this.value = value;
	}
	

	@Override
	public void adjustAfterOpen(DoorsRecord doorsRecord, int oldPos, int offset) {
	}

	@Override
	public void adjustAfterSave(DoorsRecord doorsRecord, int oldPos, int offset) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord doorsRecord, int oldPos,
			int offset) {
	}
	
	// 缩放值按百分比存储
	public float getRatio(){
		// Example: value 150 gives 1.5; the 100f divisor keeps the division in floating point.
		return (value) / 100f;
	}
	
	public void setTrail(byte trail){
		this.trail = trail;
	}
	
	public int getLevel(){
		return level;
	}

	@Override
	public void clear(DoorsRecord doorsRecord, int offset, int recordType) {
		
	}

	/**
	 * The record arguments are ignored; the result is a fresh copy of the five fields.
	 */
	@Override
	public DoorsObject clone(DoorsRecord dstRecord, int dstEndPos,
			DoorsRecord srcRecord, int start, int count) {
		return copy();
	}
	
	@Override
	public Object clone(){
		return copy();
	}

	public byte getStyle(){
		return style;
	}
	
	public byte getLead(){
		return lead;
	}
	
	@Override
	public boolean equals(Object obj){
		if(this == obj){
			return true;
		}
		if(!(obj instanceof ZoomData2)){
			return false;
		}
		
		ZoomData2 other = (ZoomData2)obj;
		return value == other.getValue() 
				&& style == other.getStyle()
				&& lead == other.getLead()
				&& trail == other.getTrail()
				&& level == other.getLevel();
	}
	
	public byte getTrail(){
		return trail;
	}
	
	public ZoomData2 copy(){
		return new ZoomData2(value, style, lead, trail, level);
	}

	@Override
	public byte[] getBytes(DoorsRecord doorsRecord, int recType) {
		adjustBeforeSave(doorsRecord, -1, -1);
		ByteBuf byteBuf = new ByteBuf();
		byte[] bytes = CellRangeUtils.toBytes(extraData, doorsRecord, recType);
		if (bytes != null)
			byteBuf.writeBytes(bytes);
		// 缩放比例
		byteBuf.reserve(2);
		ArrayCodec.writeShort(byteBuf.buffer, byteBuf.size - 2, value);
		// 缩放紧缩
		byteBuf.reserve(1);
		byteBuf.buffer[byteBuf.size - 1] = style;
		// 缩放层级
		byteBuf.reserve(1);
		byteBuf.buffer[byteBuf.size - 1] = (byte) level;
		// 缩放头标志
		byteBuf.reserve(1);
		byteBuf.buffer[byteBuf.size - 1] = lead;
		// 缩放尾部标识
		byteBuf.reserve(1);
		byteBuf.buffer[byteBuf.size - 1] = trail;
		adjustAfterSave(doorsRecord, -1, -1);
		return byteBuf.toByteArray();
	}

	@Override
	public int getDoorsObjectType() {
		// The same code is returned by both type queries.
		return 4194304;
	}

	@Override
	public int getInternalType() {
		return 4194304;
	}

	@Override
	public void prepareMove(DoorsRecord doorsRecord, int start,
			DoorsRecord doorsRecord2, int start2, int count, int recType) {
	}
	
	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	// The zoom handler's names for the same fields: the percent is the value, the zoom mode the
	// style, rows and columns of pages the lead and trail, and the view type the level.

	public short getPercent(){
		return value;
	}

	public void setPercent(short percent){
		this.value = percent;
	}

	public byte getZoomMode(){
		return style;
	}

	public void setZoomMode(byte mode){
		this.style = mode;
	}

	public byte getRows(){
		return lead;
	}

	public byte getColumns(){
		return trail;
	}

	public void setColumns(byte columns){
		this.trail = columns;
	}

	public void setRowsColumns(byte rows, byte columns){
		setLeadTrail(rows, columns);
	}

	public int getViewType(){
		return level;
	}

	public void setViewType(int viewType){
		setLevel(viewType);
	}
}
