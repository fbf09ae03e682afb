package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.utils.Cloner

/**
 * Class, which represents attribute value binary collection table from the application database (columns mapping).
 */
class AttributeValueBinaryCollection
/**
 * Initializes the new instance for Entity types.
 *
 * @param entity entity to initialize
 */
(entity: Entity?) : BasePersistanceEntityElement(entity), Cloneable {
	/** Attribute value binary collection id.  */
	private var _attributeValueBinaryCollectionId: Int? = null

	/** Attribute value binary id.  */
	private var _attributeValueBinaryId: Int? = null

	/**
	 * Initializes the new instance for Entity types.
	 *
	 * @param entity entity to initialize
	 */
	constructor(entity: Entity?, identity: EntityIdentity) : this(entity) {
		setIdentity(identity)
	}

	/**
	 * Initializes the new singleton instance for selected entity.
	 */
	constructor() : this(_entity) {}
	// Uses the given entity, unlike the two-id overload, which uses the singleton. Fields are
	// assigned without change events or modified().
	constructor(entity: Entity?, attributeValueBinaryCollectionId: Int?, attributeValueBinaryId: Int?) : this(entity) {
		_attributeValueBinaryCollectionId = attributeValueBinaryCollectionId
		_attributeValueBinaryId = attributeValueBinaryId
	}

	constructor(attributeValueBinaryCollectionId: Int?, attributeValueBinaryId: Int?) : this(_entity, attributeValueBinaryCollectionId, attributeValueBinaryId) {}

	@Throws(CloneNotSupportedException::class)
	override fun clone(): Any {
		return super.clone()
	}

	/**
	 * Copy values from chosen to current attribute value binary collection.
	 *
	 * @param attributeValueBinaryCollection attribute value binary collection to copy from.
	 */
	@Throws(CloneNotSupportedException::class)
	fun copyValues(attributeValueBinaryCollection: AttributeValueBinaryCollection) {
		// Overwrites both ids and the state without raising change events or calling modified().
		_attributeValueBinaryCollectionId = Cloner.clone(attributeValueBinaryCollection.getAttributeValueBinaryCollectionId())
		_attributeValueBinaryId = Cloner.clone(attributeValueBinaryCollection.getAttributeValueBinaryId())
		// State is rebuilt from its numeric value through EntityState.getType.
		setState(EntityState.getType(Cloner.clone(attributeValueBinaryCollection.getState().value)))
	}

	/**
	 * Gets attribute value binary collection id.
	 *
	 * @return value of the property
	 */
	private fun getAttributeValueBinaryCollectionId(): Int? {
		return _attributeValueBinaryCollectionId
	}

	/**
	 * Gets attribute value binary id.
	 *
	 * @return value of the property
	 */
	private fun getAttributeValueBinaryId(): Int? {
		return _attributeValueBinaryId
	}

	// Singleton entity shared by the no-argument and two-id constructors.
	companion object {
		//region Singleton Entity
		/** Entity of the class.  */
		private val _entity = Entity(EntityType.AttributeValueBinaryCollection.value)

		//endregion
	}
}
