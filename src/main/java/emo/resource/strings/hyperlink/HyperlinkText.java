package emo.resource.strings.hyperlink;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Texts that the slide loaders give click actions.
 */
public interface HyperlinkText
{
    /**
     * The target text of a media or OLE object action (action type 4), the object action title
     * that DocConvertUtil gives such actions.
     */
    // choice: the object-action title string, as DocConvertUtil names action type 4
    public static final String mediaActionText =
        MainApp.getResourceString(R.string.a0000_CLICK_OBJECT_COMBOBOX_TITLE);
}
