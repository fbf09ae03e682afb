/*
 * Horizontal bar with an EditText that takes the remaining width and a cancel button labelled "X".
 * Every change to the text, typed or set by clear, runs searchAgain, which passes the whole
 * current text to the listener if one is set. What the cancel button and focus changes do is
 * supplied by the caller through the setters; showKeyboard shows or hides the soft keyboard for
 * the field.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Pasek szybkiego wyszukiwania listy (panel wyszukiwania SlidingDrawer): pole tekstu, którego
 * każda zmiana wywołuje OnSearchListener, i przycisk zamknięcia.
 */
public class QuickSearchView extends LinearLayout {
    private static final String HintText = "Szukaj...";
    private static final String CancelText = "X";

    private final EditText mEditText;
    private final Button mCancelButton;
    private OnSearchListener mOnSearchListener;

    public QuickSearchView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Padding of 4 is scaled through DisplayMeasure before use.
        int padding = DisplayMeasure.getInstance().scalePixelLength(4);
        setPadding(padding, padding, padding, padding);
        mEditText = new EditText(context);
        mEditText.setHint(HintText);
        mEditText.setSingleLine(true);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs once per edit, so each keystroke starts a search with the full text rather
                // than the change.
                searchAgain();
            }
        });
        // Zero width with weight 1 makes the field fill the space the button does not use.
        addView(mEditText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mCancelButton = new Button(context);
        mCancelButton.setText(CancelText);
        addView(mCancelButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Blue falls to the default branch of setBackgroundStyle.
        setBackgroundStyle(SlidingDrawerStyle.Blue);
    }

    public void setOnSearchListener(OnSearchListener listener) {
        mOnSearchListener = listener;
    }

    /**
     * Wyszukuje ponownie bieżący tekst (np. po zmianie filtrów).
     */
    public void searchAgain() {
        // Without a listener, text changes do nothing.
        if (mOnSearchListener != null)
            mOnSearchListener.onSearch(getText());
    }

    public String getText() {
        return mEditText.getText().toString();
    }

    public void clear() {
        // Setting empty text fires the watcher, so a listener receives a search for "".
        mEditText.setText("");
    }

    public void setCancelButtonOnClickListener(View.OnClickListener listener) {
        mCancelButton.setOnClickListener(listener);
    }

    public void setEditTextOnFocusChangeListener(View.OnFocusChangeListener listener) {
        mEditText.setOnFocusChangeListener(listener);
    }

    public void showKeyboard(boolean show) {
        InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without the input service the call does nothing.
        if (manager == null)
            return;
        if (show) {
            // Focus comes first because the soft keyboard is shown for the focused view.
            mEditText.requestFocus();
            manager.showSoftInput(mEditText, InputMethodManager.SHOW_IMPLICIT);
        } else
            manager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

    /**
     * Tło w kolorze panelu wysuwanego.
     */
    public void setBackgroundStyle(SlidingDrawerStyle style) {
        // Yellow and Red get their own colours; Blue and every other style use the default light
        // blue.
        switch (style) {
            case Yellow:
                setBackgroundColor(Color.rgb(255, 236, 160));
                break;
            case Red:
                setBackgroundColor(Color.rgb(240, 150, 150));
                break;
            default:
                setBackgroundColor(Color.rgb(214, 226, 240));
                break;
        }
    }
}
