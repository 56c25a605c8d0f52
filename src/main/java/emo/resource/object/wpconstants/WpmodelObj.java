/*
 * Holds shared number-format patterns and label tables as interface constants, so any type can
 * read them by qualified name, or by simple name if it implements the interface. The string arrays
 * are filled once, when the interface is first initialized, from string resources through
 * MainApp.getResourceString, from static fields of ResourceStrings, or from fixed Chinese
 * literals. The currency-style pattern at the end is built from FieldUtility's number symbol. Each
 * table is positional: an entry's index is its only key, so inserting, removing or reordering
 * entries shifts every later index. No methods are declared, and all the work happens in the field
 * initializers.
 */
package emo.resource.object.wpconstants;

import com.syrotro.office.base.R;

import emo.main.MainApp;
import emo.resource.label.ResourceStrings;
import emo.wp.funcs.field.FieldUtility;

/**
 * Every field here is implicitly public, static and final. Reading a compile-time constant such as
 * NUMBER_SHOW_1 does not initialize the interface. The first read of any array, of symbol or of
 * NUMBER_SHOW_4 runs all the non-constant initializers below in textual order, so MainApp,
 * ResourceStrings and FieldUtility must be able to answer at that moment. Initializing a class
 * that implements this interface does not by itself trigger that work. If any initializer throws,
 * the first access fails with ExceptionInInitializerError and later accesses fail with
 * NoClassDefFoundError.
 */
public interface WpmodelObj
{

    /**
     * NUMBER_SHOW_1 to 3, 5 and 6 are constant variables, so the compiler copies their text into
     * every class that reads them. Editing one here takes effect in those readers only after they
     * are recompiled. The same "0.00" text is written out again inside NUMBER_SHOW_6, so changing
     * this field leaves that one as it is.
     */
    static final String NUMBER_SHOW_1 = "0.00";
    /**
     * Its text is the leading part of NUMBER_SHOW_3, but the two are separate literals and do not
     * track each other when one is edited.
     */
    static final String NUMBER_SHOW_2 = "#,##0";
    /**
     * This digit body appears twice inside NUMBER_SHOW_4, which spells it out as its own literal
     * instead of referring to this field, so the two stay alike only if both are edited.
     */
    static final String NUMBER_SHOW_3 = "#,##0.00";
    /**
     * The two literals are folded at compile time into the single constant "0%", so this is still
     * a constant variable and is inlined like the fields above. Concatenating a non-constant value
     * here would instead make it a run-time field that is set during interface initialization.
     */
    static final String NUMBER_SHOW_5 = "0"+"%";
    /**
     * Folds to "0.00%" the same way. The 5 and 6 patterns differ only in having zero or two digits
     * after the point before the percent sign.
     */
    static final String NUMBER_SHOW_6 = "0.00"+"%";


    /**
     * Fixed Chinese literals, not looked up through resources, so they stay the same whatever the
     * resource language is. The array has nine slots, but only the first six carry text; the
     * trailing three are empty literals, which keeps the length at nine.
     */
    static final String[] TEXT_DATA = {"发光","阴影","文本边框","文本填充","反射","文本三维","","",""};


