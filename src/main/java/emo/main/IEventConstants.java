/*
 * Defines shared numeric codes, plus three String constants, for document file formats, the three
 * document kinds, event requests, selection and object kinds, paragraph alignment and font-size
 * bounds. Nothing here runs: code elsewhere compares against these numbers or passes them along,
 * so the only rule kept here is which number goes with which name. Numbers are unique within most
 * families but not across them, and several names share one value, so a receiver must already know
 * which family a number comes from. Codes from 244 upward mostly grow by one in declaration order,
 * but some pairs are swapped and some values are declared out of place, for example 559 after 569.
 */
package emo.main;

/**
 * Holds only constants. Every field is implicitly public, static and final, and a class that
 * implements the interface can use the names without qualifying them. The int, byte and String
 * fields are compile-time constants, so Java copies their values into each class that uses them; a
 * changed number here takes effect there only after those classes are recompiled.
 */
public interface IEventConstants{

    /**
     * Shares 4 with HTM below, with EVENT_HELP and with SELECT_TYPE_PG_NULL, so a bare 4 means a
     * file format only where the receiver expects one.
     */
    int FILE_DOC = 4;
    /**
     * The old formats run DOC 4, XLS 5, PPT 6, while the newer ones run XLSX 27, DOCX 28, PPTX 29,
     * so the two groups list the kinds in different orders.
     */
    int FILE_PPT = 6;
    /**
     * No fixed offset links an old format to its newer one. DOC 4 to DOCX 28 adds 24, XLS 5 to
     * XLSX 27 adds 22 and PPT 6 to PPTX 29 adds 23, so converting between them needs an explicit
     * mapping.
     */
    int FILE_XLS = 5;
    /**
     * 28 is also EVENT_PREVIOUS; file codes and event codes overlap, so the two families must not
     * be mixed in one comparison.
     */
    int FILE_DOCX = 28;
    /**
     * 27 is also the value of EVENT_NEXT.
     */
    int FILE_XLSX = 27;
    /**
     * 29 is also the value of EVENT_EDIT.
     */
    int FILE_PPTX = 29;
    /**
     * Has the same value as FILE_DOC, so any check on 4 accepts both. A switch cannot list HTM and
     * FILE_DOC as separate cases, because Java rejects duplicate case labels.
     */
    int HTM = 4;
    /**
     * 38, which is also the value of OFD below and of EVENT_INSERT_SHAPE.
     */
    int FILE_OFD = 38;
    /**
     * Same value 38 as FILE_OFD, so a test on either name gives the same result.
     */
    int OFD = 38;

    /**
     * 0：表格
     */
    int SS = 0;
    /**
     * 1：文本
     */
    int WP = 1;
    /**
     * 2：演示
     */
    int PG = 2;

    /**
     * 空颜色
     */
    int NULL_COLOR = 0xffffff;

    /**
     * 阴影个数
     */
    int SHADOW_COUNT = 116;

    /**
     * 12 : 放大/缩小窗口
     */
    int EVENT_RESIZE_VIEW = 12;
    /**
     * 13 : 缩放
     */
    int EVENT_ZOOM = 13;
    /**
     * 14 : 设置白板的背景颜色或背景图片
     */
    int EVENT_GET_BACK_GROUND = 14;
    /**
     * 15 : 隐藏软键盘
     */
    int EVENT_HIDE_SOFTINPUT = 15;

    /**
     * 缩放值变为50
     */
    int EVENT_ZOOM_50 = 14;
    /**
     * 缩放值变为75
     */
    int EVENT_ZOOM_75 = 15;
    /**
     * 缩放值变为100
     */
    int EVENT_ZOOM_100 = 16;
    /**
     * 缩放值变为150
     */
    int EVENT_ZOOM_150 = 17;
    /**
     * 缩放值变为200
     */
    int EVENT_ZOOM_200 = 18;
    /**
     * 缩放值变为250
     */
    int EVENT_ZOOM_250 = 19;
    /**
     * 缩放值变为300
     */
    int EVENT_ZOOM_300 = 20;
    /**
     * 应用发起的缩放动画
     */
    int EVENT_ZOOM_ANIM_FROM_APPLICATION = 21;
    /**
     * 缩放动画
     */
    int EVENT_ZOOM_ANIM = 22;
    /**
     * 放大效果开始
     */
    int EVENT_ZOOM_ANIM_START = 23;
    /**
     * 放大效果过程中
     */
    int EVENT_ZOOM_ANIM_UPDATE = 24;
    /**
     * 放大效果停止
     */
    int EVENT_ZOOM_ANIM_STOP = 25;
    /**
     * 上一項目
     */
    int EVENT_PREVIOUS = 28;
    /**
     * 跳转
     */
    int EVENT_GOTO = 26;
    /**
     * 前进
     */
    int EVENT_NEXT = 27;
    /**
     * 编辑
     */
    int EVENT_EDIT = 29;
    /**
     * 退出编辑
     */
    int EXIT_EDIT = 30;
    /**
     * 复制
     */
    int EVENT_COPY = 31;
    /**
     * 剪切
     */
    int EVENT_CUT = 32;
    /**
     * 粘贴
     */
    int EVENT_PASTE = 33;
    /**
     * 撤销操作
     */
    int EVENT_UNDO = 34;
    /**
     * 恢复操作
     */
    int EVENT_REDO = 35;
    /**
     * 插入对象
     */
    int EVENT_INSERT_OBJECT = 36;
    /**
     * 属性设成功
     */
    int EVENT_ATTRIBUTE_SET = 37;
    /**
     * 插入文本框
     */
    int EVENT_INSERT_TEXTBOX = 39;
    /**
     * 插入自选图形
     */
    int EVENT_INSERT_SHAPE = 38;
    /**
     * 插入表格
     */
    int EVENT_INSERT_FREETABLE = 40;
    /**
     * 插入图表
     */
    int EVENT_INSERT_CHART = 41;
    /**
     * 文本样式
     */
    int EVENT_TEXT_STYLE = 42;
    /**
     * CFT列设置事件
     */
    int EVENT_SET_COLUMN = 43;
    /**
     * 此事件敲定了文字的横、竖排属性，针对PG，WP
     */
    int EVENT_RESET_OBJECT = 44;
    /**
     * 此事件设置水平居中，针对PG，WP
     */
    int EVENT_PARA_CENTER = 45;
    /**
     * 此事件设置水平居左，针对PG，WP
     */
    int EVENT_PARA_LEFT = 46;
    /**
     * 此事件设置水平居右，针对PG，WP
     */
    int EVENT_PARA_RIGHT = 47;
    /**
     * 此事件设置对齐，针对PG，WP
     */
    int EVENT_PARA_JUST = 48;
    /**
     * 此事件设置左缩进，针对PG，WP
     */
    int EVENT_LEFT_INDENT = 50;
    /**
     * 此事件设置右缩进，针对PG，WP
     */
    int EVENT_RIGHT_INDENT = 49;
    /**
     * 插入分栏符
     */
    int EVENT_BREAK_COLUMN = 51;
    /**
     * 此事件为PG，WP设置字体，恢复缺省样式，针对PG，WP，WP
     */
    int EVENT_FONT_DEFAULT = 52;
    /**
     * 此事件为PG，WP设置字体，加粗，针对PG，WP，WP
     */
    int EVENT_FONT_BOLD = 53;
    /**
     * 此事件为PG，WP设置字体，倾斜
     */
    int EVENT_FONT_ITALIC = 54;
    /**
     * 此事件为PG，WP设置字体，加粗，倾斜
     */
    int EVENT_FONT_BOLD_ITALIC = 55;
    /**
     * 字体加删除线
     */
    int EVENT_FONT_LINE = 56;
    /**
     * 此事件为PG，WP设置字体，下划线
     */
    int EVENT_FONT_UNDERLINE = 57;
    /**
     * 此事件为PG，WP设置字体，颜色
     */
    int EVENT_FONT_COLOR = 58;
    /**
     * 项目符号和编号
     */
    int EVENT_BULLET_NUMBER = 59;
    /**
     * 此事件设置字体名称
     */
    int EVENT_FONT_NAME = 60;
    /**
     * 此事件设置等级
     */
    int EVENT_PARAGRAPH_MODE = 61;
    /**
     * 此事件清除文档的格式
     */
    int EVENT_CLEAR_TEXT_FORMAT = 62;

