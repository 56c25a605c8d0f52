/*
 * Computes a numeric edit-state code for an STWord from its mediator's edit mode and current
 * selection, and sorts such codes into a few categories. refresh clears the shared pending flag,
 * then passes resolveState's code to updateState; resolveState goes through queryState to
 * computeState. setEditState stores a new state only when its category differs from the current
 * one's. canEdit and isTextView decide from the word's view type and, for canEdit, the document
 * type. dispose drops the key and the attribute map.
 */
package emo.simpletext.control;

import emo.commonkit.ShapeUtils;
import emo.ebeans.methods.MethodDispatcher;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.action.Disposable;

import java.util.Hashtable;

public class WordEditControl extends MethodDispatcher implements
        Disposable {

    protected int pageState = -1;

    /**
     * Last state accepted by setEditState; -1 means none yet, and categorize(-1) is also -1.
     */
    protected int currentState = -1;

    protected int lastType = -1;

    protected int lastCategory = -1;

    /**
     * Static, so it is shared by every instance; the first refresh on any instance clears it.
     */
    protected static boolean pending = true;

    protected String key;

    protected Hashtable attributeMap;

    protected static boolean skipEvents;

    // 根据编辑模式和选中对象计算状态码，取反的值表示布局类型为 6 的对象
    private int computeState(STWord word, boolean renderContext) {

        // With no mediator there is no mode or selection to inspect, so the fallback code 106 is
        // used.
        EditorController mediator = word.getMediator();

        if (mediator == null) {
            return 106;
        }

        int mode = mediator.getView().getEditMode();

        EditableObject[] selection = mediator.getSelectedObjectsAndComment(2);
        // A null selection after filtering means nothing is selected, which leaves only the mode 5
        // and 106 results.
        selection = ShapeUtils.filterSelectable(selection);

        if (selection != null) {

            if (mode == 0) {

                if(selection.length == 1) {

                    int objectType = selection[0].getObjectType();

                    if (objectType == 22) {

                        // Type 22 is mapped to 107–109 only with renderContext; otherwise, or for
                        // a state outside 0–2, it falls through and returns 22 or ~22.
                        if(renderContext){
                            selection = ShapeUtils.expandGroups(selection);
                            int state = getSelectionState(selection);
                            if (state == 0) {
                                return 107;
                            } else if (state == 1) {
                                return 108;
                            } else if (state == 2) {
                                return 109;
                            }
                        }
                    } else if (objectType == 1 && selection[0].isSpecial()) {
                        objectType = 105;
                    }

                    if (selection[0].getLayoutType() == 6) {
                        // Bitwise complement marks layout type 6, e.g. type 7 gives ~7 = -8;
                        // applying ~ again recovers 7.
                        return ~objectType;
                    }
                    return objectType;
                }

                // Several selected objects are judged together after groups are expanded; a state
                // outside 0–2 ends at 106.
                int state = getSelectionState(ShapeUtils.expandGroups(selection));
                if (state == 0) {
                    return 107;
                } else if (state == 1) {
                    return 108;
                } else if (state == 2) {
                    return 109;
                }

            } else if(mode == 2) {
                // Mode 2 gives 102 whatever is selected, and canEdit refuses state 102.
                return 102;
            } else if (mode == 1) {

                // Mode 1 maps types 7, 1 and 22 to 100, 23 to 101, 18 to 103 and 28 to 104; any
                // other type becomes its complement, e.g. 5 gives -6.
                int objectType = selection[0].getObjectType();

                if (objectType == 7 || objectType == 1 || objectType == 22) {
                    return 100;
                } else if(objectType == 23) {
                    return 101;
                } else if (objectType == 18) {
                    return 103;
                } else if(objectType == 28) {
                    return 104;
                }

                return ~objectType;
            } else if (mode == 5) {
                return 113;
            }
        } else if(mode == 5) {
            return 113;
        }

        return 106;

    }

    // 把状态码归为几类，无法归类时返回 -1
    private int categorize(int mode) {

        // Worked values: 5 gives 3, 3 or 4 give 2, 1 or 2 give 1, 0 gives 0; codes such as 106
        // give -1.
        if (mode == 5) {
            return 3;
        } else if (mode == 3
                || mode == 4) {
            return 2;
        } else if (mode == 1
                || mode == 2) {
            return 1;
        } else if (mode == 0) {
            return 0;
        }
        return -1;
    }

    private int checkSelection(STWord word) {
        EditorController mediator = word.getMediator();
        EditableObject[] selection = mediator.getSelectedObjectsAndComment(2);
        if (selection == null) {
            return -1;
        }

        if (mediator.getView().getEditMode() == 1) {
            selection[0].getObjectType();
        }

        return -1;
    }

    protected int resolveState(STWord word) {
        int state = queryState(word);

        // The listed values are complemented types from computeState (e.g. -3 = ~2, -25 = ~24);
        // only for these is checkSelection consulted.
        if (state == -3 || state == -9 || state == -7 || state == -6 || state == -1
                || state == -25 || state == -15 || state == -4 || state == -10
                || state == -17 || state == -18) {
            int state2 = checkSelection(word);
            // checkSelection's result replaces the state only when it is 110 or 111; any other
            // value keeps the queried state.
            if (state2 == 111
                    || state2 == 110) {
                state = state2;
            }

        }

        return state;
    }

    public int getSelectionState(EditableObject[] objects) {
        return 0;
    }

    protected void clearPending() {
        if (pending) {
            pending = false;
        }
    }

    public void setEditState(int state) {

        // Equal categories are ignored, including two uncategorized codes: with currentState -1,
        // setEditState(106) compares -1 with -1 and stores nothing.
        if (categorize(currentState) == categorize(state)) {
            return;
        }

        currentState = state;
    }

    public void onModeChange(int mode, STWord word) {

        return;
    }

    protected void applyState(STWord word, int newState) {
    }

    public void onTextInput(STWord word, String text) {
    }

    public void setActive(boolean active) {
    }

    public void refresh(boolean isCurrentWord, STWord word) {

        // The pending flag is cleared even when word is null.
        clearPending();

        if(word == null) {
            return;
        }

        int state = resolveState(word);
        updateState(word, state);
    }

    /** Updates the status (button states) for the word (see refresh). */
    public void updateStatus(STWord word) {
        refresh(true, word);
    }

    protected void applySelection(EditableObject[] objects, STWord word, int editType) {
    }

    public void onChange(int mode) {
    }

    public void onWordChanged(STWord word) {
    }

    protected void updateState(STWord word, int state) {
    }

    public void onWordSelected(STWord word) {
    }

    public void onWordState(STWord word, int state) {
    }

    protected boolean isNeutral(int state) {
        // 105, 107–109, 113 and the complemented negative codes count as not neutral.
        return state == 106
                || state == 100
                || state == 101
                || state == 104
                || state == 102
                || state == 103
                || state == 112;
    }

    public int queryState(STWord word) {
        return computeState(word, true);
    }

    public boolean canEdit(STWord word, int state) {
        boolean dmr;
        // State 102 is the mode-2 result of computeState and blocks editing by itself.
        if (state == 102) {
            dmr = true;
        } else {
            dmr = false;
        }
        int wordType = word.getViewType();
        int docType = ContentTypeUtil.getDocumentType(word.getDocument());
        // Editing also needs a view type other than 23 and a document type other than 2, 3 or 6.
        return wordType != 23
                && docType != 2 && docType != 3
                && docType != 6 && !dmr;
    }

    @Override
    public void dispose() {
        // Only the key and the attribute map are released; the state fields keep their values.
        attributeMap = null;
        key = null;
    }

    public boolean isTextView(STWord word) {
        int type = word.getViewType();

        // Uses the same view-type-23 test as canEdit, without the document-type checks.
        return type != 23;
    }

    public boolean isLocked(STWord word) {
        return false;
    }
}
