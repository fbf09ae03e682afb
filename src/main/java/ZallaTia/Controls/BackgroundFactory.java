/*
 * Builds Android Drawable backgrounds for controls: a two-state enabled/disabled selector, one
 * drawable per BackgroundStyle value, and a rounded text-box background whose border, fill and
 * text colors follow a ControlState. The BackgroundStyle drawables are gradients painted into
 * shapes, resource drawables or custom drawable classes. Every method is static and keeps no state
 * beyond the corner, stroke and margin constants, which are computed once at class load from
 * DisplayMeasure scaling. Gradient styles are built for the height passed in, and past that height
 * the last color is clamped.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Controls.Drawable.CustomRoundDrawable;
import ZallaTia.Controls.Drawable.GradientDrawableWithLines;
import ZallaTia.Controls.Drawable.YellowBackgroundDrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

import androidx.core.content.res.ResourcesCompat;

public class BackgroundFactory
{
	/**
	 * Radius and stroke are scaled once, when the class initializes, from
	 * DisplayMeasure.getInstance(); a later change in its scale does not update them.
	 */
	private static final float RoundValue = DisplayMeasure.getInstance().scaleDipLength(5);
	/**
	 * RoundRectShape reads eight values as x/y radius pairs for the four corners, so repeating
	 * RoundValue eight times gives equal circular corners.
	 */
	private static final float[] Corners = 
			new float[] { RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue, RoundValue };
	private static final float Stroke = DisplayMeasure.getInstance().scaleDipLength(2);
	
	/**
	 * StateListDrawable picks the first entry whose state set matches, and an empty set matches
	 * every state, so the enabled entry must be added before the fallback or it would never be
	 * chosen.
	 */
	public static Drawable createStateDrawable(Drawable enable, Drawable disable)
	{
		StateListDrawable drawable = new StateListDrawable();
		
		drawable.addState(new int[] { android.R.attr.state_enabled }, enable);
		drawable.addState(new int[] { }, disable);
		
		return drawable;
	}
	
	/**
	 * Resolves both resource ids through ResourcesCompat with no theme, then delegates to the
	 * Drawable overload.
	 */
	public static Drawable createStateDrawable(Context c, int enableId, int disableId)
	{
		Resources resources = c.getResources();
		return createStateDrawable(
				ResourcesCompat.getDrawable(resources, enableId, null),
				ResourcesCompat.getDrawable(resources, disableId, null));
	}
	
	/**
	 * Returns a new drawable for the style, or null for Unknown or any style without a case, so
	 * callers must check the result; a null style throws NullPointerException at the switch. Only
	 * the LinearGradient cases use height, as the gradient's end y, and CLAMP repeats the edge
	 * colors outside 0..height.
	 */
	public static Drawable createBackgroundDrawable(final Context c, final BackgroundStyle style, int height)
	{
		Resources resources = c.getResources();
		Drawable drawable = null;
		
		switch (style)
		{
			case Error:
				// A variable declared in a case (colors, gradient and sDrawable here, position and
				// paint further down) is in scope for the rest of the switch, so later cases only
				// assign it; moving or deleting a declaring case means moving its declarations
				// too.
				int[] colors = new int[] { 0xFFE1151E, 0xFFA5030A };
				LinearGradient gradient =
						new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
				ShapeDrawable sDrawable = new ShapeDrawable(new RectShape());
				drawable = sDrawable;
				sDrawable.getPaint().setShader(gradient);
				
				break;
				
			case HeaderDark:
				colors = new int[] { 0xFF687B95, 0xFF1D3A62, 0xFF0B2A55, 0xFF0B2A55 };
				// Two stops at 0.5 make a hard edge: with height 40, the first two colors blend
				// over y 0 to 20, then the last two equal colors fill y 20 to 40 as one flat band.
				float[] position = new float[] { 0.0f, 0.5f, 0.5f, 1.0f };
				gradient = new LinearGradient(0, 0, 0, height, colors, position, Shader.TileMode.CLAMP);
				sDrawable = new ShapeDrawable(new RectShape());
				drawable = sDrawable;
				sDrawable.getPaint().setShader(gradient);
				break;
				
			case HeaderBright:
				int[] gradientColors = new int[] { Color.rgb(102, 153, 207), Color.rgb(71, 131, 194) };
				int[] gradientColorsTop = new int[]
				{ Color.rgb(38, 96, 159), Color.rgb(178, 204, 231) };
				int[] gradientColorBottom = new int[] { Color.rgb(38, 96, 159) };
				drawable = new GradientDrawableWithLines(GradientDrawable.Orientation.TOP_BOTTOM, gradientColors, gradientColorsTop, gradientColorBottom);
				break;
				
			case ButtonDefault:
				colors = new int[] { 0xFF5093CD, 0xFF124A88 };
				gradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
				// Null inset and inner radii give a solid rounded rectangle with no hole cut out.
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				Paint paint = sDrawable.getPaint();
				paint.setShader(gradient);
				paint.setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			case Button:
				colors = new int[] { 0xFF8B909A, 0xFF263041 };
				gradient = new LinearGradient(0, 0, 0, height, colors, null, Shader.TileMode.CLAMP);
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				paint = sDrawable.getPaint();
				paint.setShader(gradient);
				paint.setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			case Address:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.dock, null);
				break;
				
			case HeaderFiltered:
				colors = new int[] { 0xFFFFF9E7, 0xFFFFE392, 0xFFFDD665, 0xFFFDD665 };
				position = new float[] { 0.0f, 0.5f, 0.5f, 1.0f };
				gradient = new LinearGradient(0, 0, 0, height, colors, position, Shader.TileMode.CLAMP);
				sDrawable = new ShapeDrawable(new RectShape());
				drawable = sDrawable;
				sDrawable.getPaint().setShader(gradient);
				break;
				
			case HeaderError:
				// This case uses a flat paint color from ColorManager instead of a shader, so
				// height has no effect on it.
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				sDrawable.getPaint().setColor(ColorManager.ColorPrimaryDark);
				sDrawable.getPaint().setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			case HeaderToolbar:
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				sDrawable.getPaint().setColor(ColorManager.ColorPrimary);
				sDrawable.getPaint().setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			case Dashboard:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.dash_bg_ns, null);
				break;
				
			case YellowBackground:
				drawable = new YellowBackgroundDrawable();
				break;
				
			case GradientBlueBackground:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.geo_bg, null);
				break;
				
			case GradientBrightBackground:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.quick_filtr_bg, null);
				break;
				
			case GradientGreyBackground:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.lokalne_bg, null);
				break;
				
			case AddressOld:
				// This corner radius is scaled with scalePixelLength, unlike the dip-scaled
				// Corners used by the shape cases.
				float roundRect = DisplayMeasure.getInstance().scalePixelLength(10);
				colors = new int[] { 0xFFDEE1E7, 0xFFFFFFFF };
				GradientDrawable gDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
				drawable = gDrawable;
				gDrawable.setCornerRadius(roundRect);
				break;
				
			case Frame:
				drawable = ResourcesCompat.getDrawable(resources, R.drawable.clear_frame, null);
				break;
				
			case GradientBlueBrightBackgroud:
				colors = new int[] { 0xFFDAECFF, 0xFFE9F2FC, };
				// BOTTOM_TOP orientation puts the first color at the bottom edge.
				drawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
				break;
				
			case WaproGray:
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				paint = sDrawable.getPaint();
				paint.setColor(ColorManager.BackgroundHeaderColor);
				paint.setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			case WaproWhite:
				sDrawable = new ShapeDrawable(new RoundRectShape(Corners, null, null));
				paint = sDrawable.getPaint();
				// The fill color is read from resources on each call, while the other flat-color
				// cases read ColorManager fields.
				paint.setColor(resources.getColor(R.color.listviewbackground));
				paint.setStrokeWidth(Stroke);
				drawable = sDrawable;
				break;
				
			default:
				drawable = null;
				break;
		}
		
		return drawable;
	}
	
	/**
	 * These are the fallback margins used when getCustomBackgroundDrawable receives null:
	 * MARGIN_SIDE for left and right, MARGIN for top and bottom.
	 */
	public static final float MARGIN = DisplayMeasure.getInstance().scalePixelLength(2);
	public static final float MARGIN_SIDE = DisplayMeasure.getInstance().scalePixelLength(1);
	
	/**
	 * Starts from the normal background, the default border and black text, then overrides by
	 * state; a null state, or any state not tested below, keeps those defaults. Disabled changes
	 * only the background and the text, and keeps the default border. Invalid, Selected and Valid
	 * each set border and text to one shared color.
	 */
	public static Drawable getCustomBackgroundDrawable(Context context, ControlState state,
			Float leftRightMargin,
			Float topDownMargin)
	{
		Resources res = context.getResources();
		
		int background = res.getColor(R.color.textBoxBackgroundNormal);
		int borderColor = res.getColor(R.color.textBoxBorderDefault);
		int textColor = Color.BLACK;
		
		if (state == ControlState.Disabled)
		{
			background = res.getColor(R.color.textBoxBackgroundDisabled);
			textColor = res.getColor(R.color.textBoxBorderDefault);
		}
		else if (state == ControlState.Invalid)
		{
			borderColor = res.getColor(R.color.textBoxBorderError);
			textColor = res.getColor(R.color.textBoxBorderError);
		}
		else if (state == ControlState.Selected)
		{
			borderColor = res.getColor(R.color.textBoxBorderFocused);
			textColor = res.getColor(R.color.textBoxBorderFocused);
		}
		else if (state == ControlState.Valid)
		{
			borderColor = res.getColor(R.color.textBoxBorderOK);
			textColor = res.getColor(R.color.textBoxBorderOK);
		}
		
		// A non-null margin applies to both sides of its axis; for example, leftRightMargin 6f
		// sets left and right to 6, while a null topDownMargin leaves top and bottom at MARGIN.
		return new CustomRoundDrawable(
				borderColor, 
				2, 
				background, 
				4,
				textColor, 
				(leftRightMargin != null ? leftRightMargin : MARGIN_SIDE),//left 
				(leftRightMargin != null ? leftRightMargin : MARGIN_SIDE),//right 
				(topDownMargin != null ? topDownMargin : MARGIN),//top
				(topDownMargin != null ? topDownMargin : MARGIN));//down
	}
}
