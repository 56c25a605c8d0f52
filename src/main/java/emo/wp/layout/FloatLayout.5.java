package emo.wp.layout;

import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutInfo;
import emo.i.i.layout.LayoutItem;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.table.view.FTView;
import emo.table.view.TableCellView2;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Positions floating objects relative to their anchor and parent views, then resolves collisions
 * between objects that do not allow overlap.
 */
public class FloatLayout {

	private static volatile long minOffset = Long.MAX_VALUE;

	/**
	 * Moves floating objects that collide with the following ones, keeping them inside the
	 * align range of their parent.
	 */
	private static void resolveOverlaps(Document2 pDoc, LayoutView parentView, LayoutView anchorObj,
			long startFloatOffset, long endFloatOffset, List floatsList, int topStart,
			int rightStart, int alignFlags)
	{
		// Works on a copy of the arranged list, so index-based reads below are not affected by
		// changes to the list returned by arrangeFloatingObjects.
		List objList = FloatLayout.arrangeFloatingObjects(pDoc, floatsList, parentView, 0L, topStart,
				rightStart, alignFlags);
		if (objList != null)
		{
			List newList = new ArrayList();
			newList.addAll(objList);
			objList = newList;
		}

		LayoutItem prevObj = null;
		LayoutItem curObj;
		LayoutItem nextObj;
		LayoutInfo curInfo;
		com.android.a.a.d.p.b rectTemp, nextRect;
		float rightSideX, rightSideY, leftFarX, leftFarY, diffStart;
		float leftSideX, leftSideY, diffEnd, spaceStart, spaceEnd;
		float nextSideX, nextFarX, nextFarY;

		int i = 0;
		// size is the last valid index, not the count, because each step compares the current item
		// with the ones after it; an empty or one-element list skips the loop.
		int size = objList == null ? 0 : objList.size() - 1;
		while (i < size)
		{
			// resolve collide for floating layout(with no wrap effect)
			curObj = (LayoutItem) objList.get(i);
			// Only the first non-null item of a run is moved; once prevObj is set, every later
			// item is skipped, since prevObj is never reset to null.
			if (curObj != null && prevObj == null && objList.get(i + 1) != null)
			{
				curInfo = curObj.getInfo();
				rectTemp = curObj.getObjBounds();
				// Items with row 49 get no spacing; all others are padded by 8 on each horizontal
				// side, so the padded width is c + 16.
				spaceStart = curObj.getRow() != 49 ? 8f : 0;
				leftSideX = rectTemp.a - spaceStart;
				leftSideY = rectTemp.b;
				// The far edge adds one unit beyond the extent, with the sign following the size,
				// so zero-width or negative extents still produce a distinct far edge.
				leftFarX = rectTemp.c + (rectTemp.c > 0 ? leftSideX + 1 : leftSideX - 1)
						+ spaceStart * 2;
				leftFarY = rectTemp.d + (rectTemp.d > 0 ? leftSideY + 1 : leftSideY - 1);

				rightSideX = leftSideX;
				rightSideY = leftSideY;
				for (int j = i + 1; j <= size; j++)
				{
					nextObj = (LayoutItem) objList.get(j);
					if (nextObj == null)
					{
						break;
					}
					nextRect = nextObj.getObjBounds();
					// Items with no positive width or height cannot collide and are ignored.
					if (nextRect.c <= 0 || nextRect.d <= 0)
					{
						continue;
					}
					spaceEnd = nextObj.getRow() != 49 ? 8f : 0;
					nextSideX = nextRect.a - spaceEnd;
					nextFarX = nextRect.c + (nextRect.c > 0 ? nextRect.a + 1 : nextRect.a - 1)
							+ spaceEnd * 2;
					nextFarY = nextRect.d + (nextRect.d > 0 ? nextRect.b + 1 : nextRect.b - 1);

					// When the rectangles are judged to intersect, the target corner is pushed to
					// the right and bottom edges of the colliding item, keeping the largest value
					// seen so far.
					if ((leftFarX < leftSideX || leftFarX > nextSideX)
							&& (leftFarY < leftSideY || leftFarY > nextRect.b)
							&& (nextFarX < nextSideX || nextFarX > leftSideX)
							&& (nextFarY < nextRect.b || nextFarY > leftSideY))
					{
						rightSideX = Math.max(nextRect.a + nextRect.c + spaceEnd * 2, rightSideX);
						rightSideY = Math.max(nextRect.b + nextRect.d, rightSideY);
					}
				}

				if (rightSideX != leftSideX || rightSideY != leftSideY)
				{
					long offset = curObj.getStartOffset(pDoc);
					ViewBounds alignBounds = new ViewBounds();
					// Pass 0 tries a horizontal shift and pass 1 a vertical one; the horizontal
					// shift is kept only if the object still fits within the align width,
					// otherwise X is reset and the vertical shift is tried.
					for (int j = 0; j < 2; j++)
					{
						LayoutView shapeView = curObj.getRow() == 49 ? FloatLayout
								.findAlignTarget(parentView, anchorObj, startFloatOffset, endFloatOffset, alignFlags,
										j, offset, null, curInfo, null) : parentView;
						alignBounds = FloatLayout.computeAlignRange(parentView, shapeView, j, curInfo,
								alignBounds);

						if (j == 0)
						{
							if (!(rectTemp.c + rightSideX > alignBounds.x + alignBounds.getWidth()))
							{
								rightSideY = leftSideY;
								break;
							}
							rightSideX = leftSideX;
						}
						else
						{
							// If the object already starts below the align range, no vertical move
							// is made; if the target is beyond the range, it is clamped to the
							// bottom edge.
							if (leftFarY >= alignBounds.y + alignBounds.getHeight())
							{
								rightSideY = leftSideY;
							}
							else if (rightSideY > alignBounds.y + alignBounds.getHeight())
							{
								rightSideY = alignBounds.y + alignBounds.getHeight();
							}
							else
							{
								rightSideX = leftSideX;
								break;
							}
						}
					}

					// adjust offset
					diffStart = rightSideX - leftSideX;
					diffEnd = rightSideY - leftSideY;
					// The shift is added to any existing transform, so repeated passes accumulate
					// rather than replace.
					if (diffStart != 0 || diffEnd != 0)
					{
						curObj.setInvalidate(true);
						com.android.a.a.d.n.a newOff = new com.android.a.a.d.n.a();
						com.android.a.a.d.n oldOffsetPt = curObj.getTransform();
						newOff.a = diffStart;
						newOff.b = diffEnd;
						if (oldOffsetPt != null)
						{
							newOff.a += oldOffsetPt.a();
							newOff.b += oldOffsetPt.b();
						}
						curObj.setTransform(newOff);
						// State 2 marks the position as final, so the main layout loop skips this
						// object on later runs.
						curInfo.setCoordinateState((byte) 2);
						curObj.setInvalidate(false);
					}
				}
			}
			i++;
			prevObj = curObj;
		}
	}

