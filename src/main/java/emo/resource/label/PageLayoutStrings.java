/*
 * Holds the labels for page and column breaks, for the first, odd, even and second header and
 * footer variants, and for two title positions. Each label is fetched once through
 * MainApp.getResourceString.
 */
package emo.resource.label;

import com.syrotro.office.base.R;

import emo.main.MainApp;

/**
 * Fields of an interface are implicitly public static final. These are not compile-time constants,
 * so the first read of any one of them runs every lookup here, and MainApp must be able to answer
 * by then. After that the values never change, even if the resources would give other text later.
 */
public interface PageLayoutStrings {
    public static final String pageBreakString = MainApp.getResourceString(R.string.a0000_PAGEBREAK_STR);//分页符
    public static final String columnBreakString = MainApp.getResourceString(R.string.a0000_COLUMNBREAK_STR);//分栏符

    public static final String firstPageHeader = MainApp.getResourceString(R.string.a0000_FIRST_PAGE_HEADER);//首页页眉
    public static final String  firstPageFooter= MainApp.getResourceString(R.string.a0000_FIRST_PAGE_FOOTER);//首页页脚

    public static final String oddPageHeader = MainApp.getResourceString(R.string.a0000_ODD_PAGE_HEADER);//奇数页页眉
    public static final String  oddPageFooter= MainApp.getResourceString(R.string.a0000_ODD_PAGE_FOOTER);// 奇数页页脚

    public static final String evenPageHeader = MainApp.getResourceString(R.string.a0000_EVEN_PAGE_HEADER);//偶数页页眉
    public static final String  evenPageFooter= MainApp.getResourceString(R.string.a0000_EVEN_PAGE_FOOTER);//偶数页页脚

    public static final String header2 = MainApp.getResourceString(R.string.a0000_HEADER_2);//页眉 2 
    public static final String  footer2= MainApp.getResourceString(R.string.a0000_FOOTER_2);//页脚 2

    public static final String titleLeft = MainApp.getResourceString(R.string.a0000_TITLE_LEFT);
    public static final String  titleRight= MainApp.getResourceString(R.string.a0000_TITLE_RIGHT);
}
