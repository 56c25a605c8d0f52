/*
 * Turns touch gestures on the slide editing view into zooming, panning, slide changes, editing and
 * a paste popup. Pinch steps go through zoom, which moves the scale in 0.05 steps and lets it
 * overshoot the maximum; zoomEnd then pulls it back into the range from the model's fit scale to
 * its maximum. onTouchDown records whether the copy/paste popup was open and which object was
 * being inserted, and only then closes the popup. onLongPress reads those two records so that the
 * press which dismissed the popup does not reopen it. Drags pan the slide within a 50-pixel
 * margin, and fast flings switch slides.
 */
package emo.presentation.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.android.a.a.ae;
import com.android.a.a.d.n;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import emo.commonkit.ShapeUtils;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.doors.undo.CompoundEdit;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import emo.graphics.ShapeTouchHandler;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.pg.clipboard.ClipboardHelper;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.ptext.PUtilities;
import emo.ss.model.paste.AutoShapeDefaults;

public class PageGestureHandler extends ShapeTouchHandler implements View.OnClickListener {

    /**
     * Whether the copy/paste popup was visible at the last touch down. It is recorded before
     * onTouchDown closes the popup, and while it is true onLongPress does not offer the paste
     * popup.
     */
    private boolean popupShowing;
    /**
     * currentInsertObject as it was at the last touch down; a non-null value keeps onLongPress
     * from offering the paste popup.
     */
    private Object savedInsertObject;


    public PageGestureHandler(ViewController shapeMediator) {
        super(shapeMediator);
    }


    ////////////////////////////////////////////////////////////
    // View zooming and scrolling
    ////////////////////////////////////////////////////////////


    /**
     * 更新页号
     */
    private void updatePageNum(int zoomPercent) {
        String string = getZoomText(zoomPercent);
        MainApp.getInstance().setPageNum(string);
    }

    private String getZoomText(int zoomPercent) {
        String string = "";
        PresentationModel model = (PresentationModel) shapeView.getMediator().getModel();
        // The fit scale as an integer percent, truncated: a fit scale of 0.456 gives 45.6 and then
        // 45, so only that exact truncated value gets the fit-screen label.
        int i = (int)(model.getFitScale() * 1000 / 10);
        Context context = ((View)shapeView).getContext();
        // The fit check runs first, and the others compare against maxScale*100 and fitScale*100
        // without rounding. With fit 0.45 and max 2.0, 45 shows the fit label, 210 the maximum
        // label, 40 the minimum label and 120 shows "120%".
        if (zoomPercent == i) {
            string = context.getResources().getString(R.string.a0000_fit_screen);
        }else if (zoomPercent > model.getMaxScale() * 100) {
            string = context.getResources().getString(R.string.a0000_max_value);
        } else if (zoomPercent < model.getFitScale() * 100) {
            string = context.getResources().getString(R.string.a0000_min_value);
        }else {
            string = zoomPercent + "%";
        }
        return string;
    }


    @Override
    public void zoom(boolean in, double factor) {
        // Each call moves the scale by a fixed 0.05 step in the chosen direction; the factor
        // argument is not read.
        double oldViewScale = shapeView.getViewScale();
        double viewScale = oldViewScale;
        PresentationModel model = (PresentationModel)shapeView.getMediator().getModel();
        if (in) {
            viewScale += 0.05;
        } else {
            viewScale -= 0.05;
        }
        // A step that would leave the range from the model's minimum scale to 0.1 above its
        // maximum is dropped with no change. The extra 0.1 lets a pinch overshoot the maximum,
        // which zoomEnd then pulls back.
        if (viewScale < model.getMinScale() || viewScale > model.getMaxScale() + 0.1f) {
            return;
        }

        // Snaps the scale to a multiple of 0.05 so repeated steps do not drift: 0.87 plus 0.05 is
        // 0.92, times 20 is 18.4, which rounds to 18 and gives 0.90.
        viewScale = (double) (Math.round(viewScale * 20)) / 20;
        ((SlideView) shapeView).setViewScale(viewScale);
        // The manual scale replaces auto-fit in the model, and the stored percent uses the same
        // truncation as getZoomText, so 0.90 gives 90.
        model.setAutoFit(false);
        int slidePercent = (int)(viewScale * 1000 / 10);
        model.setZoomPercent(slidePercent);
        message.refreshView(shapeView);
        ((SlideView) shapeView).invalidate();

        MainApp.getInstance().getIsfKit().refreshView(); // choice: refreshView re-reads the slide view scale and location into the ink overlay (AbstractSlideView does so after a size change)

        updatePageNum(slidePercent);
    }

