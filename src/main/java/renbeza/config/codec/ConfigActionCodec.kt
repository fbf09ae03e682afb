/*
 * Converts config actions to and from PersistableBundle messages. encode writes the fields of the
 * action first, then the fields that the message id selects, into one bundle. decode picks a
 * reader by message id, and readResult picks one by action type. The helper writers put values
 * straight into the shared target bundle and return null when they had nothing to write, so
 * encodeAction can chain them with the Elvis operator. readRenbezaKey, readResult and getManager
 * read the current capabilities from CapabilitiesHolder, so some results fall back to whatever
 * store or key source is live when decode runs.
 */
package renbeza.config.codec

import android.os.PersistableBundle
import logging.Logger
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyType
import io.renbeza.client.Tier
import io.renbeza.client.config.ConfigAction
import io.renbeza.client.config.ConfigureAtRenbeza
import io.renbeza.client.config.ConfigureRenbeza
import io.renbeza.client.config.GetCapabilities
import io.renbeza.client.config.GetRuntime
import io.renbeza.client.config.GetRenbezaKey
import io.renbeza.client.config.GetStore
import io.renbeza.client.config.GetStores
import io.renbeza.client.config.LaunchRenbeza
import io.renbeza.client.config.LoginAtRenbeza
import io.renbeza.client.config.LoginRenbeza
import io.renbeza.client.domain.EncryptedPassword
import io.renbeza.client.domain.LateEncryptedPassword
import io.renbeza.client.domain.RenbezaCredentials
import io.renbeza.client.domain.Store
import io.renbeza.client.domain.UsernamePassword
import app.bundle.ActionValidator
import app.bundle.InternalClient
import app.bundle.InternalFailure
import app.bundle.RenbezaCapabilities
import app.bundle.RenbezaKeyData
import app.bundle.toException
import protocol.ChunkError
import protocol.ChunkedData
import protocol.ChunkedList
import protocol.MessageId
import protocol.Protocol
import protocol.ProtocolError
import protocol.encode
import protocol.get
import protocol.itemAt
import protocol.put
import protocol.toCode
import protocol.token
import app.bundle2.CapabilitiesHolder
import app.bundle2.MessageCodec
import app.bundle2.MessageUtil
import app.bundle2.ValueLookup
import app.renbeza.MessageIds
import app.renbeza.RenbezaKeys
import app.lifecycle.BundleValues
import eyh.StoreData

class ConfigActionCodec(override val client: InternalClient, override val log: Logger?) : MessageCodec<ConfigAction<*>> {

    override val priority = 20

    @Suppress("UNCHECKED_CAST")
    override fun encode(messageId: MessageId, requestId: ChunkedData?, info: ActionValidator<ConfigAction<*>>, data: Any?, protocol: Protocol): PersistableBundle? {
        val bundle = PersistableBundle()
        // Action fields go in before message fields, so for ack or result messages writeAck
        // replaces the Root.value that writeAction set for LaunchRenbeza.
        encodeAction(info, bundle, protocol)
        when (messageId) {
            MessageIds.stores -> when (data) {
                is ChunkedData -> {
                    bundle.put(RenbezaKeys.Request.Merchant.id, data.id)
                    bundle.put(RenbezaKeys.Request.Merchant.messageId, data.messageId?.toCode())
                    bundle.put(RenbezaKeys.Request.Merchant.token, data.token())
                    bundle.put(RenbezaKeys.Request.Merchant.source, data.source)
                    bundle.put(RenbezaKeys.Request.Merchant.target, data.target)
                    bundle.put(RenbezaKeys.Request.Merchant.payload, data.payload.encode(protocol))
                    bundle.put(RenbezaKeys.Request.Merchant.packageName, data.packageName)
                    bundle.put(RenbezaKeys.Request.Merchant.version, data.version)
                }
                is StoreData -> writeStore(data, bundle, protocol)
                else -> writeStore(null, bundle, protocol)
            }
            MessageIds.storePin -> writePin(data as? Int, bundle, protocol)
            MessageIds.login -> writeCredentials(data as? RenbezaCredentials, bundle, protocol)
            MessageIds.token, MessageIds.message -> writeMessageId(data as? MessageId, bundle, protocol)
            MessageIds.ack, MessageIds.result -> writeAck(data, bundle, protocol)
        }
        return bundle
    }

