// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.BarcodeReadEvent): a read barcode.
package com.honeywell.aidc;

public class BarcodeReadEvent {

    private final String mBarcodeData;

    public BarcodeReadEvent(String barcodeData) {
        mBarcodeData = barcodeData;
    }

    public String getBarcodeData() {
        return mBarcodeData;
    }
}
