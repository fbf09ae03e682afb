/*
 * Keeps the state behind a combo box and drives the control through its IComboBox owner. For a
 * single choice only the value of the ValueMapping column is stored, and the row is found again by
 * comparing values each time it is needed, so the text and the selected row follow reloads of the
 * source. A multiple choice lives in the data source's selected items instead. setDataSource and
 * refresh both end in afterLoad. handleOpenCombo builds a list whose leading positions are extra
 * entries, and itemClicked maps a position back to a row by subtracting that offset.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Label;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Logika comboboxa: źródło danych, kolumna wyświetlana (ColumnMapping) i kolumna wartości
 * (ValueMapping), wybór (jeden wiersz albo - przy wyborze wielokrotnym - zaznaczone wiersze
 * źródła), okno wyboru, powiązania i walidacja. Wybór z okna ustawia wartość, przekazuje ją do
 * powiązań ("SelectedValue") i zgłasza zmianę wyboru; OnItemSelected może tę obsługę zastąpić
 * (i wywołać handleItemSelected sama).
 */
public class ComboBoxManager
{
    private static final String ClearText = "Wyczyść";
    private static final String AddDeliveryAddressText = "Dodaj adres dostawy";
    private static final String RequiredMessage = "Pole jest wymagane.";

    private final IComboBox _owner;
    private final ControlExtension _controlExtension;
    private final List<Binding> _bindings = new ArrayList<>();
    private final List<IControl> _businessFilters = new ArrayList<>();
    private IDataSource _dataSource;
    private ComboBoxContentFactory.ListType _listType = ComboBoxContentFactory.ListType.Normal;
    private String _columnMapping;
    private String _valueMapping;
    private boolean _selectFirstItemIfOnlyOne = false;
    private boolean _multiChoice = false;
    private boolean _supportValidation = false;
    private boolean _enableClear = false;
    /**
     * Null means the requirement is not forced, and validation falls back to the binding rules. A
     * non-null value is also pushed to the extension's required flag.
     */
    private Boolean _hardRequired = null;
    private String _hardLabelText;
    private String _contextText;
    /**
     * Only the value column of the selected row is kept, not the row itself. The picker window
     * does not change it in multi-choice mode.
     */
    private Object _selectedValue;
    private OnValueChange _onItemSelected;
    private boolean _addDeliveryAddressMenuOption = false;
    private View.OnClickListener _addDeliveryAddressListener;
    /**
     * The window built last. handleOpenCombo checks it so that a second window is not stacked on
     * one already showing.
     */
    private Dialog _dialog;

    public ComboBoxManager(IComboBox owner)
    {
        _owner = owner;
        // The owner must also implement IControl, otherwise this cast fails while the manager is
        // being constructed.
        _controlExtension = new ControlExtension(owner.getContext(), (IControl) owner);
    }

    //region Ustawienia

    public ControlExtension getControlExtension()
    {
        return _controlExtension;
    }

    public void setListType(ComboBoxContentFactory.ListType listType)
    {
        _listType = listType;
    }

    public void setColumnMapping(String columnMapping)
    {
        _columnMapping = columnMapping;
    }

    public String getDisplayValueMapping()
    {
        return _columnMapping;
    }

    public void setValueMapping(String valueMapping)
    {
        _valueMapping = valueMapping;
    }

    public String getValueMapping()
    {
        return _valueMapping;
    }

    public void setSelectFirstItemIfOnlyOne(boolean value)
    {
        _selectFirstItemIfOnlyOne = value;
    }

    public void setMultiChoice(boolean multiChoice)
    {
        _multiChoice = multiChoice;
    }

    public void setSupportValidation(boolean supportValidation)
    {
        _supportValidation = supportValidation;
    }

    public boolean isSupportValidation()
    {
        return _supportValidation;
    }

    public void setEnableClear(boolean enableClear)
    {
        _enableClear = enableClear;
    }

    public void setHardRequired(Boolean hardRequired)
    {
        _hardRequired = hardRequired;
        // Null leaves the extension's required flag as it was.
        if (hardRequired != null)
            _controlExtension.setRequired(hardRequired);
    }

    public void setHardLabelText(String hardLabelText)
    {
        _hardLabelText = hardLabelText;
    }

    public String getContextText()
    {
        return _contextText;
    }

    public void setContextText(String contextText)
    {
        _contextText = contextText;
    }

    public void setOnItemSelected(OnValueChange onItemSelected)
    {
        _onItemSelected = onItemSelected;
    }

    public void setAddDeliveryAddressMenuOption(boolean enabled, View.OnClickListener listener)
    {
        _addDeliveryAddressMenuOption = enabled;
        _addDeliveryAddressListener = listener;
    }

