package emo.pg.animatic;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.widget.Toast;

import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.ac;
import com.android.a.a.d.p;
import com.android.a.a.d.a;
import com.android.a.a.x;
import com.syrotro.office.base.R;

import emo.base.data.DataObject;
import emo.commonkit.base.KitBase;
import emo.commonkit.core.KitProcessor;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.sound.SoundPlayer;
import app.doors.DocumentRegistry;
import emo.doors.data.DoorsItem;
import emo.graph.element.GraphElement;
import emo.iface.edit.EditObject;
import emo.editor.control.SolidObjectEditor;
import emo.drawing.shape.ShapeObject;
import emo.iface.text.core.TextItem;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.part.ModelPart;
import emo.wp.layout.PageView;
import app.wp.control.TextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import emo.commonkit.font.AndroidCanvasHolder;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import emo.commonkit.ChartAttributes;
import emo.editor.control.EditableObject;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.ptext.WordInfo;
import emo.simpletext.control.FontSizeUtil;
import emo.wp.layout.FlowRootView;
import android.graphics.Canvas;
import android.widget.AbsoluteLayout;
import com.android.a.a.af;
import com.android.a.a.d.n;
import com.android.a.a.e.e;
import emo.commonkit.ink.PathView;
import emo.commonkit.media.PlaceholderMediaObject;
import emo.commonkit.media.PlayableMedia;
import emo.gradient.GradientSpec;
import emo.layout.ColorHelper;
import emo.pg.model.group.ShapeGroup2;
import emo.commonkit.FillAttrKit;
import emo.pg.animatic.AnimaticController.Callback;
import app.doors.AttributeTable;
import emo.doors.undo.CompoundEdit;
import emo.doc.model.Document2;
import emo.i.view.CellState;
import emo.presentation.view.PresentationView;
import java.util.Arrays;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import emo.commonkit.ShapeUtils2;
import app.doors.ObjectTypeUtil;
import emo.doors.settings.AppSettings;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.event.SelectionEvent;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.Slide;
import emo.pg.ptext.PModelUtil;
import emo.pg.undo.PageUndoManager;
import emo.presentation.view.AbstractSlideView;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import com.android.a.a.d.i;
import emo.style2.ShapeStyle;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.draw.anim.AnimationHelper;
import emo.commonkit.link.FileLink;
import emo.graphics.HitTester;
import app.shape.edit.CurveUtil;
import app.shape.edit.LayoutHelper;
import emo.graphics.shape.animation.AnimationObject;
import emo.i.i.layout.LayoutView;
import emo.wp.layout.ParaView;
import android.view.KeyEvent;
import emo.draw.animation.data.TransitionTable;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.play.PlayTask;
import emo.style.PictureObject;
import emo.picture.cache.PictureCache;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;
import app.doors.DoorsRecord;
import java.util.Enumeration;

public class AnimaticController implements ShapeAdjuster, PlayController {

	public interface Callback {
		void onUpdate();

		void onUpdate(int value);

		void onStart();

		void onStop();
	}

	private static Hashtable<Integer, com.android.a.a.ag[]> frameCache;
	private static boolean overrideFlag;
	private static AnimaticController current;
	private static GraphElement[] sFrames;
	private static int sFrameIndex;
	private static com.android.a.a.ae[] pageBounds;
	private static Random random = new Random();
	private static final ThreadLocal<AnimaticController> threadInstance = new ThreadLocal<>();
	private static final int[] SHADOW_COLORS = {-16777216, -16777216, 2007673514};
	private static final float[] SHADOW_STOPS = {0.0F, 0.8F, 1.0F};
	public boolean shearPending;
	public boolean playing;
	public boolean looping;
	public float zoom;
	public boolean autoPlay;
	public com.android.a.a.ag pageShape;
	public float ratioX;
	public float ratioY;
	public boolean needsRepaint;
	protected SoundPlayer soundPlayer;
	public boolean transitionDone;
	public boolean stepping;
	protected boolean restarting;
	public boolean colorAll;
	protected boolean viewReady;
	protected boolean waiting;
	public int pageCount;
	private com.android.a.a.ag clipShape;
	private com.android.a.a.g backColor;
	private boolean cleared;
	private com.android.a.a.g foreColor;
	private com.android.a.a.g markColor;
	private String fileName;
	private float alpha;
	private int frameCount = 18; // as piece 8, whose code alone reads it
	private com.android.a.a.ae viewRect;
	private String[] captions;
	private int startX;
	private int startY;
	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;
	private PageView pageView;
	private boolean stepChanged;
	private int stepDelay;
	private boolean inTransition;
	private com.android.a.a.aa linePaint;
	private transient boolean allFinished;
	private ModelPart modelPart;
	private boolean modelLoaded;
	private Callback callback;
	private PresentationModel document;
	private boolean adjusting;
	private AnimaticSupport support;
	private KitProcessor kitProcessor;
	private AnimaticHandler handler;
	private int startShape;
	private com.android.a.a.x backImage;
	private FontGraphics backGraphics;
	private com.android.a.a.x frontImage;
	private FontGraphics frontGraphics;
	private com.android.a.a.x transImage;
	private FontGraphics transGraphics;
	private com.android.a.a.x tempImage;
	private com.android.a.a.q tempGraphics;
	private int[][] stepRanges;
	private Vector<TextAnimation> animations;
	private boolean attached;
	private boolean autoAdvance = true; // as piece 11, whose code alone reads it
	private AnimaticFrame animaticFrame;
	private int[] steps;
	private boolean expanded;
	private int shapeCount;
	private com.android.a.a.ag hitShape;
	public com.android.a.a.g fillColor;
	private int lastStep;
	private Vector<Integer> stepOrder;
	private Hashtable<Integer, Integer> stepMap;
	private Hashtable<Integer, com.android.a.a.ae> shapeBounds;
	private double[] timings;
	private boolean hasTimings;
	private Hashtable<Integer, int[][]> pathTable;
	private int[] pathIndexes;
	private Hashtable<Integer, int[][]> motionTable;
	private Hashtable<Integer, int[][]> scaleTable;
	private Hashtable<Integer, int[]> lengthTable;
	private boolean applied;
	private boolean prepared;
	private EditObject editObject;
	private int[] stepTypes;
	private boolean triggered;
	private Hashtable<Integer, Integer> triggerMap;
	private com.android.a.a.ae oldBounds;
	private ShapeObject[] shapes;
	private int shapeTotal;
	private int pendingBuilds;
	private com.android.a.a.ac drawPoint;
	private ShapeObject[] allShapes;
	private com.android.a.a.ae clipBounds;
	private int[] shapeIds;
	private com.android.a.a.ag[] shapeOutlines;
	private int[][] shapeFlags;
	private int[][] effectData;
	private boolean locked;
	private int clickCount;
	private int pressX;
	private int pressY;
	private int lastX;
	private int lastY;
	private Hashtable<Integer, int[]> pathLengths;
	private DataObject startData;
	private DataObject endData;
	private KitBase kitBase;
	public boolean translating;
	private int touchSlop;
	private boolean touching;
	private AnimaticView animator;
	private boolean animating;
	private boolean cancelled;
	private boolean zoomed;
	private boolean dragging;
	private boolean flinging;
	private AnimaticTask task;
	private boolean released;
	private int savedStep;
	private boolean restored;
	private int savedPage;
	private com.android.a.a.ag inkShape;
	private com.android.a.a.d.a inkTransform;
	private Vector<DoorsItem> doorsItems;
	private Vector<TextObject> textObjects;
	private Vector<TextItem> textItems;
	private boolean textChanged;
	private int[][] textRanges;
	private Vector<int[]> textSteps;
	private boolean hasText;
	private boolean textVisible;
	private boolean textDirty;
	private Hashtable<Integer, Integer> hiddenShapes;
	private Hashtable<Integer, AnimaticEntry> entries;
	private boolean checking;
	private int checkIndex;
	private int checkCount;
	private Hashtable<Integer, Integer> shownShapes;
	private boolean showAll;
	private Hashtable<Integer, Integer> appliedSteps;
	private Hashtable<Integer, Integer> visitedSteps;
	private Hashtable<Integer, Integer> normalizedEffects;
	private float[][] points;
	private boolean hasPoints;
	private boolean pointsReady;
	public boolean drawn;
	private com.android.a.a.x cacheImage;
	private com.android.a.a.x shadowImage;
	private Toast toast;
	private float[] angles;
	private com.android.a.a.ag[] outlines;
	private float[] startValues;
	private float[] endValues;
	private float[] fromValues;
	private float[] toValues;
	private int toolbarHeight;
	private boolean toolbarShown;
	private int penColor;
	private int penWidth;
	private com.android.a.a.ae penBounds;
	private int penMode;
	private boolean penEnabled;
	private GraphElement graphElement;
	private int downX;
	private int downY;
	private boolean moved;
	private Paint paint;
	private PorterDuffXfermode xfermode;
	private Dialog dialog;
	public com.android.a.a.g lineColor;
	public com.android.a.a.g textColor;
	public String effectName;
	public float effectAmount;
	public int mode;
	public boolean suspended;
	public int activeShape;
	public int activeLevel;
	public Matrix matrix;
	public float rotation;
	public float scaleX;
	public float scaleY;
	public float shearX;
	public float shearY;
	public double translateX;
	public double translateY;
	public float centerX;
	public float centerY;
	public double shearOffsetX;
	public double shearOffsetY;
	public boolean rotatePending;
	public boolean scalePending;
	public int selectedIndex = -1;
	public int hoverIndex = -1;
	private int lastIndex = -1;
	private double zoomX = 1.0;
	private double zoomY = 1.0;
	private int targetStep = -1;
	private boolean firstDraw = true;
	private boolean needsLayout = true;
	private String[] captionTexts = new String[4];
	private int pendingPage = -1;
	private int pendingStep = -1;
	boolean stopped = false;
	public int jumpPage = -1;
	private boolean showCursor = true;
	private int lastPage = -1;
	private int swipeX = 0;
	private int swipeY = 0;
	private boolean closing = false;
	private List<Integer> visitedPages = new ArrayList<>();
	private List<Integer> playedSteps = new ArrayList<>();
	private boolean canSwipe = true;
	private int defaultSize = 18;
	private int downIndex = -1;
	private int upIndex = -1;
	public final com.android.a.a.d.n tempPoint = new com.android.a.a.d.n.a();
	public com.android.a.a.d.p tempRect = new com.android.a.a.d.p.b(0.0F, 0.0F, 0.0F, 0.0F);
	public com.android.a.a.d.a tempTransform = new com.android.a.a.d.a();
	private Map<Integer, com.android.a.a.x> imageCache = new Hashtable<>();
	private PGPlayActivity activity;

	public AnimaticController() {}

	public AnimaticController(PGPlayActivity activity, PresentationModel document, int page, int width, int height) {
		this.activity = activity;
		init(document, page, width, height);
	}

	public AnimaticController(PresentationModel document, int page) {
		init(document, page, MainApp.getInstance().getViewWidth(), MainApp.getInstance().getIHeight());
	}

	public static Hashtable<Integer, com.android.a.a.ag[]> getFrameCache() {
		return frameCache;
	}

	public static AnimaticController getCurrent() {
		AnimaticController current = AnimaticController.current;
		return current == null ? threadInstance.get() : current;
	}

	public boolean isAtEnd() {
		// The value 1073741823 (2^30 - 1) for maxIndex is also treated as the end.
		return (this.baseIndex >= this.maxIndex - 1) || (this.maxIndex == 1073741823);
	}

	// choice: the animations the index arrays point into (from slot 2 on) are shapeList, filled from frameState.getShapes() when the steps are built and read with the same flags[i + 2] indexing by the frame passes; this piece declares them as animations (Vector<TextAnimation>), which nothing fills
	private FontGraphics applyAnimations(FontGraphics graphics, int[] indexes, int frame, int last) {
		if (indexes != null) {
			translateX = 0.0;
			translateY = 0.0;
			prepareTransform();
			if (graphics.getClip() == null) {
				com.android.a.a.d_2.clip(graphics, clipBounds);
			}
			activeShape = startShape;
			// Applies animations up to and including position last; animation indexes start at
			// slot 2 of the array, so indexes[i + 2] is the i-th animation.
			for (int i = 0; i <= last; i++) {
				graphics = shapeList.get(indexes[i + 2]).applyLastFrame(graphics, this);
			}
		}
		applyTransform((com.android.a.a.q) graphics);
		return graphics;
	}

	private FontGraphics applyFrameAnimations(FontGraphics graphics, int[] indexes, int frame, int dataIndex, int scope, int part) {
		if (indexes != null) {
			applied = false;
			allFinished = true;
			// Slot 1 of the index array holds how many animations follow from slot 2 on.
			int count = indexes[1];
			translateX = 0.0;
			translateY = 0.0;
			prepareTransform();
			activeShape = startShape;
			if (graphics.getClip() == null) {
				com.android.a.a.d_2.clip(graphics, clipBounds);
			}
			boolean keepsLast = true;
			for (int i = 0; i < count; i++) {
				TextAnimation animation = shapeList.get(indexes[i + 2]);
				int end = animation.getEffectEndFrame();
				// An animation is in progress from its start frame up to two frames before its
				// end; from end - 1 on it is drawn in its final state, and before its start it
				// counts as unfinished.
				if (frame >= animation.getFrameOffset() && frame < end - 1) {
					applied = true;
					allFinished = false;
					graphics = animation.applyFrame(graphics, frame, this);
				} else if (frame >= end - 1) {
					applied = true;
					graphics = animation.applyLastFrame(graphics, this);
				} else {
					allFinished = false;
				}
				// Only the last animation's keepsLastFrame value survives the loop, so that
				// animation alone decides whether a partly finished step still normalizes its
				// effect record.
				keepsLast = animation.keepsLastFrame();
			}
			// Normalization runs only once something was applied and either every animation
			// finished or the last one keeps its final frame.
			if (count > 0 && (allFinished || keepsLast)) {
				// choice: the effect record of the drawn shape is cellData[dataIndex] (filled per element when the page is built, [4]/[5]/[14]/[15] = 721); this piece declares it as effectData in the same slot (int[][] after shapeFlags), which nothing fills
				int[] data = cellData[dataIndex];
				if (data != null) {
					// Each effect record is normalized once per scope; the key remembers which ones are done
					// choice: the keys of the records already normalized are kept in drawnCache (Hashtable<Integer, Integer> before the float[][] in the piece that creates it for each page and clears it when the step frames are rebuilt, and which nothing else reads); this piece declares it as normalizedEffects in the same slot, which nothing creates
					if (scope == 0) {
						if (drawnCache.get(dataIndex) == null) {
							if (data[3] < 2) {
								data[4] = data[5];
							}
							if (data[13] < 2) {
								data[14] = data[15];
							}
							int length = data.length;
							// Records longer than 20 carry extra groups of 10 ints after the first
							// 20; for example a record of length 40 gives 40 / 10 - 2 = 2 groups,
							// using slots 23 to 25 and 33 to 35.
							int groups = length > 20 ? length / 10 - 2 : 0;
							for (int j = 0; j < groups; j++) {
								int base = j * 10;
								if (data[base + 23] < 2) {
									data[base + 24] = data[base + 25];
								}
							}
							drawnCache.put(dataIndex, dataIndex);
						}
					} else if (scope == 1) {
						// Scope 1 keys are shifted by 24 bits so they do not collide with scope 0
						// keys, which are the plain data index; for example index 5 gives
						// 16777221.
						int key = (scope << 24) + dataIndex;
						if (drawnCache.get(key) == null) {
							if (data[13] < 2) {
								data[14] = data[15];
							}
							drawnCache.put(key, dataIndex);
						}
					} else if (scope == 2) {
						// Scope 2 also folds the part number into bits 16 and up, so each part of
						// the same record is normalized once; part 1 of index 5 gives 33554432 +
						// 65536 + 5.
						int key = (scope << 24) + dataIndex + (part << 16);
						if (drawnCache.get(key) == null) {
							int base = part * 10;
							if (data[base + 23] < 2) {
								data[base + 24] = data[base + 25];
							}
							drawnCache.put(key, dataIndex);
						}
					}
				}
			}
		}
		applyTransform((com.android.a.a.q) graphics);
		return graphics;
	}

	/**
	 * Looks for a missing media file next to the current document; shows a message
	 * when it cannot be found and a warning is wanted.
	 */
	private File findMediaFile(Object media, String path, boolean warn) {
		int type = ((MediaObject) media).getMediaKind();
		File file = new File(path);
		if (file.exists()) {
			return file;
		}
		// A path with a backslash is taken as a Windows-style path; otherwise the last forward
		// slash splits off the file name, and a bare name with no separator is not searched for.
		int lastIndexOf = path.lastIndexOf("\\");
		int length = path.length();
		int messageId;
		if (lastIndexOf != -1) {
			String name = path.substring(lastIndexOf + 1, length);
			String docPath = DocumentRegistry.getCurrentPath();
			if (docPath == null) {
				return null;
			}
			// The document folder is found by its last backslash, falling back to a forward slash;
			// with neither, no sibling file is tried.
			int separator = docPath.lastIndexOf("\\");
			if (separator == -1) {
				separator = docPath.lastIndexOf("/");
			}
			if (separator == -1) {
				return null;
			}
			File sibling = new File(docPath.substring(0, separator + 1) + name);
			if (sibling.exists()) {
				return sibling;
			}
			// Media type 2 warns with the audio message and type 1 with the video message; other
			// types, or no warning wanted, return null silently.
			if (type != 2 || !warn) {
				if (type != 1 || !warn) {
					return null;
				}
				messageId = R.string.a0000_w1_video_invalid;
			} else {
				messageId = R.string.a0000_w1_audio_invalid;
			}
		} else {
			int slash = path.lastIndexOf("/");
			if (slash == -1) {
				return null;
			}
			String name = path.substring(slash + 1, length);
			String docPath = DocumentRegistry.getCurrentPath();
			if (docPath == null) {
				return null;
			}
			int separator = docPath.lastIndexOf("\\");
			if (separator == -1) {
				separator = docPath.lastIndexOf("/");
			}
			if (separator == -1) {
				return null;
			}
			File sibling = new File(docPath.substring(0, separator + 1) + name);
			if (sibling.exists()) {
				return sibling;
			}
			if (type != 2 || !warn) {
				if (type != 1 || !warn) {
					return null;
				}
				messageId = R.string.a0000_w1_video_invalid;
			} else {
				messageId = R.string.a0000_w1_audio_invalid;
			}
		}
		setCurrentStep(messageId);
		return null;
	}

	private void playSound(int sound, String path, boolean loop) {
		String[] soundPaths = document.getSoundPaths();
		// Sound numbers past the built-in presets index into the document's own sound paths; a
		// number beyond that list falls back to the last preset.
		if (soundPaths != null && sound >= SoundPlayer.sources.length) {
			if (soundPaths.length > sound - SoundPlayer.sources.length) {
				path = soundPaths[sound - SoundPlayer.sources.length];
			} else {
				sound = SoundPlayer.sources.length - 1;
			}
		}
		if (soundPlayer == null) {
			soundPlayer = new SoundPlayer();
		}
		// Numbers 2 to 19 are played as built-in presets; the rest need a file path and return
		// quietly when it is null.
		if (sound <= 1 || sound >= 20) {
			if (path == null) {
				return;
			}
			// A path that does not exist as given is resolved against the document before being
			// loaded.
			if (!new File(path).exists()) {
				path = document.resolvePath(path);
			}
			try {
				soundPlayer.stop();
				soundPlayer.setSourcePath(path);
				soundPlayer.setSourceUrl(getClass().getResource(path));
			} catch (Exception e) {
				// If loading the source fails, the player is dropped so the next call creates a
				// fresh one.
				soundPlayer = null;
				return;
			}
		} else {
			soundPlayer.stop();
			soundPlayer.loadSource(sound);
		}
		// Looping is ignored in play mode 1.
		// choice: this piece's playMode/playView slots are mode/view2, which init sets
		if (loop && mode != 1) {
			soundPlayer.playLooped(view2.getContext());
		} else {
			soundPlayer.playFile(view2.getContext());
		}
	}

	// choice: the shapes of the current page are elements (filled from AnimaticBuilder.buildShapeList(currentPage) when the page is built; shapeFlags/cellData are sized and indexed by it); this piece declares them as shapes (ShapeObject[]), which nothing fills: every drawShape caller sets elements[i]'s adjuster around drawShape(.., i, ..), and startMedia gets hitPart, an index into elements
	private void startMedia(int index, boolean useAnimation, int animationIndex, boolean play) {
		boolean group = elements[index].isGroup();
		TextAnimation animation = null;
		EditableObject[] children;
		int length;
		if (group) {
			children = elements[index].getChildren();
			length = children.length;
		} else {
			children = null;
			length = 1;
		}
		int repeatType = 0;
		ShapeObject target = null;
		// For a single shape the loop runs once with the shape itself; for a group it picks the
		// first child whose content is media, and returns when none is.
		for (int i = 0; i < length; i++) {
			if (children == null) {
				target = (ShapeObject) elements[index];
			} else if (children[i].getContent() instanceof MediaObject) {
				target = (ShapeObject) children[i];
				break;
			}
		}
		if (target == null) {
			return;
		}
		SolidObjectEditor content = target.getContent();
		if (content instanceof MediaObject) {
			MediaObject media = (MediaObject) content;
			// Media that is already active, asked to repeat and looping is left running rather than
			// restarted.
			if (!media.isActive() || !play || !media.isLooping()) {
				boolean finished;
				boolean isClip;
				// Type 12 shapes hold a clip that is prepared and reset here; other media goes
				// through playMedia.
				if (target.getType() == 12) {
					PlaceholderMediaObject clip = (PlaceholderMediaObject) content;
					// choice: the clip's stopped/prepare/reset = running/prepared (advanceTasks ends a clip with setRunning(false))
					finished = !clip.isRunning();
					clip.setPrepared(true);
					clip.setRunning(true);
					media.setPlayFlag(play);
					isClip = true;
				} else {
					new com.android.a.a.d.n.a().setLocation(target.getLocation().getX() + offsetX, target.getLocation().getY() + offsetY);
					PlayableMedia item = (PlayableMedia) content;
					// choice: started = resumable (playMedia sets it, advanceTasks clears it); PlayableMedia.started is never set
					finished = !item.isResumable();
					playMedia(item, play);
					isClip = false;
				}
				if (actions == null) {
					actions = new Vector<>();
				}
				// Only media that was not already stopped or unstarted is recorded, with the
				// current show index (currentIndex2).
				if (!finished) {
					if (useAnimation && animationIndex != -1) {
						animation = shapeList.get(animationIndex);
					}
					if (animation != null) {
						int type = animation.getRepeatType();
						// A repeat type above 1 is replaced by the animation's repeat count; types
						// 0 and 1 are stored as they are.
						repeatType = type > 1 ? animation.getRepeatCount() : type;
					}
					ClickAction entry = isClip
							? new ClickAction((PlaceholderMediaObject) content, repeatType, currentIndex2)
							: new ClickAction((PlayableMedia) content, repeatType, currentIndex2);
					actions.add(entry);
				}
			}
		}
	}

	/** Clears the pending transform flags before the animations of a shape set them again. */
	private void prepareTransform() {
		translating = false;
		rotatePending = false;
		scalePending = false;
		shearPending = false;
	}

	/** Applies the pending translate, rotate, scale and shear to the graphics. */
	private void applyTransform(com.android.a.a.q graphics) {
		if (translating) {
			graphics.translate(translateX, translateY);
		}
		// The rotate, scale and shear flags are one-shot and cleared once applied; translation
		// stays on while translating is set.
		if (rotatePending) {
			rotatePending = false;
			graphics.rotate(rotation, centerX, centerY);
		}
		if (scalePending) {
			scalePending = false;
			graphics.translate(centerX, centerY);
			graphics.scale(scaleX, scaleY);
			graphics.translate(-centerX, -centerY);
		}
		if (shearPending) {
			shearPending = false;
			// Unlike scale, shear is not moved back by -center but by the separate shear offset,
			// so callers must set shearOffsetX and shearOffsetY to match.
			graphics.translate(centerX, centerY);
			graphics.shear(shearX, shearY);
			graphics.translate(shearOffsetX, shearOffsetY);
		}
		// Resetting the active shape and level marks the end of this shape's transform pass.
		activeLevel = -1;
		activeShape = -1;
	}

	private void drawShape(com.android.a.a.q graphics, int index, int color) {
		com.android.a.a.d.a transform = graphics.getTransform();
		Object state = com.android.a.a.d_2.saveState(graphics);
		com.android.a.a.ag clip = backdrop;
		if (clip != null) {
			com.android.a.a.d_2.clip(graphics, clip);
		}
		// 721 means the colors are left unchanged
		if (color != 721) {
			com.android.a.a.g newColor = new com.android.a.a.g(color, true);
			if (colorAll) {
				fillColor = newColor;
				lineColor = newColor;
			} else {
				// Without colorAll, slot 1 of the shape flags allows the fill colour to change and
				// slot 3 the line colour.
				if (shapeFlags[index][1] == 1) {
					fillColor = newColor;
				}
				if (shapeFlags[index][3] == 1) {
					lineColor = newColor;
				}
			}
		}
		if (fillColor != null) {
			elements[index].setFillColor(fillColor);
		}
		if (lineColor != null) {
			elements[index].setShapeColor(lineColor); // choice: the outline color (setLineColor takes an int color value)
		}
		// choice: the per-shape effect records are cellData (int[][] right after shapeFlags in the piece that fills it, as effectData is in this piece; records hold the state in [3]/[13] and the colours in [4]/[5]/[14]/[15], 721 = unchanged, and every drawShape caller passes cellData[i][14] for this index); the draw offset is context (the point after the shape array/count/bufferDepth there, as drawPoint is here; the twin static draw passes context to the same draw overload and context rests at (0, 0), where this passage puts it back)
		if (cellData[index] != null) {
			context.setLocation(shapeFlags[index][6], shapeFlags[index][7]);
			// The scale codes come from the previous shape's flags, with index 0 reading its own.
			int previous = index - 1 < 0 ? 0 : index - 1;
			int scaleCodeX = shapeFlags[previous][8];
			int scaleCodeY = shapeFlags[previous][9];
			if (scaleCodeX != 0 && scaleCodeY != 0) {
				// Each code holds the pivot above 10000 and the scale below it, both in hundredths
				double pivotX = scaleCodeX / 10000 / 100.0;
				double pivotY = scaleCodeY / 10000 / 100.0;
				graphics.translate(pivotX, pivotY);
				double factorX = scaleCodeX % 10000 / 100.0;
				double factorY = scaleCodeY % 10000 / 100.0;
				graphics.scale(factorX, factorY);
				graphics.translate(-pivotX, -pivotY);
				// The draw point is divided by the scale so the shape lands at its unscaled
				// position after the graphics scale.
				context.setLocation(shapeFlags[index][6] / factorX, shapeFlags[index][7] / factorY);
			}
			ShapeAdjuster adjuster = elements[index].getAdjuster();
			boolean largeImage;
			// choice: this piece's shapeImageIndex/imageBounds slots are indexMap2/boundsMap, which the page build fills
			if (indexMap2 != null && boundsMap != null) {
				int id = elements[index].getId();
				if (indexMap2.containsKey(id)) {
					int imageIndex = indexMap2.get(id);
					com.android.a.a.ae bounds = boundsMap.get(imageIndex);
					// Images larger than 1024 by 960 are drawn without the adjuster, like shapes
					// with a colour change.
					largeImage = bounds != null && (bounds.d > 960 || bounds.c > 1024);
				} else {
					largeImage = false;
				}
			} else {
				largeImage = false;
			}
			if (lineColor != null || fillColor != null || largeImage) {
				Log.d("Projector----", "drawShape()--\u6709\u989c\u8272\u53d8\u5316, objIndex=" + index);
				// The adjuster is removed only for this draw and put back right after, so the
				// shape keeps it for later drawing.
				elements[index].setAdjuster(null);
			}
			elements[index].draw(graphics, zoomX, zoomY, context, false, false, shapeFlags[index][15], 0);
			if (lineColor != null || fillColor != null || largeImage) {
				elements[index].setAdjuster(adjuster);
			}
			context.setLocation(0.0, 0.0);
		}
		// The transform and graphics state are restored so the clip and scaling do not leak into
		// the next shape.
		graphics.setTransform(transform);
		com.android.a.a.d_2.restoreState(graphics, state);
	}
    public boolean active;
    protected boolean needsRedraw;
    protected boolean paused;
    private int canvasWidth;
    private int canvasHeight;
    private emo.pg.model.group.ShapeGroup2 currentPage;
    private PlayListener listener;
    private boolean dirty2;
    private SlideView view2;
    private ReleasableHandler controller;
    private com.android.a.a.e.e bitmapBuffer;
    private com.android.a.a.e.e backBuffer;
    private FontGraphics bitmapCanvas2;
    private com.android.a.a.e.e bitmapBuffer3;
    private FontGraphics overlayCanvas;
    private int[][] stepGroups;
    private int loopIndex;
    private int transitionIndex;
    private boolean autoAdvance2;
    private com.android.a.a.e.e bufferA;
    private com.android.a.a.e.e bufferB;
    public int targetIndex = -1;
    private int pageIndex = -1;

