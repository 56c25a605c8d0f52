package emo.pg.animatic;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.android.a.a.q;
import com.android.a.a.ae;
import com.syrotro.office.base.R;
import app.doors.DoorsRecord;
import emo.main.MainApp;
import emo.pg.model.SlideHelper;
import emo.pg.ptext.TextAnimUtilities;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {
    private static com.android.a.a.ae[] viewRects;
    public boolean closing;
    public float zoom;
    public com.android.a.a.q graphics;
    public boolean ended;
    public boolean paused;
    protected boolean highlighted;
    protected boolean objectPlaying;
    public int pageOffset;
    private com.android.a.a.ae clipRect;
    private int pageLeft;
    private int pageTop;
    private int canvasWidth;
    private int canvasHeight;
    private int currentSlide;
    private emo.pg.model.slide.SlidePage currentPage;
    private PlayListener listener;
    private int mode;
    private emo.pg.model.PresentationModel document;
    private boolean looping;
    private SlideView view2;
    private SlideAnimator animator;
    private PlayHandler controller;
    private int baseIndex;
    private com.android.a.a.e.e bitmapBuffer;
    private emo.commonkit.font.FontGraphics pageGraphics;
    private com.android.a.a.e.e stepBuffer;
    private emo.commonkit.font.FontGraphics overlayGraphics;
    private com.android.a.a.e.e backBuffer;
    private boolean stateReset;
    private int[] pageIndexes;
    private int stepCount;
    private int activeShape;
    private boolean resumed;
    private boolean resetPending;
    private emo.editor.control.EditableObject[] shapes;
    private int bufferDepth;
    private com.android.a.a.d.n origin;
    private emo.editor.control.EditableObject[] extraShapes;
    private com.android.a.a.ae screenRect;
    private int[][] shapeStates;
    private boolean blocked;
    private int fillMode;
    private int resumeState;
    private int maxIndex;
    private emo.shape.action.ActionSetting clickSetting;
    private emo.shape.action.ActionSetting hoverSetting;
    private emo.commonkit.link.Hyperlink pageLink;
    private boolean running;
    private ValueAnimator valueAnimator;
    private boolean resumeAnimator;
    private boolean animatorPaused;
    private boolean busy;
    private boolean suspended;
    private boolean relayouting;
    private boolean delayedResume;
    private boolean pauseRequested;
    private Hashtable<Integer, SlideShowState> showStates;
    private Hashtable<Integer, Integer> stateMap;
    private boolean exiting;
    private Toast tipToast;
    private int displayState;
    public int frameIndex;
    public Matrix matrix;
    public float translateX;
    public float translateY;
    public double zoomX;
    public double zoomY;
    public boolean dirty;
    public int lastSlide = -1;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private int startSlide = -1;
    private boolean autoAdvance = true;
    private boolean ready = false;
    private List<Integer> pendingSteps = new ArrayList<>();
    private List<Integer> playedSlides = new ArrayList<>();
    private boolean firstStep = true;
    public com.android.a.a.d.a transform = new com.android.a.a.d.a();
    private PGPlayActivity activity;

    private class ClickAction {
        private emo.commonkit.media.EditAction compTask;
        private int count;
        private int clicks;
        private int duration;
        private emo.commonkit.media.PlayableMedia shape;

        public ClickAction(emo.commonkit.media.EditAction action, int entity, int clickCount) {
            compTask = action;
            count = entity;
            clicks = 0;
            duration = clickCount;
        }

        public ClickAction(emo.commonkit.media.PlayableMedia shape, int entity, int clickCount) {
            this.shape = shape;
            count = entity;
            clicks = 0;
            duration = clickCount;
        }

        private emo.commonkit.media.PlayableMedia getShape() {
            return shape;
        }

        private emo.commonkit.media.EditAction getShape2() {
            return compTask;
        }

        private int nextStep() {
            return ++clicks;
        }
    }

    public interface PlayListener {
        void onStart();

        void onStep(int step);

        void onPause();

        void onCancel();
    }

    protected int handleAction(int trigger, boolean immediate) {
        int result = -1;
        // A click is ignored when the active shape has state flag 13 set to 1.
        if (trigger == 0) {
            int activeShape = this.activeShape;
            if (activeShape != -1 && shapeStates[activeShape][13] == 1) {
                return -1;
            }
        }
        emo.shape.action.ActionSetting setting;
        if (trigger == 0) {
            setting = this.clickSetting;
        } else if (trigger == 1) {
            setting = hoverSetting;
        } else {
            setting = null;
        }
        // without an action setting the page hyperlink is used instead
        int useDefault;
        if (setting != null && (setting.getAction() != 0 || setting.isHighlight() || setting.hasSound())) {
            useDefault = 0;
        } else {
            useDefault = 1;
        }
        if (useDefault == 0) {
            if (setting.hasSound()) {
                setting.stopSound();
                setting.playSound();
            }
            if (setting.isHighlight()) {
                if (trigger == 1) {
                    setHighlight(true, trigger);
                    // keep the highlight on screen for a moment
                    for (int i = 0; i < 40000000; i++) {}
                    setHighlight(false, -1);
                } else if (highlighted) {
                    setHighlight(false, trigger);
                }
            }
        }
        int action;
        if (useDefault != 0) {
            action = 1;
        } else {
            action = setting.getAction();
        }
        PresentationLoader loader;
        AnimaticController target;
        if (action == 1) {
            int jump;
            if (useDefault == 0) {
                jump = setting.getLinkType();
                if (jump == 11) {
                    emo.commonkit.link.Hyperlink link = setting.getHyperlink();
                    if (link != null && link.getLinkKind() == 1 && link.getTargetKind() == 2) {
                        jump = link.getJumpAction();
                    }
                    // Jump 4 taken from an action setting is turned into 5, which does nothing.
                    // Going back therefore only happens through the page hyperlink.
                    if (jump == 4) {
                        jump = 5;
                    }
                }
            } else {
                emo.commonkit.link.Hyperlink pageLink = this.pageLink;
                if (pageLink == null) {
                    return -1;
                }
                if (pageLink.getLinkKind() == 1 && this.pageLink.getTargetKind() == 2) {
                    jump = this.pageLink.getJumpAction();
                } else {
                    jump = -1;
                }
            }
            if (jump == 0) {
                // A "next" jump on the last slide does nothing unless the show loops.
                if (currentSlide >= pageIndexes.length - 1 && !looping) {
                    return 0;
                }
                setDisplayState(1);
                playNext(true);
                return 0;
            }
            if (jump == 1) {
                setDisplayState(1);
                playPrevious(true);
                return 0;
            }
            if (jump == 2) {
                setDisplayState(1);
                gotoSlide(0);
                return 0;
            }
            if (jump == 3) {
                setDisplayState(1);
                gotoSlide(pageIndexes.length - 1);
                return 0;
            }
            if (jump == 4) {
                if (useDefault != 0) {
                    back();
                }
                return 0;
            }
            if (jump == 5) {
                return 0;
            }
            if (jump != 7) {
                emo.commonkit.link.Hyperlink link;
                if (useDefault != 0) {
                    link = this.pageLink;
                } else {
                    link = setting.getHyperlink();
                }
                if (link == null) {
                    return -1;
                }
                int linkKind = link.getLinkKind();
                int targetKind = link.getTargetKind();
                if (linkKind == 1 && targetKind == 2) {
                    SlideHelper.openLink(link);
                } else if (!TextUtils.isEmpty(link.getAddress()) && link.getAddress().startsWith("http")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(link.getAddress()));
                    activity.startActivity(intent);
                }
                MainApp.getInstance().callBack(645, link.getAbsoluteAddress(), link.getAddress());
                Log.d("\u8d85\u94fe\u63a5--AbsoluteAddress", link.getAbsoluteAddress());
                Log.d("\u8d85\u94fe\u63a5--HyperlinkAddress", link.getAbsoluteAddress());
                return 0;
            }
            // link to a slide of another presentation
            emo.commonkit.link.Hyperlink link;
            if (useDefault != 0) {
                link = this.pageLink;
            } else {
                link = setting.getHyperlink();
            }
            if (link == null) {
                return -1;
            }
            int docId = link.getDocumentId();
            emo.presentation.view.PresentationView view = this.document.getView();
            emo.pg.model.PresentationModel linked;
            if (view == null) {
                linked = null;
            } else {
                linked = view.getPresentation();
            }
            int slideId = link.getSlideId();
            int slideIndex;
            if (linked != null) {
                slideIndex = linked.indexOfSlide(slideId);
            } else {
                slideIndex = 0;
            }
            emo.pg.model.PresentationModel document = this.document;
            if (document == linked) {
                setDisplayState(1);
                showPageIndex(slideIndex, true);
                return 0;
            }
            DoorsRecord current;
            if (document == null) {
                current = null;
            } else {
                current = document.getModel();
            }
            DoorsRecord other;
            if (linked == null) {
                other = null;
            } else {
                other = linked.getModel();
            }
            if (current == null) {
                return 0;
            }
            app.doors.DocFile currentFile = current.getFile();
            app.doors.DocFile otherFile;
            if (other == null) {
                otherFile = null;
            } else {
                otherFile = other.getFile();
            }
            if (currentFile == null) {
                return 0;
            }
            setDisplayState(1);
            String path = currentFile.getPath();
            String otherPath;
            if (otherFile == null) {
                otherPath = null;
            } else {
                otherPath = otherFile.getPath();
            }
            // A show is identified by its path plus "-" plus the document index, compared without
            // regard to case. When several shows match, the last one wins.
            if (path.equalsIgnoreCase(otherPath)) {
                String showName = otherPath + "-" + other.getDocIndex();
                SlideShowManager slideShowManager = emo.presentation.view.PresentationView.getSlideShowManager();
                int showCount = slideShowManager == null ? 0 : slideShowManager.getCount();
                int showIndex = -1;
                for (int i = 0; i < showCount; i++) {
                    if (showName.equalsIgnoreCase(slideShowManager.getFileName(i))) {
                        showIndex = i;
                    }
                }
                if (showIndex != -1) {
                    SlideView showView = slideShowManager.getShowView(showIndex);
                    showView.requestFocus();
                    AnimaticController projector = showView.getProjector();
                    int active;
                    if (projector == null) {
                        active = -1;
                    } else {
                        active = projector.getActiveIndex();
                    }
                    // An already running show is moved only when it is on another slide or has
                    // ended. It is focused in every case.
                    if (active != -1 && (active != slideId || projector.ended)) {
                        projector.showPageIndex(slideIndex, true);
                    }
                    return 0;
                }
                AnimaticController show = new AnimaticController(linked, 0);
                SlideView showView = show.getSlideView();
                showView.setStartSlide(slideIndex);
                showView.setSlideShowFileName(showName);
                show.launch(true, null);
                return 0;
            }
            if (current.getDocId() == docId) {
                showPageIndex(this.document.indexOfSlide(slideId), true);
                return 0;
            }
            loader = new PresentationLoader(path);
            emo.pg.model.PresentationModel[] presentations = loader.getPresentations();
            int count = presentations == null ? 0 : presentations.length;
            int found = 0;
            while (true) {
                if (found >= count) {
                    found = -1;
                    break;
                }
                if (presentations[found] != null) {
                    DoorsRecord record = presentations[found].getModel();
                    if ((record == null ? 0 : record.getDocId()) == docId) {
                        break;
                    }
                }
                found++;
            }
            // When no presentation in the file carries the link's document id, the loader is
            // closed and a message is shown.
            if (found == -1) {
                loader.close();
                emo.system.MessageBox.showMessage("w10705");
                return 0;
            }
            SlideShowManager slideShowManager = emo.presentation.view.PresentationView.getSlideShowManager();
            app.doors.DocFile foundFile = presentations[found].getModel().getFile();
            if (foundFile == null) {
                return 0;
            }
            String showName = foundFile.getPath() + "-" + presentations[found].getModel().getDocIndex();
            int showCount = slideShowManager == null ? 0 : slideShowManager.getCount();
            int showIndex = -1;
            for (int i = 0; i < showCount; i++) {
                if (showName.equalsIgnoreCase(slideShowManager.getFileName(i))) {
                    showIndex = i;
                }
            }
            if (showIndex != -1) {
                SlideView showView = slideShowManager.getShowView(showIndex);
                showView.requestFocus();
                AnimaticController projector = showView.getProjector();
                int active;
                if (projector == null) {
                    active = -1;
                } else {
                    active = projector.getActiveIndex();
                }
                if (active != -1 && (active != slideId || projector.ended)) {
                    projector.showPageIndex(presentations[found].indexOfSlide(slideId), true);
                }
                loader.close();
                return 0;
            }
            target = new AnimaticController(presentations[found], 0);
            SlideView targetView = target.getSlideView();
            // The new show is published as the current show before it is launched at the end of
            // the method.
            emo.presentation.view.PresentationView.currentShow = targetView;
            targetView.setStartSlide(presentations[found].indexOfSlide(slideId));
            targetView.setSlideShowFileName(showName);
        } else {
            // Other than jumps, only action 4 is handled, and only with an active shape and the
            // PLAY verb. Everything else returns 0.
            if (action != 4 || this.activeShape == -1 || !emo.resource.shape.action.ActionKeys.PLAY.equals(setting.getVerb())) {
                return 0;
            }
            emo.editor.control.EditableObject shape = shapes[this.activeShape];
            // Type 17 is handled as an embedded presentation further down. Any other shape is
            // played as an object.
            if (shape == null || shape.getType() != 17) {
                objectPlaying = true;
                if (shape != null) {
                    emo.editor.control.SolidObjectEditor editor = shape.getEditor();
                    if (editor instanceof emo.commonkit.media.PlayableMedia) {
                        emo.commonkit.media.PlayableMedia media = (emo.commonkit.media.PlayableMedia) editor;
                        String path = media.getPath();
                        try {
                            // Media paths may be URL-encoded. If decoding fails, the raw path is
                            // kept.
                            path = URLDecoder.decode(path, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            try {
                                file = resolveFile(editor, path, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // When the media file cannot be found, the method returns 0 for source
                            // type 2 and -1 otherwise, and nothing is played.
                            if (file == null || !file.exists()) {
                                return media.getSourceType() == 2 ? 0 : result;
                            }
                        }
                    }
                    playObject(this.activeShape, false, -1, false);
                    return 0;
                }
                return -1;
            }
            // embedded presentation object
            emo.editor.control.SolidObjectEditor editor = shape.getEditor();
            if (editor == null) {
                return -1;
            }
            String path = ((emo.ole.embed.EmbeddedDocument) editor).getPath();
            loader = new PresentationLoader(path);
            emo.pg.model.PresentationModel[] presentations = loader.getPresentations();
            // An embedded presentation with no slides closes its loader and reports -1. Otherwise
            // the new show starts at its first slide.
            if (presentations == null || presentations.length == 0) {
                loader.close();
                return -1;
            }
            setDisplayState(1);
            target = new AnimaticController(presentations[0], 0);
            SlideView targetView = target.getSlideView();
            targetView.setStartSlide(0);
            targetView.setSlideShowFileName(path);
        }
        target.launch(true, loader);
        return 0;
    }

    @Override
    public void start() {
        // Starting only continues while the animator is running.
        if (!animator.isRunning()) {
            return;
        }
        int current = document.getCurrentSlideIndex();
        int[] pageIndexes = this.pageIndexes;
        // pageIndexes are one-based slide numbers. If the document's current slide lies within the
        // show's range and play type is not 1, the show starts there, offset by the first page.
        // Otherwise it starts from the beginning.
        if (current >= pageIndexes[0] - 1 && current <= pageIndexes[pageIndexes.length - 1] - 1 && document.getView().getPlayType() != 1) {
            view2.setStartSlide(current - this.pageIndexes[0] + 1);
        } else {
            view2.setStartSlide(0);
        }
        launch(false, null);
        TextAnimUtilities.setObjPaintProxy(this);
        document.getView().setPj(this);
    }

    public void playSlide(int index) {
        if (this.pageIndexes != null && canvasWidth > 0 && canvasHeight > 0) {
            if (autoAdvance && this.document.getSlideShowType() != 0) {
                int count = this.document.getSlideCount();
                int[] numbers = new int[count];
                // The loop fills numbers[i] with i + 1, so numbers maps a zero-based slide
                // position to its one-based slide number, matching the values held in pageIndexes.
                for (int i = 0; i < count; i = numbers[i] = i + 1) {}
                int i = 0;
                while (true) {
                    int[] pageIndexes = this.pageIndexes;
                    if (i >= pageIndexes.length) {
                        index = 0;
                        break;
                    }
                    // This translates a document slide position into a position within
                    // pageIndexes. A slide that is not part of the show falls back to position 0.
                    if (numbers[index] == pageIndexes[i]) {
                        index = i;
                        break;
                    }
                    i++;
                }
            }
            emo.pg.model.group.Slide slide = this.document.getSlideByIndex(this.pageIndexes[index] - 1);
            // On the first step, a run of hidden slides starting at index is recorded in
            // pendingSteps. That list is then shared as playedSlides, because the assignment keeps
            // the reference, not a copy.
            if (slide != null && slide.isHidden() && firstStep) {
                pendingSteps.add(Integer.valueOf(index));
                int next = index + 1;
                while (true) {
                    int[] pageIndexes = this.pageIndexes;
                    if (next >= pageIndexes.length) {
                        break;
                    }
                    emo.pg.model.group.Slide nextSlide = this.document.getSlideByIndex(pageIndexes[next] - 1);
                    if (nextSlide == null || !nextSlide.isHidden()) {
                        break;
                    }
                    pendingSteps.add(Integer.valueOf(next));
                    next++;
                }
                playedSlides = pendingSteps;
                // With play type 1, playback skips past the whole hidden run and starts at the
                // first slide after it.
                if (this.document.getView().getPlayType() == 1) {
                    index = next;
                }
            }
            int[] pageIndexes = this.pageIndexes;
            // An index past the end wraps to the first slide. The empty-list check comes
            // afterwards, so an empty pageIndexes ends the show before indexes[index] is read.
            if (index >= pageIndexes.length) {
                index = 0;
            }
            if (pageIndexes.length == 0) {
                back();
                return;
            }
            clearBuffers();
            if (index < 0) {
                index = 0;
            }
            this.currentSlide = index;
            int[] indexes = this.pageIndexes;
            int pageNumber = indexes[index] - 1;
            emo.pg.model.group.Slide current;
            try {
                current = this.document.getSlideByIndex(indexes[index] - 1);
            } catch (NullPointerException e) {
                return;
            }
            // A missing slide is not drawn. The show moves on instead, or shows the last-slide tip
            // if this is the last visible slide.
            if (current == null) {
                finishOrNext();
                return;
            }
            if (view2.touchEnabled && allStepsDone()) {
                displayPage(current, mode, false);
                fillMode = currentPage.getFillMode();
                clearSavedState();
                renderPage(null, bitmapBuffer, pageNumber);
            } else if (!ready && !autoAdvance && current.isHidden() && !allStepsDone()) {
                playNext(true);
            } else {
                showPage(current, mode);
                fillMode = currentPage.getFillMode();
                clearSavedState();
                renderPage(null, bitmapBuffer, pageNumber);
                int[] later = this.pageIndexes;
                // The slide two positions ahead is preloaded, but only when it exists and is
                // visible. index is advanced here, but it is not used for the current slide after
                // this point.
                if (index < later.length - 2) {
                    emo.pg.model.PresentationModel document = this.document;
                    index += 2;
                    emo.pg.model.slide.SlidePage page = document.getSlideByIndex(later[index] - 1);
                    if (page != null && !page.isHidden()) {
                        animator.preloadPage(page, scaleX, scaleY);
                    }
                }
            }
            // Mode 0 tells the document that a slide has been played.
            if (mode == 0) {
                emo.pg.model.PresentationModel document = this.document;
                if (document != null) {
                    document.notifyPlayed();
                }
            }
            return;
        }
        back();
    }

    public void setViewSize(int width, int height) {
        // Page size is stored in thousandths of a point; dividing by 1000 and multiplying by
        // pixelsPerPoint gives pixels. The division is integer or floating depending on the
        // getWidth return type, so fractional points may be dropped.
        double pageWidth = document.getWidth() / 1000 * emo.commonkit.MeasureUtil.pixelsPerPoint;
        double pageHeight = document.getHeight() / 1000 * emo.commonkit.MeasureUtil.pixelsPerPoint;
        // fit the page into the view, centred on the free axis
        if (pageWidth / pageHeight < (float) width / height) {
            pageTop = 0;
            this.canvasHeight = height;
            pageLeft = (width - (this.canvasWidth = (int) (height * pageWidth / pageHeight))) / 2;
        } else {
            pageLeft = 0;
            this.canvasWidth = width;
            pageTop = (height - (this.canvasHeight = (int) (width * pageHeight / pageWidth))) / 2;
        }
        animator.setViewBounds(pageLeft, pageTop, this.canvasWidth, this.canvasHeight);
        // Scales are rounded to two decimals, so 1440/1000 becomes 1.44. Preloaded pages must use
        // these same factors.
        scaleX = Math.round(this.canvasWidth / pageWidth * 100.0) / 100.0;
        scaleY = Math.round(this.canvasHeight / pageHeight * 100.0) / 100.0;
        com.android.a.a.ae clipRect = this.clipRect;
        if (clipRect == null) {
            this.clipRect = new com.android.a.a.ae(0, 0, this.canvasWidth, this.canvasHeight);
        } else {
            clipRect.setBounds(0, 0, this.canvasWidth, this.canvasHeight);
        }
    }

    /**
     * exiting is set before playback stops so that other code can check isExiting while the show
     * is being torn down.
     */
    public synchronized void exitShow(boolean notify) {
        exiting = true;
        stopPlayback(true, true, false, false);
        finishShow(notify);
    }

    public boolean hasHyperlink(emo.editor.control.EditableObject shape) {
        Vector hyperlinkArea = TextAnimUtilities.getHyperlinkArea(shape);
        boolean result = true;
        if (hyperlinkArea != null) {
            return true;
        }
        emo.shape.action.ActionSetting clickAction = shape.getClickActionSetting();
        if (clickAction != null) {
            int action = clickAction.getAction();
            int effect = !clickAction.isHighlight() && !clickAction.hasSound() ? 0 : 1;
            if (action > 0 || effect != 0) {
                return true;
            }
        }
        emo.shape.action.ActionSetting hoverAction = shape.getHoverActionSetting();
        if (hoverAction != null) {
            int action = hoverAction.getAction();
            int effect = !hoverAction.isHighlight() && !hoverAction.hasSound() ? 0 : 1;
            if (action > 0 || effect != 0) {
                return true;
            }
        }
        // Reached only when no area, click action or hover action applies. The result is true only
        // if a hyperlink reference exists.
        return shape.getHyperlinkRef() == null ? false : result;
    }

    @Override
    public void back() {
        PGPlayActivity activity = this.activity;
        if (activity != null) {
            // Flag 128 is FLAG_KEEP_SCREEN_ON, and it is cleared when the show ends.
            activity.getWindow().clearFlags(128);
        }
        if (view2 != null) {
            finishStep();
        }
        exitShow(true);
    }

    public void gotoSlide(int index) {
        // Indexes past the end are ignored. Negative values are not checked.
        if (index < pageIndexes.length) {
            showPageIndex(index, false);
        }
    }

    public void resumePlay(boolean immediate) {
        pauseRequested = false;
        if (!ended && getPlayState() == 1) {
            // A delayed resume continues the paused timeline. Otherwise the step buffer is redrawn
            // and the timeline resumes, either immediately or normally.
            if (delayedResume) {
                delayedResume = false;
                resumeState = 3;
                animator.timeline.resumePaused();
            } else {
                resumeState = 2;
                resumed = true;
                if (baseIndex == 0 || resetPending) {
                    resetPending = false;
                    resetStepState();
                }
                animator.drawBuffer(stepBuffer, false);
                if (immediate) {
                    animator.timeline.resumeImmediately();
                } else {
                    animator.timeline.resume();
                }
            }
            // A value animator that is still paused is marked so it will be resumed later, rather
            // than being resumed here.
            if (animatorPaused) {
                ValueAnimator valueAnimator = this.valueAnimator;
                if (valueAnimator != null && valueAnimator.isPaused()) {
                    resumeAnimator = true;
                }
                animatorPaused = false;
            }
        }
    }

    protected void setPlayIndex(int position) {
        if (bufferDepth != 0) {
            int maxIndex = this.maxIndex;
            // The position is clamped to maxIndex, and only when buffering is active.
            baseIndex = position >= maxIndex ? maxIndex : position;
        }
    }

    protected void notifyStateChanged(boolean complete) {
        PlayHandler handler = controller;
        if (handler != null) {
            ((SlideGestureHandler) handler).reset(complete);
            getRenderInfo().invalidate();
        }
    }

    @Override
    public emo.editor.control.EditableObject[] getShapes() {
        return shapes;
    }

    @Override
    public int getMode() {
        return mode;
    }

    public void setModified(boolean modified) {
        emo.pg.model.PresentationModel document = this.document;
        if (document != null && document.getModel() != null) {
            this.document.getModel().setModified(modified);
        }
    }

    /**
     * This returns true only if every slide from index down to 0 is hidden or missing. A negative
     * index returns false.
     */
    public boolean isHiddenUpTo(int index) {
        for (int i = index; i >= 0; i--) {
            emo.pg.model.group.Slide slide = document.getSlideByIndex(pageIndexes[i] - 1);
            if (slide != null && !slide.isHidden()) {
                return false;
            }
        }
        return index >= 0;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * This returns true only if every slide from index to the end is hidden or missing. An index
     * past the end returns false.
     */
    public boolean isHiddenFrom(int index) {
        int i = index;
        int[] pageIndexes;
        while (true) {
            pageIndexes = this.pageIndexes;
            if (i >= pageIndexes.length) {
                break;
            }
            emo.pg.model.group.Slide slide = document.getSlideByIndex(pageIndexes[i] - 1);
            if (slide != null && !slide.isHidden()) {
                return false;
            }
            i++;
        }
        return index < pageIndexes.length;
    }

    @Override
    public int baseInt() {
        return 0;
    }

    public void setDisplayState(int displayState) {
        this.displayState = displayState;
    }

    public void showTip(int resId) {
        // The toast is built once, centred (gravity 17), and reused. Its view must be a TextView
        // for setText to work.
        if (tipToast == null) {
            (tipToast = new Toast(activity)).setGravity(17, 0, 0);
            tipToast.setView(LayoutInflater.from(activity).inflate(R.layout.yozo_ui_dialog_pg_play_tip, null));
        }
        ((TextView) tipToast.getView()).setText(resId);
        tipToast.show();
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public Hashtable<Integer, Integer> getStepMap() {
        // The map is created lazily, so this method never returns null.
        if (stateMap == null) {
            stateMap = new Hashtable<>();
        }
        return stateMap;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    public boolean isBusy() {
        return busy;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public PlayListener getCallback() {
        return listener;
    }

    public PGPlayActivity getActivity() {
        return activity;
    }

    public void relayout() {
        // The relayouting flag is held while buffers and graphics are discarded and rebuilt for
        // the new screen size. The show is then relaunched from startSlide.
        relayouting = true;
        finishStep();
        resetPageState();
        int viewWidth = MainApp.getInstance().getViewWidth();
        int iHeight = MainApp.getInstance().getIHeight();
        com.android.a.a.ae screen = screenRect = new com.android.a.a.ae(0, 0, viewWidth, iHeight);
        viewRects = new com.android.a.a.ae[]{new com.android.a.a.ae(0, 0, screen.c, screenRect.d), new com.android.a.a.ae(0, 0, screenRect.c, screenRect.d)};
        setScreenSize(screenRect.c, screenRect.d);
        setViewSize(viewWidth, iHeight);
        // Graphics are disposed before their buffers are flushed, so nothing keeps drawing into a
        // flushed bitmap.
        origin.setLocation(0.0, 0.0);
        emo.commonkit.font.FontGraphics pageGraphics = this.pageGraphics;
        if (pageGraphics != null) {
            pageGraphics.disposeView();
            this.pageGraphics.dispose();
            this.pageGraphics = null;
        }
        emo.commonkit.font.FontGraphics overlayGraphics = this.overlayGraphics;
        if (overlayGraphics != null) {
            overlayGraphics.disposeView();
            this.overlayGraphics.dispose();
            this.overlayGraphics = null;
        }
        com.android.a.a.e.e bitmapBuffer = this.bitmapBuffer;
        if (bitmapBuffer != null) {
            bitmapBuffer.flush();
            this.bitmapBuffer = null;
        }
        com.android.a.a.e.e stepBuffer = this.stepBuffer;
        if (stepBuffer != null) {
            stepBuffer.flush();
            this.stepBuffer = null;
        }
        com.android.a.a.e.e backBuffer = this.backBuffer;
        if (backBuffer != null) {
            backBuffer.flush();
            this.backBuffer = null;
        }
        clearBuffers();
        view2.setStartSlide(startSlide);
        relayouting = false;
        launch(false, null);
    }

    public void enableAutoNext() {
        autoAdvance = true;
    }

    public void finishOrNext() {
        if (isLastVisibleSlide()) {
            showTip(R.string.yozo_pg_play_last_tip);
            return;
        }
        playNext(false);
    }

    public void previousStep() {
        playPrevious(false);
    }

    public boolean isExiting() {
        return exiting;
    }

    public void clearHandlers() {
        // Every saved show state is released before the table is cleared, so no state is dropped
        // without being released.
        Hashtable<Integer, SlideShowState> showStates = this.showStates;
        if (showStates != null) {
            Enumeration<SlideShowState> enumeration = showStates.elements();
            while (enumeration.hasMoreElements()) {
                enumeration.nextElement().release();
            }
            this.showStates.clear();
        }
    }

    public emo.editor.control.EditableObject[] getExtraShapes() {
        return extraShapes;
    }
}
