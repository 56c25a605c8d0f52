/*
 * Holds the label text for a slide task pane as interface constants: plain strings,
 * one-dimensional label lists and two-dimensional option tables, with no methods. Interface fields
 * are implicitly public, static and final, so the array references cannot be reassigned, and
 * callers read elements by index, which makes each position part of the contract. Many arrays
 * reuse entries of other arrays, both in this interface and in CustomAnimationConstantsObj,
 * SlideShowConstantsObj and MasterStrings, so the first access to an array field initializes this
 * interface and evaluates those references. Several arrays run in parallel, one entry per index,
 * such as ENTER_EFFECT with ENTER_ATTRIBUTE, EXIT_EFFECT with EXIT_ATTRIBUTE, and each animation
 * scheme list with its tip table.
 */
package emo.resource.object.slide;

import emo.resource.slide.MasterStrings;

/**
 * Fields initialize in the order written, and an initializer may name only fields declared above
 * it. EXIT_EFFECT must therefore stay below ENTER_EFFECT, PERIOD_COMBO below SPEED_COMBO and
 * REPEAT_COMBO, and ANIMATION_SCHEME_FLOWERY below PATH_EFFECT; moving one above its source is a
 * compile-time forward-reference error.
 */
public interface TaskPaneConstantsObj
{
	/**
	 * The three plain strings are compile-time constants, so javac copies their text into each
	 * class that reads them. An edit here reaches such a class only after it is recompiled, and
	 * reading one of these strings does not initialize this interface. The same text also appears
	 * as a separate literal at STRESS_ATTRIBUTE[0][4].
	 */
	String EMPH_SCALE_CUSTOMSIZE = "\u81ea\u5b9a\u4e49(U)...";

	String SCALE_CUSTOMSIZE = "\u81ea\u5B9A\u4E49\u5C3A\u5BF8";

	String SCALE_SIZE = "\u5C3A\u5BF8(Z):";

	String[] LAYOUT_KIND = 
	{
		"\u6587\u5B57\u7248\u5F0F",
		"\u5185\u5BB9\u7248\u5F0F",
		"\u6587\u5B57\u548C\u5185\u5BB9\u7248\u5F0F",
		"\u5176\u4ED6\u7248\u5F0F"
	};


	/**
	 * Each entry of LAYOUT_MENU and of the three scheme lists below ends in one letter in
	 * parentheses, and the letters differ within a list: S, L and N here.
	 */
	String[] LAYOUT_MENU = 
	{
		"\u5E94\u7528\u4E8E\u9009\u5B9A\u5E7B\u706F\u7247(S)",
		"\u91CD\u65B0\u5E94\u7528\u6837\u5F0F(L)",
		"\u63D2\u5165\u65B0\u5E7B\u706F\u7247(N)"
	}; 

	String[] COLOR_SCHEME_MENU = 
	{
		"\u5E94\u7528\u4E8E\u6240\u6709\u5E7B\u706F\u7247(A)",
		"\u5E94\u7528\u4E8E\u6240\u9009\u5E7B\u706F\u7247(S)",
		"\u663E\u793A\u5927\u578B\u9884\u89C8(L)"
	};

	String[] MASTERVIEW_SCHEME_MENU = 
	{
		"\u5E94\u7528\u4E8E\u6240\u6709\u6BCD\u7248(A)",
		"\u5E94\u7528\u4E8E\u6240\u9009\u6BCD\u7248(S)"
	};

	String[] NOTEPAGE_SCHEME_MENU = 
	{
		"\u5E94\u7528\u4E8E\u6240\u6709\u5907\u6CE8\u9875(A)",
		"\u5E94\u7528\u4E8E\u5907\u6CE8\u9875(N)"
	}; 

	/**
	 * Holds five entries in the same order as SPEED_COMBOBOX; each entry is the matching
	 * SPEED_COMBOBOX text followed by a parenthesized number and unit. The numbers fall 5, 3, 2,
	 * 1, 0.5 from index 0 to 4, the same values PERIOD_LIST writes as 5.0 to 0.5.
	 */
	String[] SPEED_COMBO =
	{
		"\u975E\u5E38\u6162(5 \u79D2)",
		"\u6162\u901F(3 \u79D2)",
		"\u4E2D\u901F(2 \u79D2)",
		"\u5FEB\u901F(1 \u79D2)",
		"\u975E\u5E38\u5FEB(0.5 \u79D2)"
	};

	/**
	 * Index 0 is a parenthesized word, and indices 1 to 5 are the numerals 2, 3, 4, 5 and 10, so
	 * index 5 gives "10", not "6". Indices 6 and 7 are text, and they are reused as the last two
	 * entries of PERIOD_LIST and PERIOD_COMBO.
	 */
	String[] REPEAT_COMBO =
	{
		"(\u65E0)",
		"2",
		"3",
		"4",
		"5",
		"10",
		"\u76F4\u5230\u4E0B\u4E00\u6B21\u5355\u51FB",
		"\u76F4\u5230\u5E7B\u706F\u7247\u672B\u5C3E"
	};

	/**
	 * ANIMATION_SCHEME_KIND copies indices 1 to 3 of this array into its own indices 2 to 4 and
	 * does not use index 0, so the positions of the shared entries differ by one between the two
	 * arrays.
	 */
	String[] EFFECT_KIND =
	{
		"\u57FA\u672C\u578B",
		"\u7EC6\u5FAE\u578B",
		"\u6E29\u548C\u578B",
		"\u534E\u4E3D\u578B"
	};
	
	/**
	 * Indices 3 and 4 add an ellipsis after the parenthesized letter, unlike the other four
	 * entries.
	 */
	String[] CUSTOM_ANIMATION_MENU =
	{
		"\u5355\u51FB\u5F00\u59CB(C)",
		"\u4ECE\u4E0A\u4E00\u9879\u5F00\u59CB(W)",
		"\u4ECE\u4E0A\u4E00\u9879\u4E4B\u540E\u5F00\u59CB(A)",
		"\u6548\u679C\u9009\u9879(E)...",
		"\u8BA1\u65F6(T)...",
		"\u5220\u9664(R)"
	};
	
	/**
	 * Index i here is the text that begins SPEED_COMBO[i], without the parenthesized number, so
	 * one index names the matching entry in both arrays. SPEED_KIND repeats indices 1 to 3 as
	 * separate literals.
	 */
	String[] SPEED_COMBOBOX = 
	{
		"\u975E\u5E38\u6162",
		"\u6162\u901F",
		"\u4E2D\u901F",
		"\u5FEB\u901F",
		"\u975E\u5E38\u5FEB"
	};
	