    override fun decode(messageId: MessageId, requestId: ChunkedData?, action: ConfigAction<*>, data: PersistableBundle?, failure: InternalFailure?, posData: PersistableBundle?, protocol: Protocol): Any? {
        // A failure passed in takes precedence over the bundle for ack and result messages.
        // Message ids with no branch of their own are decoded as results.
        return when (messageId) {
            MessageIds.token -> data?.get(RenbezaKeys.Request.Merchant.token) as String?
            MessageIds.login -> Pair(readLoginState(data, protocol), readRenbezaKey(data, protocol))
            MessageIds.stores -> readStores(data, protocol)
            MessageIds.storePin -> MessageUtil.parseStore(data, protocol)
            MessageIds.ack -> failure ?: data?.get(RenbezaKeys.Root.value)
            MessageIds.result -> failure ?: readResult(action, protocol, data)
            else -> readResult(action, protocol, data)
        }
    }

    /**
     * Unknown action types throw, so each new ConfigAction subtype needs a branch here and in
     * readResult.
     */
    fun encodeAction(info: ActionValidator<ConfigAction<*>>, bundle: PersistableBundle, protocol: Protocol) {
        when (val action = info.action) {
            is LoginRenbeza -> writeForce(action.force, bundle, protocol)
            is LoginAtRenbeza -> writeForce(action.force, bundle, protocol)
            is GetStore -> writeAcquirerStoreId(action.acquirerStoreId, bundle, protocol) ?: writeStoreId(action.storeId, bundle, protocol)
            is GetStores -> writeQuery(action.query, bundle, protocol) ?: writeLinked(action.linked, bundle, protocol)
            is GetRenbezaKey -> writeKeyType(action.type, bundle, protocol)
            is LaunchRenbeza -> writeAction(action.action, bundle, protocol)
            is ConfigureRenbeza -> writeQuery(action.query, bundle, protocol)
            is ConfigureAtRenbeza -> writeQuery(action.query, bundle, protocol)
            is GetCapabilities -> { }
            is GetRuntime -> { }
            else -> {
                throw InternalFailure(code = 310, reason = 100, message = "!marshall: $this (${ConfigActionCodec::class.qualifiedName})").toException()
            }
        }
    }

    /**
     * Maps Root.value as follows: 0 gives ENTER_CREDENTIALS, 1 gives INVALID_CREDENTIALS, 2 gives
     * RENBEZA_LOCKED, and any other value, including a missing one, gives INCOMPLETE. A null or
     * empty bundle, or any exception (which is logged at level 6), gives ENTER_CREDENTIALS.
     */
    fun readLoginState(data: PersistableBundle?, protocol: Protocol): LoginRenbeza.State {
       return runCatching {
            if (data != null && !data.isEmpty) when (data.get(RenbezaKeys.Root.value)) {
                0 -> LoginRenbeza.State.ENTER_CREDENTIALS
                2 -> LoginRenbeza.State.RENBEZA_LOCKED
                1 -> LoginRenbeza.State.INVALID_CREDENTIALS
                else -> LoginRenbeza.State.INCOMPLETE
            } else null
        }.onFailure {
           log?.log(6, it, "__5373A1CDD825E982CE083C214308F1BD7BB901592987E912E9377917563CCD23__%s__563119C54C4A0DB34CF800BF9804B698__%s", data, it)
       }.getOrNull() ?: LoginRenbeza.State.ENTER_CREDENTIALS
    }

    fun readRenbezaKey(data: PersistableBundle?, protocol: Protocol): RenbezaKey {
        // Every failure path ends in ProtocolError: an empty bundle, a read that throws (for
        // example a size that is not a Number), or a null result when no key source is available.
        if (data == null || data.isEmpty) throw ProtocolError(protocol, data, null, null)
        val key = try {
            getManager()?.keySource?.let {
                val type = ValueLookup.lookup(RenbezaKeyType::class.java, data.get(RenbezaKeys.Root.Key.type, protocol))
                val hashAlgorithm = data.get(RenbezaKeys.Root.Key.name, protocol)
                val size = data.get(RenbezaKeys.Root.Key.size, protocol) as Number
                val bytes = data.get(RenbezaKeys.Root.Key.bytes, protocol)
                RenbezaKeyData(type, hashAlgorithm, it, size.toLong(), bytes)
            }
        } catch (e: Throwable) {
            throw ProtocolError(protocol, data, null, e)
        }
        return key ?: throw ProtocolError(protocol, data, null, null)
    }

