/*
 * Builds the branching question order of a survey for the working day's route and a customer card,
 * decides which questions show given the stored answer values, and writes the entered answers into
 * a survey result entity. setupSurvey must run first. It finds the route for the working date,
 * loads or creates the matching SurveyResult, loads questions and answers, and derives the root
 * questions plus an ordered list in which each root is followed by the questions its answers lead
 * to. The other public methods read those fields through !!, so they rely on setupSurvey having
 * filled them. saveSurveyResult syncs result details with the answer controls and persists the
 * result.
 */
package pl.zallatia.android.wapromobile.entity.survey

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.ExceptionHandler

import android.util.Log
import android.util.SparseArray

import java.util.Calendar
import java.util.Date

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.activity.survey.controls.SurveyItemControl
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.entity.route.Route
import pl.zallatia.android.wapromobile.entity.route.RouteContext
import pl.zallatia.android.wapromobile.repository.survey.SurveyResultRepository

class SurveyManager @Throws(Exception::class) constructor() {

    /**
     * Used only by loadSurveyResult to look up an existing result by its four-part key.
     */
    private val mSurveyResultRepository = SurveyResultRepository(null)
    private var mListQuestion: List<SurveyQuestion>? = null
    private var mAllAnswersList: List<SurveyAnswer>? = null
    /**
     * Questions that no answer of another question leads to, in the order of mListQuestion.
     */
    private var mTopQuestions: MutableList<SurveyQuestion>? = null
    /**
     * Created lazily when the first root is found, so it stays null when the survey has no root
     * question; each root is followed by its descendants in depth-first order.
     */
    private var mSortedListQuestion: MutableList<SurveyQuestion>? = null
    private var mSurveyResult: SurveyResult? = null
    private var mRoute:Route? = null

    companion object {
        /**
         * Answer values compared in isQuestionVisible: "1" selects an answer or the yes branch,
         * and "0" selects the no branch of a YesNo answer.
         */
        private val STRING_VALUE_ZERO = "0"
        private val STRING_VALUE_ONE = "1"
    }

    /**
     * Any exception is handed to ExceptionHandler instead of propagating, so a failure part way
     * leaves later fields null or partly built.
     */
    fun setupSurvey(surveyId: Int, appCardId: AppCardIdentifier, sourceId: Int){
        try {
            val date = getDate()
            mRoute = Route.find(date, RouteContext.NoContext)
            // With no route for the date the id falls back to 0, and that 0 becomes part of the
            // result's lookup key.
            val routeId = mRoute?.routeId ?: 0

            loadSurveyResult(surveyId, routeId, appCardId.value, sourceId)

            mListQuestion = SurveyQuestion.getSurveyQuestionList(surveyId)
            // Answers are loaded with the same route, card and source used for the result lookup.
            mAllAnswersList = SurveyAnswer.getAllAnswers(surveyId, mRoute?.routeId ?: 0, appCardId, sourceId)
            mTopQuestions = ArrayList<SurveyQuestion>()

            for (question in mListQuestion!!) {
                // a question is a root one unless some other question's answer leads to it
                var isRootQuestion = true
                for (answer in mAllAnswersList!!) {
                    val questionYesId = answer.questionYesId
                    val questionNoId = answer.questionNoId
                    // A no branch pointing back at the answer's own question does not count. For
                    // example, an answer of question 5 with questionNoId 5 leaves 5 a root, but
                    // questionYesId 5 from any answer makes it a child.
                    if (((questionYesId != null && questionYesId == question.surveyQuestionId) ||
                                (questionNoId != null && (questionNoId == question.surveyQuestionId && question.surveyQuestionId != answer.surveyQuestionId)))) {
                        isRootQuestion = false
                        break
                    }
                }

                if (isRootQuestion) {
                    mTopQuestions!!.add(question)

                    if (mSortedListQuestion == null) {
                        mSortedListQuestion = ArrayList<SurveyQuestion>()
                    }
                    mSortedListQuestion!!.add(question)
                    // Descendants are appended right after their root, giving a depth-first order.
                    addSubQuestions(question)
                }
            }
        }
        catch (ex : Exception){
            ExceptionHandler.handleException(ex)
        }
    }

