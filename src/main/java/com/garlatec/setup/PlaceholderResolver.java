/*
 * Expands ${name} placeholders in a string using system properties. replacePlaceholders scans left
 * to right, copies literal text and looks up each name through lookupProperty, which a subclass
 * can override to use another source. The static resolvePlaceholders runs a fresh default
 * instance. Names do not nest: the first } after ${ ends the name.
 */
package com.garlatec.setup;

import edu.umd.cs.findbugs.annotations.NonNull;

public class PlaceholderResolver {

    private static final String PLACEHOLDER_PREFIX = "${";
    private static final String PLACEHOLDER_SUFFIX = "}";

    protected String lookupProperty(String propertyName) {
        return System.getProperty(propertyName, null);
    }

    public String replacePlaceholders(String text) {
        if (text == null) {
            return null;
        }

        final int prefixLen = PLACEHOLDER_PREFIX.length();
        final int suffixLen = PLACEHOLDER_SUFFIX.length();

        int copyFromIndex = 0;
        int placeholderStartIndex = text.indexOf(PLACEHOLDER_PREFIX, 0);
        if (placeholderStartIndex != -1) {
            StringBuilder builder = new StringBuilder();

            while (placeholderStartIndex != -1) {
                int placeholderEndIndex = text.indexOf(PLACEHOLDER_SUFFIX, placeholderStartIndex + prefixLen);
                if (placeholderEndIndex != -1) {
                    String placeholder = text.substring(placeholderStartIndex + prefixLen, placeholderEndIndex);

                    // An unset property yields null, and the placeholder is dropped. Example:
                    // ${app.id}_${log.date}.txt with app.id=srv and log.date unset gives srv_.txt.
                    String resolved = lookupProperty(placeholder);

                    builder.append(text.substring(copyFromIndex, placeholderStartIndex));
                    if (resolved != null) {
                        builder.append(resolved);
                    }

                    copyFromIndex = placeholderEndIndex + suffixLen;
                    // Scanning restarts after the closing brace, so a resolved value that itself
                    // contains ${ is never expanded again.
                    placeholderStartIndex = text.indexOf(PLACEHOLDER_PREFIX, copyFromIndex);
                } else {
                    placeholderStartIndex = -1;
                }
            }
            builder.append(text.substring(copyFromIndex));

            return builder.toString();
        }

        // ----- No occurrence of '${'

        return text;
    }


    // ----- Static methods

    @NonNull
    public final static String resolvePlaceholders(@NonNull String value) {
        return new PlaceholderResolver().replacePlaceholders(value);
    }
}
