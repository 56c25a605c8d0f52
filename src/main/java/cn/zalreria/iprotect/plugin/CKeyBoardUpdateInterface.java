package cn.zalreria.iprotect.plugin;

/**
 * 安全键盘输入变化的通知：fun 为页面回调函数名，name 为键盘名，nInputStatus 为已输入的长度
 */
public interface CKeyBoardUpdateInterface {
	void update(String fun, String name, int nInputStatus);
}
