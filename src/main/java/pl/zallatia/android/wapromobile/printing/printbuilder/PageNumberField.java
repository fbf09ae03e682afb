package pl.zallatia.android.wapromobile.printing.printbuilder;

/**
 * Cell that the exporters fill with the current page number, after its value as a label.
 */
public class PageNumberField extends PrintElement {

    protected PageNumberField(Builder builder) {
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
        public PageNumberField build() {
            return new PageNumberField(this);
        }
    }
}
