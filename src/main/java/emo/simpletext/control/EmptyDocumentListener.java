/*
 * Text document listener whose change and structure callbacks both do nothing with the events they
 * receive.
 */
package emo.simpletext.control;

import emo.doc.model.DocumentEvent;

/**
 * 文档监听器实现类
 */
public class EmptyDocumentListener implements TextDocumentListener {

	@Override
	public void changedUpdate(DocumentEvent e) {
	}

	@Override
	public void updateStructure(DocumentEvent e) {
	}
}
