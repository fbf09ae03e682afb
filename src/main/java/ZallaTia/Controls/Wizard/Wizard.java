/*
 * Hosts a set of Step views in one FrameLayout and moves a single current index through them, with
 * a red sliding drawer on top that lists the current step's validation errors. Steps live in two
 * parallel lists kept sorted by layout position. addControl fills them, and afterInitialize must
 * run afterwards to number the steps, attach their navigation buttons and show the first one.
 * Button clicks go through run, so an exception from a listener reaches ExceptionHandler instead
 * of leaving the click handler. Enabled and visible states combine a soft flag, a can-be flag and
 * an optional hard override, and the enabled state is pushed down to every step.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.CloseQuestionDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Kreator: kroki (Step) w kolejności numerów pozycji, z których widoczny jest jeden. "Dalej"
 * sprawdza krok (błędy pokazuje wysuwana lista), pyta OnSwitchToNextClicked i przechodzi do
 * następnego kroku; na ostatnim kroku przed potwierdzeniem (albo na jedynym) jest "Zapisz"
 * (OnSaveClicked), a na kroku potwierdzenia "Zakończ" (OnEndClicked(true)). "Wstecz" pyta
 * OnSwitchToBackClicked i wraca o krok; na pierwszym kroku anuluje kreator (po potwierdzeniu,
 * chyba że je wyłączono) - OnEndClicked(false).
 */
public class Wizard extends FrameLayout implements IControl, IControlContainer, IMenuSupport
{
    /**
     * Zamknięcie otwartego panelu filtrów kroku; true - panel był otwarty i został zamknięty
     * (wtedy przycisk nie robi nic więcej).
     */
    public interface OnCloseFiltersWindow
    {
        /**
         * Both navigation handlers call this before anything else, so a true result swallows the
         * click, and an exception here stops it too.
         */
        boolean closeFiltersWindow() throws Exception;
    }

    /**
     * User-facing Polish texts: the title and message of the cancel dialog, the error drawer
     * header and the name of the menu cancel item.
     */
    private static final String EndWizardTitle = "Ostrzeżenie";
    private static final String EndWizardMessage = "Wprowadzone zmiany nie zostaną zapisane. Czy chcesz kontynuować?";
    private static final String ErrorTitle = "Formularz zawiera błędy";
    private static final String CancelMenuText = "Anuluj";

    /**
     * Random for each instance and returned by getObjectId.
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * Parallel to _stepPositions: entry i of each list describes the same step, and positions are
     * non-decreasing, so every insert or removal must change both lists at the same index.
     */
    private final List<Step> _steps = new ArrayList<>();
    private final List<Integer> _stepPositions = new ArrayList<>();
    private final List<MenuItem> _menuItems = new ArrayList<>();
    private final FrameLayout _stepContainer;
    private final TouchSlidingDrawer _validationDrawer;
    private final ErrorListPanel _errorListPanel;
    /**
     * Used as the step container's top padding while the error drawer is shown, so the drawer
     * header does not cover the top of the step.
     */
    private final int _titlePanelHeight;
    /**
     * -1 means no step is shown yet. It is set by showStep, shifted by removeControl and reset by
     * clear.
     */
    private int _currentStepIndex = -1;
    private OnSaveClicked _onSaveClicked;
    private OnEndClicked _onEndClicked;
    private OnSwitchStep _onSwitchStep;
    private OnSwitchClicked _onSwitchToNextClicked;
    private OnSwitchClicked _onSwitchToBackClicked;
    private OnCloseFiltersWindow _onCloseFiltersWindow;
    private boolean _disableCancelConfirm = false;
    /**
     * Read only in afterInitialize, so setting it later does not change buttons that were already
     * built.
     */
    private String _saveButtonText = null;
    private OnVisibleChanged _visibleChanged;
    private OnEnabledChanged _enabledChanged;
    private Unit _minHeight;
    private Unit _minWidth;
    private Object _value;
    /**
     * The effective enabled state is _hardEnabled when that is not null, otherwise _canBeEnabled
     * && _enabled.
     */
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;
    private Boolean _hardEnabled;
    /**
     * While this is not null, setVisible is ignored.
     */
    private Boolean _hardVisible;

