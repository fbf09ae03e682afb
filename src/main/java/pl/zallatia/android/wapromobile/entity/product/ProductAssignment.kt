/*
 * Models a link between a product and an assigned product as a persistable entity element,
 * carrying amounts, a unit, a conversion rate, a rounding flag, a type and an order. Each public
 * property is backed by a private field. Its setter stores the value, reports it under a
 * PascalCase name through onPropertyChange and then calls modified, in that order. The no-argument
 * constructor falls back to the shared ProductAssignment descriptor. The full constructor also
 * builds an identity keyed on ProductAssignmentId and then copies every value straight into the
 * backing fields.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import java.math.BigDecimal

class ProductAssignment : BasePersistanceEntityElement {

    companion object {
        private const val FieldProductIdLabel = "Produkt";
        private const val FieldProductAssignedIdLabel = "Produkt przypisany";
        private const val FieldAmountLabel = "Ilość";
        private const val FieldOrderLabel = "Kolejność";
        /**
         * Built once from the ProductAssignment entity type, so instances made through the
         * no-argument or full constructor all pass this same object to the base class.
         */
        private val _entity = Entity(EntityType.ProductAssignment.value);
    }

        private var _productAssignmentId: Int? = null;
        /**
         * The full constructor also uses this value as the identity key. Changing it later through
         * this setter updates the field and raises a change event, but it does not call
         * setIdentity again.
         */
        var productAssignmentId: Int?
            get() {
                return _productAssignmentId;
            }
            set(value) {
                // The field is written before onPropertyChange runs, so anything that reads the
                // property back during that call already sees the new value. Every setter below
                // follows the same store, notify, mark-modified order.
                _productAssignmentId = value;
                onPropertyChange("ProductAssignmentId", value)
                modified()
            }

        private var _productId: Int? = null;
        var productId: Int?
            get() {
                return _productId;
            }
            set(value) {
                _productId = value;
                onPropertyChange("ProductId", value)
                modified()
            }

        private var _productAssignedId: Int? = null;
        var productAssignedId: Int?
            get() {
                return _productAssignedId;
            }
            set(value) {
                _productAssignedId = value;
                onPropertyChange("ProductAssignedId", value)
                modified()
            }
        private var _amount: BigDecimal? = null
        var amount: BigDecimal?
            get() {
                return _amount;
            }
            set(value) {
                _amount = value;
                onPropertyChange("Amount", value);
                modified();
            }
        private var _minAmount: BigDecimal? = null;
        var minAmount: BigDecimal?
            get() {
                return _minAmount;
            }
            set(value) {
                _minAmount = value
                onPropertyChange("MinAmount", value)
                modified()
            }

        private var _unit: String? = null
        var unit: String?
            get() {
                return _unit;
            }
            set(value) {
                _unit = value;
                onPropertyChange("Unit", value);
                modified();
            }

        private var _unitId: Int? = null
        var unitId: Int?
            get() {
                return _unitId;
            }
            set(value) {
                _unitId = value;
                onPropertyChange("UnitId", value)
                modified()
            }
        private var _amountAssignment: BigDecimal? = null
        var amountAssignment: BigDecimal?
            get() {
                return _amountAssignment;
            }
            set(value) {
                _amountAssignment = value;
                onPropertyChange("AmountAssignment", value)
                modified()
            }

        private var _conversionRate: BigDecimal? = null;
        var conversionRate: BigDecimal?
            get() {
                return _conversionRate;
            }
            set(value) {
                _conversionRate = value;
                onPropertyChange("ConversionRate", value)
                modified()
            }

        private var _rounding: Boolean? = null
        var rounding: Boolean?
            get() {
                return _rounding;
            }
            set(value) {
                _rounding = value;
                onPropertyChange("Rounding", value);
                modified();
            }
        private var _type: String? = null;
        var type: String?
            get() {
                return _type;
            }
            set(value) {
                _type = value;
                onPropertyChange("Type", value);
                modified();
            }

        private var _order: Int? = null;
        var order: Int?
            get() {
                return _order;
            }
            set(value) {
                _order = value;
                onPropertyChange("Order", value);
                modified();
            }

    /**
     * Uses the shared descriptor and leaves every property null until it is set.
     */
    constructor() : this(_entity){

    }

    /**
     * Lets a caller supply its own entity descriptor instead of the shared one; no identity is
     * set.
     */
    constructor(entity: Entity) : super(entity) {}

    constructor(
            entity: Entity,
            identity: EntityIdentity
    ) :super(entity){
        // Sets the identity right after the base constructor, so the element is keyed before any
        // property is assigned.
        setIdentity(identity)
    }

    /**
     * Passes productAssignmentId into the identity under the key ProductAssignmentId, and also
     * into the backing field; a null id is handed to EntityIdentity as is. Values go into the
     * private fields rather than through the setters, so construction raises no onPropertyChange
     * events and does not call modified.
     */
    constructor(  productAssignmentId: Int?,
                  productId:  Int?,
                  productAssignedId:  Int?,
                  amount: BigDecimal?,
                  minAmount: BigDecimal?,
                  unit: String?,
                  unitId: Int?,
                  amountAssignment: BigDecimal?,
                  conversionRate: BigDecimal?,
                  rounding: Boolean?,
                  type: String?,
                  order: Int?): this(_entity, EntityIdentity("ProductAssignmentId", productAssignmentId)) {
        this._productAssignmentId = productAssignmentId;
        this._productId = productId;
        this._productAssignedId = productAssignedId;
        this._amount = amount;
        this._minAmount = minAmount;
        this._unit = unit;
        this._unitId = unitId;
        this._amountAssignment = amountAssignment;
        this._conversionRate = conversionRate;
        this._rounding = rounding;
        this._type = type;
        this._order = order;

    }

}
