package emo.elbow;

import com.android.a.a.ac;

import emo.editor.control.EditableObject;
import app.shape.edit.CanvasLayout;
import app.shape.edit.LayoutHelper;

/**
 * Connector whose two handles follow the connection points of the shapes
 * attached at its start and end.
 */
public class AdjustableShape extends ElbowConnector
{

	private transient float prevLeft;
	private transient float prevTop;
	private transient float nextLeft;
	private transient float nextTop;
	private transient float dragOffsetX;
	private transient float dragOffsetY;
	private transient boolean hasStoredBounds;
	private transient float savedLeft;
	private transient float savedTop;
	private transient float savedRight;
	private transient float savedBottom;
	transient com.android.a.a.d.i region;

	/**
	 * Rebuilds the hit region from visible, enabled segments only; the cached region object is
	 * reused and cleared rather than reallocated on each call.
	 */
	@Override
	public com.android.a.a.d.i getBaseShape()
	{
		// Geometry must be current before segment paths are read, or the region would reflect
		// stale handle positions.
		updateGeometry();
		if (region == null)
		{
			region = new com.android.a.a.d.i();
		}
		else
		{
			region.d();
		}

		if (subPaths != null)
		{
			int n = subPaths.length;
			for (int i = 0; i < n; i++)
			{
				if (subPaths[i].isVisible()) // choice: hit region from the stroked paths, as TextArtShape does
				{
					region.a(subPaths[i].getPath(), false);
				}
			}
		}

		return region;
	}

	@Override
	public void moveBy(float dx, float dy, float w, float h, int flags)
	{
		// For flags other than 0 and 2 the handle positions are captured before the move and
		// written back as adjust values afterwards, so the handles stay where they were in
		// absolute coordinates while the bounds shift.
		if (flags != 0 && flags != 2)
		{
			com.android.a.a.d.n[] ptSet = getHandles();
			super.moveBy(dx, dy, w, h, flags);

			// Adjust values are the handle offset from the new top-left, divided by the current
			// scale and multiplied by scale, then truncated to int. For example an offset of 50 at
			// scale X 2 and scale 21600 gives 540000.
			setAdjustValue(0, (int)((ptSet[0].a() - boundLeft) / getScaleX() * scale));
			setAdjustValue(1, (int)((ptSet[0].b() - boundTop) / getScaleY() * scale));
			// A connector with a single handle has only adjust values 0 and 1; values 2 and 3 are
			// written only when a second handle exists.
			if (ptSet.length > 1)
			{
				setAdjustValue(2, (int)((ptSet[1].a() - boundLeft) / getScaleX() * scale));
				setAdjustValue(3, (int)((ptSet[1].b() - boundTop) / getScaleY() * scale));
			}
		}
		else
		{
			super.moveBy(dx, dy, w, h, flags);
		}

	}

	@Override
	public void moveHandle(com.android.a.a.d.n pt, int idx)
	{
		adjustHandle(idx, pt.a() - boundLeft, pt.b() - boundTop);
	}

	/**
	 * Index 0 is the start handle and 1 is the end handle. For any other index the vertex is still
	 * moved, but neither snapping nor the updatable flag is applied.
	 */
	public void updateHandle(com.android.a.a.d.n pt, int idx, boolean layoutStale)
	{
		adjustHandle(idx, pt.a() - boundLeft, pt.b() - boundTop);
		if (idx == 0)
		{
			if (layoutStale)
				updateLayout();
		}
		else if (idx == 1)
		{
			if (layoutStale)
				halfWidth();
		}
		else
			return;
		setUpdatable(true);
	}

