/*
 * Maps document types to their integer codes and to display names taken from WaproDictionary.
 * getType scans the constants for a matching code and falls back to InvalidDocType. getName
 * returns a dictionary string for the types it lists and an empty string for the rest.
 */
package pl.zallatia.android.wapromobile.entity.document

import pl.zallatia.android.wapromobile.WaproDictionary

enum class DocumentType(private val _value: Int) {
    /**
     * The negative code is matched like any other, so getType(-2) returns ProformaInvoice.
     */
    ProformaInvoice(-2),
    Faktura(1),
    Paragon(2),
    ZamowienieOdb(3), //zamówienie odbiorcy
    ZamowienieDost(4),
    ZamowienieZewnZrealizowane(5),
    ZamowienieZewnNieZrealizowane(6),
    Offer(7),
    Wz(11),
    Su(12),
    RW(13),
    PW(14),
    Mw(15),
    MP(16),
    REM(17),
    PZ(18),
    RO(19),
    Kp(21),
    Kw(22),
    InvalidDocType(99);

    val value: Int
        get() = _value

    companion object {

        @JvmStatic
        fun getType(value: Int): DocumentType {
            // InvalidDocType doubles as the "not found yet" marker, so the loop stops at the first
            // match. An unknown code such as 8 returns InvalidDocType, as 99 does.
            var result = InvalidDocType
            var i = 0
            while (i < DocumentType.values().size && result == InvalidDocType) {
                if (DocumentType.values()[i].value == value)
                    result = DocumentType.values()[i]

                i++
            }
            return result
        }

        @JvmStatic
        fun getName(value: DocumentType): String {
            var name = ""
            when (value) {
                Faktura -> name = WaproDictionary.DocTypeFaktura
                Paragon -> name = WaproDictionary.DocTypeParagon
                Kp -> name = WaproDictionary.DocTypeKp
                Kw -> name = WaproDictionary.DocTypeKw
                Su -> name = WaproDictionary.DocTypeKSu
                Wz -> name = WaproDictionary.DocTypeKWz
                Mw -> name = WaproDictionary.DocTypeKWm
                REM -> name = WaproDictionary.DocTypeREM
                PW -> name = WaproDictionary.DocTypePW
                RW -> name = WaproDictionary.DocTypeRW
                PZ -> name = WaproDictionary.DocTypePZ
                RO -> name = WaproDictionary.DocTypeRO
                ZamowienieDost -> name = WaproDictionary.DocTypeZamDost
                ZamowienieOdb -> name = WaproDictionary.DocTypeZamOdb
                Offer -> name = WaproDictionary.Offer
                else -> {}
            }

            return name
        }
    }
}
