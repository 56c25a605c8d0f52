package emo.pg.animatic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.e.e;
import com.android.a.a.d.n;
import com.syrotro.office.base.R;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import app.doors.ObjectTypeUtil;
import emo.doors.undo.CompoundEdit;
import emo.doors.settings.AppSettings;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.doc.model.Document2;
import emo.i.view.CellState;
import emo.i.view.event.SelectionEvent;
import emo.layout.ColorHelper;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.pg.undo.PageUndoManager;
import emo.presentation.view.AbstractSlideView;
import emo.presentation.view.PresentationView;
import app.wp.control.TextObject;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {
    private static boolean overrideFlag;
    private static AnimaticController current;
    private static final ThreadLocal<AnimaticController> threadInstance = new ThreadLocal<>();
    public boolean active;
    public boolean finished;
    public float glowRadius;
    public Bitmap overlayBitmap;
    public com.android.a.a.ag overlayClip;
    public com.android.a.a.ag backdrop;
    public com.android.a.a.ag endClip;
    public boolean advancing;
    public boolean finished2;
    public boolean completed;
    protected boolean paused;
    public int currentIndex3;
    private com.android.a.a.ag backupState;
    private com.android.a.a.g savedPrevState;
    private boolean savedFlag;
    private com.android.a.a.g savedNextState;
    private com.android.a.a.g frameGraphic;
    private String currentTitle;
    private float savedSpeed;
    private int savedDelay;
    private com.android.a.a.ae pageBounds;
    private AbstractSlideView slideView;
    private int currentIndex2;
    private boolean presenterMode;
    private int stepLimit;
    private boolean animating;
    private ShapeGroup2 currentPage;
    private boolean hasAnimations;
    private PlayListener listener;
    private int mode;
    private PresentationModel document;
    private boolean loopShow;
    private RowSearch view2;
    private AnimaticView animator;
    private PathView canvas;
    private int baseIndex;
    private com.android.a.a.e.e bitmapBuffer;
    private com.android.a.a.e.e bitmapBuffer2;
    private FontGraphics fontGraphics;
    private com.android.a.a.e.e bitmapBuffer3;
    private int[][] stepGroups;
    private Vector<TextAnimation> shapeList;
    private boolean prepared;
    private boolean rendered;
    private AnimaticPlan frameState;
    private int[] pageIndexes;
    private boolean hasAnimation;
    private int currentStep;
    private com.android.a.a.ag savedCurrentState;
    public com.android.a.a.g pendingColor;
    private Vector<Integer> animatedIndexes;
    private Hashtable<Integer, com.android.a.a.ae> boundsMap;
    private Hashtable<Integer, int[][]> cachedFrames;
    private int[] cachedIndex;
    private Hashtable<Integer, int[]> indexMap;
    private CellState renderer;
    private int[] dirtyFlags;
    private Hashtable<Integer, Integer> hiddenShapes;
    private com.android.a.a.ae dirtyRect;
    private com.android.a.a.ae clipRect;
    private EditableObject[] shapes;
    private int count;
    private int bufferDepth;
    private com.android.a.a.d.n context;
    private int[][] shapeFlags;
    private int[][] cellData;
    private boolean autoPlay;
    private int minStep;
    private int counter;
    private Hashtable<Integer, Integer> shapeIndexMap;
    private int playState;
    private int maxIndex;
    private Hashtable<Integer, int[]> lengthMap;
    public boolean translatePending;
    private ValueAnimator animator2;
    private boolean animatorPaused;
    private LayoutContext timerTask;
    private boolean advancePending;
    private Vector<CompoundEdit> docs;
    private Vector<TextObject> textObjects;
    private Vector<Document2> documents;
    private boolean started;
    private boolean drawOverlay;
    private boolean autoAdvance2;
    private Hashtable<Integer, Integer> drawnCache;
    private boolean busy2;
    private ShapeObject tempShape;
    private int elapsed;
    private boolean clickPending;
    private Dialog dialog;
    public com.android.a.a.g extraA;
    public com.android.a.a.g extraB;
    public String effectName;
    public float effectAmount;
    public int delay;
    public boolean reverse;
    public int frameIndex;
    public Matrix matrix;
    public float rotation;
    public float scaleXFactor;
    public float rate;
    public double progress;
    public double totalProgress;
    public boolean enabled;
    private int delayMs = -1;
    private double scaleX = 1.0;
    private double scaleY = 1.0;
    private String[] captionTexts = new String[4];
    private int lastModelStamp = -1;
    public int focusIndex = -1;
    private int frameCounter = 0;
    private List<Integer> pendingSteps = new ArrayList<>();
    private boolean firstPlay = true;

    private class ClickAction {
        private PlaceholderMediaObject compTask;
        private int count;
        private int clicks;
        private int duration;
        private PlayableMedia shape;

        public ClickAction(PlaceholderMediaObject compTask, int count, int duration) {
            this.compTask = compTask;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }

        public ClickAction(PlayableMedia shape, int count, int duration) {
            this.shape = shape;
            this.count = count;
            this.clicks = 0;
            this.duration = duration;
        }

        private PlayableMedia getShape() {
            return this.shape;
        }

        private PlaceholderMediaObject getShape2() {
            return this.compTask;
        }

        private int nextStep() {
            return ++this.clicks;
        }
    }

    public interface PlayListener {
        void onStart();

        void onStep(int stepIndex);

        void onPause();

        void onCancel();
    }

    private void releaseDocument() {
        ShapeObject tempShape = this.tempShape;
        if (tempShape != null) {
            ((PlayableMedia) tempShape.getContentObject()).showPlayer();
            this.tempShape = null;
        }
    }

    private void checkBeforeSlide() {
        if (this.slideView != null && this.lastModelStamp != this.document.getModelStamp()) {
            this.endShow();
        }
    }

    /**
     * The defaults here, such as -1 for effectAmount and glowRadius and 0 for delay, are the
     * markers that restoreBackup checks for.
     */
    private void resetState() {
        this.currentIndex3 = 0;
        this.backdrop = null;
        this.endClip = null;
        this.pendingColor = null;
        this.extraA = null;
        this.extraB = null;
        this.effectAmount = -1.0F;
        this.delay = 0;
        this.effectName = null;
        this.translatePending = false;
        this.rate = 1.0F;
        this.scaleXFactor = 1.0F;
        this.reverse = false;
        this.rotation = 0.0F;
        this.focusIndex = -1;
        this.matrix = null;
        this.finished = false;
        this.active = false;
        this.glowRadius = -1.0F;
        this.overlayClip = null;
        if (this.overlayBitmap != null) {
            this.overlayBitmap = null;
        }
    }

    private void clearBackup() {
        this.hasAnimation = false;
        this.currentStep = 0;
        this.savedCurrentState = null;
        this.backupState = null;
        this.savedPrevState = null;
        this.savedNextState = null;
        this.frameGraphic = null;
        this.savedSpeed = -1.0F;
        this.savedDelay = 0;
        this.currentTitle = null;
        this.savedFlag = false;
    }

    private void saveBackup() {
        this.hasAnimation = true;
        this.currentStep = this.currentIndex3;
        com.android.a.a.ag backdrop = this.backdrop;
        this.savedCurrentState = backdrop;
        // Without an end clip the backdrop serves as the end clip.
        if ((this.backupState = this.endClip) == null && backdrop != null) {
            this.endClip = backdrop;
        }
        this.savedPrevState = this.pendingColor;
        this.savedNextState = this.extraA;
        this.frameGraphic = this.extraB;
        this.savedSpeed = this.effectAmount;
        this.savedDelay = this.delay;
        this.currentTitle = this.effectName;
        this.savedFlag = this.translatePending;
    }

    /**
     * Each field is refilled only while it still holds the default that resetState gives it: 0,
     * null, -1 or false. A value set since the reset therefore wins over the backup. A value that
     * was set back to that same default is treated as unset.
     */
    private void restoreBackup() {
        if (this.currentIndex3 == 0) {
            this.currentIndex3 = this.currentStep;
        }
        if (this.backdrop == null) {
            this.backdrop = this.savedCurrentState;
        }
        if (this.endClip == null) {
            this.endClip = this.backupState;
        }
        if (this.pendingColor == null) {
            this.pendingColor = this.savedPrevState;
        }
        if (this.extraA == null) {
            this.extraA = this.savedNextState;
        }
        if (this.extraB == null) {
            this.extraB = this.frameGraphic;
        }
        if (this.effectAmount == -1.0F) {
            this.effectAmount = this.savedSpeed;
        }
        if (this.delay == 0) {
            this.delay = this.savedDelay;
        }
        if (this.effectName == null) {
            this.effectName = this.currentTitle;
        }
        if (!this.translatePending) {
            this.translatePending = this.savedFlag;
        }
    }

    /**
     * Each collected edit is undone and then discarded, and its text view gets back the document
     * recorded at the same position. All three lists are then set to null, so a second call does
     * nothing.
     */
    private void undoSlideEdits() {
        Vector<CompoundEdit> docs = this.docs;
        if (docs != null) {
            int size = docs.size();
            for (int i = 0; i < size; i++) {
                this.docs.get(i).undo();
                this.docs.get(i).die();
                this.textObjects.get(i).getView().setDocument(this.documents.get(i));
                this.textObjects.get(i).getView().relayout();
            }
            this.documents.clear();
            this.documents = null;
            this.textObjects.clear();
            this.textObjects = null;
            this.docs.clear();
            this.docs = null;
        }
    }

    /**
     * This returns true only when every listed slide exists and is hidden. The first slide that is
     * missing or visible returns false. An empty list returns true. Page indexes are 1-based, so
     * each one is reduced by 1 before the lookup.
     */
    private boolean allStepsDone() {
        int i = 0;
        while (true) {
            int[] pageIndexes = this.pageIndexes;
            if (i >= pageIndexes.length) {
                return true;
            }
            Slide slide = this.document.getSlide(pageIndexes[i] - 1);
            if (slide == null || !slide.isHidden()) {
                break;
            }
            i++;
        }
        return false;
    }

    // Records for the shape at start the range of following steps that belong to it.
    private void drawStep(int start, int index, int limit) {
        // Walks index down from end toward start and stops at the first index that may own frames
        // of its own. Index values at or past limit are never tested and are simply stepped over.
        // For example, with start 3, end 7 and limit 10, it tests 7, then 6, and so on, and keeps
        // the first one that breaks the loop. If it reaches start without a break, index becomes
        // -1 and nothing is recorded.
        while (true) {
            if (index <= start) {
                index = -1;
                break;
            }
            Hashtable<Integer, int[][]> cachedFrames = this.cachedFrames;
            // The checks below only apply when a frame table exists. Without one, every index
            // steps down until it reaches start, so nothing is recorded.
            if (cachedFrames != null && index < limit) {
                if (cachedFrames.get(index) == null) {
                    int[][] cellData = this.cellData;
                    if (cellData[index] == null) {
                        break;
                    }
                    int flags = cellData[index][0];
                    // This breaks on -1, on 61440, on flags with bit 0 set and bit 5 clear, or on
                    // flags with bits 3 and 5 both set.
                    if (flags == -1 || flags == 61440 || (flags & 0x21) == 1 || (flags & 0x28) == 40) {
                        break;
                    }
                } else {
                    int[][] frames = this.cachedFrames.get(index);
                    // A cached entry with both of its first two frame slots empty also ends the
                    // walk.
                    if (frames[0] == null && frames[1] == null) {
                        break;
                    }
                }
            }
            index--;
        }
        if (index != -1) {
            // The stored pair is {first index after start, last index that stopped the walk}. For
            // example, start 3 stopping at 6 gives {4, 6}.
            this.lengthMap.put(start, new int[]{start + 1, index});
        }
    }

    /**
     * The early returns come in a fixed order. First a cancelled show, then a controller that is
     * not ready, which only requests the next frame. Then play state 3. Only after these are the
     * busy and paused flags cleared.
     */
    private void setPlayState(boolean forced, int action) {
        if (this.isCancelled()) {
            return;
        }
        if (!this.animator.controller.isReady()) {
            this.animator.controller.next(true);
            return;
        }
        int playState = this.playState;
        if (playState == 3) {
            return;
        }
        this.busy2 = false;
        this.paused = false;
        // With a click pending after finish, the first click jumps baseIndex to minStep. A later
        // click that is not yet at the last index jumps to maxIndex - 1 and redraws the whole
        // page. Both clicks stop here without advancing the slide.
        if (this.clickPending && this.finished2) {
            int baseIndex = this.baseIndex;
            int minStep = this.minStep;
            if (baseIndex < minStep) {
                this.clickPending = false;
                this.baseIndex = minStep;
                this.autoAdvance2 = false;
                return;
            }
            if (baseIndex != 0) {
                int maxIndex = this.maxIndex;
                if (baseIndex < maxIndex - 1) {
                    this.baseIndex = maxIndex - 1;
                    this.clipRect = this.pageBounds;
                    this.animator.resetFrame();
                    this.animator.controller.setPaused(false);
                    this.autoAdvance2 = false;
                    this.clickPending = false;
                    // Both early paths clear clickPending and autoAdvance2 so the next call
                    // advances normally.
                    return;
                }
            }
        }
        this.clickPending = false;
        int pendingReset;
        if (!forced && !this.finished2 && (playState == 2 || playState == 1)) {
            int baseIndex = this.baseIndex;
            int maxIndex = this.maxIndex;
            if (baseIndex < maxIndex - 1) {
                this.drawOverlay = false;
                this.baseIndex = maxIndex - 1;
                this.clipRect = this.pageBounds;
                this.animator.resetFrame();
                this.animator.controller.setPaused(false);
            }
            // 1073741823 is 2^30 - 1. A reset is pending only when maxIndex is below it.
            if (this.maxIndex < 1073741823) {
                pendingReset = 1;
            } else {
                pendingReset = 0;
            }
        } else {
            pendingReset = 0;
        }
        this.animating = false;
        // If a frame can still be advanced, the show stays on this slide. Otherwise the code moves
        // on to the next listed slide or ends the show.
        if (!forced && this.advanceFrame()) {
            this.clearPending();
            int[][] stepGroups = this.stepGroups;
            // An empty, non-null step table hands control back to the controller instead of
            // advancing.
            if (stepGroups != null && stepGroups.length == 0) {
                this.animator.controller.next(true);
                return;
            }
            if (this.animator != null) {
                this.advance(false, false, false);
                this.playState = 1;
                this.back();
            }
        } else {
            // elapsed is stored 1-based, one ahead of currentIndex2.
            this.elapsed = this.currentIndex2 + 1;
            if (!this.advanceTasks(false, true, false, forced) && pendingReset != 0 && this.animatedIndexes == null) {
                this.autoAdvance2 = false;
                this.clearPending();
                return;
            }
            if (this.getPlayMode() == 1) {
                this.finishStep();
            }
            Vector<TextAnimation> shapeList = this.shapeList;
            int size;
            if (shapeList != null) {
                size = shapeList.size();
            } else {
                size = 0;
            }
            if (this.stepGroups != null && this.shapeList != null && size > 0 && !forced) {
                int i = 0;
                while (true) {
                    int found;
                    if (i < size) {
                        // The search is for the first shape with a non-negative step whose repeat
                        // value is 4. When one is found, the hidden, frame and animation caches
                        // are all cleared.
                        if (this.stepGroups[i][0] <= -1 || this.shapeList.get(i).getRepeatValue() != 4) {
                            i++;
                            continue;
                        }
                        found = 1;
                    } else {
                        found = 0;
                    }
                    if (found != 0) {
                        Hashtable<Integer, Integer> hiddenShapes = this.hiddenShapes;
                        if (hiddenShapes != null) {
                            hiddenShapes.clear();
                        }
                        Hashtable<Integer, int[][]> cachedFrames = this.cachedFrames;
                        if (cachedFrames != null) {
                            cachedFrames.clear();
                        }
                        this.dirtyRect = null;
                        this.applyFlag(false);
                        this.shapeList.clear();
                        if (!this.finished2 && this.mode != 1) {
                            this.clearPending();
                            return;
                        }
                        try {
                            // The 800 ms pause runs on the calling thread. An interrupt only cuts
                            // the pause short.
                            Thread.sleep(800L);
                        } catch (InterruptedException e) {}
                    }
                    break;
                }
            }
            // Mode 1 ends the show after a single slide.
            if (this.mode == 1) {
                this.endShow();
                this.clearPending();
                return;
            }
            this.currentIndex2++;
            this.clearPending();
            int currentIndex2 = this.currentIndex2;
            int[] pageIndexes = this.pageIndexes;
            if (currentIndex2 < pageIndexes.length) {
                int slideNumber = pageIndexes[currentIndex2] - 1;
                Slide slide = this.document.getSlide(slideNumber);
                if (slide == null) {
                    this.endShow();
                    return;
                }
                if (!this.allStepsDone()) {
                    // For a hidden slide, the action value decides the result. Any action other
                    // than 2 skips forward through setAnimating. Action 2 on a visible slide
                    // leaves the state unchanged.
                    if (slide.isHidden() && action != 2) {
                        this.setAnimating(true);
                        this.advancePending = false;
                        return;
                    }
                    // This test can only be reached when the one above has not returned, so a
                    // hidden slide with action 2 falls through to display.
                    if (slide.isHidden() && action != 2 && this.mode == 2
                            && !this.document.getView().getIsShowSlideWithButton()) {
                        this.setAnimating(true);
                        this.advancePending = false;
                        return;
                    }
                    if (!slide.isHidden() && action == 2) {
                        this.advancePending = false;
                        return;
                    }
                }
                this.advancePending = false;
                this.displayPage(slide, this.mode, false);
                this.counter = this.currentPage.getFillMode();
                this.clearSavedState();
                this.animating = false;
                this.renderPage(null, this.bitmapBuffer, slideNumber);
            } else {
                // Looping restarts from slide 0 only when the view is not stopped and at least one
                // listed slide is visible. This prevents an endless loop over hidden slides.
                if (this.loopShow && !this.view2.stopped && !this.allStepsDone()) {
                    this.currentIndex2 = 0;
                    this.clearHandlers();
                    this.playSlide(0);
                    this.pendingSteps = null;
                    this.firstPlay = false;
                    this.advancePending = false;
                    return;
                }
                // In multi-user mode the current page is kept unless advancing is already set.
                if (this.advancing || !AppSettings.isMultiUser()) {
                    if (this.finished2) {
                        this.finishStep();
                    }
                    ShapeGroup2 currentPage = this.currentPage;
                    if (currentPage != null) {
                        this.completed = currentPage.isShadowed();
                        this.currentPage.reset();
                    }
                    this.currentPage = null;
                }
                this.advance(true, true, false);
                this.bufferDepth = 0;
                this.finished2 = false;
                if (!AppSettings.isMultiUser()) {
                    RowSearch view = this.view2;
                    if (view != null && !view.stopped) {
                        this.endShow();
                    }
                    this.advancing = true;
                } else {
                    this.advancing = true;
                    this.renderPage((com.android.a.a.q) null, (com.android.a.a.e.e) null, -1);
                }
                this.advancePending = false;
            }
        }
        // Callback 27 is sent with the current slide position in both arguments, including after
        // the show has moved past the end.
        MainApp.getInstance().callBack(27, this.currentIndex2, this.currentIndex2);
    }

    /**
     * Valid object types are measured with getShape(4) and others with getShape(). The outline is
     * then scaled by scaleX and scaleY before its bounds are taken.
     */
    private com.android.a.a.ae createActionTarget(EditableObject shape) {
        com.android.a.a.ag outline;
        if (ObjectTypeUtil.isValid(shape.getObjectType())) {
            shape.setUpdating(true);
            outline = ShapeUtils2.transformShape(shape.getShape(4), this.scaleX, this.scaleY, this.context);
            shape.setUpdating(true);
        } else {
            outline = ShapeUtils2.transformShape(shape.getShape(), this.scaleX, this.scaleY, this.context);
        }
        return outline.getBounds();
    }

    /**
     * Every call drops the cached frames and the drawn cache, and starts with an empty indexMap.
     */
    private void setFlag(int page, boolean refresh) {
        this.frameCounter = 0;
        Hashtable<Integer, int[][]> cachedFrames = this.cachedFrames;
        if (cachedFrames != null) {
            cachedFrames.clear();
        }
        Hashtable<Integer, Integer> drawnCache = this.drawnCache;
        if (drawnCache != null) {
            drawnCache.clear();
        }
        this.cachedFrames = null;
        this.cachedIndex = null;
        Hashtable<Integer, int[]> indexMap = this.indexMap;
        if (indexMap == null) {
            this.indexMap = new Hashtable<>();
        } else {
            indexMap.clear();
        }
        // A negative page is served as page 0, and only while bufferDepth is at least 1. Otherwise
        // the call returns with the caches empty.
        if (page < 0) {
            if (this.bufferDepth < 1) {
                return;
            }
            this.count = 0;
            page = 0;
        }
        // sequence[0] becomes maxIndex and sequence[1] becomes stepLimit. baseIndex is reset to 0
        // even when no steps are built.
        if ((this.stepGroups = this.frameState.buildSteps(page)) != null) {
            this.cachedFrames = this.frameState.getFrameTable();
            this.cachedIndex = this.frameState.getFrameOrder();
            this.shapeList = this.frameState.getAnimations();
            int[] sequence = this.buildSequence();
            this.maxIndex = sequence[0];
            this.stepLimit = sequence[1];
            this.setCacheEnabled(refresh);
        }
        this.baseIndex = 0;
    }

    private void attachShape(EditableObject shape) {
        // Only header and footer placeholders are handled, and none of them while presenterMode is
        // on with view mode 5.
        if (this.presenterMode && this.document.getViewMode() == 5 || !shape.getPlaceholder().isHeaderFooter()) {
            return;
        }
        PresentationView view = this.document.getView();
        CompoundEdit edit = null;
        PageUndoManager undoManager;
        if (view == null) {
            undoManager = null;
        } else {
            undoManager = this.document.getView().getUndoManager();
        }
        SolidObjectEditor editor = shape.getEditor();
        if (editor != null && editor instanceof TextObject) {
            TextObject object = (TextObject) editor;
            if (this.textObjects == null) {
                this.textObjects = new Vector<>();
                this.documents = new Vector<>();
                this.docs = new Vector<>();
            }
            // captionTexts follow a fixed slot order: 0 comes from the selection end, 1 from the
            // tool, and 2 is the slide number. The slide number is its position in the model plus
            // the start number, so with position 2 and start number 1 it reads "3". A false flag
            // gives an empty string.
            this.captionTexts[1] = this.currentPage.getMode() ? this.currentPage.getTool() : "";
            this.captionTexts[0] = this.currentPage.getSelectionStart() ? this.currentPage.getSelectionEnd() : "";
            this.captionTexts[2] = String.valueOf(this.currentPage.getModel2().indexOf(this.currentPage)
                    + this.currentPage.getModel2().getStartNumber());
            if (undoManager != null) {
                // The header and footer replacement is collected as one edit so that
                // undoSlideEdits can undo it after the show.
                undoManager.startCollectEdit(2);
            }
            this.textObjects.add(object);
            Document2 textDocument = object.getEWord().getDocument();
            this.documents.add(textDocument);
            boolean replaceHeaderFooter = PModelUtil.replaceHeaderFooter(textDocument, object.getRange(), this.captionTexts);
            if (undoManager != null) {
                edit = undoManager.endCollectEdit(2);
            }
            // When nothing was replaced, the entries are removed again so the lists stay in step
            // for undoSlideEdits. The edit is kept only when an undo manager exists.
            if (!replaceHeaderFooter) {
                this.textObjects.removeElement(object);
                this.documents.removeElement(textDocument);
            } else {
                if (undoManager != null) {
                    this.docs.add(edit);
                }
                object.getView().setDocument(textDocument);
                object.getView().relayout();
            }
        }
    }

    /**
     * true drops the shared static instance. false removes only the calling thread's own instance.
     */
    public static void setOverrideFlag(boolean overrideFlag) {
        AnimaticController.overrideFlag = overrideFlag;
        if (overrideFlag) {
            current = null;
        } else {
            threadInstance.remove();
        }
    }

    private void setAnimating(boolean forced) {
        this.setPlayState(forced, -1);
    }

    /**
     * In mode 0 the animations of every listed slide are reset first. If there is no app instance,
     * the controller is released and the method returns.
     */
    private void setRunning(boolean restoreSlide) {
        if (this.mode == 0 && this.document != null) {
            if (this.view2 != null) {
                this.finishStep();
            }
            if (MainApp.getInstance() == null) {
                this.release();
                return;
            }
            this.autoAdvance2 = false;
            int[] pageIndexes = this.pageIndexes;
            int length = pageIndexes == null ? 0 : pageIndexes.length;
            if (this.document.getView() == null) {}
            for (int i = 0; i < length; i++) {
                Slide slide = this.document.getSlide(this.pageIndexes[i] - 1);
                if (slide != null) {
                    slide.resetAnimation();
                }
            }
        }
        PresentationModel document = this.document;
        // The slide is hidden only when the main control is not closing.
        boolean closing = document != null && document.getMainControl() != null
                ? this.document.getMainControl().isClosing() : false;
        this.undoSlideEdits();
        if (!closing) {
            this.setSlideVisible(false);
        }
        this.releaseDocument();
        ShapeGroup2 currentPage = this.currentPage;
        if (currentPage != null) {
            currentPage.reset();
        }
        this.started = false;
        ColorHelper.setEnabled(false);
        if (this.renderer != null) {
            EditableObject[] shapes = this.shapes;
            if (shapes != null && this.dirtyFlags != null) {
                int length = shapes.length;
                for (int i = 0; i < length; i++) {
                    if (this.dirtyFlags[i] == 1) {
                        SlideHelper.restoreState(this.shapes[i], this.renderer);
                        this.dirtyFlags[i] = 0;
                    }
                }
            }
        }
        if (this.view2 != null && restoreSlide && !this.advancing && this.pageIndexes != null) {
            PresentationModel model = this.document;
            if (model != null && model.getView() != null) {
                try {
                    int currentFocusView = this.document.getView().getCurrentFocusView();
                    // Focus views 5 to 9 keep their own slide. In other views the editor returns
                    // to the slide where the show stopped, or to the last listed slide if the show
                    // ran past the end. Hidden slides are skipped.
                    if (currentFocusView != 6 && currentFocusView != 5 && currentFocusView != 7 && currentFocusView != 8
                            && currentFocusView != 9) {
                        int currentIndex2 = this.currentIndex2;
                        int[] pageIndexes = this.pageIndexes;
                        PresentationModel target;
                        int slideNumber;
                        if (currentIndex2 >= pageIndexes.length) {
                            ShapeGroup2 page = this.document.getSlide(pageIndexes[pageIndexes.length - 1] - 1);
                            if (page != null && !page.isHidden()) {
                                target = this.document;
                                int[] indexes = this.pageIndexes;
                                slideNumber = indexes[indexes.length - 1];
                                target.setCurrentSlide(slideNumber - 1);
                            }
                        } else {
                            ShapeGroup2 page = this.document.getSlide(pageIndexes[currentIndex2] - 1);
                            if (page != null && !page.isHidden()) {
                                target = this.document;
                                slideNumber = this.pageIndexes[this.currentIndex2];
                                target.setCurrentSlide(slideNumber - 1);
                            }
                        }
                        SelectionEvent event = new SelectionEvent(this.document, 123);
                        this.document.fireEvent(event);
                    }
                } catch (Exception e) {}
            }
        }
        LayoutContext timerTask = this.timerTask;
        if (timerTask != null) {
            timerTask.stop();
        }
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        // On the final step only a tip is shown, and the controller stays alive. Otherwise the
        // controller is released and the listener is notified once, then cleared.
        if (this.isFinalStep()) {
            this.setSpeed(R.string.yozo_pg_play_last_tip);
        } else {
            this.release();
            MainApp.getInstance().endShow(this.view2);
            PlayListener listener = this.listener;
            if (listener != null) {
                listener.onStart();
            }
            this.listener = null;
        }
    }

    /**
     * Returns null for an index that has no entry in shapeIndexMap.
     */
    private EditableObject getShapeAt(int index) {
        if (this.shapeIndexMap.get(index) == null) {
            return null;
        }
        return this.shapes[this.shapeIndexMap.get(index).intValue()];
    }

    private void setCacheEnabled(boolean refresh) {
        if (this.hiddenShapes == null) {
            this.hiddenShapes = new Hashtable<>();
        }
        if (this.hiddenShapes.size() > 0) {
            this.hiddenShapes.clear();
        }
        if (this.lengthMap == null) {
            this.lengthMap = new Hashtable<>();
        }
        this.lengthMap.clear();
        int length = this.shapes.length;
        Hashtable hashtable = new Hashtable<>();
        com.android.a.a.ae bounds = new com.android.a.a.ae();
        if (this.cachedFrames != null) {
            int[] cachedIndex = this.cachedIndex;
            if (cachedIndex != null) {
                int i = cachedIndex.length - 1;
                int lastIndex = -1;
                int end = length;
                // Walk the shapes from last to first so each one sees where the next one starts.
                for (; i >= 0; i--) {
                    int shapeIndex = this.cachedIndex[i];
                    int[][] frames = this.cachedFrames.get(shapeIndex);
                    if (frames != null) {
                        // The hashtable makes sure each shape's offset bounds are merged into
                        // dirtyRect only once, even when the shape appears several times in the
                        // order.
                        if (this.dirtyRect != null && hashtable.get(shapeIndex) == null) {
                            com.android.a.a.ae shapeBounds = this.boundsMap.get(shapeIndex);
                            // Columns 6 and 7 of shapeFlags act as x and y offsets added to the
                            // stored bounds.
                            bounds.setBounds(shapeBounds.a + this.shapeFlags[shapeIndex][6],
                                    shapeBounds.b + this.shapeFlags[shapeIndex][7], shapeBounds.c, shapeBounds.d);
                            if (!this.dirtyRect.contains(bounds)) {
                                this.dirtyRect.add(bounds);
                            }
                            hashtable.put(shapeIndex, shapeIndex);
                        }
                        int frameCount = frames.length;
                        int found = 0;
                        // A shape counts as visible only when frame 0 is empty and some frame from
                        // index 2 onward is set. Every other shape goes into hiddenShapes,
                        // including those whose frame 0 is set.
                        if (frames[0] == null) {
                            for (int j = 2; j < frameCount; j++) {
                                if (frames[j] != null) {
                                    found = 1;
                                    break;
                                }
                            }
                        }
                        if (found == 0) {
                            this.hiddenShapes.put(shapeIndex, shapeIndex);
                        }
                        // Repeated entries for the same shape sit next to each other in the order,
                        // so drawStep runs once for each run of that shape.
                        if (lastIndex != shapeIndex) {
                            this.drawStep(this.cachedIndex[i], end, length);
                            lastIndex = shapeIndex;
                            end = lastIndex;
                        }
                    }
                }
            }
        }
        // dirtyRect and clipRect are cleared only after applyFlag has used them.
        this.applyFlag(refresh);
        this.dirtyRect = null;
        this.clipRect = null;
    }

    private void setIndexBound(int page) {
        this.setFlag(page, false);
    }

    /**
     * Play states 1 and 3 start nothing. Auto-advance is armed only when the first effect has a
     * positive direction and no cached frame exists. Otherwise pending animations are cancelled.
     */
    private void setShowing(boolean immediate) {
        int playState = this.playState;
        if (playState != 3 && playState != 1) {
            if (this.frameState.getAnimationCount() > 0 && this.hasAnimations
                    && ((TextAnimation) this.frameState.getEffects().get(0)).getDirection() > 0 && !this.hasCachedFrame()) {
                if (!this.finished2) {
                    this.busy2 = true;
                } else {
                    this.autoPlay = true;
                }
            } else {
                this.cancelAnimations();
            }
            if ((this.busy2 || this.autoPlay || this.delayMs > 0) && this.animator != null) {
                // After finishing, an immediate request with a buffered page advances right away
                // instead of waiting.
                if (this.finished2 && immediate && this.bufferDepth > 0) {
                    if (!this.isCancelled() && this.animator.controller != null) {
                        this.animator.controller.next(true);
                    }
                } else {
                    ValueAnimator animator2 = this.animator2;
                    // A paused timer is resumed rather than replaced, so the remaining delay
                    // carries on.
                    if (animator2 != null && animator2.isPaused()) {
                        this.animator2.resume();
                    } else {
                        ValueAnimator running = this.animator2;
                        if (running != null && this.animatorPaused) {
                            this.animatorPaused = false;
                        } else if (this.delayMs >= 0 && (running == null || !running.isRunning())) {
                            (this.animator2 = ValueAnimator.ofInt(0, this.delayMs)).setDuration(this.delayMs);
                            this.animator2.addListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    super.onAnimationEnd(animator);
                                    if (!AnimaticController.this.isCancelled() && AnimaticController.this.animator.controller != null) {
                                        AnimaticController.this.animator.controller.next(true);
                                    }
                                    AnimaticController.this.animator2 = null;
                                }
                            });
                            this.animator2.start();
                        } else if (this.delayMs < 0 && ((TextAnimation) this.frameState.getEffects().get(0)).getDirection() > 0
                                && this.animator2 == null) {
                            this.animator.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!AnimaticController.this.isCancelled() && AnimaticController.this.animator.controller != null) {
                                        AnimaticController.this.animator.controller.next(true);
                                    }
                                }
                            }, this.delayMs);
                        }
                    }
                }
            }
        }
    }
}
