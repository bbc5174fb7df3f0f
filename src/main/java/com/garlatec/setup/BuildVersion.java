/*
 * Holds build constants fixed at compile time.
 */
package com.garlatec.setup;

public interface BuildVersion {
    /** The build number */
    public static final int BUILD_NUMBER = 11017;
    /**
     * Decimal text of BUILD_NUMBER.
     */
    public static final String BUILD_NUMBER_STRING = "" + BUILD_NUMBER;
    /** The version label */
    public static final String VERSION_LABEL = "maint_6.9.2_4202";
    public static final String BUILD_TIMESTAMP = "202104301205";
    public static final boolean PRERELEASE = false;
    public static final boolean DEV_BUILD = false;
    /**
     * True only when this interface's simple name at run time differs from BuildVersion.
     */
    public static final boolean NAME_MISMATCH = !BuildVersion.class.getSimpleName().equals( "BuildVersion" );
    public static final boolean INSTRUMENTED_BY_JACOCO = BUILD_NUMBER_STRING.contains( "jacoco" );
}