    /**
     * Runs when a pinch ends and clamps the scale into the range from the model's fit scale to its
     * maximum. A scale already inside that range is left alone, and the label is not updated.
     * Below fit the scale snaps up to fit, and above max it snaps down to max; each case also
     * turns off auto-fit and stores the new percent.
     */
    @Override
    public void zoomEnd() {
        PresentationModel model = (PresentationModel) shapeView.getMediator().getModel();
        double fitScale = ((SlideView) shapeView).getAutoFitScale();
        double viewScale = ((SlideView) shapeView).getViewScale();
        double num = 0;
        if (viewScale < model.getFitScale()) {
            // Steps the view scale toward the target in 0.01 increments before the final exact
            // set. For example, going from 0.40 to a fit of 0.45 sets about 0.40, 0.41 up to 0.44,
            // then 0.45.
            while (num < model.getFitScale() - viewScale) {
                ((SlideView) shapeView).setViewScale(viewScale + num);
                num += 0.01;
            }
            ((SlideView) shapeView).setViewScale(model.getFitScale());
            model.setAutoFit(false);
            model.setZoomPercent((int)(model.getFitScale() * 1000 / 10));
            updatePageNum((int)(model.getFitScale() * 1000 / 10));
        } else if (viewScale > model.getMaxScale()) {
            while (num < viewScale - model.getMaxScale()) {
                ((SlideView) shapeView).setViewScale(viewScale - num);
                num += 0.01;
            }
            ((SlideView) shapeView).setViewScale(model.getMaxScale());
            model.setAutoFit(false);
            // Here the percent is maxScale*100 truncated, so a maximum of 2.0 stores and shows
            // 200.
            model.setZoomPercent((int)(model.getMaxScale() * 100));
            updatePageNum((int)(model.getMaxScale() * 100));
        }
    }

    /**
     * Kind and placeholder-type codes choose whether double tap starts editing, is consumed, or falls
     * through to the base handling. A null target does nothing.
     */
    public void handleDoubleTap(MotionEvent evt, EditableObject targ)
    {
        if ( targ == null )
            return;
        boolean processed = false;
        PresentationModel model = ((PresentationModel)shapeView.getMediator().getModel());
        // The PresentationView whose manager starts editing comes from model.clearElements().
        PresentationView view = model.clearElements();
        // Only the cases that set processed consume the tap; every other tap falls through to the
        // base double-tap handling below. Kinds 3, 13 and 14 always start editing. Kinds 0, 5 and
        // 6 start editing only for one placeholder type each and only when not read-only. Kind 8
        // is consumed with no further action.
        switch ( targ.getKind() )
        {
            case 0:
                if ( targ.getPlaceholderType() == 22 && !targ.isReadOnly() )
                {
                    view.getManager().beginEdit(targ);
                    processed = true;
                }
                break;
            case 5:
            case 6:
                if ( targ.getPlaceholderType() == 24 && !targ.isReadOnly() )
                {
                    view.getManager().beginEdit(targ);
                    processed = true;
                }
                break;
            case 3:
            case 13:
            case 14:
                view.getManager().beginEdit(targ);
                processed = true;
                break;
            case 11:
                if ( targ.getPlaceholderType() == 4 || targ.getPlaceholderType() == 11 )
                    processed = true;
                break;
            case 8:
                processed = true;
                break;
            case 22:
                // A group counts only when expanding it yields exactly one object whose
                // placeholder type is 4 or 11; a null or larger result is passed on.
                EditableObject[] objects = ShapeUtils.expandGroups(new EditableObject[] {targ});
                if ( objects != null && objects.length == 1 )
                {
                    EditableObject single = objects[0];
                    if ( single.getPlaceholderType() == 4 || single.getPlaceholderType() == 11 )
                        processed = true;
                }
                break;
            // Any other kind fires one of two action events, depending on whether its placeholder
            // type is a text box type. It still reaches the base handling, because processed stays
            // false.
            default:
                if ( SlideHelper.isTextBoxType(targ.getPlaceholderType()) )
                    YozoApplication.getInstance().performActionEvent(532, true);
                else if ( !SlideHelper.isTextBoxType(targ.getPlaceholderType()) )
                    YozoApplication.getInstance().performActionEvent(533, true);
        }
        // Calls the base processDoubleTap directly, because this class's override of it comes back
        // to this method.
        if ( !processed )
            super.processDoubleTap(evt, targ);
    }

    /**
     * Empty override, so this step of the base handler does nothing on slides.
     */
    @Override
    public void dealWithSingleText(EditableObject[] selected, int selectedxyz, CompoundEdit edit){}

