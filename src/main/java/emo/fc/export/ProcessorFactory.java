/*
 * Maps application types 21, 22 and 23 to the sheet, word and slideshow importers, after checking
 * support with codes 0, 1 and 2, the same order XmlExportWriter uses for its doc types. An
 * unsupported or unknown type throws IllegalArgumentException.
 */
package emo.fc.export;

import emo.commonkit.FileFormatUtil;
import orge.html.sax.IProcessor;
import orge.html.sax.IProcessorFactory;

public class ProcessorFactory implements IProcessorFactory {

    @Override
    public IProcessor createProcessor(int appType){
    	switch (appType) {
		case 21:
			if(!FileFormatUtil.isSupportedType(0)){
				throw new IllegalArgumentException
					("Invalid application type");
			}
			return new SheetXmlImporter();
		case 22:
			if(!FileFormatUtil.isSupportedType(1)){
				throw new IllegalArgumentException
					("Invalid application type");
			}
			return new WordXmlImporter();
		case 23:
			if(!FileFormatUtil.isSupportedType(2)){
				throw new IllegalArgumentException
					("Invalid application type");
			}
			return new SlideshowParser();
		default:
			throw new IllegalArgumentException("参数错误!不支持的文件类型!");
		}
    }
}
