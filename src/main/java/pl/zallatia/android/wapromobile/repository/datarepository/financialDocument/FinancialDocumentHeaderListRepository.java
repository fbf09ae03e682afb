/*
 * Builds a label/value table that describes the header of one financial document for display. It
 * takes the FinancialDocument out of the supplied entity data and throws a LibraryException when
 * there is none. It then adds amount and currency rows to the worth group, and type, number,
 * customer, status, issue date and remarks rows to the basic group. Signature rows are added only
 * when a signature is present, followed by rows for the document's non-empty attribute values.
 * Rows are made with the inherited createColumns and createRow, and the table is returned wrapped
 * in Data with the caller's specification.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.financialDocument;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueBinarySignatureRepository;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;

public class FinancialDocumentHeaderListRepository extends BaseListDbDataRepository
{
    /**
     * Group id paired with the worth group's display name; only the amount and currency rows use
     * it.
     */
    private static final int _worthGroupId = 1;
    /**
     * Group id for every other row; attribute rows reuse it but pass DHBasicGroupName as the group
     * label instead of Fd_basicGroupName.
     */
    private static final int _basicGroupId = 2;
    /**
     * Fetched once from the application instance in the constructor and used for every label and
     * message.
     */
    private Resources res;

    public FinancialDocumentHeaderListRepository(RepositoryIdentity identity)
    {
        setIdentity(identity);
        res = Application.getInstance().getApplication().getResources();
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
    {
        // Delegates to the full overload with no sorting and no filter.
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sorting, FilterManager filterManager) throws Exception
    {
        Data data = null;

        // getFirstElement returns null when the entity data holds no financial document, which
        // leads to the exception below.
        FinancialDocument financialDocument = (FinancialDocument) entityData.getFirstElement(new Entity(EntityType.FinancialDocument.getValue()));
        BigDecimal totalNetValue = null;

        if (financialDocument == null)
        {
            throw new LibraryException(Dictionary.getInstance().translate("c3bd0b33-3909-4d4c-bea6-862934925aff", res.getString(R.string.NoDocFiundEnc), ContextType.Error));
        }

        DataTable table = new DataTable();
        // Columns must be loaded before the first createRow call adds rows to the table.
        table.loadColumns(createColumns());

        if (financialDocument.getAmount() != null)
            totalNetValue = financialDocument.getAmount();
        else
            totalNetValue = BigDecimal.ZERO;

        // The displayed amount text comes from the document's own formatting with " / " as
        // separator, not from the zero-defaulted value above.
        String totalSumText = financialDocument.getAmountInformation(true, " / ");

        createRow(table, res.getString(R.string.amount), totalSumText, _worthGroupId, res.getString(R.string.Fd_worthGroupName));
        createRow(table, res.getString(R.string.DHColumnCurrencySymbolName), financialDocument.getCurrencySymbol(), _worthGroupId, res.getString(R.string.Fd_worthGroupName));

        // Stays null when the document has no customer id or no customer is found; the customer
        // row is still added, with a null value.
        String customerName = null;
        Integer customerId = financialDocument.getCustomerId();

        if (customerId != null)
        {
            Customer customer = Customer.find(customerId);
            if (customer != null)
            {
                customerName = customer.getName();
            }
        }

        Integer statusId = financialDocument.getStatus();
        // A missing or non-existent status is shown as status 8 (unknown), as the document header does
        if (statusId == null || statusId.compareTo(DocumentStatus.KDocumentNotExists.getValue()) == 0)
        {
            statusId = 8;
        }

        // Defaults to the Kp label, and only an exact match with DocumentType.Kw switches it, so
        // any other type value is shown as Kp.
        String typeName = res.getString(R.string.FdDocTypeKp);

        if(financialDocument.getType().compareTo(DocumentType.Kw.getValue()) == 0)
        {
            typeName= res.getString(R.string.FdDocTypeKw);
        }

        createRow(table, res.getString(R.string.FdColumnTypeName), typeName, _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        createRow(table, res.getString(R.string.FdColumnDocumentNumberName), financialDocument.getNumber(), _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        createRow(table, res.getString(R.string.FdColumnCustomerName), customerName, _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        createRow(table, res.getString(R.string.FdColumnStatusName), DocumentStatus.getStatusName(statusId), _basicGroupId, res.getString(R.string.Fd_basicGroupName));

        // "DSD" is the format pattern handed to ValueFormatter for the issue date.
        String issueDate = ValueFormatter.formatDateValue(financialDocument.getIssueDate(), "DSD");
        createRow(table, res.getString(R.string.FdColumnIssueDateName), issueDate, _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        createRow(table, res.getString(R.string.FdColumnRemarksName), financialDocument.getRemarks(), _basicGroupId, res.getString(R.string.Fd_basicGroupName));

        // The boolean argument chooses which thumbnail is fetched: the true result is paired with
        // the customer signature file and the false result with the user one. A row appears when
        // either the file or the thumbnail is present, and its value is a fixed text rather than
        // the image.
        AttributeValueBinarySignatureRepository valueBinSignatureRepository = new AttributeValueBinarySignatureRepository(null);
        byte[] thumbnail = valueBinSignatureRepository.getThumbnail(financialDocument.getFinDocId(), true);
        if (financialDocument.getSignatureCustomerFile() != null || thumbnail != null)
        {
            createRow(table, res.getString(R.string.signText1), res.getString(R.string.zlozony), _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        }
        thumbnail = valueBinSignatureRepository.getThumbnail(financialDocument.getFinDocId(), false);
        if (financialDocument.getSignatureUserFile() != null || thumbnail != null)
        {
            createRow(table, res.getString(R.string.signText2), res.getString(R.string.zlozony), _basicGroupId, res.getString(R.string.Fd_basicGroupName));
        }

        AttributeRepository attributeRepository=new AttributeRepository(null);
        // Attribute definitions are looked up by the card derived from the document type, passed
        // as the string form of the card's value.
        List<Attribute> attributes=attributeRepository.getAttributeListForCardType(String.valueOf(getCardByDocType(financialDocument.getType()).getValue()));
        // Values already held on the document take priority; only when that list is null are they
        // loaded by card and document id.
        List<AttributeValue> attributeValues = financialDocument.getDocAttributeValueList();

        if(attributeValues == null)
        {
            AttributeValueRepository attributeValueRepository=new AttributeValueRepository(null);
            attributeValues=attributeValueRepository.getAttributeValueList(getCardByDocType(financialDocument.getType()),financialDocument.getFinDocId());
        }
        // Rows follow the order of the attribute definitions, and each matching non-empty value
        // adds its own row. For example, attributes [A, B] with values [B:"x", A:"", B:"y"] give
        // rows B "x" then B "y", while A is skipped because its value is empty.
        if(attributes.size() > 0 && attributeValues.size() > 0)
        {
            for(Attribute attr : attributes)
            {
                for(AttributeValue attrValue : attributeValues)
                {
                    if(Objects.equals(attr.getAttributeId(), attrValue.getAttributeId()) && attrValue.getValue() != null && !attrValue.getValue().equals(""))
                    {
                        createRow(table,attr.getName(),attrValue.getValue(), _basicGroupId,res.getString(R.string.DHBasicGroupName));
                    }
                }
            }
        }

        data = new Data(table);
        data.setSpecification(dataSpecification);

        return data;
    }

    /**
     * Maps numeric document types to attribute cards, and any unlisted type yields None; for
     * example 21 gives DocFinanse, 11 gives DocWarehouse and 5 gives None.
     */
    private AppCardIdentifier getCardByDocType(int docType) {
        AppCardIdentifier objectType = AppCardIdentifier.None;
        switch(docType) {
            case 1:
            case 2:
                objectType = AppCardIdentifier.DocTrade;
                break;
            case 3:
            case 4:
            case 7:
                objectType = AppCardIdentifier.DocOrder;
                break;
            case 18:
            case 11:
            case 12:
                objectType = AppCardIdentifier.DocWarehouse;
                break;
            case 21:
            case 22:
                objectType = AppCardIdentifier.DocFinanse;
                break;
            default:
                break;
        }

        return  objectType;
    }


}
