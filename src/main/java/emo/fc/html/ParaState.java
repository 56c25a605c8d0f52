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

    /*
     * The state of a field while its runs are read or written: its kind and code, where its
     * start, separator and end marks fall, its instruction text and the runs of its code and
     * result. The readers and writers each keep their own members of it.
     */

    /** Field kind (the field code number of the instruction). */
    public int fieldType;
    public int code;
    /** Which mark was read last: 19 start, 20 separator, 21 end. */
    public int stage;
    public int kind;

    /** Whether the field code is recognised. */
    public boolean recognized;

    /** Offsets of the start, separator and end marks; -1 while not met. */
    public long startPos = -1;
    public long separatorPos = -1;
    public long endPos = -1;

    /** The instruction text of the field. */
    public String instruction = "";

    /** Pieces of the instruction and of the result, with the attributes of their runs. */
    public Vector<String> resultTexts = new Vector<>();
    public Vector<String> runTexts = new Vector<>();
    public Vector<SimpleAttributeSet> attrs = new Vector<>();
    public Vector<SimpleAttributeSet> runAttrs = new Vector<>();
    public Vector<AttributeSet2> attributeSets = new Vector<>();

    /** The elements that carry the form field data and the field data of the field. */
    public Element formFieldData;
    public Element pendingText;
}
