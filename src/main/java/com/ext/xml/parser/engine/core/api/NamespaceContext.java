package com.ext.xml.parser.engine.core.api;

/**
 * The namespace bindings in force at the start of a document.
 */
public interface NamespaceContext {
}
