package emo.base;

import emo.base.action.SlideNameEntry;
import java.util.ArrayList;

/**
 * The named slide lists (custom shows) of a presentation, looked up by name.
 */
public class SlideNameIndex {
    private final ArrayList<SlideNameEntry> entries = new ArrayList<SlideNameEntry>();

    public void add(SlideNameEntry entry) {
        if (entry != null) {
            entries.add(entry);
        }
    }

    /** The entry whose name equals name, or null when there is none. */
    public SlideNameEntry find(String name) {
        if (name == null) {
            return null;
        }
        for (SlideNameEntry entry : entries) {
            if (name.equals(entry.getName())) {
                return entry;
            }
        }
        return null;
    }
}
