package emo.table.view;

import emo.style.BorderStyle;
import emo.commonkit.border.BorderBox;
import emo.commonkit.border.BorderLine;
import emo.commonkit.border.BorderPainter;
import emo.commonkit.cache.ValuePool;
import app.doors.CellRange;
import app.table.view.node.LayoutStrategy;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;

/**
 * Tool class for collecting cell metrics information and border information
 */
public class CellMetrics {

	/**
	 * Builds one BorderBox per column the cell spans. For each column it picks the four edge lines
	 * and resolves the lines meeting at each corner, using the cell's border, its neighbours in
	 * the same row and in the row views above and below, and the table's border. Returns null for
	 * type 36 cells and when the cell info, table context or table model is missing, so callers
	 * must accept null.
	 */
	static BorderBox[] buildCellBorders(TableCellView2 cell) {
		if (cell.getType1() == 36) {
			return null;
		}
		ElementContainer cellElement = cell.getCellInfo();
		if (cellElement == null) {
			return null;
		}
		LayoutStrategy engine = cell.getTableContext();
		if (engine == null) {
			return null;
		}
		TableModel m = engine.getTableModel();
		if (m == null) {
			return null;
		}
		BorderStyle m_top_b = m.getTableAttr().getBorder();
		BorderStyle c_top_b = cellElement.getAttributes().getBorder();
		int len = cell.getColumnSpan();
		int start_idx = cell.getStartColumn6();
		// One BorderBox per spanned column. A span of 0 returns an empty array and a negative span
		// makes this allocation throw NegativeArraySizeException.
		BorderBox[] ret = new BorderBox[len];
		RowView row = cell.getParentFrag();
		RowView up_row_view = (RowView) row.getPreView();
		RowView down_row_view = (RowView) row.getNextView();
		RowElement row_ele = row.getRowElement();
		RowElement up_row_ele;
		if (up_row_view != null) {
			up_row_ele = up_row_view.getRowElement();
		} else {
			up_row_ele = null;
		}
		RowElement down_row_ele;
		if (down_row_view != null) {
			down_row_ele = down_row_view.getRowElement();
		} else {
			down_row_ele = null;
		}
		int rowIdx = row_ele.getIndex();
		int pre_outer;
		int preIdx;
		if (up_row_ele != null) {
			preIdx = up_row_ele.getIndex();
			// pre_outer is 1 when the view above does not hold the model row directly before this
			// one. For example, rowIdx 5 with preIdx 4 gives 0, and with preIdx 2 gives 1. Without
			// a row above it stays 0, and the 0 in preIdx is only read inside up_row_ele checks.
			pre_outer = preIdx + 1 != rowIdx ? 1 : 0;
		} else {
			pre_outer = 0;
			preIdx = 0;
		}
		int next_outer;
		int nextIdx;
		if (down_row_ele != null) {
			nextIdx = down_row_ele.getIndex();
			// Same test downward: rowIdx 5 with nextIdx 6 gives 0, and with nextIdx 8 gives 1.
			next_outer = nextIdx - 1 != rowIdx ? 1 : 0;
		} else {
			next_outer = 0;
			nextIdx = 0;
		}
		boolean top_outer = !cell.isSideSet((byte) 1);
		boolean bottom_outer = !cell.isSideSet((byte) 2);
		short dir = row.getDirection();
		int idx = cellElement.getIndex();
		int j = 0;
		ElementContainer up_cell = null;
		BorderStyle up_b = null;
		ElementContainer up_left_cell = null;
		BorderStyle up_left_b = null;
		ElementContainer up_right_cell = null;
		BorderStyle up_right_b = null;
		ElementContainer below_cell = null;
		BorderStyle below_b = null;
		ElementContainer down_cell = null;
		BorderStyle down_b = null;
		ElementContainer below_right_cell = null;
		BorderStyle below_right_b = null;
		// walk the spanned columns; neighbours above, beside and below are kept in visual order
		while (j < len) {
			ret[j] = BorderBox.create();
			ret[j].setInsets(0.0F, -0.5F, 0.0F, -0.5F);
			BorderStyle left_b;
			ElementContainer below_left_cell;
			BorderStyle below_left_b;
			ElementContainer left_cell;
			BorderStyle right_b;
			ElementContainer right_cell;
			// dir 0 keeps natural order: the element at idx-1 is the left neighbour, and column
			// start_idx-1 fills the up-left and below-left slots. Any other dir mirrors this.
			// idx-1 becomes the right neighbour, column start_idx-1 fills the up-right and
			// below-right slots, and the neighbour's left and right border sides are swapped when
			// lines are picked.
			if (dir == 0) {
				if (up_row_ele != null) {
					int tmp;
					// On the first column, the up slots are filled by column lookups. Later
					// columns shift the window one step to the right and look up only the new
					// up-right cell.
					if (j == 0) {
						up_cell = up_row_ele.getCellAtColumn(start_idx - 1);
						if (up_cell != null) {
							up_b = up_cell.getAttributes().getBorder();
							// A virtual cell at the left column is kept only as the up-left
							// neighbour. up_cell is cleared and tmp becomes -1, so the up-right
							// cell is found by column instead of by element index.
							if (up_cell.isVirtual()) {
								up_left_cell = up_cell;
								up_left_b = up_b;
								tmp = -1;
								up_cell = null;
								up_b = null;
							} else {
								// tmp is the element index of the current up cell within its row,
								// and -1 means none. The next cell is reached with getCell(tmp +
								// 1), which follows element order, not columns.
								tmp = up_cell.getIndex();
								CellRange range = up_cell.getRange();
								// A merged cell whose range still covers start_idx in the row
								// above fills both the up-left and the up slot.
								if (range != null && range.contains(preIdx, start_idx)) {
									up_left_cell = up_cell;
									up_left_b = up_b;
								} else {
									tmp++;
									ElementContainer next_cell = up_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getAttributes().getBorder();
										up_left_cell = up_cell;
										up_cell = next_cell;
										up_left_b = up_b;
										up_b = next_b;
									} else {
										up_left_b = up_b;
										up_b = null;
										up_left_cell = up_cell;
										up_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = up_row_ele.getCellAtColumn(start_idx);
							if (next_cell == null) {
								up_left_cell = up_cell;
								up_b = null;
								up_left_b = null;
								up_cell = next_cell;
								tmp = -1;
							} else {
								up_b = next_cell.getAttributes().getBorder();
								tmp = next_cell.getIndex();
								up_left_b = null;
								up_left_cell = up_cell;
								up_cell = next_cell;
							}
						}
					} else if (up_right_cell != null) {
						tmp = up_right_cell.getIndex();
						up_left_cell = up_cell;
						up_left_b = up_b;
						up_cell = up_right_cell;
						up_b = up_right_b;
					} else {
						up_left_cell = up_cell;
						up_left_b = up_b;
						up_cell = up_right_cell;
						up_b = up_right_b;
						tmp = -1;
					}
					// Up-right is the up cell itself when its merged range reaches start_idx + 1,
					// otherwise the element after it. A virtual up cell leaves no up-right
					// neighbour, and without an up cell a column lookup is used.
					if (up_cell != null) {
						if (up_cell.isVirtual()) {
							up_right_cell = null;
							up_right_b = null;
						} else {
							CellRange range = up_cell.getRange();
							if (range != null && range.contains(preIdx, start_idx + 1)) {
								up_right_cell = up_cell;
								up_right_b = up_b;
							} else {
								up_right_cell = up_row_ele.getCell(tmp + 1);
								if (up_right_cell == null) {
									up_right_b = null;
								} else {
									up_right_b = up_right_cell.getAttributes().getBorder();
								}
							}
						}
					} else {
						up_right_cell = up_row_ele.getCellAtColumn(start_idx + 1);
						if (up_right_cell == null) {
							up_right_b = null;
						} else {
							up_right_b = up_right_cell.getAttributes().getBorder();
						}
					}
				}
				// Only the first column has a real left neighbour, the element before this cell in
				// its row. Interior columns see the cell itself, which suppresses the vertical
				// line between spanned columns.
				if (j == 0) {
					left_cell = row_ele.getCell(idx - 1);
					if (left_cell != null) {
						left_b = left_cell.getAttributes().getBorder();
					} else {
						left_b = null;
					}
				} else {
					left_cell = cellElement;
					left_b = c_top_b;
				}
				// Only the last column looks at the element after this cell; earlier columns see
				// the cell itself on the right.
				if (j + 1 >= len) {
					right_cell = row_ele.getCell(idx + 1);
					right_b = right_cell != null ? right_cell.getAttributes().getBorder() : null;
				} else {
					right_cell = cellElement;
					right_b = c_top_b;
				}
				// The row below is walked the same way as the row above, using nextIdx for the
				// merged-range checks.
				if (down_row_ele != null) {
					int tmp;
					if (j == 0) {
						below_cell = down_row_ele.getCellAtColumn(start_idx - 1);
						if (below_cell == null) {
							down_cell = down_row_ele.getCellAtColumn(start_idx);
							if (down_cell != null) {
								down_b = down_cell.getAttributes().getBorder();
								tmp = down_cell.getIndex();
								below_b = null;
							} else {
								tmp = -1;
								below_b = null;
								down_b = null;
							}
						} else {
							below_b = below_cell.getAttributes().getBorder();
							if (!below_cell.isVirtual()) {
								tmp = below_cell.getIndex();
								CellRange range = below_cell.getRange();
								if (range != null && range.contains(nextIdx, start_idx)) {
									down_cell = below_cell;
									down_b = below_b;
									below_cell = down_cell;
									below_b = down_b;
								} else {
									tmp++;
									down_cell = down_row_ele.getCell(tmp);
									if (down_cell != null) {
										down_b = down_cell.getAttributes().getBorder();
									} else {
										down_b = null;
									}
								}
							} else {
								down_cell = null;
								down_b = null;
								tmp = -1;
							}
						}
					} else if (below_right_cell != null) {
						tmp = below_right_cell.getIndex();
						below_cell = down_cell;
						below_b = down_b;
						down_cell = below_right_cell;
						down_b = below_right_b;
					} else {
						below_cell = down_cell;
						below_b = down_b;
						down_cell = below_right_cell;
						down_b = below_right_b;
						tmp = -1;
					}
					if (down_cell != null) {
						if (down_cell.isVirtual()) {
							below_right_cell = null;
							below_right_b = null;
						} else {
							CellRange range = down_cell.getRange();
							if (range != null && range.contains(nextIdx, start_idx + 1)) {
								below_right_cell = down_cell;
								below_right_b = down_b;
							} else {
								below_right_cell = down_row_ele.getCell(tmp + 1);
								if (below_right_cell == null) {
									below_right_b = null;
								} else {
									below_right_b = below_right_cell.getAttributes().getBorder();
								}
							}
						}
					} else {
						below_right_cell = down_row_ele.getCellAtColumn(start_idx + 1);
						if (below_right_cell == null) {
							below_right_b = null;
						} else {
							below_right_b = below_right_cell.getAttributes().getBorder();
						}
					}
				}
				// Rotates the slots so below_left, below and below_right describe columns
				// start_idx-1, start_idx and start_idx+1 of the row below for the line code that
				// follows.
				below_left_cell = below_cell;
				below_left_b = below_b;
				below_cell = down_cell;
				below_b = down_b;
			} else {
				if (up_row_ele != null) {
					int tmp;
					if (j == 0) {
						up_cell = up_row_ele.getCellAtColumn(start_idx - 1);
						if (up_cell != null) {
							up_b = up_cell.getAttributes().getBorder();
							if (up_cell.isVirtual()) {
								up_right_cell = up_cell;
								up_right_b = up_b;
								tmp = -1;
								up_cell = null;
								up_b = null;
							} else {
								tmp = up_cell.getIndex();
								CellRange range = up_cell.getRange();
								if (range != null && range.contains(preIdx, start_idx)) {
									up_right_cell = up_cell;
									up_right_b = up_b;
								} else {
									tmp++;
									ElementContainer next_cell = up_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getAttributes().getBorder();
										up_right_cell = up_cell;
										up_cell = next_cell;
										up_right_b = up_b;
										up_b = next_b;
									} else {
										up_right_b = up_b;
										up_b = null;
										up_right_cell = up_cell;
										up_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = up_row_ele.getCellAtColumn(start_idx);
							if (next_cell != null) {
								up_b = next_cell.getAttributes().getBorder();
								tmp = next_cell.getIndex();
								up_right_cell = up_cell;
								up_cell = next_cell;
								up_right_b = null;
							} else {
								up_right_cell = up_cell;
								up_right_b = null;
								up_b = null;
								up_cell = next_cell;
								tmp = -1;
							}
						}
					} else if (up_left_cell != null) {
						tmp = up_left_cell.getIndex();
						up_right_cell = up_cell;
						up_right_b = up_b;
						up_cell = up_left_cell;
						up_b = up_left_b;
					} else {
						up_right_cell = up_cell;
						up_right_b = up_b;
						up_cell = up_left_cell;
						up_b = up_left_b;
						tmp = -1;
					}
					if (up_cell != null) {
						if (up_cell.isVirtual()) {
							up_left_cell = null;
							up_left_b = null;
						} else {
							CellRange range = up_cell.getRange();
							if (range != null && range.contains(preIdx, start_idx + 1)) {
								up_left_cell = up_cell;
								up_left_b = up_b;
							} else {
								up_left_cell = up_row_ele.getCell(tmp + 1);
								if (up_left_cell == null) {
									up_left_b = null;
								} else {
									up_left_b = up_left_cell.getAttributes().getBorder();
								}
							}
						}
					} else {
						up_left_cell = up_row_ele.getCellAtColumn(start_idx + 1);
						if (up_left_cell == null) {
							up_left_b = null;
						} else {
							up_left_b = up_left_cell.getAttributes().getBorder();
						}
					}
				}
				if (j == 0) {
					right_cell = row_ele.getCell(idx - 1);
					right_b = right_cell != null ? right_cell.getAttributes().getBorder() : null;
				} else {
					right_cell = cellElement;
					right_b = c_top_b;
				}
				if (j + 1 >= len) {
					left_cell = row_ele.getCell(idx + 1);
					if (left_cell != null) {
						left_b = left_cell.getAttributes().getBorder();
					} else {
						left_b = null;
					}
				} else {
					left_cell = cellElement;
					left_b = c_top_b;
				}
				if (down_row_ele != null) {
					int tmp;
					if (j == 0) {
						below_cell = down_row_ele.getCellAtColumn(start_idx - 1);
						if (below_cell != null) {
							below_b = below_cell.getAttributes().getBorder();
							if (below_cell.isVirtual()) {
								below_right_cell = below_cell;
								below_right_b = below_b;
								tmp = -1;
								below_cell = null;
								below_b = null;
							} else {
								tmp = below_cell.getIndex();
								CellRange range = below_cell.getRange();
								if (range != null && range.contains(nextIdx, start_idx)) {
									below_right_cell = below_cell;
									below_right_b = below_b;
								} else {
									tmp++;
									ElementContainer next_cell = down_row_ele.getCell(tmp);
									if (next_cell != null) {
										BorderStyle next_b = next_cell.getAttributes().getBorder();
										below_right_cell = below_cell;
										below_cell = next_cell;
										below_right_b = below_b;
										below_b = next_b;
									} else {
										below_right_b = below_b;
										below_b = null;
										below_right_cell = below_cell;
										below_cell = next_cell;
									}
								}
							}
						} else {
							ElementContainer next_cell = down_row_ele.getCellAtColumn(start_idx);
							if (next_cell == null) {
								below_right_cell = below_cell;
								below_b = null;
								below_right_b = null;
								below_cell = next_cell;
								tmp = -1;
							} else {
								below_b = next_cell.getAttributes().getBorder();
								tmp = next_cell.getIndex();
								below_right_b = null;
								below_right_cell = below_cell;
								below_cell = next_cell;
							}
						}
					} else if (below_cell == null) {
						below_right_cell = below_cell;
						below_right_b = below_b;
						tmp = -1;
					} else {
						tmp = below_cell.getIndex();
						below_right_cell = below_cell;
						below_right_b = below_b;
					}
					if (below_cell != null) {
						if (below_cell.isVirtual()) {
							below_left_cell = null;
							below_left_b = null;
						} else {
							CellRange range = below_cell.getRange();
							if (range != null && range.contains(nextIdx, start_idx + 1)) {
								below_left_cell = below_cell;
								below_left_b = below_b;
								below_cell = below_left_cell;
								below_b = below_left_b;
							} else {
								below_left_cell = down_row_ele.getCell(tmp + 1);
								if (below_left_cell == null) {
									below_left_b = null;
								} else {
									below_left_b = below_left_cell.getAttributes().getBorder();
								}
							}
						}
					} else {
						below_left_cell = down_row_ele.getCellAtColumn(start_idx + 1);
						if (below_left_cell == null) {
							below_left_b = null;
						} else {
							below_left_b = below_left_cell.getAttributes().getBorder();
						}
					}
				} else {
					below_left_cell = below_cell;
					below_left_b = below_b;
					below_cell = down_cell;
					below_b = down_b;
				}
			}
			BorderLine top_line;
			if (!top_outer) {
				com.android.a.a.g color1;
				int type1;
				float width1;
				com.android.a.a.g color2;
				int type2;
				float width2;
				// No row above: the cell's top border is weighed against the table's outer top
				// border. The two color locals are named crosswise, but the call still passes the
				// cell's type, width and color first and the table's second.
				if (up_row_ele == null) {
					type1 = c_top_b.topType;
					width1 = c_top_b.topWidth;
					color2 = c_top_b.topColor;
					type2 = m_top_b.topType;
					width2 = m_top_b.topWidth;
					color1 = m_top_b.topColor;
					top_line = pickLayout(type1, width1, color2, type2, width2, color1);
				} else if (up_b == null) {
					top_line = pickLayout(c_top_b.topType, c_top_b.topWidth, c_top_b.topColor, m_top_b.insideHType,
							m_top_b.insideHWidth, m_top_b.insideHColor);
				} else if (!up_cell.isVirtual()) {
					top_line = pickLayoutThree(up_b.bottomType, up_b.bottomWidth, up_b.bottomColor, c_top_b.topType,
							c_top_b.topWidth, c_top_b.topColor, m_top_b.insideHType, m_top_b.insideHWidth,
							m_top_b.insideHColor);
				} else {
					// A virtual cell above is treated like an empty position.
					type1 = c_top_b.topType;
					width1 = c_top_b.topWidth;
					color2 = c_top_b.topColor;
					type2 = m_top_b.insideHType;
					width2 = m_top_b.insideHWidth;
					color1 = m_top_b.insideHColor;
					top_line = pickLayout(type1, width1, color2, type2, width2, color1);
				}
			} else {
				top_line = null;
			}
			BorderBox box1;
			int type10;
			float width10;
			com.android.a.a.g color10;
			int type11;
			float width11;
			com.android.a.a.g color11;
			BorderBox box2;
			BorderLine right_line;
			BorderLine left_line;
			if (dir == 0) {
				// Interior columns, where left_cell is the cell itself, get no left line.
				if (left_cell != cellElement) {
					if (left_b != null) {
						left_line = pickLayoutThree(left_b.rightType, left_b.rightWidth, left_b.rightColor,
								c_top_b.leftType, c_top_b.leftWidth, c_top_b.leftColor, m_top_b.insideVType,
								m_top_b.insideVWidth, m_top_b.insideVColor);
					} else {
						left_line = pickLayout(c_top_b.leftType, c_top_b.leftWidth, c_top_b.leftColor,
								m_top_b.leftType, m_top_b.leftWidth, m_top_b.leftColor);
					}
				} else {
					left_line = null;
				}
				// Interior columns and real right neighbours both mark side 1 invisible, the index
				// setSideEmpty also uses for the right edge. right_line is still passed to
				// setEdges and to the corner code.
				if (right_cell == cellElement) {
					box2 = ret[j];
					box2.setSideVisible(1, false);
					right_line = null;
				} else if (right_b == null) {
					type10 = c_top_b.rightType;
					width10 = c_top_b.rightWidth;
					color10 = c_top_b.rightColor;
					type11 = m_top_b.rightType;
					width11 = m_top_b.rightWidth;
					color11 = m_top_b.rightColor;
					right_line = pickLayout(type10, width10, color10, type11, width11, color11);
				} else if (right_cell.isVirtual()) {
					right_line = pickLayout(c_top_b.rightType, c_top_b.rightWidth, c_top_b.rightColor,
							m_top_b.rightType, m_top_b.rightWidth, m_top_b.rightColor);
				} else {
					right_line = pickLayoutThree(right_b.leftType, right_b.leftWidth, right_b.leftColor,
							c_top_b.rightType, c_top_b.rightWidth, c_top_b.rightColor, m_top_b.insideVType,
							m_top_b.insideVWidth, m_top_b.insideVColor);
					box1 = ret[j];
					box1.setSideVisible(1, false);
				}
			} else {
				// In mirrored order, the visual left neighbour touches this cell's right side. So
				// the neighbour's left border is paired with the cell's right border, and a
				// virtual neighbour falls back to the table's outer right border.
				if (left_cell != cellElement) {
					if (left_b != null && !left_cell.isVirtual()) {
						left_line = pickLayoutThree(left_b.leftType, left_b.leftWidth, left_b.leftColor,
								c_top_b.rightType, c_top_b.rightWidth, c_top_b.rightColor, m_top_b.insideVType,
								m_top_b.insideVWidth, m_top_b.insideVColor);
					} else {
						left_line = pickLayout(c_top_b.rightType, c_top_b.rightWidth, c_top_b.rightColor,
								m_top_b.rightType, m_top_b.rightWidth, m_top_b.rightColor);
					}
				} else {
					left_line = null;
				}
				if (right_cell == cellElement) {
					box2 = ret[j];
					box2.setSideVisible(1, false);
					right_line = null;
				} else if (right_b == null) {
					type10 = c_top_b.leftType;
					width10 = c_top_b.leftWidth;
					color10 = c_top_b.leftColor;
					type11 = m_top_b.leftType;
					width11 = m_top_b.leftWidth;
					color11 = m_top_b.leftColor;
					right_line = pickLayout(type10, width10, color10, type11, width11, color11);
				} else {
					right_line = pickLayoutThree(right_b.rightType, right_b.rightWidth, right_b.rightColor,
							c_top_b.leftType, c_top_b.leftWidth, c_top_b.leftColor, m_top_b.insideVType,
							m_top_b.insideVWidth, m_top_b.insideVColor);
					box1 = ret[j];
					box1.setSideVisible(1, false);
				}
			}
			BorderLine bottom_line;
			// The bottom line is picked like the top: the table's outer bottom when there is no
			// row below, the inside horizontal when nothing real is below, and three-way against a
			// real cell below.
			if (!bottom_outer) {
				int type4;
				float width4;
				com.android.a.a.g color4;
				int type5;
				float width5;
				com.android.a.a.g color5;
				if (down_row_ele == null) {
					type4 = c_top_b.bottomType;
					width4 = c_top_b.bottomWidth;
					color4 = c_top_b.bottomColor;
					type5 = m_top_b.bottomType;
					width5 = m_top_b.bottomWidth;
					color5 = m_top_b.bottomColor;
					bottom_line = pickLayout(type4, width4, color4, type5, width5, color5);
				} else if (below_b == null) {
					bottom_line = pickLayout(c_top_b.bottomType, c_top_b.bottomWidth, c_top_b.bottomColor,
							m_top_b.insideHType, m_top_b.insideHWidth, m_top_b.insideHColor);
				} else if (!below_cell.isVirtual()) {
					bottom_line = pickLayoutThree(c_top_b.bottomType, c_top_b.bottomWidth, c_top_b.bottomColor,
							below_b.topType, below_b.topWidth, below_b.topColor, m_top_b.insideHType,
							m_top_b.insideHWidth, m_top_b.insideHColor);
					// A real cell below marks side 3 invisible. The bottom-left corner then gets
					// null lines, and the bottom-right corner resolves only while side 1 is still
					// visible.
					ret[j].setSideVisible(3, false);
				} else {
					type4 = c_top_b.bottomType;
					width4 = c_top_b.bottomWidth;
					color4 = c_top_b.bottomColor;
					type5 = m_top_b.insideHType;
					width5 = m_top_b.insideHWidth;
					color5 = m_top_b.insideHColor;
					bottom_line = pickLayout(type4, width4, color4, type5, width5, color5);
				}
			} else {
				bottom_line = null;
			}
			// horizontal line left of the top-left corner
			BorderLine left_top_line;
			// Block exits decide how left_top_line is finished. left_top_done means it is already
			// assigned and left_top_none gives null. left_top_calc calls pickLayout with both
			// halves set, and left_top_inside first sets the second half to the table's inside
			// horizontal border.
			left_top_done: {
				left_top_none: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type2;
					float width2;
					com.android.a.a.g color2;
					left_top_calc: {
						left_top_inside: {
							if (up_left_cell != null && left_cell != null) {
								int type4;
								float width4;
								com.android.a.a.g color4;
								int type3;
								float width3;
								com.android.a.a.g color3;
								int type7;
								float width7;
								com.android.a.a.g color7;
								// When the row above is not adjacent in the model, a virtual
								// up-left cell is resolved against the left neighbour's top alone,
								// and two cells sharing a group id get no line.
								if (pre_outer != 0) {
									if (dir == 0) {
										if (up_left_cell.isVirtual()) {
											left_top_line = pickLayout(left_b.topType, left_b.topWidth, left_b.topColor,
													m_top_b.insideHType, m_top_b.insideHWidth, m_top_b.insideHColor);
											break left_top_done;
										}
										if (left_cell.isGrouped() && up_left_cell.getGroupId() == left_cell.getGroupId()) {
											break left_top_none;
										}
										type4 = up_left_b.bottomType;
										width4 = up_left_b.bottomWidth;
										color4 = up_left_b.bottomColor;
										type3 = left_b.topType;
										width3 = left_b.topWidth;
										color3 = left_b.topColor;
										type7 = m_top_b.insideHType;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
										left_top_line = pickLayoutThree(type4, width4, color4, type3, width3, color3, type7,
												width7, color7);
										break left_top_done;
									}
									if (up_left_cell.isVirtual()) {
										if (!left_cell.isVirtual()) {
											type1 = left_b.topType;
											width1 = left_b.topWidth;
											color1 = left_b.topColor;
											break left_top_inside;
										}
										break left_top_none;
									}
									if (left_cell.isVirtual()) {
										type1 = up_left_b.bottomType;
										width1 = up_left_b.bottomWidth;
										color1 = up_left_b.bottomColor;
										break left_top_inside;
									}
									if (left_cell.isGrouped() && up_left_cell.getGroupId() == left_cell.getGroupId()) {
										break left_top_none;
									}
								} else {
									// When the row above is adjacent, a grouped left neighbour
									// gets no line whatever the group ids.
									if (left_cell.isGrouped()) {
										break left_top_none;
									}
									boolean up_left_virtual = up_left_cell.isVirtual();
									if (dir == 0) {
										if (up_left_virtual) {
											type1 = left_b.topType;
											width1 = left_b.topWidth;
											color1 = left_b.topColor;
											break left_top_inside;
										}
									} else {
										if (up_left_virtual) {
											if (!left_cell.isVirtual()) {
												type1 = left_b.topType;
												width1 = left_b.topWidth;
												color1 = left_b.topColor;
												break left_top_inside;
											}
											break left_top_none;
										}
										if (left_cell.isVirtual()) {
											type1 = up_left_b.bottomType;
											width1 = up_left_b.bottomWidth;
											color1 = up_left_b.bottomColor;
											break left_top_inside;
										}
									}
								}
								// Default case: the up-left cell's bottom, the left neighbour's
								// top and the table's inside horizontal border are resolved
								// together.
								type4 = up_left_b.bottomType;
								width4 = up_left_b.bottomWidth;
								color4 = up_left_b.bottomColor;
								type3 = left_b.topType;
								width3 = left_b.topWidth;
								color3 = left_b.topColor;
								type7 = m_top_b.insideHType;
								width7 = m_top_b.insideHWidth;
								color7 = m_top_b.insideHColor;
								left_top_line = pickLayoutThree(type4, width4, color4, type3, width3, color3, type7, width7,
										color7);
								break left_top_done;
							}
							// Reached when up_left_cell or left_cell is null. With nothing
							// above-left, a real left neighbour's top is used, against the table's
							// outer top when there is no row above. Otherwise the up-left cell's
							// bottom is used unless that cell is virtual.
							if (up_left_b == null) {
								if (left_b == null || left_cell.isVirtual()) {
									break left_top_none;
								}
								if (up_row_ele == null) {
									type1 = left_b.topType;
									width1 = left_b.topWidth;
									color1 = left_b.topColor;
									type2 = m_top_b.topType;
									width2 = m_top_b.topWidth;
									color2 = m_top_b.topColor;
									break left_top_calc;
								}
								type1 = left_b.topType;
								width1 = left_b.topWidth;
								color1 = left_b.topColor;
							} else {
								if (up_left_cell.isVirtual()) {
									break left_top_none;
								}
								type1 = up_left_b.bottomType;
								width1 = up_left_b.bottomWidth;
								color1 = up_left_b.bottomColor;
							}
						}
						type2 = m_top_b.insideHType;
						width2 = m_top_b.insideHWidth;
						color2 = m_top_b.insideHColor;
					}
					left_top_line = pickLayout(type1, width1, color1, type2, width2, color2);
					break left_top_done;
				}
				left_top_line = null;
			}
			// vertical line above the top-left corner
			BorderLine above_left_line;
			int type12;
			float width12;
			com.android.a.a.g color12;
			int type13;
			float width13;
			com.android.a.a.g color13;
			// The vertical line above the corner lies between the up-left and up cells. One merged
			// cell in both slots gives no line, and a virtual cell is weighed against the table's
			// outer right border.
			if (up_left_cell != null && up_cell != null) {
				int type14;
				float width14;
				com.android.a.a.g color14;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (up_cell.isVirtual()) {
						above_left_line = pickLayout(up_left_b.rightType, up_left_b.rightWidth, up_left_b.rightColor,
								m_top_b.rightType, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (up_left_cell == up_cell) {
						above_left_line = null;
					} else {
						type14 = up_left_b.rightType;
						width14 = up_left_b.rightWidth;
						color14 = up_left_b.rightColor;
						type9 = up_b.leftType;
						width9 = up_b.leftWidth;
						color9 = up_b.leftColor;
						type7 = m_top_b.insideVType;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						above_left_line = pickLayoutThree(type14, width14, color14, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (up_left_cell.isVirtual()) {
					type12 = up_b.rightType;
					width12 = up_b.rightWidth;
					color12 = up_b.rightColor;
					type13 = m_top_b.rightType;
					width13 = m_top_b.rightWidth;
					color13 = m_top_b.rightColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				} else if (up_left_cell == up_cell) {
					above_left_line = null;
				} else {
					type14 = up_b.rightType;
					width14 = up_b.rightWidth;
					color14 = up_b.rightColor;
					type9 = up_left_b.leftType;
					width9 = up_left_b.leftWidth;
					color9 = up_left_b.leftColor;
					type7 = m_top_b.insideVType;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					above_left_line = pickLayoutThree(type14, width14, color14, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				if (up_left_b != null) {
					if (up_left_cell.isVirtual()) {
						above_left_line = null;
					} else {
						type12 = up_left_b.rightType;
						width12 = up_left_b.rightWidth;
						color12 = up_left_b.rightColor;
						type13 = m_top_b.rightType;
						width13 = m_top_b.rightWidth;
						color13 = m_top_b.rightColor;
						above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
					}
				} else if (up_b == null) {
					above_left_line = null;
				} else {
					type12 = up_b.leftType;
					width12 = up_b.leftWidth;
					color12 = up_b.leftColor;
					type13 = m_top_b.leftType;
					width13 = m_top_b.leftWidth;
					color13 = m_top_b.leftColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				}
			} else if (up_b != null) {
				if (up_cell.isVirtual()) {
					above_left_line = null;
				} else {
					type12 = up_b.rightType;
					width12 = up_b.rightWidth;
					color12 = up_b.rightColor;
					type13 = m_top_b.rightType;
					width13 = m_top_b.rightWidth;
					color13 = m_top_b.rightColor;
					above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
				}
			} else if (up_left_b == null) {
				above_left_line = null;
			} else {
				type12 = up_left_b.leftType;
				width12 = up_left_b.leftWidth;
				color12 = up_left_b.leftColor;
				type13 = m_top_b.leftType;
				width13 = m_top_b.leftWidth;
				color13 = m_top_b.leftColor;
				above_left_line = pickLayout(type12, width12, color12, type13, width13, color13);
			}
			// resolve which lines meet at the top-left corner
			BorderPainter top_left_corner = combineLayouts(above_left_line, top_line, left_line, left_top_line);
			BorderLine top_left_h;
			BorderLine top_left_v;
			// Lines are picked by hand only when no painter was built and the verticals above and
			// below the corner differ in extent; otherwise both stay null.
			if (top_left_corner == null && !isSameExtent(above_left_line, left_line)) {
				// This branch needs two distinct real cells above the corner and a left neighbour
				// other than the cell itself, so four different cells meet here. Only then is the
				// stronger of the two horizontals kept.
				if (up_left_cell != null && !up_left_cell.isVirtual() && up_cell != null && !up_cell.isVirtual()
						&& up_left_cell != up_cell && left_cell != cellElement) {
					if (left_top_line != null && top_line != null) {
						// A key of 1 keeps the first line, 2 keeps the second, and any other value
						// leaves the corner without a horizontal line.
						int key = compareCellPriority(left_top_line.getType(), left_top_line.getWidth(),
								left_top_line.getColor(), top_line.getType(), top_line.getWidth(), top_line.getColor());
						if (key == 1) {
							top_left_h = left_top_line;
						} else if (key == 2) {
							top_left_h = top_line;
						} else {
							top_left_h = null;
						}
					} else if (left_top_line != null) {
						top_left_h = left_top_line;
					} else if (top_line != null) {
						top_left_h = top_line;
					} else {
						top_left_h = null;
					}
				} else if (isSameExtent(left_top_line, left_line) || isSameExtent(above_left_line, left_top_line)
						|| top_line == null) {
					top_left_h = left_top_line;
				} else {
					top_left_h = top_line;
				}
				// The vertical above is kept only when a horizontal was chosen and at least one
				// vertical meets the corner.
				if (top_left_h != null && (above_left_line != null || left_line != null)) {
					top_left_v = above_left_line;
				} else {
					top_left_v = null;
				}
			} else {
				top_left_h = null;
				top_left_v = null;
			}
			// Only lines not handed to setTopLeftCorner are recycled. top_line is never recycled
			// because it is also the top edge given to setEdges and is read again by the top-right
			// corner. left_top_line and above_left_line are recycled even when combineLayouts
			// built a painter from them, so a painter that kept those objects would refer to
			// recycled lines.
			if (top_left_h == top_line && top_line != null) {
				ValuePool.isDefault(top_line);
				if (left_top_line != null) {
					left_top_line.recycle();
				}
			} else if (top_left_h != left_top_line && left_top_line != null) {
				left_top_line.recycle();
			}
			if (top_left_v != above_left_line && above_left_line != null) {
				above_left_line.recycle();
			}
			ret[j].setTopLeftCorner(top_left_h, top_left_v);
			// vertical line above the top-right corner
			BorderLine above_right_line;
			int type14;
			float width14;
			com.android.a.a.g color14;
			int type15;
			float width15;
			com.android.a.a.g color15;
			if (up_cell != null && up_right_cell != null) {
				int type16;
				float width16;
				com.android.a.a.g color16;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (up_right_cell.isVirtual()) {
						above_right_line = pickLayout(up_b.rightType, up_b.rightWidth, up_b.rightColor,
								m_top_b.rightType, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (up_cell == up_right_cell) {
						above_right_line = null;
					} else {
						type16 = up_b.rightType;
						width16 = up_b.rightWidth;
						color16 = up_b.rightColor;
						type9 = up_right_b.leftType;
						width9 = up_right_b.leftWidth;
						color9 = up_right_b.leftColor;
						type7 = m_top_b.insideVType;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						above_right_line = pickLayoutThree(type16, width16, color16, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (up_cell.isVirtual()) {
					type14 = up_right_b.rightType;
					width14 = up_right_b.rightWidth;
					color14 = up_right_b.rightColor;
					type15 = m_top_b.rightType;
					width15 = m_top_b.rightWidth;
					color15 = m_top_b.rightColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				} else if (up_cell == up_right_cell) {
					above_right_line = null;
				} else {
					type16 = up_right_b.rightType;
					width16 = up_right_b.rightWidth;
					color16 = up_right_b.rightColor;
					type9 = up_b.leftType;
					width9 = up_b.leftWidth;
					color9 = up_b.leftColor;
					type7 = m_top_b.insideVType;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					above_right_line = pickLayoutThree(type16, width16, color16, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				if (up_b != null) {
					if (!up_cell.isVirtual()) {
						type14 = up_b.rightType;
						width14 = up_b.rightWidth;
						color14 = up_b.rightColor;
						type15 = m_top_b.rightType;
						width15 = m_top_b.rightWidth;
						color15 = m_top_b.rightColor;
						above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
					} else {
						above_right_line = null;
					}
				} else if (up_right_b == null) {
					above_right_line = null;
				} else {
					type14 = up_right_b.leftType;
					width14 = up_right_b.leftWidth;
					color14 = up_right_b.leftColor;
					type15 = m_top_b.leftType;
					width15 = m_top_b.leftWidth;
					color15 = m_top_b.leftColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				}
			} else if (up_right_b != null) {
				if (!up_right_cell.isVirtual()) {
					type14 = up_right_b.rightType;
					width14 = up_right_b.rightWidth;
					color14 = up_right_b.rightColor;
					type15 = m_top_b.rightType;
					width15 = m_top_b.rightWidth;
					color15 = m_top_b.rightColor;
					above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
				} else {
					above_right_line = null;
				}
			} else if (up_b == null) {
				above_right_line = null;
			} else {
				type14 = up_b.leftType;
				width14 = up_b.leftWidth;
				color14 = up_b.leftColor;
				type15 = m_top_b.leftType;
				width15 = m_top_b.leftWidth;
				color15 = m_top_b.leftColor;
				above_right_line = pickLayout(type14, width14, color14, type15, width15, color15);
			}
			// horizontal line right of the top-right corner
			BorderLine right_top_line;
			// Block exits for right_top_line. right_top_done and right_top_set mean it is already
			// assigned. right_top_three calls pickLayoutThree with all nine values set.
			// right_top_upper uses the up-right cell's bottom, and right_top_inside adds the
			// table's inside horizontal before right_top_calc calls pickLayout.
			right_top_done: {
				right_top_set: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type7;
					float width7;
					com.android.a.a.g color7;
					right_top_calc: {
						right_top_inside: {
							right_top_upper: {
								if (up_right_cell != null && right_cell != null) {
									int type4;
									float width4;
									com.android.a.a.g color4;
									int type2;
									float width2;
									com.android.a.a.g color2;
									int type8;
									float width8;
									com.android.a.a.g color8;
									right_top_three: {
										if (pre_outer != 0) {
											if (dir == 0) {
												int type3;
												float width3;
												com.android.a.a.g color3;
												if (up_right_cell.isVirtual()) {
													if (!right_cell.isVirtual()) {
														type3 = right_b.topType;
														width3 = right_b.topWidth;
														color3 = right_b.topColor;
														right_top_line = pickLayout(type3, width3, color3, m_top_b.insideHType,
																m_top_b.insideHWidth, m_top_b.insideHColor);
														break right_top_set;
													}
												} else {
													if (right_cell.isVirtual()) {
														type3 = up_right_b.bottomType;
														width3 = up_right_b.bottomWidth;
														color3 = up_right_b.bottomColor;
														right_top_line = pickLayout(type3, width3, color3, m_top_b.insideHType,
																m_top_b.insideHWidth, m_top_b.insideHColor);
														break right_top_set;
													}
													// Cells sharing a group id across non-adjacent rows
													// get no line here.
													if (!right_cell.isGrouped()
															|| up_right_cell.getGroupId() != right_cell.getGroupId()) {
														type4 = up_right_b.bottomType;
														width4 = up_right_b.bottomWidth;
														color4 = up_right_b.bottomColor;
														type2 = right_b.topType;
														width2 = right_b.topWidth;
														color2 = right_b.topColor;
														type8 = m_top_b.insideHType;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														break right_top_three;
													}
												}
												right_top_line = null;
												break right_top_done;
											}
											if (up_right_cell.isVirtual()) {
												type1 = right_b.topType;
												width1 = right_b.topWidth;
												color1 = right_b.topColor;
												break right_top_inside;
											}
											if (right_cell.isGrouped() && up_right_cell.getGroupId() == right_cell.getGroupId()) {
												right_top_line = null;
												break right_top_done;
											}
										} else {
											// When the row above is adjacent, a grouped right
											// neighbour gets no line whatever the group ids.
											if (right_cell.isGrouped()) {
												right_top_line = null;
												break right_top_done;
											}
											boolean up_right_virtual = up_right_cell.isVirtual();
											if (dir == 0) {
												if (up_right_virtual) {
													if (right_cell.isVirtual()) {
														right_top_line = null;
														break right_top_done;
													}
													type1 = right_b.topType;
													width1 = right_b.topWidth;
													color1 = right_b.topColor;
													break right_top_inside;
												}
												// A virtual right neighbour leaves only the up-right
												// cell's bottom, against the inside horizontal
												// border.
												if (right_cell.isVirtual()) {
													break right_top_upper;
												}
											} else if (up_right_virtual) {
												type1 = right_b.topType;
												width1 = right_b.topWidth;
												color1 = right_b.topColor;
												break right_top_inside;
											}
										}
										type4 = up_right_b.bottomType;
										width4 = up_right_b.bottomWidth;
										color4 = up_right_b.bottomColor;
										type2 = right_b.topType;
										width2 = right_b.topWidth;
										color2 = right_b.topColor;
										type8 = m_top_b.insideHType;
										width8 = m_top_b.insideHWidth;
										color8 = m_top_b.insideHColor;
									}
									right_top_line = pickLayoutThree(type4, width4, color4, type2, width2, color2, type8,
											width8, color8);
									break right_top_set;
								}
								// Reached when up_right_cell or right_cell is null.
								if (up_right_b == null) {
									if (right_b != null && !right_cell.isVirtual()) {
										type1 = right_b.topType;
										width1 = right_b.topWidth;
										color1 = right_b.topColor;
										// With a row above, the line meets the inside horizontal
										// border; without one, it meets the table's outer top.
										if (up_row_ele != null) {
											type7 = m_top_b.insideHType;
											width7 = m_top_b.insideHWidth;
											color7 = m_top_b.insideHColor;
											break right_top_calc;
										}
										type7 = m_top_b.topType;
										width7 = m_top_b.topWidth;
										color7 = m_top_b.topColor;
										break right_top_calc;
									}
									right_top_line = null;
									break right_top_done;
								}
								if (up_right_cell.isVirtual()) {
									right_top_line = null;
									break right_top_done;
								}
							}
							type1 = up_right_b.bottomType;
							width1 = up_right_b.bottomWidth;
							color1 = up_right_b.bottomColor;
						}
						type7 = m_top_b.insideHType;
						width7 = m_top_b.insideHWidth;
						color7 = m_top_b.insideHColor;
					}
					right_top_line = pickLayout(type1, width1, color1, type7, width7, color7);
				}
			}
			// resolve which lines meet at the top-right corner
			BorderPainter top_right_corner = combineLayouts(above_right_line, right_top_line, right_line, top_line);
			BorderLine top_right_h;
			BorderLine top_right_v;
			// Same resolution as the top-left corner, mirrored: a true four-cell joint keeps the
			// stronger of top_line and right_top_line.
			if (top_right_corner == null && !isSameExtent(above_right_line, right_line)) {
				if (up_cell != null && up_right_cell != null && !up_cell.isVirtual() && !up_right_cell.isVirtual()
						&& up_cell != up_right_cell && cellElement != right_cell) {
					if (top_line != null && right_top_line != null) {
						int key = compareCellPriority(top_line.getType(), top_line.getWidth(), top_line.getColor(),
								right_top_line.getType(), right_top_line.getWidth(), right_top_line.getColor());
						if (key == 1) {
							top_right_h = top_line;
						} else if (key == 2) {
							top_right_h = right_top_line;
						} else {
							top_right_h = null;
						}
					} else if (top_line != null) {
						top_right_h = top_line;
					} else if (right_top_line != null) {
						top_right_h = right_top_line;
					} else {
						top_right_h = null;
					}
				} else if (isSameExtent(above_right_line, top_line) || isSameExtent(top_line, right_line)
						|| right_top_line == null) {
					top_right_h = top_line;
				} else {
					top_right_h = right_top_line;
				}
				if (top_right_h != null && (above_right_line != null || right_line != null)) {
					top_right_v = above_right_line;
				} else {
					top_right_v = null;
				}
			} else {
				top_right_h = null;
				top_right_v = null;
			}
			// top_line is also the top edge, so only the corner-only lines are recycled. As above,
			// they are recycled even when a painter was built.
			if (top_right_h == top_line && top_line != null) {
				ValuePool.isDefault(top_line);
				if (right_top_line != null) {
					right_top_line.recycle();
				}
			} else if (top_right_h != right_top_line && right_top_line != null) {
				right_top_line.recycle();
			}
			if (top_right_v != above_right_line && above_right_line != null) {
				above_right_line.recycle();
			}
			ret[j].setTopRightCorner(top_right_h, top_right_v);
			// horizontal line left of the bottom-left corner
			BorderLine left_bottom_line;
			// Block exits for left_bottom_line. left_bottom_own uses the left neighbour's bottom,
			// left_bottom_inside adds the table's inside horizontal, and left_bottom_calc calls
			// pickLayout. left_bottom_none gives null and left_bottom_done means it is already
			// assigned.
			left_bottom_done: {
				left_bottom_none: {
					int type1;
					float width1;
					com.android.a.a.g color1;
					int type4;
					float width4;
					com.android.a.a.g color4;
					left_bottom_calc: {
						left_bottom_inside: {
							left_bottom_own: {
								if (left_cell != null && below_left_cell != null) {
									int type5;
									float width5;
									com.android.a.a.g color5;
									int type2;
									float width2;
									com.android.a.a.g color2;
									int type7;
									float width7;
									com.android.a.a.g color7;
									if (dir == 0) {
										if (below_left_cell.isVirtual()) {
											left_bottom_line = pickLayout(left_b.bottomType, left_b.bottomWidth,
													left_b.bottomColor, m_top_b.insideHType, m_top_b.insideHWidth,
													m_top_b.insideHColor);
											break left_bottom_done;
										}
										// A grouped below-left cell gets no line when the row
										// below is adjacent or when it shares the left neighbour's
										// group id.
										if (below_left_cell.isGrouped()
												&& (next_outer == 0 || left_cell.getGroupId() == below_left_cell.getGroupId())) {
											break left_bottom_none;
										}
										type5 = left_b.bottomType;
										width5 = left_b.bottomWidth;
										color5 = left_b.bottomColor;
										type2 = below_left_b.topType;
										width2 = below_left_b.topWidth;
										color2 = below_left_b.topColor;
										type7 = m_top_b.insideHType;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									} else {
										if (next_outer != 0) {
											if (left_cell.isVirtual()) {
												if (!below_left_cell.isVirtual()) {
													type1 = below_left_b.topType;
													width1 = below_left_b.topWidth;
													color1 = below_left_b.topColor;
													break left_bottom_inside;
												}
												break left_bottom_none;
											}
											// A virtual below-left cell leaves the left
											// neighbour's bottom, against the inside horizontal
											// border.
											if (below_left_cell.isVirtual()) {
												break left_bottom_own;
											}
											if (below_left_cell.isGrouped()
													&& left_cell.getGroupId() == below_left_cell.getGroupId()) {
												break left_bottom_none;
											}
										} else {
											if (below_left_cell.isGrouped()) {
												break left_bottom_none;
											}
											if (left_cell.isVirtual()) {
												if (!below_left_cell.isVirtual()) {
													type1 = below_left_b.topType;
													width1 = below_left_b.topWidth;
													color1 = below_left_b.topColor;
													break left_bottom_inside;
												}
												break left_bottom_none;
											}
											if (below_left_cell.isVirtual()) {
												break left_bottom_own;
											}
										}
										type5 = left_b.bottomType;
										width5 = left_b.bottomWidth;
										color5 = left_b.bottomColor;
										type2 = below_left_b.topType;
										width2 = below_left_b.topWidth;
										color2 = below_left_b.topColor;
										type7 = m_top_b.insideHType;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									}
									left_bottom_line = pickLayoutThree(type5, width5, color5, type2, width2, color2, type7,
											width7, color7);
									break left_bottom_done;
								}
								// Reached when left_cell or below_left_cell is null. With a row
								// below, the left neighbour's bottom meets the inside horizontal
								// border; without one, it meets the table's outer bottom.
								if (dir == 0) {
									if (left_b == null) {
										if (below_left_b != null && !below_left_cell.isVirtual()) {
											type1 = below_left_b.topType;
											width1 = below_left_b.topWidth;
											color1 = below_left_b.topColor;
											break left_bottom_inside;
										}
										break left_bottom_none;
									}
									if (down_row_ele != null) {
										break left_bottom_own;
									}
								} else {
									if (left_b == null) {
										if (below_left_b != null && !below_left_cell.isVirtual()) {
											type1 = below_left_b.topType;
											width1 = below_left_b.topWidth;
											color1 = below_left_b.topColor;
											break left_bottom_inside;
										}
										break left_bottom_none;
									}
									if (left_cell.isVirtual()) {
										break left_bottom_none;
									}
									if (down_row_ele != null) {
										break left_bottom_own;
									}
								}
								type1 = left_b.bottomType;
								width1 = left_b.bottomWidth;
								color1 = left_b.bottomColor;
								type4 = m_top_b.bottomType;
								width4 = m_top_b.bottomWidth;
								color4 = m_top_b.bottomColor;
								break left_bottom_calc;
							}
							type1 = left_b.bottomType;
							width1 = left_b.bottomWidth;
							color1 = left_b.bottomColor;
						}
						type4 = m_top_b.insideHType;
						width4 = m_top_b.insideHWidth;
						color4 = m_top_b.insideHColor;
					}
					left_bottom_line = pickLayout(type1, width1, color1, type4, width4, color4);
					break left_bottom_done;
				}
				left_bottom_line = null;
			}
			// vertical line below the bottom-left corner
			BorderLine below_left_line;
			below_left_done: {
				int type16;
				float width16;
				com.android.a.a.g color16;
				int type17;
				float width17;
				com.android.a.a.g color17;
				if (below_left_cell != null) {
					// down_cell is set from below_cell on both paths. The below-right section,
					// setSideEmpty(3, ...) and the next column all read it.
					down_cell = below_cell;
					if (down_cell != null) {
						int type18;
						float width18;
						com.android.a.a.g color18;
						int type9;
						float width9;
						com.android.a.a.g color9;
						int type7;
						float width7;
						com.android.a.a.g color7;
						if (dir == 0) {
							if (down_cell.isVirtual()) {
								below_left_line = pickLayout(below_left_b.rightType, below_left_b.rightWidth,
										below_left_b.rightColor, m_top_b.rightType, m_top_b.rightWidth,
										m_top_b.rightColor);
								break below_left_done;
							}
							if (below_left_cell == down_cell) {
								below_left_line = null;
								break below_left_done;
							}
							type18 = below_left_b.rightType;
							width18 = below_left_b.rightWidth;
							color18 = below_left_b.rightColor;
							type9 = below_b.leftType;
							width9 = below_b.leftWidth;
							color9 = below_b.leftColor;
							type7 = m_top_b.insideVType;
							width7 = m_top_b.insideVWidth;
							color7 = m_top_b.insideVColor;
						} else {
							if (below_left_cell.isVirtual()) {
								type16 = below_b.rightType;
								width16 = below_b.rightWidth;
								color16 = below_b.rightColor;
								type17 = m_top_b.rightType;
								width17 = m_top_b.rightWidth;
								color17 = m_top_b.rightColor;
								below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
								break below_left_done;
							}
							if (below_left_cell == down_cell) {
								below_left_line = null;
								break below_left_done;
							}
							type18 = below_b.rightType;
							width18 = below_b.rightWidth;
							color18 = below_b.rightColor;
							type9 = below_left_b.leftType;
							width9 = below_left_b.leftWidth;
							color9 = below_left_b.leftColor;
							type7 = m_top_b.insideVType;
							width7 = m_top_b.insideVWidth;
							color7 = m_top_b.insideVColor;
						}
						below_left_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
								color7);
						break below_left_done;
					}
				} else {
					down_cell = below_cell;
				}
				if (dir == 0) {
					if (below_left_b != null) {
						if (!below_left_cell.isVirtual()) {
							type16 = below_left_b.rightType;
							width16 = below_left_b.rightWidth;
							color16 = below_left_b.rightColor;
							type17 = m_top_b.rightType;
							width17 = m_top_b.rightWidth;
							color17 = m_top_b.rightColor;
							below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
						} else {
							below_left_line = null;
						}
					} else if (below_b == null) {
						below_left_line = null;
					} else {
						type16 = below_b.leftType;
						width16 = below_b.leftWidth;
						color16 = below_b.leftColor;
						type17 = m_top_b.leftType;
						width17 = m_top_b.leftWidth;
						color17 = m_top_b.leftColor;
						below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
					}
				} else if (below_b != null) {
					if (!down_cell.isVirtual()) {
						type16 = below_b.rightType;
						width16 = below_b.rightWidth;
						color16 = below_b.rightColor;
						type17 = m_top_b.rightType;
						width17 = m_top_b.rightWidth;
						color17 = m_top_b.rightColor;
						below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
					} else {
						below_left_line = null;
					}
				} else if (below_left_b == null) {
					below_left_line = null;
				} else {
					type16 = below_left_b.leftType;
					width16 = below_left_b.leftWidth;
					color16 = below_left_b.leftColor;
					type17 = m_top_b.leftType;
					width17 = m_top_b.leftWidth;
					color17 = m_top_b.leftColor;
					below_left_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			}
			// resolve which lines meet at the bottom-left corner
			BorderPainter bottom_left_corner = combineLayouts(left_line, bottom_line, below_left_line, left_bottom_line);
			BorderLine bottom_left_h;
			BorderLine bottom_left_v;
			// Resolved only while side 3 is visible. A real cell below hides that side and leaves
			// this corner with null lines.
			if (bottom_left_corner == null && ret[j].isSideVisible(3) && !isSameExtent(left_line, below_left_line)) {
				if (below_left_cell != null && down_cell != null && !below_left_cell.isVirtual() && !down_cell.isVirtual()
						&& below_left_cell != down_cell && cellElement != left_cell) {
					if (left_bottom_line != null && bottom_line != null) {
						int key = compareCellPriority(left_bottom_line.getType(), left_bottom_line.getWidth(),
								left_bottom_line.getColor(), bottom_line.getType(), bottom_line.getWidth(),
								bottom_line.getColor());
						if (key == 1) {
							bottom_left_h = left_bottom_line;
						} else if (key == 2) {
							bottom_left_h = bottom_line;
						} else {
							bottom_left_h = null;
						}
					} else if (bottom_line != null) {
						bottom_left_h = bottom_line;
					} else if (left_bottom_line != null) {
						bottom_left_h = left_bottom_line;
					} else {
						bottom_left_h = null;
					}
				} else if (!isSameExtent(left_line, left_bottom_line) && bottom_line != null) {
					bottom_left_h = bottom_line;
				} else {
					bottom_left_h = left_bottom_line;
				}
				if (bottom_left_h != null && (left_line != null || below_left_line != null)) {
					bottom_left_v = below_left_line;
				} else {
					bottom_left_v = null;
				}
			} else {
				bottom_left_h = null;
				bottom_left_v = null;
			}
			if (bottom_left_h == bottom_line && bottom_line != null) {
				ValuePool.isDefault(bottom_line);
				if (left_bottom_line != null) {
					left_bottom_line.recycle();
				}
			} else if (bottom_left_h != left_bottom_line && left_bottom_line != null) {
				left_bottom_line.recycle();
			}
			if (bottom_left_v != below_left_line && below_left_line != null) {
				below_left_line.recycle();
			}
			ret[j].setBottomLeftCorner(bottom_left_h, bottom_left_v);
			// horizontal line right of the bottom-right corner
			BorderLine right_bottom_line;
			// Block exits for right_bottom_line. right_bottom_inside uses the right neighbour's
			// bottom against the inside horizontal border, and right_bottom_table uses it against
			// the table's outer bottom. right_bottom_lower uses the below-right cell's top against
			// the inside horizontal border, and right_bottom_three calls pickLayoutThree.
			right_bottom_done: {
				int type4;
				float width4;
				com.android.a.a.g color4;
				int type5;
				float width5;
				com.android.a.a.g color5;
				right_bottom_calc: {
					right_bottom_lower: {
						right_bottom_table: {
							right_bottom_inside: {
								if (right_cell != null && below_right_cell != null) {
									int type6;
									float width6;
									com.android.a.a.g color6;
									int type1;
									float width1;
									com.android.a.a.g color1;
									int type7;
									float width7;
									com.android.a.a.g color7;
									right_bottom_three: {
										if (next_outer != 0) {
											if (dir == 0) {
												int type2;
												float width2;
												com.android.a.a.g color2;
												int type8;
												float width8;
												com.android.a.a.g color8;
												if (right_cell.isVirtual()) {
													if (!below_right_cell.isVirtual()) {
														type2 = below_right_b.topType;
														width2 = below_right_b.topWidth;
														color2 = below_right_b.topColor;
														type8 = m_top_b.insideHType;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														right_bottom_line = pickLayout(type2, width2, color2, type8, width8,
																color8);
														break right_bottom_done;
													}
												} else {
													if (below_right_cell.isVirtual()) {
														type2 = right_b.bottomType;
														width2 = right_b.bottomWidth;
														color2 = right_b.bottomColor;
														type8 = m_top_b.insideHType;
														width8 = m_top_b.insideHWidth;
														color8 = m_top_b.insideHColor;
														right_bottom_line = pickLayout(type2, width2, color2, type8, width8,
																color8);
														break right_bottom_done;
													}
													if (!below_right_cell.isGrouped()
															|| right_cell.getGroupId() != below_right_cell.getGroupId()) {
														type6 = right_b.bottomType;
														width6 = right_b.bottomWidth;
														color6 = right_b.bottomColor;
														type1 = below_right_b.topType;
														width1 = below_right_b.topWidth;
														color1 = below_right_b.topColor;
														type7 = m_top_b.insideHType;
														width7 = m_top_b.insideHWidth;
														color7 = m_top_b.insideHColor;
														break right_bottom_three;
													}
												}
												right_bottom_line = null;
												break right_bottom_done;
											}
											if (below_right_cell.isVirtual()) {
												break right_bottom_inside;
											}
											if (below_right_cell.isGrouped()
													&& right_cell.getGroupId() == below_right_cell.getGroupId()) {
												right_bottom_line = null;
												break right_bottom_done;
											}
										} else {
											// When the row below is adjacent, a grouped
											// below-right cell gets no line whatever the group
											// ids.
											if (below_right_cell.isGrouped()) {
												right_bottom_line = null;
												break right_bottom_done;
											}
											if (dir == 0) {
												if (right_cell.isVirtual()) {
													if (!below_right_cell.isVirtual()) {
														break right_bottom_lower;
													}
													right_bottom_line = null;
													break right_bottom_done;
												}
												if (below_right_cell.isVirtual()) {
													break right_bottom_inside;
												}
											} else if (below_right_cell.isVirtual()) {
												break right_bottom_inside;
											}
										}
										type6 = right_b.bottomType;
										width6 = right_b.bottomWidth;
										color6 = right_b.bottomColor;
										type1 = below_right_b.topType;
										width1 = below_right_b.topWidth;
										color1 = below_right_b.topColor;
										type7 = m_top_b.insideHType;
										width7 = m_top_b.insideHWidth;
										color7 = m_top_b.insideHColor;
									}
									right_bottom_line = pickLayoutThree(type6, width6, color6, type1, width1, color1, type7,
											width7, color7);
									break right_bottom_done;
								}
								if (right_b == null) {
									if (below_right_b != null && !below_right_cell.isVirtual()) {
										break right_bottom_lower;
									}
									right_bottom_line = null;
									break right_bottom_done;
								}
								if (right_cell.isVirtual()) {
									right_bottom_line = null;
									break right_bottom_done;
								}
								// No row below: the right neighbour's bottom is weighed against
								// the table's outer bottom. With a row below, control falls
								// through to the inside horizontal border.
								if (down_row_ele == null) {
									type5 = right_b.bottomType;
									width5 = right_b.bottomWidth;
									color5 = right_b.bottomColor;
									type4 = m_top_b.bottomType;
									width4 = m_top_b.bottomWidth;
									color4 = m_top_b.bottomColor;
									break right_bottom_table;
								}
							}
							type5 = right_b.bottomType;
							width5 = right_b.bottomWidth;
							color5 = right_b.bottomColor;
							type4 = m_top_b.insideHType;
							width4 = m_top_b.insideHWidth;
							color4 = m_top_b.insideHColor;
						}
						break right_bottom_calc;
					}
					type5 = below_right_b.topType;
					width5 = below_right_b.topWidth;
					color5 = below_right_b.topColor;
					type4 = m_top_b.insideHType;
					width4 = m_top_b.insideHWidth;
					color4 = m_top_b.insideHColor;
				}
				right_bottom_line = pickLayout(type5, width5, color5, type4, width4, color4);
			}
			// vertical line below the bottom-right corner
			BorderLine below_right_line;
			int type16;
			float width16;
			com.android.a.a.g color16;
			int type17;
			float width17;
			com.android.a.a.g color17;
			// The vertical line below the corner is picked like the one above, using the cells in
			// the row below.
			if (down_cell != null && below_right_cell != null) {
				int type18;
				float width18;
				com.android.a.a.g color18;
				int type9;
				float width9;
				com.android.a.a.g color9;
				int type7;
				float width7;
				com.android.a.a.g color7;
				if (dir == 0) {
					if (below_right_cell.isVirtual()) {
						below_right_line = pickLayout(below_b.rightType, below_b.rightWidth, below_b.rightColor,
								m_top_b.rightType, m_top_b.rightWidth, m_top_b.rightColor);
					} else if (down_cell == below_right_cell) {
						below_right_line = null;
					} else {
						type18 = below_b.rightType;
						width18 = below_b.rightWidth;
						color18 = below_b.rightColor;
						type9 = below_right_b.leftType;
						width9 = below_right_b.leftWidth;
						color9 = below_right_b.leftColor;
						type7 = m_top_b.insideVType;
						width7 = m_top_b.insideVWidth;
						color7 = m_top_b.insideVColor;
						below_right_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
								color7);
					}
				} else if (down_cell.isVirtual()) {
					type16 = below_right_b.rightType;
					width16 = below_right_b.rightWidth;
					color16 = below_right_b.rightColor;
					type17 = m_top_b.rightType;
					width17 = m_top_b.rightWidth;
					color17 = m_top_b.rightColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				} else if (down_cell == below_right_cell) {
					below_right_line = null;
				} else {
					type18 = below_right_b.rightType;
					width18 = below_right_b.rightWidth;
					color18 = below_right_b.rightColor;
					type9 = below_b.leftType;
					width9 = below_b.leftWidth;
					color9 = below_b.leftColor;
					type7 = m_top_b.insideVType;
					width7 = m_top_b.insideVWidth;
					color7 = m_top_b.insideVColor;
					below_right_line = pickLayoutThree(type18, width18, color18, type9, width9, color9, type7, width7,
							color7);
				}
			} else if (dir == 0) {
				if (below_b != null) {
					if (down_cell.isVirtual()) {
						below_right_line = null;
					} else {
						type16 = below_b.rightType;
						width16 = below_b.rightWidth;
						color16 = below_b.rightColor;
						type17 = m_top_b.rightType;
						width17 = m_top_b.rightWidth;
						color17 = m_top_b.rightColor;
						below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
					}
				} else if (below_right_b == null) {
					below_right_line = null;
				} else {
					type16 = below_right_b.leftType;
					width16 = below_right_b.leftWidth;
					color16 = below_right_b.leftColor;
					type17 = m_top_b.leftType;
					width17 = m_top_b.leftWidth;
					color17 = m_top_b.leftColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			} else if (below_right_b != null) {
				if (below_right_cell.isVirtual()) {
					below_right_line = null;
				} else {
					type16 = below_right_b.rightType;
					width16 = below_right_b.rightWidth;
					color16 = below_right_b.rightColor;
					type17 = m_top_b.rightType;
					width17 = m_top_b.rightWidth;
					color17 = m_top_b.rightColor;
					below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
				}
			} else if (below_b == null) {
				below_right_line = null;
			} else {
				type16 = below_b.leftType;
				width16 = below_b.leftWidth;
				color16 = below_b.leftColor;
				type17 = m_top_b.leftType;
				width17 = m_top_b.leftWidth;
				color17 = m_top_b.leftColor;
				below_right_line = pickLayout(type16, width16, color16, type17, width17, color17);
			}
			// resolve which lines meet at the bottom-right corner
			BorderPainter bottom_right_corner = combineLayouts(right_line, right_bottom_line, below_right_line,
					bottom_line);
			BorderLine bottom_right_h;
			BorderLine bottom_right_v;
			// Resolves while either the bottom or the right side is visible. A cell with real
			// neighbours both to the right and below therefore gets null lines here.
			if (bottom_right_corner == null && (ret[j].isSideVisible(3) || ret[j].isSideVisible(1))
					&& !isSameExtent(right_line, below_right_line)) {
				if (down_cell != null && below_right_cell != null && !down_cell.isVirtual()
						&& !below_right_cell.isVirtual() && down_cell != below_right_cell && cellElement != right_cell) {
					if (bottom_line != null && right_bottom_line != null) {
						int key = compareCellPriority(bottom_line.getType(), bottom_line.getWidth(),
								bottom_line.getColor(), right_bottom_line.getType(), right_bottom_line.getWidth(),
								right_bottom_line.getColor());
						if (key == 1) {
							bottom_right_h = bottom_line;
						} else if (key == 2) {
							bottom_right_h = right_bottom_line;
						} else {
							bottom_right_h = null;
						}
					} else if (bottom_line != null) {
						bottom_right_h = bottom_line;
					} else if (right_bottom_line != null) {
						bottom_right_h = right_bottom_line;
					} else {
						bottom_right_h = null;
					}
				} else if (right_bottom_line == null) {
					bottom_right_h = bottom_line;
				} else {
					bottom_right_h = right_bottom_line;
				}
				if (bottom_right_h != null && (right_line != null || below_right_line != null)) {
					bottom_right_v = below_right_line;
				} else {
					bottom_right_v = null;
				}
			} else {
				bottom_right_h = null;
				bottom_right_v = null;
			}
			// bottom_line is also the bottom edge and is never recycled here. It is shared with
			// the bottom-left corner.
			if (bottom_right_h == bottom_line && bottom_line != null) {
				ValuePool.isDefault(bottom_line);
				if (right_bottom_line != null) {
					right_bottom_line.recycle();
				}
			} else if (bottom_right_h != right_bottom_line && right_bottom_line != null) {
				right_bottom_line.recycle();
			}
			if (bottom_right_v != below_right_line && below_right_line != null) {
				below_right_line.recycle();
			}
			ret[j].setBottomRightCorner(bottom_right_h, bottom_right_v);
			// Corners are passed clockwise from top-left and edges clockwise from top.
			ret[j].setCorners(top_left_corner, top_right_corner, bottom_right_corner, bottom_left_corner);
			ret[j].setEdges(top_line, right_line, bottom_line, left_line);
			// setSideEmpty uses 0 left, 1 right, 2 top, 3 bottom. Top and bottom count as empty
			// only without a line and without a same-group neighbour, and a missing neighbour
			// counts as a different group. Left and right of interior columns are never empty.
			ret[j].setSideEmpty(2, top_line == null && (up_cell == null || up_cell.getGroupId() != cellElement.getGroupId()));
			ret[j].setSideEmpty(0, left_line == null && left_cell != cellElement);
			ret[j].setSideEmpty(1, right_line == null && right_cell != cellElement);
			ret[j].setSideEmpty(3,
					bottom_line == null && (down_cell == null || down_cell.getGroupId() != cellElement.getGroupId()));
			// Move to the next spanned column. All neighbour slots now refer to the column just
			// finished.
			start_idx++;
			j++;
			// At this point down_cell (assigned from below_cell in the below-left step) and down_b
			// describe this column's cell in the row below, and below_cell/below_b take over the
			// below-left slot. The next iteration's shift reads these slots, so these
			// reassignments must stay after all corner work for the column.
			down_b = below_b;
			below_cell = below_left_cell;
			below_b = below_left_b;
		}
		return ret;
	}
}
