package com.syrotro.utils;

/**
 * Only one file converts at a time; calls made while isRunning is true are rejected through the
 * listener.
 */
public interface IOfficeToPictureKit {

    /**
     * 设置转换结果回调
     * @param appTransportInterface
     */
     void setConversionListener(IConversionListener appTransportInterface);

    /**
     * 单个执行文件转换（请等待需转换文件回调完成后再执行这个方法）
     * @param officePath 需要转换的文件路径 （绝对路径）
     */
     void doConversion4FirstBitmap(String officePath);


    /**
     * 查看队列是否继续执行
     * @return 是否执行
     */
     boolean isRunning();

    /**
     * 取消转换
     */
     void cancel();
}
