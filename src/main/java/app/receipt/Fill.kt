/*
 * Single fill attribute at order 600 that is also an Alignment.
 */
package app.receipt

object Fill : Attribute("fill", 600), Alignment
