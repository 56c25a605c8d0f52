/*
 * Callback through which controls ask the hosting frame to close the panel.
 */
package com.syrotro.ui.control;

public interface IFrameAction {
    /**
     * 关闭面板
     */
    void panelHide();
}
