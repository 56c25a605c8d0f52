/*
 * Holds a property name and a fallback; the lookup happens only when run is called, which is what
 * AccessController.doPrivileged does with the action.
 */
package emo.fc.util;

import java.security.PrivilegedAction;

/**
 * Reads a system property inside AccessController.doPrivileged.
 */
public class GetPropertyAction implements PrivilegedAction<String> {
    private final String name;
    private final String defaultValue;

    public GetPropertyAction(String name) {
        this(name, null);
    }

    public GetPropertyAction(String name, String defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }

    @Override
    public String run() {
        // An unset property gives defaultValue, which is null with the one-argument constructor.
        String value = System.getProperty(name);
        return value == null ? defaultValue : value;
    }
}
