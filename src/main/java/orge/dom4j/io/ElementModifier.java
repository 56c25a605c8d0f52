package orge.dom4j.io;

import org.dom4j.Element;

/**
 * 对Element进行处理的接口。
 */
public interface ElementModifier {

    /**
     * 对TreeBuild解析到的Element进行 修改，添加。
     * @param el Element节点
     * @return 返回构建的节点信息
     */
	public abstract Element modifyElement(Element el);
}
