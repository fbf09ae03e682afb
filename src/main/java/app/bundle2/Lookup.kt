/*
 * Helpers that route values through ValueLookup. lookupEnum resolves a string for a given type.
 * asValue resolves an object by its toString name, using its single implemented interface.
 */
package app.bundle2

internal inline fun <reified A : Any> A.asValue(): Any? {
    if (this is NamedValue) return this
    val interfaces = javaClass.interfaces
    if (interfaces.size == 1) {
        // If getOrCreate fails, for example because the interface is not supported, the error is
        // swallowed and the method falls through to null.
        try {
            @Suppress("UNCHECKED_CAST")
            return ValueLookup.getOrCreate(interfaces[0] as Class<Any>, toString())
        } catch (e: Exception) {
            // ignore, continue
        }
    }
    return null
}


internal inline fun <reified T> String.lookupEnum(type: Class<T>): T {
    return ValueLookup.getOrCreate(type, this)
}