    // uses the open day report's date when the current date is not at midnight
    private fun getDate(): Date {

        var date = Application.getInstance().application.currentDate

        val calendar = Calendar.getInstance()
        calendar.time = date

        // The date counts as midnight only if hour, minute, second and millisecond are all zero.
        // For example, 14:30 with an open report dated the previous day returns the report date.
        // With no report, or a closed one, the current date is returned with its time.
        if (!((calendar.get(Calendar.HOUR_OF_DAY) == 0) &&
                        (calendar.get(Calendar.MINUTE) == 0) &&
                        (calendar.get(Calendar.SECOND) == 0) &&
                        (calendar.get(Calendar.MILLISECOND) == 0))) {

            val dReport = Application.getInstance().application.currentDayReport
            if ((dReport != null) && (!dReport.isClosed))
                return dReport.reportDate
        }

        return date
    }

    /**
     * For each answer of sq, the yes target is followed before the no target, so the yes subtree
     * precedes the no subtree in the sorted list.
     */
    private fun addSubQuestions(sq: SurveyQuestion) {

        for (answer in mAllAnswersList!!) {
            if (answer.surveyQuestionId == sq.surveyQuestionId) {
                checkAnswerForSubquestion(answer, true)
                checkAnswerForSubquestion(answer, false)
            }
        }
    }

    /**
     * Adds at most one question per call, namely the first whose id equals the chosen branch
     * target, and then recurses into it. A no target equal to the answer's own question is
     * skipped, matching the root test in setupSurvey.
     */
    private fun checkAnswerForSubquestion(sa: SurveyAnswer, yesQuestion: Boolean) {

        for (question in mListQuestion!!) {
            val id = if (yesQuestion) sa.questionYesId else sa.questionNoId
            if (id != null && question.surveyQuestionId == id && (yesQuestion || id != sa.surveyQuestionId)) {
                mSortedListQuestion!!.add(question)
                addSubQuestions(question)
                break
            }
        }
    }

    val sortedListQuestion : List<SurveyQuestion>?
        get() = mSortedListQuestion

    val topQuestions: List<SurveyQuestion>?
        get() = mTopQuestions


    /**
     * Returns a new list, which is empty when nothing matches. A null questionId matches only
     * answers whose surveyQuestionId is also null.
     */
    fun getQuestionAnswers(questionId: Int?): List<SurveyAnswer> {
        val list = ArrayList<SurveyAnswer>()

        for (answer in mAllAnswersList!!) {
            if (answer.surveyQuestionId == questionId) {
                list.add(answer)
            }
        }

        return list
    }

    /**
     * Matches by surveyQuestionId rather than by object identity, and returns false before
     * setupSurvey has built the roots.
     */
    fun isRootQuestion(question: SurveyQuestion): Boolean {

        if (mTopQuestions == null) {
            return false
        }
        for (q in mTopQuestions!!) {
            if (q.surveyQuestionId == question.surveyQuestionId) {
                return true
            }
        }
        return false
    }

    @Throws(Exception::class)
    private fun loadSurveyResult(surveyId: Int, routeId: Int, appCardId: Int, sourceId: Int) {
        // The key is survey, route, card and source together, so the same survey on another route
        // or card gets a separate result.
        val identity = EntityIdentity()

        identity.addValue("SurveyId", surveyId)
        identity.addValue("RouteId", routeId)
        identity.addValue("AppCardId", appCardId)
        identity.addValue("SourceId", sourceId)

        mSurveyResult = mSurveyResultRepository.find(identity, true) as SurveyResult?

        if (mSurveyResult == null) {
            val applicationInfo = ApplicationContext.getInstance().applicationInfo
            mSurveyResult = SurveyResult()
            mSurveyResult!!.userId = applicationInfo.userId
            mSurveyResult!!.routeId = routeId
            mSurveyResult!!.surveyId = surveyId
            mSurveyResult!!.appCardId = appCardId
            mSurveyResult!!.sourceId = sourceId
            mSurveyResult!!.readyToSendStatus = 0
        }
    }

