package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.MutableAttributeSet;
import app.doors.IntHashtable2;
import emo.commonkit.format.NumberParser2;
import emo.data.attr.core.DefaultAttrs;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style.IntArrayList;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import java.util.Enumeration;
import java.util.Hashtable;

// Imports the rules of MSO style sheets into document styles.
public class MsoStyleImporter {

    private IntHashtable2 ignoredStyles = new IntHashtable2(12);
    protected boolean inHeader, inFooter;
    protected boolean inTable;
    protected boolean changed;
    protected IntArrayList numberBuffer = new IntArrayList();
    /**
     * Keyed by selector name. processRules removes what it consumes. Afterwards only section and
     * wordsection entries remain, and only when no lfo rule was seen.
     */
    private Hashtable<String, AttributeSet> attrCache = new Hashtable<String, AttributeSet>(100);
    private TextRecord cacheIndex;
    private StyleRun currentEntry = new StyleRun();
    /**
     * Section models keyed by the div selector without "div.", such as "wordsection1".
     */
    private Hashtable<String, SimpleAttributeSet> modelByName = new Hashtable<String, SimpleAttributeSet>();
    private WPDocument document;
    private AttributeStyleManager attrModifier;
    private SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

    /**
     * Returns -1 for null or any unlisted name. Matching is case-sensitive except for
     * decimal-enclosed-paren. The codes are not contiguous and bullet sits out of order, so
     * callers cannot treat the result as a range.
     */
    private int numberFormatCode(String number) {
        if ("arabic".equals(number)) {
            return 0;
        } else if ("roman-upper".equals(number)) {
            return 1;
        } else if ("roman-lower".equals(number)) {
            return 2;
        } else if ("alpha-upper".equals(number)) {
            return 3;
        } else if ("alpha-lower".equals(number)) {
            return 4;
        } else if ("ordinal".equals(number)) {
            return 5;
        } else if ("cardinal-text".equals(number)) {
            return 6;
        } else if ("ordinal-text".equals(number)) {
            return 7;
        } else if ("chicago".equals(number)) {
            return 9;
        } else if ("ideograph-digital".equals(number)) {
            return 10;
        } else if ("japanese-counting".equals(number)) {
            return 11;
        } else if ("aiueo".equals(number)) {
            return 12;
        } else if ("iroha".equals(number)) {
            return 13;
        } else if ("decimal-full-width".equals(number)) {
            return 14;
        } else if ("japanese-legal".equals(number)) {
            return 16;
        } else if ("aiueo-full-width".equals(number)) {
            return 20;
        } else if ("iroha-full-width".equals(number)) {
            return 21;
        } else if ("arabic-leading-zero".equals(number)) {
            return 22;
        } else if ("decimal-enclosed-circle-chinese".equals(number)) {
            return 28;
        } else if ("ideograph-enclosed-circle".equals(number)) {
            return 29;
        } else if ("ideograph-traditional".equals(number)) {
            return 30;
        } else if ("ideograph-zodiak".equals(number)) {
            return 31;
        } else if ("ideograph-zodiak-traditional".equals(number)) {
            return 32;
        } else if ("ideograph-legal-traditional".equals(number)) {
            return 34;
        } else if ("taiwanese-counting-thousand".equals(number)) {
            return 35;
        } else if ("chinese-legal-simplified".equals(number)) {
            return 38;
        } else if ("chinese-counting-thousand".equals(number)) {
            return 39;
        } else if ("bullet".equals(number)) {
            return 23;
        } else if ("decimal-enclosed-paren".equalsIgnoreCase(number)) {
            return 27;
        } else if ("decimal-enclosed-circle".equals(number)) {
            return 18;
        }
        return -1;
    }

