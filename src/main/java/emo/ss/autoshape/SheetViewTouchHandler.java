/*
 * Routes touches on a sheet's shape drawing view. For each gesture it decides whether the shape
 * layer handles it through ShapeTouchHandler or the parent SheetView's event processor scrolls or
 * zooms the sheet. A press records the freeze region under the finger in activeRegion and whether
 * the press fell inside that region's bounds in pressedInside. Moves and releases read both
 * fields, so onTouchDown must run first. While dragging, the pointer is clamped to the region's
 * edges; leaving the visible pane moves the active cell and refreshes the view location. The
 * static helpers turn region and pane geometry into pixel bounds.
 */
package emo.ss.autoshape;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.j;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.CellTextUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.ui.sizes.SheetSizes;
import emo.editor.control.EditableObject;
import emo.ss.autoshape.control.SheetMediator;
import emo.editor.control.ViewController;
import emo.graphics.HitTester;
import emo.graphics.ShapeSelectionEvent;
import emo.graphics.ShapeState;
import emo.graphics.ShapeTouchHandler;
import emo.main.MainApp;
import emo.ss.embed.SheetView;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.sheetconfig.ObjectLayout;
import emo.ss.model.sheetconfig.RegionSettings;
import emo.system.ViewSettings;

public class SheetViewTouchHandler extends ShapeTouchHandler {
	
	/**
	 * Freeze region index (0 to 3 in the switches below) chosen on each accepted press;
	 * onTouchMove reuses it to compute bounds, so it stays fixed for the whole drag.
	 */
	private int activeRegion;
    /**
     * True only when the last accepted press fell inside its region's bounds; while false,
     * onTouchMove and onTouchUp consume events without passing them to super.
     */
    private boolean pressedInside;
	/** The scroll delta of the view's panes, as SheetMediator passes it from the view info (setScrollDelta). */
	private int[] scrollDelt;
	
	public SheetViewTouchHandler(ViewController arg0) {
		super(arg0);
	}

	/**
	 * Returns the drawing rectangle of a SheetDrawView placed in a SheetView. A chart sheet with a
	 * chart uses the chart's bounds shifted by pane 0's frozen offsets. A chart sheet without a
	 * chart uses the view's own size at the origin. Any other sheet uses the page size at the
	 * origin. Returns null for any other component or parent.
	 */
	public static p.b getViewBounds(ViewController view){
		View component = view.getComponent();
		if (component instanceof SheetDrawView) {
			SheetDrawView cview = (SheetDrawView)component;
			if (cview.getParent() instanceof SheetView) {
				SheetView parent = (SheetView)cview.getParent();
				emo.ss1.SheetView sheetView = (emo.ss1.SheetView) parent.getActiveSheet();
				if (sheetView.isChartSheet()) {
					if (parent.getSheetChart() != null) {
						ae bound = parent.getSheetChart().getBounds();
						return new p.b(bound.a + parent.getFrozenOffsetX(0), bound.b + parent.getFrozenOffsetY(0), bound.c, bound.d);
					} else {
						return new p.b(0,0,cview.getWidth(),cview.getHeight());
					}
				} else {
					return new p.b(0,0,sheetView.getPageWidth(),sheetView.getPageHeight());
				}
			}	
		}
		return null;
	}
	
