/*
 * Plain holder of sheet display settings: scale, grid, header, title, formula and zero visibility,
 * and the frozen state. Every visibility flag starts true and frozen starts false.
 */
package emo.ss.model.format;

public class ViewOptions {

	private int scale = 1;
	private boolean showGrid = true;
	private boolean showHeader = true;
	private boolean showTitle = true;
	private boolean showFormula = true;
	private boolean frozen;
	private boolean showZero = true;
	private int level = 1;

	public ViewOptions() {
		this(-1);
	}

	/**
	 * A negative scale, including the -1 passed by the no-argument constructor, becomes 1;
	 * setScale stores its value without this check.
	 */
	public ViewOptions(int scale) {
		this.scale = scale < 0 ? 1 : scale;
	}

	public int getScale() {
		return this.scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	public void setShowGrid(boolean showGrid) {
		this.showGrid = showGrid;
	}

	public void setShowHeader(boolean showHeader) {
		this.showHeader = showHeader;
	}

	public boolean isShowGrid() {
		return this.showGrid;
	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public boolean isShowHeader() {
		return this.showHeader;
	}

	public void setShowFormula(boolean showFormula) {
		this.showFormula = showFormula;
	}

	public boolean isShowTitle() {
		return this.showTitle;
	}

	public void setShowZero(boolean showZero) {
		this.showZero = showZero;
	}


	public boolean isShowFormula() {
		return this.showFormula;
	}

	public void setFrozen(boolean frozen) {
		this.frozen = frozen;
	}

	public boolean isShowZero() {
		return this.showZero;
	}

	public boolean isFrozen() {
		return this.frozen;
	}
}
