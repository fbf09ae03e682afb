/*
 * Presents one document as a single indexed list. Positions below the product count map to catalog
 * products, and the positions after them map to the document's existing detail lines. setLists or
 * setDetailsList must run before any lookup: they build the product map keyed by unique id, and
 * refresh() caches the two list sizes that all the index math uses. getDocumentDetailModel turns a
 * position into a DocumentDetailModel, taken from a bounded pool except in the MobileStorekeeper
 * variant, and callers hand pooled objects back through free. addDocumentDetail and clear keep the
 * cached sizes in step with the document.
 */
package pl.zallatia.android.opt.domain.model;

import ZallaTia.Common.Exception.ExceptionHandler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.zallatia.android.opt.domain.pool.DocumentDetailModelPoolFactory;
import pl.zallatia.android.opt.infrastructure.Pool;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.location.Location;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;

public class DocumentModel {

    /**
     * Size limit handed to the detail-model pool when it is built.
     */
    private final static int MAX_DOCUMENT_DETAILS_MODEL = 20;
    /**
     * Read once when the class is initialized, so the variant is fixed for every instance.
     */
    private final static boolean isMobileStorekeeper = Variant.getVariant() == ApplicationVariant.MobileStorekeeper;

    private List<Product> mProducts = null;
    private List<DocumentDetail> mDetails = null;
    /**
     * The cached sizes change only in refresh, addDocumentDetail and clear, and every position
     * lookup relies on them.
     */
    private int mProductsSize = 0;
    private int mDetailsSize = 0;
    private Document mDocument;
    private final Pool<DocumentDetailModel> mDocumentDetailModelPool;
    private Location _location;
    /**
     * Maps a product unique id to its product; it is rebuilt on each setDetailsList call.
     */
    private Map<Integer, Product> mProductArray = null;

    public DocumentModel(Document document) {
        this.mDocument = document;
        this.mDocumentDetailModelPool = new Pool<>(new DocumentDetailModelPoolFactory(), MAX_DOCUMENT_DETAILS_MODEL);
    }


    public String getCurrencySign() {
        return mDocument.getCurrencySymbol();
    }

    public void setLists(List<Product> mProducts, List<DocumentDetail> mDetails) {
        this.mProducts = mProducts;
        setDetailsList(mDetails);

    }

    /**
     * Iterates mProducts, so products must already be set (as setLists does) or this throws. If
     * two products share a unique id, the later one wins in the map.
     */
    public void setDetailsList(List<DocumentDetail> mDetails) {
        this.mDetails = mDetails;

        mProductArray = new HashMap<Integer, Product>();
        for (Product mProduct : mProducts) {
            mProductArray.put(mProduct.getUniqueId(), mProduct);
        }

        refresh();
    }

    /**
     * Empties the caller's detail list itself, since mDetails holds that reference. Afterwards
     * mDetails is null, so refresh, addDocumentDetail and clearErrors fail until setDetailsList
     * runs again. Products are kept.
     */
    public void clear() throws Exception {
        if (mDetails != null) {
            mDetails.clear();
        }
        if (mProductArray != null) {
            mProductArray.clear();
        }
        mDetails = null;
        mProductArray = null;
        mProductsSize = 0;
        mDetailsSize = 0;
        mDocument.clearDocumentDetailsList();
        mDocument.calculateValue();
        mDocument.reloadWarehouse();
    }

    public List<Product> getProducts() {
        return mProducts;
    }

    public Map<Integer, Product> getmProductArray() {
        return mProductArray;
    }

    public void setmProductArray(Map<Integer, Product> mProductArray) {
        this.mProductArray = mProductArray;
    }

    public List<DocumentDetail> getmDetails() {
        return mDetails;
    }

    public Pool<DocumentDetailModel> getmDocumentDetailModelPool() {
        return mDocumentDetailModelPool;
    }

    public Document getDocument() {
        return mDocument;
    }

    /**
     * With 3 products and 2 details, only positions 3 and 4 give true.
     */
    public boolean hasDocumentDetail(int position) {
        return position >= mProductsSize && position < mProductsSize + mDetailsSize;
    }

    private Product getProduct(int i) {
        return mProductArray.get(i);
    }

