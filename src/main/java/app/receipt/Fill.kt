package app.receipt

/**
 * Order 600, the highest shown; findAlignment never looks it up.
 */
object Fill : Attribute2("fill", 600), Alignment
