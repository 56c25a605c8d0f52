package emo.resource.object.graphics;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 自选图形相关的名称常量
 */
public interface PopupConstantsObj {

    // 基本形状
    String[] key1 = {"矩形", "平行四边形", "梯形", "菱形", "圆角矩形", "八边形", "等腰三角形", "右三角形",
            "椭圆", "六边形", "十字形", "五边形", "圆柱形", "立方体", "棱台", "折角形", "笑脸", "同心圆",
            "\"禁止\"标记", "空心圆弧", "心形", "闪电形", "太阳形", "新月形", "弧形",
            "双中括号", "双大括号", "缺角矩形", "左中括号", "右中括号", "左大括号", "右大括号", "导管", "双向导管", "错误图形"
    };
    /**
     * 箭头-28个
     */
    String[] key33 = {"右箭头", "左箭头", "上箭头", "下箭头", "左右箭头", "上下箭头", "十字箭头", "丁字箭头",
            "圆角右箭头", "手杖形箭头", "直角双向箭头", "直角上箭头", "左弧形箭头", "右弧形箭头", "下弧形箭头", "上弧形箭头", "虚尾箭头",
            "燕尾形箭头", "五边形", "燕尾形", "右箭头标注", "左箭头标注", "上箭头标注", "下箭头标注",
            "左右箭头标注", "上下箭头标注", "十字箭头标注", "环形箭头标注"
    };
    /**
     * 流程图-28个
     */
    String[] key61 = {"流程图: 过程", "流程图: 可选过程", "流程图: 决策", "流程图: 数据", "流程图: 预定义过程", "流程图: 内部贮存", "流程图: 文档", "流程图: 多文档", "流程图: 终止", "流程图: 过程准备", "流程图: 手工输入", "流程图: 手工操作", "流程图: 联系", "流程图: 离页连接符", "流程图: 卡片", "流程图: 资料带", "流程图: 汇总连接", "流程图: 或者", "流程图: 对照", "流程图: 排序", "流程图: 摘录", "流程图: 合并", "流程图: 库存数据", "流程图: 延期", "流程图: 顺序访问存储器", "流程图: 磁盘", "流程图: 直接访问存储器", "流程图: 显示"
    };
    /**
     * 星与旗帜-16个
     */
    String[] key89 = {"爆炸形 1", "爆炸形 2", "十字星", "五角星", "八角星", "十六角星", "二十四角星", "三十二角星", "上凸带形", "前凸带形", "上凸弯带形", "前凸弯带形", "竖卷形", "横卷形", "波形", "双波形"
    };

    /**
     * 线条-6个
     */
    String[] key105 = {"直线", "箭头", "双箭头", "曲线", "不规则曲线", "自由曲线"};
    /**
     * 连接线-9个
     */
    String[] key111 = {"直连接线", "直箭头连接线", "直双箭头连接线", "肘形连接线", "肘形箭头连接线", "肘形双箭头连接线", "曲线连接线", "曲线箭头连接线", "曲线双箭头连接线"
    };
    /**
     * 标注-22个
     */
    String[] key120 = {"矩形标注", "圆角矩形标注", "椭圆标注", "云形标注", "线形标注 1", "线形标注 2", "线形标注 3", "线形标注 4", "线形标注 1(带强调线)", "线形标注 2(带强调线)", "线形标注 3(带强调线)", "线形标注 4(带强调线)", "线形标注 1(无边框)", "线形标注 2(无边框)", "线形标注 3(无边框)", "线形标注 4(无边框)", "线形标注 1(带边框和强调线)", "线形标注 2(带边框和强调线)", "线形标注 3(带边框和强调线)", "线形标注 4(带边框和强调线)", "批注", "控制传递"
    };
    /**
     * 阴影样式-20个
     */
    String[] key140 = {"阴影样式 1", "阴影样式 2", "阴影样式 3", "阴影样式 4", "阴影样式 5", "阴影样式 6", "阴影样式 7", "阴影样式 8", "阴影样式 9", "阴影样式 10", "阴影样式 11", "阴影样式 12", "阴影样式 13", "阴影样式 14", "阴影样式 15", "阴影样式 16", "阴影样式 17", "阴影样式 18", "阴影样式 19", "阴影样式 20"
    };
    /**
     * 三维样式-20个
     */
    String[] key160 = {"三维样式 1", "三维样式 2", "三维样式 3", "三维样式 4", "三维样式 5", "三维样式 6", "三维样式 7", "三维样式 8", "三维样式 9", "三维样式 10", "三维样式 11", "三维样式 12", "三维样式 13", "三维样式 14", "三维样式 15", "三维样式 16", "三维样式 17", "三维样式 18", "三维样式 19", "三维样式 20"
    };
    /**
     * 虚线线型-8个
     */
    String[] key180 = {"实线", "圆点线", "方点线", "虚线", "点虚线", "长虚线", "长点虚线", "长双点虚线"
    };
    /**
     * 箭头样式-6个
     */
    String[] key188 = {"无箭头", "箭头", "开箭头", "燕尾箭头", "菱形箭头", "椭圆箭头"
    };
    /**
     * 左侧箭头尺寸-9个
     */
    String[] key194 = {"左箭头大小 1", "左箭头大小 2", "左箭头大小 3", "左箭头大小 4", "左箭头大小 5", "左箭头大小 6", "左箭头大小 7", "左箭头大小 8", "左箭头大小 9"
    };
    /**
     * 右侧箭头尺寸-9个
     */
    String[] key203 = {"右箭头大小 1", "右箭头大小 2", "右箭头大小 3", "右箭头大小 4", "右箭头大小 5", "右箭头大小 6", "右箭头大小 7", "右箭头大小 8", "右箭头大小 9"
    };
    /**
     * 连接类型-3个
     */
    String[] key224 = {"直线(S)", "肘形(E)", "曲线(C)"};

