package pl.zallatia.android.wapromobile.entity.attributes

/**
 * Enum for Attribute Type.
 */
enum class AttributeType(private val _value: Int) {
	/** Integer numbers.  */
	Integer(1),

	/** Real numbers.  */
	Real(2),

	/** Text.  */
	Text(3),

	/** Date.  */
	Date(4),

	/** Yes\No.  */
	YesNo(5),

	/** Choice.  */
	Choice(6),

	/** Photo.  */
	Photo(7),

	/** Galery.  */
	Galery(8),

	/** Hyperlink.  */
	Hyperlink(10),

	/** Invalid.  */
	Invalid(99);

	val value: Int
		get() = _value

	companion object {
		@JvmStatic
		fun getType(value: Int): AttributeType {
			for (type in values()) {
				if (type.value == value) {
					return type
				}
			}
			return Invalid
		}
	}
}
