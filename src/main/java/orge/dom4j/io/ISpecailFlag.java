package orge.dom4j.io;

/**
 * An element handler that reports whether its part of the parse succeeded.
 */
public interface ISpecailFlag {

    public boolean returnbooleanFlag();
}
