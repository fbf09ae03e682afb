/*
 * Shows one route visit for one customer and lets the user start, finish, edit or delete it. The
 * visit's route id and customer id arrive through the application's container data under the
 * RouteDetailCard window key. onCreate loads the RouteDetail, Route and RouteKind, then builds the
 * views. fillData writes the loaded values into those views and re-evaluates which buttons are
 * enabled, and onResume runs the same fill again through refreshData. Start and finish go through
 * confirmation dialogs, change the visit's state, persist it and reload it. On Android 12 and
 * later, when the customer has no usable coordinates, the screen offers to save the device's
 * current location onto the customer.
 */
package pl.zallatia.android.wapromobile.activity.route;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Section;

import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.StaticLayout;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.tasks.CancellationTokenSource;

import java.util.Locale;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

/**
 * Most fields are filled in two stages: getRouteDetail loads the entities, then setupUI creates
 * the controls that fillData and enableControls later update.
 */
public class RouteDetailCardActivity extends BaseActivity {

    /**
     * These two ids are the lookup key for RouteDetail.find; refreshData reuses them, so they must
     * stay set after getRouteDetail.
     */
    private Integer _routeId = null;
    private Integer _customerId = null;
    private RouteDetail _routeDetail = null;
    /**
     * Loaded only in getRouteDetail and never reloaded here, so its date and approval flag stay as
     * they were when the screen opened.
     */
    private Route _route = null;
    private RouteKind _routeKind = null;

    /**
     * Both panels are kept as fields because fillData changes their padding after measuring the
     * customer's name and address.
     */
    private Panel compasPanel;
    private Panel notificationPanel;
    private ImageView _routeKindImage;
    private Label _routeNameLabel;
    private Label _hourPlanLabel;
    private Label _statusLabel;
    private Label _customerNameLabel;
    private Label _customerAddressLabel;
    private Label _customerSurveyLink;
    private AttributeList _detailList;
    private TextBottomButtons _bottomButtons;
    private boolean _isDataChanged = false;

    /**
     * Taken from the application singleton when the instance is constructed; it is used to read
     * and write container data and to start other windows.
     */
    private WaproMobileApplication _application = Application.getInstance().getApplication();

    private QuestionDialog _askQuestionDialog = null;

    /**
     * Runs from the compass panel's click listener, which catches what this throws. It looks the
     * customer up again by the visit's customer id and hands that customer's address parts to
     * GeoManager.
     */
    private void localize() throws Exception {
        Customer customer = Customer.find(_routeDetail.getCustomerId());
        GeoManager geoManager = new GeoManager(customer.getStreet(), customer.getPostalCode(), customer.getCity(), customer.getLocumNumber());
        geoManager.localize();
    }

    /**
     * Pressing back on a visit in Commenced state does not close the screen. It asks whether to
     * end the visit, and finishRouteDetail closes the screen only after the visit has been
     * finished and persisted.
     */
    @Override
    public void onBackPressed() {
        if (_routeDetail != null && RouteDetailStatus.getStatus(_routeDetail.getStatus()) == RouteDetailStatus.Commenced) {
            askForFinishVisit();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order below matters: setupUI ends in fillData, which dereferences _routeKind and
        // _routeDetail. If the container holds no data, those fields stay null, the build throws,
        // and the catch reports the error and closes the screen.
        super.onCreate(savedInstanceState);

        setWindowTitle(getResources().getString(R.string.RDetails));
        this.setDisplayHomeAsUpEnabled(true);

        try {
            this.getRouteDetail();
            this.setupUI();

            WaproMobileApplication application = Application.getInstance().getApplication();
            DayReport dayReport = application.getCurrentDayReport();

            // With no current day report, an empty DayReport stands in. Otherwise the report is
            // re-read by id, so the date compared below comes from storage.
            if (dayReport == null) {
                dayReport = new DayReport();
            } else {
                dayReport = DayReport.find(dayReport.getDayReportId());
            }

            // The DayReport_ON_OFF parameter defaults to 3 when it is not set. enableControls
            // reads it the same way.
            Integer dayReportONorOFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);

            // A warning only. In modes 3 and 4, enableControls allows a start only when the day
            // report date equals the route date. A not-yet-commenced visit on another date
            // therefore gets this toast, and its start button stays disabled.
            if (!dayReport.getReportDate().equals(_route.getRouteDate())
                    && (dayReportONorOFF == 3 || dayReportONorOFF == 4)
                    && _routeDetail.getStatus() == RouteDetailStatus.NotCommenced.getValue()) {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.CantStartVisit), Toast.LENGTH_SHORT).show();
            }

