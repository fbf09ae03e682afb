/*
 * Holds one user message as a persistable entity. Its status marks the entity changed whenever it
 * is set, and a helper records the read state and saves it.
 */
package pl.zallatia.android.wapromobile.entity.usermessage

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.usermessage.UserMessageRepository
import java.util.Date

class UserMessage :
    BasePersistanceEntityElement {
    public var messageId: Int? = null
    public var messageDate: Date? = null
    public var messageBody: String? = null

    private var _status: Int? = null
    public var status: Int?
        get() = _status
        set(value) {
            _status = value
            // Every status change goes through modified(), while the other fields are plain
            // properties.
            modified()
        }

    public constructor(entity: Entity?) : super(entity) {}

    public constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        this.setIdentity(identity)
    }

    public constructor(
        messageId: Int?,
        messageDate: Date?,
        messageBody: String?,
        status: Int?
    ) : this(UserMessage._entity, EntityIdentity("MessageId", messageId)) {
        this.messageId = messageId
        this.messageDate = messageDate
        this.messageBody = messageBody
        // Writes the backing field directly, so constructing a message does not call modified().
        this._status = status
    }

    companion object {
        private val _entity: Entity = Entity(EntityType.UserMessage.value)

        @JvmStatic
        @Throws(Exception::class)
        fun find(messageId: Int): UserMessage? {
            return UserMessageRepository(null).find(EntityIdentity("MessageId", messageId)) as UserMessage?
        }
    }

        @Throws(Exception::class)
        fun setReaded(readed: Boolean) {
            // Read maps to 1 and unread maps to 0.
            var status = 0
            if (readed) {
                status = 1
            }

            // Assigned through the property so that modified() runs before persist() saves the new
            // value.
            this.status = status
            this.persist()
    }

}
