package ZallaTia.Common;

import ZallaTia.Common.Layout.OffsetValue;

/**
 * Kontrolka z marginesem zewnętrznym.
 */
public interface IMargin {
    void setMargin(OffsetValue margin);
}
