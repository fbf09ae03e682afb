/*
 * Holds one answer option of a survey question: its answer type, ordinal, name, default value and
 * the questionYesId and questionNoId links, plus the entered value and any photo attachments. The
 * full constructor sets an identity keyed "SurveyAnswerId" before copying fields, and only value
 * is publicly settable. Photos are appended one at a time through setPhotoAttributeValue, which
 * creates the list on first use. getAllAnswers loads answers for a survey, route, card identifier
 * and source through SurveyAnswerRepository.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.survey.SurveyAnswerRepository

class SurveyAnswer : BasePersistanceEntityElement {
    var surveyAnswerId: Int? = null
        private set
    var surveyQuestionId: Int? = null
        private set
    var surveyAnswerTypeId: Int? = null
        private set
    var ordinal: Int? = null
        private set
    var name: String? = null
        private set
    var defaultValue: String? = null
        private set
    var questionYesId: Int? = null
        private set
    var questionNoId: Int? = null
        private set
    var value: String? = null
    /**
     * This stays null until the first photo is added, so readers must handle null rather than
     * expect an empty list.
     */
    var photoAttributeValueList: MutableList<AttributeBinaryValue>? = null
        private set

    constructor (entity: Entity?) : super(entity)

    constructor(
        entity: Entity?, surveyAnswerId: Int?, surveyQuestionId: Int?,
        surveyAnswerTypeId: Int?, ordinal: Int?, name: String?,
        defaultValue: String?, questionYesId: Int?, questionNoId: Int?)
        : this(entity, EntityIdentity("SurveyAnswerId", surveyAnswerId)) {

        this.surveyAnswerId = surveyAnswerId
        this.surveyQuestionId = surveyQuestionId
        this.surveyAnswerTypeId = surveyAnswerTypeId
        this.ordinal = ordinal
        this.name = name
        this.defaultValue = defaultValue
        this.questionYesId = questionYesId
        this.questionNoId = questionNoId
    }

    constructor(entity: Entity?, entityIdentity: EntityIdentity) : super(entity) {
        setIdentity(entityIdentity)
    }

    /**
     * Despite its setter-like name, each call appends another photo. The !! throws on a null
     * argument, and by then an empty list may already have been created.
     */
    fun setPhotoAttributeValue(photoAttributeValue: AttributeBinaryValue?) {
        if (photoAttributeValueList == null)
            photoAttributeValueList = ArrayList()

        photoAttributeValueList!!.add(photoAttributeValue!!)
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun getAllAnswers(
            surveyId: Int?, routeId: Int?,
            appCardId: AppCardIdentifier?, sourceId: Int?
        ): List<SurveyAnswer> {
            return SurveyAnswerRepository(null).getSurveyAnswerList(surveyId, routeId, appCardId, sourceId)
        }
    }
}
