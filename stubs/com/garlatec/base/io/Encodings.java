/*
 * Stand-in for the maker's base library class io.Encodings: the default text encoding.
 */
package com.garlatec.base.io;

public final class Encodings {

    public static final String DEFAULT_ENCODING = "UTF-8";

    private Encodings() {
    }
}