    private void applyEffect(q g, com.android.a.a.e.e img) {
        Bitmap b;
        if (active) {
            float zoom = animator.animator.getProgress();
            zoom = zoom > 1.0f ? 1.0f : zoom;
            // Clamps progress to at most 1, then divides by 8, so the blur works on a copy of at
            // most 1/8 size; zero or negative progress becomes 0.01 so the scaled size never
            // reaches zero.
            zoom = zoom <= 0.0f ? 0.01f : zoom / 8.0f;

            int wid = img.j();
            int hgt = img.n();
            // The +1 keeps each side at least one pixel. For example, a 800x600 image at progress
            // 0.5 gives a scale of 0.0625 and a 51x38 bitmap.
            b = Bitmap.createScaledBitmap(img.c(), (int) (wid * zoom) + 1, (int) (hgt * zoom) + 1, false);

            // A new RenderScript context is made for every frame and destroyed once the blur
            // result has been copied back.
            RenderScript rs = RenderScript.create(view2.getContext());

            final Allocation inAllocation = Allocation.createFromBitmap(rs, b);
            Allocation outAllocation = Allocation.createTyped(rs, inAllocation.getType());

            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            scriptIntrinsicBlur.setInput(inAllocation);
            // The radius is in pixels of the downscaled bitmap, so the visible softness grows as
            // the progress gets smaller.
            scriptIntrinsicBlur.setRadius(5.0f);
            scriptIntrinsicBlur.forEach(outAllocation);

            outAllocation.copyTo(b);
            rs.destroy();

            if (g instanceof emo.commonkit.font.FontGraphics) {
                final FontGraphics fg = (FontGraphics) g;
                // Draws the small blurred bitmap stretched back to the full image size, which
                // enlarges the blur.
                fg.drawBitmap(b, 0, 0, wid, hgt, fg.getSpaint());
            } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                final AndroidCanvasHolder ac = (AndroidCanvasHolder) g;
                ac.drawBitmap(b, 0, 0, wid, hgt, ac.getAndroidPaint());
            } else {
                // Other graphics types get the unscaled small bitmap at bitmapX/bitmapY rather
                // than stretched to wid by hgt.
                img = new com.android.a.a.e.e(b, b.getWidth(), b.getHeight(), 2);
                g.drawImage(img, null, (int) bitmapX, (int) bitmapY);
            }
        } else {
            // The canvas matrix is saved before concatenating and restored after the draw, so the
            // extra transform touches only this image.
            Matrix originalMatrix = null;
            final boolean matrix_set = this.matrix != null;
            if (matrix_set) {
                if (g instanceof emo.commonkit.font.FontGraphics) {
                    FontGraphics fg = (FontGraphics) g;
                    originalMatrix = fg.getCanvas().getMatrix();
                    fg.getCanvas().concat(this.matrix);
                } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                    AndroidCanvasHolder ac = (AndroidCanvasHolder) g;
                    originalMatrix = ac.getAndroidCanvas().getMatrix();
                    ac.getAndroidCanvas().concat(this.matrix);
                }
            }
            // For graphics types other than the two canvas holders, the matrix is never applied.
            g.drawImage(img, 0, 0, null);
            if (matrix_set) {
                if (g instanceof emo.commonkit.font.FontGraphics) {
                    ((FontGraphics) g).getCanvas().setMatrix(originalMatrix);
                } else if (g instanceof emo.commonkit.font.AndroidCanvasHolder) {
                    ((AndroidCanvasHolder) g).getAndroidCanvas().setMatrix(originalMatrix);
                }
            }
        }
    }

    private void renderPage(q g, com.android.a.a.e.e img, int index) {
        renderFrame(g, img, index, false);
    }

    private void renderFrame(q g, com.android.a.a.e.e img, int index, boolean navigating) {
        // Both buffers are assigned before the early returns below, so they are set even when no
        // page or image is shown.
        bufferA = backBuffer;
        bufferB = bitmapBuffer3;
        releaseDocument();
        paused = false;
        if (this.currentPage == null) {
            back();
            return;
        }
        if (needsRedraw) {
            this.view2.invalidate();
            needsRedraw = false;
        }
        if (mode == 0 && !navigating && controller != null) {
            ((SlideGestureHandler) controller).resetTouchState(this.view2);
        }
        // A null image ends playback: overlay, page index, canvas, media callback, auto play and
        // loop position are all reset, and the method returns.
        if (img == null) {
            autoAdvance2 = false;
            hideOverlay();
            pageIndex = -1;
            this.bitmapCanvas2.clearRect(0, 0, canvasWidth, canvasHeight);

            if (soundPlayer != null) {
                soundPlayer.stop();
            }
            autoPlay = false;
            finishStep();

            loopIndex = 0;
            this.view2.refresh(2, this.view2.getGraphics());
            return;
        }

        // Fires event 302 and, only when autoAdvance2 was set, event 301 as well; autoAdvance2 is
        // then cleared so 301 is sent once.
        if (mode == 0 && document.getLineMode()) {
            document.dispatchModelEvent(new emo.i.view.event.SelectionEvent(document, 302));
            if (autoAdvance2) {
                document.dispatchModelEvent(new emo.i.view.event.SelectionEvent(document, 301));
            }
            autoAdvance2 = false;
        }
        if (mode == 0 && view2.autoApply) {
            // In mode 0 the current page is cast to Slide, so it must be a Slide here.
            emo.pg.model.group.Slide currentSlide = (emo.pg.model.group.Slide) this.currentPage;
            currentSlide.setMasterApplied(true);
        }

        int offset = this.currentPage.getShadowOffset();
        final boolean hidden = this.currentPage.isHidden();

        // Media is loaded only for shadow offsets below 20.
        if (offset < 20) {
            playSound(offset, null, hidden);
        }

        this.pageIndex = index;

        if (listener != null) {
            listener.onStep(index);
        }

        // Each transition uses three entries of EFFECTS, so the count of transitions is the length
        // divided by three.
        final int n1 = TransitionTable.effects.length / 3;

        // Out-of-range indices are clamped to the last transition before the random check below.
        if (counter > n1 - 1) { // choice: the transition code drawFrame draws (counter, typeBase = counter * 3 into the same table), set from getFillMode before renderPage; this piece named it transitionIndex, which nothing read
            counter = n1 - 1;
        }
        // 58 selects a random transition
        if (counter == 58) {
            // Picks an index from 0 to 56; indices 20 and 21 are replaced by 7, so they are never
            // chosen at random.
            counter = (int) (Math.random() * 57.0);
            if (counter == 20 || counter == 21) {
                counter = 7;
            }
        }
        if (hasCachedFrame()) {
            drawBackImage();
        } else {
            requestStop();
        }
    }

    private void playMedia(emo.commonkit.media.PlayableMedia pMedia, boolean repeat) {
        String mUri = pMedia.getPath();
        try {
            // The stored path may be URL encoded and is decoded first; if decoding fails the raw
            // path is used.
            mUri = URLDecoder.decode(mUri, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        File file = new File(mUri);
        if (file.exists()) {
            int type = pMedia.getType();
            if (type == 2) {
                // Type 2 is audio: a media item that has already been started toggles between
                // pause and resume and returns without changing its repeat flag.
                if (pMedia.isResumable()) {
                    if (pMedia.isPaused()) {
                        System.out.print("媒体播放-----mediaPlay--AUDIO,    pMedia.resumePlayAudio()");
                        pMedia.resumePlayback();
                    } else {
                        System.out.print("媒体播放-----mediaPlay--AUDIO,    pMedia.pausePlayAudio()");
                        pMedia.pausePlayback();
                    }
                    return;
                } else {
                    System.out.print("媒体播放-----mediaPlay--AUDIO,    startPlayAudio");
                    pMedia.playUri(view2, Uri.fromFile(file));
                }
            } else if (type == 1) {
                // Type 1 is video: a media item that has already been started is left alone. Any
                // other type is ignored.
                if (pMedia.isResumable()) {
                    return;
                }
                pMedia.playMovieView(view2, animator, zoomX, zoomY, Uri.fromFile(file));
            } else {
                return;
            }
            // Marks the media as started so that the next call toggles or skips it instead of
            // starting it again.
            pMedia.setResumable(true);
            pMedia.setLoop(repeat);
        }
    }

    public interface PlayListener {

        void onCancel();

        void onStart();

        void onPause();

        void onStep(int i);

    }

	public ag backdrop                          ;
	public ag endClip                           ;
	public int currentIndex                     = -1 ;
	private boolean enabled                     ;
	private transient boolean skipWords         ;
	private SlideView slideView                 ;
	private emo.commonkit.ink.PathView ink      ;
	private int baseIndex                       ;
	private q paintContext                      ;
	private int[][] layoutTable                 ;
	private Vector <TextAnimation> shapeList    ;
	private int pageIndexes[]                   ;
	private boolean needsRestore                ;
	private Hashtable<Integer, ae> boundsCache  ;
	private double [] rotations                 ;
	private boolean clipEnabled                 ;
	private ae fullClip                         ;
	private int  cellData[][]                   ;
	private boolean disableHelper               ;
	private  ag mainAnimation                   ;
	private com.android.a.a.d.a frameTransform  ;
	private int[][] rangeTable                  ;
	private Vector<int[]> rangeList             ;
	private float[][] offsets                   ;
	public int   delay                          ;
	boolean dirty                               = false ;

	public interface AnimationCallback {
		void onStart();

		void onFrame(int frame);

		void onPause();

		void onFinish();
	}

	/**
	 * Paints one paragraph of shape shapeIndex in one of three ways: with no text animation, word
	 * by word for textAnimMode 0, or per animated range for textAnimMode above 0. Every exit puts
	 * savedTransform back and clears textColor.
	 */
	private void paintAnimatedParagraph(emo.commonkit.font.FontGraphics fontGraphics,
										int shapeIndex,
										int paragraphIndex,
										TextAnimation textAnim,
										int[] flags,
										int fillColor) {
		// Each return path restores this, so any translate, scale or rotate done here never
		// reaches the next paragraph.
		com.android.a.a.d.a savedTransform = fontGraphics.getTransform();
		int paraStride = 10;
		// Per-paragraph records in cellData are 10 ints wide and start at 20. Paragraph 2 starts
		// at 40, and its origin sits at 48 and 49. These are the same slots updateParagraphBounds
		// fills at index p*10+28 and p*10+29.
		int paraBase = paragraphIndex * paraStride;
		int paraOffset = paraBase + 20;

		int originX = cellData[shapeIndex][paraOffset + 8];
		int originY = cellData[shapeIndex][paraOffset + 9];

		if (shapeFlags[shapeIndex][6] != 0 || shapeFlags[shapeIndex][7] != 0) {
			fontGraphics.translate(shapeFlags[shapeIndex][6], shapeFlags[shapeIndex][7]);
		}

		if ((textAnim == null || textAnim.getEffectType() != 2 || textAnim.getAnimType() != 2)
				&& cellData[shapeIndex] != null) {
			int rawScaleX = shapeFlags[shapeIndex][8];
			int rawScaleY = shapeFlags[shapeIndex][9];

			// Each value packs an anchor (above 10000) and a scale percentage (below 10000)
			if (rawScaleX != 0 && rawScaleY != 0) {
				// Example: 1500150 / 10000 = 150, which gives an anchor of 1.5. 1500150 % 10000 =
				// 150, which gives a scale of 1.5. Translating, scaling and then translating back
				// scales about the anchor instead of about the origin.
				int scaleXScaled = rawScaleX / 10000;
				int scaleYScaled = rawScaleY / 10000;
				double translateX = (double) scaleXScaled / 100.0;
				double translateY = (double) scaleYScaled / 100.0;

				fontGraphics.translate(translateX, translateY);

				double residualScaleX = (double) (rawScaleX % 10000) / 100.0;
				double residualScaleY = (double) (rawScaleY % 10000) / 100.0;
				fontGraphics.scale(residualScaleX, residualScaleY);

				fontGraphics.translate(-translateX, -translateY);
			}
		}

		com.android.a.a.g cellColor;
		// 721 is the value updateParagraphBounds writes into slots 24 and 25. With it, the colour
		// comes from the first of the paragraph's three offsets floats, and a colour is only made
		// when that float is non-zero.
		if (fillColor == 721) {
			cellColor = textColor;
			if (cellColor == null
					&& offsets[shapeIndex] != null
					&& offsets[shapeIndex][paragraphIndex * 3] != 0.0f) {
				cellColor = new com.android.a.a.g((int) offsets[shapeIndex][paragraphIndex * 3], true);
				textColor = cellColor;
			}
		} else {
			cellColor = textColor;
			if (cellColor == null) {
				cellColor = new com.android.a.a.g(fillColor, true);
				textColor = cellColor;
			}
		}

		// -1 means no effect amount is set. updateParagraphBounds writes -1 into this slot, so a
		// paragraph only supplies an amount after something else has stored one.
		if (effectAmount == -1.0f) {
			if (offsets[shapeIndex] != null
					&& offsets[shapeIndex][paragraphIndex * 3 + 1] != -1.0f) {
				effectAmount = offsets[shapeIndex][paragraphIndex * 3 + 1];
			}
		}

		// The third float holds delay bits. Bits 1, 2 and 4 are each passed to getAnimationAttr as
		// a separate 0 or 1 flag.
		if (delay == 0
				&& offsets[shapeIndex] != null
				&& offsets[shapeIndex][paragraphIndex * 3 + 2] != 0.0f) {
			delay = (int) offsets[shapeIndex][paragraphIndex * 3 + 2];
		}

		if (textAnim == null) {
			// The clip is saved before endClip narrows it, and restored after painting.
			Object savedClip = d_2.a(fontGraphics);

			if (endClip != null) {
				fontGraphics.clip(endClip);
			}

			EditableObject shape = elements[shapeIndex];
			com.android.a.a.g overrideColor = textColor;
			int animationMask = delay;

			emo.simpletext.model.SimpleAttributeSet apparition =
					TextAnimUtilities.getAnimationAttr(
							shape,
							overrideColor,
							(animationMask & 1) != 0 ? 1 : 0,
							(animationMask & 2) != 0 ? 1 : 0,
							(animationMask & 4) != 0 ? 1 : 0,
							effectName,
							effectAmount);

			// rotations holds four doubles per shape: slot 1 is the angle and slots 2 and 3 are
			// the centre. Rotation applies only when shapeFlags slot 2 is 1. It is undone with the
			// negated angle about the same centre.
			double rotationAngle = rotations[shapeIndex * 4 + 1];
			boolean applyRotation = rotationAngle != 0.0
					&& shapeFlags[shapeIndex][2] == 1;

			if (applyRotation) {
				fontGraphics.rotate(
						rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			TextAnimUtilities.paintParagraphView(
					elements[shapeIndex],
					paragraphIndex,
					fontGraphics,
					originX,
					originY,
					(float) zoomX,
					apparition,
					disableHelper);

			if (applyRotation) {
				fontGraphics.rotate(
						-rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			// Clearing textColor makes the next paragraph pick its own colour instead of inheriting
			// this one.
			textColor = null;
			fontGraphics.setTransform(savedTransform);
			d_2.a(fontGraphics, savedClip);
			return;
		}

		WordInfo[] words = textAnim.getWordInfos();
		int textAnimMode = textAnim.getTextMode();

		// A paragraph whose slot 7 is 1 is not painted here. The same goes for one whose slot 3 is
		// 3 while allFinished is set.
		if (textAnimMode == 0
				&& (cellData[shapeIndex][paraOffset + 3] != 3 || !allFinished)
				&& cellData[shapeIndex][paraOffset + 7] != 1) {

			Object savedClip = d_2.a(fontGraphics);

			if (endClip != null) {
				fontGraphics.clip(endClip);
			}

			emo.commonkit.font.FontGraphics targetGraphics = fontGraphics;

			// With no clip at all, fullClip is installed so painting stays bounded.
			if (targetGraphics.getClip() == null) {
				d_2.a(targetGraphics, fullClip);
			}

			EditableObject shape = elements[shapeIndex];
			com.android.a.a.g overrideColor = textColor;
			int animationMask = delay;

			emo.simpletext.model.SimpleAttributeSet apparition =
					TextAnimUtilities.getAnimationAttr(
							shape,
							overrideColor,
							(animationMask & 1) != 0 ? 1 : 0,
							(animationMask & 2) != 0 ? 1 : 0,
							(animationMask & 4) != 0 ? 1 : 0,
							effectName,
							effectAmount);

			double rotationAngle = rotations[shapeIndex * 4 + 1];
			boolean applyRotation = rotationAngle != 0.0
					&& shapeFlags[shapeIndex][2] == 1;

			if (applyRotation) {
				targetGraphics.rotate(
						rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			if (effectAmount != -1.0f) {
				dirty = true;

				TextAnimation wordAnim = textAnim;
				WordInfo[] animWords = words;

				// Without words of its own, use those of the first grouped animation that has some
				if (words == null) {
					// flags[1] is the number of grouped animations, and flags[2] onward are their
					// indices into shapeList. The search starts at the second entry.
					int groupCount = flags[1];
					for (int gi = 1; gi < groupCount; gi++) {
						TextAnimation candidate = shapeList.get(flags[gi + 2]);
						WordInfo[] candidateWords = candidate.getWordInfos();
						if (candidateWords != null) {
							wordAnim = candidate;
							animWords = candidateWords;
							break;
						}
					}
				}

				int startWord = 0;
				int totalWords = animWords != null ? animWords.length : 0;

				// A paragraph range is the pair [first word, end]. The end is used as an exclusive
				// bound. Without a range, all words are painted.
				Hashtable paraMap = wordAnim.getParagraphRanges();

				if (paraMap != null) {
					int[] range = (int[]) paraMap.get(paragraphIndex);
					if (range != null) {
						startWord = range[0];
						totalWords = range[1];
					}
				}

				int endIndex = wordAnim.getEffectEndFrame();
				int currentFrame = baseIndex;
				// Frames past the animation's end are clamped to its last frame, so words hold
				// their final position.
				if (currentFrame >= endIndex) {
					currentFrame = endIndex - 1;
				}

				for (int wi = startWord; wi < totalWords; wi++) {
					WordInfo word = animWords[wi];
					float drawX = word.getCurrentPosX(currentFrame - wordAnim.getFrameOffset());
					float drawY = word.getCurrentPosY(currentFrame - wordAnim.getFrameOffset());

					TextAnimUtilities.paintWord(
							animWords[wi],
							elements[shapeIndex],
							paragraphIndex,
							targetGraphics,
							drawX,
							drawY,
							(float) zoomX,
							apparition);
				}
			} else {
				TextAnimUtilities.paintParagraphView(
						elements[shapeIndex],
						paragraphIndex,
						targetGraphics,
						cellData[shapeIndex][paraBase + 28],
						cellData[shapeIndex][paraBase + 29],
						(float) zoomX,
						apparition,
						disableHelper);
			}

			if (applyRotation) {
				targetGraphics.rotate(
						-rotations[shapeIndex * 4 + 1],
						rotations[shapeIndex * 4 + 2],
						rotations[shapeIndex * 4 + 3]);
			}

			d_2.a(targetGraphics, savedClip);
		}

		if (textAnimMode > 0) {
			boolean useDefaultRect = true;

			// rangeTable has one entry per grouped animation, each a pair [first word, last word]
			// with both ends inclusive. Null entries are skipped.
			if (rangeTable != null) {
				int rangeCount = rangeTable.length;

				for (int ri = 0; ri < rangeCount; ri++) {
					if (rangeTable[ri] == null) {
						continue;
					}

					TextAnimation rangeAnim = shapeList.get(flags[ri + 2]);
					words = rangeAnim.getWordInfos();

					int wordCount = words != null ? words.length : 0;
					float wordSpeed = rangeAnim.getWordDelayPercent();
					int startFrame = rangeAnim.getFrameOffset();
					int loopDuration = rangeAnim.getDuration();

					int startWord = rangeTable[ri][0];
					boolean wordsReplaced = false;

					while (startWord <= rangeTable[ri][1]) {
						com.android.a.a.h oldComposite = fontGraphics.getComposite();
						com.android.a.a.d.a oldTransform = fontGraphics.getTransform();
						Object savedClip = d_2.a(fontGraphics);

						// Effect state is reset for every word, so one word's colour, clip or
						// delay does not carry over to the next word.
						currentIndex3 = 0;
						backdrop = null;
						endClip = null;
						textColor = null;
						effectAmount = -1.0f;
						delay = 0;
						effectName = null;

						int currentFrame = baseIndex;
						// Each word starts wordSpeed frames after the previous one. With
						// startFrame 10, frame 25, duration 10, word 3 and speed 2, the result is
						// (15 % 10) - 6 = -1, so the loop stops. A zero duration throws
						// ArithmeticException.
						int frame = currentFrame < startFrame
								? -1
								: (int) (((currentFrame - startFrame) % loopDuration) - (startWord * wordSpeed));

						// Later words start even later, so the first word not yet started, or past
						// the end, ends this range.
						if (frame < 0 || startWord > wordCount - 1) {
							break;
						}

						fontGraphics = applyFrameAnimations(
								fontGraphics,
								flags,
								frame + startFrame,
								shapeIndex,
								2,
								paragraphIndex);

						if (clipEnabled) {
							// With clipping on and allFinished set, the whole paragraph is abandoned
							// unless flag bit 4 is set.
							if (allFinished && (flags[0] & 4) == 0) {
								textColor = null;
								fontGraphics.setTransform(savedTransform);
								return;
							}

							if (needsRestore) {
								restoreBackup();
							}

							if (endClip != null) {
								com.android.a.a.d.a clipTransform = new com.android.a.a.d.a();
								clipTransform.g(
										words[startWord].getX2()
												* zoomX,
										words[startWord].getY2()
												* zoomY);
								fontGraphics.clip(clipTransform.a(endClip));
							}

							com.android.a.a.g effectFillColor = textColor;
							if (effectFillColor == null && fillColor != 721) {
								effectFillColor = new com.android.a.a.g(fillColor, true);
							}
							textColor = effectFillColor;

							// Each range animation builds its graphics, transform and attributes
							// only once. Later words and the rangeList pass reuse them.
							if (rangeAnim.getCompositeState() == null) {
								com.android.a.a.d.a oldAnimTransform = fontGraphics.getTransform();
								Object animClip = d_2.a(fontGraphics);
								fontGraphics.setTransform(pendingTransform); // choice: pendingTransform, which phasePlay fills; this piece's frameTransform is never set

								d_2.a(fontGraphics, mainAnimation);

								fontGraphics = applyAnimations(fontGraphics, flags, shapeIndex, ri);

								if (shapeFlags[shapeIndex][6] != 0
										|| shapeFlags[shapeIndex][7] != 0) {
									fontGraphics.translate(
											shapeFlags[shapeIndex][6],
											shapeFlags[shapeIndex][7]);
								}

								if (fontGraphics.getClip() == null) {
									d_2.a(fontGraphics, fullClip);
								}

								boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
										&& shapeFlags[shapeIndex][2] == 1;

								if (applyRotation) {
									fontGraphics.rotate(
											rotations[shapeIndex * 4 + 1],
											rotations[shapeIndex * 4 + 2],
											rotations[shapeIndex * 4 + 3]);
								}

								rangeAnim.setCompositeState(fontGraphics);
								rangeAnim.setTransform(fontGraphics.getTransform());

								// Building the cached graphics must not change the state used for
								// the current word, so transform and clip go back here.
								fontGraphics.setTransform(oldAnimTransform);
								d_2.a(fontGraphics, animClip);

								com.android.a.a.g newEffectColor = textColor;
								// When slot 23 is below 2, the colour stored in slot 25 replaces
								// the fill colour.
								if (cellData[shapeIndex][paraBase + 23] < 2) {
									fillColor = cellData[shapeIndex][paraBase + 25];
									newEffectColor =
											new com.android.a.a.g(fillColor, true);
								} else if (newEffectColor == null && fillColor != 721) {
									newEffectColor = new com.android.a.a.g(fillColor, true);
								}

								emo.simpletext.model.SimpleAttributeSet attr =
										TextAnimUtilities.getAnimationAttr(
												elements[shapeIndex],
												newEffectColor,
												(delay & 1) != 0 ? 1 : 0,
												(delay & 2) != 0 ? 1 : 0,
												(delay & 4) != 0 ? 1 : 0,
												effectName,
												effectAmount);

								rangeAnim.setTextAttr(attr);
							}

							if (fontGraphics.getClip() == null) {
								d_2.a(fontGraphics, fullClip);
							}

							emo.simpletext.model.SimpleAttributeSet apparition =
									TextAnimUtilities.getAnimationAttr(
											elements[shapeIndex],
											textColor,
											(delay & 1) != 0 ? 1 : 0,
											(delay & 2) != 0 ? 1 : 0,
											(delay & 4) != 0 ? 1 : 0,
											effectName,
											effectAmount);

							boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
									&& shapeFlags[shapeIndex][2] == 1;

							if (applyRotation) {
								fontGraphics.rotate(
										rotations[shapeIndex * 4 + 1],
										rotations[shapeIndex * 4 + 2],
										rotations[shapeIndex * 4 + 3]);
							}

							float drawX;
							float drawY;

							if (effectAmount != -1.0f) {

								// Only the first word looks for a started animation of build type
								// 2. It searches from the last group entry backwards and takes
								// that animation's words for the rest of the range.
								if (!wordsReplaced
										&& rangeAnim.getWordMode() != 2) {
									for (int rectIndex = rangeCount - 1;
										 rectIndex >= 0;
										 rectIndex--) {

										TextAnimation lastAnim =
												shapeList.get(flags[rectIndex + 2]);

										if (lastAnim.getWordMode() != 2) {
											continue;
										}

										if (baseIndex >= lastAnim.getFrameOffset()) {
											words = lastAnim.getWordInfos();
											wordsReplaced = true;
											break;
										}
									}
								}

								// paraOffset is passed where a frame is expected.
								drawX = words[startWord].getCurrentPosX(paraOffset);
								drawY = words[startWord].getCurrentPosY(paraOffset);

								TextAnimUtilities.paintWord(
										words[startWord],
										elements[shapeIndex],
										paragraphIndex,
										fontGraphics,
										drawX,
										drawY,
										(float) zoomX,
										apparition);
							} else {
								drawX = words[startWord].getX2();
								drawY = words[startWord].getY2();

								TextAnimUtilities.paintWord(
										words[startWord],
										elements[shapeIndex],
										paragraphIndex,
										fontGraphics,
										drawX,
										drawY,
										(float) zoomX,
										apparition);
							}

							if (applyRotation) {
								fontGraphics.rotate(
										-rotations[shapeIndex * 4 + 1],
										rotations[shapeIndex * 4 + 2],
										rotations[shapeIndex * 4 + 3]);
							}

							// Composite, transform and clip are restored after every word, so each
							// word starts from the same state.
							fontGraphics.setComposite(oldComposite);
							fontGraphics.setTransform(oldTransform);
							d_2.a(fontGraphics, savedClip);
						}

						startWord++;
					}

					useDefaultRect = false;
				}
			}

			// If no range was painted, the paragraph ends here unless flag bit 4 is set.
			if (useDefaultRect && (flags[0] & 4) == 0) {
				textColor = null;
				fontGraphics.setTransform(savedTransform);
				return;
			}

			int range2Count = rangeList.size();
			// rangeList entries are [start, end, group slot]. Entries with end below start are
			// skipped.
			for (int range2Index = 0; range2Index < range2Count; range2Index++) {
				int[] range2 = rangeList.get(range2Index);

				if (range2[1] >= range2[0]) {
					TextAnimation rangeAnim = shapeList.get(flags[range2[2] + 2]);

					if (rangeAnim.getCompositeState() == null) {
						com.android.a.a.g effectFillColor = textColor;

						com.android.a.a.d.a oldAnimTransform = fontGraphics.getTransform();
						Object animClip = d_2.a(fontGraphics);
						fontGraphics.setTransform(pendingTransform);

						d_2.a(fontGraphics, mainAnimation);

						fontGraphics = applyAnimations(fontGraphics, flags, shapeIndex, range2Index);

						if (shapeFlags[shapeIndex][6] != 0
								|| shapeFlags[shapeIndex][7] != 0) {
							fontGraphics.translate(
									shapeFlags[shapeIndex][6],
									shapeFlags[shapeIndex][7]);
						}

						if (fontGraphics.getClip() == null) {
							d_2.a(fontGraphics, fullClip);
						}

						boolean applyRotation = rotations[shapeIndex * 4 + 1] != 0.0
								&& shapeFlags[shapeIndex][2] == 1;

						if (applyRotation) {
							fontGraphics.rotate(
									rotations[shapeIndex * 4 + 1],
									rotations[shapeIndex * 4 + 2],
									rotations[shapeIndex * 4 + 3]);
						}

						rangeAnim.setCompositeState(fontGraphics);
						rangeAnim.setTransform(fontGraphics.getTransform());

						fontGraphics.setTransform(oldAnimTransform);
						d_2.a(fontGraphics, animClip);

						if (textColor == null && fillColor != 721) {
							textColor = new com.android.a.a.g(fillColor, true);
						}

						emo.simpletext.model.SimpleAttributeSet apperence =
								TextAnimUtilities.getAnimationAttr(
										elements[shapeIndex],
										textColor,
										(delay & 1) != 0 ? 1 : 0,
										(delay & 2) != 0 ? 1 : 0,
										(delay & 4) != 0 ? 1 : 0,
										effectName,
										effectAmount);

						rangeAnim.setTextAttr(apperence);

						// The range's colour is kept only in its attributes, and textColor returns to
						// the value it had before.
						textColor = effectFillColor;
					}

					// Build type 2 paints every word at its last position. Other types paint the
					// range as a single word.
					if (textAnim.getWordMode() == 2) {
						for (int wi = range2[0]; wi <= range2[1]; wi++) {
							rangeAnim.getCompositeState().setTransform(rangeAnim.getTransform());

							TextAnimUtilities.paintWord(
									words[wi],
									elements[shapeIndex],
									paragraphIndex,
									rangeAnim.getCompositeState(),
									words[wi].getLastPosX(),
									words[wi].getLastPosY(),
									(float) zoomX,
									rangeAnim.getTextAttr());
						}
					} else {
						int wi = range2[0];
						// The first word's end offset is saved because it is temporarily widened
						// to cover the whole range.
						long endPos = words[wi].getEndoffset();

						// The end is clamped to the last word. This change is written back into
						// the rangeList entry.
						if (range2[1] >= words.length) {
							range2[1] = words.length - 1;
						}

						// Shrink the range back to the last word of this paragraph
						while (words[range2[1]].getParaindex() != paragraphIndex
								&& range2[1] > 0) {
							range2[1]--;
						}

						matrix = null;

						rangeAnim.getCompositeState().setTransform(rangeAnim.getTransform());

						// Paint the whole range as one word, then restore its end offset
						words[wi].setEndoffset(words[range2[1]].getEndoffset());

						TextAnimUtilities.paintWord(
								words[wi],
								elements[shapeIndex],
								paragraphIndex,
								rangeAnim.getCompositeState(),
								words[wi].getX2(),
								words[wi].getY2(),
								(float) zoomX,
								rangeAnim.getTextAttr());

						words[wi].setEndoffset(endPos);
					}
				}
			}
		}

		fontGraphics.setTransform(savedTransform);
		textColor = null;
	}

	/**
	 * Fills the per-paragraph slots of index, at stride 10 from 20, with origin and colour
	 * defaults. It also caches padded, scaled and optionally rotated paragraph bounds in
	 * boundsCache, and clears each paragraph's effect amount. The method returns without changes
	 * when the shape has no text.
	 */
	private void updateParagraphBounds(EditableObject shape, int[] index, int beginVisibleIndex) {
		com.android.a.a.d.p p = shape.getPosition();
		TextObject textObject = (TextObject) shape.getTextContent();

		if (textObject == null) {
			return;
		}

		app.doors.AttributeTable attrTab = shape.getAttributeTable();
		int type = shape.getAttributeType();
		int pos = shape.getAttributeIndex();

		// The offset and gap are attributes of the shape, scaled up and added to its position to
		// give the origin of the text.
		double offset = FontSizeUtil.scaleUp(ChartAttributes.getOffset(attrTab, type, pos));
		double gap = FontSizeUtil.scaleUp(ChartAttributes.getGap(attrTab, type, pos));

		double beginX = p.a() + offset;
		double beginY = p.b() + gap;

		FlowRootView rootView = textObject.getView();
		FlowRootView rootView2 = textObject.getView();
		emo.i.i.layout.LayoutView paragraphView = TextAnimUtilities.getParagraphView(rootView2, 0);

		int direction = textObject.getDirection();

		boolean applyRotation = rotations[beginVisibleIndex * 4 + 1] != 0.0
				&& shapeFlags[beginVisibleIndex][2] == 1;

		com.android.a.a.d.a rotTran = null;

		int paragraphIndex = 0;

		while (paragraphView != null) {
			index[paragraphIndex * 10 + 28] =
					(int) (paragraphView.getX() + beginX);

			index[paragraphIndex * 10 + 29] =
					(int) (paragraphView.getY() + beginY);

			// 721 is the colour value that paintAnimatedParagraph treats specially in both colour
			// slots.
			index[paragraphIndex * 10 + 25] = 721;
			index[paragraphIndex * 10 + 24] = 721;

			if (boundsCache == null) {
				boundsCache = new Hashtable<Integer, ae>();
			}

			// Shape index (plus one) in the high bits, paragraph index in the low bits
			int paragraphKey =
					((beginVisibleIndex + 1) << 16) + paragraphIndex;

			// Bounds are computed once per key. Later calls keep the cached rectangle even if the
			// scale changes.
			if (boundsCache.get(paragraphKey) == null) {
				ae r =
						TextAnimUtilities.getParagraphLocation(shape, rootView, paragraphIndex)
								.getBounds();

				if (r != null) {
					// For direction 0 the paragraph's own x offset is added. Otherwise only the
					// paragraph origin is used for x.
					if (direction == 0) {
						r.b(
								(r.a + index[paragraphIndex * 10 + 28]) * zoomX,
								(r.b + index[paragraphIndex * 10 + 29]) * zoomY,
								r.c * zoomX,
								r.d * zoomY);
					} else {
						r.b(
								index[paragraphIndex * 10 + 28] * zoomX,
								(r.b + index[paragraphIndex * 10 + 29]) * zoomY,
								r.c * zoomX,
								r.d * zoomY);
					}

					// Pad the bounds a little around the text
					if (r != null) {
						// Example: width 100 and height 40 pad by 8 and 2, so 4 is added on the
						// left and 1 on the top.
						double offsetWidth = r.c * 0.08;
						double offsetHeight = r.d * 0.05;
						r.b(
								r.a() - offsetWidth / 2.0,
								r.b() - offsetHeight / 2.0,
								r.d() + offsetWidth,
								r.c() + offsetHeight);
					}

					if (applyRotation) {
						// The rotation transform is built once per call and shared by all
						// paragraphs of the shape.
						if (rotTran == null) {
							rotTran = com.android.a.a.d.a.b(
									rotations[beginVisibleIndex * 4 + 1],
									rotations[beginVisibleIndex * 4 + 2],
									rotations[beginVisibleIndex * 4 + 3]);
						}

						r = rotTran.a(r).getBounds();
					}

					boundsCache.put(paragraphKey, r);
				}
			}

			// Resets the effect amount to -1 so paintAnimatedParagraph only uses a value stored
			// afterwards.
			if (offsets[beginVisibleIndex] != null) {
				offsets[beginVisibleIndex][paragraphIndex * 3 + 1] = -1.0f;
			}

			paragraphView = paragraphView.getNextView();
			paragraphIndex++;
		}
	}

    public boolean finished2;
    public boolean completed;
    private com.android.a.a.ae clipRect;
    private int currentIndex2;
    private com.android.a.a.aa clipRegion;
    private boolean hasAnimations;
    private PathView canvas;
    private FontGraphics bitmapCanvas;
    private com.android.a.a.e.e backBuffer2;
    private boolean animating2;
    private boolean animationFinished;
    private AnimaticPlan frameState;       //动画页索引
    private Vector<Integer> animatedIndexes;
    private Hashtable<Integer, com.android.a.a.ae> boundsMap;
    private Hashtable<Integer, int[][]> cachedFrames;
    private int[] cachedIndex;
    private Hashtable<Integer, int[][]> paraMap;
    private Hashtable<Integer, int[][]> frameMap;
    private Vector<ClickAction> actions;
    private com.android.a.a.ae dirtyRect;
    private int count;
    private com.android.a.a.d.n context;
    private com.android.a.a.ae clipRect2;
    private int transitionDuration;
    private int maxIndex;
    private int maxZ;
    private boolean firstRun;
    private boolean isTwoStep;
    private boolean hasElements;
    private boolean initialized2;
    private int elapsed;
    public int currentTransformTag;

    private Map<Integer, com.android.a.a.e.e> glowCache = new Hashtable<>();

    private void init(PresentationModel document, int mode, int width, int height) {
        AnimaticBuilder.loadAnimationData();

        this.document = document;
        this.mode = mode;
        dirty = false;
        firstRun = true;
        animator = new AnimaticView(mode, this);
        canvas = new PathView(getActivity());

        // current and the thread-local are overwritten by every init, and pageBounds is static.
        // The most recently initialised controller therefore owns these shared values.
        current = this;
        threadInstance.set(this);

        initialized2 = false;

        clipRect2 = new com.android.a.a.ae(0, 0, width, height);
        pageBounds = new com.android.a.a.ae[]
                {
                        new com.android.a.a.ae(0, 0, clipRect2.c, clipRect2.d),
                        new com.android.a.a.ae(0, 0, clipRect2.c, clipRect2.d)
                };
        AnimaticPlan.setUseSharedShapes(false);
        // Only mode 0 builds its own slide view and gesture handler. Other modes share the handler
        // from SharedSlideHandler.
        if (mode == 0) {
            view2 = new SlideView(document);
            view2.attachProjector(this, pageBounds[1]);
            if (!disableHelper) {
                controller = new SlideGestureHandler(this, view2);
            }
            view2.setBackgroundColor(com.android.a.a.g.BLACK.getRGB());
            setViewSize(width, height);
            view2.moveLabels(animator.getBounds());
            com.android.a.a.ae bound = animator.getBounds();
            AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(bound.c, bound.d, bound.a, bound.b);
            // The same layout params are used for the animation view and the path view, so both
            // views cover the same bounds.
            animator.setLayoutParams(params);
            view2.addView(animator);
            canvas.setLayoutParams(params);
            view2.addView(canvas);
            animating2 = document.isHidden3();

            pageIndexes = document.getSelectionIndexes(); // choice: the show's 1-based slide numbers (all, from/to range key 16055/16056, or the named show by getSlideShowType), as every pageIndexes[i] - 1 read below expects; getSlideOrderArray holds slide ids

            isTwoStep = document.getSlideShowType() == 2;
            looping = document.isAutoFitWidth(); // choice: key 16095 is the show's loop-until-Esc flag (PPT SlideShowDocInfoAtom bit 128 fLoopContinuously in RecordReader.applyStyleFlags and DocumentWriter.writeFlags, PPTX showPr loop in PptImporter.parseShowProperties, UOF loop element B65A in SlideXmlLoader)

        } else {
            initialized2 = false;
            controller = SharedSlideHandler.getInstance(this);
        }
        ColorHelper.inAnimation = true;
        context = new com.android.a.a.d.n.b(0.0F, 0.0F);
        clearBuffers();
    }

    public static void setFrameCache(Hashtable<Integer, com.android.a.a.ag[]> frameCache) {
        AnimaticController.frameCache = frameCache;
    }

    private void paintFrame(boolean paintBackgroud, boolean clear) {

        if (released) {
            return;
        }

        int i = 0, len = elements.length;
        // Without elements, only the second buffer is painted: background plus all shapes, with no
        // dirty-rect or animation state applied.
        if (!hasElements) {

            com.android.a.a.af saved = bitmapCanvas2.getRenderingHints();
            bitmapCanvas2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);

            boolean scaled = false;

            if (!(clipRegion instanceof com.android.a.a.g)) {
                scaled = (currentPage != null && currentPage.getSelectionIndexes() == 1);
                bitmapCanvas2.setPaint(com.android.a.a.g.WHITE);
                bitmapCanvas2.fillRect(0, 0, canvasWidth, canvasHeight);
            }

            bitmapCanvas2.setPaint(clipRegion);

            // The zoomX != 0 test keeps the divisions below from dividing by zero.
            if (scaled && zoomX != 0) {
                bitmapCanvas2.scale(zoomX, zoomY);
                // In scaled space the fill must still cover the whole canvas. Dividing by the
                // scale truncates, so one pixel is added. For example, 1000 / 3 gives 333, and 334
                // * 3 = 1002 covers 1000. The inverse scale afterwards returns the transform to
                // identity.
                bitmapCanvas2.fillRect(0, 0, (int) (canvasWidth / zoomX) + 1, (int) (canvasHeight / zoomY) + 1);
                com.android.a.a.d_2.setClipBounds(bitmapCanvas2, 0, 0, (int) (canvasWidth / zoomX) + 1, (int) (canvasHeight / zoomY) + 1);
                bitmapCanvas2.scale(1 / zoomX, 1 / zoomY);
            } else {

                com.android.a.a.d_2.setClipBounds(bitmapCanvas2, 0, 0, canvasWidth, canvasHeight);

                bitmapCanvas2.clearRect(0, 0, canvasWidth, canvasHeight);
                bitmapCanvas2.fillRect(0, 0, canvasWidth, canvasHeight);

            }

            for (i = 0; i < len; i++) {

                // The adjuster is taken off only for the duration of this paint and put back right
                // after. Every shape therefore leaves this loop with this controller as its
                // adjuster.
                Object state = com.android.a.a.d_2.saveState(bitmapCanvas2);
                // Detach the adjuster when no cached image exists for this object.
                int key = elements[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    elements[i].setAdjuster((ShapeAdjuster) null);
                }

                elements[i].paint(bitmapCanvas2, zoomX, zoomY, context, false, false, -1, 0);
                elements[i].setAdjuster(this);
                com.android.a.a.d_2.restoreState(bitmapCanvas2, state);


            }
            bitmapCanvas2.setRenderingHints(saved);
            return;
        }
        com.android.a.a.af saved = bitmapCanvas.getRenderingHints();
        com.android.a.a.af state2 = bitmapCanvas2.getRenderingHints();

        bitmapCanvas.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        bitmapCanvas2.setRenderingHint(com.android.a.a.af.KEY_ANTIALIASING, com.android.a.a.af.VALUE_ANTIALIAS_ON);
        // When only part of the frame is repainted, shapes whose bounds, offset by
        // shapeFlags[i][6] and [7], miss dirtyRect are added to hiddenShapes. They stay hidden in
        // later frames until rollback clears the table.
        if (!paintBackgroud && dirtyRect != null) {
            com.android.a.a.ae dirtyeRect2 = new com.android.a.a.ae();
            for (i = 0; i < len; i++) {
                if (hiddenShapes.get(i) != null) {
                    continue;
                }
                com.android.a.a.ae bounds = boundsMap.get(i);
                dirtyeRect2.setBounds(bounds.a + shapeFlags[i][6], bounds.b + shapeFlags[i][7], bounds.c, bounds.d);
                if (dirtyRect != null && !dirtyRect.intersects(dirtyeRect2)) {
                    hiddenShapes.put(i, i);
                }
            }
        }

        Object state = com.android.a.a.d_2.saveState(bitmapCanvas);
        Object state1 = com.android.a.a.d_2.saveState(bitmapCanvas2);

        if (dirtyRect != null) {

            com.android.a.a.d_2.setClip(bitmapCanvas, dirtyRect);
            com.android.a.a.d_2.setClip(bitmapCanvas2, dirtyRect);
        } else {

            com.android.a.a.d_2.setClip(bitmapCanvas, clipRect2);
            com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect2);
        }
        boolean scaled = false;
        if (!(clipRegion instanceof com.android.a.a.g)) {
            if (clipRegion instanceof GradientSpec) {
                GradientSpec gp = (GradientSpec) clipRegion;
                gp.setBounds(clipRect);
                clipRegion = gp;

            } else {
                scaled = (currentPage != null && currentPage.getSelectionIndexes() == 1);
                bitmapCanvas.setColor(com.android.a.a.g.WHITE);
                bitmapCanvas.fillRect(0, 0, canvasWidth, canvasHeight);
            }
        }
        bitmapCanvas.setPaint(clipRegion);


        if (scaled && zoomX != 0) {
            bitmapCanvas.scale(zoomX, zoomY);
            bitmapCanvas.fillRect(0, 0, (int) (canvasWidth / zoomX) + 1, (int) (canvasHeight / zoomY) + 1);
            bitmapCanvas.scale(1 / zoomX, 1 / zoomY);
        } else {
            bitmapCanvas.fillRect(0, 0, canvasWidth, canvasHeight);
        }

        // The second buffer starts each frame from a copy of bitmapBuffer, so its background
        // matches the first buffer's.
        bitmapCanvas2.drawImage(bitmapBuffer, 0, 0, canvasWidth, canvasHeight, null);

        com.android.a.a.d.a transform = bitmapCanvas.getTransform();
        com.android.a.a.d.a transform2 = bitmapCanvas2.getTransform();

        if (hiddenShapes == null) {
            hiddenShapes = new Hashtable<>();
        }
        clearBackup();
        for (i = 0; i < len; i++) {
            resetState();
            // shapeFlags[i][18] == 2 skips the shape entirely. A value of 1 resets display state,
            // on type-8 children only when the shape is a group.
            if (shapeFlags[i][18] == 2) {
                continue;
            }

            if (shapeFlags[i][18] == 1) {
                if (elements[i].isGroup()) {
                    for (EditableObject con : elements[i].getChildren()) {
                        if (con.getType() == 8) {
                            con.setDisplayState(0);
                        }
                    }
                } else {
                    elements[i].setDisplayState(0);
                }
            }

            // Without animations, only shapes with shapeFlags[i][12] == 0 are drawn, and only to
            // the second buffer.
            if (!hasAnimations) {
                if (shapeFlags[i][12] != 0) {
                    continue;
                }
                int key = elements[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    elements[i].setAdjuster((ShapeAdjuster) null);
                }
                elements[i].paint(bitmapCanvas2, zoomX, zoomY, context, false, false, -1, 0);
                elements[i].setAdjuster(this);
                continue;
            }

            if (hiddenShapes.get(i) != null) {
                continue;
            }

            // A shape with no cell data has no animation state and is painted as is onto both
            // buffers.
            if (cellData[i] == null) {
                int key = elements[i].getObjectId() + 10 << 20 | 0x2400;
                if (!glowCache.containsKey(key)) {
                    elements[i].setAdjuster((ShapeAdjuster) null);
                }
                elements[i].paint(bitmapCanvas, zoomX, zoomY, context, false, false, -1, 0);
                elements[i].paint(bitmapCanvas2, zoomX, zoomY, context, false, false, -1, 0);
                elements[i].setAdjuster(this);
                continue;
            }

            int op = cellData[i][0];
            // Only shapes whose state flags allow painting in this frame are drawn.
            if (op != 0xff00 && (op == 0xf000 || (op & 0x21) != 0) && (op & 0x28) != 0x20) {

                // cachedFrames rows are laid out as [1] for the whole-shape entry and [2..] for
                // one entry per paragraph. A null entry falls back to the live cellData flags for
                // that part.
                int[][] chainShape = (cachedFrames != null) ? cachedFrames.get(i) : null;
                if (chainShape != null) {
                    if (chainShape != null) {

                        if (chainShape[1] != null) {

                            if ((chainShape[1][0] & 1) != 0) {

                                elements[i].setAdjuster((ShapeAdjuster) null);
                                // The effect comes from cellData[i][14] only when shapeFlags[i][1]
                                // or [3] is 1 and cellData[i][13] < 2. Otherwise 721 is passed.
                                drawShape(bitmapCanvas2, i, ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721);
                                elements[i].setAdjuster(this);
                            }
                        } else {
                            op = cellData[i][10];
                            if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                                int effect = ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721;
                                elements[i].setAdjuster((ShapeAdjuster) null);
                                drawShape(bitmapCanvas2, i, effect);
                                drawShape(bitmapCanvas, i, effect);
                                elements[i].setAdjuster(this);
                            }
                        }
                        // Animate shape.
                        for (int addr = 0, len2 = chainShape.length - 2; addr < len2; addr++) {
                            if (chainShape[addr + 2] != null) {
                                if ((chainShape[addr + 2][0] & 1) != 0) {
                                    if (bitmapCanvas2.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                                    }

                                    int key = elements[i].getObjectId() + 10 << 20 | addr + 10;
                                    if (!glowCache.containsKey(key)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }

                                    paintAnimatedParagraph(bitmapCanvas2, i, addr, null, null, ((cellData[i][addr * 10 + 23] < 2) ? cellData[i][addr * 10 + 24] : 721));
                                    TextAnimUtilities.setObjPaintProxy(this);


                                    //恢复bitmapCanvas2的transform 为下一个图形做准备
                                    bitmapCanvas2.setTransform(transform2);


                                }
                            } else {
                                op = cellData[i][addr * 10 + 20];
                                if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                                    if (bitmapCanvas.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas, clipRect);
                                    }
                                    if (bitmapCanvas2.getClip() == null) {
                                        com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                                    }

                                    int effect = (cellData[i][addr * 10 + 23] < 2) ? cellData[i][addr * 10 + 24] : 721;
                                    int key = elements[i].getObjectId() + 10 << 20 | addr + 10;
                                    if (!glowCache.containsKey(key)) {
                                        TextAnimUtilities.setObjPaintProxy(null);
                                    }
                                    paintAnimatedParagraph(bitmapCanvas, i, addr, null, null, effect);
                                    paintAnimatedParagraph(bitmapCanvas2, i, addr, null, null, effect);

                                    //恢复bitmapCanvas的tranform为下一个图形做准备
                                    bitmapCanvas.setTransform(transform);
                                    //恢复bitmapCanvas2的transform 为下一个图形做准备
                                    bitmapCanvas2.setTransform(transform2);
                                    TextAnimUtilities.setObjPaintProxy(this);
                                }
                            }
                        }
                    }
                    continue;
                }


                op = cellData[i][10];
                if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                    int effect = ((shapeFlags[i][1] == 1 || shapeFlags[i][3] == 1) && cellData[i][13] < 2) ? cellData[i][14] : 721;
                    elements[i].setAdjuster((ShapeAdjuster) null);
                    drawShape(bitmapCanvas2, i, effect);
                    drawShape(bitmapCanvas, i, effect);
                    elements[i].setAdjuster(this);
                }


                // Animate shape.
                int addr2, len2;
                // Each cellData row holds 20 shape-level ints followed by 10 ints per paragraph:
                // op at +20, the effect gate at +23, and the effect at +24. A row of 40 ints gives
                // 40 / 10 - 2 = 2 paragraphs. Rows of 20 or fewer have none.
                if (cellData[i].length <= 20) {
                    len2 = 0;
                } else {
                    len2 = cellData[i].length / 10 - 2;
                }
                for (addr2 = 0; addr2 < len2; addr2++) {

                    op = cellData[i][addr2 * 10 + 20];
                    if ((op == -1 || op == 0xf000 || (op & 0x21) == 0x1 || (op & 0x28) == 0x28)) {
                        if (bitmapCanvas2.getClip() == null) {
                            com.android.a.a.d_2.setClip(bitmapCanvas2, clipRect);
                        }
                        if (bitmapCanvas.getClip() == null) {
                            com.android.a.a.d_2.setClip(bitmapCanvas, clipRect);
                        }
                        this.textColor = null;

                        int effect = (cellData[i][addr2 * 10 + 23] < 2) ? cellData[i][addr2 * 10 + 24] : 721;
                        int key = elements[i].getObjectId() + 10 << 20 | addr2 + 10;
                        if (!glowCache.containsKey(key)) {
                            TextAnimUtilities.setObjPaintProxy(null);
                        }
                        paintAnimatedParagraph(bitmapCanvas2, i, addr2, null, null, effect);
                        paintAnimatedParagraph(bitmapCanvas, i, addr2, null, null, effect);

                        TextAnimUtilities.setObjPaintProxy(this);

                        //恢复bitmapCanvas的tranform为下一个图形做准备
                        bitmapCanvas.setTransform(transform);
                        //恢复bitmapCanvas2的transform 为下一个图形做准备
                        bitmapCanvas2.setTransform(transform2);
                    }
                }
            }
        }

        // States are restored before rendering hints, in the reverse order of setup.
        com.android.a.a.d_2.restoreState(bitmapCanvas, state);
        com.android.a.a.d_2.restoreState(bitmapCanvas2, state1);
        bitmapCanvas2.setRenderingHints(state2);
        bitmapCanvas.setRenderingHints(saved);
    }


    private boolean advance(boolean simAction, boolean simSound, boolean force) {
        return advanceTasks(simAction, simSound, force, false);
    }


    /**
     * Returns true if at least one task was removed, or if a clicked task was still running.
     */
    private boolean advanceTasks(boolean simAction, boolean simSound, boolean force, boolean test) {

        boolean finished = false;

        int numTasks = actions != null ? actions.size() : 0;
        for (int s = numTasks - 1; s >= 0; s--) {
            ClickAction task = actions.get(s);
            PlayableMedia media = task.getShape();
            // nextStep() is only called when simSound is set, so the click counter of a task
            // advances only on sound-simulated passes.
            int click = simSound ? task.nextStep() : 0;

            // The local names are swapped against the fields: "delay" holds ClickAction.duration
            // and "duration" holds ClickAction.count. A task is due once elapsed reaches their
            // sum (elapsed is a show index, count the repeat count): started on index 3 with count 2
            // it stays queued while elapsed is below 5.
            int delay = task.duration;
            int duration = task.count;

            // With simAction set, every task ends on this pass. A task with no PlayableMedia just
            // has its placeholder marked ready and stopped.
            if (simAction) {
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }


            } else if (!simSound) {
                // Without simAction or simSound, only tasks whose count is 0 end here. All others
                // stay queued untouched.
                if (duration != 0) {
                    continue;
                }
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }


            } else if (duration == 0) {
                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }

            } else {
                if (elapsed < delay + duration) {
                    // A clicked task that is still running counts as handled but stays queued.
                    if (click > 0) {
                        finished = true;
                    }
                    continue;
                }

                if (media == null) {
                    PlaceholderMediaObject comp = task.getShape2();
                    comp.markReady();
                    comp.setRunning(false);
                    actions.removeElementAt(s);
                    finished = true;
                    continue;
                }

            }

            // This is the common exit for any task that has media. Playback is stopped and the
            // player is shown before the task is dropped, and the pass reports true.
            media.setPlaying(false);
            media.setResumable(false);
            media.showPlayer();
            media.stopCurrentPlayback();
            actions.removeElementAt(s);
            finished = true;

        }

        return finished;
    }


    /**
     * True as soon as any effect listed in data[2 .. 2 + data[1]) has a frame offset at or before
     * time. A null data row is never visible.
     */
    private boolean isShapeVisibleAt(int[] data, int time) {
        if (data != null) {
            int count = data[1];
            for (int i = 0; i < count; i++) {
                int effect = data[i + 2];
                TextAnimation anim = shapeList.get(effect);
                if (time >= anim.getFrameOffset()) {
                    return true;
                }
            }
        }
        return false;
    }

    private void clearSavedState() {
        // A positive explicit duration wins. Otherwise speed 3 gives 2000, speed 4 gives 3000,
        // speeds above 4 keep the 2000 default, and speeds below 3 give 1000.
        transitionDuration = 2000;
        int speed = currentPage.getRotationStep();
        if (currentPage.getTransitionDuration() > 0) {
            transitionDuration = currentPage.getTransitionDuration();
        } else if (speed >= 3) {
            switch (speed) {
                case 3:
                    transitionDuration = 2000;
                    break;
                case 4:
                    transitionDuration = 3000;
            }
        } else {
            transitionDuration = 1000;
        }

    }

    private void clearPending() {
    }

    private void rollback() {

        // count is stepped back first. The snapshot stored under the new count - 1 then becomes
        // the current state.
        count--;
        if (animating) {
            if (paraMap != null) {
                int idx = count - 1;
                int[][] data = paraMap.get(count - 1);
                int[][] data2 = frameMap.get(idx);
                if (data != null) {
                    int len = data.length;
                    int[][] newData = new int[len][];
                    int[][] newData2 = new int[len][];
                    int j;
                    // Rows are deep-copied so later edits to cellData and shapeFlags cannot change
                    // the stored snapshots in paraMap and frameMap. frameMap rows are read at the
                    // same indexes as paraMap rows.
                    for (int i = 0; i < len; i++) {
                        if (data[i] != null) {
                            j = data[i].length;
                            newData[i] = new int[j];
                            System.arraycopy(data[i], 0, newData[i], 0, j);
                        }
                        if (data2[i] != null) {
                            j = data2[i].length;
                            newData2[i] = new int[j];
                            System.arraycopy(data2[i], 0, newData2[i], 0, j);
                        }
                    }
                    // The copies replace the live arrays only when the live cellData is not longer
                    // than the snapshot.
                    if (cellData.length <= len) {
                        cellData = newData;
                        shapeFlags = newData2;
                    }
                }
                frameState.setStates(cellData);
                frameState.setAttrs(shapeFlags);
            }
        }


        // Cached frames are dropped unless maxIndex holds the 1073741823 value that buildSequence
        // uses for types 6 and 7.
        if (maxIndex < 1073741823) {
            cachedFrames = null;
            cachedIndex = null;
        }
        if (hiddenShapes != null) {
            hiddenShapes.clear();
        }
        applyFlag(true);

    }


    /**
     * 绘制初始背影
     */
    private void drawBackImage() {

        // The back image is posted up to four times. A null canvas ends the method early, and then
        // setBackImage and the animation cancel are skipped.
        for (int i = 0; i < 4; i++) {
            Canvas canvas = animator.getmHolder().lockCanvas();
            if (canvas != null) {
                canvas.save();
                FontGraphics gc = FontGraphics.createGraphics(animator.getContext(), canvas);
                gc.drawImage(backBuffer, 0, 0, null);
                canvas.restore();

                animator.getmHolder().unlockCanvasAndPost(canvas);

            } else {
                return;
            }
        }
        animator.setBackImage(backBuffer);

        if (animatedIndexes != null && animatedIndexes.size() > 0) {
            cancelAnimations();
        }

    }

    /**
     * Returns null when there is no shape list. Otherwise it returns a two-element range built
     * from the end frames of all animations.
     */
    private int[] buildSequence() {

        if (shapeList == null) {
            return null;
        }

        final int size = shapeList.size();

        int[] range = new int[2];


        for (int i = 0; i < size; i++) {
            TextAnimation ani = shapeList.get(i);
            int targetType = ani.getTriggerType();
            int flag = ani.getRepeatType();
            if (targetType == 6 || targetType == 7 || flag == 6) {
                // Target types 6 or 7, or repeat type 6, set range[0]: the animation's end frame
                // in mode 1, and 1073741823 in all other modes.
                range[0] = mode == 1 ? ani.getEffectEndFrame() : 1073741823;
                if (finished2) {
                    maxZ = ani.getPlayEndFrame(true);
                }
            } else {

                int end = ani.getEffectEndFrame();

                if (range[1] < end) {
                    if (finished2) {
                        int z = ani.getPlayEndFrame(false);
                        if (maxZ == 0 || maxZ < z) {
                            maxZ = z;
                        }
                    }
                    range[1] = end;
                }
            }
        }


        // range[0] is raised to at least range[1], and a zero range[1] copies range[0]. For
        // example, {0, 800} becomes {800, 800}, and {1073741823, 0} becomes {1073741823,
        // 1073741823}.
        if (range[0] < range[1]) {

            range[0] = range[1];
        } else if (range[1] == 0) {
            range[1] = range[0];
        }

        return range;
    }


    private boolean isFinalStep() {

        // Unless the play type is 2, this is the final step only when the current page
        // auto-advances, or when there is no page and completed is set. It then also needs the
        // index to be past the last page, or canPlayFrom(currentIndex2) to hold.
        if (document == null || document.getPlaySettings() == null || document.getPlaySettings().getPlayType() != 2) {
            if ((currentPage == null || !currentPage.isShadowed()) && (currentPage != null || !completed)) {
                return false;
            }
        }
        return pageIndexes != null && currentIndex2 >= pageIndexes.length || isHiddenFrom(currentIndex2);
    }


    private class ClickAction {

        private PlayableMedia shape;
        private PlaceholderMediaObject compTask;
        private int count;
        private int clicks;
        private int duration;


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
            clicks++;
            return clicks;
        }
        private PlaceholderMediaObject task;

        private PlaceholderMediaObject getTask() {
            return task;
        }

        private PlaceholderMediaObject getCompTask(){
            return this.compTask;
        }
    }

    private com.android.a.a.q animPath;
    private FontGraphics bitmapCanvas3;
    private String[] pageNames;
    private Vector<CompoundEdit> docs;
    private Vector<Document2> documents;
    private com.android.a.a.e.e bitmapBuffer4;

    private int bufferDepth;
    private int delayMs = -1;
    private int[] elementOrder;
    private int playState;
    private int counter;
    private com.android.a.a.ag savedCurrentState;
    private com.android.a.a.ag backupState;
    private com.android.a.a.g savedPrevState;
    private com.android.a.a.g savedNextState;
    public boolean hidden;
    private boolean cacheEnabled = true;
    private int[] dirtyFlags;
    private Hashtable<Integer, Integer> animatedMap;
    private boolean drawOverlay;
    private com.android.a.a.g frameGraphic;
    private String currentTitle;
    private Hashtable<Integer, Integer> idMap;
    private Hashtable<Integer, int[]> indexMap;
    private CellState renderer;
    private Hashtable<Integer, Integer> indexMap2;
    private Hashtable<Integer, int[]> lengthMap;
    private com.android.a.a.ae endFrame;
    private com.android.a.a.d.a pendingTransform;
    private ShapeObject tempShape;
    private EditableObject[] fonts;
    private Hashtable<Integer, SlideShowState> gMap;
    private Hashtable<Integer, Integer> stateMap;
    private Hashtable<Integer, Integer> animStartMap;
    private Hashtable<Integer, Integer> animEndMap;
    private Hashtable<Integer, Integer> drawnCache;
    private Paint glowPaint;
    private ValueAnimator animator2;

    private int maxCx;
    private int maxCy;

    /**
     * 释放资源
     */
    private void release() {
        if (document != null) {
            PresentationView view = document.clearElements();
            if (view != null) {
                view.setProjector(null);
                view.setPj(null);
            }
        }
        // The static and thread-local references are cleared first, so no other code reaches this
        // instance while it is being torn down.
        current = null;
        threadInstance.remove();

        // choice: pieces 2/5's callback is the SoundPlayer (piece 9 declares it so; only it has noop)
        if (this.soundPlayer != null) {
            // Mode 1 ends with noop instead of stop. The player is always released and then
            // dropped.
            if (mode == 1) {
                this.soundPlayer.noop();
            } else {
                this.soundPlayer.stop();
            }
            this.soundPlayer.release();
            this.soundPlayer = null;
        }
        this.pageNames = null;
        clearCaches();
        // advance runs before view2 is disposed, while the view can still be used.
        if (this.view2 != null) {
            advance(true, true, false);
            this.view2.release();
            this.view2 = null;
        }
        this.document = null;
        if (this.animator != null) {
            animator.release();
            this.animator = null;
        }
        if (controller != null) {
            controller.release();
            controller = null;
        }
        bufferA = null;
        bufferB = null;
        clipRegion = null;
        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.boundsMap = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
            this.boundsCache = null;
        }
        if (this.bitmapCanvas != null) {
            this.bitmapCanvas.disposeView();
            this.bitmapCanvas.dispose();
            this.bitmapCanvas = null;
        }
        if (this.bitmapCanvas2 != null) {
            this.bitmapCanvas2.disposeView();
            this.bitmapCanvas2.dispose();
            this.bitmapCanvas2 = null;
        }
        if (this.bitmapBuffer != null) {
            this.bitmapBuffer.flush();
            this.bitmapBuffer = null;
        }
        if (this.backBuffer != null) {
            this.backBuffer.flush();
            this.backBuffer = null;
        }
        if (this.bitmapBuffer3 != null) {
            this.bitmapBuffer3.flush();
            this.bitmapBuffer3 = null;
        }
        if (this.bitmapBuffer4 != null) {
            this.bitmapBuffer4.flush();
            this.bitmapBuffer4 = null;
        }
        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.boundsMap = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
            this.boundsCache = null;
        }
        this.rotations = null;
        if (frameState != null) {
            frameState.release();
        }
        if (this.actions != null) {
            this.actions.clear();
            this.actions = null;
        }

        if (this.indexMap2 != null) {
            this.indexMap2.clear();
            this.indexMap2 = null;
        }
        if (this.lengthMap != null) {
            this.lengthMap.clear();
            this.lengthMap = null;
        }
        if (this.animatedIndexes != null) {
            this.animatedIndexes.clear();
            this.animatedIndexes = null;
        }

        if (this.animatedMap != null) {
            this.animatedMap.clear();
            this.animatedMap = null;
        }
        if (this.cachedFrames != null) {
            this.cachedFrames.clear();
            this.cachedFrames = null;
        }
        this.cachedIndex = null;

        if (paraMap != null) {
            this.paraMap.clear();
            this.paraMap = null;
        }
        if (frameMap != null) {
            this.frameMap.clear();
            this.frameMap = null;
        }

        this.indexMap = null;
        this.captionTexts = null;
        this.renderer = null;
        this.dirtyFlags = null;
        if (this.hiddenShapes != null) {
            this.hiddenShapes.clear();
            this.hiddenShapes = null;
        }

        this.dirtyRect = null;
        this.endFrame = null;
        this.mainAnimation = null;
        this.pendingTransform = null;
        if (this.docs != null) {
            docs.clear();
            docs = null;
        }
        if (this.textObjects != null) {
            this.textObjects.clear();
            this.textObjects = null;
        }
        if (this.documents != null) {
            this.documents.clear();
            this.documents = null;
        }

        if (this.idMap != null) {
            this.idMap.clear();
            this.idMap = null;
        }
        this.rangeTable = null;
        this.rangeList = null;

        this.stepGroups = null;
        this.shapeList = null;
        this.pageIndexes = null;

        this.fillColor = null;
        this.lineColor = null;
        this.textColor = null;
        this.effectName = null;
        this.backdrop = null;
        this.endClip = null;

        this.savedPrevState = null;
        this.savedNextState = null;
        this.frameGraphic = null;
        this.currentTitle = null;

        this.savedCurrentState = null;
        this.backupState = null;

        if (this.bitmapCanvas3 != null) {
            this.bitmapCanvas3.dispose();
            this.bitmapCanvas3 = null;
        }
        if (this.animPath != null) {
            this.animPath.dispose();
            this.animPath = null;
        }

        this.clipRect = null;
        this.clipRegion = null;
        this.currentPage = null;
        this.tempShape = null;

        this.shapes = null;

        this.clipRect2 = null;
        this.context = null;

        this.fonts = null;

        this.animations = null;
        this.shapeFlags = null;
        this.cellData = null;

        // pageBounds, frameCache and sFrames are static, so releasing any instance clears them for
        // all instances.
        pageBounds = null;

        if (this.bitmapBuffer4 != null) {
            this.bitmapBuffer4.flush();
            this.bitmapBuffer4 = null;
        }

        if (this.stateMap != null) {
            this.stateMap.clear();
            this.stateMap = null;
        }
        this.animPath = null;

        if (frameCache != null) {
            frameCache.clear();
            frameCache = null;
        }

        if (this.animStartMap != null) {
            this.animStartMap.clear();
            this.animStartMap = null;
        }
        if (this.animEndMap != null) {
            this.animEndMap.clear();
            this.animEndMap = null;
        }
        if (this.drawnCache != null) {
            this.drawnCache.clear();
            this.drawnCache = null;
        }

        this.glowCache = null;
        this.glowPaint = null;

        sFrames = null;
        TextAnimUtilities.setObjPaintProxy(null);
        AnimaticBuilder.reset();
        this.clearHandlers();

        // animator2 is cancelled last, after every field it could touch has already been cleared.
        if (this.animator2 != null) {
            animator2.cancel();
            animator2 = null;
        }
    }

    /**
     * Keeps counter in the range 0..100 by wrapping above 100.
     */
    private void wrapCounter() {
        if (counter > 100) {
            counter = 0;
        }
    }

    private void clearCaches() {
        // animatedMap is cleared together with animatedIndexes and is assumed non-null whenever
        // animatedIndexes is.
        if (this.animatedIndexes != null) {
            this.animatedIndexes.clear();
            this.animatedIndexes = null;
            this.animatedMap.clear();
            this.animatedMap = null;
        }
        if (hasAnimations && frameState != null) {
            Vector<TextAnimation> l = frameState.getItems();
            int size = l == null ? 0 : l.size();
            for (int i = 0; i < size; i++) {
                l.get(i).releaseResources();
            }
        }

        if (this.boundsMap != null) {
            this.boundsMap.clear();
            this.rotations = null;
        }
        if (this.boundsCache != null) {
            this.boundsCache.clear();
        }

        // Adjusters are detached so the shapes no longer call back into this controller.
        if (elements != null && elements.length > 0) {
            int size = elements.length;
            for (int i = 0; i < size; i++) {
                this.elements[i].setAdjuster((ShapeAdjuster) null);
            }
        }

        // Keys are copied first so entries can be removed while looping. Each removed bitmap is
        // flushed.
        if (this.glowCache != null && this.glowCache.size() > 0) {
            Object[] keys = this.glowCache.keySet().toArray();
            if (keys != null) {
                int size = keys.length;
                for (int i = 0; i < size; i++) {
                    Object key = keys[i];
                    this.glowCache.remove(key).flush();
                }
            }
            this.glowCache.clear();
        }

        if (this.offsets != null) {
            this.offsets = null;
        }

    }

    /**
     * 按需创建离屏缓冲区及其画布
     */
    private void clearBuffers() {
        // All three buffers are created together, keyed on bitmapBuffer alone. The animator must
        // already be set, because its context is read.
        if (this.bitmapBuffer == null) {
            this.bitmapBuffer = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas = FontGraphics.createGraphics(animator.getContext(), bitmapBuffer.getImage());

            backBuffer = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas2 = FontGraphics.createGraphics(animator.getContext(), backBuffer.getImage());
            // The back canvas's starting transform is kept for later restoring.
            this.pendingTransform = bitmapCanvas2.getTransform();

            bitmapBuffer3 = new com.android.a.a.e.e(canvasWidth, canvasHeight, 2);
            this.bitmapCanvas3 = FontGraphics.createGraphics(animator.getContext(), bitmapBuffer3.getImage());
        }
    }

    private void finishStep() {
        drawOverlay = true;
        if (animator == null) {
            return;
        }
        // finishStep sets drawOverlay even when there is no animator. The surface reset and
        // start/end map clearing need one.
        animator.animator.reset();
        applyPendingOffsets();

        playState = 0;
        if (animStartMap != null) {
            this.animStartMap.clear();
        }
        if (animEndMap != null) {
            this.animEndMap.clear();
        }
    }

    private void applyBorderFlags() {
        if (cachedIndex != null) {
            int size = cachedIndex.length;
            for (int i = 0; i < size; i++) {
                int index = cachedIndex[i];
                int[][] interval = cachedFrames.get(index);
                if (interval != null) {
                    if (interval[0] != null) {
                        // Slot 0 takes interval 0 and slot 10 takes interval 1. Interval j for j
                        // >= 2 goes to slot (j - 2) * 10 + 20, so interval 3 lands in slot 30.
                        // That matches the per-paragraph layout buildShapeMaps gives cellData.
                        this.cellData[index][0] = interval[0][0] | 0x20;
                    }
                    if (interval[1] != null) {
                        this.cellData[index][10] = interval[1][0] | 0x20;
                    }

                    int len = interval.length;
                    for (int j = 2; j < len; j++) {
                        if (interval[j] != null) {
                            this.cellData[index][(j - 2) * 10 + 20] = interval[j][0] | 0x20;
                        }
                    }
                }
            }
            saveSnapshot(count - 1);
        }

    }

    private boolean advanceFrame() {
        // Steps one frame while count is below bufferDepth. It returns false when no buffer depth
        // is set.
        if (bufferDepth > 0 && count < bufferDepth) {
            setIndexBound(count);
            count++;
            return true;
        }
        return false;
    }

    private void refreshFrame() {
        setCacheEnabled(false);
    }

    private boolean hasCachedFrame() {
        // A cached frame counts only during animation in mode 0 or 2 with caching enabled. The
        // cache is keyed by the current page's hashCode.
        if (animating && currentPage != null && gMap != null && (mode == 0 || mode == 2)) {
            int hash = currentPage.hashCode();
            SlideShowState geometry = this.gMap.get(hash);
            if (cacheEnabled && geometry != null) {
                return true;
            }
        }
        return false;
    }

    private void cancelAnimations() {
        if (animatedIndexes != null && hasAnimations) {
            stepGroups = frameState.filterExtraEntries();
            shapeList = frameState.getShapes();
            if (!finished2) {
                // While not finished, maxIndex is set to Integer.MAX_VALUE / 2. That is large but
                // leaves room for additions without overflow.
                maxIndex = Integer.MAX_VALUE / 2;
            } else if (bufferDepth < 1) {
                maxIndex = delayMs;
            }
            if (cachedFrames != null) {
                cachedFrames.clear();
            }
            cachedFrames = null;
            cachedIndex = null;

            if (indexMap == null) {
                indexMap = new Hashtable<>();
            } else {
                indexMap.clear();
            }

            // Intervals are rebuilt from the fresh step groups. cachedIndex lists the keys that
            // applyBorderFlags will walk.
            cachedFrames = frameState.buildEntryTable(stepGroups);

            cachedIndex = frameState.getSortedKeys();

            refreshFrame();

            // playState 1 is set before reset(). finishStep puts it back to 0.
            playState = 1;
            reset();

        }
    }

    private void buildShapeMaps() {
        if (!hasAnimations) {
            return;
        }
        // The maximum extents are reset on each rebuild.
        this.maxCx = 1;
        this.maxCy = 1;
        int offset;
        Vector<TextAnimation> animations = frameState.getItems();
        int[] mIndexMap = frameState.getItemIds();

        int length = mIndexMap != null ? mIndexMap.length : 0;
        Hashtable<Integer, Integer> para = new Hashtable<>();
        for (int i = 0; i < length; i++) {
            TextAnimation anim = animations.get(i);
            anim.setRotateFlag(false);
            // Shape ids that getStepIndex maps to -1 are skipped. Every array lookup below relies
            // on a valid index.
            int index = getStepIndex(mIndexMap[i]);
            if (index == -1) {
                continue;
            }

            // For a flagged preset with a nonzero start index, the animation is reset to align
            // index 0 and paragraph -1.
            if (emo.common.SlotTypes.isFlagged(elements[index].getPlaceholderType())
                    && anim.getStartIndex() != 0) {

                anim.setAnchorMode(0);
                anim.setParagraphIndex(-1);
            }
            shapeFlags[index][11] = 1;

            // Shapes with flag 5 set widen maxCx and maxCy to the largest bounds seen. Both start
            // at 1, so they are never 0.
            if (this.shapeFlags[index][5] == 1) {
                com.android.a.a.ae rect2 = this.boundsMap.get(index);
                this.maxCx = rect2.c > this.maxCx ? rect2.c : maxCx;
                this.maxCy = rect2.d > this.maxCy ? rect2.d : maxCy;
            }
            int type = anim.getEffectType();
            if (this.cellData[index] == null) {
                AttributeTable table = elements[index].getAttributes();
                int shapeType = elements[index].getFillAttrType();
                this.shapeFlags[index][1] = FillAttrKit.isFillTransparent(table, shapeType, elements[index].getFillAttr())
                        || FillAttrKit.isFillDisabled(table, shapeType, elements[index].getFillState()) ? 1 : -1;
                this.shapeFlags[index][3] = FillAttrKit.isFillTransparent(table, shapeType, elements[index].getAuxType()) ? 1 : -1;

                if (this.shapeFlags[index][15] == -1) {
                    // shapeFlags[index][15] == -1 gets a row of only the 20 fixed slots, so
                    // paragraph offsets (20 and above) fail the length check further down.
                    this.cellData[index] = new int[20];
                    Arrays.fill(this.cellData[index], -1);
                } else {
                    int paraCnt = TextAnimUtilities.getParaCount(elements[index]);
                    // The row has 20 fixed slots plus 10 per paragraph. With 3 paragraphs that
                    // gives 50 ints, and paragraph p starts at 20 + p * 10.
                    this.cellData[index] = new int[10 * paraCnt + 20];
                    // offsets holds 3 floats per paragraph.
                    this.offsets[index] = new float[paraCnt * 3];
                    Arrays.fill(this.cellData[index], -1);
                    this.shapeFlags[index][2] = ChartAttributes.isEnabled(
                            table, elements[index].getTextType(), elements[index].getTextAttr()) ? 1 : 0;
                    // para makes sure each shape's paragraph bounds are computed only once per
                    // call, even when several animations target that shape.
                    if (para.get(index) == null) {
                        updateParagraphBounds(elements[index], this.cellData[index], index);
                        para.put(index, index);
                    }
                }
                // Slots 4, 5, 14 and 15 all start at 721. This happens only when the row is first
                // allocated.
                this.cellData[index][4] = this.cellData[index][5] = this.cellData[index][14] = this.cellData[index][15] = 721;
            } else {
                if (this.animatedMap != null && this.animatedMap.get(index) != null) {
                    anim.setRotateFlag(true);
                }
            }
            int colorMode = anim.computeTextColorMode();
            if (colorMode == 1) {
                offset = 10;
            } else if (colorMode == 2) {
                offset = anim.getParagraphIndex() * 10 + 20;
            } else {
                offset = 0;
            }
            // The offset can point past the row when the paragraph index exceeds the paragraph
            // count, or when a plain 20-slot row meets colorMode 2. Such offsets are skipped
            // instead of indexed.
            if (offset < this.cellData[index].length) {
                // A mark is written only while both this offset and slot 0 are still -1. The first
                // animation to reach a shape wins, and a whole-shape mark in slot 0 blocks later
                // paragraph marks.
                if (this.cellData[index][offset] == -1 && this.cellData[index][0] == -1) {
                    // A whole-shape animation without a reverse path marks every paragraph slot
                    // that is still unset. Here paraCnt is (length - 20) / 10, so a 50-slot row
                    // has 3 paragraphs.
                    if (offset == 0 && !anim.isAutoReverse()) {
                        int paraCnt = (this.cellData[index].length - 20) / 10;
                        // Effect type 0 is marked 0xff00 and every other type 0xf000.
                        int flag = type == 0 ? 0xff00 : 0xf000;
                        for (int j = 0; j < paraCnt; j++) {
                            int off = 20 + j * 10;
                            if (this.cellData[index][off] == -1) {
                                this.cellData[index][off] = flag;
                            }
                        }
                    } else {
                        this.cellData[index][offset] = type == 0 ? 0xff00 : 0xf000;
                    }
                }
            }
        }

        // Each group's first entry is the group's shape id. The remaining length - 1 entries map
        // to animations whose end offsets give target shapes.
        int[][] fGroups = frameState.getEntries();

        if (fGroups != null) {
            int length2 = fGroups.length;
            this.fonts = new ShapeObject[length2];
            this.idMap = new Hashtable<>();
            // elementOrder holds two slots per group, and only the even slots are filled here.
            elementOrder = new int[length2 * 2];
            for (int i = 0; i < length2; i++) {
                this.fonts[i] = getShapeAt(fGroups[i][0]);
                elementOrder[i * 2] = frameState.getGroupPosition(i);
                int index = getStepIndex(fGroups[i][0]);
                if (index != -1) {
                    // This repeats the getStepIndex lookup. The result equals index, which was
                    // already checked to be not -1.
                    this.shapeFlags[getStepIndex(fGroups[i][0])][1] = 1;
                    this.idMap.put(index, i);
                }
                for (int j = 0; j < fGroups[i].length - 1; j++) {
                    TextAnimation ani = frameState.getEntryShape(i, j);
                    int targetId = ani.getEndOffset();
                    index = getStepIndex(targetId);
                    if (index == -1) {
                        continue;
                    }
                    this.shapeFlags[index][10] = 1;
                    this.shapeFlags[index][11] = 1;

                    if (this.shapeFlags[index][5] == 1) {
                        com.android.a.a.ae rect2 = this.boundsMap.get(index);
                        this.maxCx = rect2.c > this.maxCx ? rect2.c : maxCx;
                        this.maxCy = rect2.d > this.maxCy ? rect2.d : maxCy;
                    }
                    // For effect type 0, flag 4 is raised from 0 to Integer.MAX_VALUE. A value
                    // that is already nonzero is left as it is.
                    if (ani.getEffectType() == 0) {
                        if (this.shapeFlags[index][4] == 0) {
                            this.shapeFlags[index][4] = Integer.MAX_VALUE;
                        }
                    }

                    int type = ani.getEffectType();
                    if (this.cellData[index] == null) {
                        AttributeTable table = elements[index].getAttributes();
                        int shapeType = elements[index].getFillAttrType();
                        // Unlike the first loop, this fill flag checks only transparency, not the
                        // disabled fill state.
                        this.shapeFlags[index][1] = FillAttrKit.isFillTransparent(table, shapeType, elements[index].getFillAttr()) ? 1 : -1;
                        this.shapeFlags[index][3] = FillAttrKit.isFillTransparent(table, shapeType, elements[index].getAuxType()) ? 1 : -1;

                        if (this.shapeFlags[index][15] == -1) {
                            if (this.animatedMap != null && this.animatedMap.get(index) != null) {
                                ani.setRotateFlag(true);
                            }
                            this.cellData[index] = new int[20];
                            Arrays.fill(this.cellData[index], -1);
                        } else {
                            int paraCnt = TextAnimUtilities.getParaCount(elements[index]);
                            this.cellData[index] = new int[10 * paraCnt + 20];
                            Arrays.fill(this.cellData[index], -1);
                            this.shapeFlags[index][2] = ChartAttributes.isEnabled(elements[index].getAttributes(), elements[index].getTextType(), elements[index].getTextAttr()) ? 1 : 0;
                            if (para.get(index) == null) {
                                updateParagraphBounds(elements[index], this.cellData[index], index);
                                para.put(index, index);
                            }
                        }
                        this.cellData[index][4] = this.cellData[index][5] = this.cellData[index][14] = this.cellData[index][15] = 721;
                    }
                    int colorMode = ani.computeTextColorMode();
                    if (colorMode == 1) {
                        offset = 10;
                    } else if (colorMode == 2) {
                        offset = ani.getParagraphIndex() * 10 + 20;
                    } else {
                        offset = 0;
                    }
                    if (offset < this.cellData[index].length) {
                        if (this.cellData[index][offset] == -1 && this.cellData[index][0] == -1) {
                            if (offset == 0 && !ani.isAutoReverse()) {
                                int paraCnt = (this.cellData[index].length - 20) / 10;
                                int flag = type == 0 ? 0xff00 : 0xf000;
                                for (int k = 0; k < paraCnt; k++) {
                                    int off = 20 + k * 10;
                                    if (this.cellData[index][off] == -1) {
                                        this.cellData[index][off] = flag;
                                    }
                                }
                            } else {
                                this.cellData[index][offset] = type == 0 ? 0xff00 : 0xf000;
                            }
                        }
                    }
                }
            }
        }

        if (animatedIndexes != null) {
            frameState.addExtraIds(animatedIndexes);
        }
    }
    public boolean finished;
    public float glowRadius;
    public Bitmap overlayBitmap;
    public com.android.a.a.ag overlayClip;
    public boolean advancing;
    public int currentIndex3;
    private boolean savedFlag;
    private float savedSpeed;
    private int savedDelay;
    private boolean presenterMode;
    private com.android.a.a.e.e bitmapBuffer2;
    private FontGraphics fontGraphics;
    private boolean rendered;
    private boolean hasAnimation;
    private int minStep;
    private Hashtable<Integer, Integer> shapeIndexMap;
    private boolean animatorPaused;
    private SlideCollection timerTask;
    private boolean advancePending;
    private boolean started;
    private boolean busy2;
    private boolean clickPending;
    public boolean reverse;
    public int frameIndex;
    public double totalProgress;
    private int lastModelStamp = -1;
    public int focusIndex = -1;
    private int frameCounter = 0;
    private List<Integer> pendingSteps = new ArrayList<>();
    private boolean firstPlay = true;

    private void releaseDocument() {
        ShapeObject tempShape = this.tempShape;
        if (tempShape != null) {
            ((PlayableMedia) tempShape.getContentObject()).showPlayer();
            this.tempShape = null;
        }
    }

    private void checkBeforeSlide() {
        if (this.slideView != null && this.lastModelStamp != this.document.getModelStamp()) {
            this.back();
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
        this.fillColor = null;
        this.lineColor = null;
        this.textColor = null;
        this.effectAmount = -1.0F;
        this.delay = 0;
        this.effectName = null;
        this.translating = false;
        this.scaleY = 1.0F;
        this.scaleX = 1.0F;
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
        this.shapeCount = 0;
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
        this.shapeCount = this.currentIndex3;
        com.android.a.a.ag backdrop = this.backdrop;
        this.savedCurrentState = backdrop;
        // Without an end clip the backdrop serves as the end clip.
        if ((this.backupState = this.endClip) == null && backdrop != null) {
            this.endClip = backdrop;
        }
        this.savedPrevState = this.fillColor;
        this.savedNextState = this.lineColor;
        this.frameGraphic = this.textColor;
        this.savedSpeed = this.effectAmount;
        this.savedDelay = this.delay;
        this.currentTitle = this.effectName;
        this.savedFlag = this.translating;
    }

    /**
     * Each field is refilled only while it still holds the default that resetState gives it: 0,
     * null, -1 or false. A value set since the reset therefore wins over the backup. A value that
     * was set back to that same default is treated as unset.
     */
    private void restoreBackup() {
        if (this.currentIndex3 == 0) {
            this.currentIndex3 = this.shapeCount;
        }
        if (this.backdrop == null) {
            this.backdrop = this.savedCurrentState;
        }
        if (this.endClip == null) {
            this.endClip = this.backupState;
        }
        if (this.fillColor == null) {
            this.fillColor = this.savedPrevState;
        }
        if (this.lineColor == null) {
            this.lineColor = this.savedNextState;
        }
        if (this.textColor == null) {
            this.textColor = this.frameGraphic;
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
        if (!this.translating) {
            this.translating = this.savedFlag;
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
                this.textObjects.get(i).getView().layoutAll();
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
        if (!this.animator.animator.isReady()) {
            this.animator.animator.requestStep(true);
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
                    this.endFrame = this.clipRect; // choice: piece 6's clipRect = pageBounds: its clipRect is the endFrame slot, its pageBounds the clipRect slot
                    this.animator.resetFrame();
                    this.animator.animator.setFirstUpdate(false);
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
                this.endFrame = this.clipRect;
                this.animator.resetFrame();
                this.animator.animator.setFirstUpdate(false);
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
                this.animator.animator.requestStep(true);
                return;
            }
            if (this.animator != null) {
                this.advance(false, false, false);
                this.playState = 1;
                this.reset();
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
                        if (this.stepGroups[i][0] <= -1 || this.shapeList.get(i).getAfterAnimation() != 4) {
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
                this.back();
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
                    this.back();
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
                if (this.looping && !this.view2.stopped && !this.allStepsDone()) {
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
                    SlideView view = this.view2;
                    if (view != null && !view.stopped) {
                        this.back();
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
     * then scaled by zoomX and zoomY before its bounds are taken.
     */
    private com.android.a.a.ae createActionTarget(EditableObject shape) {
        com.android.a.a.ag outline;
        if (ObjectTypeUtil.isValid(shape.getObjectType())) {
            shape.setUpdating(true);
            outline = ShapeUtils2.transformShape(shape.getShape(4), this.zoomX, this.zoomY, this.context);
            shape.setUpdating(true);
        } else {
            outline = ShapeUtils2.transformShape(shape.getOutlineShape(), this.zoomX, this.zoomY, this.context);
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
        // sequence[0] becomes maxIndex and sequence[1] becomes pageMark. baseIndex is reset to 0
        // even when no steps are built.
        if ((this.stepGroups = this.frameState.buildStepEntries(page)) != null) {
            this.cachedFrames = this.frameState.getEntryTable();
            this.cachedIndex = this.frameState.getSortedKeys();
            this.shapeList = this.frameState.getShapes();
            int[] sequence = this.buildSequence();
            this.maxIndex = sequence[0];
            this.pageMark = sequence[1]; // choice: piece 6 named this slot stepLimit (pageMark in pieces 7, 10)
            this.setCacheEnabled(refresh);
        }
        this.baseIndex = 0;
    }

    private void attachShape(EditableObject shape) {
        // Only header and footer placeholders are handled, and none of them while presenterMode is
        // on with view mode 5.
        if (this.presenterMode && this.document.getViewMode() == 5 || !shape.isHeaderFooter()) {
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
                    + this.currentPage.getModel2().getFirstIndex());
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
                object.getView().layoutAll();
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
            EditableObject[] shapes = this.elements;
            if (shapes != null && this.dirtyFlags != null) {
                int length = shapes.length;
                for (int i = 0; i < length; i++) {
                    if (this.dirtyFlags[i] == 1) {
                        SlideHelper.restoreState(this.elements[i], this.renderer);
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
                                target.setCurrentIndex(slideNumber - 1);
                            }
                        } else {
                            ShapeGroup2 page = this.document.getSlide(pageIndexes[currentIndex2] - 1);
                            if (page != null && !page.isHidden()) {
                                target = this.document;
                                slideNumber = this.pageIndexes[this.currentIndex2];
                                target.setCurrentIndex(slideNumber - 1);
                            }
                        }
                        SelectionEvent event = new SelectionEvent(this.document, 123);
                        this.document.dispatchModelEvent(event);
                    }
                } catch (Exception e) {}
            }
        }
        SlideCollection timerTask = this.timerTask;
        if (timerTask != null) {
            timerTask.release();
        }
        Dialog dialog = this.dialog;
        if (dialog != null) {
            dialog.dismiss();
            this.dialog = null;
        }
        // On the final step only a tip is shown, and the controller stays alive. Otherwise the
        // controller is released and the listener is notified once, then cleared.
        if (this.isFinalStep()) {
            this.showTip(R.string.yozo_pg_play_last_tip);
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
        // choice: the object id -> shape index table is indexMap2 (filled with elements[i].getId() -> i when the page is built); this piece declared it as shapeIndexMap in the same slot (Hashtable<Integer, Integer> after counter, before playState), which nothing filled
        if (this.indexMap2.get(index) == null) {
            return null;
        }
        return this.elements[this.indexMap2.get(index).intValue()];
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
        int length = this.elements.length;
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
        // dirtyRect is cleared only after applyFlag has used it.
        this.applyFlag(refresh);
        this.dirtyRect = null;
        this.endFrame = null;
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
                    if (!this.isCancelled() && this.animator.animator != null) {
                        this.animator.animator.requestStep(true);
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
                                    if (!AnimaticController.this.isCancelled() && AnimaticController.this.animator.animator != null) {
                                        AnimaticController.this.animator.animator.requestStep(true);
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
                                    if (!AnimaticController.this.isCancelled() && AnimaticController.this.animator.animator != null) {
                                        AnimaticController.this.animator.animator.requestStep(true);
                                    }
                                }
                            }, this.delayMs);
                        }
                    }
                }
            }
        }
    }

    private static com.android.a.a.ae[] sharedRects;

    public boolean ready;

    public boolean overlayEnabled;

    protected AnimationHelper animationHelper;

    public boolean touched;

    private int offsetX2, offsetY2, offsetX3, offsetY3;

    private int pageMark;

    private ObjectPool objectPool;

    private int hitPart;

    private ShapeStyle clickAction;

    private ShapeStyle endBorder;

    private FileLink hyperlink;

    private PorterDuffXfermode glowMode;

    public float scaleRatio;

    public int firstIndex = -1;

    private boolean dragStarted = true;

    private int hitSubIndex = -1;

    private int lastHitIndex = -1;
    private int lastHitSub = -1;

    public final com.android.a.a.d.n identityTransform = new com.android.a.a.d.n.b();

    public com.android.a.a.d.p tmpRect = new com.android.a.a.d.p.a(0.0F, 0.0F, 0.0F, 0.0F);

    public com.android.a.a.d.a stats = new com.android.a.a.d.a();
    private void saveSnapshot(int p) {
        if (paraMap == null) {
            paraMap = new Hashtable<Integer, int[][]>();
            frameMap = new Hashtable<Integer, int[][]>();
        }
        // Rows of cellData and shapeFlags are deep-copied per page so later edits do not change
        // the snapshot. Both arrays must have the same length, and null rows stay null.
        int size = cellData.length;
        int[][] paras = new int[size][];
        int[][] frames = new int[size][];
        for (int i = 0; i < size; i++) {
            if (cellData[i] != null) {
                int len = cellData[i].length;
                paras[i] = new int[len];
                System.arraycopy(cellData[i], 0, paras[i], 0, len);
            }
            if (shapeFlags[i] != null) {
                int len = shapeFlags[i].length;
                frames[i] = new int[len];
                System.arraycopy(shapeFlags[i], 0, frames[i], 0, len);
            }
        }
        paraMap.put(p, paras);
        frameMap.put(p, frames);
    }

    private void applyFlag(boolean flag) {
        paintFrame(flag, false);
    }

    private boolean isCellVisible(int index) {
        // Column 11 equal to 0 means always visible. Otherwise visibility depends on canSelect.
        return shapeFlags[index][11] == 0 ? true : canSelect(elements[index]);
    }

    private void setCurrentStep(int messageId) {
        Toast toast = Toast.makeText(activity, messageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void requestStop() {
        drawOverlay = false;
        if (disableHelper) {
            setShowing(false);
        } else {
            // The animator is ticked only on the first switch to state 3, so repeated stop
            // requests do not advance it again.
            if (playState != 3) {
                playState = 3;
                animator.animator.tick();
            }
        }
    }

    public void reset() {
        resumePlay(false);
    }

    public int getPlayMode() {
        return playState;
    }

    public boolean isAnimationReady() {
        return animator == null ? false :
                animator.animator == null ? false : animator.animator.isReady();
    }

    public void dismissDialog() {
        MainApp.getInstance().dialogHide();
    }

    protected int getStartOffset() {
        return pageMark;
    }

    protected int getPageIndex() {
        return this.baseIndex;
    }

    public int getActiveIndex() {
        return advancing ? 0 : this.currentIndex2;
    }

    public int[] getPageOffsets() {
        return pageIndexes;
    }

    public PresentationModel getDocument5() {
        return document;
    }

    public com.android.a.a.d.i getRenderInfo() {
        return view2 == null ? null : controller == null ? null : ((SlideGestureHandler) controller).getTempRect();
    }

    protected void hideOverlay() {
        notifyStateChanged(false);
    }

    public boolean isLastStep() {
        return this.count >= this.bufferDepth;
    }

    protected int getTotalSteps() {
        return this.bufferDepth;
    }

    public boolean isStopped() {
        return this.firstRun;
    }

    public void saveLocked() {
        this.clickPending = this.finished2;
    }

    public int getOffsetX3() {
        return this.offsetX3;
    }

    public int getOriginY() {
        return this.offsetY3;
    }

    public com.android.a.a.ae getBounds5() {
        return this.animator.getBounds();
    }

    public com.android.a.a.ae getRawBounds() {
        return this.clipRect;
    }

    public AnimaticView getAnimator() {
        return this.animator;
    }

    public boolean isInteractive() {
        return true;
    }

    @Override
    public int getStepIndex(int p) {
        Integer index = indexMap2.get(p);
        return index == null ? -1 : index;
    }

    // Returns a hit code for the shape under (x, y), or 0 when nothing is hit.
    protected int hitTest(int mode, int x, int y) {
        int count = elements != null ? elements.length : 0;

        hitPart = -1;
        hitSubIndex = -1;
        this.hyperlink = null;
        this.clickAction = null;
        this.endBorder = null;
        // When an origin offset is set, points outside the animator bounds are rejected before the
        // coordinates are shifted into slide space.
        if ((offsetX3 != 0 || offsetY3 != 0) && !getBounds5().contains(x, y))
        {
            this.dragStarted = true;
            return 0;
        }

        x -= offsetX3;
        y -= offsetY3;

        // Parts are scanned from last to first, so the topmost shape wins. Each part's hyperlink
        // and action fields are reset so nothing carries over from a shape underneath.
        for (int part = count - 1; part >= 0; part--) {
            this.hyperlink = null;
            this.clickAction = null;
            this.endBorder = null;


            // With flag 13 set, only the part's own shape is tested. A hit or an invisible part
            // ends the search, so lower shapes are never reached.
            if (shapeFlags[part][13] == 1) {
                if (!isCellVisible(part)) {
                    return 0;
                }
                com.android.a.a.ag r = transformShape(elements[part].getOutlineShape(), zoomX, zoomY, context);
                if (r.contains(x, y)) {

                    ShapeStyle action = elements[part].getClickAction();
                    ShapeStyle hover = elements[part].getHoverAction();
                    if (hover != null) {
                        if (hover.getState() != 0) {
                            return 7;
                        }
                    }
                    if (action != null) {
                        if (action.getState() != 0) {
                            hitPart = part;
                            return 1;
                        }
                    }
                    return 0;
                }
            }

            if (shapeFlags[part][0] == 0) {
                continue;
            }


            int length = 1;
            EditableObject[] cells = null;
            // Groups and type 21 are tested child by child. A single child is treated as the shape
            // itself so hitSubIndex stays -1.
            if (this.elements[part].isGroup() || this.elements[part].getType() == 21) {
                cells = this.elements[part].getChildren();
                length = cells == null ? 0 : cells.length;
                if (length == 1) {
                    cells = null;
                }
            }
            for (int cell = length - 1; cell >= 0; --cell) {
                EditableObject cellShape = cells == null ? this.elements[part] : cells[cell];
                com.android.a.a.ag area = transformShape(cellShape.getOutlineShape(), zoomX, zoomY, context);

                Vector areas = TextAnimUtilities.getHyperlinkArea(cellShape);
                if (areas != null) {
                    for (int i = 0; i < areas.size(); i++) {
                        int stepIndex = (Integer) ((Object[]) areas.get(i))[4];
                        if (length != 1 || canSelectStep(cellShape, stepIndex)) {
                            if (length <= 1 || isCellVisible(part)) {
                                com.android.a.a.ag shape = (com.android.a.a.ag) ((Object[]) areas.get(i))[0];
                                if (ChartAttributes.isEnabled(cellShape.getAttributes(), cellShape.getTextType(),
                                        cellShape.getTextAttr())) { // choice: the text-rotates flag that fills shapeFlags[i][2] (applyRotation)
                                    double rotation = cellShape.getRotation();
                                    if (cellShape.isFlipped()) {
                                        rotation += 180.0;
                                    }
                                    if (rotation != 0.0) {
                                        com.android.a.a.d.n p = cellShape.getCenter(1.0, 1.0, null);
                                        com.android.a.a.d.a at = stats;
                                        at.setToRotation(rotation * Math.PI / 180.0, p.getX(), p.getY());
                                        shape = at.transform(shape);
                                    }
                                }
                                com.android.a.a.ag r = transformShape(shape, zoomX, zoomY, context);
                                this.hyperlink = (FileLink) ((Object[]) areas.get(i))[3];
                                this.clickAction = (ShapeStyle) ((Object[]) areas.get(i))[1];
                                this.endBorder = (ShapeStyle) ((Object[]) areas.get(i))[2];
                                if (hyperlink != null) {
                                    // Flag columns 6 and 7 hold a per-part offset that is
                                    // subtracted from the point before testing.
                                    if (!r.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                                        continue;
                                    }
                                    hitSubIndex = length > 1 ? cell : -1;
                                    if (endBorder == null || ((endBorder.getState() == 0) && !endBorder.isHidden()
                                            && !endBorder.isLocked())) {
                                        return 1;
                                    }
                                }
                                int state = this.clickAction.getState();
                                boolean p = (this.clickAction.isHidden() || this.clickAction.isLocked());
                                // 2 means only the click action is active. 1 is refined to 3 when
                                // the hover style is active too, or stays 1 when only the hover
                                // style is active.
                                int hitCode = (state <= 0) && (!p) ? 2 : 1;

                                if (hitCode == 1) {
                                    // endBorder is dereferenced without a null check here. This
                                    // path assumes an area whose click action is active also
                                    // carries a hover style.
                                    boolean p2 = endBorder.isHidden() || endBorder.isLocked();
                                    hitCode = (endBorder.getState() <= 0) && (!p2) ? 1 : 3;
                                }

                                boolean hasAction = ((clickAction != null)
                                        && ((clickAction.getState() != 0) || (clickAction
                                                .isLocked())))
                                        || ((endBorder != null)
                                        && ((endBorder.getState() != 0) || (endBorder
                                                .isLocked())));
                                if (hasAction
                                        && r.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                                    if ((mode != 0) && (dragStarted == false)) {
                                        if ((mode == 1) && (hitCode == 3)
                                                && (dragStarted == false)) {
                                            hitPart = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            return 4;
                                        }
                                        else if ((mode == 1) && (hitCode == 1)) {
                                            hitPart = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            return 5;
                                        }
                                        else {
                                            return 0;
                                        }
                                    }
                                    else {
                                        dragStarted = false;
                                        hitPart = part;
                                        hitSubIndex = length > 1 ? cell : -1;
                                        return hitCode;
                                    }
                                }
                            }
                        }
                    }
                    hyperlink = null;
                }
                if (isCellVisible(part)) {
                    clickAction = cellShape.getClickAction();
                    if (this.clickAction == null) {
                        this.hyperlink = (FileLink) cellShape.getHyperlink();

                        if (this.hyperlink != null && area.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                            hitSubIndex = (length > 1) ? cell : -1;
                            return 1;
                        }
                    } else {
                        int state = this.clickAction.getState();
                        boolean p3 = this.clickAction.isHidden() || this.clickAction.isLocked();
                        endBorder = cellShape.getHoverAction();
                        boolean p4 = (p3) ? p3 : endBorder.isHidden() || endBorder.isLocked();
                        int state3 = endBorder.getState();
                        if (state == 0 && state3 == 0 && !p4) {
                            this.hyperlink = (FileLink) cellShape.getHyperlink();
                            if (this.hyperlink != null && area.contains(x, y)) {
                                hitSubIndex = (length > 1) ? cell : -1;
                                return 1;
                            }
                        } else {
                            boolean flagged = this.clickAction.isHidden() || this.clickAction.isLocked();
                            int hitCode = (state <= 0) && (!flagged) ? 2 : 1;
                            if (hitCode == 1) {
                                p4 = endBorder.isHidden() || endBorder.isLocked();
                                hitCode = (endBorder.getState() <= 0) && (!p4) ? 1 : 3;
                            }
                            boolean hit;
                            if (CurveUtil.isCurve(cellShape)) {
                                com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(x - shapeFlags[part][6], y
                                        - shapeFlags[part][7]);
                                com.android.a.a.d.n logical = LayoutHelper.toModelPoint(point, zoomX, zoomY, null);
                                int hitTest = HitTester.hitTestObject(document.getSpanX(),
                                        cellShape, logical, point, zoomX, zoomY, null, null);
                                hit = hitTest == 13;
                            } else if (cellShape.getDataObject() instanceof AnimationObject) {
                                com.android.a.a.ag shape = cellShape.getOutlineShape();
                                hit = HitTester.containsPoint(cellShape, shape, x
                                        - shapeFlags[part][6], y - shapeFlags[part][7], zoomX,
                                        zoomY, null);
                            } else {
                                hit = area.contains(x - shapeFlags[part][6], y - shapeFlags[part][7]);
                            }
                            if (hit) {
                                if (hitCode != 0) {
                                    if ((mode != 0) && (dragStarted == false)) {
                                        if ((mode == 1) && (hitCode == 3)
                                                && (dragStarted == false)) {

                                            // A repeated hit on the same part and cell in mode 1
                                            // returns 4 instead of the hit code. This lets the
                                            // caller tell a fresh hover from a continuing one.
                                            if (lastHitIndex != part
                                                    || (lastHitSub != -1 && lastHitSub != cell))

                                            {
                                                dragStarted = false;
                                                hitPart = part;
                                                this.lastHitIndex = part;
                                                hitSubIndex = length > 1 ? cell : -1;
                                                this.lastHitSub = hitSubIndex;
                                                return hitCode;
                                            }

                                            hitPart = part;
                                            this.lastHitIndex = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            this.lastHitSub = hitSubIndex;
                                            return 4;
                                        }
                                        else if ((mode == 1) && (hitCode == 1)) {
                                            hitPart = part;
                                            this.lastHitIndex = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            this.lastHitSub = hitSubIndex;
                                            return 5;
                                        }
                                        else {
                                            if (lastHitIndex != part
                                                    || (lastHitSub != -1 && lastHitSub != cell))

                                            {
                                                dragStarted = false;
                                                hitPart = part;
                                                this.lastHitIndex = part;
                                                hitSubIndex = length > 1 ? cell : -1;
                                                this.lastHitSub = hitSubIndex;
                                                return hitCode;
                                            }

                                            return 0;
                                        }
                                    }
                                    else {
                                        dragStarted = false;
                                        hitPart = part;
                                        this.lastHitIndex = part;
                                        hitSubIndex = length > 1 ? cell : -1;
                                        this.lastHitSub = hitSubIndex;
                                        return hitCode;
                                    }
                                }
                                // A hit with code 0 falls back to the part's own flag value from
                                // column 0.
                                return shapeFlags[part][0];
                            }
                        }

                    }
                }
            }
        }

        // Missing every shape re-arms dragStarted, so the next hit is treated as a new press.
        dragStarted = true;
        return 0;
    }

    @Override
    public View getView2() {
        return view2;
    }

    public com.android.a.a.ag transformShape(com.android.a.a.ag shape, double scaleX, double scaleY, com.android.a.a.d.n transform) {
        return transformShapeOpt(shape, scaleX, scaleY, transform, false);
    }

    public com.android.a.a.ag transformShapeOpt(com.android.a.a.ag shape, double scaleX, double scaleY, com.android.a.a.d.n offset,
            boolean always) {
        if (!always) {
            // The shape itself comes back with no copy when there is no offset and no scale.
            // Callers must not change the result.
            if (offset == null || offset.equals(identityTransform)) {
                if (scaleX == 1.0 && scaleY == 1.0) {
                    return shape;
                }
            }
        }
        if (offset == null) {
            // A null offset resets the shared identityTransform to (0,0) before use.
            identityTransform.setLocation(0.0, 0.0);
            offset = identityTransform;
        }
        // Rectangles reuse the shared tmpRect. The result is overwritten by the next call, and
        // negative sizes become an empty box at the origin.
        if (shape instanceof com.android.a.a.d.p) {
            com.android.a.a.d.p rect = (com.android.a.a.d.p) shape;
            tmpRect.setRect(rect.getX() * scaleX + offset.getX(), rect.getY() * scaleY + offset.getY(), rect.getWidth()
                    * scaleX, rect.getHeight() * scaleY);

            if (tmpRect.getWidth() < 0.0 || tmpRect.getHeight() < 0.0) {
                tmpRect.setRect(0.0, 0.0, 0.0, 0.0);
            }
            shape = tmpRect;
        }
        else {
            stats.setToTranslation(offset.getX(), offset.getY());
            stats.scale(scaleX, scaleY);
            shape = stats.transform(shape);
        }
        return shape;
    }

    @Override
    public com.android.a.a.p adjustShape(EditableObject node, com.android.a.a.p g,
            int status, double scaleX, double scaleY, com.android.a.a.d.n point) {
        if (scaleX != this.zoomX || scaleY != this.zoomY) {
            // Glow bitmaps are cached per scale, so when the requested scale differs from this
            // controller's zoomX/zoomY the caller's graphics is returned untouched and nothing
            // is cached or drawn here.
            return g;
        }

        int objId = node.getObjectId();
        // Packs the status and the object id into one cache key.
        int key = (status + 10) << 10 | (objId + 10) << 20;
        // Unboxing throws NullPointerException when the object id has no entry in indexMap2, so
        // every node passed here must already be registered.
        int shapeIndex = indexMap2.get(objId);

        com.android.a.a.ae clip = boundsMap.get(shapeIndex);
        com.android.a.a.ae rect = boundsCache.get(shapeIndex);
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        // A cached image means this pass draws it instead of painting the shape. Returning null
        // tells the caller that drawing is done.
        if (glowCache.containsKey(key)) {
            com.android.a.a.d.a old = g2.getTransform();
            com.android.a.a.e.e img = glowCache.get(key);
            // The cached bitmap starts at the clip origin, matching the translate by -clip.x,
            // -clip.y applied when it was created. The inverse translate afterwards keeps the glow
            // and overlay in the caller's space.
            g2.translate(point.getX() + clip.a, point.getY() + clip.b);
            applyEffect(g2, img);
            g2.translate(-(point.getX() + clip.a), -(point.getY() + clip.b));

            com.android.a.a.ag clipShape = g2.getClip();
            if (clipShape != null) {
                if (finished) {
                    // Setting glowRadius to -1 after drawing makes the radial glow a one-shot
                    // effect. It is drawn only again after glowRadius is set positive.
                    if (glowRadius > 0.0F) {
                        float x = (float) clipShape.getBounds().getCenterX();
                        float y = (float) clipShape.getBounds().getCenterY();

                        com.android.a.a.d_2.applyBounds(g2, clip);

                        // The paint and ADD transfer mode are built lazily on first use and shared
                        // by the glow and overlay branches.
                        if (glowPaint == null) {
                            glowPaint = new Paint();
                            glowPaint.setAntiAlias(false);
                            glowMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                        }
                        RadialGradient grad = new RadialGradient(x, y, glowRadius, SHADOW_COLORS,
                                SHADOW_STOPS, Shader.TileMode.CLAMP);
                        glowPaint.setShader(grad);
                        glowPaint.setXfermode(glowMode);

                        Canvas canvas;
                        // FontGraphics and AndroidCanvasHolder expose a real Canvas that can take
                        // the shader paint. Any other Graphics2 falls back to drawOval, which
                        // ignores the gradient.
                        if (g2 instanceof FontGraphics) {
                            canvas = ((FontGraphics) g2).getCanvas();
                            canvas.drawCircle(x, y, glowRadius, glowPaint);
                        } else if (!(g2 instanceof AndroidCanvasHolder)) {
                            g2.drawOval((int) x, (int) y, (int) glowRadius, (int) glowRadius);
                        } else {
                            canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
                            canvas.drawCircle(x, y, glowRadius, glowPaint);
                        }

                        // Shader and xfermode are cleared so the shared paint does not carry this
                        // glow into the overlay branch or the next call.
                        glowPaint.setShader(null);
                        glowPaint.setXfermode(null);
                        glowRadius = -1.0F;
                    }
                } else if (overlayEnabled && overlayBitmap != null) {
                    // The clip narrows the rest of this draw to overlayClip, and setTransform(old)
                    // below does not undo it.
                    g2.clip(overlayClip);
                    if (glowPaint == null) {
                        glowPaint = new Paint();
                        glowPaint.setAntiAlias(false);
                        glowMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    }
                    glowPaint.setXfermode(glowMode);
                    Canvas canvas;

                    if (g2 instanceof FontGraphics) {
                        canvas = ((FontGraphics) g2).getCanvas();
                        canvas.drawBitmap(overlayBitmap, bitmapX, bitmapY, glowPaint);
                    } else if (!(g2 instanceof AndroidCanvasHolder)) {
                        g2.drawImage(new com.android.a.a.e.e(overlayBitmap, overlayBitmap.getWidth(),
                                overlayBitmap.getHeight(), 2),
                            null,
                                (int) bitmapX, (int) bitmapY);
                    } else {
                        canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
                        canvas.drawBitmap(
                                overlayBitmap, bitmapX, bitmapY, glowPaint);
                    }
                    glowPaint.setXfermode(null);
                }
            }
            g2.setTransform(old);
            return null;
        }

        // Five pixels of padding is added to each side. The width comes from boundsCache but the
        // height from boundsMap.
        int realWidth = rect.c + 5;
        int realHeight = clip.d + 5;

        com.android.a.a.e.e img = new com.android.a.a.e.e(realWidth, realHeight, 2);

        FontGraphics fg = FontGraphics.createGraphics(view2.getContext(), new android.graphics.Canvas(img.getBitmap()));

        // The image is cached before the caller paints into the returned graphics. The next call
        // with the same key then finds and draws the finished bitmap.
        glowCache.put(key, img);

        fg.translate(-clip.a, -clip.b);

        return fg;
    }

    @Override
    public FontGraphics adjustFont(EditableObject node, LayoutView lv, FontGraphics g, int status,
            float x, float y, float scale) {
        int objId = node.getObjectId();
        // This key is built differently from the one in adjustShape: status+10 fills the low bits
        // and is not shifted by 10. For example status 2 and id 5 give 12 | 15728640.
        int key = status + 10 | ((objId + 10) << 20);

        if (glowCache.containsKey(key)) {
            com.android.a.a.e.e img = glowCache.get(key);

            com.android.a.a.d.a old = g.getTransform();
            // The -5 and -15 offsets undo the +5/+15 margin that was translated into the bitmap
            // when it was created below.
            g.translate(x * scale - 5.0F, y * scale - 15.0F);
            applyEffect(g, img);
            g.translate(-x * scale + 5.0F, -y * scale + 15.0F);
            g.setTransform(old);
            return null;
        }

        // Thirty pixels of horizontal and fifteen of vertical slack are added to the scaled view
        // size. Paragraph views of text objects widen this to their content width when that is
        // larger.
        int cwidth = (int) (lv.getWidth() * scale + 30.0F);

        if (node.getContent() instanceof TextObject) {
            if (lv instanceof ParaView) {
                ParaView parav = (ParaView) lv;
                float width = parav.getContentWidth();
                if (lv.getWidth() < width) {
                    cwidth = (int) (width * scale) + 30;
                }
            }
        }

        int cheight = (int) (lv.getHeight() * scale) + 15;

        com.android.a.a.e.e img = new com.android.a.a.e.e(cwidth, cheight, 2);
        FontGraphics fg = FontGraphics.createGraphics(view2.getContext(), new android.graphics.Canvas(img.getBitmap()));
        glowCache.put(key, img);
        fg.translate(-x * scale + 5.0F, -y * scale
                + 15.0F);
        return fg;
    }

    public void handleSwipe(float x1, float y1, float x2, float y2) {
        if (finished2) {
            return;
        }

        // Moves of 20 pixels or less on both axes are ignored as taps.
        if ((Math.abs(x2 - x1) > 20) || (Math.abs(y2 - y1) > 20)) {
            // A leftward move that is mostly horizontal, or an upward move that is mostly
            // vertical, finishes or goes forward. Any other direction calls nextStep.
            boolean lastStep = ((x2 < x1) && (Math.abs(x2 - x1) > Math.abs(y2 - y1)))
                    || ((y2 < y1) && (Math.abs(y2 - y1) > Math.abs(x2 - x1)));

            if (lastStep) {
                finishOrNext();
            } else {
                previousStep();
            }
        }
    }

    public void setOffset(int x, int y) {
        if (initialized2) {
            // Once initialized, the offset comes from the size of the second shared rect and the
            // arguments are ignored.
            // choice: the two screen rects are viewRects, which relayout creates; the pieces declare them as their first field (private static Rect2[]) under two names
            this.offsetX2 = viewRects[1].c;
            this.offsetY2 = viewRects[1].d;
        } else {
            this.offsetX2 = x;
            this.offsetY2 = y;
        }
    }
    private int typeBase;
    private int subBase;
    private int effectFlags;
    private float[] offsetsA, offsetsB;
    private ag[] frameShapes;
    private float[] scales;
    private float[] scaleFactors;
    private float[] fadeScales;
    private boolean initialized;
    private ae clip;
    private ae frameRect;
    private int subtype;
    private boolean completed2;
    private int displayState;

    @Override
    public void onKey(int keyCode, KeyEvent event) {
        if (animator != null) {
            animator.handleKey(keyCode, event);
        }

    }

    /**
     * Jumps to the given page.
     *
     * @param offsetIndex the target page
     * @param gotoBack    whether the jump goes backwards
     */
    public void jumpTo(int offsetIndex, boolean gotoBack) {
        animating = false;
        advancing = false;
        if (offsetIndex < 0) {
            offsetIndex = 0;
        }
        boolean sameSlide = false;
        // A backward jump uses the page index as given. A forward jump maps the position through
        // the page index table, whose entries are one-based, so it subtracts one.
        int tmpIndex = gotoBack ? offsetIndex : pageIndexes[offsetIndex] - 1;
        // jumping to the page that is already shown
        if (currentIndex2 < pageIndexes.length && tmpIndex == pageIndex) {
            setDisplayState(3);
            if (bufferDepth == 0 && (counter == 0 || counter == 17))
                return;
            if (animator == null) {
                return;
            }
            sameSlide = true;
        }

        if (getPlayMode() == 1) {
            finishStep();
        }
        baseIndex = 0;
        if (gotoBack) {
            // drop the stored state of the slides that are stepped back over
            if (currentIndex2 >= 0) {
                int slideIndex = currentIndex2;
                for (int i = offsetIndex + 1; i <= slideIndex; i++) {
                    Slide slide = document.getSlide(i);
                    if (slide != null) {
                        int id = slide.hashCode();
                        if (gMap != null && gMap.get(id) != null) {
                            gMap.remove(id);
                        }
                    }
                }
            }
            // The loop searches for the table entry that points at the target page. If the last
            // entry is reached without a match, it falls back to the entry for the current page.
            // If neither matches, the current position is left unchanged.
            int i = 0;
            for (; i < pageIndexes.length; i++) {
                if (pageIndexes[i] == offsetIndex + 1) {
                    currentIndex2 = i;
                    break;
                }
                // target not found: fall back to the current page
                if (i == pageIndexes.length - 1) {
                    for (int j = 0; j < pageIndexes.length; j++) {
                        if (pageIndexes[j] == pageIndex + 1) {
                            currentIndex2 = j;
                            break;
                        }
                    }
                }
            }
        } else {
            currentIndex2 = offsetIndex;
        }
        // A missing slide ends the jump after the position fields are updated. In that case
        // nothing is advanced or rendered.
        Slide slide = document.getSlide(tmpIndex);
        if (slide == null) {
            return;
        }
        elapsed = currentIndex2;
        advance(false, true, false);
        displayPage(slide, mode, false);
        renderFrame(null, bufferA, tmpIndex, sameSlide);
    }

    private boolean painting;

    /**
     * Draws one frame of the slide transition.
     */
    public synchronized void drawFrame(FontGraphics graphics) {
        // The painting flag blocks re-entrant drawing while a frame is already being painted.
        // Every path that sets it must clear it again before returning.
        if (completed2 || painting) {
            return;
        }
        if (!animator.isSurfaceReady()) {
            return;
        }
        painting = true;

        if (playState == 3) {
            FontGraphics graph2 = this.bitmapCanvas3;
            if (counter != 0 && counter != 17) {
                // Transition code 18 only clears the canvas once to the fill colour. It then runs
                // a plain 18-frame count with no movement or clipping.
                if (counter == 18) {
                    if (!initialized) {
                        graph2.setColor(com.android.a.a.g.j);
                        graph2.fillRect(0, 0, offsetX2, offsetY2);
                        frameCount = 18;
                        initialized = true;
                        frameIndex = 0;
                    }
                } else {
                    if (!initialized) {
                        frameCount = 36;
                        initialized = true;
                        typeBase = counter * 3;
                        subBase = subtype * 3;
                        float[] offsets;
                        frameIndex = 0;
                        effectFlags = TransitionTable.effects[typeBase];
                        if (frameRect == null) {
                            frameRect = new ae(0, 0, canvasWidth, canvasHeight);
                        } else {
                            frameRect.a(0, 0, canvasWidth, canvasHeight);
                        }
                        if (subBase != 0) {
                            int[] arr = TransitionTable.paths[TransitionTable.effects[subBase + 1]];
                            offsets = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                            offsetsB = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                    offsets, frameCount, false);
                        }

                        // movement
                        if ((effectFlags & 1) != 0) {
                            if (counter == 7) {
                                int[] arr = TransitionTable.paths[1];
                                float[] movDt = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                                offsetsA = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);

                                arr = TransitionTable.paths[2];
                                movDt = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                                offsetsB = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);
                            } else if (counter == 8) {
                                int[] arr = TransitionTable.paths[3];
                                float[] movDt = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                                offsetsA = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);

                                arr = TransitionTable.paths[0];
                                movDt = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                                offsetsB = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                        movDt, frameCount, false);
                            } else {
                                int[] arr = TransitionTable.paths[TransitionTable.effects[typeBase + 1]];
                                offsets = AnimaticBuilder.computeSegmentSums(arr, 3, frameRect, frameRect);
                                offsetsA = AnimaticBuilder.computeStepPoints(frameRect.a, frameRect.b, 0, 100,
                                        offsets, frameCount, false);
                            }
                        }

                        // clip type
                        if ((effectFlags & 0x10) != 0) {
                            if (counter == 7 || counter == 8) {
                                frameShapes = AnimaticBuilder.buildCachedShapes(TransitionTable.effects[typeBase + 2], 2, frameRect);
                            } else {
                                frameShapes = AnimaticBuilder.buildCachedShapes(TransitionTable.effects[typeBase + 2], frameCount, frameRect);
                            }
                        }

                        // rotation angles
                        if ((effectFlags & 2) != 0) {
                            scales = new float[frameCount];
                            // The angles cover two full turns, 4π, spread over the frame count.
                            // With 36 frames each step is π/9 radians. Frame 0 is already one step
                            // in, and the last frame lands exactly on 4π.
                            double step = (4 * Math.PI) / frameCount;
                            for (int i = 0; i < frameCount; i++) {
                                scales[i] = (float) ((i + 1) * step);
                            }
                        }

                        // zoom factors
                        if ((effectFlags & 4) != 0) {
                            scaleFactors = new float[frameCount];
                            // The zoom grows linearly to full size. With 36 frames, frame 0 is
                            // scaled by 1/36 and the last frame by exactly 1.0. The first frame is
                            // never drawn at zero size.
                            float step = 1.0f / frameCount;
                            for (int i = 0; i < frameCount; i++) {
                                scaleFactors[i] = (i + 1) * step;
                            }
                        }

                        // fade
                        if ((effectFlags & 0x100) != 0) {
                            // A fade shortens the transition to 3 frames. This happens after the
                            // rotation and zoom arrays were sized with the old count, so only
                            // their first three entries are used. The fade scales come out as 1/3,
                            // 2/3 and 1.
                            frameCount = 3;
                            float radius = 0, drt = 1.0f / 3;
                            fadeScales = new float[3];
                            // The loop is bounded by the new count of 3, which matches the fixed
                            // array length.
                            for (int i = 0; i < frameCount; i++) {
                                fadeScales[i] = radius += drt;
                            }

                            if (counter == 21) {
                                graph2.setColor(com.android.a.a.g.j);
                                graph2.fillRect(0, 0, offsetX2, offsetY2);
                            }
                        }
                    }

                    if (graph2 != null) {
                        if (counter != 7 && counter != 8) {
                            if (frameIndex <= frameCount - 1) {
                                com.android.a.a.d.a savedMatrix = graph2.getTransform();
                                Object state = d_2.a(graph2);

                                // The secondary track is skipped in display state 3. That state is
                                // set by jumpTo when the target page is already showing.
                                if (subBase != 0 && displayState != 3) {
                                    if (offsetsB != null) {
                                        graph2.translate(offsetsB[frameIndex * 2],
                                                offsetsB[frameIndex * 2 + 1]);
                                    }
                                    d_2.a(graph2, clip);
                                }

                                if (offsetsA != null) {
                                    graph2.translate(offsetsA[frameIndex * 2],
                                            offsetsA[frameIndex * 2 + 1]);
                                    d_2.a(graph2, clip);
                                }

                                if (frameShapes != null) {
                                    ag shape;
                                    // The shape list can be shorter than the frame count. Effects
                                    // 7 and 8 build only two shapes, so later frames reuse the
                                    // last shape rather than index past the end.
                                    if (frameIndex < frameShapes.length) {
                                        shape = frameShapes[frameIndex];
                                    } else {
                                        shape = frameShapes[frameShapes.length - 1];
                                    }

                                    d_2.a(graph2, shape);
                                    // one-directional wipes: clip to the strip between this and the neighbouring frame
                                    if ((effectFlags & 0x10) != 0) {
                                        // Strip clipping depends on the shape kind stored in the
                                        // table. Kinds 2 and 4 compare against the previous frame,
                                        // so frame 0 has no strip. Kinds 3 and 5 compare against
                                        // the next frame, so they stop two frames before the end
                                        // to keep the next index in range.
                                        if (TransitionTable.effects[typeBase + 2] == 2) {
                                            if (frameIndex > 0) {
                                                ag shape2 = frameShapes[frameIndex - 1];
                                                ae rect1 = shape.getBounds();
                                                // The strip height is the vertical distance between
                                                // this frame's shape and the previous one, plus one
                                                // pixel. The extra pixel avoids a gap between
                                                // consecutive strips.
                                                int dy = (int) Math.abs(rect1.b() - shape2.getBounds().b());
                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        (int) rect1.d(), dy + 1);
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 3) {
                                            if (frameIndex < frameCount - 2) {
                                                ag shape2 = frameShapes[frameIndex + 1];
                                                ae rect1 = shape.getBounds();
                                                // The strip width is the horizontal distance to the
                                                // next frame's shape, plus one pixel of overlap.
                                                int dx = (int) Math.abs(rect1.a() - shape2.getBounds().a());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        dx + 1, (int) rect1.c());
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 4) {
                                            if (frameIndex > 0) {
                                                ag shape2 = frameShapes[frameIndex - 1];
                                                ae rect1 = shape.getBounds();
                                                int dx = (int) Math.abs(rect1.a() - shape2.getBounds().a());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        dx + 1, (int) rect1.c());
                                            }
                                        } else if (TransitionTable.effects[typeBase + 2] == 5) {
                                            if (frameIndex < frameCount - 2) {
                                                ag shape2 = frameShapes[frameIndex + 1];
                                                ae rect1 = shape.getBounds();
                                                int dy = (int) Math.abs(rect1.b() - shape2.getBounds().b());

                                                d_2.a(graph2, (int) rect1.a(),
                                                        (int) rect1.b(),
                                                        (int) rect1.d(), dy + 1);
                                            }
                                        }
                                    }
                                }

                                // past the middle of a rotation the image is drawn unrotated and unscaled
                                boolean transformed = true;
                                if (scales != null) {
                                    // Rotation is applied only through the first half of the
                                    // frames. With 36 frames, indexes up to 18 are rotated. From
                                    // index 19 on, the back buffer is stretched to the view size,
                                    // so the image is drawn unrotated.
                                    if (frameIndex > (int) (frameCount * 0.5)) {
                                        graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                        transformed = false;
                                    } else {
                                        graph2.rotate(scales[frameIndex], frameRect.o(), frameRect.p());
                                    }
                                }
                                if (transformed && scaleFactors != null) {
                                    // The scale is applied around the rectangle's reference point.
                                    // The transform is moved there, scaled, and moved back, so the
                                    // zoom does not drift toward the origin.
                                    graph2.translate(frameRect.o(), frameRect.p());
                                    graph2.scale(scaleFactors[frameIndex], scaleFactors[frameIndex]);
                                    graph2.translate(-frameRect.o(), -frameRect.p());
                                }
                                graph2.drawImage(backBuffer, 0, 0, null);

                                // The transform and clip are restored after every frame. The next
                                // frame's translation and rotation must start from the untouched
                                // state, not add on to this one.
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);
                            }
                        } else {
                            // effects 7 and 8 move two halves, each clipped to its own shape
                            if (frameIndex < frameCount && frameIndex != 0 && offsetsA != null && offsetsB != null) {
                                com.android.a.a.d.a savedMatrix = graph2.getTransform();
                                Object state = d_2.a(graph2);

                                graph2.translate(offsetsA[frameIndex * 2],
                                        offsetsA[frameIndex * 2 + 1]);

                                // The clip is set after the translation, so the shape moves
                                // together with its half of the image.
                                d_2.a(graph2, frameShapes[0]);
                                graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);

                                savedMatrix = graph2.getTransform();
                                state = d_2.a(graph2);
                                graph2.translate(offsetsB[frameIndex * 2],
                                        offsetsB[frameIndex * 2 + 1]);

                                d_2.a(graph2, frameShapes[1]);
                                graph2.drawImage(backBuffer, 0, 0, animator.getWidth(), animator.getHeight(), null);
                                graph2.setTransform(savedMatrix);
                                d_2.a(graph2, state);
                            }
                        }
                    }
                }
            } else if (!initialized) {
                frameCount = 18;
                frameIndex = 18 - 3;
                initialized = true;
            }
        }

        // Both the frame counter and the frame count drive the end of the transition. While the
        // counter stays below the count, the in-progress buffer is shown. Once it reaches the
        // count, the finished back buffer is shown instead. For an 18-frame transition, frame
        // indexes 18 to 20 only repaint the final image. The reset below runs when the index
        // reaches 21.
        if (++frameIndex < frameCount) {
            graphics.drawImage(bufferB, 0, 0, null);
        } else {
            graphics.drawImage(backBuffer, 0, 0, null);
            playState = 0;
            // a few extra frames before the transition is reset
            if (frameIndex < frameCount + 3) {
                painting = false;
                return;
            }
        }

        // This is the cleanup at the end of a transition. It stops the animator, drops all
        // per-transition tracks and tables, and restores the default 18-frame count. The next
        // transition then rebuilds everything from scratch.
        if (playState != 3) {
            animator.animator.stop();
            offsetsA = null;
            frameShapes = null;
            scales = null;
            scaleFactors = null;
            fadeScales = null;
            offsetsB = null;
            frameIndex = 0;
            frameCount = 18;
            initialized = false;
            // Showing is switched back on only when there is pending build work, a list of
            // animated indexes, or a play type of 2.
            if (bufferDepth > 0 || animatedIndexes != null || document.clearElements().getPlayType() == 2) {
                setShowing(true);
            }
        }
        painting = false;
    }
    private boolean dirty3;
    private boolean needsRedraw2;
    public boolean colorResetPending;
    public boolean finished3;

    public float currentEffectTime;
    private AnimaticPlan floatView;
    public com.android.a.a.d.p tempBounds = new com.android.a.a.d.p.b(0.0F, 0.0F, 0.0F, 0.0F);
    public float fontSize;

    private boolean dirty4;
    private boolean dirty5;
    private int[] backupData;

    public int pressedY = -1;

    /**
     * Paints one animation frame for every cached shape and then advances baseIndex by one. It
     * does nothing once the overlay is drawn, the show has completed or the controller is
     * released. Any exception is printed and swallowed, so a failing frame never stops playback.
     */
    protected void phasePlay(FontGraphics graphics, boolean isTriggered) {
        try {
            if (drawOverlay || completed2 || released) {
                return;
            }
            System.out.println("Projector.phasePlay  frameIndex = " + baseIndex + "        maxFrame = " + maxIndex);
            checkBeforeSlide();
            // A frame counts as the last one when baseIndex reaches maxIndex - 1. The first three
            // times this happens, clickCount absorbs the end and playback keeps going, so the
            // final frame is repainted up to three more times before the step is treated as
            // clicked.
            boolean clicked = baseIndex >= maxIndex - 1;
            if (clicked && clickCount < 3)
            {
                clickCount++;
                clicked = false;
            }

            // 1073741823 is 2^30 - 1, used here as an open-ended maxIndex. Once playback has
            // finished, it is replaced by a real bound: maxZ when animated indexes exist,
            // otherwise pageMark.
            if (finished2 && maxIndex == 1073741823 && animatedIndexes != null) {
                maxIndex = maxZ;
            } else if (finished2 && maxIndex == 1073741823) {
                maxIndex = pageMark;
            }

            // Snaps to the last frame so every effect below is drawn in its end state.
            if (clicked)
            {
                baseIndex = maxIndex - 1;
            }

            // Every shape and step below starts from this base transform, and the graphics
            // transform is reset to it before each shape is drawn.
            pendingTransform = graphics.getTransform();

            if (cachedFrames != null && cachedIndex != null) {
                int frameCount = cachedIndex.length;
                this.dirtyRect = null;
                // This global flag stays set only while the frame loop runs and is cleared right
                // after it, so code outside this method sees it true only during painting.
                emo.layout.ColorHelper.inAnimation = true;
                dirty = false;

                for (int i = 0; i < frameCount; i++)
                {
                    int indexOfDrawnWord = cachedIndex[i];
                    // A null graphics ends the current step instead of throwing. This matters
                    // because graphics is reassigned by computeRectWithOffset inside the loop.
                    if (graphics == null)
                    {
                        finishStep();
                        break;
                    }

                    graphics.setTransform(pendingTransform);
                    // Only the first shape restores the background bitmap inside clipRect. Later
                    // shapes paint over it without clearing.
                    if (i == 0) {
                        d_2.a(graphics);
                        d_2.a(graphics, clipRect);
                        graphics.drawImage(bitmapBuffer, 0, 0, null);
                        d_2.a((com.android.a.a.p) graphics, (Object) mainAnimation);
                    }
                    resetState();
                    clearBackup();

                    int[][] frameState = cachedFrames.get(indexOfDrawnWord);
                    if (frameState == null) {
                        continue;
                    }
                    com.android.a.a.d.a trans = pendingTransform;
                    ag shape = mainAnimation;
                    com.android.a.a.d.a lastTransform;
                    // frameState[0] holds the shape's entrance state and frameState[1] its body
                    // state; index 2 and up hold one entry per paragraph step. In each entry,
                    // element 0 is a flag word: 0x2 marks it active in this frame, 0x1 marks it
                    // visible when not active, 0x4 marks it paintable while allFinished is set, and
                    // 0x8 records its parameters in indexMap.
                    if (frameState[0] != null)
                    {
                        if ((frameState[0][0] & 0x2) == 0)
                        {
                            continue;
                        }
                        finished3 = true;
                        graphics = applyFrameAnimations(graphics, frameState[0], baseIndex, indexOfDrawnWord, 0, -1);

                        trans = graphics.getTransform();
                        shape = graphics.getClip();

                        if (clipEnabled) {
                            if (allFinished) {
                                int flags = frameState[0][0];
                                if ((flags & 0x4) != 0) {
                                    saveBackup();
                                    // indexMap keeps only the first entry for each word, so a
                                    // value saved once is never overwritten. The packed values use
                                    // two fixed-point fields per int, hi*10000 + lo, each field
                                    // scaled by 100. For example, centerX 1.5 and scaleX 0.8
                                    // give 150*10000 + 80 = 1500080. A scale of 100.0 or more
                                    // overflows into the centre field.
                                    if ((flags & 0x8) != 0 && indexMap.get(indexOfDrawnWord) == null) {
                                        if (scaleX != 1.0f && scaleY != 1.0f) {
                                            indexMap.put(
                                                    indexOfDrawnWord,
                                                    new int[]{(int) translateX, (int) translateY,
                                                            ((int) (centerX * 100.0f)) * 10000
                                                                    + ((int) (scaleX * 100.0f)),
                                                            ((int) (centerY * 100.0f)) * 10000
                                                                    + ((int) (scaleY * 100.0f))});
                                        } else if (translating) {
                                            // translating is consumed by the first word that
                                            // records its state, so only one word gets the
                                            // two-value entry.
                                            translating = false;
                                            indexMap.put(
                                                    indexOfDrawnWord,
                                                    new int[]{(int) translateX, (int) translateY});
                                        }
                                    }
                                }
                            } else {
                                saveBackup();
                            }
                        } else if ((frameState[0][0] & 0x1) != 0) {
                            // When no clip is applied, a visible entrance marks dirty3. Later
                            // painting then restores the backup saved before drawing.
                            dirty3 = true;
                        }
                        lastTransform = trans;
                    } else {
                        lastTransform = null;
                    }
                    boolean drawn;
                    if (frameState[1] != null)
                    {
                        if ((frameState[1][0] & 0x2) == 0) {
                            drawn = false;
                        } else {
                            finished3 = true;
                            graphics = applyFrameAnimations(graphics, frameState[1], baseIndex, indexOfDrawnWord, 1, -1);
                            lastTransform = graphics.getTransform();
                            if (clipEnabled)
                            {
                                if (dirty3) {
                                    restoreBackup();
                                }

                                TextAnimation shape_1 = shapeList.get(frameState[1][2]);
                                // For an effect of type 4 with subtype 0 in mode 0, when not
                                // paused, baseIndex jumps to maxIndex if playback is unfinished
                                // and no view is attached. This ends the sequence early.
                                if (mode == 0 && shape_1.getEffectType() == 4 && shape_1.getEffectOption() == 0 && !paused) {
                                    if (!finished2 && view2 == null) {
                                        this.baseIndex = this.maxIndex;
                                    }
                                    if (view2 != null && isTriggered) {
                                        startMedia(indexOfDrawnWord, true, i, true);
                                    }
                                }
                                if (allFinished) {
                                    int flags = frameState[1][0];
                                    if ((flags & 0x4) != 0) {
                                        // Colour choice used throughout: when field 13 is below 2,
                                        // field 14 is the colour; otherwise the fixed value 0x2d1
                                        // is used.
                                        drawShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                                : 0x2d1);
                                        if ((flags & 0x8) != 0 && indexMap.get(indexOfDrawnWord) == null) {
                                            if (scaleX != 1.0f && scaleY != 1.0f) {
                                                indexMap.put(
                                                        indexOfDrawnWord,
                                                        new int[]{(int) translateX, (int) translateY,
                                                                ((int) (centerX * 100.0f)) * 10000
                                                                        + ((int) (scaleX * 100.0f)),
                                                                ((int) (centerY * 100.0f)) * 10000
                                                                        + ((int) (scaleY * 100.0f))});
                                            } else if (translating) {
                                                translating = false;
                                                indexMap.put(indexOfDrawnWord, new int[]{(int) translateX,
                                                        (int) translateY});
                                            }
                                        }
                                    }
                                } else {
                                    drawShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                            : 0x2d1);
                                }
                                // The composite and colour are reset only when no backup is
                                // pending. They are reset at most once, because the flag is
                                // cleared right away.
                                if (!dirty3 && colorResetPending) {
                                    colorResetPending = false;
                                    graphics.setComposite(com.android.a.a.c_2.d);
                                    graphics.setColor(com.android.a.a.g.a);
                                }
                                drawn = true;
                            } else if ((frameState[1][0] & 0x1) == 0) {
                                drawn = false;
                            } else {
                                drawShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                        : 0x2d1);
                                drawn = true;
                            }
                        }
                    } else {
                        if (!dirty3) {
                            drawn = false;
                        } else {
                            drawShape(graphics, indexOfDrawnWord, cellData[indexOfDrawnWord][13] < 0x2 ? cellData[indexOfDrawnWord][14]
                                    : 0x2d1);
                            drawn = true;
                        }
                    }

                    // finished3 is set only while computeRectWithOffset runs for an active entry,
                    // and is always cleared before the paragraph steps.
                    finished3 = false;

                    int arrayLength = frameState.length;
                    ae totalRect = null;

                    // Each paragraph step is drawn under the shape's own transform and clip, saved
                    // before and restored after, so one step's state cannot leak into the next.
                    for (int idx = 2; idx < arrayLength; idx++) {
                        Object saved = d_2.a(graphics);
                        graphics.setTransform(trans);
                        d_2.a(graphics, shape);

                        if (frameState[idx] != null) {
                            if ((frameState[idx][0] & 0x2) != 0) {
                                int[] stepFrame = frameState[idx];
                                TextAnimation anim = shapeList.get(stepFrame[2]);
                                if (anim.getWordMode() > 0) {
                                    int idx_idx = idx - 2;
                                    // Paragraph step k stores its fields in a 10-int block
                                    // starting at 20 + k*10: +20 is the type, +23 and +24 the
                                    // colour selector and colour. For example, step 2 reads its
                                    // type at 40 and its colour at 44.
                                    int color = cellData[indexOfDrawnWord][idx_idx * 10 + 23] < 0x2
                                            ? cellData[indexOfDrawnWord][idx_idx * 10 + 24] : 0x2d1;
                                    // An inactive text-build step is repainted statically only if
                                    // its visible flag is set. It is then skipped either way.
                                    if (!isShapeVisibleAt(frameState[idx], baseIndex)) {
                                        if ((stepFrame[0] & 0x1) != 0) {
                                            if (dirty3) {
                                                restoreBackup();
                                            } else {
                                                effectAmount = -1.0F;
                                                delay = 0;
                                                effectName = null;
                                            }
                                            if (graphics.getClip() == null) {
                                                d_2.a(graphics, clipRect);
                                            }
                                            paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, null, null, color);
                                        }
                                        continue;
                                    }
                                    dirty = true;
                                    WordInfo[] textPartCount = anim.getWordInfos();
                                    TextAnimation textAnim;
                                    // Find the first animation of the group that carries word infos
                                    findText: {
                                        if (textPartCount == null) {
                                            int groupCount = frameState[idx][1];
                                            for (int j = 1; j < groupCount; j++) {
                                                textAnim = shapeList.get(stepFrame[j + 2]);
                                                textPartCount = textAnim.getWordInfos();
                                                if (textAnim.getWordInfos() != null) {
                                                    if (textAnim.getWordMode() == 2) {
                                                        break findText;
                                                    }
                                                    anim = textAnim;
                                                }
                                            }
                                        }
                                        textAnim = anim;
                                    }
                                    if (textPartCount == null) {
                                        continue;
                                    }

                                    int textPartLength = textPartCount.length;
                                    int anim_idxCount = stepFrame[1];
                                    // rangeTable[j] is the word range [start, end] being revealed
                                    // by group member j, or null when it has not started yet.
                                    // reset stays true only when every member has ended, so the
                                    // whole paragraph is shown.
                                    rangeTable = new int[anim_idxCount][];
                                    Vector<TextAnimation> animList = new Vector<>();
                                    Vector<int[]> cache = new Vector<>();
                                    int r = -1;
                                    boolean reset = true;
                                    for (int j = 0; j < anim_idxCount; j++) {
                                        TextAnimation stepAnim = shapeList.get(stepFrame[j + 2]);
                                        animList.add(stepAnim);
                                        stepAnim.updateWordStep(baseIndex);

                                        if (baseIndex < stepAnim.getEndTime() - 1) {
                                            if (baseIndex >= stepAnim.getFrameOffset()) {
                                                rangeTable[j] = stepAnim.getWordRange();
                                            }
                                            reset = false;
                                        }

                                        if (rangeTable[j] != null) {
                                            if (r < rangeTable[j][0]) {
                                                r = rangeTable[j][0];
                                            }

                                            // Trims the new range against earlier ones. If it lies
                                            // fully inside an earlier range, the earlier one is
                                            // dropped. If it overlaps one side, the overlapping
                                            // end is clipped to that range's boundary.
                                            for (int k = 0; k < j; k++) {
                                                if (rangeTable[k] != null) {
                                                    boolean start = rangeTable[j][0] >= rangeTable[k][0]
                                                            && rangeTable[j][0] <= rangeTable[k][1];
                                                    boolean end = rangeTable[j][1] >= rangeTable[k][0]
                                                            && rangeTable[j][1] <= rangeTable[k][1];
                                                    if (start && end) {
                                                        rangeTable[k] = null;
                                                        break;
                                                    }
                                                    if (start && !end) {
                                                        rangeTable[j][0] = rangeTable[k][1];
                                                    } else if (!start && end) {
                                                        rangeTable[j][1] = rangeTable[k][0];
                                                    }
                                                }
                                            }
                                            int len = cache.size();
                                            int[] states = new int[3];
                                            states[0] = rangeTable[j][0];
                                            states[1] = rangeTable[j][1];
                                            states[2] = j;
                                            // Keep the collected ranges sorted and merged
                                            if (len == 0) {
                                                cache.add(states);
                                            } else {
                                                for (int k = 0; k < len; k++) {
                                                    int[] tmp = cache.get(k);
                                                    if (states[0] < tmp[0]) {
                                                        if (states[1] >= tmp[0]) {
                                                            if (states[1] <= tmp[0]) {
                                                                tmp[0] = states[0];
                                                                if (states[2] > tmp[2]) {
                                                                    tmp[2] = states[2];
                                                                }
                                                                break;
                                                            }
                                                            if (states[1] <= tmp[1]) {
                                                                continue;
                                                            }
                                                            if (states[2] < tmp[2]) {
                                                                states[2] = tmp[2];
                                                            }
                                                            cache.remove(k);
                                                            if (--len != 0) {
                                                                k--;
                                                                continue;
                                                            }
                                                        }
                                                    } else if (states[0] < tmp[1]) {
                                                        if (states[1] <= tmp[1]) {
                                                            if (states[2] > tmp[2]) {
                                                                tmp[2] = states[2];
                                                            }
                                                            break;
                                                        }
                                                        if (states[1] <= tmp[1]) {
                                                            continue;
                                                        }
                                                        if (states[2] < tmp[2]) {
                                                            states[2] = tmp[2];
                                                        }
                                                        states[0] = tmp[0];
                                                        cache.remove(k);
                                                        if (--len != 0) {
                                                            k--;
                                                            continue;
                                                        }
                                                    } else if (states[0] != tmp[1]) {
                                                        if (states[0] <= tmp[1] || k < len - 1) {
                                                            continue;
                                                        }
                                                    } else {
                                                        if (states[2] < tmp[2]) {
                                                            states[2] = tmp[2];
                                                        }
                                                        states[0] = tmp[0];
                                                        cache.remove(k);
                                                        if (--len != 0) {
                                                            k--;
                                                            continue;
                                                        }
                                                    }
                                                    cache.add(k, states);
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    if (rangeList != null) {
                                        rangeList.clear();
                                    } else {
                                        rangeList = new Vector<>();
                                    }

                                    // When all members have ended, the whole text, 0..length-1, is
                                    // one range. A single-word text is added here directly,
                                    // because the r > 0 branch below skips it.
                                    if (reset) {
                                        r = textPartLength - 1;
                                        if (r == 0) {
                                            rangeList.add(new int[]{0, 0, anim_idxCount - 1});
                                        }
                                    }

                                    if (r > 0) {
                                        int[] states = textAnim.getFrameColors(idx_idx);
                                        int len;
                                        if (states != null) {
                                            len = states[0];
                                            // getFrameColors supplies the start offset in [0] and
                                            // an upper bound for r in [1].
                                            if (r > states[1]) {
                                                r = states[1];
                                            }
                                        } else {
                                            len = 0;
                                        }

                                        // When all members have ended, the final colour, font size
                                        // and highlight for an effect of type 1 are written into
                                        // offsets, using 3 floats per step. The whole span is then
                                        // added as a single range.
                                        if (reset) {
                                            if (textAnim != null && textAnim.getEffectType() == 1 && offsets[indexOfDrawnWord] != null) {
                                                if (textAnim.getLastTextColor() != null) {
                                                    offsets[indexOfDrawnWord][idx_idx * 3] = textAnim.getLastTextColor().d();
                                                }
                                                offsets[indexOfDrawnWord][idx_idx * 3 + 1] = textAnim.getLastFontSize();
                                                offsets[indexOfDrawnWord][idx_idx * 3 + 2] = textAnim.getLastHighlight();
                                            }
                                            rangeList.add(new int[]{len, r, anim_idxCount - 1});
                                        } else {
                                            // Otherwise the gaps between merged cache ranges
                                            // become rangeList entries. Each gap is tagged with
                                            // the member index of the range that follows it.
                                            int temp = cache.size();
                                            if (temp > 0) {
                                                for (int j = 0; j < temp; j++) {
                                                    int[] rangeIdx = cache.get(j);
                                                    if (rangeIdx[0] == len) {
                                                        len = rangeIdx[1];
                                                    } else {
                                                        rangeList.add(new int[]{len, rangeIdx[0] - 1, rangeIdx[2]});
                                                        len = rangeIdx[1];
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, textAnim, stepFrame, color);
                                } else {
                                    int idx_idx = idx - 2;
                                    graphics = applyFrameAnimations(graphics, stepFrame, baseIndex, indexOfDrawnWord, 2, idx_idx);

                                    if (allFinished
                                            && anim != null
                                            && anim.getEffectType() == 1 && offsets[indexOfDrawnWord] != null) {
                                        if (anim.getLastTextColor() != null) {
                                            offsets[indexOfDrawnWord][idx_idx * 3] = anim.getLastTextColor().d();
                                        }
                                        offsets[indexOfDrawnWord][idx_idx * 3 + 1] = anim.getLastFontSize();
                                        offsets[indexOfDrawnWord][idx_idx * 3 + 2] = anim.getLastHighlight();
                                    }

                                    int color = cellData[indexOfDrawnWord][idx_idx * 10 + 23] < 0x2 ? cellData[indexOfDrawnWord][idx_idx
                                            * 10 + 24] : 0x2d1;
                                    com.android.a.a.d.a transform = graphics.getTransform();
                                    boolean wasDirty = dirty;
                                    ae stepRect;
                                    if (!wasDirty && !animating2) {
                                        // Cache key: (word index + 1) in the high 16 bits and the
                                        // step in the low bits. The +1 keeps word 0 distinct from
                                        // an unkeyed 0. For example, word 2, step 3 gives 0x30003.
                                        int cid = (indexOfDrawnWord + 1 << 16) + idx_idx;
                                        ae rectCache = boundsCache.get(cid);
                                        if (rectCache == null) {
                                            stepRect = totalRect;
                                        } else {
                                            // Cached bounds are in shape space; fields 6 and 7 of
                                            // shapeFlags are the x and y offset added before
                                            // transforming.
                                            ae moved = new ae(rectCache.a + shapeFlags[indexOfDrawnWord][6],
                                                    rectCache.b + shapeFlags[indexOfDrawnWord][7],
                                                    rectCache.c, rectCache.d);
                                            stepRect = transform.a(moved).getBounds();
                                            if (totalRect != null) {
                                                totalRect.b(stepRect);
                                                stepRect = totalRect;
                                            }

                                            // On the final frame, the untransformed rect is also
                                            // unioned in when the effect shrank the shape or it
                                            // was not drawn, so stale pixels at full size are
                                            // repainted.
                                            if (clicked
                                                    && (transform.b() < 1.0 || transform.c() < 1.0 || !drawn)) {
                                                stepRect.b(moved);
                                            }
                                        }
                                    } else if (wasDirty) {
                                        stepRect = totalRect;
                                    } else {
                                        dirty = true;
                                        if (!clicked) {
                                            stepRect = totalRect;
                                        } else {
                                            int cid = (indexOfDrawnWord + 1 << 16) + idx_idx;
                                            ae rectCache = boundsCache.get(cid);
                                            if (rectCache != null) {
                                                ae moved = new ae(rectCache.a + shapeFlags[indexOfDrawnWord][6],
                                                        rectCache.b + shapeFlags[indexOfDrawnWord][7], rectCache.c, rectCache.d);

                                                float angle = rotation;
                                                ae rect2;
                                                // With a rotation, the bounds are measured both
                                                // without it and with it, and unioned, so both the
                                                // old and new orientations are repainted. The
                                                // transform is rotated back afterwards, leaving it
                                                // unchanged.
                                                if (angle != 0.0F) {
                                                    transform.c(-angle, centerX, centerY);
                                                    rect2 = transform.a(moved).getBounds();
                                                    transform.c(rotation, centerX, centerY);
                                                } else {
                                                    rect2 = null;
                                                }
                                                stepRect = transform.a(moved).getBounds();
                                                if (rect2 != null) {
                                                    stepRect.b(rect2);
                                                }
                                                // While an effect amount is active, the rect is
                                                // widened fivefold using d() and c() as width and
                                                // height.
                                                if (effectAmount != -1.0F) {
                                                    stepRect.b(stepRect.a(), stepRect.b(), stepRect.d() * 5.0, stepRect.c() * 5.0);
                                                }
                                                if (totalRect != null) {
                                                    totalRect.b(stepRect);
                                                    stepRect = totalRect;
                                                }
                                            } else {
                                                stepRect = totalRect;
                                            }
                                        }
                                    }
                                    if (clipEnabled) {
                                        if (graphics.getClip() == null) {
                                            d_2.a(graphics, clipRect);
                                        }
                                        if (dirty3) {
                                            restoreBackup();
                                        }
                                        if (allFinished) {
                                            if ((frameState[idx][0] & 0x4) != 0) {
                                                paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                            }
                                        } else {
                                            paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                        }
                                    } else if ((frameState[idx][0] & 0x1) != 0) {
                                        if (dirty3) {
                                            restoreBackup();
                                        }
                                        paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, anim, stepFrame, color);
                                    }
                                    totalRect = stepRect;
                                }
                            }
                        } else if (drawn) {
                            int idx_idx = idx - 2;
                            int type = cellData[indexOfDrawnWord][idx_idx * 10 + 20];
                            // These type tests are the same ones used for the static repaint
                            // below. They decide whether a step with no frame entry is still
                            // painted plainly.
                            if (type == -1 || type == 0xF000
                                    || (type & 0x21) == 1
                                    || (type & 0x28) == 40) {
                                if (graphics.getClip() == null) {
                                    d_2.a(graphics, clipRect);
                                }
                                if (dirty3) {
                                    restoreBackup();
                                }

                                // Assumes a cached rect exists for every step that passes the type
                                // test; a missing one throws and ends the frame via the outer
                                // catch.
                                ae cachedRect = boundsCache.get((indexOfDrawnWord + 1 << 16) + idx_idx);
                                ae shapeRect = trans.a(new ae(
                                        cachedRect.a + shapeFlags[indexOfDrawnWord][6],
                                        cachedRect.b + shapeFlags[indexOfDrawnWord][7],
                                        cachedRect.c, cachedRect.d)).getBounds();
                                if (totalRect != null) {
                                    totalRect.b(shapeRect);
                                    shapeRect = totalRect;
                                }

                                if (allFinished && textColor != null) {
                                    if (offsets[indexOfDrawnWord] != null) {
                                        offsets[indexOfDrawnWord][idx_idx * 3] = textColor.d();
                                    }
                                }
                                paintAnimatedParagraph(graphics, indexOfDrawnWord, idx_idx, null, null, cellData[indexOfDrawnWord][idx_idx
                                        * 10 + 23] < 0x2 ? cellData[indexOfDrawnWord][idx_idx * 10 + 24] : 0x2d1);
                                totalRect = shapeRect;
                            }
                        }

                        if (!dirty3 && colorResetPending) {
                            colorResetPending = false;
                            graphics.setComposite(com.android.a.a.c_2.d);
                            graphics.setColor(com.android.a.a.g.a);
                        }
                        d_2.a(graphics, saved);
                    }

                    // Once something is animating, the repaint clip is left to the whole animation
                    // area (see setShpeClip below) except on the final frame.
                    boolean skipClip = dirty && !clicked;
                    ae shapeRect;
                    boolean fullClip;
                    if (skipClip) {
                        this.dirtyRect = null;
                        shapeRect = null;
                        fullClip = false;
                    } else {
                        if (drawn && effectAmount == -1.0F) {
                            ae r2 = boundsMap.get(indexOfDrawnWord);
                            shapeRect = new ae(
                                    r2.a + shapeFlags[indexOfDrawnWord][6],
                                    r2.b + shapeFlags[indexOfDrawnWord][7],
                                    r2.c, r2.d);
                            if (lastTransform != null) {
                                ae rect;
                                if (clicked) {
                                    double scaleXLocal = lastTransform.b();
                                    double scaleYLocal = lastTransform.c();
                                    // On the final frame, the transform's scale is clamped to at
                                    // least 1 so the repaint covers the full-size shape. Note that
                                    // this modifies lastTransform in place.
                                    if (scaleXLocal < 1.0 || scaleYLocal < 1.0) {
                                        if (scaleXLocal < 1.0) {
                                            scaleXLocal = 1.0;
                                        }
                                        if (scaleYLocal < 1.0) {
                                            scaleYLocal = 1.0;
                                        }
                                        lastTransform.b(scaleXLocal, scaleYLocal);
                                    }

                                    float angle = rotation;
                                    if (angle != 0.0F) {
                                        lastTransform.c(-angle, centerX, centerY);
                                        rect = lastTransform.a(shapeRect).getBounds();
                                        lastTransform.c(rotation, centerX, centerY);
                                    } else {
                                        rect = null;
                                    }
                                } else {
                                    rect = null;
                                }
                                shapeRect = lastTransform.a(shapeRect).getBounds();
                                if (rect != null) {
                                    shapeRect.b(rect);
                                }
                            }
                        } else {
                            shapeRect = null;
                        }

                        if (totalRect != null) {
                            if (shapeRect != null) {
                                shapeRect.b(totalRect);
                                totalRect = shapeRect;
                            }
                            if (clicked) {
                                totalRect.b(boundsMap.get(Integer.valueOf(indexOfDrawnWord)));
                            }
                            shapeRect = totalRect;
                        }

                        // A 1-pixel margin on every side covers antialiased edges.
                        if (shapeRect != null) {
                            shapeRect.a(shapeRect.a - 1, shapeRect.b - 1, shapeRect.c + 2,
                                    shapeRect.d + 2);
                            fullClip = false;
                        } else {
                            ae r2 = boundsMap.get(indexOfDrawnWord);

                            shapeRect = new ae(
                                    r2.a + shapeFlags[indexOfDrawnWord][6] - 1,
                                    r2.b + shapeFlags[indexOfDrawnWord][7] - 1, r2.c + 2,
                                    r2.d + 2);
                            // Only the fallback box on a final dirty frame uses the full clipRect.
                            fullClip = clicked && dirty;
                        }

                        // Enlarge the repaint area around the shape
                        if (matrix != null) {
                            shapeRect.a -= shapeRect.c;
                            shapeRect.b -= shapeRect.d;
                            shapeRect.c = (int) (shapeRect.c + shapeRect.c * 3.0F);
                            shapeRect.d = (int) (shapeRect.d + shapeRect.d * 3.0F);
                        } else {
                            shapeRect.a -= shapeRect.c / 2;
                            shapeRect.b -= shapeRect.d / 2;
                            shapeRect.c = (int) (shapeRect.c + shapeRect.c * 1.5F);
                            shapeRect.d = (int) (shapeRect.d + shapeRect.d * 1.5F);
                        }
                    }

                    if (colorResetPending) {
                        colorResetPending = false;
                        graphics.setComposite(com.android.a.a.c_2.d);
                        graphics.setColor(com.android.a.a.g.a);
                    }

                    d_2.a(graphics);

                    // lengthMap gives an inclusive range of shape indexes that overlap this one.
                    // These shapes are repainted in their static state, inside the dirty clip.
                    int[] rangeIdx = lengthMap.get(indexOfDrawnWord);
                    if (rangeIdx != null)
                    {
                        graphics.setTransform(pendingTransform);
                        resetState();
                        if (!skipClip) {
                            if (dirtyRect == null) {
                                dirtyRect = shapeRect;
                            } else {
                                dirtyRect.b(shapeRect);
                            }
                        }

                        d_2.a(graphics, fullClip ? clipRect : dirtyRect);

                        for (int j = rangeIdx[0]; j <= rangeIdx[1]; j++) {
                            if (cellData[j] == null) {
                                // A shape without cell data is drawn directly. Shapes with cell
                                // data are repainted only for the parts that have no animation
                                // frame this time.
                                elements[j].draw(graphics, zoomX, zoomY, context, false, false, -1, 0);
                            } else if (cellData[j][0] != 0xFF00
                                    && (cellData[j][0] == 0xF000 || (cellData[j][0] & 0x21) != 0)
                                    && (cellData[j][0] & 0x28) != 32) {
                                int[][] frames = cachedFrames.get(j);
                                int id = cellData[j][10];
                                boolean flag = frames == null;
                                if ((flag || frames[0] == null && frames[1] == null)
                                        && (id == -1 || id == 0xF000 || (id & 0x21) == 1 || (id & 0x28) == 40)) {
                                    lineColor = null;
                                    fillColor = null;
                                    drawShape(graphics, j, cellData[j][13] < 0x2 ? cellData[j][14]
                                            : 0x2d1);
                                }
                                int len = cellData[j].length;
                                // Cell data has 20 header ints and then 10 per paragraph, so the
                                // count is len/10 - 2. For example, a length of 50 gives 3
                                // paragraphs.
                                int num = len > 0x14 ? (len / 10 - 2)
                                        : 0;
                                for (int r = 0; r < num; r++) {
                                    int type = cellData[j][r * 10 + 20];
                                    if ((flag || frames[r + 2] == null) && (type == -1 || type == 0xF000
                                            || (type & 0x21) == 1 || (type & 0x28) == 40)) {
                                        if (graphics.getClip() == null) {
                                            d_2.a(graphics, clipRect);
                                        }
                                        paintAnimatedParagraph(graphics, j, r, null, null, cellData[j][r * 10
                                                + 23] < 0x2 ? cellData[j][r * 10 + 24]
                                                : 0x2d1);
                                    }
                                }
                            }
                        }
                    } else {
                        if (!skipClip) {
                            // Fields 8 and 9 pack the scale as in indexMap. The low 4 digits / 100
                            // give the factor, so 10150 gives 1.5. The rect grows around its
                            // centre: x -= w*(f-1)/2.
                            int scaleXLocal = shapeFlags[indexOfDrawnWord][8], scaleYLocal = shapeFlags[indexOfDrawnWord][9];
                            if (scaleXLocal != 0 && scaleYLocal != 0) {
                                double factorX = scaleXLocal % 10000 / 100.0;
                                double factorY = scaleYLocal % 10000 / 100.0;
                                shapeRect.a = (int) (shapeRect.a - shapeRect.c * (factorX - 1.0) / 2.0);
                                shapeRect.b = (int) (shapeRect.b - shapeRect.d * (factorY - 1.0) / 2.0);
                                shapeRect.d = (int) (shapeRect.d * factorY);
                                shapeRect.c = (int) (shapeRect.c * factorX);
                            }

                            if (dirtyRect == null) {
                                dirtyRect = shapeRect;
                            } else {
                                dirtyRect.b(shapeRect);
                            }
                        }

                        graphics.setTransform(pendingTransform);
                    }

                    d_2.a((com.android.a.a.p) graphics, (Object) mainAnimation);
                }

                emo.layout.ColorHelper.inAnimation = false;
                // Media loading is deferred until after painting. Both request fields are always
                // cleared, even when pressedY is out of range for pageNames. Load errors are
                // ignored.
                if (currentIndex > 1 || pressedY != -1) {
                    try {
                        if (pageNames != null && pageNames.length > pressedY) {
                            playSound(currentIndex, pressedY != -1 ? pageNames[pressedY] : null,
                                    false);
                        }
                        currentIndex = -1;
                        pressedY = -1;
                    } catch (Exception e) {}
                }

                this.baseIndex++;
            }

            if (clicked && !finished2) {
                finishStep();
            }

            // The snapshot is taken before the union with the previous end frame. It becomes next
            // frame's endFrame, so every area is repainted exactly one frame after it was last
            // drawn.
            ae snapshot = dirtyRect != null ? new ae(dirtyRect.a, dirtyRect.b, dirtyRect.c, dirtyRect.d) : null;

            if (context == null) {
                finishStep();
                return;
            }
            if (endFrame != null) {
                if (dirtyRect != null) {
                    dirtyRect.b(endFrame);
                }
            }

            // The clip is set by priority: the pending full redraw uses null, a static frame uses
            // only the dirty area, and an animating frame uses the whole animation shape.
            if (needsRedraw2) {
                needsRedraw2 = false;
                animator.setShpeClip(null);
            } else if (!dirty) {
                animator.setShpeClip(dirtyRect);
            } else {
                animator.setShpeClip(mainAnimation);
            }

            endFrame = snapshot;

            if (clicked && finished2) {
                autoPlay = false;
                finishStep();

                // Showing ends automatically only when the last frame was reached by a trigger and
                // the play type is 2.
                if (isTriggered && document.clearElements().getPlayType() == 2) {
                    setShowing(false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private PlayTask playTask;
    private boolean showElements;
    private int keyMode;
    // choice: the per-page shape array of the pieces that declared EditableObject[] shapes (after dirtyRect, before count/bufferDepth/context, the slot where this piece declares elements) is elements: only elements is filled (buildShapeList), shapeFlags/cellData/dirtyFlags/rotations are sized from it and indexMap2 maps ids to its indexes, so their reads go to elements; the main piece's ShapeObject[] shapes stays read by drawShape/startMedia, which need ShapeObject members (setFillColor(g), setShapeColor, a ShapeObject target)
    private EditableObject[] elements;
    private PictureCache pictureCache;
    private int displayMode;
    private boolean pendingPlay;
    private boolean hasElementsVisible;
    public float opacity;
    public double delay2;

    @Override
    public void setListener(PlayListener listener) {
        this.listener = listener;
    }

    public void showPage(ShapeGroup2 currentPage, int animationStep) {
        displayPage(currentPage, animationStep, false);
    }

    /**
     * Saves the outgoing page's state, clears the shared canvas, then rebuilds every per-element
     * table for the new page. Callers get a repaint or an auto-advance flag at the end.
     */
    public void displayPage(ShapeGroup2 currentPage, int animationStep, boolean forceClear) {
        // The page-state cache exists only in modes 0 and 2; other modes release plans instead of
        // keeping them.
        if ((mode == 0 || mode == 2) && gMap == null)
            gMap = new Hashtable<>();
        // The outgoing page is stored under its hashCode. The same key is used below when reading
        // it back or dropping it, so those three places must agree.
        if (this.currentPage != null && (mode == 0 || mode == 2) && (looping == false || currentIndex2 != 0 || this.currentPage.isHidden() == false)) {
            int hash = this.currentPage.hashCode();
            SlideShowState state = gMap.get(hash);
            if (state == null)
                state = new SlideShowState();
            state.setAnimEndMap(animEndMap);
            state.setAnimStartMap(animStartMap);
            state.setCount(count);
            state.setBaseIndex(baseIndex);
            state.setPageMark(pageMark);
            state.setElementOrder(elementOrder);
            state.setMaxIndex(maxIndex);
            state.setCachedFrames(cachedFrames);
            state.setParaMap(paraMap);
            state.setFrameMap(frameMap);
            state.setIndexMap(indexMap);
            state.setHiddenShapes(hiddenShapes);
            state.setStepGroups(stepGroups);
            state.setCachedIndex(cachedIndex);
            state.setPlan(frameState);
            gMap.put(hash, state);
            if (looping)
                onStateSaved();
        }
        if (animator.animator != null)
            animator.animator.stop();
        if (this.currentPage != null) {
            Paint p2 = new Paint();
            // CLEAR wipes every pixel, including alpha. SRC then overwrites whatever lies beneath
            // without blending.
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            bitmapCanvas3.getCanvas().drawPaint(p2);
            p2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            // With pending animation steps, the overlay is rebuilt from the base bitmap plus
            // background, or taken from the animator's buffer. Otherwise the back buffer is copied
            // as it is.
            if (bufferDepth > 0) {
                if (animator == null || animator.getBufferImg() == null) {
                    // drawOverlay is lowered only while the background renders into the overlay
                    // canvas and is raised again straight after.
                    drawOverlay = false;
                    com.android.a.a.d_2.applyClip(bitmapCanvas3, clipRect);
                    bitmapCanvas3.drawImage(bitmapBuffer, 0, 0, null);
                    renderBackground(bitmapCanvas3, false);
                    drawOverlay = true;
                } else {
                    bitmapCanvas3.drawImage(animator.getBufferImg(), 0, 0, null);
                }
            } else {
                bitmapCanvas3.drawImage(backBuffer, 0, 0, null);
            }
        }
        pageNames = currentPage.getModel2().getNames();
        // Listener model, visibility flag and auto-advance are decided only when entering a page
        // at step 0.
        if (animationStep == 0) {
            if (controller != null)
                ((SlideGestureHandler)controller).setModel((Slide)currentPage);
            hasAnimation = currentPage.isVisibleFlag();
            finished2 = (pendingPlay == false && (document.clearElements().getPlayType() == 2 || (animating2 == false && currentPage.isShadowed())));
        }
        delayMs = -1;
        if (finished2) {
            // Play type 2 uses a fixed 2000 ms; otherwise the page's own value is used. This is
            // divided by the step count further down.
            delayMs = (document.clearElements().getPlayType() == 2) ? 2000 : currentPage.getLineMode();
        }
        if (this.currentPage != null && this.currentPage != currentPage)
            this.currentPage.reset();
        this.currentPage = currentPage;
        // With caching off, any saved state for the incoming page is dropped and its animation
        // objects are disposed, so the page is always rebuilt from scratch.
        if (cacheEnabled == false && gMap != null && (mode == 0 || mode == 2)) {
            int hash = currentPage.hashCode();
            SlideShowState state = gMap.get(hash);
            if (state != null) {
                AnimaticPlan fsModel = state.getPlan();
                if (fsModel != null) {
                    Vector<TextAnimation> animations = fsModel.getShapes();
                    int len = animations.size();
                    for (int i = 0; i < len; i++) {
                        animations.get(i).dispose();
                    }
                    fsModel.release();
                }
                state.release();
                gMap.remove(hash);
            }
        }
        if (view2 != null) {
            hasAnimations = document.isLocked();
        }
        clearCaches();
        // Outside modes 0 and 2 the plan and maps are owned only by this object, so they are
        // released. In modes 0 and 2 they may still be referenced from gMap, so they are only
        // unlinked here.
        if (mode != 0 && mode != 2 && frameState != null) {
            frameState.release();
        }
        frameState = null;
        stepGroups = null;
        shapeList = null;
        fonts = null;
        indexMap2 = null;
        count = 0;
        maxIndex = 0;
        baseIndex = 0;
        initialized = false;
        animations = null;
        cachedFrames = null;
        cachedIndex = null;
        if (mode != 0 && mode != 2) {
            if (paraMap != null) {
                paraMap.clear();
            }
            if (frameMap != null) {
                frameMap.clear();
            }
        }
        paraMap = null;
        frameMap = null;
        if (drawnCache == null)
            drawnCache = new Hashtable<>();
        PresentationModel model = document;
        boolean isPdf = (model != null && model.getDocumentInfo() != null) ? document.getDocumentInfo().isUpdateNeeded() : false;
        undoSlideEdits();
        SlideHelper.onPresentationOpened(currentPage);
        try {
            TextAnimUtilities.dolayoutObject(currentPage);
        } catch (Exception e) {
        }

        // 恢复上一页中临时排版过的文本对象
        if (renderer != null && elements != null && dirtyFlags != null) {
            int len = elements.length;
            for (int i = 0; i < len; i++) {
                if (dirtyFlags[i] == 1) {
                    SlideHelper.layoutTextShape(elements[i], renderer);
                    dirtyFlags[i] = 0;
                }
            }
        }
        renderer = null;
        Object[] buildResult = AnimaticBuilder.buildShapeList(currentPage, disableHelper);
        if (buildResult != null) {
            elements = (EditableObject[])buildResult[0];
            indexMap2 = (Hashtable<Integer, Integer>)buildResult[1];
        }
        // Fallback map from element id to its position in elements, used when the build returns
        // none.
        if (indexMap2 == null && elements != null) {
            indexMap2 = new Hashtable<>();
            int len = elements.length;
            for (int i = 0; i < len; i ++) {
                indexMap2.put(elements[i].getId(), i);
            }
        }
        // All per-element tables are sized from the new element count. With no elements they are
        // empty, and the loop does nothing.
        int len = elements == null ? 0 : elements.length;
        // Each element has 19 flag slots. Slot 0 marks a hyperlink, 5 a framed or composite kind,
        // 15 rotation tracking (1 or -1), and 18 a media kind (1 or 2).
        shapeFlags = new int[len][19];
        cellData = new int[len][];
        dirtyFlags = new int[len];
        captionTexts[0] = captionTexts[1] = captionTexts[2] = "";
        rotations = new double[len * 4];
        offsets = new float[len][];
        for (int i = 0; i < len; i++) {
            EditableObject editor = elements[i];
            if (editor.isRelayoutNeeded()) {
                editor.setController(document.getSpanX()); // choice: a shape to lay out again is attached to the presentation controller
                editor.setSkipLayout(false);
            }
            editor.setAdjuster(this);
            attachShape(editor);
            if (mode == 0 && editor.isDirty()) {
                editor.setDirty(false);
            }

            int shapeType = editor.getType();
            if (boundsMap == null) {
                boundsMap = new Hashtable<>();
            }
            if (boundsCache == null) {
                boundsCache = new Hashtable<>();
            }
            boolean frameOnly = editor.isFrameOnly();
            if (frameOnly) {
                shapeFlags[i][15] = -1;
            } else if (isRunning()) {
                shapeFlags[i][15] = (shapeType == 7 || shapeType == 1) ? 1 : -1;
            } else {
                shapeFlags[i][15] = (shapeType == 7 || (shapeType == 1 && editor.isChecked())) ? 1 : -1;
            }
            // Bounds are computed once per index. The hit box is grown by 5 on each side: x=10,
            // y=10, 100x50 becomes x=5, y=5, 110x60.
            if (boundsMap.get(i) == null) {
                com.android.a.a.ae bounds = createActionTarget(editor);
                bounds.setRect(bounds.getX() - 5.0, bounds.getY() - 5.0, bounds.getWidth() + 10.0, bounds.getHeight() + 10.0);
                boundsMap.put(i, bounds);
                editor.setUseCache(true);
                if (!frameOnly && shapeType != 22) {
                    bounds = ShapeUtils2.transformShape(editor.getOutlineShape(), zoomX, zoomY, context).getBounds();
                }
                editor.setUseCache(true);
                boundsCache.put(i, bounds);
                // Degrees are converted to radians: 90 becomes PI/2.
                rotations[i * 4] = editor.getRotation() * Math.PI / 180;
                if (shapeFlags[i][15] == 1) {
                    // Style code 1, 2 or 3 adds a quarter, half or three-quarter turn to the
                    // adjusted angle. A flip adds PI to both angles: 30 degrees with style 1 and a
                    // flip gives 210 and 300 degrees.
                    int tp = ChartAttributes.getStyle(editor.getStyleAttrs(), editor.getStyleIndex(), editor.getStyleMode());
                    rotations[i * 4 + 1] = rotations[i * 4];
                    if (tp != 0) {
                        if (tp == 1) {
                            rotations[i * 4  + 1] += Math.PI / 2;
                        } else if (tp == 2) {
                            rotations[i * 4  + 1] += Math.PI;
                        } else if (tp == 3) {
                            rotations[i * 4  + 1] += 3 * Math.PI / 2;
                        }
                    }
                    if (editor.getFlipState() > 0) {
                        rotations[i * 4] += Math.PI;
                        rotations[i * 4  + 1] += Math.PI;
                    }
                }
                com.android.a.a.d.n offsetPoint = editor.getOffsetPoint(zoomX, zoomY, new com.android.a.a.d.n.b(0.0F, 0.0F));
                if (offsetPoint != null) {
                    rotations[i * 4  + 2] = (float)offsetPoint.getX();
                    rotations[i * 4  + 3] = (float)offsetPoint.getY();
                }
            }
            // Slot 18 is 1 for type 8 in mode 0, or for a group in mode 0 holding a type 8 child.
            // It is 2 for audio media, whose editor is cast to PlayableMedia.
            if (mode == 0 && shapeType == 8) {
                shapeFlags[i][18] = 1;
            } else if (shapeType == 5 && ((PlayableMedia)editor.getEditor()).isAudio()) {
                shapeFlags[i][18] = 2;
            } else if (mode == 0 && editor.hasChildren()) {
                EditableObject[] children = editor.getChildren();
                for (EditableObject child : children) {
                    if (child.getType() == 8) {
                        shapeFlags[i][18] = 1;
                        break;
                    }
                }
            }

            if (frameOnly || shapeType == 3 || shapeType == 14 || shapeType == 9 || shapeType == 13 || shapeType == 21 || editor.hasChildren()) {
                shapeFlags[i][5] = 1;
            }

            // Text with state 0 or 1 is laid out against this page, and dirtyFlags records that so
            // the next page change can restore it. The first such element's cell state is kept as
            // the renderer.
            int state = editor.getCellState().getType();
            if (state == 0 || state == 1) {
                if (renderer == null) {
                    renderer = editor.getCellState();
                }
                dirtyFlags[i] = 1;
                SlideHelper.layoutTextShape(editor, (CellState)this.currentPage);
            }

            // Slot 15 is set again after the text layout above, using the same rules as before.
            if (frameOnly) {
                shapeFlags[i][15] = -1;
            } else if (isRunning()) {
                shapeFlags[i][15] = (shapeType == 7 || shapeType == 1) ? 1 : -1;
            } else {
                shapeFlags[i][15] = (shapeType == 7 || (shapeType == 1 && editor.isChecked())) ? 1 : -1;
            }
            PictureObject drawable = null;
            boolean group = editor.hasChildren();
            // Linked pictures are collected only when entering at step 0. For a group, the search
            // stops at the first child whose picture is linked.
            if ((shapeType == 0 || group) && animationStep == 0) {
                if (group) {
                    EditableObject[] children = editor.getChildren();
                    if (children != null) {
                        int len2 = children.length;
                        for (int j = 0; j < len2; j++) {
                            if (children[j].getShapeType() == 0) {
                                SolidObjectEditor oleObject = children[j].getEditor();
                                if (oleObject instanceof PictureObject) {
                                    drawable = (PictureObject)oleObject;
                                    if (drawable != null && drawable.isLinked()) {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    drawable = (PictureObject)editor.getEditor();
                }
                if (drawable != null && drawable.isLinked()) {
                    if (animatedIndexes == null) {
                        animatedIndexes = new Vector<Integer>();
                        animatedMap = new Hashtable<Integer, Integer>();
                    }
                    // A new step record holds 20 ints, all -1 except indices 4, 5, 14 and 15,
                    // which are set to 721.
                    if (cellData[i] == null) {
                        cellData[i] = new int[20];
                        Arrays.fill(cellData[i], -1);
                        cellData[i][15] = cellData[i][14] = cellData[i][5] = cellData[i][4] = 721;
                    }
                    animatedIndexes.add(i);
                    animatedMap.put(i, i);
                }
            }
            if (group) {
                EditableObject[] children = editor.getChildren();
                int len2 = children == null ? 0 : children.length;
                for (int j = 0; j < len2; j++) {
                    if (children[j].isDirty()) {
                        children[j].setDirty(false);
                    }
                    // For groups and type 21, once any child has a hyperlink, slot 0 stays 1 for
                    // the remaining children.
                    if (shapeFlags[i][0] != 1) {
                        shapeFlags[i][0] = hasHyperlink(children[j]) ? 1 : 0;
                    }
                }
            } else if (shapeType == 21) {
                EditableObject[] children = editor.getChildren();
                int len2 = children == null ? 0 : children.length;
                for (int j = 0; j < len2; j++) {
                    if (children[j].isDirty()) {
                        children[j].setDirty(false);
                    }
                    if (shapeFlags[i][0] != 1) {
                        shapeFlags[i][0] = hasHyperlink(children[j]) ? 1 : 0;
                    }
                }
            } else {
                shapeFlags[i][0] = hasHyperlink(editor) ? 1 : 0;
            }
        }
        // When the document info reports that an update is needed, the slide visibility is left
        // unchanged.
        if (!isPdf) {
            setSlideVisible(false);
        }
        AttributeTable attrs = this.currentPage.getDocument7();
        int index = this.currentPage.getScrollY();
        if (attrs != null && FillAttrKit.isFillTransparent(attrs, 268435479, index) && (FillAttrKit.getFillEffectIndex(attrs, 268435479, index) == 3) && (FillAttrKit.getFillType(attrs, 268435479, index) == 2)) {
            clipRegion = FillAttrKit.buildPaint(attrs, 268435479, index, new com.android.a.a.ae(0, 0, canvasWidth, canvasHeight));
        } else {
            clipRegion = this.currentPage.createBackgroundPaint(new com.android.a.a.ae(0, 0, canvasWidth, canvasHeight), 0); // choice: the page background paint with no flags, as getBackgroundPaint(shape) builds it
        }
        counter = this.currentPage.getFillMode();
        frameState = new AnimaticPlan(this.currentPage, this, shapeFlags, cellData, clipRect, zoomX, zoomY, boundsMap, boundsCache, disableHelper, displayMode, sFrameIndex);
        // Step buffering happens only when the document is locked; otherwise bufferDepth is 0 and
        // no steps are drawn ahead.
        bufferDepth = hasAnimations ? frameState.getStepCount() : 0;
        buildShapeMaps();
        hasElements = bufferDepth + frameState.getEntryCount() > 0 || animatedIndexes != null;
        if (hasElements) {
            saveSnapshot(-1);
            frameState.setStates(cellData);
            if (finished2) {
                // The page delay is spread over the steps plus the page itself: 2000 ms with 3
                // steps gives 500 ms each.
                delayMs = (bufferDepth == 0) ? delayMs : delayMs / (bufferDepth + 1);
            }
            dirtyRect = null;
            if (hiddenShapes != null) {
                hiddenShapes.clear();
                hiddenShapes = null;
            }
        }
        // Replaces the freshly built tables with the saved ones. The step count goes up by one,
        // and baseIndex is always 0 because animating is true here.
        if (animating && this.currentPage != null) {
            if (gMap != null && (mode == 0 || mode == 2)) {
                int hash = this.currentPage.hashCode();
                SlideShowState state = gMap.get(hash);
                if (cacheEnabled && state != null) {
                    animEndMap = state.getAnimEndMap();
                    animStartMap = state.getAnimStartMap();
                    count = state.getCount() + 1;
                    baseIndex = animating ? 0 : state.getBaseIndex();
                    pageMark = state.getPageMark();
                    elementOrder = state.getElementOrder();
                    maxIndex = state.getMaxIndex();
                    paraMap = state.getParaMap();
                    frameMap = state.getFrameMap();
                    indexMap = state.getIndexMap();
                    hiddenShapes = state.getHiddenShapes();
                    stepGroups = state.getStepGroups();
                    cachedIndex = state.getCachedIndex();
                    frameState = state.getPlan();
                    cachedFrames = frameState.getEntryTable();
                    shapeList = frameState.getShapes();
                    animating = true;
                    rollback();
                }
            }
        }
        // Auto-advancing pages take the flag path; all others are painted straight away.
        if (finished2) {
            applyFlag(true);
        } else {
            paintFrame(true, forceClear);
        }
        animator.setBackImageAndRedraw(backBuffer, false);
        wrapCounter();
    }

    /**
     * Steps back one animation step, or to the previous shown page. Before the first page, it
     * shows a tip or wraps to the last page.
     */
    public void playPrevious(boolean forceClear) {
        int tmpIndex = currentIndex2 - 1;
        if (isHiddenUpTo(tmpIndex)) {
            showTip(R.string.yozo_pg_play_first_tip);
            return;
        } else {
            baseIndex = 0;
            minStep = 0;
            paused = false;
            initialized = false;
            if (currentIndex2 < 0) {
                if (pageIndexes != null) {
                    int len = pageIndexes.length;
                }
                return;
            }
            pendingPlay = true;
            ShapeGroup2 model;
            // If the current page still has played steps, only the last step is undone and the
            // page stays.
            if (!forceClear && getCount() > 0) {
                finishStep();
                advance(false, false, true);
                animating = true;
                dirtyRect = null;
                rollback();
                drawBackImage();
                clearPending();
            } else {
                int lastPage;
                if (currentIndex2 == 0) {
                    clearPending();
                    // From the first page, wrapping to the last entry of pageIndexes happens only
                    // when looping is set and touch is off.
                    if (looping && !view2.touchEnabled) {
                        finishStep();
                        elapsed = currentIndex2;
                        advance(false, true, true);
                        animating = true;
                        advancing = false;
                        lastPage = pageIndexes[currentIndex2 = pageIndexes.length - 1];
                        // pageIndexes holds 1-based slide numbers, while getSlideByIndex takes
                        // 0-based ones, hence the minus one.
                        model = document.getSlideByIndex(lastPage - 1);
                        if (model.isHidden() && !isTwoStep) {
                            if (!allStepsDone()) {
                                previousStep();
                            } else {
                                showPage(model, mode);
                                renderPage(null, bitmapBuffer, lastPage - 1);
                            }
                            return;
                        }
                    } else {
                        setDisplayState(0);
                        showTip(R.string.yozo_pg_play_first_tip);
                        return;
                    }
                } else {
                    elapsed = currentIndex2;
                    advance(false, true, true);
                    finishStep();
                    animating = true;
                    advancing = false;
                    lastPage = pageIndexes[--currentIndex2];
                    model = document.getSlideByIndex(lastPage - 1);
                    clearPending();
                    if (model == null) {
                        back();
                        return;
                    }
                    if ((!view2.touchEnabled || !allStepsDone()) && model.isHidden() && !allStepsDone()) {
                        // Walks back over consecutive hidden slides to the nearest slide that is
                        // not hidden. The value can drop below 0 when every earlier slide is
                        // hidden.
                        int pageCount = currentIndex2 - 1, pages;
                        ShapeGroup2 page;
                        // 向前跳过连续的隐藏幻灯片
                        for (pages = pageCount; pages >= 0 && (page = document.getSlideByIndex(pageIndexes[pages] - 1)) != null && page.isHidden(); pages--) // choice: pages is a show position (gotoSlide below), mapped through pageIndexes as isHiddenUpTo and playSlide's hidden run do; below 0 the walk stops as getSlideByIndex(-1) stopped it
                            ;
                        gotoSlide(pages);
                        return;
                    }
                }
                showPage(model, mode);
                renderPage(null, bitmapBuffer, lastPage - 1);
            }
            // Callback 27 reports the new page index, passed as both arguments.
            MainApp.getInstance().callBack(27, currentIndex2, currentIndex2);
            return;
        }
    }

    protected void onPageChanged(boolean changed, int pageIndex) {
    }

    public void setRenderState(boolean state, SlideCollection collection) {
        ready = state;
        timerTask = collection;
        view2.restart();
        if (view2 != null) {
            view2.invalidate();
        }
    }

    public void setPageIndexes(int[] pageIndexes) {
        this.pageIndexes = pageIndexes;
    }

    /**
     * A shape with no step record is always selectable. Otherwise flag 65280 blocks selection. Any
     * other first flag except 61440 must have bit 0x01 or 0x20 set, and must not have 0x20 without
     * 0x08. The flag at index 10 then has to be -1, 61440, bit 0x01 without 0x20, or both 0x20 and
     * 0x08.
     */
    protected boolean canSelect(EditableObject shape) {
        if (shape != null) {
            int index = getStepIndex(shape.getId());
            if (cellData[index] == null) {
                return true;
            }
            int first = cellData[index][0];
            if (first == 65280 || first != 61440 && (first & 0x21) == 0 || (first & 0x28) == 32) {
                return false;
            }
            int next = cellData[index][10];
            if (next == -1 || next == 61440 || (next & 0x21) == 1 || (next & 0x28) == 40) {
                return true;
            }
        }
        return false;
    }

    /**
     * Step flags sit every 10 ints from index 20. playlet must be below length/10 - 2, so a 40-int
     * record allows playlets 0 and 1, read at 20 and 30. Out-of-range or missing records count as
     * selectable, and a null shape never does.
     */
    protected boolean canSelectStep(EditableObject shape, int playlet) {
        if (shape != null) {
            int index = getStepIndex(shape.getId());
            if (cellData != null && index >= 0 && index < cellData.length && cellData[index] != null && playlet < cellData[index].length / 10 - 2) {
                int stepFlag = cellData[index][playlet * 10 + 20];
                if (stepFlag != -1 && stepFlag != 61440 && (stepFlag & 33) != 1 && (stepFlag & 40) != 40) {
                    return false;
                }

                // A step flag of -1 falls back to the first flag, checked against the same rule.
                if (stepFlag == -1) {
                    int firstFlag = cellData[index][0];
                    if (firstFlag != -1 && firstFlag != 61440 && (firstFlag & 33) != 1 && (firstFlag & 40) != 40) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }
    private static com.android.a.a.ae[] viewRects;
    public com.android.a.a.q graphics;
    public boolean ended;
    protected boolean highlighted;
    protected boolean objectPlaying;
    public int pageOffset;
    private int pageLeft;
    private int pageTop;
    private int currentSlide;
    private boolean stateReset;
    private int stepCount;
    private boolean resumed;
    private boolean resetPending;
    private com.android.a.a.d.n origin;
    private emo.editor.control.EditableObject[] extraShapes;
    private com.android.a.a.ae screenRect;
    private int[][] shapeStates;
    private boolean blocked;
    private int fillMode;
    private int resumeState;
    private emo.commonkit.link.FileLink pageLink;
    private boolean running;
    private ValueAnimator valueAnimator;
    private boolean resumeAnimator;
    private boolean busy;
    private boolean relayouting;
    private boolean delayedResume;
    private boolean pauseRequested;
    private Hashtable<Integer, SlideShowState> showStates;
    private boolean exiting;
    private Toast tipToast;
    public int lastSlide = -1;
    private int startSlide = -1;
    private List<Integer> playedSlides = new ArrayList<>();
    private boolean firstStep = true;
    public com.android.a.a.d.a transform = new com.android.a.a.d.a();

    protected int handleAction(int trigger, boolean immediate) {
        int result = -1;
        // A click is ignored when the active shape has state flag 13 set to 1.
        if (trigger == 0) {
            // choice: the clicked shape is hitPart, set by hitTest (see below)
            int activeShape = this.hitPart;
            // choice: the per-shape flag table is shapeFlags (same slot after bufferDepth/origin; hitTest tests the same slot 13)
            if (activeShape != -1 && shapeFlags[activeShape][13] == 1) {
                return -1;
            }
        }
        // choice: piece 11's click/hover settings are piece 7's clickAction/endBorder slots (the action styles hitTest sets)
        ShapeStyle setting;
        if (trigger == 0) {
            setting = this.clickAction;
        } else if (trigger == 1) {
            setting = endBorder;
        } else {
            setting = null;
        }
        // without an action setting the page hyperlink is used instead
        int useDefault;
        if (setting != null && (setting.getState() != 0 || setting.isAnimated() || setting.hasSound())) {
            useDefault = 0;
        } else {
            useDefault = 1;
        }
        if (useDefault == 0) {
            if (setting.hasSound()) {
                setting.stopSound();
                setting.playSound();
            }
            if (setting.isAnimated()) {
                if (trigger == 1) {
                    highlighted = true;
                    // keep the highlight on screen for a moment
                    for (int i = 0; i < 40000000; i++) {}
                    highlighted = false;
                } else if (highlighted) {
                    highlighted = false;
                }
            }
        }
        int action;
        if (useDefault != 0) {
            action = 1;
        } else {
            action = setting.getState();
        }
        PresentationLoader loader;
        AnimaticController target;
        if (action == 1) {
            int jump;
            if (useDefault == 0) {
                jump = setting.getMode();
                if (jump == 11) {
                    emo.commonkit.link.FileLink link = setting.getPaint();
                    if (link != null && link.getLinkType() == 1 && link.getMode() == 2) {
                        jump = link.getBorderStyle();
                    }
                    // Jump 4 taken from an action setting is turned into 5, which does nothing.
                    // Going back therefore only happens through the page hyperlink.
                    if (jump == 4) {
                        jump = 5;
                    }
                }
            } else {
                // choice: the page hyperlink is hyperlink, which hitTest sets (the shape's or text area's FileLink) just before the gesture handler calls handleAction, returning 1 for a hyperlink hit with no click action; this piece declares it as pageLink in the parallel slot (FileLink after the click/hover settings, as hyperlink follows the click/hover styles), which nothing sets
                emo.commonkit.link.FileLink pageLink = this.hyperlink;
                if (pageLink == null) {
                    return -1;
                }
                if (pageLink.getLinkType() == 1 && this.hyperlink.getMode() == 2) {
                    jump = this.hyperlink.getBorderStyle();
                } else {
                    jump = -1;
                }
            }
            if (jump == 0) {
                // A "next" jump on the last slide does nothing unless the show loops.
                if (currentIndex2 >= pageIndexes.length - 1 && !looping) {
                    return 0;
                }
                setDisplayState(1);
                setAnimating(true);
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
                emo.commonkit.link.FileLink link;
                if (useDefault != 0) {
                    link = this.hyperlink;
                } else {
                    link = setting.getPaint();
                }
                if (link == null) {
                    return -1;
                }
                int linkKind = link.getLinkType();
                int targetKind = link.getMode();
                if (linkKind == 1 && targetKind == 2) {
                    SlideHelper.openLink(link);
                } else if (!TextUtils.isEmpty(link.getPath()) && link.getPath().startsWith("http")) {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setData(Uri.parse(link.getPath()));
                    activity.startActivity(intent);
                }
                MainApp.getInstance().callBack(645, link.getResolvedPath(), link.getPath());
                Log.d("\u8d85\u94fe\u63a5--AbsoluteAddress", link.getResolvedPath());
                Log.d("\u8d85\u94fe\u63a5--HyperlinkAddress", link.getResolvedPath());
                return 0;
            }
            // link to a slide of another presentation
            emo.commonkit.link.FileLink link;
            if (useDefault != 0) {
                link = this.hyperlink;
            } else {
                link = setting.getPaint();
            }
            if (link == null) {
                return -1;
            }
            int docId = link.getCount();
            emo.presentation.view.PresentationView view = this.document.getView();
            emo.pg.model.PresentationModel linked;
            if (view == null) {
                linked = null;
            } else {
                linked = view.getPresentation();
            }
            int slideId = link.getSize();
            int slideIndex;
            if (linked != null) {
                slideIndex = linked.findSlideIndex(slideId);
            } else {
                slideIndex = 0;
            }
            emo.pg.model.PresentationModel document = this.document;
            if (document == linked) {
                setDisplayState(1);
                jumpTo(slideIndex, true);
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
                int showCount = slideShowManager == null ? 0 : slideShowManager.getSlideCount();
                int showIndex = -1;
                for (int i = 0; i < showCount; i++) {
                    if (showName.equalsIgnoreCase(slideShowManager.getSlideName(i))) {
                        showIndex = i;
                    }
                }
                if (showIndex != -1) {
                    SlideView showView = slideShowManager.getSlide(showIndex);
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
                        projector.jumpTo(slideIndex, true);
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
                jumpTo(this.document.findSlideIndex(slideId), true);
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
            int showCount = slideShowManager == null ? 0 : slideShowManager.getSlideCount();
            int showIndex = -1;
            for (int i = 0; i < showCount; i++) {
                if (showName.equalsIgnoreCase(slideShowManager.getSlideName(i))) {
                    showIndex = i;
                }
            }
            if (showIndex != -1) {
                SlideView showView = slideShowManager.getSlide(showIndex);
                showView.requestFocus();
                AnimaticController projector = showView.getProjector();
                int active;
                if (projector == null) {
                    active = -1;
                } else {
                    active = projector.getActiveIndex();
                }
                if (active != -1 && (active != slideId || projector.ended)) {
                    projector.jumpTo(presentations[found].findSlideIndex(slideId), true);
                }
                loader.close();
                return 0;
            }
            target = new AnimaticController(presentations[found], 0);
            SlideView targetView = target.getSlideView();
            // The new show is published as the current show before it is launched at the end of
            // the method.
            emo.presentation.view.PresentationView.slideShow = targetView;
            targetView.setStartSlide(presentations[found].findSlideIndex(slideId));
            targetView.setSlideShowFileName(showName);
        } else {
            // Other than jumps, only action 4 is handled, and only with an active shape and the
            // PLAY verb. Everything else returns 0.
            // choice: the shape under the click is hitPart, which hitTest sets just before the gesture handler calls handleAction; this piece declares it as activeShape in the same field slot (after pageIndexes), and the render passes leave activeShape at -1
            // choice: the object action's verb is the style's name, which the action-4 writers set (DocConvertUtil.applyHyperlink, ColorRegistry playMedia, PresentationController media insert)
            if (action != 4 || this.hitPart == -1 || !emo.resource.shape.action.ActionKeys.PLAY.equals(setting.getName())) {
                return 0;
            }
            emo.editor.control.EditableObject shape = elements[this.hitPart];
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
                                file = findMediaFile(editor, path, true);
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
                    startMedia(this.hitPart, false, -1, false);
                    return 0;
                }
                return -1;
            }
            // embedded presentation object
            emo.editor.control.SolidObjectEditor editor = shape.getEditor();
            if (editor == null) {
                return -1;
            }
            String path = ((emo.ole.embed.EmbeddedPicture) editor).resolveOutputPath();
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
        if (!animator.isSurfaceReady()) {
            return;
        }
        int current = document.getCurrentIndex();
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
            this.currentIndex2 = index;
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
                setAnimating(true);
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
                    Slide page = document.getSlideByIndex(later[index] - 1);
                    if (page != null && !page.isHidden()) {
                        animator.preloadPage(page, (float) zoomX, (float) zoomY);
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
        double pageWidth = document.getSlideWidth() / 1000 * emo.commonkit.MeasureUtil.pixelsPerPoint;
        double pageHeight = document.getSlideHeight() / 1000 * emo.commonkit.MeasureUtil.pixelsPerPoint;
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
        zoomX = Math.round(this.canvasWidth / pageWidth * 100.0) / 100.0;
        zoomY = Math.round(this.canvasHeight / pageHeight * 100.0) / 100.0;
        com.android.a.a.ae clipRect = this.clipRect;
        if (clipRect == null) {
            this.clipRect = new com.android.a.a.ae(0, 0, this.canvasWidth, this.canvasHeight);
        } else {
            clipRect.setBounds(0, 0, this.canvasWidth, this.canvasHeight);
        }
    }

    /**
     * exiting is set before playback stops so that other code can check isCancelled while the show
     * is being torn down.
     */
    public synchronized void exitShow(boolean notify) {
        exiting = true;
        stopPlayback(true, true, false, false);
        setRunning(notify);
    }

    public boolean hasHyperlink(emo.editor.control.EditableObject shape) {
        Vector hyperlinkArea = TextAnimUtilities.getHyperlinkArea(shape);
        boolean result = true;
        if (hyperlinkArea != null) {
            return true;
        }
        ShapeStyle clickAction = shape.getClickAction();
        if (clickAction != null) {
            int action = clickAction.getState();
            int effect = !clickAction.isAnimated() && !clickAction.hasSound() ? 0 : 1;
            if (action > 0 || effect != 0) {
                return true;
            }
        }
        ShapeStyle hoverAction = shape.getHoverAction();
        if (hoverAction != null) {
            int action = hoverAction.getState();
            int effect = !hoverAction.isAnimated() && !hoverAction.hasSound() ? 0 : 1;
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
            jumpTo(index, false);
        }
    }

    public void resumePlay(boolean immediate) {
        pauseRequested = false;
        if (!ended && this.playState == 1) {
            // A delayed resume continues the paused timeline. Otherwise the step buffer is redrawn
            // and the timeline resumes, either immediately or normally.
            if (delayedResume) {
                delayedResume = false;
                resumeState = 3;
                animator.animator.resumePaused();
            } else {
                resumeState = 2;
                resumed = true;
                if (baseIndex == 0 || resetPending) {
                    resetPending = false;
                    resetStepState();
                }
                animator.setBackImageAndRedraw(backBuffer, false);
                if (immediate) {
                    animator.animator.resumeImmediately();
                } else {
                    animator.animator.resume();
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
        ReleasableHandler handler = controller;
        if (handler != null) {
            ((SlideGestureHandler) handler).reset(complete);
            getRenderInfo().reset();
        }
    }

    @Override
    public emo.editor.control.EditableObject[] getShapes() {
        return elements;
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
        // the new screen size. The show is then relaunched from the slide on show.
        relayouting = true;
        finishStep();
        resetPageState();
        int viewWidth = MainApp.getInstance().getViewWidth();
        int iHeight = MainApp.getInstance().getIHeight();
        com.android.a.a.ae screen = screenRect = new com.android.a.a.ae(0, 0, viewWidth, iHeight);
        viewRects = new com.android.a.a.ae[]{new com.android.a.a.ae(0, 0, screen.c, screenRect.d), new com.android.a.a.ae(0, 0, screenRect.c, screenRect.d)};
        setViewSize(screenRect.c, screenRect.d);
        setViewSize(viewWidth, iHeight);
        // Graphics are disposed before their buffers are flushed, so nothing keeps drawing into a
        // flushed bitmap.
        // choice: the paint origin is context: the relayout piece declares origin in the field slot (after bufferDepth, DoublePoint) where the render pieces declare context, which nothing else resets
        context.setLocation(0.0, 0.0);
        emo.commonkit.font.FontGraphics pageGraphics = this.bitmapCanvas;
        if (pageGraphics != null) {
            pageGraphics.disposeView();
            this.bitmapCanvas.dispose();
            this.bitmapCanvas = null;
        }
        emo.commonkit.font.FontGraphics overlayGraphics = this.bitmapCanvas2;
        if (overlayGraphics != null) {
            overlayGraphics.disposeView();
            this.bitmapCanvas2.dispose();
            this.bitmapCanvas2 = null;
        }
        com.android.a.a.e.e bitmapBuffer = this.bitmapBuffer;
        if (bitmapBuffer != null) {
            bitmapBuffer.flush();
            this.bitmapBuffer = null;
        }
        com.android.a.a.e.e stepBuffer = this.backBuffer;
        if (stepBuffer != null) {
            stepBuffer.flush();
            this.backBuffer = null;
        }
        com.android.a.a.e.e backBuffer = this.bitmapBuffer3;
        if (backBuffer != null) {
            backBuffer.flush();
            this.bitmapBuffer3 = null;
        }
        clearBuffers();
        // choice: relaunch from pageIndex, the shown slide's index that renderFrame sets
        view2.setStartSlide(pageIndex);
        relayouting = false;
        launch(false, null);
    }

    public void enableAutoNext() {
        autoAdvance = true;
    }

    /** On the last page with no step left, or only hidden slides after it (the right tap's test). */
    private boolean isLastVisibleSlide() {
        return getActiveIndex() + 1 >= getPageOffsets().length && (getTotalSteps() <= 0 || (isLastStep() && isAtEnd()))
                || isHiddenFrom(getActiveIndex() + 1);
    }

    public void finishOrNext() {
        if (isLastVisibleSlide()) {
            showTip(R.string.yozo_pg_play_last_tip);
            return;
        }
        setAnimating(false);
    }

    public void previousStep() {
        playPrevious(false);
    }

    public boolean isCancelled() {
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
    private static final int INDEX_DURATION     = 3;
    private static final int INDEX_X            = 6;
    private static final int INDEX_Y            = 7;
    private static final int INDEX_W            = 8;
    private static final int INDEX_H            = 9;
    private static final int INDEX_DURATION2    = 13;
    private PathView pathView;
    public boolean mirrored;
    /** Hit bounds of the frame shapes, built lazily by getBounds2. */
    private com.android.a.a.ag[] frameBounds;

    /** The shapes whose hit bounds getBounds2 returns, index for index. */
    public EditableObject[] getFrames() {
        return fonts;
    }

    public com.android.a.a.ag[] getBounds2() {
        if (fonts == null)
            return null;

        // Bounds are built lazily once and then reused until the array is replaced.
        if (frameBounds == null) {
            int length = fonts.length;

            frameBounds = new com.android.a.a.ag[length];
            for (int i = 0; i < length; i++) {
                if (fonts[i] == null)
                    continue;
                // Entries with a null object stay null in the returned array.
                frameBounds[i] = boundsCache.get(getStepIndex(fonts[i].getId()));
                // 缓存中没有时根据对象形状计算边界
                if (frameBounds[i] == null)
                    frameBounds[i] = ShapeUtils2.transformShape(fonts[i].getOutlineShape(), zoomX, zoomY, context).getBounds();
            }
        }

        return frameBounds;
    }

    public int getCount() {
        return count;
    }

    public boolean isReady() {
        return hasAnimations;
    }

    public SlideView getSlideView() {
        return view2;
    }

    protected void applyPendingOffsets() {
        if (cachedIndex != null) {
            int length = cachedIndex.length;
            for (int i = 0; i < length; i++) {
                int index = cachedIndex[i];

                int[] cellData = this.cellData[index];
                if (cellData != null) {
                    // 每组三项中，第一项小于 2 时用第三项覆盖第二项
                    if (cellData[INDEX_DURATION] < 2) {
                        cellData[INDEX_DURATION + 1] = cellData[INDEX_DURATION + 2];
                    }
                    if (cellData[INDEX_DURATION2] < 2) {
                        cellData[INDEX_DURATION2 + 1] = cellData[INDEX_DURATION2 + 2];
                    }

                    int stepsCount = cellData.length;
                    // Each repeating group after the first 20 entries spans 10 ints, with the flag
                    // at offset 23 and its pair at 24 and 25; a 45-entry array gives 45/10-2 = 2
                    // groups, checked at 23 and 33. Arrays of 20 or fewer entries skip this loop.
                    int count = stepsCount > 20 ? stepsCount / 10 - 2 : 0;
                    for (int i2 = 0; i2 < count; i2 ++) {
                        int n = i2 * 10;
                        // Same rule as the two fixed slots above: a flag below 2 makes the next
                        // entry take the value two past the flag.
                        if (cellData[n + 23] < 2) {
                            cellData[n + 24] = cellData[n + 25];
                        }
                    }
                }

                // Both the offsets and the bounds refresh are skipped when there are no pending
                // offsets.
                if (indexMap != null && indexMap.size() > 0) {
                    int[] pos = indexMap.get(index);
                    if (pos != null) {
                        shapeFlags[index][INDEX_X] += pos[0];
                        shapeFlags[index][INDEX_Y] += pos[1];
                        // Offsets with more than two entries must carry four, as width and height
                        // are then read from slots 2 and 3.
                        if (pos.length > 2) {
                            shapeFlags[index][INDEX_W] += pos[2];
                            shapeFlags[index][INDEX_H] += pos[3];
                        }
                    }

                    if (idMap != null) {
                        Integer value = idMap.get(index);
                        if (value != null && frameBounds != null) {
                            // Translates the cached bounds by the full current position, not just
                            // the pending offset, so it runs after the position is updated.
                            frameBounds[value] = com.android.a.a.d.a.getTranslateInstance(shapeFlags[index][INDEX_X], shapeFlags[index][INDEX_Y]).createTransformedShape(
                                    frameBounds[value]);
                        }
                    }
                }
            }

            // Offsets are consumed once; clearing them keeps a later call from adding the same
            // shift again.
            if (indexMap != null) {
                indexMap.clear();
            }
        }
    }

    /** Whether the show loops (runs again from the start when it ends). */
    public boolean isLooping() {
        return this.looping;
    }

    // ---- Frame state left by the effect of the frame being painted (see TextAnimation.applyFrame) ----

    public String text;
    public int repeatCount;
    public int repeatOption;
    public int highlight;
    /** 2 while an entrance effect of the frame plays, 0 otherwise. */
    public int effectKind;
    public boolean hasComposite;
    public int lastFrame;
    public int currentFrame;
    public float pathAngle;
    public int flags;
    public boolean fillVisible = true;
    public boolean outlineVisible = true;
    public float bitmapX;
    public float bitmapY;
    public boolean textEffect;
    public boolean holdLastFrame;
    /** True when the slides advance by their timings. */
    public boolean autoMode;

    /** Whether frames built before can be used again (the show replays them). */
    public boolean isRepeat() {
        return this.cacheEnabled;
    }

    /** The loop the show is in, counted from 0. */
    public int getLoopValue() {
        return this.loopIndex;
    }

    /** True when the show plays inside the editor (no play activity). */
    public boolean isPreview() {
        return this.activity == null;
    }

    public Hashtable<Integer, Integer> getIndexMap() {
        return this.idMap;
    }

    public int getSlideCount() {
        return this.document == null ? 0 : this.document.getPlaySlideCount();
    }

    public void beginShow(boolean fromButton) {
        start();
    }

    public boolean hasPrevStep() {
        return this.currentIndex2 > 0;
    }

    public boolean isPlaying() {
        return this.started;
    }

    public void setPlaying(boolean playing) {
        this.started = playing;
    }

    /** Starts the show in its view, from the view's start slide. */
    public void launch(boolean newShow, PlayListener listener) {
        if (listener != null) {
            setListener(listener);
        }
        this.started = true;
        if (this.view2 != null) {
            this.view2.restart();
        }
    }

    private void onStateSaved() {
        this.dirty2 = false;
    }

    /** Paints the saved back image of the page under the frame. */
    private void renderBackground(FontGraphics graphics, boolean clear) {
        if (clear) {
            clearBuffers();
        }
        drawBackImage();
    }

    private void resetPageState() {
        resetState();
        clearSavedState();
    }

    private void resetStepState() {
        this.baseIndex = 0;
        clearPending();
    }

    private void setSlideVisible(boolean visible) {
        this.hidden = !visible;
    }

    /** Stops the show; with release the buffers are dropped too. */
    private void stopPlayback(boolean stop, boolean release, boolean keepState, boolean notify) {
        requestStop();
        this.started = false;
        if (!keepState) {
            clearPending();
        }
        if (release) {
            clearBuffers();
        }
        if (notify) {
            notifyStateChanged(true);
        }
    }

    /** Scales the shape by the factors and moves it to the anchor, as the frame draws it. */
    public com.android.a.a.ag adjustShape(EditableObject model, com.android.a.a.ag shape, int index, double sx, double sy,
            com.android.a.a.d.n anchor) {
        return transformShape(shape, sx, sy, anchor);
    }

    /** The shapes of the page being played. */
    public EditableObject[] getSlides() {
        return getShapes();
    }

    public int getCurrentStep() {
        return this.currentIndex2;
    }

    public boolean isFinished() {
        return this.finished;
    }
}
