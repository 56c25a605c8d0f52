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
import emo.commonkit.media.MediaClip;
import emo.commonkit.media.MediaItem;
import emo.commonkit.media.MediaObject;
import emo.commonkit.media.sound.SoundPlayer;
import app.doors.DoorsManager;
import emo.doors.data.DoorsItem;
import emo.graph.element.GraphElement;
import emo.iface.edit.EditObject;
import emo.editor.control.ShapeContent;
import emo.drawing.shape.ShapeObject;
import emo.iface.text.core.TextItem;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.part.ModelPart;
import emo.pg.model.shape.ShapeAnimation;
import emo.wp.layout.PageView;
import app.wp.control.TextObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {

	/** A media object started during the show, with the step it was started on. */
	private class MediaEntry {
		private MediaClip clip;
		private int repeatType;
		private int playCount;
		private int step;
		private MediaItem item;

		public MediaEntry(MediaClip clip, int repeatType, int step) {
			this.clip = clip;
			this.repeatType = repeatType;
			this.playCount = 0;
			this.step = step;
		}

		public MediaEntry(MediaItem item, int repeatType, int step) {
			this.item = item;
			this.repeatType = repeatType;
			this.playCount = 0;
			this.step = step;
		}

		private MediaItem getItem() {
			return item;
		}

		private MediaClip getClip() {
			return clip;
		}

		private int nextPlayCount() {
			return ++playCount;
		}
	}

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
	public Bitmap bitmap;
	public com.android.a.a.ag pageShape;
	public float ratioX;
	public float ratioY;
	public com.android.a.a.ag drawClip;
	public com.android.a.a.ag maskShape;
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
	private int frameCount;
	private com.android.a.a.ae viewRect;
	private String[] captions;
	private int startX;
	private int startY;
	private int offsetX;
	private int offsetY;
	private int viewWidth;
	private int viewHeight;
	private PageView pageView;
	private int currentStep;
	private boolean stepChanged;
	private int stepDelay;
	private boolean inTransition;
	private com.android.a.a.aa linePaint;
	private transient boolean allFinished;
	private ModelPart modelPart;
	private boolean modelLoaded;
	private Callback callback;
	private int playMode;
	private PresentationModel document;
	private boolean adjusting;
	private PlayView playView;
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
	private Vector<ShapeAnimation> animations;
	private boolean attached;
	private boolean autoAdvance;
	private AnimaticFrame animaticFrame;
	private int[] steps;
	private boolean expanded;
	private int shapeCount;
	private com.android.a.a.ag hitShape;
	public com.android.a.a.g fillColor;
	private int lastStep;
	private Vector<Integer> stepOrder;
	private Hashtable<Integer, Integer> stepMap;
	private Hashtable<Integer, com.android.a.a.ae> imageBounds;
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
	private Vector<MediaEntry> mediaEntries;
	private com.android.a.a.ae oldBounds;
	private com.android.a.a.ae newBounds;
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
	private Hashtable<Integer, Integer> shapeImageIndex;
	private int lastX;
	private int lastY;
	private Hashtable<Integer, int[]> pathLengths;
	private DataObject startData;
	private DataObject endData;
	private KitBase kitBase;
	public boolean translating;
	private int touchSlop;
	private boolean touching;
	private ValueAnimator animator;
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
	public final com.android.a.a.ac tempPoint = new com.android.a.a.d.n.a();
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

	private boolean isAtEnd() {
		// The show is at its end when no later step exists and any pending builds are done, or
		// when the next step is empty; the empty-step test runs even while builds are pending.
		return currentStep + 1 >= steps.length && (pendingBuilds <= 0 || isBuildDone()) || isStepEmpty(currentStep + 1);
	}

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
				graphics = animations.get(indexes[i + 2]).apply(graphics, this);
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
				ShapeAnimation animation = animations.get(indexes[i + 2]);
				int end = animation.getEndFrame();
				// An animation is in progress from its start frame up to two frames before its
				// end; from end - 1 on it is drawn in its final state, and before its start it
				// counts as unfinished.
				if (frame >= animation.getStartFrame() && frame < end - 1) {
					applied = true;
					allFinished = false;
					graphics = animation.applyAt(graphics, frame, this);
				} else if (frame >= end - 1) {
					applied = true;
					graphics = animation.apply(graphics, this);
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
				int[] data = effectData[dataIndex];
				if (data != null) {
					// Each effect record is normalized once per scope; the key remembers which ones are done
					if (scope == 0) {
						if (normalizedEffects.get(dataIndex) == null) {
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
							normalizedEffects.put(dataIndex, dataIndex);
						}
					} else if (scope == 1) {
						// Scope 1 keys are shifted by 24 bits so they do not collide with scope 0
						// keys, which are the plain data index; for example index 5 gives
						// 16777221.
						int key = (scope << 24) + dataIndex;
						if (normalizedEffects.get(key) == null) {
							if (data[13] < 2) {
								data[14] = data[15];
							}
							normalizedEffects.put(key, dataIndex);
						}
					} else if (scope == 2) {
						// Scope 2 also folds the part number into bits 16 and up, so each part of
						// the same record is normalized once; part 1 of index 5 gives 33554432 +
						// 65536 + 5.
						int key = (scope << 24) + dataIndex + (part << 16);
						if (normalizedEffects.get(key) == null) {
							int base = part * 10;
							if (data[base + 23] < 2) {
								data[base + 24] = data[base + 25];
							}
							normalizedEffects.put(key, dataIndex);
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
		int type = ((MediaObject) media).getMediaType();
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
			String docPath = DoorsManager.getInstance().getFilePath();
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
			String docPath = DoorsManager.getInstance().getFilePath();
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
		showMessage(messageId);
		return null;
	}

	private void playSound(int sound, String path, boolean loop) {
		String[] soundPaths = document.getSoundPaths();
		// Sound numbers past the built-in presets index into the document's own sound paths; a
		// number beyond that list falls back to the last preset.
		if (soundPaths != null && sound >= SoundPlayer.presets.length) {
			if (soundPaths.length > sound - SoundPlayer.presets.length) {
				path = soundPaths[sound - SoundPlayer.presets.length];
			} else {
				sound = SoundPlayer.presets.length - 1;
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
				soundPlayer.reset();
				soundPlayer.setSource(path);
				soundPlayer.setSourceUrl(getClass().getResource(path));
			} catch (Exception e) {
				// If loading the source fails, the player is dropped so the next call creates a
				// fresh one.
				soundPlayer = null;
				return;
			}
		} else {
			soundPlayer.reset();
			soundPlayer.setPreset(sound);
		}
		// Looping is ignored in play mode 1.
		if (loop && playMode != 1) {
			soundPlayer.playLooped(playView.getContext());
		} else {
			soundPlayer.play(playView.getContext());
		}
	}

	private void startMedia(int index, boolean useAnimation, int animationIndex, boolean play) {
		boolean group = shapes[index].isGroup();
		ShapeAnimation animation = null;
		ShapeObject[] children;
		int length;
		if (group) {
			children = shapes[index].getChildren();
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
				target = shapes[index];
			} else if (children[i].getContent() instanceof MediaObject) {
				target = children[i];
				break;
			}
		}
		if (target == null) {
			return;
		}
		ShapeContent content = target.getContent();
		if (content instanceof MediaObject) {
			MediaObject media = (MediaObject) content;
			// Media that is already active, set to play and looping is left running rather than
			// restarted.
			if (!media.isActive() || !play || !((MediaItem) content).isLooped()) {
				boolean finished;
				boolean isClip;
				// Type 12 shapes hold a clip that is prepared and reset here; other media goes
				// through prepareMedia.
				if (target.getType() == 12) {
					MediaClip clip = (MediaClip) content;
					finished = clip.isStopped();
					clip.prepare();
					clip.reset();
					media.setPlayFlag(play);
					isClip = true;
				} else {
					new com.android.a.a.d.n.a().setLocation(target.getLocation().getX() + offsetX, target.getLocation().getY() + offsetY);
					MediaItem item = (MediaItem) content;
					finished = !item.started;
					prepareMedia(item, play);
					isClip = false;
				}
				if (mediaEntries == null) {
					mediaEntries = new Vector<>();
				}
				// Only media that was not already stopped or unstarted is recorded, with the
				// current step so it can be matched to the step later.
				if (!finished) {
					if (useAnimation && animationIndex != -1) {
						animation = animations.get(animationIndex);
					}
					if (animation != null) {
						int type = animation.getRepeatType();
						// A repeat type above 1 is replaced by the animation's repeat count; types
						// 0 and 1 are stored as they are.
						repeatType = type > 1 ? animation.getRepeatCount() : type;
					}
					MediaEntry entry = isClip
							? new MediaEntry((MediaClip) content, repeatType, currentStep)
							: new MediaEntry((MediaItem) content, repeatType, currentStep);
					mediaEntries.add(entry);
				}
			}
		}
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
		com.android.a.a.ag clip = drawClip;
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
			shapes[index].setFillColor(fillColor);
		}
		if (lineColor != null) {
			shapes[index].setLineColor(lineColor);
		}
		if (effectData[index] != null) {
			drawPoint.setLocation(shapeFlags[index][6], shapeFlags[index][7]);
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
				drawPoint.setLocation(shapeFlags[index][6] / factorX, shapeFlags[index][7] / factorY);
			}
			ShapeAdjuster adjuster = shapes[index].getAdjuster();
			boolean largeImage;
			if (shapeImageIndex != null && imageBounds != null) {
				int id = shapes[index].getId();
				if (shapeImageIndex.containsKey(id)) {
					int imageIndex = shapeImageIndex.get(id);
					com.android.a.a.ae bounds = imageBounds.get(imageIndex);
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
				shapes[index].setAdjuster(null);
			}
			shapes[index].draw(graphics, zoomX, zoomY, drawPoint, false, false, shapeFlags[index][15], 0);
			if (lineColor != null || fillColor != null || largeImage) {
				shapes[index].setAdjuster(adjuster);
			}
			drawPoint.setLocation(0.0, 0.0);
		}
		// The transform and graphics state are restored so the clip and scaling do not leak into
		// the next shape.
		graphics.setTransform(transform);
		com.android.a.a.d_2.restoreState(graphics, state);
	}
}
