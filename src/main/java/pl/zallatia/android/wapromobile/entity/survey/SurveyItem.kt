/*
 * Pairs a survey question with its answer list and a mutable isShow flag.
 */
package pl.zallatia.android.wapromobile.entity.survey

class SurveyItem(
    val surveyQuestion: SurveyQuestion,
    val surveyAnswers: List<SurveyAnswer>,
    var isShow: Boolean)