	/**
	 * Makes the cell under (mx, my) the active cell of the region and repaints. When the point
	 * lies past the pane's right or bottom edge, or within 3 px of the screen edge, the lookup is
	 * pushed one column width or row height further. Example: the pane bottom is at 480, my is 500
	 * and the region's row is 20 px high, so the row is looked up at 520. Does nothing for a null
	 * or protected sheet.
	 */
	public static void ensureCellVisible(SheetView sheet, int region, int mx, int my) {
		if (sheet == null || sheet.getModel().getSheet().isProtected()){
			return;
		}
		
		if (sheet.isRtl()) {
			// In right-to-left sheets x is mirrored against the sheet width, so the bounds test
			// and the column lookup below both work in left-to-right terms.
			mx = sheet.getWidth() - mx;
		}
		
		int[] rect = getFrozenRegionBounds(sheet, region, mx, my);
		int minDraggableBorder = 3;

		j screen = MainApp.getInstance().getScreenSize();
		int screenWidth = screen.a;
		int screenHeight = screen.b;

		int adjust = 0;
		if ((my > rect[3]) || (screenHeight - my < minDraggableBorder)) {
			int row = sheet.getRegionRow(region);
			// No extra row height is added once the region row reaches 1048575; the column step
			// below stops at 254 the same way.
			if (row < 1048575)
				adjust = sheet.getRowHeight(row);
		}

		int adjustX = 0;
		if ((mx > rect[2]) || (screenWidth - mx < minDraggableBorder)) {
			int column = sheet.getRegionColumn(region);
			if (column < 254)
				adjustX = sheet.getColumnWidth(column);
		}

		// The last argument is passed as true to both lookups; rows and columns are resolved after
		// the one-step push.
		int column = sheet.getColumnAt(region, mx + adjustX, true);
		int row = sheet.getRowAt(region, my + adjust, true);

		sheet.setActiveCell(region, row, column);
		sheet.invalidate();
		return;
	}
	
	protected static int[] getRegionBounds(SheetView sheet, SheetDrawView shapeView, emo.ss1.SheetView sheetView, int viewID, int region) {
		// Same as the overload below at the sheet's current zoom.
		return getRegionBounds(sheet, shapeView, sheetView, viewID, region, sheet.getZoom());
	}
	
	/**
	 * Returns {width, height, mirrorLeft} for a region of the draw view. Width and height start
	 * from the view's size. When the region column equals 16383, the width becomes the scaled
	 * width of columns from the region's start column to it; the row 1048575 case sets the height
	 * the same way. Regions 1 to 3 then grow by the split position minus the view's left or top,
	 * plus the separator thickness.
	 */
	protected static int[] getRegionBounds(SheetView sheet, SheetDrawView shapeView, emo.ss1.SheetView sheetView, int viewID, int region, float zoom) {
		int column = sheet.getRegionColumn(region);
		int row = sheet.getRegionRow(region);
		RegionSettings rs = (RegionSettings) ((ObjectLayout) sheetView.getViewModel(viewID)).getChild(region);
		int[] size = { shapeView.getWidth(), shapeView.getHeight(), 0 };
		if (column == 16383) {
			size[0] = CellTextUtil.getColumnRangeWidthScaled(sheetView, rs.getStartCol(), column, zoom);
		}

		if (row == 1048575) {
			size[1] = CellTextUtil.getRowsHeightScaled(sheetView, rs.getStartRow(), row, zoom);
		}

		int linetype = 0;
		// Separator thickness: the split bar size when bit 0x2 is set, otherwise 1 when bit 0x8 is
		// set, otherwise 0; bit 0x2 wins when both are set.
		int viewFlags = sheetView.getViewFlags(viewID);
		if ((viewFlags & 0x2) == 2) {
			linetype = SheetSizes.splitBarSize;
		} else if ((viewFlags & 0x8) == 8) {
			linetype = 1;
		}

		// Example: region 1, splitX 300, view left 0, thickness 1 adds 301 to the width. Region 0
		// and any other value keep the unscaled size.
		switch (region) {
		case 1:
			size[0] += sheet.getSplitX() - shapeView.getLeft() + linetype;
			break;
		case 2:
			size[1] += sheet.getSplitY() - shapeView.getTop() + linetype;
			break;
		case 3:
			size[0] += sheet.getSplitX() - shapeView.getLeft() + linetype;
			size[1] += sheet.getSplitY() - shapeView.getTop() + linetype;
		}

		if (sheetView.isMirrored()) {
			// Only set in mirrored sheets: the region's left edge is the view width minus the
			// region width. Otherwise it stays 0.
			size[2] = shapeView.getWidth() - size[0];
		}
		return size;
	}
	
