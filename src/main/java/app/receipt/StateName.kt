/*
 * Named state whose equality follows its name, as a data class, and which prints as that name.
 */
package app.receipt

data class StateName(override val name: String) : Group.Named {

    override fun toString() = name
}
