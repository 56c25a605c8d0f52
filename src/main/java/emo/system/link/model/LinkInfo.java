package emo.system.link.model;

/**
 * The link an editable object carries to the content it is linked to (EditableObject.setLinkInfo).
 */
public class LinkInfo {
}
