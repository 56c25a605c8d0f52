/*
 * Builds links and link handlers from clipboard items.
 */
package emo.system.link.paste;

import emo.system.link.ClipItem;

/**
 * ClipItem对象解码器.
 * 
 */
public interface LinkObjDecoder {

	DocLink createItem(ClipItem item);

	LinkHandler createNode(ClipItem item, int n);
}
