/*
 * Callbacks for download progress, the finished file, and failures with a code.
 */
package com.peldelia.emp.client.core.component.downfile;

import java.io.File;

public interface DownFileProcess {
	public void loading(int max, int progress);

	public void onSuccess(File t);

	public void onFailure(int type, String strMsg);
}
