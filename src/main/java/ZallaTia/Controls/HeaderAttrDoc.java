/*
 * Variant of Header with a smaller, plainer title: regular font at 12 sp in a resource colour, no
 * right padding and no ellipsizing. Header's constructor calls initialize through virtual
 * dispatch, so this override builds every child view in place of Header's version, reading
 * _isFakeToolbar and _filterIconDrawable, which the constructor has already set. Its setStyle
 * changes only the background and the badge's text colour, leaving the title colour from
 * initialize.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class HeaderAttrDoc extends Header
{
    /**
     * Same values as Header's constants; they are repeated here because Header's copies are
     * private.
     */
    private static final int FilterInfoPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TitlePadding = (DisplayMeasure.getInstance().scalePixelLength(5));
    private static final int LeftPadding = (DisplayMeasure.getInstance().scalePixelLength(10));

    /**
     * Nothing follows super, since super has already run the overriding initialize.
     */
    public HeaderAttrDoc(Context context, boolean isFakeToolbar)
    {
        super(context, isFakeToolbar);
    }

    @Override
    public void initialize()
    {
        Context context = this.getContext();
        int headerHeight = (int)DisplayMeasure.getInstance().getTitleHeight();

        if(_isFakeToolbar)
        {
            setOrientation(LinearLayout.VERTICAL);
        }
        else
        {
            setOrientation(LinearLayout.HORIZONTAL);
        }

        setGravity(Gravity.CENTER_VERTICAL);
        setLayoutParams(new LayoutParams(headerHeight, headerHeight));
        setHeight(headerHeight);
        // Unlike Header, no right padding is added, so the right edge is left unpadded.
        setPadding(TitlePadding,0,0,0);

        _textView = new Label(context);
        _textView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                1
                )
        );
        _textView.setId(1);
        _textView.setGravity(Gravity.CENTER_VERTICAL);
        // This colour stays on the title, because this class's setStyle never changes the title's
        // text colour.
        _textView.setTextColor(getResources().getColor(R.color.keyboardButtonBackgroundSeconary));
        _textView.setTypeface(FontManager.getInstance().getFont());
        _textView.setTextSize(12f);
        // Single-line without ellipsizing; the inherited setEllipsize can add truncation later.
        _textView.setSingleLine();

        if(_isFakeToolbar)
        {
            _textView.setPadding(LeftPadding,TitlePadding,0,0);
        }

        _filterLayout = new LinearLayout(context);
        _filterLayout.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
                        ));
        _filterLayout.setGravity(Gravity.CENTER);

        _filterInfo = new Label(context);
        _filterInfo.setTextColor(Color.rgb(43,43,43));
        _filterInfo.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
                      ));
        _filterInfo.setTypeface(_isFakeToolbar ? FontManager.getInstance().getFont() : FontManager.getInstance().getBoldFont());
        _filterInfo.setPadding(_isFakeToolbar ? LeftPadding : FilterInfoPadding, 0, 0, _isFakeToolbar ? FilterInfoPadding : 0);
        _filterInfo.setTextSize(16);

        _filterImage = new ImageView(context);
        _filterImage.setImageDrawable(_filterIconDrawable);
        _filterImage.setScaleType(android.widget.ImageView.ScaleType.CENTER_INSIDE);
        _filterImage.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
                    ));
        _filterLayout.addView(_filterImage);
        _filterLayout.addView(_filterInfo);
        // As in Header, the badge stays hidden and detached until showFilterLayout(true).
        _filterLayout.setVisibility(View.GONE);

        this.addView(_textView);

        // No style is set yet, so setStyle applies this one and sets the badge colour.
        setHeaderBackground(BackgroundStyle.WaproGray);
    }

    /**
     * Skips an unchanged style. HeaderFiltered gives the badge BackgroundGrayColor and clears the
     * title shadow; HeaderError and HeaderToolbar give white; other styles give colorPrimaryDark.
     * In every case only _filterInfo's colour changes.
     */
    @Override
    public void setStyle(BackgroundStyle style)
    {
        if (_currentBackgroundStyle == null || !_currentBackgroundStyle.equals(style)) {
            Drawable backgroundDrawable = BackgroundFactory.createBackgroundDrawable(getContext(), style, DisplayMeasure.getInstance().getTitleHeight());
            setBackground(backgroundDrawable);
            _currentBackgroundStyle = style;
            if(_currentBackgroundStyle.equals(BackgroundStyle.HeaderFiltered)){
                int _color = getResources().getColor(R.color.BackgroundGrayColor);

                _textView.setShadowLayer(0.0f,0.0f,0.0f,0);
                _filterInfo.setTextColor(_color);
            }else {
                int _color = Color.WHITE;
                if(!((_currentBackgroundStyle == BackgroundStyle.HeaderError)
                        || (_currentBackgroundStyle == BackgroundStyle.HeaderToolbar)))
                {
                    _color = getResources().getColor(R.color.colorPrimaryDark);
                }

                _filterInfo.setTextColor(_color);
            }
        }
    }
}
