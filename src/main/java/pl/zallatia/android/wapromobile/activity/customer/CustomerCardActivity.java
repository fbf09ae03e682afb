/*
 * Shows one customer as a card of tabbed pages. The customer comes from the application's
 * container data for the card window, and each tab is filled when it is first selected. A single
 * header with the name, address and visit type moves between pages, and _pagesFilled decides
 * whether a page's lists are built or only refreshed. Menu items and tiles open other windows by
 * storing EntityData under the target window's value and calling startActivity. The data-changed
 * flag then makes onResume reload the customer and refill the current page. The card also deletes,
 * anonymises and restores the customer, manages VAT groups, checks the VAT number against VIES,
 * and runs customer and visit geolocation.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.ContextMenu.ContextMenuItem;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Data.DataRow;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ConfirmDialog;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.AttributeList;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerAttributes;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.gps.GeoloactionDefinition;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationExecutionPoint;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationMode;
import pl.zallatia.android.wapromobile.entity.gps.GeolocationType;
import pl.zallatia.android.wapromobile.entity.gps.GpsJobComplete;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupport;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportManager;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.manager.GeoManager;

/**
 * Card activity built on FakeStepActivity. The inherited fields _title, _isReview, _stepsCount and
 * _currentStepIndex are filled from container data in onCreate. Review mode adds the info and bank
 * account pages and the edit and delete menu.
 */
public class CustomerCardActivity extends FakeStepActivity {

    /**
     * Tab keys passed to _tab.addPage and checked again in getCurrentPage. A page added under one
     * key must be looked up under the same key, or getCurrentPage will not recognise it.
     */
    private final String PageInfoName = "INFO";
    private final String PageDetailsName = "DETAIL";
    private final String PageContactName = "CONTACT";
    private final String PageContactPersonsName = "CONTACT_PERSONS";
    private final String PageSaleName = "SALE";
    private final String PageBankAccountsName = "BANK_ACCOUNTS";
    private final String PageVatGroupName = "VAT_GROUP";
    private final String AdditionalData = "ADD_DATA";
    private final String ListDeliveryAddressTitle = "Dostawy";


    /**
     * Ids for the menu entries created in onPrepareOptionsMenu and dispatched in
     * onOptionsItemSelected. Each id must stay unique within the menu, because the dispatch switch
     * matches on the id alone.
     */
    private final static int MenuCustomerDelete = 101;
    private final static int MenuCustomerEdit = 100;
    private final static int MenuCustomerUnDelete = 102;
    private final static int MenuCustomerContactAdd = 200;
    private final static int MenuBankAccountAdd = 300;
    private final static int MenuDeliveryAddressAdd = 400;
    private final static int MenuCustomerAnonymisation = 111;
    private final static int MenuVatGroup = 500;

    /**
     * Number of info-page tiles. createButtonsForCustomGrid indexes both _buttonsIconsId and
     * _buttonsLabels from 0 to this value minus one, so both arrays need at least this many
     * entries.
     */
    private final static int MAX_BUTTONS_ICONS = 7;

    // BinaryService image ids of the tile icons
    private final Integer[] _buttonsIconsId = new Integer[]{100, 101, 102, 103, 104, 105, 107};

    /**
     * Tile captions filled in onCreate from resources, in the same order as the icon ids, so index
     * n of both arrays describes tile n.
     */
    private String[] _buttonsLabels = {};

    /**
     * Pages whose controls are already built. fillPage builds a page's lists on the first visit
     * and only refreshes them once the page is listed here.
     */
    private ArrayList<PageType> _pagesFilled = new ArrayList<>();

    /**
     * Created on demand by canShowButton and then reused for every later tile access check.
     */
    private AccessDefinitionRepository _access;
    private Bundle _savedInstanceState;

    /**
     * Loaded from container data in onCreate and replaced by Customer.find in onResume and after
     * customer geolocation, so handlers read whichever instance was loaded last.
     */
    private Customer _customer = null;
    private CustomerAttributes _customerAttributes = null;
    private AttributeList _addInfo_list;


    private Tab _tab = null;
    private View _customerCardHeader = null;
    private View _localizePanel = null;
    private View _checkVIESPanel = null;
    /**
     * Cleared in onResume so the next fillPage rewrites the header with the reloaded customer.
     * fillPage sets it again once the name, address and visit type are written.
     */
    private boolean _isHeaderFilled = false;
    /**
     * Set when another window is opened from this card. onResume reads it to decide whether to
     * reload and refill.
     */
    private boolean _isDataChanged = false;

    private MultiRowList _contactList = null;
    private MultiRowList _bankAccountList = null;
    private MultiRowList _vatGroupList = null;
    private MultiRowList _deliveryAddressList = null;
    /**
     * The activity itself. It is used for toasts and is cast back to Activity in the GPS
     * completion callbacks, which then switch to the UI thread.
     */
    private Context _context;

    /**
     * These views are created only when the RequestCustomerGeolocation parameter is true or the
     * visit row is built, so code that touches them must cope with null.
     */
    private RelativeLayout _geolocalizeCustomerButton;
    private Label _infoLabelGeolocationCustomer;
    private ImageView imageWithCustomer;
    private ImageView imageWithVisit;

    /**
     * Each is built on its first use and then reused, so the geolocation definition given on the
     * first call stays in effect for later calls.
     */
    private GpsSupport _gpsSupportCustomer = null;
    private GpsSupport _gpsSupportVisit = null;
    /**
     * Minutes between automatic visit geolocations. It stays 10 unless isCycleGeolocalize finds an
     * AutomaticGeolocationInterval parameter.
     */
    private int _geoTimeInterval = 10;
    /**
     * Created in onCreate. onStart posts timerLocalizeTask to it and onStop removes the pending
     * task, so the cycle only runs between those two callbacks.
     */
    private Handler timerLocalizeHandler = null;


    /**
     * Page identities resolved from the selected tab by getCurrentPage and switched on in fillPage
     * and onPrepareOptionsMenu.
     */
    enum PageType {
        INFO_PAGE,
        DETAIL_PAGE,
        CONTACT_PAGE,
        CONTACT_PERSONS_PAGE,
        DELIVERY_ADDRESSES_PAGE,
        VAT_GROUP_PAGE,
        TRADE_PAGE,
        BANK_ACCOUNTS_PAGE,
        ADD_INFO
    }

    /**
     * Header name label, looked up once and kept so the delete and restore handlers can strike or
     * unstrike its text.
     */
    private Label customerName = null;
    /**
     * IsVisit and RouteId are read only when the incoming data holds them. The route id reaches
     * document windows only when _isVisit is true.
     */
    private Boolean _isVisit = false;
    private Integer _routeId = null;
    /**
     * Id of the displayed customer. It is the filter for every child list and is used to reload
     * the customer in onResume.
     */
    private Integer _customerId;

    /**
     * Everything here depends on the container data stored for the CustomerCard window; if there
     * is none, the activity shows no content at all. Any failure during setup is passed to
     * ExceptionHandler instead of closing the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDisplayHomeAsUpEnabled(true);
        this._context = this;
        _savedInstanceState = savedInstanceState;

        // The order must match _buttonsIconsId and the tile numbers used in
        // createButtonsForCustomGrid and doAction; for example, index 6 is the survey tile.
        _buttonsLabels = new String[]{
                getResources().getString(R.string.TileDocumentTradeDescription),
                getResources().getString(R.string.TileDocumentOrderDescription),
                getResources().getString(R.string.TileDocumentOrderProducerDescription),
                getResources().getString(R.string.TileDocumentWarehouseDescription),
                getResources().getString(R.string.TileDocumentFinancialDescription),
                getResources().getString(R.string.TileDocumentBillDescription),
                getResources().getString(R.string.TileSurveyDescription)};

        // Stays false unless the incoming data carries StateNew. When it is true, the contact
        // editor opens right after setup.
        boolean stateNew = false;

        WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
        EntityData selectedCustomer = (EntityData) application.getContainerData(WindowType.CustomerCard.getValue());
        if (selectedCustomer != null) {
            Entity customerEntity = new Entity(EntityType.Customer.getValue());
            Entity customerAttributesEntity = new Entity(EntityType.CustomerAttributes.getValue());

            try {
                _customer = (Customer) selectedCustomer.getFirstElement(customerEntity);
                _customerAttributes = (CustomerAttributes) selectedCustomer.getFirstElement(customerAttributesEntity);


                // The cast above gives null when no Customer element is present, and this check
                // fails before any of its fields is used.
                Validate.notNull(_customer);

                _customerId = _customer.getCustomerId();

                // Title, review flag and step values are read without a presence check, so the
                // incoming data must always carry them.
                _title = (String) selectedCustomer.getValue(customerEntity, "Title");
                setWindowTitle(_title);
                _isReview = (Boolean) selectedCustomer.getValue(customerEntity, "IsReview");
                this.setIsReview(_isReview);
                _stepsCount = (Integer) selectedCustomer.getValue(customerEntity, "StepsCount");
                _currentStepIndex = (Integer) selectedCustomer.getValue(customerEntity, "CurrentStepIndex");

                // Optional values are read only when the data collection holds them, so a missing
                // key keeps the field's default instead of failing the cast.
                if (selectedCustomer.isEntityValueFromDataCollection("StateNew", customerEntity))
                    stateNew = (Boolean) selectedCustomer.getValue(customerEntity, "StateNew");

                if (selectedCustomer.isEntityValueFromDataCollection("IsVisit", customerEntity))
                    _isVisit = (Boolean) selectedCustomer.getValue(customerEntity, "IsVisit");

                if (selectedCustomer.isEntityValueFromDataCollection("RouteId", customerEntity))
                    _routeId = (Integer) selectedCustomer.getValue(customerEntity, "RouteId");

                // Builds the tab control and its pages. Page contents are filled later, through
                // _selectedChanged, when a tab is selected.
                prepareTabPages();

                // Step navigation is set up only outside review mode.
                if (!_isReview) {
                    this.setStepsCount(_stepsCount);
                    this.setCurrentStepIndex(_currentStepIndex);
                }

                // The RequestVisitGeolocation parameter, default 1, chooses how visit positions
                // are taken, each only for a visit. Value 1 adds a manual row to the contact page
                // panel, 2 geolocates the visit once here without confirmation, and 3 starts the
                // repeating timer from onStart.
                Integer parameterPozitionTypeAdding = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
                if (parameterPozitionTypeAdding != null && parameterPozitionTypeAdding.equals(2)) {
                    if (_isVisit) {
                        processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
                    }
                }

                this.afterInitialization();

                // The handler exists before onStart, which posts the timer task to it when cyclic
                // geolocation applies.
                timerLocalizeHandler = new Handler();
                // For a customer just created, the card opens the contact editor at once.
                // addCustomerContact also sets the data-changed flag, so the card reloads when the
                // editor returns.
                if (stateNew) {
                    addCustomerContact();
                }
            } catch (LibraryException le) {
                ExceptionHandler.handleException(le);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Reloads and redraws only after this card opened another window. Clearing the flag first
     * means one return triggers one refresh. Resetting _isHeaderFilled makes fillPage rewrite the
     * header with the reloaded customer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.getIsDataChanged()) {
            this.setIsDataChanged(false);
            _isHeaderFilled = false;
            try {
                // When no id was captured, the customer loaded earlier is redrawn unchanged.
                if (_customerId != null) {
                    _customer = Customer.find(_customerId);
                }
                this.fillPage(this.getCurrentPage(), _customer);

            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Read access to the customer's trade data. It decides whether the trade and bank account tabs
     * are created and also guards their filling.
     */
    private boolean canShowPage() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

