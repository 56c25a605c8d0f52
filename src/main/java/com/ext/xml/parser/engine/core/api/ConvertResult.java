package com.ext.xml.parser.engine.core.api;

/**
 * Extra information that the parser may pass along with an event; handlers accept null.
 */
public interface ConvertResult {
}
