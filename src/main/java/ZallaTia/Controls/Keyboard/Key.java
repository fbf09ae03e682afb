/*
 * Builds one on-screen keyboard key as a frame holding a centered white bold TextView and an
 * ImageView, with only one of them visible according to KeyView. The constructor also sets its own
 * LinearLayout weight parameters, a minimum height and a two-color pressed-state background. A
 * click reports the key code to the listener set with setOnKeyClickListener.
 */
package ZallaTia.Controls.Keyboard;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import ZallaTia.Controls.ViewStateFactory;

/**
 * Klawisz klawiatury ekranowej: napis albo obrazek; kliknięcie przekazuje kod klawisza do
 * OnKeyClickListener.
 */
public class Key extends FrameLayout
{
    /**
     * Co pokazuje klawisz.
     */
    public enum KeyView
    {
        Text,
        Image
    }

    /**
     * Rodzaj klawisza: cyfra, funkcja klawiatury albo klawisz własny okna.
     */
    public enum KeyType
    {
        Numeric,
        Function,
        Custom
    }

    /**
     * Tło klawisza: podstawowe (w kolorze aplikacji) albo drugorzędne (szare); napis i obrazek są białe.
     */
    public enum KeyBackgroundStyle
    {
        Primary,
        Seconary
    }

    private final int _keyCode;
    private final TextView _text;
    private final ImageView _image;
    /**
     * May stay null, in which case clicks are ignored.
     */
    private OnKeyClickListener _onKeyClickListener;

    public Key(Context context, int keyCode, KeyView keyView, KeyType keyType)
    {
        this(context, keyCode, keyView, keyType, KeyBackgroundStyle.Primary);
    }

    public Key(Context context, int keyCode, KeyView keyView, KeyType keyType, KeyBackgroundStyle backgroundStyle)
    {
        super(context);
        _keyCode = keyCode;
        // Two scaled pixels, used both as inner padding and as outer margin on every side.
        int margin = DisplayMeasure.getInstance().scalePixelLength(2);
        setPadding(margin, margin, margin, margin);
        // Keys of a row share its width; the keyboard's rows add them with no layout parameters.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        params.setMargins(margin, margin, margin, margin);
        setLayoutParams(params);
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(44));
        // Seconary picks the grey color pair and any other style picks the blue pair; each pair
        // gives the normal and pressed colors passed to ViewStateFactory.
        boolean secondary = backgroundStyle == KeyBackgroundStyle.Seconary;
        int normal = secondary ? Color.rgb(90, 98, 112) : Color.rgb(21, 101, 192);
        int pressed = secondary ? Color.rgb(60, 66, 78) : Color.rgb(13, 71, 161);
        setBackgroundDrawable(ViewStateFactory.createStates(new ColorDrawable(normal), new ColorDrawable(pressed)));

        _text = new TextView(context);
        _text.setGravity(Gravity.CENTER);
        // Digits use 22 sp text; function and custom keys use 18 sp.
        _text.setTextSize(keyType == KeyType.Numeric ? 22 : 18);
        _text.setTypeface(Typeface.DEFAULT_BOLD);
        _text.setTextColor(Color.WHITE);
        // The unused child stays GONE, so setText on an image key or setImage on a text key
        // changes nothing visible.
        _text.setVisibility(keyView == KeyView.Text ? View.VISIBLE : View.GONE);
        addView(_text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _image = new ImageView(context);
        // CENTER shows the image unscaled in the middle of the key.
        _image.setScaleType(ImageView.ScaleType.CENTER);
        _image.setVisibility(keyView == KeyView.Image ? View.VISIBLE : View.GONE);
        addView(_image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Needed for the frame to receive clicks and show the pressed background.
        setClickable(true);
        setOnClickListener(v -> {
            // Also checks isEnabled, so a disabled key sends no code.
            if (_onKeyClickListener != null && isEnabled())
                _onKeyClickListener.keyClicked(_keyCode);
        });
    }

    public void setText(String text)
    {
        _text.setText(text);
    }

    public void setImage(Drawable image)
    {
        _image.setImageDrawable(image);
    }

    public void setImage(int imageId)
    {
        // Loads a drawable resource by id with no theme.
        setImage(ResourcesCompat.getDrawable(getResources(), imageId, null));
    }

    public void setOnKeyClickListener(OnKeyClickListener onKeyClickListener)
    {
        _onKeyClickListener = onKeyClickListener;
    }
}