    /**
     * Nine labels taken from resource ids suffixed 21 through 29, so index 0 holds suffix 21 and
     * index 8 holds suffix 29, that is index = suffix - 21. This is the only resource-backed table
     * here that does not start at suffix 1. The entries come straight from resources rather than
     * from the ResourceStrings fields that ALL_STYLES_NAMES_ENG reads, so the two tables are
     * filled independently. Each string is fetched once at interface initialization, and a later
     * change of resource language is not reflected.
     */
    static final String[] HEADINGSTYLEDATA = {
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_21),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_22),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_23),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_24),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_25),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_26),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_27),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_28),
            MainApp.getResourceString(R.string.a0000_ALL_STYLES_NAMES_ENG_29)};
    /**
     * The largest table holds 291 resource strings, where index i holds the resource suffixed i +
     * 1, so [0] is _1 and [290] is _291. Because the table is positional, adding a key in the
     * middle moves every later entry up one slot, while appending keeps existing indexes intact.
     * All 291 lookups run during interface initialization, so the first touch of any non-constant
     * field in this interface pays for all of them.
     */
    static final String[] ATTRIBUTE_KEY_NAMES = {
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_1),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_2),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_3),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_4),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_5),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_6),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_7),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_8),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_9),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_10),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_11),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_12),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_13),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_14),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_15),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_16),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_17),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_18),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_19),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_20),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_21),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_22),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_23),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_24),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_25),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_26),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_27),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_28),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_29),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_30),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_31),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_32),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_33),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_34),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_35),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_36),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_37),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_38),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_39),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_40),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_41),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_42),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_43),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_44),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_45),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_46),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_47),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_48),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_49),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_50),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_51),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_52),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_53),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_54),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_55),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_56),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_57),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_58),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_59),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_60),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_61),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_62),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_63),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_64),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_65),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_66),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_67),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_68),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_69),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_70),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_71),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_72),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_73),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_74),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_75),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_76),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_77),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_78),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_79),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_80),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_81),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_82),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_83),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_84),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_85),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_86),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_87),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_88),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_89),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_90),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_91),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_92),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_93),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_94),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_95),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_96),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_97),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_98),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_99),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_100),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_101),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_102),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_103),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_104),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_105),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_106),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_107),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_108),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_109),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_110),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_111),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_112),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_113),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_114),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_115),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_116),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_117),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_118),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_119),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_120),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_121),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_122),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_123),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_124),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_125),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_126),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_127),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_128),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_129),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_130),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_131),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_132),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_133),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_134),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_135),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_136),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_137),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_138),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_139),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_140),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_141),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_142),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_143),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_144),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_145),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_146),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_147),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_148),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_149),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_150),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_151),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_152),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_153),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_154),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_155),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_156),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_157),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_158),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_159),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_160),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_161),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_162),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_163),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_164),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_165),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_166),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_167),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_168),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_169),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_170),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_171),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_172),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_173),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_174),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_175),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_176),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_177),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_178),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_179),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_180),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_181),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_182),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_183),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_184),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_185),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_186),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_187),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_188),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_189),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_190),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_191),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_192),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_193),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_194),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_195),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_196),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_197),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_198),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_199),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_200),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_201),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_202),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_203),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_204),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_205),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_206),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_207),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_208),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_209),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_210),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_211),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_212),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_213),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_214),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_215),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_216),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_217),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_218),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_219),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_220),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_221),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_222),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_223),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_224),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_225),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_226),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_227),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_228),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_229),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_230),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_231),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_232),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_233),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_234),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_235),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_236),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_237),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_238),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_239),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_240),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_241),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_242),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_243),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_244),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_245),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_246),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_247),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_248),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_249),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_250),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_251),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_252),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_253),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_254),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_255),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_256),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_257),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_258),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_259),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_260),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_261),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_262),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_263),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_264),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_265),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_266),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_267),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_268),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_269),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_270),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_271),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_272),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_273),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_274),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_275),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_276),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_277),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_278),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_279),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_280),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_281),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_282),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_283),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_284),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_285),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_286),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_287),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_288),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_289),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_290),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_KEY_NAMES_291)};


    /**
     * Two fixed Chinese literals, unlike the resource-backed tables around them, so they do not
     * follow the resource language. Indexes 0 and 1 are the only valid positions.
     */
    static final String[] NAME_BOOLEAN = {"有","否"};

    /**
     * Holds 18 resource strings, with index i mapped to suffix i + 1; for example [17] is _18.
     * Reading [18] or beyond throws ArrayIndexOutOfBoundsException, so an index computed from
     * document data has to be checked against the length first.
     */
    static final String[] NAME_UNDERLINE_TYPE = {
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_1),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_2),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_3),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_4),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_5),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_6),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_7),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_8),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_9),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_10),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_11),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_12),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_13),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_14),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_15),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_16),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_17),
            MainApp.getResourceString(R.string.a0000_NAME_UNDERLINE_TYPE_18)};


    /**
     * Three entries, with suffixes 1 to 3 at indexes 0 to 2. It has the same size as
     * NAME_FONT_POSITION just below, but the two arrays are distinct objects filled from different
     * resource ids.
     */
    static final String[] NAME_FONT_SPACING = {
            MainApp.getResourceString(R.string.a0000_NAME_FONT_SPACING_1),
            MainApp.getResourceString(R.string.a0000_NAME_FONT_SPACING_2),
            MainApp.getResourceString(R.string.a0000_NAME_FONT_SPACING_3)};

    /**
     * Index 1 here is the resource suffixed 2. This follows the same i + 1 rule that every
     * resource-backed table in this interface uses, except HEADINGSTYLEDATA.
     */
    static final String[] NAME_FONT_POSITION = {
            MainApp.getResourceString(R.string.a0000_NAME_FONT_POSITION_1),
            MainApp.getResourceString(R.string.a0000_NAME_FONT_POSITION_2),
            MainApp.getResourceString(R.string.a0000_NAME_FONT_POSITION_3)};


    /**
     * Five entries, [0] through [4], holding suffixes 1 through 5. BORDERSIDE, BORDER_DIRECTIONS,
     * NAME_ALIGNMENT, WORDALIGNMENT and ATTRIBUTE_EXT_KEY_NAMES also have five entries, but
     * nothing in this interface ties their indexes together.
     */
    static final String[] NAME_BORDER_SETTING = {
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_SETTING_1),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_SETTING_2),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_SETTING_3),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_SETTING_4),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_SETTING_5)};

    /**
     * Holds 24 resource strings in suffix order, so the last valid index is 23. As with every
     * resource-backed array, the Strings are captured once, so a resource language switch after
     * first access leaves these values unchanged.
     */
    static final String[] NAME_BORDER_STYLE = {
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_1),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_2),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_3),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_4),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_5),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_6),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_7),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_8),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_9),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_10),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_11),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_12),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_13),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_14),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_15),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_16),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_17),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_18),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_19),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_20),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_21),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_22),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_23),
            MainApp.getResourceString(R.string.a0000_NAME_BORDER_STYLE_24)};

    /**
     * Five fixed Chinese literals that, unlike NAME_BORDER_SETTING above, bypass resources. The
     * element order is fixed by the order of the literals, so any reader that indexes this array
     * depends on this exact sequence.
     */
    static final String[] BORDERSIDE = {"顶端", "底端", "左侧", "右侧", "介于"};

    /**
     * Five resource strings at indexes 0 to 4, for suffixes 1 to 5. This table is kept apart from
     * ATTRIBUTE_KEY_NAMES, so its index 0 is unrelated to ATTRIBUTE_KEY_NAMES[0] even though both
     * start at suffix 1.
     */
    static final String[] ATTRIBUTE_EXT_KEY_NAMES = {
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_EXT_KEY_NAMES_1),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_EXT_KEY_NAMES_2),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_EXT_KEY_NAMES_3),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_EXT_KEY_NAMES_4),
            MainApp.getResourceString(R.string.a0000_ATTRIBUTE_EXT_KEY_NAMES_5)};


    /**
     * Five resource strings at indexes 0 to 4. WORDALIGNMENT further down is a separate five-entry
     * table built from different resource ids, so updating one does not change the other.
     */
    static final String[] NAME_ALIGNMENT = {
            MainApp.getResourceString(R.string.a0000_NAME_ALIGNMENT_1),
            MainApp.getResourceString(R.string.a0000_NAME_ALIGNMENT_2),
            MainApp.getResourceString(R.string.a0000_NAME_ALIGNMENT_3),
            MainApp.getResourceString(R.string.a0000_NAME_ALIGNMENT_4),
            MainApp.getResourceString(R.string.a0000_NAME_ALIGNMENT_5)};


    /**
     * Six resource strings, the only resource-backed table here with six entries; index 5 is the
     * resource suffixed 6.
     */
    static final String[] LINE_SPACE = {
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_1),
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_2),
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_3),
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_4),
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_5),
            MainApp.getResourceString(R.string.a0000_LINE_SPACE_6)};

    /**
     * Five single-character Chinese literals, fixed in source and independent of resources. Like
     * BORDERSIDE it has five entries, but nothing in the code links its index order to that array,
     * so an index into one is not known to fit the other.
     */
    static final String[] BORDER_DIRECTIONS = {"右","左","上","下","中"};
    /**
     * Nine fixed Chinese literals, with index 8 as the last. Because they are string literals they
     * are interned, so every read returns the same String objects, and they do not follow the
     * resource language.
     */
    static final String[] TRIDIM_GRADUAL = {"立体","渐变","渐变类型","起始颜色","终止颜色","起始字号","终止字号","颜色","字号"};

    /**
     * Seven labels read from static fields of ResourceStrings rather than from resources. The
     * array stores the references those fields hold when this interface initializes, so any later
     * reassignment of a ResourceStrings field is not seen here. The seventh entry,
     * attributeWordAlignment, has no negated counterpart in ATTRIBUTE_PARA_CHINESESETTING_NON.
     */
    static final String[] ATTRIBUTE_PARA_CHINESESETTING = {
            ResourceStrings.attributeUseChinese, ResourceStrings.attributeWrapWord, ResourceStrings.attributeHanging,
            ResourceStrings.attributeCompressFirst,ResourceStrings.attributeAdjustTextSpace,
            ResourceStrings.attributeAdjustNumSpace,  ResourceStrings.attributeWordAlignment};

    /**
     * Builds each entry by prefixing ResourceStrings.no to the matching label of
     * ATTRIBUTE_PARA_CHINESESETTING, with no separator, so a prefix P and a label L give the entry
     * PL. Entries 0 to 5 line up with entries 0 to 5 of that array, and there is no entry for
     * attributeWordAlignment, so the lengths are 6 against 7 and index 6 is out of range here.
     * String.concat throws NullPointerException on a null argument, and a call on a null
     * ResourceStrings.no throws too, either of which aborts interface initialization.
     */
    static final String[] ATTRIBUTE_PARA_CHINESESETTING_NON = {
            ResourceStrings.no.concat(ResourceStrings.attributeUseChinese), ResourceStrings.no.concat(ResourceStrings.attributeWrapWord), ResourceStrings.no.concat(ResourceStrings.attributeHanging),
            ResourceStrings.no.concat(ResourceStrings.attributeCompressFirst),ResourceStrings.no.concat(ResourceStrings.attributeAdjustTextSpace),
            ResourceStrings.no.concat(ResourceStrings.attributeAdjustNumSpace)};

    /**
     * Five resource strings, [0] to [4] from suffixes 1 to 5, looked up once when the interface
     * initializes. This table is filled independently of the attributeWordAlignment label in
     * ATTRIBUTE_PARA_CHINESESETTING, which comes from ResourceStrings and not from these
     * resources.
     */
    static final String[] WORDALIGNMENT = {
            MainApp.getResourceString(R.string.a0000_WORDALIGNMENT_1),
            MainApp.getResourceString(R.string.a0000_WORDALIGNMENT_2),
            MainApp.getResourceString(R.string.a0000_WORDALIGNMENT_3),
            MainApp.getResourceString(R.string.a0000_WORDALIGNMENT_4),
            MainApp.getResourceString(R.string.a0000_WORDALIGNMENT_5)};

    /**
     * Holds 124 entries, where index i is ResourceStrings.styleNameEng followed by i, running from
     * styleNameEng0 at [0] to styleNameEng123 at [123], so the length is one more than the highest
     * suffix. Unlike HEADINGSTYLEDATA it reads ResourceStrings fields, so its values are whatever
     * those fields held when this interface initialized. Inserting a name anywhere except the end
     * renumbers every following index.
     */
    static final String[] ALL_STYLES_NAMES_ENG = {
            ResourceStrings.styleNameEng0,
            ResourceStrings.styleNameEng1,
            ResourceStrings.styleNameEng2,
            ResourceStrings.styleNameEng3,
            ResourceStrings.styleNameEng4,
            ResourceStrings.styleNameEng5,
            ResourceStrings.styleNameEng6,
            ResourceStrings.styleNameEng7,
            ResourceStrings.styleNameEng8,
            ResourceStrings.styleNameEng9,
            ResourceStrings.styleNameEng10,
            ResourceStrings.styleNameEng11,
            ResourceStrings.styleNameEng12,
            ResourceStrings.styleNameEng13,
            ResourceStrings.styleNameEng14,
            ResourceStrings.styleNameEng15,
            ResourceStrings.styleNameEng16,
            ResourceStrings.styleNameEng17,
            ResourceStrings.styleNameEng18,
            ResourceStrings.styleNameEng19,
            ResourceStrings.styleNameEng20,
            ResourceStrings.styleNameEng21,
            ResourceStrings.styleNameEng22,
            ResourceStrings.styleNameEng23,
            ResourceStrings.styleNameEng24,
            ResourceStrings.styleNameEng25,
            ResourceStrings.styleNameEng26,
            ResourceStrings.styleNameEng27,
            ResourceStrings.styleNameEng28,
            ResourceStrings.styleNameEng29,
            ResourceStrings.styleNameEng30,
            ResourceStrings.styleNameEng31,
            ResourceStrings.styleNameEng32,
            ResourceStrings.styleNameEng33,
            ResourceStrings.styleNameEng34,
            ResourceStrings.styleNameEng35,
            ResourceStrings.styleNameEng36,
            ResourceStrings.styleNameEng37,
            ResourceStrings.styleNameEng38,
            ResourceStrings.styleNameEng39,
            ResourceStrings.styleNameEng40,
            ResourceStrings.styleNameEng41,
            ResourceStrings.styleNameEng42,
            ResourceStrings.styleNameEng43,
            ResourceStrings.styleNameEng44,
            ResourceStrings.styleNameEng45,
            ResourceStrings.styleNameEng46,
            ResourceStrings.styleNameEng47,
            ResourceStrings.styleNameEng48,
            ResourceStrings.styleNameEng49,
            ResourceStrings.styleNameEng50,
            ResourceStrings.styleNameEng51,
            ResourceStrings.styleNameEng52,
            ResourceStrings.styleNameEng53,
            ResourceStrings.styleNameEng54,
            ResourceStrings.styleNameEng55,
            ResourceStrings.styleNameEng56,
            ResourceStrings.styleNameEng57,
            ResourceStrings.styleNameEng58,
            ResourceStrings.styleNameEng59,
            ResourceStrings.styleNameEng60,
            ResourceStrings.styleNameEng61,
            ResourceStrings.styleNameEng62,
            ResourceStrings.styleNameEng63,
            ResourceStrings.styleNameEng64,
            ResourceStrings.styleNameEng65,
            ResourceStrings.styleNameEng66,
            ResourceStrings.styleNameEng67,
            ResourceStrings.styleNameEng68,
            ResourceStrings.styleNameEng69,
            ResourceStrings.styleNameEng70,
            ResourceStrings.styleNameEng71,
            ResourceStrings.styleNameEng72,
            ResourceStrings.styleNameEng73,
            ResourceStrings.styleNameEng74,
            ResourceStrings.styleNameEng75,
            ResourceStrings.styleNameEng76,
            ResourceStrings.styleNameEng77,
            ResourceStrings.styleNameEng78,
            ResourceStrings.styleNameEng79,
            ResourceStrings.styleNameEng80,
            ResourceStrings.styleNameEng81,
            ResourceStrings.styleNameEng82,
            ResourceStrings.styleNameEng83,
            ResourceStrings.styleNameEng84,
            ResourceStrings.styleNameEng85,
            ResourceStrings.styleNameEng86,
            ResourceStrings.styleNameEng87,
            ResourceStrings.styleNameEng88,
            ResourceStrings.styleNameEng89,
            ResourceStrings.styleNameEng90,
            ResourceStrings.styleNameEng91,
            ResourceStrings.styleNameEng92,
            ResourceStrings.styleNameEng93,
            ResourceStrings.styleNameEng94,
            ResourceStrings.styleNameEng95,
            ResourceStrings.styleNameEng96,
            ResourceStrings.styleNameEng97,
            ResourceStrings.styleNameEng98,
            ResourceStrings.styleNameEng99,
            ResourceStrings.styleNameEng100,
            ResourceStrings.styleNameEng101,
            ResourceStrings.styleNameEng102,
            ResourceStrings.styleNameEng103,
            ResourceStrings.styleNameEng104,
            ResourceStrings.styleNameEng105,
            ResourceStrings.styleNameEng106,
            ResourceStrings.styleNameEng107,
            ResourceStrings.styleNameEng108,
            ResourceStrings.styleNameEng109,
            ResourceStrings.styleNameEng110,
            ResourceStrings.styleNameEng111,
            ResourceStrings.styleNameEng112,
            ResourceStrings.styleNameEng113,
            ResourceStrings.styleNameEng114,
            ResourceStrings.styleNameEng115,
            ResourceStrings.styleNameEng116,
            ResourceStrings.styleNameEng117,
            ResourceStrings.styleNameEng118,
            ResourceStrings.styleNameEng119,
            ResourceStrings.styleNameEng120,
            ResourceStrings.styleNameEng121,
            ResourceStrings.styleNameEng122,
            ResourceStrings.styleNameEng123
    };
    /**
     * Read once from FieldUtility.getNumberSymbol during interface initialization and then kept,
     * so a different result from that method later does not reach this field or NUMBER_SHOW_4. It
     * is not a compile-time constant, so reading it from another class triggers initialization of
     * the whole interface. It has to stay declared above NUMBER_SHOW_4, because reading it by
     * simple name before its declaration is rejected as an illegal forward reference.
     */
    static final String symbol = FieldUtility.getNumberSymbol();
    /**
     * Joins symbol, the digit body, ";(", symbol again, the digit body and ")" into two halves
     * separated by a semicolon, with the second half wrapped in parentheses. With symbol "$" the
     * result is "$#,##0.00;($#,##0.00)". A null symbol makes the first concat call throw
     * NullPointerException, which fails the interface's initialization. Because the value is
     * computed at run time, it is not inlined into readers the way NUMBER_SHOW_3 is, and it
     * repeats that field's body as its own literal.
     */
    static final String NUMBER_SHOW_4 = symbol.concat("#,##0.00")
            .concat(";(").concat(symbol).concat("#,##0.00").concat(")");

}
