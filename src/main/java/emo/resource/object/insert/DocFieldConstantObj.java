/*
 * Static string tables of document field names, one full list and one short list drawn from its
 * start; nothing here does more than hold them.
 */
package emo.resource.object.insert;

public class DocFieldConstantObj {
    /**
     * Forty-three names, many ending in index suffixes such as _n, _m_n or _n_i_j_k, kept as plain
     * strings; two values repeat (indices 11 and 38, and 18 and 35), so a value lookup such as
     * indexOf always returns the lower index.
     */
    public static final String[] DOCFIELDNAMES = new String[]{"\u4efd\u53f7", "\u5bc6\u7ea7", "\u4fdd\u5bc6\u671f\u9650", "\u7d27\u6025\u7a0b\u5ea6", "\u53d1\u6587\u673a\u5173\u540d\u79f0_n", "\u540e\u7f00\u6807\u5fd7", "\u53d1\u6587\u673a\u5173\u4ee3\u5b57", "\u5e74\u4efd", "\u53d1\u6587\u987a\u5e8f\u53f7", "\u7b7e\u53d1\u4eba_n", "\u6807\u9898", "\u4e3b\u9001\u673a\u5173_n", "\u81ea\u7136\u6bb5_n", "\u8868\u683c_n", "\u8868\u683c\u81ea\u7136\u6bb5_n_i_j_k", "\u8868\u5e8f_n", "\u8868\u9898_n", "\u56fe_n", "\u56fe\u6587\u4ef6\u540d_n", "\u56fe\u5e8f_n", "\u56fe\u9898_n", "\u9644\u4ef6\u540d\u79f0_n", "\u53d1\u6587\u673a\u5173\u7f72\u540d_n", "\u53d1\u6587\u673a\u5173\u5370\u7ae0_n", "\u7b7e\u53d1\u4eba\u804c\u52a1_n", "\u7b7e\u53d1\u4eba\u7b7e\u540d\u7ae0_n", "\u6210\u6587\u65e5\u671f", "\u9644\u6ce8", "\u6807\u9898_m", "\u81ea\u7136\u6bb5_m_n", "\u8868\u683c_m_n", "\u8868\u683c\u81ea\u7136\u6bb5_m_n_i_j_k", "\u8868\u5e8f_m_n", "\u8868\u9898_m_n", "\u56fe_m_n", "\u56fe\u6587\u4ef6\u540d_n", "\u56fe\u5e8f_m_n", "\u56fe\u9898_m_n", "\u4e3b\u9001\u673a\u5173_n", "\u6284\u9001\u673a\u5173_n", "\u5370\u53d1\u673a\u5173", "\u5370\u53d1\u65e5\u671f", "\u7eaa\u8981\u6807\u5fd7"};
    /**
     * Equals the first four entries of DOCFIELDNAMES in the same order, so index i here names the
     * same field as index i there.
     */
    public static final String[] SHOWDOCFIELDNAMES = new String[]{"\u4efd\u53f7", "\u5bc6\u7ea7", "\u4fdd\u5bc6\u671f\u9650", "\u7d27\u6025\u7a0b\u5ea6"};
}
