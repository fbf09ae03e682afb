/*
 * A Runnable that captures a DocumentDetailListComponent$4 instance, two ints, a Barcode and an
 * amount, and when run passes those four values, in that order, to the instance's onMark lambda
 * method.
 */
package pl.zallatia.android.opt.presentation.control;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;

public final class DocumentDetailListComponent$4$$ExternalSyntheticLambda0 implements Runnable {
    public final DocumentDetailListComponent$4 f$0;
    public final int f$1;
    public final int f$2;
    public final Barcode f$3;
    public final double f$4;

    public DocumentDetailListComponent$4$$ExternalSyntheticLambda0(DocumentDetailListComponent$4 component, int first, int second, Barcode barcode, double amount) {
        this.f$0 = component;
        this.f$1 = first;
        this.f$2 = second;
        this.f$3 = barcode;
        this.f$4 = amount;
    }

    @Override
    public final void run() {
        // The captured values are final, so every run of this Runnable passes the same arguments.
        this.f$0._lambda$onMark$0$pl_zallatia_android_opt_presentation_control_DocumentDetailListComponent$4(this.f$1, this.f$2, this.f$3, this.f$4);
    }
}
