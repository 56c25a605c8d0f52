/*
 * String arrays of the chart wizard and chart editing texts, read by position: inserting or
 * reordering an entry shifts every later index, so the indexed items noted below move with it.
 */
package emo.resource.object.graphics;

/**
 * 图表向导与图表编辑用到的文字：撤销名称、向导各步的提示和默认名称
 */
public interface ChartWizardConstantsObj {

    // 图表编辑的撤销名称；第 3 项是数据区域提示的开头
    final static String[] CHART_UNDO = { "编辑图表", "插入图表", "删除图表", "数据区域引用" };

    // 图表各部分格式的撤销名称：图表区、绘图区、标题、坐标轴、图例、数据系列、图表
    final static String[] CHART_FORMAT_UNDO = { "图表区格式", "绘图区格式", "标题格式", "坐标轴格式", "图例格式",
            "数据系列格式", "设置图表格式" };

    // 第二步（系列）：系列的默认名称在第 9 项
    final static String[] STEP_TWO_2 = { "系列", "名称", "值", "分类(X)轴标志", "添加", "删除", "数据区域", "行", "列",
            "系列" };

    // 第三步：引用无效时的提示
    final static String[] STEP_THREE_1 = { "无效" };

    /**
     * One-entry array whose index 0 holds the title reference text.
     */
    final static String[] STEP_THREE_2 = { "标题引用" };

    // 第四步（位置）：图表工作表名称的前缀在第 5 项
    final static String[] STEP_FOUR = { "图表位置", "作为新工作表插入", "作为其中的对象插入", "完成", "取消", "图表" };
}
