/*
 * Single bold attribute at order 400 that is also an Alignment.
 */
package app.receipt

object Bold : Attribute("bold", 400), Alignment
