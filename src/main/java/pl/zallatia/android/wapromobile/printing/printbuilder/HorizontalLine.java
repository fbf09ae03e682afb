/*
 * Print element for a horizontal rule whose builder starts with the underscore character as its
 * value and a width of -1; the constants name the characters available for it.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

public class HorizontalLine extends PrintElement {

    public static final String SINGLE_MIDDLE = "-";
    public static final String SINGLE_BOTTOM = "_";
    public static final String DOUBLE_MIDDLE = "=";


    private HorizontalLine(Init<?> init) {
        super(init);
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

    protected abstract static class Init<T extends Init<T>> extends PrintElement.Init<T>{

        public Init(PrintRow printRow){
            super(printRow);

            // Assigned after super so they override the defaults that PrintElement.Init sets.
            this.mWidthChar = -1;
            this.mValue = SINGLE_BOTTOM;
        }

        @Override
        public HorizontalLine build() {
            return new HorizontalLine(this);
        }

    }

}
