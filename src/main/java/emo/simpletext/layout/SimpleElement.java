package emo.simpletext.layout;

import emo.api.text.view.ViewBase;

/**
 * Adds nothing to ViewBase.
 */
public class SimpleElement extends ViewBase {
}