    @Override
    public void onLongPress(MotionEvent e) {

        if ( e == null ) {
            return;
        }
        if(currentInsertObject != null && currentInsertObject.isEditing()){ // choice: inline editing is the object's text being edited in place (isEditing)
            super.onLongPress(e);
            return;
        }
        // The paste popup needs four conditions: no popup open at touch down, no insert object at
        // touch down, nothing selected, and at least one slide.
        PresentationModel model = (PresentationModel) shapeView.getMediator().getModel();
        //弹出粘贴小面板
        if (!popupShowing && savedInsertObject == null && shapeView.getMediator().getSelectedObjects() == null
        		&& model.getSlideCount() != 0) {
        	final View view = (View) shapeView;
			// Any earlier popup instance is closed before a new one is created.
			CopyPasteDialog.closeCopyPasteInstance();
			//判断是否能粘贴
			if (AutoShapeDefaults.hasPasteContent(view.getContext(), 0)) {
			    // The dialog is kept in the static PresentationView.copyPasteDialog so that
			    // onTouchDown and onClick can close it later.
			    PresentationView.copyPasteDialog = CopyPasteDialog.getCreateInstance(view.getContext());
			    View button = PresentationView.copyPasteDialog.addButton(view.getResources().getString(R.string.a0000_paste), -1, -1);
			    // Clicks on the paste button come back to onClick, which recognises them by this
			    // id.
			    button.setOnClickListener(this);
			    button.setId(R.id.a0000_pg_popup_paste);
			    Rect rect = new Rect();
                view.getGlobalVisibleRect(rect);
			    // Touch coordinates are relative to the view, so the view's visible origin on
			    // screen is added for the popup: origin (0, 150) and touch (200, 300) give (200,
			    // 450).
			    int posX = rect.left + (int) e.getX();
                int posY = rect.top + (int) e.getY();
                PresentationView.copyPasteDialog.show(view, posX, posY);
            }
        }
        
        // Separately from the popup, a long press with nothing selected in edit view fires action
        // 439 with these arguments, whether or not the popup was shown.
        if(shapeView.getMediator().getSelectedObjects() == null && MainApp.getInstance().isEditView()) {
            YozoApplication.getInstance().performActionFromApplication(439,new Object[] {Integer.valueOf(4),Integer.valueOf(-1),null});
        }
    }

    @Override
    public void onClick(View v) {
        // The popup is closed for any clicked view; only the paste button then pastes the
        // clipboard into the model.
        PresentationView.closeCopyPasteDialog();
        if (v.getId() == R.id.a0000_pg_popup_paste) {
        	ClipboardHelper.getInstance().paste((PresentationModel) shapeView.getMediator().getModel());
        }
    }

    @Override
    protected boolean onTouchDown(View view, MotionEvent me) {

        // Both records are taken before the popup is closed below, for onLongPress to read later
        // in the same gesture.
        popupShowing = PresentationView.copyPasteDialog != null && PresentationView.copyPasteDialog.isShowing();
        savedInsertObject = currentInsertObject;
        if (popupShowing) {
        	PresentationView.closeCopyPasteDialog();
        }

        float x = me.getX();
        float y = me.getY();
        PresentationModel model = (PresentationModel) shapeView.getMediator().getModel();

        PresentationView slideView = model.clearElements();
        slideView.setCurrentFocusView(2);

        // With no slides, a tap inside the slide area adds the first slide and selects it instead
        // of passing the touch on.
        if (model.getSlideCount() == 0)
        {
            AbstractSlideView viewer = (AbstractSlideView)shapeView;
            ae r = viewer.getViewArea().getViewArea();
            n loc = viewer.getViewLocation();
            int xh = (int)loc.a();
            int yh = (int)loc.b();

            // The touch point is shifted by the view location minus r.a and r.b before the
            // containment test.
            if ( r.contains( x - (xh - r.a), y - (yh - r.b) ) )
            {
                slideView.getManager().addSlide(0, true); // choice: a tap on an empty presentation adds its first slide (setCurrentSlide does nothing without slides)
                slideView.onSlideSelected(0);
                // Returning here keeps the tap away from the base touch handling.
                return true;
            }
        }
        // The base handler's result is ignored, and touch down is reported as consumed on every
        // path.
        super.onTouchDown(view, me);
        return true;
    }

    @Override
    protected void processDoubleTap(MotionEvent evt, EditableObject targ)
    {
        handleDoubleTap(evt, targ);
    }

