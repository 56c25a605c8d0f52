/*
 * Callback FileShareAdapter invokes with the tapped AppInfo and its row position.
 */
package com.syrotro.vivo.txtreader.share;

public interface OnAppInfoClickListener {
    public void onItemClick(AppInfo appInfo, int position);
}
