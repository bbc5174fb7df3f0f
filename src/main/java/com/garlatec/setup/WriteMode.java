/*
 * Pairs each write mode with the lower-case string that stands for it in XML.
 */
package com.garlatec.setup;

/**
 * Write modes and their XML values.
 */
public enum WriteMode {
    APPEND("append"), REPLACE("replace");

    private final String xmlValue;

    private WriteMode(String xmlFormat) {
        this.xmlValue = xmlFormat;
    }

    public String getXmlValue() {
        return xmlValue;
    }
}
