package ZallaTia.Controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Rozszerzalny panel
 */
public class ExpandablePanel extends Panel
{
	/**
	 * Kolor tesktu tytułu
	 */
	private static final int HeaderLabelTextColor;

	/**
	 * Marginines lewy nagłówka
	 */
	private static final int LeftHeaderPadding;

	/**
	 * Marginines prawy nagłówka
	 */
	private static final int RightHeaderPadding;

	/**
	 * Marginies górny nagłówka
	 */
	private static final int HeaderTopPadding;

	/**
	 * Marginies dolny nagłówka
	 */
	private static final int HeaderBottomPadding;

	/**
	 * Obszar z treścią
	 */
	private LinearLayout _content;

	/**
	 * Obszar nagłówka
	 */
	private LinearLayout _header;

	/**
	 * Kontrolka z grafika nagłówka
	 */
	private ImageView _headerImage;

	/**
	 * Kontrolka z tytułem nagłówka
	 */
	private Label _headerLabel;

	/**
	 * Czy panel jest rozwinięty
	 */
	private boolean _expanded;

	/**
	 * Wysokość przy zwiniętej kontrolce
	 */
	private int _collapsedHeight;

	/**
	 * Wysokość przy rozwiniętej kontrolce
	 */
	private int _expandedHeight;

	{
		_expanded = false;
		_collapsedHeight = 0;
		_expandedHeight = 0;
	}

