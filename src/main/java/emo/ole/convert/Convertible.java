/*
 * Declares an empty interface with no methods of its own.
 */
package emo.ole.convert;

public interface Convertible {
}
