/*
 * Holds two index-aligned currency tables, where entry 0 means no currency.
 */
package emo.resource.object.format;

/**
 * 货币格式的货币符号，下标 0 为“无”
 */
public interface CurrencyItemObj {

    /**
     * Bare symbols; any entry added here or moved must change in stringCurrency at the same index
     * too.
     */
    final static String[] formatSym = { "无", "￥", "$", "€", "£", "¥", "HK$", "NT$", "MOP", "₩", "S$", "₹", "A$",
            "C$", "CHF" };

    /** 货币列表（符号 名称），下标与 formatSym 相同；名称取自格式对话框的货币列表 */
    final static String[] stringCurrency = { "无", "￥ 人民币", "$ 美元", "€ 欧元", "£ 英镑", "¥ 日元", "HK$ 港元",
            "NT$ 新台币", "MOP 澳门元", "₩ 韩元", "S$ 新加坡元", "₹ 卢比", "A$ 澳元", "C$ 加元", "CHF 瑞士法郎" };
}
