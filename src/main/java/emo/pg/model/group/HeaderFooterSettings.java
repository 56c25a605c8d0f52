package emo.pg.model.group;

/**
 * Which header and footer areas a page shows, and their texts (notes and handout masters).
 */
public interface HeaderFooterSettings {

    boolean isFooterVisible();

    String getFooterText();

    boolean isDateVisible();

    String getDateText();

    boolean isHeaderVisible();

    String getHeaderText();

    boolean isNumberVisible();
}
