/*
 * Element that adds nothing to PrintElement but its class: its builder takes every setting from
 * PrintElement.Init, and build returns a PrintQRCode.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class PrintQRCode  extends PrintElement {

    protected PrintQRCode(Builder builder) {
        super(builder);
    }

    public static class Builder extends PrintElement.Init<Builder> {
        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }

        @Override
        public PrintQRCode build() {
            return new PrintQRCode(this);
        }
    }

}