	public static void layoutObjects(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, List autoshapesList, boolean inTypeChanged)
	{
		layoutObjectsWithOverlap(pDoc, parentViewPara, anchorObjPara, startFloatOffsetPara,
				endFloatOffsetPara, floatsList, autoshapesList, inTypeChanged, false);
	}

	public static void layoutObjectsWithOverlap(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, List autoshapesList, boolean inTypeChanged, boolean overallBlock)
	{
		// Without a parent or an anchor there is nothing to position against.
		if (parentViewPara == null && anchorObjPara == null)
		{
			return;
		}

		LayoutView rooObj = parentViewPara;
		boolean isForAll;
		LayoutView anchorObjTemp;
		// A null anchor means every float under the parent is laid out, with no offset-range
		// filtering.
		if (anchorObjPara == null)
		{
			isForAll = true;
			anchorObjTemp = parentViewPara;
		}
		else
		{
			isForAll = false;
			anchorObjTemp = anchorObjPara;
		}
		float updateLeftSide = 0;
		float updateTopSide = 0;
		float updateRightSide = 0;
		float updateBottomSide = 0;
		if (parentViewPara != null)
		{
			float width = parentViewPara.getWidth();
			float height = parentViewPara.getHeight();
			float spaceStart, spaceEnd;
			if (parentViewPara instanceof InsetLayoutNode)
			{
				InsetLayoutNode ref = (InsetLayoutNode) parentViewPara;

				// Insets are clamped to at least 1. Indices 3/1 give the left/right insets and 0/2
				// the top/bottom, matching how they are applied below.
				spaceStart = Math.max(1, ref.getInset((byte) 3));
				spaceEnd = Math.max(1, ref.getInset((byte) 1));
				updateLeftSide += spaceStart;
				updateRightSide = width - spaceEnd;

				spaceStart = Math.max(1, ref.getInset((byte) 0));
				spaceEnd = Math.max(1, ref.getInset((byte) 2));
				updateTopSide += spaceStart;
				updateBottomSide = height - spaceEnd;
			}
			else
			{
				float left = 1, top = 1;
				updateLeftSide = left;
				updateTopSide = top;
				updateRightSide = width - left;
				updateBottomSide = height - top;
			}
		}

		boolean isTable = anchorObjTemp == null ? false : anchorObjTemp.getType() == 7;
		int alignFlags = -1;
		boolean needContent = false;
		LayoutInfo info;
		long offset;
		byte oldCoordState;
		byte wrapType;
		Vector blockList = null;
		for (int i = 0; i < floatsList.size(); i++)
		{
			LayoutItem floatObj = (LayoutItem) floatsList.get(i);
			if (floatObj == null || (info = floatObj.getInfo()) == null)
			{
				continue;
			}
			int tableColInd = floatObj.getCol();

			// With no parent given, the layout parent is resolved from the first usable float and
			// cached, so these bounds are computed only once.
			if (rooObj == null)
			{
				rooObj = FloatLayout.findLayoutParent(anchorObjTemp, false);
				float width;
				float height;

				// For non-table floats inside a cell that has a frame, the frame size bounds the
				// object instead of the cell.
				if (!info.isTableLayout() && rooObj instanceof TableCellView2
						&& ViewUtil.getCellFrame(rooObj) != null)
				{
					LayoutView frameRef = ViewUtil.getCellFrame(rooObj);
					width = frameRef.getWidth();
					height = frameRef.getHeight();
				}
				else
				{
					width = rooObj.getWidth();
					height = rooObj.getHeight();
				}

				float spaceStart, spaceEnd;
				if (rooObj instanceof InsetLayoutNode)
				{
					InsetLayoutNode ref = (InsetLayoutNode) rooObj;
					spaceStart = Math.max(1, ref.getInset((byte) 3));
					spaceEnd = Math.max(1, ref.getInset((byte) 1));
					updateLeftSide += spaceStart;
					updateRightSide = width - spaceEnd;

					spaceStart = Math.max(1, ref.getInset((byte) 0));
					spaceEnd = Math.max(1, ref.getInset((byte) 2));
					updateTopSide += spaceStart;
					updateBottomSide = height - spaceEnd;
				}
				else
				{
					float left = 1, top = 1;
					updateLeftSide += left;
					updateTopSide += top;
					updateRightSide = width - left;
					updateBottomSide = height - top;
				}

			}

			// Only objects that refuse overlap outside tables trigger the collision pass at the
			// end.
			if (!info.isAllowOverlap() && !isTable)
			{
				needContent = true;
			}

			offset = floatObj.getStartOffset(pDoc);
			if (offset < 0L)
			{
				offset = 0L;
			}

			// When an anchor is given, only floats whose offset lies in [start, end) are handled.
			if (!(isForAll || (startFloatOffsetPara <= offset && endFloatOffsetPara > offset)))
			{
				continue;
			}

			long areaFlags = WpTextUtils.getAreaFlags(offset);
			// Objects in the header or footer areas use 0 as their align flags instead of the
			// parent's flags.
			boolean shouldHeader = areaFlags == 2305843009213693952L
					|| areaFlags == 1152921504606846976L;
			if (!shouldHeader && alignFlags < 0)
			{
				alignFlags = FloatLayout.getAlignFlags(rooObj);
			}

			oldCoordState = info.getCoordinateState();
			wrapType = info.getLayoutType();

			// Wrap types 0..3 become 5 when the owning element carries section attributes, except
			// for frame views.
			if (wrapType <= 3 && wrapType >= 0 && !(floatObj instanceof FloatFrameView)
					&& ((AttributeStyleManager) pDoc.getAttributeStyleManager())
							.getSectionAttributes((floatObj instanceof FTView ? floatObj.getElement() : pDoc
									.getParagraph(offset)).getAttributes()) != null)
			{
				wrapType = 5;
			}

			// make sure the coordinate state to be a right one
			if (wrapType == 6)
			{
				oldCoordState = (byte) (oldCoordState == 0 ? 0 : 1);
			}
			else if (inTypeChanged && oldCoordState == 0)
			{
				if (floatObj.getRow() == 49)
				{// anchor object
					oldCoordState = 2;
				}
			}
			else
			{
				if (wrapType <= 3)
				{
					if (!isForAll && oldCoordState != 0)
					{
						oldCoordState = 1;
					}
				}
				else
				{
					if (isForAll)
					{
						if (oldCoordState != 0)
						{
							oldCoordState = 1;
						}
					}
					else if (isTable)
					{
						if (oldCoordState == 2)
						{
							oldCoordState = 1;
						}
					}
					else
					{
						oldCoordState = 2;
					}
				}
			}

			// Objects that are already positioned are skipped entirely.
			if (oldCoordState == 2)
			{
				continue;
			}

			// for auto shape
			if (wrapType == 6)
			{
				LayoutView autoshapeView = findAutoshapeView(pDoc, rooObj, anchorObjTemp,
						offset, tableColInd);
				if (autoshapeView != null)
				{
					recordOffsetRange(pDoc, rooObj, offset);
					FloatLayout.layoutShape(rooObj, autoshapeView, floatObj,
							(EditableObject) floatObj.getObject(), null, false);
				}
			}
			else
			{
				recordOffsetRange(pDoc, rooObj, offset);
				floatObj.setInvalidate(true);
				ViewBounds rangeBounds = new ViewBounds();
				LayoutView xView = findAlignTarget(rooObj,
						isForAll || isTable ? null : anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, shouldHeader ? 0 : alignFlags, 0, offset, floatObj, info,
						rangeBounds);
				LayoutView yView = findAlignTarget(rooObj,
						isForAll || isTable ? null : anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, shouldHeader ? 0 : alignFlags, 1, offset, floatObj,
						info, rangeBounds);

				com.android.a.a.d.n.a align = new com.android.a.a.d.n.a();
				com.android.a.a.d.a writer;
				// Offset -1 is passed only for wrap type 6; that branch is handled above, so here
				// the real offset is always used.
				writer = computeLayoutOffset(xView, rooObj, true, wrapType != 6 ? offset : -1L);
				writer.g(rangeBounds.x, 0);
				// Only for block overall layout in direction 2: the X offset is taken from the
				// free space left after floats outside this range.
				if (overallBlock && xView.getType() == 5 && offset >= 0L
						&& anchorObjTemp.getDirection() == 2)
				{
					if (blockList == null)
					{
						blockList = new Vector();
					}
					else
					{
						blockList.clear();
					}

					LayoutItem itemTemp;
					LayoutInfo blockInfo;
					int size = floatsList == null ? 0 : floatsList.size();
					for (int j = 0; j < size; j++)
					{
						itemTemp = (LayoutItem) floatsList.get(j);
						if (itemTemp != null)
						{
							blockInfo = itemTemp.getInfo();
							// Only floats with layout type below 3, or with no info, block the
							// content, and only those outside [start, end).
							if (blockInfo == null || blockInfo.getLayoutType() < 3)
							{
								long off = itemTemp.getStartOffset(pDoc);
								if (off < startFloatOffsetPara || off >= endFloatOffsetPara)
								{
									blockList.add(itemTemp);
								}
							}
						}
					}

					float layoutHeight = 0;
					LayoutView view = anchorObjTemp.getChildView();
					while (view != null)
					{
						layoutHeight += view.getLayoutSpan((byte) 1);
						view = view.getNextView();
					}

					layoutHeight += anchorObjTemp.getTopInset();

					Recyclable rec = anchorObjTemp.getBorder();
					if (rec != null && rec instanceof ManagedBorderBox)
					{
						ManagedBorderBox box = (ManagedBorderBox) rec;
						layoutHeight += box.getLeftExtent() + box.topPadding;
					}

					LinkedBounds info2 = FloatLayout
							.computeFloatingBounds(pDoc, anchorObjTemp, 0,
									anchorObjTemp.getLayoutLocation((byte) 0),
									anchorObjTemp.getLayoutLocation((byte) 1),
									anchorObjTemp.getLayoutSpan((byte) 0),
									layoutHeight, blockList);
					if (info2 != null)
					{
						writer.g(info2.x, 0);
					}
				}

				// On a page in direction 2 or 3, when the X target spans the whole text width, the
				// X offset is shifted by the target's own X so the object lines up with the page
				// content.
				if (xView != null && xView.getType() == 3 && rooObj != null
						&& rooObj.getType() == 8
						&& (wrapType == 4 || wrapType == 5)
						&& (rooObj.getDirection() == 2 || rooObj.getDirection() == 3))
				{
					float width1 = xView.getLayoutSpan((byte) 0);
					float pageWith = rooObj.getLayoutSpan((byte) 0);
					PageView page = (PageView) rooObj;
					if (width1 >= pageWith - page.getLeftMargin() - page.getRightMargin())
					{
						LayoutView childView = yView.getChildView();
						if (childView.getType() == 2)
						{
							writer.g(xView.getX(), 0);
						}
					}
				}
				align.a = writer.f();

				writer = computeLayoutOffset(yView, rooObj, true, wrapType != 6 ? offset
						: -1L);
				writer.g(0, rangeBounds.y);
				if (yView != null && yView.getType() == 3 && rooObj != null
						&& rooObj.getType() == 8
						&& (wrapType == 4 || wrapType == 5)
						&& (rooObj.getDirection() == 0 || rooObj.getDirection() == 1))
				{
					float width1 = yView.getLayoutSpan((byte) 1);
					float pageWith = rooObj.getLayoutSpan((byte) 1);
					PageView page = (PageView) rooObj;
					if (width1 >= pageWith - page.getTopMargin() - page.getBottomMargin())
					{
						LayoutView centerView = yView.getChildView();
						if(centerView.getType()==2)
						{
							writer.g(0, centerView.getY());
						}
					}
				}

				align.b = writer.g();

				com.android.a.a.d.p.b objBounds = floatObj.getObjBounds();
				float leftSpace = floatObj.getObjViewMargin((byte) 4);
				float rightSpace = floatObj.getObjViewMargin((byte) 8);
				float width = objBounds.c;
				float height = objBounds.d;
				LayoutView layoutParent = FloatLayout.findLayoutParent(rooObj, true);
				boolean isHeader = false;
				if (layoutParent.getRoot() != null
						&& layoutParent.getRoot().getType() == 47)
				{
					isHeader = true;
				}

				// set the float position
				if (oldCoordState == 0)
				{
					float relX = info.getPageX();
					float relY = info.getPageY();
					// convert the relative position of the float object from the page to its static
					// parent
					if (layoutParent != rooObj)
					{
						// Page-relative coordinates are converted into the static layout parent's
						// space by subtracting that parent's offset from the root.
						com.android.a.a.d.a t = FloatLayout.getLayoutOffset(rooObj, layoutParent, true);
						relX -= t.f();
						relY -= t.g();
					}

					float consistNum;
					if (!shouldHeader && (alignFlags & 2) != 0
							&& xView.getType() != rooObj.getType())
					{
						align.a = FloatLayout.adjustPreViewOffset(rooObj, xView,
								shouldHeader ? 0 : alignFlags, 0, floatObj, relX, (float) align.a);
						// consistNum is the remaining relative distance; for row 49 the target's
						// width is also removed, so the object sits after its anchor.
						consistNum = (float) (relX - align.a);
						if (floatObj.getRow() == 49)
						{
							consistNum -= xView.getLayoutSpan((byte) 0);
						}
						align.a = relX - consistNum;
					}
					else
					{
						align.a -= floatObj.getObjViewMargin((byte) 4);
						consistNum = relX - (float) align.a - leftSpace;
					}

					floatObj.setXY(align, consistNum, relY - (float) align.b);

					// Header objects, and wrapped objects aligned with mode 2, are pushed back
					// inside the inset bounds. The left edge wins over the right, and the top edge
					// wins over the bottom.
					if (isHeader
							|| (wrapType <= 3 && (info.getHorAlignTo() == 2 || info.getVerAlignTo() == 2)))
					{
						floatObj.setInvalidate(true);
						objBounds = floatObj.getObjBounds();
						float x3f = 0, y3f = 0;
						if (objBounds.a + leftSpace < updateLeftSide)
						{
							x3f = updateLeftSide - objBounds.a - leftSpace;
						}
						else if (objBounds.a + objBounds.c - rightSpace > updateRightSide)
						{
							x3f = rightSpace + (updateRightSide - objBounds.a - objBounds.c);
						}
						if (objBounds.d > updateBottomSide || objBounds.b < updateTopSide)
						{
							y3f = updateTopSide - objBounds.b;
						}
						else if (objBounds.b + objBounds.d > updateBottomSide)
						{
							y3f = updateBottomSide - objBounds.b - objBounds.d;
						}
						// Fractions below one unit are ignored, so tiny corrections do not create
						// transforms.
						if ((int) x3f != 0 || (int) y3f != 0)
						{
							com.android.a.a.d.n.a newOff = new com.android.a.a.d.n.a();
							com.android.a.a.d.n transform = floatObj.getTransform();
							newOff.a(transform.a() + x3f, transform.b() + y3f);
							floatObj.setTransform(newOff);
						}
					}
				}
				else
				{
					if (oldCoordState == 1)
					{
						// compute the dx, dy for LayoutItem based on the relative location
						float dx, dy;
						float rx = floatObj.getX(true);
						float ry = floatObj.getY(true);
						byte alignLoc = info.getHorAlignType();
						byte alignVerLoc = info.getVerAlignType();
						align.a = adjustViewOffset(rooObj, xView, shouldHeader ? 0
								: alignFlags, 0, alignLoc, floatObj, rangeBounds, rx,
								(float) align.a);
						align.b = adjustViewOffset(rooObj, yView, shouldHeader ? 0
								: alignFlags, 1, alignVerLoc, floatObj, rangeBounds, ry,
								(float) align.b);
						dx = rx + (float) align.a;
						dy = ry + (float) align.b;

						// keep the object inside the parent bounds
						if (isHeader
								|| (wrapType <= 3 && (info.getHorAlignTo() == 2 || info
										.getVerAlignTo() == 2)))
						{
							if (dx + leftSpace < updateLeftSide)
							{
								dx = updateLeftSide - leftSpace;
							}
							else if (dx + width - rightSpace > updateRightSide)
							{
								// Overflow to the right is corrected only for objects not aligned
								// with mode 0, or for objects inside a table column.
								if (info.getHorAlignTo() != 0 || tableColInd != -1)
									dx = updateRightSide - width + rightSpace;
							}
							// leave out the height of the enclosing area view
							float areaHeight = 0;
							// In that area, the height of the enclosing AreaView is removed from
							// the usable bottom.
							if (areaFlags == 2305843009213693952L)
							{
								LayoutView parent = floatObj.getParent();
								while (parent != null && !(parent instanceof AreaView))
								{
									parent = parent.getParent();
								}
								if (parent != null)
								{
									areaHeight = parent.getHeight();
								}
							}
							float bottomSide = updateBottomSide - areaHeight;
							if (height > bottomSide || dy < updateTopSide)
							{
								dy = updateTopSide;
							}
							else if (dy + height > bottomSide)
							{
								dy = bottomSide - height;
							}
							align.a = dx - rx;
							align.b = dy - ry;
						}

						com.android.a.a.d.n transform = floatObj.getTransform();
						// A negative align type means the stored transform is used as the
						// reference instead of the object bounds.
						if (alignLoc >= 0)
						{
							dx = (float) align.a() + rx - objBounds.a;
						}
						else
						{
							dx = (float) (align.a - (transform != null ? transform.a() : 0));
						}

						if (floatObj.isFrag())
						{
							dy = (float) (computeFrameOffset(floatObj, rooObj, true,
									wrapType == 5 ? offset : -1L).g()
									- (transform != null ? transform.b() : 0.0) - ry);
						}
						else
						{
							if (alignVerLoc >= 0)
							{
								dy = (float) align.b() + ry - objBounds.b;
							}
							else
							{
								dy = (float) (align.b - (transform != null ? transform.b() : 0));
							}
						}

						if ((int) dx != 0 || (int) dy != 0)
						{
							align.a = dx;
							align.b = dy;
							if (transform != null)
							{
								align.a += transform.a();
								align.b += transform.b();
							}
							floatObj.setTransform(align);
						}
					}

				}

				// adjust the coordinate state
				if (!(inTypeChanged && oldCoordState == 0 && rooObj == layoutParent))
				{
					oldCoordState = 2;
				}
				info.setCoordinateState(oldCoordState);
				floatObj.setInvalidate(false);

				if (!isTable)
				{
					int diff = 0;
					if (anchorObjTemp != null)
					{
						diff = FloatLayout.isOutsideBounds(anchorObjTemp, startFloatOffsetPara,
								endFloatOffsetPara, null, offset, floatObj, info, wrapType);
					}
					floatObj.setRelativeDiff((byte) diff);
				}
			}
		}

		if (needContent)
		{
			List allObjList = null;
			if (autoshapesList != null && autoshapesList.size() > 0)
			{
				allObjList = new LinkedList();
				allObjList.addAll(autoshapesList);
				Object obj;
				for (int i = 0; i < floatsList.size(); i++)
				{
					obj = floatsList.get(i);
					if (!allObjList.contains(obj))
					{
						allObjList.add(obj);
					}
				}
			}
			else
			{
				allObjList = floatsList;
			}

			// Collision resolution needs at least two objects; autoshapes are merged first,
			// without duplicates.
			if (allObjList.size() > 1)
			{
				int topStart = 0;
				int rightStart = 3;
				if (rooObj == null)
				{
					rooObj = FloatLayout.findLayoutParent(anchorObjTemp, false);
				}

				// For a whole-parent layout an extra pass is run first with arrangement flags 5,
				// then the normal pass with flags 4.
				if (isForAll)
				{
					topStart = rightStart = 5;
					FloatLayout.resolveOverlaps(pDoc, rooObj, anchorObjTemp, startFloatOffsetPara,
							endFloatOffsetPara, allObjList, topStart, rightStart, alignFlags);
					topStart = rightStart = 4;
				}

				FloatLayout.resolveOverlaps(pDoc, rooObj, anchorObjTemp, startFloatOffsetPara,
						endFloatOffsetPara, allObjList, topStart, rightStart, alignFlags);
			}
		}
	}

