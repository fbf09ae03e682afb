/*
 * Payment outcome; SUCCEEDED and ACK both count as successful.
 */
package app.renbeza

enum class PaymentStatus {

   SUCCEEDED,

   ACK,

   FAILED,

   ABORTED;

   val successful: Boolean
      get() = this == SUCCEEDED || this == ACK
}
