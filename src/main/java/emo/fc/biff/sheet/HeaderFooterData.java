package emo.fc.biff.sheet;

import emo.editor.control.EditableObject;

/**
 * The header and footer of a sheet's page setup as the exporters write them: the text of each
 * section in the file's header/footer code form, and the pictures that the codes place.
 */
public interface HeaderFooterData {

    /** The header text of the page type (0 all pages, then first and even pages); "" when none. */
    String getHeaderText(int pageType);

    /** The footer text of the page type, read after getHeaderText of the same type. */
    String getFooterText(int pageType);

    /**
     * The pictures of the last header and footer read: slots 0-2 the header's left, centre and
     * right sections, 3-5 the footer's; null when they hold none.
     */
    EditableObject[] getPictures();
}