    /**
     * The result always comes from CapabilitiesHolder.current(). Reading client.clientManager does
     * not affect the returned value.
     */
    fun getManager(): RenbezaCapabilities? {
        client.clientManager
        return CapabilitiesHolder.current()
    }

    fun readResult(action: ConfigAction<*>, protocol: Protocol, data: PersistableBundle?): Any? {
        if (action is GetStores) {
            return readStores(data, protocol)
        } else if (action is GetStore) {
            // When no store is parsed and the action named no acquirerStoreId and no storeId, the
            // current capabilities store is returned. If an id was given, null is returned.
            val store = MessageUtil.parseStore(data, protocol)
            if (store != null) {
                return store
            } else if (action.acquirerStoreId == null && action.storeId == null) {
                return getManager()?.store
            }
            return store
        } else if (action is GetRenbezaKey) {
            return readRenbezaKey(data, protocol)
        } else if (action is ConfigureRenbeza || action is ConfigureAtRenbeza) {
            return MessageUtil.parseStore(data, protocol)
                ?: getManager()?.store
        } else if (action is GetCapabilities) {
            return getManager()
        } else if (action is LaunchRenbeza || action is LoginRenbeza || action is LoginAtRenbeza) {
            // This is true only when Root.value is the Boolean true. Any other value, including a
            // missing one, gives false.
            return data?.get(RenbezaKeys.Root.value) == true
        } else if (action is GetRuntime) {
            val array = data?.get(RenbezaKeys.Root.value) as? Array<Any?>
            // Array elements are turned into strings, and any element whose toString throws is
            // dropped. A missing, non-array or empty result falls back to MessageUtil.newList().
            val list = array?.mapNotNull { runCatching { it.toString() }.getOrNull() }.takeUnless { it.isNullOrEmpty() }
            return list ?: MessageUtil.newList()
        } else {
            throw InternalFailure(code = 310, reason = 100, message = "!unmarshall: $action (${action::class.qualifiedName})").toException()
        }
    }

    fun readStores(data: PersistableBundle?, protocol: Protocol): List<Store> {
        return data?.let {
            // The "s" entry gives the item count when present. Otherwise the bundle's entry count
            // is used.
            val size = it.get("s", Int::class.java) ?: it.size()
            // Paging stats exist only when an offset is stored. Without one, the plain list is
            // returned.
            val stats = (it.get(RenbezaKeys.Root.Stores.offset) as Int?)?.let { offset ->
                val taken = (it.get(RenbezaKeys.Root.Stores.taken) as Int?) ?: 0
                val limit = it.get(RenbezaKeys.Root.Stores.limit) as Int?
                val cancelled = it.get(RenbezaKeys.Root.Stores.cancelled) as Boolean? ?: false
                // When fetched is absent, it is derived from the limit. For example, limit 20 with
                // taken 20 gives true, limit 20 with taken 5 gives false, and no limit gives
                // false.
                val fetched = it.get(RenbezaKeys.Root.Stores.fetched) as Boolean? ?: (limit != null && taken >= limit)
                val error = (it.get(RenbezaKeys.Root.Stores.error) as Int?)?.let { index ->
                    try {
                        // An index outside ChunkError.values() throws and is caught, so the error
                        // becomes null.
                        ChunkError.values()[index]
                    } catch (e: Exception) {
                        null
                    }
                }
                val cardScheme = (it.get(RenbezaKeys.Root.Stores.cardScheme) as Boolean?) ?: true
                ChunkedList.Stats(offset, taken, limit, cancelled, fetched, error, cardScheme)
            }
            // Items that are missing or fail to parse are skipped rather than failing the whole
            // list.
            val list = (0..size).mapNotNull { index ->
                runCatching { MessageUtil.parseStore(it.itemAt(index), protocol) }.getOrNull()
            }
            // Without stats, an empty list becomes null here, so the outer Elvis returns
            // MessageUtil.newList() instead. A null bundle also ends in newList().
            if (stats == null) list.takeUnless { stores -> stores.isEmpty() } else ChunkedList(list, stats)
        } ?: MessageUtil.newList()
    }

