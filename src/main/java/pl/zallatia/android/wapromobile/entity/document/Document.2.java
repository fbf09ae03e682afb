package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;

/**
 * Base for all document kinds. It holds the detail lines and one tax summary per tax code, which
 * calculateValue rebuilds.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document>{

	/**
	 * One entity descriptor shared by every document, created once when the class loads.
	 */
	private static final Entity _entity;

	/**
	 * One entry per tax code, rebuilt by calculateValue from the non-deleted lines.
	 */
	protected List<DocumentTax> _documentTaxList;
	protected Integer _documentId;

	private Integer _priceForm;
	private BigDecimal _discount;
	private Integer _discountMode;
	public Integer _creatorUserId;

	private String _currencySymbol;
	private Integer _currencyId;
	private Integer _childDocId;
	private String _childDocNumber;
	private BigDecimal _currencyWorthNet;
	private BigDecimal _currencyWorthGross;
	private BigDecimal _currencyConverter;

	/**
	 * Stays null until setVisitDate is called. initCompletionDate needs it set.
	 */
	private Date _visitDate = null;

    private OnValueChange _onValueChange;

    static {
        _entity = new Entity(EntityType.Document.getValue());
    }

    List<DocumentDetail> _documentDetails;

    /**
     * If setting the currency from id 1 throws, only _currencyId is assigned, so the document
     * still has currency 1.
     */
    public Document() {
        this(_entity);

        try{
            setCurrencySymbol(1);
        }catch (Exception e){
            _currencyId = 1;
        }
    }

    /**
     * Rebuilds the per-tax-code summaries from the detail lines, then the document worths,
     * deposit, discount and currency amounts, and notifies the listener last. _documentDetails and
     * _documentTaxList must be set. _discount is multiplied when DiscountHeader is off, so it must
     * be set in that case.
     */
    public void calculateValue() throws Exception {

        //podliczanie wartości
        BigDecimal documentWorthNet = BigDecimal.ZERO;
        BigDecimal documentWorthGross = BigDecimal.ZERO;
        BigDecimal documentDepositNet = BigDecimal.ZERO;
        BigDecimal documentDepositGross = BigDecimal.ZERO;
        BigDecimal documentDiscountWorthNet = BigDecimal.ZERO;
        BigDecimal documentDiscountWorthGross = BigDecimal.ZERO;

        BigDecimal worthNetAll;
        BigDecimal worthGrossAll;

        clearDocumentTax();

        for (DocumentDetail detail : _documentDetails) {
            // Lines with zero quantity or marked Deleted contribute nothing and do not get the
            // header discount set.
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 && detail.getState() != EntityState.Deleted) {
                // The header discount is set on the line before its discounted worths are read
                // below, so the sums include it.
                detail.setHeaderDiscount(HdrDiscountMode.getType(_discountMode), _discount);

                // Znajdz pozycje dla danego kodu vat
                String taxCode = detail.getTaxCode();
                DocumentTax fd = null;

                // Tax codes match case-insensitively, so there is at most one summary per code. A
                // summary marked Deleted that gets a line again is revived as Changed, not
                // duplicated.
                for (DocumentTax t : _documentTaxList) {
                    if (t.getTaxCode().compareToIgnoreCase(taxCode) == 0) {
                        fd = t;
                        if (fd.getState() == EntityState.Deleted)
                            fd.setState(EntityState.Changed);
                        break;
                    }
                }

                // The first line with a new tax code creates its summary, tied to this document's
                // id.
                if (fd == null) {
                    // Nie ma jeszcze pozycji - dodaj
                    fd = new DocumentTax();
                    _documentTaxList.add(fd);

                    fd.setDocumentId(_documentId);
                    fd.setTaxCode(taxCode);
                }

				// Once one line of a tax code is a deposit product, the flag stays true for that
				// code; later non-deposit lines cannot clear it.
				if (fd._isDeposit == null || !fd._isDeposit) {
					fd.setDeposit(detail.getProductType() == ProductTypeType.Deposit.getValue());
				}
				// Every line overwrites the rate, so the summary keeps the rate of the last
				// matching line.
				fd.setTaxValue(detail.getTaxValue());

				// With RecountVAT on, only the side matching the price form is summed per tax
				// code, and the other side is derived from it in the second loop. Without it, both
				// sides are the plain sums of the lines.
				boolean recountVat = ParameterManager.getBoolean(ParameterType.RecountVAT, false);
				if (recountVat) {
					if (_priceForm == PriceForm.KNetto.getValue()) {
						fd.addWorthNet(detail.getWorthNetAllDiscounts());
					} else {
						fd.addWorthGross(detail.getWorthGrossAllDiscounts());
					}
				} else {
					fd.addWorthNet(detail.getWorthNetAllDiscounts());
					fd.addWorthGross(detail.getWorthGrossAllDiscounts());
				}

                if (detail.getProductType() == ProductTypeType.Deposit.getValue()) {
                    fd.addWorthNetDeposit(detail.getWorthNetAllDiscounts());
                    fd.addWorthGrossDeposit(detail.getWorthGrossAllDiscounts());
                }
            }
        }

        // This is read once per recalculation and decides whether the discount was applied per
        // line or is applied here per tax code.
        Boolean hdrDiscount = ParameterManager.getBoolean(ParameterType.DiscountHeader);
        for(DocumentTax fd : _documentTaxList){
            // Only summaries in state New or Changed are recomputed and summed into the document
            // totals; any other summary keeps its stored amounts and adds nothing to the totals.
            if(fd.getState() != EntityState.New && fd.getState() != EntityState.Changed)
                continue;

            worthNetAll = fd.getWorthNet();
            worthGrossAll = fd.getWorthGross();
            BigDecimal depositWorthNetAll = fd.getWorthNetDeposit();
            BigDecimal depositWorthGrossAll = fd.getWorthGrossDeposit();
            BigDecimal discountWorthNetAll = BigDecimal.ZERO;
            BigDecimal discountWorthGrossAll = BigDecimal.ZERO;

            // With the DiscountHeader parameter off, the document discount is applied here once
            // per tax code. It is added, so a negative _discount lowers the worth. If OneHundredth
            // is 0.01, net 200.00 with _discount -5 gives a discount of -10.00 and a net of
            // 190.00.
            if(!hdrDiscount){
                if (_priceForm == PriceForm.KNetto.getValue()) {
                    discountWorthNetAll = DocumentMath.roundToBigDecimal(worthNetAll.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);

                    worthNetAll = worthNetAll.add(discountWorthNetAll, MathContext.DECIMAL128);
                    // In net pricing the gross is rebuilt from the discounted net, so gross and
                    // tax always follow the net, and the discount's gross side takes the same VAT.
                    worthGrossAll = worthNetAll.add(DocumentMath.vatN(worthNetAll, fd.getTaxValue()));

                    discountWorthGrossAll = discountWorthNetAll.add(DocumentMath.vatN(discountWorthNetAll, fd.getTaxValue()), MathContext.DECIMAL128);
                } else {
                    discountWorthGrossAll = DocumentMath.roundToBigDecimal(worthGrossAll.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);

                    worthGrossAll = worthGrossAll.add(discountWorthGrossAll, MathContext.DECIMAL128);
                    // In gross pricing the net is rebuilt from the discounted gross, so the net
                    // follows the gross.
                    worthNetAll = worthGrossAll.subtract(DocumentMath.vatB(worthGrossAll, fd.getTaxValue()));

                    discountWorthNetAll = discountWorthGrossAll.subtract(DocumentMath.vatB(discountWorthGrossAll, fd.getTaxValue()), MathContext.DECIMAL128);
                }
            } else {
                // With DiscountHeader on, the discount was already pushed into each line at the
                // start, so only the missing side of a RecountVAT sum is derived here.
                if(ParameterManager.getBoolean(ParameterType.RecountVAT, false)){
                    if (_priceForm == PriceForm.KNetto.getValue()) {
                        worthGrossAll = worthNetAll.add(DocumentMath.vatN(worthNetAll, fd.getTaxValue()));
                    } else {
                        worthNetAll = worthGrossAll.subtract(DocumentMath.vatB(worthGrossAll, fd.getTaxValue()));
                    }
                }
            }

            // VAT is the gross minus net difference rounded to 2 places, so net plus tax matches
            // the gross at cent precision.
            BigDecimal vatWorth = DocumentMath.roundToBigDecimal(worthGrossAll.subtract(worthNetAll, MathContext.DECIMAL128), 2);

            fd.setWorthNet(worthNetAll);
            fd.setWorthGross(worthGrossAll);
            fd.setWorthTax(vatWorth);

            documentWorthNet = documentWorthNet.add(worthNetAll, MathContext.DECIMAL128);
            documentWorthGross = documentWorthGross.add(worthGrossAll, MathContext.DECIMAL128);

            // Deposit totals grow only for tax codes flagged as deposit, and they use the deposit
            // sums gathered in the first loop, which carry no header-level discount.
            if(fd.getDeposit() != null && fd.getDeposit()){
                documentDepositNet = documentDepositNet.add(depositWorthNetAll, MathContext.DECIMAL128);
                documentDepositGross = documentDepositGross.add(depositWorthGrossAll, MathContext.DECIMAL128);
            }

            documentDiscountWorthNet = documentDiscountWorthNet.add(discountWorthNetAll, MathContext.DECIMAL128);
            documentDiscountWorthGross = documentDiscountWorthGross.add(discountWorthGrossAll, MathContext.DECIMAL128);
        }

        //Wylicza kwote wartości dokumentu
        setWorthNet(documentWorthNet);
        setWorthGross(documentWorthGross);
        setWorthNetDeposit(documentDepositNet);
        setWorthGrossDeposit(documentDepositGross);

        //Wylicza kwote wartości dokumentu przelicznikiem waluty
        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            BigDecimal currencyConverterTemp = getCurrencyConverter();
            // Objects.equals on BigDecimal compares scale too, so a converter of 1.00 is not equal
            // to 1 and still takes the division. Example: net 430.00 with converter 4.30 gives
            // 100.00.
            if (!Objects.equals(currencyConverterTemp, new BigDecimal(1))) {
                setCurrencyWorthNet(documentWorthNet.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP));
                setCurrencyWorthGross(documentWorthGross.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP));
            }
        }

        //wartość przeliczona przez przelicznik wałuty
		if (!FinancialDocument.isPLN(this.getCurrencySymbol())) {
			BigDecimal currencyConverterTemp = getCurrencyConverter();
            setCurrencyWorthNetText(ValueFormatter.formatBigDecimalValue(documentWorthNet.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
			setCurrencyWorthGrossText(ValueFormatter.formatBigDecimalValue(documentWorthGross.divide(currencyConverterTemp, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
        }

        setDiscountWorthNet(documentDiscountWorthNet);
        setDiscountWorthGross(documentDiscountWorthGross);


        // The discount text is shown to 2 places with a comma, and only when a discount exists.
        if (_discount != null)
            setDiscountText(DocumentMath.roundToText(_discount, 2).replace(".", ","));

        // The listener fires only after every total and text has been set, so it sees a consistent
        // document.
        if (_onValueChange != null)
            _onValueChange.changed();
    }

    public Date getVisitDate(){
        return _visitDate;
    }

    /**
     * A time of exactly hh:mm 00:00 is normalised with getDateWithoutTime, and seconds are not
     * checked. A null date throws NullPointerException.
     */
    public void setVisitDate(Date visitDate){
        if(visitDate.getHours() == 0 && visitDate.getMinutes() == 0)
            _visitDate = SysUtils.getDateWithoutTime(visitDate);
        else
            _visitDate = visitDate;
    }

    /**
     * The completion date is the visit date moved by MoveOrderDate days, 1 by default. Calendar
     * rolls over month ends, so 30 January plus 2 gives 1 February in a non-leap year. _visitDate
     * must be set first.
     */
    public Date initCompletionDate() {

        Date date = _visitDate;
        //На сколько смещаемся
        Integer moveOrderDate = ParameterManager.getInteger(ParameterType.MoveOrderDate, 1);
        //Получаем и настраиваем календарь
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        //Смешение
        calendar.add(Calendar.DAY_OF_MONTH, moveOrderDate);
        //Возвращаем значение
        return calendar.getTime();
    }

    /**
     * Builds the document for the given entity and then assigns its identity.
     */
    public Document(Entity entity, EntityIdentity identity){
        this(entity);
        super.setIdentity(identity);
    }

    /**
     * The currency fields are not part of the delegated argument list, so they are assigned
     * afterwards. userId is forwarded, and _creatorUserId is not set here.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    BigDecimal currencyWorthNet, BigDecimal currencyWorthGross, BigDecimal currencyConverter, Integer childDocId,
                    String childDocNumber, Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId,
                ownerId, number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm,
                seriesId, documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet,
                worthGross, depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId,
                responsibleUserId, accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber,
                sourceDocumentId, approvalStatus, betid, userId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._childDocId = childDocId;
        this._childDocNumber = childDocNumber;
        this._currencyWorthNet = currencyWorthNet;
        this._currencyWorthGross = currencyWorthGross;
        this._currencyConverter = currencyConverter;
    }

    /**
     * acceptanceUserId goes in the slot where the overload without it passes userId, and userId is
     * kept as the creator.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    BigDecimal currencyWorthNet, BigDecimal currencyWorthGross, BigDecimal currencyConverter, Integer childDocId,
                    String childDocNumber, Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, Integer acceptanceUserId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId, number,
                issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId, accUserId, comment1, departmentId,
                projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus, betid, acceptanceUserId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._childDocId = childDocId;
        this._childDocNumber = childDocNumber;
        this._currencyWorthNet = currencyWorthNet;
        this._currencyWorthGross = currencyWorthGross;
        this._currencyConverter = currencyConverter;
        this._creatorUserId = userId;
    }

    /**
     * Only the currency symbol is kept, and the currency amounts and converter stay unset. userId
     * is kept as the creator, and acceptanceUserId is forwarded.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, Integer acceptanceUserId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId,
                documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross,
                depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId,
                accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus,
                betid, acceptanceUserId, externalCode, closed);

        this._currencySymbol = currencySymbol;
        this._creatorUserId = userId;
    }

    /**
     * Only the currency symbol is kept beyond the forwarded fields. userId is forwarded and is not
     * stored as the creator.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    String ownFullNumber, Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, String currencySymbol,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer betid,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId,
                documentState, completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross,
                depositNet, depositGross, worthTax, contractId, ownSymbol, ownFullNumber, branchId, buDepartmentId, responsibleUserId,
                accUserId, comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId, approvalStatus,
                betid, userId, externalCode, closed);

        this._currencySymbol = currencySymbol;
    }

    /**
     * There is no full own number, so null is forwarded in its place, and no currency symbol is
     * set.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId,
                    String comment1, Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId,
                    Integer orderId, String orderNumber, Integer sourceDocumentId, Integer approvalStatus, Integer batchId,
                    Integer userId, String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId,
                number, issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, null, branchId, buDepartmentId, responsibleUserId, accUserId,
                comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId,
                approvalStatus, batchId, userId, externalCode, closed);
    }

    /**
     * Like the overload above, but acceptanceUserId is forwarded and userId becomes the creator.
     */
    public Document(Integer documentId, Integer documentTypeId, Integer companyId, Integer warehouseId, Integer sourceWarehouseId,
                    Integer targetWarehouseId, Integer contractorId, Integer ownerId, String number, Date issueDate,
                    Date saleDate, String place, Date dueDate, Date modifyDate, Integer paymentFormId, Integer paymentTermId,
                    Integer priceForm, Integer seriesId, Integer documentState, Date completionDate, Integer deliveryId, String comment,
                    Date deliveryDate, BigDecimal discount, Integer discountMode, BigDecimal worthNet, BigDecimal worthGross,
                    BigDecimal depositNet, BigDecimal depositGross, BigDecimal worthTax, Integer contractId, String ownSymbol,
                    Integer branchId, Integer buDepartmentId, Integer responsibleUserId, Integer accUserId, String comment1,
                    Integer departmentId, Integer projectId, Integer costCenterId, Integer currencyId, Integer orderId, String orderNumber,
                    Integer sourceDocumentId, Integer approvalStatus, Integer betid, Integer userId, Integer acceptanceUserId,
                    String externalCode, Boolean closed) {
        this(_entity, documentId, documentTypeId, companyId, warehouseId, sourceWarehouseId, targetWarehouseId, contractorId, ownerId, number,
                issueDate, saleDate, place, dueDate, modifyDate, paymentFormId, paymentTermId, priceForm, seriesId, documentState,
                completionDate, deliveryId, comment, deliveryDate, discount, discountMode, worthNet, worthGross, depositNet, depositGross,
                worthTax, contractId, ownSymbol, null, branchId, buDepartmentId, responsibleUserId, accUserId,
                comment1, departmentId, projectId, costCenterId, currencyId, orderId, orderNumber, sourceDocumentId,
                approvalStatus, betid, acceptanceUserId, externalCode, closed);

        this._creatorUserId = userId;
    }

}
