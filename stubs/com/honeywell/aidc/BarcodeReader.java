// Stand-in for the Honeywell AIDC scanner SDK (com.honeywell.aidc.BarcodeReader). With no
// scanner AidcManager makes no reader, so nothing here is ever reached on this device.
package com.honeywell.aidc;

import java.util.Map;

public abstract class BarcodeReader {

    public static final String PROPERTY_TRIGGER_CONTROL_MODE = "TRIG_CONTROL_MODE";
    public static final String TRIGGER_CONTROL_MODE_AUTO_CONTROL = "autoControl";

    public interface BarcodeListener {
        void onBarcodeEvent(BarcodeReadEvent event);

        void onFailureEvent(BarcodeFailureEvent event);
    }

    public interface TriggerListener {
        void onTriggerEvent(TriggerStateChangeEvent event);
    }

    public abstract void addBarcodeListener(BarcodeListener listener);

    public abstract void removeBarcodeListener(BarcodeListener listener);

    public abstract void addTriggerListener(TriggerListener listener);

    public abstract void removeTriggerListener(TriggerListener listener);

    public abstract void setProperty(String name, String value) throws UnsupportedPropertyException;

    public abstract void setProperties(Map<String, Object> properties);

    public abstract void claim() throws ScannerUnavailableException;

    public abstract void release();

    public abstract void close();
}
