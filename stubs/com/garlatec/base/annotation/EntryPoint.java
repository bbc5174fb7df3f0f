/*
 * Stand-in for the maker's base library annotation EntryPoint: marks a program's main method.
 */
package com.garlatec.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface EntryPoint {
}
