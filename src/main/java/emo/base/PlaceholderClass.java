/*
 * Declares an empty public class with no members of its own.
 */
package emo.base;

public class PlaceholderClass {
}
