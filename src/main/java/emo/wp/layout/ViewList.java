/*
 * Keeps layout views in a growable array ordered by the document offsets of their elements. A
 * cursor records the last index touched and seeds the searches in findIndexAt and putView. An
 * offset lookup goes through findIndexAt, which checks the tail first and then narrows a range
 * starting at the cursor. getViewForOffset then steps past hidden views and follows getNextFrag
 * chains. Insertions shift later entries with System.arraycopy and grow storage by at least 20
 * slots. Removals unlink, close and drop views, shrinking storage once more than 1000 slots are
 * spare.
 */
package emo.wp.layout;

import emo.api.text.view.FragmentSource;
import emo.iface.text.view.ViewCollection;
import emo.i.i.layout.LayoutView;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;

/**
 * 视图数据结构类。
 * <p>
 * 主要用于描文档布局中，快速定位、插入、删除视图。 
 */
public class ViewList implements FragmentSource, ViewCollection {

    // 视图的回话目录
    private LayoutView[] views;
    // 数据实际长度
    private int size;
    // 目录编辑当前位置
    private int cursor;

    // 目录的首位置
    private static final int MIN = 0;

    /**
     * 构造函数。
     */
    public ViewList() {
        // Starts with 20 empty slots and size 0.
        views = new LayoutView[20];
    }

    /**
     * 构造函数。
     * @param capitity
     *            初始大小。
     */
    public ViewList(int capitity) {
        views = new LayoutView[capitity];
    }

    /**
     * 清除目录中多余的空白项，只保留20个空位。
     */
    private void trim() {
        // Shrinks storage to size plus 20 slots and does nothing when the array is no longer than
        // that. For example, size 30 in 1100 slots becomes 50 slots.
        int newLength = size + 20;
        if (newLength >= views.length) {
            return;
        }
        LayoutView[] newViewList = new LayoutView[newLength];
        // 移动元素
        System.arraycopy(views, 0, newViewList, 0, size);
        views = newViewList;
    }

    /**
     * 定位offset所在的视图位于目录中的位置
     * @param offset
     *            目标位置
     * @param liner
     *            用于定位offset的模型
     * @return 大于等于0小于size的是目录定位到，其他的值是未找到
     */
    private int findIndexAt(long offset, Document2 liner) {
        // An empty list answers 0, which the lookups in this class reject because 0 is not below
        // size.
        if (size <= 0)
            return 0;
        // An offset beyond the last view's element end gives −1; an offset equal to that end maps
        // to the last index.
        long lastEnd = views[size - 1].getElemEnd(liner);
        // 首先判断offset是否超过目录的表尾。
        if (offset > lastEnd) {
            return -1;
        }

        // 判断offset是否是目录的表尾。
        if (lastEnd == offset) {
            return size - 1;
        }

        // 用二哈定位定位目标位置
        int min = 0;
        int max = size - 1;
        // The search starts at the cursor rather than the middle, so a lookup near the last
        // touched position can hit on the first probe.
        int mid = cursor;

        while (max >= min) {
            // 获取待测试元素的起始位置
            long start = views[mid].getElemStart(liner);
            if (start == offset) {
                // 与目标offset重合
                return mid;
            } else if (start > offset) {
                // 如果目标在mid前面
                // 先尝试测试min值，防止分配全部用于排除错误的元素
                if (views[min].getElemStart(liner) <= offset
                        && views[min].getElemEnd(liner) > offset) {
                    // 见的位置判断右移头部
                    return min;
                } else {
                    // 设置mid之前的元素成为待测试元素
                    max = mid - 1;
                    // 缩小min,比较max
                    min++;
                }
            } else {
                // 更新max结束值
                // 获取元素的结束位置
                long end = views[mid].getElemEnd(liner);
                // An offset equal to mid's end belongs to the next view, except at the last index.
                // With ends 10 and 20, offset 10 maps to index 1.
                if (end == offset) {
                    // 如果目标位于结束位置
                    // 如果当前不是最后一个元素，返回下一个元素
                    // 否则返回当前元素
                    int nextIndex = mid + 1;
                    return nextIndex < size ? nextIndex : mid;
                } else if (offset < end) {
                    // 如果目标在结束位置之前
                    // 说明正是本元素，记录结果
                    return mid;
                } else {
                    // 如果目标在mid之后
                    // 先尝试是否是max--位置作为唯一区间的查找，防止不必要的分配和移动
                    if (views[max].getElemStart(liner) <= offset
                            && views[max].getElemEnd(liner) > offset) {
                        return max;
                    } else {
                        // 设置mid之后的元素成为待测试元素
                        min = mid + 1;
                        // 缩小max
                        max--;
                    }
                }
            }
            // 重置mid至快速定位offset
            mid = (max + min) / 2;
        }
        // −1 once the range is empty without a match.
        return -1;
    }

