package emo.wp.model;

import emo.doc.model.Document2;
import emo.doc.model.ObjectEnumerator;
import emo.simpletext.model.CodeClassifier;
import emo.wp.funcs.SolidEnum;

/**
 * 辅助表相关的工具类。
 */

public final class AuxSheetUtil extends CodeClassifier {

    /**
     * 从辅助表的指定位置获取指定对象的枚举器。
     */
    public static ObjectEnumerator createEnum(Document2 doc, int type) {
        // Always reads from the document's own aux sheet, not from a caller-supplied one.
        return SolidEnum.createEnclaveEnum(doc, doc.getAuxSheet(), type);
    }

}
