/*
 * Keeps a location id, company id, warehouse id and parent location id for one tree entry, all
 * private and nullable. The entity constructor leaves them null. The data constructor sets all
 * four and passes the companion Entity built from EntityType.LocationTree.value to the base class,
 * the same object for every such instance.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class LocationTree : BasePersistanceEntityElement {

	private var locationId: Int? = null
	private var companyId: Int? = null
	private var warehouseId: Int? = null
	private var parentLocationId: Int? = null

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
				parentLocationId: Int?) : super(_entity) {
		this.locationId = locationId
		this.companyId = companyId
		this.warehouseId = warehouseId
		this.parentLocationId = parentLocationId
	}

	companion object {

		/**
		 * Komplementarna definicja encji
		 */
		private val _entity = Entity(EntityType.LocationTree.value)
	}
}
