/*
 * Maps each report request state to the integer stored in the Status column, read back through
 * getValue.
 */
package pl.zallatia.android.wapromobile.repository.report;

/**
 * Stan zamówienia raportu z serwera (dbo_ReportRequest.Status).
 */
public enum RepRequestStatus {
    KNotRequested(0),
    KRequested(1),
    KWaiting(2),
    KReady(3);

    private final int _value;

    RepRequestStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
