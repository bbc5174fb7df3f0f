/*
 * Names JVM flags in their -D command-line form.
 */
package com.garlatec.setup;

import edu.umd.cs.findbugs.annotations.NonNull;

public enum JvmFlag {

    NO_OOM_RESTART("-DNO_OOM_RESTART"),

    NO_DISABLE_WELD_VALIDATION("-DNO_DISABLE_WELD_VALIDATION");

    @NonNull
    private String flag;

    private JvmFlag(final @NonNull String flag) {
        this.flag = flag;
    }

    /**
     * Overloads Object.equals rather than overriding it. A String argument such as
     * -DNO_OOM_RESTART matches by exact text, while equals(Object) keeps enum identity.
     */
    public boolean equals(String other) {
        return flag.equals(other);
    }

    // Checks the system property named by the flag without its "-D" prefix.
    public boolean isSet(){
        // Example: NO_OOM_RESTART checks the property NO_OOM_RESTART, and any value counts as set.
        return System.getProperty(flag.substring(2)) != null;
    }
}
