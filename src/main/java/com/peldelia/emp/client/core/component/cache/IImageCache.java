package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.android.volley.toolbox.NetworkImageView;

import java.util.Map;

public interface IImageCache {

	/**
	 * 通过URL获取图片对象
	 * 
	 * @param url
	 */
	Bitmap getImage(String url);

	/**
	 * 加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param defaultImageResId
	 */
	void loadImage(NetworkImageView imageView, String url, int defaultImageResId);
	/**
	 *  
	 * 功能描述：加载图片
	 *
	 * @param imageView   控件
	 * @param url         图片的获取路径
	 * @param defaultImageResId 默认的图片
	 * @param needCut      是否需要做圆角处理
	 * @param color        圆角的颜色
	 *
	 */
	void loadImage(NetworkImageView imageView, String url, int defaultImageResId,boolean needCut, JSONArray color);	
	
	
	/**
	 * 设置缓存用途的内存大小设置
	 * 
	 * @param memSize
	 */
	void setMemoryCacheSize(int memSize);

	/**
	 * 设置缓存用途的文件大小设置
	 * 
	 * @param fileSize
	 */
	void setFileCacheSize(int fileSize);

	/**
	 * 清理指定的缓存文件
	 * 
	 * @param cacheType
	 *            缓存类型
	 * @param packageName
	 *            清理指定包名的缓存
	 */
	void clear(int cacheType, String packageName);

	/**
	 * 设置背景图片
	 * 
	 * @param toView
	 * @param url
	 */
	void setViewsBackGround(final View toView, String url);

	/**
	 * 设置背景图片
	 * 
	 * @param toView
	 * @param url
	 * @param isCache
	 *            是否缓存图片
	 */
	void setViewsBackGround(final View toView, String url, boolean isCache);
	
	/**
	 * 设置背景图片
	 * @param toView
	 * @param url             
	 * @param imgWidth
	 * @param imgHeight
	 * @param degreeRadius
	 * @param defaultImageId
	 */
	void setViewsBackGround(final View toView, String url, int imgWidth,
			int imgHeight, int degreeRadius, int defaultImageId);
	
	/**
	 *  设置背景图片，可指定默认图片地址
	 */
	void setViewsBackGround(View view,String url,String defaultUrl,String isMainViewThread);

	/**
	 * 从本地获取指定的图片
	 * 
	 * @param imageDir
	 *            远程图片地址
	 * @param ctx
	 *            context上下文
	 * @param isCache
	 *            是否缓存
	 * @return 返回Bitmap的图片
	 */
	Bitmap getBitmapFromLocal(String imageDir, Context ctx, boolean isCache);

	/**
	 * 删除缓存中的图片
	 * 
	 * @param url
	 * @param deleThis
	 */
	void removeImage(String url, int deleThis);

	/**
	 * 获取所有的图片内容
	 * 
	 */
	Map<String, Bitmap> getMemoryCache();

}
