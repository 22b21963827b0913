package com.evdalor.jingo.source.dom;

/**
 * A generated class, interface or annotation.
 */
public interface JClass {

    /** the fully qualified class name */
    public String getClassName();

    public String getClassNameWithoutPackage();

    /** the package name, or <code>null</code> for the default package */
    public String getPackageName();

    public String getSuperClass();

    public boolean isInterface();

    public boolean isAnnotation();

    public boolean isAbstract();

    public String getJavaDoc();

    public String[] getAnnotations();

    public String[] getImportList();

    public String[] getImplementList();

    public JAttribute[] getAttributeList();

    public JMethod[] getMethodList();

    public JClass[] getInnerClasses();

    public JMethod createMethod(String type, String name, JParameter[] parameters, String[] exceptions);
}
