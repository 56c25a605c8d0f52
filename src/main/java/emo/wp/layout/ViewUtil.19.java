package emo.wp.layout;

import emo.i.i.layout.FragmentSource;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.EnglishFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontNameUtil;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.TextLayoutEngine;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.WpTextUtils;

public final class ViewUtil {

	public static int getPageLineCount(STWord word) {
		int rType = getRootViewType(word, 0);
		return countChildViews(word, rType);
	}

	/**
	 * This returns 47 only for a non-editable request on component type 25 whose root view is of
	 * type 47. Every other case, including a null word, gets 10.
	 */
	public static int getRootViewType(STWord word, int editable) {
		if (editable != 0 || word == null || word.getComponentType() != 25) {
			return 10;
		}
		RootView root = word.getUI().getView().getRoot();
		if (root != null && root.getType() == 47) {
			return 47;
		}
		return 10;
	}

	/**
	 * Only offsets whose type is 0 are counted; any other type gives 0. Sections before the
	 * offset's section count all their lines. Inside that section, child views are counted until
	 * one starts after start, or at start when containStart is set.
	 */
	public static int countLinesBefore(STWord word, long start, boolean containStart, int rType) {

		long off;
		int lineCount;

		lineCount = 0;
		off = WpTextUtils.getOffsetType(start);

		// only offsets in the main text are counted
		if (off == 0L) {
			Document2 doc = word.getDocument();
			RootView doc2 = ContentTypeUtil.getInstance().getIRoot(doc, rType);
			if (doc2 == null || doc2.getType() != rType) {
				return lineCount;
			}

			int sec = WpTextUtils.getSectionIndex(doc, start);

			FragmentSource fSource = ((DocumentView) doc2).getFragmentSource();

			// all lines of the sections before the one holding the offset
			for (int i = 0; i < sec; i++) {
				LayoutView lv = fSource.getFragment(i);
				do {
					lineCount += Math.max(0, ((ParaView) lv).getLineCount());
					lv = lv.getNextFrag();
				} while (lv != null);
			}

			LayoutView lv = fSource.getFragment(sec);
			if (lv != null) {
				boolean loop = true;
				// The walk goes on into later fragments of the section until a view at or past
				// start is found.
				while (loop && lv != null) {
					for (LayoutView v = lv.getChildView(); v != null; v = v.getNextView()) {
						long end = v.getStartOffset(doc);
						if (end > start || (containStart && end == start)) {
							loop = false;
							break;
						}
						lineCount++;
					}
					lv = lv.getNextFrag();
				}
			}
		}

		return lineCount;
	}

