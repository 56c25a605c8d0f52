package com.ext.xml.parser.engine.core.api.pipeline;

/**
 * A source of document events.
 */
public interface FloatView {
}
