package pl.zallatia.android.wapromobile.entity.document;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.LibraryException;

import android.content.Context;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;

/**
 * Each validate method clears the flag on every detail before checking, so after several
 * validators run only the flags from the last one remain.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document> {

    private OnValueChange _onValueChange;
    List<DocumentDetail> _documentDetails;
    private Integer _type;
    private StringBuilder _validationText;

    /* VALIDATES */

    /**
     * Flags details whose user quantity exceeds the available stock
     * (services and deposits are skipped).
     * @return (boolean) result
     */
    public boolean validateBelowOnAvailable() throws Exception {
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            BigDecimal userQuantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();
            BigDecimal available = dd.stockAvailable() == null ? BigDecimal.ZERO : dd.stockAvailable();
            Integer prodType = dd._productType;

            // Null quantity and null available stock both count as zero, so a detail with no stock
            // figure is flagged as soon as its quantity is positive, unless it is a service or
            // deposit.
            if (userQuantity.compareTo(available) > 0 && prodType != ProductTypeType.Service.getValue() && prodType != ProductTypeType.Deposit.getValue()) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    /**
     * Flags details whose user quantity is lower than the already realised quantity.
     * @return (boolean) result
     */
    public boolean validateQuantityRealised() throws Exception {
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            BigDecimal quantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();
            // Realised is divided by the detail's conversion rate to bring it into the detail's
            // unit. For example, realised 24 at rate 12 gives 2, so a user quantity of 1 is
            // flagged.
            BigDecimal realised = dd.getRealised() == null ? BigDecimal.ZERO : dd.getRealised().divide(dd.getConversionRate(), MathContext.DECIMAL128);

            if (realised != null && quantity.compareTo(realised) < 0) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    /**
     * Results: All details are so not below purchase price.
     * @return (boolean) result
     */
    public boolean validateSaleBelowPurchasePrice() throws Exception {
        DocumentType docType = DocumentType.getType(getType());

        /* only for sale documents, not for delivery */
        if (docType != DocumentType.PW && docType != DocumentType.PZ) {
            boolean result = true;

            for (DocumentDetail dd : _documentDetails) {
                dd.setisFlag(false);

                /* price type */
                Integer sprzPriceType = dd.getPriceType() == null ? -1 : dd.getPriceType().intValue();

                /* 1. value for 0 */
                BigDecimal sprzQuantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();

                /* 2. check state, and other conditions */
                if (dd.getState() != EntityState.Deleted) {
                    if (sprzQuantity.compareTo(BigDecimal.ZERO) != 0 && sprzPriceType.compareTo(CalculatedPriceType.PricePromotional.getValue()) != 0) {
                        BigDecimal converter = BigDecimal.ZERO;

                        if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3) {
                            // The converter turns the purchase price into the detail's unit. For
                            // example, detail rate 12 over base rate 1 gives 12, and a purchase
                            // net price of 2.50 gives 30.00. When DetailSaveMode is 3 the
                            // converter stays zero.
                            converter = dd.getConversionRate().divide(dd.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
                        }

                        BigDecimal pNetPrice = dd.getProductWarehouse().getPurchaseNetPrice();

                        /* if pNetPrice is null, set to ZERO */
                        if (pNetPrice == null) {
                            pNetPrice = BigDecimal.ZERO;
                        }

                        BigDecimal priceRounded = DocumentMath.roundToBigDecimal(pNetPrice.multiply(converter, MathContext.DECIMAL128), 2);

                        /*
                         * sZFN in two stages: rounded purchase price first,
                         * then the discounted net price is deducted
                         */

                        BigDecimal sZFN = priceRounded.subtract(dd.getNetPriceDiscount(), MathContext.DECIMAL128);

                        // For example, 30.00 minus a discounted net price of 29.98 leaves 0.02.
                        // That is at least 0.01, so the detail is flagged; a difference below one
                        // hundredth is tolerated.
                        sZFN = DocumentMath.roundToBigDecimal(sZFN, 2);

                        if (sZFN.compareTo(DocumentMath.OneHundredth) >= 0) {
                            /* sale price below purchase price */
                            dd.setisFlag(true);
                            result = false;
                            continue;
                        } else {
                            continue;
                        }
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            return result;
        }

        return true;
    }

    /**
     * Returns 0 for customer orders, which are checked against MinimalMarkupOnRequest, and 1 for
     * the listed sale and stock documents, which are checked against MinimalMarkupOnSale. Any
     * other type returns -1 and is not checked.
     */
    private int isSaleDocumentForMinimalMarkupValidation() {
        DocumentType docType = DocumentType.getType(getType());
        switch (docType) {
            case ZamowienieOdb:
                return 0;
            case Faktura:
            case Paragon:
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
                return 1;
            default:
                return -1;
        }
    }

    /**
     * Checks that the markup of every detail is not below the product's minimal markup.
     *
     * @return boolean
     */
    public boolean validateBelowMinMarkUpSaleOrRequest() throws Exception {
        boolean result = true;
        int mode = this.isSaleDocumentForMinimalMarkupValidation();

        StringBuilder sb = null;

        if (mode == 0 || mode == 1) {
            /* parametr włączający sprawdzanie */
            Boolean isMinimalMarkup = ParameterManager.getBoolean(mode == 1 ? ParameterType.MinimalMarkupOnSale : ParameterType.MinimalMarkupOnRequest, false);

            if (isMinimalMarkup) {
                for (DocumentDetail dd : this._documentDetails) {
                    dd.setisFlag(false);

                    BigDecimal quantity = dd.getUserQuantity() == null ? BigDecimal.ZERO : dd.getUserQuantity();

                    if (dd.getState() != EntityState.Deleted) {
                        if (quantity.compareTo(BigDecimal.ZERO) != 0) {
                            BigDecimal minMarkUp = dd.getProductWarehouse().getMinMarkUp();

                            if (minMarkUp != null && minMarkUp.compareTo(BigDecimal.ZERO) != 0) {
                                // When DetailSaveMode is 3 the purchase price is used as stored,
                                // with a factor of 1.
                                BigDecimal converter = new BigDecimal("1.0");

                                if (ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 3) {
                                    converter = dd.getConversionRate().divide(dd.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
                                }

                                BigDecimal pNetPrice = dd.getProductWarehouse().getPurchaseNetPrice();

    								/* jeśli jest wartość null to wstaw 0 */
                                if (pNetPrice == null) {
                                    pNetPrice = BigDecimal.ZERO;
                                }

                                BigDecimal priceRounded = DocumentMath.roundToBigDecimal(pNetPrice.multiply(converter, MathContext.DECIMAL128), 2);

                                /*
                                 * markup = (net price after all discounts - purchase price)
                                 * / purchase price * 100
                                 */

                                BigDecimal sZF1 = dd.getNetPriceAllDiscounts();
                                BigDecimal sZFN = sZF1.subtract(priceRounded, MathContext.DECIMAL128);

                                // sZFN is already computed at this point, so a zero purchase price
                                // yields the net price times 100. For example, net 12.00 gives a
                                // markup of 1200.00, which avoids a division by zero.
                                if (BigDecimal.ZERO.compareTo(priceRounded) == 0) {
                                    priceRounded = DocumentMath.roundToBigDecimal(BigDecimal.ONE, 2);
                                }

                                // markup = (net after discounts - purchase) / purchase * 100. For
                                // example, net 12.00 and purchase 10.00 give 20.00, which is
                                // flagged when the minimal markup is 25.
                                BigDecimal narzutWyliczony = DocumentMath.roundToBigDecimal(sZFN.divide(priceRounded, MathContext.DECIMAL128).multiply(new BigDecimal(100), MathContext.DECIMAL128), 2);

                                if (narzutWyliczony.compareTo(minMarkUp) < 0) {
                                    dd.setisFlag(true);
                                    result = false;
                                    if (sb == null) {
                                        sb = new StringBuilder();
                                    }

                                    sb.append("- ").append(String.format("Minimalny narzut dla artykułu \"%s\" wynosi %.2f %% i jest większy niż prognozowany dla zatwierdzanej pozycji %.2f %%.", dd.getProductOpt().getName(), minMarkUp, narzutWyliczony)).append("\n");
                                }
                            }
                        }
                    }
                }
                // Replaces any previous text, with null when nothing was flagged. The text is left
                // untouched when the parameter is off or the document type is not checked.
                this.setValidationText(sb);
            }
        }

        return result;
    }

    private void setValidationText(StringBuilder sbValidationMessage) {
        this._validationText = sbValidationMessage;
    }

    public StringBuilder getValidationText() {
        return this._validationText;
    }

    /**
     * checking if calculated units are divisible
     */
    public boolean validateReservedUnitDivisible() throws Exception {
        /*
		 * Results:
         * 
         * All details with reserved unit quantity is round
         */
        boolean result = true;

        Integer decPlaces;

        decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        // no decimal places parameter, nothing to check
        if (decPlaces == null || decPlaces <= 0) {
            return result;
        }

        // With 2 decimal places the precision is 100. A quantity of 3.25 leaves 0.25, scaled to
        // 25.00, which is flagged; 3 leaves 0.
        BigDecimal precision = new BigDecimal(10).pow(decPlaces, MathContext.DECIMAL128);

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            ProductUnit pu = dd.getProductUnit();

            // Checking quantity of Baseunit
            if (pu != null && pu.getDivisible()) {
                continue;
            }

            BigDecimal quantity = dd.getUserReserved();

            // We have unit, can check if is division
            if (quantity != null) {
                // A negative quantity leaves a negative remainder, which does not pass the
                // greater-than-zero test.
                BigDecimal nthPos = DocumentMath.roundToBigDecimal(quantity.remainder(BigDecimal.ONE).multiply(precision, MathContext.DECIMAL128), 2);
                if (nthPos.compareTo(BigDecimal.ZERO) > 0) {
                    dd.setisFlag(true);
                    result = false;
                }
            }
        }

        return result;
    }

    /**
     * checking if count units are divisible
     */
    public boolean validateUnitDivisible() throws Exception {
        // flags details with a fractional quantity in a non-divisible unit
        boolean result = true;

        Integer decPlaces;

        decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        MeasureUnitRepository muRepo = new MeasureUnitRepository(null);

        // when there's no parameter set, return true
        if (decPlaces == null || decPlaces <= 0) {
            return result;
        }

        BigDecimal precision = new BigDecimal(10).pow(decPlaces, MathContext.DECIMAL128);

        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            boolean isDivisible = false;

            //Checking quantity of Baseunit
            ProductUnit pu = dd.getProductUnit();

            // The product unit takes precedence. The measure unit is looked up only when there is
            // no product unit, and if neither is found the quantity is treated as non-divisible.
            if (pu != null) {
                isDivisible = pu.getDivisible();
            } else {
                //Checking quantity of MeasureUnit
                Integer idMU = dd.getUnitId();
                if (idMU != null) {
                    MeasureUnit mu = (MeasureUnit) muRepo.find(new EntityIdentity("UnitId", idMU));
                    if (mu != null) {
                        isDivisible = mu.getDivisible();
                    }
                }
            }

            if (!isDivisible) {
                BigDecimal quantity = dd.getUserQuantity();
                //We have unit, can check if is division
                if (quantity != null) {
                    BigDecimal nthPos = DocumentMath.roundToBigDecimal(quantity.remainder(BigDecimal.ONE).multiply(precision, MathContext.DECIMAL128), 2);
                    if (nthPos.signum() > 0) {
                        dd.setisFlag(true);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns the text before the message, trimmed, and drops everything from the message onward.
     * A message found at position 0, or not found at all, leaves the description unchanged.
     */
    public String removeFromDescriptionValidationText(String description, String validateMessageText) {
        if (description.length() > 0) {
            int index = description.indexOf(validateMessageText);

            if (index > 0) {
                return description.substring(0, index).trim();
            } else {
                return description;
            }
        } else {
            return description;
        }
    }

    /**
     * Blocks the operation, with a toast, when any quantity exceeds available stock while
     * SaleBelowStock is off, or when the per-product quantity totals do not balance.
     */
    public boolean canCreateWZorFV() throws Exception {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        boolean isSaleBelowStock = ParameterManager.getBoolean(ParameterType.SaleBelowStock);
        HashMap<String, BigDecimal> rowDifference =
                new HashMap<String, BigDecimal>();
        for (DocumentDetail dd : this._documentDetails) {
            BigDecimal userQuantity = dd.getUserQuantity();
            BigDecimal stockAvailable = dd.stockAvailable();
            if (!isSaleBelowStock && userQuantity.compareTo(stockAvailable) > 0) {
                Toast.makeText(context, "Ilość pozycji powyżej stanu, możliwość realizacji na inny dokument zablokowana.",
                        Toast.LENGTH_SHORT).show();
                return false;
            }
            // Lines whose base quantity equals the user quantity add nothing. Otherwise the
            // difference is user quantity × conversion rate − base quantity.
            if (dd.getBaseQuantity().compareTo(dd.getUserQuantity()) != 0) {
                BigDecimal orderQuantity = dd.getBaseQuantity();
                BigDecimal realizationQuantity =
                        userQuantity.multiply(dd.getConversionRate(), MathContext.DECIMAL128);
                BigDecimal quantityDiff = orderQuantity.subtract(realizationQuantity).negate();
                String catalogIndex = dd.getProductWarehouse().getProduct().getCatalogIndex();
                if (rowDifference.containsKey(catalogIndex)) {
                    BigDecimal oldValue = rowDifference.get(catalogIndex);
                    // Subtracting the negated difference adds it, so differences sum per catalog
                    // index. For example, +2 on one line and -2 on another give 0, which passes.
                    rowDifference.put(catalogIndex, Objects.requireNonNull(oldValue).subtract(quantityDiff.negate()));
                } else {
                    rowDifference.put(catalogIndex, quantityDiff);
                }
            }
        }
        boolean toFV = true;
        // A toast is shown for every unbalanced product, and the result is returned only after all
        // of them.
        for (Map.Entry<String, BigDecimal> d : rowDifference.entrySet()) {
            if (d.getValue().compareTo(BigDecimal.valueOf(0)) != 0) {
                Toast.makeText(context, "Niezgodności produktów, możliwość realizacji na inny dokument zablokowana.",
                        Toast.LENGTH_SHORT).show();
                toFV = false;
            }
        }
        return toFV;
    }

    /**
     * Builds the mismatch summary appended to the cleaned prefix text. Quantities are reported in
     * the detail's unit, signed, cut to one decimal place.
     */
    public String validateToMuchOrderForDescription(String prefix, String postfix) {
        StringBuilder description = new StringBuilder();
        HashMap<String, BigDecimal> rowDifference = new HashMap<>();
        HashMap<String, String> productName = new HashMap<>();
        String oldDescription = this.resetOldMessages(prefix);
        for (DocumentDetail dd : this._documentDetails) {
            if (dd.getBaseQuantity().compareTo(dd.getUserQuantity()) != 0) {
                BigDecimal orderQuantity = dd.getBaseQuantity();
                BigDecimal realizationQuantity = dd.getUserQuantity().multiply(dd.getConversionRate(), MathContext.DECIMAL128);
                BigDecimal quantityDiff = orderQuantity.subtract(realizationQuantity).negate();
                String catalogIndex = dd.getProductWarehouse().getProduct().getCatalogIndex();
                BigDecimal conversionRate = dd.getConversionRate();

                String productName2 = dd.getProductUnit().getName();

                // The difference is converted back into the detail's unit. For example, 2 base
                // units at rate 12 give 0.1666…, which is shown as " +0.1".
                quantityDiff = quantityDiff.divide(conversionRate, MathContext.DECIMAL128);
                if (rowDifference.containsKey(catalogIndex)) {
                    BigDecimal oldValue = rowDifference.get(catalogIndex);
                    rowDifference.put(catalogIndex, Objects.requireNonNull(oldValue).subtract(quantityDiff.negate()));
                } else {
                    rowDifference.put(catalogIndex, quantityDiff);
                }

                if (!productName.containsKey(catalogIndex))
                    productName.put(catalogIndex, productName2);
            }

        }
        for (Map.Entry<String, BigDecimal> d : rowDifference.entrySet()) {
            if (d.getValue().compareTo(BigDecimal.valueOf(0)) != 0) {
                // The header is written only once, before the first unbalanced product.
                if (!description.toString().contains("Niezgodności produktów:"))
                    description.append(postfix).append(" Niezgodności produktów:\n");
                StringBuilder add = new StringBuilder();
                String prod = productName.get(d.getKey());
                add.append(d.getKey())
                        .append(d.getValue().compareTo(BigDecimal.valueOf(0)) > 0 ? " +" : " -")
                        .append(d.getValue().setScale(1, RoundingMode.DOWN).abs()).append(prod != null ? " " + prod : "").append("; ");
                description.append(add);
            }
        }
        // The "all match" text is added only when there is no mismatch and the earlier description
        // did not already contain it.
        if (description.toString().isEmpty() && !oldDescription.contains("Wszystkie pozycje zgodne ilościowo.")) {
            description.append(postfix).append("Wszystkie pozycje zgodne ilościowo.");
        }
        return description.toString();
    }

    /**
     * Strips earlier summary headers from the description so that regenerating the summary does
     * not repeat them.
     */
    private String resetOldMessages(String description) {
        List<String> postfixes = new ArrayList<>();
        postfixes.add("Niezgodności produktów:");
        postfixes.add("Wszystkie pozycje zgodne ilościowo.");
        int clean = 0;
        if (description.contains(postfixes.get(0))) clean++;
        if (description.contains(postfixes.get(1))) clean++;
        for (int i = 0; i < clean; i++) {
            description = description.replace(postfixes.get(i), "");
        }
        return description;
    }


    /**
     * stock for EVERY post is considered for each post separately, every post
     * must be lower.
     * @return boolean
     */
    public boolean validateBelowStock() throws Exception {
        // The switch uses the enum ordinal, so reordering DocumentType changes which types skip
        // this check.
        int documentType = DocumentType.getType(_type).ordinal();

        /* these document types need no stock check */
        switch (documentType) {
            case 3:
            case 4:
            case 7:
            case 9:
            case 11:
            case 15:
                return true;
            default:
                break;
        }

        ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        boolean result = true;

        // every item's quantity must not exceed the local available stock
        for (DocumentDetail dd : this._documentDetails) {
            dd.setisFlag(false);

            // Product type 5 is skipped entirely.
            if (dd.getProductType() != 5) {

                BigDecimal quantityPrevios = dd.getPreviousQuantity() == null ? BigDecimal.ZERO : dd.getPreviousQuantity();

                /* services and deposits are not checked against stock */
                Integer prodType = dd.getProductWarehouse().getProduct().getProductType();
                boolean wzAllowedForService = (ProductTypeType.getProductType(prodType.intValue()) != ProductTypeType.Service && ProductTypeType.getProductType(prodType.intValue()) != ProductTypeType.Deposit);

                /* quantity to finish adding positions */
                BigDecimal quantity = dd.getQuantity() == null ? BigDecimal.ZERO : dd.getQuantity();

                // Deleted lines, services, deposits and zero quantities are not checked against
                // stock.
                if (dd.getState() != EntityState.Deleted && wzAllowedForService && ProductTypeType.getProductType(dd.getProductType()) != ProductTypeType.Service
                        && quantity.compareTo(BigDecimal.ZERO) != 0) {
                    ProductWarehouse prW = dd.getProductWarehouse();

                    BigDecimal localStock = prW.getLocalStock() != null ? prW.getLocalStock() : BigDecimal.ZERO;
                    BigDecimal localReserved = prW.getLocalReserved() != null ? prW.getLocalReserved() : BigDecimal.ZERO;
                    BigDecimal localAvailable = localStock.subtract(localReserved, MathContext.DECIMAL128);
                    // Quantity already saved on this detail is added back as available. For
                    // example, stock 10, reserved 4 and previous 3 give 9, so a quantity of 9
                    // passes and 10 is flagged.
                    localAvailable = localAvailable.add(quantityPrevios, MathContext.DECIMAL128);

                    if (localAvailable.compareTo(quantity) < 0) {
                        dd.setisFlag(true);
                        result = false;
                    }
                }
            }
        }

        return result;
    }

    /**
     *
     * @return (boolean) czy brak artykułów oznaczonych jako niedostępne
     * z zerową ilością
     */
    public boolean validateProductsUnavailable() throws Exception {
        boolean result = true;

        for (DocumentDetail dd : this._documentDetails) {
            /* oczyszczenie poprzedniego zaznaczenia */
            dd.setisFlag(false);

            // Flags products marked unavailable whose quantity is zero.
            if (!dd.getProductOpt().isAvailable() && dd.getQuantity().compareTo(BigDecimal.ZERO) == 0) {
                dd.setisFlag(true);
                result = false;
            }
        }

        return result;
    }

    public boolean canDocumentEdit() throws LibraryException, Exception {
        AccessDefinitionRepository repo = new AccessDefinitionRepository(null);
        StringBuffer msg = new StringBuffer();

        DocumentType docType = DocumentType.getType(getType().intValue());
        // Read-only documents need read access, and all others need modify access. On refusal the
        // repository's message is stored on the document.
        AccessRange range = isReadOnly() ? AccessRange.KOdczyt : AccessRange.KModyfikacja;
        if (repo.CheckAccessDefinition(docType, range, null, msg)) {
            return true;
        } else {
            setMessage(msg.toString());
            return false;
        }
    }

    /**
     * Dodaje płatność do dokumentu (powoduje także automatyczne zaktualizowanie
     * wartości płatności i flagi, czy dokument zapłacony)
     * @param paymentValue Wartość płatności
     * @throws Exception
     */
    public void AddPayment(BigDecimal paymentValue) throws Exception {
        // The payment is added with DECIMAL64 precision to the running total in the base currency.
        setWorthPayments(getWorthPayments().add(paymentValue, MathContext.DECIMAL64));

        if (!FinancialDocument.isPLN(getCurrencySymbol())) {
            // For a non-PLN document the currency amount is the total divided by the converter, to
            // 2 places with HALF_UP. For example, 430.00 / 4.30 = 100.00.
            setCurrencyWorthPayments(getWorthPayments().divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));
        }

        // The document counts as paid when the difference between payments and gross, passed
        // through SysUtils.zaokr with 2, is below 0.01. Partial payments, and payments above
        // gross, set paid to 0.
        setPaid((Math.abs(SysUtils.zaokr(this.getWorthPayments().doubleValue() - this.getWorthGross().doubleValue(), 2)) < 0.01) ? 1 : 0);
    }

    public OnValueChange getOnValueChange() {
        return this._onValueChange;
    }
}
