/*
 * Formats messages and reports parser errors and warnings, each identified by a message key and
 * arguments.
 */
package orge.html;

/**
 * HTMLErrorReporter
 */
 public interface HTMLErrorReporter {

    public String formatMessage(String key, Object[] arguments); 

    public void reportError(String key, Object[] arguments);

    public void reportWarning(String key, Object[] arguments); 

 }
