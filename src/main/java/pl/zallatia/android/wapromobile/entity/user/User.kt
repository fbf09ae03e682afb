/*
 * Holds one user record as a persistable entity and looks users up through UserRepository. Every
 * instance built from field values shares the companion's single Entity descriptor and gets an
 * identity keyed on "UserId". The static finders build an EntityIdentity, ask a new repository for
 * a match and cast the result to User.
 */
package pl.zallatia.android.wapromobile.entity.user

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.UserRepository

class User :
    BasePersistanceEntityElement {

    public var userId: Int? = null
    public var name: String? = null
    public var login: String? = null
    public var password: String? = null
    public var isIsAdmin: Boolean? = null
    public var systemId: String? = null
    public var globalAutoincrement: Int? = null
    public var reportWarehouseId: Int? = null
    public var iTextLicences: Int? = null
        /**
         * Only code inside this class, such as setITextLicences below, can assign it.
         */
        private set

    // the setter takes a non-null value while the getter may return null
    fun setITextLicences(iTextLicences: Int) {
        this.iTextLicences = iTextLicences
    }

    public constructor(entity: Entity?) : super(entity) {}

    public constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    public constructor(
        userId: Int?,
        name: String?,
        login: String?,
        password: String?,
        isAdmin: Boolean?,
        systemId: String?,
        globalAutoincrement: Int?,
        reportWarehouseId: Int?
    ) : this(User._entity, EntityIdentity("UserId", userId)) {
        // The identity above is built from userId even when userId is null, and the fields here
        // are assigned as plain properties.
        this.userId = userId
        this.name = name
        this.login = login
        this.password = password
        this.isIsAdmin = isAdmin
        this.systemId = systemId
        this.globalAutoincrement = globalAutoincrement
        this.reportWarehouseId = reportWarehouseId
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.User.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(userId: Int): User? {
            // A null result passes through the nullable cast, and a result of another type throws
            // ClassCastException.
            return UserRepository(null).find(EntityIdentity("UserId", userId)) as User?
        }

        @JvmStatic
        @Throws(Exception::class)
        fun find(login: String?, password: String?): User? {
            val repository = UserRepository(null)
            // znajdz uzytkownika po loginie
            val identity = EntityIdentity()
            // Both keys go into one identity, so a match needs login and password together, and
            // null arguments are added as they are.
            identity.addValue("Login", login)
            identity.addValue("Password", password)
            return repository.find(identity) as User?
        }

        @JvmStatic
        @Throws(LibraryException::class, Exception::class)
        fun findFirst(): User {
            val repository = UserRepository(null)
            // The non-null cast throws if the repository returns null, so callers get an exception
            // rather than a missing user.
            return repository.findFirst() as User
        }
    }
}