    /**
     * 内部扩容处理
     */
    private void ensureCapacity(int incre) {
        // 至少扩容20个位置
        incre = incre < 20 ? 20 : incre;

        // Copies only the first size entries. A request of 2 is raised to 20, so 20 slots become
        // 40.
        LayoutView[] arr = views;
        views = new LayoutView[arr.length + incre];
        System.arraycopy(arr, 0, views, 0, size);
    }

    /**
     * 获取目录中指定位置的视图
     * @param index
     *            视图表中的位置
     * @return 序号不合法时返回null, 否则返回目录在该处的视图
     */
    @Override
    public LayoutView getAt(int index) {
        // 如果用表中位置超出视图表的范围
        if (index < 0 || index >= size) {
            // A valid read also moves the cursor, which changes where the next search starts.
            return null;
        }
        // 设置视图目录编辑游标位置。
        cursor = index;

        // 返回视图。
        return views[index];
    }

    /**
     * 获取offset位置对应的视图的视图
     * @param offset
     *            开始位置
     * @param liner
     *            用于确认offset位置的模型
     * @return 可能为null, 返回给定的offest对应的视图
     */
    @Override
    public LayoutView getViewForOffset(long offset, Document2 liner) {
        // 首先定位offset
        int index = findIndexAt(offset, liner);
        // 如果未定位到
        if (index < 0 || index >= size) {
            return null;
        } else {
            // 设置视图目录编辑游标位置。
            cursor = index;
        }

        LayoutView view = views[index];
        boolean specialView = false; // 是否处于被隐藏处或者分割块，注意分割块有可能不包含该位置。
        boolean beforeFrag = false; // 是否处于分割块的前面。

        // 如果视图在被隐藏区域
        if (view.isHidden()) {
            specialView = true;
        } else if (view.isFrag() && offset < view.getStartOffset(liner)) {
            // 或者当前是分割块，并且position不包含在分割块内，处于分割块的前面。
            specialView = true;
            beforeFrag = true;
        }

        // For a hidden view, or an offset before a fragment's start, it walks back from the cursor
        // to the first non-hidden view. It returns the last fragment in that view's getNextFrag
        // chain.
        if (specialView) {
            // 从cursor回退找到一个非隐藏的视图，或者分割块内包含的。
            for (int i = cursor - 1; i >= 0; i--) {
                // 取得第一种视图，在隐藏的后面，或者在分割的后面。
                LayoutView fView = views[i];

                // 不停的回退，找到非隐藏的视图
                if (fView.isHidden()) {
                    continue;
                }
                LayoutView nextFrag = null;
                while (true) {
                    // 判断是否包含position。
                    nextFrag = fView.getNextFrag();
                    if (nextFrag != null) {
                        fView = nextFrag;
                    } else {
                        break;
                    }
                }
                view = fView;
                specialView = false;
                break;
            }

            // 如果在分割块的前面，特殊处理，取得后面的合适视图。
            if (specialView) {
                // If nothing earlier qualifies, an offset before a fragment returns the view at
                // the cursor. A hidden view is replaced by the first non-hidden view after it, or
                // by null when every later view is hidden.
                if (beforeFrag) {
                    return views[cursor];
                }
                view = null;
                // 往前找到合适的视图。
                for (int i = cursor + 1; i < size; i++) {
                    // 取得隐藏视图的非隐藏表的下一个视图。
                    LayoutView sView = views[i];
                    //非隐藏
                    if (!sView.isHidden()) {
                        view = sView;
                        break;
                    }
                }
            }
            return view;
        } else {
            // 判断是否包含position。
            LayoutView nextFrag = view;
            // Otherwise the view and then each following fragment is tested with containPosition.
            // If none contains the offset, the view at the cursor is returned.
            if (nextFrag.containPosition(offset, false)) {
                return nextFrag;
            }
            while (true) {
                // 判断是否包含position。
                nextFrag = nextFrag.getNextFrag();
                if (nextFrag == null) {
                    break;
                }
                if (nextFrag.containPosition(offset, false)) {
                    return nextFrag;
                }
            }
            // 至少不会返回null的情况
            return views[cursor];
        }
    }

    /**
     * 获取offset位置对应的视图的视图
     * @param element
     *            目标元素
     * @param liner
     *            用于确认offset位置的模型
     * @return 可能为null, 返回给定的offest对应的视图
     */
    @Override
    public LayoutView getViewForElement(Paragraph element, Document2 liner) {
        // Returns a view only when the view found at the element's start offset belongs to that
        // element; a neighbour's view yields null.
        int index = findIndexAt(element.getStartOffset(liner), liner);
        // 如果未定位到
        if (index < 0 || index >= size) {
            return null;
        }
        // 如果是只判断为该元素的视图
        return views[index].getElement() == element ? views[index] : null;
    }

