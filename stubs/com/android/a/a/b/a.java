package com.android.a.a.b;

/* Stands in for the AWT-style graphics port's action event (java.awt.event.ActionEvent). */
public class a extends java.util.EventObject {

    private static final long serialVersionUID = -7671078796273832149L;

    public static final int ACTION_PERFORMED = 1001;
    public static final int SHIFT_MASK = 1;
    public static final int CTRL_MASK = 2;
    public static final int META_MASK = 4;
    public static final int ALT_MASK = 8;

    private final int id;
    private final String command;
    private final int modifiers;
    private final long when;

    public a(Object source, int id, String command) {
        this(source, id, command, 0);
    }

    public a(Object source, int id, String command, int modifiers) {
        // Stamps the event with the current time, whereas java.awt.event.ActionEvent's constructor
        // of this form sets the timestamp to 0.
        this(source, id, command, System.currentTimeMillis(), modifiers);
    }

    public a(Object source, int id, String command, long when, int modifiers) {
        super(source);
        this.id = id;
        this.command = command;
        this.when = when;
        this.modifiers = modifiers;
    }

    public int getID() {
        return id;
    }

    public String getActionCommand() {
        return command;
    }

    public String b() {
        return command;
    }

    public int getModifiers() {
        return modifiers;
    }

    public long getWhen() {
        return when;
    }
}
