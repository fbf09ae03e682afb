// Stand-in for the Play licensing library (com.google.android.vending.licensing.Policy): the
// licence server cannot be had, so every check ends "not licensed" (see LicenseChecker).
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;
}
