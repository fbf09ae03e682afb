/*
 * Builds a card header in code: an icon followed by a vertical stack holding a bold black name and
 * a dark gray description. build creates the text views, so setName and setDescription work only
 * after build has run; calling them earlier throws NullPointerException. Each call to build makes
 * new views, and the setters then write only to the latest header.
 */
package pl.zallatia.android.wapromobile.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Nagłówek karty: ikona po lewej, pod sobą nazwa (pogrubiona) i opis.
 */
public class HeaderBuilder {
    private final Context _context;
    /**
     * Drawable resource id, passed to ImageView.setImageResource in build.
     */
    private final int _iconResourceId;
    private TextView _name;
    private TextView _description;

    public HeaderBuilder(Context context, int iconResourceId) {
        _context = context;
        _iconResourceId = iconResourceId;
    }

    public View build() {
        // 8 dp converted to pixels, for example 16 px at density 2.0. The same value pads the
        // header and separates the icon from the texts.
        int padding = (int) (8 * _context.getResources().getDisplayMetrics().density);
        LinearLayout header = new LinearLayout(_context);
        header.setOrientation(LinearLayout.HORIZONTAL);
        header.setGravity(Gravity.CENTER_VERTICAL);
        header.setPadding(padding, padding, padding, padding);
        header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ImageView icon = new ImageView(_context);
        icon.setImageResource(_iconResourceId);
        // Right padding only, which puts the gap between the icon and the text column.
        icon.setPadding(0, 0, padding, 0);
        header.addView(icon);

        LinearLayout texts = new LinearLayout(_context);
        texts.setOrientation(LinearLayout.VERTICAL);
        _name = new TextView(_context);
        _name.setTextColor(Color.BLACK);
        // setTextSize with a bare float uses sp, so the name scales with the user's font size
        // setting.
        _name.setTextSize(18f);
        _name.setTypeface(Typeface.DEFAULT_BOLD);
        _description = new TextView(_context);
        _description.setTextColor(Color.DKGRAY);
        texts.addView(_name);
        texts.addView(_description);
        header.addView(texts);
        return header;
    }

    /**
     * Valid only after build, because _name is created there.
     */
    public void setName(String name) {
        _name.setText(name);
    }

    public void setDescription(CharSequence description) {
        _description.setText(description);
    }
}
