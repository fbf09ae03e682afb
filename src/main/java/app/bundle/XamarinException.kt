/*
 * Coded exception whose source label is fixed to "Xamarin".
 */
package app.bundle

class XamarinException(callbackId: Int?, message: String?, detailedCode: Int? = null, cause: Throwable? = null) : CodedException("Xamarin", callbackId, message, detailedCode, cause)