	/**
	 * Holds twenty-six slots, and slot 21 is MasterStrings.masterStyles rather than a literal. Two
	 * texts recur: one at indices 1, 3, 13 and 15, and the other at 2, 4, 6 to 10, 14 and 16 to
	 * 18. A search by text therefore returns the first such index and cannot recover the slot.
	 */
	String[] PLACEHOLDERNAME = 
	{
		"",
		"\u6807\u9898",
		"\u6587\u672C",
		"\u6807\u9898",
		"\u6587\u672C",
		"",
		"\u6587\u672C",
		"\u6587\u672C",
		"\u6587\u672C",
		"\u6587\u672C",
		"\u6587\u672C",
		"",
		"",
		"\u6807\u9898",
		"\u6587\u672C",
		"\u6807\u9898",
		"\u6587\u672C",
		"\u6587\u672C",
		"\u6587\u672C",
		"",
		"\u56FE\u8868",
		MasterStrings.masterStyles,
		"\u56FE\u7247",
		"",
		"\u591A\u5A92\u4F53",
		""
	};
	
	String[] ADD_EFFECT_MENU = 
	{
		"\u8FDB\u5165(E)",
		"\u5F3A\u8C03(M)",
		"\u9000\u51FA(X)",
		"\u52A8\u4F5C\u8DEF\u5F84(P)"
	};
	
	String[] OTHER_EFFECT_MENU = 
	{
		"\u5176\u4ED6\u6548\u679C(M)...",
		"\u7ED8\u5236\u81EA\u5B9A\u4E49\u8DEF\u5F84(D)",
		"\u5176\u4ED6\u52A8\u4F5C\u8DEF\u5F84(M)..."
	};
	
	/**
	 * Holds fifty-two entries, matched index for index by the 52 rows of ENTER_ATTRIBUTE.
	 * Thirty-three of them are read from CustomAnimationConstantsObj.EFFECTS at indices up to 42,
	 * so that array needs at least 43 entries; otherwise initialization fails with an
	 * ArrayIndexOutOfBoundsException wrapped in ExceptionInInitializerError. Indices 22 and 33
	 * hold the same literal, so callers must go by index, not by text.
	 */
	String[] ENTER_EFFECT = 
	{
		CustomAnimationConstantsObj.EFFECTS[3], 
		CustomAnimationConstantsObj.EFFECTS[18],
		CustomAnimationConstantsObj.EFFECTS[1],
		CustomAnimationConstantsObj.EFFECTS[2],
		CustomAnimationConstantsObj.EFFECTS[4],
		"\u7F13\u6162\u8FDB\u5165",
		CustomAnimationConstantsObj.EFFECTS[15],
		CustomAnimationConstantsObj.EFFECTS[20],
		"\u8F6E\u5B50",
		CustomAnimationConstantsObj.EFFECTS[21],
		"\u68CB\u76D8",
		CustomAnimationConstantsObj.EFFECTS[11],
		"\u95EA\u70C1\u4E00\u6B21",
		"\u6247\u5F62\u5C55\u5F00",
		"\u5341\u5B57\u5F62\u6269\u5C55",
		CustomAnimationConstantsObj.EFFECTS[13],
		CustomAnimationConstantsObj.EFFECTS[42],
		CustomAnimationConstantsObj.EFFECTS[22],
		CustomAnimationConstantsObj.EFFECTS[23],
		"\u6E10\u53D8",
		"\u6E10\u53D8\u5F0F\u56DE\u65CB",
		CustomAnimationConstantsObj.EFFECTS[24],
		"\u5C55\u5F00",
		"\u7FFB\u8F6C\u5F0F\u7531\u8FDC\u53CA\u8FD1",
		CustomAnimationConstantsObj.EFFECTS[16],
		"\u6E10\u5165",
		"\u4E0A\u5347",		
		CustomAnimationConstantsObj.EFFECTS[14],
		CustomAnimationConstantsObj.EFFECTS[27],
		CustomAnimationConstantsObj.EFFECTS[19],
		CustomAnimationConstantsObj.EFFECTS[28],
		CustomAnimationConstantsObj.EFFECTS[26],
		"\u989C\u8272\u6253\u5B57\u673A",
		"\u5C55\u5F00",
		CustomAnimationConstantsObj.EFFECTS[29],
		CustomAnimationConstantsObj.EFFECTS[30],
		CustomAnimationConstantsObj.EFFECTS[35],
		"\u98DE\u65CB",
		CustomAnimationConstantsObj.EFFECTS[36],
		CustomAnimationConstantsObj.EFFECTS[31],
		CustomAnimationConstantsObj.EFFECTS[37],
		"\u6325\u97AD\u5F0F",
		"\u6325\u821E",
		"\u7A7A\u7FFB",
		CustomAnimationConstantsObj.EFFECTS[38],
		CustomAnimationConstantsObj.EFFECTS[32],
		CustomAnimationConstantsObj.EFFECTS[39],
		CustomAnimationConstantsObj.EFFECTS[33],
		CustomAnimationConstantsObj.EFFECTS[40],
		"\u65CB\u8F6C",
		CustomAnimationConstantsObj.EFFECTS[41],
		CustomAnimationConstantsObj.EFFECTS[34]		
	};
		
