package orge.dom4j.io;

import java.nio.charset.CharsetEncoder;

/**
 * The value object behind a compound attribute: it builds the attribute text when the attribute
 * is written.
 */
public interface IValue {

    /**
     * Returns the attribute text; the encoder, when given, tells which characters the output can
     * hold as they are.
     */
    public String getValue(CharsetEncoder encoder);
}
