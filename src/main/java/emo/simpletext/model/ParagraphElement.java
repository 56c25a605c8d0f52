package emo.simpletext.model;

import app.doors.DoorsBaseObject;
import emo.doc.model.Paragraph;

/**
 * 段落表中的元素：段落行的各列所存的元素（文本末端元素、文本范围元素）的共同父类，
 * 带文本（getText）与其他属性（getOthers）。
 */
public abstract class ParagraphElement extends DoorsBaseObject implements Paragraph {
}
