/*
 * Sets up error screens before any content appears: it styles the window's title bar or falls back
 * to building an action bar, sets the window title, and gives the window a full-screen background
 * image for the current orientation. On a configuration change the background is swapped only when
 * the orientation differs from the last one recorded. Each activity caches its two background
 * drawables. The title-bar gradient is static and shared by every instance. Subclasses must
 * implement createErrorView to supply their ErrorView.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.FontManager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.error.ErrorView;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;

public abstract class BaseErrorActivity extends Activity {
    /**
     * Landscape background, built on first use by changeBackground and then reused by this
     * activity; VerticalDrawable plays the same role for every other orientation.
     */
    private Drawable HorizontalDrawable = null;
    private Drawable VerticalDrawable = null;
    /**
     * Last orientation applied, so onConfigurationChanged can skip rebuilding the background when
     * something else, such as locale, changed.
     */
    private int _lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Gradient colours: the top half of the title bar fades from the start colour to the end
     * colour, and the bottom half is solid _titleBarColor.
     */
    private final static int _titleBarStartGradientColor = 0xFF687B95;
    private final static int _titleBarEndGradientColor = 0xFF1D3A62;
    private final static int _titleBarColor = 0xFF0B2A55;
    private final static float TitleBarTextFontSize = 14f;
    /**
     * Static, so it is shared by all instances and sized from the height of the first title bar
     * measured; later title bars reuse it whatever their height.
     */
    private static ShapeDrawable _titleBarBackground;

    // zmiana t³a
    private void changeBackground(int orientation) {
        Drawable drawableBackground;
        // Only landscape picks the horizontal image; portrait, undefined and any other value fall
        // to the vertical one.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (HorizontalDrawable == null) {
                Bitmap output = prepareBitmap(R.drawable.backgroundh);
                HorizontalDrawable = new BitmapDrawable(output);
            }
            drawableBackground = HorizontalDrawable;
        } else {
            if (VerticalDrawable == null) {
                Bitmap output = prepareBitmap(R.drawable.backgroundv);
                VerticalDrawable = new BitmapDrawable(output);
            }
            drawableBackground = VerticalDrawable;
        }
        getWindow().setBackgroundDrawable(drawableBackground);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;

        if (orientation != _lastOrientation) {
            changeBackground(orientation);
        }

        _lastOrientation = orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        createTitleBarBackground();
        String title = getTitle().toString();
        setWindowTitle(title);

        // Recorded before the first background is set, so the first configuration change compares
        // against the startup orientation.
        _lastOrientation = getResources().getConfiguration().orientation;
        changeBackground(_lastOrientation);
    }

    public void setWindowTitle(String title) {
        ActionBar actionBar = getActionBar();
        // With a visible action bar the title goes into the custom view's left text view; if that
        // bar has no custom view, the title is not set anywhere.
        if (actionBar != null && actionBar.isShowing()) {
            View customActionBar = actionBar.getCustomView();
            if (customActionBar != null) {
                TextView textView = customActionBar.findViewById(R.id.actionBarLeftTextView);
                textView.setText(title);
            }
        } else {
            setTitle(title);
        }
    }

    /**
     * Vertical gradient from y=0 to height; the repeated 0.5 stop gives a hard edge at the
     * midpoint, e.g. height 40 gives a fade over rows 0–20 and a solid colour over rows 20–40, and
     * CLAMP extends the end colours.
     */
    private ShapeDrawable getGradient(int height) {
        int colors[] = new int[4];
        float positions[] = new float[4];

        colors[0] = _titleBarStartGradientColor;
        colors[1] = _titleBarEndGradientColor;
        colors[2] = _titleBarColor;
        colors[3] = _titleBarColor;

        positions[0] = 0.0f;
        positions[1] = 0.5f;
        positions[2] = 0.5f;
        positions[3] = 1.0f;

        LinearGradient gradient = new LinearGradient(0.0f, 0.0f, 0.0f, height, colors, positions, Shader.TileMode.CLAMP);

        ShapeDrawable shapeDrawable = new ShapeDrawable(new RectShape());
        shapeDrawable.getPaint().setShader(gradient);

        return shapeDrawable;
    }

    private void createTitleBarBackground() {
        // The android.R.id.title view exists only with a classic window title bar; when it is
        // absent, an action bar is created instead.
        View title = getWindow().findViewById(android.R.id.title);
        if (title != null) {
            TextView titleTextView = (TextView)title;
            titleTextView.setTypeface(FontManager.getInstance().getBoldFont());
            titleTextView.setTextSize(TitleBarTextFontSize);

            ViewParent titleParent = title.getParent();

            if (titleParent != null && titleParent instanceof View) {
                final View titleBar = (View)titleParent;
                // Posted so it runs after layout, when getHeight returns the measured bar height
                // rather than 0.
                titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        if (_titleBarBackground == null) {
                            _titleBarBackground = BaseErrorActivity.this.getGradient(titleBar.getHeight());
                        }
                        titleBar.setBackgroundDrawable(_titleBarBackground);
                    }
                });
            }
        } else {
            ActionBarCreator.create(BaseErrorActivity.this, 40);
        }
    }


    /**
     * Decodes the full resource and stretches it to the display's current pixel width and height,
     * ignoring aspect ratio, so each cached drawable matches the orientation it was built in.
     */
    private Bitmap prepareBitmap(int id) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        Bitmap input = BitmapFactory.decodeResource(getResources(), id);
        return Bitmap.createScaledBitmap(input, displayMetrics.widthPixels, displayMetrics.heightPixels, true);
    }

    protected abstract ErrorView createErrorView();
}
