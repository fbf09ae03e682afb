/*
 * Holds one survey question, with a read-only id, survey, ordinal and name; SurveyManager links
 * questions to answers through surveyQuestionId. The companion loads all questions of a survey
 * through the repository.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.repository.survey.SurveyQuestionRepository

class SurveyQuestion : BasePersistanceEntityElement {

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun getSurveyQuestionList(surveyId: Int?): List<SurveyQuestion> {

            val repo = SurveyQuestionRepository(null)
            return repo.getSurveyQuestionList(surveyId)
        }
    }

    private var _surveyQuestionId: Int? = null
    private var _surveyId: Int? = null
    private var _ordinal: Int? = null
    private var _name: String? = null

    /**
     * Leaves every field null.
     */
    constructor(entity: Entity?) : super(entity)

    /**
     * Sets the identity under key SurveyQuestionId before the fields are assigned; the key holds
     * the id even when it is null.
     */
    constructor(entity: Entity?, surveyQuestionId: Int?, surveyId: Int?, ordinal: Int?, name: String?) : this(entity, EntityIdentity("SurveyQuestionId", surveyQuestionId)) {
        _surveyQuestionId = surveyQuestionId
        _surveyId = surveyId
        _ordinal = ordinal
        _name = name
    }

    constructor(entity: Entity?, entityIdentity: EntityIdentity) : super(entity) {
        setIdentity(entityIdentity)
    }

    val surveyQuestionId: Int?
        get() = _surveyQuestionId

    val surveyId: Int?
        get() = _surveyId

    val ordinal: Int?
        get() = _ordinal

    val name: String?
        get() = _name
}
