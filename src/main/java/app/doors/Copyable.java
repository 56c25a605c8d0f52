package app.doors;

/**
 * 可复制接口
 */
public interface Copyable extends Cloneable {

    /**
     * 目标对象复制
     * 
     * @return 目标对象的引用
     */
    public Object clone();

}
