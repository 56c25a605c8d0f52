/*
 * Turns Android key presses on a spreadsheet into sheet actions. dispatchKeyDown packs Shift, Alt
 * and Ctrl into bits above the key code. handleKey climbs the view parents to the enclosing
 * SheetView and records whether the key came from the sheet, a drawing view or another child. It
 * then switches on the packed code to call CellNavigator, AutoShapeDefaults or application
 * actions. mirrorArrowKey swaps left and right on right-to-left sheets, and isTypingKey separates
 * ordinary keys from navigation and control keys.
 */
package emo.ss.c.keys;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewParent;

import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.ss.embed.SheetView;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.autoshape.SheetDrawView;
import app.wp.control.RecordUtil;

public class KeyHandler {

    // swaps the left and right arrow keys for right-to-left sheets
    private static int mirrorArrowKey(int keyCode, SheetView sheetView) {
        // Right is 22 and left is 21, and the bit test keeps any modifier bits. Shift+Right, 278,
        // becomes 277, which is Shift+Left. Plain 21 fails the first test, since 21 & 22 = 20, and
        // becomes 22.
        if (sheetView.isRightToLeft()) {
            if ((keyCode & 22) == 22) {
                keyCode = (keyCode & ~22) | 21;
            } else if ((keyCode & 21) == 21) {
                keyCode = (keyCode & ~21) | 22;
            }
        }
        return keyCode;
    }

