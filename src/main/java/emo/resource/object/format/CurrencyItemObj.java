package emo.resource.object.format;

/**
 * 货币格式的货币符号，下标 0 为“无”
 */
public interface CurrencyItemObj {

    final static String[] formatSym = { "无", "￥", "$", "€", "£", "¥", "HK$", "NT$", "MOP", "₩", "S$", "₹", "A$",
            "C$", "CHF" };
}
