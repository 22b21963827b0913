/*
 * Forwards every CodeWriter call to a CodeBlockWriterImpl that writes into an in-memory
 * StringWriter. Nothing reaches the method while the code is being written. Only close() takes the
 * whole buffer and stores it as the method's implementation, replacing any earlier body. A caller
 * therefore writes statements and blocks in order, then calls close() once to publish the result.
 */
package com.evdalor.jingo.source.writer.impl;

import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.helper.CodeWriter;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes a method body to a string for the given method.
 */
public class JMethodCodeWriter implements CodeWriter {

    protected JMethod method;
    protected CodeWriter w;
    protected StringWriter sw;

    /**
     * The IOException that CodeBlockWriterImpl declares is rethrown unchecked, so this constructor
     * needs no throws clause.
     */
    public JMethodCodeWriter(JMethod method) {
        this.method = method;
        try {
            sw = new StringWriter();
            w = new CodeBlockWriterImpl(new PrintWriter(sw));
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw new RuntimeException("unexpected IO error");
        }
    }

    public void writeTry() {
        w.writeTry();
    }

    public void writeCatch(String exceptionClass, String variableName) {
        w.writeCatch(exceptionClass, variableName);
    }

    public void writeFinally() {
        w.writeFinally();
    }

    public void writeIf(String condition) {
        w.writeIf(condition);
    }

    public void writeElseIf(String condition) {
        w.writeElseIf(condition);
    }

    public void writeElse() {
        w.writeElse();
    }

    public void writeSwitch(String expression) {
        w.writeSwitch(expression);
    }

    public void writeCase(String value) {
        w.writeCase(value);
    }

    public void writeCaseDefault() {
        w.writeCaseDefault();
    }

    public void writeFor(String pre, String condition, String post) {
        w.writeFor(pre, condition, post);
    }

    public void writeForEach(String className, String variable, String collection) {
        w.writeForEach(className, variable, collection);
    }

    public void writeWhile(String condition) {
        w.writeWhile(condition);
    }

    public void writeStatement(String statement) {
        w.writeStatement(statement);
    }

    public void writeInlineComment(String comment) {
        w.writeInlineComment(comment);
    }

    public void writeNewline() {
        w.writeNewline();
    }

    public void closeBlock() {
        w.closeBlock();
    }

    /**
     * The chain must be closed first so the PrintWriter is flushed and all text is in sw before it
     * is read. Closing again stores the same text again.
     */
    public void close() {
        w.close();
        method.setImplementation(sw.toString());
    }
}