    /**
     * Fills 63 between EVENT_CLEAR_TEXT_FORMAT at 62 and EVENT_SLIDE_FORMAT at 64, so neither
     * neighbouring number is free for another code.
     */
    int PG_SOLID_OBJECT_STATE = 63;
    /**
     * 幻方与演示的格式刷事件
     */
    int EVENT_SLIDE_FORMAT = 64;
    /**
     * 显示搜索对话框
     */
    int EVENT_SHOW_FIND_DIALOG = 65;
    /**
     * 添加动画效果模式更换的监听
     */
    int PG_ADD_MODEL_CHANGE_EVNETLISTENER = 17;
    /**
     * 幻灯片切换效果
     */
    int EVENT_SLIDE_SWITCH = 66;
    /**
     * 查找设置，比如通配符、大小写
     */
    int EVENT_FIND_SETTING = 67;
    /**
     * 查找所有
     */
    int EVENT_FIND_ALL = 68;
    /**
     * 查找一个索引，其实这里指的是查找第几个
     */
    int EVENT_FIND_INDEX = 69;
    /**
     * 查找下一个
     */
    int EVENT_FIND_NEXT = 70;
    /**
     * 查找上一个
     */
    int EVENT_FIND_PREVIOUS = 71;
    /**
     * 查找替换
     */
    int EVENT_FIND_REPLACE = 72;
    /**
     * 查找替换所有
     */
    int EVENT_FIND_REPLACE_ALL = 73;
    /**
     * 标题
     */
    int EVENT_TITLE = 74;
    /**
     * 此事件用于设置行距，针对PG，PGTable,WP
     */
    int EVENT_LINE_SPACE = 75;
    /**
     * 此事件用于设置页面，针对PG，形状,WP
     */
    int EVENT_PAGESET = 76;
    /**
     * 此事件为页面设置，属性框显示
     */
    int EVENT_SHOW_PAGESET_DIALOG = 77;
    /**
     * 此事件为页面设置，对象显示
     */
    int EVENT_SHOW_PAGESET_OBJECT = 78;
    /**
     * 此事件为页面设置，格式显示
     */
    int EVENT_SHOW_PAGESET_FORMAT = 79;
    /**
     * 此事件为页面设置，确定
     */
    int EVENT_SHOW_PAGESET_OK = 80;
    /**
     * 画线
     */
    int EVENT_LINE = 81;
    /**
     * 拼写检查
     */
    int EVENT_SPELLING = 82;
    /**
     * 形状管理器 填充透明度
     */
    int EVENT_SHAPE_FILL_ALPHA = 83;
    /**
     * 形状管理器 填充颜色
     */
    int EVENT_SHAPE_FILL_COLOR = 84;
    /**
     * 形状管理器 填充颜色和透明度
     */
    int EVENT_SHAPE_FILL_COLOR_AND_ALPHA = 85;
    /**
     * 形状管理器 填充双色
     */
    int EVENT_SHAPE_FILL_SIDE_COLOR = 86;
    /**
     * 形状管理器 填充梯度
     */
    int EVENT_SHAPE_FILL_GRADIENT = 87;
    /**
     * 形状管理器 填充图案
     */
    int EVENT_SHAPE_FILL_PATTERN = 88;
    /**
     * 形状管理器 填充纹理
     */
    int EVENT_SHAPE_FILL_TEXTURE = 89;
    /**
     * 形状管理器 选择填充颜色中的图片按钮后
     */
    int EVENT_SHAPE_FILL_PICTURE = 90;
    /**
     * 形状管理器线条开关
     */
    int EVENT_SHAPE_LINE_ON_OFF = 91;
    /**
     * 形状管理器线条颜色
     */
    int EVENT_SHAPE_LINE_COLOR = 92;
    /**
     * 形状管理器线条宽度
     */
    int EVENT_SHAPE_LINE_WIDTH = 93;
    /**
     * 形状管理器线条虚线
     */
    int EVENT_SHAPE_LINE_DASH = 94;
    /**
     * 形状管理器阴影开关
     */
    int EVENT_SHADOW_ON_OFF = 95;
    /**
     * 形状管理器阴影风格
     */
    int EVENT_SHADOW_STYLE = 96;
    /**
     * 形状管理器阴影关闭
     */
    int EVENT_SHADOW_OFF = 97;
    /**
     * 形状管理器阴影颜色
     */
    int EVENT_SHADOW_COLOR = 98;
    /**
     * 形状管理器阴影透明度
     */
    int EVENT_SHADOW_ALPHA = 99;
    /**
     * 3D开关事件，3D事件的起始号，不要当作OTHER来用
     */
    int EVENT_3D_ON_OFF = 100;
    /**
     * 3D样式事件
     */
    int EVENT_3D_STYLE = 101;
    /**
     * 3D转动事件
     */
    int EVENT_3D_ROTATE = 102;
    /**
     * 3D深度事件
     */
    int EVENT_3D_DEPTH = 103;
    /**
     * 3D方向事件
     */
    int EVENT_3D_DIRECTION = 104;
    /**
     * 3D透视事件
     */
    int EVENT_3D_IS_PERSPECTIVE = 105;
    /**
     * 3D光源类型事件
     */
    int EVENT_3D_LIGHT_TYPE = 106;
    /**
     * 3D照明度事件
     */
    int EVENT_3D_LIGHTNESS = 107;
    /**
     * 3D材料事件
     */
    int EVENT_3D_STUFF = 108;
    /**
     * 3D颜色事件
     */
    int EVENT_3D_COLOR = 109;
    /**
     * 样式1
     */
    int EVENT_STYLE_1 = 110;
    /**
     * 可以填充吗事件可以返回值表示
     */
    int CAN_FILL = 111;
    /**
     * 可以透明吗事件可以返回值表示
     */
    int CAN_ALPHA = 112;
    /**
     * 可以设置线条吗事件可以返回值表示
     */
    int CAN_LINE = 113;
    /**
     * 可以设置线宽吗事件可以返回值表示
     */
    int CAN_LINE_WIDTH = 114;
    /**
     * 可以填写虚线吗事件可以返回值表示
     */
    int CAN_LINE_DASH = 115;
    /**
     * 可以改成3d吗事件可以返回值表示
     */
    int CAN_3D = 117;
    /**
     * 可以进行布局吗
     */
    int CAN_LAYOUT = 118;
    /**
     * 设置顺序
     */
    int EVENT_SET_OBJECT_ORDER = 119;
    /**
     * 设置默认
     */
    int EVENT_PARA_DEFAULT = 120;
    /**
     * 设置上对齐
     */
    int EVENT_PARA_TOP = 121;
    /**
     * 设置中间对齐
     */
    int EVENT_PARA_CENTER_V = 122;
    /**
     * 设置下对齐
     */
    int EVENT_PARA_BOTTOM = 123;
    /**
     * 设置字号
     */
    int EVENT_FONT_SIZE = 124;
    /**
     * 设置边框线型
     */
    int EVENT_BORDER_STYLE = 125;
    /**
     * 设置自动格式
     */
    int EVENT_AUTO_FORMAT = 126;
    /**
     * 设置自动数据格式TR值
     */
    int EVENT_FORMAT_FT_TR = 127;
    /**
     * 设置自动数据格式LR值
     */
    int EVENT_FORMAT_FT_LR = 128;
    /**
     * 设置自动数据格式FC数
     */
    int EVENT_FORMAT_FT_FC = 129;
    /**
     * 设置自动数据格式LC值
     */
    int EVENT_FORMAT_FT_LC = 130;
    /**
     * 设置标题重复
     */
    int EVENT_TITL_EREPEAT_FT = 131;
    /**
     * 设置移动到后面
     */
    int EVENT_MOVEFOR_TEXT = 132;
    /**
     * 设置允许分页
     */
    int EVENT_ALLOW_LAP = 133;
    /**
     * 设置文本自动换行值
     */
    int EVENT_WRAP_VALUE = 134;
    /**
     * 设置向上换行
     */
    int EVENT_WRAP_UPDON = 135;
    /**
     * 显示边框
     */
    int EVENT_DISPLAY_BORDER = 136;
    /**
     * 设置边框颜色
     */
    int EVENT_BORDER_COLOR = 137;
    /**
     * 设置单元格自动换行
     */
    int EVENT_CELL_AUTOWRAP = 138;
    /**
     * 设置单元格抬头
     */
    int EVENT_CELL_TOP = 139;
    /**
     * 设置单元格抬中
     */
    int EVENT_CELL_MID = 140;
    /**
     * 设置单元格抬底
     */
    int EVENT_CELL_BOT = 141;
    /**
     * 设置单元格边框
     */
    int EVENT_CELL_BORDER = 142;

    /**
     * 143 sits between EVENT_CELL_BORDER at 142 and EVENT_CELL_BACKCOLOR at 144; nothing here
     * fixes its meaning beyond the name.
     */
    int EVENT_CELL_BORDER_ATTR = 143;
    /**
     * 设置单元格背景颜色
     */
    int EVENT_CELL_BACKCOLOR = 144;
    /**
     * 换标签tab
     */
    int EVENT_BREAK_TAB = 145;
    /**
     * 换行breakLine
     */
    int EVENT_BREAK_LINE = 146;
    /**
     * 插入列
     */
    int EVENT_BREAK_COL = 147;
    /**
     * 分隔符
     */
    int EVENT_BREAK_SECTION = 148;
    /**
     * 插入页码
     */
    int EVENT_INSERT_PAGE = 149;
    /**
     * 行列标题
     */
    int EVENT_ROWCOL_HRADER = 150;
    /**
     * 零值
     */
    int EVENT_ZERO = 151;
    /**
     * 公式值
     */
    int EVENT_FORMULA = 152;
    /**
     * 保存文件
     */
    int EVENT_SAVE_FILE = 153;
    /**
     * 另存为
     */
    int EVENT_SAVE_AS_FILE = 154;
    /**
     * 另存为PDF
     */
    int EVENT_SAVE_TO_PDF = 155;
    /**
     * 图表类型
     */
    int EVENT_CHART_TYLE = 156;
    /**
     * 设置图表的标题
     */
    int EVENT_DIS_CHART_TITLE = 157;
    /**
     * 图表标题内容
     */
    int EVENT_DIS_CHART_TITLE_CONTENT = 158;
    /**
     * 图表标题位置
     */
    int EVENT_DIS_CHART_TITLE_LOCATION = 159;
    /**
     * 图表布局,离开还是驻留
     */
    int EVENT_DIS_CHART_ENSAMPLE = 160;
    /**
     * 图注位置
     */
    int EVENT_DIS_CHART_LEGEND_POSITION = 161;
    /**
     * 图框
     */
    int EVENT_DIS_CHART_BORDER = 162;

    /**
     * 图表标签
     */
    int EVENT_DIS_CHART_LABEL = 163;

