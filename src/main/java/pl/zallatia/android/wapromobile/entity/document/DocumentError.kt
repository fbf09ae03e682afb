/*
 * Holds one error record tied to a document, and optionally to one of its detail lines, as a
 * persistence entity built on the shared base element. Values change through the mutable
 * properties. Each property setter stores the new value, reports it with onPropertyChange under
 * its property name and then calls modified(). The full constructor fills the backing fields
 * directly and so raises neither. positionName can only be given at construction.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class DocumentError : BasePersistanceEntityElement
{
    // The parameterless constructor and, through delegation, the full constructor both pass the
    // single companion Entity instance to the base, so all records built that way share it.
    constructor() : super(_entity) {}
    constructor(entity: Entity)
            : super(entity)
    {

    }
    constructor(entity: Entity, identity: EntityIdentity)
            : super(entity)
    {
        this.identity = identity
    }
    // Delegates to the identity constructor, keyed by "_DocumentId" with documentId, which may be
    // null. The = null field initializers run before this body, so the values assigned here are
    // kept.
    constructor(
        documentId: Int?,
        type: Int?,
        documentDetailId: Int?,
        errorTypeId: Int?,
        name: String?,
        description: String?,
        positionName: String?)
            : this(_entity, EntityIdentity("_DocumentId", documentId))
    {
        _DocumentId = documentId;
        _Type = type;
        _DocumentDetailId = documentDetailId;
        _ErrorTypeId = errorTypeId;
        _Name = name;
        _Description = description;
        _positionName = positionName;
    }

    var documentId: Int?
        get() = _DocumentId
        set(value) {
            _DocumentId = value;
            onPropertyChange("DocumentId", value);
            modified();
        }

    var type: Int?
        get() = _Type
        set(value) {
            _Type = value;
            onPropertyChange("Type", value);
            modified();
        }

    var documentDetailId: Int?
        get() = _DocumentDetailId
        set(value) {
            _DocumentDetailId = value;
            onPropertyChange("DocumentDetailId", value);
            modified();
        }

    var errorTypeId: Int?
        get() = _ErrorTypeId
        set(value) {
            _ErrorTypeId = value;
            onPropertyChange("ErrorTypeId", value);
            modified();
        }

    var name: String?
        get() = _Name
        set(value) {
            _Name = value;
            onPropertyChange("Name", value);
            modified();
        }

    var description: String?
        get() = _Description
        set(value) {
            _Description = value;
            onPropertyChange("Description", value);
            modified();
        }

    val positionName: String?
        get() = _positionName

    private var _DocumentId: Int? = null;
    private var _Type: Int? = null;
    private var _DocumentDetailId: Int? = null;
    private var _ErrorTypeId: Int? = null;
    private var _Name: String? = null;
    private var _Description: String? = null;
    private var _positionName: String? = null;

    companion object {
        private val _entity = Entity(EntityType.DocumentTax.value);
    }

}
