/*
 * Holds one int that starts at 0 and can be read or reset to 0; the single instance is created
 * when getInstance first loads SingletonHolder.
 */
package emo.commonkit;

public class SequenceCounter {
    private int value;

    public static SequenceCounter getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * 单例Holder
     */
    private static class SingletonHolder {
        /**
         * 单例对象实例
         *
         */
        private static final SequenceCounter instance = new SequenceCounter();
    }

    private SequenceCounter() {
    }

    public int getValue() {
        return value;
    }

    public void resetValue() {
        this.value = 0;
    }
}
