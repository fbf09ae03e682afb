// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.UnsupportedPropertyException).
package com.honeywell.aidc;

public class UnsupportedPropertyException extends Exception {

    public UnsupportedPropertyException(String message) {
        super(message);
    }
}
