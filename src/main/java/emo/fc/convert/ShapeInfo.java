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
