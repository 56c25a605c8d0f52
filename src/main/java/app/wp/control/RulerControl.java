/*
 * Keeps a ruler model (RulerInfo) in step with the caret and selection of a word-processing view,
 * and turns ruler drags back into document edits. reset reads the selection, compares indents and
 * tab stops across the selected paragraphs, fills grid, tab and indent state, then hands off to
 * one of three geometry refreshers: table, shape or text box, or plain paragraph, and the last may
 * branch to the frame one. The apply methods get ruler values in view pixels, convert them to
 * points, and write section margins, columns, indents, tab stops or table row and column sizes.
 * Most of them bracket the edit with stopViewEvent/startViewEvent, record an undo entry and end
 * with fireRulerEvent so the ruler redraws. The inherited fields caretOffset, anchorOffset,
 * lastLength and lastCaret are scratch state shared between methods, so helpers such as
 * toModelUnits must run before the code that reads those offsets.
 */
package app.wp.control;

import emo.wp.model.FloatView;
import android.view.View;

import emo.commonkit.ChartAttributes;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.doors.settings.AppSettings;
import emo.graphics.ShapeSelectionEvent;
import app.shape.edit.ShapeLayoutAction;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.editor.control.EditableObject;
import emo.editor.control.ViewController;
import app.table.state.PointBuffer;
import app.table.model.TableModel;
import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextViewState;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.layout.TextUtils2;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.linkrange.LinkRangeUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FloatFrameView;
import emo.wp.layout.DocumentView;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;
import emo.wp.ruler.RulerInfo;

import java.util.Vector;

public class RulerControl extends TextViewState {

	/**
	 * Ruler model that reset fills and the apply methods read (scale, unitType, tabWidth); set by
	 * setRulerState, cleared and dropped by release.
	 */
	private RulerInfo rulerInfo;
	/**
	 * Paragraph view found by the latest refresh; its position, size and insets become the ruler's
	 * bounds and margins.
	 */
	private ParagraphView paragraphView;
	/** The measurement unit the rulers show (AppSettings.getThemeIndex). */
	private int themeIndex;
	private int secondaryOption;
	/** With this set the ruler follows the caret stored last (lastCaret) instead of the current one. */
	protected boolean useLastCaret;

	/**
	 * Binds to the word and its caret; init then reads the document and style manager through
	 * host, so a word is required for construction to succeed.
	 */
	public RulerControl(STWord word) {
		this.host = word;
		if (word != null) {
			this.actionHandler = word.getCaret();
		}
		init();
	}

	/**
	 * Picks the offset at which the table handler is looked up: the caret offset, or a point in
	 * the table selection, then stepped back over cell markers. updateState decides whether the
	 * ruler records that a step back happened.
	 */
	private long findParagraphStart(long offset, boolean updateState) {
		long[] tableSelection;
		// lastLength of 1 (set by reset while a comment is edited) skips the table selection for
		// one call only, because it is cleared to 0 right after.
		if (this.lastLength != 1) {
			tableSelection = ((WPCaretControl) this.host.getCaret()).getSelectionRanges();
		} else {
			tableSelection = null;
		}
		this.lastLength = 0;
		if (!this.useLastCaret) {
			// A two-element array is a single start/end range; longer arrays hold several ranges.
			if (tableSelection != null && tableSelection.length == 2) {
				TableModel startTable = TableUtils.getTableContaining(tableSelection[0], this.document);
				TableModel endTable = TableUtils.getTableContaining(tableSelection[1] - 1L, this.document);
				int selection = FTControlUtil.getSelection(this.host);
				// Outside selection modes 2 and 4, a selection crossing two tables uses its last
				// character (end - 1) and one inside a single table uses its start. In modes 2 and
				// 4 the start of the row holding the last character is used when it lies after the
				// selection start; otherwise the caller's offset stays.
				if (selection != 2 && selection != 4) {
					if (startTable != endTable) {
						offset = tableSelection[1] - 1L;
					} else {
						offset = tableSelection[0];
					}
				} else {
					long rowStart = endTable.getRow(tableSelection[1] - 1L, this.document).getStartOffset();
					if (rowStart > tableSelection[0]) {
						offset = rowStart;
					}
				}
			} else if (tableSelection != null) {
				// With several ranges the start of the last one is used; for example a six-element
				// array gives index 4.
				offset = tableSelection[tableSelection.length - 2];
			}
		}
		// The cell start bounds the backward walk below, so the result never leaves the cell the
		// offset is in.
		long cellStart = ControlUtil.getCellStartOffset(this.host, offset);
		long result = offset;
		boolean moved = false;
		// step back over cell markers, but not past the start of the cell
		while (offset > cellStart && TableUtils.isCellMarker(result, this.document)) {
			result -= 1L;
			offset -= 1L;
			moved = true;
		}
		// refreshTableRuler passes true; the column and row drag paths pass false so applying a
		// drag does not change the ruler's cellAdjusted flag.
		if (updateState) {
			this.rulerInfo.setCellAdjusted(moved);
		}
		return result;
	}

	/**
	 * Fills bounds, margins, header and footer spaces, ruler type, comment state and section
	 * columns for a caret in ordinary body text. start and end are the selection ends; endAdjusted
	 * says reset already moved end back by one.
	 */
	private void refreshRulerState(long start, long end, boolean endAdjusted) {
		STWord word = this.host;
		// When end sits at a paragraph end, or reset shortened it, a range (start != end) picks
		// the view before the end; otherwise the caret's own line-end state decides.
		boolean atParaEnd = ControlUtil.isAtParagraphEnd(word, end, true) ? true : endAdjusted;
		int flags = getCaretSectionFlags();
		this.actionHandler = this.host.getCaret();
		// Flags 2 and 4 come from the two special area masks in getSectionFlags; there no
		// paragraph view is found by offset, so the view under the caret point, divided by the
		// zoom scale, is used.
		if (flags != 2 && flags != 4) {
			boolean hasRange = start != end;
			this.paragraphView = ViewUtil.getParagraphViewAt(this.host, end,
					!atParaEnd ? this.actionHandler.isAtLineEnd() : hasRange);
			int childCount = ((DocumentView) ContentTypeUtil.getManager().getIRoot(this.document, 10))
					.getChildCount();
			// A document whose root view has one child can yield no view at the end offset; the
			// first paragraph view is taken instead so the ruler still has geometry.
			if (this.paragraphView == null && childCount == 1) {
				this.paragraphView = ViewUtil.getParagraphView(this.host, 0, false);
			}
		} else {
			this.paragraphView = ViewUtil.getViewAtPoint(this.host,
					this.actionHandler.getCaretPoint().x / this.rulerInfo.getScale(),
					this.actionHandler.getCaretPoint().y / this.rulerInfo.getScale());
		}
		Paragraph section = this.document.getSection(end);
		short[] sectionMargin = this.styleManager.getSectionMargin(section.getAttributes());
		int textDirection = this.styleManager.getTextDirection(section.getAttributes());
		// Text directions 0 and 4 are treated as horizontal; any other value makes the ruler
		// vertical.
		this.rulerInfo.setVertical(textDirection != 0 && textDirection != 4);
		// Draft view uses layout mode 1 and puts both paragraph insets into margins[3] while the
		// left margin is 0.
		if (ControlUtil.isDraftView(this.host)) {
			this.rulerInfo.setLayoutMode(1);
			float[] bounds = this.rulerInfo.getBounds();
			bounds[0] = this.rulerInfo.isWideMargin() ? 25.0F : 5.0F / this.rulerInfo.getScale();
			bounds[1] = this.paragraphView.getY();
			bounds[2] = this.paragraphView.getWidth();
			bounds[3] = this.paragraphView.getHeight();
			this.rulerInfo.setBounds(bounds);
			float[] margins = this.rulerInfo.getMargins();
			margins[0] = this.paragraphView.getTopInset();
			margins[1] = 0.0F;
			margins[2] = this.paragraphView.getBottomInset();
			margins[3] = this.paragraphView.getLeftInset() + this.paragraphView.getRightInset();
		} else {
			// Page layout: indexes 0 to 3 of bounds are x, y, width, height and of margins are
			// top, left, bottom, right, going by the assignments below.
			this.rulerInfo.setLayoutMode(0);
			boolean docHideSpace = this.styleManager.isDocHideSpace((AttributeSet2) this.document);
			LayoutView frameView = ViewUtil.getLeafAt(this.host, end, end > start);
			// A leaf of type 66 at the end offset switches to the frame refresher, which sets its
			// own bounds and margins.
			if (frameView != null && frameView.getType() == 66) {
				updateFrameRuler(frameView);
			} else if (this.paragraphView != null && !this.paragraphView.isInvalidate()) {
				float[] bounds = this.rulerInfo.getBounds();
				bounds[0] = this.paragraphView.getX();
				bounds[2] = this.paragraphView.getWidth();
				float[] margins = this.rulerInfo.getMargins();
				margins[1] = this.paragraphView.getLeftInset();
				margins[3] = this.paragraphView.getRightInset();
				// With hidden space between pages in the main view (type 0, no preview), height
				// comes from the layout span and the top and bottom margins are fixed at 5 instead
				// of the view insets.
				if (docHideSpace && this.host.getViewState().getType() == 0 && this.host.getPreviewType() == 0) {
					bounds[1] = this.paragraphView.getLayoutLocation((byte) 1);
					bounds[3] = this.paragraphView.getLayoutSpan((byte) 1);
					margins[0] = 5.0F;
					margins[2] = 5.0F;
				} else {
					bounds[1] = this.paragraphView.getY();
					bounds[3] = this.paragraphView.getHeight();
					margins[0] = this.paragraphView.getTopInset();
					margins[2] = this.paragraphView.getBottomInset();
				}
				// The comment handler is fetched only when the document has comments at end, so it
				// stays null otherwise.
				CommentHandler commentHandler = null;
				if (FUtilities.hasComments(this.document, end)) {
					commentHandler = (CommentHandler) this.host.getDocument().getHandler(3);
				}
				int commentLayout = ((WPDocument) this.document).getRevisionEditor().getBalloonSide(); // choice: the comment panel's side is the balloon side, as BasePageLayouter reads it
				// The comment panel is accounted for when any comment lies in the main region or
				// markup mode is 1; the condition reads as (handler present and has comment) or
				// markup mode 1.
				if (commentHandler != null
						&& commentHandler.hasComment(FloatView.getRegionStart(this.document, 0L),
								FloatView.getRegionEnd(this.document, 0L))
						|| AppSettings.getMarkupMode((WPDocument) this.document) == 1) {
					// Panel width is derived from the page width of end's section and its left and
					// right margins, both converted from points to pixels.
					float panelWidth = ViewUtil.wordWidth(this.document, null, getPageWidth(end),
							this.styleManager.getLeftMargin(sectionMargin) * MeasureUtil.pixelsPerPoint,
							this.styleManager.getRightMargin(sectionMargin) * MeasureUtil.pixelsPerPoint,
							this.host);
					// Only balloon side 1 narrows the ruler; for example a 600 px paragraph with a
					// 150 px panel gives bounds width 450 and a right margin 150 px larger in
					// reduction. Comment state 1 is set whichever side is used.
					if (commentLayout == 1) {
						bounds[2] -= panelWidth;
						margins[3] -= panelWidth;
					}
					this.rulerInfo.setCommentState(1);
				}
				this.rulerInfo.setBounds(bounds);
				this.rulerInfo.setMargins(margins);
				// Header and footer spaces are stored in points in the section margin array and
				// converted to pixels here.
				this.rulerInfo.setHeaderSpace(this.styleManager.getHeaderSpace(sectionMargin) * MeasureUtil.pixelsPerPoint);
				this.rulerInfo.setFooterSpace(this.styleManager.getFooterSpace(sectionMargin) * MeasureUtil.pixelsPerPoint);
				this.rulerInfo.setRulerType(this.paragraphView.getRulerType());
				this.rulerInfo.setCaretViewY(this.paragraphView.getCaretView().getY());
				// unitType 2 switches on caret tracking; other unit types leave it as it was.
				if (this.rulerInfo.unitType == 2) {
					this.rulerInfo.setCaretTracking(true);
				}
			}
		}

		// Columns and caret position are filled only for horizontal text and a valid paragraph
		// view, the same guard as the geometry above.
		if (textDirection == 0 || textDirection == 4) {
			if (this.paragraphView != null && !this.paragraphView.isInvalidate()) {
				AttributeSet2 attributes = section.getAttributes();
				// The current and initial column arrays are separate conversions, so a drag can
				// change the current widths while the initial ones stay as they were.
				// choice: the first-commit setColumnWidths/setColumnSpaces store the section's columns in the ruler state (read by the ruler's column labels); setWidthArray/setSpanArray send a drag to the table handlers
				this.rulerInfo.setColumnWidths(toViewUnits(this.styleManager.getColumnWidth(attributes)));
				this.rulerInfo.setColumnSpaces(toViewUnits(this.styleManager.getColumnSpace(attributes)));
				this.rulerInfo.setInitialColumnWidths(toViewUnits(this.styleManager.getColumnWidth(attributes)));
				this.rulerInfo.setInitialColumnSpaces(toViewUnits(this.styleManager.getColumnSpace(attributes)));
				this.rulerInfo.setSameColumnWidth(this.styleManager.getColumnIsSameWidth(attributes));
				EditorControl caret = this.host.getCaret();
				// The caret position uses start when dot is at or before mark and end otherwise,
				// so it follows the end the caret is on.
				int useEnd = caret.getDot() <= caret.getMark() ? 0 : 1;
				this.rulerInfo.setCaretPosition(ViewUtil.getCaretPosition(this.host, useEnd == 0 ? start : end, false));
			}
		}
	}