    /**
     * 图表字体大小
     */
    int EVENT_CHART_FONT_SIZE = 164;
    /**
     * 图表字体名称
     */
    int EVENT_CHART_FONT_NAME = 165;
    /**
     * 图表样式标签 推拉杆
     */
    int EVENT_DIS_CHART_STYLE_LABEL = 166;
    /**
     * 图表3D X轴 倾倒角度
     */
    int EVENT_CHART_X_ANGLE = 167;
    /**
     * 主刻度线
     */
    int EVENT_CHART_X_MASTER_GRID = 168;
    /**
     * X轴 子刻度线
     */
    int EVENT_CHART_X_SUB_GRID = 169;
    /**
     * X轴 主标签
     */
    int EVENT_CHART_X_MASTER_SCALE = 170;
    /**
     * X轴 次标签
     */
    int EVENT_CHART_X_SECONDARY_SCALE = 171;
    /**
     * X轴 标题
     */
    int EVENT_CHART_X_TITLE = 172;
    /**
     * X轴 内容
     */
    int EVENT_CHART_X_TITLE_CONTENT = 173;
    /**
     * X轴 也叫图表 类别标签
     */
    int EVENT_CHART_X_AXIS = 174;
    /**
     * 数值标签
     */
    int EVENT_CHART_DIS_VALUE_LABEL = 175;
    /**
     * Y轴 3D 倾斜角度
     */
    int EVENT_CHART_Y_ANGLE = 176;
    /**
     * 主刻度线
     */
    int EVENT_CHART_Y_MASTER_GRID = 177;
    /**
     * 次要刻度线
     */
    int EVENT_CHART_Y_SECONDARY_GRID = 178;
    /**
     * 主标签
     */
    int EVENT_CHART_Y_MASTER_SCALE = 179;
    /**
     * 次标签
     */
    int EVENT_CHART_Y_SECONDARY_SCALE = 180;
    /**
     * Y轴 标题
     */
    int EVENT_CHART_Y_TITLE = 181;
    /**
     * Y轴 标题内容
     */
    int EVENT_CHART_Y_TITLE_CONTENT = 182;
    /**
     * 也叫图表 Y轴 数值标签
     */
    int EVENT_CHART_Y_AXIS = 183;
    /**
     * 图表背景颜色
     */
    int EVENT_CHART_BG_COLOR = 184;
    /**
     * 变换布局
     */
    int EVENT_CAN_OBJECT_LAYOUT = 185;
    /**
     * 设置要变换的布局
     */
    int EVENT_SET_OBJECT_LAYOUT = 186;
    /**
     * 变换顺序
     */
    int EVENT_CAN_OBJECT_ORDER = 187;
    /**
     * 可以调整文字吗
     */
    int EVENT_CAN_OBJECT_ORDER_TEXT = 188;
    /**
     * 表格--设置背景颜色
     */
    int EVENT_CELL_FILL_COLOR = 189;
    /**
     * 表格--填充数据
     */
    int EVENT_CELL_FILL_DATA = 190;
    /**
     * 表格--选择数字
     */
    int EVENT_TABLE_NUMBER = 191;
    /**
     * 表格--设置数字小数位数
     */
    int EVENT_TABLE_NUMBER_DECIMALS = 192;
    /**
     * 表格--设置千位分隔符
     */
    int EVENT_TABLE_NUMBER_SEPARATOR = 193;
    /**
     * 表格--设置负数
     */
    int EVENT_TABLE_NUMBER_VALUE = 194;
    /**
     * 表格--设置科学记数
     */
    int EVENT_TABLE_SCIENTFIC = 195;
    /**
     * 表格--设置小数位数
     */
    int EVENT_TABLE_SCIENTFIC_DECIMALS = 196;
    /**
     * 表格--设置分数
     */
    int EVENT_TABLE_FRACTION = 197;
    /**
     * 表格--选择分数类型
     */
    int EVENT_TABLE_FRACTION_TYPE = 198;
    /**
     * 表格--设置货币
     */
    int EVENT_TABLE_CURRENCY = 199;
    /**
     * 表格--设置货币小数位数
     */
    int EVENT_TABLE_CURRENCY_DECIMALS = 200;
    /**
     * 表格--设置货币千位分隔符
     */
    int EVENT_TABLE_CURRENCY_SEPARATOR = 201;
    /**
     * 表格--选择货币类型
     */
    int EVENT_TABLE_CURRENCY_TYPE = 202;
    /**
     * 表格--设置货币负数
     */
    int EVENT_TABLE_CURRENCY_VALUE = 203;
    /**
     * 表格--设置会计专用
     */
    int EVENT_TABLE_ACCOUNTANT = 204;
    /**
     * 表格--设置会计专用的小数位数
     */
    int EVENT_TABLE_ACCOUNTANT_DECIMALS = 205;
    /**
     * 表格--设置会计专用的千位分隔符
     */
    int EVENT_TABLE_ACCOUNTANT_SEPARATOR = 206;
    /**
     * 表格--设置会计专用的货币类型
     */
    int EVENT_TABLE_ACCOUNTANT_TYPE = 207;
    /**
     * 表格--设置百分比
     */
    int EVENT_TABLE_PERCENTAGE = 208;
    /**
     * 表格--设置百分比的小数位数
     */
    int EVENT_TABLE_PERCENTAGE_DECIMALS = 209;
    /**
     * 表格--设置百分比的千位分隔符
     */
    int EVENT_TABLE_PERCENTAGE_SEPARATOR = 210;
    /**
     * 表格--设置百分比的负数
     */
    int EVENT_TABLE_PERCENTAGE_VALUE = 211;
    /**
     * 表格--设置日期
     */
    int EVENT_TABLE_DATE = 212;
    /**
     * 表格--设置日期的类型
     */
    int EVENT_TABLE_DATE_TYPE = 213;
    /**
     * 表格--设置时间
     */
    int EVENT_TABLE_TIME = 214;
    /**
     * 表格--设置时间的类型
     */
    int EVENT_TABLE_TIME_TYPE = 215;
    /**
     * 表格--设置文本
     */
    int EVENT_TABLE_TEXT = 216;
    /**
     * 表格--设置默认
     */
    int EVENT_TABLE_DEFAULT = 217;
    /**
     * 表格--设置小数
     */
    int EVENT_TABLE_DECIMAL = 218;
    /**
     * 表格--设置特殊
     */
    int EVENT_TABLE_SPECIAL = 219;
    /**
     * 表格--设置特殊的类型
     */
    int EVENT_TABLE_SPECIAL_TYPE = 220;
    /**
     * 表格--插入单元格右移
     */
    int EVENT_SS_INSERT_CELL_MOVE_RIGHT = 221;
    /**
     * 表格--插入单元格下移
     */
    int EVENT_SS_INSERT_CELL_MOVE_DOWN = 222;
    /**
     * 表格--插入一行
     */
    int EVENT_SS_INSERT_CELL_ROW = 223;
    /**
     * 表格--插入一列
     */
    int EVENT_SS_INSERT_CELL_COLUMN = 224;
    /**
     * 表格--删除单元格并左移
     */
    int EVENT_SS_DELETE_CELL_MOVE_LEFT = 225;
    /**
     * 表格--删除单元格格并上移
     */
    int EVENT_SS_DELETE_CELL_MOVE_UP = 226;
    /**
     * 表格--删除一行
     */
    int EVENT_SS_DELETE_CELL_ROW = 227;
    /**
     * 表格--删除一列
     */
    int EVENT_SS_DELETE_CELL_COLUMN = 228;
    /**
     * 表格--选中表
     */
    int EVENT_SS_SELECT_ALL_TABLE = 229;
    /**
     * 表格--选中所有行
     */
    int EVENT_SS_SELECT_ALL_ROWS = 230;
    /**
     * 表格--选中所有列
     */
    int EVENT_SS_SELECT_ALL_COLUMNS = 231;
    /**
     * 表格自动套用格式
     */
    int EVENT_TABLE_AUTO_FORMAT = 232;
    /**
     * 填充颜色
     */
    int EVENT_FILL_COLOR = 233;
    /**
     * 插入图片
     */
    int EVENT_INSERT_PICTURE = 234;
    /**
     * 表格对齐事件
     */
    int EVENT_CELL_ALIGN = 235;
    /**
     * 更新布局事件
     */
    int EVENT_UPDATE_TEMPLATE = 236;
    /**
     * 格式水印
     */
    int EVENT_FORMAT_WATERMARK = 237;
    /**
     * 页码
     */
    int EVENT_PAGE_NUMBER = 238;
    /**
     * 删除页码事件
     */
    int EVENT_PAGE_NUMBER_DELETE = 239;
    /**
     * 进入动效事件
     */
    int EVENT_ENTER_CARTOON = 240;
    /**
     * 退出动效事件
     */
    int EVENT_EXIT_CARTOON = 241;
    /**
     * 设置标尺的数据
     */
    int EVENT_SET_RULE_DATA = 242;
    /**
     * 可移动到指定位置的最大边框
     */
    int EVENT_OBJECT_MARGIN = 243;

    /**
     * 244 continues right after EVENT_OBJECT_MARGIN at 243, and the send, rename and exit codes
     * take 245 to 247 after it.
     */
    int EVENT_SHOW_DIALOG = 244;
    // 发送文件
    int EVENT_SEND_FILE = 245;
    // 重命名文件
    int EVENT_RENAME_FILE = 246;
    // 退出
    int EVENT_EXIT = 247;

    /**
     * An empty selection is 99, not 0. A zeroed int matches no selection type at all rather than
     * SELECT_TYPE_NULL, so a test for an empty selection must compare with 99.
     */
    int SELECT_TYPE_NULL = 99;
    /**
     * Counting 2, 3, 4, 6 and 7 below, 5 is the only gap among the ordinary selection types, so a
     * new type could take 5 without meeting another selection value.
     */
    int SELECT_TYPE_TEXT = 1;
    int SELECT_TYPE_AUTOSHAPE = 2;
    /**
     * SS is 0 among the kind constants, but this selection code is 3; selection values are not
     * derived from the document-kind numbers.
     */
    int SELECT_TYPE_SS_CELL = 3;
    /**
     * 4 is also FILE_DOC and EVENT_HELP, so only the selection context gives it this meaning.
     */
    int SELECT_TYPE_PG_NULL = 4;
    /**
     * Jumps from 4 to 6, which leaves 5 unused among the selection types.
     */
    int SELECT_TYPE_PG_OUTLINE = 6;
    /**
     * 7 is the highest ordinary selection type; 99 stands apart as the empty case.
     */
    int SELECT_TYPE_SHEET_TAB = 7;
    //表格全选
    int SELECT_SUB_TYPE_SS_FILL_DATA = 10;
    /**
     * The sub-types run from 10 to 13 and stay clear of the selection types 1 to 7 and 99, so one
     * int can carry either family and still be told apart by value.
     */
    int SELECT_SUB_TYPE_SS_ALL_COLUMNS = 11;
    /**
     * Columns 11, rows 12 and table 13 run in the reverse order of the events 229 for table, 230
     * for rows and 231 for columns. No single offset maps a sub-type to its event: 11 plus 220
     * gives 231, but 13 plus 220 gives 233.
     */
    int SELECT_SUB_TYPE_SS_ALL_ROWS = 12;
    /**
     * The matching whole-table event is EVENT_SS_SELECT_ALL_TABLE at 229.
     */
    int SELECT_SUB_TYPE_SS_ALL_TABLE = 13;

