/*
 * Holds path constants; the clipart fragment is wrapped in the platform file separator, read once
 * at load.
 */
package emo.resource.error;

public interface PathStrings {
    /**
     * 文件路径的分隔符
     */
    public static final String fileSeparator = System.getProperty("file.separator");
    /**
     * 剪贴图的路径
     */
    public static final String clipartPath = fileSeparator + "Clipart"
            + fileSeparator;
}