	/**
	 * Returns {left, top, right, bottom} in sheet view coordinates for the freeze region that
	 * SheetLayoutUtil.getFreezeRegion finds at (mx, my). Panes 1 and 3 extend to the view's right
	 * edge, and panes 2 and 3 to its bottom edge. Any region number outside 0 to 3 yields all
	 * zeros.
	 */
	private static int[] getFrozenRegionBounds(SheetView sheet, int region, int mx, int my) {
		emo.ss1.SheetView sheetView = (emo.ss1.SheetView) sheet.getActiveSheet();
		int flag = sheet.getSplitFreezeType();
		int inset = 0;
		// When either of the two low split/freeze bits is set, panes right of or below the split
		// start after the split bar.
		if ((flag & 0x3) != 0) {
			inset = SheetSizes.splitBarSize;
		}
		// Layout is ensured before the region lookup and the frozen sizes and offsets are read.
		sheetView.ensureLayout();
		region = SheetLayoutUtil.getFreezeRegion(sheet, false, mx, my);
		int[] rect = new int[4];
		switch (region) {
		case 0:
			int offsetX = sheet.getFrozenOffsetX(region);
			int offsetY = sheet.getFrozenOffsetY(region);
			rect[0] = sheet.getViewX();
			rect[1] = sheet.getViewY();
			// Example: view x 0, frozen width 400, frozen offset 50 gives a right edge at 350.
			rect[2] = rect[0] + sheet.getFrozenWidth(region) - offsetX;
			rect[3] = rect[1] + sheet.getFrozenHeight(region) - offsetY;
			break;
		case 1:
			offsetY = sheet.getFrozenOffsetY(region);
			rect[0] = sheet.getSplitX() + inset;
			rect[1] = sheet.getViewY();
			rect[2] = sheet.getViewWidth() + sheet.getViewX();
			rect[3] = rect[1] + sheet.getFrozenHeight(region) - offsetY;
			break;
		case 2:
			offsetX = sheet.getFrozenOffsetX(region);
			rect[0] = sheet.getViewX();
			rect[1] = sheet.getSplitY() + inset;
			rect[2] = rect[0] + sheet.getFrozenWidth(region) - offsetX;
			rect[3] = sheet.getViewHeight() + sheet.getViewY();
			break;
		case 3:
			rect[0] = sheet.getSplitX() + inset;
			rect[1] = sheet.getSplitY() + inset;
			rect[2] = sheet.getViewWidth() + sheet.getViewX();
			rect[3] = sheet.getViewHeight() + sheet.getViewY();
		}

		return rect;
	}
	
	protected void setActiveRegion(int region) {
        this.activeRegion = region;
    }
	
	public void setScrollDelta(int[] delt) {
		this.scrollDelt = delt;
	}
	
	@Override
	public ShapeState getContainState(ac pt) {
		widthViewScale = this.shapeView.getViewScale();
        heightViewScale = widthViewScale / this.shapeView.getWHScale();
        
		processSSTableForViewScale();
		
        viewLocation = ((SheetDrawView)shapeView).getViewLocation((SheetView)((SheetDrawView)shapeView).getParent(), pt.x, pt.y);
        return HitTester.hitTestView(
                shapeView.getMediator(), widthViewScale, heightViewScale, 
                viewLocation, 
                ShapeUtils2.isUnsupported(), 
                false, false, containState, pt);
	}

	@Override
	public void moveObjects(EditableObject[] object, float endGx, float endGy) {
		n viewLoc = shapeView.getViewLocation();
		super.moveObjects(object, 
				(float)(endGx - viewLoc.a()), 
				(float)(endGy - viewLoc.b()));
		SheetView sv = (SheetView) ((SheetDrawView)shapeView).getParent();
		if (sv.getSplitFreezeType() != 0) {
			component.postInvalidate();
		} 
	}
	
