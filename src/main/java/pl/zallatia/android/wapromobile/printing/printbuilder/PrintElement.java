/*
 * One printable item: text, raw bytes or a bitmap, plus position, size, font, alignment and role
 * settings. Values are gathered in a fluent builder, Init. Its constructor copies font options,
 * density, alignment and the first-page flag from the owning row, so elements share the row's
 * formatting unless a setter overrides it. build then copies every setting into the element.
 * Subclasses extend Init with their own type parameter so chained setters return the concrete
 * builder, and they override build to return their own element type.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import android.graphics.Bitmap;

public class PrintElement {

    /**
     * Null unless the builder's raw method was called.
     */
    public byte[] getRawBytes() {
        return mRawBytes;
    }

    /**
     * T is the concrete builder subclass; each setter returns self() so calls chain without casts.
     */
    public static abstract class Init<T extends Init<T>> {

        protected String mValue = null;
        protected int mXPosChar = 0;
        protected int mWidthChar = 0;
        protected int mHeightChar = 0;
        protected int mWidthPercent = 0;
        protected int mFontOptions = 0;
        /**
         * Defaults used when no row is given; with a row, the constructor replaces the four
         * row-derived values.
         */
        protected int mFontDensity = 2;
        protected int mAlignText = ALIGN_LEFT;
        /**
         * Nothing in Init sets this, so built elements start unwrapped until setWrapped is called
         * on the element.
         */
        protected boolean mWrapText = false;
        protected String mSeparator = null;
        protected boolean mPrintOnlyOnFirstPage = false;
        protected int mElementType = TYPE_NORMAL;
        protected int mColorRed = 0;
        protected int mColorGreen = 0;
        protected int mColorBlue = 0;
        protected int mColSpan = 0;
        public Bitmap mBitmap;
        public boolean mSetBorders;
        public int mHorizontalAlignment;
        public boolean mIsOnline;
        protected byte[] mRawBytes = null;

        /**
         * A null row keeps the field defaults above.
         */
        public Init(PrintRow printRow) {
            if (printRow != null) {
                mFontOptions = printRow.getFontOptions();
                mFontDensity = printRow.getFontDensity();
                mAlignText = printRow.getAlignText();
                mPrintOnlyOnFirstPage = printRow.isPrintOnlyOnFirstPage();
            }
        }

        /**
         * Returns nothing, unlike the other setters, so it cannot sit inside a call chain.
         */
        public void printOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
            mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
        }

        public T value(String value) {
            mValue = value;
            return self();
        }

        /**
         * Switches to raw bytes and clears any text set earlier; calling value afterwards sets
         * text again without clearing the bytes.
         */
        public T raw(byte[] data)
        {
            mRawBytes = data;
            mValue = null;
            return self();
        }

        public T xPosChar(int xPosChar) {
            mXPosChar = xPosChar;
            return self();
        }

        public T widthChar(int widthChar) {
            mWidthChar = widthChar;
            return self();
        }

        public T heightChar(int heightChar) {
            mHeightChar = heightChar;
            return self();
        }

        public T widthPercent(int widthPercent) {
            mWidthPercent = widthPercent;
            return self();
        }

        public T fontOptions(int fontOptions) {
            mFontOptions = fontOptions;
            return self();
        }

        public T fontDensity(int fontDensity) {
            mFontDensity = fontDensity;
            return self();
        }

        public T alignText(int alignText) {
            mAlignText = alignText;
            return self();
        }

        public T separator(String separator) {
            mSeparator = separator;
            return self();
        }

        /**
         * Keeps the other bits: options BOLD (1) plus UNDERLINE (4) gives 5.
         */
        public T addFontOption(int fontOption) {
            mFontOptions |= fontOption;
            return self();
        }

        /**
         * Clears only the given bits: 5 with BOLD removed leaves UNDERLINE (4).
         */
        public T removeFontOption(int fontOption) {
            mFontOptions &= ~fontOption;
            return self();
        }

        public T elementType(int elementType) {
            mElementType = elementType;
            return self();
        }

        public T colSpan(int colSpan) {
            mColSpan = colSpan;
            return self();
        }

        public T color(int red, int green, int blue) {
            mColorRed = red;
            mColorGreen = green;
            mColorBlue = blue;
            return self();
        }

        public T bitmap(Bitmap bitmap) {
            mBitmap = bitmap;
            return self();
        }

        public T setBorders(boolean val) {
            mSetBorders = val;
            return self();
        }

        public T setHorizontalAlignment(int val) {
            mHorizontalAlignment = val;
            return self();
        }

        public T setIsOnline(boolean val) {
            mIsOnline = val;
            return self();
        }

        protected abstract T self();

        /**
         * Plain builders produce a PrintElement; subclasses override this to return their own
         * type.
         */
        public PrintElement build() {
            return new PrintElement(this);
        }
    }

    /**
     * Builder fields are read once here, so reassigning them afterwards does not change this
     * element.
     */
    protected PrintElement(Init<?> builder) {
        mValue = builder.mValue;
        mXPosChar = builder.mXPosChar;
        mWidthChar = builder.mWidthChar;
        mHeightChar = builder.mHeightChar;
        mWidthPercent = builder.mWidthPercent;
        mFontOptions = builder.mFontOptions;
        mFontDensity = builder.mFontDensity;
        mAlignText = builder.mAlignText;
        mWrapText = builder.mWrapText;
        mSeparator = builder.mSeparator;
        mPrintOnlyOnFirstPage = builder.mPrintOnlyOnFirstPage;
        mElementType = builder.mElementType;
        mColSpan = builder.mColSpan;
        mBitmap = builder.mBitmap;
        mSetBorders = builder.mSetBorders;
        mHorizontalAlignment = builder.mHorizontalAlignment;
        mIsOnline = builder.mIsOnline;
        mRawBytes = builder.mRawBytes;
    }

    /**
     * Codes stored in mAlignText; ALIGN_LEFT is the builder default.
     */
    public final static int ALIGN_LEFT = 0;
    public final static int ALIGN_CENTER = 2;
    public final static int ALIGN_RIGHT = 4;

    /**
     * Bit flags for font options that combine with OR, e.g. BOLD | UNDERLINE = 5.
     */
    public final static int NORMAL = 0;
    public final static int BOLD = 1;
    public final static int ITALIC = 2;
    public final static int UNDERLINE = 4;
    public final static int DOUBLE_WIDE = 8;
    public final static int DOUBLE_HEIGHT = 0x10;

    public final static int CPI10 = 0;
    public final static int CPI12 = 1;
    public final static int CPI17 = 2;
    public final static int CPI20 = 3;

    /**
     * Role codes stored in mElementType; TYPE_NORMAL is the builder default.
     */
    public final static int TYPE_NORMAL = 0;
    public final static int TYPE_COLUMN_HEADER = 1;
    public final static int TYPE_CELL = 2;
    public final static int TYPE_CELL_COLOR = 3;
    public final static int TYPE_CELL_CHECKED = 4;
    public final static int TYPE_COLUMN_SUMMARY = 5;

    protected String mValue;
    protected int mXPosChar;
    protected int mWidthChar;
    protected int mHeightChar;
    protected int mWidthPercent;
    protected int mFontOptions;
    protected int mFontDensity;
    protected int mAlignText;
    protected boolean mWrapText;
    protected String mSeparator;
    protected boolean mPrintOnlyOnFirstPage;
    protected int mElementType;
    protected int mColSpan;
    public Bitmap mBitmap;
    public boolean mSetBorders;
    public int mHorizontalAlignment;
    public boolean mIsOnline;
    protected byte[] mRawBytes;

    public boolean isPrintOnlyOnFirstPage() {
        return mPrintOnlyOnFirstPage;
    }

    public String getValue() {
        return mValue;
    }

    public int getXPosChar() {
        return mXPosChar;
    }

    public int getWidthChar() {
        return mWidthChar;
    }

    public int getHeightChar() {
        return mHeightChar;
    }

    public int getWidthPercent() {
        return mWidthPercent;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public int getFontDensity() {
        return mFontDensity;
    }

    public int getAlignText() {
        return mAlignText;
    }

    public boolean isWrapped() {
        return mWrapText;
    }

    public String getSeparator() {
        return mSeparator;
    }

    /**
     * False for both null and empty separators, so the empty default that PrintBase passes counts
     * as no separator.
     */
    public boolean hasSeparator() {
        return (mSeparator != null && mSeparator.length() > 0);
    }

    /**
     * Changes this element's bits after building, independently of its builder and row.
     */
    public void addFontOption(int pt) {
        mFontOptions |= pt;
    }

    public void removeFontOption(int pt) {
        mFontOptions &= ~pt;
    }

    public int getElementType() {
        return mElementType;
    }

    public int getColSpan() {
        return mColSpan;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }
    public boolean isSetBorders() {
        return mSetBorders;
    }
    public int getHorizontalAlignment() {
        return mHorizontalAlignment;
    }
    public boolean isOnline() {
        return mIsOnline;
    }

    public void setFontDensity(int mFontDensity) {
        this.mFontDensity = mFontDensity;
    }
    public void setAlignText(int mAlignText) {
        this.mAlignText = mAlignText;
    }

    /**
     * The element-level way to turn wrapping on, since Init never sets it.
     */
    public void setWrapped(boolean mWrapped) {
        this.mWrapText = mWrapped;
    }

    /**
     * Builder for plain elements; self returns this so Init's chained setters stay typed as
     * Builder.
     */
    public static class Builder extends PrintElement.Init<PrintElement.Builder> {

        public Builder(PrintRow printRow) {
            super(printRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }
}
