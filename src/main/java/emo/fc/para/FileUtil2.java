package emo.fc.para;

import android.util.Base64;

import com.android.a.a.g;

import emo.commonkit.ConstantPool;
import emo.commonkit.i18n.encoding.NSDetector;
import emo.commonkit.i18n.encoding.NSICharsetDetectionObserver;
import emo.fc.d.charfmt.DocFormatConstants;
import emo.i.build.DataStream;
import emo.main.SystemConfig;
import emo.pg.model.shape.TextAnimation;
import emo.style.FileBackedBuffer;
import emo.style.FileBuffer;
import emo.system.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.security.MessageDigest;
import java.util.Arrays;

import emo.fc.util.GetPropertyAction;

public class FileUtil2 {
	
	/**
	 * These are built lazily and cached. oleDir is derived from tempDir.
	 */
	private static String tempDir, oleDir; 
	public static String fcDir;
	
	public static boolean enabled;
	
	// 颜色表，前8项为空，有效颜色从下标8开始
	// choice: the Excel color names are mapped onto ConstantPool's palette fields slot by slot as TextFormatLoader's default table lists them (LIME is paletteYellowGreen, 99CC00)
	public static final com.android.a.a.g[] COLOR_PALETTE = {null, null, null, null, null, null, null, null,
			ConstantPool.paletteBlack, ConstantPool.paletteWhite, ConstantPool.paletteDarkTeal, ConstantPool.paletteOliveLight,
			ConstantPool.paletteGreyShade, ConstantPool.paletteMaroon, ConstantPool.paletteLightGrey, ConstantPool.paletteGreyMid,
			ConstantPool.paletteDarkRed, ConstantPool.colorFromRgb(0, 128, 0), ConstantPool.paletteDarkBlue, ConstantPool.paletteOliveDark,
			ConstantPool.paletteViolet, ConstantPool.paletteTeal, ConstantPool.paletteMaroonLight, ConstantPool.paletteSilverDark,
			ConstantPool.paletteSkyBlue, ConstantPool.palettePlum, ConstantPool.paletteIvory, ConstantPool.paletteLightCyan,
			ConstantPool.colorFromRgb(102, 0, 102), ConstantPool.paletteSalmon, ConstantPool.paletteSeaBlue, ConstantPool.paletteLightLavender,
			ConstantPool.paletteDarkBlue, ConstantPool.paletteLightGrey, ConstantPool.paletteMaroon, ConstantPool.paletteGreyMid,
			ConstantPool.paletteViolet, ConstantPool.paletteDarkRed, ConstantPool.paletteTeal, ConstantPool.paletteGreyShade,
			ConstantPool.paletteSkyCyan, ConstantPool.paletteLightCyanAlt, ConstantPool.paletteMintGreen, ConstantPool.paletteLightYellow,
			ConstantPool.palettePaleBlue, ConstantPool.paletteRoseLight, ConstantPool.paletteLavender, ConstantPool.paletteTan,
			ConstantPool.paletteBlue, ConstantPool.paletteTurquoise, ConstantPool.paletteYellowGreen, ConstantPool.paletteGold,
			ConstantPool.paletteOrange, ConstantPool.paletteVermilion, ConstantPool.paletteIndigoGrey, ConstantPool.paletteGrey150,
			ConstantPool.paletteMidnightBlue, ConstantPool.paletteSeaGreen, ConstantPool.paletteDarkGreen, ConstantPool.paletteOliveDeep,
			ConstantPool.paletteBrown, ConstantPool.palettePlum, ConstantPool.paletteIndigo, ConstantPool.paletteGrey51};

	/** The default color table as the spreadsheet readers name it (see COLOR_PALETTE). */
	public static final com.android.a.a.g[] codeTable = COLOR_PALETTE;
	
	public FileUtil2(){
		
	}
	
	 public static final char toChar(byte code, byte ff) {
        // The bytes are little-endian: code is the low byte and ff is the high byte. For example,
        // 0x41 and 0x00 give 'A'.
        return (char) ((code & 0xFF) + ((ff & 0xFF) << 8));
    }
	 
	 
		public static final short toShort(byte code, byte ff) {
			return (short) ((code & 0xFF) + ((ff & 0xFF) << 8));
		}
	 
	    public static final boolean isBitSet(int b, int pos) {
	        int mask = 1 << pos;
	        return (b & mask) == mask;
	    }
	    
		public static final int toInt(byte b0, byte b1, byte b2, byte b3) {
	        return (b0 & 0xFF) + ((b1 & 0xFF) << 8) + ((b2 & 0xFF) << 16) + ((b3 & 0xFF) << 24);
	    }   
		
		private static int hexDigitValue(char hex) {
			return hex < 97 ? hex - 48 : hex - 97 + 10;
		}
	
	/**
	 * 这段程序是将x调整至指定的区间之内，它的最小值是y，最大值是z.
	 * @param x
	 * @param y
	 * @param z
	 * @return
	 */
    public static int clamp(int x, int y, int z) {
		int m = x;
		// The upper bound is tested first, so if y > z the result is z.
		if (x > z) {
			m = z;
		} else if (x < y) {
			m = y;
		}
		return m;
	} 
	
    public static int setBit(int b, int pos, boolean flag) {  
        int mask = 1 << pos;  
        // For example, setBit(0b1010, 0, true) gives 0b1011, and setBit(0b1010, 1, false) gives
        // 0b1000.
        return flag ? b | mask : b & ~mask;  
    }
    /**
     * 
     * 用于生成hash代码。
     * @param str
     * @return
     */
    public static int gbkHash(String str)
	{
		byte[] by=str.getBytes(Charset.forName("GBK"));
		int hash=0;
		if (by.length>0)
		{
			for (int i=by.length;i>0; i--)
			{
				// This is the same 15-bit rotate-and-XOR as hashChars, but over the GBK bytes of
				// the string rather than stringToBytes. The two give equal results only for text
				// where both encodings yield the same bytes.
				hash = (hash >> 14 & 1) | ((hash << 1) & 0x7fff);
				hash ^= by[i-1] & 0xFF;
			}
			hash = (hash >> 14 & 1) | ((hash << 1) & 0x7fff);
			hash = (hash ^ by.length) ^ 0xCE4B;
		}
		return hash;
	}

    
	
	public static int indexOfInt(int[] arr, int value){
		if(arr==null)return -1;
		for (int i = 0, l = arr.length; i < l; i++) {
			if(arr[i] == value)return i;
		}
		return -1;
	}
	
	/**
	 * 查找相同的东西。
	 * @param file           待查找的整体文件整体文件名
	 * @param fileName   对比的文件名 
	 * @return
	 */
	public static int indexOfString(String[] file, String fileName) {
		// A null or empty name returns -1 without scanning the array.
		if(fileName == null || fileName.length() == 0){//有问题的文件名称
			return -1;
		}
	  for (int i = 0, l = file.length; i < l; i++) {
	   if(file[i].equals( fileName)){
	    return i;
	   } 
	  } 
		return -1;
	}
	
	
	// 取颜色表中第idx个颜色（表中偏移8），越界时返回def
	public static com.android.a.a.g getTableEntry(int idx, com.android.a.a.g[] cvs, com.android.a.a.g def) {
	    if (cvs == null)
	        return def;
	    com.android.a.a.g cv;

	    // idx must be at least 0, and 8 + idx must be less than the table length. Otherwise def is
	    // returned.
	    if (idx >= cvs.length || idx < 0 || (8 + idx) >= cvs.length) {
	        cv = def;
	    } else {
	        cv = (8 + idx < cvs.length) ? cvs[8 + idx] : cvs[cvs.length - 1];
	    }
	    return cv;
	}
	
