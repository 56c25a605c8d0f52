package emo.commonkit.image;

import com.android.a.a.e.e;

/**
 * 图片文件解析器
 * 
 */
public interface PictureParser {
	/**
	 * 在不同模式下压缩质量使用的标志常量<br/>
	 * 
	 * @see #getImage(String, int, int, int, double[])
	 * @see #SCAN_FOR_PREVIEW
	 */
	public static byte SCAN_FOR_NORMAL = 0;
	/**
	 * 在不同模式下压缩质量使用的标志常量<br/>
	 * 
	 * @see #getImage(String, int, int, int, double[])
	 * @see #SCAN_FOR_NORMAL
	 */
	public static byte SCAN_FOR_PREVIEW = 1;
	
	/**
	 * 根據图片文件的路径获取图片的元信息
	 * @param filePath
	 * @return 图片的元信息
	 */
	public IMetedata getMetedata(String filePath);
	/**
	 * 通过字节数据获取图片的信息
	 * @param content
	 * @return 图片的元信息
	 */
	public IMetedata getMetedata(byte[] content);
	/**
	 * 图片的创建接口<br/>
	 *
	 * @param filePath 文件路径
	 * @param width 期望宽度
	 * @param height 期望高度
	 * @param mode 压缩质量模式
	 *            <ul>
	 *            <li>{@link #SCAN_FOR_NORMAL}</li>
	 *            <li>{@link #SCAN_FOR_PREVIEW}</li>
	 *            </ul>
	 * @param crop 裁剪参数
	 * @return 图片对象
	 */
	public com.android.a.a.e.e getImage(String filePath, int width, int height,
			int mode, double[] crop);
	/**
	 * 对解析器资源的释放
	 * 
	 */
	public void dispose();
}
