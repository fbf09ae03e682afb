/*
 * Activity that either opens or closes the working day through a one-step wizard, choosing the
 * mode by whether the application holds a current day report that can still be found by its id. In
 * closing mode the report is marked closed and extra summary labels appear. Saving runs
 * saveDayReport, which validates through DayReport.canSave and then persists, asks for
 * confirmation, or first finishes outstanding route visits and validates again; the confirmation
 * dialogs call back into saveDayReport, finishVisits or persist through the listener fields.
 * persist also updates the application's current day report, so other screens see the day as open
 * or closed.
 */
package pl.zallatia.android.wapromobile.activity.dayreport;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportValidate;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.utils.Validate;

public class DayReportEditActivity extends BaseEditActivity {

    private DayReport _dayReport = null;

    private Wizard _wizard;
    private Step _stepBase;

    private String _wizardTitle;

    /**
     * True when no current report exists; it sets the wizard title, the save-button text, the
     * flags passed to the input fields, and whether the closing-only labels appear.
     */
    private boolean _startDay = false;
    /**
     * Read from the MileageCounter parameter in onCreate; when false, the mileage fields and the
     * car-change checkbox are not added.
     */
    private boolean _mileageRequired = true;

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            saveDayReport(false);
        }
    };
    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean isDirty) throws Exception {
            _wizard.clear();
            finish();
        }
    };

    /**
     * Each confirmation listener below returns true after its action; the NotCommenced and
     * Commenced ones finish the visits of that status, and finishVisits then validates again
     * through saveDayReport.
     */
    private OnClickListener _finishNotCommencedVisistsButtonListener = new OnClickListener()
    {
        @Override
        public boolean onClick(View v) throws Exception {
            finishVisits(RouteDetailStatus.NotCommenced);
            return true;
        }
    };

    private OnClickListener _finishCommencedVisistsButtonListener = new OnClickListener()
    {

        @Override
        public boolean onClick(View v) throws Exception {
            finishVisits(RouteDetailStatus.Commenced);
            return true;
        }
    };

    private OnClickListener _finishButonListener = new OnClickListener()
    {

        @Override
        public boolean onClick(View v) throws Exception {
            persist();
            return true;
        }
    };

    /**
     * Both distance listeners run saveDayReport again with acceptDistance true, so canSave is
     * asked once more with the user's acceptance of the mileage jump.
     */
    private OnClickListener _acceptEndDistanceButonListener = new OnClickListener()
    {
        @Override
        public boolean onClick(View v) throws Exception {

            saveDayReport(true);
            return true;
        }
    };

    private OnClickListener _acceptStartDistanceButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) throws Exception {

            saveDayReport(true);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try{

            // The report is reloaded with DayReport.find by its id instead of reusing the cached
            // object; if find returns null, the screen falls back to starting a new day.
            DayReport dr = Application.getInstance().getApplication().getCurrentDayReport();

            if (dr != null){
                _dayReport = DayReport.find(dr.getDayReportId());
            }

            _startDay = (_dayReport == null);

            _mileageRequired = ParameterManager.getBoolean(ParameterType.MileageCounter);

            if (_startDay){
                _dayReport = new DayReport();
                _dayReport.setDefaults();

                _wizardTitle = this.getResources().getString(R.string.WizardStartDayTitle);

            } else {

                // Marking the report closed here makes the OK branch of saveDayReport ask for
                // confirmation instead of persisting at once.
                _dayReport.getLastReportInfo();        //Pobranie info z poprzedniego raportu dnia
                _dayReport.setisClosed(true);
                _wizardTitle = this.getResources().getString(R.string.WizardCloseDayTitle);
            }

            this.setWindowTitle(_wizardTitle);

            // Must follow the _startDay assignment, since the save-button text is chosen from it.
            this.initializeWizard();

        }
        catch(Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        try {

            this._stepBase = this.createBaseStep();

            _wizard.addControl(_stepBase, new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        }
        catch(Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {

        LinearLayout mf = new LinearLayout(this);
        mf.setOrientation(LinearLayout.VERTICAL);
        mf.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        String saveText = (this._startDay) ?
                this.getResources().getString(R.string.StartDayText) : this.getResources().getString(R.string.CloseDayText);

        this._wizard = new Wizard(this);
        this._wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        this._wizard.setSaveButtonText(saveText);

        this._wizard.setOnSaveClicked(this._saveClicked);
        this._wizard.setOnEndClicked(this._endClicked);

        mf.addView(_wizard);

        this.setContentView(mf);
    }

    private Step createBaseStep()
    {
        Step step = WizardHelper.createStep(this, _wizardTitle, _wizardTitle);

        try {
            Panel mainPanel = WizardHelper.createPagePanel(this);
            Panel step1Panel;
            step.addControl(mainPanel, new ControlLayoutInfo(0, null));

            step1Panel = WizardHelper.createGroupPanel(this);
            mainPanel.addControl(step1Panel, new ControlLayoutInfo(0, null));

            int layoutIndex = 0;

            // The last argument is _startDay here, and the two mileage fields below get _startDay
            // and its negation, so the start and stop readings get opposite settings in each mode.
            DatePickerView reportDatePicker = WizardHelper.addDatePickerViewControl(this, step1Panel, layoutIndex++,
                                _dayReport, "ReportDate",
                                this.getResources().getString(R.string.ReportDateLabel), true, _startDay);

            // The report date cannot be cleared from the picker.
            reportDatePicker.setEnableClear(false);

            if (_mileageRequired){

                WizardHelper.addNumericTextBoxControl(this, step1Panel, layoutIndex++,
                        _dayReport, "MileageStart",
                        this.getResources().getString(R.string.MileageStartLabel), false, 0,
                        true, _startDay);

                WizardHelper.addNumericTextBoxControl(this, step1Panel, layoutIndex++,
                        _dayReport, "MileageStop",
                        this.getResources().getString(R.string.MileageStopLabel), false, 1,
                        true, !_startDay);

                WizardHelper.addCheckBoxControl(this, step1Panel, layoutIndex++,
                        _dayReport, "isCarChanged",
                        this.getResources().getString(R.string.IsCarChangedLabel));
            }

            // The summary frame goes at layout index 1 of the page panel and the closing-day
            // footer at index 2, below the input group at 0.
            Panel infoFrame = WizardHelper.createFrame(this);
            mainPanel.addControl(infoFrame, new ControlLayoutInfo(1, null));
            this.createInfoPanel(infoFrame);

            if(!_startDay){

                Label footer = new Label(this);
                footer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                footer.setPadding(13, 15, 13, 15);
                footer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                footer.setText(this.getResources().getString(R.string.CloseDayInfoLabel));
                footer.setTypeface(Typeface.BOLD);
                footer.setTextColor(Color.rgb(190, 0, 0));

                mainPanel.addControl(footer, new ControlLayoutInfo(2, null));
            }
        }
        catch(Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    private void createInfoPanel(Panel infoFrame) throws Exception {

        // Each summary label binds by name to a property of the report; the first row appears in
        // both modes, the other two only when closing a day.
        Label visitsInfoLabel = WizardHelper.addLabelControl(this, infoFrame,
                0, _dayReport, "InfoZaplanowanych");
        visitsInfoLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10), 0, DisplayMeasure.getInstance().scalePixelLength(5));
        visitsInfoLabel.setTextColor(Color.BLACK);

        visitsInfoLabel.setGravity(Gravity.START);
        visitsInfoLabel.setBackgroundDrawable(null);
        visitsInfoLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_note_check_car, 0, 0, 0);
        visitsInfoLabel.setCompoundDrawablePadding(DisplayMeasure.getInstance().scalePixelLength(10));

        if (!_startDay){

            visitsInfoLabel = WizardHelper.addLabelControl(this, infoFrame,
                    1, _dayReport, "InfoWykonanych");
            visitsInfoLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), 0, 0, DisplayMeasure.getInstance().scalePixelLength(5));
            visitsInfoLabel.setTextColor(Color.BLACK);

            visitsInfoLabel.setGravity(Gravity.START);
            visitsInfoLabel.setBackgroundDrawable(null);
            visitsInfoLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_car_check, 0, 0, 0);
            visitsInfoLabel.setCompoundDrawablePadding(DisplayMeasure.getInstance().scalePixelLength(10));

            visitsInfoLabel = WizardHelper.addLabelControl(this, infoFrame,
                    2, _dayReport, "InfoStanKasy");
            visitsInfoLabel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), 0, 0, DisplayMeasure.getInstance().scalePixelLength(5));
            visitsInfoLabel.setTextColor(Color.BLACK);

            visitsInfoLabel.setGravity(Gravity.START);
            visitsInfoLabel.setBackgroundDrawable(null);
            visitsInfoLabel.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ico_coins, 0, 0, 0);
            visitsInfoLabel.setCompoundDrawablePadding(DisplayMeasure.getInstance().scalePixelLength(10));
        }
    }

    private void persist() throws Exception {

        // Saves first; clearing the current report on close means the next opening of this screen
        // finds no report and starts a new day.
        this._dayReport.persist();
        // The dashboard unlocks its tiles by the application's open day report (none once closed).
        Application.getInstance().getApplication().setCurrentDayReport(this._dayReport.isClosed() ? null : this._dayReport);
        this.finish();
    }

    private void saveDayReport(boolean acceptDistance) throws Exception{

        // acceptDistance is false on a normal save and true only when this runs again from a
        // distance confirmation dialog.
        DayReportValidate resultValidate = _dayReport.canSave(acceptDistance);

        // A dialog left open by an earlier pass is closed first, since this method is re-entered
        // from dialog listeners and from finishVisits.
        if (_askDialog != null)
        {
            _askDialog.closeDialog();
            _askDialog = null;
        }

        // Defaults to 3 when the parameter is unset; in modes 3 and 4, outstanding visits are
        // finished without asking. Example: with the parameter unset, a NotCommencedVisists result
        // calls finishVisits(NotCommenced) at once, which validates again.
        Integer dayReportMode = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);

        String messageText;

        switch(resultValidate){

            case OK:

                // Set only in closing mode, so closing a day needs a Yes in the confirmation
                // dialog before persist, while starting a day persists at once.
                if (_dayReport.isClosed()){
                    this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.CloseDayeQuestion), _finishButonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                }else{
                    this.persist();
                }

                break;

            case NotCommencedVisists:

                if (dayReportMode == 3 || dayReportMode == 4){
                    finishVisits(RouteDetailStatus.NotCommenced);
                }else{
                    this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.ExistsNotCommencedVisists), _finishNotCommencedVisistsButtonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                }

                break;

            case Commenced:

                if (dayReportMode == 3 || dayReportMode == 4){
                    finishVisits(RouteDetailStatus.Commenced);
                }else{
                    this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.ExistsCommencedVisists), _finishCommencedVisistsButtonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                }

                break;

            case NotThisDate:

                // Both date warnings offer to save anyway: Yes goes straight to persist and skips
                // further validation.
                this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.NotCurrentDayOpen), _finishButonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                break;

            case MoreThanTheeDays:

                this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.MoreThanThreeDaysMessage), _finishButonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                break;

            case TooLargeDistanceOnStart:
                // The message is filled with the previous day's stop reading and 100 on start, or
                // with this report's start reading and 1000 on end; the check itself happens in
                // canSave.
                messageText = String.format(this.getResources().getString(R.string.TooLargeDistance), _dayReport.getPreviousDayMileageStop(), 100);
                this.showMessageDialog(WaproDictionary.WarningDialogTitle, messageText, _acceptStartDistanceButtonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                break;

            case TooLargeDistanceOnEnd:
                messageText = String.format(this.getResources().getString(R.string.TooLargeDistance), _dayReport.getMileageStart(), 1000);
                this.showMessageDialog(WaproDictionary.WarningDialogTitle, messageText, _acceptEndDistanceButonListener, WaproDictionary.YesButtonText, null, this.getResources().getString(R.string.NIE), R.drawable.toast_warning_ico);
                break;

            default:
                // Any other validation result only shows an error with a close button, and nothing
                // is saved.
                this.showMessageDialog(WaproDictionary.WarningDialogTitle, this.getResources().getString(R.string.UnknownError), null, WaproDictionary.CloseText, R.drawable.toast_warning_ico);
        }
    }

    /**
     * Validate.notNull guards the route before every visit of the given status is finished;
     * validation then runs again with acceptDistance false, so the next result may raise another
     * dialog, for example Commenced after NotCommenced.
     */
    protected void finishVisits(RouteDetailStatus status) throws Exception
    {
        Route route = _dayReport.getRoute();

        Validate.notNull(route);

        route.finishAllVisits(status);

        saveDayReport(false);
    }

}