    @Override
    public void play(EditableObject targ)
    {
        // The target is stored in the inherited video field whatever its kind; only kind 12 also
        // has its content released.
        video = targ;
        if ( targ.getKind() == 12 )
        {
            PlaceholderMediaObject darw = (PlaceholderMediaObject)targ.getContent(); // choice: the media is the shape's content (as PresentationController casts getContent to PlayableMedia)
            darw.release();
        }
    }

    @Override
    protected void stop(EditableObject targ)
    {
        // For kinds 5 and 6 the content shows its player, and for kind 12 the content is marked
        // ready. Null content and other kinds are left alone.
        if ( ( targ.getKind() == 5 ) || ( targ.getKind() == 6 ) )
        {

            PlayableMedia m = ( PlayableMedia )targ.getContent();
            if ( m != null )
                m.showPlayer();
        }
        else if ( targ.getKind() == 12 )
        {
            PlaceholderMediaObject draw = ( PlaceholderMediaObject )targ.getContent();
            if ( draw != null )
                draw.markReady();
        }
    }

    /**
     * For each axis, the sign of the scroll distance picks which edge to check. The view location
     * moves by the negative distance only when the slide already reaches past the 50-pixel margin
     * at that edge, and it stops at the margin. The return value tells onScroll whether either
     * axis moved.
     */
    protected boolean keepViewInBounds(float dx, float dy) {

		boolean handled = false;
		//获取视图坐标
		n viewLocation = shapeView.getViewLocation();
		final SlideView slideView = (SlideView) shapeView;
		int borderRange = 50;
		ae viewArea = slideView.getViewArea().getViewArea();

		//保存当前视图坐标
		n newViewLocation = new n.a(viewLocation.a(), viewLocation.b());
		//x方向限制
		if (dx < 0) {
			//左移，视图有超出左边界范围的可能
			if (viewLocation.a() < borderRange) {
				// For example, x -100 with dx -30 moves to -70. With x 30 and dx -40 the slide
				// would reach 70, so it stops at 50.
				if ((viewLocation.a() - dx) < borderRange) {
					newViewLocation.a(viewLocation.a() - dx, viewLocation.b());
				} else {
					newViewLocation.a(borderRange, viewLocation.b());
				}
				handled = true;
			}
		} else {
			//右移，视图有超出右边界范围的可能
			if (viewLocation.a() + viewArea.d() > slideView.getWidth() - borderRange) {
				// The right-side bound is getWidth() - viewArea.d() - 50. With width 1000 and d()
				// 1400, x -300 with dx 50 moves to -350; x -440 with dx 20 would pass -450, so it
				// stops there.
				if (viewLocation.a() + viewArea.d() - slideView.getWidth() > dx - borderRange) {
					newViewLocation.a(viewLocation.a() - dx, viewLocation.b());
				} else {
					newViewLocation.a(slideView.getWidth() - viewArea.d() - borderRange, viewLocation.b());
				}
				handled = true;
			}
		}

		//y方向限制
		if (dy < 0) {
			//上移，视图有超出上边界范围的可能
			if (viewLocation.b() < borderRange) {
				// The vertical checks mirror the horizontal ones using viewArea.c() and
				// getHeight(), and keep the x already chosen in the copy.
				if ((viewLocation.b() - dy) < borderRange) {
					newViewLocation.a(newViewLocation.a(), viewLocation.b() - dy);
				} else {
					newViewLocation.a(newViewLocation.a(), borderRange);
				}
				handled = true;
			}
		} else {
			//下移，视图有超出下边界范围的可能
			if (viewLocation.b() + viewArea.c() > slideView.getHeight() - borderRange) {
				if (viewLocation.b() + viewArea.c() - slideView.getHeight() > dy - borderRange) {
					newViewLocation.a(newViewLocation.a(), viewLocation.b() - dy);
				} else {
					newViewLocation.a(newViewLocation.a(), slideView.getHeight() - viewArea.c() - borderRange);
				}
				handled = true;
			}
		}

		if (handled) {
			// The live location changes once, from the copy, and only when an axis moved.
			viewLocation.a(newViewLocation);
			slideView.invalidate();
			slideView.notifyScrollOffsetChanged(); // choice: a moved view location is a changed scroll offset (SlideView.notifyScrollOffsetChanged has no other caller)
		}

		MainApp.getInstance().getIsfKit().refreshView(); // choice: refreshView re-reads the slide view scale and location into the ink overlay (AbstractSlideView does so after a size change)
		return handled;
	}

