/*
 * Single centre attribute at order 500; its name is the key findAlignment tries last.
 */
package app.receipt

object Centre : Attribute("centre", 500), Alignment