            // The geolocation offer is made only on API level 31 and higher, and only when
            // verifyLocation finds the customer's coordinates missing or too short. Choosing no
            // does nothing.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if(verifyLocation()) {
                    QuestionDialog dialog = new QuestionDialog(getResources().getString(R.string.YES_TEXT), getResources().getString(R.string.NO_TEXT));
                    dialog.showDialog(this,
                            getResources().getString(R.string.geolocationTitle),
                            getResources().getString(R.string.geolocationQuestion),
                            new OnClickListener() {
                                @Override
                                public boolean onClick(View v) {
                                    getNewGeolocation();
                                    return true;
                                }
                            }, null);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            this.finish();
        }
    }

    /**
     * If fine location permission is missing, the method requests it with request code 1001 and
     * returns without fetching a location in this call.
     */
    private void getNewGeolocation() {
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
            return;
        }

        FusedLocationProviderClient fusedLocationClient =
                LocationServices.getFusedLocationProviderClient(this);

        // Asks for a single high-accuracy fix. The cancellation token source is created inline and
        // never cancelled, so the request runs until the task completes. The success listener is
        // bound to this activity, so it does not fire after the activity stops.
        fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_HIGH_ACCURACY,
                new CancellationTokenSource().getToken()
        ).addOnSuccessListener(this, location -> {
            // The task can succeed with a null location when no fix is available; that case only
            // shows a toast and leaves the customer unchanged.
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Locale.US forces a dot as the decimal separator. For example, 52.2296756 and
                // 21.0122287 become "52.229676, 21.012229".
                String latlng = String.format(Locale.US, "%.6f, %.6f", latitude, longitude);

                Toast.makeText(this, getResources().getString(R.string.newGeolocation) + latlng, Toast.LENGTH_LONG).show();
                // The coordinates are narrowed to float to match the customer's setters. A float
                // holds about seven significant digits, so 52.2296756 is stored as roughly
                // 52.229675.
                saveLocationToCustomer((float) latitude, (float) longitude);
            } else {
                Toast.makeText(this,  getResources().getString(R.string.locationFailed), Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(e -> {
            ExceptionHandler.handleException(e);
        });
    }


    /**
     * Writes through the customer object held by _routeDetail and persists it. A failed persist is
     * only reported, and the data-changed flag is then left as it was.
     */
    private void saveLocationToCustomer(float latitude, float longitude) {
        try {
            _routeDetail.getCustomer().setLatitude(latitude);
            _routeDetail.getCustomer().setLongitude(longitude);
            _routeDetail.getCustomer().persist();
            _isDataChanged = true;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Returns true when the customer needs coordinates: either value is null, or its string form
     * is shorter than five characters.
     */
    private boolean verifyLocation() {
        Float lat_cust = _routeDetail.getCustomer().getLatitude();
        Float lon_cust = _routeDetail.getCustomer().getLongitude();
        // For example, 0.0f prints as "0.0" (three characters) and counts as missing, while 52.23f
        // prints as "52.23" (five characters) and counts as present.
        return lat_cust == null || lon_cust == null || lat_cust.toString().length() < 5 || lon_cust.toString().length() < 5;
    }

    /**
     * Builds the whole view tree once. A RelativeLayout holds a scrolling content column and the
     * bottom button bar; the column holds the header, the customer section, the detail list and
     * the survey link. The method ends by calling fillData, so the loaded entities must already be
     * set.
     */
    private void setupUI() throws Exception
    {
        RelativeLayout layoutPanel = new RelativeLayout(this);
        LinearLayout.LayoutParams layoutPanelPar = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutPanel.setLayoutParams(layoutPanelPar);
        this.setContentView(layoutPanel);

        // Main Panel
        ScrollPanel rootPanel = new ScrollPanel(this);
        // Ids 1 and 2 are given by hand. The ABOVE rule added later resolves id 2 among
        // layoutPanel's direct children, where only _bottomButtons carries it; compasImage also
        // uses id 2, but it sits deeper in the tree.
        rootPanel.setId(1);
        rootPanel.setBackgroundColor(Color.WHITE);
        rootPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams rootPanelPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootPanelPar.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rootPanel.setLayoutParams(rootPanelPar);
        layoutPanel.addView(rootPanel);

        LinearLayout contentPanel = new LinearLayout(this);
        contentPanel.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams contentPanelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentPanel.setLayoutParams(contentPanelPar);
        contentPanel.setPadding(0, 0, 0, 0);
        rootPanel.addView(contentPanel);

        // Main Header
        Panel headerPanel = new Panel(this);
        ViewGroup.LayoutParams headerPanelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerPanel.setLayoutParams(headerPanelPar);
        headerPanel.setOrientation(Panel.HORIZONTAL);
        headerPanel.setPadding(0, 12, 0, 12);
        contentPanel.addView(headerPanel);

        ImageView routeKindIcon = new ImageView(this);
        ViewGroup.LayoutParams typeIconPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        routeKindIcon.setLayoutParams(typeIconPar);
        routeKindIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_priority_wapro_normal, null));
        headerPanel.addControl(routeKindIcon, new ControlLayoutInfo(0, null));

        _routeKindImage = new ImageView(this);
        ViewGroup.LayoutParams routeKindImagePar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _routeKindImage.setLayoutParams(routeKindImagePar);
        _routeKindImage.setScaleType(ImageView.ScaleType.CENTER);
        headerPanel.addControl(_routeKindImage, new ControlLayoutInfo(1, null));

        Panel titlesPanel = new Panel(this);
        ViewGroup.LayoutParams titlesPanelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titlesPanel.setLayoutParams(titlesPanelPar);
        titlesPanel.setOrientation(Panel.VERTICAL);
        titlesPanel.setPadding(8, 0, 0, 0);
        headerPanel.addView(titlesPanel);

        _routeNameLabel = new Label(this);
        ViewGroup.LayoutParams routeNameLabelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _routeNameLabel.setLayoutParams(routeNameLabelPar);
        _routeNameLabel.setTextSize(20);
        _routeNameLabel.setTextColor(Color.BLACK);
        _routeNameLabel.setTypeface(Typeface.BOLD);
        titlesPanel.addControl(_routeNameLabel, new ControlLayoutInfo(0, null));

        _hourPlanLabel = new Label(this);
        ViewGroup.LayoutParams hpLabelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _hourPlanLabel.setLayoutParams(hpLabelPar);
        _hourPlanLabel.setTextSize(12);
        _hourPlanLabel.setTextColor(Color.BLACK);
        titlesPanel.addControl(_hourPlanLabel, new ControlLayoutInfo(1, null));

        _statusLabel = new Label(this);
        ViewGroup.LayoutParams statusLabelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _statusLabel.setLayoutParams(statusLabelPar);
        _statusLabel.setTextSize(12);
        _statusLabel.setTextColor(Color.GRAY);
        titlesPanel.addControl(_statusLabel, new ControlLayoutInfo(2, null));

        Section customerSection = new Section(this);
        customerSection.setOrientation(Section.VERTICAL);
        ViewGroup.LayoutParams customerSectionPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customerSection.setLayoutParams(customerSectionPar);
        customerSection.setHeaderStyle(BackgroundStyle.WaproGray);
        customerSection.setHeaderText(getResources().getString(R.string.RDCustomerLabel));
        RelativeLayout customerLayout = new RelativeLayout(this);
        ViewGroup.LayoutParams customerPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customerLayout.setLayoutParams(customerPar);

        customerLayout.setPadding(5, 8, 5, 8);
        customerSection.addView(customerLayout);
        contentPanel.addView(customerSection);

        Label compasLabel = new Label(this);
        compasLabel.setTextColor(Color.BLACK);
        compasLabel.setTypeface(Typeface.NORMAL);
        compasLabel.setText(getResources().getString(R.string.localise));
        // scalePixelLength converts the design length to the device's pixel scale, so the gap
        // between text and icon is the same on different screen densities.
        compasLabel.setPadding(0, 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);

        ImageView compasImage = new ImageView(this);
        compasImage.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams compasImagePar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        compasImage.setLayoutParams(compasImagePar);
        compasImage.setImageResource(R.drawable.ico_compass);
        compasImage.setId(2);

        Label mindLabel = new Label(this);
        mindLabel.setTextColor(Color.BLACK);
        mindLabel.setTypeface(Typeface.NORMAL);
        mindLabel.setText(getResources().getString(R.string.RemindMe));
        mindLabel.setPadding(0, 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);

        ImageView notificationImage = new ImageView(this);
        notificationImage.setScaleType(ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams notificationImagePar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notificationImage.setLayoutParams(notificationImagePar);
        notificationImage.setImageResource(R.drawable.ico_add_circle);
        notificationImage.setId(3);

        // Starts with only bottom padding. fillData may add top padding when the customer's name
        // or address is wide enough to wrap.
        compasPanel = new Panel(this);
        compasPanel.setGravity(Gravity.END);
        compasPanel.setPadding(0, 0, 0, DisplayMeasure.getInstance().scalePixelLength(8));
        RelativeLayout.LayoutParams compasPanelPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        compasPanelPar.addRule(RelativeLayout.CENTER_VERTICAL);
        compasPanel.setLayoutParams(compasPanelPar);
        compasPanel.addView(compasLabel);
        compasPanel.addView(compasImage);
        // Failures from localize, including a failed customer lookup, are reported through
        // ExceptionHandler and the screen stays open.
        compasPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    RouteDetailCardActivity.this.localize();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        });

        notificationPanel = new Panel(this);
        notificationPanel.setGravity(Gravity.END);
        RelativeLayout.LayoutParams notificationPanelPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        notificationPanelPar.addRule(RelativeLayout.CENTER_VERTICAL);
        notificationPanel.setLayoutParams(notificationPanelPar);
        notificationPanel.addView(mindLabel);
        notificationPanel.addView(notificationImage);
        // Opens the notification window for this visit. The current RouteDetail is passed through
        // the application container under the NotificationActivity key, which that window reads.
        notificationPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    WaproMobileApplication application = (WaproMobileApplication) getApplication();
                    EntityData entityData = new EntityData();

                    Entity routeDetailData = new Entity(EntityType.RouteDetail.getValue());
                    entityData.addEntityElement(routeDetailData, _routeDetail);
                    WindowType applicationCode = WindowType.NotificationActivity;
                    application.addContainerData(applicationCode.getValue(), entityData);
                    application.startActivity(applicationCode, false);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(Application.getInstance().getApplication().getBaseContext(),
                            anfe.toString(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        });


        Panel customerPanel = new Panel(this);
        ViewGroup.LayoutParams customerPanelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        customerPanel.setLayoutParams(customerPanelPar);
        customerPanel.setOrientation(Panel.VERTICAL);

        // Right-aligned and vertically centred inside customerLayout, it stacks the compass panel
        // above the reminder panel beside the customer's name and address.
        Panel compasPanelCont = new Panel(this);
        compasPanelCont.setOrientation(Panel.VERTICAL);
        RelativeLayout.LayoutParams compasPanelContPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        compasPanelContPar.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        compasPanelContPar.addRule(RelativeLayout.CENTER_VERTICAL);
        compasPanelCont.setLayoutParams(compasPanelContPar);
        compasPanelCont.addView(compasPanel);
        compasPanelCont.addView(notificationPanel);

        customerLayout.addView(customerPanel);
        customerLayout.addView(compasPanelCont);

        _customerNameLabel = new Label(this);
        ViewGroup.LayoutParams cNameLabelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _customerNameLabel.setLayoutParams(cNameLabelPar);
        _customerNameLabel.setTextSize(16);
        _customerNameLabel.setTextColor(Color.BLACK);
        _customerNameLabel.setTypeface(Typeface.BOLD);
        customerPanel.addControl(_customerNameLabel, new ControlLayoutInfo(0, null));

        _customerAddressLabel = new Label(this);
        ViewGroup.LayoutParams caLabelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        _customerAddressLabel.setLayoutParams(caLabelPar);
        _customerAddressLabel.setTextSize(14);
        _customerAddressLabel.setTextColor(Color.BLACK);
        _customerAddressLabel.setTypeface(Typeface.NORMAL);
        customerPanel.addControl(_customerAddressLabel, new ControlLayoutInfo(1, null));

        Panel detailsPanel = new Panel(this);
        ViewGroup.LayoutParams detailsPanelPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        detailsPanel.setLayoutParams(detailsPanelPar);
        detailsPanel.setOrientation(Panel.VERTICAL);
        contentPanel.addView(detailsPanel);

        // The list is built from the DataRouteDetail repository definition and the current
        // RouteDetail. fillData later refreshes it with the reloaded entity, so it shows fresh
        // values after each reload.
        _detailList = new AttributeList(this, BinaryService.getInstance());
        _detailList.setTitle(getResources().getString(R.string.Details));

        detailsPanel.addView(_detailList);

        EntityData data = new EntityData();
        Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
        data.addEntityElement(routeDetailEntity, _routeDetail);
        _detailList.fillList(new RepositoryIdentity(RepositoryType.DataRouteDetail.getValue()), 1, data);

        _customerSurveyLink = new Label(this);
        ViewGroup.LayoutParams customerSurveyLinkPar = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        _customerSurveyLink.setLayoutParams(customerSurveyLinkPar);
        _customerSurveyLink.setTextSize(16);

        _customerSurveyLink.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
        _customerSurveyLink.setTypeface(Typeface.NORMAL);
        _customerSurveyLink.setPadding(20, 25, 25, 25);
        contentPanel.addView(_customerSurveyLink);

        // Opens the survey list for this customer. AppCardId marks the source as the customer
        // card, and SourceId is the customer id read from the container. Without a customer id,
        // SourceId is null.
        _customerSurveyLink.setOnClickListener(view -> {
            WaproMobileApplication application = (WaproMobileApplication) getApplication();
            EntityData entityData = new EntityData();
            Entity surveyEntity = new Entity(EntityType.Survey.getValue());
            entityData.setValue(surveyEntity, "AppCardId", Integer.valueOf(AppCardIdentifier.Customer.getValue()));
            entityData.setValue(surveyEntity, "SourceId", getCustomerId());
            WindowType applicationCode = WindowType.SurveyList;
            application.addContainerData(applicationCode.getValue(), entityData);
            application.startActivity(WindowType.SurveyList);
        });

        // The bar's height is a scaled 65. The id set here is what the root panel's ABOVE rule
        // points at, which keeps the scrolling content from running under the buttons.
        _bottomButtons = new TextBottomButtons(this);
        _bottomButtons.setId(2);
        RelativeLayout.LayoutParams bottomButtonsPar = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayMeasure.getInstance().scalePixelLength(65));
        bottomButtonsPar.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The rule is added to the params object already attached to rootPanel, so it still
        // applies at the next layout pass.
        rootPanelPar.addRule(RelativeLayout.ABOVE, 2);
        _bottomButtons.setLayoutParams(bottomButtonsPar);

        // The action button's label is chosen only here, when the screen is built: a Finished
        // visit shows the revisit text and any other status shows start. Later refreshes change
        // only whether the button is enabled and its colour.
        boolean isNowStart = (_routeDetail == null || RouteDetailStatus.getStatus(_routeDetail.getStatus()) != RouteDetailStatus.Finished);

        // This blue style is provisional: enableControls, reached through fillData below, sets
        // each button's style from its enabled state.
        _bottomButtons.setActionButtonStyle(ButtonStyle.Blue);
        _bottomButtons.setActionButtonText(getResources().getString(
                isNowStart
                        ? R.string.Vstart
                        : R.string.Revisit));
        _bottomButtons.setOnActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteDetailCardActivity.this.askForStartVisit();
            }
        });
        _bottomButtons.setCancelButtonStyle(ButtonStyle.Blue);
        _bottomButtons.setCancelButtonText(getResources().getString(R.string.end));
        _bottomButtons.setOnCancelButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouteDetailCardActivity.this.askForFinishVisit();
            }
        });
        layoutPanel.addView(_bottomButtons);

        // fillData needs every label and panel created above, so it must stay the last step.
        this.fillData();
    }

    private Integer getCustomerId() {
        return _customerId;
    }

    /**
     * Writes the current entity values into the controls, then adjusts panel padding to fit long
     * text and re-evaluates which buttons are enabled. It runs from setupUI and from every
     * refreshData.
     */
    private void fillData() throws Exception {
        // image id in BinaryService, chosen by route kind
        int routeKindImageId;
        // compareTo equal to zero is an exact, case-sensitive string match.
        if (_routeKind.getRouteKindItr().compareTo("T") == 0)
            routeKindImageId = 1278;
        else if (_routeKind.getRouteKindItr().compareTo("E") == 0)
            routeKindImageId = 1280;
        else
            routeKindImageId = 1277;

        _routeKindImage.setImageDrawable(BinaryService.getInstance().getDrawable(routeKindImageId));
        _routeNameLabel.setText(_routeKind.getRouteName());
        // The planned hour is formatted by the shared ValueFormatter using its "DT" format code.
        String hourPlan = ValueFormatter.formatDateValue(_routeDetail.getHourPlan(), "DT");
        _hourPlanLabel.setText(hourPlan);
        RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());
        // The status label is the StatusD resource text with the status description appended
        // directly, so any separator must be part of the resource.
        String statusText = this.getResources().getString(R.string.StatusD) + status.getDescription();
        _statusLabel.setText(statusText);
        _customerNameLabel.setText(_routeDetail.getCustomer().getName());
        String city = _routeDetail.getCustomer().getCity();
        String street = _routeDetail.getCustomer().getStreet();
        String locumNumber = _routeDetail.getCustomer().getLocumNumber();
        // Each missing address part is dropped together with its separator. With all three parts
        // present the text reads city, comma, space, street, space, number. With no number it ends
        // in a trailing space, and with all parts null it is empty.
        StringBuilder adres = new StringBuilder();
        if (city != null) adres.append(city).append(", ");
        if (street != null) adres.append(street).append(" ");
        if (locumNumber != null) adres.append(locumNumber);
        _customerAddressLabel.setText(adres.toString());
        _customerSurveyLink.setText("Ankiety kontrahenta");

        // zmienna do obliczania pozycji i wymiaru Panelu z kompasem oraz ikoną dodaj przypomnienie
        boolean ifChangePanelPosition = false;

        // Takes the current display width in pixels, so the ratios below compare text width with
        // the full screen, not with the label's own width.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        // nazwa kontrahenta - wymiar
        float cnWidth = StaticLayout.getDesiredWidth(_customerNameLabel.getText().toString(), 0, _customerNameLabel.getText().toString().length(), _customerNameLabel.getPaint());

        // adres kontrahenta - wymiar
        float caWidth = StaticLayout.getDesiredWidth(_customerAddressLabel.getText().toString(), 0, _customerAddressLabel.getText().toString().length(), _customerAddressLabel.getPaint());

        // Each ratio is the text's single-line width divided by the screen width. For example, a
        // 900 px name on a 1080 px screen gives about 0.83.
        float caWidthP = caWidth / screenWidth;
        double cnWidthP = cnWidth / screenWidth;

        // jeżeli nazwa kontrahenta zajmuje dwie linie, zmień pozycję
        if (cnWidthP > 0.77) {
            // Nazwa kontrahenta
            compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(20), 0, DisplayMeasure.getInstance().scalePixelLength(8));
            // The flag records that the name is taken to wrap, which switches the address checks
            // below to their second branch.
            ifChangePanelPosition = true;
        }

        // With a single-line name, an address wider than 0.59 of the screen lowers the reminder
        // panel by a scaled 8. With a wrapping name, only an address above 0.77 changes anything,
        // and then the compass panel is pushed further down.
        if (caWidthP > 0.59 && !ifChangePanelPosition) {
            // Adres Kontrahenta
            notificationPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(8), 0, 0);

        } else if (caWidthP > 0.77 && ifChangePanelPosition) {

            // For example, name ratio 0.83 and address ratio 0.85 give a top padding of 40. A name
            // ratio above 0.92 gives 60. A ratio of exactly 0.92 matches neither branch, so the
            // padding of 20 set above stays.
            if (cnWidthP < 0.92) {
                compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(40), 0, DisplayMeasure.getInstance().scalePixelLength(8));
            } else if (cnWidthP > 0.92) {
                compasPanel.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(60), 0, DisplayMeasure.getInstance().scalePixelLength(8));
            }
        }

        EntityData data = new EntityData();
        Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
        data.addEntityElement(routeDetailEntity, _routeDetail);
        // Refreshes the list with the RouteDetail that is loaded now, which after refreshData is a
        // newly found instance.
        _detailList.refresh(data);
        // Runs last so that button states follow the status that was just loaded.
        this.enableControls();
    }

    /**
     * Reads the ids that the opening window stored, then loads the visit, its route and its route
     * kind, each checked with Validate.notNull before the next lookup uses it. If the container
     * holds no data, nothing is loaded and all fields stay null.
     */
    private void getRouteDetail() throws Exception {
        EntityData data = (EntityData) _application.getContainerData(WindowType.RouteDetailCard.getValue());
        if (data != null) {
            Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
            _routeId = (Integer) data.getValue(routeDetailEntity, "RouteId");
            _customerId = (Integer) data.getValue(routeDetailEntity, "CustomerId");
            // The visit is identified by the pair of route id and customer id, not by a single
            // key.
            _routeDetail = RouteDetail.find(_routeId, _customerId);
            Validate.notNull(_routeDetail);
            _route = Route.find(_routeDetail.getRouteId());
            Validate.notNull(_route);
            _routeKind = RouteKind.find(_routeDetail.getRouteKindId().intValue());
            Validate.notNull(_routeKind);
        }
    }

    /**
     * Opens the customer card for this visit's customer, passing the entity together with values
     * that CustomerCard reads from the container: the review and visit flags, a title, step values
     * and the route id.
     */
    private void showCustomerCard() throws Exception {
        Integer customerId = _routeDetail.getCustomerId();
        EntityData dataToCustomerReview = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        dataToCustomerReview.addEntityElement(customerEntity, Customer.find(customerId.intValue()));
        dataToCustomerReview.setValue(customerEntity, "IsReview", true);
        dataToCustomerReview.setValue(customerEntity, "Title", getResources().getString(R.string.CustomerReviewTitle));
        dataToCustomerReview.setValue(customerEntity, "StepsCount", 4);
        dataToCustomerReview.setValue(customerEntity, "CurrentStepIndex", 3);
        dataToCustomerReview.setValue(customerEntity, "IsVisit", true);
        dataToCustomerReview.setValue(customerEntity, "RouteId", _routeId);
        // The data is stored before startActivity so that it is already in the container when the
        // customer card starts and reads it.
        _application.addContainerData(WindowType.CustomerCard.getValue(), dataToCustomerReview);
        _application.startActivity(WindowType.CustomerCard);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are added only when the base class allows the menu to be shown, and then on every
        // prepare call.
        boolean result = super.onPrepareOptionsMenu(menu);
        if (result) {
            // Edit is disabled only for a visit in LockNoVisit status. Delete is disabled once the
            // route is approved.
            boolean enableEdit = (RouteDetailStatus.getStatus(_routeDetail.getStatus()) != RouteDetailStatus.LockNoVisit);
            boolean enableDelete = !_route.isApproved();

            MenuItem editMenuItem = menu.add(0, 0, 0, this.getResources().getString(R.string.Edit));
            editMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
            editMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        editRouteDetail();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    return true;
                }
            });
            editMenuItem.setEnabled(enableEdit);

            // Both items use item id 0 and are told apart only by their own click listeners.
            MenuItem deleteMenuItem = menu.add(0, 0, 0, this.getResources().getString(R.string.Delete));
            deleteMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
            deleteMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        // Deletion needs confirmation; only the dialog's confirm action calls
                        // deleteRouteDetail.
                        askQuestion(getResources().getString(R.string.msgDeleteVisit1),
                                getResources().getString(R.string.msgDeleteVisit2),
                                new OnClickListener() {
                                    @Override
                                    public boolean onClick(View v) {
                                        deleteRouteDetail();
                                        return true;
                                    }
                                });
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    return true;
                }
            });
            deleteMenuItem.setEnabled(enableDelete);
        }
        return result;
    }

    /**
     * Both buttons follow the visit status and the routeControlDisabled value, which is true when
     * the RouteControlDisabled parameter is set or the route is approved. Start also depends on
     * the day-report mode and dates.
     */
    private void enableControls() throws Exception {
        RouteDetailStatus status = RouteDetailStatus.getStatus(_routeDetail.getStatus());
        boolean enableStart;
        boolean enableFinish;

        Boolean isRouteTaskAndExpired = ParameterManager.getBoolean(ParameterType.RouteControlDisabled);
        boolean routeControlDisabled = (isRouteTaskAndExpired || _route.isApproved());

        WaproMobileApplication application = Application.getInstance().getApplication();
        DayReport dayReport = application.getCurrentDayReport();

        // Same day-report lookup as in onCreate, repeated here so that each refresh reads the
        // current report from storage.
        if (dayReport == null) {
            dayReport = new DayReport();
        } else {
            dayReport = DayReport.find(dayReport.getDayReportId());
        }

        // A missing parameter counts as mode 3, the same default onCreate uses.
        Integer dayReportONorOFF = ParameterManager.getInteger(ParameterType.DayReport_ON_OFF, 3);

        // Start needs status NotCommenced or Finished, routeControlDisabled true, and either mode
        // 1 or 2 or a day report dated the same as the route. For example, a Finished visit in
        // mode 3 whose report date differs from the route date leaves start disabled.
        enableStart = ((status == RouteDetailStatus.NotCommenced || status == RouteDetailStatus.Finished) &&
                routeControlDisabled && (dayReportONorOFF == 1 || dayReportONorOFF == 2 ||
                dayReport.getReportDate().equals(_route.getRouteDate())));
        // Finish needs status NotCommenced or Commenced and routeControlDisabled true; the day
        // report plays no part. A Finished visit therefore always has end disabled.
        enableFinish = ((status == RouteDetailStatus.NotCommenced || status == RouteDetailStatus.Commenced) && routeControlDisabled);

        // A disabled button is also turned grey, so its colour always matches whether it can be
        // pressed.
        _bottomButtons.setActionButtonEnabled(enableStart);
        _bottomButtons.setActionButtonStyle(enableStart ? ButtonStyle.Blue : ButtonStyle.Grey);
        _bottomButtons.setCancelButtonEnabled(enableFinish);
        _bottomButtons.setCancelButtonStyle(enableFinish ? ButtonStyle.Blue : ButtonStyle.Grey);
    }

    /**
     * Opens the edit window with only the visit's key pair. The edited values reach this screen
     * through onResume, which reloads the visit with refreshData.
     */
    private void editRouteDetail() {
        Integer routeId = _routeDetail.getRouteId();
        Integer customerId = _routeDetail.getCustomerId();
        EntityData dataToCustomerReview = new EntityData();
        Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
        dataToCustomerReview.setValue(routeDetailEntity, "RouteId", routeId);
        dataToCustomerReview.setValue(routeDetailEntity, "CustomerId", customerId);
        _application.addContainerData(WindowType.RouteDetailEdit.getValue(), dataToCustomerReview);
        _application.startActivity(WindowType.RouteDetailEdit);
        _isDataChanged = true;
    }

    /**
     * The visit is marked Deleted and then persisted. The screen closes only when the persist
     * succeeds; on a failure the error is reported and the screen stays open.
     */
    protected void deleteRouteDetail() {
        try {
            _routeDetail.setState(EntityState.Deleted);
            _routeDetail.persist();
            this.finish();
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    protected void startRouteDetail() {
        try {
            // start changes the loaded entity. It is persisted before refreshData, because
            // refreshData replaces _routeDetail with a new find and the change has to be stored by
            // then.
            _routeDetail.start();
            _routeDetail.persist();
            this.refreshData();
            // The customer card opens only after the start has been saved and the screen has been
            // refreshed; if either step throws, the card is not opened.
            this.showCustomerCard();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Finishing is blocked while the survey check for this customer returns true. In that case a
     * message dialog is shown, and the visit and the screen stay as they are.
     */
    protected void finishRouteDetail() {
        try {
            // The repository is created with a null argument and used only for this check.
            SurveyRepository surveyRepository = new SurveyRepository(null);

            if (!surveyRepository.survayWithoutAnswer(_customerId)) {
                _routeDetail.finish();
                _routeDetail.persist();
                this.refreshData();
                this.finish();
            } else {
                // The dialog's title and message are Polish literals, not string resources.
                this.showMessageDialog("Brak wypełnionej wizyty", "Aby zakończyć wizytę, należy wypełnić ankietę dla kontrahenta.");
            }
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * After the user confirms, a customer that has its warning flag set and a non-blank warning
     * text first gets a warning dialog, and the visit starts only from that dialog's OK button.
     * Any other customer starts the visit at once.
     */
    private void askForStartVisit() {
        try {
            this.askQuestion(
                    getResources().getString(R.string.msgStartVisit1),
                    getResources().getString(R.string.msgStartVisit2),
                    new OnClickListener() {
                        @Override
                        public boolean onClick(View v) throws Exception {
                            // isShowWarning returns a Boolean, so it is null-checked before it is
                            // unboxed. A warning made only of spaces counts as empty, so it does
                            // not stop the start.
                            if (_routeDetail.getCustomer() != null
                                    && _routeDetail.getCustomer().isShowWarning() != null
                                    && _routeDetail.getCustomer().isShowWarning()
                                    && _routeDetail.getCustomer().getWarning() != null
                                    && _routeDetail.getCustomer().getWarning().trim().length() > 0) {
                                final String warningText = _routeDetail.getCustomer().getWarning().trim();
                                if (warningText.length() > 0) {
                                    showMessageDialog(
                                            WaproDictionary.WarningDialogTitle,
                                            warningText,
                                            new OnClickListener() {
                                                @Override
                                                public boolean onClick(View v) {
                                                    startRouteDetail();
                                                    return true;
                                                }
                                            },
                                            getResources().getString(R.string.OKButtonText),
                                            R.drawable.ico_warning);
                                }
                            } else {
                                startRouteDetail();
                            }
                            return true;
                        }
                    });
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Used by the end button and by onBackPressed; finishRouteDetail runs only when the user
     * confirms.
     */
    private void askForFinishVisit() {
        try {
            this.askQuestion(
                    getResources().getString(R.string.msgEndVisit1),
                    getResources().getString(R.string.msgEndVisit2),
                new OnClickListener() {
                    @Override
                    public boolean onClick(View v) {
                        finishRouteDetail();
                        return true;
                    }
                });
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * One QuestionDialog is created the first time it is needed and reused for every later
     * question. No listener is passed for the negative answer, so declining does nothing beyond
     * what the dialog itself does.
     */
    private void askQuestion(String title, String message, OnClickListener okClickListener) throws Exception {
        if(_askQuestionDialog==null){
            _askQuestionDialog = new QuestionDialog();
        }
        this._askQuestionDialog.showDialog(this, title, message, okClickListener, null);
    }

    /**
     * Runs after onCreate as well, so on first display the screen is filled twice: once by setupUI
     * and once here. It also reloads the visit when the user comes back from the edit,
     * notification, customer card or survey windows.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The application-wide contact-data flag is cleared here, so that once it has been seen it
        // does not carry over to the next resume.
        if (((WaproMobileApplication) getApplication()).isContactDataChanged) {
            ((WaproMobileApplication) getApplication()).isContactDataChanged = false;
            _isDataChanged = true;
        }

        Application.getInstance().getApplication().getAppConfigurationPrefs();
        _isDataChanged = false;
        try {
            // A failed reload is reported, and the screen keeps showing the values it had before.
            this.refreshData();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Reloads the visit and its route kind with the stored key pair, then redraws through
     * fillData. The Route is not reloaded here.
     */
    private void refreshData() throws Exception {
        _routeDetail = RouteDetail.find(_routeId, _customerId);
        Validate.notNull(_routeDetail);
        _routeKind = RouteKind.find(_routeDetail.getRouteKindId().intValue());
        Validate.notNull(this._routeKind);
        this.fillData();
    }
}