	/**
	 * Listener kliknięcia na nagłówek
	 */
	private final OnClickListener _headerClicked = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			handleHeaderClicked();
		}
	};

	/**
	 * The paddings are scaled once, when the class loads, using whatever DisplayMeasure reports at
	 * that moment.
	 */
	static
	{
		DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
		HeaderLabelTextColor = Color.rgb(102, 102, 102);
		LeftHeaderPadding = displayMeasure.scalePixelLength(15);
		RightHeaderPadding = displayMeasure.scalePixelLength(10);
		HeaderTopPadding = displayMeasure.scalePixelLength(10);
		HeaderBottomPadding = displayMeasure.scalePixelLength(15);
	}

	public ExpandablePanel(Context context)
	{
		// This passes null attrs so that initialization happens in one place.
		this(context, null);
	}

	/**
	 * Konstruktor domyślny
	 * @param context Kontekst
	 * @param attrs Atrybuty
	 */
	public ExpandablePanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize(context);
	}

	@Override
	/**
	 * Dodaje kontrolkę
	 */
	public void addView(View child)
	{
		// Children added from outside go into the content area. The header and content are added
		// through super.addView in initialize, and _content must exist before any call reaches
		// this override.
		_content.addView(child);
	}

	/**
	 * Tworzy zawartość znacznika
	 * @param context Kontekst
	 * @return Układ zawartości panelu
	 */
	private LinearLayout createContent(Context context)
	{
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.VERTICAL);
		// The content starts with height 0, which is the collapsed state. setExpanded switches the
		// height between 0 and WRAP_CONTENT.
		result.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0));
		return result;
	}

	/**
	 * Tworzy zawartość nagłówka
	 * @param context Kontekst
	 * @return Układ nagłówka
	 */
	private LinearLayout createHeader(Context context)
	{
		LinearLayout result = new LinearLayout(context);
		result.setOrientation(LinearLayout.HORIZONTAL);
		result.setClickable(true);
		result.setOnClickListener(_headerClicked);
		result.setBackgroundResource(R.drawable.dock);
		result.setPadding(LeftHeaderPadding, HeaderTopPadding, RightHeaderPadding,
				HeaderBottomPadding);
		result.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		result.setGravity(Gravity.CENTER_VERTICAL);

		_headerLabel = createHeaderLabel(context);
		result.addView(_headerLabel);
		_headerImage = createHeaderImage(context);
		result.addView(_headerImage);

		return result;
	}

	/**
	 * Tworzy kontrolkę z obrazem
	 * @param context Kontekst
	 * @return Nowa kontrolka
	 */
	private ImageView createHeaderImage(Context context)
	{
		ImageView result = new ImageView(context);
		result.setImageResource(R.drawable.arrow_down);
		result.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return result;
	}

	/**
	 * Tworzy kontrolkę label dla nagłówka
	 * @param context Kontekst
	 * @return Nowa kontrolka
	 */
	private Label createHeaderLabel(Context context)
	{
		Label result = new Label(context);
		result.setTextColor(HeaderLabelTextColor);

		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, 1);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		result.setLayoutParams(layoutParams);

		return result;
	}

	/**
	 * Zdarzenie kliknięcia na nagłówek
	 */
	private void handleHeaderClicked()
	{
		// Each header click toggles between the expanded and collapsed states.
		setExpanded(!_expanded);
	}

	/**
	 * Inicjalizacja panelu
	 * @param context Kontekst
	 */
	private void initialize(Context context)
	{
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);

		_header = createHeader(context);
		super.addView(_header);

		_content = createContent(context);
		super.addView(_content);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A heightMeasureSpec of 0 means UNSPECIFIED, so the content reports its full natural
		// height even while collapsed.
		_content.measure(widthMeasureSpec, 0);
		_expandedHeight = _content.getMeasuredHeight();

		// The header is hidden when the content is shorter than the collapsed height. For example,
		// with a collapsed height of 100 and content needing 80, the header becomes GONE. With the
		// default of 0, the header always shows.
		if (_expandedHeight < _collapsedHeight)
		{
			_header.setVisibility(View.GONE);
		}
		else
		{
			_header.setVisibility(View.VISIBLE);
		}

		// Header visibility is decided before the parent measure so that this pass already counts
		// it.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void removeAllViews()
	{
		// Removal, like adding, acts only on the content area, so the header and content cannot be
		// removed through these overrides.
		_content.removeAllViews();
	}

	@Override
	public void removeAllViewsInLayout()
	{
		_content.removeAllViewsInLayout();
	}

	@Override
	public void removeView(View view)
	{
		_content.removeView(view);
	}

	@Override
	public void removeViewAt(int index)
	{
		_content.removeViewAt(index);
	}

	@Override
	public void removeViewInLayout(View view)
	{
		_content.removeViewInLayout(view);
	}

	@Override
	public void removeViews(int start, int count)
	{
		_content.removeViews(start, count);
	}

	@Override
	public void removeViewsInLayout(int start, int count)
	{
		_content.removeViewsInLayout(start, count);
	}

	/**
	 * Ustawia wysokość zwiniętego panelu
	 * @param collapsedHeight Wysokość zwienitego panelu
	 */
	public void setCollapsedHeight(int collapsedHeight)
	{
		this._collapsedHeight = collapsedHeight;
	}

	/**
	 * Ustawia tekst nagłówka
	 * @param text Tekst nagłówka
	 */
	public void setHeaderText(String text)
	{
		_headerLabel.setText(text);
	}

	/**
	 * Ustawia kolor tekstu nagłówka
	 * @param color Kolor tekstu nagłówka
	 */
	public void setHeaderTextColor(int color)
	{
		_headerLabel.setTextColor(color);
	}

	/**
	 * Ustawia rozmiar czcionki nagłówka
	 * @param size Rozmiar czcionki
	 */
	public void setHeaderTextSize(int size)
	{
		_headerLabel.setTextSize(size);
	}

	/**
	 * Ustawia typ czcionki nagłówka
	 * @param typeface Typ czcionki
	 */
	public void setHeaderTextTypeface(Typeface typeface)
	{
		_headerLabel.setTypeface(typeface);
	}

	/**
	 * Ustawia KOntrolkę w stanie rozwiniętym
	 * @param expanded Stan rozwinięty
	 */
	public void setExpanded(Boolean expanded) {
		// Expanded content uses WRAP_CONTENT height and collapsed content uses 0. The arrow image
		// always follows the state.
		if (expanded)
		{
			_content.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			_headerImage.setImageResource(R.drawable.arrow_up);
		}
		else
		{
			_content.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0));
			_headerImage.setImageResource(R.drawable.arrow_down);
		}
		_expanded = expanded;
	}
}
