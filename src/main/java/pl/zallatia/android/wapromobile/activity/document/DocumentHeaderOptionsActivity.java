/*
 * Shows a dialog for editing document-wide options of one Document taken from the application's
 * container data: a read-only net/gross worth summary, the header discount and its mode, the price
 * form and, for ZamowienieOdb documents only, auto-reservation and priority. onCreate first loads
 * the document and snapshots its editable values, then builds the UI with combos and a text box
 * bound to the document's properties, then sets which controls are enabled and fills the summary.
 * Edits go straight into the Document through those bindings, and a value-change callback on the
 * document rebuilds the summary each time. Cancel and back both write the snapshot back into the
 * document.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.AdditionalContentLocation;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.Style;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;

import java.math.BigDecimal;
import java.math.MathContext;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.ContainerDialogActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentPriority;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * The Document edited here is the object held in the application's container data, so changes made
 * through the bindings stay in that object unless revertOldValue undoes them.
 */
public class DocumentHeaderOptionsActivity extends ContainerDialogActivity
{
    /**
     * Written only by updateDocumentInfo, which replaces its whole text on each call.
     */
    private Label _worthLabel;
    /**
     * Stays null when getDocument finds no container data or no Document element in it.
     */
    private Document _document = null;
    private ComboBox _discountModeCombo;
    private NumericTextBox _discountEdit;
    private ComboBox _reservationPriorityCombo;
    private ComboBox _reservationCombo;
    private ComboBox _priceFormModeCombo;
    /**
     * The _old fields are the snapshot taken by getOldValue before any edit, and revertOldValue
     * compares the document against them.
     */
    private Integer _oldDiscountMode;
    private BigDecimal _oldDiscount;
    private Integer _oldPriority;
    /**
     * Set only for new documents and null otherwise; revertOldValue reads it only under the same
     * isNewDocument check.
     */
    private Integer _oldPriceForm;
    private Integer _oldAutoReservation;
    /**
     * Taken from EntityState.New; it decides whether the price form is snapshotted, editable and
     * reverted.
     */
    private boolean isNewDocument;

    private static final float DefaultLabelSize = 12;
    /**
     * These sizes are static, so DisplayMeasure scales them once when the class is initialized
     * rather than for each dialog.
     */
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(78);
    private static final int _editFieldHeight = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int _buttonHeight = DisplayMeasure.getInstance().scalePixelLength(32);
    private static final int EditLeftPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditTopPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int InnerPanelLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelTopPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int InnerPanelRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelBottomPadding = DisplayMeasure.getInstance().scalePixelLength(0);
    private static final int DefaultLabelColor = Color.rgb(0x66, 0x66, 0x66);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWindowTitle(getResources().getString(R.string.docHeaderTitle));
        setActionButtonText(getResources().getString(R.string.save));
        setCancelButtonText(getResources().getString(R.string.cancel));
        reorgButts(AdditionalContentLocation.Reverse);
        setCancelButtonListener(_cancelClickListener);

        // The order matters: setupUI reads _document, enableControls uses _priceFormModeCombo
        // created in setupUI, and updateDocumentInfo writes into _worthLabel. With no document,
        // the first _document access in setupUI throws, the later steps are skipped and the
        // handler below receives the exception.
        try
        {
            getDocument();
            setupUI();
            enableControls();
            updateDocumentInfo();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

    }

    /**
     * Looks up the EntityData stored under this window type's key and takes its first Document
     * element. The snapshot and the change callback are set up only when both exist.
     */
    private void getDocument()
    {
        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        EntityData entityData = (EntityData) application.getContainerData(WindowType.DocumentHeaderOptions.getValue());
        if (entityData != null)
        {
            Entity entity = new Entity(EntityType.Document.getValue());
            _document = (Document) entityData.getFirstElement(entity);
            if (_document != null)
            {
                // Must be set before getOldValue, which uses it to decide whether to capture the
                // price form.
                isNewDocument = _document.getState() == EntityState.New;
                getOldValue();
                _document.setOnValueChange(_onValueChange);
            }
        }
    }

    /**
     * Captures the five editable values before the user touches anything. The price form is
     * captured only for a new document, the only case in which its combo can be enabled.
     */
    private void getOldValue() {
        _oldDiscount = Cloner.clone(_document.getDiscount());
        _oldDiscountMode = Cloner.clone(_document.getDiscountMode());
        _oldAutoReservation= Cloner.clone(_document.getAutoReservation());
        _oldPriority = Cloner.clone(_document.getPriority());
        if (isNewDocument)
            _oldPriceForm = Cloner.clone(_document.getPriceForm());
    }