    public void addBusinessFilter(IControl filter)
    {
        _businessFilters.add(filter);
    }

    //endregion

    //region Powiązania

    public void addBinding(Binding binding)
    {
        if (binding != null)
            _bindings.add(binding);
    }

    public List<Binding> getBindingCollection()
    {
        return _bindings;
    }

    public void clearBindingCollection()
    {
        // Each binding is detached before the list is emptied.
        for (Binding binding : _bindings)
            binding.clearBinding();
        _bindings.clear();
    }

    //endregion

    //region Dane

    public IDataSource getDataSource()
    {
        return _dataSource;
    }

    /**
     * Źródło powinno być już wczytane. Wybrana wartość jest odszukiwana w nowych danych; jeśli
     * źródło ma jeden wiersz, a nic nie jest wybrane, może on zostać wybrany od razu (jak każdy
     * wybór: trafia do powiązań i do obserwatorów zmiany wyboru).
     */
    public void setDataSource(IDataSource dataSource) throws Exception
    {
        _dataSource = dataSource;
        // The source is not loaded here; afterLoad works on whatever rows it already holds.
        afterLoad();
    }

    /**
     * Wczytuje źródło ponownie z nowymi danymi kontekstu (np. kategorie wybranego magazynu).
     */
    public void refresh(EntityData contextData) throws Exception
    {
        // Without a data source there is nothing to reload, and the context data is dropped.
        if (_dataSource == null)
            return;
        _dataSource.setContextData(contextData);
        _dataSource.load();
        afterLoad();
    }

    private void afterLoad() throws Exception
    {
        // If the old value is missing from the new rows, the selection is cleared through
        // setSelectedValue, so bindings and observers hear of it. Otherwise only the text is
        // refreshed, because the display column may have new content. Example: value 5 is selected
        // and the new rows have values 1 and 2, so the selection becomes null and "SelectedValue"
        // is fired with null.
        if (_selectedValue != null && findRow(_selectedValue) == null)
            setSelectedValue(null);
        else
            updateText();
        // Auto-selection happens only in single mode, only when nothing is still selected after
        // the check above, and only when the source counts exactly one row.
        if (_selectFirstItemIfOnlyOne && _selectedValue == null && !_multiChoice && _dataSource != null && _dataSource.getCount() == 1)
            setSelectedValue(valueOf(getRows().get(0)));
        // The owner is told about the load last, after the selection has settled.
        _owner.invokeAfterDataSourceLoaded();
    }

    private List<DataRow> getRows()
    {
        List<DataRow> rows = new ArrayList<>();
        // Builds a new list on every call from the filtered iterator, so each lookup walks the
        // source again. A missing source or row collection gives an empty list.
        if (_dataSource != null && _dataSource.getDataRowCollection() != null)
            for (DataRow row : _dataSource.getDataRowCollection().filteredIterator())
                rows.add(row);
        return rows;
    }

    private Object valueOf(DataRow row)
    {
        // Without a ValueMapping every row's value is null, so findRow never matches a non-null
        // value.
        return _valueMapping == null ? null : row.getValueAsObject(_valueMapping);
    }

    private static boolean sameValue(Object a, Object b)
    {
        // Two nulls are equal. Null never equals a non-null value.
        if (a == null || b == null)
            return a == b;
        // Numbers are compared by their double value, so Integer 5, Long 5 and Double 5.0 all
        // match. Any other pair is compared by toString, so the string "5" matches Integer 5.
        if (a instanceof Number && b instanceof Number)
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return a.toString().equals(b.toString());
    }

    private DataRow findRow(Object value)
    {
        for (DataRow row : getRows())
            if (sameValue(valueOf(row), value))
                return row;
        return null;
    }

    //endregion

    //region Wybór

    /**
     * Wartość (kolumna ValueMapping) wybranego wiersza albo null.
     */
    public Object getSelectedObject()
    {
        return _selectedValue;
    }

    /**
     * Tekst wybranego wiersza; "" gdy żaden wiersz nie jest wybrany (wywołujący porównują go bez
     * sprawdzania null).
     */
    public String getSelectedText()
    {
        DataRow row = selectedRow();
        return row == null ? "" : ComboBoxContentFactory.getText(row, _columnMapping);
    }

    private DataRow selectedRow()
    {
        // A null selection skips the search through the rows.
        return _selectedValue == null ? null : findRow(_selectedValue);
    }

