package com.ext.xml.parser.engine.core.api;

/**
 * Identifies an entity (public and system id) at the start of a general entity.
 */
public interface RunStyle {
}