	/**
	 * Holds one row per ENTER_EFFECT index, 52 in all, and an empty row has no strings to show.
	 * Rows 0, 15 and 49 hold the same two literals, as do rows 4, 7, 14 and 18, and rows 1, 5 and
	 * 11 share four. EXIT_ATTRIBUTE copies several rows by reference, so editing a literal here
	 * changes both tables.
	 */
	String[][] ENTER_ATTRIBUTE = 
	{
		{
			"\u6C34\u5E73(H)",
			"\u5782\u76F4(V)"
		},
		{
			"\u81EA\u5E95\u90E8(B)",
			"\u81EA\u5DE6\u4FA7(L)",
			"\u81EA\u53F3\u4FA7(R)",
			"\u81EA\u9876\u90E8(T)"
		},
		{ },
		{
			"\u81EA\u5E95\u90E8(B)",
			"\u81EA\u5DE6\u4FA7(L)",
			"\u81EA\u53F3\u4FA7(R)",
			"\u81EA\u9876\u90E8(T)",
			"\u81EA\u5DE6\u4E0B\u90E8(E)",
			"\u81EA\u53F3\u4E0B\u90E8(I)",
			"\u81EA\u5DE6\u4E0A\u90E8(O)",
			"\u81EA\u53F3\u4E0A\u90E8(P)"
		},
		{
			"\u5185(I)",
			"\u5916(O)"
		},
		{
			"\u81EA\u5E95\u90E8(B)",
			"\u81EA\u5DE6\u4FA7(L)",
			"\u81EA\u53F3\u4FA7(R)",
			"\u81EA\u9876\u90E8(T)"
		},
		{
			"\u5DE6\u4E0B(L)",
			"\u5DE6\u4E0A(E)",
			"\u53F3\u4E0B(R)",
			"\u53F3\u4E0A(I)"
		},
		{
			"\u5185(I)",
			"\u5916(O)"
		},
		{
			"1 \u8F6E\u8F90\u56FE\u6848",
			"2 \u8F6E\u8F90\u56FE\u6848",
			"3 \u8F6E\u8F90\u56FE\u6848",
			"4 \u8F6E\u8F90\u56FE\u6848",
			"8 \u8F6E\u8F90\u56FE\u6848"
		},
		{
			"\u4E0A\u4E0B\u5411\u4E2D\u592E\u6536\u7F29(H)",
			"\u4E2D\u592E\u5411\u4E0A\u4E0B\u5C55\u5F00(O)",
			"\u5DE6\u53F3\u5411\u4E2D\u592E\u6536\u7F29(V)",
			"\u4E2D\u592E\u5411\u5DE6\u53F3\u5C55\u5F00(E)"
		},
		{
			"\u8DE8\u8D8A(A)",
			"\u4E0B(D)"
		},
		{
			"\u81EA\u5E95\u90E8(B)",
			"\u81EA\u5DE6\u4FA7(L)",
			"\u81EA\u53F3\u4FA7(R)",
			"\u81EA\u9876\u90E8(T)"
		},
		{ },
		{ },
		{
			"\u5185(I)",
			"\u5916(O)"
		},
		{
			"\u6C34\u5E73(H)",
			"\u5782\u76F4(V)"
		},
		{ },
		{ },
		{
			"\u5185(I)",
			"\u5916(O)"
		},
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{
			"\u8DE8\u8D8A(A)",
			"\u81EA\u5E95\u90E8(B)",
			"\u81EA\u5DE6\u4FA7(L)",
			"\u81EA\u53F3\u4FA7(R)",
			"\u81EA\u9876\u90E8(T)"
		},
		{ },
		{
			"\u5185(I)",
			"\u4ECE\u5C4F\u5E55\u4E2D\u5FC3\u653E\u5927(C)",
			"\u8F7B\u5FAE\u653E\u5927(I)",
			"\u5916(O)",
			"\u4ECE\u5C4F\u5E55\u5E95\u90E8\u7F29\u5C0F(B)",
			"\u8F7B\u5FAE\u7F29\u5C0F(U)"
		},
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{
			"\u6C34\u5E73(H)",
			"\u5782\u76F4(V)"
		},
		{ },
		{ }
	}; 

	/**
	 * RADIATE and the similar pairs below keep two forms of one label: index 0 ends in a colon,
	 * and index 1 adds a parenthesized letter before the colon.
	 */
	String[] RADIATE =
	{
		"\u8f90\u5c04\u72b6:",
		"\u8f90\u5c04\u72b6(K):"
	};

	/**
	 * Holds thirty-one entries, matched by the 31 rows of STRESS_ATTRIBUTE. Index 29 comes from
	 * CustomAnimationConstantsObj.EFFECTS[9]. ANIMATION_SCHEME_SMALL reuses indices 16 and 20 as
	 * the same references, so changing either text changes that list too.
	 */
	String[] STRESS_EFFECT =
	{
		"\u653e\u5927/\u7f29\u5c0f",
		"\u66f4\u6539\u586b\u5145\u989c\u8272",
		"\u66f4\u6539\u7ebf\u6761\u989c\u8272",
		"\u66f4\u6539\u5b57\u53f7",
		"\u66f4\u6539\u5b57\u4f53",
		"\u66f4\u6539\u5b57\u4f53\u989c\u8272",
		"\u66f4\u6539\u5b57\u5f62",
		"\u900f\u660e",
		"\u9640\u87ba\u65cb",
		"\u53d8\u6de1",
		"\u8865\u8272",
		"\u8865\u8272 2",
		"\u4e0d\u9971\u548c",
		"\u5f69\u8272\u6ce2\u7eb9",
		"\u5782\u76f4\u7a81\u51fa\u663e\u793a",
		"\u5bf9\u6bd4\u8272",
		"\u5ffd\u660e\u5ffd\u6697",
		"\u6df7\u8272",
		"\u52a0\u7c97\u95ea\u70c1",
		"\u52a0\u6df1",
		"\u6dfb\u52a0\u4e0b\u5212\u7ebf",
		"\u7740\u8272",
		"\u5f69\u8272\u5ef6\u4f38",
		"\u8df7\u8df7\u677f",
		"\u95ea\u52a8",
		"\u95ea\u73b0",
		"\u7206\u70b8",
		"\u6ce2\u6d6a\u5f62",
		"\u52a0\u7c97\u5c55\u793a",
		CustomAnimationConstantsObj.EFFECTS[9],
		"\u6837\u5f0f\u5f3a\u8c03"
	};

