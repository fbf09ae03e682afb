/*
 * Maps integer priority codes to enum constants, with KNoMatter serving as both a real code (99)
 * and the fallback for unknown values.
 */
package pl.zallatia.android.wapromobile.entity.document

enum class DocumentPriority( private val _value : Int) {
    KPriorityLow(0),
    KPriorityMedium(1),
    KPriorityHigh(2),
    KNoMatter(99);

    val value : Int
    get() {
        return this._value
    }

    companion object {
        @JvmStatic
        fun getType(value: Int) : DocumentPriority {
            var documentPriorityEnum = KNoMatter
            val priorities = values()
            val length = priorities.size
            var i = 0

            while (i < length) {
                val priority = priorities[i]
                // The guard keeps the first match, and the loop runs on without a break; for
                // example, getType(1) gives KPriorityMedium and getType(5) gives KNoMatter.
                if (documentPriorityEnum == KNoMatter && priority.value == value) {
                    documentPriorityEnum = priority
                }

                ++i
            }

            return documentPriorityEnum
        }

    }
}
