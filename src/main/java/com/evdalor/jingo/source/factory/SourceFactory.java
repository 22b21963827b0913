package com.evdalor.jingo.source.factory;

import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.SourceFile;
import com.evdalor.jingo.source.dom.impl.JClassImpl;
import com.evdalor.jingo.source.dom.impl.JFileImpl;

/**
 * Entry point for creating new source code objects.
 */
public class SourceFactory {

    /**
     * Constructs a new, empty SourceFile object.
     * @param packageName the name of the package (currently unused).
     * @return a SourceFile object.
     */
    public static SourceFile createFile(String packageName) {
        // packageName is ignored, and the file starts with no content.
        return new JFileImpl();
    }

    /**
     * Constructs a JClass object with a given name.
     * The class will be in the default package, which is not recommended.
     * @param className the name of the class.
     * @return a JClass object.
     */
    public static JClass createClass(String className) {
        // The name is stored as given, with no package prefix added.
        JClassImpl ret = new JClassImpl();
        ret.setClassName(className);
        return ret;
    }

    /**
     * Constructs a JClass object with a given package and local class name.
     * @param packageName the package that this class is in.
     * @param className the name of the class without packagename.
     * @return a JClass object.
     */
    public static JClass createClass(String packageName, String className) {
        JClassImpl ret = new JClassImpl();
        ret.setClassName(getFullClassName(packageName, className));
        return ret;
    }

    /**
     * Joins with a dot, e.g. ("com.acme", "Order") gives "com.acme.Order". A null package throws
     * rather than producing "null.Order".
     */
    protected static String getFullClassName(String packageName, String className) {
        if (packageName == null) {
            throw new NullPointerException("package name is null");
        }
        return packageName + "." + className;
    }
}
