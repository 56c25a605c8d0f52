package com.syrotro.utils;

public interface IConversionListener {

    /**
     * 转换结果
     * @param filePath 转换文件的路径
     * @param resultCode -1转换失败 0转换成功
     * @param message 结果描述
     */
     void onConversionResult(String filePath, int resultCode, String message);

     /**
      * Called only when the kit was started by doConversion4FirstBitmap, just before the matching
      * success call to onConversionResult; bitmap may be null if no page was drawn.
      */
     void onConversionResult4FirstBitmap(String filePath, Object bitmap);
    /**
     * 转换情况
     * @param progress 转换进度
     * @param message 更新描述
     */
     void onConversionUpdate(int progress, String message);

}
