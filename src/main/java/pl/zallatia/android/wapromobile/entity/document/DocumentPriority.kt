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
        /**
         * Returns the priority whose value matches; any other value, such as 5, yields KNoMatter.
         * Once a match is found, later entries are ignored.
         */
        @JvmStatic
        fun getType(value: Int) : DocumentPriority {
            var documentPriorityEnum = KNoMatter
            val values1 = values()
            val length = values1.size
            var i = 0

            while (i < length) {
                val documentStatusEnum1 = values1[i]
                if (documentPriorityEnum == KNoMatter && documentStatusEnum1.value == value) {
                    documentPriorityEnum = documentStatusEnum1
                }

                ++i
            }

            return documentPriorityEnum
        }

    }
}
