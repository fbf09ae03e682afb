/*
 * Holds one choice entry of an attribute, keyed by an AttributeDetailId identity, with the owning
 * attribute id, a name and a display order. Instances sort by sequence and then by name. The
 * companion find loads one entry by id through AttributeDetailRepository.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.attributes.AttributeDetailRepository

class AttributeDetail : BasePersistanceEntityElement, Comparable<AttributeDetail> {
	var attributeDetailId: Int? = null
	var attributeId: Int? = null
	var name: String? = null
	var sequence: Int? = null

	/**
	 * Initialized new instance for Entity types
	 *
	 * @param entity entity
	 */
	constructor(entity: Entity?) : super(entity) {}

	constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
		setIdentity(identity)
	}

	constructor() : this(_entity) {}
	/**
	 * Builds the identity from the id under the key AttributeDetailId before the fields are copied
	 * in.
	 */
	constructor(entity: Entity?, attributeDetailId: Int?, attributeId: Int?, name: String?, sequence: Int?) : this(entity, EntityIdentity("AttributeDetailId", attributeDetailId)) {
		this.attributeDetailId = attributeDetailId
		this.attributeId = attributeId
		this.name = name
		this.sequence = sequence
	}

	constructor(attributeDetailId: Int?, attributeId: Int?, name: String?, sequence: Int?) : this(_entity, attributeDetailId, attributeId, name, sequence) {}

	/**
	 * Compares objects from the collection.
	 *
	 * @param compareObject object to compare
	 * @return comparison result
	 */
	override fun compareTo(compareObject: AttributeDetail): Int {
		// Sequence decides only when both sequences are set and differ, so 2 sorts before 5; equal
		// or missing sequences fall back to comparing names, and a null name then throws.
		return if ((sequence != null
				&& compareObject.sequence != null)
			&& sequence != compareObject.sequence) {
			sequence!!.compareTo(compareObject.sequence!!)
		} else name!!.compareTo(compareObject.name!!)
	}

	companion object {
		//region Singleton Entity
		private val _entity = Entity(EntityType.AttributeDetail.value)

		@JvmStatic
		fun find(aAttributeDetailId: Int?): AttributeDetail {
			// The repository is built with a null argument, and its result is cast to
			// AttributeDetail, so a null or differently typed result makes the cast throw.
			val attributeDetailRepository = AttributeDetailRepository(null)
			return attributeDetailRepository.find(
				EntityIdentity(
					"AttributeDetailId", aAttributeDetailId
				)
			) as AttributeDetail
		}

		//endregion
	}
}