	/**
	 * Returns null when no handle set is defined. The returned array is a cached field that is
	 * overwritten on every call, so callers that need earlier positions must copy the points
	 * before calling again.
	 */
	@Override
	public com.android.a.a.d.n[] getHandles()
	{
		if (pathData == null)
			return null;
		updateGeometry();
		ac[] handles = pathData.computePoints(this);
		int n = handles.length;
		// The array length is fixed on first use; later calls assume computePoints keeps returning
		// the same number of points.
		if (handleNodes == null)
		{
			handleNodes = new com.android.a.a.d.n.a[n];
			for (int i = 0; i < n; i++)
				handleNodes[i] = new com.android.a.a.d.n.a();
		}
		for (int i = 0; i < n; i++)
		{
			handleNodes[i].a(handles [i]);
		}

		return handleNodes;
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	public void setHandleAndNotify(com.android.a.a.d.n pt, int idx)
	{
		updateHandle(pt, idx, layoutStale);
	}

	@Override
	public void updateOffsets(EditableObject obj)
	{
	}

	/**
	 * The outline is rebuilt only when pathDirty is set, and it includes hidden segments as long
	 * as they are enabled, unlike getBaseShape.
	 */
	@Override
	public com.android.a.a.d.i getRenderShape()
	{
		updateGeometry();
		if (pathDirty)
		{
			pathDirty = false;
			if (outline == null)
			{
				outline = new com.android.a.a.d.i();
			}
			else
			{
				outline.d();
			}

			if (subPaths != null)
			{
				int n = subPaths.length;
				for (int i = 0; i < n; i++)
				{
					if (subPaths[i].isLinearY()) // choice: outline of the stroked paths, as ShapeObject.getRenderShape builds it
						outline.a(subPaths[i].getPath(), false);
				}
			}
		}

		return outline;
	}

	@Override
	public com.android.a.a.d.i computeRoute2(EditableObject obj) // choice: overrides ConnectorShape.computeRoute2 (same routing job, same opening)
	{
		// A grouped object is not routed here and yields null. The later obj.isConnectable() calls
		// dereference obj, so callers must pass a non-null obj.
		if (obj != null && obj.getGroup() != null)
			return null;
		EditableObject startShape = getRenderer();
		EditableObject endShape = getEditorRenderer();
		boolean startConnected = false;
		boolean endConnected = false;
		if (startShape != null)
		{
			startConnected = startShape.isVisible(); // choice: an end counts when its shape (or the frame holding it) is visible, as in ConnectorShape.relinkPoints
			if (!startConnected)
			{
				startConnected = (startShape.getGroup() != null
						? CanvasLayout.findContainerFrame(startShape) : startShape).isVisible();
			}
			// When both ends are connected, the end's offsets assigned below overwrite the
			// start's, so the end side wins.
			if (startConnected && obj.isVisible()) // choice: the same EditableObject member isConnectable that lines 214/218/230 of this method call as isVisible
			{
				dragOffsetX = prevLeft;
				dragOffsetY = prevTop;
			}
		}
		if (endShape != null)
		{
			endConnected = endShape.isVisible();
			if (!endConnected)
			{
				endConnected = (endShape.getGroup() != null
						? CanvasLayout.findContainerFrame(endShape) : endShape).isVisible();
			}
			if (endConnected && obj.isVisible()) // choice: the same EditableObject member isConnectable that lines 214/218/230 of this method call as isVisible
			{
				dragOffsetX = nextLeft;
				dragOffsetY = nextTop;
			}
		}
		com.android.a.a.d.n[] handles = getHandles();

		// Shift the line by the drag offset while the handles are reattached
		boolean adjusted = false;
		// The line is shifted forward by the drag offset only when no stored bounds exist;
		// otherwise the stored bounds move stands in for it.
		if (obj.isVisible()) // choice: the same EditableObject member isConnectable that lines 214/218/230 of this method call as isVisible
		{
			if (!hasStoredBounds)
			{
				setStartX(getStartX() + dragOffsetX);
				setStartY(getStartY() + dragOffsetY);
				setEndX(getEndX() + dragOffsetX);
				setEndY(getEndY() + dragOffsetY);
				adjusted = true;
				setUpdatable(true);
			}
		}

		if (hasStoredBounds)
		{
			// Flag 3 takes the branch of moveBy that re-derives adjust values from the handles.
			moveBy(savedLeft, savedTop, savedRight, savedBottom, 3);
		}

		// Reattach connection handles
		if (startConnected)
		{
			moveHandle(startShape.getConnectPoints()[fromIndex], 0);
		}
		if (endConnected)
		{
			moveHandle(endShape.getConnectPoints()[toIndex], 1);
		}

		// Rebuild the route, then restore the previous geometry
		if (startConnected || endConnected)
		{
			// The route is built at the shifted position, and the same shift is then undone in
			// reverse order so the geometry returns to its earlier state.
			getRenderShape();
			if (adjusted)
			{
				setStartX(getStartX() - dragOffsetX);
				setStartY(getStartY() - dragOffsetY);
				setEndX(getEndX() - dragOffsetX);
				setEndY(getEndY() - dragOffsetY);
			}

			if (hasStoredBounds)
				moveBy(-savedLeft, -savedTop, -savedRight, -savedBottom, 3);
			// These are the handle positions captured before reattachment, so the handles are
			// restored to where they were.
			if (startConnected)
				moveHandle(handles[0], 0);
			if (endConnected)
				moveHandle(handles[1], 1);
		}

		// Pending previous and next offsets are consumed once per route computation.
		prevLeft = nextLeft = 0;
		prevTop = nextTop = 0;
		// Returns the cached outline, which may be null if getRenderShape was never reached.
		return outline;
	}

	@Override
	public void relinkShape(EditableObject group, EditableObject obj)
	{
		if (group.getGroup() != null)
			return;
		EditableObject startShape = getRenderer();
		EditableObject endShape = getEditorRenderer();

		// The forward shift is applied only when the group is the object itself, and the drag
		// offsets are then cleared so they are not applied twice.
		if (group == obj)
		{
			setStartX(getStartX() + dragOffsetX);
			setStartY(getStartY() + dragOffsetY);
			setEndX(getEndX() + dragOffsetX);
			setEndY(getEndY() + dragOffsetY);
			clearOffsets();
		}

		if (hasStoredBounds)
		{
			moveBy(savedLeft, savedTop, savedRight, savedBottom, 3);
			// Stored bounds are applied once and then zeroed, unlike computeRoute2, which undoes
			// them.
			savedLeft = savedTop = savedRight = savedBottom = 0;
		}

		boolean flip = false;

		// Reattach connection handles
		if (startShape != null)
		{
			if (startShape.getGroup() != null)
			{
				CanvasLayout.findContainerFrame(startShape);
			}
			moveHandle(startShape.getConnectPoints()[fromIndex], 0);
		}
		if (endShape != null)
		{
			if (endShape.getGroup() != null)
			{
				CanvasLayout.findContainerFrame(endShape);
			}
			moveHandle(endShape.getConnectPoints()[toIndex], 1);
		}

		// Update flip attributes after the move.
		group.updateFlipBounds();
		// A handle end lying left of or above its start is recorded as a flip on the top-level
		// group.
		if (group.getGroup() == null)
		{
			group.setFlippedX(boundLeft > boundRight);
			group.setFlippedY(boundTop > boundBottom ? true : flip);
		}
		group.setDirty(true);
		LayoutHelper.refreshLayout(group);
	}

	@Override
	public Object clone()
	{
		// The clone must build its own region, because a shared cached region would be cleared by
		// the other instance.
		AdjustableShape copy = (AdjustableShape) super.clone();
		copy.region = null;
		return copy;
	}

	/**
	 * Snaps the end handle to the nearest connection point of the end shape.
	 */
	@Override
	public void halfWidth()
	{
		EditableObject endShape = getEditorRenderer();
		if (endShape != null)
		{
			com.android.a.a.d.n[] points = getHandles();
			com.android.a.a.d.n endPt = points[1];
			// findNearestIndex receives the current endIndex; a negative result leaves the handle
			// where it is but still stores the index.
			int n = ElbowConnector.findNearestIndex(endPt.a(), endPt.b(), endShape.getConnectPoints(), toIndex);
			toIndex = n;
			if (n >= 0)
			{
				moveHandle( endShape.getConnectPoints()[toIndex], 1);
			}
		}
		else
		{
			toIndex = -1;
		}
	}

	@Override
	public void allocatePoints(int n)
	{
	}

	@Override
	public void relinkPoints(EditableObject group)
	{
		// Move both handles onto the connection points of the attached shapes
		EditableObject startShape = getRenderer();
		EditableObject endShape = getEditorRenderer();

		boolean flip = false;

		if (startShape != null)
		{
			moveHandle( startShape.getConnectPoints()[fromIndex], 0);
		}

		if (endShape != null)
		{
			moveHandle( endShape.getConnectPoints()[toIndex], 1);
		}

		// Update flip attributes after the move.
		group.updateFlipBounds();
		if (group.getGroup() == null)
		{
			group.setFlippedX(boundLeft > boundRight);
			group.setFlippedY(boundTop > boundBottom ? true : flip);
		}
		group.setDirty(true);
		LayoutHelper.refreshLayout(group);
	}

	/**
	 * Both type queries return the same constant.
	 */
	@Override
	public int getDoorsObjectType()
	{
		return 1847552;
	}

    @Override
    public int getInternalType()
    {
        return 1847552;
    }

    @Override
    public void updateLayout()
	{
		// Snap the start handle to the nearest connection point of the start shape
		EditableObject startShape = getRenderer();
		if (startShape != null)
		{
			com.android.a.a.d.n[] points = getHandles();

			com.android.a.a.d.n startPt = points[0];
			// Same rule as halfWidth, applied to the start handle.
			int n = ElbowConnector.findNearestIndex(startPt.a(), startPt.b(), startShape.getConnectPoints(), fromIndex);
			fromIndex = n;
			if (n >= 0)
			{
				moveHandle(startShape.getConnectPoints()[fromIndex], 0);
			}
		}
		else
		{
			fromIndex = -1;
		}
	}

	@Override
	public com.android.a.a.d.n[] getHandlePoints()
	{
		return null;
	}

	@Override
	public void clearOffsets()
	{
		dragOffsetX = 0;
		dragOffsetY = 0;
	}

	@Override
	public int getType()
	{
		return shapeType;
	}

}
