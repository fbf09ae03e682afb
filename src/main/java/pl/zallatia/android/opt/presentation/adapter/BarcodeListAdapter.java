/*
 * Displays a list of Barcode objects in an Android list through an array of indexes into the
 * backing list, so filtering and sorting reorder the array and leave the list alone.
 * setSpecification rebuilds the array from a filter. The sortBy methods reorder its visible part
 * and record the field and direction they used, which findDisplayItemPositionByName later reads to
 * jump to a letter. getView turns each visible barcode into a row and looks up product, unit and
 * warehouse names through the repositories. Selection state lives on the Barcode objects
 * themselves.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.CheckBox;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.zallatia.android.opt.domain.model.Barcode;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;

public class BarcodeListAdapter extends BaseAdapter implements IIndexSearch
{
    // <editor-fold defaultstate="collapsed" desc="Klasa pomocnicza ViewHolder">
    private static final class ViewHolder
    {
        /**
         * Row child views found once when a row is inflated, then reused through the row's tag so
         * later binds skip findViewById.
         */
        private TextView barcodeName;
        private CheckBox checkBox;
        private TextView productName;
        private TextView unitName;
        private TextView warName;
        private TextView defQuantity;
        private TextView description;
        private ImageView imageViewDotSeparator, imageViewDotSeparatorID;
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Factory">
    private UnitRepository unitRepo;
    private WarehouseRepository warRepo;
    private ProductRepository productRepo;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Pola prywatne">
    private int indexesLength = 0;

    private final Activity context;
    private List<Barcode> barcodeList;
    /**
     * Only stored and returned by its getter and setter; no method here applies it to the indexes.
     */
    private Specification<Barcode> specTemporary = null;
    /**
     * Maps display position to index in barcodeList; only the first indexesLength entries are
     * meaningful, and later slots may hold stale values from an earlier filter.
     */
    private int[] indexes;
    /**
     * PRIMARY strength makes letters that differ only in case or accent compare as equal, and the
     * sorts and letter search both depend on that.
     */
    private final Collator collator;
    private boolean multiSelectionMode = false;
    /**
     * Direction of the last sort; findDisplayItemPositionByName uses it to decide whether a match
     * is at or after the searched letter, or at or before it.
     */
    private SortDirection sortDirection = SortDirection.Ascending;
    /**
     * 0 means no sort has run yet; the sortBy methods set 1 product, 2 unit, 3 barcode, 4
     * warehouse and 5 description.
     */
    private int sortFieldId = 0;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Konstruktor">
    public BarcodeListAdapter(Activity context, List<Barcode> barcodeList) throws Exception
    {
        this.context = context;
        this.barcodeList = barcodeList;
        // The array must be as long as the list because an unfiltered setSpecification writes one
        // entry per barcode.
        this.indexes = new int[barcodeList.size()];
        collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);
        this.unitRepo = new UnitRepository(null);
        this.warRepo = new WarehouseRepository(null);
        this.productRepo = new ProductRepository(null);
        // Must run after indexes is allocated; with null it builds the identity mapping, so every
        // barcode is visible in list order.
        setSpecification(null);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Metody">
    public void updateBarcodeList(Barcode barcode)
    {
        // getPosition returns a display position, so indexes[position] converts it back to a list
        // index; a barcode hidden by the filter gives -1 and is not replaced.
        int position = getPosition(barcode.getBarcodeId());
        if (position > -1)
        {
            barcodeList.set(indexes[position], barcode);
            notifyDataSetChanged();
        }
    }

    public void updateBarcodeList(List<Barcode> barcodeList)
    {
        // A new list discards the current filter and sort order, and the index array is
        // reallocated before setSpecification writes into it.
        this.barcodeList = barcodeList;
        this.indexes = new int[barcodeList.size()];
        setSpecification(null);
    }

    public Specification<Barcode> getSpecTemporary()
    {
        return specTemporary;
    }

    public void setSpecTemporary(Specification<Barcode> spec)
    {
        this.specTemporary = spec;
    }

    /**
     * Aktualizacja adaptera przez specification
     */
    public void setSpecification(Specification<Barcode> specification)
    {
        // Example: for four barcodes where only items 1 and 3 satisfy the specification, indexes
        // starts [1, 3] and indexesLength becomes 2. Any earlier sort order is lost either way.
        int size = barcodeList.size();
        indexesLength = 0;

        if (specification == null)
        {
            for (int i = 0; i < size; i++)
            {
                indexes[i] = i;
            }
            indexesLength = size;
        }
        else
        {
            for (int i = 0; i < size; i++)
            {
                if (specification.isSatisfiedBy(barcodeList.get(i)))
                {
                    this.indexes[indexesLength] = i;
                    indexesLength++;
                }
            }
        }
        // Invalidated rather than changed, because the whole set of visible items may be
        // different.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
        // Number of visible (filtered) items, not the size of the backing list.
        return indexesLength;
    }

    @Override
    public Object getItem(int position)
    {
        // position is a display position and is translated to the list index through the index
        // array.
        return barcodeList.get(indexes[position]);
    }

    @Override
    public long getItemId(int position)
    {
        // The barcode's own id is the row id, so ids stay stable while sorting and filtering move
        // rows.
        return ((Barcode) getItem(position)).getBarcodeId();
    }

    public int getPosition(int barcodeId)
    {
        int position = -1;
        // A linear scan over the visible entries that stops at the first match; the result is a
        // display position, or -1 when the id is absent or filtered out.
        for (int i = 0; (position == -1) && (i < indexesLength); i++)
        {
            if (barcodeList.get(indexes[i]).getBarcodeId() == barcodeId)
            {
                position = i;
            }
        }
        return position;
    }

    /**
     * Tworzy widok pojedynczego wiersza listy.
     *
     * @param position    - Pozycja na liscie z ktorej beda pobierane dane
     * @param convertView - Wiersz w aktualnym adapterze
     * @param parent      - Rodzic
     * @return - Widok wiersza ktory aktualnie oblugujemy
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View rowView = convertView;
        ViewHolder viewHolder;

        Barcode barcode = (Barcode) getItem(position);

        try
        {
            // A recycled row already holds its ViewHolder in the tag, so inflation and view lookup
            // only happen for new rows.
            if (rowView == null)
            {
                final LayoutInflater inflater = context.getLayoutInflater();
                viewHolder = new ViewHolder();
                rowView = inflater.inflate(R.layout.barcode_list_row, null);

                viewHolder.barcodeName = rowView.findViewById(R.id.textViewBarcodeName);
                viewHolder.checkBox = rowView.findViewById(R.id.checkBox);
                viewHolder.productName = rowView.findViewById(R.id.textViewProductName);
                viewHolder.warName = rowView.findViewById(R.id.textViewWarName);
                viewHolder.defQuantity = rowView.findViewById(R.id.textViewdefQuantity);
                viewHolder.unitName = rowView.findViewById(R.id.textViewUnitName);
                viewHolder.description = rowView.findViewById(R.id.textViewDescription);
                viewHolder.imageViewDotSeparator = rowView.findViewById(R.id.imageViewDotSeparator);
                viewHolder.imageViewDotSeparatorID = rowView.findViewById(R.id.imageViewDotSeparatorID);
                rowView.setTag(viewHolder);
            }
            else
            {
                viewHolder = (ViewHolder) rowView.getTag();
            }

            viewHolder.barcodeName.setText(barcode.getBarcode());
            // The three ids are passed as strings, and each bind queries the repositories again,
            // because the names are not cached here.
            String productName = productRepo.getProductName(String.valueOf(barcode.getProductId()));
            String unitName = unitRepo.getUnitName(String.valueOf(barcode.getUnitId()));
            String warName = warRepo.getWarehouseName(String.valueOf(barcode.getWarId()));

            // Null names are written as empty text so a recycled row never shows the previous
            // barcode's values.
            if (productName != null)
            {
                viewHolder.productName.setText(productName);
            }
            else
            {
                viewHolder.productName.setText("");
            }
            if (unitName != null)
            {
                viewHolder.unitName.setText(unitName);
            }
            else
            {
                viewHolder.unitName.setText("");
            }
            if (warName != null)
            {
                viewHolder.warName.setText("Magazyn: " + warName);
            }
            else
            {
                viewHolder.warName.setText("");
            }
            // Text is only set for a non-null description, but the visibility check below hides
            // the view whenever the description is null or empty, so stale text is never shown.
            if (barcode.getDescription() != null)
            {
                viewHolder.description.setText("Opis: " + barcode.getDescription());
            }

            if (barcode.getDescription() == null || barcode.getDescription().equals(""))
            {
                viewHolder.description.setVisibility(View.GONE);
            }
            else
            {
                viewHolder.description.setVisibility(View.VISIBLE);
            }

            viewHolder.defQuantity.setText("Domyślna ilość: " + String.valueOf(barcode.getDefQuantity()));
            // The checkbox is hidden for every row, whatever multiSelectionMode is.
            viewHolder.checkBox.setVisibility(View.GONE);
        }
        catch (Exception ex)
        {
            // The handler receives the exception and the row is still returned, so it may be only
            // partly filled.
            ExceptionHandler.handleException(ex);
        }
        return rowView;
    }

    public boolean isMultiSelectionMode()
    {
        return multiSelectionMode;
    }

    public void selectItem(int index)
    {
        // index is a display position; each call flips the selected flag, so two calls restore the
        // original state.
        Barcode barcode = (Barcode) getItem(index);
        if (barcode != null)
        {
            barcode.setSelected(!barcode.isSelected());
            notifyDataSetChanged();
        }
    }

    public void setMultiSelectionMode(boolean multiSelectionMode)
    {
        this.multiSelectionMode = multiSelectionMode;
        if (!isMultiSelectionMode())
        {
            // Leaving multi-selection mode clears the flag on every barcode in the list, including
            // ones the filter hides.
            for (Barcode barcode : barcodeList)
            {
                barcode.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public List<Barcode> getSelectedItems()
    {
        List<Barcode> selectedItems = new ArrayList<>();
        // Scans the whole backing list in list order, so selected barcodes hidden by the filter
        // are returned too.
        for (Barcode barcode : barcodeList)
        {
            if (barcode.isSelected())
            {
                selectedItems.add(barcode);
            }
        }
        return selectedItems;
    }

    public List<Barcode> getFilteredItems()
    {
        List<Barcode> filteredItems = new ArrayList<>();
        // Returns the visible barcodes in the current display order, which reflects any sort.
        for (int i = 0; i < indexesLength; i++)
        {
            filteredItems.add((Barcode) getItem(i));
        }
        return filteredItems;
    }

    /**
     * Sortowanie po kodzie produktu
     *
     * @param asc - Czy posortowac rosnaco lub malejaco
     */
    public void sortByProduct(final boolean asc)
    {
        // On an empty view nothing changes, including the recorded sort field and direction.
        if (indexesLength > 0)
        {
            sortFieldId = 1;
            sortDirection = asc
                    ? SortDirection.Ascending
                    : SortDirection.Descending;

            // Only the visible part of the index array is reordered; the comparator receives list
            // indexes, not display positions.
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator()
            {
                @Override
                public int compare(int v1, int v2)
                {
                    Barcode e1 = barcodeList.get(v1);
                    Barcode e2 = barcodeList.get(v2);

                    int result;
                    result = collator.compare(
                            e1.getProductIdleadingZeros(),
                            e2.getProductIdleadingZeros());
                    // Descending order negates the collator result instead of swapping the
                    // arguments.
                    return (asc) ? result : -result;
                }
            });
        }
    }

    /**
     * Sortowanie po kodzie jednostki
     *
     * @param asc - Czy posortowac rosnaco lub malejaco
     */
    public void sortByUnit(final boolean asc)
    {
        if (indexesLength > 0)
        {
            // Sort field 2 is not among the cases in findDisplayItemPositionByName, so a letter
            // search after this sort finds nothing.
            sortFieldId = 2;
            sortDirection = asc
                    ? SortDirection.Ascending
                    : SortDirection.Descending;

            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator()
            {
                @Override
                public int compare(int v1, int v2)
                {
                    Barcode e1 = barcodeList.get(v1);
                    Barcode e2 = barcodeList.get(v2);

                    int result;
                    result = collator.compare(
                            e1.getUnitIdleadingZeros(),
                            e2.getUnitIdleadingZeros());
                    // Same comparison scheme as sortByProduct, using the unit id's leading-zeros
                    // string.
                    return (asc) ? result : -result;
                }
            });
        }
    }

    /**
     * Sortowanie po kodzie kreskowym
     *
     * @param asc - Czy posortowac rosnaco lub malejaco
     */
    public void sortByBarcode(final boolean asc)
    {
        if (indexesLength > 0)
        {
            // Field 3 makes findDisplayItemPositionByName search on the barcode text, the same
            // field it uses before any sort.
            sortFieldId = 3;
            sortDirection = asc
                    ? SortDirection.Ascending
                    : SortDirection.Descending;

            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator()
            {
                @Override
                public int compare(int v1, int v2)
                {
                    Barcode e1 = barcodeList.get(v1);
                    Barcode e2 = barcodeList.get(v2);

                    int result;
                    result = collator.compare(
                            e1.getBarcode(),
                            e2.getBarcode());
                    return (asc) ? result : -result;
                }
            });
        }
    }

    /**
     * Sortowanie po magazynie
     *
     * @param asc - Czy posortowac rosnaco lub malejaco
     */
    public void sortByWarehouse(final boolean asc)
    {
        if (indexesLength > 0)
        {
            sortFieldId = 4;
            sortDirection = asc
                    ? SortDirection.Ascending
                    : SortDirection.Descending;

            // The warehouse id string is compared with the collator, so ordering follows text
            // rules, not numeric ones.
            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator()
            {
                @Override
                public int compare(int v1, int v2)
                {
                    Barcode e1 = barcodeList.get(v1);
                    Barcode e2 = barcodeList.get(v2);

                    int result;
                    result = collator.compare(
                            e1.getWarId(),
                            e2.getWarId());
                    return (asc) ? result : -result;
                }
            });
        }
    }

    /**
     * Sortowanie po opisie
     *
     * @param asc - Czy posortowac rosnaco lub malejaco
     */
    public void sortByDescription(final boolean asc)
    {
        if (indexesLength > 0)
        {
            sortFieldId = 5;
            sortDirection = asc
                    ? SortDirection.Ascending
                    : SortDirection.Descending;

            ArraysEx.sort(indexes, 0, indexesLength, new IntComparator()
            {
                @Override
                public int compare(int v1, int v2)
                {
                    Barcode e1 = barcodeList.get(v1);
                    Barcode e2 = barcodeList.get(v2);

                    int result;
                    // Null descriptions compare as empty strings, so they come first ascending and
                    // last descending.
                    result = collator.compare(
                            e1.getDescription() != null ? e1.getDescription() : "",
                            e2.getDescription() != null ? e2.getDescription() : "");
                    return (asc) ? result : -result;
                }
            });
        }
    }

    @Override
    public Integer findDisplayItemPositionByName(String pFieldName, String pWord)
    {
        for (int i = 0; i < indexesLength; i++)
        {
            Barcode barcode = barcodeList.get(indexes[i]);
            String fieldValue = null;
            // Fields 1 and 2 (product and unit) have no case here, so fieldValue stays null, every
            // row is skipped and the method returns null.
            switch (sortFieldId)
            {
                case 0:
                case 3:
                    fieldValue = barcode.getBarcode();
                    break;
                case 4:
                    fieldValue = barcode.getWarId();
                    break;
                case 5:
                    fieldValue = barcode.getDescription();
                    break;
            }
            // Rows with a null or empty field value are skipped, so they can never be the target
            // of a jump.
            if (!Validate.isEmpty(fieldValue))
            {
                // Only the uppercased first character is compared, and the primary-strength
                // collator makes case irrelevant anyway.
                String firstLetter = fieldValue
                        .substring(0, 1)
                        .toUpperCase();
                // && binds tighter than ||, so each direction pairs with its own comparison.
                // Example ascending with first letters A, B, C and pWord "B": A compares below, B
                // compares equal, so position 1 is returned.
                if (sortDirection == SortDirection.Ascending &&
                        this.collator.compare(firstLetter, pWord) >= 0
                        || sortDirection == SortDirection.Descending &&
                        this.collator.compare(firstLetter, pWord) <= 0)
                {
                    return i;
                }
            }
        }
        // Null, not -1, tells the caller that no visible row reaches the searched letter.
        return null;
    }
    // </editor-fold>
}
