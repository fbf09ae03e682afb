/*
 * Looks up the repository for an entity through a new RepositoryFactory and asks that repository
 * to modify the given element.
 */
package pl.zallatia.android.wapromobile.entity

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Repository.IEntityRepository
import pl.zallatia.android.wapromobile.repository.RepositoryFactory

class EntityElementModifier {
    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun modify(entityElement: EntityElement, entity: Entity): EntityElement {
            val entityRepository: IEntityRepository<EntityElement> = RepositoryFactory().getEntityRepository(entity)
            // A null result from the repository is replaced by the element passed in, so the
            // caller always gets a non-null element back.
            return entityRepository.modify(entityElement) ?: entityElement
        }
    }
}
