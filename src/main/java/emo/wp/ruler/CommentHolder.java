/*
 * Pairs an index, -1 until set, with an initially empty object list.
 */
package emo.wp.ruler;

import java.util.ArrayList;
import java.util.List;

public class CommentHolder {
    int index = -1;
    List<Object> items = new ArrayList();
}
