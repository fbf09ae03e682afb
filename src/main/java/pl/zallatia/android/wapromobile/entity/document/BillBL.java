/*
 * Keeps a payment bill tied to a sales document in line with the document and drives the cash
 * documents (KP, or KW when the amount is negative) that settle it. The document constructor
 * copies the document's amounts, dates and currency into a new or existing bill and works out its
 * paid flag. updateFinancialDocument then uses the base document's status and the number of linked
 * KP documents to create, update or delete a cash document, and it moves the current payment into
 * the bill's and the document's paid totals. Static helpers add up a customer's open income or
 * outcome bills.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;

import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocDetailRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Wraps one Bill together with the Document it settles and a selection flag.
 */
public class BillBL {
    private Bill _bill = null;
    private Document _baseDocument = null;
    /**
     * Only set and read through its accessors; no logic in this class depends on it.
     */
    private boolean _selected = false;

    public BillBL() throws Exception {
    }

    /**
     * Reuses the document's bill when it has one, otherwise builds an income bill from the
     * document's ids and the current user's id. Either way, the number, dates, gross worth,
     * current payment and currency fields are copied from the document, so the bill reflects the
     * document as it is now.
     */
    public BillBL(Document doc) throws Exception {        
        setSelected(false);
        _baseDocument = doc;
        if (doc.getBill() == null) {
            _bill = new Bill();
            _bill.setType(BillType.KBillTypeIncome.getValue());
            _bill.setPayerId(doc.getPayerId());
            _bill.setCustomerId(doc.getCustomerId());
            _bill.setDocumentId(doc.getDocumentId());
            _bill.setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
            _bill.setCreateDate(Cloner.clone(doc.getCreateDate()));
        } else
            _bill = doc.getBill();
        _bill.setNumber(doc.getNumber());
        _bill.setIssueDate(Cloner.clone(doc.getIssueDate()));
        _bill.setPaymentDate(Cloner.clone(doc.getPaymentDate()));
        _bill.setWorthGross(Cloner.clone(doc.getWorthGross()));
        _bill.setCurrPayAmount(Cloner.clone(doc.getCurrentPayAmount()));

        _bill.setCurrencyWorthGross(Cloner.clone(doc.getCurrencyWorthGross()));
        _bill.setCurrentPayCurrencyAmount(Cloner.clone(doc.getCurrentPayCurrencyAmount()));
        _bill.setCurrencyWorthPayments(Cloner.clone(doc.getCurrencyWorthPayments()));
        _bill.setCurrencySymbol(Cloner.clone(doc.getCurrencySymbol()));
        _bill.setCurrencyConverter(Cloner.clone(doc.getCurrencyConverter()));

        // Counts the bill as paid when the amount already paid plus the current payment leaves
        // less than one cent of the gross worth. For example, gross 100, paid 60 and current 30
        // give 90, a difference of 10, so the bill is not paid; with current 40 the difference is
        // 0 and it is paid.
        double worthAmount = SysUtils.zaokr(_bill.getWorthPayments().doubleValue() + _bill.getCurrPayAmount().doubleValue(),2);
        _bill.setisPaid(Math.abs(SysUtils.zaokr(_bill.getWorthGross().doubleValue() - worthAmount,2)) < 0.01);
    }

    /**
     * Only the bill is set here; the base document stays null and the selection flag stays false.
     */
    public BillBL(Bill bill) throws Exception {
        this._bill = bill;
    }


    public Bill getBill() {
        return _bill;
    }


    public boolean isSelected() {
        return _selected;
    }


    public void setSelected(boolean selected) {
        _selected = selected;
    }

    /**
    * Funkcja zwraca ilosc dokumentow kasowych o okreslonym typie
    * @param docType typ dokumentu kasowego
    */
    public int getFinancialDocumentsCount(DocumentType docType) throws Exception {
        // Counts cash documents of the given type linked to this bill's id, using a new repository
        // for each call.
        return new FinancialDocumentRepository(null).getFinancialDocumentsCount(docType, _bill.getBillId());
    }

    /**
    * Funkcja zwraca Id dokumentu kasowego powiazanego z rozrachunkiem
    */
    public int getFinancialDocumentId() throws Exception {
        // Looks up the id through the cash document detail rows stored for this bill's id.
        return new FinancialDocDetailRepository(null).getFinancialDocumentId(_bill.getBillId());
    }

