/*
 * Holds a member's name, type, access flags and modifier flags, each with its own getter and
 * setter. The three access flags are independent booleans, so nothing stops more than one of
 * public, protected and private from being true. All three false means no access modifier was set.
 */
package com.evdalor.jingo.source.dom.impl;

/**
 * A member of a class: its name, type and modifiers.
 */
public class JMemberImpl {

    protected String name;
    protected String type;
    protected boolean isPublic;
    protected boolean isProtected;
    protected boolean isPrivate;
    protected boolean isStatic;
    protected boolean isFinal;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * Setting public does not clear protected or private; callers who change a member's access
     * must reset the other two themselves.
     */
    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public boolean isProtected() {
        return isProtected;
    }

    public void setProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public void setPrivate(boolean isPrivate) {
        this.isPrivate = isPrivate;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public void setStatic(boolean isStatic) {
        this.isStatic = isStatic;
    }

    public boolean isFinal() {
        return isFinal;
    }

    public void setFinal(boolean isFinal) {
        this.isFinal = isFinal;
    }
}
