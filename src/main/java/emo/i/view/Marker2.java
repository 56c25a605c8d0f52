/*
 * Empty marker interface: a type with no members to implement.
 */
package emo.i.view;

public interface Marker2
 {
}
