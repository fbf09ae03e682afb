// Stand-in for the Play licensing library (com.google.android.vending.licensing.LicenseCheckerCallback).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    void allow(int policyReason);

    void dontAllow(int policyReason);

    void applicationError(int errorCode);
}
