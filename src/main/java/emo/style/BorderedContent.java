package emo.style;

/**
 * An empty content whose box carries a border of its own: a shape holding it that is not
 * outlined still has its content box drawn with that border.
 */
public class BorderedContent extends BasicContent {
}
