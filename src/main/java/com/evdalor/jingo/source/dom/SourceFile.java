package com.evdalor.jingo.source.dom;

/**
 * A source file: the classes it holds.
 */
public interface SourceFile {

    public JClass[] getClassList();
}
