package com.peldelia.emp.client.core.nativeAbility.myvideo;

/**
 * 视频播放器的事件接口：默认什么也不做，页面模型按需覆盖
 */
public class IPlayerImpl {

	/** 开始（或继续）播放 */
	public void onPlay() {
		// 默认不处理
	}

	/** 暂停 */
	public void onPause() {
		// 默认不处理
	}

	/** 播放结束 */
	public void onComplete() {
		// 默认不处理
	}

	/** 播放出错，what 为 MediaPlayer 的错误码 */
	public void onError(int what) {
		// 默认不处理
	}

	/** 切换全屏（true）或退出全屏（false） */
	public void onFullScreen(boolean fullScreen) {
		// 默认不处理
	}
}