    public static boolean isTypingKey(int keyCode) {
        // Returns false for Back, Tab, Enter, codes 106 and 107 and the four arrows, and true for
        // every other code.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_TAB) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER) {
            return false;
        } else if (keyCode == 106 || keyCode == 107) {
            return false;
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return false;
            }
            return true;
        }
    }

    public static boolean isNotInShapeMode(KeyEvent keyEvent) {
        return MainApp.getInstance().getShapeMode() != 4;
    }

    public static boolean dispatchKeyDown(KeyEvent keyEvent, Object obj) {
        int keyCode = keyEvent.getKeyCode();
        // Any action other than ACTION_DOWN is left unhandled.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        // Shift gives 1, Alt 2 and Ctrl 4. For example, Ctrl+Shift+Enter packs to 66 + (5 << 8) =
        // 1346, which is the KEYCODE_ENTER + 1280 case in handleKey.
        int modifiers = 0;
        if (keyEvent.isShiftPressed()) {
            modifiers = 1;
        }
        if (keyEvent.isAltPressed()) {
            modifiers |= 2;
        }
        if (RecordUtil.isCtrlPressed(keyEvent)) {
            modifiers |= 4;
        }
        // modifier state is carried above bit 8: 256 shift, 512 alt, 1024 ctrl
        return handleKey((View) obj, keyCode + (modifiers << 8), keyEvent.getEventTime());
    }

    /**
     * The caller must pass an already packed code, and the event time sent on is 0.
     */
    public static boolean dispatchKey(View view, int keyCode) {
        return handleKey(view, keyCode, 0L);
    }

    private static boolean handleKey(View view, int keyCode, long eventTime) {
        SheetView sheetView;
        // where the key came from: 2 or 3 the sheet view itself, 4 a drawing view, 5 a child of the sheet view
        int target = 0;
        View current = view;
        while (true) {
            if (current == null) {
                sheetView = null;
                break;
            }
            if (!(current instanceof SheetView)) {
                // Once a SheetDrawView is seen below the SheetView, target stays 4, because the
                // later assignment runs only while target is 0.
                if (current instanceof SheetDrawView) {
                    target = 4;
                }
                ViewParent parent = current.getParent();
                current = parent instanceof View ? (View) parent : null;
                continue;
            }
            sheetView = (SheetView) current;
            // The sheet view itself gives 2 while a cell is being edited and 3 otherwise. Only
            // Shift+Clear and Ctrl+5 require 3.
            if (target == 0) {
                if (current == view) {
                    if (sheetView.isEditing()) {
                        target = 2;
                    } else {
                        target = 3;
                    }
                } else {
                    target = 5;
                }
            }
            break;
        }
        if (target == 0 || sheetView == null) {
            return false;

        } else {
            // With the Shift bit set, the low byte is the bare key, so 362 gives 106. Shift with
            // 106 or 107 on the sheet view sets status flag 256 and continues to the switch. Any
            // arrow with Shift, whatever the other modifiers, is consumed here.
            if ((keyCode & 0x100) != 0) {
                switch ((byte) keyCode) {
                    case 106:
                    case 107:
                        if (view == sheetView) {
                            sheetView.setStatusFlags(256);
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        return true;

                }
            }
            switch (keyCode) {

                case KeyEvent.KEYCODE_BACK:
                    // Back is consumed only when it reached the sheet view directly; it ends cell
                    // editing and redraws.
                    if (view == sheetView) {
                        sheetView.stopCellEditing();
                        sheetView.invalidate();
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_LEFT + 256:
                case KeyEvent.KEYCODE_DPAD_RIGHT + 256:
                    // Left and right are mirrored for right-to-left sheets, then fall through to
                    // the move shared with up and down.
                    keyCode = mirrorArrowKey(keyCode, sheetView);
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_UP + 256:
                case KeyEvent.KEYCODE_DPAD_DOWN + 256:
                    CellNavigator.moveByKey(sheetView, keyCode);
                    return true;
                case KeyEvent.KEYCODE_TAB:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_TAB + 256:
                case KeyEvent.KEYCODE_ENTER + 256:
                case KeyEvent.KEYCODE_ENTER + 1024:
                case KeyEvent.KEYCODE_ENTER + 1280:
                    // Tab and Enter forms act only when the key came straight from the sheet view;
                    // from a child they return false.
                    if (view == sheetView) {
                        CellNavigator.handleEnterOrPaste(sheetView, keyCode);
                        return true;
                    }
                    return false;
                case 106:
                case 106 + 256:
                case 106 + 512:
                case 106 + 768:
                case 106 + 1024:
                case 106 + 1280:
                    // The listed forms of 106 and 107 go to their own handlers, and only for the
                    // sheet view itself. The 107 handler also receives the event time.
                    if (view == sheetView) {
                        CellNavigator.handleTab(sheetView, keyCode);
                        return true;
                    }
                    return false;
                case 107:
                case 107 + 256:
                case 107 + 512:
                case 107 + 768:
                case 107 + 1024:
                case 107 + 1280:
                    if (view == sheetView) {
                        CellNavigator.switchSheetOrMove(sheetView, keyCode, eventTime);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_CLEAR + 256:
                    // Shift+Clear and Ctrl+5 are refused while the spreadsheet control is busy,
                    // and act only when the sheet view is not editing.
                    if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()) {
                        return false;
                    }
                    if (target == 3) {
                        CellNavigator.resetSelection(sheetView);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_5 + 1024:
                    if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()) {
                        return false;
                    }
                    if (target == 3) {
                        CellNavigator.toggleFormatAtCell(sheetView);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_DPAD_LEFT + 1024:
                case KeyEvent.KEYCODE_DPAD_RIGHT + 1024:
                case KeyEvent.KEYCODE_DPAD_LEFT + 1280:
                case KeyEvent.KEYCODE_DPAD_RIGHT + 1280:
                    // Ctrl arrows mirror left and right the same way, then fall through to
                    // dispatchArrowKey.
                    keyCode = mirrorArrowKey(keyCode, sheetView);
                case KeyEvent.KEYCODE_DPAD_UP + 1024:
                case KeyEvent.KEYCODE_DPAD_DOWN + 1024:
                case KeyEvent.KEYCODE_DPAD_UP + 1280:
                case KeyEvent.KEYCODE_DPAD_DOWN + 1280:
                    if (view == sheetView) {
                        CellNavigator.dispatchArrowKey(sheetView, keyCode);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_CLEAR + 1024:
                    // Ctrl+Clear needs the control not to be busy and the key to come from the
                    // sheet view, whether it is editing or not.
                    if (MainApp.getInstance().getMainControl().getSsMainControl().isBusy()) {
                        return false;
                    }
                    if (sheetView == view) {
                        CellNavigator.scrollToActiveCell(sheetView);
                        return true;
                    }
                    return false;
                case KeyEvent.KEYCODE_A + 1024:
                    // The Ctrl shortcuts from here on act for any target, including drawing views
                    // and children, with no busy check.
                    CellNavigator.selectAll(sheetView);
                    return true;
                case KeyEvent.KEYCODE_C + 1024:
                    AutoShapeDefaults.copy(sheetView.getModel(), sheetView.getActiveSheet(), sheetView.getActiveSheet().getSelectedRanges(), 1);
                    return true;
                case KeyEvent.KEYCODE_F + 1024:
                    YozoApplication.getInstance().performActionFromApplication(598, false);
                    return true;
                case KeyEvent.KEYCODE_S + 1024:
                    YozoApplication.getInstance().performActionFromApplication(153, false);
                    return true;
                case KeyEvent.KEYCODE_V + 1024:
                    AutoShapeDefaults.paste(sheetView);
                    // The view is refreshed right after a paste; cut does no refresh here.
                    sheetView.refreshView();
                    return true;
                case KeyEvent.KEYCODE_X + 1024:
                    AutoShapeDefaults.cut(sheetView);
                    return true;
                case KeyEvent.KEYCODE_Y + 1024:
                    MainApp.getInstance().getApplicationPane().actionEvent(35, null);
                    return true;
                case KeyEvent.KEYCODE_Z + 1024:
                    MainApp.getInstance().getApplicationPane().actionEvent(34, null);
                    return true;
                default:
                    // Any other packed code returns false and leaves the key unhandled.
                    return false;

            }
        }
    }
}
