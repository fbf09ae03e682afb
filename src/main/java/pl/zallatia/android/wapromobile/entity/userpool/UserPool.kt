/*
 * Holds one user pool record as a persistable entity, made of a user, a pool type, a start date
 * and a next value. Each of the four properties calls modified() when it is assigned, while the
 * value constructor fills the backing fields directly. The static find builds a three-part
 * identity from these keys and casts the repository's match to UserPool.
 */
package pl.zallatia.android.wapromobile.entity.userpool

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType
import java.util.Date

class UserPool :
    BasePersistanceEntityElement {

    private var _userId: Int? = null
    public var userId: Int?
        get() {
            return _userId
        }
        set(value) {
            _userId = value
            // All four setters follow the same pattern: store the value, then mark the entity as
            // modified.
            modified()
        }

    private var _type: Int? = null
    public var type: Int?
        get() {
            return _type
        }
        set(value) {
            _type = value
            modified()
        }

    private var _fromDate: Date? = null
    public var fromDate: Date?
        get() {
            return _fromDate
        }
        set(value) {
            _fromDate = value
            modified()
        }

    private var _nextValue: Int? = null
    public var nextValue: Int?
        get() {
            return _nextValue
        }
        set(value) {
            _nextValue = value
            modified()
        }

    public constructor(entity: Entity?) : super(entity) {}

    public constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    public constructor(
        userId: Int?,
        type: Int?,
        fromDate: Date?,
        nextValue: Int?
    ) : this(UserPool._entity) {
        // Backing fields are set directly, so a new instance is not marked modified by
        // construction, and no identity is set here.
        this._userId = userId
        this._type = type
        this._fromDate = fromDate
        this._nextValue = nextValue
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.UserPool.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(userId: Int?, type: UserPoolType, fromDate: Date?): UserPool? {
            val repository = UserPoolRepository(null)
            val identity = EntityIdentity()
            identity.addValue("UserId", userId)
            // The enum's value is stored, not the UserPoolType itself.
            identity.addValue("Type", type.value)
            // All three keys must match, and a null userId or fromDate is added as it is.
            identity.addValue("FromDate", fromDate)
            return repository.find(identity) as UserPool?
        }
    }
}
