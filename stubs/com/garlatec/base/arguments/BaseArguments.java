/*
 * Stand-in for the maker's base library class BaseArguments: keeps a program's raw arguments.
 */
package com.garlatec.base.arguments;

public class BaseArguments {

    protected final String[] rawArguments;

    public BaseArguments(final String[] args) {
        this.rawArguments = args;
    }
}