    /**
     * Whole tags are compared ignoring case. A tag with an unlisted region, such as "de-de",
     * returns -1 rather than falling back to its base language, and null also gives -1.
     */
    private int localeToLcid(String ms_lang) {
        if ("EN-US".equalsIgnoreCase(ms_lang)) {
            return 1033; //美国英语
        } else if ("ZH-CN".equalsIgnoreCase(ms_lang)) {
            return 2052; //中文 - 简体
        } else if ("ZH-TW".equalsIgnoreCase(ms_lang)) {
            return 1028; //中文 - 繁体
        } else if ("JA".equalsIgnoreCase(ms_lang)) {
            return 1041; //日语
        } else if ("ZH-MO".equalsIgnoreCase(ms_lang)) {
            return 5124; //中文（澳门）
        } else if ("ZH-HK".equalsIgnoreCase(ms_lang)) {
            return 3076; //中国香港
        } else if ("ZH-SG".equalsIgnoreCase(ms_lang)) {
            return 4100; //中文（新加坡）
        } else if ("EN-IE".equalsIgnoreCase(ms_lang)) {
            return 6153; //爱尔兰
        } else if ("EN-AU".equalsIgnoreCase(ms_lang)) {
            return 3081; //澳大利亚
        } else if ("EN-BZ".equalsIgnoreCase(ms_lang)) {
            return 10249; //伯利兹
        } else if ("EN-PH".equalsIgnoreCase(ms_lang)) {
            return 13321; //菲律宾
        } else if ("EN-CARRIBEAN".equalsIgnoreCase(ms_lang)) {
            return 9225; //加勒比
        } else if ("EN-CA".equalsIgnoreCase(ms_lang)) {
            return 4105; //加拿大
        } else if ("EN-ZW".equalsIgnoreCase(ms_lang)) {
            return 12297; //津巴布韦
        } else if ("EN-ZA".equalsIgnoreCase(ms_lang)) {
            return 7177; //南非
        } else if ("EN-TT".equalsIgnoreCase(ms_lang)) {
            return 11273; //千里达托贝哥
        } else if ("EN-NZ".equalsIgnoreCase(ms_lang)) {
            return 5129; //新西兰
        } else if ("EN-JM".equalsIgnoreCase(ms_lang)) {
            return 8201; //牙买加
        } else if ("EN-GB".equalsIgnoreCase(ms_lang)) {
            return 2057; //英国英语
        } else if ("SQ".equalsIgnoreCase(ms_lang)) {
            return 1052; //阿尔巴尼亚
        } else if ("AR-DZ".equalsIgnoreCase(ms_lang)) {
            return 5121; //阿尔及利亚
        } else if ("AR-AE".equalsIgnoreCase(ms_lang)) {
            return 14337;//阿联酋
        } else if ("AR-OM".equalsIgnoreCase(ms_lang)) {
            return 8193; //阿曼
        } else if ("AR-EG".equalsIgnoreCase(ms_lang)) {
            return 3073; //埃及
        } else if ("AR-BH".equalsIgnoreCase(ms_lang)) {
            return 15361;//巴林
        } else if ("AR-QA".equalsIgnoreCase(ms_lang)) {
            return 16385;//卡塔尔
        } else if ("AR-KW".equalsIgnoreCase(ms_lang)) {
            return 13313;//科威特
        } else if ("AR-LB".equalsIgnoreCase(ms_lang)) {
            return 12289;//黎巴嫩
        } else if ("AR-LY".equalsIgnoreCase(ms_lang)) {
            return 4097; //利比亚
        } else if ("AR-MA".equalsIgnoreCase(ms_lang)) {
            return 6145; //摩洛哥
        } else if ("AR-SA".equalsIgnoreCase(ms_lang)) {
            return 1025; //沙特阿拉伯
        } else if ("AR-TN".equalsIgnoreCase(ms_lang)) {
            return 7169; //突尼斯
        } else if ("AR-SY".equalsIgnoreCase(ms_lang)) {
            return 10241;//叙利亚
        } else if ("AR-YE".equalsIgnoreCase(ms_lang)) {
            return 9217; //也门
        } else if ("AR-IQ".equalsIgnoreCase(ms_lang)) {
            return 2049; //伊拉克
        } else if ("AR-JO".equalsIgnoreCase(ms_lang)) {
            return 11265;//约旦
        } else if ("AS".equalsIgnoreCase(ms_lang)) {
            return 1101; //阿萨姆语
        } else if ("AZ-LATIN".equalsIgnoreCase(ms_lang)) {
            return 1068; //阿塞拜疆语（拉丁）
        } else if ("AZ-CYR".equalsIgnoreCase(ms_lang)) {
            return 2092; //阿塞拜疆语（西里尔）
        } else if ("ET".equalsIgnoreCase(ms_lang)) {
            return 1061; //爱沙尼亚
        } else if ("OR".equalsIgnoreCase(ms_lang)) {
            return 1096; //奥里亚语
        } else if ("EU".equalsIgnoreCase(ms_lang)) {
            return 1069; //巴斯克语
        } else if ("BE".equalsIgnoreCase(ms_lang)) {
            return 1059; //白俄罗斯
        } else if ("XH".equalsIgnoreCase(ms_lang)) {
            return 1076; //科萨语
        } else if ("BG".equalsIgnoreCase(ms_lang)) {
            return 1026; //保加利亚
        } else if ("IS".equalsIgnoreCase(ms_lang)) {
            return 1039; //冰岛
        } else if ("PL".equalsIgnoreCase(ms_lang)) {
            return 1045; //波兰
        } else if ("FA".equalsIgnoreCase(ms_lang)) {
            return 1065; //波斯语
        } else if ("BO".equalsIgnoreCase(ms_lang)) {
            return 1105; //藏语
        } else if ("KO".equalsIgnoreCase(ms_lang)) {
            return 1042; //朝鲜
        } else if ("TN".equalsIgnoreCase(ms_lang)) {
            return 1074; //茨瓦纳语
        } else if ("TS".equalsIgnoreCase(ms_lang)) {
            return 1073; //聪加语
        } else if ("TT".equalsIgnoreCase(ms_lang)) {
            return 1092; //鞑靼语
        } else if ("DA".equalsIgnoreCase(ms_lang)) {
            return 1030; //丹麦
        } else if ("DE-AT".equalsIgnoreCase(ms_lang)) {
            return 3079; //德语（奥地利）
        } else if ("DE".equalsIgnoreCase(ms_lang)) {
            return 1031; //德语
        } else if ("DE-LI".equalsIgnoreCase(ms_lang)) {
            return 5127; //德国列支敦斯登
        } else if ("DE-LU".equalsIgnoreCase(ms_lang)) {
            return 4103; //德国卢森堡
        } else if ("DE-CH".equalsIgnoreCase(ms_lang)) {
            return 2055; //德瑞士
        } else if ("RU".equalsIgnoreCase(ms_lang)) {
            return 1049; //俄罗斯
        } else if ("RU-MO".equalsIgnoreCase(ms_lang)) {
            return 2073; //俄罗斯摩尔多瓦
        } else if ("FO".equalsIgnoreCase(ms_lang)) {
            return 1080; //法罗群岛
        } else if ("FR".equalsIgnoreCase(ms_lang)) {
            return 1036; //法国
        } else if ("FR-BE".equalsIgnoreCase(ms_lang)) {
            return 2060; //法国 - 比利时
        } else if ("FR-CA".equalsIgnoreCase(ms_lang)) {
            return 3084; //法加
        } else if ("FR-CM".equalsIgnoreCase(ms_lang)) {
            return 11276;//法国喀麦隆
        } else if ("FR-CI".equalsIgnoreCase(ms_lang)) {
            return 12300;//法国科特迪瓦
        } else if ("FR-RE".equalsIgnoreCase(ms_lang)) {
            return 8204; //法语（留尼汪）
        } else if ("FR-LU".equalsIgnoreCase(ms_lang)) {
            return 5132; //法国卢森堡
        } else if ("FR-ML".equalsIgnoreCase(ms_lang)) {
            return 13324;//法语（马里）
        } else if ("FR-MC".equalsIgnoreCase(ms_lang)) {
            return 6156; //法国摩纳哥
        } else if ("FR-CH".equalsIgnoreCase(ms_lang)) {
            return 4108; //法瑞士
        } else if ("FR-SN".equalsIgnoreCase(ms_lang)) {
            return 10252;//法国塞内加尔
        } else if ("FR-WINDIES".equalsIgnoreCase(ms_lang)) {
            return 7180; //法国西印度群岛
        } else if ("FR-CD".equalsIgnoreCase(ms_lang)) {
            return 9228; //法刚果
        } else if ("SA".equalsIgnoreCase(ms_lang)) {
            return 1103; //梵语
        } else if ("FI".equalsIgnoreCase(ms_lang)) {
            return 1035; //芬兰
        } else if ("FY".equalsIgnoreCase(ms_lang)) {
            return 1122; //弗里斯兰
        } else if ("GA".equalsIgnoreCase(ms_lang)) {
            return 2108; //盖尔
        } else if ("GD".equalsIgnoreCase(ms_lang)) {
            return 1084; //盖尔苏格兰
        } else if ("KHM".equalsIgnoreCase(ms_lang)) {
            return 1107; //高棉
        } else if ("GEO\\/KAT".equalsIgnoreCase(ms_lang)) {
            return 1079; //格鲁吉亚语（格鲁吉亚）
        } else if ("KOK".equalsIgnoreCase(ms_lang)) {
            return 1111; //孔卡尼语
        } else if ("GU".equalsIgnoreCase(ms_lang)) {
            return 1095; //古吉拉特语
        } else if ("KZ".equalsIgnoreCase(ms_lang)) {
            return 1087; //哈萨克语
        } else if ("NL".equalsIgnoreCase(ms_lang)) {
            return 1043; //荷兰
        } else if ("NL-BE".equalsIgnoreCase(ms_lang)) {
            return 2067; //荷兰 - 比利时
        } else if ("KY".equalsIgnoreCase(ms_lang)) {
            return 1088; //吉尔吉斯
        } else if ("GL".equalsIgnoreCase(ms_lang)) {
            return 1110; //加利西亚
        } else if ("CA".equalsIgnoreCase(ms_lang)) {
            return 1027; //加泰罗尼亚语（加泰罗尼亚）
        } else if ("CS".equalsIgnoreCase(ms_lang)) {
            return 1029; //捷克
        } else if ("KN".equalsIgnoreCase(ms_lang)) {
            return 1099; //坎纳达语
        } else if ("HR".equalsIgnoreCase(ms_lang)) {
            return 1050; //克罗地亚语
        } else if ("KS".equalsIgnoreCase(ms_lang)) {
            return 1120; //克什米尔
        } else if ("LV".equalsIgnoreCase(ms_lang)) {
            return 1062; //拉脱维亚
        } else if ("LAO".equalsIgnoreCase(ms_lang)) {
            return 1108; //老挝语
        } else if ("RM".equalsIgnoreCase(ms_lang)) {
            return 1047; //雷托罗曼语（瑞士）
        } else if ("LT".equalsIgnoreCase(ms_lang)) {
            return 1063; //立陶宛
        } else if ("RO".equalsIgnoreCase(ms_lang)) {
            return 1048; //罗马尼亚
        } else if ("RO-MO".equalsIgnoreCase(ms_lang)) {
            return 2072; //罗马尼亚摩尔多瓦
        } else if ("MT".equalsIgnoreCase(ms_lang)) {
            return 1082; //马耳他
        } else if ("MR".equalsIgnoreCase(ms_lang)) {
            return 1102; //玛拉地语
        } else if ("ML".equalsIgnoreCase(ms_lang)) {
            return 1100; //玛拉雅拉姆
        } else if ("MS".equalsIgnoreCase(ms_lang)) {
            return 1086; //马来西亚
        } else if ("MS-BN".equalsIgnoreCase(ms_lang)) {
            return 2110; //马来西亚文莱
        } else if ("MK".equalsIgnoreCase(ms_lang)) {
            return 1071; //马其顿
        } else if ("MNI".equalsIgnoreCase(ms_lang)) {
            return 1112; //曼尼普罗语
        } else if ("MN".equalsIgnoreCase(ms_lang)) {
            return 1104; //蒙古语
        } else if ("BN".equalsIgnoreCase(ms_lang)) {
            return 1093; //孟加拉语
        } else if ("MY".equalsIgnoreCase(ms_lang)) {
            return 1109; //缅甸
        } else if ("AF".equalsIgnoreCase(ms_lang)) {
            return 1078; //南非荷兰语
        } else if ("NE".equalsIgnoreCase(ms_lang)) {
            return 1121; //尼泊尔
        } else if ("NO-BOK".equalsIgnoreCase(ms_lang)) {
            return 1044; //挪威（博克马尔）
        } else if ("NO-NYN".equalsIgnoreCase(ms_lang)) {
            return 2068; //挪威（尼诺斯克）
        } else if ("PA".equalsIgnoreCase(ms_lang)) {
            return 1094; //旁遮普语
        } else if ("PT".equalsIgnoreCase(ms_lang)) {
            return 2070; //葡萄牙
        } else if ("PT-BR".equalsIgnoreCase(ms_lang)) {
            return 1046; //葡萄牙语（巴西）
        } else if ("SV".equalsIgnoreCase(ms_lang)) {
            return 1053; //瑞典
        } else if ("SV-FI".equalsIgnoreCase(ms_lang)) {
            return 2077; //瑞典芬兰
        } else if ("I-SAMI-NO".equalsIgnoreCase(ms_lang)) {
            return 1083; //萨米（北部）
        } else if ("SR".equalsIgnoreCase(ms_lang)) {
            return 2074; //塞尔维亚
        } else if ("SR-CYR".equalsIgnoreCase(ms_lang)) {
            return 3098; //塞尔维亚语（西里尔）
        } else if ("SK".equalsIgnoreCase(ms_lang)) {
            return 1051; //斯洛伐克语
        } else if ("SL".equalsIgnoreCase(ms_lang)) {
            return 1060; //斯洛文尼亚
        } else if ("SW".equalsIgnoreCase(ms_lang)) {
            return 1089; //斯瓦希里语
        } else if ("SX".equalsIgnoreCase(ms_lang)) {
            return 1072; //索托语
        } else if ("SB".equalsIgnoreCase(ms_lang)) {
            return 1070; //索布
        } else if ("TG".equalsIgnoreCase(ms_lang)) {
            return 1064; //塔吉克
        } else if ("TE".equalsIgnoreCase(ms_lang)) {
            return 1098; //泰卢固
        } else if ("TA".equalsIgnoreCase(ms_lang)) {
            return 1097; //泰米尔
        } else if ("TH".equalsIgnoreCase(ms_lang)) {
            return 1054; //泰语
        } else if ("TR".equalsIgnoreCase(ms_lang)) {
            return 1055; //土耳其
        } else if ("TK".equalsIgnoreCase(ms_lang)) {
            return 1090; //土库曼
        } else if ("CY".equalsIgnoreCase(ms_lang)) {
            return 1106; //威尔士
        } else if ("VEN".equalsIgnoreCase(ms_lang)) {
            return 1075; //文达
        } else if ("ER".equalsIgnoreCase(ms_lang)) {
            return 1056; //乌尔都
        } else if ("UK".equalsIgnoreCase(ms_lang)) {
            return 1058; //乌克兰
        } else if ("UZ".equalsIgnoreCase(ms_lang)) {
            return 1091; //乌兹别克
        } else if ("UZ-CYR".equalsIgnoreCase(ms_lang)) {
            return 2115; //乌兹别克语（西里尔）
        } else if ("ES-AR".equalsIgnoreCase(ms_lang)) {
            return 11274; //西班牙阿根廷
        } else if ("ES-PY".equalsIgnoreCase(ms_lang)) {
            return 15370; //西班牙巴拉圭
        } else if ("ES-PA".equalsIgnoreCase(ms_lang)) {
            return 6154; //西班牙巴拿马
        } else if ("ES-PR".equalsIgnoreCase(ms_lang)) {
            return 20490; //西班牙波多黎各
        } else if ("ES-BO".equalsIgnoreCase(ms_lang)) {
            return 16394; //西班牙玻利维亚
        } else if ("ES-TRAD".equalsIgnoreCase(ms_lang)) {
            return 1034; //西班牙语（传统）
        } else if ("ES-DO".equalsIgnoreCase(ms_lang)) {
            return 7178; //西班牙多米尼加共和国
        } else if ("ES-EC".equalsIgnoreCase(ms_lang)) {
            return 12298; //西班牙厄瓜多尔
        } else if ("ES-CO".equalsIgnoreCase(ms_lang)) {
            return 9226; //西班牙哥伦比亚
        } else if ("ES-CR".equalsIgnoreCase(ms_lang)) {
            return 5130; //西班牙哥斯达黎加
        } else if ("ES-HN".equalsIgnoreCase(ms_lang)) {
            return 18442; //西班牙洪都拉斯
        } else if ("ES-PE".equalsIgnoreCase(ms_lang)) {
            return 10250; //西班牙秘鲁
        } else if ("ES-MX".equalsIgnoreCase(ms_lang)) {
            return 2058; //西班牙墨西哥
        } else if ("ES-NI".equalsIgnoreCase(ms_lang)) {
            return 19466; //西班牙尼加拉瓜
        } else if ("ES-SV".equalsIgnoreCase(ms_lang)) {
            return 17418; //西班牙萨尔瓦多
        } else if ("ES-GT".equalsIgnoreCase(ms_lang)) {
            return 4106; //西班牙危地马拉
        } else if ("ES-VE".equalsIgnoreCase(ms_lang)) {
            return 8202; //西班牙委内瑞拉
        } else if ("ES-UY".equalsIgnoreCase(ms_lang)) {
            return 14346; //西班牙乌拉圭
        } else if ("ES".equalsIgnoreCase(ms_lang)) {
            return 3082; //西班牙西班牙语
        } else if ("ES-CL".equalsIgnoreCase(ms_lang)) {
            return 13322; //西班牙智利
        } else if ("HE".equalsIgnoreCase(ms_lang)) {
            return 1037; //希伯来语
        } else if ("EL".equalsIgnoreCase(ms_lang)) {
            return 1032; //希腊
        } else if ("SD".equalsIgnoreCase(ms_lang)) {
            return 1113; //信德
        } else if ("HU".equalsIgnoreCase(ms_lang)) {
            return 1038; //匈牙利
        } else if ("HY".equalsIgnoreCase(ms_lang)) {
            return 1067; //亚美尼亚
        } else if ("IT".equalsIgnoreCase(ms_lang)) {
            return 1040; //意大利
        } else if ("IT-CH".equalsIgnoreCase(ms_lang)) {
            return 2064; //意大利瑞士
        } else if ("HI".equalsIgnoreCase(ms_lang)) {
            return 1081; //印地语
        } else if ("IN".equalsIgnoreCase(ms_lang)) {
            return 1057; //印度尼西亚语
        } else if ("VI".equalsIgnoreCase(ms_lang)) {
            return 1066; //越南语
        } else if ("ZU".equalsIgnoreCase(ms_lang)) {
            return 1077; //祖鲁
        } else {
            return -1;
        }
    }