	/**
	 * Frame variant of the geometry refresh: bounds come from the paragraph view, margins from the
	 * frame rectangle built from the frame's position and size. The ruler is marked as in frame
	 * mode and typed 8.
	 */
	private void updateFrameRuler(LayoutView view) {
		FloatFrameView frameView = (FloatFrameView) view;
		this.rulerInfo.setFrameMode(true);
		int textDirection = ((AttributeStyleManager) this.document.getAttributeStyleManager())
				.getTextDirection(view.getElement());
		this.rulerInfo.setVertical(textDirection != 0 && textDirection != 4);
		if (this.paragraphView != null && !this.paragraphView.isInvalidate()) {
			com.android.a.a.d.p frameRect = new com.android.a.a.d.p.b(frameView.getX(false), frameView.getY(false),
					frameView.getWidth(), frameView.getHeight());
			float[] bounds = this.rulerInfo.getBounds();
			float[] margins = this.rulerInfo.getMargins();
			bounds[0] = this.paragraphView.getX();
			bounds[2] = this.paragraphView.getWidth();
			margins[1] = (float) frameRect.a();
			// The right margin is the paragraph width less the two horizontal values of the frame
			// rectangle, so the ruler's text area matches the frame's span.
			margins[3] = (float) (bounds[2] - frameRect.a() - frameRect.d());
			boolean docHideSpace = this.styleManager.isDocHideSpace((AttributeSet2) this.document);
			// Same hidden-space test as refreshRulerState; here the top inset is subtracted so the
			// frame's top is measured from the layout location.
			if (docHideSpace && this.host.getViewState().getType() == 0 && this.host.getPreviewType() == 0) {
				bounds[1] = this.paragraphView.getLayoutLocation((byte) 1);
				bounds[3] = this.paragraphView.getLayoutSpan((byte) 1);
				margins[0] = (float) (frameRect.b() - this.paragraphView.getTopInset());
				margins[2] = (float) (bounds[3] - frameRect.b() + this.paragraphView.getTopInset() - frameRect.c());
				// A frame taller than the remaining space would give a negative bottom margin, so
				// it is clamped to 0.
				margins[2] = (margins[2] < 0.0F ? 0.0F : margins[2]);
			} else {
				bounds[1] = this.paragraphView.getY();
				bounds[3] = this.paragraphView.getHeight();
				margins[0] = (float) frameRect.b();
				margins[2] = (float) (bounds[3] - frameRect.b() - frameRect.c());
				margins[2] = (margins[2] < 0.0F ? 0.0F : margins[2]);
			}
			this.rulerInfo.setBounds(bounds);
			this.rulerInfo.setMargins(margins);
		}

		// Ruler type 8 is set even when no valid paragraph view was found and bounds stay
		// unchanged.
		this.rulerInfo.setRulerType(8);
	}

	/**
	 * Writes a dragged frame edge into the frame's page setup and applies the result, as tab-stop
	 * attributes, to every paragraph inside the frame. edge selects which value pair changes;
	 * values are already in points.
	 */
	private void applyFrameMargin(LayoutView view, float[] values, int edge) {
		AttributeStyleManager attributeStyleManager = (AttributeStyleManager) this.document
				.getAttributeStyleManager();
		long startOffset = view.getStartOffset(this.document);
		long endOffset = view.getEndOffset(this.document);
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		PageSetup frameSetup = attributeStyleManager.getPageSetup(view.getElement());
		float size;
		// Edge 0 and 1 move one value by the drag times 100 and shrink the paired size by the
		// drag; for example values[1] = 3 on edge 1 adds 300 to Int5 and takes 3 off Float2. Edges
		// 2 and 3 only grow the size, by values[1] and values[2].
		switch (edge) {
		case 0:
			frameSetup.setInt8((int) (frameSetup.getInt8() + values[4] * 100.0F));
			size = frameSetup.getFloat4() - values[4];
			frameSetup.setFloat4(size);
			break;
		case 1:
			frameSetup.setInt5((int) (frameSetup.getInt5() + values[1] * 100.0F));
			size = frameSetup.getFloat2() - values[1];
			frameSetup.setFloat2(size);
			break;
		case 2:
			size = frameSetup.getFloat2() + values[1];
			frameSetup.setFloat2(size);
			break;
		case 3:
			size = frameSetup.getFloat4() + values[2];
			frameSetup.setFloat4(size);
		}

		// The changed page setup reaches the document only through the attribute set, so it takes
		// effect once setParagraphAttributes runs.
		attributeStyleManager.setTabStops(attributes, frameSetup);
		int firstIndex = this.document.getParagraphIndex0(startOffset);
		// end - 1 is the last character inside the frame, so the paragraph after the frame is not
		// included in the index range.
		int lastIndex = this.document.getParagraphIndex0(endOffset - 1L);

		this.document.setParagraphAttributes(startOffset, firstIndex, lastIndex, attributes);
	}

	// marks on the ruler which indent and tab markers differ between the paragraphs
	private void compareParaAttrs(CharAttributes current, CharAttributes first) {
		// The flag values say which marker differs: 3 right indent, 1 and 2 the special indent
		// kinds, 2 also left indent, 4 tab stops. reset uses 5 for a range too large to compare.
		if (first.rightIndent != current.rightIndent) {
			this.rulerInfo.setBorderFlags((byte) 3);
		}
		// When only one paragraph has a special indent, that paragraph's type is flagged; when
		// both have different nonzero types, both 1 and 2 are flagged.
		if (first.specialIndentType != current.specialIndentType) {
			if (first.specialIndentType == 0 && current.specialIndentType != 0) {
				this.rulerInfo.setBorderFlags(current.specialIndentType);
			} else if (first.specialIndentType != 0 && current.specialIndentType == 0) {
				this.rulerInfo.setBorderFlags(first.specialIndentType);
			} else if (first.specialIndentType != 0 && current.specialIndentType != 0) {
				this.rulerInfo.setBorderFlags((byte) 1);
				this.rulerInfo.setBorderFlags((byte) 2);
			}
		} else if (first.specialIndentType == 1 && first.specialIndentValue != current.specialIndentValue) {
			this.rulerInfo.setBorderFlags((byte) 1);
		} else if (first.specialIndentType == 2 && first.specialIndentValue != current.specialIndentValue) {
			this.rulerInfo.setBorderFlags((byte) 2);
		}
		if (first.leftIndent != current.leftIndent) {
			this.rulerInfo.setBorderFlags((byte) 2);
		}
		// Tabs differ when one paragraph has tabs and the other none, or both have tabs but the
		// counts, positions, patterns or styles differ.
		if (first.tabCount != 0 && current.tabCount == 0 || first.tabCount == 0 && current.tabCount != 0
				|| first.tabCount != 0 && current.tabCount != 0
						&& (first.tabCount != current.tabCount
								|| !arraysEqual(first.tabOffsets, current.tabOffsets)
								|| !arraysEqual(first.tabPatterns, current.tabPatterns)
								|| !arraysEqual(first.tabStyles, current.tabStyles))) {
			this.rulerInfo.setBorderFlags((byte) 4);
		}
	}

