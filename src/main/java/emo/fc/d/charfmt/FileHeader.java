/*
 * Reads a fixed 900-byte header from a DataStream and decodes it into fields named after the byte
 * offset where each value starts. The constructor first checks the two-byte identifier and the
 * version char. It then requires the values at offsets 254 and 262 to be 4 more than a multiple of
 * 8. Any failed check throws FormulaException with code 1 or 3 before any other field is decoded.
 * After that it splits the two-byte word at offset 10 into single-bit flags and a four-bit field,
 * derives two more flags from bytes 11, 13 and 152, and copies the remaining two- and four-byte
 * values through FileUtil2.
 */
package emo.fc.d.charfmt;

import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.style.FormulaException;

/**
 * The class declares no method besides the constructor, so every field gets its value there in one
 * pass.
 */
public class FileHeader {
	/**
	 * Each atN field holds the value that starts at byte offset N of the header buffer: char
	 * fields are built from two bytes with FileUtil2.toChar and int fields from four with
	 * FileUtil2.toInt.
	 */
	protected char magic, versionCode;
	/**
	 * Must pass the same test as at262: the value minus 4 must divide evenly by 8, otherwise the
	 * constructor throws code 3.
	 */
	protected int at254;
	protected int at262;
	/**
	 * at4 and at6 come from bytes 4 to 7, right after the identifier and version at bytes 0 to 3.
	 */
	protected char at4;
	protected char at6;
	/**
	 * Each flagBitN is bit N of the two-byte word at offset 10, except flag13, which comes from
	 * the low bit of byte 13 and is true when that bit is clear.
	 */
	protected boolean flagBit0, flagBit1, flagBit2, flagBit3, flagBit8, flagBit10,
	flagBit11, flagBit12, flagBit13, flagBit14, flagBit15, flag13;
	/**
	 * Public, unlike the other flags, so code outside the package and its subclasses can read bit
	 * 9 directly.
	 */
	public boolean flagBit9;
	protected char at12;
	protected int at14;
	/**
	 * The raw signed byte at offset 18, copied without going through FileUtil2.
	 */
	protected byte at18;
	/**
	 * Holds bits 4 to 7 of the word at offset 10, so it ranges from 0 to 15.
	 */
	protected byte nibble4;
	/**
	 * True only when byte 11 lies between 16 and 31 and byte 152 is ']' or 'l'.
	 */
	protected boolean specialFlag;
	protected char at20;
	protected char at22;
	protected int at24;
	protected int at28;
	protected char at32;
	protected char at34;
	protected char at36;
	protected char at60;
	protected char at62;
	protected int at64;
	/**
	 * A straight run of 18 ints from offset 68 to 136, each starting 4 bytes after the one before.
	 */
	protected int at68, at72, at76, at80, at84, at88, at92, at96, at100, at104, at108, at112, at116, at120, at124,
			at128, at132, at136;
	protected int at140;
	/**
	 * Declared as an int but filled from only two bytes through toChar, so it holds 0 to 65535.
	 */
	public int at152;
	protected int at154, at158, at162, at166, at170, at174, at178, at182, at186, at190, at194, at198, at202, at206;
	protected int at218, at222, at226, at230, at234, at238, at242, at246, at250, at258, at266, at270, at274, at278,
			at282, at286, at290, at294, at298, at302, at306, at310;
	protected int at322, at326, at330, at334, at338, at342, at346, at350;
	protected int at370, at374, at378, at382, at386, at390, at394, at398, at402, at406, at410, at414, at418, at422;
	protected int at434, at438, at442, at446, at450;
	protected int at454;
	/**
	 * These four, together with at554 and at558, are public; the other int fields stay protected.
	 */
	public int at474, at478, at482, at486;
	protected int at490, at494, at498, at502, at506, at510, at514, at518, at522, at526, at530, at534, at538, at542;
	public int at554, at558;
	protected int at562, at566, at570, at574, at578, at582, at586, at590, at594, at598, at602, at606, at610, at614,
			at618, at622, at626, at630, at634, at638, at642, at646;
	protected int at658, at662;
	protected int at666, at670, at674, at678, at682, at686, at690, at694, at698, at702, at706, at710, at714, at718,
			at722, at726, at730, at734, at738, at742, at746;
	protected int at750, at754, at758, at762, at766;
	protected int at818, at822, at826, at830, at834, at838, at842, at846, at850, at854, at858;
	protected int at862, at866, at870, at874, at878, at882, at886;

