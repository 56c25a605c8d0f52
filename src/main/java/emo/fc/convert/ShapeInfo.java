package emo.fc.convert;

class ShapeInfo {
	
	int shapeType;
	
	int groupId;
	
	int left;
	
	int top;
	
	int right;
	
	int bottom;
	
	int width;
	
	int height;
	
	float scaleX;
	
	float scaleY;
	
	int rotation;
	
	ShapeStyle lineInfo;
	
	int parentId = -1;
	
	int firstChildId = -1;
	
	int depth;
	
	int nextId = -1;
	
	int prevId = -1;
	
	boolean flipH;
	
	boolean flipV;

	// Shape id of the record (the group's key in the content table).
	int shapeId;

	// Number of path segments read from the shape's segment array.
	int segmentCount;

	// Stream span of the shape's text style records; -1 when it has none.
	int blockStart = -1;

	int blockEnd = -1;

	// Stream position of the shape's extra data; -1 when it has none.
	int extraStart = -1;

	// Stream position where the shape's extra data ends; the reader seeks there after it.
	int extraEnd = -1;

	// Index of the style element read from the block.
	int styleIndex;

	
	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("ShapeType =" + shapeType + "\n");
		buf.append("" + left + "" + top + "" + right + "" + bottom +
				"" + width + "" + height + "\n");
		buf.append("     边框：lineWidth =" + lineInfo.lineWidth + " lineColor =" + lineInfo.foregroundColor + " lineStyle =" + lineInfo.arrowStyle + "\n");
		return buf.toString();
	}
}