	/**
	 * Shape and text box variant of the geometry refresh: finds the shape being edited, then sets
	 * margins from its outline plus the text insets of its text format. The ruler is typed 8 and
	 * put in frame mode.
	 */
	private void refreshShapeRuler(EditableObject[] shapes, boolean linkRange, WPShapeMediator mediator,
			boolean endAdjusted) {
		// In a linked range the shape at the selection start replaces the passed shape list.
		if (linkRange) {
			shapes = new EditableObject[] { TableHelper.findObjectInWord(this.host, this.host.getSelectionStart()) };
		}
		ViewController view = mediator.getView();
		// A single selected group is reduced to its selectable members so the first member
		// supplies the geometry.
		if (shapes != null && shapes.length == 1 && shapes[0] != null && shapes[0].isGroup()) {
			shapes = ShapeUtils.filterSelectable(shapes);
		}

		EditableObject shape = shapes == null || shapes.length == 0 ? null : shapes[0];

		// In edit mode 1 the object being edited wins over the selection.
		if (view.getEditMode() == 1) {
			shape = view.getEditObject();
		}

		if (shape == null)
			return;

		STWord word = this.host;
		// Text box state 0 with a text box word present reads the paragraph view from that word
		// rather than from host.
		if (mediator.getTextBoxState() == 0 && ContentTypeUtil.getTextBoxWord(this.host) != null) {
			word = ContentTypeUtil.getTextBoxWord(this.host);
		}

		long shapeOffset = WPShapeUtil.getShapeOffset(this.document, shape);

		int textDirection = ((AttributeStyleManager) this.document.getAttributeStyleManager())
				.getTextDirection(((TextObject) shape.getDataObject()).getSectionAttrs());
		this.rulerInfo.setFrameMode(true);
		this.rulerInfo.setVertical(textDirection != 0 && textDirection != 4);
		// Same special-area test as refreshRulerState, done at the shape's anchor offset rather
		// than at the caret.
		int flags = getSectionFlags(shapeOffset);
		if (flags != 2 && flags != 4) {
			this.paragraphView = ViewUtil.getParagraphViewAt(word, shapeOffset, false);
		} else {
			this.paragraphView = ViewUtil.getViewAtPoint(this.host,
					this.actionHandler.getCaretPoint().x / this.rulerInfo.getScale(),
					this.actionHandler.getCaretPoint().y / this.rulerInfo.getScale());
		}
		if (this.paragraphView != null && !this.paragraphView.isInvalidate()) {
			com.android.a.a.d.p shapeBounds = shape.getOutline(false).getBounds2D();
			float[] bounds = this.rulerInfo.getBounds();
			float[] margins = this.rulerInfo.getMargins();
			// The four text insets are in points and are turned into pixels before they are added
			// to the outline values.
			float leftInset = ChartAttributes.getOffset(shape.getTextFormat(), shape.getTextLayout(),
					shape.getTextMargins());
			float rightInset = ChartAttributes.getSpacing(shape.getTextFormat(), shape.getTextLayout(),
					shape.getTextMargins());
			float topInset = ChartAttributes.getGap(shape.getTextFormat(), shape.getTextLayout(),
					shape.getTextMargins());
			float bottomInset = ChartAttributes.getSize(shape.getTextFormat(), shape.getTextLayout(),
					shape.getTextMargins());

			bounds[0] = this.paragraphView.getX();
			bounds[2] = this.paragraphView.getWidth();
			// The left margin is the outline's first horizontal value plus the left inset; the
			// right margin is the paragraph width minus the outline's span plus the right inset.
			margins[1] = (float) (shapeBounds.a() + leftInset * MeasureUtil.pixelsPerPoint);
			margins[3] = (float) (bounds[2] - shapeBounds.a() - shapeBounds.d()
					+ rightInset * MeasureUtil.pixelsPerPoint);

			boolean docHideSpace = this.styleManager.isDocHideSpace((AttributeSet2) this.document);
			if (docHideSpace && this.host.getViewState().getType() == 0 && this.host.getPreviewType() == 0) {
				bounds[1] = this.paragraphView.getLayoutLocation((byte) 1);
				bounds[3] = this.paragraphView.getLayoutSpan((byte) 1);
				margins[0] = (float) (shapeBounds.b() - this.paragraphView.getTopInset()
						+ topInset * MeasureUtil.pixelsPerPoint);
				margins[2] = (float) (bounds[3] - shapeBounds.b() + this.paragraphView.getTopInset()
						- shapeBounds.c() + bottomInset * MeasureUtil.pixelsPerPoint);
				// Clamped like the frame case so a shape near the bottom of the view yields a
				// bottom margin of 0, not a negative one.
				margins[2] = (margins[2] < 0.0F ? 0.0F : margins[2]);
			} else {
				bounds[1] = this.paragraphView.getY();
				bounds[3] = this.paragraphView.getHeight();
				margins[0] = (float) (shapeBounds.b() + topInset * MeasureUtil.pixelsPerPoint);
				margins[2] = (float) (bounds[3] - shapeBounds.b() - shapeBounds.c()
						+ bottomInset * MeasureUtil.pixelsPerPoint);
				margins[2] = (margins[2] < 0.0F ? 0.0F : margins[2]);
			}

			this.rulerInfo.setBounds(bounds);
			this.rulerInfo.setMargins(margins);
		}
		this.rulerInfo.setRulerType(8);
	}

