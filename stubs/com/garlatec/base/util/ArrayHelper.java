/*
 * Stand-in for the maker's base library class ArrayHelper: tells a null or empty array.
 */
package com.garlatec.base.util;

public final class ArrayHelper {

    private ArrayHelper() {
    }

    public static boolean isNullOrEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }
}
