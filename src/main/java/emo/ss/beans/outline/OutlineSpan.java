/*
 * Holds one outline group, the range begin to end at a level, with row and hidden flags. It
 * converts to and from the four-int form the store keeps: begin, end, level, then a bit field.
 */
package emo.ss.beans.outline;

public class OutlineSpan implements Cloneable{
	private int begin;
	private int end;
	private boolean isRow;
	private int level;
	private boolean isHidden;
	
	public OutlineSpan(){}

	public OutlineSpan(int begin, int end, boolean isRow, int level, boolean isHidden){
		this.begin = begin;
		this.end = end;
		this.isRow = isRow;
		this.level = level;
		this.isHidden = isHidden;
	}
	
	OutlineSpan(int[] spanArr){
		begin = spanArr[0];
		end = spanArr[1];
		level = spanArr[2];
		// Bit 1 marks a row span and bit 2 a hidden one; for example, a value of 3 means both.
		isRow = (spanArr[3] & 1) != 0;
		isHidden = (spanArr[3] & 2) != 0;
	}
	
	int[] toArray(){
		int[] spanArr = new int[4];
		spanArr[0] = begin;
		spanArr[1] = end;
		spanArr[2] = level;
		spanArr[3] = 0;
		if(isRow) spanArr[3] |= 1;
		if(isHidden) spanArr[3] |= 2;
		return spanArr;
	}
	
	@Override
	public Object clone() { 
		try {
			// A shallow copy is complete here, because every field is a primitive.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}
	
	@Override
	public String toString(){
		return "begin :" + begin
			   + "; end :" + end
			   + "; level :" + level
			   + "; isRow :" + isRow
			   + "; isHidden :" + isHidden
		;
	}
}
