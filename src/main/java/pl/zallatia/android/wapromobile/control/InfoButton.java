/*
 * Provides a clickable image button that opens an information dialog showing a stored message when
 * tapped. Each constructor calls initialize, which loads five state images from resources,
 * combines them through ViewStateFactory into one image, sets wrap-content layout and attaches the
 * click listener. The message comes from setInfoMessage and is read only at click time, so it can
 * be changed after the button is built.
 */
package pl.zallatia.android.wapromobile.control;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.ViewStateFactory;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import pl.zallatia.android.wapromobile.R;

public class InfoButton extends ImageView
{
	private Drawable _normal;
	private Drawable _pressed;
	private Drawable _selected;
	private Drawable _disabled;
	private Drawable _disabledSelected;
	
	private String _infoMessage;
	
	/**
	 * Errors raised while showing the dialog go to ExceptionHandler instead of escaping the click
	 * callback.
	 */
	private final View.OnClickListener _clickListener = new View.OnClickListener()
	{	
		@Override
		public void onClick(View v)
		{
			try
			{
				showDialog();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};
	
	public InfoButton(Context context)
	{
		super(context);
		initialize();
	}
	
	public InfoButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}
	
	public InfoButton(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
        initialize();
	}

	private void initialize()
	{
		initializeDrawables();
		
		Drawable drawable =
				ViewStateFactory.createStates(_normal, _pressed, _selected, _disabled, _disabledSelected);
		setImageDrawable(drawable);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setClickable(true);
		setOnClickListener(_clickListener);
	}
	
	/**
	 * Each image is loaded only while its field is still null, so a repeated call keeps the images
	 * already set.
	 */
	private void initializeDrawables()
	{
		Context context = getContext();
		Resources resources = context.getResources();
		
		if (_normal == null)
		{
			_normal = resources.getDrawable(R.drawable.i_normal);
		}
				
		if (_pressed == null)
		{
			_pressed = resources.getDrawable(R.drawable.i_pressed);
		}
		
		if (_selected == null)
		{
			_selected = resources.getDrawable(R.drawable.i_selected);	
		}
		
		if (_disabled == null)
		{
			_disabled = resources.getDrawable(R.drawable.i_disable);
		}
		
		if (_disabledSelected == null)
		{
			_disabledSelected = resources.getDrawable(R.drawable.i_disable_selected);
		}
	}
	
	public void setInfoMessage(String infoMessage)
	{
		_infoMessage = infoMessage;
	}
	
	/**
	 * The message is null when setInfoMessage was never called.
	 */
	protected void showDialog() throws Exception
	{
		InfoDialog.showDialog(getContext(), _infoMessage);
	}
}