    /**
     * 调整字号大小
     *
     * @param size   字号大小
     * @param newval 为真时先将字号减半
     * @param offset 调整方式
     * @return 返回调整后的字号大小
     */
    protected float adjustSizeForLevel(float size, boolean newval, int offset) {
        // Halving comes before the offset rule, so with newval set, size 12 and offset 16 give (6
        // - 3) / 2 = 1.5. Offsets 18 and 19 set a fixed size and ignore both the input and the
        // halving. Offsets not listed leave the size as it is.
        if (newval) {
            size /= 2;
        }
        if (offset == 6 || offset == 13) {
            size /= 3;
        } else if (offset == 7) {
            size /= 5;
        } else if (offset == 8 || offset == 9) {
            size -= 1.5;
        } else if (offset == 10 || offset == 11 || offset == 12) {
            size /= 2;
        } else if (offset == 14 || offset == 15 || offset == 17) {
            size -= 2.25;
        } else if (offset == 16) {
            size -= 3;
            size /= 2;
        } else if (offset == 18) {
            size = 0.75f;
        } else if (offset == 19) {
            size = 3;
        } else if (offset == 20 || offset == 21) {
            // The threshold is 6: size 6 becomes 3, while 5 becomes 3.5. No branch applies a lower
            // bound, so 2 with offset 14 gives -0.25.
            if (size >= 6) {
                size -= 3;
            } else {
                size -= 1.5;
            }
        }
        return size;
    }


