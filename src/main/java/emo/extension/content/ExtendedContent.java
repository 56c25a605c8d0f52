package emo.extension.content;

import emo.style.BasicContent;

/** The empty content of an extended shape (kind 17): like a plain shape's, under its own kind. */
public class ExtendedContent extends BasicContent {

    @Override
    public int getContentType() {
        return 17;
    }
}