    /**
     * The info kinds run without gaps from 1 here to 15 for video, and 0 is unused. An array
     * indexed directly by them needs 16 slots, or 15 if each value is reduced by one first.
     */
    int INFO_CHART_SHEET = 1;
    int INFO_FREE_TABLE = 2;
    /**
     * 3 keeps the PG free-table object apart from the plain free table at 2.
     */
    int INFO_PG_FREE_TABLE_OBJECT = 3;
    /**
     * 4 for a chart, kept apart from the chart sheet at 1.
     */
    int INFO_CHART = 4;
    /**
     * Plain text is 5 and cell text is 6, so the two can be told apart.
     */
    int INFO_TEXT = 5;
    int INFO_CELL_TEXT = 6;
    int INFO_HOLDER = 7;
    int INFO_PICTURE = 8;
    int INFO_AUTOSHAPE = 9;
    int INFO_LINE = 10;
    int INFO_OBJECT = 11;
    /**
     * 12 for an SS cell, a different number from SELECT_TYPE_SS_CELL at 3; the info and selection
     * families give different values to the same kind of item.
     */
    int INFO_SS_CELL = 12;
    int INFO_PG_SLIDE = 13;
    int INFO_AUDIO = 14;
    /**
     * 15 is the highest info kind, so a new kind would take 16 to keep the range free of gaps.
     */
    int INFO_VIDEO = 15;

    // 新建表格文档;
    int EVENT_NEW_SS = 248;
    // 表格文档--新建演示文档
    int EVENT_NEW_PG = 250;
    // 表格文档--新建文本文档
    int EVENT_NEW_WP = 249;

    /**
     * 251 comes right after the new-document codes 248 to 250. Those follow the SS 0, WP 1, PG 2
     * order, so 248 plus the kind gives the code: PG 2 gives 250, even though EVENT_NEW_PG is
     * declared before EVENT_NEW_WP.
     */
    int EVENT_ = 251;
    // 占位符--图片
    int EVENT_PLACEHOLDER_PICTURE = 252;
    // 占位符--表格
    int EVENT_PLACEHOLDER_FREETABLE = 253;
    // 是否可以插入表格
    int EVENT_CAN_INSERT_FT = 254;
    // 保存图片
    int EVENT_SAVE_PICTURE = 258;
    // 普通视图
    int EVENT_NORMOL_VIEW = 255;
    // 用来处理 显示主面板
    int EVENT_SHOW_TOOLS = 256;
    // 用来处理 退出编辑模式
    int EVENT_EXIT_EDIT = 257;

    // 手写笔划颜色
    int EVENT_HAND_WRITE_COLOR = 260;
    // 手写笔划宽度
    int EVENT_HAND_WRITE_WIDTH = 261;
    // 显示笔划
    int EVENT_HAND_DISPLAY = 262;
    // 手写屏幕模式
    int EVENT_HANDWRITE_CHANGSCREEN = 391;
    // 笔划橡皮擦
    int EVENT_HAND_WRITE_EARSER = 263;
    // 工具条橡皮擦
    int EVENT_HAND_WRITE_TOOLBAREARSER = 264;
    // 手写笔型
    int EVENT_HAND_WRITE_PEN_TYPE = 259;
    // 屏幕适合页面大小
    int EVENT_ZOOM_FIT_SCREEN = 265;
    // 全宽适合页面
    int EVENT_ZOOM_FIT_WIDTH = 266;
    // 放大显示
    int EVENT_ZOOM_IN = 267;
    // 缩小显示
    int EVENT_ZOOM_OUT = 268;
    // 显示实际大小
    int EVENT_ZOOM_ORIGIN = 269;
    // 画页移动
    int EVENT_VIEW_MOVE = 270;
    // 进入手写模式
    int EVENT_SHOW_HAND_WRITE = 271;
    // 手写荧光笔型
    int EVENT_HAND_STATE_TYPE = 272;
    // 手写荧光颜色
    int EVENT_HAND_HIGHT_COLOR = 273;
    // 下划线型
    int EVENT_HAND_UNDERLINE_TYPE = 274;
    // 发送邮件
    int EVENT_SEND_MAIL = 275;
    // 文件保护
    int EVENT_FILE_PROTECTION = 276;
    // 取消保护
    int EVENT_CANCEL_PROTECTION = 277;
    // 获得编辑模式
    int EVENT_IS_EDIT = 278;
    // 设置文档读写状态
    int EVENT_DOC_SET_PROCESS = 279;
    // 获取文档读写保护状态
    int EVENT_DOC_GET_PROCESS = 280;
    // 刷新查找结果
    int EVENT_FIND_RESULTS = 281;
    // 执行goto查找
    int EVENT_FIND_GOTO = 282;
    // 关闭文件
    int EVENT_CLOSE_FILE = 283;
    // InsertFunction()
    int EVENT_INSERT_FUNCTION = 284;
    // merge_Cells()
    int EVENT_MERGE_CELLS = 285;
    // merge_Row()
    int EVENT_MERGE_ROW = 286;
    // get Wrap
    int EVENT_WRAP = 287;
    // get CanPaint
    int EVENT_CanPaint = 288;
    // savePaint() 保存底图
    int EVENT_SavePaint = 289;
    // 上传文档数据
    int EVENT_UPLOAD_FILE = 290;
    // 初始化单元格布局信息
    int EVENT_SSInitLayoutCellsInfo = 291;
    // 获得表格初始化信息
    int EVENT_SSInitLayoutTableInfo = 292;
    // 初始化格式布局信息
    int EVENT_SSInitLayoutFormatInfo = 293;
    // 数字格式索引
    int EVENT_SSNumberIndex = 294;
    // 数字格式
    int EVENT_SSNumberFormat = 295;
    // 获得一个CellAttr
    int EVENT_SSDCellAttr = 296;
    // 获得中文字符样式
    int EVENT_SSAsianame = 297;
    // 单元格填充颜色
    int EVENT_SSon_cells_fillcolor = 298;
    // 非0：采用高级填充
    int EVENT_SSHasFGround = 299;
    // 字体颜色
    int EVENT_SSFontColor = 300;
    // 获得表格线颜色
    int EVENT_SSGridlineColor = 301;
    // 获得一个表格的边框类型
    int EVENT_SSBorderStyle = 302;
    // 判断一个数值类型
    int EVENT_SSJudgeNumberFormat = 303;
    // 获得一个小数的位数
    int EVENT_SSGetDecimalPlace = 304;
    // 判断一个分隔符
    int EVENT_SSIsSeparator = 305;
    // 获取格式索引
    int EVENT_SSGetFormatIndex = 306;
    // 获取选中的符号
    int EVENT_SSGetSelectedSymbol = 307;
    // 我的文档的事情
    int EVENT_MY_DOCUMENT_ACTION = 308;
    // 保存的事情
    int EVENT_SAVE_ACTION = 309;
    // 撤销操作
    int EVENT_UNDO_ACTION = 310;
    // 页码操作
    int EVENT_PAGE_NUMBER_ACTION = 311;
    /**
     * 312 continues the action codes that start with 308 for my documents; the run from 308 to 321
     * has no gaps.
     */
    int EVENT_HAND_WRITE_ACTION = 312;
    int EVENT_FORMAT_ACTION = 313;
    /**
     * The format-brush codes run WP 314, PG 315, SS 316, not in the SS 0, WP 1, PG 2 order of the
     * kind constants. Choosing one by kind needs an explicit mapping: SS 0 maps to 316, not to
     * 314.
     */
    int EVENT_FORMAT_BRUSH_WP = 314;
    int EVENT_FORMAT_BRUSH_PG = 315;
    int EVENT_FORMAT_BRUSH_SS = 316;
    int EVENT_OBJECT_ACTION = 317;
    int EVENT_SLIDE_FORMAT_ACTION =318;
    int EVENT_TOOLS_ACTION =319;
    int EVENT_FULL_SCREEN_ACTION = 320;
    /**
     * 321 ends the action run, and the text-opening codes start at 322.
     */
    int EVENT_OCR_ACTION = 321;

    // 打开文本
    int EVENT_OPENTXT = 322;
    /**
     * 323 is the cancel counterpart to EVENT_OPENTXT at 322.
     */
    int EVENT_CANCEL_OPENTXT = 323;
    // 文档管理
    int EVENT_MANAGER = 324;
    // 缩略图实现
    int EVENT_THUMBNAIL_VIEW = 325;
    // 阅读视图
    int EVENT_READ_VIEW = 326;
    // 跳转到页
    int EVENT_GOTO_PAGE = 327;

    /**
     * 328. The next name looks alike but is EVENT_CHANGE_BACK_LAYOUTER_FLAG with the value 335, so
     * the two are separate codes.
     */
    int EVENT_CHANGE_BACKLAYOUT_FLAG = 328;
    /**
     * 335 is declared here but numbered after EVENT_INSERT_SILDE at 334, so its value closes the
     * run from 328 to 335 rather than following its position.
     */
    int EVENT_CHANGE_BACK_LAYOUTER_FLAG = 335;
    // 隐藏目录
    int EVENT_HIDE_OUTLINE = 329;
    // 跳到上一页
    int EVENT_PRE_PAGE = 331;
    // 跳到下一页
    int EVENT_NEXT_PAGE = 330;
    // 跳到前一页的状态，当对应的值为1的时候变灰色，否则变黑色
    int EVENT_PRE_PAGE_STATE = 333;
    // 跳到下一页的状态，当对应的值为1的时候变灰色，否则变黑色
    int EVENT_NEXT_PAGE_STATE = 332;