	public static final int findWrapIndex(char[] text, CompositeFont cf, CharStyle ps, float x, float pageRight,
			TextLayoutEngine engine, int offset, boolean returnNextView, byte langType, short wch, boolean compose,
			int preserveType, int controlFlags) {
		float left;
		float inc;
		byte ccId;
		boolean kashidaJustify;
		boolean justified;
		boolean distributed;
		// When the start is already left of pageRight, nothing is past the edge and index 0 is
		// returned.
		if (x <= pageRight) {
			return 0;
		}

		boolean isEuroFont = FontNameUtil.isFixedWidthFont(langType, wch, cf);

		if (engine != null) {
			int tech = engine.getAlignment();
			justified = tech == 3;
			distributed = tech == 4;
			ccId = engine.getComplexType();
			if (ccId == 2 && ps.complexScript) {
				CompositeView cv = (CompositeView) engine;
				long type = WpTextUtils.getOffsetType(cv.getStartOffset(cv.getDocument()));
				if (type != 1152921504606846976L && type != 2305843009213693952L) {
					left = engine.getExtraSpacing();
				} else {
					left = 0f;
				}
			} else {
				left = 0f;
			}
			if (engine instanceof CompositeView) {
				kashidaJustify = ((CompositeView) engine).mPhoneticCheckMode & ps.kerning;
			} else {
				kashidaJustify = false;
			}
		} else {
			ccId = 0;
			kashidaJustify = false;
			distributed = false;
			justified = false;
			left = 0f;
		}

		CompositeFont sf = FontCache.getCompositeFont(cf.getFont());
		float spaceWidth = sf.getCharWidth(' ', ps, compose, controlFlags);
		float fSpaceChinese = sf.eastAsianMetrics.getSpaceWidth(ps);

		int length = text.length;

		// complex script run starting with a wide character: every character takes the same advance
		if (ccId == 3 && ps.complexScript) {
			char c = text[0];
			if (FontNameUtil.isWideChar(c, compose, controlFlags)) {
				float baseMove = engine.getExtraSpacing();

				boolean kashida = kashidaJustify && FontNameUtil.getKashidaType(c) != 0;
				float move = 0;

				for (int i = 0; i < length; i++) {
					if (i == 0) {
						float betweenSize = sf.getWideCharWidth(c, ps, compose, controlFlags);
						if (kashida) {
							// When kashida justification applies, the advance is half of the wide
							// character's width.
							move = betweenSize / 2;
						} else {
							move = 0;
							// This rounds the first character's width up to a whole number of
							// baseMove steps. A width of 10 with a step of 4 gives a move of 12,
							// and every later character then uses that same move.
							while (betweenSize > 0) {
								betweenSize -= baseMove;
								move += baseMove;
							}
						}
					}
					float noLayoutX = x - move;
					if (pageRight <= x && pageRight > noLayoutX) {
						// This is the straddle test of the main loop, written the other way round.
						// A tie goes to i + 1 here as well.
						if (!returnNextView || (x - pageRight) < (pageRight - noLayoutX)) {
							return i;
						}
						return i + 1;
					}
					x = noLayoutX;
				}
				return length;
			}
		}
		for (int i = 0; i < length; i++) {
			char ch = text[i];
			boolean last = i == length - 1;
			char ch_next = last ? '\0' : text[i + 1];

			float cw;
			float nextX;
			if (preserveType == 2 && Character.isDigit(ch)) {
				if (controlFlags != 0x200) {
					FontNameUtil.convertDigits(text, i, 1, preserveType);
					// The character is read again because the digit conversion was given the text
					// array at this index.
					ch = text[i];
				}
				if (FontNameUtil.useEnglishDigit(ch)) {
					cw = sf.englishMetrics.getEnglishDigitWidth(ch, ps, compose, 0);
				} else {
					cw = sf.getDigitWidth(ch, ps, compose, controlFlags);
				}

				inc = (engine != null) ? engine.getWidthAdjustment(offset + i, cw, null, null, null) : 0;

				nextX = x - (cw - inc) - left / 2.0f;

				if (distributed && engine != null) {
					nextX -= engine.getDistributedSpacing(offset + i);
				}
				if (engine != null && ps.kerning) {
					float kern1 = engine.getKerning(offset + i, ch, ch_next, ps, sf.englishMetrics, last);
					nextX -= kern1;
				}

			} else if (!FontNameUtil.isWideChar(ch, compose, controlFlags)) {
				if (ch == ' ') {
					char preChar;
					if (i == 0) {
						preChar = (char) 0;
					} else {
						preChar = text[i - 1];
					}
					float spaceX;
					if (engine != null && engine.isCompressedSpace(preChar, ch_next, offset + i,
							sf.englishMetrics.spaceRule)) {
						spaceX = x - fSpaceChinese;
					} else {
						spaceX = x - spaceWidth;
					}
					spaceX -= left / 2.0f;

					if (justified || distributed) {
						// justified and distributed can only be true when engine was present, so
						// engine is not null here.
						spaceX -= engine.getDistributedSpacing(offset + i);
					}

					nextX = spaceX + (engine != null && sf.englishMetrics.options.adjustSpace
							? engine.getWidthAdjustment(offset + i, 0.0f, null, null, null) : 0.0f);
				} else if (FontNameUtil.isSpaceLike(ch)) {
					nextX = x - spaceWidth - left / 2.0f;

					if (justified || distributed) {
						nextX -= engine.getDistributedSpacing(offset + i);
					}
				} else if (ch == '\t') {
					nextX = x - spaceWidth;
				} else if (!TextLayoutUtil.isVisibleChar(ch)) {
					nextX = x;
				} else {
					boolean kashidaChar = FontNameUtil.isKashidaChar(ch);
					if (kashidaChar) {
						nextX = x - sf.getComplexCharWidth(ch, ps, compose, controlFlags) - left / 2.0f;
						int kashidaInfo;
						if (engine != null) {
							kashidaInfo = engine.getKashidaInfo(offset + i);
						} else {
							kashidaInfo = 0;
						}
						if (kashidaInfo != 0) {
							// the upper byte holds the number of inserted tatweel characters
							int count = (kashidaInfo & ~0xffffff) >> 24;
							if (count != 0) {
								nextX -= sf.getComplexCharWidth('\u0640', ps, compose, controlFlags) * count;
							}
						}
					} else {
						float kern;
						EnglishFontMetrics sf_a;
						if (FontNameUtil.isComplexChar(ch)) {
							cw = sf.getComplexCharWidth(ch, ps, compose, controlFlags);
							inc = engine != null ? engine.getWidthAdjustment(offset + i, cw, null, null, null) : 0;
							nextX = x - (cw - inc) - left / 2.0f;

							if (engine != null && ps.kerning) {
								sf_a = sf.englishMetrics;
								kern = engine.getKerning(offset + i, ch, ch_next, ps, sf_a, last);
								nextX -= kern;
							}
						} else {
							cw = ((controlFlags & 0x10) != 0) ? sf.getSmallCapWidth(ch, ps, compose)
									: sf.getCharWidth(ch, ps, compose, controlFlags);
							inc = engine != null ? engine.getWidthAdjustment(offset + i, cw, null, null, null) : 0;
							nextX = x - (cw - inc) - left / 2.0f;
							if (engine != null && ps.kerning) {
								sf_a = sf.englishMetrics;
								kern = engine.getKerning(offset + i, ch, ch_next, ps, sf_a, last);
								nextX -= kern;
							}
						}
					}

					if (distributed && !kashidaChar) {
						nextX -= engine.getDistributedSpacing(offset + i);
					}
				}
			} else {
				cw = ((!isEuroFont && !FontNameUtil.isFixedWidthChar(ch, langType, wch))
						? sf.getWideCharWidth(ch, ps, compose, controlFlags)
						: sf.eastAsianMetrics.getFullWidth(ps));

				float wideX = x - cw;
				// The ideographic space keeps its plain full width and gets no width adjustment.
				if (ch != '\u3000') {
					wideX += engine != null ? engine.getWidthAdjustment(offset + i, cw, null, null, null) : 0;
				}

				// Wide characters take the whole extra spacing, while the other branches take half
				// of it on each character.
				nextX = wideX - left;
				if (justified || distributed) {
					nextX -= engine.getDistributedSpacing(offset + i);
				}
			}

			// The run is measured right to left, so x falls as characters are consumed. A
			// character straddles the edge when x is at or past pageRight and nextX is before it.
			// With returnNextView the nearer side wins: for x 105, pageRight 100 and nextX 92, 5 <
			// 8 returns i, but with nextX 98 it returns i + 1.
			if (pageRight <= x && pageRight > nextX) {
				if (returnNextView && !((x - pageRight) < (pageRight - nextX))) {
					return i + 1;
				}
				return i;
			}
			x = nextX;
		}

		return length;

	}

