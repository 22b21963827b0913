/*
 * Describes one field of a generated class for writing it out: its name, type, modifiers, JavaDoc,
 * annotations and initial value.
 */
package com.evdalor.jingo.source.dom;

/**
 * A field of a generated class.
 */
public interface JAttribute {

    public String getName();

    public String getType();

    public boolean isPublic();

    public boolean isProtected();

    public boolean isPrivate();

    public boolean isStatic();

    public boolean isFinal();

    public String getJavaDoc();

    public String[] getAnnotations();

    public String getInitialValue();
}