    /**
     * 334 comes after the page codes 330 to 333. Among those, previous is 331 and next is 330, and
     * their state codes are 333 and 332, so previous and next are swapped against declaration
     * order.
     */
    int EVENT_INSERT_SILDE = 334;
    // 模式更改以只读模式编辑
    int EVENT_MODE_CHANGE_READ_ONLY = 336;
    /**
     * 337 sits between the read-only mode change at 336 and the sign mode at 338.
     */
    int EVENT_MODE_CHANGE_EDIT = 337;
    // 进入签字笔模式
    int EVENT_MODE_CHANGE_SIGN = 338;
    // 保存首行偏移
    int EVENT_SAVE_FIRST_LINE_OFFSET = 339;
    // 编辑状态恢复原位置
    int EVENT_JUMP_TO_FORMER_POSITION = 340;
    // 表格菜单相关
    int EVENT_SS_ADD_ROW = 341;
    // 表格菜单相关
    int EVENT_SS_ADD_COLUMN = 342;
    // 表格菜单相关
    int EVENT_SS_DELETE_ROW = 343;
    // 表格菜单相关
    int EVENT_SS_DELETE_COLUMN = 344;
    // 表格菜单相关
    int EVENT_SS_FREEZE_OUT_VISIBLE_RANGE = 345;
    // 表格菜单相关
    int EVENT_SS_FREEZE = 346;
    // 表格菜单相关
    int EVENT_SS_FREEZE_FIRST_ROW = 347;
    // 表格菜单相关
    int EVENT_SS_FREEZE_FIRST_COLUMN = 348;
    // 表格菜单相关
    int EVENT_SS_UNFREEZE = 349;
    // 表格菜单相关
    int EVENT_SS_SPLIT = 350;
    // 表格菜单相关
    int EVENT_SS_SORT_ASC = 351;
    // 表格菜单相关
    int EVENT_SS_SORT_DESC = 352;
    // 表格菜单相关
    int EVENT_SS_CLEAR_RANGE = 353;
    // 表格菜单相关
    int EVENT_SS_HIDE_COLUMN_RANGES = 354;
    // 表格菜单相关
    int EVENT_SS_HIDE_ROW_RANGES = 355;
    // 表格菜单相关
    int EVENT_SS_ADAPTIVE_COLUMN_WIDTH = 356;
    // 表格菜单相关
    int EVENT_SS_ADAPTIVE_ROW_HEIGHT = 357;
    // 表格菜单相关
    int EVENT_SS_ROW_HEIGHT = 358;
    // 表格菜单相关
    int EVENT_SS_COLUMN_WIDTH = 359;
    // 表格菜单相关
    int EVENT_SS_ROW_HIDE = 360;
    // 表格菜单相关
    int EVENT_SS_COLUMN_HIDE = 361;
    // 表格菜单相关
    int EVENT_SS_ROW_UNHIDE = 362;
    // 表格菜单相关
    int EVENT_SS_COLUMN_UNHIDE = 363;
    /**
     * 364 opens the FT run that ends at 372; it is separate from the SS row and column codes 341
     * to 363.
     */
    int EVENT_FT_CELL_FORMAT = 364;
    int EVENT_FT_CELL_DEFAULT_MARGIN = 365;
    int EVENT_FT_BORDER_COLOR = 366;
    /**
     * Row operations take 367 to 369 and column operations 370 to 372 in matching order, so each
     * column code is its row code plus 3. Insert row up at 367 corresponds to insert column left
     * at 370, and delete row at 369 to delete column at 372.
     */
    int EVENT_FT_INSERT_ROW_UP = 367;
    int EVENT_FT_INSERT_ROW_DOWN = 368;
    int EVENT_FT_DELETE_ROW = 369;
    int EVENT_FT_INSERT_COLUMN_LEFT = 370;
    int EVENT_FT_INSERT_COLUMN_RIGHT = 371;
    int EVENT_FT_DELETE_COLUMN = 372;
    /**
     * 373 takes the next number after the FT run, but its SS prefix places it with the SS codes.
     */
    int EVENT_SS_NEW_LINE = 373;
    // 高亮
    int EVENT_HIGH_LIGHT = 374;
    // 是否有着重号
    int EVENT_HAS_EMPHASIS = 375;
    // 全选
    int EVENT_SELECT_ALL = 376;
    // 选中对象（文本）的类型
    int EVENT_SELECT_OBJECT = 377;
    // 取消选择对象
    int EVENT_UNSELECT_OBJECT = 378;
    // 取消选中所有对象
    int EVENT_UNSELECT_ALL = 379;
    // 可以显示浮动工具面板
    int EVENT_CAN_SHOW_SELECT_POPWINDOW = 380;
    // 选中多个对象
    int EVENT_SELECT_MULTIPLE_OBJECTS = 381;
    // 可以选中多个对象
    int EVENT_CAN_SELECT_MULTIPLE_OBJECTS = 382;
    // 选中对象的数据
    int EVENT_OBJECT_DATA = 383;
    // 新建多选判断确定的操作
    int EVENT_SELECT_MULTIPLE_OBJECTS_OK = 384;
    // 选中相似文字
    int EVENT_SELECT_SIMILAR_TEXT = 385;
    // 删除选中对象
    int EVENT_DELTE_ACTION = 386;
    // 减少缩进
    int EVENT_FORMATTING_DECREASELEFTINDENT = 387;
    // 增加缩进
    int EVENT_FORMATTING_INCREASELEFTINDENT = 388;
    // 减少右缩进
    int EVENT_FORMATTING_DECREASERIGHTINDENT = 389;
    // 增加右缩进
    int EVENT_FORMATTING_INCREASERIGHTINDENT = 390;
    // 字体
    int EVENT_FONT_FAMILY = 392;
    // 是不是显示文字
    int EVENT_IS_SHOW_TEXT = 393;
    // 工具栏高度
    int EVENT_TOOLBAR_HEIGHT = 394;
    // 状态栏高度
    int EVENT_STATUS_BAR_HEIGHT = 395;
    // Sheet标签栏信息
    int EVENT_SHEET_TAB_BAR_INFO = 396;
    // 选择的位置
    int EVENT_SHEET_TAB_BAR_SELECT = 397;
    // 选择的位置
    int EVENT_SHEET_TAB_BAR_SELECT_REFRESH_VIEW = 398;
    // 新建Sheet
    int EVENT_SHEET_TAB_BAR_NEW = 399;
    // 删除Sheet
    int EVENT_SHEET_TAB_BAR_DELETE = 400;
    // 插入sheet
    int EVENT_SHEET_TAB_BAR_INSERT = 401;
    // 隐藏sheet
    int EVENT_SHEET_TAB_BAR_SHEET_HIDE = 402;
    // 复制sheet
    int EVENT_SHEET_TAB_BAR_COPY = 403;
    // 重命名sheet
    int EVENT_SHEET_TAB_BAR_RENAME = 404;
    // 隐藏sheet
    int EVENT_SHEET_TAB_BAR_HIDE = 405;
    // 是否可以隐藏sheet
    int EVENT_SHEET_TAB_BAR_CAN_HIDE = 406;
    // 显示隐藏的sheet
    int EVENT_SHEET_TAB_BAR_UNHIDE_ALL = 407;
    // 显示隐藏的sheet
    int EVENT_SHEET_TAB_BAR_UNHIDE_NAMES = 408;

    /**
     * 409 comes right after the sheet-tab-bar codes 396 to 408.
     */
    int EVENT_CLOSE_COPYPASTE_DIALOG = 409;
    // 是否支持画面演示
    int EVENT_ISF_DIS = 410;
    // 开始画面绘制
    int EVENT_ISF_PACK = 411;
    // 结束画面绘制
    int EVENT_ISF_STOP = 412;
    // 是否可以画面演示
    int EVENT_CAN_PG_PLAY = 413;

    /**
     * 414 starts the slide codes that run without gaps to 418.
     */
    int EVENT_HAS_SLIDE = 414;

    int EVENT_PG_GET_SLIDE_COUNT = 415;

    int EVENT_PG_GET_CURRENT_SLIDE_INDEX = 416;

    int EVENT_PG_CHANGE_CURRENT_SLIDE = 417;

    int EVENT_SLIDE_END_SHOW = 418;

    int EVENT_PANEL_RESIZE = 419;

    /**
     * Like SHOW_TABLE_DIALOG at 421, this name lacks the EVENT_ prefix yet sits inside the event
     * numbering at 420, so it must stay clear of every other code.
     */
    int SHOW_IMAGE_DIALOG = 420;

    int SHOW_TABLE_DIALOG = 421;

    int EVENT_SHOW_HIDE_SELECT_RANGE_STATE = 422;

    /**
     * 423 is also the value of EVENT_DISMISS_COMMENT_INFO_WINDOW on the next line. A receiver
     * comparing numbers cannot tell the two apart, and Java rejects both as labels in one switch.
     */
    int EVENT_GET_STYLED_WIDGET_PRESSED_COLOR = 423;

    /**
     * Shares 423 with the styled-colour code above, so in an if-else chain the first test for 423
     * catches both.
     */
    int EVENT_DISMISS_COMMENT_INFO_WINDOW = 423;

    /**
     * The styled background codes run from 424 here to 428 for the popup separator.
     */
    int EVENT_GET_STYLED_BUTTON_BACKGROUND= 424;

    int EVENT_GET_STYLED_PANEL_BACKGROUND = 425;

    int EVENT_GET_STYLED_POPUP_PANEL_BACKGROUND = 426;

    int EVENT_GET_STYLED_POPUP_BUTTON_BACKGROUND = 427;

    /**
     * 428 ends the styled run. 429 is taken further down by EVENT_CURRENT_OBJECT_IS_EDITING, which
     * is declared after 430 and 431.
     */
    int EVENT_GET_STYLED_POPUP_SEPARATE_BACKGROUND = 428;
    // WP判断是否在表格里面
    int EVENT_WP_IN_TABLE = 430;
    // 表格是否可以重复标题行
    int EVENT_FT_CAN_REPEAT_TITLE = 431;
    // 当前选择的是浮动对象
    int EVENT_CURRENT_OBJECT_IS_EDITING = 429;
    // 表格下的层级
    int EVENT_TABLE_LEVEL = 432;