    /**
     * 在目录中删除区间内的视图。
     * @param index
     *            区间起始位置。
     * @param number
     *            删除的视图个数。
     */
    @Override
    public void removeRange(int index, int number) {
        // Invalid requests are ignored as a whole. For example, index 3 and number 4 on size 6
        // does nothing, since 7 > 6.
        if (index < 0 || index >= size || number <= 0
                || index + number > size) {
            return;
        }
        for (int i = index, n = index + number; i < n; i++) {
            // Each removed view is unlinked from its previous and next views, and its fragment
            // chain is closed before the view itself.
            LayoutView preView = views[i].getPreView();
            if (preView != null) {
                preView.setNextView(null);
            }
            LayoutView nextView = views[i].getNextView();
            if (nextView != null) {
                nextView.setPreView(null);
            }

            LayoutView next = views[i].getNextFrag();
            while (next != null) {
                LayoutView temp = next.getNextFrag();
                next.close();
                next = temp;
            }
            views[i].close();
            views[i] = null;
        }
        // Shifts the tail over the gap and nulls the freed slots. For example, size 10, index 2,
        // number 3 moves entries 5..9 to 2..6 and clears 7..9.
        System.arraycopy(views, index + number, views, index, size - index
                - number);
        for (int i = size - number; i < size; i++) {
            views[i] = null;
        }
        size -= number;

        // 需要设置游标文档编辑的游标至index之前
        cursor = (index > 1) ? index - 1 : 0;

        // 清除多余的空白项
        if (views.length - size > 1000) {
            // Trims only when more than 1000 slots are spare.
            trim();
        }
    }

    /**
     * 在指定序号插入对象，同时将原来的后继的对象全部后缀一位。
     * 指定编号不合法时可能抛数字边界出错。
     * @param index
     *            插入的位置序号。
     * @param view
     *            插入的对象
     */
    public void insert(int index, LayoutView view) {
        // Null views are ignored.
        if (view == null) {
            return;
        }

        // Growing when size + 1 reaches the length leaves a free slot after the insert, which
        // append relies on when it writes views[size].
        if (size + 1 >= views.length) {
            ensureCapacity(2);
        }

        // On an empty list any index becomes 0. An index above size makes size − index negative,
        // so nothing is inserted.
        index = size > 0 ? index : 0;

        if (size - index >= 0) {
            // 移动数据
            System.arraycopy(views, index, views, index + 1, size - index);
            views[index] = view;
            size++;

            // 设置游标到当前编辑位置
            cursor = index;
        }
    }

    /**
     * 在指定位置插入一组视图。 注意!该函数不进行视图合法性判断。
     * @param index
     *            起始插入位置
     * @param views
     *            新的视图列表。
     */
    @Override
    public void insertAll(int index, LayoutView[] views) {
        // No ordering or null checks are made.
        int blength = views.length;
        if (blength <= 0) {
            return;
        }

        if (size + blength >= this.views.length) {
            // Grows by max(blength, 20): 5 views into 20 slots holding 18 grows storage to 40.
            ensureCapacity(blength);
        }

        index = size > 0 ? index : 0;

        if (size - index >= 0) {
            // 移动数据
            System.arraycopy(this.views, index, this.views, index + blength,
                    size - index);

            System.arraycopy(views, 0, this.views, index, blength);

            size += blength;

            // 设置游标到当前编辑位置
            cursor = index;
        }
    }

