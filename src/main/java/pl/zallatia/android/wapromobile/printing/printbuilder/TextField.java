/*
 * Builds plain text cells for a print row. Init holds the self-typed options of PrintElement.Init
 * and builds the TextField, while Builder only closes the self type.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * Plain text cell of a print row; all its options are those of PrintElement.
 */
public class TextField extends PrintElement {

    protected TextField(Init<?> builder) {
        super(builder);
    }

    /**
     * Generic so that a builder extending it still gets its own type back from the chained
     * setters.
     */
    public static abstract class Init<T extends Init<T>> extends PrintElement.Init<T> {

        public Init(PrintRow printRow) {
            super(printRow);
        }

        @Override
        public TextField build() {
            return new TextField(this);
        }
    }

    public static class Builder extends Init<Builder> {

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
