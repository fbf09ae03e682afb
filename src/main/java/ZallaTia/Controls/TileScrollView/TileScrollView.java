/*
 * Pages a flat list of tile views horizontally, one GridView per page, inside a ViewAnimator.
 * Every page's TileScrollViewAdapter reads a slice of the same _elements list. onMeasure works out
 * how many tiles fit per page. Adding, removing and re-measuring all post reorganize, which adds
 * or trims pages and re-points each adapter's slice. A horizontal swipe flips pages, and the
 * scroll bar tracks the page index. Hard enable and visible values lock the state against ordinary
 * setEnabled and setVisible calls.
 */
package ZallaTia.Controls.TileScrollView;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TileScrollView extends ViewAnimator implements IControl, IControlContainer, IMenuSupport{

	
	/**
	 * Per instance, so each TileScrollView keeps its own grid capacity.
	 */
	private int _elementsInGrid;

	private static final int DefaultElementHeight = DisplayMeasure.getInstance().scalePixelLength(117);
	private static final int DefaultElementWidth = DisplayMeasure.getInstance().scalePixelLength(77);
	private static final int MenuControl = 1;
	/**
	 * Static, so every instance shares the value written by the most recently constructed one.
	 */
	private static int _touchSlop;

	private int _elementHeight;
	private int _elementWidth;
	private int _columnSpacing;
	private int _rowSpacing;
	private int _columnsAmount;

	private List<View> _elements;

	private List<View> _otherElements;
	
	private float _slideStartPosition;
	
	/**
	 * Kept because new GridView pages and the view configuration are created from it.
	 */
	private final Context _context;
	private final UUID _guid = UUID.randomUUID();
	private IControl.OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private IControl.OnEnabledChanged _enabledChanged = null;
	
	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
	private boolean _canBeEnabled;

	public TileScrollView(Context context){
		super(context);
		_rowSpacing = DisplayMeasure.getInstance().scalePixelLength(17);
		_columnSpacing = DisplayMeasure.getInstance().scalePixelLength(24);
		_context = context;
		_canBeEnabled = true;
		
		initialize();
	}

	public TileScrollView(Context context, final AttributeSet attrs){
		super(context, attrs);
		_rowSpacing = DisplayMeasure.getInstance().scalePixelLength(17);
		_columnSpacing = DisplayMeasure.getInstance().scalePixelLength(24);
		_context = context;
		_canBeEnabled = true;
		
		initialize();
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo controlLayoutInfo) throws LibraryException{
		// A non-View control gets null here and is still wrapped by ControlExtension.
		final View child = control instanceof View ? (View)control : null;

		ViewGroup.LayoutParams params = child != null ? child.getLayoutParams() : null;
		// GridView children need AbsListView params, so existing params are replaced with ones
		// sized to a tile.
		if(params != null)
			child.setLayoutParams(new AbsListView.LayoutParams(_elementWidth, _elementHeight));

		// A position id routes the control to inner slots such as the menu; otherwise it is
		// wrapped and appended as a tile.
		final Integer index = controlLayoutInfo.getLayoutPositionId();
		if(index != null)
			addInnerControl(index, control);
		else{
			final View view = ControlExtension.createExtendedView(getContext(), child);
			_elements.add(view);
		}
		
		// Posted rather than called directly, so pages are rebuilt on the UI thread after the
		// current call and layout pass.
		post(new Runnable() {
			public void run() {
				reorganize();
			}
		});
	}

	private void addInnerControl(final int controlId, final IControl control) throws LibraryException{
		// Only MenuControl (1) is accepted; any other id raises a LibraryException with a
		// translated message.
		switch(controlId){
			case MenuControl:{
				final MenuItem menuItem = (MenuItem)control;
				_menuItems.add(menuItem);
				menuItem.setParent(this);
				break;
			}
			default:
				throw new LibraryException(Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
		}
	}

	public void clear(){
		// No reorganize is posted here, so the page count changes only at the next reorganize.
		_elements.clear();
	}

	@Override
	protected int computeHorizontalScrollExtent(){
		return super.computeHorizontalScrollExtent();
	}

	@Override
	protected int computeHorizontalScrollOffset(){
		// The offset and range below make the scroll bar thumb mark the shown page: with 3 pages
		// of width 400, the range is 1200 and page 1 sits at offset 400.
		int width = getWidth();
		int current = getDisplayedChild();
		return current * width;
	}
	@Override
	protected int computeHorizontalScrollRange(){
		int width = getWidth();
		int gridCount = getChildCount();
		return width * gridCount;
	}

	@Override 
	public boolean dispatchTouchEvent(MotionEvent ev){
		final int action = ev.getAction();
		// The down position is the baseline for measuring the swipe when the finger lifts.
		if(action == MotionEvent.ACTION_DOWN)
			_slideStartPosition = (int)ev.getX();
		else if(action == MotionEvent.ACTION_UP){
			final float distance = ev.getX() - _slideStartPosition;
			// Movements within the touch slop count as taps and do not flip pages; from x 300 to
			// 150 the distance is -150, which is a leftward swipe and shows the next page.
			if(Math.abs(distance) > _touchSlop){
				if(distance < 0)
					showNext();
				else
					showPrevious();
			}
		}
		// The event is always passed on, so the tiles in the grid still receive their taps.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public Unit getControlHeight(){
		// Measured pixels are converted to dip units; this is 0 before the first measure.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent(){
		IControl result = null;
		ViewParent parent = getParent();
		if(parent instanceof IControl)
			result = (IControl)parent;
		return result;
	}

	@Override
	public Unit getControlWidth(){
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<MenuItem> getMenuItems(){
		return _menuItems;
	}

	@Override
	public Unit getMinHeightAsUnit(){
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit(){
		return _minWidth;
	}
	
	@Override
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public Object getValue(){
		return _value;
	}

	private void initialize(){
		_elements = new ArrayList<View>();

		_otherElements = new ArrayList<View>();
		
		// Measuring all children, not just the shown page, keeps the ViewAnimator's size stable
		// when pages change.
		setMeasureAllChildren(true);

		initializeScrollbar(_context);
		
		_elementWidth = DefaultElementWidth;
		_elementHeight = DefaultElementHeight;

		final ViewConfiguration configuration = ViewConfiguration.get(_context);
		// Used by dispatchTouchEvent to tell a swipe from a tap.
		_touchSlop = configuration.getScaledTouchSlop();
	}
	
	private void initializeScrollbar(final Context context){
		int[] attrs = R.styleable.OrigView;
		// The scroll bar attributes come from the library's own styleable, because a ViewAnimator
		// does not set up scroll bars by itself.
		TypedArray a = context.obtainStyledAttributes(null, attrs);
		initializeScrollbars(a);
		a.recycle();
		setHorizontalScrollBarEnabled(true);
		setScrollbarFadingEnabled(false);
		// Without this, the ViewGroup would skip drawing and the scroll bar would not appear.
		setWillNotDraw(false);
	}
	
	public boolean isVisible(){
		return getVisibility() == View.VISIBLE;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// With the unscaled defaults and a width of 400, each column takes 77+24=101 px, so 3
		// columns fit.
		int columns = getMeasuredWidth() / (_elementWidth + _columnSpacing);
		int height = getMeasuredHeight();
		int rows = height / _elementHeight;
		// Rows start at height/tileHeight and drop until the tiles plus the gaps between them fit.
		// At a height of 500, 4 rows need 4*134-17=519, so the loop settles on 3 rows, which need
		// 385.
		while(height < rows * (_elementHeight + _rowSpacing) - _rowSpacing)
			--rows;
		int elements = columns * rows;
		// Pages are rebuilt only when the capacity or column count changes, so repeated measures
		// with the same size cost nothing.
		if(elements != _elementsInGrid || columns != _columnsAmount){
			_elementsInGrid = elements;
			_columnsAmount = columns;
			
			post(new Runnable() {
				public void run() {
					reorganize();
				}
			});
		}
	}

	@Override
	public void removeControl(IControl control){
		// A menu item leaves the menu; a control wrapped by ControlExtension is removed together
		// with its wrapper.
		if(!_elements.remove(control) && !_menuItems.remove(control))
			_elements.remove(((View)control).getParent());
		post(new Runnable() {
			public void run() {
				reorganize();
			}
		});
	}

	private void reorganize(){
		// Before the first measure the capacity is 0, so this skips the division by zero in the
		// page count.
		if(_elementsInGrid <= 0)
			return;
		// This is a ceiling division: 20 tiles at 9 per page gives (20+8)/9 = 3 pages, and 0 tiles
		// gives 0 pages, which removes every page.
		int needed = (_elements.size() + _elementsInGrid - 1) / _elementsInGrid;
		int gridCount = getChildCount();
		if(_otherElements.size() > 0)
			++needed;
		// Trailing pages are dropped when fewer are needed; new pages are appended with their own
		// adapter over the shared list.
		if(needed < gridCount)
			removeViews(needed, gridCount - needed);
		else{
			for(int i = gridCount; i < needed; ++i){
				GridView grid = new GridView(_context);
				grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
				addView(grid);
				grid.setGravity(Gravity.CENTER);
				grid.setNumColumns(_columnsAmount);
				grid.setHorizontalSpacing(_columnSpacing);
				grid.setVerticalSpacing(_rowSpacing);
				// This start is provisional, since the loop below sets every page's slice again.
				grid.setAdapter(new TileScrollViewAdapter(_elements, i * _elementsInGrid, _elementsInGrid));
			}
		}
		gridCount = needed;
		// When _otherElements is non-empty, page 0 is reset to start at 0 and the tile slices
		// begin one page later.
		int firstElement = _otherElements.size() == 0 ? 0 : 1;  
		if(_otherElements.size() != 0){
			GridView grid = (GridView)getChildAt(0);
			TileScrollViewAdapter adapter = (TileScrollViewAdapter)grid.getAdapter();
			grid.setGravity(Gravity.CENTER);
			grid.setNumColumns(_columnsAmount);
			grid.setHorizontalSpacing(_columnSpacing);
			grid.setVerticalSpacing(_rowSpacing);			
			adapter.setStartAndAmount(0, _elementsInGrid);
		}
		for(int i = firstElement; i < gridCount; ++i){
			GridView grid = (GridView)getChildAt(i);
			TileScrollViewAdapter adapter = (TileScrollViewAdapter)grid.getAdapter();
			grid.setGravity(Gravity.CENTER);
			grid.setNumColumns(_columnsAmount);
			grid.setHorizontalSpacing(_columnSpacing);
			grid.setVerticalSpacing(_rowSpacing);
			// Page i shows tiles from (i - firstElement) * capacity; with 9 per page, page 2
			// starts at tile 18.
			adapter.setStartAndAmount((i - firstElement) * _elementsInGrid, _elementsInGrid);
		}
	}

	/**
	 * The new spacing and tile sizes take effect at the next onMeasure and reorganize; a null
	 * Integer throws on unboxing.
	 */
	public void setColumnSpacing(final Integer value){
		_columnSpacing = value;
	}

	public void setElementHeight(final int height){
		_elementHeight = height;
	}

	public void setElementWidth(final int width){
		_elementWidth = width;
	}
	
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	private boolean _enabled = true;
	
	@Override
	public void setEnabled(boolean enabled) {
		// While a hard value is set, requests are ignored and are not remembered either.
		if(_hardEnabled == null){
			// The requested state is stored so setCanBeEnabled can restore it later.
			_enabled = enabled;
			if(_canBeEnabled)
				enable(enabled);
		}
	}

	@Override
	public void setMinHeight(Unit minHeight){
		_minHeight = minHeight;
		// minHeight must be non-null; its length is scaled to pixels for the view's minimum.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth){
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}
	
	@Override
	public void setOnEnabledChanged(OnEnabledChanged actionOnEnabledChanged) {
		_enabledChanged = actionOnEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged){
		_visibleChanged = visibleChanged;
	}

	public void setRowSpacing(final Integer value){
		_rowSpacing = value;
	}

	@Override
	public void setValue(Object value){
		_value = value;
	}

	@Override
	public void setVisible(boolean visible){
		Boolean hardVisible = _hardVisible;
		try {
			// While a hard value is set, requests are dropped and the listener is not told.
			if (hardVisible == null) {
				if (visible) {
					setVisibility(View.VISIBLE);
				} else {
					// GONE rather than INVISIBLE, so the view also gives up its layout space.
					setVisibility(View.GONE);
				}
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			}
		} catch (Exception ex) {
			// Failures in the listener are handed to the shared handler instead of reaching the
			// caller.
			ExceptionHandler.handleException(ex);
		}
	}

	@Override
	public void showNext(){
		int currentViewIdx = getDisplayedChild();
		// ViewAnimator would wrap from the last page to the first; this clamp stops at the ends.
		if(currentViewIdx < getChildCount() - 1){
			super.showNext();
		}
	}

	@Override
	public void showPrevious(){
		int currentViewIdx = getDisplayedChild();
		if(currentViewIdx > 0){
			super.showPrevious();
		}
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		return null;
	}

	@Override
	public void setHardEnabled(Boolean enabled) {
		// The lock is cleared first so the following setEnabled call goes through, and then it is
		// set; null just releases the lock without changing the state.
		_hardEnabled = null;
		if(enabled != null)
			setEnabled(enabled);
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// The same unlock, apply, relock order as setHardEnabled.
		_hardVisible = null;
		if(visible != null)
			setVisible(visible);
		_hardVisible = visible;
	}

	@Override
	public void setCanBeEnabled(boolean value) {
		_canBeEnabled = value;
		// Restores the last requested state, or forces the view off while enabling is disallowed.
		if(_canBeEnabled)
			enable(_enabled);
		else
			enable(false);
	}
	
	private void enable(boolean enabled){
		// Calls super directly so the hard lock checked in setEnabled does not block it.
		super.setEnabled(enabled);
		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enabled);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
}
