/*
 * Runs a single-step wizard that copies visits from a source date to a target date, optionally
 * limited to one route kind. onCreate prepares a RouteDetailModification with all route kinds and
 * operation id 1. It takes the source date from the RouteDetailEdit container data, truncated to
 * midnight, and then builds the wizard with date pickers and a combo bound to the model's
 * properties. Saving is refused when a route already exists on the target date. Otherwise the
 * model is persisted on a background thread and the activity closes half a second later on the
 * main thread.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailModification;

public class RouteDetailCopyMoveActivity extends BaseActivity
{

    /**
     * Used as the window title and as both title strings of the wizard step.
     */
    private final static String StepTitle = "Kopiuj wizyty";

    private Wizard _wizard = null;
    /**
     * Wizard controls read and write this model by property name (SourceDateFrom, TargetDate,
     * RouteKindId); persist() on it performs the copy.
     */
    private RouteDetailModification _routeDetailModification = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setWindowTitle(StepTitle);

        try
        {
            if (_routeDetailModification == null)
                _routeDetailModification = new RouteDetailModification();

            // -1 is the value of the first combo entry, Wszystkie, so the combo starts on all
            // route kinds.
            _routeDetailModification.setRouteKindId(-1);

            /* -- Operation ID ------------- */
            _routeDetailModification.setOperationId(1);

            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            EntityData routeDetailEntityVisit = (EntityData) application.getContainerData(WindowType.RouteDetailEdit.getValue());

            // If there is no container data or no Date value in it, SourceDateFrom stays unset and
            // must be picked in the wizard.
            if (routeDetailEntityVisit != null) {
                Entity entity = new Entity(EntityType.RouteDetail.getValue());
                if (routeDetailEntityVisit.isEntityValueFromDataCollection("Date", entity))
                {

                    Date from = (Date) routeDetailEntityVisit.getValue(entity, "Date");

                    GregorianCalendar gc = new GregorianCalendar();
                    // getYear counts years from 1900 and getMonth is zero-based, like the
                    // calendar's month field. Time and milliseconds are zeroed, so a source of
                    // 14:35 on a given day becomes 00:00:00.000 of that day in the default time
                    // zone.
                    gc.set(from.getYear() + 1900, from.getMonth(), from.getDate(), 0, 0, 0);
                    gc.set(Calendar.MILLISECOND, 0);
                    _routeDetailModification.setSourceDateFrom(gc.getTime());
                }
            }

            initializeWizard();
            Step newRouteDetailStep = createStep();
            _wizard.addControl(newRouteDetailStep, new ControlLayoutInfo(1, null));

            _wizard.setSaveButtonText("Akceptuj");
            _wizard.setDisableCancelConfirm(true);
            // Called once the step, the save button text and the cancel setting have all been set.
            _wizard.afterInitialize();

        } catch (Exception ex)
        {

            // If setup fails, the error is reported and the activity closes instead of showing a
            // partial wizard.
            ExceptionHandler.handleException(ex);
            finish();

        }
    }

    /**
     * Places the wizard in a vertical full-size layout, sets that layout as the content view and
     * attaches the save and end listeners.
     */
    private void initializeWizard()
    {
        LinearLayout switcherLayout = new LinearLayout(this);
        switcherLayout.setOrientation(LinearLayout.VERTICAL);
        switcherLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_onSaveClicked);
        _wizard.setOnEndClicked(_onEndClicked);
        switcherLayout.addView(_wizard);

        setContentView(switcherLayout);
    }

    private Step createStep()
    {

        Step step = WizardHelper.createStep(this, StepTitle, StepTitle);
        try
        {

            Panel routeDetailEditVisitCopyDatePanel = WizardHelper.createGroupPanel(this);

            WizardHelper.addDatePickerViewControl(this, routeDetailEditVisitCopyDatePanel, 0, _routeDetailModification, "SourceDateFrom", "Data źródłowa", true, true);

            step.addControl(routeDetailEditVisitCopyDatePanel, new ControlLayoutInfo(0, null));

            WizardHelper.addDatePickerViewControl(this, routeDetailEditVisitCopyDatePanel, 0, _routeDetailModification, "TargetDate", "Data docelowa", true, true);

            final List<IEntityElement> routeKinds = RouteKind.getRouteKindList();
            int routeKindsSize = routeKinds.size();

            // Both arrays are one longer than the route kind list so that the all-kinds entry can
            // sit at index 0. For example, with 3 kinds the arrays hold 4 entries and the kinds
            // fill indices 1 to 3.
            String[] displayMembers = new String[routeKindsSize + 1];
            Integer[] valueMembers = new Integer[routeKindsSize + 1];
            displayMembers[0] = "Wszystkie";
            valueMembers[0] = -1;

            int routeKindsIterator = 1;

            for (IEntityElement iee : routeKinds)
            {
                RouteKind rk = (RouteKind) iee;
                displayMembers[routeKindsIterator] = rk.getRouteName();
                valueMembers[routeKindsIterator] = rk.getRouteKindId();
                routeKindsIterator++;
            }
            // Clearing is turned off on this combo.
            WizardHelper.addComboBoxControl(this, routeDetailEditVisitCopyDatePanel, 1, _routeDetailModification, "RouteKindId", "Rodzaj kontaktu", displayMembers, valueMembers, true, false).setEnableClear(false);

        } catch (Exception e)
        {
            // An error while building is reported, and the step is still returned with whatever
            // controls were added before it.
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    private OnSaveClicked _onSaveClicked = new OnSaveClicked()
    {
        @Override
        public void saveClicked() throws Exception
        {

            // Any route already found on the target date blocks the copy. A warning dialog is
            // shown, and the activity stays open so a different date can be chosen.
            Route route = RouteDetail.findRoute(_routeDetailModification.getTargetDate(), false);
            if (route != null)
            {
                showMessageDialog(WaproDictionary.WarningDialogTitle, "W dacie docelowej istnieje już conajmniej jedna zaplanowana wizyta. Kopiowanie niemożliwe.", null, WaproDictionary.BackButtonText, R.drawable.ico_warning);
            } else
            {
                // The Handler is tied to the main looper so that finish runs on the UI thread
                // after the background work.
                final Handler handler = new Handler(Looper.getMainLooper());
                new Thread(() ->
                {
                {
                    try {
                        // persist runs off the UI thread, and its errors are handled there. The
                        // finally block schedules finish 500 ms later whether or not persist
                        // succeeded.
                        _routeDetailModification.persist();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    finally {
                        handler.postDelayed(() ->
                        {
                            finish();
                        }, 500);
                    }
                }
                }).start();
        }
        }
    };

    /**
     * Ending the wizard closes the activity without saving, whatever isFinish is; no cancel
     * confirmation is shown because it was disabled in onCreate.
     */
    private OnEndClicked _onEndClicked = new OnEndClicked()
    {
        @Override
        public void endClicked(boolean isFinish)
        {
            finish();
        }
    };
}