	public static void layoutObjectsAll(Document2 pDoc, LayoutView parentViewPara,
			LayoutView anchorObjPara, long startFloatOffsetPara, long endFloatOffsetPara,
			List floatsList, boolean inTypeChanged)
	{
		layoutObjects(pDoc, parentViewPara, anchorObjPara, startFloatOffsetPara,
				endFloatOffsetPara, floatsList, null, inTypeChanged);
	}

	public static void adjustForInline(LayoutView inView, com.android.a.a.d.a offset)
	{
		LayoutView view = inView;
		// Walks back to the nearest inline sibling; the item's own position is removed and
		// replaced by the point just after that sibling.
		while (view != null && !view.isInline())
		{
			view = view.getPreView();
		}
		if (view != inView)
		{
			offset.g(-inView.getX(), -inView.getY());
			if (view != null)
			{
				LayoutView parent = inView.getParent();
				float x, y;
				// When there is no parent, the default direction is 2. Direction 0 places the item
				// after the sibling horizontally, direction 1 at the sibling itself, and the
				// others below it.
				short dir = parent != null ? parent.getDirection() : 2;
				if (dir == 0)
				{
					x = view.getLayoutLocation((byte) 0)
							+ view.getLayoutSpan((byte) 0);
					y = parent != null ? parent.getY() : view
							.getLayoutLocation((byte) 1);
				}
				else if (dir == 1)
				{
					x = view.getLayoutLocation((byte) 0);
					y = view.getLayoutLocation((byte) 1);
				}
				else
				{
					x = parent != null ? parent.getX() : view
							.getLayoutLocation((byte) 1);
					y = view.getLayoutLocation((byte) 1)
							+ view.getLayoutSpan((byte) 1);
				}

				offset.g(x, y);
			}
		}
	}
}
