/*
 * Backs an Android list of document lines: it filters and sorts a table of row indexes into the
 * shared DocumentModel, then binds each row's name, prices, stock, unit, discount, verification
 * state and packaging counts through DocumentDetailService. setSpecification fills mIndexes, the
 * sortBy methods reorder that table, and every lookup (getItem, getPosition, barcode search, name
 * search) goes through it, so the filter must run before any sort or lookup. Row selection and
 * highlighting of the quantity text are kept in mSelectedPosition and mLastQunatityViewSelected,
 * which selectRow, the action button listener and getView all update. Constructor parameters
 * decide, once, which columns appear, and a background executor fills a per-product cache that
 * decides whether the extra action text shows.
 */
package pl.zallatia.android.opt.presentation.adapter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.IBinaryFile;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pl.ellafen.android.wapromobile.entity.barcode.Barcode;
import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.service.DocumentDetailService;
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelExistsDetailSpecification;
import pl.zallatia.android.opt.infrastructure.util.ArraysEx;
import pl.zallatia.android.opt.infrastructure.util.IntComparator;
import pl.zallatia.android.opt.presentation.control.ActionButtonListener;
import pl.zallatia.android.opt.presentation.control.ClearSelectedItemListener;
import pl.zallatia.android.opt.presentation.control.OnActionTextClickListener;
import pl.zallatia.android.opt.presentation.control.SelectItemListener;
import pl.zallatia.android.opt.tools.Validate;
import pl.zallatia.android.opt.tools.specification.Specification;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.ProductWarehouseCardActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentDetailsListAdapter extends BaseAdapter implements IIndexSearch {

    /**
     * Every row uses the same layout, so one view type is reported and any recycled view can be
     * rebound to any position.
     */
    private static final int DETAIL_ITEM_VIEW_TYPE = 1;
    private static final int ITEM_VIEW_TYPE_COUNT = 1;



    /**
     * Constructor maps the price-view parameter 1, 2, 3, 4 to these values in declaration order;
     * EMPTY hides both price columns.
     */
    private enum PriceView{
        NET_GROSS,
        NET,
        GROSS,
        EMPTY
    }

    /**
     * Specification last applied with skipCacheSpec set; refresh() reapplies it, so a search
     * filter set through setSearchSpecification does not survive a refresh.
     */
    private Specification<DocumentDetailModel> mCurrentSpecification;
    /**
     * Base filter always combined with any caller specification in setSpecification, so only
     * models it accepts ever enter mIndexes.
     */
    private final DocumentDetailModelExistsDetailSpecification mExistsDetailSpec;
    private ActionButtonListener mActionButtonListener;
    private SelectItemListener mSelectItemListener;
    private ClearSelectedItemListener mClearSelectedItemListener;
    /**
     * One shared span instance marks the selected quantity text; because the same object is used,
     * attaching it to a new view needs removal from the previous one first, which selectRow and
     * the action button listener do.
     */
    private final BackgroundColorSpan mBackgroundColorSpan;
    private OnActionTextClickListener mActionTextClickListener;
    private WaproMobileApplication _application;
    /**
     * Colour of the highlight span laid over the selected quantity text.
     */
    private static final int SELECTION_BACKGROUND_COLOR = 0xFFA9D57D;
    private PriceRepository _priceRepo;
    /**
     * Value read from ShowPriceViewOnDocumentDetail (default 4) and passed unchanged to the
     * last-customer-price query.
     */
    private Integer _par59Val;
    /**
     * Detail list taken from the model at construction; kept as a reference only.
     */
    private final List<DocumentDetail> allDetails;
    /**
     * Top padding applied to the action button and separator on every bind, scaled for screen
     * density once when the class loads.
     */
    private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int ROW_LEFT_PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
    private View.OnClickListener _onClickImage;
    /**
     * Maps list positions to indexes in mDocumentModel; only the first mIndexesLength entries are
     * valid, the rest is stale space kept to avoid reallocating.
     */
    private int[] mIndexes;
    private int mIndexesLength = 0;
    private final DocumentModel mDocumentModel;
    private final LayoutInflater mInflater;
    private Activity mContext;
    /**
     * Scratch buffer reused by getView for each text it builds; it must be reset with setLength(0)
     * before each use, which works because binding runs on one thread.
     */
    private StringBuilder mBuilder = new StringBuilder();
    /**
     * Quantity view of the row that currently holds the selection, or null; compared by identity
     * with recycled views in getView.
     */
    private TextView mLastQunatityViewSelected = null;
    /**
     * List position of the selected row, -1 when none.
     */
    private int mSelectedPosition = -1;
    /**
     * True when the quantity text of the selected row is highlighted, that is, selected for
     * overwrite.
     */
    private boolean mCurrentQuantityTextSelected = false;

    /**
     * Fields shown in the primary and secondary info lines; null means the line prints an empty
     * string and is then hidden.
     */
    private DynamicValueText _dynamicTextInfo;
    private DynamicValueText _dynamicTextInfoSecondary;
    private boolean _showDiscountInfo;

    private DocumentDetailService mDocumentDetailService;

    private int mDecimalPlaces;
    private PriceView _priceViewInfo = PriceView.NET_GROSS;
    private boolean _showStockOnPositions;
    /**
     * Comparator dla sortowania.
     */
    private final Collator mCollator;

    private static final int DEFAULT_ROW_BACKGROUND_COLOR = 0x00000000;

    /**
     * Product id to "has related products" answers; written from background threads and read on
     * the UI thread, hence the concurrent map. Entries are never removed, so a product is queried
     * at most once per adapter unless the query fails.
     */
    private final Map<Integer, Boolean> relationExistsCache = new ConcurrentHashMap<>();
    private boolean _lightMode = false;

    private View.OnClickListener mInnerActionButtonClickListener;

    /**
     * Shared by all adapter instances; used only for the relation lookup started from the quantity
     * text watcher.
     */
    private static final ExecutorService backgroundExecutor = Executors.newCachedThreadPool();

    /**
     * Order matters here: mExistsDetailSpec and mIndexes must exist before setSpecification runs,
     * and all parameter-driven display choices are fixed now, so changing a parameter needs a new
     * adapter.
     */
    public DocumentDetailsListAdapter(final Activity activity, DocumentModel documentModel,
                                      OnActionTextClickListener actionTextClick) {
        mLastQunatityViewSelected = null;
        markedPosition = -1;
        // Repository failures are only printed, leaving prRepo or _priceRepo null for later
        // callers.
        try {
            prRepo = new ProductRepository(null);
            _priceRepo = new PriceRepository(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        _par59Val = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
        // Opens the product gallery for a thumbnail tapped in a row; getView stores the Product in
        // the image tag. When the product's first gallery attribute has elements they are all
        // shown, otherwise a one-item list with the thumbnail value is shown; any failure becomes
        // a long toast.
        _onClickImage = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Product product = (Product) v.getTag();
                AttributeBinaryValue binaryValue = product.getAttributeBinaryValue();
                try {
                    AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.ProductPhoto);
                    BinaryFileCollection attr = attributeBL.getProductFirstGalleryAttributeValue(product.getCatalogIndex());
                    if (attr.hasElements()) {
                        _application.showImage(mContext, attr.getCollection(), binaryValue, null, null);
                    } else {
                        ArrayList<IBinaryFile> temp = new ArrayList<IBinaryFile>();
                        temp.add(binaryValue);
                        _application.showImage(mContext, temp, binaryValue, null, null);
                    }
                } catch (Exception ez) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.galleryErr) + ez.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        };
        // Handles the row action button whose tag holds its list position. Pressing a button on a
        // different row drops the highlight from the previously selected quantity view before the
        // selection moves; the text-selected flag is always reset before the external listener is
        // called.
        mInnerActionButtonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Integer position = (Integer) view.getTag();
                if (mActionButtonListener != null && position != null) {
                    if (mSelectedPosition != position.intValue()) {
                        // Jezeli pozycja danej komorki zostala zmieniona to nalezy
                        // zresetowac stan komorki modyfikowanej
                        if (mLastQunatityViewSelected != null) {
                            mLastQunatityViewSelected.setSelected(false);
                            final Spannable spann = (Spannable)mLastQunatityViewSelected.getText();
                            spann.removeSpan(mBackgroundColorSpan);
                            mLastQunatityViewSelected = null;
                        }
                        mSelectedPosition = position.intValue();
                    }
                    mCurrentQuantityTextSelected = false;
                    mActionButtonListener.onClick(position.intValue());
                }
            }
        };

        mDocumentModel = documentModel;
        mActionTextClickListener = actionTextClick;
        try {
            mDocumentDetailService = new DocumentDetailService(mDocumentModel.getDocument());
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        mContext = activity;
        mInflater = activity.getLayoutInflater();
        _application = Application.getInstance().getApplication();
        // The index table starts one slot larger than the model count; setSpecification only
        // reallocates when it is too small.
        allDetails = documentModel.getmDetails();
        mIndexesLength = documentModel.getCount();
        mIndexes = new int[mIndexesLength + 1];
        // Inicjalizacja komparatora
        mCollator = Collator.getInstance(Locale.getDefault());
        // PRIMARY strength makes every sort and the name search ignore case and accents.
        mCollator.setStrength(Collator.PRIMARY);

        mExistsDetailSpec = new DocumentDetailModelExistsDetailSpecification(mDocumentModel);

        // Aplikowala specyfikacj domyslna
        setSpecification(null, true);

        mBackgroundColorSpan = new BackgroundColorSpan(SELECTION_BACKGROUND_COLOR);
        try
        {
            Integer decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            mDecimalPlaces = decPlaces != null ? decPlaces : 2;
        } catch(Exception e) {
            mDecimalPlaces = 2;
        }
        _showVerificationStatusImage = mDocumentModel.getDocument().isDocumentForVerify();

        // Holds the raw detail-view parameter; stays null for document types outside the switch,
        // leaving _dynamicTextInfo null unless a variant sets it below.
        Integer _showDynamicInfoMag = null;
        // Trade documents read their own parameter and default to the warehouse name; warehouse
        // and order documents read another and default to the catalogue index. The default is used
        // both when the parameter is missing and when reading it throws.
        switch (DocumentType.getType(mDocumentModel.getDocument().getType())) {
            case Faktura:
            case Paragon:
                try
                {
                    _showDynamicInfoMag = ParameterManager.getInteger(ParameterType.TradeDocumentDetailView);
                    if (_showDynamicInfoMag == null) {
                        // domyślnie
                        _dynamicTextInfo = DynamicValueText.WarehouseName;
                    }
                } catch(Exception e) {
                    if (_showDynamicInfoMag == null) {
                        // domyślnie
                        _dynamicTextInfo = DynamicValueText.WarehouseName;
                    }
                }
                break;
            case Su:
            case Wz:
            case REM:
            case RW:
            case PW:
            case PZ:
            case Mw:
            case RO:
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
                try
                {
                    _showDynamicInfoMag = ParameterManager.getInteger(ParameterType.OrderAndWarehouseDocumentDetailView);
                    if (_showDynamicInfoMag == null) {
                        // domyślnie
                        _dynamicTextInfo = DynamicValueText.CatalogIndex;
                    }
                } catch(Exception e) {
                    if (_showDynamicInfoMag == null) {
                        // domyślnie
                        _dynamicTextInfo = DynamicValueText.CatalogIndex;
                    }
                }
                break;
        }
        // The stocktaking variant ignores the parameter and always shows the catalogue index.
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
            _dynamicTextInfo = DynamicValueText.CatalogIndex;
        } else if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
            _dynamicTextInfo = DynamicValueText.CatalogIndex;
            if (_showDynamicInfoMag != null) {
                // Each decimal digit of the parameter picks a field by code: the digit equal to
                // the first character sets the primary line, one equal to the second sets the
                // secondary. For 41 the primary is WarehouseName and the secondary CatalogIndex;
                // for 44 both digits match the first character, so only the primary is set. Digits
                // with no code give null from fromCode.
                for (char c : _showDynamicInfoMag.toString().toCharArray()) {
                    int b =Character.getNumericValue(c);

                        if (c == _showDynamicInfoMag.toString().charAt(0))
                            _dynamicTextInfo = DynamicValueText.fromCode(b);
                        else if (c == _showDynamicInfoMag.toString().charAt(1))
                            _dynamicTextInfoSecondary = DynamicValueText.fromCode(b);
                    }
            }
        } else {
            // Same digit decoding as above, without the catalogue-index default.
            if (_showDynamicInfoMag != null) {
                for (char c : _showDynamicInfoMag.toString().toCharArray()) {
                    int b = Character.getNumericValue(c);
                    if (c == _showDynamicInfoMag.toString().charAt(0))
                        _dynamicTextInfo = DynamicValueText.fromCode(b);
                    else if (c == _showDynamicInfoMag.toString().charAt(1))
                        _dynamicTextInfoSecondary = DynamicValueText.fromCode(b);
                }
            }
        }
        _showDiscountInfo = ParameterManager.getBoolean(ParameterType.ShowDiscountViewOnDocumentDetail,false);
        _showStockOnPositions = ParameterManager.getBoolean(ParameterType.ShowStockOnPositions_ON_OFF,true);
        try {
            // Codes 1 to 4 select NET_GROSS, NET, GROSS, EMPTY; any other value keeps the
            // NET_GROSS default.
            Integer _showPriceView = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if (_showPriceView != null) {
                if (_showPriceView.equals(1))
                    _priceViewInfo = PriceView.NET_GROSS;
                else if (_showPriceView.equals(2))
                    _priceViewInfo = PriceView.NET;
                else if (_showPriceView.equals(3))
                    _priceViewInfo = PriceView.GROSS;
                else if (_showPriceView.equals(4))
                    _priceViewInfo = PriceView.EMPTY;
            }
        }
        catch (Exception e) {
            // When the price-view parameter cannot be read, the same 1 to 4 mapping is applied to
            // the detail-view parameter value instead.
            e.printStackTrace();
            if (_showDynamicInfoMag != null) {
                if (_showDynamicInfoMag.equals(1))
                    _priceViewInfo = PriceView.NET_GROSS;
                else if (_showDynamicInfoMag.equals(2))
                    _priceViewInfo = PriceView.NET;
                else if (_showDynamicInfoMag.equals(3))
                    _priceViewInfo = PriceView.GROSS;
                else if (_showDynamicInfoMag.equals(4))
                    _priceViewInfo = PriceView.EMPTY;
            }
        }
        // Runs last so it overrides whatever the parameters chose for this variant.
        if(Variant.getVariant()  == ApplicationVariant.MobileStocktakingBest) {
            //w mobilnej inwentaryzacji ZAWSZE ukryte
            _priceViewInfo = PriceView.EMPTY;
            _showStockOnPositions = false;
        }
    }

    /**
     * Selects the row and lets a repeated selection of the same row toggle the quantity highlight.
     */
    public void selectRow(View view, int position) {
        selectRow(view, position, true);
    }

    /**
     * Reads the list position that getView stored in the action button tag of the row's
     * ViewHolder.
     */
    public int getPosition(final View view) {
        ViewHolder holder = null;
        Integer position = null;
        if (view != null) {
            holder = (ViewHolder)view.getTag();
            if (holder != null) {
                position = (Integer)(holder.actionButton.getTag());
            }
        }
        return position;
    }

    /**
     * Moves the selection to the given row and decides whether its quantity text is highlighted.
     * Re-selecting the same row with allowToggle flips the highlight: getSpanFlags returns 0 when
     * the span is not attached, so an unhighlighted text becomes highlighted. Selecting a new row
     * highlights it only when toggling is allowed and the text is non-empty; getView passes false
     * so rebinding never turns the highlight on.
     */
    public void selectRow(final View view, int position, final boolean allowToggle) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        final TextView tvQuantity = viewHolder.quantity;
        final Spannable text = (Spannable)tvQuantity.getText();

        // The previous row's view is cleared only when it is a different view, because the shared
        // span can be attached to one text at a time.
        if (mLastQunatityViewSelected != null && (mLastQunatityViewSelected != tvQuantity)) {
            mLastQunatityViewSelected.setSelected(false);
            final Spannable lastSpann = (Spannable)mLastQunatityViewSelected.getText();
            lastSpann.removeSpan(mBackgroundColorSpan);
        }

        if (mSelectedPosition == position) {
            if (allowToggle) {
                // Jezeli zaznaczenie bylo tekstu to zmieniamy
                // na przeciwstawne
                mCurrentQuantityTextSelected = text.getSpanFlags(mBackgroundColorSpan) == 0;
            }
        } else {
            mCurrentQuantityTextSelected = allowToggle && text.length() > 0;
        }
        if (mCurrentQuantityTextSelected) {
            if (text.length() > 0) {
                text.setSpan(mBackgroundColorSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        } else {
            text.removeSpan(mBackgroundColorSpan);
        }
        // Setting the same Spannable again makes the view redraw with the changed span.
        tvQuantity.setText(text);

        tvQuantity.setSelected(true);
        mSelectedPosition = position;
        mLastQunatityViewSelected = tvQuantity;
    }

    /**
     * Light mode only hides the action button in each row; everything else comes from the main
     * constructor.
     */
    public DocumentDetailsListAdapter(final Activity activity, DocumentModel documentModel,
                                      OnActionTextClickListener actionTextClick, boolean lightMode) {
        this(activity, documentModel, actionTextClick);
        this._lightMode = lightMode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // Number of rows passing the current filter, not the model size.
        return mIndexesLength;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // The returned model is obtained from the document model; getView returns it with
        // mDocumentModel.free when done.
        return mDocumentModel.getDocumentDetailModel(mIndexes[position]);
    }

    /**
     * Zwraca indeks w modelu dokumentu, dla którego dokonywane bedzie pobranie danych
     *
     * @param position
     * @return
     */
    public int getIndex(int position) {
        return mIndexes[position];
    }

    public Product getItemAsProduct(int position) {
        return mDocumentModel.getDocumentDetailModelProduct(mIndexes[position]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        // Positions outside the index table give -1 instead of throwing; the id is the model
        // index, not a database id.
        return (position < mIndexes.length) ? mIndexes[position] : -1;
    }

    /**
     * Finds the list position for an encoded id: a negative value is a saved detail id negated, a
     * non-negative value is a product unique id for a line not yet saved. For -17 the loop looks
     * for the detail with id 17; for 42 it looks for a product whose unique id is 42. Returns -1
     * when nothing matches; findProductsByBarcode produces ids in this form.
     */
    public int getPosition(int documentDetailId) {
        int productUniqueId = -1;
        int documentDetailIdForPosition = -1;
        int position = -1;

        if (documentDetailId >= 0) {
            //unikalne identyfikator produktu dla pozycji ktorych jeszcze nie ma w dokumencie
            productUniqueId = documentDetailId;
        }

        if (documentDetailId < 0) {
            // id documentdetail dla istniejacych pozycji dokumentu
            documentDetailIdForPosition = -documentDetailId;
        }

        // Stops at the first match, so with duplicates the earliest list position wins.
        for (int i = 0; position == -1 && i < mIndexesLength; i++) {
            DocumentDetailModel documentDetailModel = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
            if (documentDetailModel.hasDocumentDetail() && (documentDetailIdForPosition > -1)) {

                // A saved line without an id is treated as id -1, which never equals a searched
                // id.
                int currentDocumentDetailId = documentDetailModel.getDocumentDetail().getDocumentDetailId()!=null?documentDetailModel.getDocumentDetail().getDocumentDetailId():-1;
                if(currentDocumentDetailId == documentDetailIdForPosition)
                    position = i;
            } else {
                if (productUniqueId > -1 && documentDetailModel.getProduct().getUniqueId() == productUniqueId)
                    position = i;
            }
        }
        return position;
    }

    /**
     * Collects every list position whose product id matches; a product may appear on several
     * lines, and the result is empty when none does.
     */
    public List<Integer> getProductPositions(final int productId)
    {
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < mIndexesLength; i++)
        {
            if(mDocumentModel.getDocumentDetailModel(mIndexes[i]).getProduct().getProductId() == productId)
                result.add(i);
        }

        return result;
    }

    /**
     * Like getPosition(int) but also checks the unit, so the same product in different units
     * resolves to the right line. With getCurrentUnit set, only the line's own unit is compared;
     * otherwise the line unit is used, falling back to the product's base unit when the line has
     * none. For documents in KReceivedForEdit status a line also matches by unit plus barcode
     * product id, or by the product's sale unit plus that id.
     */
    public int getPosition(int documentDetailId, int unitId, boolean getCurrentUnit, Barcode barcode) {
        int productUniqueId = -1;
        int documentDetailIdForPosition = -1;
        int position = -1;

        if (documentDetailId >= 0) {
            //unikalne identyfikator produktu dla pozycji ktorych jeszcze nie ma w dokumencie
            productUniqueId = documentDetailId;
        }

        if (documentDetailId < 0) {
            // id documentdetail dla istniejacych pozycji dokumentu
            documentDetailIdForPosition = -documentDetailId;
        }
        // Any exception during the scan, such as a missing barcode or unit, gives -1, the same as
        // not found.
        try {
            for (int i = 0; position == -1 && i < mIndexesLength; i++) {
                DocumentDetailModel documentDetailModel = mDocumentModel.getDocumentDetailModel(mIndexes[i]);
                if (documentDetailModel.hasDocumentDetail() && (documentDetailIdForPosition > -1) && (documentDetailModel.getDocumentDetail().getDocumentDetailId()!=null)) {
                    if (documentDetailModel.getDocumentDetail().getDocumentDetailId() == documentDetailIdForPosition)
                        position = i;
                } else {
                    if (productUniqueId > -1 && documentDetailModel.getProduct().getUniqueId() == productUniqueId || ((mDocumentModel.getDocument().getStatus()==DocumentStatus.KReceivedForEdit.getValue()) && documentDetailModel.getDocumentDetail().getUnitId()==unitId && Objects.equals(documentDetailModel.getDocumentDetail().getProductUniqueId(), barcode.getProductId()))) {
                        if (getCurrentUnit) {   // pobieramy jednostkę jaka juz znajduje sie na pozycji
                            if (documentDetailModel.getDocumentDetail().getUnitId() == unitId) {
                                position = i;
                            }}
                        else {// dla pozostałych z jednostki pomiaru
                            if(documentDetailModel.getDocumentDetail().getUnitId() != null){
                                if (documentDetailModel.getDocumentDetail().getUnitId() == unitId) {
                                    position = i;
                                }
                            }
                            else if (documentDetailModel.getProduct().getUnit().getUnitId() == unitId) {
                                position = i;
                            }
                        }

                    }
                    else if (mDocumentModel.getDocument().getStatus()==DocumentStatus.KReceivedForEdit.getValue()) {
                        //szukana jednostka sprzedazy produktu
                        if (documentDetailModel.getProduct().getSaleUnit().getUnitId() == unitId && Objects.equals(documentDetailModel.getDocumentDetail().getProductUniqueId(), barcode.getProductId())) {
                                position = i;
                        }
                    }
                }
            }
        } catch (Exception e) {
            return -1;
        }

        return position;
    }


        /*
         * (non-Javadoc)
         * 
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Binds one row. The view is inflated and its ViewHolder built only when no recycled view
        // is given; afterwards every field is reset or rewritten, because a recycled row still
        // carries the previous product's text, visibility, listeners and tags.
        View view = null;
        ViewHolder viewHolder = null;
        boolean hideGrossPriceColumn = false;
        boolean hideStockColumn = false;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.document_detail_list_row, null);
            viewHolder = new ViewHolder();
            viewHolder.topSpacer = (TextView)view.findViewById(R.id.textViewTopSpacer);
            viewHolder.productName = (TextView)view.findViewById(R.id.textViewProductName);
            viewHolder.location = (TextView)view.findViewById(R.id.textViewLocation);
            viewHolder.netPrice = (TextView)view.findViewById(R.id.textViewProductNetPrice);
            viewHolder.grossPrice = (TextView)view.findViewById(R.id.textViewProductGrossPrice);
            viewHolder.dynamicValue = (TextView)view.findViewById(R.id.textViewProductWarehouseName);
            viewHolder.dynamicValueSecondary = (TextView)view.findViewById(R.id.textViewProductWarehouseNameSecondary);
            viewHolder.quantity = (TextView)view.findViewById(R.id.editTextQuantity);
            viewHolder.unit = (TextView)view.findViewById(R.id.textViewUnit);
            viewHolder.stock = (TextView)view.findViewById(R.id.textViewWarehouseStock);
            viewHolder.discount = (TextView)view.findViewById(R.id.textViewDiscount);
            viewHolder.statusImage = (ImageView)view.findViewById(R.id.imageViewStatus);
            viewHolder.baseQuantity = (TextView)view.findViewById(R.id.textViewBaseQuantity);
            viewHolder.productTypeImage = (ImageView)view.findViewById(R.id.imageViewProduct);
            ImageView typeImage = viewHolder.productTypeImage;
            viewHolder.productTypeImageWidth = typeImage.getLayoutParams().width;
            viewHolder.productTypeImageHeight = typeImage.getLayoutParams().height;
            viewHolder.productTypeImagePadding = new int[] {typeImage.getPaddingLeft(), typeImage.getPaddingTop(), typeImage.getPaddingRight(), typeImage.getPaddingBottom()};
            viewHolder.separatorImage = (ImageView)view.findViewById(R.id.imageViewLineSeparator);
            viewHolder.actionButton = (ImageView)view.findViewById(R.id.imageViewActionButton);
            viewHolder.actionText = (TextView)view.findViewById(ZallaTia.Data.R.id.action_text);
            viewHolder.actionButton.setOnClickListener(mInnerActionButtonClickListener);
            viewHolder.quantityIn = (TextView)view.findViewById(R.id.labelTextQuantityIn);
            viewHolder.quantityOut = (TextView)view.findViewById(R.id.labelTextQuantityOut);

            // The gross column is never hidden with GONE here, only flagged, so the end of getView
            // can make it INVISIBLE and keep the column widths aligned across rows.
            if(_priceViewInfo != PriceView.EMPTY) {
                if (_priceViewInfo == PriceView.GROSS) {
                    viewHolder.netPrice.setVisibility(View.GONE);
                } else if (_priceViewInfo == PriceView.NET)
                    hideGrossPriceColumn = true;
            } else
            {
                viewHolder.netPrice.setVisibility(View.GONE);
                hideGrossPriceColumn = true;
            }
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder)view.getTag();
        }
        setupRowBackground(DEFAULT_ROW_BACKGROUND_COLOR, position, view);
        viewHolder.topSpacer.setHeight(0);
        viewHolder.actionButton.setPadding(viewHolder.actionButton.getPaddingLeft(), ROW_TOP_PADDING,
                viewHolder.actionButton.getPaddingRight(), viewHolder.actionButton.getPaddingBottom());
        viewHolder.separatorImage.setPadding(viewHolder.separatorImage.getPaddingLeft(), ROW_TOP_PADDING, viewHolder.separatorImage.getPaddingRight(),
                viewHolder.separatorImage.getPaddingBottom());

        // The product may be missing for a model; the row is then returned with only the
        // background and padding updated.
        DocumentDetailModel detail = (DocumentDetailModel)getItem(position);
        final Product product = detail.getProduct();
        final DocumentDetail documentDetail = detail.getDocumentDetail();
        if (product == null) {
            return view;
        }
        // Quantity entered by the user, parsed with the decimal comma turned into a point; an
        // unparsable or missing text leaves zero.
        BigDecimal userQuantity = BigDecimal.ZERO;
        if (detail.hasDocumentDetail()) {
            try {
                userQuantity = new BigDecimal(documentDetail.getUserQuantityText().replace(',','.'));
            } catch (Exception e) {
                //nie przejmuj sie
            }
        }

        // Cached answer to whether the product has related products; null means it has not been
        // looked up yet, and the lookup only starts from the text watcher.
        Boolean relationExists = relationExistsCache.get(product.getProductId());

        // Sprawdzenie relacji produktu na podstawie pamieci podrecznej
        boolean isDocForWerify = mDocumentModel != null && mDocumentModel.getDocument().getStatus() == DocumentStatus.KReceivedForEdit.getValue();
        // Action text needs a known relation, a positive quantity and a non-deposit product. RO
        // documents are skipped in the else branch because their rows always show the action text,
        // set further down.
        if(!isDocForWerify && relationExists != null && relationExists && userQuantity.compareTo(BigDecimal.ZERO) > 0 && product.getProductType() != ProductTypeType.Deposit.getValue()){
            viewHolder.actionText.setVisibility(View.VISIBLE);
        } else if(mDocumentModel.getDocument().getType() != DocumentType.RO.getValue())
            viewHolder.actionText.setVisibility(View.GONE);

        // Obsluga aktualizacji danych w czasie wpisywanego ilosci
        if (viewHolder.quantityTextWatcher != null) {
            // The old watcher must go before the text is set, otherwise setting this row's
            // quantity would fire the watcher of the product the view showed before.
            viewHolder.quantity.removeTextChangedListener(viewHolder.quantityTextWatcher);
        }

        mBuilder.setLength(0);
        if(detail.hasDocumentDetail())
            mBuilder.append(documentDetail.getUserQuantityText());
        // Quantity is shown with a decimal comma, e.g. "2.5" becomes "2,5"; the watcher turns it
        // back before parsing.
        viewHolder.quantity.setText(mBuilder.toString().replace(".", ","));

        final ViewHolder viewHolder2 = viewHolder;
        final boolean isDocForWerify2 = isDocForWerify;

        // Reacts to the user typing a quantity: a non-numeric or non-positive value hides the
        // action text (outside RO). A positive value refreshes the packaging labels and shows the
        // action text when the product has relations, looking the relation up in the background
        // the first time.
        viewHolder.quantityTextWatcher = new TextWatcher(){
            @Override
            public void afterTextChanged(Editable text) {
                BigDecimal userQuantity;
                try{
                    userQuantity = new BigDecimal(text.toString().replace(',','.'));
                } catch(Exception e) {
                    if(mDocumentModel.getDocument().getType() != DocumentType.RO.getValue())
                        viewHolder2.actionText.setVisibility(View.GONE);
                    return;
                }
                if(userQuantity.compareTo(BigDecimal.ZERO) <= 0 && mDocumentModel.getDocument().getType() != DocumentType.RO.getValue()) {
                    viewHolder2.actionText.setVisibility(View.GONE);
                    return;
                }
                //ladowanie paczkowań
                if(mDocumentModel.getDocument().getType() != DocumentType.RO.getValue())
                    reloadPackagings(viewHolder2, documentDetail);

                Boolean relationExists = relationExistsCache.get(product.getProductId());
                if(relationExists != null) {
                    if(!isDocForWerify2 && relationExists && product.getProductType() != ProductTypeType.Deposit.getValue()){
                        viewHolder2.actionText.setVisibility(View.VISIBLE);
                    } else if(mDocumentModel.getDocument().getType() != DocumentType.RO.getValue())
                        viewHolder2.actionText.setVisibility(View.GONE);
                }else{
                    // The repository call runs off the UI thread; a failure leaves the cache empty
                    // so the next edit tries again.
                    backgroundExecutor.execute(() -> {
                        boolean anyRelationExists = false;
                        try {
                            anyRelationExists = prRepo.isAnyRelationExists(product.getProductId());
                        } catch (LibraryException e) {
                            e.printStackTrace();
                            return;
                        }
                        relationExistsCache.put(product.getProductId(), anyRelationExists);
                        if(mDocumentModel.getDocument().getType() != DocumentType.RO.getValue()) {
                            final boolean finalAnyRelationExists = anyRelationExists;
                            // Views may only be touched on the main thread, so the result is
                            // posted there. The boundPosition check drops the result when the view
                            // has since been recycled for another row.
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (viewHolder2.boundPosition == position) {
                                                /* sprawdz czy produkt to atrybut*/
                                    if (!isDocForWerify2 && finalAnyRelationExists && userQuantity.compareTo(BigDecimal.ZERO) > 0 && product.getProductType() != ProductTypeType.Deposit.getValue()) {
                                        viewHolder2.actionText.setVisibility(View.VISIBLE);
                                    } else if (mDocumentModel.getDocument().getType() != DocumentType.RO.getValue())
                                        viewHolder2.actionText.setVisibility(View.GONE);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {}
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {}
        };
        viewHolder.quantity.addTextChangedListener(viewHolder.quantityTextWatcher);

        // Przypisuje pozycje
        viewHolder.actionButton.setTag(position);
        viewHolder.actionText.setTag(position);
        // Recorded so background results can tell whether this holder still shows the same
        // position.
        viewHolder.boundPosition = position;
        // Reports the action text tap with its list position and the product id; the listener is
        // replaced on each bind so it always captures the current product.
        viewHolder.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            //Akcja dodatkowa powiązana z pozycją
                if (mActionTextClickListener != null) {
                    int pos = (Integer) v.getTag();
                    try {
                        mActionTextClickListener.onActionTextClick(pos, product.getProductId());
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            }
        });

        if (isDocForWerify) //Atrybut na dok weryfikacyjnym nieobsługiwany
        {
            viewHolder.actionText.setVisibility(View.GONE);
        }

        mBuilder.setLength(0);
        mBuilder.append(product.getFullNameWithParameterCheck());
        viewHolder.productName.setText(mBuilder.toString());
        viewHolder.productName.setVisibility(View.VISIBLE);
        viewHolder.location.setVisibility(View.VISIBLE);
        // Visibility of these fields is reset to visible on every bind; the empty-text checks near
        // the end hide the ones that end up blank.
        viewHolder.netPrice.setVisibility(View.VISIBLE);
        viewHolder.dynamicValue.setVisibility(View.VISIBLE);
        viewHolder.dynamicValueSecondary.setVisibility(View.VISIBLE);
        // Ustawianie obrazka typu produktu
        if (product.hasProductType()) {
            switch (product.getProductType()) {
                case 1:
                    viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_services);
                    break;
                case 2:
                    viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_packages);
                    break;
                case 5:
                    viewHolder.productTypeImage.setImageResource(R.drawable.depositbottle);
                    break;
                case 0:
                    viewHolder.productTypeImage.setImageResource(R.drawable.ico_header_product);
                    break;
            }
        }

        Price price = null;
        double stock = 0;
        //format::: dostepny / lok
        try{
            // A thumbnail replaces the type icon at a fixed scaled size and becomes clickable;
            // without one the size and padding saved in the ViewHolder are restored, so a recycled
            // view does not keep another product's thumbnail settings.
            Bitmap b = mDocumentDetailService.getThumbnailBitmap(product);
            if(b!=null){
                viewHolder.productTypeImage.setPadding(ROW_LEFT_PADDING,0,0,0);
                viewHolder.productTypeImage.setImageBitmap(b);
                viewHolder.productTypeImage.getLayoutParams().width = viewHolder.productTypeImage.getLayoutParams().height =  DisplayMeasure.getInstance().scalePixelLength(50);
                viewHolder.productTypeImage.setOnClickListener(_onClickImage);
                viewHolder.productTypeImage.setTag(product);
            } else {
                int[] pad = viewHolder.productTypeImagePadding;
                viewHolder.productTypeImage.setPadding(pad[0], pad[1], pad[2], pad[3]);
                viewHolder.productTypeImage.getLayoutParams().width = viewHolder.productTypeImageWidth;
                viewHolder.productTypeImage.getLayoutParams().height = viewHolder.productTypeImageHeight;
                viewHolder.productTypeImage.setOnClickListener(null);
                viewHolder.productTypeImage.setTag(null);
            }
            // For saved lines with a quantity, the first quantity seen for a product id is
            // recorded in ListProduct and reused on later binds. If product 7 is first bound with
            // quantity 3 and later edited to 5, prepareData still receives 3.0 until
            // updateDetailList swaps the list. New lines are prepared with 0.0.
            this.userQuantity =0.0;
            if(documentDetail.getUserQuantity() != null && documentDetail.getState() != EntityState.New){
                FindProductIndexInList = -1;
               for (int i = 0; i < ListProduct.size(); i++)
               {   if(ListProduct.get(i).productid== product.getProductId())
               {
                   FindProductIndexInList = i;
                   break;
               }
               }
                if (FindProductIndexInList == -1)
                           {
                               ProductItem productItem = new ProductItem();
                               productItem.productid =product.getProductId();
                               productItem.userquantity =documentDetail.getUserQuantity().doubleValue();
                               ListProduct.add(productItem);
                               FindProductIndexInList = ListProduct.size()-1;
                           }

                this.userQuantity = ListProduct.get(FindProductIndexInList).userquantity;
            }
            // Loads price, unit and stock for this line into the service; the getters used below
            // read from it, so this call must come first.
            mDocumentDetailService.prepareData(detail, this.userQuantity);
            final String currencySign = mDocumentModel.getCurrencySign();

            price = mDocumentDetailService.getPrice();
            // Foreign-currency lines get their currency prices rounded half up to two places, e.g.
            // 12.346 becomes 12.35; PLN lines have them cleared.
            if(!FinancialDocument.isPLN(mDocumentModel.getDocument().getCurrencySymbol()))
            {
                BigDecimal bdCurNetPrice = (new BigDecimal(price.getCurrencyNetPrice(), MathContext.DECIMAL128)).setScale(2, RoundingMode.HALF_UP);
                BigDecimal bdCurGrossPrice = (new BigDecimal(price.getCurrencyGrossPrice(), MathContext.DECIMAL128)).setScale(2, RoundingMode.HALF_UP);

                documentDetail.setCurrencyPrices(bdCurNetPrice, bdCurGrossPrice, null, null);
            }
            else
                documentDetail.setCurrencyPrices(null, null,null,null);

            String currLocaliz = "";
            // Location path is shown only in the storekeeper variant and only for goods, not
            // services or deposits; the selected row recomputes its path so a location just
            // changed there is shown.
            if(Variant.getVariant() == ApplicationVariant.MobileStorekeeper && product.getProductType()!= ProductTypeType.Service.getValue() && product.getProductType()!= ProductTypeType.Deposit.getValue()) {
                currLocaliz = product.getLocationTreePath();
                if(position==mSelectedPosition)
                    currLocaliz = getItemAsProduct(mSelectedPosition).updateLocationTreePath();
                viewHolder.location.setText(currLocaliz);

                // Tapping the location opens the product warehouse card on its location tab,
                // passing product ids and the list position through the application's container
                // data.
                if(Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("ProductIndexClickable", true)){
                    viewHolder.location.setOnClickListener(v -> {
                        WaproMobileApplication app = (WaproMobileApplication) mContext.getApplication();
                        EntityData entityData = new EntityData();
                        Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
                        entityData.setValue(entity, "ProductUniqueId", product.getUniqueId());
                        entityData.setValue(entity, "ProductId", product.getProductId());
                        entityData.setValue(entity, "LocationTabPage", 1);
                        entityData.setValue(entity, "Position", position);
                        app.addContainerData(WindowType.ProductCard.getValue(), entityData);
                        Intent intent = new Intent(app, ProductWarehouseCardActivity.class);
                        _application.getCurrentActivity().startActivityForResult(intent, 10);
                    });
                }
            }
            // A blank or missing path shows the "no location assigned" text instead.
            if(Variant.getVariant() == ApplicationVariant.MobileStorekeeper && (Objects.equals(currLocaliz, "") || currLocaliz == null) && (product.getProductType()!= ProductTypeType.Service.getValue() && product.getProductType()!= ProductTypeType.Deposit.getValue())){
                viewHolder.location.setText(R.string.brak_przypisanej_lokalizacji);
            }
            // Location stays hidden unless locations are enabled and the variant is the
            // storekeeper.
            int enableLocations = ParameterManager.getInteger(ParameterType.EnableLocations, 0);
            if(enableLocations == 0 || Variant.getVariant()!= ApplicationVariant.MobileStorekeeper)
                viewHolder.location.setVisibility(View.GONE);

            // Each price line reads "label value zł", with " / currency value" added for documents
            // in another currency. NET_GROSS fills both columns and returns the price object to
            // the service.
            if(_priceViewInfo == PriceView.NET_GROSS){
                price = mDocumentDetailService.getPrice();
                mBuilder.setLength(0);
                mBuilder.append(mContext.getResources().getString(R.string.CNettoDS)).append(ValueFormatter.getStringValue(Double.valueOf(price.getNetPrice()), "C")).append(" zł");
                if (!currencySign.equals("PLN")) {
                    mBuilder.append(" / ").append(currencySign).append(" ").append(ValueFormatter.getStringValue(Double.valueOf(price.getCurrencyNetPrice()), "C"));
                }
                viewHolder.netPrice.setText(mBuilder.toString());
                viewHolder.netPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));

                mBuilder.setLength(0);
                mBuilder.append(mContext.getResources().getString(R.string.CBruttoDS)).append(ValueFormatter.getStringValue(Double.valueOf(price.getGrossPrice()), "C")).append(" zł");
                if (!currencySign.equals("PLN")) {
                    mBuilder.append(" / ").append(currencySign).append(" ").append(ValueFormatter.getStringValue(Double.valueOf(price.getCurrencyGrossPrice()), "C"));
                }
                viewHolder.grossPrice.setText(mBuilder.toString());
                viewHolder.grossPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
                mDocumentDetailService.free(price);
            }
            else if(_priceViewInfo == PriceView.EMPTY){
                hideGrossPriceColumn = true;
            } else {
                // Single-price views fill only one column: GROSS writes the gross text, NET writes
                // the net text and flags the gross column to be hidden.
                price = mDocumentDetailService.getPrice();
                mBuilder.setLength(0);
                if(_priceViewInfo == PriceView.GROSS){
                    mBuilder.append(mContext.getResources().getString(R.string.CBruttoDS)).append(ValueFormatter.getStringValue(Double.valueOf(price.getGrossPrice()),"C")).append(" zł");
                    if(!currencySign.equals("PLN")){
                        mBuilder.append(" / ").append(currencySign).append(" ").append(ValueFormatter.getStringValue(Double.valueOf(price.getCurrencyGrossPrice()), "C"));
                    }
                    viewHolder.grossPrice.setText(mBuilder.toString());
                } else{
                    hideGrossPriceColumn = true;
                    mBuilder.append(mContext.getResources().getString(R.string.CNettoDS)).append(ValueFormatter.getStringValue(Double.valueOf(price.getNetPrice()), "C")).append(" zł");
                    if(!currencySign.equals("PLN")){
                        mBuilder.append(" / ").append(currencySign).append(" ").append(ValueFormatter.getStringValue(Double.valueOf(price.getCurrencyNetPrice()), "C"));
                    }
                    viewHolder.netPrice.setText(mBuilder.toString());
                }
                viewHolder.grossPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
                viewHolder.netPrice.setTextColor(getItemColor(product, ColoredColumn.PRICE));
            }
            viewHolder.dynamicValue.setText(prepareDynamicValueText(product));
            viewHolder.dynamicValueSecondary.setText(prepareDynamicValueSecondaryText(product));
            // The secondary text is never null, so this shows the view; an empty text is hidden
            // later by the empty-text check.
            viewHolder.dynamicValueSecondary.setVisibility(prepareDynamicValueSecondaryText(product) != null ? View.VISIBLE : View.GONE);

            // Tapping the info line opens the product card; the barcode tab is requested when
            // CustomerContactNeeded is 1.
            if(Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("ProductIndexClickable", true)){
                viewHolder.dynamicValue.setOnClickListener(v -> {
                    WaproMobileApplication app = (WaproMobileApplication) mContext.getApplication();
                    EntityData entityData = new EntityData();
                    Entity entity = new Entity(EntityType.ProductWarehouse.getValue());
                    entityData.setValue(entity, "ProductUniqueId", product.getUniqueId());
                    entityData.setValue(entity, "ProductId", product.getProductId());
                    if(ParameterManager.getInteger(ParameterType.CustomerContactNeeded, 0)==1)
                        entityData.setValue(entity, "BarcodesTabPage", 1);
                    entityData.setValue(entity, "Position", position);
                    app.addContainerData(WindowType.ProductCard.getValue(), entityData);
                    Intent intent = new Intent(app, ProductWarehouseCardActivity.class);
                    _application.getCurrentActivity().startActivityForResult(intent, 10);
                });
            }

            mBuilder.setLength(0);
            // Discount is stored in percent and divided by 100 before "P" formatting, so 15
            // becomes 0.15 and is shown as a percentage.
            if(_showDiscountInfo){
                if(documentDetail.getDiscount() != null)
                     mBuilder.append(ValueFormatter.getStringValue(documentDetail.getDiscount().divide(new BigDecimal(100), MathContext.DECIMAL128), "P"));
                viewHolder.discount.setText(mBuilder.toString());
            }
            else
                viewHolder.discount.setText("");

            MeasureUnit unit = mDocumentDetailService.getUnit();

            mBuilder.setLength(0);
            // Services (type 1) get no stock line. Others show "d. available / s. local", each
            // passed through SysUtils.zaokr with mDecimalPlaces, formatted with %f and stripped of
            // trailing zeros.
            if(product.getProductType() != 1)
            {
                stock = mDocumentDetailService.getAvailableStock();
                EntityState state = documentDetail.getUserQuantity()!= null ? documentDetail.getState() : EntityState.New;
                double localStock = mDocumentDetailService.getLocalStock();
                mBuilder.append("d. ").append(Conversion.trimTrailingZeros(String.format(Locale.getDefault(),"%f", SysUtils.zaokr(stock, mDecimalPlaces)))).append(" / s. ").append(Conversion.trimTrailingZeros(String.format(Locale.getDefault(),"%f", SysUtils.zaokr(localStock, mDecimalPlaces))));
            }

            if(_showStockOnPositions) {
                viewHolder.stock.setTextColor(getItemColor(product,ColoredColumn.STOCK));
                hideStockColumn = false;
                viewHolder.stock.setText(mBuilder.toString());
            } else
                hideStockColumn = true;

            mBuilder.setLength(0);

            // Unit name from the detail if the service has one, else the product's current unit
            // with dots removed.
            if(unit!=null)
                mBuilder.append(unit.getName());
            else if(mDocumentDetailService.getCurrentProductUnit() != null && mDocumentDetailService.getCurrentProductUnit().getName() != null) {
                mBuilder.append(mDocumentDetailService.getCurrentProductUnit().getName().replace(".", ""));
            }
            viewHolder.unit.setText(mBuilder.toString());
        } catch(Exception e){
            ExceptionHandler.handleException(e);
        }
        // Verification rows compare the entered quantity with the base quantity, both divided by
        // the conversion rate in the same way, so equal quantities always match. A match shows
        // the check icon and clears the flag. A
        // zero quantity shows the question icon, and any other mismatch shows the red warning.
        if(_showVerificationStatusImage && detail.hasDocumentDetail()) {
            viewHolder.statusImage.setVisibility(View.VISIBLE);
            // A missing base quantity is stored as zero so the division below always has a value.
            if(documentDetail.getBaseQuantity() == null)
                documentDetail.setBaseQuantity(new BigDecimal(BigInteger.ZERO));

            BigDecimal baseQuant = documentDetail.getBaseQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128);
            viewHolder.baseQuantity.setText(Conversion.trimTrailingZeros(baseQuant.toPlainString()));
            BigDecimal quant = documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128);
            if(quant.compareTo(baseQuant) == 0){
                viewHolder.statusImage.setImageResource(R.drawable.ico_action_check);
                try{
                    documentDetail.setisFlag(false);
                }catch(Exception e){}
            }
            else{
                if(documentDetail.getQuantity().compareTo(BigDecimal.ZERO) == 0){
                    viewHolder.statusImage.setImageResource(R.drawable.ico_action_question);
                    try{
                        documentDetail.setisFlag(true);
                    }catch(Exception e){}
                }
                else{
                    try{
                        documentDetail.setisFlag(true);
                    }catch(Exception e){}
                    viewHolder.statusImage.setImageResource(R.drawable.ico_action_warning_red);
                    //jeszcze dla czytelności wiadomość
                    if(mSelectedPosition == position) {
                        String msg = "";
                        if (quant.compareTo(baseQuant) < 0)
                            msg = mContext.getResources().getString(R.string.werifyErrorTxt);
                        else if (quant.compareTo(baseQuant) > 0)
                            msg = mContext.getResources().getString(R.string.werifyErrorTxt2);
                        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
        else{
            viewHolder.statusImage.setVisibility(View.GONE);
            viewHolder.baseQuantity.setText("");
        }

        // Returns the model obtained by getItem at the start of this method.
        mDocumentModel.free(detail);

        // The recycled view still holds the selection of another position, so the selection is
        // dropped and listeners are told.
        if(mLastQunatityViewSelected != null && mLastQunatityViewSelected == viewHolder.quantity){
            if(mSelectedPosition > -1 && mSelectedPosition != position){
                mSelectedPosition = -1;
                mLastQunatityViewSelected = null;
                if (mClearSelectedItemListener != null) {
                    mClearSelectedItemListener.onClear();
                }
            }
        }

        // Re-applies the selection without toggling so a selected row keeps its highlight across
        // rebinds; any other row has the shared span removed.
        if(mSelectedPosition > -1 && mSelectedPosition == position && position < mIndexes.length){
            selectRow(view, mSelectedPosition, false);
            if(mSelectItemListener!= null)
                mSelectItemListener.onSelect(position);
        } else{
            viewHolder.quantity.setSelected(false);
            final Spannable lastSpann = (Spannable)viewHolder.quantity.getText();
            lastSpann.removeSpan(mBackgroundColorSpan);
        }

        if(viewHolder.productName !=null && viewHolder.productName.getText().toString().isEmpty())
            viewHolder.productName.setVisibility(View.GONE);
        if(viewHolder.location !=null && viewHolder.location.getText().toString().isEmpty())
            viewHolder.location.setVisibility(View.GONE);
        if(viewHolder.netPrice !=null && viewHolder.netPrice.getText().toString().isEmpty())
            viewHolder.netPrice.setVisibility(View.GONE);
        if(viewHolder.grossPrice !=null && viewHolder.grossPrice.getText().toString().isEmpty())
            hideGrossPriceColumn = true;
        if(viewHolder.dynamicValue !=null && viewHolder.dynamicValue.getText().toString().isEmpty())
            viewHolder.dynamicValue.setVisibility(View.GONE);
        if(viewHolder.dynamicValueSecondary !=null && viewHolder.dynamicValueSecondary.getText().toString().isEmpty())
            viewHolder.dynamicValueSecondary.setVisibility(View.GONE);

        // The shown discount is kept only when its digits are non-zero: "15,00 %" strips to "1500"
        // and stays visible, while "0,00 %" strips to "000" and is hidden; text that still fails
        // to parse counts as zero.
        if(viewHolder.discount !=null) {
            String discVal = viewHolder.discount.getText().toString();
            if(discVal.isEmpty())
                viewHolder.discount.setVisibility(View.GONE);
            else {
                discVal= discVal.replace("%", "").replace(".", "").replace(",", "").trim();

                int number;
                try {
                    number = discVal.isEmpty() ? 0 : Integer.parseInt(discVal);
                } catch (NumberFormatException e) {
                    number = 0;
                }
                if(number != 0)
                    viewHolder.discount.setVisibility(View.VISIBLE);
                else
                    viewHolder.discount.setVisibility(View.GONE);
            }
        }

        // Deposits drop the gross and stock columns entirely; otherwise a hidden column is made
        // INVISIBLE, which keeps its space so columns line up with rows that show it.
        if(product.getProductType() == ProductTypeType.Deposit.getValue())
            viewHolder.grossPrice.setVisibility(View.GONE);
        else if(hideGrossPriceColumn)
            viewHolder.grossPrice.setVisibility(View.INVISIBLE);
        else
            viewHolder.grossPrice.setVisibility(View.VISIBLE);

        if(product.getProductType() == ProductTypeType.Deposit.getValue())
            viewHolder.stock.setVisibility(View.GONE);
        else if(hideStockColumn)
            viewHolder.stock.setVisibility(View.INVISIBLE);
        else
            viewHolder.stock.setVisibility(View.VISIBLE);

        // Storekeeper REM documents hide stock while HideStocksOnREM is true, its default.
        if(ParameterManager.getBoolean(ParameterType.HideStocksOnREM, true)==true && Variant.getVariant() == ApplicationVariant.MobileStorekeeper && mDocumentModel.getDocument().getType()== DocumentType.REM.getValue())
            viewHolder.stock.setVisibility(View.GONE);

        if(Variant.getVariant() == ApplicationVariant.MobileStocktakingBest || Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
            viewHolder.grossPrice.setVisibility(View.GONE);

        // Only RO documents show the packaging in and out counts, and their action text always
        // shows and is relabelled to open details.
        if (mDocumentModel.getDocument().getType() != DocumentType.RO.getValue()) {
            viewHolder.quantityIn.setVisibility(View.GONE);
            viewHolder.quantityOut.setVisibility(View.GONE);
        }
        else {
            viewHolder.quantityIn.setVisibility(View.VISIBLE);
            viewHolder.quantityOut.setVisibility(View.VISIBLE);
            viewHolder.actionText.setVisibility(View.VISIBLE);
            viewHolder.actionText.setText(R.string.Details);
            reloadPackagings(viewHolder, documentDetail);
        }
        if (_lightMode) {
            viewHolder.actionButton.setVisibility(View.GONE);
        } else {
            viewHolder.actionButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Formats packaging in and out counts for the row labels. Values with a positive scale lose
     * trailing zeros, e.g. 2.500 becomes 2.5; toPlainString avoids exponent notation in either
     * case.
     */
    private void reloadPackagings(final ViewHolder viewHolder2, DocumentDetail documentDetail2) {
        BigDecimal quantityIn;
        if(documentDetail2.getPackagingIn().scale()<=0)
            quantityIn = documentDetail2.getPackagingIn();
        else
            quantityIn = documentDetail2.getPackagingIn().stripTrailingZeros();
        BigDecimal quantityOut;
        if(documentDetail2.getPackagingOut().scale()<=0)
            quantityOut = documentDetail2.getPackagingOut();
        else
            quantityOut = documentDetail2.getPackagingOut().stripTrailingZeros();
        String quantityInLabel = Application.getInstance().getApplication().getResources().getString(R.string.quantityIn) + ": " + quantityIn.toPlainString();
        String quantityOutLabel = Application.getInstance().getApplication().getResources().getString(R.string.quantityOut) + ": " + quantityOut.toPlainString();
        viewHolder2.quantityIn.setText(quantityInLabel);
        viewHolder2.quantityOut.setText(quantityOutLabel);
    }

    /**
     * Przyjmuje za argument obiekt produktu i zwraca jego:
     * - indeks katalogowy
     * - indeks handlowy
     * - lokalizacja
     * - nazwa magazynu z którego dokonywana jest realizacja
     * - barcode
     * - ostatnia cena dla klienta
     *
     *  Zwraca odpowiedni zapis w formie tekstu z zależności od ustawień parametru.
     *
     * @param product
     * @return
     */
    private String prepareDynamicValueText(final Product product) {
        // Returns the product field chosen by the primary info setting, or an empty string when
        // the setting is null or a customer price is asked for on a document with no customer.
        // Codes 6 and 7 are passed to the price query for the two last-customer-price kinds.
        String dynamicValueText = "";

        if(_dynamicTextInfo == DynamicValueText.CatalogIndex){
            dynamicValueText = product.getCatalogIndex();
        }
        else if(_dynamicTextInfo == DynamicValueText.TradeIndex){
            dynamicValueText = product.getTradeIndex();
        }
        else if(_dynamicTextInfo == DynamicValueText.Location){
            dynamicValueText = product.getLocalisation();
        }
        else if(_dynamicTextInfo == DynamicValueText.WarehouseName){
            dynamicValueText = product.getWarehouse().getName();
        }
        else if(_dynamicTextInfo == DynamicValueText.Barcode){
            dynamicValueText = getFirstBarcode(product);
        } else if(_dynamicTextInfo == DynamicValueText.LastCustomerPriceMag && mDocumentModel.getDocument().getCustomerId() != null){
            dynamicValueText = getLastCustomerPrice(product, mDocumentModel.getDocument().getCustomerId(), 6);
        } else if(_dynamicTextInfo == DynamicValueText.LastCustomerPriceMob && mDocumentModel.getDocument().getCustomerId() != null) {
            dynamicValueText = getLastCustomerPrice(product, mDocumentModel.getDocument().getCustomerId(), 7);
        }

        return dynamicValueText;
    }

    /**
     * Same choice as prepareDynamicValueText, driven by the secondary setting; usually empty
     * because the secondary is set only from a two-digit parameter.
     */
    private String prepareDynamicValueSecondaryText(final Product product) {
        String dynamicValueText = "";
        if(_dynamicTextInfoSecondary == DynamicValueText.Location){
            dynamicValueText = product.getLocalisation();
        }
        else if(_dynamicTextInfoSecondary == DynamicValueText.CatalogIndex){
            dynamicValueText = product.getCatalogIndex();
        }
        else if(_dynamicTextInfoSecondary == DynamicValueText.TradeIndex){
            dynamicValueText = product.getTradeIndex();
        }
        else if(_dynamicTextInfoSecondary == DynamicValueText.WarehouseName){
            dynamicValueText = product.getWarehouse().getName();
        }
        else if(_dynamicTextInfoSecondary == DynamicValueText.Barcode){
            dynamicValueText = getFirstBarcode(product);
        } else if(_dynamicTextInfoSecondary == DynamicValueText.LastCustomerPriceMag && mDocumentModel.getDocument().getCustomerId() != null){
            dynamicValueText = getLastCustomerPrice(product, mDocumentModel.getDocument().getCustomerId(), 6);
        } else if(_dynamicTextInfoSecondary == DynamicValueText.LastCustomerPriceMob && mDocumentModel.getDocument().getCustomerId() != null) {
            dynamicValueText = getLastCustomerPrice(product, mDocumentModel.getDocument().getCustomerId(), 7);
        }
        return dynamicValueText;
    }

    /**
     * Builds "Os. c. " plus the repository's text, using the product unique id when positive and
     * the product id otherwise. " zł" is added for PLN documents unless the text contains "brak";
     * any failure gives an empty string.
     */
    private String getLastCustomerPrice(final Product product, final Integer customerId, int priceType) {
        String lastCustPriceVal = "";
        Integer prodID = product.getUniqueId() > 0?product.getUniqueId() : product.getProductId();
        try {
            String priceText ="Os. c. " + _priceRepo.getLastCustPriceText(customerId, prodID, _par59Val, priceType);
            if(!priceText.contains("brak"))
                priceText += mDocumentModel.getCurrencySign().equals("PLN")?" zł":"";
            lastCustPriceVal = priceText;
        } catch (Exception e) {

        }
        return lastCustPriceVal;
    }

    /**
     * Barcodes are stored separated by ";". One or two codes show the first; three or more show
     * the first followed by "...". For "111;222;333" the result is "111...", for "111;222" it is
     * "111".
     */
    private String getFirstBarcode(final Product product) {
        String barcodes = "";
        String[] barcodesTable = product.getBarcode().split(";");
        if(barcodesTable.length>0){
            if(barcodesTable.length>2)
                barcodes = barcodesTable[0]+"...";
            else
                barcodes = barcodesTable[0];
        }
        return barcodes;
    }


    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getViewTypeCount()
     */
    @Override
    public int getViewTypeCount() {
        return ITEM_VIEW_TYPE_COUNT;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemViewType(int)
     */
    @Override
    public int getItemViewType(int position) {
        return DETAIL_ITEM_VIEW_TYPE;
    }

    /**
     * Czysci listę danych
     *
     */
    public void clear() {
        // Clears the model and empties the visible list; the index table keeps its size for reuse.
        try {
            mDocumentModel.clear();
            mIndexesLength = 0;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Sets the position only; highlight state and the selected view are left as they are.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

    /**
     * Zwraca wiersz zaznaczony podsc edycji
     *
     * @return
     */
    public TextView getSelectedQuantityView() {
        return mLastQunatityViewSelected;
    }

    /**
     * Ustawia interfejs dla nasluchu klikniecia przycisku {@link ImageView} znajdujacego sie
     * wewnatrz row'a
     *
     * @param listener
     */
    public void setActionButtonListener(ActionButtonListener listener) {
        mActionButtonListener = listener;
    }

    /**
     * Ustawia interfejs dla nasluchu zaznaczenia danego rekordu
     *
     * @param listener
     */
    public void setSelectItemListener(SelectItemListener listener)
    {
        mSelectItemListener = listener;
    }

    public void setClearSelectedItemListener(ClearSelectedItemListener listener) {
        mClearSelectedItemListener = listener;
    }

    /**
     * Sprawdza czy aktualnie zaznaczony wiersz ma zaznaczony parametr ilosci
     *
     * @return
     */
    public boolean isCurrentQuantityTextSelected() {
        return mCurrentQuantityTextSelected;
    }

    /**
     * Zmienia flage zaznaczenia tekstu ilosci jedynie przy jej czyszczeniu
     */
    public void setTextSelected(boolean selected) {

        // Only clearing is honoured; turning the highlight on happens through selectRow.
        if (!selected) {
            mCurrentQuantityTextSelected = selected;
        }
    }

    public Specification<DocumentDetailModel> getSpecification() {
        return mCurrentSpecification;
    }

    /**
     * Zapisuje indeks danych dla przekazanej pozycji
     * @param indexToWrite
     * @param positionToWrite
     * @param updateSelected
     * @param notify
     */
    private void updateDataSourcePosition(long indexToWrite, int positionToWrite, boolean updateSelected, boolean notify){
            // Out-of-range positions skip the write but still move the selection and notify when
            // asked.
            if (positionToWrite > -1 && positionToWrite < mIndexes.length) {
                mIndexes[positionToWrite] = (int)indexToWrite;
            }
            if (updateSelected) {
                mSelectedPosition = positionToWrite;
            }

            if(notify)
                notifyDataSetChanged();
    }
    //Updatuje tablicę wskaźników tylko dla przekazanej pozycji, która zazwyczaj jest pozycją zaznaczoną.
    public void updateDataSourcePosition(long indexToWrite, int positionToWrite){
        updateDataSourcePosition(indexToWrite, positionToWrite, true, true);
    }

    /**
     * Filters without remembering the specification, so refresh() returns to the last stored
     * filter.
     */
    public void setSearchSpecification(Specification<DocumentDetailModel> specification)
    {
        setSpecification(specification, false);
    }
    /**
     * Metoda odpowiada za filtrowanie listy zgodnie z przekazana specyfikacja
     * @param currentSpecification
     */
    public void setSpecification(Specification<DocumentDetailModel> currentSpecification) {
        setSpecification(currentSpecification, true);
    }

    /**
     * Rebuilds the index table from scratch over the whole model: each model passing the combined
     * specification is appended in model order. With five models of which 0, 2 and 3 pass,
     * mIndexes starts with 0, 2, 3 and mIndexesLength is 3. Any earlier sort is lost.
     */
    public void setSpecification(Specification<DocumentDetailModel> currentSpecification, boolean skipCacheSpec)
    {
        final int count = mDocumentModel.getCount();
        mIndexesLength = 0;
        // The table only grows, never shrinks, so spare slots from a larger earlier model stay in
        // place.
        if (mIndexes.length < count) {
            mIndexes = new int[count];
        }
        // Bazowa specyfikacja dla detali
        Specification<DocumentDetailModel> baseSpecification = mExistsDetailSpec;
        if (currentSpecification != null) {
            baseSpecification = mExistsDetailSpec.and(currentSpecification);
        }
        for (int index = 0; index < count; index++) {
            DocumentDetailModel documentDetailModel = mDocumentModel.getDocumentDetailModel(index);
            if (baseSpecification.isSatisfiedBy(documentDetailModel)) {
                mIndexes[mIndexesLength] = index;
                mIndexesLength++;
            }
            // Each model is returned right after the test, so the scan holds no models.
            mDocumentModel.free(documentDetailModel);
        }
        if(skipCacheSpec)
            mCurrentSpecification = currentSpecification;
    }

    /**
     * Sorts the visible part of the index table by full product name. The comparator receives
     * model indexes, not positions. sortFieldId and sortDirection are stored for
     * findDisplayItemPositionByName.
     */
    public void sortByName(final boolean asc)
    {
        if (mIndexesLength > 0)
        {
            sortFieldId = 1;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            // Missing or empty names are replaced by a sentinel so they collate last in both
            // directions: "z..." sorts after letters ascending, and "0" sorts first before the
            // result is negated for descending.
            final String compPattern = asc ? "zzzzzzzzzzzzzzzz" : "0";
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    String lhsName = null;
                    String rhsName = null;

                    if (lProduct != null) {
                        lhsName = lProduct.getFullNameWithParameterCheck() != null && !Objects.equals(lProduct.getFullNameWithParameterCheck(), "")? lProduct.getFullNameWithParameterCheck() : compPattern;
                    }
                    if (rProduct != null) {
                        rhsName = rProduct.getFullNameWithParameterCheck() != null && !Objects.equals(rProduct.getFullNameWithParameterCheck(), "")? rProduct.getFullNameWithParameterCheck() : compPattern;
                    }

                    if (lhsName == null) {
                        lhsName = compPattern;
                    }

                    if (rhsName == null) {
                        rhsName = compPattern;
                    }

                    int result =  mCollator.compare(lhsName, rhsName);
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by catalogue index; field code 2 for the name search.
     */
    public void sortByCatalogIndex(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 2;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    int result =  mCollator.compare(lProduct.getCatalogIndex(), rProduct.getCatalogIndex());
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by trade index; field code 3 for the name search.
     */
    public void sortByTradeIndex(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 3;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    int result =  mCollator.compare(lProduct.getTradeIndex(), rProduct.getTradeIndex());
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by producer index, treating a missing one as empty so it sorts first ascending; field
     * code 8.
     */
    public void sortByProducerIndex(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 8;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    int result =  mCollator.compare(lProduct.getProducerIndex() != null ? lProduct.getProducerIndex() : "", rProduct.getProducerIndex() != null ? rProduct.getProducerIndex() : "");
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Compares the primary info text followed by the product name, so rows sort by whatever field
     * the info line shows and then by name. With the warehouse shown, "Main"+"Apple" sorts before
     * "Main"+"Bread".
     */
    public void sortByWarehouse(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 4;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    String compareStringLhs = prepareDynamicValueText(lProduct) + lProduct.getName();
                    String compareStringRhs = prepareDynamicValueText(rProduct) + rProduct.getName();
                    int result = mCollator.compare(compareStringLhs, compareStringRhs);
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by the product's location field; field code 5.
     */
    public void sortByLocation(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 5;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs)
                {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    int result =  mCollator.compare(lProduct.getLocalisation(), rProduct.getLocalisation());
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by location tree path. An empty path takes the same last-place sentinel as the name
     * sort, while a null path compares as empty and therefore sorts first ascending.
     */
    public void sortByDynamicLocation(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 7;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            final String compPattern = asc ? "zzzzzzzzzzzzzzzz" : "0";
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator() {
                @Override
                public int compare(int lhs, int rhs) {
                    Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                    Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                    String lhsPath = lProduct.getLocationTreePath();
                    lhsPath = !Objects.equals(lhsPath,"") ? lProduct.getLocationTreePath() : compPattern;
                    String rhsPath = rProduct.getLocationTreePath();
                    rhsPath = !Objects.equals(rhsPath,"") ?  rProduct.getLocationTreePath() : compPattern;

                    int result =  mCollator.compare(lhsPath == null?"" : lhsPath, rhsPath == null?"" : rhsPath);
                    return asc ? result : -result;
                }
            });
        }
    }

    /**
     * Sorts by document line order; field code 6.
     */
    public void sortByDocumentPosition(final boolean asc) {
        if (mIndexesLength > 0)
        {
            sortFieldId = 6;
            sortDirection = asc ? SortDirection.Ascending : SortDirection.Descending;
            ArraysEx.sort(mIndexes, 0, mIndexesLength, new IntComparator()
            {
                @Override
                public int compare(int lhs, int rhs) throws Exception {
                    int ret = 0;
                    DocumentDetailModel lDocumentDetailModel = mDocumentModel.getDocumentDetailModel(lhs);
                    DocumentDetailModel rDocumentDetailModel = mDocumentModel.getDocumentDetailModel(rhs);

                    // Saved lines are ordered by their numeric detail id, in the chosen direction.
                    // An unsaved line, which has no id, always follows a saved one in either
                    // direction, because those branches ignore asc.
                    if (lDocumentDetailModel.getDocumentDetail().getDocumentDetailId()!= null && rDocumentDetailModel.getDocumentDetail().getDocumentDetailId()!= null)
                    {
                        int result = Integer.compare(lDocumentDetailModel.getDocumentDetail().getDocumentDetailId(),
                                rDocumentDetailModel.getDocumentDetail().getDocumentDetailId());
                        return asc ? result : -result;
                    }
                    else if(lDocumentDetailModel.getDocumentDetail().getDocumentDetailId()!= null && rDocumentDetailModel.getDocumentDetail().getDocumentDetailId()== null)
                    {
                        //nowa pozycja ma być na końcu listy:
                        return -1;
                    }

                    else if(lDocumentDetailModel.getDocumentDetail().getDocumentDetailId()== null && rDocumentDetailModel.getDocumentDetail().getDocumentDetailId()!= null)
                    {
                        //nowa pozycja ma być na końcu listy:
                        return 1;
                    }

                    else if(lDocumentDetailModel.getDocumentDetail().getDocumentDetailId()== null && rDocumentDetailModel.getDocumentDetail().getDocumentDetailId()== null)
                    {
                        // Two unsaved lines are ordered by the field chosen in
                        // DocumentDetailSortMode (default 1), honouring the direction. The default
                        // branch compares warehouse name followed by product id, e.g. "Main12"
                        // against "Main7". When the mode cannot be read the pair compares equal.
                        Product lProduct = mDocumentModel.getDocumentDetailModelProduct(lhs);
                        Product rProduct = mDocumentModel.getDocumentDetailModelProduct(rhs);
                        Integer sortParam = null;
                        try
                        {
                            sortParam = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode, 1);
                        }
                        catch (Exception e)
                        {
                            ExceptionHandler.handleException(e);
                        }
                        int result = 0;

                        if (sortParam != null)
                        {
                            switch (DocumentDetailSortMode.getSortMode(sortParam))
                            {
                                case Alphabetically:
                                    result = mCollator.compare(lProduct.getFullNameWithParameterCheck(), rProduct.getFullNameWithParameterCheck());
                                    return asc ? result : -result;

                                case TradeIndex:
                                    result = mCollator.compare(lProduct.getTradeIndex(), rProduct.getTradeIndex());
                                    return asc ? result : -result;

                                case CatalogIndex:
                                    result = mCollator.compare(lProduct.getCatalogIndex(), rProduct.getCatalogIndex());
                                    return asc ? result : -result;

                                case IndexProducer:
                                    result = mCollator.compare(lProduct.getProducerIndex(), rProduct.getProducerIndex());
                                    return asc ? result : -result;

                                case Location:
                                    result = mCollator.compare(lProduct.getLocalisation(), rProduct.getLocalisation());
                                    return asc ? result : -result;

                                default:
                                    result = mCollator.compare(lProduct.getWarehouse().getName() + lProduct.getProductId(), rProduct.getWarehouse().getName() + rProduct.getProductId());
                                    return asc ? result : -result;
                            }
                        }
                    }

                    return ret;
                }
            });
        }
    }
 /**
  * Exposes the live per-product quantity list used in getView; callers that change it change what
  * the adapter passes to prepareData.
  */
 public  ArrayList<ProductItem> getList(){
     return ListProduct;
 }

    ArrayList<ProductItem> ListProduct= new ArrayList<ProductItem>();

    /**
     * Quantity recorded for a product id the first time a saved line for it is bound.
     */
    public static class ProductItem {
        int productid;
        double userquantity;
        ProductItem(){}

        public ProductItem(int productid, double userquantity) {
            this.productid = productid;
            this.userquantity = userquantity;
        }

    }

    /**
     * Quantity passed to prepareData for the row being bound; reset to 0.0 on each bind.
     */
    double userQuantity = 0.0;

    /**
     * Swaps in a new quantity list, sizes the index table to it and re-filters with no
     * specification, which also clears the stored filter.
     */
    public void updateDetailList(ArrayList<ProductItem> ListProduct2) {
        ListProduct =ListProduct2;
        mIndexes = new int[ListProduct.size()];
        mIndexesLength = ListProduct.size();
        setSpecification(null);
    }
    /**
     * Index of the bound product in ListProduct; scratch state for getView.
     */
    int FindProductIndexInList=-1;
    /**
     * Number of lines in the document itself, counted regardless of the filter.
     */
    public int lastDocumentPosition() {
        return  mDocumentModel.getDocument().getDocumentDetailsList().size();
    }

    public DocumentModel getmDocumentModel() {
        return mDocumentModel;
    }

    public void refresh()
    {
        // Re-runs the stored filter, dropping any search filter and any sort order.
        setSpecification(mCurrentSpecification);
    }

    /**
     * Drops all selection state without touching views; a row still showing the highlight keeps it
     * until rebound.
     */
    public void clearSelectedPosition()
    {
        mSelectedPosition = -1;
        mLastQunatityViewSelected = null;
        mCurrentQuantityTextSelected = false;
    }
    private enum ColoredColumn{
        PRICE, STOCK;
    }
    /**
     * Price text turns a fixed colour when the service reports a promotional price for the line
     * prepared last. Stock text turns one colour when the maximum is exceeded and another when the
     * minimum is, the maximum checked first; otherwise the default resource colour is used.
     */
    private int getItemColor(final Product product, final ColoredColumn coloredColumn)
    {
        int color = mContext.getResources().getColor(R.color.otherLevelColor);
        switch(coloredColumn){
            case PRICE:
                CalculatedPriceType priceType = mDocumentDetailService.getPriceType();
                if(priceType == CalculatedPriceType.PricePromotional)
                    color = 0xFFFF00FF;
                break;
            case STOCK:
                if(product.MaximumStockExceeded())
                    color = 0xFF008000;
                else if(product.MinimumStockExceeded())
                    color = 0xFFFF0000;
                break;
        }
        return color;
    }

    /**
     * Finds the first visible row whose sorted field starts at or past a letter. Only the first
     * character of the value, uppercased, is compared with prefixEnd by the collator: ascending
     * returns the first row whose letter is at or after it, descending the first at or before it.
     * Rows sorted by name "Apple", "Banana", "Mango" with prefixEnd "M" give 2. Returns null when
     * nothing qualifies.
     */
    @Override
    public Integer findDisplayItemPositionByName(String prefix, String prefixEnd)
    {
        int position = -1;

        for (int index = 0; index < mIndexesLength; ++index)
        {
            DocumentDetailModel model = mDocumentModel.getDocumentDetailModel(mIndexes[index]);
            Product product = model.getProduct();
            String value = null;
            // In the Softlab stocktaking variant an unsorted list searches by warehouse name
            // instead of product name.
            if (sortFieldId == 0 && Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                value = product.getWarehouse().getName();
            else
            switch (sortFieldId)
            {
                case 0: // Brak sortowania
                case 1:
                    value = product.getFullNameWithParameterCheck();
                    break;
                case 2: // Indeks katalogowy
                    value = product.getCatalogIndex();
                    break;
                case 3: // Indeks handlowy
                    value = product.getTradeIndex();
                    break;
                case 8:
                    value = product.getProducerIndex();
                    break;
                case 4: // Magazyn
                    value = product.getWarehouse().getName();
                    break;
                case 5: // Lokalizacja
                    value = product.getLocalisation();
                    break;
                case 7:
                    value = product.getLocationTreePath();
                    break;
                case 6: // Pozycja dokumentu
                    value = model.getDocumentDetail().getDocumentPos().toString();
                    break;
            }

            // Rows with an empty value are skipped.
            if (!Validate.isEmpty(value))
            {
                value = value.substring(0, 1).toUpperCase();
                boolean findIt = false;

                if (sortDirection == SortDirection.Ascending)
                {
                    if (mCollator.compare(value, prefixEnd) >= 0)
                    {
                        findIt = true;
                    }
                }
                else if (sortDirection == SortDirection.Descending)
                {
                    if (mCollator.compare(value, prefixEnd) <= 0)
                    {
                        findIt = true;
                    }
                }

                if (findIt)
                {
                    position = index;
                    break;
                }
            }
        }

        return (position == -1) ? null : position;
    }


    /**
     * Appends the encoded id of every visible row carrying the barcode: the negated detail id for
     * saved lines, the product unique id otherwise, the same form getPosition(int) reads. Both
     * sides are wrapped in ";" so only whole codes match: ";5901;12345;" contains ";12345;" but
     * not ";123;". A null or empty barcode finds nothing.
     */
    public boolean findProductsByBarcode(String barcode, List<Integer> specialPositions)
    {
        boolean found = false;
        if(barcode != null && barcode.length() > 0)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(";").append(barcode).append(";");
            String seekBarcode = builder.toString();
            for (int index = 0; index < mIndexesLength; ++index)
            {
                DocumentDetailModel model = mDocumentModel.getDocumentDetailModel(mIndexes[index]);
                Product product = model.getProduct();
                builder.setLength(0);
                builder.append(";").append(product.getBarcode()).append(";");

                if(builder.toString().contains(seekBarcode)){
                    int id = (model.hasDocumentDetail() && model.getDocumentDetail().getDocumentDetailId() != null)? -model.getDocumentDetail().getDocumentDetailId() : product.getUniqueId();
                    specialPositions.add(id);
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Same whole-code match as findProductsByBarcode, stopping at the first row, then turns the
     * encoded id back into a list position; -1 when nothing matches.
     */
    public int getPositionByBarcode(String barcode)
    {
        int position = -1;
        boolean found = false;
        if(barcode != null && barcode.length() > 0)
        {
            StringBuilder builder = new StringBuilder();
            builder.append(";").append(barcode).append(";");
            String seekBarcode = builder.toString();
            for (int index = 0; index < mIndexesLength; ++index)
            {
                DocumentDetailModel model = mDocumentModel.getDocumentDetailModel(mIndexes[index]);
                Product product = model.getProduct();
                builder.setLength(0);
                builder.append(";").append(product.getBarcode()).append(";");

                if(builder.toString().contains(seekBarcode)){
                    position = (model.hasDocumentDetail() && model.getDocumentDetail().getDocumentDetailId() != null)? -model.getDocumentDetail().getDocumentDetailId() : product.getUniqueId();
                    found = true;
                    break;
                }
            }
        }
        return found ? getPosition(position) : -1;
    }
    /**
     * Marks one row with a distinct background and rebinds the list; -1 removes the mark.
     */
    public void setMarkedPosition(int position) {
        markedPosition = position;
        notifyDataSetChanged();
    }

    public int getMarkedPosition () {
        return markedPosition;
    }

    private int markedPosition = -1;




    /**
     * Called on every bind so a recycled view loses the marked colour when it is rebound to
     * another row.
     */
    private void setupRowBackground(final int defaultRowBackgroundColor, final int position, final View view) {
        int rowColor = defaultRowBackgroundColor;
        if (markedPosition != -1 && markedPosition == position) {
            rowColor = ColorManager.BackgroundMarkedRowColor;
        }
        view.setBackground(createRowBackgroundDrawable(new ColorDrawable(rowColor), null));
    }

    /**
     * A StateListDrawable uses the first state set that matches, so the pressed-and-not-focused
     * entry is listed before the catch-all empty set.
     */
    private Drawable createRowBackgroundDrawable(Drawable normalStateBackgroundDrawable, Drawable pressedStateBackgroundDrawable) {
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused }, pressedStateBackgroundDrawable);
        bg.addState(new int[] {}, normalStateBackgroundDrawable);
        return bg;
    }

    /**
     * Cached views of one row, kept in the row's tag. The original size and padding of the type
     * icon are saved at inflation so getView can restore them after a thumbnail was shown;
     * boundPosition lets background results detect that the view was recycled.
     */
    public static final class ViewHolder {
        public TextView topSpacer;
        public TextView productName;
        public TextView location;
        public TextView netPrice;
        public TextView grossPrice;
        public TextView dynamicValue;
        public TextView dynamicValueSecondary;
        public TextView quantity;
        public TextView unit;
        public TextView stock;
        public TextView discount;
        public ImageView statusImage;
        public TextView baseQuantity;
        public ImageView productTypeImage;
        public ImageView separatorImage;
        public ImageView actionButton;
        public TextView actionText;
        public TextWatcher quantityTextWatcher;
        public TextView quantityIn;
        public TextView quantityOut;
        public int boundPosition = -1;
        public int productTypeImageWidth;
        public int productTypeImageHeight;
        public int[] productTypeImagePadding;
    }

    /**
     * Set at construction from whether the document is for verification; enables the base-quantity
     * comparison in each row.
     */
    private boolean _showVerificationStatusImage;

    /**
     * Fields the info lines can show; each code is the digit used in the detail-view parameter.
     */
    private enum DynamicValueText{
        CatalogIndex(1),
        TradeIndex(2),
        Location(3),
        WarehouseName(4),
        Barcode(5),
        LastCustomerPriceMag(6),
        LastCustomerPriceMob(7);

        private final int value;

        DynamicValueText(int value) {
            this.value = value;
        }
        public int getValue(){
            return value;
        }

        /**
         * Linear search by code; codes without a value, such as 0 or 9, give null, and the info
         * line then stays empty.
         */
        public static DynamicValueText fromCode(int code) {
            for (DynamicValueText d : values())
                if (d.value == code)
                    return d;
            return null;
        }

    }
    private ProductRepository prRepo;
    /**
     * Field code of the last sort, 0 when unsorted; read by findDisplayItemPositionByName to know
     * which product field to search.
     */
    private int sortFieldId = 0;
    private SortDirection sortDirection = SortDirection.Ascending;
}
