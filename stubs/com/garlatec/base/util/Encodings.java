/*
 * Stand-in for the maker's base library class util.Encodings: hands on to io.Encodings.
 */
package com.garlatec.base.util;

public final class Encodings {

    public static final String DEFAULT_ENCODING = com.garlatec.base.io.Encodings.DEFAULT_ENCODING;

    private Encodings() {
    }
}
