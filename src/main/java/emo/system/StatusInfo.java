package emo.system;

import java.util.HashMap;

import com.android.a.a.g;

/**
 * What the toolbars show for the current selection: the enabled state of commands by command id,
 * and the character and paragraph format at the selection. The status controls write it; one
 * instance, current, is shared by the application.
 */
public class StatusInfo {

    public static final StatusInfo current = new StatusInfo();

    /** Enabled state of each command, by command id. */
    public final HashMap<Integer, Boolean> commandStates = new HashMap<Integer, Boolean>();

    /** Font name at the selection; empty when it is mixed. */
    public String fontName;
    /** Font size in points; -1 when it is mixed. */
    public float fontSize;
    public g fontColor;
    public int fontColorScheme;
    public boolean bold;
    public boolean italic;
    public boolean strikeThrough;
    public boolean underline;
    /** One-based paragraph alignment; 0 when it is mixed. */
    public int alignment;

    /** Whether the command is enabled; a command with no state is. */
    public boolean isEnabled(int command) {
        Boolean state = commandStates.get(command);
        return state == null || state.booleanValue();
    }
}
