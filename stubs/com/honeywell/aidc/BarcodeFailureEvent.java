// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.BarcodeFailureEvent): a failed read.
package com.honeywell.aidc;

public class BarcodeFailureEvent {
}
