/*
 * Gives the begin and end line and column positions of a parse event, and whether the event was
 * synthesized.
 */
package orge.html;

/**
 * The <code>HTMLEventInfo</code> 任意事件的信息
 */
public interface HTMLEventInfo {     
    /**
     * 行信息
     */
    int getBeginLineNumber();

    int getEndLineNumber();

    /**
     * 列信息
     */
    int getBeginColumnNumber();

    int getEndColumnNumber();

    boolean isSynthesized();
}
