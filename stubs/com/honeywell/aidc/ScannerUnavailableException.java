// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.ScannerUnavailableException).
package com.honeywell.aidc;

public class ScannerUnavailableException extends Exception {

    public ScannerUnavailableException(String message) {
        super(message);
    }
}
