/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.belbevan.java.awt.peer;

public interface FontPeer {
}
