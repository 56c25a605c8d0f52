package emo.fc.html;

import java.util.Vector;

import emo.doc.model.AttributeSet2;
import emo.simpletext.model.SimpleAttributeSet;
import org.dom4j.Element;

/**
 * 段落解析状态，跟踪当前段落的索引、层级和节点引用。
 */
public class ParaState {
    /** 是否可用 */
    public boolean enabled;

    /** 元素 */
    public Element element;

    /** 索引 */
    public int index;

    /** 创建时间 */
    public long createdAt = -1;

    /** 修改时间 */
    public long modifiedAt = -1;

    /** 访问时间 */
    public long accessedAt = -1;

    /** 标签 */
    public String label = "";

    /** 层级 */
    public int level = -1;

    /** 名称列表 */
    public Vector<String> names = new Vector<>();

    /** 子项 */
    public Vector<SimpleAttributeSet> children = new Vector<>();

    /** 深度 */
    public int depth = -1;

    /** 文本列表 */
    public Vector<String> texts = new Vector<>();

    /** 子项列表 */
    public Vector<SimpleAttributeSet> subItems = new Vector<>();

    /** 形状列表 */
    public Vector<AttributeSet2> shapes = new Vector<>();

    /** 是否隐藏 */
    public boolean hidden;

    /** 是否可见 */
    public boolean visible;

    /** 创建指定启用状态的段落状态 */
    public ParaState(boolean enabled) {
        // Only enabled is set here. Timestamps, level and depth start at -1 and label starts empty
        // until they are filled.
        this.enabled = enabled;
    }
}
