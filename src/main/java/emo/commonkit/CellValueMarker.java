/*
 * Empty marker: ConstantPool.isCacheable accepts any value that implements it.
 */
package emo.commonkit;

public interface CellValueMarker {
}