    /**
     * 433 and the 434 below form a pair, one for each direction between the browser and edit
     * modes.
     */
    int EVENT_MODE_BROWSER_TO_EDIT = 433;

    int EVENT_MODE_EDIT_TO_BROWSER = 434;
    // 如果双文档模式下第二个树在运行则退出程序
    int EVENT_IN_TOOUT_CLOSE = 435;
    /**
     * 436 follows EVENT_IN_TOOUT_CLOSE at 435.
     */
    int EVENT_CLOSE_APP = 436;

    /**
     * 437 and 438 pair showing and dismissing a dialog; EVENT_SHOW_DIALOG at 244 is a separate,
     * earlier code.
     */
    int EVENT_DIALOG_SHOW = 437;

    int EVENT_DIALOG_DISMISS = 438;
    // 更新工具栏状态
    int EVENT_UPDATE_TOOLBAR_STATE = 439;

    int EVENT_ONTOUCH_SPLITE = 440;
    // 窗口转换阅读模式
    int EVENT_READ_VIEW_FULL_SCREEN = 441;
    // 获取ISF类型
    int EVENT_ISF_TYPE = 442;

    /**
     * 443 to 448 continue the ISF codes begun by EVENT_ISF_TYPE at 442; the ISF codes from 410 to
     * 412 form a different run.
     */
    int EVENT_ISF_TYPE_INDEX = 443;

    int EVENT_ISF_COLOR = 444;

    int EVENT_ISF_WIDTH = 445;

    int EVENT_ISF_ERASER = 446;

    int EVENT_ISF_ERASER_ALL = 447;

    int EVENT_ISF_STATE = 448;

    /**
     * 449 and 450 break into the ISF run, which resumes with 451 and 452, so the ISF codes do not
     * form one contiguous range.
     */
    int SAVE_TO_TOAST = 449;

    int EXPORT_TO_PDF_TOAST = 450;

    int EVENT_ISF_DEFAULT = 451;

    int EVENT_ISF_SPLIT_CONTROL = 452;

    /**
     * 453 and 454 pair read-to-edit with edit-to-read.
     */
    int EVENT_SILDE_PPT_READ_TO_EDIT = 453;

    int EVENT_SILDE_PPT_EDIT_TO_READ = 454;

    int EVENT_WP_BACKGROUND = 455;

    /**
     * 456 is the last code before the bullet codes at 457 and 458.
     */
    int EVENT_SS_CHANGE_TITLE = 456;
    // 重新生成编号
    int EVENT_BULLET_NEW = 457;
    // 延续生成编号列表
    int EVENT_BULLET_CONTINUE = 458;
    // WP样式
    int EVENT_WP_STYLE_FONTSIZE = 459;
    // 分享的位置
    int EVENT_SHARE = 460;
    // 注释d
    int EVENT_PG_NOTE_D = 461;
    // 添加批注
    int EVENT_ADD_NOTE = 462;
    // 注释自动过滤
    int EVENT_AUTOFILTER = 463;
    // 是否可以自动过滤
    int EVENT_IS_FILTERED = 464;
    // 自动过滤显示全部
    int EVENT_AUTOFILTER_SHOW_ALL = 465;
    // 表格失去焦点
    int EVENT_TABLE_LOST_FOUCS = 466;
    // 审阅显示跟踪修订
    int EVENT_REVIEWING_DISPLAYFORREVIEW = 467;
    // 审阅跟踪修订
    int EVENT_REVIEWING_TRACKCHANGES = 468;
    // 接受修订
    int EVENT_REVIEWING_ACCEPTCHANGE = 469;
    // 拒绝修订
    int EVENT_REVIEWING_REJECT_CHANGE = 470;
    // 前一跟踪修订
    int EVENT_REVIEWING_PREVIOUSCHANGE = 471;
    // 接受所有修订
    int EVENT_REVIEWING_ACCEPT_ALLCHANGE = 472;
    // 拒绝所有修订
    int EVENT_REVIEWING_REJECT_ALLCHANGE = 473;
    // 审阅状态
    int EVENT_REVIEWING_FLAGE = 474;
    // 进入修订
    int EVENT_ENTER_REVISE = 475;
    // 退出修订
    int EVENT_QUIT_REVISE = 476;
    // 用户姓名
    int EVENT_USER_NAME = 477;
    // 获取用户名称
    int EVENT_GET_USER_NAME = 478;
    // 审阅状态
    int EVENT_REVISE_STATUS = 479;
    //改变审阅状态
    int EVENT_CHANGE_REVISE_STATUS = 480;

    // 更新开始菜单
    int EVENT_UPDATE_TOOLBAR = 481;

    // 笔写标志
    int EVENT_PEN_WRITE_FLAG = 482;
    // 墨迹更新标志
    int EVENT_INK_UPDATE_FLAG = 483;
    /**
     * 484. The two codes after it, EVENT_PREPARE_EXIT and EVENT_CHECK_COLUMN_SELECT, both take
     * 485, and numbering resumes at 486.
     */
    int SHOW_ERROR_DIALOG = 484;
    // 准备退出
    int EVENT_PREPARE_EXIT = 485;
    // 检查列选择
    int EVENT_CHECK_COLUMN_SELECT = 485;
    // 视图模式
    int EVENT_VIEW_MODE = 486;
    // 切换到只读模式
    int EVENT_APP_START_READ_ONLY = 487;
    // 工作表总数
    int EVENT_SHEET_COUNT = 488;

    /**
     * 489, next to EVENT_SHEET_COUNT at 488, so the visible count and the total count are separate
     * codes.
     */
    int EVENT_VISIBLE_SHEET_COUNT = 489;
    //PDF读取结束
    int EVENT_PDF_READ_END = 490;
    //修订文本
    int EVENT_REVISION_TEXT= 491;
    //是否显示文档大纲
    int EVENT_DOCUMENT_STRUCTURE = 492;
    //文档大纲跳转
    int EVENT_DOCUMENT_STRUCTURE_SCROLLTO=493;
    //切换阅读模式和编辑模式
    int EVENT_SWITCH_VIEW=494;
    // 是否是横版主题
    int EVENT_IS_HORIZONTAL = 495;
    //设置切换阅读模式和编辑模式阅读模式的方式
    int EVENT_SET_SWITCH_VIEW_TYPE=496;
    //获取当前View的Bitmap对象
    int EVENT_GET_VIEW_BITMAP=497;
    //使用ISF打开PG
    int EVENT_ISF_OPEN_PG=498;
    //点击ISF后触发打开PDF
    int EVENT_OPEN_PDF=499;
    //关闭ISF后触发打开PDF
    int EVENT_ISF_CLOSE_PG=500;
    // 另存为
    int EVENT_SAVE_AS_FILE_DOUBLE = 501;
    //获取当前高亮颜色
    int EVENT_HIGHT_COLOR=502;
    //获取当前高亮颜色状态用于画面演示
    int EVENT_HIGHT_COLOR_FLAG=503;
    //ISF隐藏高亮
    int EVENT_ISF_REVISE_HIDE=504;
    //获取修订状态
    int EVENT_REVTUR_VALUE=505;
    //插入水印
    int EVENT_INSERT_WATER_MARK=506;
    //获取水印
    int EVENT_GET_WATER_MARK_TEXT=507;
    //底图保存
    int EVENT_RESAVE_PDF=508;
    //获取选中的文本
    int EVENT_GET_SELECT_TEXT=509;
    //切换视图
    int EVENT_PG_SWITCH_VIEW=510;
    //调整对象大小
    int EVENT_OBJECT_RESIZE =511;
    //宽度调整
    int EVENT_SIZE_WIDTH=512;
    //高度调整
    int EVENT_SIZE_HEIGHT=513;
    // 设置对象宽度
    int EVENT_OBJECT_WIDTH = 514;
    //设置对象高度
    int EVENT_OBJECT_HEIGHT=515;
    // 可以设置object大小吗？
    int EVENT_CAN_OBJECT_SIZE = 516;
    // 旋转object
    int EVENT_OBJECT_ROTATE = 517;
    // 锁定object长宽比
    int EVENT_OBJECT_LOCK_RATIO = 518;

    //文档视图单击
    int EVENT_DOCUMENT_VIEW_SINGLETAP=519;
    //文档视图页面布局
    int EVENT_DOCUMENT_VIEW_PAGE_LAYOUT=520;
    //文档视图页面跳转
    int EVENT_DOCUMENT_VIEW_PAGE_GOTO=521;
    //POWERPOINT中触发页面跳动时触发该事件
    int EVENT_DOCUMENT_VIEW_PAGE_CHANGED=522;
    //页面滚动停止
    int EVENT_DOCUMENT_VIEW_PAGE_SCROLLING_STOP=523;
    //页面滚动中
    int EVENT_DOCUMENT_VIEW_PAGE_SCROLLING=524;
    //文档进入放映模式
    int EVENT_PG_PLAY=525;
    //文档进入放映模式结束时携带数据
    int EVENT_PG_PLAY_QUIT=526;
    //配置改变
    int EVENT_ON_CONFIGURATION_CHANGED=527;
    //PPT不同阅读模式系统单机事件
    int EVENT_PG_READER_VIEW_SINGLETAP=528;
    //返回键时通知上层做一系列的处理操作
    int EVENT_OPEN_DOCUMENT_DIALOG_KEY_BACK=529;
    //显示打开文档的等待滚动条
    int EVENT_SHOW_OPEN_PROGRESS_BAR=530;
    //音量键操作
    int EVENT_KEY_VOLUME_OPERATION=531;
    //减少列表层级
    int EVENT_LISTLEVEL_UNChangeListLevel=532;
    //增加列表层级
    int EVENT_LISTLEVEL_ChangeListLevel=533;

