package io.renbeza.client.domain

/**
 * Transaction states.
 */
enum class TransactionStates : TransactionState {

    /**
     * Transaction is started and processing.
     */
    PROCESSING,

    /**
     * Transaction is completed.
     */
    COMPLETED,

    /**
     * Transaction is declined.
     */
    DECLINED,

    /**
     * Transaction is cancelled.
     */
    CANCELLED,

    /**
     * Transaction is failed during processing.
     */
    FAILED;

    /**
     * Every state except PROCESSING counts as final. Any new non-terminal state must be excluded
     * here too.
     */
    override val final: Boolean
        get() = this != PROCESSING

    /**
     * This is a mutable property on an enum constant, so a change is seen by every holder of that
     * constant.
     */
    override var unknown: Boolean = false

}
