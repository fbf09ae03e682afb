/*
 * Persistence entity that ties a document id to a ksefId string and a request date. The value
 * constructor attaches the shared KSeF entity descriptor, while the Entity constructor takes one
 * from the caller. Its setters only store values and neither fire change events nor mark the
 * object modified.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity

import java.util.Date

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class KSeF : BasePersistanceEntityElement {
    private var _documentId: Int? = null
    private var _ksefId: String? = null
    private var _requestDate: Date? = null

    constructor(entity: Entity?) : super(entity)
    constructor(documentId: Int?,
                ksefId: String?,
                requestDate: Date?) : super(_entity) {
        _documentId = documentId
        _ksefId = ksefId
        _requestDate = requestDate
    }

    var documentId: Int?
        get() = _documentId
        set(value) {
            _documentId = value
        }

    var ksefId: String?
        get() = _ksefId
        set(value) {
            _ksefId = value
        }

    var requestDate: Date?
        get() = _requestDate
        set(value) {
            _requestDate = value
        }

    companion object {
        private val _entity = Entity(EntityType.KSeF.value)
    }
}
