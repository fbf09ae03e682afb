/*
 * Combines a set of Matcher2 checks with AND or OR and stops at the first result that settles the
 * outcome.
 */
package app.receipt

import data.DataSource2

class CompositeMatcher(
    val operation: Operator = Operator.AND,
    val matchers: Set<Matcher2>
) : Matcher2 {
    override fun matches(data: DataSource2, value: String): Boolean {
        // With no matchers the loop never runs, so the result is false for both AND and OR.
        var test = false
        matchers.forEach {
            test = it.matches(data, value)
            when (operation) {
                Operator.AND -> if (!test) return false
                Operator.OR -> if (test) return true
            }
        }
        // Reached only when no early return fired: under AND every matcher passed, giving true,
        // and under OR every one failed, giving false.
        return test
    }

    override fun toString() = "$operation:$matchers"

    enum class Operator { AND, OR }
}
