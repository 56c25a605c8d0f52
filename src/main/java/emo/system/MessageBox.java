package emo.system;

/**
 * Short forms of the message dialogs: a message named by its resource key, a confirmation that
 * names a file or text, and an option question. Each shows a {@link MessageDialog} and returns
 * its result (0 when dialogs are disabled).
 */
public class MessageBox {

    private MessageBox() {
    }

    /** Shows the message of the key. */
    public static int show(String key) {
        return MessageDialog.showOnUiThread(key);
    }

    /** Shows the message of the key; the same as {@link #show(String)}. */
    public static int showMessage(String key) {
        return MessageDialog.showOnUiThread(key);
    }

    /**
     * Asks for confirmation with the message of the key, the subject (a file path or text)
     * and an extra text filled in.
     */
    public static int showConfirm(String key, String subject, String extra) {
        return MessageDialog.showOnUiThread(key, subject, extra);
    }

    /** Asks a question with the message of the key, about subject and name. */
    public static int showOption(String key, String subject, String name, boolean cancelable) {
        return MessageDialog.show(key, subject, name, cancelable);
    }
}