    @Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (e1 != null && e2 != null) {
			// Inline text editing or a multi-pointer gesture goes to the base scroll handling, so
			// pinches and drags in edited text keep the base behaviour.
			if (currentInsertObject != null && currentInsertObject.isEditing() || e2 == null
					|| e2.getPointerCount() > 1) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}
			// With objects selected, the drag is not consumed here and the view does not pan.
			if (shapeMediator.getSelectedObjects() != null) {
				return false;
			}
			return keepViewInBounds(distanceX, distanceY);
		}
		return false;
	}

    @Override
    public boolean onFling(MotionEvent me0, MotionEvent me1, float velocityX, float velocityY)
    {
        // Flings change slides only in edit view and when no object is being edited inline; any
        // other fling returns false.
        if ((me0 != null) && (me1 != null) && MainApp.getInstance().isEditView() && (currentInsertObject == null || !currentInsertObject.isEditing())) {
            if ((me0.getPointerCount() == 2) || (me1.getPointerCount() == 2)) {
                return false;
            }

            EditableObject[] targs = shapeView.getMediator().getSelectedObjects();
            if ( targs != null ) {
                // With a selection, a fling whose second event is an up finishes the touch through
                // the base onTouchUp, passing the first event.
                if(me1.getAction() == MotionEvent.ACTION_UP){
                    super.onTouchUp((View)shapeView,me0);
                }
                return false;
            }

            PresentationModel model = (PresentationModel) shapeView.getMediator().getModel();
            SlideView viewer = (SlideView)shapeView;
            View view = (View)shapeView;
            ae viewArea = viewer.getViewArea().getViewArea();
            int width = view.getWidth();
            int height = view.getHeight();

            // The velocity threshold is twice the view width per second, so a 1080-pixel-wide view
            // needs more than 2160 pixels per second.
            final float v = width * 2;
            int currentSlide = 0;
            int newSlide = 0;

            // Portrait reads the horizontal velocity and landscape the vertical one. A negative
            // velocity past the threshold goes to the next slide and a positive one to the
            // previous slide, bounded by the first and last slide.
            boolean portrait = view.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            currentSlide = model.getCurrentIndex();
            // When viewArea.c is at most the view width, flings in either direction can change
            // slides. A slower fling, or one at the first or last slide, is consumed with no
            // change.
            if ( viewArea.c <= view.getWidth() )
            {
                if ( portrait )
                {
                    if ( velocityX < -v && currentSlide < model.getSlideCount() - 1 )
                    {
                        newSlide = currentSlide + 1;
                    }
                    else if ( velocityX > v && currentSlide > 0 )
                    {
                        newSlide = currentSlide - 1;
                    }
                    else
                        return true;
                }
                else
                {
                    if ( velocityY < -v && currentSlide < model.getSlideCount() - 1 )
                    {
                        newSlide = currentSlide + 1;
                    }
                    else if ( velocityY > v && currentSlide > 0 )
                    {
                        newSlide = currentSlide - 1;
                    }
                    else
                        return true;
                }
            }
            else
            {
                // Otherwise portrait never changes slides, and landscape changes only at a
                // vertical end. When viewLocation.b() is 50, the margin keepViewInBounds stops at,
                // a downward fling goes back one slide. An upward fling goes forward only when
                // |viewLocation.b()| plus the view height equals viewArea.d plus 50.
                n viewLocation = shapeView.getViewLocation();
                if ( portrait )
                {
                    // 到边界后不翻页了。
                    return true;
                }
                else if ( viewLocation.b() == 50 )
                {
                    if ( velocityY > v && currentSlide > 0 )
                    {
                        newSlide = currentSlide - 1;
                    }
                    else
                        return true;
                }
                else
                {
                    if ( Math.abs( viewLocation.b() ) + height != viewArea.d + 50 )
                        return true;
                    else if ( velocityY < -v && currentSlide < model.getSlideCount() - 1 )
                    {
                        newSlide = currentSlide + 1;
                    }
                    else
                        return true;
                }
            }

            if ( newSlide != currentSlide )
            {
                PUtilities.changeSlideNo(model, newSlide);
                model.clearElements().getNormalView().refreshOutline(true); // choice: after a slide change the normal view reloads the note of the new slide, as PageUndoManager does
            }
            // Any fling that passes the outer checks is reported as consumed, even when no slide
            // changes.
            return true;
        }
        return false;
    }

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		if(e == null){
			return false;
		}
		AbstractSlideView slideView = (AbstractSlideView) shapeView;
		//为了保证软键盘显现， 在此处重新弹出软键盘
		if(slideView.isEditing()){
			if(!MainApp.getInstance().isSoftInputPopup()){
				InputMethodManager mgr = (InputMethodManager) slideView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(slideView, 0);
			}
		}
		return super.onSingleTapConfirmed(e);
	}
}
