/*
 * Maps an integer code to a survey answer kind, from UnknownType (0) to Photo (6); getType returns
 * UnknownType for any code without an entry, such as 9.
 */
package pl.zallatia.android.wapromobile.entity.survey

enum class SurveyAnswerType(val value: Int) {
    UnknownType(0),
    OneFromMany(1),
    ManyFromMany(2),
    Text(3),
    Value(4),
    YesNo(5),
    Photo(6);


    companion object {
        @JvmStatic
        fun getType(value: Int): SurveyAnswerType {
            var surveyAnswerType = SurveyAnswerType.UnknownType
            for (type in SurveyAnswerType.values()) {
                if (type.value == value) {
                    surveyAnswerType = type
                    break
                }
            }
            return surveyAnswerType
        }
    }
}
