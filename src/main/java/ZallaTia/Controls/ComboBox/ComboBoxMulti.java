/*
 * Builds a multi-select combo box: an inner ComboBox, switched to multi-choice mode, sits in a top
 * panel, and the rows it has selected are listed in a ChoiceList beneath it, with a bottom panel
 * holding a clear button. Most of the binding, selection, validation and data source calls are
 * forwarded to the inner combo's ComboBoxManager or to the IControlExtension it returns. Data
 * flows one way: a selection change in the inner combo, a clear click or a row's delete click
 * leads to updateSelectedItems. That method reads the manager's selected rows, turns them into
 * ChoiceListRow items, fires a "SelectedObjectList" property change, refreshes the list adapter,
 * and then shows or hides the separator and bottom panel. The constructor has to build every child
 * view before it reads the control extension, because that extension comes from the inner combo's
 * manager.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationState;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ComboBoxMulti extends LinearLayout
        implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport, IColumnsComponent,
        IControlContainer, IComboBox {
    /**
     * Inner combo that owns the ComboBoxManager. getManager, getControlExtension and most
     * delegating methods dereference it, so it must exist before any of them is called.
     */
    private ComboBox _selectCombo;
    private Panel _bottomPanel;
    private Panel _topPanel;

    /**
     * Fill colour shared by the top panel's two shapes and the bottom panel's shape in
     * setupBackgrounds.
     */
    private final int TopPanelColor = Color.rgb(234, 234, 234);
    private static final int SeparatorFirstColor = Color.rgb(183, 188, 198);
    private static final int SeparatorSecondColor = Color.rgb(255, 255, 255);

    private VerticalSpacer _firstSeparator;
    private OnAfterDataSourceLoaded _afterDataSourceLoaded = null;
    private OnApplyFilter _applyFilter;
    private OnControlValidation _onControlValidation;
    private OnRefresh _onRefresh;
    private Object _value;
    private String _labelText;
    /**
     * Listeners run in insertion order by invokeSelectedChangedCollection. addOnSelectedChanged
     * ignores null, but the same listener added twice is called twice.
     */
    private final List<OnSelectedChanged> _onSelectedChangedCollection = new ArrayList();
    private ComboBoxMultiAdapter _selectedItemsAdapter;
    private ChoiceList _selectedItemsList;

    /**
     * Radius in scaled pixels, used for every rounded corner in setupBackgrounds.
     */
    private static final float CornerRadius = DisplayMeasure.getInstance().scalePixelLength(7.5F);
    /**
     * Layout position id that addInnerControl accepts for business filter controls; any other id
     * throws.
     */
    private static final int FilterPanel = 1;
    private static final int BorderWidth = 1;

    private static final int BorderMargin = 1;
    private static final int BorderColor = Color.rgb(137, 137, 137);

    private Drawable _topPanelDrawable;
    private Drawable _topPanelDrawableRound;

    private static final float LabelTextSize = 12.0F;
    private Label _titleLabel;

    private static final int ClearButtonPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    /**
     * Resolved once, when the class is first loaded, so a later change to the dictionary does not
     * reach this caption.
     */
    private static final String ClearText = Dictionary.getInstance().translate("afd9b40f-80ac-4af6-b903-62692e36cf19",
            "Wyczy\u015b\u0107", ContextType.UserMessage);
    private Button _clearButton;
    private static final int BottomPanelMinHeight = DisplayMeasure.getInstance().scalePixelLength(15);
    /**
     * Icon placed at the right of the clear button; initButtonDrawables must load it before
     * createClearButton reads it.
     */
    private Drawable _cross;

    private IControl.OnEnabledChanged _enabledChanged;
    private static final String SelectText = Dictionary.getInstance().translate("ad9d71da-fdb8-4844-a3ca-c373689ecbb2",
            "Wybierz", ContextType.UserMessage);
    private static final int BottomLabelPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private IControl.OnVisibleChanged _visibleChanged;
    private static final int LabelTextColor = Color.rgb(102, 102, 102);

    private static final int HeaderPadding = DisplayMeasure.getInstance().scalePixelLength(5);
    /**
     * One-element state sets that onCreateDrawableState merges into the view's drawable state, so
     * that the valid and invalid entries of a StateListDrawable background can match.
     */
    private static final int[] StateInvalid = new int[]{R.attr.state_invalid};
    private static final int[] StateValid = new int[]{R.attr.state_valid};

    /**
     * Receives the "SelectedObjectList" change fired by getItemsList each time the selected list
     * is rebuilt.
     */
    private PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);

    private final UUID _objectId;

    @Deprecated
    private Unit _minWidth;

    @Deprecated
    private Unit _minHeight;

    private final IControlExtension _controlExtension;

    /**
     * When non-null, setVisible does nothing; only setHardVisible sets it, after applying its own
     * value.
     */
    private Boolean _hardVisible;

    /**
     * When non-null, setEnabled does nothing; only setHardEnabled sets it, after applying its own
     * value.
     */
    private Boolean _hardEnabled;
    private boolean _defaultSortEnabled = false;
    /**
     * When false, the control stays disabled whatever enabled value the extension holds; see
     * setCanBeEnabled.
     */
    private boolean _canBeEnabled = true;
    /**
     * Maps a column key to a two-element array: first the boolean given to
     * setMultirowListColumnVisibility, second the user-filter flag, or null when the two-argument
     * overload was used.
     */
    private final HashMap<String, Boolean[]> _multirowListContentVisibilityInfo = new HashMap();

    /**
     * Registered on the inner combo in createSelectCombo, so each selection change there rebuilds
     * the list of selected rows.
     */
    private final OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        public void selectedChanged() throws Exception {
            ComboBoxMulti.this.handleSelectItems();
        }
    };

    /**
     * Set on the inner combo, so tapping it calls the inner combo's click. Exceptions go to
     * ExceptionHandler instead of propagating out of the view callback.
     */
    private final View.OnClickListener _comboClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                ComboBoxMulti.this.handleComboClick();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        }
    };

    /**
     * Protected, so a subclass can change what a tap on the inner combo does.
     */
    protected void handleComboClick() throws Exception {
        this._selectCombo.click();
    }

    private final View.OnClickListener _clearClick = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                ComboBoxMulti.this.handleClearClicked();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        }
    };

    /**
     * The list adapter reports the tapped row's id. handleItemDelete treats that id as the
     * selected value to remove.
     */
    private final AdapterView.OnItemClickListener _itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
            try {
                ComboBoxMulti.this.handleItemDelete(itemId);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

        }
    };

    public ComboBoxMulti(Context context) throws Exception {
        this(context, null);
    }

    /**
     * initialize creates _selectCombo first, and _controlExtension is read from its manager.
     * setDialogMode needs that extension, so these three steps must keep this order.
     */
    public ComboBoxMulti(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        this._objectId = UUID.randomUUID();
        this.initialize(context);
        this._controlExtension = this.getControlExtension();
        this.setDialogMode(true);
    }

    public void addBinding(Binding item) {
        this.getManager().addBinding(item);
    }

    /**
     * Controls whose layout info has no position id are ignored without error.
     */
    public void addControl(IControl item, ControlLayoutInfo info) throws LibraryException {
        Integer index = info.getLayoutPositionId();
        if (index != null) {
            this.addInnerControl(index, item);
        }

    }

    /**
     * Only FilterPanel is accepted, and it registers the control as a business filter on the
     * manager. Any other index throws a LibraryException with a translated message.
     */
    public void addInnerControl(int index, IControl control) throws LibraryException {
        switch (index) {
            case FilterPanel:
                this.getManager().addBusinessFilter(control);
                break;
            default:
                throw new LibraryException(Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2", "Nieznany indeks kontrolki wewn\u0119trznej.", ContextType.Error));
        }

    }

    public void addOnSelectedChanged(OnSelectedChanged value) {
        if (value != null) {
            this._onSelectedChangedCollection.add(value);
        }

    }

    public void clear() {
    }

    public void clearBindings() {
        this.getManager().clearBindingCollection();
    }

    /**
     * Opens the inner combo's selection UI through its manager. _comboClick reaches the same call
     * through the inner combo's own click.
     */
    public void click() throws Exception {
        this.getManager().handleOpenCombo();

    }

    /**
     * Expects ten drawables in the order loadButtonStyle and loadComboStyle build them: 0 normal,
     * 1 pressed, 2 disabled, 3 disabled selected, 4 error, 5 error pressed, 6 ok, 7 ok pressed, 8
     * selected, 9 selected pressed. A StateListDrawable uses the first entry whose states all
     * match, so the entries must stay in this order.
     */
    private Drawable createBackgroundDrawable(final Drawable[] states) {
        StateListDrawable sld = new StateListDrawable();
        // Pressed validation states come first. Without that, an enabled and valid view that is
        // pressed would match the plain valid entry below and never show the pressed look.
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, R.attr.state_valid}, states[7]);
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, R.attr.state_invalid}, states[5]);
        sld.addState(new int[]{android.R.attr.state_enabled, R.attr.state_valid}, states[6]);
        sld.addState(new int[]{android.R.attr.state_enabled, R.attr.state_invalid}, states[4]);
        // The focus entries follow the validation entries, so a valid or invalid control shows its
        // validation background even while focused.
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_pressed}, states[8]);
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_pressed}, states[9]);
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused}, states[1]);
        sld.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, states[1]);
        sld.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_focused}, states[0]);
        sld.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_focused}, states[2]);
        sld.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, states[3]);
        sld.addState(new int[]{android.R.attr.state_pressed}, states[1]);
        sld.addState(new int[]{android.R.attr.state_enabled}, states[0]);
        sld.addState(new int[]{android.R.attr.state_focused}, states[3]);
        // A null state set matches every state, so this last entry is the fallback: the disabled
        // drawable.
        sld.addState(null, states[2]);
        return sld;
    }

    /**
     * Right-aligned panel holding only the clear button. Its visibility is toggled later by
     * updateClearButton.
     */
    private void createBottomPanel(Context context) {
        this._bottomPanel = new Panel(context);
        this._bottomPanel.setGravity(Gravity.RIGHT);
        this._bottomPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this._bottomPanel.setPadding(HeaderPadding, HeaderPadding, HeaderPadding, HeaderPadding);
        this._bottomPanel.setMinHeight(new Unit(BottomPanelMinHeight));
        this.createClearButton(context);
        this._bottomPanel.addView(this._clearButton);
    }

    private void createClearButton(Context context) {
        this._clearButton = new Button(context);
        this._clearButton.setText(ClearText);
        this._clearButton.setGravity(Gravity.CENTER);
        this._clearButton.setButtonStyle(ButtonStyle.Red);
        this._clearButton.setOnClickListener(this._clearClick);
        // The bottom padding of 5 is in raw pixels, while the side padding is scaled.
        this._clearButton.setPadding(ClearButtonPadding, 0, ClearButtonPadding, 5);
        this._clearButton.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, this._cross, (Drawable) null);
    }

    /**
     * A transparent selector matching the empty state set replaces the default one, so tapped or
     * checked rows get no highlight of their own.
     */
    private void createItemsList(Context context) {
        this._selectedItemsList = new ChoiceList(context);
        this._selectedItemsList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        DividerDrawable divider = new DividerDrawable();
        this._selectedItemsList.setDivider(divider);
        this._selectedItemsList.setDividerHeight(2);
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        this._selectedItemsList.setSelector(selector);
    }

    /**
     * Sets padding to 1 on every side, overriding the larger padding set earlier in initialize; 1
     * matches the border ring width drawn by setupBackgrounds.
     */
    private void createMainPanel() {
        this.setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.setPadding(1, 1, 1, 1);
    }

    private void createSelectCombo(Context context) throws Exception {
        this._selectCombo = new ComboBox(context);
        this._selectCombo.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this._selectCombo.addOnSelectedChanged(this._selectedChanged);
        this._selectCombo.setOnClickListener(this._comboClick);
        // At this point in the constructor _afterDataSourceLoaded is still null.
        // setOnAfterDataSourceLoaded later forwards the real handler to the inner combo.
        this._selectCombo.setOnAfterDataSourceLoaded(this._afterDataSourceLoaded);
        ComboBoxManager manager = this._selectCombo.getManager();
        manager.setSupportValidation(true);
        // Multi-choice lets the manager hold several selected rows. The hard label keeps the
        // select prompt on the combo instead of showing the selection, which appears in the list
        // below.
        manager.setMultiChoice(true);
        manager.setHardLabelText(SelectText);
    }

    private VerticalSpacer createSeparator(Context context) {
        VerticalSpacer separator = new VerticalSpacer(context);
        separator.setTopLineColor(SeparatorFirstColor);
        separator.setBottomLineColor(SeparatorSecondColor);
        return separator;
    }

    private void createTitleLabel(Context context) {
        this._titleLabel = new Label(context);
        this._titleLabel.setText(this._labelText);
        this._titleLabel.setTextSize(12.0F);
        this._titleLabel.setTextColor(LabelTextColor);
        this._titleLabel.setGravity(Gravity.LEFT);
        this._titleLabel.setPadding(0, 0, 0, BottomLabelPadding);
    }

    /**
     * The inner combo is built here, so this must run before anything that calls getManager.
     */
    private void createTopPanel(Context context) throws Exception {
        this.setOrientation(LinearLayout.VERTICAL);
        this._topPanel = new Panel(context);
        this._topPanel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this._topPanel.setPadding(HeaderPadding, HeaderPadding, HeaderPadding, HeaderPadding);
        this.createSelectCombo(context);
        this._topPanel.addView(this._selectCombo);
    }

    /**
     * Applies the enabled state to this view and to each child that reacts to taps. Unlike
     * setEnabled, it does not check _hardEnabled or _canBeEnabled and does not record the value in
     * the extension.
     */
    private void enable(boolean value) {
        super.setEnabled(value);
        this._selectCombo.setEnabled(value);
        this._clearButton.setEnabled(value);
        this._selectedItemsList.setEnabled(value);
        // The adapter exists only after the first non-null fill, so before that there are no
        // remove icons to update.
        if (this._selectedItemsAdapter != null) {
            this._selectedItemsAdapter.setActiveRemoveImage(value);
            this._selectedItemsAdapter.notifyDataSetChanged();
        }
        this.updateTextColor();
        if (this._enabledChanged != null) {
            try {
                this._enabledChanged.enabledChanged(value);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }

    }

    /**
     * The adapter is created on the first non-null list and reused afterwards; later calls only
     * swap its data source. A null list leaves the rows as they were, but the clear button area is
     * still refreshed from the manager's data source.
     */
    private void fillListWithValues(List<DataRow> values) throws LibraryException {
        if (values != null) {
            List<ChoiceListRow> rows = this.getItemsList(values);
            if (this._selectedItemsAdapter == null) {
                this._selectedItemsAdapter = new ComboBoxMultiAdapter(this.getContext(), rows);
                this._selectedItemsAdapter.setOnItemClickListener(this._itemClickListener);
                this._selectedItemsList.setAdapter(this._selectedItemsAdapter);
            }

            // Remove icons follow the extension's enabled flag, so rows added while disabled show
            // inactive icons.
            this._selectedItemsAdapter.setActiveRemoveImage(this._controlExtension.getEnabled());
            this._selectedItemsAdapter.setDataSource(rows);
            this._selectedItemsAdapter.notifyDataSetChanged();
        }

        this.updateClearButton();
    }

    public List<Binding> getBindings() {
        return this.getManager().getBindingCollection();
    }

    public String getContextText() {
        return this.getManager().getContextText();
    }

    public IControlExtension getControlExtension() {
        return this.getManager().getControlExtension();
    }

    /**
     * Converts the measured pixel height to dip. Before the first measure pass the measured height
     * is 0, so this returns a Unit of 0.
     */
    public Unit getControlHeight() {
        int m = this.getMeasuredHeight();
        int h = DisplayMeasure.getInstance().scaleDipLength(m);
        return new Unit(h);
    }

    public IControl getControlParent() {
        ViewParent parent = this.getParent();
        IControl result = null;
        if (parent instanceof IControl) {
            result = (IControl) parent;
        }

        return result;
    }

    public Unit getControlWidth() {
        int m = this.getMeasuredWidth();
        int w = DisplayMeasure.getInstance().scaleDipLength(m);
        return new Unit(w);
    }

    public int getGravity() {
        return 0;
    }

    /**
     * Keeps only rows whose value column reads as a non-null int, and only when both the display
     * and value mappings are set. For example, rows with values 3, null and 7 give items 3 and 7,
     * each marked selected, and fire "SelectedObjectList" with [3, 7]. An empty input fires the
     * change with an empty list.
     */
    public List<ChoiceListRow> getItemsList(List<DataRow> values) throws LibraryException {
        List<ChoiceListRow> items = new ArrayList();
        List<Object> selectedObjectList = new ArrayList();
        if (values.size() > 0) {
            Iterator<DataRow> iterator = values.iterator();
            String displayMapping = this.getManager().getDisplayValueMapping();
            String valueMapping = this.getManager().getValueMapping();
            while (iterator.hasNext()) {
                DataRow row = iterator.next();
                // With either mapping missing, every row is skipped and the result is empty.
                if (displayMapping != null && valueMapping != null) {
                    Integer value = row.getValueAsInt(valueMapping);
                    if (value != null) {
                        String text = row.getValueAsString(displayMapping);
                        ChoiceListRow item = new ChoiceListRow(value, text);
                        item.setSelected(true);
                        items.add(item);
                        selectedObjectList.add(value);
                    }
                }
            }
        }

        this.onPropertyChange("SelectedObjectList", selectedObjectList);
        return items;
    }

    public String getLabelText() {
        return this._controlExtension.getLabelText();
    }

    public ComboBoxManager getManager() {
        return this._selectCombo.getManager();
    }

    @Deprecated
    public Unit getMinHeightAsUnit() {
        return this._minHeight;
    }

    @Deprecated
    public Unit getMinWidthAsUnit() {
        return this._minWidth;
    }

    public HashMap<String, Boolean[]> getMultirowListContentVisibilityInfo() {
        return this._multirowListContentVisibilityInfo;
    }

    public String getNotificationInfo() {
        return this._controlExtension.getNotificationInfo();
    }

    public UUID getObjectId() {
        return this._objectId;
    }

    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }

    public PropertyChangeHandler getPropertyChangeHandler() {
        return this._propertyChangeHandler;
    }

    public PropertyChangeHandler getPropertyHandler() {
        return this._propertyChangeHandler;
    }

    public List<DataRow> getSelectedItems() {
        return this.getManager().getSelectedItems();
    }

    public Object getSelectedObject() throws LibraryException {
        return this.getManager().getSelectedObject();
    }

    public List<Object> getSelectedObjectList() throws LibraryException {
        return this.getManager().getSelectedObjectList();
    }

    public String getSelectedText() {
        return null;
    }

    public Object getSelectedValue() throws LibraryException {
        return this.getSelectedObject();
    }

    /**
     * Returns an empty list instead of asking the manager when validation is disabled on the
     * extension.
     */
    public List<PropertyValidation> getValidationInfo() throws Exception {
        List result;
        if (this._controlExtension.isValidationEnabled()) {
            result = this.getManager().getValidationInfo();
        } else {
            result = new ArrayList();
        }

        return result;
    }

    public IControl getValidationView() {
        return this._controlExtension.getValidationView();
    }

    public Object getValue() {
        return this._value;
    }

    /**
     * After the manager's selection is cleared, the rebuild finds no selected item, so the
     * separator and bottom panel are hidden and the top panel goes back to fully rounded corners.
     */
    protected void handleClearClicked() throws Exception {
        ComboBoxManager manager = this._selectCombo.getManager();
        manager.clearSelection();
        this.updateSelectedItems();
    }

    protected void handleItemDelete(long itemId) throws Exception {
        // Long.intValue keeps only the low 32 bits of the id, which then has to match a value in
        // the data source's value mapping column to be removed.
        int id = Long.valueOf(itemId).intValue();
        ComboBoxManager manager = this.getManager();
        manager.getDataSource().deleteSelectedIdItem(id, this.getManager().getValueMapping());
        this.updateSelectedItems();
    }

    protected void handleSelectItems() throws Exception {
        this.updateSelectedItems();
    }

    private void initButtonDrawables() {
        Resources rs = this.getContext().getResources();
        this._cross = rs.getDrawable(R.drawable.clear_on);
    }

    /**
     * Order matters: _cross must load before the clear button is built, and the top and bottom
     * panels must exist before setupBackgrounds gives them drawables. Children are added top to
     * bottom: combo panel, separator, selected list, clear panel.
     */
    private void initialize(Context context) throws Exception {
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Overridden by createMainPanel a few lines below, which sets padding 1 on each side.
        this.setPadding(2 * HeaderPadding, 2 * HeaderPadding, 2 * HeaderPadding, 2 * HeaderPadding);
        this.initButtonDrawables();
        this.createTitleLabel(context);
        this.createMainPanel();
        this.createTopPanel(context);
        this.createBottomPanel(context);
        this.createItemsList(context);
        this.setupBackgrounds();
        this._firstSeparator = this.createSeparator(context);
        this.addView(this._topPanel);
        this.addView(this._firstSeparator);
        this.addView(this._selectedItemsList);
        this.addView(this._bottomPanel);
    }

    public void invokeAfterDataSourceLoaded() throws Exception {
        if (this._afterDataSourceLoaded != null) {
            this._afterDataSourceLoaded.afterDataSourceLoaded();
        }

    }

    public void invokeApplyFilter() throws Exception {
        if (this._applyFilter != null) {
            this._applyFilter.applyFilter();
        }

    }

    public void invokeCancelClick() {
    }

    public PropertyValidation invokeControlValidation(String propertyName, Object phase) throws Exception {
        PropertyValidation result;
        if (this._onControlValidation != null) {
            result = this._onControlValidation.validateControlProperty(this, propertyName, phase);
        } else {
            result = null;
        }

        return result;
    }

    public void invokeRefresh() throws Exception {
        if (this._onRefresh != null) {
            this._onRefresh.refresh();
        }

    }

    /**
     * Listeners run on the calling thread. An exception from one stops the rest and propagates to
     * the caller.
     */
    public void invokeSelectedChangedCollection() throws Exception {
        if (this._onSelectedChangedCollection != null) {
            Iterator<OnSelectedChanged> iterator = this._onSelectedChangedCollection.iterator();

            while (iterator.hasNext()) {
                OnSelectedChanged method = iterator.next();
                method.selectedChanged();
            }

        }
    }

    public boolean isDefaultSortEnabled() {
        return this._defaultSortEnabled;
    }

    public boolean isDialogMode() {
        return this._controlExtension.isDialogMode();
    }

    public boolean isHideValidation() {
        return this._controlExtension.isHideValidation();
    }

    public boolean isRequired() {
        return this._controlExtension.isRequired();
    }

    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    private Drawable loadButtonStyle(Resources rs) {
        // Array positions must match the index meaning expected by createBackgroundDrawable;
        // loadComboStyle follows the same order with combo drawables.
        Drawable[] states = new Drawable[]{rs.getDrawable(R.drawable.b_normal_normal), rs.getDrawable(R.drawable.b_normal_pressed), rs.getDrawable(R.drawable.b_normal_disable), rs.getDrawable(R.drawable.b_normal_disable_selected), rs.getDrawable(R.drawable.b_error_normal), rs.getDrawable(R.drawable.b_error_pressed), rs.getDrawable(R.drawable.b_ok_normal), rs.getDrawable(R.drawable.b_ok_pressed), rs.getDrawable(R.drawable.b_normal_selected), rs.getDrawable(R.drawable.b_normal_selected_pressed)};
        return this.createBackgroundDrawable(states);
    }

    private Drawable loadComboStyle(Resources rs) {
        Drawable[] states = new Drawable[]{rs.getDrawable(R.drawable.cb_normal_normal), rs.getDrawable(R.drawable.cb_normal_pressed), rs.getDrawable(R.drawable.cb_disable_normal), rs.getDrawable(R.drawable.cb_disable_selected), rs.getDrawable(R.drawable.cb_error_normal), rs.getDrawable(R.drawable.cb_error_pressed), rs.getDrawable(R.drawable.cb_ok_normal), rs.getDrawable(R.drawable.cb_ok_pressed), rs.getDrawable(R.drawable.cb_selected_normal), rs.getDrawable(R.drawable.cb_selected_pressed)};
        return this.createBackgroundDrawable(states);
    }

    /**
     * Adds the custom valid or invalid state only when the manager supports validation and the
     * extension reports Invalid or Valid. Other states return the base state set.
     */
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] drawableState = super.onCreateDrawableState(extraSpace);
        if (this.getManager() != null) {
            if (this.supportValidation()) {
                ValidationState state = this._controlExtension.getValidationState();
                switch (state) {
                    case Invalid:
                        // extraSpace + 1 reserves the slot that mergeDrawableStates fills with the
                        // single custom state.
                        drawableState = super.onCreateDrawableState(extraSpace + 1);
                        drawableState = mergeDrawableStates(drawableState, StateInvalid);
                        break;
                    case Valid:
                        drawableState = super.onCreateDrawableState(extraSpace + 1);
                        drawableState = mergeDrawableStates(drawableState, StateValid);
                        break;
                    default:
                        drawableState = super.onCreateDrawableState(extraSpace);
                }
            }
        }

        return drawableState;
    }

    public void onError() {
        this.performClick();
    }

    /**
     * Handlers receive only the name and new value; no old value is passed.
     */
    public void onPropertyChange(String name, Object property) {
        if (this._propertyChangeHandler != null) {
            this._propertyChangeHandler.firePropertyChange(name, property);
        }

    }

    public void removeControl(IControl item) {
    }

    /**
     * Replaces the border ring drawable set in setupBackgrounds. Unknown styles throw with a
     * translated user message plus a detail text naming the style.
     */
    public void setBackgroundStyle(ComboBoxStyle style) throws LibraryException {
        Resources rs = this.getContext().getResources();
        Drawable drawable;
        switch (style) {
            case Button:
                drawable = this.loadButtonStyle(rs);
                break;
            case ComboBox:
                drawable = this.loadComboStyle(rs);
                break;
            default:
                String translation = Dictionary.getInstance().translate("86f77126-e123-46b0-abaa-8cebeed89a7b", "B\u0142\u0105d w konfiguracji kontrolki.", ContextType.UserMessage);
                throw new LibraryException(translation, "Niepoprawny typ t\u0142a comboboxa: " + style.toString());
        }

        this.setBackgroundDrawable(drawable);
    }

    /**
     * Passing false disables the children without changing the extension's enabled flag. Passing
     * true restores whatever that flag holds, including values recorded by setEnabled while
     * blocked.
     */
    public void setCanBeEnabled(boolean value) {
        this._canBeEnabled = value;
        if (this._canBeEnabled) {
            boolean enable = this._controlExtension.getEnabled();
            this.enable(enable);
        } else {
            this.enable(false);
        }

    }

    public void setContextText(String text) throws LibraryException {
        this.getManager().setContextText(text);
    }

    public void setDefaultSortEnabled(boolean defaultSortEnabled) {
        this._defaultSortEnabled = defaultSortEnabled;
    }

    public void setDialogMode(boolean value) {
        this._controlExtension.setDialogMode(value);
    }

    public void setEnableClear(boolean value) {
        this.getManager().setEnableClear(value);
    }

    /**
     * The extension records the value even when _canBeEnabled is false, so setCanBeEnabled(true)
     * later applies it. While _hardEnabled is set, nothing happens.
     */
    public void setEnabled(boolean value) {
        if (this._hardEnabled == null) {
            this._controlExtension.setEnabled(value);
            if (this._canBeEnabled) {
                this.enable(value);
            }
        }

    }

    public void setEnableValidation(boolean value) {
        if (this.getManager() != null) {
            this.getManager().getControlExtension().setValidationEnabled(value);
        }

    }

    /**
     * Clears the lock so that setEnabled applies the value, then stores the value as the new lock,
     * so later setEnabled calls are ignored.
     */
    public void setHardEnabled(Boolean value) {
        this._hardEnabled = null;
        this.setEnabled(value);
        this._hardEnabled = value;
    }

    public void setHardRequired(Boolean value) {
        this.getManager().setHardRequired(value);
    }

    /**
     * Clears the lock so that setVisible applies the value, then stores it as the lock that blocks
     * later setVisible calls.
     */
    public void setHardVisible(Boolean value) {
        this._hardVisible = null;
        this.setVisible(value);
        this._hardVisible = value;
    }

    public void setHideValidation(boolean value) {
        this._controlExtension.setHideValidation(value);
    }

    public void setLabelText(String value) {
        this._controlExtension.setLabelText(value);
    }

    @Deprecated
    public void setMinHeight(Unit value) {
        this._minHeight = value;
    }

    @Deprecated
    public void setMinWidth(Unit value) {
        this._minWidth = value;
    }

    public void setMultirowListColumnVisibility(String key, boolean value) {
        if (this.getManager() != null) {
            // This overload stores null as the user-filter flag. Entries are only added when a
            // manager exists, and the same key replaces an earlier entry.
            Boolean[] visibilityInfo = new Boolean[]{value, null};
            this._multirowListContentVisibilityInfo.put(key, visibilityInfo);
        }

    }

    public void setMultirowListColumnVisibility(String key, boolean isHidden, Boolean canUserFilter) {
        if (this.getManager() != null) {
            Boolean[] visibilityInfo = new Boolean[]{isHidden, canUserFilter};
            this._multirowListContentVisibilityInfo.put(key, visibilityInfo);
        }

    }

    public void setNotificationInfo(String value) {
        this._controlExtension.setNotificationInfo(value);
    }

    /**
     * Also forwarded to the inner combo, which was built while this field was still null.
     */
    public void setOnAfterDataSourceLoaded(OnAfterDataSourceLoaded afterDataSourceLoaded) {
        this._afterDataSourceLoaded = afterDataSourceLoaded;
        if (this._selectCombo != null) {
            this._selectCombo.setOnAfterDataSourceLoaded(afterDataSourceLoaded);
        }

    }

    public void setOnApplyFilter(OnApplyFilter value) {
        this._applyFilter = value;
    }

    public void setOnControlValidation(OnControlValidation onControlValidation) {
        this._onControlValidation = onControlValidation;
    }

    public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged) {
        this._enabledChanged = enabledChanged;
    }

    public void setOnRefresh(OnRefresh onRefresh) {
        this._onRefresh = onRefresh;
    }

    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
        this._visibleChanged = visibleChanged;
    }

    public void setRequired(boolean value) {
        this._controlExtension.setRequired(value);
    }

    public void setSelectedObject(Integer value) throws Exception {
        this.getManager().setSelectedValue(value);
    }

    public void setSelectedObjectList(ArrayList<Object> objects) throws Exception {
        this.getManager().setSelectedObjectList(objects);
    }

    public void setSelectedText(String item) {
    }

    public void setSelectedValue(Integer value) throws Exception {
        this.getManager().setSelectedValue(value);
    }

    public void setText(CharSequence item) {
        this._selectCombo.setText(item);
    }

    public void setTextColor(int color) {
        this._selectCombo.setTextColor(color);
    }

    public void setTypeface(int style) {
        FontManager fm = FontManager.getInstance();
        this._selectCombo.setTypeface(fm.getFont(style));
    }

    /**
     * Radius arrays hold eight values, one x,y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left. The top-only array rounds the first two corners and the
     * bottom-only array the last two.
     */
    private void setupBackgrounds() {
        float[] allCornersRounded = new float[]{CornerRadius, CornerRadius, CornerRadius, CornerRadius, CornerRadius, CornerRadius, CornerRadius, CornerRadius};
        float borderMargin = 1.0F;
        float[] topCornersRounded = new float[]{CornerRadius, CornerRadius, CornerRadius, CornerRadius, 0.0F, 0.0F, 0.0F, 0.0F};
        float[] bottomRoundedCorner = new float[]{0.0F, 0.0F, 0.0F, 0.0F, CornerRadius, CornerRadius, CornerRadius, CornerRadius};
        // A RoundRectShape with an inset rectangle draws only the ring between the outer and inner
        // outlines. Here that is a 1-pixel border with rounded inner corners, painted in
        // BorderColor.
        RectF r = new RectF(borderMargin, borderMargin, borderMargin, borderMargin);
        ShapeDrawable border = new ShapeDrawable(new RoundRectShape(allCornersRounded, r, allCornersRounded));
        Paint paint = border.getPaint();
        paint.setColor(BorderColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setStrokeWidth(0.0F);
        Rect bounds = border.getBounds();
        bounds.inset(-1, -1);
        border.setBounds(bounds);
        this.setBackgroundDrawable(border);
        // Used when selected rows are shown below, so the top panel joins the list with square
        // lower corners.
        ShapeDrawable top = new ShapeDrawable(new RoundRectShape(topCornersRounded, null, null));
        paint = top.getPaint();
        paint.setColor(this.TopPanelColor);
        this._topPanelDrawable = top;
        this._topPanel.setBackgroundDrawable(this._topPanelDrawable);
        // Used when nothing is selected and the top panel is the whole visible body, so all four
        // corners are rounded.
        ShapeDrawable topRound = new ShapeDrawable(new RoundRectShape(allCornersRounded, null, null));
        paint = topRound.getPaint();
        paint.setColor(this.TopPanelColor);
        this._topPanelDrawableRound = topRound;
        ShapeDrawable bottom = new ShapeDrawable(new RoundRectShape(bottomRoundedCorner, null, null));
        paint = bottom.getPaint();
        paint.setColor(this.TopPanelColor);
        this._bottomPanel.setBackgroundDrawable(bottom);
    }

    public void setValidationView(IControl value) {
        this._controlExtension.setValidationView(value);
    }

    public void setValue(Object value) {
        this._value = value;
    }

    /**
     * Hiding uses GONE, so the hidden control gives up its layout space rather than just becoming
     * invisible.
     */
    public void setVisible(boolean visible) {
        // Both the view visibility and the extension's visible flag change here, followed by the
        // listener. While _hardVisible is set, none of this runs.
        if (this._hardVisible == null) {
            if (visible) {
                this.setVisibility(View.VISIBLE);
            } else {
                this.setVisibility(View.GONE);
            }

            if (this.getManager() != null && this._controlExtension != null) {
                IControlExtension extension = this.getManager().getControlExtension();
                extension.setVisible(visible);
            }

            if (this._visibleChanged != null) {
                try {
                    this._visibleChanged.visibleChanged(visible);
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }
            }
        }

    }

    private boolean supportValidation() {
        return this.getManager().isSupportValidation();
    }

    /**
     * The separator and bottom panel are shown only while the data source has a selected item, and
     * the top panel's corners are switched to match.
     */
    private void updateClearButton() {
        boolean visible = this.getManager().getDataSource().isAnySelectedItem();
        int visibility = visible ? View.VISIBLE : View.GONE;
        this._firstSeparator.setVisibility(visibility);
        this._bottomPanel.setVisibility(visibility);
        this.updateTopPanelBackground(visible);
    }

    /**
     * Called after every selection change, clear and row delete. It rebuilds the list from the
     * manager's current selection and then queries validation info.
     */
    public void updateSelectedItems() throws Exception {
        List<DataRow> values = this.getManager().getSelectedItems();
        this.fillListWithValues(values);
        this.getValidationInfo();
    }

    private void updateTextColor() {
        this._selectCombo.updateTextColor();
    }

    /**
     * Square lower corners are used when the list and bottom panel are visible beneath; otherwise
     * all corners are rounded.
     */
    private void updateTopPanelBackground(boolean visible) {
        Drawable background = visible ? this._topPanelDrawable : this._topPanelDrawableRound;
        this._topPanel.setBackgroundDrawable(background);
    }

    public ComboBox getSelectCombo() {
        return this._selectCombo;
    }
}
