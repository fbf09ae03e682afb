package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.utils.Cloner

/**
 * Attribute value row. The value getter checks the stored text against the attribute's type.
 */
class AttributeValue : BasePersistanceEntityElement, Cloneable {
	private var _appCardId: Int? = null
	private var _sourceId: Int? = null
	private var _attributeId: Int? = null
	private var _value: String? = null
	private var _attributeValueBinaryId: Int? = null
	private var _catalogIndex: String? = null

	/** Attribute value binary collection id.  */
	private var _attributeValueBinaryCollectionId: Int? = null

	constructor(entity: Entity?) : super(entity)

	/**
	 * Initializes the new instance for Entity types.
	 *
	 * @param entity entity to initialize
	 */
	constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
		setIdentity(identity)
	}

	/**
	 * Initializes the new singleton instance for selected entity.
	 */
	constructor() : this(_entity) {}
	/**
	 * Assigns fields directly, so no property-change events fire and modified() is not called.
	 */
	constructor(entity: Entity?, appCardId: Int?, sourceId: Int?, attributeId: Int?, value: String?, attributeValueBinaryId: Int?, catalogIndex: String?, attributeValueBinaryCollectionId: Int?) : super(entity) {
		_appCardId = appCardId
		_sourceId = sourceId
		_attributeId = attributeId
		_value = value
		_attributeValueBinaryId = attributeValueBinaryId
		_catalogIndex = catalogIndex
		_attributeValueBinaryCollectionId = attributeValueBinaryCollectionId
	}

	constructor(appCardId: Int?, sourceId: Int?, attributeId: Int?, value: String?, attributeValueBinaryId: Int?, catalogIndex: String?, attributeValueBinaryCollectionId: Int?) : this(_entity, appCardId, sourceId, attributeId, value, attributeValueBinaryId, catalogIndex, attributeValueBinaryCollectionId) {}

	/// <summary>
	/// Gets or sets App card id.
	/// </summary>
	var appCardId: Int?
		get() {
			return _appCardId
		}
		set(value) {
			_appCardId = value
			onPropertyChange("AppCardId", _appCardId)
			modified()
		}
	/// <summary>
	/// Gets or sets source id.
	/// </summary>
	/**
	 * Sets source id.
	 */
	var sourceId: Int?
		get() = _sourceId
		set(value) {
			_sourceId = value
			onPropertyChange("SourceId", _sourceId)
			modified()
		}
	/// <summary>
	/// Gets or sets attribute id.
	/// </summary>
	/**
	 * Sets attribute id.
	 */
	var attributeId: Int?
		get() = _attributeId
		set(value) {
			_attributeId = value
			onPropertyChange("AttributeId", _attributeId)
			modified()
		}

	/**
	 * Gets or sets value.
	 *
	 * @return value of the property
	 */
	/**
	 * Sets attribute value.
	 *
	 * @param value value to set
	 */
	var value: String?
		get() {
			// A null attribute id is looked up as 0. Any failure in the lookup returns the stored
			// text unchecked.
			val attributeType: AttributeType = try {
				AttributeType.getType(
					Attribute.find(
						attributeId ?: 0
					)?.attributeTypeId ?: 0
				)
			} catch (ex: Exception) {
				return _value
			}
			return when (attributeType) {
				// Date text that matches none of the known formats is returned as "". Null stays
				// null.
				AttributeType.Date -> if (_value != null && !canBeParsedToDate(_value!!)) {
					""
				} else {
					_value
				}
				// "12" is returned as is, while "1.5" or "3000000000" (beyond Int range) come back
				// as "".
				AttributeType.Integer -> if (_value != null) {
					try {
						Integer.parseInt(_value)
						_value
					} catch (ex: NumberFormatException) {
						""
					}
				} else {
					_value
				}
				AttributeType.Real -> if (_value != null) {
					try {
						_value!!.toDouble()
						_value
					} catch (ex: NumberFormatException) {
						""
					}
				} else {
					_value
				}
				else -> _value
			}
		}
		set(value) {
			_value = value
			onPropertyChange("Value", _value)
			modified()
		}

	/**
	 * Gets attribute value binary id.
	 *
	 * @return value of the property
	 */
	fun getAttributeValueBinaryId(): Int? {
		return _attributeValueBinaryId
	}

	fun toBool(): Boolean {
		// A null value throws. An empty value is false. Otherwise the text must be an integer: "0"
		// is false, "1" or "7" is true, and "x" throws.
		return if (_value!!.length > 0) {
			_value!!.toInt() != 0
		} else {
			false
		}
	}

	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		return super.clone()
	}

	/**
	 * Copy values from chosen to current attribute value.
	 *
	 * @param attributeValue attribute value to copy from.
	 */
	@Throws(CloneNotSupportedException::class)
	fun copyValues(attributeValue: AttributeValue) {
		// Assigns fields directly with no change events. The value is read through the checked
		// getter, so invalid stored text is copied as "".
		_appCardId = Cloner.clone(attributeValue.appCardId)
		_sourceId = Cloner.clone(attributeValue.sourceId)
		_attributeId = Cloner.clone(attributeValue.attributeId)
		_value = Cloner.clone(attributeValue.value)
		_attributeValueBinaryId = Cloner.clone(attributeValue.getAttributeValueBinaryId())
		_catalogIndex = Cloner.clone(attributeValue.getCatalogIndex())
		// State is copied through its numeric value.
		setState(EntityState.getType(Cloner.clone(attributeValue.getState().value)))
		_attributeValueBinaryCollectionId = Cloner.clone(attributeValue.getAttributeValueBinaryCollectionId())
	}

	/**
	 * Gets catalog index.
	 *
	 * @return value of the property
	 */
	fun getCatalogIndex(): String? {
		return _catalogIndex
	}

	/**
	 * Gets attribute value binary collection id.
	 *
	 * @return value of the property
	 */
	fun getAttributeValueBinaryCollectionId(): Int? {
		return _attributeValueBinaryCollectionId
	}

	companion object {
		//region Singleton Entity
		private val _entity = Entity(EntityType.AttributeValue.value)
		/**
		 * Formats are tried in order, and the first match accepts. Month and day names use the
		 * default locale.
		 */
		private fun canBeParsedToDate(input: String): Boolean {
			val dateFormats = Arrays.asList(
				"yyyy-MM-dd",
				"dd.MM.yyyy",
				"MM/dd/yyyy",
				"dd-MM-yyyy",
				"yyyy/MM/dd",
				"dd MMM yyyy",
				"dd MMMM yyyy",
				"EEE, dd MMM yyyy"
			)
			for (dateFormat in dateFormats) {
				if (isValidDate(input, dateFormat)) {
					return true
				}
			}
			return false
		}

		private fun isValidDate(dateStr: String, dateFormat: String): Boolean {
			val sdf = SimpleDateFormat(dateFormat)
			// Strict parsing rejects a day 30 in February instead of rolling it into March.
			sdf.isLenient = false
			try {
				// parse(String) needs only a leading match, so text after a valid date still
				// passes.
				sdf.parse(dateStr)
			} catch (e: ParseException) {
				return false
			}
			return true
		}

		//endregion
	}
}