    /**
     * 533 is also EVENT_LISTLEVEL_ChangeListLevel just above. It is a different number from
     * EVENT_SHEET_TAB_BAR_DELETE at 400, so the two delete codes cannot stand in for each other.
     */
    int EVENT_SHEET_TAB_BAR_DELETE_MAINAPP = 533;
    //合并表格单元格后通知上层更新
    int EVENT_UPDATE_MERGE_CELL = 534;
    //旋转图片90°通知上层刷新状态
    int EVENT_OBJECT_ROTATE_90 = 535;
    //反转图片
    int EVENT_OBJECT_FLIP = 536;
    //是否可以旋转
    int EVENT_OBJECT_CAN_ROTATE = 537;
    //是否可以反转
    int EVENT_OBJECT_CAN_FLIP=538;
    //从当前页开始放映
    int EVENT_PG_PLAY_CURRENT=539;
    //从首页开始放映
    int EVENT_PG_PLAY_FIRST=540;
    //自动放映
    int EVENT_PG_PLAY_AUTO=541;
    //幻方新建页
    int EVENT_PG_INSERT_NEW_SLIDE= 542;
    //清除备注视图焦点
    int EVENT_PG_CLEAR_NOTE_VIEW_FOCUS=543;
    //记录选择的对象类型
    int EVENT_OBJECT_SELECT_DATA_TYPE=544;
    // 选择的对象是否是文本框
    int EVENT_OBJECT_SELECT_IS_TEXTBOX = 545;
    // 图片是否可以裁剪
    int EVENT_IMAGE_CAN_CLIP = 546;
    //WORD复制伴随的定制事件
    int EVNET_WP_COPY=547;
    //WORD粘贴伴随的定制事件
    int EVNET_WP_PASTE=548;
    //WORD剪切伴随的定制事件
    int EVENT_WP_CUT=549;
    // 显示表格公式栏
    int EVENT_FORMULA_BAR = 550;

    /**
     * 551 follows EVENT_FORMULA_BAR at 550.
     */
    int EVENT_SHOW_STATUS_FORMULA_BAR = 551;

    /**
     * 552 is a general focus code; WP has its own at 578.
     */
    int EVENT_REQUEST_FOCUS = 552;

    /**
     * 553 starts the chart codes that run to 557.
     */
    int EVNET_CHART_CHANGE_ROWCOLUMN = 553;

    /**
     * PG charts use 554 and WP charts 555 for editing the data source, so the sender picks the
     * code by document kind.
     */
    int EVNET_PG_CHART_EDIT_DATASOURCE = 554;

    int EVNET_WP_CHART_EDIT_DATASOURCE = 555;

    /**
     * 556 and 557 keep chart style apart from chart colour style.
     */
    int EVNET_CHART_STYLE = 556;

    int EVNET_CHART_COLOR_STYLE = 557;

    /**
     * 558. The value 559 is declared much further down, as EVENT_SS_AUTO_FILTER_CLEAR after 569.
     */
    int EVNET_FT_MERGE_TABLE_CELL= 558;

    /**
     * 560 follows 558 in the file and skips 559, which is declared later.
     */
    int EVENT_FT_DELETE_TABLE = 560;
    /**
     * 插入批注
     */
    int EVENT_PG_INSERT_NOTE = 561;
    /**
     * 点击批注伴随的定制事件
     */
    int EVENT_PG_NOTE_STATUS = 562;
    // 拆分单元格
    int EVENT_PG_SPLIT_CELL = 563;

    int EVENT_OPTIONVIEW_SHOW_HIDE =564;

    /**
     * 565 and 566 show and hide the sheet tab bar, apart from the sheet-tab-bar codes 396 to 408.
     */
    int EVENT_SHEETTABBAR_SHOW = 565;

    int EVENT_SHEETTABBAR_HIDE = 566;

    /**
     * 567 to 569 cover showing, range and exit for the chart data-source choice.
     */
    int EVENT_CHART_CHOICE_DATASOURCE_SHOW = 567;

    int EVENT_CHART_CHOICE_DATASOURCE_RANGESTR = 568;

    /**
     * 569 is the highest value so far in this part of the file, yet 559 comes next in declaration
     * order, so the values here are not sorted.
     */
    int EVENT_CHART_CHOICE_DATASOURCE_EXIT = 569;
    /**
     * 清除自动过滤
     */
    int EVENT_SS_AUTO_FILTER_CLEAR = 559;
    /**
     * 获取活动区
     */
    int EVENT_GET_ACTIVE_WORD =570;
    /**
     * 获取活动表格
     */
    int EVENT_GET_ACTIVE_TABLE =571;
    /**
     * 获取活动窗格
     */
    int EVENT_GET_ACTIVE_PANE =572;
    // 演示取消全选
    int EVENT_PG_DE_SELECT_ALL =573;
    //通知上层分散对齐状态
    int EVENT_PARA_DISTRIBUTE =574;
    //通知上层状态格刷新选择区数据类型
    int EVENT_SS_SELECT_RANGE_TYPE =575;
    //通知上层optionView是否闭合
    int EVENT_OPTIONVIEW_COLLAPSED =576;

    int EVENT_TABLE_STOP_EDIT=577;
    // 文本请求焦点
    int EVENT_WP_REQUEST_FOCUS =578;
    //修改文本对象的大小
    int EVENT_FIX_EDITING_BOUNDS = 579;
    //显示隐藏大纲
    int EVENT_PG_SHOW_HIDE_OUTLINE =580;
    //切换图片裁剪
    int EVENT_PICTURE_SWITCH_CLIP = 581;
    //获取当前文本对象水平对齐方式
    int EVENT_PARA_HOR_ALIGN_SET=582;
    //获取当前文本对象垂直对齐方式
    int EVENT_PARA_VER_ALIGN_SET=583;
    //是否完成排版
    int EVENT_LAYOUT_WP_END =584;

    /**
     * 585 opens a run up to 590 with no comments; its prefixes split it between general, SS and WP
     * codes.
     */
    int EVENT_GET_OPEN_FILE = 585;

    int EVENT_SS_CAN_SELECT_OBJECT =586;

    int EVENT_SS_CELL_DIRECTION = 587;

    int EVENT_WP_PHONE_PAGE_SWITCH = 588;

    int EVENT_WP_CURRENT_VIEW_TYPE = 589;

    int EVENT_WP_GET_SHOW_PAGE_NUMBER = 590;
    // 移到指定页码
    int EVENT_WP_SKIP_PAGE = 591;
    // 浏览中跳转 -- 当前文档的
    int EVENT_PG_BROWSE_SKIP_PAGE = 592;
    // 保存到相册
    int EVENT_SAVE_IMAGE_TO_ALBUM = 593;
    // 是否新建文档
    int EVENT_IS_NEW_FILE = 594;
    // 是否只读文档
    int EVENT_IS_READONLY_FILE = 595;
    // 准备显示软键盘
    int EVENT_PREPARE_SHOW_SOFT_INPUT = 596;
    // 显示全部视图
    int EVENT_SHOW_ALL_VIEW = 597;
    // 显示查找替换面板
    int EVENT_SHOW_FIND_SELECT= 598;

    /**
     * 599 lies between EVENT_SHOW_FIND_SELECT at 598 and the word-count codes at 600 and 601.
     */
    int EVENT_GET_OPTION_VIEW_HEIGHT  = 599;
    /**
     * WP 字数统计
     * 包含批注
     */
    int EVENT_WORD_COUNT_INCLUDE_NOTE  = 600;
    /**
     * WP 字数统计
     * 不包含批注
     */
    int EVENT_WORD_COUNT_NOT_INCLUDE_NOTE  = 601;
    // 页码
    int EVENT_WP_PAGE_INDEX    = 602;
    // 页数
    int EVENT_WP_PAGE_COUNT  = 603;
    //显示WP字数统计
    int EVENT_WP_WORD_COUNT_ONLY = 604;
    //显示wp中字数统计包含中英文及包含批注
    int EVENT_WP_WORD_COUNT_WITH_NOTE_ONLY = 605;
    //wp中英文字数统计
    int EVENT_PAGE_WORD_INFO = 606;
    //wp中字数统计包含中英文及包含批注
    int EVENT_WP_CH_AND_EN_WORDS = 607;

    /**
     * 608 to 610 form the long-picture run; its cancel-view and progress-bar codes come later, at
     * 615 and 616.
     */
    int EVENT_REMOVE_LONG_PICTURE = 608;

    int EVENT_CANCEL_LONG_PICTURE_PROGRESS_BAR = 609;

    int EVENT_SHARE_LONG_PICTURE = 610;

    /**
     * 611 and 612 come just before the gradient-image codes at 613 and 614.
     */
    int EVENT_GET_PRESET_STYLE_IMAGE = 611;

    int EVENT_SHAPE_STYLE_TYPE = 612;
    // 获取渐变图片
    int EVENT_GET_GRADIENT_IMAGE = 613;
    // 获取无渐变图片
    int EVENT_GET_NO_GRADIENT_IMAGE = 614;
    //取消长图分享视图显示
    int EVENT_CANCEL_LONG_PICTURE_SHARE_VIEW_SHOW = 615;
    //长图进度条
    int EVENT_LONG_PICTURE_PROGRESSBAR_SHOW = 616;
    // 更改预设样式
    int EVENT_SHAPE_PRESET_STYLE    = 617;
    /**
     * 办公套件-线-预设样式
     */
    int EVENT_LINE_PRESET_STYLE=618;
    //图表撤销恢复时更新大纲
    int EVENT_PG_CHART_UNDO_REDO_CHANGE_OUTLINE = 619;
    //播放音频
    int EVENT_PG_MEDIA_PLAY_AUDIO = 620;
    //播放视频
    int EVENT_PG_MEDIA_PLAY_VIDEO = 621;
    //进入全屏模式
    int EVENT_PG_IS_ENTER_FULL_SCREEN_MODE = 622;
    //全屏模式下获取大纲视图
    int EVENT_PG_GET_OUTLINE_VIEW_FOR_PAD_PRO = 623;
    //当前幻灯片是否是隐藏状态
    int EVENT_PG_CURRENT_SLIDE_ISHIDE = 624;
    //刷新当前选项
    int EVENT_PG_REFRESH_CURRENT_OPTION = 625;
    //设置菜单和主题的统一样式
    int EVENT_SET_DIALOG_STYLE = 626;
    //保存正常模式下ppt位置信息
    int EVENT_PG_SAVE_VIEW_INFO = 627;
    //隐藏保存的视图信息
    int EVENT_PG_HIDE_SAVE_VIEW_INFO = 628;
    //启动PG放映界面
    int EVENT_STS_START_PG_PLAY_ACTIVITY = 629;
    //ISF重绘
    int EVENT_ISF_REPAINT = 630;

