/*
 * Models one generated method: its abstract flag, doc text, annotations, body text, ordered
 * parameters and declared exception types. Parameters and exceptions live in mutable lists. Their
 * getters return fresh arrays built from those lists, and their setters clear the list and refill
 * it. getCodeWriter hands out a writer whose close() stores the body it built back here through
 * setImplementation. getSignature and toString both walk the parameters in list order.
 */
package com.evdalor.jingo.source.dom.impl;

import com.evdalor.jingo.source.dom.JMethod;
import com.evdalor.jingo.source.dom.JParameter;
import com.evdalor.jingo.source.helper.CodeWriter;
import com.evdalor.jingo.source.writer.impl.JMethodCodeWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of the JMethod interface.
 */
public class JMethodImpl extends JMemberImpl
    implements JMethod {

    protected boolean isAbstract;
    protected String javaDoc;
    /**
     * Null until set. setAnnotations(String[]) keeps the given array reference, and getAnnotations
     * returns that same reference.
     */
    protected String[] annotations;

    /**
     * Code. <code>null</code> if not specified.
     */
    protected String impl;
    /**
     * Raw lists: paramList holds JParameter and excList holds String. Insertion order is kept and
     * duplicates are not removed.
     */
    protected List paramList = new ArrayList();
    protected List excList = new ArrayList();

    /**
     * Only the types go in, comma-separated with no spaces. For example, put(String key, int n)
     * gives "put(String,int)", so two methods whose parameters differ only by name get the same
     * signature.
     */
    public String getSignature() {
        StringBuffer buf = new StringBuffer(128);
        buf.append(getName());
        buf.append('(');
        JParameter[] param = getParameterList();
        for (int i = 0; i < param.length; i++) {
            if (i > 0) buf.append(',');
            JParameter jParameter = param[i];
            buf.append(jParameter.getType());
        }
        buf.append(')');
        return buf.toString();
    }

    public void setJavaDoc(String javaDoc) {
        this.javaDoc = javaDoc;
    }

    public String getJavaDoc() {
        return javaDoc;
    }

    public String getImplementation() {
        return impl;
    }

    public void setImplementation(String impl) {
        this.impl = impl;
    }

    public void addParameter(JParameter parameter) {
        paramList.add(parameter);
    }

    /**
     * Unlike getSignature, this includes final modifiers and parameter names separated by ", ",
     * followed by the body in braces. A null impl appends the text "null".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append(getName());
        buf.append("(");
        for (int i = 0; i < paramList.size(); i++) {
            JParameter param = (JParameter) paramList.get(i);
            if (i > 0) {
                buf.append(", ");
            }
            if (param.isFinal()) {
                buf.append("final ");
            }
            buf.append(param.getType());
            buf.append(" ");
            buf.append(param.getName());
        }
        buf.append(")\n{\n");
        buf.append(impl);
        buf.append("\n}");
        return buf.toString();
    }

    public void addException(String exception) {
        excList.add(exception);
    }

    /**
     * Each call builds a new array, so changing it does not affect excList.
     */
    public String[] getExceptionList() {
        String[] ret = new String[excList.size()];
        excList.toArray(ret);
        return ret;
    }

    public JParameter[] getParameterList() {
        JParameter[] ret = new JParameter[paramList.size()];
        paramList.toArray(ret);
        return ret;
    }

    public void setAbstract(boolean isAbstract) {
        this.isAbstract = isAbstract;
    }

    public boolean isAbstract() {
        return isAbstract;
    }

    /**
     * Each call creates a new writer with its own buffer. Only that writer's close() writes a body
     * back here, replacing any earlier implementation.
     */
    public CodeWriter getCodeWriter() {
        return new JMethodCodeWriter(this);
    }

    /**
     * Passing null just leaves the list empty.
     */
    public void setParameterList(JParameter[] parameter) {
        paramList.clear();
        if (parameter != null) {
            for (int i = 0; i < parameter.length; i++) {
                paramList.add(parameter[i]);
            }
        }
    }

    public void setExceptionList(String[] exception) {
        excList.clear();
        if (exception != null) {
            for (int i = 0; i < exception.length; i++) {
                excList.add(exception[i]);
            }
        }
    }
    public String[] getAnnotations() {
        return annotations;
    }

    public void setAnnotations(String[] annotations) {
        this.annotations = annotations;
    }

    /**
     * Every element must be a String, or toArray throws ArrayStoreException. A null list throws
     * NullPointerException.
     */
    public void setAnnotations(List list) {
        this.annotations = new String[list.size()];
        list.toArray(this.annotations);
    }

}
