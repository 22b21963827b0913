package com.evdalor.jingo.source.helper;

/**
 * Writes method body components.
 * This interface exists to translate code blocks into their
 * implementation strings. The implementation depends on who
 * implemented it. E.g. a JMethod interface may return a
 * CodeBlock that generates code that is being stored in the
 * JMethod object. Or it may directly write the code to a file.
 *
 * @see com.evdalor.jingo.source.dom.JMethod
 */
public interface CodeWriter {

    /**
     * Writes the implementation for a Java try statement.
     */
    public void writeTry();
    /**
     * Writes the implementation for a Java catch statement.
     * @param exceptionClass the class of the exception to catch.
     * @param variableName the name of the local variable to which
     * to assign the exception.
     */
    public void writeCatch(String exceptionClass, String variableName);
    /**
     * Writes the implementation for a Java finally statement.
     */
    public void writeFinally();

    /**
     * Writes an if statement.
     * @param condition the condition of the if statement.
     */
    public void writeIf(String condition);
    /**
     * Writes an else if statement.
     * @param condition the condition of the else if statement.
     */
    public void writeElseIf(String condition);
    /**
     * Writes an else statement.
     */
    public void writeElse();

    /**
     * Writes a switch statement.
     * @param expression the value to switch on.
     */
    public void writeSwitch(String expression);
    /**
     * Writes an case statement.
     * @param value the value to match.
     */
    public void writeCase(String value);
    /**
     * Writes an default statement.
     */
    public void writeCaseDefault();

    /**
     * Writes a for loop.
     * @param pre pre statement, typically for initialization.
     * @param condition the condition statement.
     * @param post the post statement, typically after-loop update.
     */
    public void writeFor(String pre, String condition, String post);

    /**
     * Writes an enhanced for header "for (className variable : collection) {" and opens a block
     * that closeBlock must end.
     */
    public void writeForEach(String className, String variable, String collection);
    /**
     * Opens a block that closeBlock must end.
     */
    public void writeWhile(String condition);

    /**
     * The default implementation adds a trailing semicolon only when it is missing.
     */
    public void writeStatement(String statement);
    public void writeInlineComment(String comment);
    public void writeNewline();

    /**
     * Ends the innermost open block. Every try, if, for, while or switch needs exactly one
     * matching call.
     */
    public void closeBlock();
    /**
     * Ends writing. For the method writer this is the step that stores the text in the method.
     */
    public void close();
}
