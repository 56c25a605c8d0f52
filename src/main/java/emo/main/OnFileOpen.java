package emo.main;

import app.wp.control.EWord;

/**<br>
 * 功能:EWord文件打开<br>
 */

public interface OnFileOpen
{

    /**<br>
     * 描述 - WP文件打开<br>
     */
    void onWpOpenEnd(EWord wordCanvas0);
    
    /**<br>
     * 描述 -UI初始化<br>
     */
    void onInitUI();
}
