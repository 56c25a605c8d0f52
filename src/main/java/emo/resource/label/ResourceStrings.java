/*
 * Collects text labels for spacing, borders, paragraph attributes, built-in style names, revision
 * balloons and line and page break options. Most fields are filled by MainApp.getResourceString
 * when the class is first initialized. The task-pane category labels, the formula style labels and
 * the paragraph-flag labels at the end are Chinese literals that never pass through the resources.
 * Every field is a plain static variable, so the constructor or any other code can overwrite it,
 * and each reader sees whatever was assigned last. Building an instance with a non-null Context
 * replaces only the three revision balloon labels.
 */
package emo.resource.label;

import android.content.Context;
import android.content.res.Resources;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * 核心资源字符串
 * 
 * */
public class ResourceStrings{
    /**
     * The first access to any static field, or the first constructor call, initializes the class
     * and runs every MainApp.getResourceString lookup below in source order. MainApp must already
     * be able to answer them. If a lookup throws there, class initialization fails, and later uses
     * of the class fail as well.
     */
    public static String autoSpacedFontSize = MainApp.getResourceString(R.string.a0000_TEXT_AUTOSPACEDFONTSIZE);
    
    /**
     * Unlike the PageLayoutStrings constants, nothing here is final. A reassignment made after
     * startup is seen by later readers, but not by text already built from the old value.
     */
    public static String borderWithShading = MainApp.getResourceString(R.string.a0000_BORDERWITHSHADING);// 带底纹的边框 
    public static String auto = MainApp.getResourceString(R.string.a0000_AUTO);// 自动 
    public static String attributeNotSnapToGrid = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_NOT_SNAPTOGRID);// 不在文档网格中对齐
    /**
     * The heading 2 font comes as a pair, the Chinese entry here and the English entry on the next
     * line. Which one applies is left to the code that reads them.
     */
    public static String heading2FontChinese = MainApp.getResourceString(R.string.a0000_H2_FONT_CHN);//中文标题2样式字体
    public static String heading2FontEnglish = MainApp.getResourceString(R.string.a0000_H2_FONT_ENG);
    
    public static String defaultParagraphFont = MainApp.getResourceString(R.string.a0000_DEFAULTPARAFONT);//默认段落字体
    public static String baseParagraphFont = MainApp.getResourceString(R.string.a0000_BASEPARAFONT);//段落字体

    /**
     * Two spacing labels, one for distance from the surrounding text and one for distance from the
     * border. Both are bare resource lookups with nothing formatted into them.
     */
    public static String distanceFromNormalText = MainApp.getResourceString(R.string.a0000_DISTANCEFORMNORMALTEXT);
    public static String distanceBorder = MainApp.getResourceString(R.string.a0000_DISTANCEBORDER);
    
    public static String normalText = MainApp.getResourceString(R.string.a0000_NORMALTEXT);
    
    /**
     * The attribute entries are labels for single paragraph attribute options. They carry no on or
     * off state of their own, so the code that prints them must supply that.
     */
    public static String attributeUseChinese = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_USECHINESE);
    public static String attributeWrapWord = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_WRAPWORD);
    public static String attributeHanging = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_HANGING);
    public static String attributeCompressFirst = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_COMPRESSFIRST);
    public static String attributeAdjustTextSpace = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_ADJUSTTEXTSPACE);
    public static String attributeAdjustNumSpace = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_ADJUSTNUMSPACE);
    public static String attributeWordAlignment = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_WORDALIGNMENT);
    /**
     * A generic negative label placed inside the attribute group. Nothing in this class ties it to
     * any one attribute.
     */
    public static String no = MainApp.getResourceString(R.string.a0000_NO);
    public static String attributeAdjustRightIndent = MainApp.getResourceString(R.string.a0000_ATTRIBUTE_ADJUSTRIGHTINDENT);
    public static String attributeAdjustRight= MainApp.getResourceString(R.string.a0000_ATTRIBUTE_ADJUSTRIGHT);
    
    /**
     * Two numbered variants of the paragraph-style attribute label, 0 and 1. The suffix is all
     * that tells them apart, so callers pick one by its number.
     */
    public static String attributeStylePara0= MainApp.getResourceString(R.string.a0000_ATTRIBUTE_STYLEPARA_0);
    public static String attributeStylePara1= MainApp.getResourceString(R.string.a0000_ATTRIBUTE_STYLEPARA_1);

    //内置样式的名称
    public static String styleNameEng0 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_0);
    /**
     * Built-in style names run from styleNameEng0 through styleNameEng140, 141 fields in all. They
     * sit in two blocks, with the canvas, task pane and category labels in between. Each field
     * suffix matches its resource id suffix; for example, styleNameEng7 reads
     * a0000_ALL_STYLES_NAMES_ENG_7.
     */
    public static String styleNameEng1  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_1);
    public static String styleNameEng2  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_2);
    public static String styleNameEng3  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_3);
    public static String styleNameEng4  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_4);
    public static String styleNameEng5  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_5);
    public static String styleNameEng6  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_6);
    public static String styleNameEng7  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_7);
    public static String styleNameEng8  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_8);
    public static String styleNameEng9  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_9);
    public static String styleNameEng10  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_10);
    public static String styleNameEng11  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_11);
    public static String styleNameEng12  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_12);
    public static String styleNameEng13  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_13);
    public static String styleNameEng14  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_14);
    public static String styleNameEng15  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_15);
    public static String styleNameEng16  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_16);
    public static String styleNameEng17  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_17);
    public static String styleNameEng18  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_18);
    public static String styleNameEng19  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_19);
    public static String styleNameEng20  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_20);
    public static String styleNameEng21  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_21);
    public static String styleNameEng22  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_22);
    public static String styleNameEng23  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_23);
    public static String styleNameEng24  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_24);
    public static String styleNameEng25  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_25);
    public static String styleNameEng26  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_26);
    public static String styleNameEng27  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_27);
    public static String styleNameEng28  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_28);
    public static String styleNameEng29  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_29);
    public static String styleNameEng30  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_30);
    public static String styleNameEng31  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_31);
    public static String styleNameEng32  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_32);
    public static String styleNameEng33  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_33);
    public static String styleNameEng34  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_34);
    public static String styleNameEng35  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_35);
    public static String styleNameEng36  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_36);
    public static String styleNameEng37  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_37);
    public static String styleNameEng38  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_38);
    public static String styleNameEng39  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_39);
    public static String styleNameEng40  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_40);
    public static String styleNameEng41  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_41);
    public static String styleNameEng42  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_42);
    public static String styleNameEng43  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_43);
    public static String styleNameEng44  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_44);
    public static String styleNameEng45  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_45);
    public static String styleNameEng46  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_46);
    public static String styleNameEng47  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_47);
    public static String styleNameEng48  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_48);
    /**
     * This is the last entry of the first block, and the numbering resumes at styleNameEng50 after
     * the task-pane labels. Nothing builds these names in a loop, so each new style name needs
     * both a new field and a new resource id.
     */
    public static String styleNameEng49  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_49);
    
    public static  String canvasText = MainApp.getResourceString(R.string.a0000_CANVAS_TEXT);
    
    /**
     * Heading text for the style task pane, looked up like its neighbours during class
     * initialization.
     */
    public static String taskPaneStyle = MainApp.getResourceString(R.string.a0000_TASKPANE_STYLE);
    
    //任务窗格中样式类别的名称
    public static  String localizedLabel1 = "正在使用中的样式";
    /**
     * These four category labels are string literals, not resource lookups. They stay the same
     * text whatever the app's resources or locale provide, and only a direct assignment changes
     * them.
     */
    public static  String localizedLabel2 = "有效样式";
    public static  String localizedLabel3 = "所有样式";
    public static  String localizedLabel4 = "用户自定义的样式";
    
    /**
     * The second block of built-in style names continues the numbering from 50. Its initializers
     * run in source order after the literal category labels above.
     */
    public static String styleNameEng50 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_50);
    public static String styleNameEng51  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_51);
    public static String styleNameEng52  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_52);
    public static String styleNameEng53  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_53);
    public static String styleNameEng54  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_54);
    public static String styleNameEng55  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_55);
    public static String styleNameEng56  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_56);
    public static String styleNameEng57  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_57);
    public static String styleNameEng58  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_58);
    public static String styleNameEng59  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_59);
    public static String styleNameEng60  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_60);
    public static String styleNameEng61  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_61);
    public static String styleNameEng62  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_62);
    public static String styleNameEng63  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_63);
    public static String styleNameEng64  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_64);
    public static String styleNameEng65  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_65);
    public static String styleNameEng66  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_66);
    public static String styleNameEng67  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_67);
    public static String styleNameEng68  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_68);
    public static String styleNameEng69  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_69);
    public static String styleNameEng70  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_70);
    public static String styleNameEng71  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_71);
    public static String styleNameEng72  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_72);
    public static String styleNameEng73  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_73);
    public static String styleNameEng74  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_74);
    public static String styleNameEng75  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_75);
    public static String styleNameEng76  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_76);
    public static String styleNameEng77  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_77);
    public static String styleNameEng78  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_78);
    public static String styleNameEng79  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_79);
    public static String styleNameEng80  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_80);
    public static String styleNameEng81  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_81);
    public static String styleNameEng82  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_82);
    public static String styleNameEng83  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_83);
    public static String styleNameEng84  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_84);
    public static String styleNameEng85  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_85);
    public static String styleNameEng86  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_86);
    public static String styleNameEng87  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_87);
    public static String styleNameEng88  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_88);
    public static String styleNameEng89  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_89);
    public static String styleNameEng90  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_90);
    public static String styleNameEng91  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_91);
    public static String styleNameEng92  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_92);
    public static String styleNameEng93  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_93);
    public static String styleNameEng94  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_94);
    public static String styleNameEng95  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_95);
    public static String styleNameEng96  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_96);
    public static String styleNameEng97  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_97);
    public static String styleNameEng98  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_98);
    public static String styleNameEng99  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_99);
    public static String styleNameEng100  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_100);
    public static String styleNameEng101  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_101);
    public static String styleNameEng102  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_102);
    public static String styleNameEng103  = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_103);
    public static String styleNameEng104 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_104);
    public static String styleNameEng105 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_105);
    public static String styleNameEng106 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_106);
    public static String styleNameEng107 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_107);
    public static String styleNameEng108 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_108);
    public static String styleNameEng109 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_109);
    public static String styleNameEng110 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_110);
    public static String styleNameEng111 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_111);
    public static String styleNameEng112 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_112);
    public static String styleNameEng113 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_113);
    public static String styleNameEng114 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_114);
    public static String styleNameEng115 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_115);
    public static String styleNameEng116 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_116);
    public static String styleNameEng117 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_117);
    public static String styleNameEng118 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_118);
    public static String styleNameEng119 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_119);
    public static String styleNameEng120 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_120);
    public static String styleNameEng121 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_121);
    public static String styleNameEng122 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_122);
    public static String styleNameEng123 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_123);
    public static String styleNameEng124 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_124);
    public static String styleNameEng125 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_125);
    public static String styleNameEng126 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_126);
    public static String styleNameEng127 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_127);
    public static String styleNameEng128 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_128);
    public static String styleNameEng129 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_129);
    public static String styleNameEng130 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_130);
    public static String styleNameEng131 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_131);
    public static String styleNameEng132 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_132);
    public static String styleNameEng133 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_133);
    public static String styleNameEng134 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_134);
    public static String styleNameEng135 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_135);
    public static String styleNameEng136 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_136);
    public static String styleNameEng137 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_137);
    public static String styleNameEng138 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_138);
    public static String styleNameEng139 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_139);
    /**
     * styleNameEng140 is the last built-in style name and closes the range that starts at
     * styleNameEng0.
     */
    public static String styleNameEng140 = MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_140);
    
    //公式样式的名称
    public static  String localizedLabel5 = "公式样式 文本";
    /**
     * The eight formula style labels, localizedLabel5 through localizedLabel12, are literals too.
     * Each is the same leading phrase, then a space and one distinguishing word. Their numbering
     * continues from the four task pane labels rather than restarting at 1.
     */
    public static  String localizedLabel6 = "公式样式 函数";
    public static  String localizedLabel7 = "公式样式 变量";
    public static  String localizedLabel8 = "公式样式 小写希腊字母";
    public static  String localizedLabel9 = "公式样式 大写希腊字母";
    public static  String localizedLabel10 = "公式样式 符号";
    public static  String localizedLabel11 = "公式样式 矢量矩阵";
    public static  String localizedLabel12 = "公式样式 数字";

    /**
     * The revision balloon labels for insert, delete and attribute changes start from a0000_
     * resources. They are the only fields the constructor replaces, using the str_ resources of
     * the Context it is given. Until an instance is built, they keep these startup values.
     */
    public static String revisionBalloonInsert = MainApp.getResourceString(R.string.a0000_REVISIONBALLOON_INSERT);
    public static String revisionBalloonDelete = MainApp.getResourceString(R.string.a0000_REVISIONBALLOON_DELETE);
    public static String revisionBalloonAttribute = MainApp.getResourceString(R.string.a0000_REVISIONBALLOON_ATTRIBUTE);
    
    public static String styleAutoUpdate= MainApp.getResourceString(R.string.a0000_STYLE_AUTOUPDATE);
    
    /**
     * Text for places where there is no information to show, fetched once at class initialization.
     */
    public static String noInfo= MainApp.getResourceString(R.string.a0000_NO_INFO);

    //换行和分页
    public static String lineAndPageBreaks0 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_0);
    /**
     * Six line and page break labels, numbered 0 to 5 through their resource id suffixes like the
     * style names. The number is the only link between a field and its resource.
     */
    public static String lineAndPageBreaks1 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_1);
    public static String lineAndPageBreaks2 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_2);
    public static String lineAndPageBreaks3 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_3);
    public static String lineAndPageBreaks4 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_4);
    public static String lineAndPageBreaks5 = MainApp.getResourceString(R.string.a0000_LINEANDPAGEBREAKS_5);
	
    /**
     * Constructing an instance only refreshes the three static revision balloon labels from the
     * given Context. The object holds no state of its own, so the side effect on the class fields
     * is all it does. Class initialization runs first, so the a0000_ values are set before being
     * overwritten.
     */
    public ResourceStrings(Context context){
    	// A null Context leaves every field at the value it already has, whether that came from
    	// the startup lookup or from an earlier constructor call. No exception is thrown in this
    	// case.
    	if (context == null){
    		return;
    	}
    	// Resources is read once and reused for the three lookups. The str_ ids used here are
    	// different entries from the a0000_ ids used at class initialization, so the two sources
    	// can hold different text.
    	Resources resources = context.getResources();    	
        // Each assignment replaces the shared static value for every reader in the app, and a
        // later instance built with another Context overwrites it again. If one id is missing,
        // getString throws Resources.NotFoundException, and the labels after it keep their old
        // values.
        revisionBalloonInsert = resources.getString(R.string.str_REVISIONBALLOON_INSERT);
        revisionBalloonDelete = resources.getString(R.string.str_REVISIONBALLOON_DELETE);
        revisionBalloonAttribute = resources.getString(R.string.str_REVISIONBALLOON_ATTRIBUTE);

    }

    /**
     * The cleared-flag labels of the paragraph break options (widow control, keep lines together,
     * page break before, keep with next) that AttributeTextBuilder's style description prints, in
     * the texts the first-commit FindUtility paragraph description prints for the same flags.
     */
    public static String noWidowControl = "无孤行控制";
    /**
     * These four paragraph-break flag labels are literals declared after the constructor. Static
     * initializers run in source order wherever the constructor sits, so they are set during class
     * initialization like the fields above. The constructor never touches them.
     */
    public static String allowBreakInPara = "段中分页";
    public static String noPageBreakBefore = "段前不分页";
    public static String noKeepWithNext = "与下段不同页";

    /**
     * The labels AttributeTextBuilder's style description prints for the same-style spacing, the
     * right indent grid fit, the line number and the word break flags where a paragraph differs
     * from its style.
     */
    public static String noSpaceSameStyle = "不在相同样式的段落间增加间距";
    /**
     * spaceSameStyle and noSpaceSameStyle together give both the set and the cleared text for one
     * flag. The other three labels in this group each cover a single state.
     */
    public static String spaceSameStyle = "在相同样式的段落间增加间距";
    public static String noAutoAdjustRightIndent = "不自动调整右缩进";
    public static String withLineNumbers = "显示行号";
    /**
     * This is the last field of the class, and like the rest of this literal group it needs
     * neither MainApp nor a Context. It still cannot be reached if one of the MainApp lookups
     * earlier in class initialization fails.
     */
    public static String allowWordBreak = "允许断字";
 }
