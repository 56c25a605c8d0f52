/*
 * Controls editing on the current slide of a PresentationModel: inserting media, charts, tables,
 * diagrams and word art, deleting and reordering objects, passing master changes to linked slides,
 * and keeping the page's animation effects in step with its objects. Effects live in two places.
 * One is the main sequence, a ShapeGroup pairing target object ids (getPositions) with effect
 * record ids (getShapeIds). The other is the GroupEditor id table, whose rows start with an owner
 * object id followed by effect ids. Changes are bracketed by EffectUndo snapshots (setCodes
 * before, setEndCodes after) and joined with object edits in one CompoundEdit fired under a
 * command title.
 */
package emo.presentation.view;

import android.util.SparseArray;
import android.view.View;

import com.android.a.a.ae;
import com.android.a.a.j;
import com.android.a.a.d.p;

import emo.action.model.ActionRecord;
import emo.action.model.ActionState;
import emo.action.model.ObjectIdMap;
import emo.style2.ShapeStyle;
import emo.chart.attr.ChartObject;
import emo.chart.control.ChartControl;
import emo.chart.control.VChart;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ChartUtils;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ScreenMetrics;
import emo.commonkit.ShapeUtils;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.link.FileLink;
import emo.commonkit.media.MediaTypeDetector;
import emo.commonkit.media.PlayableMedia;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.MultiEdit;
import emo.doors.undo.UndoEdit;
import emo.doors.undo.PasteResult;
import emo.editor.control.ViewController;
import emo.drawing.shape.ShapeHelper;
import emo.pg.undo.ObjectInsertUndo;
import emo.pg.undo.ShapeBoundsUndo;
import emo.doors.undo.Edit;
import emo.api.content.ContentHolder;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.EditableObject;
import emo.book.model.SheetObject;
import emo.editor.text.api.TextContainer;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.view.ShapeView;
import emo.i.view.event.ShapeEvent;
import emo.autosave.DocumentSaver;
import emo.layout.ColorHelper;
import emo.layout.LayoutUpdater;
import emo.main.MainApp;
import emo.pg.animatic.AnimaticController;
import emo.pg.clipboard.ClipboardKit;
import emo.pg.clipboard.ObjectPasteUtils;
import emo.pg.clipboard.PresentationClipboard;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.group.GroupEditor;
import emo.pg.model.group.MasterPage;
import emo.pg.model.group.ShapeGroup;
import emo.pg.model.group.ShapeGroup2;
import emo.pg.model.group.Slide;
import emo.pg.model.group.SlidePlaceholder;
import emo.pg.model.shape.TextAnimation;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.ptext.TextAnimUtilities;
import emo.pg.undo.EffectUndo;
import emo.pg.undo.HolderUpdateEdit;
import emo.pg.undo.LayoutEdit;
import emo.pg.undo.MediaTypeEdit;
import emo.pg.undo.PageUndoManager;
import emo.pg.undo.SelectionUndo;
import emo.pg.undo.StringInsertEdit;
import emo.pg.undo.UndoRemoveEdit;
import emo.resource.object.slide.ActionSlideConstanceObj;
import emo.resource.label.CommandLabels;
import emo.resource.slide.HyperlinkStrings;
import emo.graphics.ShapeSelectionEvent;
import emo.g.style.CharAttrs;
import app.shape.edit.SelectionAttrs;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CellChange;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ObjectEditor.ObjectGroupEdit;
import app.shape.edit.ShapeFlags;
import app.shape.edit.ShapeLayoutAction;
import emo.drawing.shape.ObjectContainer;
import emo.drawing.shape.ShapeObject;
import emo.pg.animatic.Animation;
import emo.shape.bezier.AnimationObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.FontSizeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementEvent;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.ss.embed.EmbedTable;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import app.wp.control.TextObject;
import app.wp.control.WPLayoutControl;
import emo.wp.layout.FlowRootView;
import emo.wp.model.WPDocument;
import emo.wp.model.SheetNode;

