/*
 * Builds Android input views for one attribute of a DocumentDetailAttributeService model, offering
 * a decimal, integer, text, yes/no, date or list editor through the create methods. Each create
 * method reads the attribute's mask, required flag and stored or default value, configures a
 * ZallaTia control, and binds it to the model's AttributeValue so that edits flow back to its
 * Value property. The control is then wrapped in a padded vertical LinearLayout. The model passed
 * to the constructor is shared state read by every helper. Call setIsDocument before a create
 * method, because the frame padding is fixed when the view is built.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxContentFactory;
import ZallaTia.Controls.ComboBox.ComboBoxManager;
import ZallaTia.Controls.DateTime.DateTimePicker;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.DataSource.DataSource;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository;

public class AttributeControlFactory {

    private Context _context;
    /**
     * Label shown beside the yes/no check box; the check box itself carries the value, stored as
     * "1" or "0".
     */
    private static final String YesNoText = "TAK (zaznacz)/NIE (odznacz)";
    private static final String ListChoiseText = "Lista wyboru";
    /**
     * Holds the most recent check box made by createYesNoView; each call replaces it.
     */
    private CheckBox checkBox;
    /**
     * Source of the attribute definition (mask, required, editable, default, ids) and of the
     * AttributeValue that every control writes into.
     */
    private DocumentDetailAttributeService _documentDetailAttributeModel;
    /**
     * Selects the tighter frame padding in createViewFrame; false unless setIsDocument is called
     * first.
     */
    private boolean _isDocument = false;

    public AttributeControlFactory(Context context, DocumentDetailAttributeService documentDetailAttributeModel){
        _context = context;
        _documentDetailAttributeModel = documentDetailAttributeModel;
    }

    public void setIsDocument(boolean isDocument){
        _isDocument = isDocument;
    }

    /**
     * Prefers the stored attribute value and falls back to the attribute's default, returning null
     * when neither is set; an empty stored string still wins over the default because only null is
     * checked.
     */
    private String getValue(){
        String result = null;
        if(_documentDetailAttributeModel.getAttributeValue().getValue() != null){
            result = _documentDetailAttributeModel.getAttributeValue().getValue();
        }
        else if(_documentDetailAttributeModel.getAttribute().getValueDefault() != null){
            result = _documentDetailAttributeModel.getAttribute().getValueDefault();
        }

        return result;
    }

    private Attribute getAttribute(){
        return _documentDetailAttributeModel.getAttribute();
    }
    private boolean getEditable(){
        return _documentDetailAttributeModel.getAttribute().getEditable();
    }

    private String getMask(){

        return _documentDetailAttributeModel.getAttribute().getMask();
    }
    /**
     * Only a Required value exactly equal to 1 marks the field as required; any other number
     * leaves it optional.
     */
    private boolean isRequired(){
        return _documentDetailAttributeModel.getAttribute().getRequired().compareTo(1) == 0;
    }

    /**
     * Wraps the control in a full-width vertical layout with 10 padding on each side; inside a
     * document the top and bottom padding are 0 and 10, otherwise 10 and 30.
     */
    private LinearLayout createViewFrame(View view){

        LinearLayout f = new LinearLayout(this._context);
        f.setOrientation(LinearLayout.VERTICAL);
        f.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        f.addView(view);
        int top = 0;
        int bottom = 0;
        if(_isDocument)
        {
            top = 0;
            bottom = 10;
        }
        else
        {
            top = 10;
            bottom = 30;
        }
        f.setPadding(10,top,10,bottom);
        return f;
    }

    /**
     * Ties the given control property to the Value property of the model's AttributeValue; returns
     * null when the model has no attribute value, so no binding is made.
     */
    private Binding createBinding(IControl control, String inEntityProperty) throws Exception {
        Binding result = null;
        AttributeValue attributeValue = _documentDetailAttributeModel.getAttributeValue();
        if(attributeValue != null){
            result = new Binding(attributeValue, control, "Value", inEntityProperty);
        }
        return result;
    }

    /**
     * Builds a decimal input bound through StringValue, whose digits before and after the point
     * are limited by the mask.
     */
    public View createRealView() throws Exception{

        NumericTextBox numericTextBox = new NumericTextBox(_context);
        numericTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        numericTextBox.setSingleLine(true);
        numericTextBox.setIsDecimal(true);
        numericTextBox.setText(null);
        numericTextBox.setRequired(this.isRequired());

        final int maxintegerLength;
        final int maxFractionLength;

        String mask = this.getMask();

        // A mask that is null or one character long gets no filter at all, so input is limited
        // only by the control's decimal mode.
        if(mask != null && mask.length() > 1){
            // Takes the first two digit runs separated by non-digits, e.g. mask "10,3" gives 10
            // integer and 3 fraction digits; a mask without two such runs falls back to 14 and 2.
            Pattern p = Pattern.compile("(\\d+)\\D+(\\d+)");
            Matcher m = p.matcher(mask);
            if (m.find() && (m.group(1) != null) && (m.group(2) != null)){
                maxintegerLength = Integer.parseInt(m.group(1));
                maxFractionLength = Integer.parseInt(m.group(2));
            }else{
                maxintegerLength = 14;
                maxFractionLength = 2;
            }

            numericTextBox.setFilters(new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            // Rebuilds the text as it would be after the edit, so checks apply to
                            // the whole result rather than to the typed characters; returning ""
                            // drops the edit and returning null keeps it.
                            String d = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
                            if(d.isEmpty()){
                                return null;
                            }

                            // Only digits with at most one dot pass; a comma or minus sign is
                            // rejected.
                            if (!d.matches("\\d*(\\.\\d*)?")) {
                                return "";
                            }
                            // The -1 limit keeps a trailing empty part, so "12." splits into "12"
                            // and "" and the user can go on typing fractions. With limits 10 and
                            // 3, typing 7 after "1.234" gives "1.2347", whose four fraction digits
                            // exceed 3, so the keystroke is dropped.
                            String[] parts = d.split("\\.", -1);
                            if (parts[0].length()>maxintegerLength){
                                return "";
                            }
                            // ma czesc dziesietna
                            if (parts.length>1 && parts[1].length()>maxFractionLength){
                                return "";
                            }
                            return null;
                        }
                    }
            });
        }

        Binding binding = createBinding(numericTextBox, "StringValue");

        numericTextBox.addBinding(binding);

        String value = getValue();

        // An empty value leaves the box blank instead of filling it with an empty string.
        if((value != null) && (value.compareTo("") != 0)){
            numericTextBox.setText(value);
            numericTextBox.setValue(value);
        }

        return createViewFrame(numericTextBox);
    }

    /**
     * Builds a whole-number input bound through StringValue. Its length is limited by the first
     * digit run of the mask, e.g. "N5" allows five digits, and it defaults to 8 when the mask has
     * no digits.
     */
    public View createIntegerView() throws Exception {

        NumericTextBox numericTextBox = new NumericTextBox(_context);
        numericTextBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        numericTextBox.setSingleLine(true);
        numericTextBox.setIsDecimal(false);
        numericTextBox.setText(null);
        numericTextBox.setRequired(this.isRequired());

        String mask = this.getMask();
        final int maxLength;
        if(mask != null && mask.length() > 1){
            Pattern p = Pattern.compile("\\d+");
            Matcher m = p.matcher(mask);
            if (m.find()){
                maxLength = Integer.parseInt(m.group());
            }
            else
                maxLength = 8;

            numericTextBox.setFilters(new InputFilter[] {
                    new InputFilter() {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                            // Checks the text as it would look after the edit: only digits, no
                            // leading zero unless the text is just "0", and at most maxLength
                            // characters; an empty result passes, so the field can be cleared.
                            String d = dest.subSequence(0, dstart) + source.toString() + dest.subSequence(dend, dest.length());
                            if (!d.matches("\\d*")) {
                                return "";
                            }
                            if(d.startsWith("0") && d.length() > 1){
                                return "";
                            }
                            if(d.length() > maxLength){
                                return "";
                            }
                            return null;
                        }
                    }
            });
        }

        Binding binding = createBinding(numericTextBox, "StringValue");

        numericTextBox.addBinding(binding);


        String value = getValue();

        if((value != null) && (value.compareTo("") != 0)){
            numericTextBox.setText(value);
            numericTextBox.setValue(value);
        }

        return createViewFrame(numericTextBox);
    }

    /**
     * Builds a multi-line text input bound through TextValue, optionally limited in length by the
     * mask.
     */
    public View createTextView() throws Exception{

        TextBox textBox = new TextBox(_context);
        textBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textBox.setSingleLine(false);
        textBox.setRequired(this.isRequired());

        Binding binding = createBinding(textBox, "TextValue");

        textBox.addBinding(binding);

        String mask = this.getMask();

        // All digits in the mask are joined into one length, so "C(20)" allows 20 characters and
        // "1x2" would allow 12.
        if(mask != null && mask.length() > 1 && mask.matches(".*\\d.*")){
            int lengthChars = Integer.parseInt(mask.replaceAll("[^0-9]", ""));
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(lengthChars);
            textBox.setFilters(FilterArray);
        }

        String value = getValue();

        // Editability is applied only when a value exists; an empty field stays enabled whatever
        // the attribute says.
        if((value != null) && (value.compareTo("") != 0)){
            textBox.setText(value);
            textBox.setEnabled(this.getEditable());
        }

        return createViewFrame(textBox);
    }

    /**
     * Writes "1" or "0" into the model's current AttributeValue on every toggle; a failed write is
     * only printed, and the check box keeps its new state.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener   = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            AttributeValue attributeValue = _documentDetailAttributeModel.getAttributeValue();
            try {
                attributeValue.setValue(isChecked?"1":"0");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Builds a check box that starts checked; the listener is attached before the stored value is
     * applied, so unchecking it for any value other than "1" also writes "0" through the listener.
     * With no stored value the box shows checked, but nothing is written until the user toggles
     * it.
     */
    public View createYesNoView() throws Exception {

        checkBox = new CheckBox(_context);
        checkBox.setText(YesNoText);
        checkBox.setTextSize(12);
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        checkBox.setPadding(checkBox.getPaddingLeft(), 0, 0, 0);
        checkBox.setChecked(true);

        checkBox.setRequired(this.isRequired());

        checkBox.setOnCheckedChangeListener(this.onCheckedChangeListener);

        String value = getValue();

        if((value != null) && (value.compareTo("") != 0)){
            checkBox.setChecked(value.compareTo("1") == 0);
            AttributeValue attributeValue = _documentDetailAttributeModel.getAttributeValue();
            // Written explicitly because no change event fires when the value is "1" and the box
            // is already checked; this also stores the raw value, so a value such as "2" is kept
            // while the box shows unchecked.
            attributeValue.setValue(value);
        }

        return createViewFrame(this.checkBox);
    }

    /**
     * Builds a date picker bound through DateString and preset from a value in yyyy-MM-dd form.
     */
    public View createDateView() throws Exception {
        DateTimePicker dateTimePicker = new DateTimePicker(_context);
        dateTimePicker.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        dateTimePicker.setDialogMode(true);
        int horizontalPadding = dateTimePicker.getHorizontalFadingEdgeLength();
        dateTimePicker.setPadding(horizontalPadding,0,horizontalPadding,0);
        dateTimePicker.setFormat(TimeDateFormat.Date);
        dateTimePicker.setRequired(this.isRequired());

        Binding binding;
        binding = createBinding(dateTimePicker, "DateString");

        dateTimePicker.addBinding(binding);

        String value = getValue();

        if((value != null) && (value.compareTo("") != 0)){
            try {
                SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
                Date date = dateFormatter.parse(value);
                dateTimePicker.setDate(date);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
        return createViewFrame(dateTimePicker);
    }

    /**
     * Builds a choice list from a pipe-separated string, in which each entry's Value is its
     * position in the string.
     */
    public View createComboBoxView(String list) throws Exception {


        ComboBox getScarcHouseListByItemIdParalComboBox = new ComboBox(_context);
        getScarcHouseListByItemIdParalComboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getScarcHouseListByItemIdParalComboBox.setLabelText(ListChoiseText);
        getScarcHouseListByItemIdParalComboBox.setDialogMode(true);
        getScarcHouseListByItemIdParalComboBox.setRequired(isRequired());
        getScarcHouseListByItemIdParalComboBox.setEnableClear(!this.isRequired());

        ComboBoxManager mngprdlist = getScarcHouseListByItemIdParalComboBox.getManager();

        mngprdlist.setListType(ComboBoxContentFactory.ListType.List);
        mngprdlist.setColumnMapping("Name");
        mngprdlist.setValueMapping("Value");
        // A list with a single entry is selected automatically.
        mngprdlist.setSelectFirstItemIfOnlyOne(true);

        DataTable dataTable = new DataTable();
        DataColumnCollection attrCollection = new DataColumnCollection();
        attrCollection.add(new DataColumn("Name"));
        attrCollection.add(new DataColumn("Value"));
        dataTable.loadColumns(attrCollection);
        int selIdx = 0;
        if(list != null){
            // The pipe is escaped because split takes a regular expression. For "A|B|C" the rows
            // are (A,0), (B,1) and (C,2), and a stored value "B" sets selIdx to 1; with duplicate
            // entries the last match wins, and with no match selIdx stays 0.
            String[] strlist = list.split("\\|");
            int i = 0;
            for(String str : strlist){
                Object[] dataRec = {str, i++};
                dataTable.loadDataRow(dataRec);
				if(Objects.equals(getValue(), str))
					selIdx = i-1;
            }
        }
        Data dataprdlist = new Data(dataTable);
        DataSource dsPrd = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
        dsPrd.setItems(dataprdlist);
        mngprdlist.setDataSource(dsPrd);

        Binding binding;
        binding = createBinding(getScarcHouseListByItemIdParalComboBox, "SelectedText");

        getScarcHouseListByItemIdParalComboBox.addBinding(binding);

        String value = getValue();

        // A numeric value is taken as the position itself, so "1" selects B; a text value like "B"
        // fails Integer.valueOf, and the index found above is used instead.
        if((value != null) && (value.compareTo("") != 0)){
            try{
                getScarcHouseListByItemIdParalComboBox.setSelectedObject(Integer.valueOf(value));
            }catch (Exception e){
				getScarcHouseListByItemIdParalComboBox.setSelectedObject(selIdx);
            }
        }

        return createViewFrame(getScarcHouseListByItemIdParalComboBox);
    }
	
	/**
	 * Builds a choice list from the dictionary entries for the attribute's DictId, with each row's
	 * Value set to the entry's detail id rather than its position.
	 */
	public View createComboBoxView() throws Exception {


        ComboBox getScarcHouseListByItemIdParalComboBox = new ComboBox(_context);
        getScarcHouseListByItemIdParalComboBox.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getScarcHouseListByItemIdParalComboBox.setLabelText(ListChoiseText);
        getScarcHouseListByItemIdParalComboBox.setDialogMode(true);
        getScarcHouseListByItemIdParalComboBox.setRequired(isRequired());
        getScarcHouseListByItemIdParalComboBox.setEnableClear(!isRequired());

        ComboBoxManager mngprdlist = getScarcHouseListByItemIdParalComboBox.getManager();

        mngprdlist.setListType(ComboBoxContentFactory.ListType.List);
        mngprdlist.setColumnMapping("Name");
        mngprdlist.setValueMapping("Value");
        mngprdlist.setSelectFirstItemIfOnlyOne(true);

        DataTable dataTable = new DataTable();
        DataColumnCollection attrCollection = new DataColumnCollection();
        attrCollection.add(new DataColumn("Name"));
        attrCollection.add(new DataColumn("Value"));
        dataTable.loadColumns(attrCollection);

        List<AttributeDetail> attributeDetailList = getAttributeDetailListByDictId();
        if(attributeDetailList != null){
	        for (AttributeDetail attributeDetailItem : attributeDetailList)
	        {
	            Object[] dataRec = {attributeDetailItem.getName(), attributeDetailItem.getAttributeDetailId()};
	            dataTable.loadDataRow(dataRec);
	        }
	    }
        Data dataprdlist = new Data(dataTable);
        int selIdx = 0;
        DataSource dsPrd = new DataSource(new RepositoryIdentity(0), 0, null, null, null);
        dsPrd.setItems(dataprdlist);
        mngprdlist.setDataSource(dsPrd);

        Binding binding;
        binding = createBinding(getScarcHouseListByItemIdParalComboBox, "SelectedText");

        getScarcHouseListByItemIdParalComboBox.addBinding(binding);

        String value = getValue();

        // selIdx ends as the detail id of the last entry whose name equals the stored value, or 0
        // if none match; a null value never matches, because equals is called on the name.
        if(attributeDetailList != null && !attributeDetailList.isEmpty()){
            for(AttributeDetail item : attributeDetailList){
                if(item.getName().equals(value))
                    selIdx = item.getAttributeDetailId();
            }
        }
        // As in the list-based version, a numeric value is used directly, and a non-numeric one
        // falls back to the id found by name.
        if((value != null) && (value.compareTo("") != 0)){
            try{
            	getScarcHouseListByItemIdParalComboBox.setSelectedObject(Integer.valueOf(value));
            }catch (Exception e){
            	getScarcHouseListByItemIdParalComboBox.setSelectedObject(selIdx);
            }
        }

        return createViewFrame(getScarcHouseListByItemIdParalComboBox);
    }

    /**
     * Queries detail rows keyed by the attribute's AttributeId, whereas the combo box uses the
     * DictId query below.
     */
    private List<AttributeDetail> getAttributeDetailList() throws LibraryException, Exception{
        AttributeDetailRepository repository = new AttributeDetailRepository(null);
        return repository.getAttributeDetailList(new EntityIdentity("AttributeId", this._documentDetailAttributeModel.getAttribute().getAttributeId()));
    }

    /**
     * Loads the dictionary entries for the attribute's DictId from a new repository, built with a
     * null argument on each call.
     */
    private List<AttributeDetail> getAttributeDetailListByDictId() throws LibraryException, Exception{
        AttributeDetailRepository repository = new AttributeDetailRepository(null);
        return repository.getAttributeDetailList(new EntityIdentity("DictId", this._documentDetailAttributeModel.getAttribute().getDictId()));
    }

}
