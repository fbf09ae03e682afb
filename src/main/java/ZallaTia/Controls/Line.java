package ZallaTia.Controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Kontrolka linia
 */
public class Line extends ImageView
{
	/**
	 * Rysunek linii
	 */
	private Drawable _drawable;

	/**
	 * Wysokość linii
	 */
	private int _height;

	/**
	 * Konstruktor
	 * @param context Kontekst
	 */
	public Line(Context context)
	{
		super(context);

		initialize(context);
	}

	/**
	 * Konstruktor
	 * @param context Kontekst
	 * @param attrs Atrybuty
	 */
	public Line(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initialize(context);
	}

	/**
	 * Konstruktor
	 * @param context Kontekst
	 * @param attrs Atrybuty
	 * @param defStyle Domyślny styl
	 */
	public Line(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		initialize(context);
	}

	/**
	 * Inicjalizuje obiekt
	 * @param context Kontekst
	 */
	private void initialize(Context context)
	{
		Resources resources = context.getResources();

		_drawable = resources.getDrawable(R.drawable.rabat_minus_line);
		// The line height is fixed at the drawable's minimum height, and all layout params set
		// later reuse it.
		_height = _drawable.getMinimumHeight();

		setScaleType(ScaleType.FIT_XY);
		setImageDrawable(_drawable);
		super.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				_height));
	}

	/**
	 * Ustawia parametry layoutu dla obiektu
	 * @param params Parametry layoutu
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// The height of the incoming params is forced to _height; their type, width, margins
		// and other fields are kept.
		params.height = _height;
		super.setLayoutParams(params);
	}

	/**
	 * Ustawia szerokość linii
	 * @param width Szerokość linii
	 */
	public void setWidth(int width)
	{
		// The same fixed height is used here, so only the width ever changes.
		super.setLayoutParams(new LinearLayout.LayoutParams(width, _height));
	}
}
