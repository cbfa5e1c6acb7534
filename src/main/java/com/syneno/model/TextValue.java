package com.syneno.model;

/**
 * Value object holding a single string.
 */
public class TextValue {

    final String value;

    public TextValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