        return accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, AccessRange.KOdczyt, null, null);
    }

    /**
     * Puts the shared header on the selected page, fills the header once per reload, then builds
     * the page's controls on the first visit or refreshes them later, and finally records the page
     * in _pagesFilled. The trade and bank pages return early without access, before the header is
     * placed and without being recorded.
     */
    private void fillPage(PageType pageType, Customer customer) throws Exception {

        LinearLayout pageContent = null;
        // The header is inflated once and reused on every page.
        if (_customerCardHeader == null) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            _customerCardHeader = inflater.inflate(R.layout.customer_card_header, null);
        }

        // An Android view can have only one parent, so the header is detached from the page that
        // showed it before it is inserted at index 0 of the new page.
        LinearLayout parentView = (LinearLayout) _customerCardHeader.getParent();
        if (parentView != null) {
            parentView.removeView(_customerCardHeader);
        }

        switch (pageType) {
            case INFO_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardInformationLayout);
                pageContent.addView(_customerCardHeader, 0);
                break;
            case DETAIL_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardDetailLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case CONTACT_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardContactLayout);
                pageContent.addView(_customerCardHeader, 0);

                // The localize panel goes below the header at index 1. It is rebuilt whenever the
                // header is rewritten, so its geolocation caption matches the reloaded customer.
                // The old panel is removed from the layout the header was taken from.
                if ((_localizePanel == null) || !_isHeaderFilled) {
                    if (_localizePanel != null && parentView != null) {
                        parentView.removeView(_localizePanel);
                    }
                    _localizePanel = this.createLocalizePanel();
                    pageContent.addView(_localizePanel, 1);
                }

                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case CONTACT_PERSONS_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardContactPersonsLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case DELIVERY_ADDRESSES_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardDeliveryAddressLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case VAT_GROUP_PAGE:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardVatGroupLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case TRADE_PAGE:
                // Without trade data access the method returns before the header is placed or the
                // page is marked filled.
                if (!canShowPage()) {
                    return;
                }
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardTradeLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case BANK_ACCOUNTS_PAGE:
                if (!canShowPage()) {
                    return;
                }
                pageContent = (LinearLayout) this.findViewById(R.id.customerBankAccountsLayout);
                pageContent.addView(_customerCardHeader, 0);
                ((ScrollView) pageContent.getParent()).fullScroll(View.FOCUS_UP);
                break;
            case ADD_INFO:
                pageContent = (LinearLayout) this.findViewById(R.id.customerCardAddDataLayout);
                pageContent.addView(_customerCardHeader, 0);
                // While the header stays filled, the VIES panel already on this page is kept.
                // Otherwise it is rebuilt at index 1, like the localize panel.
                if ((_checkVIESPanel != null) && _isHeaderFilled) {
                    break;
                }
                if (_checkVIESPanel != null && parentView != null) {
                    parentView.removeView(_checkVIESPanel);
                }
                _checkVIESPanel = this.createCheckInVIESPanel();
                pageContent.addView(_checkVIESPanel, 1);
                break;
        }
        // This runs after the header is attached, because the activity's findViewById only
        // searches views attached to the window.
        if (!_isHeaderFilled) {
            if (customerName == null) {
                customerName = (Label) this.findViewById(R.id.customerNameLabel);
            }
            customerName.setText(customer.getName());
            customerName.setTextColor(Color.BLACK);
            customerName.setTextSize(14.7f); //(2/3)*22
            customerName.setTypeface(Typeface.BOLD);
            // Any delete proposal code above zero strikes through the name.
            this.SetLabelStrike(customerName, customer.getDelProposal());
            Label customerCity = (Label) this.findViewById(R.id.customerCity);
            customerCity.setSingleLine(true);
            customerCity.setLines(1);

            SpannableStringBuilder finalResult = new SpannableStringBuilder();

            // Null parts become empty strings. The city carries its own ", " and the street its
            // own trailing space, so the parts can be appended directly.
            String city = null == customer.getCity() ? "" : customer.getCity() + ", ";
            String street = null == customer.getStreet() ? "" : customer.getStreet() + " ";
            String locumNumber = null == customer.getLocumNumber() ? "" : customer.getLocumNumber();

            // Tests whether the trimmed street ends in a digit, which decides how the locum number
            // is joined below.
            boolean isNumberOnAdress = street.trim().matches("^.*\\d$");

            // street ending with a number is joined with the locum number by "/"
            String address = isNumberOnAdress ? street.trim() : street;

            // For example, street "Long 12" with locum "3" gives "Long 12/3", and street "Long"
            // with locum "3" gives "Long 3". A street ending in a digit with no locum gives just
            // the trimmed street, and a missing street gives just the locum.
            if (isNumberOnAdress && !locumNumber.isEmpty())
                address += "/";

            address += locumNumber;


            SpannableString formatadedCity = SpannableTextUtils.createFormatedText(city, Color.BLACK, 12f, Typeface.NORMAL);
            SpannableString formatedAdress = SpannableTextUtils.createFormatedText(address, Color.BLACK, 12f, Typeface.NORMAL);

            finalResult.append(formatadedCity);
            finalResult.append(formatedAdress);

            customerCity.setTextValue(finalResult);

            // The visit type line is written only when the customer's route kind id resolves to a
            // RouteKind; otherwise the label keeps its earlier text.
            RouteKind routeKind = RouteKind.find(customer.getRouteKindId());

            if (routeKind != null) {
                SpannableStringBuilder finalRouteKind = new SpannableStringBuilder();
                SpannableString formatedRouteKindTitle = SpannableTextUtils.createFormatedText(getResources().getString(R.string.defVisitType), Color.BLACK, 12f, Typeface.NORMAL);
                finalRouteKind.append(formatedRouteKindTitle);

                SpannableString formatedRouteKind = SpannableTextUtils.createFormatedText(routeKind.getRouteName(), Color.BLACK, 12f, Typeface.BOLD);
                finalRouteKind.append(formatedRouteKind);
                Label customerRouteKind = (Label) this.findViewById(R.id.customerRouteKind);
                customerRouteKind.setSingleLine(false);
                customerRouteKind.setLines(2);

                customerRouteKind.setTextValue(finalRouteKind);
            }


            _isHeaderFilled = true;
        }

        // Each page gets new EntityData carrying the customer, or a CustomerId filter that its
        // list or repository reads.
        EntityData customerData = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        switch (pageType) {
            case INFO_PAGE:
                // Tiles are built once, and later visits leave them untouched, so access changes
                // show only after the card is reopened.
                if (!_pagesFilled.contains(pageType)) {

                    LinearLayout leftLayout = new LinearLayout(this);
                    leftLayout.setOrientation(LinearLayout.VERTICAL);
                    leftLayout.setGravity(Gravity.CENTER);

                    LinearLayout rightLayout = new LinearLayout(this);
                    rightLayout.setOrientation(LinearLayout.VERTICAL);
                    rightLayout.setGravity(Gravity.CENTER);

                    // Counts visible tiles from 1: odd counts go to the left column and even
                    // counts to the right. Hidden tiles are skipped before counting, so with tiles
                    // 0, 1 and 3 visible, the left column gets 0 and 3 and the right gets 1.
                    int tileNo = 1;

                    for (Button button : createButtonsForCustomGrid()) {
                        if ((tileNo % 2) != 0) { //nieparzyste
                            leftLayout.addView(button);
                        } else {
                            rightLayout.addView(button);
                        }
                        tileNo++;
                    }

                    LinearLayout linearGrid = new LinearLayout(this);
                    linearGrid.setOrientation(LinearLayout.HORIZONTAL);
                    linearGrid.setGravity(Gravity.CENTER);

                    // The same params object serves both columns, giving each a 20 pixel margin on
                    // the left and right.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                    params.setMargins(20, 0, 20, 0);

                    linearGrid.addView(leftLayout, params);
                    linearGrid.addView(rightLayout, params);

                    pageContent.addView(linearGrid);
                }
                break;
            case DETAIL_PAGE:
                AttributeList attributeList = (AttributeList) this.findViewById(R.id.customerDetailInformationList);
                if (attributeList != null) {
                    customerData.addEntityElement(customerEntity, customer);
                    if (_customerAttributes != null) {
                        Entity customerAttributesEntity = new Entity(EntityType.CustomerAttributes.getValue());
                        customerData.addEntityElement(customerAttributesEntity, _customerAttributes);
                    }

                    // The first visit fills the list from the DataCustomerCardDetail repository
                    // with its header hidden. Later visits only refresh it with the current
                    // customer and attributes.
                    if (_pagesFilled.contains(pageType)) {
                        attributeList.refresh(customerData);
                    } else {
                        attributeList.showHeader(false);
                        attributeList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardDetail.getValue()), 1, customerData, true);
                    }
                }
                break;
            case CONTACT_PAGE:
                customerData.addEntityElement(customerEntity, customer);
                // The address list is created and filled once, then refreshed on every visit, the
                // first one included.
                if (!_pagesFilled.contains(pageType)) {
                    _addressList = new AttributeList(this, BinaryService.getInstance());
                    pageContent.addView(_addressList);
                    _addressList.showHeader(false);
                    _addressList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardAddress.getValue()), 1, customerData, true);
                }
                _addressList.refresh(customerData);
                break;
            case CONTACT_PERSONS_PAGE:
                // The contact list is filtered by CustomerId, so refresh loads only this
                // customer's contact persons.
                EntityData allContacts = new EntityData();
                Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
                allContacts.setValue(customerContactEntity, "CustomerId", _customerId);
                if (!_pagesFilled.contains(pageType)) {
                    _contactList = CardActivityHelper.createListFromRepository(this, RepositoryType.CustomerContactList,
                            getResources().getString(R.string.ListContactPersonsTitle), !_isReview);
                    pageContent.addView(_contactList);
                    _contactList.setOnItemClicked(_onContactClicked);

                }
                _contactList.refresh(allContacts);
                break;
            case DELIVERY_ADDRESSES_PAGE:
                EntityData allDelvAddresses = new EntityData();
                Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
                allDelvAddresses.setValue(deliveryAddressEntity, "CustomerId", _customerId);
                // Created once with the click handler that opens the delivery address card. Every
                // visit refreshes it with the CustomerId filter.
                if (!_pagesFilled.contains(pageType)) {
                    _deliveryAddressList = CardActivityHelper.createListFromRepository(this, RepositoryType.DeliveryAddressList,
                            getResources().getString(R.string.ListDeliveryAddressTitle), false);
                    pageContent.addView(_deliveryAddressList);
                    _deliveryAddressList.setOnItemClicked(_onDeliveryAddressClicked);
                }

                _deliveryAddressList.refresh(allDelvAddresses);
                break;
            case VAT_GROUP_PAGE:
                EntityData vatGroups = new EntityData();
                Entity vatGroupEntity = new Entity(EntityType.CustomerVatGroup.getValue());
                vatGroups.setValue(vatGroupEntity, "CustomerId", _customerId);
                // The VAT group list carries its own context menu, and a long press shows it for
                // the pressed row. The menu's stored position later tells deleteVatGroup which row
                // to delete.
                if (!_pagesFilled.contains(pageType)) {
                    _vatGroupList = CardActivityHelper.createListFromRepository(this, RepositoryType.DataCustomerCardVatGroup,
                            getResources().getString(R.string.menuVatGroupAddLabel), false);
                    _vatGroupList.addControl(this.getVatGroupContextMenu(), new ControlLayoutInfo(0, null));
                    _vatGroupList.setOnLongItemClicked(
                            position -> {
                                _vatGroupContextMenu.show(position);
                            }
                    );
                    pageContent.addView(_vatGroupList);
                }
                _vatGroupList.refresh(vatGroups);
                break;
            case TRADE_PAGE:
                // Trade information and blockades are two separate lists on one page. Each is
                // filled from its own repository on the first visit and refreshed afterwards.
                AttributeList tradeInformationList = (AttributeList) this.findViewById(R.id.customerTradeInformationList);
                if (tradeInformationList != null) {
                    customerData.addEntityElement(customerEntity, customer);

                    if (_pagesFilled.contains(pageType)) {
                        tradeInformationList.refresh(customerData);
                    } else {
                        tradeInformationList.showHeader(false);
                        tradeInformationList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardSale.getValue()), 1, customerData, true);
                    }
                }

                AttributeList blockadeList = (AttributeList) this.findViewById(R.id.customerBlockadeList);
                if (blockadeList != null) {
                    customerData.addEntityElement(customerEntity, customer);

                    if (_pagesFilled.contains(pageType)) {
                        blockadeList.refresh(customerData);
                    } else {
                        blockadeList.showHeader(false);
                        blockadeList.fillList(new RepositoryIdentity(RepositoryType.DataCustomerCardBlockade.getValue()), 1, customerData, true);
                    }
                }

                break;
            case BANK_ACCOUNTS_PAGE:
                EntityData allBankAccounts = new EntityData();
                Entity customerBankAccountEntity = new Entity(EntityType.CustomerBankAccount.getValue());
                allBankAccounts.setValue(customerBankAccountEntity, "CustomerId", _customerId);
                // Row clicks open the bank account card only in review mode.
                if (!_pagesFilled.contains(pageType)) {
                    _bankAccountList = CardActivityHelper.createListFromRepository(this, RepositoryType.CustomerBankAccountList,
                            getResources().getString(R.string.ListBankAccountsTitle), !_isReview);
                    pageContent.addView(_bankAccountList);
                    if (_isReview) {
                        _bankAccountList.setOnItemClicked(_onAccountClicked);
                    }
                }
                _bankAccountList.refresh(allBankAccounts);
                break;
            // Customer verification data from DataCustomerVerificationList. checkVIES refreshes
            // this same list after a check.
            case ADD_INFO:
                customerData.addEntityElement(customerEntity, customer);
                if (!_pagesFilled.contains(pageType)) {
                    _addInfo_list = new AttributeList(this, BinaryService.getInstance());
                    pageContent.addView(_addInfo_list);
                    _addInfo_list.showHeader(false);
                    _addInfo_list.fillList(new RepositoryIdentity(RepositoryType.DataCustomerVerificationList.getValue()), 1, customerData, true);
                }
                _addInfo_list.refresh(customerData);
        }


        // Recorded last, so every branch above can still tell whether this is the first visit.
        if (!_pagesFilled.contains(pageType)) {
            _pagesFilled.add(pageType);
        }
    }


    /**
     * Builds a clickable strip with a bold, dark red VIES caption whose click runs checkVIES. A
     * spacer above the strip separates it from the header.
     */
    private View createCheckInVIESPanel() {
        LinearLayout panelContent = new LinearLayout(this);
        panelContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelContent.setOrientation(LinearLayout.VERTICAL);
        panelContent.addView(new VerticalSpacer(this));

        RelativeLayout panel = new RelativeLayout(this);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10));
        panel.setOnClickListener(_checkVIESOnClickListener);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        Label viesCheck = new Label(this);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        viesCheck.setLayoutParams(labelParams);
        SpannableString spanString = new SpannableString(getResources().getString(R.string.CHECK_VIES));
        spanString.setSpan(new StyleSpan(Typeface.BOLD), 0, spanString.length(), 0);
        viesCheck.setText(spanString);
        viesCheck.setTextColor(Color.BLACK);
        viesCheck.setTextSize(12);
        viesCheck.setGravity(Gravity.START);
        viesCheck.setTextColor(Color.rgb(138, 13, 50));
        panel.addView(viesCheck);

        panelContent.addView(panel);

        return panelContent;
    }

    /**
     * Builds the contact page panel: a row that opens the map, then, depending on parameters, a
     * row to save or update the customer's position and a row to save the visit's position. Each
     * row is a RelativeLayout in which the label sits left of an image, placed by the image's view
     * id.
     */
    private View createLocalizePanel() throws Exception {
        LinearLayout panelContent = new LinearLayout(this);
        panelContent.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panelContent.setOrientation(LinearLayout.VERTICAL);
        panelContent.addView(new VerticalSpacer(this));

        RelativeLayout panel = new RelativeLayout(this);
        panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        panel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10),
                DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10));
        panel.setOnClickListener(onClickLocalizeOnMap);

        ImageView image = new ImageView(this);
        image.setScaleType(android.widget.ImageView.ScaleType.CENTER);
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        imageViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        image.setLayoutParams(imageViewParams);
        image.setImageResource(R.drawable.ico_compass);
        image.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5), 0);
        // The label below uses LEFT_OF with this id, so the two values must stay equal. Ids 3 and
        // 4 play the same role in the other two rows.
        image.setId(2);

        Label localizeCustomerOnMap = new Label(this);
        RelativeLayout.LayoutParams labParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        labParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        labParam.addRule(RelativeLayout.LEFT_OF, 2);
        localizeCustomerOnMap.setLayoutParams(labParam);
        SpannableString finalText = new SpannableString(getResources().getString(R.string.LOCALIZE_CUSTOMER_ON_MAP));
        finalText.setSpan(new StyleSpan(Typeface.BOLD), 0, finalText.length(), 0);
        localizeCustomerOnMap.setText(finalText);
        localizeCustomerOnMap.setTextColor(Color.BLACK);
        localizeCustomerOnMap.setTextSize(12);
        localizeCustomerOnMap.setGravity(Gravity.START);

        panel.addView(localizeCustomerOnMap);
        panel.addView(image);
        panelContent.addView(panel);

        // The customer geolocation row is added only when RequestCustomerGeolocation is true.
        // Otherwise _geolocalizeCustomerButton, _infoLabelGeolocationCustomer and
        // imageWithCustomer stay null.
        boolean requestCustomerGeolocation = ParameterManager.getBoolean(ParameterType.RequestCustomerGeolocation, false);
        if (requestCustomerGeolocation) {
            panelContent.addView(new VerticalSpacer(this));

            _geolocalizeCustomerButton = new RelativeLayout(this);
            _geolocalizeCustomerButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _geolocalizeCustomerButton.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10),
                    DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10));
            _geolocalizeCustomerButton.setOnClickListener(onClickGeolocalizeCustomer);

            imageWithCustomer = new ImageView(this);
            imageWithCustomer.setScaleType(android.widget.ImageView.ScaleType.CENTER);
            RelativeLayout.LayoutParams imageViewParams_imageWithCustomer =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageViewParams_imageWithCustomer.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageWithCustomer.setLayoutParams(imageViewParams_imageWithCustomer);
            imageWithCustomer.setImageResource(R.drawable.ico_person_target);
            imageWithCustomer.setPadding(DisplayMeasure.getInstance().scalePixelLength(1), 0, DisplayMeasure.getInstance().scalePixelLength(1), 0);
            imageWithCustomer.setId(3);

            _infoLabelGeolocationCustomer = new Label(this);
            RelativeLayout.LayoutParams labParam_geolocalizeCustomerButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            labParam_geolocalizeCustomerButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            labParam_geolocalizeCustomerButton.addRule(RelativeLayout.LEFT_OF, 3);
            _infoLabelGeolocationCustomer.setLayoutParams(labParam_geolocalizeCustomerButton);
            // Called after the label field is assigned, because setCustomerGeolocationText writes
            // into _infoLabelGeolocationCustomer.
            setCustomerGeolocationText();

            _infoLabelGeolocationCustomer.setTextSize(12);
            _infoLabelGeolocationCustomer.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

            _geolocalizeCustomerButton.addView(_infoLabelGeolocationCustomer);
            _geolocalizeCustomerButton.addView(imageWithCustomer);
            panelContent.addView(_geolocalizeCustomerButton);
        }


        // Value 1 of RequestVisitGeolocation, which is also the default, adds a manual visit
        // geolocation row, and only for a visit. Value 2 is handled in onCreate and value 3 by the
        // timer.
        Integer parameterPositionTypeAdding = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
        if (parameterPositionTypeAdding != null && parameterPositionTypeAdding.equals(1)) {
            if (_isVisit) {
                panelContent.addView(new VerticalSpacer(this));

                RelativeLayout geolocalizeVisitButton = new RelativeLayout(this);
                geolocalizeVisitButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                geolocalizeVisitButton.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10),
                        DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10));
                geolocalizeVisitButton.setOnClickListener(onClickGeolocalizeVisit);

                imageWithVisit = new ImageView(this);
                imageWithVisit.setScaleType(android.widget.ImageView.ScaleType.CENTER);
                RelativeLayout.LayoutParams imageViewParams_imageWithVisit =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                imageViewParams_imageWithVisit.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                imageWithVisit.setLayoutParams(imageViewParams_imageWithVisit);
                imageWithVisit.setImageResource(R.drawable.ico_person_target);
                imageWithVisit.setPadding(DisplayMeasure.getInstance().scalePixelLength(1), 0, DisplayMeasure.getInstance().scalePixelLength(1), 0);
                imageWithVisit.setId(4);

                Label localizeVisitButton = new Label(this);
                RelativeLayout.LayoutParams labParam_geolocalizeVisitButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                labParam_geolocalizeVisitButton.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                labParam_geolocalizeVisitButton.addRule(RelativeLayout.LEFT_OF, 4);
                localizeVisitButton.setLayoutParams(labParam_geolocalizeVisitButton);
                SpannableString finalText_geolocalizeVisitButton = new SpannableString(getResources().getString(R.string.SAVE_VISIT_GEOLOCALIZATION));
                finalText_geolocalizeVisitButton.setSpan(new StyleSpan(Typeface.BOLD), 0, finalText_geolocalizeVisitButton.length(), 0);
                localizeVisitButton.setText(finalText_geolocalizeVisitButton);
                localizeVisitButton.setTextColor(Color.BLACK);
                localizeVisitButton.setTextSize(12);
                localizeVisitButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

                geolocalizeVisitButton.addView(localizeVisitButton);
                geolocalizeVisitButton.addView(imageWithVisit);

                panelContent.addView(geolocalizeVisitButton);
            }
        }

        return panelContent;
    }

    /**
     * These colour setters do nothing when the matching image was never created because its row
     * was not built.
     */
    private void setImageVisitColor(int color) {
        if (imageWithVisit != null) {
            imageWithVisit.setBackgroundColor(color);
        }
    }

    private void setImageCustomerColor(int color) {
        if (imageWithCustomer != null) {
            imageWithCustomer.setBackgroundColor(color);
        }
    }

    /**
     * Shows the update caption in black when the customer already has a position, and the save
     * caption in dark red when it has none. It needs _infoLabelGeolocationCustomer, which exists
     * only when the customer geolocation row was built.
     */
    private void setCustomerGeolocationText() {
        String text = "";
        boolean isLocalized = isLocalized();
        if (isLocalized) {
            text = getResources().getString(R.string.ACTUALIZE_GEOLOCALIZATION);
        } else {
            text = getResources().getString(R.string.SAVE_GEOLOCALIZATION);
        }

        SpannableString finalText_geolocalizeVisitButton = new SpannableString(text);
        finalText_geolocalizeVisitButton.setSpan(new StyleSpan(Typeface.BOLD), 0, finalText_geolocalizeVisitButton.length(), 0);
        _infoLabelGeolocationCustomer.setText(finalText_geolocalizeVisitButton);
        _infoLabelGeolocationCustomer.setTextColor(isLocalized ? Color.BLACK : Color.rgb(138, 13, 50));
    }

    /**
     * Returns false while no customer is loaded.
     */
    private boolean isLocalized() {
        return (_customer != null && _customer.isLocalized());
    }

    /**
     * Adds pages in tab order: info (review mode only), details, contact, then contact persons,
     * delivery addresses and VAT groups when their read access is granted. Trade follows with
     * trade data access, bank accounts with trade access in review mode, and additional data last.
     * Any failure stops further pages and goes to ExceptionHandler.
     */
    private void prepareTabPagesNext() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        try {
            if (_isReview) {
                TabPage infolayout = new TabPage(this);
                infolayout.setTitle(this.getString(R.string.CustomerReviewTitle));
                infolayout.setIndicator(getResources().getString(R.string.PageInfoTitle));
                ScrollView outerInfoLayout = (ScrollView) inflater.inflate(R.layout.customer_card_information_page, null);
                outerInfoLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                infolayout.addView(outerInfoLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                _tab.addPage(PageInfoName, infolayout);
            }

            TabPage detaillayout = new TabPage(this);
            detaillayout.setIndicator(getResources().getString(R.string.PageDetailsTitle));
            ScrollView outerDetailLayout = (ScrollView) inflater.inflate(R.layout.customer_card_detail_page, null);
            outerDetailLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            detaillayout.addView(outerDetailLayout);
            _tab.addPage(PageDetailsName, detaillayout);

            TabPage contactlayout = new TabPage(this);
            contactlayout.setIndicator(getResources().getString(R.string.PageContactTitle));
            ScrollView outerContactLayout = (ScrollView) inflater.inflate(R.layout.customer_card_contact_page, null);
            outerContactLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            contactlayout.addView(outerContactLayout);
            _tab.addPage(PageContactName, contactlayout);

            TabPage contactpersonslayout = new TabPage(this);
            contactpersonslayout.setIndicator(getResources().getString(R.string.PageContactPersonsTitle));
            ScrollView outerContactPersonsLayout = (ScrollView) inflater.inflate(R.layout.customer_card_contact_persons_page, null);
            outerContactPersonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            contactpersonslayout.addView(outerContactPersonsLayout);
            // Each page layout is inflated even when access is denied, but the page is added only
            // when CheckAccessDefinition allows reading.
            AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
            if (repository.CheckAccessDefinition(AccessCode.KKontrahenciOsobyKOntaktowe, AccessRange.KOdczyt, null, null)) {
                _tab.addPage(PageContactPersonsName, contactpersonslayout);
            }
            TabPage deliveryAddresslayout = new TabPage(this);
            deliveryAddresslayout.setIndicator(getResources().getString(R.string.ListDeliveryAddressTitle));
            ScrollView outerDeliveryAddressLayout = (ScrollView) inflater.inflate(R.layout.customer_card_delivery_address_page, null);
            outerDeliveryAddressLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            deliveryAddresslayout.addView(outerDeliveryAddressLayout);
            repository = new AccessDefinitionRepository(null);
            if (repository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KOdczyt, null, null)) {
                // This page's key is the localized title, not a constant. getCurrentPage matches
                // it with the same resource string, so the two must change together.
                _tab.addPage(getResources().getString(R.string.ListDeliveryAddressTitle), deliveryAddresslayout);
            }
            TabPage vatGrouplayout = new TabPage(this);
            vatGrouplayout.setIndicator(getResources().getString(R.string.menuVatGroupAddLabel));
            ScrollView outerVatGroupLayout = (ScrollView) inflater.inflate(R.layout.customer_card_vat_group_page, null);
            outerVatGroupLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            vatGrouplayout.addView(outerVatGroupLayout);
            repository = new AccessDefinitionRepository(null);
            if (repository.CheckAccessDefinition(AccessCode.KCusVatGroup, AccessRange.KOdczyt, null, null)) {
                _tab.addPage(PageVatGroupName, vatGrouplayout);
            }

            boolean canShowPage = canShowPage();
            if (canShowPage) {
                TabPage saleLayout = new TabPage(this);
                saleLayout.setIndicator(getResources().getString(R.string.PageTradeTitle));
                ScrollView outerSaleLayout = (ScrollView) inflater.inflate(R.layout.customer_card_trade_page, null);
                outerSaleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                saleLayout.addView(outerSaleLayout);
                _tab.addPage(PageSaleName, saleLayout);
            }

            if (canShowPage && _isReview) {
                TabPage bankAccountsLayout = new TabPage(this);
                bankAccountsLayout.setIndicator(getResources().getString(R.string.PageBankAccountsTitle));
                ScrollView outerBankAccountsLayout = (ScrollView) inflater.inflate(R.layout.customer_card_bank_accounts_page, null);
                outerBankAccountsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                bankAccountsLayout.addView(outerBankAccountsLayout);
                _tab.addPage(PageBankAccountsName, bankAccountsLayout);
            }


            TabPage addInfoLayout = new TabPage(this);
            addInfoLayout.setIndicator(getResources().getString(R.string.PageAdditionalData));
            ScrollView addInfoOuterLayout = (ScrollView) inflater.inflate(R.layout.customer_card_add_data_page, null);
            addInfoOuterLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            addInfoLayout.addView(addInfoOuterLayout);
            _tab.addPage(AdditionalData, addInfoLayout);

            // Called after all pages exist, so the tab widths fit their captions.
            _tab.setTabWidthForText();

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * The selection listener is attached before any page is added, and the tab is placed in the
     * content before its pages are prepared.
     */
    private void prepareTabPages() {
        _tab = new Tab(this);
        _tab.addOnSelectedChanged(_selectedChanged);
        _tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _tab.setTabsStyle(TabsStyle.Normal);

        this.addContent(_tab);

        this.prepareTabPagesNext();
    }

    /**
     * Maps the selected tab key to a PageType, or returns null when no known key is selected. If
     * the tab control does not exist yet, it creates an empty one, calls onBackPressed and answers
     * INFO_PAGE.
     */
    private PageType getCurrentPage() {
        PageType pageType = null;

        if (_tab == null) {
            _tab = new Tab(this);
            this.onBackPressed();
            return PageType.INFO_PAGE;
        }
        if (_tab.isTabSelected(PageInfoName)) {
            pageType = PageType.INFO_PAGE;
        } else if (_tab.isTabSelected(PageDetailsName)) {
            pageType = PageType.DETAIL_PAGE;
        } else if (_tab.isTabSelected(PageContactName)) {
            pageType = PageType.CONTACT_PAGE;
        } else if (_tab.isTabSelected(PageContactPersonsName)) {
            pageType = PageType.CONTACT_PERSONS_PAGE;
        } else if (_tab.isTabSelected(getResources().getString(R.string.ListDeliveryAddressTitle))) {
            pageType = PageType.DELIVERY_ADDRESSES_PAGE;
        } else if (_tab.isTabSelected(PageVatGroupName)) {
            pageType = PageType.VAT_GROUP_PAGE;
        } else if (_tab.isTabSelected(PageSaleName)) {
            pageType = PageType.TRADE_PAGE;
        } else if (_tab.isTabSelected(PageBankAccountsName)) {
            pageType = PageType.BANK_ACCOUNTS_PAGE;
        } else if (_tab.isTabSelected(AdditionalData)) {
            pageType = PageType.ADD_INFO;
        }

        return pageType;
    }

    /**
     * Read access for one code, using the repository kept in _access.
     */
    private boolean canShowButton(AccessCode accessCode) throws LibraryException, Exception {
        if (_access == null)
            _access = new AccessDefinitionRepository(null);
        return _access.CheckAccessDefinition(accessCode, AccessRange.KOdczyt, null, null);
    }

    /**
     * Builds up to MAX_BUTTONS_ICONS tiles and skips any tile whose access codes are all denied.
     * Tile n gets icon n, label n and view id n, and doAction later switches on that id.
     */
    private List<Button> createButtonsForCustomGrid() throws Exception {
        List<Button> buttons = new ArrayList<>();

        for (int tileNo = 0; tileNo < MAX_BUTTONS_ICONS; tileNo++) {
            boolean isAccess = true;
            switch (tileNo) {
                case 0:
                    // A tile is shown when any of its codes grants read access; || stops at the
                    // first code that does.
                    isAccess = canShowButton(AccessCode.KAccFaktury) || canShowButton(AccessCode.KAccParagony);
                    break;
                case 1:
                    isAccess = canShowButton(AccessCode.KAccZamDost) || canShowButton(AccessCode.KAccZamOdb)||canShowButton(AccessCode.KAccOffer);
                    break;
                case 2:
                    isAccess = canShowButton(AccessCode.KAccZamZewnetrz);
                    break;
                case 3:
                    isAccess = canShowButton(AccessCode.KAccMagSU) || canShowButton(AccessCode.KAccMagWZ) || canShowButton(AccessCode.KAccMagMW);
                    break;
                case 4:
                    isAccess = canShowButton(AccessCode.KAccFinKP) || canShowButton(AccessCode.KAccFinKW);
                    break;
                case 5:
                    isAccess = canShowButton(AccessCode.KRozrachunki);
                    break;
                case 6:
                    isAccess = canShowButton(AccessCode.KSurvey);
                    break;
            }

            if (!isAccess)
                continue;


            int iconId = _buttonsIconsId[tileNo];
            String buttonText = _buttonsLabels[tileNo];
            // 135 by 130 units, scaled by DisplayMeasure to screen pixels.
            int buttonWidthInPixels = DisplayMeasure.getInstance().scalePixelLength(135);
            int buttonHeightInPixels = DisplayMeasure.getInstance().scalePixelLength(130);

            Button button = new Button(this);
            button.setBackgroundColor(Color.rgb(246, 246, 246));
            button.setTextColor(Color.rgb(46, 46, 46));
            // The view id carries the tile index to _onTileClickListener.
            button.setId(tileNo);


            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(buttonWidthInPixels, buttonHeightInPixels);
            params.setMargins(0, 20, 0, 20);
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER_HORIZONTAL);

            button.setText(buttonText);
            button.setTextSize(12);
            // Without a drawable, the tile shows text only and keeps its default padding.
            Drawable d = BinaryService.getInstance().getDrawable(iconId);
            if (d != null) {
                button.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                button.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(12), 0, 0);
            }
            button.setOnClickListener(_onTileClickListener);

            buttons.add(button);
        }

        return buttons;
    }

    /**
     * Adds page-specific items each time the menu is prepared. The contact persons, bank account,
     * delivery address and VAT group pages get their add items. The other pages, in review mode,
     * get edit, delete, anonymise or undelete. It returns true even when the superclass declines.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (super.onPrepareOptionsMenu(menu)) {
            switch (getCurrentPage()) {
                case CONTACT_PERSONS_PAGE:
                    // No add item is offered for a deleted customer. When shown, the item stays
                    // visible but is disabled without add access for contact persons.
                    if (!_customer.IsDeleted()) {
                        MenuItem addContactMenuItem = menu.add(1, MenuCustomerContactAdd, 0, getResources().getString(R.string.MenuCustomerContactAddLabel));
                        addContactMenuItem.setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                        try {
                            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                            addContactMenuItem.setEnabled(accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciOsobyKOntaktowe, AccessRange.KDodawanie, null, null));
                        } catch (Exception ex) {
                            ExceptionHandler.handleException(ex);
                        }
                    }
                    break;
                case BANK_ACCOUNTS_PAGE:

                    // Both sides are evaluated; the item appears only for a customer that is not
                    // deleted, in review mode.
                    if (!_customer.IsDeleted() & _isReview)
                        menu.add(1, MenuBankAccountAdd, 0, getResources().getString(R.string.menuBankAccountAddLabel))
                                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                    break;
                case DELIVERY_ADDRESSES_PAGE:
                    try {
                        AccessDefinitionRepository repository = new AccessDefinitionRepository(null);
                        if (repository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, null) && !_customer.IsDeleted()) {

                            menu.add(1, MenuDeliveryAddressAdd, 0, getResources().getString(R.string.menuDeliveryAddressAddLabel))
                                    .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                    break;
                case VAT_GROUP_PAGE:
                    try {
                        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KCusVatGroup, AccessRange.KDodawanie, null, null) && !_customer.IsDeleted()) {

                            CustomerVatGroupRepository customerVatGroupRepository = new CustomerVatGroupRepository(null);

                            // Offered only while the customer has no VAT group, so at most one
                            // assignment can be added from here.
                            if (!customerVatGroupRepository.hasVatGroup(_customerId))
                                menu.add(1, MenuVatGroup, 0, getResources().getString(R.string.menuVatGroupAddLabel))
                                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_add_circle, null));
                        }
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                    break;
                // Covers the info, details, contact, trade and additional data pages. Edit appears
                // in review mode in any state. Delete and anonymise need a customer that is
                // neither deleted nor anonymised. Undelete appears for a deleted customer that is
                // not anonymised, and an anonymised one gets neither.
                default:
                    if (_isReview) {
                        menu.add(1, MenuCustomerEdit, 0, getResources().getString(R.string.MenuCustomerEditLabel))
                                .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_edit, null));
                        if (!_customer.IsDeleted() && !_customer.IsAnonymisated()) {
                            menu.add(1, MenuCustomerDelete, 0, getResources().getString(R.string.MenuCustomerDeleteLabel))
                                    .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_delete, null));
                            menu.add(1, MenuCustomerAnonymisation, 0, getResources().getString(R.string.MenuCustomerAnonymisationLabel))
                                    .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_anonymisation, null));
                        } else {
                            if (!_customer.IsAnonymisated())
                                menu.add(1, MenuCustomerUnDelete, 0, getResources().getString(R.string.MenuCustomerUnDeleteLabel))
                                        .setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_person_reload, null));
                        }
                    }
                    break;
            }
        }

        return true;
    }


    /**
     * Dispatches the ids added in onPrepareOptionsMenu and passes other ids to the superclass. An
     * exception from an action goes to ExceptionHandler and the item is reported as not handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        try {
            switch (item.getItemId()) {
                case MenuCustomerEdit:
                    editCustomer();
                    break;
                case MenuCustomerDelete:
                    tryDeleteCustomer();
                    break;
                case MenuCustomerUnDelete:
                    askForUnDelete();
                    break;
                case MenuCustomerContactAdd:
                    addCustomerContact();
                    break;
                case MenuDeliveryAddressAdd:
                    addDeliveryAddress();
                    break;
                case MenuCustomerAnonymisation:
                    tryCustomerAnonymisation();
                    break;
                case MenuBankAccountAdd:
                    addCustomerBankAccount();
                    break;
                case MenuVatGroup:
                    addVatGroup();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            result = false;
        }
        return result;
    }

    /**
     * Address attribute list on the contact page, created by fillPage on the first visit.
     */
    private AttributeList _addressList;

    private final View.OnClickListener onClickLocalizeOnMap = new View.OnClickListener() {
        public void onClick(View view) {
            localizeOnMap();
        }
    };

    /**
     * Passes the stored coordinates when the customer is localized, otherwise only the address
     * parts; GeoManager.localize does the display.
     */
    private void localizeOnMap() {
        GeoManager geoManager = new GeoManager(_customer.getStreet(), _customer.getPostalCode(), _customer.getCity(), _customer.getLocumNumber());
        if (isLocalized()) {
            geoManager.setLatitude(_customer.getLatitude().toString());
            geoManager.setLongitude(_customer.getLongitude().toString());
        }
        geoManager.localize();
    }

    /**
     * Depending on hasPermissions, either requests fine location with
     * REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK as the request code, or geolocates the customer.
     * In the second case a GpsSupport for the customer card is tied to the Customer entity and
     * _customerId, with one request needing confirmation. A new processor runs it and calls
     * _gpsJobCompleteCustomer when done.
     */
    private void processCustomerGeolocalize() throws Exception {

        String[] PERMISSIONS_LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (hasPermissions(this, PERMISSIONS_LOCATION)) {
            ActivityCompat.requestPermissions(
                    this, PERMISSIONS_LOCATION, REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK
            );
        } else {

            if (_gpsSupportCustomer == null) {
                _gpsSupportCustomer = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
                _gpsSupportCustomer.setEntityId(EntityType.Customer.getValue());
                _gpsSupportCustomer.setEntityElementId(_customerId);

                GeoloactionDefinition geoDef = new GeoloactionDefinition();
                geoDef.setGeolocationModeId(GeolocationMode.WithConfirmation);
                geoDef.setGeolocationType(GeolocationType.GeolocationRequest);
                List<GeoloactionDefinition> geoloactionDefinitions = new ArrayList<GeoloactionDefinition>();
                geoloactionDefinitions.add(geoDef);
                _gpsSupportCustomer.setGeolocationDefinitionCollection(geoloactionDefinitions);
                _gpsSupportCustomer.setContext(this);
            }

            if (_gpsSupportCustomer != null) {
                GpsSupportProcessor gpsSupportProcessor = new GpsSupportProcessor(_gpsSupportCustomer);
                gpsSupportProcessor.setGpsJobComplete(_gpsJobCompleteCustomer);
                gpsSupportProcessor.process();

                addGpsSupport(gpsSupportProcessor);
            }
        }


    }


    private View.OnClickListener onClickGeolocalizeCustomer = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                processCustomerGeolocalize();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Same flow as customer geolocation, but for the visit. The GpsSupport is tied to the
     * RouteDetail entity with _customerId as the element id. The permission request code records
     * whether the call wanted confirmation.
     */
    private void processVisitGeolocalize(GeolocationMode geolocationMode) throws Exception {

        String[] PERMISSIONS_LOCATION = {
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        if (hasPermissions(this, PERMISSIONS_LOCATION)) {
            ActivityCompat.requestPermissions(
                    this, PERMISSIONS_LOCATION,
                    (geolocationMode == GeolocationMode.WithoutConfirmation) ? REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation : REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation
            );
        } else {

            // Built only on the first call, so that call's mode is kept. For example,
            // WithoutConfirmation from onCreate or the timer stays in effect even when a later
            // click asks for confirmation.
            if (_gpsSupportVisit == null) {
                _gpsSupportVisit = GpsSupportManager.getInstance().getGpsSupport(GeolocationExecutionPoint.CustomerCard);
                _gpsSupportVisit.setEntityId(EntityType.RouteDetail.getValue());
                _gpsSupportVisit.setEntityElementId(_customerId);

                GeoloactionDefinition geoDef = new GeoloactionDefinition();
                geoDef.setGeolocationModeId(geolocationMode);
                geoDef.setGeolocationType(GeolocationType.GeolocationRequest);
                List<GeoloactionDefinition> geoloactionDefinitions = new ArrayList<GeoloactionDefinition>();
                geoloactionDefinitions.add(geoDef);
                _gpsSupportVisit.setGeolocationDefinitionCollection(geoloactionDefinitions);
                _gpsSupportVisit.setContext(this);
            }

            if (_gpsSupportVisit != null) {
                GpsSupportProcessor gpsSupportProcessor = new GpsSupportProcessor(_gpsSupportVisit);
                gpsSupportProcessor.setGpsJobComplete(_gpsJobCompleteVisit);
                gpsSupportProcessor.process();

                addGpsSupport(gpsSupportProcessor);
            }
        }
    }

    private View.OnClickListener onClickGeolocalizeVisit = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                processVisitGeolocalize(GeolocationMode.WithConfirmation);
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };

    /**
     * Fills the newly selected page. A tab with an unknown key gives a null page type and is
     * ignored.
     */
    final private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
        @Override
        public void selectedChanged() throws Exception {
            PageType pageType = getCurrentPage();
            if (pageType != null) {
                fillPage(pageType, _customer);
            }
        }
    };

    /**
     * Starts the geolocation cycle only for visits whose RequestVisitGeolocation is 3. The task
     * runs at once and then reschedules itself.
     */
    @Override
    protected void onStart() {
        super.onStart();
        try {
            if (isCycleGeolocalize()) {
                if (timerLocalizeHandler != null) {
                    timerLocalizeHandler.post(timerLocalizeTask);
                }
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Each time it returns true, it also loads AutomaticGeolocationInterval into _geoTimeInterval,
     * keeping the earlier value when that parameter is null.
     */
    private boolean isCycleGeolocalize() throws Exception {
        boolean result = false;
        Integer parameterPozitionTypeAdding = ParameterManager.getInteger(ParameterType.RequestVisitGeolocation, 1);
        if (parameterPozitionTypeAdding != null && parameterPozitionTypeAdding.equals(3)) {
            if (_isVisit) {
                result = true;
                Integer geoTimeInterval = ParameterManager.getInteger(ParameterType.AutomaticGeolocationInterval);
                _geoTimeInterval = (geoTimeInterval != null) ? geoTimeInterval : _geoTimeInterval;
            }
        }
        return result;
    }

    /**
     * Setting true publishes the customer's name and id to the customers list window's container
     * and sets RESULT_OK, so the list can update after this card closes. Setting false only clears
     * the flag.
     */
    private void setIsDataChanged(boolean value) {
        _isDataChanged = value;
        if (getIsDataChanged()) {
            WaproMobileApplication appContext = (WaproMobileApplication) getApplication();

            EntityData customersData = new EntityData();
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            customersData.setValue(customerEntity, "CustomerName", _customer.getName());
            customersData.setValue(customerEntity, "CustomerId", _customer.getCustomerId());

            appContext.addContainerData(WindowType.CustomersList.getValue(), customersData);
            Intent data = new Intent();
            this.setResult(RESULT_OK, data);
        }
    }

    private boolean getIsDataChanged() {
        return _isDataChanged;
    }

    /**
     * Removes the pending task so no geolocation runs while stopped; onStart posts it again.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (timerLocalizeHandler != null) {
            timerLocalizeHandler.removeCallbacks(timerLocalizeTask);
        }
    }

    /**
     * Opens the edit window for a customer that is not deleted, when modify access is granted.
     * Otherwise it shows the access error or the cannot-edit message.
     */
    private void editCustomer() throws Exception {
        if (!_customer.IsDeleted()) {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer errorMsg = new StringBuffer();

            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KModyfikacja, null, errorMsg)) {
                WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
                EntityData customerData = new EntityData();
                Entity customerEntity = new Entity(EntityType.Customer.getValue());
                customerData.setValue(customerEntity, "CustomerId", _customerId);
                appContext.addContainerData(WindowType.CustomerEdit.getValue(), customerData);
                appContext.startActivity(WindowType.CustomerEdit);
                this.setIsDataChanged(true);
            } else {
                this.showToast(errorMsg.toString());
            }
        } else {
            this.showToast(getResources().getString(R.string.messageCannotEditDocument));
        }
    }

    /**
     * One question dialog shared by delete, anonymise and undelete. Once created it is reused, so
     * its button texts come from whichever of them created it first.
     */
    private QuestionDialog _closeQuestionDialog = null;


    /**
     * Marks the customer deleted with delete proposal code 4, saves it, publishes the change and
     * closes the card.
     */
    private void anonymisateCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(4);
        _customer.persist();
        this.setIsDataChanged(true);
        this.finish();
    }

    /**
     * Same steps as anonymisation, but with delete proposal code 1.
     */
    private void deleteCustomer() throws Exception {
        _customer.setState(EntityState.Deleted);
        _customer.setDelProposal(1);
        _customer.persist();
        this.setIsDataChanged(true);
        this.finish();
    }

    private void deleteCustomerVisits() throws Exception {
        RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
        routeDetailRepository.deleteCustomerRouteDetails(_customer.getCustomerId());
    }

    /**
     * Accept handler for the warning shown when canDelete returns 2. It removes the customer's
     * route details first, then anonymises, then strikes through the name label.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _anonymisateCustomerButtonAccept = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            deleteCustomerVisits();
            anonymisateCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };


    /**
     * Like the anonymisation accept handler, but deletes instead. The plain confirmation used for
     * state 0 deletes without removing route details.
     */
    private ZallaTia.Controls.Dialog.OnClickListener _deleteCustomerButtonAccept = new ZallaTia.Controls.Dialog.OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {

            deleteCustomerVisits();
            deleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            return true;
        }
    };

    /**
     * canDelete fills errorMsg and returns a state. 0 asks the plain anonymisation question; 1
     * only shows errorMsg in a dialog; 2 asks with errorMsg and, if accepted, also removes route
     * details. Any other value does nothing.
     */
    private void tryCustomerAnonymisation() {
        try {
            StringBuffer errorMsg = new StringBuffer();
            int deletionState = _customer.canDelete(errorMsg);

            switch (deletionState) {
                case 0:
                    this.askForAnonymisation();
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, getResources().getString(R.string.AnonymisateCustomerTitle), errorMsg.toString(), null);
                    break;
                case 2:
                    QuestionDialog questionDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
                    questionDialog.showDialog(this, getResources().getString(R.string.AnonymisateCustomerTitle), errorMsg.toString(), _anonymisateCustomerButtonAccept, null);
                    break;
            }
        } catch (LibraryException ex) {
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void askForAnonymisation() throws Exception {
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog(WaproDictionary.YesButtonText, getResources().getString(R.string.NIE));
        }

        _closeQuestionDialog.showDialog(this, getResources().getString(R.string.AnonymisateCustomerTitle),
                getResources().getString(R.string.CustomerAnonymisateMessage), _anonymisateCustomerYesClick, null);
    }

    /**
     * Same state handling as tryCustomerAnonymisation, ending in deletion instead.
     */
    private void tryDeleteCustomer() {
        try {
            StringBuffer errorMsg = new StringBuffer();
            int deletionState = _customer.canDelete(errorMsg);

            switch (deletionState) {
                case 0:
                    this.askForDelete();
                    break;
                case 1:
                    new ConfirmDialog().showDialog(this, getResources().getString(R.string.DeleteCustomerTitle), errorMsg.toString(), null);
                    break;
                case 2:
                    QuestionDialog questionDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
                    questionDialog.showDialog(this, getResources().getString(R.string.DeleteCustomerTitle), errorMsg.toString(), _deleteCustomerButtonAccept, null);
                    break;
            }
        } catch (LibraryException ex) {
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    private void askForDelete() throws Exception {
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
        }

        _closeQuestionDialog.showDialog(this, getResources().getString(R.string.DeleteCustomerTitle),
                getResources().getString(R.string.CustomerDeleteMessage), _deleteCustomerYesClick, null);
    }

    private void askForUnDelete() throws Exception {
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog();
        }

        _closeQuestionDialog.showDialog(this, getResources().getString(R.string.CustomerUnDeleteTitle),
                getResources().getString(R.string.CustomerUnDeleteMessage), _undeleteCustomerYesClick, null);
    }

    /**
     * Geolocates the visit without confirmation, then reschedules itself after _geoTimeInterval
     * minutes converted to milliseconds; for example, 10 gives 600000. It reschedules even when
     * geolocation threw, so the cycle runs until onStop removes it.
     */
    private Runnable timerLocalizeTask = new Runnable() {
        @Override
        public void run() {
            try {
                processVisitGeolocalize(GeolocationMode.WithoutConfirmation);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
            timerLocalizeHandler.postDelayed(timerLocalizeTask, _geoTimeInterval * 60 * 1000);
        }
    };

    /**
     * Yes handler of the shared question dialog. It returns true whether or not the action threw,
     * after passing any exception to ExceptionHandler.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _deleteCustomerYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        public boolean onClick(View view) {
            try {
                deleteCustomer();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Yes handler for plain anonymisation. Unlike the state 2 handler, it does not remove route
     * details.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _anonymisateCustomerYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        public boolean onClick(View view) {
            try {
                anonymisateCustomer();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
            return true;
        }
    };

    /**
     * Restores the customer. The proposal code is no longer above zero, so the strike-through is
     * cleared, and the change is published to the customers list.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _undeleteCustomerYesClick = new ZallaTia.Controls.Dialog.OnClickListener() {
        public boolean onClick(View view) {
            undeleteCustomer();
            SetLabelStrike(customerName, _customer.getDelProposal());
            setIsDataChanged(true);
            return true;
        }
    };

    /**
     * Resets the delete proposal code to 0 and saves. A failed save goes to ExceptionHandler
     * without being rethrown, so the caller still updates the label and publishes.
     */
    protected void undeleteCustomer() {
        try {
            _customer.setDelProposal(0);
            _customer.persist();
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Opens the contact card for the first selected row, using its ContactId and CustomerId.
     * Nothing happens when no row is selected, and a deleted customer only gets a message.
     */
    private void showCustomerContactCard() throws NumberFormatException, LibraryException {
        if (!_customer.IsDeleted()) {
            List<DataRow> selectedRows = _contactList.getSelectedItems();

            if (selectedRows.size() > 0) {
                DataRow row = selectedRows.get(0);
                Integer contactId = row.getValueAsInt("ContactId");
                Integer customerId = row.getValueAsInt("CustomerId");

                WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
                EntityData contactData = new EntityData();
                Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
                contactData.setValue(customerContactEntity, "ContactId", contactId);
                contactData.setValue(customerContactEntity, "CustomerId", customerId);

                appContext.addContainerData(WindowType.CustomerContactCard.getValue(), contactData);
                appContext.startActivity(WindowType.CustomerContactCard);
                this.setIsDataChanged(true);
            }
        } else {
            this.showToast(getResources().getString(R.string.messageCannotEditCustContact));
        }
    }

    final private OnItemClicked _onContactClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            showCustomerContactCard();
        }

    };

    /**
     * Like the contact card. In addition, when the customer has no id or the row's CustomerId is
     * -1, the customer's country code, postal code, city and street are passed to the card.
     */
    private void showDeliveryAddressCard() throws NumberFormatException, LibraryException {
        if (!_customer.IsDeleted()) {
            List<DataRow> selectedRows = _deliveryAddressList.getSelectedItems();

            if (selectedRows.size() > 0) {
                DataRow row = selectedRows.get(0);
                Integer deliveryAddressId = row.getValueAsInt("DeliveryAddressId");
                Integer customerId = row.getValueAsInt("CustomerId");

                WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
                EntityData deliveryAddressData = new EntityData();
                Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
                deliveryAddressData.setValue(deliveryAddressEntity, "DeliveryAddressId", deliveryAddressId);
                deliveryAddressData.setValue(deliveryAddressEntity, "CustomerId", customerId);
                if (_customer.getCustomerId() == null || customerId == -1) {
                    deliveryAddressData.setValue(deliveryAddressEntity, "CountryCode", _customer.getCountryCode());
                    deliveryAddressData.setValue(deliveryAddressEntity, "PostalCode", _customer.getPostalCode());
                    deliveryAddressData.setValue(deliveryAddressEntity, "City", _customer.getCity());
                    deliveryAddressData.setValue(deliveryAddressEntity, "Street", _customer.getStreet());
                }
                appContext.addContainerData(WindowType.DeliveryAddressCard.getValue(), deliveryAddressData);
                appContext.startActivity(WindowType.DeliveryAddressCard);
                this.setIsDataChanged(true);
            }
        } else {
            this.showToast(getResources().getString(R.string.messageCannotEditDelAddress));
        }
    }

    final private OnItemClicked _onDeliveryAddressClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            showDeliveryAddressCard();
        }
    };

    /**
     * Opens the contact editor for a new contact of this customer and marks the card for reload.
     */
    private void addCustomerContact() {
        WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
        EntityData contactData = new EntityData();
        Entity customerContactEntity = new Entity(EntityType.CustomerContact.getValue());
        contactData.setValue(customerContactEntity, "CustomerId", _customerId);
        appContext.addContainerData(WindowType.CustomerContactEdit.getValue(), contactData);
        appContext.startActivity(WindowType.CustomerContactEdit);
        this.setIsDataChanged(true);
    }

    /**
     * Checks add access for delivery addresses. For a customer with no id or id -1, the customer's
     * address parts go along with the CustomerId.
     */
    private void addDeliveryAddress() throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errorMsg = new StringBuffer();

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KDodawanie, null, errorMsg)) {
            WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
            EntityData deliveryAddressData = new EntityData();
            Entity deliveryAddressEntity = new Entity(EntityType.DeliveryAddress.getValue());
            deliveryAddressData.setValue(deliveryAddressEntity, "CustomerId", _customerId);
            if (_customerId == null || _customerId == -1) {
                deliveryAddressData.setValue(deliveryAddressEntity, "CountryCode", _customer.getCountryCode());
                deliveryAddressData.setValue(deliveryAddressEntity, "PostalCode", _customer.getPostalCode());
                deliveryAddressData.setValue(deliveryAddressEntity, "City", _customer.getCity());
                deliveryAddressData.setValue(deliveryAddressEntity, "Street", _customer.getStreet());
            }
            appContext.addContainerData(WindowType.DeliveryAddressEdit.getValue(), deliveryAddressData);
            appContext.startActivity(WindowType.DeliveryAddressEdit);
            this.setIsDataChanged(true);
        } else {
            this.showToast(errorMsg.toString());
        }
    }

    /**
     * Creates the VAT group context menu, replacing any earlier one in _vatGroupContextMenu. The
     * delete item is added only with delete access for VAT groups.
     */
    private ContextMenu getVatGroupContextMenu() throws Exception {
        _vatGroupContextMenu = new ContextMenu(this.getContentView().getContext());
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KCusVatGroup, AccessRange.KUsuwanie, null, null)) {
            ContextMenuItem bankAccountDelitItem = new ContextMenuItem(this);
            bankAccountDelitItem.setText(getResources().getString(R.string.VatGroupDeleteMenuItem));
            bankAccountDelitItem.setOnItemClicked(new OnItemClicked() {
                @Override
                public void itemClicked(int position) throws Exception {
                    askForVatGroupDelete();
                }
            });
            _vatGroupContextMenu.addControl(bankAccountDelitItem, null);
        }

        return _vatGroupContextMenu;
    }

    final private OnItemClicked _onAccountClicked = new OnItemClicked() {
        @Override
        public void itemClicked(int position) throws Exception {
            showCustomerBankAccountCard();
        }
    };

    /**
     * Asks before deleting; the yes handler reads the row position from the context menu.
     */
    private void askForVatGroupDelete() throws Exception {
        QuestionDialog questionDialog = new QuestionDialog(WaproDictionary.YesDeleteButtonText, getResources().getString(R.string.NIE));
        questionDialog.showDialog(this, getResources().getString(R.string.VatGroupDeleteTitle),
                getResources().getString(R.string.VatGroupDeleteMessage), _deleteVatGroupYesClick, null);
    }

    /**
     * Deletes the assignment named by the row's CustomerGroupAssignmentId, then refreshes the list
     * with the same CustomerId filter fillPage uses.
     */
    private void deleteVatGroup(int position) throws Exception {
        int vatGroupId = _vatGroupList.getDataRow(position).getValueAsInt("CustomerGroupAssignmentId");
        CustomerVatGroupRepository repository = new CustomerVatGroupRepository(null);
        repository.deleteById(vatGroupId);

        EntityData vatGroups = new EntityData();
        Entity vatGroupEntity = new Entity(EntityType.CustomerVatGroup.getValue());
        vatGroups.setValue(vatGroupEntity, "CustomerId", _customerId);
        _vatGroupList.refresh(vatGroups);
    }

    /**
     * Uses the position stored when the context menu was shown, not the dialog's own state.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _deleteVatGroupYesClick = view -> {
        try {
            deleteVatGroup(this._vatGroupContextMenu.getPosition());
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        return true;
    };

    private ContextMenu _vatGroupContextMenu = null;

    /**
     * Opens the VAT group editor with this customer's id and marks the card for reload.
     */
    private void addVatGroup() {
        WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
        EntityData bankAccountData = new EntityData();
        Entity customerEntity = new Entity(EntityType.Customer.getValue());
        bankAccountData.setValue(customerEntity, "CustomerId", _customerId);
        appContext.addContainerData(WindowType.VatGroupEdit.getValue(), bankAccountData);
        appContext.startActivity(WindowType.VatGroupEdit);
        this.setIsDataChanged(true);
    }

    /**
     * Without a connected network it only shows a toast. Otherwise a background thread sends a
     * checkVat SOAP request with the country code and VAT number, then stores the VIES status and
     * date. The caller polls that thread; when it ends, the additional data list is refreshed and
     * a toast reports a missing NIP, a missing country code, an unchanged date, or updated data.
     */
    private void checkVIES() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager.getActiveNetworkInfo() == null || !manager.getActiveNetworkInfo().isConnected()) {
            Toast.makeText(_context, getResources().getString(R.string.NoInternetMsg), Toast.LENGTH_LONG).show();
            return;
        }
        // Captured before the request, so a different date afterwards shows that a new result was
        // stored.
        String temVIESDate = _customer.getViesCheckDate();
        // Customers marked deleted are not checked.
        if (!_customer.IsDeleted()) {

            Runnable viesRunnable = new Runnable() {
                @Override
                public void run() {
                    SoapObject request = new SoapObject("urn:ec.europa.eu:taxud:vies:services:checkVat:types", "checkVat");
                    request.addProperty("countryCode", _customer.getCountryCode());
                    request.addProperty("vatNumber", _customer.getNipl());
                    SoapSerializationEnvelope env = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    env.bodyOut = request;
                    env.encodingStyle = "http://www.w3.org/2003/05/soap-encoding";
                    env.dotNet = true;
                    env.setOutputSoapObject(request);
                    // The endpoint comes from the vies.url system property, falling back to the
                    // built-in service address.
                    HttpTransportSE httpTransport = new HttpTransportSE(System.getProperty("vies.url", "https://ec.europa.eu/taxation_customs/vies/services/checkVatService"));
                    SoapObject result = null;
                    try {
                        httpTransport.call("", env);
                        result = (SoapObject) env.bodyIn;
                        if (env.bodyIn != null) {
                            // A "valid" value of exactly "true" sets status 1 and anything else
                            // sets 0. Both branches store the request date and then persist the
                            // customer.
                            if (Objects.equals(((SoapObject) env.bodyIn).getPropertyAsString("valid"), "true")) {
                                _customer.setViesStatus(1);
                                String date = ((SoapObject) env.bodyIn).getPropertyAsString("requestDate");
                                // Keeps only the text before the first plus sign of requestDate,
                                // so "D+Z" is stored as "D".
                                date = date.replace("+", "end");
                                date = date.split("end")[0];
                                _customer.setViesCheckDateCode(date);
                            } else {
                                _customer.setViesStatus(0);
                                String date = ((SoapObject) env.bodyIn).getPropertyAsString("requestDate");
                                date = date.replace("+", "end");
                                date = date.split("end")[0];
                                _customer.setViesCheckDateCode(date);
                            }
                            _customer.persist();
                        }
                        int numb = ((SoapObject) env.bodyIn).getPropertyCount();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            };

            // The request runs off the calling thread, which polls it up to 50 times with 100 ms
            // sleeps in between.
            Thread thread = new Thread(viesRunnable);
            thread.start();
            // waits up to 5 seconds for the VIES request to finish
            for (int i = 0; i < 50; i++) {
                // If the thread is still running after the last poll, the method returns without
                // refreshing or showing a toast.
                if (!thread.isAlive()) {
                    Entity customerEntity = new Entity(EntityType.Customer.getValue());
                    EntityData customerData = new EntityData();
                    customerData.addEntityElement(customerEntity, _customer);
                    _addInfo_list.refresh(customerData);
                    // A missing NIP or country code is reported after the request and takes
                    // precedence over the date comparison.
                    if (_customer.getNip() == null || Objects.equals(_customer.getNip(), "")) {
                        Toast.makeText(_context, getResources().getString(R.string.NoCustNipMsg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (_customer.getCountryCode() == null || Objects.equals(_customer.getCountryCode(), "")) {
                        Toast.makeText(_context, getResources().getString(R.string.NoCustCountryCodeMsg), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // An unchanged date, including when the request threw or returned no body,
                    // shows the no-data message with the VAT number and country code.
                    if (Objects.equals(_customer.getViesCheckDate(), temVIESDate)) {
                        Toast.makeText(_context, getResources().getString(R.string.VIESnodatares1) + _customer.getNipl() + getResources().getString(R.string.VIESnodatares2) + _customer.getCountryCode(), Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        Toast.makeText(_context, getResources().getString(R.string.dataActualised), Toast.LENGTH_LONG).show();
                        return;
                    }

                }
                Thread.sleep(100);
            }


        }
    }

    /**
     * Failures here are only printed as a stack trace and are not passed to ExceptionHandler.
     */
    private View.OnClickListener _checkVIESOnClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            try {
                checkVIES();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Opens the bank account card for the first selected row, using its AccountId and CustomerId.
     * A deleted customer only gets a message.
     */
    private void showCustomerBankAccountCard() throws NumberFormatException, LibraryException {
        if (!_customer.IsDeleted()) {
            List<DataRow> selectedRows = _bankAccountList.getSelectedItems();

            if (selectedRows.size() > 0) {
                DataRow row = selectedRows.get(0);
                Integer accountId = row.getValueAsInt("AccountId");
                Integer customerId = row.getValueAsInt("CustomerId");

                WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
                EntityData bankAccountData = new EntityData();
                Entity customerBankAccountEntity = new Entity(EntityType.CustomerBankAccount.getValue());
                bankAccountData.setValue(customerBankAccountEntity, "AccountId", accountId);
                bankAccountData.setValue(customerBankAccountEntity, "CustomerId", customerId);
                appContext.addContainerData(WindowType.CustomerBankAccountCard.getValue(), bankAccountData);
                appContext.startActivity(WindowType.CustomerBankAccountCard);
                this.setIsDataChanged(true);
            }
        } else {
            this.showToast(getResources().getString(R.string.messageCannotEditCustBank));
        }
    }

    /**
     * Checks the given range on trade data access and shows the access error as a toast when it is
     * denied.
     */
    private boolean canDoAction(AccessRange accessRange) throws Exception {
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer errorMsg = new StringBuffer();

        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenciDaneHandlowe, accessRange, null, errorMsg)) {
            return true;
        } else {
            this.showToast(errorMsg.toString());
            return false;
        }
    }

    /**
     * Opens the bank account editor for a new account when trade data add access is granted.
     */
    private void addCustomerBankAccount() {
        try {
            if (canDoAction(AccessRange.KDodawanie)) {
                WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
                EntityData bankAccountData = new EntityData();
                Entity customerEntity = new Entity(EntityType.CustomerBankAccount.getValue());
                bankAccountData.setValue(customerEntity, "CustomerId", _customerId);
                appContext.addContainerData(WindowType.CustomerBankAccountEdit.getValue(), bankAccountData);
                appContext.startActivity(WindowType.CustomerBankAccountEdit);
                this.setIsDataChanged(true);
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Opens the window for tile id buttonId. It passes a document list filter, or, for the survey
     * tile 6, survey data naming the customer card and this customer as the source.
     */
    private void doAction(int buttonId) {
        WaproMobileApplication appContext = (WaproMobileApplication) this.getApplication();
        EntityData documentData = new EntityData();
        WindowType windowType = null;

        // Document windows get CustomerId, HasCustomerContext set to true, and the route id only
        // for visits.
        if (buttonId != 6) {
            Entity documentListEntity = new Entity(EntityType.DocumentList.getValue());
            documentData.setValue(documentListEntity, "CustomerId", _customerId);
            documentData.setValue(documentListEntity, "HasCustomerContext", true);
            documentData.setValue(documentListEntity, "RouteId", _isVisit ? _routeId : null);
        }

        switch (buttonId) {
            case 0:
                windowType = WindowType.TradeDocument;
                break;
            case 1:
                windowType = WindowType.OrderDocument;
                break;
            case 2:
                windowType = WindowType.OrderProducerDocument;
                break;
            case 3:
                windowType = WindowType.WarehouseDocument;
                break;
            case 4:
                windowType = WindowType.FinanceDocument;
                break;
            case 5:
                windowType = WindowType.Bills;
                break;
            case 6:
                Entity surveyEntity = new Entity(EntityType.Survey.getValue());
                documentData.setValue(surveyEntity, "AppCardId", AppCardIdentifier.Customer.getValue());
                documentData.setValue(surveyEntity, "SourceId", this._customerId);

                windowType = WindowType.SurveyList;
                break;
        }
        try {
            // An unknown id leaves windowType null, and nothing is opened.
            if (windowType != null)
                if (this.canStartActivity(windowType)) {
                    appContext.addContainerData(windowType.getValue(), documentData);
                    appContext.startActivity(windowType);
                }
        } catch (LibraryException ex) {
            ExceptionHandler.handleException(ex);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Only the bills window has extra checks: the customer must not be deleted and settlement read
     * access must be granted, and each failure is shown as a toast.
     */
    private boolean canStartActivity(WindowType windowType) throws Exception {
        if (windowType == WindowType.Bills) {
            if (_customer.IsDeleted()) {
                this.showToast(getResources().getString(R.string.messageCannotViewBills));
                return false;
            }

            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer errorMsg = new StringBuffer();
            if (!accessDefinitionRepository.CheckAccessDefinition(AccessCode.KRozrachunki, AccessRange.KOdczyt, null, errorMsg)) {
                this.showToast(errorMsg.toString());
                return false;
            }
        }

        return true;
    }

    private final View.OnClickListener _onTileClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            doAction(view.getId());
        }
    };

    /**
     * Sets the strike-through paint flag for any code above zero and clears it otherwise, leaving
     * the other paint flags untouched. A null label is ignored.
     */
    private void SetLabelStrike(Label label, int deleteProposalCode) {
        if (label != null) {
            if (deleteProposalCode > 0) {
                label.setPaintFlags(label.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                label.setPaintFlags(label.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }
    }

    /**
     * The GPS job may finish off the UI thread, so the image colour change is posted with
     * runOnUiThread: green for success, red for failure.
     */
    private GpsJobComplete _gpsJobCompleteVisit = new GpsJobComplete() {
        @Override
        public void complete() {

            Runnable changeColored = new Runnable() {
                @Override
                public void run() {
                    setImageVisitColor(_gpsSupportVisit.getIsSuccesfull() ? Color.GREEN : Color.RED);
                }
            };
            ((Activity) _context).runOnUiThread(changeColored);
        }
    };

    /**
     * Reloads the customer so the saved position is visible, then updates the row caption and
     * colours the image by the outcome, all on the UI thread.
     */
    private GpsJobComplete _gpsJobCompleteCustomer = new GpsJobComplete() {
        @Override
        public void complete() {
            Runnable changeColored = new Runnable() {
                @Override
                public void run() {
                    try {
                        _customer = Customer.find(_customerId);
                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                    setCustomerGeolocationText();
                    setImageCustomerColor(_gpsSupportCustomer.getIsSuccesfull() ? Color.GREEN : Color.RED);
                }
            };
            ((Activity) _context).runOnUiThread(changeColored);
        }
    };
}
