/*
 * A form screen that stacks a header, a content panel and Save/Cancel bottom buttons in a vertical
 * main panel inside this FrameLayout. Controls added without a position id go into the content
 * panel, wrapped by ControlExtension; position id 1 adds a menu item instead. Save walks the whole
 * view tree and collects enabled controls that have Error-type validation entries into
 * _errorsList. If there are none, the save callback runs. Otherwise a red sliding drawer replaces
 * the header and lists those controls. Cancel and Back end through OnEndClicked, either directly
 * or after a confirmation dialog.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtons;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Wizard.ErrorListPanel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.WizardButtons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ValidationPanel extends FrameLayout implements IControl, IControlContainer, IMenuSupport, IMargin{

    /**
     * These texts are static finals, so each Dictionary lookup runs once when the class is
     * initialised and the result is reused by every instance.
     */
    private static final String EndWizardMessage = Dictionary.getInstance().translate("1c4bd5b9-e45c-4e45-b695-929772abc465", "Wprowadzone zmiany nie zostaną zapisane. Czy chcesz kontynuować?", ContextType.UserMessage);
    private static final String EndWizardTitle = Dictionary.getInstance().translate("77b6f587-48de-4498-9124-41f4cc4aaad9", "Ostrzeżenie", ContextType.UserMessage);
    private static final String ErrorTitle = Dictionary.getInstance().translate("d8effe43-7625-405c-9c9a-51f8b6398fd6", "Formularz zawiera błędy", ContextType.UserMessage);
    /**
     * Layout position id that addInnerControl accepts. Any other non-null id makes it throw.
     */
    private static final int MenuControl = 1;

    private BottomButtons _bottomButtons;
    private Panel _content;
    private ErrorListPanel _errorListPanel;
    /**
     * Rebuilt from empty on each validatePanel run. The drawer listener, the drawer's header count
     * and the error list panel all read it.
     */
    private List<IValidationInfoSupport> _errorsList = new ArrayList<IValidationInfoSupport>();
    private Header _header;
    private LinearLayout _mainPanel;
    private OffsetValue _margin;
    private OnEndClicked _onEndClicked;
    private OnSaveClicked _onSaveClicked;
    /**
     * Top padding given to the main panel while the error drawer is shown, because the drawer is
     * stacked over the main panel in this FrameLayout.
     */
    private int _titlePanelHeight;
    private TouchSlidingDrawer _validationDrawer;
    private WizardButtons _wizardButtons;

    /**
     * Before the drawer opens, it hides the soft keyboard and calls hideError on each listed
     * control's extension. Every entry of _errorsList must also implement
     * IControlExtensionSupport, or the cast throws ClassCastException.
     */
    private final TouchSlidingDrawer.OnTouchSlidingDrawerListener _drawerListener = new TouchSlidingDrawer.OnTouchSlidingDrawerListener() {
        public void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer slidingDrawer) {
            slidingDrawer.hideSystemSoftwareKeyboard();

            for(IValidationInfoSupport validationView : _errorsList) {
                IControlExtensionSupport controlExtensionSupport = (IControlExtensionSupport)validationView;
                IControlExtension controlExtension = controlExtensionSupport.getControlExtension();
                if(controlExtension != null) {
                    controlExtension.hideError();
                }
            }
        }

        public void onTouchSlidingDrawerClosed(TouchSlidingDrawer slidingDrawer) {
        }

        public void onTouchSlidingDrawerOpened(TouchSlidingDrawer slidingDrawer) {
        }
    };

    /**
     * Filled by putAllEntitiesToPersist and handed out as the same live map by its getter. A
     * second put for an existing Entity key replaces that key's list.
     */
    final Map<Entity, List<IEntityElement>> _entitiesToPersist = new HashMap<Entity, List<IEntityElement>>();

    private final UUID _guid = UUID.randomUUID();
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private OnEnabledChanged _enabledChanged = null;

    private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private Float _weight = null;
    private OnVisibleChanged _visibleChanged = null;

    public ValidationPanel(Context context) {
        super(context);
        initialize(context);
    }

    /**
     * With a non-null position id the control is treated as an inner control. Otherwise it must be
     * a View; it is wrapped using the content panel's current orientation and appended. If the
     * wrapper is an EditText, the panel itself is made focusable.
     */
    public void addControl(IControl control, ControlLayoutInfo controlLayoutInfo) throws LibraryException {
        final Integer layoutPositionId = controlLayoutInfo.getLayoutPositionId();
        if (null != layoutPositionId) {
            addInnerControl(layoutPositionId, control);
        }
        else {
            View controlView = (View) control;
            final View extendedView = ControlExtension.createExtendedView(getContext(), controlView, _content.getOrientation());

            if (extendedView instanceof EditText) {
                setFocusable(true);
                setFocusableInTouchMode(true);
            }

            _content.addView(extendedView);
        }
    }

    /**
     * The control must be a MenuItem for id 1, or the cast throws ClassCastException. The item is
     * given this panel as its parent.
     */
    private void addInnerControl(int positionId, IControl control) throws LibraryException {
        switch (positionId) {
            case MenuControl:
                MenuItem item = (MenuItem) control;
                _menuItems.add(item);
                item.setParent(this);
                break;
            default:
                throw new LibraryException(Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
        }
    }

    /**
     * Confirming the dialog reaches endClicked(false) through _closeListener.
     */
    private void askForClose() throws Exception {
        CloseQuestionDialog closeQuestionDialog = new CloseQuestionDialog();
        closeQuestionDialog.showDialog(this.getContext(), EndWizardTitle, EndWizardMessage, _closeListener, null);
    }

    /**
     * Always returns true. An exception from the end callback goes to ExceptionHandler and is not
     * thrown back into the dialog.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _closeListener = new ZallaTia.Controls.Dialog.OnClickListener() {

		public boolean onClick(View v) {
            try {
		    	endClicked(false);
            }
		    catch (Exception ex){
                ExceptionHandler.handleException(ex);
            }
		    return true;
		}

	};

    /**
     * Clears only the content panel. Menu items, entities to persist and the last error list stay
     * as they are.
     */
    public void clear() {
        _content.removeAllViews();
    }

    /**
     * Only a Back ACTION_DOWN event less than 500 ms after its down time is consumed. For example,
     * with down time 1000 and event time 1300, 300 < 500, so it is handled; a repeat at 1600 falls
     * through to super. An open drawer is closed first. With the drawer closed, the panel ends at
     * once if confirmation is disabled, or asks first.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                if(event.getEventTime() - event.getDownTime() < 500) {
                    try {
                        if (_validationDrawer.isOpen()) {
                            _validationDrawer.setOpen(false, true);
                        }
                        else {
                            if(_disableCancelConfirm) {
                                this.endClicked(false);
                            }
                            else {
                                this.askForClose();
                            }
                        }
                    }
                    catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                    return true;
                }
                else {
                    return super.dispatchKeyEvent(event);
                }
            }
            else {
                return super.dispatchKeyEvent(event);
            }
        }
        else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * operationSucceeded is true when called from persisted and false from cancel, Back or the
     * close dialog. Without a callback nothing happens.
     */
    public void endClicked(boolean operationSucceeded) throws Exception {
        if (null != _onEndClicked) {
            _onEndClicked.endClicked(operationSucceeded);
        }
    }

    public Panel getContent() {
        return _content;
    }

    /**
     * Converts the measured pixel height with scaleDipLength, so it is 0 before the first measure
     * pass.
     */
    public Unit getControlHeight() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
    }

    /**
     * Only the direct parent is checked. Null is returned when that parent is not an IControl.
     */
    public IControl getControlParent() {
        IControl result = null;
        ViewParent parent = getParent();
        if(parent instanceof IControl){
            result = (IControl)parent;
        }
        return result;
    }

    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
    }

    public Map<Entity, List<IEntityElement>> getEntitiesToPersistCollection() {
        return _entitiesToPersist;
    }

    public List<MenuItem> getMenuItems() {
        return _menuItems;
    }

    public Unit getMinHeightAsUnit() {
        return _minHeight;
    }

    public Unit getMinWidthAsUnit() {
        return _minWidth;
    }

    public UUID getObjectId() {
        return _guid;
    }

    /**
     * Always null, so this panel supplies no activity state listener.
     */
    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }

    public OnSaveClicked getOnSaveClicked() {
        return _onSaveClicked;
    }

    public Object getValue() {
        return _value;
    }

    private void initContent(Context context) {
        _content = new Panel(context);
        _content.setOrientation(LinearLayout.VERTICAL);
        _content.setBackgroundColor(Color.WHITE);
    }

    /**
     * The drawer starts GONE and is not attached to the view tree until updateValidationDrawer
     * shows errors.
     */
    private void initErrorDrawer(Context context) {
        Header header = new Header(context);
        header.setHeaderBackground(BackgroundStyle.HeaderError);
        header.setTextColor(Color.WHITE);
        header.setInfoColor(Color.WHITE);

        Drawable headerErrorIcon = getResources().getDrawable(R.drawable.error_white);
        header.setInfoIcon(headerErrorIcon);

        _validationDrawer = new TouchSlidingDrawer(context, header);
        _validationDrawer.setVisibility(View.GONE);
        _validationDrawer.setStyle(SlidingDrawerStyle.Red);
        _validationDrawer.setHeaderText(ErrorTitle);
        _validationDrawer.setOnTouchSlidingDrawerListener(_drawerListener);
    }

    /**
     * Must run after initErrorDrawer, because the list panel is built with the drawer and added
     * into it.
     */
    private void initErrorListPanel(Context context) {
        _errorListPanel = new ErrorListPanel(context, _validationDrawer);
        _validationDrawer.addContentView(_errorListPanel);
    }

    private void initHeader(Context context) {
        _header = new Header(context);
    }

    /**
     * The error list panel needs the drawer, and the addView calls need the header, content and
     * buttons, so the init calls run before them. The content's weight of 1.0 gives it the height
     * left between the header and the buttons. Construction needs an IActivity context.
     */
    private void initialize(Context context) {
        _titlePanelHeight = DisplayMeasure.getInstance().getTitleHeight();
        initMainPanel(context);
        initContent(context);
        initErrorDrawer(context);
        initErrorListPanel(context);
        initWizardButtons(context);
        initHeader(context);

        _content.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));

        _mainPanel.addView(_header);
        _mainPanel.addView(_content);
        _mainPanel.addView(_bottomButtons);
        addView(_mainPanel);

        initializeHideHomeMenuItem(context);
    }

    /**
     * Throws ClassCastException during construction when the context does not implement IActivity.
     */
    private void initializeHideHomeMenuItem(Context context) {
        IActivity activity = (IActivity) context;
        activity.setHideHomeMenuItem(true);
    }

    private void initMainPanel(Context context) {
        _mainPanel = new LinearLayout(context);
        _mainPanel.setOrientation(LinearLayout.VERTICAL);
        _mainPanel.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * _saveListener and _cancelListener are field initialisers, which run before the constructor
     * body, so they are already set here.
     */
    private void initWizardButtons(Context context) {
        _bottomButtons = BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, getContext());
        _wizardButtons = new WizardButtons(_bottomButtons, BottomButtonStyle.Normal);
        _wizardButtons.setupButtons(WizardButtons.ButtonsMode.SaveCancel);
        _wizardButtons.setOnActionButtonClicked(_saveListener);
        _wizardButtons.setOnCancelButtonClicked(_cancelListener);
    }

    /**
     * INVISIBLE and GONE both count as not visible.
     */
    public boolean isVisible(){
    	return getVisibility() == View.VISIBLE;
    }

    public void persisted() throws Exception {
        endClicked(true);
    }

    public void putAllEntitiesToPersist(Map<Entity, List<IEntityElement>> entitiesToPersist) {
        _entitiesToPersist.putAll(entitiesToPersist);
    }

    public void removeControl(IControl control) {
        // Panel removes a control wrapped by ControlExtension together with its wrapper.
        _content.removeControl(control);
    }

    /**
     * Success calls the save callback and leaves the layout untouched. Failure redraws the layout
     * with the error drawer.
     */
    public void saveClicked() throws Exception {
        boolean isValid = validatePanel();
        if (isValid) {
            if (null != _onSaveClicked)
                _onSaveClicked.saveClicked();
        }
        else {
            updateValidationDrawer(isValid);
        }
    }

    private final View.OnClickListener _saveListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                saveClicked();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Behaves like the Back key, but with no check for an open drawer.
     */
    private final View.OnClickListener _cancelListener = new View.OnClickListener() {
        public void onClick(View v) {
            try {
                if( _disableCancelConfirm ) {
                    endClicked(false);
                }
                else{
                    askForClose();
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    public void setActionButtonText(String value){
    	_bottomButtons.setActionButtonText(value);
    }

    /**
     * When true, cancel and Back call endClicked(false) without showing the dialog.
     */
    private boolean _disableCancelConfirm = false;
    public void setDisableCancelConfirm(boolean value){
        _disableCancelConfirm = value;
    }

    /**
     * _canBeEnabled is the permission pushed from the parent, and _enabled is the last requested
     * state. Children get both combined.
     */
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;

    /**
     * Every call is ignored while a hard value is set. When the parent forbids enabling, the
     * request is only remembered and applied by a later setCanBeEnabled(true).
     */
    public void setEnabled(boolean enabled) {
    	if (null == _hardEnabled) {
            _enabled = enabled;
            if( _canBeEnabled ) {
                enable(enabled);
            }
    	}
    }

    /**
     * The previous hard value is cleared and setEnabled runs before the new _hardEnabled is stored,
     * because while a hard value is set setEnabled ignores every call.
     */
    public void setHardEnabled(Boolean enabled) {
    	_hardEnabled = null;
    	setEnabled(enabled);
    	_hardEnabled = enabled;
    }

    /**
     * Uses the same clear, apply, store order as setHardEnabled, applied to visibility through
     * setVisible.
     */
    public void setHardVisible(Boolean visible) {
    	_hardVisible = null;
    	setVisible(visible);
    	_hardVisible = visible;
    }

    /**
     * The Unit must be non-null, because its length is converted straight to pixels with
     * scalePixelLength.
     */
    public void setMinHeight(Unit minHeigth) {
        _minHeight = minHeigth;
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    /**
     * Same rule as setMinHeight, applied to the minimum width.
     */
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    public void setOnEndClicked(OnEndClicked onEndClicked) {
        _onEndClicked = onEndClicked;
    }

    public void setOnSaveClicked(OnSaveClicked onSaveClicked) {
        _onSaveClicked = onSaveClicked;
    }

    public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {

        _visibleChanged = visibleChanged;
    }

    public void setPanelOrientation(int orientation) {
        _content.setOrientation(orientation);
    }

    public void setTitle(String title) {
        _header.setTextValue(title);
    }

    /**
     * Re-applies the current layout params so that setLayoutParams rebuilds them with the weight.
     */
    public void setWeight(float weight) {
        _weight = weight;
        ViewGroup.LayoutParams params = getLayoutParams();
        setLayoutParams(params);
    }

    /**
     * The weight is applied first. It may replace the params with LinearLayout params, which are
     * MarginLayoutParams, so the stored margin then fits. A margin set through setMargin only
     * takes effect on this call.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params = setupLayoutParams(params);
        if( _margin != null ) {
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams) params;
                mParams.setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
            }
        }
        super.setLayoutParams(params);
    }

    /**
     * Only width and height are copied into the new params. For example, MATCH_PARENT,
     * WRAP_CONTENT and _weight 2f give LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, 2f).
     */
    private ViewGroup.LayoutParams setupLayoutParams(ViewGroup.LayoutParams params) {
        if (_weight == null || params == null)
            return params;
        else {
            return new LinearLayout.LayoutParams(params.width, params.height, _weight);
        }
    }

    public void setValue(Object value) {
        _value = value;
    }

    /**
     * Ignored while a hard value is set. Hiding uses GONE, so the panel keeps no layout space.
     * Exceptions from the listener go to ExceptionHandler.
     */
    public void setVisible(boolean visible) {
        Boolean hardVisible = _hardVisible;
    	try {
    		if (null == hardVisible) {
                if(visible) {
                    setVisibility(View.VISIBLE);
                } else {
                    setVisibility(View.GONE);
                }
                if (null != _visibleChanged){
                    _visibleChanged.visibleChanged(visible);
                }
    		}
    	}
    	catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Rebuilds this FrameLayout's children from scratch, so repeated calls never attach the drawer
     * twice. In the invalid case, for example with three listed controls, the header is hidden,
     * the main panel is padded by the title height, the drawer shows 3 and is stacked on top, and
     * the list is refreshed.
     */
    private void updateValidationDrawer(boolean isValid) throws Exception {
        this.removeAllViews();
        this.addView(_mainPanel);

        if (isValid){
            _validationDrawer.setVisibility(View.GONE);
            _header.setVisibility(View.VISIBLE);
            _mainPanel.setPadding(0, 0, 0, 0);
        }
        else{
            _mainPanel.setPadding(0, _titlePanelHeight, 0, 0);
            _header.setVisibility(View.GONE);
            _validationDrawer.setVisibility(View.VISIBLE);

            int errorCount = _errorsList.size();
            _validationDrawer.setHeaderValue(errorCount);

            this.addView(_validationDrawer);

            _errorListPanel.refreshList(_errorsList);

        }
    }

    private void validateChildren(ViewGroup view) throws Exception {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            validateChildrenView(child);
        }
    }

    /**
     * A view that supports validation info is checked itself, and its children are not visited
     * even if it is a ViewGroup. A Tab is walked through its page views instead of its child
     * views. Other ViewGroups are walked recursively, and plain views are skipped.
     */
    private void validateChildrenView(View view) throws Exception {
        if (view instanceof IValidationInfoSupport) {
            IValidationInfoSupport validationView = (IValidationInfoSupport) view;
            validateControl(validationView);
        }
        else if (view instanceof Tab) {
            Tab tab = (Tab)view;
            List<View> pages = tab.getPagesViews();
            validateChildrenList(pages);
        }
        else if (view instanceof ViewGroup) {
            ViewGroup childViewGroup = (ViewGroup)view;
            validateChildren(childViewGroup);
        }
    }

    private void validateChildrenList(List<View> childrenList) throws Exception {
        for(View view : childrenList) {
            validateChildrenView(view);
        }
    }

    /**
     * A disabled IControl is skipped. A view that is not an IControl is always checked. For
     * example, two properties with one and zero Error entries give counter 1, and the view is
     * added once.
     */
    private void validateControl(IValidationInfoSupport validationView) throws Exception {
        boolean validate = true;

        if(validationView instanceof IControl) {
            IControl control = (IControl) validationView;
            validate = control.isEnabled();
        }

        if(validate) {
            int counter = 0;

            List<PropertyValidation> list = validationView.getValidationInfo();

            for (PropertyValidation property : list) {
                int err = validateProperties(property);
                counter += err;
            }

            if (counter > 0) {
                _errorsList.add(validationView);
            }
        }
    }

    /**
     * The list is cleared first so the result reflects only this walk. An empty list means valid.
     */
    private boolean validatePanel() throws Exception {
        _errorsList.clear();

        validateChildren(this);

        return (_errorsList.size() == 0);
    }

    /**
     * Only entries of type Error are counted. Every other ValidationType is ignored.
     */
    private int validateProperties(PropertyValidation property) {
        int count = 0;

        List<ValidationInfo> list = property.getValidationInfoCollection();
        for (ValidationInfo info : list) {
            boolean isValid = (info.getValidationType() != ValidationType.Error);
            if (!isValid) {
                count++;
            }
        }

        return count;
    }

    /**
     * Unlike saveClicked, this redraws in both cases, so a valid result removes the drawer and
     * brings back the header.
     */
    public void validationError() throws Exception {
        boolean isValid = validatePanel();
        updateValidationDrawer(isValid);
    }

    public void setMargin(OffsetValue margin) {
        _margin = margin;
    }

    /**
     * true re-applies the last requested _enabled. false disables without forgetting that request.
     */
    public void setCanBeEnabled(boolean value) {
        _canBeEnabled = value;
        if( _canBeEnabled ) {
            enable(_enabled);
        }
        else{
            enable(false);
        }
    }

    /**
     * This view takes the argument, but the content children take the combined flag. For example,
     * if _enabled is true and setCanBeEnabled(false) runs, the view is disabled, each child gets
     * setCanBeEnabled(false) and the listener receives false.
     */
    private void enable(boolean enabled) {
        super.setEnabled(enabled);
        boolean value = (_canBeEnabled && _enabled);
        notifyChilds(_content, value);
        try {
            if( null != _enabledChanged ) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Recursion stops at the first IControl on each branch, and its descendants are not visited
     * here. Only the content panel is walked, so the header and buttons are not affected.
     */
    private void notifyChilds(ViewGroup view, boolean value) {
        int childCount = view.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = view.getChildAt(i);
            if( child instanceof IControl ) {
                IControl control = (IControl) child;
                control.setCanBeEnabled(value);
            }
            else if( child instanceof ViewGroup ) {
                ViewGroup childViewGroup = (ViewGroup) child;
                notifyChilds(childViewGroup, value);
            }
        }
    }

    /**
     * Colours both the content panel and this panel.
     */
    public void setContentPanelBackgroundColor(int color){
        _content.setBackgroundColor(color);
        this.setBackgroundColor(color);
    }
}
