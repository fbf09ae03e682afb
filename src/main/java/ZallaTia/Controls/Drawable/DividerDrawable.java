/*
 * Paints a horizontal divider made of two bands of one-pixel rows: an upper band in one color and
 * a lower band in another. A DividerStyle sets the row count and color of each band. The
 * constructor fixes the style, colors and heights. draw places the bands inside the bounds
 * according to the gravity. getHeight feeds the intrinsic and minimum heights, so a layout can
 * size the drawable to exactly the rows painted. The setters change heights, colors, gravity and
 * whether the lower band shows, and take effect at the next draw or measure.
 */
package ZallaTia.Controls.Drawable;

import ZallaTia.Common.CustomColor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public class DividerDrawable extends Drawable {
	/**
	 * When false, the lower band is neither drawn nor counted in getHeight.
	 */
	private boolean _showSecondLine;
	/**
	 * True only for Standard, which draws one line at the top edge and one at the bottom edge
	 * instead of stacked bands.
	 */
	private final boolean _dividerIsLine;
	private Paint _topLinePaint, _bottomLinePaint;
	private int _gravity;
	private int _firstLineHeight, _secondLineHeight;
	private final DividerStyle _style;

	public DividerDrawable() {
		this(null,  DividerStyle.Standard, Gravity.NO_GRAVITY);
	}

	public DividerDrawable(Context context, DividerStyle style) {
		this(context, style, Gravity.NO_GRAVITY);
	}

	public DividerDrawable(Context context, DividerStyle style, int gravity) {
		super();
		_showSecondLine = true;
		// Without a context the requested style is ignored and Standard is used, so the
		// no-argument constructor always gets Standard.
		if (context == null)
			style = DividerStyle.Standard;
		_style = style;
		_gravity = gravity;
		// These are the defaults used by Standard; the other cases override them, except
		// WarningBottomBar, which keeps the default second color.
		int firstColor = Color.rgb(183, 188, 198), secondColor = Color.rgb(
				255, 255, 255);
		switch (style) {
		default:
		case Standard:
			_dividerIsLine = true;
			_firstLineHeight = 1;
			_secondLineHeight = 1;
			break;
		case TurquoiseBlue: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = CustomColor.FilterBottomBarTopDividerFirstLine;
			secondColor = CustomColor.FilterBottomBarTopDividerSecondLine;
		}
			break;
		case ErrorList: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 1;
			firstColor = CustomColor.ErrorListDividerFirstLine;
			secondColor = CustomColor.ErrorListDividerSecondLine;
		}
			break;
		// No second height is assigned here, so it stays 0. This style paints three rows of the
		// first color only, and getHeight gives 3 even with the lower band shown.
		case WarningBottomBar: {
			_dividerIsLine = false;
			_firstLineHeight = 3;
			firstColor = CustomColor.WarningBottomBarTopDividerLine;
		}
		break;
		case ErrorBottomBar: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = CustomColor.ErrorBottomBarTopDividerFirstLine;
			secondColor = CustomColor.ErrorBottomBarTopDividerSecondLine;
		}
			break;
		case WhiteWizardProgress: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = CustomColor.WizardSelectedStepFirstLine;
			secondColor = CustomColor.WizardSelectedStepSecondLine;
		}
			break;
			case ActionBarBackground: {
				_dividerIsLine = false;
				_firstLineHeight = 1;
				_secondLineHeight = 2;
				firstColor = CustomColor.ActionBarBackgroundNormal;
				secondColor = CustomColor.ActionBarBackgroundNormal;
			}
			break;
		case DarkReplicationSeparatorLine: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = CustomColor.DarkReplicationSeparatorTopLineColor;
			secondColor = CustomColor.DarkReplicationSeparatorBottomLineColor;
		}
			break;
		case LightGreyAboutProgramSeparatorLine: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = CustomColor.LightGreyAboutProgramSeparatorLine;
			secondColor = CustomColor.LightGreyAboutProgramSeparatorBottomLine;
		}
			break;
		case YellowWizardActiveStepIndicator: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			// Both bands share one color here, as in ActionBarBackground, so the style paints a
			// single solid bar three rows high.
			firstColor = -5998080;
			secondColor = firstColor;
		}
		break;
		case YellowWizardInactiveStepIndicator: {
			_dividerIsLine = false;
			_firstLineHeight = 1;
			_secondLineHeight = 2;
			firstColor = -1522354;
			secondColor = firstColor;
		}
		break;
		}

		_topLinePaint = new Paint();
		if (!_dividerIsLine)
			_topLinePaint.setStrokeWidth(0);
		_topLinePaint.setColor(firstColor);
		_bottomLinePaint = new Paint();
		if (!_dividerIsLine)
			_bottomLinePaint.setStrokeWidth(0);
		_bottomLinePaint.setColor(secondColor);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect rect = getBounds();
		// Line mode ignores gravity and heights. It draws one row at the top of the bounds and, if
		// shown, one on the last row, bottom - 1, because bottom is exclusive.
		if (_dividerIsLine) {
			canvas.drawLine(rect.left, rect.top, rect.right, rect.top,
					_topLinePaint);
			if (_showSecondLine)
				canvas.drawLine(rect.left, rect.bottom - 1, rect.right,
						rect.bottom - 1, _bottomLinePaint);
		} else {
			int i;
			switch (_gravity) {
			// Bands stack downward from the top, and j counts the first-band rows so the second
			// band starts right below them. With heights 1 and 2 the rows are top, top+1 and
			// top+2.
			case Gravity.TOP: {
				int j = 0;

				for (i = 0; i < _firstLineHeight; i++, j++)
					canvas.drawLine(rect.left, rect.top + i, rect.right, rect.top + i, _topLinePaint);
				if (_showSecondLine)
					for (i = 0; i < _secondLineHeight; i++)
						canvas.drawLine(rect.left, rect.top + j + i,
								rect.right, rect.top + j + i, _bottomLinePaint);
			}
				break;
			// Bands stack upward from the bottom, lower band first, and j counts its rows so the
			// upper band sits just above. With heights 1 and 2 the lower band fills bottom-2 and
			// bottom-1, j becomes 2, and the upper band lands on bottom-3. With the lower band
			// hidden, j stays 0 and the upper band touches the bottom.
			case Gravity.BOTTOM: {
				int j = 0;

				if (_showSecondLine) {

					for (i = _secondLineHeight; i > 0; i--, j++)
						canvas.drawLine(rect.left, rect.bottom - i,
								rect.right, rect.bottom - i, _bottomLinePaint);
				}
				for (i = _firstLineHeight; i > 0; i--)
					canvas.drawLine(rect.left, rect.bottom - i - j, rect.right,
							rect.bottom - i - j, _topLinePaint);
			}
				break;
			// Any other gravity splits the bands: the upper band hugs the top edge, the lower band
			// hugs the bottom edge, and the space between is left unpainted.
			default:
				for (i = 0; i < _firstLineHeight; i++)
					canvas.drawLine(rect.left, rect.top + i, rect.right,
							rect.top + i, _topLinePaint);
				if (_showSecondLine)
					for (i = _secondLineHeight; i > 0; i--)
						canvas.drawLine(rect.left, rect.bottom - i,
								rect.right, rect.bottom - i, _bottomLinePaint);
				break;
			}
		}
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}

	/**
	 * Returns the rows painted, for example 1 + 2 = 3 for most styles, or only the first height
	 * when the lower band is hidden. Standard gives 1 + 1 = 2, so its top and bottom lines fall on
	 * adjacent rows when sized to this height.
	 */
	public int getHeight() {
		int res = _firstLineHeight;
		if (_showSecondLine)
			res += _secondLineHeight;
		return res;
	}

	@Override
	public int getIntrinsicHeight() {
		return getHeight();
	}

	@Override
	public int getMinimumHeight() {
		return getHeight();
	}

	public void setBottomLineColor(int color) {
		_bottomLinePaint.setColor(color);
	}

	/**
	 * The new height is read at the next draw or measure; no redraw is requested here.
	 */
	public void setFirstLineHeight(int height) {
		_firstLineHeight = height;
	}

	public void setGravity(int gravity) {
		_gravity = gravity;
	}

	public void setSecondLineHeight(int height) {
		_secondLineHeight = height;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	public void setTopLineColor(int color) {
		_topLinePaint.setColor(color);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	public void showSecondLine(boolean showSecondLine) {
		_showSecondLine = showSecondLine;
	}
}