	public static int localeToLcid(String currentLocale){
		 // Matching ignores case. An unlisted tag returns -1.
		 if("EN-US".equalsIgnoreCase(currentLocale))
				return 1033;
			else if("ZH-CN".equalsIgnoreCase(currentLocale))
				return 2052;
			else if("ZH-TW".equalsIgnoreCase(currentLocale))
				return 1028;
			else if("ja-JP".equalsIgnoreCase(currentLocale))
				return 1041;
						
			else if("ZH-MO".equalsIgnoreCase(currentLocale))
				return 5124;			
			else if("ZH-HK".equalsIgnoreCase(currentLocale))
				return 3076;			
			else if("ZH-SG".equalsIgnoreCase(currentLocale))
				return 4100;			
			else if("EN-IE".equalsIgnoreCase(currentLocale))
				return 6153;			
			else if("EN-AU".equalsIgnoreCase(currentLocale))
				return 3081;			
			else if("EN-BZ".equalsIgnoreCase(currentLocale))
				return 10249;			
			else if("EN-PH".equalsIgnoreCase(currentLocale))
				return 13321;			
			else if("en-029".equalsIgnoreCase(currentLocale))
				return 9225;			
			else if("EN-CA".equalsIgnoreCase(currentLocale))
				return 4105;			
			else if("EN-ZW".equalsIgnoreCase(currentLocale))
				return 12297;			
			else if("en-MY".equalsIgnoreCase(currentLocale))
				return 17417;			
			else if("EN-ZA".equalsIgnoreCase(currentLocale))
				return 7177;			
			else if("EN-TT".equalsIgnoreCase(currentLocale))
				return 11273;		
			else if("en-HK".equalsIgnoreCase(currentLocale))
				return 15369;			
			else if("en-SG".equalsIgnoreCase(currentLocale))
				return 18441;			
			else if("EN-NZ".equalsIgnoreCase(currentLocale))
				return 5129;			
			else if("EN-JM".equalsIgnoreCase(currentLocale))
				return 8201;			
			else if("en-IN".equalsIgnoreCase(currentLocale))
				return 16393;			
			else if("en-ID".equalsIgnoreCase(currentLocale))
				return 14345;			
			else if("EN-GB".equalsIgnoreCase(currentLocale))
				return 2057;	
			
				
			else if("sq-AL".equalsIgnoreCase(currentLocale))
				return 1052;			
			else if("gsw-FR".equalsIgnoreCase(currentLocale))
				return 1156;			
			else if("AR-DZ".equalsIgnoreCase(currentLocale))
				return 5121;			
			else if("AR-AE".equalsIgnoreCase(currentLocale))
				return 14337;			
			else if("AR-OM".equalsIgnoreCase(currentLocale))
				return 8193;			
			else if("AR-EG".equalsIgnoreCase(currentLocale))
				return 3073;			
			else if("AR-BH".equalsIgnoreCase(currentLocale))
				return 15361;			
			else if("AR-QA".equalsIgnoreCase(currentLocale))
				return 16385;			
			else if("AR-KW".equalsIgnoreCase(currentLocale))
				return 13313;			
			else if("AR-LB".equalsIgnoreCase(currentLocale))
				return 12289;			
			else if("AR-LY".equalsIgnoreCase(currentLocale))
				return 4097;			
			else if("AR-MA".equalsIgnoreCase(currentLocale))
				return 6145;			
			else if("ar-SA".equalsIgnoreCase(currentLocale))
				return 1025;			
			else if("AR-TN".equalsIgnoreCase(currentLocale))
				return 7169;		
			else if("AR-SY".equalsIgnoreCase(currentLocale))
				return 10241;			
			else if("AR-YE".equalsIgnoreCase(currentLocale))
				return 9217;			
			else if("AR-IQ".equalsIgnoreCase(currentLocale))
				return 2049;			
			else if("AR-JO".equalsIgnoreCase(currentLocale))
				return 11265;			
			else if("am-ET".equalsIgnoreCase(currentLocale))
				return 1118;		
			else if("as-IN".equalsIgnoreCase(currentLocale))
				return 1101;		
			else if("az-Latn-AZ".equalsIgnoreCase(currentLocale))
				return 1068;		
			else if("az-Cyrl-AZ".equalsIgnoreCase(currentLocale))
				return 2092;				
			else if("ga-IE".equalsIgnoreCase(currentLocale))
				return 2108;		
			else if("et-EE".equalsIgnoreCase(currentLocale))
				return 1061;			
			else if("oc-FR".equalsIgnoreCase(currentLocale))
				return 1154;
			else if("or-IN".equalsIgnoreCase(currentLocale))
				return 1096;		
			else if("om-Ethi-ET".equalsIgnoreCase(currentLocale))
				return 1138;		
			else if("ba-RU".equalsIgnoreCase(currentLocale))
				return 1133;			
			else if("eu-ES".equalsIgnoreCase(currentLocale))
				return 1069;		
			else if("be-BY".equalsIgnoreCase(currentLocale))
				return 1059;		
			else if("tzm-Arab-MA".equalsIgnoreCase(currentLocale))
				return 1119;	
			else if("tzm-Latn-DZ".equalsIgnoreCase(currentLocale))
				return 2143;			
			else if("xh-ZA".equalsIgnoreCase(currentLocale))
				return 1076;		
			else if("bg-BG".equalsIgnoreCase(currentLocale))
				return 1026;			
			else if("se-FI".equalsIgnoreCase(currentLocale))
				return 3131;			
			else if("se-NO".equalsIgnoreCase(currentLocale))
				return 1083;			
			else if("se-SE".equalsIgnoreCase(currentLocale))
				return 2107;			
			else if("nso-ZA".equalsIgnoreCase(currentLocale))
				return 1132;			
			else if("is-IS".equalsIgnoreCase(currentLocale))
				return 1039;			
			else if("pl-PL".equalsIgnoreCase(currentLocale))
				return 1045;		
			else if("bs-Latn-BA".equalsIgnoreCase(currentLocale))
				return 5146;	
			else if("bs-Cyrl-BA".equalsIgnoreCase(currentLocale))
				return 8218;			
			else if("fa-IR".equalsIgnoreCase(currentLocale))
				return 1065;			
			else if("br-FR".equalsIgnoreCase(currentLocale))
				return 1150;			
			else if("bo-CN".equalsIgnoreCase(currentLocale))
				return 1105;			
			else if("ko-KR".equalsIgnoreCase(currentLocale))
				return 1042;			
			else if("prs-AF".equalsIgnoreCase(currentLocale))
				return 1164;			
			else if("tt-RU".equalsIgnoreCase(currentLocale))
				return 1092;			
			else if("da-DK".equalsIgnoreCase(currentLocale))
				return 1030;			
			else if("DE-AT".equalsIgnoreCase(currentLocale))
				return 3079;			
			else if("de-DE".equalsIgnoreCase(currentLocale))
				return 1031;			
			else if("DE-LI".equalsIgnoreCase(currentLocale))
				return 5127;			
			else if("DE-LU".equalsIgnoreCase(currentLocale))
				return 4103;			
			else if("DE-CH".equalsIgnoreCase(currentLocale))
				return 2055;			
			else if("ru-RU".equalsIgnoreCase(currentLocale))
				return 1049;			
			else if("RU-MO".equalsIgnoreCase(currentLocale))
				return 2073;		
			else if("fo-FO".equalsIgnoreCase(currentLocale))
				return 1080;
			else if("FR-BE".equalsIgnoreCase(currentLocale))
				return 2060;			
			else if("fr-FR".equalsIgnoreCase(currentLocale))
				return 1036;			
			else if("FR-CD".equalsIgnoreCase(currentLocale))
				return 9228;		
			else if("fr-HT".equalsIgnoreCase(currentLocale))
				return 15372;			
			else if("FR-CA".equalsIgnoreCase(currentLocale))
				return 3084;			
			else if("FR-CM".equalsIgnoreCase(currentLocale))
				return 11276;			
			else if("FR-CI".equalsIgnoreCase(currentLocale))
				return 12300;			
			else if("FR-RE".equalsIgnoreCase(currentLocale))
				return 8204;			
			else if("FR-LU".equalsIgnoreCase(currentLocale))
				return 5132;			
			else if("FR-ML".equalsIgnoreCase(currentLocale))
				return 13324;			
			else if("fr-MA".equalsIgnoreCase(currentLocale))
				return 14348;			
			else if("FR-MC".equalsIgnoreCase(currentLocale))
				return 6156;			
			else if("FR-CH".equalsIgnoreCase(currentLocale))
				return 4108;			
			else if("FR-SN".equalsIgnoreCase(currentLocale))
				return 10252;			
			else if("FR-WINDIES".equalsIgnoreCase(currentLocale))
				return 7180;			
			else if("sa-IN".equalsIgnoreCase(currentLocale))
				return 1103;		
			else if("fil-PH".equalsIgnoreCase(currentLocale))
				return 1124;			
			else if("fi-FI".equalsIgnoreCase(currentLocale))
				return 1035;			
			else if("fy-NL".equalsIgnoreCase(currentLocale))
				return 1122;			
			else if("ff-NG".equalsIgnoreCase(currentLocale))
				return 1127;			
			else if("gd-GB".equalsIgnoreCase(currentLocale))
				return 1084;		
			else if("km-KH".equalsIgnoreCase(currentLocale))
				return 1107;			
			else if("kl-GL".equalsIgnoreCase(currentLocale))
				return 1135;			
			else if("ka-GE".equalsIgnoreCase(currentLocale))
				return 1079;			
			else if("gu-IN".equalsIgnoreCase(currentLocale))
				return 1095;			
			else if("syr-SY".equalsIgnoreCase(currentLocale))
				return 1114;	
			else if("gn-PY".equalsIgnoreCase(currentLocale))
				return 1140;			
			else if("kk-KZ".equalsIgnoreCase(currentLocale))
				return 1087;			
			else if("ha-Latn-NG".equalsIgnoreCase(currentLocale))
				return 1128;			
			else if("nl-NL".equalsIgnoreCase(currentLocale))
				return 1043;			
			else if("NL-BE".equalsIgnoreCase(currentLocale))
				return 2067;			
			else if("rw-RW".equalsIgnoreCase(currentLocale))
				return 1159;			
			else if("qut-GT".equalsIgnoreCase(currentLocale))
				return 1158;				
			else if("ky-KG".equalsIgnoreCase(currentLocale))
				return 1088;				
			else if("gl-ES".equalsIgnoreCase(currentLocale))
				return 1110;			
			else if("ca-ES".equalsIgnoreCase(currentLocale))
				return 1027;			
			else if("cs-CZ".equalsIgnoreCase(currentLocale))
				return 1029;			
			else if("kn-IN".equalsIgnoreCase(currentLocale))
				return 1099;			
			else if("kr-NG".equalsIgnoreCase(currentLocale))
				return 1137;			
			else if("co-FR".equalsIgnoreCase(currentLocale))
				return 1155;			
			else if("hr-BA".equalsIgnoreCase(currentLocale))
				return 4122;			
			else if("hr-HR".equalsIgnoreCase(currentLocale))
				return 1050;			
			else if("quz-BO".equalsIgnoreCase(currentLocale))
				return 1131;			
			else if("quz-EC".equalsIgnoreCase(currentLocale))
				return 2155;			
			else if("quz-PE".equalsIgnoreCase(currentLocale))
				return 3179;			
			else if("ks-Deva".equalsIgnoreCase(currentLocale))
				return 2144;			
			else if("ks-Arab".equalsIgnoreCase(currentLocale))
				return 1120;			
			else if("bin-NG".equalsIgnoreCase(currentLocale))
				return 1126;			
			else if("kok-IN".equalsIgnoreCase(currentLocale))
				return 1111;			
			else if("la-Latn".equalsIgnoreCase(currentLocale))
				return 1142;			
			else if("lv-LV".equalsIgnoreCase(currentLocale))
				return 1062;			
			else if("lo-LA".equalsIgnoreCase(currentLocale))
				return 1108;			
			else if("lt-LT".equalsIgnoreCase(currentLocale))
				return 1063;				
			else if("lb-LU".equalsIgnoreCase(currentLocale))
				return 1134;			
			else if("smj-NO".equalsIgnoreCase(currentLocale))
				return 4155;			
			else if("smj-SE".equalsIgnoreCase(currentLocale))
				return 5179;			
			else if("ro-RO".equalsIgnoreCase(currentLocale))
				return 1048;			
			else if("RO-MO".equalsIgnoreCase(currentLocale))
				return 2072;			
			else if("rm-CH".equalsIgnoreCase(currentLocale))
				return 1047;			
			else if("dv-MV".equalsIgnoreCase(currentLocale))
				return 1125;				
			else if("mt-MT".equalsIgnoreCase(currentLocale))
				return 1082;				
			else if("mr-IN".equalsIgnoreCase(currentLocale))
				return 1102;			
			else if("ml-IN".equalsIgnoreCase(currentLocale))
				return 1100;			
			else if("ms-MY".equalsIgnoreCase(currentLocale))
				return 1086;			
			else if("MS-BN".equalsIgnoreCase(currentLocale))
				return 2110;			
			else if("arn-CL".equalsIgnoreCase(currentLocale))
				return 1146;			
			else if("mk-MK".equalsIgnoreCase(currentLocale))
				return 1071;			
			else if("mni-IN".equalsIgnoreCase(currentLocale))
				return 1112;			
			else if("mi-NZ".equalsIgnoreCase(currentLocale))
				return 1153;			
			else if("mn-Mong-CN".equalsIgnoreCase(currentLocale))
				return 2128;			
			else if("mn-MN".equalsIgnoreCase(currentLocale))
				return 1104;			
			else if("bn-BD".equalsIgnoreCase(currentLocale))
				return 2117;			
			else if("bn-IN".equalsIgnoreCase(currentLocale))
				return 1093;			
			else if("my-MM".equalsIgnoreCase(currentLocale))
				return 1109;			
			else if("moh-CA".equalsIgnoreCase(currentLocale))
				return 1148;			
			else if("af-ZA".equalsIgnoreCase(currentLocale))
				return 1078;			
			else if("sma-NO".equalsIgnoreCase(currentLocale))
				return 6203;			
			else if("sma-SE".equalsIgnoreCase(currentLocale))
				return 7227;			
			else if("ne-NP".equalsIgnoreCase(currentLocale))
				return 1121;			
			else if("ne-IN".equalsIgnoreCase(currentLocale))
				return 2145;			
			else if("nb-NO".equalsIgnoreCase(currentLocale))
				return 1044;			
			else if("nn-NO".equalsIgnoreCase(currentLocale))
				return 2068;			
			else if("pap-AN".equalsIgnoreCase(currentLocale))
				return 1145;			
			else if("pa-IN".equalsIgnoreCase(currentLocale))
				return 1094;			
			else if("pa-PK".equalsIgnoreCase(currentLocale))
				return 2118;			
			else if("PT-BR".equalsIgnoreCase(currentLocale))
				return 1046;			
			else if("pt-PT".equalsIgnoreCase(currentLocale))
				return 2070;			
			else if("ps-AF".equalsIgnoreCase(currentLocale))
				return 1123;		
			else if("chr-US".equalsIgnoreCase(currentLocale))
				return 1116;		
			else if("sv-SE".equalsIgnoreCase(currentLocale))
				return 1053;			
			else if("SV-FI".equalsIgnoreCase(currentLocale))
				return 2077;		
			else if("sr-Latn-BA".equalsIgnoreCase(currentLocale))
				return 6170;	
			else if("sr-Latn-CS".equalsIgnoreCase(currentLocale))
				return 2074;		
			else if("sr-Cyrl-BA".equalsIgnoreCase(currentLocale))
				return 7194;	
			else if("sr-Cyrl-CS".equalsIgnoreCase(currentLocale))
				return 3098;		
			else if("si-LK".equalsIgnoreCase(currentLocale))
				return 1115;			
			else if("hsb-DE".equalsIgnoreCase(currentLocale))
				return 1070;		
			else if("sms-FI".equalsIgnoreCase(currentLocale))
				return 8251;			
			else if("sk-SK".equalsIgnoreCase(currentLocale))
				return 1051;			
			else if("sl-SI".equalsIgnoreCase(currentLocale))
				return 1060;			
			else if("sw-KE".equalsIgnoreCase(currentLocale))
				return 1089;			
			else if("st-ZA".equalsIgnoreCase(currentLocale))
				return 1072;			
			else if("so-SO".equalsIgnoreCase(currentLocale))
				return 1143;			
			else if("tg-Cyrl-TJ".equalsIgnoreCase(currentLocale))
				return 1064;		
			else if("te-IN".equalsIgnoreCase(currentLocale))
				return 1098;			
			else if("ta-IN".equalsIgnoreCase(currentLocale))
				return 1097;			
			else if("th-TH".equalsIgnoreCase(currentLocale))
				return 1054;			
			else if("ts-ZA".equalsIgnoreCase(currentLocale))
				return 1073;			
			else if("ti-ET".equalsIgnoreCase(currentLocale))
				return 1139;		
			else if("ti-ER".equalsIgnoreCase(currentLocale))
				return 2163;			
			else if("tr-TR".equalsIgnoreCase(currentLocale))
				return 1055;			
			else if("tk-TM".equalsIgnoreCase(currentLocale))
				return 1090;			
			else if("cy-GB".equalsIgnoreCase(currentLocale))
				return 1106;			
			else if("ug-CN".equalsIgnoreCase(currentLocale))
				return 1152;			
			else if("ve-ZA".equalsIgnoreCase(currentLocale))
				return 1075;			
			else if("wo-SN".equalsIgnoreCase(currentLocale))
				return 1160;			
			else if("ur-PK".equalsIgnoreCase(currentLocale))
				return 1056;		
			else if("uk-UA".equalsIgnoreCase(currentLocale))
				return 1058;			
			else if("uz-Latn-UZ".equalsIgnoreCase(currentLocale))
				return 1091;		
			else if("uz-Cyrl-UZ".equalsIgnoreCase(currentLocale))
				return 2115;			
			else if("ES-AR".equalsIgnoreCase(currentLocale))
				return 11274;			
			else if("ES-PY".equalsIgnoreCase(currentLocale))
				return 15370;			
			else if("ES-PA".equalsIgnoreCase(currentLocale))
				return 6154;			
			else if("ES-PR".equalsIgnoreCase(currentLocale))
				return 20490;			
			else if("ES-BO".equalsIgnoreCase(currentLocale))
				return 16394;			
			else if("es-ES_tradnl".equalsIgnoreCase(currentLocale))
				return 1034;		
			else if("ES-DO".equalsIgnoreCase(currentLocale))
				return 7178;			
			else if("ES-EC".equalsIgnoreCase(currentLocale))
				return 12298;			
			else if("ES-CO".equalsIgnoreCase(currentLocale))
				return 9226;			
			else if("ES-CR".equalsIgnoreCase(currentLocale))
				return 5130;			
			else if("es-ES".equalsIgnoreCase(currentLocale))
				return 3082;			
			else if("ES-HN".equalsIgnoreCase(currentLocale))
				return 18442;			
			else if("es-US".equalsIgnoreCase(currentLocale))
				return 21514;			
			else if("ES-PE".equalsIgnoreCase(currentLocale))
				return 10250;			
			else if("ES-MX".equalsIgnoreCase(currentLocale))
				return 2058;			
			else if("ES-NI".equalsIgnoreCase(currentLocale))
				return 19466;			
			else if("ES-SV".equalsIgnoreCase(currentLocale))
				return 17418;			
			else if("ES-GT".equalsIgnoreCase(currentLocale))
				return 4106;			
			else if("ES-VE".equalsIgnoreCase(currentLocale))
				return 8202;			
			else if("ES-UY".equalsIgnoreCase(currentLocale))
				return 14346;			
			else if("ES-CL".equalsIgnoreCase(currentLocale))
				return 13322;			
			else if("he-IL".equalsIgnoreCase(currentLocale))
				return 1037;			
			else if("el-GR".equalsIgnoreCase(currentLocale))
				return 1032;				
			else if("dsb-DE".equalsIgnoreCase(currentLocale))
				return 2094;		
			else if("haw-US".equalsIgnoreCase(currentLocale))
				return 1141;		
			else if("sd-Arab-PK".equalsIgnoreCase(currentLocale))
				return 2137;		
			else if("sd-Deva-IN".equalsIgnoreCase(currentLocale))
				return 1113;	
			else if("hu-HU".equalsIgnoreCase(currentLocale))
				return 1038;			
			else if("sah-RU".equalsIgnoreCase(currentLocale))
				return 1157;			
			else if("hy-AM".equalsIgnoreCase(currentLocale))
				return 1067;			
			else if("ibb-NG".equalsIgnoreCase(currentLocale))
				return 1129;			
			else if("ig-NG".equalsIgnoreCase(currentLocale))
				return 1136;			
			else if("smn-FI".equalsIgnoreCase(currentLocale))
				return 9275;			
			else if("ii-CN".equalsIgnoreCase(currentLocale))
				return 1144;			
			else if("IT-CH".equalsIgnoreCase(currentLocale))
				return 2064;			
			else if("it-IT".equalsIgnoreCase(currentLocale))
				return 1040;			
			else if("yi-Hebr".equalsIgnoreCase(currentLocale))
				return 1085;	
			else if("iu-Latn-CA".equalsIgnoreCase(currentLocale))
				return 2141;		
			else if("iu-Cans-CA".equalsIgnoreCase(currentLocale))
				return 1117;			
			else if("hi-IN".equalsIgnoreCase(currentLocale))
				return 1081;			
			else if("id-ID".equalsIgnoreCase(currentLocale))
				return 1057;			
			else if("yo-NG".equalsIgnoreCase(currentLocale))
				return 1130;			
			else if("vi-VN".equalsIgnoreCase(currentLocale))
				return 1066;			
			else if("tn-ZA".equalsIgnoreCase(currentLocale))
				return 1074;			
			else if("zu-ZA".equalsIgnoreCase(currentLocale))
				return 1077;
			
			 else
				 return -1;
	}			
	public static float computeScaledValue(TextAnimation buildIn){
		float endValue = buildIn.getEndTime();
		float thisOne = buildIn.getStartTime();
		float tf = buildIn.getSpeedFactor();
		// A speed factor of 6 is treated as 10 and 0 as 1. The result is tf*(end - start) + start.
		// For example, start 0.5, end 1 and tf 1 give 1.
		if(tf == 6){
			tf = 10;
		}else if(tf == 0)
			tf = 1;
		float scaleValue =  tf*(endValue-thisOne)+thisOne;
		return scaleValue;
	}
	
	
		