    // Each writer puts its value into [data]; the returned bundle only signals that a value was written.
    fun writePin(pin: Int?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (pin == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Store.pin, pin)
        }

    fun writeQuery(query: String?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (query == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Store.query, query)
        }

    fun writeLinked(linked: Boolean?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (linked == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Store.linked, linked)
        }

    fun writeStoreId(storeId: Long?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (storeId == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Store.storeId, storeId.toString())
        }

    fun writeAcquirerStoreId(acquirerStoreId: String?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (acquirerStoreId == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Store.acquirerStoreId, acquirerStoreId)
        }

    fun writeMessageId(messageId: MessageId?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (messageId == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Message.type, messageId.type)
            data.put(RenbezaKeys.Root.Message.code, messageId.code)
        }

    fun writeAction(action: String?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (action == null) null else PersistableBundle().apply {
        data.put(RenbezaKeys.Root.value, action)
    }

    /**
     * This writer never returns null, so the force flag is always written, whether true or false.
     */
    fun writeForce(force: Boolean, data: PersistableBundle, protocol: Protocol): PersistableBundle =
        PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Credentials.force, force)
        }

    fun writeKeyType(keyType: RenbezaKeyType?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        if (keyType == null) null else PersistableBundle().apply {
            data.put(RenbezaKeys.Root.Key.type, keyType.toString())
        }

    fun writeAck(ack: Any?, data: PersistableBundle, protocol: Protocol): PersistableBundle =
        PersistableBundle().apply {
            // A null ack is written as false, so the ack key is always present. Because encode
            // runs this after encodeAction, it overwrites a launch action's Root.value.
            data.put(RenbezaKeys.Root.value, ack ?: false)
        }

    fun writeCredentials(credentials: RenbezaCredentials?, data: PersistableBundle, protocol: Protocol): PersistableBundle? {
        // This check runs before the null check, so the rejection happens even though nothing else
        // is written yet.
        if (credentials is UsernamePassword && credentials.password is LateEncryptedPassword)
            throw InternalFailure(code = 310, reason = 40, tier = Tier.LOCAL).toException()
        // Only UsernamePassword writes fields. Other credential types write nothing but still
        // return a non-null bundle.
        return credentials?.let {
            val bundle = PersistableBundle()
            if (it is UsernamePassword) {
                data.put(RenbezaKeys.Root.Credentials.username, BundleValues.encode(it.username, true))
                data.put(RenbezaKeys.Root.Credentials.password, BundleValues.encode(it.password.password, true))
                data.put(RenbezaKeys.Root.Credentials.unlockToken, it.unlockToken?.let { token -> BundleValues.encode(token, true) })
                // The key name is written only for an EncryptedPassword. Otherwise it is null.
                data.put(RenbezaKeys.Root.Key.name, (it.password as? EncryptedPassword)?.name)
            }
            bundle
        }
    }

    /**
     * storeId is stored as text, country as its alpha-2 code, and timeZone as its id or null. A
     * null store writes nothing and returns null.
     */
    fun writeStore(store: StoreData?, data: PersistableBundle, protocol: Protocol): PersistableBundle? =
        store?.let {
            PersistableBundle().apply {
                data.put(RenbezaKeys.Root.Store.storeId, it.storeId.toString())
                data.put(RenbezaKeys.Root.Store.acquirerStoreId, it.acquirerStoreId)
                data.put(RenbezaKeys.Root.Store.name, it.name)
                data.put(RenbezaKeys.Root.Store.address, it.address)
                data.put(RenbezaKeys.Root.Store.postalCode, it.postalCode)
                data.put(RenbezaKeys.Root.Store.city, it.city)
                data.put(RenbezaKeys.Root.Store.country, it.country.alpha2)
                data.put(RenbezaKeys.Root.Store.phone, it.phone)
                data.put(RenbezaKeys.Root.Store.email, it.email)
                data.put(RenbezaKeys.Root.Store.active, it.active)
                data.put(RenbezaKeys.Root.Store.timeZone, it.timeZone?.id)
            }
        }

}
