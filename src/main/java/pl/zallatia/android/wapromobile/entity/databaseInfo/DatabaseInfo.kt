/*
 * Represents database status as a new entity that holds one read-only empty flag, fixed when the
 * object is built; find obtains the instance from DatabaseInfoRepository.
 */
package pl.zallatia.android.wapromobile.entity.databaseInfo

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.DatabaseInfoRepository

class DatabaseInfo(isEmpty: Boolean) : EntityElement(EntityState.New, _entity){

    private var _isEmpty: Boolean = false

    val isEmpty: Boolean
        get() = _isEmpty

    init {
        this._isEmpty = isEmpty
    }

    companion object {

        private val _entity = Entity(EntityType.DatabaseInfo.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(): DatabaseInfo {
            val identity = EntityIdentity()

            // No key fields are set on the identity, and the repository result is cast, so a null
            // or a result of another type throws instead of being returned.
            return DatabaseInfoRepository(null).find(identity) as DatabaseInfo
        }
    }
}
