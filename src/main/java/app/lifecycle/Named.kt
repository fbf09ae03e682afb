/*
 * Declares the single name property shared by lifecycles and lock owners.
 */
package app.lifecycle

interface Named {

    val name: String
}
