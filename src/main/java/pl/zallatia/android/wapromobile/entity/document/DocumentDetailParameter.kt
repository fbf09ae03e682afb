/*
 * Carries the raw values of one document line: ids, tax, prices, discounts, currency amounts,
 * quantities, worth, remarks and synchronisation state. The factory passes it to the
 * DocumentTradeDetail, DocumentWarehouseDetail or DocumentOrderDetail constructor. It has no
 * logic; every field is a public JVM field. The no-argument constructor fills in neutral defaults.
 * The full constructor copies its arguments unchanged.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.util.Date
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType

/**
 * Parametry wiersza dokumentu. Zawiera dane potrzebne do złożenia obiektów
 * podtypów DocumentDetail.
 */
public class DocumentDetailParameter
{
   // The detail type and packaging fields are set by neither constructor, so they stay null until
   // assigned directly.
   @JvmField var _detailType: String? = null
   @JvmField var _packagingIn: BigDecimal? = null
   @JvmField var _packagingOut: BigDecimal? = null
   // With no primary constructor, Kotlin makes every secondary constructor assign the
   // uninitialised fields from here on. A new field of this kind must be set in both constructors.
   @JvmField var _documentDetailId: Int?
   @JvmField var _documentPos: Int?
   @JvmField var _productUniqueId: Int?
   @JvmField var _warehouseId: Int?
   @JvmField var _productType: Int?
   @JvmField var _stockChange: Boolean?
   @JvmField var _taxCode: String?
   @JvmField var _taxValue: BigDecimal?
   @JvmField var _netPrice: BigDecimal?
   @JvmField var _grossPrice: BigDecimal?
   @JvmField var _discount: BigDecimal?
   @JvmField var _discountTotal: BigDecimal?
   @JvmField var _netPriceDiscount: BigDecimal?
   @JvmField var _grossPriceDiscount: BigDecimal?
   @JvmField var _currencyPriceNet: BigDecimal?
   @JvmField var _currencyPriceGross: BigDecimal?
   @JvmField var _currencyWorthNet: BigDecimal?
   @JvmField var _currencyWorthGross: BigDecimal?
   @JvmField var _baseQuantity: BigDecimal? = null
   @JvmField var _quantity: BigDecimal?
   @JvmField var _reserved: BigDecimal?
   @JvmField var _unitId: Int?
   @JvmField var _conversionRate: BigDecimal?
   @JvmField var _worthNet: BigDecimal?
   @JvmField var _worthGross: BigDecimal?
   @JvmField var _remarks: String?
   @JvmField var _priceType: Int?
   @JvmField var _realised: BigDecimal?
   @JvmField var _synchState: Int?
   @JvmField var _expDate: Date?
   @JvmField var _serialNum: String?
   @JvmField var _priceTag: String?
   @JvmField var _tradeDocumentId: Int? = null
   // Document ids start as null. Only the full constructor fills them, so a default-built
   // parameter belongs to no document.
   @JvmField var _warehouseDocumentId: Int? = null
   @JvmField var _orderDocumentId: Int? = null


   // Numeric amounts and quantities default to BigDecimal.ZERO, so arithmetic on a fresh parameter
   // never meets null. Currency amounts, conversion rate and ids stay null. The product type
   // defaults to ProductTypeType.Product, the price type to CalculatedPriceType.PriceNoPrice, and
   // stockChange to false.
   constructor()
   {
      _documentDetailId = null
      _documentPos = null
      _productUniqueId = null
      _warehouseId = null
      _productType = ProductTypeType.Product.value
      _stockChange = false
      _taxCode = null
      _taxValue = BigDecimal.ZERO
      _netPrice = BigDecimal.ZERO
      _grossPrice = BigDecimal.ZERO
      _discount = BigDecimal.ZERO
      _discountTotal = BigDecimal.ZERO
      _netPriceDiscount = BigDecimal.ZERO
      _grossPriceDiscount = BigDecimal.ZERO
      _currencyPriceNet = null
      _currencyPriceGross = null
      _currencyWorthNet = null
      _currencyWorthGross = null
      _baseQuantity = BigDecimal.ZERO
      _quantity = BigDecimal.ZERO
      _reserved = BigDecimal.ZERO
      _unitId = null
      _conversionRate = null
      _worthNet = BigDecimal.ZERO
      _worthGross = BigDecimal.ZERO
      _remarks = null
      _priceType = CalculatedPriceType.PriceNoPrice.value
      _realised = null
      _synchState = null
      _expDate = null
      _serialNum = null
      _priceTag = null
   }


   // Copies every argument as is, so nulls are kept, not replaced by the zero defaults.
   // _baseQuantity is not a parameter, so it stays null here, while the other constructor sets it
   // to zero. The parameter order differs from the field order (orderDocumentId comes after
   // priceType), so positional calls must follow this list.
   constructor(
      documentDetailId: Int?,
      tradeDocumentId: Int?,
      warehouseDocumentId: Int?,
      documentPos: Int?,
      productUniqueId: Int?,
      warehouseId: Int?,
      productType: Int?,
      stockChange: Boolean?,
      taxCode: String?,
      taxValue: BigDecimal?,
      netPrice: BigDecimal?,
      grossPrice: BigDecimal?,
      discount: BigDecimal?,
      discountTotal: BigDecimal?,
      netPriceDiscount: BigDecimal?,
      grossPriceDiscount: BigDecimal?,
      quantity: BigDecimal?,
      reserved: BigDecimal?,
      unitId: Int?,
      conversionRate: BigDecimal?,
      worthNet: BigDecimal?,
      worthGross: BigDecimal?,
      remarks: String?,
      priceType: Int?,
      orderDocumentId: Int?,
      synchState: Int?,
      currencyPriceNet: BigDecimal?,
      currencyPriceGross: BigDecimal?,
      currencyWorthNet: BigDecimal?,
      currencyWorthGross: BigDecimal?,
      realised: BigDecimal?,
      serialNum: String?,
      expDate: Date?,
      priceTag: String?
   )
   {
      _documentDetailId = documentDetailId
      _tradeDocumentId = tradeDocumentId
      _warehouseDocumentId = warehouseDocumentId
      _documentPos = documentPos
      _productUniqueId = productUniqueId
      _warehouseId = warehouseId
      _productType = productType
      _stockChange = stockChange
      _taxCode = taxCode
      _taxValue = taxValue
      _netPrice = netPrice
      _grossPrice = grossPrice
      _discount = discount
      _discountTotal = discountTotal
      _netPriceDiscount = netPriceDiscount
      _grossPriceDiscount = grossPriceDiscount
      _quantity = quantity
      _reserved = reserved
      _unitId = unitId
      _conversionRate = conversionRate
      _worthNet = worthNet
      _worthGross = worthGross
      _remarks = remarks
      _priceType = priceType
      _orderDocumentId = orderDocumentId
      _synchState = synchState
      _currencyPriceNet = currencyPriceNet
      _currencyPriceGross = currencyPriceGross
      _currencyWorthNet = currencyWorthNet
      _currencyWorthGross = currencyWorthGross
      _realised = realised
      _serialNum = serialNum
      _expDate = expDate
      _priceTag = priceTag
   }
}
