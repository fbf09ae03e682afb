package pl.zallatia.android.wapromobile.printing.export;

/**
 * One output line of a section for the text exporters: either text (with printer commands) or raw
 * bytes such as a bitmap, with its height and the density it was laid out in.
 */
public class SectionLine {

    private final String mText;
    private final byte[] mRaw;
    private final float mHeight;
    private int mFontDensity;

    public SectionLine(String text, float height) {
        this(text, null, height);
    }

    private SectionLine(String text, byte[] raw, float height) {
        mText = text;
        mRaw = raw;
        mHeight = height;
    }

    public static SectionLine text(String text, float height, int fontDensity) {
        SectionLine line = new SectionLine(text, null, height);
        line.setFontDensity(fontDensity);
        return line;
    }

    public static SectionLine raw(byte[] raw, float height, int fontDensity) {
        SectionLine line = new SectionLine(null, raw, height);
        line.setFontDensity(fontDensity);
        return line;
    }

    public boolean isRaw() {
        return mRaw != null;
    }

    public byte[] getRaw() {
        return mRaw;
    }

    public String getText() {
        return mText;
    }

    /**
     * The text, or the raw bytes for a raw line.
     */
    public Object getContent() {
        return isRaw() ? mRaw : mText;
    }

    public void setFontDensity(int fontDensity) {
        mFontDensity = fontDensity;
    }
}
