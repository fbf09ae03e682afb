/*
 * Shows a filtered, sortable view of a customer list without ever reordering the list itself.
 * indexes[0..indexesLength-1] holds positions in customerList in display order; setSpecification
 * rebuilds it and sort reorders it. getItem, getView, getPosition, getFilteredItems and the index
 * search all read customers through that array. Selection is stored on the Customer objects
 * (setSelected), so it survives filtering and sorting, and getSelectedItems scans the whole list.
 * Replacing the list resets the filter to show every customer in source order.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.SortDirection;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Customer;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;

/**
 * Lista kontrahentów (CustomerListActivity): filtr przez specyfikację, sortowanie po nazwie,
 * mieście, adresie, NIP, PESEL, cesze wyróżniającej i kodzie, zaznaczanie w trybie wielokrotnego
 * wyboru. Jak BarcodeListAdapter trzyma indeksy widocznych wierszy; lista źródłowa nie jest
 * przestawiana.
 */
public class CustomerListAdapter extends BaseAdapter implements IIndexSearch {

    /**
     * Getter for the string a sort compares; the last one used is kept as sortField for the index
     * search.
     */
    private interface Field {
        String get(Customer customer);
    }

    private final Activity context;
    private List<Customer> customerList;
    /**
     * Only stored and returned here; setting it does not filter the list.
     */
    private Specification<Customer> specTemporary = null;
    /**
     * Sized to the full list so any filter result fits; entries at or past indexesLength are stale
     * and must not be read.
     */
    private int[] indexes;
    private int indexesLength = 0;
    /**
     * Compares at PRIMARY strength, so differences of letter case, and accent differences the
     * locale treats as secondary, do not change the order.
     */
    private final Collator collator;
    private boolean multiSelectionMode = false;
    /**
     * Initial sort state read by findDisplayItemPositionByName before any sort call.
     */
    private SortDirection sortDirection = SortDirection.Ascending;
    private Field sortField = Customer::getName;

    public CustomerListAdapter(Activity context, List<Customer> customerList) {
        this.context = context;
        this.customerList = customerList;
        this.indexes = new int[customerList.size()];
        collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        // A null specification puts 0..size-1 in indexes, so every customer is visible.
        setSpecification(null);
    }

    /** Podmienia kontrahenta o tym samym id (widocznego w liście). */
    public void updateCustomerList(Customer customer) {
        // getPosition searches only visible rows, so a customer hidden by the filter is not
        // replaced; the display position is mapped back to the source index through indexes.
        int position = getPosition(customer.getCustomerId());
        if (position > -1) {
            customerList.set(indexes[position], customer);
            notifyDataSetChanged();
        }
    }

    public void updateCustomerList(List<Customer> customerList) {
        this.customerList = customerList;
        // A new array is needed because the new list may be longer than the old one.
        this.indexes = new int[customerList.size()];
        // Drops any filter and lays the rows out in source order; the last sort is not reapplied.
        setSpecification(null);
    }

    public Specification<Customer> getSpecTemporary() {
        return specTemporary;
    }

    public void setSpecTemporary(Specification<Customer> spec) {
        this.specTemporary = spec;
    }

    /**
     * Rebuilds the visible rows in source order, so an earlier sort is lost. Example: five
     * customers where only the second and fourth satisfy the specification give indexes starting
     * [1, 3] and indexesLength 2.
     */
    public void setSpecification(Specification<Customer> specification) {
        int size = customerList.size();
        indexesLength = 0;
        for (int i = 0; i < size; i++) {
            if (specification == null || specification.isSatisfiedBy(customerList.get(i)))
                indexes[indexesLength++] = i;
        }
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return indexesLength;
    }

    @Override
    public Object getItem(int position) {
        // position is a display position, valid from 0 to getCount()-1.
        return customerList.get(indexes[position]);
    }

    @Override
    public long getItemId(int position) {
        return ((Customer) getItem(position)).getCustomerId();
    }

