/*
 * Marker interface for autocorrect handlers; adds nothing to DocumentHolder.
 */
package emo.wp.funcs.autocorrect;

import emo.i.i.document.DocumentHolder;

public interface IAutoCorrectHandler extends DocumentHolder {
}