	public static DataStream openStorage(File f, String name, int size, boolean isFileBacked) {
		if (isFileBacked)
			return new FileBackedBuffer(f, name, size);
		else
			return new FileBuffer(f, name, size);
	}
	/**
	 * 根据文件名,权限名称访问文件。
	 * @param f
	 * @param name
	 * @param isFileBacked
	 * @return
	 */
	public static DataStream openStorage(File f, String name, boolean isFileBacked) {
		// The default block size is 4096.
		return openStorage(f, name, 4096, isFileBacked);
	}
	/**
	 * 文件路径，权限的访问
	 * @param f
	 * @param name
	 * @param size  数块的尺寸
	 * @return
	 */
	public static DataStream openStorage(String f, String name, int size, boolean isFileBacked) {
		return openStorage(new File(f), name,size, isFileBacked);
	}
	
	public static DataStream openStorage(String f, String name, boolean isFileBacked) {
		return openStorage(new File(f), name, isFileBacked);		
	} 
	
	/**
	 * 以字节数组为数据创建存储源
	 * @param data
	 * @param mode
	 * @param size
	 * @return
	 */
	public static DataStream createStorage(byte data[], String mode, int size) {
		return new FileBackedBuffer(data, mode, size);
	}
	
	/**
	 * 创造一个空的存储源，此存储源在计算机的存储器中
	 * @return
	 */
	public static DataStream createEmptyStorage(){
		// This creates an empty read-write in-memory store with a block size of 2048.
		return new FileBackedBuffer(new byte[0], "rw", 2048);
	}
	