	/**
	 * The identifier check and the two alignment checks run before any other field is set, so a
	 * rejected header throws before the bulk decoding starts. Every index decoded lies below 900,
	 * the highest being 889, so the fixed buffer is never indexed out of range.
	 */
	public FileHeader(DataStream ds) throws FormulaException {
		// The header is read in one block, and every later field is decoded from this array rather
		// than from the stream.
		byte[] data = new byte[900];
		ds.setFlags(0);
		ds.read(data, 0, 900);
		// magic and versionCode are checked first; nothing else is decoded until both pass.
		this.magic = FileUtil2.toChar(data[0], data[1]);
		versionCode = FileUtil2.toChar(data[2], data[3]);
		// The older identifier is always rejected; only the newer one with a version above 'h' is accepted
		if (magic == '\ua5dc') {
			// Under this identifier, the versions 'e' and 'h' end with code 1 and every other
			// version ends with code 3.
			if (versionCode == 'e' || versionCode == 'h') {
				throw new FormulaException(1);
			}
			throw new FormulaException(3);
		} else if (magic != '\ua5ec') {
			// Any identifier other than the two compared above is rejected with code 1.
			throw new FormulaException(1);
		} else if (versionCode <= 'h') {
			// Chars compare numerically, so 'h' itself fails here while 'i' or any higher char
			// passes.
			throw new FormulaException(1);
		}
		at254 = FileUtil2.toInt(data[254], data[255], data[256], data[257]);
		// Java's % keeps the sign of the dividend, so this accepts values 4 more than a multiple
		// of 8 on either side of zero. For example, 12 gives 8 % 8 = 0 and passes, while 16 gives
		// 12 % 8 = 4 and throws. Likewise 0 gives -4 % 8 = -4 and throws, while -4 gives -8 % 8 =
		// 0 and passes.
		if (((at254 - 4) % 8) != 0) {
			throw new FormulaException(3);
		}
		at262 = FileUtil2.toInt(data[262], data[263], data[264], data[265]);
		// Same rule and same code 3 as at254; at258, which lies between the two, is not tested and
		// is decoded later with the other ints.
		if (((at262 - 4) % 8) != 0) {
			throw new FormulaException(3);
		}
		this.at4 = FileUtil2.toChar(data[4], data[5]);
		at6 = FileUtil2.toChar(data[6], data[7]);
		// Kept only as a local: the word is stored through its bit fields below, not as a whole.
		char at10 = FileUtil2.toChar(data[10], data[11]);
		// For example, at10 = 0x0135 has bits 0, 2, 4, 5 and 8 set. That gives flagBit0 and
		// flagBit2 true, flagBit1 and flagBit3 false, nibble4 = 3 and flagBit8 true.
		flagBit0 = ((at10 & 1) == 1);
		flagBit1 = (((at10 >> 1) & 1) == 1);
		flagBit2 = (((at10 >> 2) & 1) == 1);
		flagBit3 = (((at10 >> 3) & 1) == 1);
		// Masking with 15 after the shift keeps only bits 4 to 7, so bits 8 and up never reach
		// nibble4; with 0x0135 this is 0x13 & 15 = 3.
		this.nibble4 = (byte) ((at10 >> 4) & 15);
		flagBit8 = (((at10 >> 8) & 1) == 1);
		flagBit9 = (((at10 >> 9) & 1) == 1);
		flagBit10 = (((at10 >> 10) & 1) == 1);
		flagBit11 = (((at10 >> 11) & 1) == 1);
		flagBit12 = (((at10 >> 12) & 1) == 1);
		flagBit13 = (((at10 >> 13) & 1) == 1);
		flagBit14 = (((at10 >> 14) & 1) == 1);
		// at10 is a char, so each shift works on a non-negative int, and bit 15 tests cleanly
		// without sign extension.
		flagBit15 = (((at10 >> 15) & 1) == 1);
		at12 = FileUtil2.toChar(data[12], data[13]);
		// Byte 13 also feeds at12 on the line above, so the two fields share that byte. The test
		// is negated, which makes flag13 true when the low bit is 0.
		flag13 = ((data[13] & 1) != 1);
		// at14 is compared with 1024 in the specialFlag test below.
		at14 = FileUtil2.toInt(data[14], data[15], data[16], data[17]);
		at18 = data[18];
		// data[11] is a signed byte and >> keeps the sign, so (data[11] >> 4) == 1 holds only for
		// values 16 to 31. For example, 0x1A gives 1, 0x2A gives 2 and 0x9A, which is -102, gives
		// -7. The at14 == 1024 alternative also needs byte 152 to be ']', which the next
		// alternative accepts on its own, so the second half of the test turns on byte 152 being
		// ']' or 'l', whatever at14 holds.
		specialFlag = (((data[11] >> 4) == 1) && (((at14 == 1024) && (data[152] == ']'))
				|| (data[152] == ']') || (data[152] == 'l')));
		at20 = FileUtil2.toChar(data[20], data[21]);
		at22 = FileUtil2.toChar(data[22], data[23]);
		at24 = FileUtil2.toInt(data[24], data[25], data[26], data[27]);
		at28 = FileUtil2.toInt(data[28], data[29], data[30], data[31]);
		at32 = FileUtil2.toChar(data[32], data[33]);
		at34 = FileUtil2.toChar(data[34], data[35]);
		at36 = FileUtil2.toChar(data[36], data[37]);
		// Bytes 38 to 59 are not decoded; reading resumes with two char fields at offsets 60 and
		// 62.
		at60 = FileUtil2.toChar(data[60], data[61]);
		at62 = FileUtil2.toChar(data[62], data[63]);
		// From offset 64 onward the fields are four-byte ints, each named for its starting byte.
		at64 = FileUtil2.toInt(data[64], data[65], data[66], data[67]);
		at68 = FileUtil2.toInt(data[68], data[69], data[70], data[71]);
		at72 = FileUtil2.toInt(data[72], data[73], data[74], data[75]);
		at76 = FileUtil2.toInt(data[76], data[77], data[78], data[79]);
		at80 = FileUtil2.toInt(data[80], data[81], data[82], data[83]);
		at84 = FileUtil2.toInt(data[84], data[85], data[86], data[87]);
		at88 = FileUtil2.toInt(data[88], data[89], data[90], data[91]);
		at92 = FileUtil2.toInt(data[92], data[93], data[94], data[95]);
		at96 = FileUtil2.toInt(data[96], data[97], data[98], data[99]);
		at100 = FileUtil2.toInt(data[100], data[101], data[102], data[103]);
		at104 = FileUtil2.toInt(data[104], data[105], data[106], data[107]);
		at108 = FileUtil2.toInt(data[108], data[109], data[110], data[111]);
		at112 = FileUtil2.toInt(data[112], data[113], data[114], data[115]);
		at116 = FileUtil2.toInt(data[116], data[117], data[118], data[119]);
		at120 = FileUtil2.toInt(data[120], data[121], data[122], data[123]);
		at124 = FileUtil2.toInt(data[124], data[125], data[126], data[127]);
		at128 = FileUtil2.toInt(data[128], data[129], data[130], data[131]);
		at132 = FileUtil2.toInt(data[132], data[133], data[134], data[135]);
		at136 = FileUtil2.toInt(data[136], data[137], data[138], data[139]);
		// at140 ends this run; bytes 144 to 151 are skipped, and decoding resumes with at152.
		at140 = FileUtil2.toInt(data[140], data[141], data[142], data[143]);
		// Only two bytes are taken here and at154 starts right after them, so every int offset
		// from here on is 2 more than a multiple of 4.
		at152 = FileUtil2.toChar(data[152], data[153]);
		at154 = FileUtil2.toInt(data[154], data[155], data[156], data[157]);
		at158 = FileUtil2.toInt(data[158], data[159], data[160], data[161]);
		at162 = FileUtil2.toInt(data[162], data[163], data[164], data[165]);
		at166 = FileUtil2.toInt(data[166], data[167], data[168], data[169]);
		at170 = FileUtil2.toInt(data[170], data[171], data[172], data[173]);
		at174 = FileUtil2.toInt(data[174], data[175], data[176], data[177]);
		at178 = FileUtil2.toInt(data[178], data[179], data[180], data[181]);
		at182 = FileUtil2.toInt(data[182], data[183], data[184], data[185]);
		at186 = FileUtil2.toInt(data[186], data[187], data[188], data[189]);
		at190 = FileUtil2.toInt(data[190], data[191], data[192], data[193]);
		at194 = FileUtil2.toInt(data[194], data[195], data[196], data[197]);
		at198 = FileUtil2.toInt(data[198], data[199], data[200], data[201]);
		at202 = FileUtil2.toInt(data[202], data[203], data[204], data[205]);
		at206 = FileUtil2.toInt(data[206], data[207], data[208], data[209]);
		// Bytes 210 to 217 are skipped between at206 and at218.
		at218 = FileUtil2.toInt(data[218], data[219], data[220], data[221]);
		at222 = FileUtil2.toInt(data[222], data[223], data[224], data[225]);
		at226 = FileUtil2.toInt(data[226], data[227], data[228], data[229]);
		at230 = FileUtil2.toInt(data[230], data[231], data[232], data[233]);
		at234 = FileUtil2.toInt(data[234], data[235], data[236], data[237]);
		at238 = FileUtil2.toInt(data[238], data[239], data[240], data[241]);
		at242 = FileUtil2.toInt(data[242], data[243], data[244], data[245]);
		at246 = FileUtil2.toInt(data[246], data[247], data[248], data[249]);
		at250 = FileUtil2.toInt(data[250], data[251], data[252], data[253]);
		// at254 and at262 on either side of this field were already stored during the checks, so
		// they are not decoded again.
		at258 = FileUtil2.toInt(data[258], data[259], data[260], data[261]);
		at266 = FileUtil2.toInt(data[266], data[267], data[268], data[269]);
		at270 = FileUtil2.toInt(data[270], data[271], data[272], data[273]);
		at274 = FileUtil2.toInt(data[274], data[275], data[276], data[277]);
		at278 = FileUtil2.toInt(data[278], data[279], data[280], data[281]);
		at282 = FileUtil2.toInt(data[282], data[283], data[284], data[285]);
		at286 = FileUtil2.toInt(data[286], data[287], data[288], data[289]);
		at290 = FileUtil2.toInt(data[290], data[291], data[292], data[293]);
		at294 = FileUtil2.toInt(data[294], data[295], data[296], data[297]);
		at298 = FileUtil2.toInt(data[298], data[299], data[300], data[301]);
		at302 = FileUtil2.toInt(data[302], data[303], data[304], data[305]);
		at306 = FileUtil2.toInt(data[306], data[307], data[308], data[309]);
		at310 = FileUtil2.toInt(data[310], data[311], data[312], data[313]);
		// Bytes 314 to 321 are skipped between at310 and at322.
		at322 = FileUtil2.toInt(data[322], data[323], data[324], data[325]);
		at326 = FileUtil2.toInt(data[326], data[327], data[328], data[329]);
		at330 = FileUtil2.toInt(data[330], data[331], data[332], data[333]);
		at334 = FileUtil2.toInt(data[334], data[335], data[336], data[337]);
		at338 = FileUtil2.toInt(data[338], data[339], data[340], data[341]);
		at342 = FileUtil2.toInt(data[342], data[343], data[344], data[345]);
		at346 = FileUtil2.toInt(data[346], data[347], data[348], data[349]);
		at350 = FileUtil2.toInt(data[350], data[351], data[352], data[353]);
		// Bytes 354 to 369 are skipped between at350 and at370.
		at370 = FileUtil2.toInt(data[370], data[371], data[372], data[373]);
		at374 = FileUtil2.toInt(data[374], data[375], data[376], data[377]);
		at378 = FileUtil2.toInt(data[378], data[379], data[380], data[381]);
		at382 = FileUtil2.toInt(data[382], data[383], data[384], data[385]);
		at386 = FileUtil2.toInt(data[386], data[387], data[388], data[389]);
		at390 = FileUtil2.toInt(data[390], data[391], data[392], data[393]);
		at394 = FileUtil2.toInt(data[394], data[395], data[396], data[397]);
		at398 = FileUtil2.toInt(data[398], data[399], data[400], data[401]);
		at402 = FileUtil2.toInt(data[402], data[403], data[404], data[405]);
		at406 = FileUtil2.toInt(data[406], data[407], data[408], data[409]);
		at410 = FileUtil2.toInt(data[410], data[411], data[412], data[413]);
		at414 = FileUtil2.toInt(data[414], data[415], data[416], data[417]);
		at418 = FileUtil2.toInt(data[418], data[419], data[420], data[421]);
		at422 = FileUtil2.toInt(data[422], data[423], data[424], data[425]);
		// Bytes 426 to 433 are skipped between at422 and at434.
		at434 = FileUtil2.toInt(data[434], data[435], data[436], data[437]);
		at438 = FileUtil2.toInt(data[438], data[439], data[440], data[441]);
		at442 = FileUtil2.toInt(data[442], data[443], data[444], data[445]);
		at446 = FileUtil2.toInt(data[446], data[447], data[448], data[449]);
		at450 = FileUtil2.toInt(data[450], data[451], data[452], data[453]);
		// at454 stands alone: bytes 458 to 473 are skipped before the four public fields at474 to
		// at486.
		at454 = FileUtil2.toInt(data[454], data[455], data[456], data[457]);
		at474 = FileUtil2.toInt(data[474], data[475], data[476], data[477]);
		at478 = FileUtil2.toInt(data[478], data[479], data[480], data[481]);
		at482 = FileUtil2.toInt(data[482], data[483], data[484], data[485]);
		at486 = FileUtil2.toInt(data[486], data[487], data[488], data[489]);
		at490 = FileUtil2.toInt(data[490], data[491], data[492], data[493]);
		at494 = FileUtil2.toInt(data[494], data[495], data[496], data[497]);
		at498 = FileUtil2.toInt(data[498], data[499], data[500], data[501]);
		at502 = FileUtil2.toInt(data[502], data[503], data[504], data[505]);
		at506 = FileUtil2.toInt(data[506], data[507], data[508], data[509]);
		at510 = FileUtil2.toInt(data[510], data[511], data[512], data[513]);
		at514 = FileUtil2.toInt(data[514], data[515], data[516], data[517]);
		at518 = FileUtil2.toInt(data[518], data[519], data[520], data[521]);
		at522 = FileUtil2.toInt(data[522], data[523], data[524], data[525]);
		at526 = FileUtil2.toInt(data[526], data[527], data[528], data[529]);
		at530 = FileUtil2.toInt(data[530], data[531], data[532], data[533]);
		at534 = FileUtil2.toInt(data[534], data[535], data[536], data[537]);
		at538 = FileUtil2.toInt(data[538], data[539], data[540], data[541]);
		at542 = FileUtil2.toInt(data[542], data[543], data[544], data[545]);
		// Bytes 546 to 553 are skipped; the two public fields at554 and at558 start here.
		at554 = FileUtil2.toInt(data[554], data[555], data[556], data[557]);
		at558 = FileUtil2.toInt(data[558], data[559], data[560], data[561]);
		at562 = FileUtil2.toInt(data[562], data[563], data[564], data[565]);
		at566 = FileUtil2.toInt(data[566], data[567], data[568], data[569]);
		at570 = FileUtil2.toInt(data[570], data[571], data[572], data[573]);
		at574 = FileUtil2.toInt(data[574], data[575], data[576], data[577]);
		at578 = FileUtil2.toInt(data[578], data[579], data[580], data[581]);
		at582 = FileUtil2.toInt(data[582], data[583], data[584], data[585]);
		at586 = FileUtil2.toInt(data[586], data[587], data[588], data[589]);
		at590 = FileUtil2.toInt(data[590], data[591], data[592], data[593]);
		at594 = FileUtil2.toInt(data[594], data[595], data[596], data[597]);
		at598 = FileUtil2.toInt(data[598], data[599], data[600], data[601]);
		at602 = FileUtil2.toInt(data[602], data[603], data[604], data[605]);
		at606 = FileUtil2.toInt(data[606], data[607], data[608], data[609]);
		at610 = FileUtil2.toInt(data[610], data[611], data[612], data[613]);
		at614 = FileUtil2.toInt(data[614], data[615], data[616], data[617]);
		at618 = FileUtil2.toInt(data[618], data[619], data[620], data[621]);
		at622 = FileUtil2.toInt(data[622], data[623], data[624], data[625]);
		at626 = FileUtil2.toInt(data[626], data[627], data[628], data[629]);
		at630 = FileUtil2.toInt(data[630], data[631], data[632], data[633]);
		at634 = FileUtil2.toInt(data[634], data[635], data[636], data[637]);
		at638 = FileUtil2.toInt(data[638], data[639], data[640], data[641]);
		at642 = FileUtil2.toInt(data[642], data[643], data[644], data[645]);
		at646 = FileUtil2.toInt(data[646], data[647], data[648], data[649]);
		// Bytes 650 to 657 are skipped between at646 and at658.
		at658 = FileUtil2.toInt(data[658], data[659], data[660], data[661]);
		at662 = FileUtil2.toInt(data[662], data[663], data[664], data[665]);
		at666 = FileUtil2.toInt(data[666], data[667], data[668], data[669]);
		at670 = FileUtil2.toInt(data[670], data[671], data[672], data[673]);
		at674 = FileUtil2.toInt(data[674], data[675], data[676], data[677]);
		at678 = FileUtil2.toInt(data[678], data[679], data[680], data[681]);
		at682 = FileUtil2.toInt(data[682], data[683], data[684], data[685]);
		at686 = FileUtil2.toInt(data[686], data[687], data[688], data[689]);
		at690 = FileUtil2.toInt(data[690], data[691], data[692], data[693]);
		at694 = FileUtil2.toInt(data[694], data[695], data[696], data[697]);
		at698 = FileUtil2.toInt(data[698], data[699], data[700], data[701]);
		at702 = FileUtil2.toInt(data[702], data[703], data[704], data[705]);
		at706 = FileUtil2.toInt(data[706], data[707], data[708], data[709]);
		at710 = FileUtil2.toInt(data[710], data[711], data[712], data[713]);
		at714 = FileUtil2.toInt(data[714], data[715], data[716], data[717]);
		at718 = FileUtil2.toInt(data[718], data[719], data[720], data[721]);
		at722 = FileUtil2.toInt(data[722], data[723], data[724], data[725]);
		at726 = FileUtil2.toInt(data[726], data[727], data[728], data[729]);
		at730 = FileUtil2.toInt(data[730], data[731], data[732], data[733]);
		at734 = FileUtil2.toInt(data[734], data[735], data[736], data[737]);
		at738 = FileUtil2.toInt(data[738], data[739], data[740], data[741]);
		at742 = FileUtil2.toInt(data[742], data[743], data[744], data[745]);
		at746 = FileUtil2.toInt(data[746], data[747], data[748], data[749]);
		at750 = FileUtil2.toInt(data[750], data[751], data[752], data[753]);
		at754 = FileUtil2.toInt(data[754], data[755], data[756], data[757]);
		at758 = FileUtil2.toInt(data[758], data[759], data[760], data[761]);
		at762 = FileUtil2.toInt(data[762], data[763], data[764], data[765]);
		at766 = FileUtil2.toInt(data[766], data[767], data[768], data[769]);
		// Bytes 770 to 817 are skipped before the last run of ints.
		at818 = FileUtil2.toInt(data[818], data[819], data[820], data[821]);
		at822 = FileUtil2.toInt(data[822], data[823], data[824], data[825]);
		at826 = FileUtil2.toInt(data[826], data[827], data[828], data[829]);
		at830 = FileUtil2.toInt(data[830], data[831], data[832], data[833]);
		at834 = FileUtil2.toInt(data[834], data[835], data[836], data[837]);
		at838 = FileUtil2.toInt(data[838], data[839], data[840], data[841]);
		at842 = FileUtil2.toInt(data[842], data[843], data[844], data[845]);
		at846 = FileUtil2.toInt(data[846], data[847], data[848], data[849]);
		at850 = FileUtil2.toInt(data[850], data[851], data[852], data[853]);
		at854 = FileUtil2.toInt(data[854], data[855], data[856], data[857]);
		at858 = FileUtil2.toInt(data[858], data[859], data[860], data[861]);
		at862 = FileUtil2.toInt(data[862], data[863], data[864], data[865]);
		at866 = FileUtil2.toInt(data[866], data[867], data[868], data[869]);
		at870 = FileUtil2.toInt(data[870], data[871], data[872], data[873]);
		at874 = FileUtil2.toInt(data[874], data[875], data[876], data[877]);
		at878 = FileUtil2.toInt(data[878], data[879], data[880], data[881]);
		at882 = FileUtil2.toInt(data[882], data[883], data[884], data[885]);
		// at886 is the last value decoded, ending at index 889; bytes 890 to 899 are read into the
		// buffer, but no field is decoded from them.
		at886 = FileUtil2.toInt(data[886], data[887], data[888], data[889]);
	}
}
