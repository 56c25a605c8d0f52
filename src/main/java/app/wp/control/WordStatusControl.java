/*
 * Derives a numeric state from the current selection of a word-processing engine and drives
 * status, toolbar and edit-availability updates from it. refresh gets the state through
 * resolveState, which calls computeState and may replace some negative results with an
 * object-position state. When the state changed, is forced, or is one of a few special values,
 * refresh applies view attributes. It then always runs updateState, which pushes selection, enable
 * and button updates to the word's status manager. onTextInput builds labels for one category of
 * style names and maps each label to its style in attributeMap. perform runs the inherited action
 * and may forward it to the active word's edit handler, and getMethodsClass maps a group number to
 * a method class name.
 */
package app.wp.control;

import android.view.View;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.layout.EditorRegistry;
import app.table.action.EditorState;
import emo.doc.model.Document2;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import emo.main.MainApp;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.SelectionStateControl;
import emo.simpletext.control.STWord;
import emo.simpletext.control.WordEditControl;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.table.TableHelper;
import emo.system.ViewSettings;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.PasteLinkUtil;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import java.util.Hashtable;

/**
 * 字处理状态
 */
public class WordStatusControl extends WordEditControl {

	private boolean enabled = true;

	/** The view mode last handled; -1 makes the next mode change count as new. */
	private int lastMode = -1;

	@Override
	protected int resolveState(STWord word) {
        int state = queryState(word);
        // Only these negative states can be overridden, and only by 111 (special position) or 110
        // (special area) from resolveObjectState.
        if (state == -3 || state == -9 || state == -7 || state == -6 || state == -1 || state == -25
                || state == -15 || state == -4 || state == -10 || state == -17 || state == -18) {
            int st = resolveObjectState(word);
            if (st == 111 || st == 110) {
                state = st;
            }
        }
		return state;
	}

	@Override
	public int getSelectionState(EditableObject[] objs) {
        // Counts objects that are not selectable yet hold a TextObject: none gives 0, all gives 2,
        // some gives 1. Three objects with one match give 1, and an empty array gives 0.
        int count = 0;
        for (int i = 0; i < objs.length; i++) {
            if (!isSelectable(objs[i]) && objs[i].getContent() instanceof TextObject) {
                count++;
            }
        }
        if (count == 0) {
            return 0;
        } else if (count == objs.length) {
            return 2;
        } else if (count > 0 && count < objs.length) {
            return 1;
        }
		return -1;
	}

	@Override
	protected void clearPending() {
		if (pending) {
			pending = false;
		}
	}

	@Override
	public void setEditState(int state) {
		// States are compared by category, so a change from 1 to 2 or from 3 to 4 keeps the old
		// value; any two states outside 0 to 5 also count as equal.
		if (categorize(currentState) == categorize(state)) {
			return;
		}
		currentState = state;
	}

	private int resolveObjectState(STWord word) {

        EditorController controller = word.getMediator();
		// Only edit mode 1 is examined, and the first object's type decides. Type 23 gives 101,
		// which resolveState ignores. Types 7, 1 and 22 give -1, and other types are checked by
		// offset, first for a special position and then for a special area.
		EditableObject[] objs = controller.getSelectedObjectsAndComment(2);
		if (objs == null)
			return -1;
		if (controller.getView().getEditMode() == 1) {
			int cell = objs[0].getObjectType();
            if (cell != 7 && cell != 1 && cell != 22) {
				if (cell == 23) {
					return 101;
				}
				long offset = ControlUtil.getObjectOffset(word.getDocument(), objs);
				if (ControlUtil.isSpecialPosition(word, offset)) {
                    return 111;
                }
				if (ContentTypeUtil.isSpecialArea(offset)) {
                    return 110;
				}
			}
		}

		return -1;
	}

	@Override
	public void onModeChange(int activeView, STWord word) {
	}