	/**
	 * 主要名字和日期确定
	 * @param p
	 * @param s
	 * @return
	 */
	public static File createTempFile(String p, String s) {
		// The name is p, then a random number of up to 9 digits, then the current milliseconds,
		// then s.
		return new File(p + String.valueOf((int)(Math.random() * 1000000000)) + System.currentTimeMillis() + s);
	}
	/**
	 * 位置，名称与时间综合确认
	 * @param p
	 * @return
	 */
	public static String createTempPath(String p) {
		return getOleDir() + String.valueOf((int)(Math.random() * 1000000000)) + System.currentTimeMillis() + p;
	}

	/**
	 * A new path in the folder dir (which ends with a separator), named like createTempPath and
	 * ending with p.
	 */
	public static String createTempPath(String dir, String p) {
		return dir + String.valueOf((int)(Math.random() * 1000000000)) + System.currentTimeMillis() + p;
	}
	
	
	/**
	 * 位置，名称与时间
	 * @param p
	 * @return
	 */
	public static String createTempPathInFcDir(String p) {		
		return getFcDir() + (int)(Math.random() * 1000000000) + System.currentTimeMillis() + p;
	}
	
	public static long randomId() {
		// The value stays within the int range 0 to 999999999 even though the return type is long.
		return (int) (Math.random() * 1000000000);
	}
	