    /**
    * Odnawia status dokumentu kasowego zwiazanego z rozrachunkiem
    */
    public void updateFinancialDocument(DocumentStatus baseDocStatus, Integer visitId) throws Exception {
        double billRound = 0;
        FinancialDocumentBL fdBl = null;
        FinancialDocumentBL fdBlTmp = null;
        FinancialDocumentRepository fdRepo = null;
        int fdCount = 0;
        List<Bill> lstBill = new ArrayList<Bill>();
        List<FinancialDocument> listFinancialDocument = null;
        int fdId = 0;

        // A document that does not exist yet gets a KP only when something is being paid now. The
        // current payment is added to the base document's payments in this branch, not to the
        // bill's.
        if (baseDocStatus == DocumentStatus.KDocumentNotExists) {
            if (_bill.getCurrPayAmount().doubleValue() > 0) {
                Toast.makeText(Application.getInstance().getApplication(), Application.getInstance().getApplication().getResources().getString(R.string.createKPMessage), Toast.LENGTH_SHORT).show();
                // The create date is cloned here, while the cash-payment branches below pass the
                // document's date directly.
                Date createDate = Cloner.clone(_baseDocument.getCreateDate());
                fdBl = new FinancialDocumentBL(_baseDocument.getCustomerId().intValue(), DocumentType.Kp, createDate,visitId);
                fdBl.setIsCreateVisit(false); //Ustawienie flagi, aby po utworzeniu KP nie tworzyła sie wizyta w aktualnym dokumencie
                fdBl.setCurrencySymbol(_baseDocument.getCurrencySymbol());
                fdBl.setCurrencyConverter(_baseDocument.getCurrencyConverter());
                fdBl.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
                lstBill.add(_bill);
                // The new KP is built from a one-element list holding this bill and is attached to
                // it.
                _bill.addFinancialDocument(fdBl.createFinancialDocument(lstBill, false));
                _baseDocument.AddPayment(Cloner.clone(_bill.getCurrPayAmount()));
            }
        }
        else if (_baseDocument.isPaidByCash() == true) {
            // The outstanding amount, rounded to cents, decides below whether there is anything
            // left to settle and, for non-positive documents, whether a KP or a KW is needed.
            billRound = SysUtils.zaokr(_bill.WorthToPay(),2);

            fdCount = getFinancialDocumentsCount(DocumentType.Kp);
            // With exactly one KP already linked, that KP is updated to the bill's current state
            // rather than a second one being created. With two or more, nothing happens.
            if (fdCount == 1) {
                if (Math.abs(billRound) >= 0.01) {
                    listFinancialDocument = _bill.getFinancialDocument();
                    if (listFinancialDocument.size() > 0) {
                        fdBlTmp = (FinancialDocumentBL) listFinancialDocument.get(0);

                        fdBlTmp.updateFinancialDocument(_bill);

                        // The bill's document list is rebuilt so that it holds only the updated
                        // KP.
                        _bill.clearFinancialDocumentList();
                        _bill.addFinancialDocument(fdBlTmp);

                        // The same current payment goes into both the bill's and the document's
                        // running payment totals.
                        BigDecimal workPayments = Cloner.clone(_bill.getCurrPayAmount());
                        _bill.AddPayment(workPayments);

                        BigDecimal currentAmount = Cloner.clone(_bill.getCurrPayAmount());
                        _baseDocument.AddPayment(currentAmount);
                    }
                }
            }
            else if (fdCount == 0) {
                // A positive document creates a KP only when the bill allows automatic creation.
                // The payment totals move only when an amount remains to pay.
                if (_baseDocument.getWorthGross().doubleValue() > 0) {
                    if (_bill.isAutomaticCreateNewKP()) {
                        fdBl = new FinancialDocumentBL(_baseDocument.getCustomerId().intValue(), DocumentType.Kp, _baseDocument.getCreateDate(),visitId);
                        fdBl.setIsCreateVisit(false); //Ustawienie flagi, aby po utworzeniu KP nie tworzyła sie wizyta w aktualnym dokumencie
                        fdBl.setCurrencySymbol(_baseDocument.getCurrencySymbol());
                        fdBl.setCurrencyConverter(_baseDocument.getCurrencyConverter());
                        fdBl.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
                        lstBill.add(_bill);
                        _bill.addFinancialDocument(fdBl.createFinancialDocument(lstBill, false));
                        if (Math.abs(billRound) >= 0.01) {
                            BigDecimal workPayments = Cloner.clone(_bill.getCurrPayAmount());
                            _bill.AddPayment(workPayments);

                            BigDecimal currentAmount = Cloner.clone(_bill.getCurrPayAmount());
                            _baseDocument.AddPayment(currentAmount);
                        }
                    }
                }
                else {
                    // A zero or negative document settles a non-zero remainder by its sign: a
                    // positive remainder gives a KP, and a negative one, such as -50, gives a KW.
                    if (Math.abs(billRound) < 0.01)
                        return;

                    if (billRound > 0)
                        fdBl = new FinancialDocumentBL(_baseDocument.getCustomerId().intValue(), DocumentType.Kp, _baseDocument.getCreateDate(),visitId);
                    else
                        fdBl = new FinancialDocumentBL(_baseDocument.getCustomerId().intValue(), DocumentType.Kw, _baseDocument.getCreateDate(),visitId);
                    fdBl.setIsCreateVisit(false); //Ustawienie flagi, aby po utworzeniu KP nie tworzyła sie wizyta w aktualnym dokumencie
                    fdBl.setCurrencySymbol(_baseDocument.getCurrencySymbol());
                    fdBl.setCurrencyConverter(_baseDocument.getCurrencyConverter());
                    fdBl.setCurrencyAmount(_baseDocument.getCurrentPayCurrencyAmount());
                    lstBill.add(_bill);
                    _bill.addFinancialDocument(fdBl.createFinancialDocument(lstBill, false));
                    BigDecimal workPayments = Cloner.clone(_bill.getCurrPayAmount());
                    _bill.AddPayment(workPayments);

                    BigDecimal currentAmount = Cloner.clone(_bill.getCurrPayAmount());
                    _baseDocument.AddPayment(currentAmount);
                }
            }
        }
        else {
            // For a new invoice not paid by cash, an existing single KP left from an earlier cash
            // payment is removed and all payment totals are reset.
            if ((baseDocStatus == DocumentStatus.KNew) && (_baseDocument.getType().intValue() == DocumentType.Faktura.getValue()) && _baseDocument.isPaidByCash() == false) {
                if (_bill.getWorthPayments().doubleValue() > 0) {
                    fdCount = getFinancialDocumentsCount(DocumentType.Kp);

                    if (fdCount == 1) {
                        listFinancialDocument = _bill.getFinancialDocument();
                        // The KP is taken from the bill's list if it is loaded, otherwise it is
                        // fetched by the id found through the detail rows.
                        if (listFinancialDocument.size() > 0)
                            fdBlTmp = (FinancialDocumentBL) listFinancialDocument.get(0);
                        else {
                            fdId = getFinancialDocumentId();
                            if (fdId > 0) {
                                fdRepo = new FinancialDocumentRepository(null);
                                fdBlTmp = (FinancialDocumentBL) fdRepo.find(new EntityIdentity("FinDocId", Integer.valueOf(fdId)));
                            }
                        }

                        if (fdBlTmp != null) {
                            // Marking the KP as deleted and then persisting it removes it from
                            // storage.
                            fdBlTmp.setState(EntityState.Deleted);
                            fdBlTmp.persist();
                        }

                        // Both the bill and the base document are reset to unpaid with zero
                        // payments in both currencies.
                        _bill.clearFinancialDocumentList();
                        _bill.setWorthPayments(BigDecimal.ZERO);
                        _bill.setCurrencyWorthPayments(BigDecimal.ZERO);
                        _bill.setisPaid(false);
                        _bill.setCurrPayAmount(BigDecimal.ZERO);

                        _baseDocument.setWorthPayments(BigDecimal.ZERO);
                        _baseDocument.setCurrencyWorthPayments(BigDecimal.ZERO);
                        _baseDocument.setPaid(0);
                    }
                }
            }
        }
    }