    /**
     * 将元素对应的视图放入目录，目录中已有该元素的视图时将其替换。
     */
    @Override
    public void putView(Paragraph ele, LayoutView view, Document2 lin) {
        // 目录为空，直接插入即可
        if (size <= 0) {
            // An empty list takes the view directly.
            insert(0, view);
            return;
        }

        // 定位ele所在offset
        long offset = ele.getStartOffset(lin);
        // 判断offset是否在目录的开头之前
        if (offset < views[MIN].getElemStart(lin)) {
            // An element starting before the first view goes to the front; one starting past the
            // last view's end is appended.
            insert(MIN, view);
            return;
        } else if (offset > views[size - 1].getElemEnd(lin)) { // offset是否大于表尾的结束位置。
            append(view);
            return;
        }

        // 定位ele的位置 min<=offest<max
        int min = MIN;
        int max = size - 1;
        // Keeps mid inside the range and stops once min and max are at most one apart, then places
        // the offset in min, in max, or after max. Example: starts 0, 10, 20, ends 10, 20, 30,
        // offset 15, cursor 0 ends at min 1, max 2, and 15 < 20 gives index 1.
        int mid = cursor;

        int index = 0;
        while (max >= min) {
            // 获取待测试元素的起始位置
            long pos = views[mid].getElemStart(lin);

            if (pos > offset) {
                // 元素的位置晚于offset
                // 缩小区间的结束位置
                max = mid;
            } else if (pos < offset) {
                // 元素的位置早于offset
                // 缩小区间的开始位置
                min = mid;
            } else {
                // 如果找到元素的位置
                index = mid;
                break;
            }

            // 判断是否需要进一步缩小区间
            if (max - min > 1) {
                // 缩小搜索范围继续查找
                mid = (max + min) / 2;
                continue;
            }

            // 此时区间只有两个元素了，记住没插入到一个新元素时min会与max相同
            // 判断是否位于第一个元素中
            if (offset < views[min].getElemEnd(lin)) {
                index = min;
            } else if (offset < views[max].getElemEnd(lin)) {
                // 判断是否位于第二个元素中
                index = max;
            } else {
                // 此时说明offset应处于两个视图之间，此时应将视图插入到second的位置上
                index = max + 1;
            }
            break;
        }

        // 判断是否此时的index落于原来的目录中
        if (index < size) {
            // A view of the same element is replaced in place; the old view is dropped without
            // close. A different element is inserted before it.
            if (views[index].getElement() == ele) {
                // 如果位于原目录中的视图的元素同当前正在插入值相同，则说明产生冲突，将原视图替换
                views[index] = view;
            } else {
                // 如果两个元素不同，则直接插入
                insert(index, view);
            }
        } else {
            // An index equal to size means after every view.
            append(view);
        }
    }

    /**
     * 将视图添加到目录末尾。注意!该函数不进行视图合法性判断 <b>注意!因为正确的视图列表应是key值逐渐增大</b>
     * @param view
     *            新的视图。
     */
    @Override
    public void append(LayoutView view) {
        // 放入表尾。
        views[size] = view;
        // 设置视图目录编辑游标位置。
        cursor = size;
        // 表满时扩容。
        if (++size >= views.length) {
            // Growing as soon as the last slot is filled keeps a free slot for the next write.
            ensureCapacity(20);
        }
    }

    /**
     * 删除元素ele。
     * @param ele
     *            被删除的元素。
     * @param liner
     *            定义该元素的模型
     */
    @Override
    public void removeElement(Paragraph ele, Document2 liner) {
        // Removes one view, and only when the view at the element's start offset belongs to that
        // element.
        int index = findIndexAt(ele.getStartOffset(liner), liner);
        // 如果未定位到
        if (index < 0 || index >= size) {
            return;
        }
        // 如果是只判断为该元素的视图
        if (views[index].getElement() != ele) {
            return;
        }
        // 删除一个视图
        removeRange(index, 1);
    }

    /**
     * 当文档对象释放时，所有视图会做一些处理。
     */
    @Override
    public void dispose() {
        // Views of type 7 are closed and all others disposed; every slot is nulled and the array
        // itself released.
        for (int i = 0; i < size; i++) {
            if (views[i] != null) {
                if (views[i].getType() == 7) {
                    views[i].close();
                } else {
                    views[i].dispose();
                }
            }
            views[i] = null;
        }
        views = null;
    }

    /**
     * 查找并返回指定位置对应于视图表中的位置。
     * @param offset
     *            开始位置
     * @return 找到时返回>=0的序号，超出表尾时返回-1。
     */
    @Override
    public int findIndex(long offset, Document2 liner) {
        // Passes findIndexAt's result through unchanged, including its 0 for an empty list.
        return findIndexAt(offset, liner);
    }

    /**
     * 返回视图的实际大小。
     */
    @Override
    public int size() {
        return size;
    }

    /**
     * 清除目录中的所有视图。
     */
    @Override
    public void clear() {
        // 回收之前的视图
        for (int i = 0; i < size; i++) {
            // Unlike dispose, every view here gets dispose, type 7 included, and the array is kept
            // so the list can be refilled.
            if (views[i] != null) {
                views[i].dispose();
            }
            views[i] = null;
        }
        size = 0;
        // Resetting the cursor makes the next search start at the front.
        cursor = 0;

    }

    /** Appends view at the end (ViewCollection). */
    @Override
    public void add(LayoutView view) {
        append(view);
    }

    /** The view at index (ViewCollection). */
    @Override
    public LayoutView get(int index) {
        return getAt(index);
    }

    /** The number of views (ViewCollection). */
    @Override
    public int getCount() {
        return size;
    }

    /** Disposes the views and releases the storage (ViewCollection). */
    @Override
    public void release() {
        dispose();
    }

    /** The view at index; null when index is out of range (same as getAt). */
    public LayoutView getView(int index) {
        return getAt(index);
    }
}