    /**
     * Wybiera wiersz o danej wartości (null czyści wybór); zmiana trafia do powiązań i do
     * obserwatorów zmiany wyboru.
     */
    public void setSelectedValue(Object value) throws Exception
    {
        // An equal value only refreshes the text and fires nothing. For example, going from 3 to
        // 3L notifies no one.
        if (sameValue(value, _selectedValue))
        {
            updateText();
            return;
        }
        select(value);
        _owner.onPropertyChange("SelectedValue", _selectedValue);
        _owner.invokeSelectedChangedCollection();
    }

    private void select(Object value)
    {
        // A value with no matching row is kept as given and is shown by its toString. When a row
        // matches, the row's own value is stored instead, so passing the string "5" stores the
        // row's Integer 5.
        DataRow row = value == null ? null : findRow(value);
        _selectedValue = row == null ? value : valueOf(row);
        updateText();
    }

    public void clearSelection() throws Exception
    {
        // In multi mode the source's selected items are cleared and the observers are told, but no
        // "SelectedValue" change is fired.
        if (_multiChoice && _dataSource != null)
        {
            _dataSource.clearSelectedItems();
            _owner.invokeSelectedChangedCollection();
        }
        else
            setSelectedValue(null);
    }

    public List<DataRow> getSelectedItems()
    {
        if (_multiChoice)
            return _dataSource == null ? new ArrayList<>() : _dataSource.getSelectedItems();
        List<DataRow> result = new ArrayList<>();
        DataRow row = selectedRow();
        if (row != null)
            result.add(row);
        return result;
    }

    public List<Object> getSelectedObjectList()
    {
        List<Object> result = new ArrayList<>();
        for (DataRow row : getSelectedItems())
            result.add(valueOf(row));
        return result;
    }

    /**
     * This works on the source's selected items whatever the mode. Values with no matching row are
     * skipped, and only the observers are notified.
     */
    public void setSelectedObjectList(List<Object> values) throws Exception
    {
        if (_dataSource == null)
            return;
        _dataSource.clearSelectedItems();
        for (Object value : values)
        {
            DataRow row = findRow(value);
            if (row != null)
                _dataSource.addSelectedItem(row);
        }
        _owner.invokeSelectedChangedCollection();
    }

    private void updateText()
    {
        // Multi mode always shows the fixed _hardLabelText, not the names of the selected rows.
        if (_multiChoice)
            _owner.setText(_hardLabelText);
        else
        {
            DataRow row = selectedRow();
            // A value with no matching row is shown by its toString, and a null value shows "".
            _owner.setText(row != null ? ComboBoxContentFactory.getText(row, _columnMapping) : (_selectedValue == null ? "" : _selectedValue.toString()));
        }
    }

    /**
     * Domyślna obsługa wyboru pozycji z okna: tekst, powiązania, obserwatorzy zmiany wyboru.
     */
    public void handleItemSelected() throws Exception
    {
        // Assumes _selectedValue is already set, as itemClicked does before calling this. A custom
        // OnItemSelected handler calls this method to finish the default steps.
        updateText();
        _owner.onPropertyChange("SelectedValue", _selectedValue);
        _owner.invokeSelectedChangedCollection();
    }

    //endregion

    //region Okno wyboru