    /**
     * 631 sits next to the PG browse-view refresh at 632.
     */
    int EVENT_REFRESH_PG_VIEW_BAR = 631;
    //刷新PG浏览视图
    int EVENT_REFRESH_PG_BROWSE_VIEW = 632;

    // 聚焦WP放大缩小功能
    int EVENT_WP_ZOOM_ORDER = 633;
    //判断CELL是否正在编辑中
    int EVENT_SS_IS_CELL_EDITING = 634;
    /**
     * 635 pairs with EVENT_SS_IS_CELL_EDITING at 634.
     */
    int EVENT_SS_IS_SHAPE_EDITING = 635;

    /**
     * 636 and the 637 below are separate scroll codes for the app and for the PG outline.
     */
    int EVENT_APP_SCROLL_INTERFACE = 636;
    int EVENT_PG_OUTLINE_SCROLL_INTERFACE = 637;
    // 窗口大小变换后，改变策略
    int EVENT_APP_CONFIG_CHANGED = 638;
    /**
     * 639 follows EVENT_APP_CONFIG_CHANGED at 638. The names differ only by the CHANGED suffix, so
     * the wrong one sends a different number.
     */
    int EVENT_APP_CONFIG = 639;
    // 页眉页脚
    int EVENT_WP_HEADER_FOOTER=640;
    //动作键
    int STATUS_ACTION_STATUS = 641;
    // 只针对Word
    int EVENT_FORMATTING_INCREASE_FONT_SIZE = 642;
    /**
     * 状态 -- 单独查阅
     */
    int EVENT_WP_SINGLE_VIEW    = 643;
    // 图表选中状态
    int EVENT_CHART_SELECTED_STATE = 644;
    /**
     * 645 and 646 name a hyperlink address and a media path during PG play.
     */
    int EVENT_PG_PLAY_HYPERLINK_ADDRESS = 645;
    int EVENT_PG_PLAY_MEDIA_PATH = 646;

    int EVENT_REFRESH_ZOOM_VIEW = 647;
    // 关闭虚拟键盘
    int EVENT_SOFT_KEYBOARD_INVISIBLE = 648;


    //选中带有超级链接的单元格
    int EVENT_SELECT_HYPERLINK_CELL = 649;
    //选中带有超级链接的单元格后打开链接
    int EVENT_OPEN_HYPERLINK_FILE = 650;
    //表格编辑超链接
    int EVENT_SS_EDIT_HYPERLINK = 651;

    /**
     * The edit-hyperlink codes run SS 651, WP 652, PG 653, which matches the kind numbers 0, 1, 2.
     * So 651 plus the kind gives the code: WP 1 gives 652.
     */
    int EVENT_WP_EDIT_HYPERLINK = 652;
    int EVENT_PG_EDIT_HYPERLINK = 653;
    /**
     * 654; PG is the only kind with an insert-hyperlink code in this interface.
     */
    int EVENT_PG_INSERT_HYPERLINK=654;
    int EVENT_PG_SHAPEVIEW_FOCUS = 655;

    /**
     * 656 follows the focus code at 655.
     */
    int EVENT_PG_GET_OUTLINE_HEIGHT = 656;
    // 打开显示图片对话框
    int EVENT_OPEN_SHOW_IMAGE_DIALOG = 657;
    // pdf护眼模式
    int EVENT_PROTECT_EYE_MODE = 658;
    // wp背景更换
    int EVENT_WP_CHANGE_BACKGROUND = 659;
    // wp夜间模式
    int EVENT_WP_NIGHT_MODE = 660;
    // 显示标尺界面
    int EVENT_SHOW_RULER = 661;
    // 标尺水平条View
    int EVENT_HOR_RULER_BAR_VIEW = 662;
    // 标尺垂直条View
    int EVENT_VER_RULER_BAR_VIEW = 663;
    // 标尺角落View
    int EVENT_RULER_CORNER_VIEW = 664;
    // 从编辑切换到阅读
    int EVENT_SWITCH_WRITE_TO_READ = 665;
    // 插入批注
    int EVENT_INSERT_COMMENT = 666;
    /**
     * 表格文档 -- 保护中 -- 取消保护的对话框
     */
    int EVENT_SS_CANCEL_PROTECT_SHEET = 667;
    /**
     * 668 to 672 follow the protected-sheet dialog code at 667.
     */
    int EVENT_HIDE_OPTION_VIEW = 668;
    int EVENT_QUIT_FIND = 669;
    /**
     * 670 to 672 share the HM suffix; 672 is set off by a blank line but continues the same
     * numbering.
     */
    int EVENT_SEND_FILE_TO_HM = 670;
    int EVENT_SCROLL_CHANGED_HM = 671;

    int EVENT_CHANGE_SHEET_HM = 672;

    /**
     * 673 to 675 cover space before, after and between paragraphs, and 676 follows them.
     */
    int EVENT_PARAGRAHP_BEFORE = 673;
    int EVENT_PARAGRAHP_AFTER = 674;
    int EVENT_PARAGRAHP_SPACE =675;
    int EVENT_IN_SHAPE =676;
    // 最后一页滚动到顶部
    int EVENT_WORD_LAST_PAGE_TO_TOP = 677;
    // 表格切换到编辑状态
    int EVENT_SS_CHANGE_TO_EDIT  = 678;
    /**
     * 679 and 680 separate an autosave still in progress from one that has finished.
     */
    int EVENT_AUTOSAVING    = 679;
    int EVENT_AUTOSAVED    = 680;

    /**
     * 681 and 682 pair the raised and lowered script settings.
     */
    int EVENT_FONT_SCRIPT_ABOVE  = 681;
    int EVENT_FONT_SCRIPT_BELOW  = 682;

    int EVENT_SS_CLICK_SHOW_FORMULA = 683;

    /**
     * 684 is the largest value given to any EVENT_ name here, so 685 is the first free number
     * above the sequence.
     */
    int EVENT_CLEAR_HIGH = 684;

    /**
     * These three are the only String constants in the interface. As compile-time constants their
     * text is copied into each class that uses them, so a changed value needs those classes
     * recompiled.
     */
    String ID_CLOSED = "Closed";
    String ID_SAVE = "Save";
    String ID_SUBMIT = "Submit";

    /**
     * 1 : 关闭
     */
    int EVENT_CLOSE = 1;
    /**
     * 7 : 打开文档
     */
    int EVENT_OPEN_FILE = 7;
    /**
     * 2 : 保存文档
     */
    int EVENT_SAVE = 2;
    /**
     * 3 : 另存文档
     */
    int EVENT_SAVE_AS = 3;
    /**
     * 4 : 帮助
     */
    int EVENT_HELP = 4;
    /**
     * 5 : 注册
     */
    int EVENT_REGIST = 5;
    /**
     * 6 : 关于
     */
    int EVENT_ABOUT = 6;

    /**
     * 8 : 新建文档
     */
    int EVENT_NEW_FILE = 8;
    /**
     * 10 : 删除文档
     */
    int EVENT_DELETE_FILE = 10;
    /**
     * 9 : 文件搜索
     */
    int EVENT_SEARCH = 9;
    /**
     * 11 : 全屏显示
     */
    int EVENT_FULL_SCREEN = 11;

    /**
     * 14 : 表格选中行
     */
    int EVENT_FT_SELECTED_ROW = 14;

    /**
     * 19 : 表格选中列
     */
    int EVENT_FT_SELECTED_Col = 19;

    /**
     * 20 : 设置ss打印范围的选择状态
     */
    int EVENT_SET_SS_PRINT_TYPE = 20;

    /**
     * 16 : 设置滚动标志
     */
    int EVENT_SET_SCROLL_FLAG = 16;

    /**
     * 18 : 获取表格全部位图
     */
    int SS_GET_ALL_BITMAP = 18;

    /**
     * 是否是pdf格式
     */
    int PDF = 10000;

    /**
     * 是否是图片格式
     */
    int IMAGE = 10001;


    /**
     * PG_RESET_LAYOUT and OTHER below are both 0, the same value as SS, so code that tests for 0
     * cannot tell which meaning was sent.
     */
    int PG_RESET_LAYOUT = 0;
    int OTHER = 0;

    /**
     * Together with MIN_FONT_SIZE below, this sets the bounds 1 and 1638.
     */
    int MAX_FONT_SIZE = 1638;
    /**
     * 1, so zero and negative sizes fall below the lower bound.
     */
    int MIN_FONT_SIZE = 1;

    /**
     * The alignment values are bytes from 0 to 4 with no gaps: LEFT 0, CENTER 1, RIGHT 2, TWOSIDE
     * 3, DISTRIBUTE 4. They fit a five-slot table indexed directly.
     */
    byte PARAALIGN_CENTER = 1;
    byte PARAALIGN_TWOSIDE = 3;
    /**
     * The paragraph events run CENTER 45, LEFT 46, RIGHT 47, JUST 48, so LEFT 0 maps to 46 but
     * CENTER 1 maps to 45, and no single offset turns an alignment byte into its event code.
     */
    byte PARAALIGN_LEFT = 0;
    byte PARAALIGN_RIGHT = 2;
    /**
     * 4 for distribute; its event EVENT_PARA_DISTRIBUTE is 574, far from the group 45 to 48.
     */
    byte PARAALIGN_DISTRIBUTE = 4;

    /**
     * 9999 sits one below PDF at 10000 and IMAGE at 10001; all three stay above every event code,
     * which top out at 684.
     */
    int REQUEST_CODE_READ_MODE_PLAY = 9999;
}