    public Wizard(Context context)
    {
        super(context);
        _titlePanelHeight = DisplayMeasure.getInstance().getTitleHeight();
        _stepContainer = new FrameLayout(context);
        // Added before the drawer, so the drawer is drawn on top of the steps in this FrameLayout.
        addView(_stepContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Header header = new Header(context);
        header.setHeaderBackground(BackgroundStyle.HeaderError);
        header.setTextColor(Color.WHITE);
        header.setInfoColor(Color.WHITE);
        _validationDrawer = new TouchSlidingDrawer(context, header);
        // Starts hidden; validationError shows it and hideValidationDrawer hides it again.
        _validationDrawer.setVisibility(View.GONE);
        _validationDrawer.setStyle(SlidingDrawerStyle.Red);
        _validationDrawer.setHeaderText(ErrorTitle);
        _errorListPanel = new ErrorListPanel(context, _validationDrawer);
        _validationDrawer.addContentView(_errorListPanel);
        addView(_validationDrawer);
    }

    //region Kroki

    /**
     * Dodaje krok; kolejność kroków wyznacza numer pozycji z ControlLayoutInfo.
     */
    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
    {
        // A menu item (its slot 1 as the second argument) goes to the window menu.
        if (control instanceof MenuItem)
        {
            ((MenuItem) control).setParent(this);
            _menuItems.add((MenuItem) control);
            return;
        }
        // Every control that is not a menu item is cast to Step, and any other type throws
        // ClassCastException.
        Step step = (Step) control;
        // Missing layout info or a missing parameter gives Integer.MAX_VALUE, which places the
        // step after all positioned steps.
        Integer position = layoutInfo != null && layoutInfo.getLayoutParameter() != null ? layoutInfo.getLayoutParameter() : Integer.MAX_VALUE;
        int index = 0;
        // The scan moves past all equal positions, so steps with the same number keep the order
        // they were added in: positions [1, 3, 3, 5] plus a new 3 give index 3 and [1, 3, 3, 3,
        // 5].
        while (index < _stepPositions.size() && _stepPositions.get(index) <= position)
            index++;
        _steps.add(index, step);
        _stepPositions.add(index, position);
    }

    @Override
    public void removeControl(IControl control)
    {
        // A control that is not in the steps list, such as a menu item, is ignored.
        int index = _steps.indexOf(control);
        if (index < 0)
            return;
        _steps.remove(index);
        _stepPositions.remove(index);
        // Keeps the index on the same step when an earlier step is removed: with current 2,
        // removing index 0 makes current 1. If the removed step is the current and last one, the
        // index moves to the step before it. If it is the current step anywhere else, the index
        // stays and now points at the step that moved into its place, and showStep is not called.
        if (index < _currentStepIndex || _currentStepIndex >= _steps.size())
            _currentStepIndex--;
        // This only detaches the view if showStep had added it, because the container holds only
        // steps that have been shown.
        _stepContainer.removeView((View) control);
    }

    /**
     * Usuwa wszystkie kroki.
     */
    @Override
    public void clear()
    {
        // Menu items and listeners are kept; only the steps and the current index are reset.
        _stepContainer.removeAllViews();
        _steps.clear();
        _stepPositions.clear();
        _currentStepIndex = -1;
    }

    /**
     * Po dodaniu kroków: numeruje je, dodaje im przyciski nawigacji i pokazuje pierwszy krok.
     */
    public void afterInitialize()
    {
        for (int i = 0; i < _steps.size(); i++)
        {
            Step step = _steps.get(i);
            // Indices follow list order, so this must run after the last addControl. A step added
            // later gets no index and no buttons.
            step.setIndex(i);
            step.setStepState(StepState.Unvisited);
            step.addWizardButtons(_saveButtonText, false);
            WizardButtons buttons = step.getWizardButtons();
            // Clicks go through run, so exceptions thrown by listeners are passed to
            // ExceptionHandler rather than thrown out of the click.
            buttons.setOnActionButtonClicked(v -> run(this::handleNextClicked));
            buttons.setOnCancelButtonClicked(v -> run(this::handlePrevClicked));
        }
        // setupSteps first configures every step's buttons; showStep(0) then marks the first step
        // active and adds its view.
        setupSteps();
        if (!_steps.isEmpty())
            showStep(0);
    }

    /**
     * Ustawia przyciski kroków według ich miejsca w kreatorze i chowa listę błędów.
     */
    public void setupSteps()
    {
        for (int i = 0; i < _steps.size(); i++)
        {
            WizardButtons buttons = _steps.get(i).getWizardButtons();
            // A step that afterInitialize has not set up yet has no buttons and is skipped.
            if (buttons != null)
                buttons.setupButtons(getButtonsMode(i));
        }
        hideValidationDrawer();
    }

    /**
     * The checks run in this order: confirmation step, then a single-step wizard, then the save
     * step, then first step versus any other. For steps [A, B, End], A gets CancelNext, B gets
     * BackSave and End gets EndOnly. A lone step gets SaveCancel. For [A, B], A gets CancelNext
     * and B gets BackSave.
     */
    private WizardButtons.ButtonsMode getButtonsMode(int index)
    {
        Step step = _steps.get(index);
        if (step.getStepType() == StepType.End)
            return WizardButtons.ButtonsMode.EndOnly;
        if (_steps.size() == 1)
            return WizardButtons.ButtonsMode.SaveCancel;
        if (isSaveStep(index))
            return WizardButtons.ButtonsMode.BackSave;
        return index == 0 ? WizardButtons.ButtonsMode.CancelNext : WizardButtons.ButtonsMode.BackNext;
    }

    /**
     * Krok zapisu: jedyny krok, ostatni krok albo krok tuż przed krokiem potwierdzenia.
     */
    private boolean isSaveStep(int index)
    {
        if (_steps.get(index).getStepType() == StepType.End)
            return false;
        // The short-circuit means index + 1 is read only when index is not the last step.
        return index == _steps.size() - 1 || _steps.get(index + 1).getStepType() == StepType.End;
    }

    private void showStep(int index)
    {
        // The previous step is marked Visited and hidden but not removed, so its view keeps what
        // the user entered.
        if (_currentStepIndex >= 0 && _currentStepIndex < _steps.size())
        {
            Step current = _steps.get(_currentStepIndex);
            current.setStepState(StepState.Visited);
            if (current.getParent() != null)
                current.setVisibility(View.GONE);
        }
        _currentStepIndex = index;
        Step step = _steps.get(index);
        step.setStepState(StepState.Active);
        // A step enters the container the first time it is shown.
        if (step.getParent() == null)
            _stepContainer.addView(step, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        step.setVisibility(View.VISIBLE);
        WizardButtons buttons = step.getWizardButtons();
        // Buttons are set up again on every show, so changes made to the step list since
        // afterInitialize are reflected.
        if (buttons != null)
            buttons.setupButtons(getButtonsMode(index));
    }

    public int getCurrentStepIndex()
    {
        return _currentStepIndex;
    }

    public String getCurrentStepTitle()
    {
        // Null until the first step is shown.
        return _currentStepIndex < 0 ? null : _steps.get(_currentStepIndex).getTitle();
    }

    //endregion

    //region Nawigacja

    /**
     * "Dalej" / "Zapisz" / "Zakończ" bieżącego kroku.
     */
    public void handleNextClicked() throws Exception
    {
        // The order matters. An open filters panel absorbs the click. The confirmation step ends
        // with success and skips validation. Otherwise the step is validated, the next-click
        // listener may veto, and only then does the wizard save or advance.
        if (_currentStepIndex < 0 || closeFiltersWindow())
            return;
        Step step = _steps.get(_currentStepIndex);
        if (step.getStepType() == StepType.End)
        {
            endClicked(true);
            return;
        }
        // On failure, validationError calls validate again to collect the errors for the drawer.
        if (!step.validate())
        {
            validationError();
            return;
        }
        // The drawer is hidden before the listener runs, so it stays hidden even if the listener
        // vetoes the move.
        hideValidationDrawer();
        if (_onSwitchToNextClicked != null && !_onSwitchToNextClicked.clicked())
            return;
        // A save step never advances by itself. Only OnSaveClicked runs, and reaching a following
        // confirmation step takes a separate nextClicked call.
        if (isSaveStep(_currentStepIndex))
        {
            if (_onSaveClicked != null)
                _onSaveClicked.saveClicked();
        }
        else
            nextClicked();
    }

    /**
     * Przechodzi do następnego kroku bez sprawdzania bieżącego.
     */
    public void nextClicked() throws Exception
    {
        nextClicked(false);
    }

    /**
     * Przechodzi do następnego kroku; z validate = true tylko wtedy, gdy bieżący krok jest
     * poprawny (inaczej pokazuje jego błędy).
     */
    public void nextClicked(boolean validate) throws Exception
    {
        // Validation happens only when a step is shown; with no current step the method falls
        // through to the range check.
        if (validate && _currentStepIndex >= 0 && !_steps.get(_currentStepIndex).validate())
        {
            validationError();
            return;
        }
        // At the last step nothing happens and no listener is called. With index -1, this moves to
        // step 0.
        if (_currentStepIndex + 1 >= _steps.size())
            return;
        showStep(_currentStepIndex + 1);
        // This fires after the new step is visible, so the listener already sees the new current
        // index.
        if (_onSwitchStep != null)
            _onSwitchStep.nextStep();
    }

    /**
     * "Wstecz" / "Anuluj" bieżącego kroku.
     */
    public void handlePrevClicked() throws Exception
    {
        // There is no index check here: with no step shown, backClicked treats the wizard as being
        // on its first step and cancels.
        if (closeFiltersWindow())
            return;
        hideValidationDrawer();
        if (_onSwitchToBackClicked != null && !_onSwitchToBackClicked.clicked())
            return;
        backClicked();
    }

    /**
     * Wraca o krok; z pierwszego kroku anuluje kreator.
     */
    public void backClicked() throws Exception
    {
        // The condition covers -1 as well as the first step, so going back before afterInitialize
        // also cancels.
        if (_currentStepIndex <= 0)
        {
            cancelWizard();
            return;
        }
        showStep(_currentStepIndex - 1);
        if (_onSwitchStep != null)
            _onSwitchStep.previousStep();
    }

    /**
     * Anuluje kreator: od razu albo po potwierdzeniu, że zmiany nie zostaną zapisane.
     */
    public void cancelWizard() throws Exception
    {
        // With confirmation on, endClicked(false) runs only from the dialog's confirm callback.
        // Nothing in this class reacts when the dialog is declined.
        if (_disableCancelConfirm)
            endClicked(false);
        else
            new CloseQuestionDialog().showDialog(getContext(), EndWizardTitle, EndWizardMessage, view -> {
                endClicked(false);
                return true;
            }, null);
    }

    /**
     * Anuluje kreator bez pytania o potwierdzenie.
     */
    public void cancelWizardWithoutMessage() throws Exception
    {
        endClicked(false);
    }

    private void endClicked(boolean succeeded) throws Exception
    {
        // Without a listener, finishing or cancelling has no effect.
        if (_onEndClicked != null)
            _onEndClicked.endClicked(succeeded);
    }

    private boolean closeFiltersWindow() throws Exception
    {
        return _onCloseFiltersWindow != null && _onCloseFiltersWindow.closeFiltersWindow();
    }

    private void run(Action action)
    {
        try
        {
            // Only Exception is caught, so Errors still propagate.
            action.run();
        }
        catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }
    }

    private interface Action
    {
        void run() throws Exception;
    }

    //endregion

    //region Błędy walidacji

    /**
     * Sprawdza bieżący krok i pokazuje jego błędy na wysuwanej liście (albo ją chowa, gdy
     * błędów nie ma).
     */
    public void validationError() throws Exception
    {
        // The step is validated again instead of relying on a caller's result, so calling this on
        // a valid step simply hides the drawer.
        if (_currentStepIndex < 0)
            return;
        Step step = _steps.get(_currentStepIndex);
        if (step.validate())
        {
            hideValidationDrawer();
            return;
        }
        // The padding pushes the step down by the header height while the drawer is visible;
        // hideValidationDrawer sets it back to zero.
        _stepContainer.setPadding(0, _titlePanelHeight, 0, 0);
        _validationDrawer.setVisibility(View.VISIBLE);
        // The header shows the number of errors, and the panel shows the errors themselves.
        _validationDrawer.setHeaderValue(step.getErrors().size());
        _errorListPanel.refreshList(step.getErrors());
    }

    private void hideValidationDrawer()
    {
        _validationDrawer.setVisibility(View.GONE);
        _stepContainer.setPadding(0, 0, 0, 0);
    }

    //endregion

    //region Ustawienia

    public void setOnSaveClicked(OnSaveClicked onSaveClicked)
    {
        _onSaveClicked = onSaveClicked;
    }

    public void setOnEndClicked(OnEndClicked onEndClicked)
    {
        _onEndClicked = onEndClicked;
    }

    public void setOnSwitchStep(OnSwitchStep onSwitchStep)
    {
        _onSwitchStep = onSwitchStep;
    }

    public void setOnSwitchToNextClicked(OnSwitchClicked onSwitchToNextClicked)
    {
        _onSwitchToNextClicked = onSwitchToNextClicked;
    }

    public void setOnSwitchToBackClicked(OnSwitchClicked onSwitchToBackClicked)
    {
        _onSwitchToBackClicked = onSwitchToBackClicked;
    }

    public void setOnCloseFiltersWindow(OnCloseFiltersWindow onCloseFiltersWindow)
    {
        _onCloseFiltersWindow = onCloseFiltersWindow;
    }

    public void setDisableCancelConfirm(boolean disableCancelConfirm)
    {
        _disableCancelConfirm = disableCancelConfirm;
    }

    /**
     * Napis przycisku zapisu; ustawiany przed afterInitialize.
     */
    public void setSaveButtonText(String saveButtonText)
    {
        _saveButtonText = saveButtonText;
    }

    /**
     * Dodaje do menu okna pozycję "Anuluj" z tą ikoną.
     */
    public void setMenuCancelIcon(Drawable icon)
    {
        // Each call appends another cancel item, and nothing removes earlier ones.
        MenuItem item = new MenuItem();
        item.setName(CancelMenuText);
        item.setImage(icon);
        item.setParent(this);
        // The item goes through cancelWizard, so the confirmation dialog applies unless it was
        // disabled.
        item.setOnClickListener(v -> run(this::cancelWizard));
        _menuItems.add(item);
    }

    @Override
    public List<MenuItem> getMenuItems()
    {
        // Returns the live list, so callers see later additions and can change it.
        return _menuItems;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged()
    {
        return null;
    }

    //endregion

    //region IControl

    @Override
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
    public void setValue(Object value)
    {
        _value = value;
    }

    @Override
    public IControl getControlParent()
    {
        ViewParent parent = getParent();
        // Only a parent that is itself an IControl counts; any other parent gives null.
        return (parent instanceof IControl) ? (IControl) parent : null;
    }

    @Override
    public Unit getControlHeight()
    {
        // The measured size in pixels is converted by DisplayMeasure, so this is zero before the
        // first measure pass.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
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
    public void setMinHeight(Unit minHeight)
    {
        _minHeight = minHeight;
        // minHeight must not be null. Its length is scaled to pixels for the view's minimum
        // height.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth)
    {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(minWidth.getLength()));
    }

    /**
     * Kroki idą za dostępnością kreatora.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        // The soft flag is stored even while a hard value is set, so it takes effect once the hard
        // value is cleared.
        _enabled = enabled;
        if (_hardEnabled == null)
            applyEnabled(_canBeEnabled && enabled);
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled)
    {
        _canBeEnabled = canBeEnabled;
        if (_hardEnabled == null)
            applyEnabled(canBeEnabled && _enabled);
    }

    @Override
    public void setHardEnabled(Boolean hardEnabled)
    {
        _hardEnabled = hardEnabled;
        // Passing null drops the override and reapplies _canBeEnabled && _enabled.
        applyEnabled(hardEnabled != null ? hardEnabled : (_canBeEnabled && _enabled));
    }

    private void applyEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Steps get setCanBeEnabled rather than setEnabled, so each step's own enabled flag
        // survives and comes back when the wizard is enabled again.
        for (Step step : _steps)
            step.setCanBeEnabled(enabled);
        if (_enabledChanged != null)
            _enabledChanged.enabledChanged(enabled);
    }

    @Override
    public boolean isVisible()
    {
        return getVisibility() == VISIBLE;
    }

    @Override
    public void setVisible(boolean visible)
    {
        // Ignored while a hard visibility is set, so only setHardVisible can change visibility
        // then.
        if (_hardVisible != null)
            return;
        setVisibility(visible ? VISIBLE : GONE);
        if (_visibleChanged != null)
            _visibleChanged.visibleChanged(visible);
    }

    @Override
    public void setHardVisible(Boolean hardVisible)
    {
        // The old value is cleared first so the setVisible call below is not blocked by it.
        // Storing the new value afterwards locks later setVisible calls. Passing null unlocks them
        // without changing visibility.
        _hardVisible = null;
        if (hardVisible != null)
            setVisible(hardVisible);
        _hardVisible = hardVisible;
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
    {
        _enabledChanged = onEnabledChanged;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
    {
        _visibleChanged = onVisibleChanged;
    }

    //endregion
}