	@Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, final float velocityX,
            final float velocityY) {
		if (currentInsertObject != null && currentInsertObject.isEditing() && !((SheetView)((SheetDrawView)shapeView).getParent()).isObjectsLocked()) { // choice: isInsertable is the inline-editing test: the first-commit twin PageGestureHandler.onScroll hands the gesture to super while currentInsertObject.isInlineEditing() (now isEditing), then checks the selection, as here
            return super.onFling(event1, event2, velocityX, velocityY);
        }
		
		if (shapeMediator.getSelectedObjects() != null) {
			if (event2.getAction() == MotionEvent.ACTION_UP) {
				super.onTouchUp((View) this.shapeView, event1);
				return false;
			}
		}
		SheetView sv = (SheetView) ((SheetDrawView)shapeView).getParent();
		return sv.getEventProcessor().onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float x, float y) {
    	if (currentInsertObject != null && currentInsertObject.isEditing() && !((SheetView)((SheetDrawView)shapeView).getParent()).isObjectsLocked()) {
            return super.onScroll(event1, event2, x, y);
        }
    	if (shapeMediator.getSelectedObjects() != null) {
    		return false;
    	}
    	SheetView sv = (SheetView) ((SheetDrawView)shapeView).getParent();
		return sv.getEventProcessor().onScroll(event1, event2, x, y);
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
    	if (!MainApp.getInstance().isEditView()) {
			return false;
		}
    	
    	SheetDrawView shapeView = (SheetDrawView) this.shapeView;
    	
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
        	int x = (int)event.getX();
        	int y = (int)event.getY();
        	if(!shapeView.canEditAt(x, y)) {
        		return false;
        	}
        }
        
    	if (MainApp.getInstance().getAppType() == 2){
    		if(((SheetDrawView)shapeView).getParent() instanceof SheetView){
	    		SheetView parent = (SheetView) ((SheetDrawView)shapeView).getParent();
	            if(parent.isReadOnly()){
	            	return false;
	            }
    		}   
    	}
     	
    	return super.onTouch(view, event);
    }
    
    @Override
	protected boolean onTouchDown(View view, MotionEvent event) {
    	if (!MainApp.getInstance().isEditView()) {
			return false;
		}
        if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()
        		|| ((SheetView) ((SheetDrawView)shapeView).getParent()).isObjectsLocked()) {
            return true;
        }
        
        int pasteCount = AutoShapeDefaults.getCount();
        if(pasteCount > 0){
        	return true;
        }

        if (ViewSettings.instance.busy) return true;
        
		SheetDrawView cview = (SheetDrawView) this.shapeView;
        SheetMediator mediator = (SheetMediator) cview.getMediator();
        SheetView sheet = (SheetView) cview.getParent();
        int mx = (int) event.getX();
        int my = (int) event.getY();

        ac pt = new ac(mx, my);
        containState = getContainState(pt);
        viewLocation = ((SheetDrawView)shapeView).getViewLocation(sheet, mx, my);

        // The selection event fires with the selected objects filtered to the selectable ones,
        // before the tab bar and bounds checks, so it fires on every press that passes the gates
        // above.
        mediator.getModel().fireStateChangeEvent(ShapeSelectionEvent.obtain(this.shapeView, ShapeUtils.filterSelectable(mediator.getSelectedObjects())));

        emo.ss1.SheetView sv = (emo.ss1.SheetView) sheet.getActiveSheet();
        if (!sheet.getSheetTabBar().isTabBarVisible()) {
            return true;
        }

        if (ViewSettings.instance.busy) return true;

        // 获取此时的viewID和region
        int viewID = sheet.getActiveSheetViewID();
        
        // The region is looked up with the view's left and top added, so the test uses sheet
        // coordinates rather than view coordinates.
        sheet.setActiveRegionViewID(activeRegion = SheetLayoutUtil.getFreezeRegion(sheet, false, cview.getLeft() + mx, cview.getTop() + my));
        int bounds[] = getRegionBounds(sheet, cview, sv, viewID, activeRegion);
        
        // 是否越界的标示
        boolean screenRange = mx > bounds[0];

        // 镜像模式下，按镜像后的区域判断是否越界
        if (sv.isMirrored()) {
            // Mirrored sheets place the region at [bounds[2], bounds[2] + bounds[0]]. Example:
            // view width 800 and region width 300 give 500 to 800, so mx 600 is inside and mx 400
            // is out of range.
            screenRange = mx > bounds[2] && mx < bounds[2] + bounds[0] ? false : true;
        }

        if (screenRange || my > bounds[1]) {
            pressedInside = false;
        } else {
            pressedInside = true;

            if (cview.isChartEditing()) { // choice: the chart-editing state is asked of the sheet's draw view, as SheetView:5399 asks mediatorComponent.isChartEditing() before stopping it
                mediator.stopEditingView();
            }

            // Equivalent to "not in cell edit mode, or the sheet can take focus"; when neither
            // holds, the press is consumed without selecting shapes.
            if (!sheet.isInEditMode() ? true : sheet.canTakeFocus()) {

                if (cview.hasFocus() == false) {
                    cview.requestFocus();
                    sheet.restoreFocus();
                }

                return super.onTouchDown(view, event);
            }
        }
        return true;
    }

    @Override
    protected boolean onTouchMove(View view, MotionEvent event) {
    	if (!MainApp.getInstance().isEditView()) {
			return false;
		}
        if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()
        		|| ((SheetView) ((SheetDrawView)shapeView).getParent()).isObjectsLocked()) {
            return true;
        }
        

        int pasteCount = AutoShapeDefaults.getCount();
        if(pasteCount > 0){
        	return true;
        }
        
        SheetView sheet = (SheetView) ((SheetDrawView)shapeView).getParent();
        emo.ss1.SheetView sv = (emo.ss1.SheetView) sheet.getActiveSheet();

        if (ViewSettings.instance.busy) {
            return true;
        }

        // 如果按下时已越界，则此次不响应
        if (!pressedInside) {
            return true;
        }

        int mx = (int) event.getX();
        int my = (int) event.getY();

        int viewID = sheet.getActiveSheetViewID();

        int bounds[] = getRegionBounds(sheet, ((SheetDrawView)shapeView), sv, viewID, activeRegion);

        if (sv.isMirrored()) {
            // In mirrored sheets the width is turned into the region's right edge in view
            // coordinates.
            bounds[0] += bounds[2];
        }
        p rect = getViewBounds(shapeView);
        // 表上，一直拉动更正界限
        if (sv.isChartSheet()) {
        	// On a chart sheet the right and bottom limits come from getViewBounds' rectangle
        	// instead.
        	bounds[0] = (int) (rect.a() + rect.d());
        	bounds[1] = (int) (rect.b() + rect.c());
        }

        if (sheet.getRegionColumn(activeRegion) == 16383) {
            if (mx > bounds[0]) {
                // offsetLocation edits the event itself, so super.onTouchMove receives the clamped
                // point. Example: limit 700 and mx 750 shift x by -50.
                event.offsetLocation(bounds[0] - mx, 0.0F);
                mx = bounds[0];
            }
        }

        if (sheet.getRegionRow(activeRegion) == 1048575) {
            if (my > bounds[1]) {
                event.offsetLocation(0.0F, bounds[1] - my);
                my = bounds[1];
            }
        }

        if (sv.isChartSheet()) {
            // bounds now holds the left and top limits: the chart rectangle's origin on chart
            // sheets, 0 elsewhere.
            bounds[0] = (int) rect.a();
            bounds[1] = (int) rect.b();
        } else {
            bounds[0] = bounds[1] = 0;
        }

        int linetype = 0;
        int viewFlags = sv.getViewFlags(viewID);
        if ((viewFlags & 2) == 2) {
            linetype = SheetSizes.splitBarSize;
        } else if ((viewFlags & 8) == 8) {
            linetype = 1;
        }

        // minX/maxX and minY/maxY bound the visible pane in raw event coordinates; they decide
        // when the sheet must follow the drag.
        int maxX = sheet.getViewWidth();
        int maxY = sheet.getViewHeight();

        int minX = 0;
        int minY = 0;

        if (viewFlags != 0) {
            // 根据region的不同确定界限的不同

            switch ((int) activeRegion) {
            case 1:
                bounds[0] = sheet.getSplitX() - ((SheetDrawView)shapeView).getLeft() + linetype;
                minX = sheet.getSplitX() + linetype;
                maxY = sheet.getSplitY();
                break;
            case 2:
                bounds[1] = sheet.getSplitY() - ((SheetDrawView)shapeView).getTop() + linetype;
                minY = sheet.getSplitY() + linetype;
                maxX = sheet.getSplitX();
                break;
            case 3:
                bounds[0] = sheet.getSplitX() - ((SheetDrawView)shapeView).getLeft() + linetype;
                bounds[1] = sheet.getSplitY() - ((SheetDrawView)shapeView).getTop() + linetype;
                minX = sheet.getSplitX() + linetype;
                minY = sheet.getSplitY() + linetype;
                break;
            default:
                maxX = sheet.getSplitX();
                maxY = sheet.getSplitY();
                break;
            }
        }

        if (sheet.getFreezeFlagX(activeRegion) == 0) {
            // The left and top clamps apply only when getFreezeFlagX or getFreezeFlagY returns 0
            // for the region.
            if (mx < bounds[0]) {
                event.offsetLocation(bounds[0] - mx, 0.0F);
                mx = bounds[0];
            }
        }

        if (sheet.getFreezeFlagY(activeRegion) == 0) {
            if (my < bounds[1]) {
                event.offsetLocation(0.0F, bounds[1] - my);
                my = bounds[1];
            }
        }

        if (sheet != null && !shapeView.isLineEdit() && shapeView.getEditMode() == 0) {
            // 调整坐标的值
            mx += sheet.getRowHeaderWidth();
            my += sheet.getColumnHeaderHeight();

            // The event coordinates already include the clamps above. The test uses open
            // intervals, so a point exactly on a limit counts as outside.
            int xx = (int) event.getX();
            int yy = (int) event.getY();

            // 拖出可视区域时滚动到对应单元格
            if ((xx > minX && xx < maxX && yy > minY && yy < maxY) == false) {
                ensureCellVisible(sheet, activeRegion, mx, my);

                // After the active cell moves, the view location is recomputed for the region and
                // pushed into resizeUtil, so the ongoing drag uses the new origin.
                viewLocation = ((SheetDrawView)shapeView).getViewLocation(sheet, sv, activeRegion);

                resizeUtil.updateLocation(viewLocation);
            }
        }
        return super.onTouchMove(view, event);
    }
    
    @Override
    public boolean onTouchUp(View view, MotionEvent event) {
    	if (!MainApp.getInstance().isEditView()) {
			return false;
		}
    	if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()
        		|| ((SheetView) ((SheetDrawView)shapeView).getParent()).isObjectsLocked()) {
            return true;
        }
    	
        int pasteCount = AutoShapeDefaults.getCount();
        if(pasteCount > 0){
        	return true;
        }
        
        if (ViewSettings.instance.busy) return true;

        // 如果按下时已越界，则此次不响应
        if (!pressedInside) {
            return true;
        }
        return super.onTouchUp(view, event);
    }
    
    

    @Override
    protected void reserveCurrentLocation(MotionEvent me) {
        xStartBackup = me.getX();
        yStartBackup = me.getY();

        n viewLocation = shapeView.getViewLocation();
        xStartBackup -= viewLocation.a();
        yStartBackup -= viewLocation.b();
    }
    
    @Override
    public void zoom(boolean down, double percent) {
    	((SheetView) shapeView.getComponent().getParent()).getEventProcessor().adjustZoom(down? percent : -percent);
    }
    
    @Override
    public void zoomEnd() {
    	((SheetView) shapeView.getComponent().getParent()).getEventProcessor().endZoom();
    }

    /**
     * The touch handler of a sheet drawing view: the mouse event the view made with
     * createMouseListener (as PGViewState reads ObjectEditView.getMouseEvent); null for a view
     * without one.
     */
    public static SheetViewTouchHandler from(ViewController view) {
        if (view instanceof emo.graphics.ObjectEditView) {
            ShapeTouchHandler handler = ((emo.graphics.ObjectEditView) view).getMouseEvent();
            // A handler of any other ShapeTouchHandler class also yields null.
            if (handler instanceof SheetViewTouchHandler) {
                return (SheetViewTouchHandler) handler;
            }
        }
        return null;
    }
}