	public static final long getCursorOffset(STWord word, long offset) {
		return snapToStart(word, offset, false);
	}

	/**
	 * Parent x and y are added until an ancestor of type 8, 53 or 16 is reached. A view that is
	 * itself of type 8 is placed at the origin.
	 */
	public static ViewBounds getAbsoluteBounds2(LayoutView view, ViewBounds bounds) {
		if (view == null) {
			return bounds;
		}
		ViewBounds rect = view.getViewBounds(bounds);
		if (view.getType() == 8) {
			rect.y = 0;
			rect.x = 0;
			return rect;
		}
		while ((view = view.getParent()) != null) {
			if (view.getType() == 8 || view.getType() == 53 || view.getType() == 16) {
				return rect;
			}
			rect.x += view.getX();
			rect.y += view.getY();
		}
		// no enclosing root, page or table view: the given bounds are returned
		return bounds;
	}

	public static final ParaView getViewAt(STWord word, long offset, boolean rear) {
		LayoutView v = (LayoutView) findChildViewAt(word, offset, rear);
		if (v != null) {
			return (ParaView) v;
		}
		v = word.getUI().getView().getChildView();
		if (v instanceof RootView) {
			RootView root = (RootView) v;
			return (ParaView) root.getParagraphView(offset, rear);
		}
		return null;
	}

	/**
	 * The search starts at the parent, so from itself is never returned even when its type is 18.
	 */
	public static FlowRootView getParentRow(LayoutView from) {
		if (from == null) {
			return null;
		}
		LayoutView v = from;
		do {
			v = v.getParent();
			if (v == null) {
				return null;
			}
		} while (v.getType() != 18);
		return (FlowRootView) v;
	}

