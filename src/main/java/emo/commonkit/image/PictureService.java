package emo.commonkit.image;

import com.android.a.a.g;
import com.android.a.a.e.e;

import java.util.Iterator;

/**
 * 解析图片文件的服务
 */
public interface PictureService {
	public void dispose();

	/**
	 * 为总的服务器装配次要的配置<br/>
	 * 
	 * @param config
	 *            配置
	 */
	public void installConfig(IConfig config);

	/**
	 * 将配置从总的PictureService中移除
	 * 
	 * @param config
	 */
	public void uninstallConfig(IConfig config);

	/**
	 * 设置需要变色的颜色<br/>
	 *
	 * @param color
	 *            需要变色的颜色的数组
	 */
	public void setChangeColor(com.android.a.a.g[] color);
	
	/**
	 * 根據解析器，生成對應的配置
	 * 
	 * @param parser
	 *            图片解析器
	 * @return 配置
	 */
	public IConfig getConfig(PictureParser parser);
	/**
	 * 遍历目前所有注册在服务器中的解析器<br/>
	 * 
	 * @return 遍历对象
	 */
	public Iterator<PictureParser> iterate();
	/**
	 * 根据图片文件的路径获取图片的元信息<br/>
	 * 
	 * @param file
	 *            图片文件路径
	 * @return 图片的元信息
	 */
	public IMetedata getMetedata(String file);
	/**
	 * 图片的创建接口<br/>
	 * 
	 * @param filePath
	 * @param width
	 * @param height
	 * @param type
	 * @param crop
	 */
	public com.android.a.a.e.e getImage(String filePath, int width, int height, int type, double[] crop);
	
	/**
	 * 图片的创建接口
	 * 
	 * @param filePath
	 *            图片所在的文件路径
	 * @param width
	 *            期望宽度
	 * @param height
	 *            期望高度
	 * @param type
	 *            扫描质量
	 * @return 图片
	 */
	public com.android.a.a.e.e getImage(String filePath, int width, int height, int type);
}
