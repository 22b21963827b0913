package com.evdalor.jingo.source.writer;

/**
 * Configuration object for the appearance of source code being generated.
 */
public class CodeStyle {

    /**
     * Every option defaults to true.
     */
    protected boolean classBodyOnNewLine = true;
    protected boolean methodBodyOnNewLine = true;
    protected boolean elseIfOnSameLine = true;

    public boolean isMethodBodyOnNewLine() {
        return methodBodyOnNewLine;
    }

    public void setMethodBodyOnNewLine(boolean methodBodyOnNewLine) {
        this.methodBodyOnNewLine = methodBodyOnNewLine;
    }
    public boolean isClassBodyOnNewLine() {
        return classBodyOnNewLine;
    }

    public void setClassBodyOnNewLine(boolean classBodyOnNewLine) {
        this.classBodyOnNewLine = classBodyOnNewLine;
    }

    /**
     * Controls whether <code>} else if (condition) {</code> is formatted
     * as <code>} else if (condition) {</code> if <code>true</code> or
     * <code>} else
     * if (condition) {</code> if <code>false</code>.
     * @return <code>true</code> if else-if is kept on the same line as the closing brace.
     */
    public boolean isElseIfOnSameLine() {
        // The value is only stored and returned here.
        return elseIfOnSameLine;
    }

    public void setElseIfOnSameLine(boolean elseIfOnSameLine) {
        this.elseIfOnSameLine = elseIfOnSameLine;
    }
}
