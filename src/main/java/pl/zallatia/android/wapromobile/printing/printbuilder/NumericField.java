/*
 * Print element for numbers already converted to text with a comma decimal separator and an
 * optional space group separator. The builder holds a default scale and grouping setting. Its
 * value methods round and format at call time and store the text in the inherited value. build
 * then copies the scale and grouping flag into the element.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumericField extends PrintElement {

    private int mScale = 0;
    boolean mUseGroupSeparator = false;

    /**
     * getScale later reports the builder's scale() setting, not a scale passed straight to
     * value(value, scale).
     */
    private NumericField(Init<?> builder){
        super(builder);

        this.mScale = builder.mScale;
        this.mUseGroupSeparator = builder.mUseGroupSeparator;
    }


    public int getScale() {
        return mScale;
    }

    public boolean isUseGroupSeparator() {
        return mUseGroupSeparator;
    }

    public static class Builder extends Init<Builder>{

        public Builder(PrintRow printRow){
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    public static abstract class Init<T extends Init<T>> extends PrintElement.Init<T>{

        private int mScale = 0;
        boolean mUseGroupSeparator = false;

        public Init(PrintRow printRow){
            super(printRow);
        }

        public T scale(int scale){
            this.mScale = scale;
            return self();
        }

        public T useGroupSeparator(boolean useGroupSeparator){
            this.mUseGroupSeparator = useGroupSeparator;
            return self();
        }

        /**
         * Produces plain integer text; the scale and grouping settings are not applied.
         */
        public T value(int value) {
            this.mValue = String.valueOf(value);
            return self();
        }

        public T value(BigDecimal value, int scale, boolean useGroupSeparator){
            // A null amount leaves the value null rather than empty text.
            String stringValue = null;
            if(value != null) {
                // Rounds half up before formatting, e.g. 1234.565 at scale 2 becomes 1234.57.
                BigDecimal bValue = value.setScale(scale, RoundingMode.HALF_UP);
                if(useGroupSeparator) {
                    DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ROOT);
                    symbols.setDecimalSeparator(',');
                    symbols.setGroupingSeparator(' ');
                    // With fixed fraction digits and these symbols the example prints as 1 234,57.
                    // The number is already rounded, so DecimalFormat's own rounding does not
                    // change it.
                    DecimalFormat format = new DecimalFormat("#,##0", symbols);
                    format.setMinimumFractionDigits(scale);
                    format.setMaximumFractionDigits(scale);
                    stringValue = format.format(bValue);
                }
                else
                    stringValue = bValue.toString().replace(".",",");
            }
            this.mValue = stringValue;
            return self();
        }

        public T value(BigDecimal value, int scale){
           return this.value(value, scale, mUseGroupSeparator);
        }

        /**
         * Reads the builder's scale and grouping at call time, so scale() and useGroupSeparator()
         * must be called first.
         */
        public T value(BigDecimal value){
            return this.value(value, mScale, mUseGroupSeparator);
        }

        @Override
        public NumericField build() {
            return new NumericField(this);
        }
    }
}
