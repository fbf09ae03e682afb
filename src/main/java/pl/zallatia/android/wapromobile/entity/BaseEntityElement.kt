package pl.zallatia.android.wapromobile.entity

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityElement

/**
 * Base of the application's entities: an EntityElement of the given entity type, which may come
 * in as null from the entity classes' secondary constructors.
 */
abstract class BaseEntityElement(entity: Entity?) : EntityElement(entity)
