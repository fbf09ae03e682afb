/*
 * Builds a receipt layout from an ordered list of template rows, working out which block each row
 * belongs to and fixing up field names before the layout is used. The constructor walks the rows
 * in order and uses findFirstBlock to pull the block tokens out of each row. A row with no block
 * token carries forward the last block seen. Each row is then passed with its block to
 * assignBlock, and BLOCK fields are renamed with that block's name. After construction the rows
 * list and the fieldNames set are fixed, rowIndex numbers the indexed rows lazily on first use,
 * render and toBytes produce a text form headed by the minimum width, and formatWith and
 * renderWith pass the whole layout to a DataSource.
 */
package app.receipt

import app.receipt.data.DataSource
import app.receipt.data.Keys
import app.receipt.data.assignBlock
import java.nio.charset.CharacterCodingException
import java.util.Collections
import java.util.LinkedList
import java.util.Locale
import java.util.Objects

/**
 * An ordered, iterable list of template rows with a minimum width and an optional locale; equality
 * and hashing depend on exactly those three values. Constructing one changes the given rows: block
 * tokens are removed from them and fields named BLOCK are renamed, so the same row objects come
 * out of construction different from how they went in.
 */
@Suppress("PropertyName")
class ReceiptLayout(rows: Collection<Sequence>, minWidth: Int? = null, locale: Locale? = null) :
    Iterable<Sequence> {

    /**
     * Nullable; a null locale stays null and is compared as such in equals, hashCode and
     * withLocale.
     */
    val locale = locale
    /**
     * Null falls back to 24 and anything smaller is raised to 24, so 20 and null both give 24
     * while 28 stays 28.
     */
    val minWidth: Int = (minWidth ?: 24).coerceAtLeast(24)
    /**
     * The same row objects as given, in the same order, after their block tokens have been
     * removed.
     */
    val rows: List<Sequence>
    /**
     * Names of the fields in the rows, read after the BLOCK renaming, in first-seen order with
     * duplicates dropped; the set cannot be modified.
     */
    val fieldNames: Set<String>

    /**
     * Rows are processed strictly in order because a row without its own block token inherits the
     * block of the nearest earlier row that had one.
     */
    init {
        // Rows that come before the first block token belong to this fallback group.
        var current = Group("DEFAULT")
        // Maps each group to the first equal instance seen, so equal groups found in different
        // rows end up as one shared object.
        val pool = mutableMapOf(current to current)
        val assigned = mutableListOf<Sequence>()
        // Filled by findFirstBlock with the BLOCK fields of the current row only, and emptied
        // again once they have been renamed.
        val lastBlockFieldRows = LinkedList<Field>()
        // Each row first gives up its block token, then is assigned, then has its BLOCK fields
        // renamed, then is added; changing this order changes which block a row or field ends up
        // with.
        for (row in rows) {
            // A row in which no group is found leaves current unchanged; a row in which one is
            // found switches current for this row and every later row.
            findFirstBlock(row, lastBlockFieldRows)?.let {
                // getOrPut returns the stored instance when an equal group was already seen,
                // otherwise it stores this one and returns it.
                current = pool.getOrPut(it) { it }
            }
            // Runs after the switch above, so a row that opens a new block is assigned to that
            // block and not to the previous row's.
            assignBlock(row, current)
            // BLOCK fields take the name of the block they belong to as a suffix.
            if (lastBlockFieldRows.isNotEmpty()) {
                // Rows before any block token use the fallback group, so there a field named BLOCK
                // becomes BLOCK_DEFAULT.
                val postfix = "_${current.name}"
                for (f in lastBlockFieldRows) {
                    // Stops the same suffix from being added twice to a field that already carries
                    // it.
                    if (!f.fieldName.endsWith(postfix)) {
                        f.fieldName += postfix
                    }
                }
                // Cleared for every row so this row's fields are not renamed again with a later
                // row's block.
                lastBlockFieldRows.clear()
            }
            // Rows are kept in input order whether or not they held a block token.
            assigned.add(row)
        }
        // Must be set before allFields runs on the next line, because allFields reads rows.
        this.rows = assigned
        // Built after the renaming loop, so the set holds names such as BLOCK_DEFAULT rather than
        // BLOCK.
        this.fieldNames = Collections.unmodifiableSet(allFields().mapTo(LinkedHashSet()) { it.fieldName })
    }

    /**
     * Array form with the locale first; minWidth still goes through the same default and lower
     * bound of 24.
     */
    constructor(locale: Locale?, rows: Array<Sequence>, minWidth: Int? = null) :
            this(rows.toList(), minWidth, locale)

    /**
     * Array form without a locale, which leaves the locale null.
     */
    constructor(rows: Array<Sequence>, minWidth: Int? = null) :
            this(rows.toList(), minWidth)

    /**
     * Iterates rows in layout order; render depends on this through its loop over this.
     */
    override fun iterator(): Iterator<Sequence> = rows.iterator()

    /**
     * Numbers start at 1 and count only indexed rows, so the argument is not a position in rows; a
     * number with no entry gives null.
     */
    fun rowAt(row: Int) = rowIndex[row]

    /**
     * Counts only indexed rows, so rows built with indexed = false, such as the companion layouts'
     * blank and SEPARATOR rows, are not included.
     */
    fun rowCount() = rowIndex.size

    /**
     * Compares each row's group with the given one using equals and keeps layout order.
     */
    fun rowsIn(block: Group) = rows.filter { it.findGroup() == block }

    /**
     * Matches by group name; rows whose findGroup() yields null never match, because block cannot
     * be null.
     */
    fun rowsInBlock(block: String) = rows.filter { block == (it.findGroup()?.name) }

    /**
     * Returns the distinct groups of the rows that matchesState accepts for the given state; the
     * state defaults to null.
     */
    fun blocks(state: Group.Named? = null): Set<Group> {
        // mapNotNullTo drops null results, and the set merges rows that share a group into one
        // entry.
        return rows.mapNotNullTo(mutableSetOf()) {
            // takeIf yields null when matchesState rejects the group, which removes that row's
            // group from the result.
            it.findGroup().takeIf { k -> k.matchesState(state) }
        }
    }

    /**
     * Returns the same instance when the locale is unchanged; otherwise it builds a new layout
     * over the same row objects and minWidth. Field names stay as they are on this second pass,
     * because findFirstBlock collects only fields still named exactly BLOCK.
     */
    fun withLocale(locale: Locale?) =
        if (locale == this.locale) this else ReceiptLayout(rows, minWidth, locale = locale)

    /**
     * Writes minWidth on its own line, then each row's template followed by a newline, skipping
     * rows whose template is null. For minWidth 24 and two rows with templates a and b the result
     * is "24\na\nb\n". Returns null when no row has a template, even though the width line was
     * already written.
     */
    fun render(): String? {
        val builder = StringBuilder()
        // The width always comes first, so any non-null result starts with at least 24 and a
        // newline.
        builder.append(minWidth).append('\n')
        // Length after the width line; comparing against it at the end tells whether any template
        // was written.
        val start = builder.length
        val lines = mutableListOf<StringBuilder>()
        for (line in this) {
            // let runs only for a non-null template, so a null template adds neither text nor a
            // newline.
            line.template?.let {
                builder.append(it).append('\n')
            }?.let {
                lines.add(it)
            }
        }
        // A non-null result always ends with a template's newline, which toBytes relies on when it
        // cuts the last character.
        return if (builder.length == start) null else builder.toString()
    }

    // Leaves out the last line break.
    @Throws(CharacterCodingException::class)
    fun toBytes() =
        render()?.let { it.encodeToByteArray(0, it.length - 1) }

    /**
     * Passes the whole layout to the data source; what comes back depends on DataSource.format.
     */
    fun formatWith(data: DataSource) = data.format(this)

    /**
     * Passes the whole layout to the data source; what comes back depends on DataSource.render.
     */
    fun renderWith(data: DataSource) = data.render(this)

    /**
     * Prints the number of indexed rows and then the rows list, such as "2=[...]" for a layout
     * with two indexed rows.
     */
    override fun toString(): String {
        // Reading rowIndex here computes the lazy map if it has not been built yet.
        return "${rowIndex.size}=$rows"
    }

    /**
     * The identity check short-cuts the comparison; otherwise two layouts are equal when minWidth,
     * locale and rows are all equal, with rows compared in order.
     */
    override fun equals(other: Any?) =
        other is ReceiptLayout && (this === other
                || minWidth == other.minWidth
                && locale == other.locale
                && rows == other.rows)

    /**
     * Hashes the same three values that equals compares, which keeps the two consistent.
     */
    override fun hashCode() = Objects.hash(minWidth, locale, rows)

    /**
     * Walks every row depth-first and returns a new insertion-ordered set on each call; a field
     * that occurs twice is kept once, at its first position, as far as Field equality decides.
     */
    fun allFields(): Set<Field> {
        val fieldSet = LinkedHashSet<Field>()
        rows.forEach { collectFields(it, fieldSet) }
        return fieldSet
    }

    /**
     * Computed on first access rather than in init; mode NONE takes no lock, so the first access
     * must not happen from several threads at once.
     */
    val rowIndex: Map<Int, Sequence> by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Keys start at 1 and advance only when a row is stored, so rows [indexed, not indexed,
        // indexed] map to {1: first, 2: third}.
        var key = 1
        val map = mutableMapOf<Int, Sequence>()
        // Walks rows in layout order, so the numbers follow the order in which rows render.
        for (line in rows) {
            if (line.indexed) {
                // The key is read and then incremented, so the first indexed row gets 1.
                map[key++] = line
            }
        }
        map
    }

    /**
     * Adds every Field found at any depth of the list to fieldSet in document order; nested
     * TemplateList tokens are searched recursively and all other tokens are ignored.
     */
    fun collectFields(
        group: TemplateList,
        fieldSet: LinkedHashSet<Field>
    ) {
        // Rows themselves are passed in as TemplateList by allFields, so the same walk handles
        // both top-level rows and nested lists.
        for (token in group) {
            when (token) {
                is Field -> {
                    fieldSet.add(token)
                }
                is TemplateList -> {
                    // Shares the same set, so nested fields keep their place between the fields
                    // around them.
                    collectFields(token, fieldSet)
                }
            }
        }
    }

    /**
     * Searches a row depth-first for its first Group token and returns it, or null if there is
     * none. On the way it removes every Group token it meets at every level, not just the first
     * one, and appends each Field named exactly BLOCK to blockNames.
     */
    fun findFirstBlock(
        group: TemplateList,
        blockNames: MutableList<Field>
    ): Group? {
        // Stays null until a group is found; later groups are still removed but never replace it.
        var blockType: Group? = null
        // Removal goes through this iterator so the items list can be changed while it is being
        // walked; the list has to support removal.
        val iterator = group.items.iterator() as MutableIterator<Token>
        while (iterator.hasNext()) {
            val token = iterator.next()
            // Group is tested before TemplateList, so a token that is a Group is removed and not
            // searched as a list.
            val tokenBlock = when (token) {
                is Group -> {
                    // After this a row no longer contains its block token, so a later search of
                    // the same row finds no group.
                    iterator.remove()
                    token
                }
                is TemplateList -> {
                    // The nested result counts only if nothing earlier in this row was found; the
                    // recursion still removes nested groups and collects nested BLOCK fields
                    // either way.
                    findFirstBlock(token, blockNames)
                }
                else -> {
                    // Only the exact name BLOCK is collected, so a field already renamed to
                    // BLOCK_DEFAULT is not collected again.
                    if (token is Field && token.fieldName == "BLOCK") {
                        blockNames.add(token)
                    }
                    null
                }
            }
            // The first group found wins: a row holding group G1 and then group G2 returns G1, and
            // both are removed.
            if (tokenBlock != null && blockType == null) {
                blockType = tokenBlock
            }
        }
        return blockType
    }

    companion object {

        /**
         * Created once and shared, so every layout here and blockTypeOf refer to this same
         * instance.
         */
        @JvmField
        val storeType = newBlock("S")

        /**
         * Shared block group for the item rows of all three layouts and for blockTypeOf.
         */
        @JvmField
        val itemType = newBlock("A")

        /**
         * Shared block group for the auth rows of all three layouts and for blockTypeOf.
         */
        @JvmField
        val authType = newBlock("B")

        /**
         * Width 28. Every row opens with one of the three block groups, which the constructor
         * strips out and passes to assignBlock. Rows built with indexed = false get no number in
         * rowIndex. Several rows come in pairs that carry the same pattern and field once under
         * IncludeTrait and once under Exclude, such as the two ATERM rows keyed on TERM. The row
         * holding a field named BLOCK has that field renamed during construction to BLOCK, an
         * underscore and authType's name.
         */
        @JvmField
        val fullLayout: ReceiptLayout = ReceiptLayout(
            arrayOf(
                newSequenceOf(storeType, newFieldTrue("STORE_NAME", HideIfEmpty.R)),
                newSequenceOf(storeType, newFieldTrue("STORE_ADDRESS", HideIfEmpty.R)),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldTrue("STORE_ZIP"), newCharText(' '), newFieldTrue("STORE_CITY"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_PHONE"),
                        newCharText(' '),
                        newFieldTrue("STORE_PHONE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_BRN"),
                        newCharText(' '),
                        newFieldTrue("STORE_BRN"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(storeType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(
                    itemType,
                    newFieldTrue("DATE"),
                    newCharText(' '),
                    newFieldTrue(
                        "TIME",
                        Right.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        Exclude("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SUBTOTAL", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_SURCHARGE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SURCHARGE", Right.R),
                        IncludeTrait("\\d", "AMOUNT_SURCHARGE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_EXTRA"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_EXTRA", Right.R),
                        IncludeTrait("\\d", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(
                    itemType,
                    newList2(
                        newFieldTrue("CARD_NAME"),
                        newList3(
                            newFieldFalse("PSN"),
                            newCharText(':'),
                            newFieldTrue("PSN", IncludeTrait("[^0]")),
                            HideIfEmpty.R,
                            Right.R
                        ),
                        IncludeTrait("\\w", "CARD_NAME")
                    )
                ),
                newSequenceOf(itemType, newFieldTrue("CARD_SCHEME", HideIfEmpty.R)),
                newSequenceOf(itemType, newFieldTrue("PARTIAL_PAN", HideIfEmpty.R)),
                newSequenceOf(
                    itemType,
                    newFieldFalse("TERM"),
                    newCharText(':'),
                    newList2(
                        newFieldTrue("TERM"),
                        newList2(
                            newCharText('-'),
                            newFieldTrue(
                                "STAN", PadStart('0', 6),
                                IncludeTrait("[^0]")
                            )
                        ),
                        Right.R
                    )
                ),
                newSequenceOf(itemType, newFieldTrue("AI")),
                newSequenceOf(itemType, newFieldTrue("AMN", HideIfEmpty.R)),
                newSequenceOf(
                    itemType,
                    newList2(
                        newFieldTrue("TCC", HideIfEmpty.R),
                        newList3(
                            newFieldFalse("MN"),
                            newCharText(':'),
                            newFieldTrue(
                                "MN", PadEndTrait('*', 4),
                                PadStart('*', 10)
                            ),
                            Right.R
                        ),
                        IncludeTrait("^ELVN", "TERM"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList2(
                        newFieldTrue("TCC", HideIfEmpty.R),
                        newList3(
                            newFieldFalse("MN"),
                            newCharText(':'),
                            newFieldTrue("MN", PadStart('0', 10)),
                            Right.R
                        ),
                        Exclude("^ELVN", "TERM"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(itemType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(
                    authType,
                    newFieldFalse("AID"),
                    newCharText(':'),
                    newFieldTrue(
                        "AID", UppercaseTrait.R,
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ATERM"),
                        newTextWithTraits(": "),
                        newFieldTrue("ATERM", PadEndTrait('*', 4), UppercaseTrait.R, Right.R),
                        IncludeTrait("^ELVN", "TERM"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ATERM"),
                        newTextWithTraits(": "),
                        newFieldTrue("ATERM", UppercaseTrait.R, Right.R),
                        Exclude("^ELVN", "TERM"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ARC"),
                        newCharText(':'),
                        newFieldTrue("ARC", IncludeTrait("[^0]")),
                        IncludeTrait("[^0]", "ARC"),
                        HideIfEmpty.R
                    ),
                    newCharTextWithTrait(' ', HideIfEmpty.R, false),
                    newList3(
                        newFieldFalse("AC"),
                        newCharText(':'),
                        newFieldTrue("AC"),
                        Right.R,
                        IncludeTrait("[\\w\\d]+", "AC"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("AUTH_CODE"), newCharText(':'),
                    newFieldTrue(
                        "AUTH_CODE",
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("STAN"),
                    newCharText(':'),
                    newFieldTrue("STAN", PadStart('0', 6)),
                    newCharText(' '),
                    newFieldTrue("AUTH_RESULT", Right.R)
                ),
                newSequenceOf(authType, newCharText(' '), indexed = false),
                newSequenceOf(authType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(
                    authType,
                    newFieldTrue("CONTACTLESS_USED", HideIfEmpty.R, Centre.R, UppercaseTrait.R)
                ),
                newSequenceOf(
                    authType,
                    newFieldTrue("CVM_USED", HideIfEmpty.R, Centre.R, UppercaseTrait.R)
                ),
                newSequenceOf(
                    authType,
                    newFieldTrue("BLOCK", HideIfEmpty.R, Centre.R, UppercaseTrait.R)
                ),
                newSequenceOf(authType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
            ), 28
        )

        /**
         * Width 24, the lowest the constructor allows. The store rows match fullLayout, but
         * CVM_USED and CONTACTLESS_USED move into the item block and an ATC and AED row opens the
         * auth block. No field is named BLOCK here, so no renaming happens.
         */
        @JvmField
        val compactLayout: ReceiptLayout = ReceiptLayout(
            arrayOf(
                newSequenceOf(storeType, newFieldTrue("STORE_NAME", HideIfEmpty.R)),
                newSequenceOf(storeType, newFieldTrue("STORE_ADDRESS", HideIfEmpty.R)),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldTrue("STORE_ZIP"),
                        newCharText(' '),
                        newFieldTrue("STORE_CITY"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_PHONE"), newCharText(' '), newFieldTrue("STORE_PHONE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_BRN"), newCharText(' '), newFieldTrue("STORE_BRN"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(storeType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(
                    itemType,
                    newFieldTrue("DATE"),
                    newCharText(' '),
                    newFieldTrue(
                        "TIME",
                        Right.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        Exclude("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SUBTOTAL", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_SURCHARGE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SURCHARGE", Right.R),
                        IncludeTrait("\\d", "AMOUNT_SURCHARGE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_EXTRA"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_EXTRA", Right.R),
                        IncludeTrait("\\d", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(itemType, newFieldTrue("CVM_USED", HideIfEmpty.R)),
                newSequenceOf(
                    itemType,
                    newFieldTrue("CARD_NAME"),
                    newList3(
                        newFieldFalse("PSN"),
                        newCharText(':'),
                        newFieldTrue("PSN", IncludeTrait("[^0]")),
                        HideIfEmpty.R,
                        Right.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("CARD_SCHEME"),
                        newCharText(' '),
                        newFieldTrue("CONTACTLESS_USED", Exclude("F", "TCC"), HideIfEmpty.R),
                        HideIfEmpty.R
                    ),
                    newFieldTrue("CONTACTLESS_USED", IncludeTrait("F", "TCC"), HideIfEmpty.R)
                ),
                newSequenceOf(itemType, newFieldTrue("PARTIAL_PAN")),
                newSequenceOf(
                    itemType,
                    newFieldFalse("TERM"),
                    newCharText(':'),
                    newList2(
                        newFieldTrue("TERM"),
                        newList2(
                            newCharText('-'),
                            newFieldTrue(
                                "STAN", PadStart('0', 6),
                                IncludeTrait("[^0]")
                            )
                        ),
                        Right.R
                    )
                ),
                newSequenceOf(itemType, newFieldTrue("AI")),
                newSequenceOf(itemType, newFieldTrue("AMN", HideIfEmpty.R)),
                newSequenceOf(
                    itemType,
                    newFieldTrue("TCC"),
                    newList3(
                        newFieldFalse("MN"),
                        newCharText(':'),
                        newFieldTrue("MN", PadStart('0', 10)),
                        Right.R
                    )
                ),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(itemType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ATC"), newCharText(':'),
                        newFieldTrue("ATC", IncludeTrait("[^0]"), PadStart('0', 5)), HideIfEmpty.R
                    ),
                    newList4(
                        newCharText(' '),
                        newFieldFalse("AED"),
                        newCharText(':'),
                        newFieldTrue("AED", IncludeTrait("[^0]")),
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("AID"),
                    newCharText(':'),
                    newFieldTrue(
                        "AID", UppercaseTrait.R,
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList2(
                        newTextWithTraits("SVPA: "),
                        newFieldTrue("ATERM", UppercaseTrait.R, Right.R),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ARC"),
                        newCharText(':'),
                        newFieldTrue("ARC", IncludeTrait("[^0]"))
                    ),
                    newCharText(' '),
                    newList3(
                        newFieldFalse("AC"),
                        newCharText(':'),
                        newFieldTrue("AC"),
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("AUTH_CODE"), newCharText(':'),
                    newFieldTrue(
                        "AUTH_CODE",
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("STAN"),
                    newCharText(':'),
                    newFieldTrue("STAN", PadStart('0', 6)),
                    newCharText(' '),
                    newFieldTrue("AUTH_RESULT", Right.R)
                ),
                newSequenceOf(authType, newCharText(' '), indexed = false),
                newSequenceOf(authType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
            ), 24
        )

        /**
         * Width 28. Its first store row and the row before its final separator take their field
         * names from Keys.forBlock rather than from literals. The BLOCK renaming applies to them
         * only if that call returns exactly BLOCK.
         */
        @JvmField
        val alternateLayout = ReceiptLayout(
            arrayOf(
                newSequenceOf(
                    storeType,
                    newFieldTrue(
                        Keys.forBlock("S"),
                        LargeTrait.R,
                        UppercaseTrait.R
                    )
                ),
                newSequenceOf(storeType, newFieldTrue("STORE_NAME", HideIfEmpty.R)),
                newSequenceOf(storeType, newFieldTrue("STORE_ADDRESS", HideIfEmpty.R)),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldTrue("STORE_ZIP"),
                        newCharText(' '),
                        newFieldTrue("STORE_CITY"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_PHONE"), newCharText(' '), newFieldTrue("STORE_PHONE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    storeType,
                    newList3(
                        newFieldFalse("STORE_BRN"), newCharText(' '), newFieldTrue("STORE_BRN"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(storeType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(storeType, newCharText(' '), indexed = false),
                newSequenceOf(
                    itemType,
                    newFieldTrue("DATE"),
                    newCharText(' '),
                    newFieldTrue(
                        "TIME",
                        Right.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        Exclude("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldTrue("TYPE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SUBTOTAL", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_SURCHARGE"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_SURCHARGE", Right.R),
                        IncludeTrait("\\d", "AMOUNT_SURCHARGE"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT_EXTRA"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT_EXTRA", Right.R),
                        IncludeTrait("\\d", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newList3(
                        newFieldFalse("AMOUNT"),
                        newCharText(' '),
                        newFieldTrue("AMOUNT", Right.R),
                        IncludeTrait("\\d", Condition.Operator.OR, "AMOUNT_SURCHARGE", "AMOUNT_EXTRA"),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newFieldTrue("CARD_NAME", Exclude("this", "CARD_SCHEME"), HideIfEmpty.R)
                ),
                newSequenceOf(
                    itemType,
                    newFieldTrue("CARD_SCHEME")
                ),
                newSequenceOf(
                    itemType,
                    newFieldTrue("PARTIAL_PAN"), newList2(
                        newCharText('-'),
                        newFieldTrue("PSN", IncludeTrait("[^0]")),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    itemType,
                    newFieldFalse("TERM"),
                    newCharText(':'),
                    newList2(
                        newFieldTrue("TERM"),
                        newList2(
                            newCharText('-'),
                            newFieldTrue(
                                "STAN", PadStart('0', 6),
                                IncludeTrait("[^0]")
                            ), HideIfEmpty.R
                        ),
                        Right.R
                    )
                ),
                newSequenceOf(itemType, newFieldTrue("AI")),
                newSequenceOf(itemType, newFieldTrue("AMN", HideIfEmpty.R)),
                newSequenceOf(
                    itemType,
                    newFieldTrue("TCC"), newList3(
                        newFieldFalse("MN"),
                        newCharText(':'),
                        newFieldTrue("MN", PadStart('0', 10)),
                        Right.R
                    )
                ),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(itemType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(itemType, newCharText(' '), indexed = false),
                newSequenceOf(
                    authType, newList3(
                        newFieldFalse("ATC"),
                        newCharText(':'),
                        newFieldTrue("ATC", IncludeTrait("[^0]"), PadStart('0', 5)),
                        HideIfEmpty.R
                    ),
                    newList4(
                        newCharText(' '),
                        newFieldFalse("AED"),
                        newCharText(':'),
                        newFieldTrue("AED", IncludeTrait("[^0]")),
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("AID"),
                    newCharText(':'),
                    newFieldTrue(
                        "AID", UppercaseTrait.R,
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ATERM"),
                        newCharText(':'),
                        newFieldTrue("ATERM", UppercaseTrait.R, Right.R),
                        HideIfEmpty.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newList3(
                        newFieldFalse("ARC"),
                        newCharText(':'),
                        newFieldTrue("ARC", IncludeTrait("[^0]")),
                    ),
                    newCharText(' '),
                    newList3(
                        newFieldFalse("AC"),
                        newCharText(':'),
                        newFieldTrue("AC"),
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("AUTH_CODE"), newCharText(':'),
                    newFieldTrue(
                        "AUTH_CODE",
                        Right.R
                    )
                ),
                newSequenceOf(
                    authType,
                    newFieldFalse("STAN"),
                    newCharText(':'),
                    newFieldTrue("STAN", PadStart('0', 6)),
                    newCharText(' '),
                    newFieldTrue("AUTH_RESULT", Right.R)
                ),
                newSequenceOf(authType, newCharText(' '), indexed = false),
                newSequenceOf(authType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
                newSequenceOf(
                    authType,
                    newFieldTrue("CONTACTLESS_USED", Centre.R, UppercaseTrait.R, HideIfEmpty.R)
                ),
                newSequenceOf(
                    authType,
                    newFieldTrue("CVM_USED", Centre.R, UppercaseTrait.R, HideIfEmpty.R)
                ),
                newSequenceOf(
                    authType,
                    newFieldTrue(Keys.forBlock("B"), Centre.R, UppercaseTrait.R, HideIfEmpty.R)
                ),
                newSequenceOf(authType, newFieldTrue("SEPARATOR", Default("-"), Fill.R), indexed = false),
            ), 28
        )

        /**
         * Accepts either case, so 'a' and 'A' both give itemType; any other character gives null.
         */
        @JvmStatic
        fun blockTypeOf(name: Char): Group? {
            // Locale.ROOT keeps the upper-casing the same whatever the default locale of the
            // running system is.
            return when (name.toString().uppercase(Locale.ROOT)) {
                "S" -> storeType
                "A" -> itemType
                "B" -> authType
                else -> null
            }
        }
    }
}
