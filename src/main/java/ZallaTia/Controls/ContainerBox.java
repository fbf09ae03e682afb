package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kontrolka - pojemnik
 */
public class ContainerBox extends LinearLayout implements IControl, IControlContainer,
		IMenuSupport, IMargin {

	/**
	 * Identyfikator kontrolki
	 */
	private final UUID _guid = UUID.randomUUID();

	/**
	 * Zdarzenie zmiany widoczności pojemnika
	 */
	private OnVisibleChanged _visibleChanged = null;

	/**
	 * Minimalna zdefiniowana wysokość kontrolki
	 */
	private Unit _minHeight = null;

	/**
	 * Minimalna szerokość kontrolki
	 */
	private Unit _minWidth = null;

	/**
	 * Wartość przypisana do kontrolki
	 */
	private Object _value = null;

	/**
	 * Zdarzenie zmiany dostępności kontrolki
	 */
	private OnEnabledChanged _enabledChanged = null;

	/**
	 * Kolekcja stworzonych elementów menu w kontenerze
	 */
	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

	/**
	 * Czy kontrolka ma wyłączoną zmianę dostępności
	 */
	private Boolean _hardEnabled = null;

	/**
	 * Czy kontrolka ma wyłączoną zmianę widoczności
	 */
	private Boolean _hardVisible = null;

	/**
	 * Margines
	 */
	private OffsetValue _margin;

	/**
	 * Żądana dostępność kontrolki
	 */
	private boolean _enabled = true;

	/**
	 * Konstruktor domyślny
	 */
	public ContainerBox(Context context)
	{
		super(context);
	}

	public ContainerBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo controlLayoutInfo)
			throws LibraryException
	{
		// The control must be a View. Any other IControl fails here with ClassCastException.
		View controlView = (View) control;
		// The view actually added is the one returned for this box's current orientation, and it
		// need not be the control itself.
		View view = ControlExtension
				.createExtendedView(getContext(), controlView, getOrientation());
		addView(view);
	}

	@Override
	public void clear()
	{
		removeAllViews();
	}

	@Override
	public Unit getControlHeight()
	{
		// The measured height is zero before the first measure pass.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	/**
	 * Wykonuje zapytanie o kontrolkę nadrzędną
	 */
	public IControl getControlParent()
	{
		// This is null when the box is detached or its parent is not an IControl.
		IControl result = null;
		ViewParent parent = this.getParent();
		if (parent instanceof IControl)
			result = (IControl) parent;
		return result;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	/**
	 * Wykonuje zapytanie o id kontrolki
	 */
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	@Override
	/**
	 * Zwraca czy obiekt jest widoczny
	 */
	public boolean isVisible()
	{
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public void removeControl(IControl control)
	{
		// A control wrapped by ControlExtension is removed together with its wrapper.
		removeView(ControlExtension.extendedViewIn(this, (View) control));
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// Once setHardEnabled has stored a value, ordinary calls are ignored completely, including
		// the requested state.
		if (_hardEnabled == null)
		{
			_enabled = enabled;
			// While setCanBeEnabled(false) is in force, the request is only remembered in
			// _enabled. It is applied when enabling is allowed again.
			if (_canBeEnabled)
			{
				enable(enabled);
			}
		}
	}

	private boolean _canBeEnabled = true;

	@Override
	public void setMinHeight(Unit minHeight)
	{
		this._minHeight = minHeight;
		// The length is read from minHeight, so null fails here. The Unit is stored as given, and
		// only the view minimum gets the scaled value.
		setMinimumHeight(DisplayMeasure.getInstance()
				.scalePixelLength(this._minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth)
	{
		this._minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(this._minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledChanged)
	{
		this._enabledChanged = enabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged)
	{
		this._visibleChanged = visibleChanged;
	}

	@Override
	public void setValue(Object value)
	{
		this._value = value;
	}

	@Override
	public void setVisible(boolean visible)
	{
		// The same rule as setEnabled applies: a hard visibility value blocks later calls. Passing
		// false uses GONE, so a hidden box takes no layout space.
		Boolean hardVisible = this._hardVisible;
		try
		{
			if (hardVisible == null)
			{
				if (visible)
					setVisibility(View.VISIBLE);
				else
					setVisibility(View.GONE);

				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(visible);
			}
		} catch (Exception ex)
		{
			// Exceptions from the listener are passed to ExceptionHandler and not propagated to
			// the caller.
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	/**
	 * Wykonuje zapytanie o kolekcję stworzonych elementów menu w kontenerze
	 */
	public List<MenuItem> getMenuItems()
	{
		return _menuItems;
	}

	@Override
	/**
	 * Wykonuje zapytanie o zdarzenie zmiany stanu kontrolki kontenera
	 */
	public OnActivityStateChanged getOnActivityStateChanged()
	{
		return null;
	}

	@Override
	/**
	 * Włącza/wyłącza zmianę dostępności kontrolki
	 */
	public void setHardEnabled(Boolean enabled)
	{
		// Order matters. _hardEnabled is cleared and the state applied before the new value is
		// stored, because setEnabled does nothing while that field is non-null.
		_hardEnabled = null;
		if (enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	/**
	 * Włącza/wyłącza zmianę widoczności kontrolki
	 */
	public void setHardVisible(Boolean visible)
	{
		// The same order as setHardEnabled applies. Visibility is set first, because setVisible is
		// ignored while _hardVisible is set.
		_hardVisible = null;
		if (visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	/**
	 * Definiuje margines
	 */
	public void setMargin(OffsetValue margin)
	{
		_margin = margin;
	}

	@Override
	/**
	 * Ustawia parametry layoutu
	 */
	public void setLayoutParams(ViewGroup.LayoutParams params)
	{
		// The margin only reaches params passed in after setMargin. Calling setMargin alone leaves
		// the current params unchanged.
		if (_margin != null && (params instanceof MarginLayoutParams))
		{
			MarginLayoutParams marginParams = (MarginLayoutParams) params;
			marginParams.setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(),
					_margin.getBottom());
		}
		super.setLayoutParams(params);
	}

	/**
	 * Metoda sytuacji ustawiania dostępności elementu
	 */
	@Override
	public void setCanBeEnabled(boolean value)
	{
		this._canBeEnabled = value;

		// Re-enabling restores the last state requested through setEnabled, which may be false.
		if (this._canBeEnabled)
			enable(this._enabled);
		else
			enable(false);
	}

	/**
	 * Włącza/wyłącza dostepność kontrolki
	 * @param enabled jest aktywna
	 */
	private void enable(boolean enabled)
	{
		// This calls the LinearLayout version directly, bypassing the hard-enabled check in the
		// override. The listener is told about every state actually applied.
		super.setEnabled(enabled);

		try
		{
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		} catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
}
