/*
 * Defines a print element that is a single vertical bar, one character wide. A caller creates a
 * Builder for a PrintRow and calls build(), which hands the Init state to PrintElement's
 * constructor. Init presets the width to 1 and the value to SINGLE.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * Element "|" - pionowa linia
 */
public class VerticalLine extends PrintElement {

    public static final String SINGLE = "|";
    public static final String SPACE = " ";

    private VerticalLine(Init<?> builder) {
        super(builder);
    }

    protected static abstract class Init<T extends Init<T>> extends PrintElement.Init<T> {

        public Init(PrintRow printRow) {
            super(printRow);

            // These are set after the base Init constructor has run, so they replace whatever that
            // constructor gave these fields.
            mWidthChar = 1;
            mValue = SINGLE;
        }

        @Override
        public VerticalLine build() {
            return new VerticalLine(this);
        }
    }

    /**
     * Budowniczy obiektu PrintElement
     */
    public static class Builder extends Init<Builder> {

        /**
         * Obligatoryjnie określamy tylko wiersz
         * @param printRow wiersz
         */
        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
