package emo.i.i.layout;

/**
 * 浮动对象
 */
public interface FloatView {

}