	public static String getTempDir() {
		if (tempDir == null) {
			tempDir = StoragePaths.getPath(6);
			if (!tempDir.endsWith(File.separator))
				tempDir += File.separator;
			tempDir += "Temp" + File.separator;
		}
		// The directory is re-created on every call if missing, not just on first use.
		ensureDirectory(tempDir);
		return tempDir;
	}
	
	public static String getOleDir() {
		if (oleDir == null) {
			// Unlike getTempDir and getFcDir, this does not create the ole directory.
			oleDir = (tempDir != null ? tempDir : getTempDir()) + "ole" + File.separator;
		}
		return oleDir;
	}
	
	public static String getFcDir(){
		if(fcDir == null){
			fcDir = getTempDir() + "fc" + File.separator;
		}
		ensureDirectory(fcDir);
		return fcDir;
	}
	
	public static String trimLeadingSpaces(String s) {
		if (s != null) {
			if(s.length()  > 0){
				// Only the ' ' character is stripped, not tabs or other whitespace.
				while (s.startsWith(" ")) {
					s = s.substring(1);
				}
			}
		}
		return s;
	}
	
	public static String trimTrailingNulls(String s) {
		StringBuffer sb = new StringBuffer(s);
		int l = sb.length();
		while (l > 0) {
			// Only U+0000 is removed, and only at the end.
			if (sb.charAt(l - 1) == 0)
				sb.deleteCharAt(--l);
			else
				break;
		}
		return sb.toString();
	}
	
	 
	public static int computeChecksum( String s)
	{
		String s0;
		if(s.length() < 15)
			s0 = s;
		else
			s0 = s.substring(0, 15);
			
		// stringToBytes gives one byte per char, so l equals the prefix length, at most 15. That
		// keeps both table lookups in range for a non-empty string.
		byte bs[] = FileUtil2.stringToBytes(s0);
		int l = bs.length;
		int i = DocFormatConstants.tableAd[l - 1];
		for (int j = 0; j < l; j++)
		{
			int k = bs[j] & 0xFF;
			int pattern[] = DocFormatConstants.tableRows[l - 1 - j];
			// Only the low 7 bits of each byte are used. Each set bit t XORs in row t of the
			// pattern, and the row is chosen by the byte's distance from the end of the prefix.
			for (int t = 0; t < 7; t++)
				if ((k >> t & 1) == 1)
					i ^= pattern[t];
		}
		// The high 16 bits come from the table XOR over the first 15 characters, and the low bits
		// from hashChars on the same prefix. The two parts are added, not ORed, so a hashChars
		// value above 0xFFFF would carry into the table part.
		return (i << 16) + hashChars(s0);
	}
	
	public static String checksumHex(String s)
	{
		StringBuilder stringbuilder = new StringBuilder();
		int l = computeChecksum(s);
		byte bs[] = new byte[4];
		bs[3] = (byte)(l >> 24);
		bs[2] = (byte)(l >> 16 & 0xFF);
		bs[1] = (byte)(l >> 8 & 0xFF);
		bs[0] = (byte)(l & 0xFF);
		for (int i = 0; i < 4; i++)
			stringbuilder.append(Integer.toHexString(bs[i] & 0xFF));

		return stringbuilder.toString().toUpperCase();
	}
	
