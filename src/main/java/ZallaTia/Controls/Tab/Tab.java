/*
 * Builds a tab control on top of the platform TabHost. A vertical layout holds a strip of tab
 * indicators inside a scroll view and a frame for page content. addPage registers each TabPage
 * with TabFactory, which serves the page content, and gets its indicator view from TabPageFactory.
 * On each tab change, the TabHost listener scrolls the strip, recolours toggle buttons, notifies
 * selection listeners, sets the window title and hides the keyboard. Swipes on the frame move to
 * the next or previous visible tab. Enabled and visible state can be locked by the hard setters.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.CircleProgress;
import ZallaTia.Controls.Settings.TabSettings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tab extends LinearLayout implements IControl, IControlContainer,
		IMenuSupport, IMargin {

	/**
	 * Light grey fill for the content frame, applied again by setHideBackground(false).
	 */
	private static final int _backgroundColor = Color.rgb(242, 243, 244);

	/**
	 * Pixel height of the strip in BottomTabs style, scaled from 61 by DisplayMeasure once when
	 * the class loads.
	 */
	private static final int BottomTabsHeight = DisplayMeasure.getInstance().scalePixelLength(61);

	/**
	 * Scaled padding used both above and below the tab widget in ToggleButtons style.
	 */
	private static final int ToggleButtonsPadding = DisplayMeasure.getInstance().scalePixelLength(6);

	private TabHost _tabHost;
	private TabWidget _tabWidget;
	/**
	 * Keeps pages keyed by their indicator and acts as the content factory of every TabSpec; its
	 * indicator and view lists are what removeControl rebuilds the tabs from.
	 */
	private TabFactory _factory;
	private TabPageFactory _tabPageFactory;
	private CircleProgress _circleProgress;
	/**
	 * Only one of the two scroll views is created, chosen by _tabsScrollOrientation during
	 * initialization.
	 */
	private HorizontalScrollView _horizontalScrollView;
	private ScrollView _verticalScrollView;
	private TabFrameLayout _frameLayout;
	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
	private LinearLayout _tabsLayout;
	protected InputMethodManager _inputMethodManager;
	private LinearLayout _tabHostLayout;
	private OffsetValue _margin;

	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	/**
	 * Created on the first addOnSelectedChanged; null means no listener was ever added.
	 */
	private List<OnSelectedChanged> _selectedChangedCollection = null;
	private OnEnabledChanged _enabledChanged = null;

	/**
	 * Steps run in a fixed order: scroll, recolour, record the tag, notify, set up the page, hide
	 * the keyboard. _lastSelectedPosition is written last so that the check before notifying still
	 * sees the previous tab. Any exception goes to ExceptionHandler instead of escaping into
	 * TabHost.
	 */
	private final TabHost.OnTabChangeListener _itemClick = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String tabId) {
			try {
				ensureTabIsVisible(tabId);

				if (_tabsStyle == TabsStyle.ToggleButtons)
					setButtonTextColor();

				_currentSelectedPosition = tabId;
				// Listeners run only when the tag differs from the last one, so selecting the same
				// tab again does not notify; before any change the last tag is "", so the first
				// real tag always notifies.
				if (_selectedChangedCollection != null && !tabId.equals(_lastSelectedPosition))
					for (OnSelectedChanged element : _selectedChangedCollection)
						element.selectedChanged();
				setupPageAfterSwitch();
				hideKeyboard();
				_lastSelectedPosition = tabId;
			} catch (Exception excep) {
				ExceptionHandler.handleException(excep);
			}
		}
	};

	private String _lastSelectedPosition = "";
	private String _currentSelectedPosition = "";
	private TabsStyle _tabsStyle = TabsStyle.Normal;
	private Header _header = null;
	/**
	 * 0 puts the strip in a HorizontalScrollView, any other value in a vertical ScrollView.
	 */
	private int _tabsScrollOrientation = 0;
	private boolean _bottomTabs = false;

	private Float _weight = null;

	/**
	 * While either hard value is non-null, setEnabled or setVisible returns without doing
	 * anything.
	 */
	private Boolean _hardEnabled = null;

	private Boolean _hardVisible = null;

	/**
	 * _enabled remembers the last requested state, so setCanBeEnabled(true) can restore it after a
	 * forced disable.
	 */
	private boolean _canBeEnabled = true;
	private boolean _enabled = true;

	public Tab(Context context) {
		super(context);
		initialize();
	}

	public Tab(Context context, int tabsScrollOrientation) {
		super(context);
		// Assigned before initialize, which reads it to choose the scroll view and where the
		// widget goes.
		_tabsScrollOrientation = tabsScrollOrientation;
		initialize();
	}

	public Tab(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public Tab(Context context, boolean hasHeader) {
		super(context);
		initialize(hasHeader);
	}

	/**
	 * The context must be an Activity because of the casts. When the action bar is showing, only
	 * its custom view's text is set, and nothing happens if it has no custom view; otherwise the
	 * activity title is set in white.
	 */
	protected void setWindowTitle(String title) {
		ActionBar actionBar = ((Activity) getContext()).getActionBar();
		if ((actionBar != null) && (actionBar.isShowing())) {
			if (actionBar.getCustomView() != null)
				((TextView) (actionBar.getCustomView().findViewById(R.id.actionBarLeftTextView))).setText(title);
		} else {
			((Activity) getContext()).setTitleColor(Color.WHITE);
			((Activity) getContext()).setTitle(title);
		}
	}

	@Override
	public void setHorizontalScrollBarEnabled(boolean horizontalScrollBarEnabled) {
		super.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
		// Forwarded so the content frame follows the same setting as this view.
		_frameLayout.setHorizontalScrollBarEnabled(horizontalScrollBarEnabled);
	}

	/**
	 * Every indicator view must be a Label. The selected index gets blue and all others black;
	 * with three tabs and tab 1 current, only index 1 turns blue.
	 */
	protected void setButtonTextColor() {
		int selectedTab = _tabHost.getCurrentTab();
		int tabsCount = _tabWidget.getChildCount();

		for (int i = 0;i<tabsCount;i++)
		{
			Label textView = (Label)_tabWidget.getChildAt(i);
			int color = Color.rgb(0, 0, 0);

			if (i == selectedTab)
				color = Color.rgb(22, 77, 138);

			textView.setTextColor(color);
		}
	}
	
	/**
	 * The existing params object of each indicator is changed in place, not replaced.
	 */
	public void setTabWidthForText()
	{
		int tabsCount = _tabWidget.getChildCount();
		for (int i = 0; i < tabsCount; i++)
		{
			Label textView = (Label)_tabWidget.getChildAt(i);
			ViewGroup.LayoutParams params = textView.getLayoutParams();
			params.width = LayoutParams.WRAP_CONTENT;
		}
	}

	/**
	 * Works from the current tab view rather than the tag. If the tab's left edge is past half of
	 * this control's width, the scroll puts the tab's centre in the middle; otherwise it scrolls
	 * to 0. Example: width 400, tab left 300 and width 100 give right 400, so 400 - 200 - 50 =
	 * 150.
	 */
	protected void ensureTabIsVisible(String tabId) {
		View tabView = _tabHost.getCurrentTabView();
		int tabPosition = tabView.getRight();
		int tabLeft = tabView.getLeft();
		int tabTop = tabView.getTop();
		int tabWidth = tabView.getWidth();
		int desiredPosition = 0;
		int width = getWidth();
		int halfWidth = width / 2;
		int halfTabWidth = tabWidth / 2;

		if (tabLeft >= 0)
			if (tabLeft > halfWidth)
				desiredPosition = tabPosition - halfWidth - halfTabWidth;

		if (_tabsScrollOrientation == 0)
			_horizontalScrollView.smoothScrollTo(desiredPosition, tabTop);
		else
			_verticalScrollView.smoothScrollTo(desiredPosition, tabTop);
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
			throws Exception {
		// A position id routes the control to the inner slots; without one, the control must be a
		// TabPage and is added under its own indicator.
		Integer layoutPositionId = layoutInfo.getLayoutPositionId();
		if (layoutPositionId != null)
			addInnerControl(layoutPositionId.intValue(), control);
		else {
			TabPage page = (TabPage) control;
			addPage(page.getIndicator(), page);
		}
	}

	/**
	 * The only inner position id this control accepts.
	 */
	private static final int MenuControl = 1;

	private void addInnerControl(int layoutPositionId, IControl control)
			throws LibraryException {
		switch (layoutPositionId) {
		case MenuControl:
			MenuItem menuItem = (MenuItem) control;
			_menuItems.add(menuItem);
			// Links the menu item back to this tab as its parent.
			menuItem.setParent(this);
			break;
		default:
			// Any other position id ends in a LibraryException with a message from the dictionary.
			throw new LibraryException(Dictionary
					.getInstance()
					.translate(
							"cfea9752-8b02-406d-b93a-86502e5cfc8b",
							"Nieznany indeks kontrolki wewn\u0119trznej.",
							ContextType.Error));
		}

	}

	/**
	 * The indicator string is both the TabHost tag and the factory key. The returned index is the
	 * last child position, so with two tabs already present the new one gets 2.
	 */
	public int addPage(String indicator, TabPage content) throws Exception {
		_factory.addPage(indicator, content);

		TabHost.TabSpec tab = _tabHost.newTabSpec(indicator);
		tab.setContent(_factory);
		tab.setIndicator(indicator);

		// This view-based indicator is the one the tab shows, since TabSpec keeps the last
		// indicator it was given.
		tab.setIndicator(_tabPageFactory.getPageView(_tabsStyle, content));

		_tabHost.addTab(tab);

		return _tabWidget.getChildCount() - 1;
	}

	@Override
	public void clear() {
		// The factory is cleared together with the tabs so that pages and tabs stay in step.
		_factory.clear();
		_tabHost.clearAllTabs();
	}

	@Override
	public Unit getControlHeight() {
		// The measured pixel height is converted back to dip; it is 0 before the first measure
		// pass.
		int height = DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight());
		return new Unit(height);
	}

	@Override
	public IControl getControlParent() {
		// The parent is returned only when it implements IControl; any other parent gives null.
		ViewParent parent = this.getParent();
		if (parent instanceof IControl)
			return (IControl) parent;
		return null;
	}

	@Override
	public Unit getControlWidth() {
		int width = DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth());
		return new Unit(width);
	}

	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}

	@Override
	public Object getValue() {
		return _value;
	}

	private void initCardScrollView(Context context) {
		if (_tabsScrollOrientation == 0) {
			_horizontalScrollView = new HorizontalScrollView(context);
			_horizontalScrollView
					.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
			// The strip scrolls without showing a scroll bar in either orientation.
			_horizontalScrollView.setHorizontalScrollBarEnabled(false);
		} else {
			_verticalScrollView = new ScrollView(context);
			_verticalScrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			_verticalScrollView.setVerticalScrollBarEnabled(false);
		}
	}

	private void initTabsLayout(Context context) {
		_tabsLayout = new LinearLayout(context);
		_tabsLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The id android.R.id.tabcontent lets TabHost.setup find the content container, and weight 1
	 * makes the frame take the space left by the strip. A left swipe selects the next tab and a
	 * right swipe the previous one.
	 */
	private void initFrameLayout(Context context) {
		_frameLayout = new TabFrameLayout(context);
		_frameLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		_frameLayout.setId(android.R.id.tabcontent);
		_frameLayout.setBackgroundColor(_backgroundColor);
		_frameLayout.setOnHorizontalMovement(new OnHorizontalMovement() {

			@Override
			public void onMovementLeft() {
				switchToNextTab();
			}

			@Override
			public void onMovementRight() {
				switchToPreviousTab();
			}
		});
	}

	private void initHeader(Context context) {
		_circleProgress = new CircleProgress(getContext());
		_circleProgress
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The checked radio id is passed straight in as the tab index.
						setCurrentTab(checkedId);
					}
				});

		_header = new Header(getContext(), false);
		_header.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private void initialize() {
		initialize(true);
	}

	/**
	 * Order matters: the host layout, strip and frame must exist before reorganizeTabs places
	 * them. TabHost.setup runs only after the layout is added, because it looks up the tabs and
	 * tabcontent ids among its children. The change listener is attached last.
	 */
	private void initialize(boolean hasHeader) {
		Context context = getContext();
		initTabHost(context);
		initTabHostLayout(context);
		initTabsLayout(context);
		initCardScrollView(context);
		initTabWidget(context);
		initFrameLayout(context);
		if (hasHeader)
			initHeader(context);
		_factory = new TabFactory();
		// The page factory is given the widget that its indicator views are made for.
		_tabPageFactory = new TabPageFactory(context, _tabWidget);
		if (_tabsScrollOrientation == 0) {
			_horizontalScrollView.addView(_tabWidget);
			_tabsLayout.addView(_horizontalScrollView);
		} else {
			_verticalScrollView.addView(_tabWidget);
			_tabsLayout.addView(_verticalScrollView);
		}

		// Used by hideKeyboard on every tab change.
		_inputMethodManager = (InputMethodManager) this.getContext()
				.getSystemService(Activity.INPUT_METHOD_SERVICE);

		reorganizeTabs();

		_tabHost.addView(_tabHostLayout);
		_tabHost.setup();
		this.addView(_tabHost);
		_tabHost.setOnTabChangedListener(_itemClick);
	}

	private void initTabHost(Context context) {
		_tabHost = new TabHost(context);
		_tabHost.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	private void initTabHostLayout(Context context) {
		_tabHostLayout = new LinearLayout(context);
		_tabHostLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_tabHostLayout.setOrientation(LinearLayout.VERTICAL);
	}

	private void initTabWidget(Context context) {
		_tabWidget = new TabWidget(context);
		// The id android.R.id.tabs is what TabHost.setup looks for to find the tab widget.
		_tabWidget.setId(android.R.id.tabs);
		_tabWidget.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// This top padding is the same one the Normal style sets.
		_tabWidget.setPadding(0, TabSettings.TabPagesTopPadding, 0, 0);
	}

	@Override
	public boolean isVisible() {
		// Both INVISIBLE and GONE count as not visible.
		return this.getVisibility() == VISIBLE;
	}

	@Override
	public void removeControl(IControl control) {
		TabPage page = (TabPage) control;
		_factory.removePage(page.getIndicator());
		// TabHost cannot drop a single tab, so the strip is built again from the pages left and
		// the tab that was selected, if it is still there, is selected again.
		String currentTag = _tabHost.getCurrentTabTag();
		List<String> indicators = _factory.getIndicators();
		List<View> pages = _factory.getPagesViews();
		clear();
		try {
			for (int i = 0; i < indicators.size(); i++)
				addPage(indicators.get(i), (TabPage) pages.get(i));
			_tabHost.setCurrentTabByTag(currentTag);
		} catch (Exception excep) {
			ExceptionHandler.handleException(excep);
		}
	}

	/**
	 * Scrolls the strip so the tab's left edge is at the start, unlike ensureTabIsVisible, which
	 * centres it.
	 */
	private void scrollToTab(int tabPosition) {
		View secondTabView = _tabWidget.getChildTabViewAt(tabPosition);
		int tabLeft = secondTabView.getLeft();
		int tabTop = secondTabView.getTop();
		if (_tabsScrollOrientation == 0)
			_horizontalScrollView.smoothScrollTo(tabLeft, tabTop);
		else
			_verticalScrollView.smoothScrollTo(tabLeft, tabTop);
	}

	/**
	 * Page setup runs here directly as well as in the change listener. In Circles style the
	 * progress step is moved to the same index.
	 */
	public void setCurrentTab(int newPosition) {

		_tabHost.setCurrentTab(newPosition);

		if (_tabsStyle == TabsStyle.Circles)
			_circleProgress.setCurrentStep(newPosition);

		setupPageAfterSwitch();
	}

	public void setCurrentTab(int newPosition, boolean ensureVisible) {

		setCurrentTab(newPosition);

		if (ensureVisible)
			ensureTabIsVisible(_tabHost.getCurrentTabTag());
	}

	/**
	 * Compares against the tag recorded by the change listener.
	 */
	public boolean isTabSelected(String controlIndicator) {
		return _currentSelectedPosition.equals(controlIndicator);
	}

	private void hideKeyboard() {
		_inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
	}

	@Override
	public void setEnabled(boolean enabled) {
		
		// The request is stored in _enabled, but it reaches the view only when no hard value is
		// set and _canBeEnabled is true.
		if (_hardEnabled == null)
		{
			_enabled = enabled;

			if (_canBeEnabled)
				enable(enabled);
		}
	}

	public void setHideBackground(boolean value) {
		if (value)
			_frameLayout.setBackgroundDrawable(null);
		else
			_frameLayout.setBackgroundColor(_backgroundColor);
	}

	/**
	 * The unit is kept for getMinHeightAsUnit, and its length is scaled to pixels for the view's
	 * minimum.
	 */
	@Override
	public void setMinHeight(Unit minHeight) {
		_minHeight = minHeight;
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth) {
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged()
	{
		return null;
	}
	
	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledListener) {
		_enabledChanged = enabledListener;
	}

	/**
	 * Null items are ignored; the same item added twice is notified twice.
	 */
	public void addOnSelectedChanged(OnSelectedChanged item) {
		if (item != null) {
			if (_selectedChangedCollection == null)
				_selectedChangedCollection = new ArrayList<OnSelectedChanged>();
			_selectedChangedCollection.add(item);
		}
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleListener) {
		_visibleChanged = visibleListener;
	}

	/**
	 * Each call resets _bottomTabs, so leaving BottomTabs puts the strip back above the content.
	 * The widget gets the style's top padding and the tab host padding at its bottom. Only Circles
	 * adds the header and the circle progress, placing them above the strip and frame that
	 * reorganizeTabs adds back.
	 */
	public void setTabsStyle(TabsStyle value) {
		_tabsStyle = value;
		int tabWidgetPadding = 0;
		int gravity = Gravity.CENTER_HORIZONTAL;
		int headerVisible = View.GONE;
		boolean scrollBarEnabled = true;
		int tabHostPadding = 0;

		_bottomTabs = false;

		switch (_tabsStyle) {
		case Normal:

			tabWidgetPadding = TabSettings.TabPagesTopPadding;
			gravity = Gravity.LEFT;
			break;

		case BottomTabs:

			_bottomTabs = true;

			setupBottomTabsBackground();
			gravity = Gravity.CENTER;
			scrollBarEnabled = false;

			break;

		case ToggleButtons:

			tabHostPadding = ToggleButtonsPadding;
			tabWidgetPadding = ToggleButtonsPadding;
			scrollBarEnabled = false;

			break;

		case Circles:

			tabWidgetPadding = 0;
			headerVisible = View.VISIBLE;
			gravity = Gravity.LEFT;
			break;

		default:

			gravity = Gravity.LEFT;
			break;
		}

		_tabWidget.setPadding(0, tabWidgetPadding, 0, tabHostPadding);
		// This also removes the strip and frame; reorganizeTabs adds them back afterwards.
		_tabHostLayout.removeAllViews();

		if (headerVisible == View.VISIBLE) {
			_tabHostLayout.addView(_header);
			_tabHostLayout.addView(_circleProgress);
		}

		reorganizeTabs();

		_tabsLayout.setGravity(gravity);
		_frameLayout.setHorizontalScrollBarEnabled(scrollBarEnabled);
	}

	/**
	 * Gives the strip a fixed height of BottomTabsHeight and a drawable background.
	 */
	private void setupBottomTabsBackground() {

		LayoutParams _params = new LayoutParams(
				LayoutParams.MATCH_PARENT, BottomTabsHeight);
		_tabsLayout.setLayoutParams(_params);

		Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(),
				R.drawable.dash_bg, null);
		_tabsLayout.setBackgroundDrawable(drawable);
	}

	/**
	 * Removing both views first lets this run repeatedly without adding a view twice. With bottom
	 * tabs the content comes first and the strip below it.
	 */
	private void reorganizeTabs() {
		_tabHostLayout.removeView(_frameLayout);
		_tabHostLayout.removeView(_tabsLayout);

		if (_bottomTabs) {
			_tabHostLayout.addView(_frameLayout);
			_tabHostLayout.addView(_tabsLayout);
		} else {
			_tabHostLayout.addView(_tabsLayout);
			_tabHostLayout.addView(_frameLayout);
		}
	}

	@Override
	public void setValue(Object newValue) {
		_value = newValue;
	}

	@Override
	public void setVisible(boolean visible) {
		
		if (_hardVisible == null)
		{
			try {
				// GONE is used rather than INVISIBLE, so the hidden control takes no space.
				if (visible)
					this.setVisibility(VISIBLE);
				else
					this.setVisibility(GONE);
	
				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(visible);
			} catch (Exception excep) {
				ExceptionHandler.handleException(excep);
			}
		}
	}

	protected void switchToNextTab() {
		int currentPosition = _tabHost.getCurrentTab();
		int desiredPosition = getNextTab(currentPosition);

		// When no other tab is visible, the index comes back unchanged and nothing switches.
		if (currentPosition != desiredPosition) {
			setCurrentTab(desiredPosition);
			scrollToTab(desiredPosition);
		}
	}

	/**
	 * Here total is the last index. The search starts one after current, wraps to 0, skips
	 * indicator views that are not VISIBLE, and returns current if it gets back to it. Example:
	 * four tabs with current 3 start at 0; if tab 0 is hidden, the result is 1.
	 */
	private int getNextTab(int current) {

		int total = _tabWidget.getTabCount() - 1;
		if (total < 0)
			return current;
		int server = 0;

		if (current < total)
			server = current + 1;

		boolean visible = false;
		while (!visible && server != current) {
			visible = (_tabWidget.getChildAt(server).getVisibility() == LinearLayout.VISIBLE);

			if (!visible)
				if (server < total)
					server++;
				else
					server = 0;
		}

		return server;
	}

	/**
	 * Here total is the tab count. The search starts one before current, or at the last index when
	 * current is 0, and walks down with wrap-around. Example: three tabs with current 0 start at
	 * 2; if tab 2 is hidden, the result is 1.
	 */
	private int getPrevTab(int current) {

		int total = _tabWidget.getTabCount();
		int server = total - 1;

		if (current > 0)
			server = current - 1;

		boolean visible = false;
		while (!visible && server != current) {
			visible = (_tabWidget.getChildAt(server).getVisibility() == LinearLayout.VISIBLE);

			if (!visible)
				if (server > 0)
					server--;
				else
					server = total - 1;
		}

		return server;
	}

	protected void switchToPreviousTab() {
		int currentPosition = _tabHost.getCurrentTab();
		int desiredPosition = getPrevTab(currentPosition);

		if (desiredPosition != currentPosition) {
			setCurrentTab(desiredPosition);
			scrollToTab(desiredPosition);
		}
	}

	@Override
	public List<MenuItem> getMenuItems() {
		return _menuItems;
	}

	private void setupPageAfterSwitch() {
		// The current content view must be a TabPage. A non-empty title replaces the window title,
		// and the page's first child is made focusable, including in touch mode.
		View sub = _tabHost.getCurrentView();
		if (sub != null) {
			TabPage sc = (TabPage) sub;

			String title = sc.getTitle();
			if (title != null && title.compareTo("") != 0)
				setWindowTitle(title);

			View viewGroupChildAt = sc.getChildAt(0);
			if (viewGroupChildAt != null) {
				viewGroupChildAt.setFocusable(true);
				viewGroupChildAt.setFocusableInTouchMode(true);
			}
		}
	}

	public void setTabPageWidth(int width) {
		// Passed to TabPageFactory, which builds the indicator views.
		_tabPageFactory.setTabPageWidth(width);
	}

	public void setTabPageHeight(int height) {
		_tabPageFactory.setTabPageHeight(height);
	}

	/**
	 * The lock is cleared first, so each non-null hard value takes effect; setEnabled is then
	 * ignored until the next hard value.
	 */
	@Override
	public void setHardEnabled(Boolean value) {
		_hardEnabled = null;
		if (value != null)
			this.setEnabled(value);
		_hardEnabled = value;
	}

	@Override
	public void setHardVisible(Boolean value) {
		// As with setHardEnabled, the lock is cleared first, so each non-null value reaches the view.
		_hardVisible = null;
		if (value != null)
			this.setVisible(value);
		_hardVisible = value;		
	}

	public void setWeight(float value) {
		// The current params are reapplied so that the overridden setLayoutParams wraps them with
		// the new weight.
		_weight = value;
		if (getLayoutParams() != null)
			setLayoutParams(getLayoutParams());
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		// With a weight set, the params are rebuilt as LinearLayout.LayoutParams from width and
		// height only. That type is a MarginLayoutParams, so _margin is then applied to it.
		params = setupLayoutParams(params);
		if ((_margin != null) && (params instanceof MarginLayoutParams)) {
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams) params;
			marginLayoutParams.setMargins(_margin.getLeft(), _margin.getTop(),
					_margin.getRight(), _margin.getBottom());
		}
		super.setLayoutParams(params);
	}

	private ViewGroup.LayoutParams setupLayoutParams(
			ViewGroup.LayoutParams params) {
		if ((_weight != null) && (params != null))
			return new LinearLayout.LayoutParams(params.width, params.height,
					_weight);
		return params;
	}

	@Override
	public void setMargin(OffsetValue value) {
		// Only stored here; the margin takes effect on the next setLayoutParams call.
		_margin = value;
	}

	@Override
	public void setCanBeEnabled(boolean value) {
		// Not blocked by hard values: false forces the view disabled, and true brings back the
		// last state requested through setEnabled.
		_canBeEnabled = value;

		if (value)
			enable(_enabled);
		else
			enable(false);
	}

	/**
	 * Applies the state to the view itself and then tells the listener; a failing listener is
	 * passed to ExceptionHandler.
	 */
	private void enable(boolean enabled) {
		super.setEnabled(enabled);

		try {
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		} catch (Exception excep) {
			ExceptionHandler.handleException(excep);
		}
	}
	
	public List<View> getPagesViews()
	{
		return _factory.getPagesViews();
	}
}
