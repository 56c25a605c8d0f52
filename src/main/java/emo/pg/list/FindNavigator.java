/*
 * Runs a text search across a presentation: the outline pane, the active slide's notes, and the
 * text of simple editable shapes on the slide, including shapes inside groups. For focus up to 3
 * the constructor calls initialize, which picks the pane from the view's focus number, gathers
 * candidate shapes, and sets document, range and the starting offset from the caret. findNext then
 * repeatedly calls findInRange, which scans paragraph by paragraph from matchStart and returns a
 * match offset or -1. On a hit findNext selects the text; on -1 it moves to the next shape or
 * pane, and when the search comes back to the caret it shows a message and resets. The fields
 * matchStart, objectIndex, notePaneActive and restart carry position between calls, so initialize
 * must run before findNext.
 */
package emo.pg.list;

import com.android.a.a.ac;
import com.android.a.a.ae;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.control.ViewController;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.ShapeUtils;
import emo.drawing.shape.GroupShape2;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.SlideModel;
import emo.pg.ptext.PUtilities;
import emo.presentation.view.PresentationController;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import app.wp.control.TextObject;
import app.wp.control.WPCaretControl;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.find.StringSearch;
import emo.wp.model.AttributeStyleManager;

import java.util.Vector;

public class FindNavigator {
	private boolean notePaneActive;
	private AttributeStyleManager styleManager;
	private Paragraph currentLeaf;
	private long lastSelectionStart;
	/**
	 * Count put into the message shown when a backward search wraps.
	 */
	protected int matchCount;
	/**
	 * Candidate shapes collected by initialize, or null when none qualify; objectIndex points at
	 * the one being searched.
	 */
	private EditableObject[] objects;
	private int objectIndex;
	/**
	 * Element whose text is searched in shape and notes modes; matchStart and matchEnd are
	 * relative to its start offset there, while in outline mode (focusView 1) they are document
	 * offsets.
	 */
	private ComposeElement range;
	private WPCaretControl caret;
	private boolean found;
	private STWord currentWord;
	private Document2 document;
	/**
	 * Offset taken from the caret at initialize; reaching it again is treated as having wrapped.
	 */
	private long caretOffset;
	private long matchStart;
	private long matchEnd;
	/**
	 * Chooses where the next scan resumes after a hit; see the switch in findNext.
	 */
	private int moveMode;
	private StringSearch searcher;
	/**
	 * 0 when the search began in the notes stage, objectIndex + 1 when it began in a shape;
	 * findNext uses it to judge in which text a wrap can happen.
	 */
	private int resultIndex;
	private boolean finished;
	private boolean messageShown;
	private String searchText;
	/**
	 * Pane number from the view: 1 uses the outline pane, 2 the slide's shapes, 3 the notes pane;
	 * 0 is turned into 2 and values above 3 skip setup.
	 */
	private int focusView = -1;
	private boolean fromStart = true;
	private long lastMatch = -1;
	private boolean firstPass = true;
	/**
	 * Stays true until the search has left its first text; while set, a -1 or a hit past the caret
	 * is not taken as a wrap.
	 */
	public boolean restart = true;
	private PresentationView viewPane;
	private PresentationModel presentation;
	private PresentationModel outlinePresentation;
	private boolean detached;
	private SimpleAttributeSet buffer;

	/**
	 * For focus above 3 only the presentation is recorded, so searcher, document and currentWord
	 * are left unset; otherwise initialize prepares a search from the current caret.
	 */
	public FindNavigator(PresentationView view) {
		viewPane = view;
		presentation = view.getPresentation();
		if (view.getCurrentFocusView() > 3) {
			outlinePresentation = view.getPresentation();
			detached = true;
			fromStart = false;
		} else {
			buffer = new SimpleAttributeSet();
			initialize(view);
		}
	}
	