	/**
	 * Holds one row per STRESS_EFFECT index, and only rows 0, 3, 6, 7 and 8 have strings. Row 0
	 * flattens eight strings into one row, and its first four are the same texts as row 3. Row 7
	 * holds percentages from 25% to 100% in steps of 25.
	 */
	String[][] STRESS_ATTRIBUTE =
	{
		{
			"\u5fae\u5c0f(T)",
			"\u8f83\u5c0f(S)",
			"\u8f83\u5927(L)",
			"\u5de8\u5927(E)",
			"\u81ea\u5b9a\u4e49(U)...",
			"\u6c34\u5e73(H)",
			"\u5782\u76f4(V)",
			"\u4e24\u8005(B)"
		},
		{ },
		{ },
		{
			"\u5fae\u5c0f(T)",
			"\u8f83\u5c0f(S)",
			"\u8f83\u5927(L)",
			"\u5de8\u5927(E)"
		},
		{ },
		{ },
		{
			"\u52a0\u7c97(B)",
			"\u503e\u659c(I)",
			"\u4e0b\u5212\u7ebf(U)"
		},
		{
			"25%",
			"50%",
			"75%",
			"100%"
		},
		{
			"\u56db\u5206\u4e00\u65cb\u8f6c(Q)",
			"\u534a\u65cb\u8f6c(H)",
			"\u5b8c\u5168\u65cb\u8f6c(F)",
			"\u65cb\u8f6c\u4e24\u5468(T)",
			"\u987a\u65f6\u9488(C)",
			"\u9006\u65f6\u9488(O)"
		},
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ },
		{ }
	};

	/**
	 * Follows the same two-form pattern as RADIATE, plus a third, separate label at index 2.
	 */
	String[] FILL_COLOR =
	{
		"\u586b\u5145\u989c\u8272:",
		"\u586b\u5145\u989c\u8272(F):",
		"\u6837\u5f0f(Y):"
	};

	String[] LINE_COLOR =
	{
		"\u7ebf\u6761\u989c\u8272:",
		"\u7ebf\u6761\u989c\u8272(L):"
	};

	String[] CHAR_NUM =
	{
		"\u5b57\u53f7:",
		"\u5b57\u53f7(F):"
	};

	String[] FONT =
	{
		"\u5b57\u4f53:",
		"\u5b57\u4f53(F):"
	};

	String[] PERIOD =
	{
		"\u671f\u95f4:",
		"\u671f\u95f4(N):"
	};

	/**
	 * For i from 0 to 4, index i carries the number that SPEED_COMBO[i] shows in parentheses,
	 * written with one decimal (5.0 for 5). Indices 5 and 6 are REPEAT_COMBO[6] and [7], giving
	 * seven entries in all.
	 */
	String[] PERIOD_LIST =
	{
		"5.0 \u79d2",
		"3.0 \u79d2",
		"2.0 \u79d2",
		"1.0 \u79d2",
		"0.5 \u79d2",
		REPEAT_COMBO[6],
		REPEAT_COMBO[7]
	};

	/**
	 * Has the same seven-entry shape as PERIOD_LIST but uses the SPEED_COMBO texts themselves, so
	 * either array can stand in for the other without shifting any index.
	 */
	String[] PERIOD_COMBO =
	{
		SPEED_COMBO[0],
		SPEED_COMBO[1],
		SPEED_COMBO[2],
		SPEED_COMBO[3],
		SPEED_COMBO[4],
		REPEAT_COMBO[6],
		REPEAT_COMBO[7]
	};

	String[] FONT_COLOR =
	{
		"\u5b57\u4f53\u989c\u8272:",
		"\u5b57\u4f53\u989c\u8272(F):"
	};

	String[] FONT_STYLE =
	{
		"\u5b57\u5f62:",
		"\u5b57\u5f62(F):"
	};

	String[] NUMBER =
	{
		"\u6570\u91cf:",
		"\u6570\u91cf(O):"
	};

	String[] COLOR =
	{
		"\u989c\u8272:",
		"\u989c\u8272(C):"
	};
	
	/**
	 * Also holds 52 entries, matched by EXIT_ATTRIBUTE, but it is not aligned with ENTER_EFFECT.
	 * Most entries copy an ENTER_EFFECT text at a shifted index (EXIT_EFFECT[3] is
	 * ENTER_EFFECT[4], and EXIT_EFFECT[45] is ENTER_EFFECT[46]), some are new literals, and index
	 * 24 reads CustomAnimationConstantsObj.EFFECTS[25] directly. Moving between the two lists
	 * therefore needs an explicit index mapping.
	 */
	String[] EXIT_EFFECT = 
	{
		ENTER_EFFECT[0],
		ENTER_EFFECT[1],
		"\u98DE\u51FA",
		ENTER_EFFECT[4],
		"\u7F13\u6162\u79FB\u51FA",
		ENTER_EFFECT[6],
		ENTER_EFFECT[7],
		ENTER_EFFECT[8],
		ENTER_EFFECT[9],
		ENTER_EFFECT[10],
		"\u5207\u51FA",
		ENTER_EFFECT[12],
		ENTER_EFFECT[13],
		ENTER_EFFECT[14],
		ENTER_EFFECT[15],
		ENTER_EFFECT[16],
		"\u5411\u5916\u6EB6\u89E3",
		"\u6D88\u5931",
		ENTER_EFFECT[18],
		ENTER_EFFECT[19],
		ENTER_EFFECT[20],
		ENTER_EFFECT[21],
		"\u6536\u7F29",
		"\u5C42\u53E0",
		CustomAnimationConstantsObj.EFFECTS[25],
		ENTER_EFFECT[24],
		"\u6E10\u51FA",
		ENTER_EFFECT[26],
		"\u4F38\u7F29",
		ENTER_EFFECT[29],
		"\u4E0B\u6C89",
		ENTER_EFFECT[30],
		ENTER_EFFECT[32],
		ENTER_EFFECT[33],
		ENTER_EFFECT[34],
		ENTER_EFFECT[35],
		ENTER_EFFECT[36],
		ENTER_EFFECT[37],
		ENTER_EFFECT[38],
		ENTER_EFFECT[39],
		ENTER_EFFECT[40],
		ENTER_EFFECT[41],
		ENTER_EFFECT[42],
		ENTER_EFFECT[43],
		"\u87BA\u65CB\u98DE\u51FA",
		ENTER_EFFECT[46],
		ENTER_EFFECT[47],
		ENTER_EFFECT[48],
		"\u5411\u4E0B\u66F2\u7EBF",
		ENTER_EFFECT[49],
		ENTER_EFFECT[50],
		ENTER_EFFECT[51]
	};
	
	/**
	 * Row i goes with EXIT_EFFECT[i], and it often copies the ENTER_ATTRIBUTE row of the entry
	 * that EXIT_EFFECT[i] copied: row 3 copies ENTER_ATTRIBUTE[4] because EXIT_EFFECT[3] is
	 * ENTER_EFFECT[4]. Rows 2, 4 and 10 hold new literals instead. Rows 9 and 23 mix one copied
	 * string with new ones, and row 23's first string is ENTER_ATTRIBUTE[27][0].
	 */
	String[][] EXIT_ATTRIBUTE = 
	{
		{
		    ENTER_ATTRIBUTE[0][0],
		    ENTER_ATTRIBUTE[0][1]
		},
		{
		    ENTER_ATTRIBUTE[1][0],
		    ENTER_ATTRIBUTE[1][1],
		    ENTER_ATTRIBUTE[1][2],
		    ENTER_ATTRIBUTE[1][3]
		},
		{
			"\u5230\u5E95\u90E8(B)",
			"\u5230\u5DE6\u4FA7(L)",
			"\u5230\u53F3\u4FA7(R)",
			"\u5230\u9876\u90E8(T)",
			"\u5230\u5DE6\u4E0B\u90E8(E)",
			"\u5230\u53F3\u4E0B\u90E8(I)",
			"\u5230\u5DE6\u4E0A\u90E8(O)",
			"\u5230\u53F3\u4E0A\u90E8(P)"
		},
		{
		    ENTER_ATTRIBUTE[4][0],
		    ENTER_ATTRIBUTE[4][1]
		},
		{
			"\u5230\u5E95\u90E8(B)",
			"\u5230\u5DE6\u4FA7(L)",
			"\u5230\u53F3\u4FA7(R)",
			"\u5230\u9876\u90E8(T)"
	    },
		{
		    ENTER_ATTRIBUTE[6][0],
		    ENTER_ATTRIBUTE[6][1],
		    ENTER_ATTRIBUTE[6][2],
		    ENTER_ATTRIBUTE[6][3]
		},
		{
		    ENTER_ATTRIBUTE[4][0],
		    ENTER_ATTRIBUTE[4][1]
		},
		{
		    ENTER_ATTRIBUTE[8][0],
		    ENTER_ATTRIBUTE[8][1],
		    ENTER_ATTRIBUTE[8][2],
		    ENTER_ATTRIBUTE[8][3],
		    ENTER_ATTRIBUTE[8][4]
		},
		{
		    ENTER_ATTRIBUTE[9][0],
		    ENTER_ATTRIBUTE[9][1],
		    ENTER_ATTRIBUTE[9][2],
		    ENTER_ATTRIBUTE[9][3]
		},
		{
		    ENTER_ATTRIBUTE[10][0],
			"\u4E0A(U)"
		},
		{
			"\u5230\u5E95\u90E8(B)",
			"\u5230\u5DE6\u4FA7(L)",
			"\u5230\u53F3\u4FA7(R)",
			"\u5230\u9876\u90E8(T)"
		},
		{ },
		{ }, 
		{
		    ENTER_ATTRIBUTE[4][0],
		    ENTER_ATTRIBUTE[4][1]
		},
		{
		    ENTER_ATTRIBUTE[0][0],
		    ENTER_ATTRIBUTE[0][1]
		},
		{ },
		{ },
		{ },
		{
		    ENTER_ATTRIBUTE[4][0],
		    ENTER_ATTRIBUTE[4][1]
		},
		{ },
		{ },
		{ }, 
		{ }, 
		{
		    ENTER_ATTRIBUTE[27][0],
			"\u5230\u5E95\u90E8(B)",
			"\u5230\u5DE6\u4FA7(L)",
			"\u5230\u53F3\u4FA7(R)",
			"\u5230\u9876\u90E8(T)"
		},
		{ },
		{ }, 
		{ }, 
		{ }, 
		{ },
		{
			"\u5916(O)",
			"\u7F29\u5C0F\u5230\u5C4F\u5E55\u4E2D\u5FC3(C)",
			"\u8F7B\u5FAE\u7F29\u5C0F(U)",
			"\u5185(I)",
			"\u653E\u5927\u5230\u5C4F\u5E55\u5E95\u90E8(B)",
			"\u8F7B\u5FAE\u653E\u5927(I)"
		},
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ }, 
		{ },
		{ }, 
		{ }, 
		{ },
		{ },
		{ }, 
		{ },
		{ },
		{ },
		{ },
		{
		    ENTER_ATTRIBUTE[0][0],
		    ENTER_ATTRIBUTE[0][1]
		},
		{ },
		{ }
	};


	
	String[] CUSTOM_PATH_MENU = 
	{
		"\u76F4\u7EBF(L)",
		"\u66F2\u7EBF(C)",
		"\u4EFB\u610F\u591A\u8FB9\u5F62(F)",
		"\u81EA\u7531\u66F2\u7EBF(S)"
	}; 

	String[] PATH_KIND =
	{
		"\u57FA\u672C",
		"\u76F4\u7EBF\u548C\u66F2\u7EBF", 	
		"\u7279\u6B8A"
	};

	String[] PATH_ATTRIBUTE = 
	{
		"\u8DEF\u5F84:",
		"\u8DEF\u5F84(H):"
	};
	
	/**
	 * Holds sixty-five entries, indices 0 to 64. Index 63 is reused as
	 * ANIMATION_SCHEME_FLOWERY[5], so inserting an entry before it changes that label; appending
	 * at the end does not. Indices 5 and 15 are CustomAnimationConstantsObj.EFFECTS[20] and [23],
	 * the same references held by ENTER_EFFECT[7] and [18].
	 */
	String[] PATH_EFFECT =
	{
		"\u516B\u8FB9\u5F62",
		"\u516B\u89D2\u661F",
		"\u7B49\u8FB9\u4E09\u89D2\u5F62",
		"\u6A44\u6984\u7403\u5F62",
		"\u6CEA\u6EF4\u5F62",
		CustomAnimationConstantsObj.EFFECTS[20],
		"\u516D\u8FB9\u5F62",
		"\u516D\u89D2\u661F",
		"\u5E73\u884C\u56DB\u8FB9\u5F62",
		"\u56DB\u89D2\u661F",
		"\u68AF\u5F62",
		"\u4E94\u8FB9\u5F62",
		"\u4E94\u89D2\u661F",
		"\u5FC3\u5F62",
		"\u65B0\u6708\u5F62",
		CustomAnimationConstantsObj.EFFECTS[23],
		"\u6B63\u65B9\u5F62",
		"\u76F4\u89D2\u4E09\u89D2\u5F62",
		"S \u5F62\u66F2\u7EBF 1",
		"S \u5F62\u66F2\u7EBF 2",
		"\u6CE2\u6D6A\u5F62",
		"\u5F39\u7C27",
		"\u5BF9\u89D2\u7EBF\u5411\u53F3\u4E0A",
		"\u5BF9\u89D2\u7EBF\u5411\u53F3\u4E0B",
		"\u6F0F\u6597",
		"\u87BA\u65CB\u5411\u53F3",
		"\u87BA\u65CB\u5411\u5DE6",
		"\u8870\u51CF\u6CE2",
		"\u5F2F\u5F2F\u66F2\u66F2",
		"\u5411\u4E0A",
		"\u5411\u4E0A\u5F27\u7EBF",
		"\u5411\u4E0A\u8F6C",
		"\u5411\u4E0B",
		"\u5411\u4E0B\u5F27\u7EBF",
		"\u5411\u4E0B\u9636\u68AF",
		"\u5411\u4E0B\u8F6C",
		"\u5411\u53F3",
		"\u5411\u53F3\u5F39\u8DF3",
		"\u5411\u53F3\u5F27\u7EBF",
		"\u5411\u53F3\u4E0A\u8F6C",
		"\u5411\u53F3\u5F2F\u66F2",
		"\u5411\u53F3\u4E0B\u8F6C",
		"\u5411\u5DE6",
		"\u5411\u5DE6\u5F39\u8DF3",
		"\u5411\u5DE6\u5F27\u7EBF",
		"\u5411\u5DE6\u5F2F\u66F2",
		"\u5FC3\u8DF3",
		"\u6B63\u5F26\u6CE2",
		"\u5782\u76F4\u6570\u5B57 8",
		"\u8C46\u835A",
		"\u82B1\u751F",
		"\u5C16\u89D2\u661F",
		"\u98D8\u626C\u5F62",
		"\u4E09\u73AF\u56DE\u8DEF",
		"\u4E09\u89D2\u7ED3",
		"\u5341\u5B57\u5F62\u6269\u5C55",
		"\u53CC\u516B\u4E32\u63A5",
		"\u6C34\u5E73\u6570\u5B57 8",
		"\u5F2F\u66F2\u7684 X",
		"\u5F2F\u66F2\u7684\u661F\u5F62",
		"\u5706\u89D2\u6B63\u65B9\u5F62",
		"\u5706\u952F",
		"\u6B63\u65B9\u5F62\u7ED3",
		"\u4E2D\u5B50",
		"\u81EA\u5B9A\u4E49\u8DEF\u5F84"
	};
	
	/**
	 * Index 0 has the same text as SMARTART_GROUP_SHAPE[1] but is written as a separate literal;
	 * Java interns equal literals, so both arrays hold one String object.
	 */
	String[] TEXT_MODE = 
	{
		"\u6574\u6279\u53D1\u9001",
		"\u6309\u5B57/\u8BCD",
		"\u6309\u5B57\u6BCD"
	};

	String[] START_COMBO =
	{
		"\u5355\u51FB\u65F6",
		"\u4E4B\u524D",
		"\u4E4B\u540E"
	};
	
	/**
	 * Indices 2 to 9 share a common start and end and differ only in one middle character. Index 0
	 * has the same text as SMARTART_GROUP_SHAPE[0].
	 */
	String[] GROUP =
	{
		"\u4F5C\u4E3A\u4E00\u4E2A\u5BF9\u8C61",
		"\u6240\u6709\u6BB5\u843D\u540C\u65F6",
		"\u6309\u7B2C\u4E00\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u4E8C\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u4E09\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u56DB\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u4E94\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u516D\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u4E03\u7EA7\u6BB5\u843D",
		"\u6309\u7B2C\u516B\u7EA7\u6BB5\u843D"
	};
	
	/**
	 * Holds the texts of PATH_LOCK[1] and PATH_LOCK[0] without their parenthesized letters, in
	 * reverse order, so LOCK[0] matches PATH_LOCK[1].
	 */
	String[] LOCK =
	{
		"\u9501\u5B9A",
		"\u89E3\u9664\u9501\u5B9A"
	};

	String[] PATH_LOCK =
	{
		"\u89E3\u9664\u9501\u5B9A(U)",
		"\u9501\u5B9A(L)",
		"\u7F16\u8F91\u9876\u70B9(E)",
		"\u53CD\u8F6C\u8DEF\u5F84\u65B9\u5411(R)"
	};

	String[] ADJUST_LIST =
	{
		"\u4E0D\u8C03\u6574",
		"\u987A\u65F6\u9488",
		"\u9006\u65F6\u9488"
	};
	

	/**
	 * Index 0 is reused as TEMPLATE_KIND[1]. Indices 2 to 4 are EFFECT_KIND[1] to [3].
	 */
	String[] ANIMATION_SCHEME_KIND =
	{
		"\u6700\u8FD1\u4F7F\u7528\u8FC7\u7684",
		"\u65E0\u52A8\u753B",
		EFFECT_KIND[1],
		EFFECT_KIND[2],
		EFFECT_KIND[3]
	};
	

	/**
	 * Holds thirteen entries, one per row of SCHEME_SMALL_TIP. Seven are references to
	 * CustomAnimationConstantsObj.EFFECTS or STRESS_EFFECT, so they follow any change to those
	 * arrays' texts or order.
	 */
	String[] ANIMATION_SCHEME_SMALL = 
	{
		CustomAnimationConstantsObj.EFFECTS[1],
		"\u51FA\u73B0\u5E76\u53D8\u6697",
		"\u6240\u6709\u6E10\u53D8",
		"\u4F9D\u6B21\u6E10\u53D8",
		"\u6E10\u53D8\u5E76\u53D8\u6697",
		"\u6E10\u53D8\u5F0F\u64E6\u9664",
		CustomAnimationConstantsObj.EFFECTS[24],
		STRESS_EFFECT[20],
		CustomAnimationConstantsObj.EFFECTS[22],
		STRESS_EFFECT[16],
		"\u7A81\u51FA\u663E\u793A",
		CustomAnimationConstantsObj.EFFECTS[13],
		CustomAnimationConstantsObj.EFFECTS[18]
	};
	/**
	 * Row i goes with ANIMATION_SCHEME_SMALL[i], and rows hold one to three strings, each a short
	 * label, a colon and a space, then a value. Rows 0 and 1 are identical. Rows 3, 4 and 5 are
	 * also identical and match the last two strings of row 2.
	 */
	String[][] SCHEME_SMALL_TIP = 
	{
		{ "\u6B63\u6587: \u51FA\u73B0" },
		{ "\u6B63\u6587: \u51FA\u73B0" },
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u65E0\u5207\u6362",
			"\u6807\u9898: \u6E10\u53D8",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{
			"\u6807\u9898: \u6E10\u53D8",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{
			"\u6807\u9898: \u6E10\u53D8",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{
			"\u6807\u9898: \u6E10\u53D8",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{
			"\u6807\u9898: \u6E10\u53D8\u5F0F\u7F29\u653E",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{ "\u6807\u9898: \u6DFB\u52A0\u4E0B\u5212\u7EBF" },
		{
			"\u6807\u9898: \u5411\u5185\u6EB6\u89E3",
			"\u6B63\u6587: \u5411\u5185\u6EB6\u89E3"
		},
		{ "\u6807\u9898: \u5ffd\u660e\u5ffd\u6697" },
		{ "\u6B63\u6587: \u900F\u660E" },
		{
			"\u6807\u9898: \u968F\u673A\u7EBF\u6761",
			"\u6B63\u6587: \u968F\u673A\u7EBF\u6761"
		},
		{
			"\u6807\u9898: \u6E10\u53D8",
			"\u6B63\u6587: \u64E6\u9664"
		}
	};

	/**
	 * Holds nine entries, matched by the nine rows of SCHEME_MILD_TIP. Indices 0 and 7 are
	 * ENTER_EFFECT[26] and [22], so those ENTER_EFFECT positions must keep their meaning.
	 */
	String[] ANIMATION_SCHEME_MILD = 
	{
		ENTER_EFFECT[26],
		CustomAnimationConstantsObj.EFFECTS[28],
		CustomAnimationConstantsObj.EFFECTS[26],
		"\u5178\u96c5",
		CustomAnimationConstantsObj.EFFECTS[27],
		"\u9006\u5e8f\u663e\u793a",
		CustomAnimationConstantsObj.EFFECTS[16],
		ENTER_EFFECT[22],
		CustomAnimationConstantsObj.EFFECTS[19]
	};
	/**
	 * Rows 0 and 1 hold one string each, rows 2, 3, 4 and 7 hold three, and the rest hold two.
	 * Each three-string row starts with the same label prefix used in SCHEME_SMALL_TIP[2][0] and
	 * throughout SCHEME_FLOWERY_TIP.
	 */
	String[][] SCHEME_MILD_TIP =
	{
		{ "\u6B63\u6587: \u4E0A\u5347" },
		{ "\u6B63\u6587: \u4E0B\u964D" },
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5DE6\u53F3\u5411\u4E2D\u592E\u6536\u7F29",
			"\u6807\u9898: \u538B\u7F29",
			"\u6B63\u6587: \u538B\u7F29"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5E73\u6ED1\u6DE1\u51FA",
			"\u6807\u9898: \u6E10\u5165",
			"\u6B63\u6587: \u4F38\u5C55"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5411\u4E0B\u64E6\u9664",
			"\u6807\u9898: \u5347\u8D77",
			"\u6B63\u6587: \u5347\u8D77"
		},
		{
			"\u6807\u9898: \u4E0B\u964D",
			"\u6B63\u6587: \u98DE\u5165"
		},
		{
			"\u6807\u9898: \u56DE\u65CB",
			"\u6B63\u6587: \u56DE\u65CB"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5411\u53F3\u63A8\u51FA",
			"\u6807\u9898: \u98DE\u5165",
			"\u6B63\u6587: \u5C55\u5F00"
		},
		{
			"\u6807\u9898: \u7F29\u653E",
			"\u6B63\u6587: \u7F29\u653E"
		}
	};
	
	/**
	 * Holds eleven entries, matched by SCHEME_FLOWERY_TIP. Index 5 is PATH_EFFECT[63], the
	 * second-to-last path entry.
	 */
	String[] ANIMATION_SCHEME_FLOWERY =
	{
		"\u5927\u6807\u9898",
		CustomAnimationConstantsObj.EFFECTS[30],
		CustomAnimationConstantsObj.EFFECTS[34],
		"\u692D\u5706\u52A8\u4F5C",
		CustomAnimationConstantsObj.EFFECTS[36],
		PATH_EFFECT[63],
		CustomAnimationConstantsObj.EFFECTS[33],
		"\u6807\u9898\u5F27\u7EBF",
		"\u98DE\u65CB\u9000\u51FA",
		"\u653E\u5927\u9000\u51FA",
		"\u7EBF\u5F62\u9000\u51FA"
	};
	/**
	 * Row i goes with ANIMATION_SCHEME_FLOWERY[i]. Rows 2 and 5 hold two strings, and every other
	 * row holds three, led by the shared label prefix.
	 */
	String[][] SCHEME_FLOWERY_TIP = {
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u6247\u5F62\u5C55\u5F00",
			"\u6807\u9898: \u653E\u5927",
			"\u6B63\u6587: \u6E10\u53D8\u5F0F\u7F29\u653E"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5411\u53F3\u63A8\u51FA",
			"\u6807\u9898: \u5F39\u8DF3",
			"\u6B63\u6587: \u5C55\u5F00"
		},
		{
			"\u6807\u9898: \u5B57\u5E55\u5F0F",
			"\u6B63\u6587: \u5B57\u5E55\u5F0F"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u9636\u68AF\u72B6\u5411\u53F3\u4E0B\u5C55\u5F00",
			"\u6807\u9898: \u5706\u5F62\u6269\u5C55",
			"\u6B63\u6587: \u6E10\u53D8"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u6C34\u5E73\u68B3\u7406",
			"\u6807\u9898: \u6D6E\u52A8",
			"\u6B63\u6587: \u4E0B\u964D"
		},
		{
			"\u6807\u9898: \u4E2D\u5B50",
			"\u6B63\u6587: \u5347\u8D77"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u65E0\u5207\u6362",
			"\u6807\u9898: \u73A9\u5177\u98CE\u8F66",
			"\u6B63\u6587: \u5207\u5165"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u5411\u4E0B\u63D2\u5165",
			"\u6807\u9898: \u66F2\u7EBF\u5411\u4E0A",
			"\u6B63\u6587: \u64E6\u9664"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u4ECE\u4E0B\u62BD\u51FA",
			"\u6807\u9898: \u98DE\u65CB",
			"\u6B63\u6587: \u6ED1\u7FD4"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u4ECE\u53F3\u4E0B\u62BD\u51FA",
			"\u6807\u9898: \u7EBF\u5F62",
			"\u6B63\u6587: \u7F29\u653E"
		},
		{
			"\u5E7B\u706F\u7247\u5207\u6362: \u4E0A\u4E0B\u5411\u4E2D\u592E\u6536\u7F29",
			"\u6807\u9898: \u7EBF\u5F62",
			"\u6B63\u6587: \u7EBF\u5F62"
		}
	};


	/**
	 * Holds fifty-nine entries, sixteen of them read from SlideShowConstantsObj.EFFECTS at indices
	 * up to 26, so that array needs at least 27 entries. The literals come in runs sharing a
	 * prefix or suffix, such as indices 9 to 16 and 40 to 47. Indices 49 to 53 carry the numerals
	 * 1, 2, 3, 4 and 8, the same set found in ENTER_ATTRIBUTE row 8.
	 */
	String[] SLIDE_TRANSITION =
	{
		SlideShowConstantsObj.EFFECTS[0],
		"\u6C34\u5E73\u767E\u53F6\u7A97",
		"\u5782\u76F4\u767E\u53F6\u7A97",
		"\u76D2\u72B6\u6536\u7F29",
		"\u76D2\u72B6\u5C55\u5F00",
		"\u6A2A\u5411\u68CB\u76D8\u5F0F",
		"\u7EB5\u5411\u68CB\u76D8\u5F0F",
		"\u6C34\u5E73\u68B3\u7406",
		"\u5782\u76F4\u68B3\u7406",
		"\u5411\u4E0B\u63D2\u5165",
		"\u5411\u5DE6\u63D2\u5165",
		"\u5411\u53F3\u63D2\u5165",
		"\u5411\u4E0A\u63D2\u5165",
		"\u5411\u5DE6\u4E0B\u63D2\u5165",
		"\u5411\u5DE6\u4E0A\u63D2\u5165",
		"\u5411\u53F3\u4E0B\u63D2\u5165",
		"\u5411\u53F3\u4E0A\u63D2\u5165",
		SlideShowConstantsObj.EFFECTS[6],
		SlideShowConstantsObj.EFFECTS[7],
		SlideShowConstantsObj.EFFECTS[8],
		SlideShowConstantsObj.EFFECTS[9],
		SlideShowConstantsObj.EFFECTS[10],
		SlideShowConstantsObj.EFFECTS[11],
		"\u5411\u4E0B\u63A8\u51FA",
		"\u5411\u5DE6\u63A8\u51FA",
		"\u5411\u53F3\u63A8\u51FA",
		"\u5411\u4E0A\u63A8\u51FA",
		"\u968F\u673A\u6C34\u5E73\u7EBF\u6761",
		"\u968F\u673A\u5782\u76F4\u7EBF\u6761", 
		SlideShowConstantsObj.EFFECTS[14],
		SlideShowConstantsObj.EFFECTS[15],
		SlideShowConstantsObj.EFFECTS[16],
		SlideShowConstantsObj.EFFECTS[17],
		SlideShowConstantsObj.EFFECTS[18],
		SlideShowConstantsObj.EFFECTS[19],
		SlideShowConstantsObj.EFFECTS[20],
		"\u9636\u68AF\u72B6\u5411\u5DE6\u4E0B\u5C55\u5F00",
		"\u9636\u68AF\u72B6\u5411\u5DE6\u4E0A\u5C55\u5F00",
		"\u9636\u68AF\u72B6\u5411\u53F3\u4E0B\u5C55\u5F00",
		"\u9636\u68AF\u72B6\u5411\u53F3\u4E0A\u5C55\u5F00",
		"\u4ECE\u4E0B\u62BD\u51FA",
		"\u4ECE\u5DE6\u62BD\u51FA",
		"\u4ECE\u53F3\u62BD\u51FA",
		"\u4ECE\u4E0A\u62BD\u51FA",
		"\u4ECE\u5DE6\u4E0B\u62BD\u51FA",
		"\u4ECE\u5DE6\u4E0A\u62BD\u51FA",
		"\u4ECE\u53F3\u4E0B\u62BD\u51FA",
		"\u4ECE\u53F3\u4E0A\u62BD\u51FA",
		SlideShowConstantsObj.EFFECTS[23],
		"\u987A\u65F6\u9488\u56DE\u65CB,1 \u6839\u8F6E\u5E45",
		"\u987A\u65F6\u9488\u56DE\u65CB,2 \u6839\u8F6E\u5E45",
		"\u987A\u65F6\u9488\u56DE\u65CB,3 \u6839\u8F6E\u8F90",
		"\u987A\u65F6\u9488\u56DE\u65CB,4 \u6839\u8F6E\u5E45",
		"\u987A\u65F6\u9488\u56DE\u65CB,8 \u6839\u8F6E\u5E45",
		"\u5411\u4E0B\u64E6\u9664",
		"\u5411\u5DE6\u64E6\u9664",
		"\u5411\u53F3\u64E6\u9664",
		"\u5411\u4E0A\u64E6\u9664",
		SlideShowConstantsObj.EFFECTS[26]
	};
	
	/**
	 * Holds the texts of SPEED_COMBOBOX[1] to [3] as separate literals, so index i here equals
	 * SPEED_COMBOBOX[i + 1]; for example, index 0 equals SPEED_COMBOBOX[1].
	 */
	String[] SPEED_KIND =
	{
		"\u6162\u901F",
		"\u4E2D\u901F",
		"\u5FEB\u901F"
	};
	
	/**
	 * Index 1 is ANIMATION_SCHEME_KIND[0], so both lists show the same text in those slots.
	 */
	String[] TEMPLATE_KIND =
	{
		"\u5728\u6B64\u7B80\u62A5\u4E2D\u4F7F\u7528",
		ANIMATION_SCHEME_KIND[0],
		"\u53EF\u4F9B\u4F7F\u7528"
	};
	

	String[] MASTERVIEW_MENU =
	{
		"\u66FF\u6362\u6240\u6709\u8BBE\u8BA1(A)",
		"\u6DFB\u52A0\u8BBE\u8BA1\u65B9\u6848(D)"		
	};
	
	/**
	 * Holds seven entries; index 0 shares its text with GROUP[0], and index 1 shares its text with
	 * TEXT_MODE[0], written here as separate literals.
	 */
	String[] SMARTART_GROUP_SHAPE =
	{
		"\u4F5C\u4E3A\u4E00\u4E2A\u5BF9\u8C61",
		"\u6574\u6279\u53D1\u9001",
		"\u9010\u4E2A",
		"\u4E00\u6B21\u6309\u7EA7\u522B",
		"\u9010\u4E2A\u6309\u7EA7\u522B",
		"\u4E00\u6B21\u4ECE\u4E2D\u5FC3",
		"\u9010\u4E2A\u4ECE\u4E2D\u5FC3"
	};
	
}
