package emo.action.model;

/**
 * The actions (click and hover actions, animation effects) that belong to a set of objects being
 * copied or pasted; handed to the mediators after the objects were cloned.
 */
public class ActionRecord {
}
