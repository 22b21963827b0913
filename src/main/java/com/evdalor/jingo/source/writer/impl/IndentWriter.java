/*
 * Prefixes each printed line with one tab per indent level, while println() with no argument adds
 * no tabs. The level has no bound, so surplus outdent calls drive it negative and no tabs are
 * printed.
 */
package com.evdalor.jingo.source.writer.impl;

import java.io.PrintWriter;

public class IndentWriter {

    protected PrintWriter w;
    protected int indentLevel;

    public IndentWriter(PrintWriter w) {
        this.w = w;
        indentLevel = 0;
    }

    public void println() {
        w.println();
    }

    protected void printTabs() {
        for (int t = 0; t < indentLevel; t++) {
            w.print('\t');
        }
    }

    public void println(String s) {
        printTabs();
        w.println(s);
    }

    public void indent() {
        indentLevel++;
    }

    public void outdent() {
        indentLevel--;
    }

    public void close() {
        w.close();
    }
}
