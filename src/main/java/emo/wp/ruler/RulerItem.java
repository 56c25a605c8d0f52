package emo.wp.ruler;

public abstract class RulerItem {
}
