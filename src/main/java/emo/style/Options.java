package emo.style;

/**
 * 可选项目
 */
public class Options {
    /**选项*/
    public boolean enabled;
    /**数量*/
    public Integer count;
}
