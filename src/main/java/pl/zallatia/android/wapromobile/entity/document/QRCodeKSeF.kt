/*
 * Persistence entity that links a document id to a QR code id and a link string. The value
 * constructor attaches the shared QRCodeKSeF entity descriptor. Its setters only store values,
 * without change events or modified marking.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class QRCodeKSeF : BasePersistanceEntityElement {
    private var _qrCodeId: Int? = null
    private var _documentId: Int? = null
    private var _link: String? = null

    constructor(entity: Entity?) : super(entity)
    constructor(qrCodeId: Int?,
                documentId: Int?,
                link: String?) : super(_entity) {
        _qrCodeId = qrCodeId
        _documentId = documentId
        _link = link
    }

    var qrCodeId: Int?
        get() = _qrCodeId
        set(value) {
            _qrCodeId = value
        }

    var link: String?
        get() = _link
        set(value) {
            _link = value
        }

    var documentId: Int?
        get() = _documentId
        set(value) {
            _documentId = value
        }

    companion object {
        /**
         * One descriptor is shared by every instance built through the value constructor.
         */
        private val _entity = Entity(EntityType.QRCodeKSeF.value)
    }
}
