/*
 * Builds a generated public class by collecting its members in untyped lists. Each getter copies
 * its list into a fresh array, so changing a returned array leaves the class alone, though the
 * elements are shared. The name is stored as one qualified string, and the package and simple name
 * are derived from it on each call through CodeUtil.
 */
package com.evdalor.jingo.source.dom.impl;

import com.evdalor.jingo.source.dom.JAttribute;
import com.evdalor.jingo.source.dom.JClass;
import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.writer.CodeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the JClass interface: a public class.
 */
public class JClassImpl implements JClass {

    protected String className;
    /**
     * These hold Strings for imports and implemented interfaces, and JAttribute, JMethod and
     * JClass objects; of them, only methodList is filled by this class's own code, and the rest by
     * subclasses or package code.
     */
    protected List importList = new ArrayList();
    protected List implementList = new ArrayList();
    protected List attributeList = new ArrayList();
    protected List methodList = new ArrayList();
    protected List innerClassList = new ArrayList();

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public String getClassNameWithoutPackage() {
        return CodeUtil.getClassName(className);
    }

    public String getPackageName() {
        return CodeUtil.getPackageName(className);
    }

    /**
     * The answers here are fixed: no superclass, and the class is neither an interface, an
     * annotation nor abstract, whatever its lists hold.
     */
    public String getSuperClass() {
        return null;
    }

    public boolean isInterface() {
        return false;
    }

    public boolean isAnnotation() {
        return false;
    }

    public boolean isAbstract() {
        return false;
    }

    public String getJavaDoc() {
        return null;
    }

    /**
     * This gives null rather than an empty array, unlike the list getters below, so callers must
     * check before iterating.
     */
    public String[] getAnnotations() {
        return null;
    }

    public String[] getImportList() {
        // toArray fills a new array sized to the list; the cast is needed because the list is
        // untyped.
        return (String[]) importList.toArray(new String[importList.size()]);
    }

    public String[] getImplementList() {
        return (String[]) implementList.toArray(new String[implementList.size()]);
    }

    public JAttribute[] getAttributeList() {
        return (JAttribute[]) attributeList.toArray(new JAttribute[attributeList.size()]);
    }

    public JMethod[] getMethodList() {
        return (JMethod[]) methodList.toArray(new JMethod[methodList.size()]);
    }

    public JClass[] getInnerClasses() {
        return (JClass[]) innerClassList.toArray(new JClass[innerClassList.size()]);
    }

    /**
     * Adds a public method with the given return type, name, parameters and exceptions.
     */
    public JMethod createMethod(String type, String name, JParameter[] parameters, String[] exceptions) {
        // The new method is appended, so getMethodList returns methods in creation order, and
        // nothing stops two methods with the same name and parameters.
        JMethodImpl method = new JMethodImpl();
        method.setType(type);
        method.setName(name);
        method.setPublic(true);
        method.setParameterList(parameters);
        method.setExceptionList(exceptions);
        methodList.add(method);
        return method;
    }
}
