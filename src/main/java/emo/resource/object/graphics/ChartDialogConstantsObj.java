package emo.resource.object.graphics;

/**
 * 插入图表时示例数据的行列名称
 */
public interface ChartDialogConstantsObj {

    // 示例数据的列：四个季度
    final static String[] QUARTERS = { "第一季度", "第二季度", "第三季度", "第四季度" };

    // 示例数据的行：三个地区
    final static String[] WAY = { "东部", "西部", "北部" };
}
