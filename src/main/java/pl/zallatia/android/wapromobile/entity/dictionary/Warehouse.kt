package pl.zallatia.android.wapromobile.entity.dictionary

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository

/**
 * Reprezentuje magazyn.
 * @param entity encja przekazywana do klasy bazowej modelu.
 * @param warehouseId identyfikator magazynu
 * @param name nazwa magazynu.
 * @param symbol skrót nazwy magazynu.
 * @param synchronizeSymbol skrót nazwy magazynu używany przez usługę synchronizacyjną.
 */
class Warehouse: EntityElement
{
    var warehouseId: Int? = null
    var name: String? = null
    var symbol: String? = null
    var synchronizeSymbol: String? = null


    // New instances always start in EntityState.New, whichever constructor is used.
    public constructor(entity: Entity?): super(EntityState.New, entity)
    {
    }

    public constructor(entity: Entity?, identity: EntityIdentity): super(EntityState.New, entity)
    {
        this.setIdentity(identity)
    }

    // Delegates with the shared Warehouse entity and an identity keyed "WarehouseId", so the
    // identity is set before the fields are copied. The identity is built even when warehouseId is
    // null.
    public constructor(warehouseId: Int?, name: String?, symbol: String?, synchronizeSymbol: String?):this(_entity, EntityIdentity("WarehouseId", warehouseId))
    {
        this.warehouseId = warehouseId
        this.name = name
        this.symbol = symbol
        this.synchronizeSymbol = synchronizeSymbol
    }

    companion object
    {
        /**
         * @see EntityType
         */
        @JvmStatic
        private val _entity = Entity(EntityType.Warehouse.value)

        /**
         * Odnajduje magazyn na podstawie jego ID
         * @param warehouseId identyfikator magazynu
         * @return obiekt klasy Warehouse
         */
        @JvmStatic
        @Throws(Exception::class)
        fun find(warehouseId: Int): Warehouse?
        {
            // Uses the same "WarehouseId" key as the constructor. The nullable cast returns null
            // for a null result, but throws if the repository returns a different non-null type.
            return WarehouseRepository(null).find(EntityIdentity("WarehouseId", warehouseId)) as Warehouse?
        }
    }
}
