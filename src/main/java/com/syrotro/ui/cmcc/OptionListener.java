package com.syrotro.ui.cmcc;

/**
 * Callback for option changes from option panels.
 */
public interface OptionListener {

    /**
     * 选项改变
     *
     * @param optionType 选项模块，类型字段意义由各UI模块自行定义
     * @param argObject1 第一个参数
     */
    public void optionChanged(int optionType, Object argObject1, Object argObject2);

}
