package com.ext.xml.parser.engine.core.api.pipeline;

/**
 * A part of the parser pipeline.
 */
public interface ShapeContentWriter {
}
