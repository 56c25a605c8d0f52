/*
 * Holds one download request (a URL, a destination and a progress callback) and passes itself to
 * the shared DownFileManagerBridge singleton, which turns start, restart and stop into commands
 * for DownFileService. The fileName value serves as the full destination path: the service splits
 * it at the last slash, and broadcasts are matched back to this object by it.
 */
package com.peldelia.emp.client.core.component.downfile;

import com.peldelia.emp.client.core.BaseActivity;

public class DownFile {
	private BaseActivity context;
	private String url;
	private String fileName;
	private DownFileProcess process;
	private DownFileManagerBridge manger;

	public DownFile(BaseActivity context, String url, String fileName,
			DownFileProcess process) {
		this.context = context;
		this.process = process;
		this.url = url;
		this.fileName = fileName;
	}

	public void start() {
		manger = DownFileManagerBridge.getInstance(context);
		manger.start(this);
	}

	public void reStart() {
		manger = DownFileManagerBridge.getInstance(context);
		manger.restart(this);
	}

	public void stop() {
		manger = DownFileManagerBridge.getInstance(context);
		manger.stop(this);
	}

	/**
	 * The callback is replaced before the bridge sees this object, so a duplicate-start failure or
	 * later broadcasts for this path reach the new process.
	 */
	public void start(DownFileProcess process) {
		manger = DownFileManagerBridge.getInstance(context);
		this.process = process;
		manger.start(this);
	}

	public DownFileProcess getProcess() {
		return process;
	}

	public void setProcess(DownFileProcess process) {
		this.process = process;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