    /**
     * Product rows get a model wrapping the product with an EMPTY detail and a unit chosen by the
     * DetailSaveMode parameter. Detail rows wrap the stored detail and its linked product. Any
     * other position gives the shared EMPTY model.
     */
    public DocumentDetailModel getDocumentDetailModel(final int position) {
        final int productIndex = getProductIndex(position);
        final int documentDetailIndex = getDocumentDetailIndex(position);

        DocumentDetailModel documentDetailModel;
        if (productIndex > -1) {
            if (isMobileStorekeeper) {
                documentDetailModel = new DocumentDetailModel();
            } else {
                documentDetailModel = mDocumentDetailModelPool.newObject();
            }

            Product product = mProducts.get(productIndex);
            documentDetailModel.setProduct(product);
            documentDetailModel.setDocumentDetail(DocumentDetail.EMPTY);
            // Stays 0 if reading the parameter throws, which leads to the sale/purchase unit
            // branch below.
            int detailSaveMode = 0;
            try {
                detailSaveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode, 0);

            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            TradeOperationType tradeOperationType = mDocument.getTradeOperationType();
            Integer unitId = null;
            // Modes 2 and 3 use the base unit. Mode 4 uses the sale unit for Sale and the base
            // unit otherwise. Mode 5 uses the base unit for Sale and the purchase unit otherwise.
            // Any other mode uses the sale unit for Sale and the purchase unit otherwise. If modes
            // 2 or 3 yield a null id, the last rule applies.
            if (detailSaveMode == 3 || detailSaveMode == 2) {
                unitId = product.getUnit().getUnitId();
            }

            if (unitId == null) {

                if (detailSaveMode == 4) {
                    if (tradeOperationType == TradeOperationType.Sale)
                        unitId = product.getSaleUnit().getUnitId();
                    else
                        unitId = product.getUnit().getUnitId();
                } else if (detailSaveMode == 5) {
                    if (tradeOperationType == TradeOperationType.Sale)
                        unitId = product.getUnit().getUnitId();
                    else
                        unitId = product.getPurchaseUnit().getUnitId();
                } else {
                    if (tradeOperationType == TradeOperationType.Sale)
                        unitId = product.getSaleUnit().getUnitId();
                    else
                        unitId = product.getPurchaseUnit().getUnitId();
                }
            }

            documentDetailModel.setUnitId(unitId);

            // The model-level location is applied only once one has been set.
            if (_location != null) {
                documentDetailModel.setLocation(_location);
            }
        } else if (documentDetailIndex > -1) {
            if (isMobileStorekeeper) {
                documentDetailModel = new DocumentDetailModel();
            } else {
                documentDetailModel = mDocumentDetailModelPool.newObject();
            }
            DocumentDetail documentDetail = mDetails.get(documentDetailIndex);
            documentDetailModel.setDocumentDetail(documentDetail);
            documentDetailModel.setProduct(documentDetail.getProductOpt());
            // Unit and location are cleared so values left on a reused pooled object don't carry
            // over to a detail row.
            documentDetailModel.setUnitId(null);
            documentDetailModel.setLocation(null);
        } else {
            // Out-of-range positions, such as any position at or past getCount(), land here.
            documentDetailModel = DocumentDetailModel.EMPTY;
        }

        documentDetailModel.setIndex(position);
        return documentDetailModel;
    }

    public Product getDocumentDetailModelProduct(final int position) {
        final int productIndex = getProductIndex(position);
        final int documentDetailIndex = getDocumentDetailIndex(position);

        if (productIndex > -1) {
            return mProducts.get(productIndex);
        } else if (documentDetailIndex > -1) {
            return mDetails.get(documentDetailIndex).getProductOpt();
        } else {
            return null;
        }
    }

    /**
     * True only for a product row whose product already has a non-duplicate detail in the list.
     * The EMPTY model and rows that already carry a detail give false.
     */
    public boolean existsDocumentDetail(DocumentDetailModel documentDetailModel) {
        if (documentDetailModel != DocumentDetailModel.EMPTY) {
            if (!documentDetailModel.hasDocumentDetail()) {
                Product product = documentDetailModel.getProduct();
                for (DocumentDetail documentDetail : mDetails) {
                    if (documentDetail != null) {
                        if (documentDetail.getProductUniqueId() != null && documentDetail.getProductUniqueId().intValue() == product.getUniqueId() && !documentDetail.isDuplicate())
                            return true;
                    }
                }
            }
        }
        return false;
    }

    public int getCount() {
        return mProductsSize + mDetailsSize;
    }

    public void free(DocumentDetailModel documentDetailModel) {
        mDocumentDetailModelPool.free(documentDetailModel);
    }

    /**
     * With 3 products, positions 0 to 2 return themselves and position 3 onward returns -1.
     */
    protected int getProductIndex(final int position) {
        return position >= mProductsSize ? -1 : position;
    }

    /**
     * With 3 products and 2 details, position 4 gives 1, while positions 2 and 5 give -1.
     */
    protected int getDocumentDetailIndex(final int position) {
        final int productsSize = mProductsSize, detailsSize = mDetailsSize;
        return position >= productsSize ? (position - productsSize < detailsSize ? position - productsSize : -1) : -1;
    }

    /**
     * The size is re-read from mDetails after the document adds the detail. If adding throws, the
     * error is handled and the position still comes from the current size. The return value is the
     * last position, so 3 products and 2 details give 4.
     */
    public int addDocumentDetail(DocumentDetail documentDetail, boolean withCalculateValue) {
        try {
            mDocument.addDetail(documentDetail, withCalculateValue);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        mDetailsSize = mDetails.size();
        refresh();
        return mProductsSize + mDetailsSize - 1;
    }

    /**
     * Links each detail to its product by unique id through the map. An id missing from the map
     * sets the product to null. The cached sizes are then updated.
     */
    public void refresh() {
        for (DocumentDetail documentDetail : mDetails) {
            if (documentDetail.getProductUniqueId() != null) {
                documentDetail.setProductOpt(getProduct(documentDetail.getProductUniqueId()));
            }
        }

        mProductsSize = mProducts.size();
        mDetailsSize = mDetails.size();
    }

    /**
     * Resets the flag on every detail; a null entry in the list would throw here.
     */
    public void clearErrors() throws Exception {
        for (DocumentDetail documentDetail : mDetails) {
            documentDetail.setisFlag(false);
        }
    }

    public Location getLocation() {
        return _location;
    }

    public void setLocation(Location location) {
        _location = location;
    }

}