	/**
	 * Redo path of applyTabStops: applies the tabset and deleted tabs to the selection or to
	 * selected text boxes in one compound edit, without computing the added/removed difference.
	 */
	private void redoTabStops(short[] tabset, float[] deletedTabs) {
		this.host.initActiveCompoundEdit();
		this.host.stopViewEvent();
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		long[] selection = this.host.getSelectionArray2();
		this.styleManager.setTabset(attributes, tabset);
		// deletedTabs is stored as the will-delete set here without unit conversion, unlike the
		// first-time path.
		if (deletedTabs != null) {
			this.styleManager.setWillDeletedTabset(attributes, deletedTabs);
		}

		WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
		EditableObject[] selectedObjects = mediator.getSelectedObjects(2);
		// Attributes go to text boxes only in text box state 1 with something selected, and not
		// when the selection is a single object of type 21.
		if (selectedObjects != null && mediator.getTextBoxState() == 1
				&& (selectedObjects.length != 1 || selectedObjects[0] == null
						|| selectedObjects[0].getObjectType() != 21)) {
			TextUtils2.applyParaAttrs(TableHelper.getAppView(mediator), selectedObjects, attributes, 1, // choice: the view argument, as the first-commit twin ActionManager (applyObjectFormat(TableHelper.getAppView(controller), objects, attrs, 1, ...)); applyToShapes is the first-commit TextUtils2.applyParaAttrs (view, objects, attrs, bReplace, undo manager, undo name: paragraph attrs into each text box)
					mediator.getWord().getUndoManager(), "\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
		} else {
			// The selection array holds the range count at index 0 and start/end pairs from index
			// 2; with two ranges they sit at [2],[3] and [4],[5].
			for (int i = 1; i <= selection[0]; i++) {
				this.caretOffset = selection[(i * 2)];
				long endOffset = selection[(i * 2 + 1)];
				this.anchorOffset = Math.abs(this.caretOffset - endOffset);
				// A length below 1 is raised to 1 so a caret without a selection still reaches its
				// own paragraph.
				this.document.setParagraphAttributes(this.caretOffset, this.anchorOffset < 1L ? 1L : this.anchorOffset,
						attributes);
			}
			this.host.fireUndoableEditUpdate("\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
			FloatView.syncAttributes(this.host, attributes);
		}
		this.host.startViewEvent();
		FloatView.updateViews();
		this.host.fireRulerEvent();
	}

	/**
	 * Element-wise equality; arrays of different length are unequal. Both arrays must be non-null.
	 */
	private boolean arraysEqual(float[] first, float[] second) {
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	private boolean arraysEqual(int[] first, int[] second) {
		if (first.length != second.length)
			return false;
		for (int i = 0; i < first.length; i++) {
			if (first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Page width in pixels for the section at offset. The paper width is halved for multi-page
	 * type 2 with margin direction 0 and for types 3 and 4; for example 612 pt with type 3 gives
	 * 306 pt times pixelsPerPoint.
	 */
	private float getPageWidth(long offset) {
		AttributeSet2 attributes = this.document.getSection(offset).getAttributes();
		AttributeStyleManager attributeStyleManager = (AttributeStyleManager) this.document
				.getAttributeStyleManager();
		byte multiPageType = (byte) attributeStyleManager.getMultiPageType((AttributeSet2) this.document);
		short[] sectionMargin = attributeStyleManager.getSectionMargin(attributes);
		short[] sectionPaper = attributeStyleManager.getSectionPaper(attributes);
		int marginDirection = attributeStyleManager.getMarginDirection(sectionMargin);
		float width = attributeStyleManager.getPaperWidth(sectionPaper);
		if (((multiPageType == 2) && (marginDirection == 0))
				|| ((multiPageType == 3) || (multiPageType == 4)))
			width /= 2.0F;
		width *= MeasureUtil.pixelsPerPoint;
		return width;
	}

	/**
	 * Table variant of the geometry refresh: sets paragraph geometry, then adds the table's
	 * columns, rows and cell edges from the table handler found at the adjusted offset.
	 * forceLineStart stops the caret's line-end state from picking the previous line.
	 */
	private void refreshTableRuler(long offset, boolean forceLineStart) {
		long position;
		if (this.useLastCaret) {
			position = this.lastCaret;
		} else {
			position = offset;
		}
		int flags = getSectionFlags(position);
		this.actionHandler = this.host.getCaret();
		// The flags are tested bit by bit here; the values 2 and 4 from getSectionFlags go to the
		// view-at-point branch.
		if ((flags & 2) == 0 && (flags & 4) == 0) {
			// In a text object the anchor offset of its solid object is used; when that differs
			// from offset, line-end lookup is turned off.
			if (this.host.getTextObject() != null) {
				position = ControlUtil.getObjectOffset(this.host, this.host.getTextObject().getSolidObject());
				if (position != offset) {
					forceLineStart = true;
				}
			}
			this.paragraphView = ViewUtil.getParagraphViewAt(this.host, position,
					forceLineStart ? false : this.actionHandler.isAtLineEnd());
		} else {
			this.paragraphView = ViewUtil.getViewAtPoint(this.host,
					this.actionHandler.getCaretPoint().x / this.rulerInfo.getScale(),
					this.actionHandler.getCaretPoint().y / this.rulerInfo.getScale());
		}
		if (this.paragraphView != null && !this.paragraphView.isInvalidate()) {
			boolean docHideSpace = this.styleManager.isDocHideSpace((AttributeSet2) this.document);
			float[] bounds = this.rulerInfo.getBounds();
			// Draft view places the ruler at 5 px divided by the zoom scale instead of the
			// paragraph's x.
			bounds[0] = ControlUtil.isDraftView(this.host) ? 5.0F / this.rulerInfo.getScale() : this.paragraphView.getX();
			bounds[2] = this.paragraphView.getWidth();
			float[] margins = this.rulerInfo.getMargins();
			margins[1] = this.paragraphView.getLeftInset();
			margins[3] = this.paragraphView.getRightInset();
			if (docHideSpace && this.host.getViewState().getType() == 0 && this.host.getPreviewType() == 0) {
				bounds[1] = this.paragraphView.getLayoutLocation((byte) 1);
				bounds[3] = this.paragraphView.getLayoutSpan((byte) 1);
				margins[0] = 5.0F;
				margins[2] = 5.0F;
			} else {
				bounds[1] = this.paragraphView.getY();
				bounds[3] = this.paragraphView.getHeight();
				margins[0] = this.paragraphView.getTopInset();
				margins[2] = this.paragraphView.getBottomInset();
			}
			this.rulerInfo.setBounds(bounds);
			this.rulerInfo.setMargins(margins);
			// The handler is looked up at findParagraphStart of the last caret or offset, with
			// updateState true so the ruler records whether cell markers were skipped.
			PointBuffer handler = ((EWord) this.host).getTableManager().getTableActionManager()
					.getTableStateAt(this.host, findParagraphStart(this.useLastCaret ? this.lastCaret : offset, true));
			// The table part is added only when every handler array is present and the current
			// column is inside the cell bounds. The bounds hold two values per cell, so 10 entries
			// allow columns 0 to 4.
			// choice: the resize tracker (PointBuffer) is the table handler: cell bounds are its column edges, cell spaces its row edges, the current column its selected count, the start left its origin x, the top its origin y
			if (handler != null && handler.getColumnWidths() != null && handler.getColumnEdges() != null
					&& handler.getRowHeights() != null && handler.getRowEdges() != null
					&& handler.getSelectedCount() < handler.getColumnEdges().length / 2) {
				// Bit 0x20 is added on top of the paragraph ruler type so the ruler draws table
				// markers as well.
				int rulerType = this.rulerInfo.getRulerType() | 0x20;
				this.rulerInfo.setRulerType(rulerType);
				float left = ControlUtil.isDraftView(this.host) ? 6.0F : this.paragraphView.getX();
				this.rulerInfo.setTableLeft(left + handler.getLeftEdge());
				// Direction 1 when the table's left edge lies to the right of the handler origin,
				// else 0.
				this.rulerInfo.setTableDirection((byte) (handler.getLeftEdge() - handler.getOriginX() > 0.0F ? 1 : 0));
				// The top is the handler origin plus the paragraph top; in hidden-space mode the
				// layout location less the top inset is used instead of getY.
				this.rulerInfo.setTableTop(handler.getOriginY() + (docHideSpace
						? this.paragraphView.getLayoutLocation((byte) 1) - this.paragraphView.getTopInset()
						: this.paragraphView.getY()));
				this.rulerInfo.setTableWidth(handler.getWidth());
				this.rulerInfo.setTableHeight(handler.getHeight());
				this.rulerInfo.setTabPositions(handler.getColumnWidths()); // choice: column widths are the type-26 handle spans (RulerView.applyTabs(26))
				this.rulerInfo.setTabStops(handler.getRowHeights()); // choice: row heights are the type-27 handle spans (RulerView.applyTabs(27))
				this.rulerInfo.setCurrentColumn(handler.getSelectedCount());
				this.rulerInfo.setCellSpaces(handler.getRowEdges());
				this.rulerInfo.setCellBounds(handler.getColumnEdges());
				this.rulerInfo.setVertical(handler.getCellKind() != 0 && handler.getCellKind() != 4); // choice: the tracker's cell kind is the cell's text direction
			}
			// The handler is reset after reading whether or not its arrays were used.
			if (handler != null) {
				handler.reset();
			}
		}
	}

	/**
	 * A nonzero mode counts as editing a comment; the callers here pass 0, so the comment handler
	 * decides. It assumes handler 3 exists.
	 */
	private boolean isEditingComment(int mode) {
		if (mode != 0) {
			return true;
		}
		return ((CommentHandler) this.host.getDocument().getHandler(3)).getIsEditComment(this.host);
	}

	/**
	 * Creates the three attribute buffers reset fills, reads the current theme index and copies
	 * the track-revisions state into modified.
	 */
	private void init() {
		this.document = this.host.getDocument();
		this.styleManager = this.document.getAttributeStyleManager();
		this.pendingSection = new CharAttributes();
		this.currentSection = new CharAttributes();
		this.lastSection = new CharAttributes();
		this.themeIndex = AppSettings.getThemeIndex();
		syncTrackRevisions();
		this.statusFlags = 0;
	}

	/**
	 * Converts values in place from pixels to points and, as a side effect, sets caretOffset and
	 * anchorOffset to the start and length of the section holding the caret mark. The margin and
	 * column methods rely on those offsets. Null values skip both steps.
	 */
	private void toModelUnits(float[] values) {
		if (values == null) {
			return;
		}
		// The mark, not the dot, picks the section, so the anchor end of a selection decides.
		Paragraph section = this.document.getSection(this.actionHandler.getMark());
		this.caretOffset = section.getStartOffset(this.document);
		this.anchorOffset = section.getLength(this.document);
		for (int i = 0; i < values.length; i++) {
			values[i] /= MeasureUtil.pixelsPerPoint;
		}
	}

	private void syncTrackRevisions() {
		setModified(this.document.isTrackRevisions());
	}

	/**
	 * Sets caretOffset to the first range start and anchorOffset to the length of the selected
	 * text, then converts any values to points in place.
	 */
	private void prepareSelectionRange(float[] values) {
		this.caretOffset = this.host.getSelectionArray2()[2];
		this.anchorOffset = this.host.getSelectedText().length();
		if (values != null) {
			for (int i = 0; i < values.length; i++) {
				values[i] /= MeasureUtil.pixelsPerPoint;
			}
		}
	}

	/**
	 * Sections touched by the selection, in document order; without a selection array only the
	 * section at the selection start.
	 */
	private Vector<Paragraph> getSelectedSections() {
		Vector<Paragraph> sections = new Vector<>();
		long start = this.host.getSelectionStart();
		long end = this.host.getSelectionEnd();
		if (this.host.getSelectionArray() == null) {
			sections.add(this.document.getSection(start));
			return sections;
		}
		// A selection ending exactly at the region end is pulled back one so the section after the
		// region is not counted.
		if (end == FloatView.getRegionEnd(this.document, start)) {
			end -= 1L;
		}

		int firstIndex = this.document.getSectionIndex(start);
		int lastIndex = this.document.getSectionIndex(end);

		for (int i = firstIndex; i <= lastIndex; i++) {
			sections.add(this.document.getSectionElement(i));
		}

		return sections;
	}

	/**
	 * Returns a new array in pixels, leaving the point values untouched; null gives null.
	 */
	private float[] toViewUnits(float[] values) {
		if (values == null) {
			return null;
		}
		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = (values[i] * MeasureUtil.pixelsPerPoint);
		}
		return result;
	}

	/**
	 * True with no selection array, or when the selection end does not pass the end of the region
	 * holding the selection start; reset refreshes only in that case.
	 */
	private boolean isSelectionAtParaEnd() {
		return (this.host.getSelectionArray() == null)
				|| (this.host.getSelectionEnd() <= FloatView.getRegionEnd(this.document, this.host.getSelectionStart()));
	}

	/**
	 * Classifies an offset: 2 and 4 for the two special area masks, 16 for a section with column
	 * widths and horizontal text, 8 otherwise.
	 */
	@Override
	public int getSectionFlags(long offset) {
		long region = WpTextUtils.getAreaMask(offset);
		int flags = 8;
		if (region == 1152921504606846976L) {
			flags = 2;
		} else if (region == 2305843009213693952L) {
			flags = 4;
		} else {
			Paragraph section = this.document.getSection(offset);
			int textDirection = this.document.getAttributeStyleManager().getTextDirection(section.getAttributes());
			if (section != null) {
				AttributeSet2 attributes = section.getAttributes();
				// Column widths count only for directions 0 and 4, matching the vertical test used
				// elsewhere.
				if (((AttributeStyleManager) this.document.getAttributeStyleManager()).getColumnWidth(attributes) != null
						&& (textDirection == 0 || textDirection == 4)) {
					flags = 16;
				}
			}
		}
		return flags;
	}

	@Override
	public STWord getHost() {
		return this.host;
	}

	@Override
	public void setOption(int option) {
	}

	/**
	 * Must be called before reset or any apply method, which read rulerInfo without a null check.
	 */
	public void setRulerState(RulerInfo rulerInfo) {
		this.rulerInfo = rulerInfo;
	}

	@Override
	public void setLanguageName(String languageName) {
		this.languageName = languageName;
	}

	@Override
	public void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Applies a header, footer and top-margin drag: to a frame (edge 0), to the selected text
	 * box's text margin, or to each selected section's margin array. values arrive in pixels and
	 * are converted to points first.
	 */
	@Override
	public void setHeaderFooterMargins(float[] values) {
		if (!isEditingComment(0)) {
			toModelUnits(values);
			this.host.stopViewEvent();
			this.host.initActiveCompoundEdit();
			WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
			EditableObject[] selectedObjects = mediator.getSelectedObjectsAndComment(2);

			int textBoxState = this.host.getMediator().getTextBoxState();

			// A type 66 leaf at the selection end means the caret is in a frame, which takes
			// precedence over selected shapes and sections.
			LayoutView frameView = ViewUtil.getLeafAt(this.host, this.host.getSelectionEnd(),
					this.host.getSelectionArray() != null);
			if (frameView != null && frameView.getType() == 66) {
				applyFrameMargin(frameView, values, 0);
			} else if (selectedObjects != null && selectedObjects[0] != null
					&& (textBoxState == 0 || textBoxState == 1 && selectedObjects[0].getLayoutType() != 6)) {
				// The shape branch runs in text box state 0, or in state 1 when the object's
				// layout type is not 6; the undo action is created before the change so it can
				// capture the prior layout.
				ShapeLayoutAction layoutAction = new ShapeLayoutAction(mediator, selectedObjects, 10);
				// Only the second margin argument changes, from values[4] converted back to pixels
				// because toModelUnits divided it.
				selectedObjects[0].adjustTextMargins(0.0F, values[4] * MeasureUtil.pixelsPerPoint, 0.0F, 0.0F, 3);
				mediator.resetEditorBounds();
				mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), selectedObjects));
				this.document.fireUndoableEditUpdate(layoutAction);
			} else {
				// Each section's margin array is copied before the setters so the section's own
				// attributes are not changed before setSectionAttributes runs.
				Vector<Paragraph> sections = getSelectedSections();
				int size = sections.size();
				for (int i = 0; i < size; i++) {
					AttributeSet2 attributes = sections.get(i).getAttributes();
					short[] sectionMargin = this.styleManager.getSectionMargin(attributes);
					short[] margin = new short[sectionMargin.length];
					System.arraycopy(sectionMargin, 0, margin, 0, sectionMargin.length);
					SimpleAttributeSet newAttributes = new SimpleAttributeSet();
					margin = this.styleManager.setHeaderSpace(margin, values[0]);
					this.styleManager.setSectionMargin(newAttributes, margin);
					// A negative footer drag is stored as 0.
					margin = this.styleManager.setFooterSpace(margin, Math.max(values[1], 0.0F));
					this.styleManager.setSectionMargin(newAttributes, margin);
					margin = this.styleManager.setAboveMargin(margin, values[2]);
					this.styleManager.setSectionMargin(newAttributes, margin);

					// The write uses the range toModelUnits stored: the section holding the caret
					// mark.
					this.document.setSectionAttributes(this.caretOffset, this.anchorOffset, newAttributes);
				}
			}
			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	/**
	 * Applies tab stops from the ruler. First time: clears via a will-delete marker, strips the
	 * list tab added by reset, writes tabs and deleted tabs, then records the added and removed
	 * tabs for redo. During redo the work goes to redoTabStops.
	 */
	@Override
	public void applyTabStops(short[] tabset, float[] deletedTabs, short[] previousTabset) {
		short[] tabsToApply = tabset;
		if (!isEditingComment(0)) {
			short[] oldTabs = null;
			// Called with null only to set caretOffset and anchorOffset from the selection.
			prepareSelectionRange(null);
			// Redo replays through redoTabStops and returns early, so nothing new is recorded for
			// redo.
			if (((EWord) this.host).isDoingCtrlY()) {
				redoTabStops(tabset, deletedTabs);
				return;
			}
			this.host.initActiveCompoundEdit();
			this.host.stopViewEvent();
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			long[] selection = this.host.getSelectionArray2();
			// The first pass writes only the Float.MIN_VALUE will-delete marker; the same
			// attribute set then gets the tabset and is written again, so the second pass also
			// carries the marker.
			this.styleManager.setWillDeletedTabset(attributes, new float[] { Float.MIN_VALUE });

			for (int i = 1; i <= selection[0]; i++) {
				this.caretOffset = selection[(i * 2)];
				long endOffset = selection[(i * 2 + 1)];
				this.anchorOffset = Math.abs(this.caretOffset - endOffset);
				this.document.setParagraphAttributes(this.caretOffset, this.anchorOffset, attributes);
			}

			// Clones are taken before the list tab is removed, so the added/removed comparison
			// below still sees the full ruler tabset.
			short[] newTabs = tabset == null ? null : (short[]) tabset.clone();
			if (previousTabset != null) {
				oldTabs = (short[]) previousTabset.clone();
			}

			Float listTabPosition = this.rulerInfo.tabWidth;
			// the list number tab is not stored in the paragraph tabset
			if (tabset != null && listTabPosition != null) {
				// The ruler value is in pixels and tab positions are in points; for example 48 px
				// at 1.333 px per point is 36 pt.
				float listTab = listTabPosition / MeasureUtil.pixelsPerPoint;
				int count = AttributeUtils.getTabCount(tabset);
				for (int k = 0; k < count; k++) {
					// Only a tab of kind 6 at exactly the list position is removed; tabs occupy
					// three shorts, hence the k * 3 offset.
					if (AttributeUtils.getFloatAttr(tabset, k) == listTab && AttributeTextBuilder.getByteAttr(tabset, k) == 6) {
						tabsToApply = AttributeTextBuilder.removeTab(tabset, k * 3);
						break;
					}
				}
			}

			// tabsToApply is tabset unless the list tab was found and removed.
			this.styleManager.setTabset(attributes, tabsToApply);
			if (deletedTabs != null) {
				// Deleted tab positions arrive in pixels and are stored in points.
				float[] modelTabs = new float[deletedTabs.length];
				for (int m = 0; m < deletedTabs.length; m++) {
					modelTabs[m] = (deletedTabs[m] / MeasureUtil.pixelsPerPoint);
				}
				this.styleManager.setDeletedTabset(attributes, modelTabs);
			}

			WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
			EditableObject[] selectedObjects = mediator.getSelectedObjects(2);
			// Same text box test as redoTabStops.
			if (selectedObjects != null && mediator.getTextBoxState() == 1
					&& (selectedObjects.length != 1 || selectedObjects[0] == null
							|| selectedObjects[0].getObjectType() != 21)) {
				TextUtils2.applyParaAttrs(TableHelper.getAppView(mediator), selectedObjects, attributes, 1, // choice: the view argument, as the first-commit twin ActionManager (applyObjectFormat(TableHelper.getAppView(controller), objects, attrs, 1, ...)); applyToShapes is the first-commit TextUtils2.applyParaAttrs (view, objects, attrs, bReplace, undo manager, undo name: paragraph attrs into each text box)
						mediator.getWord().getUndoManager(), "\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
			} else {
				for (int m = 1; m <= selection[0]; m++) {
					this.caretOffset = selection[(m * 2)];
					long endOffset = selection[(m * 2 + 1)];
					this.anchorOffset = Math.abs(this.caretOffset - endOffset);
					this.document.setParagraphAttributes(this.caretOffset,
							this.anchorOffset < 1L ? 1L : this.anchorOffset, attributes);
				}
				this.host.fireUndoableEditUpdate("\u8bbe\u7f6e\u5236\u8868\u7b26\u683c\u5f0f");
				FloatView.syncAttributes(this.host, attributes);
			}

			if (!((EWord) this.host).isDoingCtrlY()) {
				// keep only the tabs that were added and the ones that were removed
				int newCount = AttributeUtils.getTabCount(newTabs);
				int oldCount = AttributeUtils.getTabCount(oldTabs);
				// Positions in both lists are dropped from both; for example old 36, 72 and new
				// 36, 90 leave new 90 and old 72, so 90 was added and 72 removed. The counters and
				// i step back after each removal to keep indexes valid.
				for (int i = 0; i < newCount; i++) {
					float position = AttributeUtils.getFloatAttr(newTabs, i);
					for (int n = 0; n < oldCount; n++) {
						if (AttributeUtils.getFloatAttr(oldTabs, n) == position) {
							oldTabs = AttributeTextBuilder.removeTab(oldTabs, n * 3);
							newTabs = AttributeTextBuilder.removeTab(newTabs, i * 3);
							newCount--;
							oldCount--;
							i--;
							break;
						}
					}
				}

				// Removed tabs are kept as positions only.
				float[] removedPositions = new float[oldCount];
				for (int i = 0; i < oldCount; i++) {
					removedPositions[i] = AttributeUtils.getFloatAttr(oldTabs, i);
				}

				((EWord) this.host).getCtrlYHandler().setDialogModel(15, 0, newTabs, removedPositions);
			}

			this.host.startViewEvent();
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	/**
	 * Size of the host view; when the main word has autoshapes and text box state 0 the main word
	 * is measured instead. A null measurement becomes a 0 by 0 size.
	 */
	@Override
	public com.android.a.a.j getPreferredSize() {
		com.android.a.a.j size = this.host.getUI().measure((View) this.host);
		STWord word = ContentTypeUtil.getMainWord(this.host);
		if ((word != null) && (FUtilities.hasAutoshape(word.getDocument()))
				&& (word.getMediator().getTextBoxState() == 0)) {
			size = word.getUI().measure((View) word);
		}

		if (size == null)
			size = new com.android.a.a.j(0, 0);
		return size;
	}

	@Override
	public void setViewMode(int viewMode) {
		this.viewMode = viewMode;
	}

	@Override
	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}

	/**
	 * Tells the control handler the area changed, with enabled passed through; any exception is
	 * dropped.
	 */
	@Override
	public void notifyControlHandler(boolean enabled) {
		try {
			if (enabled)
				((EWord) this.host).getControlHandler().onAreaChange(this.host.getWordInfo(), true); // choice: the handler's only (WordLayoutContext, boolean) notice
			else
				((EWord) this.host).getControlHandler().onAreaChange(this.host.getWordInfo(), false); // choice: the handler's only (WordLayoutContext, boolean) notice
		} catch (Exception e) {
		}
	}

	/**
	 * Applies the above and below margins of a vertical ruler drag: to a frame (edge 3), to the
	 * selected text box's fourth text margin from values[2], or to each selected section.
	 */
	@Override
	public void applyVerticalMargins(float[] values) {
		if (!isEditingComment(0)) {
			toModelUnits(values);
			this.host.initActiveCompoundEdit();
			this.host.stopViewEvent();
			WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
			EditableObject[] selectedObjects = mediator.getSelectedObjectsAndComment(2);

			int textBoxState = this.host.getMediator().getTextBoxState();

			LayoutView frameView = ViewUtil.getLeafAt(this.host, this.host.getSelectionEnd(),
					this.host.getSelectionArray() != null);
			if (frameView != null && frameView.getType() == 66) {
				applyFrameMargin(frameView, values, 3);
			} else if (selectedObjects != null && selectedObjects[0] != null
					&& (textBoxState == 0 || textBoxState == 1 && selectedObjects[0].getLayoutType() != 6)) {
				ShapeLayoutAction layoutAction = new ShapeLayoutAction(mediator, selectedObjects, 10);
				// The fourth margin argument is values[2], converted back to pixels because
				// toModelUnits divided it.
				selectedObjects[0].adjustTextMargins(0.0F, 0.0F, 0.0F, values[2] * MeasureUtil.pixelsPerPoint, 3);
				mediator.resetEditorBounds();
				mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), selectedObjects));
				this.document.fireUndoableEditUpdate(layoutAction);
			} else {
				Vector<Paragraph> sections = getSelectedSections();
				int size = sections.size();
				for (int i = 0; i < size; i++) {
					AttributeSet2 attributes = sections.get(i).getAttributes();
					short[] sectionMargin = this.styleManager.getSectionMargin(attributes);
					short[] margin = new short[sectionMargin.length];
					System.arraycopy(sectionMargin, 0, margin, 0, sectionMargin.length);
					SimpleAttributeSet newAttributes = new SimpleAttributeSet();
					// Above is values[0] and below is values[1], both in points.
					margin = this.styleManager.setAboveMargin(margin, values[0]);
					this.styleManager.setSectionMargin(newAttributes, margin);
					margin = this.styleManager.setBelowMargin(margin, values[1]);
					this.styleManager.setSectionMargin(newAttributes, margin);
					this.document.setSectionAttributes(this.caretOffset, this.anchorOffset, newAttributes);
				}
			}
			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	@Override
	public void setThemeIndex(int themeIndex) {
		this.themeIndex = themeIndex;
	}

	/**
	 * Applies a left margin drag to a frame (edge 1), a text box's first text margin from
	 * values[1], or each selected section. With unitType 16 the entries after values[0] are stored
	 * as the section's column widths.
	 */
	@Override
	public void applyLeftMargin(float[] values) {
		if (!isEditingComment(0)) {
			toModelUnits(values);
			this.host.initActiveCompoundEdit();
			this.host.stopViewEvent();
			WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
			EditableObject[] selectedObjects = mediator.getSelectedObjectsAndComment(2);
			int textBoxState = this.host.getMediator().getTextBoxState();

			LayoutView frameView = ViewUtil.getLeafAt(this.host, this.host.getSelectionEnd(),
					this.host.getSelectionArray() != null);
			if (frameView != null && frameView.getType() == 66) {
				applyFrameMargin(frameView, values, 1);
			} else if (selectedObjects != null && selectedObjects[0] != null
					&& (textBoxState == 0 || textBoxState == 1 && selectedObjects[0].getLayoutType() != 6)) {
				ShapeLayoutAction layoutAction = new ShapeLayoutAction(mediator, selectedObjects, 10);
				selectedObjects[0].adjustTextMargins(values[1] * MeasureUtil.pixelsPerPoint, 0.0F, 0.0F, 0.0F, 3);
				mediator.resetEditorBounds();
				mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), selectedObjects));
				this.document.fireUndoableEditUpdate(layoutAction);
			} else {
				Vector<Paragraph> sections = getSelectedSections();
				int size = sections.size();
				for (int i = 0; i < size; i++) {
					Paragraph section = sections.get(i);
					AttributeSet2 attributes = section.getAttributes();
					short[] sectionMargin = this.styleManager.getSectionMargin(attributes);
					short[] margin = new short[sectionMargin.length];
					System.arraycopy(sectionMargin, 0, margin, 0, sectionMargin.length);
					margin = this.styleManager.setLeftMargin(margin, values[0]);
					SimpleAttributeSet newAttributes = new SimpleAttributeSet();
					this.styleManager.setSectionMargin(newAttributes, margin);

					// For example values {72, 200, 180} with unitType 16 store column widths {200,
					// 180}; other unit types leave the columns alone.
					float[] columnWidths = new float[values.length - 1];
					if (this.rulerInfo.unitType == 16) {
						for (int k = 0; k < values.length - 1; k++)
							columnWidths[k] = values[(k + 1)];
						this.styleManager.setColumnWidth(newAttributes, columnWidths);
					}
					// Unlike the other margin methods, this write targets each section's own
					// range.
					this.document.setSectionAttributes(section.getStartOffset(this.document),
							section.getLength(this.document), newAttributes);
				}
			}
			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	@Override
	public void setSecondaryOption(int option) {
		this.secondaryOption = option;
	}

	/**
	 * Applies a right margin drag to a frame (edge 2), a text box's third text margin from
	 * values[1], or each selected section, with the same column handling as applyLeftMargin.
	 */
	@Override
	public void applyRightMargin(float[] values) {
		if (!isEditingComment(0)) {
			toModelUnits(values);
			this.host.initActiveCompoundEdit();
			this.host.stopViewEvent();
			WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
			EditableObject[] selectedObjects = mediator.getSelectedObjectsAndComment(2);
			int textBoxState = this.host.getMediator().getTextBoxState();

			LayoutView frameView = ViewUtil.getLeafAt(this.host, this.host.getSelectionEnd(),
					this.host.getSelectionArray() != null);
			if (frameView != null && frameView.getType() == 66) {
				applyFrameMargin(frameView, values, 2);
			} else if (selectedObjects != null && selectedObjects[0] != null
					&& (textBoxState == 0 || textBoxState == 1 && selectedObjects[0].getLayoutType() != 6)) {
				ShapeLayoutAction layoutAction = new ShapeLayoutAction(mediator, selectedObjects, 10);
				selectedObjects[0].adjustTextMargins(0.0F, 0.0F, values[1] * MeasureUtil.pixelsPerPoint, 0.0F, 3);
				mediator.resetEditorBounds();
				// The text box word is repainted here, in addition to the editor bounds reset.
				ContentTypeUtil.getTextBoxWord(this.host).repaint();
				mediator.fireStateChangeEvent(ShapeSelectionEvent.obtain(mediator.getView(), selectedObjects));
				this.document.fireUndoableEditUpdate(layoutAction);
			} else {
				Vector<Paragraph> sections = getSelectedSections();
				int size = sections.size();
				for (int i = 0; i < size; i++) {
					AttributeSet2 attributes = sections.get(i).getAttributes();
					short[] sectionMargin = this.styleManager.getSectionMargin(attributes);
					short[] margin = new short[sectionMargin.length];
					System.arraycopy(sectionMargin, 0, margin, 0, sectionMargin.length);
					SimpleAttributeSet newAttributes = new SimpleAttributeSet();
					margin = this.styleManager.setRightMargin(margin, values[0]);
					this.styleManager.setSectionMargin(newAttributes, margin);
					float[] columnWidths = new float[values.length - 1];
					if (this.rulerInfo.unitType == 16) {
						for (int k = 0; k < values.length - 1; k++)
							columnWidths[k] = values[(k + 1)];
						this.styleManager.setColumnWidth(newAttributes, columnWidths);
					}
					this.document.setSectionAttributes(this.caretOffset, this.anchorOffset, newAttributes);
				}
			}
			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	/**
	 * Rebuilds the whole ruler model from the current selection. It returns early, keeping the
	 * previous model, when keys are down, the dot is illegal or the end passes its region; any
	 * exception ends the refresh at the step reached.
	 */
	@Override
	public void reset() {
		try {
			WPDocument document = (WPDocument) this.host.getDocument();
			// Runs only with no selection array or a selection inside one region, and not during a
			// key press.
			if (this.host != null && isSelectionAtParaEnd() && !this.host.isKeyPressing()) {
				long selectionStart = this.host.getSelectionStart();
				long selectionEnd = this.host.getSelectionEnd();
				long[] selectionArray = this.host.getSelectionArray();

				EditableObject[] shapes = null;
				// Shapes are collected only where the document has autoshapes at the selection
				// start.
				if (FUtilities.hasAutoshape(document, selectionStart)) {
					shapes = ShapeUtils.filterSelectable(this.host.getMediator().getSelectedObjects(2));
				}
				boolean inShape = shapes != null || FloatView.isEditingShapeText(this.host);

				CommentHandler commentHandler = null;
				if (FUtilities.hasComments(document, selectionStart)) {
					commentHandler = (CommentHandler) this.host.getDocument().getHandler(3);
				}

				// While a comment is edited, the range of the comment shape replaces the
				// selection. host switches to the text box word and stays switched after this
				// call, and lastLength 1 makes the next findParagraphStart ignore table ranges.
				if (commentHandler != null && commentHandler.getIsEditComment(this.host)) {
					EditableObject commentShape = commentHandler.getEditCommentShape(this.host);
					selectionEnd = document.getPosition(commentShape.getEndPosition());
					selectionStart = document.getPosition(commentShape.getStartPosition());
					this.host = ContentTypeUtil.getTextBoxWord(this.host);
					this.lastLength = 1;
					selectionArray = null;
				}

				if (inShape && this.host.getMediator().getTextBoxState() == 1 && shapes != null) {
					TextObject textObject = (TextObject) shapes[0].getDataObject();
					long start = textObject.getStartOffset();
					long end = textObject.getEndOffset();
					// The text object's range replaces the selection only when its start is at or
					// above the fixed threshold.
					if (start >= 5764607523034234880L) {
						selectionStart = start;
						selectionEnd = end;
					}
					selectionArray = null;
				}

				// With useLastCaret the ruler describes the stored caret as an empty selection.
				if (this.useLastCaret) {
					selectionEnd = this.lastCaret;
					selectionStart = selectionEnd;
					selectionArray = null;
				}

				// This check comes before the model is cleared, so an illegal position leaves the
				// previous ruler intact.
				if (!this.host.isLegalDot(selectionEnd, this.actionHandler.isAtLineEnd()))
					return;

				if (selectionEnd > FloatView.getRegionEnd(document, selectionEnd))
					return;

				// Per-refresh flags are cleared before any comparison below can set them.
				this.rulerInfo.setVertical(false);
				this.currentSection.clearAll();
				this.lastSection.clearAll();
				this.rulerInfo.setBorderFlags((byte) 0);
				this.rulerInfo.setColumnMixed((byte) 0);
				this.rulerInfo.setCommentState(0);
				this.rulerInfo.setCellAdjusted(false);
				this.rulerInfo.setTableDirection((byte) 0);
				this.rulerInfo.setGridSpacingH(0.0F);
				this.rulerInfo.setGridSpacingV(0.0F);

				// In text box state 1 the paragraphs of the text object are compared with its
				// first one; below the threshold the selection range is used instead.
				if (inShape && this.host.getMediator().getTextBoxState() == 1) {
					TextObject textObject = (TextObject) shapes[0].getDataObject();
					long start = textObject.getStartOffset();
					long end = textObject.getEndOffset();
					if (start < 5764607523034234880L) {
						start = selectionStart;
						end = selectionEnd;
					}
					Paragraph paragraph = document.getParagraph(start);
					this.styleManager.fillParaAttrForView1(((Paragraph) paragraph).getAttributes(), this.lastSection);

					int index = document.getParagraphIndex0(start);
					int lastIndex = document.getParagraphIndex0(end - 1L);
					// More than 50 paragraphs are not compared; flag 5 is set instead.
					if (lastIndex - index > 50) {
						this.rulerInfo.setBorderFlags((byte) 5);
					} else {
						while (index < lastIndex) {
							index++;
							paragraph = document.getParagraph0(start, index);
							this.styleManager.fillParaAttrForView1(((Paragraph) paragraph).getAttributes(),
									this.currentSection);
							compareParaAttrs(this.currentSection, this.lastSection);
						}
					}
				}

				// With a selection, each range's paragraphs are compared with the paragraph at the
				// first range start.
				if (selectionArray != null) {
					Paragraph paragraph = document.getParagraph(selectionArray[2]);
					this.styleManager.fillParaAttrForView1(((Paragraph) paragraph).getAttributes(), this.lastSection);
					for (int j = 1; j <= selectionArray[0]; j++) {
						paragraph = document.getParagraph(selectionArray[(j * 2)]);

						this.styleManager.fillParaAttrForView1(((Paragraph) paragraph).getAttributes(),
								this.currentSection);
						// A range ending inside its first paragraph needs one comparison;
						// otherwise the following paragraphs up to the range end are compared.
						if (selectionArray[(j * 2 + 1)] <= paragraph.getEndOffset(document)) {
							compareParaAttrs(this.currentSection, this.lastSection);
						} else {
							// The walk stops at the range end, the region end, or when no
							// paragraph follows; more than 50 paragraphs set flag 5 instead.
							long rangeEnd = selectionArray[(j * 2 + 1)];
							long regionEnd = FloatView.getRegionEnd(document, selectionArray[(j * 2)]);
							if (document.getParagraphIndex0(rangeEnd)
									- document.getParagraphIndex0(selectionArray[(j * 2)]) > 50)
								this.rulerInfo.setBorderFlags((byte) 5);
							else {
								while (paragraph != null && rangeEnd > paragraph.getEndOffset(document)
										&& rangeEnd <= regionEnd) {
									paragraph = document.getParagraph(paragraph.getEndOffset(document) + 1L);
									if (paragraph != null) {
										this.styleManager.fillParaAttrForView1(((Paragraph) paragraph).getAttributes(),
												this.currentSection);
										compareParaAttrs(this.currentSection, this.lastSection);
									}
								}
							}
						}
					}
				}

				// With several sections, the first section that has column widths is the reference
				// for the mixed-columns flag.
				Vector<Paragraph> sections = getSelectedSections();
				if (sections.size() > 1) {
					int index = 0;
					float[] columnWidth = this.styleManager.getColumnWidth(sections.get(index).getAttributes());
					while (columnWidth == null) {
						index++;
						if (index >= sections.size())
							break;
						columnWidth = this.styleManager.getColumnWidth(sections.get(index).getAttributes());
					}

					boolean sameColumns = false;
					// When no section after the reference exists, sameColumns stays false and the
					// columns count as mixed.
					if (index != sections.size() - 1) {
						sameColumns = true;
						for (int k = index + 1; k < sections.size(); k++) {
							if (!columnWidth.equals(this.styleManager.getColumnWidth(sections.get(k).getAttributes()))) {
								sameColumns = false;
								break;
							}
						}
					}
					if (!sameColumns) {
						this.rulerInfo.setColumnMixed((byte) 1);
					}
				}
				this.rulerInfo.setDefaultTab(this.styleManager.getDocTab(document));

				// useLastCaret classifies the stored position; otherwise the live caret is used.
				this.rulerInfo.setRulerType(this.useLastCaret ? getSectionFlags(selectionStart) : getCaretSectionFlags());
				this.rulerInfo.setComponentType(this.host.getComponentType());

				// The zoom scale is stored before the refreshers run, because they divide caret
				// points by it.
				this.rulerInfo.setScale(ContentTypeUtil.getManager().getCurrentViweZoom(this.host));
				this.rulerInfo.setThemeIndex(AppSettings.getThemeIndex());

				int documentType = ContentTypeUtil.getDocumentType(this.host.getDocument());
				// Document types 2, 3 and 6 are flagged as special.
				this.rulerInfo.setSpecialDocType(documentType == 3 || documentType == 2 || documentType == 6);
				Paragraph paragraph = document.getParagraph(selectionStart);
				// Without a paragraph at the selection start, no indent, tab, grid or geometry
				// state is filled.
				if (paragraph == null)
					return;
				this.pendingSection.clearAll();
				AttributeSet2 attributes = ((Paragraph) paragraph).getAttributes();
				// Direction 1 of the paragraph marks the ruler as right-to-left.
				this.rulerInfo.setRightToLeft(this.styleManager.getDirection(attributes) == 1);
				this.styleManager.fillParaAttrForView(attributes, this.pendingSection);
				this.rulerInfo.setLeftStart(this.pendingSection.rightIndent); // choice: RulerView.applyRangeChange packs {leftStart = right, type, value, left}
				this.rulerInfo.setTempOffset(this.pendingSection.leftIndent);
				this.rulerInfo.setRangeMode(this.pendingSection.specialIndentType,
						this.pendingSection.specialIndentValue);
				// The tabset and deleted tabs come from the paragraph at the selection start only.
				short[] tabset = this.styleManager.getTabset(paragraph.getAttributes());
				Float listTabPosition = null;
				if (FUtilities.hasList(document))
					listTabPosition = BNUtility.getListTabPosition(document, paragraph);
				float[] deletedTabset = this.styleManager.getDeletedTabset(paragraph.getAttributes());
				this.rulerInfo.listTabAdded = false;
				if (listTabPosition != null) {
					int count = tabset == null ? 0 : AttributeUtils.getTabCount(tabset);
					float listTab = listTabPosition;
					int found = -1;
					// An empty but non-null tabset counts as having the list tab at index 0, so
					// nothing is appended.
					if ((count == 0) && (tabset != null))
						found = 0;
					for (int m = 0; m < count; m++) {
						// A tab within 1.225 of the list position counts as the list tab; for
						// example list 36 and tab 37 match, list 36 and tab 38 do not.
						if (Math.abs(listTab - AttributeUtils.getFloatAttr(tabset, m)) < 1.225F) {
							found = m;
							break;
						}
					}

					// show the list number tab on the ruler when no tab stop is near it
					if (found == -1) {
						tabset = AttributeTextBuilder.appendAttributes(tabset, listTab, 6, 0);
						this.rulerInfo.listTabAdded = true;
					} else {
						listTabPosition = null;
					}
				}
				this.rulerInfo.setShortArray(tabset);
				// Three shorts per tab, so a 9-element tabset has 3 tabs.
				this.rulerInfo.setTabCount(tabset == null ? 0 : tabset.length / 3);
				this.rulerInfo.setListTabPosition(listTabPosition);
				// The ruler gets its own copy of the deleted tabs.
				if (deletedTabset != null) {
					float[] deletedCopy = new float[deletedTabset.length];
					System.arraycopy(deletedTabset, 0, deletedCopy, 0, deletedTabset.length);
					this.rulerInfo.setDeletedTabs(deletedCopy);
				} else {
					this.rulerInfo.setDeletedTabs(null);
				}

				long region = WpTextUtils.getAreaMask(selectionStart);

				boolean endAdjusted = false;
				// In the main area or the two special areas, a selection ending exactly at the end
				// of the last section is pulled back one so section lookups stay inside it; for
				// example an end of 500 becomes 499 and endAdjusted is set.
				if ((region == 0L || region == 1152921504606846976L || region == 2305843009213693952L)
						&& selectionStart != selectionEnd
						&& selectionEnd != FloatView.getRegionStart(document, selectionStart)) {
					long lastOffset = selectionEnd - 1L;
					if (document.getSectionIndex(lastOffset) == document.getSectionCount() - 1
							&& selectionEnd == document.getSection(lastOffset).getEndOffset(document)) {
						selectionEnd = lastOffset;
						endAdjusted = true;
					}
				}

				float lineCharSpan = this.styleManager.getLineCharSpan(this.styleManager.getSectionGrid(document
						.getSection(selectionEnd).getAttributes()));
				float gridHorizontalSpace = this.styleManager.getGridHorizontalSpace(document);
				float gridVerticalSpace = this.styleManager.getGridVerticalSpace(document);
				// Float.MIN_VALUE marks an unset horizontal grid, which falls back to half the
				// line character span; for example 21 pt gives 10.5 pt.
				float horizontalSpace = gridHorizontalSpace == Float.MIN_VALUE ? lineCharSpan / 2.0F : gridHorizontalSpace;

				this.rulerInfo.setGridSpacingH(horizontalSpace * MeasureUtil.pixelsPerPoint);
				this.rulerInfo.setGridSpacingV(gridVerticalSpace * MeasureUtil.pixelsPerPoint);
				this.rulerInfo.setFrameMode(false);

				boolean inCommentShape = commentHandler != null
						&& commentHandler.isInCommentShape(this.host.getSelectionStart());
				// A linked range counts only in a shape, with a link range selected at a
				// link-range offset and not inside a comment shape.
				boolean linkRange = inShape && LinkRangeUtil.isLRInSelect(this.host)
						&& ContentTypeUtil.isLinkRangeOffset(this.host.getSelectionStart()) && !inCommentShape;

				// With a selection the last selected character, not the one after it, decides
				// whether the caret is in a free table.
				boolean inFreeTable = FTControlUtil.isInFreeTable(document,
						selectionArray != null && !endAdjusted ? selectionEnd - 1L : selectionEnd);
				// True when there is no text object or its anchor is not inside a free table.
				boolean outsideTableTextBox = this.host.getTextObject() == null
						|| !FTControlUtil.isInFreeTable(document,
								WPShapeUtil.getShapeOffset(document, this.host.getTextObject().getSolidObject()));

				WPShapeMediator mediator = (WPShapeMediator) (inShape
						? ContentTypeUtil.getTextBoxWord(this.host).getMediator() : null);

				// The table refresher runs for a free table outside a table text box and not in
				// text box state 2, or whenever useLastCaret is set.
				if (inFreeTable && outsideTableTextBox && this.host.getMediator().getTextBoxState() != 2
						|| this.useLastCaret) {
					// A non-empty selection is shortened by one so the last selected character
					// picks the cell.
					if (selectionStart != selectionEnd) {
						selectionEnd -= 1L;
						endAdjusted = true;
					}
					refreshTableRuler(selectionEnd, endAdjusted);
				} else if (mediator != null && this.host.getViewType() != 2 && (mediator.getTextBoxState() == 0
						|| mediator.getTextBoxState() == 1 || linkRange)) {
					// The shape refresher needs a text box mediator, a view type other than 2 and
					// text box state 0 or 1, or a linked range.
					refreshShapeRuler(shapes, linkRange, mediator, endAdjusted);
				} else {
					// Everything else, including frames, goes through the paragraph refresher.
					refreshRulerState(selectionStart, selectionEnd, endAdjusted);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Writes a column drag to the section holding the caret mark. values hold the column widths
	 * followed by the spacings, in pixels, and are converted to points.
	 */
	@Override
	public void applyColumns(float[] values) {
		toModelUnits(values);
		this.host.initActiveCompoundEdit();
		this.host.stopViewEvent();
		Paragraph section = this.document.getSection(this.caretOffset);
		AttributeSet2 attributes = section.getAttributes();
		SimpleAttributeSet newAttributes = new SimpleAttributeSet(section, this.document);
		AttributeStyleManager attributeStyleManager = (AttributeStyleManager) this.document
				.getAttributeStyleManager();
		float[] columnWidths = new float[attributeStyleManager.getColumnCount(attributes)];
		float[] columnSpaces = new float[attributeStyleManager.getColumnCount(attributes)];
		// For three columns with two spacings, values {a, b, c, d, e} give widths {a, b, c} and
		// spacings {d, e}; values must hold at least the column count plus the current spacing
		// count.
		System.arraycopy(values, 0, columnWidths, 0, attributeStyleManager.getColumnCount(attributes));
		System.arraycopy(values, attributeStyleManager.getColumnCount(attributes), columnSpaces, 0,
				attributeStyleManager.getColumnSpace(attributes).length);
		attributeStyleManager.setColumnWidth(newAttributes, columnWidths);
		attributeStyleManager.setColumnSpace(newAttributes, columnSpaces);

		this.document.setSectionAttributes(section.getStartOffset(this.document),
				section.getLength(this.document), newAttributes);
		this.host.startViewEvent();
		this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
		FloatView.updateViews();
		this.host.fireRulerEvent();
	}

	/**
	 * Flags at the caret's dot, using the same classification as getSectionFlags.
	 */
	@Override
	public int getCaretSectionFlags() {
		return getSectionFlags(this.host.getCaret().getDot());
	}

	/**
	 * Applies an indent drag. values[0], [2] and [3] are indent positions in pixels, values[1] the
	 * special indent type and values[4] which marker moved.
	 */
	@Override
	public void applyParagraphIndents(float[] values) {
		if (!isEditingComment(0)) {
			this.document = this.host.getDocument();
			this.actionHandler = this.host.getCaret();
			this.host.stopViewEvent();
			SimpleAttributeSet attributes = new SimpleAttributeSet();
			// caretOffset and anchorOffset are reset to the paragraph at the mark, so stale
			// offsets from earlier calls are not used.
			this.caretOffset = this.document.getParagraph(this.actionHandler.getMark()).getStartOffset(this.document);
			this.anchorOffset = this.document.getParagraph(this.actionHandler.getMark()).getLength(this.document);

			this.host.initActiveCompoundEdit();
			long[] selectionArray = this.host.getSelectionArray();
			AttributeTextBuilder.prepareIndentAttributes(attributes);

			// Only the three positions are converted; the type and marker codes stay as they are.
			values[0] = (values[0] / MeasureUtil.pixelsPerPoint);
			values[2] = (values[2] / MeasureUtil.pixelsPerPoint);
			values[3] = (values[3] / MeasureUtil.pixelsPerPoint);
			// The converted copy is kept for redo before the switch below can use the array.
			float[] savedValues = (float[]) values.clone();

			// Without a selection all four indent values go to the paragraph at the mark (length
			// 1) or to the selected text boxes.
			if (selectionArray == null) {
				this.styleManager.setParaSpecialIndentType(attributes, (int) values[1]);
				this.styleManager.setParaRightIndent(attributes, values[0]);
				this.styleManager.setParaSpecialIndentValue(attributes, values[2]);
				this.styleManager.setParaLeftIndent(attributes, values[3]);

				WPShapeMediator mediator = (WPShapeMediator) this.host.getMediator();
				EditableObject[] selectedObjects = mediator.getSelectedObjects(2);
				if (selectedObjects != null && mediator.getTextBoxState() == 1
						&& (selectedObjects.length != 1 || selectedObjects[0] == null
								|| selectedObjects[0].getObjectType() != 21)) {
					TextUtils2.applyParaAttrs(TableHelper.getAppView(mediator), selectedObjects, attributes, 1, // choice: the view argument, as the first-commit twin ActionManager (applyObjectFormat(TableHelper.getAppView(controller), objects, attrs, 1, ...)); applyToShapes is the first-commit TextUtils2.applyParaAttrs (view, objects, attrs, bReplace, undo manager, undo name: paragraph attrs into each text box)
							mediator.getWord().getUndoManager(), CommandLabels.FORMAT);
				} else {
					// Length 1 limits the write to the single paragraph at the mark.
					this.document.setParagraphAttributes(this.caretOffset, 1L, attributes);
					this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
					FloatView.syncAttributes(this.host, attributes);
				}
			} else {
				// With a selection only the values of the dragged marker are written, to each
				// range, so the other indents of each paragraph stay as they are.
				for (int i = 1; i <= selectionArray[0]; i++) {
					this.caretOffset = selectionArray[(i * 2)];
					long endOffset = selectionArray[(i * 2 + 1)];
					this.anchorOffset = Math.abs(this.caretOffset - endOffset);

					// values[4] tells which indent marker was dragged
					int changed = (int) values[4];
					switch (changed) {
					case 0:
						this.styleManager.setParaSpecialIndentType(attributes, (int) values[1]);
						this.styleManager.setParaSpecialIndentValue(attributes, values[2]);
						this.styleManager.setParaLeftIndent(attributes, values[3]);
						break;
					case 2:
						this.styleManager.setParaRightIndent(attributes, values[0]);
						break;
					case 3:
						this.styleManager.setParaSpecialIndentType(attributes, (int) values[1]);
						this.styleManager.setParaSpecialIndentValue(attributes, values[2]);
						this.styleManager.setParaLeftIndent(attributes, values[3]);
						break;
					case 4:
						this.styleManager.setParaLeftIndent(attributes, values[3]);
					}

					this.document.setParagraphAttributes(this.caretOffset, this.anchorOffset, attributes);
				}
				this.host.fireUndoableEditUpdate(CommandLabels.FORMAT);
				FloatView.syncAttributes(this.host, attributes);
			}
			// The converted values are recorded for redo, except while redoing.
			if (!((EWord) this.host).isDoingCtrlY())
				((EWord) this.host).getCtrlYHandler().setDialogModel(15, 1, savedValues);
			this.host.startViewEvent();
			FloatView.updateViews();
		}
		this.host.fireRulerEvent();
	}

	/**
	 * Clears and drops the ruler model and the paragraph view; setRulerState must be called again
	 * before the next reset.
	 */
	@Override
	public void release() {
		super.release();
		if (this.rulerInfo != null) {
			this.rulerInfo.clear();
			this.rulerInfo = null;
		}
		this.paragraphView = null;
	}

	/**
	 * Writes row heights from a ruler drag to the table handler at the first selection start;
	 * values stay in ruler units.
	 */
	@Override
	public void applyRowHeights(float[] values) {
		if (isEditingComment(0)) {
			this.host.fireRulerEvent();
			return;
		}

		this.host.initActiveCompoundEdit();
		this.host.stopViewEvent();

		PointBuffer handler = ((EWord) this.host).getTableManager().getTableActionManager()
				.getTableStateAt(this.host, findParagraphStart(this.host.getSelectionArray2()[2], false));
		if (handler != null) {
			// values must hold at least as many entries as the handler has rows; extra entries are
			// ignored.
			int length = handler.getRowHeights().length;
			float[] heights = new float[length];
			System.arraycopy(values, 0, heights, 0, length);

			handler.setRowHeights(heights);
			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.DRAG_ROW);
			FloatView.updateViews();
			// The handler is reset after the undo entry so it starts fresh at the next lookup.
			handler.reset();
			this.host.fireRulerEvent();
		}
	}

	public RulerInfo getRulerState() {
		return this.rulerInfo;
	}

	/**
	 * Writes a column drag to the table handler. values[0] is a horizontal position, values[1]
	 * zero means the table edge moved, values[2] is the dragged column or -1, and the rest are
	 * widths.
	 */
	@Override
	public void applyColumnWidths(float[] values) {
		if (isEditingComment(0)) {
			this.host.fireRulerEvent();
			return;
		}

		this.host.initActiveCompoundEdit();
		this.host.stopViewEvent();

		PointBuffer handler = ((EWord) this.host).getTableManager().getFtControlUtilityHandler()
				.getColumnHandler(this.host, findParagraphStart(this.host.getSelectionArray2()[2], false));
		if (handler != null) {
			float[] widths = handler.getColumnWidths();

			// For example {120, 0, 1, 80, 90, 100} puts 80, 90, 100 into the widths, moves the
			// edge to 120 and drags column 1.
			System.arraycopy(values, 3, widths, 0, values.length - 3);

			// The edge move keeps the handler's own vertical origin.
			if (values[1] == 0.0F) {
				handler.dragHorizontal(values[0], handler.getOriginY());
			}

			// -1 means no column was dragged, so only the edge move applies.
			if (values[2] != -1.0F) {
				handler.dragColumns(widths, (int) values[2]);
			}

			this.host.startViewEvent();
			this.host.fireUndoableEditUpdate(CommandLabels.DRAG_COLUMN);
			FloatView.updateViews();
			handler.reset();
			this.host.fireRulerEvent();
		}
	}

	// ---- The ruler settings under the base's names lead to this control's own members.

	@Override
	public void setUnit(int i) {
		setThemeIndex(i);
	}

	@Override
	public void setLeftMargins(float[] arr) {
		applyLeftMargin(arr);
	}

	@Override
	public void setRightMargins(float[] arr) {
		applyRightMargin(arr);
	}

	@Override
	public void setFirstIndents(float[] arr) {
		// The base's first-indent setting arrives as the above/below section margin change, with
		// values[0] above and values[1] below.
		applyVerticalMargins(arr);
	}

	@Override
	public void setLeftIndents(float[] arr) {
		// The base's left-indent setting arrives as the header, footer and top margin change.
		setHeaderFooterMargins(arr);
	}

	@Override
	public void setRightIndents(float[] arr) {
		// The base's right-indent setting arrives as the full paragraph indent change with its
		// five-value layout.
		applyParagraphIndents(arr);
	}

	@Override
	public void setColumnPositions(float[] arr) {
		// Column positions arrive as section column widths followed by spacings.
		applyColumns(arr);
	}

	@Override
	public void setColumnWidths(float[] arr) {
		// Table column widths go to the table column handler, in ruler units.
		applyColumnWidths(arr);
	}

	@Override
	public void setRowHeights(float[] arr) {
		// Table row heights go to the table state handler, in ruler units.
		applyRowHeights(arr);
	}

	@Override
	public void setTabStops(short[] arr1, float[] arr2, short[] arr3) {
		// Forwards current tabs, deleted positions and the previous tabs used for the redo
		// difference.
		applyTabStops(arr1, arr2, arr3);
	}

	@Override
	public com.android.a.a.j getViewSize() {
		// Same size as getPreferredSize.
		return getPreferredSize();
	}

	@Override
	public void updateStatus(boolean enabled) {
		// Passes the flag to the control handler's area-change notice.
		notifyControlHandler(enabled);
	}
}
