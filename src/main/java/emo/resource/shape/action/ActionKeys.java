package emo.resource.shape.action;

import emo.resource.slide.HyperlinkStrings;

/**
 * Verbs of an object's click action, kept as the action style's name.
 */
public interface ActionKeys
{
    /**
     * Play the object (action state 4).
     */
    // choice: the name the action-4 writers store for a played object (ColorRegistry playMedia, DocConvertUtil.applyHyperlink)
    public static final String PLAY = HyperlinkStrings.objectComboboxTitle;
}
