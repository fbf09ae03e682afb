package io.renbeza.client.domain

import io.renbeza.client.ClientUtil
import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyTypes
import util.defensiveCopy

/**
 * Password held as an [IntArray], encrypted with the key named [name].
 */
@Suppress("EqualsOrHashCode")
class EncryptedPassword(password: IntArray, val name: String) : RenbezaPassword(password) {
    /**
     * Every key-based constructor passes its key through name(key), which rejects any key not of
     * type PASSWORD. Arguments are evaluated left to right. The input is therefore decoded or
     * copied, and clobbered when asked, before name(key) can throw.
     */
    companion object {
        /**
         * @throws IllegalArgumentException when the [key] does not have the type [RenbezaKeyTypes.PASSWORD].
         */
        fun name(key: RenbezaKey) =
            key.takeIf { it.type == RenbezaKeyTypes.PASSWORD }?.name
                ?: throw IllegalArgumentException("!$key")
    }

    /** Creates an EncryptedPassword from a defensive copy of the password of [encryptedPassword]. */
    constructor(encryptedPassword: EncryptedPassword) : this(encryptedPassword.password.defensiveCopy(false), encryptedPassword.name)
    /**
     * Creates an EncryptedPassword by decoding the provided [encryptedPassword] from hex values,
     * passing [clobber] on to the decoding.
     */
    @JvmOverloads
    constructor(encryptedPassword: CharArray, key: RenbezaKey, clobber: Boolean = true) : this(ClientUtil.fromHexArray(encryptedPassword, clobber), name(key))
    /**
     * Creates an EncryptedPassword by expanding the provided [encryptedPassword] from [ByteArray] to [IntArray],
     * passing [clobber] on to the expansion.
     */
    @JvmOverloads
    constructor(encryptedPassword: ByteArray, key: RenbezaKey, clobber: Boolean = true) : this(ClientUtil.fromByteArray(encryptedPassword, clobber), name(key))
    /**
     * Creates an EncryptedPassword by expanding the provided [password] from [ByteArray] to [IntArray],
     * passing [clobber] on to the expansion.
     */
    constructor(password: ByteArray, name: String, clobber: Boolean = true) : this(ClientUtil.fromByteArray(password, clobber), name)
    /**
     * Creates an EncryptedPassword from a defensive copy of [encryptedPassword], passing [clobber]
     * on to the copy.
     */
    @JvmOverloads
    constructor(encryptedPassword: IntArray, key: RenbezaKey, clobber: Boolean = true) : this(encryptedPassword.defensiveCopy(clobber), name(key))
}