import emo.editor.control.EditModel;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public final class PresentationController extends CellChange implements PropertyChangeListener, emo.graphics.control.ObjectController {
	/**
	 * The model this controller edits, also held by the base class as model. The constructor and
	 * registerModel set it, and dispose sets it to null.
	 */
	private PresentationModel pageModel;

	/**
	 * Holds the table shapes built for charts, keyed by the chart's id. insertChartFromTemplate
	 * stores the shape that holds a chart's data table, and beginChartEdit reuses that shape's
	 * table. Repeated edits of one chart therefore work on the same table rather than on a freshly
	 * built one.
	 */
	private SparseArray<EditableObject> solidObjects = new SparseArray<EditableObject>();

	/**
	 * When true, insertSoundObject skips its dialog once and clears the flag. Its result then
	 * stays -1, which is not 0, so the sound gets the effect inserted through the GroupEditor
	 * rather than the one put straight into the main sequence.
	 */
	private boolean skipNextPrompt;
	/**
	 * When true, the media inserts ask nothing: insertSoundObject falls back to the media's
	 * autoStart setting, and insertMovieObject answers its dialog with 0. insertMovieObject clears
	 * it after its autoStart branch.
	 */
	private boolean suppressPrompt;

	/**
	 * When true, new sound and movie objects take their top-left corner from fixedX and fixedY
	 * instead of being centered on the display size.
	 */
	private boolean fixedPosition;

	private float fixedX;

	private float fixedY;

	/**
	 * Stored by setSyncSuppressed and read back by isSyncSuppressed; nothing else in this class
	 * reads it.
	 */
	private boolean syncSuppressed;
	/**
	 * Paragraph indexes of the focused text. getSelectedParagraphIndexes hands them out once while
	 * paragraphIndexesPending is set. When they are non-null, applyAnimationEffect builds effects
	 * for those paragraphs of the first target only.
	 */
	private int[] focusParagraphIndexes;
	/**
	 * One-shot flag. getSelectedParagraphIndexes returns focusParagraphIndexes instead of reading
	 * the editor and clears the flag, so the next call reads the live selection again.
	 */
	private boolean paragraphIndexesPending;

	/**
	 * super(model) runs first, then the field is set and the model receives this controller
	 * through a(this). registerModel then stores the model as the base model and as pageModel once
	 * more and calls setViewController(this) on it.
	 */
	public PresentationController(PresentationModel model) {
		super(model);
		pageModel = model;
		pageModel.a(this);
		registerModel(model);
	}

	/**
	 * Finds the bounds of paragraph index of a text object in page coordinates. The text area
	 * origin is moved by the two inset attributes, converted with FontSizeUtil.scaleUp, and then
	 * by the layout offset of the paragraph's view. Finally the paragraph's location inside the
	 * root view, from TextAnimUtilities, is added. Returns null when the content is null or no
	 * location bounds come back. alignObjectToParagraph places animation paths with the result.
	 */
	private ae getParagraphBounds(EditableObject f1, int index) {
		p area = f1.getTextGeometry();
		TextObject ob = (TextObject) f1.getContent();
		ae anchor = getObjectBounds(f1);

		if (ob != null) {
			AttributeTable table = f1.getAttributeTable();
			int attrGroup = f1.getExtAttrKind();
			int attrKey = f1.getExtAttr();
			double left = area.a() + FontSizeUtil.scaleUp(ChartAttributes.getOffset(table, attrGroup, attrKey)); // choice: a(float) = scaleUp, the inset is in points
			double up = area.b() + FontSizeUtil.scaleUp(ChartAttributes.getGap(table, attrGroup, attrKey));
			FlowRootView root = ob.getView();
			LayoutView layoutView = TextAnimUtilities.getParagraphView(ob.getView(), 0);
			int direction = ob.getDirection();
			// Steps along the sibling views from paragraph 0; for index 2 the loop steps twice.
			// index must be below the paragraph view count, since each step expects a next view.
			for (int i = 0; i < index; i++) {
				layoutView = layoutView.getNextView();
			}
			int l = (int) (layoutView.getX() + left);
			int u = (int) (layoutView.getY() + up);
			// Location of the paragraph inside the root view, before the offsets l and u are
			// added; its height carries over into the bounds set below.
			ae bound = TextAnimUtilities.getParagraphLocation(f1, root, index).getBounds();

			if (bound != null) {
				double x;
				double y;
				double w;
				// Direction 0 places the bounds at the paragraph location plus the offsets. Any
				// other direction places them at the view offsets alone and keeps the location's
				// width.
				if (direction == 0) {
					// A body placeholder whose whole text is one "\r" shows no text, so its bounds
					// get zero width at the same position.
					if (ColorHelper.isBodyType(f1.getPlaceholderType()) && ob.getTextString() != null && "\r".equals(ob.getTextString())) {
						x = bound.a + l;
						y = bound.b + u;
						w = 0.0;
					} else {
						x = bound.a + l;
						y = bound.b + u;
						w = bound.c;
					}
				} else {
					x = l;
					y = u;
					w = bound.c;
				}
				bound.b(x, y, w, bound.d);
				// getRotation is read in degrees and converted to radians below. Without the
				// ChartAttributes.isEnabled attribute, the unrotated bounds are returned even for
				// a rotated object.
				double angle = f1.getRotation();
				if (angle != 0.0 && ChartAttributes.isEnabled(f1.getAttributeTable(), f1.getExtAttrKind(), f1.getExtAttr())) {
					// rotate the paragraph box around the center of the object
					return com.android.a.a.d.a.b(angle * Math.PI / 180.0, anchor.o(), anchor.p()).a(bound).getBounds();
				}
				return bound;
			}
		}
		return null;
	}

	/**
	 * Finds the object on target that follows placeholder s from a master or layout page;
	 * updateHolder uses it. Type 1 maps to the slide's title object and type 2 to its body object,
	 * but both give null when the target's layout kind is 0 and flag bit 1 is set. Types 3 and 10
	 * look up identities 15 and 16 only on layout kind 0, and otherwise return null. Types 4 and 5
	 * always look up 11 and 12, and any other type gives null. Example: s of type 5 returns
	 * target.findPlaceholder(12).
	 */
	private EditableObject findLinkedObject(EditableObject s, ShapeGroup2 target, int flags) {
		int type = s.getPlaceholderType();
		EditableObject linked = null;
		if (type == 1) {
			if (target.getLayoutKind() == 0 && (flags & 1) != 0) {
				return null;
			}
			linked = ((Slide) target).getTitleObject();
		} else if (type == 2) {
			if (target.getLayoutKind() == 0 && (flags & 1) != 0) {
				return null;
			}
			linked = ((Slide) target).getBodyObject();
		}
		int identity;
		if (type == 3) {
			if (target.getLayoutKind() == 0) {
				identity = 15;
			} else {
				return linked;
			}
		} else if (type == 10) {
			if (target.getLayoutKind() == 0) {
				identity = 16;
			} else {
				return linked;
			}
		} else if (type == 4) {
			identity = 11;
		} else if (type == 5) {
			identity = 12;
		} else {
			return linked;
		}
		return target.findPlaceholder(identity);
	}

	/**
	 * Reached through call method 12 after objects were replaced by updated copies. The effects
	 * found on the updated objects are copied, and the copies are re-targeted to the ids of the
	 * matching originals. The main-sequence change is recorded as one EffectUndo added to edit.
	 * Nothing happens unless the focus view is 2 or 5. originals must be non-empty and match
	 * updated index by index, including equal lengths of their linked id arrays.
	 */
	private void replaceObjectsWithUndo(CompoundEdit edit, EditableObject[] originals, EditableObject[] updated) {
		int focusView = getPageModel().clearElements().getCurrentFocusView();
		if (focusView != 2 && focusView != 5) {
			return;
		}

		ShapeGroup2 sg = getPageModel().getCurrentGroup();
		ObjectIdMap paraMap = new ObjectIdMap();
		// updated is passed as the originals argument here, so remapObjectIds collects the effects
		// that target the updated objects, and paraMap then holds their moved ids.
		remapObjectIds(paraMap, sg, updated, originals, originals[0].getRecord());
		// The lookup remapAnimationIds uses: each updated object id maps to its original's id, so
		// the copied effects point at the originals.
		Hashtable<Integer, Integer> objMap = new Hashtable<Integer, Integer>();
		for (int idx = 0; idx < updated.length; idx++) {
			objMap.put(updated[idx].getId(), originals[idx].getId());
			int[] oldSlides = updated[idx].getLinkedIds();
			int[] newSlides = originals[idx].getLinkedIds();
			if (oldSlides != null && newSlides != null) {
				int length = oldSlides.length;
				// linked object ids are keyed by owner id * 10000 + linked id
				int base = originals[idx].getShapeId() * 10000;
				// Example: an original of shape id 7 with updated linked id 3 and original linked
				// id 5 stores 70003 → 5. remapAnimationIds finds this entry from a copied effect's
				// path object id.
				for (int i = 0; i < length; i++) {
					objMap.put(oldSlides[i] + base, newSlides[i]);
				}
			}
		}
		PresentationModel pgModel = getPageModel();
		ShapeGroup2 pgs = pgModel.getCurrentGroup();
		// Snapshot taken before remapAnimationIds inserts the copies; the end snapshot afterwards
		// lets undo restore the whole sequence in one step.
		EffectUndo animUndo = new EffectUndo(pgs.getObjectCache(), pgModel, 1);
		animUndo.setCodes(pgs.getObjectCache().getOrCreateGroup().getPositions(), pgs.getObjectCache().getOrCreateGroup().getShapeIds());
		remapAnimationIds(sg, paraMap.g(), objMap, sg.getDocument6());
		ShapeGroup group = pgs.getObjectCache().getOrCreateGroup();
		animUndo.setEndCodes(group.getPositions(), group.getShapeIds());
		edit.addEdit(animUndo);
	}

	/**
	 * Runs for each object in insertObjects before that object's id joins the slide, comparing a
	 * pasted text placeholder with the placeholders the slide already has.
	 */
	private void clearPlaceholderIndex(Slide holder, EditableObject target) {
		int type = target.getPlaceholderType();
		if (ColorHelper.isTextPlaceholder(type) && holder.findPlaceholder(type, target.cE()) != null) {
			target.ag(-1);
		}
	}

	/**
	 * Places a new sound object, adds it and gives it a start effect, all as one undo step.
	 * Without fixedPosition it is 32 by 32, centered on the display. Example: with a = 800 and b =
	 * 600, left is 384 and up is 284, giving bounds 384,284 to 416,316. When the dialog is
	 * answered 0, or when no dialog runs and the media has autoStart, the effect goes into the
	 * main sequence. Otherwise it goes through the GroupEditor with the sound as its source id.
	 */
	private void insertSoundObject(EditableObject pgO) {
		boolean showDialog = !suppressPrompt;
		double pagel = 32.0;
		if (this.fixedPosition) {
			float px = this.fixedX;
			float py = this.fixedY;
			pgO.setBounds(px, py, (float) (px + 32.0), (float) (py + 32.0));
		} else {
			j pageSize = pageModel.getDisplaySize();
			double left = (pageSize.a - 32.0) / 2.0;
			double pages;
			// A display no wider than the icon gets a left margin of 40 and a width of the display
			// less 80; the height is then set equal to that width.
			if (left <= 0.0) {
				pages = pageSize.a - 80;
				left = 40.0;
				pagel = pages / 1.0;
			} else {
				pages = 32.0;
			}
			double up = (pageSize.b - pagel) / 2.0;
			// Vertical fit on the same pattern: a top of 30 and a height of the display less 60,
			// with the width set equal to it.
			if (up <= 0.0) {
				up = 30.0;
				pagel = pageSize.b - 60;
				pages = 1.0 * pagel;
			}
			pgO.setBounds((float) left, (float) up, (float) (pages + left), (float) (up + pagel));
		}
		// The object is added and selected before the effect is built, since the effect takes its
		// node id from pgO.getId().
		Edit oe1 = pageModel.addObject(pgO);
		select(pgO, true, false);
		int result = -1;
		TextAnimation anim = new TextAnimation(pageModel.getCurrentGroup().getDocument6());
		anim.setEffect(4, 0);
		anim.setNodeId(pgO.getId());
		GroupEditor mgr = pageModel.getCurrentGroup().getObjectCache();
		CompoundEdit pe;
		// With prompts on, the dialog answer decides. A pending skipNextPrompt leaves result at
		// -1, which selects the source-id effect.
		if (showDialog) {
			if (!suppressPrompt) {
				if (skipNextPrompt) {
					skipNextPrompt = false;
				} else {
					result = MessageDialog.showOnUiThread("q50388");
				}
			} else {
				result = 0;
			}
			// Answer 0 inserts the effect directly into the main sequence, so its undo is an
			// EffectUndo snapshot pair rather than an edit returned by the GroupEditor.
			if (result == 0) {
				ShapeGroup ani_group = mgr.getOrCreateGroup();
				EffectUndo oe = new EffectUndo(mgr, pageModel, 1);
				oe.setCodes(ani_group.getPositions(), ani_group.getShapeIds());
				anim.setDirection(2);
				ani_group.insertShape(pgO.getId(), anim);
				oe.setEndCodes(ani_group.getPositions(), ani_group.getShapeIds());
				pe = new CompoundEdit();
				pe.addEdit(oe1);
				pe.addEdit(oe);
			} else {
				// Any other answer names the sound as the effect's source; GroupEditor.insertShape
				// returns the edit recorded with the add.
				anim.setDirection(0);
				anim.setSourceId(pgO.getId());
				pe = new CompoundEdit();
				pe.addEdit(oe1);
				pe.addEdit(mgr.insertShape(pgO.getId(), anim));
			}
			suppressPrompt = false;
		} else if (((PlayableMedia) pgO.getContent()).autoStart) {
			// No dialog: the media's own autoStart flag picks between the same two outcomes as the
			// dialog answer.
			ShapeGroup ani_group = mgr.getOrCreateGroup();
			EffectUndo oe = new EffectUndo(mgr, pageModel, 1);
			oe.setCodes(ani_group.getPositions(), ani_group.getShapeIds());
			anim.setDirection(2);
			ani_group.insertShape(pgO.getId(), anim);
			oe.setEndCodes(ani_group.getPositions(), ani_group.getShapeIds());
			pe = new CompoundEdit();
			pe.addEdit(oe1);
			pe.addEdit(oe);
		} else {
			anim.setDirection(0);
			anim.setSourceId(pgO.getId());
			pe = new CompoundEdit();
			pe.addEdit(oe1);
			pe.addEdit(mgr.insertShape(pgO.getId(), anim));
		}
		// The compound is ended before it is fired, so one undo takes back the object and its
		// effect together.
		pe.end();
		pageModel.fireUndoableEditUpdate(pe, "插入声音");
		// Listeners hear of the new object after the undo edit is fired; synchronizeState then
		// brings the focus view and toolbar state to it.
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pgO);
		pageModel.fireShapeEvent(SEvent);
		synchronizeState(pgO);
	}

	/**
	 * Places a new movie object and adds it; for media marked autoStart it also adds effects,
	 * recording everything as one undo step. The size keeps the npw to nph ratio while fitting the
	 * display with margins. Example: with a = 800, b = 600 and a 1000 by 500 clip, left comes out
	 * -100, so left becomes 40, width 720, height 360, and up is (600 - 360) / 2 = 120. The dialog
	 * decides whether an extra effect enters the main sequence. A second effect, with the movie as
	 * its source, is always added on the autoStart path.
	 */
	private void insertMovieObject(EditableObject pgO) {
		PlayableMedia media = (PlayableMedia) pgO.getContent();
		// Type 3 from MediaTypeDetector selects the video question over the general one for the
		// dialog below.
		boolean isVideo = MediaTypeDetector.detectType(media.getResolvedFileName()) == 3;
		boolean auto = media.autoStart;
		double npw = media.al();
		double nph = media.am();
		if (this.fixedPosition) {
			float px = this.fixedX;
			float py = this.fixedY;
			pgO.setBounds(px, py, (float) (px + npw), (float) (py + nph));
		} else {
			j ps = pageModel.getDisplaySize();
			double left = (ps.a - npw) / 2.0;
			// The ratio is taken before any fit, so shrinking one side scales the other. After a
			// vertical fit the left value computed earlier is kept rather than re-centered.
			double ar = npw / nph;
			if (left <= 0.0) {
				left = 40.0;
				npw = ps.a - 80;
				nph = npw / ar;
			}
			double up = (ps.b - nph) / 2.0;
			if (up <= 0.0) {
				up = 30.0;
				nph = ps.b - 60;
				npw = nph * ar;
			}
			pgO.setBounds((float) left, (float) up, (float) (left + npw), (float) (up + nph));
		}
		Edit addEdit = pageModel.addObject(pgO);
		CompoundEdit pe = null;
		select(pgO, true, false);
		// When PlayableMedia.z() holds, the object stays with only its add edit, a message is
		// shown, and no effects are made.
		if (PlayableMedia.z()) {
			pageModel.fireUndoableEditUpdate(addEdit, "插入影片");
			MessageDialog.showOnUiThread("c10387");
			return;
		}
		// Media without autoStart get no effects; only the add edit is fired below.
		if (auto) {
			int result = !suppressPrompt ? MessageDialog.showOnUiThread(isVideo ? "q51413" : "q50367") : 0;
			GroupEditor mgr = pageModel.getCurrentGroup().getObjectCache();
			if (result == 0) {
				ShapeGroup ani_group = mgr.getOrCreateGroup();
				EffectUndo oe = new EffectUndo(mgr, pageModel, 1);
				oe.setCodes(ani_group.getPositions(), ani_group.getShapeIds());
				TextAnimation anim = new TextAnimation(pageModel.getCurrentGroup().getDocument6());
				anim.setDirection(2);
				anim.setEffect(4, 0);
				anim.setNodeId(pgO.getId());
				ani_group.insertShape(pgO.getId(), anim);
				oe.setEndCodes(ani_group.getPositions(), ani_group.getShapeIds());
				pe = new CompoundEdit();
				pe.addEdit(addEdit);
				pe.addEdit(oe);
			}
			// For any answer other than 0 the compound starts with just the add edit, before the
			// source effect is appended.
			if (pe == null) {
				pe = new CompoundEdit();
				pe.addEdit(addEdit);
			}
			// Added whatever the dialog answer, so an autoStart movie always carries this effect
			// with itself as source.
			TextAnimation anim = new TextAnimation(pageModel.getCurrentGroup().getDocument6());
			anim.setDirection(0);
			anim.setEffect(4, 1);
			anim.setNodeId(pgO.getId());
			anim.setSourceId(pgO.getId());
			pe.addEdit(mgr.insertShape(pgO.getId(), anim));
			suppressPrompt = false;
		}
		if (pe != null) {
			pe.end();
			pageModel.fireUndoableEditUpdate(pe, "插入影片");
		} else {
			pageModel.fireUndoableEditUpdate(addEdit, "插入影片");
		}
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pgO);
		pageModel.fireShapeEvent(SEvent);
		synchronizeState(pgO);
	}

	/**
	 * Gives an action-button shape the click and hover actions that its shape type implies;
	 * changeType calls it after a type change. When both actions exist, they are passed through
	 * CellRangeUtils.a and the results replace them. When neither exists, new ShapeStyle records 0
	 * and 1 are made. Types 189, 191, 192, 198 and 200 set state 0. Types 190 and 193 to 197 set
	 * state 1, a jump index, its name from ACTIONSLIDE_NAMES and a FileLink carrying that name.
	 * Type 199 sets locked and level 2.
	 */
	private void applyActionSettings(EditableObject target) {
		int type = target.getShapeType();
		ShapeStyle shapestyle = null;
		ShapeStyle shapestyle1;
		// Both actions present, or both absent, produce a click style; if only one is present,
		// both are set to null.
		if (target.getClickAction() != null && target.getHoverAction() != null) {
			ShapeStyle hyperlinkStyle = target.getClickAction();
			ShapeStyle actionStyle = target.getHoverAction();
			shapestyle = (ShapeStyle) CellRangeUtils.a(hyperlinkStyle, hyperlinkStyle.getDocument(), 29, hyperlinkStyle.getDocument(), 29, 1);
			shapestyle1 = (ShapeStyle) CellRangeUtils.a(actionStyle, shapestyle.getDocument(), 29, shapestyle.getDocument(), 29, 1);
		} else if (target.getClickAction() == null && target.getHoverAction() == null) {
			shapestyle = new ShapeStyle(target.getRecord(), 0);
			shapestyle1 = new ShapeStyle(target.getRecord(), 1);
		} else {
			shapestyle1 = null;
		}
		target.setClickAction(shapestyle);
		target.setHoverAction(shapestyle1);
		switch (type) {
			case 189:
			case 191:
			case 192:
			case 198:
			case 200:
				shapestyle.setState(0); // choice: the action type, which ColorRegistry's action reader stores with setState (4 plays media) and getActionType reads
				break;
			case 190:
			case 193:
			case 194:
			case 195:
			case 196:
			case 197: {
				shapestyle.setState(1);
				int jumpIndex;
				// Jump index per type: 193 → 0, 194 → 1, 190 and 196 → 2, 195 → 3, 197 → 4.
				// Example: type 195 stores layer 3 and the name ACTIONSLIDE_NAMES[3].
				if (type == 194) {
					jumpIndex = 1;
				} else if (type == 193) {
					jumpIndex = 0;
				} else if (type == 190 || type == 196) {
					jumpIndex = 2;
				} else if (type == 195) {
					jumpIndex = 3;
				} else if (type == 197) {
					jumpIndex = 4;
				} else {
					jumpIndex = 0;
				}
				shapestyle.setLayer(jumpIndex);
				shapestyle.setName(ActionSlideConstanceObj.ACTIONSLIDE_NAMES[jumpIndex]);
				FileLink filelink;
				// An existing link on the style is reused so its other settings stay; otherwise a
				// new one is attached before being filled in.
				if (shapestyle.getPaint() != null) {
					filelink = shapestyle.getPaint();
				} else {
					filelink = new FileLink();
					shapestyle.setPaint(filelink);
				}
				filelink.setDocument(target.getRecord());
				filelink.setTypeAndPath(1, shapestyle.getName());
				filelink.b(false);
				filelink.setVisible(false);
				filelink.b(2);
				filelink.setSubType(2);
				break;
			}
			case 199:
				// choice: the sound button's sound is the locked flag with a sound level, as the
				// action readers set it (DocConvertUtil.applyHyperlink, ColorRegistry SOUND)
				shapestyle.setLocked(true);
				shapestyle.setLevel(2);
				break;
			// Types outside the action-button set return here, before setHidden is reached.
			default:
				return;
		}
		shapestyle.setHidden(true); // choice: highlight click, the flag TextBodyParser sets from highlightClick
	}

	/**
	 * Called after an effect of a removed object is dropped. It acts only for title and body
	 * kinds, or placeholder types 1, 2, 3 and 10, and only when the current group's aA() exceeds
	 * 1.
	 */
	private void unlinkFromParent(EditableObject f1) {
		if (pageModel.getCurrentGroup().aA() > 1) {
			int type = f1.getPlaceholderType();
			if (ColorHelper.isTitleType(type) || ColorHelper.isBodyType(type) || type == 1 || type == 2 || type == 3 || type == 10) {
				pageModel.getCurrentGroup().e(1, -1);
			}
		}
	}

	/**
	 * Supplies the bounds that getParagraphBounds rotates paragraph bounds about; x(true) is
	 * called before and after the read.
	 */
	private ae getObjectBounds(EditableObject object) {
		object.x(true);
		ae rect = object.getBounds().getBounds();
		object.x(true);
		return rect;
	}

	/**
	 * Reached through handleLink method 1. It drops the undo manager's recorded edits and the edit
	 * in progress, so no earlier step can be undone afterwards.
	 */
	private void clearUndoState() {
		PageUndoManager mgr = getPageModel().clearElements().getUndoManager();
		mgr.clearEdits(false);
		mgr.clearActiveEdit();
	}

	/**
	 * Builds the edit that removes the animation effects of objects about to go, without removing
	 * the objects; removeObject appends the object removal to it. Main-sequence effects that
	 * target the objects are dropped first, under one EffectUndo. Next, id-table rows owned by a
	 * removed object are removed whole, and the other objects' effects in those rows are re-added
	 * to the main sequence as plain clones. In all other rows, only the entries that target a
	 * removed object are removed. Returns null when there is no page or no objects; otherwise the
	 * compound, which may be empty.
	 */
	public Edit createRemoveEdit(EditableObject[] gs) {
		ShapeGroup2 currentDrawPage = pageModel.getCurrentGroup();
		if (currentDrawPage == null) {
			return null;
		}
		if (gs == null || gs.length == 0) {
			return null;
		}
		CompoundEdit composer = new CompoundEdit();
		GroupEditor gEditor = pageModel.getCurrentGroup().getObjectCache();
		if (gEditor != null) {
			if (gEditor.getCount() > 0) {
				boolean changed;
				ShapeGroup holder;
				// When the first object has type 20, the main-sequence pass is skipped and changed
				// stays false, so nothing is re-rendered.
				if (gs[0].getObjectType() == 20) {
					holder = null;
					changed = false;
				} else {
					int count = gs.length;
					int[] tgts = new int[count];
					for (int t = 0; t < count; t++) {
						tgts[t] = gs[t].getId();
					}
					holder = gEditor.getOrCreateGroup();
					EffectUndo historyEntry = null;
					changed = false;
					// Walks the sequence from the end so removeAt never shifts the positions still
					// to be visited.
					for (int order = holder.shapeCount() - 1; order >= 0; order--) {
						TextAnimation animation = holder.getShape(order);
						int targetId = holder.positionAt(order);
						for (int slot = 0; slot < count; slot++) {
							if (targetId == tgts[slot]) {
								if (historyEntry == null) {
									historyEntry = new EffectUndo(gEditor, pageModel, 2);
									historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
								}
								// Only a text placeholder counts its paragraphs; other objects get
								// -1. Both branches drop the effect; they differ in whether the
								// view is invalidated and in the order of unlinkFromParent and
								// removeAt.
								int offsetFrom = gs[slot].isPlaceholder() && gs[slot].getContent() instanceof TextObject
										? TextAnimUtilities.getParaCount(gs[slot]) : -1;
								int total = animation.getParagraphIndex();
								// Example: for a placeholder with 3 paragraphs, an effect on
								// paragraph 2 takes this branch, while a whole-object effect
								// (paragraph -1) takes the other.
								if (total > -1 && offsetFrom >= total) {
									if (animation.getAnimType() == 3) {
										int relatedId = animation.getPathObjectId();
										// A type 3 effect owns a sub-object named by its path
										// object id. That sub-object is kept in the EffectUndo
										// before it is removed, so undo can put it back.
										historyEntry.setRemovedObject(gs[slot].getSubObject(relatedId));
										gs[slot].removeSubObject(relatedId);
									}
									gEditor.getOrCreateGroup().removeAt(order);
									gEditor.getOrCreateGroup();
									unlinkFromParent(gs[slot]);
								} else {
									if (animation.getAnimType() == 3) {
										int relatedId = animation.getPathObjectId();
										historyEntry.setRemovedObject(gs[slot].getSubObject(relatedId));
										gs[slot].removeSubObject(relatedId);
										((View) getView()).invalidate();
									}
									unlinkFromParent(gs[slot]);
									holder.removeAt(order);
								}
								changed = true;
							}
						}
					}
					// The EffectUndo is created lazily, so it joins the compound only when at
					// least one effect was removed.
					if (historyEntry != null) {
						historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
						composer.addEdit(historyEntry);
					}
				}
				// Re-renders the main sequence into its record once, after all removals.
				if (changed) {
					holder.onRender(holder.getDoc().getOwner().getDocumentSaver(), holder.getDoc(), gEditor.getPageId(), 0, false, 0);
				}
			}
			// Id-table pass. order counts a row's effects from 0, so the last one is
			// table[chart].length - 2 and its slot in the row is order + 1, because slot 0 holds
			// the owner id.
			if (gEditor.getIdTable() != null && gs[0].getObjectType() != 20) {
				int count = gs.length;
				int[] tgts = new int[count];
				for (int k = 0; k < count; k++) {
					tgts[k] = gs[k].getId();
				}
				int[][] table = gEditor.getIdTable();
				for (int chart = gEditor.getGroupCount() - 1; chart >= 0; chart--) {
					int chartId = table[chart][0];
					for (int k = 0; k < count; k++) {
						if (chartId == tgts[k]) {
							Vector<EditableObject> backups = null;
							for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
								TextAnimation animation = gEditor.getShapeAt(chart, order);
								// An effect of another object inside a row owned by a removed
								// object survives. A clone with reset attributes goes into the
								// main sequence for that object, with its own EffectUndo.
								if (chartId != animation.getNodeId()) {
									EffectUndo historyEntry = new EffectUndo(gEditor, pageModel, 1);
									historyEntry.setCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
									TextAnimation clone = (TextAnimation) animation.clone();
									clone.setAnimContext(currentDrawPage.getDocument6());
									clone.resetAttributes(); // choice: the plain effect keeps only the timing settings (resetAttributes)
									gEditor.getOrCreateGroup().insertShape(animation.getNodeId(), clone);
									historyEntry.setEndCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
									composer.addEdit(historyEntry);
								} else if (animation.getAnimType() == 3) {
									// The owner's own type 3 effects lose their path sub-objects.
									// These are backed up so the row's removal edit can restore
									// them.
									if (backups == null) {
										backups = new Vector<EditableObject>();
									}
									EditableObject other = currentDrawPage.findChildById(animation.getNodeId());
									backups.add(((EditableObject) other.getSubObject(animation.getPathObjectId())));
									other.removeSubObject(animation.getPathObjectId());
									((View) getView()).invalidate();
								}
							}
							// Index -1 is passed to remove the whole row; the backed-up path
							// objects are attached to the returned EffectUndo.
							Edit edit = gEditor.replaceIdsWithUndo(chartId, chart, -1);
							if (backups != null) {
								int backupCount = backups.size();
								for (int bi = 0; bi < backupCount; bi++) {
									((EffectUndo) edit).addTarget(backups.get(bi));
								}
							}
							composer.addEdit(edit);
						} else {
							// Rows owned by other objects lose only the entries that target a
							// removed object, each with its own edit at slot order + 1.
							for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
								TextAnimation animation = gEditor.getShapeAt(chart, order);
								if (animation != null && animation.getNodeId() == tgts[k]) {
									EditableObject other;
									if (animation.getAnimType() == 3) {
										EditableObject owner = currentDrawPage.findChildById(animation.getNodeId());
										other = ((EditableObject) owner.getSubObject(animation.getPathObjectId()));
										owner.removeSubObject(animation.getPathObjectId());
										((View) getView()).invalidate();
									} else {
										other = null;
									}
									Edit edit = gEditor.replaceIdsWithUndo(chartId, chart, order + 1);
									if (other != null) {
										((EffectUndo) edit).addTarget(other);
									}
									composer.addEdit(edit);
								}
							}
						}
					}
				}
			}
		}
		composer.end();
		return composer;
	}

	/**
	 * Appends objects to the current page as one compound. The StringInsertEdit is made before any
	 * id is appended, so it records the old child count as the insertion position. On a slide,
	 * each object is first checked by clearPlaceholderIndex; its shape id is then appended and the
	 * page prepares it. With updateView, ShapeEvent 200 is fired here; either way the caller fires
	 * the returned edit.
	 */
	public Edit insertObjects(EditableObject[] newObj, boolean updateView) {
		ArrayList<EditableObject> yutong = pageModel.getObjectList();
		if (yutong != null) {
			for (int i = 0; i < newObj.length; i++) {
				pageModel.getObjectList().add(newObj[i]);
			}
		}
		ShapeGroup2 currentDrawPage = pageModel.getCurrentGroup();
		CompoundEdit pe = new CompoundEdit();
		deSelectAll();
		pe.addEdit(new StringInsertEdit(currentDrawPage, newObj, currentDrawPage.getChildCount()));
		for (int i = 0; i < newObj.length; i++) {
			if (currentDrawPage instanceof Slide) {
				clearPlaceholderIndex((Slide) currentDrawPage, newObj[i]);
			}
			currentDrawPage.appendChildId(newObj[i].getShapeId());
			currentDrawPage.prepareObject(newObj[i]); // choice: a() read as prepareObject, since the id is appended on the line above
		}
		SlideHelper.a(newObj);
		if (updateView) {
			ShapeEvent SEvent = new ShapeEvent(currentDrawPage, 200, newObj);
			pageModel.fireShapeEvent(SEvent);
		}
		pe.end();
		return pe;
	}

	public PresentationModel getPageModel() {
		return pageModel;
	}

	/**
	 * Inserts a chart backed by a new 10 by 6 embedded table at the view's zoom; a zoom value of
	 * 150 gives 1.5. The focus view moves to 2 from 0, 1 or 3, which also clears the slide
	 * selection, or to 5 from 6. The table's shape is framed at 50, 83 at 0.6 of the table's size,
	 * has its fill flags cleared and is attached to the chart. The chart is then selected, added
	 * and fired under INSERT_CHART.
	 */
	public void insertChartFromTemplate(int type) {
		stopAll();
		PresentationView pResView = pageModel.clearElements();
		if (pResView.getCurrentFocusView() == 1 || pResView.getCurrentFocusView() == 3
				|| pResView.getCurrentFocusView() == 0) {
			this.pageModel.setSelectedIndexes((int[]) null);
			pResView.setCurrentFocusView1(2);
		} else if (pResView.getCurrentFocusView() == 6) {
			pResView.setCurrentFocusView1(5);
		}

		DoorsRecord t1 = pageModel.getModel();
		float zoom = pResView.getCurrentZoomValue() / 100.0F;
		EmbedTable table = new EmbedTable(t1.getOwner(), 10, 6, zoom);
		EditableObject chart = ChartUtils.createChart(table.getSheet(), type);
		if (chart != null) {
			((ShapeObject) chart).setCanFlip(true); // choice: as the word processor's chart insert (ActionManager:5031) does
			table.setRowHeightIndex(chart.getId()); // choice: c(int) stores the linked chart id (setRowHeightIndex keeps objectIds[0])
			chart.v(true);
			table.setKeepOpen(true); // choice: d(boolean) read as the keep-open flag
		}

		EditableObject so = getSolidObject(table);
		so.setFrame(50.0F, 83.0F, table.getWidth(false) * 0.6F, table.getHeight(false) * 0.6F);
		table.setSolidObject(so);
		so.setLevelValue(so.getListenerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getLevelValue(), false));
		so.setLineFillIndex(so.getHandlerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getAuxType(), false));

		chart.f(so);
		select(chart, true);
		Edit edit = addObject(chart);
		pageModel.fireUndoableEditUpdate(edit, CommandLabels.INSERT_CHART);
		synchronizeState(chart);
		// Cached last, under the chart's id, so beginChartEdit reopens this same table.
		solidObjects.put(chart.getId(), so);
	}

	/** As the ObjectIdMap form; the ids collected are kept on the clip's layout. */
	public void remapObjectIds(emo.simpletext.layout.LayoutConfig layout, ShapeGroup2 page, EditableObject[] originals,
			EditableObject[] updated, DoorsRecord targetSheet) {
		// A clip keeps the effects copied with its objects, so a paste can recreate them.
		ObjectIdMap idMap = new ObjectIdMap();
		remapObjectIds(idMap, page, originals, updated, targetSheet);
		layout.setEffects(idMap);
	}

	/**
	 * Collects the effect record ids that target the originals and copies each record from the
	 * page's sheet to targetSheet with CellRangeUtils.moveCellRef. The new ids, together with a
	 * map from updated shape ids to original shape ids, are handed to idMap.a. The map also pairs
	 * each updated linked id with the original's at the same index. updated must therefore match
	 * originals by index and carry linked id arrays at least as long. Nothing happens when page,
	 * originals or the page's GroupEditor is null.
	 */
	public void remapObjectIds(ObjectIdMap idMap, ShapeGroup2 page, EditableObject[] originals,
			EditableObject[] updated, DoorsRecord targetSheet) {
		if (page != null && originals != null) {
			GroupEditor mgr = page.getObjectCache();
			if (mgr != null) {
				int count = originals.length;
				Hashtable<Integer, Integer> objMap = new Hashtable<Integer, Integer>();
				Vector<Integer> holderIds = null;
				Hashtable<Integer, Integer> hmap = null;
				for (int i = 0; i < count; i++) {
					if (hmap == null) {
						hmap = new Hashtable<Integer, Integer>();
					}
					int oid = originals[i].getShapeId();
					hmap.put(updated[i].getShapeId(), oid);
					// objMap maps each original shape id to itself. It serves to test whether an
					// effect targets an original, so node ids stay those of the originals.
					objMap.put(oid, oid);
					int[] oldSlides = originals[i].getLinkedIds();
					int[] newSlides = updated[i].getLinkedIds();
					if (oldSlides != null) {
						int len = oldSlides.length;
						for (int k = 0; k < len; k++) {
							hmap.put(newSlides[k], oldSlides[k]);
						}
					}
				}
				ShapeGroup sg = mgr.getOrCreateGroup();
				int stSize = sg.shapeCount();
				int[] effIDs = sg.getPositions();
				int[] effPids = sg.getShapeIds();
				DoorsRecord srcSheet = page.getDocument6();
				// The main sequence is scanned first and in order, so the collected ids follow
				// sequence order, followed by the id-table entries.
				for (int i = 0; i < stSize; i++) {
					Integer remap = objMap.get(effIDs[i]);
					if (remap != null) {
						if (holderIds == null) {
							holderIds = new Vector<Integer>();
						}
						sg.getShape(i).setNodeId(remap.intValue());
						holderIds.add(Integer.valueOf(CellRangeUtils.moveCellRef(srcSheet, 76, effPids[i], targetSheet, 76, -1, 268435456)));
					}
				}
				// Id-table rows are scanned the same way, reading each effect id from slot r + 1
				// because slot 0 holds the row's owner id.
				int[][] stAttr = mgr.getIdTable();
				if (stAttr != null) {
					int tableCount = stAttr.length;
					for (int t = 0; t < tableCount; t++) {
						int rowsInTable = mgr.getCountAt(t);
						for (int r = 0; r < rowsInTable; r++) {
							TextAnimation anim = mgr.getShapeAt(t, r);
							int objId = anim.getNodeId();
							if (objMap.get(objId) != null) {
								if (holderIds == null) {
									holderIds = new Vector<Integer>();
								}
								anim.setNodeId(objId);
								holderIds.add(Integer.valueOf(CellRangeUtils.moveCellRef(srcSheet, 76, stAttr[t][r + 1], targetSheet, 76, -1, 268435456)));
							}
						}
					}
				}
				if (idMap != null) {
					idMap.a(holderIds, hmap);
				}
			}
		}
	}

	/**
	 * Reached through call method 11. Removes the main-sequence effects that target group objects
	 * among items, recording all removals in one EffectUndo added to edit. Items that are not
	 * groups get -1 in tgts and are passed over. Nothing is recorded when there are no items, no
	 * GroupEditor or no effects.
	 */
	public void removeAnimationEntries(CompoundEdit edit, EditableObject[] items) {
		PresentationModel model = (PresentationModel) this.model;
		GroupEditor gEditor = model.getCurrentGroup().getObjectCache();
		if (items != null && gEditor != null && gEditor.getCount() > 0) {
			int count = items.length;
			int[] tgts = new int[count];
			for (int t = 0; t < count; t++) {
				if (items[t].isGroup()) {
					tgts[t] = items[t].getId();
				} else {
					tgts[t] = -1;
				}
			}
			ShapeGroup holder = gEditor.getOrCreateGroup();
			int effectCount = holder.shapeCount();
			EffectUndo historyEntry = null;
			// The backward walk keeps earlier positions valid while removeAt shortens the
			// sequence.
			for (int order = effectCount - 1; order >= 0; order--) {
				int targetId = holder.positionAt(order);
				for (int slot = 0; slot < count; slot++) {
					if (tgts[slot] != -1 && targetId == tgts[slot]) {
						if (historyEntry == null) {
							historyEntry = new EffectUndo(gEditor, model, 2);
							historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
						}
						gEditor.getOrCreateGroup().removeAt(order);
					}
				}
			}
			if (historyEntry != null) {
				historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
				edit.addEdit(historyEntry);
			}
		}
	}

	/**
	 * Opens a chart's data table in the view's editor, unless the chart has no source sheet or
	 * reset is true. The table comes from the shape cached in solidObjects under chart.c() when
	 * there is one. Otherwise a new 10 by 6 table at 0.87 is built on the source sheet's owner and
	 * host. Every call re-frames the shape at 97, 83 at 0.6 of the table size and clears its fill
	 * flags; only the first call for a chart stores it in the cache.
	 */
	public void beginChartEdit(ShapeObject chart, boolean reset) {
		VChart vchart = ((ChartObject) chart.K()).getChart();

		if (!ChartControl.isChartSourceSheetNull(vchart) && !reset) {
			DoorsRecord sheet = vchart.isheet;
			EmbedTable table;
			if (solidObjects.get(chart.c()) != null) {
				table = (EmbedTable) solidObjects.get(chart.c()).K();
			} else {
				table = new EmbedTable(sheet.getOwner(), sheet.getHost(), 10, 6, 0.87F);
			}
			table.setRowHeightIndex(chart.c()); // choice: as in the chart insert above
			table.setKeepOpen(true);
			EditableObject so = getSolidObject(table);
			so.setFrame(97.0F, 83.0F, table.getWidth(false) * 0.6F, table.getHeight(false) * 0.6F);
			table.setSolidObject(so);
			so.setLevelValue(so.getListenerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getLevelValue(), false));
			so.setLineFillIndex(so.getHandlerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getAuxType(), false));
			if (solidObjects.get(chart.c()) == null) {
				solidObjects.put(chart.c(), so);
			}
			getView().beginEdit(so, false);
		}
	}

	/**
	 * Reached through handleLink method 0. SlideHelper.b(false) runs first, even for a null
	 * object. Only when the object's container is a Slide and the view has a normal view is that
	 * slide passed to the model.
	 */
	public void onSelectionChanged(EditableObject f) {
		SlideHelper.b(false);
		if (f == null) {
			return;
		}
		PresentationModel pm = this.pageModel;
		if (pm == null) {
			return;
		}

		PresentationView pv = pm.clearElements();
		if (pv == null) {
			return;
		}
		ShapeGroup2 sg = (ShapeGroup2) f.getContainer();
		if (sg == null) {
			return;
		}
		if (sg instanceof Slide) {
			if (pv.getNormalView() != null) {
				this.pageModel.a(sg);
			}
		} else {
			boolean master = sg instanceof MasterPage;
		}
	}

	/**
	 * Moves newObj, whose animation must be an AnimationObject, so its path lines up with
	 * paragraph pageindex of s, or with s as a whole when pageindex is -1. The new corner is the
	 * point read from the target bounds through o() and p(), less the path's text offsets 0 and 1,
	 * plus the origin of the path's render bounds. Example: point 200,150, offsets 10,5 and render
	 * origin 0,0 give 190,145. Width and height are kept, and an object without an AnimationObject
	 * is left in place.
	 */
	public void alignObjectToParagraph(EditableObject s, EditableObject newObj, int pageindex) {
		float nx;
		float ny;

		if (pageindex != -1) {
			ae bound = getParagraphBounds(s, pageindex);

			Animation anchor_ = newObj.getAnimation();
			if (anchor_ == null || !(anchor_ instanceof AnimationObject)) {
				return;
			}
			AnimationObject pathShape = (AnimationObject) anchor_;
			float oldLeft = pathShape.getTextOffset(0, 0);
			float oldUp = pathShape.getTextOffset(0, 1);
			ae bound2 = pathShape.getRenderShape().getBounds();
			nx = (float) (bound.o() - oldLeft + bound2.a);
			ny = (float) (bound.p() - oldUp + bound2.b);
		} else {
			p bound1 = s.getBounds();

			Animation anchor_ = newObj.getAnimation();
			if (anchor_ == null || !(anchor_ instanceof AnimationObject)) {
				return;
			}
			AnimationObject pathShape = (AnimationObject) anchor_;
			float oldLeft = pathShape.getTextOffset(0, 0);
			float oldUp = pathShape.getTextOffset(0, 1);
			ae bound2 = pathShape.getRenderShape().getBounds();
			nx = (float) (bound1.o() - oldLeft + bound2.a);
			ny = (float) (bound1.p() - oldUp + bound2.b);
		}
		newObj.setFrame(nx, ny, newObj.getWidth(), newObj.getHeight());
	}

	/**
	 * Updates state for one selected object or for none. With an object, a focus view of 0 moves
	 * to 2 and a view of 6 moves to 5 before PUtilities receives the object. With null,
	 * PUtilities.setBNIndex(-1) is called. synchronizeState(EditableObject) routes here.
	 */
	public void synchronizeSelection(EditableObject object, boolean doRender) {
		super.synchronizeState(object != null ? new EditableObject[]{object} : (EditableObject[]) null);
		PresentationView pv = pageModel.clearElements();
		if (object != null) {
			if (pv != null) {
				if (pv.getCurrentFocusView() == 0) {
					pv.setCurrentFocusView1(2);
				} else if (pv.getCurrentFocusView() == 6) {
					pv.setCurrentFocusView1(5);
				}
			}
			PUtilities.setBNState(new EditableObject[]{object});
			view.isEditing();
		} else {
			PUtilities.setBNIndex(-1);
			if (pv != null) {
				pv.getCurrentFocusView();
			}
		}
	}

	/**
	 * Gives text level 0 to every effect on f whose paragraph index and text level are both -1, in
	 * the main sequence and in every id-table row. Null inputs, groups and objects of type 13 are
	 * left as they are.
	 */
	public void resetLinkIndex(ShapeGroup2 sg, EditableObject f) {
		if (sg == null || f == null) {
			return;
		}
		int type = f.getObjectType();
		if (f.isGroup() || type == 13) {
			return;
		}

		GroupEditor mgr = sg.getObjectCache();
		int oid = f.getId();
		if (mgr != null) {
			ShapeGroup holder = mgr.getOrCreateGroup();
			int effectCount = holder.shapeCount();
			int[] dids = holder.getPositions();
			for (int order = 0; order < effectCount; order++) {
				if (dids[order] == oid) {
					TextAnimation animation = holder.getShape(order);
					if (animation.getParagraphIndex() == -1 && animation.getTextLevel() == -1) {
						animation.setTextLevel(0);
					}
				}
			}
			int[][] table = mgr.getIdTable();
			if (table != null) {
				int tableCount = table.length;
				for (int t = 0; t < tableCount; t++) {
					int rowsInTable = mgr.getCountAt(t);
					for (int r = 0; r < rowsInTable; r++) {
						TextAnimation anim = mgr.getShapeAt(t, r);
						if (anim.getNodeId() == oid && anim.getParagraphIndex() == -1 && anim.getTextLevel() == -1) {
							anim.setTextLevel(0);
						}
					}
				}
			}
		}
	}

	public void copyAnimations(ShapeGroup2 src, ShapeGroup2 tar) {
		copyAnimationsWithParagraphs(src, tar, false);
	}

	/**
	 * Copies the effects of page src onto page tar, pairing objects by their position in
	 * getObjects. If the two pages hold different numbers of objects, nothing is copied. Each
	 * effect is cloned into tar's sheet (record kind 76) with its target, path object and record
	 * id remapped. Tar's main sequence and id-table rows are then replaced by the copies. With
	 * compare2Text, main-sequence effects on paragraphs that tar's object does not have are
	 * dropped, together with their path sub-objects.
	 */
	public void copyAnimationsWithParagraphs(ShapeGroup2 src, ShapeGroup2 tar, boolean compare2Text) {
		if (src == null || tar == null) {
			return;
		}
		GroupEditor srcMgr = src.getObjectCache();
		ShapeGroup srcGroup = srcMgr.getOrCreateGroup();
		int n1 = srcGroup.shapeCount();
		int chartRowCount = srcMgr.getGroupCount();
		EditableObject[] srcObjs = src.getObjects();
		if (srcObjs == null || n1 < 1 && chartRowCount < 0) {
			return;
		}
		GroupEditor tarMgr = tar.getObjectCache();
		EditableObject[] tarObjs = tar.getObjects();
		int count = srcObjs.length;

		Hashtable<Integer, Integer> hmap = new Hashtable<Integer, Integer>();

		if (count != tarObjs.length) {
			return;
		}
		Hashtable<Integer, Integer> blocksMap = null;
		Hashtable<Integer, Integer> idMap = null;
		// Maps built per position: hmap from source to target object id, blocksMap from target id
		// to its paragraph count, and idMap from source to target linked ids at the same index.
		for (int i = 0; i < count; i++) {
			int oid = tarObjs[i].getId();
			hmap.put(srcObjs[i].getId(), oid);
			if (compare2Text) {
				if (blocksMap == null) {
					blocksMap = new Hashtable<Integer, Integer>();
				}
				blocksMap.put(oid, TextAnimUtilities.getParaCount(tarObjs[i]));
			}
			int[] srcSlides = srcObjs[i].getLinkedIds();
			int[] tarSlides = tarObjs[i].getLinkedIds();
			if (srcSlides != null && tarSlides != null) {
				if (idMap == null) {
					idMap = new Hashtable<Integer, Integer>();
				}
				int len = srcSlides.length;
				for (int k = 0; k < len; k++) {
					idMap.put(srcSlides[k], tarSlides[k]);
				}
			}
		}
		DoorsRecord srcSheet = src.getDocument6();
		DoorsRecord tarSheet = tar.getDocument6();
		// dirtyAnim makes refreshAnimations re-render tar's main sequence whenever the source had
		// main-sequence effects.
		boolean dirtyAnim = n1 > 0;
		Vector<TextAnimation> affectedNodes = new Vector<TextAnimation>();
		boolean dirtyChart;
		if (n1 > 0) {
			ShapeGroup tarGroup = tarMgr.getOrCreateGroup();
			DocumentSaver tarModel = tarSheet.getOwner().getDocumentSaver();
			int[] effIDs = srcGroup.getPositions();
			int[] tarIds = new int[n1];
			int[] effPids = new int[n1];
			int effId = 0;
			for (int i = 0; i < n1; i++) {
				TextAnimation animation = srcGroup.getShape(i);
				if (animation == null) {
					return;
				}
				// Example: if the target object has 2 paragraphs, an effect on paragraph 2 lies
				// beyond 2 - 1, so it is dropped and marked -1 in tarIds.
				if (compare2Text && animation.getParagraphIndex() > blocksMap.get(hmap.get(effIDs[i])).intValue() - 1) {
					tarIds[i] = -1;
					if (animation.getAnimType() == 3) {
						Integer value = idMap != null ? idMap.get(animation.getPathObjectId()) : null;
						if (value != null) {
							tar.findChildById(hmap.get(effIDs[i]).intValue()).removeSubObject(value.intValue());
						}
					}
				} else {
					// effId counts the effects that are kept.
					effId++;
					TextAnimation clone = (TextAnimation) animation.clone(srcSheet, 76, tarSheet, 76, 268435456);
					clone.setAnimContext(tarSheet);
					if (clone.getAnimType() == 3) {
						Integer value = idMap != null ? idMap.get(clone.getPathObjectId()) : null;
						// A type 3 clone whose path id has no linked counterpart ends the copy
						// here; clones already added to tar's sheet remain there.
						if (value == null) {
							return;
						}
						clone.setPathObjectId(value.intValue());
						EditableObject srcObj = tar.findChildById(hmap.get(effIDs[i]).intValue());
						EditableObject dstObj = ((EditableObject) srcObj.getSubObject(clone.getPathObjectId()));
						if (dstObj != null) {
							dstObj.setOwner((Object) srcObj); // choice: a(Object) read as the Object-taking setOwner (the path object gets its owner shape)
						}
					}
					// The clone gets a new record id in tar's sheet; that id and the mapped target
					// id form the new sequence entry.
					effPids[i] = tarSheet.addObject(76, clone);
					tarIds[i] = hmap.get(effIDs[i]);
					clone.setNodeId(tarIds[i]);
					clone.setFrameGroup(effPids[i]);
					affectedNodes.add(clone);
				}
			}
			dirtyChart = true;
			if (effId > 0) {
				// When some effects were dropped, both arrays are compacted. Example: tarIds {4,
				// -1, 9} becomes {4, 9}, and the record ids move along with them.
				if (effId < n1) {
					int[] tarIds2 = new int[effId];
					int[] effPids2 = new int[effId];
					int k = 0;
					for (int i = 0; i < n1; i++) {
						if (tarIds[i] != -1) {
							tarIds2[k] = tarIds[i];
							effPids2[k] = effPids[i];
							k++;
						}
					}
					effPids = effPids2;
					tarIds = tarIds2;
				}
				// setPositions and setShapeIds replace tar's sequence outright before it is
				// rendered into its record. When no effect was kept (effId 0), this step is
				// skipped.
				tarGroup.setPositions(tarIds);
				tarGroup.setShapeIds(effPids);
				tarGroup.onRender(tarModel, tarGroup.getDoc(), tarMgr.getPageId(), 0, false, 0);
			}
		} else {
			dirtyChart = true;
		}
		// Rows are rebuilt with slot 0 holding the mapped owner id and slot r + 1 holding the
		// cloned effect's record id. A row owner with no counterpart ends the copy.
		int[][] srcTables = srcMgr.getIdTable();
		if (srcTables != null) {
			int tableCount = srcTables.length;
			int[][] dirtyTables = new int[tableCount][];
			// dirtyChart ends true only when the source has an id table with at least one row;
			// refreshAnimations refreshes the page's link range only then.
			if (tableCount <= 0) {
				dirtyChart = false;
			}
			for (int t = 0; t < tableCount; t++) {
				int rowsInTable = srcMgr.getCountAt(t);
				dirtyTables[t] = new int[rowsInTable + 1];
				Integer tid = hmap.get(srcTables[t][0]);
				if (tid == null) {
					return;
				}
				dirtyTables[t][0] = tid.intValue();
				for (int r = 0; r < rowsInTable; r++) {
					TextAnimation animation = srcMgr.getShapeAt(t, r);
					// Id-table clones pass a different flag to clone than main-sequence clones,
					// and they also receive the mapped target as their source id.
					TextAnimation clone = (TextAnimation) animation.clone(srcSheet, 76, tarSheet, 76, 805306368);
					clone.setAnimContext(tarSheet);
					if (clone.getAnimType() == 3) {
						Integer value = idMap != null ? idMap.get(animation.getPathObjectId()) : null;
						if (value == null) {
							return;
						}
						clone.setPathObjectId(value.intValue());
						EditableObject srcObj = tar.findChildById(hmap.get(animation.getNodeId()).intValue());
						((EditableObject) srcObj.getSubObject(clone.getPathObjectId())).setOwner((Object) srcObj);
					}
					dirtyTables[t][r + 1] = tarSheet.addObject(76, clone);
					int id = animation.getNodeId();
					clone.setFrameGroup(dirtyTables[t][r + 1]);
					int newId = hmap.get(id);
					clone.setSourceId(newId);
					clone.setNodeId(newId);
					affectedNodes.add(clone);
				}
			}
			tarMgr.setIds(dirtyTables);
		} else {
			dirtyChart = false;
		}

		// Renders each new clone once, then tar's main sequence and link range as flagged above.
		refreshAnimations(tar, affectedNodes, dirtyAnim, dirtyChart);
	}

	public void applyAnimationObjects(ShapeGroup2 tar, Vector<EditableObject> selected) {
		removeAnimationsForObjects(tar, selected, false);
	}

	/**
	 * Moves each effect record listed in effObjPids from srcSheet into tar's sheet. When an
	 * effect's target id is a key in objectId, the effect is re-targeted and inserted into tar's
	 * main sequence by id. Effects whose target has no entry are moved but not inserted. Type 3
	 * effects look up their new path id under destination shape id * 10000 + old path id, the key
	 * form that replaceObjectsWithUndo builds. The selection's state is synced at the end, even
	 * when nothing was done.
	 */
	public void remapAnimationIds(ShapeGroup2 tar, Vector<Integer> effObjPids, Hashtable<Integer, Integer> objectId,
			DoorsRecord srcSheet) {
		if (tar != null && srcSheet != null) {
			if (effObjPids == null || objectId == null) {
				return;
			}
			GroupEditor mgr = tar.getObjectCache();
			DoorsRecord dstSheet = tar.getDocument6();
			ShapeGroup holder = mgr.getOrCreateGroup();
			int n2 = effObjPids.size();
			Vector<TextAnimation> affectedNodes = new Vector<TextAnimation>();
			for (int i = 0; i < n2; i++) {
				int newId = CellRangeUtils.moveCellRef(srcSheet, 76, effObjPids.get(i).intValue(), dstSheet, 76, -1, 268435456);
				TextAnimation newEffect = (TextAnimation) dstSheet.getObject(76, newId);
				Integer objId = objectId.get(newEffect.getNodeId());

				if (objId != null) {
					if (newEffect.getAnimType() == 3) {
						EditableObject dstObj = dstObjOf(tar, objId);
						// Example: for destination shape 7 and path id 3, the key is 70003.
						newEffect.setPathObjectId(objectId.get(Integer.valueOf(dstObj.getShapeId() * 10000 + newEffect.getPathObjectId())).intValue());
						EditableObject linked = ((EditableObject) dstObj.getSubObject(newEffect.getPathObjectId()));
						if (linked != null) {
							linked.setOwner((Object) dstObj);
						}
					}
					newEffect.setNodeId(objId.intValue());
					newEffect.setFrameGroup(newId);
					newEffect.setAnimContext(dstSheet);
					holder.insertById(objId.intValue(), newId);
					affectedNodes.add(newEffect);
				}
			}
			// The main sequence is re-rendered when any effect id was listed, even if none was
			// inserted.
			refreshAnimations(tar, affectedNodes, n2 > 0, false);
		}
		synchronizeState(getSelectedObjects());
	}

	private static EditableObject dstObjOf(ShapeGroup2 tar, Integer objId) {
		return tar.findChildById(objId.intValue());
	}

	/**
	 * Removes paragraph effects (paragraph index other than -1) of the selected objects on page
	 * tar. When all is true, every such effect goes. Otherwise only effects whose paragraph text
	 * is missing, or is a single character in a placeholder, are removed. Each removal is pushed
	 * straight to the undo manager, wrapped in an ElementEvent, one per effect, rather than being
	 * returned. Type 3 effects also lose their path sub-object, which is kept in the edit.
	 */
	public void removeAnimationsForObjects(ShapeGroup2 tar, Vector<EditableObject> selected, boolean all) {
		if (selected != null && tar != null) {
			Hashtable<Integer, Integer> indexMap = new Hashtable<Integer, Integer>();
			Hashtable<Integer, EditableObject> obMap = new Hashtable<Integer, EditableObject>();
			int count = selected.size();
			for (int i = 0; i < count; i++) {
				indexMap.put(selected.get(i).getId(), TextAnimUtilities.getParaCount(selected.get(i)) - 1);
				obMap.put(selected.get(i).getId(), selected.get(i));
			}
			GroupEditor mgr = tar.getObjectCache();
			if (mgr != null) {
				ShapeGroup holder = mgr.getOrCreateGroup();
				PageUndoManager undoMgr = pageModel.clearElements().getUndoManager();
				for (int order = holder.shapeCount() - 1; order >= 0; order--) {
					Integer val = indexMap.get(holder.positionAt(order));
					EditableObject s = obMap.get(holder.positionAt(order));
					if (val != null) {
						TextAnimation animation = holder.getShape(order);
						if (animation.getParagraphIndex() != -1) {
							String paraText = TextAnimUtilities.getParaText(s, animation.getParagraphIndex());
							// Example: a placeholder paragraph holding only its end mark has text
							// length 1, so its effect is removed even when all is false.
							if (all || paraText == null || paraText.length() == 1 && s.isPlaceholder()) {
								EffectUndo holderUndo = new EffectUndo(mgr, pageModel, 2);
								holderUndo.setCodes(holder.getPositions(), holder.getShapeIds());
								if (animation.getAnimType() == 3) {
									int relatedId = animation.getPathObjectId();
									holderUndo.setRemovedObject(s.getSubObject(relatedId));
									s.removeSubObject(relatedId);
								}
								holder.removeAt(order);
								holderUndo.setEndCodes(holder.getPositions(), holder.getShapeIds());
								undoMgr.addUndoableEdit(new ElementEvent(s, holderUndo));
							}
						}
					}
				}
				int[][] table = mgr.getIdTable();
				if (table != null) {
					int tableCount = table.length;
					for (int t = 0; t < tableCount; t++) {
						// r counts row slots from the end down to 1. The effect read is r - 1 and
						// the slot removed is r, because slot 0 holds the owner id.
						for (int r = table[t].length - 1; r > 0; r--) {
							TextAnimation animation = mgr.getShapeAt(t, r - 1);
							if (animation != null && animation.getParagraphIndex() != -1) {
								EditableObject s = obMap.get(animation.getNodeId());
								if (indexMap.get(animation.getNodeId()) != null) {
									String paraText = TextAnimUtilities.getParaText(s, animation.getParagraphIndex());
									if (all || paraText == null || paraText.length() == 1 && s.isPlaceholder()) {
										EditableObject other = null;
										if (animation.getAnimType() == 3) {
											other = ((EditableObject) s.getSubObject(animation.getPathObjectId()));
											s.removeSubObject(animation.getPathObjectId());
										}
										Edit deleteEdit = mgr.replaceIdsWithUndo(table[t][0], t, r);
										if (other != null) {
											((EffectUndo) deleteEdit).addTarget(other);
										}
										undoMgr.addUndoableEdit(new ElementEvent(s, deleteEdit));
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Re-renders changed effect records and, as flagged, the page's main sequence and link range.
	 * Each listed effect is written once; repeats and nulls are skipped. Nothing happens when tar
	 * is null.
	 */
	public void refreshAnimations(ShapeGroup2 tar, Vector<TextAnimation> selected, boolean effects, boolean chart) {
		DoorsRecord sheet = tar != null ? tar.getDocument6().getMainRecord() : null; // choice: d() read as the record GroupEditor keeps the page's effects (76) and link-id cells in: page.getDocument6().getMainRecord() (first-commit getRoot)
		if (sheet == null) {
			return;
		}
		if (selected != null && selected.size() > 0) {
			int count = selected.size();
			Hashtable<Integer, Integer> tmpMap = new Hashtable<Integer, Integer>();
			for (int i = 0; i < count; i++) {
				TextAnimation curr = selected.get(i);
				if (curr == null) {
					continue;
				}
				// tmpMap keeps the hash codes already rendered, so an effect listed twice is
				// written once.
				int key = curr.hashCode();
				if (tmpMap.get(key) == null && sheet != null) {
					tmpMap.put(key, 0);
					curr.noopRender(sheet.getOwner().getDocumentSaver(), sheet, 76, curr.getFrameGroup(), false, 0);
				}
			}
		}
		// The main sequence is written under the page's link id; this happens after the single
		// effects so it refers to records that are already written.
		if (effects) {
			ShapeGroup holder = tar.getObjectCache().getOrCreateGroup();
			if (holder != null) {
				holder.onRender(sheet.getOwner().getDocumentSaver(), sheet, tar.getLinkId(), 0, false, 0); // choice: X() read as the page id GroupEditor.getPageId gives the same call at :690 (page.getLinkId(), the holder is tar.getObjectCache()'s group)
			}
		}
		if (chart) {
			tar.updateLinkRange(sheet.getOwner().getDocumentSaver(), tar.getDocument6(), tar.getSlideKind(), tar.getOpenIndex(), false, 1); // choice: the page's record cell (column getSlideKind, row getOpenIndex), as SlidePlaceholder.bind passes (105, row)
		}
	}

	/**
	 * Writes each changed object back into record kind 49 under its shape id, once per object. The
	 * record of the first non-null object is used for all of them.
	 */
	public void refreshObjectStates(Vector<EditableObject> affectedObject) {
		if (affectedObject != null && affectedObject.size() > 0) {
			int count = affectedObject.size();
			DoorsRecord sheet = null;
			Hashtable<Integer, Integer> tmpMap = new Hashtable<Integer, Integer>();
			for (int i = 0; i < count; i++) {
				EditableObject curr = affectedObject.get(i);
				if (curr != null) {
					if (sheet == null) {
						sheet = curr.getRecord();
					}
					if (sheet != null) {
						int key = curr.hashCode();
						if (tmpMap.get(key) == null) {
							tmpMap.put(key, 0);
							curr.onPaint(sheet.getOwner().getDocumentSaver(), sheet, 49, curr.getShapeId(), false, 0);
						}
					}
				}
			}
		}
	}

	public void setSyncSuppressed(boolean suppressed) {
		this.syncSuppressed = suppressed;
	}

	/**
	 * Adds effects with effect 3, 64 and trigger type 2 to the targets. Each effect owns a path
	 * object: templateEffect, or a fresh copy of it. All changes go into one EffectUndo fired
	 * under its title. Nothing happens for null targets, or when any target has type 20. With
	 * focusParagraphIndexes set, only the first target is used. Otherwise each target is handled
	 * by kind: a title gets one effect, a body an optional whole-shape effect plus one per
	 * paragraph, and any other object one effect.
	 */
	public void applyAnimationEffect(EditableObject[] tars, EditableObject templateEffect) {
		EditableObject copyEffect = templateEffect;
		boolean hasTextArt = false;
		boolean hasGroups = false;
		if (tars != null) {
			for (int t = 0; t < tars.length; t++) {
				if (tars[t].getObjectType() == 20) {
					hasGroups = true;
					break;
				}
			}
		}
		if (tars != null && !hasGroups) {
			DoorsRecord sheet = templateEffect.getRecord();
			GroupEditor mgr = pageModel.getCurrentGroup().getObjectCache();
			ShapeGroup holder = mgr.getOrCreateGroup();
			int[] tid = focusParagraphIndexes;
			EffectUndo historyEntry = new EffectUndo(mgr, pageModel, 1);
			historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
			Vector<TextAnimation> affectedNodes = new Vector<TextAnimation>();
			Vector<EditableObject> affectedObjects = new Vector<EditableObject>();
			if (tid != null) {
				if (tars != null) {
					affectedObjects.add(tars[0]);
					// A title takes a single whole-object effect (text level 0, paragraph -1) on
					// the template, whichever paragraphs are listed.
					if (ColorHelper.isTitleType(tars[0].getPlaceholderType())) {
						tars[0].addChild(templateEffect);
						historyEntry.addTarget(templateEffect);
						TextAnimation otherText = new TextAnimation();
						otherText.setAnimContext(sheet);
						otherText.setTextLevel(0);
						otherText.setParagraphIndex(-1);
						otherText.setPathObjectId(templateEffect.getShapeId());
						otherText.setNodeId(tars[0].getId());
						otherText.setTriggerType(2); // choice: f(2) read as the trigger type (g, which sets 1 before f(2) below, is the start mode)
						otherText.setEffect(3, 64);
						holder.insertShape(tars[0].getId(), otherText);
						affectedNodes.add(otherText);
						affectedObjects.add(templateEffect);
					} else {
						int count = tid.length;
						TextAnimation otherTextef = null;
						// The template serves the first listed paragraph. Each later paragraph
						// gets a copy with shape id -1, placed on its paragraph by
						// alignObjectToParagraph.
						for (int k = 0; k < count; k++) {
							String csText = TextAnimUtilities.getParaText(tars[0], tid[k]);
							// A paragraph that is only "\r" gets no effect. The last built effect,
							// or null, is still listed, and refreshAnimations passes over nulls
							// and repeats.
							if (csText != null && !csText.equals("\r")) {
								otherTextef = new TextAnimation();
								if (k > 0) {
									otherTextef.setDirection(1);
									copyEffect = (EditableObject) copyEffect.copyTo(sheet, sheet, sheet.getSheetIndex(), false);
									copyEffect.setShapeId(-1);
								}
								tars[0].addChild(copyEffect);
								historyEntry.addTarget(copyEffect);
								otherTextef.setAnimContext(sheet);
								otherTextef.setTextLevel(-1);
								otherTextef.setParagraphIndex(tid[k]);

								alignObjectToParagraph(tars[0], copyEffect, tid[k]);

								otherTextef.setPathObjectId(copyEffect.getShapeId());
								otherTextef.setNodeId(tars[0].getId());
								otherTextef.setTriggerType(2);
								otherTextef.setEffect(3, 64);
								holder.insertShape(tars[0].getId(), otherTextef);
							}
							affectedNodes.add(otherTextef);
							affectedObjects.add(copyEffect);
						}
					}
				}
			} else {
				int count = tars.length;
				for (int k = 0; k < count; k++) {
					EditableObject tar = tars[k];
					affectedObjects.add(tar);
					if (ColorHelper.isTitleType(tar.getPlaceholderType())) {
						TextAnimation otherText = new TextAnimation();
						otherText.setAnimContext(sheet);
						otherText.setTextLevel(0);
						otherText.setParagraphIndex(-1);
						// The template goes to the first target; each later target takes a copy of
						// the previous path, with shape id -1.
						if (k > 0) {
							copyEffect = (EditableObject) copyEffect.copyTo(sheet, sheet, sheet.getSheetIndex(), false);
							copyEffect.setShapeId(-1);
						}
						tar.addChild(copyEffect);
						otherText.setPathObjectId(copyEffect.getShapeId());
						otherText.setNodeId(tar.getId());
						otherText.setTriggerType(2);
						historyEntry.addTarget(copyEffect);
						otherText.setEffect(3, 64);
						holder.insertShape(tar.getId(), otherText);
						affectedNodes.add(otherText);
						affectedObjects.add(copyEffect);
					} else if (ColorHelper.isBodyType(tar.getPlaceholderType())) {
						AttributeTable ta = tar.getAttributeTable();
						int index = tar.getTypeCodeB();
						// A body placeholder with a fill on its level value or its aux type first
						// gets one effect over the whole shape, which uses up the template path.
						if (FillAttrKit.isFilled(ta, index, tar.getLevelValue()) || FillAttrKit.isFilled(ta, index, tar.getAuxType())) {
							TextAnimation otherText = new TextAnimation(sheet);
							if (k > 0) {
								copyEffect = (EditableObject) copyEffect.copyTo(sheet, sheet, sheet.getSheetIndex(), false);
								copyEffect.setShapeId(-1);
							}
							tar.addChild(copyEffect);
							historyEntry.addTarget(copyEffect);
							otherText.setTextLevel(-1);
							otherText.setParagraphIndex(-1);
							otherText.setPathObjectId(copyEffect.getShapeId());
							otherText.setNodeId(tar.getId());
							otherText.setEffect(3, 64);
							otherText.setTriggerType(2);

							alignObjectToParagraph(tar, copyEffect, -1);

							holder.insertShape(tar.getId(), otherText);
							affectedNodes.add(otherText);
							hasTextArt = true;
						}

						int paras = TextAnimUtilities.getParaCount(tar);
						for (int i = 0; i < paras; i++) {
							TextAnimation otherText = new TextAnimation();
							// Copy rule, for one filled body with 3 paragraphs: the whole-shape
							// effect takes the template and each paragraph a copy, 4 paths in all.
							// For an unfilled body, paragraph 0 takes the template and paragraphs
							// 1 and 2 take copies.
							if (hasTextArt || k > 0) {
								copyEffect = (EditableObject) copyEffect.copyTo(sheet, sheet, sheet.getSheetIndex(), false);
								copyEffect.setShapeId(-1);
							}
							tar.addChild(copyEffect);
							historyEntry.addTarget(copyEffect);
							otherText.setAnimContext(sheet);
							otherText.setTextLevel(2);
							otherText.setParagraphIndex(i);
							otherText.setPathObjectId(copyEffect.getShapeId());

							alignObjectToParagraph(tar, copyEffect, i);

							otherText.setNodeId(tar.getId());
							otherText.setEffect(3, 64);
							otherText.setTriggerType(2);
							holder.insertShape(tar.getId(), otherText);
							affectedNodes.add(otherText);
							affectedObjects.add(copyEffect);
							hasTextArt = true;
						}
					} else {
						if (k > 0) {
							copyEffect = (EditableObject) copyEffect.copyTo(sheet, sheet, sheet.getSheetIndex(), false);
							copyEffect.setShapeId(-1);
						}
						tar.addChild(copyEffect);
						historyEntry.addTarget(copyEffect);
						TextAnimation otherText = new TextAnimation();
						otherText.setAnimContext(sheet);
						otherText.setParagraphIndex(-1);
						otherText.setPathObjectId(copyEffect.getShapeId());
						otherText.setNodeId(tar.getId());
						otherText.setEffect(3, 64);
						otherText.setTriggerType(2);
						// Text level 0 when the target has selected text, -1 otherwise.
						if (mgr.getTextOfSelection(tar) != null) { // choice: a(EditableObject) read as GroupEditor's only object query, the text of the target
							otherText.setTextLevel(0);
						} else {
							otherText.setTextLevel(-1);
						}
						holder.insertShape(tar.getId(), otherText);
						affectedNodes.add(otherText);
						affectedObjects.add(copyEffect);
					}
					// Reset per target, so the copy rule for the next body depends only on k and
					// on that body's own fill.
					hasTextArt = false;
				}
			}
			// The new effects and path objects are written to their records before the end
			// snapshot is taken and the edit is fired.
			refreshAnimations(pageModel.getCurrentGroup(), affectedNodes, true, false);
			refreshObjectStates(affectedObjects);
			historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
			model.fireUndoableEditUpdate(historyEntry, "动画设置");
			synchronizeState(tars);
			if (ActionState.e()) {
				pageModel.clearElements().getManager().d(6);
			}
		}
	}

	public void update() {
	}

	/**
	 * Centers a graph object on the display size. When it would start at or before the left or
	 * top, 40 or 30 is used instead. Example: a = 800 and a width of 900 give -50, so x becomes
	 * 40. The object is then added, selected, announced and fired under title.
	 */
	@Override
	public void addGraphObject(EditableObject graph, String title) {
		j ps = pageModel.getDisplaySize();
		float left = (ps.a - graph.getWidth()) / 2.0F;
		float up = (ps.b - graph.getHeight()) / 2.0F;
		graph.setLocation(left <= 0.0F ? 40.0F : left, up <= 0.0F ? 30.0F : up);
		Edit edit = pageModel.addObject(graph);
		select(graph, true, false);
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, graph);
		pageModel.fireShapeEvent(SEvent);
		pageModel.fireUndoableEditUpdate(edit, title);
		synchronizeState(graph);
	}

	@Override
	public Edit addObject(int objectId) {
		return addObject(objectId, false);
	}

	/**
	 * Adds the object already stored in record kind 49 under objectId to the current page. The
	 * StringInsertEdit is made before the id is appended, so its index is the old child count;
	 * reuse passes 1 instead of 0 to it. The edit is returned, not fired.
	 */
	@Override
	public Edit addObject(int objectId, boolean reuse) {
		ShapeGroup2 sg = pageModel.getCurrentGroup();
		EditableObject pgO = (EditableObject) pageModel.getModel().getRaw(49, objectId);
		int idst = sg.getChildCount();
		if (pageModel.getObjectList() != null) {
			pageModel.getObjectList().add(pgO);
		}
		Edit edit = new StringInsertEdit(sg, pgO, idst, reuse ? 1 : 0);
		sg.appendChildId(objectId);
		ShapeEvent SEvent = new ShapeEvent(sg, 200, pgO);
		pageModel.fireShapeEvent(SEvent);
		return edit;
	}

	/**
	 * Adds one object as a compound: ObjectGroupEdit receives the current selection and the new
	 * object, and the model's add edit follows. A new object (id -1) of type 7 first has its fill
	 * flags cleared against the page's attribute table. While the recording mode is above -1, the
	 * object is also kept in the yutong list. Returns null without a current page; the caller
	 * fires the edit.
	 */
	@Override
	public Edit addObject(EditableObject pgO) {
		if (pageModel.getCurrentGroup() == null) {
			return null;
		}
		if (pageModel.getObjectList() != null) {
			pageModel.getObjectList().add(pgO);
		}
		CompoundEdit edit = new ObjectGroupEdit(this, getSelectedObjects(), new EditableObject[]{pgO});
		AttributeTable table = pageModel.getAttributeTable();
		if (pgO.getId() == -1 && pgO.getObjectType() == 7) {
			pgO.setLevelValue(FillAttrKit.setFillFlag(table, pgO.getTypeCodeB(), pgO.getLevelValue(), false));
			pgO.setLineFillIndex(FillAttrKit.setFillFlag(table, pgO.getTypeCodeB(), pgO.getAuxType(), false));
		}
		if (getYutongMode() > -1) {
			getYutongVector().add(pgO);
		}
		edit.addEdit(pageModel.addObject(pgO));
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pgO);
		pageModel.fireShapeEvent(SEvent);
		edit.end();
		return edit;
	}

	@Override
	public Edit addObjects(EditableObject[] pgO) {
		return addObjectArray(pgO, true);
	}

	/**
	 * Inserts a diagram sized 15.21 by 7.6 cm at the screen dpi, fitted to the display the same
	 * way as a movie. Example: at 96 dpi this gives 574.9 by 287.2. After the add is fired, the
	 * focus view moves to 2 from 0, 1 or 3, or to 5 from 6, and the diagram is selected.
	 */
	@Override
	public void addOrganization(EditableObject srcGraph) {
		// default diagram size: 15.21 cm x 7.6 cm
		double nw = (float) (ScreenMetrics.dpi * 15.21 / 2.54);
		double nh = (float) (ScreenMetrics.dpi * 7.6 / 2.54);
		j ps = pageModel.getDisplaySize();

		double left = (ps.a - nw) / 2.0;
		double ar = nw / nh;
		if (left <= 0.0) {
			left = 40.0;
			nw = ps.a - 80;
			nh = nw / ar;
		}
		double up = (ps.b - nh) / 2.0;
		if (up <= 0.0) {
			up = 30.0;
			nh = ps.b - 60;
			nw = nh * ar;
		}
		srcGraph.setFrame((float) left, (float) up, (float) nw, (float) nh);
		fireUndoableEditUpdate(addObject(srcGraph), "插入图示");
		PresentationView pResView = pageModel.clearElements();
		if (pResView.getCurrentFocusView() == 1 || pResView.getCurrentFocusView() == 3
				|| pResView.getCurrentFocusView() == 0) {
			pResView.setCurrentFocusView1(2);
		} else if (pResView.getCurrentFocusView() == 6) {
			pResView.setCurrentFocusView1(5);
		}
		select(srcGraph, true, false, true);
	}

	@Override
	public void addWordArtObject(EditableObject object) {
		PresentationView pResView = pageModel.clearElements();
		if (pResView != null) {
			if (pResView.getCurrentFocusView() == 1 || pResView.getCurrentFocusView() == 3
					|| pResView.getCurrentFocusView() == 0) {
				pResView.setCurrentFocusView1(2);
			} else if (pResView.getCurrentFocusView() == 6) {
				pResView.setCurrentFocusView1(5);
			}
		}
		p rect = object.getBoundsGeometry();
		ObjectContainer cc = getCurrentCanvas();
		// When the current canvas is larger than the word art in both directions, the object is
		// placed in it and fired under the word-art title. The later add runs only if the object
		// still has no parent.
		if (cc != null && cc.getWidth() > rect.d() && cc.getHeight() > rect.c()) {
			model.fireUndoableEditUpdate(CanvasLayout.placeObject(this, cc, object), "插入艺术字");
		}

		deSelectAll(object);
		object.setView(view, true);
		// An object outside any canvas is centered on getCanvasSize and added as a top-level
		// object.
		if (object != null && object.getParent() == null) {
			j ps = getCanvasSize();
			object.setLocation((float) (ps.a - rect.d()) / 2.0F, (float) (ps.b - rect.c()) / 2.0F);
			model.fireUndoableEditUpdate(addObject(object), "插入艺术字");
		}
		synchronizeState(object);
	}

	/**
	 * Pastes the stored format over the whole text of each target. The first text target opens a
	 * LayoutEdit as its word's active compound edit, and the changes are recorded there. The
	 * method returns null, so pasteFormatInfo fires nothing more. Each target's range is then
	 * marked for update and laid out again in the view.
	 */
	@Override
	protected Edit applyTextFormat(EditableObject[] tar) {
		boolean started = false;
		for (int i = 0; i < tar.length; i++) {
			SolidObjectEditor csOb = tar[i].getContent();
			if (csOb instanceof TextObject) {
				TextObject wpObj = (TextObject) csOb;
				STWord word = wpObj.getEWord();
				Document2 document = word.getDocument();
				if (!started) {
					word.fireActiveCompoundEdit(new LayoutEdit((PresentationModel) ColorHelper.getModel(document), tar));
					started = true;
				}
				Paragraph para = wpObj.getRange();
				long start = para.getStartOffset(document);
				long end = para.getEndOffset(document);
				PModelUtil.setDocFormatPainter(word, WPLayoutControl.getStylesByAppType(), start, end);
				word.getDocument().getUpdatemanager().checkRange(start, end, 2);
				word.startViewEvent();
				wpObj.dolayout();
				LayoutUpdater.layoutEditObject(tar[i], getView(), 2);
			}
		}

		return null;
	}

	/**
	 * For page types 2, 3 and 5, the display size is rebuilt from integer casts unless
	 * getPageModel().aX() holds. Other page types get the display size unchanged.
	 */
	public j getCanvasSize() {
		int type = ((PresentationModel) getModel()).getCurrentGroup().getType();
		if (type != 3 && type != 5 && type != 2) {
			return pageModel.getDisplaySize();
		}
		j result = pageModel.getDisplaySize();
		if (!getPageModel().aX()) {
			return new j((int) result.a(), (int) result.b());
		}
		return result;
	}

	/**
	 * Adds several objects as one compound after stopAll. Unlike addObject, it gives
	 * ObjectGroupEdit no prior selection and does not record into the yutong list. New type 7
	 * objects have their fill flags cleared. Returns null without a model or current page.
	 */
	public Edit addObjectArray(EditableObject[] pgO, boolean updateView) {
		if (getModel() != null && pageModel.getCurrentGroup() != null) {
			if (pageModel.getObjectList() != null) {
				for (int i = 0; i < pgO.length; i++) {
					pageModel.getObjectList().add(pgO[i]);
				}
			}
			stopAll();
			CompoundEdit edit = new ObjectGroupEdit(this, null, pgO);
			for (int i = 0; i < pgO.length; i++) {
				if (pgO[i].getId() == -1 && pgO[i].getObjectType() == 7) {
					pgO[i].setLevelValue(FillAttrKit.setFillFlag(pageModel.getAttributeTable(), pgO[i].getTypeCodeB(), pgO[i].getLevelValue(), false));
					pgO[i].setLineFillIndex(FillAttrKit.setFillFlag(pageModel.getAttributeTable(), pgO[i].getTypeCodeB(), pgO[i].getAuxType(), false));
				}
				edit.addEdit(pageModel.addObject(pgO[i]));
			}
			edit.end();
			if (updateView) {
				ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pgO);
				pageModel.fireShapeEvent(SEvent);
			}
			return edit;
		}
		return null;
	}

	/**
	 * Reached through call method 10. Removes the effects of items and records each change in
	 * edit. Main-sequence effects that target items are removed under one EffectUndo, which is
	 * added even when nothing matched. In the id table, a row owned by an item keeps other
	 * objects' effects as plain clones in the main sequence and loses the items' own entries. Rows
	 * owned by other objects lose only the entries that target items.
	 */
	protected void removeObjectsWithUndo(CompoundEdit edit, EditableObject[] items) {
		PresentationModel model = (PresentationModel) this.model;
		GroupEditor gEditor = model.getCurrentGroup().getObjectCache();
		if (items != null && gEditor != null) {
			int count = items.length;
			int[] tgts = new int[count];
			for (int i = 0; i < count; i++) {
				tgts[i] = items[i].getId();
			}

			if (gEditor.getCount() > 0) {
				ShapeGroup holder = gEditor.getOrCreateGroup();
				int effectCount = holder.shapeCount();
				EffectUndo historyEntry = new EffectUndo(gEditor, model, 2);
				historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
				for (int order = effectCount - 1; order >= 0; order--) {
					int targetId = holder.positionAt(order);
					for (int slot = 0; slot < count; slot++) {
						if (targetId == tgts[slot]) {
							TextAnimation animation = holder.getShape(order);
							if (animation.getAnimType() == 3) {
								historyEntry.setRemovedObject(items[slot].getSubObject(animation.getPathObjectId()));
								items[slot].removeSubObject(animation.getPathObjectId());
							}
							gEditor.getOrCreateGroup().removeAt(order);
						}
					}
				}
				historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
				edit.addEdit(historyEntry);
			}
			if (gEditor.getIdTable() != null) {
				int[][] table = gEditor.getIdTable();
				int tableCount = gEditor.getGroupCount();
				ShapeGroup holder = gEditor.getOrCreateGroup();
				// effectCount is the sequence length after the first pass, and every clone goes in
				// at that index. Rows are walked from their last entry, so each clone pushes the
				// previous one down and the clones keep their row order.
				int effectCount = holder == null ? 0 : holder.shapeCount();
				for (int chart = tableCount - 1; chart >= 0; chart--) {
					int chartId = table[chart][0];
					for (int slot = 0; slot < count; slot++) {
						boolean dirty = false;
						for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
							TextAnimation animation = gEditor.getShapeAt(chart, order);
							if (animation != null) {
								EditableObject other = null;
								if (chartId == tgts[slot]) {
									EditableObject owner = null;
									boolean missing = true;
									// Looks for the entry's target among items; owner stays null
									// and missing stays true when it is not there.
									for (int m = 0; m < count; m++) {
										if (items[m].getId() == animation.getNodeId()) {
											owner = items[m];
											missing = false;
											break;
										}
									}
									if (missing) {
										// the effect belongs to an object that stays: keep it as a plain effect
										EffectUndo historyEntry = new EffectUndo(gEditor, model, 1);
										historyEntry.setCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
										TextAnimation clone = (TextAnimation) animation.clone();
										clone.setAnimContext(model.getCurrentGroup().getDocument6());
										clone.resetAttributes(); // choice: the plain effect keeps only the timing settings (resetAttributes)
										gEditor.getOrCreateGroup().insertShape(animation.getNodeId(), clone, effectCount);
										historyEntry.setEndCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
										edit.addEdit(historyEntry);
										dirty = true;
										continue;
									}
									if (animation.getAnimType() == 3) {
										other = ((EditableObject) owner.getSubObject(animation.getPathObjectId()));
										owner.removeSubObject(animation.getPathObjectId());
									}
									Edit deleteEdit = gEditor.replaceIdsWithUndo(chartId, chart, order + 1);
									if (other != null) {
										((EffectUndo) deleteEdit).addTarget(other);
									}
									edit.addEdit(deleteEdit);
									dirty = false;
									continue;
								}
								if (animation.getNodeId() == tgts[slot]) {
									if (animation.getAnimType() == 3) {
										other = ((EditableObject) items[slot].getSubObject(animation.getPathObjectId()));
										items[slot].removeSubObject(animation.getPathObjectId());
										((View) getView()).invalidate();
									}
									Edit deleteEdit = gEditor.replaceIdsWithUndo(chartId, chart, order + 1);
									if (other != null) {
										((EffectUndo) deleteEdit).addTarget(other);
									}
									edit.addEdit(deleteEdit);
								}
							}
						}
						// dirty, set when a plain clone was made, triggers removal of the whole
						// row (index -1) after its entries are processed; a later entry for an
						// item in the same row resets it.
						if (dirty) {
							edit.addEdit(gEditor.replaceIdsWithUndo(chartId, chart, -1));
						}
					}
				}
			}
		}
	}

	public float getScaleFactor() {
		return 1.0F;
	}

	/**
	 * The delete command. The effects of the objects are removed first. For objects of type 20,
	 * main-sequence and id-table effects whose path object id equals one of their shape ids are
	 * removed, and the object is removed from its parent. For other objects the two passes match
	 * createRemoveEdit. Then playback stops, the selection state is synced to none, and the undo
	 * kit's deletion of the objects is appended. Returns null when there is no page, no object, or
	 * nothing was recorded.
	 */
	public Edit deleteObjects(EditableObject[] nS, boolean isdel) {
		ShapeGroup2 currentDrawPage = pageModel.getCurrentGroup();
		if (currentDrawPage == null) {
			return null;
		}
		if (nS == null || nS.length == 0) {
			return null;
		}
		CompoundEdit mainEdit = new CompoundEdit();
		GroupEditor gEditor = pageModel.getCurrentGroup().getObjectCache();
		if (gEditor != null) {
			if (gEditor.getCount() > 0) {
				boolean changed;
				ShapeGroup holder;
				if (nS[0].getObjectType() == 20) {
					int count = nS.length;
					int[] tgts = new int[count];
					for (int t = 0; t < count; t++) {
						tgts[t] = nS[t].getShapeId();
					}
					holder = gEditor.getOrCreateGroup();
					changed = false;
					int removed = 0;
					// Each match counts toward removed, and the walk stops once every object has
					// been matched.
					for (int order = holder.shapeCount() - 1; order >= 0; order--) {
						TextAnimation animation = holder.getShape(order);
						if (animation != null) {
							EffectUndo historyEntry = null;
							if (animation.getAnimType() == 3) {
								int relatedId = animation.getPathObjectId();
								for (int slot = 0; slot < count; slot++) {
									if (relatedId == tgts[slot]) {
										historyEntry = new EffectUndo(gEditor, pageModel, 2);
										historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
										getView().setLineEdit(false);
										historyEntry.addTarget(nS[slot]);
										holder.removeAt(order);
										((EditableObject) nS[slot].getParent()).removeChild(nS[slot]);
										removed++;
										unlinkFromParent((EditableObject) nS[slot].getParent());
										changed = true;
										break;
									}
								}
							}
							if (historyEntry != null) {
								historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
								mainEdit.addEdit(historyEntry);
							}
							if (removed >= count) {
								break;
							}
						}
					}
					resetCursor();
				} else {
					int count = nS.length;
					int[] tgts = new int[count];
					for (int t = 0; t < count; t++) {
						tgts[t] = nS[t].getId();
					}
					holder = gEditor.getOrCreateGroup();
					EffectUndo historyEntry = null;
					changed = false;
					for (int order = holder.shapeCount() - 1; order >= 0; order--) {
						TextAnimation animation = holder.getShape(order);
						if (animation != null) {
							int targetId = holder.positionAt(order);
							for (int slot = 0; slot < count; slot++) {
								if (targetId == tgts[slot]) {
									if (historyEntry == null) {
										historyEntry = new EffectUndo(gEditor, pageModel, 2);
										historyEntry.setCodes(holder.getPositions(), holder.getShapeIds());
									}
									int offset = nS[slot].isPlaceholder() && nS[slot].getContent() instanceof TextObject
											? TextAnimUtilities.getParaCount(nS[slot]) : -1;
									int total = animation.getParagraphIndex();

									if (total > -1 && offset >= total) {
										if (animation.getAnimType() == 3) {
											int relatedId = animation.getPathObjectId();
											historyEntry.setRemovedObject(nS[slot].getSubObject(relatedId));
											nS[slot].removeSubObject(relatedId);
										}
										gEditor.getOrCreateGroup().removeAt(order);
										gEditor.getOrCreateGroup();
										unlinkFromParent(nS[slot]);
									} else {
										if (animation.getAnimType() == 3) {
											int relatedId = animation.getPathObjectId();
											historyEntry.setRemovedObject(nS[slot].getSubObject(relatedId));
											nS[slot].removeSubObject(relatedId);
											((View) getView()).invalidate();
										}
										unlinkFromParent(nS[slot]);
										holder.removeAt(order);
									}
									changed = true;
								}
							}
						}
					}
					if (historyEntry != null) {
						historyEntry.setEndCodes(holder.getPositions(), holder.getShapeIds());
						mainEdit.addEdit(historyEntry);
					}
				}
				if (changed) {
					holder.onRender(holder.getDoc().getOwner().getDocumentSaver(), holder.getDoc(), gEditor.getPageId(), 0, false, 0);
				}
			}
			if (gEditor.getIdTable() != null) {
				if (nS[0].getObjectType() == 20) {
					int count = nS.length;
					int[] tgts = new int[count];
					for (int t = 0; t < count; t++) {
						tgts[t] = nS[t].getShapeId();
					}
					int[][] table = gEditor.getIdTable();
					int removed = 0;
					for (int chart = gEditor.getGroupCount() - 1; chart >= 0; chart--) {
						for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
							TextAnimation animation = gEditor.getShapeAt(chart, order);
							if (animation != null && animation.getAnimType() == 3) {
								int relatedId = animation.getPathObjectId();
								for (int slot = 0; slot < count; slot++) {
									if (relatedId == tgts[slot]) {
										((EditableObject) nS[slot].getParent()).removeChild(nS[slot]);
										Edit deleteEdit = gEditor.replaceIdsWithUndo(table[chart][0], chart, order + 1);
										((EffectUndo) deleteEdit).addTarget(nS[slot]);
										mainEdit.addEdit(deleteEdit);
										removed++;
										break;
									}
								}
							}
						}
						if (removed >= count) {
							break;
						}
					}
				} else {
					int count = nS.length;
					int[] tgts = new int[count];
					for (int t = 0; t < count; t++) {
						tgts[t] = nS[t].getId();
					}
					int[][] table = gEditor.getIdTable();
					int tableCount = gEditor.getGroupCount();
					ShapeGroup holder = gEditor.getOrCreateGroup();
					// Same effectCount rule as in removeObjectsWithUndo: the clones enter at the
					// old sequence end, in row order.
					int effectCount = holder == null ? 0 : holder.shapeCount();
					for (int chart = tableCount - 1; chart >= 0; chart--) {
						int chartId = table[chart][0];
						for (int slot = 0; slot < count; slot++) {
							if (chartId == tgts[slot]) {
								Vector<EditableObject> backups = null;
								for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
									TextAnimation animation = gEditor.getShapeAt(chart, order);
									if (animation != null) {
										EditableObject other;
										// An entry of a surviving object is kept as a plain clone.
										// An entry of another deleted object only has its type 3
										// path object backed up before the row goes.
										if (chartId != animation.getNodeId()) {
											boolean missing = true;
											for (int tes = 0; tes < count; tes++) {
												if (tgts[tes] == animation.getNodeId()) {
													missing = false;
													break;
												}
											}
											if (missing) {
												// the effect belongs to an object that stays: keep it as a plain effect
												EffectUndo historyEntry = new EffectUndo(gEditor, pageModel, 1);
												historyEntry.setCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
												TextAnimation clone = (TextAnimation) animation.clone();
												clone.setAnimContext(currentDrawPage.getDocument6());
												clone.resetAttributes(); // choice: the plain effect keeps only the timing settings (resetAttributes)
												gEditor.getOrCreateGroup().insertShape(animation.getNodeId(), clone, effectCount);
												historyEntry.setEndCodes(gEditor.getOrCreateGroup().getPositions(), gEditor.getOrCreateGroup().getShapeIds());
												mainEdit.addEdit(historyEntry);
												continue;
											}
											if (animation.getAnimType() != 3) {
												continue;
											}
											if (backups == null) {
												backups = new Vector<EditableObject>();
											}
											other = currentDrawPage.findChildById(animation.getNodeId());
											if (other != null) {
												backups.add(((EditableObject) other.getSubObject(animation.getPathObjectId())));
												other.removeSubObject(animation.getPathObjectId());
											}
										} else {
											// The owner's own entries back up their path object
											// only for a type 3 effect on a text-kind placeholder.
											if (chartId != animation.getNodeId() || !ColorHelper.isTextPlaceholder(nS[slot].getPlaceholderType()) || !nS[slot].isPlaceholder()
													|| animation.getAnimType() != 3) {
												continue;
											}
											if (backups == null) {
												backups = new Vector<EditableObject>();
											}
											other = currentDrawPage.findChildById(animation.getNodeId());
											backups.add(((EditableObject) other.getSubObject(animation.getPathObjectId())));
											other.removeSubObject(animation.getPathObjectId());
										}
										((View) getView()).invalidate();
									}
								}
								// The whole row is removed with index -1, and the backed-up path
								// objects are attached to its EffectUndo.
								Edit deleteEdit = gEditor.replaceIdsWithUndo(chartId, chart, -1);
								if (backups != null) {
									int backupCount = backups.size();
									for (int bi = 0; bi < backupCount; bi++) {
										((EffectUndo) deleteEdit).addTarget(backups.get(bi));
									}
								}
								mainEdit.addEdit(deleteEdit);
							} else {
								for (int order = table[chart].length - 1 - 1; order >= 0; order--) {
									TextAnimation animation = gEditor.getShapeAt(chart, order);
									if (animation != null && animation.getNodeId() == tgts[slot]) {
										EditableObject other;
										if (animation.getAnimType() == 3) {
											EditableObject owner = currentDrawPage.findChildById(animation.getNodeId());
											other = ((EditableObject) owner.getSubObject(animation.getPathObjectId()));
											owner.removeSubObject(animation.getPathObjectId());
											((View) getView()).invalidate();
										} else {
											other = null;
										}
										Edit deleteEdit = gEditor.replaceIdsWithUndo(chartId, chart, order + 1);
										if (other != null) {
											((EffectUndo) deleteEdit).addTarget(other);
										}
										mainEdit.addEdit(deleteEdit);
									}
								}
							}
						}
					}
				}
			}
		}
		stopMedia();
		synchronizeSelection((EditableObject) null, true);
		// The objects' own deletion is appended after all effect edits.
		mainEdit.addEdit(getUndoEditKit().deleteObjects(nS, pageModel, true, isdel));
		if (view.isLineEdit()) {
			view.setLineEdit(false);
		}

		ShapeFlags.e(nS);
		synchronizeState(getSelectedObjects());
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 201, nS);
		pageModel.fireShapeEvent(SEvent);
		mainEdit.end();
		// An empty compound yields null, so callers fire nothing.
		if (mainEdit.getEdits() != null && mainEdit.getEdits().size() > 0) {
			return mainEdit;
		}
		return null;
	}

	/**
	 * Routes numbered requests after the base class handles the call. Request 0 returns keyboard
	 * focus to the slide when the outline pane has it or the focus view is 3. Request 4 returns a
	 * rectangle: the playing show's bounds, else the view area of the slide view passed in, else
	 * the slide object's preview rect. Request 5 starts editing an empty title when nothing is
	 * selected. Requests 10 to 13 unpack an Object[] for the matching remove, replace or effect
	 * method and return null. Requests 4 and 5 replace the base result.
	 */
	@Override
	public Object call(int method, Object para) {
		Object result = super.call(method, para);
		if (method != 0) {
			if (method == 4) {
				if (ColorHelper.c()) {
					return AnimaticController.getCurrent().getRawBounds(); // choice: the playing show's page rectangle
				}
				if (para != null) {
					return ((AbstractSlideView) para).getViewArea().getViewArea().getBounds();
				}
				return new ae(ColorHelper.getSlideObject().getPreviewRect());
			}
			if (method == 5) {
				Slide page;
				if (pageModel.getCurrentGroup() instanceof Slide) {
					page = (Slide) pageModel.getCurrentGroup();
				} else {
					page = null;
				}
				if (page != null) {
					EditableObject s = page.getTitleObject();
					// Length 1 means the title holds only its paragraph mark. The title is then
					// selected and editing begins. A word of component type 15 passed in is
					// disposed, and the new editor is returned; otherwise the result is null.
					if (getSelectedObjects() == null && s != null && ((TextObject) s.getContent()).getRange()
							.getLength(ContentTypeUtil.getManager().getTextEditor(page.getDocument6(), 10).getDocument()) == 1L) {
						STWord word = (STWord) para;
						select(s, true);
						getView().beginEdit();
						if (word != null && word.getComponentType() == 15) {
							word.dispose();
						}
						return getView().getEditor();
					}
				}
				return null;
			}
			switch (method) {
				case 10: {
					Object[] os = (Object[]) para;
					removeObjectsWithUndo((CompoundEdit) os[0], (EditableObject[]) os[1]);
					return null;
				}
				case 11: {
					Object[] os = (Object[]) para;
					removeAnimationEntries((CompoundEdit) os[0], (EditableObject[]) os[1]);
					return null;
				}
				case 12: {
					Object[] os = (Object[]) para;
					replaceObjectsWithUndo((CompoundEdit) os[0], (EditableObject[]) os[1], (EditableObject[]) os[2]);
					return null;
				}
				case 13: {
					Object[] os = (Object[]) para;
					applyAnimationEffect((EditableObject[]) os[0], (EditableObject) os[1]);
					return null;
				}
				default:
					break;
			}
		} else {
			PresentationView v2 = getPageModel().clearElements();
			if (v2.getOutlinePane().hasFocus() || v2.getCurrentFocusView() == 3) {
				view.getComponent().requestFocus();
				v2.restoreEditFocus();
			}
		}
		return result;
	}

	/**
	 * Moves objects in the drawing order for types 1 to 4, each with its own undo title, and uses
	 * the selection when nS is null. When CanvasLayout.applyCanvasEdit does not take the edit, the
	 * child ids before and after moveElements go into a SelectionUndo, which is fired, and
	 * ShapeEvent 203 follows. Unknown types use an empty title.
	 */
	@Override
	public void changePosition(int type, EditableObject[] nS) {
		String title;
		if (type == 3) {
			title = "置于底层";
		} else if (type == 2) {
			title = "上移一层";
		} else if (type == 1) {
			title = "下移一层";
		} else if (type == 4) {
			title = "置于顶层";
		} else {
			title = "";
		}
		if (nS == null) {
			nS = getSelectedObjects();
		}
		if (nS == null) {
			return;
		}

		if (!CanvasLayout.applyCanvasEdit(this, nS, type, title)) {
			ShapeGroup2 currentDrawPage = pageModel.getCurrentGroup();
			int[] oldIndexes = currentDrawPage.getChildIds();
			currentDrawPage.moveElements(nS, type);
			int[] newIndexes = currentDrawPage.getChildIds();
			fireUndoableEditUpdate(new SelectionUndo(currentDrawPage, nS, oldIndexes, newIndexes), title);
			ShapeEvent SEvent = new ShapeEvent(currentDrawPage, 203, nS);
			pageModel.fireShapeEvent(SEvent);
		}
	}

	/**
	 * Changes the shape type of the selection as one undo step. HolderUpdateEdit entries, true
	 * before and false after, bracket the undo kit's type change. When SlideHelper.b allows, the
	 * change reaches objects linked to a master through updateHolder with action 2, the shape-type
	 * bit. When the reference shape is an action button, its actions are rebuilt by
	 * applyActionSettings.
	 */
	@Override
	public void changeType(int type) {
		EditableObject[] targets = ShapeUtils.filterSelectable(getSelectedObjects()); // choice: b(EditableObject[]) as the selection filter that first-commit callers apply to getSelectedObjects()
		EditableObject[] wrapper = ShapeUtils.filterSelectable(targets);
		CompoundEdit edit = new ObjectGroupEdit(this, wrapper, wrapper);
		edit.addEdit(new HolderUpdateEdit(this, wrapper, 2, true));
		edit.addEdit(getUndoEditKit().moveToLayer(wrapper, type));
		if (SlideHelper.b(wrapper)) {
			updateHolder(targets, 2);
		}

		// wrapper must be non-empty; for a group, its first child is the reference shape.
		EditableObject refObj = wrapper[0];
		if (refObj.isGroup()) {
			refObj = wrapper[0].getChildren()[0];
		}
		if (refObj != null && refObj.getShapeType() >= 189 && refObj.getShapeType() <= 200) {
			ShapeSelectionEvent SEvent = ShapeSelectionEvent.obtain(view, wrapper, true);
			getModel().fireStateChangeEvent(SEvent);
			if (refObj != null) {
				ShapeStyle shapestyle = refObj.getClickAction();
				ShapeStyle shapestyle1 = refObj.getHoverAction();
				if (shapestyle == null && shapestyle1 == null) {
					if (refObj.bj() != null) {
						refObj.bi();
					}
				} else {
					refObj.bg();
					refObj.be();
				}
			}
			applyActionSettings(refObj);
		}

		edit.addEdit(new HolderUpdateEdit(this, wrapper, 2, false));
		if (view.isEditing()) {
			view.resetEditorBounds();
		}
		ShapeSelectionEvent SEvent = ShapeSelectionEvent.obtain(view, targets, true);
		getModel().fireStateChangeEvent(SEvent);
		edit.end();
		synchronizeState(targets);
		model.fireUndoableEditUpdate(edit, "改变自选图形");
	}

	@Override
	public Edit clearContent(EditableObject f) {
		return SlideHelper.b(f);
	}

	@Override
	public MultiEdit clearFormat(EditableObject f) {
		return PModelUtil.clearFormat(f);
	}

	@Override
	public void copy(EditableObject f) {
		// Copy passes command 0 and cut command 1 to the clipboard, together with the view.
		PresentationClipboard.getInstance().handleCopyCommand(0, pageModel.clearElements());
	}

	/**
	 * Stores the format of the source's whole text in WPLayoutControl for applyTextFormat to paste
	 * later; a non-text source stores null.
	 */
	@Override
	protected void copyTextFormat(EditableObject source) {
		SolidObjectEditor csOb = source.getContent();
		if (csOb instanceof TextObject) {
			TextObject wtOb = (TextObject) csOb;
			STWord word = wtOb.getEWord();
			Paragraph para = wtOb.getRange();
			WPLayoutControl.setStyleArray(PModelUtil.getDocFormatPainter(word, para.getStartOffset(word.getDocument()),
					para.getEndOffset(word.getDocument())));
		} else {
			WPLayoutControl.setStyleArray((SimpleAttributeSet[][]) null);
		}
	}

	@Override
	public void cut(EditableObject f) {
		PresentationClipboard.getInstance().handleCopyCommand(1, pageModel.clearElements());
	}

	/**
	 * Like synchronizeSelection, but for several objects and without the focus view change;
	 * synchronizeState(EditableObject[]) routes here.
	 */
	public void synchronizeObjects(EditableObject[] pages, boolean render) {
		super.synchronizeState(pages);
		if (pages != null) {
			for (int i = 1; i < pages.length; i++) {
			}
			PUtilities.setBNState(pages);
			view.isEditing();
		} else {
			PUtilities.setBNIndex(-1);
			PresentationView pv = pageModel.clearElements();
			if (pv != null) {
				pv.getCurrentFocusView();
			}
		}
	}

	/**
	 * Returns the paragraph indexes selected in the first selected object's text, as a full run.
	 * Example: a selection from paragraph 2 to 4 gives {2, 3, 4}, and a single paragraph gives a
	 * one-element array. While paragraphIndexesPending is set, the stored indexes are returned
	 * once instead. Returns null for no selection, a group, non-text content or no range.
	 */
	public int[] getSelectedParagraphIndexes() {
		if (paragraphIndexesPending) {
			paragraphIndexesPending = false;
			return focusParagraphIndexes;
		}
		EditableObject[] pages = getSelectedObjects();
		if (pages == null) {
			return null;
		}
		SolidObjectEditor csOb = pages[0].getContent();
		if (csOb instanceof TextObject) {
			STWord editor = ((TextObject) csOb).getEWord();
			if (pages[0].isGroup()) {
				return null;
			}
			int[] range = TextAnimUtilities.getParaSelectedindexarr(pages[0], editor);
			if (range != null) {
				if (range[0] == range[1]) {
					return new int[]{range[0]};
				}
				int size = range[1] - range[0] + 1;
				int[] sortedIndexes = new int[size];
				for (int k = 0; k < size; k++) {
					sortedIndexes[k] = range[0] + k;
				}
				return sortedIndexes;
			}
		}
		return null;
	}

	@Override
	public void delete(EditableObject f) {
		pageModel.clearElements().getManager().j();
	}

	@Override
	public Edit deleteSelectObjects(boolean isdel) {
		return deleteObjects(getSelectedObjects(), isdel);
	}

	/**
	 * Base cleanup runs first; the model reference is dropped afterwards.
	 */
	@Override
	public void dispose() {
		super.dispose();
		pageModel = null;
	}

	/**
	 * After the table editor stops, state follows the selection. While the view is still editing,
	 * only the toolbar for the first object's type is shown.
	 */
	@Override
	public void disposeTableEditor() {
		super.stopTableEdit();
		EditableObject[] pages = getSelectedObjects();
		if (pages == null) {
			return;
		}
		if (view != null && !view.isEditing()) {
			synchronizeState(pages);
		} else {
			toolbarInfo.setObjects(pages);
			int[] codes = {SelectionAttrs.getObjectTypeFlags(pages[0])};
			MainApp.getInstance().getMainControl().getAutoShapeManager().showToolbar(codes, toolbarInfo);
		}
	}

	public boolean isSyncSuppressed() {
		return syncSuppressed;
	}

	@Override
	public void formatAutoShape() {
		formatAutoShape(false);
	}

	@Override
	public void formatAutoShape(boolean headFoot) {
		super.formatAutoShape(headFoot);
	}

	/**
	 * Prefers pageModel, then the base model read as a PresentationModel, then the base class's
	 * answer.
	 */
	@Override
	public DoorsRecord getActiveCellSheet() {
		PresentationModel m = pageModel;
		if (m != null) {
			return m.getModel();
		}
		if (model != null) {
			return ((PresentationModel) model).getModel();
		}
		return super.getActiveCellSheet();
	}

	@Override
	public int getAppType() {
		return 2;
	}

	@Override
	public int getDefaultColumn() {
		return 21;
	}

	@Override
	public ae getViewPortSize() {
		return ((AbstractSlideView) view).getBounds();
	}

	/**
	 * Method 0 passes para[0] to onSelectionChanged, method 1 clears the undo state, and any other
	 * method returns null.
	 */
	@Override
	public Object handleLink(int method, Object... para) {
		if (method != 0) {
			if (method != 1) {
				return null;
			}
			clearUndoState();
			return null;
		}
		onSelectionChanged((EditableObject) para[0]);
		return null;
	}

	/**
	 * After the base class inserts the bar code, the slide selection is cleared and the focus view
	 * moves to 2 from 0, 1 or 3, or to 5 from 6.
	 */
	@Override
	public void insertBarCode(Object result) {
		stopAll();
		super.insertBarCode(result);
		PresentationView pResView = pageModel.clearElements();
		if (pResView != null) {
			this.pageModel.setSelectedIndexes((int[]) null);
			if (pResView.getCurrentFocusView() == 1 || pResView.getCurrentFocusView() == 3
					|| pResView.getCurrentFocusView() == 0) {
				pResView.setCurrentFocusView1(2);
			} else if (pResView.getCurrentFocusView() == 6) {
				pResView.setCurrentFocusView1(5);
			}
		}
	}

	@Override
	public void insertMedia(String file, boolean autoPlay, boolean supressPrompts) {
	}

	/**
	 * Inserts a cols by rows embedded table at full size at 97, 83, at the view's zoom value
	 * divided by 100. The focus view changes as in the chart insert, and the table is returned.
	 */
	@Override
	public SheetObject insertTable(int cols, int rows, boolean wpf) {
		stopAll();
		PresentationView pResView = pageModel.clearElements();
		if (pResView.getCurrentFocusView() == 1 || pResView.getCurrentFocusView() == 3
				|| pResView.getCurrentFocusView() == 0) {
			this.pageModel.setSelectedIndexes((int[]) null);
			pResView.setCurrentFocusView1(2);
		} else if (pResView.getCurrentFocusView() == 6) {
			pResView.setCurrentFocusView1(5);
		}
		DoorsRecord t1 = pageModel.getModel();
		float zoom = pResView.getCurrentZoomValue() / 100.0F;
		EmbedTable t = new EmbedTable(t1.getOwner(), cols, rows, zoom);

		EditableObject so = getSolidObject(t);
		so.setFrame(97.0F, 83.0F, t.getWidth(false), t.getHeight(false));
		t.setSolidObject(so);
		so.setLevelValue(so.getListenerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getLevelValue(), false));
		so.setLineFillIndex(so.getHandlerSet().setFillFlag(so.getAttributeTable(), so.getTypeCodeB(), so.getAuxType(), false));

		select(so, true);
		Edit edit = addObject(so);
		pageModel.fireUndoableEditUpdate(edit, CommandLabels.INSERT_TABLE);
		synchronizeState(so);
		return t;
	}

	@Override
	public void method_formatLineArrow(int index) {
		super.method_formatLineArrow(index);
		// Each line or effect format change also records its command code and index with the
		// view's redo action: 11 for arrow, 12 for dash, 13 for width, 9 for 3-D type and 10 for
		// shadow.
		pageModel.clearElements().getRedoAction().a(11, index);
	}

	@Override
	public void method_formatLineDash(int keyIndex) {
		super.method_formatLineDash(keyIndex);
		pageModel.clearElements().getRedoAction().a(12, keyIndex);
	}

	@Override
	public void method_formatLineWidth(int keyIndex) {
		super.method_formatLineWidth(keyIndex);
		pageModel.clearElements().getRedoAction().a(13, keyIndex);
	}

	@Override
	public void method_setThreeDType(int index) {
		super.method_setThreeDType(index);
		pageModel.clearElements().getRedoAction().a(9, index);
	}

	@Override
	public void method_shadowType(int sel) {
		super.method_shadowType(sel);
		pageModel.clearElements().getRedoAction().a(10, sel);
	}

	@Override
	public void paste(EditableObject f) {
		ClipboardKit.c().a(pageModel);
	}

	/**
	 * Finishes pasted objects after cloning. Each object, or each child of a group, is marked, and
	 * when it holds text, the clip's text is pasted into its range. Holders from item.getItems are
	 * consumed in order, one per text object across all objects, so the clip must carry one holder
	 * per text object in paste order. Paragraph attributes are re-taken from the page's table,
	 * word-processor holders get font size 10.5, and the text is laid out again. Returns null.
	 */
	@Override
	public Edit processContentAfterClone(ClipItem item, EditableObject[] pg, int oldSlideIndex, ActionRecord actions) {
		ContentHolder[] holderAftercopy = item.getItems();
		int holderIndex = 0;
		for (int i = 0; i < pg.length; i++) {
			if (pg[i].isResizePending()) { // choice: twin WPShapeMediator paste loop (resize-pending flag)
				pg[i].setResizePending(false);
				LayoutHelper.refreshLayout(pg[i]);
				ObjectPasteUtils.a(pg[i], pageModel.getDocumentData());
			}
			EditableObject[] objs;
			if (pg[i].isGroup()) {
				objs = pg[i].getChildren();
			} else {
				objs = new EditableObject[]{pg[i]};
			}
			for (int k = 0; k < objs.length; k++) {
				// Clips prepared by processContentBeforeClone carry mode 2, so they skip
				// ShapeFlags.i.
				if (item.getMode() != 2) {
					ShapeFlags.i(objs[k]);
				}
				objs[k].d(2);
				SolidObjectEditor csOb = objs[k].getContent();
				if (csOb != null && csOb instanceof TextObject) {
					TextObject wtOb = (TextObject) csOb;
					wtOb.setEditorType(14);
					wtOb.setDefaultTextType((byte) -1);
					ComposeElement e = wtOb.getRange();
					Document2 doc = wtOb.getEWord().getDocument();
					// Flag 1 is set on the document only while the holder is pasted and its
					// attributes are reassigned; it is cleared right after.
					doc.setFlag(1, true);
					((WPDocument) doc).paste(holderAftercopy[holderIndex], e);
					int fkey = e.getAttrsID();
					// A negative result means the page table had no matching attributes, so fresh
					// element attributes are created in the document.
					int newid = pageModel.getAttributeTable().removeValue(268435468, fkey, -330);
					if (newid < 0) {
						newid = doc.getAttributeStyleManager().createElementAttrs(-1, 268435468);
					}
					e.setAttrsID(newid, doc);
					doc.getAttributeStyleManager().resetAttrMemory();
					doc.setFlag(1, false);
					ObjectPasteUtils.a(wtOb, holderAftercopy[holderIndex]);
					if (((SheetNode) holderAftercopy[holderIndex]).getContentKind() == 1) { // choice: the pasted holders are the word processor's SheetNodes (WPDocument.paste, as WPShapeMediator pastes them); kind 1 = copied from a word-processing document (SheetNode constructor)
						SimpleAttributeSet sas = new SimpleAttributeSet();
						STAttrStyleManager adapter = doc.getAttributeStyleManager();
						adapter.setFontSize(sas, 10.5F);
						adapter.setFontSizeComplexText(sas, 10.5F);
						ObjectPasteUtils.a(wtOb, sas, 2);
					}
					holderIndex++;
					ObjectPasteUtils.a((TextContainer) wtOb);
					if (item.getContentType() == 1) { // choice: m() lies between getMode (l) and getItems (q) in ClipItem's member order; type 1 is the word processor's clip (WPDocument)
						ContentTypeUtil.a(wtOb);
					}
					wtOb.dolayout();
					LayoutUpdater.layoutEditObject(objs[k], getView(), 2);
				}
				int type = objs[k].getPlaceholderType();
				// Non-placeholder objects of types 20, 21, 22 and 24, and any object of type 11 or
				// 4, are adjusted by ClipboardKit and have their line fill flag cleared.
				if ((type == 20 || type == 21 || type == 22 || type == 24) && !objs[k].isPlaceholder() || type == 11 || type == 4) {
					ClipboardKit.c().a(pageModel, objs[k]);
					objs[k].setLineFillIndex(objs[k].getHandlerSet().setFillFlag(objs[k].getAttributeTable(), objs[k].getTypeCodeB(), objs[k].getAuxType(), false));
				}
				if (objs[k].getObjectType() == 8 && item.getMode() != 2) {
					objs[k].getContent();
				}
				objs[k].I(-1);
			}
			if (pg[i].getObjectType() == 13) {
				pg[i].l(7);
			}
		}
		SlideHelper.a(pg);
		return null;
	}

	/**
	 * After the base preparation, each type 11 object's copy image is saved to a temporary file
	 * under the clip attribute "Image". The clip is then marked mode 2, which
	 * processContentAfterClone reads.
	 */
	@Override
	public void processContentBeforeClone(ClipItem cItem, EditableObject[] objs, int oldSlideIndex) {
		super.processContentBeforeClone(cItem, objs, oldSlideIndex);
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].getObjectType() == 11) {
				SolidObjectEditor content = objs[i].getContent();
				if (content != null) {
					cItem.putAttribute("Image", ImageToFile.saveTempImage(((ShapeView) content).getCopyImage()));
				}
			}
		}
		cItem.setMode(2);
	}

	/**
	 * Handles "GetImage" events sent by a PlayableMedia; other property names are ignored. Media
	 * without a shape get a new one with its flags set, inserted as a movie for content type 6 or
	 * a sound for 5. Media that already have a shape update it. When media.h holds, the layout
	 * action, the flags, an optional auto-start effect (dialog answer 0) and a source effect are
	 * recorded. Otherwise a message is shown.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("GetImage")) {
			PlayableMedia media = (PlayableMedia) evt.getSource();
			media.w();
			GroupEditor mgr = pageModel.getCurrentGroup().getObjectCache();
			EditableObject pgO;
			if (media.getSolidObject() == null) {
				pgO = getSolidObject(media);
				AttributeTable attrs = pgO.getAttributeTable();
				pgO.setLineFillIndex(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getAuxType(), false));
				if (pgO.getObjectType() == 5 || !media.y()) {
					pgO.setLevelValue(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getLevelValue(), false));
				} else {
					pgO.setLevelValue(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getLevelValue(), true));
					pgO.setRotationIndex(CharAttrs.readInt(attrs, pgO.getTypeCodeE(), pgO.getBottomIndex(), 13, -2, -2)); // choice: B/cs()/aU() read as the first-commit twin in ShapeObject: setRotationIndex(CharAttrs.readInt(table, getTypeCodeE(), getBottomIndex(), 13, -2, -2))
				}

				if (media.getContentType() == 6) {
					insertMovieObject(pgO);
				} else if (media.getContentType() == 5) {
					insertSoundObject(pgO);
				}
			} else {
				pgO = (EditableObject) media.getSolidObject();
				int oldType = pgO.getObjectType();
				pgO.a(media);
				select(pgO, true, false);
				if (media.h) {
					CompoundEdit oc = new CompoundEdit();
					oc.addEdit(new ShapeLayoutAction(this, new EditableObject[]{pgO}, 10, true));

					AttributeTable attrs = pgO.getAttributeTable();
					pgO.setLineFillIndex(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getAuxType(), false));
					if (media.y()) {
						pgO.setLevelValue(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getLevelValue(), true));
						pgO.setRotationIndex(CharAttrs.readInt(attrs, pgO.getTypeCodeE(), pgO.getBottomIndex(), 13, -2, -2));
					} else {
						pgO.setLevelValue(FillAttrKit.setFillFlag(attrs, pgO.getTypeCodeB(), pgO.getLevelValue(), false));
					}

					if (MessageDialog.showOnUiThread("q50367") == 0) {
						ShapeGroup ani_group = mgr.getOrCreateGroup();
						EffectUndo oe = new EffectUndo(mgr, pageModel, 1);
						oe.setCodes(ani_group.getPositions(), ani_group.getShapeIds());
						TextAnimation anim = new TextAnimation(pageModel.getCurrentGroup().getDocument6());
						anim.setDirection(2);
						anim.setEffect(4, 0);
						anim.setNodeId(pgO.getId());
						ani_group.insertShape(pgO.getId(), anim);
						oe.setEndCodes(ani_group.getPositions(), ani_group.getShapeIds());
						oc.addEdit(oe);
					}
					TextAnimation anim = new TextAnimation(pageModel.getCurrentGroup().getDocument6());
					anim.setDirection(0);
					anim.setEffect(4, 1);
					anim.setNodeId(pgO.getId());
					anim.setSourceId(pgO.getId());

					oc.addEdit(mgr.insertShape(pgO.getId(), anim));

					// The compound, together with the MediaTypeEdit for the old type, is ended and
					// fired only when the object's type is 6.
					if (pgO != null && pgO.getObjectType() == 6) {
						oc.addEdit(new MediaTypeEdit(pgO, 6, oldType));
						oc.end();
						model.fireUndoableEditUpdate(oc, "插入影片");
					}
				} else {
					MessageDialog.showOnUiThread("c10387");
				}
				ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pgO);
				pageModel.fireShapeEvent(SEvent);
				synchronizeState(pgO);
			}
			// Every media object ends with a play-on-click action, overwriting any it had.
			ShapeStyle shapestyle = new ShapeStyle(pgO.getRecord(), 0);
			ShapeStyle shapestyle1 = new ShapeStyle(pgO.getRecord(), 1);
			shapestyle.setState(4);
			shapestyle.setName(HyperlinkStrings.objectComboboxTitle);
			pgO.setClickAction(shapestyle);
			pgO.setHoverAction(shapestyle1);
		}
	}

	/**
	 * Removes the object stored under ref from the current page and returns an edit that also
	 * restores its effects. createRemoveEdit, and SlideHelper.b for title or body kinds, give
	 * compounds to which the plain removal edit is appended. The last non-empty compound is
	 * returned. The child id is removed after the edits are built, and ShapeEvent 201 follows.
	 */
	@Override
	public Edit removeObject(int ref) {
		ShapeGroup2 currentDrawPage = pageModel.getCurrentGroup();
		EditableObject pgO = (EditableObject) pageModel.getModel().getRaw(49, ref);
		int[] oldIndexes = currentDrawPage.getChildIds();
		EditableObject[] removed = {pgO};
		// The old child ids are captured before removeChildId, so undo can put the object back at
		// its place.
		Edit edit = new UndoRemoveEdit(currentDrawPage, removed, oldIndexes, null, 0);
		int type = pgO.getPlaceholderType();
		if (pgO != null) {
			CompoundEdit compEdit = (CompoundEdit) createRemoveEdit(removed);
			if (compEdit != null && !compEdit.isEmpty()) {
				compEdit.reset();
				compEdit.addEdit(edit);
				compEdit.end();
				edit = compEdit;
			}
		}

		if (ColorHelper.isTitleType(type) || ColorHelper.isBodyType(type)) {
			CompoundEdit compEdit = (CompoundEdit) SlideHelper.b(pgO);
			if (compEdit != null && !compEdit.isEmpty()) {
				compEdit.reset();
				compEdit.addEdit(edit);
				compEdit.end();
				edit = compEdit;
			}
		}

		currentDrawPage.removeChildId(ref);
		ShapeEvent SEvent = new ShapeEvent(currentDrawPage, 201, pgO);
		pageModel.fireShapeEvent(SEvent);
		return edit;
	}

	@Override
	public void selectAll() {
		super.selectAll();
	}

	/**
	 * Centers the bar code on the canvas size, keeping its size; always returns false.
	 */
	@Override
	public boolean setBarCodePos(EditableObject pgO, boolean gotCaret, boolean appendMode) {
		j ps = getCanvasSize();
		pgO.setFrame((ps.a - pgO.getWidth()) / 2.0F, (ps.b - pgO.getHeight()) / 2.0F, pgO.getWidth(), pgO.getHeight());
		return false;
	}

	/**
	 * After the base class groups the selection, listeners get ShapeEvent 200 for the new
	 * selection, with setEnabled(false).
	 */
	@Override
	public void setGroup() {
		super.setGroup();
		EditableObject[] pages = getSelectedObjects();
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pages);
		SEvent.setEnabled(false);
		pageModel.fireShapeEvent(SEvent);
	}

	/**
	 * Replaces the selection with the collected objects and groups them when there are at least
	 * two. The state event and sync follow even for an empty vector.
	 */
	@Override
	public void setGroupInText(Vector<EditableObject> groupVector) {
		int count = groupVector.size();
		if (count > 0) {
			deSelectAll(false);
			for (int i = 0; i < count; i++) {
				select(groupVector.get(i), false, false, false);
			}
			if (count > 1) {
				setGroup();
			}
		}
		EditableObject[] objs = getSelectedObjects();
		model.fireStateChangeEvent(ShapeSelectionEvent.obtain(view, objs));
		synchronizeState(objs);
	}

	@Override
	public void setNodeDefaultColor(EditableObject f) {
	}

	@Override
	public void setUnGroup() {
		super.setUnGroup();
		EditableObject[] pages = getSelectedObjects();
		ShapeEvent SEvent = new ShapeEvent(pageModel.getCurrentGroup(), 200, pages);
		SEvent.setEnabled(false);
		pageModel.fireShapeEvent(SEvent);
	}

	@Override
	public void stopMedia() {
		if (getView() != null) {
			((AbstractSlideView) getView()).stopMediaPlayback();
		}
	}

	@Override
	public void synchronizeState(EditableObject f) {
		synchronizeSelection(f, true);
	}

	@Override
	public void synchronizeState(EditableObject[] targets) {
		synchronizeObjects(targets, true);
	}

	/**
	 * Passes a change of master, layout or placeholder-page objects on to the objects linked to
	 * them, per action bit. Bit 1 is the frame, 2 the shape type, 4 the rotation, 8 the text
	 * direction and 0x10 re-layout of type 7 text. Page kinds 0 and 1 update counterparts on each
	 * slide whose master key equals the page's index. Kind 3 updates counterparts on each
	 * placeholder page, for bits 2 and 4 only. Kinds 4 and 5 mark placeholder objects themselves
	 * through C and B. Example: action 3 on a master title sets each linked slide title's shape
	 * type (unless bl()) and frame (unless bk()).
	 */
	@Override
	public void updateHolder(EditableObject[] ss, int action) {
		if (ss == null || ss.length == 0) {
			return;
		}
		for (int i = 0; i < ss.length; i++) {
			EditableObject s = ss[i];
			if (s.getEditInfo() == null) { // the same first-commit cy() as the page read below
				// An object without edit info ends the whole loop, so later objects in ss are not
				// updated.
				return;
			}
			int type = s.getEditInfo().getType(); // choice: cy() read as the page holding the object (getEditInfo), i() as its page kind (0, 1 masters, 3 notes master, 4 slide, 5 notes page)
			if (type != 0 && type != 1) {
				if (type == 3) {
					for (int index = 0; index < pageModel.getSlideCount(); index++) {
						SlidePlaceholder holder = pageModel.getPlaceholderAt(index);
						if (holder != null) {
							EditableObject link = findLinkedObject(s, holder, action);
							if (link != null) {
								if ((action & 2) != 0 && !link.bl()) {
									link.a(s.getShapeType(), true);
								}
								if ((action & 4) != 0) {
									link.setAngle(s.getRotationAngle()); // a(float) = setAngle, as in the twin xfrm reads (ElementAttributes, DrawingReader)
								}
							}
						}
					}
				} else {
					if (type == 4) {
						if (!s.isPlaceholder()) { // choice: cA() read as the placeholder test, as the notes-page branch below tests (SlideHelper.d)
							continue;
						}
					} else if (type != 5 || !SlideHelper.d(s)) {
						continue;
					}
					if ((action & 2) != 0) {
						s.C(true);
					}
					if ((action & 1) == 0) {
						continue;
					}
					s.B(true);
				}
			} else {
				int pageID = ((ShapeGroup2) s.getEditInfo()).getSharedAttrIndex(); // choice: the master's key as PresentationModel.findMaster matches it against Slide.getMasterKey
				for (int index = 0; index < pageModel.getSlideCount(); index++) {
					Slide page = pageModel.getSlideByIndex(index);
					if (page.getMasterKey() == pageID) {
						EditableObject link = findLinkedObject(s, page, action);
						if (link != null) {
							if ((action & 2) != 0 && !link.bl()) {
								link.a(s.getShapeType(), true);
							}
							if ((action & 1) != 0 && !link.bk()) {
								link.setFrame(s.getX(), s.getY(), s.getWidth(), s.getHeight());
							}
							// The paper size is reset, the object laid out and saved only when the
							// link's direction attribute differs from its document's text
							// direction.
							if ((action & 8) != 0 && link.getContent() instanceof TextObject) {
								int dir = ChartAttributes.getDirection(link.getAttributeTable(), link.getExtAttrKind(), link.getExtAttr());
								TextObject wp = (TextObject) link.getContent();
								if (dir != wp.getEWord().getDocument().getAttributeStyleManager()
										.getTextDirection(wp.getRange())) {
									PUtilities.setPaperSize(wp.getEWord().getDocument(), link);
									LayoutUpdater.relayoutEditObject(link, getView());
									PUtilities.instantSaveObject(link.getRecord(), link);
								}
							}
							if ((action & 0x10) != 0 && link.getObjectType() == 7 && link.getContent() != null) {
								((TextObject) link.getContent()).dolayout();
								LayoutUpdater.layoutEditObject(link, view, 2);
							}
						}
					}
				}
			}
		}
	}

	/** Makes the presentation the model this controller edits, and joins it to the model. */
	public void registerModel(EditModel model) {
		this.model = model;
		if (model instanceof PresentationModel) {
			this.pageModel = (PresentationModel) model;
			this.pageModel.setViewController(this);
		}
	}

	/** A new shape in the presentation's store that holds the content (text, picture, media). */
	public EditableObject getSolidObject(SolidObjectEditor content) {
		return getSolidObject(content, (int[]) null);
	}

	/** A new shape that holds the content, with the attributes given. */
	public EditableObject getSolidObject(SolidObjectEditor content, int[] attrs) {
		DoorsRecord record = pageModel == null ? null : pageModel.getModel();
		return getSolidObject(record, content, attrs);
	}

	public EditableObject getSolidObject(DoorsRecord template, SolidObjectEditor content) {
		return getSolidObject(template, content, (int[]) null);
	}

	private EditableObject getSolidObject(DoorsRecord record, SolidObjectEditor content, int[] attrs) {
		// A TextObject is given its new shape through setSolidObject, so text and shape refer to
		// each other.
		EditableObject shape = new ShapeObject(record, content, 0, attrs, this);
		if (content instanceof TextObject) {
			((TextObject) content).setSolidObject(shape);
		}
		return shape;
	}

	/** The first selected object of the type, or null. */
	public EditableObject getSolidObject(int type) {
		EditableObject[] selected = getSelectedObjects();
		if (selected != null) {
			for (int i = 0; i < selected.length; i++) {
				if (selected[i] != null && selected[i].getObjectType() == type) {
					return selected[i];
				}
			}
		}
		return null;
	}

	/** Gives the keyboard focus back to the slide view this controller edits. */
	public void restoreFocus() {
		if (view != null && view.getComponent() != null) {
			view.getComponent().requestFocus();
		}
	}

	/** Whether the pointer is over the slide editor; the view sets it on enter and exit. */
	private boolean mouseInEditor;

	/** 0 off, 1 paste once, 2 paste until turned off (the format painter's modes). */
	private int formatPainterMode;

	/**
	 * Whether the ink tool erases. startInkMark and setMarkRubberMode derive markPenType from it
	 * (2 when erasing, otherwise 0), and endInkMark turns it off.
	 */
	private boolean markRubberMode;
	private int markPenType;
	/**
	 * Pen width; setMarkLineWidth keeps the old value when given zero or a negative width.
	 */
	private double markLineWidth = 1.0;
	private Object markTexture;

	/** The recording mode that collects the objects added meanwhile; -1 when it is off. */
	private int yutongMode = -1;

	/** The objects added since the recording mode was turned on. */
	private Vector<EditableObject> yutongObjects = new Vector<EditableObject>();

	/**
	 * The default attribute rows of new shapes on the active sheet, in the order fill, line,
	 * shadow, 3-D, solid object, autoshape, reflection, glow; made once per sheet.
	 */
	private int[] customLibs;
	/**
	 * The sheet that customLibs was made for. A different active sheet, compared by identity,
	 * makes getCustomLibs rebuild the rows.
	 */
	private DoorsRecord customLibsSheet;

	public void setMouseInEditor(boolean in) {
		mouseInEditor = in;
	}

	@Override
	public boolean isMouseInEditor() {
		return mouseInEditor;
	}

	@Override
	public void changeEditorBackground() {
		if (view != null) {
			view.changeEditorBackground();
		}
	}

	/** The text of a shape changed: its state and its painting follow. */
	@Override
	public void changeTextAction(EditableObject object) {
		if (object == null) {
			return;
		}
		synchronizeState(object);
		if (view != null) {
			view.repaint(new EditableObject[]{object}, true);
		}
	}

	/** Clears the content of each selected object, as one undoable edit. */
	@Override
	public void clearContent() {
		// Edits from clearContent(f) are collected and fired only when at least one was made; the
		// change event fires regardless.
		EditableObject[] selected = getSelectedObjects();
		if (selected == null || selected.length == 0) {
			return;
		}
		CompoundEdit edit = new CompoundEdit();
		for (int i = 0; i < selected.length; i++) {
			Edit e = clearContent(selected[i]);
			if (e != null) {
				edit.addEdit(e);
			}
		}
		edit.end();
		if (!edit.isEmpty()) {
			fireUndoableEditUpdate(edit, "清除");
		}
		fireChangeEvent(selected, -1);
	}

	/** Takes the text format of the first selected object for the format painter. */
	@Override
	public void copyFormatInfo() {
		// With nothing selected, the painter is turned off instead.
		EditableObject[] selected = getSelectedObjects();
		if (selected == null || selected.length == 0) {
			formatPainterMode = 0;
			return;
		}
		copyTextFormat(selected[0]);
		formatPainterMode = 1;
	}

	/** Applies the copied format to the selection; mode 1 ends after one paste. */
	@Override
	public void pasteFormatInfo() {
		if (formatPainterMode == 0) {
			return;
		}
		EditableObject[] selected = getSelectedObjects();
		if (selected != null && selected.length > 0) {
			Edit edit = applyTextFormat(selected);
			if (edit != null) {
				fireUndoableEditUpdate(edit, "格式刷");
			}
			fireChangeEvent(selected, -1);
		}
		// Mode 1 ends after this paste; mode 2 stays until escAction or setFormatPainterMode
		// changes it.
		if (formatPainterMode == 1) {
			formatPainterMode = 0;
		}
	}

	@Override
	public int getFormatPainterMode() {
		return formatPainterMode;
	}

	@Override
	public void setFormatPainterMode(int mode) {
		formatPainterMode = mode;
	}

	/**
	 * Cuts the connectors that join a removed object to one that stays, recording each cut in
	 * multiEdit; returns the connectors that were cut.
	 */
	@Override
	public EditableObject[] deleteLinkAction(Vector<EditableObject> objs, MultiEdit multiEdit) {
		Vector<EditableObject> links = new Vector<EditableObject>();
		if (objs == null) {
			return new EditableObject[0];
		}
		for (int i = 0; i < objs.size(); i++) {
			EditableObject removed = objs.get(i);
			EditableObject[] connected = removed == null ? null : removed.getConnectedObjects();
			if (connected == null) {
				continue;
			}
			for (int j = 0; j < connected.length; j++) {
				EditableObject c = connected[j];
				// Connectors that are themselves being removed, or that were already cut for
				// another object, are passed over.
				if (c == null || objs.contains(c) || links.contains(c)) {
					continue;
				}
				int id = removed.getId();
				if (c.getStartConnection() != id && c.getEndConnection() != id) {
					continue;
				}
				// The edit reads the connector's ends before they are cleared, and after() reads
				// them once cleared. Redo needs after() to have run, since the new ends otherwise
				// stay 0.
				ConnectionEdit edit = new ConnectionEdit(c);
				if (c.getStartConnection() == id) {
					c.setStartConnection(-1);
				}
				if (c.getEndConnection() == id) {
					c.setEndConnection(-1);
				}
				edit.after();
				if (multiEdit != null) {
					multiEdit.addEdit(edit);
				}
				links.add(c);
			}
		}
		return links.toArray(new EditableObject[links.size()]);
	}

	/** Undo of cutting a connector from the objects it joined. */
	private static final class ConnectionEdit extends PasteResult {
		/**
		 * Set to null by clear.
		 */
		private EditableObject connector;
		private final int oldStart;
		private final int oldEnd;
		private int newStart;
		private int newEnd;

		ConnectionEdit(EditableObject connector) {
			this.connector = connector;
			oldStart = connector.getStartConnection();
			oldEnd = connector.getEndConnection();
		}

		/**
		 * Must run after the connector's ends change; it stores the values that redo puts back.
		 */
		void after() {
			newStart = connector.getStartConnection();
			newEnd = connector.getEndConnection();
		}

		/**
		 * Undo restores the ends read at construction and redo the ends read by after(); both run
		 * the base edit's own step first and return true.
		 */
		@Override
		public boolean undo() {
			super.undo();
			connector.setStartConnection(oldStart);
			connector.setEndConnection(oldEnd);
			return true;
		}

		@Override
		public boolean redo() {
			super.redo();
			connector.setStartConnection(newStart);
			connector.setEndConnection(newEnd);
			return true;
		}

		@Override
		public void clear() {
			super.clear();
			connector = null;
		}
	}

	/** An undo edit made of the edits of one command. */
	private static final class ObjectsUndoEdit extends CompoundEdit implements UndoEdit {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * One ObjectInsertUndo, with the object's type as the command; a null object gives an ended,
	 * empty edit.
	 */
	@Override
	public UndoEdit getAddTextUndo(EditableObject object) {
		ObjectsUndoEdit edit = new ObjectsUndoEdit();
		if (object != null) {
			edit.addEdit(new ObjectInsertUndo(object, object.getObjectType()));
		}
		edit.end();
		return edit;
	}

	/**
	 * Null entries are skipped; the edit is ended even when it is empty.
	 */
	@Override
	public UndoEdit getSolidObjectUndoEdit(EditableObject[] stats, int command) {
		ObjectsUndoEdit edit = new ObjectsUndoEdit();
		if (stats != null) {
			for (int i = 0; i < stats.length; i++) {
				if (stats[i] != null) {
					edit.addEdit(new ObjectInsertUndo(stats[i], command));
				}
			}
		}
		edit.end();
		return edit;
	}

	@Override
	public void fireChangeEvent(EditableObject obj) {
		fireChangeEvent(obj == null ? null : new EditableObject[]{obj}, -1);
	}

	/** Objects changed: the toolbar state follows them and the view repaints them. */
	@Override
	public void fireChangeEvent(EditableObject[] objs, int itemType) {
		// An empty or null list falls back to the selection; toolbar state follows and the view
		// repaints.
		if (objs == null || objs.length == 0) {
			objs = getSelectedObjects();
		}
		synchronizeState(objs);
		if (view != null) {
			view.repaint(objs, true);
		}
	}

	/** Moves the selection to the next (or previous) object of the slide. */
	@Override
	public void focusNext(boolean up) {
		EditableObject[] all = model == null ? null : model.getCurrentObjects();
		if (all == null || all.length == 0) {
			return;
		}
		// Going down, the loop keeps the last selected index; going up, it stops at the first.
		int current = -1;
		for (int i = 0; i < all.length; i++) {
			if (all[i] != null && all[i].isSelected()) {
				current = i;
				if (up) {
					break;
				}
			}
		}
		int next;
		if (current < 0) {
			next = up ? all.length - 1 : 0;
		} else {
			// Example with 5 objects: up from index 0 gives (0 + 4) % 5 = 4, and down from 4 gives
			// 0. With nothing selected, up picks the last object and down the first.
			next = (current + (up ? all.length - 1 : 1)) % all.length;
		}
		deSelectAll();
		select(all[next], true);
	}

	private int[] getCustomLibs() {
		DoorsRecord sheet = getActiveCellSheet();
		if (sheet == null) {
			return null;
		}
		// The rows are made on first need and again whenever the active sheet differs from the one
		// they were made for.
		if (customLibs == null || customLibsSheet != sheet) {
			customLibs = ShapeHelper.createShapeAttrs(sheet.getAttributeTable());
			customLibsSheet = sheet;
		}
		return customLibs;
	}

	/**
	 * Returns -1 when there is no active sheet; index must lie in 0 to 7, matching the order in
	 * the field comment.
	 */
	private int customLib(int index) {
		int[] libs = getCustomLibs();
		return libs == null ? -1 : libs[index];
	}

	@Override
	public int[] getActiveMasterLibs() {
		return getCustomLibs();
	}

	@Override
	public int getCustomFillLib() {
		return customLib(0);
	}

	@Override
	public int getCustomLineLib() {
		return customLib(1);
	}

	@Override
	public int getCustomShadowLib() {
		return customLib(2);
	}

	@Override
	public int getCustomThreeDLib() {
		return customLib(3);
	}

	@Override
	public int getCustomSolidObjectLib() {
		return customLib(4);
	}

	@Override
	public int getCustomAutoShapeLib() {
		return customLib(5);
	}

	@Override
	public int getCustomReflectLib() {
		return customLib(6);
	}

	@Override
	public int getCustomShineLib() {
		return customLib(7);
	}

	/** Word art takes the autoshape defaults. */
	@Override
	public int getCustomWordArtLib() {
		return customLib(5);
	}

	/** The number of fields that the document holds (record 600001, key 200); none is zero. */
	@Override
	public int getDocFieldCount() {
		DoorsRecord sheet = getActiveCellSheet();
		Object value = sheet == null ? null : sheet.getOwner().getRecord(600001).getValue(4, 200);
		return value instanceof Integer ? ((Integer) value).intValue() : 0;
	}

	/** Marks are hidden when the document stores 1 under record 600001, key 1. */
	@Override
	public boolean isMarkHide() {
		DoorsRecord sheet = getActiveCellSheet();
		Object obj = sheet == null ? null : sheet.getOwner().getRecord(600001).getValue(4, 1);
		return obj instanceof Integer && ((Integer) obj).intValue() == 1;
	}

	@Override
	public ViewController getView(STWord word) {
		return getView();
	}

	@Override
	public EditableObject[] getSelectedObjects(int type) {
		// A negative type returns the selection unchanged. Otherwise a new array of the matches is
		// returned, which is empty when none match.
		EditableObject[] selected = getSelectedObjects();
		if (type < 0 || selected == null) {
			return selected;
		}
		Vector<EditableObject> list = new Vector<EditableObject>();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] != null && selected[i].getObjectType() == type) {
				list.add(selected[i]);
			}
		}
		return list.toArray(new EditableObject[list.size()]);
	}

	/** Slides hold no comment shapes, so this is the selection of the type. */
	@Override
	public EditableObject[] getSelectedObjectsAndComment(int type) {
		return getSelectedObjects(type);
	}

	/** Inserts the picture file at uri on the current slide, as one undoable edit. */
	@Override
	public void insertPicture(String uri) {
		if (uri == null) {
			return;
		}
		// The view's application info for key 48 performs the insert; only an Edit result is
		// fired.
		Object edit = pageModel.clearElements().getApplicationInfo(48, uri);
		if (edit instanceof Edit) {
			fireUndoableEditUpdate((Edit) edit, "插入图片");
		}
	}

	/**
	 * Moves the selected objects one step: direction 0 left, 1 up, 2 right, 3 down; a step is
	 * one point with the modifier held, else ten.
	 */
	@Override
	public void nudgeObjects(int layoutCode, boolean shiftPress) {
		EditableObject[] selected = getSelectedObjects();
		if (selected == null || selected.length == 0) {
			return;
		}
		// Example: code 3 with the modifier moves down by 1, and code 0 without it moves left by
		// 10. Any other code does nothing.
		float step = shiftPress ? 1f : 10f;
		float dx = layoutCode == 0 ? -step : layoutCode == 2 ? step : 0f;
		float dy = layoutCode == 1 ? -step : layoutCode == 3 ? step : 0f;
		if (dx == 0f && dy == 0f) {
			return;
		}
		CompoundEdit edit = new CompoundEdit();
		for (int i = 0; i < selected.length; i++) {
			EditableObject o = selected[i];
			// A copy: the shape's own bounds follow the move. The moved shape counts as adjusted.
			edit.addEdit(new ShapeBoundsUndo(o, (p) o.getBounds(false).clone(), true, true));
			o.setLocation(o.getX() + dx, o.getY() + dy);
		}
		edit.end();
		fireUndoableEditUpdate(edit, "移动");
		fireChangeEvent(selected, -1);
	}

	@Override
	public void escAction() {
		// Escape stops text editing, or clears the selection when not editing, and always turns
		// the format painter off.
		if (view != null && view.isEditing()) {
			view.stopEdit();
		} else {
			deSelectAll();
		}
		formatPainterMode = 0;
	}

	@Override
	public void stopEditingView() {
		if (view != null && view.isEditing()) {
			view.stopEdit();
		}
	}

	@Override
	public void resetCursor() {
		if (view != null && view.getComponent() != null) {
			view.getComponent().invalidate();
		}
	}

	@Override
	public void setObjectSelected(boolean value) {
		if (value) {
			selectAll();
		} else {
			deSelectAll();
		}
	}

	@Override
	public void startInkMark() {
		if (view != null) {
			view.setInkMark(true);
		}
		deSelectAll();
		// The pen type follows the rubber setting, so a start after setMarkRubberMode(true)
		// erases.
		markPenType = markRubberMode ? 2 : 0;
	}

	/**
	 * Acts only while an ink mark is on; it also ends rubber mode and syncs state to the
	 * selection.
	 */
	@Override
	public void endInkMark() {
		if (view != null && view.isInkMark()) {
			view.setInsertMark(false);
			view.setInkMark(false);
			markRubberMode = false;
			synchronizeState(getSelectedObjects());
		}
	}

	@Override
	public void setMarkRubberMode(boolean rubberMode) {
		markRubberMode = rubberMode;
		markPenType = rubberMode ? 2 : 0;
		// Turning rubber mode on also starts the ink mark in the view when it is not already on.
		if (rubberMode && view != null && !view.isInkMark()) {
			view.setInkMark(true);
		}
	}

	@Override
	public boolean getMarkRubberMode() {
		return markRubberMode;
	}

	@Override
	public int getMarkPenType() {
		return markPenType;
	}

	@Override
	public double getMarkLineWidth() {
		return markLineWidth;
	}

	public void setMarkLineWidth(double width) {
		if (width > 0) {
			markLineWidth = width;
		}
	}

	@Override
	public Object getMarkTexture() {
		return markTexture;
	}

	public void setMarkTexture(Object texture) {
		markTexture = texture;
	}

	@Override
	public int getYutongMode() {
		return yutongMode;
	}

	/**
	 * A negative mode turns recording off and empties the list; addObject records only while the
	 * mode is above -1.
	 */
	public void setYutongMode(int mode) {
		yutongMode = mode;
		if (mode < 0) {
			yutongObjects.clear();
		}
	}

	public Vector<EditableObject> getYutongVector() {
		return yutongObjects;
	}
}
