package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Signature.SignatureFile;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Base for all document kinds. It holds the detail lines and the linked warehouse documents. The
 * natural order follows compareTo, newest type, warehouse and number first.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {
    List<DocumentDetail> _documentDetails;

    /**
     * Iterated by the removal check and by disconnectWarehouseDocuments, so it must be set before
     * either is called.
     */
    protected List<Document> _warehouseDocuments;

    protected boolean _copyDocument;

    private boolean _isOfferContinue;

    /**
     * Compared against the external status id in ifCorrectDocStatusExtId.
     */
    public static int UnrealizedExtStatus = 1;


    public Integer _signatureAssignmentUserId;
    public Integer _signatureAssignmentCustomerId;
    public SignatureFile _signatureUserFile;
    public SignatureFile _signatureCustomerFile;


    protected Integer _documentId;
    protected Integer _targetWarehouseId;
    private Integer _type;
    private Integer _warehouseId;
    private Integer _numberValue;
    private Integer _prevDocumentId;
    private Integer _version;


    public String _deliveryNumber;
    public Integer _shippingCompanyId;


    private OnValueChange _customerChange;
    private OnValueChange _onValueChange;
    private OnValueChange _numberChange;

    private Integer _childDocId;
    private String _childDocNumber;

    protected abstract void setDataAfterSetCustomer() throws Exception;

    public void setAdd(String test) {

    }

    protected abstract void generateDocumentNumber() throws Exception;

    protected abstract void setDataAfterSetWarehouse() throws Exception;

    public abstract void setHeaderDataForNewDocument() throws Exception;

    public abstract boolean createNewDocument(int docType, Integer warehouseId, boolean isCopy, Integer targetWarehouseId, List<Document> warehouseDocuments, Document tradeDoc) throws Exception;

    public abstract boolean copyFrom(Integer docId) throws Exception;

    public abstract boolean editDocument() throws Exception;

    public abstract void deleteDocument() throws Exception;

    protected abstract void manageTradeDocument() throws Exception;

    public void setOnValueChange(OnValueChange event) {
        this._onValueChange = event;
    }



    /**
     * Loads values into the given document, not necessarily this one. The values are keyed by that
     * document's attribute type and id.
     */
    public void loadDocumentDetailsAttributeValue(Document doc, AttributeValueRepository attributeValueByDocRep) throws Exception {
        doc.setDocAttributeValueList(attributeValueByDocRep.getAttributeValueList(doc.getAttributeType(), doc.getDocumentId()));
    }

    public String getProfitText(DocumentDetail docDetail) throws Exception {
        BigDecimal positionProfitNet = BigDecimal.ZERO;
        BigDecimal positionProfitGross = BigDecimal.ZERO;
        BigDecimal positionProfitNetSum = BigDecimal.ZERO;
        BigDecimal positionProfitGrossSum = BigDecimal.ZERO;
        BigDecimal pieceConverter = BigDecimal.ONE;

        // A null or EMPTY detail leaves the position profit at zero, but the document totals below
        // are still computed. The position figures are not limited to positive quantities, unlike
        // the totals.
        if (docDetail != null && !docDetail.sameAs(DocumentDetail.EMPTY)) {
            ProductWarehouse prodWarehouse = docDetail.getProductWarehouse();

            // When DetailSaveMode is 3, no unit conversion is applied and the purchase price is
            // used as stored.
            if (ParameterManager.<Integer>getInteger(ParameterType.DetailSaveMode) != 3) {
                Integer firstUnitId = prodWarehouse.getUnitId();
                ProductUnit firstProductUnit = ProductUnit.find(prodWarehouse.getProductUniqueId(), firstUnitId);
                if (firstProductUnit == null)
                    firstProductUnit = ProductUnit.createFakeProductUnit(prodWarehouse.getProductUniqueId(), firstUnitId);
                BigDecimal factorPrevDocUnit = firstProductUnit != null ? firstProductUnit.getConversionRate() : BigDecimal.ONE;
                BigDecimal factorCurrentUnit = docDetail.getConversionRate() != null ? docDetail.getConversionRate() : BigDecimal.ONE;

                // Ratio of the detail's unit to the warehouse base unit, so the per-base-unit
                // purchase price can be compared with the detail's price. For example, a detail in
                // a unit with rate 12 against a base rate of 1 gives 12, and a purchase price of
                // 2.50 becomes 30.00.
                pieceConverter = factorCurrentUnit.divide(factorPrevDocUnit);
            }

            // A missing purchase price counts as zero, so the profit then equals the whole sale
            // value.
            BigDecimal bigDecimalPurchaseNetPrise = prodWarehouse.getPurchaseNetPrice() != null ? prodWarehouse.getPurchaseNetPrice() : BigDecimal.ZERO;
            BigDecimal bigDecimalPurchaseNetPriseConverted = DocumentMath.roundToBigDecimal(bigDecimalPurchaseNetPrise.multiply(pieceConverter, MathContext.DECIMAL128), 2);

            BigDecimal bigDecimalNetPriceDiscount = docDetail.getNetPriceDiscount();
            BigDecimal bigDecimalUserQuantity = docDetail.getUserQuantity();
            if (bigDecimalUserQuantity == null)
                bigDecimalUserQuantity = BigDecimal.ZERO;

            // Profit is quantity times (net price after discount minus converted purchase price),
            // rounded to 2 places. For example, 4 × (35.00 − 30.00) = 20.00. getNetPriceDiscount
            // must be non-null here.
            positionProfitNet = DocumentMath.roundToBigDecimal(bigDecimalUserQuantity.multiply((bigDecimalNetPriceDiscount.subtract(bigDecimalPurchaseNetPriseConverted, MathContext.DECIMAL128))), 2);
            positionProfitGross = positionProfitNet.add(DocumentMath.vatN(positionProfitNet, docDetail.getTaxValue()));
        }

        double sumPurchase = 0;
        double sumSales = 0;
        for (DocumentDetail dd : _documentDetails) {
            ProductWarehouse pw = dd.getProductWarehouse();

            BigDecimal bigDecimalUserQuantity = dd.getUserQuantity();
            if (bigDecimalUserQuantity == null)
                bigDecimalUserQuantity = BigDecimal.ZERO;

            // Only positive quantities add to the totals. Zero and negative lines are skipped
            // here, even when they are the selected position.
            if (bigDecimalUserQuantity.compareTo(BigDecimal.ZERO) > 0) {
                BigDecimal prodConverter = BigDecimal.ONE;
                if (ParameterManager.<Integer>getInteger(ParameterType.DetailSaveMode) != 3) {
                    Integer firstUnitId = pw.getUnitId();
                    ProductUnit firstProductUnit = ProductUnit.find(pw.getProductUniqueId(), firstUnitId);
                    if (firstProductUnit == null)
                        firstProductUnit = ProductUnit.createFakeProductUnit(pw.getProductUniqueId(), firstUnitId);
                    BigDecimal factorPrevDocUnit = firstProductUnit != null ? firstProductUnit.getConversionRate() : BigDecimal.ONE;
                    BigDecimal factorCurrentUnit = dd.getConversionRate() != null ? dd.getConversionRate() : BigDecimal.ONE;
                    prodConverter = factorCurrentUnit.divide(factorPrevDocUnit);
                }


                BigDecimal bigDecimalPurchaseNetPrise = pw.getPurchaseNetPrice() != null ? pw.getPurchaseNetPrice() : BigDecimal.ZERO;
                BigDecimal bigDecimalPurchaseNetPriseConverted = DocumentMath.roundToBigDecimal(bigDecimalPurchaseNetPrise.multiply(prodConverter, MathContext.DECIMAL128), 2);
                BigDecimal bigDecimalNetPriceDiscount = dd.getNetPriceDiscount();
                // The margin sums are kept in double while the profit sums stay in BigDecimal. The
                // two can therefore differ slightly in the last digits.
                sumPurchase = sumPurchase + (bigDecimalPurchaseNetPriseConverted.doubleValue() * bigDecimalUserQuantity.doubleValue());
                sumSales += (bigDecimalNetPriceDiscount.doubleValue() * bigDecimalUserQuantity.doubleValue());

                BigDecimal tempPositionProfitNet = DocumentMath.roundToBigDecimal(bigDecimalUserQuantity.multiply((bigDecimalNetPriceDiscount.subtract(bigDecimalPurchaseNetPriseConverted, MathContext.DECIMAL128))), 2);
                BigDecimal tempPositionProfitGross = tempPositionProfitNet.add(DocumentMath.vatN(tempPositionProfitNet, dd.getTaxValue()));

                positionProfitNetSum = positionProfitNetSum.add(tempPositionProfitNet, MathContext.DECIMAL128);
                positionProfitGrossSum = positionProfitGrossSum.add(tempPositionProfitGross, MathContext.DECIMAL128);
            }
        }

        double bigDecimalMargin = 0.0;
        // Margin is relative to sales, not to cost. For example, sales 100 and purchase 80 give
        // 20%. With no sales it stays 0, which avoids a division by zero.
        if (sumSales != 0) {
            bigDecimalMargin = 100 * ((sumSales - sumPurchase) / sumSales);
        }

        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(SpannableTextUtils.createFormatedText("Zysk na pozycji\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String netProfit = ValueFormatter.formatBigDecimalValue(positionProfitNet, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + netProfit + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        String brutProfit = ValueFormatter.formatBigDecimalValue(positionProfitGross, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + brutProfit + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        sb.append(SpannableTextUtils.createFormatedText("Zysk razem\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String netProfitSum = ValueFormatter.formatBigDecimalValue(positionProfitNetSum, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tnetto: " + netProfitSum + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        String brutProfitSum = ValueFormatter.formatBigDecimalValue(positionProfitGrossSum, "C") + " zł";
        sb.append(SpannableTextUtils.createFormatedText("\t\tbrutto: " + brutProfitSum + "\n\n", Color.BLACK, 9.8f, Typeface.BOLD));

        sb.append(SpannableTextUtils.createFormatedText("Marża\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String margin = ValueFormatter.formatBigDecimalValue(new BigDecimal(bigDecimalMargin), "C") + " %";
        sb.append(SpannableTextUtils.createFormatedText("\t\t" + margin + "\n", Color.BLACK, 9.8f, Typeface.BOLD));

        return sb.toString();
    }

    public abstract boolean askExtraQuestion() throws Exception;

    public boolean isWarehouseDocumentsPossibleToRemove() {
        // An empty list returns true. Any linked warehouse document with a status other than 0
        // blocks removal. _warehouseDocuments must be non-null.
        for (Document doc : _warehouseDocuments) {
            if (doc.getStatus() != 0)
                return false;
        }
        return true;
    }

    /**
     * Clears the links from each warehouse document and its details back to this trade document,
     * and marks each document Changed. Nothing is saved here; the linked documents must be
     * persisted by the caller.
     */
    public void disconnectWarehouseDocuments() throws Exception {

        for (Document doc : _warehouseDocuments) {
            for (DocumentDetail dd : doc.getDocumentDetailsList()) {
                dd.setTradeDocumentId(null);
                doc.setSelectedDocumentDetail(dd);
            }
            doc.setSourceDocId(null);
            doc.setSourceDocNumber(null);
            doc.setSourceDocDate(null);
            doc.setState(EntityState.Changed);
        }
    }

    public void setCopyDocument(boolean copyDocument) {
        this._copyDocument = copyDocument;
    }

    public boolean isCopyDocument() {
        return _copyDocument;
    }

    @Override
    public int compareTo(Document doc) {//kolejność dokumentów: Typ malejąco, Magazyn malejąco, Numer dokumentu malejąco
        int result = 0;

        if (this._type != null && doc._type != null) {
            result = doc._type.compareTo(this._type);
        } else if (doc._type == null) {
            if (this._type == null)
                result = 0;
            else
                result = 1;
        } else {
            result = -1;
        }

        if (result == 0) {
            if (this._warehouseId != null && doc._warehouseId != null) {
                result = doc._warehouseId.compareTo(this._warehouseId);
            } else if (doc._warehouseId == null) {
                if (this._warehouseId == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        } else {
            // The first key that differs decides the order, and later keys are not compared.
            return result;
        }

        if (result == 0) {
            if (this._numberValue != null && doc._numberValue != null) {
                result = doc._numberValue.compareTo(this._numberValue);
            } else if (doc._numberValue == null) {
                if (this._numberValue == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        } else {
            return result;
        }

        if (result == 0) {
            if (this._documentId != null && doc._documentId != null) {
                result = doc._documentId.compareTo(this._documentId);
            } else if (doc._documentId == null) {
                if (this._documentId == null)
                    result = 0;
                else
                    result = 1;
            } else {
                result = -1;
            }
        }

        return result;
    }

    public boolean canCreateVisit(Date visitDate, StringBuffer message) throws Exception {
        return RouteDetail.canCreateVisit(visitDate, message);
    }

    public void UpdatePrintCount() throws Exception {
        // Unsaved documents have no id, so their print count is never incremented.
        if (this.getDocumentId() != null) {
            DocumentRepository docRep = new DocumentRepository(null);
            docRep.NextPrintCount(this.getDocumentId());
        }
    }

    public void setOnCustomerChange(OnValueChange onValueChangeHandler) {
        this._customerChange = onValueChangeHandler;
    }

    public void setOnNumberChange(OnValueChange onValueChangeHandler) {
        this._numberChange = onValueChangeHandler;
    }

    public boolean validateRequiredAttribute() throws Exception {
        boolean result = true;

        List<Integer> required = null;
        List<Attribute> allAttributeList = null;

        AttributeBL docAttributeBL = new AttributeBL(this.getAttributeType());

        allAttributeList = docAttributeBL.getSimpleAttributes();

        // With no attributes, or none marked required, validation passes.
        if (allAttributeList != null && allAttributeList.size() > 0) {
            required = new ArrayList<Integer>();
            for (Attribute attr : allAttributeList) {
                if (attr.getRequired().compareTo(1) == 0) {
                    required.add(attr.getAttributeId());
                }
            }

            if (required.size() > 0) {
                result = true;
                //position attr value validate
                for (DocumentDetail docDet : this._documentDetails) {

                    // The flag is reset on every call, so details fixed since the last check lose
                    // their mark.
                    docDet.setisFlag(false);

                    // Lines with zero quantity are never validated or flagged. getQuantity must be
                    // non-null.
                    if (docDet.getQuantity().doubleValue() != 0) {

                        List<AttributeValue> attrValeList = docDet.getDocAttributeValueList();

                        l1:
                        for (Integer attrId : required) {

                            // A required attribute counts as filled only when a value with that id
                            // exists and is non-null.
                            if (attrValeList != null && attrValeList.size() > 0) {
                                for (AttributeValue attrVal : attrValeList) {
                                    if (attrVal.getAttributeId().compareTo(attrId) == 0
                                            && attrVal.getValue() != null) {

                                        continue l1;
                                    }
                                }
                            }
                            docDet.setisFlag(true);

                            result = false;
                            break;
                        }
                    }
                }
            }
        }

        return result;
    }

    /**
     * Picks the attribute card for detail lines by document type. Types not listed return null,
     * and callers must handle that.
     */
    public AppCardIdentifier getAttributeType() {
        AppCardIdentifier result = null;

        switch (DocumentType.getType(this.getType())) {
            case Faktura:
            case Paragon:
                result = AppCardIdentifier.DocTradeDetails;
                break;
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
            case RO:
            case REM:
                result = AppCardIdentifier.DocWarhouseDetails;
                break;

            case ZamowienieDost:
            case ZamowienieOdb:
                result = AppCardIdentifier.DocOrderDetails;
                break;
            case Offer:
                result = AppCardIdentifier.DocOfferDetails;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only order documents have header-level attributes; every other type returns null.
     */
    public AppCardIdentifier getAttributeMainType() {
        AppCardIdentifier result = null;

        switch (DocumentType.getType(this.getType())) {

            case ZamowienieDost:
            case ZamowienieOdb:
                result = AppCardIdentifier.DocOrder;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Only supplier and customer orders may be accepted without details, and only when the
     * parameter allows it. The default is false.
     */
    public boolean WithoutDetails() {
        boolean result = false;

        DocumentType documentType = DocumentType.getType(this._type);
        if (documentType == DocumentType.ZamowienieDost || documentType == DocumentType.ZamowienieOdb) {
            result = ParameterManager.getBoolean(ParameterType.CanAcceptOrderDocumentWithoutDetails, false);
        }

        return result;
    }

    public boolean hasDetailsAttributeValue() {

        boolean result = false;

        for (DocumentDetail dd : this._documentDetails) {
            if (dd.hasAttributeValue()) {
                result = true;
                break;
            }
        }

        return result;
    }

    void recalculatePosition(Document selectedDocument) throws Exception {
        // The toast is shown even when the source has no details. Toast.makeText needs a thread
        // with a Looper, normally the UI thread.
        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), "Uwaga! Po zmianie kontrahenta, ceny na pozycjach zostały przeliczone.", Toast.LENGTH_LONG).show();
        if (selectedDocument.getDocumentDetailsList() != null) {
            // Existing details are dropped before the copies are built. Only product, unit, user
            // quantity and discount are carried over, so prices are set again by initialize
            // against this document and its visit date.
            this.clearDocumentDetailsList();

            List<DocumentDetail> detList = new ArrayList<>();

            DocumentTradeDetail _document_detail;
            for (DocumentDetail docDetail : selectedDocument.getDocumentDetailsList()) {
                _document_detail = new DocumentTradeDetail(docDetail.getProductUniqueId(), null);
                _document_detail.initialize(this, this.getVisitDate(), false);

                _document_detail.setUnitId(Cloner.clone(docDetail.getUnitId()));
                _document_detail.setUserQuantity(Cloner.clone(docDetail.getUserQuantity()));
                _document_detail.setDiscount(Cloner.clone(docDetail.getDiscount()));

                detList.add(_document_detail);
            }

            this.addAllDetails(detList);
        }
    }

    public boolean ifCorrectDocStatusExtId() {
        Integer docStatusId = getDocStatusExtId();
        // The comparison with the static int unboxes docStatusId, so it compares values, not
        // references. A missing external status is accepted as well.
        if (docStatusId == null || UnrealizedExtStatus == docStatusId)
            return true;

        return false;
    }

    public Integer getTargetWarehouseId() {
        return _targetWarehouseId;
    }

    public void setTargetWarehouseId(Integer value) throws Exception {
        // The property-change notification is raised before the entity is marked modified. This
        // order is the same in all the notifying setters below.
        this._targetWarehouseId = value;
        onPropertyChange("TargetWarehouseId", value);
        modified();
    }

    public Integer getPrevDocumentId() {
        return _prevDocumentId;
    }

    void setPrevDocumentId(Integer value) throws Exception {
        _prevDocumentId = value;
        onPropertyChange("PrevDocumentId", value);
        modified();
    }

    public Integer getVersion() {
        return _version;
    }

    public void setVersion(Integer value) throws Exception {
        _version = value;
        onPropertyChange("Version", value);
        modified();
    }

    public void setIsOfferContinue(boolean value) {
        this._isOfferContinue = value;
    }

    public boolean isOfferContinue() {
        return _isOfferContinue;
    }

    public Integer getChildDocId() {
        return _childDocId;
    }

    public void setChildDocId(Integer value) throws Exception {
        _childDocId = value;
        onPropertyChange("ChildDocId", value);
        modified();
    }

    public String getChildDocNumber() {
        return _childDocNumber;
    }

    public void setChildDocNumber(String value) throws Exception {
        _childDocNumber = value;
        onPropertyChange("ChildDocNumber", value);
        modified();
    }

    public String getDeliveryNumber() {
        return _deliveryNumber;
    }

    /**
     * Unlike the notifying setters, this setter does not call modified(), so the change alone does
     * not mark the entity as changed. The same holds for the shipping company and signature file
     * setters.
     */
    public void setDeliveryNumber(String value) {
        this._deliveryNumber = value;
    }

    public Integer getShippingCompanyId() {
        return _shippingCompanyId;
    }

    public void setShippingCompanyId(Integer value) {
        this._shippingCompanyId = value;
    }

    public Integer getSignatureAssignmentCustomerId() {
        return _signatureAssignmentCustomerId;
    }

    public void setSignatureAssignmentCustomerId(Integer value) throws Exception {
        _signatureAssignmentCustomerId = value;
        onPropertyChange("SignatureAssignmentCustomerId", value);
        modified();
    }

    public Integer getSignatureAssignmentUserId() {
        return _signatureAssignmentUserId;
    }

    public void setSignatureAssignmentUserId(Integer value) throws Exception {
        _signatureAssignmentUserId = value;
        onPropertyChange("SignatureAssignmentUserId", value);
        modified();
    }

    public SignatureFile getSignatureCustomerFile() {
        return _signatureCustomerFile;
    }

    public void setSignatureCustomerFile(SignatureFile value) {
        this._signatureCustomerFile = value;
    }

    public SignatureFile getSignatureUserFile() {
        return _signatureUserFile;
    }

    public void setSignatureUserFile(SignatureFile value) {
        this._signatureUserFile = value;
    }

}