    /**
     * Otwiera okno z listą wierszy źródła (z pozycją "Wyczyść", gdy wolno czyścić, i "Dodaj adres
     * dostawy", gdy ją włączono). Kontrolka nieaktywna okna nie otwiera.
     */
    public void handleOpenCombo() throws Exception
    {
        // Also blocks opening a second window while one is still showing.
        if (!_owner.isEnabled() || (_dialog != null && _dialog.isShowing()))
            return;
        final List<DataRow> rows = getRows();
        final List<String> texts = new ArrayList<>();
        // first counts the extra leading entries, and the clear entry exists only in single mode.
        // Example: clear allowed, single mode and the delivery-address option on give first = 2,
        // so row i sits at position 2 + i.
        final int first = (_enableClear && !_multiChoice ? 1 : 0) + (_addDeliveryAddressMenuOption ? 1 : 0);
        if (_enableClear && !_multiChoice)
            texts.add(ClearText);
        if (_addDeliveryAddressMenuOption)
            texts.add(AddDeliveryAddressText);
        // The positions of the extra entries stay false.
        boolean[] checked = new boolean[first + rows.size()];
        for (int i = 0; i < rows.size(); i++)
        {
            texts.add(ComboBoxContentFactory.getText(rows.get(i), _columnMapping));
            // In multi mode a row is checked if it is among the source's selected items. In single
            // mode it is checked if its value matches the selected value.
            checked[first + i] = _multiChoice
                    ? _dataSource.getSelectedItems().contains(rows.get(i))
                    : _selectedValue != null && sameValue(valueOf(rows.get(i)), _selectedValue);
        }

        Dialog.Builder builder = new Dialog.Builder(_owner.getContext());
        builder.setTitle(_owner.getLabelText());
        LinearLayout content = new LinearLayout(_owner.getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        if (_contextText != null)
        {
            Label context = new Label(_owner.getContext());
            context.setText(_contextText);
            content.addView(context);
        }
        for (IControl filter : _businessFilters)
        {
            // A view can have only one parent, so a filter still attached elsewhere, for example
            // to an earlier window, is detached before being added again.
            if (((View) filter).getParent() != null)
                ((ViewGroup) ((View) filter).getParent()).removeView((View) filter);
            content.addView((View) filter);
        }
        ListView list = ComboBoxContentFactory.createContent(_owner.getContext(), texts, _multiChoice, checked);
        content.addView(list);
        builder.setContentView(content);
        if (_multiChoice)
        {
            builder.setActionButtonText("OK");
            // OK rebuilds the selected items from the check states, skipping the extra leading
            // entries.
            builder.setActionButtonListener(view -> {
                _dataSource.clearSelectedItems();
                for (int i = 0; i < rows.size(); i++)
                    if (list.isItemChecked(first + i))
                        _dataSource.addSelectedItem(rows.get(i));
                updateText();
                _owner.invokeSelectedChangedCollection();
                return true;
            });
        }
        _dialog = builder.create();
        // The click listener cannot throw checked exceptions, so failures in selection handling go
        // to ExceptionHandler.
        list.setOnItemClickListener((parent, view, position, id) -> {
            try
            {
                itemClicked(position, first, rows);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        });
        _dialog.show();
    }

    private void itemClicked(int position, int first, List<DataRow> rows) throws Exception
    {
        // In multi mode tapping a row only toggles its check, and OK applies the result. Extra
        // entries still act at once.
        if (_multiChoice && position >= first)
            return;
        closeWindow();
        // The delivery-address entry is always the last extra one. With first = 2 it is at
        // position 1 and the clear entry is at 0.
        if (_addDeliveryAddressMenuOption && position == first - 1)
        {
            if (_addDeliveryAddressListener != null)
                _addDeliveryAddressListener.onClick((View) _owner);
            return;
        }
        // Any position below first that reaches this line is the clear entry and gives null.
        // Otherwise the offset is removed; with first = 1, position 3 selects rows[2]. The value
        // is set directly, so there is no same-value check as in setSelectedValue.
        _selectedValue = position < first ? null : valueOf(rows.get(position - first));
        // A custom handler replaces the default one and must call handleItemSelected itself to
        // update the text and notify.
        if (_onItemSelected != null)
            _onItemSelected.changed();
        else
            handleItemSelected();
    }

    /**
     * Otwarte (lub ostatnio otwarte) okno wyboru; null, gdy nie było otwierane.
     */
    public Dialog getDialog()
    {
        return _dialog;
    }

    public void closeWindow()
    {
        if (_dialog != null && _dialog.isShowing())
            _dialog.dismiss();
    }

    //endregion

    /**
     * Walidacja: reguły powiązań; przy wymuszonej wymagalności - tylko czy coś wybrano; do tego
     * walidacja wartości zgłoszona przez kontrolkę. Wynik trafia do ControlExtension.
     */
    public List<PropertyValidation> getValidationInfo() throws Exception
    {
        List<PropertyValidation> result = new ArrayList<>();
        // A forced requirement replaces the binding rules, and only whether something is chosen is
        // checked.
        if (_hardRequired != null && _hardRequired)
        {
            PropertyValidation required = new PropertyValidation();
            required.setPropertyName(_owner.getLabelText());
            if (getSelectedItems().isEmpty() && _selectedValue == null)
            {
                ValidationInfo info = new ValidationInfo();
                info.setValidationType(ValidationType.Error);
                info.setMessage(RequiredMessage);
                required.getValidationInfoCollection().add(info);
            }
            result.add(required);
        }
        else
            for (Binding binding : _bindings)
                if (binding.getValidatedObject() != null)
                {
                    PropertyValidation validation = binding.getValidation();
                    if (validation != null)
                        result.add(validation);
                }
        // The owner's own validation is added in every case whenever it returns a result.
        PropertyValidation control = _owner.invokeControlValidation("SelectedValue", _selectedValue);
        if (control != null)
            result.add(control);
        // The extension keeps the latest collection, replacing the previous one.
        _controlExtension.setValidationInfoCollection(result);
        return result;
    }
}