	/**
	 * In absolute layout a child matches when both its x and y lie within 1 of the point. With no
	 * match, the first child is returned.
	 */
	public static final ParagraphView getViewAtPoint(STWord word, float x, float y) {
		int rType = getRootViewType(word, 0);

		RootView doc = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), rType);
		if (doc == null || doc.getType() != rType) {
			return null;
		}
		if (!((DocumentView) doc).isAbsoluteLayout()) {
			return findViewAt(word, x, y);
		}
		float top;
		LayoutView lv;
		for (lv = ((DocumentView) doc).getChildView(); lv != null; lv = lv.getNextView()) {
			top = Math.abs(lv.getY() - y);
			if (top <= 1f && Math.abs(lv.getX() - x) <= 1f) {
				return (ParagraphView) lv;
			}
		}
		if (lv == null) {
			return (ParagraphView) ((DocumentView) doc).getChildView();
		}
		return null;
	}

	public static ParagraphView findViewByIndex2(STWord word, int index, boolean returnPre) {
		int rType = getRootViewType(word, 0);
		if (rType == 47) {
			final RootView doc = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), rType);
			if (doc == null || doc.getType() != rType) {
				return null;
			}
			PageView2 page = (PageView2) doc;
			// When no row matches and returnPre is set, the last child's page number is looked up
			// instead. Page 1 is used when the page has no children.
			ParagraphView lv = findRowView(page, index, 1);
			if (lv == null && returnPre) {
				lv = (ParagraphView) page.getLastChild();
				lv = findRowView(page, lv != null ? lv.getPageNumber() : 1, 1);
			}
			return lv;
		} else {
			RootView doc = ContentTypeUtil.getInstance().getIRoot(word.getDocument(), 10);
			if (doc == null || doc.getType() != 10) {
				return null;
			}
			LayoutView lv = null;
			LayoutView parent = ((LayoutView) doc).getChildView();
			// This is a linear scan. With returnPre, the last view is returned, or null when there
			// are no children.
			while (parent != null) {
				ParagraphView pv = (ParagraphView) parent;
				if (pv.getIndex() == index) {
					return pv;
				}
				lv = parent;
				parent = parent.getNextView();
			}
			if (returnPre) {
				return (ParagraphView) lv;
			}
		}
		return null;
	}

	/**
	 * Every type-23 child gets a page count. For number type 2, the count is the number of views
	 * spanned by the element, computed once per row. For views 3 to 5 that is 3. The new value
	 * then stays in columnWidth for the rows after it.
	 */
	private static void updateColumnWidths(final LayoutView lv, int columnWidth, final DocumentView doc,
			ParagraphView pv) {
		PageNumberView numView = null;
		LayoutView row = lv.getChildView();

		while (row != null) {
			LayoutView c = row.getChildView();
			boolean eq = true;
			while (c != null) {
				if (c != null && c.getType() == 23) {
					numView = (PageNumberView) c;
					if (numView.getNumberType() == 2 && pv != null) {
						if (eq) {
							eq = false;
							Document2 docModel = doc.getDocument();
							if (docModel != null) {
								long rowStart = lv.getStartOffset(docModel);
								long pos = WpTextUtils.getOffsetType(rowStart);

								Paragraph bv;
								if (pos != 0L && pos != 4611686018427387904L && pos != 3458764513820540928L) {
									bv = pv.getElement();
								} else {
									bv = docModel.getSection(rowStart);
								}
								if (bv != null) {
									int startV = getViewIndexAt(doc, bv.getStartOffset(docModel));
									int endV = getViewIndexAt(doc, bv.getEndOffset(docModel) - 1);
									columnWidth = endV - startV + 1;
								}
							}
						}
					}

					numView.setPageCount(columnWidth);
				}
				c = c.getNextView();
			}
			row = row.getNextView();
		}
	}

	/**
	 * This shifts the offset of the view and of all its descendants. A StyledView offset is
	 * narrowed to int, and its cached offset is cleared only when it has content.
	 */
	private static void shiftOffsets(LayoutView lv, long shift) {
		if (shift == 0 || lv == null) {
			return;
		}
		if (lv instanceof CompositeView) {
			CompositeView cv = (CompositeView) lv;
			cv.offset += shift;
			if (cv.textRun != null) {
				cv.textRun.shift(shift);
			}
		} else if (lv instanceof StyledView) {
			StyledView v = (StyledView) lv;
			v.setOffset((int) (v.getOffset() + shift));
			if (v.getLength() > 0) {
				v.setCachedOffset(-1L);
			}
		}
		LayoutView c = lv.getChildView();
		while (c != null) {
			shiftOffsets(c, shift);
			c = c.getNextView();
		}
	}

}
