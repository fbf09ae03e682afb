/*
 * Builds a title bar as a LinearLayout: a single-line bold title plus an optional filter badge
 * made of an icon and a count. The constructor stores the filter icon and the fake-toolbar flag
 * before calling initialize, which creates the child views, attaches only the title and applies a
 * starting background through setStyle. setHeaderValue later shows or hides the badge, and
 * showFilterLayout rebuilds the child list each time. In fake-toolbar mode the children stack
 * vertically with a larger title; otherwise they sit in a row.
 */
package ZallaTia.Controls;

import ZallaTia.Common.FontManager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.content.res.AppCompatResources;

public class Header extends LinearLayout
{
    public static final float FontSize = 16;

	public Label _textView; 
    public LinearLayout _filterLayout;
    public ImageView _filterImage;
    public Label _filterInfo;    
	public BackgroundStyle _currentBackgroundStyle = null;
    public Drawable _filterIconDrawable;
    /**
     * These are static, so the scaled lengths are computed once, when the class loads, from the
     * DisplayMeasure singleton.
     */
    private static final int FilterInfoPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TitlePadding = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int LeftPadding = DisplayMeasure.getInstance().scalePixelLength(10);

    /**
     * Fixed in the constructor; initialize reads it to choose vertical stacking, a 19 sp title,
     * and a regular-font badge with different padding.
     */
    public final boolean _isFakeToolbar;

    public Header(Context context)
    {
        this(context, false);
    }

    public Header(Context context, boolean isFakeToolbar)
    {
        super(context);
        // Both fields must be set before initialize, because initialize, including any override,
        // reads them; called earlier it would see a null icon and a false flag.
        _filterIconDrawable = AppCompatResources.getDrawable(context, R.drawable.lejek_black);
        _isFakeToolbar = isFakeToolbar;
        initialize();
    }

    public BackgroundStyle getCurrentBackgroundstyle(){
        return _currentBackgroundStyle;
    }

    public String getTextValue(){
        return _textView.getText().toString();
    }

    public boolean isFakeToolbar()
    {
        return _isFakeToolbar;
    }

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
        // setHeight on the next line replaces these params, so the final size is full width by
        // headerHeight.
        setLayoutParams(new LayoutParams(headerHeight, headerHeight));
		setHeight(headerHeight);
		setPadding(TitlePadding,0,DisplayMeasure.getInstance().scalePixelLength(19),0);

        _textView = new Label(context);
		_textView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT,
				1
				)
			);
		_textView.setId(1);
		_textView.setGravity(Gravity.CENTER_VERTICAL);
		_textView.setTextColor(Color.WHITE);
		_textView.setTypeface(FontManager.getInstance().getBoldFont());
        // Together with END ellipsizing and single-line mode, a long title is cut with a trailing
        // ellipsis instead of wrapping.
        _textView.setTextSize(_isFakeToolbar ? 19f : 14f);
		_textView.setEllipsize(TextUtils.TruncateAt.END);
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
		// The badge starts hidden and is not yet a child of this header; only
		// showFilterLayout(true) attaches it.
		_filterLayout.setVisibility(View.GONE);

		this.addView(_textView);
		
		// With no current style yet, setStyle always applies this one, and its colour choice
		// replaces the white title colour set above.
		setHeaderBackground(BackgroundStyle.WaproGray);
	}
    /**
     * Single-line mode is set together with truncateAt so the title stays on one line and is cut
     * at the chosen end.
     */
    public void setEllipsize(TextUtils.TruncateAt truncateAt){
        _textView.setSingleLine(true);
        _textView.setEllipsize(truncateAt);
    }

	/**
	 * A non-null value shows the count, e.g. 5 becomes "(5)" beside the title, or "5" under it in
	 * fake-toolbar mode; null hides and detaches the badge. Declared to throw because of the
	 * _filterInfo.setTextValue call.
	 */
	public void setHeaderValue(Integer filterValue) throws Exception
	{
		boolean isFilterUsed = (filterValue != null);
	
		if(filterValue != null)
		{
				//Setup filter layout
			_filterLayout.setVisibility(View.VISIBLE);
			String filterInfo = _isFakeToolbar ? "" + filterValue : "(" + filterValue + ")";
			_filterInfo.setTextValue(filterInfo);
		}
		else
		{
			_filterLayout.setVisibility(View.GONE);
		}

		this.showFilterLayout(isFilterUsed);
	}

	public void setHeaderBackground(BackgroundStyle backgroundStyle)
	{
		setStyle(backgroundStyle);
	}

	public void setHeight(int height){
		this.setLayoutParams(new LinearLayout.LayoutParams(
			 	LayoutParams.MATCH_PARENT,
			 	height
				));
	}

	/**
	 * Does nothing when style equals the current one, so the drawable is rebuilt only on a change.
	 * HeaderFiltered makes title and badge dark grey and clears the title shadow; HeaderError and
	 * HeaderToolbar use white; any other style uses colorPrimaryDark.
	 */
	public void setStyle(BackgroundStyle style)
	{
		Context context = getContext();
		if (_currentBackgroundStyle == null || !_currentBackgroundStyle.equals(style)) {
			Drawable backgroundDrawable = BackgroundFactory.createBackgroundDrawable(context, style, DisplayMeasure.getInstance().getTitleHeight());
			setBackground(backgroundDrawable);
			_currentBackgroundStyle = style;
			if(_currentBackgroundStyle.equals(BackgroundStyle.HeaderFiltered)){
				int _color = Color.rgb(43,43,43);
				_textView.setTextColor(_color);
				_textView.setShadowLayer(0.0f,0.0f,0.0f,0);
				_filterInfo.setTextColor(_color);			
			}else {
				int _color = Color.WHITE;
				if(!((_currentBackgroundStyle == BackgroundStyle.HeaderError)
                    || (_currentBackgroundStyle == BackgroundStyle.HeaderToolbar)))
                {
                    _color = getResources().getColor(R.color.colorPrimaryDark);
                }

				_textView.setTextColor(_color);
				_filterInfo.setTextColor(_color);
			}
			
		}
	}

	/**
	 * Holds only until setStyle next receives a different style, which resets the title colour.
	 */
	public void setTextColor(int textColor){
		_textView.setTextColor(textColor);
	}

	public void setInfoColor(int infoColor){
		_filterInfo.setTextColor(infoColor);
	}

	/**
	 * Also stored in _filterIconDrawable, the field initialize reads when it creates the icon
	 * view.
	 */
	public void setInfoIcon(Drawable drawable){
		_filterIconDrawable = drawable;
        _filterImage.setImageDrawable(drawable);
	}

	/**
	 * GONE, unlike INVISIBLE, frees the icon's space, so the count moves to the start of the
	 * badge.
	 */
	public void showInfoIcon(boolean show){
        int visibility = show ? View.VISIBLE : View.GONE;
		_filterImage.setVisibility(visibility);
	}

	public void setTextValue(String text){
		_textView.setText(text);
	}

	public void setTextValue(CharSequence sequence){
		_textView.setText(sequence);
	}

	/**
	 * Clearing and re-adding keeps the title first and prevents adding _filterLayout twice, which
	 * Android rejects for a view that already has a parent.
	 */
	public void showFilterLayout(boolean value){
		this.removeAllViews();
		this.addView(_textView);
		if(value)
			this.addView(_filterLayout);
	}
	
}