	@Override
	protected void applyState(STWord word, int state) {
		// For these states attributes 20 to 22 are set true and 956 to 969 false; other states
		// leave ViewSettings unchanged.
		if(state==-22 || state==-16 || state==-2 || state==1 || state==15 || state==21 || state==112){
			ViewSettings.attributes.put(22, true);
			ViewSettings.attributes.put(20, true);
			ViewSettings.attributes.put(21, true);
			
			ViewSettings.attributes.put(956, false);
			ViewSettings.attributes.put(957, false);
            ViewSettings.attributes.put(958, false);
            ViewSettings.attributes.put(959, false);
			ViewSettings.attributes.put(960, false);
			ViewSettings.attributes.put(961, false);
			ViewSettings.attributes.put(962, false);
			ViewSettings.attributes.put(963, false);
			ViewSettings.attributes.put(964, false);
			ViewSettings.attributes.put(965, false);
			ViewSettings.attributes.put(966, false);
			ViewSettings.attributes.put(967, false);
			ViewSettings.attributes.put(968, false);
			ViewSettings.attributes.put(969, false);
		}
		
	}

	@Override
	public void onTextInput(STWord word, String s) {

		Document2 doc = word.getDocument();
		AttributeStyleManager attrManager = (AttributeStyleManager) doc.getAttributeStyleManager();
		String[] styles = null;

        // key holds the last style category. With neither an argument nor a stored key it starts
        // at localizedLabel2, an argument equal to key returns at once, and a null argument reuses
        // the stored key and rebuilds its labels.
        if ((s == null) && (key == null)){
            s = ResourceStrings.localizedLabel2;
            key = s;
        } else if (s != null) {
			if (s.equals(key))
				return;
			key = s;
		}

        // The category picks the style names: in use, valid, all or customized. Any other label
        // leaves styles null and the method returns.
        if (key.equals(ResourceStrings.localizedLabel1))
			styles = doc.getAttributeStyleManager().getUsingStyleNames();
		else if(key.equals(ResourceStrings.localizedLabel2))
			styles = doc.getAttributeStyleManager().getValidStyleNames();
		else if(key.equals(ResourceStrings.localizedLabel3))
			styles = doc.getAttributeStyleManager().getAllStyleNames();
		else if(key.equals(ResourceStrings.localizedLabel4))
			styles = doc.getAttributeStyleManager().getCustomizedStyleNames();

		if (styles == null) return;

		int size = styles.length;

		float[] fsize = new float[size];
		String[] labels = new String[size];

		// dispose sets the map to null, so it is created again here on the next use.
		attributeMap = attributeMap ==null?new Hashtable():attributeMap;

		// One attribute set is reused, overwritten with a copy of each style's attributes.
		SimpleAttributeSet styleattr = new SimpleAttributeSet();
		for (int i = 0; i < styles.length; i++) {
			if (styles[i] == null)
				continue;

			styleattr.setAttributes(AttributeTextBuilder.copyAttributes(attrManager.getStyle(styles[i])));
			fsize[i] = attrManager.getFontSize(styleattr);
			// Sizes under 10 get a leading space so they line up: 9 gives " 9", 12 gives "12", and
			// 10.5 is truncated to "10" before the default unit is appended.
			String space = fsize[i] < 10 ? " " : "";
			String label = space + (int) fsize[i];
			label = ContentTypeUtil.appendUnit(label, MeasureUtil.getDefaultUnitLabel(), " ");
			int styleId = attrManager.getStyleIndex(styles[i]);
			int id = attrManager.getBNIndex(styleattr);
			byte level = attrManager.getBNLevel(styleattr);
			// A style with no list index or no level gets only size and name. Otherwise one space
			// per level, plus the list text when that is a String, comes before the name.
			if (id < 0 || level < 0) {
				labels[i] = label.concat("  " + styles[i] + "  ");
				attributeMap.put(labels[i], styles[i]);
				continue;
			}
			for (int j = 0; j < level; j++) {
				label = label.concat(" ");
			}

			Object value = BNUtility.getListTextInStyle(doc, styleId);
			if (value instanceof String) {
				label = label.concat((String) value);
			}
			labels[i] = label.concat("  " + styles[i] + "  ");
			attributeMap.put(labels[i], styles[i]);
		}
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public void refresh(boolean forceUpdate, STWord word) {
		if (word == null)
			return;
		
		boolean special = false;
		// A pending update is finished through onAfterUpdate before the new state is computed.
		if (pending) {
			word.getStatusManager().onAfterUpdate();
			pending = false;
		}
		int state = resolveState(word);
		// These states force the attribute step even when the state has not changed.
		if (state == 18 || state == -19 || state == 7 || state == -8
				|| state == 104 || state == 28 || state == -29) {
			special = true;
		}
		// The state is applied when it differs from pageState, on forceUpdate, or for a special
		// state; neutral and special states also call onAfterUpdate.
		if (pageState != state || forceUpdate || special) {
			if (!isNeutral(pageState) ||  !isNeutral(state));

			if (isNeutral(state) || special) {
				word.getStatusManager().onAfterUpdate();
			}

			pageState = state;
			applyState(word, state);
		}
		
		// updateState runs on every refresh, whether or not the state changed.
		updateState(word, state);
	}

	@Override
	protected void updateState(STWord word, int state) {
		int type = ContentTypeUtil.getDocumentType(word.getDocument());
		// In a document of type 2 with the caret at a special position, mode 0 is reported;
		// otherwise lastMode is reset and the document type is passed as the mode.
		boolean special = ControlUtil.isSpecialPosition(word, word.getSelectionStart());
		if (special && type == 2) {
			onModeChange(0, word);
			clearSelection();
		} else {
			lastMode = -1;
			onModeChange(type, word);
		}
		checkSelection(word);
		if (state == 18 || state == -19) {
			MainApp.getInstance().getMainControl().getAutoShapeManager();
			EditorRegistry.current.refresh();
		}
		onWordState(word, word.getViewTypeForZoom());
		// The edit state comes from the area type at the caret, filtered through setEditState's
		// categories.
		setEditState(ControlUtil.getAreaType(word.getCaret().getDot()));
		updateLayout(word);
		checkLayoutType(word);
		refreshCaret(word);
		touchDocument(word);
		onWordSelected(word);
		onChange(state);
		boolean isEWord = word instanceof EWord;
		if (isEWord) {
			boolean isParaEditing = word.getAdjustParaHandler().isParaEditing;
		}
		word.getMediator().getView().isInkMark();
		setActive(ContentTypeUtil.isActiveWord(word));
		canEdit(word, state);
		if (isEWord) {
			((EWord) word).isCollectMode();
		}
		boolean locked = isLocked(word);
		// Index 0 receives isLocked, which is always false here, and index 1 is enabled unless the
		// view type is 23.
		word.getControlHandler().setEnabled(word, 0, locked);
		word.getControlHandler().setEnabled(word, 1, isTextView(word));
		word.getStatusManager().updateFromDocument();
		word.getStatusManager().updateSelectionFlags(word.getSelectionArray2(), word.getSelectionStart(), word.getSelectionEnd());
		word.getStatusManager().updateTextButtons(); // choice: text and style state read as the text and format buttons, as WPStatusControl:2024 updates them
		word.getStatusManager().updateFormatButtons();
		updateOther(word, state);
		// State 102 ends after the object refresh, skipping the paste-link and style-label steps.
		if (state == 102) {
			word.getStatusManager().refreshObjectState();
			return;
		}
		// Non-neutral states apply and refresh the filtered shapes. The one exception is state 110
		// on a zero-width paragraph, which refreshes text state like the neutral states.
		if (!isNeutral(state)) {
			EditableObject[] objs = ShapeUtils.filterSelectable(word.getMediator().getSelectedObjects());
			word.getStatusManager().applyShapes(objs, state);
			if (state != 110 || !word.getStatusManager().isZeroWidthPara()) {
				word.getStatusManager().refreshObjectState();
			} else {
				word.getStatusManager().refreshTextState();
			}
		} else {
			word.getStatusManager().refreshTextState();
		}
		if (PasteLinkUtil.isEnabled()) {
			DocLink[] links = PasteLinkUtil.getAllDocLinks();
			// Paste linking is marked as linked only when at least one document link exists.
			PasteLinkUtil.setLinked(links != null && links.length > 0);
		}
		// A null label rebuilds the labels for the stored category.
		onTextInput(word, null);
	}

	@Override
	protected void applySelection(final EditableObject[] objects, STWord word, int state) {
	}

	@Override
	public void onWordChanged(STWord word) {

        EditorState editorState = ContentTypeUtil.getEditorState(word);
		if (editorState != null)
			editorState.isOneComponent();

		if (word instanceof EWord) {
			((EWord) word).isCollectMode();
		}
	}

	private void clearSelection() {
	}

	private boolean isSelectable(EditableObject eobj) {
		// getSelectionState counts objects for which this is false and whose content is a
		// TextObject.
		return ShapeUtils2.hasAttachedContent(eobj) && !TableHelper.isNonEmptyObject(eobj);
	}

	private int categorize(int state) {
        // Maps 0 to 0, 1 and 2 to 1, 3 and 4 to 2, 5 to 3, and everything else to -1.
        if (state == 5) {
            return 3;
        } else if (state == 3 || state == 4) {
			return 2;
        } else if (state == 1 || state == 2) {
			return 1;
        } else if (state == 0) {
            return 0;
        } else {
			return -1;
		}
	}

	@Override
	public void onChange(int active) {
	}

	private void updateOther(STWord word, int state) {
	}

	private void refreshCaret(STWord word) {
	}

	/**
	 * 按当前选中的对象更新选择状态
	 */
	private void updateLayout(STWord word) {

		EditorController controller = word.getMediator();
		// Uses the same selection call and filter as computeState, then passes the result to
		// applySelection with state 8.
		EditableObject[] eobj = controller.getSelectedObjectsAndComment(2);

		eobj = ShapeUtils.filterSelectable(eobj);

		applySelection(eobj, word, 8);
	}

	/**
	 * 检查选中对象的布局类型是否一致
	 */
	private void checkLayoutType(STWord word) {

		EditorController controller = word.getMediator();
		EditableObject[] shapeViews = controller.getSelectedObjectsAndComment(2);
		shapeViews = ShapeUtils.filterSelectable(shapeViews);
		// Returns at once when the filtered selection is null.
		if (shapeViews == null) {
			return;
		}

		byte layType = shapeViews[0].getLayoutType();
		for (int i = 1; i < shapeViews.length; i++) {
			if (shapeViews[1].getLayoutType() != layType) {
				layType = -1;
			}
		}
	}

	private void touchDocument(STWord word) {
        word.getDocument();
	}

	@Override
	public void onWordSelected(STWord word) {
        word.getDocument();
    }

	@Override
	public void onWordState(STWord word, int activeView) {

	}

	@Override
	protected boolean isNeutral(int state) {

        // For these states refresh calls onAfterUpdate and updateState refreshes text state
        // instead of shapes; 105, 107 to 111 and 113 are not neutral.
        return state == 106
                || state == 100
                || state == 101
                || state == 104
                || state == 102
                || state == 103
                || state == 112;
	}

	@Override
	public int queryState(STWord word) {
		return computeState(word, true);
	}

	private int computeState(STWord word, boolean isSupportSpecialPara) {
		EditorController controller = word.getMediator();
        // Without a mediator the result is 106, the same value as when nothing matches.
        if (controller == null) {
            return 106;
        }
		int activeView = controller.getView().getEditMode();
		EditableObject[] objs = controller.getSelectedObjectsAndComment(2);
		objs = ShapeUtils.filterSelectable(objs);

		if (objs != null) {
			// 7 is kept only for a single type-1 object whose content is a TextObject.
			int state = 7;
			if (activeView == 0) {
				if (objs.length == 1) {
					int action = objs[0].getObjectType();
					// Type 22 with special-paragraph support reports the text mix of the expanded
					// group: 107 for none, 108 for some, 109 for all.
					if (action == 22) {
						if (isSupportSpecialPara) {
							objs = ShapeUtils.expandGroups(objs);
							int flag = getSelectionState(objs);
							if (flag == 0)
								return 107;
							if (flag == 1)
								return 108;
							if (flag == 2)
								return 109;
						}
						state = action;
					} else if (action == 1) {
                        if (!(objs[0].getContent() instanceof TextObject)) {
                            if (objs[0].isPicture()) {
                                state = 105;
                            } else {
                                state = action;
                            }
                        }
                    } else {
						state = action;
					}
                    // Layout type 6 returns the bitwise complement, so 7 becomes -8 and 105
                    // becomes -106.
                    if (objs[0].getLayoutType() == 6) {
						return ~state;
					} else {
						return state;
					}
				} else {
					// Several objects are classified the same way; only a -1 mix falls through to
					// 106.
					int flag = getSelectionState(ShapeUtils.expandGroups(objs));
					if (flag == 0)
						return 107;
					if (flag == 1)
						return 108;
					if (flag == 2)
						return 109;
				}
			} else if (activeView == 2) {
                return 102;
            } else if (activeView == 1) {
                // In edit mode 1 the first object's type picks the state. A two-object selection
                // starting with type 21 gives 110, and any other unlisted type returns its
                // complement.
                int action = objs[0].getObjectType();
				if (action == 7 || action == 1 || action == 22) {
                    return 100;
                } else if (action == 23) {
                    return 101;
                } else if (action == 18) {
                    return 103;
                } else if (action == 28) {
                    return 104;
                } else if (objs.length == 2 && action == 21) {
                    return 110;
                } else {
                    return ~action;
                }
            } else if (activeView == 5) {
                return 113;
            }
        } else {
			if (activeView == 5) {
                return 113;
            }

            // With nothing selected, only zero-width or special paragraphs are classified, in this
            // order: special area, special position, then isRaoPaiPara.
            SelectionStateControl statusManager = word.getStatusManager();
            if (statusManager.isZeroWidthPara() || statusManager.isSpecialPara()) {
				if (ContentTypeUtil.isSpecialArea(word.getSelectionStart())) {
                    return 100;
                }
				if (ControlUtil.isSpecialPosition(word, word.getSelectionStart())
						) {
                    return 101;
                }
				if(statusManager.isRaoPaiPara()){
                    return 112;
                }
			}
		}
		return 106;
	}

	@Override
	public boolean canEdit(STWord word, int state) {

		// Editing is refused in view type 23, for document types 2, 3, 6 and 7, and for state 102.
		boolean b = state == 102;
		int activeView = word.getViewType();
        int type = ContentTypeUtil.getDocumentType(word.getDocument());
        return !(activeView == 23
                || type == 2
                || type == 3
                || type == 6
                || b
                || type == 7);
	}

	@Override
	public void dispose() {
		// With both cleared, the next onTextInput call given a null label starts again from
		// localizedLabel2.
		attributeMap = null;
		key = null;		
	}

	@Override
	public boolean isTextView(STWord word) {
		return word.getViewType() != 23;
	}

	@Override
	public boolean isLocked(STWord word) {
        return false;
	}

	public void checkSelection(STWord word) {
		if (word instanceof EWord) {
			((EWord) word).isCollectMode();
		}
	}

	@Override
	public final boolean perform(int id, int lng, int height, View.OnClickListener view, int users, int wap) {

		// The inherited result is returned unchanged. The active word is cast to EWord. When it
		// requests an edit action, the action goes to its Ctrl+Y handler unless isDoingCtrlY is
		// set, and the request flag is cleared either way.
		boolean result = super.perform(id, lng, height, view, users, wap);

		STWord activeWord = ContentTypeUtil.getActiveWord();
		if (activeWord != null) {
			EWord eword = (EWord) activeWord;
			if (eword.isNeedEditAction()) {
				if (!eword.isDoingCtrlY()) {
					eword.getCtrlYHandler().editAction(id, lng, height, view, users, wap);
				}
				eword.setNeedEditAction(false);
			}
		}

		return result;
	}

	@Override
	protected Object getMethodsClass(int gro) {
        // Only the low seven bits count, so 0x85 maps like 5. Groups 7 and 12 share one class, and
        // 8, 10 and any other group give null.
        switch (gro & 0x7f) {
            case 0:
				return "emo.wp.method.WpFileMethods";
            case 1:
				return "emo.wp.method.WpEditMethods";
            case 2:
				return "emo.wp.method.WpViewMethods";
            case 3:
                return "emo.wp.method.WpInsertMethods";
            case 4:
                return "emo.wp.method.WpFormatMethods";
            case 5:
				return "emo.wp.method.WpToolsMethods";
            case 6:
				return "emo.table.method.WpTableMethods";
            case 7:
            case 12:
				return "emo.wp.method.WpToolbarMethods";
            case 9:
				return "emo.wp.method.WpWindowMethods";
            case 11:
				return "emo.wp.method.WpGraphicsMethods";
            case 13:
				return "emo.wp.method.WpRightKeyMethods";
			default:
				return null;
		}
	}
}
