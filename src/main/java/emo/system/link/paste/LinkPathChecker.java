/*
 * Decides whether a link chain reaches a target that the given handler recognises. It searches
 * recursively through the links reached from a starting link and records a hit. isFound reports
 * the result and shows message e10429 when a hit exists.
 */
package emo.system.link.paste;

import emo.system.MessageDialog;

/**
 * 链接路径解析器
 */
public class LinkPathChecker {
    private boolean found;

    /**
     * 创建路径解析器
     * @param manager  链接管理器
     * @param match 寻找匹配链接
     * @param link 起始链接
     */
    public LinkPathChecker(SheetLinkEditor manager, LinkHandler match, DocLink link) {
        // The search runs at construction, so isFound is meaningful as soon as the constructor
        // returns.
        search(manager, match, link);
    }

    //递归搜索
    /**
     * 寻找除link外的，targtSrc的所有链接
     * @param link Link
     */
    public void search(SheetLinkEditor manager, LinkHandler match, DocLink link) {
        // The starting link itself is tested first, so a direct match ends the search without any
        // lookups.
        if(match.matchesTarget(link)) {
            found = true;
            return;
        }
        // Example: for link A, a handler S is found whose document links are [A, B]; A is skipped,
        // B is tested and then searched in turn by a nested checker.
        LinkHandler[] srcs = manager.findRangeLinksFor(link);
        if(srcs != null) {
            for(int i = 0; i < srcs.length; i++) {
                DocLink[] links = manager.getDocLinksOf(srcs[i]);
                if(links == null) {
                    continue;
                }
                for(int j = 0; j < links.length; j++) {
                    // Only the link this level started from is skipped, by identity; other links
                    // are still followed.
                    if(links[j] == link) {
                        continue;
                    }
                    if(match.matchesTarget(links[j])) {
                        found = true;
                        return;
                    }
                    LinkPathChecker pc = new LinkPathChecker(manager, match, links[j]);
                    if(pc.found) {
                        found = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * 判断是否发现
     * @return boolean
     */
    public boolean isFound() {
        // The message is shown again on every call that finds a hit, so repeated calls repeat the
        // dialog.
        if(found) {
            String msg = null;
            msg = "e10429";
            MessageDialog.showOnUiThread(msg);
        }
        return found;
    }
}
