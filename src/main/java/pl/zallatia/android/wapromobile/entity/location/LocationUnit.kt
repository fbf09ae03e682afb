/*
 * Describes one location unit record with ids for the record, its location, unit and product, plus
 * occupied space and three dimensions. Either an existing Entity is wrapped, leaving every field
 * null, or all eight values are given and the single companion Entity for EntityType.LocationUnit
 * is handed to the base class.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class LocationUnit : BasePersistanceEntityElement {

	private var locationUnitId: Int? = null
	/**
	 * Only locationId and productId can be read from outside; their setters are private, and in
	 * this class they are assigned only in the data constructor.
	 */
	var locationId: Int? = null
		private set
	private var unitId: Int? = null
	var productId: Int? = null
		private set
	private var occupiedSpace: Int? = null
	private var dimensionLength: Int? = null
	private var dimensionWidth: Int? = null
	private var dimensionHeight: Int? = null

	/**
	 * Konstruktor używany przy operacjach na instancji przedmiotu klasy encji
	 */
	constructor(entity: Entity?): super(entity) {}

	/**
	 * Konstruktor tworzący obiekt na podstawie danych
	 */
	constructor(locationUnitId: Int?,
				locationId: Int?,
				unitId: Int?,
				productId: Int?,
				occupiedSpace: Int?,
				dimensionLength: Int?,
				dimensionWidth: Int?,
				dimensionHeight: Int?) : super(_entity) {
		this.locationUnitId = locationUnitId
		this.locationId = locationId
		this.unitId = unitId
		this.productId = productId
		this.occupiedSpace = occupiedSpace
		this.dimensionLength = dimensionLength
		this.dimensionWidth = dimensionWidth
		this.dimensionHeight = dimensionHeight
	}

	companion object {

		/**
		 * Komplementarna definicja encji
		 */
		private val _entity = Entity(EntityType.LocationUnit.value)
	}
}
