/*
 * Template naming a field, with a flag that selects whether it stands for the field's name or its
 * value, plus the sorted traits from Template. Two fields are equal only when flag, name and trait
 * maps all match. toString prints name.name or name.value, followed by the trait keys when there
 * are any.
 */
package app.receipt

import java.util.Objects

class Field(
    fieldName: String? = null,
    value: Boolean = false,
    vararg traits: Trait
) : Template(*traits) {

    constructor(fieldName: String?, vararg traits: Trait) : this(fieldName, false, *traits)

    constructor(vararg traits: Trait) : this(null, false, *traits)

    /**
     * The initializer skips the setter, so a FIELD_ prefix passed to the constructor is kept. Only
     * later assignments strip it: setting "field_total" stores "total". A null name becomes "".
     */
    var fieldName: String = fieldName ?: ""
        set(value) {
            field = if (value.startsWith("FIELD_", ignoreCase = true)) value.drop(6) else value
        }

    var value: Boolean = value

    override fun equals(other: Any?) = when {
        other !is Field -> false
        other === this -> true
        this.value != other.value -> false
        fieldName != other.fieldName -> false
        traits != other.traits -> false
        else -> true
    }

    override fun hashCode() = Objects.hash(fieldName, value, traits)

    override fun toString(): String {
        val string = if (!value) "name" else "value"
        return if (traits.isEmpty()) "${fieldName}.${string}"
        else "${fieldName}.${string}+${traits.keys}"
    }
}
