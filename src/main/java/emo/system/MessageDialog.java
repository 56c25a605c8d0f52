/*
 * Builds and shows modal message boxes that cannot be cancelled, usually taking the text from a
 * string resource found by a short message key such as "w10003" in a static key-to-resource table.
 * Each static show form builds a MessageDialog whose constructor trims and lower-cases the key,
 * looks up its text, and may fill in one or two format arguments. It then inflates a three-button
 * layout and labels the buttons from the key's second character. The static flags are shared by
 * all boxes: while dialogShowing is set new boxes are dropped, resourceMissing keeps a box with
 * unresolved text hidden, and dialogsDisabled makes every show form return 0 at once. Showing
 * never blocks, so the pressed button reaches the caller only through OnChoiceListener; one form
 * instead shows a given text with standard AlertDialog buttons.
 */
package emo.system;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.main.MainTool;
import emo.resource.common.DialogStrings;

import java.util.Hashtable;
import java.util.IllegalFormatException;

public class MessageDialog extends AlertDialog implements
        DialogInterface.OnClickListener, View.OnClickListener {
    /**
     * Value every show form hands back. This class only ever assigns 2, so it says nothing about
     * the pressed button, which arrives later through OnChoiceListener.
     */
    public static int result = 2;
    /**
     * Trimmed, lower-cased key of the box being built, shared by all instances. setupView reads it
     * for the not-found text and for setButtonsForCode, so it must be set before setupView runs.
     */
    private static String currentKey;
    /**
     * Set while building a box whose text could not be resolved; showIfFree then leaves that box
     * hidden and clears the flag.
     */
    private static boolean resourceMissing;
    /**
     * Set when a box is shown and cleared by a button click or the back key; while it is set, the
     * show forms drop new boxes.
     */
    private static boolean dialogShowing = false;// 判断是否已经显示了消息框
    /**
     * While true, each show form returns 0 at once without building a box.
     */
    private static boolean dialogsDisabled;
    /**
     * Maps a lower-case message key to a string resource id and is filled once by the static
     * block; lookupMessage treats a null table as a damaged resource set.
     */
    private static Hashtable<String, Integer> messageTable;
    /**
     * Called from onClick(View) with the pressed button's constant; when it is null, a click only
     * closes the box.
     */
    private OnChoiceListener listener;
    /**
     * Buttons of the inflated layout: the left one reports BUTTON_NEGATIVE, the center one
     * BUTTON_NEUTRAL and the right one BUTTON_POSITIVE.
     */
    private Button leftButton;
    private Button centerButton;
    private Button rightButton;
    /**
     * Per-box outcome of lookupMessage: tableMissing when no table exists, lookupFailed when
     * reading the resource threw. setupView picks its fallback text from them.
     */
    private boolean tableMissing;
    private boolean lookupFailed;
    /**
     * Mirror the Android button constants, BUTTON_POSITIVE -1, BUTTON_NEGATIVE -2 and
     * BUTTON_NEUTRAL -3, which onClick(View) passes to the listener.
     */
    public final int choiceRight = AlertDialog.BUTTON_POSITIVE;
    public final int choiceLeft = AlertDialog.BUTTON_NEGATIVE;
    public final int choiceCenter = AlertDialog.BUTTON_NEUTRAL;
    public final int choiceRetry = -4;

    /**
     * Button-set codes matched by setButtons; a caller passes one as the third argument of
     * show(String, int, int, String, int).
     */
    public final int okCode = -1;
    public final int cancelCode = -2;
    public final int thirdCode = -3;  //第三种响应情况
    public final int retryCode = -4;  //重试响应情况
    public final int yesNoCode = -5;  //是否响应情况
    public final int yesNoSkipCode = -6; //是/否/取消响应情况
    public final int confirmCode = -7;//确定和取消响应情况
    public final int yesNoAltCode = -8;//是/否响应情况
    public final int allNoCode = -9;//全是/否/取消
    public final int macroCode = -10;//使用/停用宏
    public final int continueCode = -11;//继续/结束
    public final int allYesNoCode = -12;//全是/否
    public final int buyCode = -13;

    /**
     * Uses 1048576 as the code; setButtonsForCode picks the buttons from the key, not from this
     * value.
     */
    private MessageDialog(Context paramContext, String paramString) {
        this(paramContext, paramString, 1048576);
    }

    /**
     * Shows the stored text for the key with no format arguments and no listener.
     */
    private MessageDialog(Context paramContext, String paramString, int paramInt) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        showMessage(paramString, paramInt, null);
    }


    /**
     * Shows paramString2 exactly as given, with standard AlertDialog buttons that paramInt2
     * chooses through setButtons. There is no table lookup, custom layout or listener, so clicks
     * reach onClick(DialogInterface, int).
     */
    private MessageDialog(Context paramContext, String paramString, int paramInt1, int paramInt2, String paramString2, int paramInt3) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        // Clears the shared key, since this box has none.
        currentKey = null;
        setMessage(paramString2);
        setButtons(paramInt2, paramInt3);
    }

    /**
     * Same as the key-only form, but keeps the listener for onClick(View).
     */
    private MessageDialog(Context paramContext, String paramString,
                          int paramInt, OnChoiceListener paramOnChoiceListener) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        showMessage(paramString, paramInt, paramOnChoiceListener);
    }

    /**
     * Fills one or two format arguments into the stored text, with no listener.
     */
    private MessageDialog(Context paramContext, String paramString,
                          String paramString1, String paramString2) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        showMessage(paramString, paramString1, paramString2, 1048576);
    }

    /**
     * Formatted form with a listener; either argument may be null, and formatMessage shows how
     * each one is used.
     */
    private MessageDialog(Context paramContext, String paramString1,
                          String paramString2, String paramString3, int paramInt,
                          OnChoiceListener paramOnChoiceListener) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        showMessage(paramString1, paramString2, paramString3, paramInt,
                paramOnChoiceListener);
    }

    /**
     * Formats only when paramBoolean is true. With false no text is produced, and showIfFree keeps
     * the box hidden.
     */
    private MessageDialog(Context paramContext, String paramString1,
                          String paramString2, String paramString3, boolean paramBoolean) {
        super(paramContext, R.style.alert_custom);
        setCancelable(false);
        showFormatted(paramString1, paramString2, paramString3, paramBoolean);
    }

    /**
     * Builds the box and shows it unless another box is showing or its text was not found. It
     * returns at once with result, which is 2, or with 0 while dialogs are disabled.
     */
    public static int show(Context paramContext, String paramString,
                           int paramInt, OnChoiceListener paramOnChoiceListener) {
        if (dialogsDisabled)
            return fallbackResult();
        MessageDialog localMessageDialog = new MessageDialog(paramContext,
                paramString, paramInt, paramOnChoiceListener);
        result = 2;
        showIfFree(localMessageDialog, paramString);
        return result;
    }

    public static int show(Context paramContext, String paramString,
                           OnChoiceListener paramOnChoiceListener) {
        return show(paramContext, paramString,
                1048576, paramOnChoiceListener);
    }

    /**
     * The null listener resolves to the five-parameter Context overload, which adds code 1048576.
     */
    public static int show(Context paramContext, String paramString1,
                           String paramString2, String paramString3) {
        return show(paramContext, paramString1, paramString2, paramString3,
                null);
    }

    /**
     * Both format arguments may be null; formatMessage decides which placeholders they fill.
     */
    public static int show(Context paramContext, String paramString1,
                           String paramString2, String paramString3, int paramInt,
                           OnChoiceListener paramOnChoiceListener) {
        if (dialogsDisabled)
            return fallbackResult();
        MessageDialog localMessageDialog = new MessageDialog(paramContext,
                paramString1, paramString2, paramString3, paramInt,
                paramOnChoiceListener);
        result = 2;
        showIfFree(localMessageDialog, paramString1);
        return result;
    }

    public static int show(Context paramContext, String paramString1,
                           String paramString2, String paramString3,
                           OnChoiceListener paramOnChoiceListener) {
        return show(paramContext, paramString1, paramString2, paramString3,
                1048576, paramOnChoiceListener);
    }

    /**
     * Posts building and showing to the UI thread of the app's activity, and returns 2 before the
     * box exists. With no app instance, or no activity, nothing is shown and 2 is still returned.
     */
    public static int showOnUiThread(String paramString) {
        if (dialogsDisabled)
            return fallbackResult();
        result = 2;
        if (MainApp.getInstance() == null)
            return result;
        if (MainApp.getInstance().getActivity() != null) {
            final String key = paramString;
            MainApp.getInstance().getActivity()
                    .runOnUiThread(new Runnable() {
                        public void run() {
                            // The box is built on the UI thread, so its lookup and inflation run
                            // there. The dialogShowing check in showIfFree happens only when this
                            // task runs, not at call time.
                            showIfFree(new MessageDialog(MainTool
                                            .getContext(), key), key);
                        }
                    });
        }
        return result;
    }

    public static int show(String key, int code, int cancelCode, String message) {
        return show(key, code, cancelCode, message, 1048576);
    }

    /**
     * Shows message as given, with standard buttons chosen by cancelCode, for example -6 gives yes
     * as positive, no as neutral and cancel as negative. Unlike the other forms it checks
     * dialogShowing before dialogsDisabled and returns 0 in both cases. It shows the box directly,
     * without the resourceMissing check.
     */
    public static int show(String key, int code, int cancelCode, String message, int extraCode) {
        if (dialogShowing) {
            return 0;
        } else {
            if (dialogsDisabled) {
                return 0;
            }
            // In the constructor, cancelCode arrives as paramInt2 and message as paramString2.
            MessageDialog dialog = new MessageDialog(MainTool.getContext(), key, code, cancelCode, message, extraCode);
            result = 2;
            dialog.show();
            dialogShowing = true;
            return result;
        }
    }

    /**
     * Same UI-thread posting as the key-only form, with format arguments; it returns 2 before the
     * box is built.
     */
    public static int showOnUiThread(final String paramString1, final String paramString2, final String paramString3) {
        if (dialogsDisabled)
            return fallbackResult();
        result = 2;
        if (MainApp.getInstance() == null)
            return result;
        if (MainApp.getInstance().getActivity() != null) {
            final String key = paramString1;
            MainApp.getInstance().getActivity()
                    .runOnUiThread(new Runnable() {
                        public void run() {
                            showIfFree(new MessageDialog(MainTool.getContext(), key, paramString2, paramString3), key);
                        }
                    });
        }
        return result;
    }

    /**
     * Uses MainTool's context rather than one from the caller. With paramBoolean false, nothing is
     * shown and 2 is still returned.
     */
    public static int show(String paramString1, String paramString2, String paramString3, boolean paramBoolean) {
        if (dialogsDisabled)
            return fallbackResult();
        MessageDialog localMessageDialog = new MessageDialog(MainTool
                .getContext(), paramString1, paramString2, paramString3, paramBoolean);
        result = 2;
        showIfFree(localMessageDialog, paramString1);
        return result;
    }

    /**
     * Adds standard AlertDialog buttons for a button-set code, all handled by
     * onClick(DialogInterface, int). A code that matches no branch, such as 0 or 1048576, adds no
     * button.
     */
    private void setButtons(int paramInt1, int paramInt2) {
        String str1;
        String str2;
        if (paramInt1 == -1) {
            str1 = DialogStrings.ok;
            setButton(DialogInterface.BUTTON_POSITIVE, str1, this);
        } else if (paramInt1 == -2) {
            str1 = DialogStrings.ok;
            setButton(DialogInterface.BUTTON_POSITIVE, str1, this);
            str2 = DialogStrings.cancel;
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -3) {
            str1 = DialogStrings.ok;
            setButton(DialogInterface.BUTTON_POSITIVE, str1, this);
        } else if (paramInt1 == -4) {
            str1 = "重试(R)";
            setButton(DialogInterface.BUTTON_POSITIVE, str1, this);
            str2 = DialogStrings.cancel;
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -5) {
            setButton(DialogInterface.BUTTON_POSITIVE, "是(Y)", this);
            setButton(DialogInterface.BUTTON_NEGATIVE, "否(N)", this);
        } else if (paramInt1 == -6) {
            setButton(DialogInterface.BUTTON_POSITIVE, "是(Y)", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "否(N)", this);
            str2 = DialogStrings.cancel;
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -7) {
            str1 = DialogStrings.ok;
            setButton(DialogInterface.BUTTON_POSITIVE, str1, this);
            str2 = DialogStrings.cancel;
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -8) {
            setButton(DialogInterface.BUTTON_POSITIVE, "是(Y)", this);
            setButton(DialogInterface.BUTTON_NEGATIVE, "否(N)", this);
        } else if (paramInt1 == -9) {
            setButton(DialogInterface.BUTTON_POSITIVE, "全是(A)", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "否(N)", this);
            str2 = DialogStrings.cancel;
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -12) {
            setButton(DialogInterface.BUTTON_POSITIVE, "全是(A)", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "否(N)", this);
        } else if (paramInt1 == -13) {
            setButton(DialogInterface.BUTTON_POSITIVE, "在线购买", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "输入 CD Key", this);
            str2 = "关闭";
            setButton(DialogInterface.BUTTON_NEGATIVE, str2, this);
        } else if (paramInt1 == -10) {
            setButton(DialogInterface.BUTTON_POSITIVE, "停用宏(D)", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "使用宏(E)", this);
        } else if (paramInt1 == -11) {
            setButton(DialogInterface.BUTTON_POSITIVE, "继续(C)", this);
            setButton(DialogInterface.BUTTON_NEUTRAL, "结束(E)", this);
        }
    }

    /**
     * Read when a show form is called, not when a posted showOnUiThread task runs, so a box
     * already queued is still shown.
     */
    public static void setDisabled(boolean paramBoolean) {
        dialogsDisabled = paramBoolean;
    }

    public static boolean isDisabled() {
        return dialogsDisabled;
    }

    /**
     * Result for calls skipped while dialogs are disabled.
     */
    private static int fallbackResult() {
        return 0;
    }

    /**
     * Returns the resource text for an already lower-cased key, or null. A null table sets
     * tableMissing and any exception while reading sets lookupFailed. A key missing from the table
     * sets neither flag, which leaves setupView with no text to show.
     */
    private String lookupMessage(String paramString) {
        try {
            if (messageTable == null) {
                tableMissing = true;
                return null;
            }
            Integer localInteger = messageTable.get(paramString);
            if (localInteger != null) {
                // The text comes from MainApp's resources, not from this box's context; if the app
                // instance is null, the resulting exception lands in the catch.
                return MainApp.getInstance().getResources().getString(localInteger.intValue());
            }
            return null;
        } catch (Exception localException) {
            lookupFailed = true;
        }
        return null;
    }

    /**
     * Resolves the key and fills in the arguments that are not null. It returns null, with
     * resourceMissing set, when the key has no entry or the template does not fit the arguments.
     * The key must not be null, since it is trimmed before any check.
     */
    private String formatMessage(String paramString1, String paramString2, String paramString3) {
        String value;
        // Set before the lookup so that setupView's not-found text can name the key.
        currentKey = paramString1.trim().toLowerCase();
        // Only for w10015: a first argument longer than 70 characters is cut to its first 70
        // followed by the ellipsis marker, so a 100-character argument shows 70 characters and the
        // marker.
        if ((currentKey != null)
                && (currentKey.equals("w10015"))
                && (paramString2 != null)
                && (paramString2.length() > 70)) {
            paramString2 = paramString2.substring(0, 70).concat(" …… ");
        }
        paramString1 = paramString1.trim().toLowerCase();
        value = lookupMessage(paramString1);
        if (value != null) {
            // With no arguments the stored text is returned unformatted, so a literal percent sign
            // in it stays as it is.
            if ((paramString2 == null) && (paramString3 == null)) {
                return value;
            }
            try {
                // A single non-null argument fills the first placeholder, whichever of the two
                // parameters carried it.
                if (paramString2 == null)
                    return String.format(value, paramString3);
                if (paramString3 == null)
                    return String.format(value, paramString2);
                return String.format(value, paramString2, paramString3);
            } catch (IllegalFormatException ex) {
                ex.printStackTrace();
                ErrorLog.logException(ex);
            }
        }
        resourceMissing = true;
        return null;
    }

    /**
     * Runs only after construction, because construction is what sets resourceMissing. Once it
     * decides, it clears the flag for the next box.
     */
    private static void showIfFree(MessageDialog dialog, String message) {
        if (dialogShowing)
            return;
        if (resourceMissing) {
            result = 2;
        } else {
            dialog.show();
            dialogShowing = true;
        }
        resourceMissing = false;
    }

    /**
     * Builds the view for the boolean-guarded form with the default code and no listener.
     */
    private void showFormatted(String message, String arg1, String arg2, boolean condition) {
        String formatted = formatWhenEnabled(message, arg1, arg2, condition);
        setupView(formatted, 1048576, null);
    }

    /**
     * When condition is true, looks up the key and formats it with both arguments; String.format
     * prints a null argument as "null". When condition is false, returns null and leaves
     * currentKey untouched.
     */
    private String formatWhenEnabled(String message, String arg1, String arg2, boolean condition) {
        if (condition) {
            currentKey = message.trim().toLowerCase();
            String template = lookupMessage(message.trim().toLowerCase());
            if (template != null) {
                try {
                    return String.format(template, arg1, arg2);
                } catch (IllegalFormatException ex) {
                    ex.printStackTrace();
                    ErrorLog.logException(ex);
                }
            }
            resourceMissing = true;
        }
        return null;
    }

    /**
     * Sets the three custom buttons, hiding any whose label is null or empty; does nothing unless
     * all three were found in the layout.
     */
    private void setButtonLabels(String leftLabel, String centerLabel, String rightLabel) {
        if (leftButton == null || centerButton == null || rightButton == null)
            return;
        setButtonText(leftButton, leftLabel);
        setButtonText(centerButton, centerLabel);
        setButtonText(rightButton, rightLabel);
        if (MainApp.getInstance() == null)
            return;
        MainApp.getInstance().getAppType();
        MainApp.getInstance().getOpenFilePath();
        rightButton.getResources();
    }

    /**
     * Shared by every custom-layout constructor path. It stores the listener, inflates the layout,
     * shows the text or a fallback, and wires all three buttons to onClick(View). Only for
     * resolved text does it set their labels from the key.
     */
    private void setupView(String message, int code, OnChoiceListener listener) {
        this.listener = listener;
        String dialogText = message;
        // A null message marks the box as missing so showIfFree will not show it; a fallback text
        // is still placed in the view.
        if (message == null) {
            resourceMissing = true;
            if (tableMissing) {
                dialogText = "相关资源文件已被改动，此项功能无法使用！";
            }
            // Appends the failing key to the not-found text, so key w10003 gives that text ending
            // in w10003. With neither flag set, the text stays null and the view shows nothing.
            if (lookupFailed) {
                dialogText = "系统无法找到相关的错误号码:".concat(currentKey);
            }
        }
        View dialogView = LayoutInflater.from(getContext())
                .inflate(R.layout.a0000_alert_dialog1, null);
        TextView textContent = dialogView.findViewById(R.id.text_content);
        // The button fields start null for each new box, so these always read the freshly inflated
        // view.
        if (rightButton == null) {
            rightButton = dialogView.findViewById(R.id.btn_right);
        }
        if (leftButton == null) {
            leftButton = dialogView.findViewById(R.id.btn_left);
        }
        if (centerButton == null) {
            centerButton = dialogView.findViewById(R.id.btn_center);
        }
        textContent.setText(dialogText);
        MainApp.getInstance().getAppType();
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
        }
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        if (centerButton != null) {
            centerButton.setOnClickListener(this);
        }

        // The custom layout becomes the box's content; no AlertDialog message or standard buttons
        // are set on this path.
        setView(dialogView);
        // Labels are set only for resolved text, whose key is a table key long enough to have a
        // second character. An unresolved box keeps the layout's default buttons.
        if (message != null)
            setButtonsForCode(currentKey, code);
    }

    /**
     * Key-only path: the trimmed, lower-cased key is both stored in currentKey and used for the
     * lookup. A null message throws before any lookup.
     */
    private void showMessage(String message, int code, OnChoiceListener listener) {
        String id = message.trim().toLowerCase();
        currentKey = id;
        setupView(lookupMessage(id), code, listener);
    }

    private void showMessage(String message, String arg1, String arg2, int code) {
        showMessage(message, arg1, arg2, code, null);
    }

    /**
     * Formatted path; formatMessage sets currentKey itself.
     */
    private void showMessage(String message, String arg1, String arg2, int code, OnChoiceListener listener) {
        setupView(formatMessage(message, arg1, arg2), code, listener);
    }

    // The second character of the message key selects the button set.
    private void setButtonsForCode(String message, int code) {
        // Labels run left, center, right. For example, c60021 has '6' and gives cancel, no and
        // yes, while w20007 has '2' and gives cancel and OK.
        char middle = message.charAt(1);
        switch (middle) {
            case '1':
            case '3':
                setButtonLabels(null, null, DialogStrings.ok);
                break;
            case '2':
            case '7':
                setButtonLabels(DialogStrings.cancel, null, DialogStrings.ok);
                break;
            case '4':
                setButtonLabels(DialogStrings.cancel, null, "重试(R)");
                break;
            case '5':
            case '8':
                setButtonLabels("否(N)", null, "是(Y)");
                break;
            case '6':
            case '9':
                setButtonLabels(DialogStrings.cancel,
                        "否(N)", "是(Y)");
                break;
            // Letters are matched in nested switches. A character that matches no case, such as
            // '0', leaves the buttons as inflated.
            default:
                switch (middle) {
                    case 'f':
                        setButtonLabels("否(N)", "全是(A)", "全是(A)");
                        break;
                    case 'g':
                        setButtonLabels("关闭", "输入 CD Key", "在线购买");
                        break;
                    // 'h' and 'i' read their labels from string resources instead of fixed text;
                    // the table key wi0003 reaches 'i'.
                    case 'h':
                        setButtonLabels(MainApp.getResourceString(R.string.a0000_START_N),
                                null, MainApp.getResourceString(R.string.a0000_START_Y));
                        break;
                    case 'i':
                        setButtonLabels(MainApp.getResourceString(R.string.a0000_SESUME_N),
                                null, MainApp.getResourceString(R.string.a0000_SESUME_Y));
                        break;
                    default:
                        switch (middle) {
                            case 'a':
                                setButtonLabels("停用宏(D)", null, "使用宏(E)");
                                break;
                            case 'b':
                                setButtonLabels("结束(E)", null, "继续(C)");
                                break;
                            case 'c':
                                setButtonLabels("调整(F)", null, "忽略(I)");
                                break;
                            default:
                                break;
                        }
                        break;
                }
        }
    }

    /**
     * A null or empty label sets the button to GONE, so it takes no space and two-button sets
     * close the center gap.
     */
    private void setButtonText(Button button, String text) {
        if (button == null) {
            return;
        } else if (text == null || text.isEmpty()) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(text);
        }
    }

    /**
     * Clears the shared flag so that later boxes are not blocked.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dialogShowing = false;
    }

    /**
     * Clicks on the standard buttons from setButtons land here. AlertDialog closes the box itself,
     * so only the shared flag needs clearing, and no listener is called on this path.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialogShowing = false;
    }

    /**
     * Custom-button clicks close the box and clear the flag before the listener runs, so a
     * listener can show another box at once.
     */
    @Override
    public void onClick(View v) {
        dismiss();
        dialogShowing = false;
        if (listener != null) {
            if (v.getId() == R.id.btn_right) {
                dismiss();
                listener.onChoose(AlertDialog.BUTTON_POSITIVE);
            } else if (v.getId() == R.id.btn_center) {
                listener.onChoose(AlertDialog.BUTTON_NEUTRAL);
            } else if (v.getId() == R.id.btn_left) {
                listener.onChoose(AlertDialog.BUTTON_NEGATIVE);
            }
        }
    }

    /**
     * Receives AlertDialog.BUTTON_POSITIVE, BUTTON_NEUTRAL or BUTTON_NEGATIVE for the right,
     * center or left button.
     */
    public interface OnChoiceListener {
        void onChoose(int choice);
    }

    static {
        // Keys are stored in lower case because every lookup lower-cases the key first. Some keys
        // share one resource, such as w10065 with the text of w10064, or w11071 with that of
        // w20177. w10272 is put twice with the same id, and the second put replaces the first.
        try {
            messageTable = new Hashtable<>();
            messageTable.put("w10003", R.string.a0000_w10003);
            messageTable.put("w10004", R.string.a0000_w10004);
            messageTable.put("w10005", R.string.a0000_w10005);
            messageTable.put("w10006", R.string.a0000_w10006);
            messageTable.put("w20007", R.string.a0000_w20007);
            messageTable.put("w10008", R.string.a0000_w10008);
            messageTable.put("w20009", R.string.a0000_w20009);
            messageTable.put("w10011", R.string.a0000_w10011);
            messageTable.put("w10013", R.string.a0000_w10013);
            messageTable.put("w10015", R.string.a0000_w10015);
            messageTable.put("w10017", R.string.a0000_w10017);
            messageTable.put("w20020", R.string.a0000_w20020);
            messageTable.put("w20493", R.string.a0000_w20493);
            messageTable.put("c60021", R.string.a0000_c60021);
            messageTable.put("w10040", R.string.a0000_w10040);
            messageTable.put("w50041", R.string.a0000_w50041);
            messageTable.put("c60042", R.string.a0000_c60042);
            messageTable.put("e40044", R.string.a0000_e40044);
            messageTable.put("w20045", R.string.a0000_w20045);
            messageTable.put("w10049", R.string.a0000_w10049);
            messageTable.put("e10053", R.string.a0000_e10053);
            messageTable.put("w10055", R.string.a0000_w10055);
            messageTable.put("w10058", R.string.a0000_w10058);
            messageTable.put("w20059", R.string.a0000_w20059);
            messageTable.put("w20060", R.string.a0000_w20060);
            messageTable.put("w10064", R.string.a0000_w10064);
            messageTable.put("w10065", R.string.a0000_w10064);
            messageTable.put("w10066", R.string.a0000_w10066);
            messageTable.put("c10067", R.string.a0000_c10067);
            messageTable.put("c10068", R.string.a0000_c10068);
            messageTable.put("w10069", R.string.a0000_w10069);
            messageTable.put("w10072", R.string.a0000_w10072);
            messageTable.put("w10073", R.string.a0000_w10073);
            messageTable.put("w20074", R.string.a0000_w20074);
            messageTable.put("w10078", R.string.a0000_w10078);
            messageTable.put("w10082", R.string.a0000_w10082);
            messageTable.put("w10087", R.string.a0000_w10087);
            messageTable.put("w10112", R.string.a0000_w10112);
            messageTable.put("w10118", R.string.a0000_w10118);
            messageTable.put("w20121", R.string.a0000_w20121);
            messageTable.put("w10135", R.string.a0000_w10135);
            messageTable.put("w10139", R.string.a0000_w10139);
            messageTable.put("w10141", R.string.a0000_w10141);
            messageTable.put("w10143", R.string.a0000_w10143);
            messageTable.put("w10146", R.string.a0000_w10146);
            messageTable.put("w10149", R.string.a0000_w10149);
            messageTable.put("w20150", R.string.a0000_w20150);
            messageTable.put("w10151", R.string.a0000_w10151);
            messageTable.put("w10161", R.string.a0000_w10161);
            messageTable.put("w10165", R.string.a0000_w10165);
            messageTable.put("w10167", R.string.a0000_w10167);
            messageTable.put("w10168", R.string.a0000_w10168);
            messageTable.put("w10177", R.string.a0000_w10177);
            messageTable.put("q50190", R.string.a0000_q50190);
            messageTable.put("q50191", R.string.a0000_q50191);
            messageTable.put("q50193", R.string.a0000_q50193);
            messageTable.put("w10203", R.string.a0000_w10203);
            messageTable.put("w20228", R.string.a0000_w20228);
            messageTable.put("w60231", R.string.a0000_w60231);
            messageTable.put("c10232", R.string.a0000_c10232);
            messageTable.put("c10233", R.string.a0000_c10233);
            messageTable.put("w10251", R.string.a0000_w10251);
            messageTable.put("w10253", R.string.a0000_w10253);
            messageTable.put("w10255", R.string.a0000_w10255);
            messageTable.put("c10266", R.string.a0000_c10266);
            messageTable.put("c10270", R.string.a0000_c10270);
            messageTable.put("w10272", R.string.a0000_w10272);
            messageTable.put("w10280", R.string.a0000_w10280);
            messageTable.put("w10283", R.string.a0000_w10283);
            messageTable.put("w10284", R.string.a0000_w10284);
            messageTable.put("w10285", R.string.a0000_w10285);
            messageTable.put("w10289", R.string.a0000_w10289);
            messageTable.put("w10291", R.string.a0000_w10291);
            messageTable.put("w10292", R.string.a0000_w10292);
            messageTable.put("w10293", R.string.a0000_w10293);
            messageTable.put("w10297", R.string.a0000_w10297);
            messageTable.put("w10306", R.string.a0000_w10306);
            messageTable.put("w10307", R.string.a0000_w10307);
            messageTable.put("w20311", R.string.a0000_w20311);
            messageTable.put("w10314", R.string.a0000_w10314);
            messageTable.put("w10324", R.string.a0000_w10324);
            messageTable.put("w10329", R.string.a0000_w10329);
            messageTable.put("w20336", R.string.a0000_w20336);
            messageTable.put("q50367", R.string.a0000_q50367);
            messageTable.put("q20373", R.string.a0000_q20373);
            messageTable.put("w10375", R.string.a0000_w10375);
            messageTable.put("w10377", R.string.a0000_w10377);
            messageTable.put("w11887", R.string.a0000_w11887);
            messageTable.put("w10381", R.string.a0000_w10381);
            messageTable.put("c10387", R.string.a0000_c10387);
            messageTable.put("w10390", R.string.a0000_w10390);
            messageTable.put("w10391", R.string.a0000_w10391);
            messageTable.put("w10392", R.string.a0000_w10392);
            messageTable.put("c10403", R.string.a0000_c10403);
            messageTable.put("q50408", R.string.a0000_q50408);
            messageTable.put("w10412", R.string.a0000_w10412);
            messageTable.put("w10418", R.string.a0000_w10418);
            messageTable.put("w10419", R.string.a0000_w10419);
            messageTable.put("w10428", R.string.a0000_w10428);
            messageTable.put("w10431", R.string.a0000_w10431);
            messageTable.put("w10441", R.string.a0000_w10441);
            messageTable.put("w10454", R.string.a0000_w10454);
            messageTable.put("w10472", R.string.a0000_w10472);
            messageTable.put("w10473", R.string.a0000_w10473);
            messageTable.put("w10484", R.string.a0000_w10484);
            messageTable.put("w10504", R.string.a0000_w10504);
            messageTable.put("w10505", R.string.a0000_w10505);
            messageTable.put("w10522", R.string.a0000_w10522);
            messageTable.put("w10537", R.string.a0000_w10537);
            messageTable.put("w10554", R.string.a0000_w10554);
            messageTable.put("w10562", R.string.a0000_w10562);
            messageTable.put("w10597", R.string.a0000_w10597);
            messageTable.put("w10615", R.string.a0000_w10615);
            messageTable.put("w10617", R.string.a0000_w10617);
            messageTable.put("c10623", R.string.a0000_c10623);
            messageTable.put("w10625", R.string.a0000_w10625);
            messageTable.put("w10629", R.string.a0000_w10629);
            messageTable.put("w10630", R.string.a0000_w10630);
            messageTable.put("w10640", R.string.a0000_w10640);
            messageTable.put("w10696", R.string.a0000_w10696);
            messageTable.put("c10663", R.string.a0000_c10663);
            messageTable.put("c10664", R.string.a0000_c10664);
            messageTable.put("c10691", R.string.a0000_c10691);
            messageTable.put("q50694", R.string.a0000_q50694);
            messageTable.put("w10700", R.string.a0000_w10700);
            messageTable.put("w10705", R.string.a0000_w10705);
            messageTable.put("w10711", R.string.a0000_w10711);
            messageTable.put("w10714", R.string.a0000_w10714);
            messageTable.put("w10725", R.string.a0000_w10725);
            messageTable.put("w10727", R.string.a0000_w10727);
            messageTable.put("w10842", R.string.a0000_w10842);
            messageTable.put("w10851", R.string.a0000_w10851);
            messageTable.put("c10841", R.string.a0000_c10841);
            messageTable.put("c10854", R.string.a0000_c10854);
            messageTable.put("e10863", R.string.a0000_e10863);
            messageTable.put("w10866", R.string.a0000_w10866);
            messageTable.put("w10867", R.string.a0000_w10867);
            messageTable.put("w10869", R.string.a0000_w10869);
            messageTable.put("w10893", R.string.a0000_w10893);
            messageTable.put("q60897", R.string.a0000_q60897);
            messageTable.put("q60898", R.string.a0000_q60898);
            messageTable.put("c10900", R.string.a0000_c10900);
            messageTable.put("c10901", R.string.a0000_c10901);
            messageTable.put("w10909", R.string.a0000_w10909);
            messageTable.put("w10939", R.string.a0000_w10939);
            messageTable.put("w10941", R.string.a0000_w10941);
            messageTable.put("w10942", R.string.a0000_w10942);
            messageTable.put("w50944", R.string.a0000_w50944);
            messageTable.put("w50949", R.string.a0000_w50949);
            messageTable.put("w10956", R.string.a0000_w10956);
            messageTable.put("q50959", R.string.a0000_q50959);
            messageTable.put("w10963", R.string.a0000_w10963);
            messageTable.put("w10965", R.string.a0000_w10965);
            messageTable.put("w10980", R.string.a0000_w10980);
            messageTable.put("c10990", R.string.a0000_c10990);
            messageTable.put("w10999", R.string.a0000_w10999);
            messageTable.put("w11003", R.string.a0000_w11003);
            messageTable.put("q21009", R.string.a0000_q21009);
            messageTable.put("w21014", R.string.a0000_w21014);
            messageTable.put("w11022", R.string.a0000_w11022);
            messageTable.put("c21030", R.string.a0000_c21030);
            messageTable.put("w11031", R.string.a0000_w11031);
            messageTable.put("w11032", R.string.a0000_w11032);
            messageTable.put("w11033", R.string.a0000_w11033);
            messageTable.put("w11034", R.string.a0000_w11034);
            messageTable.put("w11038", R.string.a0000_w11038);
            messageTable.put("w11041", R.string.a0000_w11041);
            messageTable.put("w11045", R.string.a0000_w11045);
            messageTable.put("q21048", R.string.a0000_q21048);
            messageTable.put("c61049", R.string.a0000_c61049);
            messageTable.put("c11050", R.string.a0000_c11050);
            messageTable.put("w11052", R.string.a0000_w11052);
            messageTable.put("w11053", R.string.a0000_w11053);
            messageTable.put("w11057", R.string.a0000_w11057);
            messageTable.put("w11058", R.string.a0000_w11058);
            messageTable.put("w21060", R.string.a0000_w21060);
            messageTable.put("w11065", R.string.a0000_w11065);
            messageTable.put("w11066", R.string.a0000_w11066);
            messageTable.put("w11070", R.string.a0000_w11070);
            messageTable.put("w11097", R.string.a0000_w11097);
            messageTable.put("w11100", R.string.a0000_w11100);
            messageTable.put("w21101", R.string.a0000_w21101);
            messageTable.put("w11102", R.string.a0000_w11102);
            messageTable.put("w11103", R.string.a0000_w11103);
            messageTable.put("q51107", R.string.a0000_q51107);
            messageTable.put("w11116", R.string.a0000_w11116);
            messageTable.put("w11121", R.string.a0000_w11121);
            messageTable.put("w11126", R.string.a0000_w11126);
            messageTable.put("w11130", R.string.a0000_w11130);
            messageTable.put("w11131", R.string.a0000_w11131);
            messageTable.put("w11137", R.string.a0000_w11137);
            messageTable.put("q21140", R.string.a0000_q21140);
            messageTable.put("w11142", R.string.a0000_w11142);
            messageTable.put("q21244", R.string.a0000_q21244);
            messageTable.put("w11267", R.string.a0000_w11267);
            messageTable.put("w51268", R.string.a0000_w51268);
            messageTable.put("c11299", R.string.a0000_c11299);
            messageTable.put("w11326", R.string.a0000_w11326);

            messageTable.put("w21344", R.string.a0000_w21344);
            messageTable.put("w21345", R.string.a0000_w21345);
            messageTable.put("w11392", R.string.a0000_w11392);
            messageTable.put("w11393", R.string.a0000_w11393);
            messageTable.put("q51400", R.string.a0000_q51400);
            messageTable.put("w11404", R.string.a0000_w11404);

            messageTable.put("w11414", R.string.a0000_w11414);
            messageTable.put("w21414", R.string.a0000_w11414);

            messageTable.put("w11417", R.string.a0000_w11417);
            messageTable.put("w11419", R.string.a0000_w11419);
            messageTable.put("w11420", R.string.a0000_w11420);
            messageTable.put("w11425", R.string.a0000_w11425);
            messageTable.put("w11426", R.string.a0000_w11426);
            messageTable.put("w11427", R.string.a0000_w11427);
            messageTable.put("c10677", R.string.a0000_c10677);
            messageTable.put("w11434", R.string.a0000_w11434);

            messageTable.put("w11277", R.string.a0000_w11277);
            messageTable.put("w10272", R.string.a0000_w10272);
            messageTable.put("wi0003", R.string.a0000_wi0003);
            messageTable.put("w1a001", R.string.a0000_w1a001);
            messageTable.put("w1_not_supported_operate", R.string.a0000_w1_not_supported_operate);
            messageTable.put("w1_auto_format", R.string.a0000_wl_auto_format);
            messageTable.put("w2_split", R.string.a0000_w2_split);
            messageTable.put("w1_filter", R.string.a0000_w1_filter);
            messageTable.put("w10071", R.string.a0000_w10071);
            messageTable.put("w1_limit", R.string.a0000_w1_zoomlimit);
            messageTable.put("w1_invalid", R.string.a0000_w1_invalid);
            messageTable.put("w1_audio_invalid", R.string.a0000_w1_audio_invalid);
            messageTable.put("w1_video_invalid", R.string.a0000_w1_video_invalid);

            messageTable.put("w11553", R.string.a0000_w11553);
            messageTable.put("w1_error_http_address", R.string.a0001_w1_error_http_address);
            messageTable.put("w1_prompt_find_first", R.string.a0001_w1_prompt_find_first);
            messageTable.put("w1_prompt_cell_location", R.string.a0001_w1_prompt_cell_location);

            messageTable.put("w21392", R.string.a0000_w11392);
            messageTable.put("w11398", R.string.a0000_w11398);
            messageTable.put("w20176", R.string.a0000_w20176);
            messageTable.put("w11071", R.string.a0000_w20177);
            messageTable.put("w11072", R.string.a0000_w20178);
            messageTable.put("w11888", R.string.a0000_w11888);
        } catch (Exception localException) {
            System.out.println("aaaa");
        }
    }

    /**
     * Asks the question of the key (see show): like the other show forms it does not block, so it
     * returns 2 at once, or the fallback result while dialogs are disabled.
     */
    public static int confirm(String key) {
        // With the null listener a click only closes the box. The buttons come from the key's
        // second character; for example, a key starting q5 gives no and yes.
        return show(MainTool.getContext(), key, (OnChoiceListener) null);
    }
}