	/**
	 * Scans target from matchStart to the end of the searchable area and returns the offset of the
	 * next visible match, or -1. In outline mode offsets are absolute and the limit is the end of
	 * area 0; otherwise they are relative to range, e.g. with range at 100..160 and matchStart 5
	 * the scan starts at document offset 105. It also updates matchStart, matchEnd, currentLeaf
	 * and styleManager, which findNext reads afterwards.
	 */
	private long findInRange(Document2 target) {
		int index;

		long rangeLimit = focusView == 1
				? target.getAreaEndOffset(0L)
				: range.getEndOffset(target) - range.getStartOffset(target);
				
		// The cursor starts at the paragraph holding matchStart, converted to a document offset.
		ElementCursor path = 
				currentWord.getDocument().getParagraphPath(focusView == 1 ? matchStart : (range.getStartOffset(target) + matchStart));
		// the last cursor reached is the one handed back to recycle
		ElementCursor lastPath = path;
		
		styleManager = (AttributeStyleManager) target.getAttributeStyleManager();
		
		// Paragraphs starting at or beyond one character before the limit are not searched.
		while (path != null && (focusView == 1
				? path.getStartOffset2() < rangeLimit - 1
				: path.getStartOffset2() - range.getStartOffset(target) < rangeLimit - 1)) {
			lastPath = path;

			String text = target.getTextString(path.getStartOffset2(),
					path.getEndOffset() - path.getStartOffset2());
			
			long containerOffset = path.getStartOffset2();
			
			// The search starts at matchStart made paragraph-relative, e.g. matchStart 5 with
			// range start 100 and a paragraph at 103 gives index 2.
			index = searcher.findForwards(text, 
					(int) (focusView == 1 ? 
							(int) (matchStart - path.getStartOffset2())
							: (matchStart + range.getStartOffset(target) - containerOffset)), 
					text.length());

			// No hit in this paragraph: move matchStart to the paragraph's end and continue with
			// the next one.
			if (index < 0) {
				if (focusView == 1) {
					matchStart = path.getEndOffset();
					matchEnd = matchStart + searchText.length();
					path = path.next();
					continue;
				} else {
					matchStart = path.getEndOffset() - range.getStartOffset(target);
					matchEnd = matchStart + searchText.length();
					path = path.next();
					continue;
				}
			}

			currentLeaf = currentWord.getDocument().getLeaf(index + containerOffset);
			
			Paragraph para = target.getParagraph(index + containerOffset);
			
			// Hits on hidden text or text carrying pinyin are skipped by searching again after
			// them; a -1 from the searcher ends the loop.
			while (index >= 0 && (styleManager.isHiddenForView2(currentLeaf, para, null, false) || styleManager.getPinYin(currentLeaf) != null)) {
				index = searcher.findForwards(text, index + searchText.length(), text.length());
				currentLeaf = currentWord.getDocument().getLeaf(index + containerOffset);
			}
			
			// A hit on a united or circled character is accepted only when the match's last
			// character lies in the same leaf as its first, or the index has reached the text's
			// end; otherwise the search moves past it.
			while (index >= 0 && (styleManager.isUnitedChar(currentLeaf.getAttributes())
					|| styleManager.getCircledCharStyle(currentLeaf.getAttributes()) > 0)) {
				Paragraph next = currentWord.getDocument()
						.getLeaf((searchText.length() == 1 ? index : searchText.length() - 1 + index) + containerOffset);
				if (currentLeaf == next || index >= text.length()) {
					break;
				} else {
					index = searcher.findForwards(text, index + searchText.length(), text.length());
				}
				currentLeaf = currentWord.getDocument().getLeaf(index + containerOffset);
			}

			// Every hit in the paragraph was rejected, so advance exactly as in the no-hit case.
			if (index < 0) {
				if (focusView == 1) {
					matchStart = path.getEndOffset();
					matchEnd = matchStart + searchText.length();
					path = path.next();
					continue;
				} else {
					matchStart = path.getEndOffset() - range.getStartOffset(target);
					matchEnd = matchStart + searchText.length();
					path = path.next();
					continue;
				}
			}
			
			// Accepted hit: store it in the same coordinates matchStart uses.
			if (focusView == 1) {
				matchStart = index + containerOffset;
			} else {
				matchStart = index + containerOffset - range.getStartOffset(target);
			}
			matchEnd = matchStart + searchText.length();

			break;
		}

		// Running out of paragraphs or reaching the limit reports -1 through both matchStart and
		// matchEnd.
		if (path == null || (focusView == 1 ?
				path.getStartOffset2() >= rangeLimit - 1 
				: path.getStartOffset2() - range.getStartOffset(target) >= rangeLimit - 1)) {
			matchStart = -1;
			matchEnd = -1;
		}
		
		// Only one cursor is recycled: the current one, or the last non-null one when the walk ran
		// off the end.
		ElementCursor.recycle(path != null ? path : lastPath);
		return matchStart;
	}

