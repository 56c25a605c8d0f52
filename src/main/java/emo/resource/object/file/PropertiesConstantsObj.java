/*
 * Supplies the labels for a document properties view: summary field names, custom value types,
 * table column titles and yes/no choices.
 */
package emo.resource.object.file;

/**
 * Interface fields are implicitly public, static and final.
 */
public interface PropertiesConstantsObj {

    //"摘要信息"
    final static String[] NAME_ARRAY = { "办公室", "编辑者", "布置", "部门", "参考", "出版商", "打字员", "电话号码", "工作组",
        "记录日期", "记录者", "检查者", "接收自", "科室", "客户", "目标", "内容", "所有者", "完成日期",
        "文档编号", "项目", "用途", "邮局", "语言", "源", "转发到", "状态"};

    //"自定义信息"
    final static String[] TYPE_ARRAY = { "文本", "日期", "数字", "是或否" };
    final static String[] HEADER_STRING = { "名称", "值", "类型", "" };

    final static String[] YES_OR_NO = { "是", "否" };

    final static String[] TABLE_HEADER = { "序号", "图标", "文件名", "文件路径" };
}