	public static int hashChars( String s)
	{
		byte bs[] = stringToBytes(s);
		int l = bs.length;
		int i = 0;
		if (l > 0)
		{
			for (int k = bs.length; k > 0; k--)
			{
				// This is a 15-bit rotate left by one: bit 14 moves to bit 0 and the rest shift up
				// within 0x7FFF. Bytes are taken from last to first.
				i = i >> 14 & 1 | i << 1 & 0x7fff;
				i ^= bs[k - 1] & 0xFF;
			}

			i = i >> 14 & 1 | i << 1 & 0x7fff;
			// The final mix XORs in the byte count and a fixed constant. An empty input skips all
			// of this and returns 0.
			i = i ^ l ^ 0xCE4B;
		}
		return i;
	}
	
	public static byte[] stringToBytes( String s)
	{
		byte[] buffer = new byte[s.length()];
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			int low = c & 0xff;
			int high = (c >>> 8) & 0xff;
			// Each char is reduced to one byte: its low byte, or its high byte when the low byte
			// is zero. For example, 'A' (0x0041) gives 0x41 and U+4E00 gives 0x4E.
			buffer[i] = (byte) ((low == 0) ? high : low);
		}
		return buffer;
	}
	
	public static void deleteRecursively(File file)
	{
		// Children are deleted first because a directory can only be deleted once it is empty.
		if (file.exists())
		{
			if (file.isDirectory())
			{
				File subFiles[] = file.listFiles();
				if (subFiles != null)
				{
					for (File sf : subFiles)
					{
						deleteRecursively(sf);
					}
				}
			}
			file.delete();
		}
	}

	public static void ensureDirectory(String name)
	{
		File dir = new File(name);
		if (!new File(name).exists())
		{
			dir.mkdirs();
		}
	}
	
	public static byte[] hexToBytes( String s)
	{
		// Null, empty and odd-length input all return null.
		if (s == null || s.length() == 0 || s.length() % 2 == 1)
			return null;
		// The input is lowercased first because hexDigitValue handles only '0' to '9' and 'a' to
		// 'f'.
		s = s.toLowerCase();
		byte result[] = new byte[s.length() / 2];
		for (int i = 0; i < result.length; i++)
			result[i] = (byte)(hexDigitValue(s.charAt(i * 2)) << 4 | hexDigitValue(s.charAt(i * 2 + 1)));

		return result;
	}
	
	/**
	 * 按指定编码将字节解码为字符串，并去掉末尾的空字符
	 * @param shorts  字节数据
	 * @param b       起始位置
	 * @param j       长度
	 * @param charsetName 编码，为null时使用默认编码
	 * @return
	 */
	public static String decodeBytes(byte shorts[], int b, int j, String charsetName){
		// If the charset is unknown, decoding falls back to the platform default. Trailing NUL
		// chars are then removed.
		String str;
		if(charsetName == null){			
			str = new String(shorts, b, j);		
		}else{
			try{
				str = new String(shorts, b, j, charsetName);				
			} catch (Exception e) {
				str = new String(shorts, b, j);
			}
		}
		str = trimTrailingNulls(str);
		return str;
	}
	
	public static byte[] iteratedSha1(byte data[], String s, int i){
		MessageDigest messagedigest;
		try	{
			messagedigest = MessageDigest.getInstance("SHA-1");
			// The password is hashed as UTF-16LE after the data bytes. Changing either the order
			// or the encoding changes every digest.
			byte bytes[] = s.getBytes("UTF-16LE");
			messagedigest.update(data);
			data = messagedigest.digest(bytes);
					
			bytes = new byte[4];
			// The parameter i is reused as the loop counter, so the requested round count is kept
			// in itNum first.
			int	itNum = i;
			for (i = 0; i < itNum; i++){
				messagedigest.reset();				
				writeIntLE(bytes, 0, i);					
				messagedigest.update(data);
				data = messagedigest.digest(bytes);
			}	
			return data;
		}		
		catch (Exception e){
			e.printStackTrace();
		}
		return null;
	}
	
	public static byte[] iteratedSha1Key(byte data[], String s, int i)
	{
		MessageDigest messagedigest;
			try
			{
				String hex = checksumHex(s);
				// checksumHex writes each byte without a leading zero, so a byte below 0x10 gives
				// one digit and the total can be under 8. Only a 7-digit result is padded here.
				if (hex.length() == 7){
					hex = "0" + hex;
				}
				messagedigest = MessageDigest.getInstance("SHA-1");
				byte bytes[] = hex.getBytes("UTF-16LE");
				messagedigest.update(data);
				// The first round hashes data followed by the hex text in UTF-16LE. Each later
				// round hashes the previous digest followed by the round number as 4 little-endian
				// bytes.
				data = messagedigest.digest(bytes);
				bytes = new byte[4];
				int	itNum = i;
				for (i = 0; i < itNum; i++)
				{
					messagedigest.reset();
					writeIntLE(bytes, 0, i);				
					messagedigest.update(data);
					data = messagedigest.digest(bytes);
				}
				return data;
			}
				
		catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	public static boolean containsNonAscii( String s){
		if (s == null){
			return false;
		}
		int length = s.length();
		while (--length >= 0){
			char c = s.charAt(length);
			// Any char above 126, including DEL (127), counts as non-ASCII.
			if (c < 0 || c > 126)
				return true;
		}
		return false;
	}
	
	/**
	 * 编码到base64的字节流上去
	 * @param data
	 * @return
	 */
	public static String encodeBase64(byte data[]){
		return Base64.encodeToString(data, android.util.Base64.DEFAULT);
	}
	 /**
		 * 把字节数组按小端两字节一组转成字符串
		 * @param data
		 * @param length
		 * @return
		 */
		public static String bytesToHex(byte data[], int length) {
			// Each pair of bytes becomes one little-endian char, so an odd length gives "" rather
			// than dropping a byte.
			if (data == null || length % 2 != 0)
				return "";
			StringBuffer strbuf = new StringBuffer(length / 2);
			for (int i = 0; i < length;)
				strbuf.append(FileUtil2.toChar(data[i++], data[i++]));

			return strbuf.toString();
		}
	
	/**
	 * 将字节数组转成16进制字符串，每个字节不补零
	 * @param data
	 * @return
	 */
	public static String bytesToHexUnpadded(byte data[]){
		int i = data.length;
		StringBuffer strbuf = new StringBuffer(i);
		for (int j = 0; j < i; j++)
		{
			int byteval = data[j] & 0xFF;
			// No zero padding is added, so 0x0A followed by 0xBC gives "abc", which cannot be
			// split back into bytes.
			strbuf.append(Integer.toHexString(byteval));
		}

		return strbuf.toString();
	}
	
	/**
	 * 按小端字节顺序把整数转成8位16进制字符串，每个字节先高4位后低4位
	 * @param value
	 * @return
	 */
	public static String intToHexLE(int value) {
		StringBuffer strbuf = new StringBuffer(8);
		for (int shift = 0; shift < 32; shift += 8) {
			// Each byte is written as its high nibble then its low nibble, starting from the
			// lowest byte. For example, 0x12345678 gives "78563412".
			strbuf.append(Integer.toHexString((value >> (shift + 4)) & 0xf));
			strbuf.append(Integer.toHexString((value >> shift) & 0xf));
		}
		return strbuf.toString();
	}
	
	/**
	 * 获取字符串
	 * @param array
	 * @param i
	 * @return
	 */
	public static String getStringAt(String array[], int i){
		String value = null;
		// A negative or too-large index returns null instead of throwing.
		if (i < array.length && i >= 0)
		{
			value = array[i];
		}
		return value;
	}
	
	/**
	 * 从value中取出从offset位开始的count位，参数越界时返回0
	 * @param offset
	 * @param count
	 * @param value
	 * @return
	 */
	public static short extractBits(int offset, int count, long value) {
		if (offset < 0 || offset > 63 || count <= 0 || count > 64)
			return 0;
		// Shifting left drops the bits above the field and the unsigned right shift drops those
		// below it. For example, offset 4 and count 3 give value << 57 >>> 61, which is bits 4 to
		// 6. The result is cast to short, so only fields up to 16 bits come back whole.
		return (short) (value << (64 - offset - count) >>> (64 - count));
	}
	
	/**
	 * 非空字符串为"t"时返回true，否则返回defaultValue；空字符串返回false
	 * @param value
	 * @param defaultValue
	 * @return
	 */
	public static boolean parseFlag(String value, boolean defaultValue) {
		// An empty or null value returns false regardless of defaultValue.
		if (value == null || value.length() == 0)
			return false;
		if ("t".equals(value))
			return true;
		return defaultValue;
	}
	
	/**
	 * URL解码，使用系统默认编码；含有"&ie=utf-8"时使用utf-8
	 * @param obj
	 * @return
	 */
	public static String urlDecode(String obj)
	{
		if (obj == null || obj.length() <= 0)
			return obj;
		String charsetName = (String)AccessController.doPrivileged(new GetPropertyAction("file.encoding"));
		// When the platform encoding is not utf-8, a "&ie=utf-8" marker anywhere in the text
		// switches decoding to utf-8.
		if(!"utf-8".equals(charsetName)){
			if(obj.contains("&ie=utf-8")){
				charsetName = "utf-8";
			}
		}
		
		try{			
			int length = obj.length();
			StringBuffer strbuf = new StringBuffer(length <= 500 ? length : length / 2);
			int i = 0;
			byte bytes[] = null;
			boolean flag = false;

			while (i < length) {
				char ch = obj.charAt(i);
				if (ch == '%') {	
					try {
						if (bytes == null) {
							// The buffer is sized once, at the first '%', as the remaining length
							// divided by 3, which is the most escapes that can fit after that
							// point. Later runs reuse it from index 0.
							bytes = new byte[(length - i) / 3];
						}						
						int byteCount = 0;
						// A run of consecutive %XX escapes is decoded as one byte sequence, so
						// multi-byte characters split across escapes stay intact.
						while ((i + 2) < length && ch == '%') {
							int bytePos = Integer.parseInt(obj.substring(i + 1, i + 3), 16);
							bytes[byteCount++] = (byte)bytePos;
							i += 3;
							if (i < length)
								ch = obj.charAt(i);
						}
						// A '%' with fewer than two characters after it ends the run. The
						// exception is then swallowed below, so the caller gets the input back
						// unchanged.
						if(i < length && ch == '%'){
							throw new IllegalArgumentException("URLDecoder: Incomplete trailing escape (%) pattern");
						}						
						strbuf.append(new String(bytes, 0, byteCount, charsetName));

					} catch (NumberFormatException ex) {
						throw new IllegalArgumentException("URLDecoder: Illegal hex characters in escape (%) pattern - " + ex.getMessage());
					}
					flag = true;
				} else {
					strbuf.append(ch);
					i++;
				}
			}

			// The rebuilt string is returned only if at least one escape was seen. '+' is never
			// turned into a space.
			if (flag) {
				obj = strbuf.toString();
			}
		}catch(Exception e){

		}
		return obj;
		
	}
	/**
	 * 得到缺省的解码环境的缺省的解码模式
	 * @return
	 */
	public static String getFileEncoding()
	{
       return AccessController.doPrivileged(new GetPropertyAction("file.encoding"));
	}
	public static byte[] base64Decode(String s)
	{
		return Base64.decode(s, android.util.Base64.DEFAULT);
	}
	
	public static void doNothing(String s, boolean flag){
		
	}
	/**
	 * 读取一个短整型的数据 
	 * @param buf
	 * @param i
	 * @return
	 */
	public static int readShortLE(byte buf[], int i)
    {
        // The result is unsigned, from 0 to 65535.
        return (buf[i] & 255) + ((buf[i + 1] & 255) << 8);
    }
	
	/**
	 * 读取一个整性的数据
	 * @param buf
	 * @param i
	 * @return
	 */
	public static long readUnsignedIntLE(byte buf[], int i)
    {
        // Each term is masked into a long, so the top byte stays unsigned. For example, bytes FF
        // FF FF FF give 4294967295, not -1.
        return (buf[i + 3] << 24 & 0xff000000L) + (buf[i + 2] << 16 & 0xff0000) + (buf[i + 1] << 8 & 0xff00) + (buf[i] & 0xff);
    }
	
	/**
	 * 读取8个字节的数据
	 * @param buf
	 * @param i
	 * @return
	 */
	public static long readLongLE(byte buf[], int i) {
		// The byte is widened to long before the shift. A shift of an int by 32 or more would wrap
		// the shift count.
		return ((long) buf[i + 7] << 56 & 0xff00000000000000L) + ((long) buf[i + 6] << 48 & 0xff000000000000L)
				+ ((long) buf[i + 5] << 40 & 0xff0000000000L) + ((long) buf[i + 4] << 32 & 0xff00000000L)
				+ (buf[i + 3] << 24 & 0xff000000L) + (buf[i + 2] << 16 & 0xff0000) + (buf[i + 1] << 8 & 0xff00)
				+ (buf[i] & 0xff);
	}

	/**
	 * 文件的拷贝的处理模式
	 * @param from
	 * @param to
	 * @param offset
	 */
	public static boolean copyFileFrom(File from, File to, int offset) {
		try {
			long size = from.length();
			// An offset at or past the end returns false and opens neither file.
			if (offset >= size)
				return false;
			RandomAccessFile in = new RandomAccessFile(from, "r");
			RandomAccessFile out = new RandomAccessFile(to, "rw");
			byte buffer[] = new byte[4096];
			in.seek(offset);
			
			int i = -1;
			// Everything from offset to the end of the source is copied to the start of the
			// target.
			while ((i = in.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}
			in.close();
			out.close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}
	/**
	 * 根据算法编号返回摘要算法名称
	 * @param alg
	 * @return
	 */
	private static String getDigestName(int alg){
		String name;
		switch (alg)
	    {
	    	case 1:
	            name = "MD2";
	    		break;

	    	case 2:
	            name = "MD4";
	    		break;

	    	case 3:
	            name = "MD5";
	    		break;

	    	case 4:
	            name = "SHA-1";
	    		break;

	    	case 5:
	            name = "MAC";
	    		break;

	    	case 6:
	            name = "RIPEMD";
	    		break;

	    	case 7:
	            name = "RIPEMD-160";
	    		break;

			case 9:
		        name = "HMAC";
				break;
				
	    	case 12:
	    		name = "SHA-256";
	    		break;

	    	case 13:
	            name = "SHA-384";
	    		break;

	    	case 14:
	            name = "SHA-512";
	    		break;

	    	// Unlisted numbers, including 8, 10 and 11, fall back to SHA-1.
	    	default:
	            name = "SHA-1";
	    }	    
	    return name;
	}
	
	/**
	 * 校验密码加盐迭代摘要后是否与给定的哈希一致
	 * @param password  明文密码
	 * @param pass      Base64编码的哈希
	 * @param salt      Base64编码的盐
	 * @param spinCount 迭代次数
	 * @return
	 */
	public static boolean verifyDigest(String password, String pass, String salt, int spinCount) {
	    try {
	        byte saltBytes[] = base64Decode(salt);
	        byte passBytes[] = base64Decode(pass);

	        MessageDigest md = null;
	        // A 64-byte stored hash selects SHA-512 and any other length selects SHA-1. The stored
	        // length therefore decides the algorithm, and a SHA-1 compare only matches a 20-byte
	        // hash.
	        if (passBytes.length == 64)
	            md = MessageDigest.getInstance("SHA-512");
	        else
	            md = MessageDigest.getInstance("SHA-1");
	        byte bytesPass[] = password.getBytes("UTF-16LE");
	        md.update(saltBytes);
	        byte b[] = md.digest(bytesPass);
	        byte num[] = new byte[4];
	        for (int i = 0; i < spinCount; i++) {
	            md.reset();
	            writeIntLE(num, 0, i);
	            md.update(b);
	            b = md.digest(num);
	        }
	        return Arrays.equals(passBytes, b);
	    } catch (Exception e) {
			e.printStackTrace();
		}
	    return false;
	}
	
	/**
	 * The argument order here is salt, hash, password, unlike verifyDigest, which takes the
	 * password first.
	 */
	public static boolean verifyDigestWithAlgorithm(String salt, String pass, String password, int spinCount, int algrType) {
	    try {
	        byte saltBytes[] = base64Decode(salt);
	        byte passBytes[] = base64Decode(pass);
	        // Only the first 16 salt bytes are used.
	        if (saltBytes.length > 16) {
	            byte slt[] = new byte[16];
	            System.arraycopy(saltBytes, 0, slt, 0, 16);
	            saltBytes = slt;
	        }
	        // For algorithm 4 (SHA-1), only the first 20 hash bytes are compared, which is the
	        // SHA-1 digest length.
	        if (passBytes.length > 20 && algrType == 4) {
	            byte pas[] = new byte[20];
	            System.arraycopy(passBytes, 0, pas, 0, 20);
	            passBytes = pas;
	        }
	        // If the name has no provider, getInstance throws. The catch then returns false, as
	        // does a bad Base64 string.
	        MessageDigest md = MessageDigest.getInstance(getDigestName(algrType));
	        byte bytesPassword[] = password.getBytes("UTF-16LE");
	        md.update(saltBytes);
	        byte b[] = md.digest(bytesPassword);
            byte num[] = new byte[4];
	        for (int i = 0; i < spinCount; i++) {
                md.reset();
                writeIntLE(num, 0, i);
                md.update(b);
                b = md.digest(num);
            }
            return Arrays.equals(passBytes, b);
	    } catch (Exception e) {
	        return false;
	    }
	}
	
	
	public static void writeIntLE(byte buf[], int offset, int value) {

		int i = offset;
		// The value is written little-endian: the low byte goes to buf[offset] and four bytes are
		// written.
		buf[i++] = (byte)(value >>>  0 & 0xff);
		buf[i++] = (byte)(value >>>  8 & 0xff);
		buf[i++] = (byte)(value >>> 16 & 0xff);
		buf[i++] = (byte)(value >>> 24 & 0xff);

	}

	
	public static String collapseCommas(String s){
		try
		{
			int i = s.lastIndexOf(',');
			int j = s.indexOf('.');
			// Commas are removed only when the last comma is exactly 4 characters before the first
			// '.'. For example, "1,234,567.89" becomes "1234567.89", while "1,23.4" is left
			// unchanged.
			if (i > 0 && j > 0 && j == i + 4)
			{
				StringBuilder stringbuilder = new StringBuilder();
				stringbuilder.append(s.substring(0, i)).append(s.substring(i + 1));
				s = stringbuilder.toString();
				do
				{
					// A comma at index 0 stops the loop, so a leading comma survives.
					if ((i = s.indexOf(',')) <= 0)
						break;
					stringbuilder = new StringBuilder();
					stringbuilder.append(s.substring(0, i)).append(s.substring(i + 1));
					s = stringbuilder.toString();
				} while (true);
			}
		}
		catch (Exception exception)
		{
		}
		return s;
	}
	private static boolean detected = false;
	private static String detectedCharset = null;
	// 检测文件的编码：先检查BOM，否则按内容检测
	public static String detectFileEncoding(File file) {
		if (file == null)
			return SystemConfig.DEFAULTENCODE;
		FileInputStream inputStream = null;
		int bufferSize = 2048;
		// At most the first 2048 bytes are examined. An empty file gives an empty buffer, skips
		// the BOM checks and goes to content detection.
		int length = (int) file.length();
		if (bufferSize > length)
			bufferSize = length;
		byte buffer[] = new byte[bufferSize];
		String encoding = SystemConfig.DEFAULTENCODE;
		try {
			inputStream = new FileInputStream(file);
			inputStream.read(buffer);
		} catch (IOException ex) {
			return encoding;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
					inputStream = null;
				} catch (IOException ex) {
				}
			}
		}
		// The UTF-16 byte-order marks are checked before the 3-byte UTF-8 mark. A matching mark
		// returns immediately without content detection.
		if (bufferSize >= 2) {
			if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) 0xFE)
				return "UTF-16LE";
			else if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) 0xFF) {
				return "UTF-16BE";
			}
		}
		if (bufferSize >= 3) {
			int maybeUtf8Bom = 0xEFBBBF;
			int fileUtf8Bom = (0xff & buffer[0]) << 16 | (0xff & buffer[1]) << 8 | 0xff & buffer[2];
			if (fileUtf8Bom == maybeUtf8Bom)
				return "UTF-8";
		}
		encoding = detectEncoding(buffer);
		return encoding;
	}
	
	// 按内容检测字节数据的编码，检测不到时返回默认编码
	public static String detectEncoding(byte datas[]) {
		if (datas == null)
			return SystemConfig.DEFAULTENCODE;
		int dataCount = datas.length;
		// The observer reports through these static fields, so they are reset on every call before
		// detection starts.
		detected = false;
		detectedCharset = null;
		NSDetector ns = new NSDetector(0);
		// Set an observer...
		// The Notify() will be called when a matching charset is found.
		ns.init(new NSICharsetDetectionObserver() {
			@Override
			public void notify(String s) {
				detected = true;
				detectedCharset = s;
			}
		});
		boolean isAscii = ns.isAscii(datas, dataCount);
		if (!isAscii)
			ns.doIt(datas, dataCount, false);
		ns.dataEnd();
		// Pure ASCII data counts as detected without a charset name, so it falls through to the
		// default encoding.
		if (isAscii)
			detected = true; // 纯ASCII编码，未检测到编码时返回默认编码
		String charset = null;
		if (!detected)
			return SystemConfig.DEFAULTENCODE;
		if (detectedCharset != null)
			charset = detectedCharset;
		else
			charset = SystemConfig.DEFAULTENCODE;
		return charset;
	}

	/** Joins a folder and a name, putting one separator between them. */
	public static String joinPath(String dir, String name) {
		if (dir == null || dir.length() == 0) {
			return name;
		}
		if (dir.endsWith(File.separator) || dir.endsWith("/") || name.length() == 0) {
			return dir + name;
		}
		return dir + File.separator + name;
	}

	/** Turns the back slashes of a link path written on Windows into forward slashes. */
	public static String normalizePath(String path) {
		return path == null ? null : path.replace('\\', '/');
	}
}
