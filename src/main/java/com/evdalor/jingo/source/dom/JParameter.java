/*
 * Holds a parameter's type and name as given to the constructor; with no setter, the final flag
 * stays false unless a subclass or package code sets it.
 */
package com.evdalor.jingo.source.dom;

/**
 * A method parameter: its type and name.
 */
public class JParameter {

    protected String type;
    protected String name;
    protected boolean isFinal;

    public JParameter(String type, String name) {
        this.type = type;
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public boolean isFinal() {
        return isFinal;
    }
}