    /**
     * Returns the customer's income bills as [total left to pay, part of it already past due].
     */
    public static BigDecimal[] totalReceivables(Integer customerId) throws LibraryException, Exception {
        return countTotal(customerId, BillType.KBillTypeIncome);
    }


    /**
     * Same pair of sums as totalReceivables, taken over outcome bills.
     */
    public static BigDecimal[] totalLiabilities(Integer customerId) throws LibraryException, Exception {
        return countTotal(customerId, BillType.KBillTypeOutcome);
    }


    /**
     * For each bill of the type, adds its remaining amount to the first sum, and also to the
     * second if its payment date is before the current time. For example, 100 due yesterday and 50
     * due next week give [150, 100].
     */
    private static BigDecimal[] countTotal(Integer customerId, BillType billType) throws LibraryException, Exception {

        double billsWorthCount = 0;
        double billsToPayWorthCount = 0;
        BillRepository billRepo = new BillRepository(null);
        List<Bill> billList = billRepo.getBillList(customerId, billType);

        for (Bill bill : billList){
            billsWorthCount += bill.WorthToPay();
            Date date = new Date();

            if(bill.getPaymentDate().before(date))
                billsToPayWorthCount += bill.WorthToPay();
        }

          // The double sums are turned into BigDecimal values as they are, without rounding.
          return new BigDecimal[]{
                new BigDecimal(billsWorthCount),
                new BigDecimal(billsToPayWorthCount)
        };
    }
}
