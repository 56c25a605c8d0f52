package app.doors;

/**
 * 可清除接口
 */
public interface Disposable {

    /**
     * 清除该对象
     */
    public void dispose();

}
