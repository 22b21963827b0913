package com.evdalor.jingo.source.helper;

import com.evdalor.jingo.common.PackageUtil;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A collection of useful source helper functions.
 */
public class SourceHelper {

    /**
     * Only the keys matter, since lookups test for presence and the values are never read. "void"
     * is not a key, so isPrimitive("void") is false.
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
     * Sees if a type is primitive.
     * @param name the name of the type. This is expected to be
     * the simple name, not the fully qualified name.
     * @return <code>true</code> if the type is primitive, <code>false</code> otherwise.
     */
    public static boolean isPrimitive(String name) {
        // Exact, case-sensitive match: "int" is true, while "Integer", "java.lang.Integer" and
        // null are false.
        return null != primitiveMap.get(name);
    }

    /**
     * Capitalizes the first character of a string.
     * @return the capitalized string. If the given string is <code>null</code>
     * or is empty, the same string instance is returned.
     */
    public static String capitalize(String name) {
        // Changes only the first character, e.g. "title" gives "Title" and "uRL" gives "URL".
        return (name == null || name.length() == 0) ?
            name : name.substring(0,1).toUpperCase() + name.substring(1);
    }

    /**
     * Lower cases the first character of a string.
     * @return the decapitalized string. If the given string is <code>null</code>
     * or is empty, the same string instance is returned.
     */
    public static String decapitalize(String name) {
        return (name == null || name.length() == 0) ?
            name : name.substring(0,1).toLowerCase() + name.substring(1);
    }

    /**
     * Same result as SourceFactory.getFullClassName, including the exception for a null package.
     */
    public static String getFullClassName(String packageName, String className) {
        if (packageName == null) {
            throw new NullPointerException("package name is null");
        }
        return packageName + "." + className;
    }

    /**
     * Generates method call code.
     * This is useful when implementing delegation methods that simply want
     * to call the specified method in the given target object.
     * @param targetObject the name of the object on which to call the method.
     * If <code>null</code>, the generated reference is simply the method name
     * alone, assuming that the method is in the current class being written.
     * @param method the JMethod to call.
     * @return the method call source code string.
     */
    public static String constructDelegateCall(String targetObject, JMethod method) {
        // Example: target "delegate" and method foo(String a, int b) give "delegate.foo(a, b)".
        // Only parameter names are used, so the call forwards the enclosing method's own
        // parameters. No semicolon is added.
        StringBuffer buf = new StringBuffer();
        if (targetObject != null) {
            buf.append(targetObject);
            buf.append('.');
        }
        buf.append(method.getName());
        buf.append('(');
        JParameter[] param = method.getParameterList();
        for (int i = 0; i < param.length; i++) {
            if (i > 0) buf.append(", ");
            buf.append(param[i].getName());
        }
        buf.append(')');
        return buf.toString();
    }

    /**
     * Resolves the directory of the class's package below the given base directory.
     * If the class has no package, the base directory itself is returned.
     */
    public static File getPackageDir(File baseDir, JClass theClass) {
        // The package name only decides whether to descend. The directory levels come from the
        // full class name.
        String packageName = theClass.getPackageName();
        if (packageName != null) {
            // Each returned element becomes one nested directory below baseDir.
            String[] p = PackageUtil.getPackageStructure(theClass.getClassName());
            for (int i = 0; i < p.length; i++) {
                baseDir = new File(baseDir, p[i]);
            }
        }
        return baseDir;
    }
}
