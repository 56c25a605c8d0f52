/*
 * Plain holder for one attribute's name and value; localName and nameSpace start null.
 */
package orge.dom4j.io.aelfred2;

class Attribute {
    String  localName;
    String  name;
    String  nameSpace;
    String  value;

    Attribute(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
