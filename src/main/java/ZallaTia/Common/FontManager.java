/*
 * Holds the application's regular, bold and italic typefaces in a lazily created singleton. Until
 * initialize replaces them, the system default, default bold and an italic derived from the
 * default are returned. getFont maps a Typeface style to one of these fonts.
 */
package ZallaTia.Common;

import android.graphics.Typeface;

/**
 * Kroje pisma aplikacji (zwykły, pogrubiony, kursywa), ustawiane raz przy starcie aplikacji.
 * Dopóki nie zostały ustawione, podaje kroje systemowe.
 */
public class FontManager {
    private static volatile FontManager _instance = null;
    private Typeface _regular = Typeface.DEFAULT;
    private Typeface _bold = Typeface.DEFAULT_BOLD;
    private Typeface _italic = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC);

    /**
     * Double-checked locking on the volatile field creates a single instance even when the first
     * calls come from several threads.
     */
    public static FontManager getInstance() {
        if (_instance == null) {
            synchronized (FontManager.class) {
                if (_instance == null)
                    _instance = new FontManager();
            }
        }
        return _instance;
    }

    private FontManager() {
    }

    /**
     * A null argument keeps the current typeface, so a call may replace only some of the fonts.
     */
    public void initialize(Typeface regular, Typeface bold, Typeface italic) {
        if (regular != null)
            _regular = regular;
        if (bold != null)
            _bold = bold;
        if (italic != null)
            _italic = italic;
    }

    public Typeface getFont() {
        return _regular;
    }

    /**
     * Krój dla stylu Typeface (NORMAL, BOLD, ITALIC, BOLD_ITALIC).
     */
    public Typeface getFont(int style) {
        switch (style) {
            case Typeface.BOLD:
                return _bold;
            case Typeface.ITALIC:
                return _italic;
            case Typeface.BOLD_ITALIC:
                // No bold italic font is stored, so one is derived from the bold font on each
                // call.
                return Typeface.create(_bold, Typeface.ITALIC);
            default:
                return _regular;
        }
    }

    public Typeface getBoldFont() {
        return _bold;
    }
}
