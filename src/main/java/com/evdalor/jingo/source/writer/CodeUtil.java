package com.evdalor.jingo.source.writer;

import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.SourceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Collection of useful code utility methods.
 */
public class CodeUtil {

    /**
     * Keys are the eight primitive type names, and the values are never read.
     */
    protected static final Map primitiveMap = new HashMap();
    static {
        primitiveMap.put("short", "");
        primitiveMap.put("int", "");
        primitiveMap.put("long", "");
        primitiveMap.put("byte", "");
        primitiveMap.put("char", "");
        primitiveMap.put("boolean", "");
        primitiveMap.put("float", "");
        primitiveMap.put("double", "");
    }

    /**
     * Retrieves the package name part of a fully qualified class name.
     * @param className the fully qualified class name, e.g.
     * <code>java.lang.String</code> or <code>MyCustomer</code>.
     * @return the package name, e.g. <code>java.lang</code>, or <code>null</code>
     * if no package name was found, i.e. the <code>className</code> had no
     * dot portion.
     */
    public static String getPackageName(String className) {
        // Splits at the last dot, so "java.util.Map.Entry" gives "java.util.Map".
        int i = className.lastIndexOf('.');
        if (i < 0) return null;
        return className.substring(0, i);
    }

    /**
     * Retrieves the class name part of a fully qualified class name.
     * @param className the fully qualified class name, e.g.
     * <code>java.lang.String</code> or <code>MyCustomer</code>.
     * @return the class name, e.g. <code>String</code>, or <code>MyCustomer</code>
     * if no package name was found, i.e. the <code>className</code> had no
     * dot portion.
     */
    public static String getClassName(String className) {
        // Splits at the last dot, so "java.util.Map.Entry" gives "Entry". A name without a dot is
        // returned unchanged.
        int i = className.lastIndexOf('.');
        if (i < 0) return className;
        return className.substring(i+1);
    }

    /**
     * Create set and get accessor methods for an abstract property.
     * If the specified field name already begins with an upper-case
     * letter, that letter is then used for accessor methods, too.
     * @param fieldType the type of the field. Example: <code>String</code>.
     * @param fieldName the name of the field. Example: <code>title</code>.
     * @param exceptionList an optional list of exception types that the methods
     * may throw. This means that they are declared in the
     * <code>throws</code> clause.
     */
    public static void createAbstractAccessorMethods(JClass c, String fieldType, String fieldName, String[] exceptionList) {
        // Example: type String and field "title" give "void setTitle(String title)" and "String
        // getTitle()". Both methods get the same exceptionList, and the setter parameter keeps
        // fieldName unchanged.
        String accessorName = SourceHelper.capitalize(fieldName);
        c.createMethod(
            "void", "set" + accessorName,
            new JParameter[] { new JParameter(fieldType, fieldName) },
            exceptionList);
        // The getter takes an empty parameter array rather than null.
        c.createMethod(
            fieldType, "get" + accessorName,
            new JParameter[0], exceptionList);
    }
}