    /**
     * The price form may change only on a new document whose type is not Paragon. A new Paragon,
     * or an existing document of any type, gets a disabled combo. The reservation combo exists
     * only for ZamowienieOdb documents, hence the null check.
     */
    private void enableControls()
    {
        DocumentType documentType = DocumentType.getType(_document.getType().intValue());
        boolean isReservation = (documentType == DocumentType.Paragon);
        _priceFormModeCombo.setEnabled(isNewDocument && !isReservation);
        if(_reservationCombo != null)
            _reservationCombo.setEnabled(true);
    }

    /**
     * Builds the scroll content from top to bottom: the worth summary, the discount section, the
     * price form section and, for ZamowienieOdb only, the reservation section. Widgets that later
     * code reads or enables are kept in fields.
     */
    private void setupUI() throws Exception
    {
        // A ScrollView takes a single child, so every section goes into this one vertical
        // LinearLayout.
        ScrollView scrollView = (ScrollView) getContent();
        scrollView.setPadding(0, 0, 0, 0);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setPadding(0, 0, 0, 0);
        scrollView.addView(linearLayout);

        // layoutParams is shared by all field labels, and editLayout gives the discount box its
        // fixed scaled width and height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ViewGroup.LayoutParams editLayout = new ViewGroup.LayoutParams(_editFieldWidth, _editFieldHeight);

        Section section1 = new Section(this);
        section1.setOrientation(Section.VERTICAL);
        section1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        section1.setHeaderStyle(BackgroundStyle.WaproGray);
        section1.setHeaderText(getResources().getString(R.string.DHOSectionWorthName));
        linearLayout.addView(section1);

        {
            Panel panel = new Panel(this);
            panel.setOrientation(Panel.VERTICAL);
            panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The left padding value is used for all four sides of this panel.
            panel.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding);
            panel.setGravity(Gravity.CENTER_HORIZONTAL);
            section1.addControl(panel, new ControlLayoutInfo(0, null));

            {
                Panel panel1 = new Panel(this);
                panel1.setOrientation(LinearLayout.VERTICAL);
                panel1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel1.setBackground(BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.YellowBackground, 0));
                panel1.setPadding(3, 3, 3, 3);
                panel.addControl(panel1, new ControlLayoutInfo(0, null));

                {
                    _worthLabel = new Label(this);
                    _worthLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    _worthLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    panel1.addView(_worthLabel);
                }
            }
        }

        // Read once here; the discount box, both of its step buttons and the mode combo all take
        // their enabled state from it.
        Boolean enableChangeDiscount = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);

        Section discountSection;
        {
            discountSection = new Section(this);
            discountSection.setOrientation(Section.VERTICAL);
            discountSection.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            discountSection.setHeaderStyle(BackgroundStyle.WaproGray);
            discountSection.setHeaderText(getResources().getString(R.string.DHOSectionDiscountName));
            
            // The discount section is always built and its controls are bound, but it is attached
            // only for document types below 11 or above 19. For example, type 12 hides it, while
            // types 10 and 20 show it.
            if(_document.getType() < 11
                    || _document.getType() > 19)
                linearLayout.addView(discountSection);

            Panel panel2 = new Panel(this);
            panel2.setOrientation(Panel.VERTICAL);
            panel2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            panel2.setGravity(Gravity.CENTER_HORIZONTAL);
            panel2.setPadding(3,3,3,10);
            discountSection.addControl(panel2, new ControlLayoutInfo(0, null));
            {

                Panel panel3 = new Panel(this);
                panel3.setOrientation(Panel.VERTICAL);
                panel3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel3.setPadding(InnerPanelLeftPadding,InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
                panel2.addView(panel3);
                {
                    Label label = new Label(this);
                    label.setLayoutParams(layoutParams);
                    label.setGravity(Gravity.CENTER_HORIZONTAL);
                    label.setText(getResources().getString(R.string.DHODiscountLabel));
                    label.setTextSize(DefaultLabelSize);
                    label.setTextColor(DefaultLabelColor);
                    panel3.addView(label);

                    Panel panel = new Panel(this);
                    panel.setOrientation(Panel.HORIZONTAL);
                    panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    panel.setPadding(1,1,1,1);
                    panel.setBackground(BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.Frame, 0));
                    panel3.addView(panel);

                    // Steps the discount down by one through _decreaseDiscountListener.
                    AppCompatButton decreaseButton= new AppCompatButton(this);
                    decreaseButton.setOnClickListener(_decreaseDiscountListener);
                    decreaseButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    decreaseButton.setPadding(0,0,0,0);
                    decreaseButton.setTextSize(20.5f);
                    decreaseButton.setText("-");
                    decreaseButton.setEnabled(enableChangeDiscount);
                    panel.addView(decreaseButton);

                    _discountEdit = new NumericTextBox(this);
                    _discountEdit.setIsDecimal(true);
                    _discountEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                    _discountEdit.setStyle(Style.Mini);
                    _discountEdit.setLayoutParams(editLayout);
                    _discountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
                    // Tapping selects the whole value, while setSelectAllOnFocus(false) keeps a
                    // plain focus change from doing so.
                    _discountEdit.setOnClickListener(_discountClickListener);
                    _discountEdit.setSelectAllOnFocus(false);
                    _discountEdit.setEnabled(enableChangeDiscount);
                    // Ties the box's BigDecimalValue to the document's Discount property, so typed
                    // and stepped values reach the document.
                    Binding discountBinding = new Binding(_document, _discountEdit, "Discount", "BigDecimalValue");
                    _discountEdit.addBinding(discountBinding);
                    panel.addView(_discountEdit);

                    AppCompatButton increaseButton= new AppCompatButton(this);
                    increaseButton.setOnClickListener(_increaseDiscountListener);
                    increaseButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    increaseButton.setPadding(0,0,0,0);
                    increaseButton.setTextSize(20.5f);
                    increaseButton.setText("+");
                    increaseButton.setEnabled(enableChangeDiscount);
                    panel.addView(increaseButton);
                }

                Panel panel4 = new Panel(this);
                panel4.setOrientation(Panel.VERTICAL);
                panel4.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel4.setPadding(InnerPanelLeftPadding,InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
                panel2.addView(panel4);
                {
                    Label label = new Label(this);
                    label.setLayoutParams(layoutParams);
                    label.setGravity(Gravity.CENTER_HORIZONTAL);
                    label.setText(getResources().getString(R.string.DHODiscountModeLabel));
                    label.setTextSize(DefaultLabelSize);
                    label.setTextColor(DefaultLabelColor);
                    panel4.addView(label);

                    // strings and values are parallel arrays: entry i of strings is the label
                    // shown for values[i].
                    int length = 3;
                    String[] strings = new String[length];
                    strings[0] = getResources().getString(R.string.DHOZmienNaWszystkichPozycjach);
                    strings[1] = getResources().getString(R.string.DHOZmienGdyObecnyZerowy);
                    strings[2] = getResources().getString(R.string.DHOKumulujZObecnym);
                    Integer values[] = {HdrDiscountMode.KZmienNaWszystkichPozycjach.getValue(), HdrDiscountMode.KZmienGdyObecnyZerowy.getValue(), HdrDiscountMode.KKumulujZObecnym.getValue()};

                    // The null parent means the combo is not placed by the helper, so it is added
                    // to panel4 explicitly below; it is bound to the DiscountMode property.
                    _discountModeCombo = WizardHelper.addComboBoxControl(this, null, 10, _document, "DiscountMode", getResources().getString(R.string.DHODiscountModeLabel), strings, values, true);
                    _discountModeCombo.setBackgroundStyle(ComboBoxStyle.Button);
                    _discountModeCombo.setEnableClear(false);
                    _discountModeCombo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    _discountModeCombo.setEnabled(enableChangeDiscount);
                    panel4.addView(_discountModeCombo);
                }
            }
        }

        {
            Section section = new Section(this);
            section.setOrientation(Section.VERTICAL);
            section.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            section.setHeaderStyle(BackgroundStyle.WaproGray);
            section.setHeaderText(getResources().getString(R.string.DHOSectionPriceFormName));
            linearLayout.addView(section);

            Panel panel1 = new Panel(this);
            panel1.setOrientation(Panel.VERTICAL);
            panel1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            panel1.setGravity(Gravity.CENTER_HORIZONTAL);
            panel1.setPadding(3,3,3,10);

            section.addControl(panel1, new ControlLayoutInfo(0, null));
            {
                Panel panel2 = new Panel(this);
                panel2.setOrientation(Panel.VERTICAL);
                panel2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                panel2.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
                panel1.addView(panel2);
                {

                    Label label = new Label(this);
                    label.setLayoutParams(layoutParams);
                    label.setGravity(Gravity.CENTER_HORIZONTAL);
                    label.setText(getResources().getString(R.string.DHOPriceFormLabel));
                    label.setTextSize(DefaultLabelSize);
                    label.setTextColor(DefaultLabelColor);
                    panel2.addView(label);

                    //Dane do ComboBoxa formy cen wartosci
                    int length = 2;
                    String[] strings = new String[length];
                    strings[0] = getResources().getString(R.string.DHONetText);
                    strings[1] = getResources().getString(R.string.DHOGrossText);
                    // Net maps to PriceForm.KNetto and gross to PriceForm.KBrutto, by position in
                    // the two arrays.
                    Integer values[] = {PriceForm.KNetto.getValue(), PriceForm.KBrutto.getValue()};

                    // Bound to the PriceForm property; its enabled state is decided later in
                    // enableControls, not here.
                    _priceFormModeCombo = WizardHelper.addComboBoxControl(this, null, 10, _document,
                            "PriceForm", getResources().getString(R.string.DHOPriceFormLabel), strings, values, true);
                    _priceFormModeCombo.setEnableClear(false);
                    _priceFormModeCombo.setBackgroundStyle(ComboBoxStyle.Button);
                    _priceFormModeCombo.setGravity(Gravity.CENTER_HORIZONTAL);
                    _priceFormModeCombo.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    panel2.addView(_priceFormModeCombo);
                }
            }
        }

        // Only ZamowienieOdb documents get this section, so the two reservation combo fields stay
        // null for every other type.
        if (_document.getType() == DocumentType.ZamowienieOdb.getValue())
        {
            Section sectionReservation = new Section(this);
            sectionReservation.setOrientation(Section.VERTICAL);
            sectionReservation.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            sectionReservation.setHeaderStyle(BackgroundStyle.WaproGray);
            sectionReservation.setHeaderText(getResources().getString(R.string.DHOSectionReservationName));
            linearLayout.addView(sectionReservation);

            Panel panel2 = new Panel(this);
            panel2.setOrientation(Panel.VERTICAL);
            panel2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            panel2.setGravity(Gravity.CENTER_HORIZONTAL);
            panel2.setPadding(3, 3, 3, 10);
            sectionReservation.addControl(panel2, new ControlLayoutInfo(0, null));

            {
                int length = 2;
                String[] strings = new String[length];
                strings[0] = getResources().getString(R.string.DHOAutoreservationAutomatic);
                strings[1] = getResources().getString(R.string.DHOAutoreservationHand);
                // The automatic option maps to 1 and the by-hand option maps to 0, matching the
                // order of strings.
                Integer values[] = {1, 0};


                // Unlike the earlier combos, this one and the priority combo get panel2 as the
                // parent, and no addView follows.
                _reservationCombo = WizardHelper.addComboBoxControl(this, panel2, 11, _document, "AutoReservation",  getResources().getString(R.string.DHOAutoreservationLabel), strings, values, false);
                _reservationCombo.setBackgroundStyle(ComboBoxStyle.Button);
                _reservationCombo.setEnableClear(false);


                // length and strings are reused, while the priority values go into a separate
                // values2 array.
                length = 3;
                strings = new String[length];
                strings[0] = getResources().getString(R.string.DHOPriorityBig);
                strings[1] = getResources().getString(R.string.DHOPriorityMedium);
                strings[2] = getResources().getString(R.string.DHOPriorityLow);
                Integer values2[] = {DocumentPriority.KPriorityHigh.getValue(), DocumentPriority.KPriorityMedium.getValue(), DocumentPriority.KPriorityLow.getValue()};

                _reservationPriorityCombo = WizardHelper.addComboBoxControl(this, panel2, 12, _document, "Priority",  getResources().getString(R.string.DHOPriorityLabel), strings, values2, false);
                _reservationPriorityCombo.setBackgroundStyle(ComboBoxStyle.Button);
                _reservationPriorityCombo.setEnableClear(false);

            }
        }

    }

    /**
     * Rebuilds the summary from the document's current net and gross worth, each rounded to two
     * places. It runs once at startup and again from the document's change callback, so it always
     * shows the state after the latest edit or revert. The pieces are appended as: amount label,
     * net label, net value, currency, gross label, gross value, currency.
     */
    private void updateDocumentInfo() throws Exception
    {
        SpannableString netValueAmountLabel = SpannableTextUtils.createFormatedText(getResources().getString(R.string.docAmountS), Color.BLACK,
                12f, 0);
        SpannableString netValueLabel = SpannableTextUtils.createFormatedText(getResources().getString(R.string.nettoDS), Color.BLACK, 12f, 0);
        SpannableString netValue = SpannableTextUtils
                .createFormatedText(DocumentMath.roundToText(_document.getWorthNet(), 2, true), Color.BLACK, 12f, 1);
        // The currency suffix is a fixed literal, not a resource string.
        SpannableString netValueCurrency = SpannableTextUtils.createFormatedText(" " + "zł", Color.BLACK, 12f, 0);

        SpannableString grossValueLabel = SpannableTextUtils.createFormatedText(getResources().getString(R.string.bruttoDS), Color.BLACK, 12f, 0);
        SpannableString grossValue = SpannableTextUtils.createFormatedText(DocumentMath.roundToText(_document.getWorthGross(), 2, true), Color.BLACK, 12f, 1);
        SpannableString grossValueCurrency = SpannableTextUtils.createFormatedText(" " + "zł", Color.BLACK, 12f, 0);

        SpannableStringBuilder summaryText = new SpannableStringBuilder();
        summaryText.append(netValueAmountLabel);
        summaryText.append(netValueLabel);
        summaryText.append(netValue);
        summaryText.append(netValueCurrency);
        summaryText.append(grossValueLabel);
        summaryText.append(grossValue);
        summaryText.append(grossValueCurrency);

        _worthLabel.setTextValue(summaryText);
    }

    /**
     * Registered on the document in getDocument; every reported change, including those made by
     * revertOldValue, rebuilds the summary.
     */
    private OnValueChange _onValueChange = new OnValueChange() {
        @Override public void changed() throws Exception {
            updateDocumentInfo();
        }
    };

    /**
     * Selecting all lets the next keystrokes replace the whole value instead of inserting into it.
     */
    private View.OnClickListener _discountClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            _discountEdit.selectAll();
        }
    };

    /**
     * Subtracts exactly one at DECIMAL128 precision, so 5.50 becomes 4.50. This listener applies
     * no lower bound of its own.
     */
    private View.OnClickListener _decreaseDiscountListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                // A failure while reading or computing goes to the handler, and the box keeps its
                // old value.
                _discountEdit.setBigDecimalValue(_discountEdit.getBigDecimalValue().subtract(BigDecimal.ONE, MathContext.DECIMAL128));
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Adds exactly one at DECIMAL128 precision, so 4.5 becomes 5.5, with no upper bound applied
     * here.
     */
    private View.OnClickListener _increaseDiscountListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                _discountEdit.setBigDecimalValue(_discountEdit.getBigDecimalValue().add(BigDecimal.ONE, MathContext.DECIMAL128));
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Restores the snapshot when the dialog's cancel button is pressed.
     */
    private View.OnClickListener _cancelClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            revertOldValue();
        }
    };

    /**
     * Writes back each snapshot value only when compareTo reports a difference, so setters run
     * only for properties that really changed. For example, a discount of 5.00 against a snapshot
     * of 5.0 compares equal and is left alone. Everything sits in one try, so an exception on one
     * property, such as compareTo on a null, skips the properties after it.
     */
    private void revertOldValue()
    {
        try
        {
            if(_document.getDiscount().compareTo(_oldDiscount) != 0)
                _document.setDiscount(_oldDiscount);
            if(_document.getDiscountMode().compareTo(_oldDiscountMode) != 0)
                _document.setDiscountMode(_oldDiscountMode);
            if(_document.getAutoReservation().compareTo(_oldAutoReservation) != 0)
                _document.setAutoReservation(_oldAutoReservation);
            if(_document.getPriority().compareTo(_oldPriority) != 0)
                _document.setPriority(_oldPriority);

            // The isNewDocument check short-circuits first, so the null _oldPriceForm of an
            // existing document is never compared.
            if(isNewDocument && _document.getPriceForm().compareTo(_oldPriceForm) != 0)
                _document.setPriceForm(_oldPriceForm);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }
    /**
     * Back also restores the snapshot before the default back handling runs.
     */
    @Override
    public void onBackPressed()
    {
        revertOldValue();
        super.onBackPressed();
    }
}
