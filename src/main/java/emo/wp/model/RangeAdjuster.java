/*
 * Declares callbacks that adjust a range's start, end or both, given an offset and length.
 */
package emo.wp.model;

public interface RangeAdjuster {
   void adjustStart(long offset, long length);

   void adjustEnd(long offset, long length);

   void adjustRange(long offset, long length);
}
