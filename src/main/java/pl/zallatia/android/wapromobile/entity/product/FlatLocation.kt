/*
 * Persistent entity element with no members of its own, built on a caller-supplied entity.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement

class FlatLocation(entity: Entity) : BasePersistanceEntityElement(entity) {

}