    /**
     * 动作按钮-12个
     */
    String[] key227 = {"动作按钮: 自定义", "动作按钮: 第一张", "动作按钮: 帮助", "动作按钮: 信息", "动作按钮: 后退或前一张", "动作按钮: 前进或后一张", "动作按钮: 开始", "动作按钮: 结束", "动作按钮: 返回", "动作按钮: 文档", "动作按钮: 声音", "动作按钮: 电影"
    };
    /**
     * 文字形状-40个
     */
    String[] key239 = {"普通文字", "八边形", "正三角形", "倒三角形", "倒 V 形", "正 V 形", "顺时针", "逆时针",
            "细上弯弧", "细下弯弧", "细环形", "细旋钮形", "粗上弯弧", "粗下弯弧", "粗环形", "粗旋钮形",
            "左牛角形", "右牛角形", "两端下垂", "两端上挑", "波形 1", "波形 2", "双波形 1", "双波形 2",
            "腰鼓", "朝鲜鼓", "陀螺形", "桥形", "山形", "槽形", "单地道", "双地道", "左近右远", "左远右近",
            "正梯形", "倒梯形", "左领章", "右领章", "前近后远", "前远后近"};

    /**
     * 各图形的名称，空字符串表示该位置没有名称
     */
    String[] KEY0 = {"曲线", "矩形", "圆角矩形", "椭圆", "菱形", "等腰三角形", "右三角", "平行四边形",
            "梯形", "六边形", "八边形", "十字形", "五角星", "右箭头", "", "五边形", "立方体",
            "", "十六角星", "弧形", "直线", "缺角矩形", "圆柱形", "同心圆",
            "", "", "", "", "", "", "",
            "直线连接线", "肘形连接线", "肘形连接线",
            "肘形连接线", "肘形连接线", "曲线连接线", "曲线连接线", "曲线连接线", "曲线连接线",
            "线形标注 2(无边框)", "线形标注 3(无边框)", "线形标注4(无边框)",
            "线形标注 2(带强调线)", "线形标注 3(带强调线)", "线形标注 4(带强调线)",
            "线形标注 2", "线形标注 3", "线形标注 4",
            "线形标注 2(带边框和强调线)", "线形标注 3(带边框和强调线)", "线形标注 4(带边框和强调线)",
            "前凸带形", "上凸带形", "燕尾形", "正五边形", "\"禁止\"标记", "八角星", "十六角星",
            "三十二角星", "矩形标注", "圆角矩形标注", "椭圆形标注", "波形",
            "折角形", "左箭头", "下箭头", "上箭头", "左右箭头", "上下箭头", "爆炸形1",
            "爆炸形2", "闪电形", "心形", "", "十字箭头", "左箭头标记", "右箭头标记",
            "上箭头标记", "下箭头标记", "左右箭头标记", "上下箭头标记", "十字箭头标注",
            "棱台", "左中括号", "右中括号", "左大括号", "右大括号", "直角双向箭头",
            "直角上箭头", "圆角右箭头", "二十四角星", "虚尾箭头", "燕尾形箭头", "空心弧",
            "笑脸", "竖卷形", "横卷形", "环形箭头", "", "手杖形箭头", "左弧形箭头", "右弧形箭头",
            "下弧形箭头", "上弧形箭头", "云形标注", "前凸弯带形", "上凸弯带形","流程图: 过程", "流程图: 决策",
            "流程图: 数据", "流程图: 预定义过程", "流程图: 内部贮存", "流程图: 文档",
            "流程图: 多文档", "流程图: 终止", "流程图: 准备", "流程图: 人工输入",
            "流程图: 人工操作", "流程图: 联系", "流程图: 卡片", "流程图: 资料带",
            "流程图: 汇总连接", "流程图: 或者", "流程图: 对照", "流程图: 排序",
            "流程图: 摘录", "流程图: 合并", "", "流程图: 库存数据", "流程图: 顺序访问存储器", "流程图: 磁盘",
            "流程图: 直接访问存储器", "流程图: 显示", "流程图: 延期", "普通文字", "八边形", "正三角形",
            "倒三角形", "倒V形", "正V形", "顺时针", "逆时针", "细上弯弧", "细下弯弧", "细环形", "细旋钮形",
            "粗上弯弧", "粗上弯弧", "粗环形", "粗旋钮形", "左牛角形", "右牛角形", "前近后远",
            "前远后近", "波形 1", "波形 2", "双波形 1", "双波形 2", "腰鼓", "朝鲜鼓", "陀螺形",
            "桥形", "山形", "槽形", "单地道", "双地道", "左近右远", "左远右近", "正梯形", "倒梯形",
            "左领章", "右领章", "两端近", "两端远","流程图: 可选过程", "流程图: 离页连接符",
            "线形标注 1(无边框)", "线形标注 1(带强调线)", "线形标注 1", "线形标注 1(带边框和强调线)",
            "丁字箭头", "太阳形", "新月形", "双中括号", "双大括号","十字星", "双波形","动作按钮: 自定义", "动作按钮: 第一张", "动作按钮: 帮助", "动作按钮: 信息", "动作按钮: 前进或后一张",
            "动作按钮: 后退或前一张", "动作按钮: 结束", "动作按钮: 开始", "动作按钮: 返回", "动作按钮: 文档", "动作按钮: 声音", "动作按钮: 电影",
            "", "文本框", "导管1", "导管2", "流程图: 控制传递", "流程图: 注解", "错误图形"};

