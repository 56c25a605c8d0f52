/*
 * Holds two fixed two-entry string arrays as implicitly static interface constants, with no
 * methods or other state.
 */
package emo.resource.object.tools;

public interface TrackChangeConstantsObj {
    public final String[] WHENOBJ = {"\u4fee\u8ba2\u672a\u7ecf\u5ba1\u9605", "\u5168\u90e8"};
    public final String[] WHOOBJ = {"\u6bcf\u4e2a\u4eba", "\u9664\u6211\u4e4b\u5916\u7684\u4efb\u4f55\u4eba"};
}
