/*
 * Lets the user set the start and end dates of a report request and order it. onCreate takes the
 * ReportRequest that ReportDetailActivity put into the container data for this window. It then
 * builds a form whose two date pickers are given that request with the property names DateFrom and
 * DateTo. The save button runs validate and then a yes/no question: yes marks the request as
 * requested, persists it and closes the window, while no closes it without persisting. When no
 * container data is found, no content view is built.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Panel;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus;

public class ReportParameterActivity extends BaseActivity {
    /**
     * View id of the bottom button bar. The form panel is laid out ABOVE this id, so setId and the
     * layout rule must use the same value.
     */
    private static final int _BUTTONS_ID = 1;

    /**
     * Received from ReportDetailActivity through container data; the date pickers and the yes
     * handler both work on this object.
     */
    private ReportRequest _reportRequest = null;

    private QuestionDialog _closeQuestionDialog = null;

    private View.OnClickListener _onOrderBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                // The question is asked only when both dates are set; otherwise validate has
                // already shown a warning.
                if(validate() == true)
                {
                    askForOrder();
                }

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }

    };

    protected void askForOrder() throws Exception {
        if (_closeQuestionDialog == null)
            _closeQuestionDialog = new QuestionDialog();

        _closeQuestionDialog.showDialog(
                this,
                getResources().getString(R.string.OrderRaportTitle),
                getResources().getString(R.string.OrderRaportMessage),
                _orderYesClick,
                _orderNoClick);
    }

    /**
     * A no answer closes the window without changing the status or persisting.
     */
    private OnClickListener _orderNoClick = new OnClickListener() {

        @Override
        public boolean onClick(View view) throws Exception {
            finish();
            return true;
        }
    };

    private OnClickListener _orderYesClick = new OnClickListener() {

        @Override
        public boolean onClick(View view) {
            try {

                // The status becomes requested, which in ReportDetailActivity disables ordering
                // and enables cancelling.
                _reportRequest.setStatus(RepRequestStatus.KRequested.getValue());
                _reportRequest.persist();

                finish();
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWindowTitle(getResources().getString(R.string.title));

        WaproMobileApplication waproApplication = (WaproMobileApplication) getApplication();

        EntityData containerData = (EntityData) waproApplication.getContainerData(WindowType.ReportParameter.getValue());
        // Without container data, _reportRequest stays null and no view is created.
        if (containerData != null) {
            Entity reportValuesEntity = new Entity(EntityType.ReportValues.getValue());
            try {
                _reportRequest = (ReportRequest) containerData.getValue(reportValuesEntity, "ReportRequest");

                createView();

            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

        }
    }

    /**
     * Returns true only when both DateFrom and DateTo are non-null. Otherwise it shows a warning
     * dialog with a back button and returns false.
     */
    protected boolean validate() throws Exception
    {
        boolean isValidated = false;

        if((_reportRequest.getDateFrom() == null) || (_reportRequest.getDateTo() == null))
        {
            showMessageDialog(
                    WaproDictionary.WarningDialogTitle,
                    getResources().getString(R.string.message),
                    null,
                    WaproDictionary.BackButtonText,
                    R.drawable.toast_warning_ico);
        }else
            isValidated = true;


        return  isValidated;
    }

    /**
     * Builds a RelativeLayout with the button bar pinned to the bottom and a vertical panel
     * filling the space above it. The panel holds one wizard page with a group of two date
     * pickers. A failure before setContentView is reported and leaves the window without content.
     */
    private void createView()
    {
        try
        {
            RelativeLayout mainLayout = new RelativeLayout(this);
            mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            mainLayout.addView(addStandardButton());

            Panel panel = new Panel(this);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);
            panel.setPadding(0,20,0,0);
            panel.setFocusable(true);
            panel.setFocusableInTouchMode(true);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // Keeps the form from covering the buttons: the panel ends where the view with id
            // _BUTTONS_ID begins.
            relativeLayoutParams.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
            panel.setLayoutParams(relativeLayoutParams);

            Panel wizardPagePanel = WizardHelper.createPagePanel(this);
            Panel groupPanel = WizardHelper.createGroupPanel(this);
            wizardPagePanel.addControl(groupPanel, new ControlLayoutInfo(0, null));

            // The start picker goes into the group at index 2 and the end picker at 3, each tied
            // to a property of _reportRequest by name.
            WizardHelper.addDatePickerViewControl(this,
                    groupPanel,
                    2,
                    _reportRequest,
                    "DateFrom",
                    getResources().getString(R.string.startLabel),
                    true,
                    true);

            WizardHelper.addDatePickerViewControl(this,
                    groupPanel,
                    3,
                    _reportRequest,
                    "DateTo",
                    getResources().getString(R.string.endLabel),
                    true,
                    true);

            panel.addControl(wizardPagePanel,
                    new ControlLayoutInfo(1, null));

            mainLayout.addView(panel);
            setContentView(mainLayout);


        }catch (Exception ex)
        {
            ExceptionHandler.handleException(ex);
        }

    }

    /**
     * Wraps a single save button in a horizontal panel. That panel sits inside a LinearLayout that
     * is aligned to the parent's bottom, centred, and given _BUTTONS_ID so the form panel can be
     * placed above it.
     */
    private View addStandardButton() throws LibraryException
    {
        Panel buttonsPanel = new Panel(this);
        buttonsPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonsPanel.setPadding(3, 10, 3, 0);
        buttonsPanel.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        buttonsPanel.setGravity(Gravity.BOTTOM);

        Button saveButton= new Button(this);
        saveButton.setButtonStyle(ButtonStyle.Navy);
        saveButton.setText(getResources().getString(R.string.SaveBtnText));

        // Weight 1 lets the only button stretch across the whole bar.
        saveButton.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1.0f));

        saveButton.setOnClickListener(_onOrderBtnClickListener);

        buttonsPanel.addControl(saveButton, new ControlLayoutInfo(0, null));

        LinearLayout buttonsLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams buttonsRelativeLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);

        buttonsRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsRelativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonsLayout.setLayoutParams(buttonsRelativeLayoutParams);
        buttonsLayout.setId(_BUTTONS_ID);
        buttonsLayout.addView(buttonsPanel);

        return buttonsLayout;

    }
}
