package io.renbeza.client.domain

/**
 * Tipping variant used during the transaction.
 */
enum class TippingVariants(override val total: Boolean, override val beforeTap: Boolean) : TippingVariant {

    /**
     * Tip asked for as a new total before the tap.
     */
    TOTAL_BEFORE_TAP(true, true),

    /**
     * Tip asked for as a new total after the tap.
     */
    TOTAL_AFTER_TAP(true, false),

    /**
     * Tip asked for as a tip amount before the tap.
     */
    TIP_BEFORE_TAP(false, true),

    /**
     * Tip asked for as a tip amount after the tap.
     */
    TIP_AFTER_TAP(false, false);

    /**
     * This is a mutable property on an enum constant, so setting it changes that constant
     * everywhere it is used.
     */
    override var unknown: Boolean = false

}
