package emo.wp.funcs.pagenumber;

import emo.doc.model.ObjectHandler;

/**
 * 页码的控制器
 *
 */

public interface IPageNumberHandler extends ObjectHandler {
}
