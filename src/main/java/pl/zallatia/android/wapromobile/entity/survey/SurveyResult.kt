/*
 * Stores one survey result with its survey, route, card, source, date, user and send status, plus
 * an in-memory list of answer details. Each setter stores the value, reports it under its column
 * name through onPropertyChange and then calls modified, so SurveyManager's assignments are
 * recorded before persist. SurveyManager adds details to the list, removes them and marks them
 * Deleted; hasDetails counts only those not Deleted.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState

import java.util.Date

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultDetailRepository

class SurveyResult : BasePersistanceEntityElement {

    /**
     * Starts empty, so a new result has no details until they are added or loaded.
     */
    private var _details: MutableList<SurveyResultDetail> = ArrayList<SurveyResultDetail>()
    private var _surveyResultId: Int? = null
    private var _surveyId: Int? = null
    private var _routeId: Int? = null
    private var _appCardId: Int? = null
    private var _sourceId: Int? = null
    private var _surveyDate: Date? = null
    private var _userId: Int? = null
    private var _readyToSendStatus: Int? = null

    companion object {
        /**
         * A single SurveyResult entity shared by every instance built with the no-argument or
         * eight-argument constructor.
         */
        private val _entity : Entity

        init {
            _entity = Entity(EntityType.SurveyResult.value)
        }
    }

    constructor() : super(_entity)

    constructor(entity: Entity?) : super(entity)

    constructor(entity: Entity?, entityIdentity: EntityIdentity) : super(entity) {
        setIdentity(entityIdentity)
    }

    /**
     * Assigns the backing fields directly, so neither onPropertyChange nor modified runs for these
     * values.
     */
    constructor(surveyResultId: Int?, surveyId: Int?, routeId: Int?, appCardId: Int?, sourceId: Int?, surveyDate: Date?, userId: Int?, readyToSendStatus: Int?) : this(_entity, EntityIdentity("SurveyResultId", surveyResultId)) {
        _surveyResultId = surveyResultId
        _surveyId = surveyId
        _routeId = routeId
        _appCardId = appCardId
        _sourceId = sourceId
        _surveyDate = surveyDate
        _userId = userId
        _readyToSendStatus = readyToSendStatus
    }

    /**
     * Assigning through the setter stores the value first, then reports it, then calls modified,
     * in that order.
     */
    var surveyResultId: Int?
        get() = _surveyResultId
        @Throws(Exception::class)
        set(surveyResultId) {
            _surveyResultId = surveyResultId
            onPropertyChange("SurveyResultId", surveyResultId)
            modified()
        }

    var surveyId: Int?
        get() = _surveyId
        @Throws(Exception::class)
        set(surveyId) {
            _surveyId = surveyId
            onPropertyChange("SurveyId", surveyId)
            modified()
        }

    var routeId: Int?
        get() = _routeId
        @Throws(Exception::class)
        set(routeId) {
            _routeId = routeId
            onPropertyChange("RouteId", routeId)
            modified()
        }

    var appCardId: Int?
        get() = _appCardId
        @Throws(Exception::class)
        set(appCardId) {
            _appCardId = appCardId
            onPropertyChange("AppCardId", appCardId)
            modified()
        }

    var sourceId: Int?
        get() = _sourceId
        @Throws(Exception::class)
        set(sourceId) {
            _sourceId = sourceId
            onPropertyChange("SourceId", sourceId)
            modified()
        }

    var surveyDate: Date?
        get() = _surveyDate
        @Throws(Exception::class)
        set(surveyDate) {
            _surveyDate = surveyDate
            onPropertyChange("SurveyDate", surveyDate)
            modified()
        }

    var userId: Int?
        get() = _userId
        @Throws(Exception::class)
        set(userId) {
            _userId = userId
            onPropertyChange("UserId", userId)
            modified()
        }

    var readyToSendStatus: Int?
        get() = _readyToSendStatus
        @Throws(Exception::class)
        set(readyToSendStatus) {
            _readyToSendStatus = readyToSendStatus
            onPropertyChange("ReadyToSendStatus", readyToSendStatus)
            modified()
        }

    /**
     * Replaces the whole list with the stored rows for _surveyResultId, dropping any details added
     * in memory before.
     */
    @Throws(Exception::class)
    fun loadDetails() {

        val repo = SurveyResultDetailRepository(null)
        _details = repo.getSurveyResultDetailList(_surveyResultId)
    }

    fun addDetail(detail: SurveyResultDetail) {
        _details!!.add(detail)
    }

    /**
     * Appends every element without checking for details already in the list.
     */
    fun addAllDetails(details: List<SurveyResultDetail>) {
        for (detail in details) {
            _details!!.add(detail)
        }
    }

    /**
     * Returns the backing list itself, not a copy, so changes made by callers affect this result.
     */
    val details: List<SurveyResultDetail>
        get() = _details

    /**
     * Returns true at the first detail not marked Deleted. An empty list, or one whose details are
     * all Deleted, gives false.
     */
    fun hasDetails(): Boolean {
        for (detail in _details!!) {
            if (detail.state != EntityState.Deleted) {
                return true
            }
        }

        return false
    }
}
