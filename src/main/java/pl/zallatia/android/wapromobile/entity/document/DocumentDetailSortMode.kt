package pl.zallatia.android.wapromobile.entity.document

/**
 * Lookup goes by the stored number, not the ordinal. DynamicLocation (7) is declared before
 * DocumentPosition (6), so the ordinal and the number differ.
 */
enum class DocumentDetailSortMode(value: Int) {
    Alphabetically(1),
    Entry(2),
    TradeIndex(3),
    CatalogIndex(4),
    Location(5),
    DynamicLocation(7),
    DocumentPosition(6),
    IndexProducer(8);

    /// <summary>
    /// Wartość
    /// </summary>
    private val _value: Int

    init
    {
        _value = value
    }

    val value: Int
        /// <summary>
        /// Wartość
        /// </summary>
        get() {
            return _value
        }

    //region Methods

    companion object
    {
        /// <summary>
        /// Zwraca tryb sortowania dla przekazanej wartości liczbowej.
        /// </summary>
        /// <param name="value">Wartość liczbowa.</param>
        /// <returns>Tryb sortowania.</returns>
        @JvmStatic
        fun getSortMode(value: Int): DocumentDetailSortMode?
        {
            // A linear scan over all modes. Any number without a matching mode, such as 0 or 9,
            // returns null.
            for (item in values())
            {
                if (item.value == value)
                    return item
            }

            return null
        }
    }

    //endregion
}