    /**
     * Names the arithmetic and comparison operator shapes: plus, minus, multiply, divide, equals
     * and not-equals. The comma after the last literal is legal in a Java array initializer and
     * adds no empty element, so the array holds six entries and index 5 is the last. Code that
     * pairs these names with shapes by index depends on this order, so a new entry should go at
     * the end.
     */
    String[] FORMULA_SHAPE = {"加号", "减号", "乘号", "除号", "等于号", "不等于号",};

    // 智能艺术图
    String SMARTART_SHAPE = "形状";
    /**
     * A String field initialized from a literal is a compile-time constant, so classes that read
     * it copy the text in when they are compiled. Reading it does not initialize the interface or
     * trigger the resource lookups for patternNames. After a change to its value, every class that
     * uses it must be recompiled. The text is the same as the ring-arrow entry in KEY0, so
     * comparing the two strings with equals matches.
     */
    String SMARTART_RING_ARROW = "环形箭头";
    /**
     * Like the field above, this is a compile-time constant. Its text equals the 空心弧 entry in
     * KEY0, not the 空心圆弧 entry in key1, so an equals comparison between this constant and key1
     * finds no match.
     */
    String SMARTART_HOLLOW_ARC = "空心弧";

    /**
     * 新图形-23个
     */
    public static final String[] NEW_SHAPES = {"七边形", "十边形", "十二边形", "饼形", "弦形", "泪滴形", "图文框", "半闭框",
            "L形", "斜纹", "减去单角的矩形", "减去同侧角的矩形", "减去对角的矩形", "单圆角矩形", "单圆角矩形",
            "同侧圆角矩形", "对角圆角矩形", "梯形", "六角星", "七角星", "十角星", "十二角星", "云形"};