    /** Pozycja wyświetlana kontrahenta o danym id albo -1. */
    public int getPosition(int customerId) {
        // Linear scan over visible rows only; the returned value is a display position, not a
        // source index.
        for (int i = 0; i < indexesLength; i++) {
            if (customerList.get(indexes[i]).getCustomerId() == customerId)
                return i;
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Customer customer = (Customer) getItem(position);
        // A non-null convertView is assumed to be a row built by this method, with the child
        // layout read below.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(16, 12, 16, 12);
            CheckBox checkBox = new CheckBox(context);
            // The check box takes no taps or focus, so a tap goes to the list row and the row's
            // handler toggles selection through selectItem.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            TextView name = new TextView(context);
            name.setTypeface(Typeface.DEFAULT_BOLD);
            name.setTextSize(16);
            texts.addView(name);
            TextView address = new TextView(context);
            address.setTextColor(Color.DKGRAY);
            texts.addView(address);
            row.addView(texts);
        }
        // Children are read by index: the check box first, then the text column holding name and
        // address; changing the build order above requires matching changes here.
        CheckBox checkBox = (CheckBox) row.getChildAt(0);
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        TextView name = (TextView) texts.getChildAt(0);
        TextView address = (TextView) texts.getChildAt(1);

        checkBox.setVisibility(multiSelectionMode ? View.VISIBLE : View.GONE);
        checkBox.setChecked(customer.isSelected());
        name.setText(customer.getName());
        // A colour of 0 is taken as unset and drawn black.
        name.setTextColor(customer.getColor() != 0 ? customer.getColor() : Color.BLACK);
        // Joins city, street and NIP, skipping empty parts. Example: city "Kraków", empty street
        // and NIP "123" give "Kraków  NIP: 123".
        StringBuilder line = new StringBuilder();
        if (!Validate.isEmpty(customer.getCity()))
            line.append(customer.getCity());
        if (!Validate.isEmpty(customer.getStreet()))
            line.append(line.length() > 0 ? ", " : "").append(customer.getStreet());
        if (!Validate.isEmpty(customer.getNip()))
            line.append(line.length() > 0 ? "  NIP: " : "NIP: ").append(customer.getNip());
        address.setText(line.toString());
        return row;
    }

    public boolean isMultiSelectionMode() {
        return multiSelectionMode;
    }

    /**
     * index is a display position; each call flips the customer's selected flag.
     */
    public void selectItem(int index) {
        Customer customer = (Customer) getItem(index);
        if (customer != null) {
            customer.setSelected(!customer.isSelected());
            notifyDataSetChanged();
        }
    }

    public void setMultiSelectionMode(boolean multiSelectionMode) {
        this.multiSelectionMode = multiSelectionMode;
        // Leaving multi-selection clears the flag on every customer, including those hidden by the
        // filter.
        if (!multiSelectionMode) {
            for (Customer customer : customerList)
                customer.setSelected(false);
        }
        notifyDataSetChanged();
    }

    public List<Customer> getSelectedItems() {
        List<Customer> selectedItems = new ArrayList<>();
        // Scans the whole list, so selected customers hidden by the filter are returned too, in
        // source order.
        for (Customer customer : customerList) {
            if (customer.isSelected())
                selectedItems.add(customer);
        }
        return selectedItems;
    }

    /** Widoczne (przefiltrowane) pozycje w kolejności wyświetlania. */
    public List<Customer> getFilteredItems() {
        List<Customer> filteredItems = new ArrayList<>();
        for (int i = 0; i < indexesLength; i++)
            filteredItems.add((Customer) getItem(i));
        return filteredItems;
    }

    /**
     * Every sort entry point goes through sort with the field's getter.
     */
    public void sortByName(boolean asc) { sort(Customer::getName, asc); }
    public void sortByCity(boolean asc) { sort(Customer::getCity, asc); }
    public void sortByAddress(boolean asc) { sort(Customer::getStreet, asc); }
    public void sortByNIP(boolean asc) { sort(Customer::getNip, asc); }
    public void sortByPESEL(boolean asc) { sort(Customer::getPesel, asc); }
    public void sortByDistinguishFeature(boolean asc) { sort(Customer::getDistinguishFeat, asc); }
    public void sortBySystemId(boolean asc) { sort(Customer::getSystemIdleadingZeros, asc); }

    private void sort(final Field field, final boolean asc) {
        // With no visible rows the method returns before recording the field and direction.
        if (indexesLength == 0)
            return;
        sortField = field;
        sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
        // Sorts only the visible prefix of indexes; the comparator receives source indexes and
        // looks the customers up.
        ArraysEx.sort(indexes, 0, indexesLength, new IntComparator() {
            @Override
            public int compare(int v1, int v2) {
                String s1 = field.get(customerList.get(v1));
                String s2 = field.get(customerList.get(v2));
                // A null field compares as an empty string, so it sorts first ascending and last
                // descending.
                int result = collator.compare(s1 == null ? "" : s1, s2 == null ? "" : s2);
                // Negating the collator result reverses the order for a descending sort.
                return asc ? result : -result;
            }
        });
    }

    /** Pierwsza widoczna pozycja, której pole sortowania zaczyna się od litery word lub dalszej. */
    @Override
    public Integer findDisplayItemPositionByName(String fieldName, String word) {
        // Uses the field and direction of the last sort; fieldName is not consulted. Example:
        // ascending names "Adam", "Celina", "Dorota" with word "B" stop at "Celina", position 1,
        // since "C" compares at or after "B". Rows with an empty value are skipped.
        for (int i = 0; i < indexesLength; i++) {
            String value = sortField.get(customerList.get(indexes[i]));
            if (!Validate.isEmpty(value)) {
                String firstLetter = value.substring(0, 1).toUpperCase();
                if (sortDirection == SortDirection.Ascending && collator.compare(firstLetter, word) >= 0
                        || sortDirection == SortDirection.Descending && collator.compare(firstLetter, word) <= 0)
                    return i;
            }
        }
        // No visible row reaches the letter, e.g. an ascending search for a letter after every
        // first letter.
        return null;
    }
}
