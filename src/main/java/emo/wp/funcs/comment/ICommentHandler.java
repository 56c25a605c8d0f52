package emo.wp.funcs.comment;

import com.android.a.a.p;

import emo.editor.control.EditableObject;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.InsetLayoutNode;
import emo.simpletext.control.STWord;

/**
 * 批注对外提供的handler接口。
 */
public interface ICommentHandler {

    /**
     * 得到所有批注
     * @return 批注数组
     */
    public EditableObject[] getWordComments();

    /**
     * 得到start offset 和 end offset之间的所有批注
     * @return 批注数组
     */
    public EditableObject[] getWordComments(long start, long end);

    /**
     * 得到指定作者的所有批注
     * @return 批注数组
     */
    public EditableObject[] getWordComments(String creatName);

    /**
     * 根据offset 删除或者隐藏批注
     * @param Offset 开始位置的offset
     * @param end 结束位置的offset
     * @param isdelete	true表示删除，false表示隐藏
     */
    public void deleteComment(long Offset, long end, boolean isdelete);

    /**
     * 删除全部批注
     */
    public void deleteAllComments(STWord table);

    /**
     * 跳到下一条批注
     */
    public int nextComment(long caretPos);

    /**
     * 跳到上一条批注
     */
    public int previousComment(long caretPos);

    /**
     * 创建新批注
     * @return 新批注
     */
    public EditableObject creatWordComment(STWord table, long start,long end);


    /**
     * 编辑批注
     */
    public void editComment(STWord table, long start, long end);

    /**
     * 删除所有可见批注
     */
    public void deleteShowComments(STWord table);

    /**
     * 绘制批注
     */
    public void paintComments(p g, long startOffset, long endOffset, STWord table, Document2 doc,
                                     ViewBounds rect, InsetLayoutNode root, float offsetX, float offsetY, float factor);
}
