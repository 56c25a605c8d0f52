/*
 * Holds the placement settings of a floating object: a table-layout flag, a position id, a layout
 * type, horizontal and vertical alignment with what each aligns to, a text-wrap type, an anchor
 * lock, page x and y, the four gaps left, right, up and down, moved-by-text and allow-overlap
 * flags, a coordinate state and an old offset. Every getter has a matching setter, so layout code
 * writes these values and reads them back; the alignment, wrap, layout and state kinds are byte
 * codes.
 */
package emo.i.i.layout;

/**
 * 文档布局信息（主要针对浮动版面布局）
 *
 *
 */
public interface LayoutInfo {

	public boolean isTableLayout();

	public void setTableLayout(boolean tableLayout);

	/**
	 * 获取固定位置
	 * @return
	 */
	public int getPositionID();

	/**
	 * 获取水平对齐方式
	 * @return
	 */
	public byte getHorAlignType();

	public byte getHorAlignTo();

	/**
	 * 获取垂直对齐方式
	 * @return
	 */
	public byte getVerAlignType();

	public byte getVerAlignTo();

	/**
	 * 文本环绕的类型
	 * @return
	 */
	public byte getWrapTextType();

	public void setLayoutType(byte t);

	public void setHorAlignType(byte t);

	public void setHorAlignTo(byte t);

	public void setVerAlignType(byte t);

	public void setVerAlignTo(byte t);

	public void setWrapTextType(byte wrapTextType);

	public boolean isAnchorLock();

	public void setAnchorLock(boolean anchorLock);
	
	public float getPageX();

	// 当前的坐标值 页面
	public float getPageY();

	public float getLevelLeft(); // 获取左边边距

	/**
	 * 右边留白
	 * @return
	 */
	public float getLevelRight();

	/**
	 * 上留白
	 * @return
	 */
	public float getLevelUp();

	public void setPageX(float pageX);

	public void setPageY(float pageY);

	/**
	 * 下留白
	 * @return
	 */
	public float getLevelDown();

	public boolean isMovedByText();

	public void setMovedByText(boolean movedByText);
	
	public void setLevelLeft(float levelLeft);

	public void setLevelRight(float levelRight);

	public void setLevelUp(float levelUp);

	public void setLevelDown(float levelDown);

	public void setPositionID(int positionID);

	public byte getLayoutType();

	public void setCoordinateState(byte state);

	public byte getCoordinateState();

	public void setAllowOverlap(boolean overlap);

	public boolean isAllowOverlap();
	
	public void setOldOffset(long offset);

	public long getOldOffset();
}
