/*
 * Base type for bridges: it holds the activity a bridge works against and turns a payload into the
 * shared success-result string.
 */
package com.peldelia.emp.client.core.component.bridge;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.result.ResultUtil;

/**
 * 全部Bridge的基类
 */
public class BaseBridge {
	protected BaseActivity context;

	public BaseActivity getContext() {
		return context;
	}

	public BaseBridge() {
		super();
	}

	public void setContext(BaseActivity context) {
		this.context = context;
	}

	public BaseBridge(BaseActivity context) {
		super();
		this.context = context;
	}

	/**
	 * Wraps content with ResultUtil and returns the wrapper's toString form, so bridge replies are
	 * text.
	 */
	public String getSuccessResult(String content) {
		return ResultUtil.getSuccessResult(content).toString();
	}
}
