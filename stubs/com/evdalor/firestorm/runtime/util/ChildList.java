/*
 * Stand-in for part of the FireStorm runtime (com.evdalor.firestorm.runtime.util), another
 * product that this source does not hold: only what this library calls.
 */
package com.evdalor.firestorm.runtime.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A model's list of the child models whose @ForeignKeyReference points at it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ChildList {
}
