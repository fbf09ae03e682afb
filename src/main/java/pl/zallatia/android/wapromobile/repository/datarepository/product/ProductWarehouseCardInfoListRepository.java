/*
 * Builds a single-group property table for one product as stored in a warehouse. It reads the
 * ProductWarehouse and its Product from the entity data, validating both with localized messages.
 * It resolves display names for the category through the cached dictionary and for the storage,
 * purchase and sale units through MeasureUnit. It then adds rows, many of them only when the
 * access definition allows the KOdczyt range for a given code, and some only in the MobileTrader
 * and MobileStorekeeper variants. Simple product attributes come last, each carrying a click
 * action and a URI where the value is a link.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortManager;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;

import android.content.res.Resources;

import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproDictionary;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.control.AttributeListClickAction;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.utils.UrlHelper;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ProductWarehouseCardInfoListRepository extends BaseListDbDataRepository
{
    /**
     * Assigned at the start of each getData call rather than in the constructor.
     */
    private Resources res;
    /**
     * Created once in the constructor and consulted for every access-gated row in getData.
     */
    AccessDefinitionRepository _access;

    public ProductWarehouseCardInfoListRepository(RepositoryIdentity identity)
    {
        this.setIdentity(identity);

        // If creating the access repository throws, the exception is passed to ExceptionHandler
        // and the field is left unset.
        try 
        {
            _access = new AccessDefinitionRepository(null);
        } catch (Exception e) 
        {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception
    {
        return getData(clientRequestInfo, entityData, dataSpecification, null, null);
    }

    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification, SortManager sorting, FilterManager filterManager) throws Exception
    {
        Data data = null;
        res = Application.getInstance().getApplication().getResources();
        ProductWarehouse warehouse = (ProductWarehouse)entityData.getFirstElement(new Entity(EntityType.ProductWarehouse.getValue()));
        // Validate.notNull receives a localized message for a missing warehouse, and the next
        // check does the same for a missing product.
        Validate.notNull(warehouse, res.getString(R.string.NoProductWarehouseFound));
        Product product = warehouse.getProduct();
        Validate.notNull(product, res.getString(R.string.NoProductFound));

        ApplicationVariant appVariant = Variant.getVariant();
        boolean customerForAppOrder = false;

        // Only these two variants set the flag, and it gates the trade index, stock, discount,
        // purchase and sale unit, and VAT rows.
        if ((appVariant == ApplicationVariant.MobileTrader) || (appVariant == ApplicationVariant.MobileStorekeeper))
        {
            customerForAppOrder = true;
        }

        DataTable table = new DataTable();
        table.loadColumns(createColumns());
        // Boolean product flags are turned into the shared yes/no button texts before any row is
        // built.
        String stock = product.getStockChange() ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;
        String discount = (product.getDiscountable()) ? WaproDictionary.YesButtonText : WaproDictionary.NoButtonText;
        String vatDefSell = product.getTaxSale();
        String vatDefPur = product.getTaxPurchase();

        // Category name stays null when the product has no category id or the cached dictionary
        // has no such element; the category row is still added.
        String category = null;
        Integer categoryId = product.getCategoryId();

        if (categoryId != null)
        {
            ProductCategory categoryObj = (ProductCategory) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.ProductCategory, categoryId);
            if (categoryObj != null)
            {
                category = categoryObj.getName();
            }
        }

        // Each of the three unit names is resolved the same way and stays null when its id is
        // missing or no unit is found.
        String storageUnit = null;
        Integer unitId = warehouse.getUnitId();

        if (unitId != null)
        {
            MeasureUnit measureUnit = MeasureUnit.find(unitId);
            if (measureUnit != null)
            {
                storageUnit = measureUnit.getName();
            }
        }

        String purchUnit = null;
        Integer purchUnitId = warehouse.getPurchaseUnitId();

        if(purchUnitId != null)
        {
            MeasureUnit measurePurUnit = MeasureUnit.find(purchUnitId);
            if(measurePurUnit != null)
            {
                purchUnit = measurePurUnit.getName();
            }
        }

        String sellUnit = null;
        Integer sellUnitId = warehouse.getSaleUnitId();

        if(sellUnitId != null)
        {
            MeasureUnit measureSaleUnit = MeasureUnit.find(sellUnitId);

            if(measureSaleUnit != null)
            {
                sellUnit = measureSaleUnit.getName();
            }
        }

        String groupName = res.getString(R.string.Properties);

        // Full name is shown only when it is neither null nor empty; every row in this method uses
        // group 1 and the Properties group name.
        if ((product.getFullName() != null) && (!Objects.equals(product.getFullName(), "")))
        {
            createRow(table, res.getString(R.string.txtFullName), product.getFullName(), 1, groupName);
        }

        // Each access check passes an access code with the KOdczyt range and nulls for the
        // remaining arguments, and the row is added only when the check returns true.
        if ((_access.CheckAccessDefinition(AccessCode.KProdOriginalName, AccessRange.KOdczyt, null, null)))
        {
            createRow(table, res.getString(R.string.txtOrName), product.getOriginalName(), 1, groupName);
        }

        createRow(table, res.getString(R.string.txtCategory), category, 1, groupName);

        if ((_access.CheckAccessDefinition(AccessCode.KProdCatalogIndex, AccessRange.KOdczyt, null, null)))
        {
            createRow(table, res.getString(R.string.txtKatId), product.getCatalogIndex(), 1, groupName);
        }

        // The trade index needs both the variant flag and read access.
        if(customerForAppOrder)
        {
            if ((_access.CheckAccessDefinition(AccessCode.KProdTradeIndex, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.ColumnTradeIndexName), product.getTradeIndex(), 1, groupName);
            }
        }

        // Producer index, CN code and country all need a non-empty value as well as read access
        // before their row appears.
        if ((product.getIndexProducer() != null) && (!Objects.equals(product.getIndexProducer(), "")))
        {
            if ((_access.CheckAccessDefinition(AccessCode.KProdProducerIndex, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.txtIdProducer), product.getIndexProducer(), 1, groupName);
            }
        }

        if ((_access.CheckAccessDefinition(AccessCode.KProdPKWiU, AccessRange.KOdczyt, null, null)))
        {
            // PKWiU and SWWKU labels are fixed literals rather than resource strings.
            createRow(table, "PKWiU", product.getPKWIU(), 1, groupName);
        }

        if ((_access.CheckAccessDefinition(AccessCode.KProdSWWKU, AccessRange.KOdczyt, null, null)))
        {
            createRow(table, "SWWKU", product.getSWWKU(), 1, groupName);
        }


        if ((product.getCN_Code() != null) && (!Objects.equals(product.getCN_Code(), "")))
        {
            if ((_access.CheckAccessDefinition(AccessCode.KProdCNCode, AccessRange.KOdczyt, null, null)))
            {
                // Label is built by appending "CN" to the localized code text.
                createRow(table, res.getString(R.string.txtCode) + "CN", product.getCN_Code(), 1, groupName);
            }
        }

        if ((_access.CheckAccessDefinition(AccessCode.KProdLocation, AccessRange.KOdczyt, null, null)))
        {
            createRow(table, res.getString(R.string.txtLocalisation), product.getLocalisation(), 1, groupName);
        }

        if(customerForAppOrder)
        {
            // Stock row is gated by the KProdPriceState code, and its value is the yes/no text
            // derived from getStockChange.
            if ((_access.CheckAccessDefinition(AccessCode.KProdPriceState, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.txtStany), stock, 1, groupName);
            }

            if ((_access.CheckAccessDefinition(AccessCode.KProdDiscount, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.txtDiscount), discount, 1, groupName);
            }
        }

        // Storage unit row is added in every variant, even when the name is null.
        createRow(table, res.getString(R.string.txtUnitMagazynowania), storageUnit, 1, groupName);

        if(customerForAppOrder)
        {
            createRow(table, res.getString(R.string.txtUnitPurchaise), purchUnit, 1, groupName);
            createRow(table, res.getString(R.string.txtUnitSale), sellUnit, 1, groupName);
            createRow(table, res.getString(R.string.txtVATSell), vatDefSell, 1, groupName);
            createRow(table, res.getString(R.string.txtVATPurch), vatDefPur, 1, groupName);
        }

        if ((product.getCountry() != null) && (!Objects.equals(product.getCountry(), "")))
        {
            if ((_access.CheckAccessDefinition(AccessCode.KProdCountry, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.txtCountry), product.getCountry(), 1, groupName);
            }
        }

        // Producer is checked only for null, so an empty producer still gets a row when access
        // allows it.
        if (product.getProducer() != null)
        {
            if ((_access.CheckAccessDefinition(AccessCode.KProdProducer, AccessRange.KOdczyt, null, null)))
            {
                createRow(table, res.getString(R.string.txtProducent), product.getProducer(), 1, groupName);
            }
        }

        // Reads through warehouse.getProduct() again, which returns the same product as above;
        // description and remarks rows are skipped when null or empty.
        String description = warehouse.getProduct().getDescription();

        if(description != null && !description.isEmpty())
        {
            createRow(table, res.getString(R.string.LabelDescriptionText), description,  1, groupName);
        }

        String remarks = warehouse.getProduct().getRemarks();

        if(remarks != null && !remarks.isEmpty())
        {
            createRow(table, res.getString(R.string.LabelRemarksText), remarks,  1, groupName);
        }

        AttributeBL attributeBL = new AttributeBL(AppCardIdentifier.Product);
        List<Attribute> attributes = attributeBL.getSimpleAttributes();
        // Attributes are skipped entirely when the Product card defines no simple attributes or
        // the warehouse entry has no product unique id.
        if (attributes != null && warehouse.getProductUniqueId() != null)
        {
            UrlHelper hlpr = new UrlHelper();

            for (Attribute attribute : attributes)
            {
                StringBuffer attributeValue = new StringBuffer();
                // getAttributeValue fills the buffer, and a row is added only when it returns
                // true.
                if (attributeBL.getAttributeValue(attribute, warehouse.getProductUniqueId(), attributeValue))
                {
                    StringBuffer uri=new StringBuffer();
                    AttributeListClickAction typeOfAction = AttributeListClickAction.NoAction;

                    // A Hyperlink attribute uses its trimmed value as the URI with
                    // ShowUrlWithoutCheck. Otherwise IsUrl may fill the URI and select ShowUrl,
                    // and a value that is not a URL keeps NoAction with an empty URI.
                    if (attribute.getAttributeTypeId().intValue() == AttributeType.Hyperlink.getValue())
                    {
                        typeOfAction = AttributeListClickAction.ShowUrlWithoutCheck;
                        String value = attributeValue.toString();
                        value = value.trim();
                        uri.append(value);
                    }
                    else if (hlpr.IsUrl(attributeValue.toString(), uri))
                    {
                        typeOfAction = AttributeListClickAction.ShowUrl;
                    }

                    // Displayed text is the untrimmed value; this createRow overload also takes
                    // -1, the click action and the URI string.
                    createRow(table, attribute.getName(), attributeValue.toString(), 1, groupName, -1, typeOfAction, uri.toString());
                }
            }
        }

        data = new Data(table);
        data.setSpecification(dataSpecification);

        return data;
    }


}