    /**
     * Returns null when the id is absent. Any stored value must be a TextRecord, or the cast
     * throws.
     */
    protected PageSetup getStyleById(int id) {
        return ignoredStyles.get(id) != null ? ((TextRecord) ignoredStyles.get(id)).model : null;
    }


    /**
     * 将首字母转换为大写
     */
    protected String capitalize(String str) {
        // str must be non-null and non-empty, because "" throws StringIndexOutOfBoundsException.
        // Only the first character changes.
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    protected void processRules() {
        Enumeration<String> itr = attrCache.keys();
        String name;
        // The enumeration from Hashtable.keys() is not fail-fast, so removing the current key
        // while walking does not throw. Font faces and page properties leave the map here, so the
        // later loop never sees them.
        while (itr.hasMoreElements()) {
            name = itr.nextElement();
            if (name.startsWith("@font-face")) {
                loadFontFamily(attrCache.remove(name));
            } else if ("pageproperty".equals(name)) {
                applyPageSettings(attrCache.remove(name));
            }
        }
        boolean isParaStyle = false;
        int styleId = 0;
        // A new TextRecord each call, so buffer contents from an earlier call are not reused.
        cacheIndex = new TextRecord();

        // 处理普通段落
        if (attrCache.containsKey("p")) {
            pushParseItem("p");
            addStyleEntryAndApply("p", attrCache.remove("p"), true, true, 94);
        }

        // 处理超级链接
        boolean hasAnchor = attrCache.containsKey("a");
        boolean hasLink = attrCache.containsKey("a:link");
        AttributeSet attr2 = null;
        if (hasLink) {
            // inHeader and inFooter are only ever set to true in this method, never cleared.
            inHeader = true;
            pushParseItem("a:link");
            // Only the explicit a:link and a:visited rules advance currentEntry.position by 10;
            // the fallback to a does not.
            currentEntry.position += 10;
            loadFontFamily(cacheIndex.buffer);
            addStyleEntryAndApply("a:link", attrCache.remove("a:link"), true, false, 85);
        } else if (hasAnchor) {
            inHeader = true;
            pushParseItem("a");
            loadFontFamily(cacheIndex.buffer);
            attr2 = attrCache.remove("a");
            addStyleEntryAndApply("a:link", attr2, true, false, 85);
        }
        // If a, a:link and a:visited all exist, a is neither used nor removed here. It then goes
        // through addParseItems in the main loop like any other selector.
        if (attrCache.containsKey("a:visited")) {
            inFooter = true;
            pushParseItem("a:visited");
            currentEntry.position += 10;
            loadFontFamily(cacheIndex.buffer);
            addStyleEntryAndApply("a:visited", attrCache.remove("a:visited"), true, false, 86);
        } else if (hasAnchor) {
            inFooter = true;
            loadFontFamily(cacheIndex.buffer);
            applyStyle(attr2 == null ? attrCache.remove("a") : attr2, "a:visited", false, 86);
        }

        Hashtable<String, AttributeSet> sectionMap = null;
        boolean lfoParsed = false;
        itr = attrCache.keys();
        AttributeSet value;
        while (itr.hasMoreElements()) {
            String name2 = itr.nextElement();
            // Each key is removed as it is visited. Anything that must outlive this pass is put
            // back explicitly: lfo rules at 633 and sections at 698.
            value = attrCache.remove(name2);
            if ("h1".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 1;
            } else if ("h2".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 2;
            } else if ("h3".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 3;
            } else if ("h4".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 4;
            } else if ("h5".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 5;
            } else if ("h6".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 6;
            } else if ("address".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 96;
            } else if ("pre".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = true;
                styleId = 101;
            } else if ("strong".equals(name2)) {
                // Bold or italic is set on the buffer before the rule's own attributes are passed
                // to addStyleEntryAndApply.
                pushParseItem(name2);
                attrModifier.setBold(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 87;
            } else if ("em".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                styleId = 88;
                isParaStyle = false;
            } else if ("acronym".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 95;
            } else if ("cite".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 97;
            } else if ("code".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 98;
            } else if ("dfn".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 99;
            } else if ("kbd".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 100;
            } else if ("samp".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 102;
            } else if ("tt".equals(name2)) {
                pushParseItem(name2);
                isParaStyle = false;
                styleId = 103;
            } else if ("var".equals(name2)) {
                pushParseItem(name2);
                attrModifier.setItalic(cacheIndex.buffer, true);
                isParaStyle = false;
                styleId = 104;
            } else if (name2.startsWith("@")) {
                // The match must come after the leading @. Keys containing lfo are put back and
                // applied only after this loop, once every other @ rule has gone through
                // applyListLevel.
                if (name2.indexOf("lfo") > 0) {
                    attrCache.put(name2, value);
                    lfoParsed = true;
                } else {
                    applyListLevel(name2, value);
                }
                continue;
            } else {
                String item = addParseItems(name2);
                // When addParseItems leaves offset other than 1, the selector becomes a plain
                // style entry and no named style is created.
                if (currentEntry.offset != 1) {
                    addStyleEntry(item, value);
                    continue;
                } else if (item.startsWith("p.") && item.length() > 2) {
                    name2 = item.substring(2);
                    isParaStyle = true;
                    styleId = lookupStyleId(name2);
                } else if (item.startsWith(".") && item.length() > 1) {
                    // A class selector with a colon is stored as an entry only. Without one, the
                    // text after the dot becomes a paragraph style with id 4094.
                    if (item.indexOf(":") != -1) {
                        addStyleEntry(item, value);
                        continue;
                    }
                    name2 = item.substring(1);
                    isParaStyle = true;
                    styleId = 4094;
                } else if (item.startsWith("span.") && item.length() > 5) {
                    // These three span classes go to applyRunProperties with codes 1, 2 and 12
                    // instead of becoming styles. They skip the style call at the end of the loop,
                    // so currentEntry is reset here.
                    if ("span.msoins".equals(item)) {
                        applyRunProperties(1, value);
                        currentEntry.reset();
                        continue;
                    } else if ("span.msodel".equals(item)) {
                        applyRunProperties(2, value);
                        currentEntry.reset();
                        continue;
                    } else if ("span.msochangeprop".equals(item)) {
                        applyRunProperties(12, value);
                        currentEntry.reset();
                        continue;
                    } else {
                        name2 = item.substring(5);
                        isParaStyle = false;
                        styleId = lookupStyleId(name2);
                    }
                } else if (item.startsWith("div.") && item.length() > 11) {
                    int index = item.indexOf("section");
                    // For "div.wordsection1" the match is at 8, index becomes 15, and the suffix
                    // "1" must be all digits. A selector with no digits after "section" fails and
                    // goes to addStyleEntry.
                    if ((index >= 4) && item.length() > (index = index + 7)
                            && StyleParser.isDigits(item.substring(index))) {
                        // Dropping "div." makes the key "wordsection1" for "div.wordsection1".
                        name2 = item.substring(4);
                        if (sectionMap == null) {
                            sectionMap = new Hashtable<String, AttributeSet>();
                        }
                        // value must be a MutableAttributeSet for the merge, and its page
                        // attribute must be a String.
                        String pageName = (String) value.getAttribute("page");
                        AttributeSet attrs;
                        if (StyleParser.hasText(pageName)) {
                            // The page rule is merged only if its lowercased key is still in
                            // attrCache; one this loop already removed is not found.
                            attrs = attrCache.remove(pageName.toLowerCase());
                            if (attrs != null) {
                                ((MutableAttributeSet) value).addAttributes(attrs);
                            }
                        }
                        // Sections are only collected here. They become models after the main loop
                        // and after the deferred lfo pass.
                        sectionMap.put(name2, value);
                        currentEntry.reset();
                        continue;
                    }
                    addStyleEntry(item, value);
                    continue;
                    // html转换DOC中发现的节属性
                } else if (item.startsWith("section") || item.startsWith("wordsection")) {
                    // Kept in attrCache unparsed instead of being turned into a style.
                    attrCache.put(item, value);
                    currentEntry.reset();
                    continue;
                } else {
                    addStyleEntry(item, value);
                    continue;
                }
            }

            // Every branch that reaches this call sets both isParaStyle and styleId in the same
            // pass, so values from an earlier key never carry over.
            addStyleEntryAndApply(name2, value, true, isParaStyle, styleId);
        }
        // lfo 列表定义在其他列表定义之后处理
        if (lfoParsed) {
            // Every remaining key is removed here, not just the @ ones. Section and wordsection
            // entries put back at 698 therefore leave attrCache whenever an lfo rule was seen.
            Enumeration<String> lists = attrCache.keys();
            String name2;
            while (lists.hasMoreElements()) {
                name2 = lists.nextElement();
                value = attrCache.remove(name2);
                if (name2.startsWith("@")) {
                    applyListLevel(name2, value);
                }
            }
        }
        // 解析节属性
        if (sectionMap != null) {
            Enumeration<String> itr2 = sectionMap.keys();
            String key;
            SimpleAttributeSet model;
            while (itr2.hasMoreElements()) {
                key = itr2.nextElement();
                AttributeSet style = sectionMap.remove(key);
                // When changed is set, each section starts from the defaults; otherwise it starts
                // from baseStyle bound to document.
                if (changed) {
                    model = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
                } else {
                    model = new SimpleAttributeSet(baseStyle, document);
                }
                // Footnote attributes go onto the model before the section attributes.
                applyFootnoteAttrs(style, model);
                // The section number is the text after "section", so "wordsection2" gives 2. A
                // suffix parseInt cannot read gives 0.
                applySectionAttributes(style, model, NumberParser2.parseInt(key.substring(key.indexOf("section") + 7), 0));
                modelByName.put(key, model);
            }
        }
    }
}
