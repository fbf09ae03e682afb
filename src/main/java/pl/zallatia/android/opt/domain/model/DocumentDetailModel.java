/*
 * Holds one document line for display: the product, document detail, location, unit and list
 * position, plus a duplicate flag taken from the detail.
 */
package pl.zallatia.android.opt.domain.model;

import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.location.Location;

public class DocumentDetailModel {

    /**
     * Shared instance with every reference field null; calling hasDocumentDetail on it throws
     * NullPointerException, since no detail was ever set.
     */
    public static final DocumentDetailModel EMPTY = new DocumentDetailModel();

    private Product product;
    private DocumentDetail documentDetail;
    private boolean isDuplicate;
    private int index;
    private Location _location;
    private Integer _unitId;

    {
        isDuplicate = false;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public Product getProduct() {
        return product;
    }

    public DocumentDetail getDocumentDetail() {
        return documentDetail;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
    public void setLocation(Location location){ _location = location;}

    public Location getLocation(){ return _location;}

    public void setDocumentDetail(DocumentDetail documentDetail) {
        this.documentDetail = documentDetail;
        // The duplicate flag is read once, here; isDuplicate() returns this stored copy, not the
        // detail's current state.
        this.isDuplicate = documentDetail.isDuplicate();
    }

    public boolean hasDocumentDetail() {
        // Compares with DocumentDetail.EMPTY through sameAs, so a line holding that sentinel
        // reports false.
        return !documentDetail.sameAs(DocumentDetail.EMPTY);
    }

    public boolean isDuplicate() {
        return isDuplicate;
    }

    public void setUnitId(Integer unitId){ _unitId = unitId; }

    public Integer getUnitId(){ return _unitId; }

}
