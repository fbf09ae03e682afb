/*
 * Tracks a user's request for a report over a date range, together with the request's status. Each
 * setter stores the value, reports the property change and marks the entity modified. The two date
 * setters also keep the range ordered: when a change would invert it, they move the other end. The
 * companion maps status codes to localized text and loads a request by report id through the
 * repository.
 */
package pl.zallatia.android.wapromobile.entity.report

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import java.util.Date
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.report.RepRequestStatus
import pl.zallatia.android.wapromobile.repository.report.ReportRequestRepository
import pl.zallatia.android.wapromobile.utils.Cloner

class ReportRequest : BasePersistanceEntityElement {

    private var _userId: Int? = null
    var userId : Int?
        get(){
            return _userId
        }
        set(value) {
            _userId = value
            onPropertyChange("UserId", _userId)
            modified()
        }

    private var _reportId: Int? = null
    var reportId : Int?
        get(){
            return _reportId
        }
        set(value) {
            _reportId = value
            onPropertyChange("ReportId", _reportId)
            modified()
        }

    private var _dateFrom: Date? = null
    var dateFrom : Date?
        get(){
            return _dateFrom
        }
        set(value) {
            val oldDate = _dateFrom
            // Counts as changed when exactly one side is null or the two differ by compareTo.
            // Setting an equal instant therefore skips the range adjustment.
            val hasValueChanged = if (oldDate == null) value != null
            else value == null || oldDate.compareTo(value) != 0
            _dateFrom = value
            // Runs before this property's own notification, so a corrected dateTo is reported
            // first.
            handleDateFromChange(hasValueChanged)
            onPropertyChange("DateFrom", _dateFrom)
            modified()
        }

    // Keeps dateTo from being earlier than dateFrom
    private fun handleDateFromChange(hasValueChanged: Boolean) {
        if (dateFrom != null && dateTo != null) {
            if (hasValueChanged) {
                if (dateFrom!! > dateTo!!) {
                    // Goes through the dateTo setter, which reports and marks the change; its own
                    // check then finds dateTo < dateFrom false and stops. For example, with dateTo
                    // on the 5th, setting dateFrom to the 10th moves dateTo to a copy of the 10th.
                    dateTo = Cloner.clone(_dateFrom)
                }
            }
        }
    }

    private var _dateTo: Date? = null
    var dateTo : Date?
        get(){
            return _dateTo
        }
        set(value) {
            val oldDate = _dateTo
            val hasValueChanged = if (oldDate == null) value != null
            else value == null || oldDate.compareTo(value) != 0
            _dateTo = value
            handleDateToChange(hasValueChanged)
            onPropertyChange("DateTo", _dateTo)
            modified()
        }

    // Keeps dateFrom from being later than dateTo
    private fun handleDateToChange(hasValueChanged: Boolean) {
        if (dateFrom != null && dateTo != null) {
            if (hasValueChanged) {
                if (dateTo!! < dateFrom!!) {
                    // This is the mirror case: setting dateTo to the 3rd while dateFrom is the 8th
                    // pulls dateFrom back to a copy of the 3rd through its setter.
                    dateFrom = Cloner.clone(_dateTo)
                }
            }
        }
    }

    private var _status: Int? = null
    var status : Int?
        get(){
            return _status
        }
        set(value) {
            _status = value
            onPropertyChange("Status", _status)
            modified()
        }

    companion object{
        private const val strKReady = "Gotowy"
        private const val strKRequested = "Zamówiony"
        private const val strKWaiting = "Oczekujący"
        private const val strKNotRequested = "Niezamówiony"

        @JvmStatic
        fun StatusDescription(status: Int): String {
            var description = ""
            // The texts come from Android string resources reached through the application
            // instance.
            val resources = Application.getInstance().getApplication().getResources()
            if (status == RepRequestStatus.KNotRequested.getValue()) {
                description = resources.getString(R.string.strKNotRequested)
            } else if (status == RepRequestStatus.KRequested.getValue()) {
                description = resources.getString(R.string.strKRequested)
            } else if (status == RepRequestStatus.KWaiting.getValue()) {
                description = resources.getString(R.string.strKWaiting)
            } else if (status == RepRequestStatus.KReady.getValue()) {
                description = resources.getString(R.string.strKReady)
            }
            return description
        }

        private val _entity = Entity(EntityType.ReportRequest.value)

        @JvmStatic
        fun find(reportId: Int?): ReportRequest? {
            var repos = ReportRequestRepository(null)
            // Passes the report id straight to the repository instead of building an
            // EntityIdentity.
            return repos.find(reportId)
        }
    }

    constructor(entity: Entity?) : super(entity) {}

    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {}

    /**
     * Assigns the fields directly, so neither the date ordering nor the change reporting applies.
     * No identity is set here.
     */
    constructor(entity: Entity?, userId: Int?, reportId: Int?, dateFrom: Date?, dateTo: Date?, status: Int?):super(entity)
    {
        _userId = userId
        _reportId = reportId
        _dateFrom = dateFrom
        _dateTo = dateTo
        _status = status
    }

    constructor(userId: Int?, reportId: Int?, dateFrom: Date?, dateTo: Date?, status: Int?): this(_entity, userId, reportId, dateFrom, dateTo, status)
}