    /**
     * Each answer control is processed by answerId. An answered control gets a detail, created if
     * missing, holding its value and, for photos, the binary. An unanswered one drops a New detail
     * from the list, or marks a stored detail Deleted so that persist removes it. The result is
     * then stamped and flagged 1 while any live detail remains, or marked Deleted if none does.
     */
    @Throws(Exception::class)
    fun saveSurveyResult(surveyItemControlsList: SparseArray<SurveyItemControl>) {

        Log.d("SAVE", "----")
        val countQuestions = surveyItemControlsList.size()
        // Walks the sparse array by position through valueAt, not by key; with size 0 the range is
        // empty.
        for (i in 0..countQuestions - 1) {
            for (answer in surveyItemControlsList.valueAt(i).getAnswerControls()) {
                // A detail is created only when the control has an answer, so detail is non-null
                // inside the next branch.
                val detail = getSurveyResultDetail(answer.answerId, answer.hasAnswer(), answer.value)
                if (answer.hasAnswer()) {
                    detail!!.value = answer.value
                    if (answer.type == SurveyAnswerType.Photo)
                    {
                        detail!!.binaryValue = answer.binaryValue
                        Log.d("SAVE", "AnswerId: " + answer.answerId + " Value binary: ? ")}
                    Log.d("SAVE", "AnswerId: " + answer.answerId + " Value: " + answer.value)
                }
                else {
                    if (detail != null) {
                        if (detail.state == EntityState.New) {
                            removeDetail(detail)
                            Log.d("REMOVE", "AnswerId: " + answer.answerId + " Value: " + answer.value)
                        } else {
                            detail.state = EntityState.Deleted
                            Log.d("DELETE", "AnswerId: " + answer.answerId + " Value: " + answer.value)
                        }
                    } else {
                        Log.d("NOT_EXISTS", "AnswerId: " + answer.answerId + " Value: " + answer.value)
                    }
                }
            }
        }

        // Only details not marked Deleted count. For example, two stored details both marked
        // Deleted above lead to the whole result being marked Deleted.
        if (mSurveyResult!!.hasDetails()) {
            mSurveyResult!!.surveyDate = Date()
            mSurveyResult!!.readyToSendStatus = 1
        } else {
            mSurveyResult!!.state = EntityState.Deleted
        }

        mSurveyResult!!.persist()
    }

    /**
     * Roots are always visible. Any other question is visible if at least one answer leads to it
     * with a value that selects that branch; the loop does not stop at the first match. For
     * example, a YesNo answer with questionYesId 7, questionNoId 8 and value "0" makes 8 visible
     * but not 7.
     */
    fun isQuestionVisible(question: SurveyQuestion): Boolean {

        if (isRootQuestion(question)) {
            return true
        }

        var isVisible = false
        for (answer in mAllAnswersList!!) {
            val questionYesId = answer.questionYesId
            val questionNoId = answer.questionNoId

            // A null type id is mapped to 0 before the lookup.
            val type = SurveyAnswerType.getType(answer.surveyAnswerTypeId ?: 0)

            when (type) {
                SurveyAnswerType.OneFromMany,
                SurveyAnswerType.ManyFromMany -> if ((questionYesId != null) && (questionYesId == question.surveyQuestionId) && (answer.value != null) && (answer.value == STRING_VALUE_ONE)) {
                    isVisible = true
                }
                SurveyAnswerType.YesNo -> if ((questionYesId != null) && (questionYesId == question.surveyQuestionId)) {

                    if ((answer.value != null) && (answer.value == STRING_VALUE_ONE)) {
                        isVisible = true
                    }
                } else if ((questionNoId != null) && (questionNoId == question.surveyQuestionId) && (answer.value != null) && (answer.value == STRING_VALUE_ZERO)) {

                    isVisible = true
                }
                else -> if ((questionYesId != null) && (questionYesId == question.surveyQuestionId) && (answer.value != null)) {
                    isVisible = true
                }
            }
        }

        return isVisible
    }

    @Throws(Exception::class)
    private fun getSurveyResultDetail(answerId: Int?, createDetail: Boolean, defaultValue: String): SurveyResultDetail? {
        var detail: SurveyResultDetail? = null

        for (i in mSurveyResult!!.details.indices) {
            if (mSurveyResult!!.details[i].surveyAnswerId == answerId) {
                detail = mSurveyResult!!.details[i]
                break
            }
        }

        if ((detail == null) && createDetail) {
            detail = addSurveyResultDetail(answerId, defaultValue)
        }

        return detail
    }

    /**
     * The cast holds because details returns the result's own backing MutableList, so this changes
     * the result itself.
     */
    private fun removeDetail(detail: SurveyResultDetail) {
        (mSurveyResult!!.details as MutableList<SurveyResultDetail>).remove(detail)
    }

    @Throws(Exception::class)
    private fun addSurveyResultDetail(answerId: Int?, value: String): SurveyResultDetail {
        var detail = SurveyResultDetail()
        // For a result created in loadSurveyResult this id is still null.
        detail.surveyResultId = mSurveyResult!!.surveyResultId
        detail.surveyAnswerId = answerId
        detail.value = value

        mSurveyResult!!.addDetail(detail)

        return detail
    }
}
