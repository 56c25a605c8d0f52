package emo.api.text.action;

/**
 * The data an action hands to a word control command (WordControlAdapter.barDistributeAlignment, toolsMailMergeRecipients).
 * No code in the tree reads a member of it yet, so it declares none.
 */
public class ActionData {
}