	/**
	 * Called by changeSlide for panes 1 to 3; switches focus to pane 2 only when a normal view
	 * exists.
	 */
	private void restoreEditorFocus() {
		if (viewPane.getNormalView() != null) {
			viewPane.setCurrentFocusView(2);
			viewPane.setNormalviewHasFocus(2);
		}
	}

	/**
	 * Maps the selection's start and end offsets to view positions through the text UI; findNext
	 * calls it after each forward hit.
	 */
	private void normalizeSelection() {
		long startIndex = currentWord.getSelectionStart();
		long endIndex = currentWord.getSelectionEnd();
		
		ae startRect = currentWord.getUI().modelToView(startIndex, false);
		ae endRect = currentWord.getUI().modelToView(endIndex, false);
		
		ac topLeftStart = new ac(startRect.a, startRect.b);
		ac bottomRightEnd = new ac(endRect.a, endRect.b);
		
		topLeftStart.a(); 
		topLeftStart.b(); 
		
		bottomRightEnd.a(); 
		bottomRightEnd.b();
	}

	/**
	 * Fetches the view of the presentation's controller when one exists; findNext calls it
	 * whenever it leaves a round that searched shapes.
	 */
	private void refreshView() {
		PresentationController controller = presentation.getSpanX();
		if (controller != null) {
			controller.getView();
		}
	}

	private void clearPending() {
		
	}

