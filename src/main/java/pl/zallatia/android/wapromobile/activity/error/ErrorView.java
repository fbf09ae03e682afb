/*
 * Lays out a vertical, centred pair of white text views for an error screen, with a bold title
 * above a message.
 */
package pl.zallatia.android.wapromobile.activity.error;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Treść okna błędu: pogrubiony nagłówek i opis błędu, na środku okna.
 */
public class ErrorView extends LinearLayout {

    public ErrorView(Context context, String title, String message) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Converts 16 density-independent pixels to physical pixels, and the int cast truncates
        // the result. For example, a density of 2.0 gives 32 px, and a density of 1.33 gives
        // 21.28, which becomes 21.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20f);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        addView(titleView);

        TextView messageView = new TextView(context);
        messageView.setText(message);
        messageView.setTextColor(Color.WHITE);
        messageView.setGravity(Gravity.CENTER);
        // Only a top padding is set here, equal to the outer padding, to separate the message from
        // the title.
        messageView.setPadding(0, padding, 0, 0);
        addView(messageView);
    }
}
