/*
 * Shared constants for the spreadsheet UI: codes for selected object kinds and for file types,
 * version flags, and format string arrays re-exported from SSResourceObjectCons and
 * CurrencyItemObj. Classes that implement this interface get every value as an inherited constant.
 */
package com.syrotro.ui.control;

import emo.resource.object.ss.SSResourceObjectCons;

public interface MainSSResourceObjectCons {

    /*返回的图片id小于等于0，不是EIO，不展开PANEL*/
    final static int MainEIO_NOT_PRIMITIVE = 0;

    /*image*/
    final static int MainAUTOSHAPE = 1;
    final static int MainCHART = 3;

    /*Group*/
    final static int PG = 2;


    /**
     * File type codes are split between byte values (1 to 4) and int values (24 to 26). Both widen
     * to int when compared.
     */
    final static byte FILE_XLS = 1;
    final static byte FILE_PPT = 2;
    final static byte FILE_DOC = 3;
    final static byte FILE_RTF = 4;
    final static int FILE_XLSX = 24;
    final static int FILE_DOCX = 25;
    final static int FILE_PPTX = 26;

    final static int LANGUAGE_VERSION = 1;
    final static int JAPANESE_VERSION = 2;

    /**
     * These fields refer to the same arrays as their sources, so a change to an element shows up
     * under both names.
     */
    final static String[] stringFractionFormat = SSResourceObjectCons.stringFractionFormat;
    final static String[] CHN_TIME_FORMAT = SSResourceObjectCons.CHN_TIME_FORMAT;
    final static String[] formatSym = emo.resource.object.format.CurrencyItemObj.formatSym; // the currency symbols are kept in CurrencyItemObj
    final static String[] CHN_DATE_FORMAT = SSResourceObjectCons.CHN_DATE_FORMAT;
    final static String[] stringCurrency = SSResourceObjectCons.stringCurrency;
    final static String[] CHN_DATE = SSResourceObjectCons.CHN_DATE;
    final static String[] stringFraction = SSResourceObjectCons.stringFraction;
    final static String[] CHN_TIME = SSResourceObjectCons.CHN_TIME;


    final static String ALL_STYLES_NAMES_ENG_0 = "";
    final static String ALL_STYLES_NAMES_ENG_21 = "";
    final static String ALL_STYLES_NAMES_ENG_22 = "";
    final static String ALL_STYLES_NAMES_ENG_23 = "";
    final static String ALL_STYLES_NAMES_ENG_24 = "";

    final static String[] MDEFAULT_FAMILY = {"Droid Sans", "Droid Sans Mono", "Droid Serif", "Droid Sans Fallback"};
}
