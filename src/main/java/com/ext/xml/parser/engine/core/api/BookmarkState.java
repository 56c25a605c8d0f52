package com.ext.xml.parser.engine.core.api;

/**
 * The position in the source that the parser reports at the start of a document.
 */
public interface BookmarkState {
}
