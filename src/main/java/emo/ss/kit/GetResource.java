package emo.ss.kit;

import android.content.Context;
import android.content.res.Resources;

/**
 * Reads the spreadsheet function panel's lists (function categories, the functions of a category,
 * a function's comment lines) from the string-array resources named by their keys.
 */
public class GetResource {
    private final Context context;

    public GetResource(Context context) {
        this.context = context;
    }

    /**
     * The string array stored under key (for example "FunctionType" or a category name plus
     * "_Type"), or null when there is no such array.
     */
    public String[] getStringOne(String key) {
        if (key == null) {
            return null;
        }
        Resources res = context.getResources();
        int id = res.getIdentifier(key, "array", context.getPackageName());
        return id != 0 ? res.getStringArray(id) : null;
    }
}
