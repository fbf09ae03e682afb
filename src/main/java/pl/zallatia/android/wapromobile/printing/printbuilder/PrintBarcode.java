/*
 * Print element for a barcode, built through PrintElement.Builder with no fields of its own; build
 * returns a PrintBarcode.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class PrintBarcode extends PrintElement {

    public static class Builder extends PrintElement.Builder{

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        public PrintBarcode build() {
            return new PrintBarcode(this);
        }
    }

    protected PrintBarcode(Builder builder) {
        super(builder);
    }

}
