package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.Intent;

/**
 * Activity帮助类
 * 提供打开Activity，同时关闭历史记录的方法
 */
public class ActNoHistory{

	/**
	 * 启动Activity,同时关闭历史记录
	 * @param c 当前Context
	 * @param className 目标Activity的类名
	 */
	public static void go(Context c, String className){
		// An empty class name starts nothing, so getIntent's null result never reaches
		// startActivity.
		if(Tools.isStrEmpty(className)){
			return;
		}
		c.startActivity(getIntent(c,className));
	}

	/**
	 * 启动Activity,同时关闭历史记录
	 *  @param c 当前Context
	 *  @param cls 目标Activity的类
	 */
	public static void go(Context c, Class<?> cls){
		c.startActivity(getIntent(c, cls));
	}

	/**
	 * 获取Activity的Intent,
	 * Intent设置了Intent.FLAG_ACTIVITY_CLEAR_TOP，
	 * 意味着将会关闭目标Activity之上的弹栈历史。
	 * 
	 * @param c 当前Context
	 * @param className 目标Activity的类名
	 * @return Activity的Intent对象,类名为空时返回null
	 */
	public static Intent getIntent(Context c, String className){
		if(Tools.isStrEmpty(className)){
			return null;
		}
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setClassName(c, className);
		// CLEAR_TOP finishes every activity above an existing instance of the target instead of
		// stacking a second copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}

	/**
	 * 获取Activity的Intent,
	 * Intent设置了Intent.FLAG_ACTIVITY_CLEAR_TOP，
	 * 意味着将会关闭目标Activity之上的弹栈历史。
	 * 
	 * @param c 当前Context
	 * @param cls 目标Activity的类
	 * @return Activity的Intent对象
	 */
	public static Intent getIntent(Context c, Class<?> cls){
		// Unlike the String overload, there is no empty check here, so a null class is passed on
		// as is.
		Intent intent = new Intent(c, cls);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
}
