/*
 * Declares the text-view operations a control offers: colour, padding, gravity, click listeners,
 * font, line and length limits, links, shadow, strike-through and setting the text.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.LibraryException;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

public interface ITextView
{
    void setTextColor(int color);
    void setBackgroundColor(int backgroundColor);

    int getPaddingLeft();
    int getPaddingRight();

    int getPaddingTop();
    int getPaddingBottom();

    int getGravity();
    void setGravity(int gravity);

    void setOnClickListener(View.OnClickListener listener);

    void setOnLongClickListener(View.OnLongClickListener listener);

    void setClickable(boolean clickable);

    void setPadding(int left , int top, int right, int bottom);

    void setTextSize(float textSize);

    void setTypeface(Typeface typeface);

    void setTypeface(int font);

    void setEllipsize(TextUtils.TruncateAt where);

    void setSingleLine();

    void setSingleLine(boolean b);

    void setMaxLines(int lines);

    void setMinLines(int lines);

    void setMaximumLength(int length);

    void setAutoLink(int mask);

    /**
     * Both overloads list Exception in their throws clause, so callers must catch or declare it.
     */
    void setTextValue(String text) throws LibraryException, Exception;

    void setTextValue(CharSequence sequence) throws LibraryException, Exception;

    /**
     * Takes the same parameters as Android's TextView.setShadowLayer: blur radius, x and y offset,
     * and colour.
     */
    void setShadowLayer(float radius, float dx, float dy, int color);

    void showShadow(boolean show);

    void setStrikeThroughtText(boolean isStrikeThrough);
}
