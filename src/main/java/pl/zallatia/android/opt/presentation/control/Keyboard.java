/*
 * Builds an on-screen numeric keypad of four rows and forwards each key press as a key event to
 * the view last given through setCurrentView. The constructor calls initialize once. It picks the
 * decimal key from the default locale and then adds, top to bottom, the special row, digits 1 to 5
 * with delete, digits 6 to 9 and 0 with the decimal key, and the function row. Every key added to
 * the rows shares mKeyClickListener, so all presses go through sendKeyboardEvent. That method
 * drops a press when no view is set or the view is disabled.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Keyboard.Key;
import ZallaTia.Controls.Keyboard.Key.KeyBackgroundStyle;
import ZallaTia.Controls.Keyboard.Key.KeyType;
import ZallaTia.Controls.Keyboard.Key.KeyView;
import ZallaTia.Controls.Keyboard.OnKeyClickListener;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class Keyboard extends ZallaTia.Controls.Keyboard.Keyboard {
    private static final int ROW_PADDING = DisplayMeasure.getInstance().scalePixelLength(4);
    private static final int SIDE_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(4);
    /**
     * Key code sent by the decimal key: KEYCODE_COMMA when the locale separator is a comma, and
     * KEYCODE_PERIOD for any other separator.
     */
    private int mDecimalKeycode;
    /**
     * Separator text shown on the decimal key, read from the default locale when the keyboard is
     * built.
     */
    private String mDecimalSeparator;
    /**
     * Target of key events; it stays null until setCurrentView is called, and while it is null
     * every key press is ignored.
     */
    private View mCurrentView = null;
    /**
     * One listener is shared by all keys, so each press, whatever its row, ends in
     * sendKeyboardEvent with that key's code.
     */
    private final OnKeyClickListener mKeyClickListener = new OnKeyClickListener() {
        @Override
        public void keyClicked(int keyCode) {
            Keyboard.this.sendKeyboardEvent(keyCode);
        }
    };
    private View.OnClickListener mLayoutOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };
    private Context mContext;

    public Keyboard(Context context) {
        this(context, null);
    }

    @Override
    public void setCurrentView(View view) {
        // Replaces the target, so the previous view receives no further events; passing null
        // switches the keypad off until another view is set.
        this.mCurrentView = view;
    }

    public Keyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initialize();
    }

    private void initialize() {
        if (this.mDecimalSeparator == null) {
            // The locale is read only here, so a later change of the default locale does not
            // update the decimal key of an existing keyboard.
            Locale locale = Locale.getDefault();
            char decimalSeparator = new DecimalFormatSymbols(locale).getDecimalSeparator();
            this.mDecimalSeparator = String.valueOf(decimalSeparator);
            // Example: a Polish locale gives ',' and KEYCODE_COMMA, and an English one gives '.'
            // and KEYCODE_PERIOD. Any separator other than a comma still sends KEYCODE_PERIOD
            // while the key shows the locale's own character.
            if (this.mDecimalSeparator.equals(",")) {
                this.mDecimalKeycode = KeyEvent.KEYCODE_COMMA;
            } else {
                this.mDecimalKeycode = KeyEvent.KEYCODE_PERIOD;
            }
        }
        // Full width, height sized to the rows.
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Rows are added in their on-screen order, top to bottom. The decimal key built below
        // depends on mDecimalKeycode and mDecimalSeparator, which are set above.
        addView(buildSpecialRow());
        // The first digit row ends with delete and the second with the decimal key, so each of
        // these rows holds six keys.
        LinearLayout buildRow1 = buildNumericRow(1, 5);
        buildRow1.addView(deleteKey());
        addView(buildRow1);
        LinearLayout buildRow2 = buildNumericRow(6, 10);
        buildRow2.addView(periodKey());
        addView(buildRow2);
        addView(buildFunctionRow());
        setOnClickListener(this.mLayoutOnClickListener);
    }

    private LinearLayout buildNumericRow(int numberStart, int numberEnd) {
        LinearLayout row = new LinearLayout(this.mContext);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // Both bounds are inclusive: (1, 5) gives five keys, and (6, 10) gives 6 to 9 followed by
        // 0.
        for (Integer num = numberStart; num <= numberEnd; num = num.intValue() + 1) {
            // 10 is shown as 0; digit key codes start at KEYCODE_0
            int digit = num.intValue() % 10;
            // Example: num 3 gives digit 3 and code KEYCODE_0 + 3, which is KEYCODE_3 because
            // Android's digit codes are consecutive; num 10 gives digit 0 and KEYCODE_0.
            Key key = new Key(this.mContext, digit + KeyEvent.KEYCODE_0, KeyView.Text, KeyType.Numeric);
            key.setText(String.valueOf(digit));
            key.setOnKeyClickListener(this.mKeyClickListener);
            row.addView(key);
        }
        return row;
    }

    private Key emptyKey() {
        return new Key(this.mContext, this.mDecimalKeycode, KeyView.Text, KeyType.Function, KeyBackgroundStyle.Seconary);
    }

    /**
     * Page-down key; like upKey and deleteKey, it shows a white-tinted icon instead of text.
     */
    private Key downKey() {
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_PAGE_DOWN, KeyView.Image, KeyType.Function, KeyBackgroundStyle.Seconary);
        // mutate() keeps the tint on this drawable only, not on other users of the same resource.
        key.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(this.mContext.getResources(), R.drawable.ico_step_down, null).mutate(), Color.WHITE));
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }

    private Key upKey() {
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_PAGE_UP, KeyView.Image, KeyType.Function, KeyBackgroundStyle.Seconary);
        key.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(this.mContext.getResources(), R.drawable.ico_step_up, null).mutate(), Color.WHITE));
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }

    /**
     * The decimal key shows the locale separator and sends mDecimalKeycode, so for a comma or a
     * period the target receives the code that matches what the user sees.
     */
    private Key periodKey() {
        Key key = new Key(this.mContext, this.mDecimalKeycode, KeyView.Text, KeyType.Function, KeyBackgroundStyle.Seconary);
        key.setText(this.mDecimalSeparator);
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }

    private Key deleteKey() {
        // The delete key code matches the backspace icon.
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_DEL, KeyView.Image, KeyType.Function, KeyBackgroundStyle.Seconary);
        key.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(this.mContext.getResources(), R.drawable.ico_backspace, null).mutate(), Color.WHITE));
        key.setOnKeyClickListener(this.mKeyClickListener);
        return key;
    }

    /**
     * Bottom row of four icon keys sending the letter codes F, S and E and KEYCODE_SEARCH. Unlike
     * the other function keys, these are built without the Seconary background style.
     */
    private LinearLayout buildFunctionRow() {
        LinearLayout layout = new LinearLayout(this.mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Resources resources = this.mContext.getResources();
        Key key = new Key(this.mContext, KeyEvent.KEYCODE_F, KeyView.Image, KeyType.Function);
        key.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_filter, null).mutate(), Color.WHITE));
        key.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key);
        Key key2 = new Key(this.mContext, KeyEvent.KEYCODE_S, KeyView.Image, KeyType.Function);
        key2.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_sort, null).mutate(), Color.WHITE));
        key2.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key2);
        Key key3 = new Key(this.mContext, KeyEvent.KEYCODE_SEARCH, KeyView.Image, KeyType.Function);
        key3.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_search, null).mutate(), Color.WHITE));
        key3.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key3);
        Key key4 = new Key(this.mContext, KeyEvent.KEYCODE_E, KeyView.Image, KeyType.Function);
        key4.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_erase, null).mutate(), Color.WHITE));
        key4.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key4);
        return layout;
    }

    /**
     * Top row of six keys: an icon key with the raw code 32, the +1 and -1 keys sending the numpad
     * add and subtract codes, page up, page down, and an icon key with the raw code 128.
     */
    private LinearLayout buildSpecialRow() {
        LinearLayout layout = new LinearLayout(this.mContext);
        layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        Resources resources = this.mContext.getResources();
        Key key = new Key(this.mContext, 32, KeyView.Image, KeyType.Function, KeyBackgroundStyle.Seconary);
        key.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_more_horizontal, null).mutate(), Color.WHITE));
        key.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key);
        Key key2 = new Key(this.mContext, KeyEvent.KEYCODE_NUMPAD_ADD, KeyView.Text, KeyType.Function, KeyBackgroundStyle.Seconary);
        key2.setText("+1");
        key2.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key2);
        Key key3 = new Key(this.mContext, KeyEvent.KEYCODE_NUMPAD_SUBTRACT, KeyView.Text, KeyType.Function, KeyBackgroundStyle.Seconary);
        key3.setText("-1");
        key3.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key3);
        layout.addView(upKey());
        layout.addView(downKey());
        Key key4 = new Key(this.mContext, 128, KeyView.Image, KeyType.Function, KeyBackgroundStyle.Seconary);
        key4.setImage(BinaryService.getInstance().setTint(ResourcesCompat.getDrawable(resources, R.drawable.ico_cancel, null).mutate(), Color.WHITE));
        key4.setOnKeyClickListener(this.mKeyClickListener);
        layout.addView(key4);
        return layout;
    }

    /**
     * Only a key-down is sent, because KeyEvent(0, code) uses action 0, which is
     * KeyEvent.ACTION_DOWN. No matching key-up follows, so the target must act on key down.
     */
    private void sendKeyboardEvent(int keycode) {
        View view = this.mCurrentView;
        // A press is dropped when no target is set or the target is disabled, so a disabled view
        // gets no events from this keypad.
        if (view != null && view.isEnabled()) {
            KeyEvent keyEvent = new KeyEvent(0, keycode);
            this.mCurrentView.dispatchKeyEvent(keyEvent);
        }
    }
}