	/**
	 * Sets up a search from the view's focus and caret. It resets objects, so shapes are collected
	 * afresh on each call.
	 */
	protected void initialize(PresentationView view) {
		viewPane = view;
		objects = null;
		outlinePresentation = view.getPresentation();
		searcher = new StringSearch(true);
		focusView = view.getCurrentFocusView();
		
		// Focus 0 is handled as the slide pane, and the view is switched to 2 as well.
		if (focusView == 0) {
			view.setCurrentFocusView(2);
			focusView = 2;
		}
		
		if (focusView > 3) {
			return;
		}
		
		// Outside outline mode, collect shapes that are simple, editable and not of text/note or
		// visible type. Ungrouped shapes also need a TextObject editor with at least 2 characters
		// in range; group children skip that check. The length check overwrites document and
		// range, and document is cleared afterwards.
		if (focusView != 1) {
			EditableObject[] data = view.getMediator().getModel().getCurrentObjects();
			Vector<EditableObject> editableObjectVector = new Vector<EditableObject>();

			if (data != null) {
				for (int j = 0; j < data.length; j++) {

					if (!data[j].isGroup()) {
						int k = data[j].getObjectType();
						if (ShapeUtils.isSimpleShape(data[j]) && data[j].isEditable()
								&& !SlideHelper.isTextOrNoteType(k)
								&& !SlideHelper.isVisibleType(k)
								) {
							
							SolidObjectEditor objectEditor = data[j].getEditor();
							TextObject _textobj;
							if (objectEditor instanceof TextObject) {
								_textobj = (TextObject) objectEditor;
								document = _textobj.getEWord().getDocument();
								range = _textobj.getRange();
								if (range.getLength(document) >= 2)
									editableObjectVector.add(data[j]);
							}
						}
					} else {
						EditableObject[] _gShape = ((GroupShape2) data[j]).getChildren();
						for (EditableObject gItem : _gShape) {
							int k = gItem.getObjectType();
							if (ShapeUtils.isSimpleShape(gItem) && gItem.isEditable()
									&& !SlideHelper.isTextOrNoteType(k)
									&& !SlideHelper.isVisibleType(k)
									) {
								editableObjectVector.add(gItem);
							}
						}
					}
				}
				// objects stays null rather than empty when nothing qualifies, and later code
				// tests it for null.
				if (editableObjectVector.size() > 0) {
					this.objects = new EditableObject[editableObjectVector.size()];
					editableObjectVector.copyInto(this.objects);
				}
			}
		} else {
			currentWord = view.getOutlinePane();
		}
		
		document = null;
		if (focusView == 1) {
			document = currentWord.getDocument();
		} else {
			if (focusView == 3) {
				currentWord = view.getNotePane();
				document = currentWord.getDocument();
				range = view.getPresentation().getActiveSlide2().getOrCreateComposeElement();
				notePaneActive = true;
			}
			
			// For focus 2 document is always null here, so this runs whenever shapes were
			// collected.
			if ((document == null || 
					(focusView == 3 ? range.getLength(document) : document.getLength(0)) < 2) && 
					objects != null && focusView == 2) {
				
				long docStart;
				boolean hasTextSelectedAbove = false;
				// Looks for a shape whose text is being edited; with at least 2 characters the
				// search starts at its selection, made range-relative. The loop stops at the first
				// editing shape whatever its length.
				for (objectIndex = 0; objectIndex < objects.length; objectIndex++) {
					SolidObjectEditor mayBeText = objects[objectIndex].getEditor();
					if (!(mayBeText instanceof TextObject)) {
						continue;
					} 
					TextObject textObject = (TextObject) mayBeText;
					STWord word = textObject.getEWord();
					document = word.getDocument();
					if (!textObject.isEditing()) {
						continue;
					} 
					range = textObject.getRange();
					if (range.getLength(document) >= 2) {
						docStart = range.getStartOffset(document);
						matchStart = (int)(word.getSelectionStart() - docStart);
						currentWord = word;
						hasTextSelectedAbove = true;
					}
					break;
				}
				
				// No shape is being edited, so start at the first one.
				if (objectIndex == objects.length) {
					objectIndex = 0;
				}
				// Load range, word and document from the chosen shape unless the editing shape
				// already supplied them.
				if (objectIndex < objects.length && !hasTextSelectedAbove) {
					SolidObjectEditor mayBeText = objects[objectIndex].getEditor();
					if (mayBeText instanceof TextObject) {
						TextObject textObject = (TextObject) mayBeText;
						range = textObject.getRange();
						currentWord = textObject.getEWord();
						document = ((TextObject) objects[objectIndex].getEditor()).getEWord().getDocument();
					}
				}
				// A chosen shape with fewer than 2 characters marks the notes stage active with
				// resultIndex 0; otherwise resultIndex records the starting shape as objectIndex +
				// 1.
				boolean notePaneEmpty = range.getLength(document) < 2L;
				if (notePaneEmpty) {
					document = currentWord.getDocument();
					matchStart = 0L;
					notePaneActive = true;
					resultIndex = 0;
				} else {
					resultIndex = objectIndex + 1;
				}
			}
			
			// With no shapes, focus 2 falls back to the active slide's notes pane from offset 0.
			if (document == null) {
				currentWord = view.getNotePane();
				document = currentWord.getDocument();
				matchStart = 0L;
				notePaneActive = true;
				range = view.getPresentation().getActiveSlide2().getOrCreateComposeElement();
				resultIndex = 0;
			}
		}
		
		// Synchronize caret position in the relevant text view
		
		if (focusView == 1 || focusView == 3) {
			if (currentWord == null) {
				caretOffset = 0L;
			} else {
				// The lower of dot and mark is used, e.g. dot 40 and mark 12 give 12, so a
				// selection is searched from its left edge; matchStart starts there too.
				long start = currentWord.getCaret().getDot();
				long end   = currentWord.getCaret().getMark();
				caretOffset = (start <= end) ? currentWord.getCaret().getDot() : currentWord.getCaret().getMark();
				matchStart = caretOffset;
			}
		} else {
			long start = currentWord.getCaret().getDot();
			long end   = currentWord.getCaret().getMark();
			caretOffset = (start <= end) ? currentWord.getCaret().getDot() : currentWord.getCaret().getMark();
			matchStart = caretOffset;
		}
		
		
		// In the slide pane, any comment whose text is being edited is deselected before
		// searching.
		if (focusView == 2 && document != null) {
			CommentHandler handler = ((CommentHandler) document.getHandler(3));
			if (handler != null) {
				int commentCount = handler.getCommentCount();
				for (int k = 0; k < commentCount; k++) {
					EditableObject comment = handler.getWordComment(k);
					if (((TextObject) comment.getEditor()).isEditing()) {
						view.getMediator().deSelectAll(comment);
					}
				}
			}
		}
		// firstPass marks that no match has been shown yet, which picks the message findNext shows
		// on a wrap.
		SlideHelper.setThumbnailMode(false);
		firstPass = true;
	}

