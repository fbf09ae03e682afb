/*
 * Maps code 2 to Customer and code 24 to User; getType defaults to User for any other code, so an
 * unknown value such as 7 is treated as User.
 */
package pl.zallatia.android.wapromobile.entity.survey

enum class SurveyContext(val value: Int) {
    Customer(2),
    User(24);

    companion object {
        @JvmStatic
        fun getType(value: Int): SurveyContext {
            var surveyContext = SurveyContext.User
            for (type in SurveyContext.values()) {
                if (type.value == value) {
                    surveyContext = type
                    break
                }
            }
            return surveyContext
        }
    }
}
