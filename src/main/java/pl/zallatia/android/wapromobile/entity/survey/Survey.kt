/*
 * Represents a survey as a persistence entity element, with a validity range, type, after-visit
 * requirement and a status code. The full constructor sets an identity keyed "SurveyId" before
 * copying fields, and it defaults a missing status to new (0). statusDescription and statusColor
 * turn that status into display text and a color, and the text comes from string resources read
 * through the application instance. find loads a survey by id through SurveyRepository and casts
 * the result to Survey.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import android.graphics.Color
import java.util.Date
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.repository.survey.SurveyRepository

class Survey : BasePersistanceEntityElement {

    /**
     * This is the only field with a public setter, so it can change after construction while the
     * others are fixed by the constructor.
     */
    var surveyModificationDate: Date? = null
    var surveyId: Int? = null
        private set
    var name: String? = null
        private set
    var validFrom: Date? = null
        private set
    var validTo: Date? = null
        private set
    var integerSurveyTypeId: Int? = null
        private set
    var requiredAfterVisit: Int? = null
        private set
    var status: Int? = null
        private set

    /**
     * A null or 0 status gives StatusNowa and 1 gives StatusGotowa; any other value keeps the
     * StatusEmpty text.
     */
    val statusDescription : String
    get() {
        val context = Application.getInstance().application.resources
        var statusDescription = context.getString(R.string.StatusEmpty)
        if (status == null || status == SURVEY_STATUS_NEW) {
            statusDescription = context.getString(R.string.StatusNowa)
        } else if (status == SURVEY_STATUS_READY) {
            statusDescription = context.getString(R.string.StatusGotowa)
        }
        return statusDescription
    }

    /**
     * Null or 0 gives gray and 1 gives blue; any other value also stays gray.
     */
    val statusColor: Int
        get() {
            var statusColor = Color.GRAY
            if (status == null || status == SURVEY_STATUS_NEW) {
                statusColor = Color.GRAY
            } else if (status == SURVEY_STATUS_READY) {
                statusColor = Color.BLUE
            }
            return statusColor
        }

    constructor(entity: Entity?) : super(entity)

    constructor(entity: Entity?, entityIdentity: EntityIdentity) : super(entity) {
        setIdentity(entityIdentity)
    }

    constructor(
        entity: Entity?, surveyId: Int?, name: String?, validFrom: Date?,
        validTo: Date?, surveyTypeId: Int?, requiredAfterVisit: Int?, readyToSendStatus: Int?
    ) : this(entity, EntityIdentity("SurveyId", surveyId)) {

        this.surveyId = surveyId
        this.name = name
        this.validFrom = validFrom
        this.validTo = validTo
        integerSurveyTypeId = surveyTypeId
        this.requiredAfterVisit = requiredAfterVisit
        // A null readyToSendStatus becomes 0, so status is never null after this constructor: null
        // gives 0 and 1 stays 1.
        status = if (readyToSendStatus != null) readyToSendStatus  else SURVEY_STATUS_NEW
    }



    companion object {

        private const val SURVEY_STATUS_NEW = 0
        private const val SURVEY_STATUS_READY = 1

        @JvmStatic
        @Throws(Exception::class)
        fun find(surveyId: Int): Survey {
            // The cast throws if the repository returns null or an object that is not a Survey.
            return SurveyRepository(null).find(surveyId) as Survey
        }
    }
}