	/**
	 * Finds and selects the next match for direction 1 (forward) or 2 (backward), looping over
	 * texts until a hit is selected or the search wraps. Each pass calls findInRange; a
	 * non-negative result selects the match, and -1 moves on to the next shape or pane. Every path
	 * returns true.
	 */
	public boolean findNext(int direction) {
		boolean shouldStop = false;
		boolean forward = direction == 1;
		boolean backward = direction == 2;

		while (!shouldStop) {
			matchStart = findInRange(document);
			lastMatch = matchStart;
			found = false;
			
			// the search has come back around to the caret it started from
			if (focusView == 1) {
				// In outline mode, once restart is cleared, a -1 or a hit at or past caretOffset
				// means the whole text has been covered.
				if (restart || (matchStart < 0 && matchStart != -1)) {
					// do nothing
				} else {
					if (matchStart == -1) {
						found = true;
						matchStart = caretOffset;
					} else if (matchStart >= caretOffset) {
						found = true;
						matchStart = caretOffset;
					}
				}
			} else if (focusView == 3) {
				// Notes mode judges a wrap only while the notes stage is active, and a hit past
				// the caret counts only when direction is not 2.
				if (!notePaneActive) {
					// do nothing;
				} else if (restart) {
					// do nothing;
				} else if (matchStart < 0 && matchStart != -1) {
					// do nothing;
				} else if (matchStart == -1) {
					found = true;
					matchStart = caretOffset;
				} else if (matchStart >= caretOffset && direction != 2) {
					found = true;
					matchStart = caretOffset;
				}
			} else if (focusView == 2) {
				// Wraps in the slide pane are judged only in the text where the search began: the
				// notes stage when resultIndex is 0, or the starting shape when resultIndex equals
				// objectIndex + 1.
				if (resultIndex == 0) {
					if (restart || !notePaneActive) {
						// do nothing;
					} else if (matchStart < 0 && matchStart != -1) {
						// do nothing;
					} else if (matchStart == -1) {
						found = true;
						matchStart = caretOffset;
					} else if (matchStart >= caretOffset) {
						found = true;
						matchStart = caretOffset;
					}
				} else if (resultIndex == objectIndex + 1) {
					if (notePaneActive || restart) {
						// do nothing;
					} else if (matchStart < 0 && matchStart != -1) {
						// do nothing;
					} else if (matchStart == -1) {
						found = true;
						matchStart = caretOffset;
					} else if (matchStart >= caretOffset) {
						found = true;
						matchStart = caretOffset;
					}
				} else {
					// do nothing;
				}
			}

			if (found) {
				// The message depends on firstPass, the direction and the messageShown and
				// finished flags; a backward wrap reports a count, with 0 when nothing was matched
				// in this round.
				if (firstPass && (!forward || !messageShown || backward && !finished)) {
					if (!backward || finished) {
						if (focusView == 1) {
							MessageDialog.showOnUiThread("w10882");
						} else {
							MessageDialog.showOnUiThread("c10456");
						}
					} else {
						String matchCountStr = "0";
						if (focusView != 1) {
							MessageDialog.showOnUiThread("c10458", matchCountStr, "");
						} else {
							MessageDialog.showOnUiThread("w10884", matchCountStr, "");
						}
					}
				} else if (!backward) {
					if (focusView == 1) {
						MessageDialog.showOnUiThread("w10883");
					} else {
						MessageDialog.showOnUiThread("c10457");
					}
				} else {
					String matchCountStr = Integer.toString(matchCount);
					if (focusView != 1) {
						MessageDialog.showOnUiThread("c10458", matchCountStr, "");
					} else {
						MessageDialog.showOnUiThread("w10884", matchCountStr, "");
					}
				}

				// After a wrap the outline caret collapses at caretOffset, while other panes put
				// the caret at the end of the range.
				if (currentWord != null) {
					if (focusView == 1) {
						currentWord.select(matchStart, matchStart);
					} else {
						caret = (WPCaretControl) currentWord.getCaret();
						caret.setDot(range.getEndOffset(document));
					}
					SlideHelper.setThumbnailMode(true);
				}
				if (objects != null) {
					refreshView();
					MainApp.getInstance().getActiveMediator().deSelectAll();
				}
				// Reset the shared state so the next findNext starts a fresh round.
				styleManager = null;
				currentLeaf = null;
				messageShown = false;
				firstPass = true;
				restart = true;
				notePaneActive = false;
				return true;
			}

			// A hit in a shape: select the shape, or its group parent, start editing the shape,
			// then select from range start plus matchStart to range start plus matchEnd.
			if (matchStart >= 0) {
				if (focusView != 1 && !notePaneActive) {
					if (objects != null) {
						if (objects[objectIndex].getGroupParent() == null) {
							MainApp.getInstance().getActiveMediator().select(objects[objectIndex], true, false);
							MainApp.getInstance().getActiveMediator().getView().beginEdit(objects[objectIndex]);
						} else {
							MainApp.getInstance().getActiveMediator()
									.select((EditableObject) objects[objectIndex].getGroupParent(), true, false);
							MainApp.getInstance().getActiveMediator().getView().beginEdit(objects[objectIndex]);
						}
					}
					caret = (WPCaretControl) currentWord.getCaret();
					// A united-character hit selects its whole leaf and stretches matchEnd to the
					// leaf's length, so the next scan starts after it.
					if (styleManager.isUnitedChar(currentLeaf.getAttributes())) {
						caret.setDot(currentWord.getDocument().getLeafStartOffset(range.getStartOffset(document) + matchStart));
						caret.moveDot(currentWord.getDocument().getLeafEndOffset(range.getStartOffset(document) + matchStart));
						matchEnd = matchStart + currentWord.getDocument()
								.getLeaf(range.getStartOffset(document) + matchStart).getLength(currentWord.getDocument());
					} else {
						caret.setDot(range.getStartOffset(document) + matchStart);
						caret.moveDot(range.getStartOffset(document) + matchEnd);
					}
				} else if (focusView == 1) {
					// In outline mode a backward search leaves the selection unchanged.
					if (!backward) {
						if (styleManager.isUnitedChar(currentLeaf.getAttributes())) {
							caret = (WPCaretControl) currentWord.getCaret();
							caret.setDot(document.getLeafStartOffset(matchStart));
							caret.moveDot(document.getLeafEndOffset(matchStart));
						} else {
							currentWord.select(matchStart, matchEnd);
						}
					}
				} else {
					// A hit in the notes stage moves focus to pane 3 and selects the match the
					// same way as in a shape.
					viewPane.setCurrentFocusView(3);
					clearPending();
					caret = (WPCaretControl) currentWord.getCaret();
					if (styleManager.isUnitedChar(currentLeaf.getAttributes())) {
						caret.setDot(document.getLeafStartOffset(range.getStartOffset(document) + matchStart));
						caret.moveDot(document.getLeafEndOffset(range.getStartOffset(document) + matchStart));
						matchEnd = matchStart + currentWord.getDocument()
								.getLeaf(range.getStartOffset(document) + matchStart).getLength(currentWord.getDocument());
					} else {
						caret.setDot(range.getStartOffset(document) + matchStart);
						caret.moveDot(range.getStartOffset(document) + matchEnd);
					}
				}
				
				firstPass = false;

				// With moveMode 0 or 1 the next scan begins at the end of this match, e.g. a hit
				// at 10 with a 4-character text resumes at 14; mode 2 resumes at 13, so
				// overlapping matches can be found.
				switch (moveMode) {
				case 0:
				case 1:
					matchStart = matchEnd;
					lastSelectionStart = focusView == 1 ? matchEnd
							: matchEnd + range.getStartOffset(document);
					break;
				case 2:
					matchStart = matchEnd - 1L;
					break;
				default:
					break;
				}
				
				if (!backward) {
					normalizeSelection();
				}

				shouldStop = true;
			} else if (matchStart == -1L) {
				// nothing left in the current text: move on to the next object or pane
				boolean showMessage;
				// Slide pane: if another shape follows, stop editing the current one, park its
				// caret and load the next shape's range, word and document.
				if (focusView != 1 && focusView != 3) {
					if (objects != null && objectIndex < objects.length - 1) {
						MainApp.getInstance().getActiveMediator().getView().stopEdit(objects[objectIndex]);
						caret = (WPCaretControl) currentWord.getCaret();
						long saveOffset = matchEnd;
						// matchEnd is -1 after a failed scan, so the caret is parked at 0 when
						// range start plus matchEnd is not positive.
						if (range.getStartOffset(document) + saveOffset <= 0L) {
							saveOffset = 0L;
						}
						caret.setDot(saveOffset);
						caret.moveDot(saveOffset);
						objectIndex++;
						SolidObjectEditor mayBeText = objects[objectIndex].getEditor();
						if (mayBeText instanceof TextObject) {
							TextObject textObject = (TextObject) mayBeText;
							range = textObject.getRange();
							currentWord = textObject.getEWord();
							document = currentWord.getDocument();
						}
						restart = false;
						showMessage = false;
					} else if (!notePaneActive && focusView == 2) {
						showMessage = true;
					} else {
						// Otherwise switch stage: with no shapes, search the notes element; with
						// shapes, leave the notes stage and start again at the first shape.
						if (objects == null) {
							notePaneActive = true;
							document = currentWord.getDocument();
							range = viewPane.getPresentation().getActiveSlide2().getOrCreateComposeElement();
							restart = false;
							refreshView();
							MainApp.getInstance().getActiveMediator().deSelectAll();
						} else {
							caret = (WPCaretControl) currentWord.getCaret();
							caret.setDot(range.getStartOffset(document));
							caret.moveDot(range.getStartOffset(document));
							notePaneActive = false;
							objectIndex = 0;
							SolidObjectEditor mayBeText = objects[0].getEditor();
							if (mayBeText instanceof TextObject) {
								TextObject textObject = (TextObject) mayBeText;
								range = textObject.getRange();
								currentWord = textObject.getEWord();
								document = currentWord.getDocument();
							}
							viewPane.setCurrentFocusView(2);
							restart = false;
						}
						showMessage = false;
					}
				} else if (focusView == 3) {
					// Notes pane: with no shapes the same notes text is searched again; with
					// shapes the search goes from notes to the first shape, then through the
					// shapes one by one.
					if (objects == null) {
						objectIndex = 0;
						document = currentWord.getDocument();
						restart = false;
						notePaneActive = true;
						showMessage = false;
					} else if (notePaneActive) {
						notePaneActive = false;
						objectIndex = 0;
						currentWord = ((TextObject) objects[0].getEditor()).getEWord();
						SolidObjectEditor mayBeText = objects[objectIndex].getEditor();
						if (mayBeText instanceof TextObject) {
							range = ((TextObject) mayBeText).getRange();
							document = currentWord.getDocument();
						}
						viewPane.setCurrentFocusView(2);
						restart = false;
						showMessage = false;
					} else if (objectIndex >= objects.length - 1) {
						showMessage = true;
					} else {
						MainApp.getInstance().getActiveMediator().getView().stopEdit(objects[objectIndex]);
						objectIndex++;
						EditableObject editableObject = objects[objectIndex];
						currentWord = ((TextObject) editableObject.getEditor()).getEWord();
						SolidObjectEditor mayBeText = editableObject.getEditor();
						if (mayBeText instanceof TextObject) {
							TextObject textObject = (TextObject) mayBeText;
							range = textObject.getRange();
							currentWord = textObject.getEWord();
						}
						restart = false;
						showMessage = false;
					}
				} else {
					// Outline mode searches the same document again from the top; clearing restart
					// lets a return to the caret count as a wrap.
					document = currentWord.getDocument();
					restart = false;
					showMessage = false;
				}
				// Each branch that continues restarts the scan at offset 0 of the newly chosen
				// text.
				matchStart = 0L;
				// Ending the round collapses the selection at its end and reopens the first shape
				// for editing.
				if (showMessage) {
					if (currentWord != null) {
						currentWord.select(currentWord.getSelectionEnd(), currentWord.getSelectionEnd());
					}
					if (objects != null) {
						MainApp.getInstance().getActiveMediator().getView().beginEdit(objects[0]);
					}
					messageShown = false;
					firstPass = true;
					return true;
				}
				if (objects != null) {
					refreshView();
					MainApp.getInstance().getActiveMediator().deSelectAll();
				}
			}
		}
		return true;
	}

	/**
	 * Returns true at once when target has no next slide. Otherwise, unless focus is 4, it
	 * restores focus for panes 1 to 3 and renumbers the slide to slideNo when its column differs,
	 * with the show flag off during the change.
	 */
	public boolean changeSlide(SlideModel target, int slideNo) { // choice: the first commit's model ViewController is the slide model (getNextSlide, getColumn; cast to PresentationModel below)
		if (target.getNextSlide() == null) {
			return true;
		}
		if (viewPane.getCurrentFocusView() != 4) {
			if (viewPane.getCurrentFocusView() <= 3
					&& viewPane.getCurrentFocusView() >= 1) {
				restoreEditorFocus();
			}
			
			SlideHelper.setShowFlag(false);
			PresentationController controller = presentation.getSpanX();
			if (controller != null) {
				controller.getView();
			}
			if (slideNo != target.getColumn()) {
				PUtilities.changeSlideNo((PresentationModel) target, slideNo);
			}

			SlideHelper.setShowFlag(true);
		}
		return true;
	}
}
