/*
 * Holds the classes of one source file in an untyped list that subclasses or package code fill;
 * getClassList copies it into a new array on each call.
 */
package com.evdalor.jingo.source.dom.impl;

import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.SourceFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the SourceFile interface.
 */
public class JFileImpl implements SourceFile {

    protected List classList = new ArrayList();

    public JClass[] getClassList() {
        return (JClass[]) classList.toArray(new JClass[classList.size()]);
    }
}
