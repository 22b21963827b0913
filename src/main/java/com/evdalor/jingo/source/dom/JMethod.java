/*
 * Describes one method of a generated class through its signature, modifiers and documentation;
 * the body text is the only part this interface lets callers change, through setImplementation.
 */
package com.evdalor.jingo.source.dom;

/**
 * A method of a generated class.
 */
public interface JMethod {

    public String getName();

    public String getType();

    public boolean isPublic();

    public boolean isProtected();

    public boolean isPrivate();

    public boolean isStatic();

    public boolean isFinal();

    public boolean isAbstract();

    public String getJavaDoc();

    public String[] getAnnotations();

    public JParameter[] getParameterList();

    public String[] getExceptionList();

    public String getImplementation();

    public void setImplementation(String impl);
}
