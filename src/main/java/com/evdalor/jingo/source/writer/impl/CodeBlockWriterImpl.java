/*
 * Turns control-structure calls into indented Java text on a PrintWriter, using an IndentWriter to
 * track depth. Opening calls print a header line and indent. Continuing calls (catch, finally,
 * else if, else) outdent, close the previous brace and open a new one. closeBlock outdents and
 * closes. Each opener must be paired with closeBlock or the indentation drifts. For example,
 * writeIf("a"), writeStatement("x()"), closeBlock() yields "if (a) {", a tab plus "x();", "}" and
 * a blank line.
 */
package com.evdalor.jingo.source.writer.impl;

import com.evdalor.jingo.source.helper.CodeWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

/**
 * Default code block writer implementation.
 */
public class CodeBlockWriterImpl implements CodeWriter {

    protected IndentWriter w;

    /**
     * Closing this writer closes pw as well.
     */
    public CodeBlockWriterImpl(PrintWriter pw) throws IOException {
        w = new IndentWriter(pw);
    }

    public void writeTry() {
        w.println("try {");
        w.indent();
    }

    /**
     * catch and finally put the closing brace on its own line, whereas writeElseIf and writeElse
     * print "} else" on one line.
     */
    public void writeCatch(String exceptionClass, String variableName) {
        w.outdent();
        w.println("}");
        w.println("catch (" + exceptionClass + " " + variableName + ") {");
        w.indent();
    }

    public void writeFinally() {
        w.outdent();
        w.println("}");
        w.println("finally {");
        w.indent();
    }

    public void writeIf(String condition) {
        w.println("if (" + condition + ") {");
        w.indent();
    }
    public void writeElseIf(String condition) {
        w.outdent();
        w.println("} else if (" + condition + ") {");
        w.indent();
    }
    public void writeElse() {
        w.outdent();
        w.println("} else {");
        w.indent();
    }
    public void writeFor(String pre, String condition, String post) {
        w.println("for (" + pre + "; " + condition + "; " + post + " ) {");
        w.indent();
    }

    public void writeForEach(String className, String variable, String collection) {
        w.println("for (" + className + " " + variable + " : " + collection + ") {");
        w.indent();
    }

    public void writeWhile(String condition) {
        w.println("while (" + condition + ") {");
        w.indent();
    }

    /**
     * A semicolon is added only when missing, so "x()" and "x();" both produce "x();". A null
     * statement throws NullPointerException.
     */
    public void writeStatement(String statement) {
        if (!statement.endsWith(";")) {
            statement = statement + ";";
        }
        w.println(statement);
    }

    public void writeInlineComment(String comment) {
        w.println("// " + comment);
    }

    /**
     * The text is read line by line so each line gets a " * " prefix. A null comment still prints
     * the opening and closing lines.
     */
    public void writeBlockComment(String comment) throws IOException {
        w.println("/**");
        if (comment != null) {
            BufferedReader r = new BufferedReader(new StringReader(comment));
            String line = r.readLine();
            while (line != null) {
                w.println(" * " + line);
                line = r.readLine();
            }
            r.close();
        }
        w.println(" */");
    }

    public void writeBlockComment(String[] comment) {
        w.println("/**");
        for (int i = 0; i < comment.length; i++) {
            w.println(" * " + comment[i]);
        }
        w.println(" */");
    }

    /**
     * The brace goes on its own line and the block is ended by closeBlock. writeCase does not
     * indent further, so case labels sit at the same depth as the statements.
     */
    public void writeSwitch(String expression) {
        w.println("switch (" + expression + ")");
        w.println("{ ");
        w.indent();
    }

    public void writeCase(String value) {
        w.println("case " + value + ":");
    }

    public void writeCaseDefault() {
        w.println("default:");
    }

    public void writeNewline() {
        w.println();
    }

    /**
     * A blank line follows every closing brace, including those of nested blocks.
     */
    public void closeBlock() {
        w.outdent();
        w.println("}");
        w.println();
    }
    public void newline() {
        w.println();
    }

    public void close() {
        w.close();
    }
}
