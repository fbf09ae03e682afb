/*
 * Holds one location record as a set of nullable Int and String properties on top of
 * BasePersistanceEntityElement. The first constructor wraps an existing Entity and leaves every
 * property null. The second takes all sixteen values and passes the companion's Entity, built from
 * EntityType.Location.value, to the base class.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Location : BasePersistanceEntityElement {

	var locationId: Int? = null
	var companyId: Int? = null
	var warehouseId: Int? = null
	var description: String? = null
	var name: String? = null
	var locationTypeId: Int? = null
	var capacity: Int? = null
	var occupiedSpace: Int? = null
	var dimensionLength: Int? = null
	var dimensionWidth: Int? = null
	var dimensionHeight: Int? = null
	var weightLimit: Int? = null
	/**
	 * The JvmName pair makes Java callers see getIsActive and setIsActive, where Kotlin would
	 * otherwise name the accessors isActive and setActive for a property starting with is; the
	 * value is an Int, not a Boolean.
	 */
	@get:JvmName("getIsActive")
	@set:JvmName("setIsActive")
	var isActive: Int? = null
	var placeAddressGuid: String? = null
	var fullPath: String? = null
	var fullPathNames: String? = null

	/**
	 * Konstruktor używany przy operacjach na instancji przedmiotu klasy encji
	 */
	constructor(entity: Entity?): super(entity) {}

	/**
	 * Konstruktor tworzący obiekt na podstawie danych
	 */
	constructor(locationId: Int?,
				companyId: Int?,
				warehouseId: Int?,
				description: String?,
				name: String?,
				locationTypeId: Int?,
				capacity: Int?,
				occupiedSpace: Int?,
				dimensionLength: Int?,
				dimensionWidth: Int?,
				dimensionHeight: Int?,
				weightLimit: Int?,
				isActive: Int?,
				placeAddressGuid: String?,
				fullPath: String?,
				fullPathNames: String?) : super(_entity) {
		this.locationId = locationId
		this.companyId = companyId
		this.warehouseId = warehouseId
		this.description = description
		this.name = name
		this.locationTypeId = locationTypeId
		this.capacity = capacity
		this.occupiedSpace = occupiedSpace
		this.dimensionLength = dimensionLength
		this.dimensionWidth = dimensionWidth
		this.dimensionHeight = dimensionHeight
		this.weightLimit = weightLimit
		this.isActive = isActive
		this.placeAddressGuid = placeAddressGuid
		this.fullPath = fullPath
		this.fullPathNames = fullPathNames
	}

	/**
	 * Only one Entity object lives here, so every Location made with the data constructor hands
	 * that same object to super.
	 */
	companion object {

		/**
		 * Komplementarna definicja encji
		 */
		private val _entity = Entity(EntityType.Location.value)
	}
}
