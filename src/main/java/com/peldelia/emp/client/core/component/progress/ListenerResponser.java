/*
 * Abstract receiver that keeps the ProgressListener it was built with and leaves the handling of
 * progress, completion and failure payloads to subclasses.
 */
package com.peldelia.emp.client.core.component.progress;

/**
 * 进度监听的响应者：接收 ProgressListener 转来的进度、完成与失败
 */
public abstract class ListenerResponser {

	protected final ProgressListener listener;

	public ListenerResponser(ProgressListener listener) {
		this.listener = listener;
	}

	public ProgressListener getListener() {
		return listener;
	}

	public abstract void onProcess(Object o);

	public abstract void onComplete(Object o);

	public abstract void onFailure(Object o);
}
