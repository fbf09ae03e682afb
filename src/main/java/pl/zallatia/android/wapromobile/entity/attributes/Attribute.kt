/*
 * Models one attribute definition of an application card: its type, name, value limits, default,
 * required flag, sequence, dictionary id, editability, list values and mask. Repository code
 * builds instances through the Entity constructors. The field-wise constructors fall back to a
 * shared Entity of the Attribute type. Sorting goes by sequence and then by name. Validation
 * covers only the name, and find loads a single attribute by id.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation

import android.util.Log

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository

class Attribute : BasePersistanceEntityElement, Comparable<Attribute> {

    var appCardId: Int? = null
    var attributeId: Int? = null
    var attributeTypeId: Int? = null
    var name: String? = null
    var valueMin: String? = null
    var valueMax: String? = null
    var valueDefault: String? = null
    var required: Int? = null
    var sequence: Int? = null
    private var _dictId: Int? = null
    /**
     * A missing dictionary id is exposed as "0", and an id of 7 becomes "7".
     */
    val dictId: String
        get() = if (_dictId != null) _dictId.toString() else "0"

    private var _isEditable: Int? = null
    /**
     * A null flag counts as editable, so only a stored value other than 1, such as 0, makes the
     * attribute read-only.
     */
    val editable: Boolean
        get() = (_isEditable == null || _isEditable == 1)

    /**
     * List values and mask can only be assigned through a constructor.
     */
    var listValues: String? = null
        private set
    var mask: String? = null
        private set

    constructor(entity: Entity?) : super(entity) {}
    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {}

    constructor(
        entity: Entity?, appCardId: Int?, attributeId: Int?,
        attributeTypeId: Int?, name: String?, valueMin: String?,
        valueMax: String?, valueDefault: String?, required: Int?,
        sequence: Int?, dictId: Int?, isEditable: Int?,
        listValues: String?, mask: String?
    ) : super(entity) {
        this.appCardId = appCardId
        this.attributeId = attributeId
        this.attributeTypeId = attributeTypeId
        this.name = name
        this.valueMin = valueMin
        this.valueMax = valueMax
        this.valueDefault = valueDefault
        this.required = required
        this.sequence = sequence
        this._dictId = dictId
        this._isEditable = isEditable
        this.listValues = listValues
        this.mask = mask
    }

    constructor(
        appCardId: Int?, attributeId: Int?,
        attributeTypeId: Int?, name: String?, valueMin: String?,
        valueMax: String?, valueDefault: String?, required: Int?,
        sequence: Int?, dictId: Int?, isEditable: Int?,
        listValues: String?, mask: String?
    ) : this(_entity, appCardId, attributeId, attributeTypeId, name, valueMin, valueMax, valueDefault, required, sequence, dictId, isEditable, listValues, mask) {}

    /**
     * Puts the attribute on the product card with id -1, the Invalid type, empty texts and zero
     * sequence and required flag. The dictionary id, editability, list values and mask keep their
     * values.
     */
    fun setDefaults() {
        appCardId = AppCardIdentifier.Product.value
        attributeId = -1
        attributeTypeId = AttributeType.Invalid.value
        name = ""
        valueMin = ""
        valueMax = ""
        valueDefault = ""
        sequence = 0
        required = 0
    }

    // Orders by sequence first, then by name
    override fun compareTo(compareObject: Attribute): Int {
        // Sequence decides only when both sides have one and the two differ, so 2 against 5 gives
        // a negative result. Otherwise the names are compared, and another object's null name
        // counts as "". If this object's name is null, the result is -1 whatever the other object
        // holds.
        if (sequence != null && compareObject.sequence != null) {
            if (sequence != compareObject.sequence)
                return sequence!!.compareTo(compareObject.sequence!!)
        }
        if (name != null) {
            return name!!.compareTo(compareObject.name ?: "")
        }
        return -1
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        Log.e("dsd", propertyName)
        var propertyValidation: PropertyValidation? = null
        // Only "Name" is validated, and only when isConnectionAvailable accepts it. Any other
        // property name returns null.
        if (isConnectionAvailable(propertyName)) {
            when (propertyName) {
                "Name" -> propertyValidation = EntityValidationHelper.validateText(propertyName, "322", name, 50, true)
            }
        }
        return propertyValidation
    }

    companion object {
        private val _entity = Entity(EntityType.Attribute.value)

        @JvmStatic
        fun find(attributeId: Int): Attribute? {
            val repository = AttributeRepository(null)
            val identity = EntityIdentity("AttributeId", attributeId)
            return repository.find(identity) as Attribute?
        }
    }
}