    /**
     * 图案名称-61个
     */
    String[] patternNames = {MainApp.getResourceString(R.string.a0000_patternNames_1),
            MainApp.getResourceString(R.string.a0000_patternNames_2),
            MainApp.getResourceString(R.string.a0000_patternNames_3),
            MainApp.getResourceString(R.string.a0000_patternNames_4),
            MainApp.getResourceString(R.string.a0000_patternNames_5),
            MainApp.getResourceString(R.string.a0000_patternNames_6),
            MainApp.getResourceString(R.string.a0000_patternNames_7),
            MainApp.getResourceString(R.string.a0000_patternNames_8),
            MainApp.getResourceString(R.string.a0000_patternNames_9),
            MainApp.getResourceString(R.string.a0000_patternNames_10),
            MainApp.getResourceString(R.string.a0000_patternNames_11),
            MainApp.getResourceString(R.string.a0000_patternNames_12),
            MainApp.getResourceString(R.string.a0000_patternNames_13),
            MainApp.getResourceString(R.string.a0000_patternNames_14),
            MainApp.getResourceString(R.string.a0000_patternNames_15),
            MainApp.getResourceString(R.string.a0000_patternNames_16),
            MainApp.getResourceString(R.string.a0000_patternNames_17),
            MainApp.getResourceString(R.string.a0000_patternNames_18),
            MainApp.getResourceString(R.string.a0000_patternNames_19),
            MainApp.getResourceString(R.string.a0000_patternNames_20),
            MainApp.getResourceString(R.string.a0000_patternNames_21),
            MainApp.getResourceString(R.string.a0000_patternNames_22),
            MainApp.getResourceString(R.string.a0000_patternNames_23),
            MainApp.getResourceString(R.string.a0000_patternNames_24),
            MainApp.getResourceString(R.string.a0000_patternNames_25),
            MainApp.getResourceString(R.string.a0000_patternNames_26),
            MainApp.getResourceString(R.string.a0000_patternNames_27),
            MainApp.getResourceString(R.string.a0000_patternNames_28),
            MainApp.getResourceString(R.string.a0000_patternNames_29),
            MainApp.getResourceString(R.string.a0000_patternNames_30),
            MainApp.getResourceString(R.string.a0000_patternNames_31),
            MainApp.getResourceString(R.string.a0000_patternNames_32),
            MainApp.getResourceString(R.string.a0000_patternNames_33),
            MainApp.getResourceString(R.string.a0000_patternNames_34),
            MainApp.getResourceString(R.string.a0000_patternNames_35),
            MainApp.getResourceString(R.string.a0000_patternNames_36),
            MainApp.getResourceString(R.string.a0000_patternNames_37),
            MainApp.getResourceString(R.string.a0000_patternNames_38),
            MainApp.getResourceString(R.string.a0000_patternNames_39),
            MainApp.getResourceString(R.string.a0000_patternNames_40),
            MainApp.getResourceString(R.string.a0000_patternNames_41),
            MainApp.getResourceString(R.string.a0000_patternNames_42),
            MainApp.getResourceString(R.string.a0000_patternNames_43),
            MainApp.getResourceString(R.string.a0000_patternNames_44),
            MainApp.getResourceString(R.string.a0000_patternNames_45),
            MainApp.getResourceString(R.string.a0000_patternNames_46),
            MainApp.getResourceString(R.string.a0000_patternNames_47),
            MainApp.getResourceString(R.string.a0000_patternNames_48),
            MainApp.getResourceString(R.string.a0000_patternNames_49),
            MainApp.getResourceString(R.string.a0000_patternNames_50),
            MainApp.getResourceString(R.string.a0000_patternNames_51),
            MainApp.getResourceString(R.string.a0000_patternNames_52),
            MainApp.getResourceString(R.string.a0000_patternNames_53),
            MainApp.getResourceString(R.string.a0000_patternNames_54),
            MainApp.getResourceString(R.string.a0000_patternNames_55),
            MainApp.getResourceString(R.string.a0000_patternNames_56),
            MainApp.getResourceString(R.string.a0000_patternNames_57),
            MainApp.getResourceString(R.string.a0000_patternNames_58),
            MainApp.getResourceString(R.string.a0000_patternNames_59),
            MainApp.getResourceString(R.string.a0000_patternNames_60),
            MainApp.getResourceString(R.string.a0000_patternNames_61)
    };

}
