package emo.fc.typed;

import emo.fc.field.DocumentLoader;

import java.io.File;

/**
 * The reader that the file loaders open for the XML spreadsheet (type 30) and XML text document
 * (type 35) formats: emo.fc.field.DocumentLoader, which reads both, under the name the loaders use.
 */
public class TypedFileReader extends DocumentLoader {

	public TypedFileReader(File srcFile, int fileType) {
		super(srcFile, fileType);
	}

	public TypedFileReader(byte[] data, String name, int fileType) {
		super(data, name, fileType);
	}
}
