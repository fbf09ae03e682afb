package app.receipt

/**
 * Order 11, right after Remove at 10. Every constructor ends in one Matcher2 from
 * Matcher2.parse or Matcher2.create.
 */
class Exclude(matcher: Matcher2) : Trait("exclude", 11), ValueHolder {

    val matcher = matcher

    constructor(regex: String) : this(Matcher2.parse(regex))

    constructor(regex: String, name: String) : this(
        Matcher2.create(
            regex,
            name
        )
    )

    constructor(
        regex: String,
        operation: CompositeMatcher.Operator,
        vararg other: String
    ) : this(
        Matcher2.create(regex, operation, *other)
    )

    override val value: Any?
        get() = matcher

    override fun toString() = "${super.toString()}=$value"
}
