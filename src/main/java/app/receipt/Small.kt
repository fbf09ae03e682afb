/*
 * Single small attribute at order 420 that is also an Alignment.
 */
package app.receipt

object Small : Attribute("small", 420), Alignment
