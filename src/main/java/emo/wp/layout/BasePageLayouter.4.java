package emo.wp.layout;

import com.android.a.a.d.n;
import emo.doc.model.Document2;
import emo.api.core.document.Subsection;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutItem;
import emo.api.text.view.View;
import emo.simpletext.layout.ParagraphAttributes;

public class BasePageLayouter implements LayoutEngine {
	protected ParagraphAttributes textBuffer;
	protected Document2 document2;
	protected Object lock = new Object();

	/**
	 * Spreads {@code diff} over the inline views and the header/footer view rows of the section view,
	 * shifting the layout items that fall into each view. Returns the index of the next unprocessed item.
	 */
	private int justifyViews(LayoutItem[] items, int start, float diff, SectionView sv, int align, boolean justify) {
		// c counts inline children plus every child of each footer and header view; each one takes
		// one step.
		int c = 0;
		View view = sv.getChildView();
		while (view != null) {
			if (view.isInline()) {
				c++;
			}
			view = view.getNextView();
		}

		// When both exist, footer rows take the lower multipliers before header rows, unless the
		// header lies first along the alignment. That means above for 0, to the right for 1, or to
		// the left for 2.
		boolean rev = false;
		view = sv.getFooterViews();
		if (view != null) {
			rev = true;
		}
		while (view != null) {
			c += view.getChildCount();
			view = view.getNextView();
		}
		view = sv.getHeaderViews();
		if (view != null && rev) {
			if (align == 0 && view.getY() < sv.getFooterViews().getY()) {
				rev = false;
			}
			if (align == 1 && view.getX() > sv.getFooterViews().getX()) {
				rev = false;
			}
			if (align == 2 && view.getX() < sv.getFooterViews().getX()) {
				rev = false;
			}
		}
		while (view != null) {
			c += view.getChildCount();
			view = view.getNextView();
		}

		if (diff <= 0 || c <= 0) return start;

		// With justify, diff is split over c - 1 gaps so the first row stays put and the last
		// moves by the full diff. For example, diff 30 and c 4 gives step 10, against 7.5 without
		// justify. A single row under justify gets step 0.
		float step = justify ? (c > 1 ? diff / (c - 1) : 0) : (diff / c);
		// A step below one unit is dropped entirely and nothing moves.
		if (step < 1) {
			return start;
		}

		long pos = -1;
		if (items != null && start < items.length) {
			pos = items[start].getStartOffset(document2);
		}

		// skip to the view after the first inline one
		View next = sv.getChildView();
		while (next != null && !next.isInline()) {
			next = next.getNextView();
		}
		if (next != null) {
			next = next.getNextView();
		}

		if (align == 0) {

			// i is the shift multiplier. It grows for every following child, inline or not, but
			// only inline children are moved. Items take the multiplier of the view whose range
			// holds them.
			for (int i = 1; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					// Items are walked in start-offset order. Those before this view's range are
					// passed over unmoved. The first item at or past endPos stops the walk and
					// stays for a later view.
					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();
						dp.setLocation(p.getX(), p.getY() + i * step);

						item.setInvalidate(true);
						item.setTransform(dp);
						item.setInvalidate(false);

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}

					}
				}
				if (next.isInline()) {
					next.setY(next.getY() + i * step);
					i++;
				} else {
					i++;
				}
			}


			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}


			while (view != null) {

				// The view moves by its multiplier and grows by one step per child. Children from
				// the second onward move m steps inside it, so its rows spread apart. i then
				// advances by the child count, so the next view continues the sequence.
				view.setY(view.getY() + i * step);
				view.setHeight(view.getHeight() + view.getChildCount() * step);


				i += view.getChildCount();
				View temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setY(temp.getY() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				view.setY(view.getY() + i * step);
				view.setHeight(view.getHeight() + view.getChildCount() * step);

				i += view.getChildCount();
				View temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setY(temp.getY() + m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
		} else if (align == 1) {
			for (int i = 1; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						// Items with row 49 and layout type 6 keep their position in this
						// alignment.
						if (item.getRow() == 49
								&& item.getInfo().getLayoutType() == 6) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						}
						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();
						// Alignment 1 shifts toward smaller X.
						dp.setLocation(p.getX() - i * step, p.getY());

						item.setTransform(dp);

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}
					}
				}

				if (next.isInline()) {
					next.setX(next.getX() - i * step);
					i++;
				} else {
					i++;
				}
			}
			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}
			while (view != null) {
				// Rows here run right to left: the view widens by (childCount - 1) * step and
				// moves left by that extra plus i * step, and child m moves ex - m * step relative
				// to it. With 3 children and step 10, ex is 20 and the children shift +20, +10 and
				// 0, so the first child ends up rightmost.
				int st = view.getChildCount() - 1;
				float ex = st > 0 ? st * step : 0;
				view.setX(view.getX() - i * step - ex);
				view.setWidth(view.getWidth() + ex);

				i += view.getChildCount();
				int m = 0;
				View temp = view.getChildView();
				while (temp != null) {
					temp.setX(temp.getX() + ex - m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				int st = view.getChildCount() - 1;
				float ex = st > 0 ? st * step : 0;
				view.setX(view.getX() - i * step - ex);
				view.setWidth(view.getWidth() + ex);
				i += view.getChildCount();
				int m = 0;
				View temp = view.getChildView();
				while (temp != null) {
					temp.setX(temp.getX() + ex - m * step);
					temp = temp.getNextView();
					m++;
				}
				view = view.getNextView();
			}
		} else {

			for (int i = 1; next != null; next = next.getNextView()) {
				if (items != null) {
					long startPos = next.getStartOffset(document2);
					long endPos = next.getEndOffset(document2);

					while (start < items.length) {
						if (pos < startPos) {
							start++;
							if (start < items.length) {
								pos = document2.getPosition(items[start].getInfo().getPositionID());
							} else {
								pos = -1;
							}
							continue;
						} else if (pos < startPos || pos >= endPos) {
							break;
						}

						LayoutItem item = items[start];
						if (item.getRow() == 49
								&& item.getInfo().getLayoutType() == 6) {
							start++;
							if (start < items.length) {
								pos = items[start].getStartOffset(document2);
							} else {
								pos = -1;
							}
							continue;
						}

						com.android.a.a.d.n p = item.getTransform();
						if (p == null) {
							p = new com.android.a.a.d.n.a();
						}
						com.android.a.a.d.n dp = new com.android.a.a.d.n.a();

						item.setInvalidate(true);
						dp.setLocation(p.getX() + i * step, p.getY());
						item.setTransform(dp);
						item.setInvalidate(false);

						i++;

						start++;
						if (start < items.length) {
							pos = items[start].getStartOffset(document2);
						} else {
							pos = -1;
						}
					}
				}
				if (next.isInline()) {
					next.setX(next.getX() + i * step);
					i++;
				} else {
					i++;
				}
			}

			if (rev) {
				view = sv.getFooterViews();
			} else {
				view = sv.getHeaderViews();
			}
			while (view != null) {
				view.setX(view.getX() + i * step);
				view.setWidth(view.getWidth() + view.getChildCount() * step);

				i += view.getChildCount();

				View temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setX(temp.getX() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

			if (rev) {
				view = sv.getHeaderViews();
			} else {
				view = sv.getFooterViews();
			}
			while (view != null) {
				view.setX(view.getX() + i * step);
				view.setWidth(view.getWidth() + view.getChildCount() * step);
				i += view.getChildCount();
				View temp = view.getChildView() != null ? view.getChildView().getNextView() : null;
				int m = 1;
				while (temp != null) {
					temp.setX(temp.getX() + m * step);
					temp = temp.getNextView();
					m++;
				}

				view = view.getNextView();
			}

		}

		// Index of the first item not placed, so the caller can carry on from there.
		return start;
	}

	/**
	 * Reuses the given section while pos lies before its end and only otherwise asks the document.
	 * A null section yields null without any lookup.
	 */
	private Subsection findSection(Subsection section, long pos) {
		if (section == null) {
			return null;
		}

		if (pos < section.getEndOffset(document2)) {
			return section;
		}

		return document2.getSection(pos);
	}

}
