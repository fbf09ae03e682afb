/*
 * Single right attribute at order 500, looked up by findAlignment.
 */
package app.receipt

object Right : Attribute("right", 500), Alignment
