/*
 * Describes a report by id, name, two named value slots with type codes, an optional date range
 * and a status, plus a list of detail rows. Each property setter only stores the value, without
 * the change reporting used by the request entity. The constructors chain down to two that set the
 * ReportId identity, and the companion loads a stored report by that id.
 */
package pl.zallatia.android.wapromobile.entity.report

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus
import pl.zallatia.android.wapromobile.repository.report.ReportRepository

class Report : BasePersistanceEntityElement {
    private var _reportId: Int? = null
    var reportId: Int?
        get(){
            return _reportId
        }
        set(value) {
            _reportId = value
        }

    private var _name: String? = null
    var name: String?
        get(){
            return _name
        }
        set(value) {
            _name = value
        }

    private var _nameValue1: String? = null
    var nameValue1: String?
        get(){
            return _nameValue1
        }
        set(value) {
            _nameValue1 = value
        }

    private var _nameValue2: String? = null
    var nameValue2: String?
        get(){
            return _nameValue2
        }
        set(value) {
            _nameValue2 = value
        }

    private var _typeValue1: Int? = null
    var typeValue1: Int?
        get(){
            return _typeValue1
        }
        set(value) {
            _typeValue1 = value
        }

    private var _typeValue2: Int? = null
    var typeValue2: Int?
        get(){
            return _typeValue2
        }
        set(value) {
            _typeValue2 = value
        }

    private var _dateFrom: Date? = null
    var dateFrom: Date?
        get(){
            return _dateFrom
        }
        set(value) {
            _dateFrom = value
        }

    private var _dateTo: Date? = null
    var dateTo: Date?
        get(){
            return _dateTo
        }
        set(value) {
            _dateTo = value
        }

    private var _status: Int? = null
    var status: Int?
        get(){
            return _status
        }
        set(value) {
            _status = value
        }


    /**
     * The list reference is fixed. Only its contents change, through callers or addAllDetails.
     */
    val details: MutableList<ReportValues> = mutableListOf()

    /**
     * Appends without removing earlier rows or duplicates, so calling it twice with the same list
     * doubles the details.
     */
    fun addAllDetails(collection: List<ReportValues>): Unit {
        details.addAll(collection)
    }

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Every report built without an explicit Entity shares the companion one.
     */
    constructor() : this(_entity)

    /**
     * Leaves dateFrom, dateTo and status null. Unlike the ten-argument form, this constructor
     * gives status no default.
     */
    constructor(entity: Entity?, reportId: Int?, name: String?, nameValue1: String?, nameValue2: String?, typeValue1: Int?, typeValue2: Int?)
            : this(entity,EntityIdentity("ReportId",reportId)) {
        _reportId = reportId
        _name = name
        _nameValue1 = nameValue1
        _nameValue2 = nameValue2
        _typeValue1 = typeValue1
        _typeValue2 = typeValue2
    }

    constructor(reportId: Int?, name: String?, nameValue1: String?, nameValue2: String?, typeValue1: Int?, typeValue2: Int?): this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2)

    /**
     * Delegates to the ten-argument constructor with the shared companion Entity.
     */
    constructor(reportId: Int?, name: String?, nameValue1: String?, nameValue2: String?, typeValue1: Int?, typeValue2: Int?, dateFrom: Date?, dateTo: Date?, status: Int?): this(_entity, reportId, name, nameValue1, nameValue2, typeValue1, typeValue2, dateFrom, dateTo, status)

    constructor(entity: Entity?, reportId: Int?, name: String?, nameValue1: String?, nameValue2: String?, typeValue1: Int?, typeValue2: Int?, dateFrom: Date?, dateTo: Date?, status: Int?)
            :this(entity, EntityIdentity("ReportId",reportId)) {
        _reportId = reportId
        _name = name
        _nameValue1 = nameValue1
        _nameValue2 = nameValue2
        _typeValue1 = typeValue1
        _typeValue2 = typeValue2
        _dateFrom = dateFrom
        _dateTo = dateTo
        // A null status becomes the not-requested value, so reports built through this constructor
        // start with a status.
        _status = status ?: RepRequestStatus.KNotRequested.value
    }

    companion object{
        private val _entity = Entity(EntityType.Report.value)

        @JvmStatic
        fun find(reportId: Int?): Report? {
            val repos = ReportRepository(null)
            // Looks up by the same ReportId key the constructors set. The nullable cast passes
            // null through but throws if another type comes back.
            return repos.find(EntityIdentity("ReportId", reportId)) as Report?
        }
    }
}
