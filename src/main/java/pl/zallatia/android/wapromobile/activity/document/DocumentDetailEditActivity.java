/*
 * Edits one line of a trade document: quantity, reservation, unit, price list, net and gross
 * prices, discount, foreign currency prices, serial number, expiry date, remarks and optional
 * attributes. The caller leaves the line, its document and a product id in the application
 * container under the DocumentDetailEdit window; onCreate reads them, builds the screen and binds
 * a working copy of the line to the controls. Save either hands a new line to the DocumentEdit
 * container or copies the edited values back onto the original line. The result intent reports the
 * position and whether a line was added or duplicated. A set of shared boolean flags stops price
 * fields from reacting to each other's programmatic writes while base and currency prices are kept
 * in step.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxStyle;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.Style;
import ZallaTia.Controls.TextBox.TextBox;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeView;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.price.PriceChooseListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;

public class DocumentDetailEditActivity extends BaseActivity
{
    /**
     * Each size is scaled once, when the class loads, through the DisplayMeasure singleton's
     * scalePixelLength. Every padding and field size below is therefore in device-scaled pixels,
     * not the raw numbers written here.
     */
    private static final int LeftRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int TopBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);

    private static final int EditLeftPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditTopPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);

    private static final int InnerPanelLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelTopPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int InnerPanelRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelBottomPadding = DisplayMeasure.getInstance().scalePixelLength(0);
    private static final int InnerPanelSmallLeftPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int InnerPanelSmallRightPadding = DisplayMeasure.getInstance().scalePixelLength(3);

    private static final int BigPadding = DisplayMeasure.getInstance().scalePixelLength(25);

    /**
     * Width and height shared by every compact numeric field and by the unit, discount and price
     * list combos. They reach the fields through linearPreferredLayoutParams, so the quantity and
     * price columns line up.
     */
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(78);
    private static final int _editFieldHeight = DisplayMeasure.getInstance().scalePixelLength(32);

    private static final float ProductNameLabelSize = 14.0f;
    private static final float DefaultLabelSize = 12.0f;

    private static final int DefaultLabelColor = Color.rgb(0x66, 0x66, 0x66);

    private static final Integer TextValueStyle = Typeface.BOLD;
    private static final Integer TextDescriptionStyle = Typeface.NORMAL;

    private static final int _productImageButtonWidth = DisplayMeasure.getInstance().scalePixelLength(65);
    private static final int _productImageButtonHeight = DisplayMeasure.getInstance().scalePixelLength(65);

    /**
     * Set as the id of the bottom button bar and named in the tab's ABOVE rule, so the tab content
     * ends where the buttons begin.
     */
    private static final int _BUTTONS_ID = 1;

    /**
     * These numbers become view ids through setId and are then named in RelativeLayout rules such
     * as BELOW, LEFT_OF and ALIGN_RIGHT. A rule only takes effect when a view in the same
     * RelativeLayout carries that id.
     */
    private static final int PRODUCT_NAME_PANEL_ID = 100;
    private static final int PRODUCT_IMAGE_BUTTON_ID = 101;

    private static final int SECTION_QUANTITY_ID = 102;

    private static final int QUANTITY_PANEL_ID = 103;
    private static final int PRICE_SECTION_ID = 104;

    private static final int PRICE_TYPE_PANEL_ID = 105;
    private static final int DISCOUNT_PANEL_ID = 106;
    private static final int PRICE_NET_PANEL_ID = 107;
    private static final int PRICE_GROSS_PANEL_ID = 108;

    private static final int PRICE_NET_DISCOUNT_PANEL_ID = 109;
    private static final int PRICE_GROSS_DISCOUNT_PANEL_ID = 110;

    private static final int PRICE_TAG_PANEL_ID = 112;

    private static final int INFO_SECTION_ID = 111;

    private static final int PRICE_NET_CUR_PANEL_ID = 113;
    private static final int PRICE_GROSS_CUR_PANEL_ID = 114;
    private static final int PRICE_NET_CUR_DISCOUNT_PANEL_ID = 115;
    private static final int PRICE_GROSS_CUR_DISCOUNT_PANEL_ID = 116;
    private static final int CONVERTER_PANEL_ID = 113;

    /**
     * Menu.FIRST serves as both the group and the item id of the duplicate entry.
     * onOptionsItemSelected matches the item id against it.
     */
    private static final int MenuDuplicatePosition = Menu.FIRST;

    /**
     * Shows which price source the line uses. It is set from the detail's price tag when the
     * layout is built and rewritten by the price listeners and by a price list choice.
     */
    private Label _priceTagLabel;
    private Label _productNameLabel = null;
    private Label _productIndexLabel = null;
    private NumericTextBox _quantityEdit = null;
    private NumericTextBox _reservedEdit = null;
    private Label _worthLabel = null;
    private ComboBox _discountCombo = null;
    private ComboBox _priceTypeCombo = null;
    private NumericTextBox _priceNetEdit = null;
    private NumericTextBox _priceGrossEdit = null;
    private NumericTextBox _priceNetCurEdit = null;
    private NumericTextBox _priceGrossCurEdit = null;
    private NumericTextBox _discountEdit = null;
    private NumericTextBox _priceNetDiscountEdit = null;
    private NumericTextBox _priceGrossDiscountEdit = null;
    private NumericTextBox _priceNetCurDiscountEdit = null;
    private NumericTextBox _priceGrossCurDiscountEdit = null;
    private TextBox _remarksEdit = null;
    private Label _priceDiscountLabel = null;
    private DatePickerView _expDatePicker = null;
    private TextBox _serialNumEdit = null;

    /**
     * _document, _originalDocumentDetail and _productUniqueId come from the container data read in
     * getDocumentDetail. _documentDetail is the working copy that every control binds to, so the
     * original line only changes in saveDocumentDetail.
     */
    private Document _document = null;
    private DocumentDetail _originalDocumentDetail = null;
    private DocumentDetail _documentDetail = null;
    private Product _product = null;
    /**
     * The default of two places is replaced in onCreate from the QuantityDecPlaces parameter,
     * before the quantity field is built and given this precision.
     */
    private Integer _quantityDecPlaces = 2;
    /**
     * Position passed in the starting intent's extras. It is sent back in the result on save and
     * on back so the caller knows which line was edited.
     */
    private int _selectedPosition = -1;
    private Integer _productUniqueId;
    private DocumentDetailAttributeView documentDetailAttributeView = null;
    /**
     * While one of the first four flags is set, its base field listener returns at once, and the
     * matching currency listener does not write back into the base field. This stops a
     * programmatic write into one price field from being handled as user input. isUpdatingOnResume
     * makes the currency listeners ignore the texts onResume puts into them.
     */
    private boolean isUpdatingNetPrice = false;
    private boolean isUpdatingGrossPrice = false;
    private boolean isUpdatingNetDiscount = false;
    private boolean isUpdatingGrossDiscount = false;
    private boolean isUpdatingOnResume = false;

    /**
     * Registered on the working detail through setValueChanged, and also called directly by the
     * net and gross listeners. Each call reapplies the document's header discount mode and value
     * to the line, rebuilds the worth label, and then recomputes the currency fields from the base
     * fields.
     */
    private OnValueChange _onValueChange = new OnValueChange()
    {
        @Override
        public void changed() throws Exception
        {
            _documentDetail.setHeaderDiscount(HdrDiscountMode.getType(_document.getDiscountMode()), _document.getDiscount());
            updateDetailInfo();
            syncCurFieldsWithDocument();
        }
    };

    /**
     * Does nothing when the document's currency symbol is null, empty or "PLN", because the
     * currency fields are only built in the other cases. All four flags are raised before the
     * writes, so the currency listeners those writes trigger do not convert back into the base
     * fields. The flags are lowered afterwards.
     */
    private void syncCurFieldsWithDocument() throws Exception {
        if (_document.getCurrencySymbol() != null && !_document.getCurrencySymbol().isEmpty() && !_document.getCurrencySymbol().equals("PLN")) {
            this.isUpdatingNetPrice = true;
            this.isUpdatingGrossPrice = true;
            this.isUpdatingNetDiscount = true;
            this.isUpdatingGrossDiscount = true;
            this.updateCurField(this._priceNetEdit, this._priceNetCurEdit);
            this.updateCurField(this._priceGrossEdit, this._priceGrossCurEdit);
            this.updateCurField(this._priceNetDiscountEdit, this._priceNetCurDiscountEdit);
            this.updateCurField(this._priceGrossDiscountEdit, this._priceGrossCurDiscountEdit);
            this.isUpdatingNetPrice = false;
            this.isUpdatingGrossPrice = false;
            this.isUpdatingNetDiscount = false;
            this.isUpdatingGrossDiscount = false;
        }
    }

    /**
     * Converts a base price into the document currency. The base text, or "0" when it is empty,
     * has its comma swapped for a dot, is divided by the document's converter, rounded to two
     * places and written back with a comma. For example, "12,30" with a converter of 4.1 gives
     * 3.0000000000000004, which is rounded to 3.0 and shown as "3,0". Does nothing when either
     * field is null.
     */
    private void updateCurField(NumericTextBox priceBaseField, NumericTextBox priceCurField)
    {
        if (priceBaseField != null && priceCurField != null)
        {
            String text = priceBaseField.getText().toString().isEmpty() ? "0" : priceBaseField.getText().toString().replace(",", ".");
            try
            {
                priceCurField.setText(String.valueOf(round(Double.parseDouble(text) / _document.getCurrencyConverter().doubleValue(), 2)).replace(".", ","));
            }
            catch (NumberFormatException e)
            {

            }
        }
    }

    /**
     * Called when the unit changes. Rebuilds the price list combo's data from the detail's current
     * product warehouse and the detail itself, so the listed prices follow the new unit.
     */
    private void refreshPriceTypeCombo() throws Exception
    {
        if (_priceTypeCombo != null)
        {
            Entity _pwEntity = new Entity(EntityType.ProductWarehouse.getValue());
            Entity _dDEntity = new Entity(EntityType.DocumentDetail.getValue());

            EntityData _entityData = new EntityData();

            _entityData.addEntityElement(_pwEntity, _documentDetail.getProductWarehouse());
            _entityData.addEntityElement(_dDEntity, _documentDetail);

            Integer priceIndex = _documentDetail.getPriceIndex();
            // The detail's price index is applied before and again after the manager refresh, so
            // the reloaded rows show that same index as selected. The caption is then forced to
            // the literal "Cennik".
            _priceTypeCombo.setSelectedValue(priceIndex);
            _priceTypeCombo.getManager().refresh(_entityData);
            _priceTypeCombo.setSelectedValue(priceIndex);
            _priceTypeCombo.setText("Cennik");
        }
    }

    /**
     * Rounds half up through BigDecimal.valueOf, which starts from the double's shortest decimal
     * string. So 2.675 becomes 2.68, where rounding the exact binary value would give 2.67. A
     * negative number of places throws IllegalArgumentException.
     */
    public static double round(double value, int places) {
        if (places < 0) throw new IllegalArgumentException();
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(places, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }

    /**
     * When the screen comes back for a foreign currency document, each currency field whose base
     * field has text is recalculated from that base field. isUpdatingOnResume is held for the
     * whole pass, so the currency listeners neither mark the price as modified nor write back into
     * the base fields.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (_document.getCurrencySymbol() != null && !_document.getCurrencySymbol().isEmpty() && !_document.getCurrencySymbol().equals("PLN")) {
            this.isUpdatingOnResume = true;

            if (_priceNetEdit.getText() != null && _priceNetEdit.getText().length() > 0)
            {
                if (_priceNetCurEdit != null)
                {
                    // Base text that cannot be parsed (e.g. a lone comma) leaves the currency
                    // field unchanged.
                    this.updateCurField(this._priceNetEdit, this._priceNetCurEdit);
                }
            }

            if (_priceGrossEdit.getText() != null && _priceGrossEdit.getText().length() > 0)
            {
                if (_priceGrossCurEdit != null)
                {
                    this.updateCurField(this._priceGrossEdit, this._priceGrossCurEdit);
                }
            }

            if (_priceNetDiscountEdit.getText() != null && _priceNetDiscountEdit.getText().length() > 0)
            {
                if (_priceNetCurDiscountEdit != null)
                {
                    this.updateCurField(this._priceNetDiscountEdit, this._priceNetCurDiscountEdit);
                }
            }

            if (_priceGrossDiscountEdit.getText() != null && _priceGrossDiscountEdit.getText().length() > 0)
            {
                if (_priceGrossCurDiscountEdit != null)
                {
                    this.updateCurField(this._priceGrossDiscountEdit, this._priceGrossCurDiscountEdit);
                }
            }
            this.isUpdatingOnResume = false;
        }
    }

    /**
     * The order of steps matters. getDocumentDetail fills _document, _documentDetail and _product,
     * which createContentView reads to build the controls. fillDocumentDetail binds the line to
     * controls that only exist after that, and enableControls needs the price and discount
     * controls. An exception from any step goes to ExceptionHandler and skips the later steps.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The starting intent must carry extras. getInt returns 0 when "Position" is missing from
        // a non-null bundle.
        _selectedPosition = getIntent().getExtras().getInt("Position");

        setWindowTitle(getResources().getString(R.string.PosDetailsTitle));
        setDisplayHomeAsUpEnabled(true);
        try {
            _quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

            getDocumentDetail();
            createContentView();
            fillDocumentDetail();
            enableControls();
        } catch (LibraryException exception) {
            ExceptionHandler.handleException(exception);
        } catch (Exception exception) {
            ExceptionHandler.handleException(exception);
        }

        // Runs even when setup failed, because it sits outside the try block.
        showKeyboard(false);
    }
    /**
     * Builds a repository with a null argument and asks it for the attributes whose AppCardId
     * equals the given identifier's value. Used only to decide whether the attributes tab is
     * shown.
     */
    private List<Attribute> GetAttributes(AppCardIdentifier appCardIdentifier)
            throws Exception {
        AttributeRepository attributeRepository = new AttributeRepository(null);
        List<Attribute> attributeList = attributeRepository.getAttributeList(new EntityIdentity(
                "AppCardId", appCardIdentifier.getValue()));
        return attributeList;
    }
    /**
     * Saving has three outcomes. If an attribute service fails validation, its message is shown
     * and nothing is stored or returned. For a new line, where the original equals
     * DocumentDetail.EMPTY, the working detail is placed in the DocumentEdit container and the
     * result carries AddDocumentDetail true. For an existing line, the working values and state
     * are copied onto the original and the document value is recalculated.
     */
    protected void saveDocumentDetail()
    {
        try
        {
            boolean addDocumentDetail = false;
            // documentDetailAttributeView is only created when the attributes tab exists, so lines
            // without attributes skip validation entirely.
            if(documentDetailAttributeView != null){
                List<DocumentDetailAttributeService> documentAttributeValueList = documentDetailAttributeView.getAttributeServiceList();

                // Services are checked in list order, and the first one that fails stops the save.
                // Later services are not validated, and no attribute values are written to the
                // detail.
                for (DocumentDetailAttributeService docAttrServ:documentAttributeValueList)
                {
                    if(!docAttrServ.validate()){
                        showMessageDialog(WaproDictionary.WarningDialogTitle, docAttrServ.getMessage(), null, WaproDictionary.BackButtonText, null);
                        return;
                    }
                }
                updateAttributeValueList(documentAttributeValueList);
            }

            if (_originalDocumentDetail.sameAs(DocumentDetail.EMPTY))
            {

                WaproMobileApplication application = ((WaproMobileApplication)getApplication());

                EntityData ed = new EntityData();
                Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());
                ed.addEntityElement(detailEntity, _documentDetail);

                application.addContainerData(WindowType.DocumentEdit.getValue(), ed);

                addDocumentDetail = true;

            }
            else
            {
                // The values and state are copied before calculateValue, so the document is
                // recalculated over the edited line.
                _originalDocumentDetail.copyValues(_documentDetail);
                _originalDocumentDetail.setState(_documentDetail.getState());
                _document.calculateValue();
            }
            // Both saving paths end here with RESULT_OK, the original Position and the add flag.
            // finish then returns control to the caller.
            Intent returnIntent = new Intent();
            returnIntent.putExtra("Position", _selectedPosition);
            returnIntent.putExtra("AddDocumentDetail", addDocumentDetail);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        catch (CloneNotSupportedException cloneException)
        {
            ExceptionHandler.handleException(cloneException);
        }
        catch (Exception exception)
        {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Keeps every attribute value except those still in the New state with a null value, so
     * untouched empty attributes are not stored. The list is created lazily. When every value is
     * skipped, or the input list is empty, the detail receives null rather than an empty list.
     */
    private void updateAttributeValueList(List<DocumentDetailAttributeService> attributeServiceList) throws Exception {
        List<AttributeValue> attributeValueList = null;
        for (DocumentDetailAttributeService attributeService:attributeServiceList)
        {
            if(attributeService.getAttributeValue().getState() == EntityState.New && attributeService.getAttributeValue().getValue() == null)
                continue;

            if(attributeValueList == null)
                attributeValueList = new ArrayList<>();

            attributeValueList.add(attributeService.getAttributeValue());
        }
       _documentDetail.setDocAttributeValueList(attributeValueList);
    }

    /**
     * Builds the label from spans in a fixed order: the PosPrice caption, the nettoDS caption, the
     * amount from getWorthNetAllDiscounts, " zł", the bruttoDS caption, the amount from
     * getWorthGrossAllDiscounts and " zł". Amounts are bold and formatted with the "C" format, and
     * captions are normal. Does nothing before the label exists.
     */
    private void updateDetailInfo() throws Exception
    {
        if (_worthLabel != null)
        {
            SpannableString priceAllDiscounts = SpannableTextUtils.createFormatedText(getResources().getString(R.string.PosPrice), Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

            SpannableString bruttoAll = SpannableTextUtils.createFormatedText(getResources().getString(R.string.nettoDS), Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

            SpannableString brutto = SpannableTextUtils.createFormatedText(ValueFormatter.formatBigDecimalValue(_documentDetail.getWorthNetAllDiscounts(), "C"), Color.BLACK, DefaultLabelSize, Typeface.BOLD);

            SpannableString zlBrutto = SpannableTextUtils.createFormatedText(" zł", Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

            SpannableString nettoAll = SpannableTextUtils.createFormatedText(getResources().getString(R.string.bruttoDS), Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

            SpannableString netto = SpannableTextUtils.createFormatedText(ValueFormatter.formatBigDecimalValue(_documentDetail.getWorthGrossAllDiscounts(), "C"), Color.BLACK, DefaultLabelSize, Typeface.BOLD);

            SpannableString zlNetto = SpannableTextUtils.createFormatedText(" zł", Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append(priceAllDiscounts);
            ssb.append(bruttoAll);
            ssb.append(brutto);
            ssb.append(zlBrutto);
            ssb.append(nettoAll);
            ssb.append(netto);
            ssb.append(zlNetto);

            _worthLabel.setTextValue(ssb);
        }
    }

    /**
     * Shows the product name and indexes, then binds properties of the working detail to controls
     * by name. Each Binding pairs a DocumentDetail property with the control property that holds
     * its value: BigDecimalValue, TextValue or Date. The serial number and expiry date are bound
     * only for PW and PZ documents, the only types for which detailsScrollPanel creates those
     * controls. The reserved field is bound only when it exists.
     */
    private void fillDocumentDetail() throws Exception
    {
        if (_documentDetail != null)
        {
            Product product = _documentDetail.getProductWarehouse().getProduct();

            String productFullName = product.getFullNameWithParameterCheck();

            SpannableString productName = SpannableTextUtils.createFormatedText(productFullName, DefaultLabelColor, ProductNameLabelSize, TextValueStyle);

            SpannableString catIndLabel = SpannableTextUtils.createFormatedText(getResources().getString(R.string.indKattxt), DefaultLabelColor, DefaultLabelSize, TextDescriptionStyle);

            // The catalog index ends with a newline, so the trade index caption starts on a second
            // line of the same label.
            SpannableString catIndex = SpannableTextUtils.createFormatedText(product.getCatalogIndex() + "\n", DefaultLabelColor, DefaultLabelSize, TextValueStyle);

            SpannableString tradeIndLabel = SpannableTextUtils.createFormatedText(getResources().getString(R.string.indHandlowytxt), DefaultLabelColor, DefaultLabelSize, TextDescriptionStyle);

            SpannableString tradeIndex = SpannableTextUtils.createFormatedText(product.getTradeIndex(), DefaultLabelColor, DefaultLabelSize, TextValueStyle);

            _productNameLabel.setTextValue(productName);

            SpannableStringBuilder ssb = new SpannableStringBuilder();

            ssb.append(catIndLabel);
            ssb.append(catIndex);
            ssb.append(tradeIndLabel);
            ssb.append(tradeIndex);

            _productIndexLabel.setTextValue(ssb);

            Binding binding = new Binding(_documentDetail, _quantityEdit, "UserQuantity", "BigDecimalValue");
            _quantityEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceNetEdit, "NetPrice", "BigDecimalValue");
            _priceNetEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceGrossEdit, "GrossPrice", "BigDecimalValue");
            _priceGrossEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _discountEdit, "Discount", "BigDecimalValue");
            _discountEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceNetDiscountEdit, "NetPriceDiscount", "BigDecimalValue");
            _priceNetDiscountEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceGrossDiscountEdit, "GrossPriceDiscount", "BigDecimalValue");
            _priceGrossDiscountEdit.addBinding(binding);

            // This document type test must stay the same as the one in detailsScrollPanel.
            // Otherwise these bindings would reach controls that were never created.
            if (_document.getType() == DocumentType.PW.getValue() || _document.getType() == DocumentType.PZ.getValue())
            {
                binding = new Binding(_documentDetail, _serialNumEdit, "SerialNum", "TextValue");
                _serialNumEdit.addBinding(binding);

                binding = new Binding(_documentDetail, _expDatePicker, "ExpDate", "Date");
                _expDatePicker.addBinding(binding);
            }

            binding = new Binding(_documentDetail, _remarksEdit, "Remarks", "TextValue");
            _remarksEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceDiscountLabel, "DiscountLabel", "TextValue");
            _priceDiscountLabel.addBinding(binding);

            if (_reservedEdit != null)
            {
                binding = new Binding(_documentDetail, _reservedEdit, "UserReserved", "BigDecimalValue");
                _reservedEdit.addBinding(binding);
            }

            // Runs after the bindings, so the worth label starts from the line's initial values.
            updateDetailInfo();
        }
    }

    /**
     * Reads what the caller left in the container under the DocumentDetailEdit window: the line,
     * the document and a ProductUniqueId. A line equal to DocumentDetail.EMPTY means a new line,
     * which the factory creates for the document type and product and initializes against the
     * document with the current date. Otherwise the line is cloned, so edits stay off the original
     * until save. When no container data is present, all these fields stay null.
     */
    private void getDocumentDetail()
    {
        try {
            EntityData _entityData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.DocumentDetailEdit.getValue());

            if (_entityData != null)
            {
                Entity _dDEntity = new Entity(EntityType.DocumentDetail.getValue());
                _originalDocumentDetail = (DocumentDetail) _entityData.getFirstElement(_dDEntity);

                _document = (Document) _entityData.getFirstElement(new Entity(EntityType.Document.getValue()));
                _productUniqueId = (Integer) _entityData.getEntityValueFromDataCollection("ProductUniqueId", _dDEntity);

                if (_originalDocumentDetail.sameAs(DocumentDetail.EMPTY))
                {
                    DocumentDetailFactory factory = new DocumentDetailFactory();
                    _documentDetail = factory.createDocumentDetail(_document.getType(), _productUniqueId, null);
                    // Auto reservation is on when AutoOrderReservation is 1, with 1 also passed as
                    // the default.
                    _documentDetail.setisAutoReservation(ParameterManager.getInteger(ParameterType.AutoOrderReservation, 1) == 1);
                    _documentDetail.initialize(_document, new Date(), false);
                }
                else
                {
                    _documentDetail = (DocumentDetail) _originalDocumentDetail.clone();
                }
                // Both callbacks are attached to the working copy. Its state is taken from the
                // original in both the new and the cloned case.
                _documentDetail.setValueChanged(_onValueChange);
                _documentDetail.setOnUnitIdChanged(_onUnitIdChanged);
                _documentDetail.setState(_originalDocumentDetail.getState());

                _product = _documentDetail.getProductWarehouse().getProduct();
            }
        } catch (Exception exception) {
            // Any failure is reported and the activity is asked to finish. finish does not return
            // from onCreate, which still goes on to its next steps.
            ExceptionHandler.handleException(exception);
            finish();
        }
    }

    /**
     * Builds the details page as a vertical stack inside a scroll panel: the product header, then
     * the quantity, price and other information sections. Besides returning the view, it assigns
     * the control fields used by fillDocumentDetail, enableControls, onResume and the listeners,
     * so it must run before any of them.
     */
    private ScrollPanel detailsScrollPanel() throws Exception
    {
        ScrollPanel sp = new ScrollPanel(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        sp.setLayoutParams(lp);
        sp.setPadding(0, 0, 0, 0);

        LinearLayout mainFrame = new LinearLayout(this);
        mainFrame.setOrientation(LinearLayout.VERTICAL);
        mainFrame.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mainFrame.setPadding(0, 0, 0, 0);

        sp.addView(mainFrame);

        RelativeLayout productNamePanel = new RelativeLayout(this);
        productNamePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        productNamePanel.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);

        mainFrame.addView(productNamePanel);

        LinearLayout.LayoutParams fillParentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams linearFillParentLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams linearPreferredLayoutParams = new LinearLayout.LayoutParams(_editFieldWidth, _editFieldHeight);

        Panel productNameLabelPanel = new Panel(this);
        productNameLabelPanel.setId(PRODUCT_NAME_PANEL_ID);
        productNameLabelPanel.setOrientation(Panel.VERTICAL);
        productNameLabelPanel.setPadding(EditLeftPadding, 0, EditRightPadding, EditBottomPadding);
        // The name panel is pinned to the top left. The LEFT_OF rule added further down, on this
        // same params object, makes the panel end at the image button on the right.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        productNameLabelPanel.setLayoutParams(layoutParams);
        productNamePanel.addView(productNameLabelPanel);

        _productNameLabel = new Label(this);
        _productNameLabel.setLayoutParams(fillParentLayoutParams);
        _productNameLabel.setTextSize(ProductNameLabelSize);
        _productNameLabel.setTextColor(DefaultLabelColor);

        productNameLabelPanel.addView(_productNameLabel);

        _productIndexLabel = new Label(this);
        _productIndexLabel.setLayoutParams(fillParentLayoutParams);
        _productIndexLabel.setTextSize(DefaultLabelSize);
        _productIndexLabel.setTextColor(DefaultLabelColor);

        productNameLabelPanel.addView(_productIndexLabel);

        ImageButton imageButton = new ImageButton(this);
        imageButton.setId(PRODUCT_IMAGE_BUTTON_ID);
        RelativeLayout.LayoutParams imageButtonLayoutParams = new RelativeLayout.LayoutParams(_productImageButtonWidth, _productImageButtonHeight);
        imageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        imageButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageButton.setLayoutParams(imageButtonLayoutParams);
        // the product name panel stays left of the image button
        layoutParams.addRule(RelativeLayout.LEFT_OF, PRODUCT_IMAGE_BUTTON_ID);

        imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Product types 0, 1, 2 and 5 each pick an icon tinted white, and any other type sets no
        // image here. mutate is called before tinting so the tint does not spread to other users
        // of the same drawable resource.
        int productType = _product.getProductType();
        switch (productType)
        {
            case 0:
                imageButton.setImageDrawable(ColorManager.setTint(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_header_product, null).mutate(), Color.WHITE));
                break;
            case 1:
                imageButton.setImageDrawable(ColorManager.setTint(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_header_services, null).mutate(), Color.WHITE));
                break;
            case 2:
                imageButton.setImageDrawable(ColorManager.setTint(ResourcesCompat.getDrawable(getResources(), R.drawable.ico_header_packages, null).mutate(), Color.WHITE));
                break;
            case 5:
                imageButton.setImageDrawable(ColorManager.setTint(ResourcesCompat.getDrawable(getResources(), R.drawable.depositbottle, null).mutate(), Color.WHITE));
                break;
        }
        // Tapping the icon opens the product card for this line through showProductCard.
        imageButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showProductCard();
            }
        });

        productNamePanel.addView(imageButton);

        Section quantitySection = new Section(this);
        quantitySection.setId(SECTION_QUANTITY_ID);
        quantitySection.setOrientation(LinearLayout.VERTICAL);
        quantitySection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantitySection.setHeaderStyle(BackgroundStyle.WaproGray);
        quantitySection.setHeaderText(getResources().getString(R.string.ColumnDetailQuantity));

        mainFrame.addView(quantitySection);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // The left padding value is used on all four sides.
        linearLayout.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding);

        quantitySection.addView(linearLayout);

        Panel quantityPanel = new Panel(this);
        quantityPanel.setId(QUANTITY_PANEL_ID);
        quantityPanel.setOrientation(Panel.VERTICAL);
        quantityPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantityPanel.setBackground(BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.YellowBackground, Gravity.NO_GRAVITY));
        quantityPanel.setPadding(2, 3, 2, 3);
        linearLayout.addView(quantityPanel);

        Panel quantityPanel0 = new Panel(this);
        quantityPanel0.setOrientation(LinearLayout.HORIZONTAL);
        quantityPanel0.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantityPanel0.setGravity(Gravity.CENTER_HORIZONTAL);
        quantityPanel0.setPadding(0, 3, 0, 0);
        quantityPanel.addView(quantityPanel0);

        Panel quantityContentPanel = new Panel(this);
        quantityContentPanel.setOrientation(LinearLayout.VERTICAL);
        quantityContentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantityContentPanel.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
        quantityPanel0.addView(quantityContentPanel);

        Label quantityTitleLabel = new Label(this);
        quantityTitleLabel.setLayoutParams(fillParentLayoutParams);
        quantityTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        quantityTitleLabel.setText("Ilość");
        quantityTitleLabel.setTextSize(DefaultLabelSize);
        quantityTitleLabel.setTextColor(DefaultLabelColor);

        quantityContentPanel.addView(quantityTitleLabel);

        _quantityEdit = new NumericTextBox(this);
        _quantityEdit.setIsDecimal(true);
        if (_documentDetail.canAddMinus())
            _quantityEdit.setOnlyNatural(true);
        _quantityEdit.setGravity(Gravity.END | Gravity.CENTER);
        _quantityEdit.setStyle(Style.Mini);
        _quantityEdit.setLayoutParams(linearPreferredLayoutParams);
        // Selecting everything on focus is off. _quantityClickListener selects all the text on a
        // tap instead, and the value keeps _quantityDecPlaces places with trailing zeros trimmed.
        _quantityEdit.setSelectAllOnFocus(false);
        _quantityEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        _quantityEdit.setOnClickListener(_quantityClickListener);
        _quantityEdit.setPrecision(_quantityDecPlaces);
        _quantityEdit.setTrimTrailingZeros(true);
        _quantityEdit.setOnTextChanged(onQuantityTextChanged);

        quantityContentPanel.addView(_quantityEdit);

        // The reserved column is built only when isReservedChange returns true. Otherwise
        // _reservedEdit stays null, and every later use checks it for null.
        if (_documentDetail.isReservedChange())
        {
            quantityContentPanel = new Panel(this);
            quantityContentPanel.setOrientation(LinearLayout.VERTICAL);
            quantityContentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            quantityContentPanel.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
            quantityPanel0.addView(quantityContentPanel);

            quantityTitleLabel = new Label(this);
            quantityTitleLabel.setLayoutParams(fillParentLayoutParams);
            quantityTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            quantityTitleLabel.setText(getResources().getString(R.string.reserv));
            quantityTitleLabel.setTextSize(DefaultLabelSize);
            quantityTitleLabel.setTextColor(DefaultLabelColor);

            quantityContentPanel.addView(quantityTitleLabel);

            _reservedEdit = new NumericTextBox(this);

            _reservedEdit.setIsDecimal(true);
            _reservedEdit.setOnlyNatural(true);
            _reservedEdit.setGravity(Gravity.END | Gravity.CENTER);
            _reservedEdit.setStyle(Style.Mini);
            _reservedEdit.setLayoutParams(linearPreferredLayoutParams);
            _reservedEdit.setSelectAllOnFocus(true);
            _reservedEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
            _reservedEdit.setOnTextChanged(onReservedTextChanged);

            quantityContentPanel.addView(_reservedEdit);
        }

        quantityContentPanel = new Panel(this);
        quantityContentPanel.setOrientation(LinearLayout.VERTICAL);
        quantityContentPanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantityContentPanel.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
        quantityPanel0.addView(quantityContentPanel);

        quantityTitleLabel = new Label(this);
        quantityTitleLabel.setLayoutParams(fillParentLayoutParams);
        quantityTitleLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        quantityTitleLabel.setText(getResources().getString(R.string.UnitTxt));
        quantityTitleLabel.setTextSize(DefaultLabelSize);
        quantityTitleLabel.setTextColor(DefaultLabelColor);

        quantityContentPanel.addView(quantityTitleLabel);

        // Chooses the unit list repository from the DetailSaveMode parameter, the trade operation
        // type and the document status. When the status is not KReceivedForEdit: mode 1 uses the
        // sale or purchase list by operation type, mode 4 uses the sale list for sales only, and
        // mode 5 uses the purchase list for purchases only. KReceivedForEdit uses
        // ProductUnitForWerify. Every other combination, such as mode 4 on a purchase, keeps
        // ProductUnitList.
        int taskOrder = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        RepositoryType unitReposioryType = RepositoryType.ProductUnitList;
        if(_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && taskOrder == 1 && _documentDetail.getTradeOperationType() == TradeOperationType.Sale)
            unitReposioryType = RepositoryType.ProductUnitSale;
        else if(_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && taskOrder == 1 && _documentDetail.getTradeOperationType() == TradeOperationType.Purchase)
            unitReposioryType = RepositoryType.ProductUnitPurchase;
        else  if(_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && taskOrder == 4 && _documentDetail.getTradeOperationType() == TradeOperationType.Sale)
            unitReposioryType = RepositoryType.ProductUnitSale;
        else  if(_document.getStatus() != DocumentStatus.KReceivedForEdit.getValue() && taskOrder == 5 && _documentDetail.getTradeOperationType() == TradeOperationType.Purchase)
            unitReposioryType = RepositoryType.ProductUnitPurchase;
        else if(_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
            unitReposioryType = RepositoryType.ProductUnitForWerify;

        Entity _pwEntity = new Entity(EntityType.ProductWarehouse.getValue());
        EntityData _entityData = new EntityData();
        // The unit combo's data carries the line's ProductUniqueId under the ProductWarehouse
        // entity.
        _entityData.setValue(_pwEntity, "ProductUniqueId", _documentDetail.getProductUniqueId());

        ComboBox unitComboBox = WizardHelper.addRepositoryComboBoxControl(this, null, 0, _documentDetail, "UnitId",
                unitReposioryType, getResources().getString(R.string.UnitTxt),
                "UnitName", "UnitId", false, _entityData, true);
        unitComboBox.setGravity(Gravity.CENTER_HORIZONTAL);
        unitComboBox.setBackgroundStyle(ComboBoxStyle.Button);
        unitComboBox.setEnableClear(false);
        unitComboBox.setTextColor(Color.WHITE);
        unitComboBox.setLayoutParams(linearPreferredLayoutParams);
        unitComboBox.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        // The unit can be changed in mode 0 or 2 on a document not in KReceivedForEdit status. It
        // can also be changed in KReceivedForEdit status when CanChangeUnitWhileWerify is 1. In
        // every other case the combo is disabled; for example, mode 1 on an ordinary document
        // disables it.
        unitComboBox.setEnabled(((taskOrder == 0 || taskOrder == 2) && _document.getStatus() != DocumentStatus.KReceivedForEdit.getValue()) ||
                (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue() && ParameterManager.getInteger(ParameterType.CanChangeUnitWhileWerify) == 1));

        quantityContentPanel.addView(unitComboBox);

        Panel quantityPanel1 = new Panel(this);
        quantityPanel1.setOrientation(LinearLayout.HORIZONTAL);
        quantityPanel1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        quantityPanel1.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);
        quantityPanel.addView(quantityPanel1);

        // ShowPriceViewOnDocumentDetail is read with 4 as the default. Style 4 hides the price
        // section further down and also keeps the worth label off the screen. If reading fails,
        // the style stays null, no price column is hidden and the worth label is shown.
        Integer priceViewStyle = null;
        boolean showWorthInfo = false;
        try
        {
            priceViewStyle = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if(priceViewStyle != null && priceViewStyle.equals(4))
            {
                showWorthInfo = true;
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        _worthLabel = new Label(this);
        _worthLabel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _worthLabel.setGravity(Gravity.CENTER);

        // The worth label is always built so updateDetailInfo can fill it. It is added to the
        // screen only for documents other than REM, and only when the style is not 4.
        if(DocumentType.getType(_document.getType()) != DocumentType.REM) {
            if (showWorthInfo == false)
                quantityPanel1.addView(_worthLabel);
        }

        Section priceSection = new Section(this);
        priceSection.setId(PRICE_SECTION_ID);
        priceSection.setOrientation(Section.VERTICAL);
        priceSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        priceSection.setHeaderStyle(BackgroundStyle.WaproGray);
        priceSection.setHeaderText(getResources().getString(R.string.PagePriceTitle));

        // For REM documents the price section is built but never added to the layout. Its controls
        // still exist for binding and enabling, but they are not shown.
        if(DocumentType.getType(_document.getType()) != DocumentType.REM) {
            mainFrame.addView(priceSection);
        }

        RelativeLayout pricePanel = new RelativeLayout(this);
        pricePanel.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pricePanel.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);
        priceSection.addView(pricePanel);

        Panel pricePanel1 = new Panel(this);
        pricePanel1.setId(PRICE_TYPE_PANEL_ID);
        pricePanel1.setOrientation(Panel.HORIZONTAL);
        pricePanel1.setGravity(Gravity.CENTER);
        pricePanel1.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pricePanel1.setPadding(BigPadding, InnerPanelTopPadding, BigPadding, InnerPanelBottomPadding);
        pricePanel.addView(pricePanel1);

        // The discount combo has two choices: the discount name at index 0, mapped to -1, and the
        // addition name at index 1, mapped to 1. The modifier starts from the sign of the stored
        // discount. A discount of 3 gives 1, and zero or a negative discount gives -1.
        String[] modifierDiscountNames = new String[]{
                getResources().getString(R.string.DHColumnDiscountName)
                , getResources().getString(R.string.DHColumnAdditionName)};
        Integer[] modifierDisoktValues = new Integer[2];
        Integer typeNone = -1;
        Integer typeAdd = 1;
        modifierDisoktValues[0] = typeNone;
        modifierDisoktValues[1] = typeAdd;

        if (_documentDetail.getDiscount().compareTo(BigDecimal.ZERO) > 0)
        {
            _documentDetail.setDiscountModifier(typeAdd);
        }
        else
        {
            _documentDetail.setDiscountModifier(typeNone);
        }

        _discountCombo = WizardHelper.addComboBoxControl(this, null, 0, _documentDetail, "DiscountModifier",
                getResources().getString(R.string.DocFieldDiscountLabel), modifierDiscountNames, modifierDisoktValues, false);
        _discountCombo.setBackgroundStyle(ComboBoxStyle.Button);
        _discountCombo.setEnableClear(false);
        _discountCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        _discountCombo.setGravity(Gravity.CENTER);
        _discountCombo.setTextColor(Color.WHITE);
        // The combo is created and bound in every case, but it is added to the row only when the
        // parameter is on, with true as the default. enableControls still sets its enabled state
        // either way.
        if(ParameterManager.getBoolean(ParameterType.ChangeDiscountInPositionDetails_ON_OFF,true)) {
            pricePanel1.addView(_discountCombo);
        }

        // Data for the price list combo: the product warehouse and the detail. WithPurchase is
        // true for PZ, PW and ZamowienieDost documents, and the document's currency converter and
        // symbol are added alongside it.
        EntityData ed = new EntityData();

        Entity pwEntiry = new Entity(EntityType.ProductWarehouse.getValue());
        Entity dDEntiry = new Entity(EntityType.DocumentDetail.getValue());

        ed.addEntityElement(pwEntiry, _documentDetail.getProductWarehouse());
        ed.addEntityElement(dDEntiry, _documentDetail);

        Integer documentTypeId = _document.getType();
        boolean withPurchase = documentTypeId == DocumentType.PZ.getValue() || documentTypeId == DocumentType.PW.getValue()
                || documentTypeId == DocumentType.ZamowienieDost.getValue();

        ed.setValue(dDEntiry, "WithPurchase", withPurchase);
        ed.setValue(dDEntiry, "CurrConv", _document.getCurrencyConverter());
        ed.setValue(dDEntiry, "CurrSymbol", _document.getCurrencySymbol());

        _priceTypeCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this, null, 0, _documentDetail, "PriceIndex",
                RepositoryType.DataProductCardPrice, "Cena", "PriceFakeName", "PriceIndex",
                EntityType.ProductWarehouse, false, null, null, ed, true);
        _priceTypeCombo.setBackgroundStyle(ComboBoxStyle.Button);
        _priceTypeCombo.setEnableClear(false);
        _priceTypeCombo.setGravity(Gravity.CENTER);
        _priceTypeCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        _priceTypeCombo.setText(getResources().getString(R.string.cennik));
        _priceTypeCombo.setTextColor(Color.WHITE);

        // When price list changes are allowed, tapping the combo goes through PriceChooseListener
        // with the same data. Its answer comes back in onActivityResult under PriceChooseCode.
        if(ParameterManager.getBoolean(ParameterType.ChangePriceListInPositionDetails_ON_OFF,true)) {
            pricePanel1.addView(_priceTypeCombo);
            PriceChooseListener priceChooseListener = new PriceChooseListener(this,ed);
            _priceTypeCombo.setOnClickListener(priceChooseListener);
        }

        // The price grid is a RelativeLayout. The net column is centered below the price type row,
        // with gross to its right and discount to its left, both aligned to its bottom. The
        // discounted net and gross columns sit under them.
        Panel priceNetPanel = new Panel(this);
        priceNetPanel.setId(PRICE_NET_PANEL_ID);
        priceNetPanel.setOrientation(Panel.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, PRICE_TYPE_PANEL_ID);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        priceNetPanel.setLayoutParams(layoutParams);
        priceNetPanel.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
        pricePanel.addView(priceNetPanel);

        Label priceNetLabel = new Label(this);
        priceNetLabel.setLayoutParams(linearFillParentLayoutParams);
        priceNetLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        priceNetLabel.setText(getResources().getString(R.string.netto));
        priceNetLabel.setTextSize(DefaultLabelSize);
        priceNetLabel.setTextColor(DefaultLabelColor);

        priceNetPanel.addView(priceNetLabel);

        _priceNetEdit = new NumericTextBox(this);
        _priceNetEdit.setIsDecimal(true);
        _priceNetEdit.setOnlyNatural(true);
        _priceNetEdit.setGravity(Gravity.END | Gravity.CENTER);
        _priceNetEdit.setStyle(Style.Mini);
        _priceNetEdit.setSelectAllOnFocus(true);
        _priceNetEdit.setLayoutParams(linearPreferredLayoutParams);
        _priceNetEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        priceNetPanel.addView(_priceNetEdit);

        // A user edit of the net price marks the price as modified with tag "m", updates the tag
        // label and runs _onValueChange. Everything is skipped while isUpdatingNetPrice is set, as
        // it is when the net currency listener writes a converted value here.
        _priceNetEdit.setOnTextChanged(new OnTextChanged() {
            @Override
            public void changed(String newText) throws Exception {
                if (isUpdatingNetPrice)
                {
                    return;
                }
                _documentDetail.setPriceTag("m");
                _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
                _onValueChange.changed();
            }
        });

        Panel priceGrossPanel = new Panel(this);
        priceGrossPanel.setId(PRICE_GROSS_PANEL_ID);
        priceGrossPanel.setOrientation(Panel.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_PANEL_ID);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, PRICE_NET_PANEL_ID);
        priceGrossPanel.setLayoutParams(layoutParams);
        priceGrossPanel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
        pricePanel.addView(priceGrossPanel);

        Label priceGrossLabel = new Label(this);
        priceGrossLabel.setLayoutParams(linearFillParentLayoutParams);
        priceGrossLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        priceGrossLabel.setText(getResources().getString(R.string.brutto));
        priceGrossLabel.setTextSize(DefaultLabelSize);
        priceGrossLabel.setTextColor(DefaultLabelColor);

        priceGrossPanel.addView(priceGrossLabel);

        _priceGrossEdit = new NumericTextBox(this);

        _priceGrossEdit.setIsDecimal(true);
        _priceGrossEdit.setOnlyNatural(true);
        _priceGrossEdit.setGravity(Gravity.END | Gravity.RIGHT);
        _priceGrossEdit.setStyle(Style.Mini);
        _priceGrossEdit.setSelectAllOnFocus(true);
        _priceGrossEdit.setLayoutParams(linearPreferredLayoutParams);
        _priceGrossEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        priceGrossPanel.addView(_priceGrossEdit);

        // Same handling as the net listener, guarded by isUpdatingGrossPrice, so a converted value
        // written by the gross currency listener does not rerun _onValueChange.
        _priceGrossEdit.setOnTextChanged(new OnTextChanged() {
            @Override
            public void changed(String newText) throws Exception {
                if (isUpdatingGrossPrice)
                {
                    return;
                }
                _documentDetail.setPriceTag("m");
                _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
                _onValueChange.changed();
            }
        });

        Panel panel = new Panel(this);
        panel.setId(DISCOUNT_PANEL_ID);
        panel.setOrientation(Panel.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_PANEL_ID);
        layoutParams.addRule(RelativeLayout.LEFT_OF, PRICE_NET_PANEL_ID);
        panel.setLayoutParams(layoutParams);
        panel.setPadding(0, InnerPanelTopPadding, InnerPanelSmallRightPadding, InnerPanelBottomPadding);
        pricePanel.addView(panel);

        _priceDiscountLabel = new Label(this);
        _priceDiscountLabel.setLayoutParams(linearFillParentLayoutParams);
        _priceDiscountLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _priceDiscountLabel.setText(getResources().getString(R.string.DHColumnDiscountName));
        _priceDiscountLabel.setTextSize(DefaultLabelSize);
        _priceDiscountLabel.setTextColor(DefaultLabelColor);

        panel.addView(_priceDiscountLabel);

        _discountEdit = new NumericTextBox(this);

        _discountEdit.setIsDecimal(true);
        _discountEdit.setStyle(Style.Mini);
        _discountEdit.setGravity(Gravity.END | Gravity.RIGHT);
        _discountEdit.setSelectAllOnFocus(true);
        _discountEdit.setLayoutParams(linearPreferredLayoutParams);
        // Every discount change marks the price as modified. When the stored discount's text
        // equals a minus sign, the typed text and ".00", the cursor moves to the first comma in
        // the field's string value, if there is one. For example, a stored -5.00 with typed "5"
        // matches.
        _discountEdit.setOnTextChanged(new OnTextChanged() {
            @Override
            public void changed(String newText) throws Exception {
                String discount = "";
                if(_documentDetail != null)
                    discount = _documentDetail.getDiscount().toString();
                if(discount.compareTo("-" + newText + ".00") == 0)
                {
                    int index = _discountEdit.getStringValue().indexOf(",");
                    if(index != -1) {
                        Selection.setSelection(_discountEdit.getText(), index);
                    }
                }

                _documentDetail.setPriceTag("m");
                _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
            }
        });
        _discountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        panel.addView(_discountEdit);

        Panel priceNetDiscountPanel = new Panel(this);
        priceNetDiscountPanel.setId(PRICE_NET_DISCOUNT_PANEL_ID);
        priceNetDiscountPanel.setOrientation(Panel.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, PRICE_NET_PANEL_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_NET_PANEL_ID);
        priceNetDiscountPanel.setLayoutParams(layoutParams);
        priceNetDiscountPanel.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
        pricePanel.addView(priceNetDiscountPanel);

        Label fieldLabel = new Label(this);
        fieldLabel.setLayoutParams(linearFillParentLayoutParams);
        fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        fieldLabel.setText(getResources().getString(R.string.nettoWithDisc));
        fieldLabel.setTextSize(DefaultLabelSize);
        fieldLabel.setTextColor(DefaultLabelColor);

        priceNetDiscountPanel.addView(fieldLabel);

        // Both discounted fields are always disabled. They only display values, which reach them
        // through their bindings.
        _priceNetDiscountEdit = new NumericTextBox(this);

        _priceNetDiscountEdit.setIsDecimal(true);
        _priceNetDiscountEdit.setStyle(Style.Mini);
        _priceNetDiscountEdit.setGravity(Gravity.END | Gravity.RIGHT);
        _priceNetDiscountEdit.setLayoutParams(linearPreferredLayoutParams);
        _priceNetDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        _priceNetDiscountEdit.setEnabled(false);

        priceNetDiscountPanel.addView(_priceNetDiscountEdit);

        Panel priceGrossDiscountPanel = new Panel(this);
        priceGrossDiscountPanel.setId(PRICE_GROSS_DISCOUNT_PANEL_ID);
        priceGrossDiscountPanel.setOrientation(Panel.VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, PRICE_GROSS_PANEL_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_GROSS_PANEL_ID);
        layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_DISCOUNT_PANEL_ID);
        priceGrossDiscountPanel.setLayoutParams(layoutParams);
        priceGrossDiscountPanel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
        pricePanel.addView(priceGrossDiscountPanel);

        fieldLabel = new Label(this);
        fieldLabel.setLayoutParams(linearFillParentLayoutParams);
        fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        fieldLabel.setText(getResources().getString(R.string.bruttoWithDisc));
        fieldLabel.setTextSize(DefaultLabelSize);
        fieldLabel.setTextColor(DefaultLabelColor);

        priceGrossDiscountPanel.addView(fieldLabel);

        _priceGrossDiscountEdit = new NumericTextBox(this);

        _priceGrossDiscountEdit.setIsDecimal(true);
        _priceGrossDiscountEdit.setGravity(Gravity.END | Gravity.RIGHT);
        _priceGrossDiscountEdit.setStyle(Style.Mini);
        _priceGrossDiscountEdit.setLayoutParams(linearPreferredLayoutParams);
        _priceGrossDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        _priceGrossDiscountEdit.setEnabled(false);

        priceGrossDiscountPanel.addView(_priceGrossDiscountEdit);

        // anchor holds the id of the lowest price row, so the price tag panel goes below it. That
        // row is the gross discount row normally, and the gross currency discount row when the
        // currency block is built.
        int anchor = PRICE_GROSS_DISCOUNT_PANEL_ID;

        // The currency block is built only when the document's currency symbol is non-null,
        // non-empty and not "PLN". Without it the four currency fields stay null. The currency
        // code guards against that, either with this same symbol test or with a null check.
        if (_document.getCurrencySymbol() != null && !_document.getCurrencySymbol().isEmpty() && !_document.getCurrencySymbol().equals("PLN"))
        {
            Panel currencyPanel = new Panel(this);
            currencyPanel.setId(CONVERTER_PANEL_ID);
            currencyPanel.setOrientation(Panel.VERTICAL);
            currencyPanel.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.BELOW, PRICE_NET_DISCOUNT_PANEL_ID);
            layoutParams.addRule(RelativeLayout.LEFT_OF, PRICE_NET_DISCOUNT_PANEL_ID);
            currencyPanel.setLayoutParams(layoutParams);
            currencyPanel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
            pricePanel.addView(currencyPanel);

            Label converterLabel = new Label(this);
            converterLabel.setLayoutParams(linearFillParentLayoutParams);
            converterLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            // Shows the rate caption followed by the converter's BigDecimal text and " zł".
            converterLabel.setText(getResources().getString(R.string.rateDStext) + _document.getCurrencyConverter().toString() + " zł");
            converterLabel.setTextSize(14.0f);
            converterLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

            currencyPanel.addView(converterLabel);

            panel = new Panel(this);
            panel.setId(PRICE_NET_CUR_PANEL_ID);
            panel.setOrientation(Panel.VERTICAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, PRICE_NET_DISCOUNT_PANEL_ID);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            panel.setLayoutParams(layoutParams);
            panel.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
            pricePanel.addView(panel);

            fieldLabel = new Label(this);
            fieldLabel.setLayoutParams(linearFillParentLayoutParams);
            fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            fieldLabel.setText( getResources().getString(R.string.netto) + " " + _document.getCurrencySymbol() );
            fieldLabel.setTextSize(DefaultLabelSize);
            fieldLabel.setTextColor(DefaultLabelColor);

            panel.addView(fieldLabel);

            _priceNetCurEdit = new NumericTextBox(this);

            _priceNetCurEdit.setIsDecimal(true);
            _priceNetCurEdit.setOnlyNatural(true);
            _priceNetCurEdit.setGravity(Gravity.END | Gravity.CENTER);
            _priceNetCurEdit.setStyle(Style.Mini);
            _priceNetCurEdit.setSelectAllOnFocus(true);
            _priceNetCurEdit.setLayoutParams(linearPreferredLayoutParams);
            _priceNetCurEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

            panel.addView(_priceNetCurEdit);

            // A user edit in the net currency field is ignored during onResume's pass. Otherwise
            // it marks the price as modified and converts back, unless isUpdatingNetPrice is
            // already set by syncCurFieldsWithDocument. For example, "3" with a converter of 4.1
            // gives 12.299999999999999, which is rounded to 12.3 and written as "12,3". The flag
            // is held during that write, so the net listener returns without running
            // _onValueChange.
            _priceNetCurEdit.setOnTextChanged(new OnTextChanged() {
                @Override
                public void changed(String newText) throws Exception {
                    if (isUpdatingOnResume) {
                        return;
                    }
                    _documentDetail.setPriceTag("m");
                    _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
                    if (isUpdatingNetPrice) {
                        return;
                    }
                    isUpdatingNetPrice = true;
                    if (_priceNetEdit != null) {
                        // As in updateCurField: text that cannot be parsed (e.g. a lone comma)
                        // leaves the base field unchanged, and the flag is still cleared below.
                        try {
                            double newPrice = round(Double.parseDouble(newText.isEmpty() ? "0" : newText.replace(",", ".")) * _document.getCurrencyConverter().doubleValue(), 2);
                            _priceNetEdit.setText(String.valueOf(newPrice).replace(".", ","));
                        } catch (NumberFormatException e) {
                        }
                    }
                    isUpdatingNetPrice = false;
                }
            });

            panel = new Panel(this);
            panel.setId(PRICE_GROSS_CUR_PANEL_ID);
            panel.setOrientation(Panel.VERTICAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, PRICE_GROSS_DISCOUNT_PANEL_ID);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, PRICE_NET_CUR_DISCOUNT_PANEL_ID);
            panel.setLayoutParams(layoutParams);
            panel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
            pricePanel.addView(panel);

            fieldLabel = new Label(this);
            fieldLabel.setLayoutParams(linearFillParentLayoutParams);
            fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            fieldLabel.setText( getResources().getString(R.string.brutto) + " " + _document.getCurrencySymbol());
            fieldLabel.setTextSize(DefaultLabelSize);
            fieldLabel.setTextColor(DefaultLabelColor);

            panel.addView(fieldLabel);

            _priceGrossCurEdit = new NumericTextBox(this);

            _priceGrossCurEdit.setIsDecimal(true);
            _priceGrossCurEdit.setOnlyNatural(true);
            _priceGrossCurEdit.setGravity(Gravity.END | Gravity.RIGHT);
            _priceGrossCurEdit.setStyle(Style.Mini);
            _priceGrossCurEdit.setSelectAllOnFocus(true);
            _priceGrossCurEdit.setLayoutParams(linearPreferredLayoutParams);
            _priceGrossCurEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

            panel.addView(_priceGrossCurEdit);

            // Mirrors the net currency listener for gross prices, using isUpdatingGrossPrice to
            // keep the write into _priceGrossEdit from rerunning _onValueChange.
            _priceGrossCurEdit.setOnTextChanged(new OnTextChanged() {
                @Override
                public void changed(String newText) throws Exception {
                    if (isUpdatingOnResume) {
                        return;
                    }
                    _documentDetail.setPriceTag("m");
                    _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
                    if (isUpdatingGrossPrice) {
                        return;
                    }
                    isUpdatingGrossPrice = true;
                    if (_priceGrossEdit != null) {
                        // As in updateCurField: text that cannot be parsed (e.g. a lone comma)
                        // leaves the base field unchanged, and the flag is still cleared below.
                        try {
                            double newPrice = round(Double.parseDouble(newText.isEmpty() ? "0" : newText.replace(",", ".")) * _document.getCurrencyConverter().doubleValue(), 2);
                            _priceGrossEdit.setText(String.valueOf(newPrice).replace(".", ","));
                        } catch (NumberFormatException e) {
                        }
                    }
                    isUpdatingGrossPrice = false;
                }
            });

            panel = new Panel(this);
            panel.setId(PRICE_NET_CUR_DISCOUNT_PANEL_ID);
            panel.setOrientation(Panel.VERTICAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, PRICE_NET_CUR_PANEL_ID);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_NET_CUR_PANEL_ID);
            panel.setLayoutParams(layoutParams);
            panel.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
            pricePanel.addView(panel);

            fieldLabel = new Label(this);
            fieldLabel.setLayoutParams(linearFillParentLayoutParams);
            fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            fieldLabel.setText(getResources().getString(R.string.nWithDisc) + " " +_document.getCurrencySymbol());
            fieldLabel.setTextSize(DefaultLabelSize);
            fieldLabel.setTextColor(DefaultLabelColor);

            panel.addView(fieldLabel);

            // Both currency discount fields are disabled and have no binding. They are filled only
            // by updateCurField from the base discounted fields.
            _priceNetCurDiscountEdit = new NumericTextBox(this);

            _priceNetCurDiscountEdit.setIsDecimal(true);
            _priceNetCurDiscountEdit.setStyle(Style.Mini);
            _priceNetCurDiscountEdit.setGravity(Gravity.END | Gravity.RIGHT);
            _priceNetCurDiscountEdit.setLayoutParams(linearPreferredLayoutParams);
            _priceNetCurDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
            _priceNetCurDiscountEdit.setEnabled(false);

            panel.addView(_priceNetCurDiscountEdit);

            panel = new Panel(this);
            panel.setId(PRICE_GROSS_CUR_DISCOUNT_PANEL_ID);
            panel.setOrientation(Panel.VERTICAL);
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, PRICE_GROSS_CUR_PANEL_ID);
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_GROSS_CUR_PANEL_ID);
            panel.setLayoutParams(layoutParams);
            panel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
            pricePanel.addView(panel);

            fieldLabel = new Label(this);
            fieldLabel.setLayoutParams(linearFillParentLayoutParams);
            fieldLabel.setGravity(Gravity.CENTER_HORIZONTAL);
            fieldLabel.setText(getResources().getString(R.string.bWithDisc) + " " + _document.getCurrencySymbol());
            fieldLabel.setTextSize(DefaultLabelSize);
            fieldLabel.setTextColor(DefaultLabelColor);

            panel.addView(fieldLabel);

            _priceGrossCurDiscountEdit = new NumericTextBox(this);

            _priceGrossCurDiscountEdit.setIsDecimal(true);
            _priceGrossCurDiscountEdit.setGravity(Gravity.END | Gravity.RIGHT);
            _priceGrossCurDiscountEdit.setStyle(Style.Mini);
            _priceGrossCurDiscountEdit.setLayoutParams(linearPreferredLayoutParams);
            _priceGrossCurDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
            _priceGrossCurDiscountEdit.setEnabled(false);

            panel.addView(_priceGrossCurDiscountEdit);

            anchor = PRICE_GROSS_CUR_DISCOUNT_PANEL_ID;
        }

        panel = new Panel(this);
        panel.setId(PRICE_TAG_PANEL_ID);
        panel.setOrientation(Panel.VERTICAL);
        panel.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.BELOW, anchor);
        panel.setLayoutParams(layoutParams);
        panel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
        pricePanel.addView(panel);

        _priceTagLabel = new Label(this);
        _priceTagLabel.setLayoutParams(linearFillParentLayoutParams);
        _priceTagLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _priceTagLabel.setText(getResources().getString(R.string.CenaKartotekowa));
        _priceTagLabel.setTextSize(ProductNameLabelSize);
        _priceTagLabel.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

        panel.addView(_priceTagLabel);

        // Tag "g" shows the group price caption and "m" the modified caption. A null tag or any
        // other value shows the card price caption.
        if (_documentDetail.getPriceTag() == null)
            _priceTagLabel.setText(getResources().getString(R.string.CenaKartotekowa));
        else if (_documentDetail.getPriceTag().equals("g"))
            _priceTagLabel.setText(getResources().getString(R.string.CenaDlaGrupy));
        else if (_documentDetail.getPriceTag().equals("m"))
            _priceTagLabel.setText(getResources().getString(R.string.CenaModyfikowana));
        else
            _priceTagLabel.setText(getResources().getString(R.string.CenaKartotekowa));


        // Style 4 removes the whole price section with GONE. Style 2 hides the gross columns and
        // style 3 the net columns with INVISIBLE, which keeps their space, so the panels anchored
        // to them keep their positions.
        if(priceViewStyle != null && priceViewStyle.intValue() == 4)
            priceSection.setVisibility(View.GONE);
        else if (priceViewStyle != null && priceViewStyle.intValue() == 2)
        {
            priceGrossDiscountPanel.setVisibility(View.INVISIBLE);
            priceGrossLabel.setVisibility(View.INVISIBLE);
            _priceGrossEdit.setVisibility(View.INVISIBLE);
            priceGrossPanel.setVisibility(View.INVISIBLE);
        }
        else if (priceViewStyle != null && priceViewStyle.intValue() == 3)
        {
            priceNetDiscountPanel.setVisibility(View.INVISIBLE);
            priceNetLabel.setVisibility(View.INVISIBLE);
            _priceNetEdit.setVisibility(View.INVISIBLE);
            priceNetPanel.setVisibility(View.INVISIBLE);
        }

        Section infoSection = new Section(this);
        infoSection.setId(INFO_SECTION_ID);
        infoSection.setOrientation(Section.VERTICAL);
        infoSection.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoSection.setHeaderStyle(BackgroundStyle.WaproGray);
        infoSection.setHeaderText(getResources().getString(R.string.otherInfotxt));

        mainFrame.addView(infoSection);

        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding);

        infoSection.addView(linearLayout);

        // The serial number, barcode link and expiry date exist only for PW and PZ documents. For
        // other types _serialNumEdit and _expDatePicker stay null.
        if (_document.getType() == DocumentType.PW.getValue() || _document.getType() == DocumentType.PZ.getValue())
        {
            Label infoLabel = new Label(this);
            infoLabel.setLayoutParams(fillParentLayoutParams);
            infoLabel.setGravity(Gravity.START);
            infoLabel.setText(getResources().getString(R.string.serialNumTxt));
            infoLabel.setTextSize(DefaultLabelSize);
            infoLabel.setTextColor(DefaultLabelColor);

            linearLayout.addView(infoLabel);

            // Multi-line serial number of at most 50 characters. It is filled by typing or by a
            // scanned code through useBarcode.
            _serialNumEdit = new TextBox(this);
            _serialNumEdit.setSingleLine(false);
            _serialNumEdit.setGravity(Gravity.TOP);
            _serialNumEdit.setSelectAllOnFocus(true);
            _serialNumEdit.setMaxLength(50);
            _serialNumEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _serialNumEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

            linearLayout.addView(_serialNumEdit);

            TextView textView = new TextView(this);
            textView.setText(getString(R.string.menu_barcode_scanner));
            textView.setTextColor(getColor(R.color.colorPrimaryDark));
            // Tapping the text starts the camera permission check and, when the permission is
            // granted, the scanner.
            textView.setOnClickListener(v -> handleBarcodeScannerClicked());
            textView.setGravity(Gravity.RIGHT);
            textView.setPadding(0,12, 23,8);
            textView.setTextSize(15f);
            linearLayout.addView(textView);

            infoLabel = new Label(this);
            infoLabel.setLayoutParams(fillParentLayoutParams);
            infoLabel.setGravity(Gravity.START);
            infoLabel.setText(getResources().getString(R.string.expDateTxt));
            infoLabel.setTextSize(DefaultLabelSize);
            infoLabel.setTextColor(DefaultLabelColor);

            linearLayout.addView(infoLabel);

            _expDatePicker = new DatePickerView(this);
            _expDatePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            _expDatePicker.setDialogMode(true);
            // The expiry date is picked in a dialog, and its time part is zeroed.
            _expDatePicker.setShouldZeroTime(true);

            linearLayout.addView(_expDatePicker);
        }

        Label infoLabel = new Label(this);
        infoLabel.setLayoutParams(fillParentLayoutParams);
        infoLabel.setGravity(Gravity.START);
        infoLabel.setText(getResources().getString(R.string.posRemarkstxt));
        infoLabel.setTextSize(DefaultLabelSize);
        infoLabel.setTextColor(DefaultLabelColor);

        linearLayout.addView(infoLabel);

        // Four visible lines, at most 500 characters, bound to Remarks in fillDocumentDetail.
        _remarksEdit = new TextBox(this);
        _remarksEdit.setLines(4);
        _remarksEdit.setSingleLine(false);
        _remarksEdit.setGravity(Gravity.TOP);
        _remarksEdit.setSelectAllOnFocus(true);
        _remarksEdit.setMaxLength(500);
        _remarksEdit.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        _remarksEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        linearLayout.addView(_remarksEdit);

        return sp;
    }

    /**
     * The root layout holds the button bar pinned to the bottom and the tab placed above it
     * through the _BUTTONS_ID rule.
     */
    private void createContentView() throws Exception
    {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        relativeLayout.addView(initializeButtons());

        relativeLayout.addView(prepareTabPages());

        setContentView(relativeLayout);
    }

    /**
     * Returns true only when the document has an attribute type and the repository lists at least
     * one attribute for it. Exceptions from the repository propagate to the caller.
     */
    private boolean chceckAttribut() throws Exception
    {
        Boolean attributeIsDefined  = false;
        AppCardIdentifier appCardId = _document.getAttributeType();

        if(appCardId != null)
            attributeIsDefined = GetAttributes(appCardId).size() > 0;

        return attributeIsDefined;
    }

    /**
     * There is always one details page. The attributes page is added only when chceckAttribut
     * returns true, and only then is documentDetailAttributeView created over the working detail.
     * Without attributes, the tab strip style is set to Hidden.
     */
    private Tab prepareTabPages() throws Exception
    {
        TabPage page;
        boolean attributeIsDefined = chceckAttribut();

        Tab tab = new Tab(this, 1);
        tab.setTabsStyle(attributeIsDefined ? TabsStyle.Normal : TabsStyle.Hidden);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
        tab.setLayoutParams(lp);
        tab.setTabPageWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        String titlePageTitle = getResources().getString(R.string.PageDetailsTitle);
        page = new TabPage(this);
        page.setIndicator(titlePageTitle);
        page.addView(detailsScrollPanel());
        tab.addPage(titlePageTitle, page);
        if(attributeIsDefined){
            String attrsPageTitle = getResources().getString(R.string.attrsText);
            page = new TabPage(this);
            page.setIndicator(attrsPageTitle);
            page.addView(documentDetailAttributeView= new DocumentDetailAttributeView(this,_document.getAttributeType(), _documentDetail));
            tab.addPage(attrsPageTitle, page);
        }

        return tab;
    }

    /**
     * The grey cancel button finishes without saving, and the blue save button runs
     * saveDocumentDetail.
     */
    private LinearLayout initializeButtons()
    {
        TextBottomButtons tbb = (TextBottomButtons) BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, this);
        tbb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tbb.setCancelButtonStyle(ButtonStyle.Grey);
        tbb.setCancelButtonText(getResources().getString(R.string.LoginCancelButton));
        tbb.setOnCancelButtonClickListener(_cancelButtonListener);

        tbb.setActionButtonText(getResources().getString(R.string.save));
        tbb.setActionButtonStyle(ButtonStyle.Blue);
        tbb.setOnActionButtonClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                saveDocumentDetail();
            }
        });

        LinearLayout ll = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ll.setLayoutParams(lp);
        ll.setId(_BUTTONS_ID);
        ll.addView(tbb);

        return ll;
    }

    /**
     * Registered through setOnUnitIdChanged in getDocumentDetail, so a unit change reloads the
     * price list combo for the new unit.
     */
    private OnValueChange _onUnitIdChanged = new OnValueChange()
    {
        @Override
        public void changed() throws Exception
        {
            refreshPriceTypeCombo();
        }
    };

    /**
     * The discount field and combo are enabled only when the product is discountable and
     * ChangeDiscountByHand is on. The net and gross fields follow ChangePriceByHand, and the price
     * list combo follows ChangePriceFromPriceList. The reserved field is disabled under auto
     * reservation.
     */
    private void enableControls()
    {
        boolean discountEnabled = false;

        if (_product.getDiscountable() && ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand))
            discountEnabled = true;

        boolean priceByHand = ParameterManager.getBoolean(ParameterType.ChangePriceByHand);
        boolean priceFromPriceList = ParameterManager.getBoolean(ParameterType.ChangePriceFromPriceList);

        _priceTypeCombo.setEnabled(priceFromPriceList);

        _discountEdit.setEnabled(discountEnabled);
        _discountCombo.setEnabled(discountEnabled);

        _priceNetEdit.setEnabled(priceByHand);
        _priceGrossEdit.setEnabled(priceByHand);

        if (_reservedEdit != null)
            _reservedEdit.setEnabled(!_documentDetail.isAutoReservation());
    }

    /**
     * Caps the reserved amount at the quantity. The text is trimmed and its comma replaced with a
     * dot. If it is numeric and greater than the quantity field's value, the reserved field is
     * reset to the quantity; for example, quantity 5 with a typed 7 becomes 5. If that write
     * fails, the field is set to "0".
     */
    private OnTextChanged onReservedTextChanged = new OnTextChanged() {
        @Override
        public void changed(String newText) {
            newText = newText.trim().replace(',', '.');

            if(newText.length() > 0 && SysUtils.isNumeric(newText))
            {
                float quantity = Float.parseFloat(newText);

                if (_reservedEdit != null && _quantityEdit != null) {
                    if (quantity > _quantityEdit.getFloatValue()) {
                        try {
                            _reservedEdit.setFloatValue(_quantityEdit.getFloatValue());
                        } catch (Exception ex) {
                            _reservedEdit.setText("0");
                        }
                    }
                }
            }
        }
    };

    /**
     * Parses the quantity with a dot in place of a comma, so "2,5" becomes 2.5. When a reserved
     * field exists, shows a different value and AutoOrderReservation is 1, the reserved field
     * follows the quantity. Empty or non-numeric text sets the reserved field to "0".
     */
    private OnTextChanged onQuantityTextChanged = new OnTextChanged() {
        @Override
        public void changed(String newText) {
            newText = newText.trim().replace(',', '.');

            if(newText.length() > 0 && SysUtils.isNumeric(newText))
            {
                float quantity = Float.parseFloat(newText);
                BigDecimal previousQuantity = _documentDetail.getPreviousQuantity();

                if (_reservedEdit != null && quantity !=  _reservedEdit.getFloatValue()) {
                    if (ParameterManager.getInteger(ParameterType.AutoOrderReservation, 1) == 1) {
                        try {
                            _reservedEdit.setFloatValue(quantity);
                        } catch (Exception ex) {
                            _reservedEdit.setText("0");
                        }
                    }
                }

                // The product warning is shown as a long toast when the previous quantity was
                // zero, the new quantity is not zero and the product's show-warning flag is true.
                // A blank warning is skipped.
                if (previousQuantity != null && previousQuantity.floatValue() == 0 &&
                    quantity != 0)
                {
                    if (_product.getShowWarning() != null && _product.getShowWarning()) {
                        String warning = _product.getWarning().trim();

                        if (warning.length() > 0) {
                            try {
                                SpannableString warningText = new SpannableString(warning);

                                warningText.setSpan(new StyleSpan(Typeface.NORMAL), 0, warningText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                warningText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, warningText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                warningText.setSpan(new RelativeSizeSpan(1.4f),0, warningText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                Toast toast = Toast.makeText(getApplicationContext(), warningText, Toast.LENGTH_LONG);
                                toast.show();
                            } catch (Exception ex) {
                                ExceptionHandler.handleException(ex);
                            }
                        }
                    }
                }
            }
            else
            {
                if (_reservedEdit != null) {
                    _reservedEdit.setText("0");
                }
            }
        }
    };

    /**
     * Taps select the whole quantity text, because select-on-focus is turned off for this field.
     */
    private View.OnClickListener _quantityClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            _quantityEdit.selectAll();
        }
    };

    /**
     * Finishes without setting a result, so the caller gets Activity.RESULT_CANCELED and the
     * working copy is dropped.
     */
    private View.OnClickListener _cancelButtonListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            finish();
        }
    };

    /**
     * Puts the line's ProductUniqueId and ProductId, together with the working detail, into the
     * ProductCard container, then starts that window.
     */
    private void showProductCard() {
        EntityData entityData = new EntityData();

        Integer productUniqueId = _documentDetail.getProductUniqueId();
        Integer productId = _documentDetail.getProductWarehouse().getProductId();
        Entity pwEntity = new Entity(EntityType.ProductWarehouse.getValue());

        entityData.setValue(pwEntity, "ProductUniqueId", productUniqueId);
        entityData.setValue(pwEntity, "ProductId", productId);

        Entity documentDetailEntity= new Entity(EntityType.DocumentDetail.getValue());

        entityData.addEntityElement(documentDetailEntity, _documentDetail);

        WaproMobileApplication application = (WaproMobileApplication)getApplication();
        application.addContainerData(WindowType.ProductCard.getValue(), entityData);
        application.startActivity(WindowType.ProductCard);
    }

    /**
     * REM documents return false, so no options menu is shown for them. For other documents the
     * duplicate item is added only when the base class accepts the menu, and true is returned in
     * every case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if(DocumentType.getType(_document.getType()) == DocumentType.REM)
            return false;

        if(super.onPrepareOptionsMenu(menu))
        {
            menu.add(Menu.FIRST, MenuDuplicatePosition, Menu.NONE, getResources().getString(R.string.doublePostxt));
        }

        return true;
    }

    /**
     * The duplicate item and the up button are handled here; other items go to the base class. An
     * exception is reported, and the method then returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = true;

        try
        {
            switch (item.getItemId())
            {
                case MenuDuplicatePosition:
                    duplicatePosition();
                    break;
                case android.R.id.home:
                    onBackPressed();
                    return true;
                default:
                    retVal = super.onOptionsItemSelected(item);
                    break;
            }
        }
        catch (Exception exception)
        {
            retVal = false;
            ExceptionHandler.handleException(exception);
        }

        return retVal;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // If a result for PriceChooseCode arrives with RESULT_OK but a null intent, priceIndex stays 0, and
        // index 0 is applied below.
        int priceIndex = 0;

        try
        {
            // For the price choice, a result other than RESULT_OK is ignored, and a missing
            // PriceIndex extra gives -1, which changes nothing. A valid index is stored, the combo
            // is refreshed, and the tag goes back to "k" with the card price caption. Request code
            // 666 is passed to handleBarcode.
            switch (requestCode)
            {
                case PriceChooseListener.PriceChooseCode:
                {
                    if (resultCode != Activity.RESULT_OK)
                    {
                        return;
                    }

                    if (data != null)
                    {
                        priceIndex = data.getIntExtra("PriceIndex", -1);
                    }

                    if (priceIndex > -1)
                    {
                        _documentDetail.setPriceIndex(priceIndex);
                        refreshPriceTypeCombo();

                        _documentDetail.setPriceTag("k");
                        _priceTagLabel.setText(getResources().getString(R.string.CenaKartotekowa));
                    }
                    break;
                }
                case 666:
                    handleBarcode(resultCode, data);
                    break;
            }
        }
        catch (Exception exception)
        {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Does nothing when no product id was passed in. Otherwise it builds a fresh line for the same
     * product and document, initialized with the current date, so the duplicate does not carry
     * over edits from this screen. The line is marked as a duplicate, placed in the DocumentEdit
     * container, and returned with DuplicatePosition true.
     */
    private void duplicatePosition() throws Exception
    {
        if (_productUniqueId != null)
        {
            DocumentDetailFactory factory = new DocumentDetailFactory();

            DocumentDetail documentDetail = factory.createDocumentDetail(_document.getType(), _productUniqueId, null);
            documentDetail.initialize(_document, new Date(), false);
            documentDetail.setDuplicate(true);

            WaproMobileApplication application = ((WaproMobileApplication)getApplication());

            EntityData ed = new EntityData();
            Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());
            ed.addEntityElement(detailEntity, documentDetail);

            application.addContainerData(WindowType.DocumentEdit.getValue(), ed);

            Intent returnIntent = new Intent();
            returnIntent.putExtra("DuplicatePosition", true);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Only when handleBackKey returns true does the activity report RESULT_OK with the position
     * and AddDocumentDetail false, then close. The original line is unchanged, because edits were
     * made on the copy.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            if (handleBackKey())
            {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("Position",_selectedPosition);
                returnIntent.putExtra("AddDocumentDetail", false);
                setResult(Activity.RESULT_OK, returnIntent);
                super.onBackPressed();
            }
        }
        catch (Exception exception)
        {
            ExceptionHandler.handleException(exception);
        }
    }

    /**
     * Without the camera permission only the permission request is made, and the scanner is not
     * opened on this call. With the permission, the scanner is started through the application's
     * IApplication interface.
     */
    protected void handleBarcodeScannerClicked() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        } else {
            IApplication app = (IApplication) getApplicationContext();
            app.showBarcodeScanner(this);

        }
    }

    /**
     * Only RESULT_FIRST_USER is accepted. The code is read from the "BarcodeId" extra, and a null
     * bundle is ignored.
     */
    public void handleBarcode(int resultCode, Intent data) throws Exception {
        if (resultCode == RESULT_FIRST_USER) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                useBarcode(bundle.getString("BarcodeId"));
            }
        }
    }

    /**
     * The scanned text replaces the serial number. It is ignored for documents without a serial
     * number field.
     */
    public void useBarcode(String barcode) {
        if(_serialNumEdit != null) {
            _serialNumEdit.setText(barcode);
        }
    }
}
